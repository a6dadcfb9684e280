/*
 * Declares an event callback that also passes a subtype string alongside the success flag.
 */
package com.chinamobile.cmccwifi.callback;

import com.chinamobile.cmccwifi.response.ResponseHeader;

public interface ExtendedEventListener {
	public void onExtendedEvent(String name, ResponseHeader request, Object response,
			Object param, String subType, boolean ok);
}
