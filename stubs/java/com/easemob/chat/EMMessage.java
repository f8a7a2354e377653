// Stand-in for the IM SDK's EMMessage: a text message between two IM accounts.
package com.easemob.chat;

public class EMMessage {

	private String from;
	private final String to;
	private final String body;
	private long msgTime;

	/** A text message to the account "to"; sender and time are set when it is sent. */
	public EMMessage(String to, String text) {
		this.to = to;
		this.body = text;
	}

	/** The text of the message. */
	public String getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** When it was sent, in milliseconds since the epoch. */
	public long getMsgTime() {
		return msgTime;
	}

	void setFrom(String from) {
		this.from = from;
	}

	void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
}
