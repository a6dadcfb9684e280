/*
 * Drives the yellow-page home screen: it shows a spinner, makes sure local number data exists,
 * loads the home page content, then reveals the service grids and carousels, while also handling
 * search, search history and city choice. On create, either the local numbers table already has
 * rows or initLocal fills it on the shared thread pool; either path posts
 * MAIN_INIT_LOCAL_NUMBERS_DONE to mHandler. That message starts a background fetch of home data
 * from the network, or a local fallback, which then posts MAIN_INIT_DATA_DONE. Handling that
 * message reads catalog, quick and near lists from the databases, builds the hidden main frame and
 * dismisses the spinner. cityName and cityId are shared by the main thread and pool tasks, and
 * search history lives in preferences as one comma-separated string.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zentezo.yellowpage.adapter.CatalogListAdapter;
import com.zentezo.yellowpage.adapter.SearchHistoryListAdapter;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CatalogDBManager;
import com.zentezo.yellowpage.db.CityDBManager;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.db.ServiceDBManager;
import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.location.LocationUtils;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CenterToast;
import com.zentezo.yellowpage.view.GridCycleView;
import com.zentezo.yellowpage.view.ImageCycleView;
import com.zentezo.yellowpage.view.ImageCycleView.ImageCycleViewListener;
import com.zentezo.yellowpage.view.SvcTableLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主界面
 * 
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements OnClickListener {

	// 返回键
	private ImageView backView;
	// 标题
	private TextView titleView;
	// 更多按钮
	private ImageView moreImageView;

	// 广告位控件
	private ImageCycleView mAdView;
	/**
	 * Filled only by initLocalADs from the cached "ads.txt" text, and null until that runs.
	 */
	private ArrayList<ADsEntity> adsList;
	private ScrollView mScrollView;

	/** 当前界面name */
	public static final String CURRENT_PAGE = "firstpage";

	// 搜索按钮
	private ImageView searchView;
	// 搜索输入框
	private EditText searchInputView;
	// 搜索内容
	private String content;
	// 最近搜索历史纪录Layout
	private LinearLayout historyLayout;
	// 最近搜索历史纪录listView
	private ListView historyView;
	// 搜索框输入法开关
	private InputMethodManager imm;
	// 搜索历史纪录数组
	private String[] historyData;
	// SharePreferences对象
	private YellowPageSharePreferences yPSharePreferences;

	// 城市名称Layout
	private LinearLayout locationView;
	// 城市名称控件
	private TextView cityNameView;
	// 城市名称，默认：广州
	private String cityName = "广州";
	// 城市ID，默认：广州
	private String cityId = "115";
