/*
 * Checks the rules under the catalogue flows against the test backend and the local cart database:
 * who may apply to be an agent, how brand and type filters combine and when paging ends, how cart
 * adds merge by spec, and where the collect state comes from. The tests reuse CatalogueJobsTest's
 * intent builders and dialog click along with JobTest's idle, popup and login helpers, calling
 * idle() before each result is read. Where a rule depends on server state, that state is seeded
 * through HostService before the screen opens.
 */
package com.garvaza.pindai.index;

import static com.garvaza.pindai.index.CatalogueJobsTest.click;
import static com.garvaza.pindai.index.CatalogueJobsTest.factory;
import static com.garvaza.pindai.index.CatalogueJobsTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.UserDao;
import com.garvaza.JobTest;
import com.garvaza.cruise.fragment.LoginActivity;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules the catalogue jobs rest on: agent application refusals, the filters and the end of
 * paging, the cart row merge, and the collect state.
 */
public class CatalogueRulesTest extends JobTest {

	@Test
	public void agentApplicationIsRefusedForAnAgencyOrAPendingOne() {
		// seed: user 11 is the accepted 区域代理 of factory 1
		login(11);
		// FactoryIndex checks the agency before sending, so the refusal is a toast and no
		// application reaches the server.
		FactoryIndex a = Robolectric.buildActivity(FactoryIndex.class, factory(FactoryIndex.class, 1, "西溪管业")).setup().get();
		idle();
		a.findViewById(R.id.btnAgency).performClick();
		idle();
		click(ShadowDialog.getLatestDialog(), "申请总代理");
		idle();
		assertEquals("已经有区域代理", ShadowToast.getTextOfLatestToast());
		// No application row holds user 11's phone, which shows nothing was sent.
		for (SampleModel m : HostService.GetProxyApply(1, 0, 1, 0)) {
			assertFalse("13900000011".equals(m.getParm2()));
		}
		// FactoryDetail applies without asking first: the server's refusal is shown
		FactoryDetail d = Robolectric.buildActivity(FactoryDetail.class, factory(FactoryDetail.class, 1, "西溪管业")).setup().get();
		idle();
		d.findViewById(R.id.btnAgency).performClick();
		idle();
		click(ShadowDialog.getLatestDialog(), "申请总代理");
		idle();
		// The refusal comes back from the server and names the factory, 西溪管业.
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已经是西溪管业的区域代理"));

		// a pending application is no agency yet, so the screen sends it and the server refuses
		login(TestBackend.newUser());
		FactoryIndex b = Robolectric.buildActivity(FactoryIndex.class, factory(FactoryIndex.class, 2, "湖畔厨卫")).setup().get();
		idle();
		// Two applications in a row: the first stays pending, the second is refused by the server
		// because a pending one exists.
		for (int i = 0; i < 2; i++) {
			b.findViewById(R.id.btnAgency).performClick();
			idle();
			click(ShadowDialog.getLatestDialog(), "申请乡镇代理");
			idle();
		}
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已申请湖畔厨卫的代理，请等待审核"));
	}

	@Test
	public void brandFilterHoldsAfterAnOutsideDismissAndPagingStopsAtTheEnd() {
		DemoApplication.getInstance().setUserName(null);
		KindsActivity a = Robolectric.buildActivity(KindsActivity.class,
				new Intent(DemoApplication.getInstance(), KindsActivity.class).putExtra("inputType", 0)).setup().get();
		idle();
		GridView grid = (GridView) a.findViewById(R.id.GridView);
		// Scrolling to the end twice still leaves 18: the second page was the last, and a further
		// scroll loads nothing.
		scrollToEnd(grid);
		scrollToEnd(grid);
		assertEquals(18, grid.getAdapter().getCount());

		// 浦江管业 picked, the popup closed by a touch outside, then a type picked
		a.findViewById(R.id.btnClass1).performClick();
		// Position 0 of the brand popup is 浦江管业; the popup is dismissed without OK, yet the choice
		// still holds once a type is picked.
		popupList().performItemClick(null, 0, 0);
		latestPopup().dismiss();
		a.findViewById(R.id.btnClass2).performClick();
		popupList().performItemClick(null, 1, 1);
		idle();
		assertEquals("浦江管业", text(a, R.id.btnClass1));
		assertEquals(2, grid.getAdapter().getCount());
		// Both products left belong to factory 7, the chosen brand.
		for (int i = 0; i < 2; i++) {
			assertEquals(7, ((com.garvaza.cruise.model.ProductListModel) grid.getAdapter().getItem(i)).getFactoryId());
		}
		// Two results fit on one page, so a further scroll adds nothing.
		scrollToEnd(grid);
		assertEquals(2, grid.getAdapter().getCount());

		// a brand picked and unpicked again leaves no brand filter
		a.findViewById(R.id.btnClass1).performClick();
		// Tapping the same brand twice toggles it off, and after OK the grid widens from 2 to 7.
		popupList().performItemClick(null, 0, 0);
		popupList().performItemClick(null, 0, 0);
		latestPopup().getContentView().findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals(7, grid.getAdapter().getCount());
	}

