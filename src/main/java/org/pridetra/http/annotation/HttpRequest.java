package org.pridetra.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.pridetra.http.app.DefaultParamsBuilder;

/** Names the builder that turns a RequestParams subclass into request parameters. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpRequest {
	Class<? extends DefaultParamsBuilder> builder();
}
