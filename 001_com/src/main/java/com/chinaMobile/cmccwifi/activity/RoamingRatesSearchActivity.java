/*
 * Shows roaming Wi-Fi rates for a country, or for a city in it, that was chosen before launch and
 * passed in the starting intent, as a paged pull-to-refresh list. initViews reads the choice and
 * starts the first load. loadRates queries a page on a worker thread and applies it on the
 * handler's thread: it recomputes the page count and the footers, then calls showCountries, which
 * appends rows to RateListAdapter. onScroll loads later pages, and pull-to-refresh rebuilds from
 * page 1.
 */
package com.chinamobile.cmccwifi.activity;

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
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.HotTipsAdapter;
import com.chinamobile.cmccwifi.datamodule.CountryModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.PullRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RoamingRatesSearchActivity extends BaseActivity implements OnScrollListener{

	private EditText cityInput;
	
	/**
	 * Overwritten by every load with the time its query returned; public static, so it is readable
	 * without this instance.
	 */
	public static String lastUpdateTime = null;

	private PullRefreshListView listView;
	
	private int pageSize = 10;
	private int currentPage = 1;
	private int totalPages = 1;
	
	/**
	 * Set when onScroll starts a page load and cleared in showCountries, so only one
	 * scroll-triggered load runs at a time.
	 */
	private boolean isLoading = false;
	
	private List<CountryModule> loadedCountries;
	private List<CountryModule> allCountries;
	
	/**
	 * Static and so shared across instances; cleared in onDestroy. A null cityName means the query
	 * covers the whole country.
	 */
	private static String countryCode;
	private static String countryName;
	private static String cityName;
	private View footerView;
	private View bottomFooterView;
	/**
	 * List count, footers included, taken after the last page was shown; onScroll pages only while
	 * the live count still matches.
	 */
	private int itemCount;
	
	private RateListAdapter adapter;
	/**
	 * Selects which intent extra drives the first query: a country parcel when true, otherwise a
	 * [name, code, city] list.
	 */
	private boolean isRoamingHotspot;
	private CountryModule selectedCountry;
	private ArrayList<String> selectedCity;

	// message 1 completes the pull refresh with the state carried in obj
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj == null) {
					return;
				}
				int state = (Integer) msg.obj;
				listView.onRefreshComplete(state, 1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.setupWindow(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_rates_details);
		
		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without setting a result.
				finish();
			}
		});
        initViews();
	}
	
	private void initViews(){
		final Intent lastIntent = getIntent();


		cityInput = (EditText) findViewById(R.id.et_choose_city);
		// The extra defaults to true, so an intent without it is treated as a country choice.
		this.isRoamingHotspot = lastIntent.getBooleanExtra("extra_roaming_hotspot", true);
		selectedCountry = lastIntent.getParcelableExtra("selected_country");
		selectedCity = lastIntent.getStringArrayListExtra("selected_city");
		listView = (PullRefreshListView) findViewById(R.id.roam_rates_list_view);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Placeholder shown until the first non-empty page swaps in the rate adapter.
		HotTipsAdapter tipsAdapter = new HotTipsAdapter(this, getString(R.string.pull_down_checking_around4));
        listView.setAdapter(tipsAdapter);
        listView.setVerticalFadingEdgeEnabled(false);
        
        if(isRoamingHotspot){
			assert (selectedCountry != null);
			// The stored code and name are copied only when the trimmed input text differs from
			// the country's Chinese name.
			if(cityInput.getText() != null && !cityInput.getText().toString().trim().equals(selectedCountry.getCountryName_CN())){
				countryCode = selectedCountry.getCountryCode();
				countryName = selectedCountry.getCountryName();
			}
			cityInput.setText(selectedCountry.getCountryName());
			
			adapter = null;
			// A country choice loads with no city, so the whole country is listed.
			loadRates("wlan.operator.example", countryCode, null);
			
		}
		else{
			countryName = selectedCity.get(0);
			countryCode = selectedCity.get(1);
			String city = selectedCity.get(2);
			// An empty third entry means no city: the input shows just the country and the query
			// is country-wide.
			if(city.equals("")){
				cityName = null;
				cityInput.setText(countryName);
			}
			else{
				cityName = city;
				cityInput.setText(countryName + " , " + city);
			}
			adapter = null;
			loadRates("wlan.operator.example", countryCode, cityName);
		}
		listView.setOnScrollListener(this);
      
	}
	
	/**
	 * Applies a non-empty page. A null adapter starts a new list with a fresh adapter and empty
	 * allCountries, replacing the placeholder; otherwise the rows are appended. It also registers
	 * the refresh listener and records itemCount.
	 */
	private void showCountries(List<CountryModule> loadedCountries){
		
			listView.setVisibility(View.VISIBLE);
			listView.onRefreshComplete(PullRefreshListView.DONE, 1);
			
			if(adapter == null){
        		adapter = new RateListAdapter(this);
        		listView.setSelector(R.drawable.list_selector);
    			listView.setAdapter(adapter);
    			listView.setVerticalFadingEdgeEnabled(false);
        	    allCountries = new ArrayList<CountryModule>();
        	}
			allCountries.addAll(loadedCountries);
			adapter.addRates(loadedCountries);
			listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh goes back to page 1 and drops the adapter so that rows are
                    // replaced, not appended.
                    currentPage = 1;
                    adapter = null;
                    loadRates("wlan.operator.example", countryCode, cityName);
                }
            });
            
            itemCount = listView.getCount();
            // When the page just shown is the last, the load-more footer gives way to the end
            // footer; with 2 pages this happens on page 2.
            if(totalPages == currentPage){
            	if(footerView != null){
            		listView.removeFooterView(footerView);
            		footerView = null;
            	}
            	if(bottomFooterView == null){
            		addBottomFooter();
            	}
            }
        isLoading = false;
        listView.invalidate();
        // Closes the refresh header 1 ms later, after the list update has been queued.
        handler.sendMessageDelayed(handler.obtainMessage(1, PullRefreshListView.DONE), 1);
	}
	
	protected void addLoadMoreFooter(){
		footerView = LayoutInflater.from(this).inflate(R.layout.footer, null);
		listView.addFooterView(footerView);
	}
	
	protected void addBottomFooter(){
		bottomFooterView = LayoutInflater.from(this).inflate(R.layout.ll_rates_footer, null);
		listView.addFooterView(bottomFooterView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.DONE));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		countryCode = null;
		countryName = null;
		cityName = null;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        finish();
	        return true;
        }
        return false;
    }

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * The page number is read from currentPage when the worker thread runs. The result is stored
	 * in loadedCountries, and the rest is applied on the handler's thread.
	 */
	private void loadRates(final String url, final String countryCode, final String cityName){
		
		new Thread(){
			public void run() {
				
				loadedCountries = queryRoamRates(countryCode, cityName, currentPage, pageSize);
				
				lastUpdateTime = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new java.util.Date()); 
				
				handler.post(new Runnable(){
			            @Override
			            public void run() {
			            	if(loadedCountries != null && loadedCountries.size() > 0){
			            		
			            		if(bottomFooterView != null){
			            			listView.removeFooterView(bottomFooterView);
				            		bottomFooterView = null;
				            	}
			            		if(footerView == null){
			            			addLoadMoreFooter();
				            	}
			            		
			            		// Counting runs in the posted runnable. Example: 31 rows with
			            		// pageSize 10 gives remainder 1, so totalPages = 3 + 1 = 4; 30
			            		// rows gives 3.
			            		int total = getRatesCount(countryCode, cityName);
			            		if(total % pageSize == 0){
			            			totalPages = total / pageSize;
			            		}
			            		else{
			            			totalPages = total / pageSize + 1;
			            		}
			            		showCountries(loadedCountries);
			            		// The total is announced only for the first page, not for appended
			            		// pages.
			            		if(currentPage == 1){
			            			ToastUtil.showLongTip(RoamingRatesSearchActivity.this, getString(R.string.search_total).replace("$total", String.valueOf(total)));
			            		}
			            		// Pulls currentPage back to 1 when it exceeds the recomputed page
			            		// count.
			            		if(currentPage > totalPages){
			            			currentPage = 1;
								}
			            	}
			            	else{
			            		
			            		// With no rows, the page resets to 1, itemCount becomes 0 so
			            		// onScroll stops paging, and the placeholder replaces the list
			            		// without the load-more footer.
			            		ToastUtil.showLongTip(RoamingRatesSearchActivity.this,"无资费信息");
			            		currentPage = 1;
			            		itemCount = 0;
								listView.onRefreshComplete(PullRefreshListView.DONE, 1);
								HotTipsAdapter tipsAdapter = new HotTipsAdapter(RoamingRatesSearchActivity.this, getString(R.string.pull_down_checking_around4));
								listView.setAdapter(tipsAdapter);
			            		if(footerView != null){
			            			listView.removeFooterView(footerView);
			            			footerView = null;
							}
			            	}
			            }
				});
			}
		}.start();
	}
	
	/**
	 * Accumulates the rows of all pages since it was created; a new list makes a new instance
	 * rather than clearing this one.
	 */
	class RateListAdapter extends BaseAdapter{
		private Context context = null;
		private List<CountryModule> rates = new ArrayList<CountryModule>();
		public RateListAdapter(Context context){
			this.context = context;
			notifyDataSetChanged();
		}
		public void addRates(List<CountryModule> countrys){
			for(CountryModule entity : countrys){
				rates.add(entity);
			}
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return rates.size();
		}

		@Override
		public Object getItem(int position) {
			return rates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CountryModule rate = rates.get(position);
			// A recycled row is reused when given, so inflation happens only for new rows.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.roam_reate_item, null);
			}
			
			TextView addrView = (TextView) convertView.findViewById(R.id.tv_roam_addr);
			TextView operatorNameView =  (TextView) convertView.findViewById(R.id.tv_operatorName);
			TextView rateView = (TextView) convertView.findViewById(R.id.tv_rates);
			TextView hotNameView = (TextView) convertView.findViewById(R.id.hot_name);
			
			addrView.setText(rate.getCountryName());
			operatorNameView.setText(rate.getOperatorName());
			hotNameView.setText(rate.getSsid());
			rateView.setText(RoamingTools.formatRate(context, rate.getRate(), false));
			
			// Left padding 15 dp and vertical padding 7 dp are turned into pixels; the right
			// padding is 0.
			convertView.setPadding(CmccWifiUtils.dpToPx(context, 15.0F), CmccWifiUtils.dpToPx(context, 7.0F), 0, CmccWifiUtils.dpToPx(context, 7.0F));
			
			return convertView;
		}
	}
	
	private int getRatesCount(String countryCode, String cityName){
		
		return CMCCProviderHelper.getRatesCount(getContentResolver(), countryCode, cityName);
	}
	
	private List<CountryModule> queryRoamRates(String countryCode, String cityName, int currentPage, int pageSize){
		
		// Page to offset: page 2 with pageSize 10 skips 10 rows and fetches the next 10.
		return CMCCProviderHelper.getRoamRates(getContentResolver(), countryCode, cityName, (currentPage-1)*pageSize, pageSize);
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// Gives the list its first visible row, which it uses to tell whether a pull begins at the
		// top.
		listView.setFirstItemIndex(firstVisibleItem);
		// load the next page once the last item is reached
		if(!isLoading && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount && itemCount == totalItemCount)
			if(totalPages > currentPage){
				isLoading = true;
				currentPage++;
				
				loadRates("wlan.operator.example", countryCode, cityName);
		}
	}
}
