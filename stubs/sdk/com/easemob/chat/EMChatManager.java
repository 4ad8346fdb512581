/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The logged-in chat user, the conversations with others, and sending. */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Any non-empty user and password log in; the callback runs before this returns. */
	public synchronized void login(String user, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password) || !EMChatServer.getInstance().checkPassword(user, password)) {
			callback.onError(202, "invalid user or password");
			return;
		}
		currentUser = user;
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public void logout(EMCallBack callback) {
		logout();
		callback.onSuccess();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean isConnected() {
		return currentUser != null;
	}

	/** The conversations are kept in memory already. */
	public void loadAllConversations() {
	}

	/** The conversations that hold messages. */
	public Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
		for (EMConversation c : EMChatServer.getInstance().conversations(getCurrentUser()).values()) {
			if (c.getMsgCount() > 0)
				all.put(c.getUserName(), c);
		}
		return all;
	}

	public EMConversation getConversation(String user) {
		return EMChatServer.getInstance().conversation(getCurrentUser(), user);
	}

	/** Only the login name is shown here. */
	public void updateCurrentUserNick(String nick) {
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		EMChatServer.getInstance().deliver(message);
		callback.onSuccess();
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/** A message that reached the logged-in user goes to the listeners. */
	void onDelivered(EMMessage message) {
		if (message.getTo().equals(getCurrentUser())) {
			for (EMEventListener listener : listeners)
				listener.onEvent(new EMNotifierEvent(message));
		}
	}
}
