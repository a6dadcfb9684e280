/*
 * Turns strings and byte arrays into hexadecimal digests using the MessageDigest algorithm named
 * by the literal passed to getInstance, and joins map values into one string. hexDigest,
 * hexDigestUpper and hexDigestUtf8 create a fresh MessageDigest on each call. hexDigestOfText and
 * updateAndHex use the static digest from the static block and format bytes through toHex,
 * toHexRange and appendHexByte with the hexChars table.
 */
package com.chinamobile.cmccwifi.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class DigestHelper {
    protected static char[] hexChars = {};
    /**
     * Created once in the static initializer and stays null if the lookup fails; digest() resets
     * it after each use, so one updateAndHex call does not carry bytes into the next.
     */
    protected static MessageDigest digest = null;
    static char emptyChars[] = {};

    static {
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException nsae) {
            System.err.println(DigestHelper.class.getName()
                    + "");
            nsae.printStackTrace();
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and renders each byte as two
     * lowercase hex digits; returns an empty string when the algorithm is unavailable.
     */
    public static String hexDigest(String s) {
        try {
            MessageDigest MDigest = MessageDigest.getInstance("");
            // 使用指定的字节更新摘要。
            MDigest.update(s.getBytes());
            // 通过执行诸如填充之类的最终操作完成哈希计算。
            byte[] r = MDigest.digest();
            // 进制转换
            StringBuilder sb = new StringBuilder("");
            for (byte b : r) {
                // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints
                // as ff rather than ffffffff.
                int i = b & 0xff;
                if (i < 0x10) {// 如果是个位数要补全0
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same digest as hexDigest with the letters in uppercase; an empty result stays empty.
     */
    public static String hexDigestUpper(String s) {
        return hexDigest(s).toUpperCase();
    }


    public static String hexDigestOfText(String text) {
        return updateAndHex(text.getBytes());
    }

    /**
     * Feeds the bytes into the shared digest and finishes it, which also resets it; the static
     * initializer must have found the algorithm first.
     */
    public static String updateAndHex(byte[] bytes) {
        digest.update(bytes);
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    /**
     * Formats count bytes from index start and reserves two characters per byte.
     */
    private static String toHexRange(byte[] bytes, int start, int count) {
        StringBuffer sb = new StringBuffer(count * 2);
        for (int i = start, n = count + start; i < n; ++i) {
            appendHexByte(bytes[i], sb);
        }
        return sb.toString();
    }

    /**
     * The high nibble is shifted down to 0..15 and the low nibble is masked, and each indexes
     * hexChars, e.g. 0x3c gives indices 3 and 12.
     */
    private static void appendHexByte(byte b, StringBuffer sb) {
        char msb = hexChars[(b & 0xf0) >> 4];
        char lsb = hexChars[b & 0x0f];

        sb.append(msb);
        sb.append(lsb);
    }

    /**
     * Concatenates values in the map's iteration order with no separator, so the order depends on
     * the map type, and null values appear as the text null; returns null, not an empty string,
     * for a null or empty map.
     */
    public static String joinValues(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> item : map.entrySet()) {
            sb.append(item.getValue());
        }
        return sb.toString();
    }

    /**
     * Like hexDigest but encodes the input as UTF-8 first, so the result does not depend on the
     * platform charset; any exception, including one from a null input, gives an empty string.
     */
    public static String hexDigestUtf8(String s) {
        StringBuffer md5StrBuff = new StringBuffer();

        try {
            // 创建信息摘要对象
            MessageDigest messageDigest = MessageDigest.getInstance("");
            // 计算后获得摘要字节数组
            byte[] byteArray = messageDigest.digest(s.getBytes("UTF-8"));
            // 把数组每一字节换成16进制连成字符串
            for (int i = 0; i < byteArray.length; i++) {
                // A single hex digit means the byte was below 16, so a leading zero keeps every
                // byte two characters wide.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return md5StrBuff.toString();
    }


}
