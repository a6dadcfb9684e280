// Stand-in for the analytics data collector com.webtrends.mobile.analytics.WebtrendsDataCollector
// (a library that no registry serves): getInstance() is the collector, setEnabled(boolean) switches it,
// setSetting(key, value) sets a setting, onCustomEvent(path, description, params) is an event. It records
// nothing anywhere.
package com.webtrends.mobile.analytics;

import java.util.Map;

public final class WebtrendsDataCollector {

    private static final WebtrendsDataCollector INSTANCE = new WebtrendsDataCollector();

    private WebtrendsDataCollector() {
    }

    public static WebtrendsDataCollector getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setSetting(String key, String value) {
    }

    public void onCustomEvent(String path, String description, Map<String, String> params) {
    }
}
