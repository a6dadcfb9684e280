package com.qihoo360.mobilesafe.cloudsafe.utils;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * To used as sort method param, it sorts List<ScanResult> in the descend way,
 * which has high TX power comes first
 */

@SuppressWarnings("rawtypes")
class WifiLevelComparator implements Comparator { 
	
	public int compareByLevel(ScanResult lhs, ScanResult rhs) {
		// Returns a negative value when lhs is stronger, so stronger signals sort first; for
		// example, -40 comes before -70.
		return rhs.level - lhs.level;
	}

	@Override
	public int compare(Object a, Object b) {
		return compareByLevel((ScanResult) a, (ScanResult) b);
	}
}
