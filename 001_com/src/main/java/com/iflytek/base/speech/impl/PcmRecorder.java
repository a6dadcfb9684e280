package com.iflytek.base.speech.impl;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.iflytek.common.log.LogUtil;

/**
 * Records 16-bit mono PCM from the microphone on its own thread and hands every buffer to the
 * listener with the milliseconds since recording began. Creating it throws when the microphone
 * cannot be opened.
 */
public class PcmRecorder {

    private static final String TAG = "SPEECH_PcmRecorder";

    public interface PcmRecordListener {
        void onRecordData(byte[] dataBuffer, int length, long timeMillisecond);
    }

    private final int audioSource = MediaRecorder.AudioSource.MIC;
    private final AudioRecord audioRecord;
    private final int bufferSize;
    private volatile PcmRecordListener listener;
    private volatile boolean recording;
    private Thread readThread;

    public PcmRecorder(Context context, int sampleRate) {
        int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Each read is at least 0.1 s of audio: 16000 / 10 * 2 = 3200 bytes of 16-bit mono at 16
        // kHz.
        bufferSize = Math.max(min, sampleRate / 10 * 2);
        // The record buffer holds four reads, which gives the read thread slack.
        audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 4);
        // The failed recorder is released before throwing so its native resources are not left
        // open.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IllegalStateException("AudioRecord not initialized");
        }
    }

    public void setListener(PcmRecordListener listener) {
        this.listener = listener;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public synchronized void startRecording() {
        // A second start while recording does nothing.
        if (recording) {
            return;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "startRecording fail", e);
            return;
        }
        recording = true;
        // Times are taken from the monotonic clock, starting just after recording begins.
        final long start = SystemClock.elapsedRealtime();
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // Zero and error codes are skipped, and reading goes on until recording is
                    // cleared.
                    if (read <= 0) {
                        continue;
                    }
                    // A fresh array is made for each call because buffer is reused by the next
                    // read, so listeners may keep the data.
                    byte[] data = new byte[read];
                    System.arraycopy(buffer, 0, data, 0, read);
                    // Read once into a local, so a setListener(null) between the check and the
                    // call cannot lead to a null call.
                    PcmRecordListener l = listener;
                    if (l != null) {
                        l.onRecordData(data, read, SystemClock.elapsedRealtime() - start);
                    }
                }
            }
        }, "PcmRecorder");
        readThread.start();
    }

    public boolean isRecording() {
        return recording;
    }

    /** Ends the recording; the data already read is still handed on. */
    public void endRecording() {
        stopRecording();
    }

    public synchronized void stopRecording() {
        if (!recording) {
            return;
        }
        // Clearing the flag before stop lets the read thread leave its loop.
        recording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "stopRecording fail", e);
        }
    }

    public synchronized void release() {
        // The recorder cannot be started again after this.
        stopRecording();
        audioRecord.release();
    }
}
