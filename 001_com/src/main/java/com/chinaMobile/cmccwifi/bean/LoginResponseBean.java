/*
 * Holds the fields of a login response as plain strings: the logged-in phone number, the add-on
 * package count, the result code and its description, package codes, the in-use product's code,
 * name and description, and the key for the next login. It has no logic, and each getter returns
 * its field as last set, or null if it was never set.
 */
package com.chinamobile.cmccwifi.bean;

/**
 * RRC用户登陆响应 Bean
 **/

public class LoginResponseBean {

    /**
     * 当前登录手机号
     */
    private String curPhoneNum;

    /**
     * 当前加油包次数
     */
    private String curAddFlowPkgTimes;

    /**
     * 错误码
     */
    private String resultCode;

    /**
     * 错误码描述
     */
    private String resultDesc;

    /**
     * 当前用户包月包编码
     */
    private String curTimePkgCode;

    /**
     * 当前所占用流量包编码
     */
    private String curFlowPkgCode;

    /**
     * 当前用户使用产品编码
     */
    private String usagePkgCode;

    /**
     * 当前用户使用产品名称
     */
    private String usagePkgName;

    /**
     * 当前用户使用产品描述
     */
    private String usagePkgDesc;

    /**
     * 下一次重新登陆密钥
     */
    private String key;

    /**
     * Every field is typed as String, including counts and codes, so callers must parse numbers
     * such as the add-on package count themselves.
     */
    public String getCurPhoneNum() {
        return curPhoneNum;
    }

    public void setCurPhoneNum(String curPhoneNum) {
        this.curPhoneNum = curPhoneNum;
    }

    public String getCurAddFlowPkgTimes() {
        return curAddFlowPkgTimes;
    }

    public void setCurAddFlowPkgTimes(String curAddFlowPkgTimes) {
        this.curAddFlowPkgTimes = curAddFlowPkgTimes;
    }

    /**
     * The result code is kept as a string, so checks against expected codes must be string
     * comparisons rather than numeric ones.
     */
    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public String getCurTimePkgCode() {
        return curTimePkgCode;
    }

    public void setCurTimePkgCode(String curTimePkgCode) {
        this.curTimePkgCode = curTimePkgCode;
    }

    public String getCurFlowPkgCode() {
        return curFlowPkgCode;
    }

    public void setCurFlowPkgCode(String curFlowPkgCode) {
        this.curFlowPkgCode = curFlowPkgCode;
    }

    public String getUsagePkgCode() {
        return usagePkgCode;
    }

    public void setUsagePkgCode(String usagePkgCode) {
        this.usagePkgCode = usagePkgCode;
    }

    public String getUsagePkgName() {
        return usagePkgName;
    }

    public void setUsagePkgName(String usagePkgName) {
        this.usagePkgName = usagePkgName;
    }

    public String getUsagePkgDesc() {
        return usagePkgDesc;
    }

    public void setUsagePkgDesc(String usagePkgDesc) {
        this.usagePkgDesc = usagePkgDesc;
    }

    /**
     * Returns the stored key for the next re-login; it stays null until setKey is called.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
