/*
 * Holds one flat, mutable record of store, goods, specification, batch and trade data, plus a
 * success flag and an error text, and has only the implicit no-argument constructor. Every field
 * is private and has one read method and one setter, which store or return the value as is, with
 * no validation, conversion or derived values. Primitive fields read as 0, 0.0 or false until set,
 * while String fields and the four boxed Float scores read as null. Nothing here checks that
 * related fields agree with each other, so callers must keep them consistent.
 */
package com.garvaza.cruise.model;

/**
 * 数据实体类
 */
public class StoreListModel {

    /**
     * StoreID and ID are separate int fields with separate accessors, so setting one never changes
     * the other, and both read 0 until set.
     */
    private int StoreID;
    private int ID;
    //店铺名称
    private String Theme;
    //店铺地址
    private String Locate;
    //电话
    private String CallPhone;
    private String Icon;
    /**
     * Collects is kept as a String, not a number, so the caller must parse it before doing any
     * arithmetic on it; the same holds for Sales below.
     */
    private String Collects;
    //距离
    private double Distance;
    //人均消费
    private int Average;
    //图片数量
    private int PhotoCount;

    //总销售额
    private String Sales;
    /**
     * Kind and Classes are plain ints whose values are not checked here, so any int is accepted,
     * negatives included.
     */
    private int Kind;
    /**
     * OwnerID is a String while StoreID and ID are ints, so comparing them needs a conversion this
     * class does not do.
     */
    private String OwnerID;

    /**
     * Loc1, Loc2 and Loc3 are three independent Strings, and the class never combines them with
     * each other or with Locate.
     */
    private String Merchant;
    private String Loc1;
    private String Loc2;
    private String Loc3;
    private String Range;
    /**
     * Lat and Lng default to 0.0, which is also a valid coordinate, so an unset position reads the
     * same as one set to zero. Distance is stored separately and is never computed from these two
     * fields.
     */
    private double Lat;
    private double Lng;
    private double Discount;
    private int Classes;
    private String Feature;

    /**
     * TotalCnt and Count are separate ints with their own setters, and nothing here relates one to
     * the other.
     */
    private int TotalCnt;
    /**
     * Each Details String below has a matching Count int by name, for example SpecsDetails with
     * SpecsCount and BatchDetails with BatchCount. The class stores each pair apart, so setting a
     * Details string leaves its count unchanged, and the caller must set both.
     */
    private String SpecsSamplesDetails;
    private String SpecsDetails;
    private String SpecsProductDetails;
    private String BatchDetails;
    private String BatchSamplesDetails;
    private String BatchProductDetails;
    private int SpecsSamplesCount;
    private int SpecsCount;
    private int SpecsProductCount;
    private int BatchCount;
    private int BatchSamplesCount;
    private int BatchProductCount;
    /**
     * TradeStatus and TradeRefundStatus each have a text companion, TradeStatusInfo and
     * TradeRefundStatusInfo, which is stored separately and is never derived from the int.
     */
    private int TradeStatus;
    private String TradeStatusInfo;
    private int TradeRefundStatus;
    private String TradeRefundStatusInfo;
    /**
     * TradeRating is a primitive boolean, so it reads false until it is set.
     */
    private boolean TradeRating;
    /**
     * TradeDate, WorkBegin and WorkEnd are kept as raw Strings. The class does not parse them or
     * check that WorkBegin comes before WorkEnd.
     */
    private String TradeDate;
    private String WorkBegin;
    private String WorkEnd;
    private String RefundDisagree;

    /**
     * AttrOptCount and AttrOptDetails follow the same count-and-text pairing as the spec and batch
     * fields, and nothing keeps the two in step.
     */
    private int AttrOptCount;
    private String AttrOptDetails;
    private String Remark;
    private String GoodsCode;
    private String LotDetails;
    private String SpecsRegion;
    private String ImgUri;
    private String GoodsColor;
    private String GoodsUnit;
    private String GoodsPkgUnit;
    /**
     * Score, Score1, Score2 and Score3 are boxed, so they stay null until set. Callers must
     * null-check the values returned by getScore, getScore1, getScore2 and getScore3.
     */
    private Float Score2;
    private Float Score3;
    private Float Score1;
    private int RouteID;
    /**
     * Price and the money fields below are doubles, stored exactly as given with no rounding, so
     * sums of them carry binary floating-point error; for example, 0.1 plus 0.2 gives
     * 0.30000000000000004.
     */
    private double Price;
    private double SamplePrice;
    private double StockPrice;
    private double TradeAmount;
    private double TradeCashAmount;
    private double RefundAmount;
    private double Freight;
    private double MarkPrice;

