/*
 * Creates and opens its SQLite file through an SQLiteOpenHelper, passing schema creation and
 * upgrades to subclasses through onCreateDatabase and onUpgradeDatabase. init only checks that a
 * writable handle can be opened, then closes it again, returning 0 or 1000.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetor.wifi.utility.ACNLog;

public abstract class ACNDynamicCreatedDatabase extends ACNDatabase {

    private static final String TAG = "ACNDynamicCreatedDatabase";

    ACNDynamicCreatedDatabase(String dbFileName) {
        super(dbFileName);
    }

    @Override
    public int init(Context context) {

        SQLiteDatabase mDb = openReadWriteDb();
        
        if (mDb == null) {
            // Same failure code that ACNPrePackagedDatabase.init returns.
            return 1000;
        } else {
            mDb.close();
        }

        return 0;
    }

    /**
     * Built during construction, after the superclass constructor has run, so mDbName already
     * holds the file name. The fixed version 1 is compared with the version stored in the file to
     * choose between onCreate and onUpgrade.
     */
    private SQLiteOpenHelper openHelper = new SQLiteOpenHelper(mContext, mDbName,
            null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            onCreateDatabase(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgradeDatabase(db, oldVersion, newVersion);
        }
    };

    protected SQLiteDatabase openReadWriteDb() {
        SQLiteDatabase mDb = null;
        try {
            // On first open this creates the file and runs onCreate. An SQLiteException is logged
            // and turned into a null return, which the callers in ACNDatabase check.
            mDb = openHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            ACNLog.e(TAG, "Failed to open writable database:" + e);
        }
        return mDb;
    }


    protected abstract void onCreateDatabase(SQLiteDatabase db);
    
    protected abstract void onUpgradeDatabase(SQLiteDatabase db, int oldVersion,
            int newVersion);

}
