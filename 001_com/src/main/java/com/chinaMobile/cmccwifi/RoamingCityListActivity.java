/*
 * Shows the cities of one country in a scrollable list so the user can pick one, either to hand
 * back to the caller or to open that city's hotspot list. onCreate starts a worker thread. The
 * thread reads the country's cities from the content provider and sorts them in sortCities, which
 * inserts a single-letter tag row before each pinyin initial. It then builds the adapter and posts
 * MSG_LOAD_CITY so the list is attached on the UI thread. A 26-cell letter strip drives
 * scrollToSection through a GestureDetector, and a floating overlay window shows the current
 * initial while the list scrolls. The fields alphaIndexer, listTag, sections and allCityWithLetter
 * are written during loading and read by the adapter and the scroll listeners afterwards.
 */
package com.chinamobile.cmccwifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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

import com.chinamobile.cmccwifi.datamodule.RoamCityModule;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.HanZiToPinYin;
import com.chinamobile.cmccwifi.utils.NetworkChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own touch listener and gesture listener for the letter strip, so onTouch
 * forwards each strip event to mygesture, which calls back into onDown, onScroll and onFling
 * below.
 */
public class RoamingCityListActivity extends BaseListActivity implements  View.OnTouchListener,  GestureDetector.OnGestureListener {
	private static final String TAG = RoamingCityListActivity.class.getSimpleName();
		
	private View searchLayout;
	private View normalLayout;
	private static final int MSG_LOAD_CITY = 1;
	private static final int MSG_IS_ZIMU_SELECTOR=2;

	public ListView listView;
	CitySelectorAdapter cityAdapter;
	private TextView emptyView;
	private Context mContext;
	private ImageView iv_rate_page;

	// 字母弹出提示框
	private TextView overlay;
	/**
	 * Set true by any list scroll-state change or a strip press, and set false by an item click;
	 * the list's onScroll shows the overlay letter only while this is true.
	 */
	private boolean overlayVisible;
	/**
	 * Assigned by the CitySelectorAdapter constructor rather than by the activity, so it holds the
	 * same list as allCityWithLetter once loading finishes.
	 */
	private List<RoamCityModule> items;
	private List<RoamCityModule> allCityWithLetter;

	/**
	 * Maps a tag letter to the list index of its tag row, for example "B" to 2 when the first B
	 * city follows the two fixed rows; it is rebuilt on each sortCities call.
	 */
	public HashMap<String, Integer> alphaIndexer;
	private GestureDetector mygesture;

	public static final String EXTAR_SELECTED_CITY = "selected_city";
	private String isRoamOrRates = null;
	private String countryCode = "";
	private String rate = "";

	/** 字母选择器 */
	private View zimuView;
	/**
	 * Filled with the 26 strings "A" to "Z" by getCityData; a row whose name is in this list is
	 * drawn and treated as a tag row.
	 */
	public List<String> listTag = new ArrayList<String>();
	private CMCCManager mCMCCManager;
	private String countryName;
	private boolean isUseUmeng;

