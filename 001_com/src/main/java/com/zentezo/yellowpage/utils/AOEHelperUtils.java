/*
 * Keeps one device identifier in two places: a shared-preferences entry and a backup file on
 * external storage whose name is the telephony device id. getAndSaveDevice_id reads the preference
 * first. Only when it is empty does it read the backup file through getDevice_idFromSD, and it
 * makes a random UUID when the file is missing, unreadable or invalid. saveDevice_id then writes
 * the preference at once and the file on a background thread, so a caller can return before the
 * file exists.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AOEHelperUtils {

	/**
	 * Upper bound for an id read back from the file. A random UUID string has 36 characters, so it
	 * fits, while anything longer counts as damaged.
	 */
	public static final int UUID_MAX_LENGTH = 40;
	/**
	 * Computed once when the class loads, and ends in a slash so a subpath can be appended.
	 */
	public static final String UUID_BACKUP_PATH = Environment.getExternalStorageDirectory().toString() + "/data/";
	public static final String DEVICE_ID = "device_id";
	public static String AOIDATA = "AoiData";

	public static SharedPreferences getSharedPreferences(Context context, String name, int model) {
		// Above API 10 the preferences open with MODE_MULTI_PROCESS, otherwise with MODE_PRIVATE.
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) ? context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS)
				: context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	/**
	 * Returns the id, restoring it from the file or making a new UUID when the preference is
	 * empty, so a returned value is never empty.
	 */
	public static String getAndSaveDevice_id(Context context) {
		String deviceId = "";
		SharedPreferences preferences = getSharedPreferences(context, AOIDATA, Context.MODE_PRIVATE);
		deviceId = preferences.getString(DEVICE_ID, "");

		// Resolved before branching because both the restore path and the save path use this same
		// file.
		File deviceIdBackupFile = getDevice_ID_SDFileObj(context);

		boolean updateSDcard = false;

		if (deviceId == null || deviceId.equals("")) {
			// SP不存在，则读取SDCard
			// 判断SDCard是否存在，是不是挂载的
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					// 判断备份的guid文件是否存在sdcard中
					if (!deviceIdBackupFile.exists()) {
						// No file means there was no earlier backup, so an empty file is created
						// and a fresh UUID is marked for writing.
						deviceIdBackupFile.getParentFile().mkdirs();
						deviceIdBackupFile.createNewFile();
						// 由于SD卡上还没有，需要写到SDCard上
						updateSDcard = true;
						// 生成新的UUID
						deviceId = UUID.randomUUID().toString();
					}

					else {
						// Empty content, or content over UUID_MAX_LENGTH (for example a
						// 50-character file), is replaced by a new UUID and rewritten.
						deviceId = getDevice_idFromSD(context);
						// 判断获取到的是否合法
						if (deviceId == null || deviceId.equals("") || deviceId.length() > UUID_MAX_LENGTH) {
							// 已经非法，认为是损坏了，需要重新创建
							updateSDcard = true;
							deviceId = UUID.randomUUID().toString();
						}
					}

				} catch (Exception e) {
					// Any failure while creating or reading the file falls back to a new UUID that
					// is also written to the file.
					e.printStackTrace();
					updateSDcard = true;
					deviceId = UUID.randomUUID().toString();
				}
			}

			else {
				// sdcard未挂载，无法写入新创建的UUID
				deviceId = UUID.randomUUID().toString();
			}
			// The preference is always written here, but the file only when flagged, so a valid
			// backup is left as it is.
			saveDevice_id(true, updateSDcard, deviceId, deviceIdBackupFile, context);
		}

		else {
			// The preference already has the id, so only the file copy is rewritten, which
			// restores a deleted or altered backup.
			saveDevice_id(false, true, deviceId, deviceIdBackupFile, context);
		}

		return deviceId;
	}

	/**
	 * Reads the whole file in 128-byte chunks using the platform charset. Any exception yields an
	 * empty string, which the caller treats as invalid.
	 */
	public static String getDevice_idFromSD(Context context) {
		FileInputStream guidFileInputStream = null;
		StringBuffer strBuffer = new StringBuffer();
		try {
			File deviceIdSDFile = getDevice_ID_SDFileObj(context);
			guidFileInputStream = new FileInputStream(deviceIdSDFile);
			byte[] buf = new byte[128];
			int len = 0;
			while ((len = guidFileInputStream.read(buf)) != -1) {
				String readStr = new String(buf, 0, len);
				strBuffer.append(readStr);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		finally {
			if (guidFileInputStream != null) {
				try {
					guidFileInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return strBuffer.toString();
	}

	/**
	 * The first flag selects the preference copy and the second the file copy. The preference uses
	 * commit, so it is stored before this returns, while the file write's errors are only printed.
	 */
	private static void saveDevice_id(final boolean updateSharedPrefs, final boolean updateSDcard,
			final String deviceId, final File deviceIdBackupFile, final Context context) {
		if (updateSharedPrefs) {
			SharedPreferences preferences = getSharedPreferences(context, AOIDATA, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = preferences.edit();
			prefsEditor.putString(DEVICE_ID, deviceId).commit();
		}

		if (updateSDcard)
			new Thread() {

				@Override
				public void run() {
					FileOutputStream fileOutputStream = null;
					try {
						// 判断备份的guid文件是否存在sdcard中
						if (!deviceIdBackupFile.exists()) {
							deviceIdBackupFile.getParentFile().mkdirs();
							deviceIdBackupFile.createNewFile();
						}

						// Opening without append truncates the file, so the old content is fully
						// replaced by deviceId.
						fileOutputStream = new FileOutputStream(deviceIdBackupFile);
						fileOutputStream.write(deviceId.getBytes());

					} catch (Exception e) {
						e.printStackTrace();
					}

					finally {
						if (fileOutputStream != null) {
							try {
								fileOutputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();

	}

	public static File getDevice_ID_SDFileObj(Context context) {
		// The backup lives in a package folder and is named by the telephony device id, so it is
		// found again only while that id stays the same.
		return new File(UUID_BACKUP_PATH + "com.zentezo.yellowpage" + "/" + getIMEI(context));
	}

	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
}
