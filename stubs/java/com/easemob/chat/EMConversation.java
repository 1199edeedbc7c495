// Stand-in for the IM SDK's conversation (com.easemob.chat.EMConversation): the messages with one partner.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	/** Oldest first; changed on the main thread only. */
	final List<EMMessage> messages = new ArrayList<EMMessage>();

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
