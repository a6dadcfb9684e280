/*
 * Lets the user search for Wi-Fi hotspots by keyword within a chosen city, showing results page by
 * page or, while the input is touched, a list of past searches. A search runs from startSearch,
 * which may first check the login state on a worker thread, then doSearch, then queryHotspots;
 * queryHotspots sends the request from a worker thread and posts its UI updates through handler.
 * If the primary host fails, queryHotspots retries once on the backup host. The paging fields
 * pageCount, currentPage, listCount, loadingMore and footerView are shared by the query callback,
 * showHotInfos and onScroll, which asks for the next page when the last row comes into view. The
 * result list, history list and failure layout are switched by visibility, and both the back key
 * and the title back button return from history to results when results exist.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.business.CityManager;
import com.chinamobile.cmccwifi.business.HotInfoHelper;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.datamodule.CityModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.DialogUtils2;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 *
 * 热点搜索列表
 */
public class HotSearchListActivity extends BaseActivity implements OnScrollListener {
	private EditText keywordInput;
	private ListView resultList;
	private ListView historyList;
	private TextView cityText;
	private CMCCManager cmccManager;
	private HotInfoAdapter hotInfoAdapter;
	private long lastTouchTime = 0;
	private CityModule selectedCity;
	private HotInfoHelper searchClient;
	private String searchKeyword;
	/**
	 * Rows asked for per request, and the divisor used to turn the server's total count into
	 * pageCount.
	 */
	private int pageSize = 20;
	/**
	 * One-based page sent with the next request; doSearch and first-page failures reset it to 1,
	 * and onScroll increments it.
	 */
	private int currentPage = 1;
	/**
	 * Derived from the total count of the first response, e.g. 45 hits at 20 per page give 3.
	 */
	private int pageCount=1; //要查询的热点总页数
	/**
	 * Set by showHotInfos from the list's row count, footer included; onScroll only loads more
	 * when the list still has this many rows.
	 */
	private int listCount; //网络请求后多有多少条热点集合
	/**
	 * Non-null only while the loading row is attached, so every removal first checks it and then
	 * sets it back to null.
	 */
	private View footerView ; //listview最底部显示的正在加载视图
	/**
	 * Set by onScroll when it requests a page and cleared by showHotInfos, so scrolling near the
	 * bottom does not send the same page twice.
	 */
	private boolean loadingMore=false;
	private CityManager cityLoader;
	/**
	 * Time of the last finger release on the search button; touches within 1000 ms after it are
	 * swallowed.
	 */
	private long lastMapClickTime = 0;
	private LinearLayout failureLayout;
	private ImageView clearButton;
	/**
	 * Created with the activity on the main thread and used only through post, so worker threads
	 * can run UI updates on the main thread.
	 */
	private Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
	            super.handleMessage(msg);
		 };
	};
	/**
	 * Set when the loading dialog is cancelled; the query callback then drops the response instead
	 * of showing it.
	 */
	private boolean searchCancelled;
	/**
	 * Holds whichever tip, detection or loading dialog was shown last; each new dialog replaces
	 * the reference.
	 */
	private Dialog progressDialog;
	/**
	 * Set when the detection dialog is cancelled so the detection thread neither searches nor
	 * shows the not-logged-in prompt.
	 */
	private boolean detectCancelled = false;
	/**
	 * SSID captured when the connection status is -1; used in the not-logged-in prompt and in its
	 * retry check.
	 */
	private String ssid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.chinamobile.cmccwifi.utils.LogUtil2.logInfo("HotSearchListActivity","onCreate()");
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/*
		 * 全屏或非全屏设置
		 */
		WindowUtils.applyWindowMode(this);
		setContentView(R.layout.activity_hot_search_list);
		
		// Most handlers below dereference the manager, so the activity closes at once when the
		// application has none.
		cmccManager = ((CMCCApplication)getApplication()).getCmccManager();
		if (cmccManager == null) {
			this.finish();
			return;
		}
		
		initViews();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// With results present but hidden behind the history list, Back returns to the results and
		// is consumed instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hotInfoAdapter != null && hotInfoAdapter.getCount() > 0 && resultList.getVisibility() == View.GONE) {
				resultList.setVisibility(View.VISIBLE);
				historyList.setVisibility(View.GONE);
				failureLayout.setVisibility(View.GONE);
				InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Finishes again on resume in case the manager was missing when the activity was created.
		if (cmccManager == null) {
			this.finish();
			return;
		}
	}
	
	/** The hotspot list group leaves this tab: the keyboard is hidden. */
	public void onTabLeave() {
		if (keywordInput != null) {
			InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
		}
	}

	/** The group comes back to this tab: results found before are shown again. */
	public void onTabReturn() {
		if (hotInfoAdapter != null && hotInfoAdapter.getCount() > 0 && resultList != null) {
			resultList.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		// Any exception from hiding the keyboard or from the superclass call is swallowed here.
		try {
			super.onPause();
			if (keywordInput != null) {
				InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 0 is the city picker started from cityText.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// The bundle needs the app's class loader to deserialize the CityModule it carries.
			bundle.setClassLoader(CityModule.class.getClassLoader());
			selectedCity = (CityModule) bundle.getSerializable("selected_city");
			
			// Only a different city clears the old results and the loading row, so results from
			// the previous city are not left on screen.
			if (cityText.getText() != null && !cityText.getText().toString().trim().equals(selectedCity.getCityName())) {
				hotInfoAdapter = null;
				showHotInfos(null);
				//城市切换后移除listview底部的正在加载视图
				if(footerView!=null)
				{
					resultList.removeFooterView(footerView);
					footerView=null;
				}
			
			}
			
			cityText.setText(selectedCity.getCityName());
			// Shows the history list if any history is stored; otherwise the empty result list
			// stays visible.
			loadSearchHistory();
		}
	}
	
	private void initViews() {
		LinearLayout scanLayout = (LinearLayout)findViewById(R.id.select_btn);
		keywordInput = (EditText)findViewById(R.id.keywords);
		resultList = (ListView)findViewById(R.id.hot_search_list_view);
		cityText = (TextView) findViewById(R.id.city_text);
		LinearLayout titleBack = (LinearLayout)findViewById(R.id.title_back);
		historyList = (ListView)findViewById(R.id.search_history_list_view);
		clearButton = (ImageView)findViewById(R.id.clear_keyword);
		failureLayout = (LinearLayout)findViewById(R.id.search_failure_layout);
		
		TextView searchFailure = (TextView) findViewById(R.id.search_failure);
		// The string resource holds markup, so it is parsed into styled text.
		searchFailure.setText(Html.fromHtml(getString(R.string.search_failure)));
		
		keywordInput.setLongClickable(false);
		keywordInput.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && System.currentTimeMillis() - lastTouchTime < 500) {
					lastTouchTime = System.currentTimeMillis();
					return true;
				}
				
				lastTouchTime = System.currentTimeMillis();
				return false;
			}
		});
		
		/*
		 *  添加返回按钮事件监听
		 */
		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Same rule as the Back key: return from history to existing results, otherwise
				// close.
				if (hotInfoAdapter != null && hotInfoAdapter.getCount() > 0 && resultList.getVisibility() == View.GONE) {
					resultList.setVisibility(View.VISIBLE);
					historyList.setVisibility(View.GONE);
					failureLayout.setVisibility(View.GONE);
					InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
				} else {
					finish();
				}
			}
		});
		
		searchClient = new HotInfoHelper("hotspot.service.example");//最终此参数不一定是这个值，具体看请求流程
		cityLoader = new CityManager();
		// The default city read from the content provider supplies the pid and cid used by every
		// query until the user picks another city.
		selectedCity = cityLoader.getDefaultCity(getContentResolver());
		cityText.setText(selectedCity.getCityName());
		cityText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(HotSearchListActivity.this,CitySelectorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 must match the check in onActivityResult.
				HotSearchListActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		// With no adapter, showHotInfos(null) builds an empty result list when no history is
		// stored.
		hotInfoAdapter = null;
		if (!loadSearchHistory()) {
			showHotInfos(null);
		}
		
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				keywordInput.setCursorVisible(true);//添这句代码，否则清空搜索框后，原来输入法弹出，而提示文字不显示
				keywordInput.setText("");
				// Once the input is cleared, the history list appears again.
				loadSearchHistory();
			}
		});
		
		keywordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// The clear button is shown only while the input holds text.
				if (s.toString().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}
			
			@Override
			public void afterTextChanged(final Editable s) {
			}
		});
		
		keywordInput.setOnEditorActionListener(new OnEditorActionListener() {
			

			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Both Done and Search start a search; returning true for every action keeps the
				// keyboard's default handling from running.
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_SEARCH:
					imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
					startSearch();
					break;
				}
				return true;
			}
		});
		//下面这段代码用于消除输入法回车按键时，重复响应
		keywordInput.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// ENTER key events are consumed here; the search is started only from
				// onEditorAction.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				
				return false;
			}
		});
		
		keywordInput.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// Each touch on the input shows the cursor and switches to the history list if
				// there is one; returning false lets the EditText still take focus and raise the
				// keyboard.
				keywordInput.setCursorVisible(true);
				loadSearchHistory();
				return false;
			}
		});
		
		scanLayout.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// After a release, touches within one second are consumed, so the click below does
				// not fire; taps at 0 ms and 600 ms start one search.
				if(lastMapClickTime != 0 && System.currentTimeMillis() - lastMapClickTime < 1000){
        			return true;
        		}
				// The time is recorded on finger release only, so the one-second window starts
				// after a completed tap.
				if(MotionEvent.ACTION_UP == event.getAction()){
					lastMapClickTime = System.currentTimeMillis();
	        	}
				return false;
			}
		});
		
		scanLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
				startSearch();
			}
		});
		
		//获取焦点，拉起输入法
		keywordInput.requestFocus();
		// The activity itself drives paging through onScroll.
		resultList.setOnScrollListener(this);
	}
	
	/**
	 * Null resets the results to an empty list and drops the loading row; a list appends one page.
	 * The adapter is created lazily, so callers set hotInfoAdapter to null first to start over.
	 */
	private void showHotInfos(final List<HotInfoModule> hotInfos) {
		resultList.setVisibility(View.VISIBLE);
		historyList.setVisibility(View.GONE);
		failureLayout.setVisibility(View.GONE);
		if (hotInfoAdapter == null) {
			hotInfoAdapter = new HotInfoAdapter(HotSearchListActivity.this);
			resultList.setSelector(R.drawable.list_selector);
			resultList.setAdapter(hotInfoAdapter);
			resultList.setVerticalFadingEdgeEnabled(false);
		}
		if (hotInfos != null) {
			hotInfoAdapter.appendHotInfos(hotInfos);
		} else {
			hotInfoAdapter.setHotInfos(new ArrayList<HotInfoModule>());
			if (footerView != null) {
				resultList.removeFooterView(footerView);
				footerView = null;
			}
		}
		// ListView's count includes the footer row while it is attached, e.g. 20 hits plus the
		// loading row give 21.
		listCount = resultList.getCount();
		//处于最后一页时移除底部的正在加载视图
		if(pageCount == currentPage){
			if(footerView!=null){
				resultList.removeFooterView(footerView);
				footerView=null;
			}
		}
		loadingMore = false;
		
	}
	
	/**
	 * Returns true and shows the history only when stored history exists. A "clear history" label
	 * is appended as the final row, which SearchHistoryAdapter recognises by its position.
	 */
	private boolean loadSearchHistory() {
		failureLayout.setVisibility(View.GONE);
		List<String> histories = CMCCProviderHelper.getAllSearchHistory(getContentResolver());
		if (histories != null && histories.size() > 0) {
			historyList.setVisibility(View.VISIBLE);
			historyList.setVerticalFadingEdgeEnabled(false);
			resultList.setVisibility(View.GONE);
			histories.add(getString(R.string.clear_search_history));
			SearchHistoryAdapter adapter = new SearchHistoryAdapter(this);
			adapter.setHistoryItems(histories);
			historyList.setAdapter(adapter);
			return true;
		}
		
		return false;
	}
	/**
	 * Inflates the loading row and keeps it in footerView so later code can remove it.
	 */
	protected void addFooterView(){
		//在listview最底部显示“正在加载”视图
		LayoutInflater inflater=LayoutInflater.from(HotSearchListActivity.this);
		footerView=inflater.inflate(R.layout.footer, null);
		resultList.addFooterView(footerView);
	}
	/**
	 * Checks the keyword, strips percent signs, then acts on the connection status: -1 checks the
	 * login state on a worker thread, 1 searches at once, 0 shows a no-network tip, and any other
	 * value does nothing.
	 */
	private void startSearch() {
		//判断搜索关键词是否为空
		if (keywordInput.getText().toString().trim().length() < 1) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			//无搜索关键词
			progressDialog = CmccWifiUtils.showRewriteDialog(HotSearchListActivity.this, getString(R.string.tips), getString(R.string.not_keywords), true, getString(R.string.ok), null, null);
			progressDialog.show();
			keywordInput.requestFocus();//弹出提示框后获取焦点，弹出输入法（点击搜索按钮提示关键字为空）
			return;
		}
		
		searchKeyword = keywordInput.getText().toString().trim();
		// Percent signs are removed from the keyword, e.g. "50%off" becomes "50off"; a keyword of
		// only "%%" becomes empty and is rejected.
		if(searchKeyword.contains("%")){
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			searchKeyword = searchKeyword.replace("%", "");
			if(searchKeyword.length() == 0){
				progressDialog = CmccWifiUtils.showRewriteDialog(HotSearchListActivity.this, getString(R.string.tips), getString(R.string.not_baifenhao_input), true, getString(R.string.ok), null, null);
				progressDialog.show();
				keywordInput.requestFocus();
				return;
			} 
		}
		// Passes whether the manager reports a connected state, or false when the manager or its
		// state is missing.
		int status = WifiUtils.getConnectionStatus(this, cmccManager != null && cmccManager.getCmccState() != null ? cmccManager.getCmccState().getmConnState().isConnected() : false);
		if (status == -1) {
			ssid = WifiUtils.getConnectedSsid(HotSearchListActivity.this);
			detectCancelled = false;
			//show detecting dialog
			if (!isFinishing()) {
				progressDialog = CmccWifiUtils.createProgressDialog(HotSearchListActivity.this, getString(R.string.tips), getString(R.string.detect_cmcc), null, null);
				progressDialog.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(final DialogInterface dialog) {
						//detect cancel
						detectCancelled = true;
					}
				});
				progressDialog.show();
			}
			// The login check blocks, so it runs off the main thread and reports back through
			// handler.
			new Thread(){
				public void run() {
					final int state = new LoginStateDetector().getLoginState();
					//make sure dismiss detect dialog
					handler.post(new Runnable(){
						@Override
						public void run() {
							//dismiss detecting dialog
							if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
								try {
									progressDialog.dismiss();
								} catch (Exception e) {
								}
							}
						}
					});
					
					if (!detectCancelled) {
						// State 1 searches straight from this worker thread; doSearch posts its
						// own UI work to the main thread.
						if (state == 1) {
							//已连接
							doSearch();
						} else {
							handler.post(new Runnable(){
								@Override
								public void run() {
									//弹出提示框
									CmccWifiUtils.showRewriteDialog(HotSearchListActivity.this, getString(R.string.tips), getString(R.string.not_login).replace("$ssid", ssid != null ? ssid : ""), true, getString(R.string.yes), getString(R.string.no), new RetryListener() {
										
										@Override
										public void onRetry() {
											if (!WifiUtils.isConnectedToSsid(HotSearchListActivity.this, ssid)) {
												if (ssid != null) {
													ToastUtil.showShortTip(HotSearchListActivity.this, getString(R.string.cmcc_disconnect_retry).replace("$ssid", ssid));
												}
												return;
											}
											//已连接
											setResult(RESULT_OK, getIntent());
											finish();
										}
										
										@Override
										public void onGiveUp() {
										}
									}).show();
								}
							});
						}
					}
				}
			}.start();
			
		} else if (status == 1) {
			//已连接
			doSearch();
		} else if (status == 0) {
			//无可用网络
			progressDialog = CmccWifiUtils.showRewriteDialog(HotSearchListActivity.this, getString(R.string.tips), getString(R.string.no_available_network), true, getString(R.string.ok), null, null);
			progressDialog.show();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Also dismisses any open dialog after the default Back handling.
		super.onBackPressed();
		  LogUtil2.logInfo("asdfg", "### 返回按钮被点击 ###");
		if(progressDialog !=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Saves the keyword to history, shows the loading dialog on the main thread, sends the
	 * analytics events, resets paging and requests page 1 from the primary host. It can run on the
	 * detection thread, so UI work is posted.
	 */
	private void doSearch() {
		CMCCProviderHelper.addSearchHistory(getContentResolver(), searchKeyword);
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				// Clearing the adapter makes the first page replace the old results instead of
				// being appended to them.
				hotInfoAdapter = null;
				showLoadingDialog();
			}
		});
		//getHotspotsByKeyword自定义事件参数
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("cityName", selectedCity.getCityName());
		map.put("keyword", searchKeyword);
		// Analytics events are sent only when the manager exists.
		if (cmccManager != null) {
			cmccManager.mobclickAgentOnEvent(HotSearchListActivity.this, "getHotspotsByKeyword", map);
			CmccWifiUtils.reportEvent(this, "getHotspotsByKeyword", new String[]{""});
			MobileAgent.onEvent(this, "getHotspotsByKeyword");
		}
		
		// Paging is reset before the query so page 1 is requested and the callback's pageCount
		// checks treat it as a first page.
		pageCount =1;
		currentPage=1;
		listCount=0;
		searchCancelled = false;
		queryHotspots("hotspot.service.example");
	}
	
	
	/**
	 * Cancelling this dialog marks the search as cancelled and cancels the request in progress, so
	 * a late response is ignored.
	 */
	private void showLoadingDialog() {
		try {
			if (!isFinishing()) {

				progressDialog = CmccWifiUtils.createProgressDialog(HotSearchListActivity.this, getString(R.string.tips), getString(R.string.load_text), null, null);
				progressDialog.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(final DialogInterface dialog) {
						searchCancelled = true;
						searchClient.cancelRequest();
					}
				});
				progressDialog.show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sets the host on the shared searchClient, then on a new thread registers the callback and
	 * sends the query for currentPage. A failed response (null header or non-zero code) retries
	 * once on the backup host; a second failure resets the screen on the main thread.
	 */
	private void queryHotspots(final String host) {
		searchClient.setHost(host);
		new Thread() {
			public void run() {
				searchClient.setListener(new EventListener() {
					public void onEvent(final String action, final ResponseHeader responseHeader, final Object response, final Object param, final boolean aMSuccess) {
						if (responseHeader == null || responseHeader.getCode() != 0) {
							if (aMSuccess) {
								CmccWifiUtils.reportPlatformError(HotSearchListActivity.this, host, "queryHotpointInfoByArea.service");
							}
							// Retrying only from the primary host gives exactly one retry: the
							// backup host never matches, so its failure goes to the reset branch.
							if ("hotspot.service.example".equals(host)) {
								queryHotspots("hotspot-backup.service.example");
							} else {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// pageCount is still 1 when the first page fails, so the
										// results are cleared and a toast is shown; a failed later
										// page keeps the rows already loaded and only drops the
										// loading row.
										if (pageCount == 1) {
											//查询热点失败
											currentPage = 1;
											listCount = 0;
											hotInfoAdapter = null;
											showHotInfos(null);
											String failedText = getString(R.string.query_hot_failed);
											String errStr ="";
											// Code 1023 with a non-empty server message shows that
											// message; everything else shows the generic failure
											// text.
											if (responseHeader!= null&&responseHeader.getCode() == 1023 && responseHeader.getErrorMessage()!=null&&responseHeader.getErrorMessage().length()>0){
												errStr =responseHeader.getErrorMessage();
											}else{
												errStr = failedText;
											}
											ToastUtil.showLongTip(HotSearchListActivity.this, errStr);
										}
										if (footerView != null) {
											resultList.removeFooterView(footerView);
											footerView = null;
										}
										if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
											try {
												progressDialog.dismiss();
											} catch (Exception e) {
											}
										}
									}
								});
							}
							return;
						}
						if (response != null) {
							@SuppressWarnings("unchecked")
							final List<HotInfoModule> hotInfos = (List<HotInfoModule>) response;
							// The callback's param carries the paging data, whose total count sets
							// pageCount.
							final ResponsePageModule resPage = (ResponsePageModule) param;
							
							// A cancelled search drops the page; its dialog was already dismissed
							// by the cancel.
							if (!searchCancelled) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (hotInfos.size() > 0) {
											int allResult = resPage.getTotalCount();
											// Rounds the page count up: 45 hits give 45 / 20 = 2
											// with remainder 5, so 3 pages; 40 hits give exactly
											// 2.
											if (allResult % pageSize == 0) {
												pageCount = allResult / pageSize;
											} else {
												pageCount = allResult / pageSize + 1;
											}
											// The loading row is added before the rows, and
											// showHotInfos removes it again if this page is the
											// last one.
											if(footerView==null){
												addFooterView();
											}
											showHotInfos(hotInfos);
											// The total-hits toast is shown only for the first
											// page.
											if (currentPage == 1) {
												//多少条热点信息
												ToastUtil.showLongTip(HotSearchListActivity.this, getString(R.string.search_total).replace("$total", String.valueOf(resPage.getTotalCount())));
											}
											// Dropping focus and hiding the cursor leaves the
											// results on screen; a later touch on the input brings
											// back the cursor and the history.
											keywordInput.clearFocus();
											keywordInput.setCursorVisible(false);
										} else {
											// An empty first page shows the failure layout; an
											// empty later page only drops the loading row.
											if (pageCount == 1) {
												currentPage = 1;
												listCount=0;
												hotInfoAdapter = null;
												showHotInfos(null);
												//没有热点信息
												ToastUtil.showLongTip(HotSearchListActivity.this, getString(R.string.no_hot_info));
												failureLayout.setVisibility(View.VISIBLE);//点击搜索按钮，展示搜索失败界面
											}
											if (footerView != null) {
												resultList.removeFooterView(footerView);
												footerView=null;
												
											}
										}
										
										if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
											try {
												progressDialog.dismiss();
											} catch (Exception e) {
											}
										}
									}
								});
							}
						}
					}
				});
				
				// If the connected SSID has an entry in the manager's organization state cache,
				// the request is sent as a business one, with the phone number from that entry.
				String ssid = WifiUtils.getConnectedSsid(HotSearchListActivity.this);
				String phoneNumber = "";
				boolean businessState = false;
				//是否是政企（政企返回true，非政企返回false）
				GovBusinessStatusModule state = cmccManager.getOrgStateCache().get(ssid);
				if (state != null) {
					businessState = true;
					phoneNumber = state.getPhone_num();
				}
				// The request uses the selected city's pid and cid, the cleaned keyword, and
				// currentPage with pageSize.
				searchClient.queryHotByArea(selectedCity.getPid(), selectedCity.getCid(), searchKeyword, RequestHeaderModule.initRequestHeader(HotSearchListActivity.this, cmccManager.getCmccState().isRoaming(), cmccManager.getMperferce(),ssid, businessState, phoneNumber), currentPage, pageSize);
			};
		}.start();
	}
	
	/**
	 * Only one hotspot detail dialog is kept; a new one dismisses the old one first.
	 */
	Dialog infoDialog;
	public void showInfoDialog(final HotInfoModule hotInfo) {
		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
		}
		infoDialog = DialogUtils2.createHotInfoDialog(this, hotInfo, cityLoader, new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (infoDialog != null && infoDialog.isShowing()) {
					infoDialog.dismiss();
				}
			}
		});
		
		infoDialog.show();
	}
	
	/**
	 * Holds the result rows: setHotInfos replaces the list reference, while appendHotInfos adds
	 * one page to the current list.
	 */
	class HotInfoAdapter extends BaseAdapter {
		private Context context = null;
		private List<HotInfoModule> hotInfos = new ArrayList<HotInfoModule>();
		
		public HotInfoAdapter(final Context context) {
			this.context = context;
		}
		
		public void setHotInfos(final List<HotInfoModule> infos) {
			hotInfos = infos;
			notifyDataSetChanged();
		}
		
		public void appendHotInfos(final List<HotInfoModule> infos) {
			for (HotInfoModule temp : infos) {
				hotInfos.add(temp);
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return hotInfos.size();
		}

		@Override
		public Object getItem(final int position) {
			return hotInfos.get(position);
		}
		
		@Override
		public long getItemId(final int position) {return position;}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final HotInfoModule hotInfo = hotInfos.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.map_list_item, null);
			}
			TextView name = (TextView)convertView.findViewById(R.id.hot_title);
			TextView detailAddress = (TextView)convertView.findViewById(R.id.hot_detail);
			Button viewMap = (Button) convertView.findViewById(R.id.view_map);
			
			// A literal "null" string counts as missing. The name is lower-cased and each match of
			// the lower-cased keyword is wrapped in a coloured font tag, e.g. "Mall" with keyword
			// "ma" shows "mall" with "ma" highlighted, so the whole name shows in lower case.
			if (hotInfo.getName() != null && !hotInfo.getName().equals("null") && hotInfo.getName().length() > 0) {
				String source 		= hotInfo.getName().toLowerCase();  
				String serachTemp 	= searchKeyword.toLowerCase();
				String target		= "<font color=\"#F47F0C\">"+ serachTemp + "</font>";
				String htmlString 	= source.replace(serachTemp, target);
				name.setText(Html.fromHtml(htmlString));
			} else {
				name.setText("");
			}
			
			// The address gets the same highlighting as the name.
			if (hotInfo.getAddress() != null && !hotInfo.getAddress().equals("null") && hotInfo.getAddress().length() > 0) {
				String source 		= hotInfo.getAddress().toLowerCase(); 
				String serachTemp 	= searchKeyword.toLowerCase();
				String target		= "<font color=\"#F47F0C\">"+ serachTemp + "</font>";
				String htmlString 	= source.replace(serachTemp, target);
				detailAddress.setText(Html.fromHtml(htmlString));
			} else {
				detailAddress.setText("");
			}
			
			// Listeners are rebound on every call because a recycled row may have shown a
			// different hotspot before.
			viewMap.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					checkGpsAndShowMap(hotInfo);
				}
			});
			
			convertView.setPadding(CmccWifiUtils.dpToPx(context, 15.0F), CmccWifiUtils.dpToPx(context, 7.0F), 0, CmccWifiUtils.dpToPx(context, 7.0F));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					showInfoDialog(hotInfo);
				}
			});
			
			
			return convertView;
		}
		
	}
	/**
	 * A map needs coordinates and GPS. It is opened only after NetworkLoginHelper reports the
	 * device online; a blocked state closes this activity with RESULT_OK instead.
	 */
	public void checkGpsAndShowMap(final HotInfoModule module) {
		if(module.getLongitude() == null || module.getLatitude() == null){
			ToastUtil.showLongTip(HotSearchListActivity.this,getString(R.string.no_map_info));
			return;
		}
		if(!CmccWifiUtils.isGpsEnabled(this)) {
			CmccWifiUtils.showRewriteDialog(this, getString(R.string.tips), getString(R.string.no_has_gps_device), true, getString(R.string.ok), null, null).show();
		} else {
			
			NetworkLoginHelper loginHelper;
			loginHelper = new NetworkLoginHelper(HotSearchListActivity.this,HotSearchListActivity.this,cmccManager.getFrontGroudWlanStateChangeTool());
			loginHelper.checkAndLogin(cmccManager != null && cmccManager.getCmccState().getmConnState().isConnected(), new NetworkLoginHelper.NetworkCallback(){

				@Override
				public void onOffline() {
				}
				
				@Override
				public void onOnline() {
					// onOnline may be called off the main thread, so the map is opened through
					// handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							openHotMapActivity(module);
						}
					});
				}

				@Override
				public boolean isBlocked() {
					
					HotSearchListActivity.this.setResult(RESULT_OK, getIntent());
					HotSearchListActivity.this.finish();
					return true;
				}
				
			}, cmccManager.getMperferce().judgeRoaming);
			
		}
	}
	/**
	 * Sends the map analytics event, then opens HotMapActivity with the hotspot parcelled in and
	 * isShowSub set to false.
	 */
	private void openHotMapActivity(final HotInfoModule module) {
		//getHotspotsByMap自定义事件参数
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("province", String.valueOf(module.getProvince()));
		map.put("city", String.valueOf(module.getCity()));
		cmccManager.mobclickAgentOnEvent(HotSearchListActivity.this, "getHotspotsByMap", map);
		
		Intent intent = new Intent(HotSearchListActivity.this,HotMapActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowSub", false);
		bundle.putParcelable("hotInfo", module);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * History rows plus a final clear row; the clear row is found by its position, to match the
	 * label appended by loadSearchHistory.
	 */
	class SearchHistoryAdapter extends BaseAdapter {
		private Context context = null;
		List<String> historyItems = new ArrayList<String>();
		
		public SearchHistoryAdapter(final Context context) {
			this.context = context;
		}
		
		public void setHistoryItems(final List<String> items) {
			historyItems = items;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return historyItems.size();
		}

		@Override
		public Object getItem(final int position) {
			return historyItems.get(position);
		}
		
		@Override
		public long getItemId(final int position) {return position;}
		
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final String historyItem = historyItems.get(position);
			TextView item = null;
			// A recycled row is reused as the TextView it was created as.
			if (convertView == null) {
				item = new TextView(context);
			} else {
				item = (TextView) convertView;
			}
			
			item.setTextSize(18);
			item.setText(historyItem);
			// The last row deletes all stored history, then shows an empty result list.
			if (position == historyItems.size() - 1) { //清除历史
				item.setGravity(Gravity.CENTER);
				item.setTextColor(getResources().getColor(R.color.color_808080));
				
				//清除历史事件
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						CMCCProviderHelper.deleteSearchHistory(getContentResolver());
						handler.post(new Runnable() {
							@Override
							public void run() {
								showHotInfos(null);
							}
						});
						
					}
				});
			} else { //搜索历史
				// Tapping a history row puts its text in the input and searches; the cursor is
				// moved to the end afterwards.
				item.setGravity(Gravity.LEFT);
				item.setTextColor(getResources().getColor(R.color.color_4d4d4d));
				item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								keywordInput.setText(historyItem);
								startSearch();
								keywordInput.setSelection(keywordInput.getText().length());
							}
						});
					}
				});
			}
			item.setBackgroundResource(R.drawable.list_selector);
			item.setPadding(CmccWifiUtils.dpToPx(context, 15.0F), CmccWifiUtils.dpToPx(context, 8.0F), CmccWifiUtils.dpToPx(context, 15.0F), CmccWifiUtils.dpToPx(context, 8.0F));
			return item;
		}
		
	}
	
	
	/**
	 * Requests the next page only when nothing is loading, the last row is visible, the row count
	 * still equals listCount, and more pages remain. Example: page 1 of 3 gives 20 rows plus the
	 * loading row, so 21; when row 21 shows, page 2 is requested.
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		if(!loadingMore && totalItemCount != 0){
			if((firstVisibleItem + visibleItemCount) >= totalItemCount && listCount == totalItemCount){//滚动到了最后一个
				if(pageCount > currentPage && resultList != null && resultList.getAdapter() != null && resultList.getAdapter().getCount() > 1){
					loadingMore = true;
					currentPage++;
					queryHotspots("hotspot.service.example");
				}
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
}
