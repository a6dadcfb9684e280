package com.chinamobile.cmccwifi.manager;

/**
 * Something that holds the loaded settings (the manager).
 */
public interface PerferceHolder {
	/**
	 * Returns the settings that the implementing holder has loaded.
	 */
	PerferceConfiger getMperferce();
}
