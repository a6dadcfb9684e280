package com.qihoo360.mobilesafe.cloudsafe.protocol.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Byte order helpers of the packet headers, and the encryption of a session key with the server's
 * public key.
 */
public class ByteCodec {

    /** The low four bytes of value, least significant first when littleEndian. */
    public static byte[] toBytes(long value, boolean littleEndian) {
        // Only four bytes are kept, and bits above 32 are dropped. Example: 0x01020304 gives 04 03
        // 02 01 little-endian and 01 02 03 04 big-endian.
        byte[] out = new byte[4];
        for (int i = 0; i < 4; i++) {
            byte b = (byte) ((value >>> (8 * i)) & 0xFF);
            out[littleEndian ? i : 3 - i] = b;
        }
        return out;
    }

    /** The unsigned number held by the bytes, least significant first when littleEndian. */
    public static long toLong(byte[] data, boolean littleEndian) {
        // Reads the whole array, and an empty one gives 0. Example: {0x01, 0x00} is 1
        // little-endian and 256 big-endian. More than 8 bytes do not fit a long.
        long value = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[littleEndian ? i : data.length - 1 - i] & 0xFF;
            value |= ((long) b) << (8 * i);
        }
        return value;
    }

    /**
     * Encrypts the session key with an RSA public key (X.509 encoded). The iv is not used by RSA;
     * an empty one is passed.
     */
    public static byte[] encryptKey(byte[] publicKey, byte[] iv, byte[] sessionKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding limits sessionKey to the modulus length minus 11 bytes. Any failure
            // returns null.
            return cipher.doFinal(sessionKey);
        } catch (Exception e) {
            return null;
        }
    }
}
