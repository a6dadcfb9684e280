/*
 * Drives the login form for the selected Wi-Fi network: it binds widgets from an inflated layout,
 * fills the phone and password fields from in-memory caches, stored accounts or saved preferences,
 * and switches between static and dynamic password modes. Three network cases are handled
 * throughout: SSID "CMCC" when neither the scan result nor the manager's state is roaming, SSID
 * "CMCC-EDU", and the roaming case. Dynamic-password requests and password retrieval run their
 * blocking manager calls on new threads and post dialogs back through mHandler. Typed values are
 * cached in fields and written to preferences when a field loses focus or a checkbox is clicked.
 * The constructor runs initView, and updateView must set curScanResult before the listeners act or
 * a static-mode switch runs.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.WLANSelectorActivity;
import com.chinamobile.cmccwifi.business.NetworkUtil;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.NetworkManager;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Never draws anything itself; it holds the state of the form it was given and serves as the
 * OnGestureListener for both edit-field GestureDetectors, whose onScroll and onFling results
 * decide which touches are swallowed.
 */
public class CmccLoginView extends View implements GestureDetector.OnGestureListener {
    /**
     * PHONE_NUM, PASSWORD and DONE are the only values focusEdit ever gets, so the code compares
     * them by reference with == rather than equals.
     */
    static final String PHONE_NUM = "phoneNum";
    static final String PASSWORD = "password";
    static final String DONE = "done";
    private Activity mActivity;
    private Button login;
    private EditText phoneNum;
    private EditText password;
    private LinearLayout roamExpensesLayout;
    private CheckBox remeberPwd;
    private CheckBox autoLogin;
    private TextView autoText;
    private TextView retrievePassword;
    private TextView dynamicPassword;
    private TextView textPasswordMode;
    private TextView register;
    private LinearLayout bottomLayout;
    private TextView roam_expenses;
    /**
     * cmcc_phonenum, cmcc_password and cmcc_dynamic_password are the in-memory values for the
     * non-roaming CMCC network; null means "not loaded yet, fall back to preferences", while ""
     * means the user cleared them and updateView shows an empty field.
     */
    private String cmcc_phonenum;
    private String cmcc_password;
    private String cmcc_dynamic_password;
    /**
     * In-memory number and password for CMCC-EDU, with the same null-versus-empty meaning as the
     * CMCC fields above.
     */
    private String cmccedu_phonenum;
    private String cmccedu_password;
    private LinearLayout checkboxLayout;
    private Button phone_clear;

    private Button password_clear;
    private GestureDetector passGestureScanner;
    private GestureDetector phoneGestureScanner;
    private SmsReceiver mSmsReceiver;

    // record the last time(the timestamp showed in system) for requesting Dynamic
    // Password
    private long lastDynamicPasswordTime = 0;
    // record the focus edittext.
    private String focusEdit = DONE;
    /**
     * Obtained once in the constructor; also holds the shared state (dynamic password timestamp,
     * roaming flag) that outlives this view.
     */
    private CMCCManager mManager;
    /**
     * Login mode for the CMCC network; it survives updateView calls, so returning to CMCC restores
     * the mode the user last picked.
     */
    private int cmccloginMode = ConstantDefine.MODE_STATIC_PWD;
    /**
     * Remember-password choices per network case; they start checked, and the remember checkbox's
     * click handler updates the one for the current network.
     */
    private boolean isRemeberPwdCmcc = true;
    private boolean isRemeberPwdEdu = true;
    private boolean isRemeberPwdRoam = true;
    /**
     * Auto-login choices per network; false here means "use the preference value", so only a true
     * in-memory value overrides the saved setting in updateView.
     */
    private boolean isAutoLoginCmcc = false;
    private boolean isAutoLoginEdu = false;
    /**
     * Shared by requestPassword and retrievePassword; each run overwrites it, and its posted
     * callbacks dismiss whatever dialog the field holds at that moment.
     */
    private Dialog progressDialog;
    /**
     * Bound to the thread that constructs the view; worker threads post every UI update through it
     * because widgets may only be touched on that thread.
     */
    private Handler mHandler = new Handler();
    // the cuurent select scanResult.
    private MScanResultModule curScanResult;
    private static final String TAG = CmccLoginView.class.getSimpleName();

