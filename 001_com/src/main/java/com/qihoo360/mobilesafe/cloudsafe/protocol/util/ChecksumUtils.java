package com.qihoo360.mobilesafe.cloudsafe.protocol.util;

import java.util.zip.CRC32;

/**
 * The checksum carried in the packet headers: CRC-32 of the plain payload.
 */
public class ChecksumUtils {

    public static long checksum(byte[] data) {
        CRC32 crc = new CRC32();
        // Null is treated as empty input.
        if (data != null) {
            crc.update(data, 0, data.length);
        }
        // An unsigned 32-bit value, so it fits the four bytes of ByteCodec.toBytes.
        return crc.getValue();
    }
}
