/*
 * Holds one product as the server returns it, plus that call's success flag and error text, so one
 * object serves as both reply and product record. Only the series, type and subtype fields have
 * setters, so category data can be filled in directly. KindsAdapter reads TypeId, TypeName and
 * SubTypeName from such rows.
 */
package com.garvaza.cruise.model;

/**
 * 产品实体类
 */
public class ProductListModel {
	/**
	 * 是否成功
	 */
	private boolean success;
	/**
	 * 错误原因
	 */
	private String error;
	/**
	 * 产品Id
	 */
	private int ProductId;
	/**
	 * 工厂Id
	 */
	private int FactoryId;
	/**
	 * 工厂名称
	 */
	private String FactoryName;
	/**
	 * 产品名称
	 */
	private String ProductName;
	/**
	 * 类别
	 */
	private String Type;
	/**
	 * 系列Id
	 */
	private int SeriesId;
	/**
	 * 类别Id
	 */
	private int TypeId;
	/**
	 * 类别名称
	 */
	private String TypeName;
	/**
	 * 小类Id
	 */
	private int SubTypeId;
	/**
	 * 小类名称
	 */
	private String SubTypeName;
	/**
	 * 产品图片，JSON数组文本
	 */
	private String ProductPic;
	/**
	 * 规格，JSON数组文本
	 */
	private String ProductStandard;
	/**
	 * 颜色
	 */
	private String ProductColor;
	/**
	 * 列表图片
	 */
	private String PicUrl;
	/**
	 * 产品介绍
	 */
	private String Memo;

	public int getProductId() {
		return ProductId;
	}

	public int getFactoryId() {
		return FactoryId;
	}

	public String getFactoryName() {
		return FactoryName;
	}

	public String getProductName() {
		return ProductName;
	}

	public String getType() {
		return Type;
	}

	public int getSeriesId() {
		return SeriesId;
	}

	public void setSeriesId(int SeriesId) {
		this.SeriesId = SeriesId;
	}

	public int getTypeId() {
		return TypeId;
	}

	public void setTypeId(int TypeId) {
		this.TypeId = TypeId;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String TypeName) {
		this.TypeName = TypeName;
	}

	public int getSubTypeId() {
		return SubTypeId;
	}

	public void setSubTypeId(int SubTypeId) {
		this.SubTypeId = SubTypeId;
	}

	public String getSubTypeName() {
		return SubTypeName;
	}

	public void setSubTypeName(String SubTypeName) {
		this.SubTypeName = SubTypeName;
	}

	/**
	 * Raw text: parse it as a JSON array before use, as with getProductStandard.
	 */
	public String getProductPic() {
		return ProductPic;
	}

	public String getProductStandard() {
		return ProductStandard;
	}

	public String getProductColor() {
		return ProductColor;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	public String getMemo() {
		return Memo;
	}

	/**
	 * Named Success, not isSuccess; the paired error text has no getter here.
	 */
	public boolean Success() {
		return success;
	}
}
