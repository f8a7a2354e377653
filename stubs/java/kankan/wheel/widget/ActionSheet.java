// Stand-in for the action sheet library's ActionSheet: a sheet of buttons at the bottom of the screen
// with a cancel button under them, shown as a dialog fragment and built in code.
package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Unlike the library's ActionSheet, which is a plain fragment that adds its own view over the
 * activity's content, this stub is a dialog fragment with a fixed layout of stock buttons.
 */
public class ActionSheet extends DialogFragment {

	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";

	public interface ActionSheetListener {

		/** isCancel: closed without choosing one of the other buttons. */
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/** index: the position of the chosen button among the other buttons, from 0. */
		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private ActionSheetListener listener;
	private boolean isCancel = true;

	/** The sheet is shown in fragmentManager's activity, so context may be any context. */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		// This stub ignores the context argument, whereas the library's builder keeps it and uses
		// it to create the sheet.
		return new Builder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Context context = getActivity();
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
		panel.setPadding(pad, pad, pad, pad);
		String[] titles = args.getStringArray(ARG_OTHER_TITLES);
		for (int i = 0; titles != null && i < titles.length; i++) {
			final int index = i;
			Button button = new Button(context);
			button.setText(titles[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isCancel = false;
					dismiss();
					if (listener != null) {
						listener.onOtherButtonClick(ActionSheet.this, index);
					}
				}
			});
			panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		Button cancel = new Button(context);
		cancel.setText(args.getString(ARG_CANCEL_TITLE));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCancel = true;
				dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = pad;
		panel.addView(cancel, cancelParams);
		dialog.setContentView(panel);
		dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_OUTSIDE));
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {

		private final FragmentManager fragmentManager;
		private final Bundle args = new Bundle();
		private ActionSheetListener listener;

		Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			args.putString(ARG_CANCEL_TITLE, title);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			args.putStringArray(ARG_OTHER_TITLES, titles);
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			args.putBoolean(ARG_CANCELABLE_OUTSIDE, cancelable);
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public ActionSheet show() {
			ActionSheet sheet = new ActionSheet();
			sheet.setArguments(args);
			sheet.listener = listener;
			sheet.show(fragmentManager, "actionSheet");
			return sheet;
		}
	}
}
