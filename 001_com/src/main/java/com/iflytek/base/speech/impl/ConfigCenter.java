package com.iflytek.base.speech.impl;

import android.content.Context;
import android.content.Intent;

import com.iflytek.yd.speech.msc.interfaces.MscType;
import com.iflytek.yd.util.ISettings;

/**
 * Settings of the recognition sessions: app id and timeout of the cloud engine, and the scene,
 * action, entry and audio flags of the current session.
 */
public final class ConfigCenter {

    /** Sample rate of the recorded audio. */
    public static final int SAMPLE_RATE = 16000;

    private static ConfigCenter instance;
    /**
     * Shared by all callers; the last value set wins.
     */
    private static TtsParams ttsParams;

    private final Context context;
    private String appId;
    private int timeout = 10000;
    private int audioFlags;
    private String entry;
    private String action;
    private String category;
    private Intent intent;

    private ConfigCenter(Context context) {
        this.context = context;
    }

    public static synchronized ConfigCenter getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no activity. Only the first
            // call's context is used.
            instance = new ConfigCenter(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void setTtsParams(TtsParams params) {
        ttsParams = params;
    }

    public static synchronized TtsParams getTtsParams() {
        return ttsParams;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Parameters of the cloud engine: "appid=..,timeout=..". */
    public String getMscParams() {
        // For example "appid=abc,timeout=10000". A null app id appears as the text "null".
        return "appid=" + appId + ",timeout=" + timeout;
    }

    /**
     * The same two values as getMscParams, given separately.
     */
    public String getInitParam() {
        return "appid=" + appId;
    }

    public String getInitOption() {
        return "timeout=" + timeout;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    /**
     * The engine is prepared ahead only for scenes it knows; a free-text scene starts cold.
     */
    public boolean shouldPrepare(String scene) {
        // A null scene is never prepared.
        return scene != null && getMscType(scene) != MscType.other;
    }

    /** Unknown or missing scenes are "other". */
    public MscType getMscType(String scene) {
        // Null is checked first because valueOf throws NullPointerException on it.
        if (scene == null) {
            return MscType.other;
        }
        try {
            // Matches the enum constant name exactly, case included; any other text falls back to
            // other.
            return MscType.valueOf(scene);
        } catch (IllegalArgumentException e) {
            return MscType.other;
        }
    }

    /** 0: send all audio to the engine; 1: only the detected speech. */
    public int getAudioFlags() {
        return audioFlags;
    }

    public void setAudioFlags(int audioFlags) {
        this.audioFlags = audioFlags;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Backed by the preferences file "speech_settings_msc".
     */
    public ISettings getSettings() {
        return (ISettings) SettingsStore.get(context, "msc");
    }
}
