/*
 * Stand-in for the Easemob chat SDK (not served by any registry reachable here): the members the
 * app calls, working in memory in this process. No chat server is contacted.
 */
package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;

public class EaseCommonUtils {

	/** The text shown for a message in a list: its text, or [位置] for a location. */
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message.getType() == EMMessage.Type.LOCATION)
			return "[位置]";
		return message.getText();
	}
}
