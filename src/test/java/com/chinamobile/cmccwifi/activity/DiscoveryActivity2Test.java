package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentezo.platform.android.http", shadows = HeldRequests.class)
public class DiscoveryActivity2Test {

    static final String PUSH_URL = "https://portal.carrier.example:7443/interface/pushMarketingBizInfo.service";

    @Test
    public void tabsShowAndAdvertsAreAskedOnOpenAndOnRefresh() {
        Hosting.bindService();
        // The request log is static and shared, so it is cleared before counting.
        HeldRequests.URLS.clear();
        // Adverts are asked only under the start screen's version that shows them.
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce().welcome_versioncode = 701216;
        DiscoveryActivity2 a = Robolectric.buildActivity(DiscoveryActivity2.class).setup().get();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_tab);
        // Five tabs, the first labelled 推荐.
        assertEquals(5, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        // Other requests of the running app (its service's threads) may be held too.
        assertEquals(1, Collections.frequency(HeldRequests.URLS, PUSH_URL));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refesh);
        assertFalse(refresh.isRefreshing());
        // The refresh listener is private; it is fetched by reflection and fired as a pull-down
        // would fire it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertTrue(refresh.isRefreshing());
        // A refresh asks for adverts once more, making two requests in total.
        assertEquals(2, Collections.frequency(HeldRequests.URLS, PUSH_URL));
    }
}
