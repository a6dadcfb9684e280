/*
 * Runs the in-app update flow: it queries the update service, shows the update prompt, downloads
 * the package behind a progress dialog and launches the system installer, first logging out of the
 * current WLAN session when one is recorded. requestUpdateInfo sends the request through
 * UpdateManager with downloadCallback, which passes results to updateListener. From there
 * onNeedUpdate shows the prompt, startDownload begins the transfer, onDownloadProgress moves the
 * dialog and onApkReady installs. updateInfo is shared by the listener callbacks and the dialogs,
 * and work posted to handler runs on the thread that built the checker. For an enforced update,
 * declining or cancelling leads to showForceExitDialog and then exitApp, which resets state and
 * ends the process.
 */
package com.chinamobile.cmccwifi.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.zentezo.yellowpage.main.App;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.bean.DownloadInfo;
import com.chinamobile.cmccwifi.bean.UpdateInfoRequest;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.callback.UpdateCheckCallback;
import com.chinamobile.cmccwifi.callback.UpdateListener;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.define.UpdateConstant;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.business.update.UpdateManager;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.view.MyProgressDialog;

import java.io.File;
import java.lang.reflect.Method;

import org.w3c.dom.Document;

public class UpdateChecker
{
    private Context context;
    private final CMCCManager cmccManager;
    private final WifiManager wifiManager;
    private final PerferceConfiger preferences;
    
    /**
     * Written by the logout thread in onApkReady and read by its UI-thread follow-up to decide
     * whether a logout error is shown.
     */
    private boolean loggedOut;
    
    /**
     * Latest response from the update service, written by onNeedUpdate and onEnforceUpdate. The
     * download dialogs read it to choose between normal and forced-cancel wording and to decide
     * whether a forced exit follows.
     */
    private UpdateInfoResponse updateInfo;
    
    private Activity activity;
    
    private MyProgressDialog downloadDialog;
    /**
     * Static, so one checking dialog is shared by every instance. The cancel button and onNoUpdate
     * dismiss it and set it back to null.
     */
    private static Dialog checkingDialog;
    private Dialog logoutDialog;
    
    private int downloadProgress;
    
