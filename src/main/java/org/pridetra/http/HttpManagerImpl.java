/*
 * Runs requests either asynchronously, on a pool of threads with the outcome posted through
 * y.task() to the callback, or synchronously on the calling thread. Both ways end in
 * requestSync(method, params, Class), which sends a UriRequest. When the result class carries
 * HttpResponse, the parser it names first checks the request and then builds the result from the
 * body.
 */
package org.pridetra.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.pridetra.HttpManager;
import org.pridetra.common.Callback;
import org.pridetra.http.annotation.HttpResponse;
import org.pridetra.http.app.ResponseParser;
import org.pridetra.http.request.UriRequest;
import org.pridetra.y;

/**
 * Sends requests on a pool of threads and calls back on the main thread. The result type is the
 * callback's type argument; the parser that its HttpResponse names builds it from the body.
 */
public final class HttpManagerImpl implements HttpManager {

	/**
	 * A cached pool starts a thread whenever none is idle, so the number of requests running at
	 * once has no bound here.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();

	@Override
	public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
		return request(HttpMethod.GET, params, callback);
	}

	@Override
	public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
		return request(HttpMethod.POST, params, callback);
	}

	@Override
	public <T> Callback.Cancelable request(final HttpMethod method, final RequestParams params,
			final Callback.CommonCallback<T> callback) {
		// The result class is read from the callback's class on the caller's thread, before the
		// task is queued.
		final Class<T> resultType = resultType(callback, Callback.CommonCallback.class);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final T result = requestSync(method, params, resultType);
					y.task().post(new Runnable() {
						@Override
						public void run() {
							// The finally makes onFinished run even when onSuccess throws.
							try {
								callback.onSuccess(result);
							} finally {
								callback.onFinished();
							}
						}
					});
				} catch (final Throwable ex) {
					// Any Throwable from sending, the status check, the parser's check or parsing
					// ends here, so each request gets exactly one of onSuccess or onError, then
					// onFinished.
					y.task().post(new Runnable() {
						@Override
						public void run() {
							try {
								callback.onError(ex, false);
							} finally {
								callback.onFinished();
							}
						}
					});
				}
			}
		});
		return new Callback.Cancelable() {
		};
	}

	@Override
	public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable {
		return requestSync(HttpMethod.GET, params, resultType);
	}

	@Override
	public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
		return requestSync(HttpMethod.POST, params, resultType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T requestSync(HttpMethod method, RequestParams params, Class<T> resultType) throws Throwable {
		UriRequest request = new UriRequest(method, params);
		String body = request.send();
		HttpResponse response = resultType.getAnnotation(HttpResponse.class);
		// With no annotation the raw body is returned as it is, so the result type is expected to
		// be String; that is also resultType's fallback.
		if (response == null)
			return (T) body;
		// Class.newInstance needs a public no-argument constructor. A new parser is made for each
		// request.
		ResponseParser parser = response.parser().newInstance();
		// This runs only for codes under 300, because send throws HttpException for any other code
		// first.
		parser.checkResponse(request);
		return (T) parser.parse(resultType, resultType, body);
	}

	@Override
	public <T> T requestSync(HttpMethod method, RequestParams params, Callback.TypedCallback<T> callBack)
			throws Throwable {
		Class<T> resultType = resultType(callBack, Callback.TypedCallback.class);
		return requestSync(method, params, resultType);
	}

	/** The class given as the type argument of the callback's interface. */
	@SuppressWarnings("unchecked")
	private static <T> Class<T> resultType(Object callback, Class<?> callbackType) {
		// Only the interfaces that the callback's own class declares are searched. For new
		// CommonCallback<User>(){} the result is User, and for CommonCallback<List<User>> it is
		// List. A callback that gets the interface through a superclass falls back to String.
		for (Type type : callback.getClass().getGenericInterfaces()) {
			if (type instanceof ParameterizedType
					&& callbackType.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())) {
				Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
				if (arg instanceof ParameterizedType)
					arg = ((ParameterizedType) arg).getRawType();
				return (Class<T>) arg;
			}
		}
		return (Class<T>) String.class;
	}
}
