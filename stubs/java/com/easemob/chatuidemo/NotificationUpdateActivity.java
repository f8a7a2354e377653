// Stand-in for the demo's NotificationUpdateActivity: downloads the new version's apk, whose address
// DemoApplication holds, into the app's files and shows the progress and when it is done.
package com.easemob.chatuidemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationUpdateActivity extends Activity {

	private ProgressBar progressBar;
	private TextView tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = Math.round(16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("下载新版本");
		title.setTextSize(18);
		root.addView(title);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		root.addView(progressBar);
		tvStatus = new TextView(this);
		tvStatus.setText("正在下载…");
		root.addView(tvStatus);
		Button btnClose = new Button(this);
		btnClose.setText("关闭");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(btnClose);
		setContentView(root);

		final String apkUrl = DemoApplication.getInstance().getApkUrl();
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(apkUrl);
			}
		}).start();
	}

	private void download(String apkUrl) {
		try {
			URL url = new URL(apkUrl);
			String name = new File(url.getPath()).getName();
			File file = new File(getFilesDir(), name.endsWith(".apk") ? name : "update.apk");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int shown = -1;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						if (percent != shown) {
							shown = percent;
							showProgress(percent, "正在下载… " + percent + "%");
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			showProgress(100, "下载完成：" + file.getAbsolutePath());
		} catch (IOException e) {
			showProgress(0, "下载失败：" + e.getMessage());
		}
	}

	private void showProgress(final int percent, final String status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(percent);
				tvStatus.setText(status);
			}
		});
	}
}
