package com.chinamobile.cmccwifi.newui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener{
    private final String tag = WLANSelectorActivity.class.getSimpleName();
    
    private Dialog dialog;
    private boolean isShow;
    private WifiManager mWifiManager;
    
    private MScanResultModule setEnableNetscanResult;
    private MScanResultModule lastSetEnableNetscanResult;
    private int fullScreemActivityHight;
    
    
    
    private int loginMode = ConstantDefine.MODE_STATIC_PWD;
    
    private List<ScanResult> allScanResult;
    private CMCCManager mManager;
    public CMCCManager mCMCCManager;
    
    /**
     * Builds the grouped list shown to the user: one row per distinct SSID+capabilities pair, with
     * a header row inserted before the first carrier/organization network and before the first
     * normal network. Ordering comes from the TreeSet, so MScanResultModule's compareTo decides
     * both row order and which rows count as duplicates. Any exception leaves the list partly
     * filled or empty rather than propagating.
     */
    private List<MScanResultModule> sortGroupAP(List<ScanResult> lists, String ConnAp, SecurityState state) {
        List<String> set = new ArrayList<String>();
        List<MScanResultModule> groupAPList = new ArrayList<MScanResultModule>();
        TreeSet<MScanResultModule> sortedList = new TreeSet<MScanResultModule>();
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        try {
        	boolean isNormalHeaderAdded = false;
        	boolean isCMCCHeaderAdded = false;
            
            for (ScanResult _result : lists) {
            	// The key is SSID concatenated with capabilities, so the same SSID with different
            	// security shows as separate rows, while repeated BSSIDs of one network collapse
            	// into the first one scanned.
            	if (set.contains(_result.SSID + _result.capabilities))
            		continue;
            	// Hidden networks (empty SSID) and ad-hoc [IBSS] networks are never listed.
            	if (_result.SSID == null || _result.SSID.length() == 0 || _result.capabilities.contains("[IBSS]")) {
                    continue;
	            }

	            // Second, looser duplicate check: a result is dropped when its key is a substring
	            // of a stored key or the reverse, e.g. "CMCC[ESS]" against an existing
	            // "CMCC[WPA2-PSK-CCMP][ESS]". Because of this, a network can be hidden by another
	            // whose capabilities string merely contains its own.
	            boolean flag = true;
	            for (String ssid_mode : set) {
	            	if (ssid_mode.contains(_result.SSID)) {
	            		if ((_result.SSID + _result.capabilities).contains(ssid_mode) || ssid_mode.contains(_result.SSID + _result.capabilities))
	            			flag = false;
	            	}
	            }
	            if (!flag) {
	            	continue;
	            }
	            set.add(_result.SSID + _result.capabilities);
            
            	// Stays -1 when no saved configuration matches both the SSID and the security of
            	// this result; otherwise it holds that configuration's networkId.
            	int remember = -1;
            	boolean remember_isconnceted = false;
            	if (configs != null) {
	            	for(WifiConfiguration config : configs) {
	            		String ssid = WLANUtils.getHumanReadableSsid(config.SSID);
	            		if (_result.SSID.equals(ssid) && WLANUtils.matchWifiConfiguration(config, _result)) {
	            			remember = config.networkId;
	            			break;
	            		}
	            	}
            	}
            	
            	//是否已经连接了
            	boolean isConnceted = false;
            	// Looked up again for every scan result, so its value can change between
            	// iterations of this loop.
            	ScanResult afterConnectedResult = WLANUtils.getAfterConnectedResult(this);
            	if (afterConnectedResult != null && afterConnectedResult.SSID.equals(_result.SSID.trim()) && 
            			afterConnectedResult.capabilities.equals(_result.capabilities)) {
            		isConnceted = true;
            	}
            	
            	boolean isLogined = false;
            	boolean isShow = false;
            	String mDescription = "";
            	isShow = mManager.getOrgSsidCache().containsKey(_result.SSID);
            	if (isShow) {
            		mDescription = ((SSIDInfoModule) mManager.getOrgSsidCache().get(_result.SSID)).getGroupName();
            	}
            	// A result is marked logged-in only while the portal login result is 0, the
            	// network is one of the portal-login SSIDs (open CMCC, CMCC-EDU, CMCC_FREE,
            	// CMCC-WEB, an organization SSID or a roaming SSID) and it is also the connected
            	// network.
            	if (mManager.getCmccState().getPerLoginResult() == 0) {
            		if (("CMCC".equals(_result.SSID) && "Open".equals(WLANUtils.getScanResultSecurity(_result))) 
            				|| "CMCC-EDU".equals(_result.SSID) 
            				|| Constant.CMCC_FREE.equals(_result.SSID)
            				|| isShow
            				|| RoamingTools.isRoamingSSID(this, _result)
            				|| "CMCC-WEB".equals(_result.SSID)
            				) {
                		if (isConnceted) {
				        	isLogined = true;
				        }
            		} else {
            			isLogined = false;
            		}
            	} else {
            		isLogined = false;
            	}
            	
            	// Stays 0 for SSIDs missing from the organization cache.
            	int isFree = 0;
            	if (mManager.getOrgSsidCache().get(_result.SSID) != null) {
            		isFree = ((SSIDInfoModule) mManager.getOrgSsidCache().get(_result.SSID)).getSsidTypeInt();
            	}
            	MScanResultModule temp = new MScanResultModule(remember, _result.SSID, _result.BSSID, _result.capabilities, 
            			_result.level, _result.frequency, remember_isconnceted, isConnceted, isLogined, null, isFree, isShow, mDescription);
            	
            	// Roaming for CMCC and CMCC-WEB depends on the SIM's network operator;
            	// carrier-free, education, auto and organization SSIDs never roam; any other SSID
            	// is checked by RoamingTools.
            	if ("CMCC".equals(_result.SSID) || "CMCC-WEB".equals(_result.SSID)) {
            		 TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            		 temp.setRoaming(Utils.checkRoamingByNetworkOperator(mTelephonyManager) == 1);
            	} else if (Constant.CMCC_FREE.equals(_result.SSID) || "CMCC-EDU".equals(_result.SSID) 
            			|| "CMCC-AUTO".equals(_result.SSID)
            			|| isShow ) {
            		temp.setRoaming(false);
            	} else {
            		temp.setRoaming(RoamingTools.isRoamingSSID(this, _result));
            	}
            	// The network the user last tried to enable keeps the state it had, unless another
            	// SSID is now connected, in which case its state is cleared.
            	if (setEnableNetscanResult != null && setEnableNetscanResult.SSID.equals(temp.SSID) 
            			&& setEnableNetscanResult.capabilities.equals(temp.capabilities)) {
            		Utils.writeLog(tag + "setEnableNetscanResult ssid=" + setEnableNetscanResult.SSID + " | capabilities=" + setEnableNetscanResult.capabilities);
	        		if (afterConnectedResult!=null&&!afterConnectedResult.SSID.equals(temp.SSID)) {
	        			Utils.writeLog(tag + "scanResultConnected!=null&&!scanResultConnected.SSID.equals(mScan.SSID) SSID="+afterConnectedResult.SSID);
	        			temp.setmState(null);
	                	temp.setmShowState(null);
	        		}else if (afterConnectedResult!=null&&!afterConnectedResult.SSID.equals(temp.SSID)
	        				&&afterConnectedResult.capabilities.equals(temp.capabilities)) {
	        			Utils.writeLog(tag + "scanResultConnected!=null&&!scanResultConnected.SSID.equals(mScan.SSID)&&scanResultConnected.capabilities.equals(mScan.capabilities) capabilities="+afterConnectedResult.capabilities);
	        			temp.setmState(NetworkInfo.DetailedState.CONNECTED);
	        			setEnableNetscanResult.setmState(NetworkInfo.DetailedState.CONNECTED);
	        			temp.setmShowState(null);
	        			setEnableNetscanResult.setmShowState(null);
	        		}else {
	        			RunLogCat.i(tag, "ShowState="+setEnableNetscanResult.getmShowState());
	        			Utils.writeLog(tag + "else setEnableNetscanResult.getmState()="+setEnableNetscanResult.getmState());
	        			temp.setmState(setEnableNetscanResult.getmState());
	                	temp.setmShowState(setEnableNetscanResult.getmShowState());
	        		}
                	
                } else if (isConnceted) {
                	Utils.writeLog(tag + "else if(isConn)"); 
                	temp.setmState(NetworkInfo.DetailedState.CONNECTED);
                	temp.setmShowState(null);
                } else {
                	// When the previously enabled network is a different SSID, or the same SSID
                	// with different security, from the current target, its last shown state is
                	// kept; otherwise it is cleared. setEnableNetscanResult is dereferenced here
                	// without a null check, so this path expects it to be set whenever
                	// lastSetEnableNetscanResult matches.
                	if (lastSetEnableNetscanResult != null && lastSetEnableNetscanResult.SSID.equals(temp.SSID)
                			&& lastSetEnableNetscanResult.capabilities.equals(temp.capabilities)) {
                		if (!setEnableNetscanResult.SSID.equals(lastSetEnableNetscanResult.SSID)) {
                			Utils.writeLog(tag + "lastSetEnableNetscanResult!=null&&lastSetEnableNetscanResult.SSID.equals(mScan.SSID)... lastSetEnableNetscanResult.getmShowState()="+lastSetEnableNetscanResult.getmShowState());
                			temp.setmShowState(lastSetEnableNetscanResult.getmShowState());
                		} else {
                			if (setEnableNetscanResult.SSID.equals(lastSetEnableNetscanResult.SSID) 
                					&& !setEnableNetscanResult.capabilities.equals(lastSetEnableNetscanResult.capabilities)) {
                				Utils.writeLog(tag + "lastSetEnableNetscanResult!=null&&lastSetEnableNetscanResult.SSID.equals(mScan.SSID)... lastSetEnableNetscanResult.getmShowState()="+lastSetEnableNetscanResult.getmShowState());
                    			temp.setmShowState(lastSetEnableNetscanResult.getmShowState());
                			} else {
                				Utils.writeLog(tag + "mScan.setmShowState(null);");
                    			temp.setmShowState(null);
                			}                			
                		}
                	} else {
                		Utils.writeLog(tag + "mScan.setmShowState(null);");
                		temp.setmShowState(null);
                	}
                }
                temp.setSecureState(state);
                
                // Each header is added once, before the first row of its kind; where the header
                // ends up relative to the rows depends on the TreeSet ordering.
                if (!isCMCCHeaderAdded && !temp.isNormalSSID()) {
                	NullScanResultModule nullScan = new NullScanResultModule();
                	nullScan.setHeader(true);
                	sortedList.add(nullScan);
                	isCMCCHeaderAdded = true;
                }
                
            	if (!isNormalHeaderAdded && temp.isNormalSSID()) {
            		NullScanResultModule nullScan = new NullScanResultModule();
            		nullScan.setHeader(false);
            		sortedList.add(nullScan);
            		isNormalHeaderAdded = true;
            	}
            	sortedList.add(temp);
            }
            for (MScanResultModule item : sortedList) {
            	groupAPList.add(item);
            }
        } catch (Exception e) {
            RunLogCat.e("sortGroupAP", e.getMessage());
        }
        // The GPS prompt appears only for an empty list while Wi-Fi is on, GPS is off and the
        // prompt has not already been shown. The isShow checked here is the field; the local of
        // the same name inside the loop is out of scope.
        if ((groupAPList == null || groupAPList.size() == 0) && mWifiManager.isWifiEnabled() && !isOpenGPS() && !isShow) {
            showDialog();
        }
        return groupAPList;
    }
    
    private boolean isOpenGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    /**
     * isShow stays true after either button, so the prompt is shown at most once for each instance
     * of this activity.
     */
    private synchronized void showDialog(){
        if (!isShow) {
            isShow = true;
            dialog = createDialogWithChoice(getString(R.string.error_login), "需要打开GPS才能显示WIFI列表",false, "确定", getString(R.string.cancel), new OnButtonClickListener() {
                @Override
                public void onOKClicked() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
                    startActivityForResult(intent,0); 
                }

                @Override
                public void onCancelClicked() {
                    dialog.dismiss();
                    isShow = true;
                }
            });
            dialog.show();
        }
    }
    
   
    /**
     * Any mode string other than the dynamic or free values, null included, falls back to static
     * password login. Clearing the pending enable target afterwards means the next list rebuild no
     * longer carries its state over.
     */
    public void enterStatePageToLogin(String ssid,String username,String password,String mPasswordMode) {
    	if (mPasswordMode != null && mPasswordMode.equals("password_mode_dynamic")) {
    		loginMode = ConstantDefine.MODE_RANDOM_PWD;
    	} else if(mPasswordMode != null && mPasswordMode.equals("password_mode_free")) {
    		loginMode = ConstantDefine.MODE_FREE_ORG_LOGIN;
    	} else {
    		loginMode = ConstantDefine.MODE_STATIC_PWD;
    	}
        mManager.setIsWellcomCheckFinish(true);
        mManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
        WLANActivityGroup nag = (WLANActivityGroup)getParent();
    	nag.switchStatePageToLogin(ssid,username,password,mPasswordMode);
    	setSetEnableNetscanResult(null);
	}
   
    
    /**
     * Hides the soft keyboard when the layout has shrunk by more than a third of the full-screen
     * height, e.g. 1800 full and 1100 layout gives 700 > 600.
     */
    private void enterStatePageToShow(String ssid) {
        if(fullScreemActivityHight - getMainLayoutHeight() > (fullScreemActivityHight / 3)) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);   
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS); 
        }
        mManager.setIsWellcomCheckFinish(true);
        mManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
        WLANActivityGroup nag = (WLANActivityGroup)getParent();
        // A null SSID opens the offer wall and records an analytics event; otherwise the
        // connection page opens for that SSID.
        if (ssid!=null) {
            nag.switchActivity("conn", false, ssid);  
        }else {
            nag.switchActivity("offerWall", false, ssid);  
            HashMap<String,String> map=new HashMap<String,String>();
            map.put("enter_tip_message", "成功进入");
            mCMCCManager.mobclickAgentOnEvent(this, "IWclickFreeCMCC", map);
		}
        setSetEnableNetscanResult(null);
    }
           
    /**
     * Routes a tap to the right connect path. CMCC-AUTO and CMCC with EAP security need stored EAP
     * credentials; other networks go through connectToAP2. When nothing is connected, roaming is
     * always reset to false.
     */
    private void toConnectMyWifiAutoOrCmccEAP(MScanResultModule result){
        //上次连接了，并即将连接一个新的热点
        String connectedAp = WLANUtils.getConnectedAP(this);
        if (connectedAp == null ) {
            //上次没有成功连接过wifi
            mManager.getCmccState().setRoaming(false);
            if("CMCC-AUTO".equals(result.SSID)){
                clickCmccAuto(result,connectedAp);
            }else if(("CMCC".equals(result.SSID)&&"EAP"
                    .equals(WLANUtils.getScanResultSecurity(result)))){
                Account account = AccountHelper.getInstance(this).getCMCCWebAccount();
                RunLogCat.e("toConnectMyWifiAutoOrCmccEAP", account == null ? "null" : account.getName());
                clickCmccEAP(result,connectedAp);
            }else {
                connectToAP2(result,connectedAp);
            }
        }else {
        	ScanResult connetedResult = null;
        	ScanResult scan = null;
        	// If a connected AP name exists but no connected result can be read, nothing happens.
        	if ((connetedResult = WLANUtils.getAfterConnectedResult(this)) != null) {
        		// scan stays null when the connected network is missing from the last scan;
        		// RoamingTools then receives null.
        		for (ScanResult scanResult : allScanResult) {
    				if (scanResult.SSID.equals(connectedAp) && scanResult.capabilities.equals(connetedResult.capabilities)) {
    					scan = scanResult;
    					break;
    				}
    			}
        		// The carrier networks are treated as not yet in use while the CMCC connection
        		// state is not connected, so roaming is cleared before switching.
        		if ((connectedAp.equals("CMCC") || connectedAp.equals("CMCC-EDU") || RoamingTools.isRoamingSSID(this, scan))
            			&&(!mManager.getCmccState().getmConnState().isConnected())) {
            		mManager.getCmccState().setRoaming(false);
            		if("CMCC-AUTO".equals(result.SSID)){
                        clickCmccAuto(result,connectedAp);
                    }else if(("CMCC".equals(result.SSID)&&"EAP"
                            .equals(WLANUtils.getScanResultSecurity(result)))){
                        clickCmccEAP(result,connectedAp);
                    }else {
                        connectToAP2(result,connectedAp);
                    }
            	} else {
            		// In this branch, exceptions from the connect calls are silently swallowed.
            		try {
                		if (result.isRoaming()) {
                			mManager.getCmccState().setRoaming(true);
                			connectToAP2(result,connectedAp);
    					}else if(result.SSID.equals("CMCC-AUTO")){
                            mManager.getCmccState().setRoaming(false);
                            clickCmccAuto(result, connectedAp);
                        }else if(("CMCC".equals(result.SSID)&&"EAP"
                                .equals(WLANUtils.getScanResultSecurity(result)))){
                            clickCmccEAP(result, connectedAp);
                        }else {
    						mManager.getCmccState().setRoaming(false);
    						connectToAP2(result,connectedAp);
    					}
					} catch (Exception e) {
					}
            	}
			} 
        	
        }
    }
    
    public Dialog createDialogWithChoice(String title, String msg, boolean isCenter,String btnText1, String btnText2, OnButtonClickListener listener) {
    	dialog = Utils.createDialogWithChoice(getParent(), title, msg, isCenter, btnText1, btnText2, listener);
    	return dialog;
    }
    
    /**
     * Three cases. Nothing is configured, in which case only the first-click flag is cleared,
     * once. Stored credentials exist but no system config, in which case the config is created
     * from them. A system config exists, in which case it is enabled without a password. When
     * isConfig is true but the credentials are incomplete and there is no config, nothing happens.
     */
    private void clickCmccAuto(MScanResultModule result, String connectedAp) {
    	RunLogCat.i(tag, "clickCmccAuto()");
        // An empty stored username is treated the same as none.
        String name = mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME.equals("")?null:mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
        String passwrod = mManager.getMperferce().encrypted_CMCC_AUTO_PASS;
        WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(mWifiManager, "CMCC-AUTO", "EAP");
        boolean isConfig = mManager.getMperferce().is_config_cmcc_auto;
        if (!isConfig && config == null) {
            if (mManager.getMperferce().is_first_click_cmcc_auto) {
                RunLogCat.i(tag, "第一次点击cmcc-auto热点");
                CMCCKeyValueList updateMap = new CMCCKeyValueList();
                CMCCEntity prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("is_first_click_cmcc_auto");
                prefKeyValue.setValue(false);
                updateMap.getUpdateList().add(prefKeyValue);
                ((CMCCApplication)this.getApplication()).updatePerferce(updateMap);
            } else {
                RunLogCat.i(tag, "cmcc-auto 系统未配置账号信息");
            }
        } else if (name != null && passwrod != null && isConfig && config == null) {
            RunLogCat.i(tag, "cmcc-auto  系统未配置账号信息（系统配置后删除）");
            result.setUsername(name);
            setEnableNetWork(result, passwrod, connectedAp);
        } else if(config != null) {
        	RunLogCat.i(tag, "  cmcc-auto  系统已配置账号信息");
            setEnableNetWork(result, null, connectedAp);
        }
    }
    
    /**
     * Same three cases as clickCmccAuto, using the PEAP preferences and the CMCC EAP
     * configuration.
     */
    private void clickCmccEAP(MScanResultModule result, String connectedAp){
    	RunLogCat.i(tag, "clickCmccEAP()");
        String name = mManager.getMperferce().encrypted_CMCC_PEAP_USERNAME.equals("")?null:mManager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
        String passwrod = mManager.getMperferce().encrypted_CMCC_PEAP_PASS;
        WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(mWifiManager, "CMCC", "EAP");
        boolean isConfig = mManager.getMperferce().is_config_cmcc_peap;
        if (!isConfig && config == null) {
            if (mManager.getMperferce().is_first_click_cmcc_peap) {
                RunLogCat.i(tag, "第一次点击cmcc-peap热点");
                CMCCKeyValueList updateMap = new CMCCKeyValueList();
                CMCCEntity prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("is_first_click_cmcc_peap");
                prefKeyValue.setValue(false);
                updateMap.getUpdateList().add(prefKeyValue);
                ((CMCCApplication)this.getApplication()).updatePerferce(updateMap);
            } else {
                RunLogCat.i(tag, "cmcc EAP 系统未配置账号信息");
            }
        } else if (name != null && passwrod != null && isConfig && config == null) {
            RunLogCat.i(tag, "cmcc EAP  系统未配置账号信息（系统配置后删除）");
            result.setUsername(name);
            setEnableNetWork(result, passwrod, connectedAp);
        } else if(config != null){
        	RunLogCat.i(tag, "  cmcc EAP  系统已配置账号信息");
            setEnableNetWork(result, null, connectedAp);
        }
    }
    
    /**
     * Only networks with a saved configuration or open networks are enabled from here; a secured
     * network without a saved config is ignored.
     */
    public void connectToAP2(MScanResultModule result, String connectedAp) {
    	WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, result.SSID, result.capabilities);
        if (config!=null||WLANUtils.getScanResultSecurity(result).equals("Open")) {
			setEnableNetWork(result, null, connectedAp);
		}
    }
}
