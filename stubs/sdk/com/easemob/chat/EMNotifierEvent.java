/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob.chat;

/** A new message for the logged-in user. */
public class EMNotifierEvent {
	private final Object data;

	EMNotifierEvent(Object data) {
		this.data = data;
	}

	/** The EMMessage. */
	public Object getData() {
		return data;
	}
}
