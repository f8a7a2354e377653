// Stand-in for the wheel widget library's NumericWheelAdapter: a wheel over the whole numbers from min to max.
package kankan.wheel.widget;

public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
