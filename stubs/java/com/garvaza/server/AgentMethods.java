/*
 * Part of the stand-in for the app's backend server: agencies, agent applications and their
 * audit (server-contract.md §3). Applications: status 0 pending, 1 accepted, 2 refused; lv 1-3.
 */
package com.garvaza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AgentMethods {

	/** One row that fits both MyProxyModel and SampleModel (contract §3.1). */
	static Map<String, Object> proxyRow(Store.Factory fac, int lv) {
		Map<String, Object> m = Store.sample(fac.id, fac.name, fac.name, Backend.pic(fac.listPic), Store.lvName(lv));
		m.put("ParmInt1", lv);
		m.put("FactoryId", fac.id);
		m.put("ProxyLv", Store.lvName(lv));
		m.put("FactoryName", fac.name);
		m.put("Abbreviation", fac.abbreviation);
		m.put("ListPic", Backend.pic(fac.listPic));
		m.put("Telphone", "");
		m.put("Address", "");
		m.put("ProxyInfo", "");
		return m;
	}

	/** The user's accepted agencies (both overloads; the one-argument form sends no label). */
	public static Object GetMyProxy(Form f) {
		Store s = Store.get();
		List<Object> r = new ArrayList<>();
		for (Store.Application a : s.applications) {
			if (a.userId == f.integer("userProxyId") && a.status == 1 && s.factory(a.factoryId) != null) {
				r.add(proxyRow(s.factory(a.factoryId), a.lv));
			}
		}
		return Store.header(f.str("label"), r);
	}

	/** Factories of the series (strJson SeriesId, "0" all) that the user has no pending or accepted application for, paged. */
	public static Object GetFactoryProxy(Form f) {
		Store s = Store.get();
		int uid = f.integer("userProxyId");
		JsonObject json = f.json("strJson");
		JsonElement sid = json.get("SeriesId");
		int seriesId = 0;
		try {
			seriesId = sid == null || sid.isJsonNull() ? 0 : Integer.parseInt(sid.getAsString().trim());
		} catch (RuntimeException ignored) {
		}
		List<Object> r = new ArrayList<>();
		for (Store.Factory fac : s.factories) {
			if ((seriesId == 0 || s.seriesOf(fac).contains(seriesId)) && open(uid, fac.id) == null) {
				r.add(proxyRow(fac, f.integer("lv")));
			}
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	/** Applications to the factories that the user manages (status 3 all), newest first, paged. */
	public static Object GetProxyApply(Form f) {
		Store s = Store.get();
		int status = f.integer("status");
		List<Object> r = new ArrayList<>();
		for (Store.Application a : Store.reversed(s.applications)) {
			Store.Factory fac = s.factory(a.factoryId);
			if (fac == null || fac.managerUserId != f.integer("userProxyId") || status != 3 && a.status != status) {
				continue;
			}
			Store.User u = s.user(a.userId);
			String address = u == null ? "" : u.ProvinceName + u.CityName + u.DistrictName + u.TownName + u.Address;
			r.add(Store.sample(a.id, u == null ? "" : u.Name, u == null ? "" : u.PhoneNo, "", address,
					a.status == 0 ? "审核中" : a.status == 1 ? "已通过" : "已拒绝",
					fac.abbreviation + Store.lvName(a.lv)));
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	public static Object CRM_ProxyApplyLv(Form f) {
		int uid = f.integer("userProxyId");
		String why = refusal(uid, f.integer("factoryId"), f.integer("lv"));
		if (why != null) {
			return Store.fail(why);
		}
		apply(uid, f.integer("factoryId"), f.integer("lv"));
		return Store.ok();
	}

	/** One pending application per factory id; none when any of them is refused. */
	public static Object CRM_ProxyBatch(Form f) {
		int uid = f.integer("userProxyId");
		List<Integer> ids = f.ids("factoryIds");
		String why = ids.isEmpty() ? "请选择厂家" : null;
		for (int id : ids) {
			if (why == null) {
				why = refusal(uid, id, f.integer("proxyLv"));
			}
		}
		if (why != null) {
			Map<String, Object> m = Store.fail(why);
			m.put("errorMsg", why);
			return m;
		}
		for (int id : ids) {
			apply(uid, id, f.integer("proxyLv"));
		}
		Map<String, Object> m = Store.ok();
		m.put("errorMsg", "");
		return m;
	}

	/** Audit: userProxyId carries the application id (sic); isPass 0 accepts, 1 refuses. */
	public static Object CRM_ProxyPass(Form f) {
		for (Store.Application a : Store.get().applications) {
			if (a.id == f.integer("userProxyId")) {
				if (a.status != 0) {
					return Store.fail("该申请已审核");
				}
				a.status = f.integer("isPass") == 0 ? 1 : 2;
				return Store.ok();
			}
		}
		return Store.fail("申请不存在");
	}

	/** The user's pending or accepted application for the factory, or null. */
	static Store.Application open(int userId, int factoryId) {
		for (Store.Application a : Store.get().applications) {
			if (a.userId == userId && a.factoryId == factoryId && a.status != 2) {
				return a;
			}
		}
		return null;
	}

	private static String refusal(int userId, int factoryId, int lv) {
		Store s = Store.get();
		Store.Factory fac = s.factory(factoryId);
		if (userId == 0) {
			return "请先登录";
		}
		if (fac == null) {
			return "厂家不存在";
		}
		if (lv < 1 || lv > 3) {
			return "请选择代理级别";
		}
		Store.Application a = open(userId, factoryId);
		if (a != null) {
			return a.status == 0 ? "已申请" + fac.abbreviation + "的代理，请等待审核" : "已经是" + fac.abbreviation + "的" + Store.lvName(a.lv);
		}
		return null;
	}

	private static void apply(int userId, int factoryId, int lv) {
		Store.Application a = new Store.Application();
		a.id = Store.get().nextId();
		a.userId = userId;
		a.factoryId = factoryId;
		a.lv = lv;
		a.status = 0;
		Store.get().applications.add(a);
	}
}
