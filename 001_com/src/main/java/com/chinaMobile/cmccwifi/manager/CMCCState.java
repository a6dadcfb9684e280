/*
 * Holds the client's mutable login and connection state in one value object that screens read and
 * update through plain getters and setters. resetState puts the page, run, guide, package,
 * silent-login and permission fields back to their starting values. It leaves the connection
 * module, timestamps, cookie, maps and cached responses as they are. copyForAidl flattens part of
 * the fields, including the flags of the nested ConnStateModule, into a CMCCStateForAidl that can
 * be parcelled. CMCCStateForAidl.copyFrom rebuilds a CMCCState from that form.
 */
package com.chinamobile.cmccwifi.manager;

import android.graphics.Bitmap;

import com.chinamobile.cmccwifi.datamodule.ConnStateModule;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordRespDataModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.response.VerifyCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 定义一个值对象,保持客户端登录相关的动态的运行状态，以便在各个界面间进行传递.
 */
public class CMCCState {
    private int lastPage = ConstantDefine.defaultStatus; //上一个页面代码
    /**
     * Starts as ConstantDefine.stateIdle, returns to it in resetState, and is carried across by
     * both copyForAidl and copyFrom.
     */
    private int runState = ConstantDefine.stateIdle; //运行状态代码
    private int cmccLoginMode;
    private int packageState;
    /**
     * -1 is the value at construction and after resetState.
     */
    private int checkGuideState = -1; //检查向导状态代码
    /**
     * Created at construction so copyForAidl can call straight into it; if setmConnState(null) is
     * called, copyForAidl throws a NullPointerException on its first getmConnState() use.
     */
    private ConnStateModule mConnState = new ConnStateModule();
    private long loginedTime = 0;
    private boolean isAgreeWithPermissions;
    private long lastRetrievePasswordTime = 0; //上次用户忘密码找回成功的时间
    private long lastDynamicPasswordTime = 0; //上次获取密码的时间
    /**
     * copyForAidl does not carry this flag, so a state rebuilt through CMCCStateForAidl.copyFrom
     * always has it false.
     */
    private boolean isCheckOldVersion = false;
    /**
     * Holds -1 until a result is stored, and resetState sets it back to -1.
     */
    private int perLoginResult = -1;//最近一次静默登录结果
    private long netMeterDeltaTotal = 0;

    private String preCookie;


    private String connPageNetType;

    private String loginPageNetType;
    private String historyVerifyId = "";


    /**
     * Returns the live map rather than a copy, so a caller that adds entries changes this state
     * directly.
     */
    public Map<String, String> getPortalConnParams_perLogin() {
        return portalConnParams_perLogin;
    }

    public void setPortalConnParams_perLogin(
            Map<String, String> portalConnParams_perLogin) {
        this.portalConnParams_perLogin = portalConnParams_perLogin;
    }

    /**
     * Starts as an empty map, so the getter and copyForAidl return non-null unless a caller sets
     * null.
     */
    private Map<String, String> portalConnParams_perLogin = new HashMap<>();


    public String getPreCookie() {
        return preCookie;
    }

    public void setPreCookie(String preCookie) {
        this.preCookie = preCookie;
    }

    public long getNetMeterDeltaTotal() {
        return netMeterDeltaTotal;
    }

    public void setNetMeterDeltaTotal(long netMeterDeltaTotal) {
        this.netMeterDeltaTotal = netMeterDeltaTotal;
    }

    /**
     * 将运行状态恢复到初始状态
     */
    public void resetState() {
        // Only these six fields are reset; mConnState, cmccLoginMode, the login and password
        // timestamps, preCookie, netMeterDeltaTotal, both maps, the roaming flag, the bitmap and
        // the cached responses keep their values.
        runState = ConstantDefine.stateIdle;
        lastPage = ConstantDefine.defaultStatus;
        checkGuideState = -1;
        packageState = 0;
        perLoginResult = -1;
        isAgreeWithPermissions = false;
    }

    /**
     * 登录模式
     */
    public int getCmccLoginMode() {
        return cmccLoginMode;
    }

