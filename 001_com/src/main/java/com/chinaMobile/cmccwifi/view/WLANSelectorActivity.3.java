package com.chinamobile.cmccwifi.view;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import java.util.ArrayList;
import java.util.List;

public class WLANSelectorActivity extends FragmentActivity implements
		View.OnClickListener {

	private final String logTag = WLANSelectorActivity.class.getSimpleName();

	TelephonyManager telephonyManager;

	private CMCCManager cmccManager2;
	private WifiManager wifiManager;

	private ExpandableListView expandableListView;
	private List<ScanResultListItem> listItems;
	private WLANListAdapter listAdapter;

	private int expandIndex = -1;

	private Button primaryButton;

	private PrivateApLoginView privateApLoginView;

	private MScanResultModule currentModule = null;

	private MScanResultModule lastEnabledScanResult = null;

	private int retryCount = 0;

	private MScanResultModule connectedModule = null;

	List<ScoreActivitesAdvert> scoreAdverts = new ArrayList<>();


	/**
	 * Maps a Wi-Fi DetailedState onto the list rows and drives the follow-up flows. IDLE is
	 * ignored, and so is any call made before the list view exists.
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
		// Once a connect attempt for currentModule has failed (retryCount >= 1), only in-progress
		// or connected states get past this point. A later DISCONNECTED just clears the pending
		// message 6 and the row's shown state, so the failure prompt is not raised again.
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
		if (state == NetworkInfo.DetailedState.SCANNING) {
			// SCANNING refreshes the list at most once every 3000 ms. A zero timestamp means the
			// list has never been refreshed, so the first scan always refreshes.
			if (cmccManager2.lastUpdateLisviewTime == 0
					|| (System.currentTimeMillis() - cmccManager2.lastUpdateLisviewTime) > 3000) {// 超过3s刷新一次
				refreshList();
			}
			return;
		}

		LogUtil2.logInfo(logTag, "setEnableNetscanResult=" + currentModule);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// A networkId of -1 means no saved network is associated. Together with a down state, this
		// is treated as the end of a connection attempt.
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

				// The previous state was still in progress or connected, so this disconnect counts
				// as a failed attempt. retryCount is raised first so that the early-return branch
				// above handles any further down states.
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

					// retryCount has just been incremented, so this test is always true here.
					if (retryCount >= 1 && ("CMCC-AUTO").equals(currentModule.SSID)) {

						LogUtil2.logInfo(logTag, "auto连接失败，提示对话框1");
						selectAutoGroup(currentModule);

					} else if ("CMCC".equals(currentModule.SSID)
							&& "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(currentModule.capabilities))) {

						LogUtil2.logInfo(logTag,"cmcc 自动认证 " + " 连接失败，提示对话框3");
						selectEapGroup(currentModule);

					}

					// Only rows whose SSID and capabilities both match currentModule keep the new
					// state. Every other real row is cleared. NullScanResultModule placeholders
					// are skipped.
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

				// No attempt is tracked, so every real row's state is reset.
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

		String WifiInfoSSID = WifiUtils.normalizeSsid(wifiInfo != null ? wifiInfo.getSSID() : null);
		for (int i = 0; listAdapter != null && i < listAdapter.getGroupCount(); i++) {
			ScanResultListItem item = (ScanResultListItem) listAdapter
					.getGroup(i);
			if (item.getScanResult() instanceof com.chinamobile.cmccwifi.datamodule.NullScanResultModule) {
				continue;
			}
			// While the prior-and-login check is unfinished, the row that matches the remembered
			// last network by SSID and security type becomes currentModule. The free SSID is the
			// exception.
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
			// Rows match by networkId when one is assigned. Otherwise they match by raw SSID and
			// BSSID. Because && binds tighter than ||, the BSSID check applies only to the second
			// alternative. wifiInfo.getSSID() is compared unnormalized here.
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

		// wifiInfo cannot be null at this point: the null case with a down state returned above.
		// With an in-progress state, however, a null wifiInfo would reach the loop above.
		assert wifiInfo != null;
		// The welcome check finishes on CONNECTED. It also finishes on a down state, but only when
		// the network being dropped is the remembered last network, compared by normalized SSID.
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

		// Some state has arrived, so the pending message 6 is cancelled and the transient
		// "connecting" labels are cleared.
		if (currentModule != null) {
			this.handler.removeMessages(6);
			currentModule.setmShowState(null);
			if (lastEnabledScanResult != null) {
				lastEnabledScanResult.setmShowState(null);
			}

		}
		refreshList();
		// After a CONNECTED state, the follow-up flow for CMCC-AUTO, CMCC/EAP or kept-login
		// CMCC-WEB runs only if that same SSID's row is the expanded one. The bounds check on
		// expandIndex guards against a list that has shrunk.
		if (state == NetworkInfo.DetailedState.CONNECTED
				&& ("CMCC-AUTO").equals(wifiInfo.getSSID())) {

			if (expandIndex != -1 && listItems != null
					&& listItems.size() > expandIndex
					&& ("CMCC-AUTO").equals(listItems.get(expandIndex)
					.getScanResult().SSID)) {
				handleConnectionChoice("CMCC-AUTO");
			}

		}else if(state == NetworkInfo.DetailedState.CONNECTED && (currentModule != null)
				&& ("CMCC").equals(wifiInfo.getSSID())
				&& "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(currentModule.capabilities))){

			if (expandIndex != -1 && listItems != null
					&& listItems.size() > expandIndex
					&& ("CMCC").equals(listItems.get(expandIndex).getScanResult().SSID)) {
				handleConnectionChoice("CMCC");
			}

		} else if(state == NetworkInfo.DetailedState.CONNECTED
				&& ("CMCC-WEB").equals(wifiInfo.getSSID()) && cmccManager2.getMperferce().is_keep_login){

			if (expandIndex != -1 && listItems != null
					&& listItems.size() > expandIndex
					&& ("CMCC-WEB").equals(listItems.get(expandIndex).getScanResult().SSID)
					&& listItems.get(expandIndex).getScanResult().isLogin) {
				handleConnectionChoice("CMCC-WEB");
			}

		}
	}

	/**
	 * Makes result the tracked connection attempt, resets retryCount, and arms a 15000 ms timeout
	 * as message 6. Passing null only clears tracking.
	 */
	public void setCurrentScanResult(MScanResultModule result) {
		if (currentModule != null) {
			if (primaryButton != null) {
				// 登录按钮状态更新
				if (("CMCC".equals(currentModule.SSID) && "Open"
						.equals(WifiUtils.getModuleSecurityType(currentModule)))
						|| "CMCC-EDU".equals(currentModule.SSID)
						|| currentModule.isRoaming()) {
					// Clearing primaryButton also disables the login-button disabling in
					// updateConnectionState until the button is set again.
					primaryButton = null;
				}

			}

			// Both SSID and capabilities must differ, so switching between two security variants
			// of the same SSID does not record lastEnabledScanResult.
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

		currentModule = result;
		retryCount = 0;

		if (currentModule != null) {

			currentModule.setmShowState(NetworkInfo.DetailedState.CONNECTING);

			refreshList();
			// Removing message 6 before sending it keeps only one timeout pending.
			this.handler.removeMessages(6);
			this.handler.sendEmptyMessageDelayed(6, 15000L);
		}
	}

}