	/**
	 * Created on the UI thread, so messages from the loader thread and the delayed overlay-hide
	 * run their view changes on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// The worker thread assigns cityAdapter and allCityWithLetter before it sends this
			// message, so both are ready here; the scroll listener is installed only now because
			// its onScroll indexes allCityWithLetter.
			case MSG_LOAD_CITY:
				setListAdapter(cityAdapter);

				zimuView.setVisibility(View.VISIBLE);

				// 滚动时字母变化监听
				initSrollListener();
				break;
			// Posted one second after the finger leaves the letter strip; it hides the letter
			// without changing overlayVisible.
			case MSG_IS_ZIMU_SELECTOR:
				overlay.setVisibility(View.INVISIBLE);
				break;

			default:
				break;

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.roaming_city_list_selector);
		
		// init reads the launch extras, so countryCode is set before the loader thread queries by
		// it.
		init();
		
		mCMCCManager = ((CMCCApplication)this.getApplication()).getCMCCManager();
		
		listView = getListView();

		listView.setCacheColorHint(0);

		listView.setVerticalFadingEdgeEnabled(false);
		initListeners();

		emptyView = (TextView) findViewById(R.id.empty_text);

		// The overlay is added straight to the window manager as a non-touchable, non-focusable
		// view, so it floats over the list without taking input; onDestroy must remove it again.
		overlay = (TextView) getLayoutInflater().inflate(R.layout.overlay, null);
		getWindowManager().addView(
				overlay,
				new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT));

		zimuView = findViewById(R.id.zimulist);
		// Strip events reach this detector only through onTouch, because the strip's touch
		// listener is this activity.
		mygesture = new GestureDetector(this);
		zimuView.setOnTouchListener(this);
		zimuView.setLongClickable(true);
		zimuView.bringToFront();
		zimuView.setBackgroundResource(R.drawable.zimulist_selector);

		// 获取城市列表
		Thread loadCity = new Thread() {

			@Override
			public void run() {
				super.run();

				// getCityData runs on this thread, which is why only data fields are set here and
				// every view change is sent to the UI thread.
				allCityWithLetter = getCityData();
				// sortCities always prepends two fixed rows when its input is non-null, so even a
				// country with no cities gives a size of 2 and loads the adapter; the empty text
				// appears only when the provider query returns null.
				if (null != allCityWithLetter && allCityWithLetter.size() > 0) {
					cityAdapter = new CitySelectorAdapter(RoamingCityListActivity.this,allCityWithLetter);
					initSections(allCityWithLetter);
					mHandler.sendEmptyMessage(MSG_LOAD_CITY);
				} else {
					// 无法获取城市列表
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							emptyView.setText(R.string.no_city);
						}
					});
				}
			};
		};
		loadCity.start();
	}

	/**
	 * Reads the caller's extras and sets up the title bar; a non-null isRoamOrRates switches the
	 * screen into pick-and-return mode.
	 */
	private void init() {
		searchLayout = findViewById(R.id.search_mode);
		normalLayout = findViewById(R.id.normal_mode);
		Intent intent = getIntent();
		countryCode = intent.getStringExtra("countryCode");
		countryName = intent.getStringExtra("countryName");
		rate = intent.getStringExtra("rates");
		isRoamOrRates = intent.getStringExtra("isRoamOrRates");
		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling with no data tells the caller that no city was chosen.
				setResult(RESULT_CANCELED,null);
				RoamingCityListActivity.this.finish();
				RoamingCityListActivity.this.overridePendingTransition(
						R.anim.anim_left_in, R.anim.anim_right_out);
			}
		});
		
		// In pick-and-return mode the title text changes and the rates button is hidden; otherwise
		// the button opens RoamingRatesActivity with isRoamOrRates set to "rates".
		if (isRoamOrRates != null) {
			TextView topBar_text = (TextView) findViewById(R.id.text_topbar);
			topBar_text.setText("漫游热点选择");
			iv_rate_page = (ImageView) findViewById(R.id.iv_rate_page);
			iv_rate_page.setVisibility(View.GONE);
		}else{
			iv_rate_page = (ImageView) findViewById(R.id.iv_rate_page);
			iv_rate_page.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(RoamingCityListActivity.this, RoamingRatesActivity.class); 	
					intent.putExtra("isRoamOrRates", "rates");
					startActivity(intent);
				}
			});
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Without a manager the activity closes; the inner null check repeats the outer test.
		if (((CMCCApplication) getApplication()).getCMCCManager() == null) {
			finish();
		} else {
			
			if(((CMCCApplication) getApplication()).getCMCCManager()!=null){
				// Analytics are on only when the stored use_umeng preference is exactly "1";
				// onPause reads the same flag, so the resume and pause calls stay paired.
				isUseUmeng = ("1".equals(((CMCCApplication)RoamingCityListActivity.this.getApplication()).
						getCMCCManager().getMperferce().use_umeng));
			}
			
			if(isUseUmeng){
				MobclickAgent.onResume(RoamingCityListActivity.this);
			}

		}
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		
		if(isUseUmeng){
			MobclickAgent.onPause(RoamingCityListActivity.this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press is handled, ignoring key repeats, and it cancels like the
		// title back button; any other key returns false, so the event is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			setResult(RESULT_CANCELED, null);
			this.finish();
			this.overridePendingTransition(R.anim.anim_left_in,R.anim.anim_right_out);
			
			return true;
		}
		
		return false;
	}

	private void initListeners() {
		// Tag rows and the "All" row are disabled by the adapter's isEnabled, so a click here is
		// always on a city row or on the all-cities row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Clearing the flag stops the overlay from reappearing until the list's scroll
				// state changes again.
				overlayVisible = false;
				overlay.setVisibility(View.INVISIBLE);
				// In pick-and-return mode the result is the list [countryName, countryCode, city],
				// returned with result code 1; the all-cities row becomes an empty city string.
				if (isRoamOrRates != null) {
					// 返回到漫游记录界面
					Intent intent = new Intent();
					ArrayList<String > values = new ArrayList<String>();
					values.add(0,countryName);
					values.add(1,countryCode);
					if(allCityWithLetter.get(position).getCityName().equals("全部城市和地区")){
						values.add(2,"");
					}else{
						values.add(2,allCityWithLetter.get(position)
							.getCityName());
					}
					intent.putStringArrayListExtra(EXTAR_SELECTED_CITY, values);

					setResult(1, intent);

					RoamingCityListActivity.this.finish();

					RoamingCityListActivity.this.overridePendingTransition(
							R.anim.anim_right_in, R.anim.anim_left_out);

				} else {

					// Otherwise the next screen opens only after the NetworkChecker reports a
					// usable network, based on the manager's current connection state and the
					// judgeRoaming preference.
					NetworkChecker nc = new NetworkChecker(RoamingCityListActivity.this, RoamingCityListActivity.this,mCMCCManager.getFrontGroudWlanStateChangeTool());
					nc.checkNetwork(mCMCCManager!=null&&((CMCCApplication)getApplication()).getCMCCManager()
							.getCmccState().getmConnState().isConnected(), 
							new NetworkChecker.ICallback(){

								@Override
								public void onNetworkAvailable() {
							
									Intent intent = new Intent(RoamingCityListActivity.this, RoamListActivity.class);
									intent.putExtra("countryName", countryName);
									intent.putExtra("countryCode", countryCode);
									intent.putExtra("rates", rate);
									
									// As in pick-and-return mode, the all-cities row is sent as an
									// empty cityName, which the next screen receives as no single
									// city.
									if(allCityWithLetter.get(position).getCityName().equals("全部城市和地区")){
										intent.putExtra("cityName", "");
									}else{
										intent.putExtra("cityName", allCityWithLetter.get(position)
											.getCityName());
									}
									
									RoamingCityListActivity.this.startActivityForResult(intent, 0);
									
									RoamingCityListActivity.this.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
								}
								@Override
								public void onNetworkInvalid() {
									
								}
								@Override
								public boolean gotoLogin() {
									// Result code 111 passes this activity's own launch intent
									// back, and onActivityResult forwards a 111 from
									// RoamListActivity in the same way.
									setResult(111, getIntent());
									RoamingCityListActivity.this.finish();
									return true;
								}}, 
							mCMCCManager.getMperferce().judgeRoaming);
				}

			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		  // Request code 0 is the RoamListActivity launch; result 1 is passed up with an empty
		  // intent and 111 with the child's data, and both close this screen so the caller
		  // receives the outcome directly.
		  switch (requestCode) {    
		  
	      case 0:     
	    	  
	    	  switch (resultCode) {
	    	  
	    	  case 1:
	    		  Intent intent = new Intent();
	    		  
	    		  setResult(1, intent);
	    		  
	    		  RoamingCityListActivity.this.finish();
	    		  break;
	    		  
	    	  case 111:
	    		  
	    		  setResult(111, data);
	    		  RoamingCityListActivity.this.finish();
	    		  break;

	    	   
	    	   default:
	    	    break;
	    	   }        
	      default:     
	       break; 
	      }
	}

	/**
	 * Keeps the overlay letter in step with the first visible row while the list scrolls, and
	 * hides it when scrolling stops.
	 */
	private void initSrollListener() {
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state change, including a change to idle, sets the flag, so the overlay can
				// show again on the next onScroll after an idle stop.
				overlayVisible = true;
				if (scrollState == SCROLL_STATE_IDLE) {
					overlay.setVisibility(View.INVISIBLE);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 弹出字母提示
				if (overlayVisible) {
					// firstVisibleItem indexes allCityWithLetter, the same list the adapter shows;
					// tag rows are single letters, so their pinyin gives the letter itself.
					String l = allCityWithLetter.get(firstVisibleItem)
							.getCityName();
					l = HanZiToPinYin.toPinYin(l);
					// The overlay shows the upper-cased first pinyin character, for example "C"
					// for a city whose pinyin starts with "c".
					overlay.setText(l.length() > 0 ? l.substring(0, 1)
							.toUpperCase() : "null");
					overlay.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addView in onCreate.
		getWindowManager().removeView(overlay);
	}

	/**
	 * city adapter class
	 * 
	 */
	class CitySelectorAdapter extends BaseAdapter implements SectionIndexer {

		/**
		 * The constructor stores the context and the list in the enclosing activity's fields, so
		 * the adapter and the activity share one items list.
		 */
		public CitySelectorAdapter(Context context,
				List<RoamCityModule> objects) {
			super();
			mContext = context;
			items = objects;

		}

		public void setItems(List<RoamCityModule> objects) {
			items = objects;
		}

		@Override
		public boolean areAllItemsEnabled() {
			
			return false;
			
		}

		@Override
		public boolean isEnabled(int position) {
			
			// A row is clickable only if its name is neither a tag letter nor "All", which leaves
			// the cities and the all-cities row.
			return (!listTag.contains(((RoamCityModule) getItem(position)).getCityName())&&
					!((RoamCityModule) getItem(position)).getCityName().equals("All"));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			String text = ((RoamCityModule) getItem(position)).getCityName();
			String provinceCode = ((RoamCityModule) getItem(position)).getProvinceCode();
			TextView textView = null;
			// Tag rows and city rows use different layouts, so a recycled view is reused only if
			// it holds the expected text view id; otherwise a new one is inflated.
			if (listTag.contains(text) || text.equals("All")) {
				if (view == null || view.findViewById(R.id.city_tag_text) == null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.group_list_item_tag, null);
				}
				textView = (TextView) view.findViewById(R.id.city_tag_text);
			} else {

				if (view == null || view.findViewById(R.id.city_text) == null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.group_list_item, null);
				}
				textView = (TextView) view.findViewById(R.id.city_text);
			}
			// The province code is appended after a comma only when it is non-empty, for example
			// "name,code".
			if(provinceCode==null || "".equals(provinceCode)){
			 textView.setText(text);
			}else{
				textView.setText(text+","+provinceCode);
			}
			return view;
		}

		@Override
		public int getPositionForSection(int section) {

			// Sections are 1-based, as scrollToSection passes the strip cell plus one, so section 1 maps to
			// listTag index 0, 'A'. If that letter has no cities, the search moves forward to the
			// next letter that has a tag, then backward, and returns 0 (the "All" row) when none
			// is found. Section 3 ('C') with no C cities but some D cities returns the index of
			// the D tag.
			int i = section-1;
			// The forward search stops at the last index of listTag, so it never reads past "Z".
			int position = getLetterPositionInList(i);
			int plus = 1;
			while (position == -1 && i+plus < listTag.size()) {
				position = getLetterPositionInList(i+plus);
				plus++;
			}
			if (position == -1) {
				plus = -1;
				// The backward search stops while the index is still above 0, so listTag index 0
				// ("A") is not checked on this pass.
				while (position == -1 && i+plus > 0) {
					position = getLetterPositionInList(i+plus);
					plus--;
				}
			}
			return position != -1 ? position : 0;
		}

		/**
		 * Returns -1 when the index lies outside listTag or when no tag row exists for that
		 * letter.
		 */
		private int getLetterPositionInList(int i) {
			if (i >= 0 && i < listTag.size()) {
				String letter = listTag.get(i);
				Integer position = alphaIndexer.get(letter);
				return position == null ? -1 : position;
			} else {
				return -1;
			}
			
		}

		// 此方法暂时不使用
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Holds only the initials that occur, sorted by initSections; the strip maps touches
		 * through listTag instead.
		 */
		@Override
		public Object[] getSections() {

			return sections;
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
	}

	/**
	 * 排序城市，并在每个拼音首字母前插入字母标记
	 * 
	 * @param citiesNoSort
	 * @return
	 */
	private List<RoamCityModule> sortCities(List<RoamCityModule> citiesNoSort) {
		System.out.println("sort city start");
		List<RoamCityModule> sortResult = new ArrayList<RoamCityModule>();
		// 对简体汉字按照Java默认的比较方法进行排序
		if (citiesNoSort != null) {
			// Sorting uses RoamCityModule's own compareTo, and the list passed in is sorted in
			// place.
			Collections.sort(citiesNoSort);
			// The "All" row at index 0 and the all-cities row at index 1 are always first, ahead
			// of any tag.
			sortResult.add(new RoamCityModule("All"));
			sortResult.add(new RoamCityModule("全部城市和地区"));

			// i tracks the index of the last tag row added, starting at the "All" row, so a new
			// tag is inserted whenever a city's initial differs from that row's name.
			int i = 0;
			alphaIndexer = new HashMap<String, Integer>();
			String s = null;
			for (RoamCityModule c : citiesNoSort) {
				
				// A city with an empty or null pinyin gets no tag and is placed under the tag
				// before it.
				String py = c.getPinyin();
				if (py != null && py.length() > 0) {
					s = py.substring(0, 1).toUpperCase();
				} else {
					s = null;
				}
				
				// 判断是否使新添加标记
				if ((s != null && sortResult.size() == 0)
						|| (s != null && !sortResult.get(i).getCityName()
								.equals(s))) {
					// Worked case: for cities with pinyin initials B, B, C the list becomes
					// All(0), all-cities(1), B(2), city(3), city(4), C(5), city(6), and
					// alphaIndexer becomes {B=2, C=5}.
					i = sortResult.size();
					sortResult.add(i, new RoamCityModule(s));
					alphaIndexer.put(s, i);
				}
				sortResult.add(c);
			}
			System.out.println("sort city end");
			return sortResult;
		}
		// A null input returns an empty list, which makes onCreate show the no-city text.
		return sortResult;
	}

	/**
	 * 查询城市数据
	 * 
	 * @return
	 */
	private List<RoamCityModule> getCityData() {
		
		// listTag is filled with A to Z here on the loader thread, before the adapter and the
		// strip read it.
		char[] chars = new char[1];
		for (char i = 'A'; i <= 'Z'; i++) {
			chars[0] = i;
			listTag.add(new String(chars));
		}
		
		System.out.println("get city start");
		
		// The city query is filtered by the country code taken from the launch intent.
		List<RoamCityModule> citiesNotSort = CMCCProviderHelper.getCityByCode(
				getContentResolver(), countryCode, null);
		
		System.out.println("get city end");
		return sortCities(citiesNotSort);
	}

	public String[] sections = new String[0]; // 存放存在的汉语拼音首字母

	/**
	 * Collects the letters that have tag rows and sorts them into the sections array returned by
	 * getSections.
	 */
	private void initSections(List<RoamCityModule> items) {

		if (alphaIndexer != null) {
			Set keySet = alphaIndexer.keySet();
			Iterator it = keySet.iterator();
			ArrayList<String> keys = new ArrayList<String>();
			while (it.hasNext()) {
				keys.add((String) it.next());
			}
			Collections.sort(keys);
			sections = new String[keys.size()];
			keys.toArray(sections);

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Lifting the finger schedules the overlay hide; the event still goes to the detector,
		// whose return value becomes the listener's result.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			zimuSelector(false);
		}
		return mygesture.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent downEvent) {

		// A press on the strip allows the overlay to show and jumps straight to the letter under
		// the finger.
		zimuSelector(true);
		scrollToSection(downEvent);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX,
			float velocityY) {
		// A fling ends strip tracking in the same way as lifting the finger.
		zimuSelector(false);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onScroll(MotionEvent startEvent, MotionEvent currentEvent, float distanceX,
			float distanceY) {
		// Dragging along the strip jumps the list to whichever letter cell the finger is now over.
		scrollToSection(currentEvent);
		return false;
	}

	/**
	 * The strip's height is split into 26 equal cells, one per letter.
	 */
	public void scrollToSection(MotionEvent event) {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// barH is the screen height minus the strip height, used as an offset from the screen's
		// top edge to the touch position.
		int barH = dm.heightPixels - zimuView.getHeight();

		// 触摸位置对应的字母序号，字母条平均分为 26 格
		int s = (int) ((event.getRawY() - barH - zimuView.getTop())/(zimuView.getHeight()/26.0F));
		
		// The cell index is truncated toward zero, so touches a little above the first cell still
		// give 0. Worked case: screen height 1920, strip height 1300, top 0 gives barH 620 and
		// cells of 50; rawY 745 gives 125 / 50 = 2.5, which becomes 2 and maps to section 3, 'C'.
		switch (s) {
		case 0:
			int pos = cityAdapter.getPositionForSection(1);
			listView.setSelectionFromTop(pos, 0);
			break;
		case 1:
			int pos2 = cityAdapter.getPositionForSection(2);
			listView.setSelectionFromTop(pos2, 0);
			break;
		case 2:
			int pos3 = cityAdapter.getPositionForSection(3);
			listView.setSelectionFromTop(pos3, 0);
			break;
		case 3:
			int pos4 = cityAdapter.getPositionForSection(4);
			listView.setSelectionFromTop(pos4, 0);
			break;
		case 4:
			int pos5 = cityAdapter.getPositionForSection(5);
			listView.setSelectionFromTop(pos5, 0);
			break;
		case 5:
			int pos6 = cityAdapter.getPositionForSection(6);
			listView.setSelectionFromTop(pos6, 0);
			break;
		case 6:
			int pos7 = cityAdapter.getPositionForSection(7);
			listView.setSelectionFromTop(pos7, 0);
			break;
		case 7:
			int pos8 = cityAdapter.getPositionForSection(8);
			listView.setSelectionFromTop(pos8, 0);
			break;
		case 8:
			int pos9 = cityAdapter.getPositionForSection(9);
			listView.setSelectionFromTop(pos9, 0);
			break;
		case 9:
			int pos10 = cityAdapter.getPositionForSection(10);
			listView.setSelectionFromTop(pos10, 0);
			break;
		case 10:
			int pos11 = cityAdapter.getPositionForSection(11);
			listView.setSelectionFromTop(pos11, 0);
			break;
		case 11:
			int pos12 = cityAdapter.getPositionForSection(12);
			listView.setSelectionFromTop(pos12, 0);
			break;
		case 12:
			int pos13 = cityAdapter.getPositionForSection(13);
			listView.setSelectionFromTop(pos13, 0);
			break;
		case 13:
			int pos14 = cityAdapter.getPositionForSection(14);
			listView.setSelectionFromTop(pos14, 0);
			break;
		case 14:
			int pos15 = cityAdapter.getPositionForSection(15);
			listView.setSelectionFromTop(pos15, 0);
			break;
		case 15:
			int pos16 = cityAdapter.getPositionForSection(16);
			listView.setSelectionFromTop(pos16, 0);
			break;
		case 16:
			int pos17 = cityAdapter.getPositionForSection(17);
			listView.setSelectionFromTop(pos17, 0);
			break;
		case 17:
			int pos18 = cityAdapter.getPositionForSection(18);
			listView.setSelectionFromTop(pos18, 0);
			break;
		case 18:
			int pos19 = cityAdapter.getPositionForSection(19);
			listView.setSelectionFromTop(pos19, 0);
			break;
		case 19:
			int pos20 = cityAdapter.getPositionForSection(20);
			listView.setSelectionFromTop(pos20, 0);
			break;
		case 20:
			int pos21 = cityAdapter.getPositionForSection(21);
			listView.setSelectionFromTop(pos21, 0);
			break;
		case 21:
			int pos22 = cityAdapter.getPositionForSection(22);
			listView.setSelectionFromTop(pos22, 0);
			break;
		case 22:
			int pos23 = cityAdapter.getPositionForSection(23);
			listView.setSelectionFromTop(pos23, 0);
			break;
		case 23:
			int pos24 = cityAdapter.getPositionForSection(24);
			listView.setSelectionFromTop(pos24, 0);
			break;
		case 24:
			int pos25 = cityAdapter.getPositionForSection(25);
			listView.setSelectionFromTop(pos25, 0);
			break;
		case 25:
		// An index of 26, reached at the strip's bottom edge, is treated as 'Z'; negative indexes
		// and indexes above 26 do nothing.
		case 26:
			int pos26 = cityAdapter.getPositionForSection(26);
			listView.setSelectionFromTop(pos26, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		zimuSelector(false);
		return false;
	}

	/**
	 * Pressing shows the overlay at once, while releasing only schedules the hide, so the letter
	 * stays visible for about a second.
	 */
	private void zimuSelector(boolean isSelect) {
		if (isSelect) {
			overlayVisible = true;

		} else {
			// Each release posts its own message, so quick repeated taps can queue several hides,
			// each one just sets the overlay invisible.
			mHandler.sendEmptyMessageDelayed(MSG_IS_ZIMU_SELECTOR, 1000);

		}
	}
}
