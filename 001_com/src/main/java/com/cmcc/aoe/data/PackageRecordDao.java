package com.cmcc.aoe.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The apps registered for push, kept as a JSON list in preferences.
 */
public class PackageRecordDao {

    private static PackageRecordDao instance;
    private final SharedPreferences sp;

    private PackageRecordDao(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("aoe_package_records", Context.MODE_PRIVATE);
    }

    public static synchronized PackageRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new PackageRecordDao(context);
        }
        return instance;
    }

    /**
     * Every call parses the stored JSON again and returns fresh objects, so changing a returned
     * record changes nothing stored. A bad entry ends the parse, and the records read before it
     * are returned.
     */
    private List<PackageRecord> load() {
        List<PackageRecord> list = new ArrayList<PackageRecord>();
        try {
            JSONArray a = new JSONArray(sp.getString("records", "[]"));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                // optString with a null fallback turns absent fields back into null.
                PackageRecord r = new PackageRecord(o.optString("appName", null), o.optString("packageName", null));
                r.key = o.optString("key", null);
                r.appId = o.optString("appId", null);
                r.token = o.optString("token", null);
                list.add(r);
            }
        } catch (Exception e) {
            // empty
        }
        return list;
    }

    private void save(List<PackageRecord> list) {
        JSONArray a = new JSONArray();
        try {
            for (PackageRecord r : list) {
                JSONObject o = new JSONObject();
                o.put("appName", r.appName);
                o.put("packageName", r.packageName);
                // Putting a null value removes the name, so null fields are stored as absent and
                // load() reads them back as null.
                o.put("key", r.key);
                o.put("appId", r.appId);
                o.put("token", r.token);
                a.put(o);
            }
        } catch (Exception e) {
            return;
        }
        // commit writes at once, so the next load() sees this list.
        sp.edit().putString("records", a.toString()).commit();
    }

    private static boolean same(String a, String b) {
        // Null never matches, not even null.
        return a != null && a.equals(b);
    }

    public synchronized PackageRecord findByPackage(String packageName) {
        // The first match in stored order wins when duplicates exist.
        for (PackageRecord r : load()) {
            if (same(r.packageName, packageName)) {
                return r;
            }
        }
        return null;
    }

    public synchronized PackageRecord findByAppId(String appId) {
        for (PackageRecord r : load()) {
            // A record matches on its app id or its key. In this method and findApp the result
            // depends only on list order.
            if (same(r.appId, appId) || same(r.key, appId)) {
                return r;
            }
        }
        return null;
    }

    /** The record stored under a push key. */
    public synchronized PackageRecord findApp(String key) {
        for (PackageRecord r : load()) {
            if (same(r.key, key) || same(r.appId, key)) {
                return r;
            }
        }
        return null;
    }

    public synchronized void insert(PackageRecord record) {
        List<PackageRecord> list = load();
        // No duplicate check: a second insert of the same package, key or app id adds another
        // record.
        list.add(record);
        save(list);
    }

    public synchronized void insertApp(PackageRecord record) {
        insert(record);
    }

    /** Replaces the record of the same key (or app id). */
    public synchronized void updateApp(PackageRecord record) {
        List<PackageRecord> list = load();
        for (int i = 0; i < list.size(); i++) {
            PackageRecord r = list.get(i);
            // Every matching record is replaced, not just the first. When none match, nothing is
            // added and the list is written back unchanged.
            if ((record.key != null && same(r.key, record.key)) || (record.appId != null && same(r.appId, record.appId))) {
                list.set(i, record);
            }
        }
        save(list);
    }

    public synchronized void deleteByPackage(String packageName) {
        List<PackageRecord> list = load();
        List<PackageRecord> kept = new ArrayList<PackageRecord>();
        for (PackageRecord r : list) {
            // A null package name removes nothing, and records without a package are always kept.
            if (!same(r.packageName, packageName)) {
                kept.add(r);
            }
        }
        save(kept);
    }
}
