package com.cmcc.sso.util;

import java.util.regex.Pattern;

/**
 * Text checks and digests of the service core.
 */
public final class StringUtil {

    /**
     * The pattern needs 1 followed by exactly ten more digits, with nothing before or after once
     * the +86 prefix has been cut off.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private StringUtil() {
    }

    /** An 11-digit mainland mobile number, optionally with +86 in front. */
    public static boolean isPhoneNumber(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        if (t.startsWith("+86")) {
            t = t.substring(3);
        }
        return PHONE.matcher(t).matches();
    }

    public static String md5Hex(byte[] data) {
        try {
            return HashUtil.hex(java.security.MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            // When the digest cannot be made, an empty string is returned instead of an exception
            // being thrown.
            return "";
        }
    }
}
