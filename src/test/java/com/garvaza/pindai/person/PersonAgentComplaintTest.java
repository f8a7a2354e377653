/*
 * Drives the person-menu screens for favourites, agent applications, their audit, the agent centre
 * and complaints through Robolectric against the in-process test backend. Each test creates a
 * fresh user, logs in, builds the activities and acts on them. It then checks adapters, toasts,
 * dialogs and the next started intent, and reads the backend through HostService to confirm what
 * was stored. An intent captured from one screen is often used to build the next screen, so a flow
 * runs across several activities. The click, dialog, popup and extras helpers come from
 * PersonProfileTest; the local helpers call, adapter and tapRow add backend calls and list taps.
 */
package com.garvaza.pindai.person;

import static com.garvaza.pindai.person.PersonProfileTest.click;
import static com.garvaza.pindai.person.PersonProfileTest.dialogButton;
import static com.garvaza.pindai.person.PersonProfileTest.dialogMessage;
import static com.garvaza.pindai.person.PersonProfileTest.extras;
import static com.garvaza.pindai.person.PersonProfileTest.popupPick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garvaza.JobTest;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.ConcultationModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.server.Store;
import com.garvaza.server.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Person menu jobs: favourites, agencies and agent applications, their audit, complaints. */
public class PersonAgentComplaintTest extends JobTest {