    /**
     * Adds nothing to default handling and exists so Runnables can be posted. The no-argument
     * Handler binds to the looper of the thread that constructs this object, so that thread must
     * have one, normally the main thread.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    
    /**
     * Keeps both an Activity, used for dialogs and finish(), and a Context, used for strings,
     * system services and starting the installer. The WifiManager is looked up once here and
     * reused.
     */
    public UpdateChecker(
            Activity activity,
            Context context,
            CMCCManager cmccmanager,
            PerferceConfiger perference,
            Handler handler)
    {
        this.activity = activity;
        this.context = context;
        this.cmccManager = cmccmanager;
        this.preferences = perference;
        
        this.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }
    
    
    // 返回 -1 无网络，0 需认证的移动WLAN，1 可用的WLAN，2 移动数据网络
    public int getNetworkType()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo.State wifi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        
        // Wi-Fi takes precedence: when it is connected, mobile data is never examined. A connected
        // Wi-Fi whose SSID cannot be read counts as no network (-1).
        if (NetworkInfo.State.CONNECTED == wifi)
        {
            String ssid = WifiUtils.getConnectedSsid(context);
            if (ssid == null)
            {
                return -1;
            }
            else
            {
                // 判断是否是标准模式或者网关认证的免费权益SSID，那么还需要判断是否已经认证成功
                if (ssid.equals("CMCC")
                        || ssid.equals("CMCC-EDU")
                        || ssid.equals("CMCC-WEB")
                        || ssid.equals(Constant.freeSsid))
                {
                    // For the listed SSIDs the result follows the login state: for example,
                    // connected to CMCC-WEB but not yet logged in gives 0, and logged in gives 1.
                    if (cmccManager.getCmccState().getmConnState().isConnected())
                    {
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
                else
                {
                    
                    // Any other SSID is treated as ordinary usable Wi-Fi.
                    return 1;
                }
            }
        }
        else
        {
            NetworkInfo networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            
            // getNetworkInfo for the mobile type can return null on devices without a mobile
            // radio. That case is mapped to UNKNOWN, so it ends as -1.
            NetworkInfo.State mobile = networkInfo != null ? networkInfo.getState()
                    : NetworkInfo.State.UNKNOWN;
            
            if (NetworkInfo.State.CONNECTED == mobile)
            {
                return 2;
            }
            else
            {
                return -1;
            }
        }
    }
    
    /**
     * Empties or creates the download directory. If the directory exists, each direct entry is
     * deleted and true is returned whatever the delete results were. Otherwise the result is that
     * of mkdirs, so false means the directory could not be created.
     */
    private boolean prepareDirectory(String path)
    {
        File file = new File(path);
        boolean ret = false;
        if (file.exists())
        {
            File[] files = file.listFiles();
            for (File f : files)
            {
                f.delete();
            }
            ret = true;
        }
        else
        {
            ret = file.mkdirs();
        }
        return ret;
    }
    
    private void startDownload()
    {
        // If the directory cannot be prepared, any open progress dialog is closed and a storage
        // error dialog is shown instead of downloading.
        if (!prepareDirectory(UpdateConstant.updateDir))
        {
            if (downloadDialog != null && downloadDialog.isShowing())
            {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            Dialog errorDialog = UpdateDialogHelper.createMessageDialog(context,
                    R.string.error_sdcard_unavaiable);
            errorDialog.show();
            return;
        }
        
        downloadDialog = new MyProgressDialog(activity);
        downloadDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);
        // The dialog's range is the package size from the update response, so the progress values
        // set later are byte counts. The long size is cast to int.
        downloadDialog.setMax((int)updateInfo.getFileSize());
        downloadDialog.setProgress(0);
        downloadDialog
                .setProgressText(context.getString(R.string.downloading));
        // The cancel button does not stop the download directly; it asks for confirmation first.
        // Choosing yes closes the dialog, cancels through UpdateManager and, for an enforced
        // update, opens the forced exit dialog. Choosing no leaves the download running.
        downloadDialog.setButton(context.getString(R.string.cancel),
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v)
                    {
                        String msg = context
                                .getString(R.string.downlaod_cancel_normal);
                        if (updateInfo != null && updateInfo.isEnforce())
                        {
                            msg = context
                                    .getString(R.string.downlaod_cancel_force);
                        }
                        CmccWifiUtils.createConfirmDialog(activity,
                                context.getString(R.string.update_title_common),
                                msg, false, context.getString(R.string.yes),
                                context.getString(R.string.no),
                                new RetryListener() {
                                    @Override
                                    public void onRetry()
                                    {
                                        if (downloadDialog != null
                                                && downloadDialog.isShowing())
                                        {
                                            downloadDialog.dismiss();
                                        }
                                        UpdateManager.getInstance()
                                                .cancelUpdate();
                                        if (updateInfo != null
                                                && updateInfo.isEnforce())
                                        {
                                            // Only reached when isEnforce() is true, so the exit
                                            // dialog is always shown on this path.
                                            showForceExitDialog(
                                                    updateInfo.isEnforce());
                                        }
                                    }
                                    
                                    @Override
                                    public void onGiveUp()
                                    {
                                        
                                    }
                                }).show();
                    }
                });
        downloadDialog.setOwnerActivity(activity);
        downloadDialog.show();
        
