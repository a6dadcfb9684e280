/*
 * Offers a prompt to turn on keep-login reconnection, with open and skip buttons. Opening writes
 * is_keep_login as true through the application's syncPerferce and reports an event, while
 * skipping or pressing back only reports an event. Every path finishes the activity. Each report
 * goes through the manager fetched in onCreate, so reportEvent depends on onCreate having run.
 */
package com.chinamobile.cmccwifi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import java.util.HashMap;

/**
 * 重连引导页
 */
@SuppressLint("Registered")
public class ReconnectGuideActivity extends BaseActivity implements OnClickListener {

    private CMCCManager cmccManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reconnect_guide);
        CMCCApplication application = (CMCCApplication) getApplication();
        cmccManager = application.getCmccManager();
        ImageView open = (ImageView) findViewById(R.id.open_reconnect);
        ImageView skip = (ImageView) findViewById(R.id.skip_reconnect);
        open.setOnClickListener(this);
        skip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_reconnect:
                CMCCKeyValueList keyValueList = new CMCCKeyValueList();
                CMCCEntity entity = new CMCCEntity();
                entity.setKey("is_keep_login");
                entity.setValue(true);
                // The flag goes on the update list, so syncPerferce applies it as a change to
                // stored preferences.
                keyValueList.getUpdateList().add(entity);
                CMCCApplication cmccApplication = (CMCCApplication) getApplication();
                cmccApplication.syncPerferce(keyValueList);
                reportEvent("open_reconnect", "开启断线重连");
                finish();
                break;
            case R.id.skip_reconnect:
                reportEvent("skip_reconnect", "点击跳过");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            reportEvent("back_button", "点击物理返回按钮");
            finish();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 手机行为事件上报
     */
    public void reportEvent(String key, String value) {
        // The event key doubles as the single map key, with the readable label as its value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        cmccManager.mobclickAgentOnEvent(this, key, map);
    }
}
