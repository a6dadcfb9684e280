package com.chinamobile.cmccwifi.view;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen activity that reacts to Wi-Fi state changes for list items, auto-logging in on known
 * networks and keeping each row's status text and buttons in step with the connection.
 */
public class WLANSelectorActivity extends FragmentActivity implements
		View.OnClickListener {
	
	List<ScoreActivitesAdvert> advertList = new ArrayList<ScoreActivitesAdvert>();
	
	TelephonyManager telephonyManager;
	public CMCCManager cmccManager;
	private CMCCManager cmccManager2;
	private WifiManager wifiManager;

	private String currentPage;
	private Button loginButton;
	private Button cancelButton;
	private Button primaryButton;
	private String checkinName;

	private final String logTag = WLANSelectorActivity.class.getSimpleName();

	private ExpandableListView expandableListView;
	private int expandIndex = -1;	
	
	private MScanResultModule currentModule = null;
	private MScanResultModule pendingModule= null;
	private int retryCount=0;
	private MScanResultModule connectedModule = null;
	private SecurityState securityState=SecurityState.UNCHECK;

	/**
	 * Handles one list item's new state. The CONNECTED block may start a login and return early,
	 * so the row text and the stored state below are only refreshed when it falls through.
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
                // The item counts as remembered when it matches currentModule by network id, or by
                // both SSID and capabilities. If currentModule is null this is false, so the
                // auto-login branches that need it only run while the prior auto-login check is
                // unfinished.
                boolean isInRemenber = (currentModule!=null&&(currentModule.getNetworkId() == item.getScanResult().getNetworkId()||(currentModule.SSID.equals(item.getScanResult().SSID)&&currentModule.capabilities.equals(item.getScanResult().capabilities))))?true:false;
                // CMCC with EAP security uses the stored PEAP account. Its credentials are also
                // copied into the regular CMCC phone and password preferences, but only while
                // those are still empty, so an existing account is never overwritten.
                if("CMCC".equals(item.getScanResult().SSID)&&"EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(item.getScanResult().capabilities))){
                    if((currentModule!=null&&currentModule.SSID.equals("CMCC") )
                            ||(!cmccManager2.isCheckPriorAndLoginAutoFinish()&&"CMCC".equals(autoName))){
                        String username = null;
                        // An empty stored username is treated as absent, so the preferences are
                        // not updated when only a password is present.
                        if(!cmccManager2.getMperferce().encrypted_CMCC_PEAP_USERNAME.equals(""))
                            username = cmccManager2.getMperferce().encrypted_CMCC_PEAP_USERNAME;
                        String password = cmccManager2.getMperferce().encrypted_CMCC_PEAP_PASS;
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
                                ((CMCCApplication)getApplication()).updatePreferences(keyValues);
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
                    String encyname = cmccManager2.getMperferce().encrypted_phone_num_cmcc;
                    String encypsd = cmccManager2.getMperferce().encrypted_password_cmcc;
                    item.getScanResult().setmState(state);
                    connectWithCredentials(item.getScanResult().SSID, encyname, encypsd, "password_mode_static");
                    return;
                }else if("CMCC-EDU".equals(item.getScanResult().SSID)&&checkEDU&&cmccManager2.getMperferce().encrypted_phone_num_cmccedu.length()!=0&&
                                cmccManager2.getMperferce().encrypted_password_cmccedu.length()!=0&&(isInRemenber||!cmccManager2.isCheckPriorAndLoginAutoFinish())){
                    String encyname = cmccManager2.getMperferce().encrypted_phone_num_cmccedu;
                    String encypsd = cmccManager2.getMperferce().encrypted_password_cmccedu;
                    item.getScanResult().setmState(state);
                    connectWithCredentials(item.getScanResult().SSID, encyname, encypsd, "password_mode_static");
                    return;
                }else if("CMCC-AUTO".equals(item.getScanResult().SSID)){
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
                                ((CMCCApplication)getApplication()).updatePreferences(keyValues);
                            }
                        }
                        item.getScanResult().setmState(state);
                        handleConnectionChoice(item.getScanResult().SSID);
                        return;
                    } else if(expandIndex != -1&&connectedModule!=null&&"CMCC-AUTO".equals(connectedModule.SSID)){
                        expandableListView.collapseGroup(expandIndex);
                    }
                } else if ((!Constant.FREE_SSID.equals(item.getScanResult().SSID) && !cmccManager2.getOrgSsidCache().containsKey(item.getScanResult().SSID)) || !isInRemenber) {
                    if("CMCC-WEB".equals(item.getScanResult().SSID)&&checkCMCCWEB&&cmccManager2.getMperferce().encrypted_phone_num_cmccweb.length()!=0&&
                            cmccManager2.getMperferce().encrypted_password_cmccweb.length()!=0&&(isInRemenber||!cmccManager2.isCheckPriorAndLoginAutoFinish())){
                        String encyname = cmccManager2.getMperferce().encrypted_phone_num_cmccweb;
                        String encypsd = cmccManager2.getMperferce().encrypted_password_cmccweb;
                        item.getScanResult().setmState(state);
                        connectWithCredentials(item.getScanResult().SSID, encyname, encypsd, "password_mode_static");
                        return;
                    }
                    // A remembered personal network, meaning not operator-run, not roaming and not
                    // an org network. It is handed on under the key "level+SSID", for example
                    // "-55+HomeNet".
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
                        // Finishing the welcome check here and in the block below makes
                        // isCheckPriorAndLoginAutoFinish true, which turns off the "unfinished
                        // check" paths of later auto-login calls.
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
                    LogUtil2.logInfo(logTag, " free org 非首次使用");
                    pendingModule = item.getScanResult();
                    loadFreeBizState();
                } else {
                    LogUtil2.logInfo(logTag, " free org 首次使用");
                }
                if (!cmccManager2.isCheckPriorAndLoginAutoFinish()) {
                    if(autoName != null && autoName.equals(item.getScanResult().SSID)){
                        cmccManager2.setWellcomeNeedToExpandSSID(item.getScanResult().SSID);
                    }
                    cmccManager2.setIsWellcomCheckFinish(true);
                }
                
        }
		
		// Everything from here on updates the row display. If there is no connection info, the
		// item's state is not saved either.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			LogUtil2.logInfo(logTag, "wifiInfo=null");
			return;
		}
		CmccWifiUtils.logMessage("findWifiAndSetState DetailedState=" + state);		
		boolean isConnecting = (state == DetailedState.AUTHENTICATING)
				|| (state == DetailedState.CONNECTING)
				|| (state == DetailedState.OBTAINING_IPADDR);
		boolean isDisconnected = (state == DetailedState.DISCONNECTED)
				|| (state == DetailedState.DISCONNECTING)
				|| (state == DetailedState.FAILED)
				|| (state == DetailedState.SUSPENDED);
		
		// A drop to a disconnected state while currentModule was still connecting counts as a
		// failed connection attempt, which may bring up the retry dialogs.
		if(currentModule!=null&&isDisconnected){
			DetailedState curState = currentModule.getmState();
			boolean connectingFail = ((curState == DetailedState.AUTHENTICATING)
					|| (curState == DetailedState.CONNECTING)
					|| (curState == DetailedState.OBTAINING_IPADDR));
			if(connectingFail){
			    // Failures are only counted after the auto check has finished. While it is still
			    // running, the CMCC-AUTO dialog is not shown unless an earlier count exists, but
			    // the CMCC EAP dialog does not depend on the count.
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

		// Stricter than the earlier check. An id match also needs the current connection to carry
		// that id, and the SSID-and-capabilities match is the fallback. The && binds before the
		// ||.
		boolean isInRemenber = (currentModule!=null&&(currentModule.getNetworkId() == item.getScanResult().getNetworkId()&&
				wifiManager.getConnectionInfo().getNetworkId() == currentModule.getNetworkId()||(currentModule.SSID.equals(item.getScanResult().SSID)&&item.getScanResult().capabilities.equals(currentModule.capabilities))))?true:false;
		// Only rows that are currently inflated are searched. A row matches when its SSID text
		// equals the item's SSID and its capability text contains the item's capabilities.
		for (int n = 0; n < expandableListView.getChildCount(); n++) {
			View vieww = expandableListView.getChildAt(n);
			if(vieww != null){
				View mainRoot = vieww.findViewById(R.id.main_root);
				if( mainRoot!= null){
				TextView ssidview = (TextView) mainRoot.findViewById(R.id.wlan_ssid);
				TextView capabilityText = (TextView) mainRoot.findViewById(R.id.wlan_capability);
				String capabilityStr = capabilityText.getText().toString();
				if(item.getScanResult().SSID.equals(ssidview.getText().toString())&&capabilityStr.contains(item.getScanResult().capabilities)){					
					TextView descriptionView1 = (TextView) mainRoot.findViewById(R.id.wlan_ssid_desp);
					// A network id of -1 means there is no configured current network, so no
					// "connecting" text is shown then. All dialog buttons are disabled to block a
					// second attempt while connecting.
					if (isConnecting && (wifiManager
							.getConnectionInfo().getNetworkId() != -1)&&isInRemenber) {
						
						descriptionView1.setTextColor(getResources().getColor(
								R.color.color_329af3));
						descriptionView1.setVisibility(View.VISIBLE);
						descriptionView1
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
						descriptionView1.setTextColor(getResources().getColor(
								R.color.color_329af3));
						// The failure text only appears if the remembered module was mid-connect.
						// A drop after a successful connection leaves the text as it was.
						DetailedState curState = currentModule.getmState();
						if( (curState == DetailedState.AUTHENTICATING)
						|| (curState == DetailedState.CONNECTING)
						|| (curState == DetailedState.OBTAINING_IPADDR)){
							descriptionView1.setVisibility(View.VISIBLE);
							if ("CMCC".equals(item.getScanResult().SSID)
									|| Constant.FREE_SSID.equals(item.getScanResult().SSID)
									|| "CMCC-EDU".equals(item.getScanResult().SSID) 
									|| cmccManager2.getOrgSsidCache().containsKey(item.getScanResult().SSID)
									|| "CMCC-WEB".equals(item.getScanResult().SSID) ) {
								descriptionView1.setText("网络已断开，点击重新连接");
							} else {
								descriptionView1.setText("网络连接失败，点击重新连接");
							}
						}						
					} else if ((state == DetailedState.CONNECTED)&ssid.equals(item.getScanResult().SSID)) {
						descriptionView1.setTextColor(getResources().getColor(
								R.color.color_329af3));
						if (WifiUtils.isCurrentScanResultMatch(this, item.getScanResult().SSID, item.getScanResult().capabilities)) {
							descriptionView1.setVisibility(View.VISIBLE);
							// Networks that need a portal login show login or security status.
							// Every other connected network just shows "网络已连接".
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
									descriptionView1.setText("网络已登录，点击查看详情");
								} else if(Constant.FREE_SSID.equals(item.getScanResult().SSID)){
									descriptionView1.setTextColor(getResources().getColor(
											R.color.gray99));
									descriptionView1.setText(Constant.FREE_SSID_HINT);
								} else {
									// 未登录
									// 若检测中，显示检测中提示
									if (securityState!=null && SecurityState.CHECKING == securityState) {
										descriptionView1
												.setText(getString(R.string.security_checking));
									}
									// 若检测不安全，提示不安全
									else if (securityState!=null && SecurityState.UNSAFE == securityState) {
										descriptionView1
												.setText(getString(R.string.unsafe));
									}
									// 若检测失败，提示网络连接中
									else if (securityState!=null && SecurityState.UNKNOW == securityState) {
										descriptionView1
												.setText(getString(R.string.network_connecting));
										CmccWifiUtils.logMessage(getString(R.string.network_connecting)+"findWifiAndSetState");
										
									}
									// 若检测成功，提示准备好登录
									else if (securityState!=null && SecurityState.SAFE == securityState) {
										descriptionView1
												.setText(getString(R.string.prepared_for_login));										
									}					
									else if (securityState!=null && SecurityState.UNCHECK == securityState) {
										descriptionView1
												.setText(getString(R.string.prepare_to_login));										
									}
									// The not-logged-in branch also clears the Wi-Fi status bar
									// notification, whatever the security state is.
									NotificationHelper.cancelNotification(this,R.drawable.status_bar_switch_apps_wifi_on);
								}
							} else {
								descriptionView1.setText("网络已连接");
							}
						}
					}
				}
			}
			}

		}		
		// The state is saved last so that the failure check above could read the module's previous
		// state. currentModule is only updated when it is the same network as the item.
		item.getScanResult().setmState(state);
		if(isInRemenber){
			currentModule.setmState(state);
		}
	}	
	
	private long lastOnClickTime = 0L;	
	/**
	 * Reports the check-in event when the login prerequisites are met, and otherwise opens the
	 * sign-in date screen.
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
	
	
}
