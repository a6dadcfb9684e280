/*
 * Holds a SQLite table of download records keyed by the download id. recordStart inserts or
 * replaces the row, recordProgress and recordDone update it by id, deleteRecord removes it, and
 * getState reads its state back. An update or delete for an id with no row changes nothing. Each
 * call opens the database through getWritableDatabase or getReadableDatabase, which
 * SQLiteOpenHelper keeps open after the first call.
 */
package com.chinamobile.dm.android.d;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.dm.a.a.DownloadInfo2;

/**
 * The records of the downloads: one row per download id with its package, url, path, sizes and
 * state (STATE_RUNNING, then STATE_DONE); a row is removed once its app is installed.
 */
public class DownloadRecordStore extends SQLiteOpenHelper {
    public static final int STATE_RUNNING = 0;
    public static final int STATE_DONE = 1;
    private static final String TABLE = "downloads";

    public DownloadRecordStore(Context context) {
        // Database version 1. onUpgrade is empty, so raising the version leaves the existing table
        // as it is.
        super(context, "dm_records.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an INTEGER PRIMARY KEY, so it is the rowid, and a second insert with the same id
        // conflicts; recordStart relies on that conflict to replace the row.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, package TEXT, url TEXT, path TEXT,"
                + " total INTEGER, done INTEGER, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A download started: its record is written (again). */
    public void recordStart(DownloadInfo2 info) {
        ContentValues values = new ContentValues();
        values.put("_id", info.getId());
        values.put("package", info.getPackageName());
        values.put("url", info.getUrl());
        values.put("path", info.getSavePath());
        values.put("total", info.getTotalSize());
        values.put("done", info.getDownloadedSize());
        values.put("state", STATE_RUNNING);
        // CONFLICT_REPLACE deletes the old row with this id and inserts the new one. Restarting a
        // download therefore resets state to STATE_RUNNING and done to the info's current size.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Progress of a download. */
    public void recordProgress(DownloadInfo2 info) {
        ContentValues values = new ContentValues();
        values.put("total", info.getTotalSize());
        values.put("done", info.getDownloadedSize());
        // Only total and done change; the state column keeps its value.
        getWritableDatabase().update(TABLE, values, "_id=?", new String[] {String.valueOf(info.getId())});
    }

    /** A download finished. */
    public void recordDone(DownloadInfo2 info) {
        ContentValues values = new ContentValues();
        values.put("done", info.getDownloadedSize());
        // done is rewritten with the final size but total is not, so total keeps the value from
        // the last start or progress call.
        values.put("state", STATE_DONE);
        getWritableDatabase().update(TABLE, values, "_id=?", new String[] {String.valueOf(info.getId())});
    }

    /** The app of this download is installed: its record goes. */
    public void deleteRecord(long id) {
        // Deleting an id that has no row does nothing.
        getWritableDatabase().delete(TABLE, "_id=?", new String[] {String.valueOf(id)});
    }

    /** The state of a record, or -1 when there is none. */
    public int getState(long id) {
        Cursor c = getReadableDatabase().query(TABLE, new String[] {"state"}, "_id=?",
                new String[] {String.valueOf(id)}, null, null, null);
        try {
            // Only the first row is read; the primary key allows at most one.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }
}
