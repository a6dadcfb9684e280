/*
 * Reads and writes the "catalogTable" SQLite table through a lazily created singleton that holds
 * one writable database from DBHelper. Each row is a catalog entry with its own id, a parent id, a
 * name, a logo, a sort value and a remark. The read methods map rows to CatalogEntity objects in
 * catalog_sort order. saveAll replaces the whole table in one transaction, and the update methods
 * match rows either by name or by catalog id. Exceptions are printed and swallowed, so callers get
 * empty, partial or null results instead of errors.
 */
package com.zentezo.yellowpage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.CatalogEntity;

import java.util.ArrayList;

public class CatalogDBManager {
	/**存储的key*/
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "catalog_name";
	public static final String KEY_CATALOG_ID = "catalog_id";
	public static final String KEY_PID = "catalog_pid";
	public static final String KEY_LOGO = "catalog_logo";
	public static final String KEY_SORT = "catalog_sort";
	public static final String KEY_REMARK= "catalog_remark";
	public static final String KEY_EXTRA_ONE= "extra_one";
	public static final String KEY_EXTRA_TWO= "extra_two";
	
	private Context mContext;
	private static CatalogDBManager mInstance;
	private DBHelper mHelper;
	private SQLiteDatabase mDb;

	/**
	 * The writable database is opened once here and reused by every method for the lifetime of the
	 * singleton.
	 */
	private CatalogDBManager(Context context){
		this.mContext =context;
		mHelper = DBHelper.getInstance(mContext);
		mDb = mHelper.getWritableDatabase();
	}
	
	 public static CatalogDBManager getInstance(Context context){
		 if(mInstance == null){
			 mInstance = new CatalogDBManager(context);
		 }
		 return mInstance;
	 }
	 
	 /**
	  * Returns true when at least one row with exactly this name has a non-empty _id; the loop
	  * scans every matching row.
	  */
	 public boolean isExitCatalog(String name){
		boolean flag = false;
		Cursor mCursor = mDb.query("catalogTable", new String[] {
				KEY_ID
		 }, KEY_NAME+"=?", new String[]{name}, null, null, null);
		while(mCursor.moveToNext()){
			String id = mCursor.getString(mCursor.getColumnIndex(KEY_ID));
			if(!TextUtils.isEmpty(id)){
				flag = true;
			}
		}
		if(mCursor!=null){
			mCursor.close();
		}
		return flag;
	 }
	 
	 /**
	  * Does the same check by catalog_id. Because of ""+id, a null id turns into the text "null"
	  * and is searched for literally.
	  */
	 public boolean isExitCatalogbyId(String id){
		boolean flag = false;
		Cursor mCursor = mDb.query("catalogTable", new String[] {
				KEY_ID
		 }, KEY_CATALOG_ID+"=?", new String[]{""+id}, null, null, null);
		while(mCursor.moveToNext()){
			String name = mCursor.getString(mCursor.getColumnIndex(KEY_ID));
			if(!TextUtils.isEmpty(name)){
				flag= true;
			}
		}
		if(mCursor!=null){
			mCursor.close();
		}
		return flag;
	 }

	/**
	 * Returns every row ordered by catalog_sort. The sort column orders the rows but is not copied
	 * into the entities.
	 */
	public ArrayList<CatalogEntity> getAllCatalogList(){
		ArrayList<CatalogEntity> entities = new ArrayList<CatalogEntity>();
		// The read runs inside a transaction. If an exception occurs, the list still holds the
		// rows read before it and is returned.
		mDb.beginTransaction();
		Cursor mCursor = null;
		try {
			mCursor = mDb.query("catalogTable", new String[] { KEY_ID,KEY_NAME, KEY_CATALOG_ID, KEY_PID, KEY_LOGO, KEY_SORT, KEY_REMARK}, null, null, null, null, KEY_SORT);
			while(mCursor.moveToNext()){
				String catalogId = mCursor.getString(mCursor.getColumnIndex(KEY_CATALOG_ID));
				String name = mCursor.getString(mCursor.getColumnIndex(KEY_NAME));
				String logo = mCursor.getString(mCursor.getColumnIndex(KEY_LOGO));
				String pid = mCursor.getString(mCursor.getColumnIndex(KEY_PID));
				String remark = mCursor.getString(mCursor.getColumnIndex(KEY_REMARK));
				CatalogEntity entity = new CatalogEntity();
				entity.setCatalogId(catalogId);
				entity.setName(name);
				entity.setLogo(logo);
				entity.setPId(pid);
				entity.setRemark(remark);
				entities.add(entity);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mCursor!=null){
				mCursor.close();
			}
			mDb.endTransaction();
		}
		return entities;
	}
	
