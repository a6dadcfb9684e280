/*
 * Converts PackageInfoModule objects to and from Android content-provider data. entity2ContentVal
 * maps fields into ContentValues keyed by column names, and fromCursor reads the same columns back
 * from the cursor's current row. buildInsertOperation wraps the output of entity2ContentVal in an
 * insert operation for a given Uri. One shared instance is handed out through getInstance.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class PackageInfoModuleHelper {
    private static PackageInfoModuleHelper instance;

    private Context mContext;

    /**
     * Creates the instance on the first call and returns it afterwards; the Context passed on the
     * first call is the one kept, and later arguments are ignored.
     */
    public static PackageInfoModuleHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new PackageInfoModuleHelper(ctx);
        }

        return instance;
    }

    private PackageInfoModuleHelper(Context ctx) {
        mContext = ctx;
    }

    /**
     * 把POJO对象转换成ContentValues
     * 
     * @param pkgInfoModule POJO
     * @return 结果ContentValues
     */
    public ContentValues entity2ContentVal(PackageInfoModule pkgInfoModule) {
        // Returns null for a null module; otherwise every field goes in under the same key that
        // fromCursor reads, so both methods must change together when a column is added or
        // renamed.
        ContentValues result = null;
        if (pkgInfoModule == null) {
            result = null;
        } else {
            result = new ContentValues();

            result.put("pkgInnerType", pkgInfoModule.getPkgInnerType());
            result.put("effDate", pkgInfoModule.getEffDate());
            result.put("expDate", pkgInfoModule.getExpDate());
            result.put("pkgType", pkgInfoModule.getPkgType());
            result.put("pkgCode", pkgInfoModule.getPkgCode());
            result.put("pkgName", pkgInfoModule.getPkgName());
            result.put("pkgDesc", pkgInfoModule.getPkgDesc());
            result.put("pkgPrice", pkgInfoModule.getPkgPrice());
            result.put("pkgFlow", pkgInfoModule.getPkgFlow());
            result.put("pkgTimelong", pkgInfoModule.getPkgTimelong());
            result.put("pkgUnit", pkgInfoModule.getPkgUnit());
            result.put("pkgSMSOrder", pkgInfoModule.getPkgSMSOrder());
            result.put("pkgFreeRes", pkgInfoModule.getPkgFreeRes());
        }

        return result;
    }

    /**
     * 把cursor转成对象
     * 
     * @param cursor cursor
     * @return 对象
     */
    public PackageInfoModule fromCursor(Cursor cursor) {
        // Reads only the row the cursor currently points at and does not move it, so the caller
        // must position it first; a null cursor yields null. pkgInnerType is read as an int and
        // all other columns as strings.
        PackageInfoModule history = null;
        if (cursor == null) {
            history = null;
        } else {

            history = new PackageInfoModule();
            history.setPkgInnerType(cursor.getInt(cursor.getColumnIndex("pkgInnerType")));
            history.setEffDate(cursor.getString(cursor.getColumnIndex("effDate")));
            history.setExpDate(cursor.getString(cursor.getColumnIndex("expDate")));
            history.setPkgType(cursor.getString(cursor.getColumnIndex("pkgType")));
            history.setPkgCode(cursor.getString(cursor.getColumnIndex("pkgCode")));
            history.setPkgName(cursor.getString(cursor.getColumnIndex("pkgName")));
            history.setPkgDesc(cursor.getString(cursor.getColumnIndex("pkgDesc")));
            history.setPkgPrice(cursor.getString(cursor.getColumnIndex("pkgPrice")));
            history.setPkgFlow(cursor.getString(cursor.getColumnIndex("pkgFlow")));
            history.setPkgTimelong(cursor.getString(cursor.getColumnIndex("pkgTimelong")));
            history.setPkgUnit(cursor.getString(cursor.getColumnIndex("pkgUnit")));
            history.setPkgSMSOrder(cursor.getString(cursor.getColumnIndex("pkgSMSOrder")));
            history.setPkgFreeRes(cursor.getString(cursor.getColumnIndex("pkgFreeRes")));
        }

        return history;
    }

    /**
     * A null pkgInfo returns null instead of an operation, so callers building a batch need to
     * skip null results.
     */
    public ContentProviderOperation buildInsertOperation(PackageInfoModule pkgInfo, Uri uri) {
        ContentProviderOperation result = null;
        if (pkgInfo == null) {
            result = null;
        } else {
            result = ContentProviderOperation.newInsert(uri).withValues(entity2ContentVal(pkgInfo)).build();
        }

        return result;
    }
}
