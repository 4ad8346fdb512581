/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob.chat;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
