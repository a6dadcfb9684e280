package com.cmcc.sso.sdk.util;

import java.io.Closeable;

/**
 * Stream and time helpers of the SDK.
 */
public final class IoUtils {

    /** How long one log file is written before a new one is started: 7 days. */
    static final long LOG_PERIOD_MS = 7L * 24 * 60 * 60 * 1000;

    private IoUtils() {
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /** True when the time (ms as text) is less than the log period ago; false for bad text. */
    public static boolean isWithinLogPeriod(String lastLogTime) {
        try {
            // Null or non-numeric text ends in the catch and counts as outside the period.
            long then = Long.parseLong(lastLogTime.trim());
            long age = System.currentTimeMillis() - then;
            // A time in the future (negative age) also counts as outside; the period is
            // 604,800,000 ms.
            return age >= 0 && age < LOG_PERIOD_MS;
        } catch (Exception e) {
            return false;
        }
    }
}
