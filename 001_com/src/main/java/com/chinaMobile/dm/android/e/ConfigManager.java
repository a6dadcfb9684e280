/*
 * Keeps the set of completed task keys in memory and mirrors it to a private SharedPreferences
 * string set. The in-memory set starts empty, so isTaskDone answers false for every key until
 * load() has copied the stored set in.
 */
package com.chinamobile.dm.android.e;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The download manager's settings: the keys of the tasks that have been completed (installed and
 * opened), kept in preferences.
 */
public class ConfigManager {
    private static final String PREFS = "dm_config";
    private static final String KEY_DONE = "done_tasks";
    private static ConfigManager instance;
    private final SharedPreferences prefs;
    private final Set<String> doneTasks = new HashSet<String>();

    private ConfigManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    /** Loads the settings. */
    public synchronized void load() {
        doneTasks.clear();
        // The stored set is copied into doneTasks rather than kept, because the set that
        // getStringSet returns must not be modified.
        doneTasks.addAll(prefs.getStringSet(KEY_DONE, new HashSet<String>()));
    }

    /** Marks a task as completed. */
    public synchronized void markTaskDone(String taskKey) {
        if (taskKey == null) {
            return;
        }
        doneTasks.add(taskKey);
        // A new copy is stored each time, so the preferences never hold the live set. Because the
        // stored set is rewritten from doneTasks alone, load() must run first; otherwise the store
        // is left holding only the keys marked since.
        prefs.edit().putStringSet(KEY_DONE, new HashSet<String>(doneTasks)).apply();
    }

    public synchronized boolean isTaskDone(String taskKey) {
        // A null key is never added, so it always gives false.
        return doneTasks.contains(taskKey);
    }
}
