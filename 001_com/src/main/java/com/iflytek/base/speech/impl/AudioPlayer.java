package com.iflytek.base.speech.impl;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Plays 16-bit mono PCM on the given audio stream.
 */
public class AudioPlayer {

    private final AudioTrack track;

    public AudioPlayer(Context context, int streamType, int sampleRate) {
        // The buffer is at least a fifth of the sample rate in bytes. At 16000 Hz that is 3200
        // bytes, which is 0.1 s of 16-bit mono.
        int min = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(streamType, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, sampleRate / 5), AudioTrack.MODE_STREAM);
    }

    public synchronized void write(int length, byte[] data) {
        // Writes are dropped silently when the track failed to initialize or data is null.
        if (track.getState() != AudioTrack.STATE_INITIALIZED || data == null) {
            return;
        }
        // Playback starts on the first write, and again on the first write after a pause or stop.
        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            track.play();
        }
        // The length is capped at the array size, so a larger length never reads past data.
        track.write(data, 0, Math.min(length, data.length));
    }

    public synchronized void pause() {
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            track.pause();
        }
    }

    public synchronized void stop() {
        if (track.getState() == AudioTrack.STATE_INITIALIZED
                && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            track.stop();
        }
    }

    /**
     * The track cannot be used after this.
     */
    public synchronized void release() {
        stop();
        track.release();
    }
}
