package com.iflytek.base.speech.impl;

/**
 * Parameters of a cloud synthesis request: voice, speed, pitch, volume (0-100).
 */
public class TtsParams {

    public String role;
    public int speed;
    public int pitch;
    public int volume;

    public TtsParams() {
    }

    /**
     * Copies the four values as they are now; later changes to config are not seen.
     */
    public TtsParams(SpeechConfig config) {
        role = config.getRole();
        speed = config.getSpeed();
        pitch = config.getPitch();
        volume = config.getVolume();
    }

    /**
     * "role=xiaoyan,speed=50,pitch=50,volume=50"
     */
    public String toParamString() {
        // A null role appears as the text "null".
        return "role=" + role + ",speed=" + speed + ",pitch=" + pitch + ",volume=" + volume;
    }
}
