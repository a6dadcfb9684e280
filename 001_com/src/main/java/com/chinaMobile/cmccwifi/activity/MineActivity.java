/*
 * Provides the "mine" screen. On creation it marks the shared manager's run state as online,
 * inflates its layout, looks up its views, gathers connection and telephony data, and then
 * registers itself as the click handler for four entry rows. Clicks are routed by view id to start
 * other activities, and the package row also records an event labelled with the connected SSID.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;

public class MineActivity extends FragmentActivity implements View.OnClickListener {

    private TextView accountInfoView;
    private CMCCManager manager;
    private TelephonyManager telephonyManager;
    LinearLayout packageLayout, giftLayout, coinLayout;
    RelativeLayout setLayout;
    private RelativeLayout loginLayout, unloginLayout;
    private String userAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((CMCCApplication)getApplication()).getCmccManager().getCmccState().setRunState(ConstantDefine.stateOnline);
        setContentView(R.layout.layout_activity_me);
        // The view lookups must run before bindClickListeners, because listener binding
        // dereferences these fields and would hit null otherwise.
        initViews();
        initData();
        bindClickListeners();
    }

    private void bindClickListeners() {
        packageLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        coinLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
    }

    private void initData() {

        // This holds the value returned by WifiUtils.getConnectedSsid, and it is later passed as
        // the label for the package-click event.
        userAccount = WifiUtils.getConnectedSsid(MineActivity.this);
        manager = ((CMCCApplication)getApplication()).getCmccManager();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM readiness result is only written to the log here.
        LogUtil2.logInfo("asdfg","isSimReady3 = " + CmccWifiUtils.isSimReady(telephonyManager));
    }

    private void initViews() {
        accountInfoView = (TextView) findViewById(R.id.tv_account_info);
        loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        unloginLayout = (RelativeLayout) findViewById(R.id.unlogin_layout);
        packageLayout = (LinearLayout) findViewById(R.id.ll_my_package);
        giftLayout = (LinearLayout) findViewById(R.id.ll_gift_certificate);
        coinLayout = (LinearLayout) findViewById(R.id.ll_my_coin);
        setLayout = (RelativeLayout) findViewById(R.id.rl_my_set);
    }

    @Override
    public void onClick(View v) {
        // Any view id not matched below falls through and does nothing, so a new row needs both a
        // listener and a case here.
        switch (v.getId()) {
            case R.id.ll_my_package:
                // The event is recorded before the package screen is started.
                CommonHelper.getInstance().recordEvent(MineActivity.this, "tab_my_package_click", userAccount, null);
                openManagerSet();
                break;
            case R.id.ll_gift_certificate:
                GiftCertificateListActivity.start(this);
                break;
            case R.id.ll_my_coin:
                startActivity(new Intent(this, ExchangeScoreActivity.class));
                break;
            case R.id.rl_my_set:
                startActivity(new Intent(this, SetUpActivity.class));
                break;
        }
    }

    private void openManagerSet() {
        Intent intent = new Intent(this, ManagerSetActivity.class);
        startActivity(intent);
    }
}
