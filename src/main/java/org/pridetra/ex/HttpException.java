package org.pridetra.ex;

/**
 * A failed request: the HTTP code, or the server's error code, and a message that may be replaced.
 */
public class HttpException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private int code;
	private String message;

	public HttpException(String message) {
		this.message = message;
	}

	public HttpException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
