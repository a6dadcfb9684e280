/*
 * Single no-argument callback named for the main activity's resume step.
 */
package com.chinamobile.cmccwifi.event;

public interface MainActivityOnResumeListerner {
	public void onResume();
}
