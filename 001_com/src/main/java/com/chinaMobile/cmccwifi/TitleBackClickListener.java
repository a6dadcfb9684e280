package com.chinamobile.cmccwifi;

import android.view.View;

import com.chinamobile.cmccwifi.define.ConstantDefine;

/**
 * Back in the title of the connection page: the group shows the ap list.
 */
public class TitleBackClickListener implements View.OnClickListener {
	private final ConnStateActivity activity;

	public TitleBackClickListener(ConnStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The current page and the remembered last page are both set to the ap list before the
		// group switches to "ap".
		activity.netManager.getState().setCurrentPage(ConstantDefine.PAGE_AP_LIST);
		// Only works inside NetworkActivityGroup; any other parent fails the cast below.
		activity.netManager.getAppState().setLastPage(ConstantDefine.SHOW_AP_PAGE);
		((NetworkActivityGroup) activity.getParent()).switchPage("ap", false, null);
	}
}
