/*
 * Downloads an SSID data archive described by an IRSsidFileInfoModule into a local directory. It
 * then checks the archive against the module's MD5, parses its text entries into country or
 * roaming-city records, and replaces the matching provider rows with them. downloadSsidFile picks
 * the directory through ensureDirectory, rejects file names that resolve outside it, and starts
 * the HTTP download. It then blocks on the DownloadCallback's ConditionVariable until the finish
 * or error callback opens it. The finish callback runs handleDownloadedFile, which picks the
 * parser by the module's item value, stores a timestamp in shared preferences on success, and
 * deletes the file afterwards whether or not it was used.
 */
package com.chinamobile.cmccwifi.business;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ConditionVariable;
import android.os.Environment;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.chinamobile.cmccwifi.datamodule.CountryModule;
import com.chinamobile.cmccwifi.datamodule.IRSsidFileInfoModule;
import com.chinamobile.cmccwifi.datamodule.RoamCityModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 功能：SSID文件的下载、解析、写入数据库。
 */

public class SsidFileUpdater {
	/**
	 * Static, so each constructor call replaces it for every instance; handleDownloadedFile and
	 * ensureDirectory read it.
	 */
	private static Context appContext;
	private static final String TAG = SsidFileUpdater.class.getSimpleName();
	private ContentResolver resolver;
	/**
	 * Evaluated once when the class loads; ensureDirectory falls back to app-internal storage when
	 * this path cannot be created.
	 */
	private static final String ssidDirPath = Environment
			.getExternalStorageDirectory().getPath() + "/cmccwifi/ssidConfig";

	public SsidFileUpdater(Context context) {
		appContext = context;
		resolver = appContext.getContentResolver();
	}

	/**
	 * Blocks the calling thread for the whole download plus the waits in handleDownloadedFile and
	 * the parsers. If downloadFile returns -1 it returns at once without waiting.
	 */
	public void downloadSsidFile(IRSsidFileInfoModule result) {
		String fileDir = ensureDirectory(ssidDirPath);

		if (fileDir == null) {
			LogUtil2.logInfo(TAG, "目标目录创建不成功，无法下载ssid信息！");
			return;
		}
		String downUrl = result.getDownloadUrl();
		File dirFile = new File(fileDir);
		// Normally a no-op, since ensureDirectory returns only a directory that existed or was
		// just created.
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String countryFileName = result.getFileName();// 国家ssid本地文件名
		String destFilePath = fileDir;
		if (!destFilePath.endsWith("/")) {
			destFilePath = destFilePath + "/";
		}
		destFilePath = destFilePath + countryFileName;
		// The canonical-path test rejects names that climb out of the directory, for example
		// "../x.zip", which resolves to the parent of dirFile and fails the prefix check.
		if (countryFileName == null
				|| !isInsideDirectory(dirFile, new File(destFilePath))) {
			LogUtil2.logInfo(TAG, "ssid文件名无效，无法下载ssid信息！" + countryFileName);
			return;
		}
		// A leftover file of the same name is removed so the later MD5 check sees only freshly
		// downloaded data.
		if (CmccWifiUtils.isFilePresent(destFilePath)) {
			CmccWifiUtils.deleteFileIfExists(destFilePath);
		}
		// Re-checked so that a file that could not be deleted skips the download entirely.
		if (!CmccWifiUtils.isFilePresent(destFilePath)) {
			LogUtil2.logInfo(TAG, result.getCountryCode() + "  ssid下载中..."
					+ destFilePath);
			HttpDownloadHandler downloadHandler = new HttpDownloadHandler();
			DownloadCallback callback = new DownloadCallback(result, destFilePath);
			// The downloaded file is handled from the callback once the download finishes; this
			// call returns only after that, as its callers take the data to be in place then.
			if (downloadHandler.downloadFile(downUrl, null, destFilePath, callback) != -1) {
				callback.done.block();
			}
		}

	}

	/**
	 * from http download
	 */
	class DownloadCallback implements IAspHttpCallbackEx {

		private IRSsidFileInfoModule module;
		private String filePath;
		/**
		 * Opened by the finish callback after processing, even if processing throws, and by the
		 * error callback; downloadSsidFile waits on it.
		 */
		private final ConditionVariable done = new ConditionVariable();

		DownloadCallback(IRSsidFileInfoModule module, String filePath) {
			this.filePath = filePath;
			this.module = module;
		}

