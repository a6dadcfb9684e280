package com.chinamobile.cmccwifi.response;

/**
 * Result code and message of the portal's XML answer to a login.
 */
public class LoginXmlHandler extends PortalResultXmlHandler {
}
