// Stand-in for the IM SDK's EMEventListener: hears the IM events it was registered for.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
