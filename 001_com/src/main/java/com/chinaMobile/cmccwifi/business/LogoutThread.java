/*
 * Runs a CMCC logout on a background thread. The run method chooses between the manager's ordinary
 * and roaming logout, based on the manager's roaming state and on the SSID index. It then logs the
 * outcome and notifies the listener, if there is one.
 */
package com.chinamobile.cmccwifi.business;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.callback.LoadListener;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.RoamingTools;

/**
 * 异步执行下线请求的线程
 */
public class LogoutThread extends Thread {
    private CMCCManager dataInvoke;
    private String ssodindex;
    private CMCCApplication app;
    private LoadListener mLoadListener;

    /**
     * The listener may be null, in which case run skips every callback.
     */
    public LogoutThread(LoadListener loadListener, CMCCManager dataInvoke, CMCCApplication app, String ssodindex) {
        if (loadListener != null) {
            mLoadListener = loadListener;
        }

        this.dataInvoke = dataInvoke;
        this.app = app;

        this.ssodindex = ssodindex;


    }


    @Override
    public void run() {
        boolean logoutSuccess;
        // The ordinary logout is used only when the manager reports no roaming and the SSID index
        // is not a roaming one. Either condition alone selects roamLogout.
        if (!dataInvoke.getCmccState().isRoaming() && !RoamingTools.isRoamingSsid(ssodindex)) {
            logoutSuccess = dataInvoke.logout(app, ssodindex);
        } else {
            logoutSuccess = dataInvoke.roamLogout(app, ssodindex);
        }

        if (logoutSuccess) {
            CmccWifiUtils.logMessage("CMCC logout success!");
            if (mLoadListener != null) {
                mLoadListener.onLoadStart();
            }
        } else {
            CmccWifiUtils.logMessage("CMCC logout failed!");
            if (mLoadListener != null) {
                mLoadListener.onLoadEnd();
            }
        }
    }

}
