package com.cmcc.sso.util;

import android.content.Context;
import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the auth header, encrypts the secrets put into it (password, nonces) and decrypts the
 * secrets in the answer, with the SDK's key, which its server shares (a key of this installation
 * alone could not be read there). AES/CBC with the IV in front, Base64; signatures are
 * HMAC-SHA256, Base64.
 */
public final class ChallengeHelper {

    private static final String SDK_KEY = "ANBEkj032Q6xSbfazAn+WA==";
    private static ChallengeHelper instance;

    private final byte[] key;

    private ChallengeHelper(Context context) {
        key = Base64.decode(SDK_KEY);
    }

    /**
     * There is one instance per process, holding the decoded key.
     */
    public static synchronized ChallengeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChallengeHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Base64 HMAC-SHA256 of the data. */
    public String sign(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.encode(mac.doFinal(data));
        } catch (Exception e) {
            Logger.error(e.getClass().getName());
            // On failure this returns an empty string instead of throwing.
            return "";
        }
    }

    /** The answer to a GBA challenge: hex HMAC of the random value, null for an empty one. */
    public String computeCode(String rand) {
        if (TextUtils.isEmpty(rand)) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            // 32 HMAC bytes give 64 lower-case hex characters.
            return HashUtil.hex(mac.doFinal(rand.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.error(e.getClass().getName());
            return null;
        }
    }

    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A fresh IV is generated per call, so equal plaintexts encrypt differently. For
            // example, "abc" gives 16 IV bytes plus one 16-byte block, which is 32 bytes or 44
            // Base64 characters.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes("UTF-8"));
            byte[] all = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(enc, 0, all, iv.length, enc.length);
            return Base64.encode(all);
        } catch (Exception e) {
            Logger.error(e.getClass().getName());
            return null;
        }
    }

    /** Null when the text is not something this key encrypted. */
    public String decrypt(String encoded) {
        try {
            byte[] all = Base64.decode(encoded);
            // At least one byte is needed past the 16-byte IV.
            if (all == null || all.length <= 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
        } catch (Exception e) {
            // Bad Base64, a null input, a wrong padding or a wrong key all end here as null.
            return null;
        }
    }
}
