/*
 * Shows the wireless data or time balance for a phone number taken from the fragment arguments.
 * The balance is queried through LXWebViewUtil and a WebView, and the result is drawn as a round
 * progress bar with total and remaining values. onCreateView binds the views and shared state, and
 * onResume reads any cached CheckResultInfo keyed by the account name, starting a query only when
 * none is cached. mHandler then receives the query's progress messages and calls initViewData to
 * redraw. The open button sends an SMS command whose outcome comes back through message 1 on the
 * same handler.
 */
package com.chinamobile.cmccwifi.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.ManagerSetActivity;
import com.chinamobile.cmccwifi.activity.WLANDetailActivity;
import com.chinamobile.cmccwifi.bean.lingxi.CheckResultInfo;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.ConnStateModule;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.http.MobileBelongHtttp;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.ACache;
import com.chinamobile.cmccwifi.utils.DialogCreatedTools;
import com.chinamobile.cmccwifi.utils.DialogUtils;
import com.chinamobile.cmccwifi.utils.LXWebViewUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.utils.WebViewJS;
import com.chinamobile.cmccwifi.view.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 显示无限查询界面
 */
public class ShowWlanFragment extends Fragment implements OnClickListener {
	private ManagerSetActivity context;
	/**
	 * Together with isNotTimeOut, this picks the panel in initViewData: the timeout panel is shown
	 * only when this is true and isNotTimeOut is false; every other combination shows the info
	 * panel.
	 */
	private boolean isOpenWlan = true;
	private boolean isNotTimeOut = true;
	private ConnStateModule mConnState;
	/**
	 * Static, so every instance of this fragment shares it; its name is both the phone number
	 * queried and the ACache key for the stored CheckResultInfo.
	 */
	public static Account mPkgAccount = new Account();
	/**
	 * Set only by message 1005; message 1007 treats it still being null as proof that no query URL
	 * ever arrived.
	 */
	private String mUrl;
	private WebView webView;
	private CheckResultInfo checkResultInfo;
	private ACache mCache;
	// 套餐余额UI 显示
	private RelativeLayout rlWlanNotOpen, rlWlanTimeOut, rlWlanShowInfo;
	private Button btnManagerDetail, btnOpenWlan, btnUpdateWlan;
	private RoundProgressBar rpbWlanDetail;
	private TextView tvWlanFlowLeft, tvWlanFlowLeftUnit;
	private TextView tvWlanFlowTotal, tvWlanFlowTotalUnit;
	private float wlanFlowTotal, wlanFlowLeft;
	private float wlanTimeTotal, wlanTimeLeft;

	// 标记是否是自己手机发送的短信
	private boolean isSendSms = false;
	private String SMSCommand;
	private CMCCManager mCMCCManager;
	private Dialog dialog;
	private Dialog loadingDialog;
	private Dialog progressDialog;

	private String uMengEventName;
	// 无限详情界面传递的参数
	private Intent webViewIntent;
	private Bundle data;

	// 是否第一次显示无限详情界面
	private boolean isShowWlanFirst;

	// 初始化无限流量弹出框
	private Dialog isShowWlanFirstDialog;

	// 无限时长异常时弹出的框
	private Dialog wlanTimeExceptionDialog;
	public Dialog wlanUrlNullDialog;

	// 本机号码
	private String myPhoneNumber;
	// 本机SIM卡状态
	private boolean isSimReady;
	// 本机SIM卡号是否是移动号码
	private boolean isCMAccount;

	// 号码归属地相关
	private TextView tvNumAttribution;

	private String guishudi = "guishudi";

	private boolean isUseUmeng;

	private RelativeLayout rlShowWlanAll;// 无限子界面
	/**
	 * Counts requests re-sent by message 1002; message 1004 stops retrying at 100, and only
	 * message 1007 resets it to 0.
	 */
	private int index = 0;

