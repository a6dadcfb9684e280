/*
 * Lets the user turn a timed-offline reminder and a data-cap reminder on or off and pick their
 * values. The two switches and value texts are refreshed from the manager's stored preferences on
 * each resume. Tapping a text area, or switching a feature on, opens TimeSelectFragment or
 * FlowLimitFragment. A chosen value is held in pendingTimeMin or pendingFlowMb through the public
 * setters. onTimeSelected or onFlowSelected then dismisses the dialog, saves a positive value with
 * its on flag, and redraws the text. Turning either feature on also saves is_keep_login as false,
 * and turning it off cancels that feature's notification.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.fragment.FlowLimitFragment;
import com.chinamobile.cmccwifi.fragment.TimeSelectFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class RemindSettingActivity extends FragmentActivity implements OnClickListener {

    private CMCCManager cmccManager;
    private TimeSelectFragment timeSelectFragment;
    private FlowLimitFragment flowLimitFragment;
    private ImageView timeSwitchImage;//定时下线开关
    private ImageView flowSwitchImage;//流量限额开关
    private TextView timeValueText;//定时下线文本描述
    private TextView flowValueText;//流量限额文本描述
    /**
     * Type codes passed to formatLimitText: 1 for the time text, 2 for the data text.
     */
    private final int timeType = 1;
    private final int flowType = 2;
    /**
     * Value chosen but not yet saved. It is reset from stored preferences by refreshSwitchState
     * and set by setPendingTimeMin or enableTimeLimit.
     */
    private int pendingTimeMin;
    private int pendingFlowMb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.applyWindowStyle(this);
        setContentView(R.layout.activity_remind_setting);
        cmccManager = ((CMCCApplication)getApplication()).getCmccManager();
        LinearLayout backLinear = (LinearLayout) findViewById(R.id.back);
        backLinear.setOnClickListener(this);

        initialOnClickListener();
        initialUI();
    }

    private void initialOnClickListener() {
        LinearLayout timeParent = (LinearLayout) findViewById(R.id.remind_setting_time_limit);
        LinearLayout flowParent = (LinearLayout) findViewById(R.id.remind_setting_flow_limit);
        timeParent.setOnClickListener(this); //定时下线文本区域
        flowParent.setOnClickListener(this); //流量限额文本区域

        LinearLayout timebtn = (LinearLayout) findViewById(R.id.time_limit_btn);
        LinearLayout flowbtn = (LinearLayout) findViewById(R.id.flow_limit_btn);
        timebtn.setOnClickListener(this); //定时下线开关区域
        flowbtn.setOnClickListener(this); //流量限额开关区域
    }

    private void initialUI() {
        timeSwitchImage = (ImageView) findViewById(R.id.time_limit_btn_on_off);
        flowSwitchImage = (ImageView) findViewById(R.id.flow_limit_btn_on_off);
        timeValueText = (TextView) findViewById(R.id.remind_time_val);
        flowValueText = (TextView) findViewById(R.id.remind_flow_val);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobileAgent.onResume(this);
        // Refreshing here, not only in onCreate, picks up changes saved while another screen was
        // in front.
        refreshSwitchState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobileAgent.onPause(this); 
    }

    /**
     * 刷新开关状态、描述文案
     */
    public void refreshSwitchState() {

        //设置定时下线开关状态
        if (cmccManager.getMperferce().is_remind_time_limit_on) {
            timeSwitchImage.setImageResource(R.drawable.icon_onoff_on);
        } else {
            timeSwitchImage.setImageResource(R.drawable.change_wifi_icon_check_btn);
        }

        //设置流量限额开关状态
        if (cmccManager.getMperferce().is_remind_flow_limit_on) {
            flowSwitchImage.setImageResource(R.drawable.icon_onoff_on);
        } else {
            flowSwitchImage.setImageResource(R.drawable.change_wifi_icon_check_btn);
        }

        //获取用户设置过的定时下线时长配置
        int timeMinInt = cmccManager.getMperferce().remind_time_limit_min;
        //获取用户设置的流量限额配置
        int flowMbInt = cmccManager.getMperferce().remind_flow_limit_mb;

        // Resets the pending values, so a choice left unsaved before the activity was paused does
        // not carry over.
        pendingTimeMin = timeMinInt;
        pendingFlowMb = flowMbInt;
        //更新定时下线UI状态
        timeValueText.setText(formatLimitText(timeMinInt, timeType));
        //更新流量限额UI状态
        flowValueText.setText(formatLimitText(flowMbInt, flowType));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.remind_setting_time_limit:
            // A fresh fragment is kept in the field so that onTimeSelected and dismissTimeFragment
            // can close this instance.
            timeSelectFragment = new TimeSelectFragment();
            showFragment(timeSelectFragment);
            break;
        case R.id.remind_setting_flow_limit:
            flowLimitFragment = new FlowLimitFragment();
            showFragment(flowLimitFragment);
            break;
        case R.id.time_limit_btn:
            // The flag read here is the state before the click: true means the feature is on and
            // is now switched off.
            boolean isTimeOff = cmccManager.getMperferce().is_remind_time_limit_on;
            if (isTimeOff) {
                disableTimeLimit();
            } else {
                enableTimeLimit();
            }
            // The event key is picked from the same pre-click flag.
            String recortTimeOpt = isTimeOff ? "click_fixed_time_offline_on" : "fixed_time_offline_off";
            CommonHelper.getInstance().recordEvent(this, recortTimeOpt, "", null);
            break;
        case R.id.flow_limit_btn:
            boolean isFlowOff = cmccManager.getMperferce().is_remind_flow_limit_on;
            if (isFlowOff) {
                disableFlowLimit();
            } else {
                enableFlowLimit();
            }
            String recortFlowOpt = isFlowOff ? "fixed_data_flow_offline_on" : "fixed_data_flow_offline_off";
            CommonHelper.getInstance().recordEvent(this, recortFlowOpt, "", null);
            break;
        }
    }

    /**
     * 显示对话框
     */
    public void showFragment(DialogFragment dialogFragment) {
        // The fragment's simple class name serves as the tag, so the two dialog types get distinct
        // tags.
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    /**
     * 记录刚选择的定时下线时长
     * @param timeMin 选择的时长（分钟）
     */
    public void setPendingTimeMin(int timeMin) {
        this.pendingTimeMin = timeMin;
    }

    /**
     * 记录刚选择的定时下线时间，并更新UI
     */
    public void onTimeSelected() {
        if (timeSelectFragment != null) {
            timeSelectFragment.dismiss();
            timeSelectFragment = null;
        }
        // A zero or negative pending value saves nothing and leaves the switch as it is; the text
        // below then shows the off string.
        if (pendingTimeMin > 0) {
            CmccWifiUtils.saveInt(this, "remind_time_limit_min", pendingTimeMin);
            CmccWifiUtils.saveBoolean(this, "is_remind_time_limit_on", true);
            timeSwitchImage.setImageResource(R.drawable.icon_onoff_on);
        }
        // formatLimitText checks the on flag in the manager's preferences, so the shown text
        // follows that flag as well as the pending value.
        timeValueText.setText(formatLimitText(pendingTimeMin, timeType));
    }

    /**
     * 记录刚选择的流量限额，并更新UI
     */
    public void onFlowSelected() {
        if (flowLimitFragment != null) {
            flowLimitFragment.dismiss();
            flowLimitFragment = null;
        }

        if (pendingFlowMb > 0) {
            CmccWifiUtils.saveInt(this, "remind_flow_limit_mb", pendingFlowMb);
            CmccWifiUtils.saveBoolean(this, "is_remind_flow_limit_on", true);
            flowSwitchImage.setImageResource(R.drawable.icon_onoff_on);
        }
        flowValueText.setText(formatLimitText(pendingFlowMb, flowType));
    }

    /**
     * 记录刚选择的流量限额
     * @param flowMb 选择的限额（M为单位）
     */
    public void setPendingFlowMb(int flowMb) {
        this.pendingFlowMb = flowMb;
    }

    /**
     * 格式化所要显示的提示信息
     * @param limitValue 要显示的数值
     * @param limitType 时间类型 time：1；flow：2
     * @return 要显示的字符串
     */
    public String formatLimitText(int limitValue, int limitType) {
        // Example: formatLimitText(30, 1) with the time flag on returns remind_time_tips with
        // "$time" replaced by "30", while formatLimitText(0, 1) returns the off string whatever
        // the flag.
        if(limitValue <= 0) {
            return getResources().getString(R.string.remind_setting_off);
        }
        // A type other than 1 or 2 leaves this null, and null is returned as is.
        String result = null;
        switch (limitType) {
        case timeType:
            if(!(cmccManager.getMperferce().is_remind_time_limit_on)) {
                return getResources().getString(R.string.remind_setting_off);
            }
            result = getResources().getString(R.string.remind_time_tips).replace("$time", limitValue + "");
            break;
        case flowType:
            if(!(cmccManager.getMperferce().is_remind_flow_limit_on)) {
                return getResources().getString(R.string.remind_setting_off);
            }
            result = getResources().getString(R.string.remind_flow_tips).replace("$flow", limitValue + "");
            break;
        }
        return result;
    }

    /**
     * 开启定时下线功能点击事件
     */
    public void enableTimeLimit() {
        int timeMinInt = cmccManager.getMperferce().remind_time_limit_min;//获取已设置定时下线时长
        timeSwitchImage.setImageResource(R.drawable.icon_onoff_on);
        CmccWifiUtils.saveBoolean(this, "is_remind_time_limit_on", true);
        // Enabling a limit saves keep-login as false, so this screen does not leave both settings
        // on.
        CmccWifiUtils.saveBoolean(this, "is_keep_login", false);
        // With no stored duration, 15 minutes is saved as a default and the picker opens;
        // otherwise the stored value is shown and the picker still opens.
        if (timeMinInt <= 0) {
            CmccWifiUtils.saveInt(this, "remind_time_limit_min", 15);
            // The pending value is read back from the manager's preferences rather than set to 15
            // directly.
            pendingTimeMin = cmccManager.getMperferce().remind_time_limit_min;
            timeSelectFragment = new TimeSelectFragment();
            showFragment(timeSelectFragment);
        } else {
            timeValueText.setText(formatLimitText(timeMinInt, timeType));
            timeSelectFragment = new TimeSelectFragment();
            showFragment(timeSelectFragment);
        }
    }

    /**
     * 关闭定时下线功能点击事件
     */
    public void disableTimeLimit() {
        timeSwitchImage.setImageResource(R.drawable.change_wifi_icon_check_btn);
        CmccWifiUtils.saveBoolean(this, "is_remind_time_limit_on", false);
        // Passing zero makes formatLimitText return the off string without checking the flag.
        timeValueText.setText(formatLimitText(0, timeType));
        // Cancels the notification with id 11; the flow side uses id 12.
        NotificationHelper.cancelNotification(this, 11);
    }

    /**
     * 开启流量限额功能点击事件
     */
    public void enableFlowLimit() {
        int flowLimitValue = cmccManager.getMperferce().remind_flow_limit_mb;
        flowSwitchImage.setImageResource(R.drawable.icon_onoff_on);
        CmccWifiUtils.saveBoolean(this, "is_remind_flow_limit_on", true);
        CmccWifiUtils.saveBoolean(this, "is_keep_login", false);

        // With no stored cap, 50 MB is saved as the default before the picker opens.
        if(flowLimitValue <= 0) {
            CmccWifiUtils.saveInt(this, "remind_flow_limit_mb", 50);
            pendingFlowMb = cmccManager.getMperferce().remind_flow_limit_mb;
            flowLimitFragment = new FlowLimitFragment();
            showFragment(flowLimitFragment);
        } else {
            flowLimitFragment = new FlowLimitFragment();
            showFragment(flowLimitFragment);
            flowValueText.setText(formatLimitText(flowLimitValue, flowType));
        }
    }

    /**
     * 关闭流量限额功能点击事件
     */
    public void disableFlowLimit() {
        flowSwitchImage.setImageResource(R.drawable.change_wifi_icon_check_btn);
        CmccWifiUtils.saveBoolean(this, "is_remind_flow_limit_on", false);
        flowValueText.setText(formatLimitText(0, flowType));
        NotificationHelper.cancelNotification(this, 12);
    }

    /**
     * 关闭已显示的时间弹出框
     */
    public void dismissTimeFragment() {
        // Clearing the field after dismiss makes a second call do nothing.
        if (timeSelectFragment != null) {
            timeSelectFragment.dismiss();
            timeSelectFragment = null;
        }
    }

    /**
     * 关闭已显示的流量弹出框
     */
    public void dismissFlowFragment() {
        if (flowLimitFragment != null) {
            flowLimitFragment.dismiss();
            flowLimitFragment = null;
        }
    }
}
