/*
 * Declares one callback receiving a ShareRecordHelper.ShareEvent, a parameter and an async flag.
 */
package com.chinamobile.cmccwifi.callback;

import com.chinamobile.cmccwifi.business.ShareRecordHelper;

public interface ShareRecordListener {

	public void notifyEvent (ShareRecordHelper.ShareEvent event, Object param, boolean async);
}
