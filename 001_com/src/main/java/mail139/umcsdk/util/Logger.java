package mail139.umcsdk.util;

import android.util.Log;

public final class Logger {
    /**
     * Public and mutable: setting it to false silences all output through debug.
     */
    public static boolean enabled = true;

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
