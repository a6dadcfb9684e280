/*
 * Robolectric tests of the WLAN page and the nearby-hotspot screens it leads to. startHosted
 * rebuilds the hosting chain before the page is started: the bound service, then MainActivity,
 * then WLANActivityGroup, then the page itself. This lets pages that reach their parent work as
 * they do in the app. Tests then call refreshList and idle the main looper before reading the
 * adapters. nearby and map are public helpers that go from the WLAN page to HotAroundListActivity
 * and on to HotMapActivity by replaying the intents each screen starts, while rows and text strip
 * list headers and read TextViews for the assertions.
 */
package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.activity.HotMapActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WLANSelectorActivityTest {

    /**
     * Builds a scan result whose BSSID is derived from the signal level, so results at different
     * levels stay distinct. Level -50 gives -50/10 = -5 and a suffix of 10 - (-5) = 15, while
     * level -60 gives 16. Levels in the same tens, such as -51 and -55 (both -5 under Java's
     * truncating division), share a BSSID. The frequency is 2412 for every result.
     */
    static ScanResult scan(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:" + (10 - level / 10);
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2412;
        return result;
    }

    /** Starts the page as WLANActivityGroup hosts it inside MainActivity's network tab. */
    static <T extends Activity> T startHosted(Class<T> page, Intent intent) throws Exception {
        // As WelcomeActivity does: the application binds CMCCService and builds its CMCCManager.
        Hosting.bindService();
        // Only constructed with get() and never created; it exists to be the group's parent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // The group is created before its pages (its onCreate builds the detector view); its message 16
        // would host the page through LocalActivityManager, which the test does itself below.
        ActivityController<WLANActivityGroup> group = Robolectric.buildActivity(WLANActivityGroup.class);
        // The parent must be set before create() so the group's onCreate already sees MainActivity
        // as its parent.
        shadowOf(group.get()).setParent(main);
        group.create();
        // The handler is private, so it is read by reflection. Message 16 is removed before any
        // looper idling, because otherwise the idle at the end would deliver it and the group
        // would host the page as well.
        Field handler = WLANActivityGroup.class.getDeclaredField("mainHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(group.get())).removeMessages(16);
        ActivityController<T> controller = Robolectric.buildActivity(page, intent);
        // The parent is set before setup() so the page's create and resume see the group as
        // getParent().
        shadowOf(controller.get()).setParent(group.get());
        T started = controller.setup().get();
        // Runs whatever create, start and resume posted to the main looper, so the page has
        // settled when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void listShowsTheOperatorsHotspotsUnderTheirHeaderAndTheOthersUnderMoreWifi() throws Exception {
        Hosting.surroundings();
        WLANSelectorActivity list = startHosted(WLANSelectorActivity.class, new Intent());
        // The group's detector listener asks the list page to redraw once a scan is in.
        list.refreshList();
        // Drains the redraw that refreshList posts, before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView listView = (ExpandableListView) list.findViewById(R.id.wlan_list);
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        // A section row (the operator's header, "more wifi") is a NullScanResultModule; "-" here.
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            MScanResultModule row = ((ScanResultListItem) adapter.getGroup(i)).getScanResult();
            shown.add(row instanceof NullScanResultModule ? "-" : row.SSID);
        }
        // The last section row marks "more wifi", and everything between index 0 and it is the
        // operator's section. If only one section row were present, more would be 0 and subList(1,
        // 0) would throw.
        int more = shown.lastIndexOf("-");
        assertEquals(shown.toString(), "-", shown.get(0));
        List<String> operators = new ArrayList<String>(shown.subList(1, more));
        // Sorted because only which operator networks appear is checked, not their order; the two
        // CMCC entries show that rows with the same name are both kept.
        Collections.sort(operators);
        assertEquals(Arrays.asList("CMCC", "CMCC", "CMCC-EDU", "CMCC-FREE", "CMCC-WEB"), operators);
        // After the second header, only the home network may remain.
        assertEquals(Arrays.asList(Hosting.HOME_SSID), shown.subList(more + 1, shown.size()));
    }

    /** An empty advert reply, as the page caches it ("adv"), shows the page without adverts on the next start. */
    @Test
    public void aCachedEmptyAdvertListShowsNoAdvertPages() throws Exception {
        Hosting.surroundings();
        // Written before startHosted so the page finds the cached reply when it is created.
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "adv", "[]");
        WLANSelectorActivity list = startHosted(WLANSelectorActivity.class, new Intent());
        // A child count of zero on the inner pager means no advert page was built.
        assertEquals(0, ((AutoScrollViewPager) list.findViewById(R.id.viewpager)).getViewPager().getChildCount());
    }

    @Test
    public void aNetworkWhoseNameEndsAnothersIsListedToo() throws Exception {
        // Sets up its own scan instead of Hosting.surroundings: two WPA2 networks where "Home" is
        // the tail of "MyHome". Their levels differ in tens, so scan gives them BSSIDs ending in
        // 15 and 16.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("MyHome", "[WPA2-PSK-CCMP][ESS]", -50),
                scan("Home", "[WPA2-PSK-CCMP][ESS]", -60)));
        WLANSelectorActivity list = startHosted(WLANSelectorActivity.class, new Intent());
        list.refreshList();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.wlan_list)).getExpandableListAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            shown.add(((ScanResultListItem) adapter.getGroup(i)).getScanResult().SSID);
        }
        // Fails if either name is missing, so a name that ends another must not be treated as the
        // same network.
        assertTrue(shown.toString(), shown.contains("Home") && shown.contains("MyHome"));
    }

    /** The rows a list shows, its header and footer left out. */
    public static ListAdapter rows(ListView list) {
        ListAdapter rows = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once a header or footer is added.
        // Unwrapping makes position 0 the first data row, which the index-based checks in these
        // tests rely on.
        return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
    }

    /** As the user: WLAN page → nearby hotspots (at the phone's position), until the list shows its hotspots. */
    public static HotAroundListActivity nearby() throws Exception {
        Hosting.surroundings();
        WLANSelectorActivity page = startHosted(WLANSelectorActivity.class, new Intent());
        // The tap starts HotAroundListActivity by intent. Robolectric records that intent, and the
        // next line builds the screen from it so its extras arrive.
        page.findViewById(R.id.wlan_show_hotinfo).performClick();
        HotAroundListActivity list = Robolectric.buildActivity(HotAroundListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.hot_around_list_view);
        // Waits for the first data row to be a HotInfoModule rather than for any row, so a row of
        // another type shown meanwhile does not end the wait.
        Hosting.until(() -> rows(rows).getCount() > 0 && rows(rows).getItem(0) instanceof HotInfoModule);
        return list;
    }

    /** Taps the map button of a row of the nearby list and opens the map it starts. */
    public static HotMapActivity map(HotAroundListActivity list, int row) {
        ListView rows = list.findViewById(R.id.hot_around_list_view);
        // A fresh row view is built for the position (no convertView) and its map button is
        // clicked. The idle lets the activity start complete before it is read back.
        rows(rows).getView(row, null, rows).findViewById(R.id.view_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(HotMapActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the view does not contain it.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyHotspotsListNearestFirstWithTheirDetailAndMap() throws Exception {
        HotAroundListActivity list = nearby();
        ListView rowsView = list.findViewById(R.id.hot_around_list_view);
        ListAdapter rows = rows(rowsView);
        // 22 hotspots of the table lie within 2 km of the phone (Wangfujing, Beijing): the first page holds 20.
        assertEquals("around total 22", text(ShadowToast.getLatestToast().getView(), R.id.tv_message));
        assertEquals(20, rows.getCount());
        View first = rows.getView(0, null, rowsView);
        assertEquals("Wangfujing Department Store", text(first, R.id.hot_title));
        assertEquals("255 Wangfujing Street", text(first, R.id.hot_detail));
        assertEquals("distance 92 m", text(first, R.id.hot_distance));
        assertEquals("Wangfujing Bookstore", text(rows.getView(1, null, rowsView), R.id.hot_title));
        // Each distance string is parsed as a double and compared with the one before it, so the
        // whole page must be ascending. Starting at 1 keeps i - 1 in range.
        for (int i = 1; i < rows.getCount(); i++) {
            assertTrue(Double.parseDouble(((HotInfoModule) rows.getItem(i - 1)).getDistance())
                    <= Double.parseDouble(((HotInfoModule) rows.getItem(i)).getDistance()));
        }

        // A row's tap shows its detail.
        rows.getView(2, null, rowsView).performClick();
        // The row's click shows a dialog, and the latest dialog is taken as the detail.
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("APM Mall", text(detail.getWindow().getDecorView(), R.id.hot_name));
        assertEquals("138 Wangfujing Street", text(detail.getWindow().getDecorView(), R.id.hot_address));
        assertEquals("Floors B1-5", text(detail.getWindow().getDecorView(), R.id.hot_coverarea));
        // Pressing the detail's map button must close the dialog.
        detail.findViewById(R.id.view_map_btn).performClick();
        assertFalse(detail.isShowing());

        // Its map button opens the map, its popup on that hotspot.
        HotMapActivity map = map(list, 2);
        // Row 2 again, this time through the row's own map button. The popup must show the same
        // hotspot as the detail dialog did, with its correction area visible.
        assertEquals("APM Mall", text(map.popupView, R.id.hot_name));
        assertEquals("138 Wangfujing Street", text(map.popupView, R.id.hot_address));
        assertEquals(View.VISIBLE, map.popupView.findViewById(R.id.ll_correct).getVisibility());
    }
}
