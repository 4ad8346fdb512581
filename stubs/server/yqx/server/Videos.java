/*
 * Part of the stand-in for the app's backend server (see Backend): the video categories and the
 * videos, each with its note (noteType V) for the note page, and their play counts.
 */
package yqx.server;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yqx.server.Backend.ApiError;
import yqx.server.Backend.Request;

public final class Videos {

	private final Backend backend;
	final List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
	/** videoId to the video; newest last. */
	public final Map<String, Map<String, Object>> videos = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());

	Videos(Backend backend) {
		this.backend = backend;
	}

	void register() {
		backend.route("/video/getTypes", r -> types);
		backend.route("/video/list", r -> Notes.page(find(r, v -> "E".equals(r.get("videoType"))
				? Boolean.TRUE.equals(v.get("featured")) : matches(v, r)), r));
		backend.route("/video/search", r -> Notes.page(find(r, v -> matches(v, r)
				&& String.valueOf(v.get("title")).contains(r.get("keyWord"))), r));
		// A user's videos end on an empty list (what MyVideoActivity reads as the end); the other lists
		// end where "data" is left out.
		backend.route("/video/uservideos", r -> {
			Object page = Notes.page(find(r, v -> r.get("userId").equals(v.get("uploaderId"))), r);
			return page instanceof List ? page : new ArrayList<Object>();
		});
		backend.route("/video/findvideo", r -> view(video(r)));
		backend.route("/a/video/keepedvideos", r -> Notes.page(find(r, v -> backend.notes.collectors((String) v.get("noteId"))
				.contains(r.userId)), r));
		backend.route("/video/addPlayTimes", r -> {
			Map<String, Object> v = video(r);
			synchronized (v) {
				v.put("playTimes", (Integer) v.get("playTimes") + 1);
			}
			return Backend.map("playTimes", v.get("playTimes"));
		});
	}

	void seed() {
		String[][] rows = { { "I", "乐器", "I01", "钢琴", "I02", "吉他", "7E57C2" }, { "P", "绘画", "P01", "素描", "P02", "水彩", "43A047" },
				{ "O", "书法", "O01", "楷书", "O02", "行书", "F4511E" } };
		for (String[] t : rows)
			types.add(Backend.map("typeId", t[0], "typeNm", t[1], "iconUid",
					backend.files.picture("img/seed/type" + t[0] + ".png", new Color(Integer.parseInt(t[6], 16))), "subType",
					Notes.list(Backend.map("subTypeId", t[2], "subTypeNm", t[3]), Backend.map("subTypeId", t[4], "subTypeNm", t[5]))));
		String teacher = backend.accounts.userByMobile("13800000001").get("userId").toString();
		String cover = backend.files.picture("img/seed/cover.png", new Color(0x26A69A));
		backend.files.put("video/seed/lesson.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' }, "video/mp4");
		for (int i = 1; i <= 14; i++)
			add(teacher, i <= 12 ? "I" : "P", i <= 12 ? "I01" : "P01", "视频课程" + i, cover, i <= 12);
	}

	/** A new video uploaded by the user, with its note; its record. */
	public Map<String, Object> add(String uploaderId, String type, String subType, String title, String coverUid,
			boolean featured) {
		synchronized (videos) {
			String videoId = "VD" + (videos.size() + 1);
			Map<String, Object> note = backend.notes.add(uploaderId, null, "V", title);
			note.put("videoId", videoId);
			Map<String, Object> v = Backend.map("videoId", videoId, "noteId", note.get("noteId"), "title", title,
					"imgUrl", backend.url() + "/oss/" + Files.BUCKET + "/" + coverUid, "uploaderId", uploaderId,
					"uploadTime", note.get("sendTime"), "duration", "03:20", "playTimes", 0, "videoUrl",
					backend.url() + "/oss/" + Files.BUCKET + "/video/seed/lesson.mp4", "videoType", type, "videoSubType",
					subType, "featured", featured);
			videos.put(videoId, v);
			return v;
		}
	}

	private Map<String, Object> video(Request r) throws ApiError {
		Map<String, Object> v = videos.get(r.get("videoId"));
		if (v == null) {
			synchronized (videos) {
				for (Map<String, Object> each : videos.values()) {
					if (each.get("noteId").equals(r.get("noteId")))
						v = each;
				}
			}
		}
		if (v == null)
			throw new ApiError(40, "视频不存在");
		return v;
	}

	/** The video with its uploader's name. */
	Map<String, Object> view(Map<String, Object> v) {
		Map<String, Object> view = new LinkedHashMap<String, Object>(v);
		Map<String, Object> u = backend.accounts.users.get(v.get("uploaderId"));
		view.put("uploader", u == null ? "" : u.get("userNm"));
		return view;
	}

	/** A videoType of A takes every type; an empty videoSubType every sub-type. */
	private static boolean matches(Map<String, Object> v, Request r) {
		String type = r.get("videoType"), sub = r.get("videoSubType");
		return ("A".equals(type) || type.isEmpty() || type.equals(v.get("videoType")))
				&& (sub.isEmpty() || sub.equals(v.get("videoSubType")));
	}

	interface Filter {
		boolean test(Map<String, Object> video);
	}

	/** The videos that pass, newest first. */
	List<Map<String, Object>> find(Request r, Filter filter) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		synchronized (videos) {
			for (Map<String, Object> v : videos.values()) {
				if (backend.notes.notes.containsKey(v.get("noteId")) && filter.test(v))
					rows.add(0, view(v));
			}
		}
		return rows;
	}
}
