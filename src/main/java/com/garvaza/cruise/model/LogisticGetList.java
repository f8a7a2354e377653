/*
 * Holds one freight order as returned in a list. It carries the call's success flag and error
 * text, the order's id and number, and the id, phone, name and picture of both the shipper and the
 * grabbing user. It also carries pickup and delivery addresses split into three parts, dates and
 * time slots, cargo measures and handling flags, remark, prices, fee, state and grab time. Each
 * field has one getter and one setter that read and store it unchanged, so no value is derived,
 * checked or converted. toString prints all thirty-eight fields.
 */
package com.garvaza.cruise.model;

public class LogisticGetList {
	
	/**
	 * 是否执行成功
	 */
	private boolean success;
	/**
	 * 错误原因
	 */
	private String error;
	/**
	 * 物流id
	 */
	private int logisticId;
	/**
	 * 物流编号
	 */
	private String logisticNo;
	/**
	 * 货主id
	 */
	private int ownerId;
	/**
	 * 货主电话号码
	 */
	private String ownerPhone;
	/**
	 * 货主昵称
	 */
	private String ownerName;
	/**
	 * 货主头像
	 */
	private String ownerFace;
	/**
	 * 抢单用户Id
	 */
	private int grabUserId;
	/**
	 * 抢单用户电话号码
	 */
	private String grabUserPhone;
	/**
	 * 抢单用户昵称
	 */
	private String grabUserName;
	/**
	 * 抢单用户头像
	 */
	private String grabUserFace;
	/**
	 * 提货地址-市-区
	 */
	private String getGoodsDistrict;
	
	/**
	 * 提货地址-街镇
	 */
	private String getGoodsTown;
	/**
	 * 提货地址-门牌地址
	 */
	private String getGoodsAddr;
	/**
	 * 送货地址-市-区
	 */
	private String sendGoodsDistrict;
	
	/**
	 * 送货地址-街镇
	 */
	private String sendGoodsTown;
	
	/**
	 * Stored as its own string beside sendGoodsDistrict and sendGoodsTown. This class never joins
	 * the parts, so a caller that needs a full address must concatenate them itself.
	 */
	private String sendGoodsAddr;
	/**
	 * 拿货日期
	 */
	private String getGoodsDate;

	/**
	 * 送货时间-开始
	 */
	private String sendGoodsDateStart;
	
	/**
	 * 送货时间-结束
	 */
	private String sendGoodsDateEnd;
	/**
	 * 拿货时段
	 */
	private String getGoodsTime;
	/**
	 * 货物重量
	 */
	private String goodsWeight;
	
	/**
	 * 货物体积
	 */
	private String goodsVolume;
	
	/**
	 * 货物种类
	 */
	private String goodsType;
	
	/**
	 * 物流特征
	 */
	private String goodsCharacter;
	/**
	 * 货物数量
	 */
	private String goodsQuantity;
	/**
	 * 数量单位
	 */
	private String goodsUnit;
	
	/**
	 * 是否超大件
	 */
	private String goodsBeyond;
	/**
	 * 是否需要装货
	 */
	private String goodsBeLoad;
	
	/**
	 * 是否需要卸货
	 */
	private String goodsBeUnload;
	/**
	 * 发布备注
	 */
	
	private String remark;
	/**
	 * 参考价
	 */
	
	private String referencePrice;
	
	
	/**
	 * 单据日期
	 */
	
	private String addDate;
	
	/**
	 * 我的报价
	 */
	
	private String myOffer;
	
	/**
	 * fee is a String, like referencePrice and myOffer, so no numeric checks apply and an unset
	 * value reads null.
	 */
	private String fee;
	
	/**
	 * state is the only int field besides the three ids. It reads 0 until setState runs, and any
	 * int is accepted.
	 */
	private int state;
	
	/**
	 * grabTime is kept as text with no format check.
	 */
	private String grabTime;
	
	

	public String getLogisticNo() {
		return logisticNo;
	}

	public void setLogisticNo(String logisticNo) {
		this.logisticNo = logisticNo;
	}
	
	/**
	 * The boolean flag uses the is prefix, so bean-based readers see success as a property.
	 */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * The three id getters return int, so an id that was never set reads 0.
	 */
	public int getLogisticId() {
		return logisticId;
	}

