/*
 * Part of the stand-in for the app's backend server (see Backend): the object storage (bucket
 * yqxmidea under /oss/) that the app uploads avatars and works to and takes its pictures from. A
 * PUT must carry the signature that the app's OSS.genSignature and OSS.sign build with the keys it
 * passes; a GET serves what was stored ("@!style" thumbnails are the picture itself).
 */
package yqx.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import yqx.server.Backend.ApiError;
import yqx.server.Backend.Raw;
import yqx.server.Backend.Request;

public final class Files {

	static final String BUCKET = "yqxmidea";
	/** The access key pair that the app signs its uploads with. */
	static final String ACCESS_KEY = "YOUR_ACCESS_KEY_ID", ACCESS_SECRET = "YOUR_ACCESS_KEY_SECRET";

	private final Backend backend;
	private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();

	Files(Backend backend) {
		this.backend = backend;
	}

	void register() {
		backend.route("/oss/" + BUCKET + "/*", this::object);
		backend.route("/sys/getUuid", r -> Backend.map("uuid", java.util.UUID.randomUUID().toString().replace("-", "")));
	}

	/** Whether an object is stored under the name. */
	public boolean has(String name) {
		return objects.containsKey(name);
	}

	/** Stores a picture of one colour under the name, as a seeded file. */
	String picture(String name, Color color) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		put(name, out.toByteArray(), "image/png");
		return name;
	}

	/** Stores a file under the name, as an upload does. */
	public void put(String name, byte[] bytes, String type) {
		objects.put(name, bytes);
		types.put(name, type);
	}

	private Object object(Request r) throws ApiError {
		String name = r.path.substring(("/oss/" + BUCKET + "/").length());
		if ("PUT".equals(r.method)) {
			String date = r.headers.get("date");
			String type = r.headers.get("content-type");
			String toSign = "PUT\n\n" + (type == null ? "" : type) + "\n" + date + "\n/" + BUCKET + "/" + name;
			if (!("OSS " + ACCESS_KEY + ":" + sign(toSign)).equals(r.headers.get("authorization")))
				return new Raw(403, "application/xml",
						"<Error><Code>SignatureDoesNotMatch</Code></Error>".getBytes(StandardCharsets.UTF_8));
			put(name, r.body, type);
			return new Raw(200, "text/plain", new byte[0]);
		}
		int style = name.indexOf("@!");
		if (style >= 0)
			name = name.substring(0, style);
		byte[] bytes = objects.get(name);
		if (bytes == null)
			return new Raw(404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
		return new Raw(200, types.get(name), bytes);
	}

	private static String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(ACCESS_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
