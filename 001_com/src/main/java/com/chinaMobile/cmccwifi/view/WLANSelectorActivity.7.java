package com.chinamobile.cmccwifi.view;

import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.LinearLayout;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the scanned Wi-Fi list, keeps each row's saved-network, connection and login state up to
 * date, and handles the long-press menu that forgets or edits a network.
 */
public class WLANSelectorActivity extends FragmentActivity implements OnClickListener {
	
	TelephonyManager telephonyManager;
	CheckinDialogFragment checkinDialog;

	private WifiManager wifiManager;
	private ExpandableListView expandableListView;

	private WLANListAdapter listAdapter;

	private final String logTag = WLANSelectorActivity.class.getSimpleName();

	/**
	 * Stays -1 while no configuration group is expanded. The menu handlers use -1 to decide
	 * whether to reset a login view.
	 */
	private int expandIndex = -1;
	private LinearLayout containerLayout;

	private CMCCManager cmccManager2;
	private MScanResultModule currentModule = null;
	/**
	 * Set when the long-press menu is built and read when an item is picked. Both menu callbacks
	 * must see the same row.
	 */
	private MScanResultModule cachedModule = null;
	private MScanResultModule connectedModule = null;

	private CmccWebLoginView cmccWebLoginView = null;
	private CmccAutoLoginView cmccAutoLoginView = null;
	private CmccPEALoginView cmccPeaLoginView = null;

	boolean autoConnectEnabled = false;

