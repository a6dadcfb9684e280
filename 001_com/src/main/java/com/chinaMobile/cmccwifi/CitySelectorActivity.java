/*
 * Lets the user pick a city from an alphabetical list or by search, and returns the chosen
 * CityModule to the caller as a result extra after saving its id through CMCCProviderHelper. A
 * background thread loads the cities, sorts them, inserts a letter header row before each
 * first-letter group and records each header's position in alphaIndexer. Those positions drive the
 * side letter bar, the floating letter overlay and letter search. Separately, a location fix is
 * sent to a nearby-hotspot query, whose first result's city id fills the "current city" row.
 * Worker threads reach the UI only through mHandler.
 */
package com.chinamobile.cmccwifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.chinamobile.cmccwifi.business.HotInfoHelper;
import com.chinamobile.cmccwifi.datamodule.CityModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 城市选择--支持展示区有中文城市的所有城市列表，搜索结果有中文城市、点击定位、热点信息功能
 */
public class CitySelectorActivity extends BaseListActivity implements OnTouchListener, OnGestureListener {
    /**
     * Message codes handled by mHandler; MSG_GET_CITY_FAILED doubles as the location timeout and
     * is sent with a 60 second delay by getLocation.
     */
    private static final String TAG = CitySelectorActivity.class.getSimpleName();
    private static final int MSG_LOAD_CITY = 1;
    private static final int MSG_IS_ZIMU_SELECTOR = 2;

    private static final int MSG_GET_CITY_FAILED = 3;
    private static final int MSG_SET_CURRENT_CITY = 4;
    /**
     * Intent extra key under which the selected CityModule is returned with RESULT_OK.
     */
    public static final String EXTAR_SELECTED_CITY = "selected_city";

    /**
     * Shared by both adapters: the adapter constructor and setItems write this activity field, not
     * an adapter field, so both adapters show whichever list was set last.
     */
    private List<CityModule> items;
    private Context mContext;
    /**
     * Maps a capital letter to the row index of its header in allCityWithLetter; rebuilt by
     * sortCities and read by letter search and getPositionForSection.
     */
    public HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private TextView overlay;
    // 字母提示控件
    private LinearLayout zimuView;
    private TextView emptyView;
    /**
     * Set true by list scroll-state changes and letter-bar touches, false by keys, clicks and mode
     * switches; the list's onScroll only updates and shows the overlay while it is true.
     */
    private boolean overlayVisible; // 序列字母显示标志
    public ListView listView;
    /**
     * Sorted cities with header rows inserted, e.g. [A, Anqing, Anshan, B, Beijing]; row positions
     * here match the normal list's positions.
     */
    private List<CityModule> allCityWithLetter;
    /**
     * Filled with "A".."Z" in getCityData; a row whose name is in this list is treated as a
     * header, and an index into it is a letter index for section lookups.
     */
    public List<String> listTag = new ArrayList<String>(); // 字母列表
    private GestureDetector mygesture;
    private EditText searchKey;
    private Button btnSearch;
    private List<CityModule> searchResult;
    private ImageView clearKeywords;
    private View searchEmpty;
    private ListView searchList;// 搜索列表
    private View searchLayout;// 搜索模式的显示主题
    private View normalLayout;// 常用模式的显示主题
    private TextView currentCityText;
    private CityModule currentCity;
    private BDLocation currentLocation;
    /**
     * True from getLocation until the first fix arrives; it makes later fixes and the timeout
     * message no-ops once a fix has been handled.
     */
    private boolean isStartLocation;
    private boolean isUseUmeng;
    /**
     * Built in initForRequestLocation, registered in onResume and getLocation, unregistered in
     * onPause.
     */
    BDLocationListener mLocationListener = null;
    CitySelectorAdapter searchCityAdapter;
    CitySelectorAdapter cityAdapter;

