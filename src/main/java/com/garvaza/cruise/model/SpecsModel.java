/*
 * Describes one product spec: an int ID, stock and limit counts, name, colour, photo and remark
 * text, four prices, a limit region, promotion times, a lot code and two flags, along with success
 * and error fields. SpecsName, SpecsColor, SpecsPhoto and SpecsRemark start as empty strings,
 * while LimitRegion, SpecsTimes, LotCode and error start as null, so readers must handle both
 * depending on which setters were called. Accessors store and return values unchanged, and with no
 * toString override, printing an instance gives Object's class-name-and-hash form.
 */
package com.garvaza.cruise.model;

public class SpecsModel {

    /**
     * 成功
     */
    private boolean success;
    /**
     * 状态
     */
    private String error;
    /**
     * 产品规格ID
     */
    private int ID;
    /**
     * 限购日配额
     */
    private int LimitStyles;
    /**
     * 限制分期数
     */
    private int LimitQty;
    /**
     * 库存数量
     */
    private int StockQty;
    /**
     * 产品规格名称
     */
    private String SpecsName = "";
    /**
     * 会员价格
     */
    private double SpecsPrice;

    /**
     * 原价
     */
    private double MarkPrice;
    /**
     * 成本价格
     */
    private double StockPrices;
    /**
     * 最低零售价
     */
    private double StockAmount;
    /**
     * 颜色
     */
    private String SpecsColor = "";
    /**
     * 照片地址
     */
    private String SpecsPhoto = "";
    /**
     * 摘要
     */
    private String SpecsRemark = "";
    /**
     * 限购区域
     */
    private String LimitRegion;
    /**
     * 促销时间
     */
    private String SpecsTimes;

    /**
     * 限购标记
     */
    private String LotCode;
    /**
     * 列表选择
     */
    private boolean Check;

    /**
     * A plain flag like Check; it has no link to the stock, limit or price fields.
     */
    private boolean Open;

    /**
     * Lacks an is or get prefix, and this class has neither isSuccess nor getError, so JavaBeans
     * introspection sees success and error only through their setters.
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

    public int getLimitStyles() {
        return LimitStyles;
    }

    public void setLimitStyles(int limitStyles) {
        LimitStyles = limitStyles;
    }

    public int getLimitQty() {
        return LimitQty;
    }

    public void setLimitQty(int limitQty) {
        LimitQty = limitQty;
    }

    /**
     * Not checked against LimitQty or LimitStyles; a zero or negative stock is stored as given.
     */
    public int getStockQty() {
        return StockQty;
    }

    public void setStockQty(int stockQty) {
        StockQty = stockQty;
    }

    public String getSpecsName() {
        return SpecsName;
    }

    public void setSpecsName(String specsName) {
        SpecsName = specsName;
    }

    /**
     * SpecsPrice, MarkPrice, StockPrices and StockAmount are independent doubles; none is computed
     * from another here.
     */
    public double getSpecsPrice() {
        return SpecsPrice;
    }

    public void setSpecsPrice(double specsPrice) {
        SpecsPrice = specsPrice;
    }

    public String getSpecsColor() {
        return SpecsColor;
    }

    /**
     * Member order has no effect in Java, so the price accessors placed between the colour getter
     * and setter behave the same as if grouped.
     */
    public void setMarkPrice(double markPrice) {
        MarkPrice = markPrice;
    }

    public double getMarkPrice() {
        return MarkPrice;
    }

    public void setStockPrices(double stockPrices) {
        StockPrices = stockPrices;
    }

    public double getStockPrices() {
        return StockPrices;
    }

    public void setStockAmount(double stockAmount) {
        StockAmount = stockAmount;
    }

    public double getStockAmount() {
        return StockAmount;
    }

    public void setSpecsColor(String specsColor) {
        SpecsColor = specsColor;
    }

    public String getSpecsPhoto() {
        return SpecsPhoto;
    }

    public void setSpecsPhoto(String specsPhoto) {
        SpecsPhoto = specsPhoto;
    }

    public String getSpecsRemark() {
        return SpecsRemark;
    }

    public void setSpecsRemark(String specsRemark) {
        SpecsRemark = specsRemark;
    }

    public String getLimitRegion() {
        return LimitRegion;
    }

    public void setLimitRegion(String limitRegion) {
        LimitRegion = limitRegion;
    }

    public String getSpecsTimes() {
        return SpecsTimes;
    }

    public void setSpecsTimes(String specsTimes) {
        SpecsTimes = specsTimes;
    }

    public String getLotCode() {
        return LotCode;
    }

    public void setLotCode(String lotCode) {
        LotCode = lotCode;
    }

    /**
     * The get prefix is accepted by JavaBeans for boolean properties, so bean tools see properties
     * named check and open.
     */
    public boolean getCheck() {
        return Check;
    }

    public void setCheck(boolean check) {
        Check = check;
    }

    public boolean getOpen() {
        return Open;
    }

    public void setOpen(boolean open) {
        Open = open;
    }
}
