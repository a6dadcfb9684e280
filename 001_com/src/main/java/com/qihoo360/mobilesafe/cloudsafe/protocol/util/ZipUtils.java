package com.qihoo360.mobilesafe.cloudsafe.protocol.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compression of the packet payload.
 */
public class ZipUtils {

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        // data must not be null. The 16 extra bytes only size the first buffer.
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
        byte[] buffer = new byte[4096];
        // Each pass fills at most 4096 bytes, so the loop drains the whole output.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            out.write(buffer, 0, count);
        }
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // No progress while input or a dictionary is needed means the stream ended early.
                // Without this check the loop would never finish. Empty input throws here.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated data");
                }
                out.write(buffer, 0, count);
            }
        } finally {
            // Releases the inflater's native memory even when throwing.
            inflater.end();
        }
        return out.toByteArray();
    }
}
