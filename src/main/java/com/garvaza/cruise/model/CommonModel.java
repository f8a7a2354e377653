/*
 * Carries a generic call result: a success flag, an error text, two untyped return strings and an
 * icon address, all stored exactly as set with no checks.
 */
package com.garvaza.cruise.model;

public class CommonModel {
	/**
	 * 是否成功
	 */
	private boolean success;
	/** 
	 * 错误原因
	 */
	 private String error;

	private String ret;
	private String ret2;
	private String iconUrl;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * isSuccess() and Success() read the same field, as getError() and Error() do, so either
	 * reader of a pair may be used and both always agree.
	 */
	public boolean isSuccess() {
		return success;
	}
	
	public String getError() {
		return error;
	}

	public boolean Success() { return success;}
	public void setSuccess(boolean Success) {success = Success;}
	
	public String Error() {return error; }
	public void setError(String Error) {error = Error;}
	
	public String getRet() {return ret; }
	public void setRet(String Ret) {ret = Ret;}
	public String getRet2() {return ret2; }
	public void setRet2(String Ret2) {ret2 = Ret2;}

	@Override
	public String toString() {
		return "CommonModel{" +
				"success=" + success +
				", error='" + error + '\'' +
				", ret='" + ret + '\'' +
				", ret2='" + ret2 + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				'}';
	}
}
