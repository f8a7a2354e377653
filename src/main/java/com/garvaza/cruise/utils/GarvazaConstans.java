package com.garvaza.cruise.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 图片显示选项
 */
public class GarvazaConstans {
	/**
	 * 一般图片：内存和磁盘缓存
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	/**
	 * 头像：圆形
	 */
	public static DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new CircleBitmapDisplayer())
			.build();
	/**
	 * 横幅大图：保留完整色彩
	 */
	public static DisplayImageOptions optionsBanner = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
}
