/*
 * Shows a success page after the user either ships goods or grabs a logistics order, chosen by the
 * "logisticId" extra. A value of -1 means a shipment result stamped with today's date and no order
 * number; any other value means a grab result whose order number and grab time are loaded in the
 * background. Its one button opens the matching list or detail screen and closes this page.
 */
package com.garvaza.pindai.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.fragment.LogisticDetail;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GrabOfResult extends BaseActivity {
	private ImageButton btnBack;
	private TextView tvOrderNum, tvOrderTime;
	private Button btnPublish;
	private RelativeLayout rlOrderNum;
	private int logisticId;
	private LogisticGetList logisticGetList;
	private TextView tvTitle;
	private  TextView tv_success;
	private int grabid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grabofresult_activity);
		findView();
		init();
	}

	private void init() {
		logisticId = getIntent().getExtras().getInt("logisticId");
		grabid =  getIntent().getExtras().getInt("grabid");
		btnBack.setOnClickListener(listener);
		btnPublish.setOnClickListener(listener);
		// -1 marks a shipment. For example, logisticId = -1 gives the "发货结果" title, hides the
		// order-number row and sets the time to today as yyyy/MM/dd in the device's time zone.
		if(logisticId == -1){
			tvTitle.setText("发货结果");
			btnPublish.setText("查看发货详情");
			tv_success.setText("恭喜您！您已发货成功！");
			rlOrderNum.setVisibility(View.GONE);
			tvOrderTime.setText(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
		}else{
			tvTitle.setText("抢单结果");
			btnPublish.setText("查看抢单详情");
			tv_success.setText("恭喜您！您已抢单成功！");
			// The order number and time keep their layout text until loadTak finishes.
			new loadTak().execute(); 
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnPublish:
				// Uses the same -1 marker as init, so the button always matches the page shown.
				if(logisticId == -1){
					Intent intent = new Intent(GrabOfResult.this, LogisticsMyWuliu.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(GrabOfResult.this, LogisticDetail.class);
		 			Bundle bundle = new Bundle();
		 			// The detail screen reads the key "LogisticId" with a capital L, unlike the
		 			// "logisticId" extra this screen receives.
		 			bundle.putInt("LogisticId", logisticId);
		 			bundle.putInt("grabUserId", -1);
		 			intent.putExtras(bundle);
		 			startActivity(intent);
		 			// Finishing after the launch means pressing back from the next screen skips
		 			// this result page.
		 			finish();
				}
				break;
			}
		}
	};

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
		tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlOrderNum = (RelativeLayout) findViewById(R.id.rlOrderNum);
		tv_success =  (TextView) findViewById(R.id.tv_success);
	}

	/**
	 * 加载物流详情 
	 * 
	 */
	private class loadTak extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			logisticGetList = HostService.GetLogisticDetail(logisticId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean v) {
			super.onPostExecute(v);
			// If the request fails, both fields keep the layout's placeholder text.
			if (logisticGetList.isSuccess()) {
				tvOrderNum.setText(logisticGetList.getLogisticNo());
				tvOrderTime.setText(logisticGetList.getGrabTime());
			}
		}
	}

}
