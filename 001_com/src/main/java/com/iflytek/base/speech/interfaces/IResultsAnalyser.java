package com.iflytek.base.speech.interfaces;

import java.util.List;

/**
 * Turns the engine's result bytes into RecognizerResults.
 */
public interface IResultsAnalyser {

	void setMscFocus(String focus);

	/**
	 * Adds the parsed candidates to results and returns how many were added (0 when the bytes do
	 * not parse).
	 */
	int getMscResults(byte[] data, List<RecognizerResult> results);
}
