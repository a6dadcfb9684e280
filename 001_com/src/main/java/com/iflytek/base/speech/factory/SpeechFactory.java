/*
 * Sets up a shared speech environment once and hands every caller the same recognizer and
 * synthesizer. Each public method is synchronized on the class and runs initAll first. initAll
 * uses a null mEnv as its only guard, then initializes configuration, attaches the environment,
 * copies its app id into ConfigCenter, initializes the recognizer and fetches the synthesizer.
 */
package com.iflytek.base.speech.factory;

import android.content.Context;

import com.iflytek.base.speech.impl.SpeechRecognizer;
import com.iflytek.base.speech.impl.SpeechSynthesizer;
import com.iflytek.base.speech.interfaces.ISpeechRecognizer;
import com.iflytek.base.speech.interfaces.ISpeechSynthesizer;

import com.iflytek.base.speech.impl.ConfigCenter;
import com.iflytek.common.util.ConfigManager;
import com.iflytek.common.telephony.impl.Environment;
import com.iflytek.common.log.LogUtil;

public class SpeechFactory {
	private static SpeechRecognizer mReco = null;
	private static SpeechSynthesizer mTts = null;
	private static Environment mEnv = null;
	public synchronized static ISpeechRecognizer createSpeechRecognizer(
			Context context) {
		initAll(context);
		return mReco;
	}

	public synchronized static ISpeechSynthesizer createSpeechSynthesizer(
			Context context) {
		initAll(context);
		return mTts;
	}

	public synchronized static void setSpeechConfig(Context context,
			String appId, int timeout) {
		initAll(context);
		ConfigCenter cc = ConfigCenter.getInstance(context
				.getApplicationContext());
		// Replaces the app id that initAll copied from the environment during first setup.
		cc.setAppId(appId);
		cc.setTimeout(timeout);
	}

	public synchronized static void release() {
	}

	private static void initAll(Context context) {
		// Runs on every call, not only the first, so debug logging is switched off again each
		// time.
		LogUtil.setDebugMode(false);
		if (mEnv == null) {
			ConfigManager.init(context);
			mEnv = Environment.getInstance(context.getApplicationContext());
			ConfigCenter configCenter = ConfigCenter.getInstance(context
					.getApplicationContext());
			mEnv.attach(context.getResources().getConfiguration(),
					context);
			configCenter.setAppId(mEnv.getAppId());
			mReco = SpeechRecognizer.getInstance(context
					.getApplicationContext());
			mReco.initialize();
			mTts = SpeechSynthesizer.getInstance(context
					.getApplicationContext());
		}

	}

}
