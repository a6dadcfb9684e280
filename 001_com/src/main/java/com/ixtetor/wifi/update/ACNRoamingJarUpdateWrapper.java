package com.ixtetor.wifi.update;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.AppConstants;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.io.File;

/**
 * The roaming implementation jar (roamingimpl.jar in the files directory) as an updatable module.
 */
public class ACNRoamingJarUpdateWrapper extends ACNFileModule {

	@Override
	public ACNModuleInfo getModuleInfo() throws ACNOperationException {
		if (IxtetorWifiRoaming.sharedInstance().getContext() == null) {
			throw new ACNOperationException(IxtetorWifiRoaming.ERR_LIB_UNINITIALIZED, "Ixtetor Lib Uninitialized");
		}
		// The jar lives in the files directory, whereas the phone book lives at the database path,
		// so backup and revert use different directories.
		return new ACNModuleInfo(AppConstants.DEFAULT_ROAMING_SDK_ID,
				ACNModules.getInstance().getRoamingSdkVersion().toString(),
				IxtetorWifiRoaming.sharedInstance().getFilesDir() + File.separator
						+ AppConstants.DEFAULT_ROAMING_SDK_NAME);
	}

	@Override
	protected void onUpdated(ACNModuleUpdateInfo ui) {
		ACNModules.getInstance().setRoamingSdkVersion(Version.parseVersion(ui.getNewVersion()));
	}
}
