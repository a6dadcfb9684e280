package com.iflytek.base.speech.impl;

import android.media.AudioManager;
import android.os.Bundle;

/**
 * Settings of one text to speech request, read from the params bundle; missing values keep their
 * defaults (local engine, voice xiaoyan, 50 for speed, pitch and volume, music stream, no timeout).
 */
public class SpeechConfig {

    private String engine = "local";
    private String role = "xiaoyan";
    private int speed = 50;
    private int pitch = 50;
    private int volume = 50;
    private int audioType = AudioManager.STREAM_MUSIC;
    private int engineType = 0;
    private int timeout = 0;
    private TtsCallback callback;

    public void setParams(Bundle params) {
        // A null bundle keeps every current value. Each key missing from the bundle keeps its own
        // value.
        if (params == null) {
            return;
        }
        // A key mapped to null also keeps the current value.
        engine = params.getString("engine", engine);
        role = params.getString("role", role);
        speed = params.getInt("speed", speed);
        pitch = params.getInt("pitch", pitch);
        volume = params.getInt("volume", volume);
        // An AudioManager stream type; the music stream is the default.
        audioType = params.getInt("audio_type", audioType);
        engineType = params.getInt("engine_type", engineType);
        timeout = params.getInt("timeout", timeout);
    }

    public String getEngine() {
        return engine;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getSpeed() {
        return speed;
    }

    public int getPitch() {
        return pitch;
    }

    public int getVolume() {
        return volume;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getEngineType() {
        return engineType;
    }

    public int getTimeout() {
        return timeout;
    }

    public TtsCallback getCallback() {
        return callback;
    }

    public void setCallback(TtsCallback callback) {
        this.callback = callback;
    }

    /**
     * Voices of the local engine and their codes.
     */
    public static final class Role {
        public static final int XIAOYAN = 3;
        public static final int XIAOYU = 4;

        private Role() {
        }

        /**
         * Any role other than exactly "xiaoyu", null included, maps to XIAOYAN (3).
         */
        public static int toCode(String role) {
            return "xiaoyu".equals(role) ? XIAOYU : XIAOYAN;
        }
    }
}
