package com.chinamobile.cmccwifi;

import android.app.Dialog;

import com.chinamobile.cmccwifi.business.DisconnectTask;
import com.chinamobile.cmccwifi.define.ConstantDefine;

/**
 * End of a disconnect started from the ap list (the list is refreshed) or from the connection
 * state page (its buttons are updated and the group goes back to the ap list).
 */
public class DisconnectCallback implements DisconnectTask.Callback {
	/**
	 * Exactly one of apList and connState is set, chosen by the constructor; the other stays null.
	 */
	private final ApListActivity apList;
	private final ConnStateActivity connState;

	public DisconnectCallback(ApListActivity apList) {
		this.apList = apList;
		this.connState = null;
	}

	public DisconnectCallback(ConnStateActivity connState) {
		this.apList = null;
		this.connState = connState;
	}

	private static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDisconnectFinished(String ssid, boolean success) {
		// The success flag is not read: both pages update the same way after success or failure.
		if (apList != null) {
			dismiss(apList.progressDialog);
			((NetworkActivityGroup) apList.getParent()).hideConnecting();
			apList.requestRefresh();
		} else {
			dismiss(connState.disconnectingDialog);
			connState.updateButtons();
			connState.netManager.getState().setCurrentPage(ConstantDefine.PAGE_AP_LIST);
			((NetworkActivityGroup) connState.getParent()).switchPage("ap", false, null);
		}
	}
}
