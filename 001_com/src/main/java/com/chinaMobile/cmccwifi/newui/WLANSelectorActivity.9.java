package com.chinamobile.cmccwifi.newui;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListView;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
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

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {
	private final String tag = WLANSelectorActivity.class.getSimpleName();
	private List<ScanResultListItem> apListItems;
	private ExpandableListView apList;
	private int expandIndex = -1;

	private MScanResultModule setEnableNetscanResult = null;
	private int setEnableNetscanResult_connect_false_count = 0;

	private CmccAutoLoginView cmccAutoLoginView = null;
	private CmccPEALoginView cmccEAPLoginView = null;

	private int loginMode = ConstantDefine.MODE_STATIC_PWD;
	
	private CMCCManager mManager;
	private WifiManager mWifiManager;
	TelephonyManager mTelephonyMgr;
	
	/**
	 * Always returns true so the click is consumed. Any open group is collapsed first, so at most
	 * one group stays expanded, with -1 in expandIndex meaning none.
	 */
	protected boolean groupClickToChangeConfig(int groupPosition, MScanResultModule msrm) {
		RunLogCat.i(tag, "groupClickToChangeConfig 11 expandIndex=" + expandIndex + "  groupPosition="
				+ groupPosition);
		apList.collapseGroup(expandIndex);
		expandIndex = -1;
        //政企接入
        boolean isOrg = mManager.getOrgSsidCache().containsKey(msrm.SSID);
        // Nothing more happens when the free SSID already has a stored phone number, or an org
        // SSID has a cached state with a non-empty phone number. Those networks stay collapsed.
        if ((!Constant.CMCC_FREE.equals(msrm.SSID)&&!isOrg)||
                (Constant.CMCC_FREE.equals(msrm.SSID)&&"".equals(mManager.getMperferce().encrypted_free_phone_num))||
                (isOrg&&(mManager.getOrgStateCache().get(msrm.SSID)==null||"".equals(((GovBusinessStatusModule) mManager.getOrgStateCache().get(msrm.SSID)).getPhone_num())))){
        // With a per-login result of 0, portal-style networks (free, open CMCC, CMCC-EDU, org,
        // CMCC-WEB) are collapsed rather than expanded.
        if (mManager.getCmccState().getPerLoginResult() == 0
				&& (Constant.CMCC_FREE.equals(msrm.SSID) || ("CMCC".equals(msrm.SSID) && "Open".equals(WLANUtils
						.getScanResultSecurity(msrm.capabilities))) || "CMCC-EDU".equals(msrm.SSID)||isOrg||"CMCC-WEB".equals(msrm.SSID))) {
			apList.collapseGroup(groupPosition);
		} else {
			apList.expandGroup(groupPosition);
			// Remembered so the next click can collapse this group before opening another.
			expandIndex = groupPosition;
			RunLogCat.i(tag, "groupClickToChangeConfig 22 expandIndex=" + expandIndex + "  groupPosition="
					+ groupPosition);
		}
		}
		return true;
	}
	
	// 暂未实现
	public void expandIndex() {}

    public void expandOne(String SSID,int loginMode) {
        this.loginMode=loginMode;
        // A null or empty list leaves the view unchanged.
        if (apListItems != null && apListItems.size() > 0) {
        	ScanResultListItem item;
            MScanResultModule msrm;
            for (int i = 0; i < apListItems.size(); i++) {
                item = apListItems.get(i);
                msrm=item.getScanResult();
                // Placeholder entries carry no real scan result and are never matched.
                if(msrm instanceof NullScanResultModule)continue;
                // Compares against the readable form of the SSID. Only the first match is handled,
                // after which the method returns.
                if (SSID.equals(WLANUtils.getHumanReadableSsid(item.getScanResult().SSID))) {
                    groupClickToChangeConfig(i,msrm);
                    return;
                }
            }
        }
    }


    public void expandOne(String SSID, String security) {
        if (apListItems != null && apListItems.size() > 0) {
            for (int i = 0; i < apListItems.size(); i++) {
            	ScanResultListItem item = apListItems.get(i);
            	MScanResultModule msrm=item.getScanResult();
            	if(msrm instanceof NullScanResultModule)continue;
                String tempSid = WLANUtils.getHumanReadableSsid(item.getScanResult().SSID);
                // A null security matches on SSID alone. Otherwise the security type must match
                // too.
                if ((security == null && SSID.equals(tempSid))
                        || (security != null && SSID.equals(tempSid) && security.equals(WLANUtils
                        .getScanResultSecurity(item.getScanResult())))) {
                    // Only the entry for the network currently connected, with the same SSID and
                    // capabilities, is toggled. The loop does not stop at a match.
                    ScanResult apInfoScanResult = WLANUtils.getAfterConnectedResult(this);
                    if (apInfoScanResult != null
                            && apInfoScanResult.SSID.equals(item.getScanResult().SSID)
                            && apInfoScanResult.capabilities.equals(item.getScanResult().capabilities)) {
                        groupClickToChangeConfig(i,msrm);
                    }
                }
            }
        }
    }

	// 从详情页back的expand
	public void statusPageBackToExpandOne(String SSID, int loginMode, String security) {
		RunLogCat.i(tag, "statusPageBackToExpandOne");
		this.loginMode = loginMode;
		
		// Null here means no AP is connected. This decides whether the pending network is kept
		// below.
		String apInfoBssid = WLANUtils.getConnectedAP(this);//算作临时判断变量
        //政企接入
		  if(SSID!= null&&((SSID.equals(Constant.CMCC_FREE)&&!"".equals(mManager.getMperferce().encrypted_free_phone_num))||(mManager.getOrgSsidCache().containsKey(SSID)&& !isFirstTimeORG(apInfoBssid)))){
	            return;
	        }
		if (apListItems != null && apListItems.size() > 0) {
            ScanResultListItem item;
            MScanResultModule msrm;
            String tempSid = null;
            for (int i = 0; i < apListItems.size(); i++) {
                item = apListItems.get(i);
                msrm = item.getScanResult();
                if (msrm instanceof NullScanResultModule) continue;
                tempSid = WLANUtils.getHumanReadableSsid(item.getScanResult().SSID);
                if ((security == null && SSID.equals(tempSid)) || (security != null&& SSID.equals(tempSid) && security.equals(
                        WLANUtils.getScanResultSecurity(item.getScanResult())))) {
                    ScanResult apInfoScanResult = WLANUtils
                            .getAfterConnectedResult(this);
                    if (apInfoScanResult != null && apInfoScanResult.SSID.equals(item.getScanResult().SSID)
                            && apInfoScanResult.capabilities.equals(item.getScanResult().capabilities)) {
                        groupClickToChangeConfig(i,msrm);
                    }
                    // CMCC-AUTO and EAP CMCC are never recorded as the pending network.
                    if("CMCC-AUTO".equals(SSID) || "CMCC".equals(SSID)&& "EAP".equals(WLANUtils.getScanResultSecurity(msrm.capabilities))){
                        return;
                    }

                    setEnableNetscanResult = msrm;
                    // Restarts the failure count for the newly recorded network.
                    setEnableNetscanResult_connect_false_count = 0;
                    // The network is marked disconnected and kept only when nothing is connected.
                    // Otherwise the pending reference is cleared.
                    if (apInfoBssid == null) {
                        setEnableNetscanResult.setmShowState(NetworkInfo.DetailedState.DISCONNECTED);
                        setEnableNetscanResult.setmState(NetworkInfo.DetailedState.DISCONNECTED);
                    } else {
                        setEnableNetscanResult = null;
                    }

                    return;
                }
            }
        }
    }

	/**
	 * Decides whether a group should open a login panel. Networks outside the first condition
	 * never expand.
	 */
	private boolean isNeedExpend(MScanResultModule msrm) {
		String security = WLANUtils.getScanResultSecurity(msrm);
		boolean isConned = WLANUtils.isAPConnected(this, msrm.SSID, msrm.capabilities);
		boolean isOrg = mManager.getOrgSsidCache().containsKey(msrm.SSID); //政企接入
		if ((msrm.getNetworkId() == -1 && !"Open".equals(security)) || "CMCC".equals(msrm.SSID)
				|| "CMCC-EDU".equals(msrm.SSID) || Constant.CMCC_FREE.equals(msrm.SSID)||isOrg
				|| msrm.isRoaming()
				|| isConned || "CMCC-WEB".equals(msrm.SSID)) {//logic：CMCC-WEB全部expand
			// Open CMCC and CMCC-EDU stay collapsed when auto-login is on and both the stored
			// phone number and password are non-empty.
			if ("Open".equals(security) && ("CMCC".equals(msrm.SSID) || "CMCC-EDU".equals(msrm.SSID)) && !msrm.isRoaming()) {// CMCC和CMCCEDU惯常类型
				boolean iscmccAutoLogin =mManager.getMperferce().auto_login_cmcc;
				boolean iseduAutoLogin = mManager.getMperferce().auto_login_cmccedu;
				if( iscmccAutoLogin&&"CMCC".equals(msrm.SSID)&&mManager.getMperferce().encrypted_phone_num_cmcc.length()!=0&&mManager.getMperferce().encrypted_password_cmcc.length()!=0 || //配置文件所选CMCC，并且有非空电话号码和密码
						iseduAutoLogin &&"CMCC-EDU".equals(msrm.SSID)&&mManager.getMperferce().encrypted_phone_num_cmccedu.length()!=0&&mManager.getMperferce().encrypted_password_cmccedu.length()!=0){
					// CMCC-EDU所选（是）默认登陆，有效配置文件
					return false;
				}
			} else if ("EAP".equals(security) && "CMCC".equals(msrm.SSID)) {
				// An existing EAP profile is enough when a SIM is present or the method is PEAP,
				// so no input panel is needed.
				WifiConfiguration conf = WLANUtils.getConfigBySsidAndSecurity(mWifiManager, "CMCC", "EAP");
				if (conf != null
						&& (Utils.hasSim(mTelephonyMgr) || "PEAP".equals(WLANUtils.getEAPMethod(conf)))) {
					//有效&&有sim卡或者peap，不展开
					return false;
				}
			}else if ("Open".equals(security) && "CMCC-WEB".equals(msrm.SSID)&& !msrm.isRoaming()) {
				boolean iscmccwebAutoLogin =mManager.getMperferce().auto_login_cmccweb;
				if(iscmccwebAutoLogin&&"CMCC-WEB".equals(msrm.SSID)&&mManager.getMperferce().encrypted_phone_num_cmccweb.length()!=0&&mManager.getMperferce().encrypted_password_cmccweb.length()!=0){
					return false;
				}
			}else if ("EAP".equals(security) && "CMCC-AUTO".equals(msrm.SSID)) {
				WifiConfiguration conf = WLANUtils.getConfigBySsidAndSecurity(mWifiManager, "CMCC-AUTO", "EAP");
				if (conf != null
						&& (Utils.hasSim(mTelephonyMgr) || "PEAP".equals(WLANUtils.getEAPMethod(conf)))) {
					return false;
				}
			}
		} else {
			return false;
		}
        //政企接入
        if ((!Constant.CMCC_FREE.equals(msrm.SSID)&&!isOrg)||
                (Constant.CMCC_FREE.equals(msrm.SSID)&&"".equals(mManager.getMperferce().encrypted_free_phone_num))||
                (isOrg&&(mManager.getOrgStateCache().get(msrm.SSID)==null||"".equals(((GovBusinessStatusModule) mManager.getOrgStateCache().get(msrm.SSID)).getPhone_num())||((GovBusinessStatusModule) mManager.getOrgStateCache().get(msrm.SSID)).getPhone_num()==null))){
            return true;
        }else {
            return false;
        }
	}
	
	public boolean groupClick(int groupPosition, MScanResultModule msrm) {
		RunLogCat.i(tag, "groupClick expandIndex=" + expandIndex + "  groupPosition=" + groupPosition);
		// Three cases: nothing open, the same group clicked again (collapse), or a different group
		// (collapse the old one, then maybe expand the new one).
		if (expandIndex == -1) {
			if (isNeedExpend(msrm)) {
				apList.expandGroup(groupPosition);
				expandIndex = groupPosition;
			}
		} else if (expandIndex == groupPosition) {
			apList.collapseGroup(expandIndex);
			expandIndex = -1;
		} else {
			apList.collapseGroup(expandIndex);
			expandIndex = -1;
			if (isNeedExpend(msrm)) {
				apList.expandGroup(groupPosition);
				expandIndex = groupPosition;
			}
			// Switching to another group clears any half-entered input in the login views.
			if ("CMCC-AUTO".equals(msrm.SSID) && cmccAutoLoginView != null) {
				cmccAutoLoginView.resetInputState();
			}
            if (("CMCC".equals(msrm.SSID)&& "EAP".equals(WLANUtils.getScanResultSecurity(msrm.capabilities))) && cmccEAPLoginView != null) {
                cmccEAPLoginView.resetInputState();
            }

		}
		return true;
	}

}
