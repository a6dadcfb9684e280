/*
 * Shows a paged list of roaming Wi-Fi hotspots for the country or city named in the launching
 * intent. Each fetch runs on a new thread through the shared IRHotInfoHelper, and its listener
 * posts results back through the activity's handler to showHotInfos, which appends rows to
 * HotInfoAdapter. Pull-to-refresh first checks the connection with NetworkLoginHelper, then drops
 * the adapter so the next page builds a fresh list. Scrolling to the bottom asks for the next page
 * while pageIndex is below pageCount. A failure on the primary host is retried once on the backup
 * host, and after that a tips adapter replaces the list.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.HotTipsAdapter;
import com.chinamobile.cmccwifi.business.IRHotInfoHelper;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.IRHotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.datamodule.RoamCityModule;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.DialogUtils2;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.PullRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoamListActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private String countryName;
	private String countryCode;
	private String cityName;
	private String rates;
	private PullRefreshListView listView;
	private IRHotInfoHelper requester;
	private HotInfoAdapter adapter;
	/**
	 * Paging state: pageSize rows per request, pageIndex is the 1-based page last requested, and
	 * pageCount is derived from the server's total count in each successful response.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;
	private int pageCount = 1;
	/**
	 * Set by onScroll before it requests the next page and cleared by showHotInfos, so only one
	 * next-page request is sent at a time.
	 */
	private boolean loading = false;
	private boolean pending = false;
	/**
	 * Every row shown since the adapter was last rebuilt, across all pages; it is replaced with an
	 * empty list whenever a new adapter is created.
	 */
	List<IRHotInfoModule> hotInfos = new ArrayList<IRHotInfoModule>();
	private View footerView;
	/**
	 * The list view's count as recorded after the last page was shown; onScroll pages only when
	 * the scroll callback reports this same total.
	 */
	private int itemCount;
	Dialog dialog;
	/**
	 * Local time, formatted, of the last successful response.
	 */
	public static String lastUpdateTime;
	private CMCCManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.setupWindow(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_list);
		manager = ((CMCCApplication) getApplication()).getCmccManager();
		// initViews dereferences manager throughout, so the activity closes before it runs when no
		// manager exists.
		if (manager == null) {
			finish();
			return;
		}
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (manager == null) {
			finish();
			return;
		}
	}

	private void initViews() {
		 cityList = new ArrayList<RoamCityModule>();
		Intent intent = getIntent();
		countryName=intent.getStringExtra("countryName");
		countryCode=intent.getStringExtra("countryCode");
		cityName=intent.getStringExtra("cityName");
		rates=intent.getStringExtra("rates");
		listView = (PullRefreshListView) findViewById(R.id.hot_around_list_view);
		EditText et= (EditText)findViewById(R.id.keywords);
		TextView tvTopBar = (TextView) this.findViewById(R.id.text_topbar);
		// The title shows the city name and falls back to the country name when the city is null
		// or empty.
		if(cityName!=null&&!cityName.equals("")){
			tvTopBar.setText(cityName);
		}else{
			tvTopBar.setText(countryName);
		}
		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.anim_left_in,
						R.anim.anim_right_out);
			}
		});
		ImageView ivRatePage=(ImageView)findViewById(R.id.iv_rate_page);
		ivRatePage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RoamListActivity.this,RoamingRatesActivity.class);
				intent.putExtra("isRoamOrRates", "rates");
				startActivity(intent);
			}
		});
		// Starts on the primary host; requestHotInfos sets the host again on every call, so a
		// retry can switch it.
		requester = new IRHotInfoHelper("hotspot-service.example");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A tips adapter fills the list until the first page arrives, and showHotInfos then swaps
		// in HotInfoAdapter.
		HotTipsAdapter tipsAdapter = new HotTipsAdapter(this, getString(R.string.pull_down_checking_around2));
		listView.setAdapter(tipsAdapter);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new NetworkLoginHelper(RoamListActivity.this, RoamListActivity.this,manager.getFrontGroudWlanStateChangeTool())
						.checkAndLogin(
								manager != null && ((CMCCApplication) getApplication()).getCmccManager().getCmccState().getmConnState().isConnected(),
								new NetworkLoginHelper.NetworkCallback() {
									@Override
									public void onOnline() {
										// Clearing adapter makes the next showHotInfos build a new
										// adapter and item list instead of appending to the old
										// rows.
										adapter = null;
										requestHotInfos("hotspot-service.example",countryCode,cityName);
									}

									@Override
									public void onOffline() {
										// Offline only ends the refresh indicator through the
										// handler; no request is made.
										handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.DONE));
									}

									@Override
									public boolean isBlocked() {
										// When blocked, the activity returns result code 111 with
										// its own launching intent and closes.
										setResult(111,getIntent());
										finish();
										return true;
									}
								}, manager.getMperferce().judgeRoaming);
			}
		});
		// hotInfoList is written only by a successful response, so on first entry it is empty and
		// page one is fetched after the connection check, with the header showing the refreshing
		// state.
		if (hotInfoList == null || hotInfoList.size() <= 0) {
			new NetworkLoginHelper(this, this,manager.getFrontGroudWlanStateChangeTool()).checkAndLogin(
					manager != null && ((CMCCApplication) getApplication()).getCmccManager().getCmccState().getmConnState().isConnected(),
					new NetworkLoginHelper.NetworkCallback() {
						@Override
						public void onOnline() {
							handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.REFRESHING));
							adapter = null;
							requestHotInfos("hotspot-service.example",countryCode,cityName);
						}

						@Override
						public void onOffline() {
							handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.DONE));
						}

						@Override
						public boolean isBlocked() {
							setResult(111,getIntent());
							finish();
							return true;
						}
					}, manager.getMperferce().judgeRoaming);
		} else {
			showHotInfos(hotInfoList);
		}
		listView.setOnScrollListener(this);
		// The search box opens the search screen for result under request code 0, which
		// onActivityResult matches, and turns off foreground detection.
		et.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			 Intent intent=new Intent(RoamListActivity.this,RoamHotSearchListActivity.class);
			 intent.putExtra("countryName", countryName);
			 intent.putExtra("countryCode", countryCode);
			 intent.putExtra("cityName", cityName);
			 intent.putExtra("rates", rates);
			 startActivityForResult(intent,0);
			 manager.setNeedFrontGroundDetect(false);
			}
		});
	}

	/**
	 * A null adapter means start over: a new adapter and a new hotInfos list are created, and the
	 * given page is then appended to both, so later pages accumulate.
	 */
	private void showHotInfos(List<IRHotInfoModule> hotInfos) {
		listView.setVisibility(View.VISIBLE);
		listView.onRefreshComplete(PullRefreshListView.DONE, 2);
		if (adapter == null) {
			adapter = new HotInfoAdapter(RoamListActivity.this);
			listView.setSelector(R.drawable.list_selector);
			listView.setAdapter(adapter);
			listView.setVerticalFadingEdgeEnabled(false);
			
			 this.hotInfos = new ArrayList<IRHotInfoModule>();
		}
		this.hotInfos.addAll(hotInfos);
		adapter.addItems(hotInfos);
		// Replaces the refresh listener with one that also resets pageIndex to 1 before
		// refetching, so a refresh restarts paging from the first page.
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new NetworkLoginHelper(RoamListActivity.this, RoamListActivity.this,manager.getFrontGroudWlanStateChangeTool())
								.checkAndLogin(
										manager != null && ((CMCCApplication) getApplication()).getCmccManager().getCmccState().getmConnState().isConnected(),
										new NetworkLoginHelper.NetworkCallback() {
											@Override
											public void onOnline() {
												adapter = null;
												pageIndex = 1;
												requestHotInfos("hotspot-service.example",countryCode,cityName);
											}

											@Override
											public void onOffline() {
												handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.DONE));
												}

											@Override
											public boolean isBlocked() {
												setResult(111,getIntent());
												finish();
												return true;
											}
										}, manager.getMperferce().judgeRoaming);
					}
				});

		itemCount = listView.getCount();
		// The footer marks more pages to load; it comes off once the last page is shown, e.g.
		// totalCount 25 with pageSize 10 gives pageCount 3, so it goes after page 3.
		if (pageCount == pageIndex && footerView != null) {
			listView.removeFooterView(footerView);
			footerView = null;
		}
		loading = false;
		listView.invalidate();

		// Sends the DONE state again through the handler 2 ms later.
		handler.sendMessageDelayed(handler.obtainMessage(1, PullRefreshListView.DONE),2);
	}

	/**
	 * The response handler calls this only while footerView is null, so at most one footer is
	 * attached at a time.
	 */
	protected void addFooterView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer, null);
		listView.addFooterView(footerView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The search screen returned a choice: its data is passed on with result code 111 and this
		// screen closes too.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			 setResult(111, data);
			 finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends any running refresh indicator when the screen leaves the foreground.
		handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.DONE));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled only on the first press, not on auto-repeat,
		// and leaves with result 0 and the same slide animation as the back button.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			setResult(RESULT_CANCELED, null);
			finish();
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
			return true;
		}
		return false;
	}

	/**
	 * Rows are only ever added through addItems; to clear them the activity discards the whole
	 * adapter.
	 */
	class HotInfoAdapter extends BaseAdapter {
		private Context context = null;
		private List<IRHotInfoModule> items = new ArrayList<IRHotInfoModule>();

		public HotInfoAdapter(Context context) {
			this.context = context;
		}

		public void addItems(List<IRHotInfoModule> list) {
			for (IRHotInfoModule module : list) {
				items.add(module);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view,
				ViewGroup parent) {

			// Recycled row views are reused, and every field is set again on each bind, including
			// the SSID view's visibility, so a recycled row shows no stale SSID.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.rs_list_item,
						null);
			}
			IRHotInfoModule hotInfo = items.get(position);
			TextView title = (TextView) view.findViewById(R.id.hot_title);
			TextView description = (TextView) view.findViewById(R.id.hot_detail);
			TextView distance = (TextView) view.findViewById(R.id.hot_distance);
			TextView ratestext = (TextView) view.findViewById(R.id.hot_rates);
			title.setText(hotInfo.getLocationName());
			description.setText(hotInfo.getAddress1());
			if (hotInfo.getSsid() != null && !"".equals(hotInfo.getSsid())) {
				distance.setVisibility(View.VISIBLE);
				distance.setText(hotInfo.getSsid());
			} else {
				distance.setVisibility(View.GONE);
			}
			// Each row shows its provider ID followed by the same rates text taken from the
			// launching intent.
			ratestext.setText(hotInfo.getProviderID() + "\t  "+ rates);
			view.setPadding(CmccWifiUtils.dpToPx(context, 15.0F), CmccWifiUtils
					.dpToPx(context, 7.0F), 0, CmccWifiUtils.dpToPx(context, 7.0F));
			// A new click listener is attached on each bind so a recycled view opens the dialog
			// for its current row.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showHotInfoDialog(hotInfo);
				}
			});
			return view;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible position on to the pull-to-refresh list.
		listView.setFirstItemIndex(firstVisibleItem);

		// Loads the next page only when idle, scrolled to the last item, the total matches the
		// count recorded after the last page, and pages remain; e.g. with pageCount 3 and
		// pageIndex 1, reaching the end sends a request for page 2.
		if (loading || totalItemCount == 0
				|| firstVisibleItem + visibleItemCount < totalItemCount
				|| this.itemCount != totalItemCount || pageCount <= pageIndex) {
			return;
		}
		loading = true;
		pageIndex++;
		requestHotInfos("hotspot-service.example",countryCode,cityName);
	}

	public void showHotInfoDialog(IRHotInfoModule item) {
		// Any open dialog is dismissed first, so at most one hotspot dialog is showing.
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
		dialog = DialogUtils2.createHotInfoDialog(RoamListActivity.this,item, countryName, cityName,rates, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((dialog != null) && (dialog.isShowing())) {
							dialog.dismiss();
						}
					}
				});
		dialog.show();
	}

	/**
	 * Last page list from the server; it is written on the request thread and read inside the
	 * runnable posted to the handler.
	 */
	List<IRHotInfoModule> hotInfoList;
	List<RoamCityModule> cityList=null;
	private void requestHotInfos(final String host,final String countryCode,final String city) {
		// The analytics events fire on every call, including next-page loads and the backup-host
		// retry.
		manager.mobclickAgentOnEvent(this, "roamingHotspot_view", null);
		MobileAgent.onEvent(this, "roamingHotspot_view");
		CmccWifiUtils.reportEvent(this,"roamingHotspot_view",new String[]{""});
		requester.setHost(host);
		new Thread() {
			@Override
			public void run() {
				// The listener is set again on the shared requester for each request, and its
				// callbacks run on whichever thread the helper uses, so UI work is posted to the
				// handler.
				requester.setListener(new EventListener() {
					@Override
					public void onEvent(String tag, ResponseHeader header,
							Object object, Object param,boolean needDumpError) {
						// A null header or a nonzero code counts as failure; needDumpError only
						// adds a platform error report, and both branches go to hotInfoaGetFailed.
						if ((header == null || header.getCode() != 0)) {
							if (needDumpError) {
								CmccWifiUtils.reportPlatformError(RoamListActivity.this,
										host, "queryIRHotpointInfo.service");
								hotInfoaGetFailed(host, header);
							} else {
								hotInfoaGetFailed(host, header);
							}
						} else {
							// A success with a null object changes nothing on screen.
							if (object != null) {
								hotInfoList = (List<IRHotInfoModule>) object;
								final ResponsePageModule responsePageModule = (ResponsePageModule) param;
								// 获得热点更新时间
								SimpleDateFormat sFormat = new SimpleDateFormat(
										"yyyy-MM-dd  HH:mm:ss");
								lastUpdateTime = sFormat.format(new Date());
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (hotInfoList != null
												&& hotInfoList.size() > 0) {
											if (footerView == null) {
												addFooterView();
											}
											int totalCount = responsePageModule
													.getTotalCount();
											// pageCount is totalCount / pageSize rounded up: 25
											// gives 3 and 20 gives 2.
											if (totalCount % pageSize == 0) {
												pageCount = totalCount
														/ pageSize;
											} else {
												pageCount = totalCount
														/ pageSize + 1;
											}
											showHotInfos(hotInfoList);
											// The total-count toast is shown only for the first
											// page.
											if (pageIndex == 1) {
											 ToastUtil.showLongTip(RoamListActivity.this,getString(R.string.search_roam_total).replace("$total",String.valueOf(responsePageModule.getTotalCount())));
											}
										} else {
										// An empty page resets paging, shows a tips adapter in
										// place of the list and removes the footer; adapter itself
										// is left as it was.
										ToastUtil.showLongTip(RoamListActivity.this,"无热点信息");
											pageIndex = 1;
											itemCount = 0;
											listView.onRefreshComplete(PullRefreshListView.DONE,2);
											HotTipsAdapter hotTipsAdapter = new HotTipsAdapter(
													RoamListActivity.this,
													getString(R.string.guess_around_hot2));
											listView.setAdapter(hotTipsAdapter);
											if (footerView != null) {
												listView.removeFooterView(footerView);
												footerView = null;
											}
										}
									}
								});
							}
						}
					}
				});

				// The request header carries the connected SSID, and when that SSID is in the
				// organisation state cache, a flag and that entry's phone number.
				String currentSsid = WifiUtils.getConnectedSsid(RoamListActivity.this);
				String phone_num = "";
				boolean isovo = false;
				GovBusinessStatusModule govBusinessStatusModule = manager.getOrgStateCache().get(currentSsid);
				if (govBusinessStatusModule != null) {
					isovo = true;
					phone_num = govBusinessStatusModule.getPhone_num();
				}

				// The current pageIndex and pageSize select the page; the response comes back
				// through the listener set above.
				requester.queryIRHotInfo(RequestHeaderModule.initRequestHeader(
						RoamListActivity.this,
						((CMCCApplication) getApplication()).getCmccManager().getCmccState().isRoaming(),
						((CMCCApplication) getApplication()).getCmccManager().getMperferce(),currentSsid, isovo, phone_num),
						pageIndex, pageSize, 1, null,countryCode,city);
			}
		}.start();
	}

	/**
	 * A failure on the primary host starts one new request on the backup host, with its own thread
	 * and listener; a failure on any other host resets paging, shows the failure tips and a toast.
	 */
	private void hotInfoaGetFailed(final String host,
			final ResponseHeader header) {
		// The primary host failed: retry once on the backup host
		if ("hotspot-service.example".equals(host)) {
			requestHotInfos("hotspot-backup.example",countryCode,cityName);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					pageIndex = 1;
					itemCount = 0;
					listView.onRefreshComplete(PullRefreshListView.DONE, 2);
					HotTipsAdapter hotTipsAdapter = new HotTipsAdapter(
							RoamListActivity.this,
							getString(R.string.around_hot_failed));
					listView.setAdapter(hotTipsAdapter);
					if (footerView != null) {
						listView.removeFooterView(footerView);
						footerView = null;
					}
					String errorMessage = getString(R.string.around_hot_failed3);
					// Code 1023 with a non-empty message shows the server's own text; every other
					// failure shows the default failure string.
					if (header != null
							&& header.getCode() == 1023
							&& header.getErrorMessage() != null
							&& header.getErrorMessage().length() > 0) {
						errorMessage = header.getErrorMessage();
					}
                    ToastUtil.showLongTip(RoamListActivity.this,errorMessage);
				}
			});
		}
	}
	/**
	 * Created with the activity on the main thread, so posted runnables and messages run there;
	 * message what 1 carries an Integer refresh state for the list header, and a null object is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj == null) {
					return;
				}
				int state = ((Integer) msg.obj).intValue();
				listView.onRefreshComplete(state, 2);
			}
		}
	};

}
