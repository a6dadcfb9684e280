/*
 * Reads and writes province rows in the "provinceTable" SQLite table through one writable database
 * handle obtained from DBHelper. The first getInstance call builds the single manager, and later
 * calls return it without using their context argument. The read methods turn rows into
 * ProvinceEntity objects ordered by province id. saveAll replaces the table's contents inside one
 * transaction and calls deleteAll, isExitProvince and updateProvinceEntity on the same handle, so
 * their work is part of that transaction.
 */
package com.zentezo.yellowpage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.ProvinceEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProvinceDBManager {

    /**
     * Column names used in selections, projections and ContentValues; the insert in saveAll gives
     * its values by position instead, filling six columns in table order.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "province_name";
    public static final String KEY_PROVINCE_ID = "province_id";
    public static final String KEY_ISMUNICIPALITY = "province_isMunicipality";

    public static final String KEY_EXTRA_ONE = "extra_one";
    public static final String KEY_EXTRA_TWO = "extra_two";

    private DBHelper mHelper;
    private SQLiteDatabase mDb;
    private Context mContext;

    private static ProvinceDBManager mInstance = null;


    /**
     * Opens the writable database once; the handle is kept and reused by every method for the
     * manager's lifetime.
     */
    private ProvinceDBManager(Context context){
        mContext = context;
        mHelper = DBHelper.getInstance(mContext);
        mDb = mHelper.getWritableDatabase();
    }

    /**
     * Only the context passed on the first call is stored, since later calls skip construction.
     */
    public static ProvinceDBManager getInstance(Context context){
        if(null == mInstance){
            mInstance = new ProvinceDBManager(context);
        }
        return mInstance;
    }


    public Uri getDatabaseUri(){
        File dbFile = mContext.getDatabasePath("aspire_yp.db");
        String  dbPath = dbFile.getAbsolutePath();
        return Uri.parse("content://" + dbPath);
    }

    /**
     * Exact, case-sensitive name match; returns true when any matching row has a non-empty _id,
     * and false when no row matches.
     */
    public boolean isExitProvince(String name){
        boolean isExit = false;
        Cursor cursor = mDb.query("provinceTable",
                new String[]{ KEY_ID},
                KEY_NAME + "=?",
                new String[]{name},
                null, null, null);

       while (cursor.moveToNext()){
           String id = cursor.getString(cursor.getColumnIndex(KEY_ID));
          if(!TextUtils.isEmpty(id)){
              isExit = true;
          }
       }
        if(cursor != null){
            cursor.close();
        }
        return isExit;
    }

    /**
     * Matches any name containing the argument, so "An" matches both "Anhui" and "Hainan". The
     * province_id of the first row in province_id order is returned. The result is null when
     * nothing matches or the query throws.
     */
    public String getProvinceId(String name){
        String provinceId = null;
        Cursor cursor = null;
        try{
            cursor = mDb.query("provinceTable",
                    new String[]{ KEY_ID, KEY_NAME, KEY_PROVINCE_ID, KEY_ISMUNICIPALITY},
                    KEY_NAME + "  like ?",
                    new String[]{"%" + name + "%"},
                    null, null, KEY_PROVINCE_ID);

            if(cursor.moveToFirst()){
                provinceId = cursor.getString(cursor.getColumnIndex(KEY_PROVINCE_ID));
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return provinceId;

    }

    /**
     * Selects rows whose municipality column equals the argument, passed as text, for example "1".
     * Each entity's flag is set from the argument rather than read back from the row.
     */
    public ArrayList<ProvinceEntity> getProvinceList(int isMuncipality){
        ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
        Cursor cursor = null;

        // The read is wrapped in a transaction that is marked successful only after every row has
        // been read; endTransaction in the finally block always closes it.
        mDb.beginTransaction();

        try {
            cursor = mDb.query("provinceTable",
                    new String[]{ KEY_ID, KEY_NAME, KEY_PROVINCE_ID, KEY_ISMUNICIPALITY},
                    KEY_ISMUNICIPALITY + "=?", new String[]{isMuncipality+""}, null, null, KEY_PROVINCE_ID);

            while(cursor.moveToNext()){

                int provinceId = cursor.getInt(cursor.getColumnIndex(KEY_PROVINCE_ID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                ProvinceEntity entity = new ProvinceEntity();
                entity.setProvinceId(provinceId);
                entity.setName(name);
                entity.setMunicipality(isMuncipality);

                list.add(entity);
            }

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            mDb.endTransaction();
        }
        return list;
    }

    /**
     * Returns every row in province_id order, with each entity's flag read from its own column. An
     * empty table or a failed query gives an empty list.
     */
    public ArrayList<ProvinceEntity> getAllProvinceList(){
        ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
        Cursor cursor = null;

        mDb.beginTransaction();

        try {
            cursor = mDb.query("provinceTable",
                    new String[]{ KEY_ID, KEY_NAME, KEY_PROVINCE_ID, KEY_ISMUNICIPALITY},
                    null, null, null, null, KEY_PROVINCE_ID);

            while(cursor.moveToNext()){
                int provinceId = cursor.getInt(cursor.getColumnIndex(KEY_PROVINCE_ID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                int isMuncipality = cursor.getInt(cursor.getColumnIndex(KEY_ISMUNICIPALITY));
                ProvinceEntity entity = new ProvinceEntity();
                entity.setProvinceId(provinceId);
                entity.setName(name);
                entity.setMunicipality(isMuncipality);

                list.add(entity);
            }

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            mDb.endTransaction();
        }
        return list;
    }

    /**
     * 保存省
     * @param provinces
     */
    public void saveAll(ArrayList<ProvinceEntity> provinces){
        // The loop iterates over a copy, so changes to the caller's list during the save do not
        // affect it.
        List<ProvinceEntity> copyList = new ArrayList<ProvinceEntity>(provinces);
        mDb.beginTransaction();
        try {
            // Every row is removed before the loop, inside the transaction, so a failed save rolls
            // the delete back too and the old provinces stay. The isExitProvince check below only
            // finds names repeated earlier in the same list; the later duplicate then overwrites
            // the first via update instead of adding a second row.
            deleteAll();
            for(ProvinceEntity entity : copyList){
                // isExitProvince uses the same handle, so it sees rows inserted earlier in this
                // uncommitted transaction.
                if(!isExitProvince(entity.getName())){
                    mDb.execSQL("INSERT INTO provinceTable VALUES(" +
                            "null,?,?,?,null,null)", new Object[]{
                            entity.getProvinceId(),
                            entity.getName(),
                            entity.getMunicipality()});
                }else{
                    //更新数据库
                    updateProvinceEntity(entity);
                }
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            mDb.endTransaction();
        }
    }

    //更新区域信息
    public void updateProvinceEntity(ProvinceEntity entity){
        // Changes only province_id and the municipality flag of rows whose name equals the
        // entity's name exactly; the name itself is the key. When no row matches, nothing is
        // changed.
        ContentValues values = new ContentValues();
        values.put(KEY_PROVINCE_ID, entity.getProvinceId());
        values.put(KEY_ISMUNICIPALITY, entity.getMunicipality());
        mDb.update("provinceTable", values, ProvinceDBManager.KEY_NAME + "=?", new String[]{entity.getName()});

    }

    /**
     * A null where clause removes every row; the return value is the number of rows deleted.
     */
    public int deleteAll(){
        return mDb.delete("provinceTable", null, null);
    }

}
