/*
 * Hosts two child activities, the nearby-hotspot list and the hotspot search list, inside one
 * container and switches between them from a top-bar selector. Each child is started once and its
 * window view is cached by tab tag for reuse. The group also opens the roaming screen, a hotspot
 * detail dialog and the map. Locating a hotspot goes through a GPS-device check and a mode choice
 * from LocationChecker. It then either opens HotMapActivity when the location helper prepares, or
 * shows setting dialogs and records the chosen locate mode. The handler handles
 * CARRIER_INFO_UPGRADE messages: it opens the map when an upgrade-success flag is stored, and
 * otherwise records the mode and runs the locate path again.
 */
package com.chinamobile.cmccwifi;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinamobile.cmccwifi.business.HotspotService;
import com.chinamobile.cmccwifi.data.HotspotRepository;
import com.chinamobile.cmccwifi.data.HotspotStore;
import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.activity.HotMapActivity;
import com.chinamobile.cmccwifi.activity.HotSearchListActivity;
import com.chinamobile.cmccwifi.activity.RoamingHotspotActivity2;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.StateManager;
import com.chinamobile.cmccwifi.utils.AppUtils;
import com.chinamobile.cmccwifi.utils.DialogFactory;
import com.chinamobile.cmccwifi.utils.LocationChecker;
import com.chinamobile.cmccwifi.event.OnSelectViewChangeListener;
import com.chinamobile.cmccwifi.view.SelectView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: HotListGroup
 * @Description: 热点列表
 */
public class HotListGroup extends ActivityGroup {

