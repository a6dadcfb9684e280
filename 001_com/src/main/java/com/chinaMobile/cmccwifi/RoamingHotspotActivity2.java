/*
 * Shows a selectable list of roaming countries, grouped under section rows and indexed by an A–Z
 * letter bar, and returns or forwards the user's choice. onCreate loads countries from the
 * provider through getCountryData and sortCities, builds the adapter and the letter map, then
 * posts MSG_LOAD_COUNTRY so the handler attaches the adapter and the scroll listener. init then
 * waits on checkUpdate, which queries for updated hotspot files on a worker thread. Touches on the
 * letter bar pass through onTouch and the gesture detector to scrollToSection, which maps the
 * touch height to a section and asks the adapter for its row. Row taps either open a city or
 * hotspot list for result or finish with the selected country, and onActivityResult passes child
 * results back up.
 */
package com.chinamobile.cmccwifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chinamobile.cmccwifi.business.IRSsidInfoDownloadHelper;
import com.chinamobile.cmccwifi.business.IRSsidInfoHelper;
import com.chinamobile.cmccwifi.datamodule.CountryModule;
import com.chinamobile.cmccwifi.datamodule.IRSsidFileInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.RoamCityModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.HanZiToPinYin;
import com.chinamobile.cmccwifi.utils.NetworkChecker;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Also serves as the touch listener for the letter bar and as the gesture listener of its own
 * GestureDetector; every gesture callback here is reached through onTouch.
 */
