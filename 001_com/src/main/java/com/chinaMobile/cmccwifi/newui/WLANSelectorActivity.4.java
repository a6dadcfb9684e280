package com.chinamobile.cmccwifi.newui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import java.util.List;

public class WLANSelectorActivity extends FragmentActivity implements
		View.OnClickListener {
	public CMCCManager mCMCCManager;
	private CMCCManager mManager;
	private final String tag = WLANSelectorActivity.class
			.getSimpleName();
	private WifiManager mWifiManager;
	private ExpandableListView apList;
	private ImageView wifiSwitch;
	private PrivateApLoginView privateApLoginView;
	private WLANListAdapter listAdapter;
	
	private int expandIndex = -1;
	private MScanResultModule setEnableNetscanResult = null;//已经点击了进行连接(或者已经连接成功)的一个WiFi_item
	private MScanResultModule lastSetEnableNetscanResult = null;//上一次点击连接的WiFi_item
	private int setEnableNetscanResult_connect_false_count = 0;//当前要点击连接WiFi的，连接失败的次数
	private long setEnableNetscanResult_onclick_time = -1;
	private Button cmcc_or_edu_login_button;
	private MScanResultModule expandScanResult = null;
	private View spirit_network_layout;
	private List<ScanResultListItem> apListItems;

	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			if (expandIndex == -1) {
				// List refreshes caused by scans are limited to one every 3 seconds (0 means never
				// refreshed), and happen only while no group is expanded. This stops the open
				// group from jumping.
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
			// The pre-login result is reset to 0 before the refresh once the user is detected
			// online.
			mManager.getCmccState().setPerLoginResult(0);
			updateApListMsg();
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			RunLogCat.i(tag, "WIFI_STATE_CHANGED_ACTION state="
					+ mWifiManager.getWifiState());

			// When WiFi is off, the expanded group is collapsed and the pending SSID to expand is
			// reset, so nothing reopens later.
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
				// When WiFi turns on but the list is still empty, a leftover expanded group is
				// collapsed, so that the later scan can refresh the list (scan refreshes are
				// skipped while a group is expanded).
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

			// The online handling only runs while the app is in the foreground and WiFi is
			// connected. It sends ACTION_DETECONLINE, which this activity also receives, so the
			// list is refreshed from there.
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
						mManager.getFrontGroudWlanStateChangeTool()
								.loginTimeStart(ssid, 0, 0);
						Intent intentfinish = new Intent(
								ConstantDefine.ACTION_DETECONLINE);
						sendBroadcast(intentfinish);
						RefreshCheckInIcon();// 刷新签到提示图标
					}
				}
			}
			// The list is refreshed when mobile data comes up, or when neither mobile nor WiFi is
			// connected.
			if ((mobNetInfo != null)
					&& (mobNetInfo.isConnected() || ((!mobNetInfo
							.isConnected()) && (!wifiNetInfo.isConnected())))) {
				updateApListMsg();
				RefreshCheckInIcon();// 刷新签到提示图标
			}
		}
	}

	/**
	 * This maps a WiFi DetailedState onto the list items. IDLE is always ignored, and nothing
	 * happens before the list view exists.
	 */
	private void updateConnectionState(NetworkInfo.DetailedState state) {

		if (apList == null) {
			return;
		}
		if (state == NetworkInfo.DetailedState.IDLE) {
			return;
		}
		RunLogCat.i(tag, "state=" + state);
		// SCANNING is ignored while a group is expanded, so the open row is not rebuilt.
		if (expandIndex != -1 && NetworkInfo.DetailedState.SCANNING == state) {
			return;
		}

		// A DISCONNECTED that arrives within 15 seconds of a click, while the clicked item still
		// shows CONNECTING, is usually the old network dropping during the switch. It is swallowed
		// so the item keeps its "connecting" look; for example, a click at t=0 and a disconnect at
		// t=4000 ms is ignored, but one at t=16000 ms is not.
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

		// Once one failure has been counted for the clicked network, only states that mean
		// progress fall through. A DISCONNECTED here clears the spinner and the pending timeout
		// instead of starting a second attempt.
		if (setEnableNetscanResult_connect_false_count >= 1) {// 只尝试一次失败即提示，不再尝试二次连接
			if (state == NetworkInfo.DetailedState.CONNECTED
					|| state == NetworkInfo.DetailedState.AUTHENTICATING
					|| state == NetworkInfo.DetailedState.CONNECTING
					|| state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {

			} else {
				if (setEnableNetscanResult != null
						&& state == NetworkInfo.DetailedState.DISCONNECTED) {
					mHandler.removeMessages(6);
					setEnableNetscanResult.setmShowState(null);
					setEnableNetscanResult.setmState(state);
					updateApListMsg();
				}
				return;
			}
		}
		if (state == NetworkInfo.DetailedState.SCANNING) {
			if (mManager.lastUpdateLisviewTime == 0
					|| (System.currentTimeMillis() - mManager.lastUpdateLisviewTime) > 3000) {
				updateApListMsg();
			}
			return;
		}
		RunLogCat.i(tag, "setEnableNetscanResult="+setEnableNetscanResult);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// This branch is taken when the driver still reports a configured network id, or when the
		// state is not one of the four "down" states. Otherwise the else branch below treats it as
		// a disconnect.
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
				// While the welcome check and auto-login are not finished, the last-connected
				// network (matched by SSID and security) is re-selected as the clicked item. The
				// free CMCC SSID is excluded from this.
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
				// An item matches by network id when the phone has one. With id -1 it matches only
				// on both SSID and BSSID, so another access point with the same name is not
				// marked.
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

			// The welcome check is marked finished on a CONNECTED state. It is also marked
			// finished on a "down" state, but only when the current SSID is the last-connected
			// one.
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

			// Any progress state clears the 15 second timeout (message 6) and the "connecting"
			// overlay on both the current and the previous clicked item. This way only the real
			// state from findWifiAndSetState is drawn.
			if (setEnableNetscanResult != null) {
				mHandler.removeMessages(6);
				setEnableNetscanResult.setmShowState(null);
				if (lastSetEnableNetscanResult != null) {
					lastSetEnableNetscanResult.setmShowState(null);
				}
			}
			updateApListMsg();
			// The status page opens only when the expanded row is the same SSID that just
			// connected. CMCC also requires EAP security, and CMCC-WEB requires keep-login and a
			// finished login.
			if (state == NetworkInfo.DetailedState.CONNECTED
					&& "CMCC-AUTO"
							.equals(wifiInfo.getSSID())) {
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
					&& "CMCC".equals(wifiInfo
							.getSSID())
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
							.equals(wifiInfo.getSSID())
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
			if (privateApLoginView != null && this.expandScanResult != null) {
				this.expandScanResult.isConn = false;
				this.expandScanResult.setmState(state);
			}
			if (setEnableNetscanResult != null) {
				NetworkInfo.DetailedState last_state = setEnableNetscanResult
						.getmState();
				// A drop after AUTHENTICATING, CONNECTING, OBTAINING_IPADDR or CONNECTED counts as
				// a failed attempt. The counter is reset to 0 in setSetEnableNetscanResult, so it
				// counts failures per click.
				if (last_state == NetworkInfo.DetailedState.AUTHENTICATING
						|| last_state == NetworkInfo.DetailedState.CONNECTING
						|| last_state == NetworkInfo.DetailedState.OBTAINING_IPADDR
						|| last_state == NetworkInfo.DetailedState.CONNECTED
						) {// 之前是连接中、认证中状态，现在断开，说明失败
					setEnableNetscanResult_connect_false_count++;
					// 连接中、认证中 断开网络

					if (cmcc_or_edu_login_button != null) {
						// For open CMCC, CMCC-EDU and roaming networks the login button is
						// disabled, because there is no link to log in over.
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
					// Only the item matching the clicked network's SSID and capabilities keeps the
					// failed state. Every other item's state is cleared.
					for (int i = 0; listAdapter != null && i < listAdapter.getGroupCount(); i++) {
						ScanResultListItem item = ((ScanResultListItem) listAdapter.getGroup(i));
						if (item.getScanResult() instanceof NullScanResultModule) {
							continue;
						}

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
				// When no network was clicked, a disconnect clears the state of every real item.
				// NullScanResultModule placeholders are always skipped.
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

	/**
	 * This records the network the user clicked to connect. It resets the failure count, stamps
	 * the click time that the 15 second disconnect-grace check relies on, and schedules message 6
	 * after 15 seconds as the connect timeout.
	 */
	public void setSetEnableNetscanResult(MScanResultModule setEnableNetscanResult) {
		if (this.setEnableNetscanResult != null) {
			if (cmcc_or_edu_login_button != null) {
				// For open CMCC, CMCC-EDU or roaming networks, the old login button reference is
				// dropped so a later failure does not disable the button for a new selection.
				if (("CMCC").equals(this.setEnableNetscanResult.SSID)
						&& ("Open").equals(WLANUtils.getScanResultSecurity(
								this.setEnableNetscanResult))
						|| ("CMCC-EDU").equals(this.setEnableNetscanResult.SSID)
						|| this.setEnableNetscanResult.isRoaming()) {
					cmcc_or_edu_login_button = null;
				}
			}

			// The previous selection is remembered and its overlay cleared only when both the SSID
			// and the capabilities differ from the new one.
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
		this.setEnableNetscanResult_connect_false_count = 0;
		setEnableNetscanResult_onclick_time = System.currentTimeMillis();
		// Passing null only clears the selection. No "connecting" overlay and no timeout are set.
		if (this.setEnableNetscanResult != null) {
			setEnableNetscanResult
					.setmShowState(NetworkInfo.DetailedState.CONNECTING);// 显示正在连接状态
			updateApListMsg();
			mHandler.removeMessages(6);
			// 15秒后检查连接是否超时
			mHandler.sendEmptyMessageDelayed(
					6,
					15000L);
		}
	}

}
