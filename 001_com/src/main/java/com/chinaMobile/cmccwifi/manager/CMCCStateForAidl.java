/*
 * Carries a flattened snapshot of CMCCState in public fields so it can be written to and read from
 * an Android Parcel. CMCCState.copyForAidl fills it, and copyFrom turns it back into a CMCCState
 * with a freshly built ConnStateModule. writeToParcel and cloneFromParcel must write and read the
 * same fields in the same order and with the same types. CREATOR calls cloneFromParcel on a new
 * instance. The two maps cross the parcel as "&key=value" strings, and most null strings are
 * written as empty ones.
 */
package com.chinamobile.cmccwifi.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.chinamobile.cmccwifi.datamodule.ConnStateModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import java.util.HashMap;
import java.util.Map;

public class CMCCStateForAidl implements Parcelable {


    public int lastPage = ConstantDefine.defaultStatus;
    public int runState = ConstantDefine.stateIdle;
    public int checkGuideState = -1;
    public long connState_loginTime = 0;
    public long connState_logoutTime = 0;
    public long connState_beginCountTime = 0;
    public boolean connState_connStatus_cmcc;
    public boolean connState_connStatus_roam;
    public boolean connState_connStatus_edu;
    public boolean connState_connStatus_web;
    public boolean connState_connStatus_auto;
    public boolean connState_connStatus_free;
    public boolean connState_connStatus_org;
    /**
     * Kept next to connState_connStatus_org because copyFrom restores both in a single
     * setConnStatus_org call.
     */
    public String connState_org_ssid;
    /**
     * Defaults to "0"; neither CMCCState.copyForAidl nor copyFrom touches it, so it moves only
     * through the parcel.
     */
    public String userId = "0";
    public long loginedTime = 0;
    public boolean isAgreeWithPermissions = false;
    public long lastRetrievePasswordTime = 0;
    public long lastDynamicPasswordTime = 0;
    public int perLoginResult = -1;//最近一次静默登录结果
    public long netMeterDeltaTotal;
    public int packageState;
    public int cmccLoginMode;
    public String preCookie;
    public String connPageNetType;
    public Map<String, String> portalConnParams_perLogin = new HashMap<>();
    public String smsPage;

    public boolean isRoaming;
    public String loginPageNetType;
    public Map<String, String> freeBiz = new HashMap<>();
    public String wlanServiceUrl;

    @Override
    public String toString() {
        return "状态保存在后台：checkGuideState=" + checkGuideState + ",lastDynamicPasswordTime=" + lastDynamicPasswordTime + ",lastPage=" + lastPage +
                ",lastRetrievePasswordTime=" + lastRetrievePasswordTime + ",loginedTime=" + loginedTime + ",isAgreeWithPermissions=" + isAgreeWithPermissions +
                ",connState_loginTime=" + connState_loginTime + ",connState_logoutTime=" + connState_logoutTime + ",connState_auto=" + connState_connStatus_auto +
                ",connState_cmcc=" + connState_connStatus_cmcc + ",connState_roam=" + connState_connStatus_roam + ",connState_edu=" + connState_connStatus_edu +
                ",connState_free=" + connState_connStatus_free + ",connState_org=" + connState_connStatus_org + ",connState_connStatus_web=" + connState_connStatus_web +
                ",connState_orgssid=" + connState_org_ssid + ",netMeterDeltaTotal=" + netMeterDeltaTotal + ",perLoginResult=" + perLoginResult + ",preCookie=" + preCookie +
                ",isRoaming=" + isRoaming + ",runState=" + runState + ",smsPage=" + smsPage + ",userId=" + userId + ",packageState" + packageState + ",cmccLoginMode" + cmccLoginMode +
                ",connPageNetType" + connPageNetType + ",loginPageNetType"+loginPageNetType+",portalConnParams_perlogin"+portalConnParams_perLogin.toString()+
                ",freeBiz"+freeBiz.toString()+",wlanServiceUrl+"+wlanServiceUrl;
    }


