/*
 * Part of the stand-in for the app's backend server: the in-memory store, seeded from the class
 * path resource /backend/seed.json (stubs/resources/backend/seed.json), and the helpers for the
 * answer rules of server-contract.md §0.3 (success/error, paging, header row, SampleModel rows).
 * Besides regions, the catalogue and the users it holds the records of server-contract.md §5-§9
 * and of the helpdesk (addresses, orders, complaints, shipments, workers, repair requests, phone
 * unlocks, the app version, follows, tickets). Seeded ids are small; records made at run time take
 * nextId(). Postal and logistics addresses share one list, so one id sequence.
 * Backend runs every handler call while holding the store's lock, so handlers need no locks.
 */
package com.garvaza.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** A province, city, district or town; children are the next level down. */
	public static class Region {
		public int id;
		public String name;
		public double lat, lng;
		public List<Region> children = new ArrayList<>();
		/** 1 province, 2 city, 3 district, 4 town. */
		public transient int level;
		public transient Region parent;
	}

	public static class Series {
		public int id;
		public String name;
		public List<Type> types = new ArrayList<>();
	}

	public static class Type {
		public int id;
		public String name;
		public List<SubType> subTypes = new ArrayList<>();
		public transient int seriesId;
	}

	public static class SubType {
		public int id;
		public String name;
		public transient int typeId;
	}

	public static class Certificate {
		/** 1 shown under Profile, 0 under Honor. */
		public int kind;
		public String pic;
		public String caption;
	}

	public static class Factory {
		public int id;
		public String name, abbreviation, initial;
		public String district, town, address, telphone, email, website;
		public String listPic, logo, banner, slogan, businessScope, memo;
		public boolean hot, show;
		public List<Integer> types = new ArrayList<>();
		public int managerUserId;
		public List<Certificate> certificates = new ArrayList<>();
	}

	/** One row of a product's ProductStandard (the JSON keys of server-contract.md §2.8). */
	public static class Spec {
		public int sid;
		public String Standard, Unit, Color, ColorName;
		public double price, originalPrice, discount;
	}

	public static class Product {
		public int id, factoryId, typeId, subTypeId;
		public String name, color, memo;
		public List<String> pics = new ArrayList<>();
		public List<Spec> specs = new ArrayList<>();

		/** The address of the first picture, "" when there is none. */
		public String firstPic() {
			return pics.isEmpty() ? "" : Backend.pic(pics.get(0));
		}
	}

	public static class User {
		public int id;
		public String password = "";
		public String Name = "", PhoneNo = "", UserFace = "", CompanyName = "";
		public int AuthType, ModifyState;
		public String ProvinceName = "", CityName = "", DistrictName = "", TownName = "", Address = "";
	}

	/** An agent application: status 0 pending, 1 accepted, 2 refused; lv 1-3. */
	public static class Application {
		public int id, userId, factoryId, lv, status;
	}

	/** A favourite factory or product of a user (the lists keep them oldest first). */
	public static class Collect {
		public int userId, itemId;
	}

	/** A real-name authentication record: kind 0 personal (IAid), 1 company (CAId). */
	public static class Auth {
		public int id, userId, kind, status;
		public Map<String, Object> fields = new LinkedHashMap<>();
	}

	/** The latest SMS code of a phone; verified is -1 until userCheckCode accepts it. */
	public static class SmsCode {
		public String code;
		public long sent, verified = -1;
	}

	/** kind 0 postal (IsDefault used), 1 logistics pick-up, 2 logistics delivery. */
	public static class Address {
		public int id, userId, kind, isDefault;
		public String name = "", tel = "", code = "", province = "", city = "", district = "", town = "", address = "";
	}

	public static class OrderLine {
		public int productId, num;
		public String standard = "", unit = "", color = "";
		public double price;
	}

	/** state: 待处理, 交易成功 or 失败. */
	public static class Order {
		public int id, userId, factoryId;
		public String orderNo = "", date = "", state = "待处理";
		public String postAddress = "", postName = "", postPhone = "", zipCode = "", remark = "", ownerRemark = "";
		public double totalPrice, orderPrice;
		public List<OrderLine> lines = new ArrayList<>();
	}

	public static class Complaint {
		public int id, userId, orderId;
		public String content = "", date = "", answer = "", answerDate = "";
	}

	/** A shipment; the field names are the JSON keys of LogisticGetList (contract §12). */
	public static class Logistic {
		public boolean success = true;
		public String error = "";
		public int logisticId;
		public String logisticNo = "";
		public int ownerId;
		public String ownerPhone = "", ownerName = "", ownerFace = "";
		public int grabUserId;
		public String grabUserPhone = "", grabUserName = "", grabUserFace = "";
		public String getGoodsProvince = "", getGoodsCity = "", getGoodsDistrict = "", getGoodsTown = "", getGoodsAddr = "";
		public String sendGoodsProvince = "", sendGoodsCity = "", sendGoodsDistrict = "", sendGoodsTown = "", sendGoodsAddr = "";
		public String getGoodsDate = "", sendGoodsDateStart = "", sendGoodsDateEnd = "", getGoodsTime = "";
		public String goodsWeight = "", goodsVolume = "", goodsType = "", goodsCharacter = "", goodsQuantity = "";
		public String goodsUnit = "", goodsBeyond = "", goodsBeLoad = "0", goodsBeUnload = "0";
		public String remark = "", referencePrice = "", addDate = "", myOffer = "0", fee = "0";
		/** 0 open, 1 grabbed (配送中), 2 delivered. */
		public int state;
		public String grabTime = "";
	}

	/** A seeded repair worker (users with a passed personal authentication are workers too). */
	public static class Worker {
		public int id, clickCount;
		public String name = "", tel = "", workType = "", face = "", memo = "", description = "", seniority = "";
		public String province = "", city = "", district = "", town = "";
		public double lat, lng;
	}

	/** A repair request; state 0 online, 1 ended. */
	public static class Request {
		public int id, userId, state, clickCount;
		public String ownerName = "", ownerPhone = "", province = "", city = "", district = "", town = "", address = "";
		public String workType = "", description = "", date = "";
	}

	/** A worker's phone number fetched by a user (PE_getPhoneNumber). */
	public static class Unlock {
		public int userId, workerId;
		public String date = "";
	}

	/** The newest app version; apk is the class path file under /backend/ (URL path). */
	public static class Version {
		public String version = "", notice = "", apk = "", date = "";
	}

	/** `liker` follows `owner` (login names). */
	public static class Follow {
		public String owner = "", liker = "", date = "";
	}

	public static class Ticket {
		public int id, userId;
		public String name = "", email = "", phone = "", content = "", date = "";
		public List<Comment> comments = new ArrayList<>();
	}

	public static class Comment {
		public String name = "", content = "", date = "";
	}

	// seed
	public List<Region> regions = new ArrayList<>();
	public List<Series> series = new ArrayList<>();
	public List<Factory> factories = new ArrayList<>();
	public List<Product> products = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Auth> auths = new ArrayList<>();
	public List<Application> applications = new ArrayList<>();
	public List<Address> addresses = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Complaint> complaints = new ArrayList<>();
	public List<Logistic> logistics = new ArrayList<>();
	public List<Worker> workers = new ArrayList<>();
	public List<Request> requests = new ArrayList<>();
	public List<Unlock> unlocks = new ArrayList<>();
	public Version version = new Version();
	public List<Follow> follows = new ArrayList<>();
	public List<Ticket> tickets = new ArrayList<>();
	// state
	public transient List<Collect> factoryCollects = new ArrayList<>();
	public transient List<Collect> productCollects = new ArrayList<>();
	public transient Map<String, SmsCode> smsCodes = new HashMap<>();
	/** Click counts of the workers who are users (worker id = user id). */
	public transient Map<Integer, Integer> userWorkerClicks = new HashMap<>();

	private transient int lastId = 100000;
	private static Store instance;

	/** The store, seeded on first use. */
	public static synchronized Store get() {
		if (instance == null) {
			// Gson runs the constructor, so the transient state starts empty.
			try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"),
					StandardCharsets.UTF_8)) {
				instance = new Gson().fromJson(r, Store.class);
			} catch (Exception e) {
				throw new IllegalStateException("backend seed", e);
			}
			instance.init();
		}
		return instance;
	}

	private void init() {
		for (Region p : regions) {
			link(p, null, 1);
		}
		for (Series s : series) {
			for (Type t : s.types) {
				t.seriesId = s.id;
				for (SubType st : t.subTypes) {
					st.typeId = t.id;
				}
			}
		}
		for (Logistic l : logistics) {
			User o = user(l.ownerId), g = user(l.grabUserId);
			l.ownerFace = o == null ? "" : Backend.pic(o.UserFace);
			l.grabUserFace = g == null ? "" : Backend.pic(g.UserFace);
		}
	}

	private void link(Region r, Region parent, int level) {
		r.level = level;
		r.parent = parent;
		for (Region c : r.children) {
			link(c, r, level + 1);
		}
	}

	/** A fresh id, unique across every kind of record made at run time. */
	public int nextId() {
		return ++lastId;
	}

	public static String now() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	/** The current time in that pattern. */
	public static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	// look-ups (null when absent)

	public User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public User userByPhone(String phone) {
		for (User u : users) {
			if (u.PhoneNo.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public Factory factory(int id) {
		for (Factory f : factories) {
			if (f.id == id) {
				return f;
			}
		}
		return null;
	}

	public Product product(int id) {
		for (Product p : products) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public Series series(int id) {
		for (Series s : series) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	public Type type(int id) {
		for (Series s : series) {
			for (Type t : s.types) {
				if (t.id == id) {
					return t;
				}
			}
		}
		return null;
	}

	public SubType subType(int id) {
		for (Series s : series) {
			for (Type t : s.types) {
				for (SubType st : t.subTypes) {
					if (st.id == id) {
						return st;
					}
				}
			}
		}
		return null;
	}

	/** The factory's types, in series order. */
	public List<Type> typesOf(Factory f) {
		List<Type> r = new ArrayList<>();
		for (Series s : series) {
			for (Type t : s.types) {
				if (f.types.contains(t.id)) {
					r.add(t);
				}
			}
		}
		return r;
	}

	/** The series ids in which the factory has types, in series order. */
	public List<Integer> seriesOf(Factory f) {
		List<Integer> r = new ArrayList<>();
		for (Type t : typesOf(f)) {
			if (!r.contains(t.seriesId)) {
				r.add(t.seriesId);
			}
		}
		return r;
	}

	public Region region(int id) {
		for (int level = 1; level <= 4; level++) {
			for (Region r : regionsAt(level)) {
				if (r.id == id) {
					return r;
				}
			}
		}
		return null;
	}

	/** Every region of a level (1 province, 2 city, 3 district, 4 town), in seed order. */
	public List<Region> regionsAt(int level) {
		List<Region> r = new ArrayList<>();
		collect(regions, level, r);
		return r;
	}

	private static void collect(List<Region> from, int level, List<Region> into) {
		for (Region x : from) {
			if (x.level == level) {
				into.add(x);
			} else if (x.level < level) {
				collect(x.children, level, into);
			}
		}
	}

	/** The city of that name (e.g. "杭州市"), or null. */
	public Region city(String name) {
		for (Region c : regionsAt(2)) {
			if (c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** The district of that name in that city, or null. */
	public Region district(String city, String name) {
		Region c = city(city);
		if (c != null) {
			for (Region d : c.children) {
				if (d.name.equals(name)) {
					return d;
				}
			}
		}
		return null;
	}

	/** The town of that name in that city and district, or null. */
	public Region town(String city, String district, String name) {
		Region d = district(city, district);
		if (d != null) {
			for (Region t : d.children) {
				if (t.name.equals(name)) {
					return t;
				}
			}
		}
		return null;
	}

	/** The address of any kind with that id, or null. */
	public Address address(int id) {
		for (Address a : addresses) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	public Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	public Logistic logistic(int id) {
		for (Logistic l : logistics) {
			if (l.logisticId == id) {
				return l;
			}
		}
		return null;
	}

	public Request request(int id) {
		for (Request r : requests) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	/** The user's accepted agency level for the factory (1-3), 0 when none. */
	public int agencyLevel(int userId, int factoryId) {
		for (Application a : applications) {
			if (a.userId == userId && a.factoryId == factoryId && a.status == 1) {
				return a.lv;
			}
		}
		return 0;
	}

	/** 1 总代理, 2 区域代理, 3 乡镇代理, otherwise "". */
	public static String lvName(int lv) {
		switch (lv) {
			case 1:
				return "总代理";
			case 2:
				return "区域代理";
			case 3:
				return "乡镇代理";
			default:
				return "";
		}
	}

	/** Milliseconds of a date in the given pattern; 0 when it does not parse. */
	static long time(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (ParseException | RuntimeException e) {
			return 0;
		}
	}

	/** A stored "yyyy-MM-dd HH:mm:ss" date in another pattern. */
	static String format(String date, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time(date, "yyyy-MM-dd HH:mm:ss")));
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// answer helpers

	public static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", true);
		m.put("error", "");
		return m;
	}

	public static Map<String, Object> fail(String error) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", false);
		m.put("error", error);
		return m;
	}

	/** The answer with `ident` (the id of the record made or changed, "" when none) added. */
	public static Map<String, Object> ident(Map<String, Object> m, String id) {
		m.put("ident", id);
		return m;
	}

	/** A SampleModel row: ID and Parm1, Parm2... in order. */
	public static Map<String, Object> sample(int id, String... parms) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ID", id);
		for (int i = 0; i < parms.length; i++) {
			m.put("Parm" + (i + 1), parms[i] == null ? "" : parms[i]);
		}
		return m;
	}

	/** The rows of page `page` (1-based; pageSize 0 means 16); [] past the end. */
	public static <T> List<T> page(List<T> rows, int page, int pageSize) {
		int size = pageSize <= 0 ? 16 : pageSize;
		int from = (Math.max(page, 1) - 1) * size;
		if (from >= rows.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** The header rule: label "" gives the rows, otherwise {ID:0,Parm1:label,Parm2:"",ParmInt1:0} first. */
	public static List<Object> header(String label, List<?> rows) {
		List<Object> r = new ArrayList<>();
		if (!label.isEmpty()) {
			Map<String, Object> h = sample(0, label, "");
			h.put("ParmInt1", 0);
			r.add(h);
		}
		r.addAll(rows);
		return r;
	}

	/** The rows in reverse order (newest first, for lists kept oldest first). */
	public static <T> List<T> reversed(List<T> rows) {
		List<T> r = new ArrayList<>(rows);
		Collections.reverse(r);
		return r;
	}
}
