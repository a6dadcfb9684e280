package com.chinamobile.cmccwifi.business;

import static org.junit.Assert.assertEquals;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.response.ResponseHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the hotspot services (the server replacement's, on its hotspot table) as the app's helper asks. */
@RunWith(RobolectricTestRunner.class)
public class HotInfoHelperTest {
    private ResponseHeader header;
    private List<String> names;
    private ResponsePageModule page;

    @SuppressWarnings("unchecked")
    private void ask(String host, Consumer<HotInfoHelper> query) throws Exception {
        HotInfoHelper helper = new HotInfoHelper(host);
        BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
        helper.setListener((name, header, data, page, report) -> got.add(new Object[] {header, data, page}));
        query.accept(helper);
        Object[] reply = got.poll(10, TimeUnit.SECONDS);
        header = (ResponseHeader) reply[0];
        page = (ResponsePageModule) reply[2];
        names = new ArrayList<>();
        List<HotInfoModule> hotspots = (List<HotInfoModule>) reply[1];
        for (HotInfoModule hotspot : hotspots == null ? new ArrayList<HotInfoModule>() : hotspots) {
            names.add(hotspot.getName());
        }
    }

    private static RequestHeaderModule header() {
        return RequestHeaderModule.initRequestHeader(RuntimeEnvironment.getApplication(), null, null);
    }

    @Test
    public void nearbyAreTheHotspotsWithinTheRadiusNearestFirst() throws Exception {
        ask("primary-api.example", h -> h.queryHotAround(Hosting.LONGITUDE, Hosting.LATITUDE, 300, header(), 1, 20));
        assertEquals(Arrays.asList("Wangfujing Department Store", "Wangfujing Bookstore", "APM Mall"), names);
        assertEquals(3, page.getTotalCount());

        // No position: the code whose message the app shows.
        ask("primary-api.example", h -> h.queryHotAround("", "", 300, header(), 1, 20));
        assertEquals(1023, header.getCode());
        assertEquals("Your position is unknown, please locate again", header.getErrorMessage());
    }

    @Test
    public void inACityTheKeyIsLookedForInNamesAndAddressesInAnyCase() throws Exception {
        ask("hotspot.service.example", h -> h.queryHotByArea(100, 10, "wangfujing", header(), 1, 20));
        assertEquals(Arrays.asList("Wangfujing Department Store", "APM Mall", "Wangfujing Bookstore", "Capital Theatre",
                "Wangfujing Station"), names);

        // Beijing's hotspots are not Guangzhou's.
        ask("hotspot.service.example", h -> h.queryHotByArea(200, 20, "Beijing", header(), 1, 20));
        assertEquals(Arrays.asList("Beijing Road Pedestrian Street"), names);
    }
}
