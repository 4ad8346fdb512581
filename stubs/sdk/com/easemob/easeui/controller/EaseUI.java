/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob.easeui.controller;

import android.content.Context;

public class EaseUI {
	private static final EaseUI instance = new EaseUI();

	public static EaseUI getInstance() {
		return instance;
	}

	/** The chat UI needs no set-up here. */
	public void init(Context context) {
	}
}
