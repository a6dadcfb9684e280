/*
 * Stores service records in the SQLite table "serviceTable" and converts its rows to and from
 * ServiceEntity objects. A single shared instance from getInstance opens a writable database
 * through DBHelper once, and every method reuses that handle. The list readers filter by show
 * type, type, catalog id or nothing, order the rows, and copy each row's columns into a new
 * ServiceEntity. saveAll replaces the whole table from a list, updateServiceEntity rewrites only
 * the logo of rows with a given name, and deleteAll empties the table. Queries find columns
 * through the KEY_ constants, while saveAll relies on column position instead.
 */
package com.zentezo.yellowpage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.ServiceEntity;

import java.io.File;
import java.util.ArrayList;

public class ServiceDBManager {
	/**
	 * Created lazily on the first getInstance call and then returned to every later caller.
	 */
	private static ServiceDBManager mInstance;
	private Context mContext;
	private DBHelper mHelper;
	/**
	 * One writable handle opened in the constructor and shared by all reads and writes below.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Holds the entity id passed to ServiceEntity.setId; it is separate from the row key KEY_ID.
	 */
	public static final String KEY_SERVICE_ID = "service_id";
	public static final String KEY_NAME = "service_name";
	public static final String KEY_ID = "_id";
	public static final String KEY_SUBNAME = "service_subname";
	public static final String KEY_LOGO = "service_logo";
	public static final String KEY_DESC = "service_desc";
	public static final String KEY_TYPE = "service_type";
	public static final String KEY_PATH = "service_path";
	public static final String KEY_SHOWTYPE = "service_showtype";
	public static final String KEY_DATA = "service_data";

	/**
	 * Only KEY_CATALOG_ID is used in the queries here, so an entity keeps just one catalog id when
	 * stored or read.
	 */
	public static final String KEY_CATALOG_ID = "service_catalogid";
	public static final String KEY_CATALOG_ID2 = "service_catalogid2";
	public static final String KEY_CATALOG_ID3 = "service_catalogid3";

	/**
	 * Used to order getQuickServiceList and getNearServiceList, and written by saveAll from
	 * getSort; the readers do not copy it back into the entity.
	 */
	public static final String KEY_SORT = "service_sort";
	public static final String KEY_EXTRA_ONE = "extra_one";
	public static final String KEY_EXTRA_TWO = "extra_two";

	/**
	 * The context is kept because getDatabaseUri needs it to resolve the database file path.
	 */
	private ServiceDBManager(Context context) {
		mContext = context;
		mHelper = DBHelper.getInstance(mContext);
		mDb = mHelper.getWritableDatabase();
	}

