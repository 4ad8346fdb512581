/*
 * Part of the stand-in for the app's backend server (see Backend): finding people, students and
 * teachers, near a point (by the positions users sent with /a/user/editLocal) or by filters.
 */
package yqx.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import yqx.server.Backend.Request;

public final class Finder {

	private final Backend backend;

	Finder(Backend backend) {
		this.backend = backend;
	}

	void register() {
		backend.route("/sys/teacherCategories", r -> backend.videos.types);
		backend.route("/find/neighbors", r -> Notes.page(near(r, "S"), r));
		backend.route("/find/nbteachers", r -> Notes.page(near(r, "T"), r));
		backend.route("/find/searchStudents", r -> Notes.page(search(r, "S"), r));
		backend.route("/find/searchTeachers", r -> Notes.page(search(r, "T"), r));
	}

	/** The users of the type that sent a position, nearest first. */
	private List<Map<String, Object>> near(Request r, String userType) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : users(userType, r)) {
			if (u.get("distance") != null)
				rows.add(u);
		}
		rows.sort(Comparator.comparingDouble(u -> (Double) u.get("meters")));
		return rows;
	}

	/**
	 * The users of the type that pass the filters (keyword, category, hobby, area), nearest
	 * first, or with the most fans first for orderFlag F.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> search(Request r, String userType) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : users(userType, r)) {
			Map<String, Object> u = backend.accounts.users.get(row.get("userId"));
			String keyword = r.get("keyword");
			boolean hobby = r.get("hobbyId").isEmpty();
			for (Map<String, Object> h : (List<Map<String, Object>>) u.get("hobby"))
				hobby |= h.get("id").equals(r.get("hobbyId"));
			if ((keyword.isEmpty() || String.valueOf(u.get("userNm")).contains(keyword)
					|| String.valueOf(u.get("goodats")).contains(keyword)) && hobby
					&& matches(u, "type", r.get("type")) && matches(u, "subType", r.get("subType"))
					&& matches(u, "area1Id", r.get("area1")) && matches(u, "area2Id", r.get("area2")))
				rows.add(row);
		}
		if ("F".equals(r.get("orderFlag")))
			rows.sort(Comparator.comparingInt(u -> -(Integer) u.get("fansNum")));
		else
			rows.sort(Comparator.comparingDouble(u -> u.get("meters") == null ? Double.MAX_VALUE : (Double) u.get("meters")));
		return rows;
	}

	private static boolean matches(Map<String, Object> u, String key, String wanted) {
		return wanted.isEmpty() || wanted.equals(u.get(key));
	}

	/** The users of the type as the lists show them, with the distance from the asker's point. */
	private List<Map<String, Object>> users(String userType, Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> all;
		synchronized (backend.accounts.users) {
			all = new ArrayList<Map<String, Object>>(backend.accounts.users.values());
		}
		for (Map<String, Object> u : all) {
			if (!userType.equals(u.get("userType")) || u.get("userId").equals(r.userId))
				continue;
			String id = (String) u.get("userId");
			Map<String, Object> row = Backend.map("userId", id, "userNm", u.get("userNm"), "avatarUid", u.get("avatarUid"),
					"goodat", u.get("goodats"), "hobbys", u.get("hobbies"), "fansNum", backend.social.followersOf(id).size());
			Double meters = distance(r, u);
			if (meters != null) {
				row.put("meters", meters);
				row.put("distance", meters < 1000 ? String.format(Locale.US, "%.0fm", meters)
						: String.format(Locale.US, "%.1fkm", meters / 1000));
			}
			rows.add(row);
		}
		return rows;
	}

	/** Metres between the asker's point and the user's position; null when either is unknown. */
	private static Double distance(Request r, Map<String, Object> u) {
		try {
			double lat1 = Double.parseDouble(r.get("latitude")), lng1 = Double.parseDouble(r.get("longitude"));
			double lat2 = Double.parseDouble(String.valueOf(u.get("locLatitude")));
			double lng2 = Double.parseDouble(String.valueOf(u.get("locLongitude")));
			double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
					* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
