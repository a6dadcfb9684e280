/*
 * Shows the cities of one country, loaded on a background thread from the content provider for the
 * countryCode extra, as a list with letter header rows and a touchable A–Z bar that jumps to a
 * letter. loadCities, sortCities and buildSectionIndex run off the UI thread and fill letters,
 * sectionIndex, sections, cityModules and cityAdapter. Only after that does message 1 attach the
 * adapter and show the bar. A floating overlay window shows the current letter while scrolling,
 * and a delayed message 2 hides it. Tapping a city opens either the hotspot search or, after a
 * login check, RoamListActivity, whose result codes 1 and 111 are passed back up.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.RoamCityModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.PinyinUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The gesture and touch callbacks serve only the letter bar (indexBar); the list gets its own
 * click and scroll listeners.
 */
public class RoamingCityListActivity extends BaseListActivity implements GestureDetector.OnGestureListener , View.OnTouchListener{

	private static final String TAG = "RoamingCityListActivity";

	public ListView listView;

	/**
	 * Null means roaming-list mode; any non-null extra switches both the header and item clicks to
	 * hotspot-search mode.
	 */
	private String roamOrRates = null;

	private CMCCManager cmccManager;

	private String countryName;
	private String countryCode = "";
	private String rates = "";
	/**
	 * Maps each header letter to its header row's position in cityModules; it stays null when the
	 * provider returns null.
	 */
	public HashMap<String , Integer> sectionIndex;
	private TextView overlayText;
	
	private View indexBar; 
	private TextView emptyText;
    /**
     * Gates the overlay letter: set true by list scroll-state changes and by touching the bar, set
     * false by an item click.
     */
    private boolean scrolling;
	
	private boolean useUmeng;
	
	/**
	 * The letters A to Z, used both to recognise header rows and to turn a section number into a
	 * letter.
	 */
	public List<String> letters = new ArrayList<String>();
	
	private GestureDetector gestureDetector;  
	
	/**
	 * Created while the activity is constructed on the UI thread, so messages from the loader
	 * thread are handled there; 1 means data ready, 2 is the delayed overlay hide.
	 */
	private Handler handler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
			super.handleMessage(msg) ;
			switch (msg.what) {
			case 1:
				setListAdapter(cityAdapter);
				// The index bar is shown only once there are cities to index.
				indexBar.setVisibility(View.VISIBLE); 
				setupScrollListener(); 
				break;
			case 2:
				overlayText.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	/**
	 * Sorted header letters from buildSectionIndex; empty until cities load.
	 */
	public String[] sections = new String[0];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.setupWindow(this);
		setContentView(R.layout.roaming_city_list_selector);
		initHeader();
		
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		
		listView = getListView();
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setVerticalFadingEdgeEnabled(false);
		setupItemClick();
		emptyText = (TextView) findViewById(R.id.empty_text);
		
		// Inflated without a parent because it is added below as its own window rather than into
		// the layout.
		overlayText = (TextView) getLayoutInflater().inflate(R.layout.overlay,null) ;
		
		// The overlay window takes neither focus nor touches, so gestures pass through to the
		// list; onDestroy must remove it or the window leaks.
		getWindowManager().addView(overlayText , new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT ,
				WindowManager.LayoutParams.WRAP_CONTENT ,WindowManager.LayoutParams.TYPE_APPLICATION ,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE ,
				PixelFormat.TRANSLUCENT));
		
		indexBar = findViewById(R.id.zimulist);

		gestureDetector = new GestureDetector(this);
		indexBar.setOnTouchListener(this);
		// onDown returns false, so the detector does not consume ACTION_DOWN; being long-clickable
		// makes the bar's own touch handling take it, so later move events still reach onTouch and
		// onScroll.
		indexBar.setLongClickable(true); 
		indexBar.bringToFront(); 
		indexBar.setBackgroundResource(R.drawable.zimulist_selector);
		
