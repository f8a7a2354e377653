/*
 * Robolectric tests for the address book and for the order screens of buyers and factory owners,
 * all run against TestBackend. Orders are placed through HostService.CommonMethod with
 * "order_Place" and read back with GetOrder_QueryNew, and screens are built with
 * Robolectric.buildActivity from Intents filled by extras. The owner screens are opened with the
 * factory id used when placing as their userProxyId. List helpers read the ListView with id
 * R.id.ListView, and scrollToEnd and pullDown trigger the next-page and refresh loads that the
 * tests count.
 */
package com.garvaza.pindai.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garvaza.JobTest;
import com.garvaza.cruise.model.AddressModel;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.OrderModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.server.TestBackend;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The address book (AddressActivity, AddressEdit, AddressDetail) and the order screens of the
 * buyer (PersonOrderUndo, PersonOrderDo, OrderDetail) and of the factory owner
 * (PersonOrderReview, OrderDetail, OrderManage).
 */
public class AddressOrderJobTest extends JobTest {

	/**
	 * Reads the arguments as key, value pairs. Integer values go in with putInt, Double values
	 * with putDouble, and anything else is cast to String, so 150.0 and 150 produce different
	 * extra types. An odd number of arguments throws ArrayIndexOutOfBoundsException.
	 */
	private static Intent extras(Object... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Integer) {
				b.putInt((String) kv[i], (Integer) kv[i + 1]);
			} else if (kv[i + 1] instanceof Double) {
				b.putDouble((String) kv[i], (Double) kv[i + 1]);
			} else {
				b.putString((String) kv[i], (String) kv[i + 1]);
			}
		}
		return new Intent().putExtras(b);
	}

	private static int rows(Activity screen) {
		return ((ListView) screen.findViewById(R.id.ListView)).getAdapter().getCount();
	}

	/**
	 * Returns the row index whose OrderModel has the given order number, or -1 when the loaded
	 * pages do not hold it.
	 */
	private static int position(Activity screen, String orderNo) {
		ListView list = (ListView) screen.findViewById(R.id.ListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((OrderModel) list.getAdapter().getItem(i)).getOrderNo().equals(orderNo)) {
				return i;
			}
		}
		return -1;
	}

	/** count orders of one factory as OrderConfirm places them, each num × price; newest first. */
	private static List<OrderModel> place(int user, int factoryId, int productId, double price, int num, int count) {
		StringBuilder s = new StringBuilder("{\"orders\":[");
		for (int i = 0; i < count; i++) {
			s.append(i == 0 ? "" : ",").append("{\"detailes\":[{\"ProductId\":\"").append(productId)
					.append("\",\"Standard\":\"20mm\",\"OriginalPrice\":\"60.0\",\"Price\":\"").append(price)
					.append("\",\"Unit\":\"米\",\"Color\":\"灰色\",\"Num\":\"").append(num).append("\"}],\"factoryId\":\"")
					.append(factoryId).append("\",\"postAddress\":\"浙江省杭州市西湖区西溪街道_文三路9号\",")
					.append("\"postName\":\"买家\",\"postPhone\":\"13911112222\",\"zipCode\":\"310000\",\"totalPrice\":\"")
					.append(price * num).append("\",\"orderPrice\":\"").append(price * num).append("\",\"remark\":\"快\"}");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", user);
		map.put("strJson", s.append("]}").toString());
		CommonModel r = HostService.CommonMethod(map, "order_Place", "ident");
		// The server's error text becomes the failure message when placing does not succeed.
		assertTrue(r.Error(), r.Success());
		// Pages 1 and 2 of the state-3 query are fetched and the first count taken. This assumes
		// the user had no earlier orders and that count fits in two pages, as the 17 and 18 below
		// do, so index 0 is the newest order.
		List<OrderModel> mine = HostService.GetOrder_QueryNew(user, "", "", "", 3, 1, 0, 0);
		mine.addAll(HostService.GetOrder_QueryNew(user, "", "", "", 3, 2, 0, 0));
		return mine.subList(0, count);
	}

	private static OrderModel order(int user, String orderNo) {
		// Looks up one order by its number through the same query and returns the first match.
		return HostService.GetOrder_QueryNew(user, orderNo, "", "", 3, 1, 0, 0).get(0);
	}

	/** Scrolls the screen's list to its end, where the widget asks for the next page. */
	private static void scrollToEnd(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.ListView);
		list.setSelection(list.getCount() - 1);
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		idle();
	}

	/**
	 * What the refresh layout calls when the user pulls the list down (its spinner animation,
	 * which ends in that call, does not run without a display).
	 */
	private static void pullDown(Activity screen) throws Exception {
		// Reads the private listener field of SwipeRefreshLayout by reflection and calls onRefresh
		// on it directly. If the field does not exist, getDeclaredField throws
		// NoSuchFieldException, which the throws clause passes on.
		Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(
				screen.findViewById(R.id.swipe_container))).onRefresh();
		idle();
	}

	@Test
	public void addressBookSetsDefaultEditsAndDeletes() {
		int user = TestBackend.newUser();
		login(user);
		// The first address is saved as the default (last argument 1) and the second as not
		// default.
		saveAddress(user, "甲", "西湖区", "西溪街道", "甲路1号", 1);
		int b = saveAddress(user, "乙", "上城区", "湖滨街道", "乙路1号", 0);

		AddressActivity book = Robolectric.buildActivity(AddressActivity.class,
				extras("userProxyId", user, "type", 1)).setup().get();
		idle();
		assertEquals(2, rows(book));
		// The default row comes first and is prefixed with "[默认]".
		assertEquals("[默认] 浙江杭州市西湖区西溪街道", text(row(book, R.id.ListView, 0), R.id.tvProvince));

		row(book, R.id.ListView, 1).findViewById(R.id.ll_moren).performClick();
		idle();
		assertEquals("设置默认成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[默认] 浙江杭州市上城区湖滨街道", text(row(book, R.id.ListView, 0), R.id.tvProvince));
		// Setting the default moves 乙 to the top of both the screen and the server's list.
		assertEquals(b, HostService.GetPostAddress(user).get(0).getPostAddressId());

		// Edit the default: only the name changes, the region and street stay.
		row(book, R.id.ListView, 0).findViewById(R.id.ll_edit).performClick();
		Intent edit = shadowOf(book).getNextStartedActivity();
		assertEquals(AddressEdit.class.getName(), edit.getComponent().getClassName());
		AddressEdit form = Robolectric.buildActivity(AddressEdit.class, edit).setup().get();
		idle();
		assertEquals("修改收货地址", text(form.getWindow().getDecorView(), R.id.tvTitle));
		((EditText) form.findViewById(R.id.etPostName)).setText("乙二");
		form.findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals(form.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		AddressModel saved = HostService.GetPostAddress(user).get(0);
		assertEquals("乙二", saved.getPostName());
		assertEquals("上城区", saved.getDistrictName());
		assertEquals("湖滨街道", saved.getTownName());
		// The edit changes only the name; district, street and the default flag are kept.
		assertEquals(1, saved.getIsDefault());
		// A new district drops the street of the old one.
		form = Robolectric.buildActivity(AddressEdit.class, edit).setup().get();
		idle();
		form.findViewById(R.id.rlPostAddr_province).performClick();
		View w = latestPopup().getContentView();
		((WheelView) w.findViewById(R.id.wheel_district)).setCurrentItem(0);
		w.findViewById(R.id.btnConfim).performClick();
		idle();
		form.findViewById(R.id.btnOk).performClick();
		idle();
		saved = HostService.GetPostAddress(user).get(0);
		assertEquals("西湖区", saved.getDistrictName());
		// Choosing a district on the wheel clears the street, so an empty town name is saved.
		assertEquals("", saved.getTownName());

		row(book, R.id.ListView, 1).findViewById(R.id.ll_delete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		withText(ask.getWindow().getDecorView(), "是").performClick();
		idle();
		assertEquals(book.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// The delete runs only after the "是" button in the dialog, then removes the row from the
		// screen and the server.
		assertEquals(1, rows(book));
		assertEquals(1, HostService.GetPostAddress(user).size());
	}

	@Test
	public void newAddressWithTheRegionWheelsAndTheStreetList() {
		int user = TestBackend.newUser();
		login(user);
		AddressActivity book = Robolectric.buildActivity(AddressActivity.class,
				extras("userProxyId", user, "type", 1)).setup().get();
		idle();
		assertEquals(View.VISIBLE, book.findViewById(R.id.tvNoData).getVisibility());
		book.findViewById(R.id.btnSubmit).performClick();
		AddressEdit form = Robolectric.buildActivity(AddressEdit.class, shadowOf(book).getNextStartedActivity())
				.setup().get();
		idle();
		form.findViewById(R.id.btnOk).performClick();
		// Saving an empty form stops at the region check with a toast.
		assertEquals("收货地址不可以为空！", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.rlPostAddr_province).performClick();
		assertTrue(popupHasToken());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		// The region popup hides its street wheel; streets are chosen in a separate popup.
		assertEquals(View.GONE, v.findViewById(R.id.wheel_street).getVisibility());
		((WheelView) v.findViewById(R.id.wheel_district)).setCurrentItem(1);
		assertEquals("浙江杭州市上城区", text(v, R.id.tvShow));
		v.findViewById(R.id.btnConfim).performClick();
		idle();
		// The popup preview shows "浙江", while the form field adds the "省" suffix.
		assertEquals("浙江省杭州市上城区", text(form.getWindow().getDecorView(), R.id.tvPostAddr_province));

		form.findViewById(R.id.rlPostAddr_street).performClick();
		v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView streets = (WheelView) v.findViewById(R.id.wheel_street);
		streets.setCurrentItem(1);
		assertEquals("清波街道", text(v, R.id.tvShow));
		v.findViewById(R.id.btnConfim).performClick();
		idle();
		assertEquals("清波街道", text(form.getWindow().getDecorView(), R.id.tvPostAddr_street));

		((EditText) form.findViewById(R.id.etPostName)).setText("丙");
		((EditText) form.findViewById(R.id.etPostTel)).setText("13700001111");
		((EditText) form.findViewById(R.id.etPostCode)).setText("310002");
		((EditText) form.findViewById(R.id.edAddress)).setText("南山路1号");
		form.findViewById(R.id.btnOk).performClick();
		idle();
		assertTrue(form.isFinishing());
		List<AddressModel> all = HostService.GetPostAddress(user);
		assertEquals(1, all.size());
		AddressModel a = all.get(0);
		assertEquals("浙江", a.getProvinceName());
		assertEquals("杭州市", a.getCityName());
		assertEquals("上城区", a.getDistrictName());
		assertEquals("清波街道", a.getTownName());
		assertEquals("南山路1号", a.getPostAddress());
		// With no other address on the server, the new one is saved as the default without being
		// asked for it.
		assertEquals(1, a.getIsDefault());
	}

	@Test
	public void addressDetailEditsOrDeletes() {
		int user = TestBackend.newUser();
		int id = saveAddress(user, "丁", "余杭区", "五常街道", "丁路1号", 1);
		// The extras mirror the address just saved, as the detail screen reads them instead of
		// loading the address.
		Intent in = extras("userProxyId", user, "postAddressId", id, "postName", "丁", "postTel", "13911112222",
				"postCode", "310000", "provinceName", "浙江", "cityName", "杭州市", "districtName", "余杭区",
				"townName", "五常街道", "postAddress", "丁路1号", "isDefault", 1);
		AddressDetail detail = Robolectric.buildActivity(AddressDetail.class, in).setup().get();
		assertEquals("浙江杭州市余杭区五常街道", text(detail.getWindow().getDecorView(), R.id.tvProvince));
		detail.findViewById(R.id.tvChange).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(AddressEdit.class.getName(), edit.getComponent().getClassName());
		// Changing opens AddressEdit in edit mode (editId 1) and passes the street on.
		assertEquals(1, edit.getIntExtra("editId", 0));
		assertEquals("五常街道", edit.getStringExtra("townName"));

		// A fresh screen is built so the delete starts from the same extras as the edit check.
		detail = Robolectric.buildActivity(AddressDetail.class, in).setup().get();
		detail.findViewById(R.id.btnDelete).performClick();
		idle();
		assertTrue(detail.isFinishing());
		assertTrue(HostService.GetPostAddress(user).isEmpty());
	}

	@Test
	public void myOrdersByStateWithPaging() {
		int buyer = TestBackend.newUser();
		// Places 17 orders of 30.6 × 2 each, which appear as "总价:¥61.2".
		List<OrderModel> placed = place(buyer, 1, 1, 30.6, 2, 17);
		PersonOrderUndo mine = Robolectric.buildActivity(PersonOrderUndo.class,
				extras("userProxyId", buyer, "state", 3, "type", 0)).setup().get();
		idle();
		// Pending orders page by 16: 16, then 17 after the scroll.
		assertEquals(16, rows(mine));
		assertEquals("待处理", text(row(mine, R.id.ListView, 0), R.id.tvIsAccept));
		assertEquals("总价:¥61.2", text(row(mine, R.id.ListView, 0), R.id.tvAllNum));
		scrollToEnd(mine);
		assertEquals(17, rows(mine));

		mine.findViewById(R.id.tvBeiAccept).performClick();
		idle();
		// No order was accepted, so that tab shows the empty view; going back reloads only the
		// first page.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.llNodata).getVisibility());
		mine.findViewById(R.id.tvWeiChuLi).performClick();
		idle();
		assertEquals(16, rows(mine));

		ListView list = (ListView) mine.findViewById(R.id.ListView);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(OrderDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(placed.get(0).getOrderNo(), open.getStringExtra("OrderNo"));
		OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, open).setup().get();
		idle();
		View d = detail.getWindow().getDecorView();
		assertEquals(placed.get(0).getOrderNo(), text(d, R.id.tvOrdNo));
		assertEquals("待处理", text(d, R.id.tvOrdStatu));
		// The stored postAddress "…西溪街道_文三路9号" is shown split at the underscore onto two lines.
		assertEquals("浙江省杭州市西湖区西溪街道\n文三路9号", text(d, R.id.tvAddress));
		assertEquals("快", text(d, R.id.tvRemark));
		// The buyer's view (type 0) hides the accept and refuse bar.
		assertEquals(View.GONE, d.findViewById(R.id.Bottom).getVisibility());
	}

	@Test
	public void ownerAcceptsWithADiscountOrRefusesAndTheBuyerSeesIt() {
		int buyer = TestBackend.newUser();
		// Places two orders of 50 × 4 = 200 at factory 4; index 0 is the newer one and is refused,
		// while index 1 is accepted.
		List<OrderModel> placed = place(buyer, 4, 31, 50.0, 4, 2);
		OrderModel toAccept = placed.get(1), toRefuse = placed.get(0);

		PersonOrderReview review = Robolectric.buildActivity(PersonOrderReview.class,
				extras("userProxyId", 4, "state", 3, "type", 1)).setup().get();
		idle();
		review.findViewById(R.id.tvPending).performClick();
		idle();
		assertTrue(position(review, toRefuse.getOrderNo()) >= 0);
		row(review, R.id.ListView, position(review, toAccept.getOrderNo())).findViewById(R.id.tvChange).performClick();
		Intent open = shadowOf(review).getNextStartedActivity();
		assertEquals(toAccept.getOrderNo(), open.getStringExtra("OrderNo"));

		// This screen is built before the acceptance, so it still shows the order as pending when
		// it is used at the end.
		OrderDetail stale = Robolectric.buildActivity(OrderDetail.class, open).setup().get();
		OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, open).setup().get();
		idle();
		View d = detail.getWindow().getDecorView();
		assertEquals(View.VISIBLE, d.findViewById(R.id.Bottom).getVisibility());
		assertEquals("买家", text(d, R.id.tvOrdName));
		detail.findViewById(R.id.btnAccept).performClick();
		assertTrue(popupHasToken());
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.btnSubmit).performClick();
		// Submitting before the discounted price is updated is refused.
		assertEquals("请更新折扣价!", ShadowToast.getTextOfLatestToast());
		// No number, or one outside 0<discount<=10: no discount.
		for (String bad : new String[] {".", "15"}) {
			((EditText) pop.findViewById(R.id.edDiscount)).setText(bad);
			pop.findViewById(R.id.tvUpdateDiscount).performClick();
			// "." is not a number and 15 is above 10, so the price stays at 200.00.
			assertEquals("200.00", text(pop, R.id.tvDiscountEnd));
		}
		((EditText) pop.findViewById(R.id.edDiscount)).setText("7.5");
		pop.findViewById(R.id.tvUpdateDiscount).performClick();
		// A discount of 7.5 gives 200 × 7.5 / 10 = 150.00.
		assertEquals("150.00", text(pop, R.id.tvDiscountEnd));
		pop.findViewById(R.id.btnSubmit).performClick();
		idle();
		assertEquals("已处理", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());

		detail = Robolectric.buildActivity(OrderDetail.class, extras("userProxyId", 4, "state", 0, "type", 1,
				"OrderNo", toRefuse.getOrderNo())).setup().get();
		idle();
		detail.findViewById(R.id.btnRefuse).performClick();
		idle();
		assertTrue(detail.isFinishing());
		// Refusing stores the state "失败" on the buyer's order.
		assertEquals("失败", order(buyer, toRefuse.getOrderNo()).getState());
		// Opened again as pending, the handled order does not load, and the buttons do nothing.
		detail = Robolectric.buildActivity(OrderDetail.class, extras("userProxyId", 4, "state", 0, "type", 1,
				"OrderNo", toRefuse.getOrderNo())).setup().get();
		idle();
		detail.findViewById(R.id.btnRefuse).performClick();
		detail.findViewById(R.id.btnAccept).performClick();
		idle();
		// A handled order opened as pending neither loads nor finishes the screen on either
		// button.
		assertFalse(detail.isFinishing());

		// A screen opened before the order was accepted cannot handle it again.
		stale.findViewById(R.id.btnRefuse).performClick();
		idle();
		assertEquals("订单已处理", ShadowToast.getTextOfLatestToast());
		assertFalse(stale.isFinishing());

		PersonOrderUndo mine = Robolectric.buildActivity(PersonOrderUndo.class,
				extras("userProxyId", buyer, "state", 1, "type", 0)).setup().get();
		idle();
		assertEquals(1, rows(mine));
		// The buyer's handled list (state 1) shows the accepted order with its discount and
		// discounted price, and the refused tab shows the other order.
		assertEquals("交易成功", text(row(mine, R.id.ListView, 0), R.id.tvIsAccept));
		assertEquals("折扣:7.50 折后价:¥150.0", text(row(mine, R.id.ListView, 0), R.id.tvDiscount));
		mine.findViewById(R.id.tvBeiRefuse).performClick();
		idle();
		assertEquals(1, rows(mine));
		assertEquals("失败", text(row(mine, R.id.ListView, 0), R.id.tvIsAccept));
	}

	@Test
	public void handledOrdersPageAndSwitchTabs() throws Exception {
		int buyer = TestBackend.newUser();
		// Places 18 orders of 15 × 2 = 30, then accepts all except the newest with order_Check,
		// leaving 17 handled orders.
		List<OrderModel> placed = place(buyer, 5, 35, 15.0, 2, 18);
		for (OrderModel o : placed) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderId", o.getOrderId());
			map.put("state", 1);
			map.put("orderPrice", "30.00");
			if (o != placed.get(0)) {
				assertTrue(HostService.CommonMethod(map, "order_Check", "").Success());
			}
		}
		PersonOrderDo done = Robolectric.buildActivity(PersonOrderDo.class,
				extras("userProxyId", buyer, "state", 1, "type", 0)).setup().get();
		idle();
		// Handled orders page by 16: 16, then 17.
		assertEquals(16, rows(done));
		scrollToEnd(done);
		assertEquals(17, rows(done));

		// The newest order is accepted meanwhile; a pull from the top shows it.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", placed.get(0).getOrderId());
		map.put("state", 1);
		map.put("orderPrice", "30.00");
		assertTrue(HostService.CommonMethod(map, "order_Check", "").Success());
		// After the newest order is accepted, a pull reloads only the first page, so it holds 16
		// rows with that order on top.
		pullDown(done);
		assertEquals(16, rows(done));
		assertEquals(placed.get(0).getOrderNo(), ((OrderModel) ((ListView) done.findViewById(R.id.ListView))
				.getAdapter().getItem(0)).getOrderNo());
		done.findViewById(R.id.tvDenied).performClick();
		idle();
		// No order was refused, so the denied tab shows the empty view.
		assertEquals(View.VISIBLE, done.findViewById(R.id.rlNoData).getVisibility());
	}

	@Test
	public void orderManageAcceptsAtTheDiscountedPriceWithARemark() {
		int buyer = TestBackend.newUser();
		// One order of 50 × 3 = 150; the totalPrice extra is passed as a Double to match
		// putDouble.
		OrderModel o = place(buyer, 6, 39, 50.0, 3, 1).get(0);
		OrderManage manage = Robolectric.buildActivity(OrderManage.class, extras("orderId", o.getOrderId(),
				"userId", buyer, "userName", "买家", "totalPrice", 150.0)).setup().get();
		for (String bad : new String[] {".", "15"}) {
			((EditText) manage.findViewById(R.id.tvOrdDiscount)).setText(bad);
			// The discounted price follows the text as it is set, with no button press: "." and
			// "15" leave 150.0元, and "8" gives 150 × 8 / 10 = 120.0元.
			assertEquals("150.0元", text(manage.getWindow().getDecorView(), R.id.tvOrdDisPrice));
		}
		((EditText) manage.findViewById(R.id.tvOrdDiscount)).setText("8");
		assertEquals("120.0元", text(manage.getWindow().getDecorView(), R.id.tvOrdDisPrice));
		((EditText) manage.findViewById(R.id.tvOrdRemark)).setText("老客户");
		manage.findViewById(R.id.btnAccept).performClick();
		idle();
		assertEquals("已处理", ShadowToast.getTextOfLatestToast());
		OrderModel now = order(buyer, o.getOrderNo());
		assertEquals("交易成功", now.getState());
		assertEquals(120.0, now.getOrderPrice(), 1e-6);
		// Accepting saves the success state, the discounted price of 120 and the owner's remark on
		// the order.
		assertEquals("老客户", now.getOwnerRemark());
	}
}
