package org.pridetra.common;

/**
 * Callbacks of the framework's asynchronous calls. Every method of an implementation runs on the
 * main thread.
 */
public interface Callback {

	/** Returned by a request that has been started. */
	public interface Cancelable {
	}

	public interface CommonCallback<ResultType> {
		public void onSuccess(ResultType result);

		public void onError(Throwable ex, boolean isOnCallback);

		public void onCancelled(CancelledException cex);

		public void onFinished();
	}

	public interface DataCallback<ResultType> {
		public void onSuccess(ResultType result);

		public void onError(Throwable ex, boolean isOnCallback);
	}

	public interface LoadCallback<ResultType> extends CommonCallback<ResultType> {
		public void onStarted();

		public void onLoading();
	}

	public interface HandlerCallback<T> {
		public void onHandle(T t);
	}

	/** The result type of a blocking request, read from the type argument. */
	public interface TypedCallback<ResultType> {
	}

	public static class CancelledException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public CancelledException(String detailMessage) {
			super(detailMessage);
		}
	}
}
