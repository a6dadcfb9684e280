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

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {

	private final String logTag = WLANSelectorActivity.class.getSimpleName();
	
	CheckinDialogFragment checkinDialog;
	
	/** 展开当前所在项 */
	private int expandIndex = -1;

	private List<GeekQueryWifiBean> geekWifiList;

	private String dynamicPassword;

	private String checkinName;

	/** 核心模块实例 */
	private CMCCManager cmccManager2;

	private ImageView advertImage;

	private ImageView anchorImage;

	private PopupWindow networkPopup;

	TelephonyManager telephonyManager;
	private WlanServiceClient advertReporter;

	private String lastAccount;

	private WifiManager wifiManager;
	private List<MScanResultModule> scanResultModules;
	private List<ScanResultListItem> listItems;
	private WLANListAdapter listAdapter;
	/** 扫描wifi的结果 */
	private List<ScanResult> scanResults;
	private ExpandableListView expandableListView;

	private DNSResultReceiver dnsResultReceiver;

	private ImageView scoreImage;
	private ImageView bannerView;

	private MScanResultModule currentModule = null;
	private MScanResultModule pendingModule = null;
	private MScanResultModule lastEnabledScanResult = null;
	private int retryCount = 0;
	private MScanResultModule cachedModule = null;
	private MScanResultModule selectedModule = null;

	private boolean receiverRegistered;

	private CmccLoginView cmccLoginView = null;

	private CmccWebLoginView cmccWebLoginView = null;

	private CmccAutoLoginView cmccAutoLoginView = null;

	private CmccPEALoginView cmccPeaLoginView = null;

	private LinearLayout headerLayout;
	boolean advertShown = false;
	private AutoViewPager advertViewPager;
	private AutoScrollViewPager advertScrollPager;
	List<ScoreActivitesAdvert> advertList = new ArrayList<>();
	private Button primaryButton;
	private Button loginButton;
	private CMCCHeadline headline;
	private Button cancelButton;
	private Thread scanThread;

	private boolean autoScan = true;
	private View emptyView;
	private int popupWidth;

	private String currentDirection = "";

	public CMCCManager cmccManager;
	private PerferceConfiger preferenceConfig;
	private boolean paused;
	private String currentPage;
	private boolean connecting;
	private boolean reconnectPending;
	private View advertView;

	private PrivateApLoginView privateApLoginView;

	private boolean autoConnect;

	private int selectedIndex = -1;

	boolean autoConnectEnabled = false;

	private int fullHeight = 0;

	private int lastTryCount = 0;

	private int expandType = ConstantDefine.typeOne;

	private int pageIndex = 0;

	private SecurityState securityState = SecurityState.UNCHECK;

	Dialog alertDialog = null;
	private Dialog currentDialog;
	private Dialog dialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
				case 1:
					// refresh
					refreshList();
					break;
				case 7:
					String ssid2 = WifiUtils.getConnectedSsid(WLANSelectorActivity.this);
					boolean isOrg = cmccManager2.getOrgSsidCache().containsKey(ssid2);
					if (CmccWifiUtils.shouldRestoreLogin(WLANSelectorActivity.this,
							cmccManager2.getCmccState(), cmccManager2.getMperferce(), ssid2, isOrg, cmccManager2.getOrgStateCache().get(ssid2))) {
						LogUtil2.logInfo(logTag, "异常恢复");
						cmccManager2.getFrontGroudWlanStateChangeTool().recoverLoginState(ssid2, cmccManager2.getMperferce(), isOrg, cmccManager2.getOrgStateCache().get(ssid2));
						((CMCCApplication) (getApplication())).onAppToBackground(false);
						// 免费wifi登录已超时则提示
						if (Constant.freeSsid.equals(ssid2) && Constant.lastCheckTime > 0) {
							// Remaining free-login time in milliseconds is the allowed span minus
							// the time since the last free login. Example: lastCheckTime 3600000
							// and a login 4000000 ms ago gives -400000, so the timeout toast is
							// shown.
							long remainTime = Constant.lastCheckTime - (System.currentTimeMillis() - cmccManager2.getMperferce().last_logined_time_free);
							if (remainTime <= 0) {
								ToastUtil.showLongOk(WLANSelectorActivity.this, getString(R.string.free_timeout_online));
							}
						}
					}
					break;

				case 6:
					String ssid = WifiUtils.getConnectedSsid(WLANSelectorActivity.this);
					if (currentModule != null) {
						// A null SSID means no network is joined, so the attempt on currentModule
						// is treated as failed. Only CMCC-AUTO or CMCC with EAP security gets a
						// follow-up dialog, but every failed module is marked DISCONNECTED.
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
				case 201:
					LogUtil2.logInfo(logTag, "上线失败了。。。。。。。");
					final MScanResultModule mResult = (MScanResultModule) msg.obj;
					if (null != scanResultModules && scanResultModules.size() > 0) {
						for (int i = 0; i < scanResultModules.size(); i++) {
							MScanResultModule tempItem = scanResultModules.get(i);
							// Placeholder entries in the scan list are skipped because they carry
							// no SSID or BSSID to compare.
							if (tempItem instanceof NullScanResultModule) {
								continue;
							}
							// Both SSID and BSSID must match, so only the failed access point
							// loses its geek flag and other access points with the same name keep
							// theirs.
							if (tempItem.SSID.equals(mResult.SSID) && tempItem.BSSID.equals(mResult.BSSID)) {
								tempItem.setGeekWifi(false);
							}
						}
						// The list items are rebuilt from the modules and pushed to the adapter,
						// so the cleared flag shows on screen.
						listItems = buildListItems(scanResultModules);
						listAdapter.setScanResults(listItems);
					}

					break;
				case 12:
					// Messages 12 and 33 both replay the click on pendingModule, which must be set
					// before either message is sent.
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
				case 110:
					// advertShown lets the advert list be stored under "adv" and the adapter be
					// built only once, however many times message 110 arrives.
					if (!advertShown) {
						advertShown = true;
						// gson is not assigned anywhere in the code shown here, so it must be set
						// before message 110 is handled.
						String advJson = gson.toJson(advertList);
						SharedPrefs.putString(WLANSelectorActivity.this, "adv", advJson);
						if (advertAdapter == null) {
							advertAdapter = new AdvertViewPagerAdapter(WLANSelectorActivity.this, advertList,
									advertViewPager, advertClickListener);
						}
					}
					break;
				case 14:
					handleConnectionChoice((String) null);
					break;
				case 15:
					// The dialog and its strings use the parent activity, which means this
					// activity has to be hosted inside an activity group. Message 54 relies on the
					// same parent being a WLANActivityGroup.
					alertDialog = CmccWifiUtils.showRewriteDialog(WLANSelectorActivity.this.getParent(),
							WLANSelectorActivity.this.getParent().getString(R.string.tips),
							WLANSelectorActivity.this.getParent().getString(R.string.no_internet),
							true,
							WLANSelectorActivity.this.getParent().getString(R.string.ok),
							null,
							new RetryListener() {
								@Override
								public void onRetry() {
									// The assignment to alertDialog above is done before onRetry
									// can run, so the field refers to this dialog.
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
				case 54:
					((WLANActivityGroup) WLANSelectorActivity.this.getParent()).switchActivity("conn", false, "OFFER_WALL");
					break;

				case 11:
					ssid = WifiUtils.getConnectedSsid(WLANSelectorActivity.this);
					String password = "";
					// The phone number is read from the org cache only when hasNoOrgPhone is
					// false. Otherwise password stays "", which sends an org SSID to the second
					// branch.
					if (!hasNoOrgPhone(ssid)) {
						password = cmccManager2.getOrgStateCache().get(ssid).getPhone_num();
					}
					// Java's && binds tighter than ||, so this is true for the free SSID with a
					// stored encrypted phone number, or for a cached org SSID with a non-empty
					// phone number. In that case the phone number alone is passed and the password
					// argument is null.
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
							Account account = AccountProvider.getInstance(WLANSelectorActivity.this).getAccountOfType(4);
							if (null != account) {
								phone_num = account.getName();
							}
							connectWithCredentials(Constant.freeSsid,
									phone_num, 
									cmccManager2.getMperferce().encrypted_free_password, "password_mode_free");
						} else {
							connectWithCredentials(ssid, password,
									cmccManager2.getOrgStateCache().get(ssid).getEncrypted_password(), "password_mode_free");
						}
					}
					break;
				case 19:
					// Message 19 toggles the popup, showing it when hidden and dismissing it when
					// shown.
					if (networkPopup != null && !networkPopup.isShowing()) {
						int width = anchorImage.getMeasuredWidth();
						// The x offset centres the popup under the anchor image. Example:
						// popupWidth 300 and an anchor width 60 give -(240)/2 = -120.
						networkPopup.showAsDropDown(anchorImage, -(popupWidth - width) / 2, 0);
					} else {
						assert networkPopup != null;
						networkPopup.dismiss();
					}
					break;
				case 101:
					CheckinModule checkinMoudle = (CheckinModule) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("checkinMoudle", checkinMoudle);
					bundle.putInt("ClickID", bannerView.getId());
					checkinDialog.setArguments(bundle);
					// The shared fragment is shown only when it is not already visible, so a
					// repeated message 101 does not stack a second copy. Its arguments are still
					// replaced each time.
					if (!checkinDialog.isVisible()) {
						checkinDialog.show(getSupportFragmentManager(), "checkinSuccess");
					}
					break;
				case 102:
					if (msg.obj != null) {
						SessionInfo sessionInfo = (SessionInfo) msg.obj;
						// Status 4101 shows the check-in dialog with the server message in a new
						// fragment. Any other status, or a null result, re-enables the banner so
						// the user can tap again.
						if (sessionInfo.getStatus() == 4101) {
							CheckinDialogFragment checkinDialog2 = new CheckinDialogFragment();
							CheckinModule chkMoudle = new CheckinModule();
							chkMoudle.setCheckinedInfo(sessionInfo.getMessage());
							Bundle bundle2 = new Bundle();
							bundle2.putSerializable("checkinMoudle", chkMoudle);
							bundle2.putInt("ClickID", bannerView.getId());
							checkinDialog2.setArguments(bundle2);
							checkinDialog2.show(getSupportFragmentManager(), "checkinSuccess");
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
				case 3:
					try {
						// The dialog is touched only while the activity is not finishing. The
						// prompt appears only when the run state is online. Exceptions from
						// showing it are swallowed.
						if (!WLANSelectorActivity.this.isFinishing()) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							if (cmccManager2.getCmccState().getRunState() == ConstantDefine.stateOnline) {
								String descition = (String) msg.obj;
								createPromptDialog(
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
				case 9:
					dialog = createLoadingDialog(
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
						// The cursor is placed at the end of the existing text so the user can
						// keep typing after it.
						cmccAutoLoginView.getFoucsEditText().setSelection(
								cmccAutoLoginView.getFoucsEditText().getText().length());
					}
					break;
				case 13:
					try {
						Dialog alertDialog = createPromptDialog(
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
		public void onAdvertClick(int index, ScoreActivitesAdvert t) {
			cmccManager.mobclickAgentOnEvent(WLANSelectorActivity.this,
					"activities_advert_click", null);
			MobileAgent.onEvent(WLANSelectorActivity.this, "activities_advert_click");
			CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "activities_advert_click",
					new String[] { "" });
			String url = t.getImgWebUrl();
			if (null != url) {
				LogUtil2.logInfo(logTag, "url============" + url);
				if (!url.contains("http://") && !url.contains("https://")) {
					url = "http://" + url;
				}
				CmccWifiUtils.openWebviewActivity(WLANSelectorActivity.this, url);
			}
			// The ad click is reported only when an impression tab id exists. A reporting error is
			// ignored and does not affect the page already opened.
			if (t.getImptabId() != null) {
				advertReporter.requestAd(telephonyManager, t.getImptabId(), t.getImpmedId(), t.getImpbuyerId(),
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
	private Gson gson;
	private AdvertViewPagerAdapter advertAdapter;
}
