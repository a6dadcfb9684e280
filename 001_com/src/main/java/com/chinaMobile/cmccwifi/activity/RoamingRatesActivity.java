/*
 * Shows roaming Wi-Fi rates for one country, or for one city in it, as a paged pull-to-refresh
 * list read from the app's content provider. A load queries one page on a worker thread, then on
 * the handler's thread it recomputes the page count, manages the footers and hands the rows to
 * showCountries. showCountries appends the rows to RateListAdapter. onScroll starts the next page
 * when the list bottom is reached. Tapping the input opens a country/city picker, and
 * onActivityResult restarts the list from page 1 for the choice.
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

public class RoamingRatesActivity extends BaseActivity implements OnScrollListener {

	private EditText cityInput;
	
	/**
	 * Set by every load to the time its query returned, as date, two spaces, then time; public
	 * static so it can be read without this instance.
	 */
	public static String lastUpdateTime = null;

	private PullRefreshListView listView;
	
	/**
	 * Rows per query; currentPage is 1-based and totalPages is recomputed after each non-empty
	 * load.
	 */
	private int pageSize = 10;
	private int currentPage = 1;
	private int totalPages = 1;
	
	/**
	 * Raised when onScroll starts a next-page load and lowered in showCountries, so scrolling
	 * cannot start a second load for the same page.
	 */
	private boolean isLoading = false;
	
	private List<CountryModule> loadedCountries;
	private List<CountryModule> allCountries;
	
	/**
	 * Static, so shared by every instance and cleared in onDestroy; a null cityName queries the
	 * whole country.
	 */
	private static String countryCode;
	private static String countryName;
	private static String cityName;
	/**
	 * footerView is the load-more footer shown while pages remain, bottomFooterView the
	 * end-of-list footer; both are null-checked before adding, so each is added at most once.
	 */
	private View footerView;
	private View bottomFooterView;
	/**
	 * List count, footers included, captured after the last page was applied; onScroll only pages
	 * when the live count still equals it.
	 */
	private int itemCount;
	
	/**
	 * Null means the next showCountries builds a fresh adapter and list instead of appending.
	 */
	private RateListAdapter adapter;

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
		// Must run before content is set, which is why it comes ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.setupWindow(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_rates_details);
		
		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no data, the same as the hardware back key in
				// onKeyDown.
				RoamingRatesActivity.this.setResult(RESULT_CANCELED, null);
				RoamingRatesActivity.this.finish();
				overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
				
			}
		});

        initViews();
	}
	
	private void initViews(){
		
		cityInput = (EditText) findViewById(R.id.et_choose_city);
		
		cityInput.setText("Hong Kong");

		Intent intent = getIntent();

		intent.getStringExtra("isRoamOrRates");
		// Starts on a fixed country with no city, so the first load covers the whole country.
		countryCode = "HK";
		countryName = "Hong Kong";

		listView = (PullRefreshListView) findViewById(R.id.roam_rates_list_view);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Placeholder list shown until the first non-empty page replaces it; loadRates puts it
		// back when a query is empty.
		HotTipsAdapter topTipsAdapter = new HotTipsAdapter(this, getString(R.string.pull_down_checking_around4));
        listView.setAdapter(topTipsAdapter);
        listView.setVerticalFadingEdgeEnabled(false);
        
        listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
            	
                // A refresh resets to page 1 and drops the adapter so the rows are rebuilt, not
                // appended to the old ones.
                currentPage = 1;
                adapter = null;
                loadRates("wlan.operator.example", countryCode, cityName);

            }
        });
        
        if(loadedCountries != null && loadedCountries.size() > 0){
        	showCountries(loadedCountries);
        }  
        
        else{
        	  // Shows the refreshing header at once, then loads page 1 in the background.
        	  handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.REFRESHING));

              currentPage = 1;
              adapter = null;
              loadRates("wlan.operator.example", countryCode, cityName);
 	}
        

      listView.setOnScrollListener(this);
    
      cityInput.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
			// Request code 0 is the only one onActivityResult handles.
			final Intent intent = new Intent(RoamingRatesActivity.this, RoamingHotspotActivity2.class);
			intent.putExtra("isRoamOrRates", "isRates");
			RoamingRatesActivity.this.startActivityForResult(intent, 0);
        	}
        });
	}
	
	/**
	 * Applies one non-empty page. A null adapter means a new list: a new adapter replaces the
	 * placeholder, and allCountries restarts. Otherwise the rows are appended. It also
	 * re-registers the refresh listener and records itemCount for onScroll.
	 */
	private void showCountries(List<CountryModule> loadedCountries){
		
			listView.setVisibility(View.VISIBLE);
			listView.onRefreshComplete(PullRefreshListView.DONE, 1);
			
			if(adapter == null){
        		
        		adapter = new RateListAdapter(RoamingRatesActivity.this);
        		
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
                    currentPage = 1;
                    adapter = null;
                    loadRates("wlan.operator.example", countryCode, cityName);
                }
            });
               
            itemCount = listView.getCount();
            
            // On the last page, swaps the load-more footer that loadRates just added for the end
            // footer. Example: 3 pages, currentPage 3 gives the end footer.
            if(totalPages == currentPage){
            	if(footerView != null){
            		listView.removeFooterView(footerView);
            		footerView = null;
            	}
            	if(bottomFooterView == null){
            		addBottomFooter();
            	}
            }
 
        // Lowering the flag here lets the next scroll to the bottom fetch another page.
        isLoading = false;
        listView.invalidate();
        // Posted with a 1 ms delay, so the refresh header is closed again after the list has been
        // updated.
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
        	setResult(RESULT_CANCELED, null);
        	 finish();
        	overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        	return true;
        }
        return false;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 0:

			// RESULT_OK brings a country and result code 1 brings a country and city; both restart
			// from page 1.
			if (resultCode == RESULT_OK || resultCode == 1) currentPage = 1;

			if (resultCode == RESULT_OK) {

				// The class loader is set before reading the parcel so that CountryModule can be
				// rebuilt from the extras.
				final Bundle extras = data.getExtras();
				extras.setClassLoader(CountryModule.class.getClassLoader());
				CountryModule country = extras.getParcelable("selected_country");
				assert (country != null);
				// The stored code and name change only when the trimmed input text differs from
				// the chosen country's Chinese name.
				if(cityInput.getText() != null && !cityInput.getText().toString().trim().equals(country.getCountryName_CN())){
					countryCode = country.getCountryCode();
					countryName = country.getCountryName();
				}
				cityInput.setText(country.getCountryName());
				// A country pick clears any city, so the query covers the whole country.
				cityName = null;
				
				adapter = null;
				loadRates("wlan.operator.example", countryCode, null);

			}
			if (resultCode == 1) {
				// The picker returns [country name, country code, city]; an empty city means the
				// whole country.
				ArrayList<String> countryNameAndCode = data.getStringArrayListExtra("selected_city");
				countryName = countryNameAndCode.get(0);
				countryCode = countryNameAndCode.get(1);
				String city = countryNameAndCode.get(2);
				if(city.equals("")){
					cityName = null;
					cityInput.setText(countryName);
				}
				else{
					cityName = city;
					// A chosen city is shown as "country , city" and narrows the query.
					cityInput.setText(countryName + " , " + city);
				}
				adapter = null;
				loadRates("wlan.operator.example", countryCode, cityName);
			}

			break;

		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Tells the list which row is first so it can tell whether a pull starts at the top.
		listView.setFirstItemIndex(firstVisibleItem);
		// load the next page once the last item is reached
		if(!isLoading && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount && itemCount == totalItemCount)
			if(totalPages > currentPage){
				isLoading = true;
				currentPage++;
				
				loadRates("wlan.operator.example", countryCode, cityName);
		}
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Queries off the UI thread, then applies the result on the handler's thread. The url argument
	 * is never used. Each load keeps its page in a local list and the page number captured at the
	 * call, so overlapping loads do not overwrite each other's page.
	 */
	private void loadRates(final String url, final String countryCode, final String cityName){
		final int page = currentPage;
		
		new Thread(){
			public void run() {
				
					final List<CountryModule> pageCountries = queryRoamRates(countryCode, cityName, page, pageSize);
				
				lastUpdateTime = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new java.util.Date()); 
				
				
				handler.post(new Runnable(){
			            @Override
			            public void run() {
			            	if(pageCountries != null && pageCountries.size() > 0){
			            		
			            		if(bottomFooterView != null){
			            			listView.removeFooterView(bottomFooterView);
				            		bottomFooterView = null;
				            	}
			            		if(footerView == null){
			            			addLoadMoreFooter();
				            	}
			            		
			            		// The count query runs inside the posted runnable. Example: 25
			            		// rows with pageSize 10 leaves 5, so totalPages = 2 + 1 = 3; 20
			            		// rows gives exactly 2.
			            		int total = getRatesCount(countryCode, cityName);
			            		if(total % pageSize == 0){
			            			totalPages = total / pageSize;
			            		}
			            		else{
			            			totalPages = total / pageSize + 1;
			            		}
			            		showCountries(pageCountries);
			            		// The total is announced only for the first page of a list, not
			            		// for appended pages.
			            		if(currentPage == 1){
			            			ToastUtil.showLongTip(RoamingRatesActivity.this, getString(R.string.search_total).replace("$total", String.valueOf(total)));
			            		}
			            		// Keeps currentPage within the recomputed page count when the
			            		// total shrinks.
			            		if(currentPage > totalPages){
			            			currentPage = 1;
								}
			            	}
			            	else{
			            		
			            		// An empty or null page clears the list: the page resets to 1,
			            		// itemCount is set to 0 so onScroll cannot page, and the
			            		// placeholder and no load-more footer return.
			            		ToastUtil.showLongTip(RoamingRatesActivity.this,"无资费信息");
			            		currentPage = 1;
			            		itemCount = 0;
								listView.onRefreshComplete(PullRefreshListView.DONE, 1);
								HotTipsAdapter topTipsAdapter = new HotTipsAdapter(RoamingRatesActivity.this, getString(R.string.pull_down_checking_around4));
								listView.setAdapter(topTipsAdapter);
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
	
	private int getRatesCount(String countryCode, String cityName){
		
		return CMCCProviderHelper.getRatesCount(getContentResolver(), countryCode, cityName);
	}
	
	/**
	 * Pages are turned into a row offset: page 3 with pageSize 10 skips 20 rows and asks for 10.
	 */
	private List<CountryModule> queryRoamRates(String countryCode, String cityName, int currentPage, int pageSize){
		
		return CMCCProviderHelper.getRoamRates(getContentResolver(), countryCode, cityName, (currentPage-1)*pageSize, pageSize);
	}
	
	/**
	 * Holds the rows of every page shown since it was created; it only grows, and a new list gets
	 * a new instance.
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
			// The position doubles as the id, since rows have no other key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CountryModule rate = rates.get(position);
			
			// Reuses a recycled row view when the list offers one, and inflates only when there is
			// none.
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
			// The rate is shown through RoamingTools.formatRate with its flag false.
			rateView.setText(RoamingTools.formatRate(context, rate.getRate(), false));
			
			// Padding in dp becomes pixels: 15 dp on the left and 7 dp above and below, none on
			// the right.
			convertView.setPadding(CmccWifiUtils.dpToPx(context, 15.0F), CmccWifiUtils.dpToPx(context, 7.0F), 0, CmccWifiUtils.dpToPx(context, 7.0F));
			
			return convertView;
		}
	}
	
}
