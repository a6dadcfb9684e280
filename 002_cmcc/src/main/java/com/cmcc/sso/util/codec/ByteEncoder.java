package com.cmcc.sso.util.codec;

import com.cmcc.sso.util.Base64;

/**
 * Encodes raw bytes as text for the GBA proxy (standard Base64).
 */
public class ByteEncoder {
    /**
     * Text produced by encode turns back into the same bytes through decode.
     */
    public String encode(byte[] data) {
        return Base64.encode(data);
    }

    public byte[] decode(String text) {
        return Base64.decode(text);
    }
}
