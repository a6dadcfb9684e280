package com.chinamobile.cmccwifi.newui;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {
	private ExpandableListView apList;
	private Button cmcc_or_edu_login_button;
	private Button web_login_button;
	private Button free_login_button;
	private WifiManager mWifiManager;
	private CMCCManager mManager;
	private String phoneNum;
	private final String tag = WLANSelectorActivity.class.getSimpleName();
	private int expandIndex = -1;
	private MScanResultModule setEnableNetscanResult = null;
	private MScanResultModule onClickNetscanResult = null;
	private int setEnableNetscanResult_connect_false_count = 0;
	private MScanResultModule expandScanResult = null;
	private SecurityState securityState = SecurityState.UNKNOW;

	// Matches a scan result to its connection state, runs auto-login and updates the AP list rows.
	private void findWifiAndSetState(ScanResultListItem wifiItem, NetworkInfo.DetailedState state) {
		// Auto-login and welcome-check handling run only when the reported state is CONNECTED and
		// WLANUtils also confirms this SSID and capability pair is the connected AP. Every other
		// state skips straight to the list refresh below.
		if(state==NetworkInfo.DetailedState.CONNECTED && WLANUtils.isAPConnected(this, wifiItem.getScanResult().SSID, wifiItem.getScanResult().capabilities)){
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
					
			boolean isequalNetWork=false;
			// The network counts as the one the user enabled if the network ids match, or if both
			// SSID and capabilities match. The second test covers results whose id differs from
			// the enabled entry.
			if(setEnableNetscanResult!=null&&(setEnableNetscanResult.getNetworkId() == wifiItem.getScanResult().getNetworkId()||
					(setEnableNetscanResult.SSID.equals(wifiItem.getScanResult().SSID)&&setEnableNetscanResult.capabilities.equals(wifiItem.getScanResult().capabilities)))){
				isequalNetWork=true;
			}
			if("CMCC".equals(wifiItem.getScanResult().SSID)&& "EAP".equals(WLANUtils.getScanResultSecurity(wifiItem.getScanResult().capabilities))){
				// && binds tighter than ||, so this reads (user picked a CMCC network) OR (startup
				// check not finished AND the last connected SSID was CMCC). The second case lets a
				// reconnect at launch reach the status page without a fresh selection.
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
					// The state is stored before leaving, because the return below skips the list
					// refresh and the usual state update at the end of this method.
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
				// Static-password auto-login needs the preference switch on and a non-empty stored
				// phone number and password. It must also be the network the user enabled, or
				// happen before the startup check finishes, so merely passing a CMCC AP does not
				// trigger a login.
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
					// Same precedence as the CMCC EAP branch: (user picked CMCC-AUTO) OR (startup
					// check unfinished AND last SSID was CMCC-AUTO).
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
					// The status page key is the signal level joined to the SSID with "+", for
					// example -55+HomeNet.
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
			// Once a connected network has been handled without leaving early, the startup check
			// is marked finished. If it matches the last connected SSID, that SSID is remembered
			// so the welcome screen expands it.
			if(!mManager.isCheckPriorAndLoginAutoFinish()){
				if(lastConnSsid != null && lastConnSsid.equals(wifiItem.getScanResult().SSID)){
					mManager.setWellcomeNeedToExpandSSID(wifiItem.getScanResult().SSID);
				}
				mManager.setIsWellcomCheckFinish(true);
			}
		}
		WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
		if(connectionInfo != null){
			//每次有状态变化，就刷新列表的状态
			Utils.writeLog("findWifiAndSetState DetailedState="+state);
			boolean isConnectingState =  (state == NetworkInfo.DetailedState.AUTHENTICATING || 
					state == NetworkInfo.DetailedState.CONNECTING || state == NetworkInfo.DetailedState.OBTAINING_IPADDR);
			boolean isConnectFalse = (state == NetworkInfo.DetailedState.DISCONNECTED || state == NetworkInfo.DetailedState.DISCONNECTING
					|| state == NetworkInfo.DetailedState.FAILED || state == NetworkInfo.DetailedState.SUSPENDED);

			// A failure counts only if the enabled network was last seen authenticating,
			// connecting or obtaining an address. A disconnect from an idle or connected state
			// does not show the failure dialogs.
			if(setEnableNetscanResult != null && isConnectFalse){
				NetworkInfo.DetailedState lastNetscanResultState = setEnableNetscanResult.getmState();
				if(lastNetscanResultState == NetworkInfo.DetailedState.AUTHENTICATING || lastNetscanResultState == NetworkInfo.DetailedState.CONNECTING || lastNetscanResultState == NetworkInfo.DetailedState.OBTAINING_IPADDR){
					// Failures during the startup check are not counted. With a zero count, a
					// CMCC-AUTO failure shows no dialog.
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
			// This check is stricter than the earlier one. An id match also requires the current
			// connection to carry that id, while an SSID plus capability match still suffices
			// alone.
			if(setEnableNetscanResult!=null&&(setEnableNetscanResult.getNetworkId() == wifiItem.getScanResult().getNetworkId() && mWifiManager.getConnectionInfo().getNetworkId() == setEnableNetscanResult.getNetworkId() ||
					(setEnableNetscanResult.SSID.equals(wifiItem.getScanResult().SSID)&&wifiItem.getScanResult().capabilities.equals(setEnableNetscanResult.capabilities)))){
				isequalNetWork=true;
			}
			// getChildCount covers only the row views currently laid out, so rows scrolled off
			// screen are not updated here. They take their state from setmState below when
			// rebound.
			for (int i = 0; i < apList.getChildCount(); i++) {
				View groupView = apList.getChildAt(i);
				if(groupView!=null&&groupView.findViewById(R.id.main_root)!=null){
					View rootView = groupView.findViewById(R.id.main_root);
					TextView wlanSsid = (TextView)rootView.findViewById(R.id.wlan_ssid);
					TextView capText = (TextView)rootView.findViewById(R.id.wlan_capability);
					String capString = capText.getText().toString();
					// A row matches when its SSID text is equal and its capability text contains
					// the scan result's capability string.
					if(wifiItem.getScanResult().SSID.equals(wlanSsid.getText().toString())&& capString!=null&&capString.contains(wifiItem.getScanResult().capabilities)){
						TextView wlanTypeDesp = (TextView)rootView.findViewById(R.id.wlan_ssid_desp);
						//当前是连接状态才会显示正在连接或连接失败信息
						boolean iswellcomeConnecting = false;
						// A network id of -1 means the connection info has no network, so
						// "connecting" is not shown for a stale state.
						if(isConnectingState && mWifiManager.getConnectionInfo().getNetworkId()!=-1 && (isequalNetWork||iswellcomeConnecting)){
							wlanTypeDesp.setTextColor(getResources().getColor(R.color.color_329af3));
							wlanTypeDesp.setVisibility(View.VISIBLE);
							wlanTypeDesp.setText(getString(R.string.network_connecting));
							Utils.writeLog(getString(R.string.network_connecting)+tag);
							RunLogCat.i(tag, "网络连接中... connectionIfo="+mWifiManager.getConnectionInfo());
							// While any connection is in progress, all login buttons are disabled.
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
							// setEnableNetscanResult is non-null here because isequalNetWork can
							// only be true when it is set.
							NetworkInfo.DetailedState lastNetscanResultState = setEnableNetscanResult.getmState();
							// The enabled entry still holds the previous state at this point,
							// because its new state is stored only at the end of the method. A
							// failure message appears only when that previous state was an attempt
							// in progress.
							if(lastNetscanResultState == NetworkInfo.DetailedState.AUTHENTICATING || lastNetscanResultState == NetworkInfo.DetailedState.CONNECTING|| lastNetscanResultState == NetworkInfo.DetailedState.OBTAINING_IPADDR){
								wlanTypeDesp.setVisibility(View.VISIBLE);
								// Plain networks report a connection failure. Operator, free and
								// organisation networks report a disconnect, since they normally
								// need a portal login afterwards.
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
								// Portal-style networks show login progress or the security-check
								// state. Any other connected network just reports that it is
								// connected.
								if(("CMCC".equals(wifiItem.getScanResult().SSID)&&"Open".equals(WLANUtils.getScanResultSecurity(wifiItem.getScanResult().capabilities)))||Constant.CMCC_FREE.equals(wifiItem.getScanResult().SSID)||"CMCC-EDU".equals(wifiItem.getScanResult().SSID)
										||wifiItem.getScanResult().isRoaming()||mManager.getOrgSsidCache().containsKey(wifiItem.getScanResult().SSID)||"CMCC-WEB".equals(wifiItem.getScanResult().SSID)){
									if(wifiItem.getScanResult().isLogin){
										wlanTypeDesp.setText("网络已登录，点击查看详情");
									}else{
										// An unlogged free network always shows its fixed name in
										// gray, whatever the security state.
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
											// Once a portal network is connected but not logged
											// in, the Wi-Fi status bar notification is cleared.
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
			// The new state is stored after the rows are drawn, so the next call can compare
			// against this one. The enabled entry is updated too when it is the same network.
			wifiItem.getScanResult().setmState(state);
			if(isequalNetWork){
				setEnableNetscanResult.setmState(state);
			}
		}else{
			RunLogCat.i(tag, "wifiInfo=null");
		}
	}
}
