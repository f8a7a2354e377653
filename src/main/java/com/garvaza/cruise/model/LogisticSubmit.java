/*
 * Read-only result of a publish request; check isSuccess first and show getError only when it is
 * false.
 */
package com.garvaza.cruise.model;

/**
 * 发布物流、感谢费的返回结果
 */
public class LogisticSubmit {
	/**
	 * 是否成功
	 */
	private boolean success;
	/**
	 * 错误原因
	 */
	private String error;

	public String getError() {
		return error;
	}

	public boolean isSuccess() {
		return success;
	}
}
