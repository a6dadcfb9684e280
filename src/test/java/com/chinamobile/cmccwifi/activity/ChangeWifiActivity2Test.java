package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChangeWifiActivity2Test {

    private ChangeWifiActivity2 a;

    @Before
    public void open() {
        a = Robolectric.buildActivity(ChangeWifiActivity2.class).setup().get();
    }

    private void tapSwitch() {
        // Taps closer than the guard's interval are dropped; its last time is process-wide.
        ReflectionHelpers.setStaticField(CmccWifiUtils.class, "lastClickTime", 0L);
        // Also moves the clock 5 s on, so the gap from the reset time exceeds the guard's interval
        // even right after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        a.findViewById(R.id.rl_changge_wifi).performClick();
    }

    private static void simReady(boolean mobileData) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setDataEnabled(mobileData);
        // Maps the default data subscription to this same shadowed manager, so lookups by
        // subscription see the SIM and data settings above.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
    }

    @Test
    public void switchingOnNeedsASimWithMobileData() {
        assertEquals(View.GONE, a.findViewById(R.id.rl_wifi_info).getVisibility());
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // Checks run in order: the SIM first, then mobile data; each failing check shows its own
        // toast.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        tapSwitch();
        assertEquals("请检查sim卡是否插入", AboutActivityTest.toastText());
        simReady(false);
        tapSwitch();
        assertEquals("请检查数据流量是否开启", AboutActivityTest.toastText());
    }

    @Test
    public void switchingOnStartsTheHotspotWithDefaultsAndTheSystemReportTurnsItOn() {
        simReady(true);
        tapSwitch();
        ImageView animation = (ImageView) a.findViewById(R.id.iv_background_animation);
        // While the hotspot starts, the running animation is visible and the info panel stays
        // hidden.
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertTrue(((AnimationDrawable) animation.getDrawable()).isRunning());
        // The default password is shown masked, keeping only its first three characters and its
        // last one.
        assertEquals("密码:123****8", ((android.widget.TextView) a.findViewById(R.id.tv_wifi_pwd)).getText().toString());

        // 13 is the platform's hotspot-enabled state; that report is what hides the animation and
        // shows the info panel.
        a.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        // The receiver runs on the main looper, so posted work must run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, animation.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_wifi_info).getVisibility());
    }
}
