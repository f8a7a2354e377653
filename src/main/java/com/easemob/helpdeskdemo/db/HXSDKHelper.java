/*
 * Eagerly created singleton; getHXId reads the current user from the DemoApplication instance, so
 * it only works after the application's onCreate.
 */
package com.easemob.helpdeskdemo.db;

import com.easemob.helpdeskdemo.DemoApplication;

/**
 * 当前账号：本地数据库文件按它命名
 */
public class HXSDKHelper {
	private static HXSDKHelper instance = new HXSDKHelper();

	public static HXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * 登录用户的 Id，即 DemoApplication 的用户名；未登录为 null
	 */
	public String getHXId() {
		return DemoApplication.getInstance().getUserName();
	}
}
