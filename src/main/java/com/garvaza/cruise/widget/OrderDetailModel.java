/*
 * A plain data holder for one order's detail: store identity and contact, location, amounts,
 * ratings, refund state, delivery and QR-code data, plus a success flag and error text. Each value
 * sits in its own private field with a matching setter and reader, and no method reads or changes
 * any field but its own. The class keeps no links between related values, so it never derives,
 * validates or syncs them. Callers fill an instance through the setters and read it back through
 * the readers. Any field never set keeps Java's default: 0 for int, 0.0 for double, false for
 * boolean and null for String.
 */
package com.garvaza.cruise.widget;

/**
 * Only the implicit no-argument constructor exists, so a new instance starts with every field at
 * its default until the setters run.
 */
public class OrderDetailModel {

	/**
	 * The outcome of the request that produced this detail; success starts false and error starts
	 * null until set.
	 */
	private boolean success;
	private String error;

	/**
	 * The name has no get or is prefix, so tools that follow the JavaBeans naming rules will not
	 * see this as the reader for success.
	 */
	public boolean Success() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Like Success(), this reader lacks the get prefix, so bean-style property discovery will not
	 * pair it with setError.
	 */
	public String Error() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Field names here start with a capital letter, while each setter parameter differs only in
	 * case.
	 */
	private int ID;

	public int getID() {
		return ID;
	}

	/**
	 * The assignment works only because Java names are case-sensitive: ID and iD are different
	 * names. If the parameter were renamed ID, it would shadow the field, assign to itself, and
	 * leave the field at 0. The other setters here follow the same pattern.
	 */
	public void setID(int iD) {
		ID = iD;
	}

	private int StoreID;

	public int getStoreID() {
		return StoreID;
	}

	public void setStoreID(int storeID) {
		StoreID = storeID;
	}

	/**
	 * Stored as text exactly as set; nothing here parses or checks its format.
	 */
	private String TradeDate;

	public String getTradeDate() {
		return TradeDate;
	}

	public void setTradeDate(String tradeDate) {
		TradeDate = tradeDate;
	}

	private String TradeRefundStatusInfo;

	public String getTradeRefundStatusInfo() {
		return TradeRefundStatusInfo;
	}

	public void setTradeRefundStatusInfo(String tradeRefundStatusInfo) {
		TradeRefundStatusInfo = tradeRefundStatusInfo;
	}

	private String TradeRefundRemark;

	public String getTradeRefundRemark() {
		return TradeRefundRemark;
	}

	public void setTradeRefundRemark(String tradeRefundRemark) {
		TradeRefundRemark = tradeRefundRemark;
	}

	private String StorePhone;

	public String getStorePhone() {
		return StorePhone;
	}

	public void setStorePhone(String storePhone) {
		StorePhone = storePhone;
	}

	private String TradeRemark;

	public String getTradeRemark() {
		return TradeRemark;
	}

	public void setTradeRemark(String tradeRemark) {
		TradeRemark = tradeRemark;
	}

	private String Range;

	public String getRange() {
		return Range;
	}

	public void setRange(String range) {
		Range = range;
	}

	/**
	 * An unset coordinate reads as 0.0, the same as a coordinate set to zero, so the type alone
	 * cannot tell the two apart.
	 */
	private double Lat;

	public double getLat() {
		return Lat;
	}

	public void setLat(double lat) {
		Lat = lat;
	}

	private double Lng;

	public double getLng() {
		return Lng;
	}

	public void setLng(double lng) {
		Lng = lng;
	}

	private String TradeRemarkTimes;

	public String getTradeRemarkTimes() {
		return TradeRemarkTimes;
	}

	public void setTradeRemarkTimes(String tradeRemarkTimes) {
		TradeRemarkTimes = tradeRemarkTimes;
	}

	private String StoreFace;

	public String getStoreFace() {
		return StoreFace;
	}

	public void setStoreFace(String storeFace) {
		StoreFace = storeFace;
	}

	/**
	 * The numeric refund status and TradeRefundStatusInfo are separate fields, so setting one
	 * leaves the other unchanged and a caller must set both to keep them matching.
	 */
	private int TradeRefundStatus;

	public int getTradeRefundStatus() {
		return TradeRefundStatus;
	}

	public void setTradeRefundStatus(int tradeRefundStatus) {
		TradeRefundStatus = tradeRefundStatus;
	}

	private String Locate;

	public String getLocate() {
		return Locate;
	}

	public void setLocate(String locate) {
		Locate = locate;
	}

	private String StorePhoto;

	public String getStorePhoto() {
		return StorePhoto;
	}

	public void setStorePhoto(String storePhoto) {
		StorePhoto = storePhoto;
	}

