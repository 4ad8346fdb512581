/*
 * Sends one request and returns the answer's body. It builds a form from the parameters, appends
 * that form to the address for GET, and writes it, or a file, as the body for the other verbs.
 */
package org.pridetra.http.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.pridetra.common.utils.IOUtil;
import org.pridetra.common.utils.KeyValue;
import org.pridetra.ex.HttpException;
import org.pridetra.http.HttpMethod;
import org.pridetra.http.RequestParams;

/**
 * Sends one request over HTTP. GET carries the parameters in the query, the other verbs in a form
 * body, or send a file as the whole body.
 */
public class UriRequest {

	private final HttpMethod method;
	private final RequestParams params;

	public UriRequest(HttpMethod method, RequestParams params) {
		this.method = method;
		this.params = params;
	}

	/** The body of the answer; an HTTP code of 300 or more is thrown as HttpException. */
	public String send() throws IOException {
		StringBuilder form = new StringBuilder();
		File file = null;
		// getBodyParams runs the builder again on each call. Files are set aside, and when there
		// are several only the last one is kept.
		for (KeyValue kv : params.getBodyParams()) {
			if (kv.value instanceof File) {
				file = (File) kv.value;
				continue;
			}
			if (form.length() > 0)
				form.append('&');
			// Both key and value are URL-encoded as UTF-8, so a parameter q with value "a b"
			// becomes q=a+b.
			form.append(encode(kv.key)).append('=').append(encode(String.valueOf(kv.value)));
		}
		String url = params.getUri();
		if (method == HttpMethod.GET && form.length() > 0)
			url += (url.contains("?") ? "&" : "?") + form;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(params.getConnectTimeout());
			// The one timeout setting in milliseconds, 15000 unless changed, bounds both
			// connecting and each read.
			conn.setReadTimeout(params.getConnectTimeout());
			conn.setRequestMethod(method.toString());
			for (Map.Entry<String, String> header : params.getHeaders().entrySet())
				conn.setRequestProperty(header.getKey(), header.getValue());
			if (method != HttpMethod.GET) {
				conn.setDoOutput(true);
				byte[] body;
				// When there is a file, it replaces the form completely, so any other parameters
				// are not sent.
				if (file != null) {
					conn.setRequestProperty("Content-Type", params.getFileContentType());
					body = IOUtil.readBytes(new FileInputStream(file));
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					body = form.toString().getBytes("UTF-8");
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// The code is checked before the stream is read. A 404, for example, becomes
			// HttpException(404, the server's reason text).
			if (code >= 300)
				throw new HttpException(code, conn.getResponseMessage());
			InputStream in = conn.getInputStream();
			return IOUtil.readStr(in);
		} finally {
			// The connection is released on every path, including when send throws.
			conn.disconnect();
		}
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
