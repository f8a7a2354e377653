/*
 * Tests OrderConfirm and the screens around it. Cart rows are seeded straight into the local
 * database and addresses are saved through the backend, then a submit is checked by querying the
 * backend's orders with HostService. Tests that place orders start by making a fresh backend user
 * with TestBackend.newUser and logging in as them, so orders and addresses from other tests never
 * enter the counts. Results between screens are carried by hand: a started intent is fed to a
 * newly built activity, and an activity result is delivered back between pause and resume.
 */
package com.garvaza.cruise.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.UserDao;
import com.garvaza.JobTest;
import com.garvaza.cruise.model.OrderModel;
import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.pindai.person.AddressActivity;
import com.garvaza.pindai.person.AddressEdit;
import com.garvaza.pindai.person.PersonOrderUndo;
import com.garvaza.server.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * OrderConfirm from the cart and from buy now, BuySuccessfully, the new-address button of
 * OrderAddressList and MX, and the AddressSelect region picker.
 */
public class OrderConfirmJobTest extends JobTest {

	/**
	 * Writes the cart rows the screens read and reads them back after a submit to see what was
	 * removed.
	 */
	private final UserDao dao = new UserDao(RuntimeEnvironment.getApplication());

	/** A local cart row as ProductDetail adds it; gives its id. */
	private int addToCart(int user, int factoryId, int productId, String spec, double price, int cnt) {
		ContentValues v = new ContentValues();
		v.put(UserDao.SHOPCART_FactoryID, factoryId);
		v.put(UserDao.SHOPCART_FactoryName, "工厂" + factoryId);
		v.put(UserDao.SHOPCART_OWNER, user);
		v.put(UserDao.SHOPCART_ProductID, productId);
		v.put(UserDao.SHOPCART_ProductName, "商品" + productId);
		v.put(UserDao.SHOPCART_ProductSpecName, spec);
		v.put(UserDao.SHOPCART_ProductUnit, "米");
		v.put(UserDao.SHOPCART_ProductColor, "灰色");
		v.put(UserDao.SHOPCART_ProductPrice, price);
		v.put(UserDao.SHOPCART_ProductOriginalPrice, 36.0);
		v.put(UserDao.SHOPCART_ProductCnt, cnt);
		// The id returned by the insert is cast to int; it is the value the tests put in the
		// "select" extra.
		return (int) dao.addShopCart(v);
	}

