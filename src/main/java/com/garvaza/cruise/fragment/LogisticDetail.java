/*
 * Shows the details of one logistics order and lets the user either phone the contact shown or add
 * a fee through a popup. init reads the order id and grabUserId from the intent, picks which
 * panels are visible, then runs loadTak. loadTak fetches the record on a background thread and
 * fills the text views on the UI thread. grabUserId selects both the layout and which HostService
 * fetch is used. Popup stores its views in activity fields, and FeeTask reads edFee and dismisses
 * popup, so a fee task can only start after a popup has been built.
 */
package com.garvaza.cruise.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.model.LogisticSubmit;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.pindai.R;

public class LogisticDetail extends BaseActivity {
	private ImageButton btnCall, btnBack;
	private TextView tvGetGoodsAddr, tvSendGoodsAddr, tvGetGoodsTime,
			tvSendGoodsTime, tvGoodsType, tvGoodsNum, tvGetGoodsWeight,
			tvGoodsCharacter, tvGoodsBeUnload, tvRemark, tvReferencePrice,
			tvMyOffer, tvFee, tvName, tvPhoneNum, tvSendTime,tvLogisticNo;
	private RelativeLayout rlButtom, rlWindow;
	private LinearLayout llSendGoodsMan;
	private View view;
	/**
	 * Both come from intent extras. Bundle.getInt returns 0 for a missing key, so an intent
	 * without grabUserId behaves like mode 0.
	 */
	private int LogisticId, grabUserId;
	/**
	 * Written by loadTak on the background thread and read only afterwards in onPostExecute, which
	 * runs on the UI thread.
	 */
	private LogisticGetList logisticGetList;
	private LogisticSubmit logisticSubmit;
	private TextView tvSave;
	private EditText edFee;
	private Button btnPublish;
	/**
	 * Holds the most recently opened popup. FeeTask and the popup's cancel icon both dismiss
	 * whatever this field holds.
	 */
	private Popup popup;
	private ImageView iv_cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logisticdetail_activity);
		// findView must come before init, because init attaches listeners to the buttons that
		// findView looks up.
		findView();
		init();
	}

	private void init() {
		LogisticId = getIntent().getExtras().getInt("LogisticId");
		grabUserId = getIntent().getExtras().getInt("grabUserId");
		// The screen's own window is only the anchor passed to Popup.
		view = getWindow().getDecorView();
		btnPublish.setOnClickListener(listener);
		btnCall.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
		// With 0, the fee button bar is shown. With -1, neither the bar nor the contact panel is
		// shown. Any other value shows the contact panel.
		if (grabUserId == 0) {
			llSendGoodsMan.setVisibility(View.GONE);
			rlButtom.setVisibility(View.VISIBLE);
		} else if (grabUserId == -1) {
			llSendGoodsMan.setVisibility(View.GONE);
			rlButtom.setVisibility(View.GONE);
		} else {
			llSendGoodsMan.setVisibility(View.VISIBLE);
			rlButtom.setVisibility(View.GONE);
		}
		new loadTak().execute();
	}

	/**
	 * edFee, tvSave and iv_cancle are not looked up here because they belong to the popup's layout
	 * and are bound in Popup.
	 */
	private void findView() {
		btnCall = (ImageButton) findViewById(R.id.btnCall);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvGetGoodsAddr = (TextView) findViewById(R.id.tvGetGoodsAddr);
		tvSendGoodsAddr = (TextView) findViewById(R.id.tvSendGoodsAddr);
		tvGetGoodsTime = (TextView) findViewById(R.id.tvGetGoodsTime);
		tvSendGoodsTime = (TextView) findViewById(R.id.tvSendGoodsTime);
		tvGoodsType = (TextView) findViewById(R.id.tvGoodsType);
		tvGoodsNum = (TextView) findViewById(R.id.tvGoodsNum);
		tvGetGoodsWeight = (TextView) findViewById(R.id.tvGetGoodsWeight);
		tvGoodsCharacter = (TextView) findViewById(R.id.tvGoodsCharacter);
		tvGoodsBeUnload = (TextView) findViewById(R.id.tvGoodsBeUnload);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvReferencePrice = (TextView) findViewById(R.id.tvReferencePrice);
		tvMyOffer = (TextView) findViewById(R.id.tvMyOffer);
		tvFee = (TextView) findViewById(R.id.tvFee);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
		tvSendTime = (TextView) findViewById(R.id.tvSendTime);
		rlButtom = (RelativeLayout) findViewById(R.id.rlButtom);
		llSendGoodsMan = (LinearLayout) findViewById(R.id.llSendGoodsMan);
		tvLogisticNo = (TextView) findViewById(R.id.tvLogisticNo);
		btnPublish = (Button) findViewById(R.id.btnPublish);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnPublish:
				// Each tap builds a new Popup, and its constructor shows it at once, replacing the
				// earlier references in popup and edFee.
				popup = new Popup(view);
				break;
			case R.id.btnCall:
				CustomDialog.Builder builder = new CustomDialog.Builder(LogisticDetail.this);
				builder.setMessage("是否拨打电话");
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The number comes from tvPhoneNum, which loadTak fills only when
								// grabUserId is not 0. ACTION_CALL dials directly rather than
								// opening the dialer.
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:"
										+ tvPhoneNum.getText().toString()));
								startActivity(intent);
							}
						});
				builder.create().show();
				break;
			}

		}
	};

	/**
	 * Fetches the order detail off the UI thread and binds every field in onPostExecute.
	 */
	private class loadTak extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Only 0 uses GetLogisticDetail1; -1 and every user id use GetLogisticDetail.
			if (grabUserId == 0) {
				logisticGetList = HostService.GetLogisticDetail1(LogisticId);
			} else {
				logisticGetList = HostService.GetLogisticDetail(LogisticId);
			}
			// The result is always true. Success is decided from logisticGetList.isSuccess()
			// instead.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (logisticGetList.isSuccess()) {
				// The parts are joined with no separator, so district "A", town "B" and address
				// "C" show as "ABC".
				tvGetGoodsAddr.setText(logisticGetList.getGetGoodsDistrict()
						+ logisticGetList.getGetGoodsTown()
						+ logisticGetList.getGetGoodsAddr());
				tvSendGoodsAddr.setText(logisticGetList.getSendGoodsDistrict()
						+ logisticGetList.getSendGoodsTown()
						+ logisticGetList.getSendGoodsAddr());
				if (logisticGetList.getGetGoodsDate() != null) {
					if (logisticGetList.getGetGoodsTime() != null) {
						// split(" ")[0] keeps only the text before the first space, so a date "d
						// 08:00" with time "t" shows as "d  t".
						tvGetGoodsTime.setText(logisticGetList.getGetGoodsDate().split(" ")[0] + "  "
								+ logisticGetList.getGetGoodsTime());
					} else {
						tvGetGoodsTime.setText(logisticGetList.getGetGoodsDate().split(" ")[0]);
					}
				}
				// The range is shown only when both ends exist; otherwise the view keeps its
				// layout text.
				if (logisticGetList.getSendGoodsDateStart() != null
						&& logisticGetList.getSendGoodsDateEnd() != null) {
					tvSendGoodsTime.setText(logisticGetList.getSendGoodsDateStart().split(" ")[0]
							+ "  " + logisticGetList.getSendGoodsDateEnd().split(" ")[0]);
				}
				tvLogisticNo.setText(logisticGetList.getLogisticNo());
				tvGoodsType.setText(logisticGetList.getGoodsType());
				tvGoodsNum.setText(logisticGetList.getGoodsQuantity());
				tvGetGoodsWeight.setText(logisticGetList.getGoodsWeight());
				tvGoodsCharacter.setText(logisticGetList.getGoodsCharacter());
				tvRemark.setText(logisticGetList.getRemark());
				tvReferencePrice.setText(logisticGetList.getReferencePrice());
				tvMyOffer.setText(logisticGetList.getMyOffer());
				tvFee.setText(logisticGetList.getFee());
				// The two flags combine into one of four texts. Any value other than "1", null
				// included, counts as not needed.
				if ("1".equals(logisticGetList.getGoodsBeLoad())) {
					if ("1".equals(logisticGetList.getGoodsBeUnload())) {
						tvGoodsBeUnload.setText("需要司机装货，需要司机卸货");
					} else {
						tvGoodsBeUnload.setText("需要司机装货，不需要司机卸货");
					}
				} else {
					if ("1".equals(logisticGetList.getGoodsBeUnload())) {
						tvGoodsBeUnload.setText("不需要司机装货，需要司机卸货");
					} else {
						tvGoodsBeUnload.setText("不需要司机装货，不需要司机卸货");
					}
				}
				// Contact fields are filled for every grabUserId except 0, including -1 where the
				// panel is hidden.
				if (grabUserId != 0) {
					tvName.setText(logisticGetList.getGrabUserName());
					tvPhoneNum.setText(logisticGetList.getGrabUserPhone());
					tvSendTime.setText("发布于:"+ logisticGetList.getAddDate());
				}
			} else {
				// On failure, the server's error text is shown and no field is filled.
				Toast.makeText(LogisticDetail.this,
						logisticGetList.getError(), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Sends the fee typed into the popup and, on success, adds it to the fee shown on screen.
	 */
	private class FeeTask extends AsyncTask<Void, Integer, Boolean> {
		String fee = null;

		public FeeTask() {
			// The text is read in the constructor, which runs on the UI thread, so doInBackground
			// never touches a view.
			fee = edFee.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			logisticSubmit = HostService.GetLogisticFee(LogisticId, fee);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (logisticSubmit.isSuccess()) {
				Toast.makeText(LogisticDetail.this, "保存成功", Toast.LENGTH_SHORT).show();
				// Adds the entered amount to the shown fee, e.g. "10" plus "5" shows "15.0", since
				// a double is concatenated. A shown fee that is not a number (the detail has not
				// loaded) is left as it is.
				try {
					tvFee.setText(""
							+ (Double.parseDouble(tvFee.getText().toString()) + Double
									.parseDouble(edFee.getText().toString())));
				} catch (NumberFormatException e) {
				}
				// Closes the popup only on success, so after a failure the entered fee stays
				// available to retry.
				popup.dismiss();
			} else {
				Toast.makeText(LogisticDetail.this,
						logisticSubmit.getError(), Toast.LENGTH_SHORT).show();

			}
		}

	}

	/**
	 * A full-screen fee entry window that shows itself as soon as it is constructed.
	 */
	private class Popup extends PopupWindow {

		public Popup(View parent) {
			// The inflated views are written into activity fields, so opening another popup
			// redirects edFee and tvSave to the new one.
			View view = View.inflate(getBaseContext(), R.layout.feepopu, null);
			rlWindow = (RelativeLayout) view.findViewById(R.id.rlWindow);
			rlWindow.startAnimation(AnimationUtils.loadAnimation(
					getBaseContext(), R.anim.center));
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			// PopupWindow needs a background drawable for outside touches and the back key to
			// dismiss it.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setOutsideTouchable(true);
			// Focusable lets the EditText receive keyboard input inside the popup.
			this.setFocusable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
			this.update();
			edFee = (EditText) view.findViewById(R.id.edFee);
			tvSave = (TextView) view.findViewById(R.id.tvSave);
			iv_cancle = (ImageView) view.findViewById(R.id.iv_cancle);
			iv_cancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
			tvSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty text only shows a prompt and starts no request. Non-numeric text is
					// still sent, and only the on-screen sum in FeeTask skips it.
					if(edFee.getText().toString().equals("")|| edFee.getText().toString()==null){
						Show("请输入小费!");
					}else{
						new FeeTask().execute();
					}
				}
			});
		}

	}
}
