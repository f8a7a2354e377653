/*
 * Part of the stand-in for the app's backend server: booking of repair workers (server-contract.md
 * §8). Workers are the seeded ones plus the users with a passed personal authentication (worker id
 * = user id, work type = Occupation, place = the user's town). A user who fetched a worker's phone
 * number (PE_getPhoneNumber) has unlocked that worker. Repair requests: State 0 online, 1 ended.
 *
 * Worker rows (UserModel keys): ID, Username, Tel, WorkType, UserFace, Memo, Description, Seniority,
 * ProvinceName, CityName, DistrictName, TownName, ClickCount.
 * Request rows (UserModel keys): MRId, State, OwnerName, Tel (the owner's phone), WorkType,
 * Description, Memo (""), ProvinceName, CityName, DistrictName, TownName, Address, ClickCount,
 * CreateDate ("yyyy/M/d HH:mm"), UserFace (the owner's).
 *
 * Two lists for the screens that have no call of their own yet, read through
 * HostService.CommonMethodResult (the answer is a JSON array of UserModel rows):
 * - BookFind: "PE_getMRListAll" {workType: "" any or a label, cityName: "" any, page, pageSize}
 *   -> the online repair requests of every user, newest first (request rows; WorkerAdapter type 2).
 *   Its call button counts a view with CommonMethod {type: 2, mrId} "PE_clickCountAdd".
 * - BookRecord: "PE_getRecordList" {userProxyId, page, pageSize} -> the workers whose number the
 *   user fetched, latest first (worker rows plus RecordDate "yyyy-MM-dd HH:mm:ss"; WorkerAdapter
 *   type 1).
 */
