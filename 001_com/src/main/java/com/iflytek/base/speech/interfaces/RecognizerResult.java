package com.iflytek.base.speech.interfaces;

/**
 * One recognition candidate: the recognized text, its confidence, the scene (focus) it was
 * recognized in, the engine's raw content and the engine session id.
 */
public class RecognizerResult {

	public String text;
	public int confidence;
	public String focus;
	public String content;
	/**
	 * Not set by the constructors; set afterwards with setSessionId.
	 */
	private String sessionId;

	public RecognizerResult() {
	}

	public RecognizerResult(String text, int confidence, String focus, String content) {
		this.text = text;
		this.confidence = confidence;
		this.focus = focus;
		this.content = content;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public String toString() {
		return "RecognizerResult [text=" + text + ", confidence=" + confidence + ", focus=" + focus + "]";
	}
}