	private String currentTab; // 存取当前的tab标签
	private LinearLayout container; // 包含子Activity
	/**
	 * Keys are the tab tags "around" and "search"; values are the decor views of the started child
	 * activities.
	 */
	private Map viewCache; // 存取tab的view
	private SelectView topBar; // 自定义topbar
	private LinearLayout roamingButton; // 漫游界面
	private LinearLayout mapModeButton; // 地图浏览模式
	long lastTime = 0;
	private HotspotService hotspotService;
	/**
	 * The locate mode last chosen in locateHotspot, starting at the WiFi-setting-map mode; the
	 * handler's fallback reuses it.
	 */
	int initialMode = RemindDialog.MODE_WIFI_SETTING_MAP;
	/**
	 * The detail dialog currently shown, if any; showDetail dismisses it before creating a new
	 * one.
	 */
	Dialog mapDialog;
	@SuppressWarnings("unchecked")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ConstantDefine.CARRIER_INFO_UPGRADE:
				String upgradeResult = appServices.getValue("spAutoUpgradeSuccess");
				if ("success".equals(upgradeResult)) {
					appServices.removeValue("spAutoUpgradeSuccess");
					openMap((HotInfoModule)msg.obj);
				} else {
					appServices.setLocateMode(initialMode, false);
					if (initialMode == RemindDialog.MODE_WIFI_SETTING_MAP) {
						CharSequence map = getText(R.string.map);
						Toast.makeText(HotListGroup.this, String.format(getString(R.string.gps_has_no_fix), map), Toast.LENGTH_SHORT).show();
					}
					locateHotspot((HotInfoModule)msg.obj);
				}
				break;
			}
		};
	};
	
	StateManager appServices;
	
	/**
	 * Opens the map screen, optionally centred on a hotspot. With a null hotspot the bundle stays
	 * empty, so the map opens with no target and no analytics event is sent.
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing HotMapActivity in the task by clearing the
	 * activities above it, rather than stacking another.
	 */
	final void openMap(HotInfoModule hotspot) {
		// Analytics is sent only for a given hotspot and when the config value "use_umeng" is exactly "1".
		if (hotspot != null && "1".equals(AppUtils.getConfigValue(this, "use_umeng"))) {
			Map map = new HashMap();
			map.put("province", hotspot.getProvince());
			map.put("city", hotspot.getCity());
			MobclickAgent.onEvent(this, "getHotspotsByMap", map);
		}
		Intent intent = new Intent(this, HotMapActivity.class);
		Bundle bundle = new Bundle();
		if (hotspot != null) {
			bundle.putBoolean("isViewMap", true);
			bundle.putString("hotname",hotspot.getName());
			bundle.putString("longitude", hotspot.getLongitude());
			bundle.putString("latitude", hotspot.getLatitude());
			bundle.putString("address", hotspot.getAddress());
			bundle.putString("coverarea", hotspot.getCoverageArea());
			bundle.putString("province", String.valueOf(hotspot.getProvince()));
			bundle.putString("city", String.valueOf(hotspot.getCity()));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Replaces any open detail dialog with one for this hotspot. Only a tap on the location view
	 * reacts: it closes the dialog and locates the hotspot.
	 */
	public void showDetail(HotInfoModule info) {
		if (mapDialog != null && mapDialog.isShowing()) {
			mapDialog.dismiss();
		}
		mapDialog = DialogFactory.createHotspotDialog(this, info, hotspotService, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tapped location view carries its HotInfoModule in its tag.
				if (v.getId() == R.id.location) {
					mapDialog.dismiss();
					HotInfoModule hotspot = (HotInfoModule)v.getTag();
					locateHotspot(hotspot);
				}
			}
		});
		mapDialog.show();
	}
	
	/**
	 * Binds the top-bar tabs and buttons. It runs in onCreate after appServices is set, because
	 * the map-mode button reads that field.
	 */
	private void initViews() {

		topBar = (SelectView) findViewById(R.id.text_topbar);
		mapModeButton = (LinearLayout) findViewById(R.id.map_mode);
		roamingButton = (LinearLayout) findViewById(R.id.roaming_btn);
		container = (LinearLayout) findViewById(R.id.container);
		viewCache = new HashMap();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		AppUtils.logDebug("Utils.getModel():"+AppUtils.getModel());
		ArrayList<String> textArray = new ArrayList<String>();
		textArray.add(this.getString(R.string.hot_around));
		textArray.add(this.getString(R.string.hot_search));
		topBar.setAdapter(textArray);
		topBar.setOnTextChangeListener(new OnSelectViewChangeListener() {
			public void onTextChange(String text) {
				// Index 0 ("around") selects the nearby list; any other index, including -1 for
				// text not in the list, selects search.
				int position = textArray.indexOf(text);
				if (position == 0) {
					switchTab("around");
				} else {
					switchTab("search");
				}
			}
        });
		topBar.requestFocus();
		roamingButton.setOnClickListener(new View.OnClickListener() { // 漫游

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HotListGroup.this, RoamingHotspotActivity2.class);
						startActivity(intent);
					}
				});
		mapModeButton.setOnClickListener(new View.OnClickListener() { // 地图模式

					@Override
					public void onClick(View v) {
						// With location enabled, locateHotspot is called with null to open
						// the map without a particular hotspot.
						if (appServices != null && appServices.getAppState().getLocationState().isEnabled()) {
							locateHotspot(null);
							return;
						}
						AppUtils.createAlertDialog(HotListGroup.this, getString(R.string.tips),
								getString(R.string.no_label_tips),
								true, getString(R.string.ok), null, null).show();
					}
				});
	}
	
	/**
	 * Before swapping views, the search child is told when it is left or re-entered, but only
	 * after it has been started. The container then shows the cached view for the tag, or starts
	 * the child once and caches its view. The shown callers pass only "around" or "search".
	 */
	public void switchTab(String tag) {

        /**
         * 在跳转其他tab标签时，执行关与之相关的操作
         */
        if (viewCache.get("search") != null && tag.equals("around")) {
            ((HotSearchListActivity) getLocalActivityManager().getActivity("search")).onTabLeave();
        }
        // currentTab cannot be null here: a cached search view means an earlier switchTab already
        // set it. The first call from onCreate has an empty cache, so this check is skipped.
        if (viewCache.get("search") != null && tag.equals("search") && currentTab.equals("around")) {
            ((HotSearchListActivity) getLocalActivityManager().getActivity("search")).onTabReturn();
        }

		container.removeAllViews();
		currentTab = tag;
		Intent intent = null;
		if (currentTab.equals("search")) { // 热点搜索模式
			intent = new Intent(this, HotSearchListActivity.class);
		} else if (currentTab.equals("around")) { // 热点周边模式
			intent = new Intent(this, HotAroundListActivity.class);
		}
		// The same intent is used only on a tab's first start; later switches reuse the cached
		// view.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		View tabView = (View) viewCache.get(currentTab);
		if (tabView == null) {
			// 启动子Activity并取得其view
			tabView = getLocalActivityManager().startActivity(currentTab, intent).getDecorView();
			viewCache.put(currentTab, tabView);
		}
		container.addView(tabView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
	}
	
	/**
	 * A null hotspot is allowed and means "open the map without a target", but a hotspot missing
	 * either coordinate stops here with a toast. Without a GPS device an alert is shown instead of
	 * choosing a mode.
	 */
	public void locateHotspot(final HotInfoModule hotspot) {
		if (hotspot != null && (hotspot.getLongitude() == null || hotspot.getLatitude() == null)) {
			Toast.makeText(HotListGroup.this, R.string.no_map_info, Toast.LENGTH_LONG).show();
			return;
		}
		if (!AppUtils.hasGpsDevice(this)) {
			AppUtils
					.createAlertDialog(this, getString(R.string.tips),
							getString(R.string.no_has_gps_device),
							true, getString(R.string.ok), null, null).show();
		} else {
			// The location-enabled flag passed to the chooser is true only when appServices is set
			// and the application's state reports location enabled.
			new LocationChecker(this, getParent()).chooseLocateMode((appServices != null && ((CMCCApplication) getApplication()).getStateManager().getAppState().getLocationState().isEnabled()), new OnModeChange() {

				@Override
				public void onChoose(int mode) {
					// A negative mode means no choice was made, so nothing changes.
					if (mode < 0) return;
					initialMode = mode;
					if (!AppUtils.hasGpsDevice(HotListGroup.this)) {
						Toast.makeText(HotListGroup.this, R.string.location_setting, Toast.LENGTH_LONG).show();
						appServices.openLocationSettings();
					} else {
						// The map opens only when prepare(true) succeeds, and prepare(false) is
						// called after it is launched. Otherwise the setting dialogs are shown and
						// the mode is stored with true, whereas the handler's fallback stores it
						// with false.
						if (appServices.getAppState().getLocationHelper().prepare(true)) {
							openMap(hotspot);
							appServices.getAppState().getLocationHelper().prepare(false);
						} else {
							RemindDialog.showSettingDialogs(HotListGroup.this, initialMode, appServices);
							appServices.setLocateMode(initialMode, true);
						}
					}
				}
				
			});
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("HotListGroup", "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hot_list_group);
		// Must be set before initViews and before any handler message, since both read
		// appServices.
		appServices = ((CMCCApplication) getApplication()).getStateManager();
		initViews();
        HotspotRepository hotspotRepository = new HotspotRepository(HotspotStore.getInstance(this));
        hotspotService = new HotspotService(hotspotRepository);    
		// Opens the nearby tab first; this sets currentTab, which later switches compare against.
		switchTab("around");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 按键事件先交给应用统一处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the state manager handles the key, false is returned and the default handling in
		// super is skipped.
		if(((CMCCApplication)getApplication()).getStateManager().handleKeyDown(keyCode, event)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		Log.i("HotListGroup", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i("HotListGroup", "onResume");
		super.onResume();
		
		// Records the hot-list page as current each time the group comes back to the foreground.
		if (appServices != null) {
			((CMCCApplication) getApplication()).getStateManager().getAppState().setCurrentPage(ConstantDefine.PAGE_HOT_LIST);
		}
		if (topBar != null) {
			topBar.setClick(false);
		}
	}
}
