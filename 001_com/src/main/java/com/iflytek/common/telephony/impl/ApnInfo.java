package com.iflytek.common.telephony.impl;

/**
 * One APN setting: its name and the proxy and login it asks for.
 */
public final class ApnInfo {

    /**
     * Values are kept as the APN table's text. Each is null when its column is missing from the
     * row.
     */
    private String mApn;
    private String mProxyHost;
    /**
     * The port stays text and is never parsed to a number.
     */
    private String mProxyPort;
    private String mUsername;
    private String mPassword;

    public String getApn() {
        return mApn;
    }

    public void setApn(String apn) {
        mApn = apn;
    }

    public String getProxyHost() {
        return mProxyHost;
    }

    public void setProxyHost(String proxyHost) {
        mProxyHost = proxyHost;
    }

    public String getProxyPort() {
        return mProxyPort;
    }

    public void setProxyPort(String proxyPort) {
        mProxyPort = proxyPort;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}
