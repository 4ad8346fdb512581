package org.pridetra.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pridetra.common.utils.KeyValue;
import org.pridetra.http.annotation.HttpRequest;

/**
 * One request: its address, verb, headers and parameters. A subclass marked with HttpRequest adds
 * the parameters its builder reads from it.
 */
public class RequestParams {

	private final String uri;
	private HttpMethod method;
	private int connectTimeout = 15 * 1000;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<KeyValue> bodyParams = new ArrayList<KeyValue>();
	private String fileContentType;

	public RequestParams(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/** A file sent as the request's body. */
	public void addBodyParameter(String name, File file, String contentType) {
		bodyParams.add(new KeyValue(name, file));
		fileContentType = contentType;
	}

	public String getFileContentType() {
		return fileContentType;
	}

	/** Drops the headers and the parameters added by hand; those the builder reads stay. */
	public void clearParams() {
		headers.clear();
		bodyParams.clear();
		fileContentType = null;
	}

	/** The parameters added by hand, then those the builder reads from the fields. */
	public List<KeyValue> getBodyParams() {
		List<KeyValue> list = new ArrayList<KeyValue>(bodyParams);
		HttpRequest request = getClass().getAnnotation(HttpRequest.class);
		if (request != null) {
			try {
				list.addAll(request.builder().newInstance().buildParams(this));
			} catch (InstantiationException | IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return list;
	}
}
