/*
 * Controls the phone's Wi-Fi hotspot from one screen: a toggle that turns it on or off, a dialog
 * for changing its name and password, and a panel showing them with part of the password masked.
 * onCreate initializes WiFiAPService and registers a state callback, then looks up views, system
 * services and click listeners. onResume redraws the toggle from the current hotspot state.
 * Turning on needs a ready SIM and enabled mobile data, starts a looping animation and opens the
 * hotspot through WifiAPManager; the callback later swaps the animation for the final on or off
 * picture.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.ErrorCodeListener;
import com.chinamobile.cmccwifi.manager.WifiAPManager;
import com.chinamobile.cmccwifi.service.WiFiAPService;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.SetWifiInfoDialog;

/**
 * 手机热点开关与设置页
 */
public class ChangeWifiActivity2 extends FragmentActivity implements View.OnClickListener {
    private FrameLayout backLayout;// 左上角返回按钮
    private ImageView animationImage;// 手机变成热点的动画
    private ImageView backgroundImage;// 背景色
    private RelativeLayout changeWifiLayout;// 开关
    private ImageView checkImage;// 开关打开后状态图片
    private RelativeLayout wifiSetLayout;// wifi设置

    private TextView accountText;// 账号和密码
    private TextView pwdText;
    private RelativeLayout wifiInfoLayout;// 账号密码父布局
    private View dividerLine;// 分割线
    private AnimationDrawable animationDrawable;// wifi热点动画

    /**
     * These three services are set by initSystemServices during onCreate; onResume, onClick and
     * the dialog all depend on them being present.
     */
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;

