/*
 * Part of the stand-in for the app's backend server (see Backend): the profile catalogues
 * (hobbies, titles, areas) and the edits of one's own profile, each kept in the user's record.
 */
package yqx.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yqx.server.Backend.ApiError;
import yqx.server.Backend.Request;

public final class Profiles {

	private final Backend backend;
	public final List<Map<String, Object>> hobbies = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> studentTitles = Notes.list(Backend.map("titleId", "S1", "titleNm", "小学生"),
			Backend.map("titleId", "S2", "titleNm", "中学生"), Backend.map("titleId", "S3", "titleNm", "大学生"));
	private final List<Map<String, Object>> teacherTitles = Notes.list(Backend.map("titleId", "T1", "titleNm", "教授"),
			Backend.map("titleId", "T2", "titleNm", "讲师"));

	Profiles(Backend backend) {
		this.backend = backend;
	}

	void register() {
		String[] names = { "钢琴", "吉他", "素描", "书法", "舞蹈", "声乐", "水彩" };
		for (int i = 0; i < names.length; i++)
			hobbies.add(Backend.map("id", "H" + (i + 1), "name", names[i]));
		areas.add(Backend.map("area1Id", "11", "area1Nm", "北京", "area2", Notes.list(
				Backend.map("area2Id", "1101", "area2Nm", "海淀区"), Backend.map("area2Id", "1102", "area2Nm", "朝阳区"))));
		areas.add(Backend.map("area1Id", "31", "area1Nm", "上海", "area2", Notes.list(
				Backend.map("area2Id", "3101", "area2Nm", "浦东新区"), Backend.map("area2Id", "3102", "area2Nm", "徐汇区"))));
		areas.add(Backend.map("area1Id", "81", "area1Nm", "香港"));

		backend.route("/sys/hobbiesType", r -> hobbies);
		backend.route("/user/getTitles", r -> "T".equals(r.get("userType")) ? teacherTitles : studentTitles);
		backend.route("/user/getAreaInfo", r -> areas);
		backend.route("/a/user/editSex", r -> edit(r, "sex", "M".equals(r.get("newSex")) ? "男" : "F".equals(r.get("newSex")) ? "女" : null));
		backend.route("/a/user/updtname", r -> edit(r, "userNm", r.get("userName").trim().isEmpty() ? null : r.get("userName")));
		backend.route("/a/user/updtpswd", this::password);
		backend.route("/a/user/editMobileNo", this::mobile);
		backend.route("/a/user/editStudentHobby", this::hobby);
		backend.route("/a/user/editTitle", this::title);
		backend.route("/a/user/editArea", this::area);
		backend.route("/a/user/editLocal", r -> {
			me(r).put("locLatitude", r.get("locLatitude"));
			me(r).put("locLongitude", r.get("locLongitude"));
			return null;
		});
		backend.route("/a/user/changeAvatar", r -> edit(r, "avatarUid",
				backend.files.has(r.get("newAvatarUid")) ? r.get("newAvatarUid") : null));
	}

	private Map<String, Object> me(Request r) throws ApiError {
		return backend.accounts.user(r.userId);
	}

	private Object edit(Request r, String key, Object value) throws ApiError {
		if (value == null)
			throw new ApiError(60, "参数错误");
		me(r).put(key, value);
		return null;
	}

	private Object password(Request r) throws ApiError {
		Map<String, Object> me = me(r);
		if (!backend.decryptPassword(r.get("password")).equals(me.get("password")))
			throw new ApiError(61, "旧密码不正确");
		me.put("password", backend.decryptPassword(r.get("newPswd")));
		return null;
	}

	private Object mobile(Request r) throws ApiError {
		Map<String, Object> me = me(r);
		if (!backend.decryptPassword(r.get("password")).equals(me.get("password")))
			throw new ApiError(61, "登录密码不正确");
		backend.accounts.checkCode(r.get("newMobileNo"), r.get("validateCode"), "M");
		me.put("mobileNo", r.get("newMobileNo"));
		return null;
	}

	private Object hobby(Request r) throws ApiError {
		List<Object> chosen = new ArrayList<Object>();
		StringBuilder text = new StringBuilder();
		for (String id : r.get("hobby").split("\\|")) {
			for (Map<String, Object> h : hobbies) {
				if (h.get("id").equals(id)) {
					chosen.add(h);
					text.append(text.length() > 0 ? "," : "").append(h.get("name"));
				}
			}
		}
		if (chosen.isEmpty() || chosen.size() > 5)
			throw new ApiError(62, "兴趣爱好请选择1到5项");
		me(r).put("hobby", chosen);
		me(r).put("hobbies", text.toString());
		return null;
	}

	private Object title(Request r) throws ApiError {
		List<Map<String, Object>> titles = new ArrayList<Map<String, Object>>(studentTitles);
		titles.addAll(teacherTitles);
		for (Map<String, Object> t : titles) {
			if (t.get("titleId").equals(r.get("newTitleId"))) {
				me(r).put("titleId", t.get("titleId"));
				me(r).put("title", t.get("titleNm"));
				return null;
			}
		}
		throw new ApiError(63, "头衔不存在");
	}

	@SuppressWarnings("unchecked")
	private Object area(Request r) throws ApiError {
		for (Map<String, Object> a1 : areas) {
			if (!a1.get("area1Id").equals(r.get("newArea1Id")))
				continue;
			String area2 = "";
			for (Map<String, Object> a2 : (List<Map<String, Object>>) a1.getOrDefault("area2", new ArrayList<Object>())) {
				if (a2.get("area2Id").equals(r.get("newArea2Id")))
					area2 = (String) a2.get("area2Nm");
			}
			me(r).put("area1", a1.get("area1Nm"));
			me(r).put("area1Id", a1.get("area1Id"));
			me(r).put("area2", area2);
			me(r).put("area2Id", area2.isEmpty() ? "" : r.get("newArea2Id"));
			return null;
		}
		throw new ApiError(64, "地区不存在");
	}
}
