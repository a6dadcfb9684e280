/*
 * Drives the Wi-Fi list screen inside an activity group: it turns scan results into grouped list
 * rows, keeps each row's connection, login and DNS-safety state current, and decides what tapping
 * a row does. Data flows from WifiManager scan results through groupScanResults and
 * wrapScanResults into WLANListAdapter. refreshList is the central redraw and refreshScanResults a
 * lighter refill. System Wi-Fi, connectivity and app login broadcasts enter through
 * handleWifiIntent, which either refreshes the list or passes a DetailedState to
 * updateConnectionState and updateScanResultState. Taps go from onGroupClick to handleItemClick,
 * which either joins the network itself or hands the login to the parent WLANActivityGroup.
 * currentModule (guarded by a 15-second handler timeout), expandIndex and securityState are shared
 * across these paths, and worker threads report back only through numbered handler messages.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.newui.CmccAutoLoginView;
import com.chinamobile.cmccwifi.newui.CmccLoginView;
import com.chinamobile.cmccwifi.newui.FreeLoginView;
import com.chinamobile.cmccwifi.newui.PrivateApLoginView;
import com.chinamobile.cmccwifi.adapter.AdvertViewPagerAdapter;
import com.chinamobile.cmccwifi.bean.GeekQueryWifiBean;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CheckinModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.network.WlanServiceClient;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.SmsMessage;
import android.view.inputmethod.InputMethodManager;
import android.net.wifi.WifiInfo;
import android.net.NetworkInfo.DetailedState;
import android.widget.TextView;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.bean.GeekQueryResultBean;
import com.chinamobile.cmccwifi.bean.HeadlineBean;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.c.StringHolder;
import com.chinamobile.cmccwifi.c.NewsListHolder;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import java.lang.reflect.Type;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.ContentResolver;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import com.chinamobile.cmccwifi.business.OrgSsidHelper;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.manager.IGeekOnlineCallback;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import java.util.HashMap;
import android.net.wifi.WifiConfiguration;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import com.chinamobile.cmccwifi.activity.VideoActivity;
import com.chinamobile.cmccwifi.business.FreeBizLoader;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import android.content.DialogInterface;
import android.os.Build;
import java.util.TreeSet;
import com.chinamobile.cmccwifi.callback.LoadListener;
import com.chinamobile.cmccwifi.business.FreeAdSelector;
import com.chinamobile.cmccwifi.business.LogoutThread;
import com.chinamobile.cmccwifi.business.FreeBaiduStateHelper;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import android.location.LocationManager;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import java.util.Calendar;

/**
 * Screen activity that reacts to Wi-Fi state changes for list items, auto-logging in on known
 * networks and keeping each row's status text and buttons in step with the connection.
 *
 * Main WLAN list screen. It is hosted two levels deep: its parent must be a WLANActivityGroup
 * whose parent is a MainActivity. initViews casts getParent().getParent() to MainActivity and
 * onResume casts getParent() to WLANActivityGroup, so other hosting throws a ClassCastException.
 *
 * Shows the scanned Wi-Fi list, keeps each row's saved-network, connection and login state up to
 * date, and handles the long-press menu that forgets or edits a network.
 *
 * Keeps at most one expanded group in the list; expandIndex holds its position, or -1 when none is
 * expanded.
 */
