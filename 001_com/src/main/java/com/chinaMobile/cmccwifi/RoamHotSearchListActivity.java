/*
 * Lets the user search roaming hotspot listings by keyword for a country or city passed in the
 * launching intent, with stored search history, paged results and a per-item detail dialog. A
 * search starts in queryMethod, which checks the keyword and the network, may run a login-state
 * check on a worker thread, and then calls startQuery. startQuery saves the keyword to history,
 * resets paging and calls doQuery, whose worker thread asks hotInfoHelper for one page and retries
 * once on the fallback host. Results come back through a callback that posts all view changes to
 * mHandler, where setHotSearchListView appends rows and manages the loading footer. onScroll
 * requests the next page, so page, pageCount, itemCount, isLoading, footer and dialog are shared
 * between the UI thread and these steps.
 */
package com.chinamobile.cmccwifi;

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

import com.chinamobile.cmccwifi.business.AuthenPortalForCheck;
import com.chinamobile.cmccwifi.business.IRHotInfoHelper;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.IRHotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.datamodule.RoamCityModule;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.DialogUtils;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnScrollListener so that scrolling to the end of the results list loads the next
 * page.
 */
public class RoamHotSearchListActivity extends BaseActivity implements
		OnScrollListener {

	private final static String TAG = "RoamHotSearchListActivity";
	private EditText keyword;
	private ListView hotSearchListView;
	private ListView searchHistoryListView;
	private Button selectBtn;
	private String keywordText;
	private IRHotListAdapter hotSearchListAdapter;
	private TextView tv_serach_result;
	/**
	 * Page size sent with each request and used to turn the server's total into pageCount, e.g. a
	 * total of 25 with 10 per page gives 3 pages.
	 */
	private int count = 10;
	/**
	 * One-based number of the last requested page; onScroll increments it before asking for more.
	 */
	private int page = 1;
	/**
	 * Total page count from the last successful response; when it equals page, the loading footer
	 * is removed.
	 */
	private int pageCount = 1;
	/**
	 * Row count of the results list after its last update, footer included; onScroll compares it
	 * with totalItemCount so a new page is requested only after the list reflects the previous
	 * response.
	 */
	private int itemCount;
	/**
	 * Set by onScroll when it requests a page and cleared by setHotSearchListView, so repeated
	 * scroll callbacks do not send duplicate requests.
	 */
	private boolean isLoading = false;
	private ImageView iv_rate_page;

	private IRHotInfoHelper hotInfoHelper;

	private String countryCode;
	private String countryName;
	private String cityName;
	/**
	 * Rate text from the intent's "rates" extra, shown in every result row and in the detail
	 * dialog.
	 */
	private static String rate;

	private CMCCManager mCMCCManager;
	private boolean isUseUmeng;

	/**
	 * Set when the loading dialog is cancelled; the query callback then drops successful results
	 * instead of showing them.
	 */
	private boolean isCancel;
	private Dialog dialog;
	/**
	 * Created with the activity on the main thread, so Runnables posted here run there; worker
	 * threads route all view changes through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};
	private LinearLayout title_back;
	/**
	 * Time of the last accepted tap on the search button; touches within 1000 ms of it are
	 * swallowed.
	 */
	private long lastSelectBtnClickTime = 0;
	private View footer;
	private ImageView clearKeywords;
	private LinearLayout search_failure_layout;

	Dialog detailDialog;

	private long lastTouchTime = 0;
	private RoamCityModule cityModule;

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		RunLogCat.i(TAG, "onCreate()");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.roam_hot_search_list);
		mCMCCManager = ((CMCCApplication) getApplication())
				.getCMCCManager();

		// Without the manager the activity closes before init, so the listeners and queries that
		// use it are never set up.
		if (mCMCCManager == null) {
			finish();
			return;
		}

		init();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first returns from the history or failure view to results already loaded, hiding
		// the keyboard; with no results showing it closes the screen with a slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != hotSearchListAdapter
					&& hotSearchListAdapter.getCount() > 0
					&& hotSearchListView.getVisibility() == View.GONE) {

				hotSearchListView.setVisibility(View.VISIBLE);
				searchHistoryListView.setVisibility(View.GONE);
				search_failure_layout.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);

				return true;
			} else {
				finish();
				overridePendingTransition(R.anim.anim_left_in,
						R.anim.anim_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mCMCCManager == null) {
			finish();
		} else {

			if (mCMCCManager != null) {
				// Analytics lifecycle calls run only when the stored preference is "1"; onPause
				// reads the same flag.
				isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng) ? true
						: false;
			}

			if (isUseUmeng)
				MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		RunLogCat.i(TAG, "onPause");
		// Any exception during pausing is swallowed so the pause always completes.
		try {
			super.onPause();
			if (keyword != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
			}

			if (isUseUmeng)
				MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Binds the views, wires every listener, reads the country, city and rate extras, and shows
	 * either stored history or an empty results list.
	 */
	private void init() {

		iv_rate_page = (ImageView) findViewById(R.id.iv_rate_page);
		iv_rate_page.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoamHotSearchListActivity.this,
						RoamingRatesActivity.class);
				intent.putExtra("isRoamOrRates", "rates");
				startActivity(intent);

			}
		});

		selectBtn = (Button) findViewById(R.id.select_btn);
		keyword = (EditText) findViewById(R.id.keywords);
		hotSearchListView = (ListView) findViewById(R.id.hot_search_list_view);

		title_back = (LinearLayout) findViewById(R.id.title_back);
		searchHistoryListView = (ListView) findViewById(R.id.search_history_list_view);
		clearKeywords = (ImageView) findViewById(R.id.clear_keyword);

		search_failure_layout = (LinearLayout) findViewById(R.id.search_failure_layout);
		TextView tv_seach_failure = (TextView) findViewById(R.id.search_failure);
		tv_seach_failure
				.setText(Html.fromHtml(getString(R.string.search_failure)));

		keyword.setLongClickable(false);

		// A second ACTION_DOWN within 500 ms of the previous touch is consumed, blocking double
		// taps in the keyword field.
		keyword.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& (System.currentTimeMillis() - lastTouchTime) < 500) {// double click
					lastTouchTime = (long) System.currentTimeMillis();
					return true;
				} else {
					lastTouchTime = (long) System.currentTimeMillis();
					return false;
				}
			}
		});

		// Mirrors the back key: returns to hidden results if any exist, otherwise finishes; the
		// slide animation is applied in both cases.
		title_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != hotSearchListAdapter
						&& hotSearchListAdapter.getCount() > 0
						&& hotSearchListView.getVisibility() == View.GONE) {

					hotSearchListView.setVisibility(View.VISIBLE);
					searchHistoryListView.setVisibility(View.GONE);
					search_failure_layout.setVisibility(View.GONE);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
				} else {
					finish();
				}

				overridePendingTransition(R.anim.anim_left_in,
						R.anim.anim_right_out);
			}
		});

		// The helper starts on the primary host; doQuery sets the host again before every request.
		hotInfoHelper = new IRHotInfoHelper("primary.example");
		Intent intent = getIntent();
		countryCode = intent.getStringExtra("countryCode");
		countryName = intent.getStringExtra("countryName");
		cityName = intent.getStringExtra("cityName");
		rate = intent.getStringExtra("rates");
		TextView text_topbar = (TextView) findViewById(R.id.text_topbar);

		// The title bar shows the city when one was given, otherwise the country.
		if (cityName != null && !"".equals(cityName)) {
			text_topbar.setText(cityName);
		} else {
			text_topbar.setText(countryName);
		}

		tv_serach_result = (TextView) findViewById(R.id.tv_serach_result);
		hotSearchListAdapter = null;
		// When no search history exists, an empty results list is shown instead so the screen is
		// not blank.
		if (!loadSearchHistory()) {
			setHotSearchListView(null);
		}

		clearKeywords.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyword.setCursorVisible(true);
				keyword.setText("");
				loadSearchHistory();
			}
		});

		// Shows the clear icon only while the field holds text.
		keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.toString().length() > 0) {
					clearKeywords.setVisibility(View.VISIBLE);
				} else {
					clearKeywords.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Both the search and done keyboard actions hide the keyboard and search; returning true
		// consumes every action.
		keyword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
					queryMethod();
					break;
				case EditorInfo.IME_ACTION_DONE:
					imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
					queryMethod();
					break;
				}
				// 让 onEditorAction 返回 true 屏蔽 Enter 键
				return true;

			}
		});

		keyword.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter is consumed so it adds no newline, and
				// searches start only through the editor action.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		// Touching the field shows the cursor and reloads history, which replaces the results view
		// when history exists; returning false lets normal focus and cursor handling continue.
		keyword.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				keyword.setCursorVisible(true);
				loadSearchHistory();

				return false;
			}

		});

		// Debounces the button: the time is recorded on ACTION_UP, and every touch event until
		// 1000 ms later is consumed so onClick cannot fire; e.g. a tap at 0 ms searches, one at
		// 600 ms is ignored, one at 1200 ms searches.
		selectBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (lastSelectBtnClickTime == 0
						|| (System.currentTimeMillis() - lastSelectBtnClickTime) >= 1000) {

					int action = event.getAction();

					if (MotionEvent.ACTION_UP == action) {
						// 点击按钮
						lastSelectBtnClickTime = (long) System
								.currentTimeMillis();
					}

					return false;
				}

				return true;
			}
		});

		selectBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);

				queryMethod();
			}
		});

		keyword.requestFocus();

		hotSearchListView.setOnScrollListener(this);

	}

	/**
	 * Shows the results list and creates its adapter on first use; a non-null list is appended as
	 * the next page, while null empties the list and drops the footer.
	 */
	private void setHotSearchListView(List<IRHotInfoModule> newItemList) {

		hotSearchListView.setVisibility(View.VISIBLE);
		searchHistoryListView.setVisibility(View.GONE);
		search_failure_layout.setVisibility(View.GONE);
		// startQuery sets the adapter to null, so each new search starts from a fresh, empty
		// adapter.
		if (null == hotSearchListAdapter) {
			hotSearchListAdapter = new IRHotListAdapter(this);
			hotSearchListView.setSelector(R.drawable.list_selector);

			hotSearchListView.setAdapter(hotSearchListAdapter);

			hotSearchListView.setVerticalFadingEdgeEnabled(false);
		}

		if (null != newItemList) {
			hotSearchListAdapter.addListitem(newItemList);
		} else {
			hotSearchListAdapter.setListitem(new ArrayList<IRHotInfoModule>());
			if (footer != null) {
				hotSearchListView.removeFooterView(footer);
				footer = null;
			}
		}

		// Records the row count, footer included, that onScroll uses to detect the end of the
		// list; on the last page the footer goes, e.g. page 3 of 3.
		itemCount = hotSearchListView.getCount();
		if (pageCount == page && footer != null) {
			hotSearchListView.removeFooterView(footer);
			footer = null;
		}

		// Clearing the flag here lets onScroll request another page once the new rows are on
		// screen.
		isLoading = false;

	}

	/**
	 * Returns true only when stored history exists; it then shows the history list with an extra
	 * last row whose tap clears history, and hides the results list and result count. With no
	 * history, only the failure layout is hidden.
	 */
	private boolean loadSearchHistory() {

		boolean isSuccess = false;

		search_failure_layout.setVisibility(View.GONE);

		List<String> listStrings = CMCCProviderHelper
				.getAllIRSearchHistory(getContentResolver());
		if (listStrings != null && listStrings.size() > 0) {
			isSuccess = true;

			searchHistoryListView.setVisibility(View.VISIBLE);
			searchHistoryListView.setVerticalFadingEdgeEnabled(false);

			hotSearchListView.setVisibility(View.GONE);

			tv_serach_result.setVisibility(View.GONE);

			listStrings.add(getString(R.string.clear_search_history));

			SearchHistoryAdapter adapter = new SearchHistoryAdapter(this);
			adapter.setList(listStrings);
			searchHistoryListView.setAdapter(adapter);
		}

		return isSuccess;
	}

	/**
	 * Inflates a new footer each call; callers check that footer is null first so only one is
	 * attached.
	 */
	protected void addFooter() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		footer = mLayoutInflater.inflate(R.layout.footer, null);
		hotSearchListView.addFooterView(footer);
	}

	/**
	 * Rejects an empty or all-whitespace keyword with a dialog, and strips '%' characters; e.g.
	 * "50%" searches for "50", while "%%" becomes empty and is rejected with its own dialog.
	 */
	private void queryMethod() {

		if (keyword.getText().toString() == null
				|| keyword.getText().toString().trim().length() < 1) { // 没有输入搜索关键字
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			dialog = Utils.createDialogWithChoice(this,
					getString(R.string.tips),
					getString(R.string.not_keywords), true,
					getString(R.string.ok), null, null);
			dialog.show();

			keyword.requestFocus();
			return;
		} else {

			keywordText = keyword.getText().toString().trim();
			if ((keywordText.indexOf("%")) != -1) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				keywordText = keywordText.replace("%", "");
				if (keywordText.length() == 0) {
					dialog = Utils.createDialogWithChoice(this,
							getString(R.string.tips),
							getString(R.string.not_baifenhao_input), true,
							getString(R.string.ok), null, null);
					dialog.show();

					keyword.requestFocus();
					return;
				}
			}
		}

		// The connection flag from the manager's state is passed to the network check; results -1,
		// 1 and 0 each take a branch below, and any other value does nothing.
		boolean isConnectedAP = false;

		if (null != mCMCCManager && null != mCMCCManager.getCmccState()) {
			isConnectedAP = mCMCCManager.getCmccState().getmConnState()
					.isConnected();
		}
		int nctype = WLANUtils.isNetworkAvailable(this, isConnectedAP);

		if (nctype == -1) {

			// The connected SSID is kept for the text of the login prompt and for the reconnect
			// check.
			ssidToLogin = WLANUtils.getConnectedAP(this);

			// Reset on each check; cancelling the progress dialog sets it so the worker stops
			// before searching or prompting.
			isCancelled = false;

			if (!isFinishing()) {

				dialog = Utils.createProgressDialog(this,
						getString(R.string.tips),
						getString(R.string.detect_cmcc), null, null);

				dialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						isCancelled = true;
					}
				});

				dialog.show();
			}

			// The login-state check runs off the main thread; the progress dialog is closed on the
			// main thread whatever the result. A result of 1 starts the search from this worker
			// thread; any other result shows a yes/no prompt naming the SSID.
			Thread detectRunnable = new Thread() {

				public void run() {

					AuthenPortalForCheck authenPortalForCheck = new AuthenPortalForCheck();

					final int result = authenPortalForCheck
							.detectLoginState(RoamHotSearchListActivity.this);

					mHandler.post(new Runnable() {

						@Override
						public void run() {

							if (!isFinishing() && dialog != null
									&& dialog.isShowing()) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
								}
							}

						}
					});

					// Checked after the dismissal is posted, so a cancelled check still closes its
					// dialog.
					if (isCancelled) {
						return;
					}

					if (result == 1) {
						startQuery();

					} else {

						mHandler.post(new Runnable() {

							@Override
							public void run() {

								Utils.createDialogWithChoice(
										RoamHotSearchListActivity.this,
										getString(R.string.tips),
										getString(R.string.not_login).replace(
												"$ssid", ssidToLogin), true,
										getString(R.string.yes),
										getString(R.string.no),
										new OnButtonClickListener() {

											@Override
											public void onOKClicked() {
												// On "yes", if the SSID is no longer connected a
												// retry toast is shown; otherwise the activity
												// returns RESULT_OK with its launching intent and
												// finishes.
												if (!WLANUtils.isAPConnected2(
														RoamHotSearchListActivity.this,
														ssidToLogin)) {

													if (ssidToLogin != null) {
														ToastUtil
																.showLong(
																		RoamHotSearchListActivity.this,
																		getString(
																				R.string.cmcc_disconnect_retry)
																				.replace(
																						"$ssid",
																						ssidToLogin));
													}

												} else {
													setResult(RESULT_OK,
															getIntent());

													finish();
												}
											}

											@Override
											public void onCancelClicked() {

											}
										}).show();

							}
						});

					}

				}

			};

			detectRunnable.start();

		} else if (nctype == 1) {
			startQuery();
		} else if (nctype == 0) {
			dialog = Utils.createDialogWithChoice(this,
					getString(R.string.tips),
					getString(R.string.no_available_network), true,
					getString(R.string.ok), null, null);
			dialog.show();
		}
	}

	/**
	 * May run on the worker thread from the login check or on the main thread; saves the keyword
	 * to history, posts the adapter reset and loading dialog to the main thread, logs an analytics
	 * event with the keyword, resets paging and cancel state, and queries the primary host.
	 */
	private void startQuery() {
		CMCCProviderHelper.addSearchRoamHistory(getContentResolver(),
				keywordText);

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				hotSearchListAdapter = null;
				startQueryUI();
			}
		});

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("keyword", keywordText);
		if (null != mCMCCManager) {
			mCMCCManager.mobclickAgentOnEvent(this,
					"getHotspotsByKeyword", map);
		}
		pageCount = 1;
		page = 1;
		itemCount = 0;
		isCancel = false;
		doQuery("primary.example");
	}

	/**
	 * Cancelling the loading dialog marks the search cancelled and tells the helper to cancel its
	 * request.
	 */
	private void startQueryUI() {
		try {
			if (!isFinishing()) {
				dialog = Utils.createProgressDialog(this,
						getString(R.string.tips),
						getString(R.string.load_text),
						null, null);
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isCancel = true;
						hotInfoHelper.setCancel();
					}
				});
				dialog.show();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Each call installs a new callback and runs the request on its own thread; the callback's
	 * host value decides whether a failure retries or is reported.
	 */
	private void doQuery(final String host) {
		hotInfoHelper.setHost(host);
		Thread selectRunnable = new Thread() {
			public void run() {
				hotInfoHelper.setCallback(new IBizCallback() {
					@Override
					public void notifyEvent(String event,
							final ResponseHeader respHeader, Object resData,
							Object oldObj, boolean isUploadError) {
						// A missing header or a non-zero code counts as failure; the error is
						// uploaded only when the callback's flag asks for it.
						if (null == respHeader || 0 != respHeader.getCode()) {

							// 上报出错的主机，用以查找问题
							if (isUploadError)
								Utils.uploadHostError(
										RoamHotSearchListActivity.this, host,
										"queryIRHotpointInfo.service");

							// A failure on the primary host retries the same page once on the
							// fallback host; a failure there is shown to the user.
							if ("primary.example".equals(host)) {
								doQuery("fallback.example");
							} else {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Only a failed first page clears the list and shows a
										// toast; code 1023 with a non-empty server message shows
										// that message instead of the generic text. Later-page
										// failures just drop the footer.
										if (pageCount == 1) {
											page = 1;
											itemCount = 0;
											hotSearchListAdapter = null;
											setHotSearchListView(null);

											String info = getString(R.string.query_hot_failed);
											if (null != respHeader
													&& 1023 == respHeader
															.getCode()
													&& null != respHeader
															.getErrorMessage()
													&& respHeader
															.getErrorMessage()
															.length() > 0) {
												info = respHeader
														.getErrorMessage();
											}

											ToastUtil.showLong(
													RoamHotSearchListActivity.this,
													info);
										}

										if (footer != null) {
											hotSearchListView
													.removeFooterView(footer);
											footer = null;
										}

										if (!isFinishing() && dialog != null
												&& dialog.isShowing()) {
											try {
												dialog.dismiss();
											} catch (Exception ex) {
											}
										}
									}
								});
							}
						} else if (null != resData) {
							// On success resData holds this page's rows and oldObj the paging info
							// with the total count.
							final List<IRHotInfoModule> itemList = (List<IRHotInfoModule>) resData;
							final ResponsePageModule resPage = (ResponsePageModule) oldObj;
							if (!isCancel) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (null != itemList
												&& itemList.size() > 0) {
											// Page count is the total divided by the page size,
											// rounded up: total 23 gives 2 remainder 3, so 3
											// pages; total 20 gives exactly 2.
											int total = resPage.getTotalCount();
											if (total % count == 0) {
												pageCount = total / count;
											} else {
												pageCount = total / count + 1;
											}

											// The footer is added before the rows so
											// setHotSearchListView can remove it at once when this
											// is the last page, e.g. total 8 gives 1 page.
											if (footer == null) {
												addFooter();
											}

											setHotSearchListView(itemList);

											// Only the first page shows the total in a toast and
											// in the result label, replacing "$total" in the
											// string.
											if (page == 1) {
												ToastUtil
														.showLong(
																RoamHotSearchListActivity.this,
																getString(
																		R.string.search_total)
																		.replace(
																				"$total",
																				String.valueOf(resPage
																						.getTotalCount())));
												TextView tv_search_result = tv_serach_result;
												tv_search_result
														.setVisibility(View.VISIBLE);
												tv_search_result
														.setText(getString(
																R.string.search_total)
																.replace(
																		"$total",
																		String.valueOf(resPage
																				.getTotalCount())));

											}

											keyword.clearFocus();
											keyword.setCursorVisible(false);
										} else {

											// An empty first page resets the list, shows a toast
											// and the search-failure layout, and hides the result
											// label.
											if (pageCount == 1) {
												page = 1;
												itemCount = 0;
												hotSearchListAdapter = null;
												setHotSearchListView(null);

												ToastUtil
														.showLong(
																RoamHotSearchListActivity.this,
																getString(R.string.no_hot_info));

												TextView tv_search_result = tv_serach_result;
												tv_search_result
														.setVisibility(View.GONE);

												search_failure_layout
														.setVisibility(View.VISIBLE);
											}

											if (footer != null) {
												hotSearchListView
														.removeFooterView(footer);
												footer = null;
											}
										}
										if (!isFinishing() && dialog != null
												&& dialog.isShowing()) {
											try {
												dialog.dismiss();
											} catch (Exception ex) {
											}
										}
									}
								});
							}
						}
					}
				});
				// The request header is built from the connected SSID; when the org-state cache
				// has an entry for that SSID, the org flag and its phone number are included.
				String ssid = WLANUtils.getConnectedAP(RoamHotSearchListActivity.this);
				boolean isOrg = false;
				String orgPhoneNum = "";
				GovBusinessStatusModule statusModule = (GovBusinessStatusModule) mCMCCManager.getOrgStateCache()
						.get(ssid);
				
				if(null != statusModule){
					isOrg = true;
					orgPhoneNum = statusModule.getPhone_num();
				}
				
				// Requests page `page` of `count` rows, filtered by keyword, country code and city
				// name; the result arrives through the callback set above.
				hotInfoHelper.hotInformation(RequestHeaderModule
						.initRequestHeader(RoamHotSearchListActivity.this,
								mCMCCManager.getCmccState().isRoaming(),
								mCMCCManager.getMperferce(), ssid, isOrg, orgPhoneNum),
								page, count, 1, keywordText, countryCode, cityName);
			}
		};
		selectRunnable.start();
	}

	/**
	 * Closes any open detail dialog before showing one for the tapped item with the country, city
	 * and rate; its button closes it.
	 */
	public void showDetailDialog(IRHotInfoModule dtlObj) {

		if (null != detailDialog && detailDialog.isShowing()) {
			detailDialog.dismiss();
		}

		detailDialog = DialogUtils.showDetailIRDialog(this, dtlObj,
				countryName, cityName, rate, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != detailDialog && detailDialog.isShowing()) {
							detailDialog.dismiss();
						}
					}
				});
		detailDialog.show();
	}

	/**
	 * Holds every page loaded for the current search; setListitem replaces the rows, addListitem
	 * appends a page.
	 */
	class IRHotListAdapter extends BaseAdapter {

		private Context mContext = null;
		private List<IRHotInfoModule> itemList = new ArrayList<IRHotInfoModule>();

		public IRHotListAdapter(Context context) {
			mContext = context;
		}

		public void setListitem(List<IRHotInfoModule> itemList) {
			this.itemList = itemList;
			notifyDataSetChanged();
		}

		/**
		 * Appends each item and then notifies the list once, so earlier pages stay in place.
		 */
		public void addListitem(List<IRHotInfoModule> itemList) {
			Iterator<IRHotInfoModule> iterator = itemList.iterator();
			while (iterator.hasNext()) {
				IRHotInfoModule IRHotInfoModule = (IRHotInfoModule) iterator
						.next();
				this.itemList.add(IRHotInfoModule);
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the recycled row view when given one; every field is set on each call so no
			// stale values remain.
			final IRHotInfoModule hotInfo = (IRHotInfoModule) itemList
					.get(position);

			View v = null;
			TextView title = null;
			TextView detail = null;
			TextView operate = null;
			TextView rates = null;

			if (null != convertView) {
				v = convertView;
			} else {
				v = LayoutInflater.from(mContext).inflate(R.layout.rs_list_item,
						null);
			}

			title = (TextView) v.findViewById(R.id.hot_title);
			detail = (TextView) v.findViewById(R.id.hot_detail);
			operate = (TextView) v.findViewById(R.id.hot_distance);
			rates = (TextView) v.findViewById(R.id.hot_rates);

			// 用于设置hot info
			if (hotInfo.getLocationName() != null
					&& !hotInfo.getLocationName().equals("null")
					&& hotInfo.getLocationName().length() > 0) {

				// Highlighting lowercases the whole text and wraps every occurrence of the
				// lowercased keyword in an orange font tag before parsing it as HTML; e.g.
				// "Central Park" with keyword "Park" shows "central park" with "park" in orange.
				// The literal text "null" counts as missing.
				title.setText(Html.fromHtml(hotInfo
						.getLocationName()
						.toLowerCase()
						.replace(
								keywordText.toLowerCase(),
								"<font color=\"#F47F0C\">"
										+ keywordText.toLowerCase()
										+ "</font>")));
			} else {
				title.setText("");
			}
			if (hotInfo.getAddress1() != null
					&& !hotInfo.getAddress1().equals("null")
					&& hotInfo.getAddress1().length() > 0) {

				detail.setText(Html.fromHtml(hotInfo
						.getAddress1()
						.toLowerCase()
						.replace(
								keywordText.toLowerCase(),
								"<font color=\"#F47F0C\">"
										+ keywordText.toLowerCase()
										+ "</font>")));
			} else {
				detail.setText("");
			}

			// The SSID line is hidden when the item has none.
			if (null != hotInfo.getSsid()) {
				operate.setVisibility(View.VISIBLE);
				operate.setText(hotInfo.getSsid());
			} else {
				operate.setVisibility(View.GONE);
			}

			// Shows the provider ID, a tab and spaces, then the rate passed in the intent.
			rates.setText(new StringBuilder().append(hotInfo.getProviderID())
					.append("\t  ").append(rate));

			v.setPadding(Utils.dip2px(mContext, 15), Utils.dip2px(mContext, 7),
					0, Utils.dip2px(mContext, 7));

			// A new listener is set on every bind so a recycled row opens the detail for its
			// current item.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					showDetailDialog(hotInfo);
				}
			});

			return v;
		}
	}

	/**
	 * Lists stored search keywords; loadSearchHistory appends one extra last row that acts as the
	 * clear-history action.
	 */
	class SearchHistoryAdapter extends BaseAdapter {

		private Context mContext = null;
		List<String> list = new ArrayList<String>();

		public SearchHistoryAdapter(Context context) {
			mContext = context;
		}

		public void setList(List<String> itemList) {
			list = itemList;
			notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			final String str = list.get(position);

			if (null != convertView) {
				v = convertView;
			} else {
				// Rows are plain TextViews built in code, so recycled views can be cast back to
				// TextView.
				v = new TextView(mContext);
			}

			((TextView) v).setTextSize(18);
			((TextView) v).setText(str);

			// The last row is centred in grey and, when tapped, deletes all stored history and
			// shows an empty results list. Both branches reset gravity, colour and listener
			// because views are recycled.
			if (position == list.size() - 1) {
				((TextView) v).setGravity(Gravity.CENTER);
				((TextView) v).setTextColor(getResources().getColor(
						R.color.color_808080));
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CMCCProviderHelper
								.deleteSearchIRHistory(getContentResolver());
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								setHotSearchListView(null);
							}
						});
					}
				});
			} else {
				((TextView) v).setGravity(Gravity.LEFT);
				((TextView) v).setTextColor(getResources().getColor(
						R.color.color_4d4d4d));
				// Tapping a keyword fills the field before queryMethod reads it, runs the search,
				// and moves the cursor to the end of the text.
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								keyword.setText(str);
								queryMethod();
								keyword.setSelection(keyword.getText().length());
							}
						});
					}
				});
			}

			v.setBackgroundResource(R.drawable.list_selector);

			v.setPadding(Utils.dip2px(mContext, 15), Utils.dip2px(mContext, 8),
					Utils.dip2px(mContext, 15), Utils.dip2px(mContext, 8));

			return v;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * A new page is requested only when not loading, the last row is visible, the list's row count
	 * matches itemCount from the last update, more pages remain and the list has more than one
	 * row. E.g. page 1 of 3 gives 10 rows plus the footer, so 11 rows; when the 11th becomes
	 * visible, page becomes 2.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if ((!isLoading) && (totalItemCount != 0)
				&& ((firstVisibleItem + visibleItemCount) >= totalItemCount)
				&& (itemCount == totalItemCount) && pageCount > page
				&& hotSearchListView != null
				&& hotSearchListView.getAdapter() != null
				&& hotSearchListView.getAdapter().getCount() > 1) {
			isLoading = true;
			page++;
			// Each page request starts on the primary host; the callback falls back if it fails.
			doQuery("primary.example");
		}

	}

	/**
	 * Cancel flag for the login-state check dialog, kept apart from isCancel, which belongs to the
	 * search dialog.
	 */
	private boolean isCancelled = false;
	private String ssidToLogin;

}
