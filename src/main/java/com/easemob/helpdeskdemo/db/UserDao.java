/*
 * Holds the table and column names that DbOpenHelper builds its schema from and DemoDBManager
 * queries with. It also exposes the manager's operations through instance methods. Constructing
 * one calls onInit on the shared manager, which binds it to DbOpenHelper's shared helper. Every
 * other method passes its arguments straight to that same shared manager, so all UserDao objects
 * read and write one database.
 */
package com.easemob.helpdeskdemo.db;

import android.content.ContentValues;
import android.content.Context;

import com.garvaza.cruise.model.AddressModel;
import com.garvaza.cruise.model.ShopCartModel;

import java.util.List;
import java.util.Map;

public class UserDao {
    /**
     * Contacts table; username is its primary key.
     */
    public static final String TABLE_NAME = "uers";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";
    public static final String COLUMN_NAME_ID = "username";
    
    /**
     * Address table, keyed by ident_owner, so it holds one row per owner.
     */
    public static final String ADDRESS_TABLE_NAME = "address";
    public static final String ADDRESS_OWNER = "ident_owner";
    public static final String ADDRESS_UserName = "UserName";
    public static final String ADDRESS_UserPhone = "UserPhone";
    public static final String ADDRESS_ProviceIndex = "ProviceIndex";
    public static final String ADDRESS_CityIndex = "CityIndex";
    public static final String ADDRESS_AreaIndex = "AreaIndex";
    public static final String ADDRESS_ProviceName = "ProviceName";
    public static final String ADDRESS_CityName = "CityName";
    public static final String ADDRESS_AreaName = "AreaName";
    public static final String ADDRESS_Address = "QuickActivity";
    public static final String ADDRESS_Latitude = "Latitude";
    public static final String ADDRESS_Longitude = "Longitude";
    /**
     * Same column name as the cart and collect ids; each sits in its own table, so they do not
     * clash.
     */
    public static final String ADDRESS_ID = "ident";
    
    /**
     * Cart table; each row is one product variant with its quantity, keyed by the autoincrement
     * ident.
     */
    public static final String SHOPCART_TABLE_NAME = "SHOPCART";
    public static final String SHOPCART_ID = "ident";
    public static final String SHOPCART_FactoryID = "factoryId";
    public static final String SHOPCART_FactoryName = "factoryName";
    public static final String SHOPCART_OWNER = "userProxyId";
    public static final String SHOPCART_ProductID = "productId";
    public static final String SHOPCART_ProductName = "productName";
    public static final String SHOPCART_ProductSpecID = "productSpecID";
    public static final String SHOPCART_ProductSpecName = "productSpecName";
    public static final String SHOPCART_ProductImg = "productImg";
    public static final String SHOPCART_ProductUnit = "productUnit";
    public static final String SHOPCART_ProductColor = "productColor";
    public static final String SHOPCART_ProductPrice = "productPrice";
    public static final String SHOPCART_ProductOriginalPrice = "originalPrice";
    public static final String SHOPCART_ProductDiscount = "discount";
    public static final String SHOPCART_ProductCnt = "productCnt";
    /**
     * Holds text values; shares its name with the history time column, which is in a different
     * table.
     */
    public static final String SHOPCART_UpdateTime = "UpdateTime";
    public static final String SHOPCART_Type = "Type";
    
    /**
     * History table: one row per search word, holding the time it was last added in yyyyMMddHHmmss
     * form.
     */
    public static final String HISTORY_TABLE_NAME = "history";
    public static final String HISTORY_Word = "word";
    public static final String HISTORY_UpdateTime = "UpdateTime";
    
    /**
     * Table holding the '$'-joined lists of disabled groups and ids; it is created without rows.
     */
    public static final String PREF_TABLE_NAME = "pref";
    public static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
    public static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";

    /**
     * Collected goods; the largest ident marks the most recent addition.
     */
    public static final String COLLECT_TABLE_NAME = "COLLECT";
    public static final String COLLECT_GoodsID = "ident_goods";
    public static final String COLLECT_ID = "ident";

    /**
     * Robots table; it reuses the contact column names but is a separate table.
     */
    public static final String ROBOT_TABLE_NAME = "robots";
    public static final String ROBOT_COLUMN_NAME_ID = "username";
    public static final String ROBOT_COLUMN_NAME_NICK = "nick";
    public static final String ROBOT_COLUMN_NAME_AVATAR = "avatar";

    public UserDao(Context context) {
        // Calling it again rebinds the shared manager to DbOpenHelper's current helper, which
        // after a closeDB is a newly built one for the current id.
        DemoDBManager.getInstance().onInit(context);
    }

    public void deleteContact(String username){
        DemoDBManager.getInstance().deleteContact(username);
    }

    public void setDisabledGroups(List<String> groups){
        DemoDBManager.getInstance().setDisabledGroups(groups);
    }

    public List<String> getDisabledGroups(){
        return DemoDBManager.getInstance().getDisabledGroups();
    }

    public void setDisabledIds(List<String> ids){
        DemoDBManager.getInstance().setDisabledIds(ids);
    }
    
    public List<String> getDisabledIds(){
        return DemoDBManager.getInstance().getDisabledIds();
    }
    
    public void saveAddress(String ident_owner, AddressModel address) {
        DemoDBManager.getInstance().saveAddress(ident_owner, address);
    }

    public AddressModel getAddress(String ident_owner) {
        return DemoDBManager.getInstance().getAddress(ident_owner);
    }

    public long updateShopCart(ContentValues values) {
        return DemoDBManager.getInstance().updateShopCart(values);
    }

    public long addShopCart(ContentValues values) {
        return DemoDBManager.getInstance().addShopCart(values);
    }

    public void deleteShopCart(int ident) {
        DemoDBManager.getInstance().deleteShopCart(ident);
    }

    /**
     * The list holds cart row ids; each is deleted on its own.
     */
    public void deleteShopCart(List<Integer> GoodsIDs, String ident_owner) {
        DemoDBManager.getInstance().deleteShopCart(GoodsIDs, ident_owner);
    }

    public ContentValues getShopCartContentValues(int ident) {
        return DemoDBManager.getInstance().getShopCartContentValues(ident);
    }

    public ShopCartModel getShopCart(int productId, String productSpecName, String productUnit,String productColor) {
        return DemoDBManager.getInstance().getShopCart(productId, productSpecName, productUnit,productColor);
    }
    
    /**
     * strSelect is a comma-separated list of row ids, or empty for all rows.
     */
    public List<ShopCartModel> getShopCartList(String strSelect) {
        return DemoDBManager.getInstance().getShopCartList(strSelect);
    }

    public void addCollectTop(int GoodsID) {
        DemoDBManager.getInstance().addCollectTop(GoodsID);
    }

    public void delCollectTop(int GoodsID) {
        DemoDBManager.getInstance().delCollectTop(GoodsID);
    }

    public List<Integer> getCollectTop(){
        return DemoDBManager.getInstance().getCollectTop();
    }
    
    public void addHistory(String word) {
        DemoDBManager.getInstance().addHistory(word);
    }
    public void delHistory() {
        DemoDBManager.getInstance().delHistory();
    }
    
    /**
     * chr is appended after each word when building the display lines.
     */
    public Map<Integer, String> getHistory(String chr) {
        return DemoDBManager.getInstance().getHistory(chr);
    }
}
