/*
 * Shows short toasts through the application context and keeps the latest one in a static field.
 * Each show cancels the previous toast first, and cancel can clear it from anywhere.
 */
package com.garvaza.cruise.utils;

import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;

/**
 * 全局只保留一个提示，新提示替换旧的
 */
public class ToastUtils {
	private static Toast toast;

	public static void show(String msg) {
		// Cancelling first makes a quick second call replace the visible toast instead of queueing
		// behind it.
		cancel();
		toast = Toast.makeText(DemoApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
