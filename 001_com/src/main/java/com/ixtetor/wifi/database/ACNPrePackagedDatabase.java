/*
 * Installs an SQLite file shipped as raw resources into the app's database directory on first
 * init, then opens that file directly for reading and writing. init records the context, and
 * copies only when no file exists at the database path. The copy uses either one raw resource
 * named after mDbName without its extension, or a chain of _part_0, _part_1 and so on resources
 * joined in order. A failed copy deletes the partial file and returns 1000; success or an existing
 * file returns 0. init must run before any query, because openReadWriteDb builds the path from
 * mContext.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.util.FileUtils;
import com.ixtetor.wifi.util.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ACNPrePackagedDatabase extends ACNDatabase {
    private static final String TAG = "ACNPrePackagedDatabase";

    public ACNPrePackagedDatabase(String dbFileName) {
        super(dbFileName);
    }

    @Override
    public int init(Context context) {
        // Must be stored first, because needCopy, the copy and every later open resolve the path
        // through it.
        mContext = context;

        if (needCopy()) {
            ACNLog.d(TAG, "Need copy");
            try {
                copyFromPackageBundle();
            } catch (IOException e) {
                ACNLog.d(TAG, "Failed to copy with error: "+e.toString());
                ACNLog.d(TAG, e);
                // Removing the partial file means the next init sees no file and tries the copy
                // again.
                mContext.getDatabasePath(mDbName).delete();
                return 1000;
            }
        }

        return 0;
    }

    protected void copyFromPackageBundle() throws IOException {
        // Creates the databases directory if it is absent, so that the FileOutputStream below has
        // a parent to write into.
        if(!mContext.getDatabasePath(mDbName).getParentFile().exists()) {
            mContext.getDatabasePath(mDbName).getParentFile().mkdirs();
        }

        InputStream inputStream;

        String fileName = new String(mDbName);
        // The resource name is the text before the first dot, so a file name such as
        // hotspots.v2.db looks up the raw resource hotspots.
        int index = fileName.indexOf(".");
        if (index != -1) {
            fileName = fileName.substring(0, index);
        }

        // A file name that starts with a dot leaves an empty resource name, which is reported as
        // not found.
        if (ACNUtility.isStringEmptyOrNull(fileName)) {
            ACNLog.d(TAG, "Can't get resource name for file name: " + mDbName);
            throw new FileNotFoundException("Can't get resource name for file name: " + mDbName);
        }
        String packageName = mContext.getPackageName();
        // getIdentifier returns 0 when no raw resource has that name.
        int resId = mContext.getResources().getIdentifier(fileName, "raw", packageName);
        if (resId == 0) {// Not found
            long partNum=0;
            // Split parts are numbered from 0. If _part_0 is missing the file counts as not found,
            // even when higher-numbered parts exist.
            resId = mContext.getResources().getIdentifier(fileName+"_part_"+partNum, "raw", packageName);
            if (resId == 0) {// Not found
                throw new FileNotFoundException("Can't get resource name for file name: " + mDbName);
            } else {//Found
                // Opened once without append and shared by all parts. With parts 0, 1 and 2
                // present and 3 missing, the three parts are written in order and the loop stops
                // at index 3.
                FileOutputStream outputStream = new FileOutputStream(mContext.getDatabasePath(mDbName), false);
                while(resId != 0){
                    inputStream = mContext.getResources().openRawResource(resId);
                    FileUtils.copy(inputStream, outputStream);
                    StreamUtils.closeQuietly(inputStream);
                    partNum++;
                    resId = mContext.getResources().getIdentifier(fileName+"_part_"+partNum, "raw", packageName);
                }
                StreamUtils.closeQuietly(outputStream);
            }
        } else {//Found
            inputStream = mContext.getResources().openRawResource(resId);
            FileOutputStream outputStream = new FileOutputStream(mContext.getDatabasePath(mDbName), false);
            FileUtils.copy(inputStream, outputStream);
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(outputStream);
        }

    }

    /**
     * Only existence is checked; a file left incomplete by a failed copy is deleted, so it is
     * copied again.
     */
    protected boolean needCopy() {
        File dbFile = mContext.getDatabasePath(mDbName);
        ACNLog.d(TAG, "db file path: "+dbFile.getAbsolutePath());
        if (!dbFile.exists()) {
            return true;
        } else {
            return false;
        }
    }
    

    protected SQLiteDatabase openReadWriteDb() {
        SQLiteDatabase mDb = null;
        try {
            // Opens the existing file without the localized collator. Because the flags do not ask
            // for creation, a missing file raises SQLiteException, which is logged and returned as
            // null.
            mDb = SQLiteDatabase.openDatabase(mContext.getDatabasePath(mDbName).getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch (SQLiteException e) {
            ACNLog.e(TAG, e);
        }
        return mDb;
    }
    


}
