/*
 * Represents one cart line: an owner id, an int ID, store, product and spec ids, a count, name,
 * image, unit and colour text, prices, amount and discount figures, and three selection flags.
 * Accessors store and return values as given; no method computes Amount, DiscountAmount or
 * ActualAmount from the prices or count, so whoever fills the object must keep those figures
 * consistent. success and error are exposed twice, through Success()/isSuccess() and
 * Error()/getError(). toString lists every field, wrapping string values in single quotes.
 */
package com.garvaza.cruise.model;

public class ShopCartModel {
    /**
     * 成功
     */
    private boolean success;
    /**
     * 状态
     */
    private String error;
    /**
     * 会员帐号ID
     */
    private int OWNER;
    /**
     * 购物车ID
     */
    private int ID;
    /**
     * 商铺ID
     */
    private int factoryId;
    /**
     * 产品ID
     */
    private int productId;

    /**
     * 产品规格ID
     */
    private int productSpecID;

    /**
     * 产品数量
     */
    private int productCnt;
    /**
     * 商铺名称
     */
    private String factoryName;
    /**
     * 产品名称
     */
    private String productName;
    /**
     * 产品规格名称
     */
    private String productSpecName;
    /**
     * 产品图片地址
     */
    private String productImg;
    /***
     * 单位
     */
    private String productUnit;
    /**
     * 时间
     */
    private String UpdateTime;
    /**
     * 颜色
     */
    private String productColor;
    /**
     * 颜色名称
     */
    private String ColorName;
    /**
     * 类型 新增 为“A”，修改为“U”
     */
    private String type;
    /**
     * 现价
     */
    private double productPrice;

    /**
     * 原价格
     */
    private double originalPrice;

    /**
     * 合计(实收+抵扣)
     */
    private double Amount;

    /**
     * 兑抵换算
     */
    private double Exchange;
    /**
     * 抵用
     */
    private double Discount;
    /**
     * 抵用额
     */
    private double DiscountAmount;
    /**
     * 实收(合计-抵扣)
     */
    private double ActualAmount;

    /**
     * 商品总个数
     */
    private int Pos;

    /**
     * 是否可以被选择
     */
    private boolean isSel;

    /**
     * purchase 中工厂是否被选
     */

    private boolean isSelMarchat;

    /**
     * isSelect() and setSelect form a bean property named select backed by the isSelect field
     * declared just below; a method body may use a field declared later in the class.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Stored separately from isSel and isSelMarchat; the three flags are independent and setting
     * one never changes another.
     */
    private boolean isSelect;

    public String getColorName() {
        return ColorName;
    }

    public String getType() {
        return type;
    }

    /**
     * Stored without validation, so any text other than the documented codes, including null, is
     * kept as given.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setColorName(String colorName) {
        ColorName = colorName;
    }

    public String getProductColor() {
        return productColor;
    }

    public void setProductColor(String productColor) {
        this.productColor = productColor;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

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

    public int getOWNER() {
        return OWNER;
    }

    public void setOWNER(int OWNER) {
        this.OWNER = OWNER;
    }

    public int getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(int factoryId) {
        this.factoryId = factoryId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductSpecID() {
        return productSpecID;
    }

    public void setProductSpecID(int productSpecID) {
        this.productSpecID = productSpecID;
    }

    public int getProductCnt() {
        return productCnt;
    }

    /**
     * No range check: a zero or negative count is stored unchanged and is not tied to Pos.
     */
    public void setProductCnt(int productCnt) {
        this.productCnt = productCnt;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductSpecName() {
        return productSpecName;
    }

    public void setProductSpecName(String productSpecName) {
        this.productSpecName = productSpecName;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    /**
     * Kept as text; no time format is parsed.
     */
    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public double getProductPrice() {
        return productPrice;
    }

    /**
     * productPrice and originalPrice are written independently; nothing ties either one to the
     * other or to productCnt.
     */
    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public double getAmount() {
        return Amount;
    }

    /**
     * Only Amount changes here; if Amount goes from 0 to 100, DiscountAmount and ActualAmount keep
     * their earlier values until their own setters are called.
     */
    public void setAmount(double amount) {
        Amount = amount;
    }

    public double getExchange() {
        return Exchange;
    }

    public void setExchange(double exchange) {
        Exchange = exchange;
    }

    public double getDiscount() {
        return Discount;
    }

    public void setDiscount(double discount) {
        Discount = discount;
    }

    public double getDiscountAmount() {
        return DiscountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        DiscountAmount = discountAmount;
    }

    public double getActualAmount() {
        return ActualAmount;
    }

    public void setActualAmount(double actualAmount) {
        ActualAmount = actualAmount;
    }

    public int getPos() {
        return Pos;
    }

    /**
     * Set directly; nothing here sums productCnt across lines into this value.
     */
    public void setPos(int pos) {
        Pos = pos;
    }

    /**
     * The getter shares its name with the field isSel; Java keeps method and field names in
     * separate namespaces, so this compiles and returns the field.
     */
    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public boolean isSelMarchat() {
        return isSelMarchat;
    }

    public void setSelMarchat(boolean selMarchat) {
        isSelMarchat = selMarchat;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public Object getClasses() {
        return null;
    }

    public Object getPostion() {
        return null;
    }

    /**
     * A null string prints as 'null' and an empty one as ''; numbers and flags are printed without
     * quotes.
     */
    @Override
    public String toString() {
        return "ShopCartModel{" +
            "success=" + success +
            ", error='" + error + '\'' +
            ", OWNER=" + OWNER +
            ", ID=" + ID +
            ", factoryId=" + factoryId +
            ", productId=" + productId +
            ", productSpecID=" + productSpecID +
            ", productCnt=" + productCnt +
            ", factoryName='" + factoryName + '\'' +
            ", productName='" + productName + '\'' +
            ", productSpecName='" + productSpecName + '\'' +
            ", productImg='" + productImg + '\'' +
            ", productUnit='" + productUnit + '\'' +
            ", UpdateTime='" + UpdateTime + '\'' +
            ", productColor='" + productColor + '\'' +
            ", ColorName='" + ColorName + '\'' +
            ", type='" + type + '\'' +
            ", productPrice=" + productPrice +
            ", originalPrice=" + originalPrice +
            ", Amount=" + Amount +
            ", Exchange=" + Exchange +
            ", Discount=" + Discount +
            ", DiscountAmount=" + DiscountAmount +
            ", ActualAmount=" + ActualAmount +
            ", Pos=" + Pos +
            ", isSel=" + isSel +
            ", isSelMarchat=" + isSelMarchat +
            ", isSelect=" + isSelect +
            '}';
    }
}
