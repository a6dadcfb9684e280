/*
 * Declares one callback delivering a response header together with a list of PushMarketingBizInfo
 * items.
 */
package com.chinamobile.cmccwifi.callback;

import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.response.ResponseHeader;

import java.util.List;

public interface MarketingListener {
	public void onMarketingList(ResponseHeader request,
			List<PushMarketingBizInfo> videos);
}
