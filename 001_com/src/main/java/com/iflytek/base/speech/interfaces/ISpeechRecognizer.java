package com.iflytek.base.speech.interfaces;

import android.content.Intent;

/**
 * Speech recognition: start, stop (wait for the result) or abort a session for a listener, or
 * understand a typed text. Intent extras: web_scene, web_action, local_scene, speech_entry,
 * engine_type; for text: search_text, search_entry.
 */
public interface ISpeechRecognizer {

	void startRecognize(Intent intent, IRecognizerListener listener);

	void stopRecognize(IRecognizerListener listener);

	void abortRecognize(IRecognizerListener listener);

	void understandText(Intent intent, IRecognizerListener listener);

	boolean isRecognizing(IRecognizerListener listener);
}
