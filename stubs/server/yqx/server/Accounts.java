/*
 * Part of the stand-in for the app's backend server (see Backend): users, SMS codes, log-in, the
 * version check and the crash log. An SMS code is sent nowhere: it is kept for the number and
 * logged.
 */
package yqx.server;

import com.easemob.chat.EMChatServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import yqx.server.Backend.ApiError;
import yqx.server.Backend.Request;

/**
 * Serves the account routes that register() adds to the Backend: an 8-hex-digit prefix from
 * /user/pf, which stripPrefix later requires at the start of a text, SMS codes, registration,
 * password reset, log-in, user records, the version check and crash logs. sendCode keeps a 6-digit
 * code under mobileNo plus vcType ("R" to register, "P" to reset), and checkCode removes it once
 * it matches. addUser numbers users U1000, U1001 and so on, and gives each a random hex chat
 * password that it also registers on EMChatServer; login returns that password encrypted.
 * versionCheck compares dot-separated numbers, padding missing parts with 0, against what
 * release() and revoke() last set.
 */
public final class Accounts {

	private static final int PREFIX_LENGTH = 8;

	private final Backend backend;
	private final SecureRandom random = new SecureRandom();
	/** userId to the user's record. */
	public final Map<String, Map<String, Object>> users = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());
	/** mobileNo + vcType to the last code sent. */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Set<String> prefixes = ConcurrentHashMap.newKeySet();
	/** The crash logs that /sys/sendLog received. */
	public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, String> release = new ConcurrentHashMap<String, String>();
	private final Map<String, String> revoked = new ConcurrentHashMap<String, String>();

	Accounts(Backend backend) {
		this.backend = backend;
	}

	void register() {
		backend.route("/user/pf", r -> newPrefix());
		backend.route("/user/vc", this::sendCode);
		backend.route("/user/register", this::registerUser);
		backend.route("/user/resetpswd", this::resetPassword);
		backend.route("/a/login", this::login);
		backend.route("/a/logout", r -> {
			backend.endSession(r.headers.get("session"));
			return null;
		});
		backend.route("/user/userInfo", r -> userInfo(user(r.get("userId")), r.userId));
		backend.route("/a/user/myselfInfo", r -> userInfo(user(r.userId), r.userId));
		backend.route("/versionCheck", this::versionCheck);
		backend.route("/sys/sendLog", r -> {
			logs.add(new LinkedHashMap<String, String>(r.params));
			return null;
		});
		backend.route("/agreement.html", r -> Backend.Raw.text("text/html",
				"<html><body><div><h3>向艺葵协议</h3><p>使用本服务即表示您同意遵守本协议。</p></div></body></html>"));
	}

	/** A new user, as /user/register makes one; its userId. */
	public String addUser(String mobileNo, String password, String userType) {
		synchronized (users) {
			String userId = "U" + (1000 + users.size());
			Map<String, Object> u = Backend.map("userId", userId, "userNm", "用户" + mobileNo.substring(mobileNo.length() - 4),
					"mobileNo", mobileNo, "userType", userType, "avatarUid", "", "sex", "", "area1", "", "area2", "",
					"title", "", "titleId", "", "hobby", new ArrayList<Object>(), "hobbies", "", "goodats", "",
					"remark", "", "school", "", "authStatus", "", "onlineFlag", "1");
			u.put("password", password);
			u.put("chatPassword", Long.toHexString(random.nextLong()));
			EMChatServer.getInstance().createUser(userId, (String) u.get("chatPassword"));
			users.put(userId, u);
			return userId;
		}
	}

	/** Withdraws a version: its clients get flag 4 and the message; a null message restores it. */
	public void revoke(String version, String message) {
		if (message == null)
			revoked.remove(version);
		else
			revoked.put(version, message);
	}

	/** Publishes a release: clients older than minVersion must update, older than version may. */
	public void release(String version, String minVersion, String downloadAddr, String popMessage) {
		release.clear();
		release.put("versionNo", version);
		release.put("minVersion", minVersion);
		if (downloadAddr != null)
			release.put("downloadAddr", downloadAddr);
		if (popMessage != null)
			release.put("popMessage", popMessage);
	}

	Map<String, Object> user(String userId) throws ApiError {
		Map<String, Object> u = users.get(userId);
		if (u == null)
			throw new ApiError(20, "用户不存在");
		return u;
	}

	Map<String, Object> userByMobile(String mobileNo) {
		synchronized (users) {
			for (Map<String, Object> u : users.values()) {
				if (mobileNo.equals(u.get("mobileNo")))
					return u;
			}
		}
		return null;
	}

	/** The user's public record, with the counts and, for a viewer, whether they follow or befriended. */
	Map<String, Object> userInfo(Map<String, Object> u, String viewer) {
		Map<String, Object> info = new LinkedHashMap<String, Object>(u);
		info.remove("password");
		info.remove("chatPassword");
		String userId = (String) u.get("userId");
		int noteNum = 0, videoNum = 0;
		synchronized (backend.notes.notes) {
			for (Map<String, Object> note : backend.notes.notes.values()) {
				if (userId.equals(note.get("authorId")))
					if ("V".equals(note.get("noteType")))
						videoNum++;
					else
						noteNum++;
			}
		}
		info.put("noteNum", noteNum);
		info.put("videoNum", videoNum);
		info.put("fansNum", backend.social.followersOf(userId).size());
		info.put("foucsNum", backend.social.followCount(userId));
		info.put("friendFlag", viewer != null && backend.social.areFriends(viewer, userId) ? "1" : "0");
		info.put("focusFlag", viewer != null && backend.social.follows(viewer, userId) ? "1" : "0");
		return info;
	}

	private String newPrefix() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < PREFIX_LENGTH; i++)
			sb.append(Integer.toHexString(random.nextInt(16)));
		prefixes.add(sb.toString());
		return sb.toString();
	}

	/** The password after a prefix that /user/pf gave. */
	String stripPrefix(String text) throws ApiError {
		if (text.length() < PREFIX_LENGTH || !prefixes.contains(text.substring(0, PREFIX_LENGTH)))
			throw new ApiError(12, "密码已过期,请重试");
		return text.substring(PREFIX_LENGTH);
	}

	private Object sendCode(Request r) throws ApiError {
		String mobileNo = r.get("mobileNo");
		String vcType = r.get("vcType");
		if (!mobileNo.matches("\\d{11}"))
			throw new ApiError(13, "电话号码格式不正确");
		boolean known = userByMobile(mobileNo) != null;
		if (!"P".equals(vcType) && known)
			throw new ApiError(14, "该手机号已注册");
		if ("P".equals(vcType) && !known)
			throw new ApiError(15, "该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobileNo + vcType, code);
		Backend.LOG.info("SMS code for " + mobileNo + " (" + vcType + "): " + code);
		return null;
	}

	/** The last code sent to the number for the purpose, as the SMS would carry it. */
	public String lastCode(String mobileNo, String vcType) {
		return codes.get(mobileNo + vcType);
	}

	/** Accepts only the last code sent to the number for the purpose, once. */
	void checkCode(String mobileNo, String validateCode, String vcType) throws ApiError {
		String code = codes.get(mobileNo + vcType);
		if (code == null || !code.equals(validateCode))
			throw new ApiError(16, "验证码错误");
		codes.remove(mobileNo + vcType);
	}

	private Object registerUser(Request r) throws ApiError {
		checkCode(r.get("mobileNo"), r.get("validateCode"), "R");
		String password = backend.decryptPassword(r.get("password"));
		if (userByMobile(r.get("mobileNo")) != null)
			throw new ApiError(14, "该手机号已注册");
		String userId = addUser(r.get("mobileNo"), password, r.get("userType").isEmpty() ? "S" : r.get("userType"));
		return Backend.map("userId", userId);
	}

	private Object resetPassword(Request r) throws ApiError {
		checkCode(r.get("mobileNo"), r.get("validateCode"), "P");
		userByMobile(r.get("mobileNo")).put("password", backend.decryptPassword(r.get("password")));
		return null;
	}

	private Object login(Request r) throws ApiError {
		Map<String, Object> u = userByMobile(r.get("username"));
		if (u == null)
			u = users.get(r.get("username"));
		String password = backend.decryptPassword(r.get("password"));
		if (u == null || !password.equals(u.get("password")))
			throw new ApiError(10, "用户名或密码错误");
		String userId = (String) u.get("userId");
		return Backend.map("sessionId", backend.newSession(userId), "userId", userId, "userName", u.get("userNm"),
				"imPassword", Backend.encrypt((String) u.get("chatPassword")));
	}

	/** flag 1 latest, 2 an update is out, 3 the client must update, 4 the version is withdrawn. */
	private Object versionCheck(Request r) {
		String versionNo = r.get("versionNo");
		if (revoked.containsKey(versionNo) || !versionNo.matches("\\d+(\\.\\d+)*"))
			return new Backend.Reply(Backend.map("status", "0", "errorMsg",
					revoked.containsKey(versionNo) ? revoked.get(versionNo) : "版本号无法识别", "data", Backend.map("flag", "4")));
		String latest = release.containsKey("versionNo") ? release.get("versionNo") : versionNo;
		String min = release.containsKey("minVersion") ? release.get("minVersion") : versionNo;
		Map<String, Object> data = Backend.map("versionNo", latest);
		if (compare(versionNo, min) < 0) {
			data.put("flag", "3");
			data.put("downloadAddr", release.get("downloadAddr"));
			data.put("popMessage", release.get("popMessage"));
		} else {
			data.put("flag", compare(versionNo, latest) < 0 ? "2" : "1");
		}
		return data;
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}
}
