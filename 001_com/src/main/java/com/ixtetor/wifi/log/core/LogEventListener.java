/*
 * Interface with no members, so implementing it requires no methods.
 */
package com.ixtetor.wifi.log.core;

public interface LogEventListener {

}
