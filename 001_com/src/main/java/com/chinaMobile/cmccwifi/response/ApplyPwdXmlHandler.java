package com.chinamobile.cmccwifi.response;

/**
 * Result code and message of the portal's XML answer to a password request.
 */
public class ApplyPwdXmlHandler extends PortalResultXmlHandler {
}
