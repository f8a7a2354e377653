/*
 * Creates and hands out one shared SQLite helper for a database file named after the id returned
 * by HXSDKHelper. It also defines the schema of its seven tables from the column-name constants in
 * UserDao. getInstance builds the helper lazily, and onCreate runs all seven CREATE TABLE
 * statements when the file is first created. A downgrade drops the tables and runs onCreate again.
 * closeDB closes the open database and clears the shared instance, so the next getInstance builds
 * a new helper and reads the id again.
 */
package com.easemob.helpdeskdemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Version passed to SQLiteOpenHelper; a file stored with a higher version triggers
     * onDowngrade, and one with a lower version triggers onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared helper; null until the first getInstance, and null again after closeDB.
     */
    private static DbOpenHelper instance;

    /**
     * username is the primary key, so at most one row exists per contact id.
     */
    private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
            + UserDao.TABLE_NAME + " ("
            + UserDao.COLUMN_NAME_NICK + " TEXT, "
            + UserDao.COLUMN_NAME_AVATAR + " TEXT, "
            + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY);";

    /**
     * Has no key and no default row: onCreate leaves this table empty.
     */
    private static final String PREF_TABLE_CREATE = "CREATE TABLE "
            + UserDao.PREF_TABLE_NAME + " ("
            + UserDao.COLUMN_NAME_DISABLED_GROUPS + " TEXT, "
            + UserDao.COLUMN_NAME_DISABLED_IDS + " TEXT);";

    private static final String ROBOT_TABLE_CREATE = "CREATE TABLE "
            + UserDao.ROBOT_TABLE_NAME + " ("
            + UserDao.ROBOT_COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
            + UserDao.ROBOT_COLUMN_NAME_NICK + " TEXT, "
            + UserDao.ROBOT_COLUMN_NAME_AVATAR + " TEXT);";
    
    private static final String ADDRESS_TABLE_CREATE = "CREATE TABLE "
            + UserDao.ADDRESS_TABLE_NAME + " ("
            + UserDao.ADDRESS_OWNER + " TEXT PRIMARY KEY, "
            + UserDao.ADDRESS_UserName + " TEXT, "
            + UserDao.ADDRESS_UserPhone + " TEXT, "
            + UserDao.ADDRESS_ProviceIndex + " INTEGER, "
            + UserDao.ADDRESS_CityIndex + " INTEGER, "
            + UserDao.ADDRESS_AreaIndex + " INTEGER, "
            + UserDao.ADDRESS_ProviceName + " TEXT, "
            + UserDao.ADDRESS_CityName + " TEXT, "
            + UserDao.ADDRESS_AreaName + " TEXT, "
            + UserDao.ADDRESS_Address + " TEXT, "
            + UserDao.ADDRESS_Latitude + " TEXT, "
            + UserDao.ADDRESS_Longitude + " TEXT, "
            + UserDao.ADDRESS_ID + " INTEGER" + " );";
    
    /**
     * ident is an autoincrement key, so a row inserted without ident gets a new id; prices are
     * stored as FLOAT and read back as doubles.
     */
    private static final String SHOPCART_TABLE_CREATE = "CREATE TABLE "
            + UserDao.SHOPCART_TABLE_NAME + " ("
            + UserDao.SHOPCART_FactoryID + " INTEGER, "
            + UserDao.SHOPCART_FactoryName + " TEXT, "
            + UserDao.SHOPCART_OWNER + " INTEGER, "
            + UserDao.SHOPCART_ProductID + " INTEGER, "
            + UserDao.SHOPCART_ProductName + " TEXT, "
            + UserDao.SHOPCART_ProductSpecID + " INTEGER, "
            + UserDao.SHOPCART_ProductSpecName + " TEXT, "
            + UserDao.SHOPCART_ProductImg + " TEXT, "
            + UserDao.SHOPCART_ProductUnit + " TEXT, "
            + UserDao.SHOPCART_ProductColor + " TEXT, "
            + UserDao.SHOPCART_ProductPrice + " FLOAT, "
            + UserDao.SHOPCART_ProductOriginalPrice + " FLOAT, "
            + UserDao.SHOPCART_ProductDiscount + " FLOAT, "
            + UserDao.SHOPCART_ProductCnt + " INTEGER, "
            + UserDao.SHOPCART_UpdateTime + " TEXT, "
            + UserDao.SHOPCART_ID + " INTEGER PRIMARY KEY autoincrement); ";
    
    private static final String CREATE_COLLECT_TABLE = "CREATE TABLE "
            + UserDao.COLLECT_TABLE_NAME + " ("
            + UserDao.COLLECT_GoodsID + " INTEGER, "
            + UserDao.COLLECT_ID + " INTEGER PRIMARY KEY autoincrement);";
    
    /**
     * word is the primary key, so each search word has at most one row.
     */
    private static final String CREATE_HISTORY_TABLE = "CREATE TABLE "
            + UserDao.HISTORY_TABLE_NAME + " ("
            + UserDao.HISTORY_Word + " TEXT  PRIMARY KEY,"
            + UserDao.HISTORY_UpdateTime + " TEXT);";

    private DbOpenHelper(Context context){
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }
    
    public static DbOpenHelper getInstance(Context context){
        if(instance == null){
            // Keeps the application context rather than the caller's, so the shared helper does
            // not hold on to a short-lived context such as an activity.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }
    
    private static String getUserDatabaseName(){
        // The file name is fixed when the helper is built, e.g. id abc gives abc_demo.db; a
        // different id only takes effect after closeDB and a new getInstance.
        String aa=HXSDKHelper.getInstance().getHXId() + "_demo.db";
        return aa;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(USERNAME_TABLE_CREATE);
        db.execSQL(PREF_TABLE_CREATE);
        db.execSQL(ROBOT_TABLE_CREATE);
        db.execSQL(ADDRESS_TABLE_CREATE);
        db.execSQL(SHOPCART_TABLE_CREATE);
        db.execSQL(CREATE_COLLECT_TABLE);
        db.execSQL(CREATE_HISTORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ignore onUpgrade now
    }
    
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade discards all stored data, because every table is dropped and then
        // recreated empty.
        dropAllTables(db,true);
    }
    
    private void dropAllTables(SQLiteDatabase db,boolean force){
        db.execSQL("DROP TABLE IF EXISTS " + UserDao.HISTORY_TABLE_NAME + ";");
        db.execSQL("DROP TABLE IF EXISTS " + UserDao.TABLE_NAME + ";");
        db.execSQL("DROP TABLE IF EXISTS " + UserDao.PREF_TABLE_NAME + ";");
        db.execSQL("DROP TABLE IF EXISTS " + UserDao.ROBOT_TABLE_NAME + ";");
        db.execSQL("DROP TABLE IF EXISTS " + UserDao.ADDRESS_TABLE_NAME + ";");
        db.execSQL("DROP TABLE IF EXISTS " + UserDao.SHOPCART_TABLE_NAME + ";");
        db.execSQL("DROP TABLE IF EXISTS " + UserDao.COLLECT_TABLE_NAME + ";");
        // Recreates all seven tables right after the drops, leaving the database in the same state
        // as a fresh install.
        onCreate(db);
    }
    
    public void closeDB(){
        if(instance != null){
            try{
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            
            
            // Cleared even when closing throws, so the next getInstance builds a fresh helper.
            instance = null;
        }
    }

}