    private boolean hotspotStarting = false;
    // 是否正在开启热点
    private int stateCode = 0;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.layout_activity_change_wifi);
        // The service is initialized before a state callback is registered with it.
        WiFiAPService.init(this);
        registerStateListener();
        findViews();
        initSystemServices();
        setListeners();
    }

    private void initSystemServices() {
        // 获取wifi管理器,数据卡管理器(是否有sim卡),网络链接控制器
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setListeners() {
        changeWifiLayout.setOnClickListener(this);
        wifiSetLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * find views
     */
    private void findViews() {
        backLayout = (FrameLayout) findViewById(R.id.iv_back);
        animationImage = (ImageView) findViewById(R.id.iv_background_animation);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        changeWifiLayout = (RelativeLayout) findViewById(R.id.rl_changge_wifi);
        checkImage = (ImageView) findViewById(R.id.iv_change_wifi_check);
        wifiSetLayout = (RelativeLayout) findViewById(R.id.rl_wifi_set);
        accountText = (TextView) findViewById(R.id.tv_wifi_account);
        pwdText = (TextView) findViewById(R.id.tv_wifi_pwd);
        wifiInfoLayout = (RelativeLayout) findViewById(R.id.rl_wifi_info);
        dividerLine = findViewById(R.id.view_line);
    }

    /**
     * Only the divider and background picture change here; each caller sets the toggle image and
     * the info panel itself.
     */
    private void showHotspotOn() {
        dividerLine.setVisibility(View.VISIBLE);
        backgroundImage.setImageResource(R.drawable.icon_wifi_hot4);
    }

    /**
     * Hides the name and password panel and resets the toggle image; the background picture is
     * left to the caller.
     */
    private void showHotspotOff() {
        wifiInfoLayout.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        checkImage.setImageResource(R.drawable.change_wifi_icon_check_btn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Name and password are read even when the hotspot is off, but they are only displayed
        // when it is on.
        String wifiName = WifiUtils.getWifiApSsid(wifiManager);// 获取热点名称
        String wifiPwd = WifiUtils.getWifiApPassword(wifiManager);// 获取密码
        if (WifiUtils.isWifiApEnabled(wifiManager)) {
            // 如果热点已开启
            showHotspotOn();
            checkImage.setImageResource(R.drawable.icon_onoff_on);
            wifiInfoLayout.setVisibility(View.VISIBLE);
            showAccountInfo(wifiName, wifiPwd);
        } else {
            showHotspotOff();// 如果热点关闭
        }
    }

    /**
     * 显示热点名称和密码
     */
    private void showAccountInfo(String wifiName, String wifiPwd) {
        accountText.setText("WiFi:" + wifiName);
        // Passwords of six characters or fewer, or empty ones, leave the password text as it was.
        if (!TextUtils.isEmpty(wifiPwd) && wifiPwd.length() > 6) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < wifiPwd.length(); i++) {
                // 隐藏部分密码
                char temp = wifiPwd.charAt(i);
                // Characters at indexes 3 through 6 are masked, so "abcdefgh" becomes "abc****h";
                // longer passwords keep every later character visible.
                if (i >= 3 && i <= 6) {
                    sb.append('*');
                } else {
                    sb.append(temp);
                }
            }
            pwdText.setText("密码:" + sb.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_changge_wifi:
                // Clicks are ignored unless isIntervalElapsed allows another one, which keeps
                // rapid repeated taps from toggling twice.
                if (CmccWifiUtils.isIntervalElapsed()) {
                    // 点击事件间隔
                    if (WifiUtils.isWifiApEnabled(wifiManager)) {
                        // 如果热点已经开启
                        CommonHelper.getInstance().recordEvent(ChangeWifiActivity2.this,
                                "click_phone_change_to_wifi_off", "", null);
                        // Turning off updates the picture and toggle immediately rather than
                        // waiting for the callback's off state.
                        WifiUtils.disableWifiAp(wifiManager);
                        Log.i("ChangeActivity", "热点已关闭");
                        animationImage.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.VISIBLE);
                        backgroundImage.setImageResource(R.drawable.change_wifi_icon_unconnect_bg);
                        showHotspotOff();
                    } else {
                        // Turning on needs both a ready SIM and enabled mobile data, the latter
                        // read through the getMobileDataEnabled call; if either check fails, a tip
                        // is shown and nothing else changes.
                        if (CmccWifiUtils.isSimReady(telephonyManager)) {
                            // 检查sim卡
                            if (CmccWifiUtils.invokeBooleanMethod(connectivityManager, "getMobileDataEnabled")) {
                                // 检查数据网络开启状态
                                CommonHelper.getInstance().recordEvent(ChangeWifiActivity2.this,
                                        "click_phone_change_to_wifi_on", "", null);
                                // The animation takes the place of the background until the on
                                // state arrives, when the callback stops it and restores the
                                // static picture.
                                animationImage.setVisibility(View.VISIBLE);
                                backgroundImage.setVisibility(View.GONE);
                                startHotspotAnimation();
                                Log.i("ChangeActivity", "数据网络是否开启=：" + CmccWifiUtils.isMobileDataEnabled(this));
                                // The current hotspot configuration is reused so that turning on
                                // keeps the last name and password; an empty name falls back to
                                // the device model and an empty password to a fixed default.
                                String ssid = WifiUtils.getWifiApSsid(wifiManager);
                                String pasword = WifiUtils.getWifiApPassword(wifiManager);
                                Log.i("ChangeActivity", "ssid=:" + ssid + "pwd:=" + pasword);
                                if (TextUtils.isEmpty(ssid))
                                    // 无热点即默认开启
                                    ssid = Build.MODEL;
                                if (TextUtils.isEmpty(pasword))
                                    pasword = "12345678";
                                WifiAPManager wificontrol = new WifiAPManager(wifiManager, this);
                                wificontrol.openWifiAP(ssid, pasword, false);
                                // The panel text is filled in right away, while the toggle image
                                // and panel visibility wait for the callback's on state.
                                showAccountInfo(ssid, pasword);
                                showHotspotOn();
                            } else {
                                ToastUtil.showShortTip(this, "请检查数据流量是否开启");
                            }
                        } else {
                            ToastUtil.showShortTip(this, "请检查sim卡是否插入");
                        }
                    }
                }
                break;
            case R.id.rl_wifi_set:
                showSetWifiDialog();
                break;
        }
    }

    /**
     * 显示修改信息
     */
    private void showSetWifiDialog() {
        final SetWifiInfoDialog dialog = new SetWifiInfoDialog(this, wifiManager);
        dialog.setOnDialogClickListener(new SetWifiInfoDialog.OnDialogClickListener() {
            @Override
            public void onConfirm(String name, String password) {
                // The fetched configuration is edited in place and written back with
                // setWifiApConfig. The panel is updated before that write, so it shows the new
                // values even when the write fails, which is only logged.
                WifiConfiguration wifiConfig = WifiUtils.getWifiApConfig(wifiManager);
                wifiConfig.SSID = name;
                // SSID
                wifiConfig.preSharedKey = password;
                // 预共享密钥,常规接入点要求
                showAccountInfo(name, password);
                dividerLine.setVisibility(View.VISIBLE);
                wifiInfoLayout.setVisibility(View.VISIBLE);
                if (WifiUtils.setWifiApConfig(wifiConfig, wifiManager))
                    // 如果成功修改了配置
                    Log.i("ChangeActivity", "修改成功");
                else
                    Log.i("ChangeActivity", "修改失败");

            }

            @Override
            public void onNameEmpty() {
                // 热点名为空
                ToastUtil.showShortTip(ChangeWifiActivity2.this, "请输入20个字符以内的名称");

            }

            @Override
            public void onPasswordInvalid() {
                ToastUtil.showShortTip(ChangeWifiActivity2.this, "请输入8到20位的密码");

            }
        });

        // Window attributes are adjusted before show so the dialog sits at the bottom and spans
        // the full screen width.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    public void registerStateListener() {
        WiFiAPService.registerStateCallback(new ErrorCodeListener() {
            @Override
            public void onError(int error) {
                Log.i("ChangeWifiActivity", "state= " + error);
                // Only two reported codes change the screen: 11 restores the off picture and
                // toggle, 13 the on picture, toggle and info panel; every other code is only
                // logged.
                switch (error) {
                // 手机模式只做关闭和开启两种状态
                    case 11:// 如果热点已关闭
                        animationImage.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.VISIBLE);
                        backgroundImage.setImageResource(R.drawable.change_wifi_icon_unconnect_bg);
                        hotspotStarting = false;// 热点开启标记
                        showHotspotOff();
                        break;
                    case 13:// 如果热点已开启
                        animationImage.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.VISIBLE);
                        backgroundImage.setImageResource(R.drawable.icon_wifi_hot4);
                        stopHotspotAnimation();
                        checkImage.setImageResource(R.drawable.icon_onoff_on);
                        wifiInfoLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startHotspotAnimation() {
        // Setting the animation-list resource makes getDrawable return an AnimationDrawable, which
        // only runs once started explicitly.
        animationImage.setImageResource(R.drawable.hot_wifi_animlist);
        animationDrawable = (AnimationDrawable) animationImage.getDrawable();
        animationDrawable.start();
    }

    /**
     * Casts the image view's current drawable, so it relies on startHotspotAnimation having
     * installed the animation list earlier.
     */
    private void stopHotspotAnimation() {
        // 停止热点动画
        animationDrawable = (AnimationDrawable) animationImage.getDrawable();
        animationDrawable.stop();
    }

}
