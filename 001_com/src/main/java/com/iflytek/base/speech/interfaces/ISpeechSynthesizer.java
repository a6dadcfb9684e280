package com.iflytek.base.speech.interfaces;

import android.os.Bundle;

/**
 * Text to speech: speak a text for a listener and pause, resume or stop it. Only the listener of
 * the current text may pause, resume or stop it (-1 otherwise).
 * params: "engine" (local, cloud), "role", "speed", "pitch", "volume" (0-100), "audio_type",
 * "engine_type", "timeout".
 */
public interface ISpeechSynthesizer {

	void speak(String text, Bundle params, ISynthesizerListener listener);

	boolean isSpeaking(ISynthesizerListener listener);

	int pauseSpeak(ISynthesizerListener listener);

	int resumeSpeak(ISynthesizerListener listener);

	int stopSpeak(ISynthesizerListener listener);
}
