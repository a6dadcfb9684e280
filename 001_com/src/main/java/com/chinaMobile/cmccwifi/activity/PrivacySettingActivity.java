/*
 * Shows a list of permission-usage entries and a policy entry, and tapping one opens
 * WebViewActivity at a fixed page address chosen by a type code from 1 to 6. onCreate inflates the
 * layout, finds the six text views, and then binds this activity as their click listener. onClick
 * maps each view id to a type code, and openPrivacyPage builds the intent. A 300 ms gate kept in
 * lastClickTime drops rapid repeat taps, so one burst of taps opens only one page.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.PermissionHelper;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneText;
    private TextView storeText;
    private TextView cameraText;
    private TextView locationText;
    private TextView smsText;
    private TextView yszcText;
    /**
     * Time in milliseconds of the last click that was let through; the starting value of zero lets
     * the first click pass.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws,
        // so this call stays ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.applyWindowStyle(this);
        setContentView(R.layout.activity_privacysetting);
        initData();
        // Views must be assigned before bindClickListeners runs, because that method calls methods
        // on these fields.
        assignViews();
        initBackBtn();
        bindClickListeners();
    }

    /**
     * 绑定View变量
     */
    @Override
    protected void assignViews() {
        super.assignViews();
        phoneText = (TextView) findViewById(R.id.detail_phone);
        storeText = (TextView) findViewById(R.id.detail_store);
        cameraText = (TextView) findViewById(R.id.detail_camera);
        locationText = (TextView) findViewById(R.id.detail_location);
        smsText = (TextView) findViewById(R.id.detail_sms);
        yszcText = (TextView) findViewById(R.id.tv_detail_yszc);
    }

    /**
     * 为所有可点击控件绑定 click 监听器
     */
    private void bindClickListeners() {
        // 遍历所有控件，绑定 click 监听事件
        phoneText.setOnClickListener(this);
        storeText.setOnClickListener(this);
        cameraText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        smsText.setOnClickListener(this);
        yszcText.setOnClickListener(this);
    }

    /**
     * click 监听器，负责点击事件的分发
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_phone:// 设备信息
                openPrivacyPage(1);
                break;
            case R.id.detail_store:// 存储空间访问
                openPrivacyPage(2);
                break;
            case R.id.detail_camera:// 摄像头使用
                openPrivacyPage(3);
                break;
            case R.id.detail_location:// 网络位置信息
                openPrivacyPage(4);
                break;
            case R.id.detail_sms:// 短信
                openPrivacyPage(5);
                break;
            case R.id.tv_detail_yszc:
                openPrivacyPage(6);
                break;
        }
    }

    /**
     * type: 1.设备信息获取说明<br>
     * 2.存储空间访问<br>
     * 3.摄像头使用说明<br>
     * 4.网络位置信息获取说明<br>
     * 5.短信使用说明<br>
     * 6.隐私政策
     */
    private void openPrivacyPage(int type) {
        // Repeat taps inside the 300 ms gate return without starting anything.
        if (isClickAllowed()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            String type_url = "";
            if (type == 1) {
                type_url = "http://privacy.example/yszc/detail_phone.html";
            } else if (type == 2) {
                type_url = "http://privacy.example/yszc/detail_store.html";
            } else if (type == 3) {
                type_url = "http://privacy.example/yszc/detail_camera.html";
            } else if (type == 4) {
                type_url = "http://privacy.example/yszc/detail_location_android.html";
            } else if (type == 5) {
                type_url = "http://privacy.example/yszc/detail_sms.html";
            } else if (type == 6) {
                type_url = "http://privacy.example/yszc/index.html";
            }
            intent.putExtra("url", type_url);
            // With both flags, an existing WebViewActivity on top of the task is reused and given
            // the new intent instead of a second copy being stacked, and any activities above an
            // existing one are cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        // Example: an allowed click at 1000 ms sets lastClickTime to 1000. A click at 1200 ms is
        // rejected (200 < 300) and leaves the time unchanged, so a click at 1350 ms passes.
        if (currentTime - lastClickTime < 300) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Builds a new PermissionHelper on each call. The View argument is not used, and the signature
     * fits a handler named in a layout's onClick attribute.
     */
    public void jumpPermissionPage(View view) {
        PermissionHelper permissionHelper = new PermissionHelper(this);
        permissionHelper.jumpPermissionPage();
    }
}
