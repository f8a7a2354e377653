/*
 * Vertical A–Z plus # index strip. onDraw splits the height into 27 equal rows, and onTouchEvent
 * maps the finger's y to the same rows. The chosen index drives both the highlight and the
 * callbacks. Lifting or cancelling clears it and hides the optional preview TextView.
 */
package com.garvaza.cruise.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条，触摸字母时通知监听并在TextView中显示该字母
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter, -1 when none. It also lets the listener fire only when the
	 * finger enters a new row.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 sp converted to pixels, so the letters follow the user's font scale.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.WHITE : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			// ascent is negative, so subtracting ascent and descent centres the glyph in its row.
			// With 20 px rows, ascent -11 and descent 3, the baseline sits (20+11-3)/2 = 14 px
			// into the row.
			float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(letters[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The same row split as onDraw: on a 540 px bar, y = 100 gives 100/540*27 = 5, the letter
		// F. Values past the bottom fall outside 0..26 and are ignored below.
		int touched = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// A translucent dark backdrop while the finger is down.
			setBackgroundColor(0x40000000);
			// Moving within one row yields the same index, so the listener and preview update only
			// on a change.
			if (touched != choose && touched >= 0 && touched < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[touched]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[touched]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = touched;
				invalidate();
			}
			break;
		}
		// Claims the whole gesture so MOVE and UP keep arriving.
		return true;
	}
}
