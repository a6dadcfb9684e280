package com.chinamobile.cmccwifi.utils;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders (internal and external cache dirs), e.g. on logout.
 */
public class CacheCleaner {

	/**
	 * Either directory may be null, e.g. with no external storage; deleteContents then does
	 * nothing.
	 */
	public static void clean(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	public static void clearCache(Context context) {
		clean(context);
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Subfolders are emptied first because File.delete fails on a non-empty directory; the
		// cache dirs themselves stay.
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			// A failed delete is only logged, and the loop goes on with the next entry.
			if (!f.delete()) {
				CmccWifiUtils.logMessage("CacheCleaner can't delete " + f.getPath());
			}
		}
	}
}
