package com.iflytek.base.speech.interfaces;

import java.util.List;

/**
 * Events of one recognition session. A session ends with exactly one onResults or onError.
 */
public interface IRecognizerListener {

	void onBeginningOfSpeech();

	void onEndOfSpeech();

	void onVolumeChanged(int volume);

	void onBufferReceived(byte[] buffer);

	void onPartialResults(List<RecognizerResult> results);

	void onResults(List<RecognizerResult> results);

	void onSearchResults(List<RecognizerResult> results, int errorCode);

	void onError(int errorCode);
}
