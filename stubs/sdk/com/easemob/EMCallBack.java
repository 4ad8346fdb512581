/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