	/**
	 * Deletes all rows and inserts the new list inside one transaction. If any insert throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls everything back, so the old
	 * rows remain. An empty list leaves the table empty.
	 */
	public void saveAll(ArrayList<CatalogEntity> proLists){
		 mDb.beginTransaction();  
	        try {  
	        	mDb.delete("catalogTable", null, null);
	            for (CatalogEntity pro : proLists) {
	            	// The first column and the last two columns get null; the six arguments fill
	            	// the columns between them in order.
	            	mDb.execSQL("INSERT INTO catalogTable VALUES(null,?,?,?,?,?,?,null,null)", new Object[]{pro.getCatalogId(),pro.getName(), pro.getPId(), pro.getLogo(), pro.getSort(), pro.getRemark()});
				}
	            mDb.setTransactionSuccessful();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        finally {  
	            // 结束事务  
	        	mDb.endTransaction();  
	        }  
	}
	
	/**
	 * Updates every row with the given name, which is used only as the match key. The sort value
	 * is not changed, and the count of updated rows is discarded.
	 */
	public void updateCatalogEntityByName(CatalogEntity entity){
		ContentValues cv = new ContentValues();
		cv.put(CatalogDBManager.KEY_CATALOG_ID, entity.getCatalogId());
		cv.put(CatalogDBManager.KEY_LOGO, entity.getLogo());
		cv.put(CatalogDBManager.KEY_PID, entity.getPId());
		cv.put(CatalogDBManager.KEY_REMARK, entity.getRemark());
		mDb.update("catalogTable", cv, KEY_NAME+"=?", new String[]{entity.getName()});
	}

	/**
	 * The catalog id is both the match key and a written value, so in effect only logo, parent id
	 * and remark change.
	 */
	public void updateCatalogEntityById(CatalogEntity entity){
		ContentValues cv = new ContentValues();
		cv.put(CatalogDBManager.KEY_CATALOG_ID, entity.getCatalogId());
		cv.put(CatalogDBManager.KEY_LOGO, entity.getLogo());
		cv.put(CatalogDBManager.KEY_PID, entity.getPId());
		cv.put(CatalogDBManager.KEY_REMARK, entity.getRemark());
		mDb.update("catalogTable", cv, KEY_CATALOG_ID+"=?", new String[]{""+entity.getCatalogId()});
	}
	/**
	 * Returns the number of rows deleted.
	 */
	public int deleteAll(){
		return mDb.delete("catalogTable", null, null);
	}
	
	/**
	 * Returns null when no row matches. When several rows share the id, the loop overwrites entity
	 * each time, so the last row in sort order wins.
	 */
	public CatalogEntity getCatalogById(String id){
		CatalogEntity entity=null;
		mDb.beginTransaction();
		Cursor mCursor = null;
		try {
			
			mCursor = mDb.query("catalogTable", new String[] { KEY_ID,KEY_NAME, KEY_CATALOG_ID, KEY_PID, KEY_LOGO, KEY_SORT, KEY_REMARK}, KEY_CATALOG_ID+"=?", new String[]{id}, null, null, KEY_SORT);
			while(mCursor.moveToNext()){
				String name = mCursor.getString(mCursor.getColumnIndex(KEY_NAME));
				String logo = mCursor.getString(mCursor.getColumnIndex(KEY_LOGO));
				String pid = mCursor.getString(mCursor.getColumnIndex(KEY_PID));
				String remark = mCursor.getString(mCursor.getColumnIndex(KEY_REMARK));
				entity = new CatalogEntity();
				entity.setCatalogId(id);
				entity.setName(name);
				entity.setLogo(logo);
				entity.setPId(pid);
				entity.setRemark(remark);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mCursor!=null){
				mCursor.close();
			}
			mDb.endTransaction();
		}
		return entity;
	}
	
	/**
	 * Returns the child entries whose parent id equals pid, in sort order; each entity's parent id
	 * is taken from the argument, not read from the cursor.
	 */
	public ArrayList<CatalogEntity> getCatalogListById(String pid){
		ArrayList<CatalogEntity> entities = new ArrayList<CatalogEntity>();
		mDb.beginTransaction();
		Cursor mCursor = null;
		try {
			mCursor = mDb.query("catalogTable", new String[] { KEY_ID,KEY_NAME, KEY_CATALOG_ID, KEY_PID, KEY_LOGO, KEY_SORT, KEY_REMARK}, KEY_PID+"=?", new String[]{pid}, null, null, KEY_SORT);
			while(mCursor.moveToNext()){
				String catalogId = mCursor.getString(mCursor.getColumnIndex(KEY_CATALOG_ID));
				String name = mCursor.getString(mCursor.getColumnIndex(KEY_NAME));
				String logo = mCursor.getString(mCursor.getColumnIndex(KEY_LOGO));
				String remark = mCursor.getString(mCursor.getColumnIndex(KEY_REMARK));
				CatalogEntity entity = new CatalogEntity();
				entity.setCatalogId(catalogId);
				entity.setName(name);
				entity.setLogo(logo);
				entity.setPId(pid);
				entity.setRemark(remark);
				entities.add(entity);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mCursor!=null){
				mCursor.close();
			}
			mDb.endTransaction();
		}
		return entities;
	}
}
