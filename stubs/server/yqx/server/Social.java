/*
 * Part of the stand-in for the app's backend server (see Backend): who follows whom, friends and
 * friend requests, and the notices that users' actions make (a like or a collect of one's note, a
 * friend request).
 */
package yqx.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import yqx.server.Backend.ApiError;
import yqx.server.Backend.Request;

public final class Social {

	private final Backend backend;
	private final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();
	private final Map<String, Set<String>> friends = new LinkedHashMap<String, Set<String>>();
	/** userId to their notices, newest last. */
	private final Map<String, List<Map<String, Object>>> notices = new LinkedHashMap<String, List<Map<String, Object>>>();
	private final AtomicInteger noticeNo = new AtomicInteger();

	Social(Backend backend) {
		this.backend = backend;
	}

	void register() {
		backend.route("/a/user/focuson", this::focus);
		backend.route("/user/findUserFocuson", r -> Notes.page(users("F".equals(r.get("flag")) ? followersOf(r.get("userId"))
				: set(follows, r.get("userId"))), r));
		backend.route("/a/user/addFriend", this::addFriend);
		backend.route("/a/user/confirmFriend", this::confirmFriend);
		backend.route("/a/user/delFriend", r -> {
			unfriend(r.userId, r.get("friendId"));
			return null;
		});
		backend.route("/a/user/getFriends", this::friendsOf);
		backend.route("/a/user/getChatUsersInfo", r -> {
			List<String> ids = new ArrayList<String>();
			for (String id : r.get("userIds").split("\\|")) {
				if (!id.isEmpty())
					ids.add(id);
			}
			return users(ids);
		});
		backend.route("/a/user/getNotic", this::notices);
		backend.route("/a/user/getNoticNum", r -> {
			int unread = 0;
			for (Map<String, Object> n : noticesOf(r.userId)) {
				if ("0".equals(n.get("status")))
					unread++;
			}
			return unread;
		});
		backend.route("/a/notic/updateNotic9", r -> {
			for (Map<String, Object> n : noticesOf(r.userId)) {
				if (String.valueOf(n.get("noticNo")).equals(r.get("noticNo")))
					n.put("status", "9");
			}
			return null;
		});
	}

	synchronized Set<String> set(Map<String, Set<String>> map, String userId) {
		Set<String> set = map.get(userId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			map.put(userId, set);
		}
		return set;
	}

	synchronized Set<String> followersOf(String userId) {
		Set<String> fans = new LinkedHashSet<String>();
		for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
			if (e.getValue().contains(userId))
				fans.add(e.getKey());
		}
		return fans;
	}

	public synchronized boolean follows(String userId, String other) {
		return set(follows, userId).contains(other);
	}

	public synchronized boolean areFriends(String a, String b) {
		return set(friends, a).contains(b);
	}

	/** The user follows the other, as /a/user/focuson does. */
	public synchronized void follow(String userId, String other) {
		set(follows, userId).add(other);
	}

	/** The two become friends, as an accepted friend request makes them. */
	public synchronized void befriend(String a, String b) {
		set(friends, a).add(b);
		set(friends, b).add(a);
	}

	int followCount(String userId) {
		return set(follows, userId).size();
	}

	/** The users' public rows, as the lists show them. */
	List<Map<String, Object>> users(Iterable<String> ids) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			Map<String, Object> u = backend.accounts.users.get(id);
			if (u != null)
				rows.add(Backend.map("userId", id, "userNm", u.get("userNm"), "userName", u.get("userNm"), "avatarUid",
						u.get("avatarUid"), "onlineFlag", u.get("onlineFlag"), "userType", u.get("userType")));
		}
		return rows;
	}

	private Object focus(Request r) throws ApiError {
		String other = (String) backend.accounts.user(r.get("onUserId")).get("userId");
		Set<String> mine = set(follows, r.userId);
		synchronized (this) {
			boolean added = mine.add(other);
			if (!added)
				mine.remove(other);
			return Backend.map("operateFlag", added ? "A" : "R");
		}
	}

	private Object addFriend(Request r) throws ApiError {
		requestFriend(r.userId, (String) backend.accounts.user(r.get("friendId")).get("userId"));
		return null;
	}

	/** A friend request from one user to another, as /a/user/addFriend makes it for them. */
	public void requestFriend(String userId, String other) throws ApiError {
		if (other.equals(userId))
			throw new ApiError(50, "不能添加自己为好友");
		if (areFriends(userId, other))
			throw new ApiError(51, "你们已经是好友了");
		notify(other, 9, userId, "请求添加你为好友", null);
	}

	private Object confirmFriend(Request r) throws ApiError {
		String applicant = r.get("applyUserId");
		boolean asked = false;
		for (Map<String, Object> n : noticesOf(r.userId)) {
			if (Integer.valueOf(9).equals(n.get("noticType")) && applicant.equals(n.get("fromUserId")))
				asked = true;
		}
		if (!asked)
			throw new ApiError(52, "没有该好友申请");
		if ("1".equals(r.get("flag")))
			befriend(r.userId, applicant);
		return null;
	}

	synchronized void unfriend(String a, String b) {
		set(friends, a).remove(b);
		set(friends, b).remove(a);
	}

	private Object friendsOf(Request r) {
		String flag = r.get("flag");
		List<String> ids = new ArrayList<String>();
		synchronized (this) {
			for (String id : set(friends, r.userId)) {
				Map<String, Object> u = backend.accounts.users.get(id);
				if ("A".equals(flag) || flag.isEmpty() || (u != null && flag.equals(u.get("userType"))))
					ids.add(id);
			}
		}
		return users(ids);
	}

	/** A notice to the user about what another did; nothing when they did it to themselves. */
	void notify(String userId, int type, String fromUserId, String content, Map<String, Object> note) {
		if (userId == null || userId.equals(fromUserId))
			return;
		Map<String, Object> from = backend.accounts.users.get(fromUserId);
		Map<String, Object> n = Backend.map("noticNo", String.valueOf(noticeNo.incrementAndGet()), "noticType", type,
				"fromUserId", fromUserId, "fromUserNm", from.get("userNm"), "fromAvatarUid", from.get("avatarUid"), "time",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "content", content, "status", "0");
		if (note != null) {
			n.put("noteId", note.get("noteId"));
			n.put("noteType", note.get("noteType"));
		}
		noticesOf(userId).add(n);
	}

	public synchronized List<Map<String, Object>> noticesOf(String userId) {
		List<Map<String, Object>> list = notices.get(userId);
		if (list == null) {
			list = new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>();
			notices.put(userId, list);
		}
		return list;
	}

	/** A page of the user's notices, newest first, as they were; the new ones among them are then read. */
	private Object notices(Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : noticesOf(r.userId))
			rows.add(0, n);
		Object page = Notes.page(rows, r);
		if (page instanceof List) {
			List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
			for (Object n : (List<?>) page) {
				@SuppressWarnings("unchecked")
				Map<String, Object> notice = (Map<String, Object>) n;
				shown.add(new LinkedHashMap<String, Object>(notice));
				if ("0".equals(notice.get("status")))
					notice.put("status", "1");
			}
			return shown;
		}
		return page;
	}
}
