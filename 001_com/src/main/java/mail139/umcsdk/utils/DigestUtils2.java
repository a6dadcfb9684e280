package mail139.umcsdk.utils;

import java.security.MessageDigest;

/**
 * The KS digests by hash type: 1 = MD5, 2 = SHA-1 (lower-case hex of the UTF-8 text).
 */
public final class DigestUtils2 {
    private DigestUtils2() {
    }

    public static String digestType1(String source) {
        return hex("MD5", source);
    }

    public static String digestType2(String source) {
        return hex("SHA-1", source);
    }

    private static String hex(String algorithm, String source) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
