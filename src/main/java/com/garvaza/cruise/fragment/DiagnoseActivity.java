/*
 * Shows the version name from About.getVersionName and whether the device reports a network
 * connection. Both are read once in onCreate and do not refresh while the screen stays open;
 * reopening the screen reads them again.
 */
package com.garvaza.cruise.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;
import com.ta.utdid2.android.utils.NetworkUtils;

/**
 * 本地诊断：版本号和网络状态。
 */
public class DiagnoseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnose_activity);
		((TextView) findViewById(R.id.tvVersion)).setText("当前版本：" + About.getVersionName(this));
		((TextView) findViewById(R.id.tvNetwork)).setText("网络状态："
				+ (NetworkUtils.isConnected(this) ? "已连接" : "未连接"));
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
