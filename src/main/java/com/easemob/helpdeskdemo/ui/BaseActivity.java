/*
 * Base screen that stores itself as mContext when created, and offers a short toast helper and a
 * downscaling image decoder.
 */
package com.easemob.helpdeskdemo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.garvaza.cruise.widget.SwipeRefreshLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 界面基类
 */
public class BaseActivity extends FragmentActivity {
	protected Context mContext;
	/**
	 * 下拉刷新控件，由子类在找到视图后赋值
	 */
	protected SwipeRefreshLayout mSwipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public void Show(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 读图片文件并缩小：按 2 的倍数缩小到宽、高都不超过 1000 像素
	 */
	public Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without pixels, so the scale can be chosen
		// before any bitmap memory is allocated.
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int scale = 1;
		// E.g. a 3000×2000 image: scale 2 gives 1500×1000, still over on width, so scale 4 gives
		// 750×500 and the bitmap is decoded at that size.
		while (options.outWidth / scale > 1000 || options.outHeight / scale > 1000) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		in = new FileInputStream(path);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
