package com.cmcc.sso.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcc.sso.util.Base64;
import com.cmcc.sso.util.HashUtil;
import com.cmcc.sso.util.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * The key handler: checks the mac of a key (KS) answer, keeps the KS of each identity (passid,
 * user name) and makes the login tokens from it. It stands for the SDK's native key library
 * (libkh), done here in Java:
 * <ul>
 * <li>KS = hex SHA-256 of "type:secret parts:nonce" (HS: rand, WP/GBA: cnonce, UP/DUP: HA1 and
 * cnonce), so the server and this side derive the same key;</li>
 * <li>mac = hex HMAC-SHA256 of the WWW-Authenticate value under the KS;</li>
 * <li>token = Base64 of "btid:sqn:" + hex HMAC-SHA256 of "appkey:sqn:traceid" under the KS.</li>
 * </ul>
 */
public final class KeyHandlerNative {

    /**
     * Every identity's KS record sits under its id in this one private preferences file, so
     * clear() drops all of them.
     */
    private static final String STORE = "cmcc_sso_ks";

    private KeyHandlerNative() {
    }

    /** Loads the key store (the library's init). */
    public static void a(Context context) {
        // Only logs how many identities have a kept KS.
        Logger.info("key handler ready, " + store(context).getAll().size() + " keys");
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ formulas

    public static String deriveKs(String type, String... parts) {
        // Example: deriveKs("UP", ha1, nonce, cnonce) hashes "UP:<ha1>:<nonce>:<cnonce>". The part
        // order must match the server's, or the two keys differ.
        StringBuilder sb = new StringBuilder(type);
        for (String p : parts) {
            sb.append(':').append(p);
        }
        return HashUtil.sha256(sb.toString());
    }

    public static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            // String.valueOf turns a null data into the text "null" instead of failing.
            return HashUtil.hex(mac.doFinal(String.valueOf(data).getBytes("UTF-8")));
        } catch (Exception e) {
            // Any failure, a null key included, becomes an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static boolean check(Context context, String id, String ks, long lifetime, String btid,
                                 long sqn, String authHeader, String mac) {
        // A missing mac always fails. The hex compare ignores case, so upper- and lower-case
        // digests both match.
        if (TextUtils.isEmpty(mac) || !hmac(ks, authHeader).equalsIgnoreCase(mac)) {
            Logger.warn("ks mac check failed");
            return false;
        }
        // The KS is kept only after its mac checks out. With an empty id the answer still passes,
        // but nothing is stored.
        if (!TextUtils.isEmpty(id)) {
            saveKs(context, id, ks, btid, sqn, lifetime);
        }
        return true;
    }

    public static void saveKs(Context context, String id, String ks, String btid, long sqn, long lifetime) {
        try {
            JSONObject o = new JSONObject();
            o.put("ks", ks);
            o.put("btid", btid);
            o.put("sqn", sqn);
            // lifetime is in seconds, and 0 or less stores expire 0, which means no limit.
            // Example: lifetime 3600 stores now plus 3,600,000 ms.
            o.put("expire", lifetime > 0 ? System.currentTimeMillis() + lifetime * 1000L : 0L);
            // commit writes synchronously, and a later save for the same id replaces the record.
            store(context).edit().putString(id, o.toString()).commit();
        } catch (Exception e) {
            // A failed save is only logged, so check() still returns true.
            Logger.error(e.getClass().getName());
        }
    }

    private static JSONObject load(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String s = store(context).getString(id, null);
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            // An unreadable record counts as no KS instead of throwing.
            return null;
        }
    }

    public static void remove(Context context, String id) {
        if (!TextUtils.isEmpty(id)) {
            store(context).edit().remove(id).commit();
        }
    }

    public static void clear(Context context) {
        store(context).edit().clear().commit();
    }

    // ------------------------------------------------------------------ checks of KS answers

    /** Data-SMS handshake (HS): the secret is the rand sent by SMS. */
    public static boolean a(Context context, String id, String nonce, String rand, long lifetime,
                            String btid, long sqn, String authHeader, String mac) {
        return check(context, id, deriveKs("HS", rand, nonce), lifetime, btid, sqn, authHeader, mac);
    }

    /** Mobile network login (WP): the secret is the client nonce. */
    public static boolean b(Context context, String id, String nonce, String cnonce, long lifetime,
                            String btid, long sqn, String authHeader, String mac) {
        return check(context, id, deriveKs("WP", cnonce, nonce), lifetime, btid, sqn, authHeader, mac);
    }

    /** GBA key update: the secret is the client nonce. */
    public static boolean c(Context context, String id, String nonce, String cnonce, long lifetime,
                            String btid, long sqn, String authHeader, String mac) {
        return check(context, id, deriveKs("GBA", cnonce, nonce), lifetime, btid, sqn, authHeader, mac);
    }

    /** Password login (UP): the secret is HA1 = MD5(user:realm:password). */
    public static boolean a(Context context, String id, String ha1, String nonce, String cnonce,
                            long lifetime, String btid, long sqn, String authHeader, String mac) {
        return check(context, id, deriveKs("UP", ha1, nonce, cnonce), lifetime, btid, sqn, authHeader, mac);
    }

    /** SMS code login (DUP): the secret is HA1 = MD5(user:realm:code). */
    public static boolean b(Context context, String id, String ha1, String nonce, String cnonce,
                            long lifetime, String btid, long sqn, String authHeader, String mac) {
        return check(context, id, deriveKs("DUP", ha1, nonce, cnonce), lifetime, btid, sqn, authHeader, mac);
    }

    // ------------------------------------------------------------------ kept keys

    /** The BTID kept for an identity, null when there is no KS for it. */
    public static String c(Context context, String identity) {
        JSONObject o = load(context, identity);
        return o == null ? null : o.optString("btid", null);
    }

    /**
     * A login token of the identity for an app, from its KS; null when it has no KS or the KS has
     * expired.
     */
    public static String a(Context context, String identity, String appKey, long sqn, String traceId) {
        JSONObject o = load(context, identity);
        if (o == null) {
            return null;
        }
        long expire = o.optLong("expire", 0L);
        // expire 0 means no limit; only an expiry that is set and already past blocks the token.
        if (expire > 0 && expire < System.currentTimeMillis()) {
            Logger.info("ks expired for token");
            return null;
        }
        String btid = o.optString("btid");
        // Example: appKey "k", sqn 5 and traceId "t" sign "k:5:t". The token is Base64 of
        // "<btid>:5:<hex mac>", with btid and sqn readable next to the mac.
        String sig = hmac(o.optString("ks"), appKey + ":" + sqn + ":" + traceId);
        try {
            return Base64.encode((btid + ":" + sqn + ":" + sig).getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
