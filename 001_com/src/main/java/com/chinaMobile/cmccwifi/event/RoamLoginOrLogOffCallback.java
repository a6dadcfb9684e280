/*
 * Two no-argument callbacks for failure or success of a roam login or logoff.
 */
package com.chinamobile.cmccwifi.event;

public interface RoamLoginOrLogOffCallback {
    void roamLoginOrOffFailed();
    void roamLoginOrOffSuccess();
}
