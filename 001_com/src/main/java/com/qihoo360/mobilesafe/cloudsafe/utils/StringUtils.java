/*
 * Static helpers that read device identifiers and hash them; getMid joins the IMEI and the Android
 * id and passes the result to getMD5. Every lookup catches its own failures and falls back to null
 * or an empty string instead of throwing.
 */
package com.qihoo360.mobilesafe.cloudsafe.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * Device ids and digests for the cloud-check requests.
 */
public class StringUtils {

    /** Lower-case hex MD5 of the data, or "" when it cannot be computed. */
    public static String getMD5(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two hex digits per byte, high nibble first; the 0xF mask keeps sign extension
                // out of negative bytes, so byte -1 becomes ff rather than an error.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The phone's IMEI, or null where it cannot be read. */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager yields null as well, rather than an exception.
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /** A stable machine id: the MD5 of the IMEI and the Android id. */
    public static String getMid(Context context) {
        String imei = getImei(context);
        String androidId = null;
        try {
            // A failure here leaves androidId null, and the id is then built from the IMEI alone.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        // A missing part counts as empty, so with no readable IMEI the id depends on the Android
        // id only; getBytes uses the platform default charset.
        String seed = (imei == null ? "" : imei) + (androidId == null ? "" : androidId);
        return getMD5(seed.getBytes());
    }
}
