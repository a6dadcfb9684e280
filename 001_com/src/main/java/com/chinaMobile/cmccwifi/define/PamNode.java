/*
 * Gives, as string fields, the names of nodes in request and response messages. A field's value is
 * the literal node name that is matched, not the field's own name. Many fields with different
 * prefixes (req, resp, auth, pkg, device) hold identical strings, so they are interchangeable in
 * any lookup. Every field is public static and not final. Assigning one changes it for every later
 * reader, while its aliases keep the old text.
 */
package com.chinamobile.cmccwifi.define;

/**
 * 报文节点名称定义
 */

public class PamNode {

    /**
     * wlanUserIp is also the value of userIp, reqWlanUserIp and pkgWlanUserIp.
     */
    public static String wlanUserIp = "wlanUserIp";

    public static String wlanAcIp = "wlanAcIp";

    public static String wlanNasid = "wlanNasid";

    public static String lac = "lac";

    public static String channelCode = "channelCode";

    public static String ak = "ak";

    /**
     * authToken and sessionToken both name the node token.
     */
    public static String authToken = "token";

    /**
     * accountNo is also the value of loginAccountNo, reqAccountNo, pkgAccountNo and
     * deviceAccountNo.
     */
    public static String accountNo = "accountNo";

    /**
     * passWord here and password in authPassword differ only in case, so a case-sensitive lookup
     * treats them as two different nodes.
     */
    public static String loginPassword = "passWord";

    /**
     * bizType is shared with reqBizType and authBizType.
     */
    public static String bizType = "bizType";


    /**
     * mac is also the value of reqMac, pkgMac and deviceMac; wlanAcName and wlanSsid repeat the
     * same way under the req, pkg and device prefixes.
     */
    public static String mac = "mac";

    public static String wlanAcName = "wlanAcName";

    public static String userIp = "wlanUserIp";

    public static String loginType = "loginType";

    public static String wlanSsid = "wlanSsid";

    public static String sessionToken = "token";

    /**
     * resultCode is shared by respResultCode, reqResultCode, authResultCode and resultCodeRes, and
     * resultDesc by its resp, req and auth forms.
     */
    public static String resultCode = "resultCode";

    public static String resultDesc = "resultDesc";

    public static String curTimePkgCode = "curTimePkgCode";

    public static String curFlowPkgCode = "curFlowPkgCode";

    public static String curAddFlowPkgTimes = "curAddFlowPkgTimes";

    public static String rootNode = "root";

    public static String usagePkgCode = "usagePkgCode";

    public static String usagePkgName = "usagePkgName";

    public static String usagePkgDesc = "usagePkgDesc";

    /**
     * Same text as reqKey.
     */
    public static String key = "key";

    public static String curPhoneNum = "curPhoneNum";  //账号


    public static String pkgPrice = "pkgPrice";  //套餐价格

    public static String pkgFlow = "pkgFlow";    //套餐流量

    public static String flowUnit = "flowUnit";

    public static String pkgTimelong = "pkgTimelong";

    public static String timeUnit = "timeUnit";

    public static String pkgFreeRes = "pkgFreeRes"; //套餐免费资源

    /**
     * Same text as loginStatusRes.
     */
    public static String loginStatus = "loginStatus";

    public static String loginAccountNo = "accountNo";

    /**
     * loginPattern and logoutPara repeat with the same text under the pkg prefix.
     */
    public static String loginPattern = "loginPattern";

    public static String logoutPara = "logoutPara";

    public static String respResultCode = "resultCode";

    public static String respResultDesc = "resultDesc";

    public static String mobileModel = "mobileModel";

    public static String mobileVersion = "mobileVersion";

    public static String sdkVersion = "sdkVersion";

    /**
     * responseHeader and returnCode repeat as respHeader and respReturnCode.
     */
    public static String responseHeader = "responseHeader";

    public static String returnCode = "returnCode";

    public static String errorMessage = "errorMessage";

    public static String isUsable = "isUsable";

    public static String infList = "infList";

    public static String inf = "inf";

    public static String infName = "infName";

    public static String zipType = "zipType";

    public static String infMessage = "infMessage";

    public static String eventInfoList = "eventInfoList";

    public static String eventInfo = "eventInfo";

