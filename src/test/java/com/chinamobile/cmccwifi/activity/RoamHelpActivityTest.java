package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RoamHelpActivityTest {

    @Test
    public void hotspotPageResultIsPassedBackOnlyWhenOk() {
        RoamHelpActivity a = Robolectric.buildActivity(RoamHelpActivity.class).setup().get();
        a.findViewById(R.id.roaming_hotspot_linear).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RoamingHotspotActivity2.class.getName(), started.intent.getComponent().getClassName());

        // A cancelled result must leave the help screen open; only RESULT_OK hands data back and
        // finishes.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());

        // The extra is checked on the way out, so the same data must be passed back, not just the
        // result code.
        Intent data = new Intent().putExtra("city", "HK");
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("HK", shadowOf(a).getResultIntent().getStringExtra("city"));
        assertTrue(a.isFinishing());
    }
}
