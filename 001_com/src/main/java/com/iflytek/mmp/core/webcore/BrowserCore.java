/*
 * Turns a WebView into a hybrid app container. Each constructor runs initView, which enables
 * JavaScript, storage and geolocation, installs the custom WebView and chrome clients, a download
 * listener and a ComponentsManager, and tags the user agent. Pages reach native code through
 * JavaScript prompts that IFlyWebChromeClient routes to exec, which dispatches to components
 * registered by name. Native code answers through loadJavaScript, which posts a javascript: URL to
 * the UI thread of the hosting Activity. isLoadingError is cleared by loadUrl and reload and read
 * by the auto-update check, and onDestroy must come last because it stops all later script calls.
 */
package com.iflytek.mmp.core.webcore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.iflytek.mmp.core.componentsManager.Components;
import com.iflytek.mmp.core.componentsManager.ComponentsManager;
import com.iflytek.mmp.core.webappUpdate.WebAppUpdateManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import com.iflytek.common.log.DebugLog;

/**
 * Also serves as the WebAppUpdateManager.UpdateListener and passes itself to the manager it
 * creates; only onUpdateFinish reacts.
 */
public class BrowserCore extends WebView implements WebAppUpdateManager.UpdateListener {
	
	/**
	 * Package-private so IFlyWebChromeClient logs under the same tag.
	 */
	static final String tag = BrowserCore.class.getSimpleName();

	private ComponentsManager componentsManager;
	private IFlyWebChromeClient chromeClient;
	private IFlyWebViewClient webViewClient;
	/**
	 * Holds listeners of any type. Notification first tries a BrowserCoreListener cast and
	 * otherwise looks up a method of the same name by reflection, so objects that don't implement
	 * the interface still get called. Copy-on-write lets iteration continue while listeners are
	 * added.
	 */
	CopyOnWriteArrayList coreListenersObj;
	Object externalDownloaderObj;
	Context context;
	/**
	 * When true, the back key calls the page's onBack() instead of navigating history.
	 */
	boolean appHandleBackEvent;
	WebAppUpdateManager webAppUpdateManager;
	/**
	 * Cleared at the start of every loadUrl and reload; loadUrlForAutoUpdate reads it ten seconds
	 * after loading.
	 */
	boolean isLoadingError;
	/**
	 * Set only by onDestroy; once true, loadJavaScript drops every script.
	 */
	private boolean isDestroy;
	/**
	 * Marks a JavaScript prompt message as a native call; onJsPrompt strips these 8 characters
	 * before parsing the JSON array that follows.
	 */
	public static final String RPEFIX = "iflytek:";
	public static final String ERROR_PAGE_URL = "file:///android_asset/errorpage/error.htm";
	/**
	 * Appended to the default user agent after a space, so pages can detect that they run inside
	 * this view.
	 */
	public static final String MMP_UA_FLAG = "iflytek_mmp";
	/**
	 * Defaults to true; only the boolean constructor can switch off the default-scale reset in
	 * onFocusChanged.
	 */
	private boolean isHandleFocusChange = true;
	// 是否由app自己处理页面加载异常提醒.默认是设为false,即引擎会显示页面异常提醒
	boolean mIsAppHandleLoadError = false;

