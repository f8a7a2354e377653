/*
 * Checks orders, postal addresses and complaints through HostService against TestBackend, started
 * before each test. The place helper builds the order_Place JSON, one order per row. The orders
 * helper wraps GetOrder_QueryNew; the check helper sends order_Check using fields read back from
 * an OrderModel. Tests place orders for a fresh buyer, read them back through the buyer view (type
 * 0) or a manager view (type 1), then assert totals, state text and paging.
 */
package com.garvaza.cruise.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvaza.cruise.model.AddressModel;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.ConcultationDetailModel;
import com.garvaza.cruise.model.ConcultationModel;
import com.garvaza.cruise.model.OrderModel;
import com.garvaza.server.TestBackend;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders, postal addresses and complaints through HostService against the backend replacement:
 * one order per factory with its totals, who handles it, the state filters and order_Check seen
 * by the buyer, the one default address, and a complaint on one's own order.
 */
@RunWith(RobolectricTestRunner.class)
public class HostServiceOrderTest {

	@Before
	public void setUp() {
		TestBackend.ensureStarted();
	}

	/** order_Place as OrderConfirm sends it; one order per {factoryId, productId, price, num}. */
	private static CommonModel place(int userId, int[][] orders) {
		// Each row is {factoryId, productId, price in tenths, num}. The price is o[2] / 10.0, so
		// {1, 1, 306, 2} sends Price 30.6 and a total of 61.2. totalPrice and orderPrice are both
		// sent as that product.
		StringBuilder s = new StringBuilder("{\"orders\":[");
		for (int i = 0; i < orders.length; i++) {
			int[] o = orders[i];
			double total = o[2] / 10.0 * o[3];
			s.append(i == 0 ? "" : ",").append("{\"detailes\":[{\"ProductId\":\"").append(o[1])
					.append("\",\"OriginalPrice\":\"40.0\",\"Price\":\"").append(o[2] / 10.0).append("\",\"Num\":\"")
					.append(o[3]).append("\"}],\"factoryId\":\"").append(o[0])
					.append("\",\"postAddress\":\"浙江省杭州市西湖区西溪街道_文三路1号\",\"postName\":\"测试\",\"totalPrice\":\"")
					.append(total).append("\",\"orderPrice\":\"").append(total).append("\",\"remark\":\"\"}");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", userId);
		map.put("strJson", s.append("]}").toString());
		// Because of "ident", getRet carries the new orders' identifiers separated by commas, one
		// per factory row.
		return HostService.CommonMethod(map, "order_Place", "ident");
	}

	/**
	 * State -1 returns every state, and page 1 with size 0 is the first page. Type 0 is the
	 * buyer's view and type 1 a factory manager's view.
	 */
	private static List<OrderModel> orders(int userId, String orderNo, int state, int type) {
		return HostService.GetOrder_QueryNew(userId, orderNo, "", "", state, 1, 0, type);
	}

	/**
	 * The buyer id and name are copied from the order, so the model must be one that carries them.
	 */
	private static CommonModel check(OrderModel o, int state, String price) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", o.getOrderId());
		map.put("state", state);
		map.put("orderPrice", price);
		map.put("userId", o.getUserProxyId());
		map.put("userName", o.getPostName());
		return HostService.CommonMethod(map, "order_Check", "");
	}