	/**
	 * The Context passed on the first call is the one kept; Context arguments on later calls are
	 * ignored.
	 */
	public static ServiceDBManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new ServiceDBManager(context);
		return mInstance;
	}

	public Uri getDatabaseUri() {
		File file = this.mContext.getDatabasePath("aspire_yp.db");
		return Uri.parse("content://" + file.getAbsolutePath());
	}

	/**
	 * True when at least one row has a service_name exactly equal to name and a non-empty _id; the
	 * loop visits every match, but result can only change from false to true.
	 */
	public boolean isExitServiceByName(String name) {
		boolean result = false;
		final Cursor cursor = mDb.query("serviceTable", new String[] { "_id" }, KEY_NAME + "=?",
				new String[] { name }, null, null, null);
		while (cursor.moveToNext()) {
			// getString returns the key as text, so any non-null key counts as present; a null _id
			// reads as null and is skipped by isEmpty.
			String id = cursor.getString(cursor.getColumnIndex(KEY_ID));
			if (!TextUtils.isEmpty(id)) {
				result = true;
			}
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * Same check as isExitServiceByName, applied to the service id column.
	 */
	public boolean isExitServiceById(String serviceId) {
		boolean result = false;
		// This filters on KEY_SERVICE_ID, so the argument is compared against service ids.
		final Cursor cursor = mDb.query("serviceTable", new String[] { "_id" }, KEY_SERVICE_ID + "=?",
				new String[] { serviceId }, null, null, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex(KEY_ID));
			if (!TextUtils.isEmpty(id)) {
				result = true;
			}
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * Returns the rows whose show type equals expressType, sorted by service_sort ascending, each
	 * wrapped in a new ServiceEntity. If an exception occurs, its stack trace is printed and the
	 * entities built before the failure are still returned.
	 */
	public ArrayList<ServiceEntity> getQuickServiceList(final String expressType) {
		ArrayList<ServiceEntity> serviceList = new ArrayList<ServiceEntity>();
		// setTransactionSuccessful runs only if the loop completes; endTransaction in the finally
		// block always closes the transaction this call opened.
		mDb.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = mDb.query("serviceTable",
					new String[] { ServiceDBManager.KEY_ID, ServiceDBManager.KEY_SERVICE_ID, ServiceDBManager.KEY_NAME,
							ServiceDBManager.KEY_SUBNAME, ServiceDBManager.KEY_LOGO, ServiceDBManager.KEY_DESC,
							ServiceDBManager.KEY_TYPE, ServiceDBManager.KEY_PATH, ServiceDBManager.KEY_SHOWTYPE,
							ServiceDBManager.KEY_DATA, ServiceDBManager.KEY_CATALOG_ID, ServiceDBManager.KEY_SORT },
					ServiceDBManager.KEY_SHOWTYPE+"=?", new String[] { expressType }, null, null,ServiceDBManager.KEY_SORT);
			while (cursor.moveToNext()) {
				String catalogId = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_CATALOG_ID));
				String serviceID = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SERVICE_ID));
				String serviceName = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_NAME));
				String subName = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SUBNAME));
				String logo = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_LOGO));
				String desc = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_DESC));
				String type = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_TYPE));
				String path = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_PATH));
				String data = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_DATA));
				String showType = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SHOWTYPE));
				ServiceEntity service = new ServiceEntity();
				service.setId(serviceID);
				service.setName(serviceName);
				service.setSubName(subName);
				service.setLogo(logo);
				// The single catalog column is wrapped in a one-element array to fit the entity's
				// catalog id list.
				service.setCatalogIds(new String[] { catalogId });
				service.setShowType(showType);
				service.setData(data);
				service.setDesc(desc);
				service.setPath(path);
				service.setType(type);
				serviceList.add(service);

			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			mDb.endTransaction();
		}
		return serviceList;
	}
	
	/**
	 * Works like getQuickServiceList but matches the service_type column against scope, sorted by
	 * service_sort.
	 */
	public ArrayList<ServiceEntity> getNearServiceList(final String scope) {
		ArrayList<ServiceEntity> serviceList = new ArrayList<ServiceEntity>();
		mDb.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = mDb.query("serviceTable",
					new String[] { ServiceDBManager.KEY_ID, ServiceDBManager.KEY_SERVICE_ID, ServiceDBManager.KEY_NAME,
							ServiceDBManager.KEY_SUBNAME, ServiceDBManager.KEY_LOGO, ServiceDBManager.KEY_DESC,
							ServiceDBManager.KEY_TYPE, ServiceDBManager.KEY_PATH, ServiceDBManager.KEY_SHOWTYPE,
							ServiceDBManager.KEY_DATA, ServiceDBManager.KEY_CATALOG_ID, ServiceDBManager.KEY_SORT },
					ServiceDBManager.KEY_TYPE+"=?", new String[] { scope }, null, null,ServiceDBManager.KEY_SORT);
			while (cursor.moveToNext()) {
				String catalogId = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_CATALOG_ID));
				String serviceID = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SERVICE_ID));
				String serviceName = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_NAME));
				String subName = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SUBNAME));
				String logo = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_LOGO));
				String desc = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_DESC));
				String path = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_PATH));
				String data = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_DATA));
				String showType = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SHOWTYPE));
				ServiceEntity service = new ServiceEntity();
				service.setId(serviceID);
				service.setName(serviceName);
				service.setSubName(subName);
				service.setLogo(logo);
				service.setCatalogIds(new String[] { catalogId });
				service.setShowType(showType);
				service.setData(data);
				service.setDesc(desc);
				service.setPath(path);
				// The type is set from scope rather than from the column; both are equal because
				// the query only matches rows where service_type equals scope.
				service.setType(scope);
				serviceList.add(service);

			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			mDb.endTransaction();
		}
		return serviceList;
	}

	/**
	 * Despite its name, this filters on the catalog id column. Rows come back in _id order, and
	 * every entity gets the argument as its only catalog id.
	 */
	public ArrayList<ServiceEntity> getServiceListById(final String catalogid) {
		ArrayList<ServiceEntity> serviceList = new ArrayList<ServiceEntity>();
		mDb.beginTransaction();
		Cursor cursor = null;
		try {
			// A null catalogid fails when Android binds the selection argument; the exception is
			// caught below and an empty list is returned.
			cursor = mDb.query("serviceTable",
					new String[] { ServiceDBManager.KEY_ID, ServiceDBManager.KEY_SERVICE_ID, ServiceDBManager.KEY_NAME,
							ServiceDBManager.KEY_SUBNAME, ServiceDBManager.KEY_LOGO, ServiceDBManager.KEY_DESC,
							ServiceDBManager.KEY_TYPE, ServiceDBManager.KEY_PATH, ServiceDBManager.KEY_SHOWTYPE,
							ServiceDBManager.KEY_DATA, ServiceDBManager.KEY_CATALOG_ID },
					ServiceDBManager.KEY_CATALOG_ID+"=?", new String[] { catalogid }, null, null,ServiceDBManager.KEY_ID);
			while (cursor.moveToNext()) {
				String serviceID = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SERVICE_ID));
				String serviceName = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_NAME));
				String subName = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SUBNAME));
				String logo = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_LOGO));
				String desc = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_DESC));
				String type = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_TYPE));
				String path = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_PATH));
				String data = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_DATA));
				String showType = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SHOWTYPE));
				ServiceEntity service = new ServiceEntity();
				service.setId(serviceID);
				service.setName(serviceName);
				service.setSubName(subName);
				service.setLogo(logo);
				service.setCatalogIds(new String[] { catalogid });
				service.setShowType(showType);
				service.setData(data);
				service.setDesc(desc);
				service.setPath(path);
				service.setType(type);
				serviceList.add(service);

			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			mDb.endTransaction();
		}
		return serviceList;
	}

	/**
	 * Reads every row without a filter, ordered by catalog id, so services of the same catalog sit
	 * next to each other in the list.
	 */
	public ArrayList<ServiceEntity> getAllServiceList() {
		ArrayList<ServiceEntity> serviceList = new ArrayList<ServiceEntity>();
		mDb.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = mDb.query("serviceTable",
					new String[] { ServiceDBManager.KEY_ID, ServiceDBManager.KEY_SERVICE_ID, ServiceDBManager.KEY_NAME,
							ServiceDBManager.KEY_SUBNAME, ServiceDBManager.KEY_LOGO, ServiceDBManager.KEY_DESC,
							ServiceDBManager.KEY_TYPE, ServiceDBManager.KEY_PATH, ServiceDBManager.KEY_SHOWTYPE,
							ServiceDBManager.KEY_DATA, ServiceDBManager.KEY_CATALOG_ID }, null, null, null, null,ServiceDBManager.KEY_CATALOG_ID);
			while (cursor.moveToNext()) {
				String catalogId = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_CATALOG_ID));
				String serviceID = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SERVICE_ID));
				String serviceName = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_NAME));
				String subName = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SUBNAME));
				String logo = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_LOGO));
				String desc = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_DESC));
				String type = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_TYPE));
				String path = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_PATH));
				String data = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_DATA));
				String showType = cursor.getString(cursor.getColumnIndex(ServiceDBManager.KEY_SHOWTYPE));
				ServiceEntity service = new ServiceEntity();
				service.setId(serviceID);
				service.setName(serviceName);
				service.setSubName(subName);
				service.setLogo(logo);
				service.setCatalogIds(new String[] { catalogId });
				service.setShowType(showType);
				service.setData(data);
				service.setDesc(desc);
				service.setPath(path);
				service.setType(type);
				serviceList.add(service);

			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			mDb.endTransaction();
		}
		return serviceList;
	}

	/**
	 * Counts the rows with the given catalog id from the cursor's row count; several columns are
	 * selected, but only the count is used. Returns 0 if the query throws, and unlike the list
	 * readers it opens no transaction.
	 */
	public int getCatalogServicesListSize(final String catalogid) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = mDb.query("serviceTable",
					new String[] { ServiceDBManager.KEY_ID, ServiceDBManager.KEY_SERVICE_ID, ServiceDBManager.KEY_NAME,
							ServiceDBManager.KEY_SUBNAME, ServiceDBManager.KEY_LOGO, ServiceDBManager.KEY_DESC,
							ServiceDBManager.KEY_TYPE, ServiceDBManager.KEY_PATH, ServiceDBManager.KEY_SHOWTYPE,
							ServiceDBManager.KEY_DATA, ServiceDBManager.KEY_CATALOG_ID },
					ServiceDBManager.KEY_CATALOG_ID+"=?", new String[] { catalogid }, null, null,ServiceDBManager.KEY_ID);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * Deletes every row and then inserts one row per entity, all in one transaction. If any insert
	 * throws, the exception is caught before setTransactionSuccessful, so the delete is rolled
	 * back too and the previous rows stay. An empty list commits an empty table.
	 */
	public void saveAll(ArrayList<ServiceEntity> list) {
		mDb.beginTransaction();
		try {
			mDb.delete("serviceTable", null, null);
			for (ServiceEntity service : list) {

				// The values are matched to the table's 16 columns by position: null for the first
				// column, ten bound values, two nulls, the sort value, then two more nulls. Any
				// change to the table's column order must be mirrored here.
				String sql = "INSERT INTO serviceTable VALUES(null,?,?,?,?,?,?,?,?,?,?,null,null,?,null,null)";
				// The 11 bind arguments fill the 11 placeholders in order; only the first catalog
				// id of each entity is stored.
				Object[] bindArgs = new Object[] { service.getId(), service.getName(), service.getSubName(),
						service.getLogo(), service.getDesc(), service.getType(), service.getPath(), service.getData(),
						service.getShowType(), service.getCatalogIds()[0], service.getSort() };
				mDb.execSQL(sql, bindArgs);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}

	}

	/**
	 * Overwrites only the logo column on every row whose service_name equals the entity's name;
	 * all other columns stay as they are, and if no row matches, nothing changes.
	 */
	public void updateServiceEntity(ServiceEntity service) {
		ContentValues values = new ContentValues();
		values.put(ServiceDBManager.KEY_LOGO, service.getLogo());
		mDb.update("serviceTable", values, ServiceDBManager.KEY_NAME + "=?", new String[] { service.getName() });

	}

	/**
	 * A null where clause deletes every row, and the returned value is the number of rows removed.
	 */
	public int deleteAll() {
		return mDb.delete("serviceTable", null, null);
	}

}
