package com.chinamobile.cmccwifi.newui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.lingxi.CheckResultInfo;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.ACache;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.LXWebViewUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.umeng.analytics.MobclickAgent;

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {
    private final String tag = WLANSelectorActivity.class.getSimpleName();
    private CMCCManager mManager;
    private MScanResultModule setEnableNetscanResult = null;
    private MScanResultModule expandScanResult = null;
    private CmccLoginView cmccLoginView = null;
    private CmccWebLoginView cmccWebLoginView = null;
    private CmccAutoLoginView cmccAutoLoginView = null;
    private CheckResultInfo checkResultInfo;
    private ACache mCache;
    private String cacheNum;
    private int fullScreemActivityHight = 0;
    private String staticPwd;
    private String randomPwd;
    private DNSResultReceiver dnsResultReceiver;
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            RunLogCat.i("WLANSelectorActivity.smsReceiver", strAction);
            if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(strAction)) {
                String my_mobile = mManager.getMperferce().my_phone_number;
                // Empty strings become null so the match below treats "not set" the same as
                // "absent".
                String encrypted_phone_num = mManager.getMperferce().encrypted_phone_num_cmcc.equals("") ? null : mManager.getMperferce().encrypted_phone_num_cmcc;
                String encrypted_phone_auto = mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME.equals("") ? null : mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
                String encrypted_phone_cmccweb = "".equals(mManager.getMperferce().encrypted_phone_num_cmccweb) ? null : mManager.getMperferce().encrypted_phone_num_cmccweb;
                // The SMS is only relevant if a network is expanded and the last password request
                // was made for that same SSID; otherwise the message is ignored.
                if (my_mobile == null || expandScanResult == null
                        || mManager.getCmccState().getLastObtainPasswrodSsid() == null
                        || !mManager.getCmccState().getLastObtainPasswrodSsid().equals(expandScanResult.SSID)) {
                    return;
                }
                // Only proceed when the phone number from preferences matches the stored encrypted
                // number for the expanded SSID. Empty stored values were turned into null above,
                // so an unset account never matches.
                if (!((expandScanResult.SSID.equals("CMCC") && encrypted_phone_num != null && my_mobile.equals(encrypted_phone_num))
                        || (expandScanResult.SSID.equals("CMCC-AUTO") && encrypted_phone_auto != null && my_mobile
                        .equals(encrypted_phone_auto)) || ("CMCC-WEB".equals(expandScanResult.SSID) && encrypted_phone_cmccweb != null && my_mobile
                        .equals(encrypted_phone_cmccweb)))) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String phoneNumber, smsText;
                    // The platform stores raw SMS PDUs in the "pdus" extra as byte arrays.
                    Object[] smsArray = (Object[]) bundle.get("pdus");
                    if (smsArray.length > 0) {
                        // Only the first PDU is read, so the text of a multi-part SMS is limited
                        // to its first segment.
                        SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsArray[0]);
                        phoneNumber = sms.getOriginatingAddress(); /*获取号码*/
                        smsText = sms.getMessageBody();
                        RunLogCat.i(tag, "Sms from " + phoneNumber);
                        // The password is taken only from this sender number, and only when the
                        // body is present.
                        if (phoneNumber != null && phoneNumber.equals("10658029")
                                && smsText != null) {
                            // 检查静态密码
                            if (mManager.getCmccState().getLastRetrievePasswordTime() != 0l
                                    && System.currentTimeMillis() - mManager.getCmccState()
                                    .getLastRetrievePasswordTime() <= 60000L) {
                                if (smsText.indexOf("静态密码") != -1) {
                                    int index = -1;
                                    // Both ASCII and full-width colons are searched and the
                                    // earlier one wins, so "...：1234, ..." and "...:1234, ..."
                                    // both yield the text after the first colon of either kind.
                                    int index1 = smsText.indexOf(":");
                                    int index2 = smsText.indexOf("：");
                                    if (index1 != -1 && index2 != -1) {
                                        if (index1 > index2) {
                                            index = index2;
                                        } else {
                                            index = index1;
                                        }
                                    } else if (index1 != -1) {
                                        index = index1;
                                    } else if (index2 != -1) {
                                        index = index2;
                                    }
                                    if (index != -1 && index + 1 <= smsText.length()) {
                                        // staticPwd is a field, so a value from an earlier SMS
                                        // stays there if this one does not parse. The check below
                                        // then still posts that older value.
                                        staticPwd = smsText.substring(index + 1, smsText.length()).trim();
                                        if (staticPwd != null && staticPwd.length() > 0) {
                                            index = -1;
                                            // The password ends at the earlier of an ASCII or
                                            // full-width comma; with no comma, the whole trimmed
                                            // tail after the colon is kept.
                                            index1 = staticPwd.indexOf(",");
                                            index2 = staticPwd.indexOf("，");
                                            if (index1 != -1 && index2 != -1) {
                                                if (index1 > index2) {
                                                    index = index2;
                                                } else {
                                                    index = index1;
                                                }
                                            } else if (index1 != -1) {
                                                index = index1;
                                            } else if (index2 != -1) {
                                                index = index2;
                                            }
                                            if (index != -1 && index <= staticPwd.length()) {
                                                staticPwd = staticPwd.substring(0, index).trim();
                                            }
                                        }
                                    }
                                    if (staticPwd != null && staticPwd.length() > 0) {
                                        // The field is filled through mHandler rather than
                                        // directly in the receiver callback. The SSID and view
                                        // state are checked again when the runnable runs.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // For CMCC and CMCC-WEB the password is filled only
                                                // in static-password mode; CMCC-AUTO has no mode
                                                // check.
                                                if (expandScanResult.SSID.equals("CMCC") && cmccLoginView != null && cmccLoginView.getCurrentMode() == ConstantDefine.MODE_STATIC_PWD) {
                                                    cmccLoginView.setPassword(staticPwd);
                                                    ToastUtil.showLong(WLANSelectorActivity.this, "已成功获取并填写密码");
                                                } else if (expandScanResult.SSID.equals("CMCC-AUTO") && cmccAutoLoginView != null) {
                                                    cmccAutoLoginView.setPassword(staticPwd);
                                                    ToastUtil.showLong(WLANSelectorActivity.this, "已成功获取并填写密码");
                                                } else if ("CMCC-WEB".equals(expandScanResult.SSID) && cmccWebLoginView != null && cmccWebLoginView.getCurrentMode() == ConstantDefine.MODE_STATIC_PWD) {
                                                    cmccWebLoginView.setPassword(staticPwd);
                                                    ToastUtil.showLong(WLANSelectorActivity.this, "已成功获取并填写密码");
                                                }
                                                // When the layout has shrunk by more than a third of
                                                // the full-screen height, the soft keyboard is taken
                                                // to be open and is toggled.
                                                if (fullScreemActivityHight
                                                        - getMainLayoutHeight() > fullScreemActivityHight / 3) {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                            // 检查动态密码
                            if (mManager.getCmccState().getLastDynamicPasswordTime() != 0l
                                    && System.currentTimeMillis() - mManager.getCmccState()
                                    .getLastDynamicPasswordTime() <= 60000L) {
                                // The dynamic password is parsed only when the matching login view
                                // is in random-password mode. CMCC-AUTO is not handled here.
                                if (smsText.indexOf("动态密码") != -1
                                        && ((expandScanResult.SSID.equals("CMCC") && cmccLoginView != null && cmccLoginView
                                        .getCurrentMode() == ConstantDefine.MODE_RANDOM_PWD)
                                        || ("CMCC-WEB").equals(expandScanResult.SSID) && cmccWebLoginView != null && cmccWebLoginView
                                        .getCurrentMode() == ConstantDefine.MODE_RANDOM_PWD)) {
                                    int index = -1;
                                    int index1 = smsText.indexOf(":");
                                    int index2 = smsText.indexOf("：");
                                    if (index1 != -1 && index2 != -1) {
                                        if (index1 > index2) {
                                            index = index2;
                                        } else {
                                            index = index1;
                                        }
                                    } else if (index1 != -1) {
                                        index = index1;
                                    } else if (index2 != -1) {
                                        index = index2;
                                    }
                                    if (index != -1 && index + 1 <= smsText.length()) {
                                        // Like staticPwd, randomPwd is a field, so it keeps its
                                        // previous value when parsing fails.
                                        randomPwd = smsText.substring(index + 1, smsText.length()).trim();
                                        if (randomPwd != null && randomPwd.length() > 0) {
                                            index = -1;
                                            index1 = randomPwd.indexOf(",");
                                            index2 = randomPwd.indexOf("，");
                                            if (index1 != -1 && index2 != -1) {
                                                if (index1 > index2) {
                                                    index = index2;
                                                } else {
                                                    index = index1;
                                                }
                                            } else if (index1 != -1) {
                                                index = index1;
                                            } else if (index2 != -1) {
                                                index = index2;
                                            }
                                            if (index != -1 && index <= randomPwd.length()) {
                                                randomPwd = randomPwd.substring(0, index).trim();
                                            }
                                        }
                                    }
                                    if (randomPwd != null && randomPwd.length() > 0) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (("CMCC".equals(expandScanResult.SSID) && cmccLoginView != null)) {
                                                    cmccLoginView.setPassword(randomPwd);
                                                    ToastUtil.showLong(WLANSelectorActivity.this, "已成功获取并填写动态密码");
                                                } else if (("CMCC-WEB").equals(expandScanResult.SSID) && cmccWebLoginView != null) {
                                                    cmccWebLoginView.setPassword(randomPwd);
                                                    ToastUtil.showLong(WLANSelectorActivity.this, "已成功获取并填写动态密码");
                                                }
                                                if (fullScreemActivityHight
                                                        - getMainLayoutHeight() > fullScreemActivityHight / 3) {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    };
    private final IntentFilter mFilter = new IntentFilter();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleEvent(intent);
        }
    };

    /**
     * The filter is built in the constructor so it is complete before any registration with
     * mReceiver. It covers Wi-Fi scans, state, connectivity, airplane mode and the app's own
     * detection and pre-login broadcasts.
     */
    public WLANSelectorActivity() {
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(ConstantDefine.ACTION_PRELOGIN_FINISH);
        mFilter.addAction(ConstantDefine.ACTION_DETECONLINE);
        mFilter.addAction(ConstantDefine.ACTION_DETECOFFLINE);
        mFilter.addAction(ConstantDefine.ACTION_DETECONLINE_ONLOGIN);
        mFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RunLogCat.i(tag, "onCreate");
        super.onCreate(savedInstanceState);
        RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---onCreate()");
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wlan_selector);
        // Views are bound before listeners, data and UI setup, because the later steps use the
        // bound views.
        assignViews();
        initListener();
        initData();
        initUI();


    }

    @Override
    protected void onResume() {
        super.onResume();
        RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---onResume()");
        LXWebViewUtil.initWebData(this, mHandler, null, 1);


        updateCacheNum();
        RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---onResume()---cacheNum = " + cacheNum);
        // The cached package-query result is keyed by the account number, so updateCacheNum must
        // run first.
        checkResultInfo = (CheckResultInfo) mCache.getAsObject(cacheNum);
        iniTextViewData();
        // The package query is sent only when a number is known and nothing is cached for it.
        if (cacheNum != null && checkResultInfo == null) {
            RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---onResume()---套餐查询");
            /**套餐订单查询请求第三方用的手机号码查询*/
            LXWebViewUtil.requestByPhoneNum(cacheNum);

        }
        try {
            if (mManager != null) {
                // The analytics flag is re-read on each resume. onPause uses the value stored
                // here, so the two calls stay paired.
                isUseUmeng = "1".equals(mManager.getMperferce().use_umeng);
                if (isUseUmeng) {
                    MobclickAgent.onResume(this);
                }
                mManager.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);
                ((WLANActivityGroup) getParent()).initDetectorView(); //初始化检测状态图标
                // A network still marked as connected is reset to DISCONNECTED if the device is no
                // longer on that access point, so the list does not show a stale connection.
                if (setEnableNetscanResult != null
                        && setEnableNetscanResult.isConn) {
                    if (!WLANUtils.isAPConnected(this,
                            setEnableNetscanResult.SSID,
                            setEnableNetscanResult.capabilities)) {
                        setEnableNetscanResult
                                .setmState(NetworkInfo.DetailedState.DISCONNECTED);
                        setEnableNetscanResult.isConn = false;
                    }
                }
                updateApListMsg(); //一运行主界面就更新ap列表
                RefreshCheckInIcon();
                initDNSResultDisplay();
                checkWifiSwitchState();
                updateApListMsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Message 4 is posted 5 seconds after every resume and is not removed in onPause.
        mHandler.sendEmptyMessageDelayed(4, 5000L);
    }

    private boolean isUseUmeng;

    /**
     * The account name saved for the connected SSID is preferred. The cached "num" value is the
     * fallback when that name is null or empty.
     */
    private void updateCacheNum() {

        String ssid = WLANUtils.getConnectedAP(this);
        // The returned account is dereferenced without a null check, so getAccountBySsid must
        // always return an object.
        Account account = AccountHelper.getInstance(this).getAccountBySsid(ssid);
        if (account.getName() == null || account.getName().equals("")) {
            cacheNum = mCache.getAsString("num");
        } else {
            cacheNum = account.getName().trim();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pending messages 1004, 1002 and 1005 are dropped so the package query does not run while
        // the activity is in the background.
        mHandler.removeMessages(1004);
        mHandler.removeMessages(1002);
        mHandler.removeMessages(1005);
        RunLogCat.i("XZZ_TEST", "WLANSelectorActivity---onPause()---移除套餐查询");

        if (isUseUmeng) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        RunLogCat.i(tag, "onDestroy");
        super.onDestroy();
        // Each receiver is unregistered in its own try block, so a failure for one does not keep
        // the others registered.
        try {
            unregisterReceiver(mReceiver);
            // Unregistering a receiver that was never registered throws, so dnsResultReceiver is
            // skipped when it is null.
            if (dnsResultReceiver != null) {//注册了dnsResultReceiver才反注册，否则不反注册，不然会报错
                unregisterReceiver(dnsResultReceiver);
            }
        } catch (Exception e) {
            RunLogCat.e("error", (e.toString()));
        }
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            RunLogCat.e("error", (e.toString()));
        }
    }
}