    /**
     * Created on the main thread, so every case runs there; worker threads post to it instead of
     * touching views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Sent after the adapter-setting runnable is posted from the same thread, so it
                // runs after setListAdapter and the scroll listener never sees an empty list.
                case MSG_LOAD_CITY:
                    zimuView.setVisibility(View.VISIBLE);
                    initSrollListener();
                    break;
                case MSG_IS_ZIMU_SELECTOR: {
                    overlay.setVisibility(View.INVISIBLE);
                }
                break;
                // Timeout path: if no fix arrived within 60 seconds, setCurrentCity(0) shows the
                // failure text; after a fix, isStartLocation is false and nothing happens.
                case MSG_GET_CITY_FAILED:
                    if (isStartLocation) {
                        setCurrentCity(0);
                    }
                    break;
                case MSG_SET_CURRENT_CITY:
                    if (msg.obj != null) {
                        currentCityText.setText((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Letters that have a header row, sorted; filled by initSections and returned by getSections.
     */
    public String[] sections = new String[]{};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.city_selector);
        searchLayout = findViewById(R.id.search_mode);
        normalLayout = findViewById(R.id.normal_mode);
        searchList = (ListView) findViewById(R.id.search_list);
        searchEmpty = findViewById(R.id.search_empty);
        searchKey = (EditText) findViewById(R.id.city_keyword);
        clearKeywords = (ImageView) findViewById(R.id.clear_keyword);
        btnSearch = (Button) findViewById(R.id.search_btn);
        currentCityText = (TextView) findViewById(R.id.city_by_gps);

        View cityByLocation = findViewById(R.id.gps_view);
        // Does nothing until a location lookup has matched a city; afterwards saves and returns
        // that city like a list tap.
        cityByLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentCity != null) {
                    // 立即更新当前选择的城市
                    CMCCProviderHelper.updateCity(getContentResolver(), currentCity.getCid());
                    Intent intent = new Intent();
                    intent.putExtra(EXTAR_SELECTED_CITY, currentCity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        searchKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field, by typing or by the clear icon, hides the icon and switches
                // back to the full list.
                if (s.toString().length() > 0) {
                    clearKeywords.setVisibility(View.VISIBLE);
                } else {
                    clearKeywords.setVisibility(View.INVISIBLE);
                    turnToNormalMode();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Only the IME search action runs a search; returning true consumes every editor
            // action, including ones this switch ignores.
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String key = searchKey.getText().toString().trim();
                        System.out.println(key);
                        // The empty check must stay, since getCityByKeyword reads the first
                        // character and would fail on an empty key.
                        if (key != null && key.length() > 0) {
                            // 隐藏键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                            imm.hideSoftInputFromWindow(searchKey.getWindowToken(), 0); // 强制隐藏键盘
                            searchResult = getCityByKeyword(key);
                            // turnToSearchMode below also sets the new list and notifies; this
                            // early notify only matters for an adapter that already exists.
                            if (searchCityAdapter != null) {
                                searchCityAdapter.notifyDataSetChanged();
                            }
                            turnToSearchMode();
                        } else {
                            ToastUtil.show(CitySelectorActivity.this, getString(R.string.not_keywords));
                        }
                }
                return true;
            }
        });
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        title_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        listView = getListView();
        listView.setCacheColorHint(0);
        // 去掉边缘渐变线
        listView.setVerticalFadingEdgeEnabled(false);
        initListeners();
        emptyView = (TextView) findViewById(R.id.empty_text);

        overlay = (TextView) getLayoutInflater().inflate(R.layout.overlay, null);
        // The overlay is added straight to the window manager, not the layout, so it floats over
        // the list and ignores touches and focus; onDestroy must remove it.
        getWindowManager().addView(overlay, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
        zimuView = (LinearLayout) findViewById(R.id.zimulist);

        // Letter-bar touches go through onTouch into this detector, which calls onDown, onScroll,
        // onFling and onSingleTapUp below.
        mygesture = new GestureDetector(this);
        zimuView.setOnTouchListener(this);
        zimuView.setLongClickable(true);
        zimuView.bringToFront();
        zimuView.setBackgroundResource(R.drawable.zimulist_selector);

        Thread loadCity = new Thread() {

            // Runs off the main thread, so the adapter is attached through mHandler.post; an empty
            // or null provider result only shows the no-city text and never sends MSG_LOAD_CITY,
            // so the letter bar stays as the layout left it.
            public void run() {
                allCityWithLetter = getCityData();
                if (allCityWithLetter != null && allCityWithLetter.size() > 0) {

                    cityAdapter = new CitySelectorAdapter(CitySelectorActivity.this, allCityWithLetter);
                    initSections(allCityWithLetter);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            setListAdapter(cityAdapter);
                            cityAdapter.notifyDataSetChanged();

                        }
                    });
                    mHandler.sendEmptyMessage(MSG_LOAD_CITY);
                } else {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            emptyView.setText(R.string.no_city);
                        }
                    });
                }
            }

        };

        loadCity.start();
        //定位
        initForRequestLocation();
        // Without network the label shows the failure text at once; no location request or timeout
        // is started.
        if (WLANUtils.isNetworkAvailable(this, true) == 1) {
            getLocation();
        } else {
            setCurrentCity(0);
        }

    }

    private void initForRequestLocation() {
        CMCCApplication app = (CMCCApplication) this.getApplication();
        // The map manager is started on every entry; the listener built below is only registered
        // later in onResume or getLocation.
        if (app.mBMapMan == null) {
            app.initBMapManager();
        }
        app.mBMapMan.start();
        // 注册监听函数
        mLocationListener = new BDLocationListener() {
            @Override
            public void onReceivePoi(BDLocation poiLocation) {
            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                // Only the first fix after getLocation is used; clearing the flag makes later
                // callbacks and the pending timeout message no-ops.
                if (location != null && isStartLocation) {
                    currentLocation = location;
                    isStartLocation = false;
                    getCityByHotInfo("primary-host.example", currentLocation);
                } else {
                    RunLogCat.i(TAG, "location is null ! or getLocation timeout!");
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        CMCCApplication app = (CMCCApplication) this.getApplication();
        // Registration and start follow the activity's visible life and are undone in onPause in
        // reverse order.
        if (app.mLocationClient != null) {
            app.mLocationClient.registerLocationListener(mLocationListener);
            app.mLocationClient.start();
        }

        if (((CMCCApplication) this.getApplication()).getCMCCManager() != null) {
            // Analytics is on only when the preference value is exactly "1"; without a manager the
            // flag keeps its previous value.
            isUseUmeng = "1".equals(((CMCCApplication) this.getApplication()).getCMCCManager()
                    .getMperferce().use_umeng);
        }
        if (isUseUmeng) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        CMCCApplication app = (CMCCApplication) this.getApplication();
        if (app.mLocationClient != null) {
            app.mLocationClient.stop();
            app.mLocationClient
                    .unRegisterLocationListener(mLocationListener);
        }
        super.onPause();
        // Uses the flag from the last onResume, so pause reporting always pairs with resume
        // reporting.
        if (isUseUmeng) {
            MobclickAgent.onPause(this);
        }

    }

    private void initListeners() {
        searchKey.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the key still reach the field; the flag only stops the
                // overlay from reappearing while typing.
                overlayVisible = false;
                return false;
            }
        });
        searchList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes searchResult because this list's adapter shows the last search
                // result.
                CMCCProviderHelper.updateCity(getContentResolver(),
                        searchResult.get(position).getCid());
                Intent intent = new Intent();
                intent.putExtra(EXTAR_SELECTED_CITY, searchResult.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes allCityWithLetter directly; header rows sit at their own
                // positions, so the indices match the displayed rows.
                overlayVisible = false;
                overlay.setVisibility(View.INVISIBLE); // 隐藏选择的字母
                CMCCProviderHelper.updateCity(getContentResolver(),
                        allCityWithLetter.get(position).getCid());
                Intent intent = new Intent();
                intent.putExtra(EXTAR_SELECTED_CITY, allCityWithLetter.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        clearKeywords.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchKey.setText("");
                turnToNormalMode();
            }
        });
        btnSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String key = searchKey.getText().toString().trim();
                System.out.println(key);
                if (key != null && key.length() > 0) {
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(searchKey.getWindowToken(), 0); // 强制隐藏键盘
                    // Unlike the keyboard path, no notify here; turnToSearchMode sets the list on
                    // the adapter and notifies.
                    searchResult = getCityByKeyword(key);

                    turnToSearchMode();
                } else {
                    ToastUtil.show(CitySelectorActivity.this, getString(R.string.not_keywords));
                }
            }

        });
    }

    /**
     * Returns null when nothing matches; callers treat null like an empty result and show the
     * empty view.
     */
    private List<CityModule> getCityByKeyword(String key) {
        List<CityModule> keyWordResult = null;
        // Only the first character decides the letter case, so "b" and "bei" both return every
        // city in the B group.
        String tempKey = key.substring(0, 1).toUpperCase();
        // 输入字母时的处理 默认为大写字母
        if (listTag != null && listTag.contains(tempKey)) {
            Integer startPos = alphaIndexer.get(tempKey);
            // The group starts one row after its header; the bound check also covers a header that
            // is the last row.
            if (startPos != null && allCityWithLetter != null && startPos + 1 < allCityWithLetter.size() && startPos + 1 >= 0) {
                keyWordResult = new ArrayList<CityModule>();
                for (int i = startPos + 1; i < allCityWithLetter.size(); i++) {
                    CityModule cityTemp = allCityWithLetter.get(i);
                    // Stops at the next header row, e.g. with [A, Anqing, Anshan, B, Beijing], key
                    // "a" gives start 0 and collects rows 1 and 2.
                    if (listTag.contains(cityTemp.getCityName())) {
                        break;
                    } else {
                        keyWordResult.add(cityTemp);
                    }
                }

            }

            // 输入中文的处理
        } else {
            // Any key whose first character is not a letter tag is matched as a whole against the
            // list through CityModule equality, giving at most one result.
            CityModule cityTemp = new CityModule(key);
            if (allCityWithLetter != null) {
                int index = allCityWithLetter.indexOf(cityTemp);
                if (index != -1) {
                    keyWordResult = new ArrayList<CityModule>();
                    keyWordResult.add(allCityWithLetter.get(index));
                }

            }

        }

        return keyWordResult;
    }

    private void turnToSearchMode() {
        overlayVisible = false;
        overlay.setVisibility(View.GONE);
        // The search adapter is created on first use and reused after, so searchList keeps one
        // adapter; an empty result shows the empty view and hides the list.
        if (searchResult != null && searchResult.size() > 0) {
            searchEmpty.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            if (searchCityAdapter == null) {
                searchCityAdapter = new CitySelectorAdapter(this, searchResult);
                searchList.setAdapter(searchCityAdapter);
            } else {
                searchCityAdapter.setItems(searchResult);
                searchCityAdapter.notifyDataSetChanged();
            }
        } else {
            searchEmpty.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
        }
        searchLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
    }

    private void turnToNormalMode() {
        overlayVisible = false;
        normalLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        if (cityAdapter != null) {
            // Needed because the adapters share one items field; without this the normal list
            // would still show the last search result.
            cityAdapter.setItems(allCityWithLetter);
            cityAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 初始化城市列表滚动监听器
     */
    private void initSrollListener() {
        // 滚动时显示首字母，滚动停止时隐藏
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every state change, including the drag that starts a scroll, arms the overlay;
                // IDLE hides it again.
                overlayVisible = true;
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    overlay.setVisibility(View.INVISIBLE); // 隐藏选择的字母
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (overlayVisible) {
                    // firstVisibleItem indexes allCityWithLetter, so the overlay shows the first
                    // pinyin letter of the top row, or the text "null" when that pinyin is empty.
                    String l = allCityWithLetter.get(firstVisibleItem).getPinyin();
                    overlay.setText(l.length() > 0 ? l.substring(0, 1).toUpperCase() : "null");
                    overlay.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay added in onCreate; it is not part of the activity layout, so it is
        // not removed with it.
        getWindowManager().removeView(overlay);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On lifting the finger the overlay is hidden after a delay; the event still goes to the
        // gesture detector.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            zimuSelector(false);
        }
        return mygesture.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        zimuSelector(true);
        scrollToSection(e);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        zimuSelector(false);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrollToSection(e2);
        return false;
    }

    /**
     * Splits the bar into 26 equal slots from its top; slot i asks for section i+1, which
     * getPositionForSection maps to letter index i ("A" for 0). Slot 26 is clamped to Z and values
     * outside 0..26 do nothing.
     */
    public void scrollToSection(MotionEvent e2) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int barH = dm.heightPixels - zimuView.getHeight();
        int i;
        // The raw screen Y is shifted by the screen height minus the bar height and by the bar's
        // top. Example: a 520 px bar gives 20 px slots, and an offset of 45 px gives i = 2, so
        // section 3, letter "C".
        i = (int) ((e2.getRawY() - barH - zimuView.getTop()) / (zimuView.getHeight() / 26f));
        switch (i) {
            case 0:
                int position = cityAdapter.getPositionForSection(1);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 1:
                position = cityAdapter.getPositionForSection(2);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 2:
                position = cityAdapter.getPositionForSection(3);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 3:
                position = cityAdapter.getPositionForSection(4);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 4:
                position = cityAdapter.getPositionForSection(5);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 5:
                position = cityAdapter.getPositionForSection(6);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 6:
                position = cityAdapter.getPositionForSection(7);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 7:
                position = cityAdapter.getPositionForSection(8);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 8:
                position = cityAdapter.getPositionForSection(9);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 9:
                position = cityAdapter.getPositionForSection(10);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 10:
                position = cityAdapter.getPositionForSection(11);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 11:
                position = cityAdapter.getPositionForSection(12);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 12:
                position = cityAdapter.getPositionForSection(13);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 13:
                position = cityAdapter.getPositionForSection(14);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 14:
                position = cityAdapter.getPositionForSection(15);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 15:
                position = cityAdapter.getPositionForSection(16);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 16:
                position = cityAdapter.getPositionForSection(17);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 17:
                position = cityAdapter.getPositionForSection(18);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 18:
                position = cityAdapter.getPositionForSection(19);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 19:
                position = cityAdapter.getPositionForSection(20);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 20:
                position = cityAdapter.getPositionForSection(21);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 21:
                position = cityAdapter.getPositionForSection(22);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 22:
                position = cityAdapter.getPositionForSection(23);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 23:
                position = cityAdapter.getPositionForSection(24);
                this.listView.setSelectionFromTop(position, 0);
                break;

            case 24:
                position = cityAdapter.getPositionForSection(25);
                this.listView.setSelectionFromTop(position, 0);
                break;
            case 25:
            case 26:
                position = cityAdapter.getPositionForSection(26);
                this.listView.setSelectionFromTop(position, 0);
                break;
        }

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        RunLogCat.v("tag", ">>>>>>>>onSingleTapUp>>");
        zimuSelector(false);
        return false;
    }

    /**
     * True only arms the overlay, which list scrolling then shows. False queues a hide one second
     * later; several queued hides just hide it more than once.
     */
    private void zimuSelector(boolean isSelect) {
        if (isSelect) {// 手指触摸中
            overlayVisible = true;
        } else {// 手指离开
            // 先停留1秒钟再隐藏字母
            mHandler.sendEmptyMessageDelayed(MSG_IS_ZIMU_SELECTOR, 1000);
        }
    }

    /**
     * Must run before any letter lookup, since listTag has no letters until this fills it;
     * repeated calls would append A..Z again.
     */
    private List<CityModule> getCityData() {

        // 添加字母提示
        for (char ch = 'A'; ch <= 'Z'; ch++) {
            listTag.add(new String(new char[]{ch}));
        }

        System.out.println("get city start");
        List<CityModule> list = CMCCProviderHelper.getAllCity(getContentResolver(), true);
        System.out.println("get city end");
        return sortCities(list);
    }

    /**
     * 对城市列表按A-Z进行排序，同时产生A-Z索引
     *
     * @param citiesNoSort 城市列表
     */
    private List<CityModule> sortCities(List<CityModule> citiesNoSort) {
        System.out.println("sort city start");
        List<CityModule> sortResult = new ArrayList<CityModule>();
        if (citiesNoSort != null) {
            // Sorts in place by CityModule's natural ordering, so header insertion below assumes
            // cities with the same first pinyin letter end up next to each other.
            Collections.sort(citiesNoSort);
            int i = 0;
            alphaIndexer = new HashMap<String, Integer>();
            // i always holds the index of the most recent header. E.g. Anqing, Beijing, Baoding
            // give A at 0, Anqing at 1, then B at 2 because "B" differs from row 2's name, Beijing
            // at 3, and Baoding at 4 with no new header.
            for (CityModule c : citiesNoSort) {
                String py = c.getPinyin();
                String s = null;
                // A city with no pinyin gets no letter and is appended under the previous header,
                // or before any header if it comes first.
                if (py != null && py.length() > 0) {
                    s = py.substring(0, 1).toUpperCase();
                }
                if (s != null && (sortResult.size() == 0 || !sortResult.get(i).getCityName().equals(s))) {
                    i = sortResult.size();
                    sortResult.add(i, new CityModule(s));
                    alphaIndexer.put(s, i);
                }
                sortResult.add(c);
            }
            System.out.println("sort city end");
        }
        // A null provider result yields an empty list and leaves alphaIndexer as it was.
        return sortResult;
    }

    private void printAllCity(List<CityModule> all) {
        System.out.println("==========================");
        for (CityModule c : all) {
            System.out.println(c);
        }
    }

    private void initSections(List<CityModule> items) {
        // Copies the letters that have headers into sections in alphabetical order; the items
        // argument is not used.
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
     * Inner class so it can read listTag, alphaIndexer and sections; its list and context live in
     * the activity's fields.
     */
    class CitySelectorAdapter extends BaseAdapter implements SectionIndexer {

        public CitySelectorAdapter(Context context, List<CityModule> objects) {
            mContext = context;
            items = objects;

        }

        public void setItems(List<CityModule> objects) {
            items = objects;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for every row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Compares the row's CityModule object with the letter strings in listTag.
            return !listTag.contains(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Rows are told apart by the item's text: a text that is a letter tag gets the header
            // layout, anything else the city layout.
            String text = getItem(position).toString();

            TextView textView = null;
            if (listTag.contains(text)) {
                // A recycled view is reused only if it has the needed text view, so a city row is
                // never reused as a header or the other way round.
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
            textView.setText(text);

            return view;
        }

        @Override
        public int getPositionForSection(int section) {
            // Sections count from 1 and listTag from 0, so section 1 is "A".
            int letterIndex = (section - 1);

            int p = this.getLetterPositionInList(letterIndex);

            // If the letter has no header, later letters are tried. E.g. with no "I" cities,
            // section 9 gives letter index 8 and falls to J's header.
            for (int d = 1; p == -1 && letterIndex + d < listTag.size(); d++) {
                p = this.getLetterPositionInList(letterIndex + d);
            }

            if (p == -1) {
                // The backward search stops above index 0, so "A" is not checked here; if nothing
                // is found the result is row 0, the top of the list.
                for (int d = -1; p == -1 && letterIndex + d > 0; d--) {
                    p = this.getLetterPositionInList(letterIndex + d);
                }

                p = p != -1 ? p : 0;
            }

            return p;
        }

        private int getLetterPositionInList(int letterIndex) {
            if (letterIndex >= 0 && letterIndex < listTag.size()) {
                String letter = listTag.get(letterIndex);
                // -1 marks a letter with no header row.
                Integer pos = alphaIndexer.get(letter);
                return pos != null ? pos : -1;
            }

            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Always reports section 0 for any position.
            RunLogCat.v("tag", ">>>>>>>>>>>>>" + sections.length + ">>>" + sections[0]);
            return 0;
        }

        @Override
        public Object[] getSections() {
            RunLogCat.v("tag", ">>>>>>>>>>>>>" + sections.length + ">>>" + sections[0]);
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
            // Row position is the id; items have no separate id here.
            return position;
        }

    }

    /**
     * 定位获取当前城市信息
     */
    private void getLocation() {
        // Creates and registers the client only when it does not exist yet; otherwise onResume has
        // already registered the listener.
        CMCCApplication app = (CMCCApplication) this.getApplication();
        if (app.mLocationClient == null) {
            app.initLocationClient();
            app.mLocationClient.registerLocationListener(mLocationListener);
        }
        // A running client is asked for a new fix; a stopped one is started.
        if (app.mLocationClient.isStarted()) {
            app.mLocationClient.requestLocation();
        } else {
            app.mLocationClient.start();
        }
        isStartLocation = true;
        // Arms the 60 second timeout; the flag above decides whether it still acts when it fires.
        mHandler.sendEmptyMessageDelayed(MSG_GET_CITY_FAILED, 60 * 1000);
    }

    /**
     * Called from worker threads, so results reach the label only through mHandler; a cid of 0 or
     * less is the callers' way to force the failure text.
     */
    private void setCurrentCity(int cid) {
        // If the city list is not loaded yet, any cid falls through to the failure text;
        // currentCity is only ever set on a match and is never cleared.
        if (cid > 0 && allCityWithLetter != null && allCityWithLetter.size() > 0) {
            for (CityModule city : allCityWithLetter) {
                if (city.getCid() == cid) {
                    currentCity = city;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_CURRENT_CITY, currentCity.toString()));
                    return;
                }
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_CURRENT_CITY,
                getString(R.string.getcity_failed)));

    }

    /**
     * 获取当前位置附近热点列表，城市id取第一个的值
     */
    private void getCityByHotInfo(final String host, final BDLocation location) {
        Thread locationRunnable = new Thread() {
            @Override
            public void run() {
                int radius = 5000;
                HotInfoHelper hotInfoHelper = new HotInfoHelper(host);
                hotInfoHelper.setCallback(new IBizCallback() {

                    @Override
                    public void notifyEvent(String command, ResponseHeader errorHeader,
                                            final Object data, Object requestData,
                                            boolean isUploadError) {
                        // A missing header or nonzero code counts as failure: the error may be
                        // reported, then the first host is retried once with the second host, and
                        // a failure there shows the failure text.
                        if (errorHeader == null || errorHeader.getCode() != 0) {
                            if (isUploadError) {
                                Utils.uploadHostError(CitySelectorActivity.this, host,
                                        "queryHotpointInfoByAround.service");
                            }
                            if ("primary-host.example".equals(host)) {
                                getCityByHotInfo("backup-host.example", location);
                            } else {
                                setCurrentCity(0);
                            }
                            return;
                        }
                        // A successful reply with null data changes nothing, so the label keeps
                        // its previous text.
                        if (data != null) {
                            List<HotInfoModule> hotInfos = (List<HotInfoModule>) data;
                            if (hotInfos != null && hotInfos.size() > 0) {
                                // 第一个热点城市信息
                                HotInfoModule hotInfo = hotInfos.get(0);
                                setCurrentCity(hotInfo.getCity());
                            } else {
                                setCurrentCity(0);
                            }
                        }
                    }
                });
                final String ssid = WLANUtils.getConnectedAP(CitySelectorActivity.this);
                boolean isOrg = false;
                String orgPhoneNum = "";
                // The org state cache is keyed by the connected SSID; a cached entry marks the
                // request as org and supplies its phone number, otherwise the defaults false and
                // "" are sent.
                GovBusinessStatusModule orgStatus = (GovBusinessStatusModule) ((CMCCApplication) getApplication())
                        .getCMCCManager().getOrgStateCache().get(ssid);
                if (orgStatus != null) {
                    isOrg = true;
                    orgPhoneNum = orgStatus.getPhone_num();
                }
                // Longitude is passed before latitude, both as decimal strings, with a 5000 radius
                // around the fix.
                hotInfoHelper.hotInformationAround(
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getLatitude()),
                        radius,
                        RequestHeaderModule.initRequestHeader(
                                CitySelectorActivity.this,
                                ((CMCCApplication) getApplication()).getCMCCManager()
                                        .getCmccState().isRoaming(),
                                ((CMCCApplication) getApplication()).getCMCCManager()
                                        .getMperferce(), ssid, isOrg, orgPhoneNum), 1, 1);
            }
        };
        locationRunnable.start();
    }

}
