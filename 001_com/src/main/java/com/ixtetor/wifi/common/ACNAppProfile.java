package com.ixtetor.wifi.common;

import com.ixtetor.wifi.database.ACNConfigDb;

/**
 * Application-wide values the SDK takes from its configuration database.
 */
public class ACNAppProfile {

	/** Where login QoS records are reported (config key QoSLoginURL). */
	public static String getQoSLoginURL() {
		// Nothing is cached; each call asks ACNConfigDb again.
		return ACNConfigDb.getInstance().getValueForKey(ACNConfigDb.CONFIG_KEY_QOS_LOGIN_URL);
	}

	/** Where logoff QoS records are reported (config key QoSLogoffURL). */
	public static String getQoSLogoffURL() {
		return ACNConfigDb.getInstance().getValueForKey(ACNConfigDb.CONFIG_KEY_QOS_LOGOFF_URL);
	}
}
