/*
 * Creates, clears and deletes the local SQLite database file g3_ewalk.db through the Android
 * SQLiteOpenHelper lifecycle. When the file is first opened, onCreate builds fourteen tables with
 * CREATE TABLE IF NOT EXISTS. When the stored schema version is below 9, onUpgrade runs instead:
 * it clears or recreates those tables and sets Constant.debugMode. The column layouts are written
 * out twice, once in onCreate and once in onUpgrade, so any change to a table must be made in both
 * places or fresh and upgraded installs will end up with different schemas.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.cmccwifi.define.Constant;

/**
 * Each SQL statement is built by appending fragments to a fresh StringBuffer and running it with
 * execSQL. A new buffer is needed before each statement because append only adds text; reusing a
 * filled buffer would glue two statements together.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Schema version handed to SQLiteOpenHelper. The helper compares it with the version stored in
	 * the file: a new file triggers onCreate, and a lower stored version triggers onUpgrade with
	 * newVersion equal to this value. Raising it is what makes onUpgrade run on existing installs,
	 * so the checks on newVersion in onUpgrade must be kept in step with it.
	 */
	private static final int VERSION = 9;//数据库版本号
    private Context mContext;
    /**
     * File name used both by the constructor and by deleteDatabase. It is public, static and not
     * final, so reassigning it before a helper is built changes which file that helper opens and
     * deletes.
     */
    public static String dbBase = "g3_ewalk.db";

    /**
     * No cursor factory is passed (null), so the platform's default cursors are used. The database
     * itself is opened lazily, on the first getReadableDatabase or getWritableDatabase call, and
     * onCreate or onUpgrade runs at that point rather than here.
     */
    public DatabaseHelper(Context context) {      
        super(context, dbBase, null, VERSION);
        mContext = context;
    }
    /**
     * Deletes the whole file named by dbBase through the given Context and returns that call's
     * result, true only when a file was removed. Every table and row goes with it, and the next
     * open of a helper runs onCreate again with the full set of tables.
     */
    public boolean deleteDatabase(Context context){
    	return context.deleteDatabase(dbBase);
    }
    /**
     * Runs once, when the file has no schema version yet. Each CREATE uses IF NOT EXISTS, so a
     * table that is already present is left as it is instead of causing an error. Tables are
     * created in sequence, and execSQL runs one statement per call, so each table needs its own
     * buffer and its own execSQL.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil2.logInfo("DatabaseHelper", "onCreate Database");
		CmccWifiUtils.logMessage("onCreate Database");
		// One buffer variable is shared by every statement in this method and reassigned before
		// each one.
		StringBuffer sb;
		//热门联网中的热门搜索。
		sb = new StringBuffer();
        // Hot-search history: hid is INTEGER PRIMARY KEY, so in SQLite it aliases the rowid. An
        // insert that leaves hid null gets the next free id, for example 4 when the highest
        // existing hid is 3.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("table_hot_search_history");
        sb.append("(");
        // The column name and its type clause are appended as separate fragments, and the comma
        // between columns sits at the end of each type fragment. The last column's type must have
        // no trailing comma or the statement fails to parse.
        sb.append("hid");
        sb.append(" INTEGER PRIMARY KEY,");
        sb.append("search_history");
        sb.append(" TEXT NOT NULL");
        sb.append(");");
        // search_history is NOT NULL, so an insert without it fails with a constraint error
        // instead of storing an empty row.
        db.execSQL(sb.toString());
        
        //city information
        sb = new StringBuffer();
        // City table keyed by cid; pid and city_name are required, while city_pinyin and
        // is_default may be null.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("table_city");
        sb.append("(");
        // Because cid is INTEGER PRIMARY KEY, inserting a cid that already exists fails with a
        // uniqueness error unless the insert uses a conflict strategy such as REPLACE.
        sb.append("cid");                //city id,主键
        sb.append(" INTEGER PRIMARY KEY,");
        sb.append("pid");               //city pid，非主键
        sb.append(" INTEGER NOT NULL,");
        sb.append("city_name");              //city name
        sb.append(" TEXT NOT NULL,");
        sb.append("city_pinyin");            //city pinyin
        sb.append(" TEXT,");
        sb.append("is_default");         //city 是否默认名称
        sb.append(" INTEGER");
        sb.append(");");
        // is_default is stored as INTEGER, and SQLite has no separate boolean type, so any flag
        // kept here is a plain number.
        db.execSQL(sb.toString());
        
        //套餐表
        sb = new StringBuffer();
        // Package table with nineteen columns and no primary key, so identical rows can be
        // inserted more than once; removing duplicates is left to whoever writes the rows.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("table_package_info");
        sb.append("(");
        // Every column here is TEXT except packageInfoOrder, so prices, flow sizes and durations
        // come back as strings and must be parsed by the reader.
        sb.append("pkgCode");			//1 套餐编码
        sb.append(" TEXT,");             
        sb.append("pkgName");			//2 套餐名字 
        sb.append(" TEXT,");             
        sb.append("pkgDesc");            //3 套餐描述
        sb.append(" TEXT,");             
        sb.append("pkgPrice");           //4 套餐价格
        sb.append(" TEXT,");             
        sb.append("pkgFlow");            //5 流量套餐的流量大小
        sb.append(" TEXT,");             
        sb.append("pkgTimelong");        //6 包月的时长
        sb.append(" TEXT,");             
        sb.append("pkgUnit");       //7 包月的时长的单位字段
        sb.append(" TEXT,");                     
        sb.append("pkgSMSOrder");              //8 短信订购指令
        sb.append(" TEXT,");
        sb.append("ktCommend");                      //9 开通指令
        sb.append(" TEXT,");
        sb.append("ktPort");                      //10 开通营业厅
        sb.append(" TEXT,");                     
        sb.append("qxCommend");                      //11 取消指令
        sb.append(" TEXT,");
        sb.append("qxPort");                      //12 取消营业厅
        sb.append(" TEXT,");   
        sb.append("effTime");                      //13 生效时间
        sb.append(" TEXT,");   
        sb.append("endTime");                          //14 失效时间
        sb.append(" TEXT,");   
        sb.append("belongPro");                          //15 套餐所属省份
        sb.append(" TEXT,");   
        sb.append("provinceName");                          //16 所属省份名
        sb.append(" TEXT,");   
        // packageInfoOrder is the only INTEGER column in this table, so ordering by it sorts
        // numerically; sorting by any TEXT column would sort strings, for example "10" before "9".
        sb.append("packageInfoOrder");                          //17 序号
        sb.append(" INTEGER,");   
        sb.append("pkgType");                          //18 套餐类型
        sb.append(" TEXT,");
        sb.append("typeDesc");                          //19 套餐类型描述
        sb.append(" TEXT");
        sb.append(");");
        // The statement ends with the typeDesc type clause, which has no comma, followed by the
        // closing parenthesis.
        db.execSQL(sb.toString());
 
        
        //视频广告表
        sb = new StringBuffer();
        // Video ad table keyed by the TEXT column resouceid; that spelling is the real column name
        // and queries must use it exactly.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("table_video_ad");
        sb.append("(");
        // A TEXT PRIMARY KEY is unique but does not alias the rowid, so inserting an existing
        // resouceid fails unless a conflict strategy is given.
        sb.append("resouceid");
        sb.append(" TEXT PRIMARY KEY,");           
        sb.append("resourceCode");
        sb.append(" TEXT,");
        sb.append("activityCode");
        sb.append(" TEXT,");     
        sb.append("adType");
        sb.append(" TEXT,");
        sb.append("imgLink");
        sb.append(" TEXT,");       
        sb.append("imgLinkDesp");
        sb.append(" TEXT,");
        sb.append("videoPopTitle");
        sb.append(" TEXT,");     
        sb.append("videoURL");
        sb.append(" TEXT,"); 
        sb.append("videoFileType");
        sb.append(" TEXT,");
        sb.append("videoFileMD5");
        sb.append(" TEXT,"); 
        sb.append("videoFilePath");
        sb.append(" TEXT,");
        sb.append("videoMark");
        sb.append(" TEXT,");   
        sb.append("videoTitle");
        sb.append(" TEXT,"); 
        sb.append("videoPlayTime");
        sb.append(" TEXT,");   
        sb.append("imgFilePath");
        sb.append(" TEXT,");  
        sb.append("imgFileMD5");
        sb.append(" TEXT,"); 
        sb.append("startTime");
        sb.append(" TEXT,");   
        sb.append("endTime");
        sb.append(" TEXT,");  
        sb.append("wlanacname");
        sb.append(" TEXT,");  
        sb.append("wlanacip");
        sb.append(" TEXT,"); 
        sb.append("wlanuserip");
        sb.append(" TEXT,");  
        sb.append("state");
        sb.append(" TEXT,");  
        sb.append("standby1");
        sb.append(" TEXT,");  
        sb.append("standby2");
        sb.append(" TEXT,");  
        sb.append("standby3");
        sb.append(" TEXT");  
        sb.append(");");
        // The three standby columns have no constraints and are created alongside the others, so
        // later code can use them without altering the table.
        db.execSQL(sb.toString());
        
        //应用推荐APK表
        sb = new StringBuffer();
        // Recommended-app table with no primary key; several rows may share the same packageName.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("table_recommend_app");
        sb.append("(");
        sb.append("appName");
        sb.append(" TEXT,");           
        sb.append("appSummary");
        sb.append(" TEXT,");
        sb.append("appDetailDesp");
        sb.append(" TEXT,");     
        sb.append("packageName");
        sb.append(" TEXT,");
        sb.append("appIconUrl");
        sb.append(" TEXT,");       
        sb.append("imageFileSuffix");
        sb.append(" TEXT,");
        sb.append("appDownloadUrl");
        sb.append(" TEXT,");     
        sb.append("appFileSize");
        sb.append(" TEXT,"); 
        sb.append("versionName");
        sb.append(" TEXT,");
        sb.append("versionCode");
        sb.append(" TEXT,"); 
        // resouceId here is spelled with a capital I, unlike resouceid in table_video_ad. SQLite
        // matches column names case-insensitively, but the spelling should be kept the same as
        // here.
        sb.append("resouceId");
        sb.append(" TEXT,");
        sb.append("startTime");
        sb.append(" TEXT,");   
        sb.append("endTime");
        sb.append(" TEXT,"); 
        sb.append("resourceCode");
        sb.append(" TEXT,");   
        sb.append("activityCode");
        sb.append(" TEXT,");  
        sb.append("ssid");
        sb.append(" TEXT,"); 
        sb.append("localIconUrl");
        sb.append(" TEXT,");   
        sb.append("standby1");
        sb.append(" TEXT,"); 
        sb.append("standby2");
        sb.append(" TEXT");  
        sb.append(");");
        db.execSQL(sb.toString());

        //SSID配置表
        sb = new StringBuffer();
        // SSID configuration table; only ssid is NOT NULL, and it is not a key, so one ssid may
        // appear in several rows.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("table_ssid_config");
        sb.append("(");
        // Leaving ssid out of an insert makes it fail with a NOT NULL constraint error.
        sb.append("ssid");				//ssid名称，   
        sb.append(" TEXT NOT NULL,");           
        sb.append("ssid_name");				//ssid描述
        sb.append(" TEXT,");
        sb.append("ssid_type");               //ssid类型
        sb.append(" TEXT,");     
        sb.append("ssid_description");                      //ssid描述
        sb.append(" TEXT,");
        sb.append("url");				    //URL
        sb.append(" TEXT,");       
        sb.append("url_description");				//url描述    
        sb.append(" TEXT,");
        sb.append("ext1");              //保留字段1
        sb.append(" TEXT,");     
        sb.append("ext2");                   //保留字段2
        sb.append(" TEXT"); 
        sb.append(");");
        db.execSQL(sb.toString());
        
        //政务网业务表
        sb = new StringBuffer();
        // Login status table with no key and no NOT NULL columns, so every column may be null and
        // several rows may coexist.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("table_gov_business_status");
        sb.append("(");
        sb.append("login_state");
        sb.append(" INTEGER,");           
        sb.append("last_logined_time_count");
        sb.append(" TEXT,");
        sb.append("last_logined_netmeter_count");
        sb.append(" TEXT,");     
        sb.append("last_logined_time");
        sb.append(" TEXT,");
        // The column names say these values are encrypted, but this code stores whatever TEXT it
        // is given; any encryption has to happen before the insert.
        sb.append("encrypted_phone_num");
        sb.append(" TEXT,");       
        sb.append("encrypted_password");
        sb.append(" TEXT,");
        sb.append("resouceinfo");
        sb.append(" TEXT,");     
        sb.append("logout_param");
        sb.append(" TEXT,"); 
        sb.append("logout_cookie");
        sb.append(" TEXT,");
        sb.append("bizinfo");
        sb.append(" TEXT,"); 
        sb.append("logined_ip");
        sb.append(" TEXT,");
        sb.append("update_recommend_time");             
        sb.append(" TEXT,");   
        sb.append("ssid");
        sb.append(" TEXT,");  
        sb.append("ssidType");
        sb.append(" INTEGER,"); 
        sb.append("province");
        sb.append(" TEXT,"); 
        sb.append("ext1");
        sb.append(" TEXT,"); 
        sb.append("ext2");
        sb.append(" TEXT");  
        sb.append(");");
        db.execSQL(sb.toString());
        
        //省份上网配置ssid
        sb = new StringBuffer();
        // Per-province SSID list keyed by nothing; rows are told apart only by their provinceId,
        // cityCode and ssid values.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("table_ssid_info");
        sb.append("(");
        sb.append("provinceId");					//省份编码
        sb.append(" TEXT,");           
        sb.append("cityCode");				//地市编码 
        sb.append(" TEXT,");
        sb.append("groupName");               //ssid分组名称
        sb.append(" TEXT,");     
        sb.append("ssid");                      //SSID名称
        sb.append(" TEXT,");
        sb.append("ssid_type");				    //SSID类型
        sb.append(" TEXT,");       
        sb.append("authType");				//认证类型
        sb.append(" TEXT,");
        sb.append("ext1");              //保留字段1
        sb.append(" TEXT,");     
        sb.append("ext2");                   //保留字段2
        sb.append(" TEXT"); 
        sb.append(");");
        db.execSQL(sb.toString());
        
        //省份下对应地市最后更新时间表
        sb = new StringBuffer();
        // Holds one lastTime value per province and city pair as TEXT. With no unique constraint,
        // keeping a single row per pair depends on the code that writes it.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("table_ssid_info_update_time");
        sb.append("(");
        sb.append("provinceId");					//省份编码
        sb.append(" TEXT,");           
        sb.append("cityCode");				//地市编码 
        sb.append(" TEXT,");
        sb.append("lastTime");               //上次更新时间
        sb.append(" TEXT,");     
        sb.append("ext1");                      //保留字段1
        sb.append(" TEXT,");
        sb.append("ext2");				    //保留字段2
        sb.append(" TEXT");         
        sb.append(");");
        db.execSQL(sb.toString());
        
        //漫游提示表
        sb = new StringBuffer();
        // Roaming-tip table with one row per ssid by convention only, since ssid is not unique.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("table_roaming_tips");
        sb.append("(");
        sb.append("ssid");				//ssid名称，   
        sb.append(" TEXT,");           
        // DATE is not a native SQLite type; a column declared DATE gets NUMERIC affinity, so the
        // stored value keeps whatever form it was written in, such as text or a number.
        sb.append("lastTipDate");				//上次提示日期
        sb.append(" DATE,");
        sb.append("ext1");               //保留字段
        sb.append(" TEXT,");     
        sb.append("ext2");                      
        sb.append(" TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
        
        //国际漫游国家表
        sb = new StringBuffer();
		// Keywords are written in lower case here; SQLite keywords are case-insensitive, so this
		// runs the same as the upper-case statements above.
		sb.append("create table if not exists ");
        sb.append("table_roam_country");
        sb.append("(");
        sb.append("countryCode");
        // SQLite does not enforce varchar lengths, so a countryCode longer than eight characters
        // is stored whole; the number in parentheses only gives the column TEXT affinity.
        sb.append(" varchar(8), ");           
        sb.append("countryName");
        sb.append(" varchar(256),  ");
        sb.append("countryName_CN");               
        sb.append(" varchar(512), ");     
        sb.append("ssid");                      
        sb.append(" varchar(64),  ");
        sb.append("operatorName");				    
        sb.append(" varchar(128),  ");       
        sb.append("authType");				
        sb.append(" varchar(64),  ");
        sb.append("rate");              
        sb.append(" varchar(128),");     
        sb.append("queryTime");                  
        sb.append(" DATETIME");
        sb.append(");");
        db.execSQL(sb.toString());
        
        //国际漫游城市表
        sb = new StringBuffer();
		// City table for roaming, linked to table_roam_country through countryCode only by
		// matching values; no foreign key is declared.
		sb.append("create table if not exists ");
        sb.append("table_roam_city");
        sb.append("(");
        sb.append("countryCode");
        sb.append(" varchar(8),  ");           
        sb.append("provinceCode");
        sb.append(" varchar(256),");
        sb.append("cityName");               
        sb.append(" varchar(128)");     
        sb.append(");");
        db.execSQL(sb.toString());
       
        //国际漫游搜索历史表
        sb = new StringBuffer();
        // Same layout as table_hot_search_history plus a status column.
        sb.append("create table if not exists ");
        sb.append("table_roam_search_history");
        sb.append("(");
        // hid again aliases the rowid, so a null hid on insert receives a new id automatically.
        sb.append("hid");
        sb.append(" INTEGER PRIMARY KEY,");
        sb.append("search_history");
        sb.append(" TEXT NOT NULL,");
        // char(8) also gets TEXT affinity, and its length is not enforced or padded.
        sb.append("status");
        sb.append(" char(8)");
        sb.append(");");
        db.execSQL(sb.toString());
        
        //DNS table
        sb = new StringBuffer();
        // DNS table keyed by _id, the column name Android cursor adapters look for.
        sb.append("create table if not exists ");
        sb.append("table_dns_config");
        sb.append("(");
        // _id INTEGER PRIMARY KEY aliases the rowid, so adapters that require an _id column can
        // bind this table directly.
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY,");
        sb.append("name");
        sb.append(" TEXT NOT NULL,");
        sb.append("dns_addr");
        sb.append(" TEXT NOT NULL");
        sb.append(");");
        // Both name and dns_addr are NOT NULL, so every DNS entry must have both.
        db.execSQL(sb.toString());
	}
	/**
	 * Runs when the stored version is lower than VERSION. Part one applies only when newVersion is
	 * 9 and empties or creates the data tables. Part two depends only on oldVersion and handles
	 * table_dns_config. Tracing 7 to 9: the newVersion block runs, then oldVersion < 8 creates
	 * table_dns_config. Tracing 8 to 9: the same block runs, then the DNS rows are deleted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs both version numbers before any change, so the log shows which upgrade path was
		// taken.
		CmccWifiUtils.logMessage("onUpgrade Database arg1="+oldVersion+" | arg2="+newVersion);
		StringBuffer sb;
		Cursor c;
		// The first buffer is created before the version check, so later code that reads sb always
		// finds a non-null buffer.
		sb = new StringBuffer();
		// newVersion is the VERSION passed to the constructor, currently 9, so this block runs on
		// every upgrade. If VERSION is raised without changing this check, the whole block is
		// skipped.
		if(newVersion == 9){
			//热门联网中的热门搜索。
			sb.append("delete from  ");
			// The first three tables are emptied with DELETE FROM and no existence check. Their
			// rows are removed, but their structure and any rowid counters are kept.
			sb.append("table_hot_search_history");
	        db.execSQL(sb.toString());
	        
	        //city information
	        sb = new StringBuffer();
	        sb.append("delete from    ");
	        sb.append("table_city");
	        db.execSQL(sb.toString());
	        
	        //套餐表
	        sb = new StringBuffer();
	        sb.append("delete from    ");
	        sb.append("table_package_info");
	        db.execSQL(sb.toString());
	 
	        //视频广告表
	        c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{"table_video_ad"});
	        // moveToNext moves to that single row. Since count(*) always yields a row, this branch
	        // is always entered.
	        if (c.moveToNext()) {
	         int count = c.getInt(0);
	         // An existing table is only emptied, not dropped. Its columns stay as they were, so a
	         // column added to the CREATE below reaches only databases where the table was
	         // missing.
	         if (count > 0) {
	        	 // sb still holds the previous statement at this point, because it is reassigned
	        	 // on the next line, so the log shows the last SQL that was run.
	        	 CmccWifiUtils.logMessage("sb"+sb.toString());
	        	 sb = new StringBuffer();
	        	 sb.append("delete  from   ");
		        sb.append("table_video_ad");
		        db.execSQL(sb.toString());
	         }else{
	        	 sb = new StringBuffer();
	             sb.append("CREATE TABLE IF NOT EXISTS ");
	             sb.append("table_video_ad");
	             sb.append("(");
	             sb.append("resouceid");
	             sb.append(" TEXT PRIMARY KEY,");           
	             sb.append("resourceCode");
	             sb.append(" TEXT,");
	             sb.append("activityCode");
	             sb.append(" TEXT,");     
	             sb.append("adType");
	             sb.append(" TEXT,");
	             sb.append("imgLink");
	             sb.append(" TEXT,");       
	             sb.append("imgLinkDesp");
	             sb.append(" TEXT,");
	             sb.append("videoPopTitle");
	             sb.append(" TEXT,");     
	             sb.append("videoURL");
	             sb.append(" TEXT,"); 
	             sb.append("videoFileType");
	             sb.append(" TEXT,");
	             sb.append("videoFileMD5");
	             sb.append(" TEXT,"); 
	             sb.append("videoFilePath");
	             sb.append(" TEXT,");
	             sb.append("videoMark");
	             sb.append(" TEXT,");   
	             sb.append("videoTitle");
	             sb.append(" TEXT,"); 
	             sb.append("videoPlayTime");
	             sb.append(" TEXT,");   
	             sb.append("imgFilePath");
	             sb.append(" TEXT,");  
	             sb.append("imgFileMD5");
	             sb.append(" TEXT,"); 
	             sb.append("startTime");
	             sb.append(" TEXT,");   
	             sb.append("endTime");
	             sb.append(" TEXT,");  
	             sb.append("wlanacname");
	             sb.append(" TEXT,");  
	             sb.append("wlanacip");
	             sb.append(" TEXT,"); 
	             sb.append("wlanuserip");
	             sb.append(" TEXT,");  
	             sb.append("state");
	             sb.append(" TEXT,");  
	             sb.append("standby1");
	             sb.append(" TEXT,");  
	             sb.append("standby2");
	             sb.append(" TEXT,");  
	             sb.append("standby3");
	             sb.append(" TEXT");  
	             sb.append(");");
	             db.execSQL(sb.toString());
			}
	         } 
	        // Same check for the recommended-app table. The cursor variable c is reassigned, so
	        // each query needs its own moveToNext before it is read.
	        c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{"table_recommend_app"});
	        if (c.moveToNext()) {
	         int count = c.getInt(0);
	         if (count > 0) {
	        	 CmccWifiUtils.logMessage("sb"+sb.toString());
	        	 sb = new StringBuffer();
	        	 sb.append("delete from    ");
	        	 sb.append("table_recommend_app");
	        	 db.execSQL(sb.toString());
	         }else{
	        	//应用推荐APK表
					 sb = new StringBuffer();
				        sb.append("CREATE TABLE IF NOT EXISTS ");
				        sb.append("table_recommend_app");
				        sb.append("(");
				        sb.append("appName");
				        sb.append(" TEXT,");           
				        sb.append("appSummary");
				        sb.append(" TEXT,");
				        sb.append("appDetailDesp");
				        sb.append(" TEXT,");     
				        sb.append("packageName");
				        sb.append(" TEXT,");
				        sb.append("appIconUrl");
				        sb.append(" TEXT,");       
				        sb.append("imageFileSuffix");
				        sb.append(" TEXT,");
				        sb.append("appDownloadUrl");
				        sb.append(" TEXT,");     
				        sb.append("appFileSize");
				        sb.append(" TEXT,"); 
				        sb.append("versionName");
				        sb.append(" TEXT,");
				        sb.append("versionCode");
				        sb.append(" TEXT,"); 
				        sb.append("resouceId");
				        sb.append(" TEXT,");
				        sb.append("startTime");
				        sb.append(" TEXT,");   
				        sb.append("endTime");
				        sb.append(" TEXT,"); 
				        sb.append("resourceCode");
				        sb.append(" TEXT,");   
				        sb.append("activityCode");
				        sb.append(" TEXT,");  
				        sb.append("ssid");
				        sb.append(" TEXT,"); 
				        sb.append("localIconUrl");
				        sb.append(" TEXT,");   
				        sb.append("standby1");
				        sb.append(" TEXT,"); 
				        sb.append("standby2");
				        sb.append(" TEXT");  
				        sb.append(");");
				        db.execSQL(sb.toString());
	         }
	         } 
	        
	        //SSID配置表
	        c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{"table_ssid_config"});
	        if (c.moveToNext()) {
	         int count = c.getInt(0);
	         if (count > 0) {
	        	 CmccWifiUtils.logMessage("sb"+sb.toString());
	        	 sb = new StringBuffer();
	        	 sb.append("delete from    ");
	        	 sb.append("table_ssid_config");
	        	 db.execSQL(sb.toString());
	         }else{
	        	sb = new StringBuffer();
	        	sb.append("CREATE TABLE IF NOT EXISTS ");
	        	sb.append("table_ssid_config");
	        	sb.append("(");
	        	sb.append("ssid");				//ssid名称，   
	        	sb.append(" TEXT NOT NULL,");           
	        	sb.append("ssid_name");				//ssid描述
	        	sb.append(" TEXT,");
	        	sb.append("ssid_type");               //ssid类型
	        	sb.append(" TEXT,");     
	        	sb.append("ssid_description");                      //ssid描述
	        	sb.append(" TEXT,");
	        	sb.append("url");				    //URL
	        	sb.append(" TEXT,");       
	        	sb.append("url_description");				//url描述    
	        	sb.append(" TEXT,");
	        	sb.append("ext1");              //保留字段1
	        	sb.append(" TEXT,");     
	        	sb.append("ext2");                   //保留字段2
	        	sb.append(" TEXT"); 
	        	sb.append(");");
	        	db.execSQL(sb.toString());
         		}
         	} 
			
	        //政务网业务表
	        c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{"table_gov_business_status"});
	        if (c.moveToNext()) {
	         int count = c.getInt(0);
	         if (count > 0) {
	        	 CmccWifiUtils.logMessage("sb"+sb.toString());
	        	 sb = new StringBuffer();
	        	 sb.append("delete  from   ");
	        	 sb.append("table_gov_business_status");
	        	 db.execSQL(sb.toString());
	         }else{
	        	 sb = new StringBuffer();
	 	        sb.append("CREATE TABLE IF NOT EXISTS ");
	 	        sb.append("table_gov_business_status");
	 	        sb.append("(");
	 	        sb.append("login_state");
	 	        sb.append(" INTEGER,");           
	 	        sb.append("last_logined_time_count");
	 	        sb.append(" TEXT,");
	 	        sb.append("last_logined_netmeter_count");
	 	        sb.append(" TEXT,");     
	 	        sb.append("last_logined_time");
	 	        sb.append(" TEXT,");
	 	        sb.append("encrypted_phone_num");
	 	        sb.append(" TEXT,");       
	 	        sb.append("encrypted_password");
	 	        sb.append(" TEXT,");
	 	        sb.append("resouceinfo");
	 	        sb.append(" TEXT,");     
	 	        sb.append("logout_param");
	 	        sb.append(" TEXT,"); 
	 	        sb.append("logout_cookie");
	 	        sb.append(" TEXT,");
	 	        sb.append("bizinfo");
	 	        sb.append(" TEXT,"); 
	 	        sb.append("logined_ip");
	 	        sb.append(" TEXT,");
	 	        sb.append("update_recommend_time");             
	 	        sb.append(" TEXT,");   
	 	        sb.append("ssid");
	 	        sb.append(" TEXT,");  
	 	        sb.append("ssidType");
	 	        sb.append(" INTEGER,"); 
	 	        sb.append("province");
	 	        sb.append(" TEXT,"); 
	 	        sb.append("ext1");
	 	        sb.append(" TEXT,"); 
	 	        sb.append("ext2");
	 	        sb.append(" TEXT");  
	 	        sb.append(");");
	 	        db.execSQL(sb.toString());
	         }
	         } 
	        
	        //省份上网配置ssid
	        c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{"table_ssid_info"});
	        if (c.moveToNext()) {
	         int count = c.getInt(0);
	         if (count > 0) {
	        	 CmccWifiUtils.logMessage("sb"+sb.toString());
		        sb = new StringBuffer();
		    	 sb.append("delete  from   ");
		    	 sb.append("table_ssid_info");
		    	 db.execSQL(sb.toString());
		          
	         }else{
	        	 sb = new StringBuffer();
	 	        sb.append("CREATE TABLE IF NOT EXISTS ");
	 	        sb.append("table_ssid_info");
	 	        sb.append("(");
	 	        sb.append("provinceId");					//省份编码
	 	        sb.append(" TEXT,");           
	 	        sb.append("cityCode");				//地市编码 
	 	        sb.append(" TEXT,");
	 	        sb.append("groupName");               //ssid分组名称
	 	        sb.append(" TEXT,");     
	 	        sb.append("ssid");                      //SSID名称
	 	        sb.append(" TEXT,");
	 	        sb.append("ssid_type");				    //SSID类型
	 	        sb.append(" TEXT,");       
	 	        sb.append("authType");				//认证类型
	 	        sb.append(" TEXT,");
	 	        sb.append("ext1");              //保留字段1
	 	        sb.append(" TEXT,");     
	 	        sb.append("ext2");                   //保留字段2
	 	        sb.append(" TEXT"); 
	 	        sb.append(");");
	 	        db.execSQL(sb.toString());
	         }
	         } 
	        
	        //省份下对应地市最后更新时间表
	        c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{"table_ssid_info_update_time"});
	        if (c.moveToNext()) {
	         int count = c.getInt(0);
	         if (count > 0) {
	        	 CmccWifiUtils.logMessage("sb"+sb.toString());
	        	 sb = new StringBuffer();
		    	 sb.append("delete  from   ");
		    	 sb.append("table_ssid_info_update_time");
		    	 db.execSQL(sb.toString());
		          
	         }else{
	        	 sb = new StringBuffer();
		 	        sb.append("CREATE TABLE IF NOT EXISTS ");
		 	        sb.append("table_ssid_info_update_time");
		 	        sb.append("(");
		 	        sb.append("provinceId");					//省份编码
		 	        sb.append(" TEXT,");           
		 	        sb.append("cityCode");				//地市编码 
		 	        sb.append(" TEXT,");
		 	        sb.append("lastTime");               //上次更新时间
		 	        sb.append(" TEXT,");     
		 	        sb.append("ext1");                      //保留字段1
		 	        sb.append(" TEXT,");
		 	        sb.append("ext2");				    //保留字段2
		 	        sb.append(" TEXT");         
		 	        sb.append(");");
		 	        db.execSQL(sb.toString());  
	         }
	         }
	        
	        //漫游提示表
	        c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{"table_roaming_tips"});
	        if (c.moveToNext()) {
	         int count = c.getInt(0);
	         if (count > 0) {
	        	 CmccWifiUtils.logMessage("sb"+sb.toString());
		        sb = new StringBuffer();
		        sb.append("delete from    ");
		        sb.append("table_roaming_tips");
		        db.execSQL(sb.toString());
		         
	         }else{
	        	 sb = new StringBuffer();
		        sb.append("CREATE TABLE IF NOT EXISTS ");
		        sb.append("table_roaming_tips");
		        sb.append("(");
		        sb.append("ssid");				//ssid名称，   
		        sb.append(" TEXT,");           
		        sb.append("lastTipDate");				//上次提示日期
		        sb.append(" DATE,");
		        sb.append("ext1");               //保留字段
		        sb.append(" TEXT,");     
		        sb.append("ext2");                      
		        sb.append(" TEXT");
		        sb.append(");");
		        db.execSQL(sb.toString());
	         }
	         }
	        
	        //国际漫游国家表
	        c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{"table_roam_country"});
	        if (c.moveToNext()) {
	         int count = c.getInt(0);
	         if (count > 0) {
	        	 CmccWifiUtils.logMessage("sb"+sb.toString());
		        sb = new StringBuffer();
		        sb.append("delete  from   ");
		        sb.append("table_roam_country");
		        db.execSQL(sb.toString());
	         }else{
	        	 sb = new StringBuffer();
	 			sb.append("create table if not exists ");
	 	        sb.append("table_roam_country");
	 	        sb.append("(");
	 	        sb.append("countryCode");
	 	        sb.append(" varchar(8), ");           
	 	        sb.append("countryName");
	 	        sb.append(" varchar(256),  ");
	 	        sb.append("countryName_CN");               
	 	        sb.append(" varchar(512), ");     
	 	        sb.append("ssid");                      
	 	        sb.append(" varchar(64),  ");
	 	        sb.append("operatorName");				    
	 	        sb.append(" varchar(128),  ");       
	 	        sb.append("authType");				
	 	        sb.append(" varchar(64),  ");
	 	        sb.append("rate");              
	 	        sb.append(" varchar(128),");     
	 	        sb.append("queryTime");                  
	 	        sb.append(" DATETIME");
	 	        sb.append(");");
	 	        db.execSQL(sb.toString());
	         }
	         }
	        
	        
	        //国际漫游城市表
	        c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{"table_roam_city"});
	        if (c.moveToNext()) {
	         int count = c.getInt(0);
	         if (count > 0) {
	        	 CmccWifiUtils.logMessage("sb"+sb.toString());
		        sb = new StringBuffer();
		        sb.append("delete  from   ");
		        sb.append("table_roam_city");
		        db.execSQL(sb.toString());
	         }else{
	        	 sb = new StringBuffer();
	 			sb.append("create table if not exists ");
	 	        sb.append("table_roam_city");
	 	        sb.append("(");
	 	        sb.append("countryCode");
	 	        sb.append(" varchar(8),  ");           
	 	        sb.append("provinceCode");
	 	        sb.append(" varchar(256),");
	 	        sb.append("cityName");               
	 	        sb.append(" varchar(128) ");     
	 	        sb.append(");");
	 	        db.execSQL(sb.toString());  
	         }
	         }
	        
	        
	       //国际漫游搜索历史表 
	        c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{"table_roam_search_history"});
	        if (c.moveToNext()) {
	         int count = c.getInt(0);
	         if (count > 0) {
	        	 CmccWifiUtils.logMessage("sb"+sb.toString());
		        sb = new StringBuffer();
		        sb.append("delete from    ");
		        sb.append("table_roam_search_history");
		        db.execSQL(sb.toString());
	         }else{
	        	 sb = new StringBuffer();
                 sb.append("create table if not exists ");
                 sb.append("table_roam_search_history");
                 sb.append("(");
                 sb.append("hid");
                 sb.append(" INTEGER PRIMARY KEY,");
                 sb.append("search_history");
                 sb.append(" TEXT NOT NULL,");
                 sb.append("status");
                 sb.append(" char(8)");
                 sb.append(");");
                 db.execSQL(sb.toString());
	         }
	         }
	        // Set only after all the steps above have run, and only on an upgrade whose newVersion
	        // is 9. onCreate never sets it, so a fresh install does not get this flag from this
	        // class.
	        Constant.debugMode = true;
		}
		// Stored versions below 8 are treated as having no table_dns_config, so it is created
		// here. IF NOT EXISTS keeps this from failing if the table is in fact already there.
		if(oldVersion < 8){
			sb = new StringBuffer();
			sb.append("create table if not exists ");
            sb.append("table_dns_config");
            sb.append("(");
            sb.append("_id");
            sb.append(" INTEGER PRIMARY KEY,");
            sb.append("name");
            sb.append(" TEXT NOT NULL,");
            sb.append("dns_addr");
            sb.append(" TEXT NOT NULL");
            sb.append(");");
			db.execSQL(sb.toString());
		}else{
			// Stored version 8 is treated as already having the DNS table. Its rows are cleared
			// when moving to a higher version and its layout is kept. Any oldVersion above 8
			// changes nothing in this table.
			if(oldVersion == 8){
				if(newVersion > 8){
					sb = new StringBuffer();
					// DELETE FROM with no WHERE clause removes every DNS entry, and the table
					// keeps its columns.
					sb.append("delete  from   ");
					sb.append("table_dns_config");
					db.execSQL(sb.toString());
				}
			}
		}
	}
}
