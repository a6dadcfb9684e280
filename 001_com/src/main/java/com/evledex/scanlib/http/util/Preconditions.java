/*
 * Provides argument checks that throw IllegalArgumentException with the given label plus a fixed
 * suffix. Every method except checkArgument returns the checked value, so a check can be written
 * inside an assignment.
 */
package com.evledex.scanlib.http.util;

public class Preconditions {
	
	/**
	 * 判断是不是负数
	 */
	public static int checkNotNegative(final int n, final String message) {
		// Zero passes; for n = -1 with message "count", the exception text is "count may not be
		// negative".
		if (n < 0) {
			throw new IllegalArgumentException(message + " may not be negative");
		} else {
			return n;
		}
	}
	
	/**
	 * 判断字符串是不是空
	 */
	public static <T extends CharSequence> T checkNotBlank(final T reference, final String message) {
		// Null is reported apart from blank; whether a sequence counts as blank is decided by
		// TextUtils2.isBlank.
		if (reference == null) {
			throw new IllegalArgumentException(message + " may not be null");
		} else if (TextUtils2.isBlank(reference)) {
			throw new IllegalArgumentException(message + " may not be blank");
		}
		return reference;
	}
	
	/**
	 * 判断对象是不是空
	 */
	public static <T> T checkNotNull(final T reference, final String message) {
		if (reference == null) {
			throw new IllegalArgumentException(message + " may not be null");
		} else {
			return reference;
		}
	}
	
	/**
	 * Unlike the other checks, this one uses the message as given, with no suffix.
	 */
	public static void checkArgument(final boolean expression, final String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}
}
