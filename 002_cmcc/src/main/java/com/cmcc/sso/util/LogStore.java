package com.cmcc.sso.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result records of the service core waiting to be uploaded, and the upload rules the server sets
 * (how many records a day may go over the mobile network, which records must go at once).
 */
public final class LogStore {

    private static final String KEY_LOGS = "SSO_RESULT_LOGS";
    private static final String KEY_CONFIG = "SSO_LOG_UPLOAD_CONFIG";
    private static final String KEY_MOBILE_COUNT = "SSO_LOG_MOBILE_COUNT";
    private static final String KEY_MOBILE_DAY = "SSO_LOG_MOBILE_DAY";
    /**
     * At most 100 records wait. addLog drops the oldest, and restoreLogs drops older ones.
     */
    private static final int MAX_LOGS = 100;

    /** Records a day that may go over the mobile network, from the last upload config. */
    static int mobileDailyLimit = 10;
    /** Result codes whose records go at once, from the last upload config. */
    static String forcedCodes = "";

    private LogStore() {
    }

    private static String today() {
        // The US locale keeps the digits ASCII, so day strings compare equal across locales.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static synchronized JSONArray load(Context context) {
        try {
            return new JSONArray(Prefs.getString(context, KEY_LOGS, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static synchronized void store(Context context, JSONArray logs) {
        Prefs.putString(context, KEY_LOGS, logs.toString());
    }

    /** Adds a record; the oldest go when more than 100 wait. */
    public static synchronized void addLog(Context context, JSONObject log) {
        JSONArray logs = load(context);
        JSONArray kept = new JSONArray();
        // For example, with 100 records waiting, skip is 1: the oldest goes and 100 remain,
        // including the new one.
        int skip = Math.max(0, logs.length() + 1 - MAX_LOGS);
        for (int i = skip; i < logs.length(); i++) {
            kept.put(logs.opt(i));
        }
        kept.put(log);
        store(context, kept);
    }

    public static synchronized boolean hasPendingLogs(Context context) {
        return load(context).length() > 0;
    }

    /**
     * Takes up to count records out of the store (oldest first), only those of the given day when
     * a date is given. With keep the records stay in the store.
     */
    public static synchronized JSONArray readLogs(Context context, int count, boolean keep, Date day) {
        JSONArray logs = load(context);
        JSONArray taken = new JSONArray();
        JSONArray rest = new JSONArray();
        String dayText = day == null ? null : new SimpleDateFormat("yyyyMMdd", Locale.US).format(day);
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.optJSONObject(i);
            // The day matches when "time" starts with yyyyMMdd. A count of 0 or less takes
            // nothing.
            boolean match = log != null && taken.length() < count
                    && (dayText == null || log.optString("time", "").startsWith(dayText));
            if (match) {
                taken.put(log);
                if (keep) {
                    rest.put(log);
                }
            } else if (log != null) {
                // Entries that are not JSON objects are dropped when the store is rewritten.
                rest.put(log);
            }
        }
        store(context, rest);
        return taken;
    }

    /** Takes out the records whose result code the upload config wants at once. */
    public static synchronized JSONArray readForcedLogs(Context context) {
        JSONArray logs = load(context);
        JSONArray taken = new JSONArray();
        JSONArray rest = new JSONArray();
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.optJSONObject(i);
            if (log == null) {
                continue;
            }
            String code = log.optString("resultCode");
            if (!TextUtils.isEmpty(forcedCodes) && !TextUtils.isEmpty(code)
                    && ("," + forcedCodes + ",").contains("," + code + ",")) {
                taken.put(log);
            } else {
                rest.put(log);
            }
        }
        store(context, rest);
        return taken;
    }

    /** Puts records whose upload failed back in front of the store. */
    public static synchronized void restoreLogs(Context context, JSONArray restored) {
        if (restored == null) {
            return;
        }
        JSONArray logs = load(context);
        JSONArray all = new JSONArray();
        for (int i = 0; i < restored.length(); i++) {
            all.put(restored.opt(i));
        }
        // Restored records are always kept in full, and the waiting ones fill only up to 100.
        for (int i = 0; i < logs.length() && all.length() < MAX_LOGS; i++) {
            all.put(logs.opt(i));
        }
        store(context, all);
    }

    /** How many more records may go over the mobile network today. */
    public static int getMobileUploadQuota(Context context) {
        // On a new day the full limit applies, and any count left from an earlier day is ignored.
        if (!today().equals(Prefs.getString(context, KEY_MOBILE_DAY, ""))) {
            return mobileDailyLimit;
        }
        // The result is clamped at 0. For example, with a limit of 10 and 12 already sent, the
        // quota is 0.
        return Math.max(0, mobileDailyLimit - (int) Prefs.getLong(context, KEY_MOBILE_COUNT, 0));
    }

    public static void addMobileUploadCount(Context context, int count) {
        String day = today();
        // The count restarts when the day changes.
        long done = day.equals(Prefs.getString(context, KEY_MOBILE_DAY, "")) ? Prefs.getLong(context, KEY_MOBILE_COUNT, 0) : 0;
        Prefs.putString(context, KEY_MOBILE_DAY, day);
        Prefs.putLong(context, KEY_MOBILE_COUNT, done + count);
    }

    /** Keeps the upload config the server sent (JSON: mobileLimit, forceCodes). */
    public static void saveUploadConfig(Context context, String config) {
        if (!TextUtils.isEmpty(config)) {
            Prefs.putString(context, KEY_CONFIG, config);
        }
    }

    /** Reads the kept upload config into the rules. */
    public static void loadUploadConfig(Context context) throws org.json.JSONException {
        // A malformed stored config throws here and leaves the rules as they were.
        String config = Prefs.getString(context, KEY_CONFIG, null);
        if (TextUtils.isEmpty(config)) {
            return;
        }
        JSONObject json = new JSONObject(config);
        // A missing field keeps its current value. The rules are static, so they apply
        // process-wide.
        mobileDailyLimit = json.optInt("mobileLimit", mobileDailyLimit);
        forcedCodes = json.optString("forceCodes", forcedCodes);
    }
}