	@Test
	public void oneOrderPerFactoryWithItsTotalsHandledByItsManager() throws Exception {
		int buyer = TestBackend.newUser();
		CommonModel r = place(buyer, new int[][] {{1, 1, 306, 2}, {2, 21, 453, 1}});
		assertTrue(r.Error(), r.Success());
		assertEquals(2, r.getRet().split(",").length);

		List<OrderModel> mine = orders(buyer, "", -1, 0);
		assertEquals(2, mine.size());
		// Both orders come from one call, and the one listed later (factory 2) comes back first.
		OrderModel fac2 = mine.get(0), fac1 = mine.get(1);
		assertEquals(2, fac2.getFactoryId());
		assertEquals(1, fac1.getFactoryId());
		// For {1, 1, 306, 2}: 30.6 × 2 = 61.2, both as total and as order price.
		assertEquals(61.2, fac1.getTotalPrice(), 1e-9);
		assertEquals(61.2, fac1.getOrderPrice(), 1e-9);
		assertEquals("待处理", fac1.getState());
		assertEquals("", fac1.getRemark());
		assertEquals("西溪管业", fac1.getAbbreviation());
		// getProducts is a JSON array string. It holds one line with num 2, an empty Standard, and
		// a picture URL on the local server.
		JSONArray products = new JSONArray(fac1.getProducts());
		assertEquals(1, products.length());
		assertEquals(2, products.getJSONObject(0).getInt("num"));
		assertEquals("", products.getJSONObject(0).getString("Standard"));
		assertTrue(products.getJSONObject(0).getString("PicUrl").startsWith("http://127.0.0.1:8001/"));

		// the factory's manager (user 1 for factory 1) handles it; another manager does not see it
		assertEquals(1, orders(1, fac1.getOrderNo(), -1, 1).size());
		assertTrue(orders(2, fac1.getOrderNo(), -1, 1).isEmpty());
		assertEquals(1, orders(2, fac2.getOrderNo(), -1, 1).size());

		// User 0 cannot order. Product 21, sold above under factory 2, is refused under factory 1.
		assertFalse(place(0, new int[][] {{1, 1, 306, 1}}).Success());
		assertFalse("product of another factory", place(buyer, new int[][] {{1, 21, 306, 1}}).Success());
	}

	@Test
	public void stateFiltersFollowOrderCheck() {
		int buyer = TestBackend.newUser();
		// The totals are 74.8 × 2 = 149.6 for factory 1 and 30.6 for factory 3. Newest first puts
		// factory 3 at index 0.
		assertTrue(place(buyer, new int[][] {{1, 2, 748, 2}, {3, 26, 306, 1}}).Success());
		List<OrderModel> pending = orders(buyer, "", 0, 0);
		assertEquals(2, pending.size());
		assertTrue(orders(buyer, "", 1, 0).isEmpty());

		OrderModel accept = pending.get(1), refuse = pending.get(0);
		// The accept goes through manager 1's pending view and sets state 1 with a final price of
		// 120.00.
		CommonModel ok = check(orders(1, accept.getOrderNo(), 0, 1).get(0), 1, "120.00");
		assertTrue(ok.Error(), ok.Success());
		// A second check on an order that was already handled fails with this message.
		assertEquals("订单已处理", check(accept, 2, "1.00").Error());
		assertTrue(check(refuse, 2, "30.60").Success());

		List<OrderModel> done = orders(buyer, "", 1, 0);
		assertEquals(1, done.size());
		assertEquals("交易成功", done.get(0).getState());
		// Accepting changes the order price to 120 but keeps the total at 149.6.
		assertEquals(149.6, done.get(0).getTotalPrice(), 1e-9);
		assertEquals(120.0, done.get(0).getOrderPrice(), 1e-9);
		assertEquals("失败", orders(buyer, "", 2, 0).get(0).getState());
		assertTrue(orders(buyer, "", 0, 0).isEmpty());
		// Filter 3 covers both handled orders, the accepted one and the refused one.
		assertEquals(2, orders(buyer, "", 3, 0).size());
		assertEquals(1, orders(buyer, refuse.getOrderNo(), -1, 0).size());
	}

	@Test
	public void pagesOfSixteenEndWithAShortPage() {
		int buyer = TestBackend.newUser();
		for (int i = 0; i < 17; i++) {
			// Order i has quantity i + 1 at 30.6 each, so the oldest totals 30.6.
			assertTrue(place(buyer, new int[][] {{1, 1, 306, i + 1}}).Success());
		}
		List<OrderModel> first = HostService.GetOrder_QueryNew(buyer, "", "", "", -1, 1, 0, 0);
		List<OrderModel> second = HostService.GetOrder_QueryNew(buyer, "", "", "", -1, 2, 0, 0);
		// Size 0 gives pages of 16, so 17 orders fill one page and leave one on the next. Page 3
		// is empty.
		assertEquals(16, first.size());
		assertEquals(1, second.size());
		assertEquals(30.6, second.get(0).getTotalPrice(), 1e-9); // the oldest comes last
		assertTrue(HostService.GetOrder_QueryNew(buyer, "", "", "", -1, 3, 0, 0).isEmpty());
	}

