/*
 * Read-only reply record with no setters; Gson fills its fields by reflection from the comments
 * response parsed in TicketListFragment.
 */
package com.easemob.helpdeskdemo.domain;

/**
 * 留言的回复
 */
public class CommentEntity {
	/**
	 * 回复内容
	 */
	private String content;
	/**
	 * 回复时间
	 */
	private String createdAt;
	/**
	 * 回复人
	 */
	private TicketEntity.CreatorBean creator;

	public String getContent() {
		return content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public TicketEntity.CreatorBean getCreator() {
		return creator;
	}
}
