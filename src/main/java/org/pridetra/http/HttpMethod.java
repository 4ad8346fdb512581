package org.pridetra.http;

/** The verb of a request; toString gives its text. */
public enum HttpMethod {
	GET, POST, PUT
}