package com.garvaza.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookingMethods {

	/** Workers of a work type ("" any) within distanceKm ("0" no limit) of lat/lng, nearest first. */
	public static Object GetPEList(Form f) {
		String type = f.str("workType").trim();
		double km = f.dbl("distanceKm");
		boolean here = !f.str("lat").trim().isEmpty() && !f.str("lng").trim().isEmpty();
		double lat = f.dbl("lat"), lng = f.dbl("lng");
		List<Store.Worker> r = new ArrayList<>();
		for (Store.Worker w : workers()) {
			if ((type.isEmpty() || type.equals(w.workType))
					&& (km <= 0 || (here && Store.km(lat, lng, w.lat, w.lng) <= km))) {
				r.add(w);
			}
		}
		if (here) {
			r.sort(Comparator.comparingDouble(w -> Store.km(lat, lng, w.lat, w.lng)));
		}
		List<Object> rows = new ArrayList<>();
		for (Store.Worker w : r) {
			rows.add(workerRow(w));
		}
		return rows;
	}

	/** The user's repair requests, newest first. */
	public static Object GetMRList(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Request q : Store.reversed(Store.get().requests)) {
			if (q.userId != 0 && q.userId == f.integer("userProxyId")) {
				r.add(requestRow(q));
			}
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	/** BookFind: the online requests of every user (see the top of this class). */
	public static Object PE_getMRListAll(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Request q : Store.reversed(Store.get().requests)) {
			if (q.state == 0 && (f.str("workType").isEmpty() || f.str("workType").equals(q.workType))
					&& (f.str("cityName").isEmpty() || f.str("cityName").equals(q.city))) {
				r.add(requestRow(q));
			}
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	/** BookRecord: the workers whose number the user fetched (see the top of this class). */
	public static Object PE_getRecordList(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Unlock u : Store.reversed(Store.get().unlocks)) {
			Store.Worker w = worker(u.workerId);
			if (u.userId == f.integer("userProxyId") && w != null) {
				Map<String, Object> m = workerRow(w);
				m.put("RecordDate", u.date);
				r.add(m);
			}
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	/** success when the user has already fetched this worker's number. */
	public static Object PE_getCheckState(Form f) {
		return unlocked(f.integer("userProxyId"), f.integer("id")) ? Store.ok() : Store.fail("请先验证手机号码");
	}

	/** Records that the user fetched the worker's number; answers it as `phone`. */
	public static Object PE_getPhoneNumber(Form f) {
		int uid = f.integer("userProxyId");
		Store.Worker w = worker(f.integer("id"));
		if (Store.get().user(uid) == null) {
			return Store.fail("请先登录");
		}
		if (w == null) {
			return Store.fail("该工人不存在");
		}
		if (!unlocked(uid, w.id)) {
			Store.Unlock u = new Store.Unlock();
			u.userId = uid;
			u.workerId = w.id;
			u.date = Store.now();
			Store.get().unlocks.add(u);
		}
		Map<String, Object> m = Store.ok();
		m.put("phone", w.tel);
		return m;
	}

	/** type 1: the worker `userProxyId` (sic) is contacted once more; otherwise request mrId is viewed. */
	public static Object PE_clickCountAdd(Form f) {
		Store s = Store.get();
		if (f.integer("type") == 1) {
			Store.Worker w = worker(f.integer("userProxyId"));
			if (w == null) {
				return Store.fail("该工人不存在");
			}
			if (s.workers.contains(w)) {
				w.clickCount++;
			} else {
				s.userWorkerClicks.merge(w.id, 1, Integer::sum);
			}
			return Store.ok();
		}
		Store.Request q = s.request(f.integer("mrId"));
		if (q == null) {
			return Store.fail("该需求不存在");
		}
		q.clickCount++;
		return Store.ok();
	}

	/** strJson {ownerName, ownerPhone, provinceName, cityName, districtName, townName, address, workType, description}. */
	public static Object PE_insertMR(Form f) {
		int uid = f.integer("userProxyId");
		if (Store.get().user(uid) == null) {
			return Store.fail("请先登录");
		}
		JsonObject j = f.json("strJson");
		Store.Request q = new Store.Request();
		q.userId = uid;
		q.ownerName = Form.str(j, "ownerName");
		q.ownerPhone = Form.str(j, "ownerPhone");
		q.province = Form.str(j, "provinceName");
		q.city = Form.str(j, "cityName");
		q.district = Form.str(j, "districtName");
		q.town = Form.str(j, "townName");
		q.address = Form.str(j, "address");
		q.workType = Form.str(j, "workType");
		q.description = Form.str(j, "description");
		if (q.ownerPhone.isEmpty() || q.workType.isEmpty() || q.description.isEmpty()) {
			return Store.fail("请填写完整的维修信息");
		}
		q.id = Store.get().nextId();
		q.date = Store.now();
		Store.get().requests.add(q);
		return Store.ident(Store.ok(), String.valueOf(q.id));
	}

	/** Takes an online request offline. */
	public static Object PE_setCompleated(Form f) {
		Store.Request q = Store.get().request(f.integer("mrId"));
		if (q == null) {
			return Store.fail("该需求不存在");
		}
		if (q.state != 0) {
			return Store.fail("该需求已结束");
		}
		q.state = 1;
		return Store.ok();
	}

	public static Object PE_deleteMR(Form f) {
		for (Iterator<Store.Request> i = Store.get().requests.iterator(); i.hasNext(); ) {
			if (i.next().id == f.integer("mrId")) {
				i.remove();
				return Store.ok();
			}
		}
		return Store.fail("该需求不存在");
	}

	/** The seeded workers, then the users with a passed personal authentication. */
	static List<Store.Worker> workers() {
		Store s = Store.get();
		List<Store.Worker> r = new ArrayList<>(Store.get().workers);
		for (Store.Auth a : s.auths) {
			Store.User u = s.user(a.userId);
			if (a.kind != 0 || a.status < 1 || a.status > 4 || u == null) {
				continue;
			}
			Store.Region place = s.town(u.CityName, u.DistrictName, u.TownName);
			place = place != null ? place : s.district(u.CityName, u.DistrictName);
			if (place == null) {
				continue;
			}
			Store.Worker w = new Store.Worker();
			w.id = u.id;
			w.name = text(a.fields.get("Authname"), u.Name);
			w.tel = text(a.fields.get("Tel"), u.PhoneNo);
			w.workType = text(a.fields.get("Occupation"), "");
			w.face = u.UserFace;
			w.memo = text(a.fields.get("Memo"), "");
			w.description = w.memo;
			w.seniority = text(a.fields.get("Seniority"), "");
			w.province = u.ProvinceName;
			w.city = u.CityName;
			w.district = u.DistrictName;
			w.town = u.TownName;
			w.lat = place.lat;
			w.lng = place.lng;
			w.clickCount = Store.get().userWorkerClicks.getOrDefault(u.id, 0);
			r.add(w);
		}
		return r;
	}

	static Store.Worker worker(int id) {
		for (Store.Worker w : workers()) {
			if (w.id == id) {
				return w;
			}
		}
		return null;
	}

	private static boolean unlocked(int userId, int workerId) {
		for (Store.Unlock u : Store.get().unlocks) {
			if (u.userId == userId && u.workerId == workerId) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> workerRow(Store.Worker w) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ID", w.id);
		m.put("Username", w.name);
		m.put("Tel", w.tel);
		m.put("WorkType", w.workType);
		m.put("UserFace", Backend.pic(w.face));
		m.put("Memo", w.memo);
		m.put("Description", w.description);
		m.put("Seniority", w.seniority.matches("\\d+") ? "工龄" + w.seniority + "年" : w.seniority);
		m.put("ProvinceName", w.province);
		m.put("CityName", w.city);
		m.put("DistrictName", w.district);
		m.put("TownName", w.town);
		m.put("ClickCount", w.clickCount);
		return m;
	}

	private static Map<String, Object> requestRow(Store.Request q) {
		Store.User owner = Store.get().user(q.userId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("MRId", q.id);
		m.put("State", q.state);
		m.put("OwnerName", q.ownerName);
		m.put("Tel", q.ownerPhone);
		m.put("WorkType", q.workType);
		m.put("Description", q.description);
		m.put("Memo", "");
		m.put("ProvinceName", q.province);
		m.put("CityName", q.city);
		m.put("DistrictName", q.district);
		m.put("TownName", q.town);
		m.put("Address", q.address);
		m.put("ClickCount", q.clickCount);
		m.put("CreateDate", Store.format(q.date, "yyyy/M/d HH:mm"));
		m.put("UserFace", owner == null ? "" : Backend.pic(owner.UserFace));
		return m;
	}

	private static String text(Object v, String fallback) {
		String s = UserMethods.str(v);
		return s.isEmpty() ? fallback : s;
	}
}
