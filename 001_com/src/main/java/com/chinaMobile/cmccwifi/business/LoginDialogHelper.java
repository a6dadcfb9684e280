/*
 * Decides whether to stop before an action that needs the network and a login: it shows a
 * no-internet tip, or opens LoginActivity when no phone number is known. The constructor takes the
 * CMCCManager from the application and records whether a SIM is ready.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.LoginActivity;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.ToastUtil;

public class LoginDialogHelper {
    private FragmentActivity activity;
    private CMCCManager manager;
    /**
     * Static, so each construction overwrites it for all instances.
     */
    private static boolean isCmccSim = false;

    public LoginDialogHelper(FragmentActivity activity) {
        this.activity = activity;
        CMCCApplication app = (CMCCApplication) activity.getApplication();
        this.manager = app.getCmccManager();
        TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        isCmccSim = CmccWifiUtils.isSimReady(tMgr);
    }

    /**
     * Returns true when the caller should stop. A false result from
     * NetworkLoginHelper.needsReLogin shows the score_no_internet tip; otherwise an empty phone
     * number starts LoginActivity for a result with request code 0. It returns false only when a
     * phone number exists and needsReLogin returned true.
     */
    public boolean needShowDialog(int id) {
        String phoneNum = CommonHelper.getInstance().getWallNumber(activity, manager);
        LogUtil2.logInfo("isNeedShowDialog", "phoneNum = " + phoneNum);
        if (!NetworkLoginHelper.needsReLogin(activity, manager, false)) {
            ToastUtil.showShortTip(activity, activity.getString(R.string.score_no_internet));
            return true;
        } else if (TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent, 0);
            return true;
        }
        return false;
    }

    public class ResultHolder {
        public int value;
    }
}
