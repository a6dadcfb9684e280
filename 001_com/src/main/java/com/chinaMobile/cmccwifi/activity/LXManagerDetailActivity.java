/*
 * Prepares a WebView detail screen for the phone number passed in the intent, reusing a cached
 * page URL when it is recent or the network is down. A cached JSON record of the last check is
 * compared with that number to tell whether the cache belongs to the same caller. initView then
 * either posts the saved URL to the LXDetailHandler, or asks LXWebViewUtil for a new one and
 * stamps the load time in SharedPrefs. On destroy, the WebView is detached and destroyed, and the
 * telephony listener in LXWebViewUtil is unregistered.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.lingxi.CheckResultInfo;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LXWebViewUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.SharedPrefs;

import java.util.Date;

public class LXManagerDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lingxi_manager_detail);

		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		webView = (WebView) findViewById(R.id.wv_lx_manager_detail);
		loadingImage = (ImageView) findViewById(R.id.img_loading);
		phoneNum = getIntent().getStringExtra("phoneNum");//获取传来的号码
		networkAvailable = getIntent().getBooleanExtra("isNetworkAvailable", false);
		
		RunLogCat.e("XZZ_TEST", "LXManagerDetailActivity------phoneNum = " + phoneNum);
		
		String title = getString(R.string.setup_lx_title);
		setTitleText(title);
		
		// Must run before initView, which reads sameCaller to decide whether the cached URL may
		// be used.
		checkSameCaller();
		initView();
		
		initBackBtn();
		initPhoneNumView();
	}
	
	/**
	 * sameCaller keeps its default of true when no record is stored or it does not parse; it turns
	 * false only when the stored caller differs from phoneNum.
	 */
	private void checkSameCaller() {// 本地信息一致性判断
		String jsonString_last = SharedPrefs.getString(this, "WLAN_detail_checkResultInfo", "");
		CheckResultInfo checkResultInfo_last = JsonUtils
				.fromJson(jsonString_last, CheckResultInfo.class);
		if (checkResultInfo_last != null) {
			RunLogCat.e("XZZ_TEST", "LXManagerDetailActivity------initData()------getCaller() = " + checkResultInfo_last.getCaller());
			if(!phoneNum.equals(checkResultInfo_last.getCaller())){
				sameCaller = false;
				RunLogCat.e("XZZ_TEST", "LXManagerDetailActivity------initData()------isSameCaller = " + sameCaller);
			}
		}
	}
	
	//初始化手机号显示
	private void initPhoneNumView() {
		phoneNumText = (TextView) findViewById(R.id.phone_number_txt);
		phoneNumText.setText(phoneNum);
	}
	
	WebView webView;
	RelativeLayout loadingLayout;
	ImageView loadingImage;
	CheckResultInfo checkResultInfo = new CheckResultInfo();
	String detailUrl;
	Handler handler = new LXDetailHandler(this);
	private TextView phoneNumText;
	private String phoneNum = "";
	private long currentTime;
	private long lastLoadingTime;
	private boolean networkAvailable;
	private String wlanUrl;
	private boolean sameCaller = true;

	private void initView() {
		loadingLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		loadingImage.setVisibility(View.VISIBLE);
		currentTime = new Date(System.currentTimeMillis()).getTime();
		RunLogCat.e("XZZ_TEST", "LXManagerDetailActivity------initView()------currentTime =" + currentTime);
		lastLoadingTime = SharedPrefs.getLong(this, "managerDetailLoadingTime", 0L);
		RunLogCat.e("XZZ_TEST", "LXManagerDetailActivity------initView()------detailLoadingTime =" + lastLoadingTime);
		// && binds tighter than ||, so having no network always takes the cached URL, whatever the
		// caller; otherwise the cache is used only within one hour (3,600,000 ms) and for the same
		// caller. Example: last load 40 minutes ago, same number, online gives the cache; 2 hours
		// ago, online gives a new request.
		if (((currentTime - lastLoadingTime) < 1000 * 60 * 60) && sameCaller || !networkAvailable) {
			RunLogCat.e("XZZ_TEST", "LXManagerDetailActivity------initView()------△h < 1h,或网络不正常");
			//一小时内且号码相同，或网络不可用时，取上次url
			wlanUrl = SharedPrefs.getString(this, "managerDetailWlanUrl", "");
			LXWebViewUtil.setmUrl(wlanUrl);
			RunLogCat.e("XZZ_TEST", "LXManagerDetailActivity------initView()-----url = " + wlanUrl);
			handler.sendEmptyMessage(105);
		} else {
			RunLogCat.e("XZZ_TEST", "LXManagerDetailActivity------initView()------△h > 1h,且网络正常");
			LXWebViewUtil.initWebData(this, handler, phoneNum, 4);
			LXWebViewUtil.requestByPhoneNum(phoneNum);
			// The time is stored when the request is sent, not when it succeeds, and the saved URL
			// is not updated in this branch.
			SharedPrefs.putLong(this, "managerDetailLoadingTime", currentTime);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	};

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (webView != null) {
			// Detaching the WebView from its parent before destroy() follows the usual Android
			// practice for releasing a WebView.
			RelativeLayout rl_lingXi = (RelativeLayout) findViewById(R.id.rl_lingxi);
			rl_lingXi.removeView(webView);
			webView.destroy();
		}
		
		LXWebViewUtil.unRegistTelephonyListener();
		RunLogCat.e("XZZ_TEST", "LXManagerDetailActivity------onDestroy() ");
	}
}