    /**
     * The req* names add no new node names; each equals the unprefixed field with the same stem.
     */
    public static String reqAccountNo = "accountNo";
    public static String reqBizType = "bizType";
    public static String reqMac = "mac";
    public static String reqWlanAcName = "wlanAcName";
    public static String reqWlanUserIp = "wlanUserIp";
    public static String reqWlanSsid = "wlanSsid";
    public static String reqKey = "key";

    public static String reqResultCode = "resultCode";
    public static String reqResultDesc = "resultDesc";

    public static String account = "account";
    public static String authBizType = "bizType";
    public static String authPassword = "password";

    public static String authResultCode = "resultCode";
    public static String authResultDesc = "resultDesc";

    //查询用户当前订购详情
    public static String curTimePkg = "curTimePkg";
    public static String curFlowPkg = "curFlowPkg";
    public static String curAddFlowPkg = "curAddFlowPkg";
    public static String curFreePkg = "curFreePkg";
    public static String nextTimePkg = "nextTimePkg";
    public static String nextFlowPkg = "nextFlowPkg";
    public static String effDate = "effDate";
    public static String expDate = "expDate";

    /**
     * pkgType is also the value of categoryPkgType and pkgTypeInfo; pkgName, pkgDesc, pkgPrice and
     * pkgFlow recur unchanged as their *Info forms.
     */
    public static String pkgType = "pkgType";
    public static String pkgCode = "pkgCode";
    public static String pkgName = "pkgName";
    public static String pkgDesc = "pkgDesc";

    public static String requestHeader = "requestHeader";
    public static String pkgAccountNo = "accountNo";
    public static String pkgLoginPattern = "loginPattern";
    public static String pkgLogoutPara = "logoutPara";

    public static String pkgMac = "mac";
    public static String pkgWlanAcName = "wlanAcName";
    public static String pkgWlanUserIp = "wlanUserIp";
    public static String pkgWlanSsid = "wlanSsid";


    public static String infId = "infId";


    /**
     * mobileNo is shared with deviceMobileNo, and appVersion with deviceAppVersion.
     */
    public static String mobileNo = "mobileNo";


    public static String eventId = "eventId";

    public static String eventTime = "eventTime";

    public static String clientId = "clientId";

    public static String appVersion = "appVersion";

    public static String eventMessage = "eventMessage";

    // 套餐包查询
    public static String packageBelongTo = "packageBelongTo";

    /**
     * Same text as deviceProvinceId.
     */
    public static String provinceId = "provinceId";

    public static String categoryPkgType = "pkgType";

    public static String respHeader = "responseHeader";

    public static String respReturnCode = "returnCode";

    public static String packageCategoryList = "packageCategoryList";

    public static String packageCategory = "packageCategory";

    public static String packageInfoList = "packageInfoList";

    public static String pkgTypeInfo = "pkgType";

    public static String typeDesc = "typeDesc";

    public static String packageInfo = "packageInfo";

    public static String pkgNameInfo = "pkgName";

    public static String pkgDescInfo = "pkgDesc";

    public static String pkgPriceInfo = "pkgPrice";

    public static String ktCommend = "ktCommend";

    public static String ktPort = "ktPort";

    public static String pkgFlowInfo = "pkgFlow";

    public static String resultCodeRes = "resultCode";

    public static String loginStatusRes = "loginStatus";

    public static String sequence = "sequence";

    public static String version = "version";

    public static String timeZone = "timeZone";

    public static String dst = "dst";

    /**
     * timeStamp and timestamp differ only in the case of one letter, so each matches only a node
     * spelled exactly like it.
     */
    public static String timeStamp = "timeStamp";

    public  static String timestamp="timestamp";

    public static String deviceAccountNo = "accountNo";

    public static String deviceMobileNo = "mobileNo";

    public static String iccid = "iccid";

    public static String imsi = "imsi";

    public static String imei = "imei";

    public static String ua = "ua";

    public static String screen = "screen";

    public static String osPlatform = "osPlatform";

    public static String osVersion = "osVersion";

    public static String deviceAppVersion = "appVersion";

    public static String appType = "appType";

    public static String appName = "appName";

    public static String deviceWlanSsid = "wlanSsid";

    public static String deviceProvinceId = "provinceId";

    public static String wlanRssi = "wlanRssi";

    public static String deviceMac = "mac";

    public static String deviceWlanAcName = "wlanAcName";

    public static String terminalType = "terminalType";
}
