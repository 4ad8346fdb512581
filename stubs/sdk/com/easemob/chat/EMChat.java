/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** Nothing to set up: the chat lives in memory. */
	public void init(Context context) {
	}

	/** No log is written either way. */
	public void setDebugMode(boolean debugMode) {
	}

	/** Logins last as long as the process, so there is nothing to restore. */
	public void setAutoLogin(boolean autoLogin) {
	}

	public void setAppInited() {
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
