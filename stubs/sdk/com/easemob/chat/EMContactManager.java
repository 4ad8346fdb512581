/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's blacklist, as the server keeps it. */
public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return new ArrayList<String>(myBlackList());
	}

	public synchronized void deleteUserFromBlackList(String user) throws EaseMobException {
		if (!myBlackList().remove(user))
			throw new EaseMobException(user + " is not in the blacklist");
	}

	private List<String> myBlackList() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null)
			throw new EaseMobException("not logged in");
		return EMChatServer.getInstance().blackList(me);
	}
}
