package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginMaskActivityTest {

    @Test
    public void guideStepsThenCloses() {
        LoginMaskActivity a = Robolectric.buildActivity(LoginMaskActivity.class).setup().get();
        View step2 = a.findViewById(R.id.mask_02);
        View step4 = a.findViewById(R.id.mask_04);
        // Step four stays hidden until step two is tapped.
        assertEquals(View.GONE, step4.getVisibility());

        step2.performClick();
        assertEquals(View.GONE, step2.getVisibility());
        assertEquals(View.VISIBLE, step4.getVisibility());
        // The first tap only moves to the next step. Only the tap on step four finishes the
        // activity.
        assertFalse(a.isFinishing());

        step4.performClick();
        assertTrue(a.isFinishing());
    }
}
