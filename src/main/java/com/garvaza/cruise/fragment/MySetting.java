/*
 * A settings screen. onCreate skips building any views when the saved state carries the
 * "isConflict" flag. Otherwise findViewById binds the views and creates the UserDao, and initView
 * attaches one shared click listener and loads the user id and DemoModel. The listener toggles the
 * notification switch images, opens the diagnose and about screens, runs the two-step clear
 * dialog, or logs out. logout deletes cart rows for GoodsFragment.productIds, clears the user
 * name, opens LoginActivity and sets MainActivity.logout. onSaveInstanceState writes the flags
 * that onCreate checks.
 */
package com.garvaza.cruise.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.DemoHelper;
import com.easemob.helpdeskdemo.DemoModel;
import com.easemob.helpdeskdemo.db.UserDao;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.pindai.R;

public class MySetting extends BaseActivity {

	private ImageButton btnBack;
	private RelativeLayout rl_switch_notification;
	private ImageView iv_switch_open_notification;
	private ImageView iv_switch_close_notification;
	private Button logoutBtn;
	private TextView ll_diagnose, tvAbout, tvClear;// 本地诊断
	private UserDao userDao;
	private int userProxyid;
	DemoModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When "isConflict" was saved, onCreate returns before setContentView, so no views or
		// listeners are bound on that path.
		if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)){
			return;
		}else{
			setContentView(R.layout.my_settings);
			findViewById();
			initView();
		}
	}

	protected void findViewById() {
		// The UserDao is created here because logout uses it to delete cart rows.
		userDao = new UserDao(this);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		rl_switch_notification = (RelativeLayout) findViewById(R.id.rl_switch_notification);
		iv_switch_open_notification = (ImageView) findViewById(R.id.iv_switch_open_notification);
		iv_switch_close_notification = (ImageView) findViewById(R.id.iv_switch_close_notification);
		logoutBtn = (Button) findViewById(R.id.btn_logout);
		ll_diagnose = (TextView) findViewById(R.id.ll_diagnose);
		tvAbout = (TextView) findViewById(R.id.tvAbout);
		tvClear = (TextView) findViewById(R.id.tvClear);
	}

	protected void initView() {
		// Same rule as the other screens: a null user name gives 0, and "1024" gives 1024.
		userProxyid = DemoApplication.getInstance().getUserName() != null ? Integer
				.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		btnBack.setOnClickListener(listener);
		rl_switch_notification.setOnClickListener(listener);
		logoutBtn.setOnClickListener(listener);
		ll_diagnose.setOnClickListener(listener);
		tvAbout.setOnClickListener(listener);
		tvClear.setOnClickListener(listener);
		model = DemoHelper.getInstance().getModel();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.rl_switch_notification:
				// Flips which of the two switch images is visible. The open image being visible
				// marks the on state.
				if (iv_switch_open_notification.getVisibility() == View.VISIBLE) {
					iv_switch_open_notification.setVisibility(View.INVISIBLE);
					iv_switch_close_notification.setVisibility(View.VISIBLE);
				} else {
					iv_switch_open_notification.setVisibility(View.VISIBLE);
					iv_switch_close_notification.setVisibility(View.INVISIBLE);
				}
				break;
			// 退出
			case R.id.btn_logout:
				logout();
				break;
			// 本地诊断
			case R.id.ll_diagnose:
				startActivity(new Intent(mContext, DiagnoseActivity.class));
				break;
			case R.id.tvAbout:
				startActivity(new Intent(mContext, About.class));
				break;
			case R.id.tvClear:
				CustomDialog.Builder builder = new CustomDialog.Builder(
						MySetting.this);
				// Asks for confirmation. Its positive button shows a second message dialog that
				// has one dismiss button, then closes the first dialog.
				builder.setMessage(Html.fromHtml("确定清空缓存？").toString());
				builder.setPositiveButton("清空",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CustomDialog.Builder builder = new CustomDialog.Builder(
										MySetting.this);
								builder.setMessage(Html.fromHtml(
										"缓存已清空\n当前无缓存！").toString());

								builder.setPositiveButton("我知道了",
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});

								builder.create().show();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			}
		}
	};

	void logout() {
		// Deletes each product id's cart row through UserDao, then sets the static list to null so
		// that a later logout skips this loop.
		if (GoodsFragment.productIds != null) {
			for (int i = 0; i < GoodsFragment.productIds.size(); i++) {
				userDao.deleteShopCart(GoodsFragment.productIds.get(i));
			}
			GoodsFragment.productIds = null;
		}
		// The progress dialog is shown and dismissed within the same UI-thread call.
		final ProgressDialog pd = new ProgressDialog(this);
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Clearing the user name makes the other screens see no login. MX then routes to
		// LoginActivity, and the id parsing falls back to 0.
		DemoApplication.getInstance().setUserName(null);

		pd.dismiss();
		// 重新显示登陆页面
		finish();
		startActivity(new Intent(mContext, LoginActivity.class));
		// The flag is set after the login screen has been started and this screen has been
		// finished.
		MainActivity.logout = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// isConflict takes precedence, so at most one of the two flags is written. Only
		// "isConflict" is checked by this screen's onCreate.
		if(MainActivity.isConflict){
			outState.putBoolean("isConflict", true);
		}else if(MainActivity.getCurrentAccountRemoved()){
			outState.putBoolean("account_removed", true);
		}
	}



}
