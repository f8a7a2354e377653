/*
 * Holds one consultation record together with its reply: ids, state, order number, the question
 * and answer texts, and their dates. Dates are kept as strings with no parsing, so their format is
 * whatever the setter was given. The int fields read 0 until set, and toString prints all nine
 * fields in declaration order.
 */
package com.garvaza.cruise.model;

/**
 * 咨询详情实体类
 * 
 *
 */
public class ConcultationDetailModel {


	/**
	 * These four int fields default to 0, so an unset id or state looks the same as a real zero
	 * and nothing here tells the two apart.
	 */
	private int ComplainId;
	private int UserProxyId;
	private int OrderId;
	private int State;
	/**
	 * 订单编号
	 */
	private String OrderNo;
	/**
	 * 咨询内容
	 */
	private String ComplainContent;
	/**
	 * 咨询日期
	 */
	private String CCDate;
	/**
	 * 回复内容
	 */
	private String Answer;
	/**
	 * 回复日期
	 */
	private String AnswerDate;
	



	public int getComplainId() {
		return ComplainId;
	}
	public void setComplainId(int complainId) {
		ComplainId = complainId;
	}
	public int getUserProxyId() {
		return UserProxyId;
	}
	public void setUserProxyId(int userProxyId) {
		UserProxyId = userProxyId;
	}
	
	public int getOrderId() {
		return OrderId;
	}
	public void setOrderId(int orderId) {
		OrderId = orderId;
	}
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public String getComplainContent() {
		return ComplainContent;
	}
	public void setComplainContent(String complainContent) {
		ComplainContent = complainContent;
	}
	/**
	 * The accessors keep the field's capitalisation, and JavaBeans naming leaves a name whose
	 * first two letters are capitals unchanged, so the derived property name is CCDate.
	 */
	public String getCCDate() {
		return CCDate;
	}
	public void setCCDate(String cCDate) {
		CCDate = cCDate;
	}
	public String getAnswer() {
		return Answer;
	}
	public void setAnswer(String answer) {
		Answer = answer;
	}
	public String getAnswerDate() {
		return AnswerDate;
	}
	public void setAnswerDate(String answerDate) {
		AnswerDate = answerDate;
	}
	/**
	 * String concatenation turns any unset string field into the text null in this output.
	 */
	@Override
	public String toString() {
		return "ConcultationDetailModel [ComplainId=" + ComplainId + ", UserProxyId=" + UserProxyId + ", OrderId="
				+ OrderId + ", State=" + State + ", OrderNo=" + OrderNo + ", ComplainContent=" + ComplainContent
				+ ", CCDate=" + CCDate + ", Answer=" + Answer + ", AnswerDate=" + AnswerDate + "]";
	}
}
