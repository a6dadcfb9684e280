/*
 * Shows the SSID, a signal percentage and a security label for one Wi-Fi network passed in through
 * Intent extras, then turns the user's choice into a sticky EventBus MessageEvent and closes.
 * onCreate binds the views and fills them from the Intent. onResume hides the forget option when
 * WifiManager has no saved configuration for the SSID and capability string. A connect tap posts
 * code 1 for CMCC-EDU, CMCC-WEB or Constant.freeSsid, and otherwise 2 or 3 depending on which
 * control was tapped. Back and forget remove any held sticky MessageEvent before finishing.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.MessageEvent;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import org.greenrobot.eventbus.EventBus;

public class HotSpotsDetailsActivity extends Activity implements View.OnClickListener {

    private TextView ssidText;

    private TextView signalText;

    private TextView encryptionText;

    private Button connectButton;

    private TextView forgetWifi;
    private TextView connectWifi;
    private ImageButton backButton;
    private LinearLayout stateLayout;
    private View buttonLine;
    private String ssid;

    private String capabilities;

    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because the framework
        // throws once content has been added.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_hotdetails);
        initViews();
        // Runs after initViews because it writes into the bound text views, and setEncryptionText
        // reads the ssid field set just before it.
        loadIntentData();
    }

    /**
     * 变量初始化
     */
    private void initViews() {
        /** 绑定控件 Begin */
        ssidText = (TextView)findViewById(R.id.hotspot_wifi_tv);
        signalText = (TextView)findViewById(R.id.hotspot_signal_tv);
        encryptionText = (TextView)findViewById(R.id.hotspot_encryption_tv);
        backButton = (ImageButton)findViewById(R.id.hotspot_back_ib);
        connectButton = (Button)findViewById(R.id.connect_wifi_btn);
        connectWifi = (TextView)findViewById(R.id.connect_wifi);
        buttonLine = findViewById(R.id.btn_line);
        forgetWifi = (TextView)findViewById(R.id.forg_wifi);
        stateLayout = (LinearLayout)findViewById(R.id.linear_wifi_state);
        /** 绑定控件 End */

        /** 设置监听 Begin */
        connectWifi.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        forgetWifi.setOnClickListener(this);
        backButton.setOnClickListener(this);
        /** 设置监听 End */

        wifiManager = (WifiManager)getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
    }

    /**
     * 加载发来的Intent
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            ssid = intent.getStringExtra("SSID");
            ssidText.setText(ssid);
            capabilities = intent.getStringExtra("capabilities");
            setEncryptionText(capabilities);
            // A missing extra defaults to 0, which is shown as 100%.
            int level = intent.getIntExtra("level", 0);
            // Adds 100 to the level before concatenating, because + evaluates left to right, so a
            // level of -60 is shown as "40%".
            signalText.setText(level + 100 + "%");
        }
    }

    /**
     * Branch order matters. The CMCC/WPA-EAP test comes before the generic WPA tests so that
     * network is labelled PEAP, and the mixed case is tested before plain WPA2. For example
     * "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" contains both "WPA-" and "WPA2" and gets WPA/WPA2; anything
     * not open and without WPA2 falls through to WPA.
     */
    public void setEncryptionText(String capabilities) {
        if ("Open".equals(WifiUtils.getSecurityTypeFromCapabilities(capabilities))) {
            encryptionText.setText("无加密");
        } else if (ssid.equals("CMCC") && capabilities.contains("WPA-EAP")) {
            encryptionText.setText("PEAP");
        } else if (capabilities.contains("WPA-") && capabilities.contains("WPA2")) {
            encryptionText.setText("WPA/WPA2");
        } else if (capabilities.contains("WPA2")) {
            encryptionText.setText("WPA2");
        } else {
            encryptionText.setText("WPA");
        }
    }

    /**
     * Passes the raw capabilities string, not the displayed label, as the security argument to the
     * lookup.
     */
    private boolean hasSavedConfig(String ssid, String encryptText) {
        return WifiUtils.findConfigBySsidAndSecurity(wifiManager, ssid, encryptText) != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only hides the separator and the forget option; nothing here shows them again.
        if (!hasSavedConfig(ssid, capabilities)) {
            buttonLine.setVisibility(View.GONE);
            forgetWifi.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        LogUtil2.logInfo("HotSpotsDetialsActivity", "SSID:" + ssid);
        switch (v.getId()) {
            case R.id.connect_wifi:
                if ("CMCC-EDU".equals(ssid) || "CMCC-WEB".equals(ssid)
                        || Constant.freeSsid.equals(ssid)) {
                    // Posting as sticky keeps the event held by EventBus after this activity
                    // finishes, so a subscriber that registers later still receives it.
                    EventBus.getDefault().postSticky(new MessageEvent(1, ssid));
                } else {
                    Log.i("aaa", "发送消息");
                    EventBus.getDefault().postSticky(new MessageEvent(2, ssid));
                }
                finish();
                break;
            case R.id.connect_wifi_btn:

                if ("CMCC-EDU".equals(ssid) || "CMCC-WEB".equals(ssid)
                        || Constant.freeSsid.equals(ssid)) {
                    EventBus.getDefault().postSticky(new MessageEvent(1, ssid));
                } else {
                    // Code 3 tells the button apart from the text link, which posts 2 for the same
                    // non-CMCC SSIDs.
                    EventBus.getDefault().postSticky(new MessageEvent(3, ssid));
                }
                finish();
                break;
            case R.id.forg_wifi:
                // On Android 6.0 and later a tip is shown and the method returns without finishing
                // or touching the sticky event.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ToastUtil.showShortTip(this, "由于系统限制，忘记网络失败");
                    return;
                }
                WifiUtils.removeNetworkBySsid(wifiManager, ssid);
                clearStickyAndFinish();
                break;
            case R.id.hotspot_back_ib:
                clearStickyAndFinish();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the currently held sticky MessageEvent, if there is one, so a subscriber does not
     * receive an earlier connect request after the user leaves this screen this way.
     */
    private void clearStickyAndFinish() {
        MessageEvent currentStickyMsg = EventBus.getDefault().getStickyEvent(MessageEvent.class);
        if (currentStickyMsg != null) {
            EventBus.getDefault().removeStickyEvent(currentStickyMsg);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearStickyAndFinish();
            // Returning true consumes the back key, so the default back handling does not run as
            // well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
