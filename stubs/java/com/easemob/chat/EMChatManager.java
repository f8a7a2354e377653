// Stand-in for the IM SDK's EMChatManager: a plain, in-process sign-in and chat service. Login
// succeeds for any account; a sent message lands in the sender's and the receiver's local
// conversations; the receiver hears it at once when signed in (EventNewMessage), else at its next
// login (EventOfflineMessage). Events reach the registered listeners on the main thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static EMChatManager instance;

	private String currentUser;
	/** account -> (peer -> conversation) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	/** account -> messages that arrived while it was signed out */
	private final Map<String, List<EMMessage>> offlineMessages = new HashMap<String, List<EMMessage>>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<EMEventListener, Set<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();
	private Handler mainHandler;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		List<EMMessage> pending;
		synchronized (this) {
			currentUser = username;
			pending = offlineMessages.remove(username);
		}
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
		callback.onSuccess();
		if (pending != null) {
			deliver(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, pending));
		}
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Sends a text message from the signed-in account to message.getTo(). */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String to = message.getTo();
		boolean toSelf;
		synchronized (this) {
			if (currentUser == null) {
				callback.onError(-1, "not logged in");
				return;
			}
			message.setFrom(currentUser);
			message.setMsgTime(System.currentTimeMillis());
			conversation(currentUser, to).addMessage(message);
			toSelf = to.equals(currentUser);
			if (!toSelf) {
				conversation(to, currentUser).addMessage(message);
				List<EMMessage> queue = offlineMessages.get(to);
				if (queue == null) {
					queue = new ArrayList<EMMessage>();
					offlineMessages.put(to, queue);
				}
				queue.add(message);
			}
		}
		callback.onSuccess();
		if (toSelf) {
			deliver(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
		}
	}

	/** The signed-in account's conversation with username (empty when they never wrote). */
	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	/** Deletes the signed-in account's conversation with username. This service has no groups. */
	public synchronized boolean deleteConversation(String username, boolean isGroup) {
		Map<String, EMConversation> mine = conversations.get(currentUser);
		return !isGroup && mine != null && mine.remove(username) != null;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, EnumSet.copyOf(Arrays.asList(events)));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	synchronized String getCurrentUser() {
		return currentUser;
	}

	private EMConversation conversation(String owner, String peer) {
		Map<String, EMConversation> byPeer = conversations.get(owner);
		if (byPeer == null) {
			byPeer = new HashMap<String, EMConversation>();
			conversations.put(owner, byPeer);
		}
		EMConversation conversation = byPeer.get(peer);
		if (conversation == null) {
			conversation = new EMConversation();
			byPeer.put(peer, conversation);
		}
		return conversation;
	}

	private void deliver(final EMNotifierEvent event) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			synchronized (this) {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
			}
			mainHandler.post(new Runnable() {
				public void run() {
					deliver(event);
				}
			});
			return;
		}
		List<EMEventListener> hearers = new ArrayList<EMEventListener>();
		synchronized (this) {
			for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
				if (entry.getValue().contains(event.getEvent())) {
					hearers.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : hearers) {
			listener.onEvent(event);
		}
	}
}
