package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    private NavigationActivity open(Intent intent) {
        return Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
    }

    @Test
    public void pagesAdvanceEveryTwoSecondsAndStopOnTheLast() {
        // Five pages, starting on the first.
        NavigationActivity a = open(new Intent());
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_navigation);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The switch runs on a real Timer thread that posts to the main looper.
        for (int page = 1; page <= 4; page++) {
            waitForPage(pager, page);
        }
        // On the fifth page the timer is cancelled: no further switch comes.
        sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    private static void waitForPage(ViewPager pager, int page) {
        // Each page gets 5 s, more than the 2 s interval. Idling every 20 ms runs the switch the
        // timer posted.
        long end = System.currentTimeMillis() + 5000;
        while (pager.getCurrentItem() != page && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void experienceButtonGoesBackToWelcomeAsAgreedStart() {
        Intent in = new Intent().putExtra("is_agree", true).putExtra("is_agree_with_permissions", true);
        NavigationActivity a = open(in);
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_navigation);
        // Jumps without animation to the last page, which holds the experience button.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.btn_navigation_experience).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("agree", next.getStringExtra("navigation_experience"));
        // The same version code the agreed first start stores (see NativeActivityNewTest).
        assertEquals(701216, next.getIntExtra("welcome_versioncode", 0));
        assertTrue(next.getBooleanExtra("is_agree", false));
        assertTrue(next.getBooleanExtra("is_agree_with_permissions", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutAgreementTheFlagsAreNotPassedOn() {
        // Only is_agree_with_permissions is set, without is_agree, and neither flag is passed on.
        NavigationActivity a = open(new Intent().putExtra("is_agree_with_permissions", true));
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_navigation);
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.btn_navigation_experience).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertFalse(next.hasExtra("is_agree"));
        assertFalse(next.hasExtra("is_agree_with_permissions"));
    }
}
