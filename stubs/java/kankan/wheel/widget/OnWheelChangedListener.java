// Stand-in for the wheel widget library's OnWheelChangedListener: hears a WheelView's current item change.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
