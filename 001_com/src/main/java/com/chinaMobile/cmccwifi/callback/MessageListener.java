/*
 * Declares two callbacks, each receiving a string: a message and a notice.
 */
package com.chinamobile.cmccwifi.callback;

public interface MessageListener {
	public void onMessage(String message);
	public void onNotice(String message);
}
