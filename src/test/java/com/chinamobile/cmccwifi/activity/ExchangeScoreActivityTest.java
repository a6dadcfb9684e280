/*
 * Drives the score exchange screen under Robolectric and follows its two links. A tap on
 * novice_present starts OfferWallActivityNew with ActivityType 1, stores "1" under
 * share_prefer_get_score_bottom, and swaps the novice badge views. A tap on score_area starts
 * ScoreAgreementActivity with a help URL.
 */
package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.view.OfferWallActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExchangeScoreActivityTest {

    // Created and started only: onResume queries the score from the fixed score server.
    @Test
    public void linksOpenTheOfferWallAndTheScoreHelp() throws Exception {
        Hosting.bindService();
        ExchangeScoreActivity a = Robolectric.buildActivity(ExchangeScoreActivity.class).create().start().get();

        a.findViewById(R.id.novice_present).performClick();
        // getNextStartedActivity removes the oldest intent recorded by the shadow, so each link's
        // intent is read right after its own click and cannot be confused with the other's.
        Intent wall = shadowOf(a).getNextStartedActivity();
        assertEquals(OfferWallActivityNew.class.getName(), wall.getComponent().getClassName());
        // The default of 0 for a missing extra means a 1 here proves the wall was started with the
        // type set, not merely started.
        assertEquals(1, wall.getIntExtra("ActivityType", 0));
        assertEquals("1", SharedPrefs.getString(a, "share_prefer_get_score_bottom", ""));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activities_novice_present_grap).getVisibility());
        // The two badge views trade places on the first tap: the graphic becomes visible and the
        // plain badge is removed from layout.
        assertEquals(View.GONE, a.findViewById(R.id.activities_novice_present).getVisibility());

        Thread.sleep(300); // taps closer than 300 ms are dropped
        a.findViewById(R.id.score_area).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(ScoreAgreementActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://portal.example/kf/mibi-ex.html", help.getStringExtra("help_url"));
    }
}
