/*
 * Shows hotspots on a full-screen Baidu map, with numbered markers for nearby spots, a detail
 * popup for the tapped spot and a route to a correction page. onCreate reads the launching extras
 * and takes one of three routes: draw a passed list of hotspots (optionally with one selected),
 * draw one passed hotspot and fetch its neighbours on a background pool, or just show the map. It
 * then starts location and search. Each marker carries its hotspot as a JSON snippet from
 * toJsonString, plus a title whose suffix ("+", "--" or none) tells HotMapOverlay.onTap which
 * style and number showHotPopup should redraw. The listener, handler and task objects built with
 * this activity reach its private state only through the static getters and setters. A non-null
 * selectIntent, set in onNewIntent, switches to selection mode, which changes the popup into the
 * bottom bar and also changes the title and the back key.
 */
package com.chinamobile.cmccwifi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentezo.LogUtil;
import com.zentezo.Utils;
import com.zentezo.CacheKeyUtil;
import com.zentezo.HotMapHandler;
import com.zentezo.ConfirmClickListener;
import com.zentezo.CorrectPageTask;
import com.zentezo.HotMapLocationListener;
import com.zentezo.CorrectClickListener;
import com.zentezo.HotMapViewListener;
import com.zentezo.HotMapStatusListener;
import com.zentezo.PopupClickListener;
import com.zentezo.NoGpsDialogCallback;
import com.zentezo.NoGpsCancelListener;
import com.zentezo.HotMapTouchListener;
import com.zentezo.BackClickListener;
import com.zentezo.ZoomUpClickListener;
import com.zentezo.ZoomOutClickListener;
import com.zentezo.LocationClickListener;
import com.zentezo.ObtainCenterClickListener;
import com.zentezo.AddressResultTask;
import com.zentezo.HotInfoResultListener;
import com.zentezo.CityResolver;
import com.zentezo.HotInfoClient;
import com.zentezo.CacheRecord;
import com.zentezo.RequestParamsBuilder;
import com.zentezo.DialogCallback;
import com.zentezo.SessionManager;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.newui.HotMapCorrectActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点地图全屏展示
 * 
 * @className HotMapActivity
 */
public class HotMapActivity extends BaseActivity {
	private TextView areaText;
	private LinearLayout bottomBar;
	private TextView confirmButton;
	/**
	 * Holds only the highlighted copy of the last tapped hotspot; onTap removes it from the map
	 * before showHotPopup builds its replacement.
	 */
	public HotMapOverlay selectedOverlay;
	/**
	 * Base overlay for all hotspot markers; initMapView makes it the first map overlay, so
	 * highlighted overlays added later draw above it.
	 */
	public HotMapOverlay hotOverlay;
	/**
	 * Non-null only after onNewIntent; while set, popups go to the bottom bar, back opens the
	 * correct page and the title changes.
	 */
	private Intent selectIntent;
	
	private boolean useUmeng;
	private LocationClient locationClient = null;
	private MapController mapController = null;
	private LinearLayout locationLayout;
	private LinearLayout zoomUpLayout;
	private LinearLayout zoomOutLayout;
	private LinearLayout obtainCenterLayout;
	private Bundle extras;
	private BDLocationListener locationListener;
	/**
	 * Name and nasid of the hotspot last shown by showHotPopup; openCorrectPage and onTouchEvent
	 * send them as "name;nasid".
	 */
	public String spotName = "";
	public String spotNasid = "";
	private Context context;
	private CityResolver cityResolver;
	private Handler handler = new HotMapHandler(this);
	/**
	 * Read and set only through the static accessors, as are pendingIndex, centerPoint and
	 * hotLoaded.
	 */
	private long lastTapTime = 0L;
	PopupWindow tipPopup;
	private boolean viewOnly = false;
	private GeoPoint currentPoint;
	private PopupOverlay popupOverlay;
	private MKSearch searchManager;
	private HotMapOverlay myLocationOverlay;
	private MKMapTouchListener mapTouchListener;
	/**
	 * Set false by onTouchEvent while a touch lands on the visible bottom bar; read through
	 * isMapTouchEnabled.
	 */
	private boolean mapTouchEnabled = true;
	private GeoPoint selectedPoint = null;
	/**
	 * Cleared in onCreate when a single hotspot is passed; read through isEnableAutoCenter.
	 */
	private boolean enableAutoCenter = true;
	TextView correctText;
	View topBar;
	private TextView titleText;
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int modeFour = 4;
	private final int modeFive = 5;
	private int pendingIndex = -1;
	public View popupView;
	private Dialog alertDialog;
	private CMCCApplication app;
	private Dialog loadingDialog;
	/**
	 * Reached by other classes through getHotInfoList; the list read in onCreate is a separate
	 * local.
	 */
	private List<HotInfoModule> hotInfoList = new ArrayList();
	/**
	 * Keys "latitude-longitude" of every point buildOverlayItems has placed, kept across calls so
	 * a point drawn by one call is skipped by every later call.
	 */
	private List<String> addedKeys = new ArrayList();
	private List<ItemizedOverlay> overlays = new ArrayList();
	/**
	 * Cached pool that runs the NearbyFetchThread jobs submitted by fetchHotInfo.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private HotInfoClient hotClient;
	private GeoPoint centerPoint = null;
	/**
	 * Cleared once onCreate has drawn a passed hotspot list; other classes read and change it
	 * through the static accessors.
	 */
	private boolean showOverlays = true;
	private boolean isViewMap = false;
	private boolean hotLoaded = false;

