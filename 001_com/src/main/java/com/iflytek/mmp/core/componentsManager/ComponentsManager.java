/*
 * Routes JavaScript calls, keyed by service name, to component objects that are created on first
 * use and cached for the life of this manager. exec first tries a class reachable from this class
 * loader that extends Components. If that fails, it loads the class from an APK in the app's
 * private directory and drives it only through reflection. Each outcome is returned as
 * ComponentsResult JSON. The other methods forward navigation and script calls to the WebView,
 * using the BrowserCore versions when the view is one.
 */
package com.iflytek.mmp.core.componentsManager;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.iflytek.mmp.core.webcore.BrowserCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import com.iflytek.common.log.DebugLog;

/**
 * componentsManager
 * 
 * 实现BrowserCore级的控件管理，管理员所有动态或静态的控件
 */
public class ComponentsManager {

	private static final String tag = ComponentsManager.class
			.getSimpleName();

	/**
	 * 在静态资源库中的控件
	 */
	private ConcurrentHashMap staticComponentsMap = new ConcurrentHashMap();

	/**
	 * 在动态资源库中的控件
	 */
	private ConcurrentHashMap dynamicComponentsMap = new ConcurrentHashMap();

	/**
	 * Passed to each component's init and used to locate the private directory that holds the
	 * external APK.
	 */
	private Context context;

	private WebView webview;

	public ComponentsManager(Context context, WebView webview) {
		this.context = context;
		this.webview = webview;
	}

	/**
	 * 动态调用webview的addBrowsercoreListener方法
	 */
	public void addBrowsercoreListener(Object obj) {
		// addListener exists only on BrowserCore, so with a plain WebView the listener is not
		// registered and only a warning is logged.
		if (webview instanceof BrowserCore) {
			((BrowserCore) webview).addListener(obj);
		} else {
			DebugLog.w(tag,
					"normal WebView not surppot this method, should be BrowserCore");
		}
	}

	/**
	 * 添加控件,控制权交给调用者
	 */
	public void addComponents(String serviceName, Components components) {
		// No init is called here, and a component already stored under the same name is replaced
		// without its onDestroy being called.
		staticComponentsMap.put(serviceName, components);
	}

	public void addJavascriptInterface(Object obj, String name) {
		if (webview instanceof BrowserCore) {
			((BrowserCore) webview).addJavascriptInterface(obj, name);
		} else {
			webview.addJavascriptInterface(obj, name);
		}
	}

