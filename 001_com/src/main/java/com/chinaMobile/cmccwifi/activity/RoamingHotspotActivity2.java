/*
 * Shows a pick list of roaming countries, grouped under recent and common headings and then under
 * pinyin initial letters, and sends a tapped country to a city list, a rate search, or a login
 * check followed by a hotspot list. onCreate builds the grouped list through groupCountries, which
 * records each letter header's row in sectionPositions. It then posts message 1 so the handler
 * attaches CountryAdapter and shows the A to Z side bar. Touches on the side bar pass through the
 * GestureDetector to scrollToSectionAt, which turns the touch height into a letter and asks the
 * adapter for that letter's row, while the scroll listener and message 2 show and hide a letter
 * overlay. setupRoamingMode starts a background SSID file query whose callback downloads updated
 * files and stores the update time in shared preferences.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.SsidFileUpdater;
import com.chinamobile.cmccwifi.business.SsidInfoQuery;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.CountryModule;
import com.chinamobile.cmccwifi.datamodule.IRSsidFileInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.RoamCityModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper.NetworkCallback;
import com.chinamobile.cmccwifi.utils.PinyinUtils;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RoamingHotspotActivity2 extends BaseListActivity implements
		OnGestureListener, OnTouchListener {
	private static final String TAG = RoamingHotspotActivity2.class
			.getSimpleName();

	public ListView listView;
	/**
	 * Grouped display list from loadCountries, header rows included; the adapter holds the same
	 * list, so click and scroll positions index both.
	 */
	private List<CountryModule> countries;
	private GestureDetector gestureDetector;
	private View sideBar;
	private CMCCManager cmccManager;
	private TextView overlayText;
	/**
	 * Gates the scroll overlay: set on the first scroll-state change or side-bar press and cleared
	 * only by an item click, so later scrolls keep showing the letter.
	 */
	private boolean isScrolling;
	CountryAdapter adapter;
	/**
	 * Assigned only by the CountryAdapter constructor; used to inflate rows and to format rates.
	 */
	private Context context;
	private List<CountryModule> adapterCountries;
	/**
	 * Copy of the isRoamOrRates extra; any non-null value selects roam-hotspot mode, which changes
	 * the title, the rate icon and where a tapped country leads.
	 */
	private String roamOrRatesFlag = null;
	/**
	 * Filled with A to Z by loadCountries; index k is the letter of side-bar slot k and of section
	 * k+1 in getPositionForSection.
	 */
	private List<String> sectionLetters = new ArrayList<String>();

	/**
	 * Bound to the looper of the thread that builds the activity, so the background callback posts
	 * here: 1 attaches the adapter and shows the side bar, 2 hides the letter overlay, 3 reports a
	 * failed roaming data update.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Handled after onCreate returns, so the list is attached only once the rest of
				// onCreate, including the SSID request, has run.
				RoamingHotspotActivity2.this.setListAdapter(adapter);
				RoamingHotspotActivity2.this.sideBar.setVisibility(View.VISIBLE);
				setupScrollListener();
				break;

			case 2:
				RoamingHotspotActivity2.this.overlayText
						.setVisibility(View.INVISIBLE);
				break;

			case 3:// 更新国漫数据失败
				ToastUtil.showLongTip(context, "国漫数据更新失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps each pinyin initial letter to the index of its header row in the grouped list; rebuilt
	 * by groupCountries.
	 */
	public HashMap<String, Integer> sectionPositions;
	/**
	 * Sorted letters that have a header row, returned by getSections; stays empty until
	 * collectSectionNames runs.
	 */
	public String[] sectionNames = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowFlags(this);
		setContentView(R.layout.roam_country_list);

		// Without the shared manager the method stops before wiring any views; onResume then
		// finishes the activity.
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		if (cmccManager == null) {
			LogUtil2.logInfo(TAG, "程序未初始化");
			return;
		}

		((LinearLayout) findViewById(R.id.title_back))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same exit as the hardware back key: a cancelled result and the reverse
						// slide animation.
						setResult(Activity.RESULT_CANCELED, null);
						RoamingHotspotActivity2.this.finish();
						overridePendingTransition(R.anim.anim_left_in,
								R.anim.anim_right_out);
					}
				});

		listView = getListView();
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setVerticalFadingEdgeEnabled(false);
		setupItemClick();
		overlayText = (TextView) findViewById(R.id.overlay);
		sideBar = findViewById(R.id.zimulist);
		// onTouch feeds each touch on the side bar to the gesture detector, so a press can jump to
		// a letter.
		sideBar.setOnTouchListener(this);
		sideBar.setLongClickable(true);
		sideBar.bringToFront();
		sideBar.setBackgroundResource(R.drawable.zimulist_selector);

		// loadCountries must run before collectSectionNames, which reads the sectionPositions map
		// that grouping fills; with an empty list no adapter is created and message 1 is never
		// sent.
		countries = loadCountries();
		if (countries != null && countries.size() > 0) {
			adapter = new CountryAdapter(this, countries);
			collectSectionNames(countries);
			handler.sendEmptyMessage(1);
		}
		gestureDetector = new GestureDetector(this);

		setupRoamingMode();
	}

	/**
	 * Ignores its argument and takes the letters from sectionPositions, sorting them so
	 * getSections lists A before B; when the map is null the earlier empty array stays.
	 */
	protected void collectSectionNames(List<CountryModule> countries2) {
		if (sectionPositions != null) {
			Iterator<String> iterator = sectionPositions.keySet().iterator();
			ArrayList<String> sections = new ArrayList<String>();
			while (iterator.hasNext()) {
				sections.add(iterator.next());
			}
			Collections.sort(sections);
			sectionNames = new String[sections.size()];
			sections.toArray(sectionNames);
		}
	}

	/**
	 * Reads the mode flag, starts the SSID file update, then sets up the top bar for the chosen
	 * mode.
	 */
	private void setupRoamingMode() {
		Intent intent = getIntent();
		roamOrRatesFlag = intent.getStringExtra("isRoamOrRates");

		// The query target is given here and again through setHost in requestRoamingSsids.
		requester = new SsidInfoQuery("wlan.operator.example");
		requestRoamingSsids("wlan.operator.example");
		if (roamOrRatesFlag != null) {
			TextView textTopbar = (TextView) findViewById(R.id.text_topbar);
			textTopbar.setText("漫游热点选择");
			ImageView iv_rate_page = (ImageView) findViewById(R.id.iv_rate_page);
			iv_rate_page.setVisibility(View.GONE);
		} else {
			ImageView iv_rate_page = (ImageView) findViewById(R.id.iv_rate_page);
			// In rate mode the top-bar icon opens the rates screen, passing the value rates under
			// the same extra key.
			iv_rate_page.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RoamingHotspotActivity2.this,
							RoamingRatesActivity.class);
					intent.putExtra("isRoamOrRates", "rates");
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Created by setupRoamingMode before requestRoamingSsids uses it.
	 */
	private SsidInfoQuery requester;

	/**
	 * Sends the roaming SSID query on a new thread and then joins it, so the caller waits until
	 * sendSsidInfoQuery returns; the callback may fire later and reaches the UI only through the
	 * handler.
	 */
	private void requestRoamingSsids(final String roamingHostName) {
		requester.setHost(roamingHostName);
		Thread t;
		(t = new Thread() {
			@Override
			public void run() {
				requester.setCallback(new EventListener() {

					@Override
					public void onEvent(String name, ResponseHeader header,
							Object result, Object sender, boolean success) {
						// A missing header or any non-zero code counts as failure and only raises
						// the toast through message 3; a success with a null result downloads
						// nothing.
						if (header == null || header.getCode() != 0) {
							handler.sendEmptyMessage(3);
						} else {
							if (result != null) {
								SsidFileUpdater update = new SsidFileUpdater(
										RoamingHotspotActivity2.this);
								@SuppressWarnings("unchecked")
								List<IRSsidFileInfoModule> fileInfos = (List<IRSsidFileInfoModule>) result;
								for (IRSsidFileInfoModule irFile : fileInfos) {
									update.downloadSsidFile(irFile);
								}
							}
						}
						// Runs on success and failure alike, so the ready flag and the last-update
						// time are stored even when nothing was downloaded.
						Constant.isReady = true;
						Editor editor = getSharedPreferences("g3wlan_pref", Context.MODE_PRIVATE)
								.edit();
						editor.putLong("roaming_irssid_update",
								(new Date()).getTime());
						editor.commit();
					}
				});
				SharedPreferences sp = getSharedPreferences("g3wlan_pref",
						Context.MODE_PRIVATE);
				// The stored file version goes with the request; it is null when no version has
				// been saved yet.
				String ssidversion = sp.getString("roaming_irssid", null);
				requester.sendSsidInfoQuery(RequestHeaderModule
						.initRequestHeader(RoamingHotspotActivity2.this, null,
								null), null, null, ssidversion);
			}
		}).start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Covers the early return in onCreate: with no manager the activity closes as soon as it
		// is shown.
		if (cmccManager == null) {
			finish();
		}
	}

	/**
	 * 响应返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is handled, leaving a cancelled result;
		// repeats and other keys return false for default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
			return true;
		} else {
			return false;
		}
	}

	private void setupItemClick() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap ends the overlay state at once, unlike the one-second delayed hide used by
				// side-bar gestures.
				isScrolling = false;
				overlayText.setVisibility(View.INVISIBLE);
				// position indexes the grouped list; header rows are disabled by isEnabled, so a
				// tap lands on a country row.
				String countryCode = countries.get(position).getCountryCode();
				List<RoamCityModule> cities = CMCCProviderHelper.getCityByCode(
						getContentResolver(), countryCode, "");
				// The tapped country goes to updateCountry before any branch, whichever screen
				// follows.
				CMCCProviderHelper.updateCountry(getContentResolver(),
						countryCode);

				// Countries with cities open the city list in both modes; roam mode passes the
				// mode flag, rate mode passes the formatted rate instead.
				if (null != cities && 0 < cities.size()) {
					if (roamOrRatesFlag != null) {
						LogUtil2.logError(TAG, "跳到城市列表页面");
						Intent toCityListActivity = new Intent(
								RoamingHotspotActivity2.this,
								RoamingCityListActivity.class);
						toCityListActivity.putExtra("countryCode", countryCode);
						toCityListActivity.putExtra("countryName",
								countries.get(position).getCountryName());
						toCityListActivity.putExtra("isRoamOrRates",
								roamOrRatesFlag);
						startActivityForResult(toCityListActivity, 0);
						overridePendingTransition(R.anim.anim_right_in,
								R.anim.anim_left_out);
					} else {
						LogUtil2.logError(TAG, "跳到城市列表页面");
						Intent toCityListActivity = new Intent(
								RoamingHotspotActivity2.this,
								RoamingCityListActivity.class);
						toCityListActivity.putExtra("countryCode", countryCode);
						toCityListActivity.putExtra("countryName",
								countries.get(position).getCountryName());
						toCityListActivity.putExtra(
								"rates",
								RoamingTools.formatRate(context, countries.get(
										position).getRate(), false));
						startActivityForResult(toCityListActivity, 0);
						overridePendingTransition(R.anim.anim_right_in,
								R.anim.anim_left_out);
					}

				} else {
					// With no cities, roam mode opens the rate search with the country object
					// itself, which the cast requires to be Parcelable.
					if (roamOrRatesFlag != null) {
						Intent intent = new Intent(RoamingHotspotActivity2.this,
								RoamingRatesSearchActivity.class);
						intent.putExtra("extra_roaming_hotspot", true);
						intent.putExtra("selected_country", (Parcelable) countries.get(position));
						startActivity(intent);
						overridePendingTransition(R.anim.anim_right_in,
								R.anim.anim_left_out);
					} else {
						// Rate mode with no cities checks the connection through
						// NetworkLoginHelper before showing the hotspot list.
						NetworkLoginHelper networkLoginHelper = new NetworkLoginHelper(
								RoamingHotspotActivity2.this,
								RoamingHotspotActivity2.this,
								cmccManager.getFrontGroudWlanStateChangeTool());
						boolean isConnected = (cmccManager != null && ((CMCCApplication) getApplication())
								.getCmccManager().getCmccState().getmConnState()
								.isConnected());
						networkLoginHelper.checkAndLogin(isConnected,
								new NetworkCallback() {

									@Override
									public void onOnline() {
										Intent intent = new Intent(
												RoamingHotspotActivity2.this,
												RoamListActivity.class);
										intent.putExtra(
												"countryName",
												countries.get(position)
														.getCountryName());
										intent.putExtra("countryCode",
												countryCode);
										intent.putExtra(
												"rates",
												RoamingTools.formatRate(
														context,
														countries.get(position)
																.getRate(),
														false));
										startActivityForResult(intent, 0);
										overridePendingTransition(
												R.anim.anim_right_in,
												R.anim.anim_left_out);
									}

									@Override
									public void onOffline() {

									}

									@Override
									public boolean isBlocked() {
										setResult(RESULT_OK,getIntent());
										finish();
										return true;
									}
								}, cmccManager.getMperferce().judgeRoaming);
					}

				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Installed by message 1 once the adapter is attached.
	 */
	private void setupScrollListener() {
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int position,
					int visibleItemCount, int totalItemCount) {
				// While the flag is set, shows the upper-cased first pinyin letter of the top
				// visible row's name; an empty pinyin shows the literal text null.
				if (isScrolling) {
					String currentCity = PinyinUtils.toPinyin(countries.get(
							position).getCountryName());
					overlayText.setText(currentCity.length() > 0 ? currentCity
							.substring(0, 1).toUpperCase() : "null");
					overlayText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Any state change, the idle state included, sets the flag; the overlay is hidden
				// only when the list comes to rest.
				isScrolling = true;
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
					RoamingHotspotActivity2.this.overlayText
							.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Only request code 0, used by the city list and hotspot list, is handled: result 1 forwards
	 * the selected city list and 111 forwards the child's data as RESULT_OK, both closing this
	 * screen; other codes leave it open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			Intent intent = new Intent();
			switch (resultCode) {
			case 1:
				intent.putStringArrayListExtra("selected_city",
						data.getStringArrayListExtra("selected_city"));
				setResult(1, intent);
				finish();
				break;
			case 111:
				setResult(RESULT_OK,data);
				finish();
				break;

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling or tap on the side bar schedules the overlay hide; returning false leaves the
		// event unconsumed.
		updateScrollState(false);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		updateScrollState(false);
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lifting the finger hides the letter overlay one second later
		// through message 2.
		if (event.getAction() == MotionEvent.ACTION_UP)
			updateScrollState(false);
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A press on the side bar starts the overlay state and jumps at once; an exception thrown
		// while jumping is swallowed and false is returned either way.
		updateScrollState(true);
		try {
			scrollToSectionAt(e);
			return false;
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Maps the touch's screen Y to a letter slot and scrolls that letter's header to the top. i is
	 * the screen height minus the bar height, and the bar's getTop is subtracted as well. Example:
	 * screen 1920, bar height 1040, top 100 gives i 880; a raw Y of 1040 yields (1040 - 880 - 100)
	 * / 40 = 1, slot 1, section 2, letter B. Slots outside 0 to 25 do nothing.
	 */
	public void scrollToSectionAt(MotionEvent event) {
		DisplayMetrics displayMetrics = getResources()
				.getDisplayMetrics();
		int i = displayMetrics.heightPixels - sideBar.getHeight();
		int j;
		// the side bar is split into 26 equal letter slots
		j = (int) ((event.getRawY() - i - sideBar.getTop()) / (sideBar
				.getHeight() / 26f));
		// Slot j asks for section j+1, because getPositionForSection decrements its argument
		// before indexing sectionLetters.
		switch (j) {
		case 0:
			i = adapter.getPositionForSection(1);
			listView.setSelectionFromTop(i, 0);
			break;
		case 1:
			i = adapter.getPositionForSection(2);
			listView.setSelectionFromTop(i, 0);
			break;
		case 2:
			i = adapter.getPositionForSection(3);
			listView.setSelectionFromTop(i, 0);
			break;

		case 3:
			i = adapter.getPositionForSection(4);
			listView.setSelectionFromTop(i, 0);
			break;
		case 4:
			i = adapter.getPositionForSection(5);
			listView.setSelectionFromTop(i, 0);
			break;
		case 5:
			i = adapter.getPositionForSection(6);
			listView.setSelectionFromTop(i, 0);
			break;
		case 6:
			i = adapter.getPositionForSection(7);
			listView.setSelectionFromTop(i, 0);
			break;
		case 7:
			i = adapter.getPositionForSection(8);
			listView.setSelectionFromTop(i, 0);
			break;
		case 8:
			i = adapter.getPositionForSection(9);
			listView.setSelectionFromTop(i, 0);
			break;
		case 9:
			i = adapter.getPositionForSection(10);
			listView.setSelectionFromTop(i, 0);
			break;

		case 10:
			i = adapter.getPositionForSection(11);
			listView.setSelectionFromTop(i, 0);
			break;
		case 11:
			i = adapter.getPositionForSection(12);
			listView.setSelectionFromTop(i, 0);
			break;
		case 12:
			i = adapter.getPositionForSection(13);
			listView.setSelectionFromTop(i, 0);
			break;
		case 13:
			i = adapter.getPositionForSection(14);
			listView.setSelectionFromTop(i, 0);
			break;
		case 14:
			i = adapter.getPositionForSection(15);
			listView.setSelectionFromTop(i, 0);
			break;
		case 15:
			i = adapter.getPositionForSection(16);
			listView.setSelectionFromTop(i, 0);
			break;
		case 16:
			i = adapter.getPositionForSection(17);
			listView.setSelectionFromTop(i, 0);
			break;
		case 17:
			i = adapter.getPositionForSection(18);
			listView.setSelectionFromTop(i, 0);
			break;
		case 18:
			i = adapter.getPositionForSection(19);
			listView.setSelectionFromTop(i, 0);
			break;
		case 19:
			i = adapter.getPositionForSection(20);
			listView.setSelectionFromTop(i, 0);
			break;
		case 20:
			i = adapter.getPositionForSection(21);
			listView.setSelectionFromTop(i, 0);
			break;
		case 21:
			i = adapter.getPositionForSection(22);
			listView.setSelectionFromTop(i, 0);
			break;
		case 22:
			i = adapter.getPositionForSection(23);
			listView.setSelectionFromTop(i, 0);
			break;
		case 23:
			i = adapter.getPositionForSection(24);
			listView.setSelectionFromTop(i, 0);
			break;

		case 24:
			i = adapter.getPositionForSection(25);
			listView.setSelectionFromTop(i, 0);
			break;
		case 25:
			i = adapter.getPositionForSection(26);
			listView.setSelectionFromTop(i, 0);
			break;

		default:
			break;
		}

	}

	/**
	 * Adapter over the grouped list, mixing header rows (single letters and the two group titles)
	 * with country rows, and a SectionIndexer built on sectionLetters and sectionPositions.
	 */
	class CountryAdapter extends BaseAdapter implements SectionIndexer {

		public CountryAdapter(Context context, List<CountryModule> countries) {
			// Sets the activity's context field and list, not fields of the adapter.
			RoamingHotspotActivity2.this.context = context;
			adapterCountries = countries;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are recognised by name, either a letter from A to Z or one of the two
			// group titles; those rows can't be clicked.
			return !sectionLetters.contains(((CountryModule) getItem(position))
					.getCountryName())
					&& !((CountryModule) getItem(position)).getCountryName()
							.equals("常用漫游热点地区")
					&& !((CountryModule) getItem(position)).getCountryName()
							.equals("最近漫游热点地区");
		}

		@Override
		public int getPositionForSection(int section) {
			// 根据section得到指定的location行数
			section--;

			int lookupPosition = sectionToPosition(section);
			int posOffset = 1;
			while (lookupPosition == -1
					&& (section + posOffset < sectionLetters.size())) {
				lookupPosition = sectionToPosition(section + posOffset);
				posOffset++;
			}
			if (lookupPosition != -1)
				return lookupPosition;
			posOffset = -1;
			while (lookupPosition == -1 && (section + posOffset > 0)) {
				lookupPosition = sectionToPosition(section + posOffset);
				posOffset--;
			}
			if (lookupPosition != -1)
				return lookupPosition;
			return 0;
		}

		/**
		 * Returns -1 for an index outside A to Z or for a letter with no header row.
		 */
		private int sectionToPosition(int position) {
			int retval = -1;
			if (position >= 0 && position < sectionLetters.size()) {
				Integer positionInadapterCountries = sectionPositions
						.get(sectionLetters.get(position));
				if (positionInadapterCountries == null)
					return retval;
				else
					retval = positionInadapterCountries;
			}
			return retval;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Returns the field as it stands at call time, so it reflects collectSectionNames once
			// that has run.
			return sectionNames;
		}

		@Override
		public int getCount() {
			return RoamingHotspotActivity2.this.adapterCountries.size();
		}

		@Override
		public Object getItem(int position) {
			return RoamingHotspotActivity2.this.adapterCountries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {

			TextView cityNameView;
			String countryName = ((CountryModule) getItem(position))
					.getCountryName();
			String countryName_cn = ((CountryModule) getItem(position))
					.getCountryName_CN();
			if (!sectionLetters.contains(countryName)
					&& !countryName.equals("常用漫游热点地区")
					&& !countryName.equals("最近漫游热点地区")) {

				if (itemView == null || itemView.findViewById(R.id.city_text) == null) {
					itemView = LayoutInflater.from(context).inflate(
							R.layout.group_list_item, null);
				}
				// Country rows also show the Chinese name in a second text view.
				cityNameView = (TextView) itemView.findViewById(R.id.city_text);
				((TextView) itemView.findViewById(R.id.country_cn))
						.setText(countryName_cn);

			} else {// 标题代码类
				if (itemView == null 
						|| itemView
								.findViewById(R.id.city_tag_text) == null) {
					itemView = LayoutInflater.from(context).inflate(
							R.layout.group_list_item_tag, null);
				}
				cityNameView = (TextView) itemView
						.findViewById(R.id.city_tag_text);
			}
			cityNameView.setText(countryName);

			return itemView;
		}
	}

	/**
	 * true starts the overlay state; false leaves the flag set and only hides the overlay one
	 * second later through message 2.
	 */
	private void updateScrollState(boolean scrolling) {
		if (scrolling) {
			isScrolling = true;
		} else {
			handler.sendEmptyMessageDelayed(2, 1000L);
		}
	}

	/**
	 * 获取国家信息和常用类别的国家信息
	 * 
	 * @return
	 */
	private List<CountryModule> loadCountries() {
		System.out.println("get country start");
		List<CountryModule> countries = CMCCProviderHelper.getAllCountry(
				getContentResolver(), true);
		System.out.println("get country end");
		// Appends A to Z to sectionLetters, one entry per character from 65 through 90; onCreate
		// calls this once, and a second call would add the letters again.
		for (char i = 65; i <= 90; i++) {
			char c = i;
			sectionLetters.add(new String(new char[] { c }));
		}
		return groupCountries(countries);
	}

	/**
	 * Builds the display list: an optional recent heading with the first recent country; the
	 * common heading with HK and TW from the full list, then the recent countries other than HK
	 * and TW; then the full list under letter headers. Example: recent [JP, HK] with HK and TW in
	 * the full list gives recent heading, JP, common heading, HK, TW, JP, then A and its
	 * countries, B and so on.
	 */
	private List<CountryModule> groupCountries(List<CountryModule> countries) {
		System.out.println("sort city start");
		List<CountryModule> results = new ArrayList<CountryModule>();
		List<CountryModule> recentCountries = CMCCProviderHelper
				.getAllCountry(getContentResolver(), false);
		
		//保存最近用过的漫游热点地区
		if(recentCountries.size()>0){
			// The loop runs at most once, so only the first recent country appears under the
			// recent heading.
			for(int i=0;i<recentCountries.size() && i< 1;i++){
				if(i==0){
					results.add(new CountryModule("最近漫游热点地区"));
					results.add(recentCountries.get(0));
				}
			}
			
		}
		results.add(new CountryModule("常用漫游热点地区"));
		for (int k = 0; k < countries.size(); k++) {
			if (countries.get(k).getCountryCode().equals("HK")
					|| countries.get(k).getCountryCode().equals("TW")) {
				results.add(countries.get(k));
			}
		}
		for(int p=0;p<recentCountries.size();p++){
			if(!recentCountries.get(p).getCountryCode().equals("HK") && !recentCountries.get(p).getCountryCode().equals("TW")){
				results.add(recentCountries.get(p));
			}
		}

		// j holds the index of the latest header row, and a header is inserted whenever a
		// country's initial differs from that header's name. Grouping relies on the full list
		// arriving ordered by pinyin: a letter seen again after another would get a second header,
		// and the map would keep the later index.
		sectionPositions = new HashMap<String, Integer>();
		int j = 0;
		for (CountryModule countryModule : countries) {
			String currentGroupName = null;
			String pinyin = countryModule.getPinyin();
			// Countries with null or empty pinyin get no header check and are appended under
			// whatever header precedes them.
			if (pinyin != null && pinyin.length() > 0) {
				currentGroupName = pinyin.substring(0, 1).toUpperCase();
			}
			if (currentGroupName != null) {
				// results is never empty here, since the common heading was added above; j starts
				// at 0, a group title that matches no letter, so the first country with a pinyin
				// opens a header.
				if (results.size() == 0
						|| !results.get(j).getCountryName()
								.equals(currentGroupName)) {
					j = results.size();
					results.add(j, new CountryModule(currentGroupName));
					sectionPositions.put(currentGroupName, j);
				}
			}
			results.add(countryModule);
		}
		System.out.println("sort city end");
		return results;
	}

}