	/**
	 * This is one of several amount fields (cash, trade, goods, freight, refund); the class
	 * computes no total or difference among them, so each holds only what its setter was given.
	 */
	private double TradeCashAmount;

	public double getTradeCashAmount() {
		return TradeCashAmount;
	}

	public void setTradeCashAmount(double tradeCashAmount) {
		TradeCashAmount = tradeCashAmount;
	}

	private String TradeRemarkTips;

	public String getTradeRemarkTips() {
		return TradeRemarkTips;
	}

	public void setTradeRemarkTips(String tradeRemarkTips) {
		TradeRemarkTips = tradeRemarkTips;
	}

	private String TradeLinkrank;

	public String getTradeLinkrank() {
		return TradeLinkrank;
	}

	public void setTradeLinkrank(String tradeLinkrank) {
		TradeLinkrank = tradeLinkrank;
	}

	/**
	 * Like the refund status, this number and TradeStatusInfo are set independently, and nothing
	 * here maps one onto the other.
	 */
	private int TradeStatus;

	public int getTradeStatus() {
		return TradeStatus;
	}

	public void setTradeStatus(int tradeStatus) {
		TradeStatus = tradeStatus;
	}

	private double TradeAmount;

	public double getTradeAmount() {
		return TradeAmount;
	}

	public void setTradeAmount(double tradeAmount) {
		TradeAmount = tradeAmount;
	}

	private String TradeLinkphone;

	public String getTradeLinkphone() {
		return TradeLinkphone;
	}

	public void setTradeLinkphone(String tradeLinkphone) {
		TradeLinkphone = tradeLinkphone;
	}

	/**
	 * Score and Score1 to Score3 are four separate doubles with no shared logic; each defaults to
	 * 0.0.
	 */
	private double Score;

	public double getScore() {
		return Score;
	}

	public void setScore(double score) {
		Score = score;
	}

	private double Score1;

	public double getScore1() {
		return Score1;
	}

	public void setScore1(double score1) {
		Score1 = score1;
	}

	private double Score2;

	public double getScore2() {
		return Score2;
	}

	public void setScore2(double score2) {
		Score2 = score2;
	}

	private double Score3;

	public double getScore3() {
		return Score3;
	}

	public void setScore3(double score3) {
		Score3 = score3;
	}

	private double TradeRatingStar;

	public double getTradeRatingStar() {
		return TradeRatingStar;
	}

	public void setTradeRatingStar(double tradeRatingStar) {
		TradeRatingStar = tradeRatingStar;
	}

	/**
	 * Loc1 to Loc3 and Locate form one group of location text; Trade_Loc1 to Trade_Loc3 and
	 * Trade_Locate form a second, independent group, so setting one group never fills the other.
	 */
	private String Loc1;

	public String getLoc1() {
		return Loc1;
	}

	public void setLoc1(String loc1) {
		Loc1 = loc1;
	}

	private String Loc2;

	public String getLoc2() {
		return Loc2;
	}

	public void setLoc2(String loc2) {
		Loc2 = loc2;
	}

	private String Loc3;

	public String getLoc3() {
		return Loc3;
	}

	public void setLoc3(String loc3) {
		Loc3 = loc3;
	}

	private String Merchant;

	public String getMerchant() {
		return Merchant;
	}

	public void setMerchant(String merchant) {
		Merchant = merchant;
	}

	/**
	 * Boolean readers in this class use the get prefix rather than is, which the JavaBeans rules
	 * also accept for a boolean property.
	 */
	private boolean TradeRating;

	public boolean getTradeRating() {
		return TradeRating;
	}

	public void setTradeRating(boolean tradeRating) {
		TradeRating = tradeRating;
	}

	private boolean TradeDeliver;

	public boolean getTradeDeliver() {
		return TradeDeliver;
	}

	public void setTradeDeliver(boolean tradeDeliver) {
		TradeDeliver = tradeDeliver;
	}

	private boolean TradeExpress;

	public boolean getTradeExpress() {
		return TradeExpress;
	}

	public void setTradeExpress(boolean tradeExpress) {
		TradeExpress = tradeExpress;
	}

	private String TradeStatusInfo;

	public String getTradeStatusInfo() {
		return TradeStatusInfo;
	}

	public void setTradeStatusInfo(String tradeStatusInfo) {
		TradeStatusInfo = tradeStatusInfo;
	}

	private int TradeRemarkPeople;

	public int getTradeRemarkPeople() {
		return TradeRemarkPeople;
	}

	public void setTradeRemarkPeople(int tradeRemarkPeople) {
		TradeRemarkPeople = tradeRemarkPeople;
	}

	/**
	 * The count and TradeGoodsDetails are set separately, so the count is not derived from, or
	 * checked against, the details text.
	 */
	private int TradeGoodsCount;

