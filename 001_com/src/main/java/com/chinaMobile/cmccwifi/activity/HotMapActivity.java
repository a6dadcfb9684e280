/*
 * Shows a Baidu map of hotspots and loads them around a point whenever the user's location or the
 * map centre changes. Location fixes, map moves and status changes submit HotQueryThread tasks to
 * the executor, and each task posts a msgHotList message to the main-thread handler; the handler
 * numbers the result, removes duplicates and adds markers to hotOverlay. Marker titles carry the
 * marker kind: "N+" for numbered, "N--" for plain, "-1" for own location, and onTap decodes them
 * to drive showHotPopup, which redraws selectedOverlay and fills the popup. After onNewIntent
 * stores selectIntent, map taps drop a marker and reverse-geocode it, and navigateToCorrect passes
 * that point to HotMapCorrectActivity. The shared state is locationKeys, autoIndex and
 * hotInfoPending, which control numbering and de-duplication across queries.
 */
package com.chinamobile.cmccwifi.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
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
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.business.CityManager;
import com.chinamobile.cmccwifi.business.HotInfoHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.view.HotMapCorrectActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HotMapActivity extends BaseActivity {
    /**
     * Holds -1 when idle, msgLocating (1) while the first-fix toast is pending, and 2 once a hot
     * list has arrived; the delayed msgLocateFailed toast fires only in state 1.
     */
    private int locationState = -1;
    private final int msgLocating = 1;
    private final int msgLocateFailed = 2;

    /**
     * hotOverlay holds every queried marker for the activity's lifetime. selectedOverlay holds the
     * one highlighted marker, which tap and click handlers remove from the map before drawing a
     * new one.
     */
    HotOverlay hotOverlay, selectedOverlay;

    private MapController mapController;
    private MapView mapView;
    private PopupOverlay popupOverlay;

    private TextView titleText;
    private TextView areaText;
    private LinearLayout bottomBar;
    private Bundle extras;
    private Intent selectIntent;
    private GeoPoint selectedPoint;
    /**
     * Set by showHotPopup from the tapped item's snippet and joined as "name;nasid" in the
     * nameAndNasid extra sent to the correction screen.
     */
    String hotName = "", nasid = "";
    TextView correctText;
    public View popupView;
    PopupWindow popupWindow;
    private Dialog dialog;
    private CMCCApplication app;
    /**
     * Read from the "isViewMap" extra; when it is set and isShowSub is not, initFromExtras only
     * refreshes the map and waits to centre on the first fix.
     */
    private boolean viewMapOnly = false;
    /**
     * Holds "lat-lon" keys of every marker built by buildOverlayItems in this activity, so a
     * hotspot returned by several around-queries is drawn only once.
     */
    private List<String> locationKeys = new ArrayList<String>();
    private List<ItemizedOverlay> overlayList = new ArrayList<ItemizedOverlay>();
    private HotOverlay locationOverlay;
    /**
     * While true, and while hotOverlay holds fewer than 21 items, a received list is numbered by
     * distance. It is cleared after the first numbered batch, when a list comes in through extras,
     * or when hotInfoPending is false.
     */
    private boolean autoIndex = true;

    private LocationClient locationClient;
    /**
     * When true, the next location fix animates the map to that fix and then clears the flag; the
     * location button and the no-extras start set it.
     */
    private boolean centerOnLocation = false;
    private CMCCManager cmccManager;
    private MKSearch mkSearch;
    private BDLocationListener locationListener;
    private MKMapTouchListener mapTouchListener;

    /**
     * Cleared by onTouchEvent when a touch lands inside the visible bottom bar, so onMapClick
     * ignores the tap that belongs to the bar.
     */
    private boolean touchEnabled = true;
    private Context appContext;
    private CityManager cityManager;
    /**
     * Stays null until the first fix. That null check makes the locating toast, the 60-second
     * timeout and the location-started query happen once per activity.
     */
    private GeoPoint myLocation;

    private final int msgHotList = 3;

    private List<HotInfoModule> hotInfoList = new ArrayList<HotInfoModule>();
    private static final int msgCheckPermission = 6;
    private HotInfoHelper hotInfoHelper;

    /**
     * Created on the main thread, so query threads reach the UI only through this handler.
     * Location progress, query results and the delayed permission check all arrive here as
     * messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgLocating:
                    // Records that the locating toast is showing, so the later timeout message
                    // knows it still applies.
                    locationState = msgLocating;
                    if (!HotMapActivity.this.isFinishing()) {
                        ToastUtil.showLongTip(HotMapActivity.this,
                                getString(R.string.location_text));
                    }
                    break;
                case msgLocateFailed:
                    // A hot list that arrives first sets locationState to 2, which suppresses this
                    // failure toast when the 60-second message runs.
                    if (locationState == msgLocating) {
                        locationState = -1;
                        if (!HotMapActivity.this.isFinishing()) {
                            ToastUtil
                                    .showLongTip(HotMapActivity.this, getString(R.string.load_fail_text2));
                        }
                    }
                    break;

                case msgHotList:
                    // obj is the list built by HotQueryThread; arg1 is 1 when the query started
                    // from the first location fix and 0 otherwise.
                    List<HotInfoModule> hotInfoList = (List<HotInfoModule>) msg.obj;
                    long taskType = msg.arg1;
                    if (!HotMapActivity.this.isFinishing()) {
                        boolean locationTap = (taskType == 1);


                        // An empty or null result shows a hint toast but still continues with an
                        // empty list, so the numbering flags below are updated as for any batch.
                        if (hotInfoList == null || hotInfoList.size() == 0) {
                            ToastUtil.showLongTip(HotMapActivity.this,
                                    getString(R.string.guess_around_hot));
                            hotInfoList = new ArrayList<HotInfoModule>();
                        } else {

                            // The local list shadows the field of the same name; when the field
                            // has entries, the received items are copied into a new list in the
                            // same order.
                            if (HotMapActivity.this.hotInfoList != null && HotMapActivity.this.hotInfoList.size() > 0) {
                                int size = hotInfoList.size();
                                List<HotInfoModule> hots = new ArrayList<HotInfoModule>();
                                for (int i = 0; i < size; i++) {
                                    hots.add(hotInfoList.get(i));
                                }
                                hotInfoList = hots;
                            }
                        }
                        int size = hotInfoList.size();
                        // Counts markers already in hotOverlay. Numbering runs only below 21, so
                        // numbered markers stay within 1 to 20.
                        int oldSize = hotOverlay.getAllItem().size();
                        List<Float> items = new ArrayList<Float>();
                        // hotInfoPending is false only after initFromExtras opened on one
                        // passed-in hotspot, and then the first around-list is not numbered.
                        if (!hotInfoPending) {
                            autoIndex = false;
                        }
                        if (oldSize < 21 && autoIndex) {
                            // Returns the distances under 2000, sorted ascending, so a hotspot's
                            // number is its rank among nearby ones.
                            items = collectDistances(hotInfoList);
                        }
                        List<HotInfoModule> hots = new ArrayList<HotInfoModule>();
                        for (int i = 0; i < size; i++) {
                            HotInfoModule item = hotInfoList.get(i);

                            if (oldSize < 21 && autoIndex && item.getDistance() != null) {
                                // For example, with oldSize 0 and distances "350", "120" and
                                // "2500", the sorted list is [120.0, 350.0], so "120" gets 1 and
                                // "350" gets 2. "2500" is absent, so indexOf gives -1 and the
                                // index becomes 0. Equal distances share the first matching rank.
                                int index_ = oldSize + 1 + items.indexOf(parseDistance(item.getDistance()));
                                item.setIndex(index_);
                            } else {
                                // Hotspots without a distance, and every hotspot once numbering is
                                // off, get 21 or more, which buildOverlayItems draws as plain
                                // markers titled "N--".
                                item.setIndex(21 + i);
                            }
                            hots.add(item);
                        }
                        hotInfoPending = true;
                        // After a batch contains nearby items, numbering stops for later queries.
                        // locationTap is forced true so buildOverlayItems keeps the numbers just
                        // assigned.
                        if (items.size() > 0) {
                            autoIndex = false;
                            locationTap = true;
                        }
                        // hot list received, so the pending location timeout no longer shows a failure
                        locationState = 2;

                        // Duplicates within this batch are removed by lon-lat here, and
                        // buildOverlayItems then skips points already drawn by earlier batches, so
                        // only new points are added.
                        List<HotInfoModule> hots_ = dedupeByLonLat(hots, null);
                        List<OverlayItem> overlays = buildOverlayItems(hots_, null, locationTap);
                        hotOverlay.addItem(overlays);

                        mapView.refresh();
                    }
                    break;

                case msgCheckPermission:
                    requestStoragePermission();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each query, and each backup retry, is submitted as its own task. HotQueryThread is used only
     * as a Runnable here, so run() executes on a pool thread and is never started with start().
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Runs one around-query for the point in info. A failure on the primary host is retried once
     * on the backup host, with the same info and locationTap.
     */
    class HotQueryThread extends Thread {
        private HotInfoModule info;
        private boolean locationTap;
        private HotInfoHelper hotInfoHelper;

        public HotQueryThread(HotInfoModule info, boolean locationTap, String host) {
            this.info = info;
            this.locationTap = locationTap;
            // Each query thread keeps its own hotInfoHelper, which the listener
            // below reads back through getHost().
            this.hotInfoHelper = new HotInfoHelper(host);
        }

        /**
         * Returns early if the activity is finishing or the map is absent. Otherwise it registers
         * a result listener and sends the around-query; results reach the UI only through handler,
         * via a message or a posted Runnable.
         */
        public void run() {
            if (!isFinishing()) {
                if (mapView == null) {
                    return;
                }
                // The zoom level, truncated to an int despite the variable name, is what
                // Constant.getThreshold maps to the query threshold.
                int distance = (int) mapView.getZoomLevel();
                int threshold = Constant.getThreshold(distance);
                hotInfoHelper
                        .setListener(new EventListener() {
                                         @Override
                                         public void onEvent(String fetchId, ResponseHeader result,
                                                             Object jsonObject, Object data, boolean isPlatformError) {
                                             // A failure is a null header or a non-zero code.
                                             // Platform errors are reported with this helper's
                                             // host and the service name before the retry-or-toast
                                             // choice.
                                             if (result == null || result.getCode() != 0) {
                                                 if (isPlatformError){
                                                     CmccWifiUtils.reportPlatformError(HotMapActivity.this,hotInfoHelper.getHost(),"queryHotpointInfoByAround.service");
                                                 }
                                                 // retry once against the backup host
                                                 if ("hotspot-primary.example".equals(hotInfoHelper.getHost())) {
                                                     // The retry runs on the backup host, so if it fails
                                                     // as well it takes the toast branch; this limits
                                                     // each query to one retry.
                                                     executor.submit(new HotQueryThread(info, locationTap, "hotspot-backup.example"));
                                                 } else {
                                                     handler.post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             if (!HotMapActivity.this.isFinishing()) {
                                                                 ToastUtil.showLongTip(appContext, getString(R.string.around_hot_failed2));
                                                             }
                                                         }
                                                     });
                                                 }
                                             } else if (jsonObject != null) {
                                                 // A success with a body is cast to the hotspot list
                                                 // and handed to msgHotList on the main thread.
                                                 List<HotInfoModule> infoList = (List<HotInfoModule>) jsonObject;
                                                 // locationTap goes into arg1 as 1 or 0; the handler
                                                 // treats 1 as a query started from the first
                                                 // location fix.
                                                 handler.sendMessage(handler.obtainMessage(msgHotList, locationTap ? 1 : 0, 0, infoList));
                                             } else {
                                                 // A success code with no body is treated like a
                                                 // failure and gets the same toast.
                                                 handler.post(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         if (!HotMapActivity.this.isFinishing()) {
                                                             ToastUtil.showLongTip(
                                                                     appContext,
                                                                     getString(R.string.around_hot_failed2));
                                                         }
                                                     }
                                                 });
                                             }
                                         }
                                     }
                        );

                // A cached government-business entry for the connected SSID marks the request as
                // from a government user and adds that entry's phone number to the header.
                String ssid = WifiUtils.getConnectedSsid(HotMapActivity.this);
                GovBusinessStatusModule govModel = cmccManager.getOrgStateCache().get(ssid);
                boolean isGovUser = false;
                String phone = "";
                if (govModel != null) {
                    isGovUser = true;
                    phone = govModel.getPhone_num();
                }
                // Passes the longitude and then the latitude of info as strings, together with the
                // zoom-based threshold and a request header built from roaming state and
                // preferences.
                hotInfoHelper.queryHotAround(info.getLongitude(), info.getLatitude(), threshold,
                        RequestHeaderModule.initRequestHeader(HotMapActivity.this, ((CMCCApplication) getApplication()).getCmccManager().getCmccState().isRoaming(),
                                ((CMCCApplication) getApplication()).getCmccManager().getMperferce(), ssid, isGovUser, phone), 1, 10000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map manager is initialized before setContentView inflates the layout holding the
        // MapView; the same manager is later passed to regMapViewListener and MKSearch.init.
        super.onCreate(savedInstanceState);
        LogUtil2.logInfo("HotMapActivity", "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setupWindow(HotMapActivity.this);
        app = (CMCCApplication) this.getApplication();
        if (app.mapManager == null) {
            app.initMapManager();
        }
        appContext = getApplicationContext();
        setContentView(R.layout.hot_map);

        boolean hasGpsDevice = CmccWifiUtils.isGpsEnabled(HotMapActivity.this);
        CmccWifiUtils.logMessage("Utils.getModel():" + CmccWifiUtils.getDeviceModel());
        CmccWifiUtils.logMessage("hasGPSDevice:" + hasGpsDevice );
        // Without GPS, both the dialog's button (onRetry) and cancelling it finish the activity.
        // The early return skips all map setup, which is why onPause, onResume and onDestroy check
        // their fields for null.
        if (!hasGpsDevice) {
            Dialog dialog = showRewriteDialog(getString(R.string.tips),
                    getString(R.string.no_has_gps_device), true,
                    getString(R.string.ok), null, new RetryListener() {

                        @Override
                        public void onRetry() {
                            finish();
                        }

                        @Override
                        public void onGiveUp() {
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();

            return;
        }


        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        cityManager = new CityManager();
        cmccManager = app.getCmccManager();

        extras = getIntent().getExtras();
        // viewMapOnly is read before initViews and initFromExtras because initFromExtras uses it
        // to choose its mode.
        viewMapOnly = extras != null && extras.getBoolean("isViewMap", false);
        initViews();
        if (extras != null) {
            initFromExtras();
        } else {
            centerOnLocation = true;
        }

        // The listener must exist before initLocationClient registers it. initMapSearch builds the
        // touch listener that onNewIntent registers later.
        initLocationListener();
        initLocationClient();
        initMapSearch();

            // The storage permission check is delayed one second through msgCheckPermission, so it
            // runs after onCreate returns.
            handler.sendEmptyMessageDelayed(msgCheckPermission,1000);
    }

    /**
     * Chooses one of three modes: an "isShowSub" list with an optional selected hotspot; a single
     * "hotInfo" when neither isShowSub nor viewMapOnly is set; or a plain map that centres on the
     * first fix.
     */
    private void initFromExtras() {
        boolean isShowSub = extras.getBoolean("isShowSub", false);
        if (isShowSub) {
            String lon = extras.getString("longitude");
            String lat = extras.getString("latitude");
            if (lon != null && lat != null) {
                // Degree strings become microdegree ints with latitude first; for example "39.9"
                // becomes 39900000.
                GeoPoint point = new GeoPoint((int) (Double.valueOf(lat)
                        * 1E6), (int) (Double.valueOf(lon) * 1E6));
                mapView.getController().setCenter(point);
                LogUtil2.logInfo("HotMapActivity", "已知当前位置");
            } else {
                LogUtil2.logInfo("HotMapActivity", "未知知当前位置");
            }
            List<HotInfoModule> hotInfoList = extras
                    .getParcelableArrayList("hotInfoList");
            HotInfoModule hotInfo = extras.getParcelable("hotInfo");
            if (hotInfoList != null) {
                List<OverlayItem> overlays = null;
                if (hotInfo != null) {
                    // The selected hotspot's key is seeded first, so it is dropped from the list;
                    // buildOverlayItems then appends it at the end with its own marker.
                    List<HotInfoModule> hots = dedupeByLonLat(hotInfoList, hotInfo);
                    overlays = buildOverlayItems(hots, hotInfo, true);

                    Drawable markerDrawable = getResources().getDrawable(R.drawable.mark_s);
                    HotOverlay selectHotOverlay = new HotOverlay(markerDrawable, mapView);
                    OverlayItem item = new OverlayItem(toGeoPoint(hotInfo.getLongitude(), hotInfo.getLatitude()), "",
                            buildSnippet(hotInfo));
                    // Indices 1 to 20 get a numbered mark_s bitmap and an "N+" title. Any other
                    // index keeps the plain mark_s with an "N--" title, which is the suffix onTap
                    // parses.
                    if (hotInfo.getIndex() < 21 && hotInfo.getIndex() > 0) {
                        item.setMarker(new BitmapDrawable(createIndexMarker(hotInfo.getIndex(),1)));
                        item.setTitle(hotInfo.getIndex() + "+");
                    } else {
                        item.setTitle(hotInfo.getIndex() + "--");
                        item.setMarker(getResources().getDrawable(R.drawable.mark_s));
                    }

                    selectHotOverlay.addItem(item);
                    selectedOverlay = selectHotOverlay;
                    mapController.setCenter(new GeoPoint(toE6(hotInfo.getLatitude()), toE6(hotInfo.getLongitude())));
                } else {
                    List<HotInfoModule> hots = dedupeByLonLat(hotInfoList, null);
                    overlays = buildOverlayItems(hots, null, true);
                }
                hotOverlay.addItem(overlays);
                if (selectedOverlay != null) {
                    assert hotInfo != null;
                    // The mark drawable selects the detailed popup path, so name, city, address
                    // and coverage area are filled from the snippet.
                    showHotPopup(buildSnippet(hotInfo), new GeoPoint(toE6(hotInfo.getLatitude()), toE6(hotInfo.getLongitude())), appContext, R.drawable.mark, hotInfo.getIndex());
                }

                mapView.refresh();
                overlayList.add(hotOverlay);
                // Numbering is turned off so later around-queries do not number markers on top of
                // the list that was passed in.
                autoIndex = false;
            }

        } else if (!isShowSub && !viewMapOnly) {
            extras.setClassLoader(getClassLoader());
            HotInfoModule hotInfo = extras.getParcelable("hotInfo");
            if (hotInfo != null) {
                // With hotInfoPending false, the first hot list that arrives turns autoIndex off
                // in the handler, so the surrounding hotspots stay unnumbered.
                hotInfoPending = false;
                Drawable markerDrawable = getResources().getDrawable(R.drawable.mark_s);
                HotOverlay selectHotOverlay = new HotOverlay(markerDrawable, mapView);
                OverlayItem item = new OverlayItem(toGeoPoint(hotInfo.getLongitude(), hotInfo.getLatitude()), "",
                        buildSnippet(hotInfo));
                // The "100--" title sends later taps to onTap's "--" branch, which shows the popup
                // with index 100 and therefore a plain marker.
                item.setTitle(100 + "--");
                item.setMarker(getResources().getDrawable(R.drawable.mark_s));
                selectHotOverlay.addItem(item);
                selectedOverlay = selectHotOverlay;

                // A second item at the same point goes into hotOverlay with mark_02, so the
                // hotspot stays visible after a later tap removes selectedOverlay.
                OverlayItem item_ = new OverlayItem(toGeoPoint(hotInfo.getLongitude(), hotInfo.getLatitude()), "",
                        buildSnippet(hotInfo));
                item_.setTitle(100 + "--");
                item_.setMarker(getResources().getDrawable(R.drawable.mark_02));
                hotOverlay.addItem(item_);

                mapController.setCenter(new GeoPoint(toE6(hotInfo.getLatitude()), toE6(hotInfo.getLongitude())));

                if (selectedOverlay != null) {
                    showHotPopup(buildSnippet(hotInfo), new GeoPoint(toE6(hotInfo.getLatitude()), toE6(hotInfo.getLongitude())), appContext, R.drawable.mark, hotInfo.getIndex());
                }

                mapView.refresh();
                overlayList.add(selectedOverlay);
                // Loads the hotspots around the passed-in one, with locationTap false, so the result is
                // not treated as a location tap.
                startHotQuery(hotInfo, false);
                // Cleared so the first location fix does not pull the map away from the passed-in
                // hotspot.
                centerOnLocation = false;
            }
        } else {
            mapView.refresh();
            centerOnLocation = true;
        }
    }


    @TargetApi(23)
    private void requestStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil2.logInfo("HotMapActivity","onRequestPermissionsResult");
        if (requestCode == 0) {
            // A grant restarts the app. A denial, or an empty result array (an interrupted
            // request), shows a toast asking the user to enable storage permission.
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showLongTip(HotMapActivity.this,"检测到系统存储权限没有打开,请打开存储权限");
                }else{
                    restartApp();
                }
            }else{
                ToastUtil.showLongTip(HotMapActivity.this,"检测到系统存储权限没有打开,请打开存储权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @TargetApi(11)
    private void restartApp() {
        Intent intent = new Intent(appContext.getApplicationContext(),
                WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);

        Intent intentBroad = new Intent( "com.chinamobile.cmccwifi.killall.activity");

        appContext.sendBroadcast(intentBroad);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A non-null selectIntent switches the screen into point-selection mode: the map touch
        // listener is registered, and the back button, back key, popup and title all check this
        // field. The coordinates are read from the extras captured in onCreate, not from the new
        // intent.
        selectIntent = intent;
        mapView.regMapTouchListner(mapTouchListener);
        String lon = extras.getString("longitude");
        String lat = extras.getString("latitude");
        clearPopup();
        if (lon != null && lat != null) {
            GeoPoint point = new GeoPoint((int) (Double.valueOf(lat)
                    * 1E6), (int) (Double.valueOf(lon) * 1E6));
            mapView.getController().setCenter(point);
        }
        mapView.refresh();
    }

    /**
     * Reverse-geocode results go to SearchResultListener. The touch listener built here is left
     * unregistered (null is registered), so map taps do nothing until onNewIntent registers it;
     * navigateToCorrect unregisters it again.
     */
    private void initMapSearch() {
        mkSearch = new MKSearch();
        mkSearch.init(app.mapManager, new SearchResultListener());
        mapTouchListener = new MKMapTouchListener() {
            @Override
            public void onMapDoubleClick(GeoPoint point) {
            }

            @Override
            public void onMapClick(GeoPoint point) {
                if (!touchEnabled) return;
                bottomBar.setVisibility(View.VISIBLE);
                clearPopup();

                // Both the previous highlight and the previous location marker are removed, so
                // only the tapped point's marker remains.
                if (selectedOverlay != null) {
                    mapView.getOverlays().remove(selectedOverlay);
                }

                mapController.animateTo(point);

                if (locationOverlay != null) {
                    mapView.getOverlays().remove(locationOverlay);
                }

                Drawable markerDrawable = getResources().getDrawable(R.drawable.mark_s);
                locationOverlay = new HotOverlay(markerDrawable, mapView);
                // The "-1" title makes onTap treat this marker like the own-location marker.
                OverlayItem item = new OverlayItem(point, "-1", "");

                locationOverlay.addItem(item);

                mapView.getOverlays().add(locationOverlay);
                mapView.refresh();

                // The address arrives later in onGetAddrResult, which writes it to areaText.
                // selectedPoint is kept for navigateToCorrect and is cleared on error, so no
                // coordinates are sent.
                try {
                    mkSearch.reverseGeocode(point);
                    selectedPoint = point;
                } catch (Exception e) {
                    areaText.setText("查询出错，请检查您输入的经纬度值！");
                    selectedPoint = null;
                }
            }

            @Override
            public void onMapLongClick(GeoPoint point) {
            }
        };
        mapView.regMapTouchListner(null);
    }

    /**
     * Dropping the reference makes the next showHotPopup create a new PopupOverlay.
     */
    private void clearPopup() {
        if (popupOverlay != null) {
            popupOverlay.hidePop();
            popupOverlay = null;
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null)
            mapView.onPause();

        super.onPause();
        if (cmccManager != null) {
            cmccManager.getCmccState().setRunState(ConstantDefine.RUN_STATE_PAUSE);
        }
        // Unregisters and stops the client; onResume re-registers and restarts it, so listener
        // registration stays paired.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }

    }

    @Override
    protected void onDestroy() {
        // Removes pending messages, including the 60-second timeout and the permission check, so
        // none of them runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mapView != null) {
            mapView.destroy();
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil2.logInfo("HotMapActivity", "onResume");

        if (cmccManager != null) {
            cmccManager.getCmccState().setRunState(ConstantDefine.RUN_STATE_RESUME);
        }
        if (locationClient != null) {
            // Reset so that map status changes before the user's next touch do not start
            // around-queries.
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

        // titleText is null when onCreate returned early for a device without GPS.
        if (titleText == null) {
            return;
        }
        // The title shows hotspot-map mode or WLAN-selection mode, depending on selectIntent.
        if (selectIntent == null) {
            titleText.setText(getString(R.string.hot_map));
        } else {
            titleText.setText(getString(R.string.hot_map_select_wlan));
        }

    }

    private void initViews() {
        View topBar = findViewById(R.id.topbar);
        topBar.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.text_topbar);

        LinearLayout titleBack = (LinearLayout) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In selection mode the back button leads to the correction screen instead of
                // leaving.
                if (selectIntent == null) {
                    onBackPressed();
                } else {
                    navigateToCorrect();
                }
            }
        });

        mapView = (MapView) findViewById(R.id.baidu_map);

        mapView.setBuiltInZoomControls(false);
        mapView.setEnabled(true);
        mapView.setClickable(true);
        mapController = mapView.getController();
        mapController.setZoom(15);
        mapView.refresh();

        // Clearing the overlays before adding hotOverlay leaves it as the only, and lowest,
        // overlay; location and highlight overlays are added above it later.
        hotOverlay = new HotOverlay(this.getResources().getDrawable(R.drawable.mark_02), mapView);
        mapView.getOverlays().clear();
        mapView.getOverlays().add(hotOverlay);

        mapView.regMapViewListener(app.mapManager, mapViewListener);
        mapView.regMapStatusChangeListener(mapStatusListener);

        LinearLayout locBtn = (LinearLayout) findViewById(R.id.location_linear);
        LinearLayout zoomUp = (LinearLayout) findViewById(R.id.zoom_up_linear);
        LinearLayout zoomOut = (LinearLayout) findViewById(R.id.zoom_out_linear);

        zoomUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // zoomIn and zoomOut return false at the zoom limit, and a short toast reports
                // that.
                if (!mapController.zoomIn()) {
                    ToastUtil.showShortTip(appContext, "当前已经放大到最大了");

                }
            }
        });

        zoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mapController.zoomOut()) {

                    ToastUtil.showShortTip(appContext, "当前已经缩小到最小了");

                }
            }
        });

        locBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates, re-requests or restarts the client depending on its state, then sets
                // centerOnLocation so the next fix recentres the map.
                if (null == locationClient) {
                    LogUtil2.logInfo("HotMapActivity", "30) init mLocationClient");
                    initLocationClient();
                } else if (locationClient.isStarted()) {
                    LogUtil2.logInfo("HotMapActivity", "31) request mLocationClient");
                    locationClient.requestLocation();
                } else {
                    LogUtil2.logInfo("HotMapActivity", "32) start mLocationClient");
                    locationClient.start();
                }
                centerOnLocation = true;
            }
        });
        areaText = (TextView) findViewById(R.id.area_tv);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar_lyout);

        TextView comfirm = (TextView) findViewById(R.id.comfirm_btn);

        comfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToCorrect();
            }
        });

        if (cmccManager != null) {
            // onReceiveLocation saves degree strings under these keys, so toGeoPoint scales them
            // to microdegrees. cmccManager is assigned in onCreate before initViews runs.
            String lat = cmccManager.getMperferce().lastLatitudeE6;
            String lon = cmccManager.getMperferce().lastLongitudeE6;

            LogUtil2.logInfo("HotMapActivity", "历史位置 lastLatitudeE6=" + lat + "lastLongitudeE6" + lon);

            if (lat != null && lat.length() > 0 && lon != null && lon.length() > 0) {
                mapController.setCenter(toGeoPoint(lon, lat));
            }

        }


    }

    /**
     * Retargets the stored selectIntent to HotMapCorrectActivity, adds the picked point as degree
     * strings (39900000 becomes "39.9") and the last popup's "name;nasid", then ends selection
     * mode after 200 ms. The back button and back key call it only when selectIntent is non-null.
     */
    private void navigateToCorrect() {
        selectIntent.setClassName(HotMapActivity.this, HotMapCorrectActivity.class.getName());
        if (selectedPoint != null) {
            selectIntent.putExtra("Latitude", selectedPoint.getLatitudeE6() / 1E6 + "");
            selectIntent.putExtra("Longitude", selectedPoint.getLongitudeE6() / 1E6 + "");
        }
        selectIntent.putExtra("nameAndNasid", hotName + ";" + nasid);
        startActivity(selectIntent);
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                bottomBar.setVisibility(View.GONE);
                mapView.regMapTouchListner(null);
                selectIntent = null;
            }
        }, 200);
    }

    private void initLocationClient() {
        // Requests high-accuracy fixes with GPS in bd09ll coordinates, with address data.
        // locationListener must already exist, and onCreate creates it first.
        locationClient = new LocationClient(this.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);

        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    private void initLocationListener() {
        // Every fix saves its coordinates to preferences and redraws the location marker. Only the
        // first fix shows the locating toast, schedules the 60-second failure message and starts
        // the around-query with locationTap true.
        locationListener = new BDLocationListener() {
            @Override
            public void onReceivePoi(BDLocation location) {
            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (null != location) {
                    String locString = ("您当前的位置: " + location.getLongitude()
                            + " * " + location.getLatitude());

                    CMCCKeyValueList cmccKeyValueList = new CMCCKeyValueList();
                    CMCCEntity cmccEntity = new CMCCEntity();

                    cmccEntity.setKey("lastLatitudeE6");
                    cmccEntity.setValue(location.getLatitude() + "");
                    cmccKeyValueList.getUpdateList().add(cmccEntity);

                    cmccEntity = new CMCCEntity();

                    cmccEntity.setKey("lastLongitudeE6");
                    cmccEntity.setValue(location.getLongitude() + "");

                    cmccKeyValueList.getUpdateList().add(cmccEntity);

                    app.syncPerferce(cmccKeyValueList);

                    LogUtil2.logInfo("HotMapActivity", locString + "---");
                    // Preferences are saved even while finishing; only the map work is skipped.
                    if (HotMapActivity.this.isFinishing() || mapView == null) {
                        return;
                    }

                    GeoPoint centerPoint = new GeoPoint(
                            (int) (location.getLatitude() * 1E6), (int) (location
                            .getLongitude() * 1E6));
                    if (centerOnLocation) {
                        LogUtil2.logInfo("HotMapActivity", "--- start here ....");
                        mapController.animateTo(centerPoint);
                        centerOnLocation = false;
                    }
                    // The previous location marker is removed before a new one is added, so at
                    // most one is on the map.
                    if (locationOverlay != null) {
                        mapView.getOverlays().remove(locationOverlay);
                    }
                    Drawable markerDrawable = getResources().getDrawable(R.drawable.location_mark);
                    locationOverlay = new HotOverlay(markerDrawable, mapView);
                    OverlayItem item = new OverlayItem(centerPoint, "-1", "");

                    locationOverlay.addItem(item);
                    mapView.getOverlays().add(locationOverlay);
                    mapView.refresh();
                    if (myLocation == null) {
                        myLocation = new GeoPoint(
                                (int) (location.getLatitude() * 1E6),
                                (int) (location.getLongitude() * 1E6));
                        HotInfoModule hotInfo = new HotInfoModule();
                        hotInfo.setLatitude(myLocation.getLatitudeE6() / 1E6 + "");
                        hotInfo.setLongitude(myLocation.getLongitudeE6() / 1E6 + "");

                        handler.sendMessage(handler.obtainMessage(msgLocating));
                        handler.sendMessageDelayed(handler.obtainMessage(msgLocateFailed), 60000);

                        startHotQuery(hotInfo, true);
                        return;
                    }
                }
            }
        };
    }

    /**
     * Every query starts on the primary host; HotQueryThread switches to the backup host on
     * failure.
     */
    private void startHotQuery(HotInfoModule hotInfo, boolean locationTap) {
        executor.submit(new HotQueryThread(hotInfo, locationTap, "hotspot-primary.example"));
    }


    /**
     * Cleared only by the single-hotspot mode of initFromExtras and set again by the first hot
     * list the handler processes.
     */
    private boolean hotInfoPending = true;

    class HotOverlay extends ItemizedOverlay<OverlayItem> {
        public HotOverlay(Drawable marker, MapView mapView) {
            super(marker, mapView);
        }

        /**
         * Decodes the item's title: "N+" shows a numbered popup, "N--" shows a plain one as index
         * 100, "-1" shows the own-location popup, and a bare number is numbered below 21 and plain
         * otherwise. For example, "7+" gives 7 and "23--" gives 100. The map then recentres on the
         * item.
         */
        @Override
        protected boolean onTap(int index) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            OverlayItem item = getItem(index);
            // The previous highlight is removed here because showHotPopup adds a new one and
            // replaces selectedOverlay.
            if (selectedOverlay != null) {
                mapView.getOverlays().remove(selectedOverlay);
            }
            String title = item.getTitle();
            LogUtil2.logInfo("HotMapActivity", "onTap被点击" + title);
            Log.i("thisOverlay","thisOverlay  -- " + index + " -- " + title);
            if (title.contains("+")) {
                int ind = Integer.valueOf(title.replace("+", ""));
                showHotPopup(item.getSnippet(), item.getPoint(), appContext, R.drawable.mark, ind);
            } else if (title.contains("--")) {
                showHotPopup(item.getSnippet(), item.getPoint(), appContext, R.drawable.mark_02, 100);
            } else {
                if (title.equals("-1")) {
                    showHotPopup(item.getSnippet(), item.getPoint(), appContext, R.drawable.location_mark, 0);
                } else {
                    int curIndex = Integer.valueOf(title.trim());
                    if (curIndex < 21) {
                        showHotPopup(item.getSnippet(), item.getPoint(), appContext, R.drawable.mark, curIndex);
                    } else {
                        showHotPopup(item.getSnippet(), item.getPoint(), appContext, R.drawable.mark_02, 100);
                    }
                }
            }
            DisplayMetrics metrics = CmccWifiUtils.getDisplayMetrics(HotMapActivity.this);
            int widthPx = metrics.widthPixels;
            int heightPx = metrics.heightPixels;

            mapController.setCenterToPixel(widthPx / 2, heightPx / 2);
            mapController.animateTo(item.getPoint());
            mapView.refresh();
            return true;
        }
    }

    /**
     * Takes longitude first but builds the GeoPoint latitude first; for example ("116.4", "39.9")
     * gives GeoPoint(39900000, 116400000).
     */
    private GeoPoint toGeoPoint(String lon, String lat) {
        return new GeoPoint((int) (Double.valueOf(lat)
                * 1E6), (int) (Double.valueOf(lon) * 1E6));
    }

    /**
     * For hotspot drawables, parses the JSON snippet, updates hotName and nasid, and draws a new
     * highlight marker titled in the same scheme onTap decodes. It then fills the popup view and
     * either shows the popup (normal mode) or writes the address into the bottom bar (selection
     * mode).
     */
    private void showHotPopup(String data, GeoPoint point, Context context, int drawable, int index) {
        JSONObject stationObj = null;
        String address = "", coverArea = "";
        String lon = "", lat = "";
        int cid = 0;
        if (drawable != R.drawable.location_mark) {
            try {
                stationObj = new JSONObject(data);
                // Address and city use opt calls; the other keys use getString, which throws on a
                // missing key and skips the rest of this block.
                address = stationObj.optString("address");
                coverArea = stationObj.getString("coverageArea");
                lon = stationObj.getString("longitude");
                lat = stationObj.getString("latitude");
                hotName = stationObj.getString("name");
                cid = stationObj.optInt("city");
                nasid = stationObj.getString("nasid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            popupView = super.getLayoutInflater().inflate(R.layout.overlay_pop, null);
            GeoPoint geoPoint = toGeoPoint(lon, lat);
            Drawable markerDrawable = getResources().getDrawable(R.drawable.mark_s);
            HotOverlay highlightOverlay = new HotOverlay(markerDrawable, mapView);

            assert stationObj != null;
            OverlayItem item = new OverlayItem(geoPoint, "" + index, stationObj.toString());
            // Indices 1 to 20 get "N+", indices of 21 or more get "N--", and 0 or below keep the
            // bare number given to the OverlayItem constructor.
            if (index < 21 && index > 0) {
                item.setMarker(new BitmapDrawable(createIndexMarker(index,1)));
                item.setTitle(index + "+");
            } else {
                if (index >= 21) {
                    item.setTitle(index + "--");
                }
                item.setMarker(getResources().getDrawable(R.drawable.mark_s));
            }
            highlightOverlay.addItem(item);
            selectedOverlay = highlightOverlay;
            mapView.getOverlays().add(highlightOverlay);
            mapView.refresh();
        }
        // The own-location path inflates no view and reuses the last inflated popupView, so it
        // returns here if no hotspot popup has been shown yet.
        if (popupView == null) {
            return;
        }
        TextView name = (TextView) popupView.findViewById(R.id.hot_name);
        TextView city = (TextView) popupView.findViewById(R.id.hot_city);
        TextView addressView = (TextView) popupView.findViewById(R.id.hot_address);
        TextView coverAreaView = (TextView) popupView.findViewById(R.id.hot_coverarea);
        correctText = (TextView) popupView.findViewById(R.id.tv_correct);
        correctText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        correctText.getPaint().setAntiAlias(true);
        if (drawable == R.drawable.location_mark) {
            name.setText(R.string.my_location);
            popupView.findViewById(R.id.hr).setVisibility(View.GONE);
            popupView.findViewById(R.id.hot_city_layout).setVisibility(View.GONE);
            popupView.findViewById(R.id.hot_address_layout).setVisibility(View.GONE);
            popupView.findViewById(R.id.hot_coverarea_layout).setVisibility(View.GONE);
            popupView.findViewById(R.id.ll_correct).setVisibility(View.GONE);
        } else if (drawable == R.drawable.mark || drawable == R.drawable.mark_02) {
            popupView.findViewById(R.id.hr).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.hot_city_layout).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.hot_address_layout).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.hot_coverarea_layout).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.ll_correct).setVisibility(View.VISIBLE);
            name.setText(hotName);
            city.setText(cityManager.getCityNameByCid(getContentResolver(), cid));
            // Empty strings and the literal text "null" are both shown as empty text.
            addressView.setText(address != null && !address.equals("null")
                    && address.length() > 0 ? address : "");
            coverAreaView.setText(coverArea != null && !coverArea.equals("null")
                    && coverArea.length() > 0 ? coverArea : "");
            correctText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the feedback click, then opens the correction screen with the
                    // current "name;nasid".
                    CommonHelper.getInstance().recordEvent(HotMapActivity.this, "click_feedback", "", null);
                    Intent feedIntent = new Intent(HotMapActivity.this, HotMapCorrectActivity.class);
                    feedIntent.putExtra("nameAndNasid", hotName + ";" + nasid);
                    startActivity(feedIntent);
                }
            });
        }
        if (popupOverlay == null) {
            popupOverlay = createPopupOverlay();
        }
        // In selection mode no popup is shown; the bottom bar displays the hotspot's address
        // instead.
        if (selectIntent == null) {
            popupOverlay.showPopup(popupView, point, 0);
            bottomBar.setVisibility(View.GONE);
            getViewRect(correctText);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            areaText.setText(address);
        }
    }

    /**
     * Set on every touch that reaches the activity and reset in onResume; mapStatusListener
     * queries only after it is set.
     */
    private boolean userTouched = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        userTouched = true;
        LogUtil2.logInfo("HotMapActivity", "================");
        // Raw screen coordinates are compared with the correction link's on-screen bounds; a touch
        // inside them opens the correction screen.
        if (correctText != null && popupOverlay != null) {
            Rect hotRect = getViewRect(correctText);
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (x >= hotRect.left && x <= hotRect.right && y >= hotRect.top && y <= hotRect.bottom) {
                Intent feedIntent = new Intent(HotMapActivity.this, HotMapCorrectActivity.class);
                feedIntent.putExtra("nameAndNasid", hotName + ";" + nasid);
                startActivity(feedIntent);
            }
        }

        if (bottomBar.getVisibility() == View.VISIBLE) {
            Rect rect = getViewRect(bottomBar);
            // A touch inside the visible bottom bar disables map clicks and is passed to the bar
            // itself.
            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                touchEnabled = false;
                return bottomBar.onTouchEvent(event);
            } else {
                touchEnabled = true;
            }
        } else {
            touchEnabled = true;
        }
        return super.onTouchEvent(event);
    }

    private Dialog showRewriteDialog(String title, String message,
                                     boolean isCancle, String okTitle, String cancelTitle,
                                     RetryListener retryListener) {
        return CmccWifiUtils.showRewriteDialog(this, title, message, isCancle, okTitle, cancelTitle, retryListener);
    }

    /**
     * Builds markers for hotspots not yet drawn, keyed as "lat-lon". selectedHot's key is added to
     * locationKeys first (the empty key when there is none), so the loop skips that hotspot and it
     * is appended once at the end with a bare-number title.
     */
    public List<OverlayItem> buildOverlayItems(List<HotInfoModule> data, HotInfoModule selectedHot, boolean needIndex) {
        int size = data.size();
        List<OverlayItem> hotOverlays = new ArrayList<OverlayItem>();
        Drawable markerDrawable = getResources().getDrawable(R.drawable.mark_02);
        String locationKey = "";
        if (selectedHot != null && selectedHot.getLatitude() != null && selectedHot.getLongitude() != null) {
            locationKey = selectedHot.getLatitude() + "-" + selectedHot.getLongitude();
        } else {
            locationKey = "";
        }
        if (!locationKeys.contains(locationKey)) {
            locationKeys.add(locationKey);
        }

        for (int i = 0; i < size; i++) {
            HotInfoModule hotInfoModule = data.get(i);
            if (hotInfoModule.getLatitude() != null && hotInfoModule.getLongitude() != null) {
                String key = hotInfoModule.getLatitude() + "-" + hotInfoModule.getLongitude();
                if (!locationKeys.contains(key)) {
                    GeoPoint point = new GeoPoint((int) (Double.valueOf(hotInfoModule.getLatitude()) * 1E6), (int) (Double.valueOf(hotInfoModule.getLongitude()) * 1E6));
                    OverlayItem item = new OverlayItem(point, "", hotInfoModule.getCoverageArea());
                    // Numbered only when the index is below 21, needIndex is true and the distance
                    // is under 2000. For example, index 3 at "850" becomes "3+", and index 3 at
                    // "2400" becomes "3--".
                    if (hotInfoModule.getIndex() < 21 && needIndex && Double.valueOf(hotInfoModule.getDistance()) < 2000) {

                        item.setMarker(new BitmapDrawable(createIndexMarker(hotInfoModule.getIndex(),0)));
                        item.setTitle(hotInfoModule.getIndex() + "+");
                    } else {
                        item.setTitle(hotInfoModule.getIndex() + "--");
                        item.setMarker(markerDrawable);
                    }
                    // The JSON snippet replaces the coverage area passed to the constructor;
                    // showHotPopup later parses it.
                    item.setSnippet(buildSnippet(hotInfoModule));
                    hotOverlays.add(item);
                    // Recording the key here stops later batches from adding a second marker at
                    // the same point.
                    locationKeys.add(hotInfoModule.getLatitude() + "-" + hotInfoModule.getLongitude());
                }
            }
        }

        if (selectedHot != null && selectedHot.getLatitude() != null && selectedHot.getLongitude() != null) {
            GeoPoint point = new GeoPoint((int) (Double.valueOf(selectedHot.getLatitude()) * 1E6), (int) (Double.valueOf(selectedHot.getLongitude()) * 1E6));
            OverlayItem item = new OverlayItem(point, "" + selectedHot.getIndex(), selectedHot.getCoverageArea());
            if (selectedHot.getIndex() < 21) {
                BitmapDrawable drawable = new BitmapDrawable(createIndexMarker(selectedHot.getIndex(), 0));
                item.setMarker(drawable);
            } else {
                item.setMarker(getResources().getDrawable(R.drawable.mark_02));
            }
            item.setSnippet(buildSnippet(selectedHot));
            hotOverlays.add(item);
        }

        return hotOverlays;
    }

    /**
     * Packs the fields showHotPopup reads into a JSON string. org.json's put drops a key whose
     * value is null, so such fields are absent from the snippet.
     */
    private String buildSnippet(HotInfoModule hotInfoModule) {
        JSONObject hotInfo = new JSONObject();

        try {
            hotInfo.put("nasid", hotInfoModule.getNasid());
            hotInfo.put("name", hotInfoModule.getName());
            hotInfo.put("city", hotInfoModule.getCity());
            hotInfo.put("longitude", hotInfoModule.getLongitude());
            hotInfo.put("latitude", hotInfoModule.getLatitude());
            hotInfo.put("address", hotInfoModule.getAddress());
            hotInfo.put("coverageArea", hotInfoModule.getCoverageArea());
            hotInfo.put("index", hotInfoModule.getIndex());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hotInfo.toString();
    }

    /**
     * Keeps the first hotspot for each "lon-lat" key and excludes selectedHot's key. For example,
     * two entries at "116.4-39.9" leave only the first.
     */
    public List<HotInfoModule> dedupeByLonLat(List<HotInfoModule> hotInfoList, HotInfoModule selectedHot) {
        int size = hotInfoList.size();
        List<String> locations = new ArrayList<String>();
        List<HotInfoModule> hots_ = new ArrayList<HotInfoModule>();
        if (selectedHot != null) {
            locations.add(selectedHot.getLongitude() + "-" + selectedHot.getLatitude());
        }

        for (int i = 0; i < size; i++) {
            HotInfoModule hot = hotInfoList.get(i);
            String key = hot.getLongitude() + "-" + hot.getLatitude();
            if (!locations.contains(key)) {
                hots_.add(hot);
                locations.add(key);
            }
        }
        return hots_;
    }

    /**
     * The cast truncates toward zero; for example "116.4" becomes 116400000.
     */
    private int toE6(String value) {
        return (int) (Double.valueOf(value) * 1E6);
    }

    private float parseDistance(String data) {
        return Float.valueOf(data);
    }

    /**
     * A missing distance is treated as "2000" and, like any value of 2000 or more, left out. The
     * remaining values are sorted ascending.
     */
    private List<Float> collectDistances(List<HotInfoModule> hotInfoList) {
        List<Float> items = new ArrayList<Float>();
        int size = hotInfoList.size();
        for (int i = 0; i < size; i++) {
            String value = "2000";
            if (hotInfoList.get(i).getDistance() != null) {
                value = hotInfoList.get(i).getDistance();
            }
            float distance = parseDistance(value);
            if (distance < 2000) {
                items.add(distance);
            }
        }
        Collections.sort(items);
        return items;
    }


    private Bitmap createIndexMarker(int index, int isSubHot) {
        Bitmap bitmap;
        // isSubHot 1 uses mark_s as the base image; any other value uses mark.
        if (isSubHot==1) {
            bitmap = BitmapFactory.decodeResource( appContext.getResources(), R.drawable.mark_s);
        } else {
            bitmap = BitmapFactory.decodeResource( appContext.getResources(), R.drawable.mark);
        }

        Bitmap nowbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(nowbitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(CmccWifiUtils.dpToPxPlain(appContext, 12));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        // Puts the baseline so the text box is vertically centred, and the text is then drawn 3 px
        // higher. For example, height 60, text height 20 and fm.bottom 4 give y = 60 - 20 - 4 =
        // 36, drawn at 33.
        float y = bitmap.getHeight() - (bitmap.getHeight() - textHeight) / 2 - fm.bottom;
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawText(String.valueOf(index), bitmap.getWidth() / 2, y - 3, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return nowbitmap;
    }

    private PopupOverlay createPopupOverlay() {

        // Tapping the popup hides it and drops the reference, so the next showHotPopup creates a
        // new overlay.
        return new PopupOverlay(mapView, new PopupClickListener() {

            @Override
            public void onClickedPopup(int index) {
                popupOverlay.hidePop();
                popupOverlay = null;
            }
        });
    }


    private MKMapViewListener mapViewListener = new MKMapViewListener() {

        // When a move ends, a query is sent around the new centre with locationTap false; for
        // example, a centre of 39900000 is sent as "39.9".
        @Override
        public void onMapMoveFinish() {
            GeoPoint center = mapView.getMapCenter();

            if (center != null) {
                HotInfoModule hotInfo = new HotInfoModule();
                hotInfo.setLatitude(center.getLatitudeE6() / 1E6 + "");
                hotInfo.setLongitude(center.getLongitudeE6() / 1E6 + "");
                startHotQuery(hotInfo, false);
            }

        }

        @Override
        public void onMapLoadFinish() {
            // Marks the map as loaded; mapStatusListener does not query before this.
            mapLoaded = true;
        }

        @Override
        public void onMapAnimationFinish() {
        }

        @Override
        public void onGetCurrentMap(Bitmap bitmap) {
        }

        @Override
        public void onClickMapPoi(MapPoi mapPoiInfo) {
        }
    };

    private boolean mapLoaded = false;
    private GeoPoint lastMapCenter = null;

    /**
     * Ignores zoom levels below 9. The first status only records the centre. Later statuses query
     * around the centre only when the map has loaded, the user has touched, the centre has changed
     * and more than 2000 ms have passed since this listener's last query.
     */
    MKMapStatusChangeListener mapStatusListener = new MKMapStatusChangeListener() {
        long lastMoveTime = 0;

        @Override
        public void onMapStatusChange(MKMapStatus doneMKMapStatus) {

            long now = System.currentTimeMillis();
            if (doneMKMapStatus.zoom < 9) {
                return;
            }
            if (lastMapCenter != null) {

                if (mapLoaded && userTouched) {
                    if (lastMapCenter.getLatitudeE6() != doneMKMapStatus.targetGeo.getLatitudeE6() || lastMapCenter.getLongitudeE6() != doneMKMapStatus.targetGeo.getLongitudeE6()) {


                        if (now - lastMoveTime > 2000) {
                            GeoPoint center = mapView.getMapCenter();

                            if (center != null) {
                                HotInfoModule hotInfo = new HotInfoModule();
                                hotInfo.setLatitude(center.getLatitudeE6() / 1E6 + "");
                                hotInfo.setLongitude(center.getLongitudeE6() / 1E6 + "");
                                startHotQuery(hotInfo, false);
                                // Updated only when a query actually starts, so a change inside
                                // the 2000 ms window is dropped rather than delayed.
                                lastMoveTime = now;
                            }
                        }
                    }

                    mapView.refresh();
                }


            }
            // Recorded on every status at zoom 9 or above, whether or not a query was sent, so the
            // next comparison uses the latest centre.
            lastMapCenter = doneMKMapStatus.targetGeo;

        }
    };


    public class SearchResultListener implements MKSearchListener {

        public void onGetPoiDetailSearchResult(int type, int iError) {
        }

        /**
         * Only reverse-geocode results are used. The address text is posted through a Handler
         * created on the thread that delivers this callback.
         */
        public void onGetAddrResult(MKAddrInfo res, int error) {
            if (res == null) {
                return;
            }

            final StringBuffer sb = new StringBuffer().append(res.strAddr);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    areaText.setText(sb.toString());
                }
            });

        }

        @Override
        public void onGetPoiResult(MKPoiResult result, int type, int error) {
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult result, int error) {
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult result, int error) {
        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult result, int type,
                                        int error) {
        }
    }

    /**
     * Returns the visible part of v in screen coordinates, which can be compared directly with
     * MotionEvent raw coordinates.
     */
    private Rect getViewRect(View v) {
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        return rect;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In selection mode the back key goes to the correction screen. The method returns true
        // for every key, so other keys are consumed as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectIntent != null) {
                navigateToCorrect();
            } else {
                onBackPressed();
            }
        }
        return true;
    }

}
