package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.event.SouthBaseEvent;
import com.chinamobile.cmccwifi.fragment.AppFragment;
import com.chinamobile.cmccwifi.fragment.InformationFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {

    @Before
    public void offline() {
        Hosting.bindService();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ActivitiesListActivityTest.offline();
        // The news page's online check goes through the JVM proxy: one on this machine that isn't there.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static Fragment shown(DiscoveryActivity a) {
        Fragment shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void newsFirstThenAppsOnTheirTab() {
        DiscoveryActivity a = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.radio_group_one).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.text_view_two).getVisibility());
        assertTrue(shown(a) instanceof InformationFragment);

        a.findViewById(R.id.app_button_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof AppFragment);
        assertEquals(R.id.id_content, ((View) shown(a).getView().getParent()).getId());
    }

    @Test
    public void southBaseNoticeLeadsBackToTheFirstBar() {
        DiscoveryActivity a = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        a.findViewById(R.id.app_button_one).performClick();
        EventBus.getDefault().post(new SouthBaseEvent());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.south_base), ((TextView) d.findViewById(R.id.tip_text)).getText().toString());
        d.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.radio_group_one).getVisibility());
        assertTrue(shown(a) instanceof InformationFragment);
    }

    /** A link on the south base page to another site opens in the browser, not in the view that holds the page's bridge. */
    @Test
    public void southBaseLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        DiscoveryActivity a = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        a.findViewById(R.id.south_base_button_three).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) shown(a).getView().findViewById(R.id.webview);
        assertTrue(Hosting.until(() -> shadowOf(web).getLastLoadedUrl() != null));
        String page = shadowOf(web).getLastLoadedUrl();
        // No base address configured: the portal's page, over TLS as its number and IMEI ask.
        assertTrue(page.startsWith("https://portal.example:7443/wlansoft/upload/sign/index.html?mobile="));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://content.example/life/tower.html");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://content.example/life/tower.html", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** No information address configured: the news page, with the user id and IMEI, is asked over TLS. */
    @Test
    public void defaultNewsPageGoesOverTls() throws Exception {
        DiscoveryActivity a = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        WebView web = (WebView) shown(a).getView().findViewById(R.id.webview);
        assertTrue(Hosting.until(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://wlan.10086.cn:7443/wlansoft/upload/mm_information/index.html?userId="));
    }

    @Test
    public void popupCheckAnsweredAfterTheUserLeft() {
        ActivityController<DiscoveryActivity> c = Robolectric.buildActivity(DiscoveryActivity.class).setup();
        c.pause().saveInstanceState(new Bundle()).stop();
        ((Handler) ReflectionHelpers.getField(c.get(), "messageHandler")).sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
