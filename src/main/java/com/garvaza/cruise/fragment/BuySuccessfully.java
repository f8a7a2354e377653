/*
 * A post-purchase screen with two ways out: open the order list, or go back to the home tab. Both
 * paths call finish, so Back does not return here. onCreate runs findView before init because init
 * attaches listeners to the views that findView looks up.
 */
package com.garvaza.cruise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;
import com.garvaza.pindai.person.PersonOrderUndo;

public class BuySuccessfully extends BaseActivity {
	private ImageButton btnBack;
	private Button btn_dingdandetail, btn_backindex;
	private Bundle bundle;
	private int state, type,userProxyId,factoryId;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.buy_successfull_activity);
		findView();
		init();
	}
	private void init() {
		// The launching intent must carry extras, since the Bundle is read without a null check;
		// userProxyId is the value later forwarded to the order screen.
		bundle = getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		state = bundle.getInt("state");
		type = bundle.getInt("type");
		factoryId = bundle.getInt("factoryId");
		
		btn_backindex.setOnClickListener(listener);
		btn_dingdandetail.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);

	}
	private void findView() {
		btn_backindex = findViewById(R.id.btn_backindex);
		btn_dingdandetail = findViewById(R.id.btn_dingdandetail);
		btnBack = findViewById(R.id.btnBack);

	}
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				 finish();
				 break;
			case R.id.btn_dingdandetail://订单详情
				 // Opens PersonOrderUndo with state 0 and type 0, plus the userProxyId taken from
				 // this screen's extras.
				 Bundle bundle = new Bundle();
                 bundle.putInt("state", 0);
                 bundle.putInt("type", 0);
                 bundle.putInt("userProxyId", userProxyId);
                 Intent intent = new Intent();
                 intent.setClass(mContext, PersonOrderUndo.class);
                 intent.putExtras(bundle);
                 startActivity(intent);
                 finish();
				break;
			case R.id.btn_backindex://返回首页
				MainActivity.startOnHomeTab(BuySuccessfully.this, true);
                finish();
				break;
			}
		}

	};

}
