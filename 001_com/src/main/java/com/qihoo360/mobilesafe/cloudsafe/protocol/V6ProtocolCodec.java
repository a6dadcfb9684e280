/*
 * Frames payloads in the V6 format with a random 16-byte session key that all instances share.
 * buildRequest encrypts the session key with one of two configured keys, chosen by the current
 * second, and encrypts the compressed payload with the session key, behind a 14-byte header.
 * parseResponse checks a 16-byte reply header, decrypts with the same session key and verifies the
 * checksum. It then splits the plain data into a key prefix, stored in the CacheEntry, and the
 * response it returns, and also records the reply's token and expiry. exchange chains the two
 * through ProtocolTransport.send.
 */
package com.qihoo360.mobilesafe.cloudsafe.protocol;

import android.text.format.Time;
import android.util.Log;

import com.qihoo360.mobilesafe.cloudsafe.protocol.util.ByteCodec;
import com.qihoo360.mobilesafe.cloudsafe.protocol.util.ChecksumUtils;
import com.qihoo360.mobilesafe.cloudsafe.protocol.util.CryptUtils;
import com.qihoo360.mobilesafe.cloudsafe.protocol.util.ZipUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class V6ProtocolCodec {
    private static final byte[] emptyData = {};
    private static final byte[] emptyIv = {};
    /**
     * The session key is static and is created on the first buildRequest, then reused.
     * parseResponse decrypts with it, so replies must belong to requests made with the same key.
     */
    private static byte[] sessionKey = null;
    private ProtocolTransport transport = null;
    /**
     * This must hold at least two keys, because buildRequest reads index 0 or 1.
     */
    private byte[][] keys = null;
    private byte type;

    V6ProtocolCodec(ProtocolTransport protocolTransport, byte[][] key, byte typeData) {
        transport = protocolTransport;
        keys = key;
        type = typeData;
    }

    /**
     * Returns 16 random bytes; if getInstance throws NoSuchAlgorithmException, a default
     * SecureRandom supplies them instead.
     */
    private static byte[] generateSessionKey() {
        try {
            SecureRandom sr = SecureRandom.getInstance("");
            byte byteGenerated[] = new byte[16];
            sr.nextBytes(byteGenerated);
            return byteGenerated;
        } catch (NoSuchAlgorithmException e) {
            SecureRandom rand = new SecureRandom();
            byte[] byteGenerated = new byte[16];
            rand.nextBytes(byteGenerated);
            return byteGenerated;
        }
    }

    private byte[] buildRequest(byte[] data) {
        byte request[] = null;
        if (sessionKey == null) {
            sessionKey = generateSessionKey();
        }
        try {
            Time timeNow = new Time();
            timeNow.setToNow();
            // An even second gives index 1 and keys[0], and an odd second gives index 2 and
            // keys[1]; for example, second 37 gives 37 % 2 + 1 = 2. The index is written into byte
            // 4 so the reply side can tell which key was used.
            int keyIndex = timeNow.second % 2 + 1;
            byte encryptedKey[] = ByteCodec.encryptKey(keys[keyIndex - 1], emptyIv, sessionKey);
            byte[] compressed = ZipUtils.compress(data);
            byte[] aesRequest = CryptUtils.encrypt(sessionKey, compressed);
            if (encryptedKey == null || aesRequest == null) {
                return null;
            }
            // header (14B): size, 6, '4', '2', key index, encrypted key length / 8, checksum (4B), 0, 0, type, 0;
            // followed by the encrypted session key and the encrypted payload
            request = new byte[(encryptedKey.length + aesRequest.length + 14)];
            request[0] = 14; // size
            request[1] = 6;
            request[2] = 52;
            request[3] = 50;
            if (keyIndex == 1) {
                request[4] = 1;
            } else {
                request[4] = 2;
            }
            // The length is stored in 8-byte units by integer division; for example, a 128-byte
            // encrypted key gives 16.
            request[5] = (byte) (encryptedKey.length / 8);
            // The checksum covers the uncompressed input, matching the check parseResponse makes
            // after decompressing.
            byte[] encTemp = ByteCodec.toBytes(ChecksumUtils.checksum(data), true);
            for (int i = 0; i < encTemp.length; i++) {
                request[i + 6] = encTemp[i];
            }
            request[10] = 0;
            request[11] = 0;
            request[12] = type;
            request[13] = 0;
            for (int i2 = 0; i2 < encryptedKey.length; i2++) {
                request[i2 + 14] = encryptedKey[i2];
            }
            for (int i3 = 0; i3 < aesRequest.length; i3++) {
                request[encryptedKey.length + i3 + 14] = aesRequest[i3];
            }
            return request;
        } catch (Exception e) {
            // An exception before the array is allocated returns null; an exception after that
            // returns the array as far as it was filled.
            return request;
        }
    }

    /**
     * The CacheEntry fields are written only once the checksum matches; otherwise the method
     * returns null.
     */
    private byte[] parseResponse(byte[] data, CacheEntry key) {
        byte[] response = null;
        // header (16B): size, 6, status, ..., checksum at 4..7, key size at 11, token at 12..13, expiry in minutes at 14..15
        if (data == null || data.length < 16) {
            return null;
        }
        try {
            byte length = data[0];
            byte service = data[1];
            byte version = data[2];
            byte code = data[3];
            // keySize is a signed byte, so a value above 127 reads as negative; new byte[keySize]
            // then throws and the method returns null.
            byte keySize = data[11];
            if (version != 0) {
                // The status is logged before the header check, so a nonzero status shows up even
                // though the reply is then rejected.
                Log.d("V6Protocol", "V6Protocol error:" + version);
            }
            if (length != 16 || service != 6 || version != 0) {
                return null;
            }
            // The body starts after the 16-byte header; unlike the request, the reply carries no
            // encrypted key.
            byte[] zipData = new byte[(data.length - length)];
            for (int i2 = length; i2 < data.length; i2++) {
                zipData[i2 - length] = data[i2];
            }
            byte[] zipData2 = CryptUtils.decrypt(sessionKey, zipData);
            byte[] uncompress = ZipUtils.decompress(zipData2);
            byte fxEnc[] = new byte[4];
            for (int i4 = 0; i4 < 4; i4++) {
                fxEnc[i4] = data[i4 + 4];
            }
            long enc0 = ByteCodec.toLong(fxEnc, true);
            long readableMd5 = ChecksumUtils.checksum(uncompress);
            if (readableMd5 == enc0) {
                // The plain data must hold at least keySize bytes, or the copy throws and null is
                // returned.
                key.key = new byte[keySize];
                for (int i = 0; i < keySize; i++) {
                    key.key[i] = uncompress[i];
                }
                // For example, 100 plain bytes with keySize 16 give a 16-byte key and an 84-byte
                // response.
                response = new byte[(uncompress.length - keySize)];
                for (int i3 = 0; i3 < response.length; i3++) {
                    response[i3] = uncompress[i3 + keySize];
                }
                key.token = new byte[2];
                key.token[0] = data[12];
                key.token[1] = data[13];
                // Bytes 14 and 15 are minutes from now; for example, a value of 30 gives now + 30
                // * 60 * 1000 = now + 1,800,000 ms.
                byte[] tmp = {data[14], data[15]};
                long expiresAt = ByteCodec.toLong(tmp, true);
                key.expiresAt = System.currentTimeMillis() + (60L * expiresAt * 1000);
            }
        } catch (Exception e) {
            return response;
        }
        return response;
    }

    /**
     * Returns null when building fails, the transport gives nothing, or parsing rejects the reply;
     * key is filled in only on success.
     */
    byte[] exchange(byte[] data, CacheEntry key) {
        byte[] request = buildRequest(data);
        if (request == null) {
            return null;
        }

        byte[] response = transport.send(request);
        if (response == null) {
            return response;
        }
        return parseResponse(response, key);
    }
}
