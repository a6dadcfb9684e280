/*
 * Decides whether the app can treat the device as online and, when the connected hotspot is not
 * logged in, points the user to the network screen. checkAndLoginWithMessage reads a status from
 * WifiUtils.getConnectionStatus: 1 reports online at once, 0 shows a toast and reports offline,
 * and -1 shows a cancellable progress dialog and runs a LoginStateDetector on a worker thread.
 * That thread posts runnables through the handler that dismiss the dialog or replace it with a
 * retry prompt. The cancelled flag, the dialog and userAccount are instance state shared by the
 * calling thread, the worker thread and those posted runnables. The static helpers answer login
 * and re-login questions from ConnectivityManager and CMCCManager state.
 */
package com.chinamobile.cmccwifi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;

/**
 * 网络登录辅助类，用于判断当前网络状态并提供登录提示和引导
 */
public class NetworkLoginHelper {
    
    private static final String EMPTY_TEXT = "";
    
    private Activity activity;
    private Context context;
    private String userAccount;
    /**
     * Holds the progress dialog at first, then the not-logged-in prompt built on the handler's
     * thread.
     */
    private Dialog dialog;
    /**
     * Set by the progress dialog's cancel listener, read by the worker thread once detection ends,
     * and reset at the start of each check.
     */
    private boolean cancelled = false;
    /**
     * Handler() binds to the looper of the thread that constructs the helper, so posted runnables
     * run on that thread, which must have a looper.
     */
    private Handler handler = new Handler();
    
    /**
     * Receives the outcome of a check; isBlocked is asked only when the user taps retry in the
     * prompt, and in the -1 path onOnline and onOffline can be called from the worker thread.
     */
    public interface NetworkCallback {
        boolean isBlocked();
        void onOnline();
        void onOffline();
    }

    /**
     * The activity supplies strings and the finishing check, and the context is used to build
     * dialogs.
     */
    public NetworkLoginHelper(Activity activity, Context context, WlanStateChangeTool tool) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * True as soon as any network reported by ConnectivityManager is CONNECTED, whatever its type;
     * false when the service is missing or nothing is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (NetworkInfo info : networkInfos) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查网络状态并提供登录引导（使用默认提示消息）
     * @param callback 网络状态回调
     */
    public void checkAndLogin(boolean shouldRetry, NetworkCallback callback, String cmccDisconnectedHint) {
        // A null custom message makes the prompt fall back to the not_login string resource.
        checkAndLoginWithMessage(shouldRetry, callback, cmccDisconnectedHint, null);
    }
    
    /**
     * 检查网络状态并提供登录引导（使用自定义提示消息）
     * @param callback 网络状态回调
     * @param customLoginMessage 自定义登录提示消息，为null或空时使用默认消息
     */
    public void checkAndLoginWithMessage(boolean shouldRetry, NetworkCallback callback, 
            String disconnectedHint, String customLoginMessage) {
        // Reset so a cancel from an earlier check cannot end this one.
        cancelled = false;
        // Only the values 1, 0 and -1 are handled below; any other status returns without calling
        // the callback.
        int connectionStatus = WifiUtils.getConnectionStatus(activity, shouldRetry);
        
        // 情况1：直接视为在线
        if (connectionStatus == 1) {
            callback.onOnline();
            return;
        }

        // 情况0：无可用网络
        if (connectionStatus == 0) {
            String noNetworkMessage = activity.getString(R.string.no_available_network);
            ToastUtil.showShortTip(activity, noNetworkMessage);
            callback.onOffline();
            return;
        }

        // 情况-1：需在后台检测登录状态
        if (connectionStatus == -1) {
            // An exception while building the dialog or starting the thread is printed and
            // swallowed, and then no callback fires.
            try {
                // 界面未关闭时才显示检测提示
                if (!activity.isFinishing()) {
                    dialog = CmccWifiUtils.createProgressDialog(context,
                            activity.getString(R.string.tips),
                            activity.getString(R.string.detect_cmcc), null, null);
                    // Cancelling only sets the flag; detection keeps running and the flag is
                    // checked when it finishes.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            cancelled = true;
                        }
                    });
                    dialog.show();
                }

