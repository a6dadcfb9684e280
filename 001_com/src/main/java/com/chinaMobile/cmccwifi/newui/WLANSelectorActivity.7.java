package com.chinamobile.cmccwifi.newui;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.WLANUtils;

import java.util.ArrayList;
import java.util.List;

public class WLANSelectorActivity extends FragmentActivity implements
		View.OnClickListener {

	private final String tag = WLANSelectorActivity.class.getSimpleName();

	private CMCCManager mManager;
	private WLANListAdapter listAdapter;
	private ExpandableListView apList;
	private ImageView emptyView;
	private View spirit_network_layout;
	private View headerView;
	private View wlanopenview;
	
	private List<ScanResult> allScanResult;
	private List<MScanResultModule> mscanResults;
	private List<ScanResultListItem> apListItems;
	private WifiManager mWifiManager;

	private int expandIndex = -1;

	private MScanResultModule setEnableNetscanResult = null; // 设置对象
	private MScanResultModule setChangeEnableNetscanResult = null;// 修改对象
	private MScanResultModule expandScanResult = null;
	private CmccAutoLoginView cmccAutoLoginView = null;
	private CmccPEALoginView cmccEAPLoginView = null;
	private PrivateApLoginView privateApLoginView = null;// 私有AP登陆界面
	private int loginMode = ConstantDefine.MODE_STATIC_PWD;
	private SecurityState securityState = SecurityState.UNKNOW;
	private int hideIMECount = 0;

	private int updateApListMsgCount = 0;

	/**
	 * 刷新热点列表
	 */
	public synchronized void updateApListMsg() {
		// Logs the state of the network being enabled on every refresh, so the log shows how it
		// changes between list updates.
		if (setEnableNetscanResult != null){	//调试信息
			RunLogCat.i(tag, "setEnableNetscanResult state="+setEnableNetscanResult.getmState()+"  showsate="+setEnableNetscanResult.getmShowState());
		}
		
		// Stamped before any early return, so even refreshes that end on airplane mode or disabled
		// Wi-Fi count as list updates.
		mManager.lastUpdateLisviewTime = System.currentTimeMillis();
		try {	
			// In airplane mode the list is emptied and the group shows its flight view, unless
			// CMCCManager allows Wi-Fi while in airplane mode; then the normal Wi-Fi checks below
			// still run.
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
			// With Wi-Fi off, every call resets the pending SSID to expand and counts up
			// updateApListMsgCount. The thread that hides the keyboard starts only on the first
			// call of a run of such calls; the counter goes back to 0 once Wi-Fi is usable again.
			if (!mWifiManager.isWifiEnabled()) {
				WLANActivityGroup nag = (WLANActivityGroup) getParent();
				nag.onWifiDisableList();
				mManager.resetNeedToExpandSSID();
				updateApListMsgCount++;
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
					// Both branches empty the shared list in place rather than replacing it, so an
					// adapter that already holds it shows zero rows after notifyDataSetChanged.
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
			// A row is expanded, so the list is not rebuilt; rebuilding would collapse the row the
			// user is working in. Only the connection and login state of the existing items is
			// refreshed.
			if (expandIndex != -1) {
				RunLogCat.i(tag, "正在展开某个网络，不重置列表，只改变连接状态");
				if (allScanResult != null && allScanResult.size() > 0) {
					WLANActivityGroup nag = (WLANActivityGroup) getParent();
					nag.hiddenDetectorView();
					apList.setVisibility(View.VISIBLE);
					wlanopenview.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					headerView.setVisibility(View.VISIBLE);

					if (listAdapter != null) {
						updateAdapterForExpand();
						listAdapter.notifyDataSetChanged();
					}
				}
				if (privateApLoginView != null) {
					// The private AP view is redrawn only when its shown connection state no
					// longer matches the connected SSID: it shows connected while another AP is
					// active, or shows disconnected while its own AP is active.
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
				// expandScanResult is dereferenced here without a null check, so an expanded index
				// is expected to always come with a non-null expandScanResult.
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
				// No row is expanded, so the whole list is rebuilt from a fresh sort of the scan
				// results.
				if (allScanResult != null && allScanResult.size() > 0) {
					WLANActivityGroup nag = (WLANActivityGroup) getParent();
					nag.hiddenDetectorView();
					apList.setVisibility(View.VISIBLE);
					wlanopenview.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					String ConnAp = WLANUtils.getConnectedAP(this);
					
					mscanResults = sortGroupAP(allScanResult, ConnAp,
							securityState);

					// Element 0 is read without a size check. This relies on sortGroupAP returning
					// at least one entry for a non-empty scan list. A leading non-header
					// NullScanResultModule is taken to mean that no CMCC hotspot was found.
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
						ExpandableListAdapter adapter = apList
								.getExpandableListAdapter();
						// The empty adapter may have replaced the list adapter on an earlier empty
						// scan. In that case a new WLANListAdapter has to be set again, because
						// updating the old instance alone would not show anything.
						if (adapter instanceof WLANListAdapter) {
							listAdapter.setListitem(apListItems);
						} else {
							listAdapter = new WLANListAdapter(this, mManager);
							listAdapter.setListitem(apListItems);
							apList.setAdapter(listAdapter);
						}
						listAdapter.notifyDataSetChanged();
					}

					// The SSID requested from the welcome screen is expanded once and then
					// cleared. It is skipped for CMCC-AUTO and after a login result of 0, and the
					// selected-row scan below does not run on this pass.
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

					// This pass only logs the indexes of rows that are authenticating, connecting
					// or obtaining an address; it selects nothing.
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
					// Wi-Fi is on but the scan returned nothing: an empty adapter is shown, a new
					// scan is requested, and the pre-login-finished broadcast goes out after 3000
					// ms.
					if (mWifiManager.isWifiEnabled()) {
						updateHeaderView(false);
						apList.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						wlanopenview.setVisibility(View.GONE);
						WLANEmptyAdapter empty = new WLANEmptyAdapter(this,mManager);
						apList.setAdapter(empty);
						mWifiManager.startScan();
						mManager.resetNeedToExpandSSID();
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

	/**
	 * Recomputes networkId, isConn, isLogin and the displayed state in place for every real row of
	 * the current adapter, so that an expanded row stays open.
	 */
	private void updateAdapterForExpand() {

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
				// The configured entry named CMCC is skipped in the SSID match. The CMCC row's
				// networkId is instead looked up by both SSID and capabilities below, because more
				// than one configuration can share that SSID.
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

			// A row counts as connected only when both the SSID (the row's SSID trimmed) and the
			// capabilities match the connected result. Every other row has its state cleared.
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
			
			// A login result of 0 marks as logged in only the connected row of a portal-style
			// network: open CMCC, CMCC-EDU, CMCC_FREE, an organisation-cache SSID, or CMCC-WEB.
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
			
			// The row being enabled keeps the state carried in setEnableNetscanResult. Its state
			// is cleared only when a different SSID is the one actually connected.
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
		// A null or empty input gives an empty list, never null, so callers can hand the result
		// straight to the adapter.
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
		// Does nothing when no header view exists.
		if (headerView != null) {
			TextView text = (TextView) headerView
					.findViewById(R.id.cmccwifi_desp);
			if (haveCmcc) {
				text.setText(R.string.find_cmccwifi);
			} else {
				text.setText(R.string.not_find_cmccwifi);
			}
		}
	}
	
}
