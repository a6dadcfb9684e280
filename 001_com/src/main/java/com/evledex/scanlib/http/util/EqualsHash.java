/*
 * Provides helpers for equals and hashCode that accept null: hashes are folded in with a
 * multiplier of 37 and null counts as 0, and two nulls compare as equal.
 */
package com.evledex.scanlib.http.util;

public final class EqualsHash {
	
	public static int combineHash(final int hash, final int c){
		// For example, combineHash(17, 5) gives 17*37+5 = 634; int overflow wraps silently.
		return hash * 37 + c;
	}
	
	public static int appendHash(final int hash, final Object obj){
		return combineHash(hash, obj != null ? obj.hashCode() : 0);
	}
	
	
	public static boolean equalObjects(final Object obj1, final Object obj2){
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}
	
	/**
	 * Returns true only if both arrays are null, or if they have the same length and each element
	 * pair passes equalObjects; arrays nested as elements compare by identity.
	 */
	public static boolean equalArrays(final Object[] array1, final Object[] array2) {
		if (array1 == null) {
			return array2 == null;
		}
		if (array2 == null || array1.length != array2.length) {
			return false;
		}
		for (int i = 0; i < array1.length; i++) {
			if (!equalObjects(array1[i], array2[i])) {
				return false;
			}
		}
		return true;
	}
}
