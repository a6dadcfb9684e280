package com.chinamobile.cmccwifi.view;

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
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import java.util.List;

/**
 * Keeps at most one expanded group in the list; expandIndex holds its position, or -1 when none is
 * expanded.
 */
public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener{
	private final String logTag = WLANSelectorActivity.class.getSimpleName();
	private ExpandableListView expandableListView;
	private List<ScanResultListItem> listItems;
	private int expandIndex = -1;

	private CMCCManager cmccManager2;

	TelephonyManager telephonyManager;
	CheckinDialogFragment  checkinDialog;
	boolean autoConnectEnabled = false;

	private int expandType= ConstantDefine.typeOne;

		/**
		 * Always returns true, so the list never applies its default expand or collapse on top of
		 * this.
		 */
		protected boolean toggleConfigGroup(int groupPosition, MScanResultModule item) {
			LogUtil2.logInfo(logTag,"groupClickToChangeConfig 11 expandIndex="+expandIndex+"  groupPosition="+groupPosition);
		// Collapsing first keeps the single-expanded-group rule even when groupPosition is the
		// same group. If expandIndex is -1, nothing is collapsed.
		expandableListView.collapseGroup(expandIndex);
		expandIndex = -1;
		// An SSID counts as a check-in network when it is a key of the organisation SSID cache,
		// whatever its security type.
		boolean isNeedCheckIn =cmccManager2.getOrgSsidCache().containsKey(item.SSID);
		// free and check-in networks whose phone number is already known are left as they are
		if((!Constant.freeSsid.equals(item.SSID) && !isNeedCheckIn) ||
				(Constant.freeSsid.equals(item.SSID)&& "".equals(cmccManager2.getMperferce().encrypted_free_phone_num)) ||
				 (isNeedCheckIn && (null== cmccManager2.getOrgStateCache().get(item.SSID) || "".equals(((GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(item.SSID)).getPhone_num()))) ){
			// A per-login result of 0 keeps these portal networks collapsed even when their phone
			// number is unknown. The method still returns true, so the click counts as handled.
			if(cmccManager2.getCmccState().getPerLoginResult() == 0 &&
					( Constant.freeSsid.equals(item.SSID)||("CMCC".equals(item.SSID) && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(item.capabilities)))||
					"CMCC-EDU".equals(item.SSID)|| isNeedCheckIn  || "CMCC-WEB".equals(item.SSID))){
				expandableListView.collapseGroup(groupPosition);
				return true;
			}
			expandableListView.expandGroup(groupPosition);
			expandIndex = groupPosition;
			LogUtil2.logInfo(logTag,"groupClickToChangeConfig 22 expandIndex="+expandIndex+"  groupPosition="+groupPosition);
		}
		return true;
	}

	/**
	 * Only the first item whose unquoted SSID equals ssid is toggled. An empty or null list does
	 * nothing, and placeholder items are skipped. ssid must not be null.
	 */
	public void expandGroupBySsid(String ssid, int typetwo) {
		// The type is stored even when no item matches.
		expandType=typetwo;
		if (listItems != null && listItems.size() > 0) {
			for (int i = 0; i < listItems.size(); i++) {
				ScanResultListItem item = listItems.get(i);
				MScanResultModule module = item.getScanResult();
				if (!(module instanceof NullScanResultModule)) {
					if (ssid.equals(WifiUtils.stripQuotes(item.getScanResult().SSID))) {
						toggleConfigGroup(i, module);
						break;
					}
				}
			}
		}
	}
    /**
     * Returns true only when the network needs an expanded settings panel: unsaved secured
     * networks, CMCC-family, free, check-in, roaming or currently connected ones. Any other
     * network is false.
     */
    private boolean canExpandGroup(MScanResultModule item){
        boolean can =false;
        String secuType = WifiUtils.getModuleSecurityType(item);
        boolean current = WifiUtils.isCurrentScanResultMatch(this,item.SSID,item.capabilities);
        boolean isNeedCheckIn =cmccManager2.getOrgSsidCache().containsKey(item.SSID);
        if((item.getNetworkId() == -1 && !"Open".equals(secuType)) || "CMCC".equals(item.SSID) ||
                "CMCC-EDU".equals(item.SSID)|| Constant.freeSsid.equals(item.SSID)
                || isNeedCheckIn  || item.isRoaming() || current
                || "CMCC-WEB".equals(item.SSID)){
            // networks that log in automatically with saved credentials need no expanded settings
            if("Open".equals(secuType) && ("CMCC".equals(item.SSID) || "CMCC-EDU".equals(item.SSID))&&!item.isRoaming()){
                boolean isAutoLoginCMCC = cmccManager2.getMperferce().auto_login_cmcc;
                boolean isAutoLoginCMCCEDU = cmccManager2.getMperferce().auto_login_cmccedu;
                if( (isAutoLoginCMCC  && "CMCC".equals(item.SSID) && cmccManager2.getMperferce().encrypted_phone_num_cmcc.length()!=0 && cmccManager2.getMperferce().encrypted_password_cmcc.length()!=0)
								|| (isAutoLoginCMCCEDU  && "CMCC-EDU".equals(item.SSID) && cmccManager2.getMperferce().encrypted_phone_num_cmccedu.length()!=0 && cmccManager2.getMperferce().encrypted_password_cmccedu.length()!=0)
						){
                    return false;
                }
            }else if("EAP".equals(secuType) && "CMCC".equals(item.SSID)) {//peap
                // An existing EAP config for CMCC is enough when a SIM is ready or the config
                // already uses PEAP, so no settings are shown.
                WifiConfiguration existingNetworkConfig = WifiUtils.findConfigBySsidNullSafe(wifiManager, "CMCC", "EAP");
                if(existingNetworkConfig != null && (CmccWifiUtils.isSimReady(telephonyManager) || "PEAP".equals(WifiUtils.getEapMethod(existingNetworkConfig) ))){
                    return false;
                }
            }else if("Open".equals(secuType) && ("CMCC-WEB".equals(item.SSID) )&&!item.isRoaming()){
                boolean isAutoLoginCMCCWEB = cmccManager2.getMperferce().auto_login_cmccweb;
                if( (isAutoLoginCMCCWEB  && "CMCC-WEB".equals(item.SSID) && cmccManager2.getMperferce().encrypted_phone_num_cmccweb.length()!=0 && cmccManager2.getMperferce().encrypted_password_cmccweb.length()!=0)
                    ){
                    return false;
                }
            }else if("EAP".equals(secuType) && ("CMCC-AUTO".equals(item.SSID)   )){
                WifiConfiguration existingNetworkConfig = WifiUtils.findConfigBySsidNullSafe(wifiManager, "CMCC-AUTO", "EAP");
                if(existingNetworkConfig != null && (CmccWifiUtils.isSimReady(telephonyManager) || "PEAP".equals(WifiUtils.getEapMethod(existingNetworkConfig) ))){
                    return false;
                }
            }
            // Same rule as in toggleConfigGroup. This check also treats a null phone number of a
            // check-in network as unknown.
            if((!Constant.freeSsid.equals(item.SSID) && !isNeedCheckIn)
                    || (Constant.freeSsid.equals(item.SSID) && "".equals(cmccManager2.getMperferce().encrypted_free_phone_num))
                    || (isNeedCheckIn
                        && (null== cmccManager2.getOrgStateCache().get(item.SSID) || "".equals(((GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(item.SSID)).getPhone_num())  || ((GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(item.SSID)).getPhone_num() == null))){
                can = true;
            }
            return can;
        }
        return false;
    }

	private CmccAutoLoginView cmccAutoLoginView = null;
	private CmccPEALoginView cmccPeaLoginView = null;
	private WifiManager wifiManager;
	/**
	 * Click rules: with nothing open, expand if allowed; clicking the open group closes it;
	 * clicking another group closes the open one and then expands the new one if allowed.
	 */
	protected boolean onGroupClick2(int groupPosition,MScanResultModule item) {
		LogUtil2.logInfo(logTag,"groupClick expandIndex="+expandIndex+"  groupPosition="+groupPosition);
		if(expandIndex == -1){
			boolean can =canExpandGroup(item);
			if(can){
				expandableListView.expandGroup(groupPosition);
				expandIndex = groupPosition;
			}
		}else{
			if(expandIndex == groupPosition){
				expandableListView.collapseGroup(expandIndex);
				expandIndex = -1;
			}else{
				expandableListView.collapseGroup(expandIndex);
				expandIndex = -1;
				boolean can =canExpandGroup(item);
				if(can){
					expandableListView.expandGroup(groupPosition);
					expandIndex = groupPosition;
				}
				// The reset runs whether or not the group was expanded, so a login view that was
				// shown earlier does not keep old input.
				if("CMCC-AUTO".equals(item.SSID)) {
					if(cmccAutoLoginView!=null){
						cmccAutoLoginView.reset();
					}
				}
				if("CMCC".equals(item.SSID) && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(item.capabilities))) {
					if(cmccPeaLoginView!=null){
						cmccPeaLoginView.reset();
					}
				}
			}
		}
		// Always returns true, so the list's default group toggling never runs.
		return true;
	}
}
