/*
 * Shows a guide screen with two choices, a settings button and a skip button. Each choice is
 * logged twice, through the CMCCManager event call with the network type under ssid and through
 * EventInfoModule, and then the screen closes. The settings choice also opens
 * RemindSettingActivity first.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.activity.RemindSettingActivity;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class IntroduceGuideActivity extends BaseActivity implements View.OnClickListener {
    private CMCCManager manager;
    private String netType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setStatusBarStyle(this);
        setContentView(R.layout.auto_offline_guide);
        manager = ((CMCCApplication) getApplication()).getCMCCManager();
        // Overwrites the empty default with the caller's netType extra, which is null when the
        // launching intent carries none; that value goes into every event this screen records.
        netType = getIntent().getStringExtra("netType");
        ((Button) findViewById(R.id.setting_auto_offline_btn)).setOnClickListener(this);
        ((TextView) findViewById(R.id.skip_btn)).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_auto_offline_btn: {
                manager.mobClickAgentOnEvent(this, "setting_auto_offline_btn", new String[][]{{"ssid", netType}});
                EventInfoModule.uploadEventInfo(this, netType, null, new EventInfoModule("-1",
                        "setting_auto_offline_btn", ""));
                // finish runs after startActivity, so the guide leaves the back stack and pressing
                // back from the settings screen does not return here.
                startActivity(new Intent(this, RemindSettingActivity.class));
                finish();
                break;
            }
            case R.id.skip_btn: {
                manager.mobClickAgentOnEvent(this, "skip_btn", new String[][]{{"ssid", netType}});
                EventInfoModule.uploadEventInfo(this, netType, null, new EventInfoModule("-1",
                        "skip_btn", ""));
                finish();
                break;
            }
        }
    }
}
