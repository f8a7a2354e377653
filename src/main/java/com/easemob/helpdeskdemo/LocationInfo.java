/*
 * Plain holder for one location fix: administrative names from province down to street,
 * coordinates, and an isLoc flag. A new instance starts with null names, 0.0 coordinates and
 * false.
 */
package com.easemob.helpdeskdemo;

/**
 * 定位结果。未定位时 getIsLoc 为 false，名称为 null
 */
public class LocationInfo {
	/**
	 * 省，带“省”字，如 浙江省
	 */
	private String proviceName;
	private String cityName;
	/**
	 * 区县
	 */
	private String areaName;
	/**
	 * 街道、乡镇
	 */
	private String streatName;
	/**
	 * Latitude and longitude stay 0.0 until set, and 0.0 is also a real coordinate. So getIsLoc,
	 * not the coordinates, tells whether a fix exists.
	 */
	private double latitude;
	private double longitude;
	private boolean isLoc;

	public String getProviceName() {
		return proviceName;
	}

	public void setProviceName(String proviceName) {
		this.proviceName = proviceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getStreatName() {
		return streatName;
	}

	public void setStreatName(String streatName) {
		this.streatName = streatName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean getIsLoc() {
		return isLoc;
	}

	public void setIsLoc(boolean isLoc) {
		this.isLoc = isLoc;
	}
}