	public int getTradeGoodsCount() {
		return TradeGoodsCount;
	}

	public void setTradeGoodsCount(int tradeGoodsCount) {
		TradeGoodsCount = tradeGoodsCount;
	}

	/**
	 * As with the goods count, nothing ties QrcodeCount to QrcodeDetails; each keeps whatever
	 * value it was given.
	 */
	private int QrcodeCount;

	public int getQrcodeCount() {
		return QrcodeCount;
	}

	public void setQrcodeCount(int qrcodeCount) {
		QrcodeCount = qrcodeCount;
	}

	private String TradeLinkman;

	public String getTradeLinkman() {
		return TradeLinkman;
	}

	public void setTradeLinkman(String tradeLinkman) {
		TradeLinkman = tradeLinkman;
	}

	private String Trade_Loc1;

	public String getTrade_Loc1() {
		return Trade_Loc1;
	}

	public void setTrade_Loc1(String trade_Loc1) {
		Trade_Loc1 = trade_Loc1;
	}

	private String Trade_Loc2;

	public String getTrade_Loc2() {
		return Trade_Loc2;
	}

	public void setTrade_Loc2(String trade_Loc2) {
		Trade_Loc2 = trade_Loc2;
	}

	private String Trade_Loc3;

	public String getTrade_Loc3() {
		return Trade_Loc3;
	}

	public void setTrade_Loc3(String trade_Loc3) {
		Trade_Loc3 = trade_Loc3;
	}

	private String Trade_Locate;

	public String getTrade_Locate() {
		return Trade_Locate;
	}

	public void setTrade_Locate(String trade_Locate) {
		Trade_Locate = trade_Locate;
	}

	private String TradeGoodsDetails;

	public String getTradeGoodsDetails() {
		return TradeGoodsDetails;
	}

	public void setTradeGoodsDetails(String tradeGoodsDetails) {
		TradeGoodsDetails = tradeGoodsDetails;
	}

	private String TradeExpressName;

	public String getTradeExpressName() {
		return TradeExpressName;
	}

	public void setTradeExpressName(String tradeExpressName) {
		TradeExpressName = tradeExpressName;
	}

	private String TradeExpressCode;

	public String getTradeExpressCode() {
		return TradeExpressCode;
	}

	public void setTradeExpressCode(String tradeExpressCode) {
		TradeExpressCode = tradeExpressCode;
	}

	private String TradeOutNumber;

	public String getTradeOutNumber() {
		return TradeOutNumber;
	}

	public void setTradeOutNumber(String tradeOutNumber) {
		TradeOutNumber = tradeOutNumber;
	}

	private String TradeTimes;

	public String getTradeTimes() {
		return TradeTimes;
	}

	public void setTradeTimes(String tradeTimes) {
		TradeTimes = tradeTimes;
	}

	private String QrcodeDetails;

	public String getQrcodeDetails() {
		return QrcodeDetails;
	}

	public void setQrcodeDetails(String qrcodeDetails) {
		QrcodeDetails = qrcodeDetails;
	}

	private double TradeGoodsAmount;

	public double getTradeGoodsAmount() {
		return TradeGoodsAmount;
	}

	public void setTradeGoodsAmount(double tradeGoodsAmount) {
		TradeGoodsAmount = tradeGoodsAmount;
	}

	private double TradeFreightAmount;

	public double getTradeFreightAmount() {
		return TradeFreightAmount;
	}

	public void setTradeFreightAmount(double tradeFreightAmount) {
		TradeFreightAmount = tradeFreightAmount;
	}

	/**
	 * A plain stored value; no setter here subtracts it from or compares it with the trade
	 * amounts.
	 */
	private double TradeRefundAmount; // 退货金额、退款金额

	public double getTradeRefundAmount() {
		return TradeRefundAmount;
	}

	public void setTradeRefundAmount(double tradeRefundAmount) {
		TradeRefundAmount = tradeRefundAmount;
	}

	private double TradeExchange;

	public double getTradeExchange() {
		return TradeExchange;
	}

	public void setTradeExchange(double tradeExchange) {
		TradeExchange = tradeExchange;
	}

	/**
	 * The ratio is stored only; no method here applies it to any amount.
	 */
	private double TradeDiscount; // 折扣比例

	public double getTradeDiscount() {
		return TradeDiscount;
	}

	public void setTradeDiscount(double tradeDiscount) {
		TradeDiscount = tradeDiscount;
	}

	/**
	 * Text stored as given and, like the other Strings, null until set.
	 */
	private String RefundDisagree;

	public String getRefundDisagree() {
		return RefundDisagree;
	}

	public void setRefundDisagree(String refundDisagree) {
		RefundDisagree = refundDisagree;
	}
}
