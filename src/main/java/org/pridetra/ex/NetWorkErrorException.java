package org.pridetra.ex;

/** No network: the request was not sent. */
public class NetWorkErrorException extends HttpException {
	private static final long serialVersionUID = 1L;

	public NetWorkErrorException(String message) {
		super(message);
	}
}