    public void setCmccLoginMode(int cmccLoginMode) {
        this.cmccLoginMode = cmccLoginMode;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public int getRunState() {
        return runState;
    }

    public void setRunState(int runState) {
        this.runState = runState;
    }

    public int getCheckGuideState() {
        return checkGuideState;
    }

    public void setCheckGuideState(int checkGuideState) {
        this.checkGuideState = checkGuideState;
    }

    public boolean isAgreeWithPermissions() {
        return isAgreeWithPermissions;
    }

    public void setAgreeWithPermissions(boolean isAgreeWithPermissions) {
        this.isAgreeWithPermissions = isAgreeWithPermissions;
    }

    public ConnStateModule getmConnState() {
        return mConnState;
    }

    public void setmConnState(ConnStateModule mConnState) {
        this.mConnState = mConnState;
    }

    /**
     * Like portalConnParams_perLogin, this starts empty and is handed out by reference;
     * copyForAidl passes this same instance on.
     */
    private Map<String, String> freeBiz = new HashMap<>();


    public Map<String, String> getFreeBiz() {
        return freeBiz;
    }

    public void setFreeBiz(Map<String, String> freeBiz) {
        this.freeBiz = freeBiz;
    }

    private String wlanServiceUrl;

    private String smsPage;

    public String getSmsPage() {
        return smsPage;
    }

    public void setSmsPage(String smsPage) {
        this.smsPage = smsPage;
    }

    private boolean isRoaming;

    public boolean isRoaming() {
        return isRoaming;
    }

    public void setRoaming(boolean isRoaming) {
        this.isRoaming = isRoaming;
    }


    private GetWLANPackageRespDataModule wlanPackageResp;

    public GetWLANPackageRespDataModule getWlanPackageResp() {
        return wlanPackageResp;
    }

    public void setWlanPackageResp(GetWLANPackageRespDataModule wlanPackageResp) {
        this.wlanPackageResp = wlanPackageResp;
    }

    private HistoryRecordRespDataModule historyRecordRes;

    public HistoryRecordRespDataModule getHistoryRecordRes() {
        return historyRecordRes;
    }

    public void setHistoryRecordRes(HistoryRecordRespDataModule historyRecordRes) {
        this.historyRecordRes = historyRecordRes;
    }

    /**
     * Both fields are written together only through setLastObtainPasswrodSsid, and neither is
     * copied by copyForAidl.
     */
    private String lastObtainPasswordSsid, lastObtainPasswordSsidSecurity; //上次获取密码的热点

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Kept only in this object: copyForAidl leaves it out, so a state rebuilt with copyFrom has a
     * null bitmap.
     */
    private Bitmap bitmap;

    /**
     * 用户登陆时间。
     */
    public long getLoginedTime() {
        return loginedTime;
    }

    public void setLoginedTime(long loginedTime) {
        this.loginedTime = loginedTime;
    }

    public synchronized void setPerLoginResult(int perLoginResult) {
        this.perLoginResult = perLoginResult;
    }

    public int getPerLoginResult() {
        return perLoginResult;
    }

    /**
     * 上次获取密码的SSID
     */
    public String getLastObtainPasswrodSsid() {
        return lastObtainPasswordSsid;
    }

    /**
     * 设置最后一次获取密码的热点信息
     */
    public void setLastObtainPasswrodSsid(String ssid, String security) {
        // Both values are overwritten together, so a null security argument clears any security
        // type stored for an earlier SSID.
        lastObtainPasswordSsid = ssid;
        lastObtainPasswordSsidSecurity = security;
    }

    /**
     * 获取最后一次获取密码的热点安全类型
     */
    public String getLastObtainPasswordSsidSecurity() {
        return lastObtainPasswordSsidSecurity;
    }

    /**
     * 上次生成动态密码的时间
     */
    public long getLastDynamicPasswordTime() {
        return lastDynamicPasswordTime;
    }

    public void setLastDynamicPasswordTime(long lastDynamicPasswordTime) {
        this.lastDynamicPasswordTime = lastDynamicPasswordTime;
    }

    public long getLastRetrievePasswordTime() {
        return lastRetrievePasswordTime;
    }

    public void setLastRetrievePasswordTime(long lastRetrievePasswordTime) {
        this.lastRetrievePasswordTime = lastRetrievePasswordTime;
    }

    public int getPackageState() {
        return packageState;
    }

    public void setPackageState(int packageState) {
        this.packageState = packageState;
    }

    public boolean isCheckOldVersion() {
        return isCheckOldVersion;
    }

    public void setCheckOldVersion(boolean isCheckOldVersion) {
        this.isCheckOldVersion = isCheckOldVersion;
    }

    public String getConnPageNetType() {
        return connPageNetType;
    }

    public void setConnPageNetType(String connPageNetType) {
        this.connPageNetType = connPageNetType;
    }


    /**
     * Copies primitives and strings field by field through the getters. The two maps are assigned
     * by reference, so result shares them with data: after the copy, a put into data.getFreeBiz()
     * is also visible in result.freeBiz, until either side replaces the map.
     */
    public static CMCCStateForAidl copyForAidl(CMCCState data) {
        CMCCStateForAidl result = new CMCCStateForAidl();
        result.checkGuideState = data.getCheckGuideState();
        result.lastDynamicPasswordTime = data.getLastDynamicPasswordTime();
        result.lastPage = data.getLastPage();
        result.lastRetrievePasswordTime = data.getLastRetrievePasswordTime();
        result.loginedTime = data.getLoginedTime();
        result.isAgreeWithPermissions = data.isAgreeWithPermissions();
        // The long-valued time getters are used here; copyFrom passes the same longs back through
        // setLoginTime and setLogoutTime.
        result.connState_loginTime = data.getmConnState().getLoginTimeLong();
        result.connState_logoutTime = data.getmConnState().getLogoutTimeLong();
        result.connState_beginCountTime = data.getmConnState().getBeginCountTime();

        result.connState_connStatus_auto = data.getmConnState().isConnStatus_auto();
        result.connState_connStatus_cmcc = data.getmConnState().isConnStatus_cmcc();
        result.connState_connStatus_roam = data.getmConnState().isConnStatus_roam();
        result.connState_connStatus_edu = data.getmConnState().isConnStatus_edu();
        result.connState_connStatus_free = data.getmConnState().isConnStatus_free();
        // The org flag is requested for the module's own stored org SSID, and that SSID is copied
        // two lines below, so copyFrom can restore both with one setConnStatus_org(ssid, flag)
        // call.
        result.connState_connStatus_org = data.getmConnState().isConnStatus_org(data.getmConnState().getOrg_ssid());
        result.connState_connStatus_web = data.getmConnState().isConnStatus_web();
        result.connState_org_ssid = data.getmConnState().getOrg_ssid();

        result.netMeterDeltaTotal = data.getNetMeterDeltaTotal();
        result.perLoginResult = data.getPerLoginResult();
        result.preCookie = data.getPreCookie();
        result.isRoaming = data.isRoaming();
        result.runState = data.getRunState();
        result.smsPage = data.getSmsPage();
        result.packageState = data.getPackageState();
        result.cmccLoginMode = data.getCmccLoginMode();
        result.connPageNetType = data.getConnPageNetType();
        result.loginPageNetType = data.getLoginPageNetType();
        result.portalConnParams_perLogin = data.getPortalConnParams_perLogin();
        result.freeBiz = data.getFreeBiz();
        result.wlanServiceUrl = data.getWlanServiceUrl();

        // isCheckOldVersion, the package and history responses, the last-obtain-password hotspot,
        // the bitmap, verifyCode and historyVerifyId are not copied; after copyFrom they are back
        // at their declared defaults.
        return result;
    }

    public String getLoginPageNetType() {
        return loginPageNetType;
    }

    public void setLoginPageNetType(String loginPageNetType) {
        this.loginPageNetType = loginPageNetType;
    }

    public String getWlanServiceUrl() {
        return wlanServiceUrl;
    }

    public void setWlanServiceUrl(String wlanServiceUrl) {
        this.wlanServiceUrl = wlanServiceUrl;
    }

    private VerifyCode verifyCode;

    public VerifyCode getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(VerifyCode verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getHistoryVerifyId() {
        return historyVerifyId;
    }

    public void setHistoryVerifyId(String historyVerifyId) {
        this.historyVerifyId = historyVerifyId;
    }
}
