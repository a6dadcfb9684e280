package com.chinamobile.cmccwifi;

import com.chinamobile.cmccwifi.business.RequestManager;
import com.chinamobile.cmccwifi.datamodule.BizInfo;

import java.util.List;

/**
 * The business broadcast list for the connection page: kept in the state manager (so the page
 * reuses it) and rotated; on error the default broadcast stays.
 */
public class LoadBizCallback implements RequestManager.Callback {
	private final ConnStateActivity activity;

	public LoadBizCallback(ConnStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBizList(List<BizInfo> bizList) {
		// Null or empty keeps the current list and rotation; an empty list never replaces it.
		if (bizList == null || bizList.isEmpty()) {
			return;
		}
		activity.bizList = bizList;
		activity.netManager.setBizList(bizList);
		activity.startBizRotation();
	}

	@Override
	public void onError(int code) {
	}
}
