/*
 * Reads and writes the numberTable rows of the app's SQLite database, turning each row into a
 * NumberEntity and back. One shared instance opens a writable database through DBHelper, and every
 * method runs against that same handle. The read methods map only the page id, catalog id, logo,
 * name, website and phone columns into an entity with one catalog id and one phone. saveAll
 * replaces the whole table in a single transaction, while updateNumbersEntityById changes one row
 * matched by page id. Query errors are printed and swallowed, so callers get an empty or partial
 * list, or zero, rather than an exception.
 */
package com.zentezo.yellowpage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * numberTable表操作
 */
public class NumbersDBManager {
	/**
	 * Created on the first getInstance call; the context given then is kept for the life of the
	 * process, and contexts passed later are ignored.
	 */
	private static NumbersDBManager mInstance;

	private Context mContext;

	private SQLiteDatabase mDb;
	private DBHelper mHelper;

	public static final String KEY_ID = "_id";
	public static final String KEY_EXTRA_ONE = "extra_one";
	public static final String KEY_EXTRA_TWO = "extra_two";
	public static final String KEY_EXTRA_THREE = "extra_three";
	public static final String KEY_EXTRA_FOUR = "extra_four";
	public static final String NUM_LINKDATA = "num_linkdata";
	public static final String NUM_LINKPATH = "num_linkpath";
	public static final String NUM_LINKTYPE = "num_linktype";
	public static final String NUM_DESC = "num_desc";
	public static final String NUM_PAGEID = "num_pageid";
	public static final String NUM_CATALOGID = "num_catalogid";
	public static final String NUM_CATALOGID2 = "num_catalogid2";
	public static final String NUM_TYPE = "num_type";
	public static final String NUM_NAME = "num_name";
	public static final String NUM_PHONE = "num_phone";
	public static final String NUM_ADDRESS = "num_address";
	public static final String NUM_WEBSITE = "num_website";
	public static final String NUM_TAG = "num_tag";
	public static final String NUM_BANNER = "num_banner";
	public static final String NUM_WEIBO = "num_weibo";
	public static final String NUM_RANKING = "num_ranking";
	public static final String NUM_SOURCE = "num_sourse";
	public static final String NUM_LOGO = "num_logo";

	private NumbersDBManager(Context context) {
		this.mContext = context;
		mHelper = DBHelper.getInstance(context);
		// The writable handle is opened once here and reused by every query, transaction and write
		// below.
		mDb = mHelper.getWritableDatabase();
	}

