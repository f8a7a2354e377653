/*
 * Edits one of three profile fields, chosen by the "editId" extra: nickname (1), bound phone
 * number (2) or password (3). onCreate binds the views, then initView shows only the matching
 * panel and wires its listeners. Pressing OK checks the input and starts an AsyncTask. Each task
 * builds a parameter map, calls HostService.CommonMethod with a method name in the background, and
 * acts on the returned CommonModel on the UI thread. Changing the phone takes three tasks in
 * order: send an SMS code, verify it, then update the number. A successful password change logs
 * the chat session out and opens LoginActivity.
 */
package com.garvaza.pindai.person;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoEditActivity extends BaseActivity {
	
	private RelativeLayout rlNick;
	private LinearLayout llPhone,llPassword;
	private TextView btnSeeOld,btnSeeNew,btnGetCode,btnSeeCommint;
	private EditText tvNick,username,txCode;
	private EditText passwordOld,passwordNew,passwordCommint;
	private Button btnOk;
	private ImageButton btnBack;
	private TextView tvTitle;
	/**
	 * Countdown started after a code is sent; it locks the code button and the phone field until
	 * it finishes.
	 */
	private TimeCount time;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Mode selector; 1, 2 and 3 each pick a panel and an OK action. Any other value changes no
	 * panel, and OK then does nothing because the inner switch has no default.
	 */
	private int editId;
	/**
	 * Account id placed in the nickname, password and phone update maps.
	 */
	private int userProxyId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_edit);
		// Must run before initView, which dereferences the bound fields.
		findViewById();
		initView();
	}
	
	private void findViewById(){
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		rlNick = (RelativeLayout)findViewById(R.id.rlNick);
		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llPassword = (LinearLayout) findViewById(R.id.llPassword);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnSeeOld = (TextView) findViewById(R.id.btnSeeOld);
		btnSeeNew = (TextView) findViewById(R.id.btnSeeNew);
		btnGetCode = (TextView) findViewById(R.id.btnGetCode);
		tvNick = (EditText) findViewById(R.id.tvNick);
		username = (EditText) findViewById(R.id.username);
		txCode = (EditText) findViewById(R.id.txCode);
		passwordOld = (EditText) findViewById(R.id.passwordOld);
		passwordNew = (EditText) findViewById(R.id.passwordNew);
		btnOk = (Button) findViewById(R.id.btnOk);
		passwordCommint = (EditText) findViewById(R.id.passwordCommint);
		btnSeeCommint = (TextView) findViewById(R.id.btnSeeCommint);
	}
	
	private void initView(){
		btnOk.setOnClickListener(listener);
		
		bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, and 0 matches no case below.
		editId = bundle.getInt("editId");
		userProxyId = bundle.getInt("userProxyId");
		switch (editId) {
		case 1:
			tvTitle.setText("我的昵称");
			rlNick.setVisibility(View.VISIBLE);
			llPhone.setVisibility(View.GONE);
			llPassword.setVisibility(View.GONE);
			break;
		case 2:
			tvTitle.setText("已绑定手机号");
			// LayoutParams width is in pixels; TimeCount later resizes the button to 200 while
			// counting and 168 when done.
			btnGetCode.getLayoutParams().width = 110;
			rlNick.setVisibility(View.GONE);
			llPhone.setVisibility(View.VISIBLE);
			llPassword.setVisibility(View.GONE);
			btnGetCode.setOnClickListener(listener);
			break;
		case 3:
			tvTitle.setText("修改密码");
			rlNick.setVisibility(View.GONE);
			llPhone.setVisibility(View.GONE);
			llPassword.setVisibility(View.VISIBLE);
			btnSeeNew.setOnClickListener(listener);
			btnSeeOld.setOnClickListener(listener);
			btnSeeCommint.setOnClickListener(listener);
			break;

		default:
			break;
		}
		
		// The back button is wired in every mode, including unknown ones.
		btnBack.setOnClickListener(listener);
	}
	
	//一系列监听
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;	
			case R.id.btnOk:
				switch (editId) {
				case 1:
					// The blank check uses the trimmed text, but nickAsyncTask sends the untrimmed
					// text.
					if (tvNick.getText().toString().trim().equals(""))
						Show("昵称不可以为空");
					else {
						new nickAsyncTask().execute();
					}
					break;
				case 2:
					// Only the phone number is required here; an empty code is still sent to the
					// server for checking.
					if (username.getText().toString().trim().equals(""))
						Show("手机号不可以为空");
					else {
						new postMatchAsyncTask().execute();
					}
					break;
				case 3:
					// Rejects the request if any of the three fields is blank after trimming.
					if (passwordNew.getText().toString().trim().equals("")||passwordOld.getText().toString().trim().equals("")||passwordCommint.getText().toString().trim().equals("")) {
						Show("密码不可以为空");
					}
					else {
						// Compares the raw, untrimmed texts for an exact match, while
						// passwordAsyncTask sends the trimmed values.
						if (passwordNew.getText().toString().compareTo(passwordCommint.getText().toString())==0) {
							new passwordAsyncTask().execute();
						}
						else
							Show("输入的两次密码不同");
					}
					break;
				}
				break;	
			case R.id.btnGetCode:
				String value = username.getText().toString().trim();
				// Accepts exactly 11 digits that start with 1 and then 3, 5 or 8. For example,
				// 13812345678 passes and 14812345678 fails on the second digit.
				String regExp = "^[1][358][0-9]{9}$";
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(value);
				if (!m.matches()) {
					Show(getString(R.string.phone_irregular));
				}else {
					 //发送验证码
					new postCodeAsyncTask().execute();
				}
				break;
			case R.id.btnSeeOld:
				// The selected state records whether the password is shown. Each tap flips it and
				// switches between the masked and the visible input type.
				if (btnSeeOld.isSelected()) {
					btnSeeOld.setSelected(false);
					passwordOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else {
					btnSeeOld.setSelected(true);
					passwordOld.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				break;
			case R.id.btnSeeNew:
				if (btnSeeNew.isSelected()) {
					btnSeeNew.setSelected(false);
					passwordNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else {
					btnSeeNew.setSelected(true);
					passwordNew.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				break;
			case R.id.btnSeeCommint:
				if (btnSeeCommint.isSelected()) {
					btnSeeCommint.setSelected(false);
					passwordCommint.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else {
					btnSeeCommint.setSelected(true);
					passwordCommint.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				break;
			}
		}
	};
	
	//处理退出当前账号 注销登录
	void logout() {
		final ProgressDialog pd = new ProgressDialog(this);
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The stored user name is cleared before the chat logout is requested, so it is gone even
		// if the logout fails.
		DemoApplication.getInstance().setUserName(null);
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// The UI work is posted to the UI thread, so the dialog and activity calls run
				// there whatever thread delivers the callback.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// 重新显示登陆页面
						finish();
						startActivity(new Intent(InfoEditActivity.this, LoginActivity.class));
						
					}
				});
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
	 * onTick fires about once per interval and shows whole seconds left by integer division. For
	 * example, 45300 ms left shows 45. onFinish restores the button's look, width and enabled
	 * state and unlocks the phone field.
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
			btnGetCode.setBackgroundResource(R.drawable.button_code);
			btnGetCode.getLayoutParams().width = 168;
			username.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCode.setText(millisUntilFinished / 1000 + "s后可重发");
			btnGetCode.setEnabled(false);
			btnGetCode.setTextColor(Color.parseColor("#666666"));
			btnGetCode.getLayoutParams().width = 200;
			btnGetCode.setBackgroundColor(Color.parseColor("#00000000"));
			username.setEnabled(false);
		}
	}
	
	/**
	 * 修改昵称异步验证
	 */
	class nickAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * The map is filled in the constructor, which runs on the UI thread where the listener
		 * creates the task, so the EditText is read there and not in the background.
		 */
		CommonModel common = new CommonModel();
		Map<String, Object> map = new HashMap<String, Object>();
		public nickAsyncTask() {
			map.put("userProxyId", userProxyId);
			map.put("userProxyName", tvNick.getText().toString());
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// The outcome is carried in common; the Boolean result is always true and is not
			// checked.
			common = HostService
					.CommonMethod(map, "userProxyNameModify");
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The toast and close happen only on success; on failure the screen stays open with no
			// message.
			if (common.Success()) {
				Show("修改成功！");
				finish();
			}
		}

	}
	/**
	 * 修改新密码异步验证
	 */
	class passwordAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel common = new CommonModel();
		Map<String, Object> map = new HashMap<String, Object>();
		public passwordAsyncTask() {
			map.put("userProxyId", userProxyId);
			map.put("password", passwordOld.getText().toString().trim());
			map.put("passwordNew", passwordNew.getText().toString().trim());
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			common = HostService
					.CommonMethod(map, "userPassModify");
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				Show("密码修改成功！");
				// After a password change the session is ended and the user must log in again.
				logout();
			}
			else
				Show(common.Error());
		}

	}
	/**
	 * 修改手机异步验证
	 */
	class newPhoneAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel common = new CommonModel();
		Map<String, Object> map = new HashMap<String, Object>();
		public newPhoneAsyncTask() {
			map.put("userProxyId", userProxyId);
			map.put("phoneNumber", username.getText().toString());
		}
		/**
		 * The phone text is captured when postMatchAsyncTask creates this task, after the code was
		 * verified.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			common = HostService
					.CommonMethod(map, "userPhoneNumberModify");
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				Show("修改成功！");
				finish();
			}else
				Show(common.Error());
		}

	}
	
	public class postMatchAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel common;
		/**
		 * Field initializers run at construction on the UI thread, so the code and phone are
		 * captured when OK is pressed.
		 */
		String strCode = txCode.getText().toString().trim();
		String strPhone = username.getText().toString().trim();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("phoneNumber", strPhone);
			map.put("code", strCode);
			common  = HostService.CommonMethod(map, "userCheckCode");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				Show("验证成功！正在修改绑定号码！");
				// The number is updated only after the server accepts the code for this phone.
				new newPhoneAsyncTask().execute();
			}else {
				Show(common.Error());
			}
		}
	}
	
	public class postCodeAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel common;
		Map<String, Object> map = new HashMap<String,Object>();
		/**
		 * Passed to CommonMethod along with the extra "code" argument.
		 */
		String method = "userMsgCode";

		public postCodeAsyncTask() {
			// The phone was already checked against the pattern in the click handler before this
			// task was created.
			map.put("phoneNumber", username.getText().toString().trim());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			common = HostService.CommonMethod(map, method,"code");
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
				// If the returned text is longer than 4 characters, it is written into the code
				// field. Otherwise focus moves to the field for manual entry.
				if (common.getRet().length()>4) {
					txCode.setText(common.getRet());
				}else {
					txCode.requestFocus();
				}
			}
			else {
					// On failure the button gets the same reset as TimeCount.onFinish, so the user
					// can retry at once.
					Show(common.Error());
					btnGetCode.setText("重新获取");
					btnGetCode.setEnabled(true);
					btnGetCode.setTextColor(Color.parseColor("#1ab7c1"));
					btnGetCode.setBackgroundResource(R.drawable.button_code);
					btnGetCode.getLayoutParams().width = 168;
					username.setEnabled(true);
			}
		}

	}
}
