/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine,
 * JDK only, its state in memory. Every answer is computed from what was sent before (a registered
 * user can log in, a published note is listed, ...). Answers are JSON maps with status ("0" is
 * success), errorCode, errorMsg and data, as the app reads them. Paths under /a/ need the session
 * that /a/login gives, sent as the jeesite.session.id cookie. The areas of the app add their
 * paths from the other classes of this folder.
 */
package yqx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Backend {

	/** The AES key that the app encrypts passwords with (AppConstant.KEY_BYTES). */
	static final byte[] KEY = "yqx#2016@key!aes".getBytes(StandardCharsets.UTF_8);
	static final Logger LOG = Logger.getLogger("yqx.server");

	interface Handler {
		Object handle(Request request) throws ApiError;
	}

	/** A request: its parameters (query and form), body, and the logged-in user, if any. */
	static final class Request {
		final String method;
		final String path;
		final Map<String, String> params;
		final Map<String, String> headers;
		final byte[] body;
		final String userId;

		Request(String method, String path, Map<String, String> params, Map<String, String> headers, byte[] body,
				String userId) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.headers = headers;
			this.body = body;
			this.userId = userId;
		}

		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		int getInt(String name, int defaultValue) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
	}

	/** An answer with status 1 and the message. */
	public static final class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** An answer that is not the usual JSON map: a page, a file or another service's JSON. */
	static final class Raw {
		final int status;
		final String contentType;
		final byte[] bytes;

		Raw(int status, String contentType, byte[] bytes) {
			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
		}

		static Raw text(String contentType, String text) {
			return new Raw(200, contentType + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A whole JSON answer, for the rare ones that carry more than data. */
	static final class Reply {
		final Map<String, Object> map;

		Reply(Map<String, Object> map) {
			this.map = map;
		}
	}

	/** The paths under /a/ that need no session. */
	private static final java.util.Set<String> OPEN = new java.util.HashSet<String>(
			java.util.Arrays.asList("/a/login", "/a/logout"));

	private static Backend instance;

	private final HttpServer server;
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	public final Accounts accounts = new Accounts(this);
	public final Files files = new Files(this);
	public final Notes notes = new Notes(this);
	public final Videos videos = new Videos(this);
	public final Social social = new Social(this);
	public final Profiles profiles = new Profiles(this);
	final MapService map = new MapService(this);
	final Finder finder = new Finder(this);
	public final Events events = new Events(this);

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::serve);
		accounts.register();
		files.register();
		notes.register();
		videos.register();
		social.register();
		profiles.register();
		map.register();
		finder.register();
		events.register();
		server.start();
		notes.seed();
		videos.seed();
	}

	/**
	 * The server of this process, started at the first call on the port of the setting
	 * yqx.server.port, 8180 by default, where the app's settings point.
	 */
	public static synchronized Backend get() {
		if (instance == null) {
			try {
				instance = new Backend(Integer.getInteger("yqx.server.port", 8180));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	String newSession(String userId) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, userId);
		return id;
	}

	/** Whether the session is open. */
	public boolean hasSession(String sessionId) {
		return sessions.containsKey(sessionId);
	}

	void endSession(String sessionId) {
		if (sessionId != null)
			sessions.remove(sessionId);
	}

	/** The password that the app sent: Base64 of AES of a prefix from /user/pf and the password. */
	String decryptPassword(String base64) throws ApiError {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			String text = new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
			return accounts.stripPrefix(text);
		} catch (ApiError e) {
			throw e;
		} catch (Exception e) {
			throw new ApiError(11, "密码格式不正确");
		}
	}

	static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put((String) keyValues[i], keyValues[i + 1]);
		return map;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		Map<String, String> headers = new HashMap<String, String>();
		for (String name : exchange.getRequestHeaders().keySet())
			headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
		String sessionId = cookie(headers.get("cookie"), "jeesite.session.id");
		String userId = sessionId == null ? null : sessions.get(sessionId);
		headers.put("session", sessionId);
		Request request = new Request(exchange.getRequestMethod(), path, params, headers, body, userId);
		Object answer;
		Handler handler = routes.get(path);
		if (handler == null)
			handler = prefixRoute(path);
		try {
			if (handler == null) {
				answer = new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/a/") && userId == null && !OPEN.contains(path)) {
				answer = new Reply(map("status", "2", "errorCode", 401, "errorMsg", "请先登录"));
			} else {
				Object result = handler.handle(request);
				answer = result instanceof Raw || result instanceof Reply ? result
						: new Reply(map("status", "0", "data", result));
			}
		} catch (ApiError e) {
			answer = new Reply(map("status", "1", "errorCode", e.code, "errorMsg", e.getMessage()));
		} catch (RuntimeException e) {
			LOG.warning(path + ": " + e);
			answer = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		Raw raw = answer instanceof Raw ? (Raw) answer
				: Raw.text("application/json", Json.write(((Reply) answer).map));
		exchange.getResponseHeaders().set("Content-Type", raw.contentType);
		exchange.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(raw.bytes);
		out.close();
	}

	/** Routes that end in "/*" take every path under them. */
	private Handler prefixRoute(String path) {
		for (Map.Entry<String, Handler> e : routes.entrySet()) {
			String key = e.getKey();
			if (key.endsWith("/*") && path.startsWith(key.substring(0, key.length() - 1)))
				return e.getValue();
		}
		return null;
	}

	private static String cookie(String header, String name) {
		if (header == null)
			return null;
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(name))
				return kv[1];
		}
		return null;
	}

	private static void parseForm(String text, Map<String, String> params) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
