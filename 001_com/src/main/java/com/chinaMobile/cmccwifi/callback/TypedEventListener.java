/*
 * Declares a callback passing a base type, SessionInfo request, response, parameter and success
 * flag.
 */
package com.chinamobile.cmccwifi.callback;

import com.chinamobile.cmccwifi.response.SessionInfo;

public interface TypedEventListener {
	public void onTypedEvent(String baseType,SessionInfo request, Object response,
			Object param, boolean ok);
}