	public BrowserCore(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	/**
	 * Here the context field is set only after initView runs, so initView must work from its
	 * parameter and not from the field.
	 */
	public BrowserCore(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		this.context = context;
	}
	
	/**
	 * 两个参数的构造方法
	 * @param context
	 * @param isHandleFocusChange
	 */
	public BrowserCore(Context context,boolean isHandleFocusChange) {
		super(context);
		this.context = context;
		this.isHandleFocusChange = isHandleFocusChange;
		initView(context);
	}

	/**
	 * Must run once per instance, because it reads the current user agent and appends the flag to
	 * it; a second run would append MMP_UA_FLAG twice.
	 */
	private void initView(Context context) {
		this.setId(100);
		this.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT, 1));
		this.setInitialScale(100);
		this.requestFocusFromTouch();
		this.setVerticalScrollbarOverlay(true);
		this.setHorizontalScrollbarOverlay(true);
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// setPluginsEnabled is gone from the platform (plug-ins are no longer supported).
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// getAndroidSDKVersion returns 3 when it can't parse the SDK string, and on that path all
		// of these storage and geolocation settings are skipped. The databases and the geolocation
		// data share one private "database" directory.
		if (getAndroidSDKVersion() >= 7) {
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			String dir = this.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
			webSettings.setDatabasePath(dir);
			webSettings.setGeolocationEnabled(true);
			webSettings.setGeolocationDatabasePath(dir);
			webSettings.setAllowFileAccess(true);
			// The application cache settings (size, enabled, path) are gone from the platform;
			// the page cache is used in their place.
		}
		if (getAndroidSDKVersion() >= 16) {
			try {
				Method method = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs",
						boolean.class);
				if (method != null) {
					method.invoke(webSettings, false);
				}
			} catch (Exception e) {
				DebugLog.error(tag, "reflect setAllowUniversalAccessFromFileURLs fail", e);
			}

		}

		webViewClient = new IFlyWebViewClient(this);
		chromeClient = new IFlyWebChromeClient(this);
		this.setWebViewClient(webViewClient);
		this.setWebChromeClient(chromeClient);
		componentsManager = new ComponentsManager(getContext(), this);
		coreListenersObj = new CopyOnWriteArrayList();

		// Registered before any page loads, so exec can always reach the "BrowserControl"
		// component by that name.
		registerComponents("BrowserControl", new BrowserControlComponents(this));
		// Applies only when the release string begins with "3.", and on that path the context must
		// be an Activity, because both branches cast it to reach the window.
		if (Build.VERSION.RELEASE.startsWith("3.")) {
			try {
				Field field = WindowManager.LayoutParams.class.getDeclaredField("FLAG_HARDWARE_ACCELERATED");
				field.setAccessible(true);
				int flag = field.getInt(null);
				Activity activity = (Activity) context;
				activity.getWindow().setFlags(flag, flag);
			} catch (Exception e) {
				DebugLog.warn(tag, "reflect FLAG_HARDWARE_ACCELERATED fail, so set default value");
				// 直接使用16777216值，代表android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				Activity activity = (Activity) context;
				activity.getWindow().setFlags(16777216, 16777216);
			}
		}
		this.setDownloadListener(new IFlyWebViewDownLoadListener(this));
		String mmpua = this.getSettings().getUserAgentString() + " " + MMP_UA_FLAG;
		webSettings.setUserAgentString(mmpua);
		DebugLog.debug(tag, "browserCore ua is " + webSettings.getUserAgentString());
		
	}

	/**
	 * Parses Build.VERSION.SDK on every call. A value that isn't numeric gives 3, which fails
	 * every >= 7 and >= 16 check in these files.
	 */
	public static int getAndroidSDKVersion() {
		int version = 3;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		DebugLog.error(tag, "getAndroidSDKVersion()|version=" + version);
		return version;
	}

	public void registerComponents(String serviceName, Components service) {
		DebugLog.debug(tag, "registerComponents, serviceName is: " + serviceName);
		componentsManager.addComponents(serviceName, service);
	}

	public void unRegisterComponents(String serviceName) {
		DebugLog.debug(tag, "unRegisterComponents, serviceName is: " + serviceName);
		componentsManager.removeComponents(serviceName);

	}

	/**
	 * Components get onDestroy first, and then the page's onAppExit() is queued. isDestroy is set
	 * after that call, so this last script still passes the check in loadJavaScript while every
	 * later call is dropped.
	 */
	public void onDestroy() {
		componentsManager.onDestroy();
		loadJavaScript("onAppExit()");
		isDestroy = true;

	}

	public void addListener(Object listener) {
		this.coreListenersObj.add(listener);
	}

	public void setExternalDownloader(Object listener) {
		this.externalDownloaderObj = listener;
	}

	public void setIsAppHandleLoadError(boolean mIsAppHandleLoadError) {
		DebugLog.debug(tag, "setIsAppHandleLoadError is " + mIsAppHandleLoadError);
		this.mIsAppHandleLoadError = mIsAppHandleLoadError;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	    
	        DebugLog.debug(tag, "onFocusChanged begin, focused is " + focused +
				" ,isHandleFocusChange is " + isHandleFocusChange);
	        super.onFocusChanged(focused, direction, previouslyFocusedRect);
	        // Below SDK 16, gaining focus resets the WebView's private default scale to 1 by
	        // reflection. The field is looked up on WebView itself first and, when it is missing
	        // there, on the object held in mZoomManager; any failure is only logged.
	        if(getAndroidSDKVersion() < 16)
	        {
		        if(isHandleFocusChange)
		        {
			        if(focused)//焦点响应
			        {
				        try
				        {
					        Field field = WebView.class.getDeclaredField("mDefaultScale");
					        field.setAccessible(true);
					        field.setFloat(this, 1f);
				        }
				        catch (SecurityException e)
				        {
					        DebugLog.error(tag, "onFocusChanged error", e);
				        }
				        catch (IllegalArgumentException e)
				        {
					        DebugLog.error(tag, "onFocusChanged error", e);
				        }
				        catch (IllegalAccessException e)
				        {
					        DebugLog.error(tag, "onFocusChanged error", e);
				        }
				        catch (NoSuchFieldException e)
				        {
					        try
					        {
						        Field field = WebView.class.getDeclaredField("mZoomManager");
						        field.setAccessible(true);
						        Object object = field.get(this);
						        Field field2 = field.getType().getDeclaredField(
						                "mDefaultScale");
						        field2.setAccessible(true);
						        field2.setFloat(object, 1f);
					        }
					        catch (Exception e1)
					        {
						        DebugLog.error(tag, "onFocusChanged error", e1);
					        }

				        }
			        }
		        }
	        }
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.debug(tag, "onKeyDown begin, keyCode is " + keyCode);
		// Back is consumed only when Settings allows listening and handleKeyBackEvent reports it
		// handled; otherwise the WebView's default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && Settings.isListenBackKeyEvent() && handleKeyBackEvent()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true when the page takes back through onBack() or when history allows goBack, and
	 * false on the first page so the key is passed on.
	 */
	private boolean handleKeyBackEvent() {

		if (this.appHandleBackEvent) {
			loadJavaScript("onBack()");
			return true;
		} else {
			if (this.canGoBack()) {
				this.goBack();
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Can be called from any thread, because the load is posted through runOnUiThread. It does
	 * nothing after onDestroy or without an Activity context. For example, data "onBack()" becomes
	 * the URL "javascript:onBack()".
	 */
	public void loadJavaScript(final String data) {
		DebugLog.debug(tag, "loadJavaScript:" + data + " ,current thread is " + Thread.currentThread().getName());

		if (isDestroy) {
			DebugLog.warn(tag, "webview is destroyed, so not loadJavaScript");
			return;
		}
		if (context == null || ! (context instanceof Activity)) {
			DebugLog.warn(tag, "context is null or is not activity context");
			return;
		}
		Activity activity = (Activity) context;
		
		activity.runOnUiThread(new Runnable() {
	            
            @Override
            public void run() {
                //在ui线程运行JS
                try
                {
                    // calls WebView.loadUrl directly, so the loading error flag is left untouched
                    BrowserCore.super.loadUrl("javascript:" + data);
                }
                catch (Throwable e)
                {
                    DebugLog.error(tag, "loadUrl error", e);
                }
            }
        });

	}

	/**
	 * Before history navigation every listener gets onBefortePageStarted with an empty URL,
	 * because the target isn't known here. A reflection failure is logged for that listener and
	 * the loop goes on to the next.
	 */
	@Override
	public void goBackOrForward(int steps) {

		if (coreListenersObj != null) {
			Iterator iterator = coreListenersObj.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof BrowserCoreListener) {
					BrowserCoreListener coreListener = (BrowserCoreListener) obj;
					coreListener.onBefortePageStarted(this, "");
				} else {

					try {
						Method method = obj.getClass().getMethod("onBefortePageStarted",
								new Class[] { WebView.class, String.class });

						Object[] args = { this, "" };
						DebugLog.debug(tag, "reflect onBefortePageStarted, args[0] is " + args[0]);
						method.invoke(obj, args);

					} catch (Exception e) {
						DebugLog.debug(tag, "reflect onBefortePageStarted", e);

					}

				}
			}
		}
		super.goBackOrForward(steps);

	}

	@Override
	public void reload() {
		DebugLog.debug(tag, "reload, url is " + this.getUrl());
		isLoadingError = false;
		super.reload();

	}

	@Override
	public void loadUrl(String url) {
		DebugLog.debug(tag, "loadUrl :" + url);
		isLoadingError = false;
		super.loadUrl(url);
	}

	/**
	 * Creates the update manager on first use and reuses it afterwards. Switching to
	 * LOAD_CACHE_ELSE_NETWORK makes cached pages load first; the URL comes from getFullURL applied
	 * to the three arguments.
	 */
	public void loadUrlForAutoUpdate(String autoUpdateURL, String appVersion, String uuid) {
		if (webAppUpdateManager == null)
			webAppUpdateManager = new WebAppUpdateManager(context, this);
		this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		String loadUrl = this.webAppUpdateManager.getFullURL(autoUpdateURL, appVersion, uuid);
		this.loadUrl(loadUrl);
		
		// new Handler() binds to the calling thread's looper, so this method needs a looper
		// thread. 2 * 5 * 1000 = 10000 ms: after ten seconds, if loading failed, the cache mode
		// returns to LOAD_DEFAULT and the page's AIXWebViewDomReady() is called; on success the
		// cache-first mode stays.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				if (isLoadingError()) {//如果加载错误，恢复缓存模式
					getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // Load
																			// from
																			// network
																			// unless
																			// cache
																			// is
																			// newer.
					loadJavaScript("AIXWebViewDomReady()");
				}
			}
		};
		handler.postDelayed(runnable, (2 * 5 * 1000));
	}

	public boolean isLoadingError() {
		return this.isLoadingError;
	}

	@Override
	public void onUpdateStart(int triggerMode) {

	}

	@Override
	public void onUpdateProgress(int percent) {

	}

	@Override
	public void onUpdateFinish(int triggerMode, boolean isUpdated) {
		// clearCache(false) empties only the in-memory cache and leaves disk files in place.
		if (triggerMode == 1 && isUpdated) {// 是有文件从网络更新下来的话，清空ram cache

			DebugLog.debug(tag, "onUpdateFinish, has file update from network, so clear the ram cache");
			clearCache(false);
		}
	}

	/**
	 * Returns an empty string when no manager exists; otherwise it returns whatever
	 * componentsManager.exec gives for the name, action and raw argument string.
	 */
	public String exec(String serviceName, String action, String args) {
		String result = "";
		if (componentsManager != null) {
			result = componentsManager.exec(serviceName, action, args);
		}

		return result;
	}

	/**
	 * Escapes a string for embedding in a quoted JavaScript literal; for example it's "a"/b
	 * becomes it\'s \"a\"\/b. Control characters other than the five listed pass through
	 * unchanged, and a null argument throws NullPointerException on length().
	 */
	private String jsonCharFilter(String sourceStr) {
		DebugLog.debug(tag, "jsonCharFilter begin, sourceStr is " + sourceStr);
		StringBuffer stringBuffer = new StringBuffer();
		for (int index = 0; index < sourceStr.length(); index++) {
			char currentChar = sourceStr.charAt(index);
			switch (currentChar) {
			case '\b':
				stringBuffer.append("\\b");
				break;
			case '\f':
				stringBuffer.append("\\f");
				break;
			case '\n':
				stringBuffer.append("\\n");
				break;
			case '\r':
				stringBuffer.append("\\r");
				break;
			case '\t':
				stringBuffer.append("\\t");
				break;
			case '\"':
				stringBuffer.append("\\\"");
				break;
			case '\\':
				stringBuffer.append("\\\\");
				break;
			case '\''://单引号一定要过滤
				stringBuffer.append("\\'");
				break;
			case '/':
				stringBuffer.append("\\/");
				break;
			default:
				stringBuffer.append(currentChar);
			}
		}

		String resultStr = stringBuffer.toString();
			
		DebugLog.debug(tag, "jsonCharFilter end, resultStr is " + resultStr);

		return resultStr;
	}

}
