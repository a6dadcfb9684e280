/*
 * Receives a scan result so an implementing view can refresh.
 */
package com.chinamobile.cmccwifi.newui;

import com.chinamobile.cmccwifi.datamodule.MScanResultModule;

public interface LoginViewUpdateView {
	public void updateView(MScanResultModule scanResult);
}
