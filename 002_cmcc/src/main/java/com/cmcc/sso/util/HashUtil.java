package com.cmcc.sso.util;

import java.security.MessageDigest;

/**
 * Hex digests used for nonces and the digest-style password hash (HA1).
 */
public final class HashUtil {

    private HashUtil() {
    }

    /** MD5 of the UTF-8 bytes, lower-case hex. */
    public static String hash(String text) {
        return hex(digest("MD5", text));
    }

    /** SHA-1 of the UTF-8 bytes, lower-case hex. */
    public static String digest(String text) {
        return hex(digest("SHA-1", text));
    }

    public static String sha256(String text) {
        return hex(digest("SHA-256", text));
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // String.valueOf makes null hash the same as the text "null".
            return md.digest(String.valueOf(text).getBytes("UTF-8"));
        } catch (Exception e) {
            // MD5, SHA-1 and SHA-256 are standard Java algorithms. A failure here surfaces as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two lower-case hex digits with the leading zero kept, so 0x0a
            // becomes "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
