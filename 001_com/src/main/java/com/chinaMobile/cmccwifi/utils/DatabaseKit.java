package com.chinamobile.cmccwifi.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The one place the content provider reaches the database: a process-wide instance over
 * {@link DatabaseHelper} with the table operations the provider needs. Selections and values are
 * handed to SQLite as parameters.
 */
public class DatabaseKit {
	private static final String TAG = "DatabaseKit";
	private static DatabaseKit instance;

	private final DatabaseHelper helper;

	private DatabaseKit(Context context) {
		helper = new DatabaseHelper(context);
	}

	public static synchronized DatabaseKit getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so that the process-wide instance does not hold an
			// activity. The given context is used only when there is no application context.
			instance = new DatabaseKit(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	/** Closes the database and forgets the instance (the next getInstance opens it again). */
	public static synchronized void release() {
		if (instance != null) {
			instance.helper.close();
			instance = null;
		}
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		try {
			return db().insert(table, nullColumnHack, values);
		} catch (Exception e) {
			LogUtil2.logError(TAG, "insert " + table + ": " + e);
			// -1 is the failure value, the same one SQLiteDatabase.insert gives when a row can't
			// go in.
			return -1;
		}
	}

	/** Inserts all rows in one transaction; returns how many went in. */
	public int bulkInsert(String table, String nullColumnHack, ContentValues[] values) {
		if (values == null) {
			return 0;
		}
		SQLiteDatabase db = db();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				// A row that fails to insert is skipped and not counted, and the remaining rows
				// still go in.
				if (db.insert(table, nullColumnHack, value) != -1) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// An exception skips setTransactionSuccessful, so endTransaction rolls back every row
			// of this call.
			LogUtil2.logError(TAG, "bulkInsert " + table + ": " + e);
		} finally {
			db.endTransaction();
		}
		return count;
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		try {
			return db().delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil2.logError(TAG, "delete " + table + ": " + e);
			// -1 tells a failure apart from a delete that matched 0 rows.
			return -1;
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return db().update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil2.logError(TAG, "update " + table + ": " + e);
			return -1;
		}
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		// The caller owns the cursor and must close it.
		return db().query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	/** Query with a LIMIT clause such as "0,10" (offset, count). */
	public Cursor queryWithLimit(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy, String limit) {
		return db().query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
	}

	public Cursor queryDistinct(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String orderBy, String limit) {
		return db().query(distinct, table, columns, selection, selectionArgs, groupBy, null,
				orderBy, limit);
	}
}
