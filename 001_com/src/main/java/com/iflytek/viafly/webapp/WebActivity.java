/*
 * Hosts the web home page in one linear layout and, when asked, a second browser view for outside
 * pages. onCreate first reads the launch intent to set user, config and speech state. It then
 * builds the home view and hooks up the upload manager, whose onInit callback starts an upload
 * through the handler. The page's script reaches native code through MainContainerComponents.exec,
 * which switches views, shows toasts, returns user data and stops speech recognition. While the
 * out page is shown it receives the back key. Otherwise the back key aborts an active recognition
 * before falling back to the default behaviour.
 */
package com.iflytek.viafly.webapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.base.speech.factory.SpeechFactory;
import com.iflytek.base.speech.interfaces.IRecognizerListener;
import com.iflytek.base.speech.interfaces.ISpeechRecognizer;
import com.iflytek.mmp.core.componentsManager.BaseComponents;
import com.iflytek.mmp.core.componentsManager.ComponentsResult;
import com.iflytek.viafly.webapp.web.HomePageBrowserView;
import com.iflytek.viafly.webapp.web.OutPageBrowserView;
import com.iflytek.viafly.webapp.web.PageState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.iflytek.viafly.webapp.web.BrowserStateListener;
import com.iflytek.common.util.ConfigManager;
import com.iflytek.common.log.DebugLog;
import com.iflytek.common.util.NetworkUtil;
import com.iflytek.common.log.LogUtil;

