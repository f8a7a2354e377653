/*
 * Robolectric tests that start MainActivity and the screens reached from it, click their views,
 * and check the started intents, toasts, dialogs, popups and view states. Each test builds its
 * activities with Robolectric.buildActivity(...).setup() and calls idle() after actions before
 * checking results. The inherited login(n) logs a user in for a test. State outlives a single
 * test: the DemoApplication user, the PreferenceManager instance, the cart rows in the UserDao
 * database and the static ShopCartAdapter.ProductMap. Because of that, @Before resets the user and
 * the preference, and some tests clear or compare against the earlier state instead of assuming
 * it.
 */
package com.garvaza.cruise.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.NotificationUpdateActivity;
import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.UserDao;
import com.easemob.helpdeskdemo.ui.ChatActivity;
import com.easemob.helpdeskdemo.utils.PreferenceManager;
import com.garvaza.JobTest;
import com.garvaza.cruise.adapter.ShopCartAdapter;
import com.garvaza.cruise.model.SortModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.BookOrLogisticsActivity;
import com.garvaza.pindai.index.FactoryIndex;
import com.garvaza.pindai.index.KindsActivity;
import com.garvaza.pindai.person.PersonCollect;
import com.garvaza.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The shell and the home tab, run from the launcher: tabs, badge, upgrade, IM notices, home
 * lists and buttons, city picker, search, login, register, the person tab, settings and help.
 */
public class ShellJobTest extends JobTest {
	/**
	 * Runs before every test, so each test starts logged out with coarse location granted.
	 */
	@Before
	public void loggedOutOnFirstRun() {
		// PreferenceManager keeps its first instance, and with it the prefs of an earlier test
		DemoApplication.getInstance().setUserName(null);
		PreferenceManager.getInstance().setLear(0);
		// Granted up front so MainActivity can locate without asking. The city-picker test denies
		// it later to drive the permission-request path.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * A callback that does nothing, for the IM login and send calls whose outcome the tests do not
	 * wait on.
	 */
	private static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onProgress(int progress, String status) {
		}

		public void onError(int code, String message) {
		}
	};

	@Test
	public void launcherOpensWithItsFiveTabs() {
		// setup() drives the activity through create, start and resume, so the tab views and
		// fragments exist before the lookups below.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		idle();
		int[] tabs = {R.id.btn_index, R.id.btn_classify, R.id.btn_apply, R.id.btn_product, R.id.btn_personal};
		String[] names = {"首页", "分类", "快速下单", "购物车", "我的"};
		Class<?>[] shown = {IndexFragment.class, KindsFragment.class, QuickFragment.class, GoodsFragment.class,
				PersonFragment.class};
		// Walks the tabs from last to first (personal, cart, quick order, classify, home), so
		// every click moves away from the tab shown before it and the loop ends back on home.
		for (int i = tabs.length - 1; i >= 0; i--) {
			TextView tab = (TextView) main.findViewById(tabs[i]);
			assertEquals(names[i], tab.getText().toString());
			tab.performClick();
			idle();
			assertTrue(tab.isSelected());
			// visibleFragment also fails if more than one fragment is shown, so this checks that
			// the other four were hidden.
			assertEquals(shown[i], visibleFragment(main).getClass());
		}

		main.findViewById(R.id.btn_product).performClick();
		idle();
		// recreate() destroys and rebuilds the activity. A count above 5 would mean the tabs added
		// new fragments next to the restored ones, and the cart tab must still be selected
		// afterwards.
		main = controller.recreate().get();
		assertEquals(5, main.getSupportFragmentManager().getFragments().size());
		assertTrue(main.findViewById(R.id.btn_product).isSelected());
		main.findViewById(R.id.btn_classify).performClick();
		idle();
		assertEquals(KindsFragment.class, visibleFragment(main).getClass());
	}

