package com.evledex.scanlib.util;

import android.content.Context;
import android.util.Base64;

import com.evledex.scanlib.core.ServerConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers a phone number before it is reported to the scan server: AES keyed by the MD5 of the
 * application key (the "sc_appKey" meta-data), Base64 without line breaks.
 */
public final class StringCipher {

    private StringCipher() {
    }

    /**
     * The ciphered text, or null when the text is empty, no application key is configured or the
     * cipher fails.
     */
    public static String cipher(Context context, String text) {
        // Null and whitespace-only text and a null context give null.
        if (StringUtil.isEmpty(text) || context == null) {
            return null;
        }
        String appKey = ServerConfig.getInstance(context).getAppKey();
        if (StringUtil.isEmpty(appKey)) {
            LogUtil2.warn("sc_appKey is not configured, nothing is ciphered");
            return null;
        }
        try {
            // The first 16 hex characters of the MD5 are ASCII, so they give exactly 16 key bytes
            // (AES-128). If md5 returned "", substring throws and the catch below yields null.
            byte[] key = StringUtil.md5(appKey).substring(0, 16).getBytes("UTF-8");
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // NO_WRAP keeps the ciphered text on one line.
            return Base64.encodeToString(aes.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil2.errorThrowable(e);
            return null;
        }
    }
}
