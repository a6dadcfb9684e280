package com.ixtetor.wifi.log.logger;

/**
 * Severity of a log event: an ordered int level with its name and the android.util.Log priority it
 * is written at.
 */
public class Priority {

	/**
	 * OFF and ALL sit at the int extremes, so every named level orders strictly between them; the
	 * named levels are 10000 apart.
	 */
	public final static int OFF_INT = Integer.MAX_VALUE;
	public final static int ERROR_INT = 40000;
	public final static int WARN_INT = 30000;
	public final static int INFO_INT = 20000;
	public final static int DEBUG_INT = 10000;
	public final static int ALL_INT = Integer.MIN_VALUE;

	transient int level;
	transient String levelStr;
	transient int androidPriority;

	protected Priority(int level, String levelStr, int androidPriority) {
		this.level = level;
		this.levelStr = levelStr;
		this.androidPriority = androidPriority;
	}

	public final int getAndroidPriority() {
		return androidPriority;
	}

	@Override
	public final String toString() {
		// Gives the level name, e.g. "WARN", not its int value.
		return levelStr;
	}
}
