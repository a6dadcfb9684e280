package com.ixtetor.wifi.update;

/**
 * A module the update manager can back up, update from a downloaded package and revert.
 */
public interface ACNUpdateableModule {

	/** Its installed name, version and file; throws when they cannot be read. */
	ACNModuleInfo getModuleInfo() throws ACNOperationException;

	/** Copies the installed file to ui's backup path. */
	boolean backup(ACNModuleUpdateInfo ui);

	/** Installs ui's update file; ACNUpdateManager.UPDATE_SUCCESS or UPDATE_FAILED. */
	int update(ACNModuleUpdateInfo ui);

	/** Puts the backup back in place. */
	boolean revert(ACNModuleUpdateInfo ui);
}
