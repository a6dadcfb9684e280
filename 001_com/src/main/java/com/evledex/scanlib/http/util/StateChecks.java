package com.evledex.scanlib.http.util;

/**
 * Simple state checks
 */
public class StateChecks {
	
	/**
	 * 判断类的内部状态
	 *
	 * @param expression
	 *            a boolean expression
	 * @param message
	 *            exception message
	 * @throws IllegalStateException
	 *             if <code>expression</code> is false
	 */
	public static void checkState(final boolean expression, final String message) {
		// Throws IllegalStateException rather than IllegalArgumentException, for a wrong object
		// state rather than a bad argument.
		if (!expression) {
			throw new IllegalStateException(message);
		}
	}
}