	MKMapStatusChangeListener mapStatusListener = new HotMapStatusListener(this);
	private MKMapViewListener mapViewListener = new HotMapViewListener(this);
	private MapView mapView;
	private SessionManager session;
	/**
	 * Must run after session and app are set, because it registers the view listener with
	 * app.mapManager and centres on the session's last position; hotOverlay is created here, so
	 * any code that adds items must come after.
	 */
	private void initMapView() {
		topBar = this.findViewById(R.id.topbar);
		topBar.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.text_topbar);
		LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.title_back);
		cancelLayout.setOnClickListener(new BackClickListener(this));
		mapView = (MapView) findViewById(R.id.baidu_map);
		mapView.setBuiltInZoomControls(false);
		mapView.setEnabled(true);
		mapView.setClickable(true);
		mapController = mapView.getController();
		mapController.setZoom(15);
		mapView.refresh();
		//添加热点图层
		hotOverlay = new HotMapOverlay(this.getResources().getDrawable(R.drawable.mark_02), mapView);
		// Clearing first leaves hotOverlay as the only and lowest overlay; highlighted overlays
		// added later by showHotPopup draw above it.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(hotOverlay);
		mapView.regMapViewListener(app.mapManager, mapViewListener);
		mapView.regMapStatusChangeListener(mapStatusListener);

		// 定位按钮、放大、缩小、获取中心
		locationLayout = (LinearLayout) findViewById(R.id.location_linear);
		zoomUpLayout = (LinearLayout) findViewById(R.id.zoom_up_linear);
		zoomOutLayout = (LinearLayout) findViewById(R.id.zoom_out_linear);
		obtainCenterLayout = (LinearLayout) findViewById(R.id.obtain_center_linear);
		zoomUpLayout.setOnClickListener(new ZoomUpClickListener(this));
		zoomOutLayout.setOnClickListener(new ZoomOutClickListener(this));
		// 定位
		locationLayout.setOnClickListener(new LocationClickListener(this));
		// 获中心
		obtainCenterLayout.setOnClickListener(new ObtainCenterClickListener(this));

		areaText = (TextView) findViewById(R.id.area_tv);
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar_lyout);
		confirmButton = (TextView) findViewById(R.id.comfirm_btn);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		// 以上次记录的位置为地图中心
		if (session != null) {
			String Latitude = session.getConfig().lastLatitudeE6;
			String Longitude = session.getConfig().lastLongitudeE6;
			LogUtil.log("HotMapActivity", "历史位置 lastLatitudeE6=" + Latitude + "lastLongitudeE6" + Longitude);
			if(Latitude != null && Latitude.length() > 0 && (Longitude != null && Longitude.length() > 0)) {
				mapController.setCenter(toGeoPoint(Longitude, Latitude));
			}
		}
	}

	// 创建提示对话框
	private Dialog showAlertDialog(String title, String message, boolean cancelable, String positiveText, String negativeText, DialogCallback listener) {
		// Keeps the dialog in alertDialog and also returns it, so the caller can attach a cancel
		// listener and show it.
		alertDialog = Utils.createDialog(this, title, message, cancelable, positiveText, negativeText, listener);
		return alertDialog;
	}

	/**
	 * Fills a rect with the view's visible bounds in global coordinates, which onTouchEvent
	 * compares with raw touch positions.
	 */
	private Rect getVisibleRect(View view) {
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		return r;
	}

	/**
	 * Marker overlay whose tap handler decodes each item's title to pick a style and number,
	 * redraws the spot highlighted through showHotPopup, and animates the map to it.
	 */
	public class HotMapOverlay extends ItemizedOverlay<OverlayItem> {
		public HotMapOverlay(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			// A tip popup left open from earlier is closed before the new selection is drawn.
			if (tipPopup != null && tipPopup.isShowing()) {
				tipPopup.dismiss();
			}

			OverlayItem item = getItem(index);
			// The previous highlight is removed, so at most one selected overlay stays on the map.
			HotMapOverlay thisOverlay = selectedOverlay;
			if (thisOverlay != null) {
				getMapView(HotMapActivity.this).getOverlays().remove(thisOverlay);
			}

			String title = item.getTitle();
			LogUtil.log("HotMapActivity", "onTap被点击" + title);
			Log.i("thisOverlay", "thisOverlay  -- " + index + " -- " + title);
			// Title rules, checked in this order: "7+" gives number 7 in the numbered style;
			// "35--" gives 100 in the plain style; "-1" holds no "--", so it reaches the location
			// case; a bare number such as "12" is numbered when below 21 and is otherwise treated
			// as 100. Any other title makes Integer.valueOf throw NumberFormatException.
			if (title.indexOf("+") > -1) {
				int pos = Integer.valueOf(title.replace("+", ""));
				showHotPopup(item.getSnippet(), item.getPoint(), getContext(HotMapActivity.this), R.drawable.mark, pos);
			} else if (title.indexOf("--") > -1) {
				int pos = 100;
				showHotPopup(item.getSnippet(), item.getPoint(), getContext(HotMapActivity.this), R.drawable.mark_02, pos);
			} else {
				if (title.equals("-1")) {
					showHotPopup(item.getSnippet(), item.getPoint(), getContext(HotMapActivity.this), R.drawable.location_mark, 0);
				} else {
					int position = Integer.valueOf(title.trim());
					if (position < 21) {
						showHotPopup(item.getSnippet(), item.getPoint(), getContext(HotMapActivity.this), R.drawable.mark, position);
					} else {
						int pos = 100;
						showHotPopup(item.getSnippet(), item.getPoint(), getContext(HotMapActivity.this), R.drawable.mark_02, pos);
					}
				}
			}
			//当前显示屏幕的宽高
			DisplayMetrics dm = Utils.getDisplayMetrics(HotMapActivity.this);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// Sets the screen's middle pixel as the map centre, so animateTo brings the tapped
			// point to the middle of the display; the size comes from the display metrics, not
			// from the map view.
			getMapController(HotMapActivity.this).setCenterToPixel(screenWidth/2, screenHeight/2);
			getMapController(HotMapActivity.this).animateTo(item.getPoint());
			getMapView(HotMapActivity.this).refresh();
			return true;
		}
	}

	/**
	 * These static accessors and setters expose private fields and methods to the listener, task
	 * and handler objects built with an activity; each setter returns the value it stored.
	 */
	public static LocationClient getLocationClient(HotMapActivity hotMapActivity) {
		return hotMapActivity.locationClient;
	}

	public static GeoPoint getCurrentPoint(HotMapActivity hotMapActivity) {
		return hotMapActivity.currentPoint;
	}

	public static MapView getMapView(HotMapActivity hotMapActivity) {
		return hotMapActivity.mapView;
	}

	public static MapController getMapController(HotMapActivity hotMapActivity) {
		return hotMapActivity.mapController;
	}

	public static MKSearch getSearchManager(HotMapActivity hotMapActivity) {
		return hotMapActivity.searchManager;
	}

	public static Intent getSelectIntent(HotMapActivity hotMapActivity) {
		return hotMapActivity.selectIntent;
	}

	public static boolean isMapTouchEnabled(HotMapActivity hotMapActivity) {
		return hotMapActivity.mapTouchEnabled;
	}

	public static Context getContext(HotMapActivity hotMapActivity) {
		return hotMapActivity.context;
	}

	public static long getLastTapTime(HotMapActivity hotMapActivity) {
		return hotMapActivity.lastTapTime;
	}

	public static boolean isViewOnly(HotMapActivity hotMapActivity) {
		return hotMapActivity.viewOnly;
	}

	public static boolean isUserTouched(HotMapActivity hotMapActivity) {
		return hotMapActivity.userTouched;
	}

	public static void hidePopupStatic(HotMapActivity hotMapActivity) {
		hotMapActivity.hidePopup();
	}

	public static void openCorrectPageStatic(HotMapActivity hotMapActivity) {
		hotMapActivity.openCorrectPage();
	}

	public static void startLocationStatic(HotMapActivity hotMapActivity) {
		hotMapActivity.startLocation();
	}

	public static PopupOverlay getPopupOverlay(HotMapActivity hotMapActivity) {
		return hotMapActivity.popupOverlay;
	}

	public static LinearLayout getBottomBar(HotMapActivity hotMapActivity) {
		return hotMapActivity.bottomBar;
	}

	public static TextView getAreaText(HotMapActivity hotMapActivity) {
		return hotMapActivity.areaText;
	}

	public static Handler getHandler(HotMapActivity hotMapActivity) {
		return hotMapActivity.handler;
	}

	public static GeoPoint setCurrentPoint(HotMapActivity hotMapActivity, GeoPoint currentPoint) {
		hotMapActivity.currentPoint = currentPoint;
		return currentPoint;
	}

	public static boolean setViewOnly(HotMapActivity hotMapActivity, boolean viewOnly) {
		hotMapActivity.viewOnly = viewOnly;
		return viewOnly;
	}

	public static GeoPoint setSelectedPoint(HotMapActivity hotMapActivity, GeoPoint selectedPoint) {
		hotMapActivity.selectedPoint = selectedPoint;
		return selectedPoint;
	}

	public static GeoPoint setCenterPoint(HotMapActivity hotMapActivity, GeoPoint centerPoint) {
		hotMapActivity.centerPoint = centerPoint;
		return centerPoint;
	}

	public static boolean setShowOverlays(HotMapActivity hotMapActivity, boolean showOverlays) {
		hotMapActivity.showOverlays = showOverlays;
		return showOverlays;
	}

	public static boolean setHotLoaded(HotMapActivity hotMapActivity, boolean hotLoaded) {
		hotMapActivity.hotLoaded = hotLoaded;
		return hotLoaded;
	}

	public static HotMapOverlay setLocationOverlay(HotMapActivity hotMapActivity, HotMapOverlay locationOverlay) {
		hotMapActivity.myLocationOverlay = locationOverlay;
		return locationOverlay;
	}

	public static PopupOverlay setPopupOverlay(HotMapActivity hotMapActivity, PopupOverlay popupOverlay) {
		hotMapActivity.popupOverlay = popupOverlay;
		return popupOverlay;
	}

	public static Intent setSelectIntent(HotMapActivity hotMapActivity, Intent selectIntent) {
		hotMapActivity.selectIntent = selectIntent;
		return selectIntent;
	}

	public static int setPendingIndex(HotMapActivity hotMapActivity, int index) {
		hotMapActivity.pendingIndex = index;
		return index;
	}

	public static boolean setEnableAutoCenter(HotMapActivity hotMapActivity, boolean enableAutoCenter) {
		hotMapActivity.enableAutoCenter = enableAutoCenter;
		return enableAutoCenter;
	}

	public static int getPendingIndex(HotMapActivity hotMapActivity) {
		return hotMapActivity.pendingIndex;
	}

	public static long setLastTapTime(HotMapActivity hotMapActivity, long lastTapTime) {
		hotMapActivity.lastTapTime = lastTapTime;
		return lastTapTime;
	}

	public static boolean isEnableAutoCenter(HotMapActivity hotMapActivity) {
		return hotMapActivity.enableAutoCenter;
	}

	public static List getHotInfoList(HotMapActivity hotMapActivity) {
		return hotMapActivity.hotInfoList;
	}

	public static HotInfoClient getHotClient(HotMapActivity hotMapActivity) {
		return hotMapActivity.hotClient;
	}

	public static ExecutorService getExecutor(HotMapActivity hotMapActivity) {
		return hotMapActivity.executor;
	}

	public static SessionManager getSession(HotMapActivity hotMapActivity) {
		return hotMapActivity.session;
	}

	public static GeoPoint getCenterPoint(HotMapActivity hotMapActivity) {
		return hotMapActivity.centerPoint;
	}

	public static boolean isShowOverlays(HotMapActivity hotMapActivity) {
		return hotMapActivity.showOverlays;
	}

	public static boolean isHotLoaded(HotMapActivity hotMapActivity) {
		return hotMapActivity.hotLoaded;
	}

	public static HotMapOverlay getLocationOverlay(HotMapActivity hotMapActivity) {
		return hotMapActivity.myLocationOverlay;
	}

	public static float parseDistance(HotMapActivity hotMapActivity, String distance) {
		return hotMapActivity.parseDistance(distance);
	}

	public static List collectDistances(HotMapActivity hotMapActivity, List list) {
		return hotMapActivity.collectDistances(list);
	}

	public static void fetchHotInfo(HotMapActivity hotMapActivity, HotInfoModule hotInfo, boolean isNeedLogin) {
		hotMapActivity.fetchHotInfo(hotInfo, isNeedLogin);
	}

	/**
	 * Builds a new client on every call and registers the locationListener field, so
	 * initLocationListener must run first; the options request high-accuracy mode with GPS, bd09ll
	 * coordinates and an address.
	 */
	private void startLocation() {
		locationClient = new LocationClient(getApplicationContext()); // 实例化LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener); // 注册监听函数
		locationClient.start();
	}

	/**
	 * 创建定位监听
	 */
	private void initLocationListener() {
		locationListener = new HotMapLocationListener(this);
	}
	
	/**
	 * Back opens the correct page in selection mode and otherwise leaves normally; because true is
	 * always returned, every key, not just back, is reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (selectIntent != null) {
				openCorrectPage();
			} else {
				onBackPressed();
			}
			break;
		}
		return true;
	}

	/**
	 * Needs a non-null selectIntent, which it retargets at HotMapCorrectActivity. A selected point
	 * at 39250000 micro-degrees is sent as the string "39.25"; with no selected point, only the
	 * name and nasid go along.
	 */
	private void openCorrectPage() {
		selectIntent.setClassName(this, HotMapCorrectActivity.class.getName());
		if (selectedPoint != null) {
			selectIntent.putExtra("Latitude", selectedPoint.getLatitudeE6() / (double) 1e6 + "");
			selectIntent.putExtra("Longitude", selectedPoint.getLongitudeE6() / (double) 1e6 + "");
		}
		// The values are joined with a semicolon, so an empty spotName gives ";nasid".
		selectIntent.putExtra("nameAndNasid", spotName + ";" + spotNasid);
		startActivity(selectIntent);
		this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
		// CorrectPageTask runs 200 ms later on a Handler bound to the calling thread's looper.
		new Handler().postDelayed(new CorrectPageTask(this), 200);
	}

	/**
	 * Turns hotspot records into marker items. Entries without coordinates are skipped, as is any
	 * point whose "latitude-longitude" key is already in addedKeys. The optional mark is
	 * registered first, so list entries at its position are skipped, and it is then appended last
	 * with a bare numeric title. The returned items are not yet on any overlay.
	 */
	public List<OverlayItem> buildOverlayItems(List<HotInfoModule> hotInfoList, HotInfoModule mark, boolean isMarker) {
		int length = hotInfoList.size();
		List<OverlayItem> overlays = new ArrayList<OverlayItem>();
		Drawable markDrawable = HotMapActivity.this.getResources().getDrawable(R.drawable.mark_02);
		String latLng;
		// With no usable mark, the empty key "" is registered instead.
		if (mark != null && mark.getLatitude() != null && mark.getLongitude() != null) {
			latLng = mark.getLatitude() + "-" + mark.getLongitude();
		} else {
			latLng = "";
		}
		if (!addedKeys.contains(latLng))
			addedKeys.add(latLng);
		for (int i = 0; i < length; i++) {
			HotInfoModule totalMark = hotInfoList.get(i);
			if (totalMark.getLatitude() == null || totalMark.getLongitude() == null)
				continue;
			String key = totalMark.getLatitude() + "-" + totalMark.getLongitude();
			if (!addedKeys.contains(key)) {
				GeoPoint point = new GeoPoint(toMicroDegrees(totalMark.getLatitude()), toMicroDegrees(totalMark.getLongitude()));
				OverlayItem item = new OverlayItem(point, "", totalMark.getCoverageArea());
				// A numbered bitmap and a "+" title need an index below 21, isMarker set and a
				// parsed distance under 2000. For example, index 5 at "850" becomes "5+", while
				// index 5 at "2500" or with no distance becomes "5--" with the plain drawable. A
				// non-numeric distance makes Double.valueOf throw.
				if (totalMark.getIndex() < 21 && isMarker && totalMark.getDistance() != null && Double.valueOf(totalMark.getDistance()) < 2000.0) {
					Drawable bMarkDrawable = new BitmapDrawable(createMarkerBitmap(totalMark.getIndex(), 0));
					item.setMarker(bMarkDrawable);
					item.setTitle(totalMark.getIndex() + "+");
				} else {
					item.setTitle(totalMark.getIndex() + "--");
					item.setMarker(markDrawable);
				}

				
				// The snippet carries the whole record as JSON, so showHotPopup can rebuild the
				// popup from the tapped item alone.
				item.setSnippet(toJsonString(totalMark));
				overlays.add(item);

				// Registering the key here also skips a second entry at the same point within this
				// same list.
				addedKeys.add(totalMark.getLatitude() + "-" + totalMark.getLongitude());
			}
		}

		if (mark != null && mark.getLatitude() != null && mark.getLongitude() != null) {
			GeoPoint point = new GeoPoint(toMicroDegrees(mark.getLatitude()), toMicroDegrees(mark.getLongitude()));
			OverlayItem item = new OverlayItem(point, "" + mark.getIndex(), mark.getCoverageArea());
			// The mark keeps a bare number as its title, which onTap reads as numbered below 21
			// and plain otherwise.
			item.setMarker(mark.getIndex() < 21 ? new BitmapDrawable(createMarkerBitmap(mark.getIndex(), 0)) :getResources().getDrawable(R.drawable.mark_02));
			item.setSnippet(toJsonString(mark));
			overlays.add(item);
		}
		return overlays;
	}

	/**
	 * 将实际经纬度转化为微度
	 * */
	private int toMicroDegrees(String lonOrLat) {
		// Parses decimal degrees and truncates the scaled value toward zero, so "116.5" gives
		// 116500000; a null or non-numeric string throws.
		double a = Double.valueOf(lonOrLat);
		return (int) (a * 1E6);
	}

	/**
	 * Pauses the map, reports the page as paused, then unregisters the listener and stops location
	 * updates; onResume registers and starts them again.
	 */
	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
		if (session != null) {
			session.getStatusManager().setPageState(ConstantDefine.PAGE_PAUSED);
		}
		if (useUmeng) {
			MobclickAgent.onPause(this);
		}

		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
	}

	/**
	 * Throws NumberFormatException on a non-numeric string; collectDistances substitutes "2000"
	 * for null before calling.
	 */
	private float parseDistance(String distance) {
		return Float.valueOf(distance);
	}
	/**
	 * 显示热点弹出框
	 * 
	 * @param info
	 * @param pt
	 * @param context
	 */
	private void showHotPopup(String info, GeoPoint pt, Context context, int type, int num) {
		// For a hotspot type, parses the snippet, records spotName and spotNasid, inflates a fresh
		// popup view and adds a new selectedOverlay with the highlighted marker. The location type
		// reuses the existing popupView, so it shows nothing until a hotspot popup has been
		// inflated once. After that the fields are filled, and the popup is shown on the map or,
		// in selection mode, the address goes to the bottom bar.
		String address = "";
		String coverArea = "";
		String longitude = "";
		String latitude = "";
		JSONObject hotObj = null;
		int city = 0;

		if (type != R.drawable.location_mark) {
			// A missing address, coverage area, name or nasid is read as "". Any other missing key
			// stops parsing at that field, leaving the later fields at their defaults ("" or 0).
			try {
				hotObj = new JSONObject(info);
				address = hotObj.optString("address");
				coverArea = hotObj.optString("coverageArea");
				longitude = hotObj.getString("longitude");
				latitude = hotObj.getString("latitude");
				spotName = hotObj.optString("name");
				city = hotObj.getInt("city");
				spotNasid = hotObj.optString("nasid");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			this.popupView = super.getLayoutInflater().inflate(R.layout.overlay_pop, null);
			// toGeoPoint takes longitude first; the parsed coordinates place the highlighted
			// marker, while pt places the popup.
			GeoPoint point = toGeoPoint(longitude, latitude);
			selectedOverlay = new HotMapOverlay(getResources().getDrawable(R.drawable.mark_s), mapView);
			OverlayItem item = new OverlayItem(point, "" + num, hotObj.toString());
			// Numbers 1 to 20 get a numbered highlighted bitmap (state 1) and a "+" title. 21 and
			// above keep the plain highlight with a "--" title. 0 or below keeps the plain
			// highlight and the bare number, so a later tap on it follows onTap's rules.
			if (num < 21 && num > 0) {
				Drawable infoDrawable = new BitmapDrawable(createMarkerBitmap(num, 1));
				item.setMarker(infoDrawable);
				item.setTitle(num + "+");
			} else {
				if (num >= 21) {
					item.setTitle(num + "--");
				}
				item.setMarker(getResources().getDrawable(R.drawable.mark_s));
			}
			
			// The new overlay sits on top of hotOverlay until the next tap removes it.
			selectedOverlay.addItem(item);
			mapView.getOverlays().add(selectedOverlay);
			mapView.refresh();
		}
		
		if (popupView != null) {
			TextView nameText = (TextView) popupView.findViewById(R.id.hot_name);
			TextView cityText = (TextView) popupView.findViewById(R.id.hot_city);
			TextView addressText = (TextView) popupView.findViewById(R.id.hot_address);
			TextView coverText = (TextView) popupView.findViewById(R.id.hot_coverarea);
			correctText = (TextView) popupView.findViewById(R.id.tv_correct);
			TextPaint tp = correctText.getPaint(); 
			tp.setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			tp.setAntiAlias(true);
			// The user's own location hides the separator and the city, address, coverage and
			// correct rows; the hotspot types show them all.
			if (type == R.drawable.location_mark) {
				nameText.setText(R.string.my_location);
				ImageView line = (ImageView) popupView.findViewById(R.id.hr);
				line.setVisibility(View.GONE);
				LinearLayout cityLayout = (LinearLayout) popupView.findViewById(R.id.hot_city_layout);
				cityLayout.setVisibility(View.GONE);
				LinearLayout addressLayout = (LinearLayout) popupView.findViewById(R.id.hot_address_layout);
				addressLayout.setVisibility(View.GONE);
				LinearLayout coverLayout = (LinearLayout) popupView.findViewById(R.id.hot_coverarea_layout);
				coverLayout.setVisibility(View.GONE);
				LinearLayout correctLayout = (LinearLayout) popupView.findViewById(R.id.ll_correct);
				correctLayout.setVisibility(View.GONE);
			} else if (type == R.drawable.mark || type == R.drawable.mark_02) {
				ImageView line = (ImageView) popupView.findViewById(R.id.hr);
				line.setVisibility(View.VISIBLE);
				LinearLayout cityLayout = (LinearLayout) popupView.findViewById(R.id.hot_city_layout);
				cityLayout.setVisibility(View.VISIBLE);
				LinearLayout addressLayout = (LinearLayout) popupView.findViewById(R.id.hot_address_layout);
				addressLayout.setVisibility(View.VISIBLE);
				LinearLayout coverLayout = (LinearLayout) popupView.findViewById(R.id.hot_coverarea_layout);
				coverLayout.setVisibility(View.VISIBLE);
				LinearLayout correctLayout = (LinearLayout) popupView.findViewById(R.id.ll_correct);
				correctLayout.setVisibility(View.VISIBLE);
				nameText.setText(spotName);
				// The city is an int id that CityResolver turns into a name through the content
				// resolver; 0 is used when the key was missing.
				cityText.setText(cityResolver.getCityName(getContentResolver(), city));
				// The literal text "null" and empty values are shown as empty.
				addressText.setText((address == null || address.equals("null") || address.length() <= 0) ? "" : address);
				coverArea = (coverArea == null || coverArea.equals("null") || coverArea.length() <= 0) ? "" : coverArea;
				coverText.setText(coverArea);
				correctText.setOnClickListener(new CorrectClickListener(this));
			}

			// Built once and reused until hidePopup clears it.
			if (popupOverlay == null) {
				popupOverlay = createPopupOverlay();
			}

			// Outside selection mode the popup floats at pt and the bottom bar hides; in selection
			// mode no popup is drawn and the bottom bar shows the address instead.
			if (selectIntent == null) {
				popupOverlay.showPopup(popupView, pt, 0);
				bottomBar.setVisibility(View.GONE);
				Rect correctRect = getVisibleRect(correctText);
			} else {
				bottomBar.setVisibility(View.VISIBLE);
				areaText.setText(address);
			}
		}
	}

	/**
	 * 创建弹出框（热点或自己点击选中的点）
	 * 
	 * @return
	 */
	private PopupOverlay createPopupOverlay() {
		return new PopupOverlay(mapView, new PopupClickListener(this));
	}

	/**
	 * 创建标注数字的marker
	 * 
	 * @param num
	 * @return
	 */
	private Bitmap createMarkerBitmap(int num, int state) {
		// Copies the size of the base marker (mark_s when state is 1, mark otherwise), draws that
		// marker, then draws num in white at 12 dip, centred horizontally. The baseline is h - (h
		// - textHeight)/2 - fm.bottom, raised by 3 px: for h=60, textHeight=20 and bottom=4 that
		// is 36, so the text is drawn at 33. It needs context, which onCreate sets before first
		// use.
		Bitmap markerBitmap;
		if(state == 1) {
			markerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_s);
		} else {
			markerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark);
		}
		Bitmap bitmap = Bitmap.createBitmap(markerBitmap.getWidth(), markerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize((float) Utils.dipToPx(context, 12.0F));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = (fm.bottom - fm.top);
		float textY = markerBitmap.getHeight() - (markerBitmap.getHeight() - textHeight) / 2 - fm.bottom;
		canvas.drawBitmap(markerBitmap, 0, 0, textPaint);
		canvas.drawText(String.valueOf(num), markerBitmap.getWidth() / 2, textY - 3, textPaint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	/**
	 * 将经纬度转化为GeoPoint
	 * 
	 * @param 经纬度
	 * @return
	 */
	private GeoPoint toGeoPoint(String longitude, String latitude) {
		// Takes longitude first but builds the GeoPoint latitude first; the local lng holds the
		// latitude and lat holds the longitude. Example: ("116.5", "39.25") gives
		// GeoPoint(39250000, 116500000).
		int lng = (int) (Double.valueOf(latitude) * 1E6);
		int lat = (int) (Double.valueOf(longitude) * 1E6);
		return new GeoPoint(lng, lat);
	}

	/**
	 * 热点信息转换为JSON串
	 * 
	 * @param hotInfo 热点信息
	 * @return
	 */
	private String toJsonString(HotInfoModule hotInfo) {
		// Writes the keys that showHotPopup reads, plus index. org.json's put with a null value
		// removes the key, so a record missing longitude, latitude or city gives JSON whose parse
		// in showHotPopup stops at that field.
		String jsonString = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("nasid", hotInfo.getNasid());
			obj.put("name", hotInfo.getName());
			obj.put("city", hotInfo.getCity());
			obj.put("longitude", hotInfo.getLongitude());
			obj.put("latitude", hotInfo.getLatitude());
			obj.put("address", hotInfo.getAddress());
			obj.put("coverageArea", hotInfo.getCoverageArea());
			obj.put("index", hotInfo.getIndex());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		jsonString = obj.toString();
		return jsonString;
	}

	/**
	 * 秒搜热点
	 *
	 * @param hotInfo
	 * @param isNeedLogin
	 */ 
	private void fetchHotInfo(HotInfoModule hotInfo, boolean isNeedLogin) {
		// The object is used only as a Runnable, so its run executes on a pool thread and
		// Thread.start is never called; the server address string goes to a new HotInfoClient.
		NearbyFetchThread thread = new NearbyFetchThread(hotInfo, isNeedLogin, "hotspot-service.example");
		executor.submit(thread);
	}

	/**
	 * Constructing one replaces the activity's shared hotClient, and run reads that field back, so
	 * the client used belongs to whichever job was built most recently.
	 */
	public class NearbyFetchThread extends Thread {
		private HotInfoModule hotInfo;
		private boolean forceRefresh;

		public NearbyFetchThread(HotInfoModule m, boolean isFresh, String serverAddress) {
			hotInfo = m;
			forceRefresh = isFresh;
			hotClient = new HotInfoClient(serverAddress);
		}

		public static boolean isForceRefresh(NearbyFetchThread thread) {
			return thread.forceRefresh;
		}

		public static HotInfoModule getHotInfo(NearbyFetchThread thread) {
			return thread.hotInfo;
		}

		@Override
		public void run() {
			// Returns early if the activity is finishing or the map was never built, as when
			// onCreate stopped at the GPS check.
			if (isFinishing() || getMapView(HotMapActivity.this) == null) {
				return;
			}
			float mapLevel = getMapView(HotMapActivity.this).getZoomLevel();
			// The map's zoom, truncated to int, is mapped to a search level by
			// Constant.getSearchLevel.
			int level = Constant.getSearchLevel((int) mapLevel);
			getHotClient(HotMapActivity.this).setListener(new HotInfoResultListener(this));
			String cacheNeedVersion = CacheKeyUtil.getCacheKey(HotMapActivity.this);
			// A cache record under the computed key supplies its version and sets hasCache;
			// otherwise an empty version and false are sent.
			CacheRecord wlanInfo = (CacheRecord) getSession(HotMapActivity.this).getCacheRecords().get(cacheNeedVersion);
			String cacheVersion = "";
			boolean hasCache = false;
			if (wlanInfo != null) {

				cacheVersion = wlanInfo.getVersion();
				hasCache = true;
			}

			// Results arrive through the HotInfoResultListener set above, not through this method.
			getHotClient(HotMapActivity.this).requestHotInfo(hotInfo.getLongitude(), hotInfo.getLatitude(),
					level,
					RequestParamsBuilder.build(HotMapActivity.this,
							((CMCCApplication) getApplication()).getSessionManager().getStatusManager()
									.getAccount(), ((CMCCApplication) getApplication())
									.getSessionManager().getConfig(), cacheNeedVersion, hasCache,
							cacheVersion), 1, 10000);

		}

		
	}
	
	/**
	 * Keeps the first record for each "longitude-latitude" key and drops any record at
	 * currentModule's position; the local addedKeys leaves the field untouched. Example: A(1,2),
	 * B(1,2), C(3,4) with current at (3,4) gives [A]. Records with null coordinates share the key
	 * "null-null", so only the first of them survives.
	 */
	public List<HotInfoModule> filterDuplicates(List<HotInfoModule> modules, HotInfoModule currentModule) {
		int moduleLength = modules.size();
		List<String> addedKeys = new ArrayList();
		List<HotInfoModule> uniqueModules = new ArrayList();
		if (currentModule != null) {
			String key = currentModule.getLongitude() + "-" + currentModule.getLatitude();
			addedKeys.add(key);
		}
		for (int i = 0; i < moduleLength; i++) {
			HotInfoModule module = modules.get(i);
			String key = module.getLongitude() + "-" + module.getLatitude();
			if (!addedKeys.contains(key)) {
				uniqueModules.add(module);
				addedKeys.add(key);
			}
		}
		return uniqueModules;
	}
	/**
	 * 收集2000米以内的热点距离并排序
	 * 
	 * @param hotInfoList
	 * @return
	 */
	private List<Float> collectDistances(List<HotInfoModule> hotInfoList) {
		// Missing distances count as "2000", which the strict < 2000 test drops, and the rest are
		// sorted ascending. Example: "850", null, "120", "2500" give [120.0, 850.0].
		int length = hotInfoList.size();
		List<Float> distances = new ArrayList();
		float distance = 0;
		for (int i = 0; i < length; i++) {
			HotInfoModule module = hotInfoList.get(i);
			distance = parseDistance(module.getDistance() != null ? module.getDistance() : "2000");
			if (distance < 2000) {
				distances.add(distance);
			}
		}
		Collections.sort(distances);
		
		return distances;
	}

	/**
	 * Starts MKSearch on the shared map manager. The touch listener is built here, but the map is
	 * given null, so the listener is first attached in onNewIntent.
	 */
	private void initSearch() {
		
		searchManager = new MKSearch();
		searchManager.init(app.mapManager, new SearchListener());
		mapTouchListener = new HotMapTouchListener(this);
		mapView.regMapTouchListner(null);
	}
	
	/**
	 * Only reverse-geocode address results are used; every other search callback does nothing.
	 */
	public class SearchListener implements MKSearchListener {
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {}
		
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {}
		
		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {}
		
		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {}
		
		@Override
		public void onGetPoiResult(MKPoiResult poiResult, int type, int error) {}
		
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {}
		
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {}
		
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {}
		
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A null result is ignored; otherwise the address goes to AddressResultTask through a
			// Handler on the calling thread's looper.
			if (res != null) {
				StringBuffer sb = new StringBuffer().append(res.strAddr);
				new Handler().post(new AddressResultTask(this, sb));
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before the setContentView call below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (CMCCApplication) getApplication();
		// The map manager is created before the layout inflates the MapView and before initMapView
		// registers with it.
		if (app.mapManager == null) {
			app.initMapManager();
		}
		context = getApplicationContext();
		setContentView(R.layout.hot_map);

		boolean hasGPS = Utils.hasGpsDevice(this);
		Utils.log("Utils.getModel():" + Utils.getModel());
		Utils.log("hasGPSDevice:" + hasGPS);
		// Without a GPS device, only the dialog is shown and setup stops, leaving session, map and
		// location unset; onResume then finds session null and finishes the activity.
		if(!hasGPS){
			Dialog dialog = showAlertDialog(
					getString(R.string.tips),
					getString(R.string.no_has_gps_device),
					true, getString(R.string.ok),
					null,new NoGpsDialogCallback(this));
					dialog.setOnCancelListener(new NoGpsCancelListener(this));
					dialog.show();
					return;
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		cityResolver = new CityResolver();
		session = ((CMCCApplication) getApplication()).getSessionManager();
		// Without a session, the activity closes before any map setup.
		if (session == null) {
			finish();
			return;
		}
		
		extras = getIntent().getExtras();
		isViewMap = extras != null && extras.getBoolean("isViewMap", false);
		initMapView();
		if (extras != null) {
			boolean isShowSub = extras.getBoolean("isShowSub", false);
			// Route one: a list of hotspots, optionally with a selected one, is drawn and centred.
			if (isShowSub){
				String longitude = extras.getString("longitude");
				String latitude = extras.getString("latitude");
				if (longitude != null && latitude != null) {
					// Here the extras carry latitude and longitude as decimal strings, which are
					// scaled directly rather than through toGeoPoint.
					GeoPoint p = new GeoPoint((int) (Double.valueOf(latitude) * 1E6), (int) (Double.valueOf(longitude) * 1E6));
					mapView.getController().setCenter(p);
					LogUtil.log("HotMapActivity", "已知当前位置");
				} else {
					LogUtil.log("HotMapActivity", "未知知当前位置");
				}

				String jsonInfo = "";
				// This local list shadows the hotInfoList field, which stays as it was.
				ArrayList<HotInfoModule> hotInfoList = (ArrayList<HotInfoModule>) extras.getParcelableArrayList("hotInfoList");
				HotInfoModule hotInfo = extras.getParcelable("hotInfo");

				if (hotInfoList != null) {
					List<OverlayItem> overlays = new ArrayList<OverlayItem>();
					if (hotInfo != null) {
						// The selected hotspot is filtered out of the list and passed as the mark,
						// so it is drawn once, last, in hotOverlay.
						List<HotInfoModule> uniqueHotInfoList = filterDuplicates(hotInfoList, hotInfo);
						overlays = buildOverlayItems(uniqueHotInfoList, hotInfo, true);
						HotMapOverlay infoOverlay = new HotMapOverlay(getResources().getDrawable(R.drawable.mark_s), mapView);
						OverlayItem item = new OverlayItem(toGeoPoint(hotInfo.getLongitude(), hotInfo.getLatitude()), "", toJsonString(hotInfo));
						if (hotInfo.getIndex() < 21 && hotInfo.getIndex() > 0) {
							Drawable infoDrawable = new BitmapDrawable(createMarkerBitmap(hotInfo.getIndex(), 1));
							item.setMarker(infoDrawable);
							item.setTitle(hotInfo.getIndex() + "+");
						} else {
							item.setTitle(hotInfo.getIndex() + "--");
							item.setMarker(getResources().getDrawable(R.drawable.mark_s));
						}
						infoOverlay.addItem(item);
						// infoOverlay is not added to the map; it only marks that a selection
						// exists, and showHotPopup below replaces selectedOverlay with the overlay
						// it adds.
						selectedOverlay = infoOverlay;
						GeoPoint point = new GeoPoint(toMicroDegrees(hotInfo.getLatitude()), toMicroDegrees(hotInfo.getLongitude()));
						mapController.setCenter(point);
					} else {
						List<HotInfoModule> uniqueHotInfoList = filterDuplicates(hotInfoList, hotInfo);
						overlays = buildOverlayItems(uniqueHotInfoList, null, true);
					}
					hotOverlay.addItem(overlays);

					if (selectedOverlay != null) {
						jsonInfo = toJsonString(hotInfo);
						GeoPoint p = new GeoPoint(toMicroDegrees(hotInfo.getLatitude()), toMicroDegrees(hotInfo.getLongitude()));
						// R.drawable.mark is passed as the type so that every popup row shows; the
						// hotspot's own index decides the highlighted marker.
						showHotPopup(jsonInfo, p, context, R.drawable.mark, hotInfo.getIndex());
						
					}
					mapView.refresh();
					this.overlays.add(hotOverlay);
					showOverlays = false;
				}
			} else if (!isShowSub && !isViewMap) {
				// Route two: a single hotspot on a map that is not view-only. The class loader is
				// set so the custom Parcelable can be read from the bundle.
				extras.setClassLoader(getClassLoader());
				HotInfoModule hotInfo = extras.getParcelable("hotInfo");
				if (hotInfo != null) {
					enableAutoCenter = false;
					HotMapOverlay infoOverlay = new HotMapOverlay(getResources().getDrawable(R.drawable.mark_s), mapView);
					OverlayItem item = new OverlayItem(toGeoPoint(hotInfo.getLongitude(), hotInfo.getLatitude()), "", toJsonString(hotInfo));
					// "100--" makes onTap treat the spot as unnumbered, with the plain marker.
					item.setTitle("100--");
					item.setMarker(getResources().getDrawable(R.drawable.mark_s));
					infoOverlay.addItem(item);
					selectedOverlay = infoOverlay;
					
					OverlayItem baseItem = new OverlayItem(toGeoPoint(hotInfo.getLongitude(), hotInfo.getLatitude()), "", toJsonString(hotInfo));
					baseItem.setTitle("100--");
					baseItem.setMarker(getResources().getDrawable(R.drawable.mark_02));
					hotOverlay.addItem(baseItem);
					GeoPoint point = new GeoPoint(toMicroDegrees(hotInfo.getLatitude()), toMicroDegrees(hotInfo.getLongitude()));
					mapController.setCenter(point);
					
					if (selectedOverlay != null) {
						String jsonInfo = toJsonString(hotInfo);
						GeoPoint p = new GeoPoint(toMicroDegrees(hotInfo.getLatitude()), toMicroDegrees(hotInfo.getLongitude()));
						showHotPopup(jsonInfo, p, context, R.drawable.mark, hotInfo.getIndex());
					}
					mapView.refresh();
					overlays.add(selectedOverlay);
					// Nearby hotspots around the passed one are fetched in the background, with
					// false as the second argument.
					fetchHotInfo(hotInfo, false);
					viewOnly = false;
				}
			} else {
				// isViewMap set without isShowSub, like the no-extras case below, gives a map that
				// is only viewed.
				mapView.refresh();
				viewOnly = true;
			}
		} else {
			viewOnly = true;
		}
		// The listener must exist before startLocation registers it; initSearch needs the mapView
		// that initMapView found.
		initLocationListener();
		startLocation();
		initSearch();
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before the window goes, and the map view is destroyed
		// before super.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (mapView != null) {
			mapView.destroy();
		}
		super.onDestroy();
	}

	private boolean userTouched = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives touches that no child view consumed, and any such touch sets userTouched, which
		// onResume resets. A touch whose raw position falls inside the correct link's visible rect
		// while a popup exists opens HotMapCorrectActivity with the name and nasid but no
		// coordinates. A touch inside the visible bottom bar disables map touch and is handed to
		// the bar.
		userTouched = true;
		LogUtil.log("HotMapActivity", "================");
		if (correctText != null && popupOverlay != null) {
			Rect rect = getVisibleRect(correctText);
			int rx = (int) event.getRawX();
			int ry = (int) event.getRawY();
			if ((rx >= rect.left) && (rx <= rect.right) && (ry >= rect.top) && (ry <= rect.bottom)) {
				Intent intent = new Intent(this, HotMapCorrectActivity.class);
				intent.putExtra("nameAndNasid", spotName + ";" + spotNasid);
				this.startActivity(intent);
			}
		}

		if (bottomBar.getVisibility() == View.VISIBLE) {
			Rect rect = getVisibleRect(bottomBar);
			if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
				mapTouchEnabled = false;
				return bottomBar.onTouchEvent(event);
			} else {
				mapTouchEnabled = true;
			}
		} else {
			mapTouchEnabled = true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Entering selection mode: the new intent is kept as selectIntent, the map touch listener
		// is attached and any popup is closed. The recentring coordinates come from the extras
		// saved in onCreate, not from the new intent.
		selectIntent = intent;
		mapView.regMapTouchListner(mapTouchListener);
		String longitude = extras != null ? extras.getString("longitude") : null;
		String latitude = extras != null ? extras.getString("latitude") : null;
		hidePopup();
		if (longitude != null && latitude != null) {
			GeoPoint a = new GeoPoint((int) (Double.valueOf(latitude) * 1E6), (int) (Double.valueOf(longitude) * 1E6));
			mapView.getController().setCenter(a);
		}
		mapView.refresh();
	}

	private void hidePopup() {
		// Clearing the field makes showHotPopup build a fresh PopupOverlay next time.
		if (popupOverlay != null) {
			popupOverlay.hidePop();
			popupOverlay = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A null session, as after the GPS early return, closes the activity. Otherwise this marks
		// the page resumed, reads the analytics switch ("1" means on), resets userTouched and
		// restarts location: a running client is asked for a fresh fix, and a stopped one, as
		// after onPause, is registered again and started.
		if (session == null) {
			finish();
			return;
		} else {
			if (session != null) {
				session.getStatusManager().setPageState(ConstantDefine.PAGE_RESUMED);
				useUmeng = "1".equals(session.getConfig().use_umeng);
			}
			if (locationClient != null) {
				userTouched = false;
				if (locationClient.isStarted()) {
					locationClient.requestLocation();
				} else {
					locationClient.registerLocationListener(locationListener);
					locationClient.start();
				}
			}
			if (mapView != null) {
				mapView.onResume();
			}
			super.onResume();
			if (useUmeng) {
				MobclickAgent.onResume(this);
			}
			// The title switches to the selection wording once onNewIntent has set selectIntent.
			if (selectIntent == null) {
				titleText.setText(getString(R.string.hot_map));
			} else {
				titleText.setText(getString(R.string.hot_map_select_wlan));
			}
		}
	}
}
