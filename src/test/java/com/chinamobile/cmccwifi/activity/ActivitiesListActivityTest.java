package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.ActivitiesBean;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesListActivityTest {

    /**
     * The cache key. It must equal the URL the activity asks for, or the cached bean is not found.
     */
    static final String ACTIVITIES_URL =
            "https://portal.example:7443/discoveryPageConfig/preferentialActivities/getPreferentialActivities";

    /** A cached offers list as the last load left it: one offer of one province. */
    static void cacheOneOffer() {
        ActivitiesBean.ParamsListBean offer = new ActivitiesBean.ParamsListBean();
        offer.setName("Free hour");
        offer.setCode("act1");
        offer.setProvinceName("Beijing");
        offer.setValue("http://127.0.0.1/offer.html");
        ActivitiesBean bean = new ActivitiesBean();
        bean.setColumnName("Offers");
        bean.setColumnStatus("1");
        bean.setParamsList(Collections.singletonList(offer));
        // Stored with a lifetime of 3600 under ACTIVITIES_URL, the same key the screen looks up.
        CMCCApplication.sharedApp.getAppConfigHelper().put(ACTIVITIES_URL, bean, 3600);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported DISCONNECTED both as the active network and as the TYPE_WIFI entry, so
        // either way of asking sees no connection.
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(none);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, none);
    }

    @Before
    public void freshEventBus() {
        // The default bus outlives a test; a delivery to the main thread left pending by an earlier test would hold ours.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Test
    public void offlineShowsTheCachedOffersAndAnOfferOpensItsPage() throws Exception {
        Hosting.bindService();
        offline();
        cacheOneOffer();
        ActivitiesListActivity a = Robolectric.buildActivity(ActivitiesListActivity.class).setup().get();
        // Offline, the screen shows the no-network toast and stops the refresh spinner.
        assertEquals(a.getString(R.string.no_available_network_tip), AboutActivityTest.toastText());
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh)).isRefreshing());

        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_activities);
        // The list fills from the cache asynchronously. This polls for up to 100 × 20 ms = 2 s,
        // running the main looper.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The province heading, then its offer.
        assertEquals(2, list.getAdapter().getItemCount());
        // Without measure and layout no view holder exists, and findViewHolderForAdapterPosition
        // would return null.
        list.scrollToPosition(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), next.getComponent().getClassName());
        // The offer's value is the URL handed to the web screen.
        assertEquals("http://127.0.0.1/offer.html", next.getStringExtra("url"));
    }
}
