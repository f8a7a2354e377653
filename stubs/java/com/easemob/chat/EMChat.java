// Stand-in for the IM SDK's EMChat: tells whether an IM account is signed in.
package com.easemob.chat;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
