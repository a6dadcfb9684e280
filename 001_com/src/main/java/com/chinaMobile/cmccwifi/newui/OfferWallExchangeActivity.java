/*
 * Shows one score package passed in through the intent and lets the user exchange score for it. A
 * click on the exchange button disables the button and starts a worker thread. On an open CMCC or
 * CMCC-WEB hotspot that thread submits the exchange at once; otherwise it first checks the portal
 * login state and submits only when that check returns 1. The worker code and the exchange call
 * report back through mHandler, which runs on the main thread and makes every change to the
 * progress dialog, the button state and the result dialog. The result dialog is shared and reused;
 * its OK button finishes the activity and adds the package's time to
 * OfferWallActivityNew.totalTime only when the text shown is the success message.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.BaseActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.ScoreUseRulesActivity;
import com.chinamobile.cmccwifi.business.AuthenPortalForCheck;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScorePackageInfoMoudle;
import com.chinamobile.cmccwifi.datamodule.ScorePackageListModule;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfferWallExchangeActivity extends BaseActivity {

    private Context context;

    private CMCCApplication mApplication = null;

    private Button btnExchange;
    private CMCCManager mCMCCManager;

    /**
     * Message codes handled by mHandler: it treats 8 as a successful exchange and 9 as a failed
     * one, 10 disables the button, 1 shows the waiting dialog and 2 reports that the login check
     * did not pass.
     */
    public static final int EXCHANGE_SCORE_SUCCESS = 8;
    public static final int EXCHANGE_SCORE_FAILURE = 9;
    public static final int EXCHANGE_BTN_DISABLE = 10;
    public static final int SHOW_DIALOG = 1;
    public static final int NO_INTERNET = 2;
    private TextView tvDesc;
    private TextView tvScore;
    private TextView tvIntro;
    private TextView tvRule;
    /**
     * Package chosen by the caller and read from the "scorePackage" extra in init. Its id is sent
     * in the exchange, and its description, score, introduction, total seconds and time length
     * fill the labels, the analytics events and the time added after success.
     */
    private ScorePackageListModule packageInfo;

    /**
     * 等待提示
     */
    Dialog progressDialog;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * even when the messages come from the worker threads started by the exchange button. For that
     * reason every view and dialog change goes through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Read for every message, including codes that do not use it. It is appended to the
            // uploaded event message after "true;" or "false;".
            String offerWallNum = mCMCCManager.getMperferce().offer_wall_num;
            switch (msg.what) {
                case SHOW_DIALOG:
                    showProgressDialog();
                    break;
                // Sent when the worker's login check did not return 1. The waiting dialog is
                // closed and the button re-enabled so the user can try again.
                case NO_INTERNET:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    btnExchange.setEnabled(true);
                    btnExchange
                            .setBackgroundResource(R.drawable.btn_login_selector);
                    showDialog(getString(R.string.score_no_internet));
                    break;
                // 关闭提示框
                case EXCHANGE_SCORE_SUCCESS:

                    /**
                     * 设置友盟事件监听
                     */
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Analytics event that carries the status and, under "time_long", the package
                    // description. The failure branch sends the same event id with the other
                    // status.
                    map.put("STATUS", "成功");
                    map.put("time_long", packageInfo.getPackageDesc());
                    mCMCCManager.mobclickAgentOnEvent(
                            OfferWallExchangeActivity.this,
                            "ExchangeCommodityBtn", map);

                    // Each outcome closes the waiting dialog before opening the result dialog and
                    // re-enables the button that the click disabled.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    btnExchange.setEnabled(true);
                    btnExchange
                            .setBackgroundResource(R.drawable.btn_login_selector);
                    // onOKClicked later compares the dialog text against this exact string, so
                    // only this message leads to finishing and adding time.
                    showDialog(getString(R.string.tip_exchange_score_success));
                    // Upload record with event id "-1" and the same inf id for success and
                    // failure. The two are told apart only by the "true;" or "false;" prefix of
                    // the message.
                    EventInfoModule e = new EventInfoModule();
                    e.setEventId("-1");
                    e.setInfId("IWexchangeFreeTimeSuccess");
                    e.setEventMessage("true;" + offerWallNum);
                    EventInfoModule.uploadEventInfo(
                            OfferWallExchangeActivity.this, null, null, e);
                    break;
                case EXCHANGE_SCORE_FAILURE:

                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("STATUS", "失败");
                    m.put("time_long", packageInfo.getPackageDesc());
                    mCMCCManager.mobclickAgentOnEvent(
                            OfferWallExchangeActivity.this,
                            "ExchangeCommodityBtn", m);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // obj is expected to be a String holding the error text. When it is absent, an
                    // empty string is shown instead.
                    String eMsg = "";
                    if (msg.obj != null) {
                        eMsg = (String) msg.obj;
                    }
                    showDialog(eMsg);
                    btnExchange.setEnabled(true);
                    btnExchange
                            .setBackgroundResource(R.drawable.btn_login_selector);

                    EventInfoModule eventInfoModule = new EventInfoModule();
                    eventInfoModule.setEventId("-1");
                    eventInfoModule.setInfId("IWexchangeFreeTimeSuccess");
                    eventInfoModule.setEventMessage("false;" + offerWallNum);
                    EventInfoModule.uploadEventInfo(OfferWallExchangeActivity.this, null, null, eventInfoModule);

                    break;
                // The worker sends this after the click handler has already disabled the button,
                // so the disabled state is applied again on the main thread.
                case EXCHANGE_BTN_DISABLE:
                    btnExchange.setEnabled(false);
                    btnExchange.setBackgroundResource(R.drawable.btn_login_disable);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Single result dialog, created on first use and afterwards reused by replacing its text.
     */
    private Dialog dialog;
    // 当前提示框显示的内容
    private String dialogMessage;
    /**
     * Set in init to true when the use_umeng preference equals "1", and left false when no manager
     * is available. It gates the MobclickAgent session calls in onStart and onPause.
     */
    private boolean isUseUmeng = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_wall_exchange);

        init();
    }

    /**
     * @MethodName: init
     * @Description: 初始化界面
     */
    private void init() {

        context = this;

        // The extra must be present, because packageInfo is dereferenced right below and again in
        // the handler and the worker threads.
        packageInfo = (ScorePackageListModule) getIntent().getSerializableExtra("scorePackage");

        LinearLayout tvBack = (LinearLayout) findViewById(R.id.title_back);
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        mApplication = (CMCCApplication) getApplication();
        mCMCCManager = mApplication.getCMCCManager();
        if (mCMCCManager != null) {
            isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);
        }

        getIntent().getIntExtra("goldNum", 0);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        // Line-break tags are removed so the description reads as plain text in the TextView.
        tvDesc.setText(packageInfo.getPackageDesc().replace("<br/>", ""));

        tvScore = (TextView) findViewById(R.id.tv_score);
        tvScore.setText("" + packageInfo.getExchangeScore());

        tvIntro = (TextView) findViewById(R.id.tv_intro);
        tvIntro.setText(packageInfo.getIntroduce());

        tvRule = (TextView) findViewById(R.id.tv_rule);
        tvRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRule.getPaint().setAntiAlias(true);
        tvRule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OfferWallExchangeActivity.this,
                        ScoreUseRulesActivity.class);
                intent.putExtra("help_url", "file:///android_asset/score_use_rules.htm");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btnExchange = (Button) findViewById(R.id.btn_exchange);
        // Disabling the button first blocks repeated clicks while the exchange is pending; one of
        // the handler's result codes enables it again.
        btnExchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btnExchange.setEnabled(false);
                btnExchange.setBackgroundResource(R.drawable.btn_login_disable);
                // On an open CMCC or CMCC-WEB network the exchange is sent without the login
                // check.
                if (isOpenCMCC()) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Network work stays on this thread, and UI changes go through
                            // mHandler.
                            mHandler.sendEmptyMessage(SHOW_DIALOG);
                            mHandler.sendEmptyMessage(EXCHANGE_BTN_DISABLE);
                            List<ScorePackageInfoMoudle> templist = new ArrayList<ScorePackageInfoMoudle>();
                            // A one-element list that asks for a single unit of this package. The
                            // handler is passed along so the exchange result comes back as a
                            // message.
                            ScorePackageInfoMoudle s = new ScorePackageInfoMoudle(packageInfo.getPackageId(), 1);
                            templist.add(s);

                            mCMCCManager.exchangeScore(templist, "http://score.example/wlanscore/exchangeScore.service", mHandler);
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(SHOW_DIALOG);
                            mHandler.sendEmptyMessage(EXCHANGE_BTN_DISABLE);
                            AuthenPortalForCheck authenPortalForCheck = new AuthenPortalForCheck();
                            // A result of 1 lets the exchange proceed; any other value ends the
                            // attempt with NO_INTERNET.
                            int result = authenPortalForCheck.detectLoginState(OfferWallExchangeActivity.this);
                            if (result == 1) {
                                List<ScorePackageInfoMoudle> templist = new ArrayList<ScorePackageInfoMoudle>();
                                ScorePackageInfoMoudle s = new ScorePackageInfoMoudle(packageInfo.getPackageId(), 1);
                                templist.add(s);
                                mCMCCManager.exchangeScore(templist, "http://score.example/wlanscore/exchangeScore.service", mHandler);
                            } else {
                                mHandler.sendEmptyMessage(NO_INTERNET);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Example: a connected SSID of "CMCC-WEB" whose scan result security reads "Open" gives true.
     * "CMCC" with any other security string, a missing scan result, or any other SSID gives false,
     * which sends the click through the login check.
     */
    private boolean isOpenCMCC() {
        boolean flag = false;
        String ssid = WLANUtils.getConnectedAP(OfferWallExchangeActivity.this);
        ScanResult result = WLANUtils.getAfterConnectedResult(OfferWallExchangeActivity.this);
        boolean cmccIsOpen = "CMCC".equals(ssid) && null != result
                && "Open".equals(WLANUtils.getScanResultSecurity(result.capabilities));
        boolean wapiIsOpen = "CMCC-WEB".equals(ssid) && null != result
                && "Open".equals(WLANUtils.getScanResultSecurity(result.capabilities));
        if (cmccIsOpen || wapiIsOpen) {
            flag = true;
        }
        return flag;
    }

    /**
     * @MethodName: showProgressDialog
     * @Description: 显示等待提示框
     */
    private void showProgressDialog() {
        // Reuses one dialog: an existing dialog is only shown again. Otherwise it is built once as
        // non-cancelable so the back key cannot close it, while its button listener can still
        // dismiss it.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            progressDialog = Utils.createProgressDialog(this, getString(R.string.tips), getString(R.string.score_exchanging), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                }
            });

            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics session calls run only when the preference has enabled them.
        if (isUseUmeng) {
            MobclickAgent.onResume(OfferWallExchangeActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isUseUmeng) {
            MobclickAgent.onPause(OfferWallExchangeActivity.this);
        }
    }

    /**
     * Stores the message first so that the shared OK listener, which is bound on the first call,
     * compares against the latest text rather than the text given when the dialog was created.
     */
    private void showDialog(final String msg) {
        dialogMessage = msg;
        if (dialog != null) {
            TextView tv = (TextView) dialog.findViewById(R.id.tip_text);
            tv.setText(msg);
        } else {
            dialog = Utils.createDialogWithChoice(this, getString(R.string.tips), msg,
                    true, getString(R.string.ok), null, new OnButtonClickListener() {

                        @Override
                        public void onOKClicked() {
                            if (getString(R.string.tip_exchange_score_success).equals(dialogMessage)) {
                                finish();
                                // Adds totalSeconds times timeLong; for example, 60 and 30 add
                                // 1800. finish() does not return early, so this line still runs.
                                OfferWallActivityNew.totalTime += packageInfo.getTotalSeconds() * packageInfo.getTimeLong();
                            }
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
        }
        // Showing a dialog on an activity that is finishing can fail, because its window is going
        // away.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the activity.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
