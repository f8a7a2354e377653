/*
 * Result of a grab-order request; only success can be read, as error has no getter.
 */
package com.garvaza.cruise.model;

/**
 * 抢单返回结果
 */
public class LogisticGrab {
	/**
	 * 是否成功
	 */
	private boolean success;
	/**
	 * 错误原因
	 */
	private String error;

	public boolean isSuccess() {
		return success;
	}
}
