/*
 * Part of the stand-in for the app's backend server: orders (server-contract.md §5.5-5.7) and
 * complaints (§6). An order belongs to one factory and is handled by that factory's manager
 * (Factory.managerUserId). Order states: 待处理, 交易成功, 失败. Complaint State: 0 unanswered,
 * 1 answered (the answers are seeded).
 */
package com.garvaza.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderMethods {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String[] STATES = {"待处理", "交易成功", "失败"};

	/** strJson {"orders":[{detailes:[...], factoryId, postAddress, ..., totalPrice, orderPrice, remark}]}. */
	public static Object order_Place(Form f) {
		int uid = f.integer("userProxyId");
		if (uid == 0) {
			return Store.fail("请先登录");
		}
		Store s = Store.get();
		JsonElement orders = f.json("strJson").get("orders");
		if (orders == null || !orders.isJsonArray() || orders.getAsJsonArray().size() == 0) {
			return Store.fail("没有要提交的商品");
		}
		List<Store.Order> made = new ArrayList<>();
		for (JsonElement e : orders.getAsJsonArray()) {
			JsonObject j = e.getAsJsonObject();
			Store.Order o = new Store.Order();
			o.userId = uid;
			o.factoryId = UserMethods.integer(Form.str(j, "factoryId"));
			if (s.factory(o.factoryId) == null) {
				return Store.fail("工厂不存在");
			}
			JsonElement lines = j.get("detailes");
			if (lines == null || !lines.isJsonArray() || lines.getAsJsonArray().size() == 0) {
				return Store.fail("没有要提交的商品");
			}
			for (JsonElement le : lines.getAsJsonArray()) {
				JsonObject l = le.getAsJsonObject();
				Store.OrderLine line = new Store.OrderLine();
				line.productId = UserMethods.integer(Form.str(l, "ProductId"));
				Store.Product p = s.product(line.productId);
				if (p == null || p.factoryId != o.factoryId) {
					return Store.fail("商品不存在");
				}
				line.standard = Form.str(l, "Standard");
				line.unit = Form.str(l, "Unit");
				line.color = Form.str(l, "Color");
				line.price = dbl(Form.str(l, "Price"));
				line.num = UserMethods.integer(Form.str(l, "Num"));
				o.lines.add(line);
			}
			o.totalPrice = dbl(Form.str(j, "totalPrice"));
			o.orderPrice = dbl(Form.str(j, "orderPrice"));
			o.postAddress = Form.str(j, "postAddress");
			o.postName = Form.str(j, "postName");
			o.postPhone = Form.str(j, "postPhone");
			o.zipCode = Form.str(j, "zipCode");
			o.remark = Form.str(j, "remark");
			made.add(o);
		}
		StringBuilder ident = new StringBuilder();
		for (Store.Order o : made) {
			o.id = s.nextId();
			o.date = Store.now();
			o.orderNo = Store.now("yyyyMMdd") + o.id;
			Store.get().orders.add(o);
			ident.append(ident.length() == 0 ? "" : ",").append(o.id);
		}
		return Store.ident(Store.ok(), ident.toString());
	}

	/** type 0 the user's orders, 1 the orders of the factories the user manages; state 0-2 filters. */
	public static Object GetOrder_QueryNew(Form f) {
		Store s = Store.get();
		int uid = f.integer("userProxyId"), state = f.integer("state"), type = f.integer("type");
		List<Object> r = new ArrayList<>();
		for (Store.Order o : Store.reversed(Store.get().orders)) {
			Store.Factory fac = s.factory(o.factoryId);
			boolean mine = type == 1 ? fac != null && fac.managerUserId == uid : o.userId == uid;
			if (uid == 0 || !mine || (!f.str("orderNo").isEmpty() && !o.orderNo.equals(f.str("orderNo")))
					|| (state >= 0 && state <= 2 && !o.state.equals(STATES[state]))) {
				continue;
			}
			r.add(orderRow(o, fac));
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	/** state 1 accepts at orderPrice, 2 refuses; only a pending order. */
	public static Object order_Check(Form f) {
		Store.Order o = Store.get().order(f.integer("orderId"));
		if (o == null) {
			return Store.fail("订单不存在");
		}
		if (!o.state.equals(STATES[0])) {
			return Store.fail("订单已处理");
		}
		if (f.integer("state") == 1) {
			double price = f.dbl("orderPrice");
			if (price <= 0) {
				return Store.fail("请输入正确的价格");
			}
			o.orderPrice = price;
		} else if (f.integer("state") != 2) {
			return Store.fail("处理状态错误");
		}
		o.state = STATES[f.integer("state")];
		o.ownerRemark = f.str("ownerRemark").trim();
		return Store.ok();
	}

	/** strJson {OrderId, OrderNo, ComplainContent}; the order must be the user's. */
	public static Object order_Complain(Form f) {
		int uid = f.integer("userProxyId");
		JsonObject j = f.json("strJson");
		Store.Order o = Store.get().order(UserMethods.integer(Form.str(j, "OrderId")));
		if (o == null || o.userId != uid) {
			return Store.fail("订单不存在");
		}
		String content = Form.str(j, "ComplainContent");
		if (content.isEmpty()) {
			return Store.fail("请输入投诉内容");
		}
		Store.Complaint c = new Store.Complaint();
		c.id = Store.get().nextId();
		c.userId = uid;
		c.orderId = o.id;
		c.content = content;
		c.date = Store.now();
		Store.get().complaints.add(c);
		return Store.ok();
	}

	/** The user's complaints, newest first; state 0 or 1 filters, anything else gives all. */
	public static Object GetComplainList(Form f) {
		int state = f.integer("state");
		List<Object> r = new ArrayList<>();
		for (Store.Complaint c : Store.reversed(Store.get().complaints)) {
			int cs = c.answer.isEmpty() ? 0 : 1;
			if (c.userId != f.integer("userProxyId") || ((state == 0 || state == 1) && cs != state)) {
				continue;
			}
			Store.Order o = Store.get().order(c.orderId);
			Store.Factory fac = o == null ? null : Store.get().factory(o.factoryId);
			Map<String, Object> m = Store.ok();
			m.put("ComplainId", c.id);
			m.put("OrderNo", o == null ? "" : o.orderNo);
			m.put("OrderDate", o == null ? "" : o.date);
			m.put("FactoryName", fac == null ? "" : fac.name);
			m.put("ComplainContent", c.content);
			m.put("CCDate", c.date);
			m.put("State", cs);
			r.add(m);
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	/** The complaint with its answer, as a one-element list ([] when unknown). */
	public static Object GetComplainDetail(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Complaint c : Store.get().complaints) {
			if (c.id == f.integer("complainId")) {
				Store.Order o = Store.get().order(c.orderId);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("ComplainId", c.id);
				m.put("UserProxyId", c.userId);
				m.put("OrderId", c.orderId);
				m.put("OrderNo", o == null ? "" : o.orderNo);
				m.put("ComplainContent", c.content);
				m.put("CCDate", c.date);
				m.put("Answer", c.answer);
				m.put("AnswerDate", c.answerDate);
				m.put("State", c.answer.isEmpty() ? 0 : 1);
				r.add(m);
			}
		}
		return r;
	}

	private static Map<String, Object> orderRow(Store.Order o, Store.Factory fac) {
		Store s = Store.get();
		Store.User buyer = s.user(o.userId);
		List<Map<String, Object>> products = new ArrayList<>();
		for (Store.OrderLine l : o.lines) {
			Store.Product p = s.product(l.productId);
			Store.Type t = p == null ? null : s.type(p.typeId);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ProductId", l.productId);
			m.put("Type", t == null ? "" : t.name);
			m.put("PicUrl", p == null ? "" : p.firstPic());
			m.put("ProductName", p == null ? "" : p.name);
			m.put("Standard", l.standard);
			m.put("Unit", l.unit);
			m.put("Color", l.color);
			m.put("num", l.num);
			m.put("Price", l.price);
			products.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Success", true);
		m.put("OrderId", o.id);
		m.put("OrderNo", o.orderNo);
		m.put("OrderDate", o.date);
		m.put("state", o.state);
		m.put("Abbreviation", fac == null ? "" : fac.abbreviation);
		m.put("FactoryId", o.factoryId);
		m.put("UserProxyId", o.userId);
		m.put("totalPrice", o.totalPrice);
		m.put("OrderPrice", o.orderPrice);
		m.put("PostAddress", o.postAddress);
		m.put("PostName", o.postName);
		m.put("PostPhone", o.postPhone);
		m.put("ZipCode", o.zipCode);
		m.put("Remark", o.remark);
		m.put("OwnerRemark", o.ownerRemark);
		m.put("Location", buyer == null ? "" : buyer.ProvinceName + buyer.CityName + buyer.DistrictName + buyer.TownName);
		m.put("LvName", Store.lvName(s.agencyLevel(o.userId, o.factoryId)));
		m.put("products", GSON.toJson(products));
		m.put("ProxyName", "");
		m.put("PhoneNumber", "");
		return m;
	}

	private static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
