/*
 * Shows the state of a logged-in Wi-Fi session for one network type inside an ActivityGroup: a
 * status line, disconnect or reconnect buttons, the login number, a timer and a rotating business
 * broadcast. onCreate reads the "netType" extra, takes the shared StateManager from the
 * application and builds the screen in initViews. onResume registers wifiDetectorListener with the
 * parent group's Wi-Fi receiver, and onPause removes it. Connection state, package balance, the
 * business list and traffic data all come from StateManager. UI updates go through uiHandler,
 * which the helper listener and callback classes also use, so they depend on this activity's
 * fields.
 */
package com.chinamobile.cmccwifi;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.PackageSurplusActivity;
import com.chinamobile.cmccwifi.utils.AppUtils;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.DialogFactory;
import com.chinamobile.cmccwifi.utils.ExpenseUtil;
import com.chinamobile.cmccwifi.utils.NetworkUtil;
import com.chinamobile.cmccwifi.listener.ConfirmListener;
import com.chinamobile.cmccwifi.business.DisconnectTask;
import com.chinamobile.cmccwifi.business.RequestManager;
import com.chinamobile.cmccwifi.business.wifidetector.WifiCallbackRegistry;
import com.chinamobile.cmccwifi.datamodule.BizInfo;
import com.chinamobile.cmccwifi.datamodule.ConnectionState;
import com.chinamobile.cmccwifi.datamodule.DataInfo;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.NetRequest;
import com.chinamobile.cmccwifi.datamodule.PackageList;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.StateManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Dialogs are built on getParent() because this activity runs inside an ActivityGroup. As a
 * DialogInterface listener, onCancel raises the cancelled flag and onDismiss only logs.
 */
public class ConnStateActivity extends ActivityGroup implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {

    /**
     * These index the textViews and buttons vectors. initViews inserts at index 0 and then at
     * index 1, and Vector.add(int, E) rejects an index larger than the current size. Because of
     * that, DISCONNECT_INDEX and AGAIN_CONNECT_INDEX must stay 0 and 1 in that order.
     */
    public static int TEXT_INDEX = 0;
    public static int DISCONNECT_INDEX = 0;
    public static int AGAIN_CONNECT_INDEX = 1;
    //业务广播
    private TextView broadcastText;
    private TextView topbarText;
    private Button disconnectButton;
    private Button againConnectButton;


    private LinearLayout titleBack;
    WifiManager wifiManager;
    ConnectivityManager connectivityManager;
    // 状态管理
    StateManager netManager;
    Dialog disconnectingDialog;
    Dialog bizDialog;
    TextView packageSurplusText;
    List bizList;
    boolean resumed = false;
    String lastNetName;
    /**
     * Cleared in the failure branch of showPackageSurplus.
     */
    boolean packageFetching = false;
    Dialog passwordDialog;
    Dialog verifyCodeDialog;
    private BizRotateTask bizTask;
    /**
     * Position of the next entry BizRotateTask shows in bizList. It wraps to 0 once it reaches the
     * list size.
     */
    private int bizIndex = 0;
    /**
     * One-shot flag. showVerifyCodeDialog reads it, shows the package_error text instead of the
     * result-code message and then clears it.
     */
    boolean packageErrorShown;
    String lastPassword;
    Dialog tipDialog;
    /**
     * Loaded from the "is_prior_cmcc_auto_tips" preference in onCreate. With the preference, it
     * keeps the first-connection prompt for that network type to a single showing.
     */
    private boolean priorAutoTipsShown;
    String logTag = "ConnStateActivity";
    DataInfo dataInfo;
    private TextView loginNumber;
    TextView hourText;
    TextView minuteText;
    TextView secondText;
    TextView trafficText;
    /**
     * Reset to false by requestLogin and set to true by onCancel when a dialog using this listener
     * is cancelled.
     */
    Boolean cancelled = false;
    private final int maxRetries = 27;
    public int stateCode = 0;
    private final int retryLimit = 2;

    /**
     * Filled once in initViews. updateButtons reads them by the static indices, so it must not run
     * before initViews.
     */
    private Vector textViews = new Vector();
    private Vector buttons = new Vector();

