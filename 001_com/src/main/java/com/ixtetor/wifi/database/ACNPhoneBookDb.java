/*
 * Reads a bundled SQLite phone book of hotspot entries. Rows of its Customer table become
 * ACNPhoneBookDbRecord objects, and its Config key/value table becomes one summary object. SSID
 * lookups first map the caller's SSID to a stored SSID, either by case-insensitive equality or by
 * treating stored SSIDs as regular expressions. They then query rows by that stored value, decrypt
 * each row's options and tokens with a key derived from the row's own SSID, and parse both into
 * the record. SSID lookup results and the Config summary are cached in the single shared instance
 * until clearCache runs, and every read opens the database, queries it and closes it again before
 * returning.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.external.commons.codec.binary.Base64;
import com.ixtetor.wifi.roaming.IxtetorNetworkAuthType;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ACNPhoneBookDb extends ACNBuiltinDb {
	public static final String DEFAULT_TABLE = "Customer";

	/**
	 * Shared instance, created lazily by getInstance; selectRecord looks records up through it
	 * rather than through this, so it always uses that instance's cache.
	 */
	private static ACNPhoneBookDb instance = null;

	private static final String TAG = ACNPhoneBookDb.class.getSimpleName();

	/**
	 * Holds Key/Value rows; getRawValueForKey reads one Value per Key, and getPhoneBookInfo reads
	 * the keys named below.
	 */
	private static final String CONFIG_TABLE = "Config";
	private static final String CONFIG_PB_VERSION = "PBVersion";
	private static final String CONFIG_PB_RELEASE_DATE = "ReleaseDate";
	private static final String CONFIG_PB_CUSTOMER_NAME = "CustomerName";
	private static final String CONFIG_PB_DEFAULT_SECURITY_LEVEL = "FLAG";
	private static final String CONFIG_PB_DEFAULT_CHECKING_PAGE = "DefaultCheckingPage";
	private static final String CONFIG_PB_DEFAULT_CHECKING_PAGE_CONTENT = "DefaultCheckingContent";
	private static final String CONFIG_PB_DEFAULT_CA_NAMES = "CANames";

	private static final String FIELD_KEY = "Key";
	private static final String FIELD_VALUE = "Value";	
	
	/**
	 * Customer column names; doGetRecordsWithoutCache reads them by position in the order it lists
	 * them, and parseOptions matches option names against several of these constants
	 * case-insensitively.
	 */
	public static final String PB_FIELD_ID = "_id";
    public static final String PB_FIELD_SSID = "SSID";
    public static final String PB_FIELD_OP_NAME = "CustomerName";
    public static final String PB_FIELD_COUNTRY_NAME = "CountryName";
    public static final String PB_FIELD_CUS_ID = "CustomerID";
    public static final String PB_FIELD_CHECK_PAGE = "CheckingPage";
    public static final String PB_FIELD_CHECK_PAGE_KEY = "CheckingPageContent";
    public static final String PB_FIELD_LOGIN_URL_KEY = "loginURLSubstr";
    public static final String PB_FIELD_OPTINOS = "OPTIONS";
    public static final String PB_FIELD_TOKENS = "Tokens";
    
    public static final String PB_FIELD_EXPIRED_TIME = "ExpiredTIme";
    public static final String PB_FIELD_COMMERCIAL_TIME = "CommercialTime";
    public static final String PB_FIELD_RATE = "RetailRate";
    public static final String PB_FIELD_CUS_PROTO = "CustomizedProtocol";
    
    public static final String PB_FIELD_SIM_WEB_SERVER = "SIMWebServer";
    public static final String PB_FIELD_WEP_KEY = "WEPKey";
    public static final String PB_FIELD_WHITELISTED = "WhiteListed";
    public static final String PB_FIELD_PRIORITY = "RoamingPriority";

    public static final String PB_FIELD_FULL_NAME = "FullName";

	/**
	 * Shares the column name "CustomerID" with PB_FIELD_CUS_ID, and parseTokens reads a token with
	 * the same name into the record's CcbSSID.
	 */
	public static final String PB_FIELD_CCBSSID = "CustomerID";
	public static final String PB_FIELD_USER_NAME_PREFIX = "UserNamePrefix";
	public static final String PB_FIELD_USER_NAME_SUFFIX = "UserNameSuffix";
	public static final String PB_FIELD_USER_NAME_FORMAT = "UserNameFormat";
	public static final String PB_FIELD_LOGIN_PARAM = "WISPrLoginParameters";
	public static final String PB_FIELD_USER_AGENT = "UserAgent";

    public static final String PB_FIELD_OPTION_CA_NAMES = "CANames";
    public static final String PB_FIELD_OPTION_SECURITY_LEVEL = "FLAG";
    public static final String PB_FIELD_OPTION_TRUSTED_DOMAINS="TrustedDomains";
    public static final String PB_FIELD_OPTION_CHECK_PAGE ="CheckingPage";
    public static final String PB_FIELD_OPTION_AUTH_TYPE ="SecurityType";
    public static final String PB_FIELD_OPTION_IS_PCCW ="IsPCCW";
    public static final String PB_FIELD_OPTION_IP = "LoginURLIPs";

	/**
	 * Keyed by the SSID exactly as the caller passed it, not by the matched stored SSID, so "CAFE"
	 * and "cafe" occupy separate entries; a null array is cached for SSIDs that matched nothing,
	 * so repeated misses skip the database.
	 */
	private HashMap<String, ACNPhoneBookDbRecord[]> cachedRecords = new HashMap<String, ACNPhoneBookDbRecord[]>();

	/**
	 * Config summary built by getPhoneBookInfo; null until the first successful build and again
	 * after clearCache.
	 */
	ACNPbInfo cachedPbInfo;
        
	public ACNPhoneBookDb(Context context, String filename, SQLiteDatabase.CursorFactory factory) {
		super(context, filename, factory);
	}

	/**
	 * Creates the instance on first call from the roaming module's shared context with database
	 * file "roamingpb.dat"; later calls return the same object, so its caches are shared by all
	 * callers.
	 */
	public static ACNPhoneBookDb getInstance() {
		if (instance == null) {
			instance = new ACNPhoneBookDb(IxtetorWifiRoaming.sharedInstance().getContext(), "roamingpb.dat", null);
		}

		return instance;
	}
	
	/**
	 * Opens the database file directly by its path instead of through getReadableDatabase, runs
	 * one statement and closes it. An SQLException is only logged, so callers cannot tell whether
	 * the statement ran. Cached records and pbInfo are left as they were, so call clearCache after
	 * changing data.
	 */
	public void execSQL(String sql) {		
		
		File f = mContext.getDatabasePath(mName);
		SQLiteDatabase mDb;
		mDb = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		try {
			mDb.execSQL(sql);
		} catch (SQLException e) {
			ACNLog.d(TAG, "Failed to execute sql: " + sql);
			ACNLog.d(TAG, "Error is: " + e.toString());
		}
		
		mDb.close();
	}

	/**
	 * For the SSID field the lookup is fuzzy and cached (see doGetRecords); for other fields it is
	 * an exact column match. Null means empty input, no stored SSID match or a failed database
	 * open, while an empty array means no rows.
	 */
	public ACNPhoneBookDbRecord[] getRecords(String fieldName, String value) {
		return doGetRecords(fieldName, value);
	}

	public ACNPhoneBookDbRecord getRecord(String fieldName, String value) {
		ACNPhoneBookDbRecord[] records = doGetRecords(fieldName, value);
		// The query has no ORDER BY, so with several rows per SSID the first element follows
		// SQLite's row order.
		if (records != null && records.length > 0) {
			return records[0];
		}

		return null;
	}
	
	/**
	 * Chooses one record among those sharing an SSID by the host of the login URL. With no login
	 * URL or an unparsable one it falls back to the first row. Otherwise it returns the first
	 * record whose trusted domain list matches the host, and failing that the first record with no
	 * trusted domains at all, or null if every record has a list.
	 */
	public ACNPhoneBookDbRecord selectRecord(String ssid, String loginUrl){
		if(TextUtils.isEmpty(ssid)) return null;
		ACNPhoneBookDbRecord records[] = getInstance().getRecords(PB_FIELD_SSID, ssid);
		if(records == null || records.length <= 0) return null;
		ACNLog.d(TAG, ssid + " record number " + records.length);
		if(TextUtils.isEmpty(loginUrl)){
			return records[0];
		}
		String domainStr = null;
		try {
			domainStr = new URL(loginUrl).getHost();
		} catch (MalformedURLException e) {
			ACNLog.w(TAG, "Malformed login URL:" + loginUrl);
			return records[0];
		}
		// Upper-casing both the host and each domain makes the comparison case-insensitive.
		domainStr = domainStr.toUpperCase();
		ACNPhoneBookDbRecord defaultRecord = null;
		for(ACNPhoneBookDbRecord rcd : records){
			List<String> trustedDomains = rcd.getTrustedLoginDomain();
			if(trustedDomains == null || trustedDomains.size() == 0){
				if(defaultRecord == null){
					defaultRecord = rcd;
				}
				continue;
			}
			ACNLog.d(TAG, "found domain list:" + rcd.getLoginURLSubstr());
			for(String domain : trustedDomains){
				String upperDomain = domain.toUpperCase();
				// A domain matches the host exactly or as a dot-bounded suffix: for host "A.B.C",
				// domain "b.c" or ".b.c" matches because the host ends with ".B.C", whereas domain
				// "x.b.c" does not, and host "XB.C" would not match "b.c".
				if(domainStr.equals(upperDomain) || domainStr.endsWith(upperDomain.startsWith(".") ? upperDomain : "." + upperDomain)){
					ACNLog.d(TAG, "Login URL matched:" + domain);
					return rcd;
				}
			}
		}
		return defaultRecord;
	}

	/**
	 * Only SSID lookups use the cache; on a miss the value is mapped by ssidFuzzyMatch to a stored
	 * SSID and the query runs against that stored value.
	 */
	private ACNPhoneBookDbRecord[] doGetRecords(String fieldName, String value) {
		if (TextUtils.isEmpty(fieldName)) {
			ACNLog.d(TAG, "Invoke doGetRecords, but field name is empty");
			return null;
		}

		if (TextUtils.isEmpty(value)) {
			ACNLog.d(TAG, "Invoke doGetRecords, value is empty");
			return null;
		}
		
		ACNPhoneBookDbRecord[] records = null;
		
		if (fieldName.equals(PB_FIELD_SSID)) {
			if (cachedRecords.containsKey(value)) {
				records = cachedRecords.get(value);
			} else {

				String realSsid = null;

				records = null;
				realSsid = ssidFuzzyMatch(value);

				// When no stored SSID matched, records stays null and that null is cached below.
				if (!TextUtils.isEmpty(realSsid)) {
					records = doGetRecordsWithoutCache(fieldName, realSsid);
				}
			
				/* cache limiting size 100 */
				if (cachedRecords.size() > 100) {
					cachedRecords.clear();
				}

				// Clearing happens only when the map already holds more than 100 keys, so it grows
				// to 101 entries at most and then drops back to 1.
				cachedRecords.put(value, records);
			}
		} else {
			records = doGetRecordsWithoutCache(fieldName, value);
		}

		return records;
	}
	
	public void clearCache(){
		cachedRecords.clear();
		cachedPbInfo = null;
	}

	/**
	 * Runs an exact-match query on the given Customer column and builds one record per row. Rows
	 * whose decryption or parsing throws are logged and skipped, so the array can be shorter than
	 * the row count. An empty array is returned when nothing matched.
	 */
	private ACNPhoneBookDbRecord[] doGetRecordsWithoutCache(String fieldName,
			String value) {
		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		ArrayList<ACNPhoneBookDbRecord> recordList = new ArrayList<ACNPhoneBookDbRecord>();

		String[] col = new String[] { PB_FIELD_ID, PB_FIELD_SSID,
				PB_FIELD_OP_NAME, PB_FIELD_COUNTRY_NAME, PB_FIELD_TOKENS,
				PB_FIELD_CHECK_PAGE, PB_FIELD_CHECK_PAGE_KEY,
				PB_FIELD_LOGIN_URL_KEY, PB_FIELD_OPTINOS, PB_FIELD_RATE, 
				PB_FIELD_COMMERCIAL_TIME,
				PB_FIELD_EXPIRED_TIME, PB_FIELD_PRIORITY};

		Cursor c = db.query(DEFAULT_TABLE, col, fieldName + " = ?",
				new String[] { value }, null, null, null);

		if (c == null) {
			ACNLog.d(TAG, "Query phonebook failed.");
			return null;
		}

		// The indexes read below follow the order of col; moving or adding a column means changing
		// both places.
		while (c.moveToNext()) {
			try {
				int id = c.getInt(0);
				String ssid = c.getString(1);
				String operatorName = c.getString(2);
				String countryName = c.getString(3);
				
				String encryptedTokens = c.getString(4);
				String checkPage = c.getString(5);
				String checkPageKey = c.getString(6);
				String loginURLKey = c.getString(7);
				String encryptedOptions = c.getString(8);
				String rate = c.getString(9);
				long commercialTime = c.getLong(10);
				long expiredTime = c.getLong(11);
				int priority = c.getInt(12);

				Base64 base64 = new Base64();

				/* derive the key from the base64-encoded SSID */
				String base64ssid = base64.encodeToString(ssid.getBytes());
				// Dropping CR and LF leaves only Base64 characters in the key material, even if
				// the encoder wraps its output.
				base64ssid = base64ssid.replace("\n", "");
				base64ssid = base64ssid.replace("\r", "");

				// The filler guarantees masterSecret has at least 24 characters for any SSID, so
				// both substrings succeed. Example: SSID "ab" encodes to "YWI=", masterSecret is
				// "YWI=0123456789ABCDEF12345678", key is "YWI=0123456789ABCDEF1234" and iv is
				// "YWI=0123". The iv is always the key's first 8 characters, and an SSID of 18 or
				// more bytes yields a key taken from its Base64 alone.
				String fillerStr = "0123456789ABCDEF12345678";
				String masterSecret = base64ssid + fillerStr;
				
				/*
				 * 3DES key is 24 bytes, iv is 8 bytes
				 */
				
				String key = masterSecret.substring(0, 24);
				String iv = masterSecret.substring(0, 8);

				ACNPhoneBookDbRecord record = new ACNPhoneBookDbRecord();

				/* decrypt options and tokens */
				String options = ACNUtility.decrypteUseBase643DES(encryptedOptions, key, iv);
				parseOptions(options, record);
				String tokens = ACNUtility.decrypteUseBase643DES(encryptedTokens,key,iv);
				parseTokens(tokens, record);	
				parseTrustedDomains(loginURLKey,record);

				record.setId(id);
				record.setSSID(ssid);
				record.setOperatorName(operatorName);
				record.setCountryName(countryName);
				record.setCheckingPage(checkPage);
				record.setCheckingPageContent(checkPageKey);
				record.setLoginURLSubstr(loginURLKey);
				
				record.setRetailRate(rate);
				record.setCommercialTime(commercialTime);
				record.setExpiredTime(expiredTime);
				record.setRoamingPriority(priority);
				
				recordList.add(record);

			} catch (Exception e) {
				ACNLog.e(TAG, "Failed to parse phonebook record with error: " + e);
				ACNLog.e(TAG, e);
				continue;
			}

		}		

		// Closing the database here means every uncached lookup reopens it.
		c.close();
		db.close();
		
		return recordList.toArray(new ACNPhoneBookDbRecord[0]);
	}

	/**
	 * Splits the loginURLSubstr column on '|' into trimmed, non-empty domain strings for
	 * selectRecord; for example " x.y | |z.w" gives ["x.y", "z.w"]. When no entry survives, the
	 * record's list is not set at all.
	 */
	private void parseTrustedDomains(String loginURLKey,
			ACNPhoneBookDbRecord record) {
		if(TextUtils.isEmpty(loginURLKey)) return;
		if(record == null){
			ACNLog.e(TAG, "record cannot be null");
			return;
		}
		String tmp = loginURLKey.trim();
		if(TextUtils.isEmpty(tmp)) return;
		String[] domains = tmp.split("\\|");
		if(domains == null) return;
		List<String> tmpList = new ArrayList<String>();
		for(String domain : domains){
			if(TextUtils.isEmpty(domain)) continue;
			tmp = domain.trim();
			if(TextUtils.isEmpty(tmp)) continue;
			tmpList.add(tmp);
		}
		if(tmpList.size() > 0){
			record.setTrustedLoginDomain(tmpList);
		}
	}



	/**
	 * Reads one column from the first row whose keyField equals value. An SSID key is first
	 * resolved with ssidFuzzyMatch, bypassing the record cache, and an unmatched SSID gives null.
	 */
	private String getFieldValue(String fieldName, String keyField, String value) {
		if (TextUtils.isEmpty(fieldName)) {
			ACNLog.d(TAG,
					"Invoke getFieldValue, but field name is empty or null");
			return null;
		}

		if (TextUtils.isEmpty(keyField)) {
			ACNLog.d(TAG, "Invoke getFieldValue, but value is empty or null");
			return null;
		}

		if (TextUtils.isEmpty(value)) {
			ACNLog.d(TAG, "Invoke getFieldValue, but value is empty null");
			return null;
		}
		
		String realValue = value;

		if (keyField.equals(PB_FIELD_SSID)) { // if key field value is SSID, we use the real SSID
			realValue = ssidFuzzyMatch(value);
			if (TextUtils.isEmpty(realValue)) {
				return null;
			}
		}

		return doGetFieldValue(fieldName, keyField, realValue);
	}

	/**
	 * Returns the column from the first matching row, or null on empty arguments, no database, no
	 * matching row or a read error.
	 */
	private String doGetFieldValue(String fieldName, String keyField,
			String value) {
		if (TextUtils.isEmpty(fieldName)) {
			ACNLog.d(TAG,
					"Invoke doGetFieldValue, but field name is empty or null");
			return null;
		}

		if (TextUtils.isEmpty(keyField)) {
			ACNLog.d(TAG,
					"Invoke doGetFieldValue, but keyField is empty or null");
			return null;
		}

		if (TextUtils.isEmpty(value)) {
			ACNLog.d(TAG, "Invoke doGetFieldValue, but keyValue is mepty or null");
			return null;
		}

		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		String returnValue = null;

		String[] col = new String[] { fieldName };
		Cursor c = db.query(DEFAULT_TABLE, col, keyField + " = ?",
				new String[] { value }, null, null, null);
		if (c == null) {
			ACNLog.d(TAG, "Query phonebook failed.");
			db.close();
			return null; // error
		}

		if (c.moveToNext()) {
			try {
				returnValue = c.getString(0);
			} catch (Exception e) {
				ACNLog.d(TAG, e);
				returnValue = null;
			}
		} else {
			returnValue = null;
			ACNLog.d(TAG, "No record match (Field = " + keyField + ", Value = "
					+ value + ")");
		}

		c.close();
		db.close();

		return returnValue;
	}

	/**
	 * Returns the distinct values of one Customer column, sorted by that column; prefixing
	 * DISTINCT to the column name makes the query builder emit SELECT DISTINCT. A failed query
	 * yields an empty list, while an empty name or no database yields null.
	 */
	public List<String> getAllValuesOfField(String fieldName) {

		if (TextUtils.isEmpty(fieldName)) {
			ACNLog.d(TAG,
					"Invoke getAllValuesOfField, but the field name is empty or null");
			return null;
		}

		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		List<String> values = new ArrayList<String>();

		String[] col = new String[] { " DISTINCT " + fieldName };

		Cursor c = db.query(DEFAULT_TABLE, col, null, null, null, null,
				fieldName); // "select DISTINCT SSID from Customer"
		if (c != null) {

			while (c.moveToNext()) {
				try {
					String value = c.getString(0);
					values.add(value);
				} catch (Exception e) {
					ACNLog.d(TAG, e);
				}
			}

			c.close();

		} else {
			ACNLog.d(TAG, "Query phonebook failed.");
		}

		db.close();

		return values;
	}

	/**
	 * Parses decrypted options, a comma-separated list of Name=Value items with case-insensitive
	 * names, into the record, and ignores unknown names. The split is at the first '=', so
	 * "WEPKey=ab=c" stores "ab=c", while "=x" and "x=" are rejected. Values cannot contain commas
	 * because of the outer split.
	 */
	private int parseOptions(String optionStr, ACNPhoneBookDbRecord record) {

		if (TextUtils.isEmpty(optionStr)) {
			ACNLog.d(TAG, "Invoke parseOptions with empty or null options.");
			return -1;
		}

		if (record == null) {
			ACNLog.d(TAG,
					"Invoke parseOptions with null record, can't store the parsed value.");
			return -1;
		}

		String[] options = optionStr.split(",");
		for (String option : options) {
			if (TextUtils.isEmpty(option)) { // some of the options are empty
				continue;
			}

			int equalPos = option.indexOf("=");
			if (equalPos == -1 || equalPos == 0 || equalPos == (option.length() - 1)) {
				ACNLog.d(TAG, "Bad option item: " + option);
				continue;
			}

			String optionName = option.substring(0, equalPos);
			String optionValue = option.substring(equalPos + 1, option.length());

			if (TextUtils.isEmpty(optionName) || TextUtils.isEmpty(optionValue)) {
				continue;
			}

			if (optionName.equalsIgnoreCase(PB_FIELD_CUS_PROTO)) {
				ACNLog.d(TAG, "CustomizedProtocol = " + optionValue);
				// Only "PCCW" or "1" yields 1; every other value sets 0.
				int iv = 0;
				try{
					if (optionValue.equalsIgnoreCase("PCCW") || optionValue.equalsIgnoreCase("1") ) {
						iv = 1;
					} 
				    record.setCustomizedProtocol(iv);	
				}catch (NumberFormatException e){
					ACNLog.i(TAG,"CustomizedProtocol format error:" + e);
				}
			} 
			else if (optionName.equalsIgnoreCase(PB_FIELD_WHITELISTED)) {
			    try{
			    	// A non-numeric value makes Integer.valueOf throw, which is logged and leaves
			    	// the whitelist setting untouched.
			    	Integer iv = Integer.valueOf(optionValue);
			        record.setWhiteListed(iv);
			    }catch (NumberFormatException e){
					ACNLog.i(TAG,"WhiteListed format error:" + e);
				}
				
			} 
			else if (optionName.equalsIgnoreCase(PB_FIELD_WEP_KEY)) {
			    record.setWepKey(optionValue);
			}
			else if (optionName.equalsIgnoreCase(PB_FIELD_SIM_WEB_SERVER)) {
				record.setSimWebServer(optionValue);
			}
			else if (optionName.equalsIgnoreCase(PB_FIELD_FULL_NAME)) {
				record.setFullName(optionValue);
			}
			else if (optionName.equalsIgnoreCase(PB_FIELD_OPTION_CHECK_PAGE)) {
				// Each entry has the form URL^content-key, several joined by ';'. Because
				// lastIndexOf is used, "u^v^k" gives URL "u^v" and key "k". Entries with no '^',
				// with '^' first or last, or with a URL that fails URI parsing are logged and
				// skipped.
				String[] checkpages = optionValue.split(";");
				if (checkpages == null)
					continue;
				for (String cp : checkpages) {
					if (TextUtils.isEmpty(cp)) {
						ACNLog.i(TAG, "Empty optional checking page");
					} else {
						int separatorIndex = cp.lastIndexOf("^");
						if (separatorIndex == -1 || separatorIndex == 0 || separatorIndex == cp.length() - 1) {
							ACNLog.i(TAG,
									"Invalid optional checking page in PB options");
						} else {
							String checkingPageURL = cp.substring(0,
									separatorIndex);
							String checkingPageKey = cp.substring(
									separatorIndex + 1);
							URI uri;
							try {
								uri = new URI(checkingPageURL);
								ACNCheckingPage optionalPage = new ACNCheckingPage(uri, checkingPageKey);
								record.addOptionalCheckingPage(optionalPage);
							} catch (URISyntaxException e) {
								ACNLog.i(TAG, "Invalid checkingPageURL in PB options:" + checkingPageURL);
							}						
						}
					}
				}	
			}
			else if(optionName.equalsIgnoreCase(PB_FIELD_OPTION_IP)){
				// Entries are '|'-separated and trimmed; InetAddress.getByName takes IP literals
				// directly but resolves a host name through DNS. Entries that cannot be resolved
				// are logged and dropped.
				String[] array = optionValue.split("\\|");
				if(array == null) continue;
				for(String ip : array){
					if(TextUtils.isEmpty(ip)){
						continue;
					}
					String tmp = ip.trim();
					if(TextUtils.isEmpty(tmp)){
						continue;
					}
					try {
						InetAddress addr = InetAddress.getByName(tmp);
						record.getTrustedLoginIpAddr().add(addr);
					} catch (UnknownHostException e) {
						ACNLog.e(TAG, "Invalid IP address: " + tmp);
					}
				}
			}
			else if(optionName.equalsIgnoreCase(PB_FIELD_OPTION_TRUSTED_DOMAINS)){
				// Trusted domains come from the loginURLSubstr column via parseTrustedDomains, so
				// this option only logs.
				ACNLog.e(TAG, "TrustedDomains in OPTIONS field has been replaced by LoginURLSubStr");
			}
			else if(optionName.equalsIgnoreCase(PB_FIELD_OPTION_AUTH_TYPE)){
				// OPEN, 802.1X, WEP, WPA and WPA2 map case-insensitively to their auth types, and
				// any other non-blank value maps to UNKNOWN. The comparison uses the untrimmed
				// value, so " WPA" becomes UNKNOWN, and a blank value leaves the type unset.
				if(!TextUtils.isEmpty(optionValue.trim())){
					if(optionValue.equalsIgnoreCase("OPEN")){
						record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WISPR);
					}else if(optionValue.equalsIgnoreCase("802.1X")){
						record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_8021X);
					}else if(optionValue.equalsIgnoreCase("WEP")){
						record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WEP_WISPR);
					}else if(optionValue.equalsIgnoreCase("WPA")){
						record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WPA);
					}else if(optionValue.equalsIgnoreCase("WPA2")){
						record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WPA2);
					}else {
						record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_UNKNOWN);
					}
				}
			}
			else if(optionName.equalsIgnoreCase(PB_FIELD_OPTION_SECURITY_LEVEL)){
				// Negative or non-numeric levels are logged and leave the record's level
				// unchanged.
				String valueStr = optionValue.trim();
				try{
					int levelValue = Integer.parseInt(valueStr);
					if(levelValue < 0){
						ACNLog.e(TAG, "Invalid security value configured in phonebook for: "+record.getSSID());
					}else{
						record.setSecurityLevel(levelValue);
					}
				}catch(Exception e){
					ACNLog.e(TAG, "The value of security level in phonebook is invalid: " + valueStr);
				}
			}
			else if(optionName.equalsIgnoreCase(PB_FIELD_OPTION_CA_NAMES)){
				String valueStr = optionValue.trim();
				if(TextUtils.isEmpty(valueStr)){
					continue;
				}
				// Each '|'-separated part is Base64-decoded into a CA name using the platform
				// default charset. Empty parts and empty decodings are dropped, and the list is
				// set only if at least one name remains.
				String[] base64CANames = valueStr.split("\\|");
				Base64 base64 = new Base64();
				List<String> caNameList = new ArrayList<String>();
				for(String base64CAName : base64CANames){
					if(TextUtils.isEmpty(base64CAName)){
						continue;
					}
					String caName = new String(base64.decode(base64CAName));
					if(!TextUtils.isEmpty(caName)){
						caNameList.add(caName);
					}
				}
				if(caNameList.size() > 0){
					record.setTrustedCANames(caNameList);
				}
			}
		}
		return 0;
	}

	/**
	 * Parses the decrypted tokens, a list of "Name=Value" items separated by ';'.
	 * 
	 * @param tokenStr
	 *            the decrypted tokens
	 * @return 0 on success, -1 if the tokens or the record are missing
	 */
	private int parseTokens(String tokenStr, ACNPhoneBookDbRecord record) {

		if (TextUtils.isEmpty(tokenStr)) {
			ACNLog.d(TAG, "Invoke parseTokens with a empty or null tokens");
			return -1;
		}

		if (record == null) {
			ACNLog.d(TAG,
					"Invoke parseTokens, but the record is null, can't store the parsed value.");
			return -1;
		}

		// Each name is tested against all six token names in turn, not in an else-if chain.
		// Integer.parseInt for CustomerID throws out of this method on a non-numeric value.
		String[] tokensItems = tokenStr.split(";");
		for (String tokenItem : tokensItems) {

			int equalPos = tokenItem.indexOf("=");
			if (equalPos == -1 || equalPos == 0 || equalPos == (tokenItem.length() - 1)) {
				ACNLog.d(TAG, "Bad option item: " + tokenItem);
				continue;
			}

			String tokenName = tokenItem.substring(0, equalPos);
			String tokenValue = tokenItem.substring(equalPos + 1,
					tokenItem.length());

			if (tokenName.compareToIgnoreCase("CustomerID") == 0) {
				record.setCcbSSID(Integer.parseInt(tokenValue));
			}
			if (tokenName.compareToIgnoreCase("UserNamePrefix") == 0) {
				if (TextUtils.isEmpty(tokenValue)) {
					record.setUserNamePrefix("");
				} else {
					record.setUserNamePrefix(tokenValue);
				}
			}
			if (tokenName.compareToIgnoreCase("UserNameSuffix") == 0) {
				if (TextUtils.isEmpty(tokenValue)) {
					record.setUserNameSuffix("");
				} else {
					record.setUserNameSuffix(tokenValue);
				}
			}
			if (tokenName.compareToIgnoreCase("UserNameFormat") == 0) {
				if (!TextUtils.isEmpty(tokenValue)) {
					record.setUserNameFormat(tokenValue);
				}
			}
			if (tokenName.compareToIgnoreCase("WISPrLoginParameters") == 0) {
				if (!TextUtils.isEmpty(tokenValue)) {
					record.setWisprLoginParameters(tokenValue);
				}
			}
			if (tokenName.compareToIgnoreCase("UserAgent") == 0) {
				if (!TextUtils.isEmpty(tokenValue)) {
					record.setUserAgent(tokenValue);
				}
			}

		}

		return 0;

	}

	/**
	 * Resolves a caller's SSID to a stored one in two passes over all distinct stored SSIDs,
	 * sorted. The first pass returns a case-insensitively equal value. Only if none is equal, each
	 * stored SSID is compiled as a case-insensitive regex that must match the whole input; for
	 * example, stored "Cafe.*" matches "CAFE_Guest". The first match wins, and stored values that
	 * are not valid patterns are skipped.
	 */
	private String ssidFuzzyMatch(String ssid) {

		if (TextUtils.isEmpty(ssid)) {
			return null;
		}

		List<String> values;
		values = getAllValuesOfField(PB_FIELD_SSID);

		for (int i = 0; i < values.size(); i++) {
			if (ssid.equalsIgnoreCase(values.get(i))) {
				ACNLog.d(TAG, ssid + " exactly matches: " + values.get(i));
				return values.get(i);
			}
		}
		
		for (int i = 0; i < values.size(); i++) {
			Pattern p;
			try {
				p = Pattern.compile(values.get(i),Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(ssid);
				if (m.matches()) {
					ACNLog.d(TAG, ssid + " fuzzy matches: " + values.get(i));
					return values.get(i);
				}
			} catch(PatternSyntaxException e) {
				ACNLog.w(TAG, "SSID is not a valid regex pattern! error: " + e);
			}
		}

		return null;
	}


	@Override
	public Version getVersion() {
		return ACNModules.getInstance().getPhoneBookVersion();
	}

	@Override
	public void setVersion(Version version) {
		ACNModules.getInstance().setPhoneBookVersion(version);

	}

	/**
	 * Returns the distinct values of fieldName from any table where keyField equals keyValue,
	 * sorted by fieldName. Unlike getAllValuesOfField, it returns null rather than an empty list
	 * when nothing matches.
	 */
	public List<String> getValues(String tableName, String fieldName, String keyField, String keyValue) {
		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		List<String> returnValues = null;

		String[] col = new String[] { "DISTINCT " + fieldName };
		Cursor c = db.query(tableName, col, keyField + " = ?",
				new String[] { keyValue }, null, null, fieldName);
		if (c == null) {
			ACNLog.d(TAG, "Query database failed.");
			db.close();
			return null; // error
		}

		while (c.moveToNext()) {
			if (returnValues == null) {
				returnValues = new ArrayList<String>();
			}

			String value = c.getString(0);
			returnValues.add(value);
		}

		c.close();
		db.close();

		return returnValues;
	}

	/**
	 * Scans the table names in sqlite_master for an exact, case-sensitive "Config"; a null cursor
	 * counts as absent.
	 */
	private boolean hasConfigTable() {
		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return false;
		}

		boolean hasConfigTable = false;
		// check table exists or not
		String sql = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name";

		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			while (c.moveToNext()) {
				String tName = c.getString(0);
				if (tName.equals(CONFIG_TABLE)) {
					hasConfigTable = true;
					break;
				}
			}

			c.close();
		} else {
			hasConfigTable = false;
		}

		db.close();
		return hasConfigTable;
	}

	/**
	 * Builds the summary once and returns the cached object until clearCache. A phone book without
	 * a Config table yields null, which is not cached, so the table check repeats on every call.
	 * Each value is read with a separate query and database open.
	 */
	public ACNPbInfo getPhoneBookInfo() {
		
		if(cachedPbInfo != null){
			return cachedPbInfo;
		}
		
		if (!hasConfigTable()) {
			return null;
		}
		
		String pbversion = null;
		String releaseDate = null;
		String customerName = null;
		String checkPageKey = null;
		String checkPage = null;
		String securityLevelValue = null;
		String caNamesValue = null;
		
		ACNPbInfo pbInfo = new ACNPbInfo();
		
		pbversion = getRawValueForKey(CONFIG_PB_VERSION);
		// A missing version becomes "", so the summary always carries a non-null version.
		if(pbversion == null){
			ACNLog.e(TAG, "pbversion in config table is null!");
			pbversion = "";
		}
		
		releaseDate = getRawValueForKey(CONFIG_PB_RELEASE_DATE);
		checkPage = getRawValueForKey(CONFIG_PB_DEFAULT_CHECKING_PAGE);
		checkPageKey = getRawValueForKey(CONFIG_PB_DEFAULT_CHECKING_PAGE_CONTENT);
		
		pbInfo.setPbVersion(pbversion);
		pbInfo.setReleaseDate(releaseDate);
		// The default checking page is set only when its URL parses; its content key may still be
		// null.
		if(checkPage != null){
			try{
				URI uri = new URI(checkPage);
				ACNCheckingPage page = new ACNCheckingPage(uri, checkPageKey);
				pbInfo.setDefaultCheckingPage(page);
			}catch(URISyntaxException e){
				ACNLog.i(TAG, "Invalid checkingPage in config " +
						"table in pb:" + checkPage);
			}
		}
		
		customerName = getRawValueForKey(CONFIG_PB_CUSTOMER_NAME);
		// The security level and CA names are decrypted with the customer name as key, so without
		// a customer name neither is read and both keep the summary's defaults.
		if(!TextUtils.isEmpty(customerName)){
			securityLevelValue = getRawValueForKey(CONFIG_PB_DEFAULT_SECURITY_LEVEL);
			if(!TextUtils.isEmpty(securityLevelValue)){
				securityLevelValue = ACNUtility.pfeaDecrypt(securityLevelValue, customerName);
				if(!TextUtils.isEmpty(securityLevelValue)){
					try{
						int levelValue = Integer.parseInt(securityLevelValue);
						if(levelValue < 0){
							// Throwing here routes negative levels to the same catch as
							// non-numeric ones: both are logged, and the default level is not set.
							throw new NumberFormatException("Invalid security level in config table!");
						}
						pbInfo.setDefaultSecurityLevel(levelValue);
					}catch(NumberFormatException e){
						ACNLog.e(TAG, "Failed to parse security level in config table with error: "+e);
					}
				}
			}
			caNamesValue = getRawValueForKey(CONFIG_PB_DEFAULT_CA_NAMES);
			if(!TextUtils.isEmpty(caNamesValue)){
				caNamesValue = ACNUtility.pfeaDecrypt(caNamesValue, customerName);
				if(!TextUtils.isEmpty(caNamesValue)){
					// The decrypted value is '|'-separated Base64 names, decoded like the CANames
					// option, but here the list is set even when every entry was dropped.
					String[] caNameList = caNamesValue.split("\\|");
					List<String> caNames = new ArrayList<String>();
					Base64 base64 = new Base64();
					for(String caName : caNameList){
						if(TextUtils.isEmpty(caName)){
							continue;
						}
						String decodedCaName = new String(base64.decode(caName));
						if(!TextUtils.isEmpty(decodedCaName)){
							caNames.add(decodedCaName);
						}
					}
					pbInfo.setDefaultTrustedCANames(caNames);
				}
			}
		}
		
		
		
		this.cachedPbInfo = pbInfo;
		return pbInfo;
	}

	/**
	 * Returns the Value of the first Config row whose Key equals key, or null when no row matches,
	 * the query fails or the database cannot be read.
	 */
	private String getRawValueForKey(String key) {
		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		String returnValue = null;

		String[] col = new String[] { FIELD_VALUE };

		Cursor c = db.query(CONFIG_TABLE, col, FIELD_KEY + " = \"" + key + "\"",
				null, null, null, null);

		if (c == null) {
			ACNLog.d(TAG, "Query configdb failed.");
			db.close();
			return null; // error
		}

		if (c.moveToNext()) {
			returnValue = c.getString(0);
		} else {
			returnValue = null;
			ACNLog.d(TAG, "No record match (Key = " + key + ")");
		}

		c.close();
		db.close();

		return returnValue;
	}
}
