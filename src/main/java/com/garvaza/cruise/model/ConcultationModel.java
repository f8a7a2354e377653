/*
 * Holds one consultation row listed for an order: a success flag, the order number and date, the
 * factory name, the consultation date and text, its id and a state code. Every value is stored as
 * given, with no conversion or checks.
 */
package com.garvaza.cruise.model;

/**
 * 咨询实体类
 * 
 *
 */
public class ConcultationModel {
	
private	boolean success;
	/**
	 * 订单编号
	 */
private String OrderNo;
	/**
	 * 订单日期
	 */
private String OrderDate;
	/**
	 * 生产商
	 */
private String FactoryName;
	/**
	 * 咨询日期
	 */
private String CCDate;
	/**
	 * 咨询内容
	 */
private String ComplainContent;
	/**
	 * 咨询id
	 */
private int ComplainId;

/**
 * State is stored as a bare int code. It reads 0 until setState is called, and any int is
 * accepted.
 */
private int State;

/**
 * @return the success
 */
public boolean isSuccess() {
	return success;
}
/**
 * @param success the success to set
 */
public void setSuccess(boolean success) {
	this.success = success;
}
public String getOrderNo() {
	return OrderNo;
}
public void setOrderNo(String orderNo) {
	OrderNo = orderNo;
}
public String getOrderDate() {
	return OrderDate;
}
public void setOrderDate(String orderDate) {
	OrderDate = orderDate;
}
public String getFactoryName() {
	return FactoryName;
}
public void setFactoryName(String factoryName) {
	FactoryName = factoryName;
}
public String getCCDate() {
	return CCDate;
}
public void setCCDate(String cCDate) {
	CCDate = cCDate;
}
public String getComplainContent() {
	return ComplainContent;
}
public void setComplainContent(String complainContent) {
	ComplainContent = complainContent;
}
public int getComplainId() {
	return ComplainId;
}
public void setComplainId(int complainId) {
	ComplainId = complainId;
}

public int getState() {
	return State;
}
public void setState(int state) {
	State = state;
}
/**
 * Prints success and the six fields after it but not State, so a logged object does not show its
 * state code.
 */
@Override
public String toString() {
	return "ConcultationModel [success=" + success + ", OrderNo=" + OrderNo + ", OrderDate=" + OrderDate
			+ ", FactoryName=" + FactoryName + ", CCDate=" + CCDate + ", ComplainContent=" + ComplainContent
			+ ", ComplainId=" + ComplainId + "]";
}


}
