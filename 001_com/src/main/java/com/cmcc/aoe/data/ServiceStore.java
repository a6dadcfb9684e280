package com.cmcc.aoe.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The apps on the phone that carry the AOE push service, first the one in use.
 */
public class ServiceStore {

    private static ServiceStore instance;
    private final SharedPreferences sp;
    private final PackageRecordDao appContextDao;

    private ServiceStore(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("aoe_services", Context.MODE_PRIVATE);
        appContextDao = PackageRecordDao.getInstance(context);
    }

    public static synchronized ServiceStore getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceStore(context);
        }
        return instance;
    }

    /**
     * Parsed again on each call. A bad entry ends the parse, and the services read before it are
     * returned.
     */
    public synchronized List<ServiceInfo> getServices() {
        List<ServiceInfo> list = new ArrayList<ServiceInfo>();
        try {
            JSONArray a = new JSONArray(sp.getString("services", "[]"));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                list.add(new ServiceInfo(o.optString("appName", null), o.optString("packageName", null),
                        o.optString("version", null)));
            }
        } catch (Exception e) {
            // empty
        }
        return list;
    }

    private void save(List<ServiceInfo> list) {
        JSONArray a = new JSONArray();
        try {
            for (ServiceInfo s : list) {
                JSONObject o = new JSONObject();
                o.put("appName", s.appName);
                o.put("packageName", s.packageName);
                o.put("version", s.version);
                a.put(o);
            }
        } catch (Exception e) {
            return;
        }
        sp.edit().putString("services", a.toString()).commit();
    }

    public synchronized ServiceInfo getService(String packageName) {
        for (ServiceInfo s : getServices()) {
            // A null package name matches nothing.
            if (packageName != null && packageName.equals(s.packageName)) {
                return s;
            }
        }
        return null;
    }

    /**
     * The service for an app id: the one of the app's own package when its package record names
     * it, else the service in use (the first).
     */
    public synchronized ServiceInfo findAppInfo(String appId) {
        // A null lookup or no record falls through to the first service.
        PackageRecord record = appContextDao == null ? null : appContextDao.findByAppId(appId);
        if (record != null && record.packageName != null) {
            // A record whose package carries no stored service also falls through.
            ServiceInfo own = getService(record.packageName);
            if (own != null) {
                return own;
            }
        }
        List<ServiceInfo> services = getServices();
        // null when no service is stored.
        return services.isEmpty() ? null : services.get(0);
    }

    public synchronized void addService(ServiceInfo info) {
        List<ServiceInfo> list = getServices();
        // A known package is replaced in place, so the service in use keeps first place. A new one
        // goes last.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).packageName.equals(info.packageName)) {
                list.set(i, info);
                save(list);
                return;
            }
        }
        list.add(info);
        save(list);
    }

    public synchronized void removeService(String packageName) {
        List<ServiceInfo> kept = new ArrayList<ServiceInfo>();
        for (ServiceInfo s : getServices()) {
            // A null package name removes nothing.
            if (packageName == null || !packageName.equals(s.packageName)) {
                kept.add(s);
            }
        }
        save(kept);
    }
}