	/**
	* 刷新列表中各节点的配置ID、连接状态和登录状态
	*/
	private void refreshGroupStates()
	{
		
		// Reads the saved configurations and the current scan result once, before the loop. Every
		// row is compared against the same snapshot.
		List<WifiConfiguration> netWorkList = wifiManager.getConfiguredNetworks();
		
	    ScanResult conninfo =	WifiUtils.getCurrentScanResult(WLANSelectorActivity.this);
	    
		for (int i = 0; listAdapter != null && i < listAdapter.getGroupCount(); i++) {
			ScanResultListItem it = (ScanResultListItem) listAdapter.getGroup(i);
			
			
			int netWorkID = -1;
			
			// Placeholder rows carry no real network, so they keep whatever state they already
			// have.
			if(it.getScanResult() instanceof NullScanResultModule) {
				continue;
			}

			
			if(netWorkList != null) {
				for (WifiConfiguration wifiConfiguration : netWorkList) {
					String	ssid = WifiUtils.stripQuotes(wifiConfiguration.SSID);
					// Several saved configurations can share the SSID "CMCC" with different
					// security types. A match by SSID alone could pick the wrong one, so they are
					// skipped here and resolved below by SSID plus capabilities.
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
			
			// A row counts as connected only when both SSID and capabilities match. The open and
			// EAP "CMCC" rows share one SSID, and this keeps them apart. A row that does not match
			// has its detailed state cleared.
			if(conninfo != null &&conninfo.SSID.equals(it.getScanResult().SSID.trim()) && conninfo.capabilities.equals(it.getScanResult().capabilities)) {
				connFlag = true;
				LogUtil2.logInfo(logTag, "ConnAp=" + it.getScanResult().SSID);
			}else {
				it.getScanResult().setmState(null);
			}
			
			boolean loginFlag = false;
			
			// A row is marked logged in only when the last portal login result is 0, the row is
			// connected, and the SSID is one of the portal-login networks. For "CMCC", only the
			// open variant qualifies.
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
			
			// The row being connected by the user takes its progress state from currentModule.
			// This is why the forget handlers clear currentModule: otherwise the next refresh
			// would copy its stale state back onto the row.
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
		// The event message is "<network>;<flag>". On mobile data with isLogin true it reads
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
		// A null or empty input yields an empty list, never null.
		List<ScanResultListItem> ret = new ArrayList<ScanResultListItem>();
		if (input != null && input.size() > 0) {
			for (MScanResultModule x : input) {
				ret.add(new ScanResultListItem(x));
			}
		}
		return ret;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// Only long presses on a group header open the menu. Child rows leave position at -1 and
		// add nothing.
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
			// The group id of each menu item encodes the network kind and the action. The item id
			// carries the group position, which onContextItemSelected passes on to
			// toggleConfigGroup.
			MScanResultModule it = ((ScanResultListItem) listAdapter.getGroup(position)).getScanResult();
			// 如果是空白的module跳过
			if (it instanceof NullScanResultModule) {
				return;
			}
			String supportLevel = WifiUtils.getModuleSecurityType(it);
			// Portal networks (open CMCC, CMCC-EDU, roaming, CMCC-WEB) always get a menu, whether
			// or not a configuration is saved. Groups 12 and 13 are used while connected and lead
			// to a disconnect prompt instead of acting directly.
			if (("CMCC".equals(it.SSID) && "Open".equals(supportLevel)) || "CMCC-EDU".equals(it.SSID) || it.isRoaming() || "CMCC-WEB".equals(it.SSID)) {
				if(cmccManager2.getCmccState().getmConnState().isConnected(this, it.SSID)) {
					cachedModule = it;
					menu.setHeaderTitle(it.SSID);
					// CMCC-EDU offers no forget action while it is connected.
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
				// For the remaining kinds, "forget" is offered only when a saved configuration
				// exists (network id other than -1).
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the group position stored when the menu was built.
		int index = item.getItemId();
		if (cachedModule == null) {
			return true;
		}
		// The first switch only reports analytics events. The second switch does the work. Group
		// ids without an analytics case, such as 40, 41 and 42, skip the reporting.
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
			// Forgetting a portal network first disconnects it if it is the current network. It
			// then clears only the stored credentials and auto-login flags for that SSID kind. The
			// Wi-Fi configuration itself is not removed here.
			AccountProvider.getInstance(this).setOfflineOnly(true);
			LogUtil2.logInfo(logTag, "MENU_GROUP_CMCCS_FORGET===" + currentModule + "===" + WifiUtils.isCurrentScanResultMatch(this, cachedModule.SSID, cachedModule.capabilities));
			// 如果当前module为正在连接网络，则断开
			if (cachedModule != null && WifiUtils.isCurrentScanResultMatch(this, cachedModule.SSID, cachedModule.capabilities)) {
				checkAndDisconnect(cachedModule.SSID);
			}
			
			// The roaming check keeps a roaming "CMCC" entry out of this branch, so its
			// credentials are cleared under the roam keys instead.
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
				
				((CMCCApplication) getApplication()).syncPerferce(kvList);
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
				
				((CMCCApplication) getApplication()).syncPerferce(kvList);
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
				
				((CMCCApplication) getApplication()).syncPerferce(kvList);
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
				
				((CMCCApplication) getApplication()).syncPerferce(kvList);
			}
			setSelectedIndex(10);
			refreshList();
			break;
		case 20:
			LogUtil2.logInfo(logTag, "MENU_GROUP_AUTO_FORGET");
			// 自动登录界面重置
			if (expandIndex == -1 || (connectedModule != null && !"CMCC-AUTO".equals(connectedModule.SSID))) {
				if(cmccAutoLoginView != null){
					cmccAutoLoginView.reset();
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
			
			((CMCCApplication) getApplication()).syncPerferce(kvList);

			// Removes every saved configuration with this SSID. currentModule is then dropped so
			// refreshGroupStates does not restore its state.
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
		// While connected, editing or forgetting first asks for confirmation. Confirming calls
		// handleConnectionChoice with the cached SSID.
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
						cmccAutoLoginView.reset();
					}
				}
				// Marks a reconnect as pending only when a saved configuration is being edited.
				// Group 22, which has no configuration, passes false.
				setReconnectPending(true);
				toggleConfigGroup(index, cachedModule);
			}
			break;
		case 22:
			LogUtil2.logInfo(logTag, "MENU_GROUP_AUTO_MODIFY_NOT_CONFIG");
			// 自动登录界面重置
			if (expandIndex == -1 || (connectedModule != null && !"CMCC".equals(connectedModule.SSID))) {
				if(cmccAutoLoginView != null){
					cmccAutoLoginView.reset();
				}
			}
			setReconnectPending(false);
			toggleConfigGroup(index, cachedModule);
			break;
		case 30:
			LogUtil2.logInfo(logTag, "MENU_GROUP_MY_WIFI_FORGET_IS_CONFIG");
			WifiUtils.removeNetworkBySsid(wifiManager, cachedModule.SSID);
			if (currentModule != null && currentModule.SSID.equals(cachedModule.SSID)) {
				currentModule = null;
			}
			setSelectedIndex(30);
			refreshList();
			break;
		case 31:// 其他已存储网络：修改配置
			// Editing the current network disconnects it first, without asking.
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
			
			((CMCCApplication) getApplication()).syncPerferce(kvList1);
			// Clears the EAP connection flag before removing only the EAP configuration. The open
			// "CMCC" configuration with the same SSID stays saved.
			cmccManager2.getCmccState().getmConnState().setConnStatus_cmcc(false);
			WifiUtils.removeNetworkBySsidAndSecurity(wifiManager, cachedModule.SSID, "EAP");
			// currentModule is cleared only when it is the EAP variant, so an open "CMCC"
			// connection in progress keeps its state.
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
				// A scan is requested only when an existing EAP configuration is edited. Group 42
				// passes false.
				setScanRequested(true);
				toggleConfigGroup(index, cachedModule);
			}
			break;
		case 42:
			// 自动登录界面重置
			if (expandIndex == -1 || (connectedModule != null && !"CMCC-AUTO".equals(connectedModule.SSID))) {
				if(cmccAutoLoginView != null){
					cmccAutoLoginView.reset();
				}
			}
			setScanRequested(false);
			toggleConfigGroup(index, cachedModule);
			break;
		}
		
		// Always reports the item as handled, even when cachedModule is null and nothing runs.
		return true;
	}
	
	public MScanResultModule getCachedModule() {
		return cachedModule;
	}
}
