/*
 * Part of the stand-in for the app's services (see Backend): the map service under /map/, with
 * coordinate conversion, reverse geocoding of a point to the nearest place of a small table, and
 * an IP lookup. It answers with the keys that the app reads (status 0, result, content).
 */
package yqx.server;

import java.util.Locale;
import java.util.Map;

import yqx.server.Backend.Reply;
import yqx.server.Backend.Request;

public final class MapService {

	/** province, city, district, street, latitude, longitude (the map's coordinates). */
	private static final Object[][] PLACES = { { "北京市", "北京市", "海淀区", "中关村大街", 39.9835, 116.3125 },
			{ "北京市", "北京市", "朝阳区", "建国门外大街", 39.9087, 116.4603 },
			{ "上海市", "上海市", "浦东新区", "陆家嘴环路", 31.2397, 121.4998 },
			{ "上海市", "上海市", "徐汇区", "漕溪北路", 31.1885, 121.4367 } };
	/** Where addresses of private networks are placed: the first place of the table. */
	private static final int LOCAL = 0;

	private final Backend backend;

	MapService(Backend backend) {
		this.backend = backend;
	}

	void register() {
		backend.route("/map/geoconv/v1/", this::convert);
		backend.route("/map/geocoder/v2/", this::reverse);
		backend.route("/map/location/ip", this::ip);
	}

	/** A device fix (longitude, latitude) moved to the map's coordinates. */
	private Object convert(Request r) {
		String[] c = r.get("coords").split(",");
		double lng = Double.parseDouble(c[0]) + 0.0065, lat = Double.parseDouble(c[1]) + 0.0060;
		return new Reply(Backend.map("status", 0, "result", Notes.list(Backend.map("x",
				String.format(Locale.US, "%.10f", lng), "y", String.format(Locale.US, "%.10f", lat)))));
	}

	private Object reverse(Request r) {
		String[] c = r.get("location").split(",");
		double lat = Double.parseDouble(c[0]), lng = Double.parseDouble(c[1]);
		Object[] best = PLACES[0];
		for (Object[] p : PLACES) {
			if (distance(p, lat, lng) < distance(best, lat, lng))
				best = p;
		}
		Map<String, Object> component = Backend.map("province", best[0], "city", best[1], "district", best[2], "street", best[3]);
		return new Reply(Backend.map("status", 0, "result", Backend.map("addressComponent", component, "formatted_address",
				"" + best[0] + best[2] + best[3], "sematic_description", "附近")));
	}

	private static double distance(Object[] place, double lat, double lng) {
		double dLat = (Double) place[4] - lat, dLng = (Double) place[5] - lng;
		return dLat * dLat + dLng * dLng;
	}

	private Object ip(Request r) {
		String ip = r.get("ip");
		if (!ip.matches("(10|127|172|192)\\..*"))
			return new Reply(Backend.map("status", 1002, "message", "unknown ip " + ip));
		Object[] p = PLACES[LOCAL];
		return new Reply(Backend.map("status", 0, "address", "CN|" + p[0] + "|" + p[1], "content",
				Backend.map("address", "" + p[0] + p[2], "point", Backend.map("x", p[5], "y", p[4]))));
	}
}
