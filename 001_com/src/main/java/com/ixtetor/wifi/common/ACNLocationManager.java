package com.ixtetor.wifi.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The newest last-known location of any enabled provider; null when none is known or allowed.
 */
public class ACNLocationManager {

	private final LocationManager mLocationManager;

	public ACNLocationManager(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastKnownLocation() {
		if (mLocationManager == null) {
			return null;
		}
		Location best = null;
		// Only enabled providers are asked. The newest fix by time wins, and on equal times the
		// first one found stays.
		for (String provider : mLocationManager.getProviders(true)) {
			try {
				Location l = mLocationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no location permission
			}
		}
		return best;
	}
}