    /**
     * The activity must be a WLANSelectorActivity whose application is a CMCCApplication,
     * otherwise the casts throw; mManager is set before initView so the listeners created there
     * can use it.
     */
    public CmccLoginView(Activity context, View view) {
        super(context);
        this.mActivity = context;
        this.mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication()).getCMCCManager();
        initView(view);
    }

    /**
     * Returns ConstantDefine.MODE_STATIC_PWD or MODE_RANDOM_PWD as last set by switchUIForCMCC or
     * resetInputValue.
     */
    public int getCurrentMode() {
        return this.cmccloginMode;
    }

    /**
     * Records the mode and reshapes the form. Dynamic mode shows the "get dynamic password" link,
     * hides retrieval and the checkboxes, and empties the password. Static mode masks the password
     * again and reloads a stored account: slot 1 for non-roaming CMCC, slot 3 for CMCC-EDU. The
     * static branch dereferences curScanResult, so it must only run after updateView has set it.
     */
    public void switchUIForCMCC(int code) {
        this.cmccloginMode = code;
        if (code == ConstantDefine.MODE_RANDOM_PWD) {
            textPasswordMode.setText(R.string.static_pwd_back);
            dynamicPassword.setVisibility(View.VISIBLE);
            retrievePassword.setVisibility(View.GONE);
            checkboxLayout.setVisibility(View.INVISIBLE);
            password.setHint(R.string.tip_pwd_ramdon);
            // The static password is cleared before the mask is removed on the next line, so a
            // saved password is never shown in plain text.
            password.setText("");
            // Dynamic passwords are shown unmasked; SingleLineTransformationMethod only keeps the
            // text on one line.
            password.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        } else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            textPasswordMode.setText(R.string.dynamic_password2);
            dynamicPassword.setVisibility(View.GONE);
            retrievePassword.setVisibility(View.VISIBLE);
            checkboxLayout.setVisibility(View.VISIBLE);
            password.setHint(R.string.tip_pwd);
            // Non-roaming CMCC requires both the scan result and the manager's state to report no
            // roaming; a stored account found here replaces both the caches and the field
            // contents.
            if (("CMCC".equals(curScanResult.SSID) && !curScanResult.isRoaming()) && !this.mManager.getCmccState().isRoaming() ) {
                Account mAccount = AccountHelper.getInstance(mActivity).getAccount(1);
                if (mAccount != null) {
                    cmcc_phonenum = mAccount.getName();
                    cmcc_password = mAccount.getPwd();
                    phoneNum.setText(cmcc_phonenum);
                    password.setText(cmcc_password);
                }
            } else if ("CMCC-EDU".equals(curScanResult.SSID)) {

                // A stored CMCC-EDU account overwrites the EDU caches and fields; with no account
                // the fields keep whatever updateView put there.
                Account mAccount = AccountHelper.getInstance(mActivity).getAccount(3);
                if (mAccount != null) {
                    cmccedu_phonenum = mAccount.getName();
                    cmccedu_password = mAccount.getPwd();
                    password.setText("");
                    phoneNum.setText(cmccedu_phonenum);
                    password.setText(cmccedu_password);
                }
            }

            // Leaving dynamic mode drops the cached one-time password, so a later switch back to
            // dynamic mode starts empty.
            cmcc_dynamic_password = null;
        }
    }

    /**
     * request dynamic password.
     */
    private void preformDynamicPassword() {
        // Validates the phone field and enforces a 60-second gap between requests before calling
        // requestPassword with the trimmed number.
        cmcc_phonenum = phoneNum.getText().toString();
        if (cmcc_phonenum == null || cmcc_phonenum.length() == 0) {
            // Dialogs are built on the parent activity returned by getParent(), which this code
            // uses for all its dialogs.
            Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                    mActivity.getString(R.string.tips), mActivity.getString(R.string.alert_phone_empty), true,
                    mActivity.getString(R.string.ok), null, null).show();
            phoneNum.requestFocus();
        } else {
            cmcc_phonenum = cmcc_phonenum.trim();
            // The timestamp lives in the manager's CMCC state, so the throttle also covers
            // requests made before this view was created.
            lastDynamicPasswordTime = mManager.getCmccState().getLastDynamicPasswordTime();
            // Example: a request stored at time T and a tap at T+45000 ms gives 45000 < 60000, so
            // a toast is shown and nothing is sent; at T+61000 ms the request goes ahead. A stored
            // value of 0 means no earlier request and skips the check.
            if (lastDynamicPasswordTime != 0
                    && (System.currentTimeMillis() - lastDynamicPasswordTime) < 60000L) {
                ToastUtil.showLongTip(mActivity, mActivity.getString(R.string.can_not_get_dynamic_password));
                return;
            }
            requestPassword(cmcc_phonenum);
        }
    }

    /**
     * request dynamic password.
     *
     * @param phone the phone number in login view.
     */
    private void requestPassword(final String phone) {
        // Only allowed while connected to the "CMCC" network; otherwise an informational dialog is
        // shown and no thread starts.
        if (Utils.isCMCCConnected(mActivity, "CMCC")) {
            // Reports the event "getDynamicPassword" through the manager before the progress
            // dialog appears.
            mManager.mobclickAgentOnEvent(mActivity, "getDynamicPassword", null);
            progressDialog = Utils.createProgressDialog(((WLANSelectorActivity) mActivity).getParent(),
                    mActivity.getString(R.string.reacquired_password_title),
                    mActivity.getString(R.string.request_dynamic_password), null, null);
            progressDialog.show();
            // mManager.getPassword blocks, so it runs on a new thread; each outcome posts a
            // Runnable to mHandler that first dismisses the progress dialog, then shows a result
            // dialog.
            Thread th = new Thread() {
                @Override
                public void run() {
                    // Result codes as this method handles them: 1 is success, 0 makes the user see
                    // the "already connected" message, and any other value is treated as failure.
                    int value = mManager.getPassword(phone);
                    if (value == 1) {
                        // save the timestamp(which is showed in the system and could be
                        // changed by user) when requesting dynamic password.
                        mManager.getCmccState().setLastDynamicPasswordTime(System.currentTimeMillis());
                        // Records that the last password was obtained for "CMCC" with "Open",
                        // alongside the timestamp that feeds the 60-second check in
                        // preformDynamicPassword.
                        mManager.getCmccState().setLastObtainPasswrodSsid("CMCC", "Open");
                        RunLogCat.i(TAG, "get password success");
                        Utils.writeLog("requestPassword " + " get password success");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // If the requested number equals the device's stored number a
                                // generic success message is shown; otherwise the message names
                                // the number the password was sent to.
                                String mLocalPhone = mManager.getMperferce().my_phone_number;
                                if (mLocalPhone != null && phone != null && mLocalPhone.equals(phone)) {
                                    Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                                            mActivity.getString(R.string.reacquired_password_title),
                                            mActivity.getString(R.string.success_get_password), false,
                                            mActivity.getString(R.string.ok), null, null).show();
                                } else {

                                    Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                                            mActivity.getString(R.string.reacquired_password_title),
                                            mActivity.getString(R.string.success_get_password2).replace("$phoneNumber",
                                                    phone),
                                            false, mActivity.getString(R.string.ok), null, null).show();
                                }
                            }
                        });
                    } else if (value == 0) {
                        Utils.writeLog("requestPassword " + " Already loginned");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                                        mActivity.getString(R.string.reacquired_password_title),
                                        mActivity.getString(R.string.connectAlready), true,
                                        mActivity.getString(R.string.ok), null, null).show();
                            }
                        });
                    } else {
                        RunLogCat.i(TAG, "get password failed");
                        Utils.writeLog("requestPassword " + " get password failed");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // The error text is chosen in three steps: the resource id mapped
                                // from the portal response, else the response's own message, else
                                // the generic error_password999 string. Example: a response with
                                // no mapped id (-1) and message "X" shows "X".
                                final PortalResponseObj cmccresObj = mManager.getCmccresObj();
                                int resId = ErrorMessagesModule.getPwdErrorMessage(cmccresObj);
                                final String eMsg;
                                if (resId != -1) {
                                    eMsg = mActivity.getString(resId);
                                } else if (cmccresObj.getMsg() != null) {
                                    eMsg = cmccresObj.getMsg();
                                } else {
                                    eMsg = mActivity.getString(R.string.error_password999);
                                }

                                // The failure is logged with action "APPLYPWD" and a timestamp
                                // formatted as yyyy-MM-dd HH:mm:ss, then uploaded before the retry
                                // dialog appears.
                                ErrorLogModule log = new ErrorLogModule(cmccresObj, eMsg, "APPLYPWD",
                                        Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                                ErrorLogModule.uploadErrorLog(mActivity, mManager, log);
                                // The retry dialog is skipped when the parent activity is closing,
                                // since a dialog cannot be attached to a finishing window.
                                if (!((WLANSelectorActivity) mActivity).getParent().isFinishing()) {
                                    Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                                            mActivity.getString(R.string.reacquired_password_title), eMsg, true,
                                            mActivity.getString(R.string.reacquired),
                                            mActivity.getString(R.string.cancel), new OnButtonClickListener() {
                                                @Override
                                                public void onOKClicked() {
                                                    // A retry calls requestPassword directly, so it
                                                    // checks the CMCC connection again but bypasses the
                                                    // 60-second check in preformDynamicPassword.
                                                    requestPassword(phone);
                                                }

                                                @Override
                                                public void onCancelClicked() {

                                                }
                                            }).show();
                                }
                            }
                        });
                    }
                }
            };
            th.start();
        } else {
            // Shown when the device is not on the CMCC network.
            Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                    mActivity.getString(R.string.tips),
                    mActivity.getString(R.string.error_cmcc_disconnected2), true, mActivity.getString(R.string.ok),
                    null, null).show();
        }
    }

    /**
     * retrieve password
     */
    private void retrievePassword() {
        // A result of -1 from NetworkUtil.isNetworkAvailable means no usable network, and no
        // request is made.
        if (NetworkUtil.isNetworkAvailable(mActivity) == -1) {
            Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                    mActivity.getString(R.string.tips), mActivity.getString(R.string.no_available_network), true,
                    mActivity.getString(R.string.ok), null, null).show();
        } else {
            // The number is trimmed before the emptiness check, so a field holding only spaces
            // counts as empty.
            final String mUserName = phoneNum.getText().toString().trim();
            if (mUserName == null || mUserName.length() == 0) {
                Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                        mActivity.getString(R.string.password_retrieve_title),
                        mActivity.getString(R.string.alert_phone_empty), true, mActivity.getString(R.string.ok), null,
                        null).show();
            } else {
                // Reports the event "findPassword" through the manager before the blocking call.
                mManager.mobclickAgentOnEvent(mActivity, "findPassword", null);
                progressDialog = Utils.createProgressDialog(((WLANSelectorActivity) mActivity).getParent(),
                        mActivity.getString(R.string.password_retrieve_title),
                        mActivity.getString(R.string.request_password), null, null);
                // Any exception from showing the progress dialog is ignored so the request still
                // starts.
                try {
                    progressDialog.show();
                } catch (Exception e) {
                }
                Thread th = new Thread() {
                    public void run() {
                        final int code;
                        // The blocking retrieval call passes the trimmed number, the fixed type
                        // "02" and the service URL from preferences; a code of 0 is success and
                        // any other code is an error.
                        code = mManager.retrievePassword(mUserName, "02", mManager.getMperferce().wlanservice_url);
                        if (code == 0) {
                            // save the timestamp(which is showed in the system and could be
                            // changed by user) when requesting password success.
                            mManager.getCmccState().setLastRetrievePasswordTime(System.currentTimeMillis());
                            mManager.getCmccState().setLastObtainPasswrodSsid("CMCC", "Open");
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    final TelephonyManager mTelephonyManager = (TelephonyManager) mActivity
                                            .getSystemService(Context.TELEPHONY_SERVICE);
                                    String mLocalPhone = mManager.getMperferce().my_phone_number;
                                    // As in requestPassword, the message names the number only
                                    // when it differs from the device's stored number.
                                    if (mLocalPhone != null && mUserName != null && mLocalPhone.equals(mUserName)) {
                                        Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                                                mActivity.getString(R.string.password_retrieve_title),
                                                mActivity.getString(R.string.request_password_success), false,
                                                mActivity.getString(R.string.ok), null, null).show();
                                    } else {
                                        Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                                                mActivity.getString(R.string.password_retrieve_title),
                                                mActivity.getString(R.string.request_password_success2)
                                                        .replace("$phoneNumber", mUserName),
                                                false, mActivity.getString(R.string.ok), null, null).show();
                                    }
                                }
                            });

                        } else {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    // Maps the error code to a string resource, then builds and
                                    // uploads an error log with code, summary, URL, action
                                    // "WlanGetPasswordReq" and timestamp.
                                    final String errorStr = mActivity
                                            .getString(ErrorMessagesModule.getRetrievePwdErrorMessage(code));
                                    ErrorLogModule mErrorLogModule = new ErrorLogModule();
                                    mErrorLogModule.setErrorCode("" + code);
                                    mErrorLogModule.setSummary(errorStr);
                                    String mRequestUrl = mManager.getMperferce().wlanservice_url;
                                    // When no service URL is stored, the log records a fixed
                                    // default URL so the field is never empty.
                                    if (null == mRequestUrl || mRequestUrl.length() == 0)
                                        mRequestUrl = "http://203.0.113.10:8002/wlan/WlanService";
                                    mErrorLogModule.setRequestUrl(mRequestUrl);
                                    mErrorLogModule.setActionType("WlanGetPasswordReq");
                                    mErrorLogModule.setLogTime(
                                            Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                                    ErrorLogModule.uploadErrorLog(mActivity, mManager, mErrorLogModule);

                                    // The progress dialog is dismissed only after the log has been
                                    // uploaded, unlike the success path, which dismisses it first.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (!((WLANSelectorActivity) mActivity).getParent().isFinishing()) {
                                        Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                                                mActivity.getString(R.string.password_retrieve_title), errorStr, true,
                                                mActivity.getString(R.string.reacquired),
                                                mActivity.getString(R.string.cancel), new OnButtonClickListener() {
                                                    @Override
                                                    public void onOKClicked() {
                                                        // A retry reruns the whole method, including the
                                                        // network and empty-number checks, on the current
                                                        // field contents.
                                                        retrievePassword();
                                                    }

                                                    @Override
                                                    public void onCancelClicked() {
                                                    }
                                                }).show();
                                    }
                                }
                            });
                        }
                    }
                };
                th.start();
            }
        }

    }

    /**
     * Opens an account by text message: the SIM must be ready, Utils.isChinaMobilePhone must
     * accept it, and the device must not be roaming. The first two failures show the same
     * not_chinamobile_phone toast, and roaming shows roam_tips. The message is sent only after the
     * user confirms the dialog.
     */
    private void KTWLANBySMS() {
        final TelephonyManager mTelephonyManager = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (NetworkManager.getSimState(mTelephonyManager) != TelephonyManager.SIM_STATE_READY) {
            ToastUtil.showLongTip(mActivity, mActivity.getString(R.string.not_chinamobile_phone));
            return;
        }
        boolean isChinaMobilePhone = Utils.isChinaMobilePhone(mTelephonyManager);
        boolean isRoamingEnviroment = Utils.isRoamingEnvironment(mTelephonyManager);
        if (isChinaMobilePhone) {
            if (!isRoamingEnviroment) {
                Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity).getParent(),
                        mActivity.getString(R.string.tips), mActivity.getString(R.string.send_sms_tips), false,
                        mActivity.getString(R.string.ok), mActivity.getString(R.string.cancel),
                        new OnButtonClickListener() {
                            @Override
                            public void onOKClicked() {
                                // Sends the fixed message "KTWLAN" to the fixed number "10086",
                                // tagged with "NavigationActivity" as the source.
                                sendSms("10086", "KTWLAN", "NavigationActivity");
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        }).show();
            } else {
                ToastUtil.showLongTip(mActivity, mActivity.getString(R.string.roam_tips));
            }
        } else {
            ToastUtil.showLongTip(mActivity, mActivity.getString(R.string.not_chinamobile_phone));
        }
    }

    /**
     * Sends on a new thread. mManager is looked up again if it is null, and the call receives the
     * application and the mSmsReceiver field.
     */
    private void sendSms(final String phoneNumber, final String message, final String sourceActivity) {
        Thread sendSmsThread = new Thread() {
            @Override
            public void run() {
                if (mManager == null)
                    mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication())
                            .getCMCCManager();
                mManager.sendSms(phoneNumber, message, sourceActivity,
                        ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication()), mSmsReceiver, null);
            }
        };
        sendSmsThread.start();
    }

    /**
     * Enables or disables the mode switch and the retrieval or dynamic-password link for the
     * current mode. The login button is only changed when disabling; enabling leaves its
     * background and enabled state as they are. In dynamic mode the links' visibility is also
     * reset.
     */
    public void setViewEnabled(boolean enable) {
        if (enable) {
            textPasswordMode.setEnabled(true);
            if (cmccloginMode == ConstantDefine.MODE_STATIC_PWD) {
                retrievePassword.setEnabled(true);
                dynamicPassword.setVisibility(View.GONE);
            } else {
                retrievePassword.setVisibility(View.GONE);
                dynamicPassword.setVisibility(View.VISIBLE);
                dynamicPassword.setEnabled(true);
            }
        } else {
            login.setBackgroundResource(R.drawable.btn_login_disable);
            login.setEnabled(false);
            textPasswordMode.setEnabled(false);
            if (cmccloginMode == ConstantDefine.MODE_STATIC_PWD) {
                retrievePassword.setEnabled(false);
                dynamicPassword.setVisibility(View.GONE);
            } else {
                retrievePassword.setVisibility(View.GONE);
                dynamicPassword.setVisibility(View.VISIBLE);
                dynamicPassword.setEnabled(false);
            }
        }
    }

    /**
     * Repopulates the form for a newly selected network. Both fields are emptied, curScanResult is
     * replaced, then one of three branches fills them: non-roaming CMCC, CMCC-EDU, or roaming.
     * Each branch tries the in-memory cache first and then saved preferences. The argument and its
     * SSID must be non-null. A non-roaming network with any other SSID matches no branch and keeps
     * empty fields.
     */
    public void updateView(final MScanResultModule scanResultModule) {
        RunLogCat.i(TAG, "updateView");
        phoneNum.setText("");
        password.setText("");
        boolean isSsidChanged = true;
        if (curScanResult != null && curScanResult.SSID.equals(scanResultModule.SSID)) {
            isSsidChanged = false;
        }
        // Must be set before the branches below, because switchUIForCMCC reads curScanResult.
        curScanResult = scanResultModule;
        if (isSsidChanged) {
            int mode = ConstantDefine.MODE_STATIC_PWD;
        }
        if ((scanResultModule.SSID.equals("CMCC")) && 
        		!scanResultModule.isRoaming() && !this.mManager.getCmccState().isRoaming()) {
            // Example: when cmcc_phonenum is null the saved CMCC number fills the field; when it
            // is "" after a clear or resetInputValue, the field stays empty.
            if (cmcc_phonenum != null) {
                RunLogCat.i(TAG, "cmcc_phonenum=" + cmcc_phonenum);
                phoneNum.setText(cmcc_phonenum);
            } else {
                phoneNum.setText(this.mManager.getMperferce().encrypted_phone_num_cmcc);
            }
            // switchUIForCMCC runs after the number is set and may replace it, and the caches,
            // with stored account 1; the password from cmcc_password is then applied on top.
            if (cmccloginMode == ConstantDefine.MODE_STATIC_PWD) {
                switchUIForCMCC(ConstantDefine.MODE_STATIC_PWD);
                if (cmcc_password != null) {
                    password.setText(cmcc_password);
                } else {
                    // The saved password is loaded only when a number is present, and it is also
                    // copied into cmcc_password so later calls take the cache path.
                    if (phoneNum.getText().toString().trim().length() > 0) {
                        password.setText(this.mManager.getMperferce().encrypted_password_cmcc);
                        cmcc_password = this.mManager.getMperferce().encrypted_password_cmcc;
                    }
                }
            } else {
                switchUIForCMCC(ConstantDefine.MODE_RANDOM_PWD);
                if (cmcc_dynamic_password != null)
                    password.setText(cmcc_dynamic_password);
            }
            // The checkbox follows the in-memory choice, not the preference, so the remember state
            // persists only for the life of this view.
            remeberPwd.setChecked(isRemeberPwdCmcc);

            // An in-memory true wins; otherwise the saved auto_login_cmcc preference decides, so
            // an in-memory false never overrides a saved true.
            if(isAutoLoginCmcc) {
                autoLogin.setChecked(isAutoLoginCmcc);
            } else
                autoLogin.setChecked(this.mManager.getMperferce().auto_login_cmcc);

            autoLogin.setVisibility(View.VISIBLE);
            autoText.setVisibility(View.VISIBLE);

            // The retrieval link is offered only in static mode; dynamic mode shows the
            // dynamic-password link instead.
            if (cmccloginMode == ConstantDefine.MODE_STATIC_PWD) {
                retrievePassword.setVisibility(View.VISIBLE);
            } else {
                retrievePassword.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            roamExpensesLayout.setVisibility(View.GONE);
        } else {
            // Every network except non-roaming CMCC is forced into static mode. This also clears
            // cmcc_dynamic_password, and for CMCC-EDU it can load stored account 3 before the
            // lines below.
            switchUIForCMCC(ConstantDefine.MODE_STATIC_PWD);
            if (scanResultModule.SSID.equals("CMCC-EDU")) {
                if (cmccedu_phonenum != null) {
                    phoneNum.setText(cmccedu_phonenum);

                } else {
                    phoneNum.setText(this.mManager.getMperferce().encrypted_phone_num_cmccedu);
                }
                // The cached EDU password takes priority; otherwise the saved one is loaded only
                // when a number is present, and it is cached.
                if (cmccedu_password != null) {
                    password.setText("");
                    password.setText(cmccedu_password);
                } else {
                    if (phoneNum.getText().toString().trim().length() > 0) {
                        password.setText(this.mManager.getMperferce().encrypted_password_cmccedu);
                        cmccedu_password = this.mManager.getMperferce().encrypted_password_cmccedu;
                    }
                }

                remeberPwd.setChecked(isRemeberPwdEdu);
                // Same rule as for CMCC: only an in-memory true overrides the auto_login_cmccedu
                // preference.
                if(isAutoLoginEdu) {
                    autoLogin.setChecked(isAutoLoginEdu);
                } else
                    autoLogin.setChecked(this.mManager.getMperferce().auto_login_cmccedu);

                autoLogin.setVisibility(View.VISIBLE);
                autoText.setVisibility(View.VISIBLE);
                retrievePassword.setVisibility(View.GONE);
                // CMCC-EDU hides the register link area and the retrieval link while keeping
                // auto-login available.
                bottomLayout.setVisibility(View.GONE);
                roamExpensesLayout.setVisibility(View.GONE);
            } else if (scanResultModule.isRoaming() || ( scanResultModule.SSID.equals("CMCC") &&
                    ( scanResultModule.isRoaming() || this.mManager.getCmccState().isRoaming() ) )) {
                // Any CMCC scan that reaches this point is roaming by the scan or the state, so it
                // always lands here; other SSIDs land here only when the scan result itself is
                // roaming. Roaming hides auto-login and the bottom links and shows the rate
                // notice.
                bottomLayout.setVisibility(View.GONE);
                retrievePassword.setVisibility(View.GONE);
                autoLogin.setVisibility(View.GONE);
                autoText.setVisibility(View.GONE);
                roamExpensesLayout.setVisibility(View.VISIBLE);
                // Builds the notice by appending the formatted short rate for this SSID to the
                // roam_rate_tips text and parsing the result as HTML.
                roam_expenses
                        .setText(Html.fromHtml(mActivity.getString(R.string.roam_rate_tips)
                                + RoamingTools.formatRateShort(mActivity,
                                RoamingTools.getRoamingInfo(getContext(), scanResultModule.SSID))));
                // Roaming values come only from preferences; there is no in-memory roaming number
                // or password.
                if (!"".equals(this.mManager.getMperferce().encrypted_phone_num_roam)) {

                    phoneNum.setText(this.mManager.getMperferce().encrypted_phone_num_roam);

                } else {
                    phoneNum.setText("");
                }
                // The saved password is restored only when both the saved number and password are
                // non-empty, and the remember flag is then forced on.
                if (!"".equals(this.mManager.getMperferce().encrypted_phone_num_roam)
                        && !"".equals(this.mManager.getMperferce().encrypted_password_roam)) {
                    password.setText(this.mManager.getMperferce().encrypted_password_roam);
                    isRemeberPwdRoam = true;
                }

                remeberPwd.setChecked(isRemeberPwdRoam);

            }
        }
        // reset focus for password or number.
        if (focusEdit == PHONE_NUM) {
            // Focus goes back to the field that last had it, with the cursor at the end of the new
            // text; focusEdit still holds the last field focused, even after that field lost
            // focus.
            phoneNum.requestFocus();
            phoneNum.setSelection(phoneNum.getText().length());
        } else if (focusEdit == PASSWORD) {
            password.requestFocus();
            password.setSelection(password.getText().length());
        } else {
            // With no remembered field, roaming networks move focus to the rate notice so neither
            // edit field opens the keyboard.
            if (scanResultModule.isRoaming())
                roam_expenses.requestFocus();
        }

    }

    /**
     * Focusing and then clearing focus makes the password focus listener run its focus-lost
     * branch, which caches the new value and, when remember is checked, saves it for the current
     * network.
     */
    public void setPassword(String pwd) {
        password.setText(pwd);
        password.requestFocus();
        password.clearFocus();
    }

    /**
     * init view.
     *
     * @param v
     *            login view.
     */
    public void initView(View v) {
        // Every id must exist in the given layout; a missing view leaves a null field and the
        // listener setup below fails.
        login = (Button) v.findViewById(R.id.btn_login);
        phoneNum = (EditText) v.findViewById(R.id.input_phone);
        password = (EditText) v.findViewById(R.id.input_password);
        remeberPwd = (CheckBox) v.findViewById(R.id.check_remeber_pwd);
        autoLogin = (CheckBox) v.findViewById(R.id.check_auto_login);
        autoText = (TextView) v.findViewById(R.id.check_auto_text);
        retrievePassword = (TextView) v.findViewById(R.id.password_retrieve);
        dynamicPassword = (TextView) v.findViewById(R.id.dynamic_password);
        textPasswordMode = (TextView) v.findViewById(R.id.txt_password_mode);
        register = (TextView) v.findViewById(R.id.register);
        bottomLayout = (LinearLayout) v.findViewById(R.id.bottom_layout);
        checkboxLayout = (LinearLayout) v.findViewById(R.id.static_mode_layout);
        roamExpensesLayout = (LinearLayout) v.findViewById(R.id.roam_expenses_linear);
        roam_expenses = (TextView) v.findViewById(R.id.roam_expenses);
        phone_clear = (Button) v.findViewById(R.id.phone_clear);

        password_clear = (Button) v.findViewById(R.id.password_clear);

        // Replacing the paint flags with UNDERLINE_TEXT_FLAG makes both links draw underlined;
        // anti-aliasing is then switched back on because setFlags overwrote it.
        retrievePassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        retrievePassword.getPaint().setAntiAlias(true);
        dynamicPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dynamicPassword.getPaint().setAntiAlias(true);
        phoneNum.setTransformationMethod(SingleLineTransformationMethod.getInstance());

        // Unchecking remember also unchecks auto-login and deletes the saved password for the
        // current network case. Checking it saves the current field text under that network's key.
        // Both update the matching in-memory remember flag.
        remeberPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CMCCKeyValueList mCMCCKeyValueListMap = new CMCCKeyValueList();
                if (!remeberPwd.isChecked()) {
                    // setChecked does not fire autoLogin's click handler, so the saved auto-login
                    // preference is not changed here.
                    autoLogin.setChecked(false);
                    if (curScanResult != null) {
                        if (curScanResult.SSID.equals("CMCC") && !curScanResult.isRoaming()) {
                            isRemeberPwdCmcc = remeberPwd.isChecked();
                            Utils.deleteFieldVal(mActivity, "encrypted_password_cmcc");
                        } else if (curScanResult.SSID.equals("CMCC-EDU")) {
                            isRemeberPwdEdu = remeberPwd.isChecked();
                            Utils.deleteFieldVal(mActivity, "encrypted_password_cmccedu");
                        } else if (curScanResult.isRoaming() || ( curScanResult.SSID.equals("CMCC") &&
                                ( curScanResult.isRoaming() || mManager.getCmccState().isRoaming() ) )) {
                            isRemeberPwdRoam = remeberPwd.isChecked();
                            Utils.deleteFieldVal(mActivity, "encrypted_password_roam");
                        }
                    }
                } else {
                    if (curScanResult != null) {
                        String pwd;
                        // Reads the field once; the null guard stores "" when getText() returns
                        // null.
                        if (password.getText() == null) {
                            pwd = "";
                        } else {
                            pwd = password.getText().toString();
                        }
                        if (curScanResult.SSID.equals("CMCC") && !curScanResult.isRoaming()) {
                            isRemeberPwdCmcc = remeberPwd.isChecked();
                            Utils.setStringFieldVal(mActivity, "encrypted_password_cmcc", pwd);
                        } else if (curScanResult.SSID.equals("CMCC-EDU")) {
                            isRemeberPwdEdu = remeberPwd.isChecked();
                            Utils.setStringFieldVal(mActivity, "encrypted_password_cmccedu", pwd);
                        } else if (curScanResult.isRoaming() || ( curScanResult.SSID.equals("CMCC") &&
                                ( curScanResult.isRoaming() || mManager.getCmccState().isRoaming() ) )) {
                            isRemeberPwdRoam = remeberPwd.isChecked();
                            Utils.setStringFieldVal(mActivity, "encrypted_password_roam", pwd);
                        }
                    }
                }
                if (mCMCCKeyValueListMap.getUpdateList().size() > 0)
                    ((CMCCApplication) mActivity.getApplication()).updatePerferce(mCMCCKeyValueListMap);
            }
        });
        // Checking auto-login requires both a number and a password. Example: a filled number with
        // an empty password shows alert_pwd_empty, focuses the password and reverts the check;
        // both empty shows alert_phone_pwd_empty. Unchecking always passes.
        autoLogin.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                boolean checkisPassed = true;
                if(autoLogin.isChecked()) {
                    String pwd,number;
                    if(password.getText() == null){
                        pwd = "";
                    } else {
                        pwd = password.getText().toString().trim();
                    }
                    if(phoneNum.getText() == null) {
                        number = "";
                    } else {
                        number = phoneNum.getText().toString().trim();
                    }
                    if((number != null && number.length() != 0)
                            || (pwd != null && pwd.length() != 0)) {
                        if(number == null || number.length() == 0) {
                            ToastUtil.showShortTip(mActivity, mActivity.getString(R.string.alert_phone_empty));
                            phoneNum.requestFocus();
                            autoLogin.setChecked(false);
                            checkisPassed = false;
                        } else if(pwd == null || pwd.length() == 0) {
                            ToastUtil.showShortTip(mActivity, mActivity.getString(R.string.alert_pwd_empty));
                            password.requestFocus();
                            autoLogin.setChecked(false);
                            checkisPassed = false;
                        }
                    } else {
                        ToastUtil.showShortTip(mActivity, mActivity.getString(R.string.alert_phone_pwd_empty));
                        phoneNum.requestFocus();
                        autoLogin.setChecked(false);
                        checkisPassed = false;
                    }
                }
                // Only CMCC (non-roaming) and CMCC-EDU store an auto-login choice; roaming hides
                // the checkbox and stores nothing.
                if(checkisPassed){
                    if(curScanResult != null) {
                        if(curScanResult.SSID.equals("CMCC") && !curScanResult.isRoaming()){
                            isAutoLoginCmcc = autoLogin.isChecked();
                            Utils.setBoolFieldVal(mActivity,
                                    "auto_login_cmcc", isAutoLoginCmcc);
                        } else if(curScanResult.SSID.equals("CMCC-EDU")){
                            isAutoLoginEdu = autoLogin.isChecked();
                            Utils.setBoolFieldVal(mActivity,
                                     "auto_login_cmccedu", isAutoLoginEdu);

                        }
                    }
                }
                // Auto-login implies remember; setChecked does not run remember's click handler,
                // so the password is not saved by this line.
                if(autoLogin.isChecked())
                    remeberPwd.setChecked(true);
            }

        });

        // Long press is turned off on both fields, so the long-press text menu does not appear.
        phoneNum.setLongClickable(false);
        password.setLongClickable(false);
        // This view is the detector's gesture listener. Its onScroll and onFling return true, and
        // the touch listener passes that result on, so those gestures are consumed before the
        // EditText sees them.
        passGestureScanner = new GestureDetector(this);
        passGestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                try {
                    // Reads the EditText's internal "mEditor" field by reflection and calls its
                    // "resumeBlink" method to restart the cursor blink; if the field or access is
                    // missing, the exceptions are ignored and nothing happens.
                    Object controller = Utils.getFieldValueInAllSuper(password, "mEditor");
                    if (controller != null) {
                        Utils.callDeclaredMethod(controller, "resumeBlink", null, null);
                    }
                } catch (IllegalAccessException e1) {
                } catch (NoSuchFieldException e2) {
                }
                // Consuming double taps keeps them from reaching the EditText's own handling.
                return true;

            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap focuses the field directly and restarts the cursor blink
                // the same way.
                password.requestFocus();
                try {
                    Object controller = Utils.getFieldValueInAllSuper(password, "mEditor");
                    if (controller != null) {
                        Utils.callDeclaredMethod(controller, "resumeBlink", null, null);
                    }
                } catch (IllegalAccessException e1) {
                } catch (NoSuchFieldException e2) {
                }
                return false;
            }
        });
        password.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result decides whether the EditText's own touch handling runs:
                // true means the event stops here.
                return passGestureScanner.onTouchEvent(event);
            }
        });

        // Same setup as the password field, applied to the phone number field.
        phoneGestureScanner = new GestureDetector(this);
        phoneGestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {

                try {
                    Object controller = Utils.getFieldValueInAllSuper(phoneNum, "mEditor");
                    if (controller != null) {
                        Utils.callDeclaredMethod(controller, "resumeBlink", null, null);
                    }
                } catch (IllegalAccessException e1) {
                } catch (NoSuchFieldException e2) {
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                phoneNum.requestFocus();
                try {
                    Object controller = Utils.getFieldValueInAllSuper(phoneNum, "mEditor");
                    if (controller != null) {
                        Utils.callDeclaredMethod(controller, "resumeBlink", null, null);
                    }
                } catch (IllegalAccessException e1) {
                } catch (NoSuchFieldException e2) {
                }
                return false;
            }
        });


        phoneNum.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return phoneGestureScanner.onTouchEvent(event);
            }
        });
        // Consuming Enter on the phone field keeps key events from inserting a line break or
        // triggering an editor action.
        phoneNum.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    return true;
                }
                return false;
            }
        });

        password.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed, and once the text is longer than 20 characters every key
                // event reaching this listener is consumed too.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || password.getText().toString().length() > 20) {
                    return true;
                }
                return false;
            }
        });


        phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button reacts only while this field holds focus, so text set by
                // updateView on an unfocused field does not show it.
                if (focusEdit == PHONE_NUM){
                    if (s.toString().length() > 0) {
                        phone_clear.setVisibility(View.VISIBLE);
                    } else
                        phone_clear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Gaining focus records PHONE_NUM in focusEdit and shows the clear button if there is
        // text; focusEdit is not reset on focus loss, so it still names this field afterwards.
        phoneNum.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusEdit = PHONE_NUM;
                    if(phoneNum.getText().toString().length() > 0) {
                        phone_clear.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On losing focus, the typed number is saved for the current network type. For
                    // CMCC-EDU, the current password is saved together with it while
                    // remember-password is checked.
                    phone_clear.setVisibility(View.INVISIBLE);
                    if (curScanResult != null) {
                        if (curScanResult.SSID.equals("CMCC") && !curScanResult.isRoaming()) {
                            // The cache keeps the trimmed number while the preference stores the
                            // untrimmed field text.
                            cmcc_phonenum = phoneNum.getText().toString().trim();
                            Utils.setStringFieldVal(mActivity, "encrypted_phone_num_cmcc",
                                    (phoneNum.getText() == null ? "" : phoneNum.getText().toString()));
                        } else if (curScanResult.SSID.equals("CMCC-EDU")) {
                            cmccedu_phonenum = phoneNum.getText().toString().trim();
                            // For CMCC-EDU the number, and the password when remember is checked,
                            // are written together in one setListEntity call.
                            List<CMCCEntity> list = new ArrayList<CMCCEntity>();
                            list.add(new CMCCEntity("encrypted_phone_num_cmccedu", (phoneNum.getText() == null ? ""
                                    : phoneNum.getText().toString())));
                            if (remeberPwd.isChecked())
                                list.add(new CMCCEntity("encrypted_password_cmccedu", (password.getText() == null ? ""
                                        : password.getText().toString().trim())));
                            Utils.setListEntity(mActivity, list);
                        } else if (curScanResult.isRoaming() || ( curScanResult.SSID.equals("CMCC") &&
                                ( curScanResult.isRoaming() || mManager.getCmccState().isRoaming() ) )) {
                            // In the roaming case only the preference is written; no in-memory
                            // roaming number exists.
                            Utils.setStringFieldVal(mActivity, "encrypted_phone_num_roam",
                                    (phoneNum.getText() == null ? "" : phoneNum.getText().toString()));
                        }
                    }
                }
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same focus rule as the phone field: text changes toggle the clear button only
                // while the password field is focused.
                if (focusEdit == PASSWORD) {
                    if (s.toString().length() > 0) {
                        password_clear.setVisibility(View.VISIBLE);
                    } else
                        password_clear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Gaining focus records PASSWORD in focusEdit. Losing it caches the text for the current
        // network and saves it only when remember is checked.
        password.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusEdit = PASSWORD;
                    if (password.getText().toString().length() > 0) {
                        password_clear.setVisibility(View.VISIBLE);
                    }

                } else {
                    password_clear.setVisibility(View.INVISIBLE);
                    if (curScanResult != null) {
                        if (curScanResult.SSID.equals("CMCC") && !curScanResult.isRoaming()) {
                            // A dynamic password is only kept in cmcc_dynamic_password and is
                            // never written to preferences.
                            if (cmccloginMode == ConstantDefine.MODE_STATIC_PWD) {
                                cmcc_password = password.getText().toString().trim();
                                if (remeberPwd.isChecked())
                                    Utils.setStringFieldVal(mActivity, "encrypted_password_cmcc",
                                            (password.getText() == null ? "" : password.getText().toString()));
                            } else {
                                cmcc_dynamic_password = password.getText().toString().trim();
                            }
                        } else if (curScanResult.SSID.equals("CMCC-EDU")) {
                            cmccedu_password = password.getText().toString().trim();
                            if (remeberPwd.isChecked())
                                Utils.setStringFieldVal(mActivity, "encrypted_password_cmccedu",
                                        (password.getText() == null ? "" : password.getText().toString()));
                        } else if (curScanResult.isRoaming() || ( curScanResult.SSID.equals("CMCC") &&
                                ( curScanResult.isRoaming() || mManager.getCmccState().isRoaming() ) )) {
                            // Roaming has no in-memory password, so the saved value is written
                            // only while remember is checked.
                            if (remeberPwd.isChecked())
                                Utils.setStringFieldVal(mActivity, "encrypted_password_roam",
                                        (password.getText() == null ? "" : password.getText().toString()));
                        }
                    }
                }
            }
        });
        // Clears both fields and unchecks auto-login, then clears the caches and saved values for
        // the current network. For CMCC and CMCC-EDU the auto-login preference is written as false
        // explicitly, since setChecked does not run the auto-login click handler.
        phone_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curScanResult != null) {

                    phoneNum.setText("");
                    password.setText("");
                    autoLogin.setChecked(false);
                    if (curScanResult.SSID.equals("CMCC") && !curScanResult.isRoaming()) {
                        cmcc_phonenum = "";
                        cmcc_password = "";
                        cmcc_dynamic_password = "";
                        CMCCKeyValueList mCMCCKeyValueListMap = new CMCCKeyValueList();
                        List<CMCCEntity> mCmccKeyValueList = new ArrayList<CMCCEntity>();
                        mCmccKeyValueList.add(new CMCCEntity("encrypted_phone_num_cmcc", ""));
                        mCmccKeyValueList.add(new CMCCEntity("encrypted_password_cmcc", ""));
                        mCmccKeyValueList.add( new CMCCEntity("auto_login_cmcc", false));
                        Utils.setListEntity(mActivity, mCmccKeyValueList);
                    } else if (curScanResult.SSID.equals("CMCC-EDU")) {
                        cmccedu_phonenum = "";
                        cmccedu_password = "";
                        List<CMCCEntity> mCmccKeyValueList = new ArrayList<CMCCEntity>();
                        mCmccKeyValueList.add(new CMCCEntity("encrypted_phone_num_cmccedu", ""));
                        mCmccKeyValueList.add(new CMCCEntity("encrypted_password_cmccedu", ""));
                        mCmccKeyValueList.add( new CMCCEntity("auto_login_cmccedu", false));
                        Utils.setListEntity(mActivity, mCmccKeyValueList);
                    } else if (curScanResult.isRoaming() || ( curScanResult.SSID.equals("CMCC") &&
                            ( curScanResult.isRoaming() || mManager.getCmccState().isRoaming() ) )) {
                        // Roaming clears only the saved number and password, since no auto-login
                        // preference exists for it.
                        List<CMCCEntity> mCmccKeyValueList = new ArrayList<CMCCEntity>();
                        mCmccKeyValueList.add(new CMCCEntity("encrypted_phone_num_roam", ""));
                        mCmccKeyValueList.add( new CMCCEntity("encrypted_password_roam", ""));
                        Utils.setListEntity(mActivity, mCmccKeyValueList);
                    }
                }
            }
        });

        // Clears only the password side. CMCC and CMCC-EDU store an empty password and switch off
        // saved auto-login, while roaming deletes its saved password field outright.
        password_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curScanResult != null) {
                    password.setText("");
                    autoLogin.setChecked(false);
                    if (curScanResult.SSID.equals("CMCC") && !curScanResult.isRoaming()) {
                        cmcc_password = "";
                        cmcc_dynamic_password = "";
                        List<CMCCEntity> mCmccKeyValueList = new ArrayList<CMCCEntity>();
                        mCmccKeyValueList.add(new CMCCEntity("encrypted_password_cmcc", ""));
                        mCmccKeyValueList.add( new CMCCEntity("auto_login_cmcc", false));
                        Utils.setListEntity(mActivity, mCmccKeyValueList);
                    } else if (curScanResult.SSID.equals("CMCC-EDU")) {
                        cmccedu_password = "";
                        List<CMCCEntity> mCmccKeyValueList = new ArrayList<CMCCEntity>();
                        mCmccKeyValueList.add(new CMCCEntity("encrypted_password_cmccedu", ""));
                        mCmccKeyValueList.add( new CMCCEntity("auto_login_cmccedu", false));
                        Utils.setListEntity(mActivity, mCmccKeyValueList);
                    } else if (curScanResult.isRoaming() || ( curScanResult.SSID.equals("CMCC") &&
                            ( curScanResult.isRoaming() || mManager.getCmccState().isRoaming() ) )) {
                        Utils.deleteFieldVal(mActivity, "encrypted_password_roam");
                    }

                }
            }
        });
        retrievePassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                retrievePassword();

            }
        });
        // Toggles between static and dynamic mode. Only the switch to dynamic reports
        // "switchPwdMode". Switching back loads the saved CMCC password into the cache when it is
        // null, so updateView can restore it.
        textPasswordMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cmccloginMode == ConstantDefine.MODE_STATIC_PWD) {
                    mManager.mobclickAgentOnEvent(mActivity, "switchPwdMode", null);
                    switchUIForCMCC(ConstantDefine.MODE_RANDOM_PWD);
                } else {
                    if (cmcc_password == null) {
                        cmcc_password = mManager.getMperferce().encrypted_password_cmcc;
                    }
                    switchUIForCMCC(ConstantDefine.MODE_STATIC_PWD);
                }
            }
        });

        dynamicPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the empty-number and 60-second checks before any request is sent.
                preformDynamicPassword();
            }
        });

        register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets the manager from the application context rather than mManager, reports
                // "click_get_account" through it and uploads the same event with id "-1" before
                // starting the text-message flow.
                CMCCApplication mCmccapp = (CMCCApplication) mActivity.getApplicationContext();
                CMCCManager mCmccManager = mCmccapp.getCMCCManager();
                mCmccManager.mobclickAgentOnEvent(mActivity, "click_get_account", null);
                EventInfoModule.uploadEventInfo(mActivity, null, null,
                        new EventInfoModule("-1", "click_get_account", ""));
                KTWLANBySMS();
            }
        });
    }

    /**
     * Resets caches to "" rather than null, so the next updateView shows empty fields instead of
     * saved preferences, unless switchUIForCMCC finds a stored account. cmcc_dynamic_password is
     * left as it is.
     */
    public void resetInputValue() {
        cmcc_phonenum = "";
        cmccloginMode = ConstantDefine.MODE_STATIC_PWD;
        cmcc_password = "";
        cmccedu_phonenum = "";
        cmccedu_password = "";
    }

    /**
     * Always returns the phone field, whichever field has focus.
     */
    public EditText getFoucsEditText() {
        return phoneNum;
    }

    /**
     * Returning false for down events means the detector does not report the touch as handled at
     * its start.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    /**
     * Returning true here makes the edit fields' touch listeners consume flings.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Returning true consumes scroll gestures over the edit fields, so they do not reach the
     * EditText.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Single taps are left to onSingleTapConfirmed in the double-tap listeners, which focus the
     * field.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
