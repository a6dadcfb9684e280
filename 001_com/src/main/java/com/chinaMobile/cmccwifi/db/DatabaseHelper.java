/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper
 * lifecycle. The framework calls onCreate when the database file does not exist yet, and onUpgrade
 * when the file's stored schema version is below VERSION. Both callbacks run inside a transaction
 * that the helper opens, so an exception thrown from either one rolls back its work. onCreate
 * builds fourteen tables with CREATE TABLE IF NOT EXISTS. onUpgrade, when the target version is 9,
 * empties each table it finds and recreates any that are missing, then adds or clears the DNS
 * configuration table depending on the old version. Each table definition is written out twice,
 * once in each callback, so a column change must be made in both places.
 */
package com.chinamobile.cmccwifi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

/**
 * Opening a database through getWritableDatabase or getReadableDatabase on an instance of this
 * class is what triggers onCreate or onUpgrade. Nothing is run against the database until one of
 * those calls is made.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * Database file name, resolved by the Context into the app's private database directory. It is
     * static but not final, so both the constructor and deleteDatabase read whatever value it
     * holds at call time. If it is reassigned after a helper is built, deleteDatabase targets a
     * different file from the one that helper opens.
     */
    public static String dbBase = "g3_ewalk.db";
    /**
     * Schema version passed to the superclass and stored in the file's user_version. Raising it
     * makes the framework call onUpgrade with newVersion equal to the new value. Lowering it below
     * a stored version sends the helper to onDowngrade, whose default implementation throws.
     */
    private static final int VERSION = 9;
    
    private Context mContext;
    /**
     * Log tag used by the RunLogCat call in onCreate.
     */
    private final String TAG="DatabaseHelper";
    
    /**
     * Only records the name, version and Context; the file is not opened here. The null factory
     * selects the default cursor implementation.
     */
    public DatabaseHelper(Context context) {
        super(context, dbBase, null, VERSION);
        mContext = context;
    }
    
    public boolean deleteDatabase(Context con) {
        // Context.deleteDatabase removes the file named by dbBase along with its journal files,
        // and returns false when no file was deleted. Once the file is gone, the next open through
        // a helper finds no file and runs onCreate again, which rebuilds every table empty.
        return con.deleteDatabase(DatabaseHelper.dbBase);
    }
    
    /*
                                      注意：onCreate和onUpgrade需要保持一致

   【onCreate和onUpgrade需要保持一致】
    */
    
    @Override
    public void onCreate(SQLiteDatabase sqlitedatabase) {
        // Runs once per database file, on the first open. The IF NOT EXISTS clause on every
        // statement makes each CREATE a no-op for a table that is already present, so running this
        // method again would not fail.
        RunLogCat.i(TAG, "onCreate Database");
        Utils.writeLog("onCreate Database");
        StringBuffer sb = new StringBuffer();
        sb = new StringBuffer();
        // hid is an INTEGER PRIMARY KEY, so it aliases the rowid and SQLite assigns the next id
        // when an insert leaves it null. search_history is NOT NULL, so inserting a null entry
        // fails with a constraint error.
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("table_hot_search_history")
                .append("(")
                .append("hid")
                .append(" INTEGER PRIMARY KEY,")
                .append("search_history")
                .append(" TEXT NOT NULL").append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // cid aliases the rowid. pid and city_name are required, while city_pinyin and is_default
        // may be null. is_default carries no CHECK, so any integer is accepted.
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("table_city")
                .append("(")
                .append("cid")
                .append(" INTEGER PRIMARY KEY,")
                .append("pid")
                .append(" INTEGER NOT NULL,")
                .append("city_name")
                .append(" TEXT NOT NULL,")
                .append("city_pinyin")
                .append(" TEXT,")
                .append("is_default")
                .append(" INTEGER").append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // This table has no primary key, so identical rows can be inserted any number of times.
        // Apart from packageInfoOrder, every column is TEXT, and sorting on pkgPrice or pkgFlow
        // therefore compares strings: "10" sorts before "9".
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("table_package_info")
                .append("(")
                .append("pkgCode").append(" TEXT,")
                .append("pkgName").append(" TEXT,")
                .append("pkgDesc").append(" TEXT,")
                .append("pkgPrice").append(" TEXT,")
                .append("pkgFlow").append(" TEXT,")
                .append("pkgTimelong").append(" TEXT,")
                .append("pkgUnit").append(" TEXT,")
                .append("pkgSMSOrder").append(" TEXT,")
                .append("ktCommend").append(" TEXT,")
                .append("ktPort").append(" TEXT,")
                .append("qxCommend").append(" TEXT,")
                .append("qxPort").append(" TEXT,")
                .append("effTime").append(" TEXT,")
                .append("endTime").append(" TEXT,")
                .append("belongPro").append(" TEXT,")
                .append("provinceName").append(" TEXT,")
                .append("packageInfoOrder").append(" INTEGER,")
                .append("pkgType").append(" TEXT,")
                .append("typeDesc").append(" TEXT").append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // resouceid is a TEXT PRIMARY KEY, so it does not alias the rowid. A second row with the
        // same non-null id violates the unique constraint unless the insert uses a replace
        // conflict strategy. Under SQLite's legacy rule, more than one row may still hold a NULL
        // id.
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("table_video_ad")
                .append("(")
                .append("resouceid")
                .append(" TEXT PRIMARY KEY,")
                .append("resourceCode").append(" TEXT,")
                .append("activityCode").append(" TEXT,")
                .append("adType").append(" TEXT,")
                .append("imgLink").append(" TEXT,")
                .append("imgLinkDesp").append(" TEXT,")
                .append("videoPopTitle").append(" TEXT,")
                .append("videoURL").append(" TEXT,")
                .append("videoFileType").append(" TEXT,")
                .append("videoFileMD5").append(" TEXT,")
                .append("videoFilePath").append(" TEXT,")
                .append("videoMark").append(" TEXT,")
                .append("videoTitle").append(" TEXT,")
                .append("videoPlayTime").append(" TEXT,")
                .append("imgFilePath").append(" TEXT,")
                .append("imgFileMD5").append(" TEXT,")
                .append("startTime").append(" TEXT,")
                .append("endTime").append(" TEXT,")
                .append("wlanacname").append(" TEXT,")
                .append("wlanacip").append(" TEXT,")
                .append("wlanuserip").append(" TEXT,")
                .append("state").append(" TEXT,")
                .append("standby1").append(" TEXT,")
                .append("standby2").append(" TEXT,")
                .append("standby3").append(" TEXT").append(");");
        // Every column except the key is free-form TEXT, including the time fields and the MD5
        // fields, so SQLite does no format checking on them.
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // There is no key on this table, so packageName and resouceId may repeat across rows.
        // versionCode and appFileSize are stored as TEXT and compare as strings.
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("table_recommend_app")
                .append("(")
                .append("appName").append(" TEXT,")
                .append("appSummary").append(" TEXT,")
                .append("appDetailDesp").append(" TEXT,")
                .append("packageName").append(" TEXT,")
                .append("appIconUrl").append(" TEXT,")
                .append("imageFileSuffix").append(" TEXT,")
                .append("appDownloadUrl").append(" TEXT,")
                .append("appFileSize").append(" TEXT,")
                .append("versionName").append(" TEXT,")
                .append("versionCode").append(" TEXT,")
                .append("resouceId").append(" TEXT,")
                .append("startTime").append(" TEXT,")
                .append("endTime").append(" TEXT,")
                .append("resourceCode").append(" TEXT,")
                .append("activityCode").append(" TEXT,")
                .append("ssid").append(" TEXT,")
                .append("localIconUrl").append(" TEXT,")
                .append("standby1").append(" TEXT,")
                .append("standby2").append(" TEXT").append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // Only ssid is required. Because it is not unique, one ssid can have several configuration
        // rows.
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("table_ssid_config")
                .append("(").append("ssid")
                .append(" TEXT NOT NULL,").append("ssid_name")
                .append(" TEXT,").append("ssid_type")
                .append(" TEXT,").append("ssid_description")
                .append(" TEXT,").append("url").append(" TEXT,")
                .append("url_description").append(" TEXT,")
                .append("ext1").append(" TEXT,")
                .append("ext2").append(" TEXT")
                .append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // Holds login_state and ssidType as INTEGER and everything else as TEXT. With no key, the
        // schema does not limit how many status rows can exist.
        sb.append("CREATE TABLE IF NOT EXISTS ")
            .append("table_gov_business_status")
            .append("(")
            .append("login_state")
            .append(" INTEGER,")
            .append("last_logined_time_count")
            .append(" TEXT,")
            .append("last_logined_netmeter_count")
            .append(" TEXT,")
            .append("last_logined_time")
            .append(" TEXT,")
            .append("encrypted_phone_num")
            .append(" TEXT,")
            .append("encrypted_password")
            .append(" TEXT,")
            .append("resouceinfo")
            .append(" TEXT,")
            .append("logout_param")
            .append(" TEXT,")
            .append("logout_cookie")
            .append(" TEXT,")
            .append("bizinfo")
            .append(" TEXT,")
            .append("logined_ip")
            .append(" TEXT,")
            .append("update_recommend_time")
            .append(" TEXT,")
            .append("ssid")
            .append(" TEXT,")
            .append("ssidType")
            .append(" INTEGER,")
            .append("province")
            .append(" TEXT,")
            .append("ext1")
            .append(" TEXT,")
            .append("ext2")
            .append(" TEXT")
            .append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // provinceId and cityCode are plain TEXT columns with no constraint tying them to
        // table_ssid_info_update_time.
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("table_ssid_info")
                .append("(")
                .append("provinceId").append(" TEXT,")
                .append("cityCode").append(" TEXT,")
                .append("groupName").append(" TEXT,")
                .append("ssid").append(" TEXT,")
                .append("ssid_type").append(" TEXT,")
                .append("authType").append(" TEXT,")
                .append("ext1").append(" TEXT,")
                .append("ext2").append(" TEXT")
                .append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // Rows are looked up informally by provinceId and cityCode, but no unique constraint stops
        // duplicate pairs from being stored.
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("table_ssid_info_update_time")
                .append("(")
                .append("provinceId").append(" TEXT,")
                .append("cityCode").append(" TEXT,")
                .append("lastTime").append(" TEXT,")
                .append("ext1").append(" TEXT,")
                .append("ext2").append(" TEXT")
                .append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // The declared DATE type gives lastTipDate NUMERIC affinity. A value that looks like a
        // number is stored as a number, and a text date such as 2000-01-01 stays text.
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("table_roaming_tips")
                .append("(")
                .append("ssid").append(" TEXT,")
                .append("lastTipDate").append(" DATE,")
                .append("ext1").append(" TEXT,")
                .append("ext2").append(" TEXT")
                .append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // SQLite maps varchar(n) to TEXT affinity and does not enforce the length. A countryCode
        // longer than 8 characters is stored unchanged. queryTime's DATETIME type gets NUMERIC
        // affinity.
        sb.append("create table if not exists ")
                
                .append("table_roam_country")
                
                .append("(")
                .append("countryCode")
                
                .append(" varchar(8), ")
                .append("countryName")
                
                .append(" varchar(256),  ")
                .append("countryName_CN")
                
                .append(" varchar(512), ")
                .append("ssid")
                
                .append(" varchar(64),  ")
                .append("operatorName")
                
                .append(" varchar(128),  ")
                .append("authType")
                
                .append(" varchar(64),  ")
                .append("rate")
                
                .append(" varchar(128),")
                .append("queryTime")
                
                .append(" DATETIME")
                .append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // No key links countryCode here to table_roam_country, so a city row can exist for a code
        // with no matching country row.
        sb.append("create table if not exists ")
                
                .append("table_roam_city")
                
                .append("(")
                .append("countryCode")
                
                .append(" varchar(8),  ")
                .append("provinceCode")
                
                .append(" varchar(256),")
                .append("cityName")
                
                .append(" varchar(128)").append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // Same shape as table_hot_search_history, plus a status column. Its char(8) type gets TEXT
        // affinity, so longer values are kept whole.
        sb.append("create table if not exists ")
                
                .append("table_roam_search_history")
                
                .append("(")
                .append("hid")
                
                .append(" INTEGER PRIMARY KEY,")
                .append("search_history")
                
                .append(" TEXT NOT NULL,")
                .append("status")
                
                .append(" char(8)").append(");");
        sqlitedatabase.execSQL(sb.toString());
        
        sb = new StringBuffer();
        // _id aliases the rowid, and both name and dns_addr are required. onUpgrade also creates
        // this table, with the same definition, when upgrading from a version below 8.
        sb.append("create table if not exists ")
                .append("table_dns_config")
                .append("(")
                .append("_id")
                .append(" INTEGER PRIMARY KEY,")
                .append("name")
                .append(" TEXT NOT NULL,")
                .append("dns_addr")
                .append(" TEXT NOT NULL")
                .append(");");
        sqlitedatabase.execSQL(sb.toString());
    }
    
    /**
     * The framework calls this when the stored version is below VERSION, so with VERSION at 9 the
     * oldVersion argument ranges from 1 to 8. For most tables the upgrade discards data instead of
     * carrying it forward, and it ends by handling the DNS table by old version. Tracing
     * oldVersion 5: the clearing block runs, then table_dns_config is created. Tracing oldVersion
     * 8: the clearing block runs, then the rows of table_dns_config are deleted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       
        Utils.writeLog("onUpgrade Database arg1=" + oldVersion + " | arg2=" + newVersion);
        StringBuffer sb = new StringBuffer();
        // The constructor always passes VERSION, which is 9, so on every upgrade this helper
        // performs this branch runs. If VERSION were raised to 10, it would be skipped, and only
        // the DNS step below would run.
        if (newVersion == 9) {
            // These first three tables are emptied without an existence check, so the upgrade
            // expects them to be present already. If one is missing, execSQL throws
            // SQLiteException, the transaction rolls back and the stored version stays unchanged.
            sb
                    .append("delete from  ")
                    .append("table_hot_search_history");
            db.execSQL(sb.toString());
            sb = new StringBuffer();
            sb.append("delete from    ").append(
                    "table_city");
            db.execSQL(sb.toString());
            sb = new StringBuffer();
            sb.append("delete from    ").append(
                    "table_package_info");
            db.execSQL(sb.toString());
            //启动广告
            
            String sql = "select count(*) as c from sqlite_master where type ='table' and name ='table_video_ad' ";
            // count(*) over sqlite_master always returns exactly one row, so moveToNext succeeds.
            // A count of 0 means the table is absent, and 1 means it exists.
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                // An existing table is emptied, but its columns are left as they were. A table
                // from an older schema that lacks a column present in the CREATE below keeps
                // lacking that column afterwards.
                if (count > 0) {
                    // At this point sb still holds the last statement that was executed, so that
                    // earlier statement is what gets written to the log.
                    Utils.writeLog("sb" + sb.toString());
                    sb = new StringBuffer();
                    sb.append("delete  from   ").append(
                            "table_video_ad");
                    db.execSQL(sb.toString());
                }else{
                    //建表
                    sb = new StringBuffer();
                    // This definition must match the one for table_video_ad in onCreate, so that
                    // fresh installs and upgraded installs end up with the same columns.
                    sb.append("CREATE TABLE IF NOT EXISTS ")
                            .append("table_video_ad")
                            .append("(")
                            .append("resouceid")
                            .append(" TEXT PRIMARY KEY,")
                            .append("resourceCode").append(" TEXT,")
                            .append("activityCode").append(" TEXT,")
                            .append("adType").append(" TEXT,")
                            .append("imgLink").append(" TEXT,")
                            .append("imgLinkDesp").append(" TEXT,")
                            .append("videoPopTitle").append(" TEXT,")
                            .append("videoURL").append(" TEXT,")
                            .append("videoFileType").append(" TEXT,")
                            .append("videoFileMD5").append(" TEXT,")
                            .append("videoFilePath").append(" TEXT,")
                            .append("videoMark").append(" TEXT,")
                            .append("videoTitle").append(" TEXT,")
                            .append("videoPlayTime").append(" TEXT,")
                            .append("imgFilePath").append(" TEXT,")
                            .append("imgFileMD5").append(" TEXT,")
                            .append("startTime").append(" TEXT,")
                            .append("endTime").append(" TEXT,")
                            .append("wlanacname").append(" TEXT,")
                            .append("wlanacip").append(" TEXT,")
                            .append("wlanuserip").append(" TEXT,")
                            .append("state").append(" TEXT,")
                            .append("standby1").append(" TEXT,")
                            .append("standby2").append(" TEXT,")
                            .append("standby3").append(" TEXT").append(");");
                    db.execSQL(sb.toString());
                }
            }
            
            
            //推荐应用
            sql = "select count(*) as c from sqlite_master where type ='table' and name ='table_recommend_app' ";
            // The same exists-then-clear-or-create check is repeated for table_recommend_app. The
            // result is reassigned to the same cursor variable.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    Utils.writeLog("sb" + sb.toString());
                    sb = new StringBuffer();
                    sb.append("delete from    ").append(
                            "table_recommend_app");
                    db.execSQL(sb.toString());
                }else{
                    sb = new StringBuffer();
                    // Recreated with the column list used in onCreate, again without any primary
                    // key.
                    sb.append("CREATE TABLE IF NOT EXISTS ")
                            .append("table_recommend_app")
                            .append("(")
                            .append("appName").append(" TEXT,")
                            .append("appSummary").append(" TEXT,")
                            .append("appDetailDesp").append(" TEXT,")
                            .append("packageName").append(" TEXT,")
                            .append("appIconUrl").append(" TEXT,")
                            .append("imageFileSuffix").append(" TEXT,")
                            .append("appDownloadUrl").append(" TEXT,")
                            .append("appFileSize").append(" TEXT,")
                            .append("versionName").append(" TEXT,")
                            .append("versionCode").append(" TEXT,")
                            .append("resouceId").append(" TEXT,")
                            .append("startTime").append(" TEXT,")
                            .append("endTime").append(" TEXT,")
                            .append("resourceCode").append(" TEXT,")
                            .append("activityCode").append(" TEXT,")
                            .append("ssid").append(" TEXT,")
                            .append("localIconUrl").append(" TEXT,")
                            .append("standby1").append(" TEXT,")
                            .append("standby2").append(" TEXT").append(");");
                    db.execSQL(sb.toString());
                }
                
            }
            
            sql = "select count(*) as c from sqlite_master where type ='table' and name ='table_ssid_config' ";
            // For table_ssid_config, a count of 1 clears every ssid row, and a count of 0 creates
            // the table with ssid as its only NOT NULL column.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    Utils.writeLog("sb" + sb.toString());
                    sb = new StringBuffer();
                    sb.append("delete from    ").append(
                            "table_ssid_config");
                    db.execSQL(sb.toString());
                }else{
                    sb = new StringBuffer();
                    sb
                            .append("CREATE TABLE IF NOT EXISTS ")
                            .append("table_ssid_config")
                            .append("(")
                            .append("ssid").append(" TEXT NOT NULL,")
                            .append("ssid_name").append(" TEXT,")
                            .append("ssid_type").append(" TEXT,")
                            .append("ssid_description")
                            .append(" TEXT,").append("url")
                            .append(" TEXT,")
                            .append("url_description")
                            .append(" TEXT,").append("ext1")
                            .append(" TEXT,").append("ext2")
                            .append(" TEXT").append(");");
                    db.execSQL(sb.toString());
                }
            }
            
            sql = "select count(*) as c from sqlite_master where type ='table' and name ='table_gov_business_status' ";
            // Clearing this table removes every stored row, including login_state and the
            // encrypted credential columns. This code does not re-seed the table afterwards.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    Utils.writeLog("sb" + sb.toString());
                    sb = new StringBuffer();
                    sb.append("delete  from   ").append(
                            "table_gov_business_status");
                    db.execSQL(sb.toString());
                }else{
                    sb = new StringBuffer();
                    sb
                            .append("CREATE TABLE IF NOT EXISTS ")
                            .append("table_gov_business_status")
                            .append("(")
                            .append("login_state")
                            .append(" INTEGER,")
                            .append("last_logined_time_count")
                            .append(" TEXT,")
                            .append("last_logined_netmeter_count")
                            .append(" TEXT,")
                            .append("last_logined_time")
                            .append(" TEXT,")
                            .append("encrypted_phone_num")
                            .append(" TEXT,")
                            .append("encrypted_password")
                            .append(" TEXT,")
                            .append("resouceinfo")
                            .append(" TEXT,")
                            .append("logout_param")
                            .append(" TEXT,")
                            .append("logout_cookie")
                            .append(" TEXT,")
                            .append("bizinfo")
                            .append(" TEXT,")
                            .append("logined_ip")
                            .append(" TEXT,")
                            .append("update_recommend_time")
                            .append(" TEXT,")
                            .append("ssid").append(" TEXT,")
                            .append("ssidType").append(" INTEGER,")
                            .append("province").append(" TEXT,")
                            .append("ext1").append(" TEXT,")
                            .append("ext2").append(" TEXT").append(");");
                    db.execSQL(sb.toString());
                }
            }
            
            sql = "select count(*) as c from sqlite_master where type ='table' and name ='table_ssid_info' ";
            // table_ssid_info follows the same pattern: existing rows are deleted, or the table is
            // created from the onCreate column list.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    Utils.writeLog("sb" + sb.toString());
                    sb = new StringBuffer();
                    sb.append("delete  from   ").append(
                            "table_ssid_info");
                    db.execSQL(sb.toString());
                }else{
                    sb = new StringBuffer();
                    sb
                            .append("CREATE TABLE IF NOT EXISTS ")
                            .append("table_ssid_info")
                            .append("(")
                            .append("provinceId").append(" TEXT,")
                            .append("cityCode").append(" TEXT,")
                            .append("groupName").append(" TEXT,")
                            .append("ssid").append(" TEXT,")
                            .append("ssid_type").append(" TEXT,")
                            .append("authType").append(" TEXT,")
                            .append("ext1").append(" TEXT,")
                            .append("ext2").append(" TEXT")
                            .append(");");
                    db.execSQL(sb.toString());
                }
            }
            
            sql = "select count(*) as c from sqlite_master where type ='table' and name ='table_ssid_info_update_time' ";
            // Clearing table_ssid_info_update_time drops every stored lastTime value along with
            // the ssid rows cleared above.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    Utils.writeLog("sb" + sb.toString());
                    sb = new StringBuffer();
                    sb.append("delete  from   ").append(
                            "table_ssid_info_update_time");
                    db.execSQL(sb.toString());
                }else{
                    sb = new StringBuffer();
                    sb
                            .append("CREATE TABLE IF NOT EXISTS ")
                            .append("table_ssid_info_update_time")
                            .append("(")
                            .append("provinceId").append(" TEXT,")
                            .append("cityCode").append(" TEXT,")
                            .append("lastTime").append(" TEXT,")
                            .append("ext1").append(" TEXT,")
                            .append("ext2").append(" TEXT")
                            .append(");");
                    db.execSQL(sb.toString());
                }
            }
            
            sql = "select count(*) as c from sqlite_master where type ='table' and name ='table_roaming_tips' ";
            // Existing roaming tip rows, with their lastTipDate values, are deleted. Otherwise the
            // table is created with the same DATE column as in onCreate.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    Utils.writeLog("sb" + sb.toString());
                    sb = new StringBuffer();
                    sb.append("delete from    ").append(
                            "table_roaming_tips");
                    db.execSQL(sb.toString());
                }else{
                    sb = new StringBuffer();
                    sb.append("CREATE TABLE IF NOT EXISTS ")
                            .append("table_roaming_tips")
                            .append("(").append("ssid")
                            .append(" TEXT,")
                            .append("lastTipDate")
                            .append(" DATE,").append("ext1")
                            .append(" TEXT,").append("ext2")
                            .append(" TEXT").append(");");
                    db.execSQL(sb.toString());
                }
            }
            
            sql = "select count(*) as c from sqlite_master where type ='table' and name ='table_roam_country' ";
            // The roaming country table uses the varchar and DATETIME declarations from onCreate,
            // so the column affinities match on both paths.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    Utils.writeLog("sb" + sb.toString());
                    sb = new StringBuffer();
                    sb.append("delete  from   ").append(
                            "table_roam_country");
                    db.execSQL(sb.toString());
                }else{
                    sb = new StringBuffer();
                    sb
                            .append("create table if not exists ")
                            
                            .append("table_roam_country")
                            
                            .append("(")
                            .append("countryCode")
                            
                            .append(" varchar(8), ")
                            .append("countryName")
                            
                            .append(" varchar(256),  ")
                            .append("countryName_CN")
                            
                            .append(" varchar(512), ")
                            .append("ssid")
                            
                            .append(" varchar(64),  ")
                            .append("operatorName")
                            
                            .append(" varchar(128),  ")
                            .append("authType")
                            
                            .append(" varchar(64),  ")
                            .append("rate")
                            
                            .append(" varchar(128),")
                            .append("queryTime")
                            
                            .append(" DATETIME")
                            .append(");");
                    db.execSQL(sb.toString());
                }
            }
            
            sql = "select count(*) as c from sqlite_master where type ='table' and name ='table_roam_city' ";
            // table_roam_city is checked separately from the country table, so either one can be
            // cleared while the other is created.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    Utils.writeLog("sb" + sb.toString());
                    sb = new StringBuffer();
                    sb.append("delete  from   ").append(
                            "table_roam_city");
                    db.execSQL(sb.toString());
                }else{
                    sb = new StringBuffer();
                    sb
                            .append("create table if not exists ")
                            
                            .append("table_roam_city")
                            
                            .append("(")
                            .append("countryCode")
                            
                            .append(" varchar(8),  ")
                            .append("provinceCode")
                            
                            .append(" varchar(256),")
                            .append("cityName")
                            
                            .append(" varchar(128) ").append(");");
                    // The trailing space after varchar(128) is ignored by SQLite, so this schema
                    // is equivalent to the one in onCreate.
                    db.execSQL(sb.toString());
                }
            }
            
            sql = "select count(*) as c from sqlite_master where type ='table' and name ='table_roam_search_history' ";
            // This is the last table in the clearing block. After it, every table handled in this
            // branch is either empty or newly created.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    Utils.writeLog("sb" + sb.toString());
                    sb = new StringBuffer();
                    sb.append("delete from    ").append(
                            "table_roam_search_history");
                    db.execSQL(sb.toString());
                }else{
                    sb = new StringBuffer();
                    sb
                            .append("create table if not exists ")
                            
                            .append("table_roam_search_history")
                            
                            .append("(")
                            .append("hid")
                            
                            .append(" INTEGER PRIMARY KEY,")
                            .append("search_history")
                            
                            .append(" TEXT NOT NULL,")
                            .append("status")
                            
                            .append(" char(8)").append(");");
                    db.execSQL(sb.toString());
                }
            }
            
            // The flag is set only when the version-9 branch has run, and it is set after all the
            // statements above have succeeded. It is a static field, so the value lasts only for
            // the current process.
            Constant.ENCRIPT_IN_VERSIONCODE=true;
        }
        // Versions below 8 never had the DNS table, so it is created here, empty, with the same
        // definition used in onCreate.
        if (oldVersion < 8 ) {
            //增加dns配准
            sb = new StringBuffer();
            sb
                    .append("create table if not exists ")
                    
                    .append("table_dns_config")
                    
                    .append("(")
                    .append("_id")
                    
                    .append(" INTEGER PRIMARY KEY,")
                    .append("name")
                    
                    .append(" TEXT NOT NULL,")
                    .append("dns_addr")
                    
                    .append(" TEXT NOT NULL")
                    .append(");");
            // IF NOT EXISTS makes this statement harmless if the table was somehow created
            // already.
            db.execSQL(sb.toString());
        }else if(oldVersion ==8 && newVersion > 8){
            // 从版本8升级时清空dns配置
            sb = new StringBuffer();
            // Because onUpgrade is only called with oldVersion below newVersion (9), oldVersion 8
            // is the only case that reaches this branch, and the newVersion > 8 test always holds
            // for it. The table is kept but all its rows are removed.
            sb
                    .append("delete  from   ")
                    
                    .append("table_dns_config");
            db.execSQL(sb.toString());
        }
    }
}
