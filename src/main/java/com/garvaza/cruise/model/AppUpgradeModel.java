/*
 * Holds the result of an upgrade check as a plain mutable object: a success flag with an error
 * text, whether a newer build exists, and the notice, address, time, size and version text that go
 * with it. Nothing is validated or derived. Each setter stores its argument as given, and toString
 * prints all eight fields, showing null for any string never set.
 */
package com.garvaza.cruise.model;

public class AppUpgradeModel {
	/**
	 * 是否成功
	 */
private boolean success;
/**
 * 错误原因
 */
private String error;
/**
 * 是否有新版本
 */
private boolean HasNew;
/**
 * 版本说明
 */
private String PublishNotice;
/**
 * 下载地址
 */
private String AddressUri;
/**
 *发布时间
 */
private String PublisTimes;
/**
 * 软件大小
 */
private String AppSize;
/**
 * 新版本号
 */
private String NewVer;



/**
 * Read access to success and error goes through Success() and Error(), which lack the get/is
 * prefix, so anything that finds properties by JavaBeans naming sees only their setters.
 */
public boolean Success() { return success;}
public void setSuccess(boolean Success) {success = Success;}

public String Error() {return error; }
public void setError(String Error) {error = Error;}

public boolean getHasNew() { return HasNew;}
public void setHasNew(boolean hasNew) {HasNew = hasNew;}

public String getPublishNotice() { return PublishNotice;}
public void setPublishNotice(String publishNotice) {PublishNotice = publishNotice;}

public String getAddressUri() { return AddressUri;}
public void setAddressUri(String addressUri) {AddressUri = addressUri;}

public String getPublisTimes() { return PublisTimes;}
public void setPublisTimes(String publisTimes) {PublisTimes = publisTimes;}
public String getAppSize() { return AppSize;}
public void setAppSize(String appSize) {AppSize = appSize;}
public String getNewVer() { return NewVer;}
public void setNewVer(String newVer) {NewVer = newVer;}



@Override
public String toString() {
	return "AppUpgradeModel{" +
			"success=" + success +
			", error='" + error + '\'' +
			", HasNew=" + HasNew +
			", PublishNotice='" + PublishNotice + '\'' +
			", AddressUri='" + AddressUri + '\'' +
			", PublisTimes='" + PublisTimes + '\'' +
			", AppSize='" + AppSize + '\'' +
			", NewVer='" + NewVer + '\'' +
			'}';
}
}
