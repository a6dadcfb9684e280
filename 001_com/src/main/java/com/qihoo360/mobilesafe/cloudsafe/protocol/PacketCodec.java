/*
 * Frames payloads in a 12-byte-header packet format and sends them through a ProtocolTransport.
 * exchange compresses the payload, encrypts it with the fixed key, and puts a header in front with
 * two session bytes, a checksum of the plain payload and the packet type. A reply must match the
 * header constants, and is then decrypted and decompressed; it is accepted only when its checksum
 * equals the one in its header. decode also records a value taken from the third header byte,
 * which getVersion returns.
 */
package com.qihoo360.mobilesafe.cloudsafe.protocol;

import com.qihoo360.mobilesafe.cloudsafe.protocol.util.ByteCodec;
import com.qihoo360.mobilesafe.cloudsafe.protocol.util.ChecksumUtils;
import com.qihoo360.mobilesafe.cloudsafe.protocol.util.CryptUtils;
import com.qihoo360.mobilesafe.cloudsafe.protocol.util.ZipUtils;

public class PacketCodec {
    private byte[] key;
    private byte[] sessionId;
    private byte type;
    private int version = 0;
    ProtocolTransport transport = null;

    PacketCodec(ProtocolTransport protocolTransport, byte[] keyData, byte[] idData, byte typeData) {
        transport = protocolTransport;
        key = keyData;
        sessionId = idData;
        type = typeData;
    }

    /**
     * Returns null if encryption yields null or any step throws; sessionId must hold at least two
     * bytes.
     */
    private byte[] encode(byte[] data) {
        try {
            byte[] compressed = ZipUtils.compress(data);
            byte[] encrypted = CryptUtils.encrypt(key, compressed);
            if (encrypted == null) {
                return null;
            }
            byte[] request = new byte[(encrypted.length + 12)];
            request[0] = 12; // size
            request[1] = 11;
            request[2] = 2;
            request[3] = 3;
            request[4] = sessionId[0];
            request[5] = sessionId[1];
            // The checksum covers the original uncompressed data, which is why decode can compare
            // it only after decrypting and decompressing.
            byte[] encTemp = ByteCodec.toBytes(ChecksumUtils.checksum(data), true);
            for (int i = 0; i < encTemp.length; i++) {
                request[i + 6] = encTemp[i];
            }
            request[10] = type;
            request[11] = 0;
            for (int i2 = 0; i2 < encrypted.length; i2++) {
                request[i2 + 12] = encrypted[i2];
            }
            return request;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns null for a short or foreign header, a checksum mismatch or any exception.
     */
    private byte[] decode(byte[] data) {
        int i;
        byte[] response = null;
        // the header is 12 bytes; bytes 6..9 hold the checksum of the decrypted, decompressed payload
        if (data == null || data.length < 12) {
            return null;
        }
        try {
            byte length = data[0];
            byte service = data[1];
            byte version2 = data[2];
            byte code = data[3];
            // This is set before the header check, so a reply that is rejected still changes what
            // getVersion reports.
            version = version2 >> 4;
            if (length != 12 || service != 11 || version2 != 2) {
                return null;
            }
            // Everything after the 12-byte header is the encrypted body; a reply of exactly 12
            // bytes gives an empty body.
            byte[] zipData = new byte[(data.length - length)];
            for (int i2 = length; i2 < data.length; i2++) {
                zipData[i2 - length] = data[i2];
            }
            byte[] zipData1 = CryptUtils.decrypt(key, zipData);
            byte[] realData = ZipUtils.decompress(zipData1);
            byte fxTemp[] = new byte[4];
            for (i = 0; i < 4; i++) {
                fxTemp[i] = data[i+6];
            }
            long enc0 = ByteCodec.toLong(fxTemp, true);
            long readableMd5 = ChecksumUtils.checksum(realData);
            // On a mismatch, response stays null and exchange passes that null to its caller.
            if (readableMd5 == enc0) {
                response = realData;
            }
        } catch (Exception e) {
            return response;
        }
        return response;
    }

    int getVersion() {
        return version;
    }

    /**
     * Encoding failure, no reply from the transport and a rejected reply all come back as null.
     */
    byte[] exchange(byte[] data) {
        byte[] request = encode(data);
        if (request == null) {
            return null;
        }

        byte[] response = transport.send(request);
        if (response == null) {
            return response;
        }
        return decode(response);
    }
}