public class WebActivity extends Activity
	implements View.OnClickListener, UploadListener, UrlRequestListener, OutPageBrowserView.NavigationListener
{

	private HomePageBrowserView homePageView;
	private OutPageBrowserView outPageView;
	private UploadManager uploadManager;
	private ISpeechRecognizer speechRecognizer;
	private BrowserStateListener keyListener;
	private LinearLayout rootLayout;
	/**
	 * Replaced by the intent's extra_uid, which may be null. getUid and getSDKInfo return whatever
	 * ends up here.
	 */
	private String uid = "";
	
	private Handler handler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{	
			switch (msg.what)
			{
				// 触发日志上传
				case 1:
					// Message 1 is sent only from onInit, so an upload starts once the upload
					// manager reports it is ready.
					LogUtil.d("ViaFly_WebActivity", "MSG_TRIGGER_UPLOAD");
					if (null != uploadManager)
					{
						uploadManager.upload();
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Order matters here. initFromIntent creates speechRecognizer, which initView passes to
		// the home view. With a null intent it returns early, and the home view gets a null
		// recognizer.
		initFromIntent(getIntent());
		initView();

		uploadManager = UploadManager.getInstance(getApplicationContext());
		uploadManager.setListener(this);
	}

	private void initFromIntent(Intent intent) {
		if (null == intent)
			return;
		
		boolean debug = false;
		LogUtil.setDebug(debug);
		DebugLog.setDebug(debug);

		// 初始化config
		ConfigManager.init(this);
		UserInfoManager.getInstance(this).getUserInfo()
				.setAppId("108ViaFlyWeb");

		uid = intent.getStringExtra("extra_uid");
		// 设置uid
		UserInfoManager.getInstance(this).getUserInfo().setUid(uid);
		
		final String ime_version = intent.getStringExtra("extra_ime_version");
		ConfigManager.getInstance().putString("com.iflytek.cmcc.IFLY_IME_VERSION", ime_version);
		
		VoiceSession.getInstance().setOffline(false);
		speechRecognizer = SpeechFactory.createSpeechRecognizer(this);
		
		if (UrlRequestHelper.needRequest())
		{
			// The home URL request waits 8*1000 = 8000 ms after start. It is skipped entirely when
			// UrlRequestHelper reports that no request is needed. The answer arrives in onGetUrl.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					UrlRequestHelper urlRequestHelper = new UrlRequestHelper(WebActivity.this, WebActivity.this);
					urlRequestHelper.request(ime_version);
				}
			}, 8*1000);
		}

		boolean hasRegisterLogService =  NetworkUtil.isActionRegistered(this, "com.iflytek.lingxiwebapp.action.log");
		Log.d("ViaFly_WebActivity", "hasRegisterLogService = " + hasRegisterLogService);
		if(!hasRegisterLogService)
		{
			Toast.makeText(this, "请在manifest中注册WebAppLogService", Toast.LENGTH_SHORT).show();
			// finish only schedules the close. The rest of this method and of onCreate still runs,
			// so statistics start and the views are built anyway.
			finish();
		}
		
		StatisticsManager.getInstance(getApplicationContext()).start();
	}

	private void initView() {
		// Window features must be requested before the setContentView call below, or Android
		// rejects the request.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new LinearLayout(this);
		setContentView(rootLayout);
		rootLayout.setBackgroundColor(Color.parseColor("#e1e2e5"));

		homePageView = new HomePageBrowserView(this, speechRecognizer);
		rootLayout.addView(homePageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		homePageView.loadMainPage();
		// The bridge is registered under the name "MainContainerComponents", which page calls must
		// use to reach exec.
		homePageView.getBrowserCore().registerComponents("MainContainerComponents", new MainContainerComponents());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onStop()
	{
		super.onStop();
		stopSpeechRecognition();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (null != uploadManager) {
			uploadManager.destroy();
		}

		StatisticsManager.getInstance(getApplicationContext()).stop();

		VoiceSession.getInstance().release();
	}

	@Override
	public void onGetUrl(String url) {
		LogUtil.d("ViaFly_WebActivity", "onGetUrl | url = " + url);
		// Both the URL and the current time go into ConfigManager under fixed keys.
		ConfigManager.getInstance().putString("com.iflytek.cmcc.IFLY_HOME_URL", url);
		ConfigManager.getInstance().putLong("com.iflytek.cmcc.IFLY_HOME_URL_REQUEST_TIME", System.currentTimeMillis());
	}

	public void gotoOutPage(final String url) {
		// Posted to the UI thread so it can be called from any thread, for example from exec. A
		// null or empty url does nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("ViaFly_WebActivity", "gotoOutPage | url = " + url);
				if (!TextUtils.isEmpty(url)) {
					// The out page view is built once, added to the layout after the home view and
					// reused for later URLs.
					if (outPageView == null) {
						outPageView = new OutPageBrowserView(WebActivity.this);
						outPageView.setNavigationListener(WebActivity.this);
						rootLayout.addView(outPageView, ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
					}

					homePageView.setVisibility(View.GONE);
					outPageView.setVisibility(View.VISIBLE);

					outPageView.loadUrl(url);

					stopSpeechRecognition();

					// From here on, onKeyDown hands the back key to the out page view.
					setKeyListener(outPageView);
				}
			}
		});
	}

	@Override
	public void onBackRequested() {
		LogUtil.d("ViaFly_WebActivity", "backHome");
		// Relies on gotoOutPage having created outPageView. Clearing the key listener returns the
		// back key to the recognition and default handling in onKeyDown.
		outPageView.setVisibility(View.GONE);
		homePageView.setVisibility(View.VISIBLE);
		setKeyListener(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		LogUtil.d("ViaFly_WebActivity", "--------------->> onKeyDown()");
		// The back key is handled in this order. A set key listener takes it first. Otherwise a
		// running recognition on the home speech view is aborted and the view reset. Only after
		// that does the activity handle the key normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyListener != null) {
				keyListener.onKeyDown(keyCode, event);
				ret = true;
			}
			else if (speechRecognizer.isRecognizing(homePageView.getSpeechView().getRecognizerListener())) {
				speechRecognizer.abortRecognize(homePageView.getSpeechView().getRecognizerListener());
				homePageView.getSpeechView().resetSpeech();
				ret = true;
			}
			else {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onInit() {
		LogUtil.d("ViaFly_WebActivity", "service bind onInit");
		handler.sendEmptyMessage(1);
	}
	
	private boolean isWebUrl(String url) {
		boolean checkUrl = false;
		if (url.startsWith("http") || url.startsWith("https") ||
				url.startsWith("file") || url.startsWith("about")) {
			checkUrl = true;
		}
		else {
			DebugLog.w("ViaFly_WebActivity", "checkUrl is " + checkUrl);
		}
		return checkUrl;
	}

	private void stopSpeechRecognition()
	{
		IRecognizerListener listener = homePageView.getSpeechView().getRecognizerListener();
		// Stops only a recognition tied to the home speech view's listener. If none is running,
		// nothing happens.
		if (speechRecognizer.isRecognizing(listener))
		{
			speechRecognizer.stopRecognize(listener);
		}
	}
	
	public void setKeyListener(BrowserStateListener listener) {
		keyListener = listener;
	}

	/**
	 * WebView中需要native层处理的函数
	 */
	public class MainContainerComponents extends BaseComponents
	{
		@Override
		public ComponentsResult exec(String action, String jsonArgs)
		{
			// Any action not listed, and any listed action that does not return early, ends with
			// the empty ComponentsResult at the bottom.
			Log.d("ViaFly_MainContainerComponents", "exec start, aciton is " + action
					+ " ,args is " + jsonArgs);
			if ("openUrl".equals(action))
			{
				try {
					// jsonArgs must be a JSON array whose first item is the URL. A malformed array
					// or a missing item returns "JSON error".
					JSONArray jsArray = new JSONArray(jsonArgs);
					String url = jsArray.getString(0);
					if(isWebUrl(url)){
						gotoOutPage(url);
					}else{
						Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						try
						{
							// Starting the intent throws when no app handles the URL. The error is
							// only logged, and exec still returns the empty result.
							startActivity(it);
						} catch (Exception e)
						{
							DebugLog.e("ViaFly_MainContainerComponents", "startActivity error, url = " + url, e);
						}
					}
				} catch (JSONException e) {
					DebugLog.e("ViaFly_MainContainerComponents", "openUrl error", e);
					return new ComponentsResult("JSON error", "");
				}
			} else if ("entryChannel".equals(action))
			{
				LogUtil.d("ViaFly_MainContainerComponents", "entryChannel");
				homePageView.setPageState(PageState.CHANNEL_PAGE);
				stopSpeechRecognition();
			} else if ("cancelChannel".equals(action))
			{
				LogUtil.d("ViaFly_MainContainerComponents", "cancelChannel");
				homePageView.setPageState(PageState.MAIN_PAGE);
				stopSpeechRecognition();
			} else if ("exit".equals(action))
			{
				finish();
			} else if ("showToast".equals(action))
			{
				try {
					JSONArray jsArray = new JSONArray(jsonArgs);
					String text = jsArray.getString(0);
					Toast.makeText(WebActivity.this, text, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					DebugLog.e("ViaFly_MainContainerComponents", "showToast error", e);
					return new ComponentsResult("JSON error", "");
				}
			} else if ("loadNetHomePage".equals(action))
			{
				homePageView.loadMainPage();
			} else if ("getUid".equals(action))
			{
				return new ComponentsResult("OK", uid);
			} else if ("getChannel".equals(action))
			{
				String channel = UserInfoManager.getInstance(WebActivity.this)
						.getUserInfo().getChannel();
				LogUtil.d("ViaFly_MainContainerComponents", "channel = " + channel);
				return new ComponentsResult("OK", channel);
			} else if ("netPageLoadFinish".equals(action))
			{
				LogUtil.d("ViaFly_MainContainerComponents",
						"netPageLoadFinish success");
				homePageView.showLoadedPage();
			} else if ("startSearchText".equals(action))
			{
				stopSpeechRecognition();
			} else if ("reloadHomePage".equals(action))
			{
				LogUtil.d("ViaFly_MainContainerComponents",
						"reloadHomePage");
				homePageView.reloadPage();
			} else if ("getSDKInfo".equals(action))
			{
				// A failing put is only logged. The object may then be returned with only the
				// fields set before the failure.
				JSONObject jsSdkInfo = new JSONObject();
				String channel = UserInfoManager.getInstance(WebActivity.this)
						.getUserInfo().getChannel();
				try {
					jsSdkInfo.put("channel", channel);
                    jsSdkInfo.put("uid", uid);
                    jsSdkInfo.put("sdk_flag", "v2");
				} catch (JSONException e) {
					LogUtil.e("ViaFly_MainContainerComponents", "", e);
				}
				return new ComponentsResult("OK", jsSdkInfo);
			}

			return new ComponentsResult();
		}
	}
}
