/*
 * Robolectric tests that drive the logistics screens (the shipment list, its detail, the publish
 * form and the owner's own list) against TestBackend. Each test makes fresh users with
 * TestBackend.newUser and publishes its data before opening a screen. The helpers publish, login,
 * start, idle, list, row, text, popup, scrollToEnd and next come from the statically imported
 * LogisticsJobsTest or from JobTest. Paging is driven by scrolling to the end of a list and then
 * idling the main looper so the page request completes.
 */
package com.garvaza.pindai.index;

import static com.garvaza.pindai.index.LogisticsJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.JobTest;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.fragment.LogisticSonghuoDetail;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.server.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import kankan.wheel.widget.WheelView;

/** The rules under the logistics jobs: checks before publishing, grab refusals, filters, paging. */
public class LogisticsRulesTest extends JobTest {

	/**
	 * Gathers the distinct texts of one view across every adapter row, so a set size equal to the
	 * row count shows that paging loaded no row twice.
	 */
	static Set<String> numbers(ListView list, int id) {
		Set<String> s = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.add(text(row(list, i), id));
		}
		return s;
	}

	@Test
	public void songhuoFiltersSortAndPaging() {
		int owner = TestBackend.newUser();
		Calendar day = Calendar.getInstance();
		day.set(2031, Calendar.JANUARY, 1);
		SimpleDateFormat f = new SimpleDateFormat("yyyy年M月d日");
		// Publishes 33 shipments one day apart, starting from 2031年1月2日 (i=1) and ending at
		// 2031年2月3日 (i=33). The first 12 are in 西湖区西溪街道 and the other 21 in 余杭区五常街道, with volumes
		// "61.11" to "61.43", all distinct and all inside the 61–62 range used below.
		for (int i = 1; i <= 33; i++) {
			day.add(Calendar.DATE, 1);
			publish(owner, i <= 12 ? "西湖区" : "余杭区", i <= 12 ? "西溪街道" : "五常街道", "61." + (10 + i), f.format(day.getTime()));
		}
		login(TestBackend.newUser());
		LogisticsSonghuo songhuo = start(LogisticsSonghuo.class, new Intent());
		idle();
		ListView list = list(songhuo, R.id.listView);

		// The third filter button opens the range popup, whose two fields set the low and high
		// bounds.
		songhuo.findViewById(R.id.btnClass3).performClick();
		View popup = popup();
		((EditText) popup.findViewById(R.id.edWeight1)).setText("61");
		((EditText) popup.findViewById(R.id.edWeight2)).setText("62");
		popup.findViewById(R.id.tvConfimZhineng).performClick();
		idle();
		// Pages hold 16 rows: 16, then 32, then the last 1 for 33, and a further scroll at the end
		// adds nothing.
		assertEquals(16, list.getAdapter().getCount());
		scrollToEnd(list);
		assertEquals(32, list.getAdapter().getCount());
		scrollToEnd(list);
		assertEquals(33, list.getAdapter().getCount());
		assertEquals(33, numbers(list, R.id.tvVolume).size());
		scrollToEnd(list);
		assertEquals(33, list.getAdapter().getCount());

		// a filter after paging starts again from its first page
		songhuo.findViewById(R.id.btnClass2).performClick();
		((WheelView) popup.findViewById(R.id.wheelDaohuoArea)).setCurrentItem(0);
		((WheelView) popup.findViewById(R.id.wheelTihuoArea)).setCurrentItem(3);
		idle();
		// The pickup label shows the district chosen on the wheel, followed by an empty street
		// part.
		assertEquals("余杭区-", text(popup, R.id.tvShowTihuo));
		popup.findViewById(R.id.tvConfimAddress).performClick();
		idle();
		assertEquals(View.GONE, songhuo.findViewById(R.id.rlNoData).getVisibility());
		// 21 shipments are in 余杭区, so at least a full first page of 16 must appear, and every row
		// must start with that district and street.
		assertTrue(list.getAdapter().getCount() >= 16);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(text(row(list, i), R.id.tvAddress_start).startsWith("余杭区五常街道"));
		}

		songhuo.findViewById(R.id.btnClass1).performClick();
		popup.findViewById(R.id.tvZjthrq).performClick();
		idle();
		// Sorting by the most recent pickup date puts the latest day first: i=33 gives 2031年2月3日
		// and i=32 gives 2月2日.
		assertEquals("最近提货日期", text(songhuo, R.id.btnClass1));
		assertEquals("2031年2月3日 14:00-16:00", text(row(list, 0), R.id.tvTihuoDate));
		assertEquals("2031年2月2日 14:00-16:00", text(row(list, 1), R.id.tvTihuoDate));

		// a range that nothing meets shows no stale rows
		songhuo.findViewById(R.id.btnClass3).performClick();
		((EditText) popup.findViewById(R.id.edWeight1)).setText("99999");
		((EditText) popup.findViewById(R.id.edWeight2)).setText("");
		popup.findViewById(R.id.tvConfimZhineng).performClick();
		// Advances the main looper clock by 100 ms, so work posted with a delay inside that window
		// also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View noData = songhuo.findViewById(R.id.rlNoData), rows = songhuo.findViewById(R.id.swipe_container);
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals(0, list.getCount());
		// The empty view must cover exactly the area of the swipe container, so it takes the place
		// of the list rather than sitting elsewhere.
		assertEquals(rows.getTop(), noData.getTop());
		assertEquals(rows.getHeight(), noData.getHeight());
	}

	@Test
	public void ownAndTakenShipmentsAreNotGrabbed() {
		// The owner publishes one shipment; a second user grabs it later, and a third user then
		// tries to grab it as well.
		int owner = TestBackend.newUser(), driver = TestBackend.newUser();
		LogisticGetList l = publish(owner, "上城区", "湖滨街道", "1", "2030年2月1日");
		login(owner);
		LogisticsSonghuo songhuo = start(LogisticsSonghuo.class, new Intent());
		idle();
		ListView list = list(songhuo, R.id.listView);
		list.performItemClick(null, 0, 0);
		Intent open = next(songhuo);
		assertEquals(l.getLogisticId(), open.getIntExtra("LogisticId", 0));
		row(list, 0).findViewById(R.id.tvQaingdan).performClick();
		// The grab button in the owner's own row opens no confirmation dialog.
		assertNull(ShadowDialog.getLatestDialog());
		LogisticSonghuoDetail detail = start(LogisticSonghuoDetail.class, open);
		idle();
		detail.findViewById(R.id.btnPublish).performClick();
		assertEquals("不能抢自己的单", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// The driver grabs directly through HostService, so the detail screen opened next shows a
		// shipment that has already been taken.
		assertTrue(HostService.GetlogisticGrab(driver, l.getLogisticId()).isSuccess());
		login(TestBackend.newUser());
		detail = start(LogisticSonghuoDetail.class, open);
		idle();
		detail.findViewById(R.id.btnPublish).performClick();
		clickInDialog("是");
		assertEquals("抢单失败", ShadowToast.getTextOfLatestToast());
		// After the failed grab no screen is started, and the shipment stays with the driver.
		assertNull(next(detail));
		assertEquals(driver, HostService.GetLogisticDetail(l.getLogisticId()).getGrabUserId());
	}

	@Test
	public void publishChecksAndALoginMadeMeanwhile() {
		int user = TestBackend.newUser();
		address(user, 1, "上城区", "清波街道", "南山路1号");
		address(user, 2, "西湖区", "转塘街道", "之江路2号");
		// Clearing the user name makes the app treat the user as logged out.
		DemoApplication.getInstance().setUserName(null);
		LogisticsFahuo fahuo = start(LogisticsFahuo.class, new Intent());
		idle();
		fahuo.findViewById(R.id.tvUpdate).performClick();
		// The reference-price update is refused first for a missing pickup address.
		assertEquals("请选择提货地址", ShadowToast.getTextOfLatestToast());

		login(user);
		pickAddress(fahuo, R.id.rlTihuoAddress);
		pickAddress(fahuo, R.id.rlShouhuoAddress);
		pickDates(fahuo);
		addGoods(fahuo);
		fahuo.findViewById(R.id.btnPublish).performClick();
		// The publish checks run in order: the price, then a reference price refreshed after the
		// price was entered.
		assertEquals("请给出你的价格", ShadowToast.getTextOfLatestToast());
		type(fahuo, R.id.edMyGivePrice, "80");
		fahuo.findViewById(R.id.btnPublish).performClick();
		assertEquals("请更新你的参考价", ShadowToast.getTextOfLatestToast());
		fahuo.findViewById(R.id.tvUpdate).performClick();
		idle();

		// Logging out between the checks and the publish sends the user to LoginActivity instead
		// of publishing.
		DemoApplication.getInstance().setUserName(null);
		fahuo.findViewById(R.id.btnPublish).performClick();
		assertEquals(LoginActivity.class.getName(), next(fahuo).getComponent().getClassName());
		login(user);
		fahuo.findViewById(R.id.btnPublish).performClick();
		clickInDialog("是");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The saved shipment carries 之江路2号, the second address made for this user, as its send
		// address.
		assertEquals("之江路2号", mine(user, 0).get(0).getSendGoodsAddr());
	}

	@Test
	public void myWuliuPagesAndTabs() {
		int owner = TestBackend.newUser();
		String newest = null;
		// Publishes 11 shipments dated 2030年3月1日 to 3月11日 and keeps the number of the last one.
		for (int i = 1; i <= 11; i++) {
			newest = publish(owner, "西湖区", "西溪街道", "1", "2030年3月" + i + "日").getLogisticNo();
		}
		login(owner);
		LogisticsMyWuliu my = start(LogisticsMyWuliu.class, new Intent());
		idle();
		ListView list = list(my, R.id.myListView);
		// This list pages by 5 rows: 5, then 10.
		assertEquals(5, list.getAdapter().getCount());
		scrollToEnd(list);
		assertEquals(10, list.getAdapter().getCount());

		// the other tab, and back: its first page again
		my.findViewById(R.id.tvMinesonghuo).performClick();
		idle();
		assertEquals(View.VISIBLE, my.findViewById(R.id.rlNoData).getVisibility());
		my.findViewById(R.id.tvMineFahuo).performClick();
		idle();
		// The list is looked up again after the tab switch, so the assertions read whichever
		// ListView the screen now holds.
		list = list(my, R.id.myListView);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(newest, text(row(list, 0), R.id.logistNo));

		scrollToEnd(list);
		scrollToEnd(list);
		list = list(my, R.id.myListView);
		// Two more scrolls load 10 and then 11 rows; 11 distinct numbers mean no duplicates, and a
		// third scroll stays at 11.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals(11, numbers(list, R.id.logistNo).size());
		scrollToEnd(list);
		assertEquals(11, list(my, R.id.myListView).getAdapter().getCount());
	}
}
