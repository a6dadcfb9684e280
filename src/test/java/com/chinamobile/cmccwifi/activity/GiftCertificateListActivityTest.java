package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftCertificateListActivityTest {

    @Test
    public void withoutNetworkTheLoadStopsWithATip() {
        Context app = RuntimeEnvironment.getApplication();
        // There is no active network, so the first load cannot start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A bare Activity serves as the caller; start() only records the intent, and the screen is
        // built from it.
        Activity discovery = Robolectric.buildActivity(Activity.class).get();
        GiftCertificateListActivity.start(discovery);
        GiftCertificateListActivity a = Robolectric.buildActivity(GiftCertificateListActivity.class,
                shadowOf(discovery).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the refused load, the refresh indicator must stop, not keep spinning.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh)).isRefreshing());
        TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
        assertEquals(a.getString(R.string.no_available_network_tip), tip.getText().toString());
    }
}
