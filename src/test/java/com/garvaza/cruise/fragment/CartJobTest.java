/*
 * Drives the kinds, quick-order and cart tabs of MainActivity, and the QuickOrder and
 * QuickActivity screens, against the in-process backend. Cart rows are written straight into the
 * local database through UserDao, and the same DAO is read back to check what a tap changed. The
 * helpers at the end open a filter popup and pick a row by its shown name, scroll a row into view,
 * and read factory names from a list's adapter. Because all job tests share one sandbox, static
 * app state is reset before each test so that no earlier selection changes totals or submitted
 * ids.
 */
package com.garvaza.cruise.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.UserDao;
import com.garvaza.JobTest;
import com.garvaza.cruise.adapter.ShopCartAdapter;
import com.garvaza.cruise.adapter.ShopCartQuickAdapter;
import com.garvaza.cruise.model.FactoryListModel;
import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.pindai.R;
import com.garvaza.pindai.shopcart.CharacteristicFragment;
import com.garvaza.pindai.shopcart.QuickActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds, quick-order and cart tabs, run from the launcher: factory filters and paging, the
 * quick order into the local cart, and the cart's selection, totals, delete and submit.
 */
public class CartJobTest extends JobTest {
	/**
	 * Built afresh before each test over the application context; addRow seeds rows through it,
	 * and the tests read counts back from it after screen actions.
	 */
	private UserDao dao;

	@Before
	public void emptyCart() {
		// A null user name means no one is logged in; tests that need a user call login before
		// building the next screen.
		DemoApplication.getInstance().setUserName(null);
		// These static values live as long as the sandbox, so the city and the cart adapters'
		// selection maps are cleared here; a selection left over from another test would shift
		// totals and submitted ids.
		DemoApplication.DoingCity = "杭州市";
		ShopCartAdapter.ProductMap.clear();
		ShopCartAdapter.FactoryMap.clear();
		ShopCartQuickAdapter.map.clear();
		dao = new UserDao(RuntimeEnvironment.getApplication());
	}

