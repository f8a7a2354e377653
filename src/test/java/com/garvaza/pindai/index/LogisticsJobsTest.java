/*
 * Walks the logistics flows screen by screen as BookOrLogisticsActivity opens them, with a test
 * backend behind HostService. The flows are publishing a shipment, keeping pick-up and delivery
 * addresses, grabbing a shipment as a driver, and an owner's list with its thanks fee and number
 * search. Sub-screens are driven by hand: the test takes the intent the caller started with
 * next(), starts that activity itself and works it. When the sub-screen finishes, its result code
 * and intent go back through receiveResult, so the caller gets its onActivityResult reply.
 * Addresses, shipments and grabs a test needs beforehand are written straight to the server
 * through the static helpers. The shipment lists come newest first.
 */
package com.garvaza.pindai.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.JobTest;
import com.garvaza.cruise.fragment.AddGoodsInfo;
import com.garvaza.cruise.fragment.LogisticDetail;
import com.garvaza.cruise.fragment.LogisticSonghuoDetail;
import com.garvaza.cruise.fragment.WuLiuActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.GetDistanceMarkPrices;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.pindai.person.WuliuAddressEdit;
import com.garvaza.server.TestBackend;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The logistics jobs, through the screens as BookOrLogisticsActivity opens them. */
public class LogisticsJobsTest extends JobTest {

	/** Saves a logistics address of the user (type 1 pick-up, 2 delivery) through the server. */
	static void address(int user, int type, String district, String town, String street) {
		// Only district, town and street vary; province and city are fixed to 浙江省 杭州市, the city
		// every screen here works in.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", user);
		map.put("postAddressId", 0);
		map.put("type", type);
		map.put("strJson", "{\"provinceName\":\"浙江省\",\"cityName\":\"杭州市\",\"districtName\":\"" + district
				+ "\",\"townName\":\"" + town + "\",\"postAddress\":\"" + street + "\"}");
		CommonModel m = HostService.CommonMethod(map, "logisticAddressSave", "ident");
		// The server's error text becomes the assert message, so a failed seed says why.
		assertTrue(m.Error(), m.Success());
	}

	/** Publishes a shipment in 杭州市 as LogisticsFahuo sends it; gives the owner's newest one. */
	static LogisticGetList publish(int owner, String district, String town, String weight, String date) {
		// The delivery side is fixed to 上城区 湖滨街道 and the offer to 100, which the driver's list
		// later shows as ¥100.00.
		Map<String, Object> j = new HashMap<String, Object>();
		j.put("ownerId", owner);
		j.put("getGoodsCity", "杭州市");
		j.put("sendGoodsCity", "杭州市");
		j.put("getGoodsDistrict", district);
		j.put("getGoodsTown", town);
		j.put("getGoodsAddr", "1号");
		j.put("sendGoodsDistrict", "上城区");
		j.put("sendGoodsTown", "湖滨街道");
		j.put("sendGoodsAddr", "2号");
		j.put("getGoodsDate", date);
		j.put("getGoodsTime", "14:00-16:00");
		j.put("sendGoodsDateStart", date);
		j.put("sendGoodsDateEnd", date);
		j.put("goodsType", "管材管件");
		j.put("goodsWeight", weight);
		j.put("goodsVolume", "1");
		j.put("myOffer", "100");
		j.put("fee", "");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", owner);
		map.put("strJson", new Gson().toJson(j));
		assertTrue(HostService.getLogisticSubmit(map, "logisticSubmit").isSuccess());
		// mine() lists the owner's shipments newest first, so entry 0 is the one just published.
		return mine(owner, 0).get(0);
	}

	static List<LogisticGetList> mine(int user, int type) {
		// Asks for page 1 with 16 rows, with every other filter passed as an empty string.
		return HostService.GetlogisticGetList(user, type, "", "", "", "", "", "", "", "", "", "", "", "", "", 1, 16);
	}

	static View popup() {
		return latestPopup().getContentView();
	}

