/*
 * Builds and upgrades the local SQLite database that holds five tables: province, city, catalog,
 * service and number. Callers get a single helper from getInstance, and the first
 * getWritableDatabase call on it runs onCreate for a new file or onUpgrade when DATABASE_VERSION
 * is greater than the stored version. Each table has an autoincrement _id plus two spare extra
 * columns. An upgrade rebuilds only the catalog, number and service tables, and it keeps the
 * province and city rows.
 */
package com.zentezo.yellowpage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库管理类.
 **/
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_CATALOG_TABLE = "catalogTable";
	public static final String DATABASE_SERVICE_TABLE = "serviceTable";
	public static final String DATABASE_NUMBER_TABLE = "numberTable";
	public static final String DATABASE_NAME = "aspire_yp.db";
	public static final String DATABASE_PROVINCE_TABLE = "provinceTable";
	public static final String DATABASE_CITY_TABLE = "cityTable";

	private static DBHelper mInstance; 
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * 单例实现，确保对象在整个 系统过程中的唯一性
	 * @param context
	 * @return 唯一实例
	 */
    public static synchronized DBHelper getInstance(Context context) {
        // The method is synchronized, so concurrent first calls cannot create two helpers for the
        // same file.
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }
    /**
     * This constructor lets a caller choose the file name, factory and version, bypassing the
     * singleton and the constants.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
    public void onCreate(SQLiteDatabase db) {
    	StringBuffer sql = new StringBuffer();
    	//创建省表
		sql.append("CREATE TABLE IF NOT EXISTS [" + DATABASE_PROVINCE_TABLE + "] (");
        sql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
	    sql.append("[province_id] TEXT," );    	
	    sql.append("[province_name] TEXT," );    	
	    sql.append("[province_isMunicipality] INTEGER,");
	    sql.append("[extra_one] TEXT," );    	
	    sql.append("[extra_two] TEXT)" );
	    db.execSQL(sql.toString());
	    
	    //创建城市表
	    sql = new StringBuffer();
    	sql.append("CREATE TABLE IF NOT EXISTS [" + DATABASE_CITY_TABLE + "] (");
        sql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
	    sql.append("[city_id] TEXT," );    	
	    sql.append("[city_name] TEXT," );    	
	    sql.append("[city_regionCode] TEXT," );    	
	    // In this table province_id is INTEGER, but in the province table it is TEXT.
	    sql.append("[province_id] INTEGER," );
	    sql.append("[extra_one] TEXT," );    	
	    sql.append("[extra_two] TEXT)" );
	    db.execSQL(sql.toString());
	    //创建分类表
	    sql = new StringBuffer();
	    sql.append("CREATE TABLE IF NOT EXISTS [" + DATABASE_CATALOG_TABLE + "] (");
        sql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
	    sql.append("[catalog_id] TEXT," );    	
	    sql.append("[catalog_name] TEXT," );    	
	    sql.append("[catalog_pid] TEXT,");  
	    sql.append("[catalog_logo] TEXT," );    	
	    sql.append("[catalog_sort] INTEGER,");   
	    sql.append("[catalog_remark] TEXT," );
	    sql.append("[extra_one] TEXT," );    	
	    sql.append("[extra_two] TEXT)" );
	    db.execSQL(sql.toString());
	    
	    //创建业务表
	    sql = new StringBuffer();
	    sql.append("CREATE TABLE IF NOT EXISTS [" + DATABASE_SERVICE_TABLE + "] (");
        sql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
	    sql.append("[service_id] TEXT," );    	
	    sql.append("[service_name] TEXT," );    	
	    sql.append("[service_subname] TEXT,");
	    sql.append("[service_logo] TEXT," );    	
	    sql.append("[service_desc] TEXT," );    	
	    sql.append("[service_type] TEXT,");  
	    sql.append("[service_path] TEXT," );
	    sql.append("[service_data] TEXT,");
	    sql.append("[service_showtype] TEXT," );    	
	    sql.append("[service_catalogid] TEXT,");
	    sql.append("[service_catalogid2] TEXT,");
	    sql.append("[service_catalogid3] TEXT,");
	    sql.append("[service_sort] INTEGER,");   
	    sql.append("[extra_one] TEXT," );    	
	    sql.append("[extra_two] TEXT)" );
	    db.execSQL(sql.toString());
	    
		//创建号码等表
		sql = new StringBuffer();
	    sql.append("CREATE TABLE IF NOT EXISTS [" + DATABASE_NUMBER_TABLE + "] (");
        sql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sql.append("[num_pageid] TEXT,");
        sql.append("[num_catalogid] TEXT,");	    
        sql.append("[num_catalogid2] TEXT," );    	
	    sql.append("[num_name] TEXT," );    		    
	    sql.append("[num_phone] TEXT," );
	    sql.append("[num_desc] TEXT," );    	
	    sql.append("[num_sourse] TEXT," );    	
	    sql.append("[num_type] TEXT,");
	    sql.append("[num_ranking] TEXT," );    	
	    sql.append("[num_tag] TEXT," );    	
	    sql.append("[num_logo] TEXT," );    
	    sql.append("[num_banner] TEXT," );    	
	    sql.append("[num_address] TEXT," );
	    sql.append("[num_website] TEXT," );    
	    sql.append("[num_weibo] TEXT," );    	
	    sql.append("[num_linktype] TEXT," );    	
	    sql.append("[num_linkpath] TEXT," );    	
	    sql.append("[num_linkdata] TEXT," );    
	    sql.append("[extra_one] TEXT," );    	
	    sql.append("[extra_two] TEXT)" );
	    db.execSQL(sql.toString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_CATALOG_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NUMBER_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SERVICE_TABLE);

    	// Only the three dropped tables are actually recreated, because the kept province and city
    	// tables already exist and their schema stays unchanged.
    	onCreate(db); 
    }

    @Override
	public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