public class RoamingHotspotActivity2 extends BaseListActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private static final String TAG = RoamingHotspotActivity2.class.getSimpleName();

    /**
     * Rows the adapter serves; assigned by the adapter's constructor and setItems, so after
     * onCreate it is the same list as allCountryList.
     */
    private List<CountryModule> items;
    /**
     * Created only when the country list is non-empty; scrollToSection relies on it, and its
     * constructor also sets mContext.
     */
    CountrySelectorAdapter   countryAdapter;
    private CMCCManager      mCMCCManager;
    /**
     * Set in the CountrySelectorAdapter constructor rather than in onCreate; getView, the rate
     * formatting and the error toast read it.
     */
    private Context          mContext;
    private View             zimuView;
    private View             normalLayout;
    public ListView listView;
    /**
     * Gate for the letter overlay in onScroll: set true by any scroll-state change or a press on
     * the letter bar, cleared by an item tap.
     */
    private boolean          overlayVisible;
    /**
     * Large letter popup showing the initial of the first visible row; hidden when scrolling goes
     * idle or one second after the letter bar is released.
     */
    private TextView         overlay;
    private GestureDetector  mygesture;
    /* 是否是从 漫游和资费 进入  */
    private String isRoamOrRates = null;
    /** 列表中显示的全部国家（含分组标签） */
    private List<CountryModule> allCountryList;
    
    /**
     * Handler message codes; mHandler decides what each one triggers.
     */
    private static final int MSG_LOAD_COUNTRY     = 1;
    private static final int MSG_IS_ZIMU_SELECTOR = 2;
    private static final int MSG_UPDATE_ERROR = 3;
    
    /**
     * Extra key under which the chosen CountryModule is returned as a Parcelable when the roaming
     * entry picks a country that has no cities.
     */
    public static final String EXTAR_SELECTED_COUNTRY = "selected_country";

    
    private ImageView iv_rate_page;

    // listView 中 字母的位置
    public HashMap<String, Integer> alphaIndexer;

    /**
     * Holds the 26 letters A to Z, filled by getCountryData; used to recognise header rows and to
     * turn a section number into a letter.
     */
    private List<String> listTag = new ArrayList<String>();

    // 字母序列
    public String[] sections = new String[0];
    /**
     * Created in init and used by checkUpdate; its callback runs the file downloads and records
     * the update time.
     */
    private IRSsidInfoHelper irSsidInfoHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	// Must be requested before setContentView, which is why it sits between super.onCreate and the
	// layout call.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.roam_country_list);
	normalLayout = findViewById(R.id.normal_mode);
	mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
	// Without the manager nothing else is set up, and onResume then finishes the activity.
	if (mCMCCManager == null) {
	    RunLogCat.i(TAG, "程序未初始化");
	} else {

	    LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
	    title_back.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    // Same exit as the back key: a cancelled result and a slide-out animation.
		    RoamingHotspotActivity2.this.setResult(RESULT_CANCELED, null);
		    finish();
		    overridePendingTransition(R.anim.anim_left_in,
			    R.anim.anim_right_out);
		}
	    });
	    // 设置列表样式
	    this.listView = this.getListView();
	    // A transparent cache colour hint keeps the list background from being painted over while
	    // scrolling.
	    this.listView.setCacheColorHint(0);
	    this.listView.setVerticalFadingEdgeEnabled(false);

	    // Click handling is attached now, but the adapter and the scroll listener wait for
	    // MSG_LOAD_COUNTRY.
	    initListeners();

	    // 首字母提示
	    this.overlay = ((TextView) this.findViewById(R.id.overlay));
	    this.zimuView = findViewById(R.id.zimulist);
	    // Touches on the letter bar go to onTouch and from there to mygesture, which is created
	    // further down in this method.
	    this.zimuView.setOnTouchListener(this);
	    this.zimuView.setLongClickable(true);
	    this.zimuView.bringToFront();
	    this.zimuView
		    .setBackgroundResource(R.drawable.zimulist_selector);

	    // Builds the full row list, headers included, and fills alphaIndexer as a side effect;
	    // initSections reads that map, so it must run after this.
	    allCountryList = getCountryData();
	    if (allCountryList != null && allCountryList.size() > 0) {
		countryAdapter = new CountrySelectorAdapter(this,
			allCountryList);
		initSections(allCountryList);
		// Attaching the adapter is deferred to the handler, so it happens after onCreate returns,
		// on the main thread.
		mHandler.sendEmptyMessage(MSG_LOAD_COUNTRY);
	    }
	    // Uses this activity as the OnGestureListener, so onDown, onFling and onSingleTapUp
	    // receive the letter-bar gestures.
	    mygesture = new GestureDetector(this);
	    init();
	}
    }
    
    /**
     * 初始化字母索引
     */
    protected void initSections(List<CountryModule> countries) {
        // Sections are the letters that actually have a header row, in sorted order; for example
        // keys {C, A, B} give [A, B, C], and letters with no countries are absent. With no map
        // yet, the empty default array stays.
        if (alphaIndexer != null) {
            Set<String> keys = alphaIndexer.keySet();
            Iterator<String> it = keys.iterator();
            ArrayList<String> keyList = new ArrayList<String>();
            while (it.hasNext()) {
                keyList.add(it.next());
            }
            Collections.sort(keyList);
            sections = new String[keyList.size()];
            keyList.toArray(sections);
        }
    }
    
    /**
     * 数据加载完成之后需要的初始化：
     */
    private void init() {
        
        // 入口判断
        isRoamOrRates = getIntent().getStringExtra("isRoamOrRates");
        
        irSsidInfoHelper = new IRSsidInfoHelper(
                "wlan.operator.example");

        SharedPreferences setting = mContext.getSharedPreferences("g3wlan_pref",
                0);
        setting.getLong("roaming_irssid_update",
                0);
        
        // Runs synchronously: this call returns only after the update query thread has ended.
        checkUpdate("wlan.operator.example");
        
        // Any non-null extra selects the roaming entry, which retitles the screen and hides the
        // rates shortcut; otherwise the shortcut opens RoamingRatesActivity with isRoamOrRates set
        // to rates.
        if (isRoamOrRates != null) {// 漫游--热点选择入口
            ((TextView) findViewById(R.id.text_topbar)).setText("漫游热点选择");
            iv_rate_page = (ImageView) findViewById(R.id.iv_rate_page);
            iv_rate_page.setVisibility(View.GONE);
        } else {
        	iv_rate_page = (ImageView) findViewById(R.id.iv_rate_page);
            iv_rate_page.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent i = new Intent(RoamingHotspotActivity2.this, RoamingRatesActivity.class);
                    i.putExtra("isRoamOrRates", "rates");
                    startActivity(i);
                }
            });
        }

    }
    private void checkUpdate(String host) {
        // The host is set before the worker thread starts, so the query uses it.
        irSsidInfoHelper.setHost(host);
        // 在子线程中查询国漫热点数据，并等待其结束
        Thread t = new Thread() {
            public void run() {
                // The callback is installed inside the thread before querySsidInfo runs, so it is
                // in place for that query's result.
                irSsidInfoHelper.setCallback(new IBizCallback() {

                    @Override
                    public void notifyEvent(String log, ResponseHeader rh,
                            Object content1, Object content2, boolean type) {
                        // Code 0 is success, and each file in a non-null list is handed to one new
                        // downloader. Any other outcome posts MSG_UPDATE_ERROR, so the toast is
                        // shown on the handler's thread while the existing data stays on screen.
                        if (rh != null && rh.getCode() == 0) {
                            if (content1 != null) {
                                IRSsidInfoDownloadHelper downloader = new IRSsidInfoDownloadHelper(
                                        RoamingHotspotActivity2.this);
                                @SuppressWarnings("unchecked")
                                List<IRSsidFileInfoModule> list = (List<IRSsidFileInfoModule>) content1;
                                for (IRSsidFileInfoModule irSsidFileInfoModule : list) {
                                    downloader.download(irSsidFileInfoModule);
                                }
                            }
                        } else {
                            // 更新失败，还是显示老数据
                            mHandler.sendEmptyMessage(MSG_UPDATE_ERROR);
                        }

                        // 只要进行了更新，就将 是否更新 变量设置为 true
                        Constant.IS_UPDATE_SSID = true;

                        // Whatever the outcome, the current time in milliseconds is stored as the
                        // last update attempt.
                        SharedPreferences settings = getSharedPreferences(
                                "g3wlan_pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putLong("roaming_irssid_update",
                                new Date().getTime());
                        editor.commit();
                    }
                });
                
                
                SharedPreferences setting = getSharedPreferences("g3wlan_pref",
                        0);
                
                // The previously stored value, or null when none exists, is passed to the query as
                // the old time.
                String oldTime = setting.getString("roaming_irssid",
                		null);
                
                irSsidInfoHelper.querySsidInfo(
                        RequestHeaderModule.initRequestHeader(
                                RoamingHotspotActivity2.this, null, null), null,
                         null,oldTime);
            }
        };
        t.start();
        try {
            // join makes the caller wait until run() returns; an interruption is only printed and
            // the method carries on.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
    
    protected void onResume() {
	super.onResume();
	// Covers the case where onCreate skipped setup because the manager was missing.
	if (mCMCCManager == null) {
	    finish();
	}
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result = false;
	// Only the first back press, not auto-repeat, closes with a cancelled result; every other key
	// returns false without calling super.
	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	    setResult(RESULT_CANCELED, null);
	    finish();
	    overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	    result = true;
	}
	return result;
    }

    private void initListeners() {

	this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view,
		    final int position, long id) {
		// A tap ends any overlay display immediately.
		RoamingHotspotActivity2.this.overlayVisible = false;
		RoamingHotspotActivity2.this.overlay.setVisibility(View.INVISIBLE);

		// position indexes allCountryList directly; header rows never arrive here because the
		// adapter disables them.
		final String countryCode = allCountryList.get(position)
			.getCountryCode();

		// 查询 国家信息
		List<RoamCityModule> cityList = CMCCProviderHelper
			.getCityByCode(getContentResolver(), countryCode, "");

		/**
		 * 将当前选择的国家code放到 国家选择表中
		 */
		CMCCProviderHelper.updateCountry(getContentResolver(), countryCode);

		// The country has just been stored as the selected one. With at least one city, a city
		// list opens for result under request 0; the roaming entry forwards isRoamOrRates, the
		// rates entry a readable rate string instead.
		if (cityList != null && cityList.size() > 0) {
		    /**
		     * 在入口进行一次判断
		     */
		    if (isRoamOrRates != null) {
			RunLogCat.e(TAG, "跳到城市列表页面");
			Intent intent = new Intent(RoamingHotspotActivity2.this,
				RoamingCityListActivity.class);
			intent.putExtra("countryCode", countryCode);
			intent.putExtra("countryName", allCountryList.get(
				position).getCountryName());
			intent.putExtra("isRoamOrRates", isRoamOrRates);

			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.anim_right_in,
				R.anim.anim_left_out);
		    } else {
			RunLogCat.e(TAG, "跳到城市列表页面");
			Intent intent = new Intent(RoamingHotspotActivity2.this,
				RoamingCityListActivity.class);
			intent.putExtra("countryCode", countryCode);
			intent.putExtra("countryName", allCountryList.get(
				position).getCountryName());
			intent.putExtra("rates", RoamingTools
				.getHumanReadableRate(RoamingHotspotActivity2.this.mContext,allCountryList
					.get(position).getRate(), false));
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.anim_right_in,
				R.anim.anim_left_out);
		    }
		} else {
		    /**
		     * 在入口进行一次判断
		     */
		    if (isRoamOrRates != null) {
			// Roaming entry with no cities: the tapped CountryModule itself is the answer,
			// returned under EXTAR_SELECTED_COUNTRY with RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra(EXTAR_SELECTED_COUNTRY, (Parcelable) allCountryList.get(position));
			setResult(RESULT_OK, intent);

			finish();
			overridePendingTransition(R.anim.anim_right_in,
				R.anim.anim_left_out);
		    } else {
			// Rates entry with no cities: the hotspot list opens only once NetworkChecker reports
			// the network available. Its first argument is whether the manager reports a connected
			// state, and judgeRoaming is passed through unchanged.
			NetworkChecker nc = new NetworkChecker(
				RoamingHotspotActivity2.this,
				RoamingHotspotActivity2.this,
				mCMCCManager.getFrontGroudWlanStateChangeTool());
			nc.checkNetwork(
				mCMCCManager != null
					&& ((CMCCApplication) (RoamingHotspotActivity2.this
						.getApplication()))
						.getCMCCManager().getCmccState()
						.getmConnState().isConnected(),
				new NetworkChecker.ICallback() {

				    @Override
				    public void onNetworkAvailable() {
					Intent intent = new Intent(
						RoamingHotspotActivity2.this,
						RoamListActivity.class);
					intent.putExtra("countryName",
						allCountryList.get(position)
							.getCountryName());
					intent.putExtra("countryCode",
						countryCode);
					intent.putExtra(
						"rates",
						RoamingTools.getHumanReadableRate(RoamingHotspotActivity2.this.mContext,allCountryList
							.get(position).getRate(),
							false));
					startActivityForResult(intent, 0);
					overridePendingTransition(
						R.anim.anim_right_in,
						R.anim.anim_left_out);
				    }

				    @Override
				    public boolean gotoLogin() {
					// Finishes with RESULT_OK, giving the activity's own launch intent as the
					// result data.
					RoamingHotspotActivity2.this
						.setResult(RESULT_OK,
							RoamingHotspotActivity2.this
								.getIntent());
					RoamingHotspotActivity2.this
						.finish();
					return true;
				    }

				    @Override
				    public void onNetworkInvalid() {

				    }
				},
				mCMCCManager.getMperferce().judgeRoaming);
		    }
		}
	    }
	});
    }

    protected void onPause() {
	super.onPause();
    }

    private void initSrollListener() {
	// Attached only by MSG_LOAD_COUNTRY, after the adapter has been set.
	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state change enables the overlay; state 0 is SCROLL_STATE_IDLE, so the overlay hides
		// when scrolling stops.
		RoamingHotspotActivity2.this.overlayVisible = true;
		if (scrollState == 0)
		    RoamingHotspotActivity2.this.overlay.setVisibility(View.INVISIBLE);
	    }

	    public void onScroll(AbsListView view, int firstVisibleItem,
		    int visibleItemCount, int totalItemCount) {
		// Shows the upper-cased first character of the pinyin of the top visible row's name, so a
		// row whose pinyin begins with b shows B; an empty result shows the text null.
		if (RoamingHotspotActivity2.this.overlayVisible) {
		    String tempStr = allCountryList.get(firstVisibleItem)
			    .getCountryName();

		    tempStr = HanZiToPinYin.toPinYin(tempStr);
		    RoamingHotspotActivity2.this.overlay
			    .setText(tempStr.length() > 0 ? tempStr.substring(0,
				    1).toUpperCase() : "null");
		    RoamingHotspotActivity2.this.overlay.setVisibility(View.VISIBLE);
		}
	    }
	});
    }

    /**
     * Created together with the activity on the main thread, so messages posted from checkUpdate's
     * worker thread are handled on the main thread.
     */
    private Handler mHandler = new Handler() {
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case MSG_LOAD_COUNTRY:
		// 需要加载 国家
		setListAdapter(countryAdapter);
		zimuView.setVisibility(View.VISIBLE);
		initSrollListener();
		break;
	    case MSG_IS_ZIMU_SELECTOR:
		// Delayed hide, sent by zimuSelector(false) one second after the letter bar is released.
		RoamingHotspotActivity2.this.overlay.setVisibility(View.INVISIBLE);
		break;
            case MSG_UPDATE_ERROR:
                /**
                 * 国家数据更新失败，提示用户更新失败
                 */
                ToastUtil.showLong(mContext,
                        "国漫数据更新失败");
                break;
	    default:
		break;
	    }
	}
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only request 0, used for both child lists, is handled. Result 1 copies the selected_city
	// string list into a fresh intent and passes it up with code 1; result 111 passes the child's
	// data unchanged as RESULT_OK. Any other code leaves this activity open.
	switch (requestCode) {
	case 0:
	    Intent intent = new Intent();
	    switch (resultCode) {
	    case 1:
		ArrayList<String> arrayExtra = data
			.getStringArrayListExtra("selected_city");
		intent.putStringArrayListExtra("selected_city", arrayExtra);
		this.setResult(1, intent);
		finish();
		break;
	    case 111:
		this.setResult(RESULT_OK, data);
		finish();
		break;
	    }
	    break;
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	    float velocityY) {
	// A fling on the letter bar schedules the overlay hide; returning false lets the event
	// continue.
	zimuSelector(false);
	return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	    float distanceY) {
	return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
	// Releasing a tap also schedules the hide.
	zimuSelector(false);
	return false;
    }

    public boolean onTouch(View v, MotionEvent event) {
	// A release always schedules the hide, whatever the gesture detector decides; every event is
	// then passed to mygesture, whose result becomes this listener's return value.
	if (event.getAction() == MotionEvent.ACTION_UP) {
	    zimuSelector(false);
	}

	return this.mygesture.onTouchEvent(event);
    }

    public boolean onDown(MotionEvent e) {
	// A press raises the overlay flag and jumps straight away, so a single touch is enough to move
	// the list.
	zimuSelector(true);
	// Exceptions from scrollToSection are swallowed so that a touch on the letter bar never ends the
	// activity.
	try {
	    scrollToSection(e);
	} catch (Exception ignored) {
	}
	return false;
    }

    /**
     * 根据触摸位置跳到对应字母
     * 
     * @param e2
     */
    public void scrollToSection(MotionEvent e2) {

	// The bar is taken to end at the bottom of the screen, so heightPixels minus its height serves
	// as its offset; the raw Y is made relative to that offset plus getTop and divided by one 26th
	// of the bar height. Example: a 520-pixel bar gives 20-pixel slots, and a relative Y of 45
	// gives index 2.
	DisplayMetrics dm = getResources().getDisplayMetrics();
	int actionBarSize = dm.heightPixels-zimuView.getHeight();
	int index = (int) ((e2.getRawY()-actionBarSize - this.zimuView.getTop()) / (this.zimuView
		.getHeight() / 26.0F));
	// Index n asks for section n + 1, which getPositionForSection turns back into letter n, so
	// index 2 jumps to the C group. Indexes 25 and 26 both map to Z, and any other index,
	// negatives included, does nothing.
	switch (index) {
	case 0:
	    int positionForSection = this.countryAdapter.getPositionForSection(1); //得到指定section对应的position
	    this.listView.setSelectionFromTop(positionForSection, 0);
	    break;
	case 1:
	         int positionForSection2 = this.countryAdapter.getPositionForSection(2); //得到指定section对应的position
	         this.listView.setSelectionFromTop(positionForSection2, 0);
	         break;
	case 2:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(3), 0);
		break;
	case 3:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(4), 0);
		break;
	case 4:
	    this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(5), 0);
		break;
	case 5:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(6), 0);
		break;
	case 6:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(7), 0);
		break;
	case 7:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(8), 0);
		break;
	case 8:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(9), 0);
		break;
	case 9:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(10), 0);
		break;
	case 10:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(11), 0);
		break;
	case 11:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(12), 0);
		break;
	case 12:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(13), 0);
		break;
	case 13:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(14), 0);
		break;
	case 14:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(15), 0);
		break;
	case 15:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(16), 0);
		break;
	case 16:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(17), 0);
		break;
	case 17:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(18), 0);
		break;
	case 18:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(19), 0);
		break;
	case 19:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(20), 0);
	         break;
	case 20:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(21), 0);
	         break;
	case 21:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(22), 0);
	         break;
	case 22:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(23), 0);
	         break;
	case 23:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(24), 0);
	         break;
	case 24:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(25), 0);
	         break;
	case 25:
	case 26:
	         this.listView.setSelectionFromTop(this.countryAdapter.getPositionForSection(26), 0);
		break;
	default:
	    break;
	}
    }

    /**
     * true only raises overlayVisible; false leaves the flag as it is and queues
     * MSG_IS_ZIMU_SELECTOR to hide the overlay after one second. Each release queues its own
     * message.
     */
    private void zimuSelector(boolean isselector) {
	if (isselector) {
	    RoamingHotspotActivity2.this.overlayVisible = true;
	} else {
	    this.mHandler.sendEmptyMessageDelayed(MSG_IS_ZIMU_SELECTOR, 1000L);
	}
    }

    private List<CountryModule> getCountryData() {
	System.out.println("get country start");
	// Reads every country from the provider with the true flag; sortCities issues the same query
	// with false for its leading rows.
	List<CountryModule> allHotCounties = CMCCProviderHelper
		.getAllCountry(getContentResolver(), true);
	System.out.println("get country end");

	// 添加 字母标示
	for (int i = 65; i <= 90; i++) {
	    listTag.add(new String(new char[] { (char) (i) }));
	}

	return sortCities(allHotCounties);
    }

    /**
     * 城市列表进行分类，接收未排序的城市数据
     * 
     * @param citiesNoSort
     *            未排序的城市数据
     * @return 已排序的城市数据
     */
    private List<CountryModule> sortCities(List<CountryModule> citiesNoSort) {
	System.out.println("sort city start");
	// The result is built in three parts: an optional recent block, a fixed common block, then the
	// letter groups.
	List<CountryModule> cities_tems = new ArrayList<CountryModule>();

	// 获取最近使用城市
	List<CountryModule> sortlist = CMCCProviderHelper.getAllCountry(
		getContentResolver(), false);

	// Only the first recent entry is placed under the recent header, even when more exist.
	if (sortlist.size() > 0) {
	    for (int i = 0; i < sortlist.size(); i++) {
		if (i == 0) {
		    cities_tems.add(new CountryModule("最近漫游热点地区"));
		    cities_tems.add(sortlist.get(0));	
		}
	    }
	}

	// 高优先级数据，暂时写死
	cities_tems.add(new CountryModule("常用漫游热点地区"));
	// HK and TW always open the common block; the loop below adds every other country from the
	// false query after them, skipping those two codes.
	cities_tems.add(new CountryModule("HK", "Hong Kong","香港","dfl:0"));
	cities_tems.add(new CountryModule("TW", "Taiwan","台湾","dfl:0"));

	for (int i = 0; i < sortlist.size(); i++) {
	    if (!sortlist.get(i).getCountryCode().equals("HK")
		    && !sortlist.get(i).getCountryCode().equals("TW")
		    ) {// 去除已经添加的常用地区
		cities_tems.add(sortlist.get(i));
	    }

	}
	// Rebuilt on each call; maps a letter to the list position of its header row.
	alphaIndexer = new HashMap<String, Integer>();

	// index holds the position of the latest header. Position 0 is a group title, never a letter,
	// so the first country with a pinyin always opens a new group.
	int index = 0;

	
	for (CountryModule city : citiesNoSort) {
	    String pinyin = city.getPinyin();
	    // The group key is the upper-cased first pinyin character; a null or empty pinyin leaves
	    // it null, and that country is appended to whatever group is current.
	    String sortNum = null;

	    // 拼音首字母 根据 标签序列 来排练
	    if (pinyin != null && pinyin.length() > 0) {
		sortNum = pinyin.substring(0, 1).toUpperCase();
	    }

	    // 小标签名
	    if (sortNum != null
		    && (cities_tems.size() == 0 || !(cities_tems.get(index)
			    .getCountryName().equals(sortNum)))) {

		// A header is added only when the letter differs from the latest header, so the input must
		// already be grouped by initial. Example: pinyin a, a, b gives header A, two rows, header
		// B, one row, with A and B mapped to their header positions. A letter that reappears later
		// gets a second header, and the map keeps the newer position.
		index = cities_tems.size();
		cities_tems.add(index, new CountryModule(sortNum));
		alphaIndexer.put(sortNum, index);
	    }
	    cities_tems.add(city);
	}
	System.out.println("sort city end");
	return cities_tems;
    }

    /**
     * Serves the rows built by sortCities and resolves letter-bar sections; it reads the
     * activity's listTag, alphaIndexer and sections rather than holding its own copies.
     */
    class CountrySelectorAdapter extends BaseAdapter implements SectionIndexer {

	public CountrySelectorAdapter(Context context, List<CountryModule> objects) {
	    // Assigns the activity's mContext and items fields, which the rest of the activity shares.
	    mContext = context;
	    items = objects;
	}

	public void setItems(List<CountryModule> objects) {
	    items = objects;
	    notifyDataSetChanged();
	}

	public boolean areAllItemsEnabled() {
	    // false tells the ListView to ask isEnabled for each row.
	    return false;// true全部能点,false部分能点
	}

	public boolean isEnabled(int position) {
	    // Letter headers and the two group titles are disabled, so they take no clicks; they are
	    // recognised by display name only.
	    if (listTag.contains(((CountryModule) getItem(position)).getCountryName())
		    || ((CountryModule) getItem(position)).getCountryName().equals("常用漫游热点地区")
		    || ((CountryModule) getItem(position)).getCountryName().equals("最近漫游热点地区")) {
		// 此处是把 标签所在条目disable,此处只能手动添加
		return false;
	    }
	    return true;
	}

	@Override
	public int getPositionForSection(int section) {
	    // If there is no item for current section, the next section will be
	    // selected, then the previous one
	    int letterIndex = section - 1;
	    // section is 1-based, so letterIndex 0 is A. A letter without a header falls forward to
	    // the next letter that has one, then backward; the backward search stops before index 0,
	    // and if nothing is found the list top, 0, is returned. Example: with headers for A and C
	    // only, section 2 (B) returns the position of C.
	    int position = getLetterPositionInList(letterIndex);
	    int d = 1;
	    while (position == -1 && letterIndex + d < listTag.size()) {
		position = getLetterPositionInList(letterIndex + d);
		d++;
	    }
	    if (position == -1) {
		d = -1;
		while (position == -1 && letterIndex + d > 0) {
		    position = getLetterPositionInList(letterIndex + d);
		    d--;
		}
		position = position != -1 ? position : 0;
	    }
	    return position;
	}

	// 根据字母序号获取在list中的位置
	private int getLetterPositionInList(int sectionIndex) {
	    // Out-of-range indexes and letters without a header both give -1.
	    if (sectionIndex >= 0 && sectionIndex < listTag.size()) {
		String letter = listTag.get(sectionIndex);
		Integer position = alphaIndexer.get(letter);
		return position == null ? -1 : position;
	    }
	    return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
	    // Always 0, whatever the position.
	    return 0;
	}

	@Override
	public Object[] getSections() {
	    // The sorted letters from initSections; an empty array until it has run.
	    return RoamingHotspotActivity2.this.sections;
	}

	public int getCount() {
	    return items.size();
	}

	public Object getItem(int position) {
	    return items.get(position);
	}

	public long getItemId(int position) {
	    return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

	    CountryModule city = (CountryModule) getItem(position);

	    String str = city.getCountryName();
	    String country_cn = city.getCountryName_CN();

	    View v = convertView;
	    // Header and title rows use the tag layout, other rows the country layout with its Chinese
	    // name. A recycled view is reused only if it holds the TextView this kind of row needs;
	    // otherwise a fresh one is inflated, because the ListView may pass in a view of the other
	    // kind.
	    if (listTag.contains(str) || str.equals("常用漫游热点地区")
		    || str.equals("最近漫游热点地区")) {// 是把 标签所在条目disable
		if (v == null || v.findViewById(R.id.city_tag_text) == null) {
		    LayoutInflater vi = (LayoutInflater) mContext
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.group_list_item_tag, null);
		}
		TextView sectionView = (TextView) v
			.findViewById(R.id.city_tag_text);
		
		sectionView.setText(str);
	    } else {
		
		if (v == null || v.findViewById(R.id.city_text) == null) {
		    LayoutInflater vi = (LayoutInflater) mContext
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.group_list_item, null);
		}
		
		TextView cityView = (TextView) v.findViewById(R.id.city_text);
		TextView tv_country_cn = (TextView) v.findViewById(R.id.country_cn);
		    cityView.setText(str);
		    tv_country_cn.setText(country_cn);
	    }
	    return v;
	}
    }

}
