/*
 * Declares one callback receiving the application, status, reason, header map, body text and a
 * parsed PortalResponseObj.
 */
package com.chinamobile.cmccwifi.callback;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;

import java.util.Map;

public interface PortalResponseListener {
	public void onPortalResponse(CMCCApplication app, int status, String reason, Map<String, String> headers,
			String body, PortalResponseObj obj);
}
