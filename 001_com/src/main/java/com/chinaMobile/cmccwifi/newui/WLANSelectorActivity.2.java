package com.chinamobile.cmccwifi.newui;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.lingxi.CheckResultInfo;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CheckinModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.http.response.ResponseHeaderScoreNew;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.ACache;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.LXWebViewUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.utils.WebViewJS;
import java.util.List;

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {

	private final String tag = WLANSelectorActivity.class.getSimpleName();

	private WifiManager mWifiManager;
	private CMCCManager mManager;

	private PrivateApLoginView privateApLoginView;

	/**
	 * -1 means no list row is expanded.
	 */
	private int expandIndex = -1;

	private Dialog progressDialog;

	private List<ScanResult> allScanResult;
	private MScanResultModule setEnableNetscanResult = null;
	private MScanResultModule onClickNetscanResult = null;

	private PopupWindow toolPopupWindow;

	private CmccLoginView cmccLoginView = null;
	private CmccAutoLoginView cmccAutoLoginView = null;

	private ImageView check_in;// 签到入口
	private ImageView ivSeeting;
	private int windowWidth;
	Dialog d = null;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 更新AP列表
				updateApListMsg();
				break;

			case 2:// 关闭进度框
				if (null != progressDialog && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				break;

			case 3:
				try {
					// Returning here skips showing a dialog on a finishing activity, where adding
					// a window would throw.
					if (isFinishing()) {
						return;
					}
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// The failure dialog is shown only while the app runs in the foreground;
					// otherwise the reason is dropped after the progress dialog closes.
					if (mManager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND) {
						String failReason = (String) msg.obj;

						// msg.obj must carry a String failure reason; the dialog offers a single
						// OK button and no listener.
						WLANSelectorActivity.this.createDialogWithChoice(getString(R.string.tips), failReason, false, getString(R.string.ok), null, null).show();
					}
				} catch (Exception e) {
				}
				break;

			case 4:
				// The location-service prompt appears only when the scan list is empty, Wi-Fi is
				// on, GPS is off and it has not already been shown.
				if ((allScanResult == null || allScanResult.size() == 0) && mWifiManager.isWifiEnabled() && !isOpenGPS() && !isShow) {
					showDialog();
				}
				break;

			/** 连接超时提示 */
			case 6: {
				String ssid = WLANUtils.getConnectedAP(WLANSelectorActivity.this);
				// A null connected SSID means the attempt did not associate before the timeout; if
				// some AP is connected the pending entry is left untouched.
				if (null != setEnableNetscanResult && null == ssid) {
					if ("CMCC-AUTO".equals(setEnableNetscanResult.SSID)) {
						RunLogCat.i(tag, "auto连接失败，提示对话框3");
						showCmccAutoConnFailedUI(setEnableNetscanResult);
					} else if ("CMCC".equals(setEnableNetscanResult.SSID) && "EAP".equals(WLANUtils.getScanResultSecurity(setEnableNetscanResult.capabilities))) {
						RunLogCat.i(tag, "cmcc 自动认证  连接失败，提示对话框3");
						showCmccEAPConnFailedUI(setEnableNetscanResult);
					}
					// The entry is reset to DISCONNECTED whatever its SSID, so the list stops
					// showing it as connecting.
					setEnableNetscanResult.setmShowState(NetworkInfo.DetailedState.DISCONNECTED);
					updateApListMsg();
				}
				break;
			}

			/** 异常恢复 */
			case 7:
				String ssid = WLANUtils.getConnectedAP(WLANSelectorActivity.this);
				boolean isOrg = mManager.getOrgSsidCache().containsKey(ssid);
				GovBusinessStatusModule businessModule = (GovBusinessStatusModule) mManager.getOrgStateCache().get(ssid);
				// Recovery runs only when the utility decides the current SSID needs its login
				// state restored; the org flag and cached business state feed that decision.
				if (Utils.isNeedReturnBack(WLANSelectorActivity.this, mManager.getCmccState(), mManager.getMperferce(), ssid, isOrg, businessModule)) {
					RunLogCat.i(tag, "异常恢复");

					mManager.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(ssid, mManager.getMperferce(), isOrg, (GovBusinessStatusModule) mManager.getOrgStateCache().get(ssid));
					((CMCCApplication) getApplication()).turnDataToBackgroud(false);
					if (Constant.CMCC_FREE.equals(ssid) && Constant.FREE_TIME > 0) {// 免费
						// Remaining free time is the allowance minus time since the last free
						// login, e.g. FREE_TIME 3600000 and 4000000 ms elapsed gives -400000,
						// which triggers the timeout toast.
						long l = Constant.FREE_TIME - (System.currentTimeMillis() - mManager.getMperferce().last_logined_time_free);
						if (l <= 0) {
							ToastUtil.showOkLong(WLANSelectorActivity.this, getString(R.string.free_timeout_online));
						}
					}
				}
				break;

			case 13: {
				try {
					WLANSelectorActivity.this.createDialogWithChoice("加载失败", "网络异常，请重试。", true, "重试", "取消", new OnButtonClickListener() {
						@Override
						public void onOKClicked() {
							getFreeOrgBaidu();

						}

						@Override
						public void onCancelClicked() {
						}
					}).show();

				} catch (Exception e) {
				}
			}
			break;

			case 18:// 签到提示
				IsCheckInEnable();
				break;

			case 19:        // 显示或隐藏工具弹窗
				// This case toggles: it shows the popup when hidden and dismisses it otherwise,
				// including when the popup is null, which is not guarded on the dismiss path.
				if (toolPopupWindow != null && !toolPopupWindow.isShowing()) {
					int popWidth = ivSeeting.getMeasuredWidth();
					int popHeight = ivSeeting.getMeasuredHeight();
					// The negative x offset moves the popup left by half of the window width minus
					// the icon width, e.g. window 400 and icon 40 gives -180.
					toolPopupWindow.showAsDropDown(ivSeeting, -(windowWidth - popWidth) / 2, 0);
				} else {
					toolPopupWindow.dismiss();
				}
				break;

			case 101: {//签到成功后弹出DialogFragment
				CheckinModule checkModule = (CheckinModule) msg.obj;
				Bundle bundle = new Bundle();
				bundle.putSerializable("checkinMoudle", checkModule);
				bundle.putInt("ClickID", check_in.getId());
				// The same fragment instance is reused, so its arguments are replaced each time
				// and it is shown only when not already visible.
				checkinFragment.setArguments(bundle);

				if (!checkinFragment.isVisible()) {
					checkinFragment.show(getSupportFragmentManager(), "checkinSuccess");
				}
			}
			break;
			case 102: {
				if (null != msg.obj) {
					ResponseHeaderScoreNew obj = (ResponseHeaderScoreNew) msg.obj;
					//已经签到过
					if (obj.getCode() == 4101) {
						CheckinDialogFragment checkfragment = new CheckinDialogFragment();
						CheckinModule checkinModule = new CheckinModule();
						checkinModule.setCheckinedInfo(obj.getErrorMessage());
						Bundle checkinbundle = new Bundle();
						checkinbundle.putSerializable("checkinMoudle", checkinModule);
						checkinbundle.putInt("ClickID", check_in.getId());
						checkfragment.setArguments(checkinbundle);

						checkfragment.show(getSupportFragmentManager(), "checkinSuccess");

						//签到积分接口异常
					} else {
						ToastUtil.show(getParent(), getString(R.string.activities_check_in_fail));
						// The check-in button is re-enabled only on failure paths so the user can
						// retry.
						check_in.setEnabled(true);
					}
				} else {
					ToastUtil.show(getParent(), getString(R.string.score_no_internet));
					check_in.setEnabled(true);
				}

				break;
			}
			case 9:
				progressDialog = Utils.createProgressDialog(getParent(), getString(R.string.tips), "正在努力加载", null, null, true, null);

				try {
					progressDialog.show();
				} catch (Exception e) {

				}
				break;
			case 10:// 让展开的输入框重新获取焦点
				// Focus goes to the first open login view that has a focused field, checked in
				// this order; nothing happens when no row is expanded.
				if (expandIndex != -1 && null != privateApLoginView && null != privateApLoginView.getFoucsEditText()) {
					privateApLoginView.getFoucsEditText().requestFocus();
				} else if (expandIndex != -1 && null != cmccLoginView && null != cmccLoginView.getFoucsEditText()) {
					cmccLoginView.getFoucsEditText().requestFocus();
				} else if (expandIndex != -1 && null != cmccAutoLoginView && null != cmccAutoLoginView.getFoucsEditText()) {
					cmccAutoLoginView.getFoucsEditText().requestFocus();
					//定位光标到文本後
					cmccAutoLoginView.getFoucsEditText().setSelection(cmccAutoLoginView.getFoucsEditText().getText().length());

				}
				break;
			case 11: { // 免费及政务wifi进入登录页
				String currentAp = WLANUtils.getConnectedAP(WLANSelectorActivity.this);
				String phoneNum = "";
				// The phone number is read from the org cache only for a known org SSID; otherwise
				// it stays empty.
				if (!isFirstTimeORG(currentAp)) {
					phoneNum = ((GovBusinessStatusModule) mManager.getOrgStateCache().get(currentAp)).getPhone_num();
				}
				// A stored phone number means a login page without a password; an empty one falls
				// through to the branch that supplies the saved password.
				if (Constant.CMCC_FREE.equals(currentAp) && !"".equals(mManager.getMperferce().encrypted_free_phone_num) || (mManager.getOrgSsidCache().containsKey(currentAp) && !"".equals(phoneNum))) {
					if (Constant.CMCC_FREE.equals(currentAp)) {
						enterStatePageToLogin(Constant.CMCC_FREE, mManager.getMperferce().encrypted_free_phone_num, null, "password_mode_free");
					} else {
						enterStatePageToLogin(currentAp, phoneNum, null, "password_mode_free");
					}
				} else if (Constant.CMCC_FREE.equals(currentAp) && "".equals(mManager.getMperferce().encrypted_free_phone_num) || (mManager.getOrgSsidCache().containsKey(currentAp) && "".equals(phoneNum))) {
					if (Constant.CMCC_FREE.equals(currentAp)) {
						// Account slot 4 supplies the free-Wi-Fi phone number; a missing account
						// yields an empty name.
						Account account = AccountHelper.getInstance(WLANSelectorActivity.this).getAccount(4);
						String free_phone_num = account != null ? account.getName() : "";

						enterStatePageToLogin(Constant.CMCC_FREE, free_phone_num, mManager.getMperferce().encrypted_free_password, "password_mode_free");
					} else {
						enterStatePageToLogin(currentAp, phoneNum, ((GovBusinessStatusModule) mManager.getOrgStateCache().get(currentAp)).getEncrypted_password(), "password_mode_free");
					}
				}

				break;
			}
			case 12:

				onclickItem(onClickNetscanResult);
				break;
			case 14:
				enterStatePageToShow(null);
				break;

			case 15:
				d = Utils.createDialogWithChoice(getParent(), getParent().getString(R.string.tips), getParent().getString(R.string.no_internet), true, getParent().getString(R.string.ok), null, new OnButtonClickListener() {
					@Override
					public void onOKClicked() {
						d.dismiss();
					}

					@Override
					public void onCancelClicked() {

					}
				});
				d.show();
				break;
			case 33:
				onclickItem(onClickNetscanResult);
				break;
			case 54: {
				WLANActivityGroup wlan = (WLANActivityGroup) getParent();
				wlan.switchActivity("conn", false, "OFFER_WALL");
				break;
			}
			case 1002:// 按手机号发起请求
				LXWebViewUtil.requestByPhoneNum(phoneNum);
				// Each request bumps the counter that case 1004 checks to stop polling.
				index++;
				RunLogCat.i("XZZ_TEST", "WLANSelectorActivity-----LX_MSG_REQUEST:index = " + index);
				break;
			case 1004:
				// Polling repeats every 300 ms and gives up after 100 attempts, about 30 seconds,
				// then fills the text from whatever data is present.
				if (index < 100) {
					mHandler.sendEmptyMessageDelayed(1002, 300);
				} else {
					iniTextViewData();
				}
				break;
			case 1006:
				RunLogCat.i("XZZ_TEST", "WLANSelectorActivity-----LX_MSG_LOAD_URL_SUCCESS");

				//将查询到的对象保存至本地缓存
				checkResultInfo = WebViewJS.getCheckResultInfo();
				// The result is cached under the phone-number key for 3600 seconds, so repeat
				// lookups within an hour can skip the web request.
				mCache.put(cacheNum, checkResultInfo, 3600);
				RunLogCat.i("XZZ_TEST", "保存对象");
				iniTextViewData();
				break;
			case 1003:
				iniTextViewData();
				break;

			case 1005:
				mUrl = LXWebViewUtil.getmUrl();
				RunLogCat.i("XZZ_TEST", "WLANSelectorActivity-----MSG_LOAD_URL:url1 = " + mUrl);

				// The web view is loaded only when a non-empty URL was produced.
				if (!TextUtils.isEmpty(mUrl)) {
					RunLogCat.i("XZZ_TEST", "WLANSelectorActivity-----MSG_LOAD_URL:url2 = " + mUrl);

					LXWebViewUtil.intWebView(WLANSelectorActivity.this, mUrl, webView, mHandler, true);

				}
				break;
			}

		}

	};

	/**
	 * Counters used to throttle repeated IME hiding and list refresh requests.
	 */
	private int hideIMECount = 0;
	private int updateApListMsgCount = 0;

	private CheckResultInfo checkResultInfo;

	private String mUrl;
	private String phoneNum;
	private String cacheNum;
	private String netType = "";
	private int index;
	private WebView webView;
	private ACache mCache;
	CheckinDialogFragment checkinFragment;

	private boolean isShow;

}
