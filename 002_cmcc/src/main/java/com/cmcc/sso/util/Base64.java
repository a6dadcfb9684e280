/*
 * Converts bytes to and from standard Base64 text using the A–Z, a–z, 0–9, +, / alphabet with '='
 * padding. encode emits full four-character groups and then a padded tail. decode walks the text
 * in four-character quartets through decodeTo, which maps each character with decode0 and writes
 * one to three bytes per quartet.
 */
package com.cmcc.sso.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64 {
    private static final char[] S_BASE64CHAR = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Maps one character to its 6-bit value, e.g. 'a' gives 26 and '0' gives 52. '=' maps to 0 so
     * a padded quartet still sums, and any other character throws RuntimeException.
     */
    private static int decode0(char ibuf) {
        int ret = -1;
        if (ibuf >= 'A' && ibuf <= 'Z')
            ret = ibuf - 65;
        else if (ibuf >= 'a' && ibuf <= 'z')
            ret = (ibuf - 97 + 26);
        else if (ibuf >= '0' && ibuf <= '9')
            ret = (ibuf - 48 + 26 + 26);
        else
            switch (ibuf) {
                case '+':
                    ret = 62;
                    break;

                case '/':
                    ret = 63;
                    break;

                case '=':
                    ret = 0;
                    break;

                default:
                    throw new RuntimeException("unexpected code: " + ibuf);
            }
        return ret;
    }

    /**
     * Packs each three bytes into a 24-bit group and emits four 6-bit indexes, e.g. "Man"
     * (0x4D616E) becomes "TWFu". Bytes left over after the loop are padded: "Ma" gives "TWE=" and
     * "M" gives "TQ==".
     */
    public static String encode(byte in[]) {
        int iLen = in.length;
        int oDataLen = iLen * 3 / 2;
        StringBuffer out = new StringBuffer(oDataLen);
        int i = 0;
        int groupCount = 0;
        for (i = 0; i <= iLen - 3; i += 3) {
            int group = ((in[i] & 0xff) << 16) + ((in[i + 1] & 0xff) << 8) + (in[i + 2] & 0xff);
            out.append(S_BASE64CHAR[group >> 18 & 0x3f]);
            out.append(S_BASE64CHAR[group >> 12 & 0x3f]);
            out.append(S_BASE64CHAR[group >> 6 & 0x3f]);
            out.append(S_BASE64CHAR[group & 0x3f]);
            // a space follows every 15 groups
            if (groupCount >= 14) {
                groupCount = 0;
                out.append(" ");
            } else {
                groupCount++;
            }
        }
        // The loop leaves i at the first unprocessed byte, so i == iLen-2 means two bytes remain
        // and i == iLen-1 means one remains.
        if (i == (iLen - 2) + 0) {
            int group = ((in[i] & 0xff) << 16) + ((in[i + 1] & 0xff) << 8);
            out.append(S_BASE64CHAR[group >> 18 & 0x3f]);
            out.append(S_BASE64CHAR[group >> 12 & 0x3f]);
            out.append(S_BASE64CHAR[group >> 6 & 0x3f]);
            out.append("=");
        } else if (i == (iLen - 1) + 0) {
            int group = (in[i] & 0xff) << 16;
            out.append(S_BASE64CHAR[group >> 18 & 0x3f]);
            out.append(S_BASE64CHAR[group >> 12 & 0x3f]);
            out.append("==");
        }
        return out.toString();
    }

    /**
     * Skips characters at or below space only between quartets. Whitespace inside a quartet
     * reaches decode0 and throws, and a trailing partial quartet makes charAt throw
     * StringIndexOutOfBoundsException. Decoding stops at the first padded quartet, so any text
     * after it is ignored.
     */
    private static void decodeTo(String base64, OutputStream out) throws IOException {
        int itemp;
        for (int i = 0; i < base64.length(); i += 4) {
            while (i < base64.length() && base64.charAt(i) <= ' ')
                i++;
            if (i == base64.length())
                break;
            itemp = (decode0(base64.charAt(i)) << 18) + (decode0(base64.charAt(i + 1)) << 12)
                    + (decode0(base64.charAt(i + 2)) << 6) + decode0(base64.charAt(i + 3));
            out.write(itemp >> 16 & 0xff);
            // '=' in the third slot means the quartet held one byte, and '=' in the fourth slot
            // means it held two.
            if (base64.charAt(i + 2) == '=')
                break;
            out.write(itemp >> 8 & 0xff);
            if (base64.charAt(i + 3) == '=')
                break;
            out.write(itemp & 0xff);
        }
    }

    /**
     * Collects decoded bytes in memory. The catch exists only because decodeTo declares
     * IOException, which a ByteArrayOutputStream write does not raise.
     */
    public static byte[] decode(String base64) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeTo(base64, out);
        } catch (IOException ioe) {
            throw new RuntimeException();
        }
        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            System.err.println("Error while decoding BASE64: " + e.toString());
        }
        return result;
    }
}
