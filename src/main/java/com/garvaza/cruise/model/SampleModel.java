/*
 * Carries a result with a success flag, an error text, an int ID, one more int, six text
 * parameters and two boolean flags, each read and written through plain accessors. The six Parm
 * strings start as the empty string rather than null, so reading one before any set returns "";
 * passing null to a setter still stores null. success and error each have two getters,
 * Success()/isSuccess() and Error()/getError(), that return the same field.
 */
package com.garvaza.cruise.model;

public class SampleModel {

	/**
	 * 成功
	 */
	private boolean success;
	/**
	 * 状态
	 */
	private String error;
	/**
	 * 操作ID
	 */
	private int ID;
	/**
	 * 已购返回数
	 */
	private int ParmInt1;
	/**
	 * 限购价格
	 */
	private String Parm1 = "";
	/**
	 * 原价格
	 */
	private String Parm2 = "";
	/**
	 * 开始时间
	 */
	private String Parm3 = "";
	/**
	 * 结束时间
	 */
	private String Parm4 = "";
	/**
	 * 描述
	 */
	private String Parm5 = "";
	/**
	 * 图片地址
	 */
	private String Parm6 = "";
	private boolean Bool1;
	private boolean Bool2;

	/**
	 * Returns the same field as isSuccess; without an is or get prefix it is not a JavaBeans
	 * getter, so bean-based tools see only isSuccess.
	 */
	public boolean Success() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String Error() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getParm1() {
		return Parm1;
	}

	public void setParm1(String Parm1) {
		this.Parm1 = Parm1;
	}

	public String getParm2() {
		return Parm2;
	}

	public void setParm2(String Parm2) {
		this.Parm2 = Parm2;
	}

	public String getParm3() {
		return Parm3;
	}

	public void setParm3(String Parm3) {
		this.Parm3 = Parm3;
	}

	public String getParm4() {
		return Parm4;
	}

	public void setParm4(String Parm4) {
		this.Parm4 = Parm4;
	}

	public int getParmInt1() {
		return ParmInt1;
	}

	public void setParmInt1(int ParmInt1) {
		this.ParmInt1 = ParmInt1;
	}

	/**
	 * A boolean getter with the get prefix is still a valid JavaBeans read method, so Bool1 and
	 * Bool2 appear as bean properties.
	 */
	public boolean getBool1() {
		return Bool1;
	}

	public void setBool1(boolean Bool1) {
		this.Bool1 = Bool1;
	}

	public boolean getBool2() {
		return Bool2;
	}

	public void setBool2(boolean Bool2) {
		this.Bool2 = Bool2;
	}

	public String getParm5() {
		return Parm5;
	}

	public void setParm5(String parm5) {
		Parm5 = parm5;
	}

	public String getParm6() {
		return Parm6;
	}

	public void setParm6(String parm6) {
		Parm6 = parm6;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		// Every field is printed in declaration order; a Parm that was never set shows nothing
		// between its = and the following comma.
		return "SampleModel [success=" + success + ", error=" + error + ", ID=" + ID + ", ParmInt1=" + ParmInt1
				+ ", Parm1=" + Parm1 + ", Parm2=" + Parm2 + ", Parm3=" + Parm3 + ", Parm4=" + Parm4 + ", Parm5="
				+ Parm5 + ", Parm6=" + Parm6 + ", Bool1=" + Bool1 + ", Bool2=" + Bool2 + "]";
	}

}
