/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob.chat;

/** Groups are not used by the app: loading them does nothing. */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
