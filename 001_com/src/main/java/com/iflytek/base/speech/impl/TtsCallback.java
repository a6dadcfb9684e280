package com.iflytek.base.speech.impl;

/**
 * Takes the synthesized audio instead of the player.
 */
public interface TtsCallback {

    void onAudio(byte[] audio, int length);
}
