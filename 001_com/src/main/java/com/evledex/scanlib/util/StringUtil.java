package com.evledex.scanlib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * String helpers of the scan SDK.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty.
        return text == null || text.trim().length() == 0;
    }

    /**
     * True for text that starts with http:// or https:// (any case) and has a host after it.
     */
    public static boolean isHttpUrl(String text) {
        if (isEmpty(text)) {
            return false;
        }
        String lower = text.trim().toLowerCase(Locale.US);
        String rest;
        if (lower.startsWith("http://")) {
            rest = lower.substring(7);
        } else if (lower.startsWith("https://")) {
            rest = lower.substring(8);
        } else {
            return false;
        }
        return rest.length() > 0 && rest.charAt(0) != '/';
    }

    /**
     * Hides the middle of a phone number, e.g. "13812345678" gives "138****5678". Text of fewer
     * than 7 characters is returned as it is.
     */
    public static String maskText(String text) {
        // The first three and last four characters are kept, with exactly four stars between,
        // whatever the middle's length, e.g. 15 characters give 11.
        if (text == null || text.length() < 7) {
            return text;
        }
        return text.substring(0, 3) + "****" + text.substring(text.length() - 4);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the text.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // "& 0xff" keeps negative bytes from turning into long hex; "%02x" pads, e.g. 0x0a
                // gives "0a". The result has 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            LogUtil2.errorThrowable(e);
            // Callers get "" instead of an exception.
            return "";
        }
    }
}