	@Test
	public void openedForTheCartOrHomeShowsThatTab() {
		// Help only serves as the activity that fires the start helpers, so its next started
		// intent can be fed into a fresh MainActivity.
		Activity from = Robolectric.buildActivity(Help.class).setup().get();
		MainActivity.startOnCartTab(from, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		assertEquals(GoodsFragment.class, visibleFragment(main).getClass());
		assertTrue(main.findViewById(R.id.btn_product).isSelected());
		assertFalse(main.findViewById(R.id.btn_index).isSelected());
		main.findViewById(R.id.btn_personal).performClick();
		idle();
		assertEquals(PersonFragment.class, visibleFragment(main).getClass());

		// The same source activity is reused for the home-tab start, which needs idle() before the
		// home fragment is expected.
		MainActivity.startOnHomeTab(from, true);
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		idle();
		assertEquals(IndexFragment.class, visibleFragment(main).getClass());
	}

	@Test
	public void homeListsHotFactoriesAndBannersAndOpensThem() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ListView hot = (ListView) main.findViewById(R.id.ListView);
		assertEquals(5, hot.getAdapter().getCount());
		// Clicks position 1, the second hot factory, which must open FactoryIndex for factory 2
		// with its name in the extras.
		hot.performItemClick(hot.getChildAt(1), 1, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FactoryIndex.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("factoryId", 0));
		assertEquals("杭州湖畔厨卫有限公司", next.getStringExtra("factoryName"));

		// The banner area must have built three children. Clicking the first gallery item opens
		// factory 1.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.ovalLayout1)).getChildCount());
		((ViewGroup) main.findViewById(R.id.adgallerys)).getChildAt(0).performClick();
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("factoryId", 0));
	}

	@Test
	public void homeButtonsOpenTheirScreensAndAskForLoginFirst() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.btnClass4).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(KindsActivity.class.getName(), next.getComponent().getClassName());
		// The fourth class button opens KindsActivity with inputType 3. -1 is the default, so a
		// missing extra fails.
		assertEquals(3, next.getIntExtra("inputType", -1));
		main.findViewById(R.id.btnSearch).performClick();
		assertEquals(SearchIndex.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// When logged out, booking shows the login toast and opens LoginActivity instead of the
		// booking screen.
		main.findViewById(R.id.btnBook1).performClick();
		assertEquals("请先登录账户", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// After login(11) the logistics button reaches BookOrLogisticsActivity with inputType 2,
		// and the service icon opens the chat.
		login(11);
		main.findViewById(R.id.btnLogistics).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(BookOrLogisticsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("inputType", 0));
		main.findViewById(R.id.iv_service).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cityPickerFiltersByNameOrPinyinAndSetsTheCity() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		TextView city = (TextView) main.findViewById(R.id.tvCity);
		// Advances the main looper's clock by three seconds so work posted with a delay up to that
		// runs. Only then is the located city expected in tvCity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("杭州市", city.getText().toString());

		city.performClick();
		idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		ListView list = (ListView) v.findViewById(R.id.country_lvcountry);
		EditText filter = (EditText) v.findViewById(R.id.filter_edit);
		// The unfiltered list holds 5 cities. The filter is matched against pinyin initials ("nj"
		// leaves one row) and against Chinese text ("苏" puts 苏州市 first).
		assertEquals(5, list.getAdapter().getCount());
		filter.setText("nj");
		assertEquals(1, list.getAdapter().getCount());
		filter.setText("苏");
		assertEquals("苏州市", name(list, 0));
		filter.setText("");
		// The tvCity3 shortcut writes "宁波" into the filter box, which in turn narrows the list.
		v.findViewById(R.id.tvCity3).performClick();
		assertEquals("宁波", filter.getText().toString());
		assertEquals("宁波市", name(list, 0));
		filter.setText("");
		idle();
		View bar = v.findViewById(R.id.sidrbar);
		// The y at 13.5/27 of the bar's height is the centre of the fourteenth of 27 equal slots,
		// which the test expects to be N. For a 540px bar, for example, y = 270.
		float n = bar.getHeight() * 13.5f / 27;
		// Arguments are downTime 0, eventTime 0, ACTION_DOWN, x 5, y n and metaState 0. A single
		// down event must be enough to move the list's selection.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, n, 0));
		assertEquals("N", ((SortModel) list.getAdapter().getItem(list.getSelectedItemPosition())).getSortLetters());
		// With the filter empty, the first N row sits at position 1 of the full list.
		assertEquals(1, list.getSelectedItemPosition());

		// tvCity2 narrows the list so item 0 is 上海市. Picking it closes the popup and writes the
		// city to both tvCity and the shared DemoApplication.loc.
		v.findViewById(R.id.tvCity2).performClick();
		list.performItemClick(null, 0, 0);
		assertFalse(pop.isShowing());
		assertEquals("上海市", city.getText().toString());
		assertEquals("上海市", DemoApplication.loc.getCityName());

		city.performClick();
		v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The location row in a reopened popup re-runs the lookup and shows the located 杭州市, not
		// the city just picked.
		v.findViewById(R.id.ll_location).performClick();
		assertEquals("杭州市", ((TextView) v.findViewById(R.id.tvLocation)).getText().toString());

		// With the permission denied and DoingCity preset, a new MainActivity must ask for it.
		// Feeding back a granted result must show DoingCity in tvCity.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		DemoApplication.DoingCity = "宁波市";
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("宁波市", ((TextView) main.findViewById(R.id.tvCity)).getText().toString());
	}

	@Test
	public void searchKeepsHistoryAndListsMatchingFactories() {
		ActivityController<SearchIndex> controller = Robolectric.buildActivity(SearchIndex.class).setup();
		SearchIndex search = controller.get();
		// An empty search only shows a toast and starts nothing.
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.etSearch)).setText("管业");
		search.findViewById(R.id.btnSearch).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals("管业", next.getStringExtra("strGoodsSearchKey"));

		// SearchResult is built from the very intent SearchIndex started, so the key travels as
		// the strGoodsSearchKey extra.
		SearchResult result = Robolectric.buildActivity(SearchResult.class, next).setup().get();
		idle();
		ListView list = (ListView) result.findViewById(R.id.ListView);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(FactoryIndex.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// Saving state must include the view hierarchy, so the list position survives a rebuild.
		Bundle saved = new Bundle();
		result.onSaveInstanceState(saved);
		assertTrue(saved.containsKey("android:viewHierarchyState"));
		// After a refresh the count stays 2, so refreshing replaces the rows rather than appending
		// a second copy.
		result.onRefresh();
		idle();
		assertEquals(2, list.getAdapter().getCount());

		// The same intent is reused with a key that matches no factory, and the empty-state view
		// must be visible.
		next.putExtra("strGoodsSearchKey", "没有这家");
		result = Robolectric.buildActivity(SearchResult.class, next).setup().get();
		idle();
		assertEquals(View.VISIBLE, result.findViewById(R.id.tvNoData).getVisibility());

		// pause/resume on SearchIndex rebuilds the history from what was searched above. The 管业
		// entry must relaunch that search, and tvClear must empty the list.
		controller.pause().resume();
		TextView word = (TextView) withText(search.findViewById(R.id.llHistory), "管业");
		word.performClick();
		assertEquals("管业", shadowOf(search).getNextStartedActivity().getStringExtra("strGoodsSearchKey"));
		search.findViewById(R.id.tvClear).performClick();
		assertEquals(0, ((ViewGroup) search.findViewById(R.id.llHistory)).getChildCount());
	}

	@Test
	public void loginFromThePersonTabShowsTheHeaderAndMenu() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		idle();
		main.findViewById(R.id.btn_personal).performClick();
		idle();
		// When logged out, the person header text is gone and the login button leads to
		// LoginActivity with a toast.
		assertEquals(View.GONE, main.findViewById(R.id.tvUserName).getVisibility());
		main.findViewById(R.id.btnLogin).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// Phone 13900000011 belongs to user 11 in the test backend. The wrong password 654321 must
		// leave the user name null, and only 123456 logs in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.etPhone)).setText("13900000011");
		((EditText) login.findViewById(R.id.etPassword)).setText("654321");
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(DemoApplication.getInstance().getUserName());
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		// The application stores the user id as a string ("11"), not the phone number. Success
		// finishes LoginActivity.
		assertEquals("11", DemoApplication.getInstance().getUserName());
		assertTrue(login.isFinishing());

		// Replays the lifecycle MainActivity goes through when login returns on top of it, so the
		// person tab reloads with the user's name and hides the login button.
		controller.pause().stop().restart().start().resume();
		idle();
		TextView header = (TextView) main.findViewById(R.id.tvUserName);
		assertEquals("你好！李明\n欢迎来到品代网!", header.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.btnLogin).getVisibility());
		main.findViewById(R.id.tvMycollect).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonCollect.class.getName(), next.getComponent().getClassName());
		// The collect screen gets the logged-in id as the int extra userProxyId.
		assertEquals(11, next.getIntExtra("userProxyId", 0));
		main.findViewById(R.id.btnSetting).performClick();
		assertEquals(MySetting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Clearing the user name and resuming makes change-password and the avatar both redirect
		// to LoginActivity.
		DemoApplication.getInstance().setUserName(null);
		controller.pause().resume();
		for (int id : new int[]{R.id.tvChangePwd, R.id.imguserFace}) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void registerWithTheSmsCodeLogsTheNewUserIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvRegister).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		// A phone the backend has not seen, so the first registration cannot collide with earlier
		// runs.
		String phone = TestBackend.newPhone();
		((EditText) register.findViewById(R.id.etPhone)).setText(phone);
		register.findViewById(R.id.btnGetCode).performClick();
		idle();
		// Asking for a code fills the 6-character code field by itself, so the test never types
		// one.
		assertEquals(6, ((EditText) register.findViewById(R.id.etCode)).getText().length());
		((EditText) register.findViewById(R.id.etPassword)).setText("abc123");
		register.findViewById(R.id.btnRegister).performClick();
		idle();
		String id = DemoApplication.getInstance().getUserName();
		// The new user's id is read back from the application and its backend record must carry
		// the registered phone.
		assertEquals(phone, HostService.GetuserGetInfo(Integer.parseInt(id)).getPhoneNo());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Delivering RESULT_OK for the register request must make LoginActivity finish as well.
		shadowOf(login).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());

		// A second registration with the same phone must be refused with the already-registered
		// toast.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) again.findViewById(R.id.etPhone)).setText(phone);
		again.findViewById(R.id.btnGetCode).performClick();
		idle();
		again.findViewById(R.id.btnRegister).performClick();
		idle();
		assertEquals("该手机号码已注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsToggleClearCacheAboutDiagnoseAndLogout() {
		login(11);
		MySetting setting = Robolectric.buildActivity(MySetting.class).setup().get();
		View open = setting.findViewById(R.id.iv_switch_open_notification);
		// The preference may carry over from an earlier test, so the toggle is checked against the
		// state before the click, not against a fixed value.
		boolean wasOpen = open.getVisibility() == View.VISIBLE;
		setting.findViewById(R.id.rl_switch_notification).performClick();
		assertEquals(!wasOpen, open.getVisibility() == View.VISIBLE);

		// Clearing the cache asks first. Confirming closes that dialog and opens a second one
		// reporting that the cache is empty.
		setting.findViewById(R.id.tvClear).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		withText(ask.getWindow().getDecorView(), "清空").performClick();
		assertFalse(ask.isShowing());
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "缓存已清空 当前无缓存！"));

		setting.findViewById(R.id.tvAbout).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		About about = Robolectric.buildActivity(About.class, next).setup().get();
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
		setting.findViewById(R.id.ll_diagnose).performClick();
		next = shadowOf(setting).getNextStartedActivity();
		DiagnoseActivity diagnose = Robolectric.buildActivity(DiagnoseActivity.class, next).setup().get();
		assertEquals("网络状态：已连接", ((TextView) diagnose.findViewById(R.id.tvNetwork)).getText().toString());

		// Logout clears the user, closes settings and opens LoginActivity.
		setting.findViewById(R.id.btn_logout).performClick();
		assertNull(DemoApplication.getInstance().getUserName());
		assertTrue(setting.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpTopicsOpenTheirPages() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		help.findViewById(R.id.btnOrder).performClick();
		Intent next = shadowOf(help).getNextStartedActivity();
		// The order-process button passes pos 3, and SamplePage shows the matching title.
		assertEquals(3, next.getIntExtra("pos", -1));
		SamplePage page = Robolectric.buildActivity(SamplePage.class, next).setup().get();
		assertNotNull(withText(page.getWindow().getDecorView(), "订货流程"));
	}

	@Test
	public void upgradeOfferOpensTheDownloadForALoggedInUser() {
		// Without a login no upgrade popup appears. getLatestPopupWindow is global, so this check
		// comes before anything in this test opens one.
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		login(11);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("最新版本：1.1", ((TextView) pop.findViewById(R.id.tvVer)).getText().toString());
		pop.findViewById(R.id.btnOk).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NotificationUpdateActivity.class.getName(), next.getComponent().getClassName());
		// Confirming must hand the download URL to the application and open
		// NotificationUpdateActivity without the failure toast.
		assertTrue(DemoApplication.getInstance().getApkUrl().endsWith("apk/pindai-1.1.apk"));
		assertFalse("操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void imConflictAndRemovalLeadToLoginAndMessagesAreToasted() {
		login(11);
		// The IM session must be logged in before MainActivity registers its listeners. A message
		// sent to "11" is then expected as a toast.
		EMChatManager.getInstance().login("11", "123456", NONE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		EMChatManager.getInstance().sendMessage(new EMMessage("11", "您的订单已确认"), NONE);
		assertEquals("您的订单已确认", ShadowToast.getTextOfLatestToast());

		// The listener is driven directly with -1014. The test expects the user to be cleared and
		// a dialog whose confirm opens LoginActivity.
		main.new MyConnectionListener().onDisconnected(-1014);
		idle();
		assertNull(DemoApplication.getInstance().getUserName());
		Dialog conflict = ShadowDialog.getLatestDialog();
		assertNotNull(withText(conflict.getWindow().getDecorView(), "您的账号已在其他设备登录"));
		withText(conflict.getWindow().getDecorView(), "确定").performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login(11);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// With -1023 the dialog's confirm must finish MainActivity as well as opening
		// LoginActivity.
		main.new MyConnectionListener().onDisconnected(-1023);
		idle();
		Dialog removed = ShadowDialog.getLatestDialog();
		withText(removed.getWindow().getDecorView(), "确定").performClick();
		idle();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backMustBePressedTwiceWithinTwoSeconds() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// A real sleep of 2.1 s, just past the two-second window, so this press counts as a first
		// press again and must not exit. The next press falls inside the window and finishes.
		Thread.sleep(2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void firstRunGuideShowsOnceAndStepsThrough() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View guide = main.findViewById(R.id.rlFirst);
		// Visible on the first build because @Before reset the preferences. Each step image must
		// be showing when it is clicked, and after the fourth the guide hides and stays hidden in
		// a new activity.
		assertEquals(View.VISIBLE, guide.getVisibility());
		for (int id : new int[]{R.id.imgStep1, R.id.imgStep2, R.id.imgStep3, R.id.imgStep4}) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
			main.findViewById(id).performClick();
		}
		assertEquals(View.GONE, guide.getVisibility());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.rlFirst).getVisibility());
	}

	@Test
	public void cartBadgeCountsTheCheckedRows() {
		// The static map keeps entries across tests, so it is cleared before counting.
		ShopCartAdapter.ProductMap.clear();
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		addRows(dao, 0, 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		TextView badge = (TextView) main.findViewById(R.id.btv_good);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());

		// Rows 3 to 41 bring the total to 42, and showing the cart tab refreshes the badge to
		// "42".
		addRows(dao, 3, 42);
		main.findViewById(R.id.btn_product).performClick();
		idle();
		assertEquals("42", badge.getText().toString());
		// At 100 rows the badge shows "..." instead of a number. Switching away and back forces
		// another refresh.
		addRows(dao, 42, 100);
		main.findViewById(R.id.btn_index).performClick();
		main.findViewById(R.id.btn_product).performClick();
		idle();
		assertEquals("...", badge.getText().toString());

		// Per the test's name the badge counts checked rows, so clicking select-all here leaves
		// none counted and the badge becomes invisible, not gone.
		main.findViewById(R.id.imgSelectAll).performClick();
		idle();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	/**
	 * Inserts rows for i from `from` up to `to` − 1, all in factory 1 with product ids 1000 + i.
	 * For example, addRows(dao, 3, 42) adds 39 rows, ids 1003 to 1041, which do not clash with
	 * earlier calls.
	 */
	private static void addRows(UserDao dao, int from, int to) {
		for (int i = from; i < to; i++) {
			ContentValues values = new ContentValues();
			values.put("factoryId", 1);
			values.put("factoryName", "杭州西溪管业有限公司");
			values.put("productId", 1000 + i);
			values.put("productName", "产品" + i);
			values.put("productSpecName", "20mm");
			values.put("productUnit", "米");
			values.put("productColor", "灰色");
			values.put("productPrice", 2.5);
			values.put("productCnt", 1);
			values.put("UpdateTime", "20240101000000");
			dao.addShopCart(values);
		}
	}

	private static String name(ListView list, int position) {
		return ((SortModel) list.getAdapter().getItem(position)).getName();
	}

	/**
	 * Returns the single fragment that is not hidden, or null if all are hidden. The assertNull
	 * fails as soon as a second visible one is found.
	 */
	private static Fragment visibleFragment(MainActivity main) {
		Fragment visible = null;
		List<Fragment> all = main.getSupportFragmentManager().getFragments();
		for (Fragment f : all) {
			if (!f.isHidden()) {
				assertNull(visible);
				visible = f;
			}
		}
		return visible;
	}
}
