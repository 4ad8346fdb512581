package org.pridetra.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.pridetra.http.app.ResponseParser;

/** Names the parser that turns a response body into this result type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpResponse {
	Class<? extends ResponseParser> parser();
}
