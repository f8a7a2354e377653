/*
 * Form screen for leaving a support message. The submit click checks login, content and contact
 * info in that order, then disables the button and starts submitAsyncTask. The task copies the
 * form into a map on the UI thread and sends it to helpdesk_createTicket in the background. Back
 * on the UI thread it re-enables the button, then either closes the screen or shows the server's
 * error.
 */
package com.easemob.helpdeskdemo.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 留言：姓名、邮箱、电话和留言内容，提交后生成一条工单
 */
public class NewLeaverMsgAvtivitys extends BaseActivity {
	private ImageButton btnBack;
	private EditText etName, etEmail, etPhone, etContent;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_leaver_msg);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		etName = (EditText) findViewById(R.id.etName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etContent = (EditText) findViewById(R.id.etContent);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnBack.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSubmit:
				// Checks run in order and only the first failing one is shown. The name is never
				// required, and either phone or email is enough.
				if (DemoApplication.getInstance().getUserName() == null) {
					Show("请先登录账户");
				} else if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
					Show("请输入留言内容");
				} else if (TextUtils.isEmpty(etPhone.getText().toString().trim())
						&& TextUtils.isEmpty(etEmail.getText().toString().trim())) {
					Show("请留下电话或邮箱");
				} else {
					// Stays disabled until the task finishes, so repeated taps during a request do
					// not submit the same form again.
					btnSubmit.setEnabled(false);
					new submitAsyncTask().execute();
				}
				break;
			}
		}
	};

	private class submitAsyncTask extends AsyncTask<Void, Void, CommonModel> {
		Map<String, Object> map = new HashMap<String, Object>();

		public submitAsyncTask() {
			// The fields are read here in the constructor, which runs on the UI thread, so
			// doInBackground never touches the views. The user id is sent as an int parsed from
			// the stored user name.
			map.put("userProxyId", Integer.parseInt(DemoApplication.getInstance().getUserName()));
			map.put("name", etName.getText().toString().trim());
			map.put("email", etEmail.getText().toString().trim());
			map.put("phone", etPhone.getText().toString().trim());
			map.put("content", etContent.getText().toString().trim());
		}

		@Override
		protected CommonModel doInBackground(Void... params) {
			return HostService.CommonMethod(map, "helpdesk_createTicket");
		}

		@Override
		protected void onPostExecute(CommonModel result) {
			super.onPostExecute(result);
			// Re-enabled in both outcomes; on success the screen closes right after.
			btnSubmit.setEnabled(true);
			if (result.Success()) {
				Show("留言成功");
				finish();
			} else {
				Show(result.Error());
			}
		}
	}
}
