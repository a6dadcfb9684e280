package com.chinamobile.cmccwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.view.OfferWallActivityNew;

/**
 * Offer wall state 3: logged in with the offer wall. Shows the time online since the login
 * (offer_wall_card_time), ticking every second until stopTimer; the button logs out.
 */
public class OfferWallStateLoginSuccessFragment extends Fragment {

	private TextView onlineTimeView;
	private final Handler timerHandler = new Handler();
	private boolean timerRunning;

	/**
	 * Each tick reschedules itself one second later only while timerRunning is true. stopTimer
	 * clears the flag and removes any pending tick, which ends the chain.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			showOnlineTime();
			if (timerRunning) {
				timerHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.offer_wall_login_success, container, false);
		onlineTimeView = (TextView) rootView.findViewById(R.id.tv_online_time);
		rootView.findViewById(R.id.btn_login_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof OfferWallActivityNew) {
					((OfferWallActivityNew) getActivity()).logoutAndNotify(false);
				}
			}
		});
		// The timer is started again on every view creation and stopped in onDestroyView, so no
		// tick outlives the view.
		timerRunning = true;
		timerHandler.post(tick);
		return rootView;
	}

	public void stopTimer() {
		timerRunning = false;
		timerHandler.removeCallbacks(tick);
	}

	private void showOnlineTime() {
		if (getActivity() == null || onlineTimeView == null) {
			return;
		}
		CMCCManager cmccManager = ((CMCCApplication) getActivity().getApplication()).getCmccManager();
		if (cmccManager == null) {
			return;
		}
		long loginTime = cmccManager.getMperferce().offer_wall_card_time;
		// A stored time of 0 or less means no login time is known, and 0 is shown. The max below
		// keeps a clock set backwards from giving a negative span. A login 90 seconds ago shows
		// 90000 ms.
		long elapsed = loginTime > 0 ? System.currentTimeMillis() - loginTime : 0;
		onlineTimeView.setText(CmccWifiUtils.formatElapsedTime(Math.max(0, elapsed)));
	}

	@Override
	public void onDestroyView() {
		// Stopped before the view goes, so no tick runs against a destroyed view.
		stopTimer();
		super.onDestroyView();
	}
}
