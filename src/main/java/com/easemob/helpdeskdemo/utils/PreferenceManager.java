/*
 * Wraps one private SharedPreferences file as a process-wide singleton: init builds it once from a
 * Context, and getInstance fails until that has happened. One editor is shared by all setters, and
 * each setter writes a single key and commits it at once. Getters return null for unset strings
 * and 0 for the unset int.
 */
package com.easemob.helpdeskdemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *	SharePreference管理类
 */
public class PreferenceManager {
	/**
	 * Renaming this file name would leave values stored under the old name unread.
	 */
	public static final String PREFERENCE_NAME = "saveInfo";
	private static SharedPreferences mSharedPreferences;
	private static PreferenceManager mPreferencemManager;
	/**
	 * Created once in the constructor and reused by every setter; each setter commits right away,
	 * so no edits stay pending between calls.
	 */
	private static SharedPreferences.Editor editor ;
	

	
	//SharedPreference keys
	//当前用户名
	private static String SHARED_KEY_CURRENTUSER_USERNAME = "SHARED_KEY_CURRENTUSER_USERNAME";
	//当前用户的密码
	private static String SHARED_KEY_CURRENTUSER_PASSWORD = "SHARED_KEY_CURRENTUSER_PASSWORD";

	
	private PreferenceManager(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,  Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	/**
	 * 初始化
	 * 
	 * @param cxt
	 *            ApplicationContext
	 */
	public static synchronized void init(Context cxt) {
		// Only the first call builds the instance; later calls are ignored, even with another
		// Context.
		if (mPreferencemManager == null) {
			mPreferencemManager = new PreferenceManager(cxt);
		}
	}
	
	/**
	 * 单例模式，获取instance实例
	 */
	public synchronized static PreferenceManager getInstance() {
		if (mPreferencemManager == null) {
			// Any getInstance before init lands here, so init must run first, for example at
			// application start.
			throw new RuntimeException("please init first!");
		}

		return mPreferencemManager;
	}
	
	/**
	 * 设置当前用户名
	 */
	public void setCurrentUserName(String username){
		editor.putString(SHARED_KEY_CURRENTUSER_USERNAME, username);
		// commit writes to disk synchronously on the calling thread before returning.
		editor.commit();
	}
	
	/**
	 * 获取当前用户用户名
	 */
	public String getCurrentUsername(){
		return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_USERNAME, null);
	}
	
	/**
	 * 设置当前用户密码
	 */
	public void setCurrentUserPwd(String password){
		editor.putString(SHARED_KEY_CURRENTUSER_PASSWORD, password);
		editor.commit();
	}

	/**
	 * 获取当前用户密码
	 */
	public String getCurrentUserPwd(){
		return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_PASSWORD, null);
	}

	public void setLear(int lear) {
		editor.putInt("lear", lear);
		editor.commit();
	}

	public int getLear() {
		// Returns 0 when nothing has been stored yet.
		return mSharedPreferences.getInt("lear", 0);
	}

	/*用户登录ID*/
	public void setUserName(String id) {
		// Stored under "use_id", a different key from SHARED_KEY_CURRENTUSER_USERNAME, so
		// setCurrentUserName and this setter keep separate values.
		editor.putString("use_id", id);
		editor.commit();
	}

	public String getUserName() {
		return mSharedPreferences.getString("use_id", null);
	}

	/* 公司名称*/
	public void setComanyName(String id) {
		editor.putString("com_name", id);
		editor.commit();
	}

	public String getComanyName() {
		return mSharedPreferences.getString("com_name", null);
	}

	/*用户电话*/
	public void setPhoneNum(String id) {
		editor.putString("phone_num", id);
		editor.commit();
	}

	public String getPhoneNum() {
		return mSharedPreferences.getString("phone_num", null);
	}

	/*用户头像*/
	public void setUserIcon(String url){
		editor.putString("url",url);
		editor.commit();
	}
	public String getUserIcon(){
		return mSharedPreferences.getString("url", null);
	}

	/*首页URL*/
	public void setIndexPageUrl(String key,String  url){
		// The key comes from the caller and shares the file with the fixed keys, so passing "url"
		// or "use_id" would overwrite those entries.
		editor.putString(key,url);
		editor.commit();
	}


	public String  getIndexPageUrl(String key){
		return mSharedPreferences.getString(key, null);
	}
	
}