	@Test
	public void kindsTabFiltersFactoriesAndPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.btn_classify).performClick();
		idle();
		View kinds = main.getSupportFragmentManager().getFragments().get(1).getView();
		ListView list = (ListView) kinds.findViewById(R.id.ListView);
		// The first page holds 5 factories. Asking for row 4, the last one, scrolls the list to
		// its end and loads a second page, giving 8. The count staying at 8 after row 7 shows that
		// no further page follows.
		assertEquals(5, list.getAdapter().getCount());
		row(list, 4);
		assertEquals(8, list.getAdapter().getCount());
		row(list, 7);
		assertEquals(8, list.getAdapter().getCount());

		pick(kinds, R.id.btnClass1, "管材管道");
		assertEquals(names("杭州西溪管业有限公司", "上海浦江管业有限公司"), names(list));
		// The type popup is confirmed with its 确定 button, and only then does the list narrow to
		// one factory.
		kinds.findViewById(R.id.btnClass2).performClick();
		ListView types = popupList();
		types.performItemClick(null, 3, 3);
		withText(latestPopup().getContentView(), "确定").performClick();
		idle();
		assertEquals(names("杭州西溪管业有限公司"), names(list));

		// Choosing row 1 and then cancelling leaves the type filter unchanged, and the next
		// assertion still sees one factory.
		kinds.findViewById(R.id.btnClass2).performClick();
		popupList().performItemClick(null, 1, 1);
		withText(latestPopup().getContentView(), "取消").performClick();
		// Picking an area also fills the town button with a town, here 西溪街道.
		pick(kinds, R.id.btnClass3, "西湖区");
		assertEquals("西溪街道", ((Button) kinds.findViewById(R.id.btnClass4)).getText().toString());
		assertEquals(names("杭州西溪管业有限公司"), names(list));
		pick(kinds, R.id.btnClass4, "乡镇");
		assertEquals(names("杭州西溪管业有限公司"), names(list));

		// Leaving for the home tab and coming back resets the filters: the area button shows its
		// label again and the list returns to the first page of 5.
		main.findViewById(R.id.btn_index).performClick();
		main.findViewById(R.id.btn_classify).performClick();
		idle();
		assertEquals("区域", ((Button) kinds.findViewById(R.id.btnClass3)).getText().toString());
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void quickTabChoosesKindsAndAddsToTheCart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// Before anyone logs in, tapping the factory field brings up a dialog that asks the user
		// to apply as a factory agent.
		main.findViewById(R.id.btn_apply).performClick();
		idle();
		main.findViewById(R.id.tvSFactory).performClick();
		assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "如需快速下单\n请先申请厂家代理") != null);

		login(11);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.btn_apply).performClick();
		idle();
		// Fragment index 2 is the quick tab, as the tab buttons add their fragments.
		View quick = main.getSupportFragmentManager().getFragments().get(2).getView();
		pick(quick, R.id.tvSFactory, "杭州西溪管业有限公司");
		assertEquals("管材管道", text(quick, R.id.tvSSeries));
		pick(quick, R.id.tvSKindLarge, "PVC管");
		pick(quick, R.id.tvSKindSmall, "穿线管");
		// The quick order opens with the ids of the chosen factory, series and kinds as int
		// extras.
		quick.findViewById(R.id.btquikok).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("factoryId", 0));
		assertEquals(1, next.getIntExtra("seriesId", 0));
		assertEquals(102, next.getIntExtra("typeId", 0));
		assertEquals(1022, next.getIntExtra("subTypeId", 0));
		// Changing the series makes the kinds follow it, so the next intent carries kind ids of
		// the new series (601 and 6011).
		pick(quick, R.id.tvSSeries, "电线电缆");
		quick.findViewById(R.id.btquikok).performClick();
		Intent other = shadowOf(main).getNextStartedActivity();
		assertEquals(601, other.getIntExtra("typeId", 0));
		assertEquals(6011, other.getIntExtra("subTypeId", 0));

		QuickActivity detail = Robolectric.buildActivity(QuickActivity.class, next).setup().get();
		idle();
		assertEquals("杭州西溪管业有限公司/管材管道/PVC管/穿线管", text(detail.getWindow().getDecorView(), R.id.tvLink));
		ListView specs = (ListView) detail.findViewById(R.id.productListView);
		assertEquals(2, specs.getAdapter().getCount());
		// Two plus taps on the first spec give a total of twice its unit price, formatted to two
		// decimals.
		View first = specs.getChildAt(0);
		first.findViewById(R.id.plus).performClick();
		first.findViewById(R.id.plus).performClick();
		double price = ((ShopCartModel) specs.getAdapter().getItem(0)).getProductPrice();
		assertEquals("总价:¥" + String.format("%.2f", 2 * price), text(detail.getWindow().getDecorView(), R.id.tvProAllPrice));
		// A second add with an unchanged count still leaves 2 rather than 4, and after one more
		// plus the row holds 3 rather than 5. Adding writes the shown count into a single cart row
		// instead of summing.
		detail.findViewById(R.id.btnAddShopCart).performClick();
		assertEquals(2, cart().get(0).getProductCnt());
		detail.findViewById(R.id.btnAddShopCart).performClick();
		assertEquals(2, cart().get(0).getProductCnt());
		idle();
		specs.getChildAt(0).findViewById(R.id.plus).performClick();
		detail.findViewById(R.id.btnAddShopCart).performClick();
		assertEquals(1, cart().size());
		assertEquals(3, cart().get(0).getProductCnt());
		// a count cleared in the popup is 0, and 0 chooses nothing
		idle();
		View again = specs.getChildAt(0);
		again.findViewById(R.id.plus).performClick();
		again.findViewById(R.id.plus).performClick();
		enter(again, "");
		// A minus tap after the count has been cleared keeps the total at 0 items.
		again.findViewById(R.id.minus).performClick();
		assertEquals("共0件", text(detail.getWindow().getDecorView(), R.id.tvProNum));
		again.findViewById(R.id.plus).performClick();
		enter(again, "0");
		assertEquals("共0件", text(detail.getWindow().getDecorView(), R.id.tvProNum));

		// Choosing the second unit on the first product reloads the specs: one spec is left, sold
		// in 根.
		ListView products = (ListView) detail.findViewById(R.id.classListView);
		Spinner units = (Spinner) products.getChildAt(0).findViewById(R.id.spinner);
		units.setSelection(1);
		idle();
		assertEquals(1, specs.getAdapter().getCount());
		assertEquals("根", ((ShopCartModel) specs.getAdapter().getItem(0)).getProductUnit());
	}

	@Test
	public void characteristicListOutlivesItsViewAndARecreation() {
		// Only factoryId is passed in; the fragment under test is added by hand below.
		ActivityController<QuickActivity> c = Robolectric.buildActivity(QuickActivity.class, new Intent().putExtra("factoryId", 1)).setup();
		FragmentManager fm = c.get().getSupportFragmentManager();
		CharacteristicFragment f = new CharacteristicFragment(1, "杭州西溪管业有限公司", 7, new ArrayList<ShopCartModel>(), 1, 102, 1022, 0);
		fm.beginTransaction().add(android.R.id.content, f, "chara").commitNow();
		// Each detach and attach rebuilds the fragment's view. Together with the recreation below,
		// this checks that the list survives every rebuild.
		for (int i = 0; i < 2; i++) {
			fm.beginTransaction().detach(f).commitNow();
			fm.beginTransaction().attach(f).commitNow();
		}
		c.recreate();
		idle();
		ListView rows = (ListView) c.get().getSupportFragmentManager().findFragmentByTag("chara").getView().findViewById(R.id.list);
		// The action ends in the 7 passed to the fragment's constructor. The broadcast sets the
		// count of row 0 to 3, and the row shown after all the rebuilds must display it.
		c.get().sendBroadcast(new Intent("com.CharaFragment7").putExtra("fposition", 0).putExtra("count", 3));
		idle();
		assertEquals("3", text(row(rows, 0), R.id.acount));
	}

	@Test
	public void quickOrderOfAFactoryStartsFromThatFactory() {
		login(11);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickOrder.class);
		intent.putExtra("factoryId", 1);
		intent.putExtra("factoryName", "杭州西溪管业有限公司");
		// The screen is only created and started. Tapping the large-kind field at this point
		// brings up the "no kinds" dialog rather than a list.
		ActivityController<QuickOrder> controller = Robolectric.buildActivity(QuickOrder.class, intent).create().start();
		controller.get().findViewById(R.id.tvSKindLarge).performClick();
		assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "暂无产品大类") != null);
		// After the rest of the lifecycle and a recreation, exactly one fragment is attached, so
		// recreating must not add a second one.
		QuickOrder order = controller.postCreate(null).resume().visible().recreate().get();
		assertEquals(1, order.getSupportFragmentManager().getFragments().size());
		idle();
		View root = order.getWindow().getDecorView();
		// The factory comes from the intent, and the first large and small kinds are chosen
		// without any tap, which is why sub-kind 1011 goes out.
		assertEquals("杭州西溪管业有限公司", text(root, R.id.tvSFactory));
		assertEquals("PPR管", text(root, R.id.tvSKindLarge));
		assertEquals("冷水管", text(root, R.id.tvSKindSmall));
		root.findViewById(R.id.btquikok).performClick();
		assertEquals(1011, shadowOf(order).getNextStartedActivity().getIntExtra("subTypeId", 0));
	}

	@Test
	public void cartTabSelectsCountsDeletesAndSubmits() {
		// This row is written before anyone logs in; the later count of 3 shows that it is not
		// among the logged-in user's rows.
		addRow(1, 9, "20mm", 1, 30.6);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.btn_product).performClick();
		idle();
		View goods = main.getSupportFragmentManager().getFragments().get(3).getView();
		// Submitting while logged out shows a toast and opens LoginActivity instead of
		// OrderConfirm.
		goods.findViewById(R.id.btnSubmit2).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login(11);
		int a = addRow(1, 1, "20mm", 2, 30.6), b = addRow(1, 2, "25mm", 1, 10), c = addRow(2, 21, "单槽", 3, 5);
		// Switching away from the cart tab and back reloads the cart, picking up the rows just
		// written.
		main.findViewById(R.id.btn_index).performClick();
		main.findViewById(R.id.btn_product).performClick();
		idle();
		ListView list = (ListView) goods.findViewById(R.id.ListView);
		assertEquals(3, list.getAdapter().getCount());
		// All rows start out selected: 2×30.6 + 1×10 + 3×5 = 86.20.
		assertEquals("合计： ¥86.20", text(goods, R.id.tvProAllPrice));
		list.getChildAt(1).findViewById(R.id.imgSelect).performClick();
		idle();
		// Deselecting row b removes its 10, giving 76.20. The item count counts selected rows (2),
		// not pieces (which would be 5).
		assertEquals("共 2 件", text(goods, R.id.tvProNum));
		assertEquals("合计： ¥76.20", text(goods, R.id.tvProAllPrice));
		// The submit passes the selected row ids, comma-joined in list order, as the "select"
		// extra.
		goods.findViewById(R.id.btnSubmit2).performClick();
		assertEquals(a + "," + c, submitted(main));

		goods.findViewById(R.id.imgSelectAll).performClick();
		assertEquals("合计：¥86.20", text(goods, R.id.tvProAllPrice));
		goods.findViewById(R.id.btnSubmit2).performClick();
		assertEquals(a + "," + b + "," + c, submitted(main));
		// Plus on row a writes count 3 to the database at once, and the total becomes 3×30.6 + 10
		// + 15 = 116.80.
		list.getChildAt(0).findViewById(R.id.plus).performClick();
		assertEquals(3, dao.getShopCartList("").get(0).getProductCnt());
		assertEquals("合计： ¥116.80", text(goods, R.id.tvProAllPrice));

		// A second tap on select-all clears every selection.
		goods.findViewById(R.id.imgSelectAll).performClick();
		assertEquals("共0件", text(goods, R.id.tvProNum));
		goods.findViewById(R.id.btnSubmit2).performClick();
		assertEquals("没有可以提交的商品", ShadowToast.getTextOfLatestToast());
		goods.findViewById(R.id.ivLajitong).performClick();
		assertEquals("请先选中需要删除的商品！", ShadowToast.getTextOfLatestToast());

		// Row 2 is factory 2's row; its factory check-box selects that factory's rows. Confirming
		// the dialog with 是 deletes one of the three rows from both the database and the list.
		row(list, 2).findViewById(R.id.imgSelectFactAll).performClick();
		goods.findViewById(R.id.ivLajitong).performClick();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
		idle();
		assertEquals(2, dao.getShopCartList("").size());
		assertEquals(2, list.getAdapter().getCount());
	}

	/** The row at position, scrolled into view. */
	private static View row(ListView list, int position) {
		// Unlike the base class's row, which builds a detached view from the adapter, this returns
		// the view the list actually shows, so clicks reach that row's listeners. ListView holds
		// only visible children, hence the offset: position 7 with first visible 3 is child 4.
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String submitted(MainActivity main) {
		// Consumes the next started intent, so each submit must be checked before the next one.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderConfirm.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("select");
	}

	private int addRow(int factoryId, int productId, String spec, int cnt, double price) {
		ContentValues values = new ContentValues();
		values.put("factoryId", factoryId);
		// Factory 1 gets its own name and every other id gets the second name, so rows group by
		// factory in the cart.
		values.put("factoryName", factoryId == 1 ? "杭州西溪管业有限公司" : "杭州湖畔厨卫有限公司");
		values.put("productId", productId);
		values.put("productName", "产品" + productId);
		values.put("productSpecName", spec);
		values.put("productUnit", "米");
		values.put("productColor", "灰色");
		values.put("productPrice", price);
		values.put("productCnt", cnt);
		values.put("UpdateTime", "20240101000000");
		dao.addShopCart(values);
		// The new id is found by product, spec, unit and colour, so each call within a test needs
		// a distinct product and spec.
		return dao.getShopCart(productId, spec, "米", "灰色").getID();
	}

	private List<ShopCartModel> cart() {
		return dao.getShopCartList("");
	}

	/** Types count into the popup that the row's count opens, and submits it. */
	private static void enter(View row, String count) {
		// The count view opens a popup; the EditText and submit button are both looked up in the
		// latest popup after that tap.
		row.findViewById(R.id.tv_account).performClick();
		((EditText) latestPopup().getContentView().findViewById(R.id.ed_num)).setText(count);
		latestPopup().getContentView().findViewById(R.id.btn_submit).performClick();
	}

	/** Opens the filter under button and picks the row named name. */
	private static void pick(View root, int button, String name) {
		// Rows are matched on getParm1 of each SampleModel in the popup's adapter. The idle after
		// the click lets the filtered load land before the caller asserts.
		root.findViewById(button).performClick();
		ListView list = popupList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((com.garvaza.cruise.model.SampleModel) list.getAdapter().getItem(i)).getParm1())) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		// The test then fails naming the row that the popup did not offer.
		throw new AssertionError(name + " not offered");
	}

	/**
	 * Builds a List so that assertEquals compares element by element, in order, with
	 * names(ListView).
	 */
	private static List<String> names(String... names) {
		List<String> r = new ArrayList<String>();
		for (String n : names) {
			r.add(n);
		}
		return r;
	}

	private static List<String> names(ListView list) {
		List<String> r = new ArrayList<String>();
		// Reads the adapter's items rather than the child views, so rows that are not laid out are
		// counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			r.add(((FactoryListModel) list.getAdapter().getItem(i)).getFactoryName());
		}
		return r;
	}
}
