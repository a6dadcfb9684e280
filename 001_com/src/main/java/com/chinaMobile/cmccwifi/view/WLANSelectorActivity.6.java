package com.chinamobile.cmccwifi.view;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.business.OrgSsidHelper;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.IGeekOnlineCallback;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WLANSelectorActivity extends FragmentActivity implements
		View.OnClickListener {

	private final String logTag = WLANSelectorActivity.class.getSimpleName();
	TelephonyManager telephonyManager;
	CheckinDialogFragment checkinDialogFragment;
	private CMCCManager cmccManager2;
	private WLANListAdapter listAdapter;
	private ExpandableListView expandableListView;
	private List<ScanResultListItem> listItems;
	private List<MScanResultModule> scanResultModules;
	private List<ScanResult> scanResults;
	/**
	 * -1 means no group is expanded. The collapse and expand listeners keep this in step with the
	 * list.
	 */
	private int expandIndex = -1;
	private WifiManager wifiManager;
	private MScanResultModule currentModule = null;
	private MScanResultModule pendingModule = null; // 存放点击的scanresut
	private MScanResultModule cachedModule = null;
	private MScanResultModule connectedModule = null;
	private CmccLoginView cmccLoginView = null; // cmcc登录的view
	private CmccWebLoginView cmccWebLoginView = null;
	private CmccAutoLoginView cmccAutoLoginView = null;
	private CmccPEALoginView cmccPeaLoginView = null;
	private PrivateApLoginView privateApLoginView;
	private LinearLayout listLayout;
	private View emptyView;
	private int selectedIndex = -1;
	boolean autoConnectEnabled = false;
	private int expandType = ConstantDefine.typeOne;
	private SecurityState securityState = SecurityState.UNCHECK;
	private int lastTryCount = 0;
	/**
	 * Counts refreshes in a row that found Wi-Fi off. It goes back to 0 as soon as Wi-Fi is on.
	 */
	private int pageIndex = 0;

	private void setListListeners() {
		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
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
						// -1 means no group is expanded. refreshList reads this to choose between
						// rebuilding the list and only updating connection state.
						expandIndex = -1;
						LogUtil2.logInfo(logTag, "onGroupCollapse  set expandIndex="+expandIndex);
						setPrivateApLoginView((PrivateApLoginView) null);
						
						toggleKeyboard();
						
						// Clear the flag before broadcasting, so the one-time refresh after org
						// data is first imported happens on one collapse only.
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
						// Message 10 goes out one second after expanding, once the expand has
						// settled.
						handler.sendEmptyMessageDelayed(10, 1000L);
					}
				});

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(final ExpandableListView parent, View v,
					final int groupPosition, long id) {

				if (listAdapter == null) {
					return true;
				}
				
				// A position past the adapter's count means the list is stale, so rebuild it
				// instead of reading the group.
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
				// Placeholder rows are not networks, so the click is swallowed.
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

				HashMap<String, String> userConnectMap = new HashMap<String, String>();
				// Analytics only name the known CMCC, free, org and roaming SSIDs. Every other
				// network is reported as "其他SSID".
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
				
				// For the free SSID and org SSIDs, remember the clicked module and upload a
				// connect event. The phone number comes from the manager for the free SSID, or
				// from the org state cache. It is left empty when there is no cached state.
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
					// Clicking the group that is already expanded skips the connect logic below
					// and goes straight to processGroupClick.
					return processGroupClick(groupPosition, module);
				}

				String connectedAp = WifiUtils.getConnectedSsid(WLANSelectorActivity.this);
				boolean isCurrentScanResultMatch = WifiUtils.isCurrentScanResultMatch(WLANSelectorActivity.this,module.SSID, module.capabilities);
				boolean dialogShown;
				// This branch covers being connected to a different SSID. The else covers no
				// connection or a click on the connected SSID.
				if (connectedAp != null && !connectedAp.equals(module.SSID)) {
					
					ScanResult selectedScanResult = null;
					// Finds the scan entry of the network we are on, so the roaming check can use
					// it. It stays null if that network is not in the last scan.
					for (ScanResult sr : scanResults) {
						if (connectedAp.equals(sr.SSID)) {
							selectedScanResult = sr;
							break;
						}
					}
					
					// && binds tighter than ||, so the dialog branch is taken when the current
					// network is outside the CMCC, CMCC-EDU, CMCC-WEB, free and org SSIDs and is
					// not roaming, or when it already counts as connected. Open CMCC only falls in
					// the first case if the clicked module is not open.
					if ((!connectedAp.equals("CMCC") || !"Open".equals(WifiUtils.getSecurityTypeFromCapabilities(module.capabilities)))
									&& !connectedAp.equals("CMCC-EDU")
									&& !connectedAp.equals(Constant.freeSsid)
									&& !cmccManager2.getOrgSsidCache().containsKey(connectedAp)
									&& !RoamingTools.isRoamingScanResult(WLANSelectorActivity.this, selectedScanResult) && !connectedAp.equals("CMCC-WEB")
									|| cmccManager2.getCmccState().getmConnState().isConnected(WLANSelectorActivity.this,connectedAp))
					{
						// The confirmation dialog only appears when the target can connect without
						// asking for a password: it has a saved config or is open. Otherwise the
						// click goes straight to connecting.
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
											// Clear the application's initialized flag before
											// connecting. connectGeekWifi does the same before
											// going online.
											cmccApplication.initialized = false;
											handleItemClick(module);
											processGroupClick(groupPosition, module);
										}
			
										@Override
										public void onGiveUp() {
			
										}
			
									}).show();
							dialogShown = true;
			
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
						if (module.isGeekWifi()) {
							LogUtil2.logInfo(logTag, "调用geek的上线接口  。。。。。。。。。1111111");
							connectGeekWifi(module);
							return true;
						}
						handleItemClick(module);
						dialogShown = false;
					}
				} else {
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
				
				// Returning true consumes the click, so the list does not expand the group itself.
				// When the switch dialog is shown, expanding is left to the dialog's onRetry;
				// otherwise processGroupClick decides.
				return dialogShown || processGroupClick(groupPosition, module);
			}
		});
	}

	/**
	 * Shows the connecting text and a spinning loading icon on a row. The linear interpolator
	 * keeps the rotation at an even speed.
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
	 * Asks the service to bring a geek network online. The result comes back on a binder thread,
	 * so it is passed to the handler as message 200 on success or 201 on failure, with the module
	 * in obj.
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
			
			// Marked logged in and made current as soon as the request is sent, before either
			// callback arrives.
			ConstantDefine.loggedIn = true;
			setCurrentScanResult(module);
			
			// Posted rather than called, so the refresh runs on the handler's thread after this
			// click returns.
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
		loadAdverts();
		if (currentModule != null) {
			LogUtil2.logInfo(logTag, "setEnableNetscanResult state="+currentModule.getmState()+"  showState="+currentModule.getmShowState());
		}
		cmccManager2.lastUpdateLisviewTime = System.currentTimeMillis();
		try {
			ContentResolver contentResolver = getContentResolver();
			// In airplane mode, unless Wi-Fi is allowed there, the list is hidden and no scan is
			// started.
			if (Settings.System.getInt(contentResolver, "airplane_mode_on", 0) == 1 && !CMCCManager.is_wifiUseable_onAirplane) {
				((WLANActivityGroup) getParent()).onWifiScanned();
				hideListView();
				cmccManager2.resetNeedToExpandSSID();
				return;
			}

			if (!wifiManager.isWifiEnabled()) {
				((WLANActivityGroup) getParent()).onWifiScanFailed();
				cmccManager2.resetNeedToExpandSSID();
				pageIndex++;
				// The keyboard thread starts only on the first refresh after Wi-Fi turns off, not
				// on every repeat.
				if (pageIndex == 1) {
					lastTryCount = 0;
					new Thread(new Runnable() {

						@Override
						public void run() {
							waitAndToggleKeyboard();
						}
					}).start();
				}
				// Both branches leave an empty list with the empty view showing. The adapter is
				// created once if it is missing, so later refreshes can reuse it.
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
				
				// startScan does not wait for the scan. getScanResults returns the results of the
				// last finished scan, and new ones arrive through a later refresh.
				wifiManager.startScan();
				scanResults = wifiManager.getScanResults();
				emptyView.setVisibility(View.GONE);
				setListLayoutFullHeight(true);
				String connectedAp = WifiUtils.getConnectedSsid(this);
				// While a group is open, the list is not rebuilt, because that would move or close
				// the open panel. Only connection state and the login views are updated.
				if (expandIndex != -1) {
					LogUtil2.logInfo(logTag, "正在展开某个网络，不重置列表，只改变连接状态");
					if (scanResults != null && scanResults.size() > 0) {
						((WLANActivityGroup) getParent()).refreshDetector();
						expandableListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						setListLayoutFullHeight(true);
						if (listAdapter != null) {
							refreshListItems();
							listAdapter.notifyDataSetChanged();
						}
					}

					if (privateApLoginView != null) {
						// The panel is redrawn only when the connected SSID and the panel's own
						// connected flag disagree, which covers both connecting and disconnecting.
						boolean connectedFlag = (privateApLoginView.getSsid().equals(connectedAp)) && !privateApLoginView.isConnected();
						boolean disconnectedFlag = !(privateApLoginView.getSsid().equals(connectedAp)) && privateApLoginView.isConnected();
						if (connectedFlag || disconnectedFlag) {
							// 无论是拧换成了连接状态还是断开连接状态，都要更新面板控制区域
							LogUtil2.logInfo(logTag, "update extend");
							connectedModule.isConn = (privateApLoginView.getSsid().equals(connectedAp));
							 privateApLoginView.updateScanResult(connectedModule);
							privateApLoginView.postInvalidate();
						}
					}
					if (cmccAutoLoginView != null) {
						cmccAutoLoginView.bindScanResult(connectedModule);
						cmccAutoLoginView.invalidate();
					}
					if (cmccPeaLoginView != null) { 
						cmccPeaLoginView.updateView(connectedModule);
						cmccPeaLoginView.invalidate();
					}
					cmccManager2.resetNeedToExpandSSID();
					
					// State 51 on CMCC-WEB closes the open panel.
					if(connectedModule.SSID.equals("CMCC-WEB") && cmccManager2.getMperferce().cmccs_login_state_web == 51){
						expandableListView.collapseGroup(expandIndex);
					}
					
					// A login result of 0 closes the panel for CMCC-WEB, open CMCC, the free SSID
					// or an org SSID, but only when the cached module is a different SSID.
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
						// The full rebuild path: group the raw results by security state, turn
						// them into rows, then reuse the adapter only if the list still holds a
						// WLANListAdapter.
						scanResultModules = groupScanResults(scanResults,
								securityState);// 得到scanResultsModules
						listItems = buildListItems(scanResultModules); // 列表的items,scanresult的集合
						if (listAdapter == null) {

							listAdapter = new WLANListAdapter(this, cmccManager2);
							listAdapter.setScanResults(listItems);
							expandableListView.setAdapter(listAdapter);
							listAdapter.notifyDataSetChanged();
						} else {
							if (expandableListView.getExpandableListAdapter() instanceof WLANListAdapter) {
								listAdapter.setScanResults(listItems);
							} else {
								listAdapter = new WLANListAdapter(this, cmccManager2);
								listAdapter.setScanResults(listItems);
								expandableListView.setAdapter(listAdapter);
							}
							listAdapter.notifyDataSetChanged();
						}

						// An SSID requested by the welcome page is expanded once and then cleared.
						// CMCC-AUTO is never expanded here, and this path also needs a login
						// result other than 0.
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
						// Wi-Fi is on but the scan list is empty: show the list, start a scan, and
						// after 3 s broadcast the login-finish action so another refresh follows.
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

						// Same one-time welcome expand as above, without the login-result
						// condition.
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
}
