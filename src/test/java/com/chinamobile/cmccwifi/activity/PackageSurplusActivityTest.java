package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackageSurplusActivityTest {

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void withoutAnOperatorLoginHistoryAndRefreshOnlyTellSo() {
        Hosting.bindService();
        PackageSurplusActivity a = Robolectric.buildActivity(PackageSurplusActivity.class).setup().get();
        ShadowDialog.reset();
        a.findViewById(R.id.query_history_linear).performClick();
        assertEquals(a.getString(R.string.my_package_unlogin_tip), toastText());
        assertNull(ShadowDialog.getLatestDialog());

        ShadowToast.reset();
        a.findViewById(R.id.title_refresh).performClick();
        assertEquals(a.getString(R.string.my_package_unlogin_tip), toastText());
        assertEquals(true, a.findViewById(R.id.title_refresh).isEnabled());
    }
}
