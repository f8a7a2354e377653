/*
 * One specification row with its prices and a count. Only Count can change, through setCount; the
 * standard name and prices are read-only. Prices are doubles, so sums of them can carry rounding
 * error.
 */
package com.garvaza.cruise.model;

/**
 * 规格列表项
 */
public class StandardListModel {
	/**
	 * 规格
	 */
	private String Standard;
	/**
	 * 单价
	 */
	private double Price;
	/**
	 * 折扣
	 */
	private double Discount;
	/**
	 * 原价
	 */
	private double OriginalPrice;
	/**
	 * 数量
	 */
	private int Count;

	public String getStandard() {
		return Standard;
	}

	public double getPrice() {
		return Price;
	}

	public double getDiscount() {
		return Discount;
	}

	public double getOriginalPrice() {
		return OriginalPrice;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int Count) {
		this.Count = Count;
	}
}
