/*
 * Drives each catalogue screen under Robolectric from the intent its callers build, then checks
 * what it shows and what it hands on. The checks cover the next started intent, the toast or
 * dialog, and the rows the test backend or the local cart database now hold. Every test builds its
 * activity with factory() or product(), waits with idle() for the server replies, and clicks only
 * after that, since the shown fields come from those replies. Login state sits in DemoApplication,
 * so a login made mid-flow is followed by a pause and resume of the controller before the next
 * click. The static helpers at the end are shared with CatalogueRulesTest.
 */
package com.garvaza.pindai.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.UserDao;
import com.garvaza.JobTest;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.fragment.MainActivity;
import com.garvaza.cruise.fragment.OrderConfirm;
import com.garvaza.cruise.fragment.PhotoViewActivity;
import com.garvaza.cruise.fragment.QuickOrder;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.server.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The catalogue jobs, each from the screen that opens it with the extras its callers put.
 */
public class CatalogueJobsTest extends JobTest {

	@Test
	public void factoryIndexShowsTheStoreAndLeadsOn() {
		// No user is logged in, so the quick-order button below must first lead to LoginActivity.
		DemoApplication.getInstance().setUserName(null);
		ActivityController<FactoryIndex> c = Robolectric.buildActivity(FactoryIndex.class,
				factory(FactoryIndex.class, 1, "杭州西溪管业有限公司")).setup();
		FactoryIndex a = c.get();
		idle();
		// The extra carried the full company name, but the header shows the short name, and that
		// short name is what QuickOrder and FactoryDetail receive later.
		assertEquals("西溪管业", text(a, R.id.tvFactName));
		assertEquals("品质管材，安全用水", text(a, R.id.tvFactSlogan));
		GridView grid = (GridView) a.findViewById(R.id.GridView);
		// The store's product grid holds six products of factory 1 in the test data.
		assertEquals(6, grid.getAdapter().getCount());

		a.findViewById(R.id.btnQuick).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		String phone = TestBackend.newPhone();
		// register gives the new user's id as a string in getRet, parsed here for login().
		int uid = Integer.parseInt(TestBackend.register(phone, "pw1234").getRet());
		login(uid);
		// The pause and resume lets the already open screen see the login made after it started.
		c.pause().resume();
		a.findViewById(R.id.btnQuick).performClick();
		Intent quick = next(a);
		assertEquals(QuickOrder.class.getName(), quick.getComponent().getClassName());
		assertEquals(1, quick.getIntExtra("factoryId", 0));
		assertEquals("西溪管业", quick.getStringExtra("factoryName"));

		a.findViewById(R.id.btnService).performClick();
		// The service button asks first; only the 确定 choice starts the ACTION_CALL intent with the
		// store's number.
		click(ShadowDialog.getLatestDialog(), "确定");
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-0000-0000", call.getDataString());

		a.findViewById(R.id.rlFactory).performClick();
		Intent detail = next(a);
		assertEquals(FactoryDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("西溪管业", detail.getStringExtra("factoryName"));
		a.findViewById(R.id.tvFactMore).performClick();
		Intent more = next(a);
		assertEquals(ProductMore.class.getName(), more.getComponent().getClassName());
		assertEquals(1, more.getIntExtra("factoryId", 0));
		// Item 0 of the grid is product 1, a PPR管, and its type travels in the Type extra.
		grid.performItemClick(null, 0, 0);
		Intent product = next(a);
		assertEquals(1, product.getIntExtra("productId", 0));
		assertEquals("PPR管", product.getStringExtra("Type"));

		a.findViewById(R.id.btnAgency).performClick();
		idle();
		// The agency button offers the agent levels in a dialog; choosing one sends the
		// application, and a second dialog confirms it was submitted.
		click(ShadowDialog.getLatestDialog(), "申请区域代理");
		idle();
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您已提交申请 请等待审核"));
		// The application is read back from the server: it carries the applicant's phone and
		// starts in the 审核中 state.
		SampleModel app = HostService.GetProxyApply(1, 0, 1, 0).get(0);
		assertEquals(phone, app.getParm2());
		assertEquals("审核中", app.getParm5());
	}

	@Test
	public void factoryDetailShowsPicturesMemoAndCertificatesAndCollects() {
		// A fresh logged-in user, so the collect button below starts from the uncollected state.
		int uid = TestBackend.newUser();
		login(uid);
		FactoryDetail a = Robolectric.buildActivity(FactoryDetail.class, factory(FactoryDetail.class, 1, "西溪管业"))
				.setup().get();
		idle();
		assertEquals("西溪管业", text(a, R.id.tvFactName));
		WebView memo = (WebView) a.findViewById(R.id.webMemo1);
		// The memo reaches the WebView as HTML data, so the check reads the payload of the last
		// loadDataWithBaseURL call.
		assertTrue(shadowOf(memo).getLastLoadDataWithBaseURL().data.contains("主营PPR管"));
		GridView profile = (GridView) a.findViewById(R.id.GridView1);
		GridView honor = (GridView) a.findViewById(R.id.GridView0);
		assertEquals(1, profile.getAdapter().getCount());
		// The honour tab hides the memo and shows the certificate grid; cell 1's image then opens
		// the photo viewer on that certificate's picture.
		a.findViewById(R.id.tvFactHonor).performClick();
		assertEquals(View.GONE, memo.getVisibility());
		assertEquals(View.VISIBLE, honor.getVisibility());
		View cell = honor.getAdapter().getView(1, null, honor);
		assertEquals("荣誉证书", ((TextView) cell.findViewById(R.id.text)).getText().toString());
		cell.findViewById(R.id.img).performClick();
		assertTrue(next(a).getStringExtra("photos").endsWith("pics/c5.png"));

		// Collect toggles: the first tap stores factory 1 for the user and the second removes it,
		// each confirmed by a toast and by the server's list.
		a.findViewById(R.id.imgCollect).performClick();
		idle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, HostService.GetMyCollect(uid).get(0).getFactoryId());
		a.findViewById(R.id.imgCollect).performClick();
		idle();
		assertEquals("收藏取消", ShadowToast.getTextOfLatestToast());
		assertTrue(HostService.GetMyCollect(uid).isEmpty());

		a.findViewById(R.id.btnAgency).performClick();
		idle();
		click(ShadowDialog.getLatestDialog(), "申请乡镇代理");
		idle();
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您已提交申请 请等待审核"));

		// The banner image opens PhotoViewActivity with a single photo path, so its pager holds
		// one page.
		a.findViewById(R.id.imgFact).performClick();
		Intent photo = next(a);
		assertTrue(photo.getStringExtra("photos").endsWith("pics/banner1.png"));
		ActivityController<PhotoViewActivity> viewer = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup();
		ViewPager pager = (ViewPager) ((ViewGroup) viewer.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getAdapter().getCount());
		Bundle saved = new Bundle();
		// Saving the viewer's state writes the view hierarchy into the bundle.
		viewer.saveInstanceState(saved);
		assertTrue(saved.containsKey("android:viewHierarchyState"));
	}

