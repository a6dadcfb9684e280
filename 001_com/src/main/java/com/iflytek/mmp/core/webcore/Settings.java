/*
 * Holds process-wide static flags: tel-number parsing (off by default), back-key listening (on by
 * default), and log enabling, which is passed through to DebugLog.
 */
package com.iflytek.mmp.core.webcore;

import com.iflytek.common.log.DebugLog;

public class Settings {
	private static boolean isParseTelNumber = false;
	private static boolean listenBackKeyEvent = true;

	public static boolean isListenBackKeyEvent() {
		return listenBackKeyEvent;
	}

	public static boolean isLogEnabled() {
		return DebugLog.isLogEnabled();
	}

	public static boolean isParseTelNumber() {
		return isParseTelNumber;
	}

	public static void setListenBackKeyEvent(boolean listenBackKeyEvent) {
		Settings.listenBackKeyEvent = listenBackKeyEvent;
	}

	/**
	 * Changes DebugLog's global switch, so it affects every caller that logs through DebugLog.
	 */
	public static void setLogEnabled(boolean isEnabled) {
		DebugLog.setLogEnabled(isEnabled);
	}

	public static void setParseTelNumber(boolean isParseTelNumber) {
		Settings.isParseTelNumber = isParseTelNumber;
	}
}