    /**
     * Stays "CMCC" unless onCreate finds a "netType" extra. Every check on this screen compares
     * against it.
     */
    String currentNetType = "CMCC";
    Handler uiHandler = new ConnStateHandler(this);
    /**
     * Added to the parent's Wi-Fi receiver in onResume and removed in onPause, so it only gets
     * events while this screen is in the foreground.
     */
    private WifiCallbackRegistry wifiDetectorListener = new WifiListener(this);

    /**
     * Shows one business entry per run and reposts itself every 5000 ms while the list has more
     * than one entry. For example, with 3 entries it shows indices 0, 1, 2, 0, and so on. A single
     * entry is shown once and never reposted. A null or empty list makes the run do nothing.
     */
    class BizRotateTask implements Runnable {

        @Override
        public void run() {
            if (bizList == null || bizList.size() <= 0) {
                return;
            }
            int size = bizList.size();
            // Wraps the index back to the start after the last entry has been shown.
            if (bizIndex == size) {
                bizIndex = 0;
            }
            BizInfo bizInfo = (BizInfo) bizList.get(bizIndex);
            bizIndex++;
            // 设置广播数据
            broadcastText.setText(bizInfo.getSummary());
            // Each entry gets its own listener, so a tap opens whichever entry is on screen at
            // that moment.
            BizClickListener bizClickListener = new BizClickListener(bizInfo);
            broadcastText.setOnClickListener(bizClickListener);
            if (size > 1) {
                // Reposts the bizTask field, not this, so onDestroy can stop the cycle by removing
                // that same field from uiHandler.
                uiHandler.postDelayed(bizTask, 5000);
            }
        }

    }

    /**
     * The dialog is returned without being shown, so callers must call show() themselves.
     */
    final Dialog showDialog(String title, String text, boolean isCancelable, String ok, String cancel, ConfirmListener l) {
        return AppUtils.createConfirmDialog(getParent(), title, text, isCancelable, ok, cancel, l);
    }

    // 格式化时间
    final String formatTime(long timeMillis, String format) {
        // The input is in milliseconds. Example: 3725000 ms is 3725 s, giving
        // "01" for HH, "02" for mm and "05" for ss. Hours are not wrapped at 24, so 100 hours
        // gives "100".
        String time = (timeMillis / 1000 / 3600 < 10) ? ("0" + timeMillis / 1000 / 3600) : ("" + timeMillis / 1000 / 3600);
        if (format.equals("HH")) {
            return time;
        }
        time = ((timeMillis / 1000) % 3600 / 60 < 10) ? ("0" + (timeMillis / 1000) % 3600 / 60) : ("" + (timeMillis / 1000) % 3600 / 60);
        if (format.equals("mm")) {
            return time;
        }
        time = ((timeMillis / 1000) % 3600 % 60 < 10) ? ("0" + (timeMillis / 1000) % 3600 % 60) : ("" + (timeMillis / 1000) % 3600 % 60);
        if (format.equals("ss")) {
            return time;
        }
        // Any format other than "HH", "mm" or "ss" gives an empty string. format must not be null
        // because equals is called on it.
        return "";
    }

    // 登录上网
    final void requestLogin(String phoneNum, String ssid, String password) {
        // Cleared before each login so a cancel from an earlier attempt does not carry over.
        cancelled = false;
        netManager.login(this, phoneNum, ssid, "02", password, uiHandler);
        // RefreshTask is posted right after login is requested, so it runs on the UI thread once
        // the current message finishes.
        uiHandler.post(new RefreshTask(this));
    }

    /**
     * Closes any visible tipDialog first, then builds a full-height password dialog. Its OK button
     * hands the entry field and the given verifyCode to PasswordSubmitListener.
     */
    final void showPasswordDialog(String verifyCode) {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        passwordDialog = new Dialog(getParent(), R.style.FullHeightDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.cmcc_auto_input_pass, null);
        EditText editPwd = (EditText) layout.findViewById(R.id.t_pass);
        Button okButton = (Button) layout.findViewById(R.id.button1);
        okButton.setText(getString(R.string.ok));
        okButton.setOnClickListener(new PasswordSubmitListener(this, editPwd, verifyCode));
        passwordDialog.setContentView(layout);
        passwordDialog.show();
    }

