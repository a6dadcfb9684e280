/*
 * Runs a city picker that lists every city under letter header rows, lets the user search by
 * keyword and shows a city guessed from the device location. A background thread loads and groups
 * the cities, and the main-thread handler then attaches the adapter and shows the touch strip that
 * jumps to a letter section. In parallel, a location fix leads to a nearby-hotspot query whose
 * city id names the location city. The list, search and location paths all finish the same way:
 * they store the chosen city id through CMCCProviderHelper, put the city in the "selected_city"
 * extra and finish with RESULT_OK.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.business.HotInfoHelper;
import com.chinamobile.cmccwifi.datamodule.CityModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Also acts as the gesture listener and touch listener for the zimuListLayout strip, so that
 * touches on the strip arrive here and scroll the city list.
 */
public class CitySelectorActivity extends BaseListActivity implements GestureDetector.OnGestureListener,
        View.OnTouchListener {

    private static final String TAG = "CitySelectorActivity";

    /**
     * Written by the CityAdapter constructor and used by getView to inflate row layouts.
     */
    private Context context;

    private View searchModeView;
    private View normalModeView;

    private ListView searchList;
    private View searchEmptyView;
    private EditText keywordEdit;
    private ImageView clearKeywordButton;
    private Button searchButton;

    private TextView gpsCityText;
    private CityModule gpsCity;

    private LinearLayout zimuListLayout;

    /**
     * Public list view of the ListActivity, fetched in onCreate before bindSearchListeners, which
     * needs it to attach its click listener.
     */
    public ListView cityListView;
    /**
     * Grouped list with header rows followed by their cities, and it is null until the loader
     * thread finishes. List positions in normal mode index straight into it.
     */
    private List<CityModule> allCities;
    /**
     * Shared by both CityAdapter instances: whichever adapter was last constructed or given
     * setCities decides what both of them report. showNormalMode and showSearchResults reset it
     * for the list they are about to show.
     */
    private List<CityModule> displayedCities;
    private List<CityModule> searchResults;

    private TextView emptyText;
    private TextView overlayText;
    /**
     * True while the city list is being dragged or the letter strip is touched. While it is true,
     * the scroll listener shows the first visible city's letter in the floating overlay.
     */
    private boolean scrolling;

    /**
     * Maps an upper-case letter to the index of its header row in allCities, filled by
     * groupCities.
     */
    public HashMap<String, Integer> sectionIndexMap;
    /**
     * Holds "A" to "Z" once loadCities has run. Before that it is empty, so searches fall back to
     * exact name matching.
     */
    public List<String> letters = new ArrayList<String>();

    /**
     * Created lazily on the first non-empty search and reused afterwards.
     */
    CityAdapter searchAdapter;
    CityAdapter allCitiesAdapter;

    private GestureDetector gestureDetector; // 用于滑动监控(悬浮图层起作用)

    /**
     * Read from the app preferences in onResume and also checked in onPause, so the pause call
     * only happens when the resume call did.
     */
    private boolean useUmeng;

    // 定位相关
    BDLocationListener locationListener = null;
    private BDLocation currentLocation; // 当前位置
    /**
     * Set by requestLocation and cleared by the first accepted fix. Fixes that arrive while it is
     * false are logged and dropped.
     */
    private boolean waitingLocation;// 是否等待定位
    private static final int DELAY = 60 * 1000; // 位置获取超时时间

    /**
     * Message codes handled by the handler below. Because the handler runs on the main thread,
     * background work reaches the views only through these codes.
     */
    private static final int MSG_SHOW_ZIMULIST = 1;
    private static final int MSG_HIDE_TAG = 2;
    private static final int MSG_LOCATION_TIMEOUT = 3;
    private static final int MSG_GET_CITY_DONE = 4;

    /**
     * Created on the main thread, so the loader thread and the hotspot thread both post view
     * updates through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_ZIMULIST:// 显示字母列表并监听滚动
                    zimuListLayout.setVisibility(View.VISIBLE);
                    bindScrollListener();
                    break;
                case MSG_HIDE_TAG:// 隐藏悬浮字母
                    overlayText.setVisibility(View.INVISIBLE);
                    break;
                case MSG_LOCATION_TIMEOUT:// 获取位置超时提示
                    // If a fix already arrived, waitingLocation is false and the timeout does
                    // nothing. Otherwise the location line shows the failure text.
                    if (waitingLocation) {
                        showCityById(0);
                    }
                    break;
                case MSG_GET_CITY_DONE:
                    // A message with no text object leaves the location line unchanged.
                    if (msg.obj == null) {
                        return;
                    }
                    String gpsCityName = (String) msg.obj;
                    gpsCityText.setText(gpsCityName);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.city_selector);

        searchModeView = findViewById(R.id.search_mode);
        normalModeView = findViewById(R.id.normal_mode);
        searchList = (ListView) findViewById(R.id.search_list);
        searchEmptyView = findViewById(R.id.search_empty);
        keywordEdit = (EditText) findViewById(R.id.city_keyword);
        clearKeywordButton = (ImageView) findViewById(R.id.clear_keyword);
        searchButton = (Button) findViewById(R.id.search_btn);
        gpsCityText = (TextView) findViewById(R.id.city_by_gps);
        View gpsView = findViewById(R.id.gps_view);

        // ------------------------------------------------------------------------------------------------
        // 设置官方数据库中的城市ID
        gpsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gpsCity stays null until showCityById matches a city id, so tapping the location
                // row before that, or after a failed lookup, does nothing.
                if (gpsCity != null) {
                    CMCCProviderHelper.updateCity(getContentResolver(), gpsCity.getCid());
                    Intent data = new Intent();
                    data.putExtra("selected_city", gpsCity);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text by any means, typing or the clear button, switches back to the
                // full list.
                if (s.toString().length() > 0) {
                    clearKeywordButton.setVisibility(View.VISIBLE);
                } else {
                    clearKeywordButton.setVisibility(View.INVISIBLE);
                    showNormalMode();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action runs a search, but the listener returns true for
                // every editor action, so none reach the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = keywordEdit.getText().toString().trim();
                    System.out.println(keyword);
                    // The keyword is trimmed first, so input made only of spaces gets the "no
                    // keyword" tip instead of a search.
                    if (keyword.length() > 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
                        searchResults = searchCities(keyword);
                        if (searchAdapter != null) {
                            searchAdapter.notifyDataSetChanged();
                        }
                        showSearchResults();
                    } else {
                        ToastUtil.showShortTip(CitySelectorActivity.this, getString(R.string.not_keywords));
                    }
                }
                return true;
            }
        });
        LinearLayout mTitleBack = (LinearLayout) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        cityListView = getListView();
        cityListView.setCacheColorHint(Color.TRANSPARENT);
        cityListView.setVerticalFadingEdgeEnabled(false);

        // Must run after cityListView is assigned, since it attaches the item click listener to
        // that list.
        bindSearchListeners();// 绑定搜索相关数据和控件

        // 初始化悬浮字母和字母列表
        emptyText = (TextView) findViewById(R.id.empty_text);
        // Inflated with no parent and added straight to the window manager, so it floats above the
        // layout. It is not focusable or touchable, so it never steals input from the list.
        overlayText = (TextView) getLayoutInflater().inflate(R.layout.overlay, null);
        getWindowManager().addView(overlayText,
                new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT));
        zimuListLayout = (LinearLayout) findViewById(R.id.zimulist);// 字母列表

        // 为滑动列表设置监听器
        gestureDetector = new GestureDetector(this);
        // The touch listener passes every event to gestureDetector, which calls onDown, onScroll
        // and the other gesture methods of this activity.
        zimuListLayout.setOnTouchListener(this);
        // Making the strip long-clickable lets the view's own touch handling consume ACTION_DOWN
        // even though onDown returns false, so the move and up events keep arriving at onTouch.
        zimuListLayout.setLongClickable(true);
        zimuListLayout.bringToFront();
        zimuListLayout.setBackgroundResource(R.drawable.zimulist_selector);

        // 加载城市列表
        new Thread() {
            public void run() {
                // Loading and grouping run off the main thread. The adapter and section titles are
                // also built here, and only setListAdapter is posted to the main thread.
                allCities = loadCities();
                if (allCities != null && allCities.size() > 0) {
                    allCitiesAdapter = new CityAdapter(CitySelectorActivity.this, allCities);
                    buildSectionTitles(allCities);
                    // Both the post and MSG_SHOW_ZIMULIST go to the same main-thread queue, so the
                    // adapter is attached before the strip is shown and the scroll listener bound.
                    // The scroll listener reads allCities, which is already set by this point.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setListAdapter(allCitiesAdapter);
                            allCitiesAdapter.notifyDataSetChanged();
                        }
                    });
                    handler.sendEmptyMessage(MSG_SHOW_ZIMULIST);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            emptyText.setText(R.string.no_city);
                        }
                    });
                }
            }
        }.start();
        // Creates the location listener before requestLocation can register it with a new location
        // client.
        startLocation();
        int connectionStatus = WifiUtils.getConnectionStatus(this, true);
        // Only connection status 1 triggers a location request. Any other status goes straight to
        // the failure text without waiting for the timeout.
        if (connectionStatus == 1) {
            requestLocation();// 开始定位
        } else {// 非认证环境采用默认策略
            showCityById(0);
        }

    }

    private void startLocation() {
        // Starts the app's map manager, creating it first if needed, and builds the listener that
        // onResume, onPause and requestLocation register or remove.
        CMCCApplication application = (CMCCApplication) getApplication();
        if (application.mapManager == null) {
            application.initMapManager();
        }
        application.mapManager.start();
        locationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A fix is accepted only while waitingLocation is true, so at most one hotspot
                // query starts per request. The first query goes to the main host.
                if (location == null || !waitingLocation) {
                    LogUtil2.logInfo(TAG, "location is null ! or getLocation timeout!");
                } else {
                    currentLocation = location;
                    waitingLocation = false;// 位置已获取，超时前获取位置，标志变更
                    queryHotInfo("wlan.10086.cn", currentLocation);
                }
            }

            @Override
            public void onReceivePoi(BDLocation bDLocation) {
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        CMCCApplication application = (CMCCApplication) getApplication();
        // Registers the listener again on each resume because onPause removes it.
        if (application.locationClient != null) {
            application.locationClient.registerLocationListener(locationListener);// 注册监听函数
            application.locationClient.start();
        }
        // 友盟统计
        if (((CMCCApplication) getApplication()).getCmccManager() != null) {
            // Umeng statistics are used only when the preference value is exactly "1". If the
            // manager is null, the value from the previous resume is kept.
            useUmeng = "1".equals(((CMCCApplication) getApplication()).getCmccManager().getMperferce().use_umeng);
        }
        if (useUmeng) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        CMCCApplication application = (CMCCApplication) getApplication();
        // Stops the client before removing the listener, so no fix is delivered to a paused
        // activity.
        if (application.locationClient != null) {
            application.locationClient.stop();
            application.locationClient.unRegisterLocationListener(locationListener);// 反注册函数
        }
        super.onPause();
        if (useUmeng) {
            MobclickAgent.onPause(this);
        }
    }

    private void bindSearchListeners() {
        keywordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key in the search box stops overlay updates. Returning false lets the key
                // reach the edit text as usual.
                scrolling = false;
                return false;
            }
        });

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index searchResults, which is the list shown in the search list at
                // that time.
                CMCCProviderHelper.updateCity(getContentResolver(), searchResults.get(position).getCid());
                Intent data = new Intent();
                data.putExtra("selected_city", searchResults.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // The list adapter disables header rows through isEnabled, so a click here always falls on
        // a city and the position maps straight into allCities.
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                scrolling = false;
                overlayText.setVisibility(View.INVISIBLE);
                CMCCProviderHelper.updateCity(getContentResolver(), allCities.get(position).getCid());
                Intent data = new Intent();
                data.putExtra("selected_city", allCities.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        clearKeywordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordEdit.setText("");
                showNormalMode();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = keywordEdit.getText().toString().trim();
                System.out.println(keyword);
                if (keyword.length() > 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
                    searchResults = searchCities(keyword);
                    showSearchResults();
                } else {
                    ToastUtil.showShortTip(CitySelectorActivity.this, getString(R.string.not_keywords));
                }
            }
        });
    }

    /**
     * Returns a whole letter section when the keyword starts with a letter in letters, or a single
     * exact match otherwise. It returns null when nothing is found, which showSearchResults treats
     * as empty. Both callers pass a trimmed, non-empty keyword, so substring(0, 1) is safe.
     */
    private List<CityModule> searchCities(String keyword) {

        List<CityModule> cities = null;
        // Only the first character counts in the letter branch: "beijing" and "bx" both give key
        // "B" and return every city under B.
        String key = keyword.substring(0, 1).toUpperCase();
        if (letters != null && letters.contains(key)) {
            Integer count = sectionIndexMap != null ? sectionIndexMap.get(key) : null;// 获取该字母标签的位置
            if (count != null) {
                // The section must have at least one row after its header. A header at the last
                // index yields null instead of an empty list.
                if (allCities != null && (count + 1) < allCities.size()) {// 是否越界
                    if ((count + 1) >= 0) {
                        cities = new ArrayList<CityModule>();
                        // Example: headers A at 0 and B at 3 with Anhui and Aomen between them.
                        // The keyword "a" starts at index 1 and stops at the B header, returning
                        // Anhui and Aomen.
                        for (int i = count + 1; i < allCities.size(); i++) {
                            CityModule city = allCities.get(i);
                            // Header rows are recognized by a city name that is one of the letter
                            // strings.
                            if (letters.contains(city.getCityName())) {// 如找到下一个字母分割则退出
                                break;
                            } else {
                                cities.add(city);// 取同一字母下面所有的城市
                            }
                        }
                    }
                }
            }
        } else {
            // For keywords that do not start with a listed letter, such as a Chinese name, the
            // result relies on CityModule equality against a module built from the keyword. At
            // most one city is returned.
            CityModule cityModule = new CityModule(keyword);
            if (allCities != null) {
                int index = allCities.indexOf(cityModule);
                if (index != -1) {
                    cities = new ArrayList<CityModule>();
                    cities.add(allCities.get(index));
                }
            }
        }
        return cities;
    }

    /**
     * Switches to search mode and shows either the results list or the empty view. The overlay is
     * hidden so no letter is left floating over the results.
     */
    private void showSearchResults() {//展示搜索结果
        scrolling = false;
        overlayText.setVisibility(View.GONE);

        if (searchResults != null && searchResults.size() > 0) {
            searchEmptyView.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            // The first search builds the adapter, and that also points displayedCities at the
            // results. Later searches reuse it through setCities.
            if (searchAdapter == null) {
                searchAdapter = new CityAdapter(CitySelectorActivity.this, searchResults);
                searchList.setAdapter(searchAdapter);
            } else {
                searchAdapter.setCities(searchResults);
                searchAdapter.notifyDataSetChanged();
            }
        } else {
            searchEmptyView.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
        }
        searchModeView.setVisibility(View.VISIBLE);
        normalModeView.setVisibility(View.GONE);
    }

    /**
     * Points the shared displayedCities back at allCities. Without this, the main list would keep
     * showing the last search results, because both adapters read the same field.
     */
    private void showNormalMode() {
        scrolling = false;
        normalModeView.setVisibility(View.VISIBLE);
        searchModeView.setVisibility(View.GONE);
        if (allCitiesAdapter != null) {
            allCitiesAdapter.setCities(allCities);
            allCitiesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Bound only after the cities are loaded, because onScroll indexes allCities directly.
     */
    private void bindScrollListener() {
        cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change turns overlay updates on, and reaching idle hides the
                // overlay.
                scrolling = true;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    overlayText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses allCities rather than displayedCities, matching the main list in normal
                // mode. A city with an empty pinyin shows the literal text "null".
                if (scrolling) {
                    // 显示当前首项的拼音首字母
                    String pinyin = allCities.get(firstVisibleItem).getPinyin();
                    overlayText.setText(pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "null");
                    overlayText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay was added to the window manager by hand, so it has to be removed here or the
        // window would outlive the activity.
        getWindowManager().removeView(overlayText);
    }

    /**
     * An ACTION_UP schedules the overlay to hide. Every event, the up included, is then passed on
     * to the gesture detector.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setTouchActive(false);
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * A press on the strip turns overlay updates on and jumps at once to the letter under the
     * finger.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        setTouchActive(true);
        scrollToSection(e);
        return false;
    }

    /**
     * A fling ends the touch like a lift, scheduling the overlay to hide.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        setTouchActive(false);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Dragging along the strip jumps to the letter under the current touch point, e2, not under
     * the starting point.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrollToSection(e2);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap without a drag also schedules the overlay to hide.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LogUtil2.logVerbose("tag", ">>>>>>>>onSingleTapUp>>");
        setTouchActive(false);
        return false;
    }

    /**
     * Turns the raw touch height into a slot among 26 equal slots of the strip's height. Slot n
     * asks the adapter for section n + 1, which it maps back to letter index n. Slot 26 is treated
     * like slot 25 (Z), and other out-of-range slots do nothing.
     */
    public void scrollToSection(MotionEvent e) {// 滑动选择
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int top = screenHeight - zimuListLayout.getHeight();
        // Example: screen height 1920, strip height 1300 and strip top 500 give top 620. A raw Y
        // of 1200 gives (1200 - 620 - 500) / 50 = 1.6, cast to slot 1, so section 2, the letter B.
        // The int cast truncates toward zero, so results between -1 and 0 also land in slot 0.
        int index = (int) ((e.getRawY() - top - zimuListLayout.getTop()) / ((float) zimuListLayout.getHeight() / 26));
        switch (index) {
            case 0:
                int position = allCitiesAdapter.getPositionForSection(1);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 1:
                position = allCitiesAdapter.getPositionForSection(2);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 2:
                position = allCitiesAdapter.getPositionForSection(3);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 3:
                position = allCitiesAdapter.getPositionForSection(4);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 4:
                position = allCitiesAdapter.getPositionForSection(5);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 5:
                position = allCitiesAdapter.getPositionForSection(6);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 6:
                position = allCitiesAdapter.getPositionForSection(7);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 7:
                position = allCitiesAdapter.getPositionForSection(8);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 8:
                position = allCitiesAdapter.getPositionForSection(9);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 9:
                position = allCitiesAdapter.getPositionForSection(10);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 10:
                position = allCitiesAdapter.getPositionForSection(11);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 11:
                position = allCitiesAdapter.getPositionForSection(12);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 12:
                position = allCitiesAdapter.getPositionForSection(13);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 13:
                position = allCitiesAdapter.getPositionForSection(14);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 14:
                position = allCitiesAdapter.getPositionForSection(15);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 15:
                position = allCitiesAdapter.getPositionForSection(16);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 16:
                position = allCitiesAdapter.getPositionForSection(17);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 17:
                position = allCitiesAdapter.getPositionForSection(18);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 18:
                position = allCitiesAdapter.getPositionForSection(19);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 19:
                position = allCitiesAdapter.getPositionForSection(20);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 20:
                position = allCitiesAdapter.getPositionForSection(21);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 21:
                position = allCitiesAdapter.getPositionForSection(22);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 22:
                position = allCitiesAdapter.getPositionForSection(23);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 23:
                position = allCitiesAdapter.getPositionForSection(24);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 24:
                position = allCitiesAdapter.getPositionForSection(25);
                cityListView.setSelectionFromTop(position, 0);
                break;
            case 25:
            case 26:
                position = allCitiesAdapter.getPositionForSection(26);
                cityListView.setSelectionFromTop(position, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Turning on sets scrolling at once. Turning off only posts a hide message one second later,
     * so the letter stays visible briefly after the finger lifts.
     */
    private void setTouchActive(boolean active) {// 隐藏显示中间悬浮
        if (active) {
            scrolling = true;
        } else {
            handler.sendEmptyMessageDelayed(MSG_HIDE_TAG, 1000);
        }
    }

    /**
     * Runs on the loader thread. It adds A to Z to letters before grouping, so letters is only
     * complete once loading is done.
     */
    private List<CityModule> loadCities() {
        for (char i = 'A'; i <= 'Z'; i++) {
            letters.add(new String(new char[]{i}));
        }
        System.out.println("get city start");
        // The true flag is passed through to the provider query as given.
        List<CityModule> cities = CMCCProviderHelper.getAllCity(this.getContentResolver(), true);
        System.out.println("get city end");
        return groupCities(cities);
    }

    /**
     * Sorts cities using CityModule's own ordering and inserts a header row before each run of
     * cities sharing an upper-cased first pinyin letter. It records each header's index in
     * sectionIndexMap. A null input gives an empty list, which the loader reports as having no
     * cities.
     */
    private List<CityModule> groupCities(List<CityModule> cities) {
        System.out.println("sort city start");
        List<CityModule> results = new ArrayList<CityModule>();
        if (cities == null)
            return results;
        Collections.sort(cities);//根据拼音进行排序
        // The map is replaced on every call, so it only describes the list returned by the latest
        // call.
        sectionIndexMap = new HashMap<String, Integer>();//这个MAP用于填充ListView中的字母行信号，结构示例：A  Aomen   Anhui  B   Baoding Beijing
        int count = 0;
        for (CityModule city : cities) {
            String pinyin = city.getPinyin();
            String key = null;
            // A city with a null or empty pinyin gets no key. It is added under whatever header
            // came before it, or ahead of all headers if it comes first.
            if (pinyin != null && pinyin.length() > 0) {
                key = pinyin.substring(0, 1).toUpperCase();//字母在前，如北京的字母为B
            }
            // count always holds the index of the most recent header. Example: Anhui gives header
            // A at 0; Aomen matches "A" at index 0 and gets no header; Beijing differs, so count
            // becomes 3 and header B is inserted at index 3.
            if (key != null
                    && (results.size() == 0 || !results.get(count).getCityName()
                    .equals(key))) {//结果集中为空或者当前字母和前一个不同
                count = results.size();//最后一个数据的位置
                results.add(count, new CityModule(key));//插入字母数据到结果集中
                sectionIndexMap.put(key, count);//将字母和对应的位置放入map
            }
            results.add(city);
        }
        System.out.println("sort city end");
        return results;
    }

    /**
     * Copies the letters that actually have headers into sectionTitles in sorted order. Letters
     * with no cities are left out.
     */
    private void buildSectionTitles(List<CityModule> cities) {//在MAP中的字母集合排序后放入字母标题数组
        if (sectionIndexMap != null) {
            Set<String> keys = sectionIndexMap.keySet();
            Iterator<String> iterator = keys.iterator();
            ArrayList<String> keyList = new ArrayList<String>();
            while (iterator.hasNext()) {
                keyList.add(iterator.next());
            }
            Collections.sort(keyList);
            sectionTitles = new String[keyList.size()];
            keyList.toArray(sectionTitles);
        }
    }

    /**
     * Starts as an empty array, so getSections returns an empty array until the loader thread
     * fills it.
     */
    public String[] sectionTitles = new String[0];

    /**
     * 城市列表适配器，包含字母分组标签
     */
    class CityAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Writes into the activity's fields rather than its own, so building a second adapter
         * changes what the first one shows as well.
         */
        public CityAdapter(Context context, List<CityModule> cities) {
            CitySelectorActivity.this.context = context;
            CitySelectorActivity.this.displayedCities = cities;
        }

        /**
         * Changes the shared displayedCities field, which affects every CityAdapter, not only this
         * one.
         */
        public void setCities(List<CityModule> cities) {
            CitySelectorActivity.this.displayedCities = cities;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * A row is disabled when its text is one of the letter strings, so header rows are not
         * clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            // Rows are compared by their toString against letters, the same text getView displays.
            return !letters.contains(getItem(position).toString());
        }

        @Override
        public int getCount() {
            // Reads the shared list, so the count follows whichever list was last assigned.
            return CitySelectorActivity.this.displayedCities.size();
        }

        @Override
        public Object getItem(int position) {
            return CitySelectorActivity.this.displayedCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses two layouts: one for header rows and one for cities.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position).toString();
            TextView textView;

            if (letters.contains(item)) {//字母标签行
                // No view type count is declared, so the list may recycle a city row for a header
                // or the other way round. Checking for the expected text view decides whether the
                // recycled view can be reused or a new one must be inflated.
                if (convertView == null || convertView.findViewById(R.id.city_tag_text) == null) {
                    convertView = LayoutInflater.from(CitySelectorActivity.this.context).inflate(
                            R.layout.group_list_item_tag, null);
                }
                textView = (TextView) convertView.findViewById(R.id.city_tag_text);
            } else {
                if (convertView == null || convertView.findViewById(R.id.city_text) == null) {
                    convertView = LayoutInflater.from(CitySelectorActivity.this.context).inflate(
                            R.layout.group_list_item, null);
                }
                textView = (TextView) convertView.findViewById(R.id.city_text);
            }
            textView.setText(item);
            return convertView;
        }

        /**
         * 作用：重写该方法，当用户使用列表右侧的字母滚动搜索列表的时候，会调用此方法，用于调整列表中显示的活动项
         * 用法：接收滚动到了那个字母letter，然后滚动列表中显示在sectionIndex位置的[字母]标签下的名字
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            // Sections are 1-based here and letter indexes are 0-based. Example: section 9 is
            // index 8, the letter I. If no city starts with I, the search moves forward and takes
            // the J header if one exists.
            int position = getLetterPosition(sectionIndex - 1);
            if (position == -1) { //如果按照下标找不到则向后面的字母查找
                // Searches forward through later letters up to Z for the first one that has a
                // header row.
                for (int i = 1; (sectionIndex - 1) + i < letters.size(); i++) {
                    position = getLetterPosition((sectionIndex - 1) + i);
                    if (position != -1) {
                        break;
                    }
                }
            }
            if (position == -1) { //仍找不到则向前面的字母查找
                // If nothing later has a header, it searches earlier letters, checking only
                // indexes above zero.
                for (int i = -1; (sectionIndex - 1) + i > 0; i--) {
                    position = getLetterPosition((sectionIndex - 1) + i);
                    if (position != -1) {
                        break;
                    }
                }
            }
            if (position != -1) {
                return position;
            } else {// 说明没有找到列表中有对应字母的城市
                // Position 0 is the top of the list, used when no usable header is found.
                return 0;
            }
        }

        /**
         * 获取[字母]标签的位置
         *
         * @return 有标签则返回标签的位置，没有则返回-1
         */
        private int getLetterPosition(int sectionIndex) {
            // Returns the header row index for a 0-based letter index, or -1 when the index is out
            // of range or that letter has no cities.
            if (sectionIndex >= 0 && sectionIndex < letters.size()) {
                String section = letters.get(sectionIndex);
                Integer count = sectionIndexMap.get(section);
                if (count != null) {
                    return count;
                }
                return -1;
            }
            return -1;
        }

        /**
         * Always returns 0 and only logs the section titles. The scroll position is tracked by
         * this activity's own overlay code instead.
         */
        @Override
        public int getSectionForPosition(int position) {
            LogUtil2.logVerbose("tag", ">>>>>>>>>>>>>" + sectionTitles.length + ">>>" + sectionTitles[0]);
            return 0;
        }

        @Override
        public Object[] getSections() {
            LogUtil2.logVerbose("tag", ">>>>>>>>>>>>>" + sectionTitles.length + ">>>" + sectionTitles[0]);
            return sectionTitles;
        }
    }

    /**
     * Creates the location client if needed, registering the listener only then. It asks a running
     * client for a new fix or starts a stopped one. It then opens a 60-second wait that
     * MSG_LOCATION_TIMEOUT closes.
     */
    private void requestLocation() {// 请求新的位置
        CMCCApplication application = (CMCCApplication) getApplication();
        if (application.locationClient == null) {
            application.initLocationClient();
            application.locationClient.registerLocationListener(locationListener);// 注册监听函数
        }
        if (application.locationClient.isStarted()) {// 请求定位
            application.locationClient.requestLocation();
        } else {
            application.locationClient.start();
        }
        // Set before the timeout is posted so that any fix arriving from now on is accepted.
        waitingLocation = true;// 开始等待位置
        // 在指定时间内（DELAY内）未查询到位置，则显示获取失败
        handler.sendEmptyMessageDelayed(MSG_LOCATION_TIMEOUT, DELAY);
    }

    /**
     * Called from the main thread and from the hotspot thread, so it reports only through the
     * handler. An id of 0 or less, no loaded cities or no matching id all give the failure text
     * and leave gpsCity unchanged.
     */
    private void showCityById(int cid) {
        // Scans all of allCities, header rows included, and takes the first entry whose id
        // matches.
        if (cid > 0 && allCities != null && allCities.size() > 0) {
            for (CityModule city : allCities) {
                if (city.getCid() == cid) {
                    gpsCity = city;
                    // Sets gpsCity before posting, so the location row can be tapped as soon as
                    // the name appears.
                    handler.sendMessage(handler.obtainMessage(MSG_GET_CITY_DONE, gpsCity.toString()));
                    return;
                }
            }
        }
        handler.sendMessage(handler.obtainMessage(MSG_GET_CITY_DONE, getString(R.string.getcity_failed)));
    }

    /**
     * Runs the hotspot query on its own thread. It uses the city id of the first hotspot returned
     * to name the location city. A failure on the main host retries once on the fallback host, and
     * a failure there shows the failure text.
     */
    private void queryHotInfo(final String hostName, final BDLocation currentLocation) {// 查询附近热点以确定所在城市
        new Thread() {
            @Override
            public void run() {
                HotInfoHelper helper = new HotInfoHelper(hostName);
                helper.setListener(new EventListener() {
                    @Override
                    public void onEvent(String event, ResponseHeader header, Object data, Object extra,
                                        boolean needReport) {
                        // A response code of 0 means success. An empty list gives the failure
                        // text, while a null data object leaves the display unchanged.
                        if (header != null && header.getCode() == 0) {//查询成功
                            if (data != null) {
                                // The result data is cast to a list of HotInfoModule, and only its
                                // first entry is used.
                                List<HotInfoModule> hotInfoList = (List<HotInfoModule>) data;
                                if (hotInfoList.size() > 0) {
                                    HotInfoModule hotInfo = hotInfoList.get(0);
                                    showCityById(hotInfo.getCity());
                                } else {
                                    showCityById(0);
                                }
                            }
                        } else {
                            // A failure is reported only when the helper asks for it, and the
                            // report names the host that failed.
                            if (needReport)// 查询失败时上报
                                CmccWifiUtils.reportPlatformError(CitySelectorActivity.this, hostName,
                                        "queryHotpointInfoByAround.service");
                            // The host name decides the retry, so the fallback host never retries
                            // itself and the chain stops after two attempts.
                            if ("wlan.10086.cn".equals(hostName)) {
                                queryHotInfo("admin.g3quay.net", currentLocation);
                            } else {
                                showCityById(0);
                            }
                        }
                    }
                });
                // Looks up the cached organisation state for the connected SSID. When there is an
                // entry, its phone number and a true flag go into the request header; otherwise an
                // empty number and false are sent.
                String ssid = WifiUtils.getConnectedSsid(CitySelectorActivity.this);
                String org_phone = "";
                boolean org_state = false;
                GovBusinessStatusModule state = ((CMCCApplication) getApplication())
                        .getCmccManager().getOrgStateCache().get(ssid);
                if (state != null) {
                    org_phone = state.getPhone_num();
                    org_state = true;
                }
                // Sends the fix's longitude and latitude as strings, together with a header built
                // from the roaming state, preferences and SSID details. The result arrives through
                // the listener set above.
                helper.queryHotAround(String.valueOf(currentLocation.getLongitude()),
                        String.valueOf(currentLocation.getLatitude()), 5 * 1000, RequestHeaderModule
                                .initRequestHeader(
                                        CitySelectorActivity.this,
                                        ((CMCCApplication) getApplication()).getCmccManager().getCmccState()
                                                .isRoaming(),
                                        ((CMCCApplication) getApplication()).getCmccManager().getMperferce(),
                                        ssid, org_state, org_phone), 1, 1);
            }
        }.start();
    }

}
