/*
 * Runs over-the-air updates for registered modules: it asks a server which modules have newer
 * versions, downloads and checksums the packages, then has each module back itself up and apply
 * its update, and records what changed so the change can be reverted. A lazily created singleton
 * holds the folder paths, the server URL and a name-keyed map of ACNUpdateableModule objects. init
 * must run first because it sets the context and folders and registers the default modules. A
 * check goes through getLocalModulesInfo, getUpdateGeneralInfo and buildPostBody into a SOAP-style
 * POST in getUpdateResponse, and the parsed module list then drives downLoadAvailableUpdates and
 * updateModules. Two volatile flags let another thread cancel a running update, and progress
 * reaches the optional Listener as action strings.
 */
package com.ixtetor.wifi.update;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.external.commons.codec.digest.DigestUtils;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ACNUpdateManager {
	private static final String TAG = "ACNUpdateManager";

	/**
	 * Created on first getInstance call and never replaced after that.
	 */
	private static ACNUpdateManager instance;

	/**
	 * Size of each chunk copied from the HTTP stream to the download file.
	 */
	private final static int BUFFER_SIZE = 4096;

	// constants for module name
	public static final String UP_MODULE_NAME_ROAMING_JAR = "roamingjar";

	public static final String UP_MODULE_NAME_ROAMING_PB = "phonebook";

	public static final String UP_MODULE_NAME_ROAMING_CFG = "configdb";

	// different upgrade way for files
	public static final String UPDATE_WAY_REPLACE = "REPLACE";

	public static final String UPDATE_WAY_REDIRECT = "REDIRECT";

	public static final String UPDATE_WAY_INSERT = "INSERT";

	public static final String UPDATE_WAY_INSTALL = "INSTALL";

	// status

	public static final int UPDATE_SUCCESS = 100;
	public static final int UPDATE_FAILED = 101;
	public static final int UPDATE_PENDING = 102;

	// update request responses
	public static final int UPDATE_NO_UPDATE_FOUND = 50;
	public static final int UPDATE_FIND_UPDATE = 51;

	/**
	 * Error codes returned by the public methods, alongside 0 for success and the plain values
	 * 1000 and 1028 used on other paths.
	 */
	public static final int ERR_NO_MODULE_FOUND = 1051;
	public static final int ERR_NO_UPDATE_FOUND = 1052;
	public static final int ERR_UPDATE_DEPENDENCE_ERR = 1053;
	public static final int ERR_UPDATE_MODULE_UNREGISTERED = 1054;
	public static final int ERR_UPDATE_RESPONSE_CONTENT_ERR = 1055;
	public static final int ERR_UPDATE_CANNOT_REVERT = 1056;
	public static final int ERR_UPDATE_UNKNOWN_RESPONSE_CODE = 1057;
	public static final int ERR_UPDATE_PARTLY_SUCCESS = 1058;
	public static final int ERR_UPDATE_CANCELED = 1059;
	public static final int ERR_UPDATE_TIMEOUT = 1060;

	private Context mContext;
	/**
	 * Holds the request of the download in progress so calcelUpdate can abort it from another
	 * thread; update's finally sets it back to null.
	 */
	private HttpGet mHttpDownloader;
	private String updateFolder; // update folder under data dir
	private String revertFolder; // revert folder under update folder
	private String downloadFolder; // download folder
	private String updatePackageFolder; // update package folder
	private String updateServerURL;
	/**
	 * Set by calcelUpdate and polled between download and update steps; update's finally resets
	 * it.
	 */
	private volatile boolean mCancelUpdate;
	/**
	 * While this is true, update returns 1000 at once instead of starting a second run.
	 */
	private volatile boolean mUpdating;
	/**
	 * Keyed by the name from each module's getModuleInfo, so registering a second module under the
	 * same name replaces the first.
	 */
	private Map<String, ACNUpdateableModule> mRegisteredModules = new HashMap<String, ACNUpdateableModule>();

	/**
	 * Receives action strings plus optional arguments: UPDATE_FOUND carries a map from module name
	 * to new version, and per-module failure events carry the module name and its new version.
	 */
	public static interface Listener {
		void onUpdate(String action, Object[] args);
	}

	private Listener mListener;

	private ACNUpdateManager() {

	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	/**
	 * init calls this; calling it again re-registers both wrappers under their names, which
	 * replaces the earlier entries and logs a warning.
	 */
	public void registerDefaultModules() {
		registerUpdateModule(new ACNPhoneBookUpdateWrapper());
		registerUpdateModule(new ACNRoamingJarUpdateWrapper());
	}

	public void clearModules() {
		this.mRegisteredModules.clear();
	}

	/**
	 * Double-checked creation, so only the first caller that finds the field null inside the lock
	 * constructs the instance.
	 */
	public static ACNUpdateManager getInstance() {
		if (instance == null) {
			synchronized (ACNUpdateManager.class) {
				if (instance == null) {
					instance = new ACNUpdateManager();
				}
			}
		}
		return instance;
	}

	/**
	 * call this function before anything do, used to init several members
	 * 
	 * @param context
	 * @param updateServerURL
	 */
	public void init(Context context, String updateServerURL) {
		// Every other method depends on this context and the paths below, so they must not be used
		// before init has run.
		mContext = context;

		if (!mContext.getFilesDir().exists())
			mContext.getFilesDir().mkdirs();
		String filesDir = mContext.getFilesDir().getAbsolutePath();

		// All working folders sit under the app's files directory: update, with revert, download
		// and updatePackage inside it.
		this.updateFolder = filesDir + File.separator + "update";
		this.revertFolder = this.updateFolder + File.separator + "revert";
		this.downloadFolder = this.updateFolder + File.separator + "download";
		this.updatePackageFolder = this.updateFolder + File.separator + "updatePackage";

		File updateDir = new File(this.updateFolder);
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}

		File revertDir = new File(this.revertFolder);
		if (!revertDir.exists()) {
			revertDir.mkdirs();
		}

		File downloadDir = new File(this.downloadFolder);
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}

		File updatePackageDir = new File(this.updatePackageFolder);
		if (!updatePackageDir.exists()) {
			updatePackageDir.mkdirs();
		}

		this.updateServerURL = updateServerURL;

		// Registration runs after the folders exist, so module wrappers can be asked for their
		// info straight away.
		registerDefaultModules();
	}

	/**
	 * Does the same server check as checkAvailableUpdate, but throws instead of mapping errors to
	 * codes, fires no listener events, and returns null where that method would report no update.
	 */
	public ACNModuleUpdateInfo[] checkAvailableUpdateModules() throws ACNOperationException, IOException,
			ParserConfigurationException, SAXException {
		// The check time is stored before the request, so a failed check still restarts the
		// interval that isAllowedUpgrade waits out.
		ACNModules.getInstance().setLastCheckUpdateTime(String.valueOf(System.currentTimeMillis()));

		List<ACNModuleUpdateInfo> readyModulesInfo = getUpdatePackagesInfo(getLocalModulesInfo());
		if (readyModulesInfo != null) {
			return readyModulesInfo.toArray(new ACNModuleUpdateInfo[0]);
		} else {
			return null;
		}
	}

	/**
	 * Reports the check through the listener and returns UPDATE_FIND_UPDATE (51) or
	 * UPDATE_NO_UPDATE_FOUND (50), an ACNOperationException's own error code, ERR_UPDATE_TIMEOUT,
	 * ERR_UPDATE_RESPONSE_CONTENT_ERR, or 1000 for other I/O errors.
	 */
	public int checkAvailableUpdate() {
		List<ACNModuleUpdateInfo> readyModulesInfo;

		if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.START_TO_CHECK_UPDATE", null);
		// Store update check time
		ACNModules.getInstance().setLastCheckUpdateTime(String.valueOf(System.currentTimeMillis()));

		try {
			readyModulesInfo = getUpdatePackagesInfo(getLocalModulesInfo());
		} catch (ACNOperationException e) {
			ACNLog.w(TAG, "Check update failed with error: " + e.toString());
			if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED", null);
			return e.getErrorCode();
		} catch (SocketTimeoutException e) { // should be the first
			if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED", null);
			ACNLog.d(TAG, e);
			return ERR_UPDATE_TIMEOUT;
		} catch (IOException e) {
			if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED", null);
			ACNLog.d(TAG, e);
			return 1000;
		} catch (ParserConfigurationException e) {
			if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED", null);
			ACNLog.d(TAG, e);
			return ERR_UPDATE_RESPONSE_CONTENT_ERR;
		} catch (SAXException e) {
			if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED", null);
			ACNLog.d(TAG, e);
			return ERR_UPDATE_RESPONSE_CONTENT_ERR;
		}

		int retcode;
		// A null list covers every no-update case: no registered modules, no customer ID in the
		// config, no usable reply, or reply code 50.
		if (readyModulesInfo != null && readyModulesInfo.size() != 0) {
			if (mListener != null) {
				// Keyed by module name, so if the reply names a module twice the later version
				// wins.
				HashMap<String, String> updateInfoMap = new HashMap<String, String>();
				for (int i = 0; i < readyModulesInfo.size(); i++) {
					updateInfoMap.put(readyModulesInfo.get(i).getModuleName(), readyModulesInfo.get(i).getNewVersion());
				}

				mListener.onUpdate("com.ixtetor.wifi.roaming.action.UPDATE_FOUND", new Object[] { updateInfoMap });
			}
			retcode = UPDATE_FIND_UPDATE;
		} else {
			ACNLog.d(TAG, "No update found");
			if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.NO_UPDATE_FOUND", null);
			retcode = UPDATE_NO_UPDATE_FOUND;
		}
		return retcode;
	}

	/**
	 * Full update run: returns 0 when every listed module updated, ERR_NO_UPDATE_FOUND,
	 * ERR_UPDATE_CANCELED, a download error code, ERR_UPDATE_PARTLY_SUCCESS or a module's own code
	 * from updateModules, ERR_UPDATE_TIMEOUT, ERR_UPDATE_RESPONSE_CONTENT_ERR, or 1000.
	 */
	public int update() {
		int retcode = 1000;

		// A call made while another run is active returns 1000 and changes no state.
		if (this.mUpdating) return retcode;

		int ret;
		// Set before any network work so isUpdating and calcelUpdate see the run as active.
		mUpdating = true;
		if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.START_DOWNLOAD_UPDATE", null);
		try {
			List<ACNModuleInfo> localModulesInfo = getLocalModulesInfo();
			if (localModulesInfo == null) {
				ACNLog.d(TAG, "No update found");
				return ERR_NO_UPDATE_FOUND;
			}

			List<ACNModuleUpdateInfo> readyModulesInfo = getUpdatePackagesInfo(localModulesInfo);
			if (readyModulesInfo == null) {
				ACNLog.d(TAG, "No update found");
				return ERR_NO_UPDATE_FOUND;
			}

			// Cancellation is checked before and after the download phase; once updateModules
			// starts, the run goes on to the end.
			if (this.mCancelUpdate) {
				return ERR_UPDATE_CANCELED;
			}

			ret = downLoadAvailableUpdates(readyModulesInfo);

			// here update can be canceled
			if (this.mCancelUpdate) {
				return ERR_UPDATE_CANCELED;
			}

			if (ret != 0) {
				ACNLog.d(TAG, "Failed to download update packages");
				return ret;
			}
			// Only this assignment and the catch clauses change retcode; the early return
			// statements above leave it at 1000.
			retcode = updateModules(localModulesInfo, readyModulesInfo);

		} catch (ACNOperationException e) {
			ACNLog.d(TAG, "Update failed with error: " + e);
		} catch (SocketTimeoutException e) { // should be the first exception
			ACNLog.d(TAG, e);
			retcode = ERR_UPDATE_TIMEOUT;
		} catch (IOException e) {
			ACNLog.d(TAG, e);
			retcode = 1000;
		} catch (ParserConfigurationException e) {
			ACNLog.d(TAG, e);
			retcode = ERR_UPDATE_RESPONSE_CONTENT_ERR;
		} catch (SAXException e) {
			ACNLog.d(TAG, e);
			retcode = ERR_UPDATE_RESPONSE_CONTENT_ERR;
		} finally {
			if (retcode == 0) {
				ACNLog.d(TAG, "Update success, update last update time in cfg db");

				// This formatted time goes to ACNModules; the Date read back by getLastUpdateDate
				// comes from updateInfo.dat, which updateModules writes.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentDate = df.format(new Date());
				ACNModules.getInstance().setLastUpdateTime(currentDate);
				if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.UPDATE_SUCCESS", null);

			} else if (retcode == 1000) {
				if (mListener != null) mListener.onUpdate(this.mCancelUpdate ? "com.ixtetor.wifi.roaming.action.UPDATE_CANCELED" : "com.ixtetor.wifi.roaming.action.UPDATE_FAILED", null);
			}

			// Clearing both flags and the request lets the next update start fresh, and stops
			// calcelUpdate from aborting a request that has already finished.
			this.mCancelUpdate = false;

			this.mUpdating = false;
			this.mHttpDownloader = null;

		}

		return retcode;
	}

	public boolean isUpdating() {
		return this.mUpdating;
	}

	/**
	 * Returns 1000 when no update is running or a cancel is already pending, otherwise 0. Aborting
	 * the request makes the blocking read in downloadUpdatePackage throw an IOException, which
	 * maps to ERR_UPDATE_CANCELED because the flag is set first.
	 */
	public int calcelUpdate() {
		ACNLog.d(TAG, "cancelUpdate");
		int ret = 1000;
		if (!mUpdating || mCancelUpdate) {
			return ret;
		}

		// Must be set before the abort below so the IOException path in downloadUpdatePackage
		// reads it as a cancel rather than a failure.
		mCancelUpdate = true;
		ACNLog.d(TAG, "cancelling Update");

		if (mHttpDownloader != null && !mHttpDownloader.isAborted()) {
			ACNLog.d(TAG, "HttpDownloader.abort");
			mHttpDownloader.abort();
		}

		ret = 0;
		return ret;
	}

	/**
	 * Reads the first object saveUpdateInfo wrote to updateInfo.dat; returns null when the file is
	 * missing or cannot be read back as a Date.
	 */
	public Date getLastUpdateDate() {
		Date lastUpdateDate = null;
		String updateInfoPath = this.updateFolder + "/updateInfo.dat";
		File updateInfoFile = new File(updateInfoPath);
		if (updateInfoFile.exists()) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = new FileInputStream(updateInfoPath);
				ois = new ObjectInputStream(fis);
				lastUpdateDate = (Date) ois.readObject();
			} catch (IOException e) {
				ACNLog.w(TAG, "getLastUpdateDate: " + e);
			} catch (ClassNotFoundException e) {
				ACNLog.w(TAG, "getLastUpdateDate: " + e);
			} finally {
				StreamUtils.closeQuietly(ois);
				StreamUtils.closeQuietly(fis);
			}
		} else {
			// Will return null if no update info file has been saved
		}
		return lastUpdateDate;
	}

	/**
	 * Reads the Date first only to move past it, because saveUpdateInfo writes the date and then
	 * the list in that order. Returns null on any failure, including a missing file.
	 */
	public ArrayList<ACNModuleUpdateInfo> getUpdatedModulesInfo() {
		ArrayList<ACNModuleUpdateInfo> updateInfo = null;
		try {
			FileInputStream fis = new FileInputStream(this.updateFolder + "/updateInfo.dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
			Date lastUpdateDate = (Date) ois.readObject();
			updateInfo = (ArrayList<ACNModuleUpdateInfo>) ois.readObject();
			ois.close();
		} catch (IOException e) {
			ACNLog.w(TAG, "Failed to get update information with exception: " + e.toString());
		} catch (ClassNotFoundException e) {
			ACNLog.w(TAG, "Failed to get update information with exception: " + e.toString());
		}
		return updateInfo;
	}

	/**
	 * Overwrites updateInfo.dat each time, so it only ever holds the modules from the latest
	 * update run. Returns 0, or 1000 when writing fails.
	 */
	private int saveUpdateInfo(Date lastUpdateDate, ArrayList<ACNModuleUpdateInfo> updateInfo) {
		int retcode = 0;
		try {
			FileOutputStream fos = new FileOutputStream(this.updateFolder + "/updateInfo.dat");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(lastUpdateDate);
			oos.writeObject(updateInfo);
			oos.close();
		} catch (IOException e) {
			ACNLog.e(TAG, "Failed to save update information" + e);
			retcode = 1000;
		}
		return retcode;
	}

	/**
	 * Calls revert on each saved module in saved order and stops at the first module that is
	 * missing or fails, leaving earlier modules already reverted. updateInfo.dat stays in place,
	 * so a later call replays the same list. Returns 0, 1000, or ERR_UPDATE_CANNOT_REVERT when
	 * nothing was saved.
	 */
	public int revert() {
		ArrayList<ACNModuleUpdateInfo> modules = getUpdatedModulesInfo();
		if (modules != null) {
			Iterator<ACNModuleUpdateInfo> it = modules.iterator();
			while (it.hasNext()) {
				ACNModuleUpdateInfo ui = it.next();
				ACNUpdateableModule module = mRegisteredModules.get(ui.getModuleName());
				if (module == null) {
					ACNLog.d(TAG, "Can not find register update module: " + ui.getModuleName());
					return 1000;
				}
				if (!module.revert(ui)) {
					ACNLog.d(TAG, "Failed to update module: " + ui.getModuleName());
					return 1000;
				}
			}
		} else {
			ACNLog.d(TAG, "Can not do revert, because updatedModulesInfo is null");
			return ERR_UPDATE_CANNOT_REVERT;
		}

		// clear update time
		ACNModules.getInstance().setLastUpdateTime("");
		return 0;
	}

	/**
	 * For each module in the reply: records its current version and the previous update date,
	 * points the update info at the module's path and a backup path, backs up, then updates. If a
	 * failure comes after some modules succeeded, those are saved and ERR_UPDATE_PARTLY_SUCCESS is
	 * returned so they can still be reverted. Modules with no registration are skipped.
	 */
	private int updateModules(List<ACNModuleInfo> localModulesInfo, List<ACNModuleUpdateInfo> readyModulesInfo)
			throws ACNOperationException {
		if (localModulesInfo == null) {
			ACNLog.d(TAG, "localModulesInfo is null");
			return 1028;
		}

		if (localModulesInfo.size() == 0) {
			ACNLog.d(TAG, "localModulesInfo contains no element");
			return 1028;
		}

		// A reply that listed no modules counts as success.
		if (readyModulesInfo.size() == 0) {
			ACNLog.d(TAG, "readyModulesInfo contains no element");
			return 0;
		}

		Iterator<ACNModuleUpdateInfo> it = readyModulesInfo.iterator();
		ArrayList<ACNModuleUpdateInfo> updatedModulesInfo = new ArrayList<ACNModuleUpdateInfo>();
		while (it.hasNext()) {
			ACNModuleUpdateInfo ui = it.next();
			String updateModName = ui.getModuleName();
			ACNUpdateableModule updateModule = mRegisteredModules.get(updateModName);

			if (updateModule == null) {
				ACNLog.w(TAG, "unregistred module: " + updateModName);
				continue;
			}

			String oldVersion = updateModule.getModuleInfo().getVersion();
			// Read before this run calls saveUpdateInfo, so it is still the date of the previous
			// update run and gets stored as the old version's date.
			Date oldVersionUpdateDate = this.getLastUpdateDate();
			// backup
			String backupPath = this.revertFolder + "/" + updateModule.getModuleInfo().getName();

			// The target path comes from the locally registered module, not from the server reply.
			ui.setTargetFilePath(updateModule.getModuleInfo().getPath());
			ui.setBackupFilePath(backupPath);

			boolean ops = updateModule.backup(ui);
			if (!ops) {
				ACNLog.w(TAG, "Failed to backup module: " + updateModName);
				if (updatedModulesInfo.size() != 0) {
					Date lastDate = new Date();
					saveUpdateInfo(lastDate, updatedModulesInfo);
					return ERR_UPDATE_PARTLY_SUCCESS;
				} else {
					return 1000;
				}
			}

			// update, notify the sub components
			int retcode;
			if ((retcode = updateModule.update(ui)) == UPDATE_FAILED) {
				ACNLog.w(TAG, "Failed to update module: " + updateModName);
				if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.UPDATE_FAILED", new Object[] { ui.getModuleName(), ui.getNewVersion() });
				// do not revert
				if (updatedModulesInfo.size() != 0) {
					Date lastDate = new Date();
					saveUpdateInfo(lastDate, updatedModulesInfo);
					return ERR_UPDATE_PARTLY_SUCCESS;
				} else {
					return 1000;
				}
			} else if (retcode == UPDATE_SUCCESS) {
				ui.setOldVersion(oldVersion);
				ui.setOldVersionUpdateDate(oldVersionUpdateDate);
				updatedModulesInfo.add(ui);
			} else {
				// Any other code, such as UPDATE_PENDING, ends the run with that code, and modules
				// updated earlier in this run are not saved to updateInfo.dat.
				return retcode;
			}

		}

		if (updatedModulesInfo.size() != 0) {
			// The saved date is sent as lastUpdateDatetime in the next request, through
			// getUpdateGeneralInfo.
			saveUpdateInfo(new Date(), updatedModulesInfo);
		}

		ACNLog.d(TAG, "Finish update");
		return 0;
	}

	/**
	 * Downloads packages one at a time, stops at the first non-zero result and returns it, and
	 * checks the cancel flag before each package. Returns 1028 for a null list and 0 for an empty
	 * one.
	 */
	private int downLoadAvailableUpdates(List<ACNModuleUpdateInfo> modulesInfo) {
		int retcode = 1028;
		if (modulesInfo == null) {
			ACNLog.d(TAG, "parameter is null");
			return retcode;
		}

		if (modulesInfo.size() == 0) {
			ACNLog.d(TAG, "No update package to download.");
			return 0;
		}

		Iterator<ACNModuleUpdateInfo> it = modulesInfo.iterator();
		while (it.hasNext() && !this.mCancelUpdate) {
			ACNModuleUpdateInfo updateModInfo = it.next();
			int ret = downloadUpdatePackage(updateModInfo);
			if (ret != 0) {
				ACNLog.d(TAG, "download failed");
				if (mListener != null) mListener.onUpdate("com.ixtetor.wifi.roaming.action.DOWNLOAD_UPDATE_FAILED", new Object[] {
						updateModInfo
						.getModuleName(),
						updateModInfo.getNewVersion() });
				return ret;
			}
		}

		if (this.mCancelUpdate) return ERR_UPDATE_CANCELED;
		return 0;
	}

	/**
	 * Builds the URL from a configured prefix plus the path in the reply, streams the body to
	 * download/<module name>, compares its MD5 with the reply's checksum, and stores the file path
	 * in the info. Returns 0 on success or for non-REPLACE ways, 1028 for missing input,
	 * ERR_NO_UPDATE_FOUND when there is no response, entity or stream, ERR_UPDATE_CANCELED, or
	 * 1000.
	 */
	private int downloadUpdatePackage(ACNModuleUpdateInfo updateModInfo) {
		int retcode;

		if ((updateModInfo == null) || ACNUtility.isStringEmptyOrNull(updateModInfo.getDownloadURL())) {
			retcode = 1028;
			return retcode;
		}

		if (UPDATE_WAY_REPLACE.equalsIgnoreCase(updateModInfo.getUpdateWay())) { // first
																					// only
																					// treat
																					// REPLACE
																					// way
			retcode = 0;
		} else {
			retcode = 0;
			return retcode;
		}

		// get website urlPrefix
		ACNConfigDb configDB = ACNConfigDb.getInstance();
		String urlPrefix = configDB.getValueForKey("UpdateDownloadURLPrefix");
		// The reply's url value is a path appended to the prefix stored under
		// UpdateDownloadURLPrefix in the config database.
		String httpURL = urlPrefix + updateModInfo.getDownloadURL();
		ACNLog.d(TAG, "download: " + updateModInfo.getModuleName() + " at url: " + httpURL);
		HttpClient httpclient = new DefaultHttpClient();
		// Stored in the field before execute so calcelUpdate can abort it, even during connect.
		mHttpDownloader = new HttpGet(httpURL);

		HttpResponse response = null;
		HttpEntity httpEntity = null;
		try {
			// Exceptions here are only logged, so an aborted or failed request leaves response
			// null and returns ERR_NO_UPDATE_FOUND; update then reports ERR_UPDATE_CANCELED anyway
			// if the flag is set.
			response = httpclient.execute(mHttpDownloader);
		} catch (ClientProtocolException e) {
			ACNLog.d(TAG, e);
		} catch (IOException e) {
			ACNLog.d(TAG, e);
		}

		if (response == null) {
			retcode = ERR_NO_UPDATE_FOUND;
			return retcode;
		}

		httpEntity = response.getEntity();

		if (httpEntity == null) {
			retcode = ERR_NO_UPDATE_FOUND;
			return retcode;
		}

		InputStream inputstream = null;
		try {
			inputstream = httpEntity.getContent();
		} catch (IllegalStateException e1) {
			ACNLog.d(TAG, e1);
		} catch (IOException e1) {
			ACNLog.d(TAG, e1);
		}

		if (inputstream == null) {
			retcode = ERR_NO_UPDATE_FOUND;
			return retcode;
		}

		// The file name is the module name sent by the server, for example download/phonebook for
		// a module named phonebook.
		String downloadFilePath = this.downloadFolder + "/" + updateModInfo.getModuleName();
		File downLoadFile = new File(downloadFilePath);
		// A name such as "../x" resolves to update/x, which lies outside the download folder, so
		// it is refused before anything is written.
		if (!isInsideFolder(downLoadFile, this.downloadFolder)) {
			ACNLog.d(TAG, "Invalid module name: " + updateModInfo.getModuleName());
			StreamUtils.closeQuietly(inputstream);
			retcode = 1000;
			return retcode;
		}
		if (!downLoadFile.exists()) {
			try {
				downLoadFile.createNewFile();
			} catch (IOException e2) {
				ACNLog.d(TAG, e2);
			}
		}

		FileOutputStream fileOutput = null;

		try {
			fileOutput = new FileOutputStream(downloadFilePath);
		} catch (FileNotFoundException e1) {
			ACNLog.d(TAG, e1);
		}

		if (fileOutput == null) {
			retcode = 1000;
			return retcode;
		}

		final byte[] buffer = new byte[BUFFER_SIZE];
		int length;

		try {
			// An abort from calcelUpdate shows up here as an IOException from read.
			while ((length = inputstream.read(buffer)) != -1) {
				fileOutput.write(buffer, 0, length);
			}
		} catch (IOException e) {
			ACNLog.i(TAG, "Dowload failed with error:" + e);
			if (this.mCancelUpdate) {
				retcode = ERR_UPDATE_CANCELED;
			} else {
				retcode = 1000;
			}
			return retcode;

		} finally {
			// Runs on both the error return and the normal path: consuming the entity releases the
			// connection, then both streams are closed.
			try {
				httpEntity.consumeContent();
			} catch (IOException e) {
				ACNLog.d(TAG, e);
			}
			StreamUtils.closeQuietly(inputstream);
			StreamUtils.closeQuietly(fileOutput);
		}

		// Cancellation is checked again between copying and hashing, since hashing rereads the
		// whole file.
		if (this.mCancelUpdate) return ERR_UPDATE_CANCELED;
		FileInputStream downloadFileInputStream;
		try {
			downloadFileInputStream = new FileInputStream(new File(downloadFilePath));
		} catch (FileNotFoundException e1) {
			ACNLog.d(TAG, e1);
			retcode = 1000;
			return retcode;
		}

		if (this.mCancelUpdate) return ERR_UPDATE_CANCELED;
		String downloadFileMD5;
		try {
			// md5Hex reads the stream to the end and returns lowercase hex, so the
			// case-insensitive compare below also accepts an uppercase checksum from the server.
			downloadFileMD5 = DigestUtils.md5Hex(downloadFileInputStream);
		} catch (IOException e) {
			ACNLog.d(TAG, e);
			retcode = 1000;
			return retcode;
		}

		// A reply without a checksum tag gives a null checksum, and equalsIgnoreCase(null) is
		// false, so that package fails with 1000.
		if (!downloadFileMD5.equalsIgnoreCase(updateModInfo.getUpdateChecksum())) {
			ACNLog.d(TAG, "Checksum error");
			retcode = 1000;
			return retcode;
		}

		// Set only once the checksum matches; module wrappers get the file to apply through this
		// path.
		updateModInfo.setUpdateFilePath(downloadFilePath);

		return retcode;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the compare. Adding the separator
	 * means a sibling such as download2/x does not match the prefix "download", and the folder
	 * itself does not count as inside it. Returns false if a path cannot be resolved.
	 */
	private boolean isInsideFolder(File file, String folder) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			ACNLog.d(TAG, e);
			return false;
		}
	}

	/**
	 * Returns null for every nothing-to-do case, the parsed list for reply code 51, and throws
	 * ACNOperationException with ERR_UPDATE_UNKNOWN_RESPONSE_CODE for any other code.
	 */
	private List<ACNModuleUpdateInfo> getUpdatePackagesInfo(List<ACNModuleInfo> modulesInfo)
			throws ACNOperationException, IOException, ParserConfigurationException, SAXException {

		if (modulesInfo == null) return null;

		ACNUpdateGeneralInfo updateGeneralInfo = getUpdateGeneralInfo();
		if (updateGeneralInfo == null) {
			ACNLog.e(TAG, "Failed to get general information to do update.");
			return null;
		}
		String postBody = buildPostBody(updateGeneralInfo, modulesInfo);
		ACNLog.d(TAG, "Request:" + postBody);
		if (ACNUtility.isStringEmptyOrNull(postBody)) {
			ACNLog.e(TAG, "Failed to get post body for update request.");
			return null;
		}

		ACNUpdateResponse reponse = getUpdateResponse(postBody);
		if (reponse == null) {
			ACNLog.d(TAG, "Can not get update response");
			return null;
		}
		switch (reponse.getResponseCode()) {
		case UPDATE_NO_UPDATE_FOUND:
			ACNLog.d(TAG, "No update information found");
			return null;
		case UPDATE_FIND_UPDATE:
			return reponse.getUpdatePackagesInfo();
		default:
			ACNLog.w(TAG, "Update request return error code: " + reponse.getResponseCode());
			ACNLog.w(TAG, "Update request return reply message: " + reponse.getReplyMessage());
			ACNOperationException ex = new ACNOperationException(ERR_UPDATE_UNKNOWN_RESPONSE_CODE,
					"Unknown update reponse code: " + reponse.getResponseCode());
			throw ex;
		}
	}

	/**
	 * Collects the request's general fields; returns null, which ends the check, when CustomerID
	 * is missing from the config database.
	 */
	private ACNUpdateGeneralInfo getUpdateGeneralInfo() {
		ACNUpdateGeneralInfo updateGeneralInfo = null;

		// CCBSSID
		ACNConfigDb configDB = ACNConfigDb.getInstance();
		String ccbssid = configDB.getValueForKey("CustomerID");
		if (ACNUtility.isStringEmptyOrNull(ccbssid)) {
			ACNLog.d(TAG, "Can not get CCB SSID from config database");
			return null;
		}

		// DID
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String DID = tm.getDeviceId();

		// LastUpdateTime, falls back to the current time
		Date lastUpdateDate = getLastUpdateDate();
		if (lastUpdateDate == null) lastUpdateDate = new Date();
		// toGMTString gives day, month abbreviation, year and time followed by "GMT", and the
		// server receives that text as lastUpdateDatetime.
		String time = lastUpdateDate.toGMTString();

		String osVersion = Build.VERSION.RELEASE;
		updateGeneralInfo = new ACNUpdateGeneralInfo();
		updateGeneralInfo.setCID(ccbssid);
		updateGeneralInfo.setDID(DID);
		updateGeneralInfo.setLastUpdateTime(time);
		updateGeneralInfo.setService("WIFI");
		updateGeneralInfo.setOS("Android");
		updateGeneralInfo.setOSVersion(osVersion);
		return updateGeneralInfo;
	}

	/**
	 * POSTs the request XML and parses the XML reply into a response code, a reply text and
	 * optional module entries. Returns null when replyMessage is missing, empty or not made of
	 * exactly two colon-separated parts; a non-numeric code throws NumberFormatException.
	 */
	private ACNUpdateResponse getUpdateResponse(String postBody) throws IOException, ParserConfigurationException,
			SAXException {
		if (TextUtils.isEmpty(postBody)) {
			throw new IOException("Empty post body");
		}
		ACNLog.d(TAG, "Try to get update information at: " + this.updateServerURL);
		URL url = new URL(this.updateServerURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The fixed length must count UTF-8 bytes, not characters: a body containing "é" is one
		// byte longer than its character count.
		int bodyLength = postBody.getBytes("UTF-8").length;

		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setFixedLengthStreamingMode(bodyLength);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("User-Agent", "Roamer Wi-Fi/3.2.0");
		conn.setRequestProperty("SOAPAction", "http://service.example/ACNUpdateRequest");
		conn.setRequestProperty("Content-Length", String.valueOf(bodyLength));

		conn.connect();
		// This writer uses the platform default charset, which is UTF-8 on Android and so matches
		// bodyLength.
		OutputStreamWriter conn_out = new OutputStreamWriter(conn.getOutputStream());
		conn_out.write(postBody);
		conn_out.flush();
		conn_out.close();
		InputStream conn_in = conn.getInputStream();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep the response from pulling in DTDs or external entities
		try {
			// Parsers that do not support this feature throw here; the exception is logged and
			// parsing continues with entity expansion turned off below.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			ACNLog.d(TAG, e);
		}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(conn_in);
		Element docEle = doc.getDocumentElement();

		NodeList nl = docEle.getElementsByTagName("replyMessage"); // reply
																	// message
																	// node
		Node replyMessageNode = nl.item(0);
		if (replyMessageNode == null) {
			ACNLog.i(TAG, "Reply message error");
			return null;
		}

		Node replyTextNode = replyMessageNode.getFirstChild();
		if (replyTextNode == null) {
			ACNLog.i(TAG, "Reply text is null");
			return null;
		}
		ACNLog.i(TAG, "Reply message:" + replyTextNode.getNodeValue());

		// "51:Updates found" splits into code 51 and text "Updates found"; text with a second
		// colon, such as "51:a:b", gives three parts and is rejected below.
		String[] replyMessage = replyTextNode.getNodeValue().split(":");

		ACNUpdateResponse updateResponse = new ACNUpdateResponse();

		if (replyMessage.length != 2) {
			ACNLog.i(TAG, "Reply message error");
			return null;
		} else {
			updateResponse.setResponseCode(Integer.valueOf(replyMessage[0]));
			updateResponse.setReplyMessage(replyMessage[1].trim());
		}

		// Module elements are matched anywhere in the document, and each child is read by its tag
		// name, ignoring case.
		NodeList modulesNodeList = docEle.getElementsByTagName("module");
		int i, j;
		if (modulesNodeList.getLength() > 0) {
			List<ACNModuleUpdateInfo> updatePackagesInfo = new ArrayList<ACNModuleUpdateInfo>();
			for (i = 0; i < modulesNodeList.getLength(); i++) {
				ACNModuleUpdateInfo moduleUpdateInfo = new ACNModuleUpdateInfo();
				NodeList moduleInfoNodeList = modulesNodeList.item(i).getChildNodes();
				for (j = 0; j < moduleInfoNodeList.getLength(); j++) {
					Node moduleInfoNode = moduleInfoNodeList.item(j);
					// Whitespace text between tags has the node name "#text" and so falls into the
					// unknown-tag branch, which only logs.
					String moduleInfoNodeName = moduleInfoNode.getNodeName();

					if (moduleInfoNodeName.equalsIgnoreCase("name")) {
						String moduleName = moduleInfoNode.getFirstChild().getNodeValue();
						ACNLog.d(TAG, moduleName);
						moduleUpdateInfo.setModuleName(moduleName);
					} else if (moduleInfoNodeName.equalsIgnoreCase("version")) {
						String newVersion = moduleInfoNode.getFirstChild().getNodeValue();
						ACNLog.d(TAG, newVersion);
						moduleUpdateInfo.setNewVersion(newVersion);
					} else if (moduleInfoNodeName.equalsIgnoreCase("checksum")) {
						moduleUpdateInfo.setUpdateChecksum(moduleInfoNode.getFirstChild().getNodeValue());
					} else if (moduleInfoNodeName.equalsIgnoreCase("restart")) {
						// parseBoolean gives true only for "true" in any case; any other text
						// means no restart.
						moduleUpdateInfo.setRestart(Boolean.parseBoolean(moduleInfoNode.getFirstChild().getNodeValue()));
					} else if (moduleInfoNodeName.equalsIgnoreCase("url")) {
						moduleUpdateInfo.setDownloadURL(moduleInfoNode.getFirstChild().getNodeValue());
					} else if (moduleInfoNodeName.equalsIgnoreCase("way")) {
						moduleUpdateInfo.setUpdateWay(moduleInfoNode.getFirstChild().getNodeValue());
					} else if (moduleInfoNodeName.equalsIgnoreCase("release_note")) {
						moduleUpdateInfo.setReleaseNote(moduleInfoNode.getFirstChild().getNodeValue());
					} else {
						ACNLog.w(TAG, "Unknown update response tag name:" + moduleInfoNodeName);
					}
				}
				updatePackagesInfo.add(moduleUpdateInfo);
			}
			updateResponse.setUpdatePackagesInfo(updatePackagesInfo);
		}

		return updateResponse;
	}

	/**
	 * Writes a SOAP envelope holding checkVersion/ACNUpdateRequest with the general information
	 * and one module entry per local module. Prefixed names are written as literal tag names, so
	 * the namespace declarations are added as plain attributes. Modules appear in the registration
	 * map's iteration order.
	 */
	private String buildPostBody(ACNUpdateGeneralInfo updateInfo, List<ACNModuleInfo> modulesInfo)
			throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", null);

		serializer.startTag("", "soap:Envelope");
		serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
		serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		serializer.startTag("", "soap:Body");

		serializer.startTag("", "checkVersion");
		serializer.attribute("", "xmlns", "http://service-ns.example/");

		serializer.startTag("", "ACNUpdateRequest");
		serializer.attribute("", "xmlns", "");

		serializer.startTag("", "generalInformation");

		serializer.startTag("", "CID");
		serializer.text(updateInfo.getCID());
		serializer.endTag("", "CID");

		serializer.startTag("", "DID");
		serializer.text(updateInfo.getDID());
		serializer.endTag("", "DID");

		serializer.startTag("", "OS");
		serializer.text(updateInfo.getOS());
		serializer.endTag("", "OS");

		serializer.startTag("", "OSVersion");
		serializer.text(updateInfo.getOSVersion());
		serializer.endTag("", "OSVersion");

		serializer.startTag("", "service");
		serializer.text(updateInfo.getService());
		serializer.endTag("", "service");

		serializer.startTag("", "locale");
		// Locale.toString gives forms such as "en_US".
		serializer.text(Locale.getDefault().toString());
		serializer.endTag("", "locale");

		serializer.startTag("", "lastUpdateDatetime");
		serializer.text(updateInfo.getLastUpdateTime());
		serializer.endTag("", "lastUpdateDatetime");

		serializer.startTag("", "testFlag");
		serializer.text(String.valueOf(ACNConfigDb.getInstance().getTestFlag()));
		serializer.endTag("", "testFlag");

		serializer.endTag("", "generalInformation");

		serializer.startTag("", "modules");

		Iterator<ACNModuleInfo> it = modulesInfo.iterator();
		while (it.hasNext()) {
			ACNModuleInfo modInfo = it.next();

			serializer.startTag("", "module");

			serializer.startTag("", "name");
			serializer.text(modInfo.getName());
			serializer.endTag("", "name");

			serializer.startTag("", "version");
			serializer.text(modInfo.getVersion());
			serializer.endTag("", "version");

			serializer.endTag("", "module");
		}
		serializer.endTag("", "modules");

		serializer.endTag("", "ACNUpdateRequest");

		serializer.endTag("", "checkVersion");

		serializer.endTag("", "soap:Body");

		serializer.endTag("", "soap:Envelope");

		serializer.endDocument();
		String requestMsg = writer.toString();

		return requestMsg;
	}

	/**
	 * Returns null rather than an empty list when no module is registered; update and
	 * getUpdatePackagesInfo treat that as nothing to update.
	 */
	private List<ACNModuleInfo> getLocalModulesInfo() throws ACNOperationException {
		Collection<ACNUpdateableModule> modules = mRegisteredModules.values();
		Iterator<ACNUpdateableModule> it = modules.iterator();
		List<ACNModuleInfo> modulesInfo = new ArrayList<ACNModuleInfo>();
		while (it.hasNext()) {
			ACNUpdateableModule mod = it.next();
			ACNModuleInfo modInfo = mod.getModuleInfo();
			modInfo.dump();
			modulesInfo.add(modInfo);
		}
		if (modulesInfo.size() == 0) {
			modulesInfo = null;
		}
		return modulesInfo;
	}

	/**
	 * Returns 0 on success, or 1000 when the module's getModuleInfo throws, in which case nothing
	 * is registered.
	 */
	public int registerUpdateModule(ACNUpdateableModule module) {
		try {
			if (mRegisteredModules.put(module.getModuleInfo().getName(), module) != null) {
				ACNLog.w(TAG, "Re-register module: " + module.getModuleInfo().getName());
			}
		} catch (ACNOperationException ex) {
			ACNLog.w(TAG, "Failed to register module: " + ex);
			return 1000;
		}
		return 0;
	}
	
	/**
	 * Allows an upgrade only when the configured number of days has passed since the last check
	 * time, or no check was ever recorded, and the config allows the given network type and
	 * subtype. A non-numeric stored time or duration throws NumberFormatException.
	 */
	public boolean isAllowedUpgrade(int type, int subType) {
		boolean result = false;
		ACNConfigDb cfg = ACNConfigDb.getInstance();
		
		String jarCheckTime = ACNModules.getInstance().getLastCheckUpdateTime();
		if(!TextUtils.isEmpty(jarCheckTime)){
			ACNLog.d(TAG, "Find last update check time");
			long bTime = Long.parseLong(jarCheckTime);
			long cTime = System.currentTimeMillis();
			
			String days = cfg.getValueForKey("UpdateCheckDuration");
			
			// A missing UpdateCheckDuration key means the result stays false.
			if (days != null){
				// With days "7" the interval is 7 × 86,400,000 = 604,800,000 ms; multiplying by
				// 24L makes the sum long, so a large day count cannot overflow int.
				long interval = Integer.parseInt(days) * 24L * 60 * 60 * 1000;
				// If less time than the interval has passed, the result stays false whatever
				// network is in use.
				if(bTime + interval <= cTime){
					result = cfg.isAllowUpdateNetwork(type, subType);
				}
			}else {
				ACNLog.i(TAG, "Invalid configDb:checkDuration");
			}	
		}else {
			ACNLog.d(TAG, "No last update check time");
			// With no check recorded, only the network rule decides.
			result = cfg.isAllowUpdateNetwork(type, subType);
		}
		
		return result;
	}

}
