/*
 * Runs a three-step account-deletion screen driven by currentStep: 0 shows a reading hint, 1 a
 * confirmation panel, and 2 the result. onCreate prepares the delete-request parameters on the
 * ShareRequestSender up front. startLogout later sends the request through that same instance and
 * waits for an ApiClient callback. A return code of 0 moves to step 2 and runs finishLogout.
 * finishLogout releases the single sign-on helper, marks the logout in preferences, wipes
 * account-related local data and broadcasts a change action. Any other result, or an error, only
 * dismisses the progress dialog and logs, leaving the current step shown.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.UserAccountDelResponseBean;
import com.chinamobile.cmccwifi.business.ShareRequestSender;
import com.chinamobile.cmccwifi.business.UmcAuthHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.c.ResultHolders.UnusedResultHolder;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.api.ApiClient;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.AppConfigHelper;
import com.chinamobile.cmccwifi.utils.CacheCleaner;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import org.greenrobot.eventbus.EventBus;

public class AccountLogoutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created once in onCreate. buildParams is called on it before any click can reach
     * startLogout's sendRequest.
     */
    private ShareRequestSender accountBusiness;
    private LinearLayout bottomLayout;
    private TextView cancelButton;
    private TextView logoutButton;
    private View confirmResultButton;
    /**
     * Only 0, 1 and 2 are given meaning by showStep. handleBack reads this value to decide between
     * stepping back and closing.
     */
    private int currentStep;
    private TextView logoutText;
    /**
     * A new dialog is created on each startLogout. The success and error paths dismiss whichever
     * one was created last.
     */
    private ProgressDialogFragment progressDialog;
    private TextView confirmButton;
    private View titleBack;
    private View readHintStep;
    private View confirmingStep;
    private View resultStep;
    private TextView logoutSuccessHint;
    private TextView confirmPhoneHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.activity_accout_loginout);
        assignViews();
        initBackBtn();
        setClickListeners();
        // Must exist before sendDeleteAccountRequest runs two lines below, which calls buildParams
        // on it.
        accountBusiness = new ShareRequestSender();
        currentStep = 0;
        showStep(currentStep);
        sendDeleteAccountRequest();
    }

    private void sendDeleteAccountRequest() {
        TelephonyManager tm = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
        // Reads the stored account JSON. If it is missing or cannot be parsed into a CMCCEntity,
        // phoneNum stays null and is passed on as null.
        String data = SharedPrefs.getEncryptedString(this, "sp_key_account_info", "");
        CMCCEntity cMcEntity = JsonUtils.fromJson(data, CMCCEntity.class);
        String phoneNum = null;
        String imei = CmccWifiUtils.getImei(tm);
        if (cMcEntity != null) {
            phoneNum = cMcEntity.getKey();
        }
        LogUtil2.logInfo("Accountlogout", "phoneNum=" + phoneNum + ",imei=" + imei);
        // Only prepares the request. Nothing is sent until startLogout calls sendRequest.
        accountBusiness.buildParams(this, phoneNum, imei);
    }

    /**
     * Hides all three panels first, so exactly one is visible afterward for steps 0 to 2. Any
     * other value leaves all of them hidden.
     */
    void showStep(int step) {
        readHintStep.setVisibility(View.GONE);
        confirmingStep.setVisibility(View.GONE);
        resultStep.setVisibility(View.GONE);
        switch (step) {
            case 0:
                readHintStep.setVisibility(View.VISIBLE);
                break;
            case 1:
                getWallNumber();
                confirmingStep.setVisibility(View.VISIBLE);
                break;
            case 2:
                getWallNumber();
                resultStep.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void assignViews() {
        super.assignViews();
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        logoutButton = (TextView) findViewById(R.id.btn_logout);
        confirmButton = (TextView) findViewById(R.id.btn_result_confirm);
        titleBack = findViewById(R.id.title_back);
        // confirmButton and confirmResultButton both look up btn_result_confirm, so they point to
        // the same view.
        confirmResultButton = findViewById(R.id.btn_result_confirm);
        logoutText = ((TextView) findViewById(R.id.account_logout_text));
        readHintStep = findViewById(R.id.step_read_hint);
        confirmingStep = findViewById(R.id.step_confirming);
        confirmPhoneHint = (TextView) findViewById(R.id.confirm_phone_hint);
        resultStep = findViewById(R.id.step_res);
        logoutSuccessHint = ((TextView) findViewById(R.id.hint_logout_success));
        logoutText.setText(Html.fromHtml(getResources().getString(R.string.account_logout_hint)));
    }

    private void setClickListeners() {
        bottomLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleBack.setOnClickListener(this);
    }

    /**
     * Tapping the bottom area is the only way into step 1. The logout button sends the request and
     * the result button closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom:
                showReadme();
                break;
            case R.id.btn_cancel:
                cancelLogout();
                break;
            case R.id.btn_logout:
                startLogout();
                break;
            case R.id.btn_result_confirm:
                onLogoutSuccessConfirmed();
                break;
            case R.id.title_back:
                handleBack();
                break;
        }
    }

    private void handleBack() {
        // In step 1, back returns to step 0 rather than closing. In steps 0 and 2 it finishes the
        // activity.
        if (currentStep == 1) {
            cancelLogout();
        } else {
            finish();
        }
    }

    private void onLogoutSuccessConfirmed() {
        CommonHelper.getInstance().recordEvent(this, "logout_success", "", null);
        finish();
    }

    /**
     * Shows a progress dialog, then sends the request prepared in onCreate. The dialog is
     * dismissed in each of the three outcome paths below.
     */
    private void startLogout() {
        CommonHelper.getInstance().recordEvent(this, "logout_click", "", null);
        progressDialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        getWallNumber();
        args.putString("tips", String.format("正在为您注销!"));
        progressDialog.setArguments(args);
        // An empty fragment tag is used, so the dialog can only be reached through the
        // progressDialog field.
        progressDialog.show(getSupportFragmentManager(), "");
        accountBusiness.sendRequest(this, new ApiClient.ResultCallback<UserAccountDelResponseBean>() {
            @Override
            protected void onSuccess(final UserAccountDelResponseBean responseBean) {
                // Only return code 0 counts as success; any other code dismisses the progress
                // dialog and just logs.
                if (responseBean.getResponseHeader().getReturnCode() == 0) {
                    // A post with zero delay queues the work on the view's UI-thread message queue
                    // instead of running it inline inside the callback.
                    bottomLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The result panel is shown before local data is cleared, so the wall
                            // number lookup in showStep still runs against the pre-logout state.
                            currentStep = 2;
                            showStep(currentStep);
                            finishLogout();
                            // The manager is captured as final so the anonymous thread below can
                            // use it.
                            final CMCCManager cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
                            //上报事件
                            new Thread() {
                                @Override
                                public void run() {
                                    // The visit-event upload runs on a new thread, so the UI
                                    // runnable continues to the dismiss without waiting for it.
                                    cmccManager.uploadVisitEvent("wlan.example:7443", AccountLogoutActivity.this, 2);
                                }
                            }.start();
                            progressDialog.dismiss();
                        }
                    }, 0);
                } else {
                    progressDialog.dismiss();
                    LogUtil2.logInfo("Accountlogout", "deluseraccount" + " fail" + ":code=1");
                }
            }

            @Override
            protected void onError(String message) {
                progressDialog.dismiss();
                LogUtil2.logInfo("Accountlogout", "deluseraccount" + " fail");
            }
        });
    }

    // 清除账户相关的数据
    private void clearLocalData() {
        // Removes the account preferences and several per-user preference keys, blanks the stored
        // mail number, and clears caches.
        AccountProvider.getInstance(this).clearAllAccountPrefs(this);
        SharedPrefs.removePreference(this, "isShowWlanFirst");
        SharedPrefs.removePreference(this, "SDK_checkResultInfo");
        SharedPrefs.removePreference(this, "managerDetailWlanUrl");
        SharedPrefs.removePreference(this, "managerDetailLoadingTime");
        SharedPrefs.removePreference(this, "is_show_bv_mail_num");
        SharedPrefs.removePreference(this, "cmcc_token");
        SharedPrefs.removePreference(this, "is_verify");
        SharedPrefs.putEncryptedString(this, "sp_key_mail_num", "");
        CacheCleaner.clean(this);

        // After the wipe, the current wall number (when it is found) and three fixed keys are
        // added as excluded keys on the shared config helper.
        AppConfigHelper appConfigHelper = CMCCApplication.sharedApp.getAppConfigHelper();
        CMCCManager cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        if (cmccManager != null) {
            String phoneNum = CommonHelper.getInstance().getWallNumber(this, cmccManager);
            if (phoneNum != null) {
                appConfigHelper.addExcludedKey(phoneNum);
            }
        }
        appConfigHelper.addExcludedKey("showWlanUrlNull");
        appConfigHelper.addExcludedKey("wlanTimeException");
        appConfigHelper.addExcludedKey("key is upload device");

        SharedPreferences.Editor editor = getSharedPreferences(
                "managerset_preference", MODE_PRIVATE).edit();
        editor.remove("num_attribution");
        // commit writes synchronously. The num_attribution removal is on disk before the event
        // below is posted.
        editor.commit();
        // Subscribers to this event type are notified that the account data has been cleared.
        EventBus.getDefault().post(new UnusedResultHolder());
    }

    /**
     * The order is fixed: the SSO helper is released and the logout flag is set before local data
     * is wiped. The broadcast goes out last, so receivers see the cleared state.
     */
    private void finishLogout() {
        UmcAuthHelper.getInstance(this).releaseSsoHelper(this);
        SharedPrefs.putBoolean(this, "sp_key_logout", true);
        clearLocalData();
        Intent intent = new Intent();  //Itent就是我们要发送的内容
        // Listeners registered for this action are told that account information changed.
        intent.setAction("ACTION_CHANGE_MYIFO");
        sendBroadcast(intent);   //发送广播
    }

    private String getWallNumber() {
        CMCCApplication app = (CMCCApplication) this.getApplication();
        CMCCManager cmccManager = app.getCmccManager();

        return CommonHelper.getInstance().getWallNumber(this, cmccManager);
    }

    /**
     * Returns to step 0 and records a cancel event. It is used by both the cancel button and back
     * in step 1.
     */
    private void cancelLogout() {
        currentStep = 0;
        CommonHelper.getInstance().recordEvent(this, "logout_cancel", "", null);
        showStep(currentStep);
    }

    /**
     * Enters step 1 and records a readme event.
     */
    private void showReadme() {
        currentStep = 1;
        CommonHelper.getInstance().recordEvent(this, "logout_readme", "", null);
        showStep(currentStep);
    }
}
