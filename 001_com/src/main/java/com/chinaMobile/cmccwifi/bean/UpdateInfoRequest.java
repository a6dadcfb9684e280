/*
 * Holds the parameters of an app version-update query. getRequest turns them into a GET URL by
 * appending app_name, version, platform, province, history_flag, os_version and terminal_model to
 * the base url. The class is Parcelable, so writeToParcel and CREATOR carry url and the seven
 * query values between components in one fixed order.
 */
package com.chinamobile.cmccwifi.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * CSL用戶版本更新請求信息 Bean
 **/
public class UpdateInfoRequest implements Parcelable {
    private String url;
    private String version;
    private String platform;
    private String province;
    private String appName;
    private int historyFlag;
    private String osVersion;
    private String terminalModel;

    /**
     * These constants are the query-string parameter names that getRequest uses.
     */
    private final String HISTORY_FLAG = "history_flag";
    private final String VERSION = "version";
    private final String PLATFORM = "platform";
    private final String PROVINCE = "province";
    private final String OS_VERSION = "os_version";
    private final String APP_NAME = "app_name";
    private final String TERMINAL_MODEL = "terminal_model";
    /**
     * This is the app_name value used when appName is null or empty.
     */
    private final String DEFAULT_VALUE_APP_NAME = "g3wlan";

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setHistoryFlag(int historyFlag) {
        this.historyFlag = historyFlag;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    /**
     * data is never written to or read from the Parcel, and neither constructor sets it, so it is
     * null after unparcelling.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 获取 url +请求参数
     * @return 参数拼接 url
     */
    public String getRequest() {
        // url must be set first, because new StringBuilder(null) throws a NullPointerException.
        // The url is copied without encoding and is followed by a single question mark.
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        // appName is appended without Uri.encode, unlike the string values after it. For example,
        // with an empty appName and version 1.0, the query starts with
        // app_name=g3wlan&version=1.0.
        sb.append(APP_NAME).append("=").append(
                (appName != null && appName.length() > 0) ? appName : DEFAULT_VALUE_APP_NAME);
        // The string values below are URL-encoded, so a space or "&" does not break the query string.
        sb.append("&").append(VERSION).append("=").append(Uri.encode(version));
        sb.append("&").append(PLATFORM).append("=").append(Uri.encode(platform));
        sb.append("&").append(PROVINCE).append("=").append(Uri.encode(province));
        // historyFlag is an int, so it is written as its decimal value with no encoding. For
        // example, it gives history_flag=0 when the flag was never set.
        sb.append("&").append(HISTORY_FLAG).append("=").append(historyFlag);
        sb.append("&").append(OS_VERSION).append("=").append(Uri.encode(osVersion));
        sb.append("&").append(TERMINAL_MODEL).append("=").append(Uri.encode(terminalModel));
        return sb.toString();
    }

    public UpdateInfoRequest() {
    }

    public UpdateInfoRequest(String url, String version, String platform, String province,
                             String appName, int historyFlag, String osVersion, String
                                     terminalModel) {
        this.url = url;
        this.version = version;
        this.platform = platform;
        this.province = province;
        this.appName = appName;
        this.historyFlag = historyFlag;
        this.osVersion = osVersion;
        this.terminalModel = terminalModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the order of the reads in createFromParcel, which
        // passes them straight into the eight-argument constructor.
        dest.writeString(this.url);
        dest.writeString(this.version);
        dest.writeString(this.platform);
        dest.writeString(this.province);
        dest.writeString(this.appName);
        dest.writeInt(this.historyFlag);
        dest.writeString(this.osVersion);
        dest.writeString(this.terminalModel);
    }

    public static final Creator<UpdateInfoRequest> CREATOR = new Creator<UpdateInfoRequest>() {


        @Override
        public UpdateInfoRequest createFromParcel(Parcel source) {
            // Java evaluates these arguments left to right, so the reads happen in the
            // constructor's parameter order: five strings, one int, then two strings, matching
            // writeToParcel.
            UpdateInfoRequest info = new UpdateInfoRequest(source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readInt(), source.readString(), source
                    .readString()
            );
            return info;
        }

        @Override
        public UpdateInfoRequest[] newArray(int size) {
            return new UpdateInfoRequest[size];
        }
    };


}
