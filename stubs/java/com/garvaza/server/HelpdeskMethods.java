/*
 * Part of the stand-in for the app's backend server: the helpdesk tickets (left messages) of
 * ShowLeaverMessageListActivity, TicketListFragment and NewLeaverMsgAvtivitys. The screens reach
 * them through HostService.CommonMethodResult (lists: the answer is a JSON array) and
 * HostService.CommonMethod (create):
 * - "helpdesk_getTicketList" {userProxyId, page, pageSize} -> the user's tickets, newest first:
 *   [{"id":"12","content":s,"createdAt":"yyyy-MM-dd HH:mm:ss","commentCount":int,
 *     "creator":{"name":s,"email":s,"phone":s}}]  (TicketEntity: getId() String, getCreator())
 * - "helpdesk_getTicketComments" {userProxyId, ticketId} -> the replies to one of the user's
 *   tickets, oldest first:
 *   [{"content":s,"createdAt":s,"creator":{"name":s,"email":"","phone":""}}]  (CommentEntity)
 * - "helpdesk_createTicket" {userProxyId, name, email, phone, content} -> success, error,
 *   ticketId (CommonMethod(map, "helpdesk_createTicket", "ticketId")).
 */
package com.garvaza.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HelpdeskMethods {

	public static Object helpdesk_getTicketList(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Ticket t : Store.reversed(Store.get().tickets)) {
			if (t.userId != 0 && t.userId == f.integer("userProxyId")) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", String.valueOf(t.id));
				m.put("content", t.content);
				m.put("createdAt", t.date);
				m.put("commentCount", t.comments.size());
				m.put("creator", person(t.name, t.email, t.phone));
				r.add(m);
			}
		}
		return Store.page(r, f.integer("page"), f.integer("pageSize"));
	}

	public static Object helpdesk_getTicketComments(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Ticket t : Store.get().tickets) {
			if (t.id == f.integer("ticketId") && t.userId == f.integer("userProxyId")) {
				for (Store.Comment c : t.comments) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("content", c.content);
					m.put("createdAt", c.date);
					m.put("creator", person(c.name, "", ""));
					r.add(m);
				}
			}
		}
		return r;
	}

	public static Object helpdesk_createTicket(Form f) {
		if (Store.get().user(f.integer("userProxyId")) == null) {
			return Store.fail("请先登录");
		}
		if (f.str("content").trim().isEmpty()) {
			return Store.fail("请输入留言内容");
		}
		if (f.str("phone").trim().isEmpty() && f.str("email").trim().isEmpty()) {
			return Store.fail("请留下电话或邮箱");
		}
		Store.Ticket t = new Store.Ticket();
		t.id = Store.get().nextId();
		t.userId = f.integer("userProxyId");
		t.name = f.str("name").trim();
		t.email = f.str("email").trim();
		t.phone = f.str("phone").trim();
		t.content = f.str("content").trim();
		t.date = Store.now();
		Store.get().tickets.add(t);
		Map<String, Object> m = Store.ok();
		m.put("ticketId", String.valueOf(t.id));
		return m;
	}

	private static Map<String, Object> person(String name, String email, String phone) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("name", name);
		m.put("email", email);
		m.put("phone", phone);
		return m;
	}
}