	@Test
	public void kindsListsASeriesWithFiltersAndPages() {
		DemoApplication.getInstance().setUserName(null);
		// inputType 0 opens the 管材管道 series, as the title check shows.
		KindsActivity a = Robolectric.buildActivity(KindsActivity.class,
				new Intent(DemoApplication.getInstance(), KindsActivity.class).putExtra("inputType", 0)).setup().get();
		idle();
		assertEquals("管材管道", text(a, R.id.tvTitle));
		GridView grid = (GridView) a.findViewById(R.id.GridView);
		// The series shows 16 products first; scrolling to the end loads the next page, which
		// brings 2 more, 18 in all.
		assertEquals(16, grid.getAdapter().getCount());
		scrollToEnd(grid);
		assertEquals(18, grid.getAdapter().getCount());

		a.findViewById(R.id.btnClass1).performClick();
		// Row 1 of the brand popup is 西溪管业; picking it and pressing OK renames the button and
		// narrows the grid from 18 to 15.
		ListView list = popupList();
		assertEquals("西溪管业", ((SampleModel) list.getAdapter().getItem(1)).getParm1());
		list.performItemClick(null, 1, 1);
		latestPopup().getContentView().findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals("西溪管业", text(a, R.id.btnClass1));
		assertEquals(15, grid.getAdapter().getCount());

		a.findViewById(R.id.btnClass2).performClick();
		// The type and sub-type popups apply on the item tap with no OK: PVC管 leaves 5 products
		// and 穿线管 under it leaves 2.
		popupList().performItemClick(null, 2, 2);
		idle();
		assertEquals("PVC管", text(a, R.id.btnClass2));
		assertEquals(5, grid.getAdapter().getCount());
		a.findViewById(R.id.btnClass3).performClick();
		popupList().performItemClick(null, 2, 2);
		idle();
		assertEquals("穿线管", text(a, R.id.btnClass3));
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		Intent product = next(a);
		assertEquals(ProductDetail.class.getName(), product.getComponent().getClassName());
		assertEquals(1, product.getIntExtra("factoryId", 0));
		assertEquals("杭州西溪管业有限公司", product.getStringExtra("factoryName"));
	}

