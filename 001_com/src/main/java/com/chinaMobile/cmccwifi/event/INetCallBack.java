/*
 * Reports a result keyed by a ShareRecordHelper.ShareEvent, with an untyped result and a success
 * flag.
 */
package com.chinamobile.cmccwifi.event;

import com.chinamobile.cmccwifi.business.ShareRecordHelper;

public interface INetCallBack {
	void notifyEvent(ShareRecordHelper.ShareEvent type, Object result, boolean isSuccess);
}
