/*
 * Performs the reads and writes on the tables defined by DbOpenHelper: contacts, the pref lists of
 * disabled groups and ids, one address per owner, shopping-cart rows, collected goods and search
 * history. One shared instance exists from class load. onInit, reached through the UserDao
 * constructor, must give it a helper before any other method runs, since the other methods read
 * dbHelper. The synchronized methods lock that one instance, so they run one at a time across
 * threads. Cart rows come in as ContentValues, go out as ShopCartModel or ContentValues, and are
 * keyed by the autoincrement ident column.
 */
package com.easemob.helpdeskdemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvaza.cruise.model.AddressModel;
import com.garvaza.cruise.model.ShopCartModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoDBManager {
    /**
     * Created eagerly, so getInstance never returns null, but dbHelper stays null until onInit
     * runs.
     */
    static private DemoDBManager dbMgr = new DemoDBManager();
    private DbOpenHelper dbHelper;
    /**
     * Fixed-width year-to-second stamp, so comparing the stored TEXT values as strings orders them
     * by time: a stamp from a later second compares greater as text.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Replaces the helper on each call. It must run before any other method, and again after
     * closeDB to pick up a newly built helper.
     */
    void onInit(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);

    }

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    /**
     * Removes the contact whose username matches; an unknown name deletes nothing.
     */
    public synchronized void deleteContact(String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            db.delete(UserDao.TABLE_NAME, UserDao.COLUMN_NAME_ID + " = ?", new String[] { username });
        }
    }

    public void setDisabledGroups(List<String> groups) {
        setList(UserDao.COLUMN_NAME_DISABLED_GROUPS, groups);
    }

    public List<String> getDisabledGroups() {
        return getList(UserDao.COLUMN_NAME_DISABLED_GROUPS);
    }

    public void setDisabledIds(List<String> ids) {
        setList(UserDao.COLUMN_NAME_DISABLED_IDS, ids);
    }

    public List<String> getDisabledIds() {
        return getList(UserDao.COLUMN_NAME_DISABLED_IDS);
    }

    /**
     * Writes each entry followed by '$', e.g. [a, b] is stored as a$b$ and an empty list as an
     * empty string. The update has no where clause, so it overwrites the column in every pref row.
     * It never inserts, so the value is only stored once a pref row exists. Entries must not
     * contain '$', or getList will split them apart.
     */
    private synchronized void setList(String column, List<String> strList) {

        StringBuilder strBuilder = new StringBuilder();

        for (String hxid : strList) {
            strBuilder.append(hxid).append("$");
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            ContentValues values = new ContentValues();
            values.put(column, strBuilder.toString());
            db.update(UserDao.PREF_TABLE_NAME, values, null, null);
        }
        
    }

    /**
     * Reads the column from the first pref row. It returns null when there is no row or the stored
     * text is null or empty, so an empty list written by setList comes back as null.
     */
    private synchronized List<String> getList(String column) {
        List<String> list = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select " + column + " from " + UserDao.PREF_TABLE_NAME, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        } else {
            String strVal = cursor.getString(0);
            if (strVal == null || strVal.equals("")) {
                cursor.close();
                return null;
            }
            cursor.close();

            // entries are stored separated by a literal '$'
            String[] array = strVal.split("\\$");
            // split drops the trailing empty piece left by the final '$', so a$b$ yields exactly
            // [a, b].
            if (array != null && array.length > 0) {
                list = new ArrayList<String>();
                for (String str : array) {
                    list.add(str);
                }
            }
        }

        return list;
    }

    /**
     * Closes the database through the helper, which also clears DbOpenHelper's shared instance;
     * dbHelper here keeps referring to the old helper until onInit runs again.
     */
    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.closeDB();
        }
    }
    
    /**
     * Writes only the address id and the owner. replace first deletes any row with the same
     * ident_owner key, so each owner keeps one address row.
     */
    public synchronized void saveAddress(String ident_owner, AddressModel address) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UserDao.ADDRESS_ID, address.getID());
        values.put(UserDao.ADDRESS_OWNER, ident_owner);
        
        if(db.isOpen()){
            db.replace(UserDao.ADDRESS_TABLE_NAME, null, values);
        }
    }
    

    
    /**
     * Returns null when the owner has no row; otherwise returns an AddressModel carrying only the
     * stored id. ident_owner is the primary key, so the loop sees at most one row.
     */
    public synchronized AddressModel getAddress(String ident_owner) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        AddressModel address = null;
        
        if(db.isOpen()){
            Cursor cursor = db.rawQuery("select * from " + UserDao.ADDRESS_TABLE_NAME + " where "+ UserDao.ADDRESS_OWNER +"=?", new String[]{ident_owner});
            if(cursor.getCount() > 0){
                address = new AddressModel();
            }
            
            while (cursor.moveToNext()) {
                address.setID(cursor.getInt(cursor.getColumnIndex(UserDao.ADDRESS_ID)));
            }
            cursor.close();
        }
        
        return address;
    }

    /**
     * update data
     *
     * @param values
     * @return
     */
    public synchronized long updateShopCart(ContentValues values) {
        // Returns 1 without writing when the database is not open; otherwise returns the number of
        // rows changed. values must carry SHOPCART_ID, which picks the row: ident 7 updates only
        // row 7, and 0 is returned if no such row exists.
        long ret = 1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ret = db.update(UserDao.SHOPCART_TABLE_NAME, values, UserDao.SHOPCART_ID + " = ?", new String[] { String.valueOf(values.get(UserDao.SHOPCART_ID)) });
        }
        return ret;
    }

    public synchronized long addShopCart(ContentValues values) {
        long ret = 1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {

            // replace returns the new row id, or -1 on failure. Without SHOPCART_ID a new row with
            // the next autoincrement id is inserted; with an existing id, that row is overwritten.
            ret = db.replace(UserDao.SHOPCART_TABLE_NAME, null, values);
        }
        return ret;
    }
    
    /**
     * Deletes by cart row id, not by product id.
     */
    public synchronized void deleteShopCart(int ident) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db.isOpen()) {
            db.delete(UserDao.SHOPCART_TABLE_NAME, UserDao.SHOPCART_ID + " = ?", new String[] { String.valueOf(ident) });
        }
    }
    
    public synchronized void deleteShopCart(List<Integer> GoodsIDs, String ident_owner) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db.isOpen()) {
            
            // Runs one delete per element, each matched against the row id column ident, so the
            // list holds cart row ids.
            for (int i = 0; i < GoodsIDs.size(); i++) {
                db.delete(UserDao.SHOPCART_TABLE_NAME, 
                        UserDao.SHOPCART_ID + " =?  " , 
                        new String[] { String.valueOf(GoodsIDs.get(i)) });
            }
        }
    }
    
    /**
     * Returns null when no row has this ident; ident is the primary key, so at most one row is
     * copied. The keys match the column constants, so the result can go straight back into
     * updateShopCart.
     */
    public synchronized ContentValues getShopCartContentValues(int ident) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues item = null;
        if(db.isOpen()){
            Cursor cursor = db.rawQuery("select * from " + UserDao.SHOPCART_TABLE_NAME + " where "
            + UserDao.SHOPCART_ID + "=? ", new String[]{String.valueOf(ident)});
            while (cursor.moveToNext()) {
                
                item = new ContentValues();
                item.put(UserDao.SHOPCART_ID, cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ID)));
                item.put(UserDao.SHOPCART_FactoryID, cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_FactoryID)));
                item.put(UserDao.SHOPCART_FactoryName, cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_FactoryName)));
                item.put(UserDao.SHOPCART_OWNER, cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_OWNER)));
                item.put(UserDao.SHOPCART_ProductID, cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ProductID)));
                item.put(UserDao.SHOPCART_ProductName, cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductName)));
                item.put(UserDao.SHOPCART_ProductSpecID, cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ProductSpecID)));
                item.put(UserDao.SHOPCART_ProductSpecName, cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductSpecName)));
                item.put(UserDao.SHOPCART_ProductImg, cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductImg)));
                item.put(UserDao.SHOPCART_ProductUnit, cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductUnit)));
                item.put(UserDao.SHOPCART_ProductColor, cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductColor)));
                item.put(UserDao.SHOPCART_ProductPrice, cursor.getDouble(cursor.getColumnIndex(UserDao.SHOPCART_ProductPrice)));
                item.put(UserDao.SHOPCART_ProductOriginalPrice, cursor.getDouble(cursor.getColumnIndex(UserDao.SHOPCART_ProductOriginalPrice)));
                item.put(UserDao.SHOPCART_ProductDiscount, cursor.getDouble(cursor.getColumnIndex(UserDao.SHOPCART_ProductDiscount)));
                item.put(UserDao.SHOPCART_ProductCnt, cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ProductCnt)));
                item.put(UserDao.SHOPCART_UpdateTime, cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_UpdateTime)));
                
            }
            cursor.close();
        }
        return item;
    }
    
    /**
     * Finds the cart row for one product variant by matching product id, spec name, unit and
     * color. If several rows match, the last one read is returned, and null is returned if none
     * match. A column holding SQL NULL never satisfies = ?, so such rows are not found.
     */
    public synchronized ShopCartModel getShopCart(int productId, String productSpecName, String productUnit,String productColor) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ShopCartModel item = null;
        if(db.isOpen()){
            Cursor cursor = db.rawQuery("select * from " + UserDao.SHOPCART_TABLE_NAME + " where "
                + UserDao.SHOPCART_ProductID + "=? and " + UserDao.SHOPCART_ProductSpecName + "=? and " + UserDao.SHOPCART_ProductUnit + "=? and " + UserDao.SHOPCART_ProductColor + "=? "
                    , new String[]{String.valueOf(productId), String.valueOf(productSpecName), String.valueOf(productUnit), String.valueOf(productColor)}
                    );
            while (cursor.moveToNext()) {
                
                item = new ShopCartModel();
                item.setID(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ID)));
                item.setFactoryId(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_FactoryID)));
                item.setFactoryName(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_FactoryName)));
                item.setOWNER(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_OWNER)));
                item.setProductId(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ProductID)));
                item.setProductName(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductName)));
                item.setProductSpecID(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ProductSpecID)));
                item.setProductSpecName(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductSpecName)));
                item.setProductImg(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductImg)));
                item.setProductUnit(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductUnit)));
                item.setProductColor(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductColor)));
                item.setProductPrice(cursor.getDouble(cursor.getColumnIndex(UserDao.SHOPCART_ProductPrice)));
                item.setOriginalPrice(cursor.getDouble(cursor.getColumnIndex(UserDao.SHOPCART_ProductOriginalPrice)));
                item.setDiscount(cursor.getDouble(cursor.getColumnIndex(UserDao.SHOPCART_ProductDiscount)));
                item.setProductCnt(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ProductCnt)));
                item.setUpdateTime(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_UpdateTime)));
                
            }
            cursor.close();
        }
        return item;
    }

    /**
     * strSelect is placed verbatim into an IN list and must be a comma-separated list of row ids,
     * e.g. 3,5 selects rows 3 and 5. An empty string selects every row, and null throws before any
     * query runs. Rows are sorted by factory id, so the items of one factory sit next to each
     * other.
     */
    public synchronized List<ShopCartModel> getShopCartList(String strSelect) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ShopCartModel> list = new ArrayList<ShopCartModel>();
        ShopCartModel item;
        if(db.isOpen()){
            String querySql = "select * from " + UserDao.SHOPCART_TABLE_NAME ;

            if (strSelect.length() > 0) {
                querySql = querySql + " where " + UserDao.SHOPCART_ID + " in ("+ strSelect +")";
            }
            querySql = querySql + " order by " + UserDao.SHOPCART_FactoryID;
            Cursor cursor = db.rawQuery(querySql, null);

            int position = 0;
            while (cursor.moveToNext()) {
                item = new ShopCartModel();
                item.setID(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ID)));
                item.setFactoryId(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_FactoryID)));
                item.setFactoryName(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_FactoryName)));
                item.setOWNER(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_OWNER)));
                item.setProductId(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ProductID)));
                item.setProductName(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductName)));
                item.setProductSpecID(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ProductSpecID)));
                item.setProductSpecName(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductSpecName)));
                item.setProductImg(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductImg)));
                item.setProductUnit(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductUnit)));
                item.setProductColor(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_ProductColor)));
                item.setProductPrice(cursor.getDouble(cursor.getColumnIndex(UserDao.SHOPCART_ProductPrice)));
                item.setOriginalPrice(cursor.getDouble(cursor.getColumnIndex(UserDao.SHOPCART_ProductOriginalPrice)));
                item.setDiscount(cursor.getDouble(cursor.getColumnIndex(UserDao.SHOPCART_ProductDiscount)));
                item.setProductCnt(cursor.getInt(cursor.getColumnIndex(UserDao.SHOPCART_ProductCnt)));
                item.setUpdateTime(cursor.getString(cursor.getColumnIndex(UserDao.SHOPCART_UpdateTime)));
                // pos records the item's index in the returned list, counting from 0.
                item.setPos(position++);
                list.add(item);

            }
            cursor.close();
        }
        
        return list;
    }
    
    /**
     * The goods id is not a key, so replace inserts a new row on each call and the same goods id
     * can appear more than once.
     */
    public synchronized void addCollectTop(int GoodsID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UserDao.COLLECT_GoodsID, GoodsID);
        
        if(db.isOpen()){
            db.replace(UserDao.COLLECT_TABLE_NAME, null, values);
        }
    }
    
    /**
     * Removes every row for that goods id, duplicates included.
     */
    public synchronized void delCollectTop(int GoodsID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            db.delete(UserDao.COLLECT_TABLE_NAME, 
                    UserDao.COLLECT_GoodsID + " = ?", 
                    new String[] {String.valueOf(GoodsID) });
        }
    }
    /**
     * Returns the newest entries first, because a larger autoincrement ident means a later insert.
     */
    public synchronized List<Integer> getCollectTop(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Integer> list = new ArrayList<Integer>();
        if(db.isOpen()){
            Cursor cursor = db.rawQuery("select * from " + UserDao.COLLECT_TABLE_NAME + " order by " + UserDao.COLLECT_ID + " DESC ", null);
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(cursor.getColumnIndex(UserDao.COLLECT_GoodsID)));
            }
            cursor.close();
        }
        return list;
    }
    
    /**
     * word is the primary key, so adding a word that is already present replaces its row and
     * refreshes its time, moving it to the front of getHistory.
     */
    public synchronized void addHistory(String word) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UserDao.HISTORY_Word, word);
        values.put(UserDao.HISTORY_UpdateTime, df.format(new Date()));
        
        if(db.isOpen()){
            db.replace(UserDao.HISTORY_TABLE_NAME, " where " + UserDao.HISTORY_Word + "=? ", values);
        }
    }
    
    /**
     * A null where clause deletes every history row.
     */
    public synchronized void delHistory() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            db.delete(UserDao.HISTORY_TABLE_NAME, 
                    null, 
                    null);
        }
    }

    public synchronized Map<Integer, String> getHistory(String chr) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Map<Integer, String> map = new HashMap<Integer, String>();
        int position = 0;
        if(db.isOpen()){
            Cursor cursor = db.rawQuery("select * from " + UserDao.HISTORY_TABLE_NAME + " order by " + UserDao.HISTORY_UpdateTime + " DESC ", null);
            String temp = "";
            // group words into lines shorter than 16 characters
            while (cursor.moveToNext()) {
                String old = temp;

                temp += cursor.getString(cursor.getColumnIndex(UserDao.HISTORY_Word)) + chr;
                if (temp.length() < 16) {
                    map.put(position, temp);
                    
                } else {
                    map.put(position, old);
                    position++;
                    // Starts the next line with the current word only; the earlier words are
                    // already stored under the previous line number.
                    temp = cursor.getString(cursor.getColumnIndex(UserDao.HISTORY_Word)) + chr;
                    map.put(position, temp);
                }
            }
            cursor.close();
        }
        
        return map;
    }
}
