/*
 * One row of the Wi-Fi network list: raw scan fields, status flags such as saved, logged in, org,
 * roaming, geek and CMCC, and two connection states. compareTo fixes the display order through a
 * priority chain: operator SSIDs first, then geek, saved, org and roaming networks, then rows that
 * are connected or in a listed connection state, then signal strength. Rows with a null SSID, such
 * as the null-list placeholder, are placed by the header flag and isNormalSSID. Most fields are
 * public and changed in place, so a sorted list reflects the values at sort time.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.utils.WifiUtils;

public class MScanResultModule implements Comparable<MScanResultModule>{
	
	public String SSID;
	public String BSSID;
	public String capabilities;
	public int level;
	public int frequency;
	private int securityType;
	private boolean isCMCCWiFi = false;
	public boolean isRememberPass;
	// whether this configuration have been connected or not
	public boolean isConn;
	public boolean isLogin;
	public String password;
	public String username;
	/**
	 * -1 marks a network with no saved configuration, as isconc and compareTo read it. The no-arg
	 * constructor leaves it at 0, which reads as saved.
	 */
	public int networkId;
	private int portalType;
	private boolean isOrg;
	public String orgDescription;
	
	private boolean isGeekWifi;
	
	public NetworkInfo.DetailedState getmShowState() {
		return mShowState;
	}

	public void setmShowState(NetworkInfo.DetailedState mShowState) {
		this.mShowState = mShowState;
	}

    /**
     * Shown state; compareTo and isConnOrActive check it alongside the raw mState.
     */
    private DetailedState mShowState;
    
	private boolean isRoaming;
	
	private SecurityState secureState; 

	public boolean isRoaming() {
		return isRoaming;
	}

	public void setRoaming(boolean isRoaming) {
		this.isRoaming = isRoaming;
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public boolean isGeekWifi() {
		return isGeekWifi;
	}
	
	public int getSecurityType() {
		return securityType;
	}

	public void setGeekWifi(boolean isGeekWifi) {
		this.isGeekWifi = isGeekWifi;
	}

	public void setSecurityType(int securityType) {
		this.securityType = securityType;
	}

	public boolean isCMCCWiFi() {
		return isCMCCWiFi;
	}

	public void setCMCCWiFi(boolean isCMCCWiFi) {
		this.isCMCCWiFi = isCMCCWiFi;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** A charged (expense) network, as the ap list marks it. */
	private boolean isExpense;

	public boolean isExpense() {
		return isExpense;
	}

	public void setExpense(boolean isExpense) {
		this.isExpense = isExpense;
	}

	public MScanResultModule(){}
	
	/**
	 * Leaves securityType, the CMCC, geek, roaming and expense flags, and both states at their
	 * defaults.
	 */
	public MScanResultModule(int networkId, String SSID, String BSSID, String capabilities, int level, 
			int frequency, boolean isRememberPass, boolean isConn, boolean isLogin, String username, int portalType, boolean isOrg, String orgDescription) {
		this.networkId = networkId;
		this.SSID = SSID;
		this.BSSID = BSSID;
		this.capabilities = capabilities;
		this.level = level;
		this.frequency = frequency;
		this.isRememberPass = isRememberPass;
		this.isConn = isConn;
		this.isLogin = isLogin;
		this.username = username;
		this.portalType = portalType;
		this.isOrg = isOrg;
		this.orgDescription = orgDescription;
	}
    
    public String getOrgDescription() {
		return orgDescription;
	}

	public void setOrgDescription(String orgDescription) {
		this.orgDescription = orgDescription;
	}

	public boolean isOrg() {
		return isOrg;
	}

	public void setOrg(boolean isOrg) {
		this.isOrg = isOrg;
	}

	public int getPortalType() {
		return portalType;
	}

	public void setPortalType(int portalType) {
		this.portalType = portalType;
	}

	/**
	 * Returns false for the free SSID, the three CMCC names, org or roaming rows, saved networks
	 * not reported as Open, and geek rows. For example, an unsaved WPA network with networkId -1
	 * is normal, but the same network once saved is not.
	 */
	public boolean isNormalSSID(){
		if(Constant.freeSsid.equals(SSID)
				|| "CMCC".equals(SSID)
				|| "CMCC-EDU".equals(SSID)
				|| "CMCC-WEB".equals(SSID)
				|| isOrg || isRoaming){
			return false;
		}
		if(networkId != -1 && !"Open".equals(WifiUtils.getSecurityTypeFromCapabilities(capabilities))){
			return false;
		}
		if(isGeekWifi){
			return false;
		}
		return true;
	}
	
	public boolean isconc(){
		if(networkId == -1){
			return false;
		}
		return true;
	}

	/**
	 * DISCONNECTED, FAILED and SUSPENDED also count here, so any listed non-idle state lifts a
	 * row. CONNECTED is not in the list, so connected rows rely on isConn; null returns false.
	 */
	private static boolean isActiveState(DetailedState s) {
		return s == DetailedState.AUTHENTICATING || s == DetailedState.CONNECTING
				|| s == DetailedState.OBTAINING_IPADDR || s == DetailedState.DISCONNECTED
				|| s == DetailedState.DISCONNECTING || s == DetailedState.FAILED
				|| s == DetailedState.SUSPENDED;
	}

	private boolean isConnOrActive() {
		return isConn || isActiveState(mShowState) || isActiveState(mState);
	}
	
	/**
	 * 配置文件优先，然后按照信号强弱排序
	 */
	@Override
	public int compareTo(MScanResultModule ri) {
		
		// 如果两者SSID都存在，则比较
		if (this.SSID != null && ri.SSID != null) {
			// capabilities must be non-null whenever both SSIDs are, since it is dereferenced here
			// and in the fallback.
			if (this.SSID.equals(ri.SSID) && this.capabilities.equals(ri.capabilities)) {
				// Stronger signal comes first: with this at -50 and ri at -70 the result is -20,
				// so this sorts first.
				return ri.level - this.level;
				// ssid和secx都一样，按rssi大小排列
			} else if (Constant.freeSsid.equals(this.SSID)) {
				// Among operator SSIDs the order is the free SSID, CMCC-WEB, open CMCC, EAP CMCC,
				// then CMCC-EDU.
				return -1;
			} else if (Constant.freeSsid.equals(ri.SSID)) {
				return 1;
				// CMCC-WEB
			} else if ("CMCC-WEB".equals(this.SSID)) {
				return -1;
			} else if ("CMCC-WEB".equals(ri.SSID)) {
				return 1;
				// CMCC
			} else if ("CMCC".equals(this.SSID)
					&& "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(this.capabilities))) {
				return -1;
			} else if ("CMCC".equals(ri.SSID)
					&& "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(ri.capabilities))) {
				return 1;
				// CMCC EAP
			} else if ("CMCC".equals(this.SSID)
					&& "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(this.capabilities))) {
				return -1;
			} else if ("CMCC".equals(ri.SSID)
					&& "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(ri.capabilities))) {
				return 1;
				// CMCC-EDU
			} else if ("CMCC-EDU".equals(this.SSID)) {
				return -1;
			} else if ("CMCC-EDU".equals(ri.SSID)) {
				return 1;
				// 其他
			} else if (this.isGeekWifi) {
				return -1;
			} else if (ri.isGeekWifi) {
				return 1;
				// 连接过的排序靠前
			}if (this.networkId != -1 && ri.networkId == -1) {
				return -1;
			} else if (ri.networkId != -1 && this.networkId == -1) {
				return 1;
				// 高校的排序靠前
			}else if(this.isOrg && ri.isOrg){
				int diff = ri.level - level;
				if (diff != 0) {
					return diff;
				} else {
					return SSID.compareTo(ri.SSID);
				}
			}else if(this.isOrg){
				return -1;
			}else if(ri.isOrg){
				return 1;
				//漫游的排序靠前
			}else if(this.isRoaming && !ri.isRoaming){
				return -1;
			}else if(!this.isRoaming && ri.isRoaming){
				return 1;
				// 已连接或正在连接
			} else if (!this.isConnOrActive() && (ri.isConn || ri.getmShowState() == DetailedState.AUTHENTICATING || ri.getmShowState() == DetailedState.CONNECTING
					|| ri.getmShowState() == DetailedState.OBTAINING_IPADDR || ri.getmShowState() == DetailedState.DISCONNECTED
					|| ri.getmShowState() == DetailedState.DISCONNECTING || ri.getmShowState() == DetailedState.FAILED
					|| ri.getmShowState() == DetailedState.SUSPENDED)) {
				// This row is idle while ri is connected or its shown state is listed, so ri goes
				// first. The next branch repeats the test with ri's raw mState.
				return 1;
			} else if (!this.isConnOrActive() && (ri.isConn || ri.getmState() == DetailedState.AUTHENTICATING || ri.getmState() == DetailedState.CONNECTING
					|| ri.getmState() == DetailedState.OBTAINING_IPADDR || ri.getmState() == DetailedState.DISCONNECTED
					|| ri.getmState() == DetailedState.DISCONNECTING || ri.getmState() == DetailedState.FAILED
					|| ri.getmState() == DetailedState.SUSPENDED)) {
				return 1;
			} else if (!ri.isConnOrActive() && (this.isConn || this.mState == DetailedState.AUTHENTICATING || this.mState == DetailedState.CONNECTING
					|| this.mState == DetailedState.OBTAINING_IPADDR || this.mState == DetailedState.DISCONNECTED
					|| this.mState == DetailedState.DISCONNECTING || this.mState == DetailedState.FAILED
					|| this.mState == DetailedState.SUSPENDED)) {
				// Mirror case: ri is idle and this row is connected or its raw state is listed, so
				// this goes first. The next branch tests this row's shown state.
				return -1;
			} else if (!ri.isConnOrActive() && (this.mShowState == DetailedState.AUTHENTICATING || this.mShowState == DetailedState.CONNECTING
					|| this.mShowState == DetailedState.OBTAINING_IPADDR || this.mShowState == DetailedState.DISCONNECTED
					|| this.mShowState == DetailedState.DISCONNECTING || this.mShowState == DetailedState.FAILED
					|| this.mShowState == DetailedState.SUSPENDED)) {
				return -1;
			} else {
				// Fallback: stronger signal first, then by SSID and security, so equal levels still
				// get a consistent order.
				int diff = ri.level - level;
				if (diff != 0) {
					return diff;
				} else if (this.SSID.equals(ri.SSID) && this.capabilities.equals(ri.capabilities)) {
					return 0;

				} else {
					int c = SSID.compareTo(ri.SSID);
					// Equal signal and the same SSID with different security: the capabilities
					// text decides.
					return c != 0 ? c : capabilities.compareTo(ri.capabilities);

				}
			}
		} else {
			
			// At least one SSID is null here. Reference equality holds only when both are null,
			// which counts as equal.
			if (SSID == ri.SSID) {
				return 0;
			}
			
			// A row with a null SSID sorts after one that has an SSID.
			if (SSID == null) {
				return 1;
			}
			
			// null scan list
			if (ri instanceof NullScanResultModule) {
				// A header placeholder sorts before every named row.
				if (((NullScanResultModule) ri).isHeader()) {
					return 1;
				}

				// 正常ssid排在空列表项之后
				if (isNormalSSID()) {
					return 1;
				} else {
					return -1;
				}
			}

			// 不正常的在最下面
			return -1;
		}
	}
	
	private DetailedState mState;
	
	public DetailedState getmState() {
		return mState;
	}

	public void setmState(DetailedState mState) {
		this.mState = mState;
	}

	@Override
    public String toString() {
       
        // Returns the SSID, or the literal text "null" when it is unset.
        if (SSID != null) {
            return SSID;
        }
        return "null";
    }

	public SecurityState getSecureState() {
		return secureState;
	}

	public void setSecureState(SecurityState secureState) {
		this.secureState = secureState;
	}

}
