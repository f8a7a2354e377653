/*
 * Plain mutable row for the letter-sorted list. SortAdapter shows name and groups rows by the
 * first character of sortLetters, so sortLetters must be non-empty.
 */
package com.garvaza.cruise.model;

/**
 * 按拼音首字母排序的列表项
 */
public class SortModel {
	/**
	 * 编号
	 */
	private String index;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 拼音首字母
	 */
	private String sortLetters;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
