/*
 * Runs the hotspot map screen with isViewMap set and checks three paths. With a GPS provider it
 * opens and shows. With GPS removed it shows a dialog but stays open through resume. A second
 * opening centres the MapView on the last fix left by the first. Hosting supplies the latitude and
 * longitude strings that the last test compares against.
 */
package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotMapActivityTest {

    @Test
    public void mapOpensWhereThereIsGps() {
        Hosting.bindService();
        HotMapActivity a = Robolectric.buildActivity(HotMapActivity.class, new Intent().putExtra("isViewMap", true))
                .setup().get();
        assertFalse(a.isFinishing());
        // isShown on the decor view confirms the window became visible after setup, not just that
        // the activity survived.
        assertTrue(a.getWindow().getDecorView().isShown());
    }

    @Test
    public void withoutGpsTheMapTellsSo() {
        Hosting.bindService();
        // Removing the GPS provider from the LocationManager shadow is what sends the screen down
        // its no-GPS branch.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .removeProvider(LocationManager.GPS_PROVIDER);
        ActivityController<HotMapActivity> screen = Robolectric.buildActivity(HotMapActivity.class,
                new Intent().putExtra("isViewMap", true)).create();
        // The dialog is already showing after create alone, before start or resume have run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.get().isFinishing());
        // the screen goes on to resume behind the dialog, which stays
        screen.start().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void theMapOpensAgainAtTheLastFix() {
        Hosting.surroundings();
        Hosting.bindService();
        Robolectric.buildActivity(HotMapActivity.class, new Intent().putExtra("isViewMap", true)).setup();
        // Idling lets the first screen's posted work run before the second screen is created.
        shadowOf(Looper.getMainLooper()).idle();
        // opened again before a new fix comes: the map starts where the last one was
        HotMapActivity a = Robolectric.buildActivity(HotMapActivity.class, new Intent().putExtra("isViewMap", true))
                .create().get();
        GeoPoint center = ((MapView) a.findViewById(R.id.baidu_map)).getMapCenter();
        // MapView centres are in E6 micro-degrees, so the decimal string is scaled by 1E6; for
        // example 30.5 becomes 30500000. The delta of 1 absorbs rounding to an int.
        assertEquals(Double.parseDouble(Hosting.LATITUDE) * 1E6, center.getLatitudeE6(), 1);
        assertEquals(Double.parseDouble(Hosting.LONGITUDE) * 1E6, center.getLongitudeE6(), 1);
    }
}
