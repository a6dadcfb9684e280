/*
 * Lets the user view WLAN packages and send operator SMS commands that open WLAN, cancel monthly
 * add-ons or unsubscribe, with confirmation dialogs before each send. onCreate runs initData to
 * read the SIM flags, then initBusiness builds a price-sorted package grid and SMS defaults.
 * onResume picks either the verify fragment plus cached packages or the live path. Header taps and
 * grid cells open a dialog, pass a request code 4, 5 or 6 through the permission check, and reach
 * a send method. Each send sets waitingSmsResult, shows a progress dialog and posts a 15-second
 * timeout to smsHandler, which also receives package results as codes 5 and 6.
 */
package com.chinamobile.cmccwifi.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.adapter.CircleFragmentAdapter;
import com.chinamobile.cmccwifi.adapter.DateSelectorAdapter;
import com.chinamobile.cmccwifi.business.MealHelper;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.BusinessModule;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.VerifyFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.StrUtil;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.DialogUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All header rows are bound to this activity as one OnClickListener, and onClick dispatches by
 * view id; grid cells get their own listeners in BusinessGridAdapter.
 */
@SuppressLint("NewApi")
public class ManagerSetActivity extends FragmentActivity implements OnClickListener {
    /**
     * Failure dialog for SMS results; while it is showing, smsHandler ignores every further code-1
     * message.
     */
    private Dialog resultDialog;
    /**
     * Progress dialog shown while an SMS is pending; smsHandler dismisses it on any message it
     * gets, whatever the code.
     */
    private Dialog tipsDialog;
    /**
     * Set true after each send and cleared by the first accepted code-1 message. Whichever of the
     * real result and the 15-second timeout arrives second is therefore dropped.
     */
    private boolean waitingSmsResult = false;
    private CMCCManager cmccManager;
    /**
     * initData creates this with an empty name and password; case 5 of smsHandler saves it to
     * preferences only while needAccountSync is true.
     */
    private Account account;

    /**
     * The tap goes through showOpenWlanDialog and request code 5 to sendKtWlanSms. showNoSimIntro
     * hides this row.
     */
    private LinearLayout openWlanLayout;// 办理WLAN布局
    /**
     * The tap goes through showCancelWlanDialog and request code 6 to sendZxywSms.
     */
    private LinearLayout cancelWlanLayout;// 按月叠加取消按钮
    /**
     * The tap goes through showUnsubscribeDialog and request code 4 to sendQxWlanSms.
     */
    private LinearLayout unsubscribeLayout;// 退订业务布局
    private LinearLayout backLayout;
    private LinearLayout roamRatesLayout;
    /**
     * refreshIntroduction fills this text, either with the no-SIM text or, through
     * loadPhoneNumber, with the default introduction.
     */
    private TextView introductionText;
    private GridView trafficGridView;
    /**
     * Serializes the package response into the preference cache and reads it back in
     * getCachedPackageInfo.
     */
    private Gson gson;

    /**
     * Passed unchanged to every cmccManager.sendSms call in this class.
     */
    private SmsReceiver smsReceiver;
    /**
     * initBusiness creates this only when stored businesses exist; otherwise showPackages creates
     * it on first use.
     */
    private BusinessGridAdapter businessAdapter;

    /**
     * Defaults for opening WLAN. initBusiness replaces each with the first stored business's
     * value, but only when that value is non-empty; the cancel pair below follows the same rule.
     */
    String ktPort = "10086";
    String ktCommand = "KTWLAN";
    String qxPort = "10086";// 取消按月叠加的电话
    String qxCommand = "QXWLAN";// 取消按月叠加的指令
    /**
     * initBusiness overwrites this pair with the cheapest business's values after sorting, with no
     * empty-value fallback.
     */
    String qxTcPort = "10086";// 按自定义叠加包取消按月叠加的电话
    String qxTcCommand = "QXWLANTC";// 按自定义叠加包取消按月叠加的指令
    /** Whether the SIM is ready, as this screen read it when it opened. */
    public static boolean checkSimState() {
        return simReady;
    }

    /** Whether the SIM is the operator's own, as this screen read it when it opened. */
    public static boolean checkIsCMAccount() {
        return isChinaMobileSim;
    }

    /**
     * Static and reassigned from the newest instance's system service in initData.
     */
    private static TelephonyManager telePhonyManager;
    /**
     * This flag and the next are read only in initData, not in onResume, so a SIM change shows up
     * only in a new instance. Grid cells are disabled when either flag is false.
     */
    private static boolean simReady;// sim卡状态是否可用
    private static boolean isChinaMobileSim;// sim卡服务商是否是中国移动
    private MealHelper businessStore;// 业务存储类
    /**
     * Sorted by ascending price in initBusiness; this order is the grid order, and element 0
     * supplies qxTcPort and qxTcCommand.
     */
    private List<BusinessModule> businessList;// 业务列表
    /**
     * Set by loadPhoneNumber. The three header dialogs use the masked-number message only when
     * this value and the stored number are both non-empty.
     */
    private String myPhoneNumber;// 电话号码
    /**
     * Only one month selector is kept: showMonthSelector dismisses a showing one before it builds
     * the next.
     */
    private Dialog dateDialog;// dialog对象
    /**
     * initData overwrites this with the connected SSID.
     */
    String carrierName = "CMCC";
    private FragmentManager fragmentManager;
    /**
     * Created with the SIM-ready flag. onResume puts it into the package area whenever
     * offerWallNum is blank.
     */
    private VerifyFragment verifyFragment;
    private Context context;
    /**
     * Re-read from stored preferences on every onResume; a blank or whitespace value takes the
     * not-logged-in branch.
     */
    private String offerWallNum;

