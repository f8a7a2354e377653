// Stand-in for the IM SDK's EMConnectionListener: hears when the IM connection comes up or goes down.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	/** error: the reason, for example -1023 (account removed) or -1014 (signed in elsewhere). */
	void onDisconnected(int error);
}
