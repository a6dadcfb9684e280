package com.chinamobile.cmccwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.view.OfferWallActivityNew;

/**
 * Offer wall state 1: the verified user's score and the WLAN time it buys. queryScore asks the
 * score server again; the listener hears when the query has ended, either way.
 */
public class OfferWallStateQueryScoreFragment extends Fragment {

	public interface QueryFinishedListener {
		void onQueryFinished();
	}

	private View rootView;
	private QueryFinishedListener listener;

	public void setListener(QueryFinishedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.offer_wall_query_score, container, false);
		// The cached score is shown at once, and the query below replaces it when the answer
		// arrives.
		showScore();
		queryScore();
		return rootView;
	}

	public void queryScore() {
		// Without an activity this returns without notifying the listener.
		if (getActivity() == null) {
			return;
		}
		final CMCCManager cmccManager = ((CMCCApplication) getActivity().getApplication()).getCmccManager();
		// The listener still hears that the query ended, so a caller waiting on it is released.
		if (cmccManager == null) {
			notifyFinished();
			return;
		}
		// The query runs off the UI thread. Its answer comes back through resultHandler, which is
		// bound to the thread that built this fragment.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cmccManager.queryScore(Constant.scoreHost, resultHandler);
			}
		}).start();
	}

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 2 with a ScoreInfoXmlHandler is success; a what of 3 carries error text to
			// show. Every message, other codes included, ends in notifyFinished.
			if (msg.what == 2 && msg.obj instanceof ScoreInfoXmlHandler) {
				ScoreInfoModule scoreInfo = ((ScoreInfoXmlHandler) msg.obj).getScoreInfo();
				if (scoreInfo != null && getActivity() instanceof OfferWallActivityNew) {
					OfferWallActivityNew activity = (OfferWallActivityNew) getActivity();
					activity.setScoreInfo(scoreInfo);
					activity.setGoldNum(scoreInfo.getScore());
					activity.refreshLoginFragment();
				}
				showScore();
			} else if (msg.what == 3 && getActivity() != null && msg.obj != null) {
				ToastUtil.showShortTip(getActivity(), msg.obj.toString());
			}
			notifyFinished();
		}
	};

	private void notifyFinished() {
		if (listener != null) {
			listener.onQueryFinished();
		}
	}

	private void showScore() {
		if (rootView == null || !(getActivity() instanceof OfferWallActivityNew)) {
			return;
		}
		ScoreInfoModule scoreInfo = ((OfferWallActivityNew) getActivity()).getScoreInfo();
		if (scoreInfo == null) {
			return;
		}
		((TextView) rootView.findViewById(R.id.tv_score_num)).setText(String.valueOf(scoreInfo.getScore()));
		// Same reckoning as the login page: minutes per unit times units, at most 999 minutes.
		int seconds = scoreInfo.getTotalTimeLong() * scoreInfo.getTotalSeconds();
		// Example: 70000 seconds is 1166 minutes, capped to 59940 seconds. The cap also keeps
		// seconds * 1000 within int range (at most 59,940,000).
		if (seconds / 60 > 999) {
			seconds = 999 * 60;
		}
		((TextView) rootView.findViewById(R.id.tv_have_time)).setText(CmccWifiUtils.formatElapsedTime(seconds * 1000));
	}
}