	public void setLogisticId(int logisticId) {
		this.logisticId = logisticId;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerPhone() {
		return ownerPhone;
	}

	public void setOwnerPhone(String ownerPhone) {
		this.ownerPhone = ownerPhone;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/**
	 * Because the field name begins with get, its accessors become getGetGoodsTime and
	 * setGetGoodsTime. Under JavaBeans naming the property is getGoodsTime, the same as the field.
	 */
	public String getGetGoodsTime() {
		return getGoodsTime;
	}

	public void setGetGoodsTime(String getGoodsTime) {
		this.getGoodsTime = getGoodsTime;
	}
	
	public String getOwnerFace() {
		return ownerFace;
	}

	public void setOwnerFace(String ownerFace) {
		this.ownerFace = ownerFace;
	}

	public int getGrabUserId() {
		return grabUserId;
	}

	public void setGrabUserId(int grabUserId) {
		this.grabUserId = grabUserId;
	}

	public String getGrabUserPhone() {
		return grabUserPhone;
	}

	public void setGrabUserPhone(String grabUserPhone) {
		this.grabUserPhone = grabUserPhone;
	}

	public String getGrabUserName() {
		return grabUserName;
	}

	public void setGrabUserName(String grabUserName) {
		this.grabUserName = grabUserName;
	}

	public String getGrabUserFace() {
		return grabUserFace;
	}

	public void setGrabUserFace(String grabUserFace) {
		this.grabUserFace = grabUserFace;
	}

	/**
	 * The pickup address is stored as three independent strings, each with its own setter. Nothing
	 * checks that all three are filled.
	 */
	public String getGetGoodsDistrict() {
		return getGoodsDistrict;
	}

	public void setGetGoodsDistrict(String getGoodsDistrict) {
		this.getGoodsDistrict = getGoodsDistrict;
	}

	public String getGetGoodsTown() {
		return getGoodsTown;
	}

	public void setGetGoodsTown(String getGoodsTown) {
		this.getGoodsTown = getGoodsTown;
	}

	public String getGetGoodsAddr() {
		return getGoodsAddr;
	}

	public void setGetGoodsAddr(String getGoodsAddr) {
		this.getGoodsAddr = getGoodsAddr;
	}

	/**
	 * The delivery address parts mirror the pickup ones and are likewise stored and read one by
	 * one.
	 */
	public String getSendGoodsDistrict() {
		return sendGoodsDistrict;
	}

	public void setSendGoodsDistrict(String sendGoodsDistrict) {
		this.sendGoodsDistrict = sendGoodsDistrict;
	}
	
	public String getSendGoodsTown() {
		return sendGoodsTown;
	}

	public void setSendGoodsTown(String sendGoodsTown) {
		this.sendGoodsTown = sendGoodsTown;
	}

	public String getSendGoodsAddr() {
		return sendGoodsAddr;
	}

	public void setSendGoodsAddr(String sendGoodsAddr) {
		this.sendGoodsAddr = sendGoodsAddr;
	}

	/**
	 * The pickup date, the start and end of the delivery window, and addDate are plain strings.
	 * The class never compares them, so an end before its start is stored as given.
	 */
	public String getGetGoodsDate() {
		return getGoodsDate;
	}

	public void setGetGoodsDate(String getGoodsDate) {
		this.getGoodsDate = getGoodsDate;
	}

	public String getSendGoodsDateStart() {
		return sendGoodsDateStart;
	}

	public void setSendGoodsDateStart(String sendGoodsDateStart) {
		this.sendGoodsDateStart = sendGoodsDateStart;
	}

	public String getSendGoodsDateEnd() {
		return sendGoodsDateEnd;
	}

	public void setSendGoodsDateEnd(String sendGoodsDateEnd) {
		this.sendGoodsDateEnd = sendGoodsDateEnd;
	}
	
	/**
	 * Weight, volume and quantity are Strings, so they carry no unit or range checks and may hold
	 * any text. A caller doing sums must parse them.
	 */
	public String getGoodsWeight() {
		return goodsWeight;
	}

	public void setGoodsWeight(String goodsWeight) {
		this.goodsWeight = goodsWeight;
	}

	public String getGoodsVolume() {
		return goodsVolume;
	}

	public void setGoodsVolume(String goodsVolume) {
		this.goodsVolume = goodsVolume;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getGoodsCharacter() {
		return goodsCharacter;
	}

	public void setGoodsCharacter(String goodsCharacter) {
		this.goodsCharacter = goodsCharacter;
	}

	public String getGoodsQuantity() {
		return goodsQuantity;
	}

	public void setGoodsQuantity(String goodsQuantity) {
		this.goodsQuantity = goodsQuantity;
	}

	public String getGoodsUnit() {
		return goodsUnit;
	}

	/**
	 * goodsUnit is set apart from goodsQuantity and nothing links the two, so updating one leaves
	 * the other as it was.
	 */
	public void setGoodsUnit(String goodsUnit) {
		this.goodsUnit = goodsUnit;
	}

	/**
	 * The oversize, loading and unloading flags are Strings rather than booleans. Their accepted
	 * values are not fixed by this class, and an unset flag reads null, not false.
	 */
	public String getGoodsBeyond() {
		return goodsBeyond;
	}

	public void setGoodsBeyond(String goodsBeyond) {
		this.goodsBeyond = goodsBeyond;
	}

	public String getGoodsBeLoad() {
		return goodsBeLoad;
	}

	public void setGoodsBeLoad(String goodsBeLoad) {
		this.goodsBeLoad = goodsBeLoad;
	}

	public String getGoodsBeUnload() {
		return goodsBeUnload;
	}

	public void setGoodsBeUnload(String goodsBeUnload) {
		this.goodsBeUnload = goodsBeUnload;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * referencePrice and myOffer are both free text, held side by side without being compared or
	 * converted.
	 */
	public String getReferencePrice() {
		return referencePrice;
	}

	public void setReferencePrice(String referencePrice) {
		this.referencePrice = referencePrice;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
	
	public String getMyOffer() {
		return myOffer;
	}

	public void setMyOffer(String myOffer) {
		this.myOffer = myOffer;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	/**
	 * Returns the raw int code with no mapping to names.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getGrabTime() {
		return grabTime;
	}

	public void setGrabTime(String grabTime) {
		this.grabTime = grabTime;
	}

	/**
	 * Every field is printed, but grabTime comes right after ownerId rather than in its
	 * declaration position at the end.
	 */
	@Override
	public String toString() {
		return "LogisticGetList [success=" + success + ", error=" + error + ", logisticId=" + logisticId
				+ ", logisticNo=" + logisticNo + ", ownerId=" + ownerId + ", grabTime=" + grabTime + ", ownerPhone="
				+ ownerPhone + ", ownerName=" + ownerName + ", ownerFace=" + ownerFace + ", grabUserId=" + grabUserId
				+ ", grabUserPhone=" + grabUserPhone + ", grabUserName=" + grabUserName + ", grabUserFace="
				+ grabUserFace + ", getGoodsDistrict=" + getGoodsDistrict + ", getGoodsTown=" + getGoodsTown
				+ ", getGoodsAddr=" + getGoodsAddr + ", sendGoodsDistrict=" + sendGoodsDistrict + ", sendGoodsTown="
				+ sendGoodsTown + ", sendGoodsAddr=" + sendGoodsAddr + ", getGoodsDate=" + getGoodsDate
				+ ", sendGoodsDateStart=" + sendGoodsDateStart + ", sendGoodsDateEnd=" + sendGoodsDateEnd
				+ ", getGoodsTime=" + getGoodsTime + ", goodsWeight=" + goodsWeight + ", goodsVolume=" + goodsVolume
				+ ", goodsType=" + goodsType + ", goodsCharacter=" + goodsCharacter + ", goodsQuantity=" + goodsQuantity
				+ ", goodsUnit=" + goodsUnit + ", goodsBeyond=" + goodsBeyond + ", goodsBeLoad=" + goodsBeLoad
				+ ", goodsBeUnload=" + goodsBeUnload + ", remark=" + remark + ", referencePrice=" + referencePrice
				+ ", addDate=" + addDate + ", myOffer=" + myOffer + ", fee=" + fee + ", state=" + state + "]";
	}
	
}
