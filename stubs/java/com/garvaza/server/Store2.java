/*
 * Part of the stand-in for the app's backend server: the records of server-contract.md §5-§9 and
 * of the helpdesk (addresses, orders, complaints, shipments, workers, repair requests, phone
 * unlocks, the app version, follows, tickets), seeded from the class path resource
 * /backend/seed.json (stubs/resources/backend/seed.json). Seeded ids are small; records made at
 * run time take Store.nextId(). Postal and logistics addresses share one list, so one id sequence.
 */
package com.garvaza.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store2 {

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
	/** Click counts of the workers who are users (worker id = user id). */
	public transient Map<Integer, Integer> userWorkerClicks = new HashMap<>();

	private static Store2 instance;

	public static synchronized Store2 get() {
		if (instance == null) {
			instance = Store.seed("seed", Store2.class);
			for (Logistic l : instance.logistics) {
				Store.User o = Store.get().user(l.ownerId), g = Store.get().user(l.grabUserId);
				l.ownerFace = o == null ? "" : Backend.pic(o.UserFace);
				l.grabUserFace = g == null ? "" : Backend.pic(g.UserFace);
			}
		}
		return instance;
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
}
