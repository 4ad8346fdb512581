/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
