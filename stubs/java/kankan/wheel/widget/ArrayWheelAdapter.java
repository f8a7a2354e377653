// Stand-in for the wheel widget library's ArrayWheelAdapter: a wheel over the items of an array.
package kankan.wheel.widget;

public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;
	private final int maxLength;
	private final int minLength;

	/**
	 * maxLength: items longer than this many characters are cut and end in "…"; minLength: the wheel
	 * is at least this many characters wide.
	 */
	public ArrayWheelAdapter(T[] items, int maxLength, int minLength) {
		this.items = items;
		this.maxLength = maxLength;
		this.minLength = minLength;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return null;
		}
		String text = items[index].toString();
		return text.length() > maxLength ? text.substring(0, Math.max(0, maxLength - 1)) + "…" : text;
	}

	@Override
	public int getMaximumLength() {
		int longest = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			if (items[i] != null) {
				longest = Math.max(longest, items[i].toString().length());
			}
		}
		return Math.max(minLength, Math.min(maxLength, longest));
	}
}
