package com.iflytek.viafly.webapp;

import com.iflytek.base.speech.factory.SpeechFactory;

/**
 * The voice session of the web app: whether speech works offline, and release of the speech
 * engines when the web app closes.
 */
public final class VoiceSession {

	private static VoiceSession instance;

	private boolean offline;

	private VoiceSession() {
	}

	public static synchronized VoiceSession getInstance() {
		if (instance == null) {
			instance = new VoiceSession();
		}
		return instance;
	}

	public boolean isOffline() {
		return offline;
	}

	/**
	 * Only stores the flag. Setting it starts, stops or switches nothing here.
	 */
	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public void release() {
		SpeechFactory.release();
	}
}
