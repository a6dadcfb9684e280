package com.iflytek.base.speech.impl;

import java.io.ByteArrayOutputStream;

/**
 * Keeps a copy of the recorded audio of the current session while capture is on (for checking
 * what the recognizer heard).
 */
public final class AudioUtils {

    private static ByteArrayOutputStream captured;
    private static int source;

    private AudioUtils() {
    }

    /**
     * Each start discards any earlier capture and begins an empty one.
     */
    public static synchronized void startCapture(int audioSource) {
        source = audioSource;
        captured = new ByteArrayOutputStream();
    }

    /**
     * Data arriving while capture is off is ignored.
     */
    public static synchronized void capture(byte[] data) {
        if (captured != null && data != null) {
            captured.write(data, 0, data.length);
        }
    }

    /**
     * The captured audio is dropped here, so read it with getCaptured before stopping.
     */
    public static synchronized void stopCapture() {
        captured = null;
    }

    public static synchronized byte[] getCaptured() {
        return captured == null ? null : captured.toByteArray();
    }

    public static synchronized int getSource() {
        return source;
    }
}