	/**
	 * js调用的接口，处理所有反馈。如果有返回结果，那么构造ComponentsResult对象
	 */
	public String exec(String serviceName, String action, String args) {
		Log.i(tag, "exec begin, serviceName and aciton is " + serviceName
				+ " , " + action + " , args is " + args);
		Object staticComponents = staticComponentsMap.get(serviceName);
		// The dynamic map is read only when the static map misses, so a name present in both
		// resolves to the static component.
		Object dynamicComponents = staticComponents == null ? dynamicComponentsMap
				.get(serviceName) : null;
		ComponentsResult result;
		if (staticComponents == null && dynamicComponents == null) {
			try {
				// Any exception falls through to the external APK path. This covers an unknown
				// class, a class that is not a Components subclass (asSubclass throws), a missing
				// public no-arg constructor, and a failing init.
				staticComponents = Class.forName(serviceName, false, ComponentsManager.class.getClassLoader())
						.asSubclass(Components.class).newInstance();
				((Components) staticComponents).init(context, this);
				staticComponentsMap.put(serviceName, staticComponents);
			} catch (Exception e) { // 内部容器没有此类，转为从外部容器查找
				Log.w(tag, "load inner class faile, so load it from outer", e);

				try {
					// The same APK path is used for every service name.
					String apkpath = context.getDir("iflytekmmp", Context.MODE_PRIVATE).getPath() + "/test.apk";
					Class clz = ApkLoader.loadClass(context, apkpath, serviceName);
					// A null class yields a JSON result whose code and message are both "Class not
					// found".
					if (clz == null) { // 找不到类
						Log.e(tag, "not found " + serviceName);
						result = new ComponentsResult("Class not found",
								"Class not found");
						return result.getJSONString();
					}

					dynamicComponents = clz.newInstance();
					// The init method is found by its (Context, Object) signature instead of by a
					// cast, because the loaded class is never treated as Components.
					Method m = clz.getMethod("init", Context.class, Object.class);
					Object[] initArgs = new Object[2];
					initArgs[0] = context;
					initArgs[1] = this;
					Log.i(tag, "initArgs[0] is " + initArgs[0]);
					m.invoke(dynamicComponents, initArgs);
					// The component is cached only after init succeeds. After a failure, the next
					// exec for this name tries the APK load again.
					dynamicComponentsMap.put(serviceName, dynamicComponents);// 动态库控件管理
				} catch (Exception ex) { // 动态库中初始化错误
					Log.e(tag, "init dynamic components error", ex);
					result = new ComponentsResult("Error", "Error");
					return result.getJSONString();
				}
			}
		}
		String json = null;
		if (staticComponents != null) { // 静态库中的控件，直接调用
			result = ((Components) staticComponents).exec(action, args);
			// A null result from a static component becomes this fixed OK JSON literal.
			json = result == null ? "{ code: 'OK', message: 'OK' }" : result
					.getJSONString();
		} else {
			try {
				Class[] types = new Class[2];
				types[0] = String.class;
				types[1] = String.class;
				Method m = dynamicComponents.getClass().getMethod("exec", types);
				Object dynamicResult = m.invoke(dynamicComponents, action,
						args);

				// getDeclaredField looks only at fields declared on the result's own class. A
				// missing field, or a value that is not a String, throws and yields Error JSON.
				Field f = dynamicResult.getClass().getDeclaredField("code");
				f.setAccessible(true);
				String code = (String) f.get(dynamicResult);
				f = dynamicResult.getClass().getDeclaredField("message");
				f.setAccessible(true);
				String message = (String) f.get(dynamicResult);
				json = new ComponentsResult(code, message).getJSONString();
			} catch (Exception e) {
				Log.e(tag, "dynamic components exec error", e);
				result = new ComponentsResult("Error", "Error");
				return result.getJSONString();
			}
		}

		Log.i(tag, "exec end, result is " + json);
		return json;
	}

	public void goBackOrForward(int steps) {
		if (webview instanceof BrowserCore) {
			((BrowserCore) webview).goBackOrForward(steps);
		} else {
			webview.goBackOrForward(steps);
		}
	}

	/**
	 * 执行JavaScript代码
	 */
	public void loadJavaScript(String jscode) {
		if (webview instanceof BrowserCore) {
			((BrowserCore) webview).loadJavaScript(jscode);
		} else {
			// A plain WebView runs the script by loading it as a javascript: URL.
			webview.loadUrl("javascript:" + jscode);
		}
	}

	/**
	 * Load the url
	 */
	public void loadUrl(String url) {
		if (webview instanceof BrowserCore) {
			((BrowserCore) webview).loadUrl(url);
		} else {
			webview.loadUrl(url);
		}
	}

	public void onDestroy() {
		for (Iterator it = staticComponentsMap.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			((Components) entry.getValue()).onDestroy();
		}
		for (Iterator it = dynamicComponentsMap.entrySet().iterator(); it
				.hasNext();) {
			// Each dynamic entry has its own try, so one failing onDestroy does not stop the rest.
			try {
				Map.Entry entry = (Map.Entry) it.next();
				Object o = entry.getValue();

				Class[] types = new Class[0];
				Method m = o.getClass().getMethod("onDestroy", types);

				Object[] args = new Object[0];
				Log.i(tag, "reflect onDestroy ");
				m.invoke(o, args);
			} catch (Exception e) {
				Log.e(tag, "reflect onDestroy error", e);
			}
		}
	}

	/**
	 * Removes the name from both maps without calling onDestroy. A later exec for this name
	 * creates and initializes a new instance.
	 */
	public void removeComponents(String serviceName) {
		staticComponentsMap.remove(serviceName);
		dynamicComponentsMap.remove(serviceName);
	}
}
