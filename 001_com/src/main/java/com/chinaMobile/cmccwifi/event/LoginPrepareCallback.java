package com.chinamobile.cmccwifi.event;

/**
 * The logon preparation work is completed, allowing the user to click the
 * landing; banner ad keywords, the number of remaining traffic query is
 * complete, allowing the user to click the drawings corresponding function
 * 
 */
public interface LoginPrepareCallback {
	/**
	 * Called when login preparation completes and the user may log in.
	 */
	void prepared();

	void failed();
}
