package com.chinamobile.cmccwifi.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;
import com.iflytek.viafly.webapp.WebActivity;
import com.iflytek.viafly.webapp.web.HomePageBrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})
public class SpiritConnectStatusActivityTest {

    @Test
    public void theStatusPageLoadsAndItsVoiceButtonOpensTheWebAppWhoseSpeechBarFindsNoEngine() throws Exception {
        Hosting.bindService();
        // Setup plus idling leaves the WLAN tab's group as the current activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WLANActivityGroup group = (WLANActivityGroup) main.getCurrentActivity();
        // As the WLAN page hands a login with number and password to its group: the status page, loading.
        group.startConnectStatus("CMCC", "13800138000", "secret", "password_mode_static");
        // Idle so the started status page becomes the group's current child.
        shadowOf(Looper.getMainLooper()).idle();
        Activity status = group.getLocalActivityManager().getCurrentActivity();
        // The message names the actual activity if it is of another type.
        assertTrue(String.valueOf(status), status instanceof SpiritConnectStatusActivity);
        // The logo must hold an AnimationDrawable while the status page loads.
        assertTrue(((ImageView) status.findViewById(R.id.logo_animation)).getDrawable() instanceof AnimationDrawable);
        status.findViewById(R.id.iv_voice).performClick();
        // The click only records the intent; the web activity is built from it by hand below.
        Intent voice = shadowOf(status).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), voice.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, voice).setup().get();
        // The home view is the first child of the content view's first child.
        ViewGroup page = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        HomePageBrowserView home = (HomePageBrowserView) page.getChildAt(0);
        // The web app loads its page from the APK's assets.
        assertEquals("file:///android_asset/webapp/index.html", shadowOf(home.getBrowserCore()).getLastLoadedUrl());
        // what the page's script does once loaded (no script runs here): the speech bar shows
        home.getBrowserCore().exec("MainContainerComponents", "netPageLoadFinish", "[]");
        assertEquals(View.VISIBLE, home.getSpeechView().getVisibility());
        // Tapping the speech bar with no speech engine available must end in the "无识别结果" toast.
        home.getSpeechView().getSpeechViewLayout().performClick();
        // the engine's recording thread may still report the start of speech after the error: the toast tells
        assertTrue(Hosting.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("无识别结果", ShadowToast.getTextOfLatestToast());
    }
}
