/*
 * Declares callbacks marking the start and the end of a load.
 */
package com.chinamobile.cmccwifi.callback;

public interface LoadListener {

	public void onLoadStart();
	
	public void onLoadEnd();
}
