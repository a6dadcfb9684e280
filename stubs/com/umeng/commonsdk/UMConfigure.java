// Stand-in for com.umeng.commonsdk.UMConfigure (analytics set-up, not served by any registry).
// It records nothing anywhere and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
