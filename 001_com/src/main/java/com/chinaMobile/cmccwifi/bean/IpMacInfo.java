/*
 * Pairs an IP address with a MAC address and adds optional device name and manufacturer fields,
 * for use as a value in sets and maps.
 */
package com.chinamobile.cmccwifi.bean;

public class IpMacInfo {
    public IpMacInfo(String ip, String mac) {
        mIp = ip;
        mMac = mac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IpMacInfo IP_MAC = (IpMacInfo) o;

        // Equality and the hash use only mIp and mMac, so two entries that differ only in device
        // name or manufacturer count as equal.
        return mIp.equals(IP_MAC.mIp) && mMac.equals(IP_MAC.mMac);
    }

    @Override
    public int hashCode() {
        int result = mIp.hashCode();
        result += mMac.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "IP_MAC{" +
                "mIp='" + mIp + '\'' +
                ", mMac='" + mMac + '\'' +
                '}';
    }

    public String mIp;
    public String mMac;
    public String mDeviceName;
    public String mManufacture;

}
