/*
 * Shows a paged list of roaming rates for a chosen country and optional city, starting with Hong
 * Kong. checkAround reads one page of at most count rows from the content provider on a worker
 * thread and posts the result to the UI thread. There, setIrHotAroundListView appends the rows to
 * the adapter and switches footers: footer is shown while more pages remain, and ll_rates_footer
 * is shown on the last page. Scrolling to the bottom loads the next page. Pull-to-refresh and a
 * new selection from RoamingHotspotActivity2 set page to 1 and drop the adapter, so the next
 * result starts a fresh list instead of appending to the old one.
 */
package com.chinamobile.cmccwifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.adapter.HotTipsAdapter;
import com.chinamobile.cmccwifi.datamodule.CountryModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.view.PullRefreshListView;
import com.chinamobile.cmccwifi.view.PullRefreshListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RoamingRatesActivity extends BaseActivity implements OnScrollListener {
	private static final String TAG = "RoamingRatesActivity";
	private HotTipsAdapter tipsAdapter;
	private PullRefreshListView roamRatesListView;
	private RoamRatesListAdapter irHotAroundListAdapter;
	private List<CountryModule> roamRatesInfoList;
	private List<CountryModule> allRoamRatesInfoList;
	/**
	 * Page size; the offset passed to the provider is (page - 1) * count, so page 3 starts at row
	 * 20.
	 */
	private int count = 10;
	/**
	 * One-based number of the page most recently requested; it is reset to 1 by refreshes, new
	 * selections and empty results.
	 */
	private int page = 1;
	/**
	 * Number of pages for the current query, recomputed from the provider's total count on each
	 * non-empty result.
	 */
	private int pageCount = 1;
	/**
	 * Set when scrolling requests the next page and cleared in setIrHotAroundListView, so onScroll
	 * does not start a second request for the same page.
	 */
	private boolean isLoading = false;
	/**
	 * The load-more footer; checkAround removes ll_rates_footer before adding it, and the last
	 * page replaces it with ll_rates_footer.
	 */
	private View footer;
	private View ll_rates_footer;
	private EditText et_choose_city;

	/**
	 * Static selection state shared across instances; onDestroy clears all three so the next
	 * instance starts from the defaults set in init.
	 */
	private static String countryCode;
	/**
	 * Row count of the list view, headers and footers included, taken after the last append;
	 * onScroll asks for another page only while this still equals totalItemCount.
	 */
	private int itemCount;
	private String isRoamOrRates;
	private static String cityName;
	private static String countryName;
	
	private static final int MSG_REFRESH_COMPLETE = 1;
	
    /**
     * Time of the most recent provider query, formatted on the worker thread in checkAround.
     */
    public static String lastUpdateDate = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_COMPLETE: {
                    if (msg.obj != null) {
                        int newStatusCode = (Integer) msg.obj;
                        roamRatesListView.onRefreshComplete(newStatusCode, 1);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_rates_details);
		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
		title_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RoamingRatesActivity.this.setResult(RESULT_CANCELED, null);
				RoamingRatesActivity.this.finish();
				RoamingRatesActivity.this.overridePendingTransition(
						R.anim.anim_left_in, R.anim.anim_right_out);
			}
		});
		init();
	}

	private void init() {
		et_choose_city = (EditText) findViewById(R.id.et_choose_city);
		et_choose_city.setText("Hong Kong");
		isRoamOrRates = getIntent().getStringExtra(
				"isRoamOrRates");
		countryCode = "HK";
		countryName = "Hong Kong";
		// 默认显示
		roamRatesListView = (PullRefreshListView) findViewById(R.id.roam_rates_list_view);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The tips adapter is a placeholder shown until a query returns rows, and it comes back
		// whenever a query returns none.
		tipsAdapter = new HotTipsAdapter(RoamingRatesActivity.this,
		getString(R.string.pull_down_checking_around4));
		roamRatesListView.setAdapter(tipsAdapter);
		roamRatesListView.setVerticalFadingEdgeEnabled(false);
		roamRatesListView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				page = 1;
				// Dropping the adapter makes setIrHotAroundListView build a new one and a new
				// allRoamRatesInfoList, so the refreshed first page replaces the old rows.
				irHotAroundListAdapter = null;
				checkAround("wlan.10086.cn",countryCode, cityName);
			}
		});
		if (roamRatesInfoList != null && roamRatesInfoList.size() > 0) {
			setIrHotAroundListView(roamRatesInfoList);
		} else {
	        // Status 2 goes to the pull list before the first query starts.
	        mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_COMPLETE, 2));
			page = 1;
			irHotAroundListAdapter = null;
			checkAround("wlan.10086.cn",countryCode, cityName);
		}
		roamRatesListView.setOnScrollListener(this);
		et_choose_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent irIntent = new Intent(RoamingRatesActivity.this,
						RoamingHotspotActivity2.class);

				irIntent.putExtra("isRoamOrRates", "isRates");
				startActivityForResult(irIntent, 0);
			}
		});
	}

	/**
	 * Appends one page of rows. When page has reached pageCount, the load-more footer is swapped
	 * for the rates footer, which is added only if it is not already there.
	 */
	private void setIrHotAroundListView(List<CountryModule> ssidList) {
		roamRatesListView.setVisibility(View.VISIBLE);
        roamRatesListView.onRefreshComplete(3, 1);
		if (irHotAroundListAdapter == null) {
			irHotAroundListAdapter = new RoamRatesListAdapter(
					RoamingRatesActivity.this);
			roamRatesListView.setSelector(R.drawable.list_selector);
			roamRatesListView.setAdapter(irHotAroundListAdapter);
			roamRatesListView.setVerticalFadingEdgeEnabled(false);
			allRoamRatesInfoList = new ArrayList<CountryModule>();
		}
		
		allRoamRatesInfoList.addAll(ssidList);
		irHotAroundListAdapter.addListitem(ssidList);
		// A new refresh listener is installed on every append; it resets paging the same way as
		// the one installed in init.
		roamRatesListView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				page = 1;
				irHotAroundListAdapter = null;
				checkAround("wlan.10086.cn",countryCode, cityName);
			}
		});
		// Read after the new rows and footer changes, so onScroll can tell when the list view has
		// caught up with this page.
		itemCount = roamRatesListView.getCount();
		if (pageCount == page) {
			if (footer != null) {
				roamRatesListView.removeFooterView(footer);
				footer = null;
			}
			if(ll_rates_footer==null){
				addRatesFooter();
			}
		}
		isLoading = false;
		roamRatesListView.invalidate();
        // Status 3 is sent again with a 1 ms delay, so a second completion call reaches the list
        // after the current message queue work.
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MSG_REFRESH_COMPLETE, 3), 1);
	}

	class RoamRatesListAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<CountryModule> itemList = new ArrayList<CountryModule>();

		/**
		 * Starts with an empty list; rows arrive only through addListitem or setListitem.
		 */
		public RoamRatesListAdapter(Context context) {
			this.mContext = context;
			notifyDataSetChanged();
		}

		/**
		 * Replaces the backing list with the caller's list itself, so later changes to that list
		 * show up in the adapter.
		 */
		public void setListitem(List<CountryModule> itemList) {
			this.itemList = itemList;
			notifyDataSetChanged();
		}

		/**
		 * Copies each row into the adapter's own list before one change notification, so the
		 * caller's page list is not shared.
		 */
		public void addListitem(List<CountryModule> itemList) {

			Iterator<CountryModule> iterator = itemList.iterator();
			while (iterator.hasNext()) {
				CountryModule irHotInfoModule = (CountryModule) iterator
						.next();
				this.itemList.add(irHotInfoModule);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {

			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CountryModule hotInfo = itemList.get(position);
			View v;
			// A recycled row view is reused and every field is set again, so no value from its
			// earlier position remains.
			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.roam_reate_item, null);
			} else {
				v = convertView;
			}
			TextView address = (TextView) v.findViewById(R.id.tv_roam_addr);
			TextView operatorName = (TextView) v
					.findViewById(R.id.tv_operatorName);
			TextView rates = (TextView) v.findViewById(R.id.tv_rates);
			TextView hot_name = (TextView) v.findViewById(R.id.hot_name);

			address.setText(hotInfo.getCountryName());
			operatorName.setText(hotInfo.getOperatorName());
			hot_name.setText(hotInfo.getSsid());
			rates.setText(RoamingTools.getHumanReadableRate(mContext, hotInfo.getRate(), false));
			// Padding is converted from 15 dp and 7 dp to pixels for the current screen density.
			v.setPadding(Utils.dip2px(mContext, 15), Utils.dip2px(mContext, 7),
					0, Utils.dip2px(mContext, 7));
			return v;
		}

	}

	protected void addFooter() {
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		roamRatesListView.addFooterView(footer);
	}

	protected void addRatesFooter() {
		ll_rates_footer = LayoutInflater.from(this).inflate(
				R.layout.ll_rates_footer, null);
		roamRatesListView.addFooterView(ll_rates_footer);
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Status 3 goes to onRefreshComplete whenever the activity pauses.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_COMPLETE, 3));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only statics are cleared here; instance fields end with the activity.
		countryName = null;
		countryCode = null;
		cityName = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event is handled, so a held key does not finish the activity more
		// than once; other keys return false and are left unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED, null);
			finish();
			overridePendingTransition(R.anim.anim_left_in,
					R.anim.anim_right_out);
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (requestCode == 0)
		{
			// Both accepted result codes reset paging to page 1 before the new query.
			if (resultCode == 1 || resultCode == RESULT_OK) page=1;
			switch (resultCode)
			{
			case  1:
				// Result code 1 carries three strings in order: country name, country code and
				// city name; an empty city means the whole country and is stored as null.
				ArrayList<String> result = data.getStringArrayListExtra("selected_city");
				countryName = result.get(0);
				countryCode = result.get(1);
				String cityName2 = result.get(2);
				if (cityName2.equals("")) {
					cityName = null;
							et_choose_city.setText(countryName);
				} else {
					cityName = cityName2;
						et_choose_city.setText(countryName+" , "
								+ cityName2);
				}
				irHotAroundListAdapter = null;
				checkAround("wlan.10086.cn",countryCode, cityName);
				break;
			case RESULT_OK:
				Bundle b = data.getExtras();
				// The class loader is set so the bundle can rebuild the CountryModule parcelable
				// from this app's classes.
				b.setClassLoader(CountryModule.class.getClassLoader());
				CountryModule countryModule = b.getParcelable("selected_country");
				// Code and name are taken from the module only when the field text differs from
				// its Chinese country name; the field then shows the module's name and the query
				// runs with no city.
				if (et_choose_city.getText()!=null&&!et_choose_city.getText().toString().trim().equals(countryModule.getCountryName_CN())) {
					countryCode = countryModule.getCountryCode();
					countryName = countryModule.getCountryName();
				}
				et_choose_city.setText(countryModule.getCountryName());
				irHotAroundListAdapter = null;
				cityName = null;
				checkAround("wlan.10086.cn",countryCode, null);
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The first visible index is passed on every scroll callback, including while a page is
		// loading.
		roamRatesListView.setFirstItemIndex(firstVisibleItem);
		if (!isLoading) {
			// The next page is requested only when the list is non-empty, the last row is visible,
			// itemCount matches, and pages remain. Example: total 25 gives pageCount 3, so
			// reaching the bottom after page 1 loads page 2.
			if (totalItemCount != 0
					&& (firstVisibleItem + visibleItemCount >= totalItemCount)) {
				if(itemCount == totalItemCount){
					if (pageCount > page) {
						isLoading = true;
						page++;
						checkAround("wlan.10086.cn",countryCode, cityName);
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Queries the provider off the UI thread, then updates views through mHandler. Each load keeps
	 * its page in a local list and fetches the page in effect at the call, so overlapping loads do
	 * not overwrite each other's page.
	 */
	private void checkAround(final String host, final String countryCode,
			final String cityName) {
		final int loadPage = page;
		Thread locationRunnable = new Thread() {
			public void run() {
				final List<CountryModule> pageRates = getSsidList(countryCode,cityName, loadPage, count);
                // Runs on the worker thread after the query, so the stored time marks when this
                // page was read.
                SimpleDateFormat tFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                lastUpdateDate = tFormat.format(new Date());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (pageRates != null
								&& pageRates.size() > 0) {
							if (ll_rates_footer != null) {
								roamRatesListView
										.removeFooterView(ll_rates_footer);
								ll_rates_footer = null;
							}
							if (footer == null) {
								addFooter();
							}
							// The total is queried inside the posted runnable, on the UI thread.
							// pageCount is the total divided by count, rounded up: 25 rows give 3
							// pages and 20 rows give 2.
							int total = getTotalCount(countryCode, cityName);
							if (total % count == 0) {
								pageCount = total / count;
							} else {
								pageCount = total / count + 1;
							}
							setIrHotAroundListView(pageRates);
							// The toast text comes from search_total with its "$total" placeholder
							// replaced, and it is shown only when page 1 is displayed.
							if (page == 1)
								ToastUtil.showLong(
										RoamingRatesActivity.this,
										getString(R.string.search_total)
												.replace("$total",
														String.valueOf(total)));
							// page is the shared field, not loadPage, so a page number beyond the
							// new pageCount is reset to 1.
							if (page > pageCount) {
								page = 1;
							}
						} else {
							ToastUtil.showLong(RoamingRatesActivity.this,"无资费信息");
							// With no rows, paging state is reset, the placeholder adapter returns
							// and the load-more footer is removed.
							page = 1;
							itemCount = 0;
							roamRatesListView.onRefreshComplete(3, 1);
							tipsAdapter = new HotTipsAdapter(
									RoamingRatesActivity.this,
									getString(R.string.pull_down_checking_around4));
							roamRatesListView.setAdapter(tipsAdapter);
							if (footer != null) {
								roamRatesListView.removeFooterView(footer);
								footer = null;
							}

						}
					}
				});

			}
		};
		locationRunnable.start();
	}


	/**
	 * Counts the rows for the country and optional city; a null city is passed straight to the
	 * provider helper.
	 */
	private int getTotalCount(String countryCode, String cityName) {
		return CMCCProviderHelper.getRatesCount(getContentResolver(), countryCode, cityName);
	}

	/**
	 * Asks the provider for count rows starting at (page - 1) * count; page 1 starts at offset 0.
	 */
	private List<CountryModule> getSsidList(String countryCode,
			String cityName, int page, int count) {
		List<CountryModule> ssidList = CMCCProviderHelper.getRoamRates(getContentResolver(), countryCode, cityName,
				(page - 1) * count, count);
		return ssidList;
	}
}
