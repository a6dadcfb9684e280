package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.AllAppActivity;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherActivityTest {

    /** The screen's own view of the id (the grid's items hold views of the same ids). */
    private static View own(Activity a, int id) {
        // Only the layout root's direct children are searched, so same-id views inside grid items
        // are never returned. Throws if none has the id.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == id) {
                return root.getChildAt(i);
            }
        }
        throw new AssertionError();
    }

    /** Waits for the screen's loading thread and returns its tips view. */
    private static View loadTips(AppLauncherActivity a) throws InterruptedException {
        // Waits at most 100 × 50 ms = 5 s. After that the tips view is returned anyway, and the
        // assertions decide.
        for (int i = 0; i < 100 && own(a, R.id.loading_layout).getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return own(a, R.id.tips_layout);
    }

    @Test
    public void showsTheSavedAppsAndAddsEachOnlyOnce() throws Exception {
        // The package must be installed, so that the saved package name refers to an app on the
        // phone.
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mail);
        // Binding first gives the screen a manager whose preferences can hold the saved package.
        Hosting.bindService();
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCMCCManager().getMperferce()
                .pref_app_launcher_package = "com.example.mail";

        AppLauncherActivity a = Robolectric.buildActivity(AppLauncherActivity.class).setup().get();
        assertEquals(View.GONE, loadTips(a).getVisibility());
        // the saved app and the "add" tile
        assertEquals(2, ((GridView) a.findViewById(R.id.app_gridview)).getAdapter().getCount());

        own(a, R.id.btn_add_app).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(AllAppActivity.class.getName(), pick.getComponent().getClassName());
        // Picking the app already shown must only toast have_added; the grid keeps its two items.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("packageName", "com.example.mail"));
        TextView told = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
        assertEquals(a.getString(R.string.have_added), told.getText().toString());
    }

    @Test
    public void withoutSavedAppsOnlyTheTipsShow() throws Exception {
        // With no saved package, loading ends with the tips shown and no adapter set on the grid.
        Hosting.bindService();
        AppLauncherActivity a = Robolectric.buildActivity(AppLauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, loadTips(a).getVisibility());
        assertNull(((GridView) a.findViewById(R.id.app_gridview)).getAdapter());
    }
}
