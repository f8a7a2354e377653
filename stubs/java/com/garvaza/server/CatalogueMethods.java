/*
 * Part of the stand-in for the app's backend server: factories, products and favourites
 * (server-contract.md §2).
 */
package com.garvaza.server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalogueMethods {

	private static final Gson GSON = new Gson();

	/** The FactoryListModel fields of a factory (Memo as Base64 of the HTML). */
	static Map<String, Object> factoryRow(Store.Factory f) {
		Map<String, Object> m = Store.ok();
		m.put("FactoryId", f.id);
		m.put("Abbreviation", f.abbreviation);
		m.put("FactoryName", f.name);
		m.put("ListPic", Backend.pic(f.listPic));
		m.put("BusinessScope", f.businessScope);
		m.put("Address", f.address);
		m.put("Telphone", f.telphone);
		m.put("Logo", Backend.pic(f.logo));
		m.put("Banner", Backend.pic(f.banner));
		m.put("Slogan", f.slogan);
		m.put("Email", f.email);
		m.put("Website", f.website);
		m.put("HomeAD", "");
		m.put("Memo", base64(f.memo));
		m.put("ProxyInfo", "");
		m.put("picUrl", Backend.pic(f.banner));
		m.put("linkUrl", "");
		return m;
	}

	/** The ProductListModel fields of a product (ProductPic and ProductStandard as JSON text). */
	static Map<String, Object> productRow(Store.Product p) {
		Store s = Store.get();
		Store.Factory f = s.factory(p.factoryId);
		Store.Type t = s.type(p.typeId);
		Store.SubType st = s.subType(p.subTypeId);
		List<Map<String, String>> pics = new ArrayList<>();
		for (String pic : p.pics) {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("PicUrl", Backend.pic(pic));
			pics.add(m);
		}
		Map<String, Object> m = Store.ok();
		m.put("ProductId", p.id);
		m.put("FactoryId", p.factoryId);
		m.put("FactoryName", f == null ? "" : f.name);
		m.put("ProductName", p.name);
		m.put("Type", t == null ? "" : t.name);
		m.put("SeriesId", t == null ? 0 : t.seriesId);
		m.put("TypeId", p.typeId);
		m.put("TypeName", t == null ? "" : t.name);
		m.put("SubTypeId", p.subTypeId);
		m.put("SubTypeName", st == null ? "" : st.name);
		m.put("PicUrl", p.firstPic());
		m.put("ProductPic", GSON.toJson(pics));
		m.put("ProductStandard", GSON.toJson(p.specs));
		m.put("ProductColor", p.color);
		m.put("Memo", base64(p.memo));
		return m;
	}

	static String base64(String html) {
		return Base64.getEncoder().encodeToString((html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
	}

	public static Object GetHotFactory(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Factory fac : Store.get().factories) {
			if (fac.hot && r.size() < 16) {
				r.add(factoryRow(fac));
			}
		}
		return r;
	}

	public static Object GetFactoryShow(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Factory fac : Store.get().factories) {
			if (fac.show) {
				r.add(factoryRow(fac));
			}
		}
		return r;
	}

	/** Factories matching every given filter (search text, series, any of the types, sub-type, district, town), paged. */
	public static Object GetFactroyListPage(Form f) {
		Store s = Store.get();
		String search = f.str("search").trim();
		int seriesId = f.integer("seriesId");
		List<Integer> typeIds = f.ids("typeIds");
		int subTypeId = f.integer("subTypeId");
		Store.SubType subType = s.subType(subTypeId);
		List<Object> r = new ArrayList<>();
		for (Store.Factory fac : s.factories) {
			if (!search.isEmpty() && !fac.name.contains(search) && !fac.abbreviation.contains(search)
					&& !fac.businessScope.contains(search)) {
				continue;
			}
			if (seriesId != 0 && !s.seriesOf(fac).contains(seriesId)) {
				continue;
			}
			if (!typeIds.isEmpty() && Collections.disjoint(fac.types, typeIds)) {
				continue;
			}
			if (subTypeId != 0 && (subType == null || !fac.types.contains(subType.typeId))) {
				continue;
			}
			if (!f.str("district").isEmpty() && !f.str("district").equals(fac.district)
					|| !f.str("town").isEmpty() && !f.str("town").equals(fac.town)) {
				continue;
			}
			r.add(factoryRow(fac));
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	public static Object GetFactroyListPageTypes(Form f) {
		return GetFactroyListPage(f);
	}

	public static Object GetFactoryInfoById(Form f) {
		Store.Factory fac = Store.get().factory(f.integer("factoryId"));
		if (fac != null) {
			return factoryRow(fac);
		}
		return fail("厂家不存在", "Abbreviation", "FactoryName", "ListPic", "BusinessScope", "Address", "Telphone",
				"Logo", "Banner", "Slogan", "Email", "Website", "HomeAD", "Memo", "ProxyInfo", "picUrl", "linkUrl");
	}

	/** Certificates of a kind (1 profile, 0 honours): Parm1 picture, Parm2 caption. */
	public static Object GetCertificateByFid(Form f) {
		List<Object> r = new ArrayList<>();
		Store.Factory fac = Store.get().factory(f.integer("factoryId"));
		if (fac != null) {
			for (Store.Certificate c : fac.certificates) {
				if (c.kind == f.integer("kind")) {
					r.add(Store.sample(r.size() + 1, Backend.pic(c.pic), c.caption));
				}
			}
		}
		return r;
	}

	/** The brands selling a series: ID factory, Parm1 brand, Parm2 its lower-case pinyin initial. */
	public static Object Getfactorylist(Form f) {
		Store s = Store.get();
		int seriesId = f.integer("seriesId");
		List<Object> r = new ArrayList<>();
		for (Store.Factory fac : s.factories) {
			if (seriesId == 0 || s.seriesOf(fac).contains(seriesId)) {
				r.add(Store.sample(fac.id, fac.abbreviation, fac.initial));
			}
		}
		return r;
	}

	/** Products of the listed factories ("" all) filtered by series, type and sub-type, paged. */
	public static Object GetProductByFids(Form f) {
		Store s = Store.get();
		List<Integer> fids = f.ids("factoryIds");
		List<Object> r = new ArrayList<>();
		for (Store.Product p : s.products) {
			if ((fids.isEmpty() || fids.contains(p.factoryId)) && ofKind(p, f)) {
				r.add(productRow(p));
			}
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	public static Object GetProductInfo(Form f) {
		Store.Product p = Store.get().product(f.integer("productId"));
		if (p != null) {
			return productRow(p);
		}
		return fail("商品不存在", "FactoryName", "ProductName", "Type", "TypeName", "SubTypeName", "PicUrl",
				"ProductPic", "ProductStandard", "ProductColor", "Memo");
	}

	/** A failed answer with these String fields "" (the app reads them unguarded). */
	private static Object fail(String error, String... blank) {
		Map<String, Object> m = Store.fail(error);
		for (String k : blank) {
			m.put(k, "");
		}
		return m;
	}

	/** (Its caller is never constructed.) The spec rows of a factory's products, as cart rows with count 0, paged. */
	public static Object GetGoodsListByStore(Form f) {
		Store s = Store.get();
		List<Object> r = new ArrayList<>();
		for (Store.Product p : s.products) {
			if (p.factoryId != f.integer("factoryId") || !ofKind(p, f)) {
				continue;
			}
			for (Store.Spec sp : p.specs) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("productSpecName", sp.Standard);
				m.put("productPrice", sp.price);
				m.put("Discount", sp.discount);
				m.put("originalPrice", sp.originalPrice);
				m.put("productCnt", 0);
				m.put("productId", p.id);
				m.put("productSpecID", sp.sid);
				m.put("productUnit", sp.Unit);
				m.put("productColor", sp.Color);
				m.put("ColorName", sp.ColorName);
				m.put("factoryId", p.factoryId);
				m.put("factoryName", s.factory(p.factoryId).name);
				m.put("productName", p.name);
				m.put("productImg", p.firstPic());
				r.add(m);
			}
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	/** The product is of the form's seriesId, typeId and subTypeId (0 any). */
	private static boolean ofKind(Store.Product p, Form f) {
		Store.Type t = Store.get().type(p.typeId);
		int seriesId = f.integer("seriesId"), typeId = f.integer("typeId"), subTypeId = f.integer("subTypeId");
		return (seriesId == 0 || t != null && t.seriesId == seriesId) && (typeId == 0 || p.typeId == typeId)
				&& (subTypeId == 0 || p.subTypeId == subTypeId);
	}

	// favourites: success means "collected" for the state queries, "the requested state holds" for the toggles

	public static Object C_getCollectState(Form f) {
		return state(Store.get().factoryCollects, f.integer("userProxyId"), f.integer("factoryid"));
	}

	public static Object C_getProductCollectState(Form f) {
		return state(Store.get().productCollects, f.integer("userProxyId"), f.integer("productId"));
	}

	/** status 0 adds, 1 removes. */
	public static Object C_factoryCollect(Form f) {
		int id = f.integer("factoryId");
		if (f.integer("status") == 0 && Store.get().factory(id) == null) {
			return Store.fail("厂家不存在");
		}
		return toggle(Store.get().factoryCollects, f.integer("userProxyId"), id, f.integer("status"));
	}

	public static Object C_productCollect(Form f) {
		int id = f.integer("productId");
		if (f.integer("status") == 0 && Store.get().product(id) == null) {
			return Store.fail("商品不存在");
		}
		return toggle(Store.get().productCollects, f.integer("userProxyId"), id, f.integer("status"));
	}

	public static Object GetMyCollect(Form f) {
		Store s = Store.get();
		List<Object> r = new ArrayList<>();
		for (Store.Collect c : Store.reversed(s.factoryCollects)) {
			if (c.userId == f.integer("userProxyId") && s.factory(c.itemId) != null) {
				r.add(factoryRow(s.factory(c.itemId)));
			}
		}
		return r;
	}

	public static Object GetMyProductCollect(Form f) {
		Store s = Store.get();
		List<Object> r = new ArrayList<>();
		for (Store.Collect c : Store.reversed(s.productCollects)) {
			Store.Product p = s.product(c.itemId);
			if (c.userId == f.integer("userProxyId") && p != null) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("ProductId", p.id);
				m.put("ProductName", p.name);
				m.put("PicUrl", p.firstPic());
				r.add(m);
			}
		}
		return r;
	}

	private static Object state(List<Store.Collect> list, int userId, int itemId) {
		for (Store.Collect c : list) {
			if (userId != 0 && c.userId == userId && c.itemId == itemId) {
				return Store.ok();
			}
		}
		return Store.fail("");
	}

	private static Object toggle(List<Store.Collect> list, int userId, int itemId, int status) {
		if (userId == 0) {
			return Store.fail("请先登录");
		}
		boolean has = false;
		for (Iterator<Store.Collect> i = list.iterator(); i.hasNext(); ) {
			Store.Collect c = i.next();
			if (c.userId == userId && c.itemId == itemId) {
				has = true;
				if (status == 1) {
					i.remove();
				}
			}
		}
		if (status == 0 && !has) {
			Store.Collect c = new Store.Collect();
			c.userId = userId;
			c.itemId = itemId;
			list.add(c);
		}
		return Store.ok();
	}
}
