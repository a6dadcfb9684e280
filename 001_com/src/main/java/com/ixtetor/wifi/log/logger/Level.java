package com.ixtetor.wifi.log.logger;

import android.util.Log;

/**
 * The levels the SDK logs at, from ALL (everything) to OFF (nothing).
 */
public class Level extends Priority {

	/**
	 * OFF maps to Log.ASSERT, the highest Android priority, and ALL to Log.VERBOSE, the lowest;
	 * the levels between keep the same order.
	 */
	public final static Level OFF = new Level(OFF_INT, "OFF", Log.ASSERT);
	public final static Level ERROR = new Level(ERROR_INT, "ERROR", Log.ERROR);
	public final static Level WARN = new Level(WARN_INT, "WARN", Log.WARN);
	public final static Level INFO = new Level(INFO_INT, "INFO", Log.INFO);
	public final static Level DEBUG = new Level(DEBUG_INT, "DEBUG", Log.DEBUG);
	public final static Level ALL = new Level(ALL_INT, "ALL", Log.VERBOSE);

	protected Level(int level, String levelStr, int androidPriority) {
		super(level, levelStr, androidPriority);
	}
}
