/*
 * Shows a paged list of Wi-Fi hotspots near the device's current location, with map, detail,
 * roaming and keyword-search entry points. After a network check passes, startLocating asks the
 * application's shared location client for a fix. The location listener then resets paging and
 * calls requestHotspots, which queries on a worker thread and posts results back to the handler's
 * thread, where showHotspotList appends them to the adapter. Scrolling to the bottom requests the
 * next page, and pull-to-refresh locates again and rebuilds the list. The paging fields, the
 * locating flag and the adapter are shared between the listener, the scroll callback and the
 * response callbacks. The handler codes are: 1 ends the refresh header with the given state, 2
 * opens the map overview, 3 opens the map for one hotspot, and 4 reports a location timeout.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.HotTipsAdapter;
import com.chinamobile.cmccwifi.business.CityManager;
import com.chinamobile.cmccwifi.business.HotInfoHelper;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.DialogUtils2;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.PullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 周边热点搜索结果列表
 */
public class HotAroundListActivity extends Activity implements OnScrollListener{

	/**参数*/

	//手动搜索结果
	List<HotInfoModule> searchResults;
	/**
	 * While null, the next showHotspotList builds a fresh adapter and restarts displayedHotInfos.
	 * The location listener nulls it so that a new fix replaces the list instead of appending to
	 * it.
	 */
	private HotAroundListAdapter adapter;//适配器
	private PullRefreshListView listView;//刷新
	private HotInfoHelper requester;//搜索请求
	private CMCCManager cmccManager;
	private boolean useUmeng;
	/**翻页*/
	//分页属性
	private int pageSize = 20;
	/**
	 * pageIndex is the 1-based page sent with each query. pageCount is derived from the server's
	 * total count; for example, a total of 45 with pageSize 20 gives 3 pages.
	 */
	private int pageIndex = 1;
	private int pageCount = 1;
	/**
	 * Set from listView.getCount() after each page is shown. onScroll requests more only when it
	 * equals totalItemCount, so the list must first catch up with the page just added.
	 */
	private int listCount;//当前列表条数
	/**
	 * Blocks duplicate next-page requests. onScroll sets it and showHotspotList clears it.
	 */
	private boolean loadingMore = false;//是否正在加载下一页
	/**
	 * Non-null only while the footer is attached to the list. Every removal also sets it back to
	 * null so that addFooter can run again.
	 */
	private View footerView;//页脚

	//本地城市缓存
	private CityManager hotCityCache;
	//定位
	private boolean locating = false;//是否正在定位
	/**
	 * The last fix accepted by the listener. Paging and the map screen read it, and onScroll will
	 * not page while it is null.
	 */
	private BDLocation location;//当前位置

	//详情框
	Dialog detailDialog;

	/**
	 * Static, so it keeps the time of the most recent successful response across instances of this
	 * screen.
	 */
	public static String lastUpdateTime;
	/**
	 * The map button ignores a tap that comes within 2000 ms of the previously accepted tap.
	 */
	private long lastClickTime = 0;//处理单击事件抖动
	
	//当前显示的列表项
	List<HotInfoModule> displayedHotInfos = new ArrayList<HotInfoModule>();