        // Attached after show(). If the dialog is cancelled anyway, it is shown again and the same
        // confirmation is raised, so a download stops only through the yes choice.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog)
            {
                String msg = context.getString(R.string.downlaod_cancel_normal);
                if (updateInfo != null && updateInfo.isEnforce())
                {
                    msg = context.getString(R.string.downlaod_cancel_force);
                }
                if (downloadDialog != null)
                {
                    downloadDialog.show();
                }
                CmccWifiUtils.createConfirmDialog(context,
                        context.getString(R.string.update_title_common), msg,
                        false, context.getString(R.string.yes),
                        context.getString(R.string.no), new RetryListener() {
                            @Override
                            public void onRetry()
                            {
                                if (downloadDialog != null
                                        && downloadDialog.isShowing())
                                {
                                    downloadDialog.dismiss();
                                }
                                UpdateManager.getInstance().cancelUpdate();
                                if (updateInfo != null && updateInfo.isEnforce())
                                {
                                    showForceExitDialog(updateInfo.isEnforce());
                                }
                            }
                            
                            @Override
                            public void onGiveUp()
                            {
                                
                            }
                        }).show();
            }
        });
        
        downloadProgress = 0;
        // The callback is reset with the manual flag set to true before UpdateManager starts.
        // UpdateManager then reports progress, completion and failure through it to
        // updateListener.
        downloadCallback.init(true, activity);
        UpdateManager.getInstance().startDownload(UpdateConstant.updateDir,
                downloadCallback);
    }
    
    
    /**
     * Does nothing when the argument is false. Otherwise it shows a tips dialog whose OK button
     * and whose cancel both end in exitApp(true), leaving no way to continue without the update.
     */
    private void showForceExitDialog(boolean isNeedConfirmWifi)
    {
        if (isNeedConfirmWifi)
        {
            Dialog dialog = CmccWifiUtils.createConfirmDialog(context,
                    context.getString(R.string.tips), context
                            .getString(R.string.downlaod_force_exit),
                    true, context.getString(R.string.ok), null,
                    new RetryListener() {
                        @Override
                        public void onRetry()
                        {
                            exitApp(true);
                        }
                        
                        @Override
                        public void onGiveUp()
                        {
                            // ignored
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    exitApp(true);
                }
            });
            dialog.show();
            // When the stored login state is 11, 21 or 31, a logout with the stored net type runs
            // on a new thread so the caller is not blocked. Its result is not checked, and the
            // exit dialog does not wait for it.
            if (preferences.cmccs_login_state == 11
                    || preferences.cmccs_login_state == 21
                    || preferences.cmccs_login_state == 31)
            {
                new Thread() {
                    @Override
                    public void run()
                    {
                        String netType = preferences.net_type;
                        cmccManager.logout((CMCCApplication)App
                                .getApplication(), netType);
                    }
                }.start();
            }
        }
    }
    
    
    /**
     * Shutdown order: mark the run state idle and publish it, move the application to the
     * background, reset cached state and welcome flags, turn Wi-Fi off when exit is true, release
     * the map manager, finish the activity and finally kill the package. The two try blocks are
     * separate so that a failure while publishing state does not skip the reset, and the steps
     * after them run either way.
     */
    public void exitApp(boolean exit)
    {
        try
        {
            if (cmccManager != null)
            {
                cmccManager.getCmccState().setRunState(
                        ConstantDefine.stateIdle);
                cmccManager.updateCmccStateForAidl();
                ((CMCCApplication)App.getApplication())
                        .onAppToBackground(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            cmccManager.getCmccState().resetState();
            cmccManager.setIsWellcomCheckFinish(false);
            cmccManager.setLastDetectTime(-1);
            // Wi-Fi is switched off only when it is currently enabled and exit is true. A
            // Throwable from setWifiEnabled is printed and the sequence continues.
            if (wifiManager.isWifiEnabled()
                    && exit)
            {
                try
                {
                    wifiManager.setWifiEnabled(false);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
            cmccManager.setWellcomeExit();
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CmccWifiUtils.logMessage("LoginActivity exit:" + e.getMessage());
        }
        CMCCApplication application = (CMCCApplication)activity
                .getApplication();
        // mapManager is set to null after destroy(), so a later pass through this method skips it.
        if (application.mapManager != null)
        {
            application.mapManager.destroy();
            application.mapManager = null;
        }
        activity.finish();
        killPackage(context.getPackageName());
    }
    
    /**
     * Chooses a path by parsing the SDK string. At API 8 and above it calls
     * killBackgroundProcesses through reflection and then restartPackage; below that it only calls
     * restartPackage. Any exception, including a failed reflection lookup, is printed and ignored.
     */
    public void killPackage(String packageName)
    {
        try
        {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO)
            {
                ActivityManager mActivityManager = (ActivityManager)context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                Class<?>[] types = new Class[] {String.class};
                Method method_Kill = ActivityManager.class.getMethod(
                        "killBackgroundProcesses", types);
                method_Kill.invoke(mActivityManager, packageName);
                mActivityManager.restartPackage(packageName);
            }
            else
            {
                ActivityManager am = (ActivityManager)context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                am.restartPackage(packageName);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Derives isLogin from the stored login states (11, 21, 31, or web state 51) and passes it,
     * together with the roaming flag, to NetworkLoginHelper. Only the online callback goes
     * further: it posts to handler to show a cancellable checking dialog, then queries the update
     * service on a new thread so the request does not run on the handler's thread.
     */
    public void checkUpdateManually()
    {
        LogUtil2.logInfo("DEV_TEST", "checkUpdateByManul");
        boolean isLogin = cmccManager != null && (
                preferences.cmccs_login_state == 11
                        || preferences.cmccs_login_state == 21
                        || preferences.cmccs_login_state == 31
                        || preferences.cmccs_login_state_web == 51);
        NetworkLoginHelper networkLoginHelper = new NetworkLoginHelper(activity, context,
                cmccManager.getFrontGroudWlanStateChangeTool());
        networkLoginHelper.checkAndLogin(isLogin, new NetworkLoginHelper.NetworkCallback() {
            @Override
            public void onOnline() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkingDialog = CmccWifiUtils.createProgressDialog(
                                activity,
                                context.getString(R.string.update_title_common),
                                context.getString(R.string.update_checking),
                                context.getString(R.string.cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (checkingDialog != null &&
                                                checkingDialog.isShowing()) {
                                            checkingDialog.dismiss();
                                            checkingDialog = null;
                                        }
                                        // Cancelling the checking dialog, by its button or by
                                        // back, also cancels the pending request in UpdateManager.
                                        UpdateManager.getInstance().cancelUpdate();
                                    }
                                });
                        checkingDialog.setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        UpdateManager.getInstance().cancelUpdate();
                                    }
                                });
                        checkingDialog.show();
                        new Thread() {
                            @Override
                            public void run() {
                                requestUpdateInfo(true);
                            }
                        }.start();
                    }
                });
            }

            // Offline is ignored, so a manual check made without a network gives no feedback from
            // this callback.
            @Override
            public void onOffline() {
            }

            @Override
            public boolean isBlocked() {
                return false;
            }
        }, preferences.judgeRoaming);
    }
    
    /**
     * Builds the version query from the app name, platform, current version, OS version and device
     * model, plus an XML header from RequestHeaderModule serialised into the data field, or an
     * empty string when no document is built. Earlier update work is cancelled first and the
     * callback is re-initialised with the manual flag, so a new check replaces an old one.
     */
    public void requestUpdateInfo(boolean manual)
    {
        UpdateInfoRequest request = new UpdateInfoRequest();
        request.setUrl("https://update.example:7443/interface/queryClientVersionInfo.service");
        request.setAppName("g3wlan");
        request.setPlatform("android");
        request.setProvince("");
        request.setVersion(CmccWifiUtils.getVersionName(context));
        request.setHistoryFlag(0);
        request.setOsVersion(CmccWifiUtils.getSdkVersion());
        request.setTerminalModel(CmccWifiUtils.getDeviceModel());
        UpdateManager.getInstance().cancelUpdate();
        downloadCallback.init(manual, activity);
        String ssid = WifiUtils.getConnectedSsid(context);
        // If the current SSID has an entry in the organisation cache, the header is built as an
        // organisation request carrying that entry's phone number; otherwise an empty number is
        // sent.
        GovBusinessStatusModule govBusinessStatusModule = cmccManager.getOrgStateCache().get(ssid);
        boolean isGovSsid = govBusinessStatusModule != null;
        String phoneNumber = isGovSsid ? govBusinessStatusModule.getPhone_num() : "";
        final RequestHeaderModule mhead = RequestHeaderModule.initRequestHeader(context,
                cmccManager.getCmccState().isRoaming(), preferences, ssid, isGovSsid, phoneNumber);
        Document doc = RequestXmlBuilder.createHeaderDocument(mhead);
        request.setData(doc != null ? XmlUtils.toXmlString(doc) : "");
        UpdateManager.getInstance().checkUpdate(request, downloadCallback);
    }
    
    public UpdateListener updateListener = new UpdateListener() {
        
        @Override
        public void onNeedUpdate(final UpdateInfoResponse updateInfo)
        {
            // Stored before posting, so the prompt and the later download callbacks read the same
            // response.
            UpdateChecker.this.updateInfo = updateInfo;
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    MainActivity.updateShown = true;
                    UpdateDialogHelper.createUpdateDialog(activity, UpdateChecker.this.updateInfo,
                            UpdateChecker.this.updateInfo.isEnforce(), new RetryListener() {
                        @Override
                        public void onRetry()
                        {
                            // On mobile data (type 2) the download needs an extra confirmation; in
                            // any other state it starts at once. Declining on mobile data, like
                            // declining the prompt itself, leads to a forced exit only when the
                            // update is enforced.
                            if (getNetworkType() == 2) {
                                CmccWifiUtils.createConfirmDialog(activity,
                                        context.getString(R.string.tips),
                                        context.getString(R.string.download_by_gprs),
                                        true,
                                        context.getString(R.string.yes),
                                        context.getString(R.string.no), new RetryListener() {
                                            @Override
                                            public void onRetry() {
                                                startDownload();
                                            }
                                            @Override
                                            public void onGiveUp() {
                                                if (UpdateChecker.this.updateInfo != null &&
                                                        UpdateChecker.this.updateInfo.isEnforce()) {
                                                    showForceExitDialog(UpdateChecker.this.updateInfo.isEnforce());
                                                }
                                            }
                                        }).show();
                            } else {
                                startDownload();
                            }
                        }
                        
                        @Override
                        public void onGiveUp()
                        {
                            if (UpdateChecker.this.updateInfo != null &&
                                    UpdateChecker.this.updateInfo.isEnforce()) {
                                showForceExitDialog(UpdateChecker.this.updateInfo.isEnforce());
                            }
                        }
                    }).show();
                }
            });
        }
        
        @Override
        public void onApkReady(final String path)
        {
            String ssid = WifiUtils.getConnectedSsid(context);
            // A logout before installing is needed only when the connected SSID matches the
            // session the preferences record as logged in: CMCC with state 11, CMCC-WEB with web
            // state 51, CMCC-EDU with 21, or a roaming SSID with 31. For example, SSID CMCC with
            // state 21 needs no logout, so the installer starts at once.
            boolean needLogout = ssid != null
                    && ((ssid.equals("CMCC") &&
                            preferences.cmccs_login_state == 11)
                    || ("CMCC-WEB".equals(ssid) &&
                            preferences.cmccs_login_state_web == 51)
                    || (ssid.equals("CMCC-EDU") && preferences.cmccs_login_state == 21)
                    || (RoamingTools.isRoamingSsid(context, ssid) && preferences.cmccs_login_state == 31));
            if (needLogout)
            {
                // This progress dialog stays up while the logout thread runs and is dismissed from
                // the UI thread afterwards.
                logoutDialog = CmccWifiUtils.createProgressDialog(
                        context, context.getString(R.string.update_title_common),
                        context.getString(R.string.logouting), null, null);
                logoutDialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        final String netType = preferences.net_type;

                        ScanResult scanResult = WifiUtils.getConnectionScanResult(context);

                        // For an EAP net type the session ends by disabling the saved EAP
                        // configuration for that SSID, which counts as logged out only if such a
                        // configuration exists. CMCC is handled this way only when the current
                        // scan result reports EAP security. In every other case the portal logout
                        // or roaming logout is called and its result is kept.
                        if ("CMCC-AUTO".equals(netType)) {
                            WifiConfiguration config = WifiUtils.findConfigBySsidNullSafe(wifiManager, "CMCC-AUTO", "EAP");
                            if (config != null) {
                                wifiManager.disableNetwork(config.networkId);
                                WifiUtils.disableNetworkBySsid(wifiManager, "CMCC-AUTO");
                                loggedOut = true;
                            }
                        } else if ("CMCC".equals(netType) && scanResult != null &&
                                "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(scanResult.capabilities))) {
                            WifiConfiguration config = WifiUtils.findConfigBySsidNullSafe(wifiManager, "CMCC", "EAP");
                            if (config != null) {
                                wifiManager.disableNetwork(config.networkId);
                                WifiUtils.disableNetworkBySsid(wifiManager, "CMCC");
                                loggedOut = true;
                            }
                        } else {
                            if (cmccManager.getCmccState().isRoaming()) {
                                loggedOut = cmccManager.roamLogout(
                                        ((CMCCApplication)App.getApplication()),
                                        netType);
                            } else {
                                loggedOut = cmccManager.logout(
                                        ((CMCCApplication)App.getApplication()),
                                        netType);
                            }
                        }
                        // Dismissing the dialog and showing a toast need the UI thread. An error
                        // is shown only when the logout failed while not roaming. Its text comes
                        // from ErrorMessagesModule, or else from the server message, or else from
                        // a generic string.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (logoutDialog != null && logoutDialog.isShowing()) {
                                    logoutDialog.dismiss();
                                    logoutDialog = null;
                                }
                                if (!loggedOut && !cmccManager.getCmccState()
                                        .isRoaming() && !RoamingTools.isRoamingSsid(context, netType)) {
                                    String errorMsg = null;
                                    int msgId = ErrorMessagesModule
                                            .getLogoutErrorMessage(cmccManager.getCmccresObj());
                                    if (msgId != -1) {
                                        errorMsg = context.getString(msgId);
                                    } else {
                                        if (cmccManager.getCmccresObj() != null &&
                                                cmccManager.getCmccresObj().getMsg() != null) {
                                            errorMsg = cmccManager.getCmccresObj().getMsg();
                                        } else {
                                            errorMsg = context.getString(R.string.error_logout_other);
                                        }
                                    }
                                    ToastUtil.showShortTip(activity, errorMsg);
                                }
                            }
                        });
                        // Notifications are cleaned up only when not roaming. After a successful
                        // logout, the login-end hook, the per-login result and the published state
                        // are also reset.
                        if (!cmccManager.getCmccState().isRoaming()) {
                            if (loggedOut) {
                                NotificationHelper.cancelNotification(context, R.drawable.status_bar_switch_apps_wifi_on);
                                if (cmccManager != null) {
                                    cmccManager.getFrontGroudWlanStateChangeTool().onLoginEnd(
                                            cmccManager.getCmccState().getConnPageNetType());
                                    cmccManager.getCmccState().setPerLoginResult(-1);
                                    cmccManager.updateCmccStateForAidl();
                                    ((CMCCApplication) App.getApplication()).onAppToBackground(false);
                                }
                            } else {
                                NotificationHelper
                                        .cancelNotification(
                                                context,
                                                R.drawable.status_bar_switch_apps_wifi_on);
                                NotificationHelper.cancelNotification(context, R.drawable.safety_small_icon);
                            }
                        }
                        // Started from this worker thread right after logout, without waiting for
                        // the UI-thread work posted above.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(path);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(
                                    context, "com.chinamobile.cmccwifi.fileprovider", file);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                        }
                        context.startActivity(intent);
                    }
                }.start();
                // Returning here keeps the install below for the no-logout case only, so the
                // installer is launched once.
                return;
            }
            // Same install intent as in the logout thread. FLAG_ACTIVITY_NEW_TASK is needed
            // because context need not be an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(
                        context, "com.chinamobile.cmccwifi.fileprovider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
        
        // Progress is applied on the handler's thread. The dialog closes when the current size
        // equals the total, for example 5242880 of 5242880 bytes.
        @Override
        public void onDownloadProgress(final DownloadInfo info)
        {
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (downloadDialog != null) {
                        if (info != null)
                        {
                            downloadDialog
                                    .setProgress((int)info.getDownCurrentSize());
                        }
                    }
                    long currentSize = info != null ? info
                            .getDownCurrentSize() : 0l;
                    if (currentSize == info.getDownTotalSize()
                            && downloadDialog != null
                            && downloadDialog.isShowing())
                    {
                        downloadDialog.dismiss();
                        downloadDialog = null;
                    }
                }
            });
        }
        
        @Override
        public void onEnforceChanged(boolean required)
        {
            // Passes the flag straight through, so a false value makes showForceExitDialog do
            // nothing.
            showForceExitDialog(required);
        }
        
        // For an enforced update while an SSID is reported, the download starts with no prompt and
        // no progress dialog, and with the manual flag false. With no SSID, the normal prompt from
        // onNeedUpdate is shown instead.
        @Override
        public void onEnforceUpdate(
                final UpdateInfoResponse updateInfoResponse)
        {
            updateInfo = updateInfoResponse;
            String connectedSsid = WifiUtils.getConnectedSsid(context);
            if (connectedSsid != null) {
                downloadCallback.init(false, activity);
                UpdateManager.getInstance().startDownload(
                    UpdateConstant.updateDir, downloadCallback);
            } else {
                onNeedUpdate(updateInfoResponse);
            }
        }
        
        @Override
        public void onNoUpdate()
        {
            // Closes the checking dialog left by a manual check; nothing else is shown when there
            // is no update.
            if (checkingDialog != null &&
                    checkingDialog.isShowing()) {
                checkingDialog.dismiss();
                checkingDialog = null;
            }
        }
        
        @Override
        public void onDownloadFailed()
        {
            // Only closes the progress dialog; no error message is shown here.
            if (downloadDialog != null && downloadDialog.isShowing())
            {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
        }
    };
    
    /**
     * Declared after handler and updateListener because field initialisers run in textual order.
     * Placed earlier, it would capture null references.
     */
    private UpdateCheckCallback downloadCallback = new UpdateCheckCallback(
            handler, updateListener);
}