		/**
		 * handleDownloadedFile runs on the callback's thread, including its sleeps and database
		 * writes, before the waiting caller is released.
		 */
		@Override
		public synchronized void handleDownloadFileFinish(int conn_id, String msg) {
			LogUtil2.logInfo(TAG, "handleDownloadFileFinish " + conn_id + " "
					+ msg);
			try {
				handleDownloadedFile(module, filePath);
			} finally {
				done.open();
			}
		}

		@Override
		public void handleProgressChanged(int requestId, int downloadedSize, int totalSize) {
		}

		@Override
		public void handleRequestComplete(int conn_id, int iCurrID,
				Hashtable headers, InputStream body, int size) {
		}

		/**
		 * Releases the waiter without touching the file; any partial file stays until the next
		 * download of the same name deletes it.
		 */
		@Override
		public synchronized void handleRequestError(int requestId, int errorCode) {
			LogUtil2.logInfo(TAG, "handleRequestError " + requestId + " " + errorCode);
			done.open();

		}
	}

	/**
	 * 读取国家文件
	 * 
	 * @param destFilePath
	 * @throws Exception
	 */
	public static List<CountryModule> parseCountryFile(String destFilePath)
			throws Exception {
		// Two readers open the same archive: the ZipInputStream only walks the entries, while each
		// entry's content is read through zipFile. If opening zipFile fails, the method waits two
		// seconds and continues with zipFile null.
		ZipFile zipFile = null;
		LogUtil2.logVerbose(TAG, "-----------" + destFilePath);
		try {
			zipFile = new ZipFile(destFilePath);
		} catch (Exception e) {
			Thread.sleep(2 * 1000);
		}
		BufferedInputStream bi = new BufferedInputStream(new FileInputStream(
				destFilePath));
		ZipInputStream in = new ZipInputStream(bi);
		ZipEntry entry;
		List<CountryModule> list = new ArrayList<CountryModule>();
		while ((entry = in.getNextEntry()) != null) {
			if (!entry.isDirectory()) {
				assert (zipFile != null ? zipFile.getInputStream(entry) : null) != null;
				InputStream is = zipFile != null ? zipFile.getInputStream(entry)
						: null;
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				String line = "";
				while ((line = br.readLine()) != null) {

					// Each line is one record with "&&"-separated fields: code, English name,
					// Chinese name, SSID, operator, auth type and rate. Missing trailing fields
					// stay unset. String.split drops trailing empty strings, so "HK&&&&" yields
					// one field, and an empty line still adds a record with an empty code.
					String[] paraCountryData = line.split("&&");
					CountryModule countryModule = new CountryModule();
					if (paraCountryData.length > 0) {
						countryModule.setCountryCode(paraCountryData[0]);
					}
					// 载入匹配国家名称
					if (paraCountryData.length > 1) {
						countryModule.setCountryName(paraCountryData[1]);
					}
					// 载入匹配国家名称(中文)
					if (paraCountryData.length > 2) {
						countryModule.setCountryName_CN(paraCountryData[2]);
					}
					// 载入SSID
					if (paraCountryData.length > 3) {
						countryModule.setSsid(paraCountryData[3]);
					}
					// 载入运营商名称
					if (paraCountryData.length > 4) {
						countryModule.setOperatorName(paraCountryData[4]);
					}
					// 载入加密方法
					if (paraCountryData.length > 5) {
						countryModule.setAuthType(paraCountryData[5]);
					}
					// 载入费率
					if (paraCountryData.length > 6) {
						countryModule.setRate(paraCountryData[6]);
					}
					list.add(countryModule);
				}
				br.close();
			}
		}
		in.closeEntry();
		return list;
	}

