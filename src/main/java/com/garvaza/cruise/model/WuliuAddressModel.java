/*
 * Holds one saved logistics address, which Gson fills from HostService.GetlogsticAddr replies.
 * Field names must match the JSON keys exactly, and a missing key leaves 0 or null.
 */
package com.garvaza.cruise.model;

/**
 * 物流常用地址实体类
 */
public class WuliuAddressModel {
	/**
	 * 地址Id
	 */
	private int PostAddressId;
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

	public int getPostAddressId() {
		return PostAddressId;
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
}
