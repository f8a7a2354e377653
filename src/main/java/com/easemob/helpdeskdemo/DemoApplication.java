/*
 * Application object kept in a static field for global access. onCreate sets up the image loader
 * and preferences, then tracks live activities through lifecycle callbacks, then builds the city
 * list from assets, and finally starts location. Login state is held in PreferenceManager, and
 * setUserName also swaps the per-user local database. Location results land in the static loc, and
 * finishActivity closes every tracked activity.
 */
package com.easemob.helpdeskdemo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.easemob.helpdeskdemo.db.DemoDBManager;
import com.easemob.helpdeskdemo.db.UserDao;
import com.easemob.helpdeskdemo.utils.PreferenceManager;
import com.garvaza.cruise.model.SortModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import device.location.MapLocationClient;

/**
 * 应用入口：登录用户、定位结果和城市列表
 */
public class DemoApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null until the application has been created.
	 */
	private static DemoApplication instance;

	/**
	 * 定位结果，由 mapLocationClient 填写
	 */
	public static LocationInfo loc = new LocationInfo();
	/**
	 * 首页取到定位后记下的省、市；未定位时为 null
	 */
	public static String DoingProvince;
	public static String DoingCity;
	/**
	 * Created and started at the end of onCreate, after the city list is built.
	 */
	public static MapLocationClient mapLocationClient;

	/**
	 * city2.json 中的全部城市，带拼音首字母
	 */
	public List<SortModel> mSortList = new ArrayList<SortModel>();
	/**
	 * Used by initSortList to turn each city name into pinyin for its sort letter.
	 */
	public CharacterParser characterParser = new CharacterParser();

	private boolean download;
	private String apkUrl;
	/**
	 * 尚未销毁的界面，finishActivity 关闭它们
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	public static DemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// getUserName and the setters below all go through PreferenceManager.getInstance(), so
		// they depend on this init having run.
		PreferenceManager.init(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Added on creation and removed on destruction, so the list holds only activities
				// that are not yet destroyed.
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		// Runs on the main thread during startup. A read or parse failure is only logged, leaving
		// mSortList empty, or holding the cities read before the failure.
		initSortList();
		mapLocationClient = new MapLocationClient(this);
		mapLocationClient.startLocation();
	}

	/**
	 * 读 city2.json（{"citylist":[{"p":省,"c":[{"n":市,...}]}]}），每个城市一项，index 为其序号
	 */
	private void initSortList() {
		try {
			InputStream in = getAssets().open("city2.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The whole asset is buffered before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte reads still decodes correctly.
			JSONArray provinces = new JSONObject(out.toString("UTF-8")).getJSONArray("citylist");
			int index = 0;
			for (int i = 0; i < provinces.length(); i++) {
				JSONArray cities = provinces.getJSONObject(i).getJSONArray("c");
				for (int j = 0; j < cities.length(); j++) {
					String name = cities.getJSONObject(j).getString("n");
					SortModel model = new SortModel();
					// index runs across all provinces, not per province: the first city of the
					// second province continues numbering after the last city of the first.
					model.setIndex("" + index++);
					model.setName(name);
					String letter = characterParser.getSelling(name).toUpperCase();
					// The sort letter is the first char of the uppercased full pinyin if it is A
					// to Z, else #; e.g. 杭州 gives HANGZHOU and so H, while a name starting with a
					// digit gives #.
					model.setSortLetters(letter.matches("[A-Z].*") ? letter.substring(0, 1) : "#");
					mSortList.add(model);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录用户的数字 Id，未登录为 null；保存在 PreferenceManager 中，重启后仍在
	 */
	public String getUserName() {
		return PreferenceManager.getInstance().getUserName();
	}

	public void setUserName(String userName) {
		PreferenceManager.getInstance().setUserName(userName);
		// 本地库每个用户一个文件（DbOpenHelper）：换了用户就关掉旧库，按新用户重开
		DemoDBManager.getInstance().closeDB();
		// The new UserDao is not stored; it is built only for the reopening described above.
		new UserDao(this);
	}

	public void setComanyName(String comanyName) {
		PreferenceManager.getInstance().setComanyName(comanyName);
	}

	public void setPhoneNum(String phoneNum) {
		PreferenceManager.getInstance().setPhoneNum(phoneNum);
	}

	public void setUserIcon(String url) {
		PreferenceManager.getInstance().setUserIcon(url);
	}

	/**
	 * 升级：是否下载新版本及安装包地址，NotificationUpdateActivity 读取
	 */
	public void setDownload(boolean download) {
		this.download = download;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	/**
	 * 关闭所有尚未销毁的界面
	 */
	public void finishActivity() {
		// Iterates over a copy so that removals by the lifecycle callback cannot disturb this
		// loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Activities already finishing are skipped, so finish is not requested twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