    /**
     * Builds a new CMCCState, so any field not held here, such as the bitmap, cached responses and
     * verifyCode, keeps its declared default. The two maps are handed over by reference, and
     * userId is not used.
     */
    public static CMCCState copyFrom(CMCCStateForAidl input) {
        CMCCState result = new CMCCState();

        result.setCheckGuideState(input.checkGuideState);
        result.setLastDynamicPasswordTime(input.lastDynamicPasswordTime);
        result.setLastPage(input.lastPage);
        result.setLastRetrievePasswordTime(input.lastRetrievePasswordTime);
        result.setLoginedTime(input.loginedTime);
        result.setAgreeWithPermissions(input.isAgreeWithPermissions);

        //connState
        ConnStateModule conState = new ConnStateModule();
        // A new ConnStateModule is filled here and then installed with setmConnState, replacing
        // the one CMCCState made at construction.
        conState.setLoginTime(input.connState_loginTime);
        conState.setLogoutTime(input.connState_logoutTime);
        conState.setBeginCountTime(input.connState_beginCountTime);
        conState.setConnStatus_auto(input.connState_connStatus_auto);
        conState.setConnStatus_cmcc(input.connState_connStatus_cmcc);
        conState.setConnStatus_roam(input.connState_connStatus_roam);
        conState.setConnStatus_edu(input.connState_connStatus_edu);
        conState.setConnStatus_free(input.connState_connStatus_free);
        // SSID and flag go in together, mirroring copyForAidl, which reads the flag for that same
        // SSID.
        conState.setConnStatus_org(input.connState_org_ssid, input.connState_connStatus_org);
        conState.setConnStatus_web(input.connState_connStatus_web);

        result.setmConnState(conState);
        result.setNetMeterDeltaTotal(input.netMeterDeltaTotal);
        result.setPerLoginResult(input.perLoginResult);
        result.setPreCookie(input.preCookie);
        result.setRoaming(input.isRoaming);
        result.setRunState(input.runState);
        result.setSmsPage(input.smsPage);

        result.setPackageState(input.packageState);
        result.setCmccLoginMode(input.cmccLoginMode);
        result.setConnPageNetType(input.connPageNetType);
        result.setLoginPageNetType(input.loginPageNetType);
        result.setPortalConnParams_perLogin(input.portalConnParams_perLogin);
        result.setFreeBiz(input.freeBiz);
        result.setWlanServiceUrl(input.wlanServiceUrl);
        return result;
    }


