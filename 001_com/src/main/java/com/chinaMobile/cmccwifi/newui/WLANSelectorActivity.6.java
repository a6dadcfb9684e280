package com.chinamobile.cmccwifi.newui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.chinamobile.cmccwifi.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.lingxi.CheckResultInfo;
import com.chinamobile.cmccwifi.business.OrgSSIDHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.ACache;
import com.chinamobile.cmccwifi.utils.LXWebViewUtil;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import java.util.HashMap;
import java.util.List;

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {
	private final String tag = WLANSelectorActivity.class.getSimpleName();
	private View wlanopenview;
	private ImageView ivSeeting;
	private ImageView check_in;
	private ImageView wifiSwitch;
	private RelativeLayout rlClickLogin;
	private TextView tvLoginNumber;// 手机号
	private TextView tvWlanFlowShow;// 流量信息显示
	private WebView webView;
	private LinearLayout mainLayout;
	private List<ScanResult> allScanResult;
	private ExpandableListView apList;
	private WLANListAdapter listAdapter;
	private ImageView emptyView;
	private ImageView smallLogo;
	private int expandIndex = -1;
	private MScanResultModule onClickNetscanResult = null;
	public CMCCManager mCMCCManager;
	private CMCCManager mManager;
	private ACache mCache;
	private DNSResultReceiver dnsResultReceiver;
	CheckinDialogFragment checkinFragment;
	TelephonyManager mTelephonyMgr;
	private WifiManager mWifiManager;
	private String pageStatus;
	private String phoneNum;
	private String cacheNum;
	private CheckResultInfo checkResultInfo;
	private float wlanFlowTotal;
	private float wlanFlowLeft;
	private float wlanTimeTotal;
	private float wlanTimeLeft;
	boolean isWelcomeNext = false;
	private int fullScreemActivityHight = 0;
	private long lastTimeShareClick = 0;
	private final IntentFilter mFilter = new IntentFilter();
	private final BroadcastReceiver mReceiver;

	private void intentUserSignInDate() {
		long currentTime = System.currentTimeMillis();
		// Taps within 300 ms of the previous one are dropped, and each dropped tap still moves the
		// timestamp forward, so steady rapid tapping keeps being ignored until a 300 ms gap
		// occurs.
		if (currentTime - lastTimeShareClick < 300) {
			lastTimeShareClick = System.currentTimeMillis();
			return;
		}
		lastTimeShareClick = System.currentTimeMillis();

		// When the check-in dialog is needed, only the two analytics events are sent here;
		// UserSignInDateActivity is opened only in the other case.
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
		rlClickLogin.setEnabled(true);
		tvLoginNumber = (TextView) this.findViewById(R.id.tv_login_number);
		tvWlanFlowShow = (TextView) this.findViewById(R.id.tv_wlan_flow_show);
		webView = (WebView) this.findViewById(R.id.wv_wlan_flow);
		apList = (ExpandableListView) findViewById(R.id.wlan_list);
		apList.setSelector(android.R.color.transparent);
		apList.setGroupIndicator(null);
		apList.setCacheColorHint(0);
		apList.setDividerHeight(0);
		apList.setVerticalFadingEdgeEnabled(false);//垂直竖向可以拉伸，但是没有渐变色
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
		// This height is taken once, before any keyboard is shown, and serves as the full-screen
		// reference that hideIME and hideIMEAndRemoveMsg compare later heights against.
		fullScreemActivityHight = getMainLayoutHeight();
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		Intent intent = getIntent();
		isWelcomeNext = intent.getBooleanExtra("isWelcomeNext", false);
		intent.removeExtra("isConfig");
		intent.removeExtra("isChangeNetwork");
		intent.removeExtra("cmcc_auto_conn");
		mManager = ((CMCCApplication) this.getApplication()).getCMCCManager();
		mManager.getCmccState().setLastPage(ConstantDefine.SHOW_AP_PAGE);
		mManager.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);
		pageStatus = "expandable_page";
		// mReceiver is registered with mFilter, and the same receiver instance is handed to
		// MainActivity.
		registerReceiver(mReceiver, mFilter);
		((MainActivity) ((WLANActivityGroup) getParent()).getParent()).setWlanSelectorActivityReceiver(mReceiver);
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
		// Maximum priority lets this receiver see incoming SMS broadcasts ahead of lower-priority
		// receivers.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Registration failures are logged and swallowed so that initialisation still completes.
		try {
			this.registerReceiver(smsReceiver, filter);
		} catch (Exception e) {
			RunLogCat.e("error", e.toString());
		}
	}

	private void initLoginNum() {
		updateCacheNum();
		// The flow request is sent only when a cached number exists and no result has been
		// received yet.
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
				// Flow takes precedence over time; when both totals are zero, the previous text is
				// left unchanged.
				if (wlanFlowTotal != 0) {
					tvWlanFlowShow.setText("可使用流量： " + wlanFlowLeft + checkResultInfo.getWlanFlowLeftUnit());
				} else if (wlanTimeTotal != 0) {
					// Time totals above 744 are shown as "--" instead of a number.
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
		Rect outRect = new Rect();
		mainLayout.getWindowVisibleDisplayFrame(outRect);
		return outRect.height();
	}

	public void hideIME() {
		// 卷动列表时收起账户密码
		final int height1 = fullScreemActivityHight - getMainLayoutHeight();
		// For example, with a reference of 1800 px the keyboard is toggled only when the visible
		// height drops below 1200 px.
		if ((height1) > (fullScreemActivityHight / 3)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private int hideIMECount = 0;

	/**
	 * 当wifi关闭时，每隔一秒检查一次，收起软键盘
	 */
	public void hideIMEAndRemoveMsg() {
		// This blocks the calling thread for one second on every attempt.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Polling stops as soon as wifi is enabled or the keyboard is toggled once.
		if (!mWifiManager.isWifiEnabled()) {
			// The counter is never reset, so over the life of the activity at most 60 attempts
			// run, each retry recursing one level deeper.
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
			boolean isNeedSuperKeyDown = mManager.subPageKeyDownBack_isNeedSuperKeyDown(keyCode, event);
			if (isNeedSuperKeyDown) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initUI() {
		if ("expandable_page".equals(pageStatus)) {
			smallLogo.setVisibility(View.VISIBLE);
		} else {
			smallLogo.setVisibility(View.GONE);
		}
		initListView();
		updateApListMsg();
	}

	private void enterFreeNetWork() {
		// Keep-login is switched off before message 14 is sent, and the user is told about it.
		boolean is_keep_login = mCMCCManager.getMperferce().is_keep_login;//如果原先打开了保持登录就关闭该功能
		if (is_keep_login) {
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("is_keep_login");
			prefKeyValue.setValue(false);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication) this.getApplication()).updatePerferce(updateMap);
			ToastUtil.showLong(this, "为了更好的免费上网，客户端将关闭保持在线功能");
		}
		mHandler.sendEmptyMessage(14);
	}

	private void listEmpty() {
		apList.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	private void initListView() {
		apList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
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
				// -1 means no group is expanded; the next tap on any group is therefore treated as
				// a new selection, not as a repeat tap on the open one.
				expandIndex = -1;
				RunLogCat.i(tag, "onGroupCollapse  set expandIndex=" + expandIndex);
				setPrivateApLoginView(null);
				hideIME();
				// This flag is cleared before the broadcast is sent, so the refresh fires only
				// once per import.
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
				expandIndex = groupPosition;
				// Message 10 is posted one second after expansion, presumably after the expand
				// animation has settled.
				mHandler.sendEmptyMessageDelayed(10, 1000);
			}
		});
		apList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
				if (listAdapter == null)
					return true;
				// Indices equal to getGroupCount() pass this check and go on to getGroup, so only
				// positions strictly past the end trigger a refresh of the list instead of a
				// lookup.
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
				// Only the listed SSIDs, organisation SSIDs and roaming networks are reported by
				// name; all others are grouped under one label so that arbitrary network names
				// stay out of the statistics.
				if ("CMCC".equals(scanResult.SSID) || Constant.CMCC_FREE.equals(scanResult.SSID) || "CMCC-AUTO".equals(scanResult.SSID)
						|| "CMCC-EDU".equals(scanResult.SSID) || mManager.getOrgSsidCache().containsKey(scanResult.SSID)
						|| scanResult.isRoaming() || "CMCC-WEB".equals(scanResult.SSID)) {
					map.put("ssidName", scanResult.SSID);
				} else {
					map.put("ssidName", "其他SSID");
				}
				mManager.mobclickAgentOnEvent(WLANSelectorActivity.this, "ssidClick", map);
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
				// A tap on the group that is already expanded skips the switch-network checks
				// below.
				if (expandIndex == groupPosition) {
					return groupClick(groupPosition, scanResult);
				} else {
					String connectedAp = WLANUtils.getConnectedAP(WLANSelectorActivity.this);
					// No warning is shown when nothing is connected or the tapped network is the
					// current one.
					if (connectedAp == null || connectedAp.equals(scanResult.SSID)) { // 未连接 或者 连接的是自己。不要
																						// 警告
						onclickItem(scanResult);
					} else {
						ScanResult scan = null;
						// The ScanResult for the connected SSID is looked up so that the roaming
						// check can use it; it stays null if that SSID is absent from the scan
						// results.
						for (ScanResult scanResultTemp : allScanResult) {
							if (connectedAp.equals(scanResultTemp.SSID)) {
								scan = scanResultTemp;
								break;
							}
						}
						// Leaving an operator, education, organisation or roaming network that is
						// not yet authenticated needs no confirmation.
						if (((connectedAp.equals("CMCC")) && ("Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities)))
								|| connectedAp.equals("CMCC-EDU") || connectedAp.equals(Constant.CMCC_FREE)
								|| mManager.getOrgSsidCache().containsKey(connectedAp) || RoamingTools.isRoamingSSID(WLANSelectorActivity.this, scan)||connectedAp
								.equals("CMCC-WEB")) && !mManager.getCmccState().getmConnState().isConnected(WLANSelectorActivity.this, connectedAp)) {
							onclickItem(scanResult);
						} else {
							WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, scanResult.SSID, scanResult.capabilities);
							// A secured network with no saved configuration opens straight away so
							// that credentials can be entered.
							if (config == null && !WLANUtils.getScanResultSecurity(scanResult).equals("Open")) {
								onclickItem(scanResult);
								return groupClick(groupPosition, scanResult);
							}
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
							// Returning true here defers any expand or collapse until the user
							// confirms in the dialog.
							return true;
						}
					}
					return groupClick(groupPosition, scanResult);
				}

			}
		});
	}
}
