package com.chinamobile.cmccwifi.manager;

import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;

/**
 * Takes changed settings and stores them where the app keeps them (the application).
 */
public interface PerferceUpdater {
	/**
	 * Receives the changed settings as one key-value list to store.
	 */
	void updatePerferce(CMCCKeyValueList cmccKeyValueList);
}
