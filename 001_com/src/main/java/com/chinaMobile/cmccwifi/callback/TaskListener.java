/*
 * Declares one callback receiving a task name, a SessionInfo request and a result object.
 */
package com.chinamobile.cmccwifi.callback;

import com.chinamobile.cmccwifi.response.SessionInfo;

public interface TaskListener {
	public void onTask(String name, SessionInfo request, Object result);
}
