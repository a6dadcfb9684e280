/*
 * Lists nearby Wi-Fi access points in a grouped, expandable list and turns each tap, long press or
 * system event into a connect, login, logout or status-page step. System and app broadcasts reach
 * handleEvent, updateConnectionState and updateApListMsg. These rebuild the rows through
 * sortGroupAP and buildApListItems, or only patch their states while a row is expanded. The shared
 * state is setEnableNetscanResult (the network being connected), expandIndex (-1 when no row is
 * open), securityState and the preferences and caches held by mManager. The connect path runs
 * onclickItem → toConnectMyWifiAutoOrCmccEAP or connectToAP → setEnableNetWork → an optional
 * logout thread → doAPConnect. Background threads hand UI work back through mHandler, and page
 * switches go to the parent WLANActivityGroup.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.chinamobile.cmccwifi.bean.lingxi.CheckResultInfo;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.ACache;
import java.util.List;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.UserSignInDateActivity;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CheckinModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.http.response.ResponseHeaderScoreNew;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.LXWebViewUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.utils.WebViewJS;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import com.umeng.analytics.MobclickAgent;
import android.net.wifi.WifiInfo;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import android.graphics.Rect;
import android.net.wifi.WifiConfiguration;
import android.view.KeyEvent;
import android.widget.AbsListView;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.business.OrgSSIDHelper;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import java.util.HashMap;
import android.provider.Settings;
import android.widget.ExpandableListAdapter;
import java.util.ArrayList;
import android.view.ContextMenu;
import android.view.MenuItem;
import com.chinamobile.cmccwifi.activity.VideoActivity;
import com.chinamobile.cmccwifi.business.AuthenPortal;
import com.chinamobile.cmccwifi.business.FreeBizLoader;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import java.util.Map;
import android.location.LocationManager;
import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import java.util.TreeSet;
import android.content.SharedPreferences;
import android.os.Build;
import com.chinamobile.cmccwifi.business.LogoutThread;
import com.chinamobile.cmccwifi.event.LogoutCallback;
import com.chinamobile.cmccwifi.business.FreeBaiduStateHelper;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import com.chinamobile.cmccwifi.activity.EditPasswordActivity;
import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.activity.SetUpActivity;
import com.chinamobile.cmccwifi.utils.NetworkChecker;
import com.chinamobile.cmccwifi.utils.NetworkManager;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.wxapi.WXEntryActivity;
import java.util.Calendar;

/**
 * Screen that lists scanned WLAN access points in an expandable list and hosts the login views for
 * each network kind.
 *
 * Wi-Fi list screen. Handles the context menu for Wi-Fi list entries and
 * applies the chosen forget or modify actions.
 */
