/*
 * Drives the booking screens end to end under Robolectric, starting from BookOrLogisticsActivity
 * with inputType 1 and checking results against TestBackend and the seeded Store. The static
 * helpers open a screen from the hub, bind and read list rows, press row buttons, choose from
 * popups and press dialog buttons by their text. idle() follows each action so that background
 * work and UI updates finish before the next check. Tests set the user with login, or clear it
 * through DemoApplication, before opening screens, because the screens react to who is logged in.
 */
package com.garvaza.pindai.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.JobTest;
import com.garvaza.cruise.fragment.AddressSelect;
import com.garvaza.cruise.fragment.BookSearchDialogFragment;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.server.Store;
import com.garvaza.server.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The booking jobs, through the screens that BookOrLogisticsActivity opens. */
public class BookingJobsTest extends JobTest {

	/** Opens the booking hub and taps one of its buttons; gives the screen it opens. */
	static <T extends Activity> T fromHub(int button, Class<T> c) {
		// The test asserts that the button leads to the expected activity before starting it.
		BookOrLogisticsActivity hub = start(BookOrLogisticsActivity.class, new Intent().putExtra("inputType", 1));
		hub.findViewById(button).performClick();
		Intent next = next(hub);
		assertEquals(c.getName(), next.getComponent().getClassName());
		T screen = start(c, next);
		idle();
		return screen;
	}

