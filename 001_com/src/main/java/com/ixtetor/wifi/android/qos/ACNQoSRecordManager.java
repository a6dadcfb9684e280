/*
 * Buffers login and logoff QoS records in a local SQLite database and uploads them in encrypted
 * batches over HTTP POST. addQoSRecord inserts a row, first evicting the oldest once a table
 * already holds RECORD_NUM rows, and updateQoSRecord fills in fields of the newest row when it
 * belongs to the same session; identifying fields are stored as one encrypted comma-joined token
 * string. startUploadQos starts a background thread once the count of unreported login rows
 * reaches the configured threshold. upload then reads batches of up to QOS_UPLOAD_THRESHOLD rows,
 * serialises them as CRLF-separated comma lines, encrypts them with the 3DES key and IV fetched at
 * construction, posts them, and deletes a batch only when the decrypted reply carries result code
 * 0. Each database call goes through a synchronized method that opens and closes the helper's
 * database, and the shared post field lets stopUploadQos abort the request in flight.
 */
package com.ixtetor.wifi.android.qos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.external.commons.codec.binary.Base64;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ACNQoSRecordManager {

	private static final String TAG = "ACNQoSRecordManager";

	private static final String DATABASE_NAME = "qos.db";
	/**
	 * Raising this value makes QosRecordHelper.onUpgrade run on existing installs; only the step
	 * from 1 to 2 is handled, and it drops and recreates both tables.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String LOGIN_TABLE = "login_record";
	private static final String LOGOFF_TABLE = "logoff_record";

	private static final String ID = "_id";
	private static final String SESSIONID = "sessionId";
	private static final String OS = "os";
	private static final String DEVICEMODEL = "deviceModel";
	private static final String MANUFACTURER = "manufacturer";
	private static final String OSVERSION = "osVersion";
	private static final String SERVICE = "service";
	private static final String APPVERSION = "appVersion";
	private static final String SDKVERSION = "sdkVersion";
	private static final String PBVERSION = "pbVersion";
	private static final String AUTHTYPE = "authType";
	private static final String SSID = "ssid";
	private static final String RSSI = "rssi";
	private static final String WISPRLOCATIONNAME = "wisprLocationName";
	private static final String LOGINURL = "loginUrl";
	private static final String LOGINATTEMPTTIME = "loginAttemptTime";
	private static final String LOGINDURATION = "loginDuration";
	private static final String LOGINRESULTCODE = "loginResultCode";
	private static final String SIMAUTHSTARTTIME = "simAuthStartTime";
	private static final String SIMAUTHRESULT = "simAuthResult";
	private static final String SCREENWIDTH = "screenWidth";
	private static final String SCREENHEIGHT = "screenHeight";
	private static final String LOGINURLIPADDRESS = "loginURLIPAddress";
	private static final String DHCPINFO = "DHCPInfo";
	private static final String SSLCERTROOTCANAME = "SSLCertRootCAName";
	private static final String SSLCERTVALIDITYSTART = "SSLCertValidityStart";
	private static final String SSLCERTVALIDITYEND ="SLCertValidityEnd";
	private static final String SSLCERTISSUER = "SSLCertIssuer";
	private static final String SSLCERTSUBJECT = "SSLCertSubject";
	private static final String SSLCERTVERIFICATIONERRMSG = "SSLCertVerificationErrMsg";
	private static final String SECURITYFLAG = "securityFlag";
	private static final String TOKENS = "tokens";
	/**
	 * Rows whose value here is 1 are counted and selected as unreported; the column defaults to 1,
	 * and the add methods never set it, so every inserted row starts as unreported.
	 */
	private static final String UPLOADFLAG = "uploadFlag";

	private static final String LOGOFFATTEMPTTIME = "logoffAttemptTime";
	private static final String LOGOFFDURATION = "logoffDuration";
	private static final String LOGOFFRESULTCODE = "logoffResultCode";

	/**
	 * Lazily created by getInstance; stopUploadQos also routes its abort through this instance.
	 */
	private static ACNQoSRecordManager instance;
	private static final String QOS_VERSION = "2.0";
	/**
	 * Cap on rows per table: when a table already holds this many or more, its lowest _id row is
	 * deleted before each insert, so a table stays at this size.
	 */
	private static int RECORD_NUM = 30;
	/**
	 * Batch size for one POST and the LIMIT of the select that builds it; distinct from
	 * mQosThreshold, which only decides whether an upload starts at all.
	 */
	private static int QOS_UPLOAD_THRESHOLD = 3;
	/**
	 * Non-null only while an upload thread exists; the thread clears it when it finishes, which
	 * lets startUploadQos launch a new one.
	 */
	private Thread mQosThread;
	/**
	 * Separates records inside one POST body, and is also stripped from every Base64 value so an
	 * encoded field cannot contain the record separator.
	 */
	private static String SEND_SUFFIX = "\r\n";

	/**
	 * Holds the request currently being executed so cancelUpload, called from another thread, can
	 * abort it; each post method overwrites it.
	 */
	private HttpPost post;

	/**
	 * Built from the roaming shared instance's context when the manager is constructed, so that
	 * context must exist before the first getInstance call.
	 */
	QosRecordHelper qosRecordHelper = new QosRecordHelper(IxtetorWifiRoaming.sharedInstance().getContext());

	private String DEFAULTVALUE = "";

	private String mDESedeKey ;
	private String mDESedeIv ;
	/**
	 * Read from the config database; 0 makes startUploadQos return without uploading, and any
	 * other value is the unreported login count that must be reached first.
	 */
	private int mQosThreshold = 0;
	private int cid ; // Customer Id
	private ACNConfigDb configDb = ACNConfigDb.getInstance();

	/**
	 * Reads the upload threshold, the 3DES key and IV used for both stored tokens and network
	 * payloads, and the customer id; Integer.parseInt throws if the CustomerID value is missing or
	 * not numeric, so construction then fails.
	 */
	public ACNQoSRecordManager() {
		mQosThreshold = ACNConfigDb.getInstance().getQosUploadThreshold();
		mDESedeKey = configDb.generateDESedeKeyForQos();
		mDESedeIv = configDb.generateDESedeIvForQos();
		cid = Integer.parseInt(configDb.getValueForKey("CustomerID"));
	}

	/**
	 * Double-checked creation under the class lock, so concurrent first callers share one manager
	 * and one database helper.
	 */
	public static ACNQoSRecordManager getInstance() {
		if (instance == null) {
			synchronized (ACNQoSRecordManager.class) {
				if (instance == null) {
					instance = new ACNQoSRecordManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Safe to call often: it does nothing when QoS is disabled, when an upload thread is still
	 * alive, or when fewer unreported login rows exist than mQosThreshold.
	 */
	public void startUploadQos() {

		if (mQosThreshold == 0) {
			ACNLog.d(TAG, "Qos disabled");
			return;
		}
		if (mQosThread == null || !mQosThread.isAlive()) {
			// The count is -1 when the query fails, which is below any positive threshold, so a
			// database error simply skips this round.
			if (getLoginUnreportedRecordCount() < mQosThreshold) {
				return;
			}
			mQosThread = new Thread(new Runnable() {
				public void run() {
					try {
						ACNLog.i(TAG, "startUploadQos");
						upload();
					} catch (Exception e) {
						ACNLog.e(TAG, e);
					}
					// Reached after upload returns or throws, so a failed run does not block later
					// calls to startUploadQos.
					mQosThread = null;
				}
			});
			// Runs the upload just below Thread.NORM_PRIORITY (5) so it yields to normal-priority
			// work.
			mQosThread.setPriority(4);
			mQosThread.start();
		}
	}

	/**
	 * Only aborts the HTTP request in progress; the thread's loop then moves on, and the next
	 * batch may still be posted.
	 */
	public void stopUploadQos() {
		if (mQosThread != null && mQosThread.isAlive()) {
		    getInstance().cancelUpload();
		}
	}

	/*********************** Record add,update,get,delete,first,last,count ***********************/
	public synchronized void addQoSRecord(ACNLoginQoSInfo loginInfo) {
		// Evicts the oldest row when the cap is reached, then inserts; both steps use the same
		// open database inside this synchronized call, so no other add or update can slip between
		// them.
		SQLiteDatabase db = null;
		try {
			db = qosRecordHelper.getWritableDatabase();
			if (db != null) {
				//get first,delete first data
				deleteLoginFirstRecord(db);
				//add
				ContentValues initialValues = addLoginContentValues(loginInfo);
				// insert returns -1 on failure; the record is then dropped and only logged, and
				// the eviction already done is not undone.
				long rec = db.insert(LOGIN_TABLE, null, initialValues);
				if (rec == -1) {
					ACNLog.e(TAG, "insert failed");
				}
			}
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (db != null) db.close();
			} catch (SQLException e) {
				ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}
	}

	/**
	 * Same evict-then-insert sequence as the login variant, applied to the logoff table with its
	 * own RECORD_NUM cap.
	 */
	public synchronized void addQoSRecord(ACNLogoffQoSInfo logoffInfo) {
		SQLiteDatabase db = null;
		try {
			db = qosRecordHelper.getWritableDatabase();
			if (db != null) {
				//get first,delete first data
				deleteLogoffFirstRecord(db);
				//add
				ContentValues initialValues = addLogoffContentValues(logoffInfo);
				long rec = db.insert(LOGOFF_TABLE, null, initialValues);
				if (rec == -1) {
					ACNLog.e(TAG, "insert failed");
				}
			}
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (db != null) db.close();
			} catch (SQLException e) {
				ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}
	}

	/**
	 * Writes every column unconditionally, including fields still at their unset value, so a later
	 * updateQoSRecord can overwrite them; uploadFlag is left out so the column default of 1
	 * applies.
	 */
	private ContentValues addLoginContentValues(ACNLoginQoSInfo loginInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(SESSIONID, loginInfo.getSessionID());
		initialValues.put(OS, loginInfo.getOs());
		initialValues.put(DEVICEMODEL, loginInfo.getDeviceModel());
		initialValues.put(MANUFACTURER, loginInfo.getManufacturer());
		initialValues.put(SCREENWIDTH, loginInfo.getScreenWidth());
		initialValues.put(SCREENHEIGHT, loginInfo.getScreenHeight());
		initialValues.put(OSVERSION, loginInfo.getOsVersion());
		initialValues.put(SERVICE, loginInfo.getService());
		initialValues.put(APPVERSION, loginInfo.getAppVersion());
		initialValues.put(SDKVERSION, loginInfo.getSdkVersion());
		initialValues.put(PBVERSION, loginInfo.getPbVersion());
		initialValues.put(AUTHTYPE, loginInfo.getAuthType());
		initialValues.put(SSID, loginInfo.getSsid());
		initialValues.put(RSSI, loginInfo.getRssi());
		initialValues.put(WISPRLOCATIONNAME, loginInfo.getWisprLocationName());
		initialValues.put(LOGINURL, loginInfo.getLoginURL());
		initialValues.put(LOGINATTEMPTTIME, loginInfo.getLoginAttemptTime());
		initialValues.put(LOGINDURATION, loginInfo.getLoginDuration());
		initialValues.put(LOGINRESULTCODE, loginInfo.getLoginResultCode());
		initialValues.put(SIMAUTHSTARTTIME, loginInfo.getSimAuthStartTime());
		initialValues.put(SIMAUTHRESULT, loginInfo.getSimAuthResult());
		initialValues.put(LOGINURLIPADDRESS, loginInfo.getLoginURLIPAddress());
		initialValues.put(DHCPINFO, loginInfo.getDHCPInfo());
		initialValues.put(SSLCERTROOTCANAME, loginInfo.getSSLCertRootCAName());
		initialValues.put(SSLCERTVALIDITYSTART, loginInfo.getSSLCertValidityStart());
		initialValues.put(SSLCERTVALIDITYEND, loginInfo.getSSLCertValidityEnd());
		initialValues.put(SSLCERTISSUER, loginInfo.getSSLCertIssuer());
		initialValues.put(SSLCERTSUBJECT, loginInfo.getSSLCertSubject());
		initialValues.put(SSLCERTVERIFICATIONERRMSG, loginInfo.getSSLCertVerificationErrMsg());
		initialValues.put(SECURITYFLAG, loginInfo.getSecurityFlag());
		// The identifying fields are joined into one string and encrypted before storage;
		// rawQueryLogin decrypts and splits it back by position.
		String loginTokens = setLoginTokensValues(loginInfo);
		String encTokens = ACNUtility.encryptUse3DESBase64(loginTokens, mDESedeKey, mDESedeIv);
		initialValues.put(TOKENS, encTokens);
		return initialValues;
	}

	/**
	 * Unlike the login variant, the tokens come back already encrypted from setLogoffTokensValues,
	 * so no second encryption happens here.
	 */
	private ContentValues addLogoffContentValues(ACNLogoffQoSInfo logoffInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(SESSIONID, logoffInfo.getSessionID());
		initialValues.put(LOGOFFATTEMPTTIME, logoffInfo.getLogoffAttemptTime());
		initialValues.put(LOGOFFDURATION, logoffInfo.getLogoffDuration());
		initialValues.put(LOGOFFRESULTCODE, logoffInfo.getLogoffResultCode());
		initialValues.put(DHCPINFO, logoffInfo.getDHCPInfo());
		initialValues.put(TOKENS, setLogoffTokensValues(logoffInfo));
		return initialValues;
	}

	/**
	 * Changes only the row with the highest _id, and only when that row's sessionId equals the one
	 * given; if a newer record from another session exists, nothing is updated.
	 */
	public synchronized void updateQoSRecord(ACNLoginQoSInfo loginInfo) {
		SQLiteDatabase db = null;
		try {
			db = qosRecordHelper.getWritableDatabase();
			if (db != null) {
				ContentValues cv = updateLoginContentValues(loginInfo);

				// -1 means the max query failed, in which case no update is attempted.
				int id = getLoginLastId(db);
				if(id!= -1){
					// The id is concatenated as a number while the session id is bound as a
					// parameter; the two conditions together target one row.
					String where = SESSIONID + " = ?" + " and " + ID + " = " + id;
					db.update(LOGIN_TABLE, cv, where, new String[] { String.valueOf(loginInfo.getSessionID()) });
				}
			}
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (db != null) db.close();
			} catch (SQLException e) {
				ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}
	}

	/**
	 * Logoff counterpart: updates the newest logoff row only if it has the same sessionId.
	 */
	public synchronized void updateQoSRecord(ACNLogoffQoSInfo logoffInfo) {
		SQLiteDatabase db = null;
		try {
			db = qosRecordHelper.getWritableDatabase();
			if (db != null) {
				ContentValues cv = updateLogoffContentValues(logoffInfo);

				int id = getLogoffLastId(db);
				if(id!= -1){
					String where = SESSIONID + " = ?" + " and " + ID + " = " + id;
					db.update(LOGOFF_TABLE, cv, where, new String[] { String.valueOf(logoffInfo.getSessionID()) });
				}
			}
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (db != null) db.close();
			} catch (SQLException e) {
				ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}
	}

	/**
	 * Builds a partial update: null strings and numbers equal to -1000 are omitted, so fields set
	 * earlier by addQoSRecord keep their stored values unless the caller supplies new ones.
	 */
	private ContentValues updateLoginContentValues(ACNLoginQoSInfo loginInfo){
		ContentValues cv = new ContentValues();
		if(loginInfo.getOs()!=null){
			cv.put(OS, loginInfo.getOs());
		}
		if(loginInfo.getDeviceModel()!=null){
			cv.put(DEVICEMODEL, loginInfo.getDeviceModel());
		}
		if(loginInfo.getManufacturer()!=null){
			cv.put(MANUFACTURER, loginInfo.getManufacturer());
		}
		if(loginInfo.getScreenWidth()!=null){
			cv.put(SCREENWIDTH, loginInfo.getScreenWidth());
		}
		if(loginInfo.getScreenHeight()!=null){
			cv.put(SCREENHEIGHT, loginInfo.getScreenHeight());
		}
		if(loginInfo.getOsVersion()!=null){
			cv.put(OSVERSION, loginInfo.getOsVersion());
		}
		if(loginInfo.getService()!=null){
			cv.put(SERVICE, loginInfo.getService());
		}
		if(loginInfo.getAppVersion()!=null){
			cv.put(APPVERSION, loginInfo.getAppVersion());
		}
		if(loginInfo.getSdkVersion()!=null){
			cv.put(SDKVERSION, loginInfo.getSdkVersion());
		}
		if(loginInfo.getPbVersion()!=null){
			cv.put(PBVERSION, loginInfo.getPbVersion());
		}
		if(loginInfo.getAuthType()!=-1000){
			cv.put(AUTHTYPE, loginInfo.getAuthType());
		}
		if(loginInfo.getSsid()!=null){
			cv.put(SSID, loginInfo.getSsid());
		}
		if(loginInfo.getRssi()!=-1000){
			cv.put(RSSI, loginInfo.getRssi());
		}
		if(loginInfo.getWisprLocationName()!=null){
			cv.put(WISPRLOCATIONNAME, loginInfo.getWisprLocationName());
		}
		if(loginInfo.getLoginURL()!=null){
			cv.put(LOGINURL, loginInfo.getLoginURL());
		}
		if(loginInfo.getLoginAttemptTime()!=null){
			cv.put(LOGINATTEMPTTIME, loginInfo.getLoginAttemptTime());
		}
		if(loginInfo.getLoginDuration()!=-1000){
			cv.put(LOGINDURATION, loginInfo.getLoginDuration());
		}
		if(loginInfo.getLoginResultCode()!=-1000){
			cv.put(LOGINRESULTCODE, loginInfo.getLoginResultCode());
		}
		if(loginInfo.getSimAuthStartTime()!=null){
			cv.put(SIMAUTHSTARTTIME, loginInfo.getSimAuthStartTime());
		}
		if(loginInfo.getSimAuthResult()!=-1000){
			cv.put(SIMAUTHRESULT, loginInfo.getSimAuthResult());
		}
		if(loginInfo.getLoginURLIPAddress()!=null){
			cv.put(LOGINURLIPADDRESS, loginInfo.getLoginURLIPAddress());
		}
		if(loginInfo.getDHCPInfo()!=null){
			cv.put(DHCPINFO, loginInfo.getDHCPInfo());
		}
		if(loginInfo.getSSLCertRootCAName()!=null){
			cv.put(SSLCERTROOTCANAME, loginInfo.getSSLCertRootCAName());
		}
		if(loginInfo.getSSLCertValidityStart()!=null){
			cv.put(SSLCERTVALIDITYSTART, loginInfo.getSSLCertValidityStart());
		}
		if(loginInfo.getSSLCertValidityEnd()!=null){
			cv.put(SSLCERTVALIDITYEND, loginInfo.getSSLCertValidityEnd());
		}
		if(loginInfo.getSSLCertIssuer()!=null){
			cv.put(SSLCERTISSUER, loginInfo.getSSLCertIssuer());
		}
		if(loginInfo.getSSLCertSubject()!=null){
			cv.put(SSLCERTSUBJECT, loginInfo.getSSLCertSubject());
		}
		if(loginInfo.getSSLCertVerificationErrMsg()!=null){
			cv.put(SSLCERTVERIFICATIONERRMSG, loginInfo.getSSLCertVerificationErrMsg());
		}
		if(loginInfo.getSecurityFlag()!=-1000){
			cv.put(SECURITYFLAG, loginInfo.getSecurityFlag());
		}
		// An upload flag of 0 is never written, so this path can set a flag value but cannot store
		// 0.
		if(loginInfo.getUploadFlag()!=0){
			cv.put(UPLOADFLAG, loginInfo.getUploadFlag());
		}
		// The token column is always rewritten from the current object, even when its token fields
		// are null, so missing values replace previously stored ones.
		String loginTokens = setLoginTokensValues(loginInfo);
		String encTokens = ACNUtility.encryptUse3DESBase64(loginTokens, mDESedeKey, mDESedeIv);
		cv.put(TOKENS, encTokens);

		return cv;
	}

	/**
	 * Partial update for logoff rows using the same rule: null or -1000 fields are skipped, the
	 * tokens are always replaced.
	 */
	private ContentValues updateLogoffContentValues(ACNLogoffQoSInfo logoffInfo){
		ContentValues cv = new ContentValues();
		if(logoffInfo.getLogoffAttemptTime()!=null){
			cv.put(LOGOFFATTEMPTTIME, logoffInfo.getLogoffAttemptTime());
		}
		if(logoffInfo.getLogoffDuration()!=-1000){
			cv.put(LOGOFFDURATION, logoffInfo.getLogoffDuration());
		}
		if(logoffInfo.getLogoffResultCode()!=-1000){
			cv.put(LOGOFFRESULTCODE, logoffInfo.getLogoffResultCode());
		}
		if(logoffInfo.getDHCPInfo()!=null){
			cv.put(DHCPINFO, logoffInfo.getDHCPInfo());
		}
		if(logoffInfo.getUploadFlag()!=0){
			cv.put(UPLOADFLAG, logoffInfo.getUploadFlag());
		}
		cv.put(TOKENS, setLogoffTokensValues(logoffInfo));

		return cv;
	}

	/**
	 * min and max over the autoincrement _id give the oldest and newest rows; rawQuery returns the
	 * first column of the single result row, or -1 on failure.
	 */
	private int getLoginFirstId(SQLiteDatabase db) {
		String sql = "select min(" + ID + ")" + " from "+ LOGIN_TABLE;
		return rawQuery(db,sql);
	}

	private int getLogoffFirstId(SQLiteDatabase db) {
		String sql = "select min(" + ID + ")" + " from "+ LOGOFF_TABLE;
		return rawQuery(db,sql);
	}

	private int getLoginLastId(SQLiteDatabase db) {
		String sql = "select max(" + ID + ")" + " from "+ LOGIN_TABLE;
		return rawQuery(db,sql);
	}

	private int getLogoffLastId(SQLiteDatabase db) {
		String sql = "select max(" + ID + ")" + " from "+ LOGOFF_TABLE;
		return rawQuery(db,sql);
	}

	/**
	 * Counts all rows, reported or not, for the RECORD_NUM cap.
	 */
	private int getLoginRecordCount(SQLiteDatabase db) {
		String sql = "SELECT COUNT(*)" + " FROM "+ LOGIN_TABLE;
		return rawQuery(db,sql);
	}

	private int getLogoffRecordCount(SQLiteDatabase db) {
		String sql = "SELECT COUNT(*)" + " FROM "+ LOGOFF_TABLE;
		return rawQuery(db,sql);
	}

	/**
	 * Opens its own database through the synchronized rawQuery overload, so it can be called
	 * without a database handle; returns -1 on failure.
	 */
	private int getLoginUnreportedRecordCount(){
		String sql = "SELECT COUNT(*)" + " FROM "+ LOGIN_TABLE + " where " +UPLOADFLAG+"=1";
		return rawQuery(sql);
	}
	
	private int getLogoffUnreportedRecordCount(){
		String sql = "SELECT COUNT(*)" + " FROM "+ LOGOFF_TABLE + " where " +UPLOADFLAG+"=1";
		return rawQuery(sql);
	}

	/**
	 * Returns at most QOS_UPLOAD_THRESHOLD unreported login records; on any error the returned
	 * list is empty or holds only the rows read before the failure.
	 */
	public synchronized List<ACNLoginQoSInfo> getLoginUploadList() {
		List<ACNLoginQoSInfo> loginRecordList = new ArrayList<ACNLoginQoSInfo>();
		SQLiteDatabase db = null;
		try {
			db = qosRecordHelper.getWritableDatabase();

			if (db != null) {
				loginRecordList = rawQueryLogin(db);
			}
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (db != null) db.close();
			} catch (SQLException e) {
				ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}

		return loginRecordList;
	}
	private List<ACNLoginQoSInfo> rawQueryLogin(SQLiteDatabase db) {
		List<ACNLoginQoSInfo> loginRecordList = new ArrayList<ACNLoginQoSInfo>();
		Cursor cursor = null;
		try {
			// No ORDER BY is given, so which unreported rows fill the batch is left to SQLite.
			cursor = db.rawQuery("select * from "+ LOGIN_TABLE +" where "+ UPLOADFLAG +"=1 limit "+QOS_UPLOAD_THRESHOLD, new String[] {});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ACNLoginQoSInfo loginInfo = new ACNLoginQoSInfo();
					loginInfo.setId(cursor.getInt(cursor.getColumnIndex(ID)));
					loginInfo.setSessionID(cursor.getString(cursor.getColumnIndex(SESSIONID)));
					loginInfo.setOs(cursor.getString(cursor.getColumnIndex(OS)));
					loginInfo.setDeviceModel(cursor.getString(cursor.getColumnIndex(DEVICEMODEL)));
					loginInfo.setManufacturer(cursor.getString(cursor.getColumnIndex(MANUFACTURER)));
					loginInfo.setScreenWidth(cursor.getString(cursor.getColumnIndex(SCREENWIDTH)));
					loginInfo.setScreenHeight(cursor.getString(cursor.getColumnIndex(SCREENHEIGHT)));
					loginInfo.setOsVersion(cursor.getString(cursor.getColumnIndex(OSVERSION)));
					loginInfo.setService(cursor.getString(cursor.getColumnIndex(SERVICE)));
					loginInfo.setAppVersion(cursor.getString(cursor.getColumnIndex(APPVERSION)));
					loginInfo.setSdkVersion(cursor.getString(cursor.getColumnIndex(SDKVERSION)));
					loginInfo.setPbVersion(cursor.getString(cursor.getColumnIndex(PBVERSION)));
					loginInfo.setAuthType(cursor.getInt(cursor.getColumnIndex(AUTHTYPE)));
					loginInfo.setSsid(cursor.getString(cursor.getColumnIndex(SSID)));
					loginInfo.setRssi(cursor.getInt(cursor.getColumnIndex(RSSI)));
					loginInfo.setWisprLocationName(cursor.getString(cursor.getColumnIndex(WISPRLOCATIONNAME)));
					loginInfo.setLoginURL(cursor.getString(cursor.getColumnIndex(LOGINURL)));
					loginInfo.setLoginAttemptTime(cursor.getString(cursor.getColumnIndex(LOGINATTEMPTTIME)));
					loginInfo.setLoginDuration(cursor.getInt(cursor.getColumnIndex(LOGINDURATION)));
					loginInfo.setLoginResultCode(cursor.getInt(cursor.getColumnIndex(LOGINRESULTCODE)));
					loginInfo.setSimAuthStartTime(cursor.getString(cursor.getColumnIndex(SIMAUTHSTARTTIME)));
					loginInfo.setSimAuthResult(cursor.getInt(cursor.getColumnIndex(SIMAUTHRESULT)));
					loginInfo.setLoginURLIPAddress(cursor.getString(cursor.getColumnIndex(LOGINURLIPADDRESS)));
					loginInfo.setDHCPInfo(cursor.getString(cursor.getColumnIndex(DHCPINFO)));
					loginInfo.setSSLCertRootCAName(cursor.getString(cursor.getColumnIndex(SSLCERTROOTCANAME)));
					loginInfo.setSSLCertValidityStart(cursor.getString(cursor.getColumnIndex(SSLCERTVALIDITYSTART)));
					loginInfo.setSSLCertValidityEnd(cursor.getString(cursor.getColumnIndex(SSLCERTVALIDITYEND)));
					loginInfo.setSSLCertIssuer(cursor.getString(cursor.getColumnIndex(SSLCERTISSUER)));
					loginInfo.setSSLCertSubject(cursor.getString(cursor.getColumnIndex(SSLCERTSUBJECT)));
					loginInfo.setSSLCertVerificationErrMsg(cursor.getString(cursor.getColumnIndex(SSLCERTVERIFICATIONERRMSG)));
					loginInfo.setSecurityFlag(cursor.getInt(cursor.getColumnIndex(SECURITYFLAG)));
					loginInfo.setUploadFlag(cursor.getInt(cursor.getColumnIndex(UPLOADFLAG)));
					String tokens = cursor.getString(cursor.getColumnIndex(TOKENS));

					// The decrypted tokens must split into the twelve positions written by
					// setLoginTokensValues; a comma inside any token value would shift every later
					// position.
					String[] arrays = ACNUtility.decrypteUseBase643DES(tokens, mDESedeKey, mDESedeIv).split(",");

					// Positions follow setLoginTokensValues exactly: cid, did, MNC, MCC, MSISDN,
					// hotspot MAC, BSSID, latitude, longitude, user name, IMSI, visited ccbssid;
					// both methods must change together.
					loginInfo.setCid(Integer.parseInt(arrays[0]));
					loginInfo.setDid(arrays[1]);
					loginInfo.setVisitedMNC(arrays[2]);
					loginInfo.setVisitedMCC(arrays[3]);
					loginInfo.setMSISDN(arrays[4]);
					loginInfo.setHotspotMac(arrays[5]);
					loginInfo.setBssid(arrays[6]);
					loginInfo.setUserLatitude(arrays[7]);
					loginInfo.setUserLongitude(arrays[8]);
					loginInfo.setUserName(arrays[9]);
					loginInfo.setImsi(arrays[10]);
					// The last token is always a number, so split without a limit drops no
					// trailing empty field and index 11 exists when the string has all twelve
					// parts.
					loginInfo.setVisitedCcbssid(Integer.parseInt(arrays[11]));
					loginRecordList.add(loginInfo);
				}
			}
		} catch (SQLException e) {
			ACNLog.e(TAG, e);
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (cursor != null) cursor.close();
			} catch (SQLException e) {
				ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}
		return loginRecordList;
	}

	/**
	 * Logoff counterpart of getLoginUploadList with the same batch size and the same empty-list
	 * result on error.
	 */
	public synchronized List<ACNLogoffQoSInfo> getLogoffUploadList() {
		List<ACNLogoffQoSInfo> logoffRecordList = new ArrayList<ACNLogoffQoSInfo>();
		SQLiteDatabase db = null;
		try {
			db = qosRecordHelper.getWritableDatabase();

			if (db != null) {
				logoffRecordList = rawQueryLogoff(db);
			}
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (db != null) db.close();
			} catch (SQLException e) {
				ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}

		return logoffRecordList;
	}
	private List<ACNLogoffQoSInfo> rawQueryLogoff(SQLiteDatabase db) {
		List<ACNLogoffQoSInfo> logoffRecordList = new ArrayList<ACNLogoffQoSInfo>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from "+ LOGOFF_TABLE +" where "+ UPLOADFLAG +"=1 limit "+QOS_UPLOAD_THRESHOLD, new String[] {});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ACNLogoffQoSInfo logoffInfo = new ACNLogoffQoSInfo();
					logoffInfo.setId(cursor.getInt(cursor.getColumnIndex(ID)));
					logoffInfo.setSessionID(cursor.getString(cursor.getColumnIndex(SESSIONID)));
					logoffInfo.setLogoffAttemptTime(cursor.getString(cursor.getColumnIndex(LOGOFFATTEMPTTIME)));
					logoffInfo.setLogoffDuration(cursor.getInt(cursor.getColumnIndex(LOGOFFDURATION)));
					logoffInfo.setLogoffResultCode(cursor.getInt(cursor.getColumnIndex(LOGOFFRESULTCODE)));
					logoffInfo.setDHCPInfo(cursor.getString(cursor.getColumnIndex(DHCPINFO)));
					logoffInfo.setUploadFlag(cursor.getInt(cursor.getColumnIndex(UPLOADFLAG)));
					String tokens = cursor.getString(cursor.getColumnIndex(TOKENS));

					// The -1 limit keeps trailing empty strings, so a record stored with a null
					// user name as "5,," still yields an element at index 1.
					String[] arrays = ACNUtility.decrypteUseBase643DES(tokens, mDESedeKey, mDESedeIv).split(",", -1);

					logoffInfo.setCid(Integer.parseInt(arrays[0]));
					logoffInfo.setUserName(arrays[1]);
					logoffRecordList.add(logoffInfo);
				}
			}
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (cursor != null) cursor.close();
			} catch (SQLException e) {
				ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}
		return logoffRecordList;
	}

	/**
	 * Each id is deleted through its own execSQL call, so each deletion opens and closes the
	 * database separately and deletions are not grouped in one transaction.
	 */
	public void deleteLoginUploadRecord(List<ACNLoginQoSInfo> loginInfoList){

		for (int i = 0; i < loginInfoList.size(); i++) {
			ACNLoginQoSInfo loginInfo = loginInfoList.get(i);
			deleteLoginUploadOneRecord(loginInfo.getId());
		}
	}
	public void deleteLogoffUploadRecord(List<ACNLogoffQoSInfo> logoffInfoList){
		for (int i = 0; i < logoffInfoList.size(); i++) {
			ACNLogoffQoSInfo logoffInfo = logoffInfoList.get(i);
			deleteLogoffUploadOneRecord(logoffInfo.getId());
		}
	}

	/**
	 * The id is an int, so concatenating it into the statement always yields a plain numeric
	 * comparison.
	 */
	public void deleteLoginUploadOneRecord(int id){
		String sql = "delete from "+LOGIN_TABLE+" where " + ID + "="+ id;
		execSQL(sql);
	}
	public void deleteLogoffUploadOneRecord(int id){
		String sql = "delete from "+LOGOFF_TABLE+" where " + ID + "="+ id;
		execSQL(sql);
	}

	/**
	 * Repeats the threshold check because it is public and can be called directly; logoff rows are
	 * uploaded only in a run triggered by the login count.
	 */
	public void upload() {
		try {
			if( getLoginUnreportedRecordCount() < mQosThreshold)
			{
				return;
			}
			uploadLoginRecord();
			uploadLogoffRecord();
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		}
	}

	/**
	 * Number of POSTs is the unreported count divided by the batch size, rounded up: with 7 rows
	 * and a batch size of 3, 7/3 is 2 with remainder 1, so 3 batches are sent, normally holding 3,
	 * 3 and 1 rows.
	 */
	public void uploadLoginRecord(){
		int loginUnreportedRecordCount = getLoginUnreportedRecordCount();
		int loginSendCount = loginUnreportedRecordCount / QOS_UPLOAD_THRESHOLD;
		int loginSendYu = loginUnreportedRecordCount % QOS_UPLOAD_THRESHOLD;
		if(loginSendYu != 0){
			loginSendCount++;
		}
		for (int i = 0; i < loginSendCount; i++) {
			// Each pass re-queries the table; rows are removed only after a successful reply, so a
			// failed batch stays unreported and may be selected again by a later pass.
			List<ACNLoginQoSInfo> loginInfoList = getLoginUploadList();
			String loginSendData = composeLoginSendData(loginInfoList);
			String postBody = ACNUtility.encryptUse3DESBase64(loginSendData, mDESedeKey, mDESedeIv);
			// An empty or null ciphertext skips the POST for this pass but still consumes one of
			// the computed iterations.
			if(ACNUtility.isStringEmptyOrNull(postBody)){
				ACNLog.d(TAG, "encrypt error");
				continue;
			}
			postLoginSendData(postBody,loginInfoList);
		}
	}

	/**
	 * Produces one comma-separated line per record in a fixed column order the server reads by
	 * position; null strings and -1000 numbers become empty fields so the column count never
	 * changes.
	 */
	private String composeLoginSendData(List<ACNLoginQoSInfo> loginInfoList) {
		StringBuffer sbLogin = new StringBuffer();

		for (int i = 0; i < loginInfoList.size(); i++) {

			ACNLoginQoSInfo loginInfo = loginInfoList.get(i);

			if(loginInfo.getSessionID()!=null){
				sbLogin.append(loginInfo.getSessionID()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getCid()!=-1000){
				sbLogin.append(loginInfo.getCid()).append(",");
			}else{
				sbLogin.append(DEFAULTVALUE).append(",");
			}
			if(loginInfo.getDid()!=null){
				sbLogin.append(loginInfo.getDid()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getOs()!=null){
				sbLogin.append(loginInfo.getOs()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getDeviceModel()!=null){
				sbLogin.append(loginInfo.getDeviceModel()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getManufacturer()!=null){
				sbLogin.append(loginInfo.getManufacturer()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getOsVersion()!=null){
				sbLogin.append(loginInfo.getOsVersion()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getService()!=null){
				sbLogin.append(loginInfo.getService()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getAppVersion()!=null){
				sbLogin.append(loginInfo.getAppVersion()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getSdkVersion()!=null){
				sbLogin.append(loginInfo.getSdkVersion()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getPbVersion()!=null){
				sbLogin.append(loginInfo.getPbVersion()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getAuthType()!=-1000){
				sbLogin.append(loginInfo.getAuthType()).append(",");
			}else{
				sbLogin.append(DEFAULTVALUE).append(",");
			}
			if(loginInfo.getSsid()!=null){
			    // Free-text values are Base64-encoded from the platform default charset and
			    // wrapped in double quotes so commas or line breaks inside them cannot split a
			    // field; any CRLF in the encoded output is removed.
			    sbLogin.append(("\"" + Base64.encodeBase64String(loginInfo.getSsid().getBytes()) + "\"").replace(ACNQoSRecordManager.SEND_SUFFIX,"")).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getHotspotMac()!=null){
				sbLogin.append(loginInfo.getHotspotMac()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getBssid()!=null){
				sbLogin.append(loginInfo.getBssid()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getRssi()!=-1000){
				sbLogin.append(loginInfo.getRssi()).append(",");
			}else{
				sbLogin.append(DEFAULTVALUE).append(",");
			}
			if(loginInfo.getWisprLocationName()!=null){
				sbLogin.append(("\""+Base64.encodeBase64String(loginInfo.getWisprLocationName().getBytes())+"\"").replace(ACNQoSRecordManager.SEND_SUFFIX,"")).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getLoginURL()!=null){
				sbLogin.append(("\""+Base64.encodeBase64String(loginInfo.getLoginURL().getBytes())+"\"").replace(ACNQoSRecordManager.SEND_SUFFIX,"")).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getLoginAttemptTime()!=null){
				sbLogin.append(loginInfo.getLoginAttemptTime()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getLoginDuration()!=-1000){
				sbLogin.append(loginInfo.getLoginDuration()).append(",");
			}else{
				sbLogin.append(DEFAULTVALUE).append(",");
			}
			if(loginInfo.getLoginResultCode()!=-1000){
				sbLogin.append(loginInfo.getLoginResultCode()).append(",");
			}else{
				sbLogin.append(DEFAULTVALUE).append(",");
			}
			if(loginInfo.getUserLatitude()!=null){
				sbLogin.append(loginInfo.getUserLatitude()).append(",");
			}else{
				sbLogin.append(DEFAULTVALUE).append(",");
			}
			if(loginInfo.getUserLongitude()!=null){
				sbLogin.append(loginInfo.getUserLongitude()).append(",");
			}else{
				sbLogin.append(DEFAULTVALUE).append(",");
			}
			if(loginInfo.getUserName()!=null){
				sbLogin.append(("\""+Base64.encodeBase64String(loginInfo.getUserName().getBytes())+"\"").replace(ACNQoSRecordManager.SEND_SUFFIX,"")).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getImsi()!=null){
				sbLogin.append(loginInfo.getImsi()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getSimAuthStartTime()!=null){
				sbLogin.append(loginInfo.getSimAuthStartTime()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getSimAuthResult()!=-1000){
				sbLogin.append(loginInfo.getSimAuthResult()).append(",");
			}else{
				sbLogin.append(DEFAULTVALUE).append(",");
			}
			if(loginInfo.getVisitedMCC()!=null){
				sbLogin.append(loginInfo.getVisitedMCC()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getVisitedMNC()!=null){
				sbLogin.append(loginInfo.getVisitedMNC()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getMSISDN()!=null){
				sbLogin.append(loginInfo.getMSISDN()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getScreenWidth()!=null){
				sbLogin.append(loginInfo.getScreenWidth()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getScreenHeight()!=null){
				sbLogin.append(loginInfo.getScreenHeight()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getVisitedCcbssid()!=-1000){
				sbLogin.append(loginInfo.getVisitedCcbssid()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getLoginURLIPAddress()!=null){
				sbLogin.append(loginInfo.getLoginURLIPAddress()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getDHCPInfo()!=null){
				sbLogin.append(loginInfo.getDHCPInfo()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getSSLCertRootCAName()!=null){
				sbLogin.append(("\""+Base64.encodeBase64String(loginInfo.getSSLCertRootCAName().getBytes())+"\"").replace(ACNQoSRecordManager.SEND_SUFFIX,"")).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getSSLCertValidityStart()!=null){
				sbLogin.append(loginInfo.getSSLCertValidityStart()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getSSLCertValidityEnd()!=null){
				sbLogin.append(loginInfo.getSSLCertValidityEnd()).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getSSLCertIssuer()!=null){
				sbLogin.append(("\""+Base64.encodeBase64String(loginInfo.getSSLCertIssuer().getBytes())+"\"").replace(ACNQoSRecordManager.SEND_SUFFIX,"")).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getSSLCertSubject()!=null){
				sbLogin.append(("\""+Base64.encodeBase64String(loginInfo.getSSLCertSubject().getBytes())+"\"").replace(ACNQoSRecordManager.SEND_SUFFIX,"")).append(",");
			}else{
				sbLogin.append(",");
			}
			if(loginInfo.getSSLCertVerificationErrMsg()!=null){
				sbLogin.append(("\""+Base64.encodeBase64String(loginInfo.getSSLCertVerificationErrMsg().getBytes())+"\"").replace(ACNQoSRecordManager.SEND_SUFFIX,"")).append(",");
			}else{
				sbLogin.append(",");
			}
			// The security flag is the last column, so it gets no trailing comma; when it is -1000
			// the line ends with the preceding comma.
			if(loginInfo.getSecurityFlag()!=-1000){
				sbLogin.append(loginInfo.getSecurityFlag());
			}

			// CRLF goes between records only: a batch of 3 yields two separators and no trailing
			// one.
			if( i < loginInfoList.size()-1){
				sbLogin.append(SEND_SUFFIX);
			}
		}
		return sbLogin.toString();
	}

	/**
	 * Posts one encrypted batch and deletes its rows only on a decrypted reply of the form
	 * code:detail with code 0; every other outcome leaves the rows for a later upload.
	 */
	private void postLoginSendData(final String postBody,final List<ACNLoginQoSInfo> loginInfoList){

		// Adds the protocol version and customer id as query parameters, for example ?v=2.0&c=42
		// for customer id 42.
		String qosLoginReportURL = new StringBuilder().append(ACNAppProfile.getQoSLoginURL()).append("?v=").append(QOS_VERSION).append("&c=").append(cid).toString();

		HttpClient client = new DefaultHttpClient();

		// Stored in the field before execution so cancelUpload can abort this request while it is
		// running.
		post = new HttpPost(qosLoginReportURL);

		try {
			// Streams the already-encrypted body as UTF-8 when the client writes the entity.
			ContentProducer cp = new ContentProducer() {
				public void writeTo(OutputStream outstream) throws IOException {
					Writer writer = new OutputStreamWriter(outstream, "UTF-8");
					writer.write(postBody);
					writer.flush();
				}
			};
			post.setEntity(new EntityTemplate(cp));
			HttpResponse response = client.execute(post);
			if (null != response) {
				// The reply body is decrypted with the same key and IV as the request; an empty
				// result is logged and treated as not acknowledged.
				String responseResult = ACNUtility.decrypteUseBase643DES(EntityUtils.toString(response.getEntity()), mDESedeKey, mDESedeIv);
				if(ACNUtility.isStringEmptyOrNull(responseResult)){
					ACNLog.d(TAG, "decrypte error");
				}else{
					String[] responseComponents = responseResult.split(":");

					// Exactly two parts are required, so a reply without a colon, or with more
					// than one, is ignored; a non-numeric code throws and is handled by the catch
					// below.
					if (responseComponents != null && responseComponents.length == 2) {

						int resultCode = Integer.valueOf(responseComponents[0]);

						// Only result code 0 deletes the rows that were sent in this batch,
						// identified by the ids read from the database.
						if (resultCode == 0) {
							deleteLoginUploadRecord(loginInfoList);
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			// Aborting releases the connection held by this request before the error is logged;
			// the records are not deleted.
			if(post != null) post.abort();
			ACNLog.e(TAG, e);
		} catch (IOException e) {
			if(post != null) post.abort();
			ACNLog.e(TAG, e);
		} catch (Exception e) {
			if(post != null) post.abort();
			ACNLog.e(TAG, e);
		}
	}

	/**
	 * Same ceiling-division batching as uploadLoginRecord, applied to the unreported logoff count.
	 */
	public void uploadLogoffRecord(){
		int logoffUnreportedRecordCount = getLogoffUnreportedRecordCount();
		int logoffSendCount = logoffUnreportedRecordCount / QOS_UPLOAD_THRESHOLD;
		int logoffSendYu = logoffUnreportedRecordCount % QOS_UPLOAD_THRESHOLD;
		if(logoffSendYu != 0){
			logoffSendCount++;
		}
		for (int i = 0; i < logoffSendCount; i++) {
			List<ACNLogoffQoSInfo> logoffInfoList = getLogoffUploadList();
			String logoffSendData = composeLogoffSendData(logoffInfoList);
			String postBody = ACNUtility.encryptUse3DESBase64(logoffSendData, mDESedeKey, mDESedeIv);
			if(ACNUtility.isStringEmptyOrNull(postBody)){
				ACNLog.d(TAG, "encrypt error");
				continue;
			}
			postLogoffSendData(postBody,logoffInfoList);
		}
	}

	/**
	 * Logoff lines hold session id, cid, quoted Base64 user name, attempt time, duration, result
	 * code and DHCP info, with DHCP info last and without a trailing comma.
	 */
	private String composeLogoffSendData(List<ACNLogoffQoSInfo> logoffInfoList){
		StringBuffer sbLogoff = new StringBuffer();

		for (int i = 0; i < logoffInfoList.size(); i++) {

			ACNLogoffQoSInfo logoffInfo = logoffInfoList.get(i);
			if(logoffInfo.getSessionID()!=null){
				sbLogoff.append(logoffInfo.getSessionID()).append(",");
			}else{
				sbLogoff.append(",");
			}
			if(logoffInfo.getCid()!=-1000){
				sbLogoff.append(logoffInfo.getCid()).append(",");
			}else{
				sbLogoff.append(DEFAULTVALUE).append(",");
			}
			if(logoffInfo.getUserName()!=null){
				sbLogoff.append(("\""+Base64.encodeBase64String(logoffInfo.getUserName().getBytes())+"\"").replace(ACNQoSRecordManager.SEND_SUFFIX,"")).append(",");
			}else{
				sbLogoff.append(",");
			}
			if(logoffInfo.getLogoffAttemptTime()!=null){
				sbLogoff.append(logoffInfo.getLogoffAttemptTime()).append(",");
			}else{
				sbLogoff.append(",");
			}
			if(logoffInfo.getLogoffDuration()!=-1000){
				sbLogoff.append(logoffInfo.getLogoffDuration()).append(",");
			}else{
				sbLogoff.append(DEFAULTVALUE).append(",");
			}
			if(logoffInfo.getLogoffResultCode()!=-1000){
				sbLogoff.append(logoffInfo.getLogoffResultCode()).append(",");
			}else{
				sbLogoff.append(DEFAULTVALUE).append(",");
			}
			// A null DHCP value leaves the line ending in a comma, so the column count still
			// matches the non-null case.
			if(logoffInfo.getDHCPInfo()!=null){
				sbLogoff.append(logoffInfo.getDHCPInfo());
			}

			if( i < logoffInfoList.size()-1){
				sbLogoff.append(SEND_SUFFIX);
			}
		}
		return sbLogoff.toString();
	}

	/**
	 * Logoff counterpart of postLoginSendData with its own URL but the same version and customer
	 * parameters and the same result-code rule.
	 */
	private void postLogoffSendData(final String postBody,final List<ACNLogoffQoSInfo> logoffInfoList){

		String qosLogoffReportURL = new StringBuilder().append(ACNAppProfile.getQoSLogoffURL()).append("?v=").append(QOS_VERSION).append("&c=").append(cid).toString();

		HttpClient client = new DefaultHttpClient();

		post = new HttpPost(qosLogoffReportURL);

		try {
			ContentProducer cp = new ContentProducer() {
				public void writeTo(OutputStream outstream) throws IOException {
					Writer writer = new OutputStreamWriter(outstream, "UTF-8");
					writer.write(postBody);
					writer.flush();
				}
			};
			post.setEntity(new EntityTemplate(cp));
			HttpResponse response = client.execute(post);
			if (null != response) {
				String responseResult = ACNUtility.decrypteUseBase643DES(EntityUtils.toString(response.getEntity()), mDESedeKey, mDESedeIv);
				if(ACNUtility.isStringEmptyOrNull(responseResult)){
					ACNLog.d(TAG, "decrypte error");
				}else{
					String[] responseComponents = responseResult.split(":");

					if (responseComponents != null && responseComponents.length == 2) {

						int resultCode = Integer.valueOf(responseComponents[0]);

						if (resultCode == 0) {
							deleteLogoffUploadRecord(logoffInfoList);
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			if(post != null) post.abort();
			ACNLog.e(TAG, e);
		} catch (IOException e) {
			if(post != null) post.abort();
			ACNLog.e(TAG, e);
		} catch (Exception e) {
			if(post != null) post.abort();
			ACNLog.e(TAG, e);
		}
	}

	/**
	 * Aborts whichever request was last stored in post; if none has been made yet nothing happens.
	 */
	public void cancelUpload() {
		try {
			if(post != null) post.abort();
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		}
	}

	/*************************************** database Interface ***************************************/
	private synchronized int rawQuery(String sql) {
		// Opens the writable database for one count query and always closes it, so callers without
		// a handle get the same -1-on-failure result as the two-argument overload.
		SQLiteDatabase db = null;
		int count = -1;
		try {
			db = qosRecordHelper.getWritableDatabase();
			if (db != null) {
				count = rawQuery(db,sql);
			}
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (db != null) db.close();
			} catch (SQLException e) {
			    ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}
		return count;
	}

	/**
	 * Returns the integer in the first column of the first row; aggregate queries such as COUNT
	 * always produce one row, and any exception leaves the result at -1.
	 */
	private int rawQuery(SQLiteDatabase db, String sql) {
		Cursor cursor = null;
		int count = -1;
		try {
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor != null) {
				// If the cursor has no row, getInt throws and the result stays -1.
				cursor.moveToNext();
				count = cursor.getInt(0);
			}else{
				count = 0;
			}
		} catch (SQLException e) {
			ACNLog.e(TAG, e);
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (cursor != null) cursor.close();
			} catch (SQLException e) {
			    ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}
		return count;
	}

	/**
	 * Runs one statement on a freshly opened database; a failure is only logged, so callers cannot
	 * tell whether a delete took effect.
	 */
	private synchronized void execSQL(String sql) {
		SQLiteDatabase db = null;
		try {
			db = qosRecordHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL(sql);
			}
		} catch (Exception e) {
			ACNLog.e(TAG, e);
		} finally {
			try {
				if (db != null) db.close();
			} catch (SQLException e) {
			    ACNLog.e(TAG, e);
			} catch (Exception e) {
				ACNLog.e(TAG, e);
			}
		}
	}
	/*********************** tokens Value ***********************/
	private String setLoginTokensValues(ACNLoginQoSInfo loginInfo){
		// Joins the identifying fields in the fixed order rawQueryLogin expects, writing an empty
		// field for each null so the string always has twelve comma-separated parts.
		StringBuffer sb = new StringBuffer();

		// The customer id is appended even when it is -1000, so the first token always parses as
		// an integer when read back.
		sb.append(loginInfo.getCid()).append(",");

		if(loginInfo.getDid()!=null){
			sb.append(loginInfo.getDid()).append(",");
		}else{
			sb.append(",");
		}
		if(loginInfo.getVisitedMNC()!=null){
			sb.append(loginInfo.getVisitedMNC()).append(",");
		}else{
			sb.append(",");
		}
		if(loginInfo.getVisitedMCC()!=null){
			sb.append(loginInfo.getVisitedMCC()).append(",");
		}else{
			sb.append(",");
		}
		if(loginInfo.getMSISDN()!=null){
			sb.append(loginInfo.getMSISDN()).append(",");
		}else{
			sb.append(",");
		}
		if(loginInfo.getHotspotMac()!=null){
			sb.append(loginInfo.getHotspotMac()).append(",");
		}else{
			sb.append(",");
		}
		if(loginInfo.getBssid()!=null){
			sb.append(loginInfo.getBssid()).append(",");
		}else{
			sb.append(",");
		}
		if(loginInfo.getUserLatitude()!=null){
			sb.append(loginInfo.getUserLatitude()).append(",");
		}else{
			sb.append(",");
		}
		if(loginInfo.getUserLongitude()!=null){
			sb.append(loginInfo.getUserLongitude()).append(",");
		}else{
			sb.append(",");
		}
		if(loginInfo.getUserName()!=null){
			sb.append(loginInfo.getUserName()).append(",");
		}else{
			sb.append(",");
		}
		if(loginInfo.getImsi()!=null){
			sb.append(loginInfo.getImsi()).append(",");
		}else{
			sb.append(",");
		}
		// Visited ccbssid is last and has no trailing comma, which keeps the stored string from
		// ending in an empty field.
		sb.append(loginInfo.getVisitedCcbssid());
		return sb.toString();
	}

	/**
	 * Builds "cid,username" and returns it already encrypted; a null user name gives "cid,," and a
	 * -1000 cid gives a leading empty field.
	 */
	private String setLogoffTokensValues(ACNLogoffQoSInfo logoffInfo){
		StringBuffer sb = new StringBuffer();

		if(logoffInfo.getCid()!=-1000){
			sb.append(logoffInfo.getCid()).append(",");
		}else{
			sb.append(",");
		}
		if(logoffInfo.getUserName()!=null){
			sb.append(logoffInfo.getUserName());
		}else{
			sb.append(",");
		}

		String encTokens = ACNUtility.encryptUse3DESBase64(sb.toString(), mDESedeKey, mDESedeIv);
		return encTokens;
	}
	/*************************************** delete first record ***************************************/
	private void deleteLoginFirstRecord(SQLiteDatabase db){
		// With the cap of 30, a table holding 30 rows has its lowest _id row deleted here, and the
		// insert that follows brings it back to 30.
		int count = getLoginRecordCount(db);
		try {
			if(count - RECORD_NUM >= 0)
			{
				int firstId = getLoginFirstId(db);
				db.execSQL("DELETE FROM "+LOGIN_TABLE+" WHERE "+ ID + "="+ firstId);
			}
		} catch (SQLException e) {
			ACNLog.e(TAG, e);
		}
	}

	/**
	 * Same cap rule as deleteLoginFirstRecord, applied to the logoff table.
	 */
	private void deleteLogoffFirstRecord(SQLiteDatabase db){
		int count = getLogoffRecordCount(db);
		try {
			if(count - RECORD_NUM >= 0)
			{
				int firstId = getLogoffFirstId(db);
				db.execSQL("DELETE FROM "+LOGOFF_TABLE+" WHERE "+ ID + "="+ firstId);
			}
		} catch (SQLException e) {
			ACNLog.e(TAG, e);
		}
	}

	/*************************************** QoSRecordHelper ***************************************/
	private static class QosRecordHelper extends SQLiteOpenHelper {

         /**
          * Binds the helper to the fixed database file name and schema version; SQLiteOpenHelper
          * then calls onCreate or onUpgrade on the first database open.
          */
         public QosRecordHelper(Context ctx) {
             super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
         }

         @Override
         public void onCreate(SQLiteDatabase db) {
        	 // Creates both tables; a failure in one is only logged, so the other can still be
        	 // created.
        	 createLoginTable(db);
        	 createLogoffTable(db);
         }

         @Override
         public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	 // Only the 1 to 2 step is handled, by dropping both tables and recreating them, which
        	 // discards all buffered records; any other version pair leaves the schema unchanged.
        	 if (oldVersion == 1 && newVersion == 2) {
        		 dropLoginTable(db);
        		 dropLogoffTable(db);
        		 onCreate(db);
        	 }
         }
         /*****CREATE****/
         private void createLoginTable(SQLiteDatabase db) {
        	 StringBuffer loginSql = new StringBuffer();
        	 //create.login_record
        	 loginSql.append("create table ").append(LOGIN_TABLE);
        	 loginSql.append("(");
        	 // AUTOINCREMENT keeps ids strictly increasing and never reused, so min and max of _id
        	 // identify the oldest and newest records.
        	 loginSql.append(ID).append(" integer primary key autoincrement,");
        	 loginSql.append(SESSIONID).append(" text,");
        	 loginSql.append(OS).append(" text,");
        	 loginSql.append(DEVICEMODEL).append(" text,");
        	 loginSql.append(MANUFACTURER).append(" text,");
        	 loginSql.append(OSVERSION).append(" text,");
        	 loginSql.append(SERVICE).append(" text,");
        	 loginSql.append(APPVERSION).append(" text,");
        	 loginSql.append(SDKVERSION).append(" text,");
        	 loginSql.append(PBVERSION).append(" text,");
        	 loginSql.append(AUTHTYPE).append(" int,");
        	 loginSql.append(SSID).append(" text,");
        	 loginSql.append(RSSI).append(" int,");
        	 loginSql.append(WISPRLOCATIONNAME).append(" text,");
        	 loginSql.append(LOGINURL).append(" text,");
        	 loginSql.append(LOGINATTEMPTTIME).append(" text,");
        	 loginSql.append(LOGINDURATION).append(" int,");
        	 loginSql.append(LOGINRESULTCODE).append(" int,");
        	 loginSql.append(SIMAUTHSTARTTIME).append(" text,");
        	 loginSql.append(SIMAUTHRESULT).append(" text,");
        	 loginSql.append(SCREENWIDTH).append(" text,");
        	 loginSql.append(SCREENHEIGHT).append(" text,");
        	 loginSql.append(LOGINURLIPADDRESS).append(" text,");
        	 loginSql.append(DHCPINFO).append(" text,");
        	 loginSql.append(SSLCERTROOTCANAME).append(" text,");
        	 loginSql.append(SSLCERTVALIDITYSTART).append(" text,");
        	 loginSql.append(SSLCERTVALIDITYEND).append(" text,");
        	 loginSql.append(SSLCERTISSUER).append(" text,");
        	 loginSql.append(SSLCERTSUBJECT).append(" text,");
        	 loginSql.append(SSLCERTVERIFICATIONERRMSG).append(" text,");
        	 loginSql.append(SECURITYFLAG).append(" int,");
        	 loginSql.append(TOKENS).append(" text,");
        	 // The default of 1 is what marks every newly inserted row as unreported.
        	 loginSql.append(UPLOADFLAG).append(" int default 1");
        	 loginSql.append(")");
        	 loginSql.append(";");
        	 
        	 try {
 				db.execSQL(loginSql.toString());
 			} catch (SQLException e) {
 			    ACNLog.e(TAG, e);
 			}
        	 
         }

         private void createLogoffTable(SQLiteDatabase db) {
        	 StringBuffer logoffSql = new StringBuffer();
        	 //create.logoff_record
        	 logoffSql.append("create table ").append(LOGOFF_TABLE);
        	 logoffSql.append("(");
        	 // Logoff rows share the autoincrement id rule, so the oldest-row eviction and
        	 // newest-row update work the same way as for login rows.
        	 logoffSql.append(ID).append(" integer primary key autoincrement,");
        	 logoffSql.append(SESSIONID).append(" text,");
        	 logoffSql.append(LOGOFFATTEMPTTIME).append(" text,");
        	 logoffSql.append(LOGOFFDURATION).append(" int,");
        	 logoffSql.append(LOGOFFRESULTCODE).append(" int,");
        	 logoffSql.append(DHCPINFO).append(" text,");
        	 logoffSql.append(TOKENS).append(" text,");
        	 logoffSql.append(UPLOADFLAG).append(" int default 1");
        	 logoffSql.append(")");
        	 logoffSql.append(";");
        	 
        	 try {
 				db.execSQL(logoffSql.toString());
 			} catch (SQLException e) {
 			    ACNLog.e(TAG, e);
 			}
         }
         
         /*****DROP****/
         private void dropLoginTable(SQLiteDatabase db) {
        	 StringBuffer loginSql = new StringBuffer();
        	 // The drop has no IF EXISTS clause; if the table is missing, the error is logged and
        	 // onUpgrade continues with recreation.
        	 loginSql.append("drop table ").append(LOGIN_TABLE).append(";");
        	 try {
 				db.execSQL(loginSql.toString());
 			} catch (SQLException e) {
 			    ACNLog.e(TAG, e);
 			}
         }
         
         private void dropLogoffTable(SQLiteDatabase db) {
         	StringBuffer logoffSql = new StringBuffer();
        	logoffSql.append("drop table ").append(LOGOFF_TABLE).append(";");
        	 try {
 				db.execSQL(logoffSql.toString());
 			} catch (SQLException e) {
 			    ACNLog.e(TAG, e);
 			}
         }
     }
}
