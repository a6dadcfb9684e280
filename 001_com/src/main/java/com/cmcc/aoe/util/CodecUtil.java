package com.cmcc.aoe.util;

import android.util.Base64;

/**
 * Base64 text coding of the push SDK (app keys, tokens, wake-up SMS payloads).
 */
public final class CodecUtil {

    private CodecUtil() {
    }

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // NO_WRAP gives one line with no line breaks.
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decoded text, "" when the text is not Base64. */
    public static String decode(String text) {
        byte[] b = decodeBytes(text);
        try {
            // Null input and invalid Base64 both give "", never null.
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Decoded bytes, null when the text is not Base64. */
    public static byte[] decodeBytes(String text) {
        if (text == null) {
            return null;
        }
        try {
            // DEFAULT decoding also accepts text that has line breaks.
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
