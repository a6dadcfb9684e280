/*
 * Shows the status page for a free Wi‑Fi connection inside a WLANActivityGroup. The base class
 * ConnectStatusControler calls hooks here (createUI, loginStartBefore, loginEndUIUpdate,
 * logoutUIUpdate, updateDisplay, timingUIUpdate and others) to reflect login and logout progress
 * through a remaining-time label, a disconnect button, an animated overlay, an optional ad image
 * and a list of recommended apps. Recommended apps are fetched on a background thread through
 * PushBizMessageDispather and handed to RecommendAppDownloadHelper. The list is then read back
 * from CMCCProviderHelper and rebuilt on the main thread when mHandler receives
 * MSG_RECOMMEND_APP_UI_UPDATE. Tapping the ad image starts a thread that probes the link over HTTP
 * and either queues a file download or opens a web view. The recommendation thread and the icon
 * threads are kept in fields so destoryRunning can interrupt them on disconnect, logout and
 * destroy.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather;
import com.chinamobile.cmccwifi.business.RecommendAppDownloadHelper;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.AppDownloadHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FreeConnectStatusActivity extends ConnectStatusControler {
	/**
	 * Log tag used with both RunLogCat and Utils.writeLog.
	 */
	private String TAG = "FreeConnectStatusActivity";

	private LinearLayout topbar;
	// 免费提示层：登录中动画、toast提示
	private LinearLayout logining_linear;
	/**
	 * Frame animation taken from logining_image_layout in createUI, started during login and
	 * logout and stopped when they end; onDestroy sets it to null, so every use checks for null
	 * first.
	 */
	private AnimationDrawable mAnimDrawable;
	// 返回上级页面的标题
	private TextView titleBack;
	// 断开连接button
	private Button disconnectBtn;
	// 旋转动画
	Animation animation;
	// 可用时长
	private TextView time_left;
	// 网络提示语：可用时长数字
	private TextView free_timing;

	// 广告图片
	private ImageView ad_image;
	// 等待显示层
	private LinearLayout wait_linear;

	// 推荐应用层
	private LinearLayout recommend_app_layout;
	// 推荐应用适配层
	private LinearLayout recommend_app_adapter_layout;

	// 中间登录中的图片
	private ImageView logining_image_layout;

	/**
	 * Time in ms of the last touch event on the disconnect button, read by the one-second debounce
	 * set up in createUI.
	 */
	private long lastDisconnectBtnTouchTime = 0;

	/**
	 * Background thread that fetches recommended apps; kept so destoryRunning can interrupt it.
	 */
	private Thread getRecommendAppRunnable;

	/**
	 * Icon download threads started by recommendAppView, one for each icon found neither on disk
	 * nor in iconMap; destoryRunning interrupts and then clears them.
	 */
	private List<Thread> loadImageRunnableList = new ArrayList<Thread>();

	/**
	 * Icon bitmaps keyed by icon URL. Download callbacks fill it, rebuilt rows reuse it and it
	 * supplies the icon passed to AppDownloadHelper; onDestroy clears it.
	 */
	private Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();

	// 是否为组织SSID
	boolean isORGSSID;

	// 提示语文本1
	private TextView logining_text;

	public int recLen = 0;

	/**
	 * Rebuilds the recommended app rows from the provider.
	 */
	private final static int MSG_RECOMMEND_APP_UI_UPDATE = 1;

	/**
	 * Carries a text in msg.obj that replaces the wait text.
	 */
	private final static int MSG_RECOMMEND_APP_FAILED = 2;
	/**
	 * 跳转到webView界面
	 */
	private static final int INTENT_WEBVIEW = 3;

	/**
	 * Created as a field, so it is bound to the thread that builds the activity (the main thread)
	 * and its messages run there; background threads use it to change views and to start the web
	 * view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RECOMMEND_APP_UI_UPDATE:
				RecommendAppUIUpdate();
				break;
			case MSG_RECOMMEND_APP_FAILED:
				TextView wait_text = (TextView) findViewById(R.id.wait_text);
				wait_text.setText((String) msg.obj);
				break;
			// Opens the url field, which downloadOrIntentUrl sets before any message is sent.
			case INTENT_WEBVIEW:
				Utils.startWebView(FreeConnectStatusActivity.this, url);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Last link probed by downloadOrIntentUrl, read later on the main thread by the INTENT_WEBVIEW
	 * case.
	 */
	private String url = "";
	/**
	 * Download name shared between the background probe and the posted download runnable.
	 * isDownloadUrl sets it to the last path segment up to its first dot, and
	 * getContentDispostionDownload may overwrite it with the decoded header name.
	 */
	private String fileName = "";

	/**
	 * Byte length reported by the probed response; HttpURLConnection gives -1 when the server
	 * sends no length.
	 */
	private int contentLength;

	/**
	 * Labels change only after login has passed the failed (0) and initial (1) states; a null or
	 * empty time string leaves them as they were.
	 */
	@Override
	protected void timingUIUpdate(String mTiming, boolean istama,
			boolean netusble) {
		// 初始未登录或登录失败状态下，不显示时长
		if (loginState == 0 || loginState == 1) {
			return;
		}

		if (mTiming != null && mTiming.length() > 0) {
			time_left.setText("剩余时长");
			free_timing.setVisibility(View.VISIBLE);
			free_timing.setText(mTiming);
		}
	}

	@Override
	protected void romaReminderDialog_click_ok_UIUpdate() {
		// 此页面无需UI更新
	}

	@Override
	protected void actionForReceiveConfig() {
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		RunLogCat.i(TAG, "onCreate()");

	}

	@Override
	protected void onDestroy() {
		RunLogCat.i(TAG, "onDestroy");
		super.onDestroy();
		// Drops pending failure texts so they are not applied after destroy; other message types
		// stay queued.
		mHandler.removeMessages(MSG_RECOMMEND_APP_FAILED);
		// Interrupts the icon and recommendation threads before the bitmap cache they fill is
		// cleared below.
		destoryRunning();
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
			mAnimDrawable = null;
		}
		if (iconMap != null && iconMap.size() > 0)
			iconMap.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While logging in or out, back is consumed. Otherwise false is returned and the
			// superclass is not called, so the key is reported as not handled here.
			if (isLoging || isLogout) {// 登陆中或断开中时不能按返回键
				return true;
			} else
				return false;

		}
		// Keys other than back keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the list each time the page returns, so apps installed or expired in the
		// meantime show the right button or drop out.
		RecommendAppUIUpdate();

		// Posted so it runs on a later pass of the main loop, after onResume returns; mScrollView
		// may still be null, hence the check.
		mHandler.post(new Runnable() {
			public void run() {
				init360Data();
				if (mScrollView != null) {
					mScrollView.scrollTo(0, 0);
				}
			}
		});
		RunLogCat.i(TAG, "onResume()");
	}

	/**
	 * Returns one factor that fits the bitmap both into the screen width less 60 dp and into the
	 * full screen height, keeping the aspect ratio. Example: a 600×400 image with 900 px of width
	 * and 1920 px of height available gives 1.5 and 4.8, so 1.5 is used and the image shows at
	 * 900×600. The factor can exceed 1, so small images are enlarged.
	 */
	private double adjustBitmapSize(Bitmap bitmap) {
		double source_width = bitmap.getWidth();
		double source_height = bitmap.getHeight();

		DisplayMetrics dp = Utils.getScreen(this);

		double dest_width = dp.widthPixels - Utils.dip2px(this, 60);
		double dest_height = dp.heightPixels;

		double x_sacle = dest_width / source_width;
		double y_sacle = dest_height / source_height;

		return x_sacle < y_sacle ? x_sacle : y_sacle;
	}

	/**
	 * 下载或者跳转到网页
	 * 
	 * @param urls
	 */
	private void downloadOrIntentUrl(String urls) {
		// Runs on the thread started by the ad image click. A 200 response records the length and
		// goes on to the file check, any other code opens the link in a web view, and any
		// exception posts a retry toast to the main thread. The connection is closed in every
		// case.
		url = urls;
		HttpURLConnection conn = null;
		try {
			URL httpUrl = new URL(urls);
			conn = (HttpURLConnection) httpUrl.openConnection();
			conn.connect();
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == 200) {
				/**
				 * 获取资源文件的大小
				 */
				int len = conn.getContentLength();
				setContentLength(len);
				// conn is still open here; the header reads in getFileInfoToDownload finish before
				// the finally block disconnects.
				getFileInfoToDownload(urls, conn);
			} else {
				mHandler.sendEmptyMessage(INTENT_WEBVIEW);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				public void run() {
					ToastUtil.showShortTip(FreeConnectStatusActivity.this, "当前网络较差,请重试");
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 判断是下载还是打开webView
	 * 
	 * @param urls
	 * @param conn
	 */
	private void getFileInfoToDownload(String urls, HttpURLConnection conn) {
		// Decides in three steps. If Utils.isContainSuffix accepts the URL's file suffix, the file
		// is downloaded. Otherwise, if MimeTypeMap recognises the content type, the link opens in
		// a web view. If neither applies, the Content-Disposition header decides.
		String contentType = conn.getContentType();
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		if (isDownloadUrl(urls)) {// 当前链接从后缀判断是否为下载链接
			download(urls);
		} else {
			if (!mimeTypeMap.hasMimeType(contentType)) {// 说明还有下载链接的可能
				getContentDispostionDownload(urls, conn);
			} else {
				mHandler.sendEmptyMessage(INTENT_WEBVIEW);// 跳转到webview
			}
		}
	}

	/**
	 * 根据contentDisposition判断是否为下载链接
	 * 
	 * @param urls
	 */
	private void getContentDispostionDownload(String urls,
			HttpURLConnection conn) {
		// A non-empty header is taken to mean a download; without it the link opens in a web view.
		String contentDisposition = conn.getHeaderField("Content-Disposition");

		if (!TextUtils.isEmpty(contentDisposition)) {
			// 获取文件名
			int start = contentDisposition.indexOf("filename") + 10;
			int end = contentDisposition.length() - 1;

			String fileName = contentDisposition.substring(start, end);
			String decodedName = "";
			try {
				// Turns the characters back into their ISO-8859-1 bytes and decodes those bytes as
				// GB2312. On UnsupportedEncodingException the name stays empty and the download
				// still starts.
				decodedName = new String(fileName.getBytes("ISO-8859-1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Replaces the stem isDownloadUrl stored earlier with the full name from the header.
			this.fileName = decodedName;
			download(urls);
		} else {
			mHandler.sendEmptyMessage(INTENT_WEBVIEW);
		}
	}

	/**
	 * 判断是否为下载连接
	 * 
	 * @param urls
	 * @return
	 */
	private boolean isDownloadUrl(String urls) {
		boolean isDownload = false;
		String[] urlSpilt = urls.split("/");
		String fileNameWithSuffix = urlSpilt[urlSpilt.length - 1];
		if (fileNameWithSuffix != null && fileNameWithSuffix.indexOf(".") != -1) {
			// 后缀名
			String suffix = fileNameWithSuffix.substring(fileNameWithSuffix
					.indexOf(".") + 1, fileNameWithSuffix.length());
			// 获取去除后缀名的文件名
			fileName = fileNameWithSuffix.substring(0,
					fileNameWithSuffix.indexOf("."));
			/**
			 * 判断后缀是否为下载文件的后缀，是就下载，否则就做成webView
			 */
			isDownload = Utils.isContainSuffix(suffix, this);

		}

		return isDownload;
	}

	/**
	 * 下载文件
	 * 
	 * @param urls
	 */
	private void download(final String urls) {
		// Posted to the main thread because callers run on the probe thread. The runnable reads
		// fileName and contentLength when it runs, not when it is posted. The size string is
		// megabytes: 5242880 bytes gives "5.0".
		mHandler.post(new Runnable() {
			public void run() {
				RecommendAppInfoModule appInfo = new RecommendAppInfoModule();
				appInfo.setAppName(fileName);
				appInfo.setAppDownloadUrl(urls);
				appInfo.setAppFileSize(contentLength * 1.0 / 1024.0 / 1024.0 + "");
				Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.download_notification_icon);
				AppDownloadHelper.getInstance(FreeConnectStatusActivity.this).downloadApp(appInfo, iconBitmap,
						mHandler);
			}
		});
	}

	@Override
	protected void createUI() {
		// Builds the views and wires every listener. The view fields used without null checks by
		// the other UI hooks are assigned here, so those hooks depend on this having run.
		setContentView(R.layout.free_connect);
		Utils.writeLog("FreeConnectStatusActivity  createUI");
		initCheck360View();

		// 定义一个旋转动画
		animation = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
		// 添加匀速效果
		animation.setInterpolator(new LinearInterpolator());

		topbar = (LinearLayout) findViewById(R.id.topbar);
		logining_linear = (LinearLayout) findViewById(R.id.logining_linear);

		logining_image_layout = (ImageView) findViewById(R.id.logo_animation);// 动画
		// 设置动画帧
		logining_image_layout.setImageResource(R.drawable.logo_animation);
		// The cast holds only while R.drawable.logo_animation is an animation-list drawable.
		mAnimDrawable = (AnimationDrawable) logining_image_layout.getDrawable();
		// 提示语1
		logining_text = (TextView) findViewById(R.id.logining_text);
		// 点击后退到上级页面
		titleBack = (TextView) findViewById(R.id.title_back);

		disconnectBtn = (Button) findViewById(R.id.disconnect_btn);
		// 可用时长
		time_left = (TextView) findViewById(R.id.time_left);
		// 可用时长数字
		free_timing = (TextView) findViewById(R.id.free_timing);
		free_timing.getPaint().setFakeBoldText(true);
		// 广告图片
		ad_image = (ImageView) findViewById(R.id.ad_image);
		// 等待层
		wait_linear = (LinearLayout) findViewById(R.id.wait_linear);
		// 推荐应用列表
		recommend_app_layout = (LinearLayout) findViewById(R.id.recommend_app_layout);
		recommend_app_adapter_layout = (LinearLayout) findViewById(R.id.recommend_app_adapter_layout);

		// Set before the phone number lookup and before the recommended-app queries, which both
		// depend on it.
		isORGSSID = mCMCCManager.getOrgSsidCache().containsKey(netType);
		// The phone number comes first from the launching intent, then from getPhoneNum for
		// CMCC_FREE, then from the stored org status row for this SSID queried with "200". If none
		// of these yields one, it stays null or empty.
		phoneNum = getIntent().getStringExtra("phoneNum");
		if (phoneNum == null || "".equals(phoneNum)) {
			if (Constant.CMCC_FREE.equals(netType)) {
				phoneNum = this.getPhoneNum();
			} else if (isORGSSID) {
				GovBusinessStatusModule govModule = CMCCProviderHelper
						.queryGovBusinessStatusBySsid(getContentResolver(),
								netType, "200");
				if (govModule != null) {
					phoneNum = govModule.getPhone_num();
				}
			}
		}

		// The cached ad entry is used only when its ssid matches the current network. For any
		// other network the shared map is emptied and stored back, so a stale ad is not shown.
		final Map<String, String> imgMap = mCMCCManager.getCmccState().getFreeBiz();
		if (imgMap != null && netType.equals(imgMap.get("ssid"))) {
			final String imgFilePath = imgMap.get("imgFilePath");
			if (imgFilePath != null && Utils.isFileExist(imgFilePath)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at full resolution; the layout params below set the on-screen size.
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory
						.decodeFile(imgFilePath, options);

				// A file that fails to decode leaves the image view unchanged and still gets the
				// click handler below.
				if (bitmap != null) {
					double sacle = adjustBitmapSize(bitmap);
					ad_image.setImageBitmap(bitmap);
					// 设置广告图片实际大小
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int) (bitmap.getWidth() * sacle),
							(int) (bitmap.getHeight() * sacle));
					ad_image.setLayoutParams(params);
				}
			}
			final String imgLink = imgMap.get("imgLink");
			// The literal string "null" counts as no link.
			if (imgLink != null && imgLink.length() > 0
					&& !"null".equals(imgLink)) {
				ad_image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// During login a tap only shows a hint. Otherwise it records the ad view
						// and probes the link on a new thread, because Android forbids network
						// access on the main thread.
						if (isLoging) {
							ToastUtil.showLongTip(FreeConnectStatusActivity.this,
									getString(R.string.logined_lookup));
						} else {
							BizInfoModule biz = new BizInfoModule();
							biz.setAdType(imgMap.get("adType"));
							biz.setResourceCode(imgMap.get("resourceCode"));
							biz.setResouceid(imgMap.get("resourceid"));
							biz.setActivityCode(imgMap.get("activityCode"));
							adInfoViewEvent(biz);

							RunLogCat.i(TAG, "resourceid="
									+ imgMap.get("resourceid") + "    imgLink="
									+ imgLink);
							Utils.writeLog("" + TAG + "    resourceid="
									+ imgMap.get("resourceid") + "    imgLink="
									+ imgLink);
							new Thread() {
								public void run() {
									downloadOrIntentUrl(imgLink);
								}
							}.start();
						}
					}
				});
			}
		} else if (imgMap != null) {
			// 切换SSID时需要清空缓存
			imgMap.clear();
			mCMCCManager.getCmccState().setFreeBiz(imgMap);
		}
		titleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored while logging in or out. Otherwise the parent group shows the "ap" page,
				// refreshing detection first when Wi‑Fi is off; if this network is not connected,
				// the group also calls statusPageBackToExpandOne. The cast requires the parent to
				// be a WLANActivityGroup.
				if (!isLogout && !isLoging) {

					WLANActivityGroup nag = (WLANActivityGroup) getParent();
					boolean iswifiEnable = mWifiManager.isWifiEnabled();
					if (!iswifiEnable) {
						nag.refreshDetector();
					}

					nag.switchActivity("ap", false, null);
					if (!mCMCCManager.getCmccState().getmConnState()
							.isConnected(FreeConnectStatusActivity.this,
									netType)) {
						nag.statusPageBackToExpandOne(netType, loginMode,
								netTypeSecurity);
					}
				}
			}
		});

		// 1秒内重复按下断开按钮时忽略
		disconnectBtn.setOnTouchListener(new View.OnTouchListener() {
			// Swallows any ACTION_DOWN that comes within 1000 ms of the previous touch event. The
			// time is stored on every event, including the ACTION_UP of a tap. So after a tap
			// released at t=100, a press at t=900 is swallowed and one at t=1200 goes through.
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_DOWN == event.getAction()
						&& (System.currentTimeMillis() - lastDisconnectBtnTouchTime) < 1000) {
					lastDisconnectBtnTouchTime = System
							.currentTimeMillis();
					return true;
				} else {
					lastDisconnectBtnTouchTime = System
							.currentTimeMillis();
					return false;
				}

			}
		});

		// Records the tap for analytics and uploads an event before logout(false) starts the base
		// class logout flow.
		disconnectBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 用户行为记录
				HashMap<String, String> map = new HashMap<String, String>();
				// A roaming CMCC network is reported under the ssid name CMCC_HK.
				if (netType.equals("CMCC")
						&& mCMCCManager.getCmccState().isRoaming()) {
					map.put("ssidName", "CMCC_HK");
				} else {
					map.put("ssidName", netType);

				}
				mCMCCManager.mobclickAgentOnEvent(
						FreeConnectStatusActivity.this, "clickLogoutBtn", map);

				EventInfoModule eventInfo = new EventInfoModule();
				eventInfo.setEventId("-1");
				eventInfo.setInfId("clickDisconnect");

				EventInfoModule.uploadEventInfo(FreeConnectStatusActivity.this,
						netType, phoneNum, eventInfo);

				if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
					mCMCCManager.mobclickAgentOnEvent(
							FreeConnectStatusActivity.this, "clickFreeLogout",
							null);
				}

				logout(false);
				
	            
			} /*断开*/
		});

		// 是否需要获取推荐应用
		if (mCMCCManager.getCmccState().getPerLoginResult() == 0
				|| mCMCCManager.getCmccState().getPerLoginResult() == 2
				|| mCMCCManager.getCmccState().getPerLoginResult() == 3
				|| mCMCCManager.getCmccState().getPerLoginResult() == 1) {

			// 未连接且不是切换进入时才获取推荐列表
			if (!mCMCCManager.getCmccState().getmConnState()
					.isConnected(this, netType)
					&& !"CMCC-AUTO".equals(netType)
					&& !Utils.isNeedReturnBack(this, mCMCCManager.getCmccState(), mCMCCManager.getMperferce(),
							netType, isORGSSID, (GovBusinessStatusModule) mCMCCManager.getOrgStateCache().get(
									netType))) {

				// Reached only when perLoginResult is 0 to 3, the network is not yet connected, it
				// is not CMCC-AUTO and Utils.isNeedReturnBack is false. loginState 1 makes
				// updateDisplay show the not-logged-in state and makes timingUIUpdate ignore time
				// updates. The queued update shows any stored apps before the fetch thread starts.
				loginState = 1;
				mHandler.sendEmptyMessage(MSG_RECOMMEND_APP_UI_UPDATE);
				getRecommendApp();
			}
		}

		// Builds the list at once from stored rows, whether or not a fetch was started above.
		RecommendAppUIUpdate();
	}

	/**
	 * 停止所有的线程任务
	 */
	private void destoryRunning() {
		// interrupt only sets the thread's interrupt flag; a thread that never checks it runs to
		// completion.
		if (loadImageRunnableList != null && loadImageRunnableList.size() > 0) {
			for (Thread loadImageRunnable : loadImageRunnableList) {
				if (loadImageRunnable != null && loadImageRunnable.isAlive()) {
					try {
						loadImageRunnable.interrupt();
					} catch (Exception e) {
					}
				}
			}
			// Emptied so that threads started later by recommendAppView are tracked afresh.
			loadImageRunnableList.clear();
		}
		// The reference is kept after the interrupt; the next getRecommendApp call replaces it.
		if (getRecommendAppRunnable != null && getRecommendAppRunnable.isAlive()) {
			try {
				getRecommendAppRunnable.interrupt();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void loginStartBefore() {
		// The disconnect button stays disabled and grey until loginEndUIUpdate re-enables it on
		// success.
		disconnectBtn.setEnabled(false);
		disconnectBtn.setTextColor(getResources().getColor(
				R.color.dis_do_not_click));
		logining_linear.setVisibility(View.VISIBLE);
		logining_text.setText(getString(R.string.logining));
		time_left.setText("正在登录中");

	}

	@Override
	protected void loginEndUIUpdate(boolean isSuccess) {
		// 登录成功

		if (isSuccess) {
			// Success shows the disconnect row and hides the overlay through loginEndAnimation.
			// Failure keeps the overlay visible with the failure text and hides the disconnect row
			// and the wait layer.
			findViewById(R.id.top_line).setVisibility(View.VISIBLE);
			disconnectBtn.setVisibility(View.VISIBLE);
			disconnectBtn.setEnabled(true);
			disconnectBtn.setTextColor(getResources().getColor(R.color.white));
			loginEndAnimation();

			time_left.setText("您已可以免费上网！！");
		} else {
			logining_linear.setVisibility(View.VISIBLE);
			logining_text.setText(getString(R.string.error_login_failed));
			time_left.setText(getString(R.string.error_login_failed));
			findViewById(R.id.top_line).setVisibility(View.GONE);
			disconnectBtn.setVisibility(View.GONE);
			wait_linear.setVisibility(View.GONE);
		}

	}

	@Override
	protected void getRecommendApp() {
		// Each call starts a fresh thread and replaces the stored reference, which destoryRunning
		// uses to interrupt it.
		getRecommendAppRunnable = new Thread() {
			public void run() {
				List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
				ReqPushBizMsgModule recommendAppReqResource = new ReqPushBizMsgModule();
				recommendAppReqResource.resourceCode = "CP3000000003";
				// A last-update timestamp is sent only for CMCC_FREE on a non-org SSID; every
				// other case sends an empty lastTime.
				if (!isORGSSID && Constant.CMCC_FREE.equals(netType)) {
					recommendAppReqResource.lastTime = mCMCCManager.getMperferce().last_update_recommend_time_free;
				} else {
					recommendAppReqResource.lastTime = "";
				}
				requestPushBizResouceList.add(recommendAppReqResource);

				// The request is logged before it is sent, with the requested resource code as the
				// event message.
				EventInfoModule eventInfo = new EventInfoModule();
				eventInfo.setEventId("-1");

				eventInfo.setInfId("adShowRequest");
				eventInfo.setEventMessage("CP3000000003");

				EventInfoModule
						.uploadEventInfo(FreeConnectStatusActivity.this,
								netType, phoneNum, eventInfo);

				// isOrg and orgPhoneNum come from the org state cache entry for this network, not
				// from isORGSSID, which reads the org SSID cache.
				boolean isOrg = false;
				String orgPhoneNum = "";
				GovBusinessStatusModule orgStatusEntity = (GovBusinessStatusModule) mCMCCManager.getOrgStateCache()
						.get(netType);
				if (orgStatusEntity != null) {
					isOrg = true;
					orgPhoneNum = orgStatusEntity.getPhone_num();
				}
				PushBizMessageDispather pushBizMessageDispather = new PushBizMessageDispather();
				pushBizMessageDispather.searchBizMessages(
						FreeConnectStatusActivity.this, mCMCCManager.getCmccState(),
						mCMCCManager.getMperferce(), requestPushBizResouceList,
						new PushBizMessageDispather.PushMessageCallback() {

							@Override
							public void handlePushMessage(
									ResponseHeader responseHeader,
									Map<String, List> bizMessageMap) {

								// Success needs a header with code 0 and a non-empty list under
								// the requested resource code. A null map or an empty list shows
								// the no-data text. A null header or a non-zero code shows the
								// update-failed text and uploads a failure event.
								if (responseHeader != null
										&& responseHeader.getCode() == 0) {
									if (bizMessageMap != null) {
										List<RecommendAppInfoModule> recommendAppList = bizMessageMap
												.get("CP3000000003");
										if (recommendAppList != null
												&& recommendAppList.size() > 0) {
											// Saves the server timestamp under
											// last_update_recommend_time_free, which the next
											// CMCC_FREE request sends as lastTime. It is saved on
											// every success, whatever the network.
											CMCCKeyValueList updateMap = new CMCCKeyValueList();
											CMCCEntity prefKeyValue = new CMCCEntity();
											prefKeyValue
													.setKey("last_update_recommend_time_free");// 推荐应用更新时间保存字段
											prefKeyValue
													.setValue(responseHeader
															.getTimestamp());
											updateMap.getUpdateList().add(
													prefKeyValue);
											CMCCApplication cmccApp = (CMCCApplication) getApplication();
											cmccApp.updatePerferce(updateMap);

											List<EventInfoModule> eventInfoModuleList = new ArrayList<EventInfoModule>();

											RecommendAppDownloadHelper recommendAppDownloadHelper = new RecommendAppDownloadHelper(
													FreeConnectStatusActivity.this,
													netType, isORGSSID);

											// Each app is handed to RecommendAppDownloadHelper and
											// gets an adShowSuccess event. The events are uploaded
											// in one batch after the loop, and then the list is
											// rebuilt from the provider.
											for (int i = 0; i < recommendAppList
													.size(); i++) {
												RecommendAppInfoModule recommendAppInfoModule = recommendAppList
														.get(i);
												recommendAppDownloadHelper
														.download(recommendAppInfoModule);
												Utils.writeLog("free 下载推荐应用："
														+ recommendAppInfoModule
																.getActivityCode()
														+ " | "
														+ recommendAppInfoModule
																.getAppName()
														+ " | "
														+ recommendAppInfoModule
																.getStartTime()
														+ " | "
														+ recommendAppInfoModule
																.getEndTime());
												EventInfoModule eventInfo = new EventInfoModule();
												eventInfo.setEventId("-1");
												eventInfo.setInfId("adShowSuccess");
												eventInfo.setEventMessage(recommendAppInfoModule
														.getResourceCode()
														+ ";"
														+ recommendAppInfoModule
																.getActivityCode()
														+ ";"
														+ recommendAppInfoModule
																.getResouceid()
														+ ";");
												eventInfoModuleList
														.add(eventInfo);
											}
											EventInfoModule
													.uploadEventInfo(
															FreeConnectStatusActivity.this,
															netType,
															phoneNum,
															eventInfoModuleList);
											mHandler.sendEmptyMessage(MSG_RECOMMEND_APP_UI_UPDATE);

										} else {
											mHandler.sendMessage(mHandler
													.obtainMessage(
															MSG_RECOMMEND_APP_FAILED,
															getString(R.string.app_no_data)));
										}
									} else {
										mHandler.sendMessage(mHandler
												.obtainMessage(
														MSG_RECOMMEND_APP_FAILED,
														getString(R.string.app_no_data)));
									}
								} else {
									mHandler.sendMessage(mHandler
											.obtainMessage(
													MSG_RECOMMEND_APP_FAILED,
													getString(R.string.update_app_list_fail)));

									// 如果是网关返回错误
									int code = -1;
									String msg = null;
									if (responseHeader != null
											&& responseHeader.getCode() != 0) {
										code = responseHeader.getCode();
										msg = responseHeader.getErrorMessage();
									}
									EventInfoModule eventInfo = new EventInfoModule();
									eventInfo.setEventId("-1");

									eventInfo.setInfId("adShowFail");
									eventInfo.setEventMessage(
											"CP3000000003"
													+ ";"
													+ code
													+ ";"
													+ (msg == null ? ""
															: msg));

									// Unlike the other uploads here, this one adds the gateway
									// names and the user IP from PortalAuthenticator.
									EventInfoModule
											.uploadEventInfo(
													FreeConnectStatusActivity.this,
													netType,
													phoneNum,
													eventInfo,
													PortalAuthenticator.getAcName(),
													PortalAuthenticator.getAcIp(),
													PortalAuthenticator.getUserIp()); // 网关认证id等信息
								}

							}
						}, netType, isOrg, orgPhoneNum);

			}
		};
		getRecommendAppRunnable.start();

	}

	/**
	 * Touches views, so it must run on the main thread. It reads the stored apps for this network
	 * and rebuilds the rows from scratch. Entries with resource code CP2000000005 are skipped.
	 * Entries that Utils.isOutOfDate flags are skipped too, collected in del_app_list and deleted
	 * after the loop, which avoids changing app_list while it is being iterated. With no stored
	 * apps only the rows are removed; the layout and wait visibility stay unchanged.
	 */
	private void RecommendAppUIUpdate() {
		List<RecommendAppInfoModule> app_list = CMCCProviderHelper
				.queryRecommendAppInfo(getContentResolver(), this, netType,
						isORGSSID);
		recommend_app_adapter_layout.removeAllViews();
		if (app_list != null && app_list.size() > 0) {
			recommend_app_layout.setVisibility(View.VISIBLE);
			wait_linear.setVisibility(View.GONE);
			List<RecommendAppInfoModule> del_app_list = new ArrayList<RecommendAppInfoModule>();
			// Numbers only the rows actually shown, starting at 1; the number is sent in the
			// appOpen event.
			int position = 1;
			for (Iterator<RecommendAppInfoModule> iterator = app_list
					.iterator(); iterator.hasNext();) {
				RecommendAppInfoModule info = iterator.next();
				// 移动基地入口隐藏
				if (info.getResourceCode().equals("CP2000000005")) {
					continue;
				}
				Utils.writeLog("free 推荐应用：" + info.getActivityCode() + " | "
						+ info.getAppName() + " | " + info.getStartTime()
						+ " | " + info.getEndTime());
				// 过期广告移除列表
				if (Utils.isOutOfDate(info.getStartTime(), info.getEndTime(),
						"yyyy-MM-dd HH:mm:ss")) {
					// 时间过期，删除记录
					del_app_list.add(info);
					continue;
				}
				View view = recommendAppView(info, position++);
				recommend_app_adapter_layout.addView(view);
				// A divider is added after a row whenever the iterator has further entries,
				// counted before those entries pass the skip checks.
				if (iterator.hasNext()) {
					LinearLayout ll = new LinearLayout(this);
					ll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					ll.setBackgroundResource(R.drawable.more_line);
					ll.setMinimumHeight(1);

					recommend_app_adapter_layout.addView(ll);

				}

			}
			// 删除记录
			for (Iterator<RecommendAppInfoModule> iterator = del_app_list
					.iterator(); iterator.hasNext();) {
				RecommendAppInfoModule info = iterator.next();
				CMCCProviderHelper.deleteRecommendAppInfo(getContentResolver(),
						netType, info.getPackageName(), isORGSSID);
				// Removes the entry from the local list only; the provider row was deleted on the
				// line above.
				app_list.remove(info);
			}

		}
	}

	/**
	 * Builds one app row. The icon comes from the local file if it exists, else from iconMap, else
	 * from a new download thread whose bitmap is cached in iconMap and set through mHandler.
	 * Installed apps show Open and others show Download. Tapping the row does the same, but
	 * without the download confirmation dialog.
	 */
	private View recommendAppView(final RecommendAppInfoModule info, final int position) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.recommend_app_list_item, null);
		// 图标
		final ImageView image = (ImageView) view.findViewById(R.id.icon);
		// 标题
		TextView app_name = (TextView) view.findViewById(R.id.app_name);
		// app大小
		TextView app_file_size = (TextView) view
				.findViewById(R.id.app_file_size);
		// app简介
		TextView app_summary = (TextView) view.findViewById(R.id.app_summary);
		// 打开app按钮
		Button open = (Button) view.findViewById(R.id.open);
		// 下载按钮
		Button download = (Button) view.findViewById(R.id.download);

		int computeIconSize = Utils.computeIconSize(this);
		image.setLayoutParams(new LinearLayout.LayoutParams(computeIconSize,
				computeIconSize));
		// 设置图标
		final String imageUrl = info.getAppIconUrl();

		if (Utils.isFileExist(info.getLocalIconUrl())) {
			image.setImageURI(Uri.parse(info.getLocalIconUrl()));
		} else {
			if (imageUrl != null && imageUrl.length() > 0) {
				if (iconMap.get(imageUrl) != null) {
					image.setImageBitmap(iconMap.get(imageUrl));
				} else {
					Thread loadImageRunnable = new Thread(
							new ImageDownloadTask(imageUrl,
									new ImageDownloadTask.ImageDownloadCallback() {

										@Override
										public void onLoadSuccess(final String url,
												final Bitmap bitmap) {
											// Caches the bitmap and posts the ImageView change to
											// mHandler instead of touching the view from the
											// download callback.
											iconMap.put(imageUrl, bitmap);
											mHandler.post(new Runnable() {
												public void run() {
													image
															.setImageBitmap(bitmap);
												}
											});
										}

										@Override
										public void onLoadFailed(String url) {

										}
									}));
					loadImageRunnable.start();
					// Added to the list so destoryRunning can interrupt it.
					loadImageRunnableList.add(loadImageRunnable);
				}
			}
		}
		app_name.setText(info.getAppName());
		// The size is shown as stored, with an M suffix.
		app_file_size.setText(info.getAppFileSize() + "M");
		app_summary.setText(info.getAppSummary());

		if (info.isApkInstalled()) {
			open.setVisibility(View.VISIBLE);
			download.setVisibility(View.GONE);
			open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tries Utils.getLauncherIntent first and falls back to getLauncherIntent2 if
					// it throws; a null intent also ends up there, because setFlags then throws a
					// NullPointerException. A toast appears only if both fail, and the appOpen
					// event is uploaded either way.
					try {
						RunLogCat.i("RecommendAppListAdapter", "调用了方法一打开");
						Intent intent = Utils.getLauncherIntent(pm, info
								.getPackageName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e1) {
						try {
							RunLogCat.i("RecommendAppListAdapter", "调用了方法二打开");
							Intent intent = Utils.getLauncherIntent2(pm, info
									.getPackageName());
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e2) {
							ToastUtil.showLongTip(FreeConnectStatusActivity.this,
									"打开应用失败");
						}
					}
					EventInfoModule eventInfo = new EventInfoModule();
					eventInfo.setEventId("-1");
					eventInfo.setInfId("appOpen");
					eventInfo.setEventMessage(info.getResourceCode()
							+ ";"
							+ info.getActivityCode()
							+ ";"
							+ info.getResouceid()
							+ ";"
							+ info.getAppName()
							+ ";"
							+ position);
					EventInfoModule.uploadEventInfo(
							FreeConnectStatusActivity.this, netType, phoneNum,
							eventInfo);
				}
			});
		} else {
			open.setVisibility(View.GONE);
			download.setVisibility(View.VISIBLE);
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog uses getParent() as its context, so this activity must be hosted
					// in a parent activity.
					Dialog dialog = Utils.createDialogWithChoice(getParent(),
							getParent().getString(R.string.tips), "亲，确认下载"
									+ info.getAppName()
									+ "应用吗？", true, getString(R.string.ok), getString(R.string.cancel),
					new OnButtonClickListener() {

								@Override
								public void onOKClicked() {
									System.currentTimeMillis();
									// The notification icon is the cached bitmap for this app's
									// icon URL, or null if it has not been downloaded yet.
									Bitmap mBitmap = iconMap.get(info
											.getAppIconUrl());
									AppDownloadHelper
											.getInstance(
													FreeConnectStatusActivity.this)
											.downloadApp(info, mBitmap,
													mHandler);
								}

								@Override
								public void onCancelClicked() {
								}
							});
					dialog.show();

				}
			});

		}
		// Same action as the buttons, except that an app not yet installed downloads at once
		// without confirmation.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info.isApkInstalled()) {
					try {
						RunLogCat.i("RecommendAppListAdapter", "调用了方法一打开");
						Intent intent = Utils.getLauncherIntent(pm, info
								.getPackageName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e1) {
						try {
							RunLogCat.i("RecommendAppListAdapter", "调用了方法二打开");
							Intent intent = Utils.getLauncherIntent2(pm, info
									.getPackageName());
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e2) {
							ToastUtil.showLongTip(FreeConnectStatusActivity.this,
									"打开应用失败");
						}
					}
					EventInfoModule eventInfo = new EventInfoModule();
					eventInfo.setEventId("-1");
					eventInfo.setInfId("appOpen");
					eventInfo.setEventMessage(info.getResourceCode()
							+ ";"
							+ info.getActivityCode()
							+ ";"
							+ info.getResouceid()
							+ ";"
							+ info.getAppName()
							+ ";"
							+ position);
					EventInfoModule.uploadEventInfo(
							FreeConnectStatusActivity.this, netType, phoneNum,
							eventInfo);
				} else {
					Bitmap mBitmap = iconMap.get(info.getAppIconUrl());
					AppDownloadHelper.getInstance(
							FreeConnectStatusActivity.this).downloadApp(info,
							mBitmap, mHandler);

				}
			}
		});
		// Padding values are raw pixels, not dp.
		view.setPadding(20, 20, 15, 15);
		return view;
	}

	@Override
	protected void loginingUIUpdate() {
		// Starts the frame animation and shows the overlay while login runs.
		if (mAnimDrawable != null)
			mAnimDrawable.start();
		logining_linear.setVisibility(View.VISIBLE);
	}

	@Override
	protected void loginFailedUIUpdate() {
		// Stops the animation and resets it to frame 0 so the next start begins at the first
		// frame; the overlay's visibility is left to loginEndUIUpdate.
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
			mAnimDrawable.selectDrawable(0);
		}
	}

	/**
	 * Called on login success; hides the overlay and stops the animation on its current frame.
	 */
	protected void loginEndAnimation() {
		logining_linear.setVisibility(View.GONE);
		if (mAnimDrawable != null)
			mAnimDrawable.stop();
	}

	protected void logoutStartAnimation() {
		if (mAnimDrawable != null) {
			mAnimDrawable.start();
		}
		logining_linear.setVisibility(View.VISIBLE);
	}

	protected void logoutEndAnimation() {
		logining_linear.setVisibility(View.GONE);
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
		}
	}

	@Override
	protected void logoutUIUpdate() {
		// Locks the disconnect button and shows the logout text. The timer is hidden with
		// INVISIBLE, which keeps its text, so logoutSuccessToast can still read the last remaining
		// time.
		disconnectBtn.setEnabled(false);
		disconnectBtn.setTextColor(getResources().getColor(
				R.color.dis_do_not_click));
		logining_linear.setVisibility(View.VISIBLE);
		logining_text.setText(getString(R.string.logouting));

		// 正在断开
		time_left.setText("正在断开");
		
		free_timing.setVisibility(View.INVISIBLE);
		logoutStartAnimation();
	}
	
	@Override
	public void updateDisplay() {
		// Hides the overlay first; only the failed state shows it again. State 0 is failed, 1 is
		// not yet logged in, and any other value lets the live connection state choose between
		// connected and disconnected.
		logining_linear.setVisibility(View.GONE);
		RunLogCat.i(TAG, "updateDisplay() loginState=" + loginState);
		Utils.writeLog("" + TAG + "   updateDisplay() loginState=" + loginState);
		if (loginState == 0) {// 失败
			logining_linear.setVisibility(View.VISIBLE);
			logining_text.setText(getString(R.string.error_login_failed));
			time_left.setText(getString(R.string.error_login_failed));
			findViewById(R.id.top_line).setVisibility(View.GONE);
			disconnectBtn.setVisibility(View.GONE);
		} else if (loginState == 1) {
			// 初始未登录
			logining_text.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
			disconnectBtn.setVisibility(View.GONE);
			time_left.setText("您已可以免费上网！");
			free_timing.setVisibility(View.GONE);
		} else {
			if (mCMCCManager.getCmccState().getmConnState().isConnected(this, netType)) {
				// 已经登录
				findViewById(R.id.top_line).setVisibility(View.VISIBLE);
				disconnectBtn.setVisibility(View.VISIBLE);
				disconnectBtn.setEnabled(true);
				disconnectBtn.setTextColor(getResources().getColor(
						R.color.white));
				time_left.setText("您已可以免费上网！");
				free_timing.setVisibility(View.INVISIBLE);
				RunLogCat.i(TAG, "可上网状态");
			} else {
				// 已断开
				if (mCMCCManager.getOrgSsidCache().containsKey(netType)) {
					time_left.setText("网络已断开，请重新连接！");
				}
				findViewById(R.id.top_line).setVisibility(View.GONE);
				disconnectBtn.setVisibility(View.GONE);
				// Disconnected: stops the animation and the worker threads. When isExit is set,
				// the exit request goes to the grandparent activity, which must be a MainActivity.
				logoutEndAnimation();
				destoryRunning(); // 停止相关的一些线程
				
				if(isExit) {
					MainActivity ma = (MainActivity)this.getParent().getParent();
					ma.exitApp(mCMCCManager.getMperferce().pref_exit_close_wlan);
				}

				RunLogCat.i(TAG, "断网状态");
			}
		}
	}

	
	@Override
	protected void logoutSuccessToast(String netTypeSecurity) {
		// Reads the remaining time back from the timer text, which must split into exactly three
		// parts on colons. For 01:30:05 that is (3600+1800+5)×1000 = 5405000 ms, and FREE_TIME
		// minus that is the time used. Any other shape, or a FREE_TIME that is not positive, skips
		// the toast; a non-numeric part makes parseInt throw NumberFormatException.
		String[] timing = free_timing.getText().toString().split(":");
		if (Constant.FREE_TIME > 0 && timing != null && timing.length == 3) {
			long surplusTime = (Integer.parseInt(timing[0])*60*60 + Integer.parseInt(timing[1])*60 
					+ Integer.parseInt(timing[2]))*1000;
			String timeStr = Utils.dateFormat2(Constant.FREE_TIME - surplusTime);
			String totalFlowStr = "0";
			if(netMeter != null) {
				// Traffic comes from netMeter's delta total with spaces removed; without a meter
				// the toast reports 0.
				totalFlowStr = NetMeterModule.formatSize(netMeter.getDeltaTotal()).replace(" ", "");
			}
			ToastUtil.showLongTip(this, "您在"+timeStr+"内共使用了" + totalFlowStr);
		}
		
		// In every case it then stops the worker threads and returns the group to the "ap" page,
		// expanding this network's entry.
		destoryRunning(); // 停止相关的一些线程
		WLANActivityGroup nag = (WLANActivityGroup) getParent();
		nag.switchActivity("ap", false, null);
		nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
	}
	@Override
	protected void retrieveBizInfo(String resourceid) {

	}

	@Override
	protected void saveADDisplayEvent() {
		// Builds one adDisplay event for each stored app, plus one for the ad image when its path
		// is set and is not the literal "null". The batch is uploaded only if it holds at least
		// one event. Unlike RecommendAppUIUpdate, no expiry or resource-code filter is applied
		// here.
		List<RecommendAppInfoModule> app_list = CMCCProviderHelper
				.queryRecommendAppInfo(getContentResolver(), this, netType,
						isORGSSID);
		List<EventInfoModule> eventInfoModuleList = new ArrayList<EventInfoModule>();
		if (app_list != null && app_list.size() > 0) {
			for (int i = 0; i < app_list.size(); i++) {
				RecommendAppInfoModule module = app_list.get(i);
				EventInfoModule eventInfo = new EventInfoModule();
				eventInfo.setEventId("-1");

				eventInfo.setInfId("adDisplay");
				eventInfo.setEventMessage(module.getResourceCode() + ";"
						+ module.getActivityCode() + ";"
						+ module.getResouceid() + ";");
				Utils.writeLog("Free AD_DISPLAY message="
						+ module.getResourceCode() + ";"
						+ module.getActivityCode() + ";"
						+ module.getResouceid() + ";");
				eventInfoModuleList.add(eventInfo);
			}
		}
		Map<String, String> imgMap = mCMCCManager.getCmccState().getFreeBiz();
		if (imgMap != null && imgMap.get("imgFilePath") != null
				&& !imgMap.get("imgFilePath").equals("null")) {
			// 运营活动广告图片
			EventInfoModule eventInfo = new EventInfoModule();
			eventInfo.setEventId("-1");

			eventInfo.setInfId("adDisplay");// 运营活动广告展示
			eventInfo.setEventMessage(imgMap.get("resourceCode") + ";"
					+ imgMap.get("activityCode") + ";"
					+ imgMap.get("resourceid") + ";" + imgMap.get("adType"));
			eventInfoModuleList.add(eventInfo);
		}
		if (eventInfoModuleList.size() > 0) {
			EventInfoModule.uploadEventInfo(
					FreeConnectStatusActivity.this, netType, phoneNum,
					eventInfoModuleList);
		}
	}

	@Override
	public String getCurrentPhoneNum() {
		// Returns the number resolved in createUI, which may be null or empty.
		return phoneNum;
	}

	/**
	 * 获取下载文件的大小
	 */
	public int getContentLength() {
		// Set by downloadOrIntentUrl from the probe response and read by download to build the
		// size string.
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

}
