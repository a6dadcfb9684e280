package com.iflytek.viafly.webapp;

import android.content.Context;

import com.iflytek.viafly.log.LogManager;

/**
 * Usage statistics of the web app: start marks when it was opened; stop records one "use" entry
 * (opening time, minutes used as its audit field) in the operation log.
 */
public final class StatisticsManager {

	static final String OP_USE = "webapp_use";

	private static StatisticsManager instance;

	private final Context context;
	private long startTime;

	private StatisticsManager(Context context) {
		this.context = context;
	}

	public static synchronized StatisticsManager getInstance(Context context) {
		if (instance == null) {
			instance = new StatisticsManager(context.getApplicationContext());
		}
		return instance;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * startTime 0 means not started. A stop without a start, or a second stop, records nothing.
	 */
	public void stop() {
		if (startTime == 0) {
			return;
		}
		// Whole minutes, rounded down: 119 s gives 1, and anything under 60 s gives 0.
		long minutes = (System.currentTimeMillis() - startTime) / 60000;
		LogManager.getLogger(context).record(OP_USE, startTime, String.valueOf(minutes));
		startTime = 0;
	}
}
