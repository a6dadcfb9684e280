package com.chinamobile.cmccwifi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ACacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void entriesLiveForTheirTimeOnly() throws Exception {
        // The cache lives in a fresh temporary folder for each test.
        ACache cache = ACache.get(new File(tmp.getRoot(), "c"));
        cache.put("forever", "a");
        cache.put("month", "b", 30 * ACache.TIME_DAY); // must not overflow into the past
        // Lasts one second; sleeping 1100 ms puts it past that with a small margin.
        cache.put("short", "c", 1);
        ArrayList<String> list = new ArrayList<String>();
        list.add("x");
        cache.put("object", list, ACache.TIME_HOUR);

        assertEquals("c", cache.getAsString("short"));
        Thread.sleep(1100);
        assertNull(cache.getAsString("short"));
        assertEquals("a", cache.getAsString("forever"));
        assertEquals("b", cache.getAsString("month"));
        assertEquals(list, cache.getAsObject("object"));
        // A key never stored reads as null.
        assertNull(cache.getAsString("missing"));
    }
}
