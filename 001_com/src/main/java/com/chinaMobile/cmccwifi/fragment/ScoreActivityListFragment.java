/*
 * Shows a list of promotional adverts, first from a JSON cache in SharedPrefs and then from a
 * network request, and reports show, click and load events. onResume draws the cached list, then
 * starts a background thread that calls requestAdverts. Its callback posts message 1 with the
 * converted list, or message 3 on failure, to the handler. The handler replaces advertList,
 * redraws it, and writes it back to the cache, so the next resume starts from the latest result.
 * advertList is the one state shared by the cache loader, the handler and AdvertAdapter, which
 * reads it on every call.
 */
package com.chinamobile.cmccwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ImageLoaderManager;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.ListViewHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScoreActivityListFragment extends Fragment {
	private String logTag = ScoreActivityListFragment.class.getSimpleName();
	View rootView;
	private CMCCManager cmccManager;
	private LoadCallback loadCallback;
	/**
	 * Replaced wholesale by the cache loader and the handler rather than copied into, so any
	 * adapter created by refreshList sees whichever list the field holds.
	 */
	private List<ScoreActivitesAdvert> advertList = new ArrayList<ScoreActivitesAdvert>();
	/**
	 * Read in onCreateView and sent with the load-result and click events; stays null if those
	 * events fire before the view is created.
	 */
	private String areaCode = null;
	/**
	 * Called for network results only, on success and on failure alike, and not when the cache is
	 * drawn.
	 */
	public interface LoadCallback {
		public void onLoaded();
	}

	public void setLoadCallback(LoadCallback loadCallback) {
		this.loadCallback = loadCallback;
	}

	ListView listView = null;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the fragment; the
	 * network callback posts here instead of touching views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (loadCallback != null) {
					loadCallback.onLoaded();
				}
				// Clearing empties the current list object first, so if msg.obj is null the list
				// stays empty and an empty list is what gets drawn and saved over the cache.
				if (advertList != null) {
					advertList.clear();
				}
				if (msg.obj != null) {
					advertList = (List<ScoreActivitesAdvert>) msg.obj;
				}
				refreshList();
				saveAdverts();

				// Redraw and saving happen before this check; only the event report needs an
				// attached activity.
				if (getActivity() == null) {
					return;
				}
				CmccWifiUtils.reportEvent(getActivity(),
						"activities_get_advert_area_success", new String[] {
								WifiUtils.getNetworkType(getActivity()),
								"CP0230000006", areaCode });
				break;
			case 3:
				if (loadCallback != null) {
					loadCallback.onLoaded();
				}
				if (getActivity() == null) {
					return;
				}
				CmccWifiUtils.reportEvent(getActivity(),
						"activities_get_advert_area_failure", new String[] {
								WifiUtils.getNetworkType(getActivity()),
								"CP0230000006", areaCode });
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a fresh adapter on every call instead of notifying the old one, then resizes the
	 * ListView so its height fits all rows.
	 */
	private synchronized void refreshList() {
		if (getActivity() == null) {
			return;
		}
		LogUtil2.logInfo(logTag, "list" + advertList);
		AdvertAdapter advertAdapter = new AdvertAdapter();
		listView.setAdapter(advertAdapter);
		ListViewHelper.setListViewHeight(listView);
		// One show event per advert on each redraw, so a cache draw followed by a network draw
		// reports each advert twice.
		for (int i = 0; i < advertList.size(); i++) {
			ScoreActivitesAdvert advert = advertList.get(i);
			CmccWifiUtils.reportEvent(
					getActivity(),
					"activities_advert_show",
					new String[] {
							WifiUtils.getNetworkType(getActivity()),
							advert.getActivityCode() });
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cache is drawn on the main thread right away; the request runs on its own thread so
		// the network call does not block the UI.
		loadCachedAdverts();
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestAdverts();
			}
		}).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.score_activity_list_fragment,
				null);
		listView = (ListView) rootView.findViewById(R.id.lv_advert);
		// cmccManager must be set here before onResume starts requestAdverts, which reads its
		// state and preferences.
		cmccManager = ((CMCCApplication) getActivity()
				.getApplication()).getCmccManager();
		// The area code is the name of the account returned for type 5.
		areaCode = AccountProvider.getInstance(
				CMCCApplication.sharedApp).getAccountOfType(5).getName();
		return rootView;
	}


	private void loadCachedAdverts() {
		String cacheAds = SharedPrefs.getString(getActivity(),
				"share_prefer_activities_area", "");
		if (TextUtils.isEmpty(cacheAds)) {
			return;
		}
		// Only a non-empty decoded list replaces advertList; an empty or undecodable cache leaves
		// the current list and the view unchanged.
		List<ScoreActivitesAdvert> list = (List<ScoreActivitesAdvert>) JsonUtils.fromJson(
				cacheAds,
				new TypeToken<List<ScoreActivitesAdvert>>() {
				}.getType());
		if (list != null && list.size() > 0) {
			advertList = list;
			refreshList();
		}
	}


	public void requestAdverts() {
		List<ReqPushBizMsgModule> ids = new ArrayList<ReqPushBizMsgModule>();
		// A single request item with the fixed resource code and an empty lastTime.
		ReqPushBizMsgModule fourPart = new ReqPushBizMsgModule();
		fourPart.resourceCode = "CP0230000006";
		fourPart.lastTime = "";
		ids.add(fourPart); 
		String ssid = WifiUtils.getConnectedSsid(getActivity());

		long startTime = System.currentTimeMillis();
		PushMarketingManager manager = new PushMarketingManager();
		manager.startVideoRequest(getActivity(), cmccManager.getCmccState(),
				cmccManager.getMperferce(), ids,
				new PushMarketingManager.PushBizCallback() {
					@Override
					public void onPushResult(ResponseHeader res,
							Map<String, List> bizMap) {
						// Code 0 is the only success case; a null header or any other code sends
						// message 3.
						if (res != null && res.getCode() == 0) {
							List<ScoreActivitesAdvert> list = null;
							// When bizMap is present but holds no entry under the resource code,
							// an empty list is still posted as message 1, which clears the view
							// and cache.
							if (bizMap != null) {
								list = new ArrayList<ScoreActivitesAdvert>();
								List<FreeBizModule> pushMsgs = bizMap
										.get("CP0230000006");
								if (pushMsgs != null && pushMsgs.size() > 0) {
									for (int i = 0; i < pushMsgs.size(); i++) {
										FreeBizModule item = pushMsgs.get(i);
										ScoreActivitesAdvert advert = new ScoreActivitesAdvert();
										advert.setImgDesc(item.getImgTitle());
										// The image URL is resolved against the current activity,
										// which this background callback reads without checking
										// for detachment.
										advert.setImgUrl(item
												.getImgURL(getActivity()));
										advert.setImgWebUrl(item.getImgLink());
										advert.setActivityCode(item
												.getActivityCode());
										list.add(advert);
									}
								}

								handler.sendMessage(handler.obtainMessage(1,
										list));
							} else {
								handler.sendMessage(handler.obtainMessage(1,
										null));
							}

						} else {
							handler.sendEmptyMessage(3);
						}
					}
				}, ssid, false, "");
	}

	/**
	 * Serializes whatever advertList holds, including an empty list.
	 */
	public void saveAdverts() {
		String jsonStr = JsonUtils.toJson(advertList);
		SharedPrefs.putString(getActivity(),
				"share_prefer_activities_area", jsonStr);
	}

	/**
	 * Reads advertList directly on each call, so it reflects the field at draw time, not a
	 * snapshot.
	 */
	public class AdvertAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return advertList.size();
		}

		@Override
		public Object getItem(int position) {
			return advertList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ScoreActivitesAdvert advert = advertList.get(position);
			// Recycled rows keep their old views; only the image listener and text are set again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.score_activities_listview_item, null);
			}
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imgview_ad);
			TextView tvDesc = (TextView) convertView
					.findViewById(R.id.tv_ad_desc);
			// The image is set only once the loader returns a bitmap; an error or an empty URL
			// leaves the view as it was.
			if (!TextUtils.isEmpty(advert.getImgUrl())) {
				ImageLoaderManager.getInstance(getActivity()).loadImage(
						advert.getImgUrl(), new ImageLoader.ImageListener() {
							@Override
							public void onResponse(ImageLoader.ImageContainer response,
									boolean isImmediate) {
								if (response.getBitmap() != null) {
									imageView.setImageBitmap(response.getBitmap());
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
			} 
			tvDesc.setText(advert.getImgDesc());
			convertView.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							String url = advert.getImgWebUrl();
							if (url != null) {
								LogUtil2.logInfo(logTag, "url============"
										+ url);
								// Links without a scheme are opened as http
								String fullUrl;
								if (url.contains("http://")
										|| url.contains("https://")) {
									fullUrl = url;
								} else {
									fullUrl = "http://" + url;
								}
								CmccWifiUtils.openWebviewActivity(getActivity(),
										fullUrl);
								CmccWifiUtils.reportEvent(
										getActivity(),
										"activities_advert_click",
										new String[] {
												WifiUtils
														.getNetworkType(getActivity()),
												advert.getActivityCode(),
												areaCode });
							}
						}
					});
			return convertView;
		}
	}
}
