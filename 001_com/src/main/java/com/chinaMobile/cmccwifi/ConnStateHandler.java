package com.chinamobile.cmccwifi;

import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.widget.Toast;

import com.chinamobile.cmccwifi.manager.StateManager;

/**
 * Messages of ConnStateActivity: 11 shows the online time and traffic and repeats every second
 * while logged in; 3 updates the buttons; 19 makes the package query ready again;
 * StateManager.MSG_LOGIN_RESULT is the end of a login from this page (arg1 0 is success;
 * a failure with a verify code image asks for the code).
 */
public class ConnStateHandler extends Handler {
	private final ConnStateActivity activity;

	public ConnStateHandler(ConnStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Ticks once a second only while the page's network is connected; after that the chain
		// stays stopped until another 11 arrives.
		case 11:
			showOnlineData();
			if (activity.netManager != null
					&& activity.netManager.getState().getConnectionState().isConnected(activity.currentNetType)) {
				sendEmptyMessageDelayed(11, 1000);
			}
			break;
		case 3:
			activity.updateButtons();
			break;
		case 19:
			activity.packageFetching = false;
			activity.packageErrorShown = false;
			break;
		case StateManager.MSG_LOGIN_RESULT:
			// Close the password dialog first, so a verify code dialog or toast is not stacked on
			// it.
			if (activity.passwordDialog != null && activity.passwordDialog.isShowing()) {
				activity.passwordDialog.dismiss();
			}
			if (msg.arg1 == 0) {
				activity.checkConnection();
			} else if (activity.netManager.getState().getVerifyCodeImage() != null) {
				activity.packageErrorShown = true;
				activity.showVerifyCodeDialog();
			} else if (!activity.cancelled) {
				Toast.makeText(activity, R.string.error_login_failed, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private void showOnlineData() {
		if (activity.dataInfo == null || activity.hourText == null) {
			return;
		}
		activity.dataInfo = activity.netManager.getTrafficMonitor().getDataInfo();
		long online = activity.dataInfo.getOnlineTime();
		activity.hourText.setText(activity.formatTime(online, "HH"));
		activity.minuteText.setText(activity.formatTime(online, "mm"));
		activity.secondText.setText(activity.formatTime(online, "ss"));
		activity.trafficText.setText(Formatter.formatFileSize(activity, activity.dataInfo.getTotalBytes()));
	}
}