	@Test
	public void cartOrderGoesOutOnePerFactoryAndLeavesTheCart() throws Exception {
		int user = TestBackend.newUser();
		login(user);
		// Saved as the default address (last argument 1), so OrderConfirm fills its address fields
		// without a pick.
		saveAddress(user, "王五", "西湖区", "西溪街道", "文三路9号", 1);
		int a = addToCart(user, 1, 1, "20mm", 30.6, 2);
		int b = addToCart(user, 2, 21, "标准款", 30.6, 1);
		int c = addToCart(user, 1, 5, "20mm", 15.72, 3);
		// This row is left out of "select", so it must remain in the cart after the order.
		int kept = addToCart(user, 3, 26, "12W", 30.6, 1);

		Bundle extras = new Bundle();
		extras.putString("select", a + "," + b + "," + c);
		OrderConfirm screen = Robolectric.buildActivity(OrderConfirm.class, new Intent().putExtras(extras)).setup().get();
		idle();
		assertEquals(3, ((ListView) screen.findViewById(R.id.ListView)).getAdapter().getCount());
		// The three selected rows total 30.6×2 + 30.6×1 + 15.72×3 = 138.96.
		assertEquals("合计： 138.96", text(screen, R.id.tvProAllPrice));
		assertEquals("浙江杭州市西湖区西溪街道", text(screen, R.id.tvProvince));
		// The phone shown is the fixed number that saveAddress writes for every address.
		assertEquals("王五  13911112222", text(screen, R.id.tvNamePhone));

		((EditText) screen.findViewById(R.id.etRemark)).setText("请上午送");
		screen.findViewById(R.id.btnSubmit).performClick();
		idle();
		assertEquals("下单成功！", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BuySuccessfully.class.getName(), next.getComponent().getClassName());
		List<ShopCartModel> cart = dao.getShopCartList("");
		assertEquals(1, cart.size());
		assertEquals(kept, cart.get(0).getID());
		// After a successful submit the button stays disabled.
		assertFalse(screen.findViewById(R.id.btnSubmit).isEnabled());

		List<OrderModel> orders = HostService.GetOrder_QueryNew(user, "", "", "", 3, 1, 0, 0);
		// The three rows span two factories, so two orders go out; factory 1's order holds rows a
		// and c, totalling 30.6×2 + 15.72×3 = 108.36.
		assertEquals(2, orders.size());
		OrderModel fac1 = orders.get(0).getFactoryId() == 1 ? orders.get(0) : orders.get(1);
		assertEquals(30.6 * 2 + 15.72 * 3, fac1.getTotalPrice(), 1e-6);
		assertEquals("待处理", fac1.getState());
		assertEquals("请上午送", fac1.getRemark());
		// The sent address shows the province as 浙江省 even though it was saved as 浙江, and it joins
		// the region to the street with an underscore.
		assertEquals("浙江省杭州市西湖区西溪街道_文三路9号", fac1.getPostAddress());
		assertEquals(2, new org.json.JSONArray(fac1.getProducts()).length());

		// BuySuccessfully: to my pending orders, or home.
		BuySuccessfully done = Robolectric.buildActivity(BuySuccessfully.class, next).setup().get();
		done.findViewById(R.id.btn_dingdandetail).performClick();
		Intent list = shadowOf(done).getNextStartedActivity();
		assertEquals(PersonOrderUndo.class.getName(), list.getComponent().getClassName());
		assertEquals(user, list.getIntExtra("userProxyId", -1));
		assertEquals(0, list.getIntExtra("state", -1));
		// A fresh screen is built because the first one has already started PersonOrderUndo.
		done = Robolectric.buildActivity(BuySuccessfully.class, next).setup().get();
		done.findViewById(R.id.btn_backindex).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyNowWithAPickedAddressKeepsThePickOverTheDefault() throws Exception {
		int user = TestBackend.newUser();
		login(user);
		saveAddress(user, "默认人", "西湖区", "西溪街道", "文三路1号", 1);
		int picked = saveAddress(user, "收货人", "上城区", "湖滨街道", "平海路2号", 0);
		int row = addToCart(user, 3, 26, "12W", 30.6, 2);

		Bundle extras = new Bundle();
		// factoryId together with a single row id is the buy-now input.
		extras.putInt("factoryId", 3);
		extras.putString("select", "" + row);
		ActivityController<OrderConfirm> confirm = Robolectric.buildActivity(OrderConfirm.class,
				new Intent().putExtras(extras)).setup();
		OrderConfirm screen = confirm.get();
		idle();
		// Before any pick, the default address is shown even though another address exists.
		assertEquals("默认人  13911112222", text(screen, R.id.tvNamePhone));

		screen.findViewById(R.id.selAddress).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
		AddressActivity book = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
		idle();
		ListView rows = (ListView) book.findViewById(R.id.ListView);
		assertEquals(2, rows.getAdapter().getCount());
		// Position 1 is the second saved address, the one returned by the second save. The address
		// book finishes and returns that address's id as "result".
		rows.performItemClick(null, 1, 1);
		assertTrue(book.isFinishing());
		assertEquals(picked, shadowOf(book).getResultIntent().getIntExtra("result", 0));

		// The result is delivered between pause and resume, the order in which Android returns to
		// a screen.
		confirm.pause();
		shadowOf(screen).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		confirm.resume();
		idle();
		assertEquals("收货人  13911112222", text(screen, R.id.tvNamePhone));
		assertEquals("浙江杭州市上城区湖滨街道", text(screen, R.id.tvProvince));

		screen.findViewById(R.id.btnSubmit).performClick();
		idle();
		List<OrderModel> orders = HostService.GetOrder_QueryNew(user, "", "", "", 0, 1, 0, 0);
		assertEquals(1, orders.size());
		assertEquals("浙江省杭州市上城区湖滨街道_平海路2号", orders.get(0).getPostAddress());
		assertEquals("收货人", orders.get(0).getPostName());
		// One order with the picked name and address, totalling 2×30.6 = 61.2, and the bought row
		// leaves the cart.
		assertEquals(61.2, orders.get(0).getTotalPrice(), 1e-6);
		assertTrue(dao.getShopCartList("").isEmpty());
	}

	@Test
	public void withoutAnAddressNothingIsOrdered() {
		int user = TestBackend.newUser();
		login(user);
		int row = addToCart(user, 1, 1, "20mm", 30.6, 1);
		Bundle extras = new Bundle();
		extras.putString("select", "" + row);
		OrderConfirm screen = Robolectric.buildActivity(OrderConfirm.class, new Intent().putExtras(extras)).setup().get();
		idle();
		// With no saved address, the add-address prompt is shown and a submit is refused with a
		// toast. No order is sent and the cart row stays.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvAddAddr).getVisibility());
		screen.findViewById(R.id.btnSubmit).performClick();
		idle();
		assertEquals("请添加收货地址!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, HostService.GetOrder_QueryNew(user, "", "", "", 3, 1, 0, 0).size());
		assertEquals(1, dao.getShopCartList("").size());
	}

	@Test
	public void addressListsOpenTheNewAddressFormOrLogin() {
		for (Class<? extends android.app.Activity> c : new Class[] {OrderAddressList.class, MX.class}) {
			// Reset on each pass, because the first pass ends logged in as user 11.
			DemoApplication.getInstance().setUserName(null);
			android.app.Activity screen = Robolectric.buildActivity(c).setup().get();
			screen.findViewById(R.id.btnRight).performClick();
			assertEquals(LoginActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

			login(11);
			screen = Robolectric.buildActivity(c).setup().get();
			screen.findViewById(R.id.btnRight).performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(AddressEdit.class.getName(), next.getComponent().getClassName());
			AddressEdit form = Robolectric.buildActivity(AddressEdit.class, next).setup().get();
			assertEquals("添加收货地址", text(form, R.id.tvTitle));
		}
	}

	@Test
	public void addressSelectAnswersTheChosenRegionAsJson() throws Exception {
		AddressSelect screen = Robolectric.buildActivity(AddressSelect.class).setup().get();
		idle();
		// OK with nothing chosen is refused with a toast.
		screen.findViewById(R.id.btnOk).performClick();
		assertEquals("请选择省/市/区", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.tvProvince).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView().findViewById(R.id.rootcategory);
		// Picking the first province also fills city, area and street with their first entries.
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals("浙江", text(screen, R.id.tvProvince));
		assertEquals("杭州市", text(screen, R.id.tvCity));
		assertEquals("西湖区", text(screen, R.id.tvArea));
		assertEquals("西溪街道", text(screen, R.id.tvStreet));

		screen.findViewById(R.id.tvArea).performClick();
		// The area tap reuses the same popup list, and position 1 is 上城区.
		list.performItemClick(null, 1, 0);
		idle();
		assertEquals("上城区", text(screen, R.id.tvArea));
		screen.findViewById(R.id.btnOk).performClick();
		// A region alone is not enough; OK also needs the detailed address.
		assertEquals("请填写详细居住地点", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.etAddress)).setText("平海路8号");
		screen.findViewById(R.id.btnOk).performClick();
		// The result is code 1 with a JSON string. Changing the area also chose a town in it, so
		// its name ends in 街道 and its id is positive.
		assertEquals(1, shadowOf(screen).getResultCode());
		JSONObject r = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("result"));
		assertEquals("杭州市", r.getString("cityName"));
		assertEquals("上城区", r.getString("districtName"));
		assertTrue(r.getString("townName").endsWith("街道"));
		assertEquals("平海路8号", r.getString("address"));
		assertTrue(r.getInt("town") > 0);
	}
}
