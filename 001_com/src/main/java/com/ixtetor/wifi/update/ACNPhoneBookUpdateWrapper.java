package com.ixtetor.wifi.update;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.AppConstants;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

/**
 * The phone book database (roamingpb.dat) as an updatable module.
 */
public class ACNPhoneBookUpdateWrapper extends ACNFileModule {

	@Override
	public ACNModuleInfo getModuleInfo() throws ACNOperationException {
		// Without a context the database path cannot be built, so the failure is reported as an
		// uninitialized library.
		if (IxtetorWifiRoaming.sharedInstance().getContext() == null) {
			throw new ACNOperationException(IxtetorWifiRoaming.ERR_LIB_UNINITIALIZED, "Ixtetor Lib Uninitialized");
		}
		return new ACNModuleInfo(AppConstants.DEFAULT_PHONEBOOK_FILE_ID,
				ACNModules.getInstance().getPhoneBookVersion().toString(),
				IxtetorWifiRoaming.sharedInstance().getContext()
						.getDatabasePath(AppConstants.DEFAULT_PHONEBOOK_FILE_NAME).getAbsolutePath());
	}

	@Override
	protected void onUpdated(ACNModuleUpdateInfo ui) {
		ACNModules.getInstance().setPhoneBookVersion(Version.parseVersion(ui.getNewVersion()));
	}
}
