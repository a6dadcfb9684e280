/*
 * Login screen embedded in a parent activity group. It fills the phone and password fields from
 * preferences chosen by the network name passed in the intent, and switches the layout into
 * roaming mode when the shared state reports roaming. It hands login and password requests to
 * background threads and posts status messages to a LoginHandler. onCreate must run first, because
 * it sets netType and sessionManager, which initViews, login and the save paths all read.
 * saveCredentials writes the credentials back per network, and onDestroy clears the saved password
 * again when remember password is unchecked.
 */
package com.chinamobile.cmccwifi;

import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.utils.AppUtils;
import com.chinamobile.cmccwifi.utils.ExpenseUtil;
import com.chinamobile.cmccwifi.utils.NetworkUtil;
import com.chinamobile.cmccwifi.listener.ConfirmListener;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.StateManager;

/**
 * Dialogs are built against getParent() rather than this activity, so the screen expects to be
 * hosted by a parent activity group.
 */
public class LoginActivity extends ActivityGroup {

    EditText phoneInput;

    EditText passwordInput;

    Button loginButton;

    TextView passwordRetrieveView;// 密码找回TextView

    Button dynamicPasswordButton;// 动态密码Button

    TextView reacquirePasswordView;// 重新获取密码TextView

    Button staticPwdBackButton;// 返回静态密码Button

    CheckBox rememberPwdCheckBox;// 复选框

    CheckBox autoLoginCheckBox;// 复选框

    private TextView topBarText;

    String phoneNum;

    String password;

    private Dialog alertDialog;

    Dialog requestDialog;

    Dialog pendingDialog;

    String logTag = "LoginActivity";

    static int stateIdle = 0;

    /**
     * Starts at stateIdle and is only logged in login().
     */
    int networkState = stateIdle;

    /**
     * saveCredentials stores the typed password only when this is not LOGIN_MODE_DYNAMIC_PWD. In
     * dynamic mode it only clears the password when the number changes.
     */
    int loginMode = ConstantDefine.LOGIN_MODE_STATIC_PWD;

    long lastClickTime = 0;

    long lastLoginTime = 0;

    /**
     * These boxed flags serve as both the value and the lock in the request and login methods
     * below.
     */
    Boolean dynamicPasswordRequesting = false;

    Boolean passwordRequesting = false;

    Boolean loginInProgress = false;

    Boolean pendingFlag = false;

    private LinearLayout roamExpensesLayout;

    private LinearLayout titleBackLayout;

    /**
     * Builds the dialog but does not show it, so callers call show() themselves, as
     * requestPassword does.
     */
    final Dialog showDialog(String tips, String message, String buttonText,
                    View.OnClickListener buttonListener) {
        return AppUtils.createDialog(getParent(), tips, message,
                        buttonText, buttonListener);
    }

    final Dialog showConfirmDialog(String tips, String message,
                    boolean showCheckBox, String okString, String cancelString,
                    ConfirmListener listener) {
        // Kept in alertDialog so the most recent confirm dialog stays reachable after this method
        // returns.
        alertDialog = AppUtils.createConfirmDialog(getParent(), tips, message, showCheckBox,
                        okString, cancelString, listener);
        return alertDialog;
    }