	/**方法*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil2.logInfo("HotAroundListActivity", "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.initWindow(this);
		setContentView(R.layout.activity_hot_around_list);

		// Every later use of cmccManager assumes it is non-null, so the screen closes at once
		// without one.
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();

		if (cmccManager == null) {
			finish();
			return;
		}

		CMCCApplication mapApp = (CMCCApplication) getApplication();
		// The map manager is created lazily on the application and started each time this screen
		// is created.
		if (mapApp.mapManager == null) {
			mapApp.initMapManager();
		}
		mapApp.mapManager.start();

		initViews();
	}

	@Override
	protected void onResume() {

		LogUtil2.logInfo("HotAroundListActivity", "onResume");

		super.onResume();
		MobileAgent.onResume(this);

		if (cmccManager == null) {
			finish();
			return;
		}

		// If the location client already exists, the listener is registered and the client
		// started, or a new fix is requested if it is already running. A null client is left for
		// startLocating to create.
		CMCCApplication mapApp = (CMCCApplication) getApplication();
		if (mapApp.locationClient != null){
			if(!mapApp.locationClient.isStarted()){
				mapApp.locationClient.registerLocationListener(locationListener);
				mapApp.locationClient.start();
			}
			else{
				mapApp.locationClient.requestLocation();
			}
		}

		if (cmccManager != null) {
			// Read on each resume; onPause uses the same value, so the analytics resume and pause
			// calls stay paired.
			useUmeng = "1".equals(cmccManager.getMperferce().use_umeng);
		}

		if (useUmeng) {
			MobclickAgent.onResume(this);
		}

	}     

	@Override
	protected void onPause() {

		LogUtil2.logInfo("HotAroundListActivity", "onPause");

		super.onPause();
		MobileAgent.onPause(this);
		
		CMCCApplication mapApp = (CMCCApplication) getApplication();
		// Stopping the client and removing the listener keeps fixes from reaching this screen
		// while it is paused; onResume registers the listener again.
		if (mapApp.locationClient != null){
			//关闭定位
			mapApp.locationClient.stop();
			//注销广播监听
			mapApp.locationClient.unRegisterLocationListener(locationListener);
		}
		
		// Puts the pull-refresh header back to its idle state when the screen leaves the
		// foreground.
		handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.DONE));

		if (useUmeng) {
			MobclickAgent.onPause(this);
		}
	}


	/**百度定位, 监听*/
	BDLocationListener locationListener = new BDLocationListener() {
		public void onReceivePoi(BDLocation poiLocation) {

		}

		// A fix is used only while locating is true, so fixes requested by onResume with no
		// pending search are ignored. Clearing locating also makes the pending timeout message 4
		// do nothing.
		public void onReceiveLocation(BDLocation loc) {

			LogUtil2.logInfo("location1", "6)  BDLocation create : Lat:  Lng: ");

			//更新当前位置信息, 并重新搜索
			if (loc != null && locating) {
				//切换地图搜索属性
				pageCount = 1;
				// Together with nulling the adapter, this restarts paging so the new location's
				// first page replaces the old list.
				pageIndex = 1;
				listCount = 0;
				location = loc;
				locating = false;
				adapter = null;

				LogUtil2.logInfo("location1", "2) BDLocation changed : Lat: " + loc.getLatitude() + " Lng: " + loc.getLongitude());
				//刷新热点数据
				requestHotspots("primary-api.example", location);

			}
		}
	};
	/** 初始化视图 */
	private void initViews(){

		listView = (PullRefreshListView) findViewById(R.id.hot_around_list_view);
		EditText keywords = (EditText) findViewById(R.id.keywords);
		ImageView imgMap = (ImageView) findViewById(R.id.map_mode);
		ImageView imgRoaming = (ImageView) findViewById(R.id.roaming_btn);

		// requestHotspots sets the host again on every call, so this constructor host is only the
		// starting value.
		requester = new HotInfoHelper("primary-api.example");//默认先请求主接口,请求失败再请求备用接口
		hotCityCache = new CityManager();//城市缓存

		// The keywords field only opens the search screen, so the keyboard is kept hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		imgRoaming.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Launched with request code 0, so its RESULT_OK or 111 result is passed up by
				// onActivityResult.
				Intent intent = new Intent(HotAroundListActivity.this, RoamingHotspotActivity2.class);
				startActivityForResult(intent, 0);
				cmccManager.setNeedFrontGroundDetect(false);
			}
		});

		//地图模式
		imgMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: after an accepted tap at t=0, a tap at 1500 ms returns here and a tap
				// at 2500 ms proceeds.
				if (System.currentTimeMillis() - lastClickTime < 2000) {
					return;
				}
				lastClickTime = System.currentTimeMillis();

				//先检测GPS状态
				if(!CmccWifiUtils.isGpsEnabled(HotAroundListActivity.this)){
					CmccWifiUtils.createAlertDialog(HotAroundListActivity.this, getString(R.string.tips),getString(R.string.no_has_gps_device), true, getString(R.string.ok), null, null).show();
					return;
				}
				//连接trust网络
				NetworkLoginHelper helper=new NetworkLoginHelper(HotAroundListActivity.this, HotAroundListActivity.this, cmccManager.getFrontGroudWlanStateChangeTool());
				// The helper is told whether the CMCC connection is up and whether to judge
				// roaming. onOnline posts message 2 to open the map overview. isBlocked returns
				// RESULT_OK to the caller and closes this screen.
				helper.checkAndLogin(cmccManager != null && ((CMCCApplication) getApplication()).getCmccManager().getCmccState().getmConnState().isConnected(), new NetworkLoginHelper.NetworkCallback() {
					@Override
					public void onOffline() {

					}
					@Override
					public void onOnline() {
						handler.sendEmptyMessage(2);
					}
					@Override
					public boolean isBlocked() {
						setResult(Activity.RESULT_OK, getIntent());
						finish();

						return true;
					}
				}, cmccManager.getMperferce().judgeRoaming);

			}
		});


		//提示
		HotTipsAdapter adapter = new HotTipsAdapter(this, getString(R.string.pull_down_checking_around2));
		// A hint adapter fills the list until the first results arrive; showHotspotList then swaps
		// in the real adapter.
		listView.setAdapter(adapter);//视图适配器
		listView.setVerticalFadingEdgeEnabled(false);//去掉列表白边

		//滚动到顶部刷新
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				NetworkLoginHelper helper=new NetworkLoginHelper(HotAroundListActivity.this, HotAroundListActivity.this, cmccManager.getFrontGroudWlanStateChangeTool());
				helper.checkAndLogin(cmccManager != null && ((CMCCApplication) getApplication()).getCmccManager().getCmccState().getmConnState().isConnected(), new NetworkLoginHelper.NetworkCallback() {
					@Override
					public void onOffline() {
						handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.DONE));
					}
					@Override
					public void onOnline() {
						startLocating();
					}
					@Override
					public boolean isBlocked() {
						setResult(Activity.RESULT_OK, getIntent());
						finish();
						return true;
					}
				}, cmccManager.getMperferce().judgeRoaming);

			}
		});

		//周边搜索
		if(searchResults != null && searchResults.size() > 0){
			//直接显示搜索结果
			showHotspotList(searchResults);

		}else{
			//重新定位搜索
			NetworkLoginHelper helper=new NetworkLoginHelper(HotAroundListActivity.this, HotAroundListActivity.this, cmccManager.getFrontGroudWlanStateChangeTool());
			helper.checkAndLogin(cmccManager != null && ((CMCCApplication) getApplication()).getCmccManager().getCmccState().getmConnState().isConnected(), new NetworkLoginHelper.NetworkCallback() {
				@Override
				public void onOffline() {
					handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.DONE));
				}
				@Override
				public void onOnline() {

					// The header is put into the refreshing state before locating, so progress
					// shows until the response arrives or the 60 s timeout fires.
					handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.REFRESHING));
					startLocating();
				}
				@Override
				public boolean isBlocked() {
					setResult(Activity.RESULT_OK, getIntent());
					finish();
					return true;
				}
			}, cmccManager.getMperferce().judgeRoaming);

		}

		//监听列表滑动事件, 实现翻页
		listView.setOnScrollListener(this);

		//手动搜索
		keywords.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// CLEAR_TOP plus request code 0: a result from the search screen flows through
				// onActivityResult.
				Intent intent = new Intent(HotAroundListActivity.this, HotSearchListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
				cmccManager.setNeedFrontGroundDetect(false);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For request code 0, RESULT_OK is forwarded with its data and 111 with an empty intent,
		// and then this screen closes. Any other result, such as a back press, leaves it open.
		if (requestCode == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				this.setResult(Activity.RESULT_OK,data);
				finish();
				break;
			case 111:
				this.setResult(111,new Intent());
				finish();
				break;
			default:
				break;
			}
		}

	}

	/** 显示详情窗口 */
	public void showDetailDialog(HotInfoModule hot){

		// Closing any previous dialog first keeps at most one detail dialog on screen. Its close
		// button dismisses whatever detailDialog holds at that moment.
		if (detailDialog != null && detailDialog.isShowing()) {
			detailDialog.dismiss();
		}

		detailDialog = DialogUtils2.createHotDetailDialog(this, hot,hotCityCache,new OnClickListener() {
			public void onClick(View v) {
				if (detailDialog != null && detailDialog.isShowing()) {
					detailDialog.dismiss();
				}
			}
		});
		detailDialog.show();
	}

	/** 打开地图: 先检查GPS, 再检查网络, 最后在地图上显示热点的位置 */
	public void openMap(final HotInfoModule hot){

		// Hotspots without coordinates show a toast and stop before the GPS and network checks.
		if (hot.getLongitude() == null || hot.getLatitude() == null) {
			ToastUtil.showLongTip(this, getString(R.string.no_map_info));
			return;
		}
		//先检测GPS状态
		if(!CmccWifiUtils.isGpsEnabled(HotAroundListActivity.this)){
			CmccWifiUtils.createAlertDialog(HotAroundListActivity.this, getString(R.string.tips),getString(R.string.no_has_gps_device), true, getString(R.string.ok), null, null).show();
			return;
		}

		NetworkLoginHelper helper=new NetworkLoginHelper(HotAroundListActivity.this, HotAroundListActivity.this, cmccManager.getFrontGroudWlanStateChangeTool());
		helper.checkAndLogin(cmccManager != null && ((CMCCApplication) getApplication()).getCmccManager().getCmccState().getmConnState().isConnected(), new NetworkLoginHelper.NetworkCallback() {
			@Override
			public void onOffline() {
			}
			@Override
			public void onOnline() {

				// The hotspot travels as the message object, and handler case 3 opens the map with
				// it.
				handler.sendMessage(handler.obtainMessage(3, hot));

			}
			@Override
			public boolean isBlocked() {
				setResult(Activity.RESULT_OK, getIntent());
				finish();

				return true;
			}
		}, cmccManager.getMperferce().judgeRoaming);

	}

	/**
	 * Created without a Looper, so it is bound to the thread that builds the activity. Runnables
	 * posted from the worker thread therefore update views on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1://完成刷新
				// Callers pass a PullRefreshListView state as the object, and a message without
				// one is ignored.
				if (msg.obj == null) {
					return;
				}
				listView.onRefreshComplete((Integer) msg.obj, 0);
				break;

			case 2://启动开启地图模式
				// Opens the map overview with no selected hotspot, marked by isViewMap.
				Intent intent = new Intent(HotAroundListActivity.this, HotMapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isViewMap", true);
				intent.putExtras(bundle);
				startActivity(intent);
				cmccManager.setNeedFrontGroundDetect(false);
			
				break;

			case 3://启动开启地图模式
				if (msg.obj == null) {
					return;
				}
				startMapActivity((HotInfoModule) msg.obj);
				break;
				
			case 4:
				//提示超时
				if (locating) {

					pageIndex = 1;
					listCount = 0;
					listView.onRefreshComplete(PullRefreshListView.DONE, 0);
					HotTipsAdapter adapter = new HotTipsAdapter(HotAroundListActivity.this, getString(R.string.around_hot_failed));
					listView.setAdapter(adapter);//适配器
					
					if (footerView != null) {
						listView.removeFooterView(footerView);
						footerView = null;
					}
					
					ToastUtil.showLongTip(HotAroundListActivity.this, getString(R.string.around_hot_failed2));
				}
				break;

			default:
				break;
			}
		}
	};

	
	/** 启动地图模式 */
	private void startMapActivity(HotInfoModule selectedHot){
		
		// Reports a map-view analytics event with the selected hotspot's province and city.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("province",  String.valueOf(selectedHot.getProvince()));
		map.put("city",  String.valueOf(selectedHot.getCity()));
		cmccManager.mobclickAgentOnEvent(HotAroundListActivity.this, "getHotspotsByMap", map);
		
		Intent intent = new Intent(this, HotMapActivity.class);

		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowSub", true);
		// Coordinates are passed as strings only once a fix has been accepted.
		if(location!=null){
			bundle.putString("longitude", String.valueOf(location.getLongitude()));
			bundle.putString("latitude", String.valueOf(location.getLatitude()));
		}
		//此处重新把结果集的索引设置加入到地图开启的情况下
		List<HotInfoModule> reIndexs = new ArrayList<HotInfoModule>();
		// Renumbers the shared hotspot objects 1..n in display order; for example, three shown
		// items get 1, 2 and 3.
		int i = 0;
		for(HotInfoModule reIndex:displayedHotInfos){
			reIndex.setIndex(++i);
			reIndexs.add(reIndex);
		}
		//把选中的放到最后一个显示在最高层
		int index = reIndexs.indexOf(selectedHot);
		reIndexs.remove(index);
		reIndexs.add(selectedHot);
		// The cast holds because reIndexs is an ArrayList and HotInfoModule is Parcelable, as the
		// putParcelable call below requires.
		bundle.putParcelableArrayList("hotInfoList", (ArrayList<? extends Parcelable>) reIndexs);
		bundle.putParcelable("hotInfo",selectedHot);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		startActivity(intent);
		cmccManager.setNeedFrontGroundDetect(false);
		
	}
	
	/** 开始定位 */
	private void startLocating(){
		// The client is created lazily, and the listener is registered here only on creation;
		// otherwise onResume has already registered it.
		CMCCApplication mapApp = (CMCCApplication) getApplication();
		if (mapApp.locationClient == null) {
			mapApp.initLocationClient();
			//注册定位回调
			mapApp.locationClient.registerLocationListener(locationListener);
		}

		if (mapApp.locationClient.isStarted()) {
			//重新定位
			mapApp.locationClient.requestLocation();
		} else {
			mapApp.locationClient.start();
		}

		// Set after starting, so the listener accepts the fix this call produces.
		locating = true;

		//60s后如果还在定位则显示错误提示
		handler.sendEmptyMessageDelayed(4, 60000);
	}

	/**
	 * 请求周边热点
	 * @param host 接口主机
	 * @param loc  当前位置
	 */
	private void requestHotspots(final String host,final BDLocation loc) {

		// Analytics are reported on every call, including each extra page and each retry on the
		// backup host.
		cmccManager.mobclickAgentOnEvent(HotAroundListActivity.this, "getHotspotsAround", null);
		MobileAgent.onEvent(this, "getHotspotsAround");
		CmccWifiUtils.reportEvent(this, "getHotspotsAround", new String[]{""});

		// The host is set before the thread starts. The listener is replaced on the worker thread
		// on every request.
		requester.setHost(host);

		new Thread(){
			@Override
			public void run() {
				requester.setListener(new EventListener() {

					public void onEvent(String eventName, ResponseHeader header, Object data, Object attachment, boolean needReportErr) {

						// Success needs header code 0 and non-null data. The data is then the
						// page's hotspot list and the attachment its paging info.
						if (header!=null && header.getCode() == 0) {
							if(data!= null) {
								searchResults = (List<HotInfoModule>) data;
								final ResponsePageModule page = (ResponsePageModule) attachment;
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
								lastUpdateTime = format.format(new Date());

								// View updates are posted to the handler's thread because this
								// callback runs on the worker thread.
								handler.post(new Runnable() {
									public void run() {
										if (searchResults != null && searchResults.size() > 0) {

											//添加页脚
											if (footerView == null) {
												// The footer is added once, on the first non-empty
												// page, and stays until the last page or a failure.
												addFooter();
											}

											int totalCount = page.getTotalCount();

											//计算总页数
											if (totalCount % pageSize ==0) {
												pageCount = totalCount / pageSize;
											} else {
												pageCount = totalCount / pageSize + 1;
											}


											//缓存城市信息
											HotInfoModule hot = searchResults.get(0);
											// The first result's city is cached; the detail dialog
											// also receives this cache.
											hotCityCache.updateCity(getContentResolver(), hot.getCity());

											showHotspotList(searchResults);
											//显示返回结果条数
											if (pageIndex == 1) {
												ToastUtil.showLongTip(HotAroundListActivity.this, getString(R.string.around_total).replace("$total", String.valueOf(page.getTotalCount())));
											}

										} else {
											
											// An empty page shows a toast and the hint adapter,
											// resets paging and drops the footer.
											ToastUtil.showLongTip(HotAroundListActivity.this, getString(R.string.guess_around_hot));

											pageIndex = 1;
											listCount = 0;
											listView.onRefreshComplete(PullRefreshListView.DONE, 0);
											HotTipsAdapter adapter = new HotTipsAdapter(HotAroundListActivity.this, getString(R.string.guess_around_hot2));
											listView.setAdapter(adapter);//适配器
											
											if (footerView != null) {
												listView.removeFooterView(footerView);
												footerView = null;
											}
											
										}
									}
								});

							}

						} else {//失败
							//上报请求失败
							if (needReportErr) {
								CmccWifiUtils.reportPlatformError(HotAroundListActivity.this, host, "queryHotpointInfoByAround.service");
							}

							// A failure on the primary host retries once on the backup host with
							// the same location and pageIndex, in a new thread. A failure on the
							// backup shows the error state.
							if("primary-api.example".equals(host)){
								requestHotspots("backup-api.example",loc);
							}else{
								handler.post(new Runnable() {
									public void run() {

										pageIndex = 1;
										listCount = 0;
										listView.onRefreshComplete(PullRefreshListView.DONE, 0);
										HotTipsAdapter adapter = new HotTipsAdapter(HotAroundListActivity.this, getString(R.string.around_hot_failed));
										listView.setAdapter(adapter);//适配器
										
										if (footerView != null) {
											listView.removeFooterView(footerView);
											footerView = null;
										}
										
										//拼错误提示
										String errorHint = getString(R.string.around_hot_failed2);

										// For code 1023, the server's own non-empty message
										// replaces the default error hint.
										if (header != null && header.getCode() == 1023 && header.getErrorMessage() != null && header.getErrorMessage().length() > 0) {
											errorHint = header.getErrorMessage();
										}

										ToastUtil.showLongTip(HotAroundListActivity.this, errorHint);

									}
								});
							}


						}
					}
				});

				// The request header carries the connected SSID and, if the organisation state
				// cache has an entry for it, that entry's phone number with hasGov set.
				String curBssid = WifiUtils.getConnectedSsid(HotAroundListActivity.this);
				GovBusinessStatusModule gov = cmccManager.getOrgStateCache().get(curBssid);
				boolean hasGov = false;
				String phone_num = "";
				if(gov !=null){
					hasGov = true;
					phone_num = gov.getPhone_num();
				}
				RequestHeaderModule header = RequestHeaderModule.initRequestHeader(
						HotAroundListActivity.this,
						((CMCCApplication) getApplication()).getCmccManager().getCmccState().isRoaming(),
						((CMCCApplication) getApplication()).getCmccManager().getMperferce(),
						curBssid,
						hasGov,
						phone_num
						);

				// pageIndex is read here at send time, after onScroll has already advanced it for
				// a next-page request.
				requester.queryHotAround(String.valueOf(loc.getLongitude()), String.valueOf(loc.getLatitude()), 2000, header, pageIndex, pageSize);
			};
		}.start();

	}

	/*显示数据*/
	private void showHotspotList(List<HotInfoModule> results){
		
		listView.setVisibility(View.VISIBLE);
		// The refresh header ends at once and again 100 ms later through handler message 1.
		listView.onRefreshComplete(PullRefreshListView.DONE, 0);

		//新建一个
		if(adapter == null) {
			adapter = new HotAroundListAdapter(this);

			listView.setSelector(R.drawable.list_selector);
			listView.setAdapter(adapter);//listAdapter
			listView.setVerticalFadingEdgeEnabled(false);
			displayedHotInfos = new ArrayList<HotInfoModule>();
		}
		displayedHotInfos.addAll(results);
		adapter.appendItems(results);

		//下拉刷新
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				NetworkLoginHelper helper=new NetworkLoginHelper(HotAroundListActivity.this, HotAroundListActivity.this, cmccManager.getFrontGroudWlanStateChangeTool());
				helper.checkAndLogin(cmccManager != null && ((CMCCApplication) getApplication()).getCmccManager().getCmccState().getmConnState().isConnected(), new NetworkLoginHelper.NetworkCallback() {
					@Override
					public void onOffline() {
						handler.sendMessage(handler.obtainMessage(1, PullRefreshListView.DONE));
					}
					@Override
					public void onOnline() {
						startLocating();
					}
					@Override
					public boolean isBlocked() {
						setResult(Activity.RESULT_OK, getIntent());
						finish();
						return true;
					}
				}, cmccManager.getMperferce().judgeRoaming);

			}
		});

		/**翻页判断*/
		listCount = listView.getCount();

		// On the last page the footer is removed, and onScroll stops paging because pageCount is
		// no longer above pageIndex.
		if (pageCount == pageIndex) {//最后一页

			if (footerView != null) {
				listView.removeFooterView(footerView);//移除页脚
				footerView = null;
			}

		}

		// Clearing the flag allows the next page request.
		loadingMore = false;
		listView.invalidate();

		//完成刷新状态
		handler.sendMessageDelayed(handler.obtainMessage(1, PullRefreshListView.DONE), 100);
	}


	/**加页脚*/
	protected void addFooter(){

		// Inflated with no parent; addFooterView attaches it at the end of the list.
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		footerView = layoutInflater.inflate(R.layout.footer, null);

		listView.addFooterView(footerView);
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//设置当前视图索引
		listView.setFirstItemIndex(firstVisibleItem);

		//判断是否到底
		if (!loadingMore
				&& (totalItemCount != 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount)
				&& (listCount == totalItemCount) && pageCount > pageIndex && location != null) {
			loadingMore = true;
			pageIndex++;
			requestHotspots("primary-api.example", location);
		}

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**listView内部列表适配器*/
	class HotAroundListAdapter extends BaseAdapter{

		private Context context = null;
		private List<HotInfoModule> items = new ArrayList<HotInfoModule> ();

		public HotAroundListAdapter(Context context){
			this.context = context;
		}
		/**
		 * Every item is appended and then the list is redrawn once.
		 */
		public void appendItems(List<HotInfoModule> items){
			for (HotInfoModule item : items) {
				this.items.add(item);
			}

			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HotInfoModule item = this.items.get(position);

			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(context);
				convertView = mInflater.inflate(R.layout.map_list_item, null);
			}

			TextView titleView = (TextView) convertView.findViewById(R.id.hot_title);
			TextView detailView = (TextView) convertView.findViewById(R.id.hot_detail);
			TextView dist = (TextView) convertView.findViewById(R.id.hot_distance);
			Button viewMap = (Button) convertView.findViewById(R.id.view_map);
			// Only the first 20 rows get a numbered map button (1 to 20), matching pageSize; later
			// rows get a plain button with no text.
			if(position < 20){
				viewMap.setBackgroundResource(R.drawable.btn_view_map_index_selector);
				viewMap.setText(String.valueOf(position + 1));
			}else{
				viewMap.setBackgroundResource(R.drawable.btn_view_map_selector);
				viewMap.setText("");
			}
			titleView.setText(item.getName());
			detailView.setText(item.getAddress());

			//显示距离区域
			dist.setVisibility(View.VISIBLE);

			String distance = item.getDistance();
			//保留整数位
			if (item.getDistance() != null && !item.getDistance().equals("null") && item.getDistance().length() > 0 && item.getDistance().indexOf(".") > 0) {
				distance = item.getDistance().substring(0, item.getDistance().indexOf("."));
			}

			dist.setText(context.getString(R.string.distance).replace("$distance", String.valueOf(distance)));

			//地图按钮, 显示热点地图
			viewMap.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openMap(item);
				}
			});

			// Padding is given in dp and converted to pixels for each row.
			convertView.setPadding(CmccWifiUtils.dpToPx(context, 15.0F),CmccWifiUtils.dpToPx(context, 7.0F),0,CmccWifiUtils.dpToPx(context, 7.0F));

			//单击条目显示详细信息
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetailDialog(item);
				}
			});

			return convertView;
		}
	}

}
