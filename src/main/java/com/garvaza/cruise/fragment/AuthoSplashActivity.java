/*
 * Shows a user's verification summary and sends them to the personal or company verification
 * screen. init reads userProxyId, authStatus and authType from the launching intent, then a
 * background task fetches a UserModel through HostService.GetAuthInfo and fills the company name,
 * type label and status text. The verify button forwards the ID and status to the screen matching
 * authType and closes this one.
 */
package com.garvaza.cruise.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.pindai.person.PersonAuthCompany;
import com.garvaza.pindai.person.PersonAuthPerson;

public class AuthoSplashActivity extends BaseActivity {
	private Button btnRenzheng;
	private TextView tv_ComName;
	private TextView tv_Property;
	private TextView tv_Statu;
	private TextView tv_back;
	private Bundle bundle;
	private Intent intent;
	
	private int userProxyId;
	private int authStatus;
	private int authType;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.autho_activity);
		findView();
		init();
	}
	
	private void init(){
		// getExtras() must be non-null; a missing key reads as 0, which counts as the personal
		// type.
		userProxyId = getIntent().getExtras().getInt("userProxyId");
		authStatus = getIntent().getExtras().getInt("authStatus");
		authType = getIntent().getExtras().getInt("authType");	
		btnRenzheng.setOnClickListener(listener);
		tv_back.setOnClickListener(listener);
		new loadAsyncTask().execute();
	}
	
	private void findView(){
		btnRenzheng = (Button) findViewById(R.id.btnRenzheng);
		tv_ComName = (TextView) findViewById(R.id.tv_ComName);
		tv_Property = (TextView) findViewById(R.id.tv_Property);
		tv_Statu = (TextView) findViewById(R.id.tv_Statu);
		tv_back=(TextView)findViewById(R.id.tv_back);
		bundle = new Bundle();
		intent = new Intent();
		
	}
	
	
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.tv_back:
					finish();
					break;
				case R.id.btnRenzheng:
					// authType 0 opens the personal form; any other value opens the company form.
					// Both get the same two extras.
					if (authType == 0) {
						bundle.putInt("userProxyId", userProxyId);
						bundle.putInt("authStatus", authStatus);
						intent.setClass(AuthoSplashActivity.this, PersonAuthPerson.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						bundle.putInt("userProxyId", userProxyId);
						bundle.putInt("authStatus", authStatus);
						intent.setClass(AuthoSplashActivity.this, PersonAuthCompany.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					// This screen closes after forwarding, so going back from the form skips it.
					finish();
					break;
			}
		}
	};
	
	private class loadAsyncTask extends AsyncTask<Void,Integer,Boolean>{
		private UserModel model = new UserModel();

		public loadAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A null result leaves every field at its layout text.
			model = HostService.GetAuthInfo(userProxyId, authType);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (model != null) {
				tv_ComName.setText(model.getCompanyName());
				if (authType == 0) {
					tv_Property.setText("个人");
				} else {
					tv_Property.setText("公司");
				}
				// Codes 0 to 6 each map to a status label; any other code leaves tv_Statu
				// unchanged.
				switch (model.getAuthStatus()) {
				case 0:
					tv_Statu.setText("未认证");
					break;
				case 1:
					tv_Statu.setText("认证通过");
					break;
				case 2:
					tv_Statu.setText("申请修改");
					break;
				case 3:
					tv_Statu.setText("修改申请通过");
					break;
				case 4:
					tv_Statu.setText("修改申请失败");
					break;
				case 5:
					tv_Statu.setText("提交认证");
					break;
				case 6:
					tv_Statu.setText("认证不通过");
					break;
				}
			}
		}
	}
}
