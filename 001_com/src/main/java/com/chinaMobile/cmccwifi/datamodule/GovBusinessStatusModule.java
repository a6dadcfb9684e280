/*
 * Serializable bean for one hotspot's login status. It holds a state code and the province,
 * counters and time of the last login, the phone number and encrypted password, the logout
 * parameter and cookie, business and resource strings, the logged-in IP, and the SSID with its
 * type. Every field is private and goes through a getter and setter that store and return it
 * unchanged, so callers must keep any range or format rule on these values.
 */
package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

public class GovBusinessStatusModule implements Serializable {

    /**
     * Fixed version id for Java serialization. If serialized copies are kept, changing field names
     * or types without raising it can make them fail to load or load with values dropped.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Integer state code with no range check here; a new instance starts at 0.
     */
    private int login_state;
    
    private String province;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    // 最后一次连接到这个热点的历史记录
    private long last_logined_time_count;

    private long last_logined_netmeter_count;

    /**
     * Kept as a long, while update_recommend_time below is a String, so the two times cannot be
     * compared directly without parsing.
     */
    private long last_logined_time;

    private String phone_num;

    /**
     * Stored and returned as given; this bean neither encrypts nor decrypts it.
     */
    private String encrypted_password;
    
    private String resouceinfo;
    
    private String logout_param;

    private String logout_cookie;

    private String bizinfo;

    private String logined_ip;

    private String update_recommend_time;
    
    private String ssid;
    /**
     * Integer type code for the SSID. No values are defined here, and a new instance starts at 0.
     */
    private int ssidType;


    public int getLogin_state() {
        return login_state;
    }

    public void setLogin_state(int login_state) {
        this.login_state = login_state;
    }

    public long getLast_logined_time_count() {
        return last_logined_time_count;
    }

    public void setLast_logined_time_count(long last_logined_time_count) {
        this.last_logined_time_count = last_logined_time_count;
    }

    public long getLast_logined_netmeter_count() {
        return last_logined_netmeter_count;
    }

    public void setLast_logined_netmeter_count(long last_logined_netmeter_count) {
        this.last_logined_netmeter_count = last_logined_netmeter_count;
    }

    public long getLast_logined_time() {
        return last_logined_time;
    }

    public void setLast_logined_time(long last_logined_time) {
        this.last_logined_time = last_logined_time;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public String getEncrypted_password() {
        return encrypted_password;
    }

    public void setEncrypted_password(String encrypted_password) {
        this.encrypted_password = encrypted_password;
    }

    public String getResouceinfo() {
        return resouceinfo;
    }

    public void setResouceinfo(String resouceinfo) {
        this.resouceinfo = resouceinfo;
    }

    public String getLogout_param() {
        return logout_param;
    }

    public void setLogout_param(String logout_param) {
        this.logout_param = logout_param;
    }

    public String getLogout_cookie() {
        return logout_cookie;
    }

    public void setLogout_cookie(String logout_cookie) {
        this.logout_cookie = logout_cookie;
    }

    public String getBizinfo() {
        return bizinfo;
    }

    public void setBizinfo(String bizinfo) {
        this.bizinfo = bizinfo;
    }

    public String getLogined_ip() {
        return logined_ip;
    }

    public void setLogined_ip(String logined_ip) {
        this.logined_ip = logined_ip;
    }

    public String getUpdate_recommend_time() {
        return update_recommend_time;
    }

    public void setUpdate_recommend_time(String update_recommend_time) {
        this.update_recommend_time = update_recommend_time;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getSsidType() {
        return ssidType;
    }

    public void setSsidType(int ssidType) {
        this.ssidType = ssidType;
    }

}
