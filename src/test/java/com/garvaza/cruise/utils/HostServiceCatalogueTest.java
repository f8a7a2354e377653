/*
 * Calls HostService's static queries against TestBackend, which @Before starts, and checks the
 * rows that come back. The tests cover the optional label row on region lists, 16-row product
 * pages that end with a short or empty page, factory and product filters, and favourite toggles
 * through CommonMethod, each read back by the next query. call() builds the parameter map that
 * CommonMethod needs.
 */
package com.garvaza.cruise.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvaza.cruise.model.FactoryListModel;
import com.garvaza.cruise.model.ProductCollectModel;
import com.garvaza.cruise.model.ProductListModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Regions, catalogue and favourites through HostService against the backend replacement: the
 * header rule, paging and its end, the filters, and collect toggles seen by the next query.
 */
@RunWith(RobolectricTestRunner.class)
public class HostServiceCatalogueTest {

	@Before
	public void setUp() {
		TestBackend.ensureStarted();
	}

	@Test
	public void labelAddsOneHeaderRowOnlyWhenGiven() {
		// A non-empty label adds exactly one row in front, with ID 0 and the label as Parm1, while
		// real towns have non-zero IDs.
		List<SampleModel> withHeader = HostService.GetTownByDistrict("杭州市", "西湖区", "乡镇");
		List<SampleModel> plain = HostService.GetTownByDistrict("杭州市", "西湖区", "");
		assertEquals(plain.size() + 1, withHeader.size());
		assertEquals(0, withHeader.get(0).getID());
		assertEquals("乡镇", withHeader.get(0).getParm1());
		assertEquals("西溪街道", plain.get(0).getParm1());
		assertTrue(plain.get(0).getID() != 0);
		// unknown names (the layout placeholders) and a missing parent give no data
		assertTrue(HostService.GetTownByDistrict("城市", "区域", "").isEmpty());
		// For an unknown city only the "区" label row comes back.
		assertEquals(1, HostService.GetDistrictByCity("无此市", "区").size());
		assertTrue(HostService.GetProvince(2, 0, "").isEmpty());

		// The first nav row has an empty Parm2, and 7 rows are expected in all.
		List<SampleModel> series = HostService.GetIndexNav("系列");
		assertEquals("", series.get(0).getParm2());
		assertEquals("管材管道", series.get(1).getParm1());
		assertEquals(7, series.size());
	}

	@Test
	public void pagesSplitTheRowsAndEndWithAShortOrEmptyPage() {
		Set<Integer> seen = new HashSet<Integer>();
		List<ProductListModel> page;
		int p = 0;
		do {
			// p is incremented before the call, so pages start at 1. The loop stops at the first
			// page shorter than 16. For example, 20 rows give a page of 16 and then a page of 4,
			// ending with p = 2, and page 3 must be empty.
			page = HostService.GetProductByFids("", "1", 0, 0, 0, 0, ++p, 0);
			for (ProductListModel m : page) {
				assertEquals(1, m.getFactoryId());
				// add returns false for a product id already seen, so a row shared by two pages
				// fails here.
				assertTrue("row repeated", seen.add(m.getProductId()));
			}
		} while (page.size() == 16);
		assertTrue(p >= 2);
		assertTrue(HostService.GetProductByFids("", "1", 0, 0, 0, 0, p + 1, 0).isEmpty());

		List<FactoryListModel> first = HostService.GetFactroyListPage("", 0, "", 0, "", "", "", 0, 1, 5);
		List<FactoryListModel> second = HostService.GetFactroyListPage("", 0, "", 0, "", "", "", 0, 2, 5);
		assertEquals(5, first.size());
		// With page size 5, page 2 must start after the last row of page 1.
		assertTrue(second.size() > 0 && second.get(0).getFactoryId() != first.get(4).getFactoryId());
	}

	@Test
	public void filtersAreAllApplied() {
		// series 1 with types in brackets (as after a cancelled popup), in one district
		List<FactoryListModel> r = HostService.GetFactroyListPageTypes("", 1, "[101, 103]", 0, "", "西湖区", "", 0, 1, 5);
		assertEquals(names(r), 1, r.size());
		assertEquals("西溪管业", r.get(0).getAbbreviation());
		assertEquals("北山照明", HostService.GetFactroyListPage("", 0, "", 0, "", "西湖区", "北山街道", 0, 1, 5).get(0).getAbbreviation());
		assertTrue(HostService.GetFactroyListPage("", 2, "", 0, "", "", "北山街道", 0, 1, 5).isEmpty());
		// The keyword 厨卫 with -1 and page size 0 must match exactly one factory, and that
		// factory's info must load with an empty error.
		List<FactoryListModel> search = HostService.GetFactroyListPage("厨卫", 0, "", 0, "", "", "", -1, 1, 0);
		assertEquals(1, search.size());
		assertEquals("", HostService.GetFactoryInfoById(search.get(0).getFactoryId()).getError());

		List<ProductListModel> products = HostService.GetProductByFids("", "", 1, 101, 1011, 0, 1, 0);
		assertFalse(products.isEmpty());
		for (ProductListModel m : products) {
			assertEquals(101, m.getTypeId());
			assertEquals(1011, m.getSubTypeId());
		}
	}

	@Test
	public void collectTogglesAreSeenByTheNextQueries() {
		// A fresh user, so no favourites from other tests are present. Status 0 adds a favourite
		// and 1 removes it. The state query takes "factoryid" while the toggle takes "factoryId".
		int uid = TestBackend.newUser();
		assertFalse(call("C_getCollectState", uid, "factoryid", 3));
		assertTrue(call("C_factoryCollect", uid, "factoryId", 3, "status", 0));
		assertTrue(call("C_getCollectState", uid, "factoryid", 3));
		assertEquals(3, HostService.GetMyCollect(uid).get(0).getFactoryId());
		assertTrue(call("C_factoryCollect", uid, "factoryId", 3, "status", 1));
		assertFalse(call("C_getCollectState", uid, "factoryid", 3));
		assertTrue(HostService.GetMyCollect(uid).isEmpty());

		assertTrue(call("C_productCollect", uid, "productId", 5, "status", 0));
		assertTrue(call("C_productCollect", uid, "productId", 7, "status", 0));
		assertTrue(call("C_getProductCollectState", uid, "productId", 5));
		List<ProductCollectModel> mine = HostService.GetMyProductCollect(uid);
		// Product 7, added after 5, comes first.
		assertEquals(7, mine.get(0).getProductId());
		assertEquals(2, mine.size());
		assertTrue(call("C_productCollect", uid, "productId", 5, "status", 1));
		assertFalse(call("C_getProductCollectState", uid, "productId", 5));
		// logged out: refused, shown as not collected
		assertFalse(call("C_productCollect", 0, "productId", 5, "status", 0));
	}

	/**
	 * keyValues must come in key/value pairs. userProxyId is always put first, and only Success()
	 * of the result is returned.
	 */
	private static boolean call(String method, int uid, Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", uid);
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return HostService.CommonMethod(map, method).Success();
	}

	/**
	 * Lists the abbreviations so a failed size check shows which factories came back.
	 */
	private static String names(List<FactoryListModel> r) {
		List<String> n = new ArrayList<String>();
		for (FactoryListModel m : r) {
			n.add(m.getAbbreviation());
		}
		return n.toString();
	}
}
