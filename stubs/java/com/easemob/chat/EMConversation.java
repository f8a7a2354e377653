// Stand-in for the IM SDK's EMConversation: the messages between the signed-in account and one peer.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	/** Every message of the conversation, oldest first (a copy). */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}
