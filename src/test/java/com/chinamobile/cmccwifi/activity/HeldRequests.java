package com.chinamobile.cmccwifi.activity;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the platform requests that a screen posts instead of sending them (with
 * {@code @Config(instrumentedPackages = "com.zentezo.platform.android.http", shadows = HeldRequests.class)}),
 * so that a test answers them itself through the screen's listener and nothing leaves the machine.
 */
@Implements(HttpClientHandler.class)
public class HeldRequests {
    /**
     * Static, so it keeps every URL posted since the class loaded, across tests, unless a test
     * clears it.
     */
    public static final List<String> URLS = new ArrayList<>();

    @Implementation
    protected int post(String url, Hashtable headers, String data, int type, IAspHttpCallback callback) {
        URLS.add(url);
        // The count after adding, so the first held request returns 1 and each later one returns
        // one more.
        return URLS.size();
    }
}