    private Float Score;

    /**
     * IsCollect is a primitive boolean and reads false until setIsCollect is called.
     */
    private boolean IsCollect;
    private int Count;
    /**
     * Postion keeps this spelling in the field and in getPostion and setPostion, so any caller
     * must use the same spelling.
     */
    private int Postion;

    private String ShareUri;
    /**
     * success and error are the only fields with lowercase names, and they are read through
     * Success() and Error() rather than through get-prefixed methods.
     */
    private boolean success;
    private String error;

    /**
     * Returns the stored flag, which is false until setSuccess is called. The name has no get or
     * is prefix, so JavaBeans-style introspection does not pair it with setSuccess as one readable
     * property.
     */
    public boolean Success() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns the stored text, which is null until setError is called. The naming note on
     * Success() applies here too.
     */
    public String Error() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getID() {
        return ID;
    }

    /**
     * The parameter has the same name as the field, so this. is needed. Without it, the assignment
     * would write the parameter to itself and the field would stay 0.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public int getStoreID() {
        return StoreID;
    }

    /**
     * Here the parameter storeID differs in case from the field StoreID, and Java names are case
     * sensitive, so the bare name already refers to the field.
     */
    public void setStoreID(int storeID) {
        StoreID = storeID;
    }

    public int getRouteID() {
        return RouteID;
    }

    public void setRouteID(int routeID) {
        RouteID = routeID;
    }

    public String getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(String ownerID) {
        OwnerID = ownerID;
    }

    public String getTheme() {
        return Theme;
    }

    public void setTheme(String theme) {
        Theme = theme;
    }

    public String getGoodsCode() {
        return GoodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        GoodsCode = goodsCode;
    }

    public String getFeature() {
        return Feature;
    }

