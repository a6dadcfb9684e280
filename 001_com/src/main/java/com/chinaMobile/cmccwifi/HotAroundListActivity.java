/*
 * Shows a paged list of Wi-Fi hotspots near the device's current location. Startup either asks for
 * location consent, which is stored as the is_agree_with_permissions preference, or goes straight
 * to init, which wires up the pull-to-refresh list and the search, roaming and map buttons. After
 * a network check, getLocation starts the shared location client and arms a 60-second timeout; the
 * first accepted fix reaches mLocationListener, which resets paging and calls checkAround.
 * checkAround queries the hotspot service on a worker thread, retries once on the fallback host,
 * and posts results to the main thread, where setHotAroundListView appends them. Scrolling to the
 * end asks for the next page, coordinated through the page, pageCount, itemCount, isLoading and
 * isStartLocation fields.
 */
package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.chinamobile.cmccwifi.adapter.HotTipsAdapter;
import com.chinamobile.cmccwifi.business.CityHelper;
import com.chinamobile.cmccwifi.business.HotInfoHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.DialogUtils;
import com.chinamobile.cmccwifi.utils.NetworkChecker;
import com.chinamobile.cmccwifi.utils.NetworkChecker.ICallback;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.view.PullRefreshListView;
import com.chinamobile.cmccwifi.view.PullRefreshListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnScrollListener so that init can register this activity on the list, and onScroll
 * can trigger next-page requests.
 */
