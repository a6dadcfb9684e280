/*
 * Shows one score package passed in the starting intent and lets the user exchange points for it.
 * A tap disables the button, then a worker thread calls the exchange directly when the phone is
 * connected to one of two open SSIDs, and otherwise checks the login state first. Results come
 * back as numbered messages to a handler that drives the loading dialog, the reused tip dialog,
 * the button state and the analytics events. When the tip dialog shows the success text,
 * confirming it finishes the activity and credits the package's seconds to
 * OfferWallActivityNew.freeUsedSeconds.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.activity.ScoreUseRulesActivity;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScorePackageInfoMoudle;
import com.chinamobile.cmccwifi.datamodule.ScorePackageListModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfferWallExchangeActivity extends BaseActivity {
	private ScorePackageListModule scorePackage;
	/**
	 * Created on first use by showLoadingDialog and then reused; each result message dismisses it
	 * if it is showing.
	 */
	Dialog loadingDialog;
	private Dialog tipDialog;
	private Button exchangeButton;
	private CMCCManager cmccManager;

	/**
	 * Created while the activity is constructed, so messages are handled on that thread's looper,
	 * and the worker threads reach the views only through it. Codes: 1 shows loading, 10 disables
	 * the button, 8 is success, 9 is failure with msg.obj as the error text, and 2 means not
	 * logged in.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Read on each message. The success and failure events carry it, for example "true;5"
			// or "false;5" when it is "5".
			String offer_wall_num = OfferWallExchangeActivity.this.cmccManager.getMperferce().offer_wall_num;
			
			switch (msg.what) {
			case 1:
				showLoadingDialog();
				break;
			case 8:
				// Analytics event for the exchange button, tagged with the outcome and the package
				// description.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("STATUS", "成功");
				params.put("time_long", scorePackage.getPackageDesc());
				cmccManager.mobclickAgentOnEvent(OfferWallExchangeActivity.this, "ExchangeCommodityBtn", params);
        		if (loadingDialog!= null && loadingDialog.isShowing()) {
        			loadingDialog.dismiss();
				}
        		// Re-enabled after every outcome so that another exchange can be tried.
        		exchangeButton.setEnabled(true);
				exchangeButton.setBackgroundResource(R.drawable.btn_login_selector);
				// The success text also serves as the marker that the tip dialog's confirm
				// callback checks.
				showTipDialog(getString(R.string.tip_exchange_score_success));
				EventInfoModule eventInfoModule = new EventInfoModule();
        		eventInfoModule.setEventId("-1");
        		eventInfoModule.setInfId("IWexchangeFreeTimeSuccess");
        		eventInfoModule.setEventMessage("true;" + offer_wall_num);
				EventInfoModule.uploadEventInfo(OfferWallExchangeActivity.this, null, null, eventInfoModule);
				break;
			case 9:
				HashMap<String, String> faildParams = new HashMap<String, String>();
				faildParams.put("STATUS", "失败");
				faildParams.put("time_long", scorePackage.getPackageDesc());
				cmccManager.mobclickAgentOnEvent(OfferWallExchangeActivity.this, "ExchangeCommodityBtn", faildParams);
        		if (loadingDialog!= null && loadingDialog.isShowing()) {
        			loadingDialog.dismiss();
        		}
        		String errorMsg = "";
        		// Without an error object, the tip dialog shows empty text.
        		if (msg.obj != null) {
        			errorMsg = (String) msg.obj;
				}
        		showTipDialog(errorMsg);
        		exchangeButton.setEnabled(true);
        		exchangeButton.setBackgroundResource(R.drawable.btn_login_selector);
        		EventInfoModule faildEventInfoModule = new EventInfoModule();
        		faildEventInfoModule.setEventId("-1");
        		// Failure uses the same interface id as success; only the true or false prefix of
        		// the message tells them apart.
        		faildEventInfoModule.setInfId("IWexchangeFreeTimeSuccess");
        		faildEventInfoModule.setEventMessage("false;" + offer_wall_num);
				EventInfoModule.uploadEventInfo(OfferWallExchangeActivity.this, null, null, faildEventInfoModule);
				break;
			case 2:
				if (loadingDialog!= null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				exchangeButton.setEnabled(true);
				exchangeButton.setBackgroundResource(R.drawable.btn_login_selector);
				// Sent only from the branch for networks that are not open, when the login state
				// is not 1.
				showTipDialog(getString(R.string.score_no_internet));
				break;
			case 10:
				exchangeButton.setEnabled(false);
				exchangeButton.setBackgroundResource(R.drawable.btn_login_disable);
				break;
			default:
				break; 
			
			}
		}
		
	};
	private boolean useUmeng = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setupWindow(this);
		setContentView(R.layout.offer_wall_exchange);
		initViews();
	}

	private void initViews() {
		// Every later use of scorePackage depends on this extra being present.
		scorePackage = (ScorePackageListModule)getIntent().getSerializableExtra("scorePackage");
		LinearLayout btnBack = (LinearLayout)findViewById(R.id.title_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cmccManager = ((CMCCApplication)getApplication()).getCMCCManager();
		if(cmccManager!=null){
			useUmeng = "1".equals(cmccManager.getMperferce().use_umeng);
		}
		
		TextView tvDesc = (TextView)findViewById(R.id.tv_desc);
		// <br/> markers in the description are removed rather than rendered.
		tvDesc.setText(scorePackage.getPackageDesc().replace("<br/>", ""));
		
		TextView tvScore = (TextView)findViewById(R.id.tv_score);
		// Concatenating an empty string gives setText text rather than a number.
		tvScore.setText(scorePackage.getExchangeScore()+"");
		
		TextView tvIntro = (TextView)findViewById(R.id.tv_intro);
		tvIntro.setText(scorePackage.getIntroduce());
		
		TextView tvRule = (TextView)findViewById(R.id.tv_rule);
		tvRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRule.getPaint().setAntiAlias(true);
		tvRule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent rulesIntent = new Intent(OfferWallExchangeActivity.this, ScoreUseRulesActivity.class);
				rulesIntent.putExtra("help_url", "file:///android_asset/score_use_rules.htm");
				// CLEAR_TOP with SINGLE_TOP reuses an existing rules activity in the task instead
				// of stacking another one.
				rulesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(rulesIntent);
			}	
		});
		
		exchangeButton = (Button)findViewById(R.id.btn_exchange);
		exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exchangeButton.setEnabled(false);
				exchangeButton.setBackgroundResource(R.drawable.btn_login_disable);
				// On an open network the exchange runs at once; otherwise the login state is
				// checked first. Both paths run on a new thread so the network call stays off the
				// UI thread.
				if (isOpenCmccNetwork()) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The button was disabled at the tap, so a second tap cannot start
							// another exchange.
							handler.sendEmptyMessage(1);
							handler.sendEmptyMessage(10);
 							List<ScorePackageInfoMoudle> packageList = new ArrayList<ScorePackageInfoMoudle>();
							ScorePackageInfoMoudle moudle = new ScorePackageInfoMoudle(scorePackage.getPackageId(), 1);
							packageList.add(moudle);
							cmccManager.exchangeScore(packageList, "https://wlan.operator.example:7443/wlanscore/exchangeScore.service", handler);
						}
					}).start();
				}else{
					new Thread(new Runnable() {

						@Override
						public void run() {
							handler.sendEmptyMessage(1);
							handler.sendEmptyMessage(10);
							LoginStateDetector loginState = new LoginStateDetector();
							// Only state 1 goes on to the exchange; any other state ends in
							// message 2.
							if (loginState.getLoginState() == 1) {
								List<ScorePackageInfoMoudle> packageList = new ArrayList<ScorePackageInfoMoudle>();
								ScorePackageInfoMoudle moudle = new ScorePackageInfoMoudle(scorePackage.getPackageId(), 1);
								packageList.add(moudle);
								cmccManager.exchangeScore(packageList, "https://wlan.operator.example:7443/wlanscore/exchangeScore.service", handler);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * True only when the connected SSID equals one of the two checked names and the matching scan
	 * result reports security type Open. A missing scan result leaves encryption empty, so the
	 * result is false.
	 */
	private boolean isOpenCmccNetwork(){
		boolean isOpenCMCCNetwork = false;
		boolean isOpenCMCC = false;
		boolean isOpenCMCC_WEB = false;
		String wifiName = WifiUtils.getConnectedSsid(this);
		ScanResult scanResult = WifiUtils.getCurrentScanResult(this);
		String encryption = "";
		if (scanResult != null) {
			encryption = WifiUtils.getSecurityTypeFromCapabilities(scanResult.capabilities);
		}
		if ("CMCC".equals(wifiName)
				&& scanResult != null && "Open".equals(encryption)) {
			isOpenCMCC = true;
		}else if ("CMCC-WEB".equals(wifiName)
				&& scanResult != null && "Open".equals(encryption)) {
			isOpenCMCC_WEB = true;
		}
		isOpenCMCCNetwork = isOpenCMCC || isOpenCMCC_WEB;
		return isOpenCMCCNetwork;
	}

	private void showLoadingDialog() {
		if (loadingDialog != null) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			loadingDialog = CmccWifiUtils.createProgressDialog(this,
					getString(R.string.tips),
					getString(R.string.score_exchanging), null,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadingDialog.dismiss();
						}
					});
			// Not cancelable, so the back key cannot hide it while the exchange runs; only its
			// button or a result message dismisses it.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}
	
	private void showTipDialog(final String message) {
		// The one tip dialog is reused with new text; its retry callback reads the text currently
		// shown.
		if (tipDialog != null) {
			TextView tipText = (TextView) tipDialog.findViewById(R.id.tip_text);
			tipText.setText(message);
		} else {
			tipDialog = CmccWifiUtils.createTipDialog(this,
					getString(R.string.tips), message, true,
					getString(R.string.ok),
					null, new RetryListener() {

						@Override
						public void onRetry() {
							// Finishing and adding freed seconds only happen when the dialog
							// currently shows the success message.
							if (getString(R.string.tip_exchange_score_success)
									.equals(((TextView) tipDialog.findViewById(R.id.tip_text)).getText().toString())) {
								OfferWallExchangeActivity.this.finish();
								// Example: a total of 3600 and a time long of 2 add 7200 to this
								// static counter.
								OfferWallActivityNew.freeUsedSeconds += scorePackage.getTotalSeconds()*scorePackage.getTimeLong();
							}
						}

						@Override
						public void onGiveUp() {
						}

					});
		}
		// The dialog is not shown once the activity is finishing, because its window may already
		// be gone.
		if (!isFinishing()) {
			tipDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so that a showing tip dialog does not outlive the activity's window.
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
	}
}