    /**
     * The Creator is raw, which is why the warnings are suppressed; the typed helper methods build
     * the real objects, and createFromParcel fills a new instance by reading fields in the order
     * writeToParcel wrote them.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final Creator<CMCCStateForAidl> CREATOR = new Creator() {

        @Override
        public Object[] newArray(int size) {
            return newArrayHelper(size);
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createFromParcelHelper(source);
        }

        public CMCCStateForAidl createFromParcelHelper(Parcel source) {
            CMCCStateForAidl result = new CMCCStateForAidl();
            result.cloneFromParcel(source);
            return result;
        }

        public CMCCStateForAidl[] newArrayHelper(int size) {
            return new CMCCStateForAidl[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because only primitives and strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and type of each write below form the parcel layout that cloneFromParcel reads
        // back in the same sequence. Adding, removing or moving a field here without the same
        // change there makes every later read pick up the wrong value.
        dest.writeInt(lastPage);
        dest.writeInt(runState);
        dest.writeInt(checkGuideState);

        dest.writeLong(connState_loginTime);
        dest.writeLong(connState_logoutTime);
        dest.writeLong(connState_beginCountTime);

        // Booleans are sent as the ints 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(connState_connStatus_cmcc ? 1 : 0);
        dest.writeInt(connState_connStatus_roam ? 1 : 0);
        dest.writeInt(connState_connStatus_edu ? 1 : 0);
        dest.writeInt(connState_connStatus_auto ? 1 : 0);
        dest.writeInt(connState_connStatus_free ? 1 : 0);
        dest.writeInt(connState_connStatus_org ? 1 : 0);
        dest.writeInt(connState_connStatus_web ? 1 : 0);

        // Null strings are written as "", so after a round trip these fields are empty strings
        // rather than null.
        dest.writeString(connState_org_ssid != null ? connState_org_ssid : "");
        dest.writeString(userId != null ? userId : "");
        dest.writeString(smsPage != null ? smsPage : "");
        dest.writeInt(isRoaming ? 1 : 0);
        dest.writeLong(loginedTime);
        dest.writeInt(isAgreeWithPermissions ? 1 : 0);
        dest.writeLong(lastRetrievePasswordTime);
        dest.writeLong(lastDynamicPasswordTime);
        dest.writeInt(perLoginResult);
        dest.writeLong(netMeterDeltaTotal);
        dest.writeString(preCookie != null ? preCookie : "");
        dest.writeInt(packageState);
        dest.writeInt(cmccLoginMode);
        dest.writeString(connPageNetType != null ? connPageNetType : "");
        dest.writeString(loginPageNetType != null ? loginPageNetType : "");
        // Each entry is appended as "&key=value" in keySet order, so {a=1, b=2} can become
        // "&a=1&b=2". Keys and values are written with no escaping, a null value appears as the
        // text null, and a null or empty map yields "".
        String portalConnParams_perLogin_str = "";
        if(portalConnParams_perLogin != null){
            for (String key: portalConnParams_perLogin.keySet())
            {
                portalConnParams_perLogin_str+="&"+key+"="+portalConnParams_perLogin.get(key);
            }
        }
        dest.writeString(portalConnParams_perLogin_str);
        String freeBiz_str = "";
        if(freeBiz != null){
            for (String key: freeBiz.keySet())
            {
                freeBiz_str+="&"+key+"="+freeBiz.get(key);
            }
        }
        dest.writeString(freeBiz_str);
        // Unlike the other strings, this one has no null-to-empty substitution, so a null URL is
        // parcelled as null.
        dest.writeString(wlanServiceUrl);
    }

    public void cloneFromParcel(Parcel source) {
        // Overwrites this instance's fields in writeToParcel's exact order and types; any mismatch
        // shifts every later value.
        lastPage = source.readInt();
        runState = source.readInt();
        checkGuideState = source.readInt();
        connState_loginTime = source.readLong();
        connState_logoutTime = source.readLong();
        connState_beginCountTime = source.readLong();
        // Only 1 maps to true, matching the 1/0 encoding used when writing.
        connState_connStatus_cmcc = source.readInt() == 1;
        connState_connStatus_roam = source.readInt() == 1;
        connState_connStatus_edu = source.readInt() == 1;
        connState_connStatus_auto = source.readInt() == 1;
        connState_connStatus_free = source.readInt() == 1;
        connState_connStatus_org = source.readInt() == 1;
        connState_connStatus_web = source.readInt() == 1;
        connState_org_ssid = source.readString();
        userId = source.readString();
        smsPage = source.readString();
        isRoaming = source.readInt() == 1;
        loginedTime = source.readLong();
        isAgreeWithPermissions = source.readInt() == 1;
        lastRetrievePasswordTime = source.readLong();
        lastDynamicPasswordTime = source.readLong();
        perLoginResult = source.readInt();
        netMeterDeltaTotal = source.readLong();
        preCookie = source.readString();
        packageState = source.readInt();
        cmccLoginMode = source.readInt();
        connPageNetType = source.readString();
        loginPageNetType = source.readString();
        // The "&key=value" strings are turned back into maps by CmccWifiUtils.parseQueryParams,
        // and these fields then hold whatever maps that call returns.
        portalConnParams_perLogin = CmccWifiUtils.parseQueryParams(source.readString());
        freeBiz = CmccWifiUtils.parseQueryParams(source.readString());
        wlanServiceUrl = source.readString();
    }
}
