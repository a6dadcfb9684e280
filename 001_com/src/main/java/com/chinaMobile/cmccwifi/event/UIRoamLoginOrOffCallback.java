/*
 * Declares the same two failure and success methods as RoamLoginOrLogOffCallback, as a separate
 * type.
 */
package com.chinamobile.cmccwifi.event;

public interface UIRoamLoginOrOffCallback {
    void roamLoginOrOffFailed();
    void roamLoginOrOffSuccess();
}
