/*
 * Encodes bytes as standard Base64 characters with '=' padding, using a 64-character alphabet of
 * A-Z, a-z, 0-9, '+' and '/' built once in the static initializer. The whole-array encode passes
 * its full range to the ranged form, which reads three bytes at a time and writes four characters
 * per group.
 */
package com.chinamobile.cmccwifi.utils;

public class Base64Encoder {
	private final static String LINE_SEPARATOR = System.getProperty(
            "line.separator");
	private final static char[] ALPHABET = new char[64];
    private final static byte[] DECODE_TABLE;
	
	static{
		
		int i = 0;
		int c = '\0';
		for (c = 'A'; c <= 'Z'; c++) {
			ALPHABET[i++] = (char) c;
		}
		
		for(c = 'a'; c <= 'z'; c++)
		{
			ALPHABET[i++] = (char) c;
		}
		
		for(c = '0'; c <= '9'; c++)
		{
			ALPHABET[i++] = (char) c;
		}
		
		ALPHABET[i++] = '+';
		ALPHABET[i++] = '/';
		
		DECODE_TABLE = new byte[128];
		
		for(i = 0; i < DECODE_TABLE.length; i++)
			DECODE_TABLE[i] = -1;
		
		// Each alphabet character's code maps back to its 6-bit index; all other codes below 128
		// stay -1.
		for(i = 0; i < ALPHABET.length; i++)
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
	}
	
	public static char[] encode(byte[] data)
    {
        return encode(data, 0, data.length);
    }
	
	public static char[] encode(byte[] data, int offset, int length)
    {
        // number of output chars that carry data; the rest is '=' padding
        int dataLength = (length * 4 + 2) / 3;
        // Output rounds up to whole four-character groups: 4 input bytes give (4+2)/3*4 = 8
        // characters, while dataLength is (16+2)/3 = 6, leaving two '=' pads.
        char[] out = new char[(length + 2) / 3 * 4];
        int end = offset + length;
        int i = offset;
        int index = 0;
        while (i < end) {
            int byte0 = data[i++] & 0xff;
            // Bytes past the end read as 0, so a final partial group still encodes its real high
            // bits.
            int byte1 = i < end ? data[i++] & 0xff : 0;
            int byte2 = i < end ? data[i++] & 0xff : 0;
            int b1s0 = byte0 >>> 2;
            int b1s1 = (byte0 & 3) << 4 | byte1 >>> 4;
            int b2s0 = (byte1 & 0xf) << 2 | byte2 >>> 6;
            int b2s1 = byte2 & 0x3f;
            out[index++] = ALPHABET[b1s0];
            out[index++] = ALPHABET[b1s1];
            out[index] = index < dataLength ? ALPHABET[b2s0] : '=';
            index++;
            out[index] = index < dataLength ? ALPHABET[b2s1] : '=';
            index++;
        }
        return out;
    }
	
}
