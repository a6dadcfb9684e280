/*
 * Declares a callback receiving an event name, response header, response, parameter and success
 * flag.
 */
package com.chinamobile.cmccwifi.callback;

import com.chinamobile.cmccwifi.response.ResponseHeader;

public interface EventListener {
	public void onEvent(String name, ResponseHeader request, Object response,
			Object param, boolean ok);
	
}
