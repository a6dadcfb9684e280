package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.webkit.WebView;

import butterknife.internal.DebouncingOnClickListener;

import com.chinamobile.cmccwifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PortalAuthenticateActivityTest {

    /** ButterKnife's bound clicks pause all clicks until a posted message runs: a test before may have left it. */
    @Before
    public void clicksEnabled() {
        // The flag is static, so it stays shared across tests in the JVM. It is set by reflection
        // because it is not public.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void opensTheDevicePortalCheckPageAndBackCloses() {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "captive_portal_server", "127.0.0.1:9");
        ActivityController<PortalAuthenticateActivity> c =
                Robolectric.buildActivity(PortalAuthenticateActivity.class).setup();
        PortalAuthenticateActivity a = c.get();
        // The views come from the ButterKnife binding.
        assertEquals(a.findViewById(R.id.wv_portal), a.webView);
        assertEquals("http://127.0.0.1:9/generate_204", shadowOf((WebView) a.webView).getLastLoadedUrl());

        a.llBack.performClick();
        assertTrue(a.isFinishing());
        // Runs the rest of the lifecycle after back, so pause, stop and destroy also run without
        // error.
        c.pause().stop().destroy();
    }
}