	/**
	 * 读取城市文件
	 * 
	 * @param destFilePath
	 * @throws Exception
	 */
	public static List<RoamCityModule> parseRoamCityFile(String destFilePath)
			throws Exception {
		ZipFile zipFile = null;
		try {

			// Waits eight seconds before opening the archive, plus two more if opening fails.
			// Together with the four-second wait in handleDownloadedFile, an area file holds the
			// caller at least twelve seconds.
			Thread.sleep(1000 * 8);
			zipFile = new ZipFile(destFilePath);

		} catch (Exception e) {
			Thread.sleep(2 * 1000);
		}
		BufferedInputStream bi = new BufferedInputStream(new FileInputStream(
				destFilePath));
		ZipInputStream in = new ZipInputStream(bi);
		ZipEntry entry;
		List<RoamCityModule> list = new ArrayList<RoamCityModule>();
		while ((entry = in.getNextEntry()) != null) {
			if (!entry.isDirectory()) {
				assert (zipFile != null ? zipFile.getInputStream(entry) : null) != null;
				InputStream is = zipFile != null ? zipFile.getInputStream(entry)
						: null;
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				String line = "";
				while ((line = br.readLine()) != null) {

					// Fields are country code, province code and city name; "CN&&11&&Beijing"
					// fills all three, and a shorter line leaves the rest unset.
					String[] paraAreaData = line.split("&&");
					RoamCityModule roamCityModule = new RoamCityModule();
					// 载入国家代码
					if (paraAreaData.length > 0) {
						roamCityModule.setCountryCode(paraAreaData[0]);
					}
					// 载入省份代码
					if (paraAreaData.length > 1) {
						roamCityModule.setProvinceCode(paraAreaData[1]);
					}
					// 载入城市名称
					if (paraAreaData.length > 2) {
						roamCityModule.setCityName(paraAreaData[2]);
					}
					list.add(roamCityModule);
				}
				br.close();
			}
		}
		in.closeEntry();
		return list;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
	 * keeps a sibling such as ssidConfig2 from matching ssidConfig. The directory itself does not
	 * count as inside, and an IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 获取目标SD卡目录路径
	 * 
	 * @param dirPath
	 * @return
	 */
	private String ensureDirectory(String dirPath) {

		// Returns dirPath when it exists or can be created. Otherwise it returns the absolute path
		// of an app-internal ssidConfig directory, or null when that is unavailable too.
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				// 如果在SD卡上创建文件夹失败，就使用手机存储空间
				File filesDir = appContext.getFilesDir();
				if (filesDir != null) {
					dirFile = new File(filesDir, "ssidConfig");
					if (dirFile.exists()) {
						return dirFile.getAbsolutePath();
					}
					if (dirFile.mkdirs()) {
						return dirFile.getAbsolutePath();
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		}
		return dirPath;
	}

	/**
	 * 校验ssid文件，解析并写入数据库
	 * 
	 * @param module
	 * @param filePath
	 */
	public void handleDownloadedFile(IRSsidFileInfoModule module, String filePath) {
		try {
			// A fixed four-second wait before the file is checked.
			Thread.sleep(4 * 1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		LogUtil2.logError(TAG + "------------", filePath + "777777777(" + module.getMd5() + ")777777777773" + CmccWifiUtils.isExistingFile(filePath, module.getMd5()));
		// isExistingFile receives the expected MD5; a false result skips parsing, and the file
		// goes straight to the deletion below.
		if (CmccWifiUtils.isExistingFile(filePath, module.getMd5())) {
			// Item values other than "ssidFile" and "areaFile" are not parsed, and no timestamp is
			// stored for them.
			if (module.getItem().equals("ssidFile")) {
				try {
					LogUtil2.logVerbose("readZip=======", filePath);
					List<CountryModule> list = parseCountryFile(filePath);
					// Old rows are deleted only after parsing succeeded, so a parse failure leaves
					// the previous rows in place.
					CMCCProviderHelper.deleteIRSsidInfo(resolver);
					CMCCProviderHelper.addIRSsidInfo(resolver, list);
					// The timestamp is written only when parsing and the database write succeeded.
					// Both file kinds share the "roaming_irssid" key.
					SharedPreferences prefs = appContext.getSharedPreferences("g3wlan_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					String strTime = CmccWifiUtils.formatDate(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
					editor.putString("roaming_irssid", strTime);
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (module.getItem().equals("areaFile")) {
				try {
					LogUtil2.logVerbose("readZip=======", filePath);
					List<RoamCityModule> list = parseRoamCityFile(filePath);
					CMCCProviderHelper.deleteIRSsidCity(resolver);
					CMCCProviderHelper.addIRSsidCity(resolver, list);
					SharedPreferences prefs = appContext.getSharedPreferences("g3wlan_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					String strTime = CmccWifiUtils.formatDate(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
					editor.putString("roaming_irssid", strTime);
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after either branch or none, so the archive is removed whether it was parsed,
		// rejected or ignored.
		if (CmccWifiUtils.isFilePresent(filePath)) {// 检测有没有这个文件
			CmccWifiUtils.deleteFileIfExists(filePath);
		}

	}

}