	/**
	 * Builds the parameter map from alternating key/value arguments, so call("m", "a", 1, "b", 2)
	 * sends {a=1, b=2}. Keys must be Strings. An odd argument count throws on keyValues[k + 1]
	 * before any request is made.
	 */
	static CommonModel call(String method, Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int k = 0; k < keyValues.length; k += 2) {
			map.put((String) keyValues[k], keyValues[k + 1]);
		}
		return HostService.CommonMethod(map, method, "ident");
	}

	/**
	 * The view must be an AdapterView whose adapter is a ListAdapter; any other view or adapter
	 * type fails with a ClassCastException.
	 */
	static ListAdapter adapter(Activity a, int listId) {
		return (ListAdapter) ((AdapterView<?>) a.findViewById(listId)).getAdapter();
	}

	/**
	 * Clicks the item with a null view and an id equal to the position, then runs idle so the
	 * click handler's posted work and started activities exist before the caller asserts.
	 */
	static void tapRow(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		list.performItemClick(null, position, position);
		idle();
	}

	/**
	 * The edit toggle must be on before the per-row delete control is shown. The product grid and
	 * the factory list share the tvNoData placeholder, and each deletion is confirmed against the
	 * backend list, not only the screen.
	 */
	@Test
	public void favouritesListedAndDeleted() {
		int uid = TestBackend.newUser();
		login(uid);
		assertTrue(call("C_productCollect", "userProxyId", uid, "productId", 3, "status", 0).Success());
		assertTrue(call("C_factoryCollect", "userProxyId", uid, "factoryId", 2, "status", 0).Success());
		PersonCollect a = Robolectric.buildActivity(PersonCollect.class,
				extras(PersonCollect.class, "userProxyId", uid)).setup().get();
		idle();
		assertEquals(1, adapter(a, R.id.GridView).getCount());
		assertEquals(View.GONE, row(a, R.id.GridView, 0).findViewById(R.id.llDelete).getVisibility());
		tapRow(a, R.id.GridView, 0);
		assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("productId", 0));

		click(a, R.id.tvEdit);
		assertEquals("取消", text(a, R.id.tvEdit));
		row(a, R.id.GridView, 0).findViewById(R.id.llDelete).performClick();
		assertEquals("删除该收藏？", dialogMessage());
		dialogButton("确定");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoData).getVisibility());
		assertTrue(HostService.GetMyProductCollect(uid).isEmpty());

		click(a, R.id.tvCollectFactory);
		assertEquals(1, adapter(a, R.id.ListView).getCount());
		click(a, R.id.tvEdit);
		row(a, R.id.ListView, 0).findViewById(R.id.llDelete).performClick();
		dialogButton("确定");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoData).getVisibility());
		assertTrue(HostService.GetMyCollect(uid).isEmpty());

		// a row tapped while the factory list reloads opens the factory it shows
		assertTrue(call("C_factoryCollect", "userProxyId", uid, "factoryId", 2, "status", 0).Success());
		click(a, R.id.tvCollectFactory);
		assertTrue(call("C_factoryCollect", "userProxyId", uid, "factoryId", 2, "status", 1).Success());
		// performClick without idle leaves the factory reload queued, so the row is tapped while
		// it still shows factory 2; tapRow's own idle runs afterwards.
		a.findViewById(R.id.tvCollectFactory).performClick();
		tapRow(a, R.id.ListView, 0);
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("factoryId", 0));
	}

	/**
	 * Picking a province resets the city and district to that province's first entries, and
	 * picking a city resets only the district. Choosing the agent kind starts FactAgentList with
	 * the address joined by " - ", the series and kind labels, and Lv 2 for the second kind. The
	 * selected rows' factory ids are comma-joined in tap order ("1,8"), and the confirm screen
	 * lists their names one per line.
	 */
	@Test
	public void agentApplicationThroughRegionSeriesKindAndFactories() {
		int uid = TestBackend.newUser();
		login(uid);
		PersonFactApply a = Robolectric.buildActivity(PersonFactApply.class,
				extras(PersonFactApply.class, "userProxyId", uid)).setup().get();
		idle();
		click(a, R.id.tvProvince);
		popupPick(0);
		assertEquals("杭州市", text(a, R.id.tvCity));
		assertEquals("西湖区", text(a, R.id.tvArea));
		click(a, R.id.tvSSeries);
		popupPick(5);
		click(a, R.id.tvCity);
		popupPick(1);
		assertEquals("海曙区", text(a, R.id.tvArea));
		click(a, R.id.tvArea);
		popupPick(1);
		click(a, R.id.tvAgentKind);
		popupPick(1);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(FactAgentList.class.getName(), list.getComponent().getClassName());
		assertEquals("浙江 - 宁波市 - 鄞州区", list.getStringExtra("address"));
		assertEquals("电线电缆", list.getStringExtra("series"));
		assertEquals("区域代理", list.getStringExtra("kind"));
		assertEquals(2, list.getIntExtra("Lv", 0));

		FactAgentList b = Robolectric.buildActivity(FactAgentList.class, list).setup().get();
		idle();
		assertEquals(3, adapter(b, R.id.GridView).getCount());
		tapRow(b, R.id.GridView, 0);
		tapRow(b, R.id.GridView, 2);
		assertEquals("已选择 2 个", text(b, R.id.tvNum));
		click(b, R.id.btnOk);
		Intent confirm = shadowOf(b).getNextStartedActivity();
		assertEquals("1,8", confirm.getStringExtra("factIds"));

		FactAgentConfirm c = Robolectric.buildActivity(FactAgentConfirm.class, confirm).setup().get();
		assertEquals("浙江 - 宁波市 - 鄞州区", text(c, R.id.tvAddress));
		assertEquals("杭州西溪管业有限公司\n南京金陵灯饰有限公司", text(c, R.id.tvFactName));
		click(c, R.id.btnOk);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		Intent done = shadowOf(c).getNextStartedActivity();
		assertEquals(FactAgentSuccess.class.getName(), done.getComponent().getClassName());
		Robolectric.buildActivity(FactAgentSuccess.class, done).setup();
		String phone = HostService.GetuserGetInfo(uid).getPhoneNo();
		SampleModel row = null;
		// Keeps the last row whose second parameter is the applicant's phone; if none matches, row
		// stays null and the status check fails with a NullPointerException.
		for (SampleModel m : HostService.GetProxyApply(8, 0, 1, 0)) {
			row = phone.equals(m.getParm2()) ? m : row;
		}
		assertEquals("审核中", row.getParm5());

		// a new province sends its own first city and district, not the old positions
		click(a, R.id.tvProvince);
		popupPick(1);
		click(a, R.id.tvAgentKind);
		popupPick(0);
		assertEquals("上海 - 上海市 - 浦东新区", shadowOf(a).getNextStartedActivity().getStringExtra("address"));
	}

	/** Position of the applicant's row (by phone) in the audit list on screen, or -1. */
	static int applicant(Activity a, String phone) {
		ListAdapter l = adapter(a, R.id.ListView);
		for (int k = 0; a.findViewById(R.id.rlNoData).getVisibility() != View.VISIBLE && k < l.getCount(); k++) {
			if (phone.equals(((SampleModel) l.getItem(k)).getParm2())) {
				return k;
			}
		}
		return -1;
	}

	/** The factory's manager opens the audit list on the tab and answers the applicant's row. */
	static PersonAuditRequest audit(int manager, int tab, String phone, String answer) {
		login(manager);
		PersonAuditRequest a = Robolectric.buildActivity(PersonAuditRequest.class,
				extras(PersonAuditRequest.class, "userProxyId", manager)).setup().get();
		idle();
		click(a, tab);
		View row = row(a, R.id.ListView, applicant(a, phone));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvChange).getVisibility());
		row.findViewById(R.id.tvChange).performClick();
		assertEquals("对该请求进行审核", dialogMessage());
		dialogButton(answer);
		assertEquals("审核成功！", ShadowToast.getTextOfLatestToast());
		return a;
	}

	/**
	 * The applicant asks CRM_ProxyBatch for factories 3 and 4 at level 1. Owner 3 accepts from the
	 * all tab, so the row reads 已通过, loses its audit control, leaves the pending tab and appears
	 * under accepted. Owner 4 refuses from the pending tab and the row moves to refused. The
	 * applicant's centre then lists only the accepted factory, with level 1 shown as 总代理.
	 */
	@Test
	public void ownerAcceptsOrRefusesAndApplicantSeesIt() {
		int uid = TestBackend.newUser();
		String phone = HostService.GetuserGetInfo(uid).getPhoneNo();
		assertTrue(call("CRM_ProxyBatch", "userProxyId", uid, "factoryIds", "3,4", "proxyLv", 1).Success());

		PersonAuditRequest owner3 = audit(3, R.id.tvAll, phone, "接受");
		View row = row(owner3, R.id.ListView, applicant(owner3, phone));
		assertEquals("已通过", ((TextView) row.findViewById(R.id.tvIsAccept)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tvChange).getVisibility());
		click(owner3, R.id.tvPending);
		assertEquals(-1, applicant(owner3, phone));
		click(owner3, R.id.tvAccept);
		assertTrue(applicant(owner3, phone) >= 0);

		PersonAuditRequest owner4 = audit(4, R.id.tvPending, phone, "拒绝");
		assertEquals(-1, applicant(owner4, phone));
		click(owner4, R.id.tvRefuse);
		assertTrue(applicant(owner4, phone) >= 0);

		login(uid);
		PersonAgentCenter center = Robolectric.buildActivity(PersonAgentCenter.class,
				extras(PersonAgentCenter.class, "userProxyId", uid)).setup().get();
		idle();
		assertEquals(1, adapter(center, R.id.ListView).getCount());
		assertEquals("杭州北山照明电器有限公司", ((TextView) row(center, R.id.ListView, 0)
				.findViewById(R.id.tvFactName)).getText().toString());
		assertEquals("总代理", ((TextView) row(center, R.id.ListView, 0)
				.findViewById(R.id.tvProxyLv)).getText().toString());
	}

	/**
	 * A new user has no agencies, so the first tab shows the placeholder, while the 乡镇代理 tab lists
	 * eight rows. The region is picked in PCASelect, which refuses to finish until province, city
	 * and district are all chosen. It then returns result code 1 with a JSON string carrying
	 * cityName, and that result is fed back through the same pick intent so the list reloads.
	 */
	@Test
	public void agentCenterTabsAndRegionPick() {
		int uid = TestBackend.newUser();
		login(uid);
		PersonAgentCenter a = Robolectric.buildActivity(PersonAgentCenter.class,
				extras(PersonAgentCenter.class, "userProxyId", uid)).setup().get();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoData).getVisibility());
		click(a, R.id.tvAgentXiang);
		assertEquals(8, adapter(a, R.id.ListView2).getCount());
		assertEquals("乡镇代理", ((TextView) row(a, R.id.ListView2, 0)
				.findViewById(R.id.tvProxyLv)).getText().toString());
		tapRow(a, R.id.ListView2, 1);
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("factoryId", 0));

		click(a, R.id.btnAddress);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(PCASelect.class.getName(), pick.getComponent().getClassName());
		PCASelect p = Robolectric.buildActivity(PCASelect.class, pick).setup().get();
		idle();
		click(p, R.id.btnOk);
		assertEquals("请选择省/市/区", ShadowToast.getTextOfLatestToast());
		click(p, R.id.tvProvince);
		popupPick(2);
		click(p, R.id.tvCity);
		popupPick(1);
		assertEquals("姑苏区", text(p, R.id.tvArea));
		// A city without districts (南京市, emptied for the check) keeps none of 苏州市's.
		Store.Region nanjing = Store.get().region(31);
		List<Store.Region> districts = new ArrayList<Store.Region>(nanjing.children);
		nanjing.children.clear();
		click(p, R.id.tvCity);
		popupPick(0);
		nanjing.children.addAll(districts);
		click(p, R.id.btnOk);
		assertEquals("请选择区/县/市", ShadowToast.getTextOfLatestToast());
		click(p, R.id.tvCity);
		popupPick(1);
		click(p, R.id.btnOk);
		assertTrue(p.isFinishing());
		assertEquals(1, shadowOf(p).getResultCode());
		Intent result = shadowOf(p).getResultIntent();
		assertTrue(result.getStringExtra("result").contains("\"cityName\":\"苏州市\""));
		shadowOf(a).receiveResult(pick, 1, result);
		idle();
		assertEquals(8, adapter(a, R.id.ListView2).getCount());
	}

	/** Places one order for the user (as OrderConfirm sends it) and gives its number. */
	static String order(int uid) {
		assertTrue(call("order_Place", "userProxyId", uid, "strJson", "{\"orders\":[{\"detailes\":[{\"ProductId\":\"1\","
				+ "\"Standard\":\"20mm\",\"OriginalPrice\":\"12.0\",\"Price\":\"10.0\",\"Unit\":\"米\",\"Color\":\"白\","
				+ "\"Num\":\"2\"}],\"factoryId\":\"1\",\"postAddress\":\"浙江省杭州市西湖区西溪街道_文三路1号\","
				+ "\"postName\":\"李四\",\"postPhone\":\"13900000000\",\"zipCode\":\"\",\"totalPrice\":\"20.0\","
				+ "\"orderPrice\":\"20.0\",\"remark\":\"\"}]}").Success());
		return HostService.GetOrder_QueryNew(uid, "", "", "", -1, 1, 0, 0).get(0).getOrderNo();
	}

	/**
	 * The screen opens on state 3. Filing a complaint needs a found order first, and a lookup for
	 * an unknown number only toasts. The pause-to-resume cycle makes the list reload on return,
	 * and only then does the new complaint appear, as 未回复. The detail shows the content, the
	 * default remark and the order row.
	 */
	@Test
	public void complaintFiledOnFoundOrderAndShown() {
		int uid = TestBackend.newUser();
		login(uid);
		String orderNo = order(uid);
		ActivityController<PersonConsultation> screen = Robolectric.buildActivity(PersonConsultation.class,
				extras(PersonConsultation.class, "userProxyId", uid, "state", 3)).setup();
		PersonConsultation list = screen.get();
		idle();
		assertEquals(View.VISIBLE, list.findViewById(R.id.rlNoData).getVisibility());
		click(list, R.id.btConcultation);
		Intent file = shadowOf(list).getNextStartedActivity();

		ConfimConcultation c = Robolectric.buildActivity(ConfimConcultation.class, file).setup().get();
		type(c, R.id.editContent, "送货太慢");
		click(c, R.id.btConcultation);
		assertEquals("请先查询出订单，再提交投诉内容！", ShadowToast.getTextOfLatestToast());
		type(c, R.id.editSearch, "no-such-order");
		click(c, R.id.ivBtnEnter);
		assertEquals("查询不到该订单！", ShadowToast.getTextOfLatestToast());
		type(c, R.id.editSearch, orderNo);
		click(c, R.id.ivBtnEnter);
		assertEquals(1, adapter(c, R.id.ListView).getCount());
		assertEquals("订单号:" + orderNo, ((TextView) row(c, R.id.ListView, 0).findViewById(R.id.tvDdh)).getText().toString());
		// A later lookup that finds nothing leaves the row listed, and it still opens its order.
		type(c, R.id.editSearch, "no-such-order");
		click(c, R.id.ivBtnEnter);
		tapRow(c, R.id.ListView, 0);
		assertEquals(orderNo, shadowOf(c).getNextStartedActivity().getStringExtra("OrderNo"));
		click(c, R.id.btConcultation);
		assertEquals("确定您的咨询/投诉内容？", dialogMessage());
		dialogButton("确定");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());

		// Drives the same list activity through a return from the finished complaint screen; the
		// new row is expected only after this reload.
		screen.pause().stop().restart().start().resume();
		idle();
		assertEquals(1, adapter(list, R.id.listView1).getCount());
		View r = row(list, R.id.listView1, 0);
		assertEquals(orderNo, ((TextView) r.findViewById(R.id.tvName)).getText().toString());
		assertEquals("未回复", ((TextView) r.findViewById(R.id.tvClick)).getText().toString());
		tapRow(list, R.id.listView1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();

		PersonConcultationDetail d = Robolectric.buildActivity(PersonConcultationDetail.class, detail).setup().get();
		idle();
		assertEquals("送货太慢", text(d, R.id.tvConcultationCintent));
		assertEquals("您的咨询投诉的问题已经在处理中，请耐心等待", text(d, R.id.tvRemark));
		assertEquals("订单号:" + orderNo, ((TextView) row(d, R.id.ListView, 0).findViewById(R.id.tvAllPrice)).getText().toString());
	}

	/**
	 * Seventeen complaints are filed directly, and the oldest one is answered by editing the
	 * stored record, acting as an admin. The first load shows 16; onLoad adds the 17th, which is
	 * the oldest and sits at index 16, so the list runs newest first. A second onLoad with nothing
	 * left must not repeat rows.
	 */
	@Test
	public void complaintPagesKeepEveryState() {
		int uid = TestBackend.newUser();
		String orderNo = order(uid);
		int orderId = HostService.GetOrder_QueryNew(uid, orderNo, "", "", -1, 1, 0, 0).get(0).getOrderId();
		for (int k = 0; k < 17; k++) {
			assertTrue(call("order_Complain", "userProxyId", uid, "strJson",
					"{\"OrderId\":" + orderId + ",\"OrderNo\":\"" + orderNo + "\",\"ComplainContent\":\"投诉" + k + "\"}").Success());
		}
		// admin step: the oldest complaint gets an answer
		for (Store.Complaint x : Store.get().complaints) {
			if (x.userId == uid && x.content.equals("投诉0")) {
				x.answer = "已联系厂家";
			}
		}
		// the order menu leaves a stale state 0 in the extras
		PersonConsultation a = Robolectric.buildActivity(PersonConsultation.class,
				extras(PersonConsultation.class, "userProxyId", uid, "state", 0)).setup().get();
		idle();
		assertEquals(16, adapter(a, R.id.listView1).getCount());
		a.onLoad();
		idle();
		assertEquals(17, adapter(a, R.id.listView1).getCount());
		assertEquals("已回复", ((TextView) row(a, R.id.listView1, 16).findViewById(R.id.tvClick)).getText().toString());
		a.onLoad();
		idle();
		assertEquals(17, adapter(a, R.id.listView1).getCount());

		// The detail screen is opened with only a ComplainId extra and must show the stored answer
		// as its remark.
		int complainId = ((ConcultationModel) adapter(a, R.id.listView1).getItem(16)).getComplainId();
		PersonConcultationDetail d = Robolectric.buildActivity(PersonConcultationDetail.class,
				extras(PersonConcultationDetail.class, "ComplainId", complainId)).setup().get();
		idle();
		assertEquals("已联系厂家", text(d, R.id.tvRemark));

		// once the factory has accepted the order, the complaint still opens it
		assertTrue(call("order_Check", "orderId", orderId, "state", 1, "orderPrice", "20").Success());
		tapRow(d, R.id.ListView, 0);
		OrderDetail o = Robolectric.buildActivity(OrderDetail.class, shadowOf(d).getNextStartedActivity()).setup().get();
		idle();
		assertEquals(orderNo, text(o, R.id.tvOrdNo));
	}

	/**
	 * The list is built directly from extras with Lv 3 and a strJson filter. Confirming with
	 * nothing selected toasts, and a second tap on a row deselects it ("已选择 0 个"). The first
	 * confirm screen submits once. A second one built from the same intent must refuse with a
	 * toast starting 已申请 and stay open. Reopening the list shows one fewer factory, the one
	 * already applied for.
	 */
	@Test
	public void agentSelectionNeededAndRepeatRefused() {
		int uid = TestBackend.newUser();
		Intent list = extras(FactAgentList.class, "userProxyId", uid, "Lv", 3, "address", "浙江 - 杭州市 - 西湖区",
				"series", "灯具开关", "kind", "乡镇代理", "strJson",
				"{\"DistrictName\":\"西湖区\",\"CityName\":\"杭州市\",\"SeriesId\":\"3\",\"ProvinceName\":\"浙江\"}");
		FactAgentList b = Robolectric.buildActivity(FactAgentList.class, list).setup().get();
		idle();
		int before = adapter(b, R.id.GridView).getCount();
		click(b, R.id.btnOk);
		assertEquals("请选择代理厂家!", ShadowToast.getTextOfLatestToast());
		tapRow(b, R.id.GridView, 0);
		tapRow(b, R.id.GridView, 0);
		assertEquals("已选择 0 个", text(b, R.id.tvNum));
		tapRow(b, R.id.GridView, 0);
		click(b, R.id.btnOk);
		Intent confirm = shadowOf(b).getNextStartedActivity();
		Robolectric.buildActivity(FactAgentConfirm.class, confirm).setup().get().findViewById(R.id.btnOk).performClick();
		idle();
		FactAgentConfirm again = Robolectric.buildActivity(FactAgentConfirm.class, confirm).setup().get();
		click(again, R.id.btnOk);
		// The toast text doubles as the failure message, so a failing run shows what was actually
		// shown.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已申请"));
		assertFalse(again.isFinishing());
		b = Robolectric.buildActivity(FactAgentList.class, list).setup().get();
		idle();
		assertEquals(before - 1, adapter(b, R.id.GridView).getCount());
	}
}