    /**
     * The mask screen opens at most once: the first-entry preference is cleared only when the mask
     * is actually launched. For example, if the first visit is roaming or uses another network,
     * the flag stays true and the check repeats on the next entry.
     */
    private void initViews(int state) {
        if (AppUtils.getBooleanPref(this, "is_first_into_loginactivity",
                        true)) {
            boolean flag = sessionManager.getState().isRoaming();
            if (netType.equals("CMCC")
                            && sessionManager != null
                            && !flag) {
                AppUtils.putBooleanPref(this,
                                "is_first_into_loginactivity",
                                false);
                Intent intent = new Intent(this, LoginMaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.login);
        loginButton = (Button) findViewById(R.id.btn_login);
        phoneInput = (EditText) findViewById(R.id.input_phone);
        passwordInput = (EditText) findViewById(R.id.input_password);
        rememberPwdCheckBox = (CheckBox) findViewById(R.id.check_remeber_pwd);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.check_auto_login);
        titleBackLayout = (LinearLayout) findViewById(R.id.title_back);
        passwordRetrieveView = (TextView) findViewById(R.id.password_retrieve);
        dynamicPasswordButton = (Button) findViewById(R.id.dynamic_password);
        reacquirePasswordView = (TextView) findViewById(R.id.reacquired_dynamic_password);
        staticPwdBackButton = (Button) findViewById(R.id.static_pwd_back);
        topBarText = (TextView) findViewById(R.id.text_topbar);

        roamExpensesLayout = (LinearLayout) findViewById(R.id.roam_expenses_linear);
        // Keeps the soft keyboard closed when the screen opens, even though the inputs can take
        // focus.
        getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        topBarText.setText(netType);
        titleBackLayout.setOnClickListener(new TitleBackListener(this));
        // Remember password starts checked on every entry, whatever was stored. onDestroy
        // therefore keeps the saved password unless the user unchecks it.
        rememberPwdCheckBox.setChecked(true);
        // Saved values are keyed per network name, so CMCC and CMCC-EDU credentials never
        // overwrite each other. Other names get no prefill here.
        if (netType.equals("CMCC")) {
            phoneInput.setText(AppUtils.getStringPref(this,
                            "phone_num_cmcc"));
            passwordInput.setText(AppUtils.getStringPref(this,
                            "password_cmcc"));
            autoLoginCheckBox.setChecked(AppUtils.getBooleanPref(this,
                            "auto_login_cmcc", false));
        } else if (netType.equals("CMCC-EDU")) {
            phoneInput.setText(AppUtils.getStringPref(this,
                            "phone_num_cmccedu"));
            passwordInput.setText(AppUtils.getStringPref(this,
                            "password_cmccedu"));
            autoLoginCheckBox.setChecked(AppUtils.getBooleanPref(this,
                            "auto_login_cmccedu", false));
            // CMCC-EDU offers neither password retrieval nor dynamic passwords, so both controls
            // are hidden.
            passwordRetrieveView.setVisibility(View.GONE);
            dynamicPasswordButton.setVisibility(View.GONE);
        }
        rememberPwdCheckBox.setOnClickListener(new RememberPwdClickListener(this));
        autoLoginCheckBox.setOnClickListener(new AutoLoginClickListener(this));

        // 为用户名密码输入框设置键盘监听器
        phoneInput.setOnKeyListener(new PhoneKeyListener(this));
        passwordInput.setOnKeyListener(new PasswordKeyListener(this));
        // 为TextView设置点击事件
        passwordRetrieveView.setText(Html.fromHtml(getResources().getString(
                        R.string.password_retrieve)));
        passwordRetrieveView.setOnClickListener(new PasswordRetrieveListener(
                        this));
        reacquirePasswordView.setText(Html
                        .fromHtml(getResources().getString(
                                        R.string.reacquired_password)));
        dynamicPasswordButton.setText(Html.fromHtml(getResources().getString(
                        R.string.dynamic_password2)));
        dynamicPasswordButton
                        .setOnClickListener(new DynamicPasswordListener(this));
        reacquirePasswordView.setOnClickListener(new ReacquirePasswordListener(
                        this));

        staticPwdBackButton.setText(Html.fromHtml(getResources().getString(
                        R.string.static_pwd_back)));
        staticPwdBackButton.setOnClickListener(new StaticPwdBackListener(this));

        autoLoginCheckBox.setOnCheckedChangeListener(new AutoLoginCheckedListener(this));

        loginButton.setOnClickListener(new LoginClickListener(this));

        // Roaming setup runs last so that its visibility changes and roam credentials override the
        // values set above.
        if (sessionManager.getState().isRoaming()) {
            setupRoamMode();
        }
    }

    /**
     * Only an OK button with no listener, so the dialog just dismisses.
     */
    private void showTipsDialog(String tips) {
        alertDialog = AppUtils.createConfirmDialog(getParent(), getString(R.string.tips),
                        tips, true, getString(R.string.ok),
                        null, null);
        alertDialog.show();
    }

    /**
     * Resets the in-progress flag that login() set, queues message 1 on the handler, then starts
     * the login thread with the given credentials. Message 1 is queued before the thread starts.
     */
    final void startLogin(String phoneNum, String password) {
        synchronized (loginInProgress) {
            loginInProgress = false;
        }
        Message message = handler
                        .obtainMessage(1);
        handler.sendMessage(message);
        new LoginThread(this, phoneNum, password).start();
    }

    /**
     * Same sequence as startLogin, but passes an explicit network name to the thread instead of
     * relying on the activity's own netType.
     */
    final void startLoginWithNetType(String phoneNum, String password,
                    String netType) {
        synchronized (loginInProgress) {
            loginInProgress = false;
        }
        Message message = handler
                        .obtainMessage(1);
        handler.sendMessage(message);
        new LoginWithNetTypeThread(this, phoneNum, password, netType)
                        .start();
    }

    /**
     * Unlike showTipsDialog, this one has a cancel button and routes both choices through
     * DialogOkCancelListener.
     */
    final void showTipsWithCancel(String tips) {
        alertDialog = AppUtils.createConfirmDialog(getParent(), getString(R.string.tips),
                        tips, true, getString(R.string.ok),
                        getString(R.string.cancel),
                        new DialogOkCancelListener(this));
        alertDialog.show();
    }

    /**
     * The flag is reset only when the network check passes. If checkNetwork fails,
     * passwordRequesting stays true and no dialog or thread starts.
     */
    final void requestPassword(String phoneNum) {
        synchronized (passwordRequesting) {
            passwordRequesting = true;
        }
        if (AppUtils.checkNetwork(this, netType)) {
            synchronized (passwordRequesting) {
                passwordRequesting = false;
            }
            // The progress dialog is kept in requestDialog, where it stays reachable after this
            // method returns.
            requestDialog = showDialog(getString(R.string.tips),
                            getString(R.string.request_password), null, null);
            requestDialog.show();
            new PasswordRequestThread(this).start();

        }
    }

    /**
     * Mirrors requestPassword, but passes the phone number to the request thread and shows a
     * different progress text.
     */
    final void requestDynamicPassword(String phoneNum) {
        synchronized (dynamicPasswordRequesting) {
            dynamicPasswordRequesting = true;
        }
        if (AppUtils.checkNetwork(this, netType)) {
            synchronized (dynamicPasswordRequesting) {
                dynamicPasswordRequesting = false;
            }
            requestDialog = showDialog(getString(R.string.tips),
                            getString(R.string.request_dynamic_password), null,
                            null);
            requestDialog.show();
            new DynamicPasswordRequestThread(this, phoneNum).start();
        }
    }

    /**
     * Turns the form into roaming mode. It hides dynamic password, password retrieval and auto
     * login, swaps the logo, and shows the expense text for the roaming area derived from netType.
     * Focus goes to the expense text instead of the inputs.
     */
    private void setupRoamMode() {
        roamExpensesLayout.setVisibility(View.VISIBLE);
        TextView roamExpenseTextView = (TextView) findViewById(R.id.roam_expenses);
        roamExpenseTextView.requestFocus();
        dynamicPasswordButton.setVisibility(View.GONE);
        passwordRetrieveView.setVisibility(View.GONE);
        autoLoginCheckBox.setVisibility(View.GONE);
        phoneInput.setHint(R.string.phone);
        passwordInput.setHint(R.string.wlan_pwd);
        ImageView view = (ImageView) findViewById(R.id.image_logo);
        view.setImageResource(R.drawable.logo_roam);
        roamExpenseTextView.setText(ExpenseUtil.getExpenseText(getParent(),
                        ExpenseUtil.getRoamArea(netType), true));
        // Roam credentials replace any CMCC or CMCC-EDU values that initViews already loaded.
        phoneInput.setText(AppUtils.getStringPref(this,
                        "phone_num_roam"));
        passwordInput.setText(AppUtils.getStringPref(this,
                        "password_roam"));
    }

    /**
     * Defaults to "CMCC" and is replaced in onCreate only when the intent carries a "netType"
     * extra.
     */
    String netType = "CMCC";

    /**
     * Uses the phoneNum and password fields, not the input widgets, so those fields must be filled
     * before this is called. Nothing happens when checkNetwork fails.
     */
    final void login() {
        synchronized (loginInProgress) {
            loginInProgress = true;
        }
        Log.i(logTag, "networkState: " + networkState);
        if (AppUtils.checkNetwork(this, netType)) {
            if (!sessionManager.getState().isRoaming()) {
                startLogin(phoneNum, password);
            } else {
                // Every "$ssid" token in the template becomes netType and every "$expenses" token
                // becomes the area's expense tips. RoamLoginListener then decides whether the
                // roaming login goes ahead.
                String replacedRoamExpense = getString(R.string.roam_login_tips)
                                .replace(
                                                "$ssid",
                                                netType)
                                .replace(
                                                "$expenses",
                                                ExpenseUtil.getExpenseTips(
                                                                getParent(),
                                                                ExpenseUtil.getRoamArea(netType)));
                alertDialog = showConfirmDialog(getString(R.string.tips),
                                replacedRoamExpense, false, getString(R.string.ok),
                                getString(R.string.cancel),
                                new RoamLoginListener(this));
                alertDialog.show();
            }
        }
    }

    /**
     * Chooses the storage keys by network. The CMCC branch excludes roaming, CMCC-EDU is saved
     * under its own keys even while roaming, and the roam branch is reached only for other names
     * while roaming. Only CMCC without roaming sets is_logged_in.
     */
    final void saveCredentials() {
        if (netType.equals("CMCC")
                        && !sessionManager.getState().isRoaming()) {
            AppUtils.putBooleanPref(this,
                            "is_logged_in", true);
            // The old number is read before it is overwritten so the comparison below sees the
            // previous value. In dynamic mode, stored "A" and new "B" clear the password and auto
            // login, while an unchanged number leaves them as they were.
            String oldNumber = AppUtils.getStringPrefOrDefault(this,
                            "phone_num_cmcc", "");
            AppUtils.putStringPref(this,
                            "phone_num_cmcc", phoneNum);
            if (loginMode == ConstantDefine.LOGIN_MODE_DYNAMIC_PWD) {
                // if the number has changed, clear the password
                if (!oldNumber.equals(phoneNum)) {
                    AppUtils.putStringPref(this,
                                    "password_cmcc", "");
                    AppUtils.putBooleanPref(this,
                                    "auto_login_cmcc", false);
                }
            } else {
                // save the password and the auto login state when
                // remember password is checked
                if (rememberPwdCheckBox.isChecked()) {
                    AppUtils.putStringPref(this,
                                    "password_cmcc", password);
                    AppUtils.putBooleanPref(this,
                                    "auto_login_cmcc",
                                    autoLoginCheckBox.isChecked());
                } else {
                    AppUtils.putStringPref(this,
                                    "password_cmcc", "");
                    AppUtils.putBooleanPref(this,
                                    "auto_login_cmcc", false);
                }
            }
        } else if (netType.equals("CMCC-EDU")) {
            String oldNumber = AppUtils.getStringPrefOrDefault(this,
                            "phone_num_cmccedu", "");
            AppUtils.putStringPref(this,
                            "phone_num_cmccedu", phoneNum);
            if (loginMode == ConstantDefine.LOGIN_MODE_DYNAMIC_PWD) {
                // if the number has changed, clear the password
                if (!oldNumber.equals(phoneNum)) {
                    AppUtils.putStringPref(this,
                                    "password_cmccedu", "");
                    AppUtils.putBooleanPref(this,
                                    "auto_login_cmccedu", false);
                }
            } else {
                // save the password and the auto login state when
                // remember password is checked
                if (rememberPwdCheckBox.isChecked()) {
                    AppUtils.putStringPref(this,
                                    "password_cmccedu", password);
                    AppUtils.putBooleanPref(this,
                                    "auto_login_cmccedu",
                                    autoLoginCheckBox.isChecked());
                } else {
                    AppUtils.putStringPref(this,
                                    "password_cmccedu", "");
                    AppUtils.putBooleanPref(this,
                                    "auto_login_cmccedu", false);
                }
            }
        } else if (sessionManager.getState().isRoaming()) {
            AppUtils.putStringPref(this,
                            "phone_num_roam", phoneNum);
            if (rememberPwdCheckBox.isChecked()) {
                AppUtils.putStringPref(this,
                                "password_roam", password);
            } else {
                AppUtils.putStringPref(this,
                                "password_roam", "");
            }
        }
    }

    /**
     * Posts message 30 so the result is handled by handler rather than by the calling thread.
     */
    public void onLoginSuccess() {
        handler.sendEmptyMessage(30);
    }

    /**
     * Posts message 29 to handler, which follows the same routing as onLoginSuccess.
     */
    public void onLoginFailed() {
        handler.sendEmptyMessage(29);
    }

    public String getNetType() {
        return netType;
    }

    int loginAttempts = 0;

    static int maxRetries = 3;

    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity.
     */
    Handler handler = new LoginHandler(this);

    AlarmManager alarmManager;
    PendingIntent alarmIntent;

    /**
     * Taken from the application in onCreate and null until then.
     */
    StateManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested here, before initViews sets the content view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        // 从Intent获取网络名称
        if (getIntent().getStringExtra("netType") != null) {
            netType = getIntent().getStringExtra("netType");
        } else {
            Log.i(logTag, "netType \u53c2\u6570\u7f3a\u5931");
        }

        // sessionManager must be assigned before initViews, which reads the roaming state from it.
        sessionManager = ((CMCCApplication) getApplication()).getStateManager();

        // 设置当前的页面状态为登陆页面
        sessionManager
                        .getState()
                        .setPageState(ConstantDefine.PAGE_LOGIN);

        initViews(sessionManager.getState().getLoginState());

        // 设置登录方式为手动登陆
        sessionManager
                        .getState()
                        .setLoginType(ConstantDefine.LOGIN_TYPE_MANUAL);

        // 进入登陆页面时，若开启了自动登陆则自动触发登陆
        boolean shouldAutoLogin = "CMCC".equals(netType) ? AppUtils
                        .getBooleanPref(this,
                                        "auto_login_cmcc", false)
                        : AppUtils
                                        .getBooleanPref(this,
                                                        "auto_login_cmccedu",
                                                        false);
        if (shouldAutoLogin
                        && "CMCC"
                                        .equals(netType)) {
            String loginType = getIntent().getStringExtra("page");
            // Auto login is skipped when the intent's "page" extra is "conn". A missing extra
            // still triggers message 31.
            if (loginType == null || !loginType.equals("conn")) {
                Log.i(logTag, "\u81ea\u52a8\u89e6\u53d1\u767b\u9646");
                handler.sendEmptyMessage(31);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Reads the inputs directly, because the fields may hold values from an earlier login
            // rather than what is on screen.
            phoneNum = phoneInput.getText().toString();
            password = passwordInput.getText().toString();
            boolean isRoamLogin = sessionManager.getState().isRoaming();

            /**
             * 离开页面时若未选择记住密码，则清除相应的保存记录
             */
            if (netType.equals("CMCC") && !isRoamLogin) {// CMCC
                // With remember password unchecked, the number is kept but the password and auto
                // login are cleared.
                if (!rememberPwdCheckBox.isChecked()) {
                    AppUtils.putStringPref(this,
                                    "phone_num_cmcc", phoneNum);
                    // CMCC_AUTO_USERNAME is written only if absent (null default), so the first
                    // number seen this way is kept.
                    if (AppUtils.getStringPrefOrDefault(this,
                                    "CMCC_AUTO_USERNAME", null) == null) {
                        AppUtils.putStringPref(this,
                                        "CMCC_AUTO_USERNAME", phoneNum);
                    }
                    AppUtils.putStringPref(this,
                                    "password_cmcc", "");
                    AppUtils.putBooleanPref(this,
                                    "auto_login_cmcc", false);
                }
            } else if (netType.equals("CMCC-EDU")) {// CMCCEDU
                if (!rememberPwdCheckBox.isChecked()) {
                    AppUtils.putStringPref(this,
                                    "phone_num_cmccedu", phoneNum);
                    AppUtils.putStringPref(this,
                                    "password_cmccedu", "");
                    AppUtils.putBooleanPref(this,
                                    "auto_login_cmccedu", false);
                }
            } else { // roam Login
                // Roam records change only while roaming. A non-roaming session on another network
                // name leaves every key untouched.
                if (isRoamLogin && !rememberPwdCheckBox.isChecked()) {
                    AppUtils.putStringPref(this,
                                    "phone_num_roam", phoneNum);
                    AppUtils.putStringPref(this,
                                    "password_roam", "");
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only logged and returns false without calling super, so this activity does not
        // finish itself on back. All other keys go to the default handling.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.logDebug("onKeyDown   keyCode = KeyEvent.KEYCODE_BACK");
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using phoneInput's window token. Any failure, for example if the
            // view was never bound, is ignored.
            imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page state is set again because another page may have changed it while this one was
        // hidden.
        sessionManager.getState().setPageState(ConstantDefine.PAGE_LOGIN);

        // A one-shot flag: it is cleared before the grandparent MainActivity is asked to show the
        // package introduction, so the page opens only once per setting.
        if (AppUtils.getBooleanPref(this,
                        "skip_package_introduction", false)) {
            AppUtils.putBooleanPref(this,
                            "skip_package_introduction", false);
            ((MainActivity) getParent().getParent()).showPage("package_introduction");
        }

        String currentSSID = NetworkUtil.getCurrentSsid(this);
        // When the current SSID equals netType, the parent shows the connected view and message 29
        // is posted. Otherwise the parent shows airplane mode or disconnected, and message 30 is
        // posted.
        if (netType.equals(currentSSID)) {
            ((NetworkActivityGroup) getParent()).showConnected(netType);
            onLoginFailed();
        } else {
            // Reads the system airplane-mode setting, falling back to 0 when it is absent, so only
            // 1 selects the airplane view.
            int isopen = Settings.System.getInt(getContentResolver(),
                            Settings.System.AIRPLANE_MODE_ON, 0);
            Log.i(logTag, " flight=" + isopen);
            if (isopen == 1) {
                ((NetworkActivityGroup) getParent()).showAirplaneMode();
            } else {
                ((NetworkActivityGroup) getParent()).showDisconnected(netType);
            }
            onLoginSuccess();
        }
    }

}
