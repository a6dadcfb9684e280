package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HotAroundListActivityTest {

    @Test
    public void searchOpensTheSearchListAndItsChoiceIsHandedBack() {
        Hosting.bindService();
        HotAroundListActivity a = Robolectric.buildActivity(HotAroundListActivity.class).setup().get();
        a.findViewById(R.id.keywords).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HotSearchListActivity.class.getName(), search.intent.getComponent().getClassName());

        Intent chosen = new Intent().putExtra("ssid", "CMCC");
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, chosen);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("CMCC", shadowOf(a).getResultIntent().getStringExtra("ssid"));
    }
}