public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {


	/**
	 * Log tag for every RunLogCat call in this activity; it holds the simple class name, so log
	 * filters match on "WLANSelectorActivity".
	 */
	private final String tag = WLANSelectorActivity.class.getSimpleName();

	/**
	 * Latch for the GPS prompt. showDialog sets it on first display and its cancel handler sets it
	 * true again, and nothing here clears it, so the prompt appears at most once per activity
	 * instance.
	 */
	private boolean isShow = false;

	/**
	 * WebView that LXWebViewUtil.intWebView loads when mHandler receives message 1005 with a
	 * non-empty URL.
	 */
	private WebView webView;

	/**
	 * Context-menu group ids. The group id encodes network kind and action (forget or modify,
	 * logged-in or not, configured or not), and the item id carries the list group position.
	 * onCreateContextMenu adds them and onContextItemSelected switches on them.
	 */
	public final static int MENU_GROUP_CMCCS_FORGET_NOTlOGIN = 10;
	public final static int MENU_GROUP_CMCCS_MODIFY_NOTLOGIN = 11;
	public final static int MENU_GROUP_CMCCS_FORGET_lOGINED = 12;
	public final static int MENU_GROUP_CMCCS_MODIFY_LOGINED = 13;

	/**
	 * CMCC-AUTO menu groups. The forget and configured-modify entries are offered only when the
	 * row has a saved network id; otherwise only the not-configured modify entry is offered.
	 */
	public final static int MENU_GROUP_AUTO_FORGET = 20;
	public final static int MENU_GROUP_AUTO_MODIFY_ISCONFIG = 21;
	public final static int MENU_GROUP_AUTO_MODIFY_NOTCONFIG = 22;

	/**
	 * Groups for ordinary secured networks; forget needs a saved configuration (network id other
	 * than -1).
	 */
	public final static int MENU_GROUP_MYWIF_FORGET_ISCONFIG = 30;
	public final static int MENU_GROUP_MYWIF_MODIFY_ISCONFIG = 31;
	public final static int MENU_GROUP_MYWIF_MODIFY_NOTCONFIG = 32;
	public final static int MENU_GROUP_MYWIF_ENTER_NEXTPAGE = 33;

	/**
	 * Groups for the "CMCC" SSID with EAP security, treated apart from the open "CMCC" portal
	 * network.
	 */
	public final static int MENU_GROUP_CMCCEAP_FORGET = 40;
	public final static int MENU_GROUP_CMCCEAP_MODIFY_ISCONFIG = 41;
	public final static int MENU_GROUP_CMCCEAP_MODIFY_NOTCONFIG = 42;

	
	public final static int MENU_GROUP_CMCCWEB_FORGET_NOTlOGIN = 50;

	/**
	 * Message codes handled by mHandler. Case 3 in the handler uses the literal value of
	 * MSG_SMS_STATE.
	 */
	public final static int MSG_UPDATE_LIST = 1;
	public final static int MSG_END_PROGRESS = 2;
	public final static int MSG_SMS_STATE = 3;
	
	/**
	 * Asks mHandler to pick the stored phone number and password for a free or org network and
	 * open the state page in login mode.
	 */
	public final static int MSG_SWITCH_LOGIN = 11;

	/**
	 * Same value as the literal case 54 in mHandler, which switches the parent group to its "conn"
	 * page with "OFFER_WALL".
	 */
	public static final int FREE_LOGIN_RECOVERY_SUCCESS = 54;

	/**
	 * Same text that initData stores in pageStatus; initUI compares against it to show the small
	 * logo.
	 */
	public final static String EXPANDABLE_PAGE = "expandable_page";

	public final static int CHECK_FLAG = 11;
	/**
	 * Position of the expanded group, or -1. onGroupExpand, groupClick and
	 * groupClickToChangeConfig set it, and onGroupCollapse resets it. While it is not -1,
	 * updateApListMsg patches row states instead of rebuilding the list, so the open login form
	 * keeps its input.
	 */
	private int expandIndex = -1;
	/**
	 * Most writes go through setSetEnableNetscanResult, which also resets the failure count and
	 * arms the 15-second timeout. The forget menu items and statusPageBackToExpandOne assign it
	 * directly.
	 */
	private MScanResultModule setEnableNetscanResult = null;//已经点击了进行连接(或者已经连接成功)的一个WiFi_item

    /**
     * Row remembered for free and org SSIDs so that MSG_ONCLICK_FREE (and case 33) can run
     * onclickItem on it again once background work in getFreeOrgBaidu ends.
     */
    private MScanResultModule onClickNetscanResult = null;
	/**
	 * Filled by setSetEnableNetscanResult only when the new target differs from the old one in
	 * both SSID and capabilities; sortGroupAP copies its show state onto the matching row.
	 */
	private MScanResultModule lastSetEnableNetscanResult = null;//上一次点击连接的WiFi_item
	/**
	 * Failed connection attempts for the current target. updateConnectionState raises it when a
	 * connecting state turns into a down state. From one failure on, it ignores further down
	 * states apart from clearing the row.
	 */
	private int setEnableNetscanResult_connect_false_count = 0;
	/**
	 * Time of the last target change, in milliseconds. updateConnectionState ignores a
	 * DISCONNECTED that arrives within 15000 ms of it while the row still shows CONNECTING.
	 */
	private long setEnableNetscanResult_onclick_time = -1;
	/**
	 * Set by onCreateContextMenu to the long-pressed row and read by onContextItemSelected.
	 * updateApListMsg also checks it so that it does not collapse a row the user is editing after
	 * a successful login.
	 */
	private MScanResultModule setChangeEnableNetscanResult = null;// 修改对象
	/**
	 * Row whose login view is open, set from outside through setExpandScanResult. The SMS receiver
	 * only fills passwords when the SMS belongs to this row's SSID.
	 */
	private MScanResultModule expandScanResult = null;
	/**
	 * Login views for each network kind, registered through the public setters and null until
	 * then. The SMS receiver, MSG_FOUCS_EDIT and the failure handlers reach them here.
	 */
	private CmccLoginView cmccLoginView = null;

	private FreeLoginView freeLoginView = null;
	private CmccWebLoginView cmccWebLoginView = null;
	private CmccAutoLoginView cmccAutoLoginView = null;
	private CmccPEALoginView cmccEAPLoginView= null;
 
	/**
	 * Last forget action stored by setMenu_action; the forget branches write 10, 20, 30 or 40, the
	 * same values as their menu group ids.
	 */
	private int menu_action = -1;
	/**
	 * Raw WifiManager scan results, refreshed by updateApListMsg and updateListAdapterData. Used
	 * for the GPS prompt check and to find the ScanResult of the connected SSID.
	 */
	private List<ScanResult> allScanResult;
	private List<MScanResultModule> mscanResults;
	boolean isWelcomeNext = false;

	/**
	 * Visible window height measured in initData before the keyboard appears. When the current
	 * visible height is smaller by more than a third, the code treats the soft keyboard as open.
	 * Example: 1800 at start and 1100 now gives 700 > 600, so the keyboard counts as open.
	 */
	private int fullScreemActivityHight = 0;

	
	
	/**
	 * Posted 5000 ms after each onResume so that an empty scan list caused by location being off
	 * can prompt the user.
	 */
	public static final int MSG_SHOW_GPS = 4;


	/**
	 * True when preference use_umeng is "1"; gates the MobclickAgent onResume and onPause calls.
	 */
	private boolean isUseUmeng = false;

	/** 判断是否要自动点击续接button */
	private boolean isneed_click_auto_continue = false;
	/**
	 * Set to true by the EAP failure UI and the configured EAP modify menu, and to false by the
	 * not-configured modify menu, in the same way as the CMCC-AUTO flag above.
	 */
	private boolean isneed_click_cmcceap_continue = false;

	/** popupwindow */
	/** 布局 */
	private PopupWindow toolPopupWindow;

	/** popupwindow的布局参数 */
	private RelativeLayout mapOption, freeOption, shareOption, exitOption,
			pkgOption, settingOption;

	/**
	 * Login mode passed on to the state page. enterStatePageToLogin derives it from the
	 * password-mode string, and expandOne and statusPageBackToExpandOne overwrite it.
	 */
	private int loginMode = ConstantDefine.MODE_STATIC_PWD;

	/**
	 * Both manager fields are assigned from CMCCApplication.getCMCCManager() in initData; methods
	 * here use them interchangeably.
	 */
	private CMCCManager mManager;
	public CMCCManager mCMCCManager;
	/**
	 * Telephony service used by isNeedExpend to check for a SIM before skipping expansion of EAP
	 * networks.
	 */
	TelephonyManager mTelephonyMgr;

	/** retry_time 重试机制次数 */
	private static final int retry_time = 1;

	/** 异步 */
	private Thread freeOrgThread;

	Dialog noInternetDialog = null;

	public final static int MSG_FOUCS_EDIT = 10;
	public final static int MSG_START_PROGRESS = 9;
	/** 验证信息 */
	private String phoneNum;
	/**
	 * Phone number used as the key for package data. updateCacheNum takes the account name for the
	 * connected SSID, or cache entry "num" if that name is empty; mCache stores CheckResultInfo
	 * under it.
	 */
	private String cacheNum;
	/**
	 * Static password cut out of an SMS body by smsReceiver and written into the matching login
	 * view on the main thread.
	 */
	private String staticPwd;

	private String pageStatus;

	/** 是否点击疯狂回退 */
	private boolean isCancelFreeOrg = false;
	/**
	 * ACache instance holding CheckResultInfo per phone number, with a lifetime argument of 3600
	 * given at put time.
	 */
	private ACache mCache;

	public final static int MSG_CHECK_RETURNBACK_STATE = 7;
	public final static int MSG_CONNECTED_TIMEOUT = 6;
	
	private WifiManager mWifiManager;

	/**
	 * Check-in icon; its visibility follows preference ischeckin via MSG_CHECKIN_ENABLE, and it is
	 * re-enabled after a failed check-in.
	 */
	private ImageView check_in;// 签到入口
	/**
	 * Single fragment reused for every check-in success shown by message 101.
	 */
	CheckinDialogFragment checkinFragment;
	public static final int MSG_CHECKIN_ENABLE = 18;
	public static final int MSG_SHOW_WINDOW = 19;

	public final static int MSG_ONCLICK_FREE = 12;

	/**
	 * Number of phone-number requests sent by message 1002. Message 1004 sends another 1002 300 ms
	 * later until this reaches 100, then stops and shows whatever data is present.
	 */
	private int index = 0;

	public static final int MSG_FREE_FALSE_DIALOG = 13;
	public static final int MSG_FREE_NETWORK = 14;
	public static final int MSG_FREE_NETWORK_FAILURE = 15;
	private Dialog progressDialog;
	private Dialog dialog;
	private Dialog exitDialog;

	private LinearLayout mainLayout;
	private PrivateApLoginView privateApLoginView;
	/**
	 * Measured width of the tool popup, used to centre the popup under the settings icon.
	 */
	private int windowWidth;
	private View wlanopenview;

	private ImageView smallLogo;
	private WLANListAdapter listAdapter;
	private ExpandableListView apList;
	private ImageView emptyView;
	private List<ScanResultListItem> apListItems;
	private View headerView;
	private TextView tvLoginNumber;// 手机号

	/**
	 * Flow and time totals copied from CheckResultInfo by iniTextViewData to choose the text of
	 * tvWlanFlowShow.
	 */
	private float wlanTimeTotal;
	private float wlanTimeLeft;
	private float wlanFlowTotal;
	private float wlanFlowLeft;
	private TextView tvWlanFlowShow;// 流量信息显示
	private View spirit_network_layout;
	private ImageView ivSeeting;
	private ImageView wifiSwitch;
	private RelativeLayout modifyPasswd;
	private RelativeLayout rlClickLogin;
	private Button free_login_button;
	private Button web_login_button;
	private Button cmcc_or_edu_login_button;

	private String mUrl;
	private CheckResultInfo checkResultInfo;
	private String randomPwd;

	/**
	 * Selects what runs after SMS verification succeeds in isNeedShowDialog: 1 opens the sign-in
	 * page and 2 refreshes the login number. rl_click_login sets 2.
	 */
	private int showFlag = 0x00;

	/**
	 * Created and registered in initData and unregistered in onDestroy; onDestroy checks it for
	 * null before unregistering.
	 */
	private DNSResultReceiver dnsResultReceiver;

	/**
	 * DNS check result for the connected network. It starts as UNKNOW and is updated by
	 * DNSResultReceiver, initDNSResultDisplay and onclickItem. It is copied onto every row and
	 * picks the description of a connected portal network.
	 */
	private SecurityState securityState = SecurityState.UNKNOW;

	/**
	 * Time of the last check-in tap, used by intentUserSignInDate to drop taps less than 300 ms
	 * apart.
	 */
	private long lastTimeShareClick = 0L;

	/**
	 * Handler created with the activity on its thread. Background threads (logout, free/org
	 * polling, check-in refresh) and delayed work reach the UI only through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_LIST:// 更新AP列表
				updateApListMsg();
				break;

			// Only dismisses while the activity is not finishing, so a late message cannot touch a
			// dialog of a closing window.
			case MSG_END_PROGRESS:// 关闭进度框
				if (null != progressDialog && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				break;

			// Shows the failure text carried in msg.obj, but only while the app is marked as
			// running in the foreground; any exception is swallowed.
			case 3:
				try {
					if (isFinishing()) {
						return;
					}
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (mManager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND) {
						String failReason = (String) msg.obj;

						WLANSelectorActivity.this.createDialogWithChoice(getString(R.string.tips), failReason, false, getString(R.string.ok), null, null).show();
					}
				} catch (Exception e) {
				}
				break;

			case MSG_SHOW_GPS:
				// Prompts only when there are no scan results, Wi-Fi is on, GPS is off and the
				// prompt has not yet been shown.
				if ((allScanResult == null || allScanResult.size() == 0) && mWifiManager.isWifiEnabled() && !isOpenGPS() && !isShow) {
					showDialog();
				}
				break;

			/** 连接超时提示 */
			case MSG_CONNECTED_TIMEOUT: {
				// Fires 15 s after setSetEnableNetscanResult. It acts only when no AP is connected
				// yet: it shows the failure UI for CMCC-AUTO or for CMCC with EAP, then marks the
				// target DISCONNECTED and redraws.
				String ssid = WLANUtils.getConnectedAP(WLANSelectorActivity.this);
				if (null != setEnableNetscanResult && null == ssid) {
					if ("CMCC-AUTO".equals(setEnableNetscanResult.SSID)) {
						RunLogCat.i(tag, "auto连接失败，提示对话框3");
						showCmccAutoConnFailedUI(setEnableNetscanResult);
					} else if ("CMCC".equals(setEnableNetscanResult.SSID) && "EAP".equals(WLANUtils.getScanResultSecurity(setEnableNetscanResult.capabilities))) {
						RunLogCat.i(tag, "cmcc 自动认证  连接失败，提示对话框3");
						showCmccEAPConnFailedUI(setEnableNetscanResult);
					}
					setEnableNetscanResult.setmShowState(NetworkInfo.DetailedState.DISCONNECTED);
					updateApListMsg();
				}
				break;
			}

			/** 异常恢复 */
			case MSG_CHECK_RETURNBACK_STATE:
				// Restores a login that was interrupted, when Utils.isNeedReturnBack says so for
				// the connected SSID. It then turns off background data handling.
				String ssid = WLANUtils.getConnectedAP(WLANSelectorActivity.this);
				boolean isOrg = mManager.getOrgSsidCache().containsKey(ssid);
				GovBusinessStatusModule businessModule = (GovBusinessStatusModule) mManager.getOrgStateCache().get(ssid);
				if (Utils.isNeedReturnBack(WLANSelectorActivity.this, mManager.getCmccState(), mManager.getMperferce(), ssid, isOrg, businessModule)) {
					RunLogCat.i(tag, "异常恢复");

					mManager.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(ssid, mManager.getMperferce(), isOrg, (GovBusinessStatusModule) mManager.getOrgStateCache().get(ssid));
					((CMCCApplication) getApplication()).turnDataToBackgroud(false);
					// For the free SSID, remaining time = FREE_TIME − (now − last free login).
					// Example: FREE_TIME 3600000 and 4000000 ms elapsed gives −400000 ≤ 0, so the
					// timeout toast is shown.
					if (Constant.CMCC_FREE.equals(ssid) && Constant.FREE_TIME > 0) {// 免费
						long l = Constant.FREE_TIME - (System.currentTimeMillis() - mManager.getMperferce().last_logined_time_free);
						if (l <= 0) {
							ToastUtil.showLongOk(WLANSelectorActivity.this, getString(R.string.free_timeout_online));
						}
					}
				}
				break;

			case MSG_FREE_FALSE_DIALOG: {
				try {
					// Load-failure dialog from getFreeOrgBaidu; "重试" starts the whole polling flow
					// again.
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

			case MSG_CHECKIN_ENABLE:// 签到提示
				IsCheckInEnable();
				break;

			case MSG_SHOW_WINDOW:        // 显示或隐藏工具弹窗
				// Toggles the tool popup. The x offset −(windowWidth − iconWidth)/2 centres it
				// under the settings icon; for example, a popup 400 wide under an 80-wide icon is
				// shifted 160 to the left.
				if (toolPopupWindow != null && !toolPopupWindow.isShowing()) {
					int popWidth = ivSeeting.getMeasuredWidth();
					int popHeight = ivSeeting.getMeasuredHeight();
					toolPopupWindow.showAsDropDown(ivSeeting, -(windowWidth - popWidth) / 2, 0);
				} else {
					toolPopupWindow.dismiss();
				}
				break;

			case 101: {//签到成功后弹出DialogFragment
				// msg.obj is the CheckinModule of a successful check-in. The fragment gets it
				// together with the icon id and is shown only if it is not already visible.
				CheckinModule checkModule = (CheckinModule) msg.obj;
				Bundle bundle = new Bundle();
				bundle.putSerializable("checkinMoudle", checkModule);
				bundle.putInt("ClickID", check_in.getId());
				checkinFragment.setArguments(bundle);

				if (!checkinFragment.isVisible()) {
					checkinFragment.show(getSupportFragmentManager(), "checkinSuccess");
				}
			}
			break;
			case 102: {
				// A non-null response with code 4101 shows its error text in a fresh check-in
				// fragment. Any other code, or a null object, shows a toast and re-enables the
				// icon so the user can retry.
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
						ToastUtil.showShortTip(getParent(), getString(R.string.activities_check_in_fail));
						check_in.setEnabled(true);
					}
				} else {
					ToastUtil.showShortTip(getParent(), getString(R.string.score_no_internet));
					check_in.setEnabled(true);
				}

				break;
			}
			case MSG_START_PROGRESS:
				// Progress dialog for background work, opened through sendLoading; showing it is
				// wrapped in a try.
				progressDialog = Utils.createProgressDialog(getParent(), getString(R.string.tips), "正在努力加载", null, null, true, null);

				try {
					progressDialog.show();
				} catch (Exception e) {

				}
				break;
			case MSG_FOUCS_EDIT:// 让展开的输入框重新获取焦点
				// Runs 1000 ms after a group expands. It refocuses the edit text of the first
				// login view that exists, in the order private AP, CMCC, CMCC-AUTO; for CMCC-AUTO
				// the cursor moves to the end of the text.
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
			case MSG_SWITCH_LOGIN: { // 免费及政务wifi进入登录页
				// For a non-org SSID isFirstTimeORG is true, so phoneNum stays "" and only the
				// free-SSID checks below can match.
				String currentAp = WLANUtils.getConnectedAP(WLANSelectorActivity.this);
				String phoneNum = "";
				if (!isFirstTimeORG(currentAp)) {
					phoneNum = ((GovBusinessStatusModule) mManager.getOrgStateCache().get(currentAp)).getPhone_num();
				}
				// && binds tighter than ||, so this reads (free SSID with stored free number) or
				// (org SSID with a non-empty phone). Those users log in with the phone number only
				// and a null password.
				if (Constant.CMCC_FREE.equals(currentAp) && !"".equals(mManager.getMperferce().encrypted_free_phone_num) || (mManager.getOrgSsidCache().containsKey(currentAp) && !"".equals(phoneNum))) {
					if (Constant.CMCC_FREE.equals(currentAp)) {
						enterStatePageToLogin(Constant.CMCC_FREE, mManager.getMperferce().encrypted_free_phone_num, null, "password_mode_free");
					} else {
						enterStatePageToLogin(currentAp, phoneNum, null, "password_mode_free");
					}
				} else if (Constant.CMCC_FREE.equals(currentAp) && "".equals(mManager.getMperferce().encrypted_free_phone_num) || (mManager.getOrgSsidCache().containsKey(currentAp) && "".equals(phoneNum))) {
					if (Constant.CMCC_FREE.equals(currentAp)) {
						Account account = AccountHelper.getInstance(WLANSelectorActivity.this).getAccount(4);
						String free_phone_num = account != null ? account.getName() : "";

						enterStatePageToLogin(Constant.CMCC_FREE, free_phone_num, mManager.getMperferce().encrypted_free_password, "password_mode_free");
					} else {
						GovBusinessStatusModule orgState = (GovBusinessStatusModule) mManager.getOrgStateCache().get(currentAp);
						enterStatePageToLogin(currentAp, phoneNum, orgState != null ? orgState.getEncrypted_password() : null, "password_mode_free");
					}
				}

				break;
			}
			case MSG_ONCLICK_FREE:

				onclickItem(onClickNetscanResult);
				break;
			case MSG_FREE_NETWORK:
				// A null SSID makes enterStatePageToShow open the "offerWall" page.
				enterStatePageToShow(null);
				break;

			case MSG_FREE_NETWORK_FAILURE:
				// Uses the parent activity as the dialog context; OK only dismisses.
				noInternetDialog = Utils.createDialogWithChoice(getParent(), getParent().getString(R.string.tips), getParent().getString(R.string.no_internet), true, getParent().getString(R.string.ok), null, new OnButtonClickListener() {
					@Override
					public void onOKClicked() {
						noInternetDialog.dismiss();
					}

					@Override
					public void onCancelClicked() {

					}
				});
				noInternetDialog.show();
				break;
			case 33:
				onclickItem(onClickNetscanResult);
				break;
			case 54: {
				// Switches the parent group to the "conn" page with the "OFFER_WALL" argument.
				WLANActivityGroup wlan = (WLANActivityGroup) getParent();
				wlan.switchActivity("conn", false, "OFFER_WALL");
				break;
			}
			// Message codes from 1002 upward drive the package-data lookup; mHandler is passed to
			// LXWebViewUtil.initWebData and intWebView, and nothing in this file sends 1003, 1005
			// or 1006.
			case 1002:// 按手机号发起请求
				LXWebViewUtil.requestByPhoneNum(cacheNum);
				index++;
				RunLogCat.i("XZZ_TEST", "WLANSelectorActivity-----LX_MSG_REQUEST:index = " + index);
				break;
			case 1004:
				// Retry loop: each 1004 schedules a new 1002 after 300 ms, and 1002 raises index,
				// so at most 100 requests go out before the text is refreshed.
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

				// Loads the URL into the page's WebView only when LXWebViewUtil returned a
				// non-empty one.
				if (!TextUtils.isEmpty(mUrl)) {
					RunLogCat.i("XZZ_TEST", "WLANSelectorActivity-----MSG_LOAD_URL:url2 = " + mUrl);

					LXWebViewUtil.intWebView(WLANSelectorActivity.this, mUrl, webView, mHandler, true);

				}
				break;
			}

		}

	};

	/**
	 * hideIMECount limits the one-second keyboard checks to 60. updateApListMsgCount counts
	 * Wi-Fi-off refreshes in a row so the checking thread starts only on the first; it is reset
	 * when Wi-Fi is on.
	 */
	private int hideIMECount = 0;
	private int updateApListMsgCount = 0;
	private String netType = "";
    /**
     * Fills a password from an incoming SMS. It acts only when the user's phone number equals the
     * stored number for the expanded SSID (CMCC, CMCC-AUTO or CMCC-WEB) and the last password
     * request was made for that same SSID.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            RunLogCat.i("WLANSelectorActivity.smsReceiver", strAction);
            if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(strAction)) {
                String my_mobile = mManager.getMperferce().my_phone_number;
                // Empty stored numbers become null so they can never equal my_mobile below.
                String encrypted_phone_num = mManager.getMperferce().encrypted_phone_num_cmcc.equals("") ? null : mManager.getMperferce().encrypted_phone_num_cmcc;
                String encrypted_phone_auto = mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME.equals("") ? null : mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
                String encrypted_phone_cmccweb = "".equals(mManager.getMperferce().encrypted_phone_num_cmccweb) ? null : mManager.getMperferce().encrypted_phone_num_cmccweb;
                if (my_mobile == null || expandScanResult == null
                        || mManager.getCmccState().getLastObtainPasswrodSsid() == null
                        || !mManager.getCmccState().getLastObtainPasswrodSsid().equals(expandScanResult.SSID)) {
                    return;
                }
                // The expanded SSID's own stored number must match; for example, an SMS arriving
                // while CMCC-WEB is expanded is ignored unless the CMCC-WEB number equals
                // my_mobile.
                if (!((expandScanResult.SSID.equals("CMCC") && encrypted_phone_num != null && my_mobile.equals(encrypted_phone_num))
                        || (expandScanResult.SSID.equals("CMCC-AUTO") && encrypted_phone_auto != null && my_mobile
                        .equals(encrypted_phone_auto)) || ("CMCC-WEB".equals(expandScanResult.SSID) && encrypted_phone_cmccweb != null && my_mobile
                        .equals(encrypted_phone_cmccweb)))) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String phoneNumber, smsText;
                    // Only the first PDU of the message is parsed.
                    Object[] smsArray = (Object[]) bundle.get("pdus");
                    if (smsArray.length > 0) {
                        SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsArray[0]);
                        phoneNumber = sms.getOriginatingAddress(); /*获取号码*/
                        smsText = sms.getMessageBody();
                        RunLogCat.i(tag, "Sms from " + phoneNumber);
                        // The sender must equal the fixed address here and the body must be
                        // present.
                        if (phoneNumber != null && phoneNumber.equals("10658029")
                                && smsText != null) {
                            // 检查静态密码
                            if (mManager.getCmccState().getLastRetrievePasswordTime() != 0l
                                    && System.currentTimeMillis() - mManager.getCmccState()
                                    .getLastRetrievePasswordTime() <= 60000L) {
                                if (smsText.indexOf("静态密码") != -1) {
                                    // Takes the first colon, ASCII ':' or full-width '：'. Example:
                                    // "静态密码：123456，请妥善保管" gives "123456，请妥善保管" after the colon,
                                    // and the comma cut below leaves "123456".
                                    int index = -1;
                                    int index1 = smsText.indexOf(":");
                                    int index2 = smsText.indexOf("：");
                                    if (index1 != -1 && index2 != -1) {
                                        if (index1 > index2) {
                                            index = index2;
                                        } else {
                                            index = index1;
                                        }
                                    } else if (index1 != -1) {
                                        index = index1;
                                    } else if (index2 != -1) {
                                        index = index2;
                                    }
                                    // Since index is a valid position, index + 1 ≤ length always
                                    // holds; a colon at the very end yields an empty string, which
                                    // the later length check rejects.
                                    if (index != -1 && index + 1 <= smsText.length()) {
                                        staticPwd = smsText.substring(index + 1, smsText.length()).trim();
                                        if (staticPwd != null && staticPwd.length() > 0) {
                                            index = -1;
                                            index1 = staticPwd.indexOf(",");
                                            index2 = staticPwd.indexOf("，");
                                            // Cuts at the earliest comma, ASCII or full-width, and
                                            // trims; with no comma the whole tail is kept.
                                            if (index1 != -1 && index2 != -1) {
                                                if (index1 > index2) {
                                                    index = index2;
                                                } else {
                                                    index = index1;
                                                }
                                            } else if (index1 != -1) {
                                                index = index1;
                                            } else if (index2 != -1) {
                                                index = index2;
                                            }
                                            if (index != -1 && index <= staticPwd.length()) {
                                                staticPwd = staticPwd.substring(0, index).trim();
                                            }
                                        }
                                    }
                                    if (staticPwd != null && staticPwd.length() > 0) {
                                        // Writes the password on the main thread. CMCC and
                                        // CMCC-WEB accept it only in static-password mode;
                                        // CMCC-AUTO accepts it in any mode.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (expandScanResult.SSID.equals("CMCC") && cmccLoginView != null && cmccLoginView.getCurrentMode() == ConstantDefine.MODE_STATIC_PWD) {
                                                    cmccLoginView.setPassword(staticPwd);
                                                    ToastUtil.showLongTip(WLANSelectorActivity.this, "已成功获取并填写密码");
                                                } else if (expandScanResult.SSID.equals("CMCC-AUTO") && cmccAutoLoginView != null) {
                                                    cmccAutoLoginView.setPassword(staticPwd);
                                                    ToastUtil.showLongTip(WLANSelectorActivity.this, "已成功获取并填写密码");
                                                } else if ("CMCC-WEB".equals(expandScanResult.SSID) && cmccWebLoginView != null && cmccWebLoginView.getCurrentMode() == ConstantDefine.MODE_STATIC_PWD) {
                                                    cmccWebLoginView.setPassword(staticPwd);
                                                    ToastUtil.showLongTip(WLANSelectorActivity.this, "已成功获取并填写密码");
                                                }
                                                // Toggles the soft keyboard when it is judged open,
                                                // meaning the visible height has shrunk by more than
                                                // a third.
                                                if (fullScreemActivityHight
                                                        - getMainLayoutHeight() > fullScreemActivityHight / 3) {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                            // 检查动态密码
                            if (mManager.getCmccState().getLastDynamicPasswordTime() != 0l
                                    && System.currentTimeMillis() - mManager.getCmccState()
                                    .getLastDynamicPasswordTime() <= 60000L) {
                                if (smsText.indexOf("动态密码") != -1
                                        && ((expandScanResult.SSID.equals("CMCC") && cmccLoginView != null && cmccLoginView
                                        .getCurrentMode() == ConstantDefine.MODE_RANDOM_PWD)
                                        || ("CMCC-WEB").equals(expandScanResult.SSID) && cmccWebLoginView != null && cmccWebLoginView
                                        .getCurrentMode() == ConstantDefine.MODE_RANDOM_PWD)) {
                                    // Same colon-then-comma cut as the static branch, stored in
                                    // randomPwd instead.
                                    int index = -1;
                                    int index1 = smsText.indexOf(":");
                                    int index2 = smsText.indexOf("：");
                                    if (index1 != -1 && index2 != -1) {
                                        if (index1 > index2) {
                                            index = index2;
                                        } else {
                                            index = index1;
                                        }
                                    } else if (index1 != -1) {
                                        index = index1;
                                    } else if (index2 != -1) {
                                        index = index2;
                                    }
                                    if (index != -1 && index + 1 <= smsText.length()) {
                                        randomPwd = smsText.substring(index + 1, smsText.length()).trim();
                                        if (randomPwd != null && randomPwd.length() > 0) {
                                            index = -1;
                                            index1 = randomPwd.indexOf(",");
                                            index2 = randomPwd.indexOf("，");
                                            if (index1 != -1 && index2 != -1) {
                                                if (index1 > index2) {
                                                    index = index2;
                                                } else {
                                                    index = index1;
                                                }
                                            } else if (index1 != -1) {
                                                index = index1;
                                            } else if (index2 != -1) {
                                                index = index2;
                                            }
                                            if (index != -1 && index <= randomPwd.length()) {
                                                randomPwd = randomPwd.substring(0, index).trim();
                                            }
                                        }
                                    }
                                    if (randomPwd != null && randomPwd.length() > 0) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (("CMCC".equals(expandScanResult.SSID) && cmccLoginView != null)) {
                                                    cmccLoginView.setPassword(randomPwd);
                                                    ToastUtil.showLongTip(WLANSelectorActivity.this, "已成功获取并填写动态密码");
                                                } else if (("CMCC-WEB").equals(expandScanResult.SSID) && cmccWebLoginView != null) {
                                                    cmccWebLoginView.setPassword(randomPwd);
                                                    ToastUtil.showLongTip(WLANSelectorActivity.this, "已成功获取并填写动态密码");
                                                }
                                                if (fullScreemActivityHight
                                                        - getMainLayoutHeight() > fullScreemActivityHight / 3) {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    };
    /**
     * Filter filled in the constructor and registered in initData, so every listed action arrives
     * at handleEvent.
     */
    private final IntentFilter mFilter = new IntentFilter();
    /**
     * Single receiver for Wi-Fi, connectivity, airplane-mode and app detection broadcasts;
     * initData also hands it to MainActivity.setWifiReceiver.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleEvent(intent);
        }
    };

    public WLANSelectorActivity() {
        // Covers scan results, network id and state changes, the app's prelogin and online/offline
        // detection actions, airplane mode, the Wi-Fi switch and general connectivity.
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(ConstantDefine.ACTION_PRELOGIN_FINISH);
        mFilter.addAction(ConstantDefine.ACTION_DETECONLINE);
        mFilter.addAction(ConstantDefine.ACTION_DETECOFFLINE);
        mFilter.addAction(ConstantDefine.ACTION_DETECONLINE_ONLOGIN);
        mFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RunLogCat.i(tag, "onCreate");
        super.onCreate(savedInstanceState);
        RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---onCreate()");
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wlan_selector);
        // Order matters: views are looked up first because initListener attaches to them and
        // initData measures mainLayout; initData sets mManager and mWifiManager before initUI
        // calls updateApListMsg.
        assignViews();
        initListener();
        initData();
        initUI();


    }

    @Override
    protected void onResume() {
        super.onResume();
        RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---onResume()");
        // Starts the page-data web flow with mHandler as callback target, which then receives the
        // 100x codes.
        LXWebViewUtil.initWebData(this, mHandler, null, 1);


        updateCacheNum();
        RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---onResume()---cacheNum = " + cacheNum);
        // Reads cached package data for the current number; iniTextViewData shows it, or
        // placeholders when it is missing.
        checkResultInfo = (CheckResultInfo) mCache.getAsObject(cacheNum);
        iniTextViewData();
        // Requests data only when a number exists but nothing is cached for it.
        if (cacheNum != null && checkResultInfo == null) {
            RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---onResume()---套餐查询");
            /**套餐订单查询请求第三方用的手机号码查询*/
            LXWebViewUtil.requestByPhoneNum(cacheNum);

        }
        try {
            if (mManager != null) {
                isUseUmeng = "1".equals(mManager.getMperferce().use_umeng);
                if (isUseUmeng) {
                    MobclickAgent.onResume(this);
                }
                mManager.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);
                ((WLANActivityGroup) getParent()).initDetectorView(); //初始化检测状态图标
                // If the remembered target thinks it is connected but the system no longer reports
                // that AP as connected, it is marked DISCONNECTED and not connected.
                if (setEnableNetscanResult != null
                        && setEnableNetscanResult.isConn) {
                    if (!WLANUtils.isAPConnected(this,
                            setEnableNetscanResult.SSID,
                            setEnableNetscanResult.capabilities)) {
                        setEnableNetscanResult
                                .setmState(NetworkInfo.DetailedState.DISCONNECTED);
                        setEnableNetscanResult.isConn = false;
                    }
                }
                // Refreshes the list before and after the DNS and switch updates, so the rows
                // reflect the security state just read.
                updateApListMsg(); //一运行主界面就更新ap列表
                RefreshCheckInIcon();
                initDNSResultDisplay();
                checkWifiSwitchState();
                updateApListMsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The GPS check runs 5 s after resume, giving the first scan time to deliver results.
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_GPS, 5000L);
    }

    private void updateCacheNum() {

        // Uses the account saved for the connected SSID; when its name is null or empty, the
        // number last stored in the cache under "num" is used instead.
        String ssid = WLANUtils.getConnectedAP(this);
        Account account = AccountHelper.getInstance(this).getAccountBySsid(ssid);
        if (account.getName() == null || account.getName().equals("")) {
            cacheNum = mCache.getAsString("num");
        } else {
            cacheNum = account.getName().trim();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the package-lookup loop (1002/1004/1005) so no requests are sent while the page is
        // paused.
        mHandler.removeMessages(1004);
        mHandler.removeMessages(1002);
        mHandler.removeMessages(1005);
        RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---onPause()---移除套餐查询");

        if (isUseUmeng) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        RunLogCat.i(tag, "onDestroy");
        super.onDestroy();
        // Receivers are unregistered in separate try blocks so that a failure for one does not
        // keep the SMS receiver, whose registration in initData may have failed, from being
        // handled.
        try {
            unregisterReceiver(mReceiver);
            if (dnsResultReceiver != null) {//注册了dnsResultReceiver才反注册，否则不反注册，不然会报错
                unregisterReceiver(dnsResultReceiver);
            }
        } catch (Exception e) {
            RunLogCat.e("error", (e.toString()));
        }
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            RunLogCat.e("error", (e.toString()));
        }
    }

	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			// Scan results rebuild the list only while no row is expanded and at most once per
			// 3000 ms. Example: last refresh at t=10000 ms, a scan at 12000 is skipped and one at
			// 13500 refreshes.
			if (expandIndex == -1) {
				if ((mManager.lastUpdateLisviewTime == 0 || (System.currentTimeMillis() - mManager.lastUpdateLisviewTime) > 3000)) {
					updateApListMsg();
				}
			}
		} else if (WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action)) {
            //配置列表发生改变回调
			RunLogCat.i(tag, "NETWORK_IDS_CHANGED_ACTION");
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            //连接状态变化时回调
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Only Wi-Fi NetworkInfo updates change row states.
			if(info!=null && info.getType() == ConnectivityManager.TYPE_WIFI){
					NetworkInfo.DetailedState state = info.getDetailedState();
					Utils.writeLog("NETWORK_STATE_CHANGED_ACTION updateConnectionState DetailedState="+state);
					updateConnectionState(state);
			}
			
		} else if (ConstantDefine.ACTION_PRELOGIN_FINISH.equals(action)
				|| ConstantDefine.ACTION_DETECOFFLINE.equals(action)) {
			updateApListMsg();
		} else if (ConstantDefine.ACTION_DETECONLINE.equals(action)
				|| ConstantDefine.ACTION_DETECONLINE_ONLOGIN.equals(action)) {
			// An online detection sets the prelogin result to 0, the value every branch here reads
			// as "logged in".
			mManager.getCmccState().setPerLoginResult(0);
			updateApListMsg();
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			RunLogCat.i(tag, "WIFI_STATE_CHANGED_ACTION state="
					+ mWifiManager.getWifiState());

			// With Wi-Fi off, the icon shows closed, any expanded row is collapsed, and the
			// pending welcome expansion is cleared before the Wi-Fi-off list is drawn.
			if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				wifiSwitch
						.setImageResource(R.drawable.toolbar_wifi_switch_closed);

				if (apList != null) {
					if (expandIndex != -1) {
						apList.collapseGroup(expandIndex);
					}
				}
				expandIndex = -1;
				mManager.resetNeedToExpandSSID();
				updateApListMsg();
			} else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				wifiSwitch
						.setImageResource(R.drawable.toolbar_wifi_switch_opened);
				// With Wi-Fi back on, the expanded row is collapsed only if the list currently
				// holds no items.
				if (apListItems == null || apListItems.size() == 0) {
					if (apList != null) {
						if (expandIndex != -1) {
							apList.collapseGroup(expandIndex);
							expandIndex = -1;
							mManager.resetNeedToExpandSSID();
							updateApListMsg();
						}
					}
				}
			}
		} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {// 飞行模式
			updateApListMsg();
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Case: connected over Wi-Fi in the foreground to CMCC with EAP while the client does
			// not yet count it as connected.
			if ((mCMCCManager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND)
					&& (null != wifiNetInfo && wifiNetInfo.isConnected())) {
				// 已连上CMCC(EAP)但尚未记录为已连接时，按已上线处理并刷新显示
				WifiInfo info = mWifiManager.getConnectionInfo();
				String ssid = WLANUtils.getHumanReadableSsid(info.getSSID());
				ScanResult result = WLANUtils.getConnectionResult(this);
				if (result != null && "CMCC".equals(ssid)
						&& ("EAP").equals(WLANUtils.getScanResultSecurity(result.capabilities))) {
					if (!mCMCCManager.getCmccState().getmConnState()
							.isConnected(this, "CMCC")) {
						// Starts the login timer and broadcasts ACTION_DETECONLINE, which comes
						// back through this receiver and sets the prelogin result to 0.
						mManager.getFrontGroudWlanStateChangeTool()
								.loginTimeStart(ssid, 0, 0);
						Intent intentfinish = new Intent(
								ConstantDefine.ACTION_DETECONLINE);
						sendBroadcast(intentfinish);
						RefreshCheckInIcon();// 刷新签到提示图标
					}
				}
			}
			// Refreshes when mobile data is connected, or when neither mobile nor Wi-Fi is
			// connected.
			if ((mobNetInfo != null)
					&& (mobNetInfo.isConnected() || ((!mobNetInfo
							.isConnected()) && (!wifiNetInfo.isConnected())))) {
				updateApListMsg();
				RefreshCheckInIcon();// 刷新签到提示图标
			}
		}
	}

	private void updateConnectionState(NetworkInfo.DetailedState state) {

		// The list view must exist, since every branch below reads or redraws it.
		if (apList == null) {
			return;
		}
		if (state == NetworkInfo.DetailedState.IDLE) {
			return;
		}
		RunLogCat.i(tag, "state=" + state);
		// A SCANNING state is dropped while a row is expanded, so an open login form is not
		// redrawn mid-input.
		if (expandIndex != -1 && NetworkInfo.DetailedState.SCANNING == state) {
			return;
		}

		// Grace period for switching networks: a DISCONNECTED within 15000 ms of the click, while
		// the target still shows CONNECTING, is ignored. Example: click at 0 s and disconnect at 4
		// s is ignored; a disconnect at 16 s is processed.
		if ((setEnableNetscanResult != null)
				&& (state == NetworkInfo.DetailedState.DISCONNECTED)
				&& (NetworkInfo.DetailedState.CONNECTING == setEnableNetscanResult
						.getmShowState())
				&& ((System.currentTimeMillis() - setEnableNetscanResult_onclick_time) < 15000)) {
			// 正在切换的状态短时间内不处理断开的消息
			if (state == NetworkInfo.DetailedState.DISCONNECTED
					&& spirit_network_layout != null
					&& (!WLANUtils.isCurrentNetMobile(this))) {
				spirit_network_layout.setVisibility(View.GONE);
			}
			return;
		}

		// After one failure only connecting-type states and CONNECTED go on. A DISCONNECTED clears
		// the target's show state and its pending timeout, and anything else returns.
		if (setEnableNetscanResult_connect_false_count >= 1) {// 只尝试一次失败即提示，不再尝试二次连接
			if (state == NetworkInfo.DetailedState.CONNECTED
					|| state == NetworkInfo.DetailedState.AUTHENTICATING
					|| state == NetworkInfo.DetailedState.CONNECTING
					|| state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {

			} else {
				if (setEnableNetscanResult != null
						&& state == NetworkInfo.DetailedState.DISCONNECTED) {
					mHandler.removeMessages(MSG_CONNECTED_TIMEOUT);
					setEnableNetscanResult.setmShowState(null);
					setEnableNetscanResult.setmState(state);
					updateApListMsg();
				}
				return;
			}
		}
		if (state == NetworkInfo.DetailedState.SCANNING) {
			// Scanning updates are throttled to one refresh per 3000 ms, like scan results.
			if (mManager.lastUpdateLisviewTime == 0
					|| (System.currentTimeMillis() - mManager.lastUpdateLisviewTime) > 3000) {
				updateApListMsg();
			}
			return;
		}
		RunLogCat.i(tag, "setEnableNetscanResult="+setEnableNetscanResult);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// Treated as connected or connecting when the system holds a network id, or when the state
		// is not a down state (DISCONNECTED, DISCONNECTING, FAILED, SUSPENDED).
		if (((wifiInfo != null) && (wifiInfo.getNetworkId() != -1))
				|| (state != NetworkInfo.DetailedState.DISCONNECTED
						&& state != NetworkInfo.DetailedState.DISCONNECTING
						&& state != NetworkInfo.DetailedState.FAILED && state != NetworkInfo.DetailedState.SUSPENDED)) {
			String humanReableSSID = WLANUtils.getHumanReadableSsid(wifiInfo
					.getSSID());
			for (int i = 0; listAdapter != null && i < listAdapter.getGroupCount(); i++) {
				ScanResultListItem item = ((ScanResultListItem) listAdapter
						.getGroup(i));
				if (item.getScanResult() instanceof NullScanResultModule) {
					continue;
				}
				// While the welcome check is running, the row matching the last connected SSID and
				// security becomes the target, except for the free SSID; its CONNECTING show state
				// is cleared at once.
				if (!mManager.isCheckPriorAndLoginAutoFinish()
						&& item.getScanResult().SSID
								.equals(mManager.getMperferce().last_connected_wifi)
						&& mManager
								.getMperferce().last_connected_wifi_security
								.equals(WLANUtils
										.getScanResultSecurity(item
												.getScanResult().capabilities))) {
					RunLogCat.i(tag, "优选未结束");
					if (!Constant.CMCC_FREE.equals(mManager
							.getMperferce().last_connected_wifi)) {
						setSetEnableNetscanResult(item.getScanResult());
						setEnableNetscanResult.setmShowState(null);
					}
				}
				// The connected row is matched by network id, or, when the id is -1, by SSID and
				// BSSID. Only that row goes to findWifiAndSetState; every other row's state is
				// cleared.
				if (((wifiInfo.getNetworkId() != -1) && (wifiInfo
						.getNetworkId() == item.getScanResult().getNetworkId()))
						|| ((wifiInfo.getNetworkId() == -1)
								&& (item.getScanResult().SSID != null)
								&& item.getScanResult().SSID.equals(wifiInfo
										.getSSID()) && item.getScanResult().BSSID
									.equals(wifiInfo.getBSSID()))) {
					RunLogCat.i(tag,item.getScanResult().SSID + " state=" + state);
					findWifiAndSetState(item, state);
				} else {
					item.getScanResult().setmState(null);
				}
			}

			// Ends the welcome check when the network reaches CONNECTED, or when it drops on the
			// SSID that was last connected.
			if (!mManager.isCheckPriorAndLoginAutoFinish() && (wifiInfo != null)
					&& (wifiInfo.getNetworkId() != -1)
					&& state == NetworkInfo.DetailedState.CONNECTED) {
				mManager.setIsWellcomCheckFinish(true);
			} else if (!mManager.isCheckPriorAndLoginAutoFinish()
					&& (wifiInfo != null)
					&& (wifiInfo.getNetworkId() != -1)
					&& (state == NetworkInfo.DetailedState.DISCONNECTED
							|| state == NetworkInfo.DetailedState.DISCONNECTING
							|| state == NetworkInfo.DetailedState.FAILED || state == NetworkInfo.DetailedState.SUSPENDED)) {
				String last_ssid = mManager.getMperferce().last_connected_wifi;
				if (wifiInfo.getSSID() != null
						&& humanReableSSID.equals(last_ssid)) {
					mManager.setIsWellcomCheckFinish(true);
				}
			}

			// An outcome has arrived, so the pending timeout is cancelled and the CONNECTING
			// markers are cleared on the current and previous targets.
			if (setEnableNetscanResult != null) {
				mHandler.removeMessages(MSG_CONNECTED_TIMEOUT);
				setEnableNetscanResult.setmShowState(null);
				if (lastSetEnableNetscanResult != null) {
					lastSetEnableNetscanResult.setmShowState(null);
				}
			}
			updateApListMsg();
			// Opens the status page automatically only when the connected SSID is the expanded
			// row: CMCC-AUTO always, CMCC only when the target uses EAP, and CMCC-WEB only with
			// keep-login on and the row already logged in.
			if (state == NetworkInfo.DetailedState.CONNECTED
					&& "CMCC-AUTO"
							.equals(humanReableSSID)) {
				if (expandIndex != -1 && apListItems != null
						&& apListItems.size() > expandIndex) {
					if ("CMCC-AUTO"
							.equals(apListItems
									.get(expandIndex).getScanResult().SSID)) {
						enterStatePageToShow("CMCC-AUTO");
					}
				}
			} else if (state == NetworkInfo.DetailedState.CONNECTED
					&& setEnableNetscanResult != null
					&& "CMCC".equals(humanReableSSID)
					&& ("EAP").equals(WLANUtils
							.getScanResultSecurity(setEnableNetscanResult.capabilities))) {
				if (expandIndex != -1 && apListItems != null
						&& apListItems.size() > expandIndex) {
					if ("CMCC"
							.equals(apListItems
									.get(expandIndex).getScanResult().SSID)) {
						enterStatePageToShow("CMCC");// 只在认证完成后才显示扩展页
					}
				}
			} else if (state == NetworkInfo.DetailedState.CONNECTED
					&& "CMCC-WEB"
							.equals(humanReableSSID)
					&& mManager.getMperferce().is_keep_login) {
				if (expandIndex != -1 && apListItems != null
						&& apListItems.size() > expandIndex) {
					if ("CMCC-WEB"
							.equals(apListItems
									.get(expandIndex).getScanResult().SSID)
							&& apListItems
									.get(expandIndex)
									.getScanResult().isLogin) {
						enterStatePageToShow("CMCC-WEB");// 只在登录完成后才显示扩展页
					}
				}
			}

		} else {// 断开状态,只处理悬停点击的网络
			RunLogCat.i(tag, "wifiInfo=null");
			if (!mManager.isCheckPriorAndLoginAutoFinish()) {
				RunLogCat.i(tag, "欢迎流程未结束，收到断开消息");
			}
			// An open private-AP form is marked disconnected with the new state.
			if (privateApLoginView != null && this.expandScanResult != null) {
				this.expandScanResult.isConn = false;
				this.expandScanResult.setmState(state);
			}
			if (setEnableNetscanResult != null) {
				NetworkInfo.DetailedState last_state = setEnableNetscanResult
						.getmState();
				// A target that was authenticating, connecting, getting an address or connected
				// has now dropped, so this counts as a failed attempt.
				if (last_state == NetworkInfo.DetailedState.AUTHENTICATING
						|| last_state == NetworkInfo.DetailedState.CONNECTING
						|| last_state == NetworkInfo.DetailedState.OBTAINING_IPADDR
						|| last_state == NetworkInfo.DetailedState.CONNECTED
						) {// 之前是连接中、认证中状态，现在断开，说明失败
					setEnableNetscanResult_connect_false_count++;
					// 连接中、认证中 断开网络

					if (cmcc_or_edu_login_button != null) {
						// The login button is disabled for CMCC open, CMCC-EDU and roaming
						// targets, since they can no longer log in.
						if (("CMCC").equals(setEnableNetscanResult.SSID)
								&& ("Open")
										.equals(WLANUtils
												.getScanResultSecurity(setEnableNetscanResult.capabilities))
								|| ("CMCC-EDU")
										.equals(setEnableNetscanResult.SSID)
								|| setEnableNetscanResult.isRoaming()) {
							cmcc_or_edu_login_button
									.setBackgroundResource(R.drawable.btn_login_disable);
							cmcc_or_edu_login_button.setEnabled(false);
						}
					}
					setEnableNetscanResult.setmState(state);
					
					// With the count just incremented, the check passes for CMCC-AUTO, so one
					// failure is enough to show its failure UI; CMCC with EAP gets its own failure
					// UI.
					if (setEnableNetscanResult_connect_false_count >= 1
							&& "CMCC-AUTO"
									.equals(setEnableNetscanResult.SSID)) {// 只尝试一次失败即提示，不再尝试二次连接
						RunLogCat.i(tag, "auto连接失败，提示对话框1");
						showCmccAutoConnFailedUI(setEnableNetscanResult);
					} else {
						if ("CMCC".equals(setEnableNetscanResult.SSID)
								&& ("EAP").equals(WLANUtils.getScanResultSecurity(setEnableNetscanResult.capabilities))) {
							RunLogCat.i(tag, "cmcc 自动认证  连接失败，提示对话框3");
							showCmccEAPConnFailedUI(setEnableNetscanResult);
						}
					}
					for (int i = 0; listAdapter != null && i < listAdapter.getGroupCount(); i++) {
						ScanResultListItem item = ((ScanResultListItem) listAdapter.getGroup(i));
						if (item.getScanResult() instanceof NullScanResultModule) {
							continue;
						}

						// Rows matching the target by SSID and capabilities take the down state;
						// all others are cleared.
						if ((item.getScanResult() != null)
								&& item.getScanResult().SSID
										.equals(setEnableNetscanResult.SSID)
								&& setEnableNetscanResult.capabilities
										.equals(item.getScanResult().capabilities)) {
							item.getScanResult().setmState(state);
						} else {
							item.getScanResult().setmState(null);

						}
					}
				} else if (last_state == NetworkInfo.DetailedState.DISCONNECTED
						|| last_state == NetworkInfo.DetailedState.DISCONNECTING
						|| last_state == NetworkInfo.DetailedState.FAILED
						|| last_state == NetworkInfo.DetailedState.SUSPENDED) {// 之前已是断开状态，再次提示失败
					if ("CMCC-AUTO".equals(setEnableNetscanResult.SSID)) {
						RunLogCat.i(tag, "auto连接失败，提示对话框1");
						showCmccAutoConnFailedUI(setEnableNetscanResult);
					} else if ("CMCC".equals(setEnableNetscanResult.SSID)
							&& ("EAP").equals(WLANUtils.getScanResultSecurity(setEnableNetscanResult.capabilities))) {
						RunLogCat.i(tag, "cmcc 自动认证  连接失败，提示对话框3");
						showCmccEAPConnFailedUI(setEnableNetscanResult);
					}
				}
			} else {
				if (!mManager.isCheckPriorAndLoginAutoFinish()) {
					RunLogCat.i(tag, "欢迎流程未结束，收到断开消息");
				}
				// Without a target, every row's state is cleared.
				for (int i = 0; listAdapter != null
						&& i < listAdapter.getGroupCount(); i++) {
					ScanResultListItem item = ((ScanResultListItem) listAdapter
							.getGroup(i));
					if (item.getScanResult() instanceof NullScanResultModule) {
						continue;
					}
					item.getScanResult().setmState(null);
				}
			}
			updateApListMsg();
		}
	}
	public MScanResultModule getSetEnableNetscanResult() {
		return setEnableNetscanResult;
	}

	public void setSetEnableNetscanResult(MScanResultModule setEnableNetscanResult) {
		if (this.setEnableNetscanResult != null) {
			if (cmcc_or_edu_login_button != null) {
				// When the old target was CMCC open, CMCC-EDU or roaming, the login button
				// reference is dropped so later state changes no longer touch it.
				if (("CMCC").equals(this.setEnableNetscanResult.SSID)
						&& ("Open").equals(WLANUtils.getScanResultSecurity(
								this.setEnableNetscanResult))
						|| ("CMCC-EDU").equals(this.setEnableNetscanResult.SSID)
						|| this.setEnableNetscanResult.isRoaming()) {
					cmcc_or_edu_login_button = null;
				}
			}

			// The old target is kept as lastSetEnableNetscanResult only when the new one differs
			// in both SSID and capabilities. Example: CMCC[ESS] replacing CMCC[WPA2-EAP] keeps
			// nothing because the SSID is the same.
			if (setEnableNetscanResult != null
					&& !this.setEnableNetscanResult.SSID
							.equals(setEnableNetscanResult.SSID)
					&& !this.setEnableNetscanResult.capabilities
							.equals(setEnableNetscanResult.capabilities)) {
				lastSetEnableNetscanResult = this.setEnableNetscanResult;
				for (int i = 0; listAdapter != null
						&& i < listAdapter.getGroupCount(); i++) {
					ScanResultListItem item = (ScanResultListItem) listAdapter
							.getGroup(i);
					if (item.getScanResult() instanceof NullScanResultModule) {
						continue;
					}
					// If the old target's SSID is still listed, its states are cleared so it no
					// longer shows connecting.
					if (item.getScanResult().SSID
							.equals(lastSetEnableNetscanResult.SSID)) {
						lastSetEnableNetscanResult.setmShowState(null);
						lastSetEnableNetscanResult.setmState(null);
						break;
					}
				}
			}
		}

		this.setEnableNetscanResult = setEnableNetscanResult;
		// Every new target, null included, starts with zero failures and a fresh click time for
		// the 15-second grace check.
		this.setEnableNetscanResult_connect_false_count = 0;
		setEnableNetscanResult_onclick_time = System.currentTimeMillis();
		if (this.setEnableNetscanResult != null) {
			setEnableNetscanResult
					.setmShowState(NetworkInfo.DetailedState.CONNECTING);// 显示正在连接状态
			updateApListMsg();
			// Only one timeout is ever pending: the old message is removed before the 15000 ms
			// check is scheduled. A null target schedules nothing, and a leftover timeout then
			// finds no target and does nothing.
			mHandler.removeMessages(MSG_CONNECTED_TIMEOUT);
			// 15秒后检查连接是否超时
			mHandler.sendEmptyMessageDelayed(
					MSG_CONNECTED_TIMEOUT,
					15000L);
		}
	}

	// Matches a scan result to its connection state, runs auto-login and updates the AP list rows.
	private void findWifiAndSetState(ScanResultListItem wifiItem, NetworkInfo.DetailedState state) {
		// The auto-login and status-page routing runs only on CONNECTED and when the system
		// confirms this SSID and capability set is connected.
		if(state==NetworkInfo.DetailedState.CONNECTED && WLANUtils.isAPConnected(this, wifiItem.getScanResult().SSID, wifiItem.getScanResult().capabilities)){
			// Re-enables the free-network login button once the free SSID connects, unless the
			// stored CMCC/EDU login button exists and this row is CMCC open, CMCC-EDU or roaming.
			if((cmcc_or_edu_login_button==null || !(("CMCC".equals(wifiItem.getScanResult().SSID)&&"Open".equals(WLANUtils.getScanResultSecurity(wifiItem.getScanResult().capabilities)))||"CMCC-EDU".equals(wifiItem.getScanResult().SSID)||wifiItem.getScanResult().isRoaming()))
					&& free_login_button!=null && Constant.CMCC_FREE.equals(wifiItem.getScanResult().SSID)){
				free_login_button.setBackgroundResource(R.drawable.btn_login_selector);  
				free_login_button.setEnabled(true);  
			}
			String lastConnSsid= mManager.getMperferce().last_connected_wifi;				
			boolean iscmccAutoLogin = false;
			boolean iseduAutoLogin = false;
			boolean iswebAutoLogin = false;		
			iscmccAutoLogin = mManager.getMperferce().auto_login_cmcc;
			iseduAutoLogin = mManager.getMperferce().auto_login_cmccedu;
			iswebAutoLogin = mManager.getMperferce().auto_login_cmccweb;							
					
			// isequalNetWork is true when this row is the current target, matched by network id or
			// by SSID and capabilities.
			boolean isequalNetWork=false;
			if(setEnableNetscanResult!=null&&(setEnableNetscanResult.getNetworkId() == wifiItem.getScanResult().getNetworkId()||
					(setEnableNetscanResult.SSID.equals(wifiItem.getScanResult().SSID)&&setEnableNetscanResult.capabilities.equals(wifiItem.getScanResult().capabilities)))){
				isequalNetWork=true;
			}
			// CMCC with EAP: when the user chose CMCC, or the welcome check is running and CMCC
			// was last used, the status page opens. Otherwise any expanded CMCC EAP form is
			// collapsed.
			if("CMCC".equals(wifiItem.getScanResult().SSID)&& "EAP".equals(WLANUtils.getScanResultSecurity(wifiItem.getScanResult().capabilities))){
				if(setEnableNetscanResult!=null&&setEnableNetscanResult.SSID.equals("CMCC")||(!mManager.isCheckPriorAndLoginAutoFinish()&&"CMCC".equals(lastConnSsid))){
					String phoneNum = null;
					if(!mManager.getMperferce().encrypted_CMCC_PEAP_USERNAME.equals("")){
						phoneNum= mManager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
					}
					String password = mManager.getMperferce().encrypted_CMCC_PEAP_PASS;
					//保存  CMCC-PEAP- account+pass info to CMCC account
					if(phoneNum != null && password != null){
						//该手机号有效 且 CMCC 自动认证存储数据为空的情况下。
						if(mManager.getMperferce().encrypted_phone_num_cmcc.equals("")){
							CMCCKeyValueList updateList = new CMCCKeyValueList();
							CMCCEntity entity = new CMCCEntity();
							entity.setKey("encrypted_phone_num_cmcc");
							entity.setValue(phoneNum);
							updateList.getUpdateList().add(entity);
							CMCCEntity entity2 = new CMCCEntity();
							entity2.setKey("encrypted_password_cmcc");
							entity2.setValue(password);
							updateList.getUpdateList().add(entity2);
							((CMCCApplication)this.getApplication()).updatePerferce(updateList);
						}
					}					
					wifiItem.getScanResult().setmState(state);
					enterStatePageToShow( wifiItem.getScanResult().SSID);
					return;
				}else{
					// 如果当前展开的是cmcc的eap方式，则将扫描列表收缩。
					if(expandIndex != -1 && expandScanResult != null && "CMCC".equals(expandScanResult.SSID) && "EAP".equals(WLANUtils.getScanResultSecurity(expandScanResult.capabilities))){
						apList.collapseGroup(expandIndex);
					}
				}
			}else{				
				// CMCC open logs in automatically when auto-login is on, a number and password are
				// stored, and the row is the target or the welcome check is running.
				if("CMCC".equals(wifiItem.getScanResult().SSID) && iscmccAutoLogin && mManager.getMperferce().encrypted_phone_num_cmcc.length()!=0
						&& mManager.getMperferce().encrypted_password_cmcc.length()!=0 && (isequalNetWork||!mManager.isCheckPriorAndLoginAutoFinish())){
					String phonenum= mManager.getMperferce().encrypted_phone_num_cmcc;
					String password=mManager.getMperferce().encrypted_password_cmcc;
					wifiItem.getScanResult().setmState(state);
					enterStatePageToLogin(wifiItem.getScanResult().SSID, phonenum, password,"password_mode_static");
					return;	
				}else if("CMCC-EDU".equals(wifiItem.getScanResult().SSID) && iseduAutoLogin && mManager.getMperferce().encrypted_phone_num_cmccedu.length()!=0
						&&  mManager.getMperferce().encrypted_password_cmccedu.length()!=0 && (isequalNetWork||!mManager.isCheckPriorAndLoginAutoFinish())){
					String phonenum= mManager.getMperferce().encrypted_phone_num_cmccedu;
					String password=mManager.getMperferce().encrypted_password_cmccedu;
					wifiItem.getScanResult().setmState(state);
					enterStatePageToLogin(wifiItem.getScanResult().SSID, phonenum, password,"password_mode_static");
					return;
				}else if("CMCC-AUTO".equals(wifiItem.getScanResult().SSID)){
					if(setEnableNetscanResult!=null&&setEnableNetscanResult.SSID.equals("CMCC-AUTO")||(!mManager.isCheckPriorAndLoginAutoFinish()&&"CMCC-AUTO".equals(lastConnSsid))){
						String phoneNum = null;
						if(!mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME.equals("")){
							phoneNum= mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
						}
						String password = mManager.getMperferce().encrypted_CMCC_AUTO_PASS;
						//保存  CMCC-AUTO account+pass info to CMCC account
						if(phoneNum != null && password != null){
							//该手机号有效 且 CMCC 自动认证存储数据为空的情况下。
							if(mManager.getMperferce().encrypted_phone_num_cmcc.equals("")){
								CMCCKeyValueList updateList = new CMCCKeyValueList();
								CMCCEntity entity = new CMCCEntity();
								entity.setKey("encrypted_phone_num_cmcc");
								entity.setValue(phoneNum);
								updateList.getUpdateList().add(entity);
								CMCCEntity entity2 = new CMCCEntity();
								entity2.setKey("encrypted_password_cmcc");
								entity2.setValue(password);
								updateList.getUpdateList().add(entity2);
								((CMCCApplication)this.getApplication()).updatePerferce(updateList);
							}
						}					
						wifiItem.getScanResult().setmState(state);
						enterStatePageToShow( wifiItem.getScanResult().SSID);
						return;
					}else{
						// 如果当前展开的是cmcc的自动认证方式，则将扫描列表收缩。
						if(expandIndex != -1 && expandScanResult != null && "CMCC-AUTO".equals(expandScanResult.SSID)){
							apList.collapseGroup(expandIndex);
						}
					}
				}else if((Constant.CMCC_FREE.equals(wifiItem.getScanResult().SSID) || mManager.getOrgSsidCache().containsKey(wifiItem.getScanResult().SSID))&&isequalNetWork){
					if((Constant.CMCC_FREE.equals(wifiItem.getScanResult().SSID)&&!"".equals(mManager.getMperferce().encrypted_free_phone_num))||(mManager.getOrgStateCache().get(wifiItem.getScanResult().SSID)!=null&&
							((GovBusinessStatusModule)mManager.getOrgStateCache().get(wifiItem.getScanResult().SSID)).getPhone_num()!=null&&
							!"".equals(((GovBusinessStatusModule)mManager.getOrgStateCache().get(wifiItem.getScanResult().SSID)).getPhone_num()))){
						RunLogCat.i(tag, " free org 非首次使用");	
						onClickNetscanResult = wifiItem.getScanResult();
						getFreeOrgBaidu();
					}else{
						RunLogCat.i(tag, " free org 首次使用");	
					}	
				}else if("CMCC-WEB".equals(wifiItem.getScanResult().SSID) && iswebAutoLogin && mManager.getMperferce().encrypted_phone_num_cmccweb.length()!=0
						&&  mManager.getMperferce().encrypted_password_cmccweb.length()!=0 && (isequalNetWork||!mManager.isCheckPriorAndLoginAutoFinish())){
					String phonenum= mManager.getMperferce().encrypted_phone_num_cmccweb;
					String password=mManager.getMperferce().encrypted_password_cmccweb;
					wifiItem.getScanResult().setmState(state);
					enterStatePageToLogin(wifiItem.getScanResult().SSID, phonenum, password,"password_mode_static");
					return;
				}else if(!Constant.CMCC_FREE.equals(wifiItem.getScanResult().SSID)&&!"CMCC-AUTO".equals(wifiItem.getScanResult().SSID)&&
						!"CMCC-EDU".equals(wifiItem.getScanResult().SSID)
						&&!"CMCC".equals(wifiItem.getScanResult().SSID)&&!"CMCC-WEB".equals(wifiItem.getScanResult().SSID)&&
						!wifiItem.getScanResult().isRoaming()&&!mManager.getOrgSsidCache().containsKey(wifiItem.getScanResult().SSID) &&isequalNetWork){
					RunLogCat.i(tag, "mywifi 链接上");	
					enterStatePageToShow(wifiItem.getScanResult().level + "+"
							+ wifiItem.getScanResult().SSID);
					if(!mManager.isCheckPriorAndLoginAutoFinish()){
						if(lastConnSsid != null && lastConnSsid.equals(wifiItem.getScanResult().SSID)){
							mManager.setWellcomeNeedToExpandSSID(wifiItem.getScanResult().SSID);
						}
						mManager.setIsWellcomCheckFinish(true);
					}
					return;
				}
			}	
			// Every path that did not return also ends the welcome check, expanding the last
			// connected SSID if this row is it.
			if(!mManager.isCheckPriorAndLoginAutoFinish()){
				if(lastConnSsid != null && lastConnSsid.equals(wifiItem.getScanResult().SSID)){
					mManager.setWellcomeNeedToExpandSSID(wifiItem.getScanResult().SSID);
				}
				mManager.setIsWellcomCheckFinish(true);
			}
		}
		// Second stage, reached for every state when nothing above returned: redraws the visible
		// row for this network.
		WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
		if(connectionInfo != null){
			//每次有状态变化，就刷新列表的状态
			Utils.writeLog("findWifiAndSetState DetailedState="+state);
			boolean isConnectingState =  (state == NetworkInfo.DetailedState.AUTHENTICATING || 
					state == NetworkInfo.DetailedState.CONNECTING || state == NetworkInfo.DetailedState.OBTAINING_IPADDR);
			boolean isConnectFalse = (state == NetworkInfo.DetailedState.DISCONNECTED || state == NetworkInfo.DetailedState.DISCONNECTING
					|| state == NetworkInfo.DetailedState.FAILED || state == NetworkInfo.DetailedState.SUSPENDED);

			// A target moving from connecting to a down state counts as a failure only once the
			// welcome check has finished; the failure UI follows for CMCC-AUTO or CMCC with EAP.
			if(setEnableNetscanResult != null && isConnectFalse){
				NetworkInfo.DetailedState lastNetscanResultState = setEnableNetscanResult.getmState();
				if(lastNetscanResultState == NetworkInfo.DetailedState.AUTHENTICATING || lastNetscanResultState == NetworkInfo.DetailedState.CONNECTING || lastNetscanResultState == NetworkInfo.DetailedState.OBTAINING_IPADDR){
					if(mManager.isCheckPriorAndLoginAutoFinish()){
						setEnableNetscanResult_connect_false_count++;	
					}					
					//至少失败一次并且是auto自动连接
					if(setEnableNetscanResult_connect_false_count>=1 && "CMCC-AUTO".equals(setEnableNetscanResult.SSID)){
						RunLogCat.i(tag, "auto连接失败，提示对话框2");
						showCmccAutoConnFailedUI(setEnableNetscanResult);
					}else if("CMCC".equals(setEnableNetscanResult.SSID)&& "EAP".equals(WLANUtils.getScanResultSecurity(setEnableNetscanResult.capabilities))){
						RunLogCat.i(tag, "cmcc 自动认证 "+" 连接失败，提示对话框3");
						showCmccEAPConnFailedUI(setEnableNetscanResult);
					}
				}
			}			
			String humanReableSSID = WLANUtils.getHumanReadableSsid(connectionInfo.getSSID());
			boolean isequalNetWork=false;
			// Stricter match than above: the network ids must agree and the system's current
			// network id must be the target's, or SSID and capabilities must match.
			if(setEnableNetscanResult!=null&&(setEnableNetscanResult.getNetworkId() == wifiItem.getScanResult().getNetworkId() && mWifiManager.getConnectionInfo().getNetworkId() == setEnableNetscanResult.getNetworkId() ||
					(setEnableNetscanResult.SSID.equals(wifiItem.getScanResult().SSID)&&wifiItem.getScanResult().capabilities.equals(setEnableNetscanResult.capabilities)))){
				isequalNetWork=true;
			}
			// Only rows currently on screen exist as child views, so off-screen rows are updated
			// later by the adapter. A row matches when its SSID text is equal and its capability
			// text contains this network's capabilities.
			for (int i = 0; i < apList.getChildCount(); i++) {
				View groupView = apList.getChildAt(i);
				if(groupView!=null&&groupView.findViewById(R.id.main_root)!=null){
					View rootView = groupView.findViewById(R.id.main_root);
					TextView wlanSsid = (TextView)rootView.findViewById(R.id.wlan_ssid);
					TextView capText = (TextView)rootView.findViewById(R.id.wlan_capability);
					String capString = capText.getText().toString();
					if(wifiItem.getScanResult().SSID.equals(wlanSsid.getText().toString())&& capString!=null&&capString.contains(wifiItem.getScanResult().capabilities)){
						TextView wlanTypeDesp = (TextView)rootView.findViewById(R.id.wlan_ssid_desp);
						//当前是连接状态才会显示正在连接或连接失败信息
						boolean iswellcomeConnecting = false;
						// While connecting to the target, the row reads "connecting" in blue and
						// every login button is disabled so no login starts before an address is
						// assigned.
						if(isConnectingState && mWifiManager.getConnectionInfo().getNetworkId()!=-1 && (isequalNetWork||iswellcomeConnecting)){
							wlanTypeDesp.setTextColor(getResources().getColor(R.color.color_329af3));
							wlanTypeDesp.setVisibility(View.VISIBLE);
							wlanTypeDesp.setText(getString(R.string.network_connecting));
							Utils.writeLog(getString(R.string.network_connecting)+tag);
							RunLogCat.i(tag, "网络连接中... connectionIfo="+mWifiManager.getConnectionInfo());
							if(cmcc_or_edu_login_button!=null){
								cmcc_or_edu_login_button.setBackgroundResource(R.drawable.btn_login_disable); 
								cmcc_or_edu_login_button.setEnabled(false); 
							}
							if(free_login_button!=null){
								free_login_button.setBackgroundResource(R.drawable.btn_login_disable); 
								free_login_button.setEnabled(false); 
							}
							if(web_login_button!=null){
								web_login_button.setBackgroundResource(R.drawable.btn_login_disable); 
								web_login_button.setEnabled(false); 
							}
							if(cmcc_or_edu_login_button!=null&&!"CMCC".equals(wifiItem.getScanResult().SSID)&&!"CMCC-EDU".equals(wifiItem.getScanResult().SSID)){
								wifiItem.getScanResult().isRoaming();
							}
						}else if(isConnectFalse && isequalNetWork){
							wlanTypeDesp.setTextColor(getResources().getColor(R.color.color_329af3));
							NetworkInfo.DetailedState lastNetscanResultState = setEnableNetscanResult.getmState();
							if(lastNetscanResultState == NetworkInfo.DetailedState.AUTHENTICATING || lastNetscanResultState == NetworkInfo.DetailedState.CONNECTING|| lastNetscanResultState == NetworkInfo.DetailedState.OBTAINING_IPADDR){
								wlanTypeDesp.setVisibility(View.VISIBLE);
								if(!"CMCC".equals(wifiItem.getScanResult().SSID)&&!Constant.CMCC_FREE.equals(wifiItem.getScanResult().SSID)&&!"CMCC-EDU".equals(wifiItem.getScanResult().SSID)
										&&!mManager.getOrgSsidCache().containsKey(wifiItem.getScanResult().SSID)&&!"CMCC-WEB".equals(wifiItem.getScanResult().SSID)){
									wlanTypeDesp.setText("网络连接失败，点击重新连接");
								}else{
									wlanTypeDesp.setText("网络已断开，点击重新连接");
								}
							}
						}else if ((state == NetworkInfo.DetailedState.CONNECTED)&humanReableSSID.equals(wifiItem.getScanResult().SSID)) {
							wlanTypeDesp.setTextColor(getResources().getColor(R.color.color_329af3));
							if(WLANUtils.isAPConnected(this, wifiItem.getScanResult().SSID, wifiItem.getScanResult().capabilities)){
								wlanTypeDesp.setVisibility(View.VISIBLE);
								// Portal-type networks read "logged in" once logged in. Otherwise
								// the free SSID shows its name in gray, and the others show a text
								// chosen by securityState, and the Wi-Fi-on notification is
								// cleared.
								if(("CMCC".equals(wifiItem.getScanResult().SSID)&&"Open".equals(WLANUtils.getScanResultSecurity(wifiItem.getScanResult().capabilities)))||Constant.CMCC_FREE.equals(wifiItem.getScanResult().SSID)||"CMCC-EDU".equals(wifiItem.getScanResult().SSID)
										||wifiItem.getScanResult().isRoaming()||mManager.getOrgSsidCache().containsKey(wifiItem.getScanResult().SSID)||"CMCC-WEB".equals(wifiItem.getScanResult().SSID)){
									if(wifiItem.getScanResult().isLogin){
										wlanTypeDesp.setText("网络已登录，点击查看详情");
									}else{
										if(Constant.CMCC_FREE.equals(wifiItem.getScanResult().SSID)){
											wlanTypeDesp.setTextColor(getResources().getColor(R.color.gray99));
											wlanTypeDesp.setText(Constant.CMCC_FREE_NAME);
										}else{
											if(securityState!=null && SecurityState.CHECKING == securityState){
												wlanTypeDesp.setText(getString(R.string.security_checking));
											}else if(securityState!=null && SecurityState.UNSAFE == securityState){
												wlanTypeDesp.setText(getString(R.string.unsafe));
											}else if(securityState!=null && SecurityState.UNKNOW == securityState){
												wlanTypeDesp.setText(getString(R.string.network_connecting));
												Utils.writeLog(getString(R.string.network_connecting)+"findWifiAndSetState");
											}else if(securityState!=null && SecurityState.SAFE == securityState){
												wlanTypeDesp.setText(getString(R.string.prepared_for_login));	
											}else if(securityState!=null && SecurityState.UNCHECK == securityState){
												wlanTypeDesp.setText(getString(R.string.prepare_to_login));	
											}
											NotificationHelper.clearNotification(this, R.drawable.status_bar_switch_apps_wifi_on);
										}
									}
								}else{
									wlanTypeDesp.setText("网络已连接");
								}												
							}
						}
					}						
				}
			}
			// Stores the state on the row, and on the target when this row is it, so later
			// refreshes start from it.
			wifiItem.getScanResult().setmState(state);
			if(isequalNetWork){
				setEnableNetscanResult.setmState(state);
			}
		}else{
			RunLogCat.i(tag, "wifiInfo=null");
		}
	}

	private void intentUserSignInDate() {
		long currentTime = System.currentTimeMillis();
		// Taps less than 300 ms apart are ignored, and the timestamp moves on each time, so rapid
		// tapping stays blocked.
		if (currentTime - lastTimeShareClick < 300) {
			lastTimeShareClick = System.currentTimeMillis();
			return;
		}
		lastTimeShareClick = System.currentTimeMillis();

		// isNeedShowDialog returns true when it has already shown a no-network toast or the SMS
		// dialog, and then only the click is reported; with a verified number the sign-in page
		// opens.
		if (isNeedShowDialog()) {
			Utils.setUpLoadWangDaParams(this, "click_checkin_network", phoneNum);
			mCMCCManager.mobClickAgentOnEvent(this, "click_checkin_network", new String[][] { { "phoneNum", phoneNum } });
		} else {
			Intent intent = new Intent(this, UserSignInDateActivity.class);
			startActivity(intent);
		}
	}

	private void assignViews() {
		wlanopenview = (LinearLayout) findViewById(R.id.open_wlan);
		check_in = (ImageView) findViewById(R.id.check_in_entry);
		mainLayout = (LinearLayout) findViewById(R.id.wlan_list_main);
		smallLogo = (ImageView) findViewById(R.id.small_logo);
		emptyView = (ImageView) findViewById(R.id.list_empty);
		ivSeeting = (ImageView) findViewById(R.id.iv_setting);
		wifiSwitch = (ImageView) findViewById(R.id.wifi_switch);
		rlClickLogin = (RelativeLayout) this.findViewById(R.id.rl_click_login);
		// The login row starts enabled so a tap can reach onClick.
		rlClickLogin.setEnabled(true);
		tvLoginNumber = (TextView) this.findViewById(R.id.tv_login_number);
		tvWlanFlowShow = (TextView) this.findViewById(R.id.tv_wlan_flow_show);
		webView = (WebView) this.findViewById(R.id.wv_wlan_flow);
		apList = (ExpandableListView) findViewById(R.id.wlan_list);
		// A transparent selector, no group indicator, no cache colour hint and no dividers leave
		// all row styling to the adapter's views.
		apList.setSelector(android.R.color.transparent);
		apList.setGroupIndicator(null);
		apList.setCacheColorHint(0);
		apList.setDividerHeight(0);
		apList.setVerticalFadingEdgeEnabled(false);//垂直竖向可以拉伸，但是没有渐变色
		// Long-pressing a list row opens onCreateContextMenu.
		registerForContextMenu(apList);
	}

	private void initListener() {
		check_in.setOnClickListener(this);
		ivSeeting.setOnClickListener(this);
		wifiSwitch.setOnClickListener(this);
		rlClickLogin.setOnClickListener(this);
	}

	private void initData() {
		RunLogCat.i("XZZ_TEST", "WLANSelectorActivity------initData()");
		mCache = ACache.get(this);
		// Listens for the four DNS-check actions that DNSResultReceiver maps onto securityState.
		dnsResultReceiver = new DNSResultReceiver();
		IntentFilter dnsResultFilter = new IntentFilter();
		dnsResultFilter.addAction("action_dns_checking");
		dnsResultFilter.addAction("action_dns_safe");
		dnsResultFilter.addAction("action_dns_unsafe");
		dnsResultFilter.addAction("action_dns_uncheck");
		this.registerReceiver(dnsResultReceiver, dnsResultFilter);
		mCMCCManager = ((CMCCApplication) this.getApplication()).getCMCCManager();
		// 快速签到
		checkinFragment = new CheckinDialogFragment();
		// Measured here, before any input is focused, so it can serve as the keyboard-closed
		// height.
		fullScreemActivityHight = getMainLayoutHeight();
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		Intent intent = getIntent();
		isWelcomeNext = intent.getBooleanExtra("isWelcomeNext", false);
		// These extras are removed from the start intent.
		intent.removeExtra("isConfig");
		intent.removeExtra("isChangeNetwork");
		intent.removeExtra("cmcc_auto_conn");
		mManager = ((CMCCApplication) this.getApplication()).getCMCCManager();
		mManager.getCmccState().setLastPage(ConstantDefine.SHOW_AP_PAGE);
		mManager.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);
		pageStatus = "expandable_page";
		// mReceiver starts receiving here; onDestroy unregisters it.
		registerReceiver(mReceiver, mFilter);
		((MainActivity) ((WLANActivityGroup) getParent()).getParent()).setWifiReceiver(mReceiver);
		// The mask preference is turned off once this page has opened.
		if (mManager.getMperferce().is_show_mask) {
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("is_show_mask");
			prefKeyValue.setValue(false);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication) this.getApplication()).updatePerferce(updateMap);
		}
		// 短信接收监听
		IntentFilter filter = new IntentFilter();
		// Highest priority, so this receiver comes early in the ordered SMS delivery; registration
		// is wrapped because it can throw.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		try {
			this.registerReceiver(smsReceiver, filter);
		} catch (Exception e) {
			RunLogCat.e("error", e.toString());
		}
	}

	private void initLoginNum() {
		updateCacheNum();
		// Requests package data right away if a number is known but no result has been loaded yet.
		if ((cacheNum != null) && (checkResultInfo == null)) {//第一次打开如果缓存中存在登录号码就也请求一次涌流接口
			RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---initLoginNum()---cacheNum = " + cacheNum);
			LXWebViewUtil.requestByPhoneNum(cacheNum);
		}
		// 保证先取缓存中的数据显示
		if (cacheNum == null) {
			tvLoginNumber.setText("立即登录");
			tvWlanFlowShow.setText("登录后可查看可使用免费WiFi流量");
		} else {
			tvLoginNumber.setText("用户：" + cacheNum);
			RunLogCat.i("XZZ_TEST", "WLANSelectorActivity------onResume()------login_number:" + cacheNum);
			iniTextViewData();
		}
	}

	private void iniTextViewData() {
		if (cacheNum == null) {
			tvLoginNumber.setText("立即登录");
			tvWlanFlowShow.setText("登录后可查看可使用免费WiFi流量");
		} else {
			tvLoginNumber.setText("用户：" + cacheNum);
			// 显示剩余流量
			if (checkResultInfo != null) {
				wlanFlowTotal = checkResultInfo.getWlanFlow_total();
				RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---iniTextViewData()------wlanFlowTotal = " + wlanFlowTotal);
				wlanFlowLeft = checkResultInfo.getWlanFlow_left();
				wlanTimeTotal = checkResultInfo.getWlanTime_total();
				wlanTimeLeft = checkResultInfo.getWlanTime_left();
				// A non-zero flow total shows the remaining flow; otherwise a non-zero time total
				// shows the remaining time, but totals above 744 show "--". Example: total 30
				// shows the left value, total 1000 shows "--". When both totals are zero, the text
				// is left unchanged.
				if (wlanFlowTotal != 0) {
					tvWlanFlowShow.setText("可使用流量： " + wlanFlowLeft + checkResultInfo.getWlanFlowLeftUnit());
				} else if (wlanTimeTotal != 0) {
					if (wlanTimeTotal <= 744) {
						tvWlanFlowShow.setText("可使用时长: " + wlanTimeLeft + checkResultInfo.getWlanTimeLeftUnit());
					} else {
						tvWlanFlowShow.setText("可使用时长: -- 小时");
					}
				}
			} else {
				tvWlanFlowShow.setText("可使用流量： -- MB");
			}
		}
	}

	/**
	 * 获取mainLayout所在窗口的可见区域高度
	 */
	private int getMainLayoutHeight() {
		// Visible display frame height of the window, which shrinks while the soft keyboard is
		// shown.
		Rect outRect = new Rect();
		mainLayout.getWindowVisibleDisplayFrame(outRect);
		return outRect.height();
	}

	public void hideIME() {
		// 卷动列表时收起账户密码
		final int height1 = fullScreemActivityHight - getMainLayoutHeight();
		// Hides the keyboard only when the visible height has dropped by more than a third of the
		// start height.
		if ((height1) > (fullScreemActivityHight / 3)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 当wifi关闭时，每隔一秒检查一次，收起软键盘
	 */
	public void hideIMEAndRemoveMsg() {
		// Runs on the thread started by updateApListMsg. Each round sleeps one second while Wi-Fi
		// stays off; it hides the keyboard if it is open, otherwise it recurses, for at most 60
		// rounds.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!mWifiManager.isWifiEnabled()) {
			if (hideIMECount < 60) {
				hideIMECount = hideIMECount + 1;
				final int height1 = fullScreemActivityHight - getMainLayoutHeight();
				if ((height1) > (fullScreemActivityHight / 3)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					hideIMEAndRemoveMsg();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is first offered to the manager; when it returns true, this returns
			// false without passing the key on.
			boolean isNeedSuperKeyDown = mManager.subPageKeyDownBack_isNeedSuperKeyDown(keyCode, event);
			if (isNeedSuperKeyDown) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initUI() {
		// The small logo shows only on the expandable list page.
		if ("expandable_page".equals(pageStatus)) {
			smallLogo.setVisibility(View.VISIBLE);
		} else {
			smallLogo.setVisibility(View.GONE);
		}
		initListView();
		updateApListMsg();
	}

	private void enterFreeNetWork() {
		// Free surfing turns the keep-login preference off with a toast, then opens the offer wall
		// through MSG_FREE_NETWORK.
		boolean is_keep_login = mCMCCManager.getMperferce().is_keep_login;//如果原先打开了保持登录就关闭该功能
		if (is_keep_login) {
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("is_keep_login");
			prefKeyValue.setValue(false);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication) this.getApplication()).updatePerferce(updateMap);
			ToastUtil.showLongTip(this, "为了更好的免费上网，客户端将关闭保持在线功能");
		}
		mHandler.sendEmptyMessage(MSG_FREE_NETWORK);
	}

	private void listEmpty() {
		// Hides both the list and the empty image.
		apList.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	private void initListView() {
		apList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a touch scroll hides the keyboard so the list is not covered.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					hideIME();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		apList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// Collapse clears the expanded index and private-AP view. If org data was just
				// imported, ACTION_PRELOGIN_FINISH is broadcast now because updateApListMsg only
				// rebuilds while nothing is expanded.
				expandIndex = -1;
				RunLogCat.i(tag, "onGroupCollapse  set expandIndex=" + expandIndex);
				setPrivateApLoginView(null);
				hideIME();
				if (OrgSSIDHelper.isInitOrgDB) {
					RunLogCat.i("OrgSSIDHelper", "发现第一次使用 倒入了政企数据，合上列表的时候，刷新");
					OrgSSIDHelper.isInitOrgDB = false;
					Intent intent = new Intent();
					intent.setAction(ConstantDefine.ACTION_PRELOGIN_FINISH);
					sendBroadcast(intent);
				}
			}
		});
		apList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				RunLogCat.i(tag, "onGroupExpand  set expandIndex=" + groupPosition);
				// Focus is requested 1000 ms after expanding, once the child login view is laid
				// out.
				expandIndex = groupPosition;
				mHandler.sendEmptyMessageDelayed(MSG_FOUCS_EDIT, 1000);
			}
		});
		apList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
				// Returning true tells ExpandableListView the click is handled, so it never
				// toggles groups itself; groupClick does every expand and collapse.
				if (listAdapter == null)
					return true;
				// A position beyond the adapter's group count triggers a refresh instead of a
				// click.
				if (groupPosition > listAdapter.getGroupCount()) {
					updateApListMsg();
					return true;
				}
				ScanResultListItem item = (ScanResultListItem) listAdapter.getGroup(groupPosition);
				if (item == null)
					return true;
				final MScanResultModule scanResult = item.getScanResult();
				if (scanResult instanceof NullScanResultModule)
					return true;
				HashMap<String, String> map = new HashMap<String, String>();
				// Analytics report known SSIDs by name and group all others under "其他SSID".
				if ("CMCC".equals(scanResult.SSID) || Constant.CMCC_FREE.equals(scanResult.SSID) || "CMCC-AUTO".equals(scanResult.SSID)
						|| "CMCC-EDU".equals(scanResult.SSID) || mManager.getOrgSsidCache().containsKey(scanResult.SSID)
						|| scanResult.isRoaming() || "CMCC-WEB".equals(scanResult.SSID)) {
					map.put("ssidName", scanResult.SSID);
				} else {
					map.put("ssidName", "其他SSID");
				}
				mManager.mobclickAgentOnEvent(WLANSelectorActivity.this, "ssidClick", map);
				// Free and org networks also upload a connect event with their phone number, which
				// is empty for a first-time org.
				if (Constant.CMCC_FREE.equals(scanResult.SSID) || mManager.getOrgSsidCache().containsKey(scanResult.SSID)) {
					onClickNetscanResult = scanResult;
					EventInfoModule eventInfoModule = new EventInfoModule();
					eventInfoModule.setInfId("cmccfreeConnect");
					eventInfoModule.setEventId("-1");
					String phonenum = "";
					if (Constant.CMCC_FREE.equals(scanResult.SSID)) {
						phonenum = Utils.getCMCCFreePhoneNum(mManager);
					} else {
						GovBusinessStatusModule orgState = (GovBusinessStatusModule) mManager.getOrgStateCache().get(scanResult.SSID);
						if (orgState != null) {
							phonenum = orgState.getPhone_num();
						}
					}
					EventInfoModule.uploadEventInfo(WLANSelectorActivity.this, scanResult.SSID, phonenum, eventInfoModule, null, null, null);
				}
				// Tapping the expanded row only collapses it.
				if (expandIndex == groupPosition) {
					return groupClick(groupPosition, scanResult);
				} else {
					String connectedAp = WLANUtils.getConnectedAP(WLANSelectorActivity.this);
					// No warning is needed when nothing is connected or the tapped SSID is already
					// connected.
					if (connectedAp == null || connectedAp.equals(scanResult.SSID)) { // 未连接 或者 连接的是自己。不要
																						// 警告
						onclickItem(scanResult);
					} else {
						ScanResult scan = null;
						for (ScanResult scanResultTemp : allScanResult) {
							if (connectedAp.equals(scanResultTemp.SSID)) {
								scan = scanResultTemp;
								break;
							}
						}
						// A portal-type connection the client is not logged into is also left
						// without confirmation. The CMCC check here reads the security of the
						// tapped row.
						if (((connectedAp.equals("CMCC")) && ("Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities)))
								|| connectedAp.equals("CMCC-EDU") || connectedAp.equals(Constant.CMCC_FREE)
								|| mManager.getOrgSsidCache().containsKey(connectedAp) || RoamingTools.isRoamingSSID(WLANSelectorActivity.this, scan)||connectedAp
								.equals("CMCC-WEB")) && !mManager.getCmccState().getmConnState().isConnected(WLANSelectorActivity.this, connectedAp)) {
							onclickItem(scanResult);
						} else {
							WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, scanResult.SSID, scanResult.capabilities);
							// Secured networks without a saved configuration go straight to
							// onclickItem and expand for password entry without asking.
							if (config == null && !WLANUtils.getScanResultSecurity(scanResult).equals("Open")) {
								onclickItem(scanResult);
								return groupClick(groupPosition, scanResult);
							}
							// Otherwise the user confirms leaving the current network; "$source"
							// and "$goal" in the message become the two SSIDs.
							createDialogWithChoice(scanResult.SSID, getString(R.string.conn_tips).replace("$source", connectedAp).replace("$goal", scanResult.SSID), true,
									getString(R.string.yes), getString(R.string.no), new OnButtonClickListener() {

										@Override
										public void onOKClicked() {
											((CMCCApplication) getApplication()).misMywifiConnected = false;
											onclickItem(scanResult);
											groupClick(groupPosition, scanResult);
										}

										@Override
										public void onCancelClicked() {
										}
									}).show();
							return true;
						}
					}
					return groupClick(groupPosition, scanResult);
				}

			}
		});
	}

	/**
	 * 刷新热点列表
	 */
	public synchronized void updateApListMsg() {
		if (setEnableNetscanResult != null){	//调试信息
			RunLogCat.i(tag, "setEnableNetscanResult state="+setEnableNetscanResult.getmState()+"  showsate="+setEnableNetscanResult.getmShowState());
		}
		
		// The timestamp feeds the 3000 ms throttle in handleEvent and updateConnectionState.
		mManager.lastUpdateLisviewTime = System.currentTimeMillis();
		try {	
			// In airplane mode, unless Wi-Fi may be used there, the parent shows its airplane view
			// and the list is hidden.
			if (Settings.System.getInt(this.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
				if (!CMCCManager.is_wifiUseable_onAirplane) {
					WLANActivityGroup nag = (WLANActivityGroup) getParent();
					nag.onFight();
					listEmpty();
					mManager.resetNeedToExpandSSID();
					return;

				}
			}
			// Wi-Fi off: the parent shows its disabled-list state, the items are cleared and the
			// open-Wi-Fi view is shown. The two branches below differ only in the mobile-data
			// banner.
			if (!mWifiManager.isWifiEnabled()) {
				WLANActivityGroup nag = (WLANActivityGroup) getParent();
				nag.onWifiDisableList();
				mManager.resetNeedToExpandSSID();
				updateApListMsgCount++;
				// Only the first refresh after Wi-Fi goes off starts the keyboard-watching thread;
				// the count is reset when Wi-Fi is on again.
				if (updateApListMsgCount == 1) {
					hideIMECount = 0;
					new Thread(new Runnable() {
						public void run() {
							hideIMEAndRemoveMsg();
						}
					}).start();
				}

				if (WLANUtils.isCurrentNetMobile(WLANSelectorActivity.this)) {
					RunLogCat.i(tag, "正在使用数据网络");
					spirit_network_layout.setVisibility(View.VISIBLE);
					((TextView) spirit_network_layout
							.findViewById(R.id.current_network))
							.setText(getString(R.string.gprs));
					apList.setVisibility(View.VISIBLE);
					wlanopenview.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					if (apListItems != null) {
						apListItems.clear();
					} else {
						apListItems = new ArrayList<ScanResultListItem>();
					}
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					} else {
						listAdapter = new WLANListAdapter(this, mManager);
						listAdapter.setListitem(apListItems);
						apList.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					}
				} else {
					RunLogCat.i(tag, "未使用数据网络");
					spirit_network_layout.setVisibility(View.GONE);
					apList.setVisibility(View.VISIBLE);
					wlanopenview.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					if (apListItems != null) {
						apListItems.clear();
					} else {
						apListItems = new ArrayList<ScanResultListItem>();
					}
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					} else {
						listAdapter = new WLANListAdapter(this, mManager);
						listAdapter.setListitem(apListItems);
						apList.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					}
				}
				return;
			}


			RunLogCat.i(tag, "wifi可用");// 表明wifi打开成功
			// Wi-Fi is on, so the off counter resets and the newest scan results are read.
			updateApListMsgCount = 0;
			allScanResult = mWifiManager.getScanResults();


			wlanopenview.setVisibility(View.GONE);
			String connectedAp = WLANUtils.getConnectedAP(this);

			WLANUtils.getAfterConnectedResult(this);
			if (spirit_network_layout != null) {
				if (WLANUtils.isCurrentNetMobile(WLANSelectorActivity.this)) {

					spirit_network_layout.setVisibility(View.VISIBLE);
					((TextView) spirit_network_layout
							.findViewById(R.id.current_network))
							.setText(getString(R.string.gprs));
				} else {
					spirit_network_layout.setVisibility(View.GONE);

				}

			}
			// While a row is expanded the list is not rebuilt; row states are patched and the
			// login views updated, so typed input is kept.
			if (expandIndex != -1) {
				RunLogCat.i(tag, "正在展开某个网络，不重置列表，只改变连接状态");
				if (allScanResult != null && allScanResult.size() > 0) {
					WLANActivityGroup nag = (WLANActivityGroup) getParent();
					nag.hiddenDetectorView();
					apList.setVisibility(View.VISIBLE);
					wlanopenview.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}

					if (listAdapter != null) {
						updateAdapterForExpand();
						listAdapter.notifyDataSetChanged();
					}
				}
				// The private-AP view is refreshed only when its connected flag disagrees with
				// reality. Example: view SSID "Home", connected AP "Home" and isConneted false
				// leads to an update with isConn true.
				if (privateApLoginView != null) {
					if((privateApLoginView.getSsid().equals(connectedAp)
							&& privateApLoginView.isConneted() == false)||
					(privateApLoginView.getSsid().equals(connectedAp)==false &&
							privateApLoginView.isConneted())){
						RunLogCat.i(tag, "update extend");
						expandScanResult.isConn = privateApLoginView.getSsid()
								.equals(connectedAp) ? true : false;
						privateApLoginView.updateView(expandScanResult);
						privateApLoginView.postInvalidate();
					}
				}
				if (cmccAutoLoginView != null) {
					cmccAutoLoginView.updateView(expandScanResult);
					cmccAutoLoginView.invalidate();
				}
				if (cmccEAPLoginView != null) {
					cmccEAPLoginView.updateView(expandScanResult);
					cmccEAPLoginView.invalidate();
				}
				mManager.resetNeedToExpandSSID();
				// A CMCC-WEB login state of 51, the value onclickItem reads as logged in,
				// collapses the CMCC-WEB form.
				if( expandScanResult.SSID.equals("CMCC-WEB")){
					if(mManager.getMperferce().cmccs_login_state_web == 51){
						apList.collapseGroup(expandIndex);
					}
				}
				// 上次登录成功后，收起展开的热点（正在修改的热点除外）
				if (mManager.getCmccState().getPerLoginResult() == 0) {
					if (expandScanResult != null) {
						if (expandScanResult.SSID.equals("CMCC-WEB")) {
							apList.collapseGroup(expandIndex);
							enterStatePageToShow(expandScanResult.SSID);
						}
						if (expandScanResult.SSID.equals("CMCC")
								&& "Open".equals(WLANUtils
										.getScanResultSecurity(expandScanResult.capabilities))) {
							if (setChangeEnableNetscanResult != null
									&& "CMCC".equals(setChangeEnableNetscanResult.SSID)) {
							} else {
								apList.collapseGroup(expandIndex);
							}
						} else if (expandScanResult.SSID.equals(Constant.CMCC_FREE)) {
							if (setChangeEnableNetscanResult != null
									&& Constant.CMCC_FREE.equals(setChangeEnableNetscanResult.SSID)) {
							} else {
								apList.collapseGroup(expandIndex);
							}
						} else if (mManager.getOrgSsidCache().containsKey(expandScanResult.SSID)) {
							if (setChangeEnableNetscanResult == null
									|| !expandScanResult.SSID
											.equals(setChangeEnableNetscanResult.SSID)) {
								apList.collapseGroup(expandIndex);
							}
						}
					}
				}
			} else {
				if (allScanResult != null && allScanResult.size() > 0) {
					WLANActivityGroup nag = (WLANActivityGroup) getParent();
					nag.hiddenDetectorView();
					apList.setVisibility(View.VISIBLE);
					wlanopenview.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					String ConnAp = WLANUtils.getConnectedAP(this);
					
					// Full rebuild: sortGroupAP builds the grouped rows with states, and
					// buildApListItems wraps them for the adapter.
					mscanResults = sortGroupAP(allScanResult, ConnAp,
							securityState);

					// A plain-network header in first place means no CMCC-type SSID was found. If
					// sortGroupAP returns an empty list, get(0) throws and the outer catch ends
					// the refresh.
					if (mscanResults.get(0) instanceof NullScanResultModule
							&& !((NullScanResultModule) mscanResults.get(0))
									.isHeader()) {
						updateHeaderView(false);
					} else {
						updateHeaderView(true);
					}
					apListItems = buildApListItems(mscanResults);
					if (listAdapter == null) {
						listAdapter = new WLANListAdapter(this, mManager);
						listAdapter.setListitem(apListItems);
						apList.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					} else {
						// The adapter may still be a WLANEmptyAdapter from an empty scan, so it is
						// replaced instead of updated.
						ExpandableListAdapter adapter = apList
								.getExpandableListAdapter();
						if (adapter instanceof WLANListAdapter) {
							listAdapter.setListitem(apListItems);
						} else {
							listAdapter = new WLANListAdapter(this, mManager);
							listAdapter.setListitem(apListItems);
							apList.setAdapter(listAdapter);
						}
						listAdapter.notifyDataSetChanged();
					}

					// A welcome expansion request is honoured once, never for CMCC-AUTO, and not
					// when the prelogin already reports logged in.
					if (mManager.getWellcomeNeedToExpandSSID() != null) {

						if (!mManager.getWellcomeNeedToExpandSSID().equals(
								"CMCC-AUTO")) {
							if (mManager.getCmccState().getPerLoginResult() == 0) {

							} else {
								expandOne(
										mManager.getWellcomeNeedToExpandSSID(),
										loginMode);
							}
						}
						mManager.resetNeedToExpandSSID();
						return;
					}

					if (apListItems != null && apListItems.size() > 0) {
						for (int i = 0; i < apListItems.size(); i++) {
							ScanResultListItem item = apListItems.get(i);
							MScanResultModule scanResult = item
									.getScanResult();
							if (scanResult instanceof NullScanResultModule) {
								continue;
							} else {
								boolean isAuthenOrConnecting = (scanResult
										.getmState() == NetworkInfo.DetailedState.AUTHENTICATING
										|| scanResult.getmState() == NetworkInfo.DetailedState.CONNECTING || scanResult
										.getmState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) ? true
										: false;
								if (scanResult.getmShowState() == NetworkInfo.DetailedState.CONNECTING
										|| isAuthenOrConnecting) {
									RunLogCat.i(tag, "selected " + i);
								}
							}
						}
					}
				} else {
					// Scans came back empty with Wi-Fi on: an empty adapter is shown and a new
					// scan is started.
					if (mWifiManager.isWifiEnabled()) {
						updateHeaderView(false);
						apList.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						wlanopenview.setVisibility(View.GONE);
						WLANEmptyAdapter empty = new WLANEmptyAdapter(this,mManager);
						apList.setAdapter(empty);
						mWifiManager.startScan();
						mManager.resetNeedToExpandSSID();
						// Three seconds later ACTION_PRELOGIN_FINISH comes back through
						// handleEvent into this method, so refreshes repeat every few seconds
						// until results arrive.
						mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {

										Intent intentfinish = new Intent(
												ConstantDefine.ACTION_PRELOGIN_FINISH);
										sendBroadcast(intentfinish);
									}
								}, 3000L); // 3秒后发送预登录结束广播
						
					} else {
						spirit_network_layout.setVisibility(View.GONE);
						if (WLANUtils.isCurrentNetMobile(WLANSelectorActivity.this)) {
							RunLogCat.i(tag, "正在使用数据网络");
							apList.setVisibility(View.VISIBLE);
							wlanopenview.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
							if (apListItems != null) {
								apListItems.clear();
							}
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();}
						} else {
							RunLogCat.i(tag, "未使用数据网络");
							this.listEmpty();
							wlanopenview.setVisibility(View.VISIBLE);
						}
						mManager.resetNeedToExpandSSID();
					}
					// A pending welcome expansion is tried here as well, except for CMCC-AUTO, and
					// then cleared.
					if (mManager.getWellcomeNeedToExpandSSID() != null) {
						if (!mManager.getWellcomeNeedToExpandSSID().equals(
								"CMCC-AUTO")) {						
							expandOne(mManager.getWellcomeNeedToExpandSSID(),loginMode);
						}
						mManager.resetNeedToExpandSSID();
					}
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateAdapterForExpand() {

		// Refreshes connection fields of the existing rows without rebuilding the list, for use
		// while a row is expanded.
		List<WifiConfiguration> wifis = mWifiManager.getConfiguredNetworks();
				
		ScanResult ConnApScanResult = WLANUtils.getAfterConnectedResult(this);
		mWifiManager.getConnectionInfo();
		for (int i = 0; listAdapter != null && i < listAdapter.getGroupCount(); i++) {
			ScanResultListItem item = (ScanResultListItem) listAdapter
					.getGroup(i);
			if (item.getScanResult() instanceof NullScanResultModule) {
				continue;
			}
			int networkId = -1;
			if (wifis != null) {
				// The network id comes from the first configuration with the same readable SSID;
				// configurations named CMCC are skipped here because CMCC is matched by SSID and
				// capabilities below.
				for (WifiConfiguration wifi : wifis) {
					String wepKey = WLANUtils.getHumanReadableSsid(wifi.SSID);
					if ("CMCC".equals(wepKey)) {
						continue;
					}
					if (item.getScanResult().SSID.equals(wepKey)) {
						networkId = wifi.networkId;
						break;
					}
				}
			}
			if ("CMCC".equals(item.getScanResult().SSID)) {
				WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(
						mWifiManager, item.getScanResult().SSID,
						item.getScanResult().capabilities);
				if (config != null) {
					networkId = config.networkId;
				}

			}
			boolean isConn = false;

			// A row counts as connected when the connected scan result has the same trimmed SSID
			// and the same capabilities; other rows lose their state.
			if (ConnApScanResult != null
					&& ConnApScanResult.SSID
					.equals(item.getScanResult().SSID.trim())&&(ConnApScanResult.capabilities
					.equals(item.getScanResult().capabilities))) {
				RunLogCat.i(tag, "ConnAp=" + item.getScanResult().SSID);
				isConn = true;
			} else {

				item.getScanResult().setmState(null);
			}

			boolean isLogin = false;
			
			// Logged in means prelogin result 0 on a connected portal-type row (CMCC open, EDU,
			// free, org or WEB).
			if (mManager.getCmccState().getPerLoginResult() == 0) {
				if ((("CMCC".equals(item.getScanResult().SSID) && "Open".equals(WLANUtils
						.getScanResultSecurity(item.getScanResult().capabilities)))
						|| "CMCC-EDU".equals(item.getScanResult().SSID) || Constant.CMCC_FREE
						.equals(item.getScanResult().SSID)
						|| mManager.getOrgSsidCache().containsKey(
								item.getScanResult().SSID) || "CMCC-WEB"
						.equals(item.getScanResult().SSID) )&&isConn) {
					isLogin = true;
				}
			}
			
			item.getScanResult().setNetworkId(networkId);
			item.getScanResult().isConn = isConn;
			item.getScanResult().isLogin = isLogin;
			
			// The target row drops its states when another SSID is connected; otherwise it copies
			// the target's state and show state.
			if (setEnableNetscanResult != null
					&& setEnableNetscanResult.SSID
							.equals(item.getScanResult().SSID)
					&& setEnableNetscanResult.capabilities
							.equals(item.getScanResult().capabilities)) {
				if (ConnApScanResult != null
						&& !ConnApScanResult.SSID
								.equals(item.getScanResult().SSID)) {
					item.getScanResult().setmState(null);
					item.getScanResult().setmShowState(null);
				} else {
					if (ConnApScanResult != null
							&& !ConnApScanResult.SSID
									.equals(item.getScanResult().SSID)
							&& ConnApScanResult.capabilities
									.equals(item.getScanResult().capabilities)) {
						
						item
								.getScanResult()
								.setmState(
										NetworkInfo.DetailedState.CONNECTED);
						setEnableNetscanResult
								.setmState(
										NetworkInfo.DetailedState.CONNECTED);
						item.getScanResult().setmShowState(null);
						setEnableNetscanResult.setmShowState(null);
					}else{
						item
						.getScanResult()
						.setmState(
								setEnableNetscanResult
										.getmState());
				item.getScanResult()
						.setmShowState(
								setEnableNetscanResult
										.getmShowState());
					}
				}
			} else if (isConn) {
				if (ConnApScanResult != null
						&& !ConnApScanResult.SSID.equals(item
								.getScanResult().SSID.trim()) &&(ConnApScanResult.capabilities
										.equals(item.getScanResult().capabilities))) {
					item.getScanResult().setmState(
							NetworkInfo.DetailedState.CONNECTED);
				}
				item.getScanResult().setmShowState(null);
			} else {
				item.getScanResult().setmShowState(null);
			}
		}
	}

	/**
	 * @param scanList 排序后的扫描结果
	 * @return 列表项
	 */
	private List<ScanResultListItem> buildApListItems(
			List<MScanResultModule> scanList) {

		List<ScanResultListItem> listItems = new ArrayList<ScanResultListItem>();
		// Returns an empty list for null or empty input, so callers never get null.
		if (scanList == null || scanList.size() <= 0) {
			return listItems;
		}
		for (MScanResultModule scan : scanList) {
			ScanResultListItem item = new ScanResultListItem(scan);
			listItems.add(item);

		}
		return listItems;

	}

	/**
	 * @param haveCmcc 是否发现cmcc热点
	 */
	private void updateHeaderView(boolean haveCmcc) {
		if (headerView != null) {
			TextView text = (TextView) headerView
					.findViewById(R.id.cmccwifi_desp);
			// true shows the "found" text, false the "not found" text, when the header view
			// exists.
			if (haveCmcc) {
				text.setText(R.string.find_cmccwifi);
			} else {
				text.setText(R.string.not_find_cmccwifi);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		int groupPos=-1;
		// Only group rows get a menu; child rows leave groupPos at -1 and return.
		if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		    long packedPos = info.packedPosition;
		    int type = ExpandableListView.getPackedPositionType(packedPos);
		    if(type==ExpandableListView.PACKED_POSITION_TYPE_GROUP){
		    	groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
		    	
		    }
		}
		if(groupPos== -1)
			return;
		if(listAdapter==null)
			return;
		ScanResultListItem tsrListItem = (ScanResultListItem) listAdapter.getGroup(groupPos);
		MScanResultModule tscanResultModule = tsrListItem.getScanResult();		
		// Header rows and open ordinary networks get no menu.
		if(tscanResultModule instanceof NullScanResultModule){
			return;
		}else{
			String mScanResultTpye = WLANUtils.getScanResultSecurity(tscanResultModule);
			
			if("Open".equals(mScanResultTpye) && !"CMCC".equals(tscanResultModule.SSID) && !"CMCC-EDU".equals(tscanResultModule.SSID) && !tscanResultModule.isRoaming() && !"CMCC-WEB".equals(tscanResultModule.SSID)){
				return;
			}
			// Portal-type networks (CMCC open, EDU, roaming, WEB): logged in offers groups 12/13,
			// with no forget for EDU; not logged in offers 10/11. The item id is the group
			// position.
			if(("CMCC".equals(tscanResultModule.SSID) && "Open".equals(mScanResultTpye)) || "CMCC-EDU".equals(tscanResultModule.SSID) || tscanResultModule.isRoaming() || "CMCC-WEB".equals(tscanResultModule.SSID)){
				if(mManager.getCmccState().getmConnState().
						isConnected(WLANSelectorActivity.this, tscanResultModule.SSID)){
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					if(!"CMCC-EDU".equals(tscanResultModule.SSID)){
						menu.add(MENU_GROUP_CMCCS_FORGET_lOGINED, groupPos, 0, "忘记网络");
					}					
					menu.add(MENU_GROUP_CMCCS_MODIFY_LOGINED, groupPos, 1, "修改网络配置");
				}else{
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(MENU_GROUP_CMCCS_FORGET_NOTlOGIN, groupPos, 0, "忘记网络");
					menu.add(MENU_GROUP_CMCCS_MODIFY_NOTLOGIN, groupPos, 1, "修改网络配置");
				}
			}else if("CMCC-AUTO".equals(tscanResultModule.SSID)){				
				if(tscanResultModule.getNetworkId()!=-1){
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(MENU_GROUP_AUTO_FORGET, groupPos, 0, "忘记网络");
					menu.add(MENU_GROUP_AUTO_MODIFY_ISCONFIG, groupPos, 1, "修改网络配置");
				}else{
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(MENU_GROUP_AUTO_MODIFY_NOTCONFIG, groupPos, 1, "修改网络配置");
				}				
			}else if("CMCC".equals(tscanResultModule.SSID) && "EAP".equals(WLANUtils.getScanResultSecurity(tscanResultModule.capabilities))){
				if(tscanResultModule.getNetworkId()!=-1){
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(MENU_GROUP_CMCCEAP_FORGET, groupPos, 0, "忘记网络");
					menu.add(MENU_GROUP_CMCCEAP_MODIFY_ISCONFIG, groupPos, 1, "修改网络配置");
				}else{
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(MENU_GROUP_CMCCEAP_MODIFY_NOTCONFIG, groupPos, 1, "修改网络配置");
				}				
			}else{
				if(tscanResultModule.getNetworkId()!=-1){
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(MENU_GROUP_MYWIF_FORGET_ISCONFIG, groupPos, 0, "忘记网络");
					menu.add(MENU_GROUP_MYWIF_MODIFY_ISCONFIG, groupPos, 1, "修改网络配置");
				}else{
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(MENU_GROUP_MYWIF_MODIFY_NOTCONFIG, groupPos, 1, "修改网络配置");
				}				
			}
			
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the group position that onCreateContextMenu stored.
		int pos = item.getItemId();
		if(setChangeEnableNetscanResult!=null){
			// First pass only reports edit or forget analytics; the EAP groups are not reported.
			switch(item.getGroupId()){
				case MENU_GROUP_CMCCS_MODIFY_NOTLOGIN:
				case MENU_GROUP_MYWIF_MODIFY_ISCONFIG:
				case MENU_GROUP_AUTO_MODIFY_ISCONFIG:
				case MENU_GROUP_AUTO_MODIFY_NOTCONFIG:
				case MENU_GROUP_CMCCS_MODIFY_LOGINED:
				case MENU_GROUP_MYWIF_MODIFY_NOTCONFIG:
					mManager.mobclickAgentOnEvent(WLANSelectorActivity.this, "ssidLongPressEdit", null);
					break;
				case MENU_GROUP_MYWIF_FORGET_ISCONFIG:
				case MENU_GROUP_AUTO_FORGET:
				case MENU_GROUP_CMCCS_FORGET_lOGINED:
				case MENU_GROUP_CMCCS_FORGET_NOTlOGIN:
					mManager.mobclickAgentOnEvent(WLANSelectorActivity.this, "ssidLongPressForget", null);
					break;				
			}
			switch(item.getGroupId()){
			case MENU_GROUP_CMCCS_FORGET_NOTlOGIN:
				RunLogCat.i(tag, "MENU_GROUP_CMCCS_FORGET");
				// Forget on a not-logged-in portal network: set the forget flag, disconnect if
				// connected, then clear the credentials for its kind.
				AccountHelper.getInstance(WLANSelectorActivity.this).setForgetFlag(true);
				RunLogCat.i(tag, "MENU_GROUP_CMCCS_FORGET==="+setEnableNetscanResult+"==="+WLANUtils.isAPConnected(WLANSelectorActivity.this, setChangeEnableNetscanResult.SSID, setChangeEnableNetscanResult.capabilities));
				if(setChangeEnableNetscanResult!=null&& WLANUtils.isAPConnected(WLANSelectorActivity.this, setChangeEnableNetscanResult.SSID, setChangeEnableNetscanResult.capabilities)){
					disconnectWifi(setChangeEnableNetscanResult.SSID);
					
				}
				// Roaming CMCC skips this branch and clears the roaming credentials below.
				if("CMCC".equals(setChangeEnableNetscanResult.SSID) && !setChangeEnableNetscanResult.isRoaming()){				
					CMCCKeyValueList updateKeyValueList = new CMCCKeyValueList();		
					
					CMCCEntity prefKeyValue = new CMCCEntity();		
					prefKeyValue.setKey("auto_login_cmcc");
					prefKeyValue.setValue(false);
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_phone_num_cmcc");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();		
					prefKeyValue.setKey("encrypted_password_cmcc");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("remeber_cmcc_pwd");
					prefKeyValue.setValue(false);
					
					updateKeyValueList.getUpdateList().add(prefKeyValue);
									
					((CMCCApplication) getApplication()).updatePerferce(updateKeyValueList);
					
				}else if("CMCC-EDU".equals(setChangeEnableNetscanResult.SSID)){
					CMCCKeyValueList updateKeyValueList = new CMCCKeyValueList();		
					CMCCEntity prefKeyValue = new CMCCEntity();
					
					prefKeyValue.setKey("auto_login_cmccedu");
					prefKeyValue.setValue(false);
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_phone_num_cmccedu");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_password_cmccedu");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("remeber_cmccedu_pwd");
					prefKeyValue.setValue(false);
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					((CMCCApplication) getApplication()).updatePerferce(updateKeyValueList);
				}else if(setChangeEnableNetscanResult.isRoaming()){
					CMCCKeyValueList updateKeyValueList = new CMCCKeyValueList();	
					CMCCEntity prefKeyValue = new CMCCEntity();
					
					prefKeyValue.setKey("encrypted_phone_num_roam");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_password_roam");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					((CMCCApplication) getApplication()).updatePerferce(updateKeyValueList);
				}else if("CMCC-WEB".equals(setChangeEnableNetscanResult.SSID) && !setChangeEnableNetscanResult.isRoaming()){
					CMCCKeyValueList updateKeyValueList = new CMCCKeyValueList(); 
					CMCCEntity prefKeyValue = new CMCCEntity();
					
					
					prefKeyValue.setKey("auto_login_cmccweb");
					prefKeyValue.setValue(false);
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_phone_num_cmccweb");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_password_cmccweb");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("remeber_cmccweb_pwd");
					prefKeyValue.setValue(false);
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					((CMCCApplication) getApplication()).updatePerferce(updateKeyValueList);
					
					
				}
				// Records the forget action and rebuilds the list.
				setMenu_action(10);
				updateApListMsg();
				break; 
			case MENU_GROUP_CMCCS_MODIFY_NOTLOGIN:
				RunLogCat.i(tag, "MENU_GROUP_CMCCS_MODIFY");
				groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
				break; 
			case MENU_GROUP_CMCCS_FORGET_lOGINED:
			case MENU_GROUP_CMCCS_MODIFY_LOGINED:
				// A logged-in portal network must be disconnected first; OK opens its status page,
				// where that is done.
				createDialogWithChoice(setChangeEnableNetscanResult.SSID,"请先断开网络",true,getString(R.string.yes),getString(R.string.no),new OnButtonClickListener() {
					
					@Override
					public void onOKClicked() {
						enterStatePageToShow(setChangeEnableNetscanResult.SSID);						
					}

					@Override
					public void onCancelClicked() {
						
					}
					
				}).show();
				break;
			case MENU_GROUP_AUTO_MODIFY_ISCONFIG:
				RunLogCat.i(tag, "MENU_GROUP_AUTO_MODIFY_ISCONFIG");
				// Modifying a connected CMCC-AUTO first asks to disconnect, the same as for
				// logged-in portal networks.
				if(WLANUtils.isAPConnected(WLANSelectorActivity.this, setChangeEnableNetscanResult.SSID, setChangeEnableNetscanResult.capabilities)){
					createDialogWithChoice(setChangeEnableNetscanResult.SSID,"请先断开网络",true,getString(R.string.yes),getString(R.string.no),new OnButtonClickListener() {
						
						@Override
						public void onOKClicked() {
							enterStatePageToShow(setChangeEnableNetscanResult.SSID);						
						}

						@Override
						public void onCancelClicked() {
							
						}
						
					}).show();
					break;
				}else{
					// The CMCC-AUTO form is reset unless it is the one currently expanded, so the
					// user's input is kept.
					if((expandIndex == -1) || (expandScanResult != null && !"CMCC-AUTO".equals(expandScanResult.SSID))){
						if(cmccAutoLoginView != null){
							cmccAutoLoginView.resetInputState();
						}
					}
					setIsneed_click_auto_continue(true);
					groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
					break;
				}
				
				
				
			case MENU_GROUP_AUTO_MODIFY_NOTCONFIG:
				RunLogCat.i(tag, "MENU_GROUP_AUTO_MODIFY_NOTCONFIG");
				if((expandIndex == -1) || (expandScanResult != null && !"CMCC".equals(expandScanResult.SSID))){
					if(cmccAutoLoginView != null){
						cmccAutoLoginView.resetInputState();
					}
				}
				setIsneed_click_auto_continue(false);
				groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
				break;
				
			case MENU_GROUP_AUTO_FORGET:
				RunLogCat.i(tag, "MENU_GROUP_AUTO_FORGET");
				if((expandIndex == -1) || (expandScanResult != null && !"CMCC-AUTO".equals(expandScanResult.SSID))){
					if(cmccAutoLoginView != null){
						cmccAutoLoginView.resetInputState();
					}
				}
				// Forgetting CMCC-AUTO clears its stored credentials and removes the system
				// configuration, and drops the target if it is that SSID.
				CMCCKeyValueList updateKeyValueList = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				
				prefKeyValue.setKey("encrypted_cmccauto_username");
				prefKeyValue.setValue("");
				updateKeyValueList.getUpdateList().add(prefKeyValue);
				
				prefKeyValue = new CMCCEntity();	
				prefKeyValue.setKey("encrypted_cmccauto_password");
				prefKeyValue.setValue("");
				updateKeyValueList.getUpdateList().add(prefKeyValue);
				
				((CMCCApplication) getApplication()).updatePerferce(updateKeyValueList);
                     
				WLANUtils.removeConfig(mWifiManager, setChangeEnableNetscanResult.SSID);
				if(setEnableNetscanResult!=null && setEnableNetscanResult.SSID.equals(setChangeEnableNetscanResult.SSID))
					setEnableNetscanResult=null;
				setMenu_action(20);
				updateApListMsg();
				break;
				
				
			case MENU_GROUP_MYWIF_MODIFY_ISCONFIG:
				RunLogCat.i(tag, "MENU_GROUP_MYWIF_MODIFY_ISCONFIG");
				// Modifying a connected ordinary network disconnects it before expanding the form.
				if(WLANUtils.isAPConnected(WLANSelectorActivity.this, setChangeEnableNetscanResult.SSID, setChangeEnableNetscanResult.capabilities)){
					disconnectWifi(setChangeEnableNetscanResult.SSID);
					
				}
				groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
				break;
			// Forget removes the configuration by SSID and drops the target if it is that network.
			case MENU_GROUP_MYWIF_FORGET_ISCONFIG:
				RunLogCat.i(tag, "MENU_GROUP_MYWIF_FORGET_ISCONFIG");
				WLANUtils.removeConfig(mWifiManager, setChangeEnableNetscanResult.SSID);
				if(setEnableNetscanResult!=null && setEnableNetscanResult.SSID.equals(setChangeEnableNetscanResult.SSID))
					setEnableNetscanResult=null;
				setMenu_action(30);
				updateApListMsg();
				break;				
			case MENU_GROUP_MYWIF_MODIFY_NOTCONFIG:
				RunLogCat.i(tag, "MENU_GROUP_MYWIF_MODIFY_NOTCONFIG");
				
				groupClickToChangeConfig(pos,setChangeEnableNetscanResult);		
				break;
			case MENU_GROUP_CMCCEAP_FORGET: //cmcceap forget
				RunLogCat.i(tag, "MENU_GROUP_AUTO_FORGET");
				if((expandIndex == -1) || (expandScanResult != null && !"CMCC".equals(expandScanResult.SSID))){
					if(cmccEAPLoginView != null){
						cmccEAPLoginView.resetInputState();
					}
				}
				// Forgetting CMCC with EAP clears the stored PEAP credentials, marks CMCC as not
				// connected and removes only the EAP configuration, so an open CMCC configuration
				// stays.
				CMCCKeyValueList updateKeyValueListEap = new CMCCKeyValueList();
				CMCCEntity prefKeyValueEap = new CMCCEntity();
				
				prefKeyValueEap.setKey("encrypted_cmccpeap_username");
				prefKeyValueEap.setValue("");
				updateKeyValueListEap.getUpdateList().add(prefKeyValueEap);
				
				prefKeyValueEap = new CMCCEntity();	
				prefKeyValueEap.setKey("encrypted_cmccpeap_password");
				prefKeyValueEap.setValue("");
				updateKeyValueListEap.getUpdateList().add(prefKeyValueEap);
				
				((CMCCApplication) getApplication()).updatePerferce(updateKeyValueListEap);
				this.mManager.getCmccState().getmConnState().setConnStatus_cmcc(false);
				WLANUtils.removeConfig(mWifiManager, setChangeEnableNetscanResult.SSID,"EAP");
				if(setEnableNetscanResult!=null && setEnableNetscanResult.SSID.equals(setChangeEnableNetscanResult.SSID) 
						&& "EAP".equals(WLANUtils.getScanResultSecurity(setEnableNetscanResult.capabilities)))
					setEnableNetscanResult=null;
				setMenu_action(40);
				updateApListMsg();
				break;
			case MENU_GROUP_CMCCEAP_MODIFY_ISCONFIG:
				RunLogCat.i(tag, "MENU_GROUP_AUTO_MODIFY_ISCONFIG");
				// Same flow as CMCC-AUTO modify, with the EAP form and the EAP continue flag.
				if(setChangeEnableNetscanResult != null && WLANUtils.isAPConnected(WLANSelectorActivity.this, setChangeEnableNetscanResult.SSID, setChangeEnableNetscanResult.capabilities)){
					createDialogWithChoice(setChangeEnableNetscanResult.SSID,"请先断开网络",true,getString(R.string.yes),getString(R.string.no),new OnButtonClickListener() {
						
						@Override
						public void onOKClicked() {
							enterStatePageToShow(setChangeEnableNetscanResult.SSID);						
						}

						@Override
						public void onCancelClicked() {
							
						}
						
					}).show();
					break;
				}else{
					if((expandIndex == -1) || (expandScanResult != null && !"CMCC".equals(expandScanResult.SSID))){
						if(cmccEAPLoginView != null){
							cmccEAPLoginView.resetInputState();
						}
					}
					
					setIsneed_click_cmcceap_continue(true);
					groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
					break;
				}
			case MENU_GROUP_CMCCEAP_MODIFY_NOTCONFIG:
				RunLogCat.i(tag, "MENU_GROUP_AUTO_MODIFY_NOTCONFIG");
				if((expandIndex == -1) || (expandScanResult != null && !"CMCC-AUTO".equals(expandScanResult.SSID))){
					if(cmccAutoLoginView != null){
						cmccAutoLoginView.resetInputState();
					}
				}
				setIsneed_click_cmcceap_continue(false);
				groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
				break;	
			
			}
			
			

		}
		// Every selection is reported as consumed, including the case of no long-pressed row.
		return true;			
	}
	
	public MScanResultModule getSetChangeEnableNetscanResult(){
		return setChangeEnableNetscanResult;
	}
	
	protected boolean groupClickToChangeConfig(int groupPosition, MScanResultModule msrm) {
		RunLogCat.i(tag, "groupClickToChangeConfig 11 expandIndex=" + expandIndex + "  groupPosition="
				+ groupPosition);
		// Whatever is open collapses first, so at most one group is expanded.
		apList.collapseGroup(expandIndex);
		expandIndex = -1;
        //政企接入
        boolean isOrg = mManager.getOrgSsidCache().containsKey(msrm.SSID);
        // Returning free or org users, who have a stored phone number, are never expanded here.
        if ((!Constant.CMCC_FREE.equals(msrm.SSID)&&!isOrg)||
                (Constant.CMCC_FREE.equals(msrm.SSID)&&"".equals(mManager.getMperferce().encrypted_free_phone_num))||
                (isOrg&&(mManager.getOrgStateCache().get(msrm.SSID)==null||"".equals(((GovBusinessStatusModule) mManager.getOrgStateCache().get(msrm.SSID)).getPhone_num())))){
        // Logged-in portal networks stay collapsed; all others expand and become the expanded
        // index.
        if (mManager.getCmccState().getPerLoginResult() == 0
				&& (Constant.CMCC_FREE.equals(msrm.SSID) || ("CMCC".equals(msrm.SSID) && "Open".equals(WLANUtils
						.getScanResultSecurity(msrm.capabilities))) || "CMCC-EDU".equals(msrm.SSID)||isOrg||"CMCC-WEB".equals(msrm.SSID))) {
			apList.collapseGroup(groupPosition);
		} else {
			apList.expandGroup(groupPosition);
			expandIndex = groupPosition;
			RunLogCat.i(tag, "groupClickToChangeConfig 22 expandIndex=" + expandIndex + "  groupPosition="
					+ groupPosition);
		}
		}
		return true;
	}
	
	// 暂未实现
	public void expandIndex() {}

    public void expandOne(String SSID,int loginMode) {
        // Expands the first row whose readable SSID matches, ignoring security.
        this.loginMode=loginMode;
        if (apListItems != null && apListItems.size() > 0) {
        	ScanResultListItem item;
            MScanResultModule msrm;
            for (int i = 0; i < apListItems.size(); i++) {
                item = apListItems.get(i);
                msrm=item.getScanResult();
                if(msrm instanceof NullScanResultModule)continue;
                if (SSID.equals(WLANUtils.getHumanReadableSsid(item.getScanResult().SSID))) {
                    groupClickToChangeConfig(i,msrm);
                    return;
                }
            }
        }
    }


    public void expandOne(String SSID, String security) {
        // Like expandOne above but optionally matching security too, and only for the row that is
        // the connected AP; the loop does not stop at the first match.
        if (apListItems != null && apListItems.size() > 0) {
            for (int i = 0; i < apListItems.size(); i++) {
            	ScanResultListItem item = apListItems.get(i);
            	MScanResultModule msrm=item.getScanResult();
            	if(msrm instanceof NullScanResultModule)continue;
                String tempSid = WLANUtils.getHumanReadableSsid(item.getScanResult().SSID);
                if ((security == null && SSID.equals(tempSid))
                        || (security != null && SSID.equals(tempSid) && security.equals(WLANUtils
                        .getScanResultSecurity(item.getScanResult())))) {
                    ScanResult apInfoScanResult = WLANUtils.getAfterConnectedResult(this);
                    if (apInfoScanResult != null
                            && apInfoScanResult.SSID.equals(item.getScanResult().SSID)
                            && apInfoScanResult.capabilities.equals(item.getScanResult().capabilities)) {
                        groupClickToChangeConfig(i,msrm);
                    }
                }
            }
        }
    }

	// 从详情页back的expand
	public void statusPageBackToExpandOne(String SSID, int loginMode, String security) {
		RunLogCat.i(tag, "statusPageBackToExpandOne");
		// The login mode chosen on the state page is kept for the form.
		this.loginMode = loginMode;
		
		String apInfoBssid = WLANUtils.getConnectedAP(this);//算作临时判断变量
        //政企接入
		  if(SSID!= null&&((SSID.equals(Constant.CMCC_FREE)&&!"".equals(mManager.getMperferce().encrypted_free_phone_num))||(mManager.getOrgSsidCache().containsKey(SSID)&& !isFirstTimeORG(apInfoBssid)))){
	            return;
	        }
		if (apListItems != null && apListItems.size() > 0) {
            ScanResultListItem item;
            MScanResultModule msrm;
            String tempSid = null;
            for (int i = 0; i < apListItems.size(); i++) {
                item = apListItems.get(i);
                msrm = item.getScanResult();
                if (msrm instanceof NullScanResultModule) continue;
                tempSid = WLANUtils.getHumanReadableSsid(item.getScanResult().SSID);
                if ((security == null && SSID.equals(tempSid)) || (security != null&& SSID.equals(tempSid) && security.equals(
                        WLANUtils.getScanResultSecurity(item.getScanResult())))) {
                    ScanResult apInfoScanResult = WLANUtils
                            .getAfterConnectedResult(this);
                    if (apInfoScanResult != null && apInfoScanResult.SSID.equals(item.getScanResult().SSID)
                            && apInfoScanResult.capabilities.equals(item.getScanResult().capabilities)) {
                        // Re-expands the matching row only if it is the one connected.
                        groupClickToChangeConfig(i,msrm);
                    }
                    // CMCC-AUTO and CMCC with EAP stop here, without becoming the target.
                    if("CMCC-AUTO".equals(SSID) || "CMCC".equals(SSID)&& "EAP".equals(WLANUtils.getScanResultSecurity(msrm.capabilities))){
                        return;
                    }

                    // Other rows become the target without the 15-second timeout. With nothing
                    // connected they are marked DISCONNECTED; otherwise the target is cleared
                    // again.
                    setEnableNetscanResult = msrm;
                    setEnableNetscanResult_connect_false_count = 0;
                    if (apInfoBssid == null) {
                        setEnableNetscanResult.setmShowState(NetworkInfo.DetailedState.DISCONNECTED);
                        setEnableNetscanResult.setmState(NetworkInfo.DetailedState.DISCONNECTED);
                    } else {
                        setEnableNetscanResult = null;
                    }

                    return;
                }
            }
        }
    }

	private boolean isNeedExpend(MScanResultModule msrm) {
		String security = WLANUtils.getScanResultSecurity(msrm);
		boolean isConned = WLANUtils.isAPConnected(this, msrm.SSID, msrm.capabilities);
		boolean isOrg = mManager.getOrgSsidCache().containsKey(msrm.SSID); //政企接入
		// Candidates for expansion are unsaved secured networks, every CMCC-type, free, org or
		// roaming row, connected rows and CMCC-WEB. Others return false. Example: open "Cafe" not
		// connected gives false; secured "Home" with network id −1 is a candidate.
		if ((msrm.getNetworkId() == -1 && !"Open".equals(security)) || "CMCC".equals(msrm.SSID)
				|| "CMCC-EDU".equals(msrm.SSID) || Constant.CMCC_FREE.equals(msrm.SSID)||isOrg
				|| msrm.isRoaming()
				|| isConned || "CMCC-WEB".equals(msrm.SSID)) {//logic：CMCC-WEB全部expand
			// CMCC open or EDU rows with auto-login on and stored credentials do not expand; a tap
			// logs them in instead.
			if ("Open".equals(security) && ("CMCC".equals(msrm.SSID) || "CMCC-EDU".equals(msrm.SSID)) && !msrm.isRoaming()) {// CMCC和CMCCEDU惯常类型
				boolean iscmccAutoLogin =mManager.getMperferce().auto_login_cmcc;
				boolean iseduAutoLogin = mManager.getMperferce().auto_login_cmccedu;
				if( iscmccAutoLogin&&"CMCC".equals(msrm.SSID)&&mManager.getMperferce().encrypted_phone_num_cmcc.length()!=0&&mManager.getMperferce().encrypted_password_cmcc.length()!=0 || //配置文件所选CMCC，并且有非空电话号码和密码
						iseduAutoLogin &&"CMCC-EDU".equals(msrm.SSID)&&mManager.getMperferce().encrypted_phone_num_cmccedu.length()!=0&&mManager.getMperferce().encrypted_password_cmccedu.length()!=0){
					// CMCC-EDU所选（是）默认登陆，有效配置文件
					return false;
				}
			} else if ("EAP".equals(security) && "CMCC".equals(msrm.SSID)) {
				// EAP networks with a saved configuration do not expand when a SIM is present or
				// the EAP method is PEAP.
				WifiConfiguration conf = WLANUtils.getConfigBySsidAndSecurity(mWifiManager, "CMCC", "EAP");
				if (conf != null
						&& (Utils.hasSim(mTelephonyMgr) || "PEAP".equals(WLANUtils.getEAPMethod(conf)))) {
					//有效&&有sim卡或者peap，不展开
					return false;
				}
			}else if ("Open".equals(security) && "CMCC-WEB".equals(msrm.SSID)&& !msrm.isRoaming()) {
				boolean iscmccwebAutoLogin =mManager.getMperferce().auto_login_cmccweb;
				if(iscmccwebAutoLogin&&"CMCC-WEB".equals(msrm.SSID)&&mManager.getMperferce().encrypted_phone_num_cmccweb.length()!=0&&mManager.getMperferce().encrypted_password_cmccweb.length()!=0){
					return false;
				}
			}else if ("EAP".equals(security) && "CMCC-AUTO".equals(msrm.SSID)) {
				WifiConfiguration conf = WLANUtils.getConfigBySsidAndSecurity(mWifiManager, "CMCC-AUTO", "EAP");
				if (conf != null
						&& (Utils.hasSim(mTelephonyMgr) || "PEAP".equals(WLANUtils.getEAPMethod(conf)))) {
					return false;
				}
			}
		} else {
			return false;
		}
        //政企接入
        if ((!Constant.CMCC_FREE.equals(msrm.SSID)&&!isOrg)||
                (Constant.CMCC_FREE.equals(msrm.SSID)&&"".equals(mManager.getMperferce().encrypted_free_phone_num))||
                (isOrg&&(mManager.getOrgStateCache().get(msrm.SSID)==null||"".equals(((GovBusinessStatusModule) mManager.getOrgStateCache().get(msrm.SSID)).getPhone_num())||((GovBusinessStatusModule) mManager.getOrgStateCache().get(msrm.SSID)).getPhone_num()==null))){
            return true;
        }else {
            return false;
        }
	}
	
	public boolean groupClick(int groupPosition, MScanResultModule msrm) {
		RunLogCat.i(tag, "groupClick expandIndex=" + expandIndex + "  groupPosition=" + groupPosition);
		// Nothing open: expand if needed. Same row: collapse. Another row: collapse the old one,
		// maybe expand the new one, and reset the CMCC-AUTO or EAP form so old input does not
		// carry over.
		if (expandIndex == -1) {
			if (isNeedExpend(msrm)) {
				apList.expandGroup(groupPosition);
				expandIndex = groupPosition;
			}
		} else if (expandIndex == groupPosition) {
			apList.collapseGroup(expandIndex);
			expandIndex = -1;
		} else {
			apList.collapseGroup(expandIndex);
			expandIndex = -1;
			if (isNeedExpend(msrm)) {
				apList.expandGroup(groupPosition);
				expandIndex = groupPosition;
			}
			if ("CMCC-AUTO".equals(msrm.SSID) && cmccAutoLoginView != null) {
				cmccAutoLoginView.resetInputState();
			}
            if (("CMCC".equals(msrm.SSID)&& "EAP".equals(WLANUtils.getScanResultSecurity(msrm.capabilities))) && cmccEAPLoginView != null) {
                cmccEAPLoginView.resetInputState();
            }

		}
		return true;
	}

    /**
     * 点击列表中的网络：根据连接状态与预登陆结果决定连接、登陆、进入状态页或播放视频广告.
     * 
     * @param scanResult
     */
    protected void onclickItem(final MScanResultModule scanResult) {
        RunLogCat.i(tag, "onclickItem " + scanResult.SSID);

        // Rebuilds row data on the next loop pass without resetting the adapter.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 刷新列表数据
                updateListAdapterData();
            }
        });

        // The free SSID first copies account 4's number into the free phone preference.
        if (Constant.CMCC_FREE.equals(scanResult.SSID)) {
            updateFreeAccount();
        }

        if (scanResult != null) { // 重置漫游状态
            mManager.getCmccState().setRoaming(scanResult.isRoaming());
        }

        boolean isConned = WLANUtils.isAPConnected(WLANSelectorActivity.this, scanResult.SSID,
                scanResult.capabilities);

        // A tap on a network that is not connected resets securityState and the private-network
        // flag.
        if (!isConned) { // 重置安全状态
            securityState = SecurityState.UNKNOW;
        }

        if (!isConned) { // 重置mywifi连接标志
            ((CMCCApplication) getApplication()).misMywifiConnected = false;
        }

        RunLogCat.i(tag, "isConned " + scanResult.SSID + " " + isConned);
        // Not connected and not a portal-type network (CMCC open, EDU, free, org, WEB): private
        // networks, CMCC-AUTO and CMCC with EAP go through toConnectMyWifiAutoOrCmccEAP.
        if (!isConned
                && (!scanResult.SSID.equals("CMCC") || !"Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities)))
                && !scanResult.SSID.equals("CMCC-EDU") && !scanResult.SSID.equals(Constant.CMCC_FREE)
                && !"CMCC-WEB".equals(scanResult.SSID)
                && !mManager.getOrgSsidCache().containsKey(scanResult.SSID))
        { // 未连接上，非CMCC(open) EDU FREE org WEB 即mywifi或者auto cmcc(eap)
            RunLogCat.i(tag,
                    "未连接上，非CMCC(open) EDU FREE org WEB 即mywifi或者auto cmcc(eap)");
            toConnectMyWifiAutoOrCmccEAP(scanResult);
        } else if (!isConned
                && (scanResult.SSID.equals("CMCC") && "Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))
                || scanResult.SSID.equals("CMCC-EDU") || scanResult.SSID.equals(Constant.CMCC_FREE)
                || mManager.getOrgSsidCache().containsKey(scanResult.SSID) || "CMCC-WEB".equals(scanResult.SSID)))
        { // 未连接上，CMCC(open) EDU FREE org 则进行附着
            // Not connected, portal-type: the adapter is told a free or org connection is in
            // progress.
            RunLogCat.i(tag, "未连接上，CMCC(open) EDU FREE org 则进行附着 ");
            if ((scanResult.SSID.equals(Constant.CMCC_FREE) || mManager.getOrgSsidCache().containsKey(scanResult.SSID))
                    && listAdapter != null) {
                listAdapter.setConningCMCC_FREE(true);
            }
            ScanResult connected = WLANUtils.getAfterConnectedResult(WLANSelectorActivity.this);
            // Switching away from a logged-in portal network: when the last open-CMCC login type
            // was not free, a logout runs first and disconnectCmcc reconnects to the new target
            // afterwards.
            if (connected != null
                    && ("CMCC".equals(connected.SSID) && "Open".equals(WLANUtils.getScanResultSecurity(connected.capabilities))
                    || "CMCC-EDU".equals(connected.SSID) || Constant.CMCC_FREE.equals(connected.SSID) || "CMCC-WEB".equals(connected.SSID)
                    || mManager.getOrgSsidCache().containsKey(scanResult.SSID) || mManager.getCmccState().isRoaming())
                    && mManager.getCmccState().getmConnState().isConnected(WLANSelectorActivity.this, connected.SSID)) {
                setSetEnableNetscanResult(scanResult);

                // 上次open cmcc认证方式非FREE时，先断开
                if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE == mCMCCManager.getMperferce().last_open_cmcc_login_type) {
                    disconnectCmcc(scanResult, null);

                    return;
                }
            }

            // 去附着
            setSetEnableNetscanResult(scanResult);
            // Otherwise it connects directly. A result of 1 runs the roaming check; any value
            // other than 1 or 2 only refreshes the list.
            int ret = WLANUtils.connect(WLANSelectorActivity.this, scanResult.getNetworkId(), scanResult.SSID,
                    scanResult.BSSID);
            if (ret == 1) {
                checkMyYouBySIMAndPerlogin();
            } else if (2 != ret) {
                mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
            }
        } else if (isConned
                && (!scanResult.SSID.equals("CMCC") || !"Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities)))
                && !scanResult.SSID.equals("CMCC-EDU") && !scanResult.SSID.equals(Constant.CMCC_FREE)
                && !mManager.getOrgSsidCache().containsKey(scanResult.SSID) && !"CMCC-WEB".equals(scanResult.SSID)) {
            // Connected but not portal-type: CMCC with EAP and CMCC-AUTO open their status pages
            // without roaming, and ordinary networks open "level+SSID".
            RunLogCat.i(tag, "已连接上，非cmcc open 非deu 非free org 即mywifi或者auto cmcc eap");
            if (scanResult.SSID.equals("CMCC")
                    && "EAP".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))) {

                mManager.getCmccState().setRoaming(false);

                enterStatePageToShow(scanResult.SSID);
            } else if (scanResult.SSID.equals("CMCC-AUTO")) {

                mManager.getCmccState().setRoaming(false);

                enterStatePageToShow(scanResult.SSID);
            } else if (!scanResult.isRoaming()) {
                enterStatePageToShow(scanResult.level + "+" + scanResult.SSID);
            } else if (scanResult.isRoaming()) {
                // 已连接上 漫游

                boolean isLogined = (0 == mManager.getCmccState()
                        .getPerLoginResult());
                boolean isClientLogined = (31 == mManager
                        .getMperferce().cmccs_login_state);
                if (isClientLogined && isLogined) {
                    String connectedSSID = WLANUtils.getConnectedAP(WLANSelectorActivity.this);

                    boolean isOrgSSid = mManager.getOrgSsidCache().containsKey(connectedSSID);
                    if (Utils.isNeedReturnBack(WLANSelectorActivity.this, mManager.getCmccState(),
                            mManager.getMperferce(), connectedSSID, isOrgSSid,
                            mManager.getOrgStateCache().get(connectedSSID))) {

                        mManager.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(
                                connectedSSID, mManager.getMperferce(), isOrgSSid,
                                mManager.getOrgStateCache().get(connectedSSID));
                    }
                    enterStatePageToShow(scanResult.SSID);
                } else {
                    mManager.getCmccState().setRoaming(true);
                }

            } else { // 已连接上，非漫游
                mManager.getCmccState().setRoaming(false);
                String ssid = scanResult.SSID;
                RunLogCat.i(tag, "已连接上，" + ssid);
            }
        } else { // 已连接上cmcc(open) EDU FREE org WEB
            // Connected portal-type network. The stored client login state tells whether this app
            // logged in: 11 for CMCC, 21 for EDU, 41 for free and org, 51 for WEB.
            int perlogin = mManager.getCmccState().getPerLoginResult();
            boolean isClientLogined = false;
            if ("CMCC".equals(scanResult.SSID)) {
                isClientLogined = (11 == mManager
                        .getMperferce().cmccs_login_state);
            } else if ("CMCC-EDU".equals(scanResult.SSID)) {
                isClientLogined = (21 == mManager
                        .getMperferce().cmccs_login_state);
            } else if (Constant.CMCC_FREE.equals(scanResult.SSID)) {
                isClientLogined = (41 == mManager
                        .getMperferce().cmccs_login_state_free);
            } else if (mManager.getOrgSsidCache().containsKey(scanResult.SSID)) {
                if (mManager.getOrgStateCache().get(scanResult.SSID) != null) {
                    isClientLogined = (41 == mManager
                            .getOrgStateCache().get(scanResult.SSID).getLogin_state());
                }
            } else if ("CMCC-WEB".equals(scanResult.SSID)) {
                isClientLogined = (51 == mManager
                        .getMperferce().cmccs_login_state_web);
            }

            boolean isAutoLogin = false; // 是否auto login
            if ("CMCC".equals(scanResult.SSID)) {
                isAutoLogin = mManager.getMperferce().auto_login_cmcc;
            } else if ("CMCC-EDU".equals(scanResult.SSID)) {
                isAutoLogin = mManager.getMperferce().auto_login_cmccedu;
            }
            else if ("CMCC-WEB".equals(scanResult.SSID)) {
                isAutoLogin = mManager.getMperferce().auto_login_cmccweb;
            }

            // The branch follows the prelogin result; the values below match the cases and their
            // comments.
            switch (perlogin) {
            case 0: // 预登陆为已登录
                RunLogCat.i(tag, "1 预登陆为已登录 ConstantDefine.perLogin_logined");
                // App logged in: if the connection state no longer agrees, restore the login when
                // possible, otherwise open the status page.
                if (isClientLogined) {
                    RunLogCat.i(tag, "客户端已登陆");
                    if (!mManager.getCmccState().getmConnState()
                            .isConnected(WLANSelectorActivity.this, scanResult.SSID)) {
                        String connectedSSID = WLANUtils.getConnectedAP(WLANSelectorActivity.this);

                        boolean isOrgSSid = mManager.getOrgSsidCache().containsKey(connectedSSID);
                        if (Utils.isNeedReturnBack(WLANSelectorActivity.this,
                                mManager.getCmccState(), mManager.getMperferce(), connectedSSID,
                                isOrgSSid, mManager.getOrgStateCache().get(connectedSSID))) {

                            mManager.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(
                                    connectedSSID, mManager.getMperferce(), isOrgSSid,
                                    mManager.getOrgStateCache().get(connectedSSID));
                        } else {
                            RunLogCat.i(tag, "没达到恢复条件 视为客户端外登录");
                            enterStatePageToShow(scanResult.SSID);
                        }

                    } else {
                        // 未异常断开 在线正常，进入状态页显示
                        RunLogCat.i(tag, "未异常断开 在线正常，进入状态页显示");
                        enterStatePageToShow(scanResult.SSID);
                    }
                } else {
                    RunLogCat.i(tag, "非客户端登陆");

                    // 只处理当前已连接的ap
                    String connectedSSID = WLANUtils.getConnectedAP(WLANSelectorActivity.this);
                    if (scanResult.SSID.equals(connectedSSID)) {
                        boolean isOrgSSid = mManager.getOrgSsidCache().containsKey(connectedSSID);
                        if (Utils.isNeedReturnBack(WLANSelectorActivity.this,
                                mManager.getCmccState(), mManager.getMperferce(), connectedSSID,
                                isOrgSSid, mManager.getOrgStateCache().get(connectedSSID))) {

                            RunLogCat.i(tag, "有历史登陆参数,进行恢复，进入状态页显示");
                            mManager.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(
                                    connectedSSID, mManager.getMperferce(), isOrgSSid,
                                    mManager.getOrgStateCache().get(connectedSSID));
                            enterStatePageToShow(scanResult.SSID);
                        } else {
                            RunLogCat.i(tag, "无历史登陆参数,客户端外登录");
                            if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE != mCMCCManager
                                    .getMperferce().last_open_cmcc_login_type) {
                                ToastUtil.showShortTip(getApplicationContext(), "您已通过其他方式登录"
                                        + scanResult.SSID + ",可直接上网");
                            }
                            enterStatePageToShow(scanResult.SSID);
                        
                        }
                    }
                }
                break;
            case 2: // 预登陆为portal页面
            case 1:
                RunLogCat.i(tag, "2预登陆为portal页面");
                // A portal page means the stored "logged in" state is stale, so it moves to the
                // next value: 11→12, 21→22, 41→42 and 51→52. Org networks update their cached
                // state, the provider and the background copy.
                if (isClientLogined) {
                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    RunLogCat.i(tag, "重置LoginState标志位");
                    if ("CMCC".equals(scanResult.SSID)) {
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state");
                        prefKeyValue.setValue(12);
                        updateMap.getUpdateList().add(prefKeyValue);
                    } else if ("CMCC-EDU".equals(scanResult.SSID)) {
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state");
                        prefKeyValue.setValue(22);
                        updateMap.getUpdateList().add(prefKeyValue);
                    } else if (Constant.CMCC_FREE.equals(scanResult.SSID)) { // 重置logingstate标志位
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state_free");
                        prefKeyValue.setValue(42);
                        updateMap.getUpdateList().add(prefKeyValue);
                    } else if (mManager.getOrgSsidCache().containsKey(scanResult.SSID)
                            && mManager.getOrgStateCache().get(scanResult.SSID) != null) {
                        mManager.getOrgStateCache().get(scanResult.SSID)
                                .setLogin_state(42);
                        CMCCProviderHelper.updateGovBusinessStatusBySsid(
                                getContentResolver(), mManager.getOrgStateCache().get(
                                        scanResult.SSID));
                        ((CMCCApplication) getApplication()).updateOrgForBackground(mManager
                                .getOrgStateCache().get(scanResult.SSID));
                    } else if ("CMCC-WEB".equals(scanResult.SSID)) { // 重置logingstate标志位
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state_web");
                        prefKeyValue.setValue(52);
                        updateMap.getUpdateList().add(prefKeyValue);
                    }
                    if (updateMap.getUpdateList().size() > 0) {
                        ((CMCCApplication) getApplication()).updatePerferce(updateMap);
                    }
                }

                // With auto-login on and stored credentials, CMCC, EDU and WEB go straight to the
                // state page in static-password mode.
                if (isAutoLogin) {
                    RunLogCat.i(tag, "自动登录，进入状态页登陆");
                    if (scanResult.SSID.equals("CMCC")
                            && mManager.getMperferce().encrypted_phone_num_cmcc.length() != 0
                            && mManager.getMperferce().encrypted_password_cmcc.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmcc;
                        String password = mManager.getMperferce().encrypted_password_cmcc;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    } else if (scanResult.SSID.equals("CMCC-EDU")
                            && mManager.getMperferce().encrypted_phone_num_cmccedu.length() != 0
                            && mManager.getMperferce().encrypted_password_cmccedu.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmccedu;
                        String password = mManager.getMperferce().encrypted_password_cmccedu;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    }
                    else if ("CMCC-WEB".equals(scanResult.SSID)
                            && mManager.getMperferce().encrypted_phone_num_cmccweb.length() != 0
                            && mManager.getMperferce().encrypted_password_cmccweb.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmccweb;
                        String password = mManager.getMperferce().encrypted_password_cmccweb;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    }

                }

                // Returning free or org users continue to the ad or video step; org networks
                // outside the supported province codes (anything but "" or "200") get a
                // not-supported dialog and stop.
                if ((Constant.CMCC_FREE.equals(scanResult.SSID) && !""
                        .equals(mManager.getMperferce().encrypted_free_phone_num))
                        || (mManager.getOrgSsidCache().containsKey(scanResult.SSID) && !isFirstTimeORG(scanResult.SSID))) {
                    Utils.writeLog("free,org，非首次使用");
                    RunLogCat.i(tag, "free,org，非首次使用  ");
                    onClickNetscanResult = scanResult;
                    if (!Constant.CMCC_FREE.equals(scanResult.SSID)) { // 非cmcc free需要单独处理．
                        // 非广东省的政企网络暂不支持
                        if (!"".equals(AuthenPortal.getProvinceByAcName())
                                && !"200".equals(AuthenPortal.getProvinceByAcName())) {
                            RunLogCat.i(tag, "政企，非广东省 ");
                            Utils.writeLog("政企，非广东省");

                            createDialogWithChoice(
                                    onClickNetscanResult.SSID,
                                    "很抱歉，您当前所在地区暂不支持该网络热点", true,
                                    WLANSelectorActivity.this.getString(R.string.yes),
                                    WLANSelectorActivity.this.getString(R.string.no), null).show();
                            return;
                        }
                    }

                    FreeBizModule videoModule = null;
                    String phoneNum = "";
                    if (Constant.CMCC_FREE.equals(scanResult.SSID)) {
                        videoModule = mManager.getFreeBizModule();
                        phoneNum = Utils.getCMCCFreePhoneNum(mManager);
                    } else if (mManager.getOrgSsidCache().containsKey(scanResult.SSID)) {
                        videoModule = FreeBizLoader.getInstance()
                                .getVideo(getContentResolver(), this, scanResult.SSID);

                        GovBusinessStatusModule govModule = mManager.getOrgStateCache().get(
                                scanResult.SSID);
                        if (govModule != null) {
                            phoneNum = govModule.getPhone_num();
                        }
                    }

                    // Ad parameters are stored in the CMCC state so the next page can read them,
                    // with the SSID added.
                    if (videoModule != null) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("wlanacip", videoModule.getWlanacip());
                        map.put("wlanacname", videoModule.getWlanacname());
                        map.put("wlanuserip", videoModule.getWlanuserip());
                        map.put("resourceid", videoModule.getResouceid());
                        map.put("resourceCode", videoModule.getResourceCode());
                        map.put("activityCode", videoModule.getActivityCode());
                        map.put("imgFilePath", videoModule.getImgFilePath());
                        map.put("imgLink", videoModule.getImgLink());
                        map.put("adType", videoModule.getAdType());
                        map.put("ssid", scanResult.SSID);
                        mManager.getCmccState().setFreeBiz(map);
                    }

                    // A video ad opens VideoActivity through the parent; without one,
                    // MSG_SWITCH_LOGIN starts the login.
                    if (videoModule != null && videoModule.isVideoAd()) { // 有视频广告则进入播放页
                        Utils.writeLog("获取到视频数据，进行播放");
                        RunLogCat.i(tag, "获取到视频数据，进行播放  ");
                        Intent intent = new Intent(WLANSelectorActivity.this, VideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("resourceCode",
                                videoModule.getResourceCode() != null ? videoModule
                                        .getResourceCode() : "");
                        bundle.putString("activityCode",
                                videoModule.getActivityCode() != null ? videoModule
                                        .getActivityCode() : "");
                        bundle.putString("resourceId", videoModule.getResouceid() != null ? videoModule
                                .getResouceid() : "");
                        bundle.putString(
                                "videoPlayTime",
                                videoModule.getVidoPlayTime() != null ? videoModule
                                        .getVidoPlayTime() : "");
                        bundle.putString("wlanacname", videoModule.getWlanacname() != null ? videoModule
                                .getWlanacname() : "");
                        bundle.putString("wlanacip", videoModule.getWlanacip() != null ? videoModule
                                .getWlanacip() : "");
                        bundle.putString("wlanuserip", videoModule.getWlanuserip() != null ? videoModule
                                .getWlanuserip() : "");
                        bundle.putString("videoTitle", videoModule.getVidoTitle() != null ? videoModule
                                .getVidoTitle() : "");
                        bundle.putString("videoFilePath",
                                videoModule.getVideoFilePath() != null ? videoModule
                                        .getVideoFilePath() : "");
                        bundle.putString("phoneNum", phoneNum == null ? "" : phoneNum);
                        bundle.putString("ssid", videoModule.getSsid() != null ? videoModule
                                .getSsid() : "");
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getParent().startActivityForResult(intent, 0);
                    } else {
                        Utils.writeLog("未找到视频数据，进行登陆");
                        RunLogCat.i(tag, "未找到视频数据，进行登陆  ");
                        
                        mHandler.sendEmptyMessage(MSG_SWITCH_LOGIN);
                        
                    }
                }
                Utils.writeLog("异常？？ ssid=" + scanResult.SSID);
                RunLogCat.i(tag, "异常？？ ssid=" + scanResult.SSID);

        
                break;
            // Roaming prelogin: CMCC marks roaming, and EDU resets the prelogin result to −1.
            case 3: // 预登陆为漫游
                RunLogCat.i(tag, "3预登陆为漫游");

                // cmcc 或 cmcc-edu 重置漫游
                if (scanResult.SSID.equals("CMCC")) {
                    mManager.getCmccState().setRoaming(true);
                } else if (scanResult.SSID.equals("CMCC-EDU")) {
                    mManager.getCmccState().setPerLoginResult(-1);
                }

                // As for a portal page, a stale "logged in" state moves to its next value, and
                // auto-login then runs for CMCC, EDU or WEB.
                if (isClientLogined) { // 重置cmccs login state 标志位
                    RunLogCat.i(tag, "重置LoginState标志位");
                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    if ("CMCC".equals(scanResult.SSID)) {
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state");
                        prefKeyValue.setValue(12);
                        updateMap.getUpdateList().add(prefKeyValue);
                    } else if ("CMCC-EDU".equals(scanResult.SSID)) {
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state");
                        prefKeyValue.setValue(22);
                        updateMap.getUpdateList().add(prefKeyValue);
                    }
                    else if ("CMCC-WEB".equals(scanResult.SSID)) {
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state_web");
                        prefKeyValue.setValue(52);
                        updateMap.getUpdateList().add(prefKeyValue);
                    }

                    if (updateMap.getUpdateList().size() > 0) {
                        ((CMCCApplication) getApplication()).updatePerferce(updateMap);
                    }
                }

                if (isAutoLogin) {
                    RunLogCat.i(tag, "自动登录，进入状态页登陆");
                    if (scanResult.SSID.equals("CMCC")
                            && mManager.getMperferce().encrypted_phone_num_cmcc.length() != 0
                            && mManager.getMperferce().encrypted_password_cmcc.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmcc;
                        String password = mManager.getMperferce().encrypted_password_cmcc;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    } else if (scanResult.SSID.equals("CMCC-EDU")
                            && mManager.getMperferce().encrypted_phone_num_cmccedu.length() != 0
                            && mManager.getMperferce().encrypted_password_cmccedu.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmccedu;
                        String password = mManager.getMperferce().encrypted_password_cmccedu;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    }
                    else if ("CMCC-WEB".equals(scanResult.SSID)
                            && mManager.getMperferce().encrypted_phone_num_cmccweb.length() != 0
                            && mManager.getMperferce().encrypted_password_cmccweb.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmccweb;
                        String password = mManager.getMperferce().encrypted_password_cmccweb;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    }

                }

                break;
            // Unknown environment: if the app logged in and the connection dropped, restore the
            // login when possible. Otherwise returning free/org users rerun getFreeOrgBaidu.
            case -1: // 预登陆为异常，未知环境
            case 4:
            case 5:
                RunLogCat.i(tag, "4  预登陆为异常，未知环境");
                if (isClientLogined) {
                    RunLogCat.i(tag, "客户端已登陆");
                    if (!mManager.getCmccState().getmConnState()
                            .isConnected(WLANSelectorActivity.this, scanResult.SSID)) {
                        RunLogCat.i(tag, "异常断开过");
                        String connectedSSID = WLANUtils.getConnectedAP(WLANSelectorActivity.this);

                        boolean isOrgSSid = mManager.getOrgSsidCache().containsKey(connectedSSID);
                        if (Utils.isNeedReturnBack(WLANSelectorActivity.this,
                                mManager.getCmccState(), mManager.getMperferce(), connectedSSID,
                                isOrgSSid, mManager.getOrgStateCache().get(connectedSSID))) {
                            RunLogCat.i(tag, "异常恢复,进入状态页显示");
                            mManager.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(
                                    connectedSSID, mManager.getMperferce(), isOrgSSid,
                                    mManager.getOrgStateCache().get(connectedSSID));
                            enterStatePageToShow(scanResult.SSID);
                        } else {
                            RunLogCat.i(tag, "异常断开 缺没有参数？");

                            if (Constant.CMCC_FREE.equals(scanResult.SSID)
                                    || mManager.getOrgSsidCache().containsKey(scanResult.SSID)) {
                                RunLogCat.i(tag, "free org异常断开 预登陆为未知环境，非首次使用，从新百度");
                                if ((Constant.CMCC_FREE.equals(scanResult.SSID) && !""
                                        .equals(mManager.getMperferce().encrypted_free_phone_num))
                                        || (isOrgSSid && !(isFirstTimeORG(scanResult.SSID)))) {
                                    onClickNetscanResult = scanResult;
                                    getFreeOrgBaidu();
                                }
                            }
                        }
                    } else {
                        RunLogCat.i(tag, "未异常断开 在线正常，进入状态页显示");
                        enterStatePageToShow(scanResult.SSID);
                    }
                } else {
                    // Not logged in by the app: auto-login credentials are tried, and returning
                    // free/org users are treated like auto-login through getFreeOrgBaidu.
                    RunLogCat.i(tag, "客户端未预登陆");
                    if (isAutoLogin) {
                        RunLogCat.i(tag, "自动登录，进入状态页登陆");
                        if (scanResult.SSID.equals("CMCC")
                                && mManager.getMperferce().encrypted_phone_num_cmcc.length() != 0
                                && mManager.getMperferce().encrypted_password_cmcc.length() != 0) {
                            String phonenum = mManager.getMperferce().encrypted_phone_num_cmcc;
                            String password = mManager.getMperferce().encrypted_password_cmcc;
                            enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                    "password_mode_static");
                        } else if (scanResult.SSID.equals("CMCC-EDU")
                                && mManager.getMperferce().encrypted_phone_num_cmccedu.length() != 0
                                && mManager.getMperferce().encrypted_password_cmccedu.length() != 0) {
                            String phonenum = mManager.getMperferce().encrypted_phone_num_cmccedu;
                            String password = mManager.getMperferce().encrypted_password_cmccedu;
                            enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                    "password_mode_static");
                        }
                        else if ("CMCC-WEB".equals(scanResult.SSID)
                                && mManager.getMperferce().encrypted_phone_num_cmccweb.length() != 0
                                && mManager.getMperferce().encrypted_password_cmccweb.length() != 0) {
                            String phonenum = mManager.getMperferce().encrypted_phone_num_cmccweb;
                            String password = mManager.getMperferce().encrypted_password_cmccweb;
                            enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                    "password_mode_static");
                        }
                    }

                    // 预登陆还为非客户端登陆的情况，如果是free org 非首次使用等效于autologin.
                    if ((Constant.CMCC_FREE.equals(scanResult.SSID) && !""
                            .equals(mManager.getMperferce().encrypted_free_phone_num))
                            || (mManager.getOrgSsidCache().containsKey(scanResult.SSID) && !(isFirstTimeORG(scanResult.SSID)))) {
                        Utils.writeLog("free,org，非首次使用 2");
                        RunLogCat.i(tag, "free,org，非首次使用 2  ");
                        onClickNetscanResult = scanResult;
                        getFreeOrgBaidu();
                    } else {
                        Utils.writeLog("异常？？ ssid=" + scanResult.SSID
                                + " mManager.getMperferce().encrypted_free_phone_num="
                                + mManager.getMperferce().encrypted_free_phone_num);
                        RunLogCat.i(tag, "异常？？ ssid=" + scanResult.SSID
                                + " mManager.getMperferce().encrypted_free_phone_num="
                                + mManager.getMperferce().encrypted_free_phone_num);
                    }

                }
                break;
            default:
                break;
            }
        }
       
    }
    
    private List<MScanResultModule> sortGroupAP(List<ScanResult> lists, String ConnAp, SecurityState state) {
        List<String> set = new ArrayList<String>();
        List<MScanResultModule> groupAPList = new ArrayList<MScanResultModule>();
        // TreeSet gives the final order through MScanResultModule's own comparison, and it drops
        // any element that compares equal to one already added.
        TreeSet<MScanResultModule> sortedList = new TreeSet<MScanResultModule>();
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        try {
        	boolean isNormalHeaderAdded = false;
        	boolean isCMCCHeaderAdded = false;
            
            for (ScanResult _result : lists) {
            	// First duplicate check: one row per exact SSID plus capability string.
            	if (set.contains(_result.SSID + _result.capabilities))
            		continue;
            	// Hidden SSIDs (empty) and ad-hoc networks ([IBSS]) are left out.
            	if (_result.SSID == null || _result.SSID.length() == 0 || _result.capabilities.contains("[IBSS]")) {
                    continue;
	            }

	            // Second, looser duplicate check: a result is dropped when its key is a substring
	            // of a stored key of the same SSID or the reverse, e.g. "CMCC[WPA2-PSK-CCMP]"
	            // against an existing "CMCC[WPA2-PSK-CCMP][ESS]". Because of this, a network can be
	            // hidden by another whose capabilities string merely contains its own.
	            boolean flag = true;
	            for (String ssid_mode : set) {
	            	if (ssid_mode.startsWith(_result.SSID + "[")) {
	            		if ((_result.SSID + _result.capabilities).contains(ssid_mode) || ssid_mode.contains(_result.SSID + _result.capabilities))
	            			flag = false;
	            	}
	            }
	            if (!flag) {
	            	continue;
	            }
	            set.add(_result.SSID + _result.capabilities);
            
            	// Network id of the first saved configuration whose SSID and security fit this
            	// result, or −1.
            	int remember = -1;
            	boolean remember_isconnceted = false;
            	if (configs != null) {
	            	for(WifiConfiguration config : configs) {
	            		String ssid = WLANUtils.getHumanReadableSsid(config.SSID);
	            		if (_result.SSID.equals(ssid) && WLANUtils.matchWifiConfiguration(config, _result)) {
	            			remember = config.networkId;
	            			break;
	            		}
	            	}
            	}
            	
            	//是否已经连接了
            	boolean isConnceted = false;
            	// Connected means the connected scan result has the same trimmed SSID and
            	// identical capabilities.
            	ScanResult afterConnectedResult = WLANUtils.getAfterConnectedResult(this);
            	if (afterConnectedResult != null && afterConnectedResult.SSID.equals(_result.SSID.trim()) && 
            			afterConnectedResult.capabilities.equals(_result.capabilities)) {
            		isConnceted = true;
            	}
            	
            	boolean isLogined = false;
            	boolean isShow = false;
            	String mDescription = "";
            	// isShow here marks an org SSID, and its group name becomes the row description.
            	isShow = mManager.getOrgSsidCache().containsKey(_result.SSID);
            	if (isShow) {
            		mDescription = ((SSIDInfoModule) mManager.getOrgSsidCache().get(_result.SSID)).getGroupName();
            	}
            	// Logged-in rows are connected portal-type or roaming networks while the prelogin
            	// result is 0.
            	if (mManager.getCmccState().getPerLoginResult() == 0) {
            		if (("CMCC".equals(_result.SSID) && "Open".equals(WLANUtils.getScanResultSecurity(_result))) 
            				|| "CMCC-EDU".equals(_result.SSID) 
            				|| Constant.CMCC_FREE.equals(_result.SSID)
            				|| isShow
            				|| RoamingTools.isRoamingSSID(this, _result)
            				|| "CMCC-WEB".equals(_result.SSID)
            				) {
                		if (isConnceted) {
				        	isLogined = true;
				        }
            		} else {
            			isLogined = false;
            		}
            	} else {
            		isLogined = false;
            	}
            	
            	// Org SSIDs carry the type number from the org cache; all other rows get 0.
            	int isFree = 0;
            	if (mManager.getOrgSsidCache().get(_result.SSID) != null) {
            		isFree = ((SSIDInfoModule) mManager.getOrgSsidCache().get(_result.SSID)).getSsidTypeInt();
            	}
            	MScanResultModule temp = new MScanResultModule(remember, _result.SSID, _result.BSSID, _result.capabilities, 
            			_result.level, _result.frequency, remember_isconnceted, isConnceted, isLogined, null, isFree, isShow, mDescription);
            	
            	// CMCC and CMCC-WEB take roaming from the SIM operator check (1 means roaming);
            	// free, EDU, AUTO and org are never roaming; other SSIDs are decided by
            	// RoamingTools.
            	if ("CMCC".equals(_result.SSID) || "CMCC-WEB".equals(_result.SSID)) {
            		 TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            		 temp.setRoaming(Utils.checkRoamingByNetworkOperator(mTelephonyManager) == 1);
            	} else if (Constant.CMCC_FREE.equals(_result.SSID) || "CMCC-EDU".equals(_result.SSID) 
            			|| "CMCC-AUTO".equals(_result.SSID)
            			|| isShow ) {
            		temp.setRoaming(false);
            	} else {
            		temp.setRoaming(RoamingTools.isRoamingSSID(this, _result));
            	}
            	// The target row copies the target's states unless a different SSID is connected,
            	// in which case its states are cleared.
            	if (setEnableNetscanResult != null && setEnableNetscanResult.SSID.equals(temp.SSID) 
            			&& setEnableNetscanResult.capabilities.equals(temp.capabilities)) {
            		Utils.writeLog(tag + "setEnableNetscanResult ssid=" + setEnableNetscanResult.SSID + " | capabilities=" + setEnableNetscanResult.capabilities);
	        		if (afterConnectedResult!=null&&!afterConnectedResult.SSID.equals(temp.SSID)) {
	        			Utils.writeLog(tag + "scanResultConnected!=null&&!scanResultConnected.SSID.equals(mScan.SSID) SSID="+afterConnectedResult.SSID);
	        			temp.setmState(null);
	                	temp.setmShowState(null);
	        		}else if (afterConnectedResult!=null&&!afterConnectedResult.SSID.equals(temp.SSID)
	        				&&afterConnectedResult.capabilities.equals(temp.capabilities)) {
	        			Utils.writeLog(tag + "scanResultConnected!=null&&!scanResultConnected.SSID.equals(mScan.SSID)&&scanResultConnected.capabilities.equals(mScan.capabilities) capabilities="+afterConnectedResult.capabilities);
	        			temp.setmState(NetworkInfo.DetailedState.CONNECTED);
	        			setEnableNetscanResult.setmState(NetworkInfo.DetailedState.CONNECTED);
	        			temp.setmShowState(null);
	        			setEnableNetscanResult.setmShowState(null);
	        		}else {
	        			RunLogCat.i(tag, "ShowState="+setEnableNetscanResult.getmShowState());
	        			Utils.writeLog(tag + "else setEnableNetscanResult.getmState()="+setEnableNetscanResult.getmState());
	        			temp.setmState(setEnableNetscanResult.getmState());
	                	temp.setmShowState(setEnableNetscanResult.getmShowState());
	        		}
                	
                } else if (isConnceted) {
                	Utils.writeLog(tag + "else if(isConn)"); 
                	temp.setmState(NetworkInfo.DetailedState.CONNECTED);
                	temp.setmShowState(null);
                } else {
                	// The previous target keeps its show state when the current target is a
                	// different SSID, or the same SSID with different capabilities.
                	if (lastSetEnableNetscanResult != null && lastSetEnableNetscanResult.SSID.equals(temp.SSID)
                			&& lastSetEnableNetscanResult.capabilities.equals(temp.capabilities)) {
                		if (!setEnableNetscanResult.SSID.equals(lastSetEnableNetscanResult.SSID)) {
                			Utils.writeLog(tag + "lastSetEnableNetscanResult!=null&&lastSetEnableNetscanResult.SSID.equals(mScan.SSID)... lastSetEnableNetscanResult.getmShowState()="+lastSetEnableNetscanResult.getmShowState());
                			temp.setmShowState(lastSetEnableNetscanResult.getmShowState());
                		} else {
                			if (setEnableNetscanResult.SSID.equals(lastSetEnableNetscanResult.SSID) 
                					&& !setEnableNetscanResult.capabilities.equals(lastSetEnableNetscanResult.capabilities)) {
                				Utils.writeLog(tag + "lastSetEnableNetscanResult!=null&&lastSetEnableNetscanResult.SSID.equals(mScan.SSID)... lastSetEnableNetscanResult.getmShowState()="+lastSetEnableNetscanResult.getmShowState());
                    			temp.setmShowState(lastSetEnableNetscanResult.getmShowState());
                			} else {
                				Utils.writeLog(tag + "mScan.setmShowState(null);");
                    			temp.setmShowState(null);
                			}                			
                		}
                	} else {
                		Utils.writeLog(tag + "mScan.setmShowState(null);");
                		temp.setmShowState(null);
                	}
                }
                // Every row carries the current DNS security state for its description.
                temp.setSecureState(state);
                
                // A header entry is added before the first CMCC-type row (header true) and before
                // the first ordinary row (header false).
                if (!isCMCCHeaderAdded && !temp.isNormalSSID()) {
                	NullScanResultModule nullScan = new NullScanResultModule();
                	nullScan.setHeader(true);
                	sortedList.add(nullScan);
                	isCMCCHeaderAdded = true;
                }
                
            	if (!isNormalHeaderAdded && temp.isNormalSSID()) {
            		NullScanResultModule nullScan = new NullScanResultModule();
            		nullScan.setHeader(false);
            		sortedList.add(nullScan);
            		isNormalHeaderAdded = true;
            	}
            	sortedList.add(temp);
            }
            for (MScanResultModule item : sortedList) {
            	groupAPList.add(item);
            }
        } catch (Exception e) {
            RunLogCat.e("sortGroupAP", e.getMessage());
        }
        // An empty result while Wi-Fi is on and GPS is off triggers the one-time GPS prompt.
        if ((groupAPList == null || groupAPList.size() == 0) && mWifiManager.isWifiEnabled() && !isOpenGPS() && !isShow) {
            showDialog();
        }
        return groupAPList;
    }
    
    private boolean isOpenGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // True only when the GPS provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    private synchronized void showDialog(){
        // Synchronized together with the latch so that only one GPS dialog can be created. OK
        // opens location settings with request code 0.
        if (!isShow) {
            isShow = true;
            dialog = createDialogWithChoice(getString(R.string.error_login), "需要打开GPS才能显示WIFI列表",false, "确定", getString(R.string.cancel), new OnButtonClickListener() {
                @Override
                public void onOKClicked() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
                    startActivityForResult(intent,0); 
                }

                @Override
                public void onCancelClicked() {
                    dialog.dismiss();
                    isShow = true;
                }
            });
            dialog.show();
        }
    }
    
   
    public void enterStatePageToLogin(String ssid,String username,String password,String mPasswordMode) {
    	// "password_mode_dynamic" selects random-password mode and "password_mode_free" the
    	// free/org mode; any other value, such as "password_mode_static", selects static mode.
    	if (mPasswordMode != null && mPasswordMode.equals("password_mode_dynamic")) {
    		loginMode = ConstantDefine.MODE_RANDOM_PWD;
    	} else if(mPasswordMode != null && mPasswordMode.equals("password_mode_free")) {
    		loginMode = ConstantDefine.MODE_FREE_ORG_LOGIN;
    	} else {
    		loginMode = ConstantDefine.MODE_STATIC_PWD;
    	}
        // Opening the state page ends the welcome check, and the target is cleared afterwards
        // without arming a timeout.
        mManager.setIsWellcomCheckFinish(true);
        mManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
        WLANActivityGroup nag = (WLANActivityGroup)getParent();
    	nag.switchStatePageToLogin(ssid,username,password,mPasswordMode);
    	setSetEnableNetscanResult(null);
	}
   
    
    private void enterStatePageToShow(String ssid) {
        // An open keyboard is toggled before leaving the list.
        if(fullScreemActivityHight - getMainLayoutHeight() > (fullScreemActivityHight / 3)) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);   
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS); 
        }
        mManager.setIsWellcomCheckFinish(true);
        mManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
        WLANActivityGroup nag = (WLANActivityGroup)getParent();
        // A null SSID opens the offer wall and reports an analytics event; any other value opens
        // the "conn" page for that SSID.
        if (ssid!=null) {
            nag.switchActivity("conn", false, ssid);  
        }else {
            nag.switchActivity("offerWall", false, ssid);  
            HashMap<String,String> map=new HashMap<String,String>();
            map.put("enter_tip_message", "成功进入");
            mCMCCManager.mobclickAgentOnEvent(this, "IWclickFreeCMCC", map);
		}
        setSetEnableNetscanResult(null);
    }
           
    /**
     * Routes a tap to the right connect path. CMCC-AUTO and CMCC with EAP security need stored EAP
     * credentials; other networks go through connectToAP. When nothing is connected, roaming is
     * always reset to false.
     */
    private void toConnectMyWifiAutoOrCmccEAP(MScanResultModule result){
        //上次连接了，并即将连接一个新的热点
        String connectedAp = WLANUtils.getConnectedAP(this);
        if (connectedAp == null ) {
            //上次没有成功连接过wifi
            mManager.getCmccState().setRoaming(false);
            if("CMCC-AUTO".equals(result.SSID)){
                clickCmccAuto(result,connectedAp);
            }else if(("CMCC".equals(result.SSID)&&"EAP"
                    .equals(WLANUtils.getScanResultSecurity(result)))){
                // The account is only read for the log line.
                Account account = AccountHelper.getInstance(this).getCMCCWebAccount();
                RunLogCat.e("toConnectMyWifiAutoOrCmccEAP", account == null ? "null" : account.getName());
                clickCmccEAP(result,connectedAp);
            }else {
                connectToAP(result,connectedAp);
            }
        }else {
        	ScanResult connetedResult = null;
        	ScanResult scan = null;
        	// Finds the connected AP's scan result by SSID and capabilities. When it cannot be
        	// found, no connection is attempted.
        	if ((connetedResult = WLANUtils.getAfterConnectedResult(this)) != null) {
        		for (ScanResult scanResult : allScanResult) {
    				if (scanResult.SSID.equals(connectedAp) && scanResult.capabilities.equals(connetedResult.capabilities)) {
    					scan = scanResult;
    					break;
    				}
    			}
        		// Connected to CMCC, EDU or a roaming network without being logged in: the new
        		// network is joined directly, without logging out.
        		if ((connectedAp.equals("CMCC") || connectedAp.equals("CMCC-EDU") || RoamingTools.isRoamingSSID(this, scan))
            			&&(!mManager.getCmccState().getmConnState().isConnected())) {
            		mManager.getCmccState().setRoaming(false);
            		if("CMCC-AUTO".equals(result.SSID)){
                        clickCmccAuto(result,connectedAp);
                    }else if(("CMCC".equals(result.SSID)&&"EAP"
                            .equals(WLANUtils.getScanResultSecurity(result)))){
                        clickCmccEAP(result,connectedAp);
                    }else {
                        connectToAP(result,connectedAp);
                    }
            	} else {
            		// Otherwise roaming rows set roaming and connect, CMCC-AUTO and CMCC with EAP
            		// use their EAP paths, and others connect without roaming; exceptions are
            		// swallowed.
            		try {
                		if (result.isRoaming()) {
                			mManager.getCmccState().setRoaming(true);
                			connectToAP(result,connectedAp);
    					}else if(result.SSID.equals("CMCC-AUTO")){
                            mManager.getCmccState().setRoaming(false);
                            clickCmccAuto(result, connectedAp);
                        }else if(("CMCC".equals(result.SSID)&&"EAP"
                                .equals(WLANUtils.getScanResultSecurity(result)))){
                            clickCmccEAP(result, connectedAp);
                        }else {
    						mManager.getCmccState().setRoaming(false);
    						connectToAP(result,connectedAp);
    					}
					} catch (Exception e) {
					}
            	}
			} 
        	
        }
    }
    
    public Dialog createDialogWithChoice(String title, String msg, boolean isCenter,String btnText1, String btnText2, OnButtonClickListener listener) {
    	// Uses the parent activity as context and keeps the dialog in the shared dialog field.
    	dialog = Utils.createDialogWithChoice(getParent(), title, msg, isCenter, btnText1, btnText2, listener);
    	return dialog;
    }
    
    private void clickCmccAuto(MScanResultModule result, String connectedAp) {
    	RunLogCat.i(tag, "clickCmccAuto()");
        String name = mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME.equals("")?null:mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
        String passwrod = mManager.getMperferce().encrypted_CMCC_AUTO_PASS;
        WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(mWifiManager, "CMCC-AUTO", "EAP");
        boolean isConfig = mManager.getMperferce().is_config_cmcc_auto;
        // Neither app settings nor a system configuration: only the first tap clears
        // is_first_click_cmcc_auto, and no connection starts.
        if (!isConfig && config == null) {
            if (mManager.getMperferce().is_first_click_cmcc_auto) {
                RunLogCat.i(tag, "第一次点击cmcc-auto热点");
                CMCCKeyValueList updateMap = new CMCCKeyValueList();
                CMCCEntity prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("is_first_click_cmcc_auto");
                prefKeyValue.setValue(false);
                updateMap.getUpdateList().add(prefKeyValue);
                ((CMCCApplication)this.getApplication()).updatePerferce(updateMap);
            } else {
                RunLogCat.i(tag, "cmcc-auto 系统未配置账号信息");
            }
        } else if (name != null && passwrod != null && isConfig && config == null) {
            RunLogCat.i(tag, "cmcc-auto  系统未配置账号信息（系统配置后删除）");
            result.setUsername(name);
            setEnableNetWork(result, passwrod, connectedAp);
        } else if(config != null) {
        	RunLogCat.i(tag, "  cmcc-auto  系统已配置账号信息");
            setEnableNetWork(result, null, connectedAp);
        }
    }
    
    private void clickCmccEAP(MScanResultModule result, String connectedAp){
    	RunLogCat.i(tag, "clickCmccEAP()");
        String name = mManager.getMperferce().encrypted_CMCC_PEAP_USERNAME.equals("")?null:mManager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
        String passwrod = mManager.getMperferce().encrypted_CMCC_PEAP_PASS;
        WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(mWifiManager, "CMCC", "EAP");
        boolean isConfig = mManager.getMperferce().is_config_cmcc_peap;
        // Same three cases as clickCmccAuto, using the PEAP preferences and the CMCC EAP
        // configuration.
        if (!isConfig && config == null) {
            if (mManager.getMperferce().is_first_click_cmcc_peap) {
                RunLogCat.i(tag, "第一次点击cmcc-peap热点");
                CMCCKeyValueList updateMap = new CMCCKeyValueList();
                CMCCEntity prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("is_first_click_cmcc_peap");
                prefKeyValue.setValue(false);
                updateMap.getUpdateList().add(prefKeyValue);
                ((CMCCApplication)this.getApplication()).updatePerferce(updateMap);
            } else {
                RunLogCat.i(tag, "cmcc EAP 系统未配置账号信息");
            }
        } else if (name != null && passwrod != null && isConfig && config == null) {
            RunLogCat.i(tag, "cmcc EAP  系统未配置账号信息（系统配置后删除）");
            result.setUsername(name);
            setEnableNetWork(result, passwrod, connectedAp);
        } else if(config != null){
        	RunLogCat.i(tag, "  cmcc EAP  系统已配置账号信息");
            setEnableNetWork(result, null, connectedAp);
        }
    }
    
    public void connectToAP(MScanResultModule result, String connectedAp) {
    	WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, result.SSID, result.capabilities);
        // Connects only to saved or open networks; unsaved secured networks wait for a password
        // entered in their expanded form.
        if (config!=null||WLANUtils.getScanResultSecurity(result).equals("Open")) {
			setEnableNetWork(result, null, connectedAp);
		}
    }

	
	private void doAPConnect(MScanResultModule result, String password,
			String connectedAp) {
		RunLogCat.i(tag, "doAPConnect()");
		if (result != null) {
			WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(
					mWifiManager, result.SSID, result.capabilities);
			// A saved configuration is simply reconnected.
			if (config != null) {
				RunLogCat.i(tag, "config != null enableNetwork " + result.SSID);
				WLANUtils.reconnect(mWifiManager, config);
			} else {
				RunLogCat.i(tag, "config == null");
				// Without one, EAP networks with a username and password get a PEAP configuration;
				// everything else is built from the scan result and password.
				if (result != null
						&& WLANUtils.getScanResultSecurity(result).equals("EAP")&&result.getUsername()!=null&&password!=null) {
					Utils.writeLog("ApListActivity   ssid:" + result.SSID
							+ "    Security:"
							+ WLANUtils.getScanResultSecurity(result));
					config = WLANUtils.createPeapConfig(result.SSID,
							result.getUsername(), password);
				} else
					config = WLANUtils.transScanResult2WifiConfig(result,
							password);
				RunLogCat.i(tag, "config=" + config.toString());
				// The new configuration gets the highest priority. Example: a current maximum of 5
				// gives 6.
				int max = WLANUtils.getMaxPriority(mWifiManager, null);
				config.priority = max + 1;
				int networkId = mWifiManager.addNetwork(config);
				// addNetwork returns −1 on failure. On success the network is enabled with the
				// others disabled, reconnected (on API 10 through reconnectAP when that method
				// exists) and saved.
				if (networkId != -1) {
					mWifiManager.enableNetwork(networkId, true);
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
						if (Utils.methodSupported(mWifiManager.getClass().getName(), "reconnectAP", null)) {
							Utils.callDeclaredMethod(mWifiManager, "reconnectAP", null, null);
						} else
							mWifiManager.reconnect();
					} else {
						mWifiManager.reconnect();
					}
					mWifiManager.saveConfiguration();

					// 设置当前认证标识
					SharedPreferences preferences = getSharedPreferences(
							"managerset_preference",
							Context.MODE_PRIVATE);
					// Records in "managerset_preference" that the network has been set up.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("is_verify", true);// 表示验证过了cmcc热点
					editor.commit();

					// The target takes the new network id so later id comparisons match.
					if (setEnableNetscanResult != null
							&& setEnableNetscanResult.SSID.equals(result.SSID)) {
						setEnableNetscanResult.setNetworkId(networkId);
					}
				} else {
					RunLogCat.i(tag, "networkId == -1");
					// On failure the list is rebuilt, the detector hidden and a timeout dialog
					// shown.
					Message m = mHandler
							.obtainMessage(MSG_UPDATE_LIST);
					mHandler.sendMessage(m);
					WLANActivityGroup nag = (WLANActivityGroup) getParent();
					nag.hiddenDetectorView();
					try {
						Dialog dialog = createDialogWithChoice(result.SSID,
								getString(R.string.timeout_connect), true,
								getString(R.string.ok), null, null);
						dialog.show();
					} catch (Exception e) {
					}

				}
			}
		}
	}

	protected void setEnableNetWork(MScanResultModule result, String password,
			String connectedAp) {
		RunLogCat.i(tag, "setEnableNetWork()");
		// The target is set first, so the row shows CONNECTING and the 15-second timeout starts
		// even when a logout runs first.
		setSetEnableNetscanResult(result);
		// A logout is needed when CMCC, EDU or the free SSID is connected and the client counts as
		// logged in.
		if ((WLANUtils.isAPConnected2(this, "CMCC")
				|| WLANUtils.isAPConnected2(this,
						"CMCC-EDU") || WLANUtils
					.isAPConnected2(this, Constant.CMCC_FREE))
				&& mManager.getCmccState().getmConnState().isConnected()) {
			// From CMCC: open CMCC whose last login type was not free logs out first; any other
			// CMCC connection switches directly. From EDU or free the user is always logged out
			// first.
			if ("CMCC".equals(connectedAp)) {
				ScanResult connedResult = WLANUtils
						.getAfterConnectedResult(this);
				if (connedResult != null
						&& "Open".equals(WLANUtils
								.getScanResultSecurity(connedResult.capabilities))
						&& ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE == mCMCCManager
								.getMperferce().last_open_cmcc_login_type) {
					RunLogCat.i(tag, "从open cmcc 切换 先下线");
					disconnectCmcc(result, password);
				} else {

					RunLogCat.i(tag, "cmcc  其它切换 ");
					doAPConnect(result, password, connectedAp);
				}
			} else {

				disconnectCmcc(result, password);
			}
		} else {
			doAPConnect(result, password, connectedAp);
		}
	}

	/**
	 * 下线并断开cmcc热点，isExit为真时下线后退出程序
	 */
	public void disconnectCmccWithoutConnect(final boolean isExit) {
		// The parent's parent is the MainActivity that can exit the app.
		final MainActivity ma = (MainActivity) getParent().getParent();
		String net_type =mManager.getMperferce().net_type;
		// Logs out on a LogoutThread. The network type is the free SSID while the free connection
		// is active, otherwise the stored net_type.
		LogoutThread logoutThread = new LogoutThread(
				new LogoutCallback() {
					/**
					 * 下线成功后回调方法
					 */
					@Override
					public void logoutSuccess() {
						NotificationHelper.clearNotification(
								WLANSelectorActivity.this,
								R.drawable.status_bar_switch_apps_wifi_on);
						// After logout, exiting closes the progress dialog and leaves the app,
						// closing Wi-Fi if the exit preference says so. Otherwise CMCC is disabled
						// or EDU disconnected, and the target cleared.
						if (isExit) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							});
							ma.exitApp(mManager.getMperferce().pref_exit_close_wlan);

						} else {
							if (WLANUtils.isAPConnected2(
									WLANSelectorActivity.this,
									"CMCC")) {
								WifiInfo wifiInfo = WLANUtils
										.getConnectedWifiInfo(WLANSelectorActivity.this);
								if (wifiInfo != null) {
									mWifiManager.disableNetwork(wifiInfo
											.getNetworkId());
									setSetEnableNetscanResult(null);
								}
							} else if (WLANUtils.isAPConnected2(
									WLANSelectorActivity.this,
									"CMCC-EDU")) {

								WifiConfiguration config = WLANUtils
										.getConfigBySsidAndSecurity(
												mWifiManager,
												"CMCC-EDU",
												"Open");
								if (config.networkId != -1) {
									WLANUtils
											.disconnect(
													mWifiManager,
													"CMCC-EDU");
									setSetEnableNetscanResult(null);
								}
							} else {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (progressDialog != null
												&& progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								});
							}
						}

					}

					/**
					 * 下线失败后回调方法
					 */
					@Override
					public void logoutFailed() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtil
										.show(WLANSelectorActivity.this,
												getString(R.string.logout_failed));
							}
						});
						// A failed logout shows a toast, then continues as if it had succeeded.
						logoutSuccess();
					}

				}, mManager, (CMCCApplication) getApplication(),
				mManager.getCmccState().getmConnState().isConnStatus_free() ? Constant.CMCC_FREE
						: mManager.getMperferce().net_type);
		logoutThread.start();

		// 显示进度对话框
		progressDialog = Utils.createProgressDialog(getParent(),
				getString(R.string.tips),
				getString(R.string.cmcc_disconnecting), null, null);
		try {
			progressDialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * 检查在对话框消执后是否可以返回到这个页面
	 */
	public void checkCanBeReturnBack() {
		// Runs the recovery check in MSG_CHECK_RETURNBACK_STATE on the handler.
		mHandler.sendEmptyMessage(MSG_CHECK_RETURNBACK_STATE);
	}

	private void disconnectCmcc(final MScanResultModule apInfo, final String password) {
		/**
		 * 异步执行下线请求
		 */
		LogoutThread logoutThread = new LogoutThread(
				new LogoutCallback() {
					/**
					 * 下线成功后回调方法
					 */
					@Override
					public void logoutSuccess() {
						NotificationHelper.clearNotification(
								WLANSelectorActivity.this,
								R.drawable.status_bar_switch_apps_wifi_on);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
						// After logout, every CMCC configuration is disabled and EDU and free are
						// disconnected. Then setEnableNetWork runs on the UI thread with the
						// current target, the password and no connected AP.
						if (apInfo != null) {
							WLANUtils.disableALLSSID(mWifiManager,
									"CMCC");
							WLANUtils.disconnect(mWifiManager,
									"CMCC-EDU");
							WLANUtils.disconnect(mWifiManager, Constant.CMCC_FREE);
							apInfo.setPassword(password);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setEnableNetWork(setEnableNetscanResult,
											password, null);
								}
							});
						}

					}

					/**
					 * 下线失败后回调方法
					 */
					@Override
					public void logoutFailed() {
						// Failure continues as success, so the new connection is still attempted.
						logoutSuccess();
					}

				}, mManager, (CMCCApplication) getApplication(),
				mManager.getCmccState().getmConnState().isConnStatus_free() ? Constant.CMCC_FREE
						: mManager.getMperferce().net_type);
		logoutThread.start();

		// 显示进度对话框
		progressDialog = Utils.createProgressDialog(getParent(),
				getString(R.string.tips),
				getString(R.string.cmcc_disconnecting), null, null);
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	public boolean disconnectWifi(String ssid) {
		WifiConfiguration config = WLANUtils.getConfigBySsid(mWifiManager, ssid);
		// Acts only when a configuration exists for the SSID and that network is connected.
		if (config != null
				&& WLANUtils.isAPConnected2(this, config.SSID)) {
			boolean isCmccOpen = false;
			if ("CMCC".equals(ssid)) {
				ScanResult sres = WLANUtils
						.getAfterConnectedResult(WLANSelectorActivity.this);
				if (sres != null
						&& "Open".equals(WLANUtils
								.getScanResultSecurity(sres.capabilities)))
					isCmccOpen = true;
			}

			// 根据情况进行cmcc下线
			if ((isCmccOpen
					|| "CMCC-EDU".equals(ssid)
					|| mManager.getOrgSsidCache().containsKey(ssid)
					|| mManager.getCmccState().isRoaming())
					&& mManager.getCmccState().getmConnState()
							.isConnected(this, ssid)) {
				disconnectCmccWithoutConnect(false);// 下线cmcc
			} else {
				// 直接断开当前其它ssid的连接
				if (config.networkId != -1) {
					if (mWifiManager.disableNetwork(config.networkId)) {
						if ("CMCC-AUTO".equals(config.SSID)) {
							WLANUtils.disableALLSSID(mWifiManager,
									"CMCC-AUTO");
						}
						setSetEnableNetscanResult(null);
					}
				}
			}
		}
		return false;

	}

	private void showCmccAutoConnFailedUI(MScanResultModule apInfo) {
		if (apInfo != null
				&& "CMCC-AUTO".equals(apInfo.SSID)) {
			if (listAdapter != null) {
				// Resets the adapter, then expands the CMCC-AUTO row with its form reset and the
				// continue flag set so the user can correct the credentials.
				apList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
				int count = listAdapter.getGroupCount();
				// 展示认证错误
				for (int i = 0; i < count; i++) {
					ScanResultListItem item = (ScanResultListItem) listAdapter
							.getGroup(i);
					MScanResultModule scanResult = item.getScanResult();

					if (scanResult instanceof NullScanResultModule)
						continue;
					if ("CMCC-AUTO".equals(scanResult.SSID)) {
						if(cmccAutoLoginView!=null){
							cmccAutoLoginView.resetInputState();
						}
						setIsneed_click_auto_continue(true);
						groupClickToChangeConfig(i, scanResult);
						break;
					}
				}
			}
		}
	}
	private void showCmccEAPConnFailedUI(MScanResultModule apInfo) {
		// Runs for any SSID other than CMCC, or for CMCC with EAP, then expands the CMCC EAP row
		// with a reset form.
		if (apInfo != null&&(!"CMCC".equals(apInfo.SSID)||"EAP".equals(WLANUtils.getScanResultSecurity(apInfo.capabilities)))) {
			if (listAdapter != null) {
				apList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
				int count = listAdapter.getGroupCount();
				// 展示认证错误
				for (int i = 0; i < count; i++) {
					ScanResultListItem item = (ScanResultListItem) listAdapter
							.getGroup(i);
					MScanResultModule scanResult = item.getScanResult();

					if (scanResult instanceof NullScanResultModule)
						continue;
					if ("CMCC".equals(scanResult.SSID)&&"EAP".equals(WLANUtils
							.getScanResultSecurity(scanResult.capabilities))) {
						if(cmccEAPLoginView!=null){
							cmccEAPLoginView.resetInputState();
						}
						setIsneed_click_cmcceap_continue(true);
						groupClickToChangeConfig(i, scanResult);
						break;
					}
				}
			}
		}
	}

	// 检测漫游状态
	private void checkMyYouBySIMAndPerlogin() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// SIM result 1 means roaming and 0 not; any other value falls back to prelogin result 3 as
		// roaming.
		int checkRoaming = Utils.checkRoamingByNetworkOperator(mTelephonyManager);
		if (checkRoaming == 1) {// 以sim卡判断
			mManager.getCmccState().setRoaming(true);
		} else if (checkRoaming == 0) {
			mManager.getCmccState().setRoaming(false);
		} else {// sim卡不存在或状态不对，此时以预登录结果为准
			if (mManager.getCmccState().getPerLoginResult() == 3) {
				mManager.getCmccState().setRoaming(true);
			} else
				mManager.getCmccState().setRoaming(false);
		}

	}

	/**
	 * 判断auto eap界面密码输入与否
	 */
	protected boolean getCMCCAUTOPwdFlag() {
		// True when either EAP form has an edited password.
		boolean isAutoPWDEdited = false;
		boolean isCMCCEAPPWDEdited = false;
		if (cmccAutoLoginView != null) {
			isAutoPWDEdited = cmccAutoLoginView.isPasswordEdited();
		}
		if (cmccEAPLoginView != null) {
			isCMCCEAPPWDEdited = cmccEAPLoginView.isPasswordEdited();
		}
		return isAutoPWDEdited || isCMCCEAPPWDEdited;
	}

	protected Button getCmcc_or_edu_login_button() {
		return cmcc_or_edu_login_button;
	}

	public void setCmcc_or_edu_login_button(Button cmcc_or_edu_login_button) {
		this.cmcc_or_edu_login_button = cmcc_or_edu_login_button;
	}

	public Button getFree_login_button() {
		return free_login_button;
	}

	public void setFree_login_button(Button free_login_button) {
		this.free_login_button = free_login_button;
	}

	public Button getWeb_login_button() {
		return web_login_button;
	}

	public void setWeb_login_button(Button web_login_button) {
		this.web_login_button = web_login_button;
	}

	public boolean isIsneed_click_auto_continue() {
		return isneed_click_auto_continue;
	}

	public void setIsneed_click_auto_continue(
			boolean isneed_click_auto_continue) {
		this.isneed_click_auto_continue = isneed_click_auto_continue;
	}

	public boolean isIsneed_click_cmcceap_continue() {
		return isneed_click_cmcceap_continue;
	}

	public void setIsneed_click_cmcceap_continue(boolean isneed_click_cmcceap_continue) {
		this.isneed_click_cmcceap_continue = isneed_click_cmcceap_continue;
	}

	protected PrivateApLoginView getPrivateApLoginView() {
		return privateApLoginView;
	}

	public void setPrivateApLoginView(PrivateApLoginView privateApLoginView) {
		this.privateApLoginView = privateApLoginView;
	}

	protected MScanResultModule getExpandScanResult() {
		return expandScanResult;
	}

	public void setExpandScanResult(MScanResultModule expandScanResult) {
		this.expandScanResult = expandScanResult;
	}

	public CmccAutoLoginView getCmccAutoLoginView() {
		return cmccAutoLoginView;
	}

	public void setCmccAutoLoginView(CmccAutoLoginView cmccAutoLoginView) {
		this.cmccAutoLoginView = cmccAutoLoginView;
	}


	public CmccLoginView getCmccLoginView() {
		return cmccLoginView;
	}

	public void setCmccLoginView(CmccLoginView cmccLoginView) {
		this.cmccLoginView = cmccLoginView;
	}

	public FreeLoginView getFreeLoginView() {
		return freeLoginView;
	}

	public void setFreeLoginView(FreeLoginView freeLoginView) {
		this.freeLoginView = freeLoginView;
	}

	public CmccPEALoginView getCmccPEALoginView(){
		return cmccEAPLoginView;
	}

	public void setCmccEAPLoginView(CmccPEALoginView cmccEAPLoginView) {
		this.cmccEAPLoginView = cmccEAPLoginView;
	}


	public void showAlertDialog(String message) {

		// 弹出提示对话框
		Dialog dialog = Utils.createDialogWithChoice(getParent(),
				getString(R.string.tips), message, true, getString(R.string.ok),
				null, null);
		// Plain tip dialog on the parent activity with a single OK button.
		dialog.show();
	}

	public int getMenu_action() {
		return menu_action;
	}

	public void setMenu_action(int menu_action) {
		this.menu_action = menu_action;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public void sendLoading() {
		// Both only enqueue messages, so background threads can call them.
		mHandler.sendEmptyMessage(MSG_START_PROGRESS);
	}

	public void endLoading() {
		mHandler.sendEmptyMessage(MSG_END_PROGRESS);
	}

	public void setCmccWebLoginView(CmccWebLoginView cmccWebLoginView) {
		this.cmccWebLoginView = cmccWebLoginView;
	}

	private void check() {
		RunLogCat.e("WLANSelectorActivity", "check    ");
		// Starts a manual update check on MainActivity.
		MainActivity ma = (MainActivity) getParent().getParent();
		ma.checkUpdateManual(ma);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0: OK while on a free or org network starts the login, result 2 opens the
		// offer wall and result 11 checks for updates.
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				String connectedAp = WLANUtils.getConnectedAP(this);
				if (Constant.CMCC_FREE.equals(connectedAp)
						|| mManager.getOrgSsidCache().containsKey(connectedAp)) {
					mHandler.sendEmptyMessage(MSG_SWITCH_LOGIN);
				}
				break;
			case 2:
				enterStatePageToShow(null);
				break;
			case 11:
				check();
				break;
			}
		} else if (requestCode == 1) {
			// Request code 1, used by the share and auth flows, reruns the network check 500 ms
			// later, which leads back to actionForShare.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					checkNetwork(1);

				}
			}, 500);

		}
	}

	private void getFreeOrgBaidu() {
		// Runs only while the parent is not showing its "conn" page.
		if (!"conn".equals(((WLANActivityGroup) getParent()).getCurrentActivityId())) {
			isCancelFreeOrg = false;
			// Any old progress dialog is closed before a new one opens.
			endLoading();
			sendLoading();
			final String connectedAp = WLANUtils.getConnectedAP(this);

			// The old province is the last recognised one, or the org state's province when the
			// connected SSID is an org network.
			String provincetemp = mManager.getMperferce().lastReconiseProvince;
			if (mManager.getOrgSsidCache().containsKey(connectedAp)) {
				if (mManager.getOrgStateCache().get(connectedAp) != null) {
					provincetemp = ((GovBusinessStatusModule) mManager.getOrgStateCache().get(connectedAp)).getProvince();
				}
			}

			final String provinceOld = provincetemp;

			freeOrgThread = new Thread() {
				@Override
				public void run() {
					// Polls the application's state: argument 0, then 1 on check failure. If still
					// unchecked it waits 2 s and tries 0, then 1 again.
					int freeOrgBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(0);
					if (freeOrgBaiduState == FreeBaiduStateHelper.state_checkfalse) {
						freeOrgBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(1);
					}
					if (freeOrgBaiduState == FreeBaiduStateHelper.state_unCheck) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						freeOrgBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(0);
					}
					if (freeOrgBaiduState == FreeBaiduStateHelper.state_unCheck) {
						freeOrgBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(1);
					}
					// 信息获取中则每秒轮询一次
					while (freeOrgBaiduState == FreeBaiduStateHelper.state_getting_info) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						freeOrgBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(0);
					}

					endLoading();
					if (!isCancelFreeOrg) {
						RunLogCat.i("FreeOrgBaiduStateHelper", " 外部获取结束  ");
						// Already logged in on free/org with a saved click: the click is replayed.
						if ((Constant.CMCC_FREE.equals(connectedAp) || mManager.getOrgSsidCache().containsKey(connectedAp))) {
							if ((Constant.CMCC_FREE.equals(connectedAp) || mManager.getOrgSsidCache().containsKey(connectedAp))
									&& onClickNetscanResult != null && mManager.getCmccState().getPerLoginResult() == 0) {
								mHandler.sendEmptyMessage(MSG_ONCLICK_FREE);
							} else {
								RunLogCat.i("FreeOrgBaiduStateHelper", " freeBaiduState= " + freeOrgBaiduState);
								// Portal finished: org networks outside the supported codes get a
								// dialog. A changed province updates the preference and broadcasts
								// ACTION_PROVINCE_UPDATE; otherwise the ad or login step follows.
								if (freeOrgBaiduState == FreeBaiduStateHelper.state_finish_portal) {

									String currentProvince = AuthenPortal.getProvinceByAcName();
									if (!Constant.CMCC_FREE.equals(connectedAp) && !"".equals(currentProvince) && !"200".equals(currentProvince)) {
										RunLogCat.i(tag, "政企，非广东省  不支持该网络热点 ");
										Utils.writeLog("政企，非广东省  不支持该网络热点");
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												createDialogWithChoice(onClickNetscanResult != null ? onClickNetscanResult.SSID : connectedAp,
														"很抱歉，您当前所在地区暂不支持该网络热点", true, getString(R.string.yes), getString(R.string.no), null).show();
											}
										});

									} else {
										// Counts as changed only when both values are non-empty
										// and differ. Example: old "A" and current "B" broadcast
										// the update.
										if (provinceOld != null && !"".equals(provinceOld) && !"".equals(currentProvince) && !provinceOld.equals(currentProvince)) {
											RunLogCat.i("FreeOrgBaiduStateHelper", "省份有变化 provinceOld=" + provinceOld + " currentProvince=" + currentProvince);
											Utils.writeLog("FreeOrgBaiduStateHelper 省份有变化刷新列表  更新  getOrgStateCache  provinceOld=" + provinceOld + " currentProvince=" + currentProvince);
											mManager.getMperferce().lastReconiseProvince = currentProvince;
											Intent intentfinish = new Intent(ConstantDefine.ACTION_PROVINCE_UPDATE);
											sendBroadcast(intentfinish);

											endLoading();
										} else {
											FreeBizModule videoModule = FreeBizLoader.getInstance().getVideo(getContentResolver(), WLANSelectorActivity.this,
													connectedAp);

											String phoneNum = "";
											if (Constant.CMCC_FREE.equals(connectedAp)) {
												phoneNum = Utils.getCMCCFreePhoneNum(mManager);
											} else if (mManager.getOrgSsidCache().containsKey(connectedAp)) {
												GovBusinessStatusModule govModule = (GovBusinessStatusModule) mManager.getOrgStateCache().get(connectedAp);
												if (govModule != null) {
													phoneNum = govModule.getPhone_num();
												}
											}

											if (videoModule != null) {
												Map<String, String> map = new HashMap<String, String>();
												map.put("wlanacip", videoModule.getWlanacip());
												map.put("wlanacname", videoModule.getWlanacname());
												map.put("wlanuserip", videoModule.getWlanuserip());
												map.put("resourceid", videoModule.getResouceid());
												map.put("resourceCode", videoModule.getResourceCode());
												map.put("activityCode", videoModule.getActivityCode());
												map.put("imgFilePath", videoModule.getImgFilePath());
												map.put("imgLink", videoModule.getImgLink());
												map.put("adType", videoModule.getAdType());
												map.put("ssid", connectedAp);
												mManager.getCmccState().setFreeBiz(map);
												Utils.writeLog(connectedAp + " 广告资源：" + videoModule.getResouceid());
												RunLogCat.i(tag, connectedAp + " 广告资源：" + videoModule.getResouceid());
											}

											if (videoModule != null && videoModule.isVideoAd()) {
												Utils.writeLog("获取到视频数据，进行播放");
												RunLogCat.i(tag, "获取到视频数据，进行播放  ");
												Intent intent = new Intent(WLANSelectorActivity.this, VideoActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("resourceCode", videoModule.getResourceCode() != null ? videoModule.getResourceCode() : "");
												bundle.putString("activityCode", videoModule.getActivityCode() != null ? videoModule.getActivityCode() : "");
												bundle.putString("resourceId", videoModule.getResouceid() != null ? videoModule.getResouceid() : "");
												bundle.putString("videoPlayTime", videoModule.getVidoPlayTime() != null ? videoModule.getVidoPlayTime() : "");
												bundle.putString("wlanacname", videoModule.getWlanacname() != null ? videoModule.getWlanacname() : "");
												bundle.putString("wlanacip", videoModule.getWlanacip() != null ? videoModule.getWlanacip() : "");
												bundle.putString("wlanuserip", videoModule.getWlanuserip() != null ? videoModule.getWlanuserip() : "");
												bundle.putString("videoTitle", videoModule.getVidoTitle() != null ? videoModule.getVidoTitle() : "");
												bundle.putString("videoFilePath", videoModule.getVideoFilePath() != null ? videoModule.getVideoFilePath() : "");
												bundle.putString("ssid", videoModule.getSsid() != null ? videoModule.getSsid() : "");
												bundle.putString("phoneNum", phoneNum != null ? phoneNum : "");
												intent.putExtras(bundle);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												getParent().startActivityForResult(intent, 0);
											} else {
												Utils.writeLog("无视频数据，直接登录");
												RunLogCat.i(tag, "无视频数据，直接登录  ");
												mHandler.sendEmptyMessage(MSG_SWITCH_LOGIN);
											}
										}
									}
								} else if (freeOrgBaiduState == FreeBaiduStateHelper.state_finish_baidu) {
									if (mManager.getCmccState().getPerLoginResult() == -1) {
										((CMCCApplication) getApplication()).clearFreeOrgBizState();
									}
									mHandler.sendEmptyMessage(MSG_ONCLICK_FREE);
									Utils.writeLog("百度     触发从新点击");
									RunLogCat.i(tag, "百度   触发从新点击  ");
								} else {
									Utils.writeLog("加载失败，请重试");
									RunLogCat.i(tag, "加载失败，请重试  ");
									// Any other state shows the retry dialog.
									mHandler.sendEmptyMessage(MSG_FREE_FALSE_DIALOG);
								}
							}
						}
					}

				}
			};
			freeOrgThread.start();
		}

	}

	/**
	 * 判断政企热点是否为首次使用（无缓存状态或无手机号）
	 */

	public boolean isFirstTimeORG(String orgSSid) {

		// True when there is no cached state or the phone number is empty, and so for any SSID
		// that is not cached.
		return mManager.getOrgStateCache().get(orgSSid) == null || "".equals(((GovBusinessStatusModule) mManager.getOrgStateCache().get(orgSSid)).getPhone_num());

	}

	public void updateListAdapterData() {
		// Recomputes rows from fresh scans without replacing the adapter; the forget flag is
		// cleared once the result has rows.
		allScanResult = mWifiManager.getScanResults();
		if (allScanResult != null && allScanResult.size() > 0) {
			String ConnAp = WLANUtils.getConnectedAP(this);
			mscanResults = sortGroupAP(allScanResult, ConnAp, securityState);

			if (mscanResults != null && mscanResults.size() != 0) {
				if ((mscanResults.get(0) instanceof NullScanResultModule) && !((NullScanResultModule) mscanResults.get(0)).isHeader()) {
					updateHeaderView(false);
				} else {
					updateHeaderView(true);
				}
				AccountHelper.getInstance(this).setForgetFlag(false);
				apListItems = buildApListItems(mscanResults);
				if (listAdapter != null && apListItems != null) {
					listAdapter.setListitem(apListItems);
				}
			}
		}

	}

	/**
	 * 将免费账号写入配置
	 */
	public void updateFreeAccount() {
		// Copies account 4's name into encrypted_free_phone_num when such an account exists.
		Account account = AccountHelper.getInstance(this).getAccount(4);
		if (account != null) {
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity kvPair = new CMCCEntity();
			kvPair.setKey("encrypted_free_phone_num");
			kvPair.setValue(account.getName());
			updateMap.getUpdateList().add(kvPair);
			((CMCCApplication) getApplication()).updatePerferce(updateMap);
		}

	}

	/**
	 * 获取dns请求结果，更新ui显示
	 * 
	 */

	private void initDNSResultDisplay() {
		// Preference value 0 means no result: roaming networks count as UNCHECK and others as
		// UNKNOW. −1 means UNSAFE, 1 means SAFE, and other values leave the state unchanged.
		int dnsResult = mCMCCManager.getMperferce().is_cmcc_dns_check_safe;
		switch (dnsResult) {
		case 0:// 无结果
			String ssid = WLANUtils.getConnectedAP(this);

			Utils.writeLog("initDNSResultDisplay mCMCCManager.getCmccState().isRoaming()=" + mCMCCManager.getCmccState().isRoaming() + " | RoamingTools.isRoamingSSID(ssid)="
					+ RoamingTools.isRoamingSSID(ssid));
			if (mCMCCManager.getCmccState().isRoaming() || RoamingTools.isRoamingSSID(ssid)

			) {
				securityState = SecurityState.UNCHECK;
			} else {
				securityState = SecurityState.UNKNOW;
			}
			break;
		case -1:// 不安全
			securityState = SecurityState.UNSAFE;
			break;
		case 1:// 安全，直接显示安全
			securityState = SecurityState.SAFE;
			break;
		}

		updateListAdapterData();

	}

	public void IsCheckInEnable() {
		// Shows the check-in icon only while ischeckin is on.
		if (mCMCCManager.getMperferce().ischeckin) {
			check_in.setVisibility(View.VISIBLE);
		} else {
			check_in.setVisibility(View.GONE);
		}
	}

	public boolean isNeedShowDialog() {
		// Returns true when the action must wait: no network (toast) or no verified phone for
		// account 5. In the latter case the SMS dialog is shown, and on success it runs the step
		// chosen by showFlag.
		boolean isFlag = true;
		Account account = AccountHelper.getInstance(this).getAccount(5);
		String phoneNum = account.getName();
		if (!Utils.isNetworkeAvailable(this, mCMCCManager, false)) {
			ToastUtil.showShortTip(this, this.getString(R.string.score_no_internet));
		} else if (TextUtils.isEmpty(phoneNum)) {

			SmsDialogFragment dialogFragment = new SmsDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "sms");
			dialogFragment.setCallBack(new SmsDialogFragment.OnVerifyListener() {

				@Override
				public void success(String phoneNum, boolean isExperience, SmsDialogFragment dialog) {
					RunLogCat.i("XZZ_TEST", "success======= showFlag = " + showFlag);
					if (showFlag == 1) {
						intentUserSignInDate();
					}
					if (showFlag == 2) {
						initLoginNum();
					}
				}

				@Override
				public void failure(String errorDesc, String errorCode, boolean isCancel) {

				}

			});

		} else {
			isFlag = false;
		}
		return isFlag;

	}

	private void RefreshCheckInIcon() {
		// The check-in configuration is fetched again at most once per day-of-month value.
		// Example: saved 14 and today 14 skips the fetch; today 15 fetches. Without internet the
		// check still runs on a portal SSID.
		if (!mCMCCManager.getMperferce().ischeckin) {
			Thread IsCheckinConfigRunnable = new Thread() {
				@Override
				public void run() {
					if (Utils.isNetworkeAvailable(WLANSelectorActivity.this,
							mCMCCManager, false)) {
						RunLogCat.e("dbg:\t网络连通", "可查");
						Calendar calendar = Calendar.getInstance();
						int currentTime = calendar.get(Calendar.DAY_OF_MONTH);
						int updateTime = SharedPreferencesUtils.getValue(
								WLANSelectorActivity.this,
								"share_prefer_checkin_updatetime", 0);
						RunLogCat.e("dbg:\t" + currentTime, "updateTime"
								+ updateTime);
						if (currentTime != updateTime) {
							mCMCCManager
									.clientConfigInfoForIscheckin("wlan.operator.example");
							RunLogCat.e("dbg:\t", "checkinconfig");
						}
						RunLogCat.e("dbg:\t",
								"ischeckin:"
										+ mCMCCManager.getMperferce().ischeckin);
						mHandler.sendEmptyMessage(MSG_CHECKIN_ENABLE);
						RunLogCat.e("dbg:\t界面", "刷新");
						// Here the day is saved only once the fetch turns ischeckin on, so an off
						// result is fetched again later that day.
						if (mCMCCManager.getMperferce().ischeckin) {
							SharedPreferencesUtils
									.setValue(
											WLANSelectorActivity.this,
											"share_prefer_checkin_updatetime",
											currentTime);
						}
					}
					else {
						String ssid = WLANUtils
								.getConnectedAP(WLANSelectorActivity.this);
						if (ssid != null
								&& (ssid.equals("CMCC")
										|| ssid.equals("CMCC-EDU")
										|| ssid.equals(Constant.CMCC_FREE) || ssid
											.equals("CMCC-WEB"))) {
							RunLogCat.e("dbg:\t网络连通", "可查");
							Calendar calendar = Calendar.getInstance();
							int currentTime = calendar
									.get(Calendar.DAY_OF_MONTH);
							int updateTime = SharedPreferencesUtils.getValue(
									WLANSelectorActivity.this,
									"share_prefer_checkin_updatetime", 0);
							RunLogCat.e("dbg:\t" + currentTime, "updateTime"
									+ updateTime);
							if (currentTime != updateTime) {
								mCMCCManager
										.clientConfigInfoForIscheckin("wlan.operator.example");
								RunLogCat.e("dbg:\t", "checkinconfig");
							}
							mHandler.sendEmptyMessage(MSG_CHECKIN_ENABLE);
							RunLogCat.e("dbg:\t",
									"ischeckin:"
											+ mCMCCManager.getMperferce().ischeckin);
							if (mCMCCManager.getMperferce().ischeckin) {
								SharedPreferencesUtils
										.setValue(
												WLANSelectorActivity.this,
												"share_prefer_checkin_updatetime",
												currentTime);
							}
						}
						RunLogCat.e("dbg:\t界面", "刷新");
						mHandler.sendEmptyMessage(MSG_CHECKIN_ENABLE);
					}
					RunLogCat.e("dbg:\t网络不连通", "不可查");
				}
			};
			IsCheckinConfigRunnable.start();
		} else {
			Thread IsCheckinConfigRunnable = new Thread() {
				@Override
				public void run() {
					if (Utils.isNetworkeAvailable(WLANSelectorActivity.this,
							mCMCCManager, false)) {
						RunLogCat.e("dbg:\t网络连通", "可查");
						Calendar calendar = Calendar.getInstance();
						int currentTime = calendar.get(Calendar.DAY_OF_MONTH);
						int updateTime = SharedPreferencesUtils.getValue(
								WLANSelectorActivity.this,
								"share_prefer_checkin_updatetime", 0);
						RunLogCat.e("dbg:\t" + currentTime, "updateTime"
								+ updateTime);
						if (currentTime != updateTime) {
							mCMCCManager
									.clientConfigInfoForIscheckin("wlan.operator.example");
							RunLogCat.e("dbg:\t", "checkinconfig");
						}
						RunLogCat.e("dbg:\t",
								"ischeckin:"
										+ mCMCCManager.getMperferce().ischeckin);
						mHandler.sendEmptyMessage(MSG_CHECKIN_ENABLE);
						RunLogCat.e("dbg:\t界面", "刷新");
						// With check-in already on, the day is saved after every run.
						SharedPreferencesUtils.setValue(
								WLANSelectorActivity.this,
								"share_prefer_checkin_updatetime",
								currentTime);
					}
					else {
						String ssid = WLANUtils
								.getConnectedAP(WLANSelectorActivity.this);
						if (ssid != null
								&& (ssid.equals("CMCC")
										|| ssid.equals("CMCC-EDU")
										|| ssid.equals(Constant.CMCC_FREE) || ssid
											.equals("CMCC-WEB"))) {
							RunLogCat.e("dbg:\t网络连通", "可查");
							Calendar calendar = Calendar.getInstance();
							int currentTime = calendar
									.get(Calendar.DAY_OF_MONTH);
							int updateTime = SharedPreferencesUtils.getValue(
									WLANSelectorActivity.this,
									"share_prefer_checkin_updatetime", 0);
							RunLogCat.e("dbg:\t" + currentTime, "updateTime"
									+ updateTime);
							if (currentTime != updateTime) {
								mCMCCManager
										.clientConfigInfoForIscheckin("wlan.operator.example");
								RunLogCat.e("dbg:\t", "checkinconfig");
							}
							mHandler.sendEmptyMessage(MSG_CHECKIN_ENABLE);
							RunLogCat.e("dbg:\t",
									"ischeckin:"
											+ mCMCCManager.getMperferce().ischeckin);
							SharedPreferencesUtils
									.setValue(
											WLANSelectorActivity.this,
											"share_prefer_checkin_updatetime",
											currentTime);
						}

						RunLogCat.e("dbg:\t界面", "刷新");
						mHandler.sendEmptyMessage(MSG_CHECKIN_ENABLE);
					}
					RunLogCat.e("dbg:\t网络不连通", "不可查");
				}
			};
			IsCheckinConfigRunnable.start();

		}

	}

	/**
	 * 首次调用时创建工具弹窗，随后延时发消息显示
	 */
	public void actionForTool() {

		// The popup is inflated once. Measuring with UNSPECIFIED gives its natural width for
		// centring; focusable, outside-touchable and a background let taps outside close it.
		if (toolPopupWindow == null) {
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			View mView = LayoutInflater.from(this).inflate(
					R.layout.conn_popup_menu, null);
			mView.measure(w, h);
			windowWidth = mView.getMeasuredWidth();

			// 地图快找
			mapOption = (RelativeLayout) mView.findViewById(R.id.map_option);
			// 退出客户端
			exitOption = (RelativeLayout) mView.findViewById(R.id.exit_option);
			// 套餐专区
			pkgOption = (RelativeLayout) mView.findViewById(R.id.pkg_option);
			// 分享上网
			shareOption = (RelativeLayout) mView
					.findViewById(R.id.share_option);
			// 常用设置
			settingOption = (RelativeLayout) mView
					.findViewById(R.id.setting_option);
			// 免费专区
			freeOption = (RelativeLayout) mView.findViewById(R.id.free_option);

			// 修改密码
			modifyPasswd = (RelativeLayout) mView
					.findViewById(R.id.modify_passwd);

			shareOption.setOnClickListener(this);
			mapOption.setOnClickListener(this);
			exitOption.setOnClickListener(this);
			pkgOption.setOnClickListener(this);
			settingOption.setOnClickListener(this);
			freeOption.setOnClickListener(this);
			modifyPasswd.setOnClickListener(this);

			toolPopupWindow = new PopupWindow(mView);
			toolPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			toolPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			toolPopupWindow.setFocusable(true);
			toolPopupWindow.setOutsideTouchable(true);
			toolPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// The popup is toggled 100 ms later by MSG_SHOW_WINDOW.
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_WINDOW, 100);

	}

	@Override
	public void onClick(View v) {
		String currentSSID = WLANUtils.getConnectedAP(this);
		switch (v.getId()) {
		case R.id.check_in_entry:
		{
			intentUserSignInDate();
		}
			break;
		case R.id.iv_setting:
			actionForTool();
			break;
		case R.id.wifi_switch:
			// Turns Wi-Fi on through the parent, or off.
			if (!mWifiManager.isWifiEnabled()){
				
				/**
				 * 打开WLAN 网络
				 */
				Utils.setUpLoadWangDaParams(this, "click_wlan_network", "");
				mCMCCManager.mobclickAgentOnEvent(this, "click_wlan_network", null);
				
				((WLANActivityGroup) getParent()).openWifi();
			}
			else {
				
				WLANUtils.disableWLAN(this);
			}
			break;
		case R.id.rl_click_login://此处查验按钮时弹窗引导
			// showFlag 2 makes a successful SMS verification refresh the login number.
			showFlag = 2;
			
			if (isNeedShowDialog()) {
				
			}
			break;
		case R.id.map_option:// 地图快找

			/**
			 * 地图快找
			 */
			Utils.setUpLoadWangDaParams(this, "click_hotspots_maps", currentSSID);
			mCMCCManager.mobClickAgentOnEvent(this, "click_hotspots_maps",
					new String[][] { { "ssid", currentSSID } });

			final NetworkChecker nc = new NetworkChecker(this,
					getParent(), mCMCCManager.getFrontGroudWlanStateChangeTool());
			// Network checking is skipped for this page afterwards: once the network is available,
			// HotAroundListActivity opens with request code 0.
			boolean islogin = mCMCCManager != null && ((CMCCApplication)getApplication()).getCMCCManager().getCmccState().getmConnState().isConnected();
			nc.checkNetwork(islogin, new NetworkChecker.ICallback() {
				
				@Override
				public void onNetworkInvalid() {
					
					
				}
				
				@Override
				public void onNetworkAvailable() {
					
					Intent i = new Intent(WLANSelectorActivity.this,
							HotAroundListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(i, 0);
					mCMCCManager.setNeedFrontGroundDetect(false);
				}
				
				@Override
				public boolean gotoLogin() {
					
					return false;
				}
			}, mCMCCManager.getMperferce().judgeRoaming);
			
			dismissToolWin();
			break;
		case R.id.pkg_option:// 套餐专区

			/**
			 * 套餐专区
			 */
			Utils.setUpLoadWangDaParams(this, "click_set_maps", currentSSID);
			mCMCCManager.mobClickAgentOnEvent(this, "click_set_maps",
					new String[][] { { "ssid", currentSSID } });

			WLANActivityGroup pkgOptionActivityGroup = (WLANActivityGroup) getParent();
			if (pkgOptionActivityGroup != null) {
				((MainActivity) pkgOptionActivityGroup.getParent())
						.selectTab("package_introduction");
			}
			dismissToolWin();
			break;
		case R.id.free_option:// 免费专区

			enterFreeNetWork();
			dismissToolWin();

			break;
		case R.id.share_option:// 分享上网

			/**
			 * 分享
			 */
			Utils.setUpLoadWangDaParams(this, "click_share_maps", currentSSID);
			mCMCCManager.mobClickAgentOnEvent(this, "click_share_maps",
					new String[][] { { "ssid", currentSSID } });
			checkNetwork(1);
			dismissToolWin();
			break;
		case R.id.exit_option:// 退出客户端

			/**
			 * 退出客户端
			 */
			if (null == exitDialog) {
				WLANActivityGroup exitOptionActivityGroup = (WLANActivityGroup) getParent();
				MainActivity mainActivity = ((MainActivity) exitOptionActivityGroup
						.getParent());
				exitDialog = mainActivity.exitTipsDialog(
						getString(R.string.exit_client), getString(R.string.ok),
						getString(R.string.cancel),
						1);
				exitDialog.show();
			}
			if (null != exitDialog && !exitDialog.isShowing())
				exitDialog.show();
			dismissToolWin();
			break;
		case R.id.setting_option:// 常用设置

			/**
			 * 常用设置
			 */
			Utils.setUpLoadWangDaParams(this, "click_common_maps", currentSSID);
			mCMCCManager.mobClickAgentOnEvent(this, "click_common_maps",
					new String[][] { { "ssid", currentSSID } });

			Intent toSettingIntent = new Intent(this, SetUpActivity.class);

			toSettingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getParent().startActivityForResult(toSettingIntent, 0);

			dismissToolWin();
			break;
		case R.id.modify_passwd:
			actionForModifyPasswd();
			dismissToolWin();
			break;
		}
	}

	public void dismissToolWin() {
		if (toolPopupWindow != null && toolPopupWindow.isShowing()) {
			toolPopupWindow.dismiss();
		}
	}

	public void checkWifiSwitchState() {
		if (mWifiManager.isWifiEnabled()) {
			wifiSwitch.setImageResource(R.drawable.toolbar_wifi_switch_opened);
		}
		else {
			wifiSwitch.setImageResource(R.drawable.toolbar_wifi_switch_closed);
		}
	}

	/**
	 * 检查网络（登陆||预登陆）
	 */
	public void checkNetwork(final int flag) {
		final NetworkChecker nc = new NetworkChecker(this, getParent(),
				mCMCCManager.getFrontGroudWlanStateChangeTool());
		// Counts as logged in when any stored login state reads logged in (11, 21, 31 or WEB 51);
		// flag 1 continues to sharing.
		nc.checkNetwork(
				mCMCCManager != null
						&& (mCMCCManager.getMperferce().cmccs_login_state == 11
								|| mCMCCManager.getMperferce().cmccs_login_state == 21
								|| mCMCCManager.getMperferce().cmccs_login_state == 31 || mCMCCManager
								.getMperferce().cmccs_login_state_web == 51),
				new NetworkChecker.ICallback() {

					@Override
					public void onNetworkInvalid() {

					}

					@Override
					public void onNetworkAvailable() {

						if (flag == 1) {
							actionForShare();
						}
					}

					@Override
					public boolean gotoLogin() {

						return false;
					}
				}, mCMCCManager.getMperferce().judgeRoaming);

	}

	public void actionForShare() {
		// Only shows a toast when there is no network; sharing continues regardless.
		checkIsNormalNetWork();

		// Without a verified number, SMS verification comes first and then opens WXEntryActivity
		// with request code 1.
		if (!isUserAuthed()) {
			auth(WXEntryActivity.class);
		}
		else {
			 String SSID = WLANUtils.getConnectedAP(this);
			 Utils.setUpLoadWangDaParams(this, "wx_click", SSID,
			 getString(R.string.share), phoneNum);
			Intent intent = new Intent(this, WXEntryActivity.class);
			startActivityForResult(intent, 1);
		}
		
	}

	private void checkIsNormalNetWork() {
		if (!NetworkChecker.checkNetWithoutPreLogin(this, mCMCCManager)) {
			ToastUtil.showShortTip(this,
					getString(R.string.score_no_internet));
		}
	}
	public boolean isUserAuthed() {
		// Verified means account 5 has a non-empty name.
		Account account = AccountHelper.getInstance(this).getAccount(5);
		String phoneNum = account.getName();
		if (!TextUtils.isEmpty(phoneNum)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void auth(final Class<?> clas) {
		SmsDialogFragment sdf = new SmsDialogFragment();
		FragmentManager fm = getSupportFragmentManager();
		
		// On success the requested activity opens with request code 1; failure does nothing.
		sdf.setCallBack(new SmsDialogFragment.OnVerifyListener() {
			@Override
			public void success(String phoneNum, boolean success,
					final SmsDialogFragment fragment) {

				Intent intent = new Intent(WLANSelectorActivity.this,clas);
				startActivityForResult(intent, 1);
			}

			@Override
			public void failure(String errorDesc, String errorCode,
					boolean cancel) {

			}

		});
		sdf.show(fm, SmsDialogFragment.class.getSimpleName());
		
	}
	
	
	/**
	 * 修改密码
	 */

	public void actionForModifyPasswd() {
		mCMCCManager.mobclickAgentOnEvent(this, "changePwd", null);

		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Password change needs a ready SIM from the home operator; otherwise a dialog explains
		// why.
		if (NetworkManager.getSimState(mTelephonyManager) == TelephonyManager.SIM_STATE_READY) {
			if (Utils.isChinaMobilePhone(mTelephonyManager)) {
				Intent intent = new Intent(this, EditPasswordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				mCMCCManager.setNeedFrontGroundDetect(false);
			}
			else {
				Utils.createDialogWithChoice(getParent(),
						getString(R.string.edit_password),
						getString(R.string.not_chinamobile_sim), true,
						getString(R.string.ok), null, null).show();
			}
		}
		else {
			Utils.createDialogWithChoice(getParent(),
					getString(R.string.edit_password),
					getString(R.string.no_sim), true, getString(R.string.ok),
					null, null).show();
		}
	}

	public class DNSResultReceiver extends BroadcastReceiver{
		public static final String ACTION_DNS_CHECKING = "action_dns_checking";
		public static final String ACTION_DNS_SAFE = "action_dns_safe";
		public static final String ACTION_DNS_UNCHECK = "action_dns_uncheck";
		public static final String ACTION_DNS_UNSAFE = "action_dns_unsafe";

		/**
		 * Maps each DNS-check action to a SecurityState and rebuilds the row data so the
		 * descriptions change.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_DNS_UNCHECK.equals(intent.getAction())) {
				Utils.writeLog("DNSCheck front ground action_dns_uncheck");
				securityState = SecurityState.UNCHECK;
				updateListAdapterData();
			}else if(ACTION_DNS_CHECKING.equals(intent.getAction())) {
				Utils.writeLog("DNSCheck front ground action_dns_checking");
				securityState = SecurityState.CHECKING;
				updateListAdapterData();
			}else if(ACTION_DNS_SAFE.equals(intent.getAction())) {
				Utils.writeLog("DNSCheck front ground action_dns_safe");
				securityState = SecurityState.SAFE;
				updateListAdapterData();
			}else if(ACTION_DNS_UNSAFE.equals(intent.getAction())) {
				Utils.writeLog("DNSCheck front ground action_dns_unsafe");
				securityState = SecurityState.UNSAFE;
				updateListAdapterData();
			}
		}
	}
}
