/*
 * Holds the settings of one phone-book hotspot entry, such as SSID, operator, login details, times
 * and trust lists, as plain fields with getters and setters. The constructor fills fixed defaults
 * for user-name format, login template, user agent, whitelist, priority and auth type. It then
 * copies the default security level and trusted CA names from the ACNPhoneBookDb info record, if
 * one exists. securityLevel drives five check flags: -1 turns scheme and certificate checks on and
 * the other three off, and any other value sets each flag from one bit. dump logs every field with
 * the WEP key masked.
 */
package com.ixtetor.wifi.database;

import com.ixtetor.wifi.roaming.IxtetorNetworkAuthType;
import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class ACNPhoneBookDbRecord {
    private static final String TAG = "ACNPhoneBookDbRecord";
    private int _id;
    private String ssid;
    private String countryName;
    private String operatorName;
    private int ccbSSID;
    private String userNamePrefix;
    private String userNameSuffix;
    private String userNameFormat;
    private String wisprLoginParameters;
    private String userAgent;

    private String checkingPage;
    private String checkingPageContent;
    private String loginURLSubstr;

    private int whiteListed;
    private int customizedProtocol;
    private String simWebServer;

    private String retailRate;
    private long commercialTime;
    private long expiredTime;

    private int roamingPriority;

    private String wepKey;
    private String fullName;
    /**
     * Starts empty and only grows through addOptionalCheckingPage. The getter returns this same
     * list object, so changes made by a caller show up here.
     */
    private List<ACNCheckingPage> optionCheckingPages = new ArrayList<ACNCheckingPage>();
    
    /**
     * The three trust lists start empty. Their setters replace the list reference without copying,
     * so a list passed in stays shared with the caller. They must not be given null, because dump
     * iterates all three.
     */
    private List<String> mTrustedLoginDomains = new ArrayList<String>();
    private List<String> mTrustedCANames = new ArrayList<String>();
    private List<InetAddress> mTrustedLoginIpAddrs = new ArrayList<InetAddress>();
    // -1 means no level configured; otherwise a bit mask of checks
    private int securityLevel = -1;
    private IxtetorNetworkAuthType authType;
    
    public ACNPhoneBookDbRecord() {
        setDefaultValues();
    }

    private void setDefaultValues() {
        // Despite the constant's name, it is a non-empty marker text, and it becomes the default
        // userNameFormat.
        final String EMPTY_STRING = "NOTHING";
        // Default login template with three %s slots; this class only stores it and never fills
        // the slots.
        final String DEFAULT_WISPR_LOGIN_PARAM = "button=Login&UserName=%s&Password=%s&FNAME=0&OriginatingServer=%s";
        final String DEFAULT_USER_AGENT = "ixtetor";
        setUserNameFormat(EMPTY_STRING);
        setWisprLoginParameters(DEFAULT_WISPR_LOGIN_PARAM);
        setUserAgent(DEFAULT_USER_AGENT);
        setWhiteListed(0);
        setRoamingPriority(1);
        setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WISPR);
        
        // Building a record reads the ACNPhoneBookDb singleton, so that singleton must be
        // reachable whenever a record is constructed.
        final ACNPhoneBookDb phoneBook = ACNPhoneBookDb.getInstance();
        final ACNPbInfo pbInfo = phoneBook.getPhoneBookInfo();
        // Without info, securityLevel stays -1 and the trusted CA list stays empty.
        if(pbInfo == null) {
            ACNLog.w(TAG, "Cannot get config table from phonebook");
        }
        else {
            setSecurityLevel(pbInfo.getDefaultSecurityLevel());
            final List<String> defaultCANames = pbInfo.getDefaultTrustedCANames();
            // Only a non-null list replaces the empty default, and the record keeps the list
            // object pbInfo returned rather than a copy.
            if(defaultCANames != null)
                setTrustedCANames(defaultCANames);
        }
    }
    
    public void dump() {
        ACNLog.d(TAG, "id = "+ _id);
        ACNLog.d(TAG, "ssid = "+ ssid);
        ACNLog.d(TAG, "operatorName = "+ operatorName);
        ACNLog.d(TAG, "countryName = "+ countryName);
        ACNLog.d(TAG, "ccbSSID = "+ ccbSSID);
        ACNLog.d(TAG, "userNamePrefix = "+ userNamePrefix);
        ACNLog.d(TAG, "userNameSuffix = "+ userNameSuffix);
        ACNLog.d(TAG, "userNameFormat = "+ userNameFormat);
        ACNLog.d(TAG, "wisprLoginParameters = "+ wisprLoginParameters);
        ACNLog.d(TAG, "userAgent = "+ userAgent);
        ACNLog.d(TAG, "checkingPage = "+ checkingPage);
        ACNLog.d(TAG, "checkingPageContent = "+ checkingPageContent);
        ACNLog.d(TAG, "loginURLSubstr = "+ loginURLSubstr);
        ACNLog.d(TAG, "whiteListed = "+ whiteListed);
        ACNLog.d(TAG, "customizedProtocol = "+ customizedProtocol);
        ACNLog.d(TAG, "simWebServer = "+ simWebServer);
        ACNLog.d(TAG, "retailRate = "+ retailRate);
        ACNLog.d(TAG, "commercialTime = "+ commercialTime);
        ACNLog.d(TAG, "exipredTime = "+ expiredTime);
        ACNLog.d(TAG, "roamingPriority = "+ roamingPriority);
        // A null key is logged as null, and any other key as a fixed mask, so the key text never
        // reaches the log.
        ACNLog.d(TAG, "wepKey = "+ (wepKey == null ? null : "****"));
        ACNLog.d(TAG, "fullName = "+ fullName);
        for(ACNCheckingPage p : optionCheckingPages) {
            ACNLog.d(TAG, "URL: "+p.getCheckingPageURI()+" Key: "+p.getCheckingPageContentKey());
        }
        ACNLog.d(TAG, "securityLevel = "+securityLevel);
        for(String domain : mTrustedLoginDomains) {
            ACNLog.d(TAG, "Tursted Domain: "+domain);
        }
        for(String caName : mTrustedCANames) {
            ACNLog.d(TAG, "CAName: "+caName);
        }
        for(InetAddress addr : mTrustedLoginIpAddrs) {
            ACNLog.d(TAG, "Trusted IP: "+addr.toString());
        }
        // These lines log the flags derived from securityLevel, not separate fields.
        ACNLog.d(TAG, "Check URL schema: "+ isSchemeCheckingEnabled()); 
        ACNLog.d(TAG, "Check IP address: "+ isIPAddrCheckingEnabled()); 
        ACNLog.d(TAG, "Check domain: "+ isDomainCheckingEnabled()); 
        ACNLog.d(TAG, "Check certificate: "+ isCertificateCheckingEnabled()); 
        ACNLog.d(TAG, "Check CA names: "+ isCANameCheckingEnabled());
    }
    
    public void setId(int id) {
        this._id = id;
    }

    public int getId() {
        return _id;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getSSID() {
        return this.ssid;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorName() {
        return this.operatorName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getCcbSSID() {
        return ccbSSID;
    }

    public void setCcbSSID(int ccbSSID) {
        this.ccbSSID = ccbSSID;
    }

    public String getUserNamePrefix() {
        return userNamePrefix;
    }

    public void setUserNamePrefix(String userNamePrefix) {
        this.userNamePrefix = userNamePrefix;
    }

    public String getUserNameSuffix() {
        return userNameSuffix;
    }

    public void setUserNameSuffix(String userNameSuffix) {
        this.userNameSuffix = userNameSuffix;
    }

    public String getUserNameFormat() {
        return userNameFormat;
    }

    public void setUserNameFormat(String userNameFormat) {
        this.userNameFormat = userNameFormat;
    }

    public String getWisprLoginParameters() {
        return wisprLoginParameters;
    }

    public void setWisprLoginParameters(String wisprLoginParameters) {
        this.wisprLoginParameters = wisprLoginParameters;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getCheckingPage() {
        return checkingPage;
    }

    public void setCheckingPage(String checkingPage) {
        this.checkingPage = checkingPage;
    }
    
    public String getCheckingPageContent() {
        return checkingPageContent;
    }

    public void setCheckingPageContent(String checkingPageContent) {
        this.checkingPageContent = checkingPageContent;
    }
    
    public String getLoginURLSubstr() {
        return loginURLSubstr;
    }

    public void setLoginURLSubstr(String loginURLSubstr) {
        this.loginURLSubstr = loginURLSubstr;
    }

    public int getWhiteListed() {
        return whiteListed;
    }

    public void setWhiteListed(int whiteListed) {
        this.whiteListed = whiteListed;
    }

    public int getCustomizedProtocol() {
        return customizedProtocol;
    }

    public void setCustomizedProtocol(int customizedProtocol) {
        this.customizedProtocol = customizedProtocol;
    }

    public String getSimWebServer() {
        return simWebServer;
    }

    public void setSimWebServer(String simWebServer) {
        this.simWebServer = simWebServer;
    }

    public String getRetailRate() {
        return retailRate;
    }

    public void setRetailRate(String retailRate) {
        this.retailRate = retailRate;
    }

    public long getCommercialTime() {
        return commercialTime;
    }

    public void setCommercialTime(long commercialTime) {
        this.commercialTime = commercialTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long exipredTime) {
        this.expiredTime = exipredTime;
    }

    public int getRoamingPriority() {
        return roamingPriority;
    }

    public void setRoamingPriority(int roamingPriority) {
        this.roamingPriority = roamingPriority;
    }

    public String getWepKey() {
        return wepKey;
    }

    public void setWepKey(String wepKey) {
        this.wepKey = wepKey;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ACNCheckingPage> getOptionalCheckingPages() {
        return optionCheckingPages;
    }

    public void addOptionalCheckingPage(ACNCheckingPage page) {
        optionCheckingPages.add(page);
    }

    public int getSecurityLevel() {
        return this.securityLevel;   
    }
    
    /**
     * Bit 1, off when the level is -1. For level 5 (binary 101) this check is on, scheme is off,
     * certificate is on, and IP and CA-name checks are off.
     */
    public boolean isDomainCheckingEnabled() {
        return (this.securityLevel != -1 && (this.securityLevel & 1) > 0);
        
    }
    
    public boolean isSchemeCheckingEnabled() {
        // Bit 2. The unset level -1 counts as enabled here, the opposite of the domain, IP and
        // CA-name checks.
        return (this.securityLevel == -1 || (this.securityLevel & 2) > 0);
    }
    
    public boolean isCertificateCheckingEnabled() {
        // Bit 4. Like the scheme check, it is on when the level is -1.
        return (this.securityLevel == -1 || (this.securityLevel & 4) > 0);
    }

    public boolean isIPAddrCheckingEnabled() {
        // Bit 8, off when the level is -1.
        return (this.securityLevel != -1 && (this.securityLevel & 8) > 0);
    }

    public boolean isCANameCheckingEnabled() {
        // Bit 16 (0x10), off when the level is -1.
        return (this.securityLevel != -1 && (this.securityLevel & 0x10) > 0);
    }
    
    /**
     * This getter and the two below return the live lists held by the record.
     */
    public List<String> getTrustedCANames() {
        return mTrustedCANames;
    }

    public List<InetAddress> getTrustedLoginIpAddr() {
        return mTrustedLoginIpAddrs;
    }

    public List<String> getTrustedLoginDomain() {
        return mTrustedLoginDomains;
    }

    public void setTrustedLoginIpAddr(List<InetAddress> addrs) {
        this.mTrustedLoginIpAddrs = addrs;
    }

    public void setTrustedCANames(List<String> names) {
        this.mTrustedCANames = names;
    }

    public void setTrustedLoginDomain(List<String> domains) {
        this.mTrustedLoginDomains = domains;
    }

    /**
     * Any int is accepted. Setting -1 restores the default flags: scheme and certificate checks
     * on, the rest off.
     */
    public void setSecurityLevel(int level) {
        this.securityLevel = level;
    }

	/**
	 * Starts as IXTETOR_AUTH_TYPE_WISPR from setDefaultValues until a caller sets another type.
	 */
	public IxtetorNetworkAuthType getAuthType() {
		return authType;
	}

	public void setAuthType(IxtetorNetworkAuthType type) {
		this.authType = type;
	}
    
}
