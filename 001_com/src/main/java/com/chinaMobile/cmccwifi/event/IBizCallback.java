/*
 * Single callback carrying a flag string, a response header, two untyped parameters and a success
 * boolean.
 */
package com.chinamobile.cmccwifi.event;

import com.chinamobile.cmccwifi.response.ResponseHeader;

/**
 * 运营的回调
 * 
 */
public interface IBizCallback {
	
	void notifyEvent(String flag, ResponseHeader header,Object param0,
			Object param1, boolean ok) ;
	
}
