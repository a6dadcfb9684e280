/*
 * Single callback passing a code, a response header, two untyped parameters, a message string and
 * a safeguard flag.
 */
package com.chinamobile.cmccwifi.event;

import com.chinamobile.cmccwifi.response.ResponseHeader;

public interface IUserSignInCallback {
	public void notifyEvent(String strCode, ResponseHeader header,Object param0, Object param1,String msg, boolean safeguard);
}
