/*
 * Shows a web page in an embedded WebView, with a title bar, a progress bar and a no-network
 * panel. The address comes from intent extras plus query parameters chosen by the url type.
 * onCreate runs initVar, which reads the extras and calls initURLParam to build the parameter
 * suffix, then initView, which configures the WebView, registers the "contact" JavaScript bridge
 * and loads currentUrl, or shows the no-network panel when the network check fails. The
 * WebViewClient sends tel, sms, intent and off-host web links to other apps and keeps same-host
 * pages inside the view; below API 17 each page callback re-injects the bridge through
 * WebViewInject. onActivityResult hands picker results back to BrowserHandle or to the pending
 * file-upload callback.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.BrowserHandle;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.JavaScriptInterface;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.utils.WebViewInject;

import java.util.List;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class H5Activity extends Activity {

	// 当前页面名称
	public static final String CURRENT_PAGE = "servicepage";
	// Page name for the entry log event when urlType is NUMBER_SERVICE_URL_TYPE; CURRENT_PAGE is
	// used for SERVICE_URL_TYPE.
	private static final String CURRENT_PAGE2 = "detailpage_h5";

	// url类型
	// 0：统一定义的链接类型
	public static final int SERVICE_URL_TYPE = 0;
	// 1:不带任何参数的链接类型
	public static final int COMMON_URL_TYPE = 1;
	// 2:号码详情等页面的链接类型
	public static final int NUMBER_SERVICE_URL_TYPE = 2;

	// Set true in onPageStarted and whenever progress is below 100, and cleared when progress
	// reaches 100.
	protected boolean mInLoad;

	// H5选择图片回调用到
	protected static final int FILECHOOSER_RESULTCODE = 100;

	// Pending upload callback stored by openFileChooser; onActivityResult delivers one Uri or null
	// to it and then clears it, and a second chooser request before a result replaces the earlier
	// callback.
	protected ValueCallback<Uri> mUploadMessage;

	// Overwritten in initVar by the "title" extra, which is null when the extra is absent.
	private String title = "返回";
	// Starting address from the intent; isSameHost compares hosts against this value rather than
	// currentUrl, so every later link is judged against the first page's host.
	private String url = "";
	private ServiceEntity entity;
	// Set to the same device UUID as uuid in initURLParam, so both query parameters carry one
	// value.
	private String endpointId = "";
	private String uuid = "";
	private String lastPage;
	private String id;
	private String maptype = "baidu";
	private double lat;
	private double lon;
	// 0, 1 or 2 as defined above; a missing "urltype" extra gives 0.
	private int urlType;// url类型
	private Intent dataIntent;
	// Address actually loaded, reloaded by the refresh button and updated by the refresh client on
	// same-host navigation.
	private String currentUrl;
	// Query suffix beginning with '&', or empty for COMMON_URL_TYPE; it is appended as is, with no
	// '?' added.
	private String urlParam;// url拼接参数

	private Button freshButton;
	private RelativeLayout noNetLayout;
	private TextView titleTextView;
	private ImageView backView;
	private ProgressBar progressbar;
	private WebView h5WebView;
	private WebViewInject webViewInject;
	private Context mContext;
	BrowserHandle browserHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.asp_yp_h5_common_layout);
		// initVar must run first because initView reads title and currentUrl.
		initVar();
		initView();

		// COMMON_URL_TYPE pages log no entry event.
		if (urlType == SERVICE_URL_TYPE) {
			/** 进入H5的页面事件日志埋点 */
			UsingLogs.pageStateEvent(CURRENT_PAGE, id, lastPage, null);
		} else if (urlType == NUMBER_SERVICE_URL_TYPE) {
			/** 进入号码详情的页面事件日志埋点 */
			UsingLogs.pageStateEvent(CURRENT_PAGE2, id, lastPage, null);
		}

	}

	// Reads the UUID and the saved latitude and longitude, then builds the suffix for the current
	// urlType. For SERVICE_URL_TYPE with lon 121.5 and lat 31.2 the suffix is
	// "&endpointId=<uuid>&uuid=<uuid>&maptype=" plus maptype, then
	// "&lon=121.5&lat=31.2&from=...&version=1.0.4"; NUMBER_SERVICE_URL_TYPE drops maptype, lon and
	// lat; any other type leaves it empty.
	private void initURLParam() {
		uuid = ApplicationUtils.getUUID(this);
		endpointId = uuid;
		lat = YellowPageSharePreferences.getInstance(this).latGetFromSPs();
		lon = YellowPageSharePreferences.getInstance(this).lonGetFromSPs();
		StringBuilder sb = new StringBuilder();

		if (urlType == SERVICE_URL_TYPE) {
			sb.append("&endpointId=");
			sb.append(endpointId);
			sb.append("&uuid=");
			sb.append(uuid);
			sb.append("&maptype=");
			sb.append(maptype);
			sb.append("&lon=");
			sb.append(lon);
			sb.append("&lat=");
			sb.append(lat);
			sb.append("&from=");
			sb.append("mcontact_hy_sex_sdk_andriod");
			sb.append("&version=");
			sb.append("1.0.4");

		} else if (urlType == NUMBER_SERVICE_URL_TYPE) {
			sb.append("&endpointId=");
			sb.append(endpointId);
			sb.append("&uuid=");
			sb.append(uuid);
			sb.append("&from=");
			sb.append("mcontact_hy_sex_sdk_andriod");
			sb.append("&version=");
			sb.append("1.0.4");
		}
		urlParam = sb.toString();
	}

	// Copies the intent extras into fields; urlType must be read before initURLParam runs.
	private void initVar() {
		dataIntent = getIntent();
		lastPage = dataIntent
				.getStringExtra("lastPage");
		title = dataIntent.getStringExtra("title");
		url = dataIntent.getStringExtra("url");
		urlType = dataIntent.getIntExtra(
				"urltype", 0);
		entity = (ServiceEntity) dataIntent
				.getSerializableExtra("entity");

		// The id comes from the serialized entity if present, else from "serviceId"; for
		// NUMBER_SERVICE_URL_TYPE the "pageId" extra replaces both.
		if (null != entity) {
			id = entity.getId();
		} else {
			id = dataIntent.getStringExtra("serviceId");
		}
		if (urlType == NUMBER_SERVICE_URL_TYPE) {
			id = dataIntent.getStringExtra("pageId");
		}

		initURLParam();

		// url 重置
		if (urlType == COMMON_URL_TYPE) {
			currentUrl = url;
		} else {
			currentUrl = url + urlParam;
		}

	}

	// Binds the views, configures the WebView and its clients, and starts the first load.
	private void initView() {
		titleTextView = (TextView) this.findViewById(R.id.tv_title);
		titleTextView.setText(title);
		backView = (ImageView) this.findViewById(R.id.iv_back);
		// The back image closes the activity at once, whereas the back key walks WebView history
		// first.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				H5Activity.this.finish();
			}
		});

		progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
		// Matches the 0 to 100 range that onProgressChanged reports.
		progressbar.setMax(100);
		noNetLayout = (RelativeLayout) this.findViewById(R.id.layout_no_network);

		h5WebView = (WebView) this.findViewById(R.id.wv_h5);
		h5WebView.getSettings().setSupportMultipleWindows(false);
		// 支持缩放
		h5WebView.getSettings().setBuiltInZoomControls(true);
		h5WebView.getSettings().setSupportZoom(true);
		h5WebView.getSettings().setLoadWithOverviewMode(true);
		h5WebView.getSettings().setUseWideViewPort(true);
		h5WebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		h5WebView.getSettings().setGeolocationEnabled(true);
		h5WebView.getSettings().setDatabaseEnabled(true);
		// Geolocation permission data is stored in the app's private "database" directory.
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		h5WebView.getSettings().setGeolocationDatabasePath(dir);
		h5WebView.getSettings().setDomStorageEnabled(true);
		// 启用JavaScript
		h5WebView.getSettings().setJavaScriptEnabled(true);
		// 允许JS自动打开窗口
		h5WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// 注册JS接口
		browserHandle = new BrowserHandle(mContext, h5WebView);
		webViewInject = WebViewInject.getInstance();
		// From API 17 the bridge is added directly; older versions keep it in WebViewInject's map
		// and inject it from the page callbacks, answering calls through onJsPrompt.
		if (hasJellyBeanMR1()) {
			h5WebView.addJavascriptInterface(new JavaScriptInterface(
					browserHandle.mWebJsHandler), "contact");
		} else {
			webViewInject.getmJsInterfaceMap().put("contact",
					new JavaScriptInterface(browserHandle.mWebJsHandler));
		}
		// Only acts on API 11 to 16, where it drops the "searchBoxJavaBridge_" entry and
		// re-injects.
		removeSearchBoxImpl();

		// Kept in a final local so the client installed by the refresh button can delegate to it.
		final WebViewClient h5Client = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = null;
				if (!TextUtils.isEmpty(url)) {
					uri = Uri.parse(url);
					String scheme = uri.getScheme();

					if ("tel".equals(scheme)) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(uri);
						startActivity(intent);
						return true;
					} else if ("sms".equals(scheme)) {
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						startActivity(it);
						return true;
					} else if ("intent".equals(scheme)) {
						String pname = "";
						if (url.contains("package=")) {
							String taillist = url.substring(url
									.indexOf("package=")
									+ "package=".length());
							pname = taillist.split(";")[0];
							openApp(pname);
						}
					} else if ("http".equals(scheme) || "https".equals(scheme)) {
						if (isSameHost(url)) {
							view.loadUrl(url);
						} else {
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
						}
					}
				}
				return true;
			}

			// Looks up the installed package, queries its launcher activities and starts the first
			// match; an unknown package is only logged, and a package with no launcher activity
			// starts nothing.
			private void openApp(String packageName) {
				PackageManager pm = getPackageManager();
				try {
					PackageInfo pi = pm.getPackageInfo(packageName, 0);
					Intent resolveIntent = new Intent();
					resolveIntent.setAction(Intent.ACTION_MAIN);
					resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					resolveIntent.setPackage(pi.packageName);

					List<ResolveInfo> apps = pm.queryIntentActivities(
							resolveIntent, 0);
					if (apps.size() > 0) {
						ResolveInfo ri = apps.iterator().next();
						if (ri != null) {
							String classPackageName = ri.activityInfo.packageName;
							String className = ri.activityInfo.name;
							Intent intent = new Intent(
									Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							ComponentName componentName = new ComponentName(
									classPackageName, className);
							intent.setComponent(componentName);
							startActivity(intent);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.v("openAPP()", "openAPP fail.");
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Cancelling makes any page with a certificate error fail to load.
				handler.cancel();
			}

			/**
			 * 页面开始加载时的回调
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Below API 17 the bridge is re-injected on every page callback, because a new
				// document loses what was injected into the old one.
				if (!hasJellyBeanMR1()) {
					webViewInject.injectJavascriptInterfaces(view);
				}
				mInLoad = true;
				super.onPageStarted(view, url, favicon);
			}

			/**
			 * 页面加载完成后的回调
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!hasJellyBeanMR1()) {
					webViewInject.injectJavascriptInterfaces(view);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				if (!hasJellyBeanMR1()) {
					webViewInject.injectJavascriptInterfaces(view);
				}
				super.onLoadResource(view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				if (!hasJellyBeanMR1()) {
					webViewInject.injectJavascriptInterfaces(view);
				}
				super.doUpdateVisitedHistory(view, url, isReload);
			}

		};
		h5WebView.setWebViewClient(h5Client);
		h5WebView.setWebChromeClient(new WebChromeClient() {

			/**
			 * 开起H5定位服务
			 */
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants location only to origins whose host matches the starting url, and asks
				// the WebView not to remember the choice.
				callback.invoke(origin, isSameHost(origin), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public boolean onJsPrompt(final WebView view, String url,
					String message, String defaultValue,
					final JsPromptResult result) {
				// Below API 17 WebViewInject decides whether the prompt is a bridge call;
				// returning true when handled keeps the default prompt dialog from showing.
				if (!hasJellyBeanMR1()) {
					if (view instanceof WebView) {
						if (webViewInject.handleJsInterface(view, url, message,
								defaultValue, result)) {
							return true;
						}
					}
				}
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

			/**
			 * 页面加载进度的变化
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (!hasJellyBeanMR1()) {
					webViewInject.injectJavascriptInterfaces(view);
				}
				// The window progress feature uses 0 to 10000, so progress 50 becomes 5000.
				H5Activity.this.getWindow().setFeatureInt(
						Window.FEATURE_PROGRESS, newProgress * 100);
				progressbar.setProgress(newProgress);
				// The bar hides at 100 and shows again for any lower value.
				if (newProgress == 100) {
					if (mInLoad) {
						mInLoad = false;

					}
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);

					if (!mInLoad) {
						mInLoad = true;
					}

				}
			}

			// H5选择图片回调
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				H5Activity.this.startActivityForResult(Intent
						.createChooser(i, "文件选择"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				H5Activity.this.startActivityForResult(Intent
						.createChooser(i, "文件选择"), FILECHOOSER_RESULTCODE);

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				H5Activity.this.startActivityForResult(Intent
						.createChooser(i, "文件选择"), FILECHOOSER_RESULTCODE);

			}

			/**
			 * 当页面的标题发生变化时的回调
			 */
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!hasJellyBeanMR1()) {
					webViewInject.injectJavascriptInterfaces(view);
				}

				super.onReceivedTitle(view, title);
			}

		});
		// 设置下载
		h5WebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long length) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				mContext.startActivity(intent);
			}
		});

		// The first load happens only when the network check passes; otherwise the WebView is
		// hidden behind the no-network panel.
		if (TelephonyUtils.isNetWorkEnabled()) {
			h5WebView.loadUrl(currentUrl);
		} else {
			// 显示无网络界面
			h5WebView.setVisibility(View.INVISIBLE);
			noNetLayout.setVisibility(View.VISIBLE);
		}
		// 刷新按钮添加点击事件
		freshButton = (Button) this.findViewById(R.id.bt_no_network);
		// With no network the click does nothing; with network it reloads currentUrl and installs
		// a wrapper client, and each click installs a new one.
		freshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (TelephonyUtils.isNetWorkEnabled()) {
					h5WebView.setVisibility(View.VISIBLE);
					noNetLayout.setVisibility(View.INVISIBLE);
					h5WebView.loadUrl(currentUrl);
					h5WebView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							// The wrapper checks the network on every link, records same-host
							// links in currentUrl so a later refresh reloads them, then delegates
							// to h5Client.
							if (TelephonyUtils.isNetWorkEnabled()) {
								if (isSameHost(url)) {
									currentUrl = url;
								}
								return h5Client.shouldOverrideUrlLoading(view, url);
							} else {
								// Offline links show the no-network panel and are consumed without
								// loading.
								h5WebView.setVisibility(View.INVISIBLE);
								noNetLayout.setVisibility(View.VISIBLE);
							}
							return true;
						}

						@Override
						public void onReceivedSslError(WebView view,
								SslErrorHandler handler, SslError error) {
							h5Client.onReceivedSslError(view, handler, error);
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							h5Client.onPageStarted(view, url, favicon);
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							h5Client.onPageFinished(view, url);
						}

						@Override
						public void onLoadResource(WebView view, String url) {
							h5Client.onLoadResource(view, url);
						}

						@Override
						public void doUpdateVisitedHistory(WebView view,
								String url, boolean isReload) {
							h5Client.doUpdateVisitedHistory(view, url, isReload);
						}
					});
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// resumeTimers and pauseTimers act on all WebViews in the process, so they are paired
		// across onResume and onPause.
		progressbar.setProgress(1);
		h5WebView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		h5WebView.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		// Passing false clears only the in-memory cache; disk cache files are kept.
		h5WebView.clearCache(false);
		super.onDestroy();

	}

	@Override
	public void finish() {
		super.finish();
		// The transition is applied after super.finish so it replaces the default closing
		// animation.
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through WebView history first and finishes only when none is left; the key is
		// consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (h5WebView.canGoBack()) {
				h5WebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Contact and city picker results go to BrowserHandle along with the WebView.
		switch (requestCode) {
		case CommonConstants.REQUEST_CODE_CHOOSE_CONTACT:
			browserHandle.onActivityResultChooContact(intent, h5WebView);
			break;
		case CommonConstants.REQUEST_CODE_CHOOSE_CITY:
			browserHandle.onActivityResultChooseCity(intent, h5WebView);
			break;
		case FILECHOOSER_RESULTCODE:
			// Without a pending callback the method returns early and skips the super call.
			if (null == mUploadMessage)
				return;
			// A cancelled pick or missing data sends null, which still answers the page's request.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	private boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	// Compares hosts ignoring case, so scheme and port do not matter; a link without a host, such
	// as "tel:123", or a null starting url gives false.
	private boolean isSameHost(String link) {
		String host = Uri.parse(link).getHost();
		return url != null && host != null
				&& host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	// Returns true only when the API level is from 11 up to but excluding 17, where the interface
	// map entry is removed, the cached script is reset and the interfaces are injected again.
	private boolean removeSearchBoxImpl() {
		if (hasHoneycomb() && !hasJellyBeanMR1()) {
			if (hasJellyBeanMR1()) {
				h5WebView.removeJavascriptInterface("searchBoxJavaBridge_");
			} else {
				webViewInject.getmJsInterfaceMap().remove("searchBoxJavaBridge_");
				webViewInject.setmJsStringCache(null);
				webViewInject.injectJavascriptInterfaces(h5WebView);
			}
			return true;
		}
		return false;
	}

}
