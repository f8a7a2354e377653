/*
 * Holds one delivery address: a local ID, the server's PostAddressId, a default flag, region names
 * from province to town, the street line, and the recipient's name, phone and postcode. Only ID
 * can change through a setter; every other field has a getter only.
 */
package com.garvaza.cruise.model;

/**
 * 收货地址实体类
 */
public class AddressModel {
	/**
	 * 本地Id
	 */
	private int ID;
	/**
	 * 收货地址Id
	 */
	private int PostAddressId;
	/**
	 * 是否默认地址，1为默认
	 */
	private int IsDefault;
	/**
	 * 省
	 */
	private String ProvinceName;
	/**
	 * 市
	 */
	private String CityName;
	/**
	 * 区
	 */
	private String DistrictName;
	/**
	 * 街道
	 */
	private String TownName;
	/**
	 * 详细地址
	 */
	private String PostAddress;
	/**
	 * 收货人
	 */
	private String PostName;
	/**
	 * 收货人电话
	 */
	private String PostTel;
	/**
	 * 邮编
	 */
	private String PostCode;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public int getPostAddressId() {
		return PostAddressId;
	}

	/**
	 * An int flag: only 1 means default, and any other value, 0 included, means not default.
	 */
	public int getIsDefault() {
		return IsDefault;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public String getCityName() {
		return CityName;
	}

	public String getDistrictName() {
		return DistrictName;
	}

	public String getTownName() {
		return TownName;
	}

	public String getPostAddress() {
		return PostAddress;
	}

	public String getPostName() {
		return PostName;
	}

	public String getPostTel() {
		return PostTel;
	}

	public String getPostCode() {
		return PostCode;
	}
}