	/** The list's rows, each bound as the list shows it. */
	static List<UserModel> rows(Activity a) {
		// getView is called for each row so the adapter's binding code runs before the items are
		// read. Every item is cast to UserModel.
		ListView list = (ListView) a.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		List<UserModel> r = new ArrayList<UserModel>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			adapter.getView(i, null, list);
			r.add((UserModel) adapter.getItem(i));
		}
		return r;
	}

	static int indexOf(List<UserModel> rows, int id) {
		for (int i = 0; i < rows.size(); i++) {
			// Both the worker ID and the repair request MRId are matched, so one helper serves the
			// worker lists and the request lists. It returns -1 when nothing matches.
			if (rows.get(i).getID() == id || rows.get(i).getMRId() == id) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row's call (or end) button as the list shows it. */
	static void tapRow(Activity a, int position, int button) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The click works because getView attaches the row buttons' listeners to a freshly built
		// row.
		list.getAdapter().getView(position, null, list).findViewById(button).performClick();
		idle();
	}

	static void pick(Activity a, int button, int position) {
		a.findViewById(button).performClick();
		ListView list = popupList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list);
		}
		// The popup rows are bound first, and then the item at this position is clicked.
		list.performItemClick(null, position, position);
		idle();
	}

	/** Taps the button with this text in the latest dialog. */
	static void tapInDialog(String label) {
		assertTrue(label, tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
		idle();
	}

	/**
	 * Depth-first search for a view whose text matches exactly. Buttons are TextViews, so dialog
	 * buttons are found this way.
	 */
	static boolean tap(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tap(((ViewGroup) v).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void findAWorkerVerifyAndCall() {
		int user = TestBackend.newUser();
		login(user);
		// With CALL_PHONE granted, confirming the call starts the dial intent directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		BookSearch search = fromHub(R.id.btnSearch, BookSearch.class);
		assertTrue(indexOf(rows(search), 208) >= 0);
		// a row without memo, reused for one with a memo, offers its more link again
		ListView workers = (ListView) search.findViewById(R.id.listView);
		// Row 202's view is rebuilt for row 201, which checks that the more link is shown again on
		// a reused view.
		View reused = workers.getAdapter().getView(indexOf(rows(search), 202), null, workers);
		reused = workers.getAdapter().getView(indexOf(rows(search), 201), reused, workers);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tvMore).getVisibility());

		pick(search, R.id.btnClass1, 2);
		assertEquals("水电工", text(search.getWindow().getDecorView(), R.id.btnClass1));
		for (UserModel w : rows(search)) {
			assertEquals("水电工", w.getWorkType());
		}
		// After the second filter, worker 208 is gone from the list and 201 remains.
		pick(search, R.id.btnClass2, 1);
		List<UserModel> near = rows(search);
		assertEquals(-1, indexOf(near, 208));
		int row = indexOf(near, 201);
		assertTrue(row >= 0);
		int clicks = near.get(row).getClickCount();

		tapRow(search, row, R.id.btnCall);
		BookSearchDialogFragment dialog = (BookSearchDialogFragment) search.getFragmentManager()
				.findFragmentByTag("BookSearchDialog");
		View v = dialog.getView();
		// An unlocked worker first shows 申请免费联系. A wrong code raises a toast and keeps the contact
		// details hidden.
		assertEquals("申请免费联系", text(v, R.id.tvInfoType));
		v.findViewById(R.id.btnCode).performClick();
		idle();
		((EditText) v.findViewById(R.id.etCode)).setText("1");
		v.findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, v.findViewById(R.id.rlShow).getVisibility());

		// On the second try, requesting a code and confirming shows the worker's name and phone
		// without the test typing a code.
		v.findViewById(R.id.btnCode).performClick();
		idle();
		v.findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals(View.VISIBLE, v.findViewById(R.id.rlShow).getVisibility());
		assertEquals("王师傅", text(v, R.id.tvName));
		assertEquals("13700000201", text(v, R.id.tvPhone));
		v.findViewById(R.id.btnOk).performClick();
		Intent call = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000201", call.getDataString());

		// The called worker heads the record list, and its click count has gone up by one.
		BookRecord record = fromHub(R.id.btnRecord, BookRecord.class);
		assertEquals(201, rows(record).get(0).getID());
		assertEquals(clicks + 1, rows(record).get(0).getClickCount());
	}

	@Test
	public void publishARequestTakeItOfflineAndDeleteIt() {
		int user = TestBackend.newUser();
		login(user);
		BookOrLogisticsActivity hub = start(BookOrLogisticsActivity.class, new Intent().putExtra("inputType", 1));
		hub.findViewById(R.id.btnReg).performClick();
		// The controller is kept so the screen can be paused and resumed later, which makes it
		// reload its list.
		ActivityController<BookReg> rc = Robolectric.buildActivity(BookReg.class, shadowOf(hub).getNextStartedActivity()).setup();
		BookReg reg = rc.get();
		idle();
		assertEquals(View.GONE, reg.findViewById(R.id.swipe_container).getVisibility());

		reg.findViewById(R.id.btnPublish).performClick();
		BookPublish publish = start(BookPublish.class, shadowOf(reg).getNextStartedActivity());
		((EditText) publish.findViewById(R.id.etName)).setText("李四");
		((EditText) publish.findViewById(R.id.etPhone)).setText("13911112222");
		pick(publish, R.id.btnSelClass, 1);
		assertEquals("水电工", text(publish.getWindow().getDecorView(), R.id.tvClass));
		publish.findViewById(R.id.btnSelArea).performClick();
		Intent open = shadowOf(publish).getNextStartedActivity();
		AddressSelect select = start(AddressSelect.class, open);
		idle();
		// a province without cities leaves city, district and town unset
		Store.Region jiangsu = Store.get().regions.get(2);
		List<Store.Region> cities = jiangsu.children;
		jiangsu.children = new ArrayList<Store.Region>();
		try {
			pick(select, R.id.tvProvince, 2);
			assertEquals("", text(select, R.id.tvCity) + text(select, R.id.tvArea) + text(select, R.id.tvStreet));
		} finally {
			jiangsu.children = cities;
		}
		pick(select, R.id.tvProvince, 0);
		((EditText) select.findViewById(R.id.etAddress)).setText("文三路8号");
		select.findViewById(R.id.btnOk).performClick();
		// The selection is handed back to the publish screen by hand, as Robolectric does not
		// deliver activity results on its own.
		shadowOf(publish).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("浙江杭州市西湖区西溪街道文三路8号", text(publish.getWindow().getDecorView(), R.id.tvArea));
		((EditText) publish.findViewById(R.id.etContent)).setText("厨房水管漏水");
		publish.findViewById(R.id.btnPublish).performClick();
		idle();
		tapInDialog("我知道了");
		assertTrue(publish.isFinishing());

		// Pausing and resuming refreshes the list, which now holds the new request in state 0.
		// BookFind lists it as well.
		rc.pause().resume();
		idle();
		List<UserModel> mine = rows(reg);
		assertEquals(1, mine.size());
		assertEquals("李四", mine.get(0).getOwnerName());
		assertEquals("水电工", mine.get(0).getWorkType());
		assertEquals(0, mine.get(0).getState());
		BookFind find = fromHub(R.id.btnFind, BookFind.class);
		assertTrue(indexOf(rows(find), mine.get(0).getMRId()) >= 0);

		// Ending the request sets state 1 and removes it from BookFind.
		tapRow(reg, 0, R.id.btnEnd);
		tapInDialog("确定");
		tapInDialog("我知道了");
		assertEquals(1, rows(reg).get(0).getState());
		find = fromHub(R.id.btnFind, BookFind.class);
		assertEquals(-1, indexOf(rows(find), mine.get(0).getMRId()));

		ListView list = (ListView) reg.findViewById(R.id.listView);
		// A long press offers 删除. Deleting hides the list container and leaves no requests in the
		// backend.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		tapInDialog("删除");
		assertEquals(View.GONE, reg.findViewById(R.id.swipe_container).getVisibility());
		assertEquals(0, HostService.GetMRList(user, "", "", "", "", 1, 0).size());
	}

	@Test
	public void callTheOwnerOfAPublishedRequest() {
		int owner = TestBackend.newUser();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", owner);
		map.put("strJson", "{\"ownerName\":\"周五\",\"ownerPhone\":\"13922223333\",\"provinceName\":\"浙江\","
				+ "\"cityName\":\"杭州市\",\"districtName\":\"西湖区\",\"townName\":\"西溪街道\",\"address\":\"1号\","
				+ "\"workType\":\"木工\",\"description\":\"柜门松了\"}");
		// With "ident", getRet holds the new request's MRId, and as the newest request it is the
		// first row in BookFind.
		int mrId = Integer.parseInt(HostService.CommonMethod(map, "PE_insertMR", "ident").getRet());
		login(TestBackend.newUser());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		BookFind find = fromHub(R.id.btnFind, BookFind.class);
		int row = indexOf(rows(find), mrId);
		assertEquals(0, row);
		tapRow(find, row, R.id.btnCall);
		tapInDialog("拨打");
		assertEquals("tel:13922223333", shadowOf(find).getNextStartedActivity().getDataString());
		find = fromHub(R.id.btnFind, BookFind.class);
		assertEquals(1, rows(find).get(0).getClickCount());
	}

	@Test
	public void searchAsksLoginSkipsTheCodeForAnUnlockedWorkerAndCallsOnceAllowed() {
		// Without a logged-in user, pressing call opens LoginActivity.
		DemoApplication.getInstance().setUserName(null);
		BookSearch search = fromHub(R.id.btnSearch, BookSearch.class);
		tapRow(search, 0, R.id.btnCall);
		assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		login(12);
		search = fromHub(R.id.btnSearch, BookSearch.class);
		// In the seed, worker 203 is already unlocked for user 12, so the dialog shows 工人信息 and
		// the phone without asking for a code.
		tapRow(search, indexOf(rows(search), 203), R.id.btnCall);
		View v = ((BookSearchDialogFragment) search.getFragmentManager().findFragmentByTag("BookSearchDialog")).getView();
		assertEquals("工人信息", text(v, R.id.tvInfoType));
		assertEquals(View.VISIBLE, v.findViewById(R.id.rlShow).getVisibility());
		assertEquals("13700000203", text(v, R.id.tvPhone));
		v.findViewById(R.id.btnOk).performClick();
		// The permission is not granted here. Confirming asks for it, and the grant is fed back by
		// hand before the dial intent appears.
		Intent ask = shadowOf(search).getNextStartedActivityForResult().intent;
		shadowOf(search).receiveResult(ask, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { Manifest.permission.CALL_PHONE })
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { PackageManager.PERMISSION_GRANTED }));
		assertEquals("tel:13700000203", shadowOf(search).getNextStartedActivity().getDataString());
		v.findViewById(R.id.btnCancel).performClick();
		idle();
		tapRow(search, indexOf(rows(search), 201), R.id.btnCall);
		v = ((BookSearchDialogFragment) search.getFragmentManager().findFragmentByTag("BookSearchDialog")).getView();
		assertEquals("申请免费联系", text(v, R.id.tvInfoType));
		assertEquals("王师傅", text(v, R.id.tvName));
		// the dialog cancelled while the code is being sent
		List<Runnable> held = new ArrayList<Runnable>();
		// The held executor keeps the code-sending task from running. The task is run only after
		// the dialog is cancelled, and the test passes if that late run does not throw.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		v.findViewById(R.id.btnCode).performClick();
		v.findViewById(R.id.btnCancel).performClick();
		idle();
		held.get(0).run();
		idle();
	}

	@Test
	public void publishChecksTheFormInOrder() {
		DemoApplication.getInstance().setUserName(null);
		BookPublish publish = start(BookPublish.class, new Intent());
		publish.findViewById(R.id.btnPublish).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());

		login(TestBackend.newUser());
		publish = start(BookPublish.class, new Intent());
		// Each press shows the first missing field's message and then fills that field. The name
		// is filled, then a ten-digit phone gets the format error, then a valid phone is entered,
		// then a trade is picked, and finally the missing area is reported.
		String[] expected = { "请输入姓名！", "请输入联系号码!", "手机号码不符合格式!", "请选择工种！", "请选择维修区域！" };
		int[] fill = { R.id.etName, R.id.etPhone, 0, 0, 0 };
		for (int i = 0; i < expected.length; i++) {
			publish.findViewById(R.id.btnPublish).performClick();
			assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
			if (fill[i] != 0) {
				((EditText) publish.findViewById(fill[i])).setText(i == 1 ? "1391111222" : "王五");
			}
			if (i == 2) {
				((EditText) publish.findViewById(R.id.etPhone)).setText("13911112222");
			} else if (i == 3) {
				pick(publish, R.id.btnSelClass, 0);
			}
		}
		// No screen is started, because the form was never complete.
		assertEquals(null, shadowOf(publish).getNextStartedActivity());
	}
}
