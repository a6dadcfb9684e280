/*
 * Single callback, taking no arguments, for when the application is ready.
 */
package com.chinamobile.cmccwifi.event;

public interface IApplicationReadyListenter {

    public void onApplicationReady();

}
