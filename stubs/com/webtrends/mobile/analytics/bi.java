// Stand-in for the analytics data collector that the callers name com.webtrends.mobile.analytics.bi
// (an obfuscated name of a library that no registry serves): bi.a() is the collector, a(boolean) switches it,
// a(key, value) sets a setting, a(path, description, params) is an event. It records nothing anywhere.
package com.webtrends.mobile.analytics;

import java.util.Map;

public final class bi {

    private static final bi INSTANCE = new bi();

    private bi() {
    }

    public static bi a() {
        return INSTANCE;
    }

    public void a(boolean enabled) {
    }

    public void a(String key, String value) {
    }

    public void a(String path, String description, Map<String, String> params) {
    }
}
