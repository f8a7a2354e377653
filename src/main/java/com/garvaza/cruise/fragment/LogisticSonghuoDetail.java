/*
 * Shows one logistic entry and lets the user act on it. onCreate binds the views and then calls
 * init, which reads the user id and the entry id, attaches the shared click listener and starts
 * loadTak. loadTak fetches the entry on a background thread and fills the views on the UI thread.
 * The fetched logisticGetList is shared: the grab button and qiangDanTask both read it later. A
 * grab runs in this order: an owner check, a confirmation dialog, then qiangDanTask, which opens
 * GrabOfResult when it succeeds.
 */
package com.garvaza.cruise.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.model.LogisticGrab;
import com.garvaza.cruise.model.LogisticSubmit;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.GrabOfResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Detail screen for one logistic entry with id "LogisticId". It loads the entry in the background,
 * fills the views, and offers two actions: calling the owner, or grabbing the order and then
 * opening GrabOfResult.
 */
public class LogisticSonghuoDetail extends BaseActivity {

	private ImageButton btnCall, btnBack;
	private ImageView imguserFace, iv_cancle;
	private TextView tvGetGoodsAddr, tvSendGoodsAddr, tvGetGoodsTime,
			tvSendGoodsTime, tvGoodsType, tvGoodsNum, tvGetGoodsWeight,
			tvGoodsCharacter, tvGoodsBeUnload, tvRemark, tvReferencePrice,
			tvMyOffer, tvFee, tvName, tvPhoneNum, tvSendTime, tvLogistNo;
	private View view;
	private RelativeLayout rlWindow, rlButtom;
	private LinearLayout llSendGoodsMan;
	private Button btnPublish;
	/**
	 * Null until loadTak's background fetch assigns it. After that it is read on the UI thread by
	 * onPostExecute, by the btnPublish handler and by qiangDanTask.
	 */
	private LogisticGetList logisticGetList;
	/**
	 * LogisticId comes from the "LogisticId" intent extra. userProxyId is the logged-in user name
	 * parsed as an int, and is 0 when no user is set.
	 */
	private int LogisticId, userProxyId;
	private LogisticSubmit logisticSubmit;
	private EditText edFee;
	private TextView tvSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logisticsonghuodetail_activity);
		// findView must run before init, because init attaches listeners to the buttons that
		// findView looks up.
		findView();
		init();
	}

	private void init() {
		// A null user name falls back to 0, so owner checks compare against 0. A name such as
		// "1024" becomes 1024.
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer
				.parseInt(DemoApplication.getInstance().getUserName())
				: 0;
		// Bundle.getInt returns 0 when the key is absent, so a missing extra makes this screen ask
		// for entry 0.
		LogisticId = getIntent().getExtras().getInt("LogisticId");

		view = View.inflate(LogisticSonghuoDetail.this,
				R.layout.logisticdetail_activity, null);
		btnPublish.setOnClickListener(listener);
		btnCall.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
		// The fetch starts only after the listeners are attached. A grab click that arrives before
		// it finishes is stopped by the null check in the btnPublish case.
		new loadTak().execute();
	}

	private void findView() {
		btnCall = (ImageButton) findViewById(R.id.btnCall);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		imguserFace = (ImageView) findViewById(R.id.imguserFace);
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
		tvLogistNo = (TextView) findViewById(R.id.tvLogistNo);
		rlButtom = (RelativeLayout) findViewById(R.id.rlButtom);
		llSendGoodsMan = (LinearLayout) findViewById(R.id.llSendGoodsMan);
		btnPublish = (Button) findViewById(R.id.btnPublish);

	}

	/**
	 * The Boolean result is always true. Whether the fetch worked is read from the model's
	 * isSuccess, not from this value.
	 */
	private class loadTak extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			// The network call runs here so that it does not block the UI thread. Its result goes
			// into the shared field rather than being returned.
			logisticGetList = HostService.GetLogisticDetail1(LogisticId);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (logisticGetList.isSuccess()) {
				// The three parts are joined with no separator, e.g. "A" + "B" + "C" shows as
				// "ABC". The send address is built the same way.
				tvGetGoodsAddr.setText(logisticGetList.getGetGoodsDistrict()
						+ logisticGetList.getGetGoodsTown()
						+ logisticGetList.getGetGoodsAddr());
				tvSendGoodsAddr.setText(logisticGetList.getSendGoodsDistrict()
						+ logisticGetList.getSendGoodsTown()
						+ logisticGetList.getSendGoodsAddr());
				// Only the text before the first space of the date is kept, e.g. "d t" becomes
				// "d". When a time exists it is appended after two spaces. When the date is null
				// the view keeps its layout text.
				if (logisticGetList.getGetGoodsDate() != null) {
					if (logisticGetList.getGetGoodsTime() != null) {
						tvGetGoodsTime.setText(logisticGetList.getGetGoodsDate()
								.split(" ")[0]
								+ "  "
								+ logisticGetList.getGetGoodsTime());
					}else {
						tvGetGoodsTime.setText(logisticGetList.getGetGoodsDate()
								.split(" ")[0]);
					}
				}
				// Both ends must be non-null. Each is cut at its first space and the two are
				// joined with two spaces.
				if (logisticGetList.getSendGoodsDateStart() != null
						&& logisticGetList.getSendGoodsDateEnd() != null) {
					tvSendGoodsTime.setText(logisticGetList
							.getSendGoodsDateStart().split(" ")[0]
							+ "  "
							+ logisticGetList.getSendGoodsDateEnd().split(" ")[0]);
				}
				tvLogistNo.setText(logisticGetList.getLogisticNo());
				tvGoodsType.setText(logisticGetList.getGoodsType());
				tvGoodsNum.setText(logisticGetList.getGoodsQuantity());
				tvGetGoodsWeight.setText(logisticGetList.getGoodsWeight());
				tvGoodsCharacter.setText(logisticGetList.getGoodsCharacter());

				tvRemark.setText(logisticGetList.getRemark());
				tvReferencePrice.setText(logisticGetList.getReferencePrice());
				tvMyOffer.setText(logisticGetList.getMyOffer());
				tvFee.setText(logisticGetList.getFee());
				// ImageLoader fetches the owner's face image from the given address asynchronously
				// and puts it into imguserFace.
				ImageLoader.getInstance().displayImage(
						logisticGetList.getOwnerFace(), imguserFace,
						DisplayImageOptions.createSimple());
				// The two flags pick one of four fixed texts. The load flag picks the outer branch
				// and the unload flag the inner one. Any value other than "1", including null,
				// counts as unset.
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
				tvName.setText(logisticGetList.getOwnerName());
				tvPhoneNum.setText(logisticGetList.getOwnerPhone());
				tvSendTime.setText("发布于:" + logisticGetList.getAddDate());
			} else {
				Toast.makeText(LogisticSonghuoDetail.this,
						logisticGetList.getError(), Toast.LENGTH_SHORT).show();
			}

		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all three buttons and dispatches on the view id.
			switch (v.getId()) {
			// 拨打电话
			case R.id.btnCall:
				CustomDialog.Builder builder = new CustomDialog.Builder(
						LogisticSonghuoDetail.this);
				builder.setMessage("是否拨打电话");
				builder.setNegativeButton("否",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								// The number is read from the tvPhoneNum text, so it is whatever
								// loadTak displayed. Before the load finishes, the Uri is just
								// "tel:" plus the layout text.
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:"
										+ tvPhoneNum.getText().toString()));
								startActivity(intent);
							}
						});

				builder.create().show();

				break;
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnPublish:
				// Nothing can be grabbed until the detail has loaded.
				if (logisticGetList == null) {
					break;
				}
				// If the logged-in id equals the owner id, the user only gets a toast and no
				// dialog opens.
				if (userProxyId == logisticGetList.getOwnerId()) {
					Toast.makeText(LogisticSonghuoDetail.this, "不能抢自己的单",
							Toast.LENGTH_SHORT).show();
				} else {
					CustomDialog.Builder builder1 = new CustomDialog.Builder(
							LogisticSonghuoDetail.this);
					builder1.setMessage("是否抢单");
					builder1.setNegativeButton("否",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					builder1.setPositiveButton("是",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The grab request starts only after the user confirms.
									new qiangDanTask().execute();
								}
							});

					builder1.create().show();
				}

				break;
			}
		}
	};

	/**
	 * Sends the grab request for userProxyId and LogisticId off the UI thread. It keeps the
	 * response in its own field so that onPostExecute can check it.
	 */
	private class qiangDanTask extends AsyncTask<Void, Integer, Boolean> {
		private LogisticGrab logisticGrab;

		@Override
		protected Boolean doInBackground(Void... params) {
			logisticGrab = HostService.GetlogisticGrab(userProxyId, LogisticId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success it opens GrabOfResult with the key "logisticId" (lower-case l). grabid is
			// taken from the earlier detail fetch, not from the grab response.
			if (logisticGrab.isSuccess()) {
				Toast.makeText(LogisticSonghuoDetail.this, "抢单成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(
						LogisticSonghuoDetail.this,
						GrabOfResult.class);
				Bundle bundle = new Bundle();
				bundle.putInt("logisticId", LogisticId);
				bundle.putInt("grabid",
						logisticGetList.getGrabUserId());
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// On failure the user sees a toast and stays on this screen.
				Toast.makeText(LogisticSonghuoDetail.this, "抢单失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
