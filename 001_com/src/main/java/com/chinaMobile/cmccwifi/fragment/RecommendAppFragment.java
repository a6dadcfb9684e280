/*
 * Shows a grid of recommended apps that is fetched again on every onResume. getRecommendApp builds
 * a one-item request for RESOURCE_CODE on a new thread and adds the connected SSID. When the
 * manager's org cache holds that SSID, it also adds the org flag and phone number, then sends the
 * request through PushBizMessageDispather. The answer is posted to the handler, which swaps the
 * list into the adapter and notifies IRecommandApp. onCreateView must run before any fetch,
 * because it sets cmccManager and builds the adapter.
 */
package com.chinamobile.cmccwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.ActivityAppAdapter;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Grid of recommended apps on the score activities screen (resource "CP2000000005"). Each load
 * reports back through IRecommandApp so the screen can show or hide the grid's title.
 */
public class RecommendAppFragment extends Fragment {
	private static final String RESOURCE_CODE = "CP2000000005";

	public interface IRecommandApp {
		public void getRecommandAppSuccess();

		public void getRecommandAppFailure();
	}

	private IRecommandApp recommandCallback;
	private CMCCManager cmccManager;
	/**
	 * Starts empty. When results come it is replaced, not edited, and the adapter receives the new
	 * list through setApps.
	 */
	private List<RecommendAppInfoModule> apps = new ArrayList<RecommendAppInfoModule>();
	private ActivityAppAdapter adapter;

	// what 1: obj holds the new app list; what 2: the query failed or found nothing.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				apps = (List<RecommendAppInfoModule>) msg.obj;
				// Before onCreateView there is no adapter. The list is still kept and is handed to
				// the adapter when it is built.
				if (adapter != null) {
					adapter.setApps(apps);
					adapter.notifyDataSetChanged();
				}
				if (recommandCallback != null) {
					recommandCallback.getRecommandAppSuccess();
				}
				break;
			case 2:
				if (recommandCallback != null) {
					recommandCallback.getRecommandAppFailure();
				}
				break;
			default:
				break;
			}
		}
	};

	public void setRecommandCallback(IRecommandApp callback) {
		this.recommandCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView gridView = (GridView) inflater.inflate(R.layout.fragment_app_grid, container, false);
		cmccManager = ((CMCCApplication) getActivity().getApplication()).getCmccManager();
		adapter = new ActivityAppAdapter(getActivity(), apps, cmccManager);
		gridView.setAdapter(adapter);
		return gridView;
	}

	@Override
	public void onResume() {
		// Each resume starts a new fetch thread. Earlier threads are not cancelled, and their
		// answers are handled in the order they finish.
		super.onResume();
		getRecommendApp();
	}

	/**
	 * Asks for the recommended apps on a worker thread; the answer comes back through handler.
	 */
	public void getRecommendApp() {
		// Does nothing before the view exists, and once getActivity() is null.
		if (getActivity() == null || cmccManager == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ReqPushBizMsgModule> ids = new ArrayList<ReqPushBizMsgModule>();
				ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
				reqResource.resourceCode = RESOURCE_CODE;
				reqResource.lastTime = "";
				ids.add(reqResource);

				String ssid = WifiUtils.getConnectedSsid(getActivity());
				boolean isOrg = false;
				String orgPhoneNum = "";
				// An SSID found in the org cache marks the request as an org network and adds its
				// phone number; otherwise false and an empty string are sent.
				GovBusinessStatusModule orgStatus = cmccManager.getOrgStateCache().get(ssid);
				if (orgStatus != null) {
					isOrg = true;
					orgPhoneNum = orgStatus.getPhone_num();
				}
				new PushBizMessageDispather().searchBizMessages(getActivity(), cmccManager.getCmccState(),
						cmccManager.getMperferce(), ids, new PushBizMessageDispather.PushMessageCallback() {
							@Override
							public void handlePushMessage(ResponseHeader header, Map<String, List> bizMessageMap) {
								List appList = null;
								// Code 0 counts as success. A failed header, a missing map and a
								// missing or empty list all end as message 2, so each answer
								// produces exactly one callback.
								if (header != null && header.getCode() == 0 && bizMessageMap != null) {
									appList = bizMessageMap.get(RESOURCE_CODE);
								}
								if (appList != null && appList.size() > 0) {
									handler.sendMessage(handler.obtainMessage(1, appList));
								} else {
									handler.sendEmptyMessage(2);
								}
							}
						}, ssid, isOrg, orgPhoneNum);
			}
		}).start();
	}
}
