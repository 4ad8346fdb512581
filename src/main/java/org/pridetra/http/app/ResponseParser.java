package org.pridetra.http.app;

import java.lang.reflect.Type;

import org.pridetra.http.request.UriRequest;

public interface ResponseParser {

	/** Runs once the request has answered, before parse; throwing rejects the response. */
	public void checkResponse(UriRequest request) throws Throwable;

	/** Turns the body (null when there was none) into the result. */
	public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}
