/*
 * Read-only ticket record that Gson fills from the ticket list response; CreatorBean also
 * describes the author of each reply in CommentEntity.
 */
package com.easemob.helpdeskdemo.domain;

/**
 * 留言（工单）：编号、内容和留言人
 */
public class TicketEntity {
	/**
	 * 工单编号
	 */
	private String id;
	/**
	 * 留言内容
	 */
	private String content;
	/**
	 * 留言时间
	 */
	private String createdAt;
	/**
	 * 留言人
	 */
	private CreatorBean creator;

	/**
	 * Compared with the id passed to TicketListFragment.getTicketMessage to pick the ticket whose
	 * details are shown.
	 */
	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public CreatorBean getCreator() {
		return creator;
	}

	/**
	 * 留言人或回复人：姓名、邮箱、电话
	 */
	public static class CreatorBean {
		private String name;
		private String email;
		private String phone;

		public String getName() {
			return name;
		}

		public String getEmail() {
			return email;
		}

		public String getPhone() {
			return phone;
		}
	}
}
