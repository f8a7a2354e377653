/*
 * Builds a plain two-button message dialog in code with no layout file. The Builder collects the
 * message, button texts and listeners. create then assembles a white vertical layout with the
 * message above a row of equal-width buttons. A button is added only when its text was set, and a
 * button without a listener simply dismisses the dialog.
 */
package com.garvaza.cruise.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：一段消息，确定和取消两个按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// The no-title feature must be requested before setContentView, which create calls
			// later.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int pad = dp(16);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			// Converted from dp, so the minimum width keeps the same physical size on every screen
			// density.
			layout.setMinimumWidth(dp(260));

			TextView tvMessage = new TextView(context);
			// 消息可带<br />等HTML标记
			tvMessage.setText(message == null ? "" : Html.fromHtml(message));
			// The message text is centered with twice the padding above and below as at the sides.
			tvMessage.setTextColor(Color.BLACK);
			tvMessage.setTextSize(16);
			tvMessage.setGravity(Gravity.CENTER);
			tvMessage.setPadding(pad, pad * 2, pad, pad * 2);
			layout.addView(tvMessage);

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Negative is added first, so it sits on the left and positive on the right. Weight 1
			// with zero width splits the row evenly.
			if (negativeButtonText != null) {
				buttons.addView(button(dialog, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			if (positiveButtonText != null) {
				buttons.addView(button(dialog, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			layout.addView(buttons);

			dialog.setContentView(layout);
			return dialog;
		}

		private Button button(final CustomDialog dialog, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A given listener gets the dialog and the button's DialogInterface code but
					// is not dismissed automatically, so the listener must call dismiss itself if
					// the dialog should close.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}

		private int dp(int value) {
			// Adding 0.5 before truncating rounds to the nearest pixel. For example, dp(16) at
			// density 1.5 gives 24.5, which truncates to 24.
			return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