public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {


    private final String logTag = WLANSelectorActivity.class.getSimpleName();
	
	/**
	 * Created once in initViews and reused for every check-in success message (case 101). Each
	 * success only replaces its arguments, and show() is skipped while it is already visible.
	 */
	CheckinDialogFragment checkinDialog;
	
	/** 展开当前所在项 */
	private int expandIndex = -1;

	/**
	 * Filled by geekResult from a sticky EventBus event. groupScanResults reads it to flag rows
	 * whose SSID and BSSID both match an entry. It stays null until the first event arrives, and
	 * groupScanResults checks for that.
	 */
	private List<GeekQueryWifiBean> geekWifiList;

	/**
	 * Dynamic password parsed from an SMS by smsReceiver. It is a field rather than a local so the
	 * Runnable the receiver posts to the handler can read the parsed value on the main thread.
	 */
	private String dynamicPassword;

	/**
	 * Name of the type-5 account, read once at the end of initViews and sent with the check-in
	 * click analytics event in onCheckInClicked.
	 */
	private String checkinName;

	/** 核心模块实例 */
	private CMCCManager cmccManager2;

	/**
	 * initViews assigns the Wi-Fi switch icon (R.id.wifi_switch) to this field. handleWifiIntent
	 * and updateWifiSwitchIcon swap its opened and closed drawables to follow the radio state.
	 */
	private ImageView advertImage;

	private ImageView anchorImage;

	private PopupWindow networkPopup;

	/**
	 * Used by canExpandGroup to test SIM readiness for EAP rows and passed to the ad-platform
	 * report when an advert is clicked.
	 */
	TelephonyManager telephonyManager;
	/**
	 * Sends the ad-platform report in advertClickListener when a clicked advert carries an
	 * impression tab id; its result is only logged.
	 */
	private WlanServiceClient advertReporter;

	/**
	 * Static password parsed from an SMS. Like dynamicPassword, it is a field so the posted
	 * Runnable sees the value parsed on the receiver's thread.
	 */
	private String lastAccount;

	/**
	 * Application-context WifiManager from initViews. Every scan, configuration and connect call
	 * in this activity goes through it.
	 */
	private WifiManager wifiManager;
	/**
	 * Rows built by groupScanResults, including NullScanResultModule separators. Message 201 walks
	 * it to clear the geek flag, and refreshScanResults and refreshList replace it.
	 */
	private List<MScanResultModule> scanResultModules;
	/**
	 * Wrappers handed to listAdapter. Their indexes are the list's group positions, so expandIndex
	 * and the position checks in updateConnectionState index into this list.
	 */
	private List<ScanResultListItem> listItems;
	/**
	 * Created lazily by refreshList the first time it has rows, or an empty list, to show. Most
	 * readers check it for null because broadcasts can arrive before that.
	 */
	private WLANListAdapter listAdapter;
	/** 扫描wifi的结果 */
	private List<ScanResult> scanResults;
	/**
	 * Same view object as wifiListView; initViews assigns both names from R.id.wlan_list.
	 */
	private ExpandableListView expandableListView;

	private DNSResultReceiver dnsResultReceiver;

	private ImageView scoreImage;
	/**
	 * The check-in entry image (same object as checkinImageView). Messages 101 and 102 pass its id
	 * to the check-in dialog, and failed check-ins re-enable it so the user can tap again.
	 */
	private ImageView bannerView;
    /**
     * 当前连接的wifi
     */
    private MScanResultModule currentModule = null;
	/**
	 * Free or org row whose login waits for loadFreeBizState. Messages 12 and 33 rerun
	 * handleItemClick on it, so it must be set before the worker in loadFreeBizState posts those
	 * messages.
	 */
	private MScanResultModule pendingModule = null; // 存放点击的scanresut
	/**
	 * Previous currentModule, kept by setCurrentScanResult when the user switches to a network
	 * that differs in both SSID and capabilities. updateConnectionState clears its show state once
	 * the new connection settles.
	 */
	private MScanResultModule lastEnabledScanResult = null;
	/**
	 * Counts connection attempts that dropped while currentModule was still connecting.
	 * setCurrentScanResult resets it to 0. Once it reaches 1, updateConnectionState ignores every
	 * state except CONNECTED, AUTHENTICATING, CONNECTING and OBTAINING_IPADDR, apart from clearing
	 * the row on DISCONNECTED.
	 */
	private int retryCount = 0;
	/**
	 * Row chosen by the long-press menu. onCreateContextMenu sets it, and onContextItemSelected
	 * acts on it and returns early when it is null. refreshList also compares its SSID with
	 * connectedModule before collapsing an open panel after a login.
	 */
	private MScanResultModule cachedModule = null;
	private MScanResultModule selectedModule = null;

	/**
	 * The worker started by loadFreeBizState returns without acting when this is true.
	 * loadFreeBizState clears it before starting the worker.
	 */
	private boolean receiverRegistered;
	/**
	 * Login panels of expanded rows, registered by the row views through the set*LoginView
	 * methods. The SMS receiver fills passwords into whichever matching panel is non-null, and
	 * message 10 focuses the first available one.
	 */
	private CmccLoginView cmccLoginView = null; // cmcc登录的view

	private CmccWebLoginView cmccWebLoginView = null;

	private CmccAutoLoginView cmccAutoLoginView = null;

	private CmccPEALoginView cmccPeaLoginView = null;

	private LinearLayout headerLayout;
	boolean advertShown = false;
	/**
	 * Inner pager of the AutoScrollViewPager in the list header. onCreate sets it after initViews
	 * has inflated the header, and advert adapters are built on it.
	 */
	private AutoViewPager advertViewPager;
	private AutoScrollViewPager advertScrollPager;
	/**
	 * Rebuilt by the loadAdverts callback on each successful answer. Message 110 serializes it
	 * with Gson under the "adv" key so the next onResume can show cached adverts before the
	 * network answers.
	 */
	List<ScoreActivitesAdvert> advertList = new ArrayList<>();
	/**
	 * Buttons of the expanded login panel, handed in by setPrimaryButton, setSecondaryButton and
	 * setTertiaryButton. updateScanResultState disables all three while the matching row is
	 * connecting, and updateConnectionState disables the primary one after a failed attempt.
	 */
	private Button primaryButton;
	private Button loginButton;
	private CMCCHeadline headline;
	private Button cancelButton;
	/**
	 * Worker started by loadFreeBizState. Each call replaces the reference, so only the most
	 * recent worker is held here.
	 */
	private Thread scanThread;

	/**
	 * True until the first news list arrives. onEvent gives headlines to the headline strip only
	 * that first time, while the list adapter receives every update.
	 */
	private boolean autoScan = true;
	/**
	 * The open-Wi-Fi prompt. refreshList shows it when Wi-Fi is off or nothing was scanned and
	 * hides it whenever scan results exist.
	 */
	private View emptyView;
	private int popupWidth;

	private String currentDirection = "";

	/**
	 * Same object as cmccManager2 and manager: initViews takes all three from
	 * CMCCApplication.getCMCCManager, so state set through one name is seen through the others.
	 */
	public CMCCManager cmccManager;
	/**
	 * Preference object taken from the manager in initViews. Fields such as ischeckin,
	 * is_cmcc_dns_check_safe and last_open_cmcc_login_type are read from it live each time.
	 */
	private PerferceConfiger preferenceConfig;
	/**
	 * Holds whether the use_umeng preference equals "1", computed in onResume. It gates the
	 * MobclickAgent onResume and onPause calls so they stay paired.
	 */
	private boolean paused;
	/**
	 * Only "expandable_page" is ever assigned, in initViews; updateLogoVisibility shows the small
	 * logo for that value.
	 */
	private String currentPage;
	/**
	 * Backing field for isScanRequested and setScanRequested. The CMCC EAP reconfiguration paths
	 * set it to true before reopening that panel, and menu group 42 sets it to false.
	 */
	private boolean connecting;
	/**
	 * Backing field for isReconnectPending and setReconnectPending. CMCC-AUTO reconfiguration sets
	 * it to true when a saved config exists (menu 21, selectAutoGroup) and to false when none
	 * exists (menu 22).
	 */
	private boolean reconnectPending;
	private View advertView;

	/**
	 * Panel of an expanded ordinary network. Collapsing any group clears it, and refreshList
	 * redraws it when its SSID gains or loses the active connection.
	 */
	private PrivateApLoginView privateApLoginView;

	private boolean autoConnect;

	/**
	 * Records which forget action last ran: menu group ids 10, 20, 30 or 40 are stored through
	 * setSelectedIndex and exposed through getSelectedIndex.
	 */
	private int selectedIndex = -1;

	/**
	 * Read from the isWelcomeNext intent extra in initViews, defaulting to false when the extra is
	 * absent.
	 */
	boolean autoConnectEnabled = false;
	/**
	 * Window height measured in initViews through getVisibleHeight. Keyboard checks treat a
	 * visible height more than a third below it as the keyboard being open.
	 */
	private int fullHeight = 0; //全屏高度

	/**
	 * Bounds the recursive one-second wait in waitAndToggleKeyboard to 60 rounds. refreshList
	 * resets it to 0 when the first Wi-Fi-off refresh in a row starts that wait.
	 */
	private int lastTryCount = 0;

	/**
	 * Expansion type passed to expandGroupBySsid and exposed as getLoginStatus and setLoginStatus;
	 * expandGroupBySsid overwrites it with its argument.
	 */
	private int expandType = ConstantDefine.typeOne;
	/**
	 * Counts consecutive refreshList calls made while Wi-Fi is off. Only the call that makes it 1
	 * starts the keyboard-wait thread, and any refresh with Wi-Fi on resets it to 0.
	 */
	private int pageIndex = 0;

	/**
	 * DNS check result shown on rows. DNSResultReceiver and initDNSResultDisplay set it,
	 * groupScanResults stamps it onto every row, and updateScanResultState picks the description
	 * text of a connected portal row from it. Tapping an unconnected network resets it to UNCHECK.
	 */
	private SecurityState securityState = SecurityState.UNCHECK;

	/**
	 * Dialog built by message 15; its OK listener dismisses it through this field.
	 */
	Dialog alertDialog = null;
	/**
	 * Last dialog built by the six-argument showMessageDialog. showLocationDialog's cancel path
	 * dismisses it through this field.
	 */
	private Dialog currentDialog;
	/**
	 * Loading or logout dialog. Message 9 shows the loading one, messages 2 and 3 dismiss it, and
	 * disconnectNetwork and logoutAndConnect replace it with their own dialog.
	 */
	private Dialog dialog;

	/**
	 * Main-thread handler for the numbered messages that worker threads, service callbacks and
	 * receivers send so view work runs on the UI thread. onPause removes every pending message and
	 * Runnable, including the 15-second connect timeout, so none of them fire after the user comes
	 * back.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// refresh
					refreshList();
					break;
				// Sent by sendConnectionTimeout. When CmccWifiUtils.shouldRestoreLogin agrees for
				// the connected SSID (org state included), the previous session is restored
				// through the manager's state tool and the application's
				// turnDataToBackgroud(false) is called.
				case 7:
					String connectedSsid = WifiUtils.getConnectedSsid(WLANSelectorActivity.this);
					boolean isOrg = cmccManager2.getOrgSsidCache().containsKey(connectedSsid);
					if (CmccWifiUtils.shouldRestoreLogin(WLANSelectorActivity.this,
							cmccManager2.getCmccState(), cmccManager2.getMperferce(), connectedSsid, isOrg, cmccManager2.getOrgStateCache().get(connectedSsid))) {
						LogUtil2.logInfo(logTag, "异常恢复");
						cmccManager2.getFrontGroudWlanStateChangeTool().restoreLastUsage(connectedSsid, cmccManager2.getMperferce(), isOrg, cmccManager2.getOrgStateCache().get(connectedSsid));
						((CMCCApplication) (getApplication())).turnDataToBackgroud(false);
						// 免费wifi登录已超时则提示
						if (Constant.freeSsid.equals(connectedSsid) && Constant.lastCheckTime > 0) {
							// Remaining free time is the check period minus the time since the
							// last free login. Example: lastCheckTime 3600000 ms and a login
							// 4000000 ms ago give -400000, which is not above 0, so the timeout
							// toast is shown.
							long remainTime = Constant.lastCheckTime - (System.currentTimeMillis() - cmccManager2.getMperferce().last_logined_time_free);
							if (remainTime <= 0) {
								ToastUtil.showLongOk(WLANSelectorActivity.this, getString(R.string.free_timeout_online));
							}
						}
					}
					break;

				// Connect timeout that setCurrentScanResult arms 15 s after choosing a network. If
				// nothing is connected by then, the CMCC-AUTO or CMCC EAP row is reopened for
				// reconfiguration, and the current row is shown as DISCONNECTED.
				case 6:
					String ssid = WifiUtils.getConnectedSsid(WLANSelectorActivity.this);
					if (currentModule != null) {
						if (ssid == null) {
							if ("CMCC-AUTO".equals(currentModule.SSID)) {
								LogUtil2.logInfo(logTag, "auto连接失败，提示对话框3");
								selectAutoGroup(currentModule);
							} else if ("CMCC".equals(currentModule.SSID)
									&& "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(currentModule.capabilities))) {
								LogUtil2.logInfo(logTag, "cmcc 自动认证  连接失败，提示对话框3");
								selectEapGroup(currentModule);
							}
							currentModule.setmShowState(NetworkInfo.DetailedState.DISCONNECTED);
							refreshList();
						}

					}
					break;
				// Geek online call failed (sent by connectGeekWifi). Every real row with the same
				// SSID and BSSID loses its geek flag, separator rows are skipped, and the wrappers
				// are rebuilt so those rows no longer take the geek login path on the next tap.
				case 201:
					LogUtil2.logInfo(logTag, "上线失败了。。。。。。。");
					final MScanResultModule mResult = (MScanResultModule) msg.obj;
					if (null != scanResultModules && scanResultModules.size() > 0) {
						for (int i = 0; i < scanResultModules.size(); i++) {
							MScanResultModule tempItem = scanResultModules.get(i);
							if (tempItem instanceof NullScanResultModule) {
								continue;
							}
							if (tempItem.SSID.equals(mResult.SSID) && tempItem.BSSID.equals(mResult.BSSID)) {
								tempItem.setGeekWifi(false);
							}
						}
						listItems = wrapScanResults(scanResultModules);
						listAdapter.setScanResults(listItems);
					}

					break;
				// Replays the pending free or org tap once loadFreeBizState has finished;
				// handleItemClick dereferences pendingModule, so it must be set before this
				// message is sent.
				case 12:
					handleItemClick(pendingModule);
					break;
				case 33:
					handleItemClick(pendingModule);
					break;
				case 2:// 取消
					if (null != dialog && dialog.isShowing() && !isFinishing()) {
						dialog.dismiss();
					}
					break;
				// Answer from loadAdverts. The first answer marks adverts as shown, caches
				// advertList as JSON under "adv" for the next onResume, and builds the pager
				// adapter when onResume did not already build one from the cache.
				case 110:
					if (!advertShown) {
						advertShown = true;
						String advJson = gson.toJson(advertList);
						SharedPrefs.putString(WLANSelectorActivity.this, "adv", advJson);
						if (advertAdapter == null) {
							advertAdapter = new AdvertViewPagerAdapter(WLANSelectorActivity.this, advertList,
									advertViewPager, advertClickListener);
						}
					}
					break;
				case 14:
					handleConnectionChoice(null);
					break;
				// No-internet notice. Dialogs here are built on the parent activity because this
				// activity is hosted inside WLANActivityGroup; the OK button dismisses the dialog
				// through the alertDialog field.
				case 15:
					alertDialog = CmccWifiUtils.showRewriteDialog(WLANSelectorActivity.this.getParent(),
							WLANSelectorActivity.this.getParent().getString(R.string.tips),
							WLANSelectorActivity.this.getParent().getString(R.string.no_internet),
							true,
							WLANSelectorActivity.this.getParent().getString(R.string.ok),
							null,
							new RetryListener() {
								@Override
								public void onRetry() {
									alertDialog.dismiss();
								}

								@Override
								public void onGiveUp() {
								}
							});
					alertDialog.show();
					break;
				case 16:
				case 17:

					break;
				case 18:
					hideBanner();
					break;
				// Switches the parent group to its "conn" page with "OFFER_WALL" as the argument,
				// without finishing the current page.
				case 54:
					((WLANActivityGroup) WLANSelectorActivity.this.getParent()).switchActivity("conn", false, "OFFER_WALL");
					break;

				// Logs in to the connected free or org SSID. When a phone number is stored (free:
				// encrypted_free_phone_num; org: the cached org state's phone), it passes that
				// number with no password. Otherwise free uses the type-4 account name with the
				// stored encrypted free password, and org uses an empty name with the org state's
				// encrypted password.
				case 11:
					ssid = WifiUtils.getConnectedSsid(WLANSelectorActivity.this);
					String password = "";
					// hasNoOrgPhone is true for SSIDs missing from the org state cache, so
					// get(ssid) below only runs when an org record with a non-empty phone exists.
					if (!hasNoOrgPhone(ssid)) {
						password = cmccManager2.getOrgStateCache().get(ssid).getPhone_num();
					}
					if (Constant.freeSsid.equals(ssid) && !"".equals(cmccManager2.getMperferce().encrypted_free_phone_num)
							|| cmccManager2.getOrgSsidCache().containsKey(ssid) && !"".equals(password)) {
						if (Constant.freeSsid.equals(ssid)) {
							connectWithCredentials(Constant.freeSsid, cmccManager2.getMperferce().encrypted_free_phone_num, null, "password_mode_free");
						} else {
							connectWithCredentials(ssid, password, null, "password_mode_free");
						}
					} else if (Constant.freeSsid.equals(ssid) && "".equals(cmccManager2.getMperferce().encrypted_free_phone_num)
							|| cmccManager2.getOrgSsidCache().containsKey(ssid) && "".equals(password)) {
						if (Constant.freeSsid.equals(ssid)) {
							String phone_num = "";
							// Without a stored free phone number, the type-4 account supplies it;
							// when that account is missing, an empty name is sent.
							Account account = AccountProvider.getInstance(WLANSelectorActivity.this).getAccountOfType(4);
							if (null != account) {
								phone_num = account.getName();
							}
							connectWithCredentials(Constant.freeSsid,
									phone_num, 
									cmccManager2.getMperferce().encrypted_free_password, "password_mode_free");
						} else {
							GovBusinessStatusModule orgState = cmccManager2.getOrgStateCache().get(ssid);
							connectWithCredentials(ssid, password,
									orgState != null ? orgState.getEncrypted_password() : null, "password_mode_free");
						}
					}
					break;
				// Toggles the network popup. The x offset centres the popup under the anchor: a
				// 300 px popup over a 100 px anchor gives -(300 - 100) / 2 = -100.
				case 19:
					if (networkPopup != null && !networkPopup.isShowing()) {
						int width = anchorImage.getMeasuredWidth();
						networkPopup.showAsDropDown(anchorImage, -(popupWidth - width) / 2, 0);
					} else {
						assert networkPopup != null;
						networkPopup.dismiss();
					}
					break;
				// Check-in succeeded: the shared checkinDialog receives the result module and the
				// banner's view id as its arguments before being shown.
				case 101:
					CheckinModule checkinMoudle = (CheckinModule) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("checkinMoudle", checkinMoudle);
					bundle.putInt("ClickID", bannerView.getId());
					checkinDialog.setArguments(bundle);
					if (!checkinDialog.isVisible()) {
						checkinDialog.show(getSupportFragmentManager(), "checkinSuccess");
					}
					break;
				// Check-in result from the server. Status 4101 shows the server message in a fresh
				// check-in dialog. Any other status, or no session at all, shows a failure toast
				// on the parent and re-enables the banner so the user can retry.
				case 102:
					if (msg.obj != null) {
						SessionInfo sessionInfo = (SessionInfo) msg.obj;
						if (sessionInfo.getStatus() == 4101) {
							CheckinDialogFragment messageDialog = new CheckinDialogFragment();
							CheckinModule chkMoudle = new CheckinModule();
							chkMoudle.setCheckinedInfo(sessionInfo.getMessage());
							Bundle messageBundle = new Bundle();
							messageBundle.putSerializable("checkinMoudle", chkMoudle);
							messageBundle.putInt("ClickID", bannerView.getId());
							messageDialog.setArguments(messageBundle);
							messageDialog.show(getSupportFragmentManager(), "checkinSuccess");
						} else {
							ToastUtil.showShortTip(WLANSelectorActivity.this.getParent(),
									getString(R.string.activities_check_in_fail));
							bannerView.setEnabled(true);
						}
					} else {
						ToastUtil.showShortTip(WLANSelectorActivity.this.getParent(),
								getString(R.string.score_no_internet));
						bannerView.setEnabled(true);
					}
					break;
				// Closes the loading dialog, then shows the description in a dialog only while the
				// run state is online. Exceptions, for example from a window that is already gone,
				// are swallowed.
				case 3:
					try {
						if (!WLANSelectorActivity.this.isFinishing()) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							if (cmccManager2.getCmccState().getRunState() == ConstantDefine.stateOnline) {
								String descition = (String) msg.obj;
								showMessageDialog(
										getString(R.string.tips),
										descition,
										false,
										getString(R.string.ok),
										null,
										null).show();
							}
						}

					} catch (Exception e) {

					}
					break;
				case 55:
					break;
				// Loading dialog requested by sendRefreshMessage (loadFreeBizState uses it). It is
				// stored in dialog so message 2 can close it; failures to show are ignored.
				case 9:
					dialog = showCancelableDialog(
							getString(R.string.tips),
							"正在努力加载",
							null,
							null,
							true,
							null);
					try {
						dialog.show();
					} catch (Exception e) {

					}
					break;
				// Sent 1 s after a group expands. It focuses the first non-null panel edit field
				// in the order private AP, CMCC, CMCC-AUTO; the CMCC-AUTO field also gets its
				// cursor moved to the end of its text.
				case 10:
					// 只让第一个可用的登录框获得焦点
					if (expandIndex != -1 && privateApLoginView != null && privateApLoginView.getFoucsEditText() != null) {
						privateApLoginView.getFoucsEditText().requestFocus();
						break;
					}
					if (expandIndex != -1 && cmccLoginView != null && cmccLoginView.getFoucsEditText() != null) {
						cmccLoginView.getFoucsEditText().requestFocus();
						break;
					}
					if (expandIndex != -1 && cmccAutoLoginView != null && cmccAutoLoginView.getFoucsEditText() != null) {
						cmccAutoLoginView.getFoucsEditText().requestFocus();
						cmccAutoLoginView.getFoucsEditText().setSelection(
								cmccAutoLoginView.getFoucsEditText().getText().length());
					}
					break;
				// loadFreeBizState reported failure. The dialog's retry button runs
				// loadFreeBizState again, and giving up does nothing.
				case 13:
					try {
						Dialog alertDialog = showMessageDialog(
								"加载失败",
								"网络异常，请重试。",
								true,
								"重试",
								"取消",
								new RetryListener() {
									@Override
									public void onRetry() {
										loadFreeBizState();
									}

									@Override
									public void onGiveUp() {
									}
								});
						alertDialog.show();
					} catch (Exception e) {
					}

					break;
				default:
					break;
			}
		}
	};

	AdvertViewPagerAdapter.AdvertClickListener<ScoreActivitesAdvert> advertClickListener = new AdvertViewPagerAdapter.AdvertClickListener<ScoreActivitesAdvert>() {

		@Override
		public void onAdvertClick(int index, ScoreActivitesAdvert advert) {
			cmccManager.mobclickAgentOnEvent(WLANSelectorActivity.this,
					"activities_advert_click", null);
			MobileAgent.onEvent(WLANSelectorActivity.this, "activities_advert_click");
			CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "activities_advert_click",
					new String[] { "" });
			String url = advert.getImgWebUrl();
			if (null != url) {
				LogUtil2.logInfo(logTag, "url============" + url);
				if (!url.contains("http://") && !url.contains("https://")) {
					url = "http://" + url;
				}
				CmccWifiUtils.openWebviewActivity(WLANSelectorActivity.this, url);
			}
			if (advert.getImptabId() != null) {
				advertReporter.requestAd(telephonyManager, advert.getImptabId(), advert.getImpmedId(), advert.getImpbuyerId(),
						new WlanServiceClient.Listener() {
							@Override
							public void onSuccess(String result) {
								LogUtil2.logInfo("WLANSelectorActivity1", "上报广告平台：" + result);
							}



							@Override
							public void onError(String errormsg) {

							}
						});
			}
		}

	};
	private long lastClickTime = 0L;
	/**
	 * Created in onCreate; onResume reads the advert cache with it and message 110 writes the
	 * cache.
	 */
	private Gson gson;
	private AdvertViewPagerAdapter advertAdapter;
	CheckinDialogFragment checkinDialogFragment;
	/**
	 * Module of the expanded panel, set by setLastModule from the row views. The SMS receiver,
	 * refreshList and the context menu read its SSID to decide which panel to fill, redraw or
	 * reset.
	 */
	private MScanResultModule connectedModule = null;
	//接收系统短信广播中的密码短信，获取密码并填入
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil2.logInfo("WLANSelectorActivity.smsReceiver", action);
			// SMS_RECEIVED_ACTION
			if (android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) 
			{
				String my_phone_number = cmccManager2.getMperferce().my_phone_number;
				String encrypted_phone_num = cmccManager2.getMperferce().encrypted_phone_num_cmcc;
				// Empty stored usernames become null so that an empty string can never match
				// my_phone_number in the check below.
				if(encrypted_phone_num.equals("") )
				{
					encrypted_phone_num = null;
				}
				String encrypted_phone_num_cmccauto = cmccManager2.getMperferce().encrypted_CMCC_AUTO_USERNAME;
				if(encrypted_phone_num_cmccauto.equals("") )
				{
					encrypted_phone_num_cmccauto = null;
				}
				String cmccweb_username=cmccManager2.getMperferce().encrypted_phone_num_cmccweb;
             if("".equals(cmccweb_username)){
            	 cmccweb_username=null;
             }
				
				//只处理当前取密码的信号，且本机号码与该信号的帐号一致
				if( (my_phone_number != null) && (connectedModule!=null) && cmccManager2.getCmccState().getLastObtainPasswrodSsid() != null &&
				   cmccManager2.getCmccState().getLastObtainPasswrodSsid().equals(connectedModule.SSID))
				  {
					  // The SMS is used only when the expanded row's SSID is the one whose
					  // password was last requested and the device number equals the username
					  // stored for that SSID (CMCC, CMCC-AUTO or CMCC-WEB). Any other case returns
					  // before the message is read.
					  if(( (connectedModule.SSID.equals("CMCC")) && (encrypted_phone_num != null) && (my_phone_number.equals(encrypted_phone_num))  )
							  || 
						 ((connectedModule.SSID.equals("CMCC-AUTO") ) && (encrypted_phone_num_cmccauto != null) && (my_phone_number.equals(encrypted_phone_num_cmccauto))) 
						  ||   ("CMCC-WEB".equals(connectedModule.SSID) && (cmccweb_username != null) && (my_phone_number.equals(cmccweb_username) )))
					  {
						  
					  }
					  else
					  {
						  return;//退出
					  }
					
				  }
				else
					return;//退出

				Bundle bundle = intent.getExtras();
				SmsMessage msg = null;
				if (bundle != null) {
					Object[] pdusObj = (Object[]) bundle.get("pdus");
					//只读取第一条短信
					if ((pdusObj != null ? pdusObj.length : 0) > 0) {
						// Decodes only pdus[0]; a password carried in a later part of a multi-part
						// message is not seen.
						msg = SmsMessage.createFromPdu((byte[]) pdusObj[0]);
						String senderPhoneNumber = msg.getOriginatingAddress();
						String message = msg.getMessageBody();
						LogUtil2.logInfo(logTag, "Sms from "+senderPhoneNumber);
						// Only messages from this fixed sender number are parsed; all others are
						// ignored.
						if((senderPhoneNumber != null) &&  senderPhoneNumber.equals("10658029")  && (message != null) )
						{
							// Static-password parsing runs only within 60 s of the last password
							// request and when the text contains the static-password keyword. The
							// password is the text after the earliest half- or full-width colon,
							// cut at the earliest half- or full-width comma, then trimmed.
							// Example: "Your password:123456, valid" yields "123456".
							int start;
							int end1;
							// 预取CMCC静态密码
                            if (cmccManager2.getCmccState().getLastRetrievePasswordTime() != 0L && (System.currentTimeMillis() - cmccManager2.getCmccState().getLastRetrievePasswordTime() <= 60 * 1000) && message.contains("静态密码"))
							{
								//查找冒号位置
								start = message.indexOf(":");
								// indexOf returns -1 for a missing colon form. The branches below
								// keep whichever form exists, or the smaller index when both
								// exist, so the first colon in the text wins.
								end1 = message.indexOf("：");

								if(start == -1 || end1 ==-1)
								{
									if(start == -1 )
										start = end1;
									else
										start = start;//是start
								}
								else
								{
									//都有一个是全角 一个是半角
									if(start > end1)
										start = end1;
									else
										start = start;
								}
								
								// A colon as the last character gives an empty substring, which
								// leaves lastAccount empty so nothing is filled.
								if(start != -1 && (start+1) <= message.length())
								{
									lastAccount = message.substring(start+1,message.length()).trim();
									if(lastAccount.length() > 0)
									{
										//查找逗号位置
										end1 = lastAccount.indexOf(",");//半角
										// Same rule for commas: the earlier of the half-width and
										// full-width comma ends the password.
										int end2 = lastAccount.indexOf("，");// 全角
										
										if( end1 == -1 || end2 == -1 )
										{
											if(end1 == -1 )
												end1 = end2;
											else
												end1 = end1;//是end1 
										}
										else
										{
											//都有一个是全角 一个是半角
											if(end1 > end2)
												end1= end2;
											else
												end1 = end1;
										}
										
										// Without any comma, the whole trimmed text after the
										// colon stays as the password.
										if(end1 != -1 && end1 <= lastAccount.length() )
											lastAccount = lastAccount.substring(0,end1).trim();
									}
								}
								
								// The panel is filled on the main thread. CMCC and CMCC-WEB panels
								// take the password only in static-password mode, while CMCC-AUTO
								// takes it in any mode.
								if(lastAccount != null && lastAccount.length() > 0)
								{
									handler.post(new Runnable()
									{
										public void run()
										{
											
											if( connectedModule.SSID.equals("CMCC") && cmccLoginView != null && cmccLoginView.getCurrentMode() == ConstantDefine.modeStaticPassword)
											{
												cmccLoginView.setPassword(lastAccount);
												ToastUtil.showLongTip(WLANSelectorActivity.this,"已成功获取并填写密码");
											}
											else if( connectedModule.SSID.equals("CMCC-AUTO") && cmccAutoLoginView != null)
											{
												cmccAutoLoginView.setPassword(lastAccount);
												ToastUtil.showLongTip(WLANSelectorActivity.this,"已成功获取并填写密码");
											}
											else if("CMCC-WEB".equals( connectedModule.SSID)&&cmccWebLoginView != null&&cmccWebLoginView.getCurrentMode() == ConstantDefine.modeStaticPassword){
												cmccWebLoginView.setPassword(lastAccount);
												ToastUtil.showLongTip(WLANSelectorActivity.this,"已成功获取并填写密码");

											}
	
											// Closes the soft keyboard when the visible height has
											// shrunk by more than a third of fullHeight, the same
											// test toggleKeyboard uses.
											if((fullHeight - getVisibleHeight()) > (fullHeight / 3))
											{
												// 键盘弹出了 关闭键盘
												InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
												imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
											}
											
										}
									});
								}
							}
							
							// 预取CMCC动态密码
							if (cmccManager2.getCmccState().getLastDynamicPasswordTime() != 0L && (System.currentTimeMillis() - cmccManager2.getCmccState().getLastDynamicPasswordTime() <= 60 * 1000) && message.contains("动态密码")
								&& ( (connectedModule.SSID.equals("CMCC") && cmccLoginView != null && cmccLoginView.getCurrentMode() == ConstantDefine.modeDynamicPassword)||
									  "CMCC-WEB".equals( connectedModule.SSID)&&cmccWebLoginView != null&&cmccWebLoginView.getCurrentMode() == ConstantDefine.modeDynamicPassword) )
							{
								//查找冒号位置
								start = message.indexOf(":");
								// Dynamic passwords use the same colon and comma extraction. They
								// are accepted only within 60 s of the last dynamic-password
								// request, and only while the CMCC or CMCC-WEB panel is in
								// dynamic-password mode; that mode is checked before posting
								// rather than inside the Runnable.
								end1 = message.indexOf("：");

								
								if(start == -1 || end1 ==-1)
								{
									if(start == -1 )
										start = end1;
									else
										start = start;//是start
								}
								else
								{
									//都有一个是全角 一个是半角
									if(start > end1)
										start = end1;
									else
										start = start;
								}
								
								if(start != -1 && (start+1) <= message.length())
								{
									// Kept in the field so the Runnable posted below reads the
									// parsed value on the main thread.
									dynamicPassword = message.substring(start+1,message.length()).trim();
									if(dynamicPassword.length() > 0)
									{
										//查找逗号位置
										end1 = dynamicPassword.indexOf(",");//半角
										int end2 = dynamicPassword.indexOf("，");// 全角
										
										if( end1 == -1 || end2 == -1 )
										{
											if(end1 == -1 )
												end1 = end2;
											else
												end1 = end1;//是end1 
										}
										else
										{
											//都有一个是全角 一个是半角
											if(end1 > end2)
												end1= end2;
											else
												end1 = end1;
										}
										
										if(end1 != -1 && end1 <= dynamicPassword.length() )
											dynamicPassword = dynamicPassword.substring(0,end1).trim();
									}
								}
								
								if (dynamicPassword != null && dynamicPassword.length() > 0) 
								{
									handler.post(new Runnable() {
										public void run() 
										{
											
											if( "CMCC".equals(connectedModule.SSID) && cmccLoginView != null)
											{
												cmccLoginView.setPassword(dynamicPassword);
												ToastUtil.showLongTip(WLANSelectorActivity.this, "已成功获取并填写动态密码");
											}
											else if(  "CMCC-WEB".equals( connectedModule.SSID)&&cmccWebLoginView != null )
											{
												cmccWebLoginView.setPassword(dynamicPassword);
												ToastUtil.showLongTip(WLANSelectorActivity.this, "已成功获取并填写动态密码");
											}
	
											if((fullHeight - getVisibleHeight()) > (fullHeight / 3))
											{
												// 键盘弹出了 关闭键盘
												InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
	};
	/**
	 * Field initializers run before the constructor body, so this filter exists when the
	 * constructor adds its actions and when initViews registers the receiver with it.
	 */
	private final IntentFilter broadcastFilter = new IntentFilter();

	/**
	 * Adds the system Wi-Fi, connectivity and airplane-mode actions plus the app's login-finish
	 * and online/offline detection actions that handleWifiIntent dispatches on.
	 */
	public WLANSelectorActivity()
	{
		broadcastFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		broadcastFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		broadcastFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		broadcastFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		broadcastFilter.addAction(ConstantDefine.actionLoginFinish);
		broadcastFilter.addAction(ConstantDefine.actionDetectOnline);
		broadcastFilter.addAction(ConstantDefine.actionDetectOffline);
		broadcastFilter.addAction(ConstantDefine.actionDetectOnlineLogin);
		broadcastFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		broadcastFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		broadcastFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		broadcastFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
	}

	/**
	 * Registered through its alias headlineReceiver and also handed to MainActivity through
	 * setWifiReceiver; every intent it gets goes to handleWifiIntent.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			handleWifiIntent(intent);
		}
	};

	/**
	 * Routes each broadcast to a list refresh or a state update. Scan results refresh only while
	 * no group is expanded, and at most once per 3 s measured from the lastUpdateLisviewTime stamp
	 * that refreshList writes. Wi-Fi network-state changes go to updateConnectionState, and
	 * login-finish, offline, airplane-mode and RSSI broadcasts refresh the list.
	 */
	private void handleWifiIntent(Intent intent)
	{
		String action = intent.getAction();
		if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
		{
			//只有下拉界面不展开的情况下才刷新
			if(this.expandIndex != -1)
			{
			}
			else
			{
				//过滤N次广播
				if( cmccManager2.lastUpdateLisviewTime == 0 || ( ( System.currentTimeMillis() - cmccManager2.lastUpdateLisviewTime) > 3*1000 ))
					refreshList();
			}
		}
		else if(WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action))
		{
			LogUtil2.logInfo(logTag,"NETWORK_IDS_CHANGED_ACTION");
		}
		else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) )
		{
			// Missing network info and non-Wi-Fi network info are ignored, so only Wi-Fi
			// DetailedStates reach updateConnectionState.
			NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			if( netInfo == null)
			{
				return;
			}
			else if(netInfo.getType()!=ConnectivityManager.TYPE_WIFI)
			{
				return;
			}

			//得到新网络状态类别 总共分为 IDEL CONNECTING CONNECTED DISCONNECTING DISCONNECTED
			LogUtil2.logInfo(logTag,"wifi连接状态改变，更新连接状态。。。。。");
			NetworkInfo.DetailedState detailedState = netInfo.getDetailedState();
			
			CmccWifiUtils.logMessage("NETWORK_STATE_CHANGED_ACTION updateConnectionState DetailedState="+detailedState);
			
			updateConnectionState(detailedState);
		}
		else if(ConstantDefine.actionLoginFinish.equals(action) || ConstantDefine.actionDetectOffline.equals(action))
		{
			this.refreshList();
		}
		else if( ConstantDefine.actionDetectOnline.equals(action) ||
				 ConstantDefine.actionDetectOnlineLogin.equals(action))
		{
			// Online detection sets the pre-login result to 0, the value handleItemClick treats as
			// already logged in, before refreshing so rows show the login.
			cmccManager2.getCmccState().setPerLoginResult(0);
			refreshList();
		}
		//处理WiFi开关按钮打开关闭
		else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
		{
			LogUtil2.logInfo(logTag, "WIFI_STATE_CHANGED_ACTION state=" + wifiManager.getWifiState());

			//关闭时
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
			{
				// Wi-Fi switched off: the icon shows closed, any open panel collapses, and the
				// pending welcome expansion is cleared before the refresh empties the list.
				advertImage.setImageResource(R.drawable.toolbar_wifi_switch_closed);
				if(expandableListView != null && this.expandIndex != -1)
				{
					expandableListView.collapseGroup(expandIndex);
				}
				expandIndex = -1;
	   			cmccManager2.resetNeedToExpandSSID();
				refreshList();
			}
			//打开时
			else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
			{
				// Wi-Fi switched on: an open panel is collapsed only when the list holds no rows,
				// which would leave expandIndex pointing at nothing.
				advertImage.setImageResource(R.drawable.toolbar_wifi_switch_opened);

				if (( listItems == null || listItems.size() == 0) && (expandableListView != null && this.expandIndex != -1))
				{
					expandableListView.collapseGroup(expandIndex);
					expandIndex = -1;
					cmccManager2.resetNeedToExpandSSID();
					refreshList();
				}
			}
		}
		else if ( Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action))
		{
			this.refreshList();
		}
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			// Online state plus a connected Wi-Fi on an EAP CMCC network that the app's connection
			// state does not yet mark as connected counts as a login started outside the list. The
			// start is recorded, online detection is broadcast (which refreshes this list), and
			// the check-in state is refreshed.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			//在线且已连上wifi时，若连接的是未认证的EAP方式CMCC信号，则通知状态变化
			if(cmccManager.getCmccState().getRunState() == ConstantDefine.stateOnline && infoWifi != null && infoWifi.isConnected())
			{
	   			String ssid = WifiUtils.stripQuotes(wifiManager.getConnectionInfo().getSSID());

				ScanResult connScanResult = WifiUtils.getConnectionScanResult(this);

				if(connScanResult !=  null && "CMCC".equals(ssid) && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(connScanResult.capabilities)) && !cmccManager.getCmccState().getmConnState().isConnected(this , "CMCC"))
				{
	   			cmccManager2.getFrontGroudWlanStateChangeTool().onLoginStart(ssid, 0L, 0L);
	   			
    			Intent i = new Intent(ConstantDefine.actionDetectOnline);
    			sendBroadcast(i);
    			
    			refreshCheckinState();
				}
			}

			// Refreshes when mobile data is connected, or when mobile info exists but is
			// disconnected and Wi-Fi is missing or disconnected. A device that reports no mobile
			// network info does not refresh here.
			if(info3g != null && info3g.isConnected() || info3g != null && !info3g.isConnected() && (infoWifi == null || ( infoWifi != null && !infoWifi.isConnected() ) ) )
			{
				this.refreshList();
				
				refreshCheckinState();
			}
		}
		else if(WifiManager.RSSI_CHANGED_ACTION.equals(action))
		{
			this.refreshList();
		}
	}

	List<ScoreActivitesAdvert> scoreAdverts = new ArrayList<>();


	/**
	 * Applies a Wi-Fi DetailedState to the rows and currentModule, in order: ignore IDLE, and
	 * SCANNING while a panel is open; after a failed retry accept only connecting or connected
	 * states; throttle SCANNING to one refresh per 3 s; handle a drop with no active network id;
	 * otherwise mark the matching row, finish the welcome check, cancel the timeout, refresh, and
	 * open the status page of an auto-login SSID that just connected.
	 */
	private void updateConnectionState(NetworkInfo.DetailedState state) {
		LogUtil2.logInfo(logTag, "执行了updateConnectionState方法 " + state.toString());
		if (expandableListView == null || state == NetworkInfo.DetailedState.IDLE) {
			return;
		}
		LogUtil2.logInfo(logTag, "state=" + state);
		if (expandIndex != -1 && NetworkInfo.DetailedState.SCANNING == state) {// 扫描不影响当前链接页面
			return;
		}
		// Once retryCount reaches 1, only CONNECTED, AUTHENTICATING, CONNECTING and
		// OBTAINING_IPADDR continue. A DISCONNECTED state still cancels the timeout and clears the
		// current row's show state so it stops reading as connecting.
		if (retryCount >= 1
				&& state != NetworkInfo.DetailedState.CONNECTED
				&& state != NetworkInfo.DetailedState.AUTHENTICATING
				&& state != NetworkInfo.DetailedState.CONNECTING
				&& state != NetworkInfo.DetailedState.OBTAINING_IPADDR) {

			if (currentModule != null
					&& state == NetworkInfo.DetailedState.DISCONNECTED) {

				this.handler.removeMessages(6);

				currentModule.setmShowState(null);
				currentModule.setmState(state);

				refreshList();

			}
			return;
		}
		// Scan progress refreshes at most every 3 s, for example not again 1500 ms after the last
		// refresh.
		if (state == NetworkInfo.DetailedState.SCANNING) {
			if (cmccManager2.lastUpdateLisviewTime == 0
					|| (System.currentTimeMillis() - cmccManager2.lastUpdateLisviewTime) > 3000) {// 超过3s刷新一次
				refreshList();
			}
			return;
		}

		LogUtil2.logInfo(logTag, "setEnableNetscanResult=" + currentModule);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Network id -1 means no configured network is active, so a disconnect-type state here is
		// a real drop rather than a roam between access points.
		if ((wifiInfo == null || wifiInfo.getNetworkId() == -1)
				&& (state == NetworkInfo.DetailedState.DISCONNECTED
				|| state == NetworkInfo.DetailedState.DISCONNECTING
				|| state == NetworkInfo.DetailedState.FAILED
				|| state == NetworkInfo.DetailedState.SUSPENDED)) {

			LogUtil2.logInfo(logTag, "wifiInfo=null");

			if (!cmccManager2.isCheckPriorAndLoginAutoFinish()) {
				LogUtil2.logInfo(logTag, "欢迎流程未结束，收到断开消息");
			}

			if (privateApLoginView != null && connectedModule != null) {
				connectedModule.isConn = false;
				connectedModule.setmState(state);
			}

			if (currentModule != null) {

				NetworkInfo.DetailedState currentState = currentModule
						.getmState();

				// A drop while currentModule was still connecting counts as a failed attempt:
				// retryCount grows, the login button of a portal-type row is disabled, and the
				// CMCC-AUTO or CMCC EAP row is reopened so the user can fix its settings.
				if ((currentState == NetworkInfo.DetailedState.AUTHENTICATING)
						|| (currentState == NetworkInfo.DetailedState.CONNECTING)
						|| (currentState == NetworkInfo.DetailedState.OBTAINING_IPADDR)
						|| (currentState == NetworkInfo.DetailedState.CONNECTED)) {

					retryCount++;

					if (primaryButton != null) {
						// 状态为认证中的时候，登录按钮不可按；
						if (("CMCC".equals(currentModule.SSID) && "Open"
								.equals(WifiUtils
										.getSecurityTypeFromCapabilities(currentModule.capabilities)))
								|| "CMCC-EDU".equals(currentModule.SSID)
								|| currentModule.isRoaming()) {
							primaryButton.setBackgroundResource(R.drawable.btn_login_disable);
							primaryButton.setEnabled(false);
						}
					}

					currentModule.setmState(state);

					if (retryCount >= 1 && ("CMCC-AUTO").equals(currentModule.SSID)) {

						LogUtil2.logInfo(logTag, "auto连接失败，提示对话框1");
						selectAutoGroup(currentModule);

					} else if ("CMCC".equals(currentModule.SSID)
							&& "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(currentModule.capabilities))) {

						LogUtil2.logInfo(logTag,"cmcc 自动认证 " + " 连接失败，提示对话框3");
						selectEapGroup(currentModule);

					}

					// Only rows with the same SSID and capabilities as currentModule keep the new
					// state; every other real row is cleared.
					for (int i = 0; listAdapter != null && i < listAdapter.getGroupCount(); i++) {
						ScanResultListItem item = (ScanResultListItem) listAdapter.getGroup(i);
						if (item.getScanResult() instanceof com.chinamobile.cmccwifi.datamodule.NullScanResultModule) {
							continue;
						}
						if ((item.getScanResult()!=null)&&item.getScanResult().SSID.equals(currentModule.SSID) && currentModule.capabilities.equals(item.getScanResult().capabilities)) {
							item.getScanResult().setmState(state);
						} else {
							item.getScanResult().setmState(null);
						}

					}
				} else if ((currentState == NetworkInfo.DetailedState.DISCONNECTED)
						|| (currentState == NetworkInfo.DetailedState.DISCONNECTING)
						|| (currentState == NetworkInfo.DetailedState.FAILED)
						|| (currentState == NetworkInfo.DetailedState.SUSPENDED)) {
					if (("CMCC-AUTO").equals(currentModule.SSID)) {
						LogUtil2.logInfo(logTag, "auto连接失败，提示对话框1");
						selectAutoGroup(currentModule);


					} else if ("CMCC".equals(currentModule.SSID)
							&& "EAP".equals(WifiUtils
									.getSecurityTypeFromCapabilities(currentModule.capabilities))) {
						LogUtil2.logInfo(logTag, "cmcc 自动认证 " + " 连接失败，提示对话框3");
						selectEapGroup(currentModule);
					}

				}
			} else {

				if (!cmccManager2.isCheckPriorAndLoginAutoFinish()) {
					LogUtil2.logInfo(logTag, "欢迎流程未结束，收到断开消息");
				}

				// With no current module, every real row loses its state before the refresh.
				for (int i = 0; listAdapter != null
						&& i < listAdapter.getGroupCount(); i++) {
					ScanResultListItem item = (ScanResultListItem) listAdapter
							.getGroup(i);
					if (item.getScanResult() instanceof com.chinamobile.cmccwifi.datamodule.NullScanResultModule) {
						continue;
					}
					item.getScanResult().setmState(null);
				}
			}
			refreshList();
			return;
		}

		String WifiInfoSSID = WifiUtils.stripQuotes(wifiInfo != null ? wifiInfo.getSSID() : null);
		for (int i = 0; listAdapter != null && i < listAdapter.getGroupCount(); i++) {
			ScanResultListItem item = (ScanResultListItem) listAdapter
					.getGroup(i);
			if (item.getScanResult() instanceof com.chinamobile.cmccwifi.datamodule.NullScanResultModule) {
				continue;
			}
			// While the welcome check is unfinished, the row matching the last connected SSID and
			// security becomes currentModule (except the free SSID), which also arms the 15 s
			// timeout. Its show state is then cleared so the row does not display as connecting.
			if ((!cmccManager2.isCheckPriorAndLoginAutoFinish())
					&& (item.getScanResult().SSID
					.equals(cmccManager2.getMperferce().last_connected_wifi))
					&& (cmccManager2.getMperferce().last_connected_wifi_security
					.equals(WifiUtils
							.getSecurityTypeFromCapabilities(item
									.getScanResult().capabilities)))) {
				LogUtil2.logInfo(logTag, "优选未结束");
				if (!Constant.freeSsid
						.equals(cmccManager2.getMperferce().last_connected_wifi)) {

					setCurrentScanResult(item.getScanResult());
					currentModule.setmShowState(null);
				}
			}

			assert wifiInfo != null;
			// A row matches the active connection by network id when one is known, otherwise by
			// SSID together with BSSID; matching rows get the full state handling, others are
			// cleared.
			if ((wifiInfo.getNetworkId() != -1 && wifiInfo.getNetworkId() == item
					.getScanResult().getNetworkId())
					|| (wifiInfo.getNetworkId() == -1
					&& (item.getScanResult().SSID != null)
					&& item.getScanResult().SSID.equals(wifiInfo.getSSID()))
					&& item.getScanResult().BSSID.equals(wifiInfo.getBSSID())) {

				LogUtil2.logInfo(logTag, item.getScanResult().SSID + " state=" + state);
				updateScanResultState(item, state);
			} else {
				item.getScanResult().setmState(null);
			}
		}

		assert wifiInfo != null;
		// The welcome check ends when the connection comes up, or when it drops on the very SSID
		// the welcome flow was trying.
		if ((!cmccManager2.isCheckPriorAndLoginAutoFinish())
				&& (wifiInfo.getNetworkId() != -1)) {

			if (state == NetworkInfo.DetailedState.CONNECTED) {

				cmccManager2.setIsWellcomCheckFinish(true);
			} else if (state == NetworkInfo.DetailedState.DISCONNECTED
					|| state == NetworkInfo.DetailedState.DISCONNECTING
					|| state == NetworkInfo.DetailedState.FAILED
					|| state == NetworkInfo.DetailedState.SUSPENDED) {

				String lastSkipSSID = cmccManager2.getMperferce().last_connected_wifi;

				if ((wifiInfo.getSSID()!=null)&&( WifiInfoSSID.equals(lastSkipSSID))) {
					cmccManager2.setIsWellcomCheckFinish(true);
				}
			}
		}

		// Any state that reached this point settles the attempt, so the pending 15 s timeout is
		// cancelled and both the current and the previous module stop showing as connecting.
		if (currentModule != null) {
			this.handler.removeMessages(6);
			currentModule.setmShowState(null);
			if (lastEnabledScanResult != null) {
				lastEnabledScanResult.setmShowState(null);
			}

		}
		refreshList();
		// After CONNECTED, the status page opens for CMCC-AUTO, for CMCC with EAP security, or for
		// CMCC-WEB with keep-login on (when its row is logged in), but only when the expanded row
		// belongs to that SSID.
		if (state == NetworkInfo.DetailedState.CONNECTED
				&& ("CMCC-AUTO").equals(WifiInfoSSID)) {

			if (expandIndex != -1 && listItems != null
					&& listItems.size() > expandIndex
					&& ("CMCC-AUTO").equals(listItems.get(expandIndex)
					.getScanResult().SSID)) {
				handleConnectionChoice("CMCC-AUTO");
			}

		}else if(state == NetworkInfo.DetailedState.CONNECTED && (currentModule != null)
				&& ("CMCC").equals(WifiInfoSSID)
				&& "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(currentModule.capabilities))){

			if (expandIndex != -1 && listItems != null
					&& listItems.size() > expandIndex
					&& ("CMCC").equals(listItems.get(expandIndex).getScanResult().SSID)) {
				handleConnectionChoice("CMCC");
			}

		} else if(state == NetworkInfo.DetailedState.CONNECTED
				&& ("CMCC-WEB").equals(WifiInfoSSID) && cmccManager2.getMperferce().is_keep_login){

			if (expandIndex != -1 && listItems != null
					&& listItems.size() > expandIndex
					&& ("CMCC-WEB").equals(listItems.get(expandIndex).getScanResult().SSID)
					&& listItems.get(expandIndex).getScanResult().isLogin) {
				handleConnectionChoice("CMCC-WEB");
			}

		}
	}

	/**
	 * Makes result the network being joined. When it differs from the old module in both SSID and
	 * capabilities, the old one is kept as lastEnabledScanResult and its row state is cleared.
	 * retryCount resets, and a non-null result shows CONNECTING and arms message 6 for 15 s; null
	 * only clears the module and arms nothing.
	 */
	public void setCurrentScanResult(MScanResultModule result) {
		if (currentModule != null) {
			if (primaryButton != null) {
				// 登录按钮状态更新
				if (("CMCC".equals(currentModule.SSID) && "Open"
						.equals(WifiUtils.getModuleSecurityType(currentModule)))
						|| "CMCC-EDU".equals(currentModule.SSID)
						|| currentModule.isRoaming()) {
					// For portal-type modules the panel button reference is dropped, so later
					// state updates no longer enable or disable it.
					primaryButton = null;
				}

			}

			if ((result != null)
					&& (!currentModule.SSID.equals(result.SSID))
					&& (!currentModule.capabilities.equals(result.capabilities))) {

				lastEnabledScanResult = currentModule;
				for (int i = 0; listAdapter != null
						&& i < listAdapter.getGroupCount(); i++) {
					ScanResultListItem item = (ScanResultListItem) listAdapter
							.getGroup(i);
					if (item.getScanResult() instanceof com.chinamobile.cmccwifi.datamodule.NullScanResultModule) {
						continue;
					}

					if (item.getScanResult().SSID
							.equals(currentModule.SSID)) {
						lastEnabledScanResult.setmShowState(null);
						lastEnabledScanResult.setmState(null);
						break;
					}
				}
			}

		}

		// From here on connection states are judged against the new module; a retry count left
		// from the old one would block them.
		currentModule = result;
		retryCount = 0;

		if (currentModule != null) {

			currentModule.setmShowState(NetworkInfo.DetailedState.CONNECTING);

			refreshList();
			this.handler.removeMessages(6);
			this.handler.sendEmptyMessageDelayed(6, 15000L);
		}
	}

	/**
	 * Reacts to a state of the row that matches the active connection. On CONNECTED it may store
	 * EAP credentials, auto-login with saved credentials, open a status page or start the free/org
	 * flow, each path returning early. Otherwise it continues to update the visible row's
	 * description and buttons and copies the state onto the row and, when it is the chosen one,
	 * currentModule.
	 */
	private void updateScanResultState(ScanResultListItem item,
			NetworkInfo.DetailedState state) {
		if (state == DetailedState.CONNECTED && WifiUtils.isCurrentScanResultMatch(this,
                item.getScanResult().SSID, item.getScanResult().capabilities)) {
            if(loginButton != null&&Constant.FREE_SSID.equals(item.getScanResult().SSID)){
                    loginButton.setBackgroundResource(R.drawable.btn_login_selector);
                    loginButton.setEnabled(true);
            }
                String autoName = cmccManager2.getMperferce().last_connected_wifi;
                boolean checkCMCC = cmccManager2.getMperferce().auto_login_cmcc;
                boolean checkEDU = cmccManager2.getMperferce().auto_login_cmccedu;
                boolean checkCMCCWEB = cmccManager2.getMperferce().auto_login_cmccweb;
                // True when this row is the one the user asked to join: same network id as
                // currentModule, or same SSID and capabilities.
                boolean isInRemenber = (currentModule!=null&&(currentModule.getNetworkId() == item.getScanResult().getNetworkId()||(currentModule.SSID.equals(item.getScanResult().SSID)&&currentModule.capabilities.equals(item.getScanResult().capabilities))))?true:false;
                // CMCC with EAP: when the user picked it or the welcome flow targets it, its PEAP
                // credentials are copied into the CMCC login preferences when none are stored, and
                // its status page opens.
                if("CMCC".equals(item.getScanResult().SSID)&&"EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(item.getScanResult().capabilities))){
                    if((currentModule!=null&&currentModule.SSID.equals("CMCC") )
                            ||(!cmccManager2.isCheckPriorAndLoginAutoFinish()&&"CMCC".equals(autoName))){
                        String username = null;
                        if(!cmccManager2.getMperferce().encrypted_CMCC_PEAP_USERNAME.equals(""))
                            username = cmccManager2.getMperferce().encrypted_CMCC_PEAP_USERNAME;
                        String password = cmccManager2.getMperferce().encrypted_CMCC_PEAP_PASS;
                        if(username!=null&&password!=null){
                            // Only empty CMCC credentials are filled, so a stored CMCC login is
                            // never overwritten by the PEAP pair.
                            if(cmccManager2.getMperferce().encrypted_phone_num_cmcc.equals("")){
                                CMCCKeyValueList keyValues = new CMCCKeyValueList();
                                CMCCEntity entity = new CMCCEntity();
                                entity.setKey("encrypted_phone_num_cmcc");
                                entity.setValue(username);
                                keyValues.getUpdateList().add(entity);
                                CMCCEntity pass = new CMCCEntity();
                                pass.setKey("encrypted_password_cmcc");
                                pass.setValue(password);
                                keyValues.getUpdateList().add(pass);
                                ((CMCCApplication)getApplication()).updatePerferce(keyValues);
                            }
                        }
                        item.getScanResult().setmState(state);
                        handleConnectionChoice(item.getScanResult().SSID);
                        return;
                    } else if(expandIndex != -1&&connectedModule!=null&&"CMCC".equals(connectedModule.SSID)&&"EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(connectedModule.capabilities))){
                        expandableListView.collapseGroup(expandIndex);
                    }
                }else if("CMCC".equals(item.getScanResult().SSID)&&checkCMCC&&cmccManager2.getMperferce().encrypted_phone_num_cmcc.length()!=0&&
                                cmccManager2.getMperferce().encrypted_password_cmcc.length()!=0&&(isInRemenber||!cmccManager2.isCheckPriorAndLoginAutoFinish())){
                    // Open CMCC with auto-login on and both encrypted credentials stored logs in
                    // right away, as long as the user picked it or the welcome check is still
                    // running.
                    String encyname = cmccManager2.getMperferce().encrypted_phone_num_cmcc;
                    String encypsd = cmccManager2.getMperferce().encrypted_password_cmcc;
                    item.getScanResult().setmState(state);
                    connectWithCredentials(item.getScanResult().SSID, encyname, encypsd, "password_mode_static");
                    return;
                }else if("CMCC-EDU".equals(item.getScanResult().SSID)&&checkEDU&&cmccManager2.getMperferce().encrypted_phone_num_cmccedu.length()!=0&&
                                cmccManager2.getMperferce().encrypted_password_cmccedu.length()!=0&&(isInRemenber||!cmccManager2.isCheckPriorAndLoginAutoFinish())){
                    // CMCC-EDU follows the same auto-login rule with its own preference keys.
                    String encyname = cmccManager2.getMperferce().encrypted_phone_num_cmccedu;
                    String encypsd = cmccManager2.getMperferce().encrypted_password_cmccedu;
                    item.getScanResult().setmState(state);
                    connectWithCredentials(item.getScanResult().SSID, encyname, encypsd, "password_mode_static");
                    return;
                }else if("CMCC-AUTO".equals(item.getScanResult().SSID)){
                    // CMCC-AUTO behaves like CMCC EAP: its own credentials fill empty CMCC
                    // preferences, then its status page opens. If a different CMCC-AUTO panel is
                    // open, it is collapsed instead.
                    if((currentModule!=null&&currentModule.SSID.equals("CMCC-AUTO"))
                            ||(!cmccManager2.isCheckPriorAndLoginAutoFinish()&&"CMCC-AUTO".equals(autoName))){
                        String username = null;
                        if(!cmccManager2.getMperferce().encrypted_CMCC_AUTO_USERNAME.equals(""))
                            username = cmccManager2.getMperferce().encrypted_CMCC_AUTO_USERNAME;
                        String password = cmccManager2.getMperferce().encrypted_CMCC_AUTO_PASS;
                        if(username!=null&&password!=null){
                            if(cmccManager2.getMperferce().encrypted_phone_num_cmcc.equals("")){
                                CMCCKeyValueList keyValues = new CMCCKeyValueList();
                                CMCCEntity entity = new CMCCEntity();
                                entity.setKey("encrypted_phone_num_cmcc");
                                entity.setValue(username);
                                keyValues.getUpdateList().add(entity);
                                CMCCEntity pass = new CMCCEntity();
                                pass.setKey("encrypted_password_cmcc");
                                pass.setValue(password);
                                keyValues.getUpdateList().add(pass);
                                ((CMCCApplication)getApplication()).updatePerferce(keyValues);
                            }
                        }
                        item.getScanResult().setmState(state);
                        handleConnectionChoice(item.getScanResult().SSID);
                        return;
                    } else if(expandIndex != -1&&connectedModule!=null&&"CMCC-AUTO".equals(connectedModule.SSID)){
                        expandableListView.collapseGroup(expandIndex);
                    }
                } else if ((!Constant.FREE_SSID.equals(item.getScanResult().SSID) && !cmccManager2.getOrgSsidCache().containsKey(item.getScanResult().SSID)) || !isInRemenber) {
                    // Reached by every row except a free or org row the user picked. CMCC-WEB
                    // auto-login runs first; then a plain network the user picked opens its status
                    // page keyed as "level+SSID", for example "-55+HomeNet", and ends the welcome
                    // check.
                    if("CMCC-WEB".equals(item.getScanResult().SSID)&&checkCMCCWEB&&cmccManager2.getMperferce().encrypted_phone_num_cmccweb.length()!=0&&
                            cmccManager2.getMperferce().encrypted_password_cmccweb.length()!=0&&(isInRemenber||!cmccManager2.isCheckPriorAndLoginAutoFinish())){
                        String encyname = cmccManager2.getMperferce().encrypted_phone_num_cmccweb;
                        String encypsd = cmccManager2.getMperferce().encrypted_password_cmccweb;
                        item.getScanResult().setmState(state);
                        connectWithCredentials(item.getScanResult().SSID, encyname, encypsd, "password_mode_static");
                        return;
                    }
                    if (!Constant.FREE_SSID.equals(item.getScanResult().SSID)
                            && !"CMCC-AUTO".equals(item.getScanResult().SSID)
                            && !"CMCC-EDU".equals(item.getScanResult().SSID)
                            && !"CMCC".equals(item.getScanResult().SSID)
                            && !"CMCC-WEB".equals(item.getScanResult().SSID)
                            && !item.getScanResult().isRoaming()
                            && !cmccManager2.getOrgSsidCache().containsKey(item.getScanResult().SSID)
                            && isInRemenber){
                        LogUtil2.logInfo(logTag, "mywifi 链接上");
                        handleConnectionChoice(item.getScanResult().level+"+"+item.getScanResult().SSID);
                        if (!cmccManager2.isCheckPriorAndLoginAutoFinish()) {
                            if(autoName != null && autoName.equals(item.getScanResult().SSID)){
                                cmccManager2.setWellcomeNeedToExpandSSID(item.getScanResult().SSID);
                            }
                            cmccManager2.setIsWellcomCheckFinish(true);
                        }
                        return;
                    }
                } else if((Constant.FREE_SSID.equals(item.getScanResult().SSID) && !"".equals(cmccManager2.getMperferce().encrypted_free_phone_num))
                                ||(cmccManager2.getOrgStateCache().get(item.getScanResult().SSID)!=null
                                                && ((GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(item.getScanResult().SSID)).getPhone_num()!=null
                                                && !"".equals(((GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(item.getScanResult().SSID)).getPhone_num()))){
                    // Free or org rows with a stored phone number go through loadFreeBizState,
                    // which chooses between a video ad and a direct login; rows without one wait
                    // for the user.
                    LogUtil2.logInfo(logTag, " free org 非首次使用");
                    pendingModule = item.getScanResult();
                    loadFreeBizState();
                } else {
                    LogUtil2.logInfo(logTag, " free org 首次使用");
                }
                // After the free/org handling, the welcome expansion is requested for the SSID the
                // welcome flow targeted, and the welcome check is marked finished.
                if (!cmccManager2.isCheckPriorAndLoginAutoFinish()) {
                    if(autoName != null && autoName.equals(item.getScanResult().SSID)){
                        cmccManager2.setWellcomeNeedToExpandSSID(item.getScanResult().SSID);
                    }
                    cmccManager2.setIsWellcomCheckFinish(true);
                }
                
        }
		
		// This part runs for every state, including CONNECTED rows that matched none of the early
		// returns above.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			LogUtil2.logInfo(logTag, "wifiInfo=null");
			return;
		}
		CmccWifiUtils.logMessage("findWifiAndSetState DetailedState=" + state);		
		// States are folded into connecting and disconnected groups that select the row text
		// below.
		boolean isConnecting = (state == DetailedState.AUTHENTICATING)
				|| (state == DetailedState.CONNECTING)
				|| (state == DetailedState.OBTAINING_IPADDR);
		boolean isDisconnected = (state == DetailedState.DISCONNECTED)
				|| (state == DetailedState.DISCONNECTING)
				|| (state == DetailedState.FAILED)
				|| (state == DetailedState.SUSPENDED);
		
		// A drop while currentModule was connecting counts as a failure. retryCount grows only
		// after the welcome check, so drops during it do not block later states.
		if(currentModule!=null&&isDisconnected){
			DetailedState curState = currentModule.getmState();
			boolean connectingFail = ((curState == DetailedState.AUTHENTICATING)
					|| (curState == DetailedState.CONNECTING)
					|| (curState == DetailedState.OBTAINING_IPADDR));
			if(connectingFail){
			    if(cmccManager2.isCheckPriorAndLoginAutoFinish()){
			        retryCount++;
			    }
				if(retryCount>=1&&"CMCC-AUTO".equals(currentModule.SSID)){
					LogUtil2.logInfo(logTag, "auto连接失败，提示对话框2");
					selectAutoGroup(currentModule);
				}else if("CMCC".equals(currentModule.SSID)&&"EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(currentModule.capabilities))){
					LogUtil2.logInfo(logTag, "cmcc 自动认证  连接失败，提示对话框3");
					selectEapGroup(currentModule);
				}
			}
		}
		String ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());

		// Second match test used for the row text: equal network ids that also equal the active
		// connection's id, or the same SSID and capabilities.
		boolean isInRemenber = (currentModule!=null&&(currentModule.getNetworkId() == item.getScanResult().getNetworkId()&&
				wifiManager.getConnectionInfo().getNetworkId() == currentModule.getNetworkId()||(currentModule.SSID.equals(item.getScanResult().SSID)&&item.getScanResult().capabilities.equals(currentModule.capabilities))))?true:false;
		// Only rows on screen have views. The row is found by its SSID text plus a capabilities
		// text that contains the row's capabilities.
		for (int n = 0; n < expandableListView.getChildCount(); n++) {
			View childView = expandableListView.getChildAt(n);
			if(childView != null){
				View mainRoot = childView.findViewById(R.id.main_root);
				if( mainRoot!= null){
				TextView ssidview = (TextView) mainRoot.findViewById(R.id.wlan_ssid);
				TextView capabilityText = (TextView) mainRoot.findViewById(R.id.wlan_capability);
				String capabilityStr = capabilityText.getText().toString();
				if(item.getScanResult().SSID.equals(ssidview.getText().toString())&&capabilityStr.contains(item.getScanResult().capabilities)){					
					TextView descriptionView = (TextView) mainRoot.findViewById(R.id.wlan_ssid_desp);
					// Connecting with an active network id: shows the connecting text and disables
					// all three panel buttons so the user cannot start a second attempt.
					if (isConnecting && (wifiManager
							.getConnectionInfo().getNetworkId() != -1)&&isInRemenber) {
						
						descriptionView.setTextColor(getResources().getColor(
								R.color.color_329af3));
						descriptionView.setVisibility(View.VISIBLE);
						descriptionView
								.setText(getString(R.string.network_connecting));
						CmccWifiUtils.logMessage(getString(R.string.network_connecting)+logTag);
						LogUtil2.logInfo(logTag, "网络连接中... connectionIfo="
								+ wifiManager.getConnectionInfo());						
						if (primaryButton != null) {
							primaryButton.setBackgroundResource(R.drawable.btn_login_disable);
							primaryButton.setEnabled(false);
						}
						if (loginButton != null) {
							loginButton.setBackgroundResource(R.drawable.btn_login_disable);
							loginButton.setEnabled(false);
						}
						if (cancelButton != null) {
							cancelButton.setBackgroundResource(R.drawable.btn_login_disable);
							cancelButton.setEnabled(false);
						}
					} else if (isDisconnected && isInRemenber) {
						// A drop during connecting offers a reconnect. Portal-type SSIDs read as
						// disconnected, other networks as a failed connection.
						descriptionView.setTextColor(getResources().getColor(
								R.color.color_329af3));
						DetailedState curState = currentModule.getmState();
						if( (curState == DetailedState.AUTHENTICATING)
						|| (curState == DetailedState.CONNECTING)
						|| (curState == DetailedState.OBTAINING_IPADDR)){
							descriptionView.setVisibility(View.VISIBLE);
							if ("CMCC".equals(item.getScanResult().SSID)
									|| Constant.FREE_SSID.equals(item.getScanResult().SSID)
									|| "CMCC-EDU".equals(item.getScanResult().SSID) 
									|| cmccManager2.getOrgSsidCache().containsKey(item.getScanResult().SSID)
									|| "CMCC-WEB".equals(item.getScanResult().SSID) ) {
								descriptionView.setText("网络已断开，点击重新连接");
							} else {
								descriptionView.setText("网络连接失败，点击重新连接");
							}
						}						
					} else if ((state == DetailedState.CONNECTED)&ssid.equals(item.getScanResult().SSID)) {
						descriptionView.setTextColor(getResources().getColor(
								R.color.color_329af3));
						// Connected portal-type rows show login status: logged in, the free-SSID
						// hint, or text chosen by securityState (checking, unsafe, connecting,
						// ready, prepare). All other rows simply read connected.
						if (WifiUtils.isCurrentScanResultMatch(this, item.getScanResult().SSID, item.getScanResult().capabilities)) {
							descriptionView.setVisibility(View.VISIBLE);
							if (("CMCC".equals(item.getScanResult().SSID)
									&& "Open"
											.equals(WifiUtils.getSecurityTypeFromCapabilities(item.getScanResult().capabilities)))
									|| Constant.FREE_SSID.equals(item.getScanResult().SSID)
									|| "CMCC-EDU".equals(item.getScanResult().SSID) 
									|| item.getScanResult().isRoaming() 
									|| cmccManager2.getOrgSsidCache().containsKey(item.getScanResult().SSID)
									|| "CMCC-WEB".equals(item.getScanResult().SSID)) {
								if (item.getScanResult().isLogin) {
									// 已登陆，查看详情
									descriptionView.setText("网络已登录，点击查看详情");
								} else if(Constant.FREE_SSID.equals(item.getScanResult().SSID)){
									descriptionView.setTextColor(getResources().getColor(
											R.color.gray99));
									descriptionView.setText(Constant.FREE_SSID_HINT);
								} else {
									// 未登录
									// 若检测中，显示检测中提示
									if (securityState!=null && SecurityState.CHECKING == securityState) {
										descriptionView
												.setText(getString(R.string.security_checking));
									}
									// 若检测不安全，提示不安全
									else if (securityState!=null && SecurityState.UNSAFE == securityState) {
										descriptionView
												.setText(getString(R.string.unsafe));
									}
									// 若检测失败，提示网络连接中
									else if (securityState!=null && SecurityState.UNKNOW == securityState) {
										descriptionView
												.setText(getString(R.string.network_connecting));
										CmccWifiUtils.logMessage(getString(R.string.network_connecting)+"findWifiAndSetState");
										
									}
									// 若检测成功，提示准备好登录
									else if (securityState!=null && SecurityState.SAFE == securityState) {
										descriptionView
												.setText(getString(R.string.prepared_for_login));										
									}					
									else if (securityState!=null && SecurityState.UNCHECK == securityState) {
										descriptionView
												.setText(getString(R.string.prepare_to_login));										
									}
									// The Wi-Fi status-bar notification is cancelled while a
									// portal row waits for login.
									NotificationHelper.cancelNotification(this,R.drawable.status_bar_switch_apps_wifi_on);
								}
							} else {
								descriptionView.setText("网络已连接");
							}
						}
					}
				}
			}
			}

		}		
		// The row always records the state; currentModule records it only when this row is the
		// chosen one.
		item.getScanResult().setmState(state);
		if(isInRemenber){
			currentModule.setmState(state);
		}
	}	
	
	private long lastOnClickTime = 0L;	
	/**
	 * Clicks within 300 ms of the previous one are dropped and restart the window, so taps every
	 * 200 ms never pass. When checkLoginPrerequisites reports a blocker (it has already shown a
	 * toast or the SMS dialog), only the click is reported; otherwise UserSignInDateActivity
	 * opens.
	 */
	private void onCheckInClicked() {
		// 忽略300毫秒内的重复点击
		if (System.currentTimeMillis() - this.lastOnClickTime < 300) {
			this.lastOnClickTime = System.currentTimeMillis();
			return;
		}
		this.lastOnClickTime = System.currentTimeMillis();		
		if (this.checkLoginPrerequisites()) {			
			CmccWifiUtils.reportEvent(this, "click_checkin_network",
					new String[] {
							checkinName});
			this.cmccManager
					.mobClickAgentOnEvent(
							this,
							"click_checkin_network",
							new String[][] { { "phoneNum",
									checkinName } });
		} else{
			Intent intent = new Intent(WLANSelectorActivity.this, UserSignInDateActivity.class);
			startActivity(intent);
		}
	}
    private ExpandableListView wifiListView;
    private DNSResultReceiver dnsReceiver;
    private ImageView settingImageView;
    private ImageView wifiSwitchImageView;
    private ImageView checkinImageView;
    private ImageView scoreImageView;
    /**
     * Alias of broadcastReceiver, which is declared above and so already initialized here.
     * Registration, the MainActivity hand-off and unregistration all use this name.
     */
    private final BroadcastReceiver headlineReceiver = broadcastReceiver;
    /**
     * Requests the advert area at most once per instance. advertShown is set when message 110 brings
     * an answer, so until then every onResume sends a new request.
     */
    public void loadAdverts(){
        if (advertShown)
            return;
        List<ReqPushBizMsgModule> modules = new ArrayList<ReqPushBizMsgModule>();
        ReqPushBizMsgModule reqPushBizMsgModule = new ReqPushBizMsgModule();
        // A single request for one resource code; the callback reads the answer list under the
        // same key.
        reqPushBizMsgModule.resourceCode = "CP0230000006";
        reqPushBizMsgModule.lastTime = "";
        modules.add(reqPushBizMsgModule);
        String ssid = WifiUtils.getConnectedSsid(this);
        PushMarketingManager pushMarketingManager = new PushMarketingManager();

        PushMarketingManager.PushBizCallback callback = new PushMarketingManager.PushBizCallback() {

            @Override
            public void onPushResult(ResponseHeader header, Map<String, List> bizData) {
                // A missing header or a non-zero code counts as failure and leaves advertShown
                // false, so the next refreshList or onResume asks again.
                if(header == null ||  header.getCode() != 0){
                    cmccManager.mobclickAgentOnEvent(WLANSelectorActivity.this, "activities_get_advert_area_failure", null);
                    CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "activities_get_advert_area_failure", new String[] { "" });
                    MobileAgent.onEvent(WLANSelectorActivity.this,"activities_get_advert_area_failure");
                    return;
                }
                if (bizData != null) {
                    cmccManager.mobclickAgentOnEvent(WLANSelectorActivity.this, "activities_get_advert_area_success", null);
                    MobileAgent.onEvent(WLANSelectorActivity.this,"activities_get_advert_area_success");
                    CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "activities_get_advert_area_success", new String[] { "" });
                    // advertList is cleared and refilled in place, so the same list object goes to
                    // message 110 and the JSON cache.
                    advertList.clear();
                    List advertItems = bizData.get("CP0230000006");
                    if (advertItems != null && advertItems.size() > 0) {
                        for (int i = 0; i < advertItems.size(); i++) {
                            FreeBizModule freeBizModule = (FreeBizModule)advertItems.get(i);
                            ScoreActivitesAdvert advert = new ScoreActivitesAdvert();
                            advert.setImgDesc(freeBizModule.getImgTitle());
                            LogUtil2.logError("WLANSelect",freeBizModule.getImgTitle());
                            advert.setImgUrl(freeBizModule.getImgURL(WLANSelectorActivity.this));
                            advert.setImgWebUrl(freeBizModule.getImgLink());
                            advert.setActivityCode(freeBizModule.getActivityCode());
                            advert.setImptabId(freeBizModule.getImptabId());
                            advert.setImpmedId(freeBizModule.getImpmedId());
                            advert.setImpbuyerId(freeBizModule.getImpbuyerId());
                            advertList.add(advert);

                        }
                    }
                    // Handing the list to message 110 moves the cache write and the adapter setup
                    // onto the handler's thread.
                    handler.sendMessage(handler.obtainMessage(110, advertList));
                }
            }
        };
        pushMarketingManager.startVideoRequest(this, cmccManager.getCmccState(), preferenceConfig, modules, callback, ssid,false,"");
    }

    /**
     * Sticky EventBus subscriber, so a result posted before onStart registered still arrives. It
     * replaces geekWifiList with the parsed JSON array. A parse error stops at the failing element
     * and keeps the entries parsed before it. The new list is used by the next groupScanResults.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void geekResult(GeekQueryResultBean bean) {
        if (geekWifiList == null) {
            geekWifiList = new ArrayList<>();
        }
        geekWifiList.clear();
        String content = bean.getContent();
        LogUtil2.logInfo(logTag, "接受到了CMCCService传递的数据：" + bean.getContent());
        try {
            JSONArray array = new JSONArray(content);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    GeekQueryWifiBean wifiBean = new GeekQueryWifiBean();
                    wifiBean.setQuality(object.getInt("quality"));
                    wifiBean.setBssid(object.getString("bssid"));
                    wifiBean.setSsid(object.getString("ssid"));
                    wifiBean.setWifiLevel(object.getInt("wifiLevel"));
                    wifiBean.setWifiType(object.getInt("wifiType"));
                    wifiBean.setSecurityType(object.getInt("securityType"));
                    geekWifiList.add(wifiBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private LinearLayout wlanListMain;
    private AutoScrollViewPager viewPager;

    /**
     * initViews must run before the pager lookups because it inflates the header that holds the
     * view pager; gson is created last, before onResume first reads the advert cache.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.logInfo(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        // 关闭标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_wlan_selector);

        initViews();
        viewPager = (AutoScrollViewPager) advertView.findViewById(R.id.viewpager);
        advertViewPager = viewPager.getViewPager();
        gson = new Gson();
    }

    /**
     * Get and set all the views
     */
    private void initViews() {
        // Wires every view and receiver. It registers the DNS, Wi-Fi and SMS receivers, takes the
        // shared manager, marks this page and the foreground run state, clears the mask
        // preference, and calls updateLogoVisibility, which attaches the list listeners and
        // performs the first refreshList.
        dnsReceiver = new DNSResultReceiver();
        IntentFilter dnsFilter = new IntentFilter();
        dnsFilter.addAction("action_dns_checking");
        dnsFilter.addAction("action_dns_safe");
        dnsFilter.addAction("action_dns_unsafe");
        dnsFilter.addAction("action_dns_uncheck");
        registerReceiver(dnsReceiver, dnsFilter);

        // Preferences are taken from the manager, so later changes made through updatePerferce can
        // be seen through preferenceConfig.
        cmccManager = ((CMCCApplication)getApplication()).getCMCCManager();
        preferenceConfig = cmccManager.getMperferce();

        emptyView = findViewById(R.id.open_wlan);

        checkinDialog = new CheckinDialogFragment();
        // Both fields refer to one view; handler messages use bannerView and the click listener is
        // set through checkinImageView.
        bannerView = checkinImageView = (ImageView)findViewById(R.id.check_in_entry);
        checkinImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click with the type-5 account name. When checkLoginPrerequisites
                // reports a blocker, it stops; otherwise onCheckInClicked runs, which debounces
                // and checks the prerequisites again.
                String loginName = AccountProvider.getInstance(getApplication()).getAccountOfType(5).getName();
                MobileAgent.onEvent(WLANSelectorActivity.this, "click_checkin_network");
                CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "click_checkin_network", new String[] { loginName });
                cmccManager.mobClickAgentOnEvent(WLANSelectorActivity.this, "click_checkin_network", new String[][] { { "phoneNum",
                        loginName } });

                if (checkLoginPrerequisites()) {
                    return;
                }
                onCheckInClicked();
            }
        });

        wlanListMain = (LinearLayout)findViewById(R.id.wlan_list_main);
        // Measured here as the reference height for every later keyboard-open test.
        fullHeight = getVisibleHeight();

        scoreImageView = (ImageView)findViewById(R.id.small_logo);
        expandableListView = wifiListView = (ExpandableListView)findViewById(R.id.wlan_list);

        // The header is inflated without a parent and added to the list; onCreate later finds the
        // advert pager inside it.
        advertView = LayoutInflater.from(this).inflate(R.layout.listview_header, null);
        wifiListView.addHeaderView(advertView);
        wifiListView.setSelector(android.R.color.transparent);
        wifiListView.setGroupIndicator(null);
        wifiListView.setCacheColorHint(0);
        wifiListView.setDividerHeight(0);
        wifiListView.setVerticalFadingEdgeEnabled(false);
        // Enables the long-press menu that onCreateContextMenu builds for group rows.
        registerForContextMenu(wifiListView);

        Button hotButton = (Button)findViewById(R.id.wlan_show_hotinfo);
        hotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Activity parentActvity = getParent();
                // The hot-spot list opens only when this activity sits in a WLANActivityGroup
                // under MainActivity; otherwise the tap does nothing.
                if (parentActvity instanceof WLANActivityGroup && parentActvity.getParent() instanceof MainActivity) {
                    cmccManager2.mobclickAgentOnEvent(WLANSelectorActivity.this, "noCmccHotQuery", null);
                    MobileAgent.onEvent(WLANSelectorActivity.this, "noCmccHotQuery");
                    CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "noCmccHotQuery", new String[] { "" });
                    Intent intent = new Intent(WLANSelectorActivity.this, HotAroundListActivity.class);
                    WLANSelectorActivity.this.startActivity(intent);
                }
            }
        });

        headline = (CMCCHeadline)findViewById(R.id.headline);
        String is_open_headline = preferenceConfig.isOpenHeadline;
        // A headline preference value of "0" hides the headline strip; null or any other value
        // keeps it.
        if (is_open_headline != null && is_open_headline.equals("0")) {
            headline.setVisibility(View.GONE);
        }
        headline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Headline taps are forwarded as a StringHolder event on the default EventBus.
                EventBus.getDefault().post(new StringHolder());
            }
        });


        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        autoConnectEnabled = getIntent().getBooleanExtra("isWelcomeNext", false);
        getIntent().removeExtra("isConfig");
        getIntent().removeExtra("isChangeNetwork");
        getIntent().removeExtra("cmcc_auto_conn");

        manager = cmccManager2 = ((CMCCApplication)getApplication()).getCMCCManager();
        advertReporter = new WlanServiceClient();
        cmccManager2.getCmccState().setLastPage(ConstantDefine.PAGE_WLAN_SELECTOR);
        cmccManager2.getCmccState().setRunState(ConstantDefine.RUN_STATE_FOREGROUND);
        currentPage = "expandable_page";
        updateLogoVisibility();
        registerReceiver(headlineReceiver, broadcastFilter);
        ((MainActivity)getParent().getParent()).setWifiReceiver(headlineReceiver);
        // Clears is_show_mask the first time this screen is created with it set, so later
        // creations see it false.
        if (cmccManager2.getMperferce().is_show_mask) {
            CMCCKeyValueList keyValueList = new CMCCKeyValueList();
            CMCCEntity entity = new CMCCEntity();
            entity.setKey("is_show_mask");
            entity.setValue(false);
            keyValueList.getUpdateList().add(entity);
            ((CMCCApplication)this.getApplication()).updatePerferce(keyValueList);
        }

        IntentFilter smsFilter = new IntentFilter();
        // Highest priority so this receiver gets the SMS before lower-priority receivers;
        // registration failures are swallowed and SMS filling is then simply absent.
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        try {
            registerReceiver(smsReceiver, smsFilter);
        } catch (Exception ignored) {
        }

        settingImageView = (ImageView)findViewById(R.id.iv_setting);
        settingImageView.setOnClickListener(this);
        advertImage = wifiSwitchImageView = (ImageView)findViewById(R.id.wifi_switch);
        wifiSwitchImageView.setOnClickListener(this);
        findViewById(R.id.open_wifi).setOnClickListener(this);
        // Requires an account of type 5 to exist, because getName is called on the result without
        // a null check.
        checkinName = AccountProvider.getInstance(this).getAccountOfType(5).getName();
    }


     /**
      * Main-thread EventBus handler for news. It expects at least eight entries and turns the
      * first eight into headlines; the headline strip receives them only the first time, the list
      * adapter every time.
      */
     @Subscribe(threadMode = ThreadMode.MAIN)
     public void onEvent(NewsListHolder holder) {
         List <HeadlineBean> data = new ArrayList<>();
         for(int i = 0; i < 8; i++){
             data.add(new HeadlineBean(holder.newsList.get(i).getTitle(),holder.newsList.get(i).getUrl()));
         }
         if (autoScan) {
             headline.setData(data);
             autoScan = false;
         }

         listAdapter.setHeadlines(data);
    }

    /**
     * @see android.support.v4.app.FragmentActivity#onStart()
     */
    @Override
    protected void onStart() {
        // Registers here and unregisters in onStop, so news and geek events reach only a started
        // activity; the sticky geek result posted in between is delivered on the next start.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the advert adapter from the cached JSON when none exists yet and starts a headline
     * load. Then it marks a module whose connection went away while paused as disconnected,
     * refreshes the list and check-in state, re-reads the DNS result, syncs the switch icon,
     * refreshes again and asks for adverts. Exceptions are printed and swallowed, so a failure
     * skips the remaining steps.
     */
    @Override
    protected void onResume() {

        Type type = new TypeToken<List<ScoreActivitesAdvert>>() {
        }.getType();
        String advJson = SharedPrefs.getString(this, "adv", null);
        if(advJson != null) {
            List<ScoreActivitesAdvert> cachedAdvertList = gson.fromJson(advJson, type);

            if(null == advertAdapter){
                advertAdapter = new AdvertViewPagerAdapter(this, cachedAdvertList, advertViewPager, advertClickListener);
            }
        }
        CmccWifiUtils.loadHeadlines(cmccManager);

        try {
            super.onResume();
            MobileAgent.onResume(this);
            if (cmccManager2 != null) {
                paused = "1".equals(cmccManager2.getMperferce().use_umeng);
                cmccManager2.getCmccState().setRunState(ConstantDefine.RUN_STATE_FOREGROUND);
                if (paused) {
                    MobclickAgent.onResume(this);
                }
                ((WLANActivityGroup)this.getParent()).initDetectorView();
                // A module still flagged as connected that no longer matches the active connection
                // is reset, so the list does not show a stale connection after returning.
                if (currentModule != null && currentModule.isConn
                        && !WifiUtils.isCurrentScanResultMatch(this, currentModule.SSID, currentModule.capabilities)) {
                    currentModule.setmState(NetworkInfo.DetailedState.DISCONNECTED);
                    currentModule.isConn = false;
                }

                refreshList();
                refreshCheckinState();

                initDNSResultDisplay();
                updateWifiSwitchIcon();
                refreshList();
                loadAdverts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logInfo(logTag, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil2.logInfo(logTag, "onStop");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Height of the window area not covered by system bars or the soft keyboard; it shrinks when
     * the keyboard opens.
     */
    private int getVisibleHeight() {
        Rect rect = new Rect();
        wlanListMain.getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * Toggles the soft keyboard only when it seems open. Example: fullHeight 1800 and visible 1100
     * differ by 700, above 1800 / 3 = 600, so it toggles; visible 1500 differs by 300 and nothing
     * happens.
     */
    public void toggleKeyboard() {
        if (fullHeight - getVisibleHeight() > fullHeight / 3) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs on the thread refreshList starts when Wi-Fi is first seen off. Every second while Wi-Fi
     * stays off, it closes an open keyboard or recurses. lastTryCount caps the rounds at 60, so
     * the wait lasts about a minute at most, and it ends as soon as Wi-Fi comes on.
     */
    public void waitAndToggleKeyboard() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!wifiManager.isWifiEnabled() && lastTryCount < 60) {
            lastTryCount++;
            if (fullHeight - getVisibleHeight() > fullHeight / 3) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                waitAndToggleKeyboard();
            }
        }
    }


    /**
     * Removing every handler message and Runnable here drops the 15 s connect timeout and any
     * queued message-11 login, and they are not re-sent on resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobileAgent.onPause(this);
        handler.removeCallbacksAndMessages(null);
        LogUtil2.logInfo("XZZ_TEST", "WLANSelectorActivity---onPause()---移除套餐查询");
        if (paused) {
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Unregistration runs in separate try blocks so a failure with the first pair still lets the
     * SMS receiver be removed.
     */
    @Override
    protected void onDestroy() {
        LogUtil2.logInfo(logTag, "onDestroy");
        super.onDestroy();
        try {
            unregisterReceiver(headlineReceiver);
            if (dnsReceiver != null)
                unregisterReceiver(dnsReceiver);
        } catch (Exception ignored) {
        }
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * When the manager's check answers true for Back, the key is not passed to super, so the
     * default back handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && cmccManager2.subPageKeyDownBack_isNeedSuperKeyDown(keyCode)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Besides the logo, it attaches the list listeners and performs the first refresh, so it must
     * run after the list view has been found.
     */
    private void updateLogoVisibility() {
        if ("expandable_page".equals(currentPage)) {
            scoreImageView.setVisibility(View.VISIBLE);
        } else {
            scoreImageView.setVisibility(View.GONE);
        }
        setListListeners();
        refreshList();
    }

    private void hideListView() {
        wifiListView.setVisibility(View.GONE);
    }
	private LinearLayout listLayout;

	/**
	 * Installs scroll, collapse, expand and click listeners. Collapse and expand keep expandIndex
	 * in step with the list; the click listener decides between connecting, asking to switch
	 * networks, and expanding a panel.
	 */
	private void setListListeners() {
		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a touch scroll closes the keyboard when it is open.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					toggleKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		expandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						// Collapsing any group clears expandIndex and the private AP panel and
						// closes the keyboard. When org SSID data was just imported, the flag is
						// cleared and a login-finish broadcast makes handleWifiIntent refresh the
						// list.
						expandIndex = -1;
						LogUtil2.logInfo(logTag, "onGroupCollapse  set expandIndex="+expandIndex);
						setPrivateApLoginView((PrivateApLoginView) null);
						
						toggleKeyboard();
						
						if(OrgSsidHelper.orgSsidInitialized){
							LogUtil2.logInfo("OrgSSIDHelper","发现第一次使用 倒入了政企数据，合上列表的时候，刷新");
							OrgSsidHelper.orgSsidInitialized = false;
							Intent loginFinishAction = new Intent();
							loginFinishAction
									.setAction(ConstantDefine.actionLoginFinish);
							sendBroadcast(loginFinishAction);
						}
						
					}
				});

		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						LogUtil2.logInfo(logTag, "onGroupExpand  set expandIndex="+groupPosition);
						expandIndex = groupPosition;
						// Message 10 focuses the new panel's edit field 1 s later.
						handler.sendEmptyMessageDelayed(10, 1000L);
					}
				});

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Always consumes the click by returning true, so the list never expands on its own;
			// expansion happens only through onGroupClick2 or toggleConfigGroup.
			@Override
			public boolean onGroupClick(final ExpandableListView parent, View v,
					final int groupPosition, long id) {

				if (listAdapter == null) {
					return true;
				}
				
				if(groupPosition > listAdapter.getGroupCount()){
					refreshList();
					return true;
				}
				
				ScanResultListItem resultListItem = (ScanResultListItem) listAdapter
						.getGroup(groupPosition);
				if(resultListItem == null){
					return true;
				}
				final MScanResultModule module = resultListItem.getScanResult();
				// Separator rows ignore taps.
				if (module instanceof NullScanResultModule) {
					return true;
				}
				
				if(module.SSID.equals(Constant.freeSsid)){
					MobileAgent.onEvent(WLANSelectorActivity.this, "cmcc_free_click");
					MobclickAgent.onEvent(WLANSelectorActivity.this, "cmcc_free_click");
					CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "cmcc_free_click", new String[]{""});
				}
				
				if (!module.SSID.equals(Constant.freeSsid) && !module.SSID.equals("CMCC") && !module.SSID.equals("CMCC-EDU") 
						&& !module.SSID.equals("CMCC-WEB")) {
					MobileAgent.onEvent(WLANSelectorActivity.this, "other_ssid_click");
					MobclickAgent.onEvent(WLANSelectorActivity.this, "other_ssid_click");
					CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "other_ssid_click", new String[]{""});
				}

				// The ssidClick analytics event groups every SSID that is not an operator, org,
				// free or roaming network under one label.
				HashMap<String, String> userConnectMap = new HashMap<String, String>();
				if (!("CMCC".equals(module.SSID)) && !(Constant.freeSsid.equals(module.SSID))
						&& !("CMCC-AUTO".equals(module.SSID)) && !("CMCC-EDU".equals(module.SSID))
						&& !(cmccManager2.getOrgSsidCache().containsKey(module.SSID)) && !module.isRoaming() && !"CMCC-WEB".equals(module.SSID)) {
					userConnectMap.put("ssidName", "其他SSID");
				} else {
					userConnectMap.put("ssidName", module.SSID);
				}

				cmccManager2.mobclickAgentOnEvent(WLANSelectorActivity.this, "ssidClick",userConnectMap);

				MobileAgent.onEvent(WLANSelectorActivity.this, "ssidClick");
				CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "ssidClick",new String[]{""});
				
				// Free and org rows remember the module for the later login and upload a connect
				// event carrying a phone number: the manager's number for free, the org record's
				// phone for org, or an empty string.
				if (Constant.freeSsid.equals(module.SSID) || cmccManager2.getOrgSsidCache().containsKey(module.SSID)) {
					pendingModule = module;
					EventInfoModule eventInfo = new EventInfoModule();
					eventInfo.setInfId("cmccfreeConnect");
					eventInfo.setEventId("-1");
					String phoneNum = "";
					if (Constant.freeSsid.equals(module.SSID)) {
						phoneNum = CmccWifiUtils.getPhoneNumber(cmccManager2);
					} else {
						GovBusinessStatusModule govStatusModule = (GovBusinessStatusModule) cmccManager2
								.getOrgStateCache().get(module.SSID);
						if (govStatusModule != null) {
							phoneNum = govStatusModule.getPhone_num();
						}
					}
					
					EventInfoModule.uploadEventInfo(WLANSelectorActivity.this,
							module.SSID, phoneNum, eventInfo, null, null, null);

				}
				// 如果要展开的ScanResult就是刚才展开的ScanResult，那就直接调用另外一个方法处理
				if (expandIndex == groupPosition) {
					return onGroupClick2(groupPosition, module);
				}

				String connectedAp = WifiUtils.getConnectedSsid(WLANSelectorActivity.this);
				boolean isCurrentScanResultMatch = WifiUtils.isCurrentScanResultMatch(WLANSelectorActivity.this,module.SSID, module.capabilities);
				boolean dialogShown;
				// Another SSID is connected. The switch dialog appears when the connected network
				// is not a portal, free, org or roaming one, or when the app's connection state
				// marks it connected; everything else connects straight away, using the geek
				// online call for flagged rows.
				if (connectedAp != null && !connectedAp.equals(module.SSID)) {
					
					ScanResult selectedScanResult = null;
					for (ScanResult sr : scanResults) {
						if (connectedAp.equals(sr.SSID)) {
							selectedScanResult = sr;
							break;
						}
					}
					
					if ((!connectedAp.equals("CMCC") || !"Open".equals(WifiUtils.getSecurityTypeFromCapabilities(module.capabilities)))
									&& !connectedAp.equals("CMCC-EDU")
									&& !connectedAp.equals(Constant.freeSsid)
									&& !cmccManager2.getOrgSsidCache().containsKey(connectedAp)
									&& !RoamingTools.isRoamingScanResult(WLANSelectorActivity.this, selectedScanResult) && !connectedAp.equals("CMCC-WEB")
									|| cmccManager2.getCmccState().getmConnState().isConnected(WLANSelectorActivity.this,connectedAp))
					{
						// Only targets with a saved matching config or open security get the
						// confirmation. Yes clears the app's initialized flag, starts the join and
						// may expand the row.
						if (WifiUtils.findConfigBySsidAndSecurity(wifiManager, module.SSID, module.capabilities) != null
								|| WifiUtils.getModuleSecurityType(module).equals("Open")) {
							
							// 先connnectedAp,再SSID
							showMessageDialog(
									module.SSID,
									getString(R.string.conn_tips)
											.replace("$source", connectedAp)
											.replace("$goal", module.SSID),
											true,
									getString(R.string.yes),
									getString(R.string.no),
									new RetryListener() {
								
										@Override
										public void onRetry() {
											CMCCApplication cmccApplication = (CMCCApplication) getApplication();
											cmccApplication.initialized = false;
											handleItemClick(module);
											onGroupClick2(groupPosition, module);
										}
			
										@Override
										public void onGiveUp() {
			
										}
			
									}).show();
							// A shown dialog stops the listener from expanding now; expansion
							// waits for the dialog's Yes.
							dialogShown = true;
			
						} else {
							// Without a config or open security, geek rows go online through the
							// service and skip expansion entirely.
							if (module.isGeekWifi()) {
								LogUtil2.logInfo(logTag, "调用geek的上线接口  。。。。。。。。。1111111");
								connectGeekWifi(module);
								return true;
							}
							handleItemClick(module);
							dialogShown = false;
						}
					} else {
						if (module.isGeekWifi()) {
							LogUtil2.logInfo(logTag, "调用geek的上线接口  。。。。。。。。。1111111");
							connectGeekWifi(module);
							return true;
						}
						handleItemClick(module);
						dialogShown = false;
					}
				} else {
					// Tapping the row of the network already connected goes straight to
					// handleItemClick, which chooses the status page or the login path.
					if (connectedAp != null && isCurrentScanResultMatch) {
						LogUtil2.logInfo(logTag,"connectedAp:" + connectedAp + " SSID:" + module.SSID);
						handleItemClick(module);
					} else {
						if (module.isGeekWifi()) {
							LogUtil2.logInfo(logTag, "调用geek的上线接口  。。。。。。。。。2222222");
							connectGeekWifi(module);
							return true;
						}
						handleItemClick(module);
					}
					dialogShown = false;
				}
				
				// Expansion is tried only when no dialog is pending.
				return dialogShown || onGroupClick2(groupPosition, module);
			}
		});
	}

	/**
	 * Marks a row view as connecting: shows the connecting text and spins its right icon with a
	 * linear rotation. stopWifiAnimation clears the animation.
	 */
	public void startAnimation(View v) {
		ImageView image = (ImageView) v.findViewById(R.id.right_icon);

		TextView tipText = (TextView) v.findViewById(R.id.wlan_ssid_desp);
		tipText.setTextColor(getResources().getColor(R.color.color_329af3));
		tipText.setVisibility(View.VISIBLE);
		tipText.setText(getString(R.string.network_connecting));

		image.setImageResource(R.drawable.loading);
		Animation roateAnimation = AnimationUtils.loadAnimation(this,R.anim.roate);
		LinearInterpolator lir = new LinearInterpolator();
		roateAnimation.setInterpolator(lir);
		image.setAnimation(roateAnimation);
	}
	
	/**
	 * Asks the background service to bring the network online, passing SSID, BSSID and security
	 * type. The callback sends message 200 on success and 201 on failure, with the module
	 * attached. The module becomes currentModule right away, arming the 15 s timeout, and the rows
	 * are refilled on the next loop. A failed service call is printed and the rest is skipped.
	 */
	private void connectGeekWifi(final MScanResultModule module){
		CommonHelper.getInstance().recordEvent(
				this, "geek_free_wifi_online_click",
				"", null);
		
		LogUtil2.logInfo(logTag, "调用geek的上线接口  。。。。。。。。。。。。。");
		CMCCApplication cmccApplication = (CMCCApplication) getApplication();
		cmccApplication.initialized = false;
		Bundle bundle = new Bundle();
		bundle.putString("ssid", module.SSID);
		bundle.putString("bssid", module.BSSID);
		bundle.putInt("security", module.getSecurityType());
		try {
			CMCCApplication.sharedApp.getCmccService().geekOnline(bundle, new IGeekOnlineCallback.Stub() {
				
				@Override
				public void onSuccess() throws RemoteException {
					Message message = new Message();
					message.obj = module;
					message.what = 200;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailed() throws RemoteException {
					Message message = new Message();
					message.obj = module;
					message.what = 201;
					handler.sendMessage(message);
				}
			});
			
			ConstantDefine.loggedIn = true;
			setCurrentScanResult(module);
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					refreshScanResults();					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	// 刷新列表
	public synchronized void refreshList() {
		// Central redraw. Airplane mode without Wi-Fi use hides the list; Wi-Fi off empties the
		// list and shows the prompt; Wi-Fi on starts a scan and either updates states in place
		// while a panel is open or regroups the scan results. Every call also retries the advert
		// request until one answer has arrived. Exceptions are printed and ignored.
		loadAdverts();
		if (currentModule != null) {
			LogUtil2.logInfo(logTag, "setEnableNetscanResult state="+currentModule.getmState()+"  showState="+currentModule.getmShowState());
		}
		// The stamp that the 3 s throttles in handleWifiIntent and updateConnectionState measure
		// from.
		cmccManager2.lastUpdateLisviewTime = System.currentTimeMillis();
		try {
			ContentResolver contentResolver = getContentResolver();
			// Airplane mode hides the list unless the manager allows Wi-Fi in airplane mode; the
			// welcome expansion request is dropped.
			if (Settings.System.getInt(contentResolver, "airplane_mode_on", 0) == 1 && !CMCCManager.is_wifiUseable_onAirplane) {
				((WLANActivityGroup) getParent()).onWifiScanned();
				hideListView();
				cmccManager2.resetNeedToExpandSSID();
				return;
			}

			// Wi-Fi off: the list stays visible but empty, with the prompt above it, and the
			// adapter is created on first use.
			if (!wifiManager.isWifiEnabled()) {
				((WLANActivityGroup) getParent()).onWifiScanFailed();
				cmccManager2.resetNeedToExpandSSID();
				// Only the first Wi-Fi-off refresh in a row starts the keyboard-wait thread; later
				// refreshes keep counting until Wi-Fi comes back.
				pageIndex++;
				if (pageIndex == 1) {
					lastTryCount = 0;
					new Thread(new Runnable() {

						@Override
						public void run() {
							waitAndToggleKeyboard();
						}
					}).start();
				}
				if(WifiUtils.isMobileDataActive(this)){
					LogUtil2.logInfo(logTag, "正在使用数据网络");
					expandableListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.VISIBLE);
					setListLayoutFullHeight(false);
					if (listItems != null) {
						listItems.clear();
					} else {
						listItems = new ArrayList<ScanResultListItem>();
					}
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					} else {
						listAdapter = new WLANListAdapter(this, cmccManager2);
						listAdapter.setScanResults(listItems);
						expandableListView.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					}
				}else{
					LogUtil2.logInfo(logTag, "未使用数据网络");
					expandableListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.VISIBLE);
					setListLayoutFullHeight(false);
					if (listItems != null) {
						listItems.clear();
					} else {
						listItems = new ArrayList<ScanResultListItem>();
					}
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					} else {
						listAdapter = new WLANListAdapter(this, cmccManager2);
						listAdapter.setScanResults(listItems);
						expandableListView.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					}
				}
			} else {
				LogUtil2.logInfo(logTag, "wifi可用");
				pageIndex = 0;
				
				// startScan only requests a new scan. getScanResults returns the last finished
				// scan, and the SCAN_RESULTS_AVAILABLE broadcast leads to the next refresh.
				wifiManager.startScan();
				scanResults = wifiManager.getScanResults();
				emptyView.setVisibility(View.GONE);
				setListLayoutFullHeight(true);
				String connectedAp = WifiUtils.getConnectedSsid(this);
				// With a panel open, the rows are not rebuilt, so the open group keeps its
				// position; only network ids and connection and login flags are refreshed in
				// place.
				if (expandIndex != -1) {
					LogUtil2.logInfo(logTag, "正在展开某个网络，不重置列表，只改变连接状态");
					if (scanResults != null && scanResults.size() > 0) {
						((WLANActivityGroup) getParent()).refreshDetector();
						expandableListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						setListLayoutFullHeight(true);
						if (listAdapter != null) {
							refreshGroupStates();
							listAdapter.notifyDataSetChanged();
						}
					}

					// A private AP panel whose SSID just became connected, or just stopped being
					// connected, is redrawn with connectedModule's new connection flag.
					if (privateApLoginView != null) {
						boolean connectedFlag = (privateApLoginView.getSsid().equals(connectedAp)) && !privateApLoginView.isConneted();
						boolean disconnectedFlag = !(privateApLoginView.getSsid().equals(connectedAp)) && privateApLoginView.isConneted();
						if (connectedFlag || disconnectedFlag) {
							// 无论是拧换成了连接状态还是断开连接状态，都要更新面板控制区域
							LogUtil2.logInfo(logTag, "update extend");
							connectedModule.isConn = (privateApLoginView.getSsid().equals(connectedAp));
							 privateApLoginView.updateView(connectedModule);
							privateApLoginView.postInvalidate();
						}
					}
					if (cmccAutoLoginView != null) {
						cmccAutoLoginView.updateView(connectedModule);
						cmccAutoLoginView.invalidate();
					}
					if (cmccPeaLoginView != null) { 
						cmccPeaLoginView.updateView(connectedModule);
						cmccPeaLoginView.invalidate();
					}
					// The welcome expansion request is dropped because a panel is already open.
					cmccManager2.resetNeedToExpandSSID();
					
					// After a portal login, open panels collapse: CMCC-WEB when its stored state
					// is 51, or when pre-login is 0 (then its status page also opens); open CMCC,
					// free and org SSIDs when pre-login is 0 and the long-press row is not the
					// same SSID.
					if(connectedModule.SSID.equals("CMCC-WEB") && cmccManager2.getMperferce().cmccs_login_state_web == 51){
						expandableListView.collapseGroup(expandIndex);
					}
					
					if(cmccManager2.getCmccState().getPerLoginResult() == 0 && connectedModule != null){
						if(connectedModule.SSID.equals("CMCC-WEB")){
							expandableListView.collapseGroup(expandIndex);
							handleConnectionChoice(connectedModule.SSID);
						}
						if (connectedModule.SSID.equals("CMCC") && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(connectedModule.capabilities))
								&& (cachedModule == null || !"CMCC".equals(cachedModule.SSID))){
							expandableListView.collapseGroup(expandIndex);
						}else if(connectedModule.SSID.equals(Constant.freeSsid)
								&& (cachedModule == null || !Constant.freeSsid.equals(cachedModule.SSID))){
							expandableListView.collapseGroup(expandIndex);
						}else if(cmccManager2.getOrgSsidCache().containsKey(connectedModule.SSID)
								&& (cachedModule == null || !connectedModule.SSID.equals(cachedModule.SSID))){  //当cachedModule和connectedModule不同时才去折叠
							expandableListView.collapseGroup(expandIndex);
						}
					}
					
				} else {
					if (scanResults != null && scanResults.size() > 0) {
						((WLANActivityGroup) getParent()).refreshDetector();
						expandableListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						setListLayoutFullHeight(true);
						connectedAp = WifiUtils.getConnectedSsid(this); // 得到连接的ssid
						// Full regroup: separator rows, de-duplication and order all come from
						// groupScanResults.
						scanResultModules = groupScanResults(scanResults,
								securityState);// 得到scanResultsModules
						listItems = wrapScanResults(scanResultModules); // 列表的items,scanresult的集合
						if (listAdapter == null) {

							listAdapter = new WLANListAdapter(this, cmccManager2);
							listAdapter.setScanResults(listItems);
							expandableListView.setAdapter(listAdapter);
							listAdapter.notifyDataSetChanged();
						} else {
							// The adapter is reused only while the list still shows a
							// WLANListAdapter; otherwise a new one is installed.
							if (expandableListView.getExpandableListAdapter() instanceof WLANListAdapter) {
								listAdapter.setScanResults(listItems);
							} else {
								listAdapter = new WLANListAdapter(this, cmccManager2);
								listAdapter.setScanResults(listItems);
								expandableListView.setAdapter(listAdapter);
							}
							listAdapter.notifyDataSetChanged();
						}

						// A welcome-page expansion request is served once and then reset.
						// CMCC-AUTO is never expanded here, and other SSIDs only when not yet
						// logged in (pre-login result other than 0).
						if (cmccManager2.getWellcomeNeedToExpandSSID() != null) {
							// CMCC-AUTO单独处理，这里可能来自欢迎页面
							
							if (!cmccManager2.getWellcomeNeedToExpandSSID().equals("CMCC-AUTO") && cmccManager2.getCmccState().getPerLoginResult() != 0){
								expandGroupBySsid(cmccManager2.getWellcomeNeedToExpandSSID(),expandType);
							}
							
							cmccManager2.resetNeedToExpandSSID();
						} else {

							if (listItems != null && listItems.size() > 0) {
								for (int i = 0; i < listItems.size(); i++) {
									ScanResultListItem resultListItem = listItems.get(i);
									boolean isNullScanResult = (resultListItem.getScanResult() instanceof NullScanResultModule);
								}
							}
						}
					} else {
						// Wi-Fi on but no scan results yet: a scan is requested, and a
						// login-finish broadcast 3 s later makes handleWifiIntent refresh again.
						if (wifiManager.isWifiEnabled()) {
							expandableListView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
							setListLayoutFullHeight(true);
							wifiManager.startScan();
							cmccManager2.resetNeedToExpandSSID();
							
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Intent loginFinishAction = new Intent(ConstantDefine.actionLoginFinish);
									sendBroadcast(loginFinishAction);
								}
							}, 3000L);

						} else {
							// 可用网络不存在
							if(WifiUtils.isMobileDataActive(this)){
								LogUtil2.logInfo(logTag, "正在使用数据网络");
								// 清空列表，相当于没有扫描结果
								expandableListView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.VISIBLE);
								setListLayoutFullHeight(false);
								if (listItems != null) {
									listItems.clear();
								}
								if (listAdapter != null) {
									listAdapter.notifyDataSetChanged();
								}
							}else{
								LogUtil2.logInfo(logTag, "未使用数据网络");
								hideListView();
								emptyView.setVisibility(View.VISIBLE);
								setListLayoutFullHeight(false);
							}
							cmccManager2.resetNeedToExpandSSID();
						}

						if (cmccManager2.getWellcomeNeedToExpandSSID() != null) {
							// CMCC-AUTO单独处理，这里可能来自欢迎页面
							if (!cmccManager2.getWellcomeNeedToExpandSSID().equals("CMCC-AUTO")) {
								expandGroupBySsid(cmccManager2.getWellcomeNeedToExpandSSID(),expandType);
							}
							cmccManager2.resetNeedToExpandSSID();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private LinearLayout containerLayout;

	/**
	* 刷新列表中各节点的配置ID、连接状态和登录状态
	*/
	private void refreshGroupStates()
	{
		
		// For each real row: the network id comes from the first saved config with the same SSID
		// (CMCC rows are matched by SSID and security instead), isConn is set when the current
		// scan result has the same SSID and capabilities, and isLogin when that connection is a
		// portal-type SSID with pre-login result 0.
		List<WifiConfiguration> netWorkList = wifiManager.getConfiguredNetworks();
		
	    ScanResult conninfo =	WifiUtils.getCurrentScanResult(WLANSelectorActivity.this);
	    
		for (int i = 0; listAdapter != null && i < listAdapter.getGroupCount(); i++) {
			ScanResultListItem it = (ScanResultListItem) listAdapter.getGroup(i);
			
			
			int netWorkID = -1;
			
			if(it.getScanResult() instanceof NullScanResultModule) {
				continue;
			}

			
			if(netWorkList != null) {
				for (WifiConfiguration wifiConfiguration : netWorkList) {
					// CMCC configs are skipped here because open and EAP CMCC share one SSID; the
					// block below matches them by security as well.
					String	ssid = WifiUtils.stripQuotes(wifiConfiguration.SSID);
					if("CMCC".equals(ssid)) {
						continue;
					}
					if(it.getScanResult().SSID.equals(ssid)) {
						netWorkID = wifiConfiguration.networkId;
						break;
					}
				}
			}
				//CMCC特殊处理，同SSID不同的加密方式
			if("CMCC".equals(it.getScanResult().SSID)){
				WifiConfiguration wifiConfiguration =	WifiUtils.findConfigBySsidAndSecurity(wifiManager, it.getScanResult().SSID, it.getScanResult().capabilities);
					if(wifiConfiguration != null) {
						netWorkID = wifiConfiguration.networkId;
					}
			}
			
			
			boolean connFlag = false;
			
			// The SSID is trimmed on the row side only before comparing with the connection's
			// SSID.
			if(conninfo != null &&conninfo.SSID.equals(it.getScanResult().SSID.trim()) && conninfo.capabilities.equals(it.getScanResult().capabilities)) {
				connFlag = true;
				LogUtil2.logInfo(logTag, "ConnAp=" + it.getScanResult().SSID);
			}else {
				it.getScanResult().setmState(null);
			}
			
			boolean loginFlag = false;
			
			if(cmccManager2.getCmccState().getPerLoginResult() == 0 && ( ( "CMCC".equals(it.getScanResult().SSID) && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(it.getScanResult().capabilities)) ) ||
					"CMCC-EDU".equals(it.getScanResult().SSID) ||
					Constant.LOGIN_SSID.equals(it.getScanResult().SSID) ||
					cmccManager2.getOrgSsidCache().containsKey(it.getScanResult().SSID) ||
					"CMCC-WEB".equals(it.getScanResult().SSID)) && connFlag == true ) {
				loginFlag = true;
			}
			
			
			it.getScanResult().setNetworkId(netWorkID);
			
			it.getScanResult().isConn = connFlag;
			
			it.getScanResult().isLogin = loginFlag;
			
			// The row being joined copies currentModule's state and show state, unless another
			// SSID is now connected, in which case both are cleared.
			if(currentModule != null && currentModule.SSID.equals(it.getScanResult().SSID) && currentModule.capabilities.equals(it.getScanResult().capabilities)){
				
				if(conninfo != null && !conninfo.SSID.equals(it.getScanResult().SSID)) {
					it.getScanResult().setmState(null);
					it.getScanResult().setmShowState(null);
				}else if(conninfo != null && !conninfo.SSID.equals(it.getScanResult().SSID) && conninfo.capabilities.equals(it.getScanResult().capabilities)) {
					it.getScanResult().setmState(DetailedState.CONNECTED);
					currentModule.setmState(DetailedState.CONNECTED);
					it.getScanResult().setmShowState(null);
					currentModule.setmShowState(null);
				}else{
					it.getScanResult().setmState(currentModule.getmState());
					it.getScanResult().setmShowState(currentModule.getmShowState());
				}
			}else {
				// Any other row loses its show state; its state was already cleared above when it
				// is not the connected one.
				if(connFlag == true) {
					if(!conninfo.SSID.equals(it.getScanResult().SSID.trim()) && conninfo.capabilities.equals(it.getScanResult().capabilities)) {
						it.getScanResult().setmState(DetailedState.CONNECTED);
					}
					it.getScanResult().setmShowState(null);
				}else {
					it.getScanResult().setmShowState(null);
				}
			}
		}
	}

	/**
	* 上报 IWclickFreeCMCC 事件，消息为当前网络与传入的标志
	* 
	* @param isLogin
	*            随事件上报的标志
	*/
	private void uploadFreeClickEvent(boolean isLogin) {
		// When mobile data is active the reported SSID is "GPRS", so the message reads for example
		// "GPRS;true".
		String ssid = "";
		if (WifiUtils.isMobileDataActive(this)) {
			ssid = "GPRS";
		} else {
			ssid = WifiUtils.getConnectedSsid(this);
		}
		EventInfoModule currentEvent = new EventInfoModule();
		currentEvent.setEventId("-1");
		currentEvent.setInfId("IWclickFreeCMCC");
		currentEvent.setEventMessage(ssid + ";" + isLogin);
		EventInfoModule.uploadEventInfo(this, ssid, null, currentEvent);
	}

	/**
	 * 把list<scanModule>装配成可以用的 adapter的参数
	 */
	private List<ScanResultListItem> wrapScanResults(List<MScanResultModule> input) {
		// Null or empty input gives an empty list, never null, so callers can hand the result
		// straight to the adapter.
		List<ScanResultListItem> ret = new ArrayList<ScanResultListItem>();
		if (input != null && input.size() > 0) {
			for (MScanResultModule x : input) {
				ret.add(new ScanResultListItem(x));
			}
		}
		return ret;
	}

	/**
	 * Only group rows get a menu. The menu group id encodes row kind and action for
	 * onContextItemSelected: 10/11 portal networks not connected, 12/13 connected ones, 20-22
	 * CMCC-AUTO, 30-32 other networks, 40-42 CMCC EAP. Forget is offered only for saved configs,
	 * except portal rows, which always have it apart from a connected CMCC-EDU. Item ids carry the
	 * group position.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		int position = -1;
		if (menuInfo instanceof ExpandableListContextMenuInfo) {
			ExpandableListContextMenuInfo item = (ExpandableListContextMenuInfo) menuInfo;
			long packedPos = item.packedPosition;
			if (ExpandableListView.getPackedPositionType(packedPos) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				position = ExpandableListView.getPackedPositionGroup(packedPos);
			}
		}

		if (position != -1) {
			if (listAdapter == null) {
				return;
			}
			MScanResultModule it = ((ScanResultListItem) listAdapter.getGroup(position)).getScanResult();
			// 如果是空白的module跳过
			if (it instanceof NullScanResultModule) {
				return;
			}
			// Portal-type rows are open CMCC, CMCC-EDU, roaming rows and CMCC-WEB; their menu
			// depends on the app's connection state, not on a saved config.
			String supportLevel = WifiUtils.getModuleSecurityType(it);
			if (("CMCC".equals(it.SSID) && "Open".equals(supportLevel)) || "CMCC-EDU".equals(it.SSID) || it.isRoaming() || "CMCC-WEB".equals(it.SSID)) {
				if(cmccManager2.getCmccState().getmConnState().isConnected(this, it.SSID)) {
					cachedModule = it;
					menu.setHeaderTitle(it.SSID);
					if(!"CMCC-EDU".equals(it.SSID)) {
						menu.add(12, position, 0, "忘记网络");
					}
					
					menu.add(13, position, 1, "修改网络配置");
				}else {
					cachedModule = it;
					menu.setHeaderTitle(it.SSID);
					menu.add(10, position, 0, "忘记网络");
					menu.add(11, position, 1, "修改网络配置");
				}
				
			}else if("CMCC-AUTO".equals(it.SSID)) {
				// CMCC-AUTO can be forgotten only when a saved config exists (network id not -1).
				if(it.getNetworkId() != -1) {
					cachedModule = it;
					menu.setHeaderTitle(it.SSID);
					menu.add(20, position, 0, "忘记网络");
					menu.add(21, position, 1, "修改网络配置");
				}else {
					cachedModule = it;
					menu.setHeaderTitle(it.SSID);
					menu.add(22, position, 1, "修改网络配置");
				}
			} else if("CMCC".equals(it.SSID) && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(it.capabilities))){
				
				if(it.getNetworkId() != -1) {
					cachedModule = it;
					menu.setHeaderTitle(it.SSID);
					menu.add(40, position, 0, "忘记网络");
					menu.add(41, position, 1, "修改网络配置");
				}else {
					cachedModule = it;
					menu.setHeaderTitle(it.SSID);
					menu.add(42, position, 1, "修改网络配置");
				}
				
			}
			else{// 非CMCC网络
				// 网络已被存储
				if (it.getNetworkId() != -1) {
					// Other networks follow the same saved-or-not split as CMCC-AUTO and CMCC EAP.
					cachedModule = it;
					menu.setHeaderTitle(it.SSID);
					menu.add(30, position, 0, "忘记网络");
					menu.add(31, position, 1, "修改网络配置");
				} else {
					cachedModule = it;
					menu.setHeaderTitle(it.SSID);
					menu.add(32, position, 1, "修改网络配置");
				}
			}
		}
	}

	/**
	 * The first switch reports analytics for forget or edit groups; the second acts on
	 * cachedModule. Groups 12 and 13 (connected portal network) and a connected 21 or 41 only ask
	 * the user to disconnect first and open the status page on Yes. Always returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		if (cachedModule == null) {
			return true;
		}
		switch (item.getGroupId()) {
		case 10:
		case 12:
		case 20:
		case 30:
			CmccWifiUtils.reportEvent(this, "ssidLongPressForget", new String[] { "" });
			cmccManager2.mobclickAgentOnEvent(this, "ssidLongPressForget", null);
			MobileAgent.onEvent(this, "ssidLongPressForget");
			break;
		case 11:
		case 13:
		case 21:
		case 22:
		case 31:
		case 32:
			// 事件上报事件名，具体事件
			cmccManager2.mobclickAgentOnEvent(this, "ssidLongPressEdit", null);
			CmccWifiUtils.reportEvent(this, "ssidLongPressEdit", new String[] { "" });
			MobileAgent.onEvent(this, "ssidLongPressEdit");
			break;
		}
		switch (item.getGroupId()) {
		case 10:
			LogUtil2.logInfo(logTag, "MENU_GROUP_CMCCS_FORGET");
			// Forget on a portal network: accounts go offline-only, the network is disconnected
			// when it is the active one, and that network's auto-login flag, stored credentials
			// and remember-password flag are cleared; roaming rows clear the roaming credentials.
			// Marker 10 is recorded and the list refreshed.
			AccountProvider.getInstance(this).setOfflineOnly(true);
			LogUtil2.logInfo(logTag, "MENU_GROUP_CMCCS_FORGET===" + currentModule + "===" + WifiUtils.isCurrentScanResultMatch(this, cachedModule.SSID, cachedModule.capabilities));
			// 如果当前module为正在连接网络，则断开
			if (cachedModule != null && WifiUtils.isCurrentScanResultMatch(this, cachedModule.SSID, cachedModule.capabilities)) {
				checkAndDisconnect(cachedModule.SSID);
			}
			
			if ("CMCC".equals(cachedModule.SSID) && cachedModule.isRoaming() == false) {
				// 更新CMCC自动登录配置
				CMCCKeyValueList kvList = new CMCCKeyValueList();
				
				// 自动登录配置更新
				CMCCEntity entity = new CMCCEntity();
				entity.setKey("auto_login_cmcc");
				entity.setValue(false);
				kvList.getUpdateList().add(entity);
				
				// 存储的用户名密码清空
				CMCCEntity entity2 = new CMCCEntity();
				entity2.setKey("encrypted_phone_num_cmcc");
				entity2.setValue("");
				kvList.getUpdateList().add(entity2);

				CMCCEntity entity3 = new CMCCEntity();
				entity3.setKey("encrypted_password_cmcc");
				entity3.setValue("");
				kvList.getUpdateList().add(entity3);
				
				// 记住密码配置清空
				CMCCEntity entity4 = new CMCCEntity();
				entity4.setKey("remeber_cmcc_pwd");
				entity4.setValue(false);
				kvList.getUpdateList().add(entity4);
				
				((CMCCApplication) getApplication()).updatePerferce(kvList);
			} else if ("CMCC-EDU".equals(cachedModule.SSID)) {
				CMCCKeyValueList kvList = new CMCCKeyValueList();

				CMCCEntity entity = new CMCCEntity();
				entity.setKey("auto_login_cmccedu");
				entity.setValue(false);
				kvList.getUpdateList().add(entity);
				
				CMCCEntity entity2 = new CMCCEntity();
				entity2.setKey("encrypted_phone_num_cmccedu");
				entity2.setValue("");
				kvList.getUpdateList().add(entity2);

				CMCCEntity entity3 = new CMCCEntity();
				entity3.setKey("encrypted_password_cmccedu");
				entity3.setValue("");
				kvList.getUpdateList().add(entity3);

				CMCCEntity entity4 = new CMCCEntity();
				entity4.setKey("remeber_cmccedu_pwd");
				entity4.setValue(false);
				kvList.getUpdateList().add(entity4);
				
				((CMCCApplication) getApplication()).updatePerferce(kvList);
			} else if (cachedModule.isRoaming()) {
				CMCCKeyValueList kvList = new CMCCKeyValueList();
				CMCCEntity entity = new CMCCEntity();
				entity.setKey("encrypted_phone_num_roam");
				entity.setValue("");
				kvList.getUpdateList().add(entity);

				CMCCEntity entity2 = new CMCCEntity();
				entity2.setKey("encrypted_password_roam");
				entity2.setValue("");
				kvList.getUpdateList().add(entity2);
				
				((CMCCApplication) getApplication()).updatePerferce(kvList);
			}else if("CMCC-WEB".equals(cachedModule.SSID) && cachedModule.isRoaming() == false) {

				CMCCKeyValueList kvList = new CMCCKeyValueList();
				
				// 自动登录配置更新
				CMCCEntity entity = new CMCCEntity();
				entity.setKey("auto_login_cmccweb");
				entity.setValue(false);
				kvList.getUpdateList().add(entity);
				
				// 存储的用户名密码清空
				CMCCEntity entity2 = new CMCCEntity();
				entity2.setKey("encrypted_phone_num_cmccweb");
				entity2.setValue("");
				kvList.getUpdateList().add(entity2);

				CMCCEntity entity3 = new CMCCEntity();
				entity3.setKey("encrypted_password_cmccweb");
				entity3.setValue("");
				kvList.getUpdateList().add(entity3);
				
				// 记住密码配置清空
				CMCCEntity entity4 = new CMCCEntity();
				entity4.setKey("remeber_cmccweb_pwd");
				entity4.setValue(false);
				kvList.getUpdateList().add(entity4);
				
				((CMCCApplication) getApplication()).updatePerferce(kvList);
			}
			setSelectedIndex(10);
			refreshList();
			break;
		case 20:
			LogUtil2.logInfo(logTag, "MENU_GROUP_AUTO_FORGET");
			// 自动登录界面重置
			if (expandIndex == -1 || (connectedModule != null && !"CMCC-AUTO".equals(connectedModule.SSID))) {
				if(cmccAutoLoginView != null){
					cmccAutoLoginView.resetInputState();
				}
			}
			CMCCKeyValueList kvList = new CMCCKeyValueList();
			CMCCEntity entity = new CMCCEntity();
			entity.setKey("encrypted_cmccauto_username");
			entity.setValue("");
			kvList.getUpdateList().add(entity);
			
			CMCCEntity entity2 = new CMCCEntity();
			entity2.setKey("encrypted_cmccauto_password");
			entity2.setValue("");
			kvList.getUpdateList().add(entity2);
			
			((CMCCApplication) getApplication()).updatePerferce(kvList);

			// Removes the saved system config and forgets currentModule when it pointed at that
			// SSID, so no stale connect state remains.
			WifiUtils.removeNetworkBySsid(wifiManager, cachedModule.SSID);
			if (currentModule != null && currentModule.SSID.equals(cachedModule.SSID)) {
				currentModule = null;
			}
			setSelectedIndex(20);
			refreshList();
			break;
		case 11:
			LogUtil2.logInfo(logTag, "MENU_GROUP_CMCCS_MODIFY");
			toggleConfigGroup(index, cachedModule);
			break;
		case 12:
		// The item id is the group position from onCreateContextMenu, which toggleConfigGroup
		// expands.
		case 13:// 当前已连接，需先断开
			showMessageDialog(cachedModule.SSID, "请先断开网络", true, getString(R.string.yes), getString(R.string.no), new RetryListener() {

				@Override
				public void onRetry() {
					handleConnectionChoice(cachedModule.SSID);
				}

				@Override
				public void onGiveUp() {
				}
			}).show();
			break;
		case 21:
			LogUtil2.logInfo(logTag, "MENU_GROUP_AUTO_MODIFY_IS_CONFIG");
			if (WifiUtils.isCurrentScanResultMatch(this, cachedModule.SSID, cachedModule.capabilities)) {
				showMessageDialog(cachedModule.SSID, "请先断开网络", true, getString(R.string.yes), getString(R.string.no), new RetryListener() {

					@Override
					public void onRetry() {
						handleConnectionChoice(cachedModule.SSID);
					}

					@Override
					public void onGiveUp() {
					}
				}).show();
			} else {
				if (expandIndex == -1 || (connectedModule != null && !"CMCC-AUTO".equals(connectedModule.SSID))) {
					if(cmccAutoLoginView != null){
						cmccAutoLoginView.resetInputState();
					}
				}
				// A saved config exists in this case, so reconnectPending is set before the panel
				// opens; case 22 sets it to false.
				setReconnectPending(true);
				toggleConfigGroup(index, cachedModule);
			}
			break;
		case 22:
			LogUtil2.logInfo(logTag, "MENU_GROUP_AUTO_MODIFY_NOT_CONFIG");
			// 自动登录界面重置
			if (expandIndex == -1 || (connectedModule != null && !"CMCC".equals(connectedModule.SSID))) {
				if(cmccAutoLoginView != null){
					cmccAutoLoginView.resetInputState();
				}
			}
			setReconnectPending(false);
			toggleConfigGroup(index, cachedModule);
			break;
		case 30:
			LogUtil2.logInfo(logTag, "MENU_GROUP_MY_WIFI_FORGET_IS_CONFIG");
			// Forgetting an ordinary network removes only its system config; no app preferences
			// are touched.
			WifiUtils.removeNetworkBySsid(wifiManager, cachedModule.SSID);
			if (currentModule != null && currentModule.SSID.equals(cachedModule.SSID)) {
				currentModule = null;
			}
			setSelectedIndex(30);
			refreshList();
			break;
		case 31:// 其他已存储网络：修改配置
			// Editing an ordinary network that is active disconnects it first, then opens its
			// panel.
			if (WifiUtils.isCurrentScanResultMatch(this, cachedModule.SSID, cachedModule.capabilities)) {
				checkAndDisconnect(cachedModule.SSID);
			}
			toggleConfigGroup(index, cachedModule);
			break;
		case 32:
			LogUtil2.logInfo(logTag, "MENU_GROUP_MY_WIFI_MODIFY_NOT_CONFIG");
			toggleConfigGroup(index, cachedModule);
			break;
		case 40:
			LogUtil2.logInfo(logTag, "MENU_GROUP_AUTO_FORGET");
			// PEAP登录界面重置
			if (expandIndex == -1 || (connectedModule != null && !"CMCC".equals(connectedModule.SSID))) {
				if(cmccPeaLoginView != null){
					cmccPeaLoginView.reset();
				}
			}
			CMCCKeyValueList kvList1 = new CMCCKeyValueList();
			CMCCEntity entity3 = new CMCCEntity();
			entity3.setKey("encrypted_cmccpeap_username");
			entity3.setValue("");
			kvList1.getUpdateList().add(entity3);
			
			CMCCEntity entity4 = new CMCCEntity();
			entity4.setKey("encrypted_cmccpeap_password");
			entity4.setValue("");
			kvList1.getUpdateList().add(entity4);
			
			((CMCCApplication) getApplication()).updatePerferce(kvList1);
			// Forgetting CMCC EAP also clears the CMCC connection flag and removes only the EAP
			// config, so an open CMCC config stays saved.
			cmccManager2.getCmccState().getmConnState().setConnStatus_cmcc(false);
			WifiUtils.removeNetworkBySsidAndSecurity(wifiManager, cachedModule.SSID, "EAP");
			if (currentModule != null && currentModule.SSID.equals(cachedModule.SSID) && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(currentModule.capabilities))) {
				currentModule = null;
			}
			setSelectedIndex(40);
			refreshList();
			
			
			break;
		case 41:// CMCC EAP已存储：修改配置
			
			if (cachedModule != null && WifiUtils.isCurrentScanResultMatch(this, cachedModule.SSID, cachedModule.capabilities)) {
				showMessageDialog(cachedModule.SSID, "请先断开网络", true, getString(R.string.yes), getString(R.string.no), new RetryListener() {

					@Override
					public void onRetry() {
						handleConnectionChoice(cachedModule.SSID);
					}

					@Override
					public void onGiveUp() {
					}
				}).show();
			} else {
				if (expandIndex == -1 || (connectedModule != null && !"CMCC".equals(connectedModule.SSID))) {
					if(cmccPeaLoginView != null){
						cmccPeaLoginView.reset();
					}
				}
				// Marks the scan-requested flag before reopening the EAP panel; case 42 clears it.
				setScanRequested(true);
				toggleConfigGroup(index, cachedModule);
			}
			break;
		case 42:
			// 自动登录界面重置
			if (expandIndex == -1 || (connectedModule != null && !"CMCC-AUTO".equals(connectedModule.SSID))) {
				if(cmccAutoLoginView != null){
					cmccAutoLoginView.resetInputState();
				}
			}
			setScanRequested(false);
			toggleConfigGroup(index, cachedModule);
			break;
		}
		
		return true;
	}
	
	public MScanResultModule getCachedModule() {
		return cachedModule;
	}

		/**
		 * Collapses the open group, then expands groupPosition unless the network needs no panel.
		 * Rows skipped are free or org rows with a known phone, and portal rows already logged in
		 * (pre-login 0), which are collapsed instead. Always returns true; expandIndex ends as
		 * groupPosition or -1.
		 */
		protected boolean toggleConfigGroup(int groupPosition, MScanResultModule item) {
			LogUtil2.logInfo(logTag,"groupClickToChangeConfig 11 expandIndex="+expandIndex+"  groupPosition="+groupPosition);
		expandableListView.collapseGroup(expandIndex);
		expandIndex = -1;
		boolean isNeedCheckIn =cmccManager2.getOrgSsidCache().containsKey(item.SSID);
		// free and check-in networks whose phone number is already known are left as they are
		if((!Constant.freeSsid.equals(item.SSID) && !isNeedCheckIn) ||
				(Constant.freeSsid.equals(item.SSID)&& "".equals(cmccManager2.getMperferce().encrypted_free_phone_num)) ||
				 (isNeedCheckIn && (null== cmccManager2.getOrgStateCache().get(item.SSID) || "".equals(((GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(item.SSID)).getPhone_num()))) ){
			if(cmccManager2.getCmccState().getPerLoginResult() == 0 &&
					( Constant.freeSsid.equals(item.SSID)||("CMCC".equals(item.SSID) && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(item.capabilities)))||
					"CMCC-EDU".equals(item.SSID)|| isNeedCheckIn  || "CMCC-WEB".equals(item.SSID))){
				expandableListView.collapseGroup(groupPosition);
				return true;
			}
			expandableListView.expandGroup(groupPosition);
			expandIndex = groupPosition;
			LogUtil2.logInfo(logTag,"groupClickToChangeConfig 22 expandIndex="+expandIndex+"  groupPosition="+groupPosition);
		}
		return true;
	}

	/**
	 * Expands the first non-separator row whose unquoted SSID equals ssid. When no row matches,
	 * only expandType changes.
	 */
	public void expandGroupBySsid(String ssid, int typetwo) {
		expandType=typetwo;
		if (listItems != null && listItems.size() > 0) {
			for (int i = 0; i < listItems.size(); i++) {
				ScanResultListItem item = listItems.get(i);
				MScanResultModule module = item.getScanResult();
				if (!(module instanceof NullScanResultModule)) {
					if (ssid.equals(WifiUtils.stripQuotes(item.getScanResult().SSID))) {
						toggleConfigGroup(i, module);
						break;
					}
				}
			}
		}
	}
    /**
     * Decides whether a tap opens a panel. Candidates are unsaved secured networks, CMCC,
     * CMCC-EDU, CMCC-WEB, free and org SSIDs, roaming rows and the connected row. They are refused
     * when auto-login credentials or a usable EAP config make input unnecessary, and free or org
     * rows with a known phone are refused last.
     */
    private boolean canExpandGroup(MScanResultModule item){
        boolean can =false;
        String secuType = WifiUtils.getModuleSecurityType(item);
        boolean current = WifiUtils.isCurrentScanResultMatch(this,item.SSID,item.capabilities);
        boolean isNeedCheckIn =cmccManager2.getOrgSsidCache().containsKey(item.SSID);
        if((item.getNetworkId() == -1 && !"Open".equals(secuType)) || "CMCC".equals(item.SSID) ||
                "CMCC-EDU".equals(item.SSID)|| Constant.freeSsid.equals(item.SSID)
                || isNeedCheckIn  || item.isRoaming() || current
                || "CMCC-WEB".equals(item.SSID)){
            // networks that log in automatically with saved credentials need no expanded settings
            if("Open".equals(secuType) && ("CMCC".equals(item.SSID) || "CMCC-EDU".equals(item.SSID))&&!item.isRoaming()){
                boolean isAutoLoginCMCC = cmccManager2.getMperferce().auto_login_cmcc;
                boolean isAutoLoginCMCCEDU = cmccManager2.getMperferce().auto_login_cmccedu;
                if( (isAutoLoginCMCC  && "CMCC".equals(item.SSID) && cmccManager2.getMperferce().encrypted_phone_num_cmcc.length()!=0 && cmccManager2.getMperferce().encrypted_password_cmcc.length()!=0)
								|| (isAutoLoginCMCCEDU  && "CMCC-EDU".equals(item.SSID) && cmccManager2.getMperferce().encrypted_phone_num_cmccedu.length()!=0 && cmccManager2.getMperferce().encrypted_password_cmccedu.length()!=0)
						){
                    return false;
                }
            }else if("EAP".equals(secuType) && "CMCC".equals(item.SSID)) {//peap
                // An existing EAP config counts as usable when the SIM is ready or its EAP method
                // is PEAP; then no panel is needed.
                WifiConfiguration existingNetworkConfig = WifiUtils.findConfigBySsidNullSafe(wifiManager, "CMCC", "EAP");
                if(existingNetworkConfig != null && (CmccWifiUtils.isSimReady(telephonyManager) || "PEAP".equals(WifiUtils.getEapMethod(existingNetworkConfig) ))){
                    return false;
                }
            }else if("Open".equals(secuType) && ("CMCC-WEB".equals(item.SSID) )&&!item.isRoaming()){
                boolean isAutoLoginCMCCWEB = cmccManager2.getMperferce().auto_login_cmccweb;
                if( (isAutoLoginCMCCWEB  && "CMCC-WEB".equals(item.SSID) && cmccManager2.getMperferce().encrypted_phone_num_cmccweb.length()!=0 && cmccManager2.getMperferce().encrypted_password_cmccweb.length()!=0)
                    ){
                    return false;
                }
            }else if("EAP".equals(secuType) && ("CMCC-AUTO".equals(item.SSID)   )){
                WifiConfiguration existingNetworkConfig = WifiUtils.findConfigBySsidNullSafe(wifiManager, "CMCC-AUTO", "EAP");
                if(existingNetworkConfig != null && (CmccWifiUtils.isSimReady(telephonyManager) || "PEAP".equals(WifiUtils.getEapMethod(existingNetworkConfig) ))){
                    return false;
                }
            }
            // A null org phone also counts as unknown here, unlike hasNoOrgPhone, so such org rows
            // do expand.
            if((!Constant.freeSsid.equals(item.SSID) && !isNeedCheckIn)
                    || (Constant.freeSsid.equals(item.SSID) && "".equals(cmccManager2.getMperferce().encrypted_free_phone_num))
                    || (isNeedCheckIn
                        && (null== cmccManager2.getOrgStateCache().get(item.SSID) || "".equals(((GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(item.SSID)).getPhone_num())  || ((GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(item.SSID)).getPhone_num() == null))){
                can = true;
            }
            return can;
        }
        return false;
    }
	/**
	 * Toggle logic: tapping the open row closes it; tapping another closes the open one first,
	 * opens the new one when canExpandGroup allows, and resets the CMCC-AUTO or CMCC EAP panel
	 * input. Returns true so the list never runs its own expand.
	 */
	protected boolean onGroupClick2(int groupPosition,MScanResultModule item) {
		LogUtil2.logInfo(logTag,"groupClick expandIndex="+expandIndex+"  groupPosition="+groupPosition);
		if(expandIndex == -1){
			boolean can =canExpandGroup(item);
			if(can){
				expandableListView.expandGroup(groupPosition);
				expandIndex = groupPosition;
			}
		}else{
			if(expandIndex == groupPosition){
				expandableListView.collapseGroup(expandIndex);
				expandIndex = -1;
			}else{
				expandableListView.collapseGroup(expandIndex);
				expandIndex = -1;
				boolean can =canExpandGroup(item);
				if(can){
					expandableListView.expandGroup(groupPosition);
					expandIndex = groupPosition;
				}
				if("CMCC-AUTO".equals(item.SSID)) {
					if(cmccAutoLoginView!=null){
						cmccAutoLoginView.resetInputState();
					}
				}
				if("CMCC".equals(item.SSID) && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(item.capabilities))) {
					if(cmccPeaLoginView!=null){
						cmccPeaLoginView.reset();
					}
				}
			}
		}
		return true;
	}
	private LinearLayout linearLayout;

	/**
	 * Main tap dispatcher. It refills the list on the next loop, stores the free phone number for
	 * free SSIDs and records roaming, then branches on connected or not and portal-type or not:
	 * unconnected others go to connectToModule, unconnected portal networks are joined directly,
	 * connected others open their status page, and connected portal networks follow the pre-login
	 * result.
	 */
	protected void handleItemClick(MScanResultModule module) {
		LogUtil2.logInfo(logTag, "onclickItem " + module.SSID);
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshScanResults();

			}
		});
		if (Constant.freeSsid.equals(module.SSID)) {
			uploadEncryptedPhone();
		}
		// 更新漫游状态
		cmccManager2.getCmccState().setRoaming(module.isRoaming());

		// A tap on an unconnected network resets securityState to UNCHECK and the app's
		// initialized flag, so both start fresh for the new network.
		boolean isConned = WifiUtils.isCurrentScanResultMatch(
				WLANSelectorActivity.this, module.SSID, module.capabilities);
		if (!isConned)
			securityState = SecurityState.UNCHECK;
		CMCCApplication app = (CMCCApplication) getApplication();
		if (!isConned)
			app.initialized = false;
		LogUtil2.logInfo(logTag, "isConned " + module.SSID + " " + isConned);
		// 1 未连接上，非CMCC(open) EDU FREE org WEB 即mywifi或者auto cmcc(eap)
		if (!isConned
				&& (!(module.SSID.equals("CMCC") && "Open"
						.equals(WifiUtils
								.getSecurityTypeFromCapabilities(module.capabilities)))
						&& !module.SSID.equals("CMCC-EDU")
						&& !module.SSID.equals(Constant.freeSsid)
						&& !"CMCC-WEB"
								.equals(module.SSID)
						&& !cmccManager2.getOrgSsidCache().containsKey(module.SSID))) {
			// Unconnected ordinary, CMCC-AUTO or EAP CMCC networks may need credentials, so
			// connectToModule chooses the helper.
			LogUtil2.logInfo(logTag,
					"未连接上，非CMCC(open) EDU FREE org WEB 即mywifi或者auto cmcc(eap)");
			connectToModule(module);
		}
		// 2 未连接上，cmcc(open) EDU FREE org 则进行附着
		else if (!isConned
				&& ((module.SSID.equals("CMCC") && "Open"
						.equals(WifiUtils
								.getSecurityTypeFromCapabilities(module.capabilities)))
						|| module.SSID.equals("CMCC-EDU")
						|| module.SSID.equals(Constant.freeSsid)
						|| cmccManager2.getOrgSsidCache().containsKey(
								module.SSID) || "CMCC-WEB"
						.equals(module.SSID))) {
			LogUtil2.logInfo(logTag, "未连接上，CMCC(open) EDU FREE org 则进行附着 ");
			// Free and org rows enable uploading in the adapter before joining.
			if (module.SSID.equals(Constant.freeSsid)
					|| cmccManager2.getOrgSsidCache().containsKey(module.SSID)) {
				if (listAdapter != null) {
					listAdapter.setUploadEnabled(true);
				}
			}
			// If a portal network of the same kind is already logged in by the app, the new module
			// becomes current, and when the last login type equals ConstantDefine.lastType the old
			// session is logged out before connecting.
			ScanResult scanResult = WifiUtils
					.getCurrentScanResult(WLANSelectorActivity.this);
			// 当前已连接在同类热点上
			if (scanResult != null
					&& (("CMCC".equals(scanResult.SSID) && "Open"
							.equals(WifiUtils
									.getSecurityTypeFromCapabilities(scanResult.capabilities)))
							|| "CMCC-EDU"
									.equals(scanResult.SSID)
							|| Constant.freeSsid.equals(scanResult.SSID)
							|| "CMCC-WEB"
									.equals(scanResult.SSID)
							|| cmccManager2.getOrgSsidCache().containsKey(
									module.SSID) || cmccManager2
								.getCmccState().isRoaming())
					&& cmccManager2.getCmccState().getmConnState()
							.isConnected(WLANSelectorActivity.this, scanResult.SSID)) {
				setCurrentScanResult(module);
				if (ConstantDefine.lastType == preferenceConfig.last_open_cmcc_login_type) {
					logoutAndConnect(module, null);
					return;
				}
			}

			setCurrentScanResult(module);
			// Result 1 updates roaming from the phone, 2 leaves things as they are, and any other
			// value refreshes the list through message 1.
			int result = WifiUtils.connectToNetwork(WLANSelectorActivity.this,
					module.getNetworkId(), module.SSID, module.BSSID);
			if (result == 1) {
				updateRoamingState();
			} else if (2 != result) {
				handler.sendEmptyMessage(1);
			}
		}
		// 3 已连接上，非cmcc(open) EDU FREE org WEB，即mywifi或者auto cmcc(eap)
		else if (isConned
				&& (!(module.SSID.equals("CMCC") && "Open"
						.equals(WifiUtils
								.getSecurityTypeFromCapabilities(module.capabilities)))
						&& !module.SSID.equals("CMCC-EDU")
						&& !module.SSID.equals(Constant.freeSsid)
						&& !cmccManager2.getOrgSsidCache().containsKey(
								module.SSID) && !"CMCC-WEB"
							.equals(module.SSID))) {
			LogUtil2.logInfo(logTag,
					"已连接上，非cmcc open 非deu 非free org 即mywifi或者auto cmcc eap");
			// Connected CMCC EAP and CMCC-AUTO rows open their status page by SSID with roaming
			// cleared.
			if (module.SSID.equals("CMCC")
					&& "EAP"
							.equals(WifiUtils
									.getSecurityTypeFromCapabilities(module.capabilities))) {
				cmccManager2.getCmccState().setRoaming(false);

				handleConnectionChoice(module.SSID);
			} else if (module.SSID.equals("CMCC-AUTO")) {// 连接cmcc-auto直接进入状态页
				cmccManager2.getCmccState().setRoaming(false);

				handleConnectionChoice(module.SSID);
			} else if (!module.isRoaming()) {
				// Ordinary networks open their status page keyed as "level+SSID", for example
				// "-60+HomeNet".
				handleConnectionChoice(module.level + "+" + module.SSID);
			} else if (module.isRoaming()) {
				// Roaming row: with pre-login 0 and stored CMCC state 31, the last session may be
				// restored before the status page opens; otherwise only the roaming flag is set.
				boolean isPerLoginFlag = cmccManager2.getCmccState()
						.getPerLoginResult() == 0 ? true : false;
				boolean isSoftCrashFlag = cmccManager2.getMperferce().cmccs_login_state == 31 ? true
						: false;
				if (isSoftCrashFlag && isPerLoginFlag) {
					String connected = WifiUtils
							.getConnectedSsid(WLANSelectorActivity.this);
					boolean isOrg = cmccManager2.getOrgSsidCache()
							.containsKey(connected);
					if (CmccWifiUtils.shouldRestoreLogin(
							WLANSelectorActivity.this,
							cmccManager2.getCmccState(),
							cmccManager2.getMperferce(), connected, isOrg,
							cmccManager2.getOrgStateCache().get(connected))) {
						cmccManager2
								.getFrontGroudWlanStateChangeTool()
								.restoreLastUsage(connected,
										cmccManager2.getMperferce(),
										isOrg,
										cmccManager2.getOrgStateCache().get(
												connected));
					}
					handleConnectionChoice(module.SSID);
				} else {
					cmccManager2.getCmccState().setRoaming(true);
				}
			} else {
				cmccManager2.getCmccState().setRoaming(false);
				String ssid = module.SSID;
				LogUtil2.logInfo(logTag, "已连接上，" + ssid);
			}
		}
		// 4 已连接上，cmcc(open) EDU FREE org WEB
		else {
			// Connected portal network. userState compares the stored per-SSID state with 11
			// (CMCC), 21 (CMCC-EDU), 41 (free and org) or 51 (CMCC-WEB). autoLogin is the SSID's
			// auto-login preference and stays false for free and org.
			int loginState = cmccManager2.getCmccState().getPerLoginResult();
			boolean userState = false;
			userState = "CMCC".equals(module.SSID) ? cmccManager2
					.getMperferce().cmccs_login_state == 11
					: "CMCC-EDU".equals(module.SSID) ? cmccManager2
							.getMperferce().cmccs_login_state == 21
							: Constant.freeSsid.equals(module.SSID) ? cmccManager2
									.getMperferce().cmccs_login_state_free == 41
									: cmccManager2.getOrgSsidCache()
											.containsKey(module.SSID) ? (cmccManager2
											.getOrgStateCache().get(
													module.SSID) != null && cmccManager2
											.getOrgStateCache()
											.get(module.SSID).getLogin_state() == 41)
											: "CMCC-WEB"
													.equals(module.SSID) ? cmccManager2
													.getMperferce().cmccs_login_state_web == 51
													: false;
			boolean autoLogin = false;
			if ("CMCC".equals(module.SSID)) {
				autoLogin = cmccManager2.getMperferce().auto_login_cmcc;
			} else if ("CMCC-EDU".equals(module.SSID)) {
				autoLogin = cmccManager2.getMperferce().auto_login_cmccedu;
			} else if ("CMCC-WEB".equals(module.SSID)) {
				autoLogin = cmccManager2.getMperferce().auto_login_cmccweb;
			}

			if (loginState == 0) {// 1 预登陆为已登录
				LogUtil2.logInfo(logTag, "1 预登陆为已登录 ConstantDefine.perLogin_logined");
				if (userState) {// 1-s1 客户端登录状态 已登陆
					LogUtil2.logInfo(logTag, "客户端已登陆");
					// Logged in by the app but the connection flag is gone: the previous session
					// is restored when shouldRestoreLogin allows; otherwise the status page opens
					// as if the login was made elsewhere.
					if (!cmccManager2.getCmccState().getmConnState()
							.isConnected(WLANSelectorActivity.this, module.SSID)) {// 1-if 未处于连接状态，尝试恢复
						String connected = WifiUtils
								.getConnectedSsid(WLANSelectorActivity.this);
						boolean isOrg = cmccManager2.getOrgSsidCache()
								.containsKey(connected);
						if (CmccWifiUtils.shouldRestoreLogin(
								WLANSelectorActivity.this,
								cmccManager2.getCmccState(),
								cmccManager2.getMperferce(), connected, isOrg,
								cmccManager2.getOrgStateCache().get(connected))) {
							cmccManager2
									.getFrontGroudWlanStateChangeTool()
									.restoreLastUsage(connected,
											cmccManager2.getMperferce(),
											isOrg,
											cmccManager2.getOrgStateCache().get(
													connected));
						} else {
							LogUtil2.logInfo(logTag, "没达到恢复条件 视为客户端外登录");
							handleConnectionChoice(module.SSID);
						}
					} else { // 1-!if 网络正常，进入状态页
						LogUtil2.logInfo(logTag, "未异常断开 在线正常，进入状态页显示");
						handleConnectionChoice(module.SSID);
					}

				} else {// 1-s2 客户端未登录状态 ,非本应用登陆
					// Not logged in by the app: only the connected SSID continues. Saved history
					// restores the session; without it a toast says it was logged in another way
					// (unless the last login type is the default level). Both paths end on the
					// status page.
					LogUtil2.logInfo(logTag, "非客户端登陆");
					String connectedSsid = WifiUtils
							.getConnectedSsid(WLANSelectorActivity.this);
					boolean isOrg = cmccManager2.getOrgSsidCache()
							.containsKey(connectedSsid);
					if (!module.SSID.equals(connectedSsid)) {// 所选热点不是当前连接的热点
						return;
					}
					if (CmccWifiUtils.shouldRestoreLogin(
							WLANSelectorActivity.this,
							cmccManager2.getCmccState(),
							cmccManager2.getMperferce(), connectedSsid, isOrg,
							cmccManager2.getOrgStateCache().get(connectedSsid))) {// 1-if 有历史参数,进行恢复
						LogUtil2.logInfo(logTag, "有历史登陆参数,进行恢复，进入状态页显示");
						cmccManager2
								.getFrontGroudWlanStateChangeTool()
								.restoreLastUsage(connectedSsid,
										cmccManager2.getMperferce(),
										isOrg,
										cmccManager2.getOrgStateCache().get(
												connectedSsid));
						handleConnectionChoice(module.SSID);
					} else { // 1-!if 无历史参数
						LogUtil2.logInfo(logTag, "无历史登陆参数,客户端外登录");
						if (ConstantDefine.defaultLevel != preferenceConfig.last_open_cmcc_login_type) {
							ToastUtil.showShortTip(
									getApplicationContext(),
									"您已通过其他方式登录" + module.SSID + ",可直接上网");
						}
						handleConnectionChoice(module.SSID);
					}
				}
			} else if (loginState == 2
					|| loginState == 1) {// 2 预登陆为portal页面
				LogUtil2.logInfo(logTag, "2预登陆为portal页面");
				// 客户端已登录时重置标志位
				if (userState) {
					CMCCKeyValueList updates = new CMCCKeyValueList();
					LogUtil2.logInfo(logTag, "重置LoginState标志位");
					if ("CMCC".equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state");
						entry.setValue(12);
						updates.getUpdateList().add(entry);
					} else if ("CMCC-EDU".equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state");
						entry.setValue(22);
						updates.getUpdateList().add(entry);
					} else if (Constant.freeSsid.equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state_free");
						entry.setValue(42);
						updates.getUpdateList().add(entry);
					} else if (cmccManager2.getOrgSsidCache().containsKey(
							module.SSID)
							&& cmccManager2.getOrgStateCache().get(
									module.SSID) != null) {
						cmccManager2
								.getOrgStateCache()
								.get(module.SSID)
								.setLogin_state(42);
						CMCCProviderHelper.updateGovBusinessStatusBySsid(
								getContentResolver(), cmccManager2
										.getOrgStateCache().get(module.SSID));
						((CMCCApplication) getApplication())
								.pushOrgStatus(cmccManager2.getOrgStateCache()
										.get(module.SSID));
					} else if ("CMCC-WEB"
							.equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state_web");
						entry.setValue(52);
						updates.getUpdateList().add(entry);
					}
					if (updates.getUpdateList().size() > 0)
						((CMCCApplication) getApplication())
								.updatePerferce(updates);
				}
				// 开关开启
				if (autoLogin) {
					// With auto-login on and both encrypted credentials stored, the login starts
					// immediately with the static-password type.
					LogUtil2.logInfo(logTag, "自动登录，进入状态页登陆");
					if (module.SSID.equals("CMCC")
							&& cmccManager2.getMperferce().encrypted_phone_num_cmcc
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmcc
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmcc;
						String password = cmccManager2.getMperferce().encrypted_password_cmcc;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					} else if (module.SSID.equals("CMCC-EDU")
							&& cmccManager2.getMperferce().encrypted_phone_num_cmccedu
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmccedu
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccedu;
						String password = cmccManager2.getMperferce().encrypted_password_cmccedu;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					} else if ("CMCC-WEB".equals(module.SSID)
							&& cmccManager2.getMperferce().encrypted_phone_num_cmccweb
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmccweb
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccweb;
						String password = cmccManager2.getMperferce().encrypted_password_cmccweb;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					}
				}
				// free, org 非首次使用
				if ((Constant.freeSsid.equals(module.SSID) && !"".equals(cmccManager2
						.getMperferce().encrypted_free_phone_num))
						|| (cmccManager2.getOrgSsidCache().containsKey(
								module.SSID) && !hasNoOrgPhone(module.SSID))) {
					// Free and org rows with a known phone continue to the ad step. Org rows are
					// refused when the region code is neither empty nor "200".
					CmccWifiUtils.logMessage("free,org，非首次使用");
					LogUtil2.logInfo(logTag, "free,org，非首次使用  ");
					pendingModule = module;
					// 政企热点仅在广东省内可用
					if (!Constant.freeSsid.equals(module.SSID)
							&& !"".equals(PortalAuthenticator.getAcRegionCode())
							&& !"200".equals(PortalAuthenticator.getAcRegionCode())) {
						LogUtil2.logInfo(logTag, "政企，非广东省 ");
						CmccWifiUtils.logMessage("政企，非广东省");
						showMessageDialog(pendingModule.SSID,
								"很抱歉，您当前所在地区暂不支持该网络热点",
								true, getString(com.chinamobile.cmccwifi.R.string.yes),
								getString(com.chinamobile.cmccwifi.R.string.no), null).show();
						return;
					}
					// Free rows take the manager's ad module and phone; org rows load the ad for
					// their SSID and the org record's phone.
					FreeBizModule freeBizModule = null;
					String phoneNum = "";
					if (Constant.freeSsid.equals(module.SSID)) {
						freeBizModule = cmccManager2.getFreeBizModule();
						phoneNum = CmccWifiUtils.getFreePhoneNum(cmccManager2);
					} else if (cmccManager2.getOrgSsidCache().containsKey(module.SSID)) {
						freeBizModule = FreeBizLoader.getInstance().getVideo(
								getContentResolver(), this, module.SSID);
						GovBusinessStatusModule orgStatus = cmccManager2
								.getOrgStateCache().get(module.SSID);
						if (orgStatus != null) {
							phoneNum = orgStatus.getPhone_num();
						}
					}
					// Ad parameters are stored on the CMCC state under fixed keys. A video ad
					// starts VideoActivity through the parent activity for request 0; without one,
					// message 11 logs in.
					if (freeBizModule != null) {
						Map<String, String> freeBiz = new HashMap<>();
						freeBiz.put("wlanacip", freeBizModule.getWlanacip());
						freeBiz.put("wlanacname", freeBizModule.getWlanacname());
						freeBiz.put("wlanuserip", freeBizModule.getWlanuserip());
						freeBiz.put("resourceid", freeBizModule.getResouceid());
						freeBiz.put("resourceCode", freeBizModule.getResourceCode());
						freeBiz.put("activityCode", freeBizModule.getActivityCode());
						freeBiz.put("imgFilePath", freeBizModule.getImgFilePath());
						freeBiz.put("imgLink", freeBizModule.getImgLink());
						freeBiz.put("adType", freeBizModule.getAdType());
						freeBiz.put("ssid", module.SSID);
						cmccManager2.getCmccState().setFreeBiz(freeBiz);
					}
					if (freeBizModule != null && freeBizModule.isVideoAd()) {
						CmccWifiUtils.logMessage("获取到视频数据，进行播放");
						LogUtil2.logInfo(logTag, "获取到视频数据，进行播放  ");
						Intent intent = new Intent(this, VideoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("resourceCode",
								freeBizModule.getResourceCode() != null ? freeBizModule.getResourceCode() : "");
						bundle.putString("activityCode",
								freeBizModule.getActivityCode() != null ? freeBizModule.getActivityCode() : "");
						bundle.putString("resourceId",
								freeBizModule.getResouceid() != null ? freeBizModule.getResouceid() : "");
						bundle.putString("videoPlayTime",
								freeBizModule.getVidoPlayTime() != null ? freeBizModule.getVidoPlayTime() : "");
						bundle.putString("wlanacname",
								freeBizModule.getWlanacname() != null ? freeBizModule.getWlanacname() : "");
						bundle.putString("wlanacip",
								freeBizModule.getWlanacip() != null ? freeBizModule.getWlanacip() : "");
						bundle.putString("wlanuserip",
								freeBizModule.getWlanuserip() != null ? freeBizModule.getWlanuserip() : "");
						bundle.putString("videoTitle",
								freeBizModule.getVidoTitle() != null ? freeBizModule.getVidoTitle() : "");
						bundle.putString("videoFilePath",
								freeBizModule.getVideoFilePath() != null ? freeBizModule.getVideoFilePath() : "");
						bundle.putString("phoneNum", phoneNum == null ? "" : phoneNum);
						bundle.putString("ssid",
								freeBizModule.getSsid() != null ? freeBizModule.getSsid() : "");
						intent.putExtras(bundle);
						// CLEAR_TOP with SINGLE_TOP reuses an existing VideoActivity on top
						// instead of stacking a second one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						getParent().startActivityForResult(intent, 0);
					} else {
						CmccWifiUtils.logMessage("未找到视频数据，进行登陆");
						LogUtil2.logInfo(logTag, "未找到视频数据，进行登陆  ");
						handler.sendEmptyMessage(11);
					}
				}
				CmccWifiUtils.logMessage("异常？？ ssid=" + module.SSID);
				LogUtil2.logInfo(logTag, "异常？？ ssid=" + module.SSID);
			} else if (loginState == 3) {
				// 3 预登陆为漫游
				LogUtil2.logInfo(logTag, "3预登陆为漫游");
				// Roaming pre-login: CMCC gets the roaming flag back, and CMCC-EDU has its
				// pre-login result reset to -1.
				if (module.SSID.equals("CMCC")) {// 标志位恢复至漫游态
					cmccManager2.getCmccState().setRoaming(true);
				} else if (module.SSID.equals("CMCC-EDU")) {
					cmccManager2.getCmccState().setPerLoginResult(-1);
				}
				// An app login is reset to the non-logged-in values as in the portal case, before
				// auto-login runs.
				if (userState) {// 重置客户端登录状态
					LogUtil2.logInfo(logTag, "重置LoginState标志位");
					CMCCKeyValueList updates = new CMCCKeyValueList();
					if ("CMCC".equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state");
						entry.setValue(12);
						updates.getUpdateList().add(entry);
					} else if ("CMCC-EDU".equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state");
						entry.setValue(22);
						updates.getUpdateList().add(entry);
					} else if ("CMCC-WEB"
							.equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state_web");
						entry.setValue(52);
						updates.getUpdateList().add(entry);
					}
					if (updates.getUpdateList().size() > 0)
						((CMCCApplication) getApplication())
								.updatePerferce(updates);
				}
				// 开关开启
				if (autoLogin) {// 3-if 开关启动
					LogUtil2.logInfo(logTag, "自动登录，进入状态页登陆");
					if (module.SSID.equals("CMCC")
							&& cmccManager2.getMperferce().encrypted_phone_num_cmcc
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmcc
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmcc;
						String password = cmccManager2.getMperferce().encrypted_password_cmcc;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					} else if (module.SSID.equals("CMCC-EDU")
							&& cmccManager2.getMperferce().encrypted_phone_num_cmccedu
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmccedu
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccedu;
						String password = cmccManager2.getMperferce().encrypted_password_cmccedu;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					} else if ("CMCC-WEB".equals(module.SSID)
							&& cmccManager2.getMperferce().encrypted_phone_num_cmccweb
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmccweb
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccweb;
						String password = cmccManager2.getMperferce().encrypted_password_cmccweb;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					}
				}
			} else if (loginState == -1
					|| loginState == 4
					|| loginState == 5) {
				// 4 预登陆为异常，未知环境
				LogUtil2.logInfo(logTag, "4  预登陆为异常，未知环境");
				// Unknown environment with an app login: a lost connection is restored, or free
				// and org rows with a phone retry the ad flow through loadFreeBizState; a healthy
				// one opens the status page.
				if (userState) {// 4-s1 客户端登录状态 已登陆
					LogUtil2.logInfo(logTag, "客户端已登陆");
					if (!cmccManager2.getCmccState().getmConnState()
							.isConnected(WLANSelectorActivity.this, module.SSID)) {
						LogUtil2.logInfo(logTag, "异常断开过");
						String connected = WifiUtils
								.getConnectedSsid(WLANSelectorActivity.this);
						boolean isOrg = cmccManager2.getOrgSsidCache()
								.containsKey(connected);
						boolean restoreLogin = CmccWifiUtils.shouldRestoreLogin(
								WLANSelectorActivity.this,
								cmccManager2.getCmccState(),
								cmccManager2.getMperferce(), connected, isOrg,
								cmccManager2.getOrgStateCache().get(connected));
						if (restoreLogin) {// 4-s1-if1 有历史登陆参数,进行恢复，进入状态页显示
							LogUtil2.logInfo(logTag, "异常恢复,进入状态页显示");
							cmccManager2
									.getFrontGroudWlanStateChangeTool()
									.restoreLastUsage(connected,
											cmccManager2.getMperferce(),
											isOrg,
											cmccManager2.getOrgStateCache().get(
													connected));
							handleConnectionChoice(module.SSID);
						} else { // 4-s1-if2 无历史登陆参数
							LogUtil2.logInfo(logTag, "异常断开 缺没有参数？");
							if (Constant.freeSsid.equals(module.SSID)
									|| cmccManager2.getOrgSsidCache()
											.containsKey(module.SSID)) {
								LogUtil2.logInfo(logTag,
										"free org异常断开 预登陆为未知环境，非首次使用，从新百度");
								if ((Constant.freeSsid.equals(module.SSID) && !"".equals(cmccManager2
										.getMperferce().encrypted_free_phone_num))
										|| (isOrg && !hasNoOrgPhone(module.SSID))) {
									// 4-s1-if2-if1 非首次使用
									pendingModule = module;
									loadFreeBizState();
								}

							}
						}
					} else {// 4-s1-!if 未异常断开 在线正常，进入状态页显示
						LogUtil2.logInfo(logTag, "未异常断开 在线正常，进入状态页显示");
						handleConnectionChoice(module.SSID);
					}
				} else {// 客户端未登录
					// Without an app login, auto-login runs when enabled, and free or org rows
					// with a phone go through loadFreeBizState.
					LogUtil2.logInfo(logTag, "客户端未预登陆");
					if (autoLogin) {// 4-else-if 开关开启
						LogUtil2.logInfo(logTag, "自动登录，进入状态页登陆");
						if (module.SSID.equals("CMCC")
								&& cmccManager2.getMperferce().encrypted_phone_num_cmcc
										.length() != 0
								&& cmccManager2.getMperferce().encrypted_password_cmcc
										.length() != 0) {
							String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmcc;
							String password = cmccManager2.getMperferce().encrypted_password_cmcc;
							connectWithCredentials(module.SSID, phoneNum,
									password,
									"password_mode_static");
						} else if (module.SSID
								.equals("CMCC-EDU")
								&& cmccManager2.getMperferce().encrypted_phone_num_cmccedu
										.length() != 0
								&& cmccManager2.getMperferce().encrypted_password_cmccedu
										.length() != 0) {
							String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccedu;
							String password = cmccManager2.getMperferce().encrypted_password_cmccedu;
							connectWithCredentials(module.SSID, phoneNum,
									password,
									"password_mode_static");
						} else if ("CMCC-WEB"
								.equals(module.SSID)
								&& cmccManager2.getMperferce().encrypted_phone_num_cmccweb
										.length() != 0
								&& cmccManager2.getMperferce().encrypted_password_cmccweb
										.length() != 0) {
							String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccweb;
							String password = cmccManager2.getMperferce().encrypted_password_cmccweb;
							connectWithCredentials(module.SSID, phoneNum,
									password,
									"password_mode_static");
						}

					}
					if ((Constant.freeSsid.equals(module.SSID) && !"".equals(cmccManager2
							.getMperferce().encrypted_free_phone_num))
							|| (cmccManager2.getOrgSsidCache().containsKey(
									module.SSID) && !hasNoOrgPhone(module.SSID))) {// 4-else-if1 非首次使用
						CmccWifiUtils.logMessage("free,org，非首次使用 2");
						LogUtil2.logInfo(logTag, "free,org，非首次使用 2  ");
						pendingModule = module;
						loadFreeBizState();
					} else {
						CmccWifiUtils.logMessage("异常？？ ssid=" + module.SSID
								+ " mManager.getMperferce().encrypted_free_phone_num="
								+ cmccManager2.getMperferce().encrypted_free_phone_num);
						LogUtil2.logInfo(logTag, "异常？？ ssid=" + module.SSID
								+ " mManager.getMperferce().encrypted_free_phone_num="
								+ cmccManager2.getMperferce().encrypted_free_phone_num);
					}
				}
			}
		}

	}
    /**
     * Third name for the shared manager, used by groupScanResults and the connect helpers.
     */
    private CMCCManager manager;
    private final String TAG = WLANSelectorActivity.class.getSimpleName();
    private MScanResultModule lastSetEnableNetscanResult = null;

    private int clickCount = 0;
    TelephonyManager mTelephonyManager;

    boolean isDefaultConn = false;

    /**
     * 当前登录方式（三种）
     */
    private int loginMode = ConstantDefine.LOGIN_MODE_DEFAULT;

    boolean proDialogIsShow = false;

    /**
     * 根据扫描结果过虑出有用的AP列表
     */

    private List<MScanResultModule> groupScanResults(List<ScanResult> scanResultList, SecurityState securityState) {
        // 初始化变量
        List<String> lastScanResultList = new ArrayList<String>();
        // Turns raw scan results into list rows. Each SSID plus capabilities key appears once,
        // hidden SSIDs and ad-hoc networks are dropped, and every row gets its saved network id,
        // connection and login flags, org category, roaming flag, geek data and the state to show.
        // The TreeSet orders rows and separators by MScanResultModule's own ordering, and rows
        // that compare equal are kept only once.
        List<MScanResultModule> groups = new ArrayList<MScanResultModule>();
        TreeSet<MScanResultModule> sortedScanResultSet = new TreeSet<MScanResultModule>();
        ScanResult scanResultConnected = null;// 存储已经连接上的scanResult
        boolean isConnected = false;
        boolean isUseful = true;
        String categoryName = "";

        // Saved configs are read once per call and searched for every row.
        List<WifiConfiguration> netWorkList = wifiManager.getConfiguredNetworks();


        try {
            boolean isHead = false;
            boolean isNormal = false;
            boolean isCenter = false;

            for (ScanResult scanResult : scanResultList) {
                isUseful = true;
                // An exact key match (SSID immediately followed by capabilities) skips the result,
                // so the first occurrence in scan order wins.
                if (lastScanResultList.contains(scanResult.SSID + scanResult.capabilities)) {
                    continue;
                } else if (null == scanResult.SSID
                        || scanResult.SSID.length() == 0) {
                    continue;
                } else if (scanResult.capabilities.contains("[IBSS]")) {
                    continue;
                } else if (isUseful) {

                    String ssidTemp;
                    // Besides the exact key match above, an earlier key of the same SSID that
                    // overlaps this key in either direction also marks the entry as a duplicate.
                    for (String string : lastScanResultList) {
                        ssidTemp = string;

                        if (ssidTemp.startsWith(scanResult.SSID + "[")) {
                            if ((scanResult.SSID + scanResult.capabilities).contains(ssidTemp) || ssidTemp.contains(scanResult.SSID + scanResult.capabilities)) {
                                isUseful = false;
                            }
                        }

                    }
                }

                // A kept result records its key so later duplicates are skipped.
                if (isUseful) {// 没有重复项

                    lastScanResultList.add(scanResult.SSID
                            + scanResult.capabilities);
                    int securityType = -1; // 无线网络安全类型
                    boolean geekWifi = false;
                    // 判断格式是否是富信极客模式
                    if (geekWifiList != null && geekWifiList.size() > 0) {
                        // Every entry in the geek list is visited with no break. securityType ends
                        // up as the last matching entry's value, and geekWifi stays true once any
                        // entry matches on both SSID and BSSID.
                        for (GeekQueryWifiBean locallist : geekWifiList) {
                            if (locallist.getSsid().equals(scanResult.SSID) && locallist.getBssid().equals(scanResult.BSSID)) {
                                geekWifi = true;
                                securityType = locallist.getSecurityType();
                            }
                        }
                    }

                    // 查找该热点已保存配置的networkId
                    int networkId = -1;
                    // The match needs an equal unquoted SSID and compatible security per
                    // WifiUtils.matchesScanResult; the first match wins.
                    if (netWorkList != null)
                        for (WifiConfiguration config : netWorkList) {

                            String SSID = WifiUtils.stripQuotes(config.SSID);

                            if (scanResult.SSID.equals(SSID) && WifiUtils.matchesScanResult(config, scanResult)) {
                                networkId = config.networkId;
                                break;
                            }
                        }

                    // The connected scan result is looked up again for each row; isConnected needs
                    // the same SSID and capabilities.
                    scanResultConnected = WifiUtils.getConnectionScanResult(this);
                    isConnected = scanResultConnected != null
                            && (scanResultConnected.SSID.equals(scanResult.SSID.trim())
                            && scanResultConnected.capabilities.equals(scanResult.capabilities));

                    // SSIDs in the org cache get their group name as category; all others get "".
                    final boolean isAppListConnProbedSSID = (manager
                            .getOrgSsidCache()).containsKey(scanResult.SSID);

                    if (isAppListConnProbedSSID) {
                        categoryName = manager.getOrgSsidCache()
                                .get(scanResult.SSID).getGroupName();
                    } else {
                        categoryName = "";
                    }

                    int perLoginResult = manager.getCmccState()
                            .getPerLoginResult();


                    int connecting = 0;
                    // 判断是否已登陆成功
                    boolean isCurrentWifiTrassmit = perLoginResult == 0
                            && (("CMCC".equals(scanResult.SSID) && "Open"
                            .equals(WifiUtils.getSecurityType(scanResult))
                            || "CMCC-EDU"
                            .equals(scanResult.SSID)
                            || Constant.freeSsid
                            .equals(scanResult.SSID)
                            || isAppListConnProbedSSID
                            || RoamingTools
                            .isRoamingScanResult(
                                    this,
                                    scanResult) || "CMCC-WEB"
                            .equals(scanResult.SSID)) && isConnected);

                    // Org rows carry the SSID type from the org cache; other rows get 0.
                    connecting = (manager.getOrgSsidCache()
                            .get(scanResult.SSID) != null) ? manager
                            .getOrgSsidCache().get(scanResult.SSID)
                            .getSsidTypeInt() : 0;


                    // The seventh argument is passed as false for every row; the others come from
                    // the values computed above.
                    MScanResultModule mScan = new MScanResultModule(
                            networkId, scanResult.SSID, scanResult.BSSID,
                            scanResult.capabilities, scanResult.level,
                            scanResult.frequency, false,
                            isConnected, isCurrentWifiTrassmit, null,
                            connecting, isAppListConnProbedSSID,
                            categoryName);

                    mScan.setSecurityType(securityType);
                    mScan.setGeekWifi(geekWifi);

                    // CMCC and CMCC-WEB take roaming from the phone's roaming state (1 means
                    // roaming); free, CMCC-EDU, CMCC-AUTO and org rows are never roaming; other
                    // rows ask RoamingTools.
                    if (!"CMCC".equals(scanResult.SSID)
                            && !"CMCC-WEB".equals(scanResult.SSID)) {
                        if (Constant.freeSsid
                                .equals(scanResult.SSID)
                                || "CMCC-EDU"
                                .equals(scanResult.SSID)
                                || "CMCC-AUTO"
                                .equals(scanResult.SSID)
                                || isAppListConnProbedSSID) {
                            mScan.setRoaming(false);
                        } else {
                            // --分辨漫游的wifi
                            mScan.setRoaming(RoamingTools
                                    .isRoamingScanResult(this, scanResult));
                        }
                    } else {
                        int isCMCCRoaming = CmccWifiUtils
                                .getRoamingState((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                        mScan.setRoaming(isCMCCRoaming == 1 ? true
                                : false);
                    }

                    // The row being joined copies currentModule's state unless another SSID is
                    // connected; otherwise a connected row shows CONNECTED and the rest show
                    // nothing.
                    if (currentModule != null
                            && currentModule.SSID
                            .equals(mScan.SSID)
                            && this.currentModule.capabilities
                            .equals(mScan.capabilities)) {
                        CmccWifiUtils.printLog(TAG
                                + "setEnableNetscanResult ssid="
                                + this.currentModule.SSID
                                + " | capabilities="
                                + this.currentModule.capabilities);
                        if (scanResultConnected != null
                                && !scanResultConnected.SSID
                                .equals(mScan.SSID)) {
                            CmccWifiUtils.printLog(TAG
                                    + "scanResultConnected!=null&&!scanResultConnected.SSID.equals(mScan.SSID) SSID="
                                    + scanResultConnected.SSID);
                            mScan.setmState(null);
                            mScan.setmShowState(null);
                        } else if (scanResultConnected != null
                                && !scanResultConnected.SSID
                                .equals(mScan.SSID)
                                && scanResultConnected.capabilities
                                .equals(mScan.capabilities)) {
                            CmccWifiUtils.printLog(TAG
                                    + "scanResultConnected!=null&&!scanResultConnected.SSID.equals(mScan.SSID)"
                                    + "&&scanResultConnected.capabilities.equals(mScan.capabilities) capabilities="
                                    + scanResultConnected.capabilities);
                            mScan.setmState(NetworkInfo.DetailedState.CONNECTED);
                            currentModule
                                    .setmState(NetworkInfo.DetailedState.CONNECTED);
                            mScan.setmShowState(null);
                            currentModule.setmShowState(null);
                        } else {
                            LogUtil2.logError(this.TAG, "ShowState="
                                    + currentModule.getmShowState());
                            CmccWifiUtils.printLog(TAG
                                    + "else setEnableNetscanResult.getmState()="
                                    + currentModule.getmState());

                            mScan.setmState(currentModule.getmState());
                            mScan.setmShowState(currentModule
                                    .getmShowState());
                        }

                    } else if (isConnected) {
                        CmccWifiUtils.printLog(TAG + "else if(isConn)");
                        mScan.setmState(NetworkInfo.DetailedState.CONNECTED);
                        mScan.setmShowState(null);
                    } else if (lastSetEnableNetscanResult != null
                            && lastSetEnableNetscanResult.SSID
                            .equals(mScan.SSID)
                            && lastSetEnableNetscanResult.capabilities
                            .equals(mScan.capabilities)
                            && !(currentModule.SSID.equals(
                            lastSetEnableNetscanResult.SSID)
                            && (currentModule.SSID
                            .equals(lastSetEnableNetscanResult.SSID)
                            && currentModule.capabilities
                            .equals(lastSetEnableNetscanResult.capabilities)))) {

                        CmccWifiUtils
                                .printLog(TAG
                                        + "lastSetEnableNetscanResult!=null&&lastSetEnableNetscanResult.SSID.equals(mScan.SSID)... "
                                        + "lastSetEnableNetscanResult.getmShowState()="
                                        + lastSetEnableNetscanResult
                                        .getmShowState());
                        mScan.setmShowState(lastSetEnableNetscanResult
                                .getmShowState());
                    } else {
                        CmccWifiUtils.printLog(TAG
                                + "mScan.setmShowState(null);");
                        mScan.setmShowState(null);
                    }

                    // Every row carries the DNS state passed in, so a DNS change needs a regroup
                    // to reach the rows.
                    mScan.setSecureState(securityState);

                    // 增加间隔标志项,首项前
                    if (!isHead && !mScan.isNormalSSID()) {
                        // Separators: one header before the first row that is not a normal SSID,
                        // and two markers (plain and middle) before the first normal SSID. The
                        // TreeSet ordering decides where they land.
                        NullScanResultModule nullModule = new NullScanResultModule();
                        nullModule.setHeader(true);
                        nullModule.setMiddle(false);
                        sortedScanResultSet.add(nullModule);
                        isHead = true;
                    }


                    if (!isNormal && mScan.isNormalSSID()) {
                        NullScanResultModule nullModule = new NullScanResultModule();
                        nullModule.setHeader(false);
                        nullModule.setMiddle(false);
                        sortedScanResultSet.add(nullModule);
                        isNormal = true;
                    }

                    if (!isCenter && mScan.isNormalSSID()) {
                        NullScanResultModule nullModule = new NullScanResultModule();
                        nullModule.setHeader(false);
                        nullModule.setMiddle(true);
                        sortedScanResultSet.add(nullModule);
                        isCenter = true;
                    }

                    // 加入有序列表中
                    sortedScanResultSet.add(mScan);
                }
            }

            // 分拣有序列表中数据转化为MScanResultModule对象列表
            for (MScanResultModule mScanResult : sortedScanResultSet) {
                // Rows are copied out only after the loop, so an exception inside it leaves the
                // result empty.
                groups.add(mScanResult);
            }

        } catch (Exception e) {
            LogUtil2.logDebug("sortGroupAP", e.getMessage());
        }
        return groups;
    }


    /**
     * Hands a login to the group's connect-status page. "password_mode_dynamic" and
     * "password_mode_free" select their modes; any other value, null included, selects the
     * default. It ends the welcome check and clears currentModule without arming a timeout.
     */
    protected void connectWithCredentials(String ssid, String userName,
                                          String password, String loginType) {
        if (loginType != null && loginType.equals("password_mode_dynamic")) {
            loginMode = ConstantDefine.LOGIN_MODE_DYNAMIC;
        } else if (loginType != null && loginType.equals("password_mode_free")) {

            loginMode = ConstantDefine.LOGIN_MODE_FREE;
        } else {
            loginMode = ConstantDefine.LOGIN_MODE_DEFAULT;
        }
        manager.setIsWellcomCheckFinish(true);
        manager.getCmccState().setLastPage(ConstantDefine.PAGE_WLAN_SELECTOR);

        WLANActivityGroup group = (WLANActivityGroup) getParent();
        group.startConnectStatus(ssid, userName, password, loginType);

        setCurrentScanResult(null);
    }

    /**
     * Opens a status page in the parent group: a non-null argument (an SSID or "level+SSID") goes
     * to the "conn" page; null goes to the "offerWall" page, refills the rows and reports an entry
     * event. The keyboard is closed first when the visible height is below two thirds of
     * fullHeight, for example 1100 against 1200 for 1800.
     */
    private void handleConnectionChoice(String userName) {
        if (getVisibleHeight() < (fullHeight - fullHeight / 3)) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        manager.setIsWellcomCheckFinish(true);
        manager.getCmccState().setLastPage(ConstantDefine.PAGE_WLAN_SELECTOR);
        WLANActivityGroup group = (WLANActivityGroup) getParent();
        if (userName != null) {
            group.switchActivity("conn", false, userName);
        } else {
            group.switchActivity("offerWall", false, null);
            // 刷新界面
            refreshScanResults();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("enter_tip_message", "成功进入");
            cmccManager
                    .mobclickAgentOnEvent(this,
                            "IWclickFreeCMCC", map);

        }
        // currentModule is cleared after the hand-off, which also stops the timeout from reopening
        // a panel.
        setCurrentScanResult(null);
    }

    /**
     * 点击热点出现的对话框事件 *
     */
    private void connectToModule(MScanResultModule module) {
        // Picks the connect helper for a non-portal row. With nothing connected, roaming is
        // cleared and CMCC-AUTO, CMCC EAP or the generic helper runs. With a connection, the
        // connected SSID is passed along and roaming follows the target row; a missing connected
        // scan result stops here.
        String connSSID = WifiUtils.getConnectedSsid(this);
        if (connSSID == null) {
            manager.getCmccState().setRoaming(false);// 未连接无线，则不是漫游
            if ("CMCC-AUTO".equals(module.SSID)) {
                connectCmccAuto(module, null);
            } else if ("CMCC".equals(module.SSID)
                    && "EAP".equals(WifiUtils.getModuleSecurityType(module))) {
                Account curAccount = AccountProvider.getInstance(this).getCmccPeapAccount();
                LogUtil2.logDebug("toConnectMyWifiAutoOrCmccEAP", curAccount == null ? "null"
                        : curAccount.getName());
                connectCmccEap(module, null);
            } else {
                connectAp(module, null);
            }
            return;
        }

        // 已连接wifi
        ScanResult connectedScanResult = WifiUtils.getConnectionScanResult(this);
        if (connectedScanResult == null) {
            return;
        }

        ScanResult matchedScanResult = null;
        // It stays null when the connected network is missing from the last scan list;
        // RoamingTools then receives null.
        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.equals(connSSID)
                    && scanResult.capabilities
                    .equals(connectedScanResult.capabilities)) {
                matchedScanResult = scanResult;
                break;
            }
        }

        // CMCC, CMCC-EDU and roaming connections count here when the app holds no login on them;
        // then roaming is cleared and the same dispatch runs.
        boolean isRoaming = (connSSID.equals("CMCC")
                || connSSID.equals("CMCC-EDU") || RoamingTools.isRoamingScanResult(this,
                matchedScanResult));
        if (isRoaming
                && !manager.getCmccState().getmConnState().isConnected()) {
            manager.getCmccState().setRoaming(false);
            if (module.SSID.equals("CMCC-AUTO")) {
                connectCmccAuto(module, connSSID);
            } else if ("CMCC".equals(module.SSID)
                    && "EAP".equals(WifiUtils.getModuleSecurityType(module))) {
                connectCmccEap(module, connSSID);
            } else {
                connectAp(module, connSSID);
            }
        } else {
            try {
                // Otherwise a roaming target sets the roaming flag and connects generically, and
                // CMCC-AUTO and other targets clear it; exceptions are swallowed.
                if (module.isRoaming()) {
                    manager.getCmccState().setRoaming(true);// 是漫游模式
                    connectAp(module, connSSID);
                } else if (module.SSID.equals("CMCC-AUTO")) {
                    manager.getCmccState().setRoaming(false);
                    connectCmccAuto(module, connSSID);
                } else if ("CMCC".equals(module.SSID)
                        && "EAP".equals(WifiUtils.getModuleSecurityType(module))) {
                    connectCmccEap(module, connSSID);
                } else {
                    manager.getCmccState().setRoaming(false);
                    connectAp(module, connSSID);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the dialog on the parent activity and records it in currentDialog; callers must call
     * show() themselves.
     */
    public Dialog showMessageDialog(String title, String message,
                                       boolean cancleable, String leftbutton, String rightButton,
                                       RetryListener listener) {
        currentDialog = CmccWifiUtils.createMessageDialog(this.getParent(), title,
                message, cancleable, leftbutton, rightButton, listener);
        return currentDialog;
    }

    /**
     * Built on the parent activity; the caller shows it.
     */
    private Dialog showCancelableDialog(String title,
                                        String message, String positiveButton,
                                        RetryListener listener, boolean cancleable,
                                        DialogInterface.OnCancelListener listener2) {


        return CmccWifiUtils.createCancelableDialog(this.getParent(), title, message,
                positiveButton, listener, cancleable, listener2);

    }

    /**
     * Built on the parent activity with one button; the logout flows store and show it.
     */
    private Dialog showClickDialog(String title, String message,
                                   String button, RetryListener listener) {
        return CmccWifiUtils.createClickDialog(this.getParent(), title,
                message, button, listener);

    }

    /**
     * Needs the app's is_config_cmcc_auto flag or a saved CMCC-AUTO EAP config. With only the app
     * flag and stored credentials, it connects with the stored username and password; with a
     * system config, it connects through that config. Without either, it only records the first
     * click by clearing is_first_click_cmcc_auto.
     */
    private void connectCmccAuto(MScanResultModule module, String connssid) {
        LogUtil2.logError(TAG, "clickCmccAuto()");
        String userName = "";
        if (manager.getMperferce().encrypted_CMCC_AUTO_USERNAME.equals("")) {
            userName = null;
        } else {
            userName = manager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
        }
        String passWord = manager.getMperferce().encrypted_CMCC_AUTO_PASS;
        WifiConfiguration cmccAutoConfig = WifiUtils.findConfigBySsidNullSafe(
                wifiManager, "CMCC-AUTO",
                "EAP");
        /**
         * 表明：CMCC-AUTO八项是否配置 true：已配置 false：未配置
         */
        boolean is_config_cmcc_auto = manager.getMperferce().is_config_cmcc_auto;
        if (is_config_cmcc_auto || cmccAutoConfig != null) {
            // A null password, or the app flag without stored credentials and without a config,
            // falls through both branches and nothing connects.
            if (userName != null && passWord != null && is_config_cmcc_auto && cmccAutoConfig == null) {
                LogUtil2.logError(TAG, "cmcc-auto  系统未配置账号信息（系统配置后删除）");
                module.setUsername(userName);
                connectModule(module, passWord, connssid);
            } else if (cmccAutoConfig != null) {

                LogUtil2.logError(TAG, "  cmcc-auto  系统已配置账号信息");
                connectModule(module, null, connssid);
            }
        } else {
            if (manager.getMperferce().is_first_click_cmcc_auto) {
                LogUtil2.logError(TAG, "第一次点击cmcc-auto热点");
                CMCCKeyValueList list = new CMCCKeyValueList();
                CMCCEntity entity = new CMCCEntity();
                entity.setKey("is_first_click_cmcc_auto");
                entity.setValue(false);
                list.getUpdateList().add(entity);
                ((CMCCApplication) this.getApplication())
                        .updatePerferce(list);
            } else {
                LogUtil2.logError(TAG, "cmcc-auto 系统未配置账号信息");

            }
        }
    }

    /**
     * Same rules as connectCmccAuto for CMCC with EAP, using the PEAP credentials, the
     * is_config_cmcc_peap flag and is_first_click_cmcc_peap.
     */
    private void connectCmccEap(MScanResultModule module, String connssid) {
        LogUtil2.logError(TAG, "clickCmccEAP()");

        String userName = "";
        if (manager.getMperferce().encrypted_CMCC_PEAP_USERNAME.equals("")) {
            userName = null;
        } else {
            userName = manager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
        }

        String passWord = manager.getMperferce().encrypted_CMCC_PEAP_PASS;
        WifiConfiguration cmccEapConfig = WifiUtils.findConfigBySsidNullSafe(
                wifiManager, "CMCC", "EAP");

        /**
         * 表明：CMCC EAP是否配置 true：已配置 false：未配置
         */
        boolean is_config_cmcc_peap = manager.getMperferce().is_config_cmcc_peap;
        if (is_config_cmcc_peap || cmccEapConfig != null) {
            if (userName != null && passWord != null && is_config_cmcc_peap && cmccEapConfig == null) {
                LogUtil2.logError(TAG, "cmcc EAP  系统未配置账号信息（系统配置后删除）");
                module.setUsername(userName);
                connectModule(module, passWord, connssid);
            } else if (cmccEapConfig != null) {

                LogUtil2.logError(TAG, "  cmcc EAP  系统已配置账号信息");
                connectModule(module, null, connssid);
            }
        } else {
            if (manager.getMperferce().is_first_click_cmcc_peap) {
                LogUtil2.logError(TAG, "第一次点击cmcc-peap热点");
                CMCCKeyValueList list = new CMCCKeyValueList();
                CMCCEntity entity = new CMCCEntity();
                entity.setKey("is_first_click_cmcc_peap");
                entity.setValue(false);
                list.getUpdateList().add(entity);
                ((CMCCApplication) this.getApplication())
                        .updatePerferce(list);
            } else {

                LogUtil2.logError(TAG, "cmcc EAP 系统未配置账号信息");
            }
        }
    }

    /**
     * Connects only networks with a saved matching config or open security; secured networks with
     * no saved config are not connected here.
     */
    public void connectAp(final MScanResultModule module,
                          final String connssid) {
        if (WifiUtils.findConfigBySsidAndSecurity(
                wifiManager, module.SSID,
                module.capabilities) != null || WifiUtils.getModuleSecurityType(module).equals("Open")) {
            connectModule(module, null, connssid);
        }
    }


    /**
     * Enables an existing config, or builds a new one: EAP with username and password when both
     * exist, otherwise from the module. A new config gets priority one above the highest saved (7
     * becomes 8), is enabled exclusively, reconnected and saved, and its id is copied to
     * currentModule when the SSID matches. A failed add refreshes, restarts the detector and shows
     * a timeout dialog.
     */
    private void addAndEnableNetwork(MScanResultModule module, final String password) {
        WifiConfiguration config;

        LogUtil2.logError(TAG, "doAPConnect()");
        if (module == null) {
            return;
        }
        config = WifiUtils.findConfigBySsidAndSecurity(wifiManager, module.SSID,
                module.capabilities);

        if (config != null) {
            LogUtil2.logError(TAG, "config != null enableNetwork " + module.SSID);
            WifiUtils.enableAndReconnect(wifiManager, config);

        } else {
            LogUtil2.logError(TAG, "config == null");
            if (WifiUtils.getModuleSecurityType(module)
                    .equals("EAP") && module.getUsername() != null && password != null) {
                CmccWifiUtils.printLog("ApListActivity   ssid:" + module.SSID
                        + "    Security:"
                        + WifiUtils.getModuleSecurityType(module));
                config = WifiUtils.buildEapConfig(module.SSID,
                        module.getUsername(), password);
            } else {
                config = WifiUtils.buildConfigFromModule(module, password);
            }
            LogUtil2.logError(TAG, "config=" + config.toString());
            config.priority = WifiUtils
                    .getMaxPriority(wifiManager, null) + 1;
            // addNetwork returns -1 when the system rejects the config.
            int networkId = wifiManager.addNetwork(config);

            if (networkId != -1) {
                // Try to connect to the network
                wifiManager.enableNetwork(networkId, true);
                // On API level 10 a reconnectAP method is called by reflection when the
                // WifiManager class has one; otherwise reconnect is used.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
                    boolean boo = CmccWifiUtils
                            .hasMethod(wifiManager.getClass().getName(), "reconnectAP",
                                    (Class[]) null);
                    if (boo) {
                        CmccWifiUtils.invokeMethod(wifiManager, "reconnectAP",
                                null, null);
                    } else {
                        wifiManager.reconnect();
                    }
                } else {
                    wifiManager.reconnect();
                }

                wifiManager.saveConfiguration();

                if (currentModule != null && currentModule.SSID.equals(module.SSID)) {
                    currentModule.setNetworkId(networkId);
                }
            } else {
                // Message 1 refreshes the list so the failed row returns to its plain state.
                LogUtil2.logError(TAG, "networkId == -1");

                Message timeout = handler.obtainMessage(1);
                handler.sendMessage(timeout);
                //后台重新刷新
                ((WLANActivityGroup) getParent()).refreshDetector();

                try {
                    showMessageDialog(module.SSID,
                            getString(R.string.timeout_connect), true,
                            getString(R.string.ok), null, null).show();
                } catch (Exception e) {

                }
            }
        }
    }


    /**
     * Makes module current, which arms the 15 s timeout. When connected to and logged in on CMCC,
     * CMCC-EDU or the free SSID, the old session is logged out first, except when leaving CMCC
     * whose connection is not open or whose last login type differs; otherwise the config is added
     * or enabled directly.
     */
    protected void connectModule(MScanResultModule module, String pwd,
                                 String connssid) {
        LogUtil2.logError(TAG, "setEnableNetWork()");
        setCurrentScanResult(module);
        if ((WifiUtils.isConnectedToSsid(this, "CMCC")
                || WifiUtils.isConnectedToSsid(this, "CMCC-EDU") || WifiUtils
                .isConnectedToSsid(this, Constant.freeSsid)) && manager.getCmccState().getmConnState().isConnected()) {
            if ("CMCC".equals(connssid)) {
                ScanResult scanResult = WifiUtils.getConnectionScanResult(this);
                if (scanResult != null
                        && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(scanResult.capabilities))
                        && ConstantDefine.LOGIN_TYPE_OPEN_CMCC == preferenceConfig.last_open_cmcc_login_type) {
                    LogUtil2.logError(TAG, "从open cmcc 切换 先下线");
                    logoutAndConnect(module, pwd);
                } else {
                    LogUtil2.logError(TAG, "cmcc  其它切换 ");
                    addAndEnableNetwork(module, pwd);
                }
            } else {
                logoutAndConnect(module, pwd);
            }
        } else {
            addAndEnableNetwork(module, pwd);
        }
    }
    private String selectedSsid;
    private LinearLayout contentLayout;

    /**
     * 注销当前登录
     * @param closeWlan 为 true 时注销后退出应用
     */
    public void disconnectNetwork(final boolean closeWlan) {
        // Runs a logout thread for the free SSID when the free connection flag is set, else for
        // the stored net_type. When it starts, and again after it ends because onLoadEnd also
        // calls onLoadStart, the notification is cancelled and either the app exits or the CMCC or
        // CMCC-EDU network is disabled and currentModule cleared; onLoadEnd first posts a
        // logout-failed toast.
        final MainActivity mainActivity = (MainActivity)(this.getParent().getParent());

        LogoutThread disconnectThread = new LogoutThread(
                new LoadListener() {
                    @Override
                    public void onLoadStart() {
                        NotificationHelper.cancelNotification(WLANSelectorActivity.this,
                                R.drawable.status_bar_switch_apps_wifi_on);

                        if (closeWlan) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            mainActivity.exitApp(
                                    cmccManager2.getMperferce().pref_exit_close_wlan);
                        } else {
                            if (WifiUtils.isConnectedToSsid(WLANSelectorActivity.this,
                                    "CMCC")) {
                                WifiInfo info = WifiUtils.getConnectedWifiInfo(
                                        WLANSelectorActivity.this);
                                if (info != null) {
                                    wifiManager.disableNetwork(info.getNetworkId());
                                    setCurrentScanResult(null);
                                }
                            } else if (WifiUtils.isConnectedToSsid(WLANSelectorActivity.this,
                                    "CMCC-EDU")) {
                                WifiConfiguration cfg = WifiUtils.findConfigBySsidNullSafe(
                                        wifiManager, "CMCC-EDU", "Open");
                                // A missing CMCC-EDU config yields id 0, which still passes the -1
                                // test.
                                int id = cfg != null ? cfg.networkId : 0;
                                if (id != -1) {
                                    WifiUtils.disableSsidNetwork(wifiManager, "CMCC-EDU");
                                    setCurrentScanResult(null);
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onLoadEnd() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortTip(WLANSelectorActivity.this,
                                        getString(R.string.logout_failed));
                            }
                        });

                        onLoadStart();
                    }
                }, cmccManager2,
                ((CMCCApplication) getApplication()), cmccManager2
                .getCmccState().getmConnState().isConnStatus_free() ?
                Constant.freeSsid :  cmccManager2
                .getMperferce().net_type
        );
        disconnectThread.start();

        // The disconnecting dialog is shown while the thread runs and dismissed from its
        // callbacks.
        dialog = showClickDialog(
                getString(R.string.tips),
                getString(R.string.cmcc_disconnecting), null, null
        );
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
    /**
     * Message 7 checks whether the last login should be restored for the connected SSID.
     */
    public void sendConnectionTimeout() {
        handler.sendEmptyMessage(7);
    }

    /**
     * 注销后用给定密码连接当前选中的热点
     * @param module 需要设置密码的 wifi 热点信息
     * @param password 连接密码
     */
    private void logoutAndConnect(final MScanResultModule module, final String password) {
        // Logs out through a LogoutThread, then disables the CMCC, CMCC-EDU and free configs,
        // stores the password on the module and reconnects currentModule on the UI thread. It
        // relies on its callers having made module current first. onLoadEnd repeats onLoadStart,
        // so this also runs after a logout that ended without starting.
        LogoutThread logoutThread = new LogoutThread(
                new LoadListener() {
                    @Override
                    public void onLoadStart() {
                        NotificationHelper.cancelNotification(WLANSelectorActivity.this,
                                R.drawable.status_bar_switch_apps_wifi_on);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        if (module != null) {
                            WifiUtils.disableNetworkBySsid(wifiManager, "CMCC");
                            WifiUtils.disableSsidNetwork(wifiManager, "CMCC-EDU");
                            WifiUtils.disableSsidNetwork(wifiManager, Constant.freeSsid);
                            module.setPassword(password);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    connectModule(currentModule, password, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadEnd() {
                        onLoadStart();
                    }
                }, cmccManager2,
                ((CMCCApplication) getApplication()), cmccManager2
                .getCmccState().getmConnState().isConnStatus_free() ?
                Constant.freeSsid :  cmccManager2
                .getMperferce().net_type
        );
        logoutThread.start();

        dialog = showClickDialog(
                getString(R.string.tips),
                getString(R.string.cmcc_disconnecting), null, null
        );
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 根据ssid网络是否已经连接，进行判断是否断开
     */
    public boolean checkAndDisconnect(String ssid) {
        // Disconnects the saved network for ssid when it is active. Portal or roaming networks the
        // app has logged into are logged out through disconnectNetwork(false); others are disabled
        // (CMCC-AUTO also by SSID) and currentModule is cleared.
        boolean result = false;
        WifiConfiguration cfg = WifiUtils.findConfigBySsid(wifiManager, ssid);
        if (cfg != null) {
            if (WifiUtils.isConnectedToSsid(this, cfg.SSID)) {
                // For CMCC, an open current connection selects the logout path; an EAP one is
                // disabled directly.
                boolean isZeroType = "CMCC".equals(ssid)
                        && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(
                        WifiUtils.getCurrentScanResult(this).capabilities));
                boolean ready = isZeroType
                        || "CMCC-EDU".equals(ssid)
                        || cmccManager2.getOrgSsidCache().containsKey(ssid)
                        || cmccManager2.getCmccState().isRoaming();
                ready = ready && cmccManager2.getCmccState().getmConnState()
                        .isConnected(this, ssid);
                if (ready) {
                    disconnectNetwork(false);
                } else {
                    if (cfg.networkId != -1) {
                        if (wifiManager.disableNetwork(cfg.networkId)) {
                            if ("CMCC-AUTO".equals(cfg.SSID)) {
                                WifiUtils.disableNetworkBySsid(wifiManager,
                                        "CMCC-AUTO");
                            }
                            setCurrentScanResult(null);
                        }
                    }
                }
            }
        }
        return result;
    }
    /**
     * 选择自动认证
     * @param result 需要链接的 wifi 热点信息
     */
    private void selectAutoGroup(MScanResultModule result) {
        // Reopens the CMCC-AUTO panel after a failed connection: the adapter is reinstalled and
        // notified, the panel input reset, reconnectPending set, and the first CMCC-AUTO row
        // expanded.
        if (result != null && "CMCC-AUTO".equals(result.SSID)) {
            if (this.listAdapter != null) {
                this.expandableListView.setAdapter(this.listAdapter);
                this.listAdapter.notifyDataSetChanged();
                int i = 0;
                int len = this.listAdapter.getGroupCount();
                while (i < len) {
                    ScanResultListItem item = (ScanResultListItem) this.listAdapter.getGroup(i);
                    MScanResultModule modle = item.getScanResult();
                    if (!(modle instanceof NullScanResultModule)) {
                        if ("CMCC-AUTO".equals(modle.SSID)) {
                            if (this.cmccAutoLoginView != null) {
                                this.cmccAutoLoginView.resetInputState();
                            }
                            setReconnectPending(true);
                            toggleConfigGroup(i, modle);
                            break;
                        }
                    }
                    ++i;
                }
            }
        }
    }

    private void selectEapGroup(MScanResultModule result) {
        if (result == null || "CMCC".equals(result.SSID)
                //eap登录的cmcc
                && !"EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(result.capabilities))) {
            return;
        }
            // Same steps for the first CMCC EAP row, setting the scan-requested flag instead of
            // reconnectPending.
            if (this.listAdapter != null) {
                this.expandableListView.setAdapter(this.listAdapter);
                this.listAdapter.notifyDataSetChanged();
                int i = 0;
                int len = this.listAdapter.getGroupCount();
                while (i < len) {
                    ScanResultListItem item = (ScanResultListItem) this.listAdapter.getGroup(i);
                    MScanResultModule module = item.getScanResult();
                    if (!(module instanceof NullScanResultModule)) {
                        if ("CMCC".equals(module.SSID)
                                && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(module.capabilities))) {
                            if (this.cmccPeaLoginView != null) {
                                this.cmccPeaLoginView.reset();
                            }
                            setScanRequested(true);
                            toggleConfigGroup(i, module);
                            break;
                        }
                    }
                    ++i;
                }
            }
    }
    /**
     * Roaming status 1 sets roaming and 0 clears it; any other value falls back to the pre-login
     * result, where 3 sets roaming.
     */
    private void updateRoamingState() {
        int p = CmccWifiUtils.getRoamingStatus((TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE));
        if (p == 1) {
            this.cmccManager2.getCmccState().setRoaming(true);
        } else if (p == 0) {
            this.cmccManager2.getCmccState().setRoaming(false);
        } else if (cmccManager2.getCmccState().getPerLoginResult() == 3) {
            this.cmccManager2.getCmccState().setRoaming(true);
        } else {
            this.cmccManager2.getCmccState().setRoaming(false);
        }
    }
    /**
     * True when the auto panel's password was edited or the PEAP panel shows its placeholder.
     */
    protected boolean hasLoginViewActive() {
        boolean peaActive = false;
        boolean autoActive = this.cmccAutoLoginView != null ? this.cmccAutoLoginView
                .isPasswordEdited() : false;
        if (this.cmccPeaLoginView != null) {
            peaActive = this.cmccPeaLoginView.isPlaceholderShown();
        }

        return autoActive || peaActive;
    }
    protected void setPrimaryButton(Button button) {
        this.primaryButton = button;
    }

    public void setSecondaryButton(Button button) {
        this.loginButton = button;
    }

    public void setTertiaryButton(Button button) {
        this.cancelButton = button;
    }

    protected boolean isReconnectPending() {
        return this.reconnectPending;
    }

    public void setReconnectPending(boolean reconnect) {
        this.reconnectPending = reconnect;
    }

    /**
     * Backed by the connecting field, which setScanRequested writes.
     */
    public boolean isScanRequested() {
        return this.connecting;
    }

    public void setScanRequested(boolean scan) {
        this.connecting = scan;
    }

    protected void setPrivateApLoginView(PrivateApLoginView apLoginView) {
        this.privateApLoginView = apLoginView;
    }

    protected void setLastModule(MScanResultModule lastModule) {
        this.connectedModule = lastModule;
    }

    public void setAutoLoginView(CmccAutoLoginView autoLoginView) {
        this.cmccAutoLoginView = autoLoginView;
    }

    public void setLoginView(CmccLoginView loginView) {
        this.cmccLoginView = loginView;
    }
    public void setPeaLoginView(CmccPEALoginView peaLoginView) {
        this.cmccPeaLoginView = peaLoginView;
    }
    /**
     * Unlike the six-argument overload, shows the dialog at once and keeps no reference.
     */
    public void showMessageDialog(String message) {
        CmccWifiUtils.createAlertDialog(this.getParent(),
                getString(R.string.tips), message, true,
                getString(R.string.ok), null, null).show();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Holds the menu group id of the last forget action.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getLoginStatus() {
        return this.expandType;
    }

    public void setLoginStatus(int loginStatus) {
        this.expandType = loginStatus;
    }

    /**
     * Message 9 shows the loading dialog.
     */
    public void sendRefreshMessage() {
        this.handler.sendEmptyMessage(9);
    }

    /**
     * Message 2 dismisses the loading dialog when it is showing.
     */
    public void sendStatusMessage() {
        this.handler.sendEmptyMessage(2);
    }


    public void setWebLoginView(CmccWebLoginView webLoginView) {
        this.cmccWebLoginView = webLoginView;
    }


    /**
     * Casts through two parents, so it requires the WLANActivityGroup-under-MainActivity hosting.
     */
    private void checkMainActivity() {
        LogUtil2.logError("WLANSelectorActivity", "check    ");
        MainActivity mainActivity = (MainActivity) this.getParent()
                .getParent();
        mainActivity.checkUpdateManual(mainActivity);
    }

    /**
     * Request 0 results: OK on a free or org SSID continues with the message-11 login, result 2
     * opens the offer-wall page, and result 11 calls MainActivity.checkUpdateManual; other codes
     * do nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            switch (resultCode) {
                default:
                    break;
                case RESULT_OK:
                    String ssid = WifiUtils.getConnectedSsid(WLANSelectorActivity.this);
                    if (Constant.freeSsid.equals(ssid) || cmccManager2.getOrgSsidCache().containsKey(ssid)) {
                        handler.sendEmptyMessage(11);
                    }
                    break;
                case 2:
                    handleConnectionChoice(null);
                    break;
                case 11:
                    checkMainActivity();
                    break;
            }
        }
    }
    /**
     * Decides how a free or org login proceeds once the ad state is known; skipped while the group
     * shows its "conn" page. It shows the loading dialog, and a worker polls the app's free/org
     * state, then dismisses the dialog. For free or org SSIDs only, it replays the tap, refuses
     * outside the region, broadcasts a province change, plays a video ad, logs in through message
     * 11, or offers a retry (13).
     */
    private void loadFreeBizState() {
        String cName =  ((WLANActivityGroup)getParent()).getCurrentActivityId();
        if ("conn".equals(cName)) {
            return ;
        }
        // Cleared before the worker starts; the worker returns without acting when it is true.
        receiverRegistered = false;
        this.sendStatusMessage();
        this.sendRefreshMessage();
        final String currentSsid = WifiUtils.getConnectedSsid(this);
        // Province remembered before the fetch: the org record's province for org SSIDs, else the
        // last recognised one; compared later with the freshly detected code.
        String tmpProvince = this.cmccManager2.getMperferce().lastReconiseProvince;
        if (this.cmccManager2.getOrgSsidCache().containsKey(currentSsid)
                && this.cmccManager2.getOrgStateCache().get(currentSsid) != null) {
            GovBusinessStatusModule govModule = (GovBusinessStatusModule) this.cmccManager2.getOrgStateCache().get(currentSsid);
            tmpProvince = govModule.getProvince();
        }
        final String province = tmpProvince;
        scanThread = new Thread() {
            public void run() {
                // FAILED retries with mode 1; IDLE waits 2 s and asks again with mode 0, then mode
                // 1 if still idle.
                int freeBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(0);
                if (freeBaiduState == FreeBaiduStateHelper.STATE_FAILED) {
                    freeBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(1);
                }

                if (freeBaiduState == FreeBaiduStateHelper.STATE_IDLE) {
                    // 等待一段时间后重新查询状态
                    int sleepTime = 2000;
                    try {
                        sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    freeBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(0);
                }
                if (freeBaiduState == FreeBaiduStateHelper.STATE_IDLE) {
                    freeBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(1);
                }
                // No upper bound: the loop polls every second for as long as the state stays
                // FETCHING.
                while (freeBaiduState == FreeBaiduStateHelper.STATE_FETCHING) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    freeBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(0);
                }
                // Dismisses the loading dialog through message 2 before any outcome is handled.
                sendStatusMessage();
                if (receiverRegistered) {
                    return;
                }
                LogUtil2.logInfo("FreeOrgBaiduStateHelper", " 外部获取结束  ");
                // Only the free SSID and org SSIDs go further; for other connections the worker
                // ends here.
                if (!Constant.freeSsid.equals(currentSsid) && !cmccManager2.getOrgSsidCache().containsKey(currentSsid)) {
                    return;
                }
                if (!Constant.freeSsid.equals(currentSsid) && !cmccManager2.getOrgSsidCache().containsKey(currentSsid)) {
                    // 没有进入广告阶段，
                } else if (pendingModule != null
                        && cmccManager2.getCmccState().getPerLoginResult() == 0) {
                    // A pending tap with pre-login 0 is replayed through message 12 instead of
                    // looking for an ad.
                    handler.sendEmptyMessage(12);
                } else {
                    LogUtil2.logInfo("FreeOrgBaiduStateHelper", " freeBaiduState= " + freeBaiduState);
                    if (freeBaiduState == FreeBaiduStateHelper.STATE_SUCCESS) {
                        // Region check as in handleItemClick: org SSIDs are refused when the
                        // detected code is neither empty nor "200".
                        String currentProvince = PortalAuthenticator.getAcRegionCode();
                        if (!Constant.freeSsid.equals(currentSsid) && !"".equals(currentProvince)
                                && !"200".equals(currentProvince)) {
                            LogUtil2.logInfo(logTag, "政企，非广东省  不支持该网络热点 ");
                            CmccWifiUtils.logMessage("政企，非广东省  不支持该网络热点");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showMessageDialog(pendingModule != null ? pendingModule.SSID : currentSsid,
                                            "很抱歉，您当前所在地区暂不支持该网络热点",
                                            true, getString(R.string.yes),
                                            getString(R.string.no), null).show();
                                }
                            });
                        } else {
                            // A known, different province counts as a change: the preference is
                            // updated and actionProvinceUpdate is broadcast instead of logging in.
                            // Example: stored "A", detected "B" triggers the broadcast; an empty
                            // stored value skips the check.
                            if (province != null && !"".equals(province) && !"".equals(currentProvince) && !province.equals(currentProvince)) {
                                LogUtil2.logInfo("FreeOrgBaiduStateHelper", "省份有变化 provinceOld=" + province + " currentProvince=" + currentProvince);
                                CmccWifiUtils.logMessage("FreeOrgBaiduStateHelper 省份有变化刷新列表  更新  getOrgStateCache" + "  provinceOld=" + province + " currentProvince=" + currentProvince);
                                cmccManager2.getMperferce().lastReconiseProvince = currentProvince;
                                Intent intent = new Intent(ConstantDefine.actionProvinceUpdate);
                                WLANSelectorActivity.this.sendBroadcast(intent);
                                sendStatusMessage();
                            } else {
                                // The ad comes from FreeAdSelector for the connected SSID; the
                                // phone number follows the same free/org rule as the tap handler.
                                FreeAdSelector freeSelector = FreeAdSelector.getInstance();
                                FreeBizModule module = freeSelector.queryAvailableAd(getContentResolver(), WLANSelectorActivity.this, currentSsid);
                                String phoneNum = "";
                                if (Constant.freeSsid.equals(currentSsid)) {
                                    phoneNum = CmccWifiUtils.getPhoneNumber(cmccManager2);
                                } else if (cmccManager2.getOrgSsidCache().containsKey(currentSsid)) {
                                    GovBusinessStatusModule govModule = (GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(currentSsid);
                                    if (govModule != null) {
                                        phoneNum = govModule.getPhone_num();
                                    }
                                }

                                if (module != null) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("wlanacip", module.getWlanacip());
                                    params.put("wlanacname", module.getWlanacname());
                                    params.put("wlanuserip", module.getWlanuserip());
                                    params.put("resourceid", module.getResouceid());
                                    params.put("resourceCode", module.getResourceCode());
                                    params.put("activityCode", module.getActivityCode());
                                    params.put("imgFilePath", module.getImgFilePath());
                                    params.put("imgLink", module.getImgLink());
                                    params.put("adType", module.getAdType());
                                    params.put("ssid", currentSsid);

                                    cmccManager2.getCmccState().setFreeBiz(params);

                                    CmccWifiUtils.logMessage(currentSsid + " 广告资源：" + module.getResouceid());
                                    LogUtil2.logInfo(logTag, currentSsid + " 广告资源：" + module.getResouceid());
                                }
                                // A video ad starts VideoActivity through the parent with request
                                // 0; otherwise message 11 logs in with the stored phone number.
                                if (module != null && module.isVideoAd()) {
                                    CmccWifiUtils.logMessage("获取到视频数据，进行播放");
                                    LogUtil2.logInfo(logTag, "获取到视频数据，进行播放  ");
                                    Intent intent = new Intent(WLANSelectorActivity.this,
                                            VideoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("resourceCode", module.getResourceCode() != null ? module.getResourceCode() : "");
                                    bundle.putString("activityCode", module.getActivityCode() != null ? module.getActivityCode() : "");
                                    bundle.putString("resourceId", module.getResouceid() != null ? module.getResouceid() : "");
                                    bundle.putString("videoPlayTime", module.getVidoPlayTime() != null ? module.getVidoPlayTime() : "");
                                    bundle.putString("wlanacname", module.getWlanacname() != null ? module.getWlanacname() : "");
                                    bundle.putString("wlanacip", module.getWlanacip() != null ? module.getWlanacip() : "");
                                    bundle.putString("wlanuserip", module.getWlanuserip() != null ? module.getWlanuserip() : "");
                                    bundle.putString("videoTitle", module.getVidoTitle() != null ? module.getVidoTitle() : "");
                                    bundle.putString("videoFilePath", module.getVideoFilePath() != null ? module.getVideoFilePath() : "");
                                    // 广告所在ssid 供后续use
                                    bundle.putString("ssid", module.getSsid() != null ? module.getSsid() : "");
                                    bundle.putString("phoneNum", phoneNum == null ? "" : phoneNum);
                                    intent.putExtras(bundle);
                                    int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                                    intent.setFlags(flag);
                                    WLANSelectorActivity.this.getParent().startActivityForResult(intent, 0);
                                } else {
                                    CmccWifiUtils.logMessage("无视频数据，直接登录");
                                    LogUtil2.logInfo(logTag, "无视频数据，直接登录  ");
                                    handler.sendEmptyMessage(11);
                                }
                            }
                        }
                    } else if (freeBaiduState == FreeBaiduStateHelper.STATE_EMPTY) {
                        // EMPTY state: pre-login -1 clears the stored free/org state, then the tap
                        // is replayed through message 12.
                        if(cmccManager2.getCmccState().getPerLoginResult() == -1){
                            ((CMCCApplication) getApplication()).clearFreeOrgBizState();
                        }
                        handler.sendEmptyMessage(12);
                        CmccWifiUtils.logMessage("百度     触发从新点击");
                        LogUtil2.logInfo(logTag, "百度   触发从新点击  ");
                    } else {
                        CmccWifiUtils.logMessage("加载失败，请重试");
                        LogUtil2.logInfo(logTag, "加载失败，请重试  ");
                        // Any other state shows the retry dialog through message 13.
                        handler.sendEmptyMessage(13);
                    }
                }
            }
        };
        scanThread.start();
    }
	/**
	 * Run by message 18 after each check-in refresh; the banner is hidden in every case.
	 */
	public void hideBanner() {
		if (preferenceConfig.ischeckin) {
			bannerView.setVisibility(View.GONE);	
		} else {
			bannerView.setVisibility(View.GONE);
		}
	}
	/*
	 * 判断组织是否无手机号码
	 */
	public boolean hasNoOrgPhone(String ssid) {
		// True when the org cache has no record for ssid or its phone number is empty; a null
		// phone number counts as present.
		if(   cmccManager2.getOrgStateCache().get(ssid)==null||
				"".equals(((GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(ssid)).getPhone_num())) {
			return true;
		}
		return false;
	}
	/**
	 * Set once the location dialog has been shown and never reset, so the dialog appears at most
	 * once per activity instance.
	 */
	private boolean gpsDialogShown;
	private MScanResultModule connectingModule = null;
	private int selectedPosition = -1;
	boolean needRefresh = false;
	boolean hasResumed = false;
/*
 * 填充热点列表
 */
	public void refreshScanResults() {
		// Refills the rows from the last scan, touching no views other than the adapter. On API 23
		// and up, an empty scan with Wi-Fi on and GPS off shows the location dialog once, since
		// scan results need location access there.
		scanResults = wifiManager.getScanResults();		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
		 && ( scanResults == null 
		 || scanResults.size() == 0
		 ) && wifiManager.isWifiEnabled() 
		 && !isGpsEnabled()
		 && !gpsDialogShown) {
			showLocationDialog();
		}
		// Empty scans or empty groupings return early and leave the previous rows in place.
		if(scanResults == null || scanResults.size() <= 0) {
			return;
		}
		String connSsid = WifiUtils.getConnectedSsid(this);
		scanResultModules = groupScanResults(scanResults, securityState);
		if(null == scanResultModules || scanResultModules.size() == 0) {
			return;
		}
		// Accounts leave offline-only mode once real rows exist again.
		AccountProvider.getInstance(this).setOfflineOnly(false);
		listItems  = wrapScanResults(scanResultModules);
		if (listAdapter != null && listItems != null) {
			listAdapter.setScanResults(listItems);
		}
	}
	
	/**
	 * The switch icon and open-Wi-Fi button share one path: with Wi-Fi off they report the click
	 * and stop the group's detector; with Wi-Fi on they disable Wi-Fi. The settings icon opens the
	 * hot-spot list after a login check.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_switch:
		case R.id.open_wifi:
			if (!wifiManager.isWifiEnabled()) {
				CmccWifiUtils.reportEvent(WLANSelectorActivity.this,
						"click_open_WLAN", new String[] { "" });
				cmccManager.mobclickAgentOnEvent(WLANSelectorActivity.this,
						"click_open_WLAN", null);
				MobileAgent.onEvent(WLANSelectorActivity.this,"click_open_WLAN");
				((WLANActivityGroup) getParent()).stopDetector();
			} else {
				WifiUtils.disableWifi(this);
			}
			break;
		case R.id.iv_setting:
			showHotAroundList();
			break;

		default:
			break;
		}
	}

	/**
	 * Copies the type-4 account name into encrypted_free_phone_num; without that account nothing
	 * changes. Free rows call this on tap so the stored number is current before the login
	 * decision.
	 */
	public void uploadEncryptedPhone() {
		Account encryptedAccount = AccountProvider.getInstance(this).getAccountOfType(4);
		if(encryptedAccount!=null) {
			CMCCKeyValueList items = new CMCCKeyValueList();
			CMCCEntity entity = new CMCCEntity();
			entity.setKey("encrypted_free_phone_num");
			entity.setValue(encryptedAccount.getName());
			items.getUpdateList().add(entity);
			((CMCCApplication)this.getApplication()).updatePerferce(items);
		}
	}
	
	/**
	 * Safe to call when the popup was never built or is already closed.
	 */
	public void dismissPopup() {
		if (networkPopup != null) {
			if (networkPopup.isShowing()) {
				networkPopup.dismiss();
			}
		}
	}	
	/**
	 * Maps is_cmcc_dns_check_safe to securityState: -1 gives UNSAFE, 0 gives UNCHECK, 1 gives
	 * SAFE, and any other value keeps the current state. The rows are then refilled so they show
	 * it.
	 */
	private void initDNSResultDisplay() {
		switch (preferenceConfig.is_cmcc_dns_check_safe) {
		case -1:
			securityState = SecurityState.UNSAFE;
			break;
		case 0:
			String ssid = WifiUtils.getConnectedSsid(this);
			CmccWifiUtils.logMessage("initDNSResultDisplay mCMCCManager.getCmccState().isRoaming()=" +
					cmccManager.getCmccState().isRoaming() 
					+ " | RoamingTools.isRoamingSsid(ssid)=" + RoamingTools.isRoamingSsid(ssid));
			if (cmccManager.getCmccState().isRoaming() 
					|| RoamingTools.isRoamingSsid(ssid)) {			
				securityState = SecurityState.UNCHECK;
			} else {
				securityState = SecurityState.UNCHECK;
			}
			break;
		case 1:
			securityState = SecurityState.SAFE;
			break;
		default:
			break;
		}
		refreshScanResults();
	}
	
	/**
	 * Returns true when check-in cannot proceed: CmccWifiUtils.isLoginRequired answering false
	 * shows the no-internet toast, and an empty type-5 account name opens the SMS dialog, whose
	 * success reruns onCheckInClicked. False means check-in may continue.
	 */
	public boolean checkLoginPrerequisites(){
		String phonenum = AccountProvider.getInstance(this).getAccountOfType(5).getName();
		if(  !CmccWifiUtils.isLoginRequired(this, cmccManager, false)) {
			ToastUtil.showShortTip(this, this.getString(R.string.score_no_internet));
			return true;
		}
		if(TextUtils.isEmpty(phonenum)) {
			
			SmsDialogFragment dialog = new SmsDialogFragment();
			dialog.show(getSupportFragmentManager(),"sms");
			dialog.setResultCallback(new SmsDialogFragment.ResultCallback() {

				@Override
				public void success(String phoneNum, boolean hasCheckin,
						SmsDialogFragment dialog) {
					onCheckInClicked();
				}

				@Override
				public void failure(String errorCode, String phoneNumber,
						boolean hasCheckin) {
				}
			});
			return true;
		}
		return false;
	}
	/*
	 * 刷新界面状态
	 * 
	 * */
	private void refreshCheckinState(){
		// On a worker thread, queries the check-in config at most once per day of month (stored
		// under "share_prefer_checkin_updatetime") when the network is up or a portal SSID is
		// connected, then posts message 18. While ischeckin is off, the day is stored only if the
		// query turned it on; once on, every query stores it.
		if(!preferenceConfig.ischeckin){
			
			new Thread(){
				@Override
				public void run() {
					if(CmccWifiUtils.isLoginRequired(WLANSelectorActivity.this, cmccManager, false)){
						LogUtil2.logDebug("lxd:\t网络连通", "可查");
						//网络连通，并且未签到时，则查询签到配置
						Calendar c=Calendar.getInstance();
						int update=c.get(Calendar.DAY_OF_MONTH);
						int updateTime=SharedPrefs.getInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", 0);
						LogUtil2.logDebug("lxd:\t"+update, "updateTime"+updateTime);
						// The day of month is the only key, so a query on the 5th suppresses one
						// on the 5th of the next month when no query ran in between.
						if(update!=updateTime){
							cmccManager.clientConfigInfoForIscheckin("wlan.10086.cn");
							LogUtil2.logDebug("lxd:\t", "checkinconfig");
						}
						LogUtil2.logDebug("lxd:\t", "ischeckin:"+preferenceConfig.ischeckin);
						handler.sendEmptyMessage(18);
						LogUtil2.logDebug("lxd:\t界面", "刷新");
						if(preferenceConfig.ischeckin){
							SharedPrefs.putInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", update);//修改并写入签到信息查询的时间
						}
					}else{						
						String ssid=WifiUtils.getConnectedSsid(WLANSelectorActivity.this);//目前的ssid
						if(ssid!=null&&(ssid.equals("CMCC")||ssid.equals("CMCC-EDU")||ssid.equals(Constant.freeSsid)||ssid.equals("CMCC-WEB"))){
							LogUtil2.logDebug("lxd:\t网络连通", "可查");
							Calendar c=Calendar.getInstance();
							int update=c.get(Calendar.DAY_OF_MONTH);
							int updateTime=SharedPrefs.getInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", 0);
							LogUtil2.logDebug("lxd:\t"+update, "updateTime"+updateTime);
							if(update!=updateTime){
								cmccManager.clientConfigInfoForIscheckin("wlan.10086.cn");
								LogUtil2.logDebug("lxd:\t", "checkinconfig");
							}
							handler.sendEmptyMessage(18);
							LogUtil2.logDebug("lxd:\t", "ischeckin:"+preferenceConfig.ischeckin);
							if(preferenceConfig.ischeckin){
								SharedPrefs.putInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", update);//修改并写入签到信息查询的时间
							}
						}
						LogUtil2.logDebug("lxd:\t界面", "刷新");
						// Message 18 is sent on every path, so the banner is refreshed even
						// without a query.
						handler.sendEmptyMessage(18);

					}
					LogUtil2.logDebug("lxd:\t网络不连通", "不可查");
				}
			}.start();
			
		}else{
			new Thread(){
				@Override
				public void run() {
					if(CmccWifiUtils.isLoginRequired(WLANSelectorActivity.this, cmccManager, false)){
						LogUtil2.logDebug("lxd:\t网络连通", "可查");
						Calendar c=Calendar.getInstance();
						int update=c.get(Calendar.DAY_OF_MONTH);
						int updateTime=SharedPrefs.getInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", 0);
						LogUtil2.logDebug("lxd:\t"+update, "updateTime"+updateTime);
						if(update!=updateTime){
							cmccManager.clientConfigInfoForIscheckin("wlan.10086.cn");
							LogUtil2.logDebug("lxd:\t", "checkinconfig");
						}

						LogUtil2.logDebug("lxd:\t", "ischeckin:"+preferenceConfig.ischeckin);
						handler.sendEmptyMessage(18);
						LogUtil2.logDebug("lxd:\t界面", "刷新");
						SharedPrefs.putInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", update);//修改并写入签到信息查询的时间

					}else{
						String ssid=WifiUtils.getConnectedSsid(WLANSelectorActivity.this);//目前的ssid
						if(ssid!=null&&(ssid.equals("CMCC")||ssid.equals("CMCC-EDU")||ssid.equals(Constant.freeSsid)||ssid.equals("CMCC-WEB"))){
							LogUtil2.logDebug("lxd:\t网络连通", "可查");
							Calendar c=Calendar.getInstance();
							int update=c.get(Calendar.DAY_OF_MONTH);
							int updateTime=SharedPrefs.getInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", 0);
							LogUtil2.logDebug("lxd:\t"+update, "updateTime"+updateTime);
							if(update!=updateTime){
								cmccManager.clientConfigInfoForIscheckin("wlan.10086.cn");
								LogUtil2.logDebug("lxd:\t", "checkinconfig");
							}
							handler.sendEmptyMessage(18);
							LogUtil2.logDebug("lxd:\t", "ischeckin:"+preferenceConfig.ischeckin);
							SharedPrefs.putInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", update);//修改并写入签到信息查询的时间
						
						
						}
						LogUtil2.logDebug("lxd:\t界面", "刷新");
						handler.sendEmptyMessage(18);
					}
					LogUtil2.logDebug("lxd:\t网络不连通", "不可查");
				}
			}.start();
		}
	}
	/**
	 * Maps the four DNS broadcast actions to securityState and refills the rows. It is registered
	 * in initViews and unregistered in onDestroy.
	 */
	public class DNSResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("action_dns_uncheck".equals(intent.getAction())) {
				CmccWifiUtils.logMessage("DNSCheck front ground action_dns_uncheck");
				securityState = SecurityState.UNCHECK;
				refreshScanResults();
			} else if("action_dns_checking".equals(intent.getAction())) {
				CmccWifiUtils.logMessage("DNSCheck front ground action_dns_checking");
				securityState = SecurityState.CHECKING;
				refreshScanResults();
			} else if("action_dns_safe".equals(intent.getAction())){
				CmccWifiUtils.logMessage("DNSCheck front ground action_dns_safe");
				securityState = SecurityState.SAFE;
				refreshScanResults();
			} else if("action_dns_unsafe".equals(intent.getAction())) {
				CmccWifiUtils.logMessage("DNSCheck front ground action_dns_unsafe");
				securityState = SecurityState.UNSAFE;
				refreshScanResults();
			}
		}
	}
	//记录下当前的dialog以便杀掉
	private synchronized void showLocationDialog() {
		// Synchronized with the flag so only one dialog appears. The dialog is not cancelable; Yes
		// opens location settings for request 0, and cancel dismisses it.
		if(!gpsDialogShown) {
			gpsDialogShown = true;
			currentDialog = showMessageDialog(getString(R.string.error_login),
					"需要打开GPS才能显示WIFI列表", false, "确定", getString(R.string.cancel), 
					new RetryListener() {
						@Override
						public void onRetry() {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 0);
						}
						@Override
						public void onGiveUp() {
							currentDialog.dismiss();
					gpsDialogShown = true;
						}
			});
			currentDialog.show();
		}
	}
	/**
	 * Checks only the GPS provider, so network-based location alone counts as off.
	 */
	private boolean isGpsEnabled() {
		LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE ) ;
		return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}
	
	/**
	 * true fills the parent, used while rows are listed; false wraps content, used while the empty
	 * prompt is shown.
	 */
	private void setListLayoutFullHeight(boolean isFree) {
		if(isFree) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			expandableListView.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			expandableListView.setLayoutParams(params);
		}
	}
	
	/**
	 * Runs the login helper with the current connection flag and the roaming preference. Only when
	 * it reports online does HotAroundListActivity open and front detection turn off; the popup is
	 * closed in every case.
	 */
	public void showHotAroundList() {
		String ssid = WifiUtils.getConnectedSsid(this);
		NetworkLoginHelper loginHelper = new NetworkLoginHelper(this,
				getParent(), cmccManager.getFrontGroudWlanStateChangeTool());
		loginHelper.checkAndLogin(
				cmccManager != null 
				&& ((CMCCApplication)getApplication()).getCMCCManager().getCmccState().getmConnState().isConnected(),
				new NetworkLoginHelper.NetworkCallback() {
					@Override
					public void onOnline() {
						Intent  intent = new Intent(WLANSelectorActivity.this,
								HotAroundListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						WLANSelectorActivity.this.startActivityForResult(intent, 0);
						cmccManager.setNeedFrontGroundDetect(false);
					}
					@Override
					public void onOffline() {
					}
					@Override
					public boolean isBlocked() {
						return false;
					}
				},preferenceConfig.judgeRoaming);
		dismissPopup();
	}
	/**
	 * Shows the opened or closed switch drawable on the same image handleWifiIntent updates.
	 */
	public void updateWifiSwitchIcon(){
		if (wifiManager.isWifiEnabled()) {
			advertImage.setImageResource(R.drawable.toolbar_wifi_switch_opened);	
		}else{
			advertImage.setImageResource(R.drawable.toolbar_wifi_switch_closed);
		}
	}
	
	public void refresh() {
	}

	// 暂未实现
	public void resetState() {}

	/**
	 * Stops the spinning loading icon that startAnimation put on the visible rows.
	 */
	public void stopWifiAnimation() {
		if (wifiListView == null) {
			return;
		}
		// Only row views currently attached to the list are visited.
		for (int i = 0; i < wifiListView.getChildCount(); i++) {
			View image = wifiListView.getChildAt(i).findViewById(R.id.right_icon);
			if (image != null) {
				image.clearAnimation();
			}
		}
	}
}
