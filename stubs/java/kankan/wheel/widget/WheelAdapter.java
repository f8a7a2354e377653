// Stand-in for the wheel widget library's WheelAdapter: the items a WheelView turns through.
package kankan.wheel.widget;

public interface WheelAdapter {

	int getItemsCount();

	/** The text of item index, or null when there is none. */
	String getItem(int index);

	/** How many characters wide the wheel wants to be. */
	int getMaximumLength();
}