		// cityAdapter, sectionIndex and sections are all set before message 1 is sent, so the UI
		// thread reads them only afterwards.
		new Thread(){
			public void run() {
				cityModules = loadCities();
				if(null != cityModules && cityModules.size()>0){
					cityAdapter = new CityListAdapter(RoamingCityListActivity.this, cityModules);
					buildSectionIndex(cityModules);
					handler.sendEmptyMessage(1);
				} else {
					// The text is set on the UI thread through the handler, like the success path.
					handler.post(new Runnable() {
						public void run() {
							emptyText.setText(R.string.no_city);
						}
					});
				}
			}
		}.start();
		
	}
	
	/**
	 * Written by the adapter constructor; cities is the same list object as cityModules, so
	 * adapter positions match the cityModules indexes used in the click and scroll handlers.
	 */
	private Context context;
	private List<RoamCityModule> cities;

	class CityListAdapter extends BaseAdapter implements SectionIndexer{
		public CityListAdapter(Context context, List<RoamCityModule> list) {
			RoamingCityListActivity.this.context = context;
			RoamingCityListActivity.this.cities = list;
		}

		public  boolean areAllItemsEnabled(){  
            return false;  
        }  
		
		/**
		 * Letter header rows and the "All" row cannot be clicked; the all-cities row stays enabled
		 * and maps to an empty city name on click.
		 */
		public boolean isEnabled(int position){  
            return !letters.contains(((RoamCityModule)getItem(position)).getCityName()) && !((RoamCityModule)getItem(position)).getCityName().equals("All");  
        }  
		
		/**
		 * Header rows and city rows use different layouts. A recycled view is reused only if it
		 * holds the text view id of the needed kind; otherwise a fresh one is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			String cityName = ((RoamCityModule)getItem(position)).getCityName();
			String provinceCode = ((RoamCityModule)getItem(position)).getProvinceCode();
			TextView textView = null;
			if (letters.contains(cityName) || cityName.equals("All")) {
				if (view == null || view.findViewById(R.id.city_tag_text) == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					view = inflater.inflate(R.layout.group_list_item_tag, null);
				}
				textView = (TextView) view.findViewById(R.id.city_tag_text);
			} else {
				if (view == null || view.findViewById(R.id.city_text) == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					view = inflater.inflate(R.layout.group_list_item, null);
				}
				textView = (TextView) view.findViewById(R.id.city_text);
			}
			
			// A non-empty province code is appended after a comma, so name "X" with code "Y" shows
			// "X,Y".
			if(null!=provinceCode && !"".equals(provinceCode)){
				textView.setText(cityName +","+provinceCode);
			}else{
				textView.setText(cityName);
			}
			return view;
		}

		public int getCount() {
			return cities.size();
		}

		public Object getItem(int position) {
			return cities.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Always 0; only the section-to-position direction is used, by scrollToSection.
		 */
		public int getSectionForPosition(int position) {
			return 0;
		}
		
		/**
		 * Section n means letters[n-1]. If that letter has no header, later letters are tried
		 * first, then earlier ones, and 0 (the top row) is the fallback. Example: with {A:2, B:5,
		 * D:9}, section 3 (C) gives 9; with {A:2, B:5}, section 26 (Z) searches back to B and
		 * gives 5.
		 */
		public int getPositionForSection(int section) {
			int loopCount = 1;
			int nowLettersPosition = section - 1;
			int position = getLetterPosition(nowLettersPosition);
			
			while(position == -1 && nowLettersPosition + loopCount < letters.size()){
				position = getLetterPosition(nowLettersPosition + loopCount);
				loopCount++;
			}
			
			if(position != -1){
				return position;
			}
			
			loopCount = -1;
			// This backward search stops before index 0, so A is reached only by the forward
			// search.
			while(position == -1 && nowLettersPosition + loopCount > 0){
				position = getLetterPosition(nowLettersPosition + loopCount);
				loopCount--;
			}
			
			if(position != -1){
				return position;
			}else {
				return 0;
			}
			
		}
		/**
		 * Returns -1 both for an index outside letters and for a letter that has no header row.
		 */
		private int getLetterPosition(int nowLettersPosition){
			if (nowLettersPosition < 0 || nowLettersPosition >= letters.size()) {
				return -1;
			}
			
			String letter = letters.get(nowLettersPosition);
			Integer pos = sectionIndex.get(letter);
			if(pos == null){
				return -1;
			}
			return pos;
		}
		
		public Object[] getSections() {
			return sections;
		}
	}

	/**
	 * Reads the launch extras and wires the back button and the rates icon. The icon is hidden in
	 * hotspot-search mode, where the title text is also replaced.
	 */
	private void initHeader() {
		Intent intent = getIntent();
		this.countryCode = intent.getStringExtra("countryCode");
		this.countryName = intent.getStringExtra("countryName");
		this.rates = intent.getStringExtra("rates");
		this.roamOrRates = intent.getStringExtra("isRoamOrRates");
		
		LinearLayout leftButton = (LinearLayout) findViewById(R.id.title_back);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, null);
				RoamingCityListActivity.this.finish();
				RoamingCityListActivity.this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
			}
		});
		
		if (roamOrRates != null){
			TextView text_topbar = (TextView) findViewById(R.id.text_topbar);
			text_topbar.setText("漫游热点选择");
			
			ImageView rates_image = (ImageView) this.findViewById(R.id.iv_rate_page);
			rates_image.setVisibility(View.GONE);
		} else {
			ImageView rates_image = (ImageView) this.findViewById(R.id.iv_rate_page);
			rates_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(RoamingCityListActivity.this, RoamingRatesActivity.class);
					i.putExtra("isRoamOrRates", "rates");
					startActivity(i);
				}
			});
		}
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Without the application's manager, the click handlers could not work, so the screen
		// closes at once.
		if(((CMCCApplication)getApplication()).getCmccManager() == null) {
			RoamingCityListActivity.this.finish();
			return;
		}
		
		if(((CMCCApplication)getApplication()).getCmccManager()!=null){
			// Analytics runs only when the stored preference is "1"; onPause checks the same flag
			// so the resume and pause calls stay paired.
			this.useUmeng = "1".equals(((CMCCApplication)getApplication()).getCmccManager().getMperferce().use_umeng);
		}
		if(useUmeng){
			MobclickAgent.onResume(this) ;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(useUmeng){
			MobclickAgent.onPause(this) ;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here, with the same cancel result and reverse
		// animation as the title back button; repeats and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
			return true;
		}
		return false;
	}

	private void setupItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				scrolling = false;
				overlayText.setVisibility(android.view.View.INVISIBLE);
				
				// 去往漫游热点查询
				if (roamOrRates != null){
					Intent i = new Intent(RoamingCityListActivity.this, RoamingRatesSearchActivity.class);
					ArrayList<String> citySelectedValues = new ArrayList<String>();
					
					// The receiver reads a fixed order: country name, country code, city, where an
					// empty city means all cities.
					citySelectedValues.add(0, countryName);
					citySelectedValues.add(1, countryCode);
					if (cityModules.get(position).getCityName().equals("全部城市和地区")) {
						citySelectedValues.add(2, "");
					} else {
						citySelectedValues.add(2, cityModules.get(position).getCityName());
					}
					
					i.putExtra("extra_roaming_hotspot", false);
					i.putStringArrayListExtra("selected_city", citySelectedValues);
					startActivity(i);
				} else {
					// In roaming-list mode, a connection check comes first; only onOnline opens
					// the hotspot list.
					NetworkLoginHelper netLoginHelper = new NetworkLoginHelper(RoamingCityListActivity.this,RoamingCityListActivity.this,cmccManager.getFrontGroudWlanStateChangeTool());
					
					boolean isConnected=false;
					if( cmccManager!=null && ((CMCCApplication) getApplication()).getCmccManager().getCmccState().getmConnState().isConnected()){
						isConnected=true;
					}
					netLoginHelper.checkAndLogin(isConnected, new NetworkLoginHelper.NetworkCallback(){

						@Override
						public void onOnline() {
							Intent i = new Intent(RoamingCityListActivity.this, RoamListActivity.class);
							i.putExtra("countryName", countryName);
							i.putExtra("countryCode", countryCode);
							i.putExtra("rates", rates);
							if (cityModules.get(position).getCityName().equals("全部城市和地区")) {
								i.putExtra("cityName", "");
							} else {
								i.putExtra("cityName", cityModules.get(position).getCityName());
							}
							// Request code 0 is the one matched in onActivityResult.
							startActivityForResult(i, 0);
							overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
						}

						@Override
						public boolean isBlocked() {
							// Code 111 tells the caller the network is blocked, and this screen
							// closes with it.
							setResult(111, getIntent());
							finish();
							return true;
							
						}

						@Override
						public void onOffline() {
							
						}},cmccManager.getMperferce().judgeRoaming);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results from RoamListActivity: 1 and 111 close this screen and pass the code up, and 111
		// also forwards the returned data. Any other code leaves the list open.
		if (requestCode == 0) {
			switch (resultCode) {
			case 1:
				Intent i = new Intent();
				setResult(1, i);
				finish();
				break;
			case 111:
				setResult(111, data);//blocked
				finish();
				break;
			}
		}
	}
	
	CityListAdapter cityAdapter;
	private List<RoamCityModule> cityModules;
	/**
	 * 绑定滚动侦听器
	 */
	private void setupScrollListener() {
		// This is installed only after the adapter is set, because onScroll indexes cityModules.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Any state change, including a fling or touch scroll, turns the overlay on;
				// reaching idle hides it.
				scrolling = true;
				if(scrollState == SCROLL_STATE_IDLE){
					overlayText.setVisibility(View.INVISIBLE);
				}
				
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if (scrolling) {
					// The overlay shows the upper-cased first pinyin letter of the top visible
					// row, or the literal "null" when the pinyin is empty.
					String pinyin = PinyinUtils.getPinyin(cityModules.get(firstVisibleItem).getCityName());
					overlayText.setText(((pinyin.length() > 0) ? pinyin.substring(0,1).toUpperCase() : "null"));
					overlayText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with addView in onCreate.
		getWindowManager().removeView(overlayText);
	}

	// gesture listener
	public boolean onTouch(View v ,MotionEvent event){  
		// On finger lift, the overlay hide is scheduled; every event still goes to the detector.
		if(event.getAction() == MotionEvent.ACTION_UP){  
			setTouchActive(false);  
		}
		return gestureDetector.onTouchEvent(event);
	}  

	/**
	 * A touch on the bar jumps to the letter under the finger straight away and enables the
	 * overlay.
	 */
	public boolean onDown(MotionEvent e){  
		setTouchActive(true);
		
		scrollToSection(e);
		
		return false;  
	}  

	/**
	 * A fling ends the bar gesture like a lift does, scheduling the overlay hide.
	 */
	public boolean onFling(MotionEvent e1 , MotionEvent e2 , float velocityX, float velocityY){   
		setTouchActive(false);  
		return false;  
	}  

	/**
	 * Dragging along the bar keeps jumping to the letter under the moving finger.
	 */
	public boolean onScroll(MotionEvent e1 , MotionEvent e2 , float distanceX, float distanceY){  
		scrollToSection(e2);
		return false;   
	}

	/**
	 * Converts the raw screen Y into one of 26 equal slots of the bar and jumps there. This
	 * assumes the bar's top sits at screen height minus bar height plus getTop.
	 */
	public void scrollToSection( MotionEvent e){  
		int windowHeight = getResources().getDisplayMetrics().heightPixels ;  
		int zimulistHeight = indexBar.getHeight();
		int lastHeight = windowHeight - zimulistHeight;
		float touchY = e.getRawY();  
		// Example: height 1920, bar 1300 → lastHeight 620, slot 50; with touchY 745 and top 0,
		// (745−620)/50 = 2.5, which truncates to 2, so section 3 (C). A slightly negative quotient
		// also truncates to 0 (A).
		int touchItem = (int) ((touchY - lastHeight - indexBar.getTop()) / (zimulistHeight / 26.0f));  
		
		// Slot k jumps to section k+1. Results below 0 or above 26 do nothing.
		switch(touchItem){
		case 0:{
			int index = cityAdapter.getPositionForSection(1);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 1:{
			int index = cityAdapter.getPositionForSection(2);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 2:{
			int index = cityAdapter.getPositionForSection(3);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 3:{
			int index = cityAdapter.getPositionForSection(4);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 4:{
			int index = cityAdapter.getPositionForSection(5);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 5:{
			int index = cityAdapter.getPositionForSection(6);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 6:{
			int index = cityAdapter.getPositionForSection(7);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 7:{
			int index = cityAdapter.getPositionForSection(8);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 8:{
			int index = cityAdapter.getPositionForSection(9);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 9:{
			int index = cityAdapter.getPositionForSection(10);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 10:{
			int index = cityAdapter.getPositionForSection(11);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 11:{
			int index = cityAdapter.getPositionForSection(12);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 12:{
			int index = cityAdapter.getPositionForSection(13);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 13:{
			int index = cityAdapter.getPositionForSection(14);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 14:{
			int index = cityAdapter.getPositionForSection(15);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 15:{
			int index = cityAdapter.getPositionForSection(16);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 16:{
			int index = cityAdapter.getPositionForSection(17);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 17:{
			int index = cityAdapter.getPositionForSection(18);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 18:{
			int index = cityAdapter.getPositionForSection(19);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 19:{
			int index = cityAdapter.getPositionForSection(20);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 20:{
			int index = cityAdapter.getPositionForSection(21);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 21:{
			int index = cityAdapter.getPositionForSection(22);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 22:{
			int index = cityAdapter.getPositionForSection(23);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 23:{
			int index = cityAdapter.getPositionForSection(24);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		case 24:{
			int index = cityAdapter.getPositionForSection(25);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		// Slot 26 can only come from a touch at the bar's bottom edge; it is clamped to Z.
		case 25:
		case 26:{
			int index = cityAdapter.getPositionForSection(26);
			listView.setSelectionFromTop(index, 0); 
			break;
		}
		}
		

	}  

	public void onLongPress( MotionEvent e){ }  
	public void onShowPress( MotionEvent e){ }  

	public boolean onSingleTapUp( MotionEvent e){  
		setTouchActive(false);  
		return false;  
	}  

	/**
	 * Starting a touch enables the overlay. Ending one does not hide it at once: message 2 hides
	 * it after one second, so the last letter stays visible briefly.
	 */
	private void setTouchActive(boolean use){  
		if(use){
			scrolling=true;
		}else{
			handler.sendEmptyMessageDelayed(2, 1000);
		}

	}  

	/**
	 * Runs on the loader thread. It appends A–Z to letters on each call, and it is called once per
	 * onCreate.
	 */
	private List<RoamCityModule> loadCities(){
		// The character codes 65 to 90 are ASCII 'A' to 'Z'.
		for(int i= 65; i<= 90; i++){
			letters.add(new String(new char[]{(char) i}));
		}
		
		List<RoamCityModule> cities = null;
		
		System.out.println("get city start");
		cities = CMCCProviderHelper.getCityByCode(getContentResolver(), this.countryCode,null);
		System.out.println("get city end");
		
		return sortCities(cities);
	}
	
	/**
	 * Builds the rows shown in the list: "All", then the all-cities row, then the cities in their
	 * natural sort order, with a header row inserted before each new first pinyin letter. The
	 * header positions are recorded in sectionIndex.
	 */
	private List<RoamCityModule> sortCities(List<RoamCityModule> cities){
		
		System.out.println("sort city start");
		List<RoamCityModule> result = new ArrayList<RoamCityModule>();
		// A null provider result yields an empty list with no fixed rows. The loader then shows
		// the no-city text, and sectionIndex stays null.
		if(null==cities)return result;
		Collections.sort(cities);
		RoamCityModule allCity = new RoamCityModule("All");
		result.add(allCity);
		RoamCityModule allCity1 = new RoamCityModule("全部城市和地区");
		result.add(allCity1);

		sectionIndex = new HashMap<String, Integer>();
		int offset = 0;
		String letter = null;
		for(RoamCityModule city : cities){
			String pinyin = city.getPinyin();
			if(null != pinyin && pinyin.length()>0){
				letter = pinyin.substring(0, 1).toUpperCase();
			}else{
				// A city without pinyin is appended under whatever header precedes it, with no
				// header of its own.
				letter = null;
			}
			if(null == letter){
				result.add(city);
			}else{
				// offset points at the latest header row, starting on "All". Example: Aba, Anshan,
				// Beijing become All(0), all-cities(1), A(2), Aba, Anshan, B(5), Beijing, giving
				// {A:2, B:5}. A new header appears whenever the letter differs from the latest
				// header, so same-letter cities get one header only when they are adjacent.
				if(result.size()==0 || (!result.get(offset).getCityName().equals(letter))){
					offset = result.size();
					result.add(offset, new RoamCityModule(letter));
					sectionIndex.put(letter, offset);
				}
				result.add(city);
			}
		}
		System.out.println("sort city end");
		
		return result;
	}

	/**
	 * Copies the header letters of sectionIndex into the sections array in sorted order, for
	 * getSections.
	 */
	private void buildSectionIndex(List<RoamCityModule> list) {
		if(sectionIndex != null){
			Iterator<String> it = sectionIndex.keySet().iterator();
			List<String> tempStrs = new ArrayList<String>();
			while(it.hasNext()) {
				String key = it.next();
				tempStrs.add(key);
			}
			Collections.sort(tempStrs);

			sections = new String[tempStrs.size()];
			tempStrs.toArray(sections);
		}
	}
}
