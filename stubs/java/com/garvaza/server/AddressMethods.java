/*
 * Part of the stand-in for the app's backend server: postal addresses (server-contract.md
 * §5.1-5.4) and the logistics addresses of WuLiuActivity (§7.6). Both kinds share one id sequence,
 * so postAddressDelete removes either.
 * WuliuAddressEdit saves a logistics address with
 *   CommonMethod(map, "logisticAddressSave", "ident"), map {userProxyId, postAddressId: 0 = new,
 *   type: 1 pick-up | 2 delivery, strJson {provinceName, cityName, districtName, townName,
 *   postAddress}} -> success, error, ident = the address id (missing keys keep the old value).
 */
package com.garvaza.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddressMethods {

	/** The user's postal addresses, the default first. */
	public static Object GetPostAddress(Form f) {
		int uid = f.integer("userProxyId");
		List<Object> r = new ArrayList<>();
		for (int pass = 1; pass >= 0; pass--) {
			for (Store.Address a : Store.get().addresses) {
				if (a.kind == 0 && a.userId == uid && a.isDefault == pass) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("PostAddressId", a.id);
					m.put("IsDefault", a.isDefault);
					m.put("PostName", a.name);
					m.put("PostTel", a.tel);
					m.put("PostCode", a.code);
					m.put("ProvinceName", a.province);
					m.put("CityName", a.city);
					m.put("DistrictName", a.district);
					m.put("TownName", a.town);
					m.put("PostAddress", a.address);
					r.add(m);
				}
			}
		}
		return r;
	}

	/** postAddressId 0 adds; keys missing from strJson keep the old value (or "" when new). */
	public static Object PD_userPostAddressSave(Form f) {
		int uid = f.integer("userProxyId");
		if (uid == 0) {
			return Store.fail("请先登录");
		}
		Store s = Store.get();
		JsonObject j = f.json("strJson");
		Store.Address a;
		if (f.integer("postAddressId") == 0) {
			a = new Store.Address();
			a.userId = uid;
		} else {
			a = s.address(f.integer("postAddressId"));
			if (a == null || a.kind != 0 || a.userId != uid) {
				return Store.fail("地址不存在");
			}
		}
		a.name = Form.str(j, "postName", a.name);
		a.tel = Form.str(j, "postTel", a.tel);
		a.code = Form.str(j, "postCode", a.code);
		boolean first = true;
		for (Store.Address o : s.addresses) {
			if (o.kind == 0 && o.userId == uid && o != a) {
				first = false;
			}
		}
		save(a, j);
		if (first || "1".equals(Form.str(j, "isDefault"))) {
			makeDefault(a);
		} else if ("0".equals(Form.str(j, "isDefault"))) {
			a.isDefault = 0;
		}
		return Store.ident(Store.ok(), String.valueOf(a.id));
	}

	/** Adds (postAddressId 0) or edits a logistics address of type 1 (pick-up) or 2 (delivery). */
	public static Object logisticAddressSave(Form f) {
		int uid = f.integer("userProxyId"), type = f.integer("type");
		if (uid == 0) {
			return Store.fail("请先登录");
		}
		Store.Address a;
		if (f.integer("postAddressId") == 0) {
			if (type != 1 && type != 2) {
				return Store.fail("地址类型错误");
			}
			a = new Store.Address();
			a.userId = uid;
		} else {
			a = Store.get().address(f.integer("postAddressId"));
			if (a == null || a.kind == 0 || a.userId != uid) {
				return Store.fail("地址不存在");
			}
		}
		a.kind = type == 1 || type == 2 ? type : a.kind;
		save(a, f.json("strJson"));
		return Store.ident(Store.ok(), String.valueOf(a.id));
	}

	/** Makes the address the user's only default. */
	public static Object defaultPostAddr(Form f) {
		Store.Address a = Store.get().address(f.integer("postAddressId"));
		if (a == null || a.kind != 0 || a.userId != f.integer("userProxyId")) {
			return Store.fail("地址不存在");
		}
		makeDefault(a);
		return Store.ok();
	}

	/** Removes a postal or logistics address. */
	public static Object postAddressDelete(Form f) {
		for (Iterator<Store.Address> i = Store.get().addresses.iterator(); i.hasNext(); ) {
			if (i.next().id == f.integer("postAddressId")) {
				i.remove();
				return Store.ok();
			}
		}
		return Store.fail("地址不存在");
	}

	/** The user's logistics addresses of a type (1 pick-up, 2 delivery) in a city. */
	public static Object getlogsticAddr(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Address a : Store.get().addresses) {
			if (a.kind != 0 && a.kind == f.integer("type") && a.userId == f.integer("userProxyId")
					&& a.city.equals(f.str("city"))) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("PostAddressId", a.id);
				m.put("DistrictName", a.district);
				m.put("TownName", a.town);
				m.put("PostAddress", a.address);
				r.add(m);
			}
		}
		return r;
	}

	private static void makeDefault(Store.Address a) {
		for (Store.Address o : Store.get().addresses) {
			if (o.kind == 0 && o.userId == a.userId) {
				o.isDefault = o == a ? 1 : 0;
			}
		}
	}

	/** Sets the place from strJson (missing keys keep the old value) and adds a new address with a fresh id. */
	private static void save(Store.Address a, JsonObject j) {
		a.province = Form.str(j, "provinceName", a.province);
		a.city = Form.str(j, "cityName", a.city);
		a.district = Form.str(j, "districtName", a.district);
		a.town = Form.str(j, "townName", a.town);
		a.address = Form.str(j, "postAddress", a.address);
		if (a.id == 0) {
			a.id = Store.get().nextId();
			Store.get().addresses.add(a);
		}
	}
}
