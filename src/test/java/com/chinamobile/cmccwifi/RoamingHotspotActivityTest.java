package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixtetor.wifi.roaming.IxtetorHotspotInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.roaming.IxtetorWifiRoamingApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoamingHotspotActivityTest {

    /**
     * A hotspot with only its SSID set.
     */
    private static IxtetorHotspotInfo hotspot(String ssid) {
        IxtetorHotspotInfo h = new IxtetorHotspotInfo();
        h.setSSID(ssid);
        return h;
    }

    /** The roaming library (its implementation is loaded at run time) with three regions, one of them without hotspots. */
    private static void library() {
        // getRegionList gives three regions. Any other call is keyed on its first argument:
        // "Empty" gets an empty list, every other region gets two hotspots. They come out of the
        // order the list shows them in, wrapped in a new ArrayList so they can be reordered.
        IxtetorWifiRoamingApi impl = (IxtetorWifiRoamingApi) Proxy.newProxyInstance(IxtetorWifiRoamingApi.class.getClassLoader(),
                new Class<?>[] {IxtetorWifiRoamingApi.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getRegionList")) {
                        return Arrays.asList("Zone", "Empty", "china_region 1");
                    }
                    return "Empty".equals(args[0]) ? new ArrayList<IxtetorHotspotInfo>()
                            : new ArrayList<>(Arrays.asList(hotspot("wlan-b"), hotspot("WLAN-a")));
                });
        // The field is set by reflection under its own spelling. A rename in the library would
        // make this fail at run time.
        ReflectionHelpers.setField(IxtetorWifiRoaming.sharedInstance(), "ixtetorIntance", impl);
    }

    @After
    public void unload() {
        // Clears the singleton after each test so the proxy does not leak into other tests.
        ReflectionHelpers.setField(IxtetorWifiRoaming.sharedInstance(), "ixtetorIntance", null);
    }

    @Test
    public void listsRegionsInOrderAndKeepsOneOpen() throws Exception {
        library();
        Hosting.bindService();
        RoamingHotspotActivity a = Robolectric.buildActivity(RoamingHotspotActivity.class).setup().get();
        // The regions load off the main thread. This polls for up to 100 × 50 ms = 5 s, running
        // the main looper until the adapter is set.
        for (int i = 0; i < 100 && a.getExpandableListAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ExpandableListAdapter list = a.getExpandableListAdapter();
        // the region without hotspots is left out; a region of R.array.china_region comes first
        assertEquals(2, list.getGroupCount());
        assertEquals(Arrays.asList("china_region 1", "Zone"), Arrays.asList(list.getGroup(0), list.getGroup(1)));
        TextView first = (TextView) list.getChildView(0, 0, false, null, null).findViewById(R.id.hotspot_name);
        assertEquals("WLAN-a", first.getText().toString());

        ExpandableListView view = a.getExpandableListView();
        // Flat positions: group 0 is at 0, and while it is open its two hotspots are at 1 and 2.
        view.performItemClick(null, 0, 0);
        assertTrue(view.isGroupExpanded(0));
        // the second group sits after the two hotspots of the first: opening it closes the first
        view.performItemClick(null, 3, 3);
        assertFalse(view.isGroupExpanded(0));
        assertTrue(view.isGroupExpanded(1));
        // With group 0 closed again, group 1 sits at flat position 1, and clicking its open header
        // closes it.
        view.performItemClick(null, 1, 1);
        assertFalse(view.isGroupExpanded(1));
    }
}
