/*
 * Carries one scanned Wi-Fi access point's quality, BSSID, SSID, signal level, type and security
 * type, and moves it between Android components as a Parcelable. writeToParcel writes the six
 * fields in a fixed order. The protected Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.chinamobile.cmccwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GeekQueryWifiBean implements Parcelable {

    public int quality;
    public String bssid;
    public String ssid;
    public int wifiLevel;
    public int wifiType;
    public int securityType;

    public int getQuality() {
        return quality;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getWifiLevel() {
        return wifiLevel;
    }

    public int getWifiType() {
        return wifiType;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public void setWifiLevel(int wifiLevel) {
        this.wifiLevel = wifiLevel;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. It must match the read order in the Parcel
        // constructor exactly, or values land in the wrong fields, for example an int read where a
        // string was written.
        dest.writeInt(this.quality);
        dest.writeString(this.bssid);
        dest.writeString(this.ssid);
        dest.writeInt(this.wifiLevel);
        dest.writeInt(this.wifiType);
        dest.writeInt(this.securityType);
    }

    public GeekQueryWifiBean() {
    }

    protected GeekQueryWifiBean(Parcel in) {
        this.quality = in.readInt();
        this.bssid = in.readString();
        this.ssid = in.readString();
        this.wifiLevel = in.readInt();
        this.wifiType = in.readInt();
        this.securityType = in.readInt();
    }

    /**
     * The Parcelable framework looks up this static CREATOR by name to rebuild single instances
     * and arrays of this type.
     */
    public static final Creator<GeekQueryWifiBean> CREATOR = new Creator<GeekQueryWifiBean>() {
        @Override
        public GeekQueryWifiBean createFromParcel(Parcel source) {
            return new GeekQueryWifiBean(source);
        }

        @Override
        public GeekQueryWifiBean[] newArray(int size) {
            return new GeekQueryWifiBean[size];
        }
    };
}