	public static NumbersDBManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new NumbersDBManager(context);
		return mInstance;
	}

	public Uri getDatabaseUri() {
		File path = mContext.getDatabasePath("aspire_yp.db");
		return Uri.parse("content://" + path.getAbsolutePath());
	}
	
	/**
	 * Returns true if at least one row has exactly this name and a non-empty _id; no matching rows
	 * leave the flag false.
	 */
	public boolean isExitServiceByName(String name){
		boolean flag = false;
		Cursor cursor = mDb.query("numberTable", new String[] { KEY_ID },
				"num_name=?", new String[] {name}, null, null, null);
		// Every matching row is visited even after a hit; the flag only ever goes from false to
		// true.
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex(KEY_ID));
			if(!TextUtils.isEmpty(id)){
				flag = true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return flag;
	}
	
	/**
	 * Same check as isExitServiceByName, but matched on num_pageid.
	 */
	public boolean isExitServiceById(String pageId) {
		boolean flag = false;
		Cursor cursor = mDb.query("numberTable", new String[] { KEY_ID },
				"num_pageid=?", new String[] {pageId}, null, null, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex(KEY_ID));
			if(!TextUtils.isEmpty(id)){
				flag = true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return flag;
	}

	/**
	 * Each matching row becomes one entity whose catalog ids are just the argument and whose phone
	 * list holds that row's single phone, in _id order.
	 */
	public ArrayList<NumberEntity> getNumbersListById(String catalogid) {
		Cursor cursor = null;
		ArrayList<NumberEntity> alist = new ArrayList<NumberEntity>();
		// The read runs inside a transaction; endTransaction in finally closes it even when the
		// query or mapping throws, and the list then holds the rows built so far.
		mDb.beginTransaction();
		try {
			cursor = mDb.query("numberTable", new String[] { KEY_ID,
					NUM_PAGEID, NUM_CATALOGID, NUM_LOGO, NUM_NAME, NUM_WEBSITE,
					NUM_PHONE }, "num_catalogid=?",
					new String[] { catalogid }, null, null, "_id");
			while (cursor.moveToNext()) {
				String pageid = cursor.getString(cursor
						.getColumnIndex("num_pageid"));
				String name = cursor.getString(cursor
						.getColumnIndex("num_name"));
				String logo = cursor
						.getString(cursor.getColumnIndex("num_logo"));
				String phone = cursor.getString(cursor
						.getColumnIndex("num_phone"));
				String web = cursor.getString(cursor
						.getColumnIndex("num_website"));
				NumberEntity entity = new NumberEntity();
				entity.setPageId(pageid);
				entity.setName(name);
				entity.setLogo(logo);
				// The catalog id comes from the argument rather than the row; the two are equal
				// because the query filters on it.
				String[] stingArray = { catalogid };
				entity.setCatalogIds(stingArray);
				entity.setWebsite(web);
				ArrayList<PhonesEntity> plist = new ArrayList<PhonesEntity>();
				PhonesEntity pEntity = new PhonesEntity();
				pEntity.setPhone(phone);
				plist.add(pEntity);
				entity.setPhones(plist);
				alist.add(entity);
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
		return alist;

	}

	/**
	 * Only the row count is used; the selected columns and ordering do not affect it. Returns 0 if
	 * the query throws.
	 */
	public int getNumbersListSize() {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = mDb.query("numberTable", new String[] { KEY_ID,
					NUM_PAGEID, NUM_CATALOGID, NUM_LOGO, NUM_NAME, NUM_WEBSITE,
					NUM_PHONE }, null, null, null, null, "_id");
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Counts the rows whose num_catalogid equals catalogId, or returns 0 on error.
	 */
	public int getCatalogNumbersListSize(String catalogId) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = mDb.query("numberTable", new String[] { KEY_ID,
					NUM_PAGEID, NUM_CATALOGID, NUM_LOGO, NUM_NAME, NUM_WEBSITE,
					NUM_PHONE },"num_catalogid=?",new String[] { catalogId }, null, null, "_id");
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Like getNumbersListById but over all rows, so each entity's single catalog id is read from
	 * its own row.
	 */
	public ArrayList<NumberEntity> getAllNumbersList() {
		Cursor cursor = null;
		ArrayList<NumberEntity> alist = new ArrayList<NumberEntity>();
		mDb.beginTransaction();
		try {
			cursor = mDb.query("numberTable", new String[] { KEY_ID,
					NUM_PAGEID, NUM_CATALOGID, NUM_LOGO, NUM_NAME, NUM_WEBSITE,
					NUM_PHONE }, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				String catalog = cursor.getString(cursor
						.getColumnIndex("num_catalogid"));
				String pageid = cursor.getString(cursor
						.getColumnIndex("num_pageid"));
				String name = cursor.getString(cursor
						.getColumnIndex("num_name"));
				String logo = cursor.getString(cursor
						.getColumnIndex("num_logo"));
				String phone = cursor.getString(cursor
						.getColumnIndex("num_phone"));
				String web = cursor.getString(cursor
						.getColumnIndex("num_website"));
				NumberEntity entity = new NumberEntity();
				entity.setPageId(pageid);
				entity.setName(name);
				entity.setLogo(logo);
				String[] stingArray = { catalog };
				entity.setCatalogIds(stingArray);
				entity.setWebsite(web);
				ArrayList<PhonesEntity> plist = new ArrayList<PhonesEntity>();
				PhonesEntity pEntity = new PhonesEntity();
				pEntity.setPhone(phone);
				plist.add(pEntity);
				entity.setPhones(plist);
				alist.add(entity);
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
		return alist;

	}

	/**
	 * Substring match on the name: a query of "bank" becomes the pattern %bank%, which matches any
	 * name that contains bank.
	 */
	public ArrayList<NumberEntity> getNumbersListBySearch(String query) {
		Cursor cursor = null;
		ArrayList<NumberEntity> alist = new ArrayList<NumberEntity>();
		mDb.beginTransaction();
		try {
			cursor = mDb.query("numberTable", new String[] { KEY_ID,
					NUM_PAGEID, NUM_CATALOGID, NUM_LOGO, NUM_NAME, NUM_WEBSITE,
					NUM_PHONE }, "num_name  like ?", new String[] { "%" + query + "%" },
					null, null, "_id");
			while (cursor.moveToNext()) {
				String catalog = cursor.getString(cursor
						.getColumnIndex("num_catalogid"));
				String pageid = cursor.getString(cursor
						.getColumnIndex("num_pageid"));
				String name = cursor.getString(cursor
						.getColumnIndex("num_name"));
				String logo = cursor.getString(cursor
						.getColumnIndex("num_logo"));
				String phone = cursor.getString(cursor
						.getColumnIndex("num_phone"));
				String web = cursor.getString(cursor
						.getColumnIndex("num_website"));
				NumberEntity entity = new NumberEntity();
				entity.setPageId(pageid);
				entity.setName(name);
				entity.setLogo(logo);
				String[] stingArray = { catalog };
				entity.setCatalogIds(stingArray);
				entity.setWebsite(web);
				ArrayList<PhonesEntity> plist = new ArrayList<PhonesEntity>();
				PhonesEntity pEntity = new PhonesEntity();
				pEntity.setPhone(phone);
				plist.add(pEntity);
				entity.setPhones(plist);
				alist.add(entity);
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
		return alist;

	}

	/**
	 * Replaces the table contents. The delete and every insert share one transaction, so an
	 * exception anywhere rolls back the delete as well and the old rows remain.
	 */
	public void saveAll(ArrayList<NumberEntity> list) {
		// The loop runs over a copy of the list.
		ArrayList<NumberEntity> mList = new ArrayList<NumberEntity>(list);
		mDb.beginTransaction();
		try {
			mDb.delete("numberTable", null, null);
			for (NumberEntity entity : mList) {
				// Entities whose name equals this fixed literal are never stored.
				if("珠海移动".equals(entity.getName())){
					continue;
				}
				// Entities with no catalog ids are skipped; only the first catalog id and the
				// first phone of the rest are stored.
				if(entity.getCatalogIds().length<1){
					continue;
				}
				String catalog = entity.getCatalogIds()[0];
				// An empty phone list throws here. The catch below then skips
				// setTransactionSuccessful, so the whole save is undone.
				String phone = entity.getPhones().get(0).getPhone();
				// Values are positional: the six placeholders fill the 2nd, 3rd, 5th, 6th, 12th
				// and 15th of 21 columns with page id, catalog, name, phone, logo and website, so
				// the table's column order must match.
				mDb.execSQL(
						"INSERT INTO numberTable VALUES(null,?,?,null,?,?,null,null,null,null,null,?,null,null,?,null,null,null,null,null,null)",
						new Object[] { entity.getPageId(), catalog,
								entity.getName(), phone, entity.getLogo(),
								entity.getWebsite() });
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Overwrites catalog, logo, phone, name and website on the rows whose num_pageid equals the
	 * entity's page id. If no row matches, nothing changes. It runs outside any transaction.
	 */
	public void updateNumbersEntityById(NumberEntity entity) {
		// With no catalog ids the call returns without touching the table; otherwise only the
		// first catalog id and first phone are written.
		if(entity.getCatalogIds().length<1){
			return;
		}
		String catalog = entity.getCatalogIds()[0];
		String phone = entity.getPhones().get(0).getPhone();
		ContentValues mCV = new ContentValues();
		mCV.put("num_catalogid", catalog);
		mCV.put("num_logo", entity.getLogo());
		mCV.put("num_phone", phone);
		mCV.put("num_name", entity.getName());
		mCV.put("num_website", entity.getWebsite());
		mDb.update("numberTable", mCV, "num_pageid=?",
				new String[] { entity.getPageId() });
	}

	/**
	 * Returns the number of rows removed.
	 */
	public int deleteAll() {
		return mDb.delete("numberTable", null, null);
	}
}
