package com.chinamobile.cmccwifi.event;

import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;

import java.util.List;

/**
 * To pull or relevance data are both in this list.
 */
public interface IFreeBizMsgCallback {
	/**
	 * For pull business messages
	 */
	void notifyEvent(boolean ret, List<PushMarketingBizInfo> biz);
}