	@Test
	public void cartAddsMergeIntoTheirSpecRowAndBuyNowSetsTheCount() {
		login(TestBackend.newUser());
		ProductDetail a = Robolectric.buildActivity(ProductDetail.class, product(1)).setup().get();
		idle();
		UserDao dao = new UserDao(a);
		// Two adds of the default spec merge into one row of count 2 rather than two rows.
		a.findViewById(R.id.btnShopcartAdd).performClick();
		a.findViewById(R.id.btnShopcartAdd).performClick();
		assertEquals(2, dao.getShopCart(1, "20mm", "米", "灰色").getProductCnt());

		// another spec after a merge gets a row of its own
		View pop = pickUnit(a, 1);
		pop.findViewById(R.id.btnAdd).performClick();
		idle();
		a.findViewById(R.id.btnShopcartAdd).performClick();
		List<ShopCartModel> cart = dao.getShopCartList("");
		assertEquals(2, cart.size());
		assertEquals(2, dao.getShopCart(1, "20mm", "米", "灰色").getProductCnt());
		assertEquals(1, dao.getShopCart(1, "25mm", "根", "灰色").getProductCnt());

		// buy now replaces the row's count with the chosen one
		pop = pickUnit(a, 0);
		// Unit 0 with two plus taps gives count 3; buy now overwrites the 20mm row's 2 with 3 and
		// passes only that row's id as select.
		pop.findViewById(R.id.plus).performClick();
		pop.findViewById(R.id.plus).performClick();
		pop.findViewById(R.id.btnAdd).performClick();
		idle();
		a.findViewById(R.id.btnBuyNow).performClick();
		ShopCartModel row = dao.getShopCart(1, "20mm", "米", "灰色");
		assertEquals(3, row.getProductCnt());
		assertEquals("" + row.getID(), next(a).getStringExtra("select"));

		// a count of 0 is refused
		a.findViewById(R.id.rlProSpec).performClick();
		// From 3, three minus taps bring the count to 0, which the add button refuses with a
		// toast.
		for (int i = 0; i < 3; i++) {
			pop.findViewById(R.id.minus).performClick();
		}
		pop.findViewById(R.id.btnAdd).performClick();
		assertEquals("数量不可以为零！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectStateComesFromTheServerAndNeedsALogin() {
		int uid = TestBackend.newUser();
		// Collections of factory 2 and product 5 are seeded straight on the server, so the screens
		// must read their state from it.
		collect(uid, "C_factoryCollect", "factoryId", 2);
		collect(uid, "C_productCollect", "productId", 5);
		login(uid);
		FactoryDetail d = Robolectric.buildActivity(FactoryDetail.class, factory(FactoryDetail.class, 2, "湖畔厨卫")).setup().get();
		idle();
		assertEquals(R.drawable.btn_love_s, icon(d, R.id.imgCollect));
		d.findViewById(R.id.imgCollect).performClick();
		idle();
		assertEquals(R.drawable.btn_love_u, icon(d, R.id.imgCollect));
		assertTrue(HostService.GetMyCollect(uid).isEmpty());

		ProductDetail p = Robolectric.buildActivity(ProductDetail.class, product(5)).setup().get();
		idle();
		assertEquals(R.drawable.btn_love_s, icon(p, R.id.iv_collect));
		p.findViewById(R.id.iv_collect).performClick();
		idle();
		assertEquals("收藏取消!", ShadowToast.getTextOfLatestToast());
		assertTrue(HostService.GetMyProductCollect(uid).isEmpty());

		DemoApplication.getInstance().setUserName(null);
		ActivityController<FactoryDetail> c = Robolectric.buildActivity(FactoryDetail.class, factory(FactoryDetail.class, 2, "湖畔厨卫")).setup();
		FactoryDetail out = c.get();
		idle();
		// Logged out, the heart shows uncollected, and a tap sends the user to LoginActivity with
		// the login_please toast instead of calling the server.
		assertEquals(R.drawable.btn_love_u, icon(out, R.id.imgCollect));
		out.findViewById(R.id.imgCollect).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), next(out).getComponent().getClassName());
		assertEquals(out.getString(R.string.login_please), ShadowToast.getTextOfLatestToast());

		// Back from LoginActivity, the new login is seen: collect goes to the server.
		login(uid);
		// Pausing and resuming, as on return from LoginActivity, lets the screen see the new
		// login.
		c.pause().resume();
		out.findViewById(R.id.imgCollect).performClick();
		idle();
		assertEquals(1, HostService.GetMyCollect(uid).size());
	}

	/** Opens the spec popup and picks a unit: the spec grid then holds that unit's specs, first one chosen. */
	private static View pickUnit(ProductDetail a, int unit) {
		a.findViewById(R.id.rlProSpec).performClick();
		View pop = latestPopup().getContentView();
		((GridView) pop.findViewById(R.id.GridViewUnit)).performItemClick(null, unit, unit);
		return pop;
	}

	private static int icon(Activity a, int id) {
		// Reads the drawable resource the ImageView was given, which tells btn_love_s (collected)
		// from btn_love_u.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void collect(int uid, String method, String key, int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", uid);
		map.put(key, id);
		map.put("status", 0);
		// The seed must succeed, so a bad seed fails here rather than in the screen checks later.
		assertTrue(HostService.CommonMethod(map, method).Success());
	}
}