	/**
	 * An id of 0 creates a new address; a non-zero id edits that address.
	 */
	private static CommonModel saveAddress(int userId, int id, String name, int isDefault) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", userId);
		map.put("postAddressId", id);
		map.put("strJson", "{\"postName\":\"" + name + "\",\"postTel\":\"13900000000\",\"postCode\":\"310000\","
				+ "\"postAddress\":\"" + name + "路1号\",\"isDefault\":" + isDefault + "}");
		return HostService.CommonMethod(map, "PD_userPostAddressSave");
	}

	@Test
	public void oneDefaultAddressFirst() {
		int user = TestBackend.newUser();
		assertTrue(saveAddress(user, 0, "甲", 0).Success());
		List<AddressModel> list = HostService.GetPostAddress(user);
		// The first address becomes the default even when it is saved with isDefault 0. The
		// province stays empty because only the free-text address is sent.
		assertEquals(1, list.get(0).getIsDefault()); // the first address becomes the default
		assertEquals("", list.get(0).getProvinceName());
		int a = list.get(0).getPostAddressId();

		// A new default goes to the top, and the old default drops to 0, so only one address is
		// ever flagged.
		assertTrue(saveAddress(user, 0, "乙", 1).Success());
		list = HostService.GetPostAddress(user);
		assertEquals(2, list.size());
		assertEquals("乙", list.get(0).getPostName());
		assertEquals(1, list.get(0).getIsDefault());
		assertEquals(0, list.get(1).getIsDefault());

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", user);
		map.put("postAddressId", a);
		assertTrue(HostService.SetDefaultPostAddr(map, "defaultPostAddr", "").Success());
		list = HostService.GetPostAddress(user);
		assertEquals(a, list.get(0).getPostAddressId());
		assertEquals(1, list.get(0).getIsDefault());
		assertEquals(0, list.get(1).getIsDefault());

		assertTrue(saveAddress(user, a, "丙", 1).Success()); // edit keeps the id
		map.remove("userProxyId");
		// Delete takes only postAddressId, so the user key is removed first. After the edit,
		// deleting a leaves only 乙.
		assertTrue(HostService.CommonMethod(map, "postAddressDelete").Success());
		list = HostService.GetPostAddress(user);
		assertEquals(1, list.size());
		assertEquals("乙", list.get(0).getPostName());
	}

	@Test
	public void complaintOnOwnOrderWaitsForItsAnswer() {
		int buyer = TestBackend.newUser();
		assertTrue(place(buyer, new int[][] {{4, 31, 100, 1}}).Success());
		OrderModel o = orders(buyer, "", -1, 0).get(0);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", TestBackend.newUser());
		map.put("strJson", "{\"OrderId\":" + o.getOrderId() + ",\"OrderNo\":\"" + o.getOrderNo()
				+ "\",\"ComplainContent\":\"发错货了\"}");
		// Only the order's buyer may complain; the same map from another user is refused.
		assertFalse(HostService.CommonMethod(map, "order_Complain").Success());
		map.put("userProxyId", buyer);
		assertTrue(HostService.CommonMethod(map, "order_Complain").Success());

		// A new complaint is open (state 0) with an empty answer, and filter 1 finds nothing for
		// it.
		List<ConcultationModel> open = HostService.GetComplainList(buyer, 0, 1, 0);
		assertEquals(1, open.size());
		assertEquals(o.getOrderNo(), open.get(0).getOrderNo());
		assertTrue(HostService.GetComplainList(buyer, 1, 1, 0).isEmpty());
		ConcultationDetailModel d = HostService.GetComplainDetail(open.get(0).getComplainId()).get(0);
		assertEquals("", d.getAnswer());
		assertEquals(buyer, d.getUserProxyId());

		// the seeded complaint of user 11 carries its answer
		ConcultationModel answered = HostService.GetComplainList(11, 1, 1, 0).get(0);
		assertEquals(1, answered.getState());
		assertFalse(HostService.GetComplainDetail(answered.getComplainId()).get(0).getAnswer().isEmpty());
	}
}
