/*
 * Part of the stand-in for the app's backend server: the logistics exchange (server-contract.md
 * §7.1-7.5): publish a shipment, the four lists, grab, details and the thanks fee. A shipment's
 * state: 0 open, 1 grabbed (配送中), 2 delivered. myOffer and fee are kept as numeric text.
 */
package com.garvaza.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LogisticsMethods {

	/** strJson: the shipment (contract §7.1); the owner is userProxyId. */
	public static Object logisticSubmit(Form f) {
		Store.User u = Store.get().user(f.integer("userProxyId"));
		if (u == null) {
			return Store.fail("请先登录");
		}
		JsonObject j = f.json("strJson");
		Store.Logistic l = new Store.Logistic();
		l.myOffer = amount(Form.str(j, "myOffer"));
		l.fee = amount(Form.str(j, "fee"));
		if (l.myOffer == null || l.fee == null) {
			return Store.fail("请输入正确的金额");
		}
		l.getGoodsProvince = Form.str(j, "getGoodsProvince");
		l.getGoodsCity = Form.str(j, "getGoodsCity");
		l.getGoodsDistrict = Form.str(j, "getGoodsDistrict");
		l.getGoodsTown = Form.str(j, "getGoodsTown");
		l.getGoodsAddr = Form.str(j, "getGoodsAddr");
		l.sendGoodsProvince = Form.str(j, "sendGoodsProvince");
		l.sendGoodsCity = Form.str(j, "sendGoodsCity");
		l.sendGoodsDistrict = Form.str(j, "sendGoodsDistrict");
		l.sendGoodsTown = Form.str(j, "sendGoodsTown");
		l.sendGoodsAddr = Form.str(j, "sendGoodsAddr");
		l.getGoodsDate = Form.str(j, "getGoodsDate");
		l.getGoodsTime = Form.str(j, "getGoodsTime");
		l.sendGoodsDateStart = Form.str(j, "sendGoodsDateStart");
		l.sendGoodsDateEnd = Form.str(j, "sendGoodsDateEnd");
		l.goodsType = Form.str(j, "goodsType");
		l.goodsCharacter = Form.str(j, "goodsCharacter");
		l.goodsWeight = Form.str(j, "goodsWeight");
		l.goodsVolume = Form.str(j, "goodsVolume");
		l.goodsQuantity = Form.str(j, "goodsQuantity");
		l.goodsUnit = Form.str(j, "goodsUnit");
		l.goodsBeyond = Form.str(j, "goodsBeyond");
		l.goodsBeLoad = "true".equals(Form.str(j, "goodsBeload")) ? "1" : "0";
		l.goodsBeUnload = "true".equals(Form.str(j, "goodsBeUnload")) ? "1" : "0";
		l.remark = Form.str(j, "remark");
		l.referencePrice = Form.str(j, "referencePrice");
		l.ownerId = u.id;
		l.ownerName = name(u);
		l.ownerPhone = u.PhoneNo;
		l.ownerFace = Backend.pic(u.UserFace);
		l.logisticId = Store.get().nextId();
		l.logisticNo = "WL" + Store.now("yyyyMMdd") + l.logisticId;
		l.addDate = Store.now();
		Store.get().logistics.add(l);
		return Store.ok();
	}

	/**
	 * type 0 published by the user, 1 grabbed by the user, 2 open shipments (with the non-empty
	 * region filters), 3 the user's shipment of that logisticNo. Weight and volume ranges are
	 * "min" or "min,max". sortField getGoodsDate or sendGoodsDateStart (sortDeriction desc or
	 * ascending); "" sorts newest first.
	 */
	public static Object GetlogisticGetList(Form f) {
		int uid = f.integer("userProxyId"), type = f.integer("type");
		List<Store.Logistic> r = new ArrayList<>();
		for (Store.Logistic l : Store.get().logistics) {
			boolean in;
			switch (type) {
				case 0:
					in = uid != 0 && l.ownerId == uid;
					break;
				case 1:
					in = uid != 0 && l.grabUserId == uid;
					break;
				case 2:
					in = l.state == 0 && l.grabUserId == 0;
					break;
				case 3:
					in = uid != 0 && (l.ownerId == uid || l.grabUserId == uid) && l.logisticNo.equals(f.str("logisticNo").trim());
					break;
				default:
					in = false;
			}
			if (in && match(f, "getGoodsCity", l.getGoodsCity) && match(f, "getGoodsDistrict", l.getGoodsDistrict)
					&& match(f, "getGoodsTown", l.getGoodsTown) && match(f, "sendGoodsCity", l.sendGoodsCity)
					&& match(f, "sendGoodsDistrict", l.sendGoodsDistrict) && match(f, "sendGoodsTown", l.sendGoodsTown)
					&& (f.str("getGoodsAddr").isEmpty() || l.getGoodsAddr.contains(f.str("getGoodsAddr")))
					&& (f.str("sendGoodsAddr").isEmpty() || l.sendGoodsAddr.contains(f.str("sendGoodsAddr")))
					&& inRange(f.str("weightRange"), l.goodsWeight) && inRange(f.str("volumeRange"), l.goodsVolume)) {
				r.add(l);
			}
		}
		final String field = f.str("sortField");
		Comparator<Store.Logistic> c;
		if ("getGoodsDate".equals(field)) {
			c = Comparator.comparingLong(l -> Store.time(l.getGoodsDate, "yyyy年M月d日"));
		} else if ("sendGoodsDateStart".equals(field)) {
			c = Comparator.comparingLong(l -> Store.time(l.sendGoodsDateStart, "yyyy年M月d日"));
		} else {
			c = Comparator.comparingLong(l -> Store.time(l.addDate, "yyyy-MM-dd HH:mm:ss"));
			c = c.thenComparingInt(l -> l.logisticId).reversed();
		}
		if (!field.isEmpty() && "desc".equals(f.str("sortDeriction"))) {
			c = c.reversed();
		}
		r.sort(c);
		int size = f.str("pagesize").isEmpty() ? f.integer("pageSize") : f.integer("pagesize");
		return Store.page(r, f.integer("page"), size);
	}

	/** Refused when logged out, for one's own shipment and for a grabbed one. */
	public static Object GetlogisticGrab(Form f) {
		Store.User u = Store.get().user(f.integer("userProxyId"));
		Store.Logistic l = Store.get().logistic(f.integer("logisticId"));
		if (u == null) {
			return Store.fail("请先登录");
		}
		if (l == null) {
			return Store.fail("运单不存在");
		}
		if (l.ownerId == u.id) {
			return Store.fail("不能抢自己发布的单");
		}
		if (l.state != 0 || l.grabUserId != 0) {
			return Store.fail("该单已被抢");
		}
		l.grabUserId = u.id;
		l.grabUserName = name(u);
		l.grabUserPhone = u.PhoneNo;
		l.grabUserFace = Backend.pic(u.UserFace);
		l.grabTime = Store.now();
		l.state = 1;
		return Store.ok();
	}

	public static Object GetLogisticDetail(Form f) {
		Store.Logistic l = Store.get().logistic(f.integer("logisticId"));
		return l == null ? Store.fail("运单不存在") : l;
	}

	public static Object GetLogisticDetail1(Form f) {
		return GetLogisticDetail(f);
	}

	/** Adds `fee` (the thanks fee, > 0) to the shipment's fee. */
	public static Object GetLogisticFee(Form f) {
		Store.Logistic l = Store.get().logistic(f.integer("logisticId"));
		if (l == null) {
			return Store.fail("运单不存在");
		}
		String add = amount(f.str("fee"));
		if (add == null || new BigDecimal(add).signum() <= 0) {
			return Store.fail("请输入正确的感谢费");
		}
		l.fee = new BigDecimal(l.fee).add(new BigDecimal(add)).stripTrailingZeros().toPlainString();
		return Store.ok();
	}

	/** The amount as plain numeric text, "0" when blank, null when not a number or negative. */
	private static String amount(String v) {
		if (v.trim().isEmpty()) {
			return "0";
		}
		try {
			BigDecimal d = new BigDecimal(v.trim());
			return d.signum() < 0 ? null : d.stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The user's name as shown on a shipment, the phone when unnamed. */
	private static String name(Store.User u) {
		return u.Name.isEmpty() ? u.PhoneNo : u.Name;
	}

	private static boolean match(Form f, String key, String value) {
		return f.str(key).isEmpty() || f.str(key).equals(value);
	}

	/** "" any; "min" at least min; "min,max" between. A value that is not a number is left out. */
	private static boolean inRange(String range, String value) {
		if (range.trim().isEmpty()) {
			return true;
		}
		try {
			double v = Double.parseDouble(value.trim());
			String[] p = range.split(",");
			return v >= Double.parseDouble(p[0].trim()) && (p.length < 2 || v <= Double.parseDouble(p[1].trim()));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