    /**
     * Must run after onCreate has set wifiManager, connectivityManager and netManager, because the
     * network checks and the first-login block use them.
     */
    private void initViews() {
        setContentView(R.layout.connect);
        AppUtils.log("ConnStateActivity  createUI");
        topbarText = (TextView) findViewById(R.id.text_topbar);
        disconnectButton = (Button) findViewById(R.id.disconnect_btn);
        againConnectButton = (Button) findViewById(R.id.again_connect_btn);
        titleBack = (LinearLayout) findViewById(R.id.title_back);
        packageSurplusText = (TextView) findViewById(R.id.check_package_surplus);
        broadcastText = (TextView) findViewById(R.id.broadcast_text);
        loginNumber = (TextView) findViewById(R.id.login_number);
        hourText = (TextView) findViewById(R.id.hour);
        minuteText = (TextView) findViewById(R.id.minute);
        secondText = (TextView) findViewById(R.id.second);
        hourText.getPaint().setFakeBoldText(true);
        minuteText.getPaint().setFakeBoldText(true);
        secondText.getPaint().setFakeBoldText(true);
        trafficText = (TextView) findViewById(R.id.traffic_show);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/digifaw.ttf");
        hourText.setTypeface(typeface);
        minuteText.setTypeface(typeface);
        secondText.setTypeface(typeface);
        broadcastText.requestFocus();
        textViews.add(TEXT_INDEX, topbarText);
        buttons.add(DISCONNECT_INDEX, disconnectButton);
        buttons.add(AGAIN_CONNECT_INDEX, againConnectButton);
        // This block runs when either the preference or the setting for "is_logined_operate" is
        // false. It sets both to true, so later calls skip it until one of them is cleared. It
        // also clears the cached business list, resets the state, notifies the application and
        // refreshes the grandparent MainActivity's menu.
        if (!AppUtils.getBooleanPref(this, "is_logined_operate", false) || !AppUtils.getBooleanSetting(this, "is_logined_operate", false)) {
            AppUtils.putBooleanPref(this, "is_logined_operate", true);
            AppUtils.putBooleanSetting(this, "is_logined_operate", true);
            netManager.setBizList(null);
            netManager.resetState();
            ((CMCCApplication) this.getApplication()).onLoginSuccess();
            ((MainActivity) getParent().getParent()).refreshMenu();
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = "";
            // The phone number is read only when the SIM is ready and a number is reported.
            // Otherwise it stays empty and listenUser is skipped.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY && AppUtils.isPhoneNumberAvailable(tm)) {
                phoneNumber = AppUtils.getPhoneNumber(tm);
            }
            if (phoneNumber != null && phoneNumber.length() > 0) {

                MobileAgent.listenUser(this, phoneNumber, "login");
            }

        }
        packageSurplusText.setText(Html.fromHtml(getString(R.string.check_package_surplus)));
        packageSurplusText.setOnClickListener(new PackageSurplusClickListener(this));
        //根据不同的网络登录情况进行界面设置
        if (!netManager.getState().isRoaming()) {
            //只有非漫游才设置
            initDefaultBiz();
        }
        //CMCC网络或者CMCC-EDU网络
        if (NetworkUtil.isConnectedTo(wifiManager, connectivityManager, "CMCC")) {
            // When roaming on this network type, the broadcast shows expense tips for
            // currentNetType instead of business entries, and the package link stays hidden.
            if (netManager.getState().isRoaming()) {
                broadcastText.setText(ExpenseUtil.formatTips(getParent(), ExpenseUtil.getExpense(currentNetType), true));
                broadcastText.requestFocus();
                loginNumber.setText(AppUtils.getStringPref(this, "phone_num_roam", getString(R.string.unknown)));
            } else {
                packageSurplusText.setVisibility((View.VISIBLE));
                // Message 19 is sent only in the branches that also make the package-surplus link
                // visible.
                uiHandler.sendEmptyMessage(19);
                loginNumber.setText(AppUtils.getStringPref(this, "phone_num_cmcc", getString(R.string.unknown)));
                loadBizList();
                broadcastText.requestFocus();
            }
        } else if (NetworkUtil.isConnectedTo(wifiManager, connectivityManager, "CMCC-EDU")) {
            // This network type loads business entries but does not show the package-surplus link.
            loadBizList();
            broadcastText.requestFocus();
            loginNumber.setText(AppUtils.getStringPref(this, "phone_num_cmccedu", getString(R.string.unknown)));
        }
        //CMCC_AUTO网络
        else if (NetworkUtil.isConnectedTo(wifiManager, connectivityManager, "CMCC-AUTO")) {
            packageSurplusText.setVisibility((View.VISIBLE));
            uiHandler.sendEmptyMessage(19);
            String cmccAutoName = "";
            WifiConfiguration currentConfig = NetworkUtil.findConfiguration(wifiManager, "CMCC-AUTO");
            // The login number comes from the saved enterprise identity with double quotes
            // stripped. If the configuration, its enterpriseConfig or the identity is null, the
            // "unknown" string is used instead.
            if (currentConfig != null && currentConfig.enterpriseConfig != null && currentConfig.enterpriseConfig.getIdentity() != null) {
                cmccAutoName = currentConfig.enterpriseConfig.getIdentity().replace("\"", "");
            } else {
                cmccAutoName = getString(R.string.unknown);
            }
            loginNumber.setText(cmccAutoName);
            //首次连接CMCC-AUTO时提示
            if (!priorAutoTipsShown && !AppUtils.getBooleanPref(this, "is_prior_cmcc_auto_tips", false)) {
                priorAutoTipsShown = true;
                AppUtils.putBooleanPref(this, "is_prior_cmcc_auto_tips", true);
                AppUtils.createConfirmDialog(getParent(), getString(R.string.tips), getString(R.string.prior_cmcc_auto_tips), true, getString(R.string.yes), getString(R.string.no), new PriorAutoConfirmListener(this)).show();
            }
            loadBizList();
            broadcastText.requestFocus();
        } else if (netManager.getState().isRoaming()) {
            // Reached only when none of the three SSIDs is connected and the state says roaming.
            // In that case only the stored roaming number and the expense tips are shown.
            loginNumber.setText(AppUtils.getStringPref(this, "phone_num_roam", getString(R.string.unknown)));
            broadcastText.setText(ExpenseUtil.formatTips(getParent(), ExpenseUtil.getExpense(currentNetType), true));
            broadcastText.requestFocus();
        }
        // Click listeners are attached after every branch, so the buttons work whichever network
        // case applied.
        disconnectButton.setOnClickListener(new DisconnectClickListener(this));
        titleBack.setOnClickListener(new TitleBackClickListener(this));
        againConnectButton.setOnClickListener(new AgainConnectClickListener(this));
    }

    // 断开连接
    final void disconnect() {
        // The progress dialog is kept in disconnectingDialog and cannot be closed by touching
        // outside it. DisconnectTask then starts with a DisconnectCallback bound to this activity.
        disconnectingDialog = AppUtils.createProgressDialog(getParent(), getString(R.string.tips), getString(R.string.cmcc_disconnecting), null, null);
        disconnectingDialog.setCanceledOnTouchOutside(false);
        disconnectingDialog.show();
        DisconnectTask disconnectTask = new DisconnectTask(new DisconnectCallback(this), netManager, this);
        disconnectTask.start();
    }

    // 查余额
    final void showPackageSurplus() {
        // Success needs a non-null package list with result code "0". Only the first item of each
        // category is passed on. For example, flows [a, b], no times and phone bills [c] give a
        // using list of [a, c]. The next-period list takes the first bill flow and bill time the
        // same way.
        PackageList packageList = netManager.getState().getPackageList();
        if (packageList != null && "0".equals(packageList.getResultCode())) {
            ArrayList usingLeftPackages = new ArrayList();
            List flows = packageList.getFlows();
            if (flows != null && flows.size() > 0) {
                usingLeftPackages.add(flows.get(0));
            }
            List times = packageList.getTimes();
            if (times != null && times.size() > 0) {
                usingLeftPackages.add(times.get(0));
            }
            List phoneBill = packageList.getPhoneBills();
            if (phoneBill != null && phoneBill.size() > 0) {
                usingLeftPackages.add(phoneBill.get(0));
            }
            ArrayList nextLeftPackages = new ArrayList();
            List billFlows = packageList.getBillFlows();
            if (billFlows != null && billFlows.size() > 0) {
                nextLeftPackages.add(billFlows.get(0));
            }
            List billTimes = packageList.getBillTimes();
            if (billTimes != null && billTimes.size() > 0) {
                nextLeftPackages.add(billTimes.get(0));
            }
            Intent intent = new Intent(ConnStateActivity.this, PackageSurplusActivity.class);
            intent.putParcelableArrayListExtra("usingPackageList", usingLeftPackages);
            intent.putParcelableArrayListExtra("nextPackageList", nextLeftPackages);
            // CLEAR_TOP with SINGLE_TOP reuses an existing PackageSurplusActivity at the top
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            packageFetching = false;
            // A non-null result code is parsed as an int to pick a specific message. A null list
            // or null code falls back to get_package_failed.
            int resId = (packageList != null && packageList.getResultCode() != null ) ? ErrorMessagesModule.getGetPackageMessage(Integer.parseInt(netManager.getState().getPackageList().getResultCode())) : R.string.get_package_failed;
            Dialog dialog = showDialog(getString(R.string.tips), getString(resId), true, getString(R.string.ok), null, null);
            dialog.show();
        }

    }

    /**
     * A business list already cached in StateManager is rotated straight away. Otherwise a
     * NetRequest is built and LoadBizCallback is set on the shared RequestManager instance before
     * the request is sent.
     */
    private void loadBizList() {
        if (netManager != null && netManager.getBizList() != null) {
            bizList = netManager.getBizList();
            startBizRotation();
        } else {
            String phoneNum = AppUtils.getStringPref(this, "phone_num_cmcc", "");
            String imei = CmccWifiUtils.getImei(this);
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String lac = "";
            CellLocation cellLocation = tm.getCellLocation();
            // Only a GSM cell location supplies a LAC. Any other type, or a null location, leaves
            // lac as an empty string.
            if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmcellLocation = (GsmCellLocation) cellLocation;
                // GsmCellLocation reports -1 when the LAC is unknown, so that value is not sent.
                if (gsmcellLocation.getLac() != -1) {
                    lac = String.valueOf(gsmcellLocation.getLac());
                }
            }
            NetRequest requestObject = new NetRequest(this);
            requestObject.setLac(lac);
            requestObject.setPhoneNum(phoneNum);
            requestObject.setImei(imei);
            requestObject.setNetType(currentNetType);
            RequestManager requestManager = RequestManager.getInstance();
            LoadBizCallback loadBizCallback = new LoadBizCallback(this);
            requestManager.setCallback(loadBizCallback);
            requestManager.request(requestObject);
        }
    }

    /**
     * Binds one BizInfo to a click. Analytics are logged only when the "use_umeng" preference is
     * "1", with a null summary sent as an empty string.
     */
    class BizClickListener implements View.OnClickListener {
        private BizInfo bizInfo;

        public BizClickListener(BizInfo bizInfo) {
            this.bizInfo = bizInfo;
        }

        BizInfo getBizInfo() {
            return bizInfo;
        }

        ConnStateActivity getActivity() {
            return ConnStateActivity.this;
        }

        @Override
        public void onClick(View v) {
            if ("1".equals(AppUtils.getPref(ConnStateActivity.this, "use_umeng"))) {
                Map<String, String> map = new HashMap<>();
                map.put("bizSummary", bizInfo.getSummary() != null ? bizInfo.getSummary() : "");
                MobclickAgent.onEvent(ConnStateActivity.this, "clickBizInfo", map);
            }
            // Non-empty content opens the business dialog and takes priority over the URL.
            // Otherwise a URL that is non-empty and not the text "null" in any letter case is
            // opened with ACTION_VIEW. If neither is present, the click does nothing.
            if (bizInfo.getContent() != null && bizInfo.getContent().length() > 0) {
                bizDialog = DialogFactory.createBizDialog(getParent(), bizInfo, new BizDialogListener(this));
                bizDialog.show();
            } else if (bizInfo.getUrl() != null && bizInfo.getUrl().length() > 0 && !bizInfo.getUrl().toLowerCase().equals("null")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bizInfo.getUrl()));
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the broadcast from stored preferences. A null or empty "default_biz" summary falls
     * back to the broadcast_text resource with no click listener. Otherwise a BizInfo with id -2
     * carries the stored content, URL title and URL.
     */
    private void initDefaultBiz() {
        String defaultBizSummary = AppUtils.getPref(this, "default_biz");
        if (null != defaultBizSummary && !("").equals(defaultBizSummary)) {
            broadcastText.setText(defaultBizSummary);
            //保存实体为BizInfo
            final String defaultBizContent = AppUtils.getPref(this, "default_biz_content");
            final String defaultBizUrlTitle = AppUtils.getPref(this, "default_biz_url_title");
            final String defaultBizUrl = AppUtils.getPref(this, "default_biz_url");
            final BizInfo bizInfo = new BizInfo();
            bizInfo.setSummary(defaultBizSummary);
            bizInfo.setContent(defaultBizContent);
            bizInfo.setUrlTitle(defaultBizUrlTitle);
            bizInfo.setUrl(defaultBizUrl);
            bizInfo.setId(-2);
            BizClickListener bizClickListener = new BizClickListener(bizInfo);
            broadcastText.setOnClickListener(bizClickListener);
        } else {
            broadcastText.setText(R.string.broadcast_text);
        }
    }


    /**
     * Creates a fresh task and replaces the bizTask field. The first entry is shown as soon as the
     * handler runs the post.
     */
    final void startBizRotation() {
        bizTask = new BizRotateTask();
        uiHandler.post(bizTask);
    }

    /**
     * Closes a visible tipDialog, then shows the stored verify-code image. The tip text is either
     * the one-shot package_error message or the message for the current package list's result
     * code. OK and Cancel go to VerifyCodeSubmitListener and VerifyCodeCancelListener.
     */
    final void showVerifyCodeDialog(){
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        verifyCodeDialog = new Dialog(getParent(), R.style.FullHeightDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.set_verify_code_dialog, null);
        EditText verityEdit = (EditText) layout.findViewById(R.id.verify_edit);
        ImageView verifyImage = (ImageView) layout.findViewById(R.id.verify_image);
        TextView tipText = (TextView) layout.findViewById(R.id.tip_text);
        Button okButton = (Button) layout.findViewById(R.id.button1);
        Button cancelButton = (Button) layout.findViewById(R.id.button2);
        verifyImage.setImageBitmap(netManager.getState().getVerifyCodeImage());
        if (packageErrorShown) {
            packageErrorShown = false;
            tipText.setText(getString(R.string.package_error));
        } else {
            tipText.setText(ErrorMessagesModule.getGetPackageMessage(Integer.parseInt(netManager.getState().getPackageList().getResultCode())));
        }
        okButton.setOnClickListener(new VerifyCodeSubmitListener(this, verityEdit));
        cancelButton.setOnClickListener(new VerifyCodeCancelListener(this));
        verifyCodeDialog.setContentView(layout);
        verifyCodeDialog.show();
    }

    /**
     * For any value of currentNetType, this ends in updateButtons.
     */
    public void updateConnState() {
        if ("CMCC-AUTO".equals(currentNetType)) {
            updateButtons();
        } else {
            updateButtons();
        }
    }

    /**
     * Acts only when the current type is "CMCC-EDU" or "CMCC" and equals the disconnected type.
     * Pending message 11 is removed before the buttons are refreshed.
     */
    public void onDisconnectedNet(String netType) {
        if ("CMCC-EDU".equals(currentNetType) || "CMCC".equals(currentNetType)) {
            if (currentNetType.equals(netType)) {
                uiHandler.removeMessages(11);
                updateConnState();
            }
        }
    }

    public void refreshStatus(){
    	updateButtons();
    }

    /**
     * Acts only when the connected type matches the current type and the stored auth type matches
     * that network. Before the buttons are refreshed, dataInfo is snapshotted from the traffic
     * monitor.
     */
    public void onConnectedNet(String netType) {
        if ("CMCC-EDU".equals(currentNetType)
                || "CMCC".equals(currentNetType)) {
            if (currentNetType.equals(netType)) {
                boolean isCmcc = "CMCC"
                        .equals(currentNetType)
                        && netManager.getState().getAuthType() == ConstantDefine.AUTH_TYPE_CMCC;
                boolean isAuto = "CMCC-AUTO"
                        .equals(currentNetType);
                boolean isCmccEdu = "CMCC-EDU"
                        .equals(currentNetType)
                        && netManager.getState().getAuthType() == ConstantDefine.AUTH_TYPE_CMCC_EDU;
                if (isCmcc || isAuto || isCmccEdu) {
                    dataInfo = netManager.getTrafficMonitor().getDataInfo();
                    // Pending messages 11 and 3 are removed before 11 is sent, so only one message
                    // 11 stays queued however many times this is called.
                    uiHandler.removeMessages(11);
                    uiHandler.removeMessages(3);
                    uiHandler.sendEmptyMessage(11);
                    updateButtons();
                }

            }
        }
    }

    /**
     * Can be called from any thread, because UiRefreshTask is always run on the UI thread.
     */
    public void postUiRefresh() {
        runOnUiThread(new UiRefreshTask(this));
    }

    // 更新按钮
    public synchronized void updateButtons() {
    	ConnectionState connectionState = netManager.getState().getConnectionState();
		if (connectionState.isConnected(currentNetType)) {
            ((TextView) textViews.get(TEXT_INDEX)).setText(getString(R.string.cmcc_conn).replace("$ssid", currentNetType));
            ((Button) buttons.get(DISCONNECT_INDEX)).setVisibility(View.VISIBLE);
            ((Button) buttons.get(AGAIN_CONNECT_INDEX)).setVisibility(View.GONE);
        } else {
            ((TextView) textViews.get(TEXT_INDEX)).setText(getString(R.string.cmcc_disconnect).replace("$ssid", currentNetType));
            ((Button) buttons.get(DISCONNECT_INDEX)).setVisibility(View.GONE);
            ((Button) buttons.get(AGAIN_CONNECT_INDEX)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike onConnectedNet, this has no network-type filter and also accepts roaming SSIDs that
     * use the roaming auth type. When connected but no auth case matches, nothing is changed. When
     * not connected, message 11 is removed and the buttons are refreshed.
     */
    public void checkConnection() {
    	ConnectionState connectionState = netManager.getState().getConnectionState();
        if (connectionState.isConnected(currentNetType)) {
            boolean isCmcc = "CMCC".equals(currentNetType) && netManager.getState().getAuthType() == ConstantDefine.AUTH_TYPE_CMCC;
            boolean isAuto = "CMCC-AUTO".equals(currentNetType);
            boolean isCmccEdu = "CMCC-EDU".equals(currentNetType) && netManager.getState().getAuthType() == ConstantDefine.AUTH_TYPE_CMCC_EDU;
            boolean isRoam = ExpenseUtil.isRoamSsid(currentNetType) && netManager.getState().getAuthType() == ConstantDefine.AUTH_TYPE_ROAM;
            if (isCmcc || isAuto || isCmccEdu || isRoam) {
                dataInfo = netManager.getTrafficMonitor().getDataInfo();
                uiHandler.removeMessages(11);
                uiHandler.removeMessages(3);
                uiHandler.sendEmptyMessage(11);
                updateButtons();
            }
        } else {
            uiHandler.removeMessages(11);
            updateConnState();
        }
    }

    public String getNetType() {
        return currentNetType;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.i(logTag, "onCancel");
        cancelled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "onCreate()");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.log("ConnStateActivity  onCreate");
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        netManager = ((CMCCApplication) getApplication()).getStateManager();
        netManager.getState().setCurrentActivity(ConstantDefine.ACTIVITY_CONN_STATE);
        priorAutoTipsShown = AppUtils.getBooleanPref(this, "is_prior_cmcc_auto_tips", false);
        // Without a "netType" extra, currentNetType stays at its default "CMCC". It is read
        // before initViews so the views and requests use the passed type.
        if (getIntent().getStringExtra("netType") != null) {
            currentNetType = getIntent().getStringExtra("netType");
            netManager.getState().setCurrentNetType(currentNetType);
        } else {
            Log.i(logTag, "netType 参数缺失");
        }
        initViews();
        // The current page is recorded after the views exist. dataInfo then takes its first
        // traffic snapshot.
        netManager.getState().setCurrentPage(ConstantDefine.PAGE_CONN_STATE);
        dataInfo = netManager.getTrafficMonitor().getDataInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bizTask != null) {
            uiHandler.removeCallbacks(bizTask);
        }
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.i(logTag, "onDismiss");
    }

    boolean paused;
    /**
     * Read from the "use_umeng" preference in each onResume. onPause uses it so MobclickAgent
     * pause calls pair with resume calls.
     */
    boolean umengEnabled;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (umengEnabled) {
            MobclickAgent.onPause(this);
        }
        uiHandler.removeMessages((11));
        ((NetworkActivityGroup)getParent()).getWifiReceiver().removeConnectionListener(wifiDetectorListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((NetworkActivityGroup)getParent()).getWifiReceiver().addConnectionListener(wifiDetectorListener);
        Log.i(logTag, "onResume()");
        umengEnabled = "1".equals(AppUtils.getPref(this, "use_umeng"));
        if (umengEnabled) {
            MobclickAgent.onResume(this);
        }
        paused = false;
        netManager = ((CMCCApplication) getApplication()).getStateManager();
        netManager.getState().setCurrentPage(ConstantDefine.PAGE_CONN_STATE);
        if (!AppUtils.isSsidConnected(this, currentNetType)) {
            if (currentNetType.equals("CMCC")) {
                Toast.makeText(this, R.string.disconnect_cmcc, Toast.LENGTH_LONG).show();
            } else if (currentNetType.equals("CMCC-EDU")) {
                Toast.makeText(this, R.string.disconnect_cmcc_edu, Toast.LENGTH_LONG).show();
            } else if (currentNetType.equals("CMCC-AUTO")) {
                Toast.makeText(this, R.string.disconnect_cmcc_auto, Toast.LENGTH_LONG).show();
            }
        }
        ConnectionState connectionState = netManager.getState().getConnectionState();
        Log.i(logTag, "netType=" + currentNetType + "  isConnected=" + connectionState.isConnected(currentNetType));
        if (connectionState.isConnected(currentNetType)) {
            Log.i(logTag, currentNetType + "登录上，发起计时");
            // This branch already knows the connection is up, so each flag reduces to a type test.
            // A type outside these four sets no flag and starts nothing.
            boolean isCmcc = "CMCC".equals(currentNetType) && connectionState.isConnected(currentNetType);
            boolean isCmccEdu = "CMCC-EDU".equals(currentNetType) && connectionState.isConnected(currentNetType);
            boolean isAuto = "CMCC-AUTO".equals(currentNetType) && connectionState.isConnected(currentNetType);
            boolean isRoam = ExpenseUtil.isRoamSsid(currentNetType) && connectionState.isConnected(currentNetType);
            if (isCmcc || isCmccEdu || isAuto || isRoam) {
                dataInfo = netManager.getTrafficMonitor().getDataInfo();
                uiHandler.removeMessages((11));
                uiHandler.removeMessages(3);
                uiHandler.sendEmptyMessage(11);
                // dispatchMessage handles message 3 right away on the calling thread instead of
                // queueing it, so it runs before onResume returns.
                uiHandler.dispatchMessage(uiHandler.obtainMessage(3));
            }
        } else {
            Log.i(logTag, currentNetType + "无连接上状态");
        }
    }

}
