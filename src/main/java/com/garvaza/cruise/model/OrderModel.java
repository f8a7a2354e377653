/*
 * Holds one order as a mutable bean: recipient and sender contact details, order number and date,
 * remarks, three int ids, a products string, two prices and a success flag. Each of the 21 fields
 * has a getter and setter that store or return the value unchanged, with no checks, so null
 * strings and any int or double are kept exactly as given. A new instance starts with false, zero
 * and null defaults, and toString prints every field in declaration order as one bracketed line.
 */
package com.garvaza.cruise.model;

public class OrderModel {
	
	/**
	 * Defaults to false until setSuccess is called; the isSuccess getter gives bean tools a
	 * boolean property named success.
	 */
	private boolean Success;
	private String ProxyName;		//收件人
	private String PhoneNumber;		//电话
	private String Location;		//收件地址
	private String LvName;			//会员名	
	private String OrderNo;			//订单编号
	/**
	 * Kept as plain text; no date format is parsed or checked here.
	 */
	private String OrderDate;		//订单日期
	private String PostName;		//寄件人
	private String PostPhone;		//电话
	private String ZipCode;			//邮编
	private String Remark;			//用户备注
	private String OwnerRemark;		//诚信商备注	
	private String PostAddress;		//寄件地址
	private String state;
	private String Abbreviation;
	/**
	 * Held as a single string; no item structure is parsed or enforced by this class.
	 */
	private String products;
	/**
	 * These ints default to 0 on a new instance, which cannot be told apart from an id explicitly
	 * set to 0.
	 */
	private int UserProxyId;
	private int OrderId;
	private int FactoryId;
	/**
	 * totalPrice and OrderPrice are set independently; nothing here derives one from the other or
	 * rounds either value.
	 */
	private double totalPrice;
	private double OrderPrice;
	
	public int getFactoryId() {
		return FactoryId;
	}
	public void setFactoryId(int factoryId) {
		// The parameter differs from the field only in letter case, so the bare assignment writes
		// the field, since Java names are case-sensitive.
		FactoryId = factoryId;
	}
	public boolean isSuccess() {
		return Success;
	}
	public void setSuccess(boolean success) {
		Success = success;
	}
	public String getProxyName() {
		return ProxyName;
	}
	public void setProxyName(String proxyName) {
		ProxyName = proxyName;
	}
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public String getLvName() {
		return LvName;
	}
	public void setLvName(String lvName) {
		LvName = lvName;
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
	public String getPostName() {
		return PostName;
	}
	public void setPostName(String postName) {
		PostName = postName;
	}
	public String getPostPhone() {
		return PostPhone;
	}
	public void setPostPhone(String postPhone) {
		PostPhone = postPhone;
	}
	public String getZipCode() {
		return ZipCode;
	}
	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public String getOwnerRemark() {
		return OwnerRemark;
	}
	public void setOwnerRemark(String ownerRemark) {
		OwnerRemark = ownerRemark;
	}
	public String getPostAddress() {
		return PostAddress;
	}
	public void setPostAddress(String postAddress) {
		PostAddress = postAddress;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		// Here the parameter has exactly the field's name, so this. is required; a bare assignment
		// would only change the parameter.
		this.state = state;
	}
	public String getAbbreviation() {
		return Abbreviation;
	}
	public void setAbbreviation(String abbreviation) {
		Abbreviation = abbreviation;
	}
	public String getProducts() {
		return products;
	}
	public void setProducts(String products) {
		this.products = products;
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
	public double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
	public double getOrderPrice() {
		return OrderPrice;
	}
	public void setOrderPrice(double orderPrice) {
		OrderPrice = orderPrice;
	}
	@Override
	public String toString() {
		// Null strings appear as the text null, and doubles use Java's default formatting, so a
		// price of 100 prints as 100.0 and 12.5 as 12.5.
		return "OrderModel [Success=" + Success + ", ProxyName=" + ProxyName + ", PhoneNumber=" + PhoneNumber
				+ ", Location=" + Location + ", LvName=" + LvName + ", OrderNo=" + OrderNo + ", OrderDate="
				+ OrderDate + ", PostName=" + PostName + ", PostPhone=" + PostPhone + ", ZipCode=" + ZipCode
				+ ", Remark=" + Remark + ", OwnerRemark=" + OwnerRemark + ", PostAddress=" + PostAddress + ", state="
				+ state + ", Abbreviation=" + Abbreviation + ", products=" + products + ", UserProxyId=" + UserProxyId
				+ ", OrderId=" + OrderId + ", FactoryId=" + FactoryId + ", totalPrice=" + totalPrice + ", OrderPrice="
				+ OrderPrice + "]";
	}
	
	
}
