package com.chinamobile.cmccwifi.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Window and WebView set-up shared by the screens: a translucent status bar so the title bar
 * colour runs to the top, full screen for the splash, and a WebView without the script bridges
 * that older systems expose.
 */
public class WindowUtils {

	/** Translucent status bar (KitKat and later). Call before setContentView. */
	public static void setTranslucentStatus(Activity activity) {
		if (activity == null) {
			return;
		}
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so earlier systems keep an opaque bar.
		// StatusBarUtils.setStatusBarColor clears this flag again, so calling it afterwards undoes
		// this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * This and the nine methods below all only make the status bar translucent. Despite its name,
	 * setFullScreenStyle does not hide the bar; setFullScreen does.
	 */
	public static void setupWindow(Activity activity) {
		setTranslucentStatus(activity);
	}

	public static void applyWindowStyle(Activity activity) {
		setTranslucentStatus(activity);
	}

	public static void initWindow(Activity activity) {
		setTranslucentStatus(activity);
	}

	public static void setFullScreenStyle(Activity activity) {
		setTranslucentStatus(activity);
	}

	public static void adjustWindow(Activity activity) {
		setTranslucentStatus(activity);
	}

	public static void setStatusBarStyle(Activity activity) {
		setTranslucentStatus(activity);
	}

	public static void configureActivity(Activity activity) {
		setTranslucentStatus(activity);
	}

	public static void applyWindowSettings(Activity activity) {
		setTranslucentStatus(activity);
	}

	public static void applyWindowMode(Activity activity) {
		setTranslucentStatus(activity);
	}

	public static void applyWindowFlags(Activity activity) {
		setTranslucentStatus(activity);
	}

	/** Hides the status bar. */
	public static void setFullScreen(Activity activity) {
		if (activity == null) {
			return;
		}
		// The mask limits the change to FLAG_FULLSCREEN; other window flags are kept.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Removes the script bridges old systems add to every WebView and closes file access. */
	public static void setupWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		// These bridges can be present on some older systems without being added by the app.
		// Removal is per WebView, so call this for each one.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(false);
	}

	/**
	 * Same as setupWebView.
	 */
	public static void configureWebView(WebView webView) {
		setupWebView(webView);
	}

	public static void initWebView(WebView webView) {
		setupWebView(webView);
	}
}
