/*
 * Shows and edits the user's profile (nickname, masked phone, address and head picture) for the
 * user given by the userProxyId extra. Each start or resume, and each swipe refresh, runs
 * loadAsyncTask, which fetches the profile and the proxy list off the main thread, then fills the
 * views and attaches the shared click listener. A tap either opens an edit screen, starts the
 * image or address picker for a result, or sends a modify-apply request. Results come back through
 * onActivityResult, which chains background tasks. A picked picture is uploaded and the URL it
 * returns is saved as the face; a picked address is turned into JSON and posted.
 */
package com.garvaza.pindai.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.byl.imageselector.MultiImageSelectorActivity;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.fragment.AddressSelect;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private int userProxyId;// 代理用户ID
	private UserModel usermodel;// 用户信息实体
	private Bundle bundle;
	private ImageButton btnBack;// 返回
	private Button btnHead;// 更换头像
	private RelativeLayout rlInfoName, rlInfoPhone, rlInfoPassword,
			rlInfoAddress;
	private TextView tvInfoName, tvInfoPhone, tvAddressShow, tvAddressApply;
	private Button btApply;
	private ImageView imgHead;
	/** 下拉刷新 */
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Set true once the proxy list comes back non-empty, and only ever set true here; while it is
	 * true, name, phone and address edits are refused with a message.
	 */
	private boolean isProxy; // 判断是否为代理判断
	/**
	 * Address JSON built in onActivityResult and read by postAsyncTask, so it must be set before
	 * that task runs.
	 */
	private String strJson = "";
	private String myName = "";
	private String myAddress = "";
	private List<SampleModel> mList;
	private int authStatus;// 审核状态
	private int authType;// 认证类型
	/**
	 * Taken from the loaded profile, then set to 0 after a modify-apply succeeds and to 3 after an
	 * address change succeeds.
	 */
	private int ModifyState;// 资料修改状态

	/**
	 * Request code for the image picker; the address picker uses 1, and onActivityResult tells the
	 * two apart by this value.
	 */
	private int REQUEST_IMAGE = 2;
	/**
	 * Paths returned by the picker; it stays empty until a picture is chosen, which loadAsyncTask
	 * checks to keep the local preview instead of the server face.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		findViewById();
		initView();
	}

	private void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		rlInfoName = (RelativeLayout) findViewById(R.id.rlInfoName);
		rlInfoPhone = (RelativeLayout) findViewById(R.id.rlInfoPhone);
		rlInfoPassword = (RelativeLayout) findViewById(R.id.rlInfoPassword);
		rlInfoAddress = (RelativeLayout) findViewById(R.id.rlInfoAddress);
		tvInfoName = (TextView) findViewById(R.id.tvInfoName);
		tvInfoPhone = (TextView) findViewById(R.id.tvInfoPhone);
		tvAddressApply = (TextView) findViewById(R.id.tvAddressApply);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		btnHead = (Button) findViewById(R.id.btnHead);
		tvAddressShow = (TextView) findViewById(R.id.tvAddressShow);
		btApply = (Button) findViewById(R.id.btApply);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so on first start initView runs in both; every return from an
		// edit screen reloads the profile.
		initView();
	}

	private void initView() {
		// Reads the extras each time; getExtras must return a bundle, and any missing int comes
		// back as 0.
		bundle = this.getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		authStatus = bundle.getInt("authStatus");
		authType = bundle.getInt("AuthType");
		// Only the head button is wired here; the other views get the listener after the first
		// load finishes.
		btnHead.setOnClickListener(listener);
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg,
				R.color.theme_bg, R.color.theme_bg);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		new loadAsyncTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// select_result holds the chosen paths, and max_select_count 1 makes index 0 the single
		// picture; it is shown from the local file at once, before the upload finishes.
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				mSelectPath = data
						.getStringArrayListExtra("select_result");
				ImageLoader.getInstance().displayImage(
						"file://" + mSelectPath.get(0), imgHead);
				new postImgAsyncTask().execute();
			}
		} else {
			// Any other request is the address picker, which returns result code 1 with a JSON
			// string under result; its provinceName, cityName, districtName and townName keys are
			// renamed to province, city, district and town, and address is kept.
			switch (resultCode) {
			case 1:
				try {
					JSONObject jsonResult = new JSONObject(data.getExtras()
							.getString("result"));
					JSONObject object = new JSONObject();
					object.put("province", jsonResult.getString("provinceName"));
					object.put("city", jsonResult.getString("cityName"));
					object.put("district", jsonResult.getString("districtName"));
					object.put("town", jsonResult.getString("townName"));
					object.put("address", jsonResult.getString("address"));
					this.strJson = object.toString();
					new postAsyncTask().execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/** 点击事件源 */
	private View.OnClickListener listener = new View.OnClickListener() {
		// Shared by all clicks: the picture case replaces the Intent, while the edit cases reuse
		// it and the Bundle, overwriting editId and userProxyId each time.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:// 返回
				finish();
				break;
			case R.id.tvAddressApply:// 修改所在地
				if (isProxy)
					Show("您已经是代理用户，如想修改资料，请联系客服");
				break;
			case R.id.btnHead:// 更换头像
				intent = new Intent(PersonInfo.this,
						MultiImageSelectorActivity.class);

				// 是否显示调用相机拍照
				intent.putExtra("show_camera", true);
				// 最大图片选择数量
				intent.putExtra("max_select_count", 1);
				// 设置选择模式
				intent.putExtra("select_count_mode", 1);
				startActivityForResult(intent, REQUEST_IMAGE);
				break;
			case R.id.rlInfoName:// 昵称
				if (isProxy) {
					Show("您已经是代理用户，如想修改资料，请联系客服");
				} else {
					// editId is 1 for the nickname row, 2 for the phone row and 3 for the password
					// row.
					bundle.putInt("editId", 1);
					bundle.putInt("userProxyId", userProxyId);
					intent.setClass(PersonInfo.this, InfoEditActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.rlInfoPhone:// 修改号码
				if (isProxy) {
					Show("您已经是代理用户，如想修改资料，请联系客服");
				} else {
					bundle.putInt("editId", 2);
					bundle.putInt("userProxyId", userProxyId);
					intent.setClass(PersonInfo.this, InfoEditActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.rlInfoPassword:// 修改密码
				// This case has no isProxy check, so proxy users can still open the password edit.
				bundle.putInt("editId", 3);
				bundle.putInt("userProxyId", userProxyId);
				intent.setClass(PersonInfo.this, InfoEditActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.rlInfoAddress:// 所在地
				if (isProxy) {
					Show("您已经是代理用户，如想修改资料，请联系客服");
				} else {
					intent.setClass(PersonInfo.this, AddressSelect.class);
					// Request code 1 is not REQUEST_IMAGE, so the result lands in the else branch
					// of onActivityResult.
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.btApply:// 申请修改
				new applyAsyncTask().execute();
				break;
			default:
				break;
			}
		}
	};

	/** 提交资料异步类 */
	private class applyAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		CommonModel model;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userProxyId", userProxyId);
			// Sends only userProxyId; doInBackground returns true in every case, so onPostExecute
			// judges the outcome from model alone.
			model = HostService.CommonMethod(map, "PD_userInfoModifyApply");
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			super.onPostExecute(success);

			if (model.Success()) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						PersonInfo.this);
				customBuilder.setMessage(Html.fromHtml(
						"修改成功!").toString());
				customBuilder.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				customBuilder.create().show();
				ModifyState = 0;
			} else {
				Show(model.Error());
			}
		}
	}

	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Both calls run on the worker thread, and their results are read only in
			// onPostExecute on the main thread.
			usermodel = HostService.GetuserGetInfo(userProxyId);
			mList = HostService.GetMyProxy(userProxyId, "");
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			super.onPostExecute(success);
			if (mList.size() > 0) {
				isProxy = true;
			}
			if (usermodel != null) {
				ModifyState = usermodel.getModifyState();
				// A null name shows blank, an empty name shows a prompt to set a nickname, and any
				// other name shows as it is.
				tvInfoName.setText(usermodel.getName() == null ? "" : usermodel
						.getName().equals("") ? "请设置昵称" : usermodel.getName());
				myName = usermodel.getName() == null ? "" : usermodel.getName()
						.equals("") ? "" : usermodel.getName();
				// Masks the middle four digits of 11 or more characters, e.g. 13812345678 shows as
				// 138****5678; a shorter number, or an empty one, shows as it is.
				tvInfoPhone.setText(usermodel.getPhoneNo() == null ? ""
						: usermodel.getPhoneNo().length() < 11 ? usermodel.getPhoneNo()
						: usermodel.getPhoneNo().substring(0, 3) + "****"
								+ usermodel.getPhoneNo().substring(7, 11));
				String address = "所在地\n" + usermodel.getProvinceName()
						+ usermodel.getCityName() + usermodel.getDistrictName()
						+ usermodel.getTownName() + "\n"
						+ usermodel.getAddress();
				myAddress = usermodel.getProvinceName() + usermodel.getCityName()
						+ usermodel.getDistrictName() + usermodel.getTownName()
						+ usermodel.getAddress();
				// The span starts at 3, the length of the 所在地 label, so the label keeps its normal
				// colour and everything after it, from the first newline to the end, is drawn in
				// #1ab7c1.
				SpannableStringBuilder style = new SpannableStringBuilder(address);
			    style.setSpan(new ForegroundColorSpan(Color.parseColor("#1ab7c1")),
			    		3,address.length(),
			    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvAddressShow.setText(style);
				// The server face is loaded only while no picture has been picked, so a refresh
				// does not swap the local preview back.
				if (mSelectPath.size() == 0)
					ImageLoader.getInstance().displayImage(
							usermodel.getUserFace(), imgHead,
							GarvazaConstans.optionsHead);
				// Auth status 1 with auth type 1 hides the apply button; any other pair keeps the
				// button and turns the address label into a tappable prompt.
				if (authStatus == 1 && authType == 1) {
					btApply.setVisibility(View.GONE);
				} else {
					tvAddressApply.setText("点击修改");
					tvAddressApply.setTextColor(Color.parseColor("#1ab7c1"));
				}
			}
			// The listeners are attached after every load, even when the profile came back null.
			tvAddressApply.setOnClickListener(listener);
			btApply.setOnClickListener(listener);
			btnBack.setOnClickListener(listener);
			rlInfoName.setOnClickListener(listener);
			rlInfoPhone.setOnClickListener(listener);
			rlInfoPassword.setOnClickListener(listener);
			rlInfoAddress.setOnClickListener(listener);
			// Stops the pull indicator that onRefresh started; Mode.BOTH lets a pull from either
			// end trigger a reload.
			mSwipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
	}

	private class postImgAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel ret;

		public postImgAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			Bitmap bmp = null;
			try {
				// If revitionImageSize throws, bmp stays null, nothing is sent and ret stays null.
				bmp = revitionImageSize(mSelectPath.get(0));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bmp != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The picture is compressed as JPEG at quality 80, then encoded as Base64 with
				// DEFAULT flags, which wraps lines every 76 characters.
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				byte[] bytes = baos.toByteArray();
				String content = Base64.encodeToString(bytes,
						Base64.DEFAULT);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("img", content);
				// The third argument names picUrl; on success, ret.getRet() carries the uploaded
				// picture's address into the next task.
				ret = HostService.CommonMethod(map,
						"sys_PicUploadBase64", "picUrl");
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);

			if (ret == null) {
				// The picture could not be read, so nothing was sent.
				Show("头像上传失败！");
			} else if (ret.Success()) {
				// The second request stores that address as the user's face.
				new postUserFaceAsyncTask(ret.getRet()).execute();
			} else {
				Show(ret.Error());
			}
		}
	}

	/** 提交所在地修改 */
	public class postAsyncTask extends AsyncTask<Void, Void, Boolean> {

		CommonModel model;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Posts the address JSON built in onActivityResult together with the user id.
			map.put("userProxyId", userProxyId);
			map.put("strJson", strJson);
			model = HostService.CommonMethod(map, "userAddressModify");
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			super.onPostExecute(success);

			if (model.Success()) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						PersonInfo.this);
				customBuilder.setMessage(Html.fromHtml(
						"修改成功！").toString());
				customBuilder.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				customBuilder.create().show();
				// 3 after an address change; the address prompt is hidden and the apply button is
				// relabelled 提交.
				ModifyState = 3;
				tvAddressApply.setVisibility(View.GONE);
				btApply.setText("提交");
			} else {
				Show(model.Error());
			}
		}
	}

	/** 提交头像地址 */
	private class postUserFaceAsyncTask extends
			AsyncTask<Void, Integer, Boolean> {

		private String userFace;
		private CommonModel ret;

		public postUserFaceAsyncTask(String userFace) {
			this.userFace = userFace;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userProxyId", userProxyId);
			map.put("userFace", userFace);
			ret = HostService.CommonMethod(map, "userFace");
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// The outcome is shown as a fixed success or failure message; the server's error text
			// is not shown here.
			if (ret.Success()) {
				Show("头像上传成功！");
			} else {
				Show("头像上传失败！");
			}
		}
	}
}
