package com.chinamobile.cmccwifi.datamodule;

/**
 * 配置信息
 */
public class SSIDConfigInfo {
    // SSID
    private String ssid;

    // SSID类型
    private String ssidType;

    // SSID网络名称
    private String ssidName;

    // SSID描述
    private String ssidDescription;

    // URL
    private String url;

    // URL描述
    private String urlDescription;

    /**
     * @return the ssid
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * @param ssid the ssid to set
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * @return the ssidType as int, 0 if empty or not a number
     */
    public int getSsidTypeInt() {
        // The catch also covers values outside the int range, for example "99999999999", which
        // likewise return 0.
        if (ssidType!=null&&ssidType.length()>0){
            try {
                return Integer.parseInt(ssidType);
            }catch (Exception e){
                return 0;
            }
        }else{
            return 0;
        }
    }
    /**
     * @return the ssidType
     */
    public String getSsidType() {
        return ssidType;
    }

    /**
     * @param ssidType the ssidType to set
     */
    public void setSsidType(String ssidType) {
        this.ssidType = ssidType;
    }

    /**
     * @return the ssidName
     */
    public String getSsidName() {
        return ssidName;
    }

    /**
     * @param ssidName the ssidName to set
     */
    public void setSsidName(String ssidName) {
        this.ssidName = ssidName;
    }

    /**
     * @return the ssidDescription
     */
    public String getSsidDescription() {
        return ssidDescription;
    }

    /**
     * @param ssidDescription the ssidDescription to set
     */
    public void setSsidDescription(String ssidDescription) {
        this.ssidDescription = ssidDescription;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the urlDescription
     */
    public String getUrlDescription() {
        return urlDescription;
    }

    /**
     * @param urlDescription the urlDescription to set
     */
    public void setUrlDescription(String urlDescription) {
        this.urlDescription = urlDescription;
    }

}
