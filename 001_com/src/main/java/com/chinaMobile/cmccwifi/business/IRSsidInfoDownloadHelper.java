/*
 * Downloads a zipped roaming SSID or area file into a local directory and imports its rows into
 * the content provider. `download` picks the directory and starts an asynchronous download. When
 * the file is finished, `DownloadCallback` hands the path to `readZip`. `readZip` checks the MD5
 * and parses the file with `readCountryZipFile` or `readZipFileCity`. It then replaces the rows
 * for the module's country code, records the time in shared preferences and deletes the file. The
 * static `mContext` set by the constructor is shared by `ensureDir` and `readZip`.
 */
package com.chinamobile.cmccwifi.business;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.chinamobile.cmccwifi.datamodule.CountryModule;
import com.chinamobile.cmccwifi.datamodule.IRSsidFileInfoModule;
import com.chinamobile.cmccwifi.datamodule.RoamCityModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class IRSsidInfoDownloadHelper {
	
	private final static String TAG = IRSsidInfoDownloadHelper.class.getSimpleName();
	/**
	 * Static, so every new instance overwrites it for all instances; the app-private fallback
	 * directory and the preferences come from whichever context was set last.
	 */
	private static Context mContext;
    /**
     * Preferred download directory on external storage; `ensureDir` may return an app-private
     * directory instead.
     */
    private final static String  IRSSID_SSIDFILE_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/cmccwifi/ssidConfig" ;

	private ContentResolver resolver;

    public IRSsidInfoDownloadHelper(Context ctx){
    	mContext = ctx;
		resolver = ctx.getContentResolver();
    }

	/**
	 * Resolves a writable directory, builds the target path, removes any stale copy and starts the
	 * download; the import happens later in `DownloadCallback`. If no directory can be made, only
	 * a log line is written and nothing is downloaded.
	 */
	public void download(IRSsidFileInfoModule irSsidInfo) {
		String ssidConfigLocalFile = ensureDir(IRSSID_SSIDFILE_DOWNLOAD_PATH);
		
		if(ssidConfigLocalFile != null)
		{
				String downloadUrl = irSsidInfo.getDownloadUrl();
				File downloadDir = new File(ssidConfigLocalFile);
				if (!downloadDir.exists()) downloadDir.mkdirs();

				//下载文件路径
				String ssidFileName = irSsidInfo.getFileName();
				// Makes sure a separator sits between directory and file name, so ".../ssidConfig"
				// plus "a.zip" becomes ".../ssidConfig/a.zip".
				if (!ssidConfigLocalFile.endsWith("/")) ssidConfigLocalFile +=  "/";
				ssidFileName = ssidConfigLocalFile + ssidFileName;
				
				// A file left from an earlier run is removed first, so the check below lets a
				// fresh download start.
				if(Utils.isFileExist(ssidFileName)){
					Utils.deleteFile(ssidFileName);
				}
				
				// Still true unless the delete failed; in that case no download starts.
				if (!Utils.isFileExist(ssidFileName)) {
					
					RunLogCat.i(TAG, irSsidInfo.getCountryCode() + "  ssid下载中..."+ssidFileName);
					
					HttpDownloadHandler down = new HttpDownloadHandler();
					// The callback keeps the module and full path, so `readZip` knows the item
					// type, expected MD5 and country code.
					down.downloadFile(downloadUrl, null, ssidFileName, new DownloadCallback(irSsidInfo,ssidFileName));
				 } 
		} 
		else
		{
			RunLogCat.i(TAG, "目标目录创建不成功，无法下载ssid信息！");
		}
	}
	
	
	/**
	 * Only the finish and error hooks act: finish triggers the import, and error is only logged,
	 * so a failed download leaves the database untouched.
	 */
	class DownloadCallback implements IAspHttpCallbackEx {

		private String  ssidFileName;
		private IRSsidFileInfoModule ssidFileInfo;
        DownloadCallback(IRSsidFileInfoModule ssidFileInfo,String ssidFileName){
			this.ssidFileName = ssidFileName;
		    this.ssidFileInfo = ssidFileInfo;
		}
		@Override
		public void handleRequestComplete(int requestId, int statusCode,
				Hashtable responseHeader, InputStream contentStream, int contentLength) {
			
		}

		@Override
		public synchronized void handleRequestError(int requestId, int errorCode) {
			RunLogCat.i(TAG, "handleRequestError " + requestId + " " + errorCode);
			
			
		}

		@Override
		public void handleProgressChanged(int requestId, int downloadedSize, int totalSize) {
			
		}

		@Override
		public synchronized void handleDownloadFileFinish(int requestId, String fileName) {
			RunLogCat.i(TAG, "handleDownloadFileFinish " + requestId + " " + fileName);
			// Passes the path chosen in `download`, not the `fileName` reported by the handler.
			IRSsidInfoDownloadHelper.this.readZip(ssidFileInfo, ssidFileName);
		}

		@Override
		public void handleRequestHeaders(int requestId, int statusCode,
				Hashtable responseHeader) {
			
		}
		
	
	}
	




	/**
	 * The archive is opened twice: `ZipInputStream` walks the entries and `ZipFile` supplies each
	 * entry's content. Every line of every file entry becomes one `CountryModule`, with fields
	 * split on "&&" in this order: code, name, `CountryName_CN`, SSID, operator, auth type, rate.
	 * Missing trailing fields stay unset; for example, "A&&B" sets only the code and name.
	 */
	public static List<CountryModule> readCountryZipFile(String file) throws Exception { 
		RunLogCat.v(TAG, "-----------"+file);
		ZipFile zf = null;
		try{
			zf = new ZipFile(file);		
		}catch (Exception e) {
			Thread.sleep(2000);
		}
		InputStream in = new BufferedInputStream(new FileInputStream(file)); 
		ZipInputStream zin = new ZipInputStream(in); 
		ZipEntry ze = null;
		BufferedReader br=null;
		String[] array;
		CountryModule ssidInfo = null;
		List<CountryModule> ssidInfoList = new ArrayList<CountryModule>();
		while ((ze = zin.getNextEntry()) != null) { 
			if (ze.isDirectory()) { 
			} else { 
				br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze),"UTF-8")); 
					while(true){ 
						String line = br.readLine();
						if(line == null){
							br.close();
							break; 
						}
						// Every line yields one record, even one with fewer than seven fields.
						array = line.split("&&");
					
							ssidInfo = new CountryModule();
							if(array.length > 0){
								ssidInfo.setCountryCode(array[0]);
							}
							if(array.length > 1){
								ssidInfo.setCountryName(array[1]);
							}
							if(array.length > 2){
								ssidInfo.setCountryName_CN(array[2]);
							}
							if(array.length > 3){
								ssidInfo.setSsid(array[3]);
							}
							if(array.length > 4){
								ssidInfo.setOperatorName(array[4]);
							}
							if(array.length > 5){
								ssidInfo.setAuthType(array[5]);
							}
							if(array.length > 6){
								ssidInfo.setRate(array[6]);
							}
							ssidInfoList.add(ssidInfo);
			} 
			} 
		} 
		zin.closeEntry(); 
		return ssidInfoList;
		}
	/**
	 * Same two-reader scheme as `readCountryZipFile`, after an 8-second pause. Each line gives
	 * country code, province code and city name, so "X&&Y&&Z" fills all three fields and "X" fills
	 * only the country code.
	 */
	public static List<RoamCityModule> readZipFileCity(String file) throws Exception { 
		ZipFile zf = null;
		try{		
			Thread.sleep(8000);
			zf = new ZipFile(file);
		}catch (Exception e) {
			Thread.sleep(2000);
		}
		InputStream in = new BufferedInputStream(new FileInputStream(file)); 
		ZipInputStream zin = new ZipInputStream(in); 
		ZipEntry ze = null;
		BufferedReader br=null;
		String[] array;
		RoamCityModule ssidInfo;
		List<RoamCityModule> ssidInfoList = new ArrayList<RoamCityModule>();
		while ((ze = zin.getNextEntry()) != null) { 
			if (ze.isDirectory()) { 
			} else { 
				br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze),"UTF-8")); 
					while(true){ 
						String line = br.readLine();
						if(line == null){
							br.close();
							break; 
						}
						array = line.split("&&");
					
							ssidInfo = new RoamCityModule();
							if(array.length > 0){
								ssidInfo.setCountryCode(array[0]);
							}
							if(array.length > 1){
								ssidInfo.setProvinceCode(array[1]);
							}
							if(array.length > 2){
								ssidInfo.setCityName(array[2]);
							}
								
							ssidInfoList.add(ssidInfo);
		
			} 
			} 
		} 
		zin.closeEntry(); 
		return ssidInfoList;
		}
	
	
	/**
	 * Returns `dirPath` if it exists or can be created; otherwise it falls back to "ssidConfig"
	 * under the app's files directory. It returns null when neither can be made. Callers must use
	 * the returned path, since it may differ from the argument.
	 */
	private  String ensureDir(String dirPath) {

		File dir = new File(dirPath);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				File defaultPath = mContext.getFilesDir();
				if (defaultPath == null) {
					return null;
				}
				dir = new File(defaultPath, "ssidConfig");
				if (dir.exists()) {
					dirPath = dir.getAbsolutePath();
				} else {
					if (dir.mkdirs()) {
						dirPath = dir.getAbsolutePath();
					} else {
						return null;
					}
				}

			}
		}
		return dirPath;
	}

	/**
	 * Waits 4 seconds, then imports only if the file's MD5 matches the module's value. Only the
	 * items "ssidFile" and "areaFile" are imported; any other item is skipped.
	 */
	public void readZip(IRSsidFileInfoModule ssidFileInfo,String ssidFileName) {
		 
		 try {
			Thread.sleep(4000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		 // Logs the MD5 result; the check is computed again on the next line.
		 RunLogCat.e(TAG+"------------", ssidFileName+"777777777("+ssidFileInfo.getMd5()+")777777777773"+Utils.md5Check(ssidFileName, ssidFileInfo.getMd5()));
	     if(Utils.md5Check(ssidFileName, ssidFileInfo.getMd5())){
			  
			 if(ssidFileInfo.getItem().equals("ssidFile")){
				 try{  
					//insert 信息到数据库
					RunLogCat.v("readZip=======", ssidFileName);
					List<CountryModule> cSsidInfoList = this.readCountryZipFile(ssidFileName);
					// Parsing happens before the delete, so if the file cannot be parsed, the
					// exception skips the delete and the existing rows for the country stay.
					CMCCProviderHelper.deleteIRSsidInfo(resolver,ssidFileInfo.getCountryCode());
					CMCCProviderHelper.addIRSsidInfo(resolver, cSsidInfoList);
				// Both branches write the same key, so it holds the time of the last successful
				// import of either kind.
				SharedPreferences prefer = mContext.getSharedPreferences("g3wlan_pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefer.edit();
			    editor.putString("roaming_irssid",Utils.formatTime(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
				editor.commit();
				}catch(Exception e){
				 	e.printStackTrace();
				}
			
			 }
			 else if(ssidFileInfo.getItem().equals("areaFile")){
				 try{  
					 RunLogCat.v("readZip=======", ssidFileName);
					 List<RoamCityModule> rcityInfo = this.readZipFileCity(ssidFileName);
					 CMCCProviderHelper.deleteIRSsidCity(resolver,ssidFileInfo.getCountryCode());
					 CMCCProviderHelper.addIRSsidCity(resolver,rcityInfo);
					SharedPreferences prefer = mContext.getSharedPreferences("g3wlan_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefer.edit();
				    editor.putString("roaming_irssid",Utils.formatTime(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
					editor.commit();
					}catch(Exception e){
					 	e.printStackTrace();
					}
				
			 }
		 }
		 // Runs whether or not the check or the import succeeded, so the downloaded copy never
		 // outlives this call.
		 if(Utils.isFileExist(ssidFileName)){
				Utils.deleteFile(ssidFileName);
		 }
		 
	 }
	
}
