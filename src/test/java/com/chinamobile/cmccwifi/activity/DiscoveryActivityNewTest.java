package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.zhouwei.mzbanner.MZBannerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The discovery tab of the main screen, online and offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})
public class DiscoveryActivityNewTest {

    // Each test starts with an empty EventBus: clearing the static default makes getDefault()
    // build a new bus, so subscribers left registered by screens from earlier tests never receive
    // this test's posts.
    @Before
    public void freshEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    // Opens the discovery tab with no network, with or without one cached offer, and returns once
    // the screen has settled on either the empty view or the content.
    private static DiscoveryActivityNew openTab(boolean cached) throws Exception {
        Hosting.bindService();
        ActivitiesListActivityTest.offline();
        if (cached) {
            ActivitiesListActivityTest.cacheOneOffer();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discovery).performClick();
        DiscoveryActivityNew d = (DiscoveryActivityNew) main.getCurrentActivity();
        // The loads run on the helper's own thread and come back through the bus; the offline answer comes last.
        for (int i = 0; i < 100 && d.findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE
                == (d.findViewById(R.id.main_scrollview).getVisibility() == View.VISIBLE); i++) {
            // The loop runs while both or neither of the empty view and the scroll view are
            // visible. It stops after at most 100 rounds of 20 ms, about two seconds, and does not
            // fail by itself; the checks after it do. Sleeping gives the helper thread time to
            // post, and idling the main looper delivers the post.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Whether or not an offer is cached, going offline always raises the no-network toast.
        assertEquals(d.getString(R.string.no_available_network_tip), AboutActivityTest.toastText());
        return d;
    }

    // A RecyclerView creates view holders only when it is laid out. Without this exact 480×800
    // pass, findViewHolderForAdapterPosition returns null and the clicks below have nothing to
    // tap.
    private static RecyclerView laidOut(DiscoveryActivityNew d, int id) {
        RecyclerView list = (RecyclerView) d.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void onlineTheTabShowsTheServersColumnsAndBannerWhichOpenTheirPages() throws Exception {
        Hosting.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discovery).performClick();
        DiscoveryActivityNew d = (DiscoveryActivityNew) main.getCurrentActivity();
        // Banner, business, offers and privileges are asked for on their own threads; the loading dialog closes once
        // all four have answered.
        TextView business = (TextView) d.findViewById(R.id.tv_tab_business);
        // Both conditions are needed. The title alone can be set while other loads are still
        // running, and the closed dialog shows that all four have answered.
        assertTrue(Hosting.until(() -> "Services".contentEquals(business.getText())
                && !ShadowDialog.getLatestDialog().isShowing()));
        // No number is logged in: the columns of all provinces, and the one banner of all provinces running now.
        assertEquals("Services", ((TextView) d.findViewById(R.id.tv_tab_business)).getText().toString());
        assertEquals(2, laidOut(d, R.id.rv_business).getAdapter().getItemCount());
        assertEquals("Offers", ((TextView) d.findViewById(R.id.tv_tab_activities)).getText().toString());
        assertEquals("Privileges", ((TextView) d.findViewById(R.id.tv_tab_privilege)).getText().toString());
        assertEquals(4, laidOut(d, R.id.rv_privilege).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_ad_container).getVisibility());
        ViewPager banner = ((MZBannerView) d.findViewById(R.id.banner)).getViewPager();
        assertEquals(1, banner.getAdapter().getCount());

        // The banner's ViewPager is measured so it builds its single page, which child 0 then
        // refers to.
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        banner.getChildAt(0).performClick();
        Intent page = shadowOf(d).getNextStartedActivity();
        assertEquals(BannerDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://content.example/pages/summer.html", page.getStringExtra("url"));

        RecyclerView offers = laidOut(d, R.id.rv_activities);
        assertEquals(1, offers.getAdapter().getItemCount());
        // The only offer opens its page with the URL from the offers answer.
        offers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://content.example/act/free-hour.html", shadowOf(d).getNextStartedActivity().getStringExtra("url"));

        // The daily sign-in privilege, tapped while no number is logged in, asks for the login first.
        laidOut(d, R.id.rv_privilege).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineWithNothingCachedShowsTheErrorTip() throws Exception {
        // With nothing cached, the error text replaces the content.
        DiscoveryActivityNew d = openTab(false);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.main_scrollview).getVisibility());
        assertEquals(d.getString(R.string.list_error_tips), ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void offlineShowsTheCachedOffersWhichOpenTheirPageAndTheList() throws Exception {
        DiscoveryActivityNew d = openTab(true);
        assertEquals(View.VISIBLE, d.findViewById(R.id.main_scrollview).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_activities_container).getVisibility());
        assertEquals("Offers", ((TextView) d.findViewById(R.id.tv_tab_activities)).getText().toString());

        RecyclerView list = (RecyclerView) d.findViewById(R.id.rv_activities);
        assertEquals(1, list.getAdapter().getItemCount());
        // This is the same layout pass as laidOut, so that position 0 has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent offer = shadowOf(d).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("http://127.0.0.1/offer.html", offer.getStringExtra("url"));

        // "More" leaves the single cached offer and opens the full list.
        d.findViewById(R.id.ll_activities_more).performClick();
        assertEquals(ActivitiesListActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }
}
