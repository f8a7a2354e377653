/*
 * Describes one factory for display: a success flag and error text for the call, the factory's id,
 * names and contact data, image and banner addresses, text fields, and a home carousel picture
 * with its link. Every field is a plain value that is set and read through accessors, with no
 * checks or conversion. toString prints all nineteen fields.
 */
package com.garvaza.cruise.model;

/**
 * 工厂列表实体类
 * 
 *
 */
public class FactoryListModel {
	/**
	 * 是否成功获取
	 */
	private boolean success;
	/**
	 * 错误原因
	 */
	private String error;
	/**
	 * 工厂Id
	 */
	private int FactoryId;
	/**
	 * 缩写
	 */
	private String Abbreviation;
	/**
	 * 工厂名称
	 */
	private String FactoryName;
	/**
	 * 列表缩略图
	 */
	private String ListPic;
	/**
	 * 经营范围
	 */
	private String BusinessScope;
	/**
	 * 工厂地址
	 */
	private String Address;
	/**
	 * 工厂电话
	 */
	private String Telphone;
	/**
	 * 工厂Logo
	 */
	private String Logo;
	/**
	 * 工厂背景大图
	 */
	private String Banner;
	/**
	 * 工厂简介
	 */
	private String Slogan;
	/**
	 * 电子邮箱
	 */
	private String Email;
	/**
	 * 站点地址
	 */
	private String Website;
	/**
	 * 首页广告语
	 */
	private String HomeAD;
	/**
	 * 说明
	 */
	private String Memo;
	/**
	 * 代理说明
	 */
	private String ProxyInfo;
	/**
	 * 首页轮播图地址
	 */
	private String picUrl;
	
	/**
	 * 首页轮播图链接地址
	 */
	private String linkUrl;

	/**
	 * success and error each have two readers, Success()/isSuccess() and Error()/getError(), and
	 * each pair returns the same field. Only isSuccess and getError follow JavaBeans naming, so a
	 * tool that uses that convention finds the properties through them.
	 */
	public boolean Success() { return success;}
	public void setSuccess(boolean Success) {success = Success;}

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public String Error() {return error; }
	public void setError(String Error) {error = Error;}

	/**
	 * FactoryId is an int and reads 0 until set. Every other descriptive field is a String that
	 * reads null until set.
	 */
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

	public String getListPic() {
		return ListPic;
	}

	public void setListPic(String listPic) {
		ListPic = listPic;
	}

	public String getBusinessScope() {
		return BusinessScope;
	}

	public void setBusinessScope(String businessScope) {
		BusinessScope = businessScope;
	}

	public String getSlogan() {
		return Slogan;
	}

	public void setSlogan(String slogan) {
		Slogan = slogan;
	}

	public String getPicUrl() {
		return picUrl;
	}

	/**
	 * picUrl and linkUrl have separate setters and nothing ties them together, so one may be
	 * filled while the other is still null.
	 */
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getTelphone() {
		return Telphone;
	}

	public void setTelphone(String telphone) {
		Telphone = telphone;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	public String getBanner() {
		return Banner;
	}

	public void setBanner(String banner) {
		Banner = banner;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getWebsite() {
		return Website;
	}

	public void setWebsite(String website) {
		Website = website;
	}

	public String getHomeAD() {
		return HomeAD;
	}

	public void setHomeAD(String homeAD) {
		HomeAD = homeAD;
	}

	public String getMemo() {
		return Memo;
	}

	public void setMemo(String memo) {
		Memo = memo;
	}

	public String getProxyInfo() {
		return ProxyInfo;
	}

	public void setProxyInfo(String proxyInfo) {
		ProxyInfo = proxyInfo;
	}

	/**
	 * Fields appear in an order that differs from their declaration: Slogan, picUrl and linkUrl
	 * come right after BusinessScope, before Address.
	 */
	@Override
	public String toString() {
		return "FactoryListModel [success=" + success + ", error=" + error + ", FactoryId=" + FactoryId
				+ ", Abbreviation=" + Abbreviation + ", FactoryName=" + FactoryName + ", ListPic=" + ListPic
				+ ", BusinessScope=" + BusinessScope + ", Slogan=" + Slogan + ", picUrl=" + picUrl + ", linkUrl="
				+ linkUrl + ", Address=" + Address + ", Telphone=" + Telphone + ", Logo=" + Logo + ", Banner=" + Banner
				+ ", Email=" + Email + ", Website=" + Website + ", HomeAD=" + HomeAD + ", Memo=" + Memo + ", ProxyInfo="
				+ ProxyInfo + "]";
	}



	
	
	
}