	// 获取网页后显示UI控件
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both the real SMS result and the 15-second fallback posted by openWLAN arrive as
			// what 1. isSendSms lets only the first of them through; the later one hits the return
			// below.
			case 1:
				if (!context.isFinishing()) {
					String buffer;
					buffer = (String) msg.obj;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					} else {
						if (isSendSms) {
							isSendSms = false;
						} else {
							return;
						}
						// Only the success and timeout texts become a toast; any other text is
						// treated as a failure reason and shown in a dialog.
						if (buffer != null
								&& (buffer.toString().equals(context.getString(R.string.sms_send_success)) || buffer
										.toString().equals(context.getString(R.string.sms_send_timeout)))) {
							ToastUtil.showLong(context, buffer);
							// The analytics event is logged only on success, and clearing the name
							// and command afterwards keeps a later message from logging it twice.
							if (buffer.toString().equals(context.getString(R.string.sms_send_success))
									&& uMengEventName != null) {
								HashMap<String, String> map = new HashMap<String, String>();
								if (SMSCommand != null) {
									map.put("SMSCommand", SMSCommand);
								}
								mCMCCManager.mobclickAgentOnEvent(context, uMengEventName, map);
								uMengEventName = null;
								SMSCommand = null;
							}
						} else {
							dialog = DialogCreatedTools.createDialogWithChoice(context,
									context.getString(R.string.banli_fail), buffer, true, context.getString(R.string.ok), null, null);
							dialog.show();
						}
					}
				}
				break;
			case 1002: // LX_MSG_REQUEST
				// Re-sends the request for the same number and counts it, so repeated load errors
				// become a retry loop.
				LXWebViewUtil.requestByPhoneNum(mPkgAccount.getName());
				index++;
				RunLogCat.i("XZZ_TEST", "ShowWlanFragment-----LX_MSG_REQUEST:index = " + index);
				break;

			case 1004: // LX_MSG_LOAD_URL_ERROR
				RunLogCat.i("XZZ_TEST", "ShowWlanFragment------ LX_MSG_LOAD_URL_ERROR");
				// Retries every 300 ms, up to 100 times, so about 30 seconds. After that, the
				// URL-null dialog appears at most once per 86400-second cache lifetime, and the
				// view is redrawn as not open.
				if (index < 100) {
					mHandler.sendEmptyMessageDelayed(1002, 300);
				} else {
					if (TextUtils.isEmpty(mCache.getAsString("showWlanUrlNull"))) {
						DialogUtils.dismissLoadingDialog(loadingDialog);
						showWlanUrlNullDialog();
						mCache.put("showWlanUrlNull", "Url is Null!", 86400);
					}
					isOpenWlan = false;
					isNotTimeOut = true;
					initViewData();
				}
				break;
			case 1005: // LX_MSG_LOAD_URL
				mUrl = LXWebViewUtil.getmUrl();
				RunLogCat.i("XZZ_TEST", "ShowWlanFragment-----MSG_LOAD_URL:url1 = " + mUrl);
				// An empty URL is ignored here, which leaves the 15-second message 1007 to end the
				// wait.
				if (!TextUtils.isEmpty(mUrl)) {
					isOpenWlan = true;
					RunLogCat.i("XZZ_TEST", "ShowWlanFragment-----MSG_LOAD_URL:url2 = " + mUrl);
					LXWebViewUtil.intWebView(context, mUrl, webView, mHandler, true);
				}
				break;
			case 1006: // LX_MSG_LOAD_URL_SUCCESS
				RunLogCat.i("XZZ_TEST", "ShowWlanFragment-----MSG_LOAD_URL_SUCCESS");
				checkResultInfo = WebViewJS.getCheckResultInfo();
				// Stored for 3600 seconds under the phone number; onResume reads this entry back
				// and skips a new query while it exists.
				mCache.put(mPkgAccount.getName(), checkResultInfo, 3600);
				if (checkResultInfo != null) {
					isOpenWlan = true;
					isNotTimeOut = true;
				}
				DialogUtils.dismissLoadingDialog(loadingDialog);
				RunLogCat.i("XZZ_TEST", "ShowWlanFragment-----MSG_LOAD_URL_SUCCESS------dissmiss loadingDialog");
				initViewData();
				break;
			case 1003: // LX_MSG_LOAD_URL_TIME_OUT
				// A timeout counts only if the page is still under 100 percent loaded; either way
				// the view is redrawn.
				if (webView != null && webView.getProgress() < 100) {
					DialogUtils.dismissLoadingDialog(loadingDialog);
					RunLogCat.i("XZZ_TEST", "ShowWlanFragment------ LX_MSG_LOAD_URL_TIME_OUT");
					isNotTimeOut = false;
					isOpenWlan = true;
					ToastUtil.show(context, context.getString(R.string.request_timeout));
				}
				initViewData();
				break;
			case 1007: // LX_MSG_TIMEOUT
				// Posted 15 seconds after a request. If no URL has come by then, pending retry,
				// URL and success messages are removed and the telephony listener is unregistered
				// so no late callback restarts the loop.
				if (mUrl == null) {
					DialogUtils.dismissLoadingDialog(loadingDialog);
					mHandler.removeMessages(1004);
					mHandler.removeMessages(1002);
					mHandler.removeMessages(1005);
					mHandler.removeMessages(1006);
					mHandler.removeMessages(1007);
					LXWebViewUtil.unRegistTelephonyListener();
					index = 0;
					DialogUtils.dismissLoadingDialog(loadingDialog);
					showWlanUrlNullDialog();
				}

				break;
			}
		}
	};

	/**
	 * Needs context and mCache set beforehand, as onCreateView does before calling it.
	 */
	private void assignViews(View view) {
		RunLogCat.i("XZZ_TEST", "ShowWlanFragment------assignViews()");
		rlShowWlanAll = (RelativeLayout) view.findViewById(R.id.rl_show_wlan_all);// 父级控件
		webView = (WebView) view.findViewById(R.id.wv_show_wlan);
		tvAccount = (TextView) view.findViewById(R.id.tv_account);
		// 归属地号码相关
		tvNumAttribution = (TextView) view.findViewById(R.id.tv_num_attribution);

		rlWlanNotOpen = (RelativeLayout) view.findViewById(R.id.rl_wlan_not_open);
		rlWlanTimeOut = (RelativeLayout) view.findViewById(R.id.rl_wlan_time_out);
		rlWlanShowInfo = (RelativeLayout) view.findViewById(R.id.rl_wlan_show_info);

		btnManagerDetail = (Button) view.findViewById(R.id.btn_manager_detail);
		btnOpenWlan = (Button) view.findViewById(R.id.btn_open_wlan);
		btnUpdateWlan = (Button) view.findViewById(R.id.btn_update_wlan);

		rpbWlanDetail = (RoundProgressBar) view.findViewById(R.id.rpb_wlan_detail);
		tvWlanFlowLeft = (TextView) view.findViewById(R.id.tv_wlan_flow_left);
		tvWlanFlowLeftUnit = (TextView) view.findViewById(R.id.tv_wlan_flow_left_unit);
		tvWlanFlowTotal = (TextView) view.findViewById(R.id.tv_wlan_flow_total);
		tvWlanFlowTotalUnit = (TextView) view.findViewById(R.id.tv_wlan_flow_total_unit);

		mCMCCManager = ((CMCCApplication) context.getApplication()).getCMCCManager();
		if (mCMCCManager != null) {
			isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);
		}

		mConnState = mCMCCManager.getFrontGroudWlanStateChangeTool().getCmccState().getmConnState();
		myPhoneNumber = mCMCCManager.getMperferce().my_phone_number;
		isSimReady = ManagerSetActivity.checkSimState();
		isCMAccount = ManagerSetActivity.checkIsCMAccount();

		data = getArguments();
		if (data != null) {
			String num = data.getString("num");
			// The attribution text is cached under the number followed by "guishudi"; on a miss,
			// setNumAttribution fetches it over HTTP and fills the label later.
			String numAttribution = mCache.getAsString(num + guishudi);
			RunLogCat.i("AAA", "缓存key值：" + (num + guishudi));
			/******************** 号码归属地 **********/
			if (numAttribution == null) {
				setNumAttribution(num);
			} else {
				RunLogCat.i("AAA", "缓存numAttribution:" + numAttribution);
				tvNumAttribution.setText(numAttribution);
			}

			// A fresh Account replaces the shared one only when the label is still empty, or when
			// a different number arrives while connected. For example, a newly inflated view has
			// an empty label, so the number from the arguments is always taken.
			if ("".equals(tvAccount.getText().toString())
					|| (!num.equals(tvAccount.getText().toString()) && mConnState.isConnected())) {
				mPkgAccount = new Account();
				tvAccount.setText(num);
				mPkgAccount.setName(num);
			}
		}
	}

	/**
	 * Rebuilt on every onResume because onPause dismisses and nulls loadingDialog and
	 * wlanUrlNullDialog.
	 */
	private void initDialog() {
		loadingDialog = DialogUtils.createLoadingDialog(context, context.getString(R.string.wlan_loading));
		wlanUrlNullDialog = DialogUtils.wlanUrlNullDialog(context, new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_send_msg_cancel:
					wlanUrlNullDialog.dismiss();
					DialogUtils.dismissLoadingDialog(loadingDialog);
					break;
				case R.id.btn_send_msg_confirm:
					// Opens the SMS composer with recipient and body prefilled through
					// ACTION_SENDTO, leaving the actual send to the user.
					Uri smsToUri = Uri.parse("smsto:10086");
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					mIntent.putExtra("sms_body", "CXWLANLL");
					startActivity(mIntent);
					wlanUrlNullDialog.dismiss();
					DialogUtils.dismissLoadingDialog(loadingDialog);
					break;
				}
			}
		});
	}

	private TextView tvAccount;

	/**
	 * 根据查询结果刷新界面
	 */
	private void initViewData() {
		// Runs with either no result or a cached one. Values come from checkResultInfo; flow is
		// preferred over time when both exist.
		RunLogCat.i("XZZ_TEST", "ShowWlanFragment------initViewData()");
		btnManagerDetail.setEnabled(true);
		if (!isOpenWlan) {
			rlWlanTimeOut.setVisibility(View.GONE);
			rlWlanShowInfo.setVisibility(View.VISIBLE);
		} else {
			if (isNotTimeOut) {
				rlWlanTimeOut.setVisibility(View.GONE);
				rlWlanShowInfo.setVisibility(View.VISIBLE);
			} else {
				rlWlanTimeOut.setVisibility(View.VISIBLE);
				rlWlanShowInfo.setVisibility(View.GONE);
			}
			btnManagerDetail.setVisibility(View.VISIBLE);
			rlWlanNotOpen.setVisibility(View.GONE);
		}

		// =================WLAN 流量/时长查询===================
		if (checkResultInfo != null) {
			RunLogCat.i("XZZ_TEST", "ShowWlanFragment------checkResultInfo.toString():" + checkResultInfo.toString());

			wlanFlowTotal = checkResultInfo.getWlanFlow_total();
			wlanFlowLeft = checkResultInfo.getWlanFlow_left();
			wlanTimeTotal = checkResultInfo.getWlanTime_total();
			wlanTimeLeft = checkResultInfo.getWlanTime_left();

			// 有流量就先获取流量的值
			if (wlanFlowTotal != 0) {
				RunLogCat.i("XZZ_TEST", "ShowWlanFragment------有 WLAN 流量 wlanFlowTotal = " + wlanFlowTotal);
				rpbWlanDetail.setMax(wlanFlowTotal);
				rpbWlanDetail.setProgress(wlanFlowLeft);
				tvWlanFlowTotal.setText(wlanFlowTotal + "");
				tvWlanFlowTotalUnit.setText(checkResultInfo.getWlanFlowTotalUnit());
				tvWlanFlowLeft.setText(wlanFlowLeft + "");
				tvWlanFlowLeftUnit.setText(checkResultInfo.getWlanFlowLeftUnit());
			} else if (wlanTimeTotal != 0) {
				// For example, a time total of 800 exceeds 31 × 24 = 744 hours and goes to the
				// else branch below, while 720 is drawn normally.
				RunLogCat.i("XZZ_TEST", "ShowWlanFragment------只有 WLAN 时长流量 wlanTimeTotal = " + wlanTimeTotal);
				if (wlanTimeTotal <= 31f * 24) { // 如果总的时长小于一个月的总小时数，那么就说明时长获取正确
					rpbWlanDetail.setMax(wlanTimeTotal);
					rpbWlanDetail.setProgress(wlanTimeLeft);
					tvWlanFlowTotal.setText(wlanTimeTotal + "");
					tvWlanFlowTotalUnit.setText(checkResultInfo.getWlanTimeTotalUnit());
					tvWlanFlowLeft.setText(wlanTimeLeft + "");
					tvWlanFlowLeftUnit.setText(checkResultInfo.getWlanTimeLeftUnit());
				} else {
					// Clearing the flag here means the first-show dialog further down is skipped
					// for an unusable time total.
					SharedPreferencesUtils.setValue(context, "isShowWlanFirst", false);
					btnManagerDetail.setEnabled(false);
					if (TextUtils.isEmpty(mCache.getAsString("wlanTimeException"))) {
						showWlanTimeExceptionDialog();
						mCache.put("wlanTimeException", "WlanTime is Exception!", 86400);
					}
					// A full ring with dashes in place of numbers avoids showing a proportion
					// built from the bad value.
					rpbWlanDetail.setMax(100f);
					rpbWlanDetail.setProgress(100f);
					tvWlanFlowTotal.setText("--");
					tvWlanFlowTotalUnit.setText("小时/月");
					tvWlanFlowLeft.setText("--");
					tvWlanFlowLeftUnit.setText("小时");
				}
			} else {
				// Both totals are zero: the zero values are written with the flow units, and the
				// progress bar keeps whatever it held before.
				RunLogCat.i("XZZ_TEST", "ShowWlanFragment------开通 WLAN 业务,但没有 WLAN 流量: wlanTimeTotal = " + wlanTimeTotal);
				tvWlanFlowTotal.setText(wlanFlowTotal + "");
				tvWlanFlowTotalUnit.setText(checkResultInfo.getWlanFlowTotalUnit());
				tvWlanFlowLeft.setText(wlanFlowLeft + "");
				tvWlanFlowLeftUnit.setText(checkResultInfo.getWlanFlowLeftUnit());
			}

			// 系统 SharedPreferences 读取
			isShowWlanFirst = SharedPreferencesUtils.getValue(context, "isShowWlanFirst", true);
			// 第一次进入查询无限界面
			if (isShowWlanFirst) {
				// Shown on every redraw until the user taps the dialog button, which stores false
				// under this key.
				DialogUtils.dismissLoadingDialog(loadingDialog);
				showFirstShowWlanDialog(wlanFlowLeft, checkResultInfo.getWlanFlowLeftUnit(), wlanTimeLeft,
						checkResultInfo.getWlanTimeLeftUnit());
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Dialogs are built before the query listener is registered, because handler messages may
		// dismiss or show them.
		initDialog();
		// 注册电话号码状态改变时的监听
		LXWebViewUtil.initWebData(context, mHandler, null, 3);

		RunLogCat.i("XZZ_TEST", "ShowWlanFragment------onResume()");
		if (mPkgAccount != null && mPkgAccount.getName().trim() != null) {
			// A cached result lets the view draw immediately and suppresses the network query
			// below.
			checkResultInfo = (CheckResultInfo) mCache.getAsObject(mPkgAccount.getName());
		}
		initViewData();
		// 首先判断网络连接是否连接正常, 不正常直接显示界面, 不查询无线流量
		if (WLANUtils.checkNetwork(context, mCMCCManager)) {
			// Each query is paired with a delayed message 1007, so the loading dialog closes even
			// if no URL ever arrives.
			if (checkResultInfo == null && mPkgAccount != null) {
				RunLogCat.i("XZZ_TEST", "ShowWlanFragment---onResume()---mPkgAccount.getName() = " + mPkgAccount.getName());
				LXWebViewUtil.requestByPhoneNum(mPkgAccount.getName());
				loadingDialog = DialogUtils.showLoadingDialog(context, loadingDialog);
				mHandler.sendEmptyMessageDelayed(1007, 15000);
				RunLogCat.i("XZZ_TEST", "ShowWlanFragment---onResume()---send LX_MSG_TIMEOUT");
			}
		} else {
			ToastUtil.show(context, context.getString(R.string.internet_check_tips));
		}

		if (isUseUmeng) {
			MobclickAgent.onPageStart(this.getClass().getSimpleName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		RunLogCat.i("XZZ_TEST", "ShowWlanFragment------onPause()");
		DialogUtils.dismissLoadingDialog(loadingDialog);
		// A result with zero flow and zero time total is dropped from the cache, so the next
		// onResume queries again instead of reusing it.
		if (checkResultInfo != null && mPkgAccount != null && checkResultInfo.wlanFlow_total == 0
				&& checkResultInfo.wlanTime_total == 0) {
			mCache.remove(mPkgAccount.getName());
		}

		if (isShowWlanFirstDialog != null) {
			RunLogCat.e("XZZ_TEST", "isShowWlanFirstDialog dialog");
			isShowWlanFirstDialog.dismiss();
		}

		if (dialog != null) {
			RunLogCat.e("XZZ_TEST", "dissmiss dialog");
			dialog.dismiss();
		}

		if (progressDialog != null) {
			RunLogCat.e("XZZ_TEST", "progressDialog dialog");
			progressDialog.dismiss();
		}

		if (wlanUrlNullDialog != null) {
			RunLogCat.e("XZZ_TEST", "wlanUrlNullDialog dismiss");
			wlanUrlNullDialog.dismiss();
			// Nulled so showWlanUrlNullDialog does nothing until onResume builds a new one.
			wlanUrlNullDialog = null;
		}

		if (loadingDialog != null) {
			RunLogCat.e("XZZ_TEST", "loadingDialog dismiss");
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		LXWebViewUtil.unRegistTelephonyListener();
		// Stops the retry loop and pending URL loads while the fragment is not visible.
		mHandler.removeMessages(1004);
		mHandler.removeMessages(1002);
		mHandler.removeMessages(1005);

		if (isUseUmeng) {
			MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RunLogCat.i("XZZ_TEST", "ShowWlanFragment------onCreateView()");
		View view = inflater.inflate(R.layout.fragment_show_wlan, container, false);
		context = (ManagerSetActivity) getActivity();
		mCMCCManager = ((CMCCApplication) context.getApplication()).getCMCCManager();
		mCache = CMCCApplication.capp.getmCache();

		assignViews(view);
		setListener();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RunLogCat.i("XZZ_TEST", "ShowWlanFragment------onDetach()");
	}

	private void setListener() {
		btnOpenWlan.setOnClickListener(this);
		btnManagerDetail.setOnClickListener(this);
		btnUpdateWlan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open_wlan:
			RunLogCat.d("XZZ_TEST", "ShowWlanFragment------onClick()------开通 WLAN Button 被点击!");
			// 此处需要移除掉缓存信息
			openWLAN();
			// Removing the cached result makes the next onResume or refresh query the balance
			// again after the open request.
			mCache.remove(mPkgAccount.getName());
			break;
		case R.id.btn_manager_detail:
			RunLogCat.i("XZZ_TEST", "ShowWlanFragment------onClick()------套餐详情 Button 被点击!");
			webViewIntent = new Intent(context, WLANDetailActivity.class);
			RunLogCat.i("XZZ_TEST", "ShowWlanFragment------onClick()------mPkgAccount.getName() = "
					+ mPkgAccount.getName());
			webViewIntent.putExtra("phoneNum", mPkgAccount.getName());
			// Network availability is checked at click time and passed along for the detail screen
			// to use.
			webViewIntent.putExtra("isNetworkAvailable", WLANUtils.checkNetwork(context, mCMCCManager));
			startActivity(webViewIntent);
			break;
		case R.id.btn_update_wlan:
			if (WLANUtils.checkNetwork(context, mCMCCManager)) {
				// A refresh queries only when no result is held in memory; otherwise the tap does
				// nothing.
				if (checkResultInfo == null) {
					LXWebViewUtil.requestByPhoneNum(mPkgAccount.getName());
					loadingDialog = DialogUtils.showLoadingDialog(context, loadingDialog);
					mHandler.sendEmptyMessageDelayed(1007, 15000);
				}
			} else {
				ToastUtil.show(context, context.getString(R.string.internet_check_tips));
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RunLogCat.i("XZZ_TEST", "ShowWlanFragment------onDestroy()");
		if (webView != null) {
			// The WebView is detached from its parent before destroy so the layout no longer
			// references it.
			rlShowWlanAll.removeView(webView);
			webView.destroy();
		}
	}

	private void setNumAttribution(final String num) {
		// Cleared first so a previous number's attribution does not stay visible while the request
		// runs; the callback fills it in and caches it.
		tvNumAttribution.setText("");
		MobileBelongHtttp mNumAttribution = new MobileBelongHtttp();
		mNumAttribution.getMobileBelong(num, new MobileBelongHtttp.HttpCallBack() {

			@Override
			public void onSusscess(String data) {
				tvNumAttribution.setText(data);
				mCache.put(num + guishudi, data);
			}

			@Override
			public void onError(String msg) {
				RunLogCat.e("XZZ_TEST", msg);
			}
		});
	}

	private void openWLAN() {
		// The confirm path needs a ready SIM and a matching account. It logs a view event, stores
		// the success event name and command for handler message 1, sends the SMS, and posts a
		// 15-second fallback timeout. Cancel marks the service as not open.
		RunLogCat.i("XZZ_TEST", "ShowWlanFragment------openWLAN()");
		String tips;
		// Without a stored phone number, the alternate tip text is used instead of substituting
		// the number.
		if (myPhoneNumber != null && myPhoneNumber.length() > 0) {
			tips = getString(R.string.open_wlan_tips).replace(
					"$phoneNumber",
					mCMCCManager.getMperferce().my_phone_number == null ? "" : mCMCCManager.getMperferce().my_phone_number);
		} else {
			tips = getString(R.string.open_wlan_tips_nosim);
		}

		// 底部弹出某中国移动SIM卡可以开通中国移动无限上网业务dailog
		DialogCreatedTools.createDialogWithChoice(context, getString(R.string.open_wlan), tips, false,
				getString(R.string.ok), getString(R.string.cancel), new OnButtonClickListener() {

					@Override
					public void onOKClicked() {
						if (isSimReady) {
							if (isCMAccount) {
								HashMap<String, String> map;
								// 注册用户点击“开通中国移动无限上网”按钮事件, 发送短信 KTWLAN
								map = new HashMap<String, String>();
								map.put("SMSCommand", "KTWLAN");
								mCMCCManager.mobclickAgentOnEvent(context, "blWLANBusiness_View", map);
								// 发送短信
								uMengEventName = "blWLANBusiness_SMSSent";
								SMSCommand = "KTWLAN";
								mCMCCManager.sendSms("10086", "KTWLAN", "ShowWlanFragment",
										((CMCCApplication) context.getApplication()), mSmsReceiver, mHandler);
								// Set after sendSms so that handler message 1 accepts exactly one
								// result for this send.
								isSendSms = true;
								progressDialog = DialogCreatedTools.createProgressDialog(context, getString(R.string.tips),
										getString(R.string.send_ktwlan_sms), null, null);
								progressDialog.show();
								// Drops an earlier pending fallback so only one 15-second timeout
								// is queued per send.
								mHandler.removeMessages(1);
								Message msg = mHandler.obtainMessage(1, getText(R.string.sms_send_timeout));
								mHandler.sendMessageDelayed(msg, 15000);
							} else {
								Utils.createDialogWithChoice(context, getString(R.string.tips),
										getString(R.string.not_chinamobile_sim), true, getString(R.string.ok), null, null).show();
							}
						} else {
							DialogCreatedTools.showAlertDialog(context, context.getString(R.string.no_sim));
						}
					}

					@Override
					public void onCancelClicked() {
						isOpenWlan = false;
					}
				}).show();
	}

	// 短信发送接收器
	private SmsReceiver mSmsReceiver;

	/**
	 * Remaining flow is preferred. Remaining time is used only when flow left is 0, and when both
	 * are 0 no dialog is shown.
	 */
	private void showFirstShowWlanDialog(float wlanFlowLeft, String wlanFlowLeftUnit, float wlanTimeLeft,
			String wlanTimeLeftUnit) {
		// 已在显示则先关闭
		if (isShowWlanFirstDialog != null && isShowWlanFirstDialog.isShowing()) {
			SharedPreferencesUtils.setValue(context, "isShowWlanFirst", false);
			isShowWlanFirstDialog.dismiss();
		}

		if (wlanFlowLeft != 0) {
			isShowWlanFirstDialog = DialogUtils.isShowWlanFirstDialog(context, wlanFlowLeft, wlanFlowLeftUnit,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isShowWlanFirstDialog != null && isShowWlanFirstDialog.isShowing()) {
								SharedPreferencesUtils.setValue(context, "isShowWlanFirst", false);
								isShowWlanFirstDialog.dismiss();
							}

						}
					});
			isShowWlanFirstDialog.show();
		} else if (wlanTimeLeft != 0) {
			isShowWlanFirstDialog = DialogUtils.isShowWlanFirstDialog(context, wlanTimeLeft, wlanTimeLeftUnit,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isShowWlanFirstDialog != null && isShowWlanFirstDialog.isShowing()) {
								SharedPreferencesUtils.setValue(context, "isShowWlanFirst", false);
								isShowWlanFirstDialog.dismiss();
							}

						}
					});
			isShowWlanFirstDialog.show();
		}
	}

	/**
	 * Does nothing after onPause has nulled the dialog and before onResume rebuilds it.
	 */
	private void showWlanUrlNullDialog() {
		if (wlanUrlNullDialog != null) {
			wlanUrlNullDialog.show();
		}
	}

	private void showWlanTimeExceptionDialog() {

		if (wlanTimeExceptionDialog != null && wlanTimeExceptionDialog.isShowing()) {
			wlanTimeExceptionDialog.dismiss();
		}
		// A new dialog is created on each call; any one still showing is dismissed first so two
		// never stack.
		wlanTimeExceptionDialog = DialogUtils.wlanTimeExceptionDialog(context, new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_send_msg_cancel:
					wlanTimeExceptionDialog.dismiss();
					break;
				case R.id.btn_send_msg_confirm:
					Uri smsToUri = Uri.parse("smsto:10086");
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					mIntent.putExtra("sms_body", "CXWLANLL");
					startActivity(mIntent);
					wlanTimeExceptionDialog.dismiss();
					break;
				}
			}
		});
		wlanTimeExceptionDialog.show();
	}

	/**
	 * Because the account is shared, this affects every instance; onResume then skips both the
	 * cache read and the query, since each checks for null.
	 */
	public static void clearModule() {
		if (mPkgAccount != null) {
			mPkgAccount = null;
		}
	}
}
