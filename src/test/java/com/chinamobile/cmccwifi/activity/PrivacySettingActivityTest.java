package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {

    @Test
    public void eachRowOpensItsExplanationPageOnceForADoubleTap() throws Exception {
        PrivacySettingActivity a = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        a.findViewById(R.id.detail_location).performClick();
        // The second tap comes right after the first, so it is dropped and only one page starts.
        a.findViewById(R.id.detail_sms).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://privacy.example/yszc/detail_location_android.html", next.getStringExtra("url"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Waits 320 ms so the next tap falls outside the span in which a repeat is ignored.
        Thread.sleep(320);
        a.findViewById(R.id.tv_detail_yszc).performClick();
        assertEquals("http://privacy.example/yszc/index.html",
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }
}
