// Stand-in for the analytics configurator com.webtrends.mobile.analytics.WebtrendsConfigurator
// (a library that no registry serves). configure(context) starts nothing; nothing is recorded.
package com.webtrends.mobile.analytics;

import android.content.Context;

public final class WebtrendsConfigurator {

    private WebtrendsConfigurator() {
    }

    public static void configure(Context context) {
    }
}
