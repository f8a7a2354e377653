/*
 * Shows the app's version name from the package manager, with a back button that closes the
 * screen. getVersionName is static and package-visible so other screens in this package can show
 * the same value.
 */
package com.garvaza.cruise.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;

/**
 * 关于：应用名和版本号。
 */
public class About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.tvVersion)).setText("版本号：" + getVersionName(this));
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 清单中的 versionName。DiagnoseActivity 也用它。
	 */
	static String getVersionName(Context context) {
		try {
			// Looks up this app's own package with no extra flags. The checked
			// NameNotFoundException becomes an empty string, so callers never handle it.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
