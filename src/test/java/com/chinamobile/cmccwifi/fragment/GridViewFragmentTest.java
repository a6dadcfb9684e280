package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.AllAppActivity;
import com.chinamobile.cmccwifi.datamodule.InstallPackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The pages of AllAppActivity: a tap on an app starts it. */
@RunWith(RobolectricTestRunner.class)
public class GridViewFragmentTest {

    @Test
    public void tapOnAnAppStartsItsLauncherScreen() throws Exception {
        // Installs a package with a launcher activity so the app list has an entry whose launch
        // intent resolves to main.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo p = new PackageInfo();
        p.packageName = "org.example.notes";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        pm.installPackage(p);
        ComponentName main = new ComponentName(p.packageName, "org.example.notes.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        AllAppActivity a = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // The pager fills in after a delay, so this polls up to 100 times at 20 ms, about 2 s,
        // running the main looper between tries.
        for (int i = 0; i < 100 && pager.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first page's fragment view is the grid itself.
        GridView grid = (GridView) a.getSupportFragmentManager().getFragments().get(0).getView();
        // row stays -1 if the package is not on the first page.
        int row = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (p.packageName.equals(((InstallPackageInfo) grid.getAdapter().getItem(i)).getPackageName())) {
                row = i;
            }
        }
        // A null view is accepted; the click is dispatched by position alone.
        grid.performItemClick(null, row, row);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(main, started.getComponent());
    }
}
