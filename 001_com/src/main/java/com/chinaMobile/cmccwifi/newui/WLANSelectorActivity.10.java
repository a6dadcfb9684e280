package com.chinamobile.cmccwifi.newui;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.VideoActivity;
import com.chinamobile.cmccwifi.business.AuthenPortal;
import com.chinamobile.cmccwifi.business.FreeBizLoader;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import java.util.HashMap;
import java.util.Map;

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {

    private final String tag = WLANSelectorActivity.class.getSimpleName();

    private WLANListAdapter listAdapter;

    public CMCCManager mCMCCManager;

    private SecurityState securityState = SecurityState.UNKNOW;

    /**
     * 点击列表中的网络：根据连接状态与预登陆结果决定连接、登陆、进入状态页或播放视频广告.
     * 
     * @param scanResult
     */
    protected void onclickItem(final MScanResultModule scanResult) {
        // Every click on a network goes through this method. It fans out on whether the clicked AP
        // is already connected and on the cached pre-login result.
        RunLogCat.i(tag, "onclickItem " + scanResult.SSID);

        // This is posted to the handler, so the list refresh runs only after this method has
        // returned and every branch decision below is made.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 刷新列表数据
                updateListAdapterData();
            }
        });

        // The free account is refreshed before any connect or login step, so the later "non-first
        // use" checks on encrypted_free_phone_num see the current value.
        if (Constant.CMCC_FREE.equals(scanResult.SSID)) {
            updateFreeAccount();
        }

        // The roaming flag is taken from the clicked scan result on each click. Some branches
        // below overwrite it again, such as CMCC EAP, CMCC-AUTO and pre-login result 3.
        if (scanResult != null) { // 重置漫游状态
            mManager.getCmccState().setRoaming(scanResult.isRoaming());
        }

        // This flag chooses among the four branches below, together with whether the SSID is a
        // portal-type network.
        boolean isConned = WLANUtils.isAPConnected(WLANSelectorActivity.this, scanResult.SSID,
                scanResult.capabilities);

        // Leaving a network drops what was known about its security state and about mywifi. That
        // stops a stale state from the previous AP carrying over to the new one.
        if (!isConned) { // 重置安全状态
            securityState = SecurityState.UNKNOW;
        }

        if (!isConned) { // 重置mywifi连接标志
            ((CMCCApplication) getApplication()).misMywifiConnected = false;
        }

        RunLogCat.i(tag, "isConned " + scanResult.SSID + " " + isConned);
        // Portal-type networks here are CMCC with Open security, CMCC-EDU, CMCC_FREE, CMCC-WEB and
        // any SSID in the org cache. CMCC with EAP security is not in this set, so it falls into
        // the mywifi/auto path. The four branches are: not connected and not portal, not connected
        // and portal, connected and not portal, and connected and portal.
        if (!isConned
                && (!scanResult.SSID.equals("CMCC") || !"Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities)))
                && !scanResult.SSID.equals("CMCC-EDU") && !scanResult.SSID.equals(Constant.CMCC_FREE)
                && !"CMCC-WEB".equals(scanResult.SSID)
                && !mManager.getOrgSsidCache().containsKey(scanResult.SSID))
        { // 未连接上，非CMCC(open) EDU FREE org WEB 即mywifi或者auto cmcc(eap)
            RunLogCat.i(tag,
                    "未连接上，非CMCC(open) EDU FREE org WEB 即mywifi或者auto cmcc(eap)");
            toConnectMyWifiAutoOrCmccEAP(scanResult);
        } else if (!isConned
                && (scanResult.SSID.equals("CMCC") && "Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))
                || scanResult.SSID.equals("CMCC-EDU") || scanResult.SSID.equals(Constant.CMCC_FREE)
                || mManager.getOrgSsidCache().containsKey(scanResult.SSID) || "CMCC-WEB".equals(scanResult.SSID)))
        { // 未连接上，CMCC(open) EDU FREE org 则进行附着
            RunLogCat.i(tag, "未连接上，CMCC(open) EDU FREE org 则进行附着 ");
            // For free and org networks the adapter is marked as connecting so the list can show
            // that state. This needs a non-null adapter.
            if ((scanResult.SSID.equals(Constant.CMCC_FREE) || mManager.getOrgSsidCache().containsKey(scanResult.SSID))
                    && listAdapter != null) {
                listAdapter.setConningCMCC_FREE(true);
            }
            // If the phone already sits on a portal-type network that reports connected, and the
            // last open CMCC login type was not FREE, that network is disconnected first. The
            // return then ends this click without calling WLANUtils.connect.
            ScanResult connected = WLANUtils.getAfterConnectedResult(WLANSelectorActivity.this);
            if (connected != null
                    && ("CMCC".equals(connected.SSID) && "Open".equals(WLANUtils.getScanResultSecurity(connected.capabilities))
                    || "CMCC-EDU".equals(connected.SSID) || Constant.CMCC_FREE.equals(connected.SSID) || "CMCC-WEB".equals(connected.SSID)
                    || mManager.getOrgSsidCache().containsKey(scanResult.SSID) || mManager.getCmccState().isRoaming())
                    && mManager.getCmccState().getmConnState().isConnected(WLANSelectorActivity.this, connected.SSID)) {
                setSetEnableNetscanResult(scanResult);

                // 上次open cmcc认证方式非FREE时，先断开
                if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE == mCMCCManager.getMperferce().last_open_cmcc_login_type) {
                    disconnectCmcc(scanResult, null);

                    return;
                }
            }

            // 去附着
            setSetEnableNetscanResult(scanResult);
            // The connect result drives the next step. 1 moves on to the SIM and pre-login check,
            // 2 does nothing more, and any other value sends message 1 to the handler.
            int ret = WLANUtils.connect(WLANSelectorActivity.this, scanResult.getNetworkId(), scanResult.SSID,
                    scanResult.BSSID);
            if (ret == 1) {
                checkMyYouBySIMAndPerlogin();
            } else if (2 != ret) {
                mHandler.sendEmptyMessage(1);
            }
        } else if (isConned
                && (!scanResult.SSID.equals("CMCC") || !"Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities)))
                && !scanResult.SSID.equals("CMCC-EDU") && !scanResult.SSID.equals(Constant.CMCC_FREE)
                && !mManager.getOrgSsidCache().containsKey(scanResult.SSID) && !"CMCC-WEB".equals(scanResult.SSID)) {
            RunLogCat.i(tag, "已连接上，非cmcc open 非deu 非free org 即mywifi或者auto cmcc eap");
            // An already connected CMCC EAP or CMCC-AUTO network is never roaming. The flag is
            // cleared before the state page opens.
            if (scanResult.SSID.equals("CMCC")
                    && "EAP".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))) {

                mManager.getCmccState().setRoaming(false);

                enterStatePageToShow(scanResult.SSID);
            } else if (scanResult.SSID.equals("CMCC-AUTO")) {

                mManager.getCmccState().setRoaming(false);

                enterStatePageToShow(scanResult.SSID);
            } else if (!scanResult.isRoaming()) {
                // The state page gets a label built from signal level and SSID. For example, level
                // -55 and SSID "MyNet" give "-55+MyNet".
                enterStatePageToShow(scanResult.level + "+" + scanResult.SSID);
            } else if (scanResult.isRoaming()) {
                // 已连接上 漫游

                boolean isLogined = (0 == mManager.getCmccState()
                        .getPerLoginResult());
                // 31 is the client login state this branch treats as logged in while roaming. Both
                // this and a pre-login result of 0 must hold before a stored login is restored.
                boolean isClientLogined = (31 == mManager
                        .getMperferce().cmccs_login_state);
                if (isClientLogined && isLogined) {
                    String connectedSSID = WLANUtils.getConnectedAP(WLANSelectorActivity.this);

                    boolean isOrgSSid = mManager.getOrgSsidCache().containsKey(connectedSSID);
                    // The restore check is made against the AP that is actually connected, which
                    // can differ from the clicked one. The org flag and org state passed in are
                    // looked up by that connected SSID.
                    if (Utils.isNeedReturnBack(WLANSelectorActivity.this, mManager.getCmccState(),
                            mManager.getMperferce(), connectedSSID, isOrgSSid,
                            mManager.getOrgStateCache().get(connectedSSID))) {

                        mManager.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(
                                connectedSSID, mManager.getMperferce(), isOrgSSid,
                                mManager.getOrgStateCache().get(connectedSSID));
                    }
                    enterStatePageToShow(scanResult.SSID);
                } else {
                    // When either login condition fails, roaming stays set and no page is opened.
                    mManager.getCmccState().setRoaming(true);
                }

            } else { // 已连接上，非漫游
                mManager.getCmccState().setRoaming(false);
                String ssid = scanResult.SSID;
                RunLogCat.i(tag, "已连接上，" + ssid);
            }
        } else { // 已连接上cmcc(open) EDU FREE org WEB
            // Pre-login result codes used below: 0 means already logged in, 1 and 2 mean a portal
            // page, 3 means roaming, and -1, 4 and 5 mean an unknown environment. Any other value
            // does nothing.
            int perlogin = mManager.getCmccState().getPerLoginResult();
            // Each network keeps its own "logged in by client" value: 11 for CMCC, 21 for
            // CMCC-EDU, 41 for free and org, and 51 for CMCC-WEB. Org state comes from the org
            // state cache, and a missing entry counts as not logged in.
            boolean isClientLogined = false;
            if ("CMCC".equals(scanResult.SSID)) {
                isClientLogined = (11 == mManager
                        .getMperferce().cmccs_login_state);
            } else if ("CMCC-EDU".equals(scanResult.SSID)) {
                isClientLogined = (21 == mManager
                        .getMperferce().cmccs_login_state);
            } else if (Constant.CMCC_FREE.equals(scanResult.SSID)) {
                isClientLogined = (41 == mManager
                        .getMperferce().cmccs_login_state_free);
            } else if (mManager.getOrgSsidCache().containsKey(scanResult.SSID)) {
                if (mManager.getOrgStateCache().get(scanResult.SSID) != null) {
                    isClientLogined = (41 == mManager
                            .getOrgStateCache().get(scanResult.SSID).getLogin_state());
                }
            } else if ("CMCC-WEB".equals(scanResult.SSID)) {
                isClientLogined = (51 == mManager
                        .getMperferce().cmccs_login_state_web);
            }

            // Auto-login exists only for CMCC, CMCC-EDU and CMCC-WEB. For free and org networks it
            // stays false, and their "non-first use" checks stand in for it.
            boolean isAutoLogin = false; // 是否auto login
            if ("CMCC".equals(scanResult.SSID)) {
                isAutoLogin = mManager.getMperferce().auto_login_cmcc;
            } else if ("CMCC-EDU".equals(scanResult.SSID)) {
                isAutoLogin = mManager.getMperferce().auto_login_cmccedu;
            }
            else if ("CMCC-WEB".equals(scanResult.SSID)) {
                isAutoLogin = mManager.getMperferce().auto_login_cmccweb;
            }

            switch (perlogin) {
            case 0: // 预登陆为已登录
                RunLogCat.i(tag, "1 预登陆为已登录 ConstantDefine.perLogin_logined");
                if (isClientLogined) {
                    RunLogCat.i(tag, "客户端已登陆");
                    // The client thinks it is logged in but the connection state says this SSID is
                    // not connected. The stored login is restored if Utils.isNeedReturnBack allows
                    // it. Otherwise the login is treated as made outside the client.
                    if (!mManager.getCmccState().getmConnState()
                            .isConnected(WLANSelectorActivity.this, scanResult.SSID)) {
                        String connectedSSID = WLANUtils.getConnectedAP(WLANSelectorActivity.this);

                        boolean isOrgSSid = mManager.getOrgSsidCache().containsKey(connectedSSID);
                        if (Utils.isNeedReturnBack(WLANSelectorActivity.this,
                                mManager.getCmccState(), mManager.getMperferce(), connectedSSID,
                                isOrgSSid, mManager.getOrgStateCache().get(connectedSSID))) {

                            mManager.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(
                                    connectedSSID, mManager.getMperferce(), isOrgSSid,
                                    mManager.getOrgStateCache().get(connectedSSID));
                        } else {
                            RunLogCat.i(tag, "没达到恢复条件 视为客户端外登录");
                            enterStatePageToShow(scanResult.SSID);
                        }

                    } else {
                        // 未异常断开 在线正常，进入状态页显示
                        RunLogCat.i(tag, "未异常断开 在线正常，进入状态页显示");
                        enterStatePageToShow(scanResult.SSID);
                    }
                } else {
                    RunLogCat.i(tag, "非客户端登陆");

                    // 只处理当前已连接的ap
                    String connectedSSID = WLANUtils.getConnectedAP(WLANSelectorActivity.this);
                    // Only the AP that is connected right now is handled. Clicking a different
                    // SSID in this state does nothing.
                    if (scanResult.SSID.equals(connectedSSID)) {
                        boolean isOrgSSid = mManager.getOrgSsidCache().containsKey(connectedSSID);
                        if (Utils.isNeedReturnBack(WLANSelectorActivity.this,
                                mManager.getCmccState(), mManager.getMperferce(), connectedSSID,
                                isOrgSSid, mManager.getOrgStateCache().get(connectedSSID))) {

                            RunLogCat.i(tag, "有历史登陆参数,进行恢复，进入状态页显示");
                            mManager.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(
                                    connectedSSID, mManager.getMperferce(), isOrgSSid,
                                    mManager.getOrgStateCache().get(connectedSSID));
                            enterStatePageToShow(scanResult.SSID);
                        } else {
                            RunLogCat.i(tag, "无历史登陆参数,客户端外登录");
                            // The "logged in another way" toast is not shown when the last open
                            // CMCC login type was FREE. The state page opens either way.
                            if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE != mCMCCManager
                                    .getMperferce().last_open_cmcc_login_type) {
                                ToastUtil.show(getApplicationContext(), "您已通过其他方式登录"
                                        + scanResult.SSID + ",可直接上网");
                            }
                            enterStatePageToShow(scanResult.SSID);
                        
                        }
                    }
                }
                break;
            // Results 1 and 2 share this path: the portal page is showing, so a client login flag
            // that still reads logged in is stale.
            case 2: // 预登陆为portal页面
            case 1:
                RunLogCat.i(tag, "2预登陆为portal页面");
                if (isClientLogined) {
                    // Stale flags are moved from the logged-in value to the next one: 11 to 12, 21
                    // to 22, 41 to 42, and 51 to 52. Org networks are written straight to the org
                    // cache, the provider and the background copy rather than to this map, so for
                    // them the map stays empty.
                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    RunLogCat.i(tag, "重置LoginState标志位");
                    if ("CMCC".equals(scanResult.SSID)) {
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state");
                        prefKeyValue.setValue(12);
                        updateMap.getUpdateList().add(prefKeyValue);
                    } else if ("CMCC-EDU".equals(scanResult.SSID)) {
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state");
                        prefKeyValue.setValue(22);
                        updateMap.getUpdateList().add(prefKeyValue);
                    } else if (Constant.CMCC_FREE.equals(scanResult.SSID)) { // 重置logingstate标志位
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state_free");
                        prefKeyValue.setValue(42);
                        updateMap.getUpdateList().add(prefKeyValue);
                    } else if (mManager.getOrgSsidCache().containsKey(scanResult.SSID)
                            && mManager.getOrgStateCache().get(scanResult.SSID) != null) {
                        mManager.getOrgStateCache().get(scanResult.SSID)
                                .setLogin_state(42);
                        CMCCProviderHelper.updateGovBusinessStatusBySsid(
                                getContentResolver(), mManager.getOrgStateCache().get(
                                        scanResult.SSID));
                        ((CMCCApplication) getApplication()).updateOrgForBackground(mManager
                                .getOrgStateCache().get(scanResult.SSID));
                    } else if ("CMCC-WEB".equals(scanResult.SSID)) { // 重置logingstate标志位
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state_web");
                        prefKeyValue.setValue(52);
                        updateMap.getUpdateList().add(prefKeyValue);
                    }
                    // Preferences are written only when an entry was added, so org networks and
                    // unmatched SSIDs cause no preference write.
                    if (updateMap.getUpdateList().size() > 0) {
                        ((CMCCApplication) getApplication()).updatePerferce(updateMap);
                    }
                }

                // Auto-login starts only when both the stored phone number and the stored password
                // for that SSID are non-empty. Otherwise nothing happens here and the code goes on
                // to the free/org check.
                if (isAutoLogin) {
                    RunLogCat.i(tag, "自动登录，进入状态页登陆");
                    if (scanResult.SSID.equals("CMCC")
                            && mManager.getMperferce().encrypted_phone_num_cmcc.length() != 0
                            && mManager.getMperferce().encrypted_password_cmcc.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmcc;
                        String password = mManager.getMperferce().encrypted_password_cmcc;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    } else if (scanResult.SSID.equals("CMCC-EDU")
                            && mManager.getMperferce().encrypted_phone_num_cmccedu.length() != 0
                            && mManager.getMperferce().encrypted_password_cmccedu.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmccedu;
                        String password = mManager.getMperferce().encrypted_password_cmccedu;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    }
                    else if ("CMCC-WEB".equals(scanResult.SSID)
                            && mManager.getMperferce().encrypted_phone_num_cmccweb.length() != 0
                            && mManager.getMperferce().encrypted_password_cmccweb.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmccweb;
                        String password = mManager.getMperferce().encrypted_password_cmccweb;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    }

                }

                // "Non-first use" means either a non-empty stored free phone number for CMCC_FREE,
                // or an org SSID for which isFirstTimeORG returns false. Only then does the video
                // or login flow start.
                if ((Constant.CMCC_FREE.equals(scanResult.SSID) && !""
                        .equals(mManager.getMperferce().encrypted_free_phone_num))
                        || (mManager.getOrgSsidCache().containsKey(scanResult.SSID) && !isFirstTimeORG(scanResult.SSID))) {
                    Utils.writeLog("free,org，非首次使用");
                    RunLogCat.i(tag, "free,org，非首次使用  ");
                    // The clicked network is kept in this field so the dialog and the handler
                    // steps that run later can find it.
                    onClickNetscanResult = scanResult;
                    if (!Constant.CMCC_FREE.equals(scanResult.SSID)) { // 非cmcc free需要单独处理．
                        // 非广东省的政企网络暂不支持
                        if (!"".equals(AuthenPortal.getProvinceByAcName())
                                && !"200".equals(AuthenPortal.getProvinceByAcName())) {
                            RunLogCat.i(tag, "政企，非广东省 ");
                            Utils.writeLog("政企，非广东省");

                            createDialogWithChoice(
                                    onClickNetscanResult.SSID,
                                    "很抱歉，您当前所在地区暂不支持该网络热点", true,
                                    WLANSelectorActivity.this.getString(R.string.yes),
                                    WLANSelectorActivity.this.getString(R.string.no), null).show();
                            return;
                        }
                    }

                    // The phone number comes from a different source for each kind: the CMCC free
                    // helper for free, and the org state entry for org. It stays "" when the org
                    // entry is missing.
                    FreeBizModule videoModule = null;
                    String phoneNum = "";
                    if (Constant.CMCC_FREE.equals(scanResult.SSID)) {
                        videoModule = mManager.getFreeBizModule();
                        phoneNum = Utils.getCMCCFreePhoneNum(mManager);
                    } else if (mManager.getOrgSsidCache().containsKey(scanResult.SSID)) {
                        videoModule = FreeBizLoader.getInstance()
                                .getVideo(getContentResolver(), this, scanResult.SSID);

                        GovBusinessStatusModule govModule = mManager.getOrgStateCache().get(
                                scanResult.SSID);
                        if (govModule != null) {
                            phoneNum = govModule.getPhone_num();
                        }
                    }

                    // The free-business parameters are stored on the shared state before choosing
                    // video or login, so both the video page and the message 11 path can read
                    // them.
                    if (videoModule != null) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("wlanacip", videoModule.getWlanacip());
                        map.put("wlanacname", videoModule.getWlanacname());
                        map.put("wlanuserip", videoModule.getWlanuserip());
                        map.put("resourceid", videoModule.getResouceid());
                        map.put("resourceCode", videoModule.getResourceCode());
                        map.put("activityCode", videoModule.getActivityCode());
                        map.put("imgFilePath", videoModule.getImgFilePath());
                        map.put("imgLink", videoModule.getImgLink());
                        map.put("adType", videoModule.getAdType());
                        map.put("ssid", scanResult.SSID);
                        mManager.getCmccState().setFreeBiz(map);
                    }

                    if (videoModule != null && videoModule.isVideoAd()) { // 有视频广告则进入播放页
                        Utils.writeLog("获取到视频数据，进行播放");
                        RunLogCat.i(tag, "获取到视频数据，进行播放  ");
                        Intent intent = new Intent(WLANSelectorActivity.this, VideoActivity.class);
                        Bundle bundle = new Bundle();
                        // Every extra falls back to "" on null, so the video page never gets a
                        // null string for these keys.
                        bundle.putString("resourceCode",
                                videoModule.getResourceCode() != null ? videoModule
                                        .getResourceCode() : "");
                        bundle.putString("activityCode",
                                videoModule.getActivityCode() != null ? videoModule
                                        .getActivityCode() : "");
                        bundle.putString("resourceId", videoModule.getResouceid() != null ? videoModule
                                .getResouceid() : "");
                        bundle.putString(
                                "videoPlayTime",
                                videoModule.getVidoPlayTime() != null ? videoModule
                                        .getVidoPlayTime() : "");
                        bundle.putString("wlanacname", videoModule.getWlanacname() != null ? videoModule
                                .getWlanacname() : "");
                        bundle.putString("wlanacip", videoModule.getWlanacip() != null ? videoModule
                                .getWlanacip() : "");
                        bundle.putString("wlanuserip", videoModule.getWlanuserip() != null ? videoModule
                                .getWlanuserip() : "");
                        bundle.putString("videoTitle", videoModule.getVidoTitle() != null ? videoModule
                                .getVidoTitle() : "");
                        bundle.putString("videoFilePath",
                                videoModule.getVideoFilePath() != null ? videoModule
                                        .getVideoFilePath() : "");
                        bundle.putString("phoneNum", phoneNum == null ? "" : phoneNum);
                        bundle.putString("ssid", videoModule.getSsid() != null ? videoModule
                                .getSsid() : "");
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The video page is started through the parent activity, so the result
                        // goes to the parent. This relies on the activity being hosted inside one.
                        getParent().startActivityForResult(intent, 0);
                    } else {
                        Utils.writeLog("未找到视频数据，进行登陆");
                        RunLogCat.i(tag, "未找到视频数据，进行登陆  ");
                        
                        // Message 11 asks the handler to go on with the login when no video ad is
                        // available.
                        mHandler.sendEmptyMessage(11);
                        
                    }
                }
                Utils.writeLog("异常？？ ssid=" + scanResult.SSID);
                RunLogCat.i(tag, "异常？？ ssid=" + scanResult.SSID);

        
                break;
            case 3: // 预登陆为漫游
                RunLogCat.i(tag, "3预登陆为漫游");

                // cmcc 或 cmcc-edu 重置漫游
                if (scanResult.SSID.equals("CMCC")) {
                    mManager.getCmccState().setRoaming(true);
                } else if (scanResult.SSID.equals("CMCC-EDU")) {
                    mManager.getCmccState().setPerLoginResult(-1);
                }

                // The same move from the logged-in value to the next one as in the portal case,
                // but without free and org entries.
                if (isClientLogined) { // 重置cmccs login state 标志位
                    RunLogCat.i(tag, "重置LoginState标志位");
                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    if ("CMCC".equals(scanResult.SSID)) {
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state");
                        prefKeyValue.setValue(12);
                        updateMap.getUpdateList().add(prefKeyValue);
                    } else if ("CMCC-EDU".equals(scanResult.SSID)) {
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state");
                        prefKeyValue.setValue(22);
                        updateMap.getUpdateList().add(prefKeyValue);
                    }
                    else if ("CMCC-WEB".equals(scanResult.SSID)) {
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("cmccs_login_state_web");
                        prefKeyValue.setValue(52);
                        updateMap.getUpdateList().add(prefKeyValue);
                    }

                    if (updateMap.getUpdateList().size() > 0) {
                        ((CMCCApplication) getApplication()).updatePerferce(updateMap);
                    }
                }

                if (isAutoLogin) {
                    RunLogCat.i(tag, "自动登录，进入状态页登陆");
                    if (scanResult.SSID.equals("CMCC")
                            && mManager.getMperferce().encrypted_phone_num_cmcc.length() != 0
                            && mManager.getMperferce().encrypted_password_cmcc.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmcc;
                        String password = mManager.getMperferce().encrypted_password_cmcc;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    } else if (scanResult.SSID.equals("CMCC-EDU")
                            && mManager.getMperferce().encrypted_phone_num_cmccedu.length() != 0
                            && mManager.getMperferce().encrypted_password_cmccedu.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmccedu;
                        String password = mManager.getMperferce().encrypted_password_cmccedu;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    }
                    else if ("CMCC-WEB".equals(scanResult.SSID)
                            && mManager.getMperferce().encrypted_phone_num_cmccweb.length() != 0
                            && mManager.getMperferce().encrypted_password_cmccweb.length() != 0) {
                        String phonenum = mManager.getMperferce().encrypted_phone_num_cmccweb;
                        String password = mManager.getMperferce().encrypted_password_cmccweb;
                        enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                "password_mode_static");
                    }

                }

                break;
            case -1: // 预登陆为异常，未知环境
            case 4:
            case 5:
                RunLogCat.i(tag, "4  预登陆为异常，未知环境");
                // In an unknown environment a client-side login is checked against the live
                // connection, the same way as in the logged-in case. If the restore is refused,
                // free and org networks that are past first use run getFreeOrgBaidu again.
                if (isClientLogined) {
                    RunLogCat.i(tag, "客户端已登陆");
                    if (!mManager.getCmccState().getmConnState()
                            .isConnected(WLANSelectorActivity.this, scanResult.SSID)) {
                        RunLogCat.i(tag, "异常断开过");
                        String connectedSSID = WLANUtils.getConnectedAP(WLANSelectorActivity.this);

                        boolean isOrgSSid = mManager.getOrgSsidCache().containsKey(connectedSSID);
                        if (Utils.isNeedReturnBack(WLANSelectorActivity.this,
                                mManager.getCmccState(), mManager.getMperferce(), connectedSSID,
                                isOrgSSid, mManager.getOrgStateCache().get(connectedSSID))) {
                            RunLogCat.i(tag, "异常恢复,进入状态页显示");
                            mManager.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(
                                    connectedSSID, mManager.getMperferce(), isOrgSSid,
                                    mManager.getOrgStateCache().get(connectedSSID));
                            enterStatePageToShow(scanResult.SSID);
                        } else {
                            RunLogCat.i(tag, "异常断开 缺没有参数？");

                            // Only free and org networks get the getFreeOrgBaidu retry. Other
                            // SSIDs end here with nothing further done.
                            if (Constant.CMCC_FREE.equals(scanResult.SSID)
                                    || mManager.getOrgSsidCache().containsKey(scanResult.SSID)) {
                                RunLogCat.i(tag, "free org异常断开 预登陆为未知环境，非首次使用，从新百度");
                                if ((Constant.CMCC_FREE.equals(scanResult.SSID) && !""
                                        .equals(mManager.getMperferce().encrypted_free_phone_num))
                                        || (isOrgSSid && !(isFirstTimeORG(scanResult.SSID)))) {
                                    onClickNetscanResult = scanResult;
                                    getFreeOrgBaidu();
                                }
                            }
                        }
                    } else {
                        RunLogCat.i(tag, "未异常断开 在线正常，进入状态页显示");
                        enterStatePageToShow(scanResult.SSID);
                    }
                } else {
                    RunLogCat.i(tag, "客户端未预登陆");
                    // With no client login, auto-login and the free/org check can both run for the
                    // same click. In practice they match different SSIDs, because free and org
                    // never have auto-login set.
                    if (isAutoLogin) {
                        RunLogCat.i(tag, "自动登录，进入状态页登陆");
                        if (scanResult.SSID.equals("CMCC")
                                && mManager.getMperferce().encrypted_phone_num_cmcc.length() != 0
                                && mManager.getMperferce().encrypted_password_cmcc.length() != 0) {
                            String phonenum = mManager.getMperferce().encrypted_phone_num_cmcc;
                            String password = mManager.getMperferce().encrypted_password_cmcc;
                            enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                    "password_mode_static");
                        } else if (scanResult.SSID.equals("CMCC-EDU")
                                && mManager.getMperferce().encrypted_phone_num_cmccedu.length() != 0
                                && mManager.getMperferce().encrypted_password_cmccedu.length() != 0) {
                            String phonenum = mManager.getMperferce().encrypted_phone_num_cmccedu;
                            String password = mManager.getMperferce().encrypted_password_cmccedu;
                            enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                    "password_mode_static");
                        }
                        else if ("CMCC-WEB".equals(scanResult.SSID)
                                && mManager.getMperferce().encrypted_phone_num_cmccweb.length() != 0
                                && mManager.getMperferce().encrypted_password_cmccweb.length() != 0) {
                            String phonenum = mManager.getMperferce().encrypted_phone_num_cmccweb;
                            String password = mManager.getMperferce().encrypted_password_cmccweb;
                            enterStatePageToLogin(scanResult.SSID, phonenum, password,
                                    "password_mode_static");
                        }
                    }

                    // 预登陆还为非客户端登陆的情况，如果是free org 非首次使用等效于autologin.
                    if ((Constant.CMCC_FREE.equals(scanResult.SSID) && !""
                            .equals(mManager.getMperferce().encrypted_free_phone_num))
                            || (mManager.getOrgSsidCache().containsKey(scanResult.SSID) && !(isFirstTimeORG(scanResult.SSID)))) {
                        Utils.writeLog("free,org，非首次使用 2");
                        RunLogCat.i(tag, "free,org，非首次使用 2  ");
                        onClickNetscanResult = scanResult;
                        getFreeOrgBaidu();
                    } else {
                        Utils.writeLog("异常？？ ssid=" + scanResult.SSID
                                + " mManager.getMperferce().encrypted_free_phone_num="
                                + mManager.getMperferce().encrypted_free_phone_num);
                        RunLogCat.i(tag, "异常？？ ssid=" + scanResult.SSID
                                + " mManager.getMperferce().encrypted_free_phone_num="
                                + mManager.getMperferce().encrypted_free_phone_num);
                    }

                }
                break;
            default:
                break;
            }
        }
       
    }

    /**
     * Set just before the dialog or getFreeOrgBaidu steps. Those later steps read the clicked
     * network from here instead of from a parameter.
     */
    private MScanResultModule onClickNetscanResult = null;

    private String phoneNum;

    private CMCCManager mManager;

}
