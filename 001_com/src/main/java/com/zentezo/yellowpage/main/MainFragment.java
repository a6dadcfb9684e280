/*
 * Builds the yellow-page home screen: the service catalog table, two paged service strips, an ad
 * carousel, and a search box with a stored history dropdown. On creation it shows a progress
 * dialog and seeds local city and number data if the numbers table is empty, then posts
 * MAIN_INIT_LOCAL_NUMBERS_DONE to mHandler. That message starts background work that fetches main
 * data for the current city id, or falls back to a local index when offline, and then posts
 * MAIN_INIT_DATA_DONE. On the main thread, that second message reads catalogs and services from
 * the database, builds the views, dismisses the dialog, uploads usage logs and may start the
 * weekly offline refresh. The city comes from preferences, ChooseCityActivity or a one-shot
 * location broadcast. cityName, cityId, content and historyData are shared across listeners, the
 * handler and worker threads.
 */
package com.zentezo.yellowpage.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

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
import com.zentezo.yellowpage.view.SvcTableLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class MainFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Page tag passed to every usage-log call here and sent to SearchResultActivity as "lastPage".
	 */
	public static final String CURRENT_PAGE= "firstpage";
	/**
	 * Defaults; initVar overwrites cityName from preferences, and cityId is replaced only when the
	 * database lookup for cityName returns a non-empty id.
	 */
	private String cityName = "广州";
	private String provinceName = "广东省";
	private String cityId = "115";
	private InputMethodManager imm;
	/**
	 * Current search term, written by clickToSearch, the history-selection message and the history
	 * item click.
	 */
	private String content;
		
	/**控件*/
	private FrameLayout mainViewLayout;
	private LinearLayout allSvcLinearLayout;
	private SvcTableLayout svcTableLayout;
	private TableLayout allSvcTableLayout;
	private CatalogListAdapter allSvcAdapter;
	private GridView allSvcView;
	private GridCycleView quickSvcView;
	private GridCycleView nearSvcView;
	private TextView cityNameView;
	private ImageView searchView;
	private EditText searchInputView;
	private LinearLayout locationView;
	private ListView historyView;
	private LinearLayout historyLayout;
	private ScrollView mScrollView;
	
	private YellowPageSharePreferences yPSharePreferences;
	private ArrayList<CatalogEntity> catalogList = new ArrayList<CatalogEntity>();
	private ArrayList<ServiceEntity> quickList;
	private ArrayList<ServiceEntity> nearList;
	private Context mContext;
	private Intent intent;
	private BroadcastReceiver locationBroadcastReceiver;
	/**
	 * Row count passed to SvcTableLayout.getTableLayout when the catalog table is built.
	 */
	private int serviceRows = 2;
	/**
	 * Filled by initLocalADs and left unchanged when the cached ads file is empty or contains
	 * "error".
	 */
	private ArrayList<ADsEntity> adsList;
	
	/**
	 * Created and shown in initVar and dismissed when MAIN_INIT_DATA_DONE is handled, so it covers
	 * the whole load chain.
	 */
	private ProgressDialog progressdialog = null;
	
	/**
	 * Inflated in onCreateView; delayInitView looks its views up, so it must exist before
	 * MAIN_INIT_DATA_DONE is handled.
	 */
	private View mParentView;
	/**
	 * Shared cached pool that runs the network, database and seeding work so none of it blocks the
	 * main thread.
	 */
	public static ExecutorService mExecutor = Executors.newCachedThreadPool();
	private ImageCycleView mAdView;
	
	/**
	 * Bound to the thread that creates the fragment, so worker runnables post here instead of
	 * touching views themselves.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The lists are read from the database before delayInitView, which uses them; logs
			// upload and the offline refresh start only after the screen is shown.
			if(msg.what == CommonConstants.MAIN_INIT_DATA_DONE){
				catalogList = CatalogDBManager.getInstance(mContext).getCatalogListById("0");
				quickList = ServiceDBManager.getInstance(mContext).getQuickServiceList("1");
				nearList = ServiceDBManager.getInstance(mContext).getNearServiceList("near");
				delayInitView(mParentView);
				progressdialog.dismiss();
				douploadlogs();
				updateOffLineData();
			}
			if(msg.what == CommonConstants.MAIN_INIT_LOCAL_NUMBERS_DONE){
				// Every branch ends by posting MAIN_INIT_DATA_DONE, so the dialog is dismissed
				// whether the fetch succeeds, returns null or is skipped offline.
				mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						HttpUtils httpUtils = new HttpUtils();
						JasonProcess jasonProcess = new JasonProcess();
						if(TelephonyUtils.isNetWorkEnabled()){
							String cityIdFromDB = CityDBManager.getInstance(mContext).getCityId(cityName);
							if(!TextUtils.isEmpty(cityIdFromDB)){
								cityId = cityIdFromDB;
							}
							// A null response skips parsing, and the handler then shows whatever
							// the database already holds.
							String json = httpUtils.getMainResult("0", cityId);
							if(json == null){
								mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_DATA_DONE);
							}else{
								jasonProcess.parseGetSvcList(json);
								jasonProcess.parseGetCatalogList(json);
								mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_DATA_DONE);
							}
						} else {
							// Offline, the bundled or cached index is parsed only when no
							// top-level ("0") catalogs are stored yet.
							catalogList = CatalogDBManager.getInstance(mContext).getCatalogListById("0");
							if(catalogList == null || catalogList.size() < 1){
								initLocalIndexData();
							}
							mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_DATA_DONE);
						}
					}
				});
			}
			
			// Reloads ads from the cached file; when none parse, the carousel is hidden rather
			// than left empty.
			if(msg.what == CommonConstants.MAIN_ADS_VIEW_REFRESH){
				initLocalADs();
				if(adsList != null && adsList.size() > 0){
					mAdView.setImageResources(adsList, mAdCycleViewListener);
				}else{
					mAdView.setVisibility(View.GONE);
				}
				
			}
			
			// Sent by the history adapter with the chosen term under "content"; the cursor is
			// moved to the end of the text and the dropdown is closed.
			if(msg.what == CommonConstants.SEARCH_HISTORY_CONTENT_ADD_VIEW_REFRESH){
				Bundle bundle = msg.getData();
				content = bundle.getString("content");
				searchInputView.setText(content);
				searchInputView.setSelection(content.length());
				historyLayout.setVisibility(View.GONE);
			}
			// Clearing stores an empty string, so the touch listener's length check stops showing
			// the dropdown.
			if(msg.what == CommonConstants.SEARCH_HISTORY_DELETE_VIEW_REFRESH){
				yPSharePreferences.historySave2SPs("");
				historyLayout.setVisibility(View.GONE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(searchInputView.getWindowToken(), 0);
				}
			}
			super.handleMessage(msg);
		}
	};
	
    /**
     * Opens the tapped ad's URL in H5Activity with urltype 1 and the ad name as title.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		
		@Override
		public void onImageClick(ADsEntity info, int position, View imageView) {
			Intent intent = new Intent(mContext,H5Activity.class);
			intent.putExtra("urltype", 1);
			intent.putExtra("title", info.getAct_name());
			intent.putExtra("url", info.getAct_URL());
			mContext.startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before initVar, because every manager, dialog and receiver there is
		// built from it.
		mContext = getActivity();
		initVar();
		doSaveUsingLog();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.asp_yp_main_layout, container,false);
	    initView(mParentView);    
		return mParentView;
	}

	/**
	 * 初始化变量
	 */
	private void initVar(){
		initProgressDialog();
		progressdialog.show();
		yPSharePreferences = YellowPageSharePreferences.getInstance(mContext);
		cityName = yPSharePreferences.cityGetfromSPs();
		int numbersListSize = NumbersDBManager.getInstance(mContext).getNumbersListSize();
		if(TelephonyUtils.isNetWorkEnabled()){
			doRegisterDevice();
			if(numbersListSize > 0){
				mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_LOCAL_NUMBERS_DONE);
			}else{
				initLocal();
			}
		}else{
			if(numbersListSize > 0){
				mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_LOCAL_NUMBERS_DONE);
			}else{
				initLocal();
			}
		}
		startLocationService();
		getLocationReceiver();
		// Kept for hiding the soft keyboard from the city button, the history scroll and the
		// clear-history message.
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		getScreenWAndH();
	}
	
	/**
	 * 初始view
	 */
	private void initView(View view) {
		
		RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.layout_title_content_layout);
		titleLayout.setVisibility(View.GONE);
		searchView = (ImageView) view.findViewById(R.id.iv_search);
		searchView.setOnClickListener(this);
		
		searchInputView = (EditText) view.findViewById(R.id.et_search_input);
		searchInputView.setOnTouchListener(editTextOnTouchListener);
		searchInputView.setOnEditorActionListener(searchInputListener);
		
		locationView = (LinearLayout) view.findViewById(R.id.layout_city_press);
		locationView.setOnClickListener(this);
		
		cityNameView = (TextView) view.findViewById(R.id.tv_city_name);
		cityNameView.setText(cityName);
		
		mainViewLayout = (FrameLayout) view.findViewById(R.id.fl_main);
		mainViewLayout.setVisibility(View.GONE);
	}

	
	/**
	 * 初始化界面
	 */
	private void delayInitView(View view) {
		if (mainViewLayout.getVisibility() == View.GONE) {
			mainViewLayout.setVisibility(View.VISIBLE);
		}
		
		mScrollView = (ScrollView) view.findViewById(R.id.sv_layout);
		
		allSvcLinearLayout = (LinearLayout) view.findViewById(R.id.ll_all_svc);
		svcTableLayout = new SvcTableLayout(mContext);
		svcTableLayout.setTextSize(15);
		svcTableLayout.setTextColor(getResources().getColor(R.color.asp_all_item_text_color));
		svcTableLayout.setLineColor(getResources().getColor(R.color.asp_all_item_line_color));
		allSvcTableLayout = svcTableLayout.getTableLayout(catalogList, serviceRows);
		allSvcLinearLayout.addView(allSvcTableLayout);
		
		
		quickSvcView = (GridCycleView) view.findViewById(R.id.slideShowView_svcs);
		
		quickSvcView.getRootView().setBackgroundColor(Color.parseColor("#ffffff"));
		
		if(quickList != null && quickList.size() >= 1){
			// Quick services are paged eight per page and nearby services five; a null or empty
			// list leaves that strip without data.
			quickSvcView.setDatas(formatSvcShowData(quickList, 8));
		}
		
		nearSvcView = (GridCycleView) view.findViewById(R.id.slideShowView_near_svcs);
		
		nearSvcView.getRootView().setBackgroundColor(Color.parseColor("#ffffff"));
		
		if(nearList != null && nearList.size() >= 1){
			nearSvcView.setDatas(formatSvcShowData(nearList, 5));
		}	
		
		historyLayout = (LinearLayout) view.findViewById(R.id.ll_search_history_layout);
		historyView = (ListView) view.findViewById(R.id.lv_search_history);
		// History views are bound here, after loading, so until then the touch listener's null
		// check on historyView keeps the dropdown from opening.
		historyView.setOnItemClickListener(historyItemClickListener);
		historyView.setOnScrollListener(historyScrollListener);
	}
	
	@Override
	public void onResume() {
		// Re-reads the city because ChooseCityActivity or the location prompt may have saved a new
		// one; focusing the city label moves focus off the cleared search box.
		searchInputView.setText("");
		cityName = yPSharePreferences.cityGetfromSPs();
		cityNameView.setText(cityName);
		cityNameView.requestFocus();
		
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_search){
			clickToSearch();
		}
		if(v.getId() == R.id.iv_more){
			intent = new Intent(mContext, MoreActivity.class);
			startActivity(intent);
		}
		// Hides the keyboard and history dropdown before opening the city picker, whose reply
		// arrives in onActivityResult.
		if(v.getId() == R.id.layout_city_press){
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(searchInputView .getWindowToken(), 0);
			}
			if(searchInputView.isFocused()){
				searchInputView.clearFocus();
			}
			cityNameView.requestFocus();
			if(historyLayout != null && historyLayout.getVisibility()==View.VISIBLE){
				historyLayout.setVisibility(View.INVISIBLE);
			}
			intent = new Intent(mContext, ChooseCityActivity.class);
			startActivityForResult(intent, CommonConstants.GET_CITY_NAME_REQUEST);
		}
		
	}
	
	//存储屏幕的宽和高
	private void getScreenWAndH(){
		DisplayMetrics dm = new DisplayMetrics();  
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);//获取分辨率  
        int width = dm.widthPixels;// 得到宽度   
        int height = dm.heightPixels;// 得到高度   
        yPSharePreferences.widthSave2SPs(width);
        yPSharePreferences.heightSave2SPs(height);
	}
	
	/**检索方法*/
	private void clickToSearch(){
		
		if(historyLayout != null){
			historyLayout.setVisibility(View.GONE);
		}
		content = searchInputView.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			CenterToast.getInstance(mContext).showSystemToast("亲，请先输入搜索关键字！！");
		}else{
			String historyStr = yPSharePreferences.historyGetfromSPs();
			if(TextUtils.isEmpty(historyStr)){
				historyStr = content;
			}else{
				historyData = historyStr.split(",");
				if(!ApplicationUtils.compareIsContain(content, historyData)){
					historyStr = content + "," + historyStr;
				}
			}
			yPSharePreferences.historySave2SPs(historyStr);
			// The city is taken from the label text, so it matches what the user sees even if the
			// field was changed elsewhere.
			cityName = cityNameView.getText().toString().trim();
			intent = new Intent(mContext, SearchResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content", content);
			bundle.putString("city", cityName);
			bundle.putString("lastPage", CURRENT_PAGE);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == CommonConstants.GET_CITY_NAME_RESPONSE){
			cityName = data.getStringExtra("cityName");
			provinceName = data.getStringExtra("provinceName");
			cityName = ApplicationUtils.CityNameFormat(cityName);
			cityNameView.setText(cityName);
			yPSharePreferences.citySave2SPs(cityName);
			yPSharePreferences.provinceSave2SPs(provinceName);
			UsingLogs.cityChooseEvent(CURRENT_PAGE, provinceName, cityName);
		}
	}
	
	/**广播接收器监听定位信息*/
	public void getLocationReceiver() {
		locationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				UsingLogs.locateEvent(CURRENT_PAGE);
				if(intent.getBooleanExtra("isSuccess", false)){
					// On success the located city is read from preferences, not from the intent,
					// then formatted before comparison.
					cityName = yPSharePreferences.loccityGetfromSPs();
					cityName = ApplicationUtils.CityNameFormat(cityName);
					getCityFromLoc();
				}else{
					CenterToast.getInstance(mContext).showToast("定位失败，请检查是否GPS功能是否正常开启!");
				}
				
				mContext.unregisterReceiver(locationBroadcastReceiver);
			}
		};
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter("android.aspire.location.GET_LOCATION");
		// 注册广播接收器
		mContext.registerReceiver(locationBroadcastReceiver, intentFilter);
	}
	
	public void startLocationService(){
		LocationUtils.getInstance(mContext).start();
	}
	
	
	/**
	 * Prompts only when the located city differs from the label text; confirming saves that city
	 * and the located province read from preferences.
	 */
	private void getCityFromLoc() {
		if (TextUtils.isEmpty(cityName)) {
			return;
		}else{
			if (!cityNameView.getText().toString().equals(cityName)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("GPS定位到您当前在"+cityName+",一键切换吗？");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cityName = ApplicationUtils.CityNameFormat(cityName);
								cityNameView.setText(cityName);
								yPSharePreferences.citySave2SPs(cityName);
								yPSharePreferences.provinceSave2SPs(yPSharePreferences.locprovinceGetfromSPs());
							}
						});
				builder.show();
			}
		}
	}
	
	/**
	 * 初始化城市和号码数据
	 */
	private void initLocal(){
		yPSharePreferences.lastUpdateDataTimeSave2SP(System.currentTimeMillis());
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				InitLocalData initLocalData = new InitLocalData(mContext);
				initLocalData.initProvinceAndCitys();
				initLocalData.initNumbers();
				mHandler.sendEmptyMessage(CommonConstants.MAIN_INIT_LOCAL_NUMBERS_DONE);
			}
		});
	}
	
	/**
	 * 加載本地分类信息
	 */
	private void initLocalIndexData() {
		StringBuilder sb = new StringBuilder("");
		String catalog = CacheFileToSD.getInstance(mContext).readJasonFile("asp_yp_index.txt");
		if (catalog == null || "".equals(catalog)) {
			try {
				InputStreamReader inputReader = new InputStreamReader(
						getResources().getAssets().open("asp_yp_index.txt"));
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				while ((line = bufReader.readLine()) != null)
					sb.append(line);
				catalog = sb.toString();

			} catch (Exception e) {

			}
		}
		
		JasonProcess jasonProcess = new JasonProcess();
		jasonProcess.parseGetCatalogList(catalog);
		jasonProcess.parseGetSvcList(catalog);
	}
	
	/**
	 * Parses ads only from the cached file, which is produced elsewhere.
	 */
	private void initLocalADs(){
		StringBuilder sb = new StringBuilder("");
		String ads = CacheFileToSD.getInstance(mContext).readJasonFile("ads.txt");
		if (TextUtils.isEmpty(ads) || ads.contains("error")) {
			return;
		}
		
		JasonProcess jasonProcess = new JasonProcess();
		adsList = jasonProcess.parseADs(ads);
	}
	
	/**
	 * 调用接口上报日志
	 */
	private void douploadlogs(){
		UsingLogs.getInstance(mContext).uploadUsingLogs();
	}
	
	/**
	 * 注册设备
	 */
	private void doRegisterDevice(){
		if(!yPSharePreferences.hasRegisterDevice2YPFromSPs()){
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					HttpUtils httpUtils = new HttpUtils();
					boolean isRegister = httpUtils.registerDevice2YP(mContext);
					if(isRegister){
						yPSharePreferences.hasRegisterDevice2YPSave2SPs(true);
					}
				}
			});
		}
	}
	
	/**
	 * 主界面的日志
	 */
	private void doSaveUsingLog(){
		UsingLogs.pageStateEvent(CURRENT_PAGE, null, null, null);
	}
	
	/**
	 * 更新离线数据：距上次更新超过7天时
	 */
	private void updateOffLineData(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		boolean isSevenDaysBetween = System.currentTimeMillis() >= yPSharePreferences.lastUpdateDataTimeFromSPs() + 604800000L;
		
		if (isSevenDaysBetween) {
			MainActivity.mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					
					String cityIdFromDB = CityDBManager.getInstance(mContext).getCityId(cityName);
					if(!TextUtils.isEmpty(cityIdFromDB)){
						cityId = cityIdFromDB;
					}
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.getMainResult("1", cityId);
					
					InitLocalData data = new InitLocalData(mContext);
					boolean isSuccess = data.initNumbers();
					if(isSuccess){
						yPSharePreferences.lastUpdateDataTimeSave2SP(System.currentTimeMillis());
					}
				}
			});
		}
	}
	
	/**
	 * 初始化进度识别框
	 */
	private void initProgressDialog(){
		progressdialog = new ProgressDialog(mContext);
	    progressdialog.setMessage("正在拼命加载...");
	    progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	/**
	 * 格式化数据
	 * @param pageSize 每一页显示的条数
	 */
	private ArrayList<ArrayList<ServiceEntity>> formatSvcShowData(ArrayList<ServiceEntity> list, int pageSize){
		ArrayList<ArrayList<ServiceEntity>> fatherList = new ArrayList<ArrayList<ServiceEntity>>();
		//总的条数
		int size = list.size();
		//最后一页的条数
		int remainder = size%pageSize;
		//页数
		int dataList = size / pageSize + (remainder > 0 ? 1 : 0);
		//循环页数
		for (int i = 0; i < dataList; i++) {
			ArrayList<ServiceEntity> sonList = new ArrayList<ServiceEntity>();
			//不满一页的最后一页
			if(remainder > 0 && i == dataList - 1){
				for (int j = 0; j < remainder; j++) {
					//每页循环取对应条数的数据
					sonList.add(list.get(pageSize * i + j));
				}
			}else{
				for (int j = 0; j < pageSize; j++) {
					//每页循环取对应条数的数据
					sonList.add(list.get(pageSize * i + j));
				}
			}
			fatherList.add(sonList);
		}
		return fatherList;
	}
	
	
	/**搜索框输入监听器*/
	private TextView.OnEditorActionListener searchInputListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() ==KeyEvent.KEYCODE_ENTER)) {
				if(event == null || event.getAction() == KeyEvent.ACTION_UP){
					if("".equals(searchInputView.getText().toString().trim())){
						CenterToast.getInstance(mContext).showSystemToast("亲，请先输入搜索关键字！！");
					}else{
						clickToSearch();
					}
				}
				return true;
			}
			return false;
		}
	};
	
	private AbsListView.OnScrollListener historyScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL, so the keyboard hides as soon as the
			// user drags the history list.
			if(scrollState == 1){
				if(imm.isActive()){
					   imm.hideSoftInputFromWindow(searchInputView
					    .getWindowToken(), 0);  
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	/**
	 * Shared by the touch listener, clickToSearch and the item click; positions in the item click
	 * index this array, which the adapter was built from.
	 */
	private String[] historyData;
	/**
	 * Rebuilds and shows the history dropdown on every touch while stored history is non-empty;
	 * returning false lets the EditText still take focus and place the cursor.
	 */
	private View.OnTouchListener editTextOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			String historyStr = yPSharePreferences.historyGetfromSPs();
			if(historyStr.length() > 0 && historyView != null){
				
				historyData = historyStr.split(",");
				
				SearchHistoryListAdapter adapter = new SearchHistoryListAdapter(mContext, historyData, mHandler);
				historyView.setAdapter(adapter);				
				historyLayout.setVisibility(View.VISIBLE);
			}
			return false;
		}
	};
	
	/**
	 * Starts a search for the chosen term with the current city, without saving it to history or
	 * sending "lastPage".
	 */
	private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			content = historyData[position];
			Intent intent = new Intent(mContext, SearchResultActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("city", cityName);
			startActivity(intent);
			historyLayout.setVisibility(View.GONE);
		}
	};
	
	
	
}