;
	// 全部服务,使用Grid显示
	private GridView allSvcView;

	// 全部服务表格
	private LinearLayout allSvcLinearLayout;
	private TableLayout allSvcTableLayout;
	private CatalogListAdapter allSvcAdapter;
	// 省份名称
	private String provinceName = "广东省";
	private Intent intent;

	// 地图定位广播接收器
	private BroadcastReceiver locationBroadcastReceiver;

	private SvcTableLayout svcTableLayout;

	/**
	 * Starts empty so a table can be built even with no data; the handler replaces it with the
	 * catalog rows whose parent id is "0".
	 */
	private ArrayList<CatalogEntity> catalogList = new ArrayList<>();
	/**
	 * Null until MAIN_INIT_DATA_DONE is handled, which is why delayInitView checks it before
	 * paging.
	 */
	private ArrayList<ServiceEntity> quickList ;
	private ArrayList<ServiceEntity> nearList ;

	// 全部服务显示行数
	private int serviceRows = 2;

	// quick and near services show
	private GridCycleView quickSvcView;
	private GridCycleView nearSvcView;

	/**
	 * Created and shown in initVar, and dismissed only when MAIN_INIT_DATA_DONE is handled, so it
	 * covers the whole load.
	 */
	private ProgressDialog progressdialog = null;
	// 后台任务线程池
	public static ExecutorService mExecutor = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_main_layout);
		// initVar must come before initView, because initView shows the cityName that initVar
		// reads from preferences. Messages initVar sends to mHandler on this thread are handled
		// only after onCreate returns, so by then initView has assigned the views they use.
		initVar();
		initView();
		doSaveUsingLog();
	}

	/**
	 * Prepares data and services: spinner, preferences, the choice between the bundled-data load
	 * and the home-data step, location, keyboard manager and screen size.
	 */
	private void initVar() {
		initProgressDialog();
		progressdialog.show();
		yPSharePreferences = YellowPageSharePreferences.getInstance(this);
		cityName = yPSharePreferences.cityGetfromSPs();
		// Row count of the local numbers table; zero means the bundled data must be loaded before
		// home data is requested.
		int data = NumbersDBManager.getInstance(this).getNumbersListSize();
		// Network state only decides whether device registration is tried; both branches choose
		// the same next step from the row count.
		if (TelephonyUtils.isNetWorkEnabled()) {

			doRegisterDevice();
			if (data > 0) {
				// Numbers are already stored, so go straight to the home-data step.
				mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_LOCAL_NUMBERS_DONE);
			} else {
				initLocal();
			}
		} else {
			if (data > 0) {
				mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_LOCAL_NUMBERS_DONE);
			} else {
				initLocal();
			}
		}

		// Starts locating first, then registers the receiver that gets the result as a broadcast.
		startLocationService();
		getLocationReceiver();

		// EditText搜索框输入法管理
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		getScreenWAndH();

	}

	
	/**
	 * Binds the title bar, search box and city label; the main content frame stays hidden until
	 * the data is ready.
	 */
	private void initView() {

		// titleBar
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.asp_app_name));
		moreImageView = (ImageView) findViewById(R.id.iv_more);
		moreImageView.setOnClickListener(this);
		searchView = (ImageView) findViewById(R.id.iv_search);
		searchView.setOnClickListener(this);

		searchInputView = (EditText) findViewById(R.id.et_search_input);
		searchInputView.setOnTouchListener(editTextOnTouchListener);
		searchInputView.setOnEditorActionListener(searchInputListener);

		locationView = (LinearLayout) findViewById(R.id.layout_city_press);
		locationView.setOnClickListener(this);
		cityNameView = (TextView) findViewById(R.id.tv_city_name);
		cityNameView.setText(cityName);

		mainViewLayout = (FrameLayout) findViewById(R.id.fl_main);
		// Made visible again only in delayInitView, after the lists are loaded.
		mainViewLayout.setVisibility(View.GONE);

	}

	private FrameLayout mainViewLayout;

	/**
	 * Runs on the main thread when MAIN_INIT_DATA_DONE is handled. It builds the all-services
	 * table from catalogList in serviceRows rows, and splits the quick list into pages of 8 and
	 * the near list into pages of 5 for the two carousels.
	 */
	private void delayInitView() {

		if (mainViewLayout.getVisibility() == View.GONE) {
			mainViewLayout.setVisibility(View.VISIBLE);
		}

		mScrollView = (ScrollView) findViewById(R.id.sv_layout);

		// 初始化全部服务表格
		allSvcLinearLayout = (LinearLayout) findViewById(R.id.ll_all_svc);

		svcTableLayout = new SvcTableLayout(this);
		svcTableLayout.setTextSize(15);
		svcTableLayout.setTextColor(getResources().getColor(
				R.color.asp_all_item_text_color));
		svcTableLayout.setLineColor(getResources().getColor(
				R.color.asp_all_item_line_color));

		allSvcTableLayout = svcTableLayout.getTableLayout(catalogList,
				serviceRows);
		// Each call adds one more table to this layout.
		allSvcLinearLayout.addView(allSvcTableLayout);

		quickSvcView = (GridCycleView) findViewById(R.id.slideShowView_svcs);
		quickSvcView.getRootView().setBackgroundColor(Color.parseColor("#ffffff"));
		// A null or empty list leaves the carousel without data.
		if (quickList != null  && quickList.size() >= 1) {
			quickSvcView.setDatas(formatSvcShowData(quickList, 8));
		} 
		nearSvcView = (GridCycleView) findViewById(R.id.slideShowView_near_svcs);
		nearSvcView.getRootView().setBackgroundColor(Color.parseColor("#ffffff"));
		if (nearList != null && nearList.size() >= 1) {
			nearSvcView.setDatas(formatSvcShowData(nearList, 5));
		}

		// 搜索框历史纪录
		historyLayout = (LinearLayout) findViewById(R.id.ll_search_history_layout);
		historyView = (ListView) findViewById(R.id.lv_search_history);
		historyView.setOnItemClickListener(historyItemClickListener);
		historyView.setOnScrollListener(historyScrollListener);
	}

	/**
	 * An ad tap opens H5Activity with urltype 1, passing the ad's name as title and its URL.
	 */
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

		@Override
		public void onImageClick(ADsEntity info, int position, View imageView) {

			// 执行页面跳转
			Intent intent = new Intent(MainActivity.this, H5Activity.class);
			intent.putExtra("urltype", 1);
			intent.putExtra("title", info.getAct_name());
			intent.putExtra("url", info.getAct_URL());
			startActivity(intent);
		}

	};

	/**
	 * Clears the search box and rereads the city from preferences, so a city saved while another
	 * screen was on top shows here.
	 */
	@Override
	protected void onRestart() {

		searchInputView.setText("");// 清空搜索框
		cityName = yPSharePreferences.cityGetfromSPs();
		cityNameView.setText(cityName);
		cityNameView.requestFocus();

		super.onRestart();
	}

	/**
	 * When the history panel is open, the first back press only hides it; the next one leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if (historyLayout != null
				&& historyLayout.getVisibility() == View.VISIBLE) {
			historyLayout.setVisibility(View.INVISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Every finish, including the back arrow, uses the custom exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	/**
	 * Every screen opened from here, including search results and More, uses the custom enter
	 * animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	/**
	 * EditText监听
	 */
	private OnEditorActionListener searchInputListener = new OnEditorActionListener() {
		// Acts on the keyboard's send action, which comes with a null event, or on a hardware
		// Enter key. Enter is acted on only at key up, so a down/up pair searches once, and true
		// is returned so both halves are consumed.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// 输入法动作键没有按键事件
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					// 搜索内容为空时提示
					if ("".equals(searchInputView.getText().toString().trim())) {
						CenterToast.getInstance(MainActivity.this)
								.showSystemToast("亲，请先输入搜索关键字！！");
					} else {

						// 点击搜索按钮事件处理
						clickToSearch();
					}
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * 搜索框输入法管理
	 */
	private OnScrollListener historyScrollListener = new OnScrollListener() {

		// Hides the keyboard once the user starts dragging the history list, so it does not cover
		// the entries.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				// 隐藏输入法
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(searchInputView.getWindowToken(), 0);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Each touch on the search box rereads the history string and splits it on commas; for example
	 * "c,a,b" gives three rows. An empty string shows no panel. Returning false lets the EditText
	 * still handle the touch for focus and cursor.
	 */
	private OnTouchListener editTextOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// 获取历史纪录
			String historyString = yPSharePreferences.historyGetfromSPs();
			if (historyString.length() > 0 && historyView != null) {
				// 展示历史纪录
				historyData = historyString.split(",");
				SearchHistoryListAdapter historyAdapter = new SearchHistoryListAdapter(
						MainActivity.this, historyData, mHandler);
				historyView.setAdapter(historyAdapter);
				historyLayout.setVisibility(View.VISIBLE);
			}

			return false;
		}
	};

	/**
	 * 历史纪录点击,跳转搜索结果页面
	 */
	private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

		// Looks up the tapped entry by position in historyData and opens results with that text
		// and the current city; unlike clickToSearch, it adds no lastPage extra.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			content = historyData[position];
			Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("city", cityName);
			startActivity(intent);
			// 隐藏最近搜索
			historyLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * The three view ids are checked separately; each listener registration maps to one branch.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.iv_search) {
			// 点击搜索按钮事件处理
			clickToSearch();
		}

		// 进入更多界面事件处理
		if (v.getId() == R.id.iv_more) {
			intent = new Intent(this, MoreActivity.class);
			startActivity(intent);

		}
		// 选择城市事件处理
		if (v.getId() == R.id.layout_city_press) {

			// 隐藏输入法
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(searchInputView.getWindowToken(), 0);
			}
			// 输入框失去焦点
			if (searchInputView.isFocused()) {
				searchInputView.clearFocus();
			}
			// 更改获取焦点控件
			cityNameView.requestFocus();
			if (historyLayout != null && historyLayout.getVisibility() == View.VISIBLE) {
				historyLayout.setVisibility(View.INVISIBLE);
			}
			// 选择城市
			intent = new Intent(this, ChooseCityActivity.class);
			startActivityForResult(intent, CommonConstants.GET_CITY_NAME_REQUEST);
		}

	}

	/**
	 * 获取屏幕像素并保存到SP中
	 */
	private void getScreenWAndH() {
		// Stores the screen width and height in pixels in preferences, where other code can read
		// them.
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 宽度PX
		int height = dm.heightPixels; // 高度PX

		yPSharePreferences.widthSave2SPs(width);
		yPSharePreferences.heightSave2SPs(height);
	}

	/**
	 * 点击搜索处理
	 */
	private void clickToSearch() {
		// 隐藏最近搜索
		if (historyLayout != null) {
			// Hides the history panel before the empty check, so it closes even when nothing is
			// searched.
			historyLayout.setVisibility(View.GONE);
		}
		// 获取搜索内容
		content = searchInputView.getText().toString().trim();
		// 搜索内容为空时提示
		if (TextUtils.isEmpty(content)) {
			CenterToast.getInstance(this).showSystemToast("亲，请先输入搜索关键字！！");
		} else {
			// New queries go to the front of the history: with stored "a,b", searching "c" saves
			// "c,a,b". A query that compareIsContain finds already present leaves the string as it
			// was, so it is not moved forward. With no history, the string is just "c".
			String historyString = yPSharePreferences.historyGetfromSPs();
			if (!TextUtils.isEmpty(historyString)) {
				historyData = historyString.split(",");
				if (!ApplicationUtils.compareIsContain(content, historyData)) {
					historyString = content + "," + historyString;
				}
			} else {
				historyString = content;
			}
			// 搜索内容&搜索城市SP保存
			yPSharePreferences.historySave2SPs(historyString);
			// 获取当前城市名称
			cityName = cityNameView.getText().toString().trim();

			// 事件处理,跳转搜索结果页面,封包
			intent = new Intent(this, SearchResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content", content);
			bundle.putString("city", cityName);
			// 上级页面标识
			bundle.putString("lastPage", CURRENT_PAGE);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; a city result saves the formatted city and the province
		// to preferences and logs the choice.
		if (resultCode == CommonConstants.GET_CITY_NAME_RESPONSE) {
			cityName = data.getStringExtra("cityName");
			provinceName = data.getStringExtra("provinceName");
			cityName = ApplicationUtils.CityNameFormat(cityName);
			cityNameView.setText(cityName);
			// 存放到SP中
			yPSharePreferences.citySave2SPs(cityName);
			yPSharePreferences.provinceSave2SPs(provinceName);

			// 城市用户选择行为
			UsingLogs.cityChooseEvent(CURRENT_PAGE, provinceName, cityName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取本地定位广播接收器
	 */
	public void getLocationReceiver() {
		// 定位接收者
		locationBroadcastReceiver = new BroadcastReceiver() {

			// Reads the located city from preferences instead of from the intent, and unregisters
			// itself after the first broadcast, so only one location result is ever handled.
			@Override
			public void onReceive(Context context, Intent intent) {
				// 本地定位用户行为
				UsingLogs.locateEvent(CURRENT_PAGE);
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				if (isSuccess) {
					cityName = yPSharePreferences.loccityGetfromSPs();
					cityName = ApplicationUtils.CityNameFormat(cityName);
					getCityFromLoc();

				} else {

					CenterToast.getInstance(MainActivity.this).showToast(
							"定位失败，请检查是否GPS功能是否正常开启!");
				}

				// 注销定位接收器
				unregisterReceiver(locationBroadcastReceiver);
			}

		};
		// 定位广播接收器
		String GET_LOCATION_ACTION = "android.aspire.location.GET_LOCATION";
		IntentFilter filter = new IntentFilter(GET_LOCATION_ACTION);
		registerReceiver(locationBroadcastReceiver, filter);
	}

	/**
	 * 定位,获取当前位置
	 */
	public void startLocationService() {
		LocationUtils.getInstance(this).start();
	}

	/**
	 * Does nothing when no city was found or the located city matches the label; otherwise it asks
	 * the user. Confirming saves the city and the located province from preferences.
	 */
	private void getCityFromLoc() {

		if (TextUtils.isEmpty(cityName)) {
			return;
		}
		if (!cityNameView.getText().toString().equals(cityName)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("GPS定位到您当前在" + cityName + ",一键切换吗？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							cityName = ApplicationUtils
									.CityNameFormat(cityName);
							cityNameView.setText(cityName);
							// 存放到SP中
							yPSharePreferences.citySave2SPs(cityName);
							yPSharePreferences
									.provinceSave2SPs(yPSharePreferences
											.locprovinceGetfromSPs());
						}
					});
			builder.show();
		}

	}

	/**
	 * The update time is saved before the load starts, which delays the seven-day refresh in
	 * updateOffLineData. The pool task loads provinces, cities and numbers, then posts the same
	 * message as the already-loaded path.
	 */
	private void initLocal() {
		yPSharePreferences.lastUpdateDataTimeSave2SP(System.currentTimeMillis());
		mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				InitLocalData initLocalData = new InitLocalData(MainActivity.this);
				initLocalData.initProvinceAndCitys();
				initLocalData.initNumbers();
				mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_LOCAL_NUMBERS_DONE);
			}
		});
		
	}

	/**
	 * Runs on a pool thread in the offline path when the catalog table is empty. It uses the
	 * cached index text if present; otherwise it reads the bundled asset line by line, joining
	 * lines without separators. A read error is swallowed, leaving whatever was read so far.
	 */
	private void initLocalIndexData() {
		BufferedReader reader;
		InputStreamReader inputStreamReader;
		StringBuilder sb = new StringBuilder("");
		String jasonStr = CacheFileToSD.getInstance(MainActivity.this)
				.readJasonFile("asp_yp_index.txt");
		if (jasonStr == null || "".equals(jasonStr)) {
			Resources res = getResources();
			try {
				inputStreamReader = new InputStreamReader(res.getAssets().open(
						"asp_yp_index.txt"));
				reader = new BufferedReader(inputStreamReader);
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				jasonStr = sb.toString();

			} catch (Exception e) {
			}
		}
		JasonProcess parseHomeInfo = new JasonProcess();
		parseHomeInfo.parseGetCatalogList(jasonStr);
		parseHomeInfo.parseGetSvcList(jasonStr);
	}

	private void initLocalADs() {
		StringBuilder sb = new StringBuilder("");
		String jasonStr = CacheFileToSD.getInstance(MainActivity.this)
				.readJasonFile("ads.txt");
		// An empty cache or text containing "error" leaves adsList as it was.
		if (TextUtils.isEmpty(jasonStr) || jasonStr.contains("error")) {
			return;
		}
		JasonProcess parseADs = new JasonProcess();
		adsList = parseADs.parseADs(jasonStr);
	}

	
	/**
	 * 日志上传服务器
	 */
	private void douploadlogs() {
		// 采集日志上传
		UsingLogs.getInstance(this).uploadUsingLogs();
	}

	/**
	 * 注册设备号
	 */
	private void doRegisterDevice() {

		// The flag is saved only after a successful registration, so a failed attempt is tried
		// again on the next launch.
		boolean hasRegisterDevice2YP = yPSharePreferences
				.hasRegisterDevice2YPFromSPs();
		if (!hasRegisterDevice2YP) {
			mExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					HttpUtils utils = new HttpUtils();
					boolean result = utils.registerDevice2YP(MainActivity.this);

					if (result) {
						yPSharePreferences.hasRegisterDevice2YPSave2SPs(true);
					}
				}
			});
		}

	}

	/**
	 * 保存进入页面记录
	 */
	private void doSaveUsingLog() {
		// 进入界面事件
		UsingLogs.pageStateEvent(CURRENT_PAGE, null, null, null);
	}

	/**
	 * Refreshes local numbers in the background when the last update is at least 7 * 24 * 60 * 60
	 * * 1000 = 604,800,000 ms old. That product still fits in an int, and is added to the long
	 * time. The timestamp moves forward only when initNumbers returns true.
	 */
	private void updateOffLineData() {
		SimpleDateFormat format = new SimpleDateFormat("dd");
		// 距上次更新超过七天时更新数据
		if (System.currentTimeMillis() >= yPSharePreferences
				.lastUpdateDataTimeFromSPs() + 7 * 24 * 60 * 60 * 1000) {

			mExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					String cityId = CityDBManager.getInstance(MainActivity.this)
							.getCityId(cityName);
					if (!TextUtils.isEmpty(cityId)) {
						MainActivity.this.cityId = cityId;
					}
					HttpUtils utils = new HttpUtils();
					String str = utils.getMainResult("1", MainActivity.this.cityId);
					InitLocalData initLocalData = new InitLocalData(MainActivity.this);
					boolean result = initLocalData.initNumbers();
					if (result) {
						yPSharePreferences.lastUpdateDataTimeSave2SP(System
								.currentTimeMillis());
					} 
				}
			});
		}
	}

	/**
	 * Created on the main thread, so every branch below runs there; pool tasks talk to the UI only
	 * by sending messages here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 数据准备完成,加载界面
			if (msg.what == CommonConstants.MAIN_INIT_DATA_DONE) {
				// Data ready: reads the three lists from the databases, builds the visible layout,
				// dismisses the spinner, then uploads logs and checks whether the weekly refresh
				// is due.
				catalogList = CatalogDBManager.getInstance(
						MainActivity.this).getCatalogListById("0");
				quickList = ServiceDBManager.getInstance(
						MainActivity.this).getQuickServiceList("1");
				nearList = ServiceDBManager.getInstance(
						MainActivity.this).getNearServiceList("near");
	
				delayInitView();
				progressdialog.dismiss();
				douploadlogs();
				updateOffLineData();
			}
			// 获取首页数据
			if(msg.what == CommonConstants.MAIN_INIT_LOCAL_NUMBERS_DONE){
				// The home-data step runs off the main thread. Online, it resolves the city id,
				// falling back to the last known id, requests page "0" and parses it when a
				// response arrives. Offline, it parses the local index only when the catalog table
				// is empty. Every path ends by posting MAIN_INIT_DATA_DONE, so the spinner is
				// always dismissed.
				mExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						HttpUtils utils = new HttpUtils();
						JasonProcess jasonprocess = new JasonProcess();
						if (TelephonyUtils.isNetWorkEnabled()) {
							String cityId = CityDBManager.getInstance(MainActivity.this)
									.getCityId(cityName);
							if (!TextUtils.isEmpty(cityId)) {
								MainActivity.this.cityId = cityId;
							}
							String str = utils.getMainResult("0", MainActivity.this.cityId);
							if (str == null) {
								mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_DATA_DONE);
							} else {
								jasonprocess.parseGetSvcList(str);
								jasonprocess.parseGetCatalogList(str);
								mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_DATA_DONE);
							}
						} else {
							// This background read is used only for the empty check; the main
							// thread reads catalogList again when it handles MAIN_INIT_DATA_DONE.
							catalogList = CatalogDBManager.getInstance(
									MainActivity.this).getCatalogListById("0");
							if (catalogList == null || catalogList.size() < 1) {
								initLocalIndexData();
							}
							mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_DATA_DONE);
						}
					}
				});
			}
			// 初始化广告
			if(msg.what == CommonConstants.MAIN_ADS_VIEW_REFRESH){
				initLocalADs();
				if (adsList != null && adsList.size() > 0) {
					mAdView.setImageResources(adsList, mAdCycleViewListener);
				} else {
					mAdView.setVisibility(View.GONE);
				}
			}

			// Sent by the history adapter: puts the chosen entry in the box, moves the cursor to
			// its end and closes the panel.
			if (msg.what == CommonConstants.SEARCH_HISTORY_CONTENT_ADD_VIEW_REFRESH) {
				// 点击历史纪录项,填入搜索框
				content = msg.getData().getString("content");
				searchInputView.setText(content);
				searchInputView.setSelection(content.length());
				// 隐藏最近搜索
				historyLayout.setVisibility(View.GONE);
			}
			// 清空搜索历史
			if (msg.what == CommonConstants.SEARCH_HISTORY_DELETE_VIEW_REFRESH) {
				// 将最近搜索SP填充空
				yPSharePreferences.historySave2SPs("");
				// 隐藏最近搜索
				historyLayout.setVisibility(View.GONE);
				// 隐藏输入法
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(searchInputView.getWindowToken(),
							0);
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Splits list into pages of showNum items, with the remainder on a last, shorter page. For
	 * example, 13 items with showNum 8 gives restCount 5 and page 2: items 0–7, then items 8–12.
	 * Sixteen items give two full pages, and an empty list gives none. showNum must be positive;
	 * the callers pass 8 and 5.
	 */
	private ArrayList<ArrayList<ServiceEntity>> formatSvcShowData(ArrayList<ServiceEntity> list, int showNum) {
		ArrayList<ArrayList<ServiceEntity>> showList = new ArrayList<ArrayList<ServiceEntity>>();
		int listSize = list.size();
		int restCount = listSize % showNum;
		int page = listSize / showNum + (restCount > 0 ? 1 : 0);
		for (int i = 0; i < page; i++) {
			ArrayList<ServiceEntity> pageList = new ArrayList<ServiceEntity>();
			if (restCount > 0 && i == (page - 1)) {
				for (int j = 0; j < restCount; j++) {
					pageList.add(list.get(i*showNum + j));
				}
			} else {
				for (int j = 0; j < showNum; j++) {
					pageList.add(list.get(i*showNum + j));
				}
			}
			showList.add(pageList);
		}
		return showList;
	}
	
	/**
	 * Makes a spinner-style dialog without showing it; initVar shows it right after.
	 */
	private void initProgressDialog() {
		progressdialog = new ProgressDialog(this);
		progressdialog.setMessage("正在拼命加载...");
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
}
