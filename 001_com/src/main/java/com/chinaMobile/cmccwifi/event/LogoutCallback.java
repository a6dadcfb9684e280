/*
 * Two no-argument callbacks reporting whether a logout failed or succeeded.
 */
package com.chinamobile.cmccwifi.event;

public interface LogoutCallback {
   void logoutFailed();
   void logoutSuccess();
}
