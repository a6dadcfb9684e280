package com.cmcc.sso.sdk.util;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** The phone is set to Chinese. */
    public static boolean isZhEnvironment() {
        // Only the language is compared, so both zh-CN and zh-TW count.
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }
}
