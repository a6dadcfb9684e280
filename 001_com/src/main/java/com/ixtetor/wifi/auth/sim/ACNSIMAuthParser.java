/*
 * Turns authentication messages into an encrypted, transport-ready string and turns server replies
 * back into messages. encode joins the message's fields as URL-encoded key=value pairs, and
 * do_encrypt encrypts that text with Triple DES in CBC mode, then Base64-encodes and URL-encodes
 * it. decode reverses the Base64 and the encryption through decode2XML and feeds the resulting XML
 * to the inner SAX handler, which copies each element's text into a new message. Both directions
 * use the key and IV strings given at construction. Failures come back as null rather than as
 * exceptions.
 */
package com.ixtetor.wifi.auth.sim;

import com.ixtetor.wifi.external.commons.codec.binary.Base64;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ACNSIMAuthParser {
	private static final String TAG = ACNSIMAuthParser.class.getSimpleName();
	
	/**
	 * The default-charset bytes of mDesKey must number at least 24, and those of mDesIv exactly 8,
	 * or every encrypt and decrypt call fails.
	 */
	private String mDesKey;
	private String mDesIv;
	
	public ACNSIMAuthParser(String desKey, String desIv) {
		this.mDesKey = desKey;
		this.mDesIv = desIv;
	}	
	
	
	public String encode(ACNSIMAuthMsg msg) {		
        // The pairs are emitted in the map's iteration order.
        Map<String, String> msgFields = msg.getAllFields();
        Map.Entry<String, String> pairs;
        
        String plainText = "";
        // Keys are copied as they are and only values are URL-encoded: fields a="x y" and b="1"
        // give "a=x+y&b=1".
        for (Iterator<Map.Entry<String, String>> it = msgFields.entrySet().iterator(); it.hasNext();) {
            pairs = it.next();
            
            plainText += pairs.getKey();
            plainText += "=";
            try {
            	plainText += URLEncoder.encode(pairs.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ACNLog.d(TAG, e.toString());
			}
            
            if(it.hasNext()) {
            	plainText += "&";
            }
        }
		ACNLog.d(TAG, "Plain Text Message:" + plainText);
		return do_encrypt(plainText);
	}
	
	/**
	 * Returns null when encryption throws, for example when the key string is shorter than 24
	 * bytes.
	 */
	public String do_encrypt(String plainText) {
		// Encrypt msg
		byte[] encryptBytes;
		try {
			encryptBytes = des3_encrypt(plainText);
		} catch (Exception e) {
			e.printStackTrace();
			ACNLog.d(TAG, "Failed to do 3DES encrypt");
			return null;
		}
		
		ACNLog.d(TAG, "After 3des encrypt, length = "+ encryptBytes.length);
		
		Base64 base64 = new Base64();
		String message = base64.encodeToString(encryptBytes);
		
		ACNLog.d(TAG, "Encoded message:" + message);
		if (message.contains("\n")) {
			ACNLog.d(TAG, "Encoded message contains new line");
		}
		ACNLog.d(TAG, "After Base 64 encrypt, length = "+ message.length());
		 
		try { 
			// Base64 output can contain +, / and =, which the server's form decoding would
			// otherwise alter; encoding them as %2B, %2F and %3D lets it recover the exact Base64
			// text.
			message = URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			ACNLog.d(TAG, "URL encode error");
			e1.printStackTrace();
			message = null;
		} 
       
       return message;
	}
	
	/**
	 * Undoes the Base64 and the encryption of a reply, but not URL encoding, since reply bodies
	 * are plain Base64. Returns null if either step fails.
	 */
	public String decode2XML(String str) {
		byte[] decodedBytes;		
		String desDEDDecodedStr;
		
		Base64 base64 = new Base64();
		decodedBytes = base64.decode(str);
		
		if(decodedBytes == null) {
			desDEDDecodedStr = null;
		} else {
			try {
				desDEDDecodedStr = des3_decrypt(decodedBytes);
			} catch (Exception e) {
				e.printStackTrace();
				desDEDDecodedStr = null;
				ACNLog.d(TAG, "Failed to do 3DES decrypt");
			}
		}
		return desDEDDecodedStr;
	}

	// Decrypts the response and reads the child elements of IxtetorSIMAuthParam into a message
	public ACNSIMAuthMsg decode(String str) {
		ACNSIMAuthMsg msg = new ACNSIMAuthMsg();
		
		// A null result makes the StringReader below throw; the catch turns that into a null
		// message.
		String desDEDDecodedStr = decode2XML(str);

		SAXParserFactory spf;
		SAXParser sp;
		try {
			spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill in localName, which the handler uses as
			// the field key.
			spf.setNamespaceAware(true);
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// Stops external entities from being fetched while parsing. A parser that lacks
				// these features still parses the reply.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// Parser does not support these features
			}
			ACNSIMAuthXMLHandler SIMXMLHandler = new ACNSIMAuthXMLHandler(msg);
			xr.setContentHandler(SIMXMLHandler);
			xr.parse(new InputSource(new StringReader(desDEDDecodedStr)));
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error discards the partly filled message.
			msg = null;
		}
		
		return msg;
	}
	
		
	private byte[] des3_encrypt(String message) throws Exception {
		// The same default-charset key and IV bytes are used in both directions, so client and
		// server must agree on them byte for byte.
		byte[] keyBytes = mDesKey.getBytes();
		// DESede takes 24 key bytes; the given key string is longer, so its first 24 are used.
		SecretKey key = new SecretKeySpec(keyBytes, 0, 24, "DESede");
		IvParameterSpec iv = new IvParameterSpec(mDesIv.getBytes());
		// PKCS5 padding always adds 1 to 8 bytes, so 13 plaintext bytes give 16 ciphertext bytes
		// and 16 give 24.
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		byte[] plainTextBytes = message.getBytes();
		byte[] cipherText = cipher.doFinal(plainTextBytes);
		return cipherText;
	}
	
	private String des3_decrypt(byte[] message) throws Exception {
		byte[] keyBytes = mDesKey.getBytes();
		SecretKey key = new SecretKeySpec(keyBytes, 0, 24, "DESede");
		IvParameterSpec iv = new IvParameterSpec(mDesIv.getBytes());

		Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		decipher.init(Cipher.DECRYPT_MODE, key, iv);

		// Throws if the key or IV differ from the sender's, or if the data length is not a
		// multiple of 8; decode2XML catches this.
		byte[] plainText = decipher.doFinal(message);
		return new String(plainText);
	}

	
	/**
	 * Assumes flat XML: for "<IxtetorSIMAuthParam><a>1</a></IxtetorSIMAuthParam>", the end of a
	 * stores a="1".
	 */
	class ACNSIMAuthXMLHandler extends DefaultHandler {
		ACNSIMAuthMsg msg;

		String currentValue = null;
		String currentKey = null;

		public ACNSIMAuthXMLHandler(ACNSIMAuthMsg msg) {
			this.msg = msg;
		}

		@Override
		 public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
			// Excludes the root element, so its name never becomes a key.
			if(!localName.equals("IxtetorSIMAuthParam")){
				currentKey = localName;
            }
		}
		
		@Override
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			if(currentKey != null && currentKey != null){
				msg.setValue(currentKey, currentValue);
            }
			// Both values are cleared after every end tag, so the root's end tag arrives with
			// currentKey null and stores nothing.
			currentKey = null;
            currentValue = null;
        }
        
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
        	// Overwrites rather than appends, so currentValue holds the text from the most recent
        	// callback.
        	currentValue = new String(ch, start, length);
        }
	}
}
