package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.chinamobile.cmccwifi.Hosting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotMapActivityTest {

    @Test
    public void mapOpensWhereThereIsGps() {
        Hosting.bindService();
        // setup() runs the screen through resume.
        HotMapActivity a = Robolectric.buildActivity(HotMapActivity.class, new Intent().putExtra("isViewMap", true))
                .setup().get();
        assertFalse(a.isFinishing());
        assertTrue(a.getWindow().getDecorView().isShown());
    }

    @Test
    public void withoutGpsTheMapTellsSo() {
        // The GPS provider is removed before the screen is created, so its creation sees no GPS.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .removeProvider(LocationManager.GPS_PROVIDER);
        Hosting.bindService();
        HotMapActivity a = Robolectric.buildActivity(HotMapActivity.class, new Intent().putExtra("isViewMap", true))
                .create().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog tells the user about the missing GPS without closing the screen.
        assertFalse(a.isFinishing());
    }
}
