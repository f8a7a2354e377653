// Stand-in for the wheel widget library's WheelView: a vertical picker wheel. The current item sits
// in the middle between two lines, its neighbours above and below; dragging or flinging turns it
// and it comes to rest on an item. Usable in XML layouts by its full class name.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's WheelView draws a background, shaded top and bottom edges and a highlight behind
 * the current item; this stub draws only two lines around the middle and fades the other items by
 * their distance from it.
 */
public class WheelView extends View {

	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CURRENT_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFCCCCCC;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private String label;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final TextPaint itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;
	/** How far the items are moved down from their resting place, in pixels. */
	private float offset;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private int lastScrollY;
	private boolean justifying;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		itemHeight = Math.round(itemPaint.getTextSize() * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter == null || currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		scroller.forceFinished(true);
		offset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Shows item index; outside the items it wraps when cyclic and is ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		scroller.forceFinished(true);
		offset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	/** Text drawn to the right of the current item, such as a unit. */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Whether the last item is followed by the first again. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** How many items are shown at once (best odd). */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		if (old == index) {
			return;
		}
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/** Moves the items down by dy pixels, changing the current item each time one passes the middle. */
	private void doScroll(float dy) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		offset += dy;
		int item = currentItem;
		while (offset > itemHeight / 2f && (cyclic || item > 0)) {
			item--;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && (cyclic || item < count - 1)) {
			item++;
			offset += itemHeight;
		}
		if (!cyclic && ((item == 0 && offset > 0) || (item == count - 1 && offset < 0))) {
			offset = 0;
		}
		changeCurrentItem(((item % count) + count) % count);
		invalidate();
	}

	/** Brings the current item back to the middle. */
	private void justify() {
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				if (justifying) {
					justifying = false;
					offset = 0;
				} else {
					justify();
				}
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private float labelWidth() {
		return label == null || label.length() == 0 ? 0 : itemPaint.measureText(label) + itemPaint.getTextSize() / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int chars = adapter == null ? 0 : adapter.getMaximumLength();
		int width = Math.round(chars * itemPaint.measureText("中") + labelWidth() + itemPaint.getTextSize())
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		float centerY = (top + bottom) / 2f;
		float halfHeight = (bottom - top) / 2f;
		canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, linePaint);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		float textX = (left + right - labelWidth()) / 2f;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		int half = (int) (halfHeight / itemHeight) + 1;
		for (int k = -half; k <= half; k++) {
			int index = currentItem + k;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + k * itemHeight + offset;
			float distance = Math.min(1f, Math.abs(y - centerY) / Math.max(1f, halfHeight));
			itemPaint.setColor(k == 0 ? CURRENT_TEXT_COLOR : TEXT_COLOR);
			itemPaint.setAlpha(Math.round(255 * (1f - 0.7f * distance)));
			canvas.drawText(text, textX, y + baselineShift, itemPaint);
		}
		if (label != null && label.length() > 0) {
			itemPaint.setColor(CURRENT_TEXT_COLOR);
			itemPaint.setTextAlign(Paint.Align.LEFT);
			String current = adapter.getItem(currentItem);
			float textWidth = current == null ? 0 : itemPaint.measureText(current);
			canvas.drawText(label, textX + textWidth / 2 + itemPaint.getTextSize() / 4, centerY + baselineShift, itemPaint);
			itemPaint.setTextAlign(Paint.Align.CENTER);
		}
		canvas.restore();
	}
}
