package com.cmcc.aoe.business;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimeFormats {
    /** Time stamp of push reports. */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    private TimeFormats() {
    }
}
