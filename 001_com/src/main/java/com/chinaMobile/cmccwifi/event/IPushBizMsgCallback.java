/*
 * Delivers a response header together with a list of PushMarketingBizInfo entries through a single
 * callback method.
 */
package com.chinamobile.cmccwifi.event;

import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.response.ResponseHeader;

import java.util.List;

public interface IPushBizMsgCallback {
	/**
	 * For bill management business messages
	 */
	void notifyEvent(ResponseHeader header,
			 List<PushMarketingBizInfo> mBizList);
}
