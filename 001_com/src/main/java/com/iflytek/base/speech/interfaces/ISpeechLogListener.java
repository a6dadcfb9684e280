package com.iflytek.base.speech.interfaces;

/**
 * Receives the statistics events of recognition and synthesis sessions.
 */
public interface ISpeechLogListener {

	void logSessionStart(int engineType, String webFocus, String localFocus, String entry);

	void logBeginRecord();

	void logEndRecord();

	void logResult(RecognizerResult result, String sessionId);

	void logError(int errorCode, String sessionId);

	void logBegingTts(String engine, int textLength);

	void logEndTts(String engine, int error, String sessionId);
}
