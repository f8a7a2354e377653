/*
 * Holds one factory entry in a proxy listing: the factory's id, abbreviation, name, phone,
 * address, list picture, ProxyInfo and ProxyLv. Each field has one getter and one setter, with no
 * checks. toString prints all eight fields in declaration order.
 */
package com.garvaza.cruise.model;

public class MyProxyModel {
	/**
	 * FactoryId is an int that reads 0 until set. ProxyLv is kept as text, so levels are neither
	 * parsed nor ordered here.
	 */
	private int FactoryId;
	private String Abbreviation;
	private String FactoryName;
	private String Telphone;
	private String Address;
	private String ListPic;
	private String ProxyInfo;
	private String ProxyLv;
	
	public int getFactoryId() {
		return FactoryId;
	}
	public void setFactoryId(int factoryId) {
		FactoryId = factoryId;
	}
	public String getAbbreviation() {
		return Abbreviation;
	}
	public void setAbbreviation(String abbreviation) {
		Abbreviation = abbreviation;
	}
	public String getFactoryName() {
		return FactoryName;
	}
	public void setFactoryName(String factoryName) {
		FactoryName = factoryName;
	}
	public String getTelphone() {
		return Telphone;
	}
	public void setTelphone(String telphone) {
		Telphone = telphone;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getListPic() {
		return ListPic;
	}
	public void setListPic(String listPic) {
		ListPic = listPic;
	}
	public String getProxyInfo() {
		return ProxyInfo;
	}
	public void setProxyInfo(String proxyInfo) {
		ProxyInfo = proxyInfo;
	}
	public String getProxyLv() {
		return ProxyLv;
	}
	public void setProxyLv(String proxyLv) {
		ProxyLv = proxyLv;
	}
	/**
	 * Unset string fields appear as null in this output, because string concatenation prints them
	 * that way.
	 */
	@Override
	public String toString() {
		return "MyProxyModel [FactoryId=" + FactoryId + ", Abbreviation=" + Abbreviation + ", FactoryName="
				+ FactoryName + ", Telphone=" + Telphone + ", Address=" + Address + ", ListPic=" + ListPic
				+ ", ProxyInfo=" + ProxyInfo + ", ProxyLv=" + ProxyLv + "]";
	}
	
	
	
	
}