	/** Clicks the view that shows this text in the latest dialog. */
	static void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		withText(d.getWindow().getDecorView(), text).performClick();
		// idle() lets the server call started by the choice come back before the caller reads
		// results.
		idle();
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Picks the first address of WuLiuActivity as LogisticsFahuo opens it, and hands it back. */
	static void pickAddress(LogisticsFahuo fahuo, int rowId) {
		fahuo.findViewById(rowId).performClick();
		Intent open = next(fahuo);
		// The address list is started from the caller's intent and row 0 is tapped; the list then
		// finishes with the pick as its result, which receiveResult hands to LogisticsFahuo.
		WuLiuActivity w = start(WuLiuActivity.class, open);
		list(w, R.id.ListView).performItemClick(null, 0, 0);
		assertTrue(w.isFinishing());
		shadowOf(fahuo).receiveResult(open, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
	}

	/** Fills AddGoodsInfo as LogisticsFahuo opens it, size panel first (2 t, 3 m³, load by the driver), and hands it back. */
	static void addGoods(LogisticsFahuo fahuo) {
		fahuo.findViewById(R.id.rlAddGoodsInfo).performClick();
		Intent open = next(fahuo);
		AddGoodsInfo goods = start(AddGoodsInfo.class, open);
		goods.findViewById(R.id.rlSize).performClick();
		// The size popup must be showing with a window token before its fields are filled.
		assertTrue(popupHasToken());
		View size = popup();
		((EditText) size.findViewById(R.id.ed_length)).setText("2");
		((EditText) size.findViewById(R.id.ed_with)).setText("1");
		((EditText) size.findViewById(R.id.ed_height)).setText("1");
		size.findViewById(R.id.btnConfim).performClick();
		size.findViewById(R.id.btnConfim).performClick();
		goods.findViewById(R.id.rlHuowuType).performClick();
		popup().findViewById(R.id.btnConfim).performClick();
		// A lone dot is no weight, so save is refused with the weight range toast and the screen
		// stays open.
		type(goods, R.id.edHigh, ".");
		goods.findViewById(R.id.btnSave).performClick();
		assertEquals("请填写范围内的重量", ShadowToast.getTextOfLatestToast());
		type(goods, R.id.edHigh, "2");
		type(goods, R.id.edVolume, "3");
		type(goods, R.id.edNum, "10");
		// These two toggles set loading by the driver; publishAShipment later finds goodsBeLoad 1
		// and goodsBeUnload 0, and prices with load true, unload false.
		goods.findViewById(R.id.btnYisui).performClick();
		goods.findViewById(R.id.iv_zhuanghuo).performClick();
		goods.findViewById(R.id.btnSave).performClick();
		assertTrue(goods.isFinishing());
		shadowOf(fahuo).receiveResult(open, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
	}

	/** Both dates through the popup: pick-up today in the current slot, delivery today to today. */
	static void pickDates(LogisticsFahuo fahuo) {
		fahuo.findViewById(R.id.rlTihuoDate).performClick();
		// Each date popup is confirmed twice, because publishAShipment shows that a single press
		// followed by cancel leaves the date empty.
		View confirm = popup().findViewById(R.id.btnConfim);
		confirm.performClick();
		confirm.performClick();
		fahuo.findViewById(R.id.rlDaohuoDate).performClick();
		confirm = popup().findViewById(R.id.btnConfim);
		confirm.performClick();
		confirm.performClick();
	}

	static LogisticsFahuo openFahuo() {
		// inputType 2 opens the hub as the logistics system, titled 品代物流系统.
		BookOrLogisticsActivity hub = start(BookOrLogisticsActivity.class, new Intent().putExtra("inputType", 2));
		assertEquals("品代物流系统", text(hub, R.id.tvTitle));
		hub.findViewById(R.id.btnFahuo).performClick();
		LogisticsFahuo fahuo = start(LogisticsFahuo.class, next(hub));
		idle();
		return fahuo;
	}

	@Test
	public void publishAShipment() {
		int user = TestBackend.newUser();
		login(user);
		address(user, 1, "西湖区", "西溪街道", "文三路1号");
		address(user, 2, "余杭区", "仓前街道", "文一西路3号");
		LogisticsFahuo fahuo = openFahuo();
		pickAddress(fahuo, R.id.rlTihuoAddress);
		pickAddress(fahuo, R.id.rlShouhuoAddress);
		assertEquals("西湖区西溪街道", text(fahuo, R.id.tvTihuoAddress));
		assertEquals("余杭区仓前街道", text(fahuo, R.id.tvShouhuoAddress));
		// One confirm followed by cancel writes nothing into the pick-up date.
		fahuo.findViewById(R.id.rlTihuoDate).performClick();
		assertTrue(popupHasToken());
		popup().findViewById(R.id.btnConfim).performClick();
		popup().findViewById(R.id.ivCancle).performClick();
		assertEquals("", text(fahuo, R.id.tvTihuoDate));
		fahuo.findViewById(R.id.rlDaohuoDate).performClick();
		latestPopup().dismiss();
		// Dismissing the date popup from outside also hides btnPop_bg again.
		assertEquals(View.GONE, fahuo.findViewById(R.id.btnPop_bg).getVisibility());
		pickDates(fahuo);
		// The pick-up date ends with the slot's hour, and the delivery range holds 日~ between its
		// two days.
		assertTrue(text(fahuo, R.id.tvTihuoDate).endsWith(":00"));
		assertTrue(text(fahuo, R.id.tvDaohuoDate).contains("日~"));
		addGoods(fahuo);
		assertEquals("信息填写完整！", text(fahuo, R.id.tvAddGoodsInfo));

		// tvUpdate asks the server for a reference price; the same query rebuilt by expectedPrice
		// must give the same string.
		fahuo.findViewById(R.id.tvUpdate).performClick();
		idle();
		String price = text(fahuo, R.id.tvCankaoPrice);
		assertEquals(expectedPrice("西湖区西溪街道文三路1号", "余杭区仓前街道文一西路3号", "2", "3", true, false), price);
		type(fahuo, R.id.edMyGivePrice, "150");
		fahuo.findViewById(R.id.btnPublish).performClick();
		// Publish asks for confirmation; 是 sends the shipment, toasts 发布成功 and finishes the
		// screen.
		clickInDialog("是");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(fahuo.isFinishing());

		LogisticGetList l = mine(user, 0).get(0);
		assertEquals(user, l.getOwnerId());
		assertEquals("文三路1号", l.getGetGoodsAddr());
		assertEquals("仓前街道", l.getSendGoodsTown());
		// The stored delivery start is a single date, without the ~ the screen shows between start
		// and end.
		assertFalse(l.getSendGoodsDateStart().contains("~"));
		assertEquals("2", l.getGoodsWeight());
		assertEquals("1", l.getGoodsBeLoad());
		assertEquals("0", l.getGoodsBeUnload());
		// The stored reference price is the one shown, and the offer is the 150 typed rather than
		// the fixed 100 of publish().
		assertEquals(price, l.getReferencePrice());
		assertEquals("150", l.getMyOffer());

		// The finished screen's next intent starts GrabOfResult titled 发货结果, whose button leads to
		// the owner's list.
		GrabOfResult result = start(GrabOfResult.class, next(fahuo));
		assertEquals("发货结果", text(result, R.id.tvTitle));
		result.findViewById(R.id.btnPublish).performClick();
		assertEquals(LogisticsMyWuliu.class.getName(), next(result).getComponent().getClassName());
	}

	/** The server's price for the two addresses in 杭州市 and the goods, as the screen should ask it. */
	static String expectedPrice(String from, String to, String tons, String cubes, boolean load, boolean unload) {
		// GetLatLng gives a comma-separated pair, split so index 0 is the latitude and index 1 the
		// longitude of each end.
		String[] a = HostService.GetLatLng("杭州市", from).split(","), b = HostService.GetLatLng("杭州市", to).split(",");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nDepLat", a[0]);
		map.put("nDepLng", a[1]);
		map.put("nArrLat", b[0]);
		map.put("nArrLng", b[1]);
		map.put("dTonnage", tons);
		map.put("dCubage", cubes);
		map.put("bLoad", load);
		map.put("bUnload", unload);
		GetDistanceMarkPrices p = HostService.GetDistanceMarkPrice("GetDistanceMarkPrices", map);
		assertTrue(p.isSuccess());
		return p.getTotal_prices();
	}

	/** Chooses an item of the latest list dialog (the district and street pickers). */
	static void chooseInDialog(int which) {
		idle();
		// The district and town pickers are AlertDialog item lists, so a choice is clicked by
		// index rather than by text.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
	}

	@Test
	public void manageLogisticsAddresses() {
		int user = TestBackend.newUser();
		login(user);
		ActivityController<WuLiuActivity> c = Robolectric.buildActivity(WuLiuActivity.class,
				new Intent().putExtra("userProxyId", user)).setup();
		WuLiuActivity w = c.get();
		// A new user has no address, so the empty-state text shows.
		assertEquals(View.VISIBLE, w.findViewById(R.id.tvNoData).getVisibility());

		w.findViewById(R.id.btnSubmit).performClick();
		WuliuAddressEdit edit = start(WuliuAddressEdit.class, next(w));
		edit.findViewById(R.id.tvDistrict).performClick();
		// District item 2 and town item 1 give 余杭区 and 仓前街道, as the row text below shows.
		chooseInDialog(2);
		edit.findViewById(R.id.tvTown).performClick();
		chooseInDialog(1);
		type(edit, R.id.edAddress, "文一西路9号");
		edit.findViewById(R.id.btnOk).performClick();
		idle();
		assertTrue(edit.isFinishing());
		// Pausing and resuming after the editor finishes brings the new address into the list.
		c.pause().resume();
		idle();
		ListView list = list(w, R.id.ListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("浙江省杭州市余杭区仓前街道", text(row(list, 0), R.id.tvProvince));

		// Editing opens the same editor filled from the row, town included.
		row(list, 0).findViewById(R.id.ll_edit).performClick();
		edit = start(WuliuAddressEdit.class, next(w));
		assertEquals("仓前街道", text(edit, R.id.tvTown));
		type(edit, R.id.edAddress, "文一西路10号");
		edit.findViewById(R.id.btnOk).performClick();
		idle();
		c.pause().resume();
		idle();
		assertEquals("文一西路10号", text(row(list, 0), R.id.tvAddress));

		// The delivery tab shows no data, as this user's only address is a pick-up one.
		w.findViewById(R.id.tvDaohuoAddress).performClick();
		idle();
		assertEquals(View.VISIBLE, w.findViewById(R.id.tvNoData).getVisibility());
		w.findViewById(R.id.tvCTihuoAddress).performClick();
		idle();
		// Delete asks first; 是 removes the row on the server too, checked by querying type 1
		// addresses in 杭州市.
		row(list, 0).findViewById(R.id.ll_delete).performClick();
		clickInDialog("是");
		assertEquals(View.VISIBLE, w.findViewById(R.id.tvNoData).getVisibility());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", user);
		map.put("city", "杭州市");
		map.put("type", 1);
		assertEquals(0, HostService.GetlogsticAddr(map, "getlogsticAddr", "").size());
	}

	@Test
	public void grabAShipmentFromTheList() {
		int owner = TestBackend.newUser(), driver = TestBackend.newUser();
		// publish() goes straight to the server, so the owner needs no login; the driver logs in
		// afterwards.
		LogisticGetList l = publish(owner, "西湖区", "西溪街道", "1", "2030年1月1日");
		login(driver);
		BookOrLogisticsActivity hub = start(BookOrLogisticsActivity.class, new Intent().putExtra("inputType", 2));
		hub.findViewById(R.id.btnSonghuo).performClick();
		LogisticsSonghuo songhuo = start(LogisticsSonghuo.class, next(hub));
		idle();
		ListView list = list(songhuo, R.id.listView);
		View row = row(list, 0);
		assertEquals("西湖区西溪街道1号", text(row, R.id.tvAddress_start));
		// The list shows the owner's offer of 100 with two decimals.
		assertEquals("¥100.00", text(row, R.id.tvPrice));
		row.findViewById(R.id.tvQaingdan).performClick();
		clickInDialog("是");
		assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(driver, HostService.GetLogisticDetail(l.getLogisticId()).getGrabUserId());

		// The grab starts GrabOfResult, which shows the shipment number and leads to
		// LogisticDetail for that LogisticId.
		GrabOfResult result = start(GrabOfResult.class, next(songhuo));
		idle();
		assertEquals(l.getLogisticNo(), text(result, R.id.tvOrderNum));
		result.findViewById(R.id.btnPublish).performClick();
		Intent detail = next(result);
		assertEquals(LogisticDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(l.getLogisticId(), detail.getIntExtra("LogisticId", 0));
	}

	@Test
	public void grabAShipmentFromItsDetail() {
		int owner = TestBackend.newUser(), driver = TestBackend.newUser();
		LogisticGetList l = publish(owner, "上城区", "清波街道", "1", "2030年1月2日");
		login(driver);
		LogisticsSonghuo songhuo = start(LogisticsSonghuo.class, new Intent());
		idle();
		list(songhuo, R.id.listView).performItemClick(null, 0, 0);
		Intent open = next(songhuo);
		// a grab tapped before the detail has loaded does nothing
		startUnloaded(LogisticSonghuoDetail.class, open).findViewById(R.id.btnPublish).performClick();
		// Started normally and left idle, the detail shows the number and the owner's phone, which
		// the call button dials after 是.
		LogisticSonghuoDetail detail = start(LogisticSonghuoDetail.class, open);
		idle();
		assertEquals(l.getLogisticNo(), text(detail, R.id.tvLogistNo));
		assertEquals(l.getOwnerPhone(), text(detail, R.id.tvPhoneNum));

		detail.findViewById(R.id.btnCall).performClick();
		clickInDialog("是");
		Intent call = next(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + l.getOwnerPhone(), call.getDataString());

		detail.findViewById(R.id.btnPublish).performClick();
		clickInDialog("是");
		assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(GrabOfResult.class.getName(), next(detail).getComponent().getClassName());
		assertEquals(driver, HostService.GetLogisticDetail(l.getLogisticId()).getGrabUserId());
	}

	@Test
	public void myShipmentsSearchAndThanksFee() {
		int owner = TestBackend.newUser(), driver = TestBackend.newUser();
		LogisticGetList open = publish(owner, "西湖区", "北山街道", "1", "2030年1月3日");
		LogisticGetList taken = publish(owner, "西湖区", "转塘街道", "1", "2030年1月3日");
		// The second shipment is grabbed straight on the server, so the owner sees one 配送中 and one
		// 无人接单, the grabbed newer one in row 0.
		assertTrue(HostService.GetlogisticGrab(driver, taken.getLogisticId()).isSuccess());
		login(owner);
		BookOrLogisticsActivity hub = start(BookOrLogisticsActivity.class, new Intent().putExtra("inputType", 2));
		hub.findViewById(R.id.btnMyWuliu).performClick();
		LogisticsMyWuliu my = start(LogisticsMyWuliu.class, next(hub));
		idle();
		ListView list = list(my, R.id.myListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("配送中", text(row(list, 0), R.id.tvIsjiedan));
		assertEquals("无人接单", text(row(list, 1), R.id.tvIsjiedan));
		// the pick-up address stands beside 发货：
		assertEquals("西湖区北山街道1号", text(row(list, 1), R.id.tvGetAddr));
		// The label is the first child of the row that holds the pick-up address.
		View label = ((ViewGroup) row(list, 1).findViewById(R.id.tvGetAddr).getParent()).getChildAt(0);
		assertEquals("发货：", ((TextView) label).getText().toString());

		// the thanks fee on the open one
		row(list, 1).findViewById(R.id.tvChakan).performClick();
		LogisticDetail detail = start(LogisticDetail.class, next(my));
		idle();
		assertEquals(open.getLogisticNo(), text(detail, R.id.tvLogisticNo));
		detail.findViewById(R.id.btnPublish).performClick();
		assertTrue(popupHasToken());
		View fee = popup();
		((EditText) fee.findViewById(R.id.edFee)).setText("5");
		fee.findViewById(R.id.tvSave).performClick();
		idle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5.0, Double.parseDouble(text(detail, R.id.tvFee)), 1e-9);
		assertEquals("5", HostService.GetLogisticDetail(open.getLogisticId()).getFee());
		// a fee saved before the detail has loaded
		row(list, 1).findViewById(R.id.tvChakan).performClick();
		// Saving 1 more before the detail loads adds to the stored 5, giving 6, so the fee
		// accumulates rather than being replaced.
		detail = startUnloaded(LogisticDetail.class, next(my));
		detail.findViewById(R.id.btnPublish).performClick();
		((EditText) popup().findViewById(R.id.edFee)).setText("1");
		popup().findViewById(R.id.tvSave).performClick();
		idle();
		assertEquals("6", HostService.GetLogisticDetail(open.getLogisticId()).getFee());

		// the grabbed one shows its driver, who can be called
		row(list, 0).findViewById(R.id.tvChakan).performClick();
		detail = start(LogisticDetail.class, next(my));
		idle();
		// For a grabbed shipment the detail shows the grabber's phone, and the call dials it.
		String phone = HostService.GetLogisticDetail(taken.getLogisticId()).getGrabUserPhone();
		assertEquals(phone, text(detail, R.id.tvPhoneNum));
		detail.findViewById(R.id.btnCall).performClick();
		clickInDialog("是");
		assertEquals("tel:" + phone, next(detail).getDataString());

		// the driver's tab
		login(driver);
		my = start(LogisticsMyWuliu.class, new Intent());
		idle();
		// The driver's tab lists the shipments this user grabbed, here only the taken one.
		my.findViewById(R.id.tvMinesonghuo).performClick();
		idle();
		list = list(my, R.id.myListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(taken.getLogisticNo(), text(row(list, 0), R.id.logistNo));

		// search by number
		my.findViewById(R.id.iv_search).performClick();
		// A search by the exact shipment number finds the one row; opening it starts
		// LogisticDetail and finishes the search screen.
		SearchLogisitNoActivity search = start(SearchLogisitNoActivity.class, next(my));
		type(search, R.id.ed_search, taken.getLogisticNo());
		search.findViewById(R.id.tv_search).performClick();
		idle();
		list = list(search, R.id.myListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("配送中", text(row(list, 0), R.id.tvIsjiedan));
		row(list, 0).findViewById(R.id.tvChakan).performClick();
		assertEquals(LogisticDetail.class.getName(), next(search).getComponent().getClassName());
		assertTrue(search.isFinishing());
	}
}
