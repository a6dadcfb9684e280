/*
 * Lets a component call back into its manager without depending on the manager's type. When the
 * constructor receives a ComponentsManager, each method calls it directly. For any other object,
 * each method looks up a public method with the same name and parameter types by reflection and
 * invokes it. Reflection failures, such as a missing method or an exception thrown inside it, are
 * logged and swallowed. Callers therefore get no signal that a call did not take effect.
 */
package com.iflytek.mmp.core.componentsManager;

import com.iflytek.mmp.core.webcore.BrowserCoreListener;

import java.lang.reflect.Method;

import com.iflytek.common.log.DebugLog;

public class ComponentsCallBack {

	private static final String tag = ComponentsCallBack.class
			.getSimpleName();

	/**
	 * Raw manager object, used as the target of the reflective calls.
	 */
	private Object componentsManagerObj;

	/**
	 * Non-null only when the constructor's argument is a ComponentsManager; that choice of path is
	 * fixed for the object's lifetime.
	 */
	private ComponentsManager componentsManager;

	/**
	 * A null argument takes the reflective branch; every later call then throws on getClass inside
	 * its try block and is only logged.
	 */
	public ComponentsCallBack(Object o) {
		componentsManagerObj = o;
		if (componentsManagerObj instanceof ComponentsManager) {
			componentsManager = (ComponentsManager) componentsManagerObj;
			DebugLog.i(tag,
					"this components is a static components");
		} else {// 动态的components，通过反射调用接口
			DebugLog.i(tag,
					"this components is a dynamic components");
		}
	}

	/**
	 * 动态调用webview的addBrowsercoreListener方法
	 */
	public void addBrowserCoreListener(Object obj) {
		if (componentsManager != null) {
			// On the direct path, obj must be a BrowserCoreListener, and this cast is outside any
			// try block.
			componentsManager.addBrowsercoreListener((BrowserCoreListener) obj);
		} else {
			try {
				// The target must declare an Object parameter, because getMethod matches parameter
				// types exactly and would not find a BrowserCoreListener one.
				Class[] types = new Class[1];
				types[0] = Object.class;
				Method m = componentsManagerObj.getClass().getMethod(
						"addBrowsercoreListener", types);

				Object[] args = new Object[1];
				args[0] = obj;
				DebugLog.i(tag,
						"reflect addBrowsercoreListener, args[0] is "
								+ args[0]);
				m.invoke(componentsManagerObj, args);
			} catch (Exception e) {
				DebugLog.i(tag,
						"reflect addBrowsercoreListener", e);
			}
		}
	}

	/**
	 * 动态调用webview的addJavascriptInterface方法
	 */
	public void addJavascriptInterface(Object obj, String name) {
		if (componentsManager != null) {
			componentsManager.addJavascriptInterface(obj, name);
		} else {
			try {
				// Looks up a public addJavascriptInterface(Object, String) on the manager object's
				// class.
				Class[] types = new Class[2];
				types[0] = Object.class;
				types[1] = String.class;
				Method m = componentsManagerObj.getClass().getMethod(
						"addJavascriptInterface", types);

				Object[] args = new Object[2];
				args[0] = obj;
				args[1] = name;
				DebugLog.i(tag,
						"reflect addJavascriptInterface, args[0] is "
								+ args[0]);
				m.invoke(componentsManagerObj, args);
			} catch (Exception e) {
				DebugLog.i(tag,
						"reflect addJavascriptInterface", e);
			}
		}
	}

	public void goBackOrForward(int steps) {
		if (componentsManager != null) {
			componentsManager.goBackOrForward(steps);
		} else {
			try {
				Class[] types = new Class[1];
				// int.class is needed to match a primitive int parameter; invoke unboxes the boxed
				// steps stored in args.
				types[0] = int.class;
				Method m = componentsManagerObj.getClass().getMethod(
						"goBackOrForward", types);

				Object[] args = new Object[1];
				args[0] = steps;
				DebugLog.i(tag, "reflect goBackOrForward, args[0] is "
						+ args[0]);
				m.invoke(componentsManagerObj, args);
			} catch (Exception e) {
				DebugLog.i(tag,
						"reflect goBackOrForward error", e);
			}
		}
	}

	public void loadJavaScript(String url) {
		if (componentsManager != null) {
			componentsManager.loadJavaScript(url);
		} else {
			try {
				Class[] types = new Class[1];
				// Matches a public loadJavaScript(String); a null url is passed through unchanged.
				types[0] = String.class;
				Method m = componentsManagerObj.getClass().getMethod(
						"loadJavaScript", types);

				Object[] args = new Object[1];
				args[0] = url;
				DebugLog.i(tag, "reflect loadJavaScript, args[0] is "
						+ args[0]);
				m.invoke(componentsManagerObj, args);
			} catch (Exception e) {
				DebugLog.i(tag, "reflect loadJavaScript error", e);
			}
		}
	}

	public void loadUrl(String url) {
		if (componentsManager != null) {
			componentsManager.loadUrl(url);
		} else {
			try {
				Class[] types = new Class[1];
				types[0] = String.class;
				// getMethod finds only public methods, including inherited ones, so a non-public
				// loadUrl fails the lookup and is only logged.
				Method m = componentsManagerObj.getClass().getMethod("loadUrl",
						types);

				Object[] args = new Object[1];
				args[0] = url;
				DebugLog.i(tag, "reflect loadUrl, args[0] is " + args[0]);
				m.invoke(componentsManagerObj, args);
			} catch (Exception e) {
				DebugLog.i(tag, "reflect loadUrl error", e);
			}
		}
	}
}
