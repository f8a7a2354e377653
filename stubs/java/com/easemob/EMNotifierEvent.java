// Stand-in for the IM SDK's EMNotifierEvent: one IM event and its data.
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		/** data: the EMMessage that arrived. */
		EventNewMessage,
		/** data: a List of the EMMessages that arrived while the user was signed out. */
		EventOfflineMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