                new Thread() {
                    public void run() {
                        // Gives the worker thread a looper of its own, which is quit again once
                        // the result has been dispatched.
                        Looper.prepare();
                        // Read before detection; it replaces $ssid in the messages and is what the
                        // retry check compares against.
                        userAccount = WifiUtils.getConnectedSsid(activity);

                        LoginStateDetector detector = new LoginStateDetector();
                        // Blocking call on this thread; a result of 1 is treated as online, and
                        // any other value leads to the prompt unless the user cancelled.
                        int loginState = detector.getLoginState();
                        // A cancel takes priority over the detected state, so a cancelled check
                        // reports offline even when detection found the user logged in.
                        if (cancelled) {
                            // Dismissal is posted to the handler's thread, which owns the dialog;
                            // the finishing and showing checks keep it from touching a dialog
                            // whose window is gone.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            // ignore
                                        }
                                    }
                                }
                            });
                            // Runs on the worker thread and may fire before the posted dismissal
                            // has run.
                            callback.onOffline();
                        } else if (loginState == 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            // ignore
                                        }
                                    }
                                }
                            });
                            callback.onOnline();
                        } else {
                            // Not logged in: the dialog swap and the offline callback both run on
                            // the handler's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    String notLoginMessage = activity.getString(R.string.not_login);
                                    // For example, a not_login text of "Log in to $ssid?" with
                                    // userAccount "HotspotA" becomes "Log in to HotspotA?".
                                    String baseMessage = notLoginMessage.replace("$ssid", userAccount);
                                    // A non-empty custom message overrides the default and gets
                                    // the same $ssid substitution.
                                    String loginMessage = (customLoginMessage != null && !"".equals(customLoginMessage)) 
                                        ? customLoginMessage.replace("$ssid", userAccount) 
                                        : baseMessage;
                                    // Replaces the progress dialog reference with the prompt, so
                                    // later code sees only the prompt.
                                    dialog = CmccWifiUtils.showRewriteDialog(context,
                                            activity.getString(R.string.tips), loginMessage, true,
                                            activity.getString(R.string.yes),
                                            activity.getString(R.string.no),
                                            new RetryListener() {
                                                @Override
                                                public void onRetry() {
                                                    // Retry does nothing while the caller reports itself
                                                    // blocked.
                                                    if (!callback.isBlocked()) {
                                                        // If the device has left the SSID seen at detection
                                                        // time, the user only gets a toast naming it;
                                                        // otherwise the network tab is opened.
                                                        if (!WifiUtils.isConnectedToSsid(activity, userAccount)) {
                                                            if (userAccount != null) {
                                                                ToastUtil.showShortTip(activity,
                                                                        activity.getString(R.string.cmcc_disconnect_retry).replace("$ssid", userAccount));
                                                            }
                                                        } else {
                                                            Activity ac = activity;
                                                            // Walks up the parent chain because this activity
                                                            // may sit inside a tab of MainActivity, and ends at
                                                            // null when no ancestor is a MainActivity.
                                                            while (!(ac instanceof MainActivity) && ac != null) {
                                                                ac = ac.getParent();
                                                            }
                                                            if (ac != null) {
                                                                MainActivity mainActivity = (MainActivity) ac;
                                                                mainActivity.selectTab("network");
                                                                Activity currentActivity = mainActivity.getCurrentActivity();
                                                                // Only when the network tab currently shows the WLAN
                                                                // group is that group switched and its selector
                                                                // refreshed for the detected SSID.
                                                                if (currentActivity instanceof WLANActivityGroup) {
                                                                    @SuppressWarnings("deprecation")
                                                                    WLANActivityGroup wlanActivityGroup = (WLANActivityGroup) currentActivity;
                                                                    wlanActivityGroup.switchActivity("", false, null);
                                                                    wlanActivityGroup.refreshSelector(userAccount, ConstantDefine.typeOne, null);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onGiveUp() {
                                                    // 用户放弃重试，无需额外处理
                                                }
                                            });
                                    dialog.show();
                                    // Reported offline after the prompt is shown, on the handler's
                                    // thread.
                                    callback.onOffline();
                                }
                            });
                        }

                        // 检测与回调已在本线程执行完毕，退出消息循环，线程随之结束
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                }.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查用户是否已登录CMCC网络
     * @param context 上下文
     * @param instance CMCCManager实例
     */
    public static boolean isCmccLoggedIn(Context context, CMCCManager instance) {
        String ssid = WifiUtils.getConnectedSsid(context);
        // True only for a known SSID that WifiUtils does not class as CMCC; a null SSID gives
        // false.
        boolean isConnectedSSID = (ssid != null) && !WifiUtils.isCmccSsid(ssid);
        
        // Logged in when the CMCC state reports a connection with login result 0 and the device is
        // not on another named network.
        if (instance.getCmccState().getmConnState().isConnected()
                && instance.getCmccState().getPerLoginResult() == 0
                && !isConnectedSSID) {
            return true;
        } else {
            // Otherwise, active mobile data gives false before Wi-Fi is checked, and a connected
            // non-CMCC Wi-Fi network gives true.
            if (WifiUtils.isMobileDataActive(context)) {
                return false;
            } else if (isConnectedSSID && isWifiConnected(context)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Matches networks whose type name is exactly WIFI and that are connected, looked up through
     * the application context.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo info : networkInfos) {
                    if (info.getTypeName().equals("WIFI") && info.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检查是否需要重新登录
     * @param context 上下文
     * @param instance CMCCManager实例
     */
    public static boolean needsReLogin(Context context, CMCCManager instance, boolean isForeground) {
        // With a known SSID the answer is true unless the SSID is a CMCC one, CmccWifiUtils
        // reports no CMCC Wi-Fi connection and the stored login result is non-zero; in that case a
        // background call gets false and a foreground call compares the SSID with string literals.
        String ssid = WifiUtils.getConnectedSsid(context);

        if (ssid != null) {
            boolean isCmcc = WifiUtils.isCmccSsid(ssid);
            if (!CmccWifiUtils.isCmccWifiConnected(context)
                    && instance.getCmccState().getPerLoginResult() != 0 && isCmcc) {
                if (isForeground) {
                    if ("".equals(ssid) || "".equals(ssid)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            // With no Wi-Fi SSID, re-login is needed only when mobile data is active.
            return WifiUtils.isMobileDataActive(context);
        }

    }
}
