/*
 * Builds paths for an app cache folder and a shared APK download folder on the external storage
 * root, and wraps java.io.File checks for existence, folder creation and deletion. getApkPath
 * calls ensureDir before building its path, so the download folder is created on demand.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件操作类
 */
public class ApkFileUtil {
	/**
	 * Resolved once, when the class loads; the trailing slash lets file names be appended
	 * directly.
	 */
	private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath() + "/cmccwifiDownloaded/";

	/**
	 * 获取外部储存中App专属cache目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getExternalCacheDir(Context context) {
		String relativePath = "/Android/data/" + context.getPackageName() + "/cache/";
		// Only builds the path; the folder is not created here.
		File cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + relativePath);
		return cacheDir;
	}

	/**
	 * 获取本地apk存放路径，若路径不存在则自动建立文件夹
	 * 
	 * @param context
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static String getApkPath(Context context, String fileName) {
		ensureDir(DOWNLOAD_DIR);

		String fullName = fileName;
		// A name such as update becomes update.apk, while update.apk is left unchanged.
		if (!fullName.endsWith(".apk")) {
			fullName = fullName + ".apk";
		}
		return DOWNLOAD_DIR + fullName;
	}

	public static void ensureDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdir creates only the last folder level; on failure it just logs, so getApkPath
			// still returns its path.
			boolean isDirCreated = dir.mkdir();
			if (!isDirCreated) {
				CmccWifiUtils.logMessage("创建目录失败: " + path);
			}
		}
	}

	public static boolean isFileExists(String path) {
		File fileHandler = new File(path);
		// A directory at this path counts as absent.
		if (fileHandler.exists() && !fileHandler.isDirectory()) {
			return true;
		} else
			return false;
	}
	
	public static boolean deleteFile(String path) {
		File fileHandler = new File(path);
		// Returns false when nothing is there or the path is a directory; otherwise the result of
		// delete.
		if (fileHandler.exists() && fileHandler.isFile()) {
			return fileHandler.delete();
		} else
			return false;
	}
}
