/*
 * Collects the parameters of an update request plus a signature, and makes them Parcelable. The
 * parameters are app name, platform, province, version, history flag, network type, OS version and
 * terminal model. Fields are filled by the eight-argument constructor or the setters, and
 * writeToParcel flattens the eight request values in a fixed order for CREATOR to rebuild.
 */
package com.chinamobile.cmccwifi.http.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentezo.UpdateInfoRequestCreator;

public class UpdateInfoRequest implements Parcelable{
private final String appNameKey = "app_name";
private final String platformKey = "platform";
private final String provinceKey = "province";
private final String versionKey = "version";
private final String historyFlagKey = "history_flag";
private final String osVersionKey = "os_version";
private final String terminalModelKey = "terminal_model";
private final String networkTypeKey = "g3wlan";


private String appName;
private String platform;
private String province;
private String version;
private String historyFlag;
private int networkType;
private String osVersion;
private String terminalModel;

/**
 * Set and read separately from the other fields and not written by writeToParcel, so it does not
 * travel through a Parcel.
 */
private String signature;

public UpdateInfoRequest() {
    super();
}

public String getSignature() {
    return signature;
}

/**
 * Leaves signature null; it has to be set through setSignature.
 */
public UpdateInfoRequest(String appName, String platform,
  String province, String version, String historyFlag,
  int networkType, String osVersion, String terminalModel) {
 super();
 this.appName = appName;
 this.platform = platform;
 this.province = province;
 this.version = version;
 this.historyFlag = historyFlag;
 this.networkType = networkType;
 this.osVersion = osVersion;
 this.terminalModel = terminalModel;
}

public void setNetworkType(int networkType) {
 this.networkType = networkType;
}

public void setAppName(String appName) {
 this.appName = appName;
}

public String getAppName() {
    return appName;
}

public void setPlatform(String platform) {
 this.platform = platform;
}

public void setProvince(String province) {
 this.province = province;
}

public void setVersion(String version) {
 this.version = version;
}

public void setHistoryFlag(String historyFlag) {
 this.historyFlag = historyFlag;
}

public void setOsVersion(String osVersion) {
 this.osVersion = osVersion;
}

public void setTerminalModel(String terminalModel) {
 this.terminalModel = terminalModel;
}


public void setSignature(String signature) {
    this.signature = signature;
}


@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(appName);
    dest.writeString(platform);
    dest.writeString(province);
    dest.writeString(version);
    dest.writeString(historyFlag);
    dest.writeInt(networkType);
    dest.writeString(osVersion);
    dest.writeString(terminalModel);
    
}

public static final Parcelable.Creator<UpdateInfoRequest> CREATOR = new UpdateInfoRequestCreator();

}
