// Stand-in for the analytics configurator that the callers name com.webtrends.mobile.analytics.bh
// (an obfuscated name of a library that no registry serves). bh.a(context) starts nothing; nothing is recorded.
package com.webtrends.mobile.analytics;

import android.content.Context;

public final class bh {

    private bh() {
    }

    public static void a(Context context) {
    }
}
