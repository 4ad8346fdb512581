/*
 * Part of the stand-in for the app's backend server (see Backend): circles, their filters,
 * recommendations and ads, notes with their likes and collections, and the note page. The
 * circles, tags and ads are the server's catalogue; notes are what users published.
 */
package yqx.server;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import yqx.server.Backend.ApiError;
import yqx.server.Backend.Request;

public final class Notes {

	private final Backend backend;
	final List<Map<String, Object>> circles = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
	/** cId to its recommendations. */
	final Map<String, List<Map<String, Object>>> recommendations = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** guiCode to its ads. */
	final Map<String, List<Map<String, Object>>> ads = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** noteId to the note; newest last. */
	public final Map<String, Map<String, Object>> notes = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());
	/** noteId to the users who liked it, and to those who collected it. */
	private final java.util.concurrent.atomic.AtomicInteger seq = new java.util.concurrent.atomic.AtomicInteger();
	public final Map<String, Set<String>> likes = new LinkedHashMap<String, Set<String>>();
	final Map<String, Set<String>> collects = new LinkedHashMap<String, Set<String>>();

	/** The users who collected the note. */
	public Set<String> collectors(String noteId) {
		return collects.get(noteId);
	}

	Notes(Backend backend) {
		this.backend = backend;
	}

	void register() {
		backend.route("/main/getCircles", r -> circles);
		backend.route("/main/getRecmdInfo", r -> list(recommendations.get(r.get("cId"))));
		backend.route("/main/getCircleNotes", this::circleNotes);
		backend.route("/adv/getAdv", r -> list(ads.get(r.get("guiCode"))));
		backend.route("/adv/page", r -> Backend.Raw.text("text/html", "<html><body><div>广告 " + r.get("guiCode")
				+ (r.get("index") == null ? "" : "-" + r.get("index")) + "</div></body></html>"));
		backend.route("/note/getTags", r -> tags);
		backend.route("/note/findNote", r -> view(note(r.get("noteId")), r.userId));
		backend.route("/a/note/sendNote", this::sendNote);
		backend.route("/a/note/prisNote", r -> toggle(likes, r, "prisTimes", 1, "赞了你的帖子"));
		backend.route("/a/note/saveNote", r -> toggle(collects, r, "saveTimes", 2, "收藏了你的帖子"));
		backend.route("/a/note/delNote", this::delNote);
		backend.route("/note/detail", this::page);
		backend.route("/user/getNotes", this::userNotes);
	}

	void seed() {
		String[][] tagRows = { { "T12", "音乐", "C02" }, { "T06", "美术", "C03" }, { "T01", "书法", "C03" }, { "T09", "创意", "C04" } };
		Map<String, Object> review = Backend.map("typeId", "review", "typeNm", "点评", "subType",
				list(Backend.map("typeId", "1", "typeNm", "已点评"), Backend.map("typeId", "0", "typeNm", "未点评")));
		List<Object> tagTypes = new ArrayList<Object>();
		for (String[] t : tagRows) {
			tags.add(Backend.map("tagId", t[0], "tagNm", t[1], "cId", t[2]));
			tagTypes.add(Backend.map("typeId", t[0], "typeNm", t[1]));
		}
		Map<String, Object> noteTag = Backend.map("typeId", "noteTag", "typeNm", "标签", "subType", tagTypes);
		circles.add(Backend.map("cId", "C01", "cNm", "热门", "cType", "H", "flilerList", list(noteTag, review)));
		circles.add(Backend.map("cId", "C02", "cNm", "音乐", "cType", "N", "flilerList", list(review)));
		circles.add(Backend.map("cId", "C03", "cNm", "美术", "cType", "N", "flilerList", list(review)));
		circles.add(Backend.map("cId", "C04", "cNm", "创意", "cType", "N"));

		String teacher = backend.accounts.addUser("13800000001", "teacher1", "T");
		Map<String, Object> t = backend.accounts.users.get(teacher);
		t.put("userNm", "王老师");
		t.put("title", "钢琴老师");
		t.put("area1", "北京");
		t.put("area1Id", "11");
		t.put("area2", "海淀区");
		t.put("area2Id", "1101");
		t.put("type", "I");
		t.put("subType", "I01");
		t.put("goodats", "钢琴");
		t.put("locLatitude", "39.983500");
		t.put("locLongitude", "116.312500");
		t.put("avatarUid", backend.files.picture("img/seed/wang.png", new Color(0x8D6E63)));
		String[] pictures = { backend.files.picture("img/seed/p1.png", new Color(0x42A5F5)),
				backend.files.picture("img/seed/p2.png", new Color(0x66BB6A)) };
		for (int i = 1; i <= 12; i++) {
			Map<String, Object> note = add(teacher, "T12", "N", "钢琴练习第" + i + "课");
			if (i == 12) {
				note.put("reviewFlag", "1");
				note.put("resources", list(picture(pictures[0]), picture(pictures[1])));
			} else if (i == 11)
				note.put("resources", list(picture(pictures[0])));
		}
		recommendations.put("C01", list(Backend.map("recmdType", "R", "title", "本周推荐：钢琴练习第12课", "recmdFlag", "N",
				"target", "N12"), Backend.map("recmdType", "S", "title", "向艺葵活动", "recmdFlag", "L", "target",
						backend.url() + "/event/list")));
		ads.put("U00201", list(Backend.map("uid", backend.files.picture("img/seed/ad-video.png", new Color(0xEF6C00)),
				"linkUrl", backend.url() + "/adv/page?guiCode=U00201")));
		for (int i = 1; i <= 4; i++) {
			String uid = backend.files.picture("img/seed/ad" + i + ".png", new Color(0xFFB300 + i * 0x10));
			String uid2 = backend.files.picture("img/seed/ad" + i + "-2.png", new Color(0x3949AB + i * 0x10));
			ads.put("U0010" + i, list(Backend.map("uid", uid, "linkUrl", backend.url() + "/adv/page?guiCode=U0010" + i),
					Backend.map("uid", uid2, "linkUrl", backend.url() + "/adv/page?guiCode=U0010" + i + "&index=2")));
		}
	}

	/** A picture resource of a note, with its size as the app reads it. */
	static Map<String, Object> picture(String uid) {
		return Backend.map("resourceUid", uid, "resourceType", "P", "sizeX", "64.0", "sizeY", "64.0");
	}

	static List<Map<String, Object>> list(Object... items) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object o : items)
			list.add(castMap(o));
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object o) {
		return (Map<String, Object>) o;
	}

	private static List<Map<String, Object>> list(List<Map<String, Object>> l) {
		return l == null ? new ArrayList<Map<String, Object>>() : l;
	}

	/** A new note by the author under the tag; its record. */
	public Map<String, Object> add(String authorId, String tagId, String noteType, String desc) {
		synchronized (notes) {
			String noteId = noteType + seq.incrementAndGet();
			Map<String, Object> note = Backend.map("noteId", noteId, "noteType", noteType, "noteDesc", desc, "tagId",
					tagId, "cId", circleOf(tagId), "authorId", authorId, "sendTime",
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "reviewFlag", "0", "replyTimes", 0,
					"resources", new ArrayList<Object>());
			notes.put(noteId, note);
			likes.put(noteId, new LinkedHashSet<String>());
			collects.put(noteId, new LinkedHashSet<String>());
			return note;
		}
	}

	private String circleOf(String tagId) {
		if (tagId == null)
			return "";
		for (Map<String, Object> tag : tags) {
			if (tag.get("tagId").equals(tagId))
				return (String) tag.get("cId");
		}
		return "";
	}

	Map<String, Object> note(String noteId) throws ApiError {
		Map<String, Object> note = notes.get(noteId);
		if (note == null)
			throw new ApiError(30, "帖子不存在");
		return note;
	}

	/** The note as a viewer sees it: its author, counts and whether the viewer liked or collected it. */
	Map<String, Object> view(Map<String, Object> note, String viewer) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(note);
		String noteId = (String) note.get("noteId");
		Map<String, Object> a = backend.accounts.users.get(note.get("authorId"));
		if (a != null)
			v.put("author", Backend.map("id", a.get("userId"), "userNm", a.get("userNm"), "title", a.get("title"),
					"area", (a.get("area1") + " " + a.get("area2")).trim(), "avatarUid", a.get("avatarUid")));
		v.put("resourceFlag", ((List<?>) note.get("resources")).isEmpty() ? "0" : "1");
		v.put("prisTimes", likes.get(noteId).size());
		v.put("prisFlag", likes.get(noteId).contains(viewer) ? "1" : "0");
		v.put("saveFlag", collects.get(noteId).contains(viewer) ? "1" : "0");
		for (Map<String, Object> tag : tags) {
			if (tag.get("tagId").equals(note.get("tagId")))
				v.put("tagNm", tag.get("tagNm"));
		}
		return v;
	}

	/** The rows of a page, newest first; a page without rows has no data, which ends paging. */
	static Object page(List<Map<String, Object>> rows, Request r) {
		int size = r.getInt("pageSize", 10), from = (r.getInt("pageNo", 1) - 1) * size;
		if (size <= 0 || from < 0 || from >= rows.size())
			return new Backend.Reply(Backend.map("status", "0"));
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	private Object circleNotes(Request r) {
		String cId = r.get("cId");
		Map<String, String> filters = new LinkedHashMap<String, String>();
		for (String f : r.get("filters").split("\\|")) {
			if (f.startsWith("noteTag"))
				filters.put("tagId", f.substring("noteTag".length()));
			else if (f.startsWith("review"))
				filters.put("reviewFlag", f.substring("review".length()));
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		synchronized (notes) {
			for (Map<String, Object> note : notes.values()) {
				if (!"N".equals(note.get("noteType")) || !("C01".equals(cId) || cId.equals(note.get("cId"))))
					continue;
				boolean match = true;
				for (Map.Entry<String, String> f : filters.entrySet())
					match &= f.getValue().equals(note.get(f.getKey()));
				if (match)
					rows.add(0, view(note, r.userId));
			}
		}
		return page(rows, r);
	}

	/** flag M: the user's own notes; S: the notes the user collected. Newest first. */
	private Object userNotes(Request r) {
		String userId = r.get("userId");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		synchronized (notes) {
			for (Map<String, Object> note : notes.values()) {
				boolean mine = "N".equals(note.get("noteType")) && ("S".equals(r.get("flag"))
						? collects.get(note.get("noteId")).contains(userId) : userId.equals(note.get("authorId")));
				if (mine)
					rows.add(0, view(note, r.userId));
			}
		}
		return page(rows, r);
	}

	private Object sendNote(Request r) throws ApiError {
		if (r.get("noteDesc").trim().isEmpty())
			throw new ApiError(31, "内容不能为空");
		if (circleOf(r.get("tagId")).isEmpty())
			throw new ApiError(32, "标签不存在");
		Map<String, Object> note = add(r.userId, r.get("tagId"), "N", r.get("noteDesc"));
		return Backend.map("noteId", note.get("noteId"), "cId", note.get("cId"));
	}

	/** Adds the user to the note's likes or collections, or takes them out: A added, R removed. */
	private Object toggle(Map<String, Set<String>> users, Request r, String countKey, int noticeType, String notice)
			throws ApiError {
		return toggle(users, r.userId, note(r.get("noteId")), countKey, noticeType, notice);
	}

	private Map<String, Object> toggle(Map<String, Set<String>> users, String userId, Map<String, Object> note,
			String countKey, int noticeType, String notice) {
		Set<String> set = users.get(note.get("noteId"));
		synchronized (set) {
			boolean added = set.add(userId);
			if (!added)
				set.remove(userId);
			else
				backend.social.notify((String) note.get("authorId"), noticeType, userId, notice, note);
			return Backend.map("operateFlag", added ? "A" : "R", countKey, set.size());
		}
	}

	/** The user likes the note, or takes the like back, as /a/note/prisNote does for them. */
	public void like(String userId, String noteId) {
		toggle(likes, userId, notes.get(noteId), "prisTimes", 1, "赞了你的帖子");
	}

	/** The user collects the note, or takes it out, as /a/note/saveNote does for them. */
	public void collect(String userId, String noteId) {
		toggle(collects, userId, notes.get(noteId), "saveTimes", 2, "收藏了你的帖子");
	}

	private Object delNote(Request r) throws ApiError {
		Map<String, Object> note = note(r.get("noteId"));
		if (!r.userId.equals(note.get("authorId")))
			throw new ApiError(33, "只能删除自己的帖子");
		notes.remove(note.get("noteId"));
		return null;
	}

	/** The note page: the note as plain HTML, or the error JSON when there is no such note. */
	private Object page(Request r) {
		Map<String, Object> note = notes.get(r.get("noteId"));
		if (note == null)
			return Backend.Raw.text("text/html", Json.write(Backend.map("status", "1", "errorCode", 30, "errorMsg", "帖子不存在")));
		Map<String, Object> v = view(note, r.userId);
		StringBuilder html = new StringBuilder("<html><body><p>").append(v.get("noteDesc")).append("</p>");
		Object author = v.get("author");
		if (author != null)
			html.append("<div onclick=\"AndroidScript.viewUserInfo('").append(note.get("authorId")).append("')\">")
					.append(castMap(author).get("userNm")).append("</div>");
		for (Object res : (List<?>) note.get("resources"))
			html.append("<div onclick=\"AndroidScript.viewImg('").append(castMap(res).get("resourceUid")).append("')\">图片</div>");
		if (note.get("videoId") != null)
			html.append("<div onclick=\"AndroidScript.playVideo('").append(note.get("videoId")).append("')\">播放</div>");
		html.append("<div>").append(r.userId == null ? "<span onclick=\"AndroidScript.toLoginPage()\">登录</span>"
				: "赞 " + v.get("prisTimes")).append("</div></body></html>");
		return Backend.Raw.text("text/html", html.toString());
	}
}
