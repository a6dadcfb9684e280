/*
 * Drives the connection-status page for portal Wi-Fi networks: it starts logins and logouts on
 * worker threads and sends their results back to the UI through one main-thread Handler, whose
 * message codes act as a small state machine. loginStart chooses doLogin or doRoamLogin. Those
 * threads register their id with CMCCManager, call the manager's login, update shared CMCC state
 * and preferences, then post success, failure, roaming-prompt or end messages. A receiver
 * registered in onCreate turns online, offline and service login-failure broadcasts into the same
 * messages. MSG_TIMING reposts itself every second while connected to refresh the elapsed or
 * remaining time. Subclasses draw the UI through the abstract hooks.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.ForegroundActivity;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.business.FreeBizDownloadHelper;
import com.chinamobile.cmccwifi.business.FreePasswordHelper;
import com.chinamobile.cmccwifi.business.FreeRemainTimeHelper;
import com.chinamobile.cmccwifi.business.LogoutThread;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather;
import com.chinamobile.cmccwifi.business.SsidInfoDownloadHelper;
import com.chinamobile.cmccwifi.business.SsidInfoHelper;
import com.chinamobile.cmccwifi.datacollection.DataCollectionAgent;
import com.chinamobile.cmccwifi.datamodule.BaseResponseDataModule;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ConnStateModule;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.SsidFileInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.callback.LoadListener;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.http.response.VerifyCodeResponseHandler;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.NetworkManager;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ConnectStatusControler extends BaseConnectStatusControler {

	private String TAG = "ConnectStatusControler";

	ConnectivityManager mCM;

	WifiManager mWifiManager;

	CMCCManager mCMCCManager;

	/**
	 * Credentials taken from the launching Intent. The verify-code, roaming and timeout dialogs
	 * reuse them to retry. The free-login dialog replaces them when the user confirms new input.
	 */
	String phoneNumber;

	String password;

	/**
	 * Starts empty. loginedOperate fills it from Utils.imageType for non-roaming sessions.
	 */
	String imgType = "";

	/**
	 * Values stored in loginState, which starts at -1 for "no outcome". alreadyLogin sets
	 * LOGIN_ALREADY. The offline broadcast checks it before showing the "went offline, log in
	 * again" dialog and then resets it to -1.
	 */
	static final int LOGIN_FAILED = 0;

	static final int LOGIN_ALREADY = 1;

	/**
	 * Set in onCreate from the password_mode extra. It is forced to the free/org mode for the
	 * CMCC_FREE SSID and for SSIDs in the org cache. Retry dialogs pass it back into loginStart.
	 */
	int loginMode = ConstantDefine.MODE_STATIC_PWD;

	/**
	 * Set when the second-stage timeout cancels a login. While it is true, MSG_LOGIN_END and the
	 * failure dialogs are skipped, so a late result from the cancelled thread does not pop up.
	 * loginStart clears it for each new attempt.
	 */
	boolean isCancelLogin;

	/**
	 * True while a login attempt is in progress. The timeout messages, the receiver's online
	 * branch, onStart and onMainActivityResume test it. loginEnd and the receiver clear it.
	 */
	public boolean isLoging = false;

	/**
	 * True while a logout is in progress. Page refreshes in onStart, onMainActivityResume and the
	 * receiver are skipped while it or isLoging is set.
	 */
	public boolean isLogout = false;

	int loginState = -1;

	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

	/**
	 * Kept so the receiver can interrupt the running login thread when an online broadcast arrives
	 * mid-login.
	 */
	private Thread loginRunnable = null;

	private Thread loginRunnableRoma = null;

	/**
	 * Set by logout(). When true, a completed portal logout also exits the app through
	 * MainActivity.exitApp.
	 */
	boolean isExit = false;

	private static final int MSG_AUTO_UPDATE = 12;

	private static final int MSG_LOGOUT_SUCCESS = 5;

	private static final int MSG_LOGIN_FAILED = 6;

	private static final int MSG_ROAM_LOGIN_FAILED = 7;

	private static final int MSG_LOGIN_END = 14;

	public static final int MSG_ROAM_LOGIN_DIALOG = 8;

	public static final int MSG_FREE_LOGIN_DIALOG = 9;

	public static final int MSG_LOGIN_TIMEOUT = 10;

	public static final int MSG_UPDATEUI = 1;

	public static final int MSG_TIMING = 2;

	public static final int MSG_LOGIN_TIMEOUT_FAILED = 11;

	public static final int MSG_GET_PASSWORD_TIME_LIMIT = 20;

	private static final int MSG_LOGIN_SUCCESS = 19;

	private static final int MSG_LOGOUT_SUCCESS_TOAST = 22;

	private static final int MSG_LOGIN_SUCCESS_UPLOAD = 21;

	private static final int MSG_AUTO_OFFLINE_GUIDE = 24;

	private static final int MSG_LingXi_GUIDE_PAGE = 23;

	private static final int MSG_CMCC_PEAP_UPDATE = 50;

    /**
     * Delay before each timeout stage. MSG_LOGIN_TIMEOUT fires 15000 ms after a login starts and
     * only shows a "please wait" toast. It then arms MSG_LOGIN_TIMEOUT_FAILED for another 15000
     * ms, so a stuck login is cancelled about 30 s after it began.
     */
    static final int timeoutTime = 15000;

	/**
	 * Number attached to event uploads and to the free-time and SSID-info queries. It starts empty
	 * and is set when the free-login dialog's confirm button passes validation.
	 */
	String phoneNum = "";

	/**
	 * The one tracked dialog that dismissDialog and loginEnd close. Each new dialog assigned here
	 * replaces the reference, so only the most recent one can be dismissed through it.
	 */
	Dialog dialog;

	Dialog getPwdProgressDialog;

	/**
	 * Seconds left before the "get SMS password" link is enabled again. The click handler sets it
	 * to 15, and each MSG_GET_PASSWORD_TIME_LIMIT tick decrements it.
	 */
	int getPasswordTimeLimit = 0;

	TextView get_password;

	PackageManager pm;

	/**
	 * Set in onStart when the use_umeng preference is "1". It gates the MobclickAgent pause/resume
	 * calls and one logout analytics event.
	 */
	boolean isUseUmeng;

	/**
	 * Makes the time-limit reminder fire at most once per instance. notifyUserReachTime sets it,
	 * and both MSG_TIMING branches test it.
	 */
	private boolean hasRemindTime = false;

	/**
	 * Traffic meter from the state-change tool. It is refreshed whenever timing restarts, and
	 * getLogoutEvent reads its delta for the traffic figure.
	 */
	NetMeterModule netMeter;

	/**
	 * Login timestamp used by getLogoutEvent to work out the online duration. logout() sets it; 0
	 * means "use the event time instead".
	 */
	private long lastLoginedTimeFree;

	private long lastLoginedTimeWeb;

	/**
	 * Time the current free/org logout began. The logout callbacks subtract it from the finish
	 * time to report the logout duration in seconds.
	 */
	private long logoutStartTime;

	/**
	 * Every UI change from the worker threads and the receiver goes through this Handler. It is
	 * created in a field initializer while the activity is built, so it runs on the main thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Verify-code request failed. msg.obj may be null, in which case a default message is
			// used. Both OK and dismissing the dialog return to the AP list expanded on this SSID.
			case -1: {
				// 获取验证码失败
				VerifyCodeResponseHandler response = (VerifyCodeResponseHandler) msg.obj;
				String eMsg = null;
				if (response != null) {
					eMsg = response.getResponseHeader().getResultDesc();
				}
				if (eMsg == null) {
					eMsg = "验证码获取失败,请重新登录!";
				}
				dialog = createDialogWithChoice(getString(R.string.error_login), eMsg, true, getString(R.string.ok),
						null, new OnButtonClickListener() {
							@Override
							public void onOKClicked() {
								WLANActivityGroup nag = (WLANActivityGroup) getParent();
								nag.switchActivity("ap", false, null);
								nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
							}

							@Override
							public void onCancelClicked() {
							}
						});
				// 发生x操作返回主页面
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						WLANActivityGroup nag = (WLANActivityGroup) getParent();
						nag.switchActivity("ap", false, null);
						nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
					}
				});
				dialog.show();
				break;
			}
			// Verify code received. Its id is kept so that OK can retry loginStart with the same
			// stored credentials and mode, while the dialog shows the code image loaded from
			// verifyCodeUrl.
			case 0: {
				// 获取验证码成功
				VerifyCodeResponseHandler response = (VerifyCodeResponseHandler) msg.obj;
				String verifyCodeUrl = response.getVerifyCodeInfo().getVerifyCodeUrl();
				// The code id is stored statically on PortalAuthenticator so the next loginStart can send
				// it with the user's input.
				PortalAuthenticator.verifyCodeId = response.getVerifyCodeInfo().getVerifyCodeId();
				RunLogCat.i("VerifyCode", "verifyCodeUrl:  " + verifyCodeUrl);
				RunLogCat.i("VerifyCode", "verifyCodeId:  " + PortalAuthenticator.verifyCodeId);
				dialog = createDialogWithVerifyCode(getString(R.string.error_login), null, true,
						getString(R.string.ok), getString(R.string.cancel), new OnButtonClickListener() {
							@Override
							public void onOKClicked() {
								dismissDialog();
								loginStart(netType, phoneNumber, password, loginMode);
							}

							@Override
							public void onCancelClicked() {
								WLANActivityGroup nag = (WLANActivityGroup) getParent();
								nag.switchActivity("ap", false, null);
								nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
							}
						}, true, verifyCodeUrl);
				dialog.show();
				break;
			}
			// SMS-password countdown tick. While seconds remain, the link shows them, the counter
			// is decremented and the tick is reposted after 1 s. Starting from 15, the label goes
			// 15, 14 … 1 over 15 s, then the plain label returns and the link is enabled again.
			case MSG_GET_PASSWORD_TIME_LIMIT:
				if (getPasswordTimeLimit > 0) {
					get_password.setText("重新获取（$time）".replace("$time", String.valueOf(getPasswordTimeLimit)));
					getPasswordTimeLimit--;
					this.sendEmptyMessageDelayed(MSG_GET_PASSWORD_TIME_LIMIT, 1000);
				} else {
					get_password.setText("重新获取");
					get_password.setEnabled(true);
				}
				break;
			// Both codes run the post-login work without the update check. onStart sends them for
			// CMCC-AUTO and CMCC PEAP sessions that were already online.
			case MSG_CMCC_PEAP_UPDATE:
				loginedOperate(false);
				break;
			case MSG_AUTO_UPDATE:
				loginedOperate(false);
				break;
			// Sent 5 s after a successful login. The event upload runs on its own thread so
			// network I/O stays off the main thread. If an org status is cached for this SSID, the
			// header is built as an org request with that phone number.
			case MSG_LOGIN_SUCCESS_UPLOAD:
				Utils.writeLog("登录成功后，进行上传上报");
				new Thread() {

					@Override
					public void run() {
						boolean isOrg = false;
						String orgPhoneNum = "";
						GovBusinessStatusModule orgStatus = mCMCCManager.getOrgStateCache().get(netType);
						if (orgStatus != null) {
							isOrg = true;
							orgPhoneNum = orgStatus.getPhone_num();
						}
						RequestHeaderModule header = RequestHeaderModule.initRequestHeader(ConnectStatusControler.this,
								mCMCCManager.getCmccState().isRoaming(), mCMCCManager.getMperferce(), netType, isOrg,
								orgPhoneNum);
						DataCollectionAgent.doEventUpload(ConnectStatusControler.this, header);
					}
				}.start();
				break;
			case MSG_LOGOUT_SUCCESS:
				dismissDialog();
				updateDisplay();
				break;

			// Roaming login failed; msg.obj holds the roaming error text from doRoamLogin. It is
			// ignored once the user or the timeout has cancelled the login.
			case MSG_ROAM_LOGIN_FAILED:
				if (!isCancelLogin) {
					dismissDialog();
					// 通常不应该出现，保护
					if (isFinishing()) {
						return;
					}
					Utils.writeLog("MSG_ROAM_LOGIN_FAILED   tips!!!");
					// 通常不应该出现，保护
					if (isFinishing()) {
						return;
					}
					try {
						loginFailedUIUpdate();
						dialog = createDialogWithChoice(getString(R.string.error_login), (String) msg.obj, true,
								getString(R.string.ok), "打印日志", new OnButtonClickListener() {
									@Override
									public void onOKClicked() {
										WLANActivityGroup nag = (WLANActivityGroup) getParent();
										nag.switchActivity("ap", false, null);
										nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
									}

									@Override
									public void onCancelClicked() {
										Thread logRunnable = new Thread() {
											@Override
											public void run() {
											}
										};
										logRunnable.start();
									}
								});
						dialog.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								WLANActivityGroup nag = (WLANActivityGroup) getParent();
								nag.switchActivity("ap", false, null);
								nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
							}

						});

						dialog.show();
					} catch (Exception e) {

					}
				}
				break;
			// Portal login failed. arg1 carries the portal result code and obj carries the display
			// text. Codes 114, 112 and 113 ask for a verification code instead of showing the
			// error. The handler passes itself, and cases 0 and -1 read a
			// VerifyCodeResponseHandler from msg.obj.
			case MSG_LOGIN_FAILED:
				if (!isCancelLogin) {
					dismissDialog();
					// 通常不应该出现，保护
					if (isFinishing()) {
						return;
					}
					Utils.writeLog("MSG_LOGIN_FAILED   tips!!!");
					// 通常不应该出现，保护
					if (isFinishing()) {
						return;
					}
					String eMsg = msg.obj.toString();
					int resultCode = msg.arg1;
					try {
						// AcquireVerifyCodeURL is parsed out of the stored portal URL. If that URL
						// is empty, VerifyUrl stays null.
						String AllUrl = CMCCApplication.capp.getCMCCManager().getMperferce().portal_url;
						String VerifyUrl = null;
						if (!AllUrl.equals("")) {
							VerifyUrl = Utils.restoreParams(AllUrl).get("AcquireVerifyCodeURL");
						}
						loginFailedUIUpdate();
						if (resultCode == 114) {
							// 本次登录需要验证码
							RunLogCat.i("VerifyCode", "本次登录需要验证码");
							mCMCCManager.getVerifyCode(this, VerifyUrl, 1, 2);
						} else if (resultCode == 112) {
							// 验证码错误
							RunLogCat.i("VerifyCode", "验证码错误");
							mCMCCManager.getVerifyCode(this, VerifyUrl, 1, 2);
						} else if (resultCode == 113) {
							// 验证码错误
							RunLogCat.i("VerifyCode", "验证码错误");
							mCMCCManager.getVerifyCode(this, VerifyUrl, 1, 2);
						} else {
							dialog = createDialogWithChoice(getString(R.string.error_login), eMsg,
									true, getString(R.string.ok), null, new OnButtonClickListener() {
										@Override
										public void onOKClicked() {
											WLANActivityGroup nag = (WLANActivityGroup) getParent();
											nag.switchActivity("ap", false, null);
											nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
										}

										@Override
										public void onCancelClicked() {
										}
									});
							dialog.setOnCancelListener(new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									WLANActivityGroup nag = (WLANActivityGroup) getParent();
									nag.switchActivity("ap", false, null);
									nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
								}

							});
							dialog.show();
						}
					} catch (Exception e) {

					}
				}
				break;
			// The portal answered that this is a roaming network. Pending timeouts are cleared
			// because the user now has to decide, and the state is marked as roaming. The SSID and
			// the formatted roaming rate are put into the tip text.
			case MSG_ROAM_LOGIN_DIALOG:
				dismissDialog();
				myHandler.removeMessages(MSG_LOGIN_TIMEOUT);
				myHandler.removeMessages(MSG_LOGIN_TIMEOUT_FAILED);
				mCMCCManager.getCmccState().setRoaming(true);
				if (!isFinishing()) {
					try {
						createDialogWithChoice(getString(R.string.tips),
								getString(R.string.roam_login_tips).replace("$ssid", netType).replace("$expenses",
										RoamingTools.formatRateShort(getParent(),
												RoamingTools.getRoamingInfo(ConnectStatusControler.this, netType))),
								false, getString(R.string.ok), getString(R.string.cancel), new OnButtonClickListener() {
									@Override
									public void onOKClicked() {
										romaReminderDialog_click_ok_UIUpdate();
										// A pre-login result of 5 means PortalAuthenticator is
										// holding a login wait. It is released and reset to -1
										// before the retry, which always uses the static-password
										// mode.
										if (mCMCCManager.getFrontGroudWlanStateChangeTool().getCmccState()
												.getPerLoginResult() == 5) {
											PortalAuthenticator.getInstance(mCMCCManager.getFrontGroudWlanStateChangeTool())
													.releaseLoginWait();
											mCMCCManager.getFrontGroudWlanStateChangeTool().getCmccState()
													.setPerLoginResult(-1);
										}
										loginStart(netType, phoneNumber, password, ConstantDefine.MODE_STATIC_PWD);
									}

									@Override
									public void onCancelClicked() {
										loginEnd();
									}
								}).show();
					} catch (Exception e) {

					}
				}
				break;
			// Free/org login was rejected with code 3. The timeouts are cleared and the
			// phone/password dialog is shown so the user can enter new credentials.
			case MSG_FREE_LOGIN_DIALOG:
				dismissDialog();
				myHandler.removeMessages(MSG_LOGIN_TIMEOUT);
				myHandler.removeMessages(MSG_LOGIN_TIMEOUT_FAILED);
				if (!isFinishing()) {
					try {
						freePhonePwdDialog();
					} catch (Exception e) {

					}
				}
				break;
			case MSG_LOGOUT_SUCCESS_TOAST:
				logoutSuccessToast(netTypeSecurity);
				break;
			case MSG_LingXi_GUIDE_PAGE:
				Intent showGuidePage = new Intent(ConnectStatusControler.this, LingXiIntroActivity.class);
				startActivity(showGuidePage);
				break;
			// If the device is on the open "CMCC" network and not on its PEAP variant, the logout
			// toast is shown using the connected AP's security instead of redrawing the page. In
			// every other case the page is redrawn.
			case MSG_UPDATEUI: {
				String tempSSID = WLANUtils.getConnectedAP(ConnectStatusControler.this);
				if (!TextUtils.isEmpty(tempSSID) && "CMCC".equals(tempSSID)
						&& !WLANUtils.isConnectToCMCCPEAP(ConnectStatusControler.this)) {
					ScanResult connectedResult = WLANUtils.getConnectionResult(ConnectStatusControler.this);
					logoutSuccessToast(WLANUtils.getScanResultSecurity(connectedResult));
				} else {
					updateDisplay();
				}
				break;
			}
			// Timer tick. While the SSID is connected, ordinary SSIDs count up the time online and
			// free/org SSIDs count down their quota, and the tick reposts itself every second.
			// Once disconnected, the last value is shown frozen, the display is refreshed and the
			// tick is not reposted.
			case MSG_TIMING: {
				RunLogCat.i(TAG, "继续计时...");
				ConnStateModule connState = mCMCCManager.getCmccState().getmConnState();
				if (connState.isConnected(ConnectStatusControler.this, netType)) {
					if (!netType.equals(Constant.CMCC_FREE) && !mCMCCManager.getOrgSsidCache().containsKey(netType)) {
						// If the state tool is not counting (isCounting false), elapsed time is
						// recomputed here as now minus the connection's begin time and stored back
						// into the shared state.
						boolean isTimeReceiver = mCMCCManager.getFrontGroudWlanStateChangeTool().isCounting();
						long time = mCMCCManager.getCmccState().getLoginedTime();
						RunLogCat.i(TAG, "定时器是否收到了而消息:" + isTimeReceiver);
						if (!isTimeReceiver) {
							time = System.currentTimeMillis() - connState.getBeginCountTime();
							mCMCCManager.getCmccState().setLoginedTime(time);
						}
						// The reminder needs the feature on, no earlier reminder, a positive limit
						// and the limit reached. Example: a limit of 30 with time 1,800,000 ms
						// gives 30 minutes, so it fires and logs out.
						if (mCMCCManager.getMperferce().is_remind_time_limit_on && !hasRemindTime
								&& mCMCCManager.getMperferce().remind_time_limit_min > 0
								&& mCMCCManager.getMperferce().remind_time_limit_min <= convertTimeToMin(time)) {
							notifyUserReachTime();
						}
						String timeStr = Utils.dateFormat(time);
						timingUIUpdate(timeStr, true, isTimeReceiver);
					} else {
						// Remaining quota = allowance − (now − last login). Org SSIDs with cached
						// state use their own login time and ORG_TIME. Example: FREE_TIME
						// 3,600,000 ms and a login 600,000 ms ago leave 3,000,000 ms, shown as 50
						// minutes. Negative values show as zero.
						long loginedTime = mCMCCManager.getMperferce().last_logined_time_free;
						long getTime = Constant.FREE_TIME;
						if (mCMCCManager.getOrgSsidCache().containsKey(netType)
								&& mCMCCManager.getOrgStateCache().get(netType) != null) {
							loginedTime = mCMCCManager.getOrgStateCache().get(netType).getLast_logined_time();
							getTime = Constant.ORG_TIME;
						}
						if (getTime > 0) {
							long time = getTime - (System.currentTimeMillis() - loginedTime);
							if (time <= 0) {
								time = 0;
							}
							// Remaining time is capped at one hour. When the cap applies, the
							// current time is written back as the preference value so the
							// countdown restarts from now; the last_logined_time_free key is set
							// only for the CMCC_FREE SSID.
							if (time >= 3600000) {
								time = 3600000;
								CMCCKeyValueList updateMap = new CMCCKeyValueList();
								CMCCEntity prefKeyValue = new CMCCEntity();
								if (netType.equals(Constant.CMCC_FREE)) {
									prefKeyValue.setKey("last_logined_time_free");
								}
								prefKeyValue.setValue(System.currentTimeMillis());
								updateMap.getUpdateList().add(prefKeyValue);
								((CMCCApplication) getApplication()).updatePerferce(updateMap);
							}
							String timeStr = Utils.dateFormat(time);
							timingUIUpdate(timeStr, true, false);
						}
					}
					sendMessageDelayed(obtainMessage(MSG_TIMING), 1000);
				} else {
					// Disconnected ordinary SSID. The frozen elapsed time is shown only when no AP
					// or this same AP is still associated. The zero-to-now replacement of the
					// login and logout times below affects only the log line.
					if (!netType.equals(Constant.CMCC_FREE) && !mCMCCManager.getOrgSsidCache().containsKey(netType)) {
						String connedAP = WLANUtils.getConnectedAP(ConnectStatusControler.this);
						if (connedAP == null || "".equals(connedAP) || connedAP.equals(netType)) {
							Long loginTime = connState.getLoginTimeLong();
							if (loginTime.longValue() == 0) {
								loginTime = System.currentTimeMillis();
							}
							Long logoutTime = connState.getLogoutTimeLong();
							if (logoutTime.longValue() == 0) {
								logoutTime = System.currentTimeMillis();
							}
							long time = mCMCCManager.getCmccState().getLoginedTime();
							if (mCMCCManager.getMperferce().is_remind_time_limit_on && !hasRemindTime
									&& mCMCCManager.getMperferce().remind_time_limit_min > 0
									&& mCMCCManager.getMperferce().remind_time_limit_min <= convertTimeToMin(time)) {
								notifyUserReachTime();
							}
							timingUIUpdate(Utils.dateFormat(time), false, false);
							Utils.writeLog("LogoutTimeLong:" + logoutTime + "    LoginTimeLong:" + loginTime);
						}
					} else {
						// Disconnected free/org SSID. The same countdown as the connected branch
						// is used, but it is reported as not connected.
						long loginedTime = mCMCCManager.getMperferce().last_logined_time_free;
						long getTime = Constant.FREE_TIME;
						if (mCMCCManager.getOrgSsidCache().containsKey(netType)
								&& mCMCCManager.getOrgStateCache().get(netType) != null) {
							loginedTime = mCMCCManager.getOrgStateCache().get(netType).getLast_logined_time();
							getTime = Constant.ORG_TIME;
						}
						if (getTime > 0) {
							long time = getTime - (System.currentTimeMillis() - loginedTime);
							if (time <= 0) {
								time = 0;
							}
							if (time >= 3600000) {
								time = 3600000;
								CMCCKeyValueList updateMap = new CMCCKeyValueList();
								CMCCEntity prefKeyValue = new CMCCEntity();
								if (netType.equals(Constant.CMCC_FREE)) {
									prefKeyValue.setKey("last_logined_time_free");
								}
								prefKeyValue.setValue(System.currentTimeMillis());
								updateMap.getUpdateList().add(prefKeyValue);
								((CMCCApplication) getApplication()).updatePerferce(updateMap);
							}
							String timeStr = Utils.dateFormat(time);
							timingUIUpdate(timeStr, false, false);
						}
					}
					updateDisplay();
				}
				break;
			}
			// First timeout stage. Only a login still in progress is affected: the progress dialog
			// is closed, a wait tip is shown and the final stage is armed.
			case MSG_LOGIN_TIMEOUT:
				if (isLoging && !isFinishing()) {
					mCMCCManager.mobclickAgentOnEvent(ConnectStatusControler.this, "loginTimeOut", null);
					dismissDialog();
					ToastUtil.showLongTip(ConnectStatusControler.this, getString(R.string.wait_tips2));
					myHandler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT_FAILED, timeoutTime);
				}
				break;
			// Final timeout stage. The manager cancels the login and isCancelLogin hides any late
			// result. Free/org logins report freeLoginFail with code -2. The dialog offers Retry,
			// which reruns loginStart in the same mode, or a return to the AP list.
			case MSG_LOGIN_TIMEOUT_FAILED:
				if (isLoging && !isFinishing()) {
					isCancelLogin = true;
					mCMCCManager.cancelLogin(ConnectStatusControler.this);
					loginState = LOGIN_FAILED;
					loginFailedUIUpdate();
					if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
						EventInfoModule eventInfoModule = new EventInfoModule();
						Map<String, String> map = mCMCCManager.getCmccState().getFreeBiz();
						eventInfoModule.setEventId("-1");
						eventInfoModule.setInfId("freeLoginFail");
						eventInfoModule.setEventMessage(map.get("resourceCode") + ";" + map.get("activityCode") + ";"
								+ map.get("resourceid") + ";-2;登录失败超时;" + map.get("adType"));
						EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, phoneNum, eventInfoModule,
								map.get("wlanacname"), map.get("wlanacip"), map.get("wlanuserip"));
					}
					dialog = createDialogWithChoice(getString(R.string.error_login),
							getString(R.string.error_login_timeout), false, getString(R.string.retry),
							getString(R.string.cancel), new OnButtonClickListener() {
								@Override
								public void onOKClicked() {
									dismissDialog();
									// Same pre-login wait release as in the roaming prompt, so the
									// retried login is not blocked by the earlier attempt.
									if (mCMCCManager.getFrontGroudWlanStateChangeTool().getCmccState()
											.getPerLoginResult() == 5) {
										PortalAuthenticator
												.getInstance(
														mCMCCManager.getFrontGroudWlanStateChangeTool())
												.releaseLoginWait();
										mCMCCManager.getFrontGroudWlanStateChangeTool().getCmccState()
												.setPerLoginResult(-1);
									}
									loginStart(netType, phoneNumber, password, loginMode);
								}

								@Override
								public void onCancelClicked() {
									WLANActivityGroup nag = (WLANActivityGroup) getParent();
									nag.switchActivity("ap", false, null);
									nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
								}
							});
					dialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							WLANActivityGroup nag = (WLANActivityGroup) getParent();
							nag.switchActivity("ap", false, null);
							nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
						}
					});
					try {
						dialog.show();
					} catch (Exception e) {

					}
				}
				break;
			// Skipped after a cancel, so a thread finishing after the timeout does not reset a UI
			// the timeout dialog now owns.
			case MSG_LOGIN_END:
				if (!isCancelLogin) {
					loginEnd();
				}
				break;
			// loginEnd first updates the UI and starts timing. The free/org success report then
			// runs on a worker thread so its upload does not block the main thread.
			case MSG_LOGIN_SUCCESS:
				loginEnd();
				mCMCCManager.handleSuccessNotify(R.string.notify_find_cmcc_and_logined, netType);

				new Thread() {
					@Override
					public void run() {
						// 免费WLAN认证成功添加相应的上报
						if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
							EventInfoModule eventInfoModule = new EventInfoModule();
							Map<String, String> map = mCMCCManager.getCmccState().getFreeBiz();
							eventInfoModule.setEventId("-1");
							eventInfoModule.setInfId("freeLoginSuccess");
							eventInfoModule.setEventMessage(map.get("resourceCode") + ";" + map.get("activityCode") + ";"
									+ map.get("resourceid") + ";" + map.get("adType"));
							EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, phoneNum,
									eventInfoModule, map.get("wlanacname"), map.get("wlanacip"), map.get("wlanuserip"));
							// 友盟统计
							mCMCCManager.mobclickAgentOnEvent(ConnectStatusControler.this, "freeLoginSuccess", null);
						}
					}
				}.start();

				break;
			}
		}
	};

	/**
	 * Turns service broadcasts into page updates. The actions are registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver reflashPage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Online detected. The manager is fetched again from the application. When the page is
			// idle, last usage is restored if Utils.isNeedReturnBack says so, then timing
			// restarts; dispatchMessage runs the UI update synchronously instead of queueing it.
			if (ConstantDefine.ACTION_DETECONLINE.equals(action)) {
				RunLogCat.i(TAG, "刷新页面");
				mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
				if (!isLoging && !isLogout) {
					boolean isORGSSID = mCMCCManager.getOrgSsidCache().containsKey(netType);
					if (Utils.isNeedReturnBack(ConnectStatusControler.this, mCMCCManager.getCmccState(),
							mCMCCManager.getMperferce(), netType, isORGSSID, mCMCCManager.getOrgStateCache().get(netType))) {
						mCMCCManager.getFrontGroudWlanStateChangeTool().restoreLastUsage(netType,
								mCMCCManager.getMperferce(), isORGSSID, mCMCCManager.getOrgStateCache().get(netType));
					}
					netMeter = mCMCCManager.getFrontGroudWlanStateChangeTool().getNetMeter();
					myHandler.removeMessages(MSG_TIMING);
					myHandler.removeMessages(MSG_UPDATEUI);
					myHandler.sendEmptyMessageDelayed(MSG_TIMING, 50);
					myHandler.dispatchMessage(myHandler.obtainMessage(MSG_UPDATEUI));
				} else if (isLoging) {
					Utils.writeLog("登陆过程中检测到已在线");
					boolean isORGSSID = mCMCCManager.getOrgSsidCache().containsKey(netType);
					if (Utils.isNeedReturnBack(ConnectStatusControler.this, mCMCCManager.getCmccState(),
							mCMCCManager.getMperferce(), netType, isORGSSID, mCMCCManager.getOrgStateCache().get(netType))) {
						mCMCCManager.getFrontGroudWlanStateChangeTool().restoreLastUsage(netType,
								mCMCCManager.getMperferce(), isORGSSID, mCMCCManager.getOrgStateCache().get(netType));
					}
					int perlogin = mCMCCManager.getCmccState().getPerLoginResult();
					boolean isconnected = WLANUtils.isAPConnected2(ConnectStatusControler.this, netType);
					netMeter = mCMCCManager.getFrontGroudWlanStateChangeTool().getNetMeter();
					myHandler.sendEmptyMessage(MSG_LOGIN_END);
					if (perlogin == 0 && isconnected
							&& !mCMCCManager.getCmccState().getmConnState().isConnected(ConnectStatusControler.this, netType)) {
						Utils.writeLog("非客户端登陆");
						alreadyLogin();
					}
					if (loginRunnableRoma != null) {
						loginRunnableRoma.interrupt();
					}
					if (loginRunnable != null) {
						loginRunnable.interrupt();
					}
					isLoging = false;
					mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
					mCMCCManager.updateCmccStateForAidl();
					((CMCCApplication) getApplication()).turnDataToBackgroud(false);
				}
			} else if (ConstantDefine.ACTION_LOGIN_FALSE_ONSERVICE.equals(action)) {
				isLoging = false;
				myHandler.sendEmptyMessage(MSG_LOGIN_END);
				String errorMessage = intent.getStringExtra("loginfalseMsg");
				Message msg = myHandler.obtainMessage(MSG_LOGIN_FAILED, 0, 0, errorMessage);
				myHandler.sendMessageDelayed(msg, 100);
			} else if (ConstantDefine.ACTION_DETECOFFLINE.equals(action)) {
				// A pre-login result of 2 combined with LOGIN_ALREADY means a session started
				// outside this client has dropped. The prompt is shown only for CMCC or CMCC-WEB
				// and not when the last CMCC login type was the free one. Either button returns to
				// the AP list.
				if (mCMCCManager.getCmccState().getPerLoginResult() == 2 && loginState == LOGIN_ALREADY) {
					loginState = -1;
					if ("CMCC".equals(netType) || "CMCC-WEB".equals(netType)) {
						dialog = createDialogWithChoice(getString(R.string.tips), netType + "已下线，请重新登录！", true,
								getString(R.string.ok), "取消", new OnButtonClickListener() {
									@Override
									public void onOKClicked() {
										WLANActivityGroup nag = (WLANActivityGroup) getParent();
										nag.switchActivity("ap", false, null);
										nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
									}

									@Override
									public void onCancelClicked() {
										WLANActivityGroup nag = (WLANActivityGroup) getParent();
										nag.switchActivity("ap", false, null);
										nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
									}
								});
						if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE != mCMCCManager.getMperferce().last_open_cmcc_login_type) {
							dialog.show();
						}
					}
				}
				updateDisplay();
				myHandler.removeMessages(MSG_TIMING);
				myHandler.removeMessages(MSG_UPDATEUI);
				myHandler.sendEmptyMessageDelayed(MSG_TIMING, 50);
				myHandler.dispatchMessage(myHandler.obtainMessage(MSG_UPDATEUI));
			}
		}
	};

	/**
	 * Starts a login attempt: it resets the cancel flag and loginState and shows the logging-in
	 * UI. Free/org mode always proceeds, computing a try flag on a worker thread first. Other
	 * modes need Utils.isCMCCConnected; otherwise only the UI hooks run and isLoging stays false.
	 * Roaming state or a roaming SSID selects doRoamLogin.
	 */
	private void loginStart(String netType, String pNum, String password, int login_mode) {
		// 认证前清除通知
		NotificationManager mNfm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNfm.cancel(100);

		// 登录设为不取消 ：更新登录状态
		isCancelLogin = false;

		loginState = -1;
		loginStartBefore();
		loginingUIUpdate();

		if (login_mode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
			isLoging = true;
			new Thread() {
				@Override
				public void run() {
					// The try flag comes from the phone number and two keys resolved by
					// Utils.getTryFlagKey. It is computed off the main thread, and the timeout is
					// armed from there before doLogin starts its own thread.
					String tryFlag = Utils.getTryFlag(pNum,
							Utils.getTryFlagKey(ConnectStatusControler.this, "5B9C03B5AB367B1C6A577BC267ABBB62DDAF438276FC3A85"),
							Utils.getTryFlagKey(ConnectStatusControler.this, "29148D9A7ADEE119DDAF438276FC3A85"));
					myHandler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, timeoutTime);
					((MainActivity) getParent().getParent()).setLogoutCount(0);
					doLogin(pNum, password, login_mode, tryFlag);
				}
			}.start();
		} else if (Utils.isCMCCConnected(this, netType)) {
			isLoging = true;
			myHandler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, timeoutTime);
			// The logout counter is reset so that a later logout failure again offers a retry
			// before offering to exit.
			MainActivity ma = ((MainActivity) getParent().getParent());
			ma.setLogoutCount(0);
			if (mCMCCManager.getCmccState().isRoaming()
					|| RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(), netType))
				doRoamLogin(pNum, password, netType);
			else
				doLogin(pNum, password, login_mode, null);
		}
	}

	/**
	 * Runs one portal login on a new thread. After the call, the AP connection is checked before
	 * the result code is looked at. Result 1 is success, -1 is failure, 2 asks for roaming, and
	 * any other value is resolved from the current online state. Every path ends by posting
	 * messages to myHandler, never by touching views directly.
	 */
	private void doLogin(final String pNum, final String password, final int loginMode, final String tryFlag) {
		loginRunnable = new Thread() {
			@Override
			public void run() {
				// The thread id is registered again inside run(); the -1 branch compares against
				// it so that a superseded attempt drops its failure silently.
				mCMCCManager.setVaildLoginTreadId(this.getId());
				int result;

				RunLogCat.i(TAG, "loging  TreadId=" + this.getId() + "  netType=" + netType + "  loginMode=" + loginMode);
				Utils.writeLog(TAG + " loging  TreadId=" + this.getId() + "  netType=" + netType + "  loginMode="
						+ loginMode);

				if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
					EventInfoModule eventInfoModule = new EventInfoModule();
					Map<String, String> map = mCMCCManager.getCmccState().getFreeBiz();
					eventInfoModule.setEventId("-1");
					eventInfoModule.setInfId("freeLogin");
					eventInfoModule.setEventMessage(map.get("resourceCode") + ";" + map.get("activityCode") + ";"
							+ map.get("resourceid") + ";" + map.get("adType"));
					EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, phoneNum, eventInfoModule,
							map.get("wlanacname"), map.get("wlanacip"), map.get("wlanuserip"));
				}

				result = mCMCCManager.login(((CMCCApplication) getApplication()), pNum, password, loginMode, tryFlag,
						netType, false);

				RunLogCat.i(TAG, " Login  result: " + result + "  TreadId=" + this.getId() + "  netType=" + netType);
				Utils.writeLog(" Login  result: " + result + "  TreadId=" + this.getId() + "  netType=" + netType);
				// 检查当前wifi是否断开了
				if (!WLANUtils.isAPConnected2(ConnectStatusControler.this, netType)) {
					myHandler.sendEmptyMessage(MSG_LOGIN_END);
					Utils.writeLog("WLAN网络已断开，登录失败       netType=" + netType);
					mCMCCManager.getCmccState().getmConnState()
							.setConnStatus(ConnectStatusControler.this, false, netType);
					mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
					mCMCCManager.updateCmccStateForAidl();
					((CMCCApplication) getApplication()).turnDataToBackgroud(false);
					if (!isFinishing()) {
						Message msg = myHandler.obtainMessage(MSG_LOGIN_FAILED, 0, 0, "登录失败，" + netType + "已断开");
						myHandler.sendMessageDelayed(msg, 100);
					}
					if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
						EventInfoModule eventInfoModule = new EventInfoModule();
						Map<String, String> map = mCMCCManager.getCmccState().getFreeBiz();
						eventInfoModule.setEventId("-1");
						eventInfoModule.setInfId("freeLoginFail");
						eventInfoModule.setEventMessage(map.get("resourceCode") + ";" + map.get("activityCode") + ";"
								+ map.get("resourceid") + ";-1;WLAN网络已断开，登录失败;" + map.get("adType"));
						EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, pNum, eventInfoModule,
								map.get("wlanacname"), map.get("wlanacip"), map.get("wlanuserip"));
					}
				} else if (result == 1) {
					mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
					mCMCCManager.getCmccState().setPerLoginResult(0);

					if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
						if (Constant.CMCC_FREE.equals(netType)) {
							saveFreePhonePwd(pNum, password);

						} else if (mCMCCManager.getOrgSsidCache().containsKey(netType)) {
							GovBusinessStatusModule govModule = CMCCProviderHelper.queryGovBusinessStatusBySsid(
									getContentResolver(), netType, "200");
							if (govModule == null) {
								govModule = new GovBusinessStatusModule();
							}
							String encodePwd = password;
							if (password != null && password.length() > 0) {
								encodePwd = URLEncoder.encode(password);
							}
							govModule.setEncrypted_password(encodePwd);
							govModule.setPhone_num(pNum);
							govModule.setLogin_state(41);
							govModule.setLogined_ip(PortalAuthenticator
									.getInstance(mCMCCManager.getFrontGroudWlanStateChangeTool()).getUserIp());
							govModule.setLogout_cookie(PortalAuthenticator
									.getInstance(mCMCCManager.getFrontGroudWlanStateChangeTool()).getPreCookie());
							govModule.setLogout_param(PortalAuthenticator
									.getInstance(mCMCCManager.getFrontGroudWlanStateChangeTool()).getLogoffUrl());
							govModule.setLast_logined_time(System.currentTimeMillis());
							govModule.setProvince("200");
							govModule.setSsid(netType);
							govModule.setSsidType(1);
							CMCCProviderHelper.addGovBusinessStatus(getContentResolver(), govModule);
							mCMCCManager.getOrgStateCache().put(netType, govModule);
						}
					}

					// The UI success runs right away; the data upload waits 5 s. The service side
					// is updated, and push checks, credential sync and the online broadcast
					// follow.
					myHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
					Message msg = new Message();
					msg.what = MSG_LOGIN_SUCCESS_UPLOAD;
					msg.obj = pNum;
					myHandler.sendMessageDelayed(msg, 5000);
					mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
					mCMCCManager.updateCmccStateForAidl();
					((CMCCApplication) getApplication()).turnDataToBackgroud(false);
					((CMCCApplication) getApplication()).startPushMsgCheck();
					// 同步自动认证的手机号码密码
					synCmccAutoPhonePwd(loginMode, pNum, password);
					// 发送登陆完成广播
					Intent intentfinish = new Intent(ConstantDefine.ACTION_DETECONLINE_ONLOGIN);
					sendBroadcast(intentfinish);

					// The auto-offline guide is queued once, for the four fixed SSIDs other than
					// CMCC_FREE. Here isShowLingXi is false and the preference records that the
					// guide was shown.
					if (!Constant.CMCC_FREE.equals(netType) && !isShowLingXi(netType) && !mCMCCManager.getMperferce().is_show_auto_offline_guide) {
						myHandler.sendEmptyMessage(MSG_AUTO_OFFLINE_GUIDE);
						setBooleanPrefs("is_show_auto_offline_guide", true);
					}
					// 获取广告请求并保存
					saveADDisplayEvent();
				} else if (result == -1) {

					// Failure handling has three cases. If the connection state already reports
					// online, the failure is treated as success. If another login thread is now
					// the valid one, the result is dropped. Otherwise the portal response object
					// supplies the code used below.
					if (mCMCCManager.getCmccState().getmConnState()
							.isConnected(ConnectStatusControler.this, netType)) {
						Utils.writeLog("已在线，失败结果不处理");
						RunLogCat.i(TAG, "已在线，失败结果不处理");
						myHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
					} else if (mCMCCManager.getVaildLoginTreadId() != this.getId()) {
						Utils.writeLog("登陆失败，当前线程id=" + this.getId() + " 有效线程id="
								+ mCMCCManager.getVaildLoginTreadId() + " 非有效线程，失败结果不处理");
						RunLogCat.i(TAG, "登陆失败，当前线程id=" + this.getId() + " 有效线程id="
								+ mCMCCManager.getVaildLoginTreadId() + " 非有效线程，失败结果不处理");
					} else {

						// 失败原因
						PortalResponseObj obj = mCMCCManager.getCmccresObj();
						int code = obj.getCode();

						// code为3时清除自动登录标志和保存的密码
						CMCCKeyValueList updateMap = new CMCCKeyValueList();

						// Code 3 clears the auto-login flag and saved password: for CMCC with a
						// static password, for CMCC-EDU in any mode, and for CMCC-WEB with a
						// static password. The update is written only if something was added.
						if (code == 3) {
							if (netType.equals("CMCC") && loginMode == ConstantDefine.MODE_STATIC_PWD) {
								CMCCEntity prefKeyValue = new CMCCEntity();
								prefKeyValue.setKey("auto_login_cmcc");
								prefKeyValue.setValue(false);
								updateMap.getUpdateList().add(prefKeyValue);

								prefKeyValue = new CMCCEntity();
								prefKeyValue.setKey("encrypted_password_cmcc");
								prefKeyValue.setValue("");
								updateMap.getUpdateList().add(prefKeyValue);
							} else if (netType.equals("CMCC-EDU")) {
								CMCCEntity prefKeyValue = new CMCCEntity();
								prefKeyValue.setKey("auto_login_cmccedu");
								prefKeyValue.setValue(false);
								updateMap.getUpdateList().add(prefKeyValue);

								prefKeyValue = new CMCCEntity();
								prefKeyValue.setKey("encrypted_password_cmccedu");
								prefKeyValue.setValue("");
								updateMap.getUpdateList().add(prefKeyValue);
							} else if (netType.equals("CMCC-WEB") && loginMode == ConstantDefine.MODE_STATIC_PWD) {
								CMCCEntity prefKeyValue = new CMCCEntity();
								prefKeyValue.setKey("auto_login_cmccweb");
								prefKeyValue.setValue(false);
								updateMap.getUpdateList().add(prefKeyValue);

								prefKeyValue = new CMCCEntity();
								prefKeyValue.setKey("encrypted_password_cmccweb");
								prefKeyValue.setValue("");
								updateMap.getUpdateList().add(prefKeyValue);
							}
						}

						// Free/org mode replaces the general message with its own text. Either way
						// the message is uploaded in a LOGIN error log together with the response
						// object.
						String errorMessage = ErrorMessagesModule.getLoginErrorMessage(
								ConnectStatusControler.this, obj);
						if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
							errorMessage = ErrorMessagesModule.getFreeLoginErrorMessage(
									ConnectStatusControler.this, obj);
						}
						ErrorLogModule errorLog = new ErrorLogModule(obj, errorMessage, "LOGIN",
								Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
						ErrorLogModule.uploadErrorLog(ConnectStatusControler.this, mCMCCManager, errorLog);

						if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
							EventInfoModule eventInfoModule = new EventInfoModule();
							Map<String, String> map = mCMCCManager.getCmccState().getFreeBiz();
							eventInfoModule.setEventId("-1");
							eventInfoModule.setInfId("freeLoginFail");
							eventInfoModule.setEventMessage(map.get("resourceCode") + ";" + map.get("activityCode") + ";"
									+ map.get("resourceid") + ";" + code + ";" + errorMessage + ";" + map.get("adType"));
							EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, pNum, eventInfoModule,
									map.get("wlanacname"), map.get("wlanacip"), map.get("wlanuserip"));
						}

						myHandler.sendEmptyMessage(MSG_LOGIN_END);
						Utils.writeLog("login failed...!!!");

						mCMCCManager.getCmccState().getmConnState()
								.setConnStatus(ConnectStatusControler.this, false, netType);
						if (updateMap.getUpdateList().size() > 0) {
							((CMCCApplication) getApplication()).updatePerferce(updateMap);
						}

						mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
						mCMCCManager.updateCmccStateForAidl();
						((CMCCApplication) getApplication()).turnDataToBackgroud(false);

						// 通常不应该出现，保护
						if (!isFinishing() && !isCancelLogin && code == 3
								&& loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
							Message msg = myHandler.obtainMessage(MSG_FREE_LOGIN_DIALOG);
							myHandler.sendMessageDelayed(msg, 100);
						} else if (!isFinishing() && !isCancelLogin
								&& (code != 3 || loginMode != ConstantDefine.MODE_FREE_ORG_LOGIN)) {
							Message msg = myHandler.obtainMessage(MSG_LOGIN_FAILED, obj.getCode(), 0, errorMessage);
							myHandler.sendMessageDelayed(msg, 100);
						} else {
							String currentProvince = com.chinamobile.cmccwifi.business.PortalAuthenticator.getAcRegionCode();
							if (!isFinishing() && !isCancelLogin && loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN
									&& !"".equals(currentProvince) && !"200".equals(currentProvince)
									&& !Constant.CMCC_FREE.equals(netType) && !"CMCC".equals(netType)
									&& mCMCCManager.getOrgSsidCache().containsKey(netType)) {
								Message msg = myHandler.obtainMessage(MSG_LOGIN_FAILED, obj.getCode(), 0,
										"很抱歉，您当前所在地区暂不支持该网络热点");
								myHandler.sendMessageDelayed(msg, 100);
							} else if (!isFinishing()) {
								Message msg = myHandler.obtainMessage(MSG_LOGIN_FAILED, obj.getCode(), 0, errorMessage);
								myHandler.sendMessageDelayed(msg, 100);
							}
						}
					}
				} else if (result == 2) {
					// 需要漫游登录
					myHandler.sendEmptyMessage(MSG_ROAM_LOGIN_DIALOG);
				} else {
					String connectedSSID = WLANUtils.getConnectedAP(ConnectStatusControler.this);

					if (Utils.isNeedReturnBack(ConnectStatusControler.this, mCMCCManager.getCmccState(),
							mCMCCManager.getMperferce(), connectedSSID,
							mCMCCManager.getOrgSsidCache().containsKey(netType),
							mCMCCManager.getOrgStateCache().get(connectedSSID))) {
						// 异常离线导致需要重新连接的
						RunLogCat.i(TAG, "异常断线，进行恢复");
						Utils.writeLog("异常断线，进行恢复");
						mCMCCManager.getFrontGroudWlanStateChangeTool().restoreLastUsage(connectedSSID,
								mCMCCManager.getMperferce(), mCMCCManager.getOrgSsidCache().containsKey(netType),
								mCMCCManager.getOrgStateCache().get(connectedSSID));
						// 发送登陆完成广播
						Intent intentfinish = new Intent(ConstantDefine.ACTION_DETECONLINE_ONLOGIN);
						sendBroadcast(intentfinish);
						// 同步自动认证的手机号码密码
						synCmccAutoPhonePwd(loginMode, pNum, password);
						myHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
					} else if (mCMCCManager.getCmccState().getmConnState()
							.isConnected(ConnectStatusControler.this, netType)) {
						RunLogCat.i(TAG, "在线情况正常");
						Utils.writeLog("在线情况正常");
						mCMCCManager.getFrontGroudWlanStateChangeTool().restoreLastUsage(connectedSSID,
								mCMCCManager.getMperferce(), mCMCCManager.getOrgSsidCache().containsKey(netType),
								mCMCCManager.getOrgStateCache().get(connectedSSID));
						// 发送登陆完成广播
						Intent intentfinish = new Intent(ConstantDefine.ACTION_DETECONLINE_ONLOGIN);
						sendBroadcast(intentfinish);
						// 同步自动认证的手机号码密码
						synCmccAutoPhonePwd(loginMode, pNum, password);
						myHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
					} else {
						// 客户端外登录直接在线
						RunLogCat.i(TAG, "客户端外登录");
						Utils.writeLog("客户端外登录");
						mCMCCManager.getCmccState().getmConnState()
								.setConnStatus(ConnectStatusControler.this, false, netType);
						myHandler.sendEmptyMessage(MSG_LOGIN_END);
						alreadyLogin();
						if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
							EventInfoModule eventInfoModule = new EventInfoModule();
							Map<String, String> map = mCMCCManager.getCmccState().getFreeBiz();
							eventInfoModule.setEventId("-1");
							eventInfoModule.setInfId("freeLoginSuccess");
							eventInfoModule.setEventMessage(map.get("resourceCode") + ";" + map.get("activityCode")
									+ ";" + map.get("resourceid") + ";" + map.get("adType"));
							EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, phoneNum,
									eventInfoModule, map.get("wlanacname"), map.get("wlanacip"), map.get("wlanuserip"));
							// 友盟统计
							mCMCCManager.mobclickAgentOnEvent(ConnectStatusControler.this, "freeLoginSuccess", null);
						}
					}
					mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
					mCMCCManager.updateCmccStateForAidl();
					((CMCCApplication) getApplication()).turnDataToBackgroud(false);
				}
			}
		};
		// Registered before start(), so a newer attempt makes older threads stale at once, even
		// before their run() begins.
		mCMCCManager.setVaildLoginTreadId(loginRunnable.getId());
		loginRunnable.start();

	}

	/**
	 * Roaming login on a new thread. Result 0 is success; any other value is an error code that
	 * RoamingTools turns into text. The login-state preference records success and failure as CMCC
	 * 11/12, CMCC-WEB 51/52 and any other SSID 31/32; onMainActivityResume reads 11 and 31 back.
	 */
	private void doRoamLogin(final String pNum, final String password, final String ssid) {
		loginRunnableRoma = new Thread() {
			@Override
			public void run() {
				int result;
				this.getId();
				Utils.writeLog("LoginActivity doRoamLogin loging  TreadId=" + this.getId());
				result = mCMCCManager.roamLogin(((CMCCApplication) getApplication()), pNum, password, ssid);
				Utils.writeLog("LoginActivity doRoamLogin  result: " + result + " TreadId=" + this.getId());
				if (result == 0) {
					CMCCKeyValueList updateMap = new CMCCKeyValueList();
					mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
					mCMCCManager.getCmccState().setPerLoginResult(0);

					// The AP name is read before the preferences are written so net_type holds the
					// SSID actually associated. onLoginStart starts the state tool's time counting
					// from zero.
					String networkName = WLANUtils.getConnectedAP(ConnectStatusControler.this);
					// 时间
					mCMCCManager.getFrontGroudWlanStateChangeTool().onLoginStart(netType, 0, 0);
					// 状态
					if (netType.equals("CMCC")) {
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("cmccs_login_state");
						prefKeyValue.setValue(11);
						updateMap.getUpdateList().add(prefKeyValue);
					} else if ("CMCC-WEB".equals(netType)) {
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("cmccs_login_state_web");
						prefKeyValue.setValue(51);
						updateMap.getUpdateList().add(prefKeyValue);
					} else {
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("cmccs_login_state");
						prefKeyValue.setValue(31);
						updateMap.getUpdateList().add(prefKeyValue);
					}
					myHandler.sendEmptyMessage(MSG_LOGIN_END);

					Message msg = new Message();
					msg.what = MSG_LOGIN_SUCCESS_UPLOAD;
					msg.obj = pNum;
					myHandler.sendMessageDelayed(msg, 5000);

					mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
					mCMCCManager.updateCmccStateForAidl();
					((CMCCApplication) getApplication()).turnDataToBackgroud(false);
					((CMCCApplication) getApplication()).startPushMsgCheck();

					// CMCC状态
					CMCCEntity prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("net_type");
					prefKeyValue.setValue(networkName);
					updateMap.getUpdateList().add(prefKeyValue);

					// 最近在线的IP
					CMCCEntity prefKeyValue1 = new CMCCEntity();
					prefKeyValue1.setKey("last_logined_ip");
					String userIP = mCMCCManager.getLoginedUserIP();
					prefKeyValue1.setValue(userIP);
					updateMap.getUpdateList().add(prefKeyValue1);
					((CMCCApplication) getApplication()).updatePerferce(updateMap);

					mCMCCManager.handleSuccessNotify(R.string.notify_find_cmcc_and_logined, netType);
				} else if (mCMCCManager.getVaildLoginTreadId() != this.getId()) {
					Utils.writeLog("登陆失败，当前线程id=" + this.getId() + " 有效线程id="
							+ mCMCCManager.getVaildLoginTreadId() + " 非有效线程，失败结果不处理");
					RunLogCat.i(TAG, "登陆失败，当前线程id=" + this.getId() + " 有效线程id="
							+ mCMCCManager.getVaildLoginTreadId() + " 非有效线程，失败结果不处理");
				} else {
					String errorStr = RoamingTools.getRoamingErrorMessage(ConnectStatusControler.this, result);

					ErrorLogModule errorLog = new ErrorLogModule();
					errorLog.setErrorCode("" + result);
					errorLog.setSummary(errorStr);
					errorLog.setActionType("ROAMING_LOGIN");
					errorLog.setLogTime(Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
					ErrorLogModule.uploadErrorLog(ConnectStatusControler.this, mCMCCManager, errorLog);
					myHandler.sendEmptyMessage(MSG_LOGIN_END);

					CMCCKeyValueList updateMap = new CMCCKeyValueList();

					Utils.writeLog("login failed...!!!");

					mCMCCManager.getCmccState().getmConnState()
							.setConnStatus(ConnectStatusControler.this, false, netType);

					if (netType.equals("CMCC")) {
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("cmccs_login_state");
						prefKeyValue.setValue(12);
						updateMap.getUpdateList().add(prefKeyValue);
					} else if ("CMCC-WEB".equals(netType)) {
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("cmccs_login_state_web");
						prefKeyValue.setValue(52);
						updateMap.getUpdateList().add(prefKeyValue);
					} else {
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("cmccs_login_state");
						prefKeyValue.setValue(32);
						updateMap.getUpdateList().add(prefKeyValue);
					}

					if (updateMap.getUpdateList().size() > 0) {
						((CMCCApplication) getApplication()).updatePerferce(updateMap);
					}

					mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
					// A pre-login result of 0 left by this failed attempt is reset to -1 so the
					// page and service do not treat it as logged in.
					if (mCMCCManager.getCmccState().getPerLoginResult() == 0) {
						mCMCCManager.getCmccState().setPerLoginResult(-1);
					}

					mCMCCManager.updateCmccStateForAidl();
					((CMCCApplication) getApplication()).turnDataToBackgroud(false);
					if (!isFinishing()) {
						Message msg = myHandler.obtainMessage(MSG_ROAM_LOGIN_FAILED, errorStr);
						myHandler.sendMessageDelayed(msg, 100);
					}
				}

			}
		};

		mCMCCManager.setVaildLoginTreadId(loginRunnableRoma.getId());
		loginRunnableRoma.start();

	}

	/**
	 * Reads the SSID, security, credentials and password mode from the Intent, builds the UI, and
	 * for the "login" action either does nothing (already online), hands off to the service, or
	 * starts a login. The receiver is registered last. A missing netType extra would fail at the
	 * equals calls below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RunLogCat.i(TAG, "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		mCM = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
		mCMCCManager.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);
		netMeter = mCMCCManager.getFrontGroudWlanStateChangeTool().getNetMeter();
		netType = getIntent().getStringExtra("netType"); // cmcc, cmcc-edu, cmcc-auto
		netTypeSecurity = getIntent().getStringExtra("security");
		mCMCCManager.getCmccState().setConnPageNetType(netType);
		pm = getPackageManager();

		DataCollectionAgent.init("portal-host.example");
		// actionType: login自动登录
		final String actionType = getIntent().getStringExtra("action");
		phoneNumber = getIntent().getStringExtra("phoneNum");
		password = getIntent().getStringExtra("password");
		String paramter_password_mode = getIntent().getStringExtra("password_mode");
		RunLogCat.i(TAG, "phoneNumber=" + phoneNumber);
		// password_mode_dynamic selects random-password mode and password_mode_free selects
		// free/org mode; anything else, including a missing extra, falls back to the static
		// password.
		if (paramter_password_mode != null && paramter_password_mode.equals("password_mode_dynamic")) {
			loginMode = ConstantDefine.MODE_RANDOM_PWD;
		} else if (paramter_password_mode != null && paramter_password_mode.equals("password_mode_free")) {
			loginMode = ConstantDefine.MODE_FREE_ORG_LOGIN;
		} else {
			loginMode = ConstantDefine.MODE_STATIC_PWD;
		}

		if (netType.equals(Constant.CMCC_FREE) || mCMCCManager.getOrgSsidCache().containsKey(netType)) {
			loginMode = ConstantDefine.MODE_FREE_ORG_LOGIN;
		}

		createUI();

		// Auto-login needs the "login" action and a phone number. If the pre-login result is 0 and
		// the connection state is online, nothing is started.
		if (actionType != null && actionType.equals("login") && phoneNumber != null) {
			if (mCMCCManager.getCmccState().getPerLoginResult() == 0
					&& mCMCCManager.getCmccState().getmConnState().isConnected(this, netType)) {
				// 在线情况正常
				RunLogCat.i(TAG, "oncreate在线情况正常");
				Utils.writeLog("oncreate在线情况正常");
			} else {
				// With no scan result for the current connection, no login is started. For open
				// CMCC or CMCC-WEB with keep-login on and stored credentials, the page only shows
				// progress and broadcasts ACTION_LOGIN_STAR_ONSERVICE, leaving the login to the
				// service. The receiver then reports the outcome.
				ScanResult currentResult = WLANUtils.getAfterConnectedResult(this);
				if (currentResult != null) {
					String security = WLANUtils.getScanResultSecurity(currentResult);
					if (("CMCC".equals(netType) && "Open".equals(security)
							&& mCMCCManager.getMperferce().is_keep_login
							&& mCMCCManager.getMperferce().encrypted_phone_num_cmcc != null
							&& !"".equals(mCMCCManager.getMperferce().encrypted_phone_num_cmcc)
							&& mCMCCManager.getMperferce().encrypted_password_cmcc != null && !""
								.equals(mCMCCManager.getMperferce().encrypted_password_cmcc)
							) || ("CMCC-WEB".equals(netType) && mCMCCManager.getMperferce().is_keep_login
							&& mCMCCManager.getMperferce().encrypted_phone_num_cmccweb != null && !""
								.equals(mCMCCManager.getMperferce().encrypted_phone_num_cmccweb)
							&& mCMCCManager.getMperferce().encrypted_password_cmccweb != null && !""
								.equals(mCMCCManager.getMperferce().encrypted_password_cmccweb))) {
						isLoging = true;
						loginStartBefore();
						loginingUIUpdate();
						Intent online = new Intent(ConstantDefine.ACTION_LOGIN_STAR_ONSERVICE);
						sendBroadcast(online);
					} else {
						loginStart(netType, phoneNumber, password, loginMode);
					}
				}
			}
		}

		IntentFilter reflash = new IntentFilter();
		reflash.addAction(ConstantDefine.ACTION_DETECONLINE);
		reflash.addAction(ConstantDefine.ACTION_LOGIN_FALSE_ONSERVICE);
		reflash.addAction(ConstantDefine.ACTION_DETECOFFLINE);
		registerReceiver(reflashPage, reflash);

		mCMCCManager.setIsWellcomCheckFinish(true);

	}

	/**
	 * Called from login threads and the receiver, so the state change and the hidden check layout
	 * are posted to the main thread. The redraw follows 50 ms later.
	 */
	private void alreadyLogin() {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				loginState = LOGIN_ALREADY;
				mCheckLayout.setVisibility(View.GONE);
				myHandler.sendEmptyMessageDelayed(MSG_UPDATEUI, 50);
			}
		});
	}

	/**
	 * Closes the login attempt on the main thread. It checks each SSID category (CMCC-WEB, CMCC,
	 * CMCC-EDU, CMCC-AUTO, CMCC_FREE, roaming, org) against the connection state. If none is
	 * online, it records LOGIN_FAILED and shows the failed UI. Otherwise it shows success,
	 * restarts timing and runs the post-login work with the update check.
	 */
	private void loginEnd() {
		isLoging = false;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (!isFinishing()) {
			boolean isWebLogined = false;
			ConnStateModule connState = mCMCCManager.getCmccState().getmConnState();
			if ("CMCC-WEB".equals(netType) && connState.isConnected(this, netType)) {
				isWebLogined = true;
			}

			boolean isCmccLogined = false;
			if ("CMCC".equals(netType) && connState.isConnected(this, netType)) {
				isCmccLogined = true;
			}

			boolean isEduLogined = false;
			if ("CMCC-EDU".equals(netType) && connState.isConnected(this, netType)) {
				isEduLogined = true;
			}

			boolean isAutoLogined = false;
			if ("CMCC-AUTO".equals(netType) && connState.isConnected(this, netType)) {
				isAutoLogined = true;
			}

			boolean isFreeLogined = false;
			if (Constant.CMCC_FREE.equals(netType) && connState.isConnected(this, netType)) {
				isFreeLogined = true;
			}

			boolean isRoamLogined = false;
			if (RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(), netType)
					&& connState.isConnected(this, netType)) {
				isRoamLogined = true;
			}

			boolean isOrgLogined = false;
			if (mCMCCManager.getOrgSsidCache().containsKey(netType) && connState.isConnected(this, netType)) {
				isOrgLogined = true;
			}

			if (!isCmccLogined && !isEduLogined && !isAutoLogined && !isRoamLogined && !isFreeLogined
					&& !isOrgLogined && !isWebLogined) {
				loginState = LOGIN_FAILED;
				loginEndUIUpdate(false);
			} else {
				loginEndUIUpdate(true);

				// For the free SSID the remaining quota is fetched again; count is reset first so
				// that fetch gets its single retry.
				if (isFreeLogined) {
					count = 0;
					getFreeRemainTime();
				}

				netMeter = mCMCCManager.getFrontGroudWlanStateChangeTool().getNetMeter();
				myHandler.removeMessages(MSG_TIMING);
				myHandler.removeMessages(MSG_UPDATEUI);
				myHandler.sendEmptyMessageDelayed(MSG_TIMING, 50);
				myHandler.sendEmptyMessageDelayed(MSG_UPDATEUI, 50);
				loginedOperate(true);

			}
		}
	}

	/**
	 * Retry counter for getFreeRemainTime; loginEnd resets it before each fetch.
	 */
	private int count = 0;

	/**
	 * Fetches the remaining free quota on a new thread. Result code "0" with a numeric description
	 * sets Constant.FREE_TIME, read by the MSG_TIMING countdown, to that many seconds × 1000. For
	 * example "1800" gives 1,800,000 ms. A non-numeric value is ignored. A failed request is
	 * retried once, so at most two requests are made per reset.
	 */
	private void getFreeRemainTime() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				FreeRemainTimeHelper freeRemainTimeHelper = new FreeRemainTimeHelper();
				BaseResponseDataModule remainTimeModule = freeRemainTimeHelper.getFreeRemainTime(phoneNum, netType);
				if (remainTimeModule != null && "0".equals(remainTimeModule.getResultCode())) {
					String remainTime = remainTimeModule.getResultDesc();
					if (remainTime != null && remainTime.length() > 0) {
						try {
							Constant.FREE_TIME = Long.parseLong(remainTime) * 1000L;
						} catch (Exception e) {
						}
					}
				} else {
					if (count < 1) {
						count++;
						getFreeRemainTime();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * @param loginMode
	 *            : 认证方式
	 * @param phoneNum
	 *            : 登录的手机号
	 * @param encrypted_password
	 *            : 密码
	 */
	private void synCmccAutoPhonePwd(int loginMode, String phoneNum, String encrypted_password) {
		CMCCKeyValueList updateMap = new CMCCKeyValueList();
		if (loginMode == ConstantDefine.MODE_STATIC_PWD) {
			if (phoneNum.trim().length() == 11 && phoneNum.trim().matches("[0-9]+")) {
				// 存储CMCC-AUTO用的用户名和密码
				if (mCMCCManager.getMperferce().remeber_cmcc_pwd) {
					if (TextUtils.isEmpty(mCMCCManager.getMperferce().encrypted_CMCC_AUTO_USERNAME)) {
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("encrypted_cmccauto_username");
						prefKeyValue.setValue(phoneNum);
						updateMap.getUpdateList().add(prefKeyValue);

						prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("encrypted_cmccauto_password");
						prefKeyValue.setValue(encrypted_password);
						updateMap.getUpdateList().add(prefKeyValue);
					}
				}

				// 如果是CMCC帐号，则将我的帐户相关的存储下
				if ("CMCC".equals(netType)) {
					CMCCEntity prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("encrypted_free_phone_num");
					prefKeyValue.setValue(phoneNum);
					updateMap.getUpdateList().add(prefKeyValue);

					prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("encrypted_free_password");
					prefKeyValue.setValue(encrypted_password);
					updateMap.getUpdateList().add(prefKeyValue);

				}
				// 存储同步手机号密码
				updateMap.getUpdateList().add(new CMCCEntity("encrypted_synchronous_phone_num", phoneNum));
				updateMap.getUpdateList().add(new CMCCEntity("encrypted_synchronous_phone_psd", encrypted_password));
				updateMap.getUpdateList().add(new CMCCEntity("offer_wall_num", phoneNum));
				if (updateMap.getUpdateList().size() > 0) {
					((CMCCApplication) getApplication()).updatePerferce(updateMap);
				}
			}

		} else {
			updateMap.getUpdateList().add(new CMCCEntity("encrypted_synchronous_phone_num", phoneNum));
			updateMap.getUpdateList().add(new CMCCEntity("encrypted_synchronous_phone_psd", encrypted_password));
			updateMap.getUpdateList().add(new CMCCEntity("offer_wall_num", phoneNum));
			if (updateMap.getUpdateList().size() > 0) {
				((CMCCApplication) getApplication()).updatePerferce(updateMap);
			}
		}
	}

	/**
	 * An empty or null number writes nothing. A number without a password saves only the number;
	 * with a password, the sync and offer-wall keys are written as well.
	 */
	private void saveFreePhonePwd(String phoneNum, String pwd) {
		if (phoneNum != null && phoneNum.length() > 0) {
			CMCCKeyValueList updateMap = new CMCCKeyValueList();

			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("encrypted_free_phone_num");
			prefKeyValue.setValue(phoneNum);
			updateMap.getUpdateList().add(prefKeyValue);
			if (pwd != null && pwd.length() > 0) {
				prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("encrypted_free_password");
				prefKeyValue.setValue(pwd);
				updateMap.getUpdateList().add(prefKeyValue);

				updateMap.getUpdateList().add(new CMCCEntity("encrypted_synchronous_phone_num", phoneNum));
				updateMap.getUpdateList().add(new CMCCEntity("encrypted_synchronous_phone_psd", pwd));
				updateMap.getUpdateList().add(new CMCCEntity("offer_wall_num", phoneNum));
			}
			((CMCCApplication) getApplication()).updatePerferce(updateMap);
		}
	}

	/**
	 * Hooks the concrete page implements. The handler cases, loginStart, loginEnd, logout and the
	 * timer call them on the main thread.
	 */
	protected abstract void logoutSuccessToast(String netTypeSecurity);

	abstract protected void logoutUIUpdate();

	protected abstract void loginingUIUpdate();

	protected abstract void loginFailedUIUpdate();

	protected abstract void loginEndUIUpdate(boolean success);

	protected abstract void loginStartBefore();

	/**
	 * text is the formatted duration. isConnected says whether the session is live.
	 * isOfflineReturn gets the state tool's counting flag on the connected ordinary-SSID path and
	 * false everywhere else.
	 */
	protected abstract void timingUIUpdate(String text, boolean isConnected, boolean isOfflineReturn);

	protected abstract void romaReminderDialog_click_ok_UIUpdate();

	protected abstract void createUI();

	protected abstract void getRecommendApp();

	protected abstract void retrieveBizInfo(String serverAddr);

	protected abstract void saveADDisplayEvent();

	protected abstract void updateDisplay();

	/**
	 * Queues the redraw through the handler, so callers on any thread get it on the main thread.
	 */
	@Override
	public void updateUI() {
		myHandler.sendEmptyMessage(MSG_UPDATEUI);
	}

	/**
	 * Closes only the tracked dialog and only while the page is not finishing. Dismiss exceptions
	 * are swallowed so a dialog whose window is gone does not crash the caller.
	 */
	protected void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing() && !isFinishing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the UI thread: it requests a redraw, takes a fresh traffic meter and restarts the
	 * timer 50 ms later, removing any pending tick so that only one timer chain runs.
	 */
	public void enableAutoButtonUpdate() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(MSG_UPDATEUI);
				netMeter = mCMCCManager.getFrontGroudWlanStateChangeTool().getNetMeter();
				myHandler.removeMessages(MSG_TIMING);
				myHandler.sendEmptyMessageDelayed(MSG_TIMING, 50);
			}
		});
	}

	protected void onPause() {
		super.onPause();
		RunLogCat.i(TAG, "onPause()");
		if (isUseUmeng) {
			MobclickAgent.onPause(this);
		}

	}

	protected void onDestroy() {
		RunLogCat.i(TAG, "onDestroy");
		super.onDestroy();
		myHandler.removeMessages(MSG_TIMING);

		try {
			unregisterReceiver(reflashPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isUseUmeng is read from the manager kept from onCreate before the manager is fetched again.
	 * When idle, the timer restarts and the page redraws synchronously. CMCC-AUTO and CMCC PEAP
	 * sessions also run the post-login work. A PEAP session copies the stored CMCC number and
	 * password into the sync and offer-wall keys.
	 */
	protected void onStart() {
		super.onStart();
		RunLogCat.i(TAG, "onStart");
		if (mCMCCManager != null) {
			isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng) ? true : false;
		}
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		mCMCCManager.setIsWellcomCheckFinish(true);
		mCMCCManager.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);
		if (!isLoging && !isLogout) {
			ConnStateModule connState = mCMCCManager.getCmccState().getmConnState();
			// CMCC-AUTO
			boolean isAutoLogined = false;
			if ("CMCC-AUTO".equals(netType) && connState.isConnected(this, netType)) {
				isAutoLogined = true;
			}

			boolean isCMCCPeapLogined = WLANUtils.isConnectToCMCCPEAP(this);
			if (isCMCCPeapLogined) {
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				String phone_num = mCMCCManager.getMperferce().encrypted_phone_num_cmcc;
				String phone_psd = mCMCCManager.getMperferce().encrypted_password_cmcc;
				updateMap.getUpdateList().add(new CMCCEntity("encrypted_synchronous_phone_num", phone_num));
				updateMap.getUpdateList().add(new CMCCEntity("encrypted_synchronous_phone_psd", phone_psd));
				updateMap.getUpdateList().add(new CMCCEntity("offer_wall_num", phone_num));
				if (updateMap.getUpdateList().size() > 0) {
					((CMCCApplication) getApplication()).updatePerferce(updateMap);
				}
			}
			netMeter = mCMCCManager.getFrontGroudWlanStateChangeTool().getNetMeter();
			myHandler.removeMessages(MSG_TIMING);
			myHandler.removeMessages(MSG_UPDATEUI);
			myHandler.sendEmptyMessage(MSG_TIMING);
			myHandler.dispatchMessage(myHandler.obtainMessage(MSG_UPDATEUI));
			if (isAutoLogined) {
				myHandler.sendEmptyMessage(MSG_AUTO_UPDATE);
			}

			if (isCMCCPeapLogined) {
				myHandler.sendEmptyMessage(MSG_CMCC_PEAP_UPDATE);
				if (!mCMCCManager.getMperferce().is_show_auto_offline_guide) {
					myHandler.sendEmptyMessage(MSG_AUTO_OFFLINE_GUIDE);
					setBooleanPrefs("is_show_auto_offline_guide", true);
				}
			}
		}
		if (isUseUmeng) {
			MobclickAgent.onResume(this);
		}

	}

	protected void onStop() {
		super.onStop();
		RunLogCat.i(TAG, "onStop");

	}

	protected void onResume() {
		super.onResume();
		RunLogCat.i(TAG, "onResume()");
	}

	/**
	 * Skipped during login or logout. When offline, the frozen value is refreshed and the timer
	 * stops after one tick. When online, timing restarts only for CMCC with state 11, any
	 * CMCC-AUTO, CMCC-EDU with state 21 or a roaming SSID with state 31.
	 */
	public void onMainActivityResume() {

		// 登录或注销过程中直接返回
		if (isLoging || isLogout) {
			return;
		}

		if (!mCMCCManager.getCmccState().getmConnState().isConnected(this, netType)) {
			myHandler.removeMessages(MSG_TIMING);
			myHandler.removeMessages(MSG_UPDATEUI);
			myHandler.sendEmptyMessageDelayed(MSG_TIMING, 50);
			myHandler.sendEmptyMessage(MSG_UPDATEUI);
		} else {
			boolean iscmccLogined = false;
			if ("CMCC".equals(netType) && mCMCCManager.getMperferce().cmccs_login_state == 11) {
				iscmccLogined = true;
			}
			boolean isautoLogined = false;
			if ("CMCC-AUTO".equals(netType)) {
				isautoLogined = true;
			}
			boolean isEduLogined = false;
			if ("CMCC-EDU".equals(netType) && mCMCCManager.getMperferce().cmccs_login_state == 21) {
				isEduLogined = true;
			}

			boolean isRoamLogined = false;
			if (RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(), netType)
					&& mCMCCManager.getMperferce().cmccs_login_state == 31) {
				isRoamLogined = true;
			}

			if (iscmccLogined || isautoLogined || isEduLogined || isRoamLogined) {
				netMeter = mCMCCManager.getFrontGroudWlanStateChangeTool().getNetMeter();
				myHandler.removeMessages(MSG_TIMING);
				myHandler.removeMessages(MSG_UPDATEUI);
				myHandler.sendEmptyMessageDelayed(MSG_TIMING, 50);
				myHandler.sendEmptyMessage(MSG_UPDATEUI);

			}
		}
	}

	/**
	 * An offline event for another SSID is ignored. For this page's CMCC, CMCC-EDU, org or roaming
	 * SSID, the timer stops and the page redraws.
	 */
	public void cmcceduoOffline(String offline_netType) {
		if ("CMCC-EDU".equals(netType) || "CMCC".equals(netType)
				|| mCMCCManager.getOrgSsidCache().containsKey(netType)
				|| RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(), netType)) {
			if (netType.equals(offline_netType)) {
				myHandler.removeMessages(MSG_TIMING);
				myHandler.sendEmptyMessage(MSG_UPDATEUI);
			}
		}

	}

	/**
	 * CMCC-AUTO restarts timing whatever SSID is reported; the other kinds need the reported SSID
	 * to match. Online means open CMCC with state 11, EAP CMCC, CMCC-EDU with state 21, CMCC_FREE
	 * with free state 41, or an org SSID whose cached state is 41.
	 */
	public void cmcceduoReturnOnline(String offline_netType) {
		if ("CMCC-AUTO".equals(netType) || ((Constant.CMCC_FREE.equals(netType) || "CMCC-EDU".equals(netType)
				|| "CMCC".equals(netType) || mCMCCManager.getOrgSsidCache().containsKey(netType)
				|| RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(), netType))
				&& netType.equals(offline_netType))) {
			boolean iscmccLogined = false;
			if ("CMCC".equals(netType) && "Open".equals(netTypeSecurity)
					&& mCMCCManager.getMperferce().cmccs_login_state == 11) {
				iscmccLogined = true;
			}

			boolean iscmcceapLogined = false;
			if ("CMCC".equals(netType) && "EAP".equals(netTypeSecurity)) {
				iscmcceapLogined = true;
			}

			boolean isautoLogined = false;
			if ("CMCC-AUTO".equals(netType)) {
				isautoLogined = true;
			}

			boolean isEduLogined = false;
			if ("CMCC-EDU".equals(netType) && mCMCCManager.getMperferce().cmccs_login_state == 21) {
				isEduLogined = true;
			}

			boolean isfreeLogined = false;
			if (Constant.CMCC_FREE.equals(netType) && mCMCCManager.getMperferce().cmccs_login_state_free == 41) {
				isfreeLogined = true;
			}

			boolean isOrgLogined = false;
			if (mCMCCManager.getOrgSsidCache().containsKey(netType)
					&& mCMCCManager.getOrgStateCache().get(netType) != null
					&& mCMCCManager.getOrgStateCache().get(netType).getLogin_state() == 41) {
				isOrgLogined = true;
			}

			if (iscmccLogined || isautoLogined || iscmcceapLogined || isEduLogined || isfreeLogined
					|| isOrgLogined) {
				netMeter = mCMCCManager.getFrontGroudWlanStateChangeTool().getNetMeter();
				myHandler.removeMessages(MSG_TIMING);
				myHandler.removeMessages(MSG_UPDATEUI);
				myHandler.sendEmptyMessageDelayed(MSG_TIMING, 50);
				myHandler.sendEmptyMessage(MSG_UPDATEUI);
			}
		}
	}

	/**
	 * Runs a portal logout through LogoutThread and counts each attempt on MainActivity. The first
	 * listener callback handles a completed logout. The second handles a failure on the UI thread
	 * and, once two attempts are counted, offers to exit the app instead of retrying. AC name and
	 * IPs are captured before the logout starts.
	 */
	private void disconnectCmcc() {
		final MainActivity ma = ((MainActivity) getParent().getParent());
		ma.setLogoutCount(ma.getLogoutCount() + 1);

		isLogout = true;
		final String acName = PortalAuthenticator.getAcName();
		final String acIp = PortalAuthenticator.getAcIp();
		final String userIp = PortalAuthenticator.getUserIp();
		LogoutThread logoutThread = new LogoutThread(new LoadListener() {
			@Override
			public void onLoadStart() {
				Intent intent = new Intent();
				intent.setAction("com.chinamobile.cmccwifi.AppCancelAllDownload");
				sendBroadcast(intent);
				Utils.writeLog("推荐应用下载：取消所有下载进程");

				// Free/org logouts report success with their duration. A missing or future start
				// time is replaced by now, so the duration is never negative.
				if (netType.equals(Constant.CMCC_FREE) || mCMCCManager.getOrgSsidCache().containsKey(netType)) {
					long logoutSuccessTime = System.currentTimeMillis();
					if (logoutStartTime == 0 || logoutStartTime > logoutSuccessTime) {
						logoutStartTime = logoutSuccessTime;
					}
					long time = (logoutSuccessTime - logoutStartTime) / 1000;
					EventInfoModule logoutSuccessEvent = getLogoutEvent(logoutStartTime, time, true, null);
					EventInfoModule
						.uploadEventInfo(ConnectStatusControler.this, netType, phoneNum, logoutSuccessEvent, acName, acIp, userIp);
				}

				isLogout = false;
				mCMCCManager.getFrontGroudWlanStateChangeTool().onLoginEnd(netType);
				NotificationHelper.cancelNotification(ConnectStatusControler.this, R.drawable.status_bar_switch_apps_wifi_on);
				NotificationHelper.cancelNotification(ConnectStatusControler.this, R.drawable.safety_small_icon);
				mCMCCManager.getCmccState().setPerLoginResult(-1);
				HashMap<String, String> map = new HashMap<String, String>();
				// 漫游区分
				if ((netType.equals("CMCC") || "CMCC-WEB".equals(netType)) && mCMCCManager.getCmccState().isRoaming()) {
					map.put("ssidName", netType + "_HK");
				} else {
					map.put("ssidName", netType);
				}
				mCMCCManager.mobclickAgentOnEvent(ConnectStatusControler.this, "logoutInfo", map);
				myHandler.sendEmptyMessage(MSG_UPDATEUI);

				if (isExit) {
					ma.exitApp(mCMCCManager.getMperferce().pref_exit_close_wlan);
				}

				if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
					mCMCCManager.clearPortalPerlogin();
				}

				mCMCCManager.getFrontGroudWlanStateChangeTool()
						.handleScanFlag(mCMCCManager.getMperferce().pref_hot_remind_mode);
				// 通知Service状态信息
				mCMCCManager.updateCmccStateForAidl();
				((CMCCApplication) getApplication()).turnDataToBackgroud(false);
				// 正常注销后的提示
				myHandler.sendEmptyMessage(MSG_LOGOUT_SUCCESS_TOAST);

			}

			@Override
			public void onLoadEnd() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLogout = false;
						ErrorLogModule errorLog = null;
						String eMsg;
						if (!mCMCCManager.getCmccState().isRoaming()
								&& !RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(), netType)) {
							Intent intent = new Intent();
							intent.setAction("com.chinamobile.cmccwifi.AppCancelAllDownload");
							sendBroadcast(intent);
							Utils.writeLog("推荐应用下载：取消所有下载进程");

							PortalResponseObj obj = mCMCCManager.getCmccresObj();
							String codeStr = ConnectStatusControler.this
									.getString(R.string.error_login_default_code);
							// Builds the code shown in the error string. Free/org: codes 1–9
							// become "1400"+code (3 → "14003"), 10–99 become "140"+code (25 →
							// "14025"), anything else or no response becomes "14999". The free/org
							// failure event is uploaded with the same logout duration rule as
							// success.
							if (netType.equals(Constant.CMCC_FREE) || mCMCCManager.getOrgSsidCache().containsKey(netType)) {
								if (obj != null) {
									int code = obj.getCode();
									if (code > 0 && code < 10) {
										codeStr = codeStr.replace("$code", "1400" + code);
									} else if (code >= 10 && code < 100) {
										codeStr = codeStr.replace("$code", "140" + code);
									} else {
										codeStr = codeStr.replace("$code", "14999");
									}
								} else {
									codeStr = codeStr.replace("$code", "14999");
								}

								long logoutFailedTime = System.currentTimeMillis();
								if (logoutStartTime == 0 || logoutStartTime > logoutFailedTime) {
									logoutStartTime = logoutFailedTime;
								}
								long time = (logoutFailedTime - logoutStartTime) / 1000;
								String errorMsg = (obj != null ? (obj.getCode() + ";") : "999;") + codeStr;
								EventInfoModule logoutFailedEvent = getLogoutEvent(logoutStartTime, time, false,
										errorMsg);
								EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, phoneNum,
										logoutFailedEvent);
							} else {
								// Other portal SSIDs: 1–9 become "200"+code (3 → "2003"), 10–99
								// become "20"+code (25 → "2025"), and anything else becomes
								// "2999".
								if (obj != null) {
									int code = obj.getCode();
									if (code > 0 && code < 10) {
										codeStr = codeStr.replace("$code", "200" + code);
									} else if (code >= 10 && code < 100) {
										codeStr = codeStr.replace("$code", "20" + code);
									} else {
										codeStr = codeStr.replace("$code", "2999");
									}
								} else {
									codeStr = codeStr.replace("$code", "2999");
								}
							}
							// After two or more attempts the text offers to keep exiting; before
							// that it offers a retry.
							if (ma.getLogoutCount() >= 2) {
								eMsg = ConnectStatusControler.this.getString(R.string.continue_exit) + codeStr;
							} else {
								eMsg = ConnectStatusControler.this.getString(R.string.retry_logout) + codeStr;
							}

							String errorMessage;
							int resId = ErrorMessagesModule.getLogoutErrorMessage(mCMCCManager.getCmccresObj());
							if (resId != -1) {
								errorMessage = getString(resId);
							} else {
								if (mCMCCManager.getCmccresObj() != null
										&& mCMCCManager.getCmccresObj().getMsg() != null) {
									errorMessage = mCMCCManager.getCmccresObj().getMsg();
								} else {
									errorMessage = getString(R.string.error_logout_other);
								}
							}

							if (netType.equals(Constant.CMCC_FREE) || mCMCCManager.getOrgSsidCache().containsKey(netType)) {
								String freeErrorMessage = ErrorMessagesModule.getFreeLogoutErrorMessage(
										ConnectStatusControler.this, obj);
								errorMessage = freeErrorMessage;
							}
							errorLog = new ErrorLogModule(obj, errorMessage, "LOGOUT",
									Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
						} else {
							// Roaming logout codes: 100–999 get prefix "11" (250 → "11250"),
							// 1000–1999 get prefix "1" (1500 → "11500"). Other codes leave the
							// code text empty and no error log object is built.
							int code = mCMCCManager.getRoamLogoutErrorCode();
							String codeStr = "";
							if (code >= 100 && code < 2000) {
								if (code >= 100 && code < 1000) {
									codeStr = ConnectStatusControler.this
											.getString(R.string.error_login_default_code)
											.replace("$code", "11" + code);
								} else if (code >= 1000 && code < 2000) {
									codeStr = ConnectStatusControler.this
											.getString(R.string.error_login_default_code).replace("$code", "1" + code);
								}
							}
							if (ma.getLogoutCount() >= 2) {
								eMsg = ConnectStatusControler.this.getString(R.string.continue_exit) + codeStr;
							} else {
								eMsg = ConnectStatusControler.this.getString(R.string.retry_logout) + codeStr;
							}
						}

						ErrorLogModule.uploadErrorLog(ConnectStatusControler.this, mCMCCManager, errorLog);

						// From the second failure on, Yes ends the session locally and exits the
						// app. Before that, Yes runs disconnectCmcc again, and the counter goes up
						// each time. No or dismissing the dialog only redraws.
						if (ma.getLogoutCount() >= 2) {
							if (!isFinishing()) {
								Dialog dialog = createDialogWithChoice(
										ConnectStatusControler.this.getString(R.string.logout_failed), eMsg, true,
										ConnectStatusControler.this.getString(R.string.yes),
										ConnectStatusControler.this.getString(R.string.no),
										new OnButtonClickListener() {
											@Override
											public void onOKClicked() {
												mCMCCManager.getFrontGroudWlanStateChangeTool()
														.onLoginEnd(netType);
												((CMCCApplication) getApplication()).turnDataToBackgroud(false);
												ma.exitApp(true);
											}

											@Override
											public void onCancelClicked() {
												myHandler.sendEmptyMessage(MSG_UPDATEUI);
											}
										});
								dialog.setOnCancelListener(new OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										myHandler.sendEmptyMessage(MSG_UPDATEUI);
									}
								});
								try {
									dialog.show();
								} catch (Exception e) {
								}

							}
						} else {
							if (!isFinishing()) {
								mCMCCManager.mobclickAgentOnEvent(ConnectStatusControler.this, "logoutTimeOut", null);
								Dialog dialog = createDialogWithChoice(
										ConnectStatusControler.this.getString(R.string.logout_failed), eMsg, true,
										ConnectStatusControler.this.getString(R.string.yes),
										ConnectStatusControler.this.getString(R.string.no),
										new OnButtonClickListener() {
											@Override
											public void onOKClicked() {
												mCMCCManager.mobclickAgentOnEvent(ConnectStatusControler.this,
														"logoutRetry", null);
												disconnectCmcc();
											}

											@Override
											public void onCancelClicked() {
												myHandler.sendEmptyMessage(MSG_UPDATEUI);
											}
										});
								dialog
									.setOnCancelListener(new OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											myHandler.sendEmptyMessage(MSG_UPDATEUI);
										}
									});
								try {
									dialog.show();
								} catch (Exception e) {
									e.printStackTrace();

								}
							}
						}
					}
				});
			}
		}, mCMCCManager, ((CMCCApplication) getApplication()), netType);
		logoutThread.start();
	}

	/**
	 * Chooses how to log out from the page SSID and the associated AP. EAP networks (CMCC-AUTO
	 * associated, or CMCC with EAP security) are disabled locally with no portal request. Portal
	 * SSIDs that match the associated AP go through disconnectCmcc. Otherwise nothing happens and
	 * isLogout is cleared.
	 */
	public void logout(boolean isExit) {
		this.isExit = isExit;
		isLogout = true;
		String connectedAp = WLANUtils.getConnectedAP(this);
		ScanResult currentResult = WLANUtils.getAfterConnectedResult(this);

		if ((netType.equals("CMCC-AUTO") && "CMCC-AUTO".equals(connectedAp)) ||
				("CMCC".equals(netType) && netType.endsWith("CMCC") && currentResult != null
						&& "EAP".equals(WLANUtils.getScanResultSecurity(currentResult)))) {
			logoutUIUpdate();

			// Disabling the EAP config and all same-name networks drops the association. Success
			// is reported right away since no server round trip is involved.
			WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(mWifiManager, netType, "EAP");
			if (config != null) {
				mWifiManager.disableNetwork(config.networkId);
				WLANUtils.disableALLSSID(mWifiManager, netType);

				isLogout = false;

				if (isUseUmeng) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ssidName", netType);
					mCMCCManager.mobclickAgentOnEvent(ConnectStatusControler.this, "logoutInfo", map);
				}

				myHandler.sendEmptyMessage(MSG_UPDATEUI);
				myHandler.sendEmptyMessage(MSG_LOGOUT_SUCCESS_TOAST);
			}
		} else if ((netType.equals("CMCC") && "CMCC".equals(connectedAp))
				|| (netType.equals("CMCC-EDU") && "CMCC-EDU".equals(connectedAp))
				|| (netType.equals(Constant.CMCC_FREE) && Constant.CMCC_FREE.equals(connectedAp))
				|| (netType.equals(connectedAp) && mCMCCManager.getOrgSsidCache().containsKey(netType))
				|| (RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(), netType) && netType.equals(// 漫游判断
						connectedAp))
				|| (netType.equals("CMCC-WEB") && "CMCC-WEB".equals(connectedAp))) {
			logoutUIUpdate();
			// Login and logout start times are recorded for the free/org logout events built in
			// disconnectCmcc.
			if (Constant.CMCC_FREE.equals(netType)) {
				logoutStartTime = System.currentTimeMillis();
				lastLoginedTimeFree = mCMCCManager.getMperferce().last_logined_time_free;
			} else if ("CMCC-WEB".equals(netType) && !mCMCCManager.getCmccState().isRoaming()
					&& !RoamingTools.isRoamingSsid(this, netType)) {
				logoutStartTime = System.currentTimeMillis();
				lastLoginedTimeWeb = mCMCCManager.getMperferce().last_logined_time_count_web;
			}

			if (mCMCCManager.getOrgSsidCache().containsKey(netType)
					&& mCMCCManager.getOrgStateCache().get(netType) != null) {
				logoutStartTime = System.currentTimeMillis();
				lastLoginedTimeFree = mCMCCManager.getOrgStateCache().get(netType).getLast_logined_time();
			} else {
				lastLoginedTimeFree = 0;
				logoutStartTime = 0;
			}
			disconnectCmcc();
		} else {
			isLogout = false;
		}

	}

	/**
	 * Post-login work, run only while the is_logined_operate preference is false; it then sets it
	 * true. Non-roaming sessions fetch business info for the four fixed SSIDs and SSID files.
	 * Free/org SSIDs request, download and report ads. The phone check, heartbeat and optional
	 * update check follow, and CPA channels report the user.
	 */
	private void loginedOperate(boolean isCheckUpdate) {
		boolean isLoginOperate = mCMCCManager.getMperferce().is_logined_operate;

		RunLogCat.i(TAG, "loginedOperate=" + isLoginOperate);

		if (!isLoginOperate) {
			if (!mCMCCManager.getCmccState().isRoaming()
					&& !RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(), netType)) {
				// 根据具体型号判断需要展示的图片类型
				imgType = Utils.imageType(this);
				RunLogCat.i(TAG, "imgType=" + imgType);
				// 获取展示号码的信息
				if ("CMCC".equals(netType) || "CMCC-AUTO".equals(netType) || "CMCC-EDU".equals(netType)
						|| "CMCC-WEB".equals(netType)) {
					retrieveBizInfo("portal-host.example");
				}
			}
			if (!mCMCCManager.getCmccState().isRoaming()) {
				getSsidInfo();
			}

			// 上报免费WLAN广告位数据
			if (Constant.CMCC_FREE.equals(netType) || mCMCCManager.getOrgSsidCache().containsKey(netType)) {
				// One ad slot is requested under its fixed resource code. The request is reported
				// before the dispatcher is called, and its callback reports adShowSuccess or
				// adShowFail.
				List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
				ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
				reqResource.resourceCode = "CP3000000001";
				reqResource.lastTime = "";
				requestPushBizResouceList.add(reqResource);

				// 广告推送请求
				EventInfoModule eventInfoModule = new EventInfoModule();
				eventInfoModule.setEventId("-1");
				eventInfoModule.setInfId("adShowRequest");
				eventInfoModule.setEventMessage("CP3000000001");
				List<EventInfoModule> eventList = new ArrayList<EventInfoModule>();
				eventList.add(eventInfoModule);
				EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, phoneNum, eventList);

				Utils.writeLogTime("4-1访问支撑平台");
				final long beginTime = System.currentTimeMillis();
				PushBizMessageDispather pushDispather = new PushBizMessageDispather();
				boolean isOrg = false;
				String orgPhoneNum = "";
				GovBusinessStatusModule orgStatus = mCMCCManager.getOrgStateCache().get(netType);
				if (orgStatus != null) {
					isOrg = true;
					orgPhoneNum = orgStatus.getPhone_num();
				}
				pushDispather.searchBizMessages(this, mCMCCManager.getCmccState(), mCMCCManager.getMperferce(),
						requestPushBizResouceList, new PushBizMessageDispather.PushMessageCallback() {
							@Override
							public void handlePushMessage(final ResponseHeader response,
									final Map<String, List> bizMessageMap) {
								if (response != null && response.getCode() == 0) {
									if (bizMessageMap != null) {
										List<EventInfoModule> successEventList = new ArrayList<EventInfoModule>();

										List bizList = bizMessageMap.get("CP3000000001");
										// Only the first ad returned for the slot is downloaded
										// and reported. An empty list uploads nothing.
										if (bizList != null && bizList.size() > 0) {
											FreeBizModule biz = (FreeBizModule) bizList.get(0);
											Utils.writeLogTime("4-2得到广告信息 resourceId=" + biz.getResouceid());
											Utils.writeLogTime("4访问支撑平台，得到广告信息  Time="
													+ (System.currentTimeMillis() - beginTime) + "ms");
											FreeBizDownloadHelper.getInstance()
													.download(ConnectStatusControler.this, mCMCCManager, biz);

											// 广告下载成功上报
											EventInfoModule eventInfoModule = new EventInfoModule();
											eventInfoModule.setEventId("-1");
											eventInfoModule.setInfId("adShowSuccess");
											eventInfoModule.setEventMessage("CP3000000001;" + biz.getActivityCode()
													+ ";" + biz.getResouceid() + ";" + biz.getAdType());
											successEventList.add(eventInfoModule);
										}
										if (successEventList.size() > 0) {
											EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType,
													phoneNum, successEventList);
										}
									}
								} else {
									// A null response is reported as code -1 with an empty
									// message.
									int code = -1;
									String errorMsg = null;
									if (response != null && response.getCode() != 0) {
										code = response.getCode();
										errorMsg = response.getErrorMessage();
									}
									// 广告下载失败上报
									EventInfoModule eventInfoModule = new EventInfoModule();
									eventInfoModule.setEventId("-1");
									eventInfoModule.setInfId("adShowFail");
									eventInfoModule.setEventMessage("CP3000000001;" + code + ";"
											+ (errorMsg == null ? "" : errorMsg));
									List<EventInfoModule> failedEventList = new ArrayList<EventInfoModule>();
									failedEventList.add(eventInfoModule);
									EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, phoneNum,
											failedEventList);
								}
							}
						}, netType, isOrg, orgPhoneNum);

			}

			MainActivity ma = (MainActivity) getParent().getParent();
			ma.checkPhoneNumber();

			// 设置数据库
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("is_logined_operate");
			prefKeyValue.setValue(true);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication) getApplication()).updatePerferce(updateMap);
			mCMCCManager.loginedOperate();
			// 开始心跳
			((CMCCApplication) getApplication()).heartBeat();

			/**
			 * 登录后进行自动更新
			 */
			if (isCheckUpdate) {
				ma.checkUpdateAfterLogin();
			}

			// User id for the agent: the stored login name if not empty, else the IMSI when the
			// SIM is ready, else "guest". The channel comes from the UMENG_CHANNEL manifest
			// metadata; if the package lookup fails the channel stays empty.
			String user;
			if (mCMCCManager.getMperferce().encrypted_login_name.equals("")) {
				user = null;
			} else {
				user = mCMCCManager.getMperferce().encrypted_login_name;
			}
			if (user == null) {
				TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				int uSimState = NetworkManager.getSimState(mTelephonyManager);
				if (uSimState == TelephonyManager.SIM_STATE_READY) {
					user = Utils.getImsi(mTelephonyManager);
				} else {
					user = "guest";
				}
			}
			String chanelCode = "";
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				chanelCode = appInfo.metaData.getString("UMENG_CHANNEL");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			if (Utils.isCPAChannel(chanelCode)) {
				MobileAgent.listenUser(this, user, "login");
			}
		}
	}

	/**
	 * Looks up SSID file info on a new thread using the province id from the AC name. The name is
	 * split on dots and needs more than three parts, and the third part is used. For example
	 * "a.b.c.d" gives "c". Each file listed in a code-0 response is downloaded. The last stored
	 * update time for the province goes with the query.
	 */
	private void getSsidInfo() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// 根据AC名称中的省份获取ssid信息
				String wlanacname = PortalAuthenticator.getAcName();
				if (wlanacname != null && wlanacname.length() > 0) {
					String[] acname = wlanacname.split("\\.");
					if (acname != null && acname.length > 3) {
						String provinceId = acname[2];
						SsidInfoHelper ssidInfoHelper = new SsidInfoHelper();
						ssidInfoHelper.setCallback(new IBizCallback() {
							@Override
							public void notifyEvent(String netTypeSecurity, ResponseHeader respHeader, Object param0,
									Object param1, boolean isFormUpLoad) {
								if (respHeader != null && respHeader.getCode() == 0 && param0 != null) {
									SsidInfoDownloadHelper downHelper = new SsidInfoDownloadHelper(ConnectStatusControler.this);
									List ssidFileInfoList = (List) param0;
									Iterator<SsidFileInfoModule> iterator = ssidFileInfoList.iterator();
									while (iterator.hasNext()) {
										SsidFileInfoModule ssidFileInfo = iterator.next();
										// 执行下载
										downHelper.download(ssidFileInfo);
									}

								}
							}
						});
						ssidInfoHelper.querySsidInfo(RequestHeaderModule.initRequestHeader(ConnectStatusControler.this,
								netType, phoneNum), provinceId, null,
								CMCCProviderHelper.querySsidInfoUpdateTime(getContentResolver(), provinceId));
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Reports that an ad was shown, with its resource code, activity code, resource id and ad type
	 * joined by semicolons.
	 */
	protected void adInfoViewEvent(BizInfoModule module) {
		// 广告展示上报
		EventInfoModule eventInfoModule = new EventInfoModule();
		eventInfoModule.setEventId("-1");
		eventInfoModule.setInfId("adView");
		eventInfoModule.setEventMessage(module.getResourceCode() + ";" + module.getActivityCode() + ";"
				+ module.getResouceid() + ";" + module.getAdType());
		EventInfoModule.uploadEventInfo(this, netType, phoneNum, eventInfoModule);
	}

	/**
	 * Success messages read "login time;event time;logout seconds;online seconds;traffic KB".
	 * Example: logged in 600,000 ms before the event, with 2,097,152 bytes metered, gives online
	 * 600 and traffic 2048. A login time of 0 is replaced by the event time, which gives 0 s
	 * online. Failures read "event time;logout seconds;error".
	 */
	protected EventInfoModule getLogoutEvent(long currentTimeLong, long timeLong, boolean isSuccess, String errorMsg) {
		EventInfoModule logoutEvent = new EventInfoModule();
		logoutEvent.setEventId("-1");
		String currentTime = Utils.formatTime(currentTimeLong, "yyyy-MM-dd hh:mm:ss");
		if (isSuccess) {
			logoutEvent.setInfId("cmccfreeLogoutSuccess");
			long loginedTime = lastLoginedTimeFree;
			if (loginedTime == 0) {
				loginedTime = currentTimeLong;
			}
			long time = (currentTimeLong - loginedTime) / 1000;

			// 流量(KB)
			long totalFlow = 0;
			if (netMeter != null) {
				totalFlow = netMeter.getDeltaTotal() / 1024;
			}
			logoutEvent.setEventMessage(Utils.formatTime(loginedTime, "yyyy-MM-dd hh:mm:ss") + ";" + currentTime + ";"
					+ timeLong + ";" + time + ";" + totalFlow);
		} else {
			logoutEvent.setInfId("cmccfreeLogoutFail");
			logoutEvent.setEventMessage(currentTime + ";" + timeLong + ";" + errorMsg);
		}
		return logoutEvent;
	}

	/**
	 * Credential dialog for free/org logins. It is a local Dialog, separate from the tracked
	 * field, so dismissDialog does not close it. Cancel ends the login and returns to the AP list.
	 * Confirm validates, reports the click, stores the new credentials and calls loginStart in
	 * free/org mode.
	 */
	private void freePhonePwdDialog() {

		final Dialog dialog = new Dialog(getParent(), R.style.FullHeightDialog);
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View right_title_layout = factory.inflate(R.layout.free_phone_pwd_dialog, null);

		final EditText phoneEtx = (EditText) right_title_layout.findViewById(R.id.phone);
		final EditText passwordEtx = (EditText) right_title_layout.findViewById(R.id.password);

		Button btn_experience = (Button) right_title_layout.findViewById(R.id.btn_experience);
		Button btn_cancel = (Button) right_title_layout.findViewById(R.id.btn_cancel);
		get_password = (TextView) right_title_layout.findViewById(R.id.get_password);

		TextView top_title = (TextView) right_title_layout.findViewById(R.id.top_title);
		top_title.setText("登录失败");

		TextView tips2 = (TextView) right_title_layout.findViewById(R.id.tips2);
		tips2.setText("账号或验证码错误，请重新输入。");

		get_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		get_password.getPaint().setAntiAlias(true);

		// The phone field is prefilled from the last free input or the per-SSID org input. A
		// missing org entry gives an empty field.
		if (Constant.CMCC_FREE.equals(netType)) {
			phoneEtx.setText(mCMCCManager.getMperferce().free_phone_num_input);
		} else if (mCMCCManager.getOrgSsidCache().containsKey(netType)) {
			String tempOrgPhoneNum = mCMCCManager.orgInputNumber.get(netType);
			if (tempOrgPhoneNum == null) {
				tempOrgPhoneNum = "";
			}
			phoneEtx.setText(tempOrgPhoneNum);
		}

		LinearLayout tip = (LinearLayout) right_title_layout.findViewById(R.id.tips1_linear);
		tip.setVisibility(View.GONE);
		btn_experience.setText(R.string.ok);

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				loginEnd();

				WLANActivityGroup nag = (WLANActivityGroup) getParent();
				nag.switchActivity("ap", false, null);
				nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
			}
		});

		btn_experience.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum;
				if (phoneEtx.getText() == null) {
					phoneNum = "";
				} else {
					phoneNum = phoneEtx.getText().toString().trim();
				}

				String password;
				if (passwordEtx.getText() == null) {
					password = "";
				} else {
					password = passwordEtx.getText().toString().trim();
				}
				String connectedAp = WLANUtils.getConnectedAP(ConnectStatusControler.this);
				// Checked in order: both fields empty, phone empty, phone not 11 valid digits,
				// password empty, then the page SSID no longer associated. Only the first failing
				// check is reported.
				if ((phoneNum == null || phoneNum.length() == 0) && (password == null || password.length() == 0)) {
					showAlertDialog(getString(R.string.alert_phone_pwd_empty));
					phoneEtx.requestFocus();
				} else if (phoneNum == null || phoneNum.length() == 0) {
					showAlertDialog(getString(R.string.alert_phone_empty));
					phoneEtx.requestFocus();
				} else if (phoneNum.length() != 11 || !Utils.checkPhoneNum(phoneNum)) {
					showAlertDialog(getString(R.string.alert_phone_empty2));
					phoneEtx.requestFocus();
				} else if (password == null || password.length() == 0) {
					showAlertDialog(getString(R.string.alert_pwd_empty));
					passwordEtx.requestFocus();
				} else if (connectedAp == null || (connectedAp != null && !connectedAp.equals(netType))) {
	                    Utils.createDialogWithChoice(getParent(), getString(R.string.tips),
	                            netType + "已断开，请先连接上" + netType + "！", true, getString(R.string.ok), null, null)
	                            .show();
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// 点击免费体验
					EventInfoModule eventInfoModule = new EventInfoModule();
					Map<String, String> map = mCMCCManager.getCmccState().getFreeBiz();
					eventInfoModule.setEventId("-1");
					eventInfoModule.setInfId("clickRun");
					EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, phoneNum, eventInfoModule, map
							.get("wlanacname"), map.get("wlanacip"), map.get("wlanuserip"));
					mCMCCManager.mobclickAgentOnEvent(ConnectStatusControler.this, "clickFreeLogin", null);

					phoneNumber = phoneNum;
					ConnectStatusControler.this.phoneNum = phoneNum;
					ConnectStatusControler.this.password = password;
					loginStart(netType, phoneNum, password, ConstantDefine.MODE_FREE_ORG_LOGIN);
				}
			}
		});

		get_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum;
				if (phoneEtx.getText() == null) {
					phoneNum = "";
				} else {
					phoneNum = phoneEtx.getText().toString().trim();
				}
				String connectedAp = WLANUtils.getConnectedAP(ConnectStatusControler.this);
				if (phoneNum == null || phoneNum.length() == 0) {
					showAlertDialog(getString(R.string.alert_phone_empty));
					phoneEtx.requestFocus();
				} else if (phoneNum.length() != 11 || !Utils.checkPhoneNum(phoneNum)) {
					showAlertDialog(getString(R.string.alert_phone_empty2));
					phoneEtx.requestFocus();
				} else if (connectedAp == null || (connectedAp != null && !connectedAp.equals(netType))) {
					createDialogWithChoice(getString(R.string.tips),
							netType + "已断开，请先连接上" + netType + "！", true, getString(R.string.ok), null, null)
							.show();
				} else {
					getPwdProgressDialog = Utils.createProgressDialog(getParent(), "获取密码", "正在获取短信密码，请稍候...",
							null, null);
					getPwdProgressDialog.show();
					// 发起获取短信密码请求
					final String s = phoneNum;
					Thread t = new Thread() {

						@Override
						public void run() {
							// 点击获取短信密码
							EventInfoModule eventInfoModule = new EventInfoModule();
							eventInfoModule.setEventId("-1");
							eventInfoModule.setInfId("getVerCode");
							EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, s, eventInfoModule);
							String tryFlag = Utils.getTryFlag(s,
									Utils.getTryFlagKey(ConnectStatusControler.this, "5B9C03B5AB367B1C6A577BC267ABBB62DDAF438276FC3A85"),
									Utils.getTryFlagKey(ConnectStatusControler.this, "29148D9A7ADEE119DDAF438276FC3A85"));
							FreePasswordHelper fph = new FreePasswordHelper(ConnectStatusControler.this);
							final BaseResponseDataModule res = fph.getFreePassword(s, netType, tryFlag);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (getPwdProgressDialog != null && getPwdProgressDialog.isShowing()) {
										getPwdProgressDialog.dismiss();
									}
									if (res != null && res.getResultCode() != null
											&& (res.getResultCode().equals("0") || res.getResultCode().equals("117"))) {
										ToastUtil.showLongTip(ConnectStatusControler.this, getString(R.string.free_verify_code_success));
									} else {
										String code = "999";
										String desp = null;
										if (res != null) {
											code = res.getResultCode();
											desp = res.getResultDesc();
										}
										String errorMsg = ErrorMessagesModule.getFreeVerifyCodeMessage(ConnectStatusControler.this, code, desp);
										createDialogWithChoice(getString(R.string.tips), errorMsg, true,
												getString(R.string.ok), null, null).show();

										EventInfoModule eventInfoModule = new EventInfoModule();
										eventInfoModule.setEventId("-1");
										eventInfoModule.setInfId("getVerCodeFail");
										eventInfoModule.setEventMessage(code + ";" + errorMsg);
										EventInfoModule.uploadEventInfo(ConnectStatusControler.this, netType, s, eventInfoModule);
									}

								}
							});
						}
					};
					t.start();

					// 启动倒计时,以及设置获取密码按钮不可用
					getPasswordTimeLimit = 15;
					get_password.setEnabled(false);
					myHandler.sendEmptyMessage(MSG_GET_PASSWORD_TIME_LIMIT);
				}
			}
		});
		dialog.setContentView(right_title_layout);
		dialog.show();
	}

	/**
	 * Picks the number to show for free/org SSIDs. For CMCC_FREE it uses the saved free number,
	 * then a valid 11-digit login name when the last login network was CMCC, then the user's own
	 * number. For org SSIDs it uses the cached org phone. Otherwise it returns "".
	 */
	public String getPhoneNum() {
		String phoneNum = "";
		if (Constant.CMCC_FREE.equals(netType)) {
			if (mCMCCManager.getMperferce().encrypted_free_phone_num != null
					&& mCMCCManager.getMperferce().encrypted_free_phone_num.length() > 0) {
				phoneNum = mCMCCManager.getMperferce().encrypted_free_phone_num;
			} else if (mCMCCManager.getMperferce().encrypted_login_name != null
					&& mCMCCManager.getMperferce().encrypted_login_name.length() > 0
					&& mCMCCManager.getMperferce().login_net != null
					&& mCMCCManager.getMperferce().login_net.equals("CMCC")) {
				String loginName = mCMCCManager.getMperferce().encrypted_login_name;
				if (loginName.length() == 11 && Utils.checkPhoneNum(loginName)) {
					phoneNum = loginName;
				}
			} else if (mCMCCManager.getMperferce().my_phone_number != null
					&& mCMCCManager.getMperferce().my_phone_number.length() > 0) {
				phoneNum = mCMCCManager.getMperferce().my_phone_number;
			}
		} else if (mCMCCManager.getOrgSsidCache().containsKey(netType)) {
			GovBusinessStatusModule orgState = mCMCCManager.getOrgStateCache().get(netType);
			if (orgState != null) {
				phoneNum = orgState.getPhone_num();
			}
		}
		return phoneNum;
	}

	/**
	 * Dialogs here are built on the parent activity, the group that hosts this page.
	 */
	protected void showAlertDialog(String tip) {
		Dialog dialog = Utils.createDialogWithChoice(getParent(), getString(R.string.tips), tip, true,
				getString(R.string.ok), null, null);
		dialog.show();
	}

	private Dialog createDialogWithChoice(String title, String msg, boolean messageIsCenter, String btnText1,
			String btnText2, OnButtonClickListener listener) {
		Dialog dialog = Utils.createDialogWithChoice(getParent(), title, msg, messageIsCenter, btnText1, btnText2,
				listener);
		return dialog;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public String getNetType() {
		return netType;
	}

	public void setBooleanPrefs(String key, boolean value) {
		CMCCKeyValueList updateMap = new CMCCKeyValueList();
		CMCCEntity prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey(key);
		prefKeyValue.setValue(value);
		updateMap.getUpdateList().add(prefKeyValue);
		((CMCCApplication) getApplication()).updatePerferce(updateMap);
	}

	/**
	 * True for any non-empty SSID outside the six fixed names (CMCC_FREE, CMCC, CMCC-WEB,
	 * CMCC-AUTO, CMCC-EDU).
	 */
	public boolean isShowLingXi(String netType) {
		return !(TextUtils.isEmpty(netType) || Constant.CMCC_FREE.equals(netType) || "CMCC".equals(netType)
				|| "CMCC-WEB".equals(netType) || "CMCC-AUTO".equals(netType) || "CMCC-EDU".equals(netType));
	}

	/*
	 * 返回时间转化为分钟后的时间
	 */
	public int convertTimeToMin(long time) {
		Utils.writeLog("计时分钟数为：" + (int) time / (60 * 1000));
		return (int) time / (60 * 1000);
	}

	/**
	 * Posted to the main thread because MSG_TIMING may call it on each tick. It shows the limit
	 * notification under id 11, removes the online status icons, sets hasRemindTime so it runs
	 * once, then logs out without exiting the app.
	 */
	public void notifyUserReachTime() {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent notificationIntent = new Intent(ConnectStatusControler.this, ForegroundActivity.class);
				PendingIntent pIntent = PendingIntent.getActivity(ConnectStatusControler.this, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationHelper.postNotificationToId(ConnectStatusControler.this, getText(R.string.remind_time_reach_tips),
						getText(R.string.remind_time_limit), pIntent, R.drawable.status_bar_switch_apps_wifi_problem_big,
						R.drawable.status_bar_switch_apps_wifi_problem, Notification.FLAG_AUTO_CANCEL, true, false,
						11);
				NotificationHelper.cancelNotification(ConnectStatusControler.this,
						R.drawable.status_bar_switch_apps_wifi_on);
				NotificationHelper.cancelNotification(ConnectStatusControler.this, R.drawable.safety_small_icon);
				hasRemindTime = true; // 已经提醒用户到达时间

				// 断开用户链接
				logout(false);
			}
		});
	}

	/**
	 * Same as createDialogWithChoice, but also asks Utils to add the verification-code field and
	 * load its image from url.
	 */
	private Dialog createDialogWithVerifyCode(String title, String msg, boolean messageIsCenter, String btnText1,
			String btnText2, OnButtonClickListener listener, boolean isNeedVerifyCode, String url) {
		Dialog dialog = Utils.createDialogWithChoice(getParent(), title, msg, messageIsCenter, btnText1,
				btnText2, listener, isNeedVerifyCode, url);
		return dialog;
	}
}
