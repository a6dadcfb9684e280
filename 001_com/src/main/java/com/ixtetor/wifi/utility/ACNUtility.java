/*
 * Provides stateless static helpers for IP and MAC formatting, package version lookup, date
 * conversion with one fixed pattern, a 3DES scheme keyed from a password, and RSSI bucketing.
 * pfeaEncrypt and pfeaDecrypt derive the same key and IV from the password. They delegate to
 * encryptUse3DESBase64 and decrypteUseBase643DES, which return Base64 text or plain text, and null
 * when anything fails. Each date method builds its own SimpleDateFormat, so no formatter is shared
 * between calls.
 */
package com.ixtetor.wifi.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixtetor.wifi.external.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ACNUtility {

	private static final String TAG = "ACNUtility";
	/**
	 * One pattern is used for both writing and parsing, so getCurrentTime output can be read back
	 * by toDate and toDateLong. The Z field is a numeric zone offset such as +0800.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
	/**
	 * RSSI bounds in dBm for calculateSignalLevel: at or below -100 maps to level 0, and at or
	 * above -55 maps to the top level.
	 */
	private static final int MAX_RSSI = -55;
	private static final int MIN_RSSI = -100;

	public static String intToIp(int ip) {
		return new StringBuilder().append(ip & 0xFF).append(".").append(
				(ip >> 8) & 0xFF).append(".").append((ip >> 16) & 0xFF).append(
				".").append((ip >> 24) & 0xFF).toString();
	}

	public static  DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Returns 0 when the app's own package info cannot be found.
	 */
	public static int getPackageVersionCode(Context context) {
		int versionCode = 0;
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (pi != null) {
				ACNLog.i(TAG, "PackageVersionCode:" + pi.versionCode);
				versionCode = pi.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			ACNLog.d(TAG, "getPackageVersionCode" + e);
		}
		return versionCode;
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getPackageVersionName(Context context) {
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (pi != null) {
				return pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			ACNLog.d(TAG, "getPackageVersionName" + e);
		}

		return "";
	}

	/**
	 * Whitespace-only strings count as non-empty here.
	 */
	public static boolean isStringEmptyOrNull(String str) {
		if (str == null || str.length() == 0)
			return true;

		return false;
	}

	public static String getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		return sdf.format(cal.getTime());
	}

	/**
	 * Returns epoch milliseconds, or -1 when the text does not match TIME_FORMAT.
	 */
	public static long toDateLong(String date) {
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		Date d;
		try {
			d = format.parse(date);
		} catch (ParseException e) {
			ACNLog.e(TAG, "Error date format");
			return -1;
		}
		return d.getTime();
	}

	/**
	 * Returns null when the text does not match TIME_FORMAT.
	 */
	public static Date toDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		Date d;
		try {
			d = format.parse(date);
		} catch (ParseException e) {
			ACNLog.e(TAG, "Error date format");
			return null;
		}
		return d;
	}

	/**
	 * A null date passes through as null instead of reaching the formatter.
	 */
	public static String fromDate(Date d) {
		if (d == null)
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		return sdf.format(d);
	}

	//Perform 3DES 
	public static String pfeaEncrypt(String username, String password) {
		// A null or empty username or password yields null before any key is built.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			return null;
		}
		
     	Base64 base64 = new Base64();
    	String passEncrypt;
		String filler = "0123456789ABCDEF";
		try {
			// Line breaks that the encoder may insert are stripped so they cannot end up inside
			// the key.
			passEncrypt = base64.encodeToString(password.getBytes("UTF-8")).replace("\n", "").replace("\r", "");
		} catch (UnsupportedEncodingException e) {
			ACNLog.w(TAG, "Get bytes cannot recognize UTF-8");
			passEncrypt = base64.encodeToString(password.getBytes()).replace("\n", "").replace("\r", "");
		}
		// Key material: base64 of the password padded with a fixed filler
		String temp = passEncrypt + filler + "12345678";
		// Appending 16 filler characters and 8 digits guarantees at least 24 characters. For
		// password "abc", the Base64 is "YWJj" and temp is "YWJj0123456789ABCDEF12345678", so the
		// key is "YWJj0123456789ABCDEF1234" and the IV is "YWJj0123". A password whose Base64 is
		// 24 characters or longer uses no filler in its key.
		String des3_key = temp.substring(0, 24);
		String des3_iv = temp.substring(0, 8);
		
		return encryptUse3DESBase64(username,des3_key, des3_iv);
	}
	
	// Perform 3DES 
	public static String pfeaDecrypt(String secretUsername, String password) {
		if (TextUtils.isEmpty(secretUsername) || TextUtils.isEmpty(password)) {
			return null;
		}
		
     	Base64 base64 = new Base64();
    	String passEncrypt;
		String filler = "0123456789ABCDEF";
		try {
			passEncrypt = base64.encodeToString(password.getBytes("UTF-8")).replace("\n", "").replace("\r", "");
			
		} catch (UnsupportedEncodingException e) {
			passEncrypt = base64.encodeToString(password.getBytes()).replace("\n", "").replace("\r", "");
			
		}
		// Must match pfeaEncrypt's derivation exactly; any difference makes decryption fail and
		// return null.
		String temp = passEncrypt + filler + "12345678";
		String des3_key = temp.substring(0, 24);
		String des3_iv = temp.substring(0, 8);

		return decrypteUseBase643DES( secretUsername,des3_key, des3_iv);
	}
	
	public static String encryptUse3DESBase64(String str, String keyStr, String ivStr){
		String encodeStr = null;
		
		if( str == null ){
			ACNLog.d(TAG, "plainText is null");
			return encodeStr;
		}
		
		if( keyStr == null ){
			ACNLog.d(TAG, "keyStr is null");
			return encodeStr;
		}
		
		if( ivStr == null ){
			ACNLog.d(TAG, "ivStr is null");
			return encodeStr;
		}
		
		byte[] cipherText = null;
		try{
			// Key and IV bytes use the platform default charset. The derivation above yields
			// ASCII, so the 24-character key gives 24 bytes and the 8-character IV gives the 8
			// bytes CBC needs for the DESede block size.
			byte[] keyByte = keyStr.getBytes();
			SecretKey key = new SecretKeySpec(keyByte, "DESede");
			IvParameterSpec ivSpec = new IvParameterSpec(ivStr.getBytes());
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,key, ivSpec);
			byte[] plainBytes = str.getBytes();
			cipherText = cipher.doFinal(plainBytes);
		}catch (Exception e) {
			ACNLog.d(TAG, "Failed to do 3DES encrypt:" + e);
			return encodeStr;
		}
		
     	Base64 base64 = new Base64();
    	// The result is a single Base64 line with CR and LF removed.
    	encodeStr = base64.encodeToString(cipherText).replace("\n", "").replace("\r", "");  
		return encodeStr;		
	}
	
	public static String decrypteUseBase643DES(String secretText, String keyStr, String ivStr) {
		
		String desDEDDecodedStr = null;
		
		if( secretText == null ){
			ACNLog.d(TAG, "secretText is null");
			return desDEDDecodedStr;
		}
		
		if( keyStr == null ){
			ACNLog.d(TAG, "keyStr is null");
			return desDEDDecodedStr;
		}
		
		if( ivStr == null ){
			ACNLog.d(TAG, "ivStr is null");
			return desDEDDecodedStr;
		}
		
		byte[] base64DecodedBytes = Base64.decodeBase64(secretText.getBytes());		
		if(base64DecodedBytes != null){
			try {
				// Create and initialize the SecretKeySpec
				byte[] keyByte = keyStr.getBytes();
				SecretKey key = new SecretKeySpec(keyByte, "DESede");
				IvParameterSpec ivSpec = new IvParameterSpec(ivStr.getBytes());
				// Decrypt the ciphertext
				Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				decipher.init(Cipher.DECRYPT_MODE, key,ivSpec);
				
				 byte[] plainBytes = decipher.doFinal(base64DecodedBytes);						
				 // Decoded with the default charset, mirroring the str.getBytes() call on the
				 // encrypt side.
				 desDEDDecodedStr = new String(plainBytes);
			} catch (Exception e) {
				// A wrong key, corrupted input or bad padding all end here and produce null.
				desDEDDecodedStr = null;
				ACNLog.d(TAG, "Failed to do 3DES decrypt");
				ACNLog.d(TAG, e);
			}
		}
		
		return desDEDDecodedStr;
	}
	
	public static String getFileNameFromPath(String filePath){
		
		if( isStringEmptyOrNull(filePath) ){
			ACNLog.d(TAG, "path is null");
			return null;
		}		
		
		String fileName;		
		// split drops trailing empty pieces, so "a/b/" gives "b". A path without any slash is
		// returned whole.
		String[] temp = filePath.split("/");		
		
		fileName = temp[temp.length - 1 ];
		return fileName;
	}
	
	//Remove ":" or "-" in mac address
	public static String trimMAC(String bssid) {
		if (TextUtils.isEmpty(bssid)) {
			return null;
		}
		// Both "aa:bb:cc:dd:ee:ff" and "aa-bb-cc-dd-ee-ff" become "AABBCCDDEEFF".
		return bssid.replace(":", "").replace("-", "").toUpperCase();
	}
	
	//Calculate the level of RSSI for signal strength
	public static int calculateSignalLevel(int rssi, int numLevels) {
		int level = 0;
		if (rssi <= MIN_RSSI) {
			level = 0;
		} else if (rssi >= MAX_RSSI) {
			level = numLevels - 1;
		} else {
			// The 45 dB span is split into numLevels-1 bands using integer division. With
			// numLevels 5 each band is 45/4 = 11, so -70 gives 30/11 = 2 and -56 gives 44/11 = 4.
			int partitionSize = (MAX_RSSI - MIN_RSSI) / (numLevels - 1);
			level = (rssi - MIN_RSSI) / partitionSize;
		}
		return level;
	}
	
}
