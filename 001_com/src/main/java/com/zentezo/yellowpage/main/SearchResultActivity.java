/*
 * Shows search results for a query and city taken from the launching Intent, and lets the user
 * search again from the input box, the history list or a newly chosen city. Every search goes
 * through startSearch, which picks a network or local-database lookup and runs it on the shared
 * executor. The worker thread posts the finished list to mHandler, which swaps the loading spinner
 * for the result or empty-result view on the main thread. Search history is stored in preferences
 * as one comma-joined string and is listed whenever the input box is touched. The show*View
 * methods toggle four stacked views so that only one of them is visible at a time.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zentezo.yellowpage.adapter.SearchHistoryListAdapter;
import com.zentezo.yellowpage.adapter.SearchResultListAdapter;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CenterToast;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SearchResultActivity extends Activity implements OnClickListener {
	
	/**
	 * Identifies this screen in usage logs, and is passed as "lastPage" to every screen opened
	 * from here.
	 */
	private final static String CURRENT_PAGE = "searchpage";
	private String content;
	private String cityName;
	private String provinceName;
	private String lastPage;
	
	private RelativeLayout loadingView;
	private ImageView loadingAnimationView;
	private ImageView backView;
	private TextView titleView;
	private EditText searchInputView;
	private ImageView searchView;
	private ListView historyView;
	private ListView resultView;
	private RelativeLayout nullResultView;
	private LinearLayout locationView;
	private TextView cityNameView;

	private SearchResultListAdapter adapter;

	private HttpUtils httpUtils;
	/**
	 * Backing list of the result adapter; it is refilled in place with clear/addAll, so the
	 * adapter, built once, keeps seeing the current data.
	 */
	private ArrayList<NumberEntity> searchResultList = new ArrayList<NumberEntity>();
	/**
	 * Entries from the second network request; set to null at the start of every search, so a list
	 * from an earlier query cannot add a "more" row or trigger the jump to the more screen.
	 */
	private ArrayList<NumberEntity> searchResultMoreList;

	private Animation animation;
	private YellowPageSharePreferences yPSharePreferences;
	private InputMethodManager imm;
	/**
	 * Latest split of the stored history string; historyItemClickListener indexes it by list
	 * position, so it must be the same array the history adapter was built from.
	 */
	private String[] historyData;
	
	/**
	 * Raw response text, written by the worker thread and reused for both network requests.
	 */
	private String result;
	
	public static final int NET_RESULT=0;
	public static final int LOCAL_RESULT=1;
	private boolean isIMMOpen=false;
	/**
	 * Records which lookup produced the current list; resultListItemClickListener uses it to
	 * decide which detail screen to open.
	 */
	private int searchType=NET_RESULT;
	/**
	 * Set when a search starts and cleared when the handler shows its outcome; while it is set,
	 * the search button does nothing.
	 */
	private boolean isSearching = false;
	
	private String url_changyong = "http://pim.example/wap/plugs/yellow.php?type=changyong&pageId=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_search_result_layout);
		initVar();
		initView();
		UsingLogs.pageStateEvent(CURRENT_PAGE,null, lastPage, content);
	}

	/**
	 * Requires the Intent to carry extras with a non-null "content", because initView calls
	 * content.length() on it.
	 */
	private void initVar() {
		yPSharePreferences = YellowPageSharePreferences.getInstance(this);
		// 接受Intent传输参数
		Intent intent = getIntent();
		content = intent.getExtras().getString("content");
		cityName = intent.getExtras().getString("city");
		lastPage = intent.getExtras().getString("lastPage");
		// new HttpUttils
		httpUtils = new HttpUtils();
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Ends by calling startSearch, so the query passed in runs as soon as the screen is created.
	 */
	private void initView() {
		loadingView = (RelativeLayout) findViewById(R.id.rl_repeat_animation_layout);
		loadingAnimationView = (ImageView) findViewById(R.id.iv_load_animation);
		animation = AnimationUtils.loadAnimation(this,
				R.anim.asp_yp_rotate_left);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("搜索");
		locationView=(LinearLayout)findViewById(R.id.layout_city_press);
		locationView.setOnClickListener(this);
		cityNameView=(TextView) findViewById(R.id.tv_city_name);
		if(cityName!=null&&!"".equals(cityName)){
			cityNameView.setText(cityName);
		}
		historyView = (ListView) findViewById(R.id.lv_search_history);
		historyView.setOnScrollListener(historyListOnScrollListener);
		historyView.setOnItemClickListener(historyItemClickListener);
		searchInputView = (EditText) findViewById(R.id.et_search_input);
		searchInputView.setText(content);
		// Puts the cursor after the prefilled query.
		searchInputView.setSelection(content.length());
		searchInputView.clearFocus();
		searchInputView.setOnTouchListener(editTextOnTouchListener);
		searchInputView.setOnEditorActionListener(searchInputListener);
		// Forces the soft keyboard to stay visible for as long as the input box has focus.
		searchInputView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		searchView = (ImageView) findViewById(R.id.iv_search);
		searchView.setOnClickListener(this);
		resultView = (ListView) findViewById(R.id.lv_search_result);
		resultView.setOnItemClickListener(resultListItemClickListener);
		nullResultView = (RelativeLayout) findViewById(R.id.rl_search_fail_notice);
		startSearch();
	}

	@Override
	protected void onPause() {
		// Hides the keyboard so it does not stay open over the next screen.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(searchInputView.getWindowToken(), 0);
		}
		super.onPause();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
		// The isSearching check keeps repeated taps from starting overlapping searches.
		if (v.getId() == R.id.iv_search && !isSearching) {
			clickToSearch();
		}
		if (v.getId() == R.id.layout_city_press) {
			Intent intent = new Intent(SearchResultActivity.this,
					ChooseCityActivity.class);
			startActivityForResult(intent, CommonConstants.GET_CITY_NAME_REQUEST2);
		}
	}

	/**
	 * Reads the query and city from the views, saves the query to history and searches; blank
	 * input returns before anything is saved or searched.
	 */
	private void clickToSearch() {

		isIMMOpen = imm.isActive();
		if (isIMMOpen) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
		content = searchInputView.getText().toString().trim();
		cityName = cityNameView.getText().toString().trim();
		if (content.isEmpty()) {
			return;
		}
		// 首先对输入历史进行保存
		String searchInputHistory = yPSharePreferences.historyGetfromSPs();
		if (!searchInputHistory.isEmpty()) {
			historyData = searchInputHistory.split(",");

			if (!ApplicationUtils.compareIsContain(content, historyData)) {
				searchInputHistory = content + ","
						+ searchInputHistory;
			}
		} else {
			searchInputHistory = content;
		}
		yPSharePreferences.historySave2SPs(searchInputHistory);

		startSearch();
	}

	/**
	 * Logs the query, shows the spinner, and uses the network when it is available, otherwise the
	 * local database.
	 */
	private void startSearch() {
		//统计
		UsingLogs.SearchEvent(CURRENT_PAGE, content);
		isSearching = true;
		searchResultMoreList = null;
		showSearchProcessView();
		if(TelephonyUtils.isNetWorkEnabled()){
			searchType=NET_RESULT;
			startNetSearch();
		}else{
			searchType=LOCAL_RESULT;
			startLocalSearch();
		}
		
	}
	
	/**
	 * Makes two requests for the same query and city. The first fills the main list. If it returns
	 * null, the code falls back to the local search instead. The second request's entries are kept
	 * in searchResultMoreList, and when there are any, a blank entity tagged "more" is appended as
	 * the last row.
	 */
	private void startNetSearch() {
		MainActivity.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				result = httpUtils.getHybridSearchResult(content, cityName, "");
				if(result==null){
					searchType=LOCAL_RESULT;
					startLocalSearch();
				}else {
					JasonProcess jProcess=new JasonProcess();
					ArrayList<NumberEntity> newResultList = new ArrayList<NumberEntity>();
					ArrayList<NumberEntity> netList=jProcess.parseNumbersList(result, false);
					if(netList!=null){
						newResultList.addAll(netList);
					}
					result = httpUtils.getHybridSearchResult(content, cityName, "sougou");
					if(result!=null){
						searchResultMoreList=jProcess.parseNumbersList(result, true);
						if(searchResultMoreList!=null&&searchResultMoreList.size()>0){
							NumberEntity entity=new NumberEntity();
							entity.setDataFrom("more");
							newResultList.add(entity);
						}
						
					}
					// Posted even when both parses yielded nothing; an empty list then leads the
					// handler to the empty-result view.
					mHandler.obtainMessage(CommonConstants.SEARCH_RESULT_VIEW_REFRESH, newResultList).sendToTarget();
					
				}
			}
		});
	}
	
	/**
	 * Queries the local numbers database by the query text alone and posts the list only when it
	 * is non-null.
	 */
	private void startLocalSearch() {
		MainActivity.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<NumberEntity> localResultList= NumbersDBManager.getInstance(SearchResultActivity.this).getNumbersListBySearch(content);
				if(localResultList!=null){
					mHandler.obtainMessage(CommonConstants.SEARCH_RESULT_VIEW_REFRESH, localResultList).sendToTarget();
					
				}
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on resultCode alone, then stores the chosen city and province and re-runs the
		// query for the new city.
		if (resultCode == CommonConstants.GET_CITY_NAME_RESPONSE) {
			cityName = data.getStringExtra("cityName");
			provinceName = data.getStringExtra("provinceName");
			cityName = ApplicationUtils.CityNameFormat(cityName);
			cityNameView.setText(cityName);
			// 记录选择的省份和城市
			yPSharePreferences.citySave2SPs(cityName);
			yPSharePreferences.provinceSave2SPs(provinceName);
			UsingLogs.cityChooseEvent(CURRENT_PAGE,provinceName, cityName);
			clickToSearch();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			if (msg.what == CommonConstants.SEARCH_RESULT_VIEW_REFRESH) {
				if (msg.obj != null) {
					searchResultList.clear();
					searchResultList.addAll((ArrayList<NumberEntity>) msg.obj);
				}
				// A one-row list with more than one extra entry means the main list was empty and
				// the only row is the "more" placeholder. For example, 0 main entries and 5 extra
				// ones give [more], so the more screen opens directly. With only 1 extra entry,
				// the single "more" row is shown instead.
				if (searchResultList != null && searchResultList.size() == 1
						&& searchResultMoreList != null&&searchResultMoreList.size()>1 ) {
					searchResultList.clear();
					showResultView();
					isSearching = false;
					searchInputView.requestFocus();
					Intent intent = new Intent(SearchResultActivity.this, SearchResultMoreActivity.class);
					intent.putExtra("moreData", searchResultMoreList);
					startActivity(intent);
				} else {
					showResultView();
					if (searchResultList != null && searchResultList.size() > 0) {
						// The adapter is built on the first non-empty result and only notified
						// after that, because it holds searchResultList itself.
						if (adapter == null) {
							adapter = new SearchResultListAdapter(SearchResultActivity.this,
									searchResultList, content);
							resultView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						showNullResultView();
					}
					isSearching = false;
				}
			}
			// Fills the input with the chosen history text and hides the list without searching.
			if(msg.what==CommonConstants.SEARCH_HISTORY_CONTENT_ADD_VIEW_REFRESH){
				String textContent= msg.getData().getString("content");
				searchInputView.setText(textContent);
				searchInputView.setSelection(textContent.length());
				historyView.setVisibility(View.GONE);
			}
			// Restores the result view and shows the current or last query as the hint, then
			// empties the stored history string.
			if(msg.what==CommonConstants.SEARCH_HISTORY_DELETE_VIEW_REFRESH){
				String content = searchInputView.getText().toString();
				if (content != null&&!"".equals(content)) {
					showResultView();
					searchInputView.setHint(content);
					searchInputView.setSelection(content.length());
				}else if(SearchResultActivity.this.content!=null&&!"".equals(SearchResultActivity.this.content)){
					showResultView();
					searchInputView.setHint(SearchResultActivity.this.content);
				}
				yPSharePreferences.historySave2SPs("");
				isIMMOpen = imm.isActive();
				if (isIMMOpen) {
					imm.hideSoftInputFromWindow(searchInputView.getWindowToken(), 0);
				}
			}
		}
	};


	/**
	 * The trailing "more" row opens the more screen. Local results open NumSvcDetailActivity with
	 * the whole entity. Network results open H5Activity: "platform" entries use the fixed page URL
	 * plus pageId with urltype 2, and all others use the entity's website with urltype 1.
	 */
	private OnItemClickListener resultListItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position==searchResultList.size()-1&&"more".equals(searchResultList.get(position).getDataFrom())){
				Intent intent = new Intent(SearchResultActivity.this, SearchResultMoreActivity.class);
				intent.putExtra("moreData", searchResultMoreList);
				startActivity(intent);
				return;
			}
			Intent intent;
			if(searchType==LOCAL_RESULT){
				UsingLogs.clickCommonEvent(CURRENT_PAGE, "number_local", searchResultList.get(position).getPageId());
				intent = new Intent(SearchResultActivity.this, NumSvcDetailActivity.class);
				NumberEntity entity = searchResultList.get(position);
				intent.putExtra("entity", entity);
				intent.putExtra("title", entity.getName());
			}else{
				NumberEntity entity=searchResultList.get(position);
				if(entity==null){
					return;
				}
				
				intent=new Intent(SearchResultActivity.this, H5Activity.class);
				intent.putExtra("title", entity.getName());
				//看看是服务还是号码百科
				if("platform".equals(entity.getDataFrom())){
					String pageId=entity.getPageId();
					UsingLogs.clickCommonEvent(CURRENT_PAGE, "number_net", pageId);
					String url=url_changyong+pageId;
					intent.putExtra("urltype", 2);
					intent.putExtra("url", url);
					intent.putExtra("pageId", pageId);
				}else{
					UsingLogs.clickCommonEvent(CURRENT_PAGE, "service", " ");
					intent.putExtra("url", entity.getWebsite());
					intent.putExtra("urltype", 1);
				}
				
			}
			intent.putExtra("lastPage", CURRENT_PAGE);
			startActivity(intent);
		}
	};

	/**
	 * Reacts to the keyboard send action or the Enter key. Enter delivers both a down and an up
	 * event, and only the up event searches; returning true consumes both.
	 */
	private OnEditorActionListener searchInputListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// an IME action arrives without a key event
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					// A blank query shows a toast prompt instead of searching.
					if("".equals(searchInputView.getText().toString().trim())){
						CenterToast.getInstance(SearchResultActivity.this).showSystemToast("亲，请先输入搜索关键字！！");
					}else{
						clickToSearch();
					}							
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Rebuilds and shows the history list on every touch whenever history exists. Returning false
	 * lets the EditText still take focus and place the cursor.
	 */
	private OnTouchListener editTextOnTouchListener = new OnTouchListener() {

		

		@Override
		public boolean onTouch(View v, MotionEvent event) {			

			String searchInputHistory = yPSharePreferences.historyGetfromSPs();
			if (searchInputHistory.length() > 0) {
				historyData = searchInputHistory.split(",");					
				SearchHistoryListAdapter historyListAdapter = new SearchHistoryListAdapter(SearchResultActivity.this, historyData, mHandler);
				showHistoryView();
				historyView.setAdapter(historyListAdapter);			
							
			}
			return false;
		}
	};

	/**
	 * Searches the tapped history entry directly, skipping clickToSearch, so the history string is
	 * not rewritten and the city in use is whatever cityName last held.
	 */
	private OnItemClickListener historyItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			content = historyData[position];
			startSearch();
			showSearchProcessView();
			searchInputView.setText(content);
			searchInputView.setSelection(content.length());
			isIMMOpen = imm.isActive();
			if (isIMMOpen) {
				imm.hideSoftInputFromWindow(
						searchInputView.getWindowToken(),
						0);
			}
		}
	};
	
	/**
	 * Hides the keyboard as soon as the user starts dragging the history list.
	 */
	private OnScrollListener historyListOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				isIMMOpen = imm.isActive();
				if (isIMMOpen) {
					imm.hideSoftInputFromWindow(
							searchInputView.getWindowToken(), 0);
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Hides the other views as INVISIBLE and starts the spinner, which the result views cancel
	 * later.
	 */
	private void showSearchProcessView() {
		if (resultView.getVisibility() == View.VISIBLE) {
			resultView.setVisibility(View.INVISIBLE);
		}
		if (nullResultView.getVisibility() == View.VISIBLE) {
			nullResultView.setVisibility(View.INVISIBLE);
		}
		if (historyView.getVisibility() == View.VISIBLE) {
			historyView.setVisibility(View.INVISIBLE);
		}
		if (loadingView.getVisibility() == View.INVISIBLE
				|| loadingView.getVisibility() == View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
		}
		loadingAnimationView.startAnimation(animation);
	}

	/**
	 * Cancels the spinner animation, shows the result list, and hides the empty-result, history
	 * and loading views.
	 */
	private void showResultView() {
		animation.cancel();
		if (resultView.getVisibility() == View.INVISIBLE
				|| resultView.getVisibility() == View.GONE) {
			resultView.setVisibility(View.VISIBLE);
		}
		if (nullResultView.getVisibility() == View.VISIBLE) {
			nullResultView.setVisibility(View.GONE);
		}
		if (historyView.getVisibility() == View.VISIBLE) {
			historyView.setVisibility(View.GONE);
		}
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as showResultView, but shows the empty-result notice in place of the list.
	 */
	private void showNullResultView() {
		animation.cancel();
		if (resultView.getVisibility() == View.VISIBLE) {
			resultView.setVisibility(View.GONE);
		}
		if (nullResultView.getVisibility() == View.INVISIBLE
				|| nullResultView.getVisibility() == View.GONE) {
			nullResultView.setVisibility(View.VISIBLE);
		}
		if (historyView.getVisibility() == View.VISIBLE) {
			historyView.setVisibility(View.GONE);
		}
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the result views, this does not cancel the spinner; it only hides the loading layout.
	 */
	private void showHistoryView() {
		if (resultView.getVisibility() == View.VISIBLE) {
			resultView.setVisibility(View.GONE);
		}
		if (nullResultView.getVisibility() == View.VISIBLE) {
			nullResultView.setVisibility(View.GONE);
		}
		if (historyView.getVisibility() == View.INVISIBLE
				|| historyView.getVisibility() == View.GONE) {
			historyView.setVisibility(View.VISIBLE);
		}
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

}