    public void setFeature(String feature) {
        Feature = feature;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getCallPhone() {
        return CallPhone;
    }

    public void setCallPhone(String callPhone) {
        CallPhone = callPhone;
    }


    public String getShareUri() {
        return ShareUri;
    }

    /**
     * As in setID, the parameter shadows the field, and this. is what makes the assignment reach
     * the field.
     */
    public void setShareUri(String ShareUri) {
        this.ShareUri = ShareUri;
    }

    public String getRange() {
        return Range;
    }

    public void setRange(String range) {
        Range = range;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public double getDiscount() {
        return Discount;
    }

    public void setDiscount(double discount) {
        Discount = discount;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public int getClasses() {
        return Classes;
    }

    public void setClasses(int classes) {
        Classes = classes;
    }

    public String getLocate() {
        return Locate;
    }

    public void setLocate(String locate) {
        Locate = locate;
    }

    public String getSpecsSamplesDetails() {
        return SpecsSamplesDetails;
    }

    public void setSpecsSamplesDetails(String specsSamplesDetails) {
        SpecsSamplesDetails = specsSamplesDetails;
    }

    public String getSpecsDetails() {
        return SpecsDetails;
    }

    public void setSpecsDetails(String specsDetails) {
        SpecsDetails = specsDetails;
    }

    public String getSpecsProductDetails() {
        return SpecsProductDetails;
    }

    public void setSpecsProductDetails(String specsProductDetails) {
        SpecsProductDetails = specsProductDetails;
    }

    public String getBatchDetails() {
        return BatchDetails;
    }

    public void setBatchDetails(String batchDetails) {
        BatchDetails = batchDetails;
    }

    public String getBatchSamplesDetails() {
        return BatchSamplesDetails;
    }

    public void setBatchSamplesDetails(String batchSamplesDetails) {
        BatchSamplesDetails = batchSamplesDetails;
    }

    public String getBatchProductDetails() {
        return BatchProductDetails;
    }

    public void setBatchProductDetails(String batchProductDetails) {
        BatchProductDetails = batchProductDetails;
    }

    public String getLotDetails() {
        return LotDetails;
    }

    public void setLotDetails(String lotDetails) {
        LotDetails = lotDetails;
    }

    public String getSpecsRegion() {
        return SpecsRegion;
    }

    public void setSpecsRegion(String specsRegion) {
        SpecsRegion = specsRegion;
    }

    public int getPhotoCount() {
        return PhotoCount;
    }

    public void setPhotoCount(int photoCount) {
        PhotoCount = photoCount;
    }

    public String getImgUri() {
        return ImgUri;
    }

    public void setImgUri(String imgUri) {
        ImgUri = imgUri;
    }

    /**
     * Returns Distance as it was last set, and never recalculates it from Lat and Lng.
     */
    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }

    public String getSales() {
        return Sales;
    }

    public void setSales(String sales) {
        Sales = sales;
    }

    public String getCollects() {
        return Collects;
    }

    public void setCollects(String collects) {
        Collects = collects;
    }

    public int getKind() {
        return Kind;
    }

    public void setKind(int kind) {
        Kind = kind;
    }

    public int getAverage() {
        return Average;
    }

    public void setAverage(int average) {
        Average = average;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public double getSamplePrice() {
        return SamplePrice;
    }

    public void setSamplePrice(double samplePrice) {
        SamplePrice = samplePrice;
    }

    public double getStockPrice() {
        return StockPrice;
    }

    public void setStockPrice(double stockPrice) {
        StockPrice = stockPrice;
    }

    public double getTradeAmount() {
        return TradeAmount;
    }

    public void setTradeAmount(double tradeAmount) {
        TradeAmount = tradeAmount;
    }

    public double getTradeCashAmount() {
        return TradeCashAmount;
    }

    public void setTradeCashAmount(double tradeCashAmount) {
        TradeCashAmount = tradeCashAmount;
    }

    public double getRefundAmount() {
        return RefundAmount;
    }

    public void setRefundAmount(double refundAmount) {
        RefundAmount = refundAmount;
    }

    public double getFreight() {
        return Freight;
    }

    public void setFreight(double freight) {
        Freight = freight;
    }

    public double getMarkPrice() {
        return MarkPrice;
    }

    public void setMarkPrice(double markPrice) {
        MarkPrice = markPrice;
    }

    /**
     * Returns the boxed value itself, so assigning it to a primitive float unboxes it and throws
     * NullPointerException while the score is still unset; the same holds for getScore1, getScore2
     * and getScore3.
     */
    public Float getScore() {
        return Score;
    }

    public void setScore(Float score) {
        Score = score;
    }

    public Float getScore1() {
        return Score1;
    }

    public void setScore1(Float score1) {
        Score1 = score1;
    }

    public Float getScore2() {
        return Score2;
    }

    public void setScore2(Float score2) {
        Score2 = score2;
    }

    public Float getScore3() {
        return Score3;
    }

    public void setScore3(Float score3) {
        Score3 = score3;
    }

    public String getLoc1() {
        return Loc1;
    }

    public void setLoc1(String loc1) {
        Loc1 = loc1;
    }

    public String getLoc2() {
        return Loc2;
    }

    public void setLoc2(String loc2) {
        Loc2 = loc2;
    }

    public String getLoc3() {
        return Loc3;
    }

    public void setLoc3(String loc3) {
        Loc3 = loc3;
    }

    public String getMerchant() {
        return Merchant;
    }

    public void setMerchant(String merchant) {
        Merchant = merchant;
    }

    /**
     * Uses a get prefix on a boolean, which JavaBeans introspection accepts alongside is as a
     * boolean read method.
     */
    public boolean getIsCollect() {
        return IsCollect;
    }

    public void setIsCollect(boolean isCollect) {
        IsCollect = isCollect;
    }

    public int getTotalCnt() {
        return TotalCnt;
    }

    public void setTotalCnt(int totalCnt) {
        TotalCnt = totalCnt;
    }

    /**
     * Count is not bounded here, so a value above TotalCnt or below zero is stored without
     * complaint.
     */
    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public int getPostion() {
        return Postion;
    }

    public void setPostion(int postion) {
        Postion = postion;
    }

    public int getAttrOptCount() {
        return AttrOptCount;
    }

    public void setAttrOptCount(int attrOptCount) {
        AttrOptCount = attrOptCount;
    }

    public int getSpecsSamplesCount() {
        return SpecsSamplesCount;
    }

    public void setSpecsSamplesCount(int specsSamplesCount) {
        SpecsSamplesCount = specsSamplesCount;
    }

    public int getSpecsCount() {
        return SpecsCount;
    }

    public void setSpecsCount(int specsCount) {
        SpecsCount = specsCount;
    }

    public int getSpecsProductCount() {
        return SpecsProductCount;
    }

    public void setSpecsProductCount(int specsProductCount) {
        SpecsProductCount = specsProductCount;
    }

    public int getBatchCount() {
        return BatchCount;
    }

    public void setBatchCount(int batchCount) {
        BatchCount = batchCount;
    }

    public int getBatchSamplesCount() {
        return BatchSamplesCount;
    }

    public void setBatchSamplesCount(int batchSamplesCount) {
        BatchSamplesCount = batchSamplesCount;
    }

    public int getBatchProductCount() {
        return BatchProductCount;
    }

    public void setBatchProductCount(int batchProductCount) {
        BatchProductCount = batchProductCount;
    }

    /**
     * Returns the raw status int, and no mapping to TradeStatusInfo takes place.
     */
    public int getTradeStatus() {
        return TradeStatus;
    }

    public void setTradeStatus(int tradeStatus) {
        TradeStatus = tradeStatus;
    }

    public String getTradeStatusInfo() {
        return TradeStatusInfo;
    }

    public void setTradeStatusInfo(String tradeStatusInfo) {
        TradeStatusInfo = tradeStatusInfo;
    }

    public int getTradeRefundStatus() {
        return TradeRefundStatus;
    }

    public void setTradeRefundStatus(int tradeRefundStatus) {
        TradeRefundStatus = tradeRefundStatus;
    }

    public String getTradeRefundStatusInfo() {
        return TradeRefundStatusInfo;
    }

    public void setTradeRefundStatusInfo(String tradeRefundStatusInfo) {
        TradeRefundStatusInfo = tradeRefundStatusInfo;
    }

    public boolean getTradeRating() {
        return TradeRating;
    }

    public void setTradeRating(boolean tradeRating) {
        TradeRating = tradeRating;
    }

    public String getTradeDate() {
        return TradeDate;
    }

    public void setTradeDate(String tradeDate) {
        TradeDate = tradeDate;
    }

    public String getWorkBegin() {
        return WorkBegin;
    }

    public void setWorkBegin(String workBegin) {
        WorkBegin = workBegin;
    }

    public String getWorkEnd() {
        return WorkEnd;
    }

    public void setWorkEnd(String workEnd) {
        WorkEnd = workEnd;
    }

    public String getRefundDisagree() {
        return RefundDisagree;
    }

    public void setRefundDisagree(String refundDisagree) {
        RefundDisagree = refundDisagree;
    }

    public String getGoodsColor() {
        return GoodsColor;
    }

    public void setGoodsColor(String goodsColor) {
        GoodsColor = goodsColor;
    }

    public String getGoodsUnit() {
        return GoodsUnit;
    }

    public void setGoodsUnit(String goodsUnit) {
        GoodsUnit = goodsUnit;
    }

    public String getGoodsPkgUnit() {
        return GoodsPkgUnit;
    }

    public void setGoodsPkgUnit(String goodsPkgUnit) {
        GoodsPkgUnit = goodsPkgUnit;
    }

    public String getAttrOptDetails() {
        return AttrOptDetails;
    }

    /**
     * Like every setter here, this overwrites the previous value without checks, and passing null
     * clears the stored text.
     */
    public void setAttrOptDetails(String attrOptDetails) {
        AttrOptDetails = attrOptDetails;
    }
}
