package com.ixtetor.wifi.external.commons.codec.binary;

/**
 * The SDK's bundled copy of the commons-codec Base64 (the served commons-codec 1.3 lacks the
 * String forms), handing on to java.util.Base64. As in commons-codec 1.4, an instance encodes in
 * 76-character lines each ended by CRLF, and decoding skips characters outside the alphabet.
 */
public class Base64 {

	private static final byte[] CHUNK_SEPARATOR = {'\r', '\n'};

	private static final java.util.Base64.Encoder CHUNKED =
			java.util.Base64.getMimeEncoder(76, CHUNK_SEPARATOR);

	public Base64() {
	}

	public String encodeToString(byte[] pArray) {
		return encodeBase64String(pArray);
	}

	public byte[] decode(String pArray) {
		// getBytes uses the platform charset. Base64 text is ASCII, so any common charset reads it
		// the same.
		return decodeBase64(pArray.getBytes());
	}

	public static String encodeBase64String(byte[] binaryData) {
		if (binaryData == null) {
			return null;
		}
		if (binaryData.length == 0) {
			// Empty input gives "" with no CRLF.
			return "";
		}
		// The MIME encoder adds no line ending after the last line, so one is appended: "Man"
		// gives "TWFu\r\n".
		return CHUNKED.encodeToString(binaryData) + "\r\n";
	}

	public static byte[] decodeBase64(byte[] base64Data) {
		// The MIME decoder skips line breaks and any other characters outside the alphabet.
		return java.util.Base64.getMimeDecoder().decode(base64Data);
	}
}
