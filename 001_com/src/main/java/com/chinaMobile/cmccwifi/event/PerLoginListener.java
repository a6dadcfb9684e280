/*
 * Single callback, perLoginFinish, that passes one int reason code.
 */
package com.chinamobile.cmccwifi.event;

public interface PerLoginListener {
	void perLoginFinish(int reason);
}
