/*
 * Runs a one-shot background pre-login and records its outcome in a state field that is read
 * through getState. preLogin moves the state from idle to fetching, starts a thread that calls
 * PortalAuthenticator.authenticate, maps the result to success, empty or failed, and passes the
 * raw result to CMCCService. In any state other than idle preLogin returns at once, so a new
 * attempt needs clearState first.
 */
package com.chinamobile.cmccwifi.business;

import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCService;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.network.LoginRequest;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

public class FreeBaiduStateHelper {
    /**
     * State codes; only STATE_IDLE lets preLogin start, and the three result codes hold until
     * clearState.
     */
    public static int STATE_SUCCESS = 1;
    public static int STATE_EMPTY = 2;
    public static int STATE_FAILED = 3;
    public static int STATE_IDLE = 4;
    public static int STATE_FETCHING = 5;

    private static FreeBaiduStateHelper instance;
    private String tag;
    private int state;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards; the
     * public constructor can still make separate instances, each with its own state.
     */
    public static FreeBaiduStateHelper getInstance() {
        if (instance == null) {
            instance = new FreeBaiduStateHelper();
        }
        return instance;
    }

    public FreeBaiduStateHelper() {
        tag = "FreeBaiduStateHelper";
        state = STATE_IDLE;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns to idle, the only state from which preLogin starts another attempt.
     */
    public void clearState() {
        LogUtil2.logInfo(tag, "clearState()");
        state = STATE_IDLE;
    }

    public void preLogin(final CMCCService service, final CMCCState cmccState, final PerferceConfiger configer, final String usersub) {
        try {
            if (state == STATE_FETCHING) {
                LogUtil2.logInfo(tag, "正在获取state=" + state);
                return;
            } else if (state == STATE_SUCCESS || state == STATE_EMPTY ||
                    state == STATE_FAILED) {
                LogUtil2.logInfo(tag, "已完成state=" + state);
                CmccWifiUtils.logMessage("已完成state=" + state);
                return;
            }
            // Set before the thread starts, so a second preLogin call made meanwhile returns at
            // the fetching check.
            state = STATE_FETCHING;
            new Thread(new Runnable() {
                public void run() {
                    LogUtil2.logInfo("预登录线程", "预登录尝试");
                    CmccWifiUtils.logMessage("预登录线程  预登录尝试 ");
                    PortalAuthenticator authenticator = PortalAuthenticator.getInstance(service.getBackgroudWlanStateChangeTool());
                    LoginRequest request = new LoginRequest();
                    int preloginResult = authenticator.authenticate(request, configer.judgeRoaming);
                    CmccWifiUtils.logMessage("预登录线程  " + preloginResult);
                    // Result -1 maps to failed, 0 to empty and 1 to 4 to success; e.g. 3 gives
                    // STATE_SUCCESS. Any other value leaves the state at fetching, so later
                    // preLogin calls return early until clearState.
                    switch (preloginResult) {
                        case -1:
                            state = STATE_FAILED;
                            break;
                        case 0:
                            state = STATE_EMPTY;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            state = STATE_SUCCESS;
                            break;
                        default:
                            break;
                    }
                    // Called for every result, unmapped ones included, with the raw value and the
                    // free SSID constant.
                    service.perLoginFinishStateUpdate(preloginResult, Constant.freeSsid);
                    LogUtil2.logError(tag, "返回免费推送消息 state=" + state);
                    CmccWifiUtils.logMessage(tag + "返回免费推送消息 state=" + state);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
