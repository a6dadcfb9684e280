package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPermissionInfoActivityTest {

    /**
     * Agreeing restarts WelcomeActivity with both agreement flags set, then finishes this screen.
     * The default of false means a missing flag fails the test.
     */
    @Test
    public void agreeReturnsToWelcomeAsAgreedStart() {
        UserPermissionInfoActivity a = Robolectric.buildActivity(UserPermissionInfoActivity.class).setup().get();
        a.findViewById(R.id.btn_agree).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_agree", false));
        assertTrue(next.getBooleanExtra("is_agree_with_permissions", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void declineClosesWithoutStartingAnything() {
        UserPermissionInfoActivity a = Robolectric.buildActivity(UserPermissionInfoActivity.class).setup().get();
        a.findViewById(R.id.btn_disagree).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
