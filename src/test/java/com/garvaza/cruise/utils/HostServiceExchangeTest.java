/*
 * Checks HostService's logistics, distance pricing, worker search, phone unlock, repair request
 * and upgrade calls against TestBackend, which setUp starts before each test. The publish and list
 * helpers build the request map and the long positional argument list that the logistics calls
 * need. The price helper first turns two addresses into "lat,lng" strings through GetLatLng, then
 * passes the split parts to GetDistanceMarkPrice. Each test works with users from
 * TestBackend.newUser, and its exact row counts assume those users start with no rows of their
 * own.
 */
package com.garvaza.cruise.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvaza.cruise.model.AppUpgradeModel;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.GetDistanceMarkPrices;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logistics, booking and the miscellaneous calls through HostService against the backend
 * replacement: a grab refused for one's own shipment, the thanks fee, paging ends, the price
 * growing with distance, workers outside the distance left out, phone unlocks and repair requests.
 */
@RunWith(RobolectricTestRunner.class)
public class HostServiceExchangeTest {

	@Before
	public void setUp() {
		// Every HostService call in these tests goes to this backend, so it must be running before
		// any test body runs.
		TestBackend.ensureStarted();
	}

	/**
	 * Only the owner and the weight vary. Pickup is always 杭州市 北山街道, the offer is 80 and the fee
	 * is empty, and the tests rely on that when they read back fee "0" and filter the open list by
	 * that town.
	 */
	private static boolean publish(int owner, String weight) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", owner);
		map.put("strJson", "{\"ownerId\":" + owner + ",\"getGoodsProvince\":\"浙江\",\"getGoodsCity\":\"杭州市\","
				+ "\"getGoodsDistrict\":\"西湖区\",\"getGoodsTown\":\"北山街道\",\"getGoodsAddr\":\"北山路1号\","
				+ "\"sendGoodsProvince\":\"浙江\",\"sendGoodsCity\":\"杭州市\",\"sendGoodsDistrict\":\"上城区\","
				+ "\"sendGoodsTown\":\"清波街道\",\"sendGoodsAddr\":\"南山路2号\",\"getGoodsDate\":\"2024年6月1日\","
				+ "\"getGoodsTime\":\"14:00-16:00\",\"sendGoodsDateStart\":\"2024年6月1日\",\"sendGoodsDateEnd\":\"2024年6月2日\","
				+ "\"goodsType\":\"建材\",\"goodsWeight\":\"" + weight + "\",\"goodsVolume\":\"1\",\"myOffer\":\"80\",\"fee\":\"\"}");
		return HostService.getLogisticSubmit(map, "logisticSubmit").isSuccess();
	}

	/**
	 * For type 2 the city and town filters are set to the pickup place that publish writes; other
	 * types send them empty. The tests use type 0 for the owner's own shipments, 1 for shipments
	 * the user has grabbed, 2 for open ones, and 3 to look up by logistic number.
	 */
	private static List<LogisticGetList> list(int user, int type, int page, int size) {
		return HostService.GetlogisticGetList(user, type, "", type == 2 ? "杭州市" : "", "", type == 2 ? "北山街道" : "", "",
				"", "", "", "", "", "", "", "", page, size);
	}

	@Test
	public void grabIsRefusedForOnesOwnShipmentAndTakenOnce() {
		int owner = TestBackend.newUser(), driver = TestBackend.newUser();
		assertTrue(publish(owner, "2"));
		LogisticGetList mine = list(owner, 0, 1, 5).get(0);
		// A shipment submitted with an empty fee reads back with fee "0" and state 0.
		assertEquals("0", mine.getFee());
		assertEquals(0, mine.getState());
		// The newest open shipment is the first row of the open list.
		assertEquals(mine.getLogisticId(), list(0, 2, 1, 0).get(0).getLogisticId());

		// The owner cannot grab their own shipment and user 0 is refused. The first other user
		// succeeds, and anyone after that is refused because the shipment is taken.
		assertFalse(HostService.GetlogisticGrab(owner, mine.getLogisticId()).isSuccess());
		assertFalse(HostService.GetlogisticGrab(0, mine.getLogisticId()).isSuccess());
		assertTrue(HostService.GetlogisticGrab(driver, mine.getLogisticId()).isSuccess());
		assertFalse(HostService.GetlogisticGrab(TestBackend.newUser(), mine.getLogisticId()).isSuccess());

		// Once grabbed, the shipment moves to the driver's type 1 list and leaves the open list.
		assertEquals(mine.getLogisticId(), list(driver, 1, 1, 5).get(0).getLogisticId());
		for (LogisticGetList open : list(0, 2, 1, 0)) {
			assertTrue(open.getLogisticId() != mine.getLogisticId());
		}
		LogisticGetList detail = HostService.GetLogisticDetail(mine.getLogisticId());
		assertEquals(driver, detail.getGrabUserId());
		assertEquals(1, detail.getState());
		assertEquals(mine.getLogisticNo(), HostService.GetlogisticGetList(driver, 3, mine.getLogisticNo(), "", "", "",
				"", "", "", "", "", "", "", "", "", 1, 5).get(0).getLogisticNo());

		// A negative fee is refused, and accepted fees add up: 0 + 5 + 2.5 reads back as 7.5.
		assertFalse(HostService.GetLogisticFee(mine.getLogisticId(), "-3").isSuccess());
		assertTrue(HostService.GetLogisticFee(mine.getLogisticId(), "5").isSuccess());
		assertTrue(HostService.GetLogisticFee(mine.getLogisticId(), "2.5").isSuccess());
		assertEquals(7.5, Double.parseDouble(HostService.GetLogisticDetail1(mine.getLogisticId()).getFee()), 1e-9);
		// An unknown id gives an unsuccessful result rather than an exception.
		assertFalse(HostService.GetLogisticDetail(-1).isSuccess());
	}

	@Test
	public void pagesEndAndWeightRangeFilters() {
		int owner = TestBackend.newUser();
		for (int i = 1; i <= 6; i++) {
			assertTrue(publish(owner, String.valueOf(i)));
		}
		// Six shipments in pages of five give five rows, then one, then an empty page.
		assertEquals(5, list(owner, 0, 1, 5).size());
		assertEquals(1, list(owner, 0, 2, 5).size());
		assertTrue(list(owner, 0, 3, 5).isEmpty());
		// Newest comes first, so the one row on page 2 is the first one published, with weight
		// "1".
		assertEquals("1", list(owner, 0, 2, 5).get(0).getGoodsWeight()); // newest first
		// The weight range "2,4" includes both ends: weights 2, 3 and 4 give three rows.
		List<LogisticGetList> heavy = HostService.GetlogisticGetList(owner, 0, "", "", "", "", "", "", "", "", "", "",
				"", "2,4", "", 1, 5);
		assertEquals(3, heavy.size());
	}

	/**
	 * Both addresses must resolve in 杭州市. An unknown place gives "", which has no index 1 after
	 * the split. Index 0 is the latitude and index 1 the longitude.
	 */
	private static GetDistanceMarkPrices price(String from, String to, boolean load) {
		String a = HostService.GetLatLng("杭州市", from), b = HostService.GetLatLng("杭州市", to);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nDepLng", a.split(",")[1]);
		map.put("nDepLat", a.split(",")[0]);
		map.put("nArrLng", b.split(",")[1]);
		map.put("nArrLat", b.split(",")[0]);
		map.put("dTonnage", "1.5");
		map.put("dCubage", "");
		map.put("bLoad", load);
		map.put("bUnload", false);
		return HostService.GetDistanceMarkPrice("GetDistanceMarkPrices", map);
	}

	@Test
	public void priceGrowsWithDistanceAndLoading() {
		GetDistanceMarkPrices near = price("西湖区西溪街道文三路1号", "西湖区北山街道北山路2号", false);
		GetDistanceMarkPrices far = price("西湖区西溪街道文三路1号", "余杭区仓前街道文一西路3号", false);
		GetDistanceMarkPrices loaded = price("西湖区西溪街道文三路1号", "余杭区仓前街道文一西路3号", true);
		assertTrue(near.getError(), near.isSuccess());
		assertTrue(Double.parseDouble(near.getTotal_prices()) < Double.parseDouble(far.getTotal_prices()));
		// Asking for loading adds exactly 20.0 to the total for the same two points.
		assertEquals(20.0, Double.parseDouble(loaded.getTotal_prices()) - Double.parseDouble(far.getTotal_prices()), 1e-9);
		assertTrue(Double.parseDouble(far.getTotal_distance()) > 10);
		assertEquals("", HostService.GetLatLng("无此市", "无此市"));
	}

	@Test
	public void workersOutsideTheDistanceAreLeftOut() {
		// Distance "0" returns every worker, including some outside 杭州市. Distance "15" returns a
		// non-empty subset, all of them in the city.
		String at = HostService.GetLatLng("杭州市", "西湖区西溪街道");
		String lat = at.split(",")[0], lng = at.split(",")[1];
		List<UserModel> all = HostService.GetPEList("", lat, lng, "0");
		List<UserModel> near = HostService.GetPEList("", lat, lng, "15");
		boolean farAway = false;
		for (UserModel w : all) {
			farAway |= !"杭州市".equals(w.getCityName());
		}
		assertTrue(farAway);
		assertTrue(near.size() > 0 && near.size() < all.size());
		for (UserModel w : near) {
			assertEquals("杭州市", w.getCityName());
		}
		// Results are ordered nearest first, so the first worker is in the town that was searched.
		assertEquals("西溪街道", near.get(0).getTownName()); // nearest first
		// The work-type filter holds for every returned worker.
		for (UserModel w : HostService.GetPEList("水电工", lat, lng, "45")) {
			assertEquals("水电工", w.getWorkType());
		}
	}

	@Test
	public void fetchedPhoneNumbersAreRecorded() {
		int user = TestBackend.newUser();
		// Any 木工 worker will do. The map then carries the worker id, the viewing user and type 1.
		UserModel worker = HostService.GetPEList("木工", "30.27", "120.14", "0").get(0);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", worker.getID());
		map.put("userProxyId", user);
		map.put("type", 1);
		// The check state is false until PE_getPhoneNumber has been called for this user and
		// worker, and true after.
		assertFalse(HostService.CommonMethod(map, "PE_getCheckState").Success());
		assertTrue(HostService.CommonMethod(map, "PE_getPhoneNumber").Success());
		assertTrue(HostService.CommonMethod(map, "PE_getCheckState").Success());
		// The record list is asked for without a worker id. The raw JSON is searched for the ID
		// followed by a comma, so an ID of 20 cannot match inside 201.
		map.remove("id");
		assertTrue(HostService.CommonMethodResult(map, "PE_getRecordList").contains("\"ID\":" + worker.getID() + ","));
	}

	@Test
	public void repairRequestGoesOfflineAndIsDeleted() {
		int user = TestBackend.newUser();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", user);
		map.put("strJson", "{\"ownerName\":\"测试\",\"ownerPhone\":\"13900000099 \",\"provinceName\":\"浙江\","
				+ "\"cityName\":\"杭州市\",\"districtName\":\"西湖区\",\"townName\":\"西溪街道\",\"address\":\"文三路1号\","
				+ "\"workType\":\"木工\",\"description\":\"修柜门\"}");
		// The phone is sent with a trailing space. GetMRList with page 1 and size 0 returns the
		// single new request.
		assertTrue(HostService.CommonMethod(map, "PE_insertMR").Success());
		List<UserModel> mine = HostService.GetMRList(user, "", "", "", "", 1, 0);
		assertEquals(1, mine.size());
		assertEquals(0, mine.get(0).getState());
		// The date part of the creation time has three slash-separated fields.
		assertEquals(3, mine.get(0).getCreateDate().split(" ")[0].split("/").length);

		Map<String, Object> mr = new HashMap<String, Object>();
		mr.put("mrId", mine.get(0).getMRId());
		// Completing works once; a second attempt fails. The state goes from 0 to 1, and delete
		// then empties the list.
		assertTrue(HostService.CommonMethod(mr, "PE_setCompleated").Success());
		assertFalse(HostService.CommonMethod(mr, "PE_setCompleated").Success());
		assertEquals(1, HostService.GetMRList(user, "", "", "", "", 1, 0).get(0).getState());
		assertTrue(HostService.CommonMethod(mr, "PE_deleteMR").Success());
		assertTrue(HostService.GetMRList(user, "", "", "", "", 1, 0).isEmpty());
	}

	@Test
	public void upgradeOnlyForAnOlderVersion() {
		// Version "1.0" is offered an update whose address is under the local apk path. Neither
		// the offered version itself nor "99.0" gets one.
		AppUpgradeModel old = HostService.AppUpgradeCheckout("1.0");
		assertTrue(old.Success());
		assertTrue(old.getHasNew());
		assertTrue(old.getAddressUri().startsWith("http://127.0.0.1:8001/apk/"));
		assertFalse(HostService.AppUpgradeCheckout(old.getNewVer()).getHasNew());
		assertFalse(HostService.AppUpgradeCheckout("99.0").getHasNew());
	}
}