public class HotAroundListActivity extends Activity implements
		OnScrollListener {
	private static final String TAG = "HotAroundListActivity";

	private EditText keywords;
	private ImageView mapModeBtn;
	private ImageView roamingBtn;
	/**
	 * Time in milliseconds of the last accepted map-button tap. It is updated only when a tap is
	 * accepted.
	 */
	private long lastClickMapBtnTime = 0;
	/**
	 * Page size sent with every request, and the divisor used to work out pageCount from the
	 * server's total count.
	 */
	private int count = 20;
	/**
	 * One-based page number that the next checkAround call requests. It is reset to 1 on a new
	 * fix, a timeout or a failure, and is incremented only in onScroll.
	 */
	private int page = 1;

	/** 该周边查询支持的页数,app初始默认1页 */
	private int pageCount = 1;
	/**
	 * Stays true while the user has not granted location consent in this session. While it is set,
	 * onPause leaves the location client running and onResume shows the consent dialog again.
	 */
	private boolean notAllowed = false;
	/**
	 * Set in onScroll before a next-page request and cleared in setHotAroundListView, so that
	 * further scroll events do not start another request until a page has been appended.
	 */
	private boolean isLoading = false;
	/**
	 * True from getLocation until the listener accepts a fix. The listener ignores fixes while it
	 * is false, and the timeout message only acts while it is still true.
	 */
	private boolean isStartLocation = false;
	/**
	 * Row count of the list view after the last append. onScroll asks for more only when
	 * totalItemCount equals this value, meaning the list has not changed since that page arrived.
	 */
	private int itemCount;

	/**
	 * Every hotspot appended so far across pages, in list order. showMap numbers its entries, and
	 * it is replaced by a new list whenever a new adapter is created.
	 */
	List<HotInfoModule> hotInfoList = new ArrayList<HotInfoModule>();
	/**
	 * The page most recently returned by the service. It is written on the callback thread and
	 * read in the runnable posted to the main thread. init reuses it if it is already filled.
	 */
	List<HotInfoModule> aroundHotInfoList;
	// 上次更新日期
	public static String lastUpdateDate = null;

	/**
	 * A null value means the next page received starts a fresh adapter and a fresh hotInfoList
	 * instead of appending.
	 */
	private HotListAdapter hotAroundListAdapter;
	private PullRefreshListView hotAroundListView;

	private HotInfoHelper hotInfoHelper;
	private CityHelper cityHelper;

	/**
	 * The "loading more" footer view. It is non-null while it is attached to the list and is set
	 * back to null whenever it is removed.
	 */
	private View footer;

	private CMCCManager mCMCCManager;

	// 当前位置信息
	private BDLocation myLocation;

	/**
	 * Reacts only to a non-null fix that arrives while isStartLocation is set. Clearing the flag
	 * makes the still-running client's later fixes no-ops until getLocation is called again.
	 */
	BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			RunLogCat.i("location1", "6)  BDLocation create : Lat: "
					+ " Lng: ");
			if (location != null && isStartLocation) {
				pageCount = 1;
				page = 1;
				itemCount = 0;
				myLocation = location;
				isStartLocation = false;
				// Dropping the adapter makes setHotAroundListView build a new adapter and list, so
				// a refresh replaces earlier rows instead of appending to them.
				hotAroundListAdapter = null;
				RunLogCat.i("location1", "2) BDLocation changed : Lat: "
						+ location.getLatitude() + " Lng: "
						+ location.getLongitude());
				// Every new query starts on the primary host; checkAround switches to the fallback
				// host by itself on failure.
				checkAround("primary-host.example", myLocation);
				return;
			}
		}

		// POI results are not used.
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	/**
	 * The search and roaming screens are both launched with request code 0. RESULT_OK forwards the
	 * child's data to this activity's caller and closes this screen. Code 111 is forwarded with an
	 * empty intent, and any other result leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK, data);
				finish();
				break;
			case 111:
				Intent intent = new Intent();
				setResult(111, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		RunLogCat.i(TAG, "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hot_around_list);
		
		// Every later step dereferences the manager, so the activity closes at once without it.
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		if (mCMCCManager == null) {
			this.finish();
			return;
		}

		boolean isAllowedGetLocation = mCMCCManager
				.getMperferce().is_agree_with_permissions;
		if (!isAllowedGetLocation) {

			dialog = createDialogWithChoice(
					getString(R.string.tips),
					"是否允许客户端使用您手机的定位功能查询周边热点?",
					false,
					getString(R.string.yes),
					getString(R.string.no),
					new OnButtonClickListener() {
						@Override
						public void onOKClicked() {
							// Clearing this flag lets onPause stop the location client and stops
							// onResume from asking again.
							notAllowed = false;
							CMCCKeyValueList updateMap = new CMCCKeyValueList();
							CMCCEntity prefKeyValue = new CMCCEntity();
							prefKeyValue
									.setKey("is_agree_with_permissions");
							prefKeyValue.setValue(true);
							// The consent is saved through the application, so later launches take
							// the else branch and skip the dialog.
							updateMap.getUpdateList().add(prefKeyValue);
							((CMCCApplication) getApplication())
									.updatePerferce(updateMap);
							CMCCApplication app = (CMCCApplication) getApplication();
							// The map manager is created only when it is absent, so an existing
							// one is reused; it must be started before init runs.
							if (app.mBMapMan == null) {
					            app.initBMapManager();
					        }
							app.mBMapMan.start();
							init();
						}

						@Override
						public void onCancelClicked() {

							notAllowed = true;
						}
					});
			dialog.setCancelable(false);
			dialog.show();
			// The flag is set after showing the dialog. onResume then sees it still set, dismisses
			// this dialog and shows its own, whose yes path starts the location client instead of
			// the map manager.
			notAllowed = true;
		} else {
			CMCCApplication app = (CMCCApplication) getApplication();
			if (app.mBMapMan == null) {
	            app.initBMapManager();
	        }
			app.mBMapMan.start();
			init();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Message codes for mHandler. MSG_REFRESH_COMPLETE carries an Integer in obj that is passed
	 * straight to onRefreshComplete; callers here use 2 or 3.
	 */
	private static final int MSG_REFRESH_COMPLETE = 1;
	private static final int MSG_MAP_PAGE = 2;
	private static final int MSG_SHOW_MAP = 3;
	private static final int MSG_LOCATION_TIMEOUT = 4;
	/**
	 * Created during activity construction, so it runs messages and posted runnables on the main
	 * thread. That is why the worker thread in checkAround posts all view changes through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_COMPLETE:
				// A message without obj is dropped, leaving the refresh header as it is.
				if (msg.obj != null)
					hotAroundListView.onRefreshComplete(
							(Integer) msg.obj, 0);
				break;
			case MSG_MAP_PAGE:
				Intent intent = new Intent(HotAroundListActivity.this,
						HotMapActivity.class);
				// Opens the map screen with isViewMap and no selected hotspot, unlike showMap,
				// which sends isShowSub and a hotspot list. The flags reuse an existing map
				// activity at the top of the stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isViewMap", true);
				intent.putExtras(bundle);
				startActivity(intent);
				// This call follows every screen launch made from this activity.
				mCMCCManager.setNeedFrontGroundDetect(false);
				break;
			case MSG_SHOW_MAP:
				if (msg.obj != null)
					showMap((HotInfoModule) msg.obj);

				break;
			
			case MSG_LOCATION_TIMEOUT:
				// Acts only if no fix was accepted within 60 seconds. It does not clear
				// isStartLocation, so a fix that arrives later still starts a query.
				if (isStartLocation) {
					page = 1;
					itemCount = 0;
					hotAroundListView.onRefreshComplete(3, 0);
					HotTipsAdapter tipsAdapter = new HotTipsAdapter(
							HotAroundListActivity.this,
							getString(R.string.around_hot_failed));
					hotAroundListView.setAdapter(tipsAdapter);
					if (footer != null) {
						hotAroundListView.removeFooterView(footer);
						footer = null;
					}
					ToastUtil.showLong(HotAroundListActivity.this,
							getString(R.string.around_hot_failed2));
				}
				break;
			}
		}
	};
	private boolean isUseUmeng;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private Dialog dialog;

	
	/**
	 * Runs right after onCreate as well as on every return to this screen. Without consent it
	 * re-asks, provided the user has not yet said yes in this session. With consent it requests a
	 * fresh fix from an existing client and starts analytics tracking if that is enabled.
	 */
	@Override
	protected void onResume() {
		RunLogCat.i(TAG, "onResume");
		super.onResume();

		if (mCMCCManager == null) {
			this.finish();
			return;
		}
		
		boolean isAllowedGetLocation = mCMCCManager
				.getMperferce().is_agree_with_permissions;
		// Right after onCreate showed its consent dialog, notAllowed is already true, so this
		// branch replaces that dialog with this one.
		if (!isAllowedGetLocation && notAllowed) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = createDialogWithChoice(
					getString(R.string.tips),
					"是否允许客户端使用您手机的定位功能查询周边热点?",
					false,
					getString(R.string.yes),
					getString(R.string.no),
					new OnButtonClickListener() {
						@Override
						public void onOKClicked() {
							notAllowed = false;
							CMCCKeyValueList updateMap = new CMCCKeyValueList();
							CMCCEntity prefKeyValue = new CMCCEntity();
							prefKeyValue
									.setKey("is_agree_with_permissions");
							prefKeyValue.setValue(true);
							updateMap.getUpdateList().add(prefKeyValue);
							((CMCCApplication) getApplication())
									.updatePerferce(updateMap);
							
							CMCCApplication app = (CMCCApplication) getApplication();
							// The listener is registered only when the client is created here. A
							// client that already exists gets no new registration on this path.
							if(app.mLocationClient == null){
								app.initLocationClient();
								app.mLocationClient.registerLocationListener(mLocationListener);
							}
							// A running client is asked for a new fix; a stopped one is started.
							// Either way the fix is acted on only if getLocation, triggered from
							// init's network check, has set isStartLocation.
							if(app.mLocationClient.isStarted()){
								app.mLocationClient.requestLocation();
							}else{
								app.mLocationClient.start();
							}
							
							init();
						}

						@Override
						public void onCancelClicked() {

							notAllowed = true;
						}
					});
			dialog.setCancelable(false);
			dialog.show();
			notAllowed = true;
		} else if (isAllowedGetLocation) {
			CMCCApplication app = (CMCCApplication) getApplication();
			// With no client yet, nothing happens here; getLocation creates it when a refresh or
			// init runs.
			if (app.mLocationClient != null) {
				if(app.mLocationClient.isStarted()){
					app.mLocationClient.requestLocation();
				}else{
					// The listener is registered again only on restart, matching onPause, which
					// stops the client and unregisters it.
					app.mLocationClient.registerLocationListener(mLocationListener);
					app.mLocationClient.start();
				}
			}
			if (mCMCCManager != null) {
				// Tracking is enabled only when the use_umeng preference equals "1". onPause uses
				// the same flag, so each MobclickAgent.onResume call has a matching onPause call.
				isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);
			}
			if (isUseUmeng) {
				MobclickAgent.onResume(this);
			}
		}
	}

	@Override
	protected void onPause() {

		RunLogCat.i(TAG, "onPause");
		super.onPause();
		// Skipped while consent is missing, because no location client was set up by this screen
		// then.
		if (!notAllowed) {
			CMCCApplication app = (CMCCApplication) getApplication();
			if (app.mLocationClient != null) {
				app.mLocationClient.stop();
				app.mLocationClient.unRegisterLocationListener(mLocationListener);
			}
			// State 3 closes any pull-to-refresh header left open while the screen was paused.
			mHandler.sendMessage(mHandler.obtainMessage(
					MSG_REFRESH_COMPLETE, 3));
			
			if (isUseUmeng) {
				MobclickAgent.onPause(this);
			}
		}
	}

	/**
	 * Must run after setContentView, since it looks up the list and buttons and wires their
	 * listeners. It then shows cached results if there are any, or else checks the network and
	 * starts locating.
	 */
	private void init() {
		hotAroundListView = (PullRefreshListView) findViewById(R.id.hot_around_list_view);
		keywords = (EditText) findViewById(R.id.keywords);
		mapModeBtn = (ImageView) findViewById(R.id.map_mode);
		roamingBtn = (ImageView) findViewById(R.id.roaming_btn);

		// The helper starts on the primary host; checkAround sets the host again before each
		// request.
		hotInfoHelper = new HotInfoHelper("primary-host.example");
		cityHelper = new CityHelper();
		// The keywords field only opens the search screen when tapped, so the soft keyboard is
		// kept hidden on this screen.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		roamingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HotAroundListActivity.this,
						RoamingHotspotActivity2.class);
				
				// Results come back to onActivityResult under request code 0.
				startActivityForResult(intent, 0);
				mCMCCManager.setNeedFrontGroundDetect(false);
			}
		});

		mapModeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防止短时间内点击多次
				if (System.currentTimeMillis() - lastClickMapBtnTime >= 2000) {
					lastClickMapBtnTime = System.currentTimeMillis();
				} else {
					return;
				}

				// Devices without GPS hardware get an information dialog instead of the map.
				boolean isGPSDevice = Utils.hasGPSDevice(HotAroundListActivity.this);
				if (!isGPSDevice) {
					Dialog dialog = Utils.createDialogWithChoice(
							HotAroundListActivity.this,
							getString(R.string.tips),
							getString(R.string.no_has_gps_device), true,
							getString(R.string.ok), null, null);
					dialog.show();
				} else {
					NetworkChecker nc = new NetworkChecker(
							HotAroundListActivity.this, HotAroundListActivity.this,
							mCMCCManager.getFrontGroudWlanStateChangeTool());
					boolean isConnected = mCMCCManager == null ? false
							: ((CMCCApplication) getApplication())
									.getCMCCManager().getCmccState()
									.getmConnState().isConnected();
					// NetworkChecker picks the callback. An available network opens the map
					// through the handler, an invalid one does nothing, and gotoLogin returns
					// RESULT_OK with this activity's own intent, closes the screen and reports
					// true.
					nc.checkNetwork(isConnected, new ICallback() {

						@Override
						public void onNetworkAvailable() {
							mHandler.sendEmptyMessage(MSG_MAP_PAGE);
						}

						@Override
						public void onNetworkInvalid() {

						}

						@Override
						public boolean gotoLogin() {
							HotAroundListActivity.this.setResult(RESULT_OK,
									HotAroundListActivity.this.getIntent());
							HotAroundListActivity.this.finish();
							return true;
						}
					},
							mCMCCManager.getMperferce().judgeRoaming);
				}
			}
		});

		// Placeholder rows until the first results arrive; setHotAroundListView swaps in the real
		// adapter.
		HotTipsAdapter tipsAdapter = new HotTipsAdapter(
				this, getString(R.string.pull_down_checking_around2));
		hotAroundListView.setAdapter(tipsAdapter);
		hotAroundListView.setVerticalFadingEdgeEnabled(false);
		// A pull-down starts a new location request when the network is usable. Otherwise state 3
		// closes the refresh header.
		hotAroundListView
				.setonRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						NetworkChecker nc = new NetworkChecker(
								HotAroundListActivity.this,
								HotAroundListActivity.this,
								mCMCCManager
										.getFrontGroudWlanStateChangeTool());
						boolean isConnected = mCMCCManager != null
								&& ((CMCCApplication) getApplication())
										.getCMCCManager().getCmccState()
										.getmConnState().isConnected();
						
						nc.checkNetwork(isConnected, new ICallback() {

							@Override
							public void onNetworkAvailable() {
								getLocation();
							}

							@Override
							public boolean gotoLogin() {
								HotAroundListActivity.this.setResult(RESULT_OK, HotAroundListActivity.this.getIntent());
								HotAroundListActivity.this.finish();
								return true;
							}

							@Override
							public void onNetworkInvalid() {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_COMPLETE, 3));
							}
							
						}, mCMCCManager.getMperferce().judgeRoaming);
						
					}
				});

		// On a fresh instance this list is still null, so the network-check path runs.
		if (aroundHotInfoList != null && aroundHotInfoList.size() > 0) {
			setHotAroundListView(aroundHotInfoList);
		} else {
			NetworkChecker nc = new NetworkChecker(HotAroundListActivity.this,
					HotAroundListActivity.this,
					mCMCCManager.getFrontGroudWlanStateChangeTool());
			boolean isConnected = mCMCCManager != null
					&& ((CMCCApplication) getApplication()).getCMCCManager()
							.getCmccState().getmConnState().isConnected();
			
			nc.checkNetwork(isConnected, new ICallback() {

				@Override
				public void onNetworkAvailable() {
					// Sets the refresh header to state 2 before locating. Later completions use
					// state 3.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_COMPLETE,
							2));
					getLocation();
				}

				@Override
				public boolean gotoLogin() {
					HotAroundListActivity.this.setResult(RESULT_OK, HotAroundListActivity.this.getIntent());
					HotAroundListActivity.this.finish();
					return true;
				}

				@Override
				public void onNetworkInvalid() {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_COMPLETE, 3));
				}
				
			}, mCMCCManager.getMperferce().judgeRoaming);
		}

		hotAroundListView.setOnScrollListener(this);

		keywords.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HotAroundListActivity.this,
						HotSearchListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
				mCMCCManager.setNeedFrontGroundDetect(false);
			}
		});
	}

	Dialog detailDialog;

	/**
	 * Keeps at most one detail dialog open: any visible one is dismissed before a new one is
	 * built, and its close button dismisses it.
	 */
	public void showDetailDialog(HotInfoModule hotInfo) {
		if (detailDialog != null && detailDialog.isShowing()) {
			detailDialog.dismiss();
		}

		detailDialog = DialogUtils.showDetailDialog(this, hotInfo,
				cityHelper, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (detailDialog != null && detailDialog.isShowing()) {
						detailDialog.dismiss();
					}
				}
			});

		detailDialog.show();

	}

	public void clickMap(HotInfoModule hotInfo) {
		// Both coordinates are required. A hotspot lacking either one gets a toast instead of the
		// map.
		if (hotInfo.getLongitude() != null
				&& hotInfo.getLatitude() != null) {
			boolean isGPSDevice = Utils.hasGPSDevice(
					HotAroundListActivity.this);
			if (!isGPSDevice) {
				Dialog dialog = Utils.createDialogWithChoice(
						HotAroundListActivity.this,
						getString(R.string.tips),
						getString(R.string.no_has_gps_device), true,
						getString(R.string.ok), null, null);
				dialog.show();
			} else {
				NetworkChecker nc = new NetworkChecker(
						HotAroundListActivity.this, HotAroundListActivity.this,
						mCMCCManager.getFrontGroudWlanStateChangeTool());
				boolean isConnected = mCMCCManager == null ? false
						: ((CMCCApplication) getApplication())
								.getCMCCManager().getCmccState()
								.getmConnState().isConnected();
				nc.checkNetwork(isConnected, new ICallback() {

					@Override
					public void onNetworkAvailable() {
						// The hotspot travels in obj to MSG_SHOW_MAP, so showMap runs on the main
						// thread.
						mHandler.sendMessage(mHandler.obtainMessage(
								MSG_SHOW_MAP, hotInfo));
					}

					@Override
					public void onNetworkInvalid() {

					}

					@Override
					public boolean gotoLogin() {
						HotAroundListActivity.this.setResult(RESULT_OK,
								HotAroundListActivity.this.getIntent());
						HotAroundListActivity.this.finish();
						return true;
					}
				},
						mCMCCManager.getMperferce().judgeRoaming);
			}
		} else {
			ToastUtil.showLong(HotAroundListActivity.this,
					getString(R.string.no_map_info));
		}
	}

	/**
	 * Records an analytics event with the hotspot's province and city; String.valueOf turns a null
	 * value into "null". It then opens the map screen with the current fix (if any), every listed
	 * hotspot and the selected one.
	 */
	private void showMap(HotInfoModule hotInfo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("province", String.valueOf(hotInfo.getProvince()));
		map.put("city", String.valueOf(hotInfo.getCity()));
		mCMCCManager.mobclickAgentOnEvent(this, "getHotspotsByMap", map);
		Intent intent = new Intent(this, HotMapActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowSub", true);

		if (myLocation != null) {
			bundle.putString("longitude",
					String.valueOf(myLocation.getLongitude()));
			bundle.putString("latitude",
					String.valueOf(myLocation.getLatitude()));
		}

		List<HotInfoModule> hotInfoList2 = new ArrayList<HotInfoModule>();
		for (int i = 0; i < hotInfoList.size(); i++) {
			HotInfoModule hotInfoModule = hotInfoList.get(i);
			// 设置编号
			hotInfoModule.setIndex(i + 1);
			hotInfoList2.add(hotInfoModule);
		}
		
		// 把当前选中的热点放置到队尾
		int index = hotInfoList2.indexOf(hotInfo);
		hotInfoList2.remove(index);
		hotInfoList2.add(hotInfo);

		// The cast holds because hotInfoList2 was created as an ArrayList.
		bundle.putParcelableArrayList("hotInfoList", (ArrayList<HotInfoModule>)hotInfoList2);
		
		bundle.putParcelable("hotInfo", hotInfo);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtras(bundle);
		startActivity(intent);
		mCMCCManager.setNeedFrontGroundDetect(false);
	}

	/**
	 * The client is created on first use, and the listener is registered only at that point. A
	 * running client is asked for a new fix; otherwise it is started.
	 */
	private void getLocation() {
		CMCCApplication app = (CMCCApplication) getApplication();
		if(app.mLocationClient == null){
			app.initLocationClient();
			app.mLocationClient.registerLocationListener(mLocationListener);
		}
		if(app.mLocationClient.isStarted()){
			app.mLocationClient.requestLocation();
		}else{
			app.mLocationClient.start();
		}
			
		// Must be true when the fix arrives, or the listener drops it. The delayed message shows
		// the failure tips if no fix was accepted within 60000 ms.
		isStartLocation = true;
		// 定位超时
		mHandler.sendEmptyMessageDelayed(MSG_LOCATION_TIMEOUT, 60000);
	}
	
	/** 客户端订购周边热点查询入口 */
	private void checkAround(final String host, final BDLocation location) {
		// Records an analytics event and points the helper at the given host, then sends the
		// request from a new thread. The callback stores the page and posts a list update on
		// success. On failure it may report the host error, retries once on the fallback host if
		// the primary one failed, and otherwise posts failure tips.
		mCMCCManager.mobclickAgentOnEvent(this, "getHotspotsAround", null);

		hotInfoHelper.setHost(host);

		// Keeps the network call off the main thread. Every view change below is posted through
		// mHandler.
		Thread locationRunnable = new Thread() {
			@Override
			public void run() {

				// 以当前经纬度为圆心，单位是米。
				int radius = 2000;
				hotInfoHelper.setCallback(new IBizCallback() {

					@Override
					public void notifyEvent(String type,
							ResponseHeader header, Object data1, Object data2,
							boolean isUploadError) {
						// Code 0 means success. A success with null data1 leaves the list and
						// refresh header unchanged.
						if (header != null && header.getCode() == 0) {
							if (data1 != null) {
								aroundHotInfoList = (List<HotInfoModule>) data1;

								final ResponsePageModule resPage = (ResponsePageModule) data2;
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd  HH:mm:ss");
								lastUpdateDate = formatter.format(new Date());

								mHandler.post(new Runnable() {

									@Override
									public void run() {

										// 获取不到周边热点，则显示提示
										if ((aroundHotInfoList == null || aroundHotInfoList
												.size() <= 0)) {
											ToastUtil
													.showLong(
															HotAroundListActivity.this,
															getString(R.string.guess_around_hot));
											page = 1;
											itemCount = 0;
											hotAroundListView
													.onRefreshComplete(
															3,
															0);
											HotTipsAdapter tipsAdapter = new HotTipsAdapter(
													HotAroundListActivity.this,
													getString(R.string.guess_around_hot2));
											hotAroundListView
													.setAdapter(tipsAdapter);
											if (footer != null) {
												hotAroundListView
														.removeFooterView(footer);
												footer = null;
											}
										} else {

											if (footer == null) {
												addFooter();
											}

											// For example, a total of 45 with count 20 leaves a
											// remainder of 5, so pageCount is 2 + 1 = 3. A total
											// of 40 gives exactly 2.
											int totalCount = resPage
													.getTotalCount();
											if (totalCount % count == 0) {
												pageCount = totalCount / count;
											} else {
												pageCount = totalCount / count + 1;
											}
											HotInfoModule hotInfo = aroundHotInfoList
													.get(0);
											// The city of the first hotspot in the page is handed
											// to cityHelper.updateCity.
											cityHelper.updateCity(getContentResolver(), hotInfo.getCity());

											setHotAroundListView(aroundHotInfoList);

											// The total-count toast is shown only for the first
											// page, not for pages loaded by scrolling.
											if (page == 1) {
												ToastUtil.showLong(
														HotAroundListActivity.this,
														getString(R.string.around_total).replace(
																"$total",
																String.valueOf(resPage
																		.getTotalCount())));
											}

										}
									}
								});
							}
						} else {
							// The host error is reported with the service name only when the
							// callback flags it.
							if (isUploadError) {
								Utils.uploadHostError(
										HotAroundListActivity.this, host,
										"queryHotpointInfoByAround.service");
							}
							
							// Only a failure on the primary host retries, and it asks again for
							// the same page and location. A failure on the fallback host falls
							// through to the tips below, so there is at most one retry per
							// request.
							if ("primary-host.example".equals(host)) {
								checkAround("fallback-host.example", location);
							} else {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										page = 1;
										itemCount = 0;
										hotAroundListView
												.onRefreshComplete(3, 0);
										HotTipsAdapter tipsAdapter = new HotTipsAdapter(
												HotAroundListActivity.this,
												getString(R.string.around_hot_failed));
										hotAroundListView
												.setAdapter(tipsAdapter);
										if (footer != null) {
											hotAroundListView
													.removeFooterView(footer);
											footer = null;
										}

										String errorInfo = getString(R.string.around_hot_failed2);
										// Error code 1023 with a non-empty server message shows
										// that message; every other failure shows the generic
										// text.
										if (header != null
												&& header.getCode() == 1023) {
											if (header.getErrorMessage() != null
													&& header.getErrorMessage()
															.length() > 0) {
												errorInfo = header
														.getErrorMessage();
											}
										}
										ToastUtil.showLong(
												HotAroundListActivity.this,
												errorInfo);
									}
								});
							}
						}
					}
				});

				// If the connected access point's SSID is in the organisation state cache, the
				// request is marked as an organisation request and carries its phone number.
				// Otherwise the flag is false and the number is empty.
				String ssid = WLANUtils
						.getConnectedAP(HotAroundListActivity.this);
				boolean isOrg = false;
				String orgPhoneNum = "";
				GovBusinessStatusModule govBusinessStatus = (GovBusinessStatusModule) mCMCCManager
						.getOrgStateCache().get(ssid);
				if (govBusinessStatus != null) {
					isOrg = true;
					orgPhoneNum = govBusinessStatus.getPhone_num();
				}

				// Longitude comes before latitude, and the radius is 2000 m. page and count are
				// read when the thread runs.
				hotInfoHelper.hotInformationAround(
						String.valueOf(location.getLongitude()),
						String.valueOf(location.getLatitude()),
						radius,
						RequestHeaderModule.initRequestHeader(
								HotAroundListActivity.this,
								((CMCCApplication) getApplication())
										.getCMCCManager().getCmccState()
										.isRoaming(),
								((CMCCApplication) getApplication())
										.getCMCCManager().getMperferce(), ssid,
								isOrg, orgPhoneNum), page, count);
			}
		};
		locationRunnable.start();
	}

	/** 载入热点列表，刚进入时科室更新，其他只是重新设定了热点列表 */
	private void setHotAroundListView(List<HotInfoModule> hotInfoList) {
		// Appends one page to the list, building a new adapter, selector and hotInfoList first
		// when the adapter is null. It re-installs the same refresh behaviour as init, records
		// itemCount, drops the footer on the last page, clears isLoading, and closes the refresh
		// header after 100 ms.
		hotAroundListView.setVisibility(View.VISIBLE);
		hotAroundListView.onRefreshComplete(3, 0);

		if (hotAroundListAdapter == null) {
			hotAroundListAdapter = new HotListAdapter(this);
			hotAroundListView.setSelector(R.drawable.list_selector);
			hotAroundListView.setAdapter(hotAroundListAdapter);
			hotAroundListView.setVerticalFadingEdgeEnabled(false);
			this.hotInfoList = new ArrayList<HotInfoModule>();
		}
		// The rows are appended to both lists, so hotInfoList and the adapter stay in the same
		// order for showMap's numbering.
		this.hotInfoList.addAll(hotInfoList);
		hotAroundListAdapter.addListitem(hotInfoList);

		hotAroundListView
				.setonRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						NetworkChecker nc = new NetworkChecker(
								HotAroundListActivity.this,
								HotAroundListActivity.this,
								mCMCCManager
										.getFrontGroudWlanStateChangeTool());
						boolean isConnected = mCMCCManager != null
								&& ((CMCCApplication) getApplication())
										.getCMCCManager().getCmccState()
										.getmConnState().isConnected();
						
						nc.checkNetwork(isConnected, new ICallback() {

							@Override
							public void onNetworkAvailable() {
								getLocation();
							}

							@Override
							public boolean gotoLogin() {
								HotAroundListActivity.this.setResult(RESULT_OK, HotAroundListActivity.this.getIntent());
								HotAroundListActivity.this.finish();
								return true;
							}

							@Override
							public void onNetworkInvalid() {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_COMPLETE, 3));
							}
							
						}, mCMCCManager.getMperferce().judgeRoaming);
					}
				});

		// Taken from the list view, so it matches the totalItemCount that onScroll receives for
		// the same content.
		itemCount = hotAroundListView.getCount();
		// Only equality is checked. For example, with pageCount 3 the footer is removed when page
		// 3 arrives.
		if (pageCount == page) {
			if (footer != null) {
				hotAroundListView.removeFooterView(footer);
				footer = null;
			}
		}
		isLoading = false;
		hotAroundListView.invalidate();
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_COMPLETE, 3), 100);

	}

	/** 添加底部正在更新提示 */
	protected void addFooter() {
		// The footer is inflated without a parent and added below the rows; it is added only for a
		// non-empty page while no footer is attached.
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		hotAroundListView.addFooterView(footer);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible row to the list on every scroll event, before the paging check.
		hotAroundListView.setFirstItemIndex(firstVisibleItem);
		// For example, with pageCount 3 and page 1, scrolling until the last row shows, with no
		// new rows since the last append, moves to page 2 and requests it.
		if (!isLoading && totalItemCount != 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& itemCount == totalItemCount && pageCount > page) {
			// No request is made before a fix has been accepted; every page is asked for around
			// that same fix.
			if (myLocation != null) {
				isLoading = true;
				page++;
				checkAround("primary-host.example", myLocation);
			}
		}
	}

	private Dialog createDialogWithChoice(String title, String msg,
			boolean messageIsCenter, String btnText1, String btnText2,
			OnButtonClickListener listener) {
		// Thin wrapper that passes this activity as the dialog's context.
		Dialog dialog = Utils.createDialogWithChoice(this, title, msg,
				messageIsCenter, btnText1, btnText2, listener);
		return dialog;
	}

	/**
	 * Keeps its own growing list of rows. addListitem appends to it, and setListitem swaps in the
	 * caller's list object itself.
	 */
	class HotListAdapter extends BaseAdapter {

		private Context mContext = null;
		private List<HotInfoModule> itemList = new ArrayList<HotInfoModule>();

		public HotListAdapter(Context context) {
			mContext = context;
		}

		public void setListitem(List<HotInfoModule> itemList) {
			this.itemList = itemList;
			notifyDataSetChanged();
		}

		public void addListitem(List<HotInfoModule> itemList) {
			for (HotInfoModule hotInfoModule : itemList) {
				this.itemList.add(hotInfoModule);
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
			// The item id is simply the row position.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			final HotInfoModule hotInfo = itemList.get(position);

			// Reuses the recycled row view when one is given, and inflates a new one only
			// otherwise.
			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.map_list_item, null);
			} else {
				v = convertView;
			}

			TextView title = (TextView) v.findViewById(R.id.hot_title);
			TextView detail = (TextView) v.findViewById(R.id.hot_detail);
			TextView distance = (TextView) v.findViewById(R.id.hot_distance);
			Button view_map = (Button) v.findViewById(R.id.view_map);
			// The first 20 rows show their number on the map button. For example, position 0 shows
			// "1", position 19 shows "20", and position 20 shows a plain button with no text.
			if (position < 20) {
				view_map.setBackgroundResource(R.drawable.btn_view_map_index_selector);
				view_map.setText(String.valueOf(position + 1));
			} else {
				view_map.setBackgroundResource(R.drawable.btn_view_map_selector);
				view_map.setText("");
			}

			title.setText(hotInfo.getName());
			detail.setText(hotInfo.getAddress());
			distance.setVisibility(View.VISIBLE);
			String distanceStr = hotInfo.getDistance();
			// A null distance is shown as the text "null", and the literal text "null" is passed to the format as it is.
			if (hotInfo.getDistance() != null
					&& !hotInfo.getDistance().equals("null")
					&& hotInfo.getDistance().length() > 0) {
				// 距离取整数

				if (hotInfo.getDistance().indexOf(".") > 0) {
					// Truncates at the first dot, so "123.45" becomes "123" and "0.5" becomes "0".
					// A leading dot, as in ".5", gives index 0, which is not greater than 0, so
					// that text is kept as it is.
					distanceStr = hotInfo.getDistance().substring(0,
							hotInfo.getDistance().indexOf("."));
				}

			}
			// The "$distance" placeholder in the string resource is replaced with the text.
			distance.setText(mContext.getString(R.string.distance).replace(
					"$distance", String.valueOf(distanceStr)));

			view_map.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clickMap(hotInfo);
				}
			});

			// Padding of 15 dp on the left and 7 dp on the top and bottom is applied on every
			// bind, including recycled views.
			v.setPadding(Utils.dip2px(mContext, 15), Utils.dip2px(mContext,
					7), 0, Utils.dip2px(mContext, 7));

			// Tapping the row opens the detail dialog, while the map button goes through clickMap
			// instead.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetailDialog(hotInfo);
				}
			});
			return v;
		}
	}
}
