package com.zentezo.yellowpage.utils;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 4.2 以下系统不用 addJavascriptInterface：把注册的 Java 对象包成页面里的 JS 对象，JS 调用经
 * prompt() 传回，由 handleJsInterface 按对象名、方法名和参数反射调用，结果作为 prompt 的返回值。
 */
public class WebViewInject {
	/**
	 * Marks prompt messages meant for this class; handleJsInterface returns false for all others.
	 */
	private static final String MSG_PROMPT_HEADER = "MyApp:";
	private static final String KEY_INTERFACE_NAME = "obj";
	private static final String KEY_FUNCTION_NAME = "func";
	private static final String KEY_ARG_ARRAY = "args";

	private static WebViewInject instance;

	private final Map<String, Object> mJsInterfaceMap = new HashMap<String, Object>();
	private String mJsStringCache = null;

	private WebViewInject() {
	}

	public static synchronized WebViewInject getInstance() {
		if (instance == null) {
			instance = new WebViewInject();
		}
		return instance;
	}

	public Map<String, Object> getmJsInterfaceMap() {
		return mJsInterfaceMap;
	}

	public void setmJsStringCache(String jsStringCache) {
		mJsStringCache = jsStringCache;
	}

	/** 把注册的对象注入页面 */
	public void injectJavascriptInterfaces(WebView webView) {
		if (webView == null || mJsInterfaceMap.isEmpty()) {
			return;
		}
		// The script is built once and reused. To include objects registered later, reset it with
		// setmJsStringCache(null).
		if (TextUtils.isEmpty(mJsStringCache)) {
			mJsStringCache = genJavascriptInterfacesString();
		}
		webView.loadUrl(mJsStringCache);
	}

	String genJavascriptInterfacesString() {
		StringBuilder script = new StringBuilder("javascript:(function JsAddJavascriptInterface_(){");
		for (Map.Entry<String, Object> entry : mJsInterfaceMap.entrySet()) {
			String name = entry.getKey();
			// A name already defined on window is left as it is, so injecting again into the same
			// page changes nothing.
			script.append("if(typeof(window.").append(name).append(")!='undefined'){}else{window.")
					.append(name).append("={");
			Method[] methods = entry.getValue().getClass().getMethods();
			for (Method method : methods) {
				// Methods from Object are skipped. All other public methods, inherited ones too,
				// get a JS stub.
				if (method.getDeclaringClass() == Object.class) {
					continue;
				}
				// Each stub sends {obj, func, args} as JSON through prompt and returns the
				// prompt's answer, which is the Java result as a string.
				script.append(method.getName()).append(":function(){var args=[];")
						.append("for(var i=0;i<arguments.length;i++){args.push(arguments[i]);}")
						.append("return prompt('").append(MSG_PROMPT_HEADER).append("'+JSON.stringify({")
						.append(KEY_INTERFACE_NAME).append(":'").append(name).append("',")
						.append(KEY_FUNCTION_NAME).append(":'").append(method.getName()).append("',")
						.append(KEY_ARG_ARRAY).append(":args}));},");
			}
			script.append("};}");
		}
		script.append("})()");
		return script.toString();
	}

	/**
	 * 处理页面经 prompt 发来的调用。不是本类的消息时返回 false，交给系统处理。
	 */
	public boolean handleJsInterface(WebView view, String url, String message, String defaultValue,
			JsPromptResult result) {
		if (message == null || !message.startsWith(MSG_PROMPT_HEADER)) {
			return false;
		}
		try {
			JSONObject call = new JSONObject(message.substring(MSG_PROMPT_HEADER.length()));
			Object target = mJsInterfaceMap.get(call.getString(KEY_INTERFACE_NAME));
			String function = call.getString(KEY_FUNCTION_NAME);
			JSONArray args = call.optJSONArray(KEY_ARG_ARRAY);
			int count = args == null ? 0 : args.length();
			if (target != null) {
				for (Method method : target.getClass().getMethods()) {
					// Overloads are told apart only by name and argument count; the first match in
					// getMethods order is called.
					if (!method.getName().equals(function) || method.getParameterTypes().length != count) {
						continue;
					}
					Object[] values = new Object[count];
					Class<?>[] types = method.getParameterTypes();
					for (int i = 0; i < count; i++) {
						values[i] = convert(args.get(i), types[i]);
					}
					Object value = method.invoke(target, values);
					// A null result reaches JS as an empty string.
					result.confirm(value == null ? "" : String.valueOf(value));
					return true;
				}
			}
			// An unknown object, no matching method or any failure cancels the prompt, so JS gets
			// null. Returning true still marks the message as handled.
			result.cancel();
		} catch (Exception e) {
			result.cancel();
		}
		return true;
	}

	private static Object convert(Object value, Class<?> type) {
		// Numbers and booleans go through their string form, so JSON 3 becomes int 3. A value that
		// does not parse throws and cancels the call. Other types get the JSON value as it is.
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(String.valueOf(value));
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(String.valueOf(value));
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(String.valueOf(value));
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(String.valueOf(value));
		} else if (type == String.class) {
			return value == JSONObject.NULL ? null : String.valueOf(value);
		}
		return value;
	}
}
