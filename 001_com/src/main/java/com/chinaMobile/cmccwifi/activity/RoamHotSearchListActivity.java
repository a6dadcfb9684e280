/*
 * Searches roaming hotspots abroad by keyword within the country and optional city given in the
 * launching intent, and shows paged results, past keywords or a no-results view on the same
 * screen. A search starts in startSearch, which checks the keyword and the connection and may
 * verify the login on a worker thread. Then searchHotspots resets paging, and queryHotInfo sends
 * the request on another worker thread, falling back to a second host once on failure. Responses
 * arrive through a listener on that thread and are posted via handler to the UI thread, where
 * showResults appends each page to the adapter. Scrolling to the end requests the next page while
 * pages remain. currentPage, totalPages, lastItemCount, loadingMore and footerView are shared
 * between the scroll handler, the response handling and showResults.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.business.IRHotInfoHelper;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.IRHotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.DialogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  国外热点搜索界面
 * 
 */
public class RoamHotSearchListActivity extends BaseActivity implements
		OnScrollListener {
	private long lastTouchTime = 0;
	private CMCCManager cmccManager;
	private String keyword;
	private ListView hotListView;
	private ListView historyListView;
	private EditText keywordEdit;
	private LinearLayout searchFailureLayout;
	private ImageView clearKeywordButton;
	private String countryCode;
	private String countryName;
	private String cityName;

	/**
	 * Static, so the rate text read from the launching intent is shared by every instance of this
	 * screen; the result rows and the detail dialog both print it.
	 */
	private static String rates;
	private IRHotInfoHelper hotInfoService;
	private Dialog tipDialog;
	private HotInfoAdapter hotInfoAdapter;
	private View footerView;
	private int pageSize = 10;// 每页显示条数
	private int currentPage = 1;// 当前页
	private int totalPages = 1; // 总页数
	/**
	 * Row count of hotListView, footer included, recorded at the end of each showResults call;
	 * onScroll only asks for another page when the list's current total equals this value.
	 */
	private int lastItemCount;
	private TextView searchResultText;
	/**
	 * True from the moment onScroll requests a page until showResults runs, so repeated scroll
	 * callbacks during one request fetch nothing more.
	 */
	private boolean loadingMore = false;
	/**
	 * Set when the loading dialog is cancelled; a successful response arriving afterwards is not
	 * shown. searchHotspots resets it to false for each new search.
	 */
	private boolean loadCancelled;
	/**
	 * Set when the login-check progress dialog is cancelled; the detection thread reads it after
	 * the check returns and stops before searching.
	 */
	private boolean cancelled;
	private String ssid;
	/**
	 * The hotspot detail dialog, kept so that opening another item or pressing its button
	 * dismisses the one already shown.
	 */
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil2.logInfo("RoamHotSearchListActivity", "onCreate()");
		// requestWindowFeature must run before setContentView, as the platform rejects feature
		// requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.roam_hot_search_list);

		// Without the manager nothing on this screen can check connection state or build requests,
		// so the activity closes before any view is wired.
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		if (cmccManager == null) {
			finish();
			return;
		}

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves the history or failure view and returns to the results list when
			// results exist and are hidden; only otherwise does it close the screen with the
			// slide-out animation.
			if (hotInfoAdapter != null && hotInfoAdapter.getCount() > 0
					&& hotListView.getVisibility() == View.GONE) {
				hotListView.setVisibility(View.VISIBLE);
				historyListView.setVisibility(View.GONE);
				searchFailureLayout.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);

				return true;
			} else {
				finish();
				overridePendingTransition(R.anim.anim_left_in,
						R.anim.anim_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();

		if (cmccManager == null) {
			finish();
			return;
		}

	}

	protected void onPause() {
		LogUtil2.logInfo("RoamHotSearchListActivity", "onPause");
		try {
			super.onPause();
		
			// keywordEdit is null if onCreate returned early because the manager was missing; any
			// exception while hiding the keyboard is swallowed so the pause completes.
			if (keywordEdit != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Wires the views and listeners, reads the country, city and rates from the launching intent,
	 * and picks the first view: the search history if any is stored, otherwise an empty results
	 * list.
	 */
	private void initViews() {

		ImageView ivRoaming = (ImageView) findViewById(R.id.iv_rate_page);
		ivRoaming.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoamHotSearchListActivity.this,
						RoamingRatesActivity.class);
				intent.putExtra("isRoamOrRates", "rates");
				startActivity(intent);
			}
		});

		Button select_btn = (Button) findViewById(R.id.select_btn);

		keywordEdit = (EditText) findViewById(R.id.keywords);
		hotListView = (ListView) findViewById(R.id.hot_search_list_view);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.title_back);
		historyListView = (ListView) findViewById(R.id.search_history_list_view);
		clearKeywordButton = (ImageView) findViewById(R.id.clear_keyword);
		searchFailureLayout = (LinearLayout) findViewById(R.id.search_failure_layout);

		TextView searchFailureTextView = (TextView) findViewById(R.id.search_failure);
		searchFailureTextView.setText(Html.fromHtml(getString(R.string.search_failure)));

		keywordEdit.setLongClickable(false);
		keywordEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& System.currentTimeMillis()-lastTouchTime<500) {
					lastTouchTime = System.currentTimeMillis();
					return true;
				}
				lastTouchTime = System.currentTimeMillis();
				return false;
				
			}
		});
		
		// The title-bar back button mirrors the Back key: it returns from history to existing
		// results, otherwise finishes; the transition animation is applied in both cases.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hotInfoAdapter != null && hotInfoAdapter.getCount() > 0
						&& hotListView.getVisibility() == View.GONE) {
					hotListView.setVisibility(View.VISIBLE);
					historyListView.setVisibility(View.GONE);
					searchFailureLayout.setVisibility(View.GONE);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(),
							0);
				} else {
					finish();
				}
				overridePendingTransition(R.anim.anim_left_in,
						R.anim.anim_right_out);
			}
		});
		// One helper instance serves every query on this screen; queryHotInfo changes its host and
		// listener before each request, and the loading dialog's cancel calls its cancelRequest.
		hotInfoService = new IRHotInfoHelper("wlan.hotspot.example");

		Intent intent = getIntent();
		countryCode = intent.getStringExtra("countryCode");
		countryName = intent.getStringExtra("countryName");
		cityName = intent.getStringExtra("cityName");
		rates = intent.getStringExtra("rates");

		// Modify GUI
		TextView titleTextView = (TextView) findViewById(R.id.text_topbar);
		// The title shows the city when one was given, falling back to the country name when the
		// city is null or empty.
		if (cityName != null && !"".equals(cityName)) {
			titleTextView.setText(cityName);
		} else {
			titleTextView.setText(countryName);
		}
		searchResultText = (TextView) findViewById(R.id.tv_serach_result);
		// Starting from null makes the first showResults call build and attach a fresh adapter.
		hotInfoAdapter = null;

		// showSearchHistory returns false when no history is stored, and in that case an empty
		// results list is shown instead.
		if (!showSearchHistory()) {
			showResults(null);
		}

		// Clearing the keyword also brings the history list back.
		clearKeywordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				keywordEdit.setCursorVisible(true);
				keywordEdit.setText("");
				showSearchHistory();
			}
		});

		keywordEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is visible only while the field holds at least one character.
				if (s.toString().length() > 0) {
					clearKeywordButton.setVisibility(View.VISIBLE);
				} else {
					clearKeywordButton.setVisibility(View.GONE);
				}
			}
		});

		// Both the search and done keyboard actions hide the keyboard and run the search;
		// returning true consumes every editor action, including other ones.
		keywordEdit.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
					startSearch();
					break;
				case EditorInfo.IME_ACTION_DONE:
					imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
					startSearch();
					break;
				}
				return true;
			}
		});

		keywordEdit.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter key events are consumed so the field never inserts a line break; the
				// search runs only through the editor action or the button.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		// Touching the field restores the cursor and brings back the history list; returning false
		// lets the field still take focus and open the keyboard.
		keywordEdit.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				keywordEdit.setCursorVisible(true);
				showSearchHistory();
				return false;
			}
		});

		// Guards against repeated taps: until a second has passed since the last ACTION_UP that
		// got through, touches are consumed and the click listener never fires. Example: an
		// accepted release at 5000 ms blocks touches until 6000 ms.
		select_btn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (lastClickTime == 0
						|| System.currentTimeMillis() - lastClickTime >= 1000) {
					if (MotionEvent.ACTION_UP == event.getAction()) {
						lastClickTime = System.currentTimeMillis();
					}
					return false;
				}
				return true;
			}
		});

		select_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
				startSearch();
			}
		});

		keywordEdit.requestFocus();

		hotListView.setOnScrollListener(this);
	}

	/**
	 * Time in milliseconds of the last accepted select-button release; 0 until the first one.
	 */
	private long lastClickTime = 0;

	/**
	 * Shows the results list and either appends a page of items or, when items is null, empties
	 * the list and drops the footer. Callers set hotInfoAdapter to null beforehand when a new
	 * search should start from a new adapter.
	 */
	private void showResults(List<IRHotInfoModule> items) {
		hotListView.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.GONE);
		searchFailureLayout.setVisibility(View.GONE);

		if (hotInfoAdapter == null) {
			hotInfoAdapter = new HotInfoAdapter(this);
			hotListView.setSelector(R.drawable.list_selector);
			hotListView.setAdapter(hotInfoAdapter);
			hotListView.setVerticalFadingEdgeEnabled(false);
		}

		if (items != null) {
			hotInfoAdapter.appendItems(items);
		} else {
			hotInfoAdapter.setItems(new ArrayList<IRHotInfoModule>());
			if (footerView != null) {
				hotListView.removeFooterView(footerView);
				footerView = null;
			}
		}
		// Recorded after the append so onScroll can tell the list has grown to include the new
		// page.
		lastItemCount = hotListView.getCount();// 记录上次总个数
		// On the last page there is nothing more to load, so the loading footer is removed.
		// Example: totalPages 3 and currentPage 3 remove it; currentPage 2 keeps it.
		if (totalPages == currentPage) {
			if (footerView != null) {
				hotListView.removeFooterView(footerView);
				footerView = null;
			}
		}
		// Clears the flag set by onScroll, allowing the next page request.
		loadingMore = false;
	}

	/**
	 * Shows stored search keywords in place of the results and returns true; when none are stored
	 * it only hides the failure view and returns false.
	 */
	private boolean showSearchHistory() {
		searchFailureLayout.setVisibility(View.GONE);
		List<String> keywords = CMCCProviderHelper.getAllIRSearchHistory(getContentResolver());
		if (keywords != null && keywords.size() > 0) {
			historyListView.setVisibility(View.VISIBLE);
			historyListView.setVerticalFadingEdgeEnabled(false);
			hotListView.setVisibility(View.GONE);

			searchResultText.setVisibility(View.GONE);
			// The clear-history label is appended as the last row; HistoryAdapter treats the final
			// position as that command rather than as a keyword.
			keywords.add(getString(R.string.clear_search_history));

			final HistoryAdapter historyAdapter = new HistoryAdapter(this);
			historyAdapter.setKeywords(keywords);
			historyListView.setAdapter(historyAdapter);

			return true;
		}
		return false;
	}
	
	/**
	 * Inflates the loading row shown under the results while more pages remain; footerView stays
	 * non-null until the footer is removed, which is how the other methods know it is attached.
	 */
	protected void addFooter() {
		LayoutInflater inflater = LayoutInflater.from(this);
		footerView = inflater.inflate(R.layout.footer, null);
		hotListView.addFooterView(footerView);
	}

	/**
	 * Created on the UI thread along with the activity, so Runnables posted from the worker
	 * threads below run on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Validates the keyword, then branches on the connection status: one code runs a login check
	 * on a worker thread before searching, one searches at once, and one only shows a no-network
	 * tip.
	 */
	private void startSearch() {
		// A blank or whitespace-only keyword shows a tip instead of searching; any earlier tip
		// still open is dismissed first so dialogs don't stack.
		if (keywordEdit.getText().toString().trim().length() < 1) {
			if (tipDialog != null && tipDialog.isShowing()) {
				tipDialog.dismiss();
			}

			// 提示
			tipDialog = CmccWifiUtils.createTipDialog(RoamHotSearchListActivity.this,
					getString(R.string.tips),
					getString(R.string.not_keywords), true,
					getString(R.string.ok), null, null);
			tipDialog.show();

			// 获得焦点
			keywordEdit.requestFocus();
			return;
		} else {
			keyword = keywordEdit.getText().toString().trim();
			// Percent signs are stripped from the keyword. Example: "a%b" becomes "ab" and is
			// searched, while "%%" becomes empty and shows a tip.
			if (keyword.contains("%")) {
				if (tipDialog != null && tipDialog.isShowing()) {
					tipDialog.dismiss();
				}

				keyword = keyword.replace("%", "");
				if (keyword.length() == 0) {
					// 提示
					tipDialog = CmccWifiUtils.createTipDialog(RoamHotSearchListActivity.this,
							getString(R.string.tips),
							getString(R.string.not_baifenhao_input), true,
							getString(R.string.ok), null, null);
					tipDialog.show();
					// 获得焦点
					keywordEdit.requestFocus();
					return;
				}
			}

			// The connected flag passed in is false when the manager or its state is null.
			int errorCode = WifiUtils.getConnectionStatus(
					RoamHotSearchListActivity.this,
					cmccManager != null
							&& cmccManager.getCmccState() != null ? cmccManager
							.getCmccState().getmConnState().isConnected()
							: false);
			if (errorCode == -1) {

				ssid = WifiUtils.getConnectedSsid(RoamHotSearchListActivity.this);
				// Reset for this check; the progress dialog's cancel listener sets it.
				cancelled = false;

				if (!isFinishing()) {
					tipDialog = CmccWifiUtils.createProgressDialog(RoamHotSearchListActivity.this,
							getString(R.string.tips),
							getString(R.string.detect_cmcc), null, null);
					tipDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									cancelled = true;
								}
							});
					tipDialog.show();
				}

				// The login state is checked off the UI thread, and its result decides between
				// searching and asking the user.
				new Thread() {
					public void run() {
						final int state = new LoginStateDetector()
								.getLoginState();

						// The progress dialog is dismissed on the UI thread whatever the outcome;
						// isFinishing guards against touching a window that is going away.
						handler.post(new Runnable() {
							public void run() {
								if (!isFinishing() && tipDialog != null
										&& tipDialog.isShowing()) {
									try {
										tipDialog.dismiss();
									} catch (Exception e) {
									}
								}
							}
						});

						// A cancelled check stops here, so no search runs and no login prompt
						// appears.
						if (cancelled) {
							return;
						}

						// A state of 1 continues with the search on this worker thread;
						// searchHotspots posts its own UI work to the handler.
						if (state == 1) {
							searchHotspots();
						} else {
							// Any other state shows a yes/no prompt with the current SSID put in
							// place of $ssid.
							handler.post(new Runnable() {
								public void run() {
									if (!isFinishing() && tipDialog != null
											&& tipDialog.isShowing()) {
										tipDialog.dismiss();
									}

									CmccWifiUtils
											.createTipDialog(
													RoamHotSearchListActivity.this,
													getString(R.string.tips),
													getString(
															R.string.not_login)
															.replace(
																	"$ssid",
																	ssid),
													true,
													getString(R.string.yes),
													getString(R.string.no),
													new RetryListener() {

														@Override
														public void onRetry() {
															// On retry, if the device is no longer on the same
															// SSID a toast says so and the screen stays; if it
															// still is, the screen returns RESULT_OK with its
															// launching intent and closes.
															if (!WifiUtils
																	.isConnectedToSsid(
																			RoamHotSearchListActivity.this,
																			ssid)) {

																if (ssid != null) {
																	ToastUtil
																			.showLongTip(
																					RoamHotSearchListActivity.this,
																					getString(
																							R.string.cmcc_disconnect_retry)
																							.replace(
																									"$ssid",
																									ssid));
																}
															} else {
																setResult(
																		RESULT_OK,
																		getIntent());
																finish();
															}
														}

														@Override
														public void onGiveUp() {

														}
													}).show();
								}
							});
						}
					}
				}.start();
			} else if (errorCode == 1) {
				// This status searches directly, on the UI thread.
				searchHotspots();
			} else if (errorCode == 0) {
				tipDialog = CmccWifiUtils.createTipDialog(RoamHotSearchListActivity.this,
						getString(R.string.tips),
						getString(R.string.no_available_network), true,
						getString(R.string.ok), null, null);
				tipDialog.show();
				return;
			}
		}
	}

	/**
	 * Starts a fresh search for keyword: saves it to history, shows the loading dialog, logs the
	 * event, resets paging to page 1 of 1 and queries the first host. It may be called from a
	 * worker thread, so UI changes are posted.
	 */
	private void searchHotspots() {
		CMCCProviderHelper.addSearchRoamHistory(getContentResolver(), keyword);
		// Clearing the adapter here makes the next showResults build a new one, so results of an
		// earlier search are not appended to.
		handler.post(new Runnable() {
			public void run() {
				hotInfoAdapter = null;
				showLoadingDialog();
			}
		});

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("keyword", keyword);
		if (cmccManager != null) {
			cmccManager.mobclickAgentOnEvent(RoamHotSearchListActivity.this, "getHotspotsByKeyword", map);
			// 事件统计
			CmccWifiUtils.reportEvent(this, "getHotspotsByKeyword",
					new String[] { "" });
		}

		// Paging restarts for every search; leaving these values would make onScroll and the
		// result handling act on the previous search's page counts.
		totalPages = 1;
		currentPage = 1;
		lastItemCount = 0;
		loadCancelled = false;

		queryHotInfo("wlan.hotspot.example");
	}

	/**
	 * Shows a cancellable loading dialog; cancelling marks the load cancelled and asks the helper
	 * to cancel its request. Errors while building or showing the dialog are ignored.
	 */
	private void showLoadingDialog() {
		try {
			if (!isFinishing()) {
				tipDialog = CmccWifiUtils.createProgressDialog(RoamHotSearchListActivity.this,
						getString(R.string.tips),
						getString(R.string.load_text), null, null);
				tipDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								loadCancelled = true;
								hotInfoService.cancelRequest();
							}
						});
				tipDialog.show();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Requests page currentPage of pageSize items on a worker thread. The listener set each time
	 * replaces the one from the previous query, and all its UI work is posted to the handler. On a
	 * failed response from the first host the same page is retried once on the second host; a
	 * failure there ends the request.
	 */
	private void queryHotInfo(final String host) {
		hotInfoService.setHost(host);
		new Thread() {
			public void run() {
				hotInfoService.setListener(new EventListener() {
					public void onEvent(String eventId,
							final ResponseHeader header, final Object data,
							final Object param, final boolean isWifiError) {
						// A missing header or a non-zero code counts as failure; a Wi-Fi-level
						// failure is also reported along with the host that failed.
						if (header == null || header.getCode() != 0) {
							if (isWifiError) {
								CmccWifiUtils.reportPlatformError(RoamHotSearchListActivity.this, host,
										"queryIRHotpointInfo.service");
							}

							if ("wlan.hotspot.example".equals(host)) {
								queryHotInfo("admin.roaming.example");
							} else {
								handler.post(new Runnable() {
									public void run() {
										// totalPages is still 1 when the first page of a search
										// fails, so the list is reset and an error toast shown; on
										// a later page only the footer and dialog are cleared.
										if (totalPages == 1) {
											currentPage = 1;
											lastItemCount = 0;
											hotInfoAdapter = null;
											showResults(null);

											// 提示
											String msg = getString(R.string.query_hot_failed);
											// Code 1023 with a non-empty server message shows that
											// message instead of the default text.
											if (header != null
													&& header.getCode() == 1023
													&& header.getErrorMessage() != null
													&& header.getErrorMessage()
															.length() > 0) {
												msg = header.getErrorMessage();
											}
											ToastUtil.showLongTip(RoamHotSearchListActivity.this, msg);
										}
										if (footerView != null) {
											hotListView
													.removeFooterView(footerView);
											footerView = null;
										}
										if (!isFinishing() && tipDialog != null
												&& tipDialog.isShowing()) {
											try {
												tipDialog.dismiss();
											} catch (Exception ex) {
											}
										}
									}
								});
							}
						} else if (data != null) {
							// The helper passes the page of items as data and the paging info as
							// param.
							final List<IRHotInfoModule> items = (List<IRHotInfoModule>) data;
							final ResponsePageModule pm = (ResponsePageModule) param;
							if (!loadCancelled) {
								handler.post(new Runnable() {
									public void run() {
										if (items.size() > 0) {
											int totalCount = pm.getTotalCount();
											// Rounds up to whole pages. Example: 23 results at 10
											// per page give 23 % 10 = 3, so 23 / 10 + 1 = 3 pages;
											// 20 results give exactly 2.
											if (totalCount % pageSize == 0) {
												totalPages = totalCount
														/ pageSize;
											} else {
												totalPages = totalCount
														/ pageSize + 1;
											}

											// The footer is attached before showResults, which on
											// a new search sets the adapter, and showResults
											// removes it again when this is the last page.
											if (footerView == null) {
												addFooter();
											}
											showResults(items);
											// The total count is announced only for the first page
											// of a search.
											if (currentPage == 1) {
												// 提示
												ToastUtil.showLongTip(RoamHotSearchListActivity.this,
														getString(R.string.search_total).replace(
																"$total",
																String.valueOf(pm.getTotalCount())));

												searchResultText.setVisibility(View.VISIBLE);
												searchResultText.setText(getString(R.string.search_total).replace(
														"$total",
														String.valueOf(pm.getTotalCount())));

											}

											// Dropping focus and the cursor leaves the results in
											// view; touching the field brings the cursor back
											// along with the history.
											keywordEdit.clearFocus();
											keywordEdit.setCursorVisible(false);

										} else {
											// An empty first page shows the no-results layout; an
											// empty later page only drops the footer.
											if (totalPages == 1) {
												currentPage = 1;
												lastItemCount = 0;
												hotInfoAdapter = null;
												showResults(null);

												// 提示
												ToastUtil
														.showLongTip(
																RoamHotSearchListActivity.this,
																getString(R.string.no_hot_info));

												searchResultText
														.setVisibility(View.GONE);

												searchFailureLayout
														.setVisibility(View.VISIBLE);
											}
											if (footerView != null) {
												hotListView
														.removeFooterView(footerView);
												footerView = null;
											}
										}
										if (!isFinishing() && tipDialog != null
												&& tipDialog.isShowing()) {
											try {
												tipDialog.dismiss();
											} catch (Exception ex) {
											}
										}
									}
								});
							}
						}
					}
				});

				// The SSID is read again here because this may run well after startSearch, and it
				// keys the organisation cache.
				String ssid = WifiUtils.getConnectedSsid(RoamHotSearchListActivity.this);

				boolean openOrg = false;
				String phoneNum = "";
				// When the cache has an entry for this SSID, its phone number is sent and openOrg
				// is set; otherwise an empty number and false are sent.
				GovBusinessStatusModule gbsm = cmccManager.getOrgStateCache().get(ssid);
				if (gbsm != null) {
					phoneNum = gbsm.getPhone_num();
					openOrg = true;
				}

				RequestHeaderModule rhm = RequestHeaderModule
						.initRequestHeader(RoamHotSearchListActivity.this, cmccManager.getCmccState()
								.isRoaming(), cmccManager.getMperferce(), ssid,
								openOrg, phoneNum);
				// currentPage and pageSize select the slice; countryCode and cityName come from
				// the launching intent.
				hotInfoService.queryIRHotInfo(rhm, currentPage, pageSize,
						1,
						keyword, countryCode, cityName);
			}
		}.start();
	}

	/**
	 * Holds the accumulated results of the current search, page after page; each row opens the
	 * detail dialog.
	 */
	class HotInfoAdapter extends BaseAdapter {
		private Context context = null;
		private List<IRHotInfoModule> items = new ArrayList<IRHotInfoModule>();

		public HotInfoAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Replaces the list by reference, so the caller's list becomes the adapter's store.
		 */
		public void setItems(List<IRHotInfoModule> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		/**
		 * Adds a page to the end of the current list; showResults calls this only when items is
		 * non-null.
		 */
		public void appendItems(List<IRHotInfoModule> items) {
			for (IRHotInfoModule item : items) {
				this.items.add(item);
			}
			notifyDataSetChanged();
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

		/**
		 * Rows are reused, so every field and the click listener are set again on each call and a
		 * recycled row never keeps another item's data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final IRHotInfoModule item = items.get(position);
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(context);
				convertView = li.inflate(R.layout.rs_list_item, null);
			}

			TextView hotTitle = (TextView) convertView
					.findViewById(R.id.hot_title);
			TextView hotDetail = (TextView) convertView
					.findViewById(R.id.hot_detail);
			TextView hotDistance = (TextView) convertView
					.findViewById(R.id.hot_distance);
			TextView hotRates = (TextView) convertView
					.findViewById(R.id.hot_rates);
			// Matching is done on lowercased text, so the whole title is shown in lowercase with
			// the keyword wrapped in a colour tag. A value of null, the text "null", or an empty
			// string clears the title.
			if (item.getLocationName() != null
					&& !item.getLocationName().equals("null")
					&& item.getLocationName().length() > 0) {
				// Example: the name "Airport Hotspot" with keyword "Hot" becomes "airport <font
				// ...>hot</font>spot", and every lowercased match is wrapped.
				hotTitle.setText(Html.fromHtml(item.getLocationName()
						.toLowerCase().replace(
								keyword.toLowerCase(),
								"<font color=\"#F47F0C\">"
										+ keyword.toLowerCase() + "</font>")));
			} else {
				hotTitle.setText("");
			}

			if (item.getAddress1() != null
					&& !item.getAddress1().equals("null")
					&& item.getAddress1().length() > 0) {
				hotDetail.setText(Html.fromHtml(item.getAddress1().toLowerCase()
						.replace(
								keyword.toLowerCase(),
								"<font color=\"#F47F0C\">"
										+ keyword.toLowerCase() + "</font>")));
			} else {
				hotDetail.setText("");
			}

			// The SSID row is hidden when the item has none.
			if (item.getSsid() != null) {
				hotDistance.setVisibility(View.VISIBLE);
				hotDistance.setText(item.getSsid());
			} else {
				hotDistance.setVisibility(View.GONE);
			}

			// The provider ID and the shared rates text are joined with a tab.
			hotRates.setText(item.getProviderID() + "\t  "+rates);
			
			convertView.setPadding(CmccWifiUtils.dpToPx(context, 15),
					CmccWifiUtils.dpToPx(context, 7),
					0,
					CmccWifiUtils.dpToPx(context, 7));

			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					showHotInfoDetail(item);
				}
			});
			return convertView;
		}
	}

	/**
	 * Dismisses any open detail dialog before building a new one for item, so only one is shown at
	 * a time; the dialog's button dismisses it.
	 */
	public void showHotInfoDetail(IRHotInfoModule item) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = DialogUtils2.createHotInfoDialog(RoamHotSearchListActivity.this, item,
				countryName, cityName, rates, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		dialog.show();

	}

	/**
	 * Lists stored search keywords, with the last entry acting as the clear-history command.
	 */
	class HistoryAdapter extends BaseAdapter {
		private Context context = null;
		List<String> keywords = new ArrayList<String>();

		public HistoryAdapter(Context context) {
			this.context = context;
		}

		public void setKeywords(List<String> keywords) {
			this.keywords = keywords;
			notifyDataSetChanged();
		}

		public int getCount() {
			return keywords.size();
		}

		public Object getItem(int position) {
			return keywords.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the TextView when given one; gravity, colour and click listener are set in both
		 * branches so a recycled row never keeps its other role.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final String keyword = keywords.get(position);
			TextView textView = null;
			if (convertView == null) {
				textView = new TextView(context);
			} else {
				textView = (TextView) convertView;
			}

			textView.setTextSize(18);

			textView.setText(keyword);
			if (position == keywords.size() - 1) {
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(getResources().getColor(
						R.color.color_808080));
				textView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Deleting the history then shows an empty results list in its place.
						CMCCProviderHelper.deleteSearchIRHistory(getContentResolver());

						handler.post(new Runnable() {
							public void run() {
								showResults(null);
							}
						});
					}
				});
			} else {
				textView.setGravity(Gravity.LEFT);
				textView.setTextColor(getResources().getColor(
						R.color.color_4d4d4d));
				textView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						handler.post(new Runnable() {
							public void run() {
								// Tapping a keyword puts it in the field and searches; the cursor
								// is then moved to the end of the text.
								keywordEdit.setText(keyword);
								startSearch();
								keywordEdit.setSelection(keywordEdit.getText()
										.length());
							}
						});
					}
				});
			}
			textView.setBackgroundResource(R.drawable.list_selector);

			textView.setPadding(CmccWifiUtils.dpToPx(context, 15),
					CmccWifiUtils.dpToPx(context, 8), CmccWifiUtils.dpToPx(context, 15),
					CmccWifiUtils.dpToPx(context, 8));

			return textView;
		}
	}

	/**
	 * Loads the next page when the last row comes into view, no load is running, the list has not
	 * changed size since the last showResults and pages remain. Example: 10 rows plus the footer
	 * give a total of 11; when first visible 4 plus 7 visible reach 11 with currentPage 1 of 3,
	 * page 2 is requested.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 是否正在加载中
		if (!loadingMore) {
			// 判断总数、视图可见数
			if (totalItemCount == 0) {
			} else {
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& lastItemCount == totalItemCount && totalPages > currentPage) {
					// Loading also requires an adapter with more than one row.
					if (hotListView != null 
							&& hotListView.getAdapter() != null
							&& hotListView.getAdapter().getCount() > 1) {
						// Set before the request so further scroll callbacks do nothing until
						// showResults clears it.
						loadingMore = true;
						currentPage++;
						queryHotInfo("wlan.hotspot.example");
					}
				}
			}
		}
	}

	/**
	 * Scroll state changes are not used; paging is driven by onScroll alone.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