    private Button loginHistoryButton;//用户上网登录历史查询按钮
    CircleFragmentAdapter circleAdapter;
    /**
     * Set in onResume and read in onPause, so an analytics pause is sent only when the matching
     * resume was.
     */
    private boolean umengEnabled;
    /**
     * This field and the next hold analytics parameters captured at send time. smsHandler attaches
     * them to the success event and then clears them.
     */
    private String pendingPkgCode;
    private String pendingSmsCommand;
    /**
     * Name of the event to record on a confirmed success; null means nothing is pending. Each send
     * sets it again, and only a recorded success clears it.
     */
    private String smsSentEventName;
    /**
     * When true, a successful package response copies the account into five preference keys. Any
     * package response, successful or not, resets it.
     */
    private boolean needAccountSync = false;
    /**
     * Looks up views of activity_manager_set, so it must run after setContentView in initBusiness.
     */
    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        openWlanLayout = (LinearLayout) findViewById(R.id.open_wlan_linear);
        cancelWlanLayout = (LinearLayout) findViewById(R.id.cancel_wlan_linear);
        unsubscribeLayout = (LinearLayout) findViewById(R.id.unsubscribe_business_linear);
        roamRatesLayout = (LinearLayout) findViewById(R.id.ll_roam_rates);
        introductionText = (TextView) findViewById(R.id.introduction);
        trafficGridView = (GridView) findViewById(R.id.traffic_gridview);
        loginHistoryButton = (Button) findViewById(R.id.login_history);
        circleAdapter = new CircleFragmentAdapter(getSupportFragmentManager());

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Runs before initBusiness and onResume, both of which read the fields set here.
        gson = new Gson();
        fragmentManager = getSupportFragmentManager();
        account = new Account("", "");
        // Can be null when the application holds no manager; onCreate checks for that right after
        // this method returns.
        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        businessStore = new MealHelper();
        telePhonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Both SIM flags are static and read once here; the grid, the dialogs and the send methods
        // all consult them.
        simReady = CmccWifiUtils.isSimReady(telePhonyManager);
        isChinaMobileSim = CmccWifiUtils.isChinaMobileSim(telePhonyManager);
        // The connected SSID replaces the default carrier name.
        String ssid = WifiUtils.getConnectedSsid(this);
        carrierName = ssid;
        this.context = this;
        // The fragment receives the SIM state once, when it is created.
        verifyFragment = VerifyFragment.newInstance(simReady);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set; setContentView happens
        // later, inside initBusiness.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置窗口样式
        WindowUtils.applyWindowStyle(this);
        super.onCreate(savedInstanceState);
        initData();
        // Nothing here can work without the application's manager. The app is therefore restarted
        // from WelcomeActivity on a cleared task, and this process exits.
        if (cmccManager == null) {
            //重启应用
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finish();
            System.exit(0);
        }
        // 设置软件运行状态
        ((CMCCApplication) getApplication()).getCmccManager().getCmccState()
                .setRunState(ConstantDefine.stateOnline);
        // Builds the layout, the sorted grid and the SMS defaults, then binds the header click
        // handlers.
        initBusiness();
    }

    //当程序进入前台时
    @Override
    protected void onResume() {
        super.onResume();
        MobileAgent.onResume(this);
        // The analytics flag and the offer-wall number are re-read from stored preferences on
        // every resume.
        umengEnabled = "1".equals(cmccManager.getMperferce().use_umeng);
        offerWallNum = cmccManager.getMperferce().offer_wall_num;
        if (umengEnabled) {
            MobclickAgent.onResume(this); // 友盟统计
        }
        if (cmccManager == null) {
            finish();
            return;
        }

        // The login-history button is shown only while connected to the CMCC-EDU or CMCC-WEB SSID;
        // a null SSID hides it.
        String ssid = WifiUtils.getConnectedSsid(context);
        if (ssid != null && (ssid.equals("CMCC-EDU") || ssid.equals("CMCC-WEB"))) {
            loginHistoryButton.setVisibility(View.VISIBLE);
        } else {
            loginHistoryButton.setVisibility(View.GONE);
        }

        WifiUtils.getConnectedSsid(this);
        // A blank offer-wall number takes the not-logged-in path: the verify fragment fills the
        // package area and the grid shows cached packages. Because of trim(), a value of only
        // spaces also counts as blank.
        if ("".equals(offerWallNum.trim())) {
            LogUtil2.logInfo("XZZ_TEST", "未登录");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_package, verifyFragment);
            // commitAllowingStateLoss lets the replace go through even after the activity's state
            // has been saved.
            transaction.commitAllowingStateLoss();
            loadCachedPackages();
        } else {
            // On this path the cache is loaded only when isLoginRequired returns false; when it
            // returns true, this method adds nothing more.
            if (CmccWifiUtils.isLoginRequired(this, cmccManager, false)) {
                LogUtil2.logInfo("debug---->", "查询套餐网络可用");
            } else {
                LogUtil2.logInfo("debug---->", "查询套餐网络不可用");
                loadCachedPackages();
            }
        }
        cmccManager.getCmccState().setRunState(ConstantDefine.stateOnline);
    }

    /**
     * 离开程序时
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobileAgent.onPause(this);
        if (umengEnabled) {
            MobclickAgent.onPause(this); // 友盟统计
        }
    }

    /**
     * 初始化业务
     */
    private void initBusiness() {
        // The layout must exist before initViews and the view lookups that follow.
        setContentView(R.layout.activity_manager_set);
        initViews();
        // Reads stored businesses with the argument "1". When none are stored, it asks the manager
        // to fetch business info from a fixed domain; the list checked below is still the one just
        // queried.
        businessList = businessStore.queryBusinessList(getContentResolver(),
                "1");
        if (businessList.size() == 0) {
            String domain = "wlan.10086.cn";
            cmccManager.businessInfo(domain);
        }
        // 业务排序
        Collections.sort(businessList, new Comparator() {
            public int compare(Object o1, Object o2) {
                BusinessModule plan0 = (BusinessModule) o1;
                BusinessModule plan1 = (BusinessModule) o2;
                return comparePackagePrice(plan0, plan1);
            }

            /**
             * 按套餐价格排序
             */
            public int comparePackagePrice(BusinessModule plan0,
                                           BusinessModule plan1) {
                // 由低到高
                return Integer.valueOf(plan0.getPkgPrice()).compareTo(
                        Integer.valueOf(plan1.getPkgPrice()));
            }
        });
        // With at least one business, the grid shows three columns and the cheapest business
        // supplies the cancel-by-package port and command.
        if (businessList != null && businessList.size() > 0) {
            findViewById(R.id.traffic_gridview_linear).setVisibility(View.VISIBLE);
            qxTcPort = businessList.get(0).getQxPort();
            qxTcCommand = businessList.get(0).getQxCommend();
            trafficGridView.setVerticalFadingEdgeEnabled(false);
            businessAdapter = new BusinessGridAdapter(this,
                    businessList);
            trafficGridView.setNumColumns(3);
            trafficGridView.setAdapter(businessAdapter);
        } else {
            findViewById(R.id.traffic_gridview_linear).setVisibility(View.GONE);
        }
        // Sets the introduction text and, with a usable SIM, loads myPhoneNumber, which the header
        // dialogs read later.
        refreshIntroduction();
        // The first business as the store returns it, which is not necessarily the cheapest,
        // overrides each open and cancel default only when its value is non-empty. For example, an
        // empty getKtPort keeps the default ktPort.
        BusinessModule firstBusi = businessStore.queryFirstBusiness(getContentResolver());
        if (firstBusi != null) {
            ktPort = firstBusi.getKtPort() == null || firstBusi.getKtPort().length() <= 0 ? ktPort
                    : firstBusi.getKtPort();
            ktCommand = firstBusi.getKtCommend() == null
                    || firstBusi.getKtCommend().length() <= 0 ? ktCommand : firstBusi
                    .getKtCommend();
            qxPort = firstBusi.getQxPort() == null
                    || firstBusi.getQxPort().length() <= 0 ? qxPort : firstBusi.getQxPort();
            qxCommand = firstBusi.getQxCommend() == null
                    || firstBusi.getQxCommend().length() <= 0 ? qxCommand
                    : firstBusi.getQxCommend();

        }
        // Listeners are bound last, once every view has been looked up.
        bindClickListeners();
    }

    /**
     * 退订套餐弹窗
     */
    private void showUnsubscribeDialog() {
        // The masked number is shown only when myPhoneNumber and the stored number are both
        // non-empty; in every other case the no-SIM wording is used.
        String message;
        if (myPhoneNumber != null && myPhoneNumber.length() > 0) {
            String phoneNumber = cmccManager.getMperferce().my_phone_number;
            if (TextUtils.isEmpty(phoneNumber)) {
                message = getString(R.string.traffic_package_unsubscribe_retrieve_nosim);
            } else {
                message = getString(R.string.traffic_package_unsubscribe_retrieve,
                        StrUtil.maskPhone(phoneNumber));
            }
        } else {
            message = getString(R.string.traffic_package_unsubscribe_retrieve_nosim);
        }
        // Confirming goes through the permission check with request code 4, which ends in
        // sendQxWlanSms; cancelling does nothing.
        DialogUtils.showDialog(this, getString(R.string.unsubscribe_business),
                message, getString(R.string.unsubscribe_business_tips),
                getString(
                        R.string.unsubscribe), getString(R.string.cancel),
                new RetryListener() {
                    @Override
                    public void onRetry() {
                        checkPermissionsThen(4);
                    }

                    @Override
                    public void onGiveUp() {
                    }
                }).show();
    }

    /**
     * 取消按月叠加
     */
    private void sendQxWlanSms() {
        // 判断sim卡
        if (simReady) {
            // The command is sent only with a ready SIM from the operator; the view event is
            // recorded first, carrying the command.
            if (isChinaMobileSim) {
                HashMap<String, String> params = new HashMap<>();
                params.put("SMSCommand", qxTcCommand);
                CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, "qxWLANBusiness_View", "", params);
                // The event name and command are kept so smsHandler can record the sent event once
                // success arrives.
                smsSentEventName = "qxWLANBusiness_SMSSent";
                pendingSmsCommand = qxTcCommand;
                // Sends qxTcCommand to qxTcPort, both taken from the cheapest business; smsHandler
                // receives the outcome.
                cmccManager.sendSms(qxTcPort, qxTcCommand,
                        "ManagerSetActivity", (CMCCApplication) getApplication(),
                        smsReceiver, smsHandler);
                // Set after sending so the handler accepts exactly one outcome for this send.
                waitingSmsResult = true;
                // 发送
                tipsDialog = DialogUtils.showDialog(this,
                        getString(R.string.tips), getString(R.string.send_qxtc_sms), null, null);
                tipsDialog.show();
                // Any earlier pending timeout is removed before a new one is posted with the
                // timeout text. Unless a real result comes first, the user sees the timeout toast
                // after 15000 ms, that is 15 seconds.
                smsHandler.removeMessages(1);
                Message m = smsHandler.obtainMessage(1, getText(R.string.sms_send_timeout));
                smsHandler.sendMessageDelayed(m, 15000);
            } else {
                // A ready SIM from another operator gets an explanatory dialog instead of a send.
                CmccWifiUtils.showRewriteDialog(this, getString(R.string.tips),
                        getString(R.string.not_chinamobile_sim), true, getString(R.string.ok), null, null).show();
            }
        } else {
            // No ready SIM: only a no-SIM dialog is shown.
            DialogUtils.showDialog(this, getString(R.string.no_sim));
        }
    }

    private void showCancelWlanDialog() {
        // The message is chosen by the same rule as the unsubscribe dialog: the masked number
        // appears only when both number sources are non-empty.
        String message;
        if (myPhoneNumber != null && myPhoneNumber.length() > 0) {
            String phoneNumber = cmccManager.getMperferce().my_phone_number;
            if (TextUtils.isEmpty(phoneNumber)) {
                message = getString(R.string.cancel_wlan_tips_nosim);
            } else {
                message = getString(R.string.cancel_wlan_tips,
                        StrUtil.maskPhone(phoneNumber));
            }
        } else {
            message = getString(R.string.cancel_wlan_tips_nosim);
        }
        boolean smallText = false;
        // Confirming passes request code 6 through the permission check, which ends in
        // sendZxywSms.
        DialogUtils.showDialog(this, getString(R.string.cancel_wlan), message,
                smallText, getString(R.string.ok), getString(R.string.cancel),
                new RetryListener() {
                    @Override
                    public void onRetry() {
                        checkPermissionsThen(6);
                    }

                    @Override
                    public void onGiveUp() {
                    }
                }).show();
    }

    private void sendZxywSms() {
        // 判断SIM卡
        if (simReady) {
            // Same send, wait and timeout sequence as sendQxWlanSms, but with qxPort and
            // qxCommand, the pair that the first stored business can override.
            if (isChinaMobileSim) {
                HashMap<String, String> params = new HashMap<>();
                params.put("SMSCommand", qxCommand);
                CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, "qxWLANBusiness_View", "", params);
                smsSentEventName = "qxWLANBusiness_SMSSent";
                pendingSmsCommand = qxCommand;
                cmccManager.sendSms(qxPort, qxCommand, "ManagerSetActivity",
                        (CMCCApplication) getApplication(), smsReceiver,
                        smsHandler);
                waitingSmsResult = true;
                // 发送中，请稍后
                tipsDialog = DialogUtils.showDialog(this,
                        getString(R.string.tips), getString(R.string.send_zxyw_sms), null, null);
                tipsDialog.show();
                smsHandler.removeMessages(1);
                Message m = smsHandler.obtainMessage(1, getText(R.string.sms_send_timeout));
                smsHandler.sendMessageDelayed(m, 15000);
            } else {
                CmccWifiUtils.showRewriteDialog(this, getString(R.string.tips),
                        getString(R.string.not_chinamobile_sim), true, getString(R.string.ok), null, null).show();
            }
        } else {
            DialogUtils.showDialog(this, getString(R.string.no_sim));
        }
    }

    private void showOpenWlanDialog() {
        // Same message rule as the other header dialogs, with the open-WLAN wording.
        String message;
        if (myPhoneNumber != null && myPhoneNumber.length() > 0) {
            String phoneNumber = cmccManager.getMperferce().my_phone_number;
            if (TextUtils.isEmpty(phoneNumber)) {
                message = getString(R.string.send_sms_tips_openwlan_nophonenum);
            } else {
                message = getString(R.string.send_sms_tips_openwlan,
                        StrUtil.maskPhone(phoneNumber));
            }
        } else {
            message = getString(R.string.send_sms_tips_openwlan_nophonenum);
        }
        boolean smallText = false;
        // Confirming passes request code 5 through the permission check, which ends in
        // sendKtWlanSms.
        DialogUtils.showDialog(this, getString(R.string.open_wlan), message,
                smallText, getString(R.string.ok), getString(R.string.cancel),
                new RetryListener() {
                    @Override
                    public void onRetry() {
                        checkPermissionsThen(5);
                    }

                    @Override
                    public void onGiveUp() {
                    }
                }).show();
    }

    /**
     * 办理WLAN
     */
    private void sendKtWlanSms() {
        if (simReady) {
            // Sends ktCommand to ktPort and records the open-WLAN view event. After that it
            // follows the same send, wait and 15-second timeout sequence as the cancel methods.
            if (isChinaMobileSim) {
                HashMap<String, String> params = new HashMap<>();
                params.put("SMSCommand", ktCommand);
                CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, "blWLANBusiness_View", "", params);
                smsSentEventName = "blWLANBusiness_SMSSent";
                pendingSmsCommand = ktCommand;
                cmccManager.sendSms(ktPort, ktCommand, "ManagerSetActivity",
                        (CMCCApplication) getApplication(), smsReceiver,
                        smsHandler);
                waitingSmsResult = true;
                tipsDialog = DialogUtils.showDialog(this, getString(R.string.tips), getString(R.string.send_ktwlan_sms), null, null);
                tipsDialog.show();
                smsHandler.removeMessages(1);
                Message m = smsHandler.obtainMessage(1, getText(R.string.sms_send_timeout));
                smsHandler.sendMessageDelayed(m, 15000);
            } else {
                CmccWifiUtils.showRewriteDialog(this, getString(R.string.tips), getString(R.string.not_chinamobile_sim), true, getString(R.string.ok), null, null).show();
            }
        } else {
            DialogUtils.showDialog(this, getString(R.string.no_sim));
        }
    }

    /**
     * Built without a looper argument, so it runs on the thread that created the activity. Code 1
     * carries SMS outcome or timeout text in obj; code 5 means a package response sits in the
     * manager state; code 6 means the package fetch failed.
     */
    private Handler smsHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the progress dialog first; the dismiss is wrapped because the
            // window may already be gone.
            if (tipsDialog != null && tipsDialog.isShowing()) {
                try {
                    tipsDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what) {
                case 1:
                    // Code 1 is ignored once the activity is finishing, while a failure dialog is
                    // showing, or after this send's single outcome was taken.
                    if (!isFinishing()) {
                        String result = (String) msg.obj;
                        if (resultDialog == null || !resultDialog.isShowing()) {
                            if (waitingSmsResult) {
                                waitingSmsResult = false;
                                // The text is compared with the success and timeout string
                                // resources, and both of those show a toast. Any other text,
                                // including null, opens the failure dialog with that text.
                                if (result != null
                                        && (result.equals(getString(R.string.sms_send_success)) || result
                                        .equals(getString(R.string.sms_send_timeout)))) {
                                    ToastUtil.showLongTip(ManagerSetActivity.this, result);
                                    // Only a confirmed success records the sent event with the
                                    // pending parameters; they are then cleared so a later message
                                    // cannot report them twice.
                                    if (result.equals(getString(R.string.sms_send_success))
                                            && smsSentEventName != null) {
                                        HashMap<String, String> params = new HashMap<>();
                                        if (pendingPkgCode != null) {
                                            params.put("pkgCode", pendingPkgCode);
                                        }
                                        if (pendingSmsCommand != null) {
                                            params.put("SMSCommand", pendingSmsCommand);
                                        }
                                        CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, smsSentEventName, "", params);
                                        smsSentEventName = null;
                                        pendingPkgCode = null;
                                        pendingSmsCommand = null;
                                    }
                                } else {
                                    resultDialog = DialogUtils.showDialog(ManagerSetActivity.this, getString(R.string.banli_fail),
                                            result, true, getString(R.string.ok), null, null);
                                    resultDialog.show();
                                }
                            }
                        }
                    }
                    break;
                case 5:// 获取套餐信息返回时
                    if (!isFinishing()) {
                        // A result code of "0" means success; a null response or any other code
                        // takes the failure branch.
                        GetWLANPackageRespDataModule wlanPackageResp = cmccManager
                                .getCmccState().getWlanPackageResp();
                        if (wlanPackageResp != null
                                && "0".equals(wlanPackageResp
                                .getResultCode())) {
                            // Copies the account name and password into five preference keys, then
                            // clears the flag so this happens only once.
                            if (needAccountSync && account != null) {
                                CmccWifiUtils.saveString(ManagerSetActivity.this,
                                        "encrypted_synchronous_phone_num",
                                        account.getName());
                                CmccWifiUtils.saveString(ManagerSetActivity.this,
                                        "encrypted_synchronous_phone_psd",
                                        account.getPwd());
                                CmccWifiUtils.saveString(ManagerSetActivity.this,
                                        "encrypted_phone_num_cmccweb",
                                        account.getName());
                                CmccWifiUtils.saveString(ManagerSetActivity.this,
                                        "encrypted_password_cmccweb",
                                        account.getPwd());
                                // 保存用户名
                                CmccWifiUtils.saveString(ManagerSetActivity.this,
                                        "last_login_account",
                                        account.getName());
                                needAccountSync = false;
                            }
                            // A non-empty using-package list is shown and cached for
                            // loadCachedPackages. An empty list clears the grid marks and shows
                            // the same failure toast as an error.
                            ArrayList<PackageInfoModule> pkgList = wlanPackageResp.getUsingPackageList();
                            if (pkgList != null && pkgList.size() > 0) {
                                showPackages(wlanPackageResp);
                                cachePackageInfo(wlanPackageResp);
                            } else {
                                // 更新套餐列表
                                clearPackageList();
                                ToastUtil.showLongTip(ManagerSetActivity.this, getString(R.string.get_package_failed3));
                            }
                        } else {
                            // The flag is reset on failure too, so a later success does not save
                            // these credentials.
                            if (needAccountSync && account != null) {
                                needAccountSync = false;
                            }
                            // 更新套餐列表
                            clearPackageList();
                            ToastUtil.showLongTip(ManagerSetActivity.this, getString(R.string.get_package_failed3));
                            // 把错误信息记录
                            ErrorLogModule errorLog = new ErrorLogModule();
                            if (wlanPackageResp != null
                                    && wlanPackageResp.getResultCode() != null
                                    && wlanPackageResp.getResultCode().trim()
                                    .length() > 0) {
                                errorLog.setErrorCode(wlanPackageResp.getResultCode());
                                errorLog.setSummary(getString(ErrorMessagesModule.getGetPackageMessage(Integer.parseInt(cmccManager.getCmccState()
                                        .getWlanPackageResp().getResultCode()))));
                            } else {
                                errorLog.setErrorCode("-1");
                                // 错误信息
                                errorLog.setSummary(getString(R.string.get_package_failed3));
                            }
                            // 请求地址
                            String url = cmccManager.getMperferce().wlanservice_url;
                            // The stored service URL is recorded as the request address, or the
                            // default when it is empty.
                            if (url == null || url.length() == 0) {
                                url = Constant.DEFAULT_WLAN_SERVICE_URL;
                            }
                            errorLog.setRequestUrl(url);
                            errorLog.setActionType("WlanGetAllPackageReq");
                            errorLog.setLogTime(CmccWifiUtils.formatDate(
                                    System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                            // The log is uploaded through the manager with this activity as
                            // context.
                            ErrorLogModule.uploadErrorLog(ManagerSetActivity.this,
                                    cmccManager, errorLog);
                        }
                    }
                    break;
                case 6:
                    // A failed fetch clears the ordered marks and shows the failure toast, unless
                    // the activity is finishing.
                    if (!isFinishing()) {
                        // 更新套餐列表
                        clearPackageList();
                        ToastUtil.showLongTip(ManagerSetActivity.this, getString(R.string.get_package_failed3));
                    }
                    break;
            }
        }
    };

    /**
     * One grid cell per stored business. A cell whose package code appears in the user's current
     * packages gets an ordered icon and an info-only click; the other cells offer ordering by SMS.
     */
    class BusinessGridAdapter extends BaseAdapter {
        private Context context;
        /**
         * The same list object as the activity's businessList. packages holds the new-flow
         * packages set by showPackages and stays null until then.
         */
        List<BusinessModule> businessList;
        ArrayList<PackageInfoModule> packages;

        public BusinessGridAdapter(Context context, List<BusinessModule> list) {
            super();
            this.context = context;
            this.businessList = list;
        }

        /**
         * Empties the list in place. When no list has been set yet, nothing changes and no refresh
         * is triggered.
         */
        public void clearPackages() {
            if (packages != null) {
                packages.clear();
                this.notifyDataSetChanged();
            }
        }

        /**
         * Replaces the package list and redraws, so ordered icons follow the newest response.
         */
        public void setPackages(ArrayList<PackageInfoModule> packages) {
            this.packages = packages;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The cell count comes from the businesses, not from the user's packages.
            return businessList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final BusinessModule businessModule = businessList.get(position);// 业务实体模块
            // Cells are reused; the icon visibility and click listener are set again on each call
            // so a recycled cell does not keep an earlier state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.business_gridview_item, null);// RelativeLayout
            }
            // 主页上与功能对应的图标
            final ImageView orderIcon = (ImageView) convertView
                    .findViewById(R.id.order_icon);
            orderIcon.setVisibility(View.GONE);
            TextView pkgTotal = (TextView) convertView
                    .findViewById(R.id.pkg_total);
            TextView pkgUnit = (TextView) convertView
                    .findViewById(R.id.pkg_unit);
            TextView pkgPrice = (TextView) convertView
                    .findViewById(R.id.pkg_price);

            // The total is bold unless it equals the do_not string.
            TextPaint tp = pkgTotal.getPaint();
            if (!businessModule.getTotal(context).equals(
                    getString(R.string.do_not)))
                tp.setFakeBoldText(true); // 设置加粗
            else
                tp.setFakeBoldText(false);
            boolean hasOrdered = false;
            // A cell counts as ordered when any package code equals this business's code; entries
            // where either code is null are skipped.
            if (packages != null && packages.size() > 0) {
                for (PackageInfoModule pkg : packages) {
                    if (pkg.getPkgCode() == null
                            || businessModule.getPkgCode() == null) {
                        continue;
                    }
                    if (pkg.getPkgCode().equals(businessModule.getPkgCode())) {
                        hasOrdered = true;
                        orderIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            pkgTotal.setText(businessModule.getTotal(context));

            pkgUnit.setText(businessModule.getUnit(context));
            // Html.fromHtml renders the price in bold followed by the currency unit string.
            pkgPrice.setText(Html.fromHtml("<b>"
                    + businessModule.getPkgPrice() + "</b>"
                    + getString(R.string.yuan)));
            // Ordered cells only show an information dialog, chosen by type: "1" for traffic, "0"
            // for duration. Any other type does nothing on tap.
            if (hasOrdered) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (businessModule.getPkgType() != null
                                && businessModule.getPkgType().equals("1")) {
                            String message = getString(R.string.traffic_package_ordered).replace("$package", businessModule.getPkgDesc());
                            DialogUtils.showDialog(ManagerSetActivity.this, getString(R.string.order_business), message, false, getString(R.string.i_know), null, null).show();
                        } else if (businessModule.getPkgType() != null
                                && businessModule.getPkgType().equals("0")) {
                            String message = getString(R.string.duration_package_ordered).replace("$package", businessModule.getPkgDesc());
                            DialogUtils.showDialog(ManagerSetActivity.this,
                                    getString(R.string.duration),
                                    message,
                                    false,
                                    getString(R.string.i_know), null, null)
                                    .show();
                        }
                    }
                });
            } else {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unordered cells always report the click by their total text; only type
                        // "1" then opens an order dialog.
                        reportPackageClick(businessModule.getTotal(context));
                        if (businessModule.getPkgType() != null
                                && businessModule.getPkgType().equals("1")) {
                            // 流量套餐
                            String msg = myPhoneNumber != null
                                    && myPhoneNumber.length() > 0 ? getString(
                                    R.string.traffic_package_dg_retrieve)
                                    .replace(
                                            "$phoneNumber",
                                            (cmccManager
                                                    .getMperferce().my_phone_number == null ? ""
                                                    : cmccManager
                                                    .getMperferce().my_phone_number))
                                    : getString(R.string.traffic_package_dg_retrieve_nosim);
                            // outPrice comes from the "data" preferences, defaults to empty, and
                            // replaces $outPrice in the emphasis text.
                            String outPrice = getSharedPreferences("data",
                                    Context.MODE_PRIVATE).getString("outPrice",
                                    "");
                            msg = msg
                                    .replace("$package",
                                            businessModule.getPkgDesc());
                            DialogUtils.showDialog(ManagerSetActivity.this, getString(R.string.order_business), msg,
                                    getString(R.string.emphasis_rates_tips2).replace("$outPrice", outPrice + ""),
                                    getString(R.string.ok),
                                    getString(R.string.cancel),
                                    new RetryListener() {
                                        // Ordering sends straight from this confirm callback, not
                                        // through checkPermissionsThen. It uses the business's own
                                        // port and command and records pkgCode alongside the
                                        // command.
                                        @Override
                                        public void onRetry() {
                                            // 判断sim卡
                                            if (simReady) {
                                                if (isChinaMobileSim) {
                                                    HashMap<String, String> params = new HashMap<>();
                                                    params.put("pkgCode", businessModule.getPkgCode());
                                                    params.put("SMSCommand", businessModule.getKtCommend());
                                                    CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, "blWLANBusiness_View", "", params);
                                                    smsSentEventName = "blWLANBusiness_SMSSent";
                                                    pendingPkgCode = businessModule.getPkgCode();
                                                    pendingSmsCommand = businessModule.getKtCommend();
                                                    cmccManager.sendSms(
                                                            businessModule.getKtPort(),
                                                            businessModule.getKtCommend(),
                                                            "ManagerSetActivity",
                                                            (CMCCApplication) getApplication(),
                                                            smsReceiver, smsHandler);
                                                    waitingSmsResult = true;
                                                    // 发送中，请稍后
                                                    tipsDialog = DialogUtils.showDialog(ManagerSetActivity.this,
                                                            getString(R.string.tips),
                                                            getString(R.string.send_banli_wlan_sms), null, null);
                                                    tipsDialog.show();
                                                    // Same timeout handling as the header sends: the old
                                                    // timeout is removed and a new one posted for 15
                                                    // seconds later.
                                                    smsHandler.removeMessages(1);
                                                    Message m = smsHandler
                                                            .obtainMessage(
                                                                    1,
                                                                    getText(R.string.sms_send_timeout));
                                                    smsHandler.sendMessageDelayed(m, 15000);
                                                } else {
                                                    CmccWifiUtils.showRewriteDialog(ManagerSetActivity.this, getString(R.string.tips),
                                                            getString(R.string.not_chinamobile_sim), true, getString(R.string.ok), null, null).show();
                                                }
                                            } else {
                                                DialogUtils.showDialog(ManagerSetActivity.this,
                                                        getString(R.string.no_sim));
                                            }
                                        }

                                        @Override
                                        public void onGiveUp() {
                                        }
                                    }).show();
                        }
                    }
                });
            }
            // Cells are disabled whenever the SIM is not ready or not the operator's.
            if (!simReady || !isChinaMobileSim) {
                convertView.setEnabled(false);
            }
            return convertView;
        }

    }

    /**
     * 显示套餐列表
     */
    private void showPackages(GetWLANPackageRespDataModule resp) {
        // Creates the adapter when initBusiness did not, for example when no businesses were
        // stored.
        if (businessAdapter == null) {
            businessAdapter = new BusinessGridAdapter(this, businessList);
            trafficGridView.setAdapter(businessAdapter);
        }
        // Only the "new_flow_pkg" group reaches the adapter. A null or failed response yields an
        // empty list, which removes every ordered mark.
        ArrayList<PackageInfoModule> allPackages = new ArrayList<PackageInfoModule>();
        if (resp != null && "0".equals(resp.getResultCode())) {
            if (resp.getUsingPackageList() != null) {
                // classifyPackages groups the using packages by type key; only the keys present
                // are handled below.
                Map<String, List<PackageInfoModule>> finalTypePackageMap = CmccWifiUtils.classifyPackages(resp.getUsingPackageList());

                // currentPkg is searched in the order unknow_pkg, old_time_pkg, old_flow_pkg,
                // new_flow_pkg, standard_pkg, taking the first package with a remaining share
                // above zero. For example, if unknow_pkg has nothing left and old_time_pkg's
                // second entry has some left, that entry is chosen.
                PackageInfoModule currentPkg = null;
                if (finalTypePackageMap.containsKey("unknow_pkg")) {
                    currentPkg = findAvailablePackage(finalTypePackageMap.get("unknow_pkg"));
                }
                List<PackageInfoModule> otherPackages = null;
                if (finalTypePackageMap.containsKey("old_time_pkg")) {
                    if (currentPkg == null) {
                        currentPkg = findAvailablePackage(finalTypePackageMap.get("old_time_pkg"));
                    }
                    // otherPackages collects the old time and old flow groups, in that order.
                    otherPackages = new ArrayList<>();
                    otherPackages.addAll(finalTypePackageMap.get("old_time_pkg"));
                }

                if (finalTypePackageMap.containsKey("old_flow_pkg")) {
                    if (currentPkg == null) {
                        currentPkg = findAvailablePackage(finalTypePackageMap.get("old_flow_pkg"));
                    }
                    if (otherPackages == null) {
                        otherPackages = new ArrayList<>();
                    }
                    otherPackages.addAll(finalTypePackageMap.get("old_flow_pkg"));
                }
                if (finalTypePackageMap.containsKey("new_flow_pkg")) {
                    if (currentPkg == null) {
                        currentPkg = findAvailablePackage(finalTypePackageMap.get("new_flow_pkg"));
                    }
                    allPackages.addAll(finalTypePackageMap.get("new_flow_pkg"));
                }

                if (currentPkg == null && finalTypePackageMap.containsKey("standard_pkg")) {
                    currentPkg = findAvailablePackage(finalTypePackageMap.get("standard_pkg"));
                }
                // When no group has a package with something left, a placeholder named with the
                // standard-charge string is used.
                if (currentPkg == null) {
                    // 如果前面的套餐都没找到，则使用默认的“按标准资费”
                    currentPkg = new PackageInfoModule();
                    currentPkg.setPkgName(getString(R.string.charge_standard));
                }
            }
        }
        // setPackages triggers a redraw of every cell.
        businessAdapter.setPackages(allPackages);
    }

    private void clearPackageList() {
        // Does nothing before an adapter exists.
        if (businessAdapter != null) {
            businessAdapter.clearPackages();
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // Every header row and the history button share this activity's onClick.
        backLayout.setOnClickListener(this);
        openWlanLayout.setOnClickListener(this);
        cancelWlanLayout.setOnClickListener(this);
        roamRatesLayout.setOnClickListener(this);
        unsubscribeLayout.setOnClickListener(this);
        loginHistoryButton.setOnClickListener(this);//用户上网登录历史查询点击事件
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the three action rows each open a confirmation dialog and never
        // send directly.
        switch (v.getId()) {
            case R.id.login_history:
                Log.i("ManagerSetActivity","点击了历史记录");
                showMonthSelector();
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_roam_rates:
                // The "isRoamOrRates" extra set to "rates" tells RoamingRatesActivity which
                // content to show.
                Intent intent = new Intent(this, RoamingRatesActivity.class);
                intent.putExtra("isRoamOrRates", "rates");
                startActivity(intent);
                break;
            case R.id.open_wlan_linear: // 办理wlan
                showOpenWlanDialog();
                break;
            case R.id.cancel_wlan_linear:
                // 取消按月叠加
                showCancelWlanDialog();
                break;
            case R.id.unsubscribe_business_linear: // 退订业务
                showUnsubscribeDialog();
                break;
        }
    }

    /**
     * Maps a cell's total text to a fixed event name; a total other than the six listed records
     * nothing. A switch on a String calls equals on it, so a null total would throw.
     */
    private void reportPackageClick(String s) {
        switch (s) {
            case "5":
                CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, "click_5G_50RMB", "", null);
                break;
            case "20":
                CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, "click_20G_100RMB", "", null);
                break;
            case "700":
                CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, "click_700M_10RMB", "", null);
                break;
            case "300":
                CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, "click_300M_5RMB", "", null);
                break;
            case "1.5":
                CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, "click_1.5G_20RMB", "", null);
                break;
            case "2.8":
                CommonHelper.getInstance().recordEvent(ManagerSetActivity.this, "click_2.8G_30RMB", "", null);
                break;
            default:

        }
    }

    /**
     * 找到第一个可用的套餐
     */
    private PackageInfoModule findAvailablePackage(List<PackageInfoModule> pkgList) {
        // Returns the first package whose getSurplusPercentage is above zero, or null for a null,
        // empty or fully used list. For example, shares 0, 0.4, 0.9 return the second package.
        if (pkgList == null || pkgList.size() == 0) {
            return null;
        }
        PackageInfoModule currentPkg = null;
        for (PackageInfoModule pkg : pkgList) {
            double surplus = pkg.getSurplusPercentage(this);
            if (surplus > 0) {
                currentPkg = pkg;
                break;
            }
        }
        return currentPkg;
    }

    public void loadCachedPackages() {
        LogUtil2.logInfo("debug---->", "useCachePkg");

        // When EAP credentials are missing, the cache is skipped and an empty package list is
        // shown.
        boolean needImport = CmccWifiUtils.isEapCredentialMissing(this);
        if (needImport) {
            showPackages(null);
            return;
        }

        GetWLANPackageRespDataModule cached;
        // A missing cache gives null, which showPackages treats as empty; any read or parse
        // exception falls back to the same empty display.
        try {
            cached = getCachedPackageInfo();
            showPackages(cached);
        } catch (Exception e) {
            showPackages(null);
        }
    }

    public void cachePackageInfo(GetWLANPackageRespDataModule pkgInfo) {
        // A null response is not cached, so the last good cache stays in place.
        if (pkgInfo == null)
            return;
        // The whole response is stored as JSON under one key; commit writes it synchronously.
        String json = gson.toJson(pkgInfo);
        getSharedPreferences("managerset_preference",
                Context.MODE_PRIVATE).edit().putString("cache_package_info", json)
                .commit();
    }

    public GetWLANPackageRespDataModule getCachedPackageInfo() {
        String json = getSharedPreferences("managerset_preference",
                Context.MODE_PRIVATE)
                .getString("cache_package_info", "");
        // An absent or empty value returns null; malformed JSON makes Gson throw, which
        // loadCachedPackages catches.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, GetWLANPackageRespDataModule.class);
    }

    /**
     * 加载电话号码
     */
    public void loadPhoneNumber() {
        // Copies the stored number. When it is empty, the generic introduction is shown; with a
        // number, the text stays as it is.
        myPhoneNumber = cmccManager.getMperferce().my_phone_number;
        if (myPhoneNumber != null && myPhoneNumber.length() > 0) {
        } else {
            introductionText
                    .setText(Html.fromHtml(getString(R.string.introduction)));
        }
    }

    /**
     * 更新页面显示没有sim卡的提示
     */
    public void showNoSimIntro() {
        // Besides the text, hides all three SMS action rows, so those dialogs cannot be opened.
        introductionText.setText(Html
                .fromHtml(getString(R.string.introduction3)));
        openWlanLayout.setVisibility(View.GONE);
        cancelWlanLayout.setVisibility(View.GONE);
        unsubscribeLayout.setVisibility(View.GONE);
    }

    /**
     * 刷新页面侧提示
     */
    public void refreshIntroduction() {
        // Without a ready SIM from the operator, the no-SIM introduction wins; otherwise the phone
        // number is loaded.
        if (!isChinaMobileSim || !simReady) {
            showNoSimIntro();
        } else {
            loadPhoneNumber();
        }
    }


    /**
     * 创建月份选择器
     */
    private void showMonthSelector() {

        // Builds six "year/month" labels, newest first, with months not padded. Before June it
        // continues into the previous year; for example, in March it gives Y/3, Y/2, Y/1,
        // (Y-1)/12, (Y-1)/11, (Y-1)/10.
        List<String> years = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so one is added to get months 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int actualTime = 12;
        if (month < 6) {
            for (int i = calendar.get(Calendar.MONTH) + 1; i > 0; i--) {
                years.add(calendar.get(Calendar.YEAR) + "/" + i);
            }
            // The count of previous-year months still needed to reach six labels.
            int number = (6 - years.size());
            for (int j = actualTime; j > actualTime - number; j--) {
                years.add(calendar.get(Calendar.YEAR) - 1 + "/" + j);
            }
        } else {
            // From June on, all six fit in the current year; for example, August gives 8, 7, 6, 5,
            // 4, 3.
            for (int i = calendar.get(Calendar.MONTH) + 1; i > calendar.get(Calendar.MONTH) + 1 - 6; i--) {
                years.add(calendar.get(Calendar.YEAR) + "/" + i);
            }
        }

        // Closes an earlier selector before building a new one.
        if (dateDialog != null && dateDialog.isShowing()) {
            dateDialog.dismiss();
        }
        dateDialog = new Dialog(this, R.style.FullHeightDialog);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_selector_dialog, null);
        ListView dateListView = view.findViewById(R.id.date_list_view);
        ImageView closeBtn = view.findViewById(R.id.button1);
        // The adapter receives the labels, the manager and the dialog itself.
        DateSelectorAdapter dateSelectorAdapter = new DateSelectorAdapter(this, years, cmccManager, dateDialog);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateDialog != null && dateDialog.isShowing()) {
                    dateDialog.dismiss();
                }
            }
        });
        dateListView.setAdapter(dateSelectorAdapter);
        dateDialog.setContentView(view);
        dateDialog.show();
    }

    /**
     * Both send and receive rights are checked before any header SMS action.
     */
    String[] smsPermissions = new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS};
    /**
     * Rebuilt on each check and read later, when the rationale dialog asks for the missing
     * permissions.
     */
    List<String> missingPermissions = new ArrayList<>();

    private void checkPermissionsThen(int requestCode) {
        // Below Android 6.0, permissions are granted at install, so the action runs at once. On
        // newer versions, any missing SMS permission first shows the rationale dialog with the
        // same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            missingPermissions.clear();
            for (int i = 0; i < smsPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, smsPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(smsPermissions[i]);
                }
            }
            if (!missingPermissions.isEmpty()) {
                showPermissionRationale(requestCode);
            } else {
                runPermittedAction(requestCode);
            }
        } else {
            runPermittedAction(requestCode);
        }
    }

    private void runPermittedAction(int requestCode) {
        // Request codes map to actions: 4 unsubscribe, 5 open WLAN, 6 cancel monthly add-on; any
        // other code does nothing.
        switch (requestCode) {
            case 4:
                sendQxWlanSms();
                break;
            case 5:
                sendKtWlanSms();
                break;
            case 6:
                sendZxywSms();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For codes 4, 5 and 6 the action runs only when the result array is non-empty and every
        // entry is granted. An empty array, as returned for an interrupted request, does nothing.
        boolean allowed = true;
        if (4 == requestCode) {
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
                if (allowed) {
                    runPermittedAction(4);
                }
            }
        } else if (5 == requestCode) {
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }

                if (allowed) {
                    runPermittedAction(5);
                }
            }
        }
        // Code 6 is checked in a separate if but follows the same all-granted rule.
        if (6 == requestCode) {
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
                if (!allowed) {
                    return;
                }
                //所有权限均已获取
                runPermittedAction(6);
            }
        }
    }

    /**
     * "Open" requests only the permissions collected by the latest check and passes the request
     * code on, so onRequestPermissionsResult can resume the same action; "cancel" drops it.
     */
    private void showPermissionRationale(final int requestCode) {
        DialogUtils.showDialog(this, getString(R.string.permission_tip),
                getString(R.string.permission_sms_tip),
                getString(R.string.permission_open),
                getString(R.string.permission_cancel), new RetryListener() {
                    @Override
                    public void onRetry() {
                        String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
                        ActivityCompat.requestPermissions(ManagerSetActivity.this, permissions, requestCode);
                    }

                    @Override
                    public void onGiveUp() {
                    }
                }).show();
    }

}
