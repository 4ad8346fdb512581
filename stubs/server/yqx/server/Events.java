/*
 * Part of the stand-in for the app's backend server (see Backend): events, their pages, sign-ups,
 * the works that signed-up users submit, and the judges' comments on them (server data, which a run
 * adds through comment()).
 */
package yqx.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yqx.server.Backend.ApiError;
import yqx.server.Backend.Request;

public final class Events {

	private final Backend backend;
	/** eventNo to the event. */
	final Map<String, Map<String, Object>> events = new LinkedHashMap<String, Map<String, Object>>();
	/** eventNo + userId to the sign-up, the work and the comments. */
	public final Map<String, Map<String, Object>> signUps = new LinkedHashMap<String, Map<String, Object>>();

	Events(Backend backend) {
		this.backend = backend;
	}

	void register() {
		for (int i = 1; i <= 12; i++)
			events.put("E" + (100 + i), Backend.map("eventNo", "E" + (100 + i), "title", "少儿艺术大赛第" + i + "季",
					"eventStatus", "1", "eventStatusName", "报名中", "rounds", "1", "ruleType", i % 2 == 0 ? "P" : "H"));
		backend.route("/event/list", r -> {
			StringBuilder html = new StringBuilder("<html><body>");
			for (Map<String, Object> e : events.values())
				html.append("<div><a href=\"/event/detail?eventNo=").append(e.get("eventNo")).append("\">")
						.append(e.get("title")).append("</a></div>");
			return Backend.Raw.text("text/html", html.append("</body></html>").toString());
		});
		backend.route("/event/detail", this::page);
		backend.route("/a/event/sign", this::sign);
		backend.route("/a/event/signedevents", this::signed);
		backend.route("/a/event/submitWorks", this::submit);
		backend.route("/a/event/viewWorks", this::works);
	}

	private Map<String, Object> event(String eventNo) throws ApiError {
		Map<String, Object> e = events.get(eventNo);
		if (e == null)
			throw new ApiError(70, "活动不存在");
		return e;
	}

	private Map<String, Object> signUp(String eventNo, String userId) throws ApiError {
		Map<String, Object> s = signUps.get(eventNo + "/" + userId);
		if (s == null)
			throw new ApiError(71, "您还未报名该活动");
		return s;
	}

	private Object page(Request r) {
		Map<String, Object> e = events.get(r.get("eventNo"));
		if (e == null)
			return Backend.Raw.text("text/html", Json.write(Backend.map("status", "1", "errorCode", 70, "errorMsg", "活动不存在")));
		String no = (String) e.get("eventNo");
		return Backend.Raw.text("text/html", "<html><body><div><h3>" + e.get("title") + "</h3></div>"
				+ "<div onclick=\"AndroidScript.toSignEvent('" + no + "')\">报名</div>"
				+ "<div onclick=\"AndroidScript.toSubmitWorks('" + no + "')\">提交作品</div>"
				+ "<div onclick=\"AndroidScript.viewMyWorks('" + no + "')\">我的作品</div></body></html>");
	}

	private Object sign(Request r) throws ApiError {
		event(r.get("eventNo"));
		String key = r.get("eventNo") + "/" + r.userId;
		synchronized (signUps) {
			if (signUps.containsKey(key))
				throw new ApiError(72, "您已报名该活动");
			Map<String, Object> s = new LinkedHashMap<String, Object>(r.params);
			s.put("signerId", r.userId);
			s.put("comments", new ArrayList<Map<String, Object>>());
			signUps.put(key, s);
		}
		return null;
	}

	/** The events the user signed up for, in the order of signing, with their comment counts. */
	private Object signed(Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		synchronized (signUps) {
			for (Map.Entry<String, Map<String, Object>> s : signUps.entrySet()) {
				if (!s.getKey().endsWith("/" + r.userId))
					continue;
				Map<String, Object> row = new LinkedHashMap<String, Object>(events.get(s.getValue().get("eventNo")));
				int commented = ((List<?>) s.getValue().get("comments")).size();
				row.put("commentedNum", String.valueOf(commented));
				row.put("waitCommentNum", s.getValue().containsKey("worksUid") && commented == 0 ? "1" : "0");
				rows.add(row);
			}
		}
		return Notes.page(rows, r);
	}

	private Object submit(Request r) throws ApiError {
		Map<String, Object> s = signUp(r.get("eventNo"), r.userId);
		if (!backend.files.has(r.get("resourceUid")))
			throw new ApiError(73, "作品文件不存在");
		if (!"P".equals(r.get("resourceType")) && !"A".equals(r.get("resourceType")))
			throw new ApiError(74, "作品类型不正确");
		s.put("worksUid", r.get("resourceUid"));
		s.put("worksType", r.get("resourceType"));
		s.put("sizeX", r.get("sizeX"));
		s.put("sizeY", r.get("sizeY"));
		return null;
	}

	/** A judge's comment on the user's work: a mark for events judged by marks (H), else pass Y/N. */
	public void comment(String eventNo, String userId, String comment, double mark, String passFlag) throws ApiError {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> comments = (List<Map<String, Object>>) signUp(eventNo, userId).get("comments");
		comments.add(Backend.map("comment", comment, "mark", String.valueOf(mark), "passFlag", passFlag));
	}

	@SuppressWarnings("unchecked")
	private Object works(Request r) throws ApiError {
		Map<String, Object> e = event(r.get("eventNo"));
		Map<String, Object> s = signUp(r.get("eventNo"), r.userId);
		List<Map<String, Object>> comments = (List<Map<String, Object>>) s.get("comments");
		Map<String, Object> result = Backend.map("detail", comments);
		if (!comments.isEmpty()) {
			double sum = 0;
			int passes = 0;
			for (Map<String, Object> c : comments) {
				sum += Double.parseDouble((String) c.get("mark"));
				passes += "Y".equals(c.get("passFlag")) ? 1 : 0;
			}
			result.put("avgmark", String.format(java.util.Locale.US, "%.1f", sum / comments.size()));
			result.put("finalPassFlag", passes * 2 > comments.size() ? "Y" : "N");
		}
		List<Map<String, Object>> works = new ArrayList<Map<String, Object>>();
		if (s.containsKey("worksUid")) {
			Map<String, Object> work = Backend.map("worksUid", s.get("worksUid"), "worksType", s.get("worksType"));
			for (String size : new String[] { "sizeX", "sizeY" }) {
				if (s.get(size) != null && !"".equals(s.get(size)))
					work.put(size, s.get(size));
			}
			works.add(work);
		}
		return Backend.map("eventNo", e.get("eventNo"), "worksRemark", e.get("title"), "ruleType", e.get("ruleType"),
				"works", works, "comments", result);
	}
}