	@Test
	public void productMoreListsAFactoryWithATypeFilterAndPages() {
		ProductMore a = Robolectric.buildActivity(ProductMore.class, factory(ProductMore.class, 1, "西溪管业"))
				.setup().get();
		idle();
		GridView grid = (GridView) a.findViewById(R.id.GridView);
		// ProductMore pages the same way: 16 first, then 4 more for factory 1, 20 in all.
		assertEquals(16, grid.getAdapter().getCount());
		scrollToEnd(grid);
		assertEquals(20, grid.getAdapter().getCount());

		a.findViewById(R.id.btnScreen).performClick();
		ListView list = popupList();
		// Row 3 of the screening popup is the 穿线管 sub-type, and its label is what takes the click.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("穿线管", ((TextView) row.findViewById(R.id.tvSubTypeName)).getText().toString());
		row.findViewById(R.id.tvSubTypeName).performClick();
		idle();
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent product = next(a);
		assertEquals(ProductDetail.class.getName(), product.getComponent().getClassName());
		assertEquals(1, product.getIntExtra("factoryId", 0));
		// Item 1 under that filter carries PVC管 as its Type extra.
		assertEquals("PVC管", product.getStringExtra("Type"));
	}

	@Test
	public void productDetailPicksASpecAddsToTheCartAndBuys() {
		int uid = TestBackend.newUser();
		login(uid);
		ProductDetail a = Robolectric.buildActivity(ProductDetail.class, product(1)).setup().get();
		idle();
		assertEquals("杭州西溪管业有限公司-西溪管业冷水管1号", text(a, R.id.tvProName));
		// Price 30.6 and discount 85% belong to the default spec, 灰色 20mm 米.
		assertEquals("30.6", text(a, R.id.tvPrice));
		assertEquals("85%", text(a, R.id.tvDiscount));
		assertEquals("灰色   20mm   米", text(a, R.id.tvProSpec));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.ovalLayout1)).getChildCount());

		// Adding before opening the spec popup puts the default spec into the cart; this is the
		// second row counted further down.
		a.findViewById(R.id.btnShopcartAdd).performClick();
		assertEquals("成功加入购物车！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.rlProSpec).performClick();
		View pop = latestPopup().getContentView();
		((GridView) pop.findViewById(R.id.GridViewUnit)).performItemClick(null, 1, 0);
		pop.findViewById(R.id.plus).performClick();
		assertEquals("确定(¥:90.72)", ((TextView) pop.findViewById(R.id.btnAdd)).getText().toString());
		pop.findViewById(R.id.btnAdd).performClick();
		idle();
		// After confirming, the page price is that spec's unit price, 45.36, not the total.
		assertEquals("45.36", text(a, R.id.tvPrice));
		a.findViewById(R.id.btnBuyNow).performClick();
		Intent buy = next(a);
		assertEquals(OrderConfirm.class.getName(), buy.getComponent().getClassName());
		// The select extra names the cart rows bought: here the 25mm row with count 2, while the
		// cart as a whole holds 2 rows.
		List<ShopCartModel> cart = new UserDao(a).getShopCartList(buy.getStringExtra("select"));
		assertEquals("25mm", cart.get(0).getProductSpecName());
		assertEquals(2, cart.get(0).getProductCnt());
		assertEquals(2, new UserDao(a).getShopCartList("").size());

		a.findViewById(R.id.iv_collect).performClick();
		idle();
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, HostService.GetMyProductCollect(uid).get(0).getProductId());

		a.findViewById(R.id.rlIntoFactory).performClick();
		Intent store = next(a);
		assertEquals(FactoryIndex.class.getName(), store.getComponent().getClassName());
		assertEquals(1, store.getIntExtra("factoryId", 0));
		a.findViewById(R.id.ivShopcar).performClick();
		// The cart icon finishes this screen and starts MainActivity with its product tab selected
		// instead of the index tab.
		assertTrue(a.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next(a)).setup().get();
		idle();
		assertTrue(main.findViewById(R.id.btn_product).isSelected());
		assertFalse(main.findViewById(R.id.btn_index).isSelected());

		// a tap on the spec row before the product has loaded opens nothing
		a = startUnloaded(ProductDetail.class, product(1));
		a.findViewById(R.id.rlProSpec).performClick();
	}

	/**
	 * Builds the intent a store screen receives: the target class plus factoryId and factoryName
	 * extras.
	 */
	static Intent factory(Class<?> c, int id, String name) {
		return new Intent(DemoApplication.getInstance(), c).putExtra("factoryId", id).putExtra("factoryName", name);
	}

	/** As KindsActivity opens a product. */
	static Intent product(int id) {
		// Only the product id varies; factory 1, type PPR管 and the long company name stay fixed
		// even for products of other factories.
		return new Intent(DemoApplication.getInstance(), ProductDetail.class).putExtra("factoryId", 1)
				.putExtra("productId", id).putExtra("Type", "PPR管").putExtra("factoryName", "杭州西溪管业有限公司");
	}

	static void click(Dialog d, String label) {
		// Clicks a dialog button or list choice by its visible text, so the tests need no ids
		// inside the dialog.
		withText(d.getWindow().getDecorView(), label).performClick();
	}
}
