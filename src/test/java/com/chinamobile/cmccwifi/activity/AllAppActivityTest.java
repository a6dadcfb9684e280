/*
 * Robolectric tests of AllAppActivity, which lists installed user apps in a ViewPager of grid
 * pages of sixteen. Packages are added to the shadow package manager before the screen is built,
 * topping up what is already installed to an exact total. Since the pager fills in only after a
 * wait, each test polls the adapter, sleeping and idling the main looper, until it has pages. The
 * page count and the summed grid sizes then show how the apps were split.
 */
package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AllAppActivityTest {

    private static void install(String name, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        p.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    @Test
    public void userAppsFillPagesOfSixteenAndBackCloses() throws Exception {
        int own = RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0).size();
        // own counts the packages already present; installing 17 minus own makes exactly 17
        // packages with no flags, all of them user apps.
        for (int i = 0; i < 17 - own; i++) {
            install("org.example.app" + i, 0);
        }
        // FLAG_SYSTEM marks a package the screen leaves out, so 17 apps are still listed.
        install("org.example.system", ApplicationInfo.FLAG_SYSTEM);

        ActivityController<AllAppActivity> screen = Robolectric.buildActivity(AllAppActivity.class).create();
        // Looked up as the screen does, in onCreate, before the pages (whose rows hold the same id) exist.
        View back = screen.get().findViewById(R.id.title_back);
        AllAppActivity a = screen.start().postCreate(null).resume().visible().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Waits up to 100 rounds of 20 ms for the first page to appear.
        for (int i = 0; i < 100 && pager.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Seventeen user apps: a full page and one more; the system app is not listed.
        assertEquals(2, pager.getAdapter().getCount());
        // Sums the grid sizes over all page fragments: 16 on the first page and 1 on the second
        // make 17.
        int shown = 0;
        for (Fragment page : a.getSupportFragmentManager().getFragments()) {
            shown += ((GridView) page.getView()).getAdapter().getCount();
        }
        assertEquals(17, shown);

        // Uses the back view found before the pages existed, since a later lookup could return a
        // row's view with the same id.
        back.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void moreThanTenPagesOfAppsAreAllListed() throws Exception {
        int own = RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0).size();
        // 161 is 10 × 16 + 1, so 11 pages are expected; this shows the pager is not capped at ten
        // pages.
        for (int i = 0; i < 161 - own; i++) {
            install("org.example.app" + i, 0);
        }

        AllAppActivity a = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        for (int i = 0; i < 100 && pager.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 161 user apps: ten full pages and one more
        assertEquals(11, pager.getAdapter().getCount());
    }
}
