/*
 * Keeps the push SDK's app-side state in one shared instance: the registered callbacks, the
 * wake-up broadcast to the push service, and the app token. The token is read from the package
 * database and cross-checked against a copy on external storage. getToken reads that copy through
 * getProperty, while saveTokenInfo writes it through isPropExists and setProperty. Keys and values
 * in those files are run through CodecUtil.decode and then hex-encoded. Every token method
 * synchronizes on the one instance, so file reads and writes never overlap, and nested calls such
 * as saveTokenInfo calling setProperty re-enter the same lock.
 */
package com.cmcc.aoe.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cmcc.aoe.data.PackageRecord;
import com.cmcc.aoe.data.PackageRecordDao;
import com.cmcc.aoe.data.ServiceInfo;
import com.cmcc.aoe.data.ServiceStore;
import com.cmcc.aoe.util.AppIdProvider;
import com.cmcc.aoe.util.CodecUtil;
import com.cmcc.aoe.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class AoeHelperInternal {

	/**
	 * Created when the class loads, so every caller shares the same callback set and storage path.
	 */
	private static final AoeHelperInternal instance=new AoeHelperInternal();

	private AoeHelperInternal() {
	}

	public static AoeHelperInternal getInstance(){
		return instance;
	}	

	/**
	 * Resolved once when the instance is built. Every token file lives directly under this hidden
	 * directory and is named by the hex form of its decoded key.
	 */
	private final String storageDir = Environment.getExternalStorageDirectory() + "/.AOE/";

	/** The callbacks of the app, which the SDK hands what it receives. */
	public final AoiCallbackSet callbacks = new AoiCallbackSet();

	/**
	 * The SDK's init: joins the app's callback and wakes the push service.
	 * @param context
	 * @param callback
	 */
	public void init(Context context, AoiCallback callback) {
		// The callback gets its context before it is added, so it is ready when the broadcast
		// below makes events arrive.
		callback.setContext(context);
		callbacks.addCallback(callback);
		startAOE(context);
	}
	
	/**
	 * 唤醒aoe
	 * @param context
	 */
	public void startAOE(Context context) {

		// The push service is expected to answer this action with a forced rebind. The extras only
		// label the request.
		Intent intent = new Intent(
				"com.aoe.action.WAKEUP_APP_REBIND");
		intent.putExtra("REBIND", "FORCE_APP_REBIND");
		// 调试用的来源标记
		intent.putExtra("debug_from", "===umcsend==");
		// From API 12 on, packages that are stopped do not get implicit broadcasts unless this
		// flag is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		context.sendBroadcast(intent);
		Log.showTestInfo("AoeHelperInternal", "===keepalive aoe===");

	}
	
	/**
	 * 获取token
	 * @param context
	 * @return String
	 */
	public synchronized String getToken(final Context context) {
		// An empty app key skips every lookup, so the caller gets the empty string.
		String token = "";
		String key = AppIdProvider.getAppKey(context);
		if (!TextUtils.isEmpty(key)) {
			PackageRecord appRecord = PackageRecordDao.getInstance(context).findApp(key);// 根据key数据库中查找当前保存的token信息
			// With no stored token, the external-storage copy is taken as the token. It is saved
			// to the database only when the registry knows the app, and it is returned either way,
			// even if that lookup throws.
			if (null == appRecord || TextUtils.isEmpty(appRecord.token))// 数据库没有保存当前token,将sdcard的token保存到数据库
			{
				String operator_token = getProperty(key);//从sdcard中获取token
				try {
					String appId = AppIdProvider.resolveAppId(key, context);// 根据key获取appid
					// Falls back to the raw key when no app id can be resolved, so the record and
					// the registry lookup still have an identifier.
					String newkey = appId != null ? appId : key;
					// 根据appid从注册表中查找
					ServiceInfo info = ServiceStore.getInstance(context)
							.findAppInfo(newkey);
					if (info != null) {
						PackageRecord record = new PackageRecord(newkey, info.appName,
								CodecUtil.encode(operator_token));
						record.appId=appId;
						PackageRecordDao.getInstance(context).insertApp(record);
						Log.showTestInfo("AoeHelperInternal", "insertApp" + newkey + "," + record);
					}
					token = operator_token;
				} catch (Exception e) {
					e.printStackTrace();
					token = operator_token;
					Log.showTestInfo("AoeHelperInternal", "getToken error:" + operator_token + "," + operator_token);
				}
			}
			//比较数据库和sdcard的token，如果不一致以sdcard为准
			else {
				// The database holds the token encoded. An empty or missing file copy leaves the
				// database value in force, and a different non-empty copy replaces it.
				token = CodecUtil.decode(appRecord.token);
				String sdcard_token=getProperty(key);
				if (!TextUtils.isEmpty(sdcard_token)) {
					if (!token.equals(sdcard_token)) {
						appRecord.token=CodecUtil.encode(sdcard_token);
						PackageRecordDao.getInstance(context).updateApp(appRecord);
						token = sdcard_token;
						Log.showTestInfo("AoeHelperInternal", "updateApp");
					}		
				}
			}
			Log.showTestInfo("AoeHelperInternal", "getToken:" + token);
		}

		return token;
	}
	
	/**
	 * 解码后返回key
	 * @param context
	 * @return String
	 */
	public synchronized String getAppid(final Context context) {
		String key = AppIdProvider.getAppKey(context);
		if (!TextUtils.isEmpty(key)) {
			// The key is stored encoded, so the plain form is returned.
			return CodecUtil.decode(key);
		} else {
			return "";
		}
	}
	
	/**
	 * 向sd写入token信息
	 * @param key
	 * @param value
	 */
	public synchronized void setProperty(String key, String value) {
		Log.showTestInfo("AoeHelperInternal", "===setProperty save token===");
		FileInputStream input_stream = null;
		FileOutputStream output_stream = null;
		try {
			// The decoded key names both the file and the single property inside it, so
			// getProperty can find the file again from the same key.
			String hexKey = string2HexString(CodecUtil.decode(key));
			String hexValue = string2HexString(CodecUtil.decode(value));
			// 文件不存在则创建，存在则删除后重建
			File token_file = new File(storageDir + hexKey);
			if (!token_file.exists()) {
				token_file.getParentFile().mkdirs();
				token_file.createNewFile();
			} else {
				token_file.delete();
				token_file.createNewFile();
			}

			Properties p = new Properties();
			// The output stream is opened before load, which empties the recreated file, so the
			// written file holds only this one entry.
			input_stream = new FileInputStream(storageDir + hexKey);
			output_stream = new FileOutputStream(storageDir + hexKey);
			p.load(input_stream);
			p.setProperty(hexKey, hexValue);
			p.store(output_stream, null);
			input_stream.close();
			output_stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.showTestInfo("AoeHelperInternal", "setProperty error:" + key + "," + key);
		} finally {
			if (input_stream != null) {
				try {
					input_stream.close();
					output_stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						output_stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 从sdcard读取token
	 * @param key
	 * @return String token
	 */
	public synchronized String getProperty(String key) {
		Log.showTestInfo("AoeHelperInternal", "===getProperty===");
		String token = "";
		FileInputStream fis = null;
		try {
			// Builds the path the same way setProperty does. A missing file, or any error while
			// reading it, yields the empty string.
			String hexKey = string2HexString(CodecUtil.decode(key));
			File f = new File(storageDir + hexKey);
			if (f.exists()) {
				Properties p = new Properties();
				fis = new FileInputStream(storageDir + hexKey);
				p.load(fis);
				token = p.getProperty(string2HexString(CodecUtil.decode(key)), "");
				// The stored value is hex text and is turned back into characters two digits at a
				// time.
				token = hexString2String(token);
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace(); 
			token = "";
			Log.showTestInfo("AoeHelperInternal", "getProperty error:" + key + "," + key);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return token;
	}
	
	/**
	 * 检查某key对应的token文件，可读写的文件会被删除
	 * @param key
	 * @return boolean
	 */
	public synchronized boolean isPropExists(String key) {
		boolean isexist = false;
		File token_file = new File(storageDir + string2HexString(CodecUtil.decode(key)));

		// A file that is readable and writable is deleted and false comes back, so saveTokenInfo
		// goes on to write it afresh.
		if (token_file.exists() && token_file.isFile() && token_file.canRead()
				&& token_file.canWrite()) {
			if (token_file.exists() && token_file.isFile()) {
				token_file.delete();
			} else {
				isexist = true;
			}
		}

		return isexist;
	}
	
	/**
	 * Each char becomes its unpadded hex value. For example, "ab" gives 97 and 98, so the result
	 * is "6162".
	 */
	public synchronized String string2HexString(String strPart) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < strPart.length(); i++) {
			int ch = strPart.charAt(i);
			String strHex = Integer.toHexString(ch);
			hexString.append(strHex);
		}
		return hexString.toString();
	}
	/**
	 * Reads two hex digits per char and keeps the low byte. For example, "6162" gives back "ab".
	 * An odd trailing digit is dropped.
	 */
	public synchronized String hexString2String(String src) {
		String temp = "";
		for (int i = 0; i < src.length() / 2; i++) {
			temp = temp + (char) Integer.valueOf(src.substring(i * 2, i * 2 + 2), 16).byteValue();
		}
		return temp;
	}
	
	
	/**
	 * 检测目录下是否已经存在，不存在，需要保存
	 * @param key
	 * @param token
	 */
	public synchronized void saveTokenInfo(String key, String token) {
		// A non-empty token is written only when isPropExists reports no file.
		boolean tokenInfoExists = isPropExists(key);
		if (!tokenInfoExists) {
			if (!TextUtils.isEmpty(token)) {
				setProperty(key, token);
				Log.showTestInfo("AoeHelperInternal", "setProperty in sdcard/.AOE/" + key);
			}
		}
	}
	
	

}
