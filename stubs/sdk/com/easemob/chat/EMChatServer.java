/*
 * Part of the stand-in for the Easemob chat SDK: the chat server's side, in memory. It holds each
 * user's chat password, conversations and blacklist, and is what a run uses to act as the server, delivering a
 * message from another user or filling a blacklist.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatServer {
	private static final EMChatServer instance = new EMChatServer();

	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();
	private final Map<String, String> passwords = new HashMap<String, String>();

	public static EMChatServer getInstance() {
		return instance;
	}

	/** A chat account, as the app's server makes one for each of its users. */
	public synchronized void createUser(String user, String password) {
		passwords.put(user, password);
	}

	synchronized boolean checkPassword(String user, String password) {
		return password.equals(passwords.get(user));
	}

	/** A text message from one user to another, as the server delivers it. */
	public EMMessage sendText(String from, String to, String text) {
		EMMessage message = new EMMessage(EMMessage.Type.TXT, from, to, text);
		deliver(message);
		return message;
	}

	/** Puts the message in both users' conversations; it is unread for the receiver. */
	synchronized void deliver(EMMessage message) {
		conversation(message.getFrom(), message.getTo()).add(message, false);
		conversation(message.getTo(), message.getFrom()).add(message, true);
		EMChatManager.getInstance().onDelivered(message);
	}

	synchronized Hashtable<String, EMConversation> conversations(String user) {
		Hashtable<String, EMConversation> mine = conversations.get(user);
		if (mine == null) {
			mine = new Hashtable<String, EMConversation>();
			conversations.put(user, mine);
		}
		return mine;
	}

	synchronized EMConversation conversation(String user, String peer) {
		Hashtable<String, EMConversation> mine = conversations(user);
		EMConversation conversation = mine.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			mine.put(peer, conversation);
		}
		return conversation;
	}

	/** The users that the owner blocked; the list itself, so a run can fill it. */
	public synchronized List<String> blackList(String owner) {
		List<String> list = blackLists.get(owner);
		if (list == null) {
			list = new ArrayList<String>();
			blackLists.put(owner, list);
		}
		return list;
	}
}
