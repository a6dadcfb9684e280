package com.ixtetor.wifi.update;

import com.ixtetor.wifi.utility.ACNLog;

/**
 * An updatable module as installed: its name, version and file.
 */
public class ACNModuleInfo {
	private static final String TAG = "ACNModuleInfo";

	private String name;
	private String version;
	private String path;

	public ACNModuleInfo(String name, String version, String path) {
		this.name = name;
		this.version = version;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Writes at debug level; null fields print as "null".
	 */
	public void dump() {
		ACNLog.d(TAG, "Module: " + name + " version: " + version + " path: " + path);
	}
}
