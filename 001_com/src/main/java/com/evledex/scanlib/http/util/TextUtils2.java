package com.evledex.scanlib.http.util;

/**
 * Text checks of the HTTP helpers.
 */
public final class TextUtils2 {

    private TextUtils2() {
    }

    /**
     * True when the text is null, empty or only whitespace.
     */
    public static boolean isBlank(final CharSequence s) {
        if (s == null) {
            return true;
        }
        // Character.isWhitespace does not count the no-break space U+00A0, so text of only those
        // is not blank.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
