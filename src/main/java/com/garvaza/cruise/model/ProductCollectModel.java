/*
 * Read-only record, with getters only, pairing a product id with the name and image URL shown for
 * it.
 */
package com.garvaza.cruise.model;

/**
 * 收藏的产品实体类
 */
public class ProductCollectModel {
	/**
	 * 产品Id
	 */
	private int ProductId;
	/**
	 * 产品名称
	 */
	private String ProductName;
	/**
	 * 产品图片
	 */
	private String PicUrl;

	public int getProductId() {
		return ProductId;
	}

	public String getProductName() {
		return ProductName;
	}

	public String getPicUrl() {
		return PicUrl;
	}
}
