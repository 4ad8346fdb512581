/*
 * Offers each HTTP call in two forms: the asynchronous methods pass their result to a callback and
 * return a Cancelable handle, while the Sync methods block and either return the typed result or
 * throw.
 */
package org.pridetra;

import org.pridetra.common.Callback;
import org.pridetra.http.HttpMethod;
import org.pridetra.http.RequestParams;

public interface HttpManager {

	public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback);
	public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback);
	public <T> Callback.Cancelable request(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback);
	
	public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable;
	public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable;
	public <T> T requestSync(HttpMethod method, RequestParams params, Class<T> resultType) throws Throwable;
	/**
	 * This overload takes a TypedCallback instead of a Class to fix the result type.
	 */
	public <T> T requestSync(HttpMethod method, RequestParams params,Callback.TypedCallback<T> callBack)
			throws Throwable;
}
