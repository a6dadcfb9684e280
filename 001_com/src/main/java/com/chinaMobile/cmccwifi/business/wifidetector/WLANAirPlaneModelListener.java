/*
 * Callback fired by DetectorWifiReceiver when airplane mode changes, carrying no state.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

public interface WLANAirPlaneModelListener {

    public void onAirPlaneModeChanger();

}
