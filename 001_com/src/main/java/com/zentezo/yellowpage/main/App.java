/*
 * Keeps a static Application reference so other classes can get a Context without being passed
 * one. onCreate sets it, and changeApp lets a host application substitute its own.
 * initYellowPageApp loads the native library and builds the Jni singleton, logging any Throwable
 * instead of failing. getAppContext needs sApp to be set first.
 */
package com.zentezo.yellowpage.main;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.location.LocationUtils;

/*
 * 相当于一个全局变量，所有资源的初始化都尽量在这里做

 */
public class App extends Application {

	private static Application sApp;
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(); 

	/**
	 * 受限初始化Context,因为某一个Context生命周期都比Application的生命周期短，所以把Application的
	 * Content初始化赋给他，并且保持正确的生命周期，这样其他的实例化可以通过这个Content获取
	 * 
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
	}
	
	/**
	 * 初始化黄页应用数据
	 */
	public static void initYellowPageApp() {
		initAppData();
	}
	
	public static void initMapKey(String inKey) {
		LocationUtils.setMapKey(inKey);
	}
	
	public static void changeApp(Application inApp) {
		sApp = inApp;
	}

	public static synchronized Application getApplication() {
		return sApp;
	}
	
	public static synchronized Context getAppContext() {
		return sApp.getApplicationContext();
	}
	
	public static void initAppData() {
		try {
			// The library must load before Jni.init, whose constructor calls native initLoc.
			Jni.loadLibrary();
			Jni.init(App.getAppContext());
		} catch (Throwable e) {
            // Catching Throwable also covers UnsatisfiedLinkError from a missing or failed native
            // library.
            Log.i("aspire", "initAppData "+e.toString());
        }
	}
	
	public WindowManager.LayoutParams getWmParams() {
		return wmParams;
	}
}
