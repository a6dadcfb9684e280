package com.iflytek.mmp.core.componentsManager;

import android.content.Context;

import com.iflytek.common.log.DebugLog;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads a component class from an outside apk (dynamic components); null when the apk or the class
 * is not there.
 */
public final class ApkLoader {

	private static final String tag = ApkLoader.class.getSimpleName();

	private ApkLoader() {
	}

	/**
	 * Gives null for a missing apk. Throwable is caught, so load and link errors also give null.
	 */
	public static Class loadClass(Context context, String apkPath, String className) {
		if (!new File(apkPath).exists()) {
			DebugLog.w(tag, "apk not found: " + apkPath);
			return null;
		}
		try {
			// Optimized dex go to the app's private "dex" directory, which getDir creates when
			// absent.
			String optimized = context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
			// The app's class loader is the parent, so the loaded class sees this app's classes.
			// No native library path is given.
			DexClassLoader loader = new DexClassLoader(apkPath, optimized, null, context.getClassLoader());
			return loader.loadClass(className);
		} catch (Throwable e) {
			DebugLog.w(tag, "loadClass fail: " + className, e);
			return null;
		}
	}
}
