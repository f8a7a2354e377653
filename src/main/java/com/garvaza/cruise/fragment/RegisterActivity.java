/*
 * Registers in two steps. postCodeAsyncTask asks the server ("userMsgCode") to send an SMS code
 * and starts a 60-second resend countdown. registerAsyncTask then sends the phone, code and
 * password ("userRegister"). On success it signs in through LoginActivity.signIn with the returned
 * ident, sets RESULT_OK and finishes. The countdown is kept in time so onDestroy can stop it.
 */
package com.garvaza.cruise.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册：手机号、短信验证码和密码。成功后即以新用户登录，并回 RESULT_OK。
 */
public class RegisterActivity extends BaseActivity {
	private ImageButton btnBack;
	private EditText etPhone, etCode, etPassword;
	private TextView btnGetCode;
	private Button btnRegister;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		findView();
		btnBack.setOnClickListener(listener);
		btnGetCode.setOnClickListener(listener);
		btnRegister.setOnClickListener(listener);
	}

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCode = (EditText) findViewById(R.id.etCode);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnGetCode = (TextView) findViewById(R.id.btnGetCode);
		btnRegister = (Button) findViewById(R.id.btnRegister);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnGetCode:
				if (etPhone.getText().toString().trim().equals("")) {
					Show(getString(R.string.phone_cannot_be_empty));
				} else {
					new postCodeAsyncTask().execute();
				}
				break;
			case R.id.btnRegister:
				// No field is checked here; empty values go to the server, and its reply is shown
				// through common.Error().
				new registerAsyncTask().execute();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Null when no code was ever sent; cancelling stops onTick and onFinish from touching
		// views after destroy.
		if (time != null)
			time.cancel();
		super.onDestroy();
	}

	/**
	 * Each tick keeps the code button disabled and grey; onFinish re-enables it with the accent
	 * colour.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetCode.setText("重新获取");
			btnGetCode.setEnabled(true);
			btnGetCode.setTextColor(Color.parseColor("#1ab7c1"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 59,400 ms left shows "59s后可重发".
			btnGetCode.setText(millisUntilFinished / 1000 + "s后可重发");
			btnGetCode.setEnabled(false);
			btnGetCode.setTextColor(Color.parseColor("#666666"));
		}
	}

	public class postCodeAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel common;
		Map<String, Object> map = new HashMap<String, Object>();

		public postCodeAsyncTask() {
			map.put("phoneNumber", etPhone.getText().toString().trim());
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			common = HostService.CommonMethod(map, "userMsgCode", "code");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				Show(getString(R.string.sendcode));
				// 验证码倒计时
				time = new TimeCount(60000, 1000);
				time.start();
				// A ret longer than four characters is taken as the code and filled in; otherwise
				// focus moves to the code box for typing. Example: "123456" fills the box, while
				// "ok" only moves focus.
				if (common.getRet().length() > 4) {
					etCode.setText(common.getRet());
				} else {
					etCode.requestFocus();
				}
			} else {
				Show(common.Error());
			}
		}
	}

	class registerAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel common;
		Map<String, Object> map = new HashMap<String, Object>();
		/**
		 * Read on the UI thread when the task is created, along with the phone and code in the
		 * constructor.
		 */
		String password = etPassword.getText().toString();

		public registerAsyncTask() {
			map.put("phone", etPhone.getText().toString().trim());
			map.put("code", etCode.getText().toString().trim());
			map.put("password", password);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			common = HostService.CommonMethod(map, "userRegister", "ident");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				Show("注册成功");
				LoginActivity.signIn(common.getRet(), password);
				// LoginActivity matches RESULT_OK for request 1 and closes itself too.
				setResult(RESULT_OK);
				finish();
			} else {
				Show(common.Error());
			}
		}
	}
}
