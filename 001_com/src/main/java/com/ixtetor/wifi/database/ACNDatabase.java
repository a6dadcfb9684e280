/*
 * Wraps one SQLite file with lookup helpers, leaving init and openReadWriteDb to subclasses. Each
 * query method opens the database through openReadWriteDb, runs one query, copies the cursor rows
 * into strings or ACNDatabaseRecord maps, then closes the cursor and the database before
 * returning. A database that fails to open gives null. A query that matches no rows also gives
 * null rather than an empty list, because the lists are only created when the first row arrives.
 * mDbName is set by the constructor, while mContext is left for subclasses to fill.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.List;

public abstract class ACNDatabase {
    private static final String TAG = ACNDatabase.class.getName();
    /**
     * File name passed to the constructor; subclasses use it to locate or create the database
     * file.
     */
    String mDbName;
    /**
     * Not assigned in this class; ACNPrePackagedDatabase.init sets it before the file path is
     * needed.
     */
    Context mContext;

    public ACNDatabase(String dbFileName) {
        mDbName = dbFileName;
    }

    /**
     * Both subclasses shown return 0 on success and 1000 on failure.
     */
    public abstract int init(Context context);

    public List<String> getValues(String tableName, String targetColumn, String searchColumn, String searchValue) {
        SQLiteDatabase db = openReadWriteDb();
        List<String> res = null;

        if (db == null) {
            return null;
        }

        // Prefixing DISTINCT to the column collapses duplicates, and the orderBy argument sorts by
        // the same column, so stored values b, a, b come back as [a, b].
        final String columns[] = {"DISTINCT "+targetColumn};
        // Only the value is bound through the placeholder. String.valueOf on a null searchValue
        // yields the text "null", so a null argument matches rows holding that text, not SQL NULL.
        final String where = searchColumn + " = ?";
        Cursor c = db.query(tableName, columns, where, new String[] {String.valueOf(searchValue)}, null, null,
                targetColumn);

        if (c != null) {
            while (c.moveToNext()) {

                if (res == null) {
                    res = new ArrayList<String>();
                }

                String val = c.getString(0);

                res.add(val);
            }
            c.close();
        } else {
            ACNLog.d(TAG, "Query database failed.");
        }
        db.close();
        return res;
    }

    public String getValue(String tableName, String targetColumn, String searchColumn, String searchValue) {
        SQLiteDatabase db = openReadWriteDb();
        String res = null;
        if (db == null) {
            return null;
        }
        final String columns[] = {targetColumn};
        // The LIMIT text is appended after the WHERE condition. This only forms valid SQL while
        // groupBy, having and orderBy stay null, so that nothing follows it in the built
        // statement.
        final String where = searchColumn + " = ? limit 1";
        Cursor c = db.query(tableName, columns, where, new String[] {String.valueOf(searchValue)}, null, null, null);

        if (c != null) {
            // The break makes this loop act as a single check: only the first row is read.
            while (c.moveToNext()) {

                res = c.getString(0);
                break;
            }
            c.close();
        } else {
            ACNLog.d(TAG, "Query database failed.");
        }
        db.close();
        return res;
    }

    /**
     * Package-private overload with no filter: returns every distinct value of searchColumn across
     * the whole table, sorted by that column, or null when the table is empty.
     */
    List<String> getValues(String tableName, String searchColumn) {
        SQLiteDatabase db = openReadWriteDb();
        List<String> res = null;
        if (db == null) {
            return null;
        }
        final String columns[] = {"DISTINCT "+searchColumn};
        Cursor c = db.query(tableName, columns, null, null, null, null, searchColumn);

        if (c != null) {
            while (c.moveToNext()) {

                if (res == null) {
                    res = new ArrayList<String>();
                }

                String val = c.getString(0);

                res.add(val);
            }
            c.close();
        } else {
            ACNLog.d(TAG, "Query database failed.");
        }
        db.close();
        return res;
    }

    public List<ACNDatabaseRecord> getRecords(String tableName, String column, String value) {
        SQLiteDatabase db = openReadWriteDb();
        List<ACNDatabaseRecord> res = null;

        if (db == null) {
            return res;
        }

        // select * gives each record every column. The column names are read once before the loop
        // and reused as map keys for each row.
        Cursor c = db.rawQuery("select * from " + tableName + " where " + column + " = ?",
                new String[] {String.valueOf(value)});

        if (c != null) {
            final String[] columnNames = c.getColumnNames();
            
            while (c.moveToNext()) {

                if (res == null) {
                    res = new ArrayList<ACNDatabaseRecord>();
                }

                ACNDatabaseRecord record = new ACNDatabaseRecord();
                for (final String columnName : columnNames) {
                    record.setValue(columnName, c.getString(c.getColumnIndex(columnName)));
                }

                res.add(record);
            }
            c.close();
        } else {
            ACNLog.d(TAG, "Query database failed.");
        }
        db.close();
        return res;
    }

    public ACNDatabaseRecord getRecord(String tableName, String column, String value) {
        SQLiteDatabase db = openReadWriteDb();
        ACNDatabaseRecord res = null;

        if (null == db) {
            return null;
        }

        Cursor c = db.rawQuery("select * from " + tableName + " where " + column + " = ? limit 1",
                new String[] {String.valueOf(value)});

        if (null != c) {
            final String[] columnNames = c.getColumnNames();

            while (c.moveToNext()) {

                res = new ACNDatabaseRecord();

                for (final String columnName : columnNames) {
                    res.setValue(columnName, c.getString(c.getColumnIndex(columnName)));
                }

                break;
            }
            c.close();
        } else {
            ACNLog.d(TAG, "Query database failed.");
        }
        db.close();
        return res;
    }

    /**
     * Unlike the query methods, a failure to open is thrown here as SQLiteException instead of
     * being returned as null.
     */
    public void execSQL(String sql) throws SQLException, SQLiteException {
        SQLiteDatabase db = openReadWriteDb();
        if (db == null) {
            throw new SQLiteException("Can't open database");
        } else {
            db.execSQL(sql);
        }
        db.close();
    }


    /**
     * Implementations return null on failure instead of throwing, and every query method above
     * checks for that null.
     */
    protected abstract SQLiteDatabase openReadWriteDb();
}
