/*
 * Reads and writes city rows in the city table that DBHelper creates, through one shared
 * SQLiteDatabase that is opened writable when the single instance is built. saveAll inserts or
 * updates each city depending on whether isExitCity finds its name, and it runs these calls inside
 * one transaction on the same connection. The read methods turn cursor rows into CityEntity
 * objects, and getCityId returns only the first matching id. City name is the key used for lookup
 * and update, while _id is left to SQLite.
 */
package com.zentezo.yellowpage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.CityEntity;

import java.util.ArrayList;

public class CityDBManager {
	private DBHelper mHelper;
	private SQLiteDatabase mDb;
	private Context mContext;

	/**
	 * Column names of the city table as DBHelper.onCreate declares them, and they must stay in
	 * step with it.
	 */
	public static final String KEY_NAME = "city_name";
	public static final String KEY_ID = "_id";
	public static final String KEY_CITY_ID = "city_id";
	public static final String KEY_REGIONCODE = "city_regionCode";
	public static final String KEY_PROVINCE_ID = "province_id";
	public static final String KEY_EXTRA_ONE = "extra_one";
	public static final String KEY_EXTRA_TWO= "extra_two";
	private static CityDBManager mInstance;
	

	private CityDBManager(Context context) {
		mContext = context;
		mHelper = DBHelper.getInstance(mContext);
		// Opening the writable database here is what makes DBHelper run onCreate or onUpgrade on
		// first use.
		mDb = mHelper.getWritableDatabase();
	}
	public static CityDBManager getInstance(Context context){
		if (mInstance == null) {
			mInstance = new CityDBManager(context);
		}
		return mInstance;
	}
	
	public Uri getDatabaseUri() {
        String path = mContext.getDatabasePath(DBHelper.DATABASE_NAME).getAbsolutePath();
        return Uri.parse("content://"+path);
    }
	
	/**
	 * Returns true when at least one row has exactly this name and a non-empty _id; with no
	 * matching row it returns false.
	 */
	public boolean isExitCity(String name) {
        Cursor cur = mDb.query(DBHelper.DATABASE_CITY_TABLE, new String[] {
                KEY_ID}, KEY_NAME
                + "=?", new String[] {
                name}, null, null, null);
        boolean isExit = false;
        while (cur.moveToNext()) {
            String service_id = cur.getString(cur.getColumnIndex(KEY_ID));
            if (!TextUtils.isEmpty(service_id)) {
            	isExit = true;
			}
        }
        if(cur != null){
        	cur.close();
        }
		return isExit;
    }
	public ArrayList<CityEntity> getAllCityeList() {
		ArrayList<CityEntity> cityList = new ArrayList<CityEntity>();
		// Because city_id is declared TEXT, the ORDER BY below compares ids as text, so an id of
		// 10 sorts before 9.
		mDb.beginTransaction();
		
		Cursor cursor = null;
		try {
			cursor = mDb.query(DBHelper.DATABASE_CITY_TABLE, new String[] { KEY_ID,
					KEY_NAME, KEY_CITY_ID, KEY_REGIONCODE,KEY_PROVINCE_ID }, null, null, null,
					null, KEY_CITY_ID);		
			while(cursor.moveToNext()){
				// province_id has INTEGER affinity, so getInt reads it directly, while city_id and
				// city_regionCode are stored as text and getInt converts them.
				int province_id = cursor.getInt(cursor.getColumnIndex(KEY_PROVINCE_ID));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				int cityId = cursor.getInt(cursor.getColumnIndex(KEY_CITY_ID));
				int regionCode = cursor.getInt(cursor.getColumnIndex(KEY_REGIONCODE));
				CityEntity entity = new CityEntity();
				entity.setProvinceId(province_id);
				entity.setName(name);
				entity.setCityId(cityId);
				entity.setRegionCode(regionCode);
				cityList.add(entity);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDb.endTransaction();
		}
		return cityList;
	}
	
	
	public ArrayList<CityEntity> getCityList(int provinceId) {
		ArrayList<CityEntity> cityList = new ArrayList<CityEntity>();
		mDb.beginTransaction();
		
		Cursor cursor = null;
		try {
			cursor = mDb.query(DBHelper.DATABASE_CITY_TABLE, new String[] { KEY_ID,
					KEY_NAME, KEY_CITY_ID, KEY_REGIONCODE }, KEY_PROVINCE_ID + "=?", new String[]{provinceId + ""}, null,
					null, KEY_CITY_ID);		
			while(cursor.moveToNext()){
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				int cityId = cursor.getInt(cursor.getColumnIndex(KEY_CITY_ID));
				int regionCode = cursor.getInt(cursor.getColumnIndex(KEY_REGIONCODE));
				CityEntity entity = new CityEntity();
				entity.setName(name);
				entity.setCityId(cityId);
				entity.setRegionCode(regionCode);
				// The province id is taken from the argument and not read back from the row, since
				// the WHERE clause already fixes it.
				entity.setProvinceId(provinceId);
				cityList.add(entity);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDb.endTransaction();
		}
		return cityList;
	}
	
	public String getCityId(String city_name){
		Cursor cursor = mDb.query(DBHelper.DATABASE_CITY_TABLE, new String[] { KEY_ID,
				KEY_CITY_ID}, KEY_NAME + "  like ?", new String[] { "%" + city_name + "%" }, null,null, null);		
		String cityId = null;
		if(cursor.moveToFirst()){
			cityId = cursor.getString(cursor.getColumnIndex(KEY_CITY_ID));
		}
		if (cursor != null) {
			cursor.close();
		}
		return cityId;
	}
	public void saveAll(ArrayList<CityEntity> list) {
		// Iterates over a copy, so the caller's list is not walked directly while rows are
		// written.
		ArrayList<CityEntity> tempList = new ArrayList<CityEntity>(list);

		mDb.beginTransaction();
		try {
			for (CityEntity entity : tempList) {
				if (!isExitCity(entity.getName())) {
					// The value order follows the table's columns: _id is null so SQLite assigns
					// it, then city_id, city_name, city_regionCode and province_id, with both
					// extra columns left null.
					mDb.execSQL(
							"INSERT INTO " + DBHelper.DATABASE_CITY_TABLE
									+ " VALUES(null,?,?,?,?,null,null)",
									new Object[] {entity.getCityId(),entity.getName(),entity.getRegionCode(),entity.getProvinceId()});
				} else {
					// The city name already exists, so its other fields are overwritten through
					// the same connection and inside this transaction.
					updateCityEntity(entity);
				}
			}
			mDb.setTransactionSuccessful();
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/* 更新已有的城市信息 */
	public void updateCityEntity(CityEntity entity) {
		String whereClause = null;
		String[] whereArgs = null;
		ContentValues values = new ContentValues();
		values.put(KEY_PROVINCE_ID, entity.getProvinceId());
		values.put(KEY_CITY_ID, entity.getCityId());
		values.put(KEY_REGIONCODE, entity.getRegionCode());

		whereClause = KEY_NAME + "=?";
		whereArgs = new String[] { entity.getName() };
		// Every row with this exact name is updated, so duplicate names would all receive the same
		// values.
		mDb.update(DBHelper.DATABASE_CITY_TABLE, values, whereClause, whereArgs);
	}
	
	/* 删除所有城市数据 */
	public int deleteAll() {
		String whereClause = null;
		String[] whereArgs = null;
		// A null where clause deletes every row, and the returned count is the number of rows
		// removed.
		return mDb.delete(DBHelper.DATABASE_CITY_TABLE, whereClause, whereArgs);
	}
}
