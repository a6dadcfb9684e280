/*
 * Reads and writes the app's SQLite configuration store, a Config table of Key/Value text rows
 * plus an OwnerRealmInfo table of realm pairs, through one shared instance. getValueForKey is the
 * single read path: it serves from an in-memory map, falls back to a database query (decrypting
 * the CustomerID row first), and caches whatever it gets, including null. setValueForKey updates a
 * row and refreshes the same map, and clearCache empties it. The typed getters (IMSI check, date
 * windows, checking page, QoS threshold, update-network rules) parse those strings and supply
 * fallbacks. The helpers at the end derive Triple-DES key and IV strings from a seed.
 */
package com.ixtetor.wifi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.external.commons.codec.binary.Base64;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class ACNConfigDb extends ACNBuiltinDb {
	private static final String TAG = ACNConfigDb.class.getSimpleName();

	private static ACNConfigDb instance;

	/**
	 * Each CONFIG_KEY_* constant is a row key in the Config table, passed to getValueForKey or
	 * setValueForKey; the Key lookup is an exact SQL match on the stored text.
	 */
	public static final String CONFIG_KEY_CUSTOMER_NAME = "CustomerName";
	public static final String CONFIG_KEY_CUSTOMER_ID = "CustomerID";
	public static final String CONFIG_KEY_CUSTOMER_WEB_SITE = "CustomerWebSite";
	public static final String CONFIG_KEY_UPDATE_DOWNLOAD_URL_PREFIX = "UpdateDownloadURLPrefix";
	public static final String CONFIG_KEY_CONTACT_INFO = "ContactInfo";
	public static final String CONFIG_KEY_SIM_AUTH_FIRST_WISPR_REALM = "SIMRealm1";
	public static final String CONFIG_KEY_SIM_AUTH_SECOND_WISPR_REALM = "SIMRealm2";
	public static final String CONFIG_KEY_UPGRADE_URL = "UpgradeURL";
	public static final String CONFIG_KEY_APP_AUTH_METHOD = "AppAuthMethod";
	public static final String CONFIG_KEY_COUNTRY_NAME = "CountryName";
	public static final String CONFIG_KEY_LOG_LEVEL = "LogLevel";
	public static final String CONFIG_KEY_LOG_PATH = "LogPath";
	public static final String CONFIG_KEY_SIMILAR_APP = "SimilarApp";

	public static final String CONFIG_KEY_IS_HIDE_EULA = "IsHideEULA";                        // 隐藏“EULA”
	public static final String CONFIG_KEY_IS_HIDE_ABOUT = "IsHideAbout";                      // 隐藏“关于”
	public static final String CONFIG_KEY_IS_HIDE_COPY_RIGHT = "IsHideCopyright";             // 隐藏“版权”
	public static final String CONFIG_KEY_IS_HIDE_INSTALL_PROFILE = "IsHideInstallProfile";   // 隐藏安装Profile
	public static final String CONFIG_KEY_IS_HIDE_ONLINE_DURATION_ALERT = "IsHideOnlineDurationAlert";  //隐藏上网时长提醒设置
	public static final String CONFIG_KEY_IS_HIDE_ONLINE_DURATION_ALERT_PROFILE = "IsHideOnlineDurationAlertProfile";  //隐藏上网时长提醒设置
	public static final String CONFIG_KEY_IS_HIDE_WEB_SITE = "IsHideWebSite";
	public static final String CONFIG_KEY_IS_HIDE_HOTLINE = "IsHideHotline";                  // 隐藏“客服热线”
	public static final String CONFIG_KEY_IS_HIDE_RECOMMOND = "IsHideRecommend";              // 隐藏“向朋友推荐”
	public static final String CONFIG_KEY_IS_HIDE_REALM = "IsHideRealmInAccountEditor";       // 隐藏realm
	public static final String CONFIG_KEY_IS_HIDE_AUTO_START = "IsHideAutoStartup";          // 隐藏“开机自启动”
	public static final String CONFIG_KEY_IS_HIDE_AUTO_LOGIN = "IsHideAutoLogin";            // 隐藏“自动登录”
	public static final String CONFIG_KEY_IS_HIDE_UPGRADE = "IsHideUpgrade";                  // 隐藏“版本更新”
	public static final String CONFIG_KEY_IS_HIDE_UPLOAD_LOG = "IsHideUploadLog";             // 隐藏“上传Log”
	public static final String CONFIG_KEY_RUN_SIM_FOR_DEMO = "RunSimForDemo";
	public static final String CONFIG_KEY_TEMP_ACCOUNT_VALID_PERIOD = "TempAccountValidityPeriod"; // 临时账号有效期限
	public static final String CONFIG_KEY_RATE_UNIT = "BillRateUnit";
	public static final String CONFIG_KEY_IS_AUTO_START = "IsAutoStart";
	public static final String CONFIG_KEY_IS_AUTO_LOGIN = "IsAutoLogin";
	public static final String CONFIG_KEY_APP_TYPE = "AppType";
	public static final String CONFIG_KEY_MAX_SURROUND_HOTSPOTS_NUM = "MaxSurroundingHotspotNumber";
	public static final String CONFIG_KEY_MAX_HISTORY_RECORDS = "MaxHistoryRecords";     //上网记录保存数目
	public static final String CONFIG_KEY_MAX_HOTSPOTS_ON_SCREEN = "MaxHotspotsNumberOnMapView";   // 屏幕上最多显示的热点数目
	public static final String CONFIG_KEY_HTTP_EXCEPTION_RETRY_TIMES = "HTTPExceptionRetryTimes";
	public static final String CONFIG_KEY_LOGIN_TIMEOUT = "LoginTimeout";
	public static final String CONFIG_KEY_CHECK_IMSI = "CheckImsi";
	public static final String CONFIG_KEY_IMSI_FILTER = "ImsiFilter";
	public static final String CONFIG_KEY_TEST_FLAG = "TestFlag";
	public static final String CONFIG_KEY_CHECK_INTERNET_TIMEOUT = "CheckInternetTimeout"; //检查是否接入互联网超时
	public static final String CONFIG_KEY_DEFAULT_CHEKCING_PAGE_URL = "DefaultCheckingPage";
	public static final String CONFIG_KEY_DEFAULT_CHEKCING_PAGE_CONTENT = "DefaultCheckingPageContent";
	public static final String CONFIG_KEY_CONFIRM_ONLY_WHEN_ROAMING = "ConfirmOnlyWhenRoaming";
	public static final String CONFIG_KEY_MAP_DOUBLE_CONFIRM = "MapDoubleConfirm";
	public static final String CONFIG_KEY_UPDATE_CHECK_DURATION = "UpdateCheckDuration";  // 更新检查时间间隔
	public static final String CONFIG_KEY_UPDATE_REQUIRE_NETWORK= "UpdateRequireNetwork";
	public static final String CONFIG_KEY_UPDATE_REQUIRE_NETWORK_STATE = "UpdateRequireNetworkState";
	public static final String CONFIG_KEY_UPDATE_ALLOW_NETWORK = "AllowUpdateNetwork";
	public static final String CONFIG_KEY_QOS_VERSION = "QoSProtocolVersion";
	public static final String CONFIG_KEY_QOS_LOGIN_URL = "QoSLoginURL";
	public static final String CONFIG_KEY_QOS_LOGOFF_URL = "QoSLogoffURL";
	public static final String CONFIG_KEY_IS_HIDE_OTHER_NETWORK="IsHideOtherNetowork"; // 隐藏其它网络
	public static final String CONFIG_KEY_IS_HIDE_MOBILE_NETWORK="IsHideMobileNetwork"; // 隐藏移动网络
	public static final String CONFIG_KEY_IS_HIDE_QUERY_SUPPORT_NETWORKS="IsHideQuerySupportedNetworks"; // 隐藏查询网络界面
	public static final String CONFIG_KEY_DEF_SIM_SERVER = "DefaultSIMWebServer";
	public static final String CONFIG_KEY_FLAT_MODE_START_DATE="FlatModeStartDate";
	public static final String CONFIG_KEY_FLAT_MODE_END_DATE="FlatModeEndDate";
	public static final String CONFIG_KEY_UNLIMITED_MODE_START_DATE="UnlimitedModeStartDate";
	public static final String CONFIG_KEY_UNLIMITED_MODE_END_DATE="UnlimitedModeEndDate";
	public static final String CONFIG_KEY_IS_HIDE_UPGRADE_DURATION = "IsHideUpgradeDuration";
	public static final String CONFIG_KEY_IS_HIDE_UPGRADE_RESTORE = "IsHideUpgradeRestore";
	public static final String CONFIG_KEY_LOG_RECEIVE_EMAIL = "LogReceiveEmail";
	public static final String CONFIG_KEY_DEFAULT_MAP_VIEW = "DefaultMapView";   //默认模式
	public static final String CONFIG_KEY_IS_HIDE_WIFI_ROAMING = "IsHideWiFiRoaming";  //隐藏 WI-FI
	public static final String CONFIG_KEY_QOS_UPLOAD_FREQUENCY = "QosUploadFrequency";
	

    /**
     * Table holding one Value per Key; every key-based read and write in this class targets it.
     */
    private static final String DEFAULT_TABLE = "Config";

    private static final String FIELD_KEY = "Key";
    private static final String FIELD_VALUE = "Value";

    // Realm table in configure db
    private static final String REALM_TABLE_NAME = "OwnerRealmInfo";
    /**
     * Columns of OwnerRealmInfo that getRealms reads, brief name first and realm second.
     */
    private static final String FIELD_REALM_BRIEF_NAME = "RealmBriefName";
    private static final String FIELD_REALM = "Realm";
  

    // Cache all key values
    private HashMap<String, String> mKeyValueCache = new HashMap<String, String>();


    public ACNConfigDb(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }



    /**
     * Creates the shared object on the first call from the application context held by
     * IxtetorWifiRoaming and the file name roamingcfg.dat, then returns that same object on every
     * later call.
     */
    public static ACNConfigDb getInstance() {
        if (instance == null) {
            instance = new ACNConfigDb(IxtetorWifiRoaming.sharedInstance().getContext(), "roamingcfg.dat", null);
        }
        return instance;
    }
	
	/**
	 * Builds the auth URL by plain concatenation, with no separator added: server "S/" and cid
	 * "42" give "S/42.jsp". Both values are required, and an empty one throws instead of producing
	 * a partial URL.
	 */
	public String getAuthServer() {
		String defSimServer = getValueForKey(CONFIG_KEY_DEF_SIM_SERVER);
		String cid = getValueForKey(CONFIG_KEY_CUSTOMER_ID);
		
		if (TextUtils.isEmpty(defSimServer) 
				|| TextUtils.isEmpty(cid)) {
			throw new RuntimeException("invalid auth server or cid config");
		}
		
		return 	new StringBuilder(defSimServer)
			.append(cid)
			.append(".jsp")
			.toString();
	}	
	
	/**
	 * Returns true without looking at the IMSI when checking is disabled, so the filter key is
	 * only required when CheckImsi is true.
	 */
	public boolean isValidUser(String IMSI) {
		if (!isNeedCheckImsi()) {
			return true;
		}
		
		if(TextUtils.isEmpty(IMSI)) {
	        ACNLog.i(TAG, "empty imsi");
			return false;		
		}
		
		String imsiFilter = getValueForKey(CONFIG_KEY_IMSI_FILTER);
		if (TextUtils.isEmpty(imsiFilter)) {
			throw new RuntimeException("invalid imsiFilter config");
		}
		ACNLog.d(TAG, "IMSI:" + IMSI);
		ACNLog.d(TAG, "imsiFilter:" + imsiFilter);
		// Pattern.matches needs the whole IMSI to match the filter, not just a prefix or
		// substring.
		return Pattern.matches(imsiFilter, IMSI);
	}
	
	/**
	 * The CheckImsi row must exist and be non-empty or this throws. Only "true", ignoring case,
	 * enables checking, so any other text counts as false.
	 */
	public boolean isNeedCheckImsi() {		
		String needCheckImsi = getValueForKey(CONFIG_KEY_CHECK_IMSI);
		if (TextUtils.isEmpty(needCheckImsi)) {
			throw new RuntimeException("invalid config.checkImsi");
		}
		
		return "true".equalsIgnoreCase(needCheckImsi);
	}
	
	/**
	 * Parses the stored text with the pattern "yyyy-MM-dd HH:mm:ss Z", so the value must carry a
	 * numeric zone offset such as +0800. A missing value and an unparseable one both fall back to
	 * the same built-in Date. The next three getters follow the same scheme.
	 */
	public Date getFlatModeStartDate(){
	
		String startTimeStr = getValueForKey(CONFIG_KEY_FLAT_MODE_START_DATE);

		Date startDate = null;
		
		if(ACNUtility.isStringEmptyOrNull(startTimeStr)) {
			ACNLog.w(TAG, "Flat mode start date is null");
			startDate = new Date(2011, 9, 1,0,0,0);
		} else {
			ACNLog.d(TAG, "flat mode start date str: " + startTimeStr);
			
			/// Convert from yyyy-MM-dd HH:mm:ss Z format to Date type
			SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			
			try {
				startDate = dateformatYYYYMMDD.parse(startTimeStr);
			} catch (ParseException e) {
				ACNLog.w(TAG, "Failed to parse flat mode start date from config db, use the default value");
				startDate = new Date(2011, 9, 1,0,0,0);
			}
		}
		
		return startDate;
	}

	/**
	 * Same parse and fallback rules as getFlatModeStartDate, with its own fixed default for an
	 * empty or unparseable value.
	 */
	public Date getFlatModeEndDate() {
		String endTimeStr = getValueForKey(CONFIG_KEY_FLAT_MODE_END_DATE);
		
		Date endDate = null;
		
		if(ACNUtility.isStringEmptyOrNull(endTimeStr)) {
			ACNLog.w(TAG, "Flat mode end date is null");
			endDate = new Date(2011, 9, 15, 23, 59, 59);
		} else {
			ACNLog.d(TAG, "flat mode end date str: " + endTimeStr);
			SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			
			try {
				endDate = dateformatYYYYMMDD.parse(endTimeStr);
			} catch (ParseException e) {
				ACNLog.w(TAG, "Failed to parse flat mode end date from config db, use the default value");
				endDate = new Date(2011, 9, 15, 23, 59, 59);
			}
		}
		
		return endDate;
	}
	
	/**
	 * Same parse and fallback rules as getFlatModeStartDate, applied to the unlimited-mode start
	 * key.
	 */
	public Date getUnlimitedModeStartDate() {
		String startTimeStr  = getValueForKey(CONFIG_KEY_UNLIMITED_MODE_START_DATE);
		
		Date startDate = null;
		
		if(ACNUtility.isStringEmptyOrNull(startTimeStr)) {
			ACNLog.w(TAG, "Unlimited mode start date is null");
			startDate = new Date(2011, 9, 16, 0, 0, 0);
		} else {
			ACNLog.d(TAG, "Unlimited mode start date str: " + startTimeStr);
			SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			
			try {
				startDate = dateformatYYYYMMDD.parse(startTimeStr);
			} catch (ParseException e) {
				ACNLog.w(TAG, "Failed to parse unlimited mode start date from config db, use the default value");
				startDate = new Date(2011, 9, 16, 0, 0, 0);
			}
		}
		
		return startDate;
	}
	
	/**
	 * Same parse and fallback rules as getFlatModeStartDate, applied to the unlimited-mode end
	 * key.
	 */
	public Date getUnlimitedModeEndDate() {
		
		String endTimeStr = getValueForKey(CONFIG_KEY_UNLIMITED_MODE_END_DATE);
		
		Date endDate = null;
		
		if(ACNUtility.isStringEmptyOrNull(endTimeStr)) {
			ACNLog.w(TAG, "Unlimited mode end date is null");
			endDate = new Date(2011, 9, 30, 23, 59, 59);
		} else {
			ACNLog.d(TAG, "Unlimited mode end date str: " + endTimeStr);
			SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			
			try {
				endDate = dateformatYYYYMMDD.parse(endTimeStr);
			} catch (ParseException e) {
				ACNLog.w(TAG, "Failed to parse unlimited mode end date from config db, use the default value");
				endDate = new Date(2011, 9, 30, 23, 59, 59);
			}
		}
		
		return endDate;
	}
	
	/**
	 * An empty or null key returns null without touching the cache. Otherwise the first lookup
	 * queries the database and caches the result even when it is null, since getDefaultValue
	 * returns null. Later calls for that key, including a missing one, come from the map until
	 * clearCache or setValueForKey changes it. The cache is keyed case-sensitively, while the
	 * CustomerID decrypt check ignores case.
	 */
	public String getValueForKey(String key) {
		String result = null;

		if (ACNUtility.isStringEmptyOrNull(key)) {
			ACNLog.d(TAG, "Invoke getValueForKey with a empty or null key");
		} else {
			if (mKeyValueCache.containsKey(key)) {
				result = mKeyValueCache.get(key);
			} else {
				// If value for item stored in configuration table is encrypted, invoke decryptRawValuleForKey method
				// Otherwise, invoke getRawValueForKey method
				if (key.equalsIgnoreCase(CONFIG_KEY_CUSTOMER_ID)) {
					result = decryptRawValuleForKey(key);
				} else {
					result = getRawValueForKey(key);
				}
				
				if (result == null) {
					result = getDefaultValue(key);
				}
				mKeyValueCache.put(key, result);
			}
		}

		return result;
	}
	
    /**
     * Clear all cached value
     */
    public void clearCache() {
        mKeyValueCache.clear();
    }

    /**
     * Only logs a warning and returns null, so a missing row stays null for every caller.
     */
    private String getDefaultValue(String key) {
        String defaultValue = null;

        ACNLog.w(TAG, "Use default value for configuration item: " + key);
        ACNLog.w(TAG, "Configration database may contain invalid value!");

        return defaultValue;
    }

    /**
     * Requires a CustomerName row: a null name fails at getBytes with a NullPointerException. For
     * the name "AB", Base64 gives "QUI=". Appending the tail and keeping 24 characters gives the
     * key "QUI=0123456789ABCDEF1234", and the first 8 of those give the IV "QUI=0123". Line breaks
     * from the encoder are stripped before the characters are counted.
     */
    private String decryptRawValuleForKey(String key) {
        String value = null;
        
        if (ACNUtility.isStringEmptyOrNull(key)) {
        	return value;
        }
        
        // encKey内容：CONFIG_KEY_CUSTOMER_NAME库中对应值的base64加密，然后在尾部补充字符串"0123456789ABCDEF12345678"
        // 密钥由加密秘钥的前24个字节组成
        String customerName = getRawValueForKey(CONFIG_KEY_CUSTOMER_NAME);
        Base64 base64 = new Base64();
        String encryptedCustomerName = base64.encodeToString(customerName.getBytes()).replace("\n", "").replace("\r", "");
        String tail = "0123456789ABCDEF12345678";
        String encKey = new StringBuilder(encryptedCustomerName).append(tail).toString();
        String encKeyString = encKey.substring(0, 24);
        
        // IV内容：为密钥内容的前8个字节
        String IVString = encKey.substring(0, 8);
        
        // 使用密钥及IV对库中对应的value进行解密
        String rawContent = getRawValueForKey(key);
        // The stored value is expected to be Base64 text of Triple-DES ciphertext made with this
        // same key and IV; ACNUtility performs the actual decryption.
        value = ACNUtility.decrypteUseBase643DES(rawContent, encKeyString, IVString);
        
        return value;
    }
    
    /**
     * Reads the first matching row only, so duplicate keys return whichever row the query yields
     * first. Null means no row, a failed query, or no database.
     */
    private String getRawValueForKey(String key) {
        String value = null;

        SQLiteDatabase db =  getReadableDatabase();

        if (db != null) {
            String cols[] = { FIELD_VALUE };
            String selection =FIELD_KEY + " = ?";
            Cursor cursor = db.query(DEFAULT_TABLE, cols, selection, new String[] { key }, null, null, null);
            if (cursor == null) {
                ACNLog.d(TAG, "Query configdb failed.");
            } else {
                if (cursor.moveToNext()) {
                    value = cursor.getString(0);
                } else {
                    ACNLog.d(TAG, "No record match (Key = " + key + ")");
                }
                cursor.close();
            }
            // The database is closed after every single read, so each uncached lookup reopens it
            // through getReadableDatabase.
            db.close();
        }

        return value;
    }

    /**
     * 从Config数据库OwnerRealmInfo表中获取所有的realm信息。
     *
     * @return 表示realm信息的HashMap
     */
    public HashMap<String, String> getRealms() {
        // Returns null only when no database is available, and an empty map when the table has no
        // rows. A LinkedHashMap keeps query order, and a repeated brief name keeps the realm from
        // the later row.
        HashMap<String, String> realms = null;

        SQLiteDatabase db =  getReadableDatabase();

        if (db != null) {
            realms = new LinkedHashMap<String, String>();

            String cols[] = { FIELD_REALM_BRIEF_NAME, FIELD_REALM };
            Cursor cursor = db.query(REALM_TABLE_NAME, cols, null, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    realms.put(cursor.getString(0), cursor.getString(1));
                }
                cursor.close();
            } else {
                ACNLog.d(TAG, "Query configdb failed.");
            }
            db.close();
        }

        return realms;
    }
    
    /**
     * Only updates an existing row and never inserts. A key that is absent affects 0 rows yet
     * still returns 0 and puts the value in the cache, so reads see it until clearCache although
     * the table does not hold it. Returns -1 for an empty key or a row count above 1.
     */
    public int setValueForKey(String key, String value) {
    	if(TextUtils.isEmpty(key)) {
    		return -1;
    	}
    	
        ACNLog.d(TAG, "Set value:" + value + " for key:'" + key + "'");
        
        SQLiteDatabase db = this.getWritableDatabase();        
        ContentValues values = new ContentValues();
        values.put(FIELD_VALUE, value);        
        String where = FIELD_KEY + " = ?";
        int row = db.update(DEFAULT_TABLE, values, where, new String[] { key });
        
        int ret = -1;
        if (0 == row || 1 == row) {
            ret = 0;
            mKeyValueCache.put(key, value);
        } else {
            ret = -1;
        }        
        
        db.close();
        return ret;
    }
    
    /**
     * The setting is a "|"-separated list of "type,state" pairs, where "*" matches anything. With
     * "WIFI,*|MOBILE,LOCAL", type 1 and state 1 map to MOBILE and ROAMING: the first pair fails on
     * type and the second fails on state, so the result is false. Pairs are checked in order, the
     * first match returns true, and a pair without exactly two fields returns false at once even
     * if a later pair would match.
     */
    public boolean isAllowUpdateNetwork(int networkType, int networkState) {
    	String value = getValueForKey(CONFIG_KEY_UPDATE_ALLOW_NETWORK);
    	if(ACNUtility.isStringEmptyOrNull(value)) {
    		ACNLog.i(TAG, "No AllowUpdateNetwork in configDb");
    		return false;
    	}
    	
    	ACNLog.d(TAG, "Value for UPDATE_ALLOW_NETWORK: " + value);
    	
    	String[] networkArray = value.split("\\|");
    	for(int i=0; i<networkArray.length; i++) {
    		ACNLog.d(TAG, "Element in UPDATE_ALLOW_NETWORK: " + networkArray[i]);
    		String[] tokens = networkArray[i].split(",");
    		// Bad format for the network, it must have 2 parameters
    		if(2 != tokens.length) {
    			ACNLog.d(TAG, "Bad format for AllowUpdateNetwork in configuration db");
    			return false;
    		}
    		
    		String requireNetworkType = tokens[0];
    		String requireNetworkState = tokens[1];
    		ACNLog.d(TAG, "In db, Type: " + requireNetworkType + "  State: " + requireNetworkState);
    		
    		if(requireNetworkType.equalsIgnoreCase("*")) {
    			// Means no restriction for the network
    			if(requireNetworkState.equalsIgnoreCase("*")) {
    				return true;
    			}
    			
    			// Only check the network state
    			if(requireNetworkState.equalsIgnoreCase(networkStateToString(networkState))) {
    				return true;
    			}
    		} else {
    			if(requireNetworkType.equalsIgnoreCase(networkTypeToString(networkType))) {
    				// Means no restriction for the network state
        			if(requireNetworkState.equalsIgnoreCase("*")) {
        				return true;
        			} else {
        				// check the network state
        				if(requireNetworkState.equalsIgnoreCase(networkStateToString(networkState))) {
        					return true;
        				}
        			}
    			}
    		}
    	}
    	
    	return false;
    }
    
	/**
	 * Maps 0 to 3 to the type names used in the setting; any other number becomes "UNKNOWN", which
	 * only a literal "UNKNOWN" or "*" entry can match.
	 */
	private String networkTypeToString(int networkType) {
		String result = "UNKNOWN";
		switch(networkType) {
			case 0:
				result = "WIFI";
				break;
			case 1:
				result = "MOBILE";
				break;
			case 2:
				result = "WIMAX";
				break;
			case 3:
				result = "ETHERNET";
				break;
			default:
				break;
		}
		
		return result;
	}

	/**
	 * Maps 0 to LOCAL and 1 to ROAMING; any other state yields "UNKNOWN".
	 */
	private String networkStateToString(int networkState) {
		String result = "UNKNOWN";
		switch(networkState) {
			case 0:
				result = "LOCAL";
				break;
			case 1:
				result = "ROAMING";
				break;
			default:
				break;
		}
		
		return result;
	}



	@Override
	public Version getVersion() {
		return ACNModules.getInstance().getConfigDbVersion();	}



	@Override
	public void setVersion(Version version) {
		ACNModules.getInstance().setConfigDbVersion(version);
	}
	
	/**
	 * Returns 0 when the value is missing or not an integer; the parse error is caught and logged.
	 */
	public int getTestFlag() {
		int value = 0;
		String rawVal = getValueForKey(ACNConfigDb.CONFIG_KEY_TEST_FLAG);			
		if(!TextUtils.isEmpty(rawVal)) {
			try {
				value = Integer.parseInt(rawVal);
			}catch(NumberFormatException e) {
				ACNLog.i(TAG, "test flag error");
			}
		}
		
		return value;
	}
	
	/**
	 * An empty URL switches to the built-in URL and its content marker together. A URL that is
	 * present with an empty content key keeps that content value, which may be null. A
	 * syntactically invalid URL also falls back to the built-in pair, and null comes back only if
	 * the built-in URL itself cannot be parsed.
	 */
	public ACNCheckingPage getDefaultCheckingPage() {
	    String defaultCheckPageUrl = getValueForKey(ACNConfigDb.CONFIG_KEY_DEFAULT_CHEKCING_PAGE_URL);
	    String defaultCheckPageContent = getValueForKey(ACNConfigDb.CONFIG_KEY_DEFAULT_CHEKCING_PAGE_CONTENT);
	    
	    if(TextUtils.isEmpty(defaultCheckPageUrl)) {
	        ACNLog.i(TAG, "No defaultCheckingPage in configDb");
	        defaultCheckPageUrl = "http://www.apple.com";
	        defaultCheckPageContent = "<TITLE>APPLE";
	    }

	    URI defaultCheckPageUri = null;	    	    
	    try {
	        defaultCheckPageUri = new URI(defaultCheckPageUrl);	
		} catch (URISyntaxException e) {
	        ACNLog.i(TAG, "Invalid defaultCheckingPage:" + defaultCheckPageUrl);
	        defaultCheckPageUri = null;
	        
	        try {
	        	defaultCheckPageUri = new URI("http://www.apple.com");
	        	defaultCheckPageContent = "<TITLE>APPLE";
			} catch (URISyntaxException e1) {
				return null;
			}
	      
		}

	    return new ACNCheckingPage(defaultCheckPageUri, defaultCheckPageContent);
	}
	
	/**
	 * Defaults to 3 when the value is missing. A non-numeric value is not caught here, so
	 * NumberFormatException reaches the caller.
	 */
	public int getQosUploadThreshold() {
		int value = 3;
		String rawVal = getValueForKey(CONFIG_KEY_QOS_UPLOAD_FREQUENCY);
		
		if(!TextUtils.isEmpty(rawVal)) {
			value = Integer.parseInt(rawVal);
		}
		
		return value;
	}
	
	/**
	 * Only an explicit 0 disables QoS; a missing value means 3 and so enabled.
	 */
	public boolean isQosEnabled() {		
		return getQosUploadThreshold() != 0;
	}
	
	/**
	 * Seeds the key with the customer id followed by "QOS". A missing id throws instead of
	 * producing a key from the suffix alone.
	 */
	public String generateDESedeKeyForQos() {
		String cid = getValueForKey(CONFIG_KEY_CUSTOMER_ID);
		if(TextUtils.isEmpty(cid)) {
			throw new NullPointerException("invalid CID");
		}
		
		return generateDESedeKey(new StringBuilder(cid).append("QOS").toString());
	}
	
	/**
	 * Same derivation as decryptRawValuleForKey: the Base64 of the seed is padded with the fixed
	 * tail and cut to 24 characters. Here only "\r\n" pairs are removed from the encoded text
	 * before the cut.
	 */
	public String generateDESedeKey(String feed) {		
		if(TextUtils.isEmpty(feed)) {
			throw new NullPointerException("invalid feed");
		}
		
		Base64 base64 = new Base64();
		String encryptedCustomerName = base64.encodeToString(feed.getBytes())
		.replace("\r\n", "");
		String tail = "0123456789ABCDEF12345678";
		String encKey = new StringBuilder(encryptedCustomerName).append(tail).toString();
		
		return encKey.substring(0, 24);
	}
	
	/**
	 * The IV is the first 8 characters of the 24-character key for the same seed, so key and IV
	 * always share that prefix.
	 */
	public String generateDESedeIv(String feed) {
		if(TextUtils.isEmpty(feed)) {
			throw new NullPointerException("invalid feed");
		}
		
		return generateDESedeKey(feed).substring(0, 8);
	}
	
	/**
	 * Uses the same cid-plus-"QOS" seed as generateDESedeKeyForQos, so it throws the same way when
	 * the customer id is missing.
	 */
	public String generateDESedeIvForQos() {
		return generateDESedeKeyForQos().substring(0, 8);
	}
}
