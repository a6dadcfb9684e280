package com.iflytek.base.speech.interfaces;

/**
 * Playback events of one text-to-speech request.
 */
public interface ISynthesizerListener {

	void onPlayBeginCallBack();

	void onProgressCallBack(int progress);

	void onPlayPauseCallBack();

	void onPlayResumeCallBack();

	void onInterruptedCallback();

	void onPlayCompletedCallBack(int error);
}
