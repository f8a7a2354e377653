/*
 * Logs in by phone and password through HostService's "userLogin" call on a background task, then
 * passes the returned ident to signIn and leaves through done. Registration opens RegisterActivity
 * with request code 1. A RESULT_OK from it also goes to done, since that screen has already signed
 * in. signIn and done use MainActivity's static logout, isConflict and activity fields, and both
 * paths call signIn before done.
 */
package com.garvaza.cruise.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：手机号和密码。成功后用户 Id 成为 DemoApplication 的用户名，IM 同时登录，回到打开登录的界面。
 */
public class LoginActivity extends BaseActivity {
	private ImageButton btnBack;
	private EditText etPhone, etPassword;
	private Button btnLogin;
	private TextView tvRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		findView();
		btnBack.setOnClickListener(listener);
		btnLogin.setOnClickListener(listener);
		tvRegister.setOnClickListener(listener);
	}

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnLogin:
				// Only the phone is checked; an empty password is still sent, and the server's
				// error text is shown.
				if (etPhone.getText().toString().trim().equals("")) {
					Show(getString(R.string.phone_cannot_be_empty));
				} else {
					new loginAsyncTask().execute();
				}
				break;
			case R.id.tvRegister:
				// 注册成功即已登录，RegisterActivity 回 RESULT_OK 时本界面一并关闭
				startActivityForResult(new Intent(mContext, RegisterActivity.class), 1);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other code, or a cancel from the back button, leaves this screen open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			done();
		}
	}

	/**
	 * 用户 Id 成为 DemoApplication 的用户名，IM 用它和密码登录；登出时设下的标记随之清除。
	 * RegisterActivity 注册成功后也走这里。
	 */
	static void signIn(String id, String password) {
		// The local user name and both flags change at once, before the IM login result arrives.
		// The callback ignores success and error alike, so a failed IM login still leaves the app
		// signed in locally.
		DemoApplication.getInstance().setUserName(id);
		MainActivity.logout = false;
		MainActivity.isConflict = false;
		EMChatManager.getInstance().login(id, password, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	/**
	 * 回到打开登录的界面。帐号被移除或冲突时 MainActivity 可能已关闭，此时重新打开它。
	 */
	private void done() {
		// A null or finishing MainActivity.activity means no live main screen, so a new one is
		// started before this screen finishes.
		if (MainActivity.activity == null || MainActivity.activity.isFinishing()) {
			startActivity(new Intent(mContext, MainActivity.class));
		}
		finish();
	}

	class loginAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel common;
		Map<String, Object> map = new HashMap<String, Object>();
		/**
		 * Field initialisers run on the UI thread when the task is created, so the fields are read
		 * before execute, not in the background.
		 */
		String password = etPassword.getText().toString();

		public loginAsyncTask() {
			map.put("phone", etPhone.getText().toString().trim());
			map.put("password", password);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The network call runs off the UI thread and its result is kept in common for
			// onPostExecute; the Boolean returned is always true and never read.
			common = HostService.CommonMethod(map, "userLogin", "ident");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success, getRet is the user id that signIn uses.
			if (common.Success()) {
				Show("登录成功");
				signIn(common.getRet(), password);
				done();
			} else {
				Show(common.Error());
			}
		}
	}
}
