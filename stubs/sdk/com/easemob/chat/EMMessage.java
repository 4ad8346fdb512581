/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob.chat;

/** One chat message: its type, sender, receiver, time and text. */
public class EMMessage {

	public enum Type {
		TXT, LOCATION
	}

	private final Type type;
	private final String from;
	private final String to;
	private final long msgTime;
	private final String text;

	/** A text message from the logged-in user. */
	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(Type.TXT, EMChatManager.getInstance().getCurrentUser(), to, text);
	}

	EMMessage(Type type, String from, String to, String text) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.text = text;
		this.msgTime = System.currentTimeMillis();
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/** The text of a text message, the address of a location. */
	public String getText() {
		return text;
	}
}
