package com.garvaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.DemoDBManager;
import com.garvaza.cruise.fragment.MainActivity;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.server.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the job tests: the backend replacement runs in-process, each AsyncTask runs at once,
 * and the per-user local database is closed after each test. All job tests share one Robolectric
 * sandbox (no test changes its graphics mode), so tests reach the running server's store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	@Before
	public void startBackend() {
		TestBackend.ensureStarted();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// MainActivity's static switches outlive a test whose MainActivity never resumed.
		MainActivity.showCartOnResume = MainActivity.showHomeOnResume = MainActivity.logout = MainActivity.isConflict = false;
	}

	@After
	public void closeDatabase() {
		DemoDBManager.getInstance().closeDB();
	}

	/** Runs what the main looper has queued. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the user in as the app keeps it: the numeric user id is the user name. */
	protected static void login(int userId) {
		DemoApplication.getInstance().setUserName(String.valueOf(userId));
	}

	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Starts the screen with its tasks dropped, as it stands before its loads come back. */
	protected static <T extends Activity> T startUnloaded(Class<T> c, Intent i) {
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		try {
			return start(c, i);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		}
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** The first view under v (v included) that is a TextView showing text, or null. */
	protected static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Whether the latest popup got a window token, as a device needs: its anchor is on the screen. */
	protected static boolean popupHasToken() {
		return ((WindowManager.LayoutParams) latestPopup().getContentView().getRootView().getLayoutParams()).token != null;
	}

	protected static ListView popupList() {
		return (ListView) latestPopup().getContentView().findViewById(R.id.rootcategory);
	}

	/** The row view at position, as the list shows it. */
	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static View row(Activity a, int listId, int position) {
		return row((AdapterView<?>) a.findViewById(listId), position);
	}

	/** The user scrolls the list to its last row; the layout that follows may load the next page. */
	protected static void scrollToEnd(AdapterView<?> list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A postal address saved as AddressEdit saves it; gives its id. */
	protected static int saveAddress(int user, String name, String district, String town, String street, int isDefault) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", user);
		map.put("postAddressId", 0);
		map.put("strJson", "{\"postName\":\"" + name + "\",\"postTel\":\"13911112222\",\"postCode\":\"310000\","
				+ "\"provinceName\":\"浙江\",\"cityName\":\"杭州市\",\"districtName\":\"" + district
				+ "\",\"townName\":\"" + town + "\",\"postAddress\":\"" + street + "\",\"isDefault\":" + isDefault + "}");
		return Integer.parseInt(HostService.CommonMethod(map, "PD_userPostAddressSave", "ident").getRet());
	}
}
