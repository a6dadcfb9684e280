/*
 * Hosts child activities inside one FrameLayout and swaps between them by id: the empty id shows
 * WLANSelectorActivity, "conn" shows a connection-status page, and "intro", "netstate" and
 * "offerWall" show other pages. A WifiDetectorView is laid over the bottom of each page. onCreate
 * posts message 16 to mainHandler. That message starts the manager's prior check and auto login,
 * with checkHandler receiving the results, then runs initWork to show the first page and registers
 * serviceCheckCallback. Offline and online reports from that callback go through setOffline and
 * setOnline, which update the manager's shared state and post to listHandler; listHandler routes
 * them to mainHandler and to the listener for the page on screen. updateDetector attaches only the
 * listener that matches currentActivityId, so it runs after every page switch.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.AutoIntroduceActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.business.WifiDetectorViewControl;
import com.chinamobile.cmccwifi.callback.CancelListener;
import com.chinamobile.cmccwifi.callback.ResultCodeListener;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.WlanGroupShownEvent;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.IServiceOnLineCheckListener;
import com.chinamobile.cmccwifi.newui.BaseConnectStatusControler;
import com.chinamobile.cmccwifi.newui.ConnectStatusControler;
import com.chinamobile.cmccwifi.newui.FreeConnectStatusActivity;
import com.chinamobile.cmccwifi.newui.NetworkStateActivity;
import com.chinamobile.cmccwifi.newui.SpiritConnectStatusActivity;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.receiver.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import org.greenrobot.eventbus.EventBus;

public class WLANActivityGroup extends ActivityGroup {
	private String logTag = "WLANActivityGroup";
	private FrameLayout contentLayout;
	/**
	 * Id under which the hosted page was started in the LocalActivityManager. Every handler,
	 * listener and the back-key logic branches on it, and casts of the hosted activity rely on its
	 * value.
	 */
	private String currentActivityId = "";
	private CMCCManager cmccManager;
	private WifiDetectorView wifiDetectorView;
	/**
	 * Set true only at the end of initWork and false in onDestroy. updateDetector and
	 * pauseDetector do nothing before that, because wifiDetector is first created in initWork.
	 */
	private boolean initialized = false;
	private WifiDetectorViewControl wifiDetector;
	private DetectorWifiReceiver detectorReceiver;
	private IntentFilter intentFilter;

	private BroadcastReceiver netStateReceiver;
	/**
	 * Id of the page now shown; previousPageTag holds the page shown before the last
	 * switchActivity call. onKeyDown reads the pair to decide where Back leads.
	 */
	private String pageTag;
	private String previousPageTag;
	/**
	 * Registered with the application in mainHandler case 16 and unregistered in onDestroy.
	 */
	private ServiceCheckCallback serviceCheckCallback = new ServiceCheckCallback();//检查高级业务

	/**
	 * Both callbacks just delegate to the public setOffline and setOnline methods, which other
	 * code may also call directly.
	 */
	private class ServiceCheckCallback extends IServiceOnLineCheckListener.Stub{

		@Override
		public void logined_detectState_offline(String ssid,
				boolean isDetectSerial) {
			// Passing true makes the org-state reset run even for SSIDs missing from the org SSID
			// cache, and also clears the portal session.
			setOffline( ssid,  isDetectSerial,true);

		}

		@Override
		public void offLine_detectState_logined(String ssid) {
			setOnline(ssid);

		}
	}

	/**
	 * These codes serve both as listHandler message codes (offline and online) and as request
	 * codes in onActivityResult, where firstCode switches the parent tab and secondCode forwards
	 * the result to the Spirit status page.
	 */
	private final int firstCode = 1;
	private final int secondCode = 2;
	
	/**
	 * Resets stored state for ssid, tells the front state tool the network dropped, posts
	 * firstCode to listHandler so the current page reacts, and finally shows a toast and
	 * notification. The catch ends at the first exception, so a failure in the state tool also
	 * skips the page update and the user notice.
	 */
	public void setOffline( String ssid,boolean isDetectSerial,final boolean sendBroadCast){
		// Stored state is touched only when isDetectSerial is set. When sendBroadCast is true but
		// the org state cache has no entry for ssid, this whole block does nothing.
		if (isDetectSerial) {
			if (cmccManager.getOrgSsidCache()
					.containsKey(ssid) || sendBroadCast) {
				if (cmccManager.getOrgStateCache()
						.get(ssid) != null) {
					CmccWifiUtils
							.resetGovBusinessStatus(cmccManager.getOrgStateCache()
									.get(ssid));
					CMCCProviderHelper.updateGovBusinessStatusBySsid(getContentResolver(),cmccManager.getOrgStateCache()
							.get(ssid));
					((CMCCApplication)getApplication()).pushOrgStatus(cmccManager
									.getOrgStateCache().get(ssid));
				}
			} else {
				// The empty list is passed in and replaced by the list that clearLoginParams
				// returns; only that returned list is saved to the preferences.
				CMCCKeyValueList allList = new CMCCKeyValueList();
				allList = CmccWifiUtils.clearLoginParams(cmccManager.getFrontGroudWlanStateChangeTool(),
						allList, ssid);
				((CMCCApplication)getApplication()).updatePerferce(allList);
			}
		}

		// Only the broadcast path drops the portal session; a direct call with false keeps it.
		if (sendBroadCast) {
			PortalAuthenticator.getInstance(
					cmccManager.getFrontGroudWlanStateChangeTool())
					.clearSession();
		}
		try {
			LogUtil2.logInfo(logTag, "logined_detectState_offline "+ssid);
			cmccManager.getFrontGroudWlanStateChangeTool().onWifiDisconnected(ssid);
			// The scan flag is recomputed from the hot-spot reminder mode in the preferences after
			// the disconnect is recorded.
			cmccManager.getFrontGroudWlanStateChangeTool().handleScanFlag(
					cmccManager.getMperferce().pref_hot_remind_mode);
			// The check met the portal page: the front state, handed to the service next, says so too.
			cmccManager.getFrontGroudWlanStateChangeTool().getCmccState().setPerLoginResult(2);
			((CMCCApplication)getApplication()).turnDataToBackgroud(false);
			// The page reaction is deferred to listHandler, which picks message 20 or 19 and the
			// list or connect listener from currentActivityId.
			Message msg = new Message();
			msg.what = firstCode;
			msg.obj = ssid;
			listHandler.sendMessage(msg);//此处意图：与目前所在页面沟通

			// Only the free SSID, with a positive time limit whose whole span has elapsed, gets
			// the long timeout toast. Every other case gets the short tip; all cases post the same
			// notification.
			if (Constant.FREE_SSID.equals(ssid)) {
				if (Constant.FREE_TIME_LIMIT > 0) {
					// Remaining time is the limit minus the milliseconds since the last free
					// login. For example, with a limit of 3,600,000 and a login 4,000,000 ms ago,
					// surplus is -400,000 and the timeout branch runs.
					long surplus = (Constant.FREE_TIME_LIMIT - (System.currentTimeMillis() - cmccManager
							.getMperferce().last_logined_time_free));//剩余时间
					if (surplus <= 0) {
						ToastUtil.showLongOk(
								WLANActivityGroup.this,
								getString(R.string.free_timeout_offline));//有效使用时间已到
						NotificationHelper.showNotificationWithIcons(
								WLANActivityGroup.this,
								R.drawable.status_bar_switch_apps_wifi_problem_big,
								R.drawable.status_bar_switch_apps_wifi_problem,
								getString(R.string.free_timeout_offline));
					}else{
						ToastUtil.showShortTip(WLANActivityGroup.this,
								getString(R.string.free_timein_offline));
						NotificationHelper.showNotificationWithIcons(
								WLANActivityGroup.this,
								R.drawable.status_bar_switch_apps_wifi_problem_big,
								R.drawable.status_bar_switch_apps_wifi_problem,
								getString(R.string.free_timein_offline));
					}
				} else {
					ToastUtil.showShortTip(WLANActivityGroup.this,
							getString(R.string.free_timein_offline));
					NotificationHelper.showNotificationWithIcons(
							WLANActivityGroup.this,
							R.drawable.status_bar_switch_apps_wifi_problem_big,
							R.drawable.status_bar_switch_apps_wifi_problem,
							getString(R.string.free_timein_offline));
				}
			}else{
				ToastUtil.showShortTip(WLANActivityGroup.this,
						getString(R.string.free_timein_offline));
				NotificationHelper.showNotificationWithIcons(
						WLANActivityGroup.this,
						R.drawable.status_bar_switch_apps_wifi_problem_big,
						R.drawable.status_bar_switch_apps_wifi_problem,
						getString(R.string.free_timein_offline));
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	
	}

	/**
	 * Marks the state as logged in (result 0), then asks shouldRestoreLogin whether the last usage
	 * should be restored on the network now connected. When it should, it restores, posts
	 * secondCode to listHandler and may warn about expired free time; when it should not, it only
	 * warns for the free SSID. Exceptions are printed and swallowed.
	 */
	public void setOnline(final String ssid){
		try {
			LogUtil2.logInfo(logTag,
					"offLine_detectState_logined "+ssid);
			//在离线到上线需要更新当前状态
			cmccManager.getFrontGroudWlanStateChangeTool().getCmccState()
					.setPerLoginResult(0);
			// The connected SSID is read fresh here and may differ from the ssid the service
			// reported.
			String currentSSID = WifiUtils
					.getConnectedSsid(WLANActivityGroup.this);
			boolean boo = CmccWifiUtils.shouldRestoreLogin(
			// 当前联网状态为修复时，检测到上线予以重新恢复登录
							WLANActivityGroup.this, cmccManager.getCmccState(),
							cmccManager.getMperferce(), currentSSID,
							cmccManager.getOrgSsidCache().containsKey(
									ssid),
									cmccManager.getOrgStateCache().get(
											currentSSID));
			// Only this branch notifies the pages through listHandler; a report that needs no
			// restore leaves the hosted page untouched.
			if (boo) {
				cmccManager
						.getFrontGroudWlanStateChangeTool()
						.restoreLastUsage(
								currentSSID,
								cmccManager.getMperferce(),
								cmccManager.getOrgSsidCache().containsKey(
										ssid),
								cmccManager.getOrgStateCache().get(ssid));
				((CMCCApplication)getApplication()).turnDataToBackgroud(false);
				Message msg = new Message();
				msg.what = secondCode;
				msg.obj = ssid;
				listHandler.sendMessage(msg);

				// Here an expired free session only shows a toast; unlike setOffline, no
				// notification is posted.
				if (Constant.FREE_SSID.equals(ssid)) {
					if (Constant.FREE_TIME_LIMIT > 0) {
						long surplus = (Constant.FREE_TIME_LIMIT - (System
								.currentTimeMillis() - cmccManager
								.getMperferce().last_logined_time_free));
						if (surplus <= 0) {
							ToastUtil.showLongOk(
									WLANActivityGroup.this,
									getString(R.string.free_timeout_offline));//有效使用时间已到

						}
					}
				}
			}else{
				// Without a restore, a warning is shown only for the free SSID, and only when the
				// login result is still 0 and the connection state reports ssid as connected.
				if (Constant.FREE_SSID.equals(ssid)) {
					if (cmccManager.getCmccState().getPerLoginResult() == 0
							&& cmccManager.getCmccState().getmConnState().isConnected(this, ssid)) {//连接已经成功
						if (Constant.FREE_TIME_LIMIT > 0) {
							long surplus = (Constant.FREE_TIME_LIMIT - (System
									.currentTimeMillis() - cmccManager
									.getMperferce().last_logined_time_free));
							if (surplus <= 0) {
								ToastUtil.showShortTip(
										WLANActivityGroup.this,
										getString(R.string.free_timeout_online));
							}
						} 
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The order matters: the content layout and the detector view must exist before message 16
		// runs initWork, which calls switchActivity and adds both to the layout.
		super.onCreate(savedInstanceState);
		WindowUtils.setupWindow(this);
		LogUtil2.logInfo(logTag, "onCreate time="+System.currentTimeMillis());

		contentLayout = new FrameLayout(this);

		setContentView(contentLayout);

		wifiDetectorView = new WifiDetectorView(this);
		// Created hidden. It gets a parent only when a page is switched in, and it is moved to the
		// bottom of each new page.
		wifiDetectorView.hide();

		CMCCApplication app = (CMCCApplication) getApplication();
		cmccManager = app.getCMCCManager();
		// Stores this group's LocalActivityManager on the application so code outside this class
		// can reach the hosted pages.
		app.localActivityManager = getLocalActivityManager();

		// Message 16 is the only one mainHandler lets through before the auto check has finished,
		// so initialisation never waits on that check.
		mainHandler.sendEmptyMessage(16);

		((MainActivity)getParent()).addResumeListener(mainResumeListener);
		// The filter is used by onResume to register netStateReceiver, and onPause unregisters it,
		// so broadcasts are heard only while this group is resumed.
		intentFilter = new IntentFilter();


		intentFilter.addAction(ConstantDefine.ACTION_NETWORK_STATE); // 网络广播
		intentFilter.addAction(ConstantDefine.ACTION_SWITCH_CLICK); // 单击事件

		netStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The SSID is read when the broadcast arrives and is captured by the posted
				// runnable, not read again later.
				final String ssid = WifiUtils.getConnectedSsid(WLANActivityGroup.this);
				// A network-state broadcast always rebuilds the "conn" page; a switch click does
				// so only while the current id is "conn". Runnables posted to a Handler bypass
				// handleMessage, so these switches are not held back by mainHandler's auto-check
				// gate.
				if (intent.getAction().equals(ConstantDefine.ACTION_NETWORK_STATE)) {
					// 网络广播

					mainHandler.post(new Runnable() {
						public void run() {

							switchActivity("conn", false,
									ssid);

						}
					});
				} else if (intent.getAction().equals(ConstantDefine.ACTION_SWITCH_CLICK)
						&& getCurrentActivityId() == "conn") {
					// 单击事件
					mainHandler.post(new Runnable() {
						public void run() {

							switchActivity("conn", false,
									ssid);
						}
					});

				}

			}
		};
		
		EventBus.getDefault().post(new WlanGroupShownEvent());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Posted on both first creation and restart, so subscribers hear about every time the
		// group returns to view.
		EventBus.getDefault().post(new WlanGroupShownEvent());

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Until the manager reports that the prior check and auto login are done, every
			// message except 16 is dropped and is not retried later.
			if (msg.what != 16 && !cmccManager.isCheckPriorAndLoginAutoFinish())
				return;
			super.handleMessage(msg);
			
			switch (msg.what) 
			{
			case 0:
			case 1:
			case 2:
				break;
			case 3:
				ToastUtil.showShortTip(WLANActivityGroup.this, "");
				break;
			case 4://首界面
				LogUtil2.logInfo(logTag, "openWifiFalse()");
				break;
			case 5://首界面
				LogUtil2.logInfo(logTag, "scanningWifi()");
				ToastUtil.showShortTip(WLANActivityGroup.this, "");
				// The id of the page on screen must be the selector's for this cast to succeed; a
				// missing or finishing page ends the case early.
				WLANSelectorActivity currentActivity =  (WLANSelectorActivity) getLocalActivityManager().getActivity(currentActivityId);
				if(currentActivity==null){
					return;
				}
				if(currentActivity.isFinishing()){
					return;
				}
				currentActivity.stopWifiAnimation();
				if ("conn".equals(currentActivityId)) {
					switchActivity("", false, null);
				}
				break;
			case 6://首界面

				LogUtil2.logInfo(logTag, "scanWifiFalse()");
			
				
				break;
			
			case 15://状态界面
	
				LogUtil2.logInfo(logTag, "connect_false ssid="+msg.obj);

				// Restarts the 3 s timer for message 24 only when an SSID came with the message
				// and the list or "conn" page is shown.
				if(msg.obj!=null && ("".equals(currentActivityId)||"conn".equals(currentActivityId))){

					this.removeMessages(24);//hidden
					sendEmptyMessageDelayed(24, 3000);//hidden
				}
				break;
			
			case 16:
				LogUtil2.logInfo(logTag, "init_detector()");
				
				// checkHandler receives the results of this check, including message 10, which may
				// open the "conn" page before or after initWork runs.
				cmccManager.checkPriorAndLoginAuto(checkHandler);


				// initWork shows the first page from the launch intent; the service callback is
				// registered only after that page exists.
				initWork();


				((CMCCApplication)getApplication()).registerOnlineCheckListener(serviceCheckCallback);//此处有高级业务监控

				break;
			
			case 18:

				if("conn".equals(currentActivityId)){
					ConnectStatusControler connectActivity = (ConnectStatusControler) getLocalActivityManager()
							.getActivity(currentActivityId);
				}
				break;
			case 19:
				LogUtil2.logInfo(logTag, "offline");
				// With an SSID attached, no timer is queued at all; without one, a 24 is queued
				// without removing earlier ones, so several can be pending.
				if(msg.obj!=null){
					break;
				}
				LogUtil2.logInfo(logTag, "returnOnLine list");
				sendEmptyMessageDelayed(24, 3000);//hidden
				break;
			case 20:
				LogUtil2.logInfo(logTag, "offline");

				// When obj is null, earlier 24 messages are kept and another is added. For
				// example, two such messages within 3 s leave two 24s queued.
				if(msg.obj!=null){

					this.removeMessages(24);//hidden
				}
				sendEmptyMessageDelayed(24, 3000);//hidden
			
				break;

			case 21://首界面
				// Shows the list page with pendingSsid. The detector view is hidden only when obj
				// is the Boolean true, because equals(true) compares against autoboxed
				// Boolean.TRUE.
				switchActivity("", false, pendingSsid);
				//检测标示
				if (msg.obj != null && msg.obj.equals(true)) {
					
					wifiDetectorView.hide();
					
				}
				break;
			case 9:
				
				break;
			case 22:
				LogUtil2.logInfo(logTag, "returnOnLine list");
				if(msg.obj!=null){

					this.removeMessages(24);//hidden
				}
				sendEmptyMessageDelayed(24, 3000);//hidden
				break;
			case 23:
				LogUtil2.logInfo(logTag, "returnOnLine stage");
				if(msg.obj!=null){

					this.removeMessages(24);//hidden
				}
				sendEmptyMessageDelayed(24, 3000);//hidden
				break;
			// Every delayed timer in this class ends here, and this case only writes a log line.
			case 24:
				LogUtil2.logInfo(logTag, "hiddenDetectorView()");

				break;

			case 25:
				this.removeMessages(24);
				sendEmptyMessageDelayed(24, 3000);
				break;
				
			case 26:
				if(msg.obj!=null){

					this.removeMessages(24);//hidden
				}
				sendEmptyMessageDelayed(24, 3000);//hidden
				break;
			case 27:
				((MainActivity)getParent()).checkUpdateAfterLogin();
				// Result code 10 goes to the connect listener, which calls cmcceduoReturnOnline
				// when a ConnectStatusControler is on screen.
				connectUiListener.onResult("", 10);
				break;
				
			case 28:

				// The list page is rebuilt first, so refreshSelector then finds the selector page
				// current.
				switchActivity("", false, pendingSsid);
				refreshSelector(pendingSsid, 0, pendingNetType);

				break;
			}
		}
	};
	
	/**
	 * Refreshes the selector page for result codes 0, 2, 4 and 9 and ignores all others. It is
	 * attached or called only while the empty id is current, which the cast to
	 * WLANSelectorActivity depends on.
	 */
	private ResultCodeListener listUiListener = new ResultCodeListener() {
		@Override
		public void onResult(String ssid, int resultCode) {
			LogUtil2.logInfo(logTag, "listviewUIListener currentActivityId="+currentActivityId);

			if (currentActivityId == null) {
				return;
			}

			if (resultCode == 0
					|| resultCode == 4
					|| resultCode == 2
					|| resultCode == 9) {
				LogUtil2.logInfo(logTag, "listviewUIListener updateUI");
				WLANSelectorActivity activity = (WLANSelectorActivity) getLocalActivityManager().getActivity(currentActivityId);
				if (activity != null && !activity.isFinishing()) {

					activity.refreshList();

				}
			}
		}
	};

	/**
	 * Acts only while the "conn" page is shown and not finishing, and ignores code 0. Codes 2 and
	 * 9 refresh the status; code 5 refreshes it when the page's net type equals ssid and ssid is
	 * the free or an org SSID; code 7 reports the page offline and codes 8 and 10 report it online
	 * again, the last two only on a ConnectStatusControler.
	 */
	private ResultCodeListener connectUiListener = new ResultCodeListener() {
		@Override
		public void onResult(String ssid, int resultCode) {

			if (currentActivityId == null) {
				return;
			}

			if (resultCode == 0) {
				return;
			}

			if ("conn".equals(currentActivityId)) {
				BaseConnectStatusControler activity = (BaseConnectStatusControler) getLocalActivityManager()
						.getActivity(currentActivityId);
				if (activity == null || activity.isFinishing()) {
					return;
				}

				// The page's net type holds the SSID it was opened for; it is compared with the
				// reported SSID below.
				String loginSsid = activity.getNetType();

				if (resultCode == 2
						|| resultCode == 9) {
					activity.refreshStatus();
				} else {
					if (loginSsid != null && loginSsid.equals(ssid)
							&& resultCode == 5) {
						if(("".equals(ssid)||("".equals(ssid))
								||(Constant.FREE_SSID.equals(ssid))||(cmccManager.getOrgSsidCache().containsKey(ssid)))){
							activity.refreshStatus();
							return;
						}
					}
					if(resultCode == 7 && activity instanceof ConnectStatusControler){
						ConnectStatusControler statusControler = (ConnectStatusControler) getLocalActivityManager()
								.getActivity(currentActivityId);
						if(statusControler!=null){
							statusControler.cmcceduoOffline(ssid);
						}
					}else if((resultCode == 8||resultCode == 10) && activity instanceof ConnectStatusControler){

						ConnectStatusControler statusControler = (ConnectStatusControler) getLocalActivityManager()
								.getActivity(currentActivityId);
						if(statusControler!=null){
							statusControler.cmcceduoReturnOnline(ssid);
						}
					}

				}
			}

		}
	};

	/**
	 * Reads "network" and "netType" from the launch intent. A non-empty network is used as the
	 * page id, and switchActivity turns any unknown id into the empty one. initialized is set only
	 * after that first switch, so the updateDetector inside switchActivity does nothing; the pause
	 * and update calls that follow attach the listener for the page shown.
	 */
	private void initWork() {
		LogUtil2.logInfo(logTag, "initWork()");
		// The control is built with mainHandler, so its messages land in the switch above, subject
		// to the auto-check gate.
		detectorReceiver = ((CMCCApplication)getApplication()).getCMCCManager().getmDetectorWifiReceiver();
		wifiDetector = new WifiDetectorViewControl(
				(CMCCApplication) getApplication(), mainHandler, detectorReceiver);

		Intent intent = getIntent();

		String ssid = intent.getStringExtra("network");
		String netType = intent.getStringExtra("netType");

		if (ssid != null && ssid.length() > 0) {
			switchActivity(ssid, false, netType);

		} else {
			switchActivity("", false, netType);

		}
		initialized = true;

		pauseDetector();
		updateDetector();

	}

	@Override
	protected void onResume() {

		try {
			// Registration happens before super.onResume, inside a try whose exceptions are
			// discarded; when it throws, the rest of this method does not run.
			registerReceiver(netStateReceiver, intentFilter);
			super.onResume();

			LogUtil2.logInfo(logTag, "onResume()");
			// Reattaches the listener for the current page on every resume after initialisation;
			// onPause only unregisters the receiver and leaves the listener attached.
			if (initialized) {
				if(wifiDetector!=null){
					pauseDetector();
					updateDetector();
				}
			}

		} catch (Exception e) {

		}

	}

	
	public void initDetectorView() {
		// Runs only on the list page, after initWork and after the auto check has finished;
		// otherwise the call is silently ignored.
		if ("".equals(currentActivityId) && initialized &&  cmccManager!=null &&cmccManager.isCheckPriorAndLoginAutoFinish()){

			LogUtil2.logInfo(logTag, "initDetectorView()");

			wifiDetector.initDetectorView();
		}
	}

	
	public void stopDetector() {
		ToastUtil.showLongTip(this, "");
		wifiDetector.requestOpenWifi();

	}

	@Override
	protected void onPause() {

		try {
			if(netStateReceiver!=null){
				unregisterReceiver(netStateReceiver);
			}
			super.onPause();
		} catch (Exception e) {

		}

	}

	
	/**
	 * Opens the "conn" page directly with login extras, rather than deriving them from an id as
	 * switchActivity does. The free SSID and org SSIDs get the free status page unless the SSID is
	 * roaming; every other SSID gets the Spirit page. pageTag becomes "conn" but previousPageTag
	 * is left unchanged.
	 */
	public synchronized void startConnectStatus(String ssid, String phoneNumber,
			String password, String action) {
		currentActivityId = "conn";
		contentLayout.removeAllViews();

		Intent intent = null;

		if(Constant.FREE_SSID.equals(ssid)||(cmccManager!=null && cmccManager.getOrgSsidCache().containsKey(ssid))){
			if ("".equals(ssid) || ("".equals(ssid))||RoamingTools.isRoamingSsid(this, ssid)) {
				intent = new Intent(this, SpiritConnectStatusActivity.class);
			} else {
				intent = new Intent(this, FreeConnectStatusActivity.class);
			}
		}else{
			intent = new Intent(this, SpiritConnectStatusActivity.class);
		}

		// The security type of the current connection is passed only when a matching scan result
		// exists.
		ScanResult result = WifiUtils.getConnectionScanResult(this);
		if (result != null) {
			String cap = WifiUtils.getSecurityType(result);
			intent.putExtra("security", cap);
		}
		String encr_phone = phoneNumber;
		String encr_password = password;

		// A request coming from the offer wall has its SSID replaced before it is stored as
		// netType; the password is also passed separately under "account_pwd".
		if(("FROM_OFFERWALL").equals(ssid)){
			ssid = "";
			intent.putExtra("FROM_OFFERWALL", "FROM_OFFERWALL");
			intent.putExtra("account_pwd", password);
		}
		intent.putExtra("netType", ssid);
		intent.putExtra("action", "login");
		intent.putExtra("phoneNum", encr_phone);
		intent.putExtra("password", encr_password);
		intent.putExtra("password_mode", action);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (currentActivityId == null) {
			currentActivityId = "conn";
		}

		// The detector view needs no detaching here, because removeAllViews above has already
		// taken it out of contentLayout.
		View viewToHost = getLocalActivityManager().startActivity(
				currentActivityId, intent).getDecorView();
		pageTag = "conn";
		contentLayout.addView(viewToHost, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		FrameLayout.LayoutParams detectorLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		detectorLayoutParams.gravity = Gravity.BOTTOM;
		detectorLayoutParams.bottomMargin = CmccWifiUtils.dpToPx(this, 0);
		LogUtil2.logInfo(logTag, "detectorLayoutParams.topMargin" + "="+detectorLayoutParams.bottomMargin);
		contentLayout.addView(wifiDetectorView, detectorLayoutParams);

		updateDetector();
		System.gc();
	}

	@SuppressWarnings("unused")
	public synchronized void switchActivity(String activityId, boolean isListSelection,
			String ssid) {
		// Synchronized with startConnectStatus, so two rebuilds of contentLayout cannot interleave
		// when called from different threads.
		LogUtil2.logInfo(logTag, "switchActivity"+activityId+" netType="+ssid);
		if (contentLayout != null) {
			contentLayout.removeAllViews();

			// currentActivityId is assigned before validation; an unknown or null id is replaced
			// right after, so both fields end up as the empty id.
			currentActivityId = activityId;

			if (activityId == null
					|| !("".equals(activityId) || "conn".equals(activityId)
							|| "intro".equals(activityId) || "netstate".equals(activityId)||"offerWall".equals(activityId))) {

				activityId = "";
				currentActivityId = "";

			}
			Intent intent = null;
			if ("".equals(currentActivityId)) {
				intent = new Intent(this, WLANSelectorActivity.class);
				// These three launch flags are read once and then removed from the group's own
				// intent, so only the first selector page built after launch sees them.
				intent.putExtra("cmcc_auto_conn", this.getIntent().getBooleanExtra("cmcc_auto_conn", false));//自动连接
				intent.putExtra("isChangeNetwork", this.getIntent().getBooleanExtra("isChangeNetwork", true));
				intent.putExtra("isWelcomeNext", this.getIntent().getBooleanExtra("isWelcomeNext", false));//点击下一页进入
				this.getIntent().removeExtra("cmcc_auto_conn");
				this.getIntent().removeExtra("isChangeNetwork");
				this.getIntent().removeExtra("isWelcomeNext");

			} else if ("conn".equals(currentActivityId)) {

				//广告过来的
				if("OFFER_WALL".equals(ssid)){//替换成正常wifi
					intent = new Intent(this, SpiritConnectStatusActivity.class);
					String connectedSsid = WifiUtils.getConnectedSsid(this);
					if(connectedSsid==null||"".equals(connectedSsid)){
						connectedSsid = "";
					}

					intent.putExtra("OFFER_WALL", "OFFER_WALL");
					ssid = connectedSsid;
				}

				// Page choice for "conn": a roaming SSID gets the Spirit page, the free SSID or an
				// SSID in the org cache gets the free page, and any other SSID gets the MyWifi
				// page.
				if ("".equals(ssid) || ("".equals(ssid))||("".equals(ssid))||RoamingTools.isRoamingSsid(this, ssid)) {
					intent = new Intent(this, SpiritConnectStatusActivity.class);
				} else {

					if (Constant.FREE_SSID.equals(ssid)
							|| (cmccManager!=null && cmccManager.getOrgSsidCache()
									.containsKey(ssid))) {
						intent = new Intent(this,
								FreeConnectStatusActivity.class);
					} else {
						if ("".equals(ssid)) {
							intent = new Intent(this,
									SpiritConnectStatusActivity.class);
						} else {
							intent = new Intent(this,
									MyWifiConnectStatusActivity.class);

						}
					}
				}
				
				intent.putExtra("netType", ssid);
				ScanResult result = WifiUtils.getConnectionScanResult(this);
				if (result != null) {
					String cap = WifiUtils.getSecurityType(result);
					intent.putExtra("security", cap);
				}
			}else if("intro".equals(currentActivityId)){
				intent = new Intent(this, AutoIntroduceActivity.class);
			}else if("netstate".equals(currentActivityId)){
				intent = new Intent(this, NetworkStateActivity.class);
				intent.putExtra("netType", ssid);
				ScanResult result = WifiUtils.getConnectionScanResult(this);
				if (result != null) {
					String cap = WifiUtils.getSecurityType(result);
					intent.putExtra("security", cap);
				}
			}else if("offerWall".equals(currentActivityId)){
				intent = new Intent(this, OfferWallActivityNew.class);
			}
			else {
				intent = new Intent(this, WLANSelectorActivity.class);
			}
			// When the caller passes false, the flag falls back to the group's "isConfig" launch
			// extra, which is then removed, so only one page picks it up.
			if (!isListSelection) {
				isListSelection = this.getIntent().getBooleanExtra("isConfig", false);
				this.getIntent().removeExtra("isConfig");
			}
			intent.putExtra("isConfig", isListSelection);
			// The "page" extra tells the new page which page was left. For example, going from the
			// list to "intro" leaves previousPageTag empty and pageTag "intro", which onKeyDown's
			// first branch matches.
			previousPageTag = pageTag;
			intent.putExtra("page", pageTag);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (currentActivityId == null) {
				currentActivityId = "conn";
			}
			
			// With FLAG_ACTIVITY_CLEAR_TOP, LocalActivityManager replaces any activity already
			// running under the same id, so returning to a page builds it fresh.
			View viewToHost = getLocalActivityManager().startActivity(
					currentActivityId, intent).getDecorView();

			// A View can have only one parent, so the decor view and the detector view are each
			// detached before being added; addView would throw otherwise.
			ViewGroup parent = (ViewGroup) viewToHost.getParent();
			if (parent != null) {
				parent.removeView(viewToHost);
			}
			pageTag = activityId;
			LogUtil2.logInfo(logTag, "\u5c06Activity\u6dfb\u52a0\u5230\u5bb9\u5668\u91cc\u9762");
			contentLayout.addView(viewToHost, FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			FrameLayout.LayoutParams detectorLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			detectorLayoutParams.gravity = Gravity.BOTTOM;
			detectorLayoutParams.bottomMargin = CmccWifiUtils.dpToPx(this, 0);
			LogUtil2.logInfo(logTag, "detectorLayoutParams.topMargin" + "="+ detectorLayoutParams.bottomMargin);
			if(wifiDetectorView.getParent()!=null){
				ViewGroup detectorParent = (ViewGroup) wifiDetectorView.getParent();
				detectorParent.removeView(wifiDetectorView);
			}
			contentLayout.addView(wifiDetectorView, detectorLayoutParams);

			// Every page change must be followed by this, because the listener attached to the
			// detector control depends on the id just set.
			updateDetector();
			System.gc();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed on only when the page on screen has the type that matches the request
		// code: 0 goes to the selector or the offer wall, firstCode with RESULT_OK switches the
		// parent tab, secondCode goes to the Spirit page and 3 to the MyWifi page. All other
		// results are dropped.
		if (requestCode == 0) {
			Activity currentActivity = getLocalActivityManager()
					.getCurrentActivity();
			if (currentActivity != null && currentActivity instanceof WLANSelectorActivity) {
				((WLANSelectorActivity)currentActivity).onActivityResult(requestCode, resultCode, data);
			}
			if (currentActivity != null && currentActivity instanceof OfferWallActivityNew) {
				((OfferWallActivityNew)currentActivity).onActivityResult(requestCode, resultCode, data);
			}
		}else if(requestCode == firstCode){
			if (resultCode == Activity.RESULT_OK) {
				LogUtil2.logInfo(logTag, "\u8df3\u8f6c\u5230\u4e1a\u52a1\u529e\u7406");
				Activity parent = this.getParent();
				if(parent!=null && parent instanceof MainActivity){
					((MainActivity)parent).selectTab("package_introduction");
				}
			}
		}else if(requestCode == secondCode){
			LogUtil2.logInfo(logTag, "\u628a\u6536\u5230\u7684\u6d88\u606f\u53d1\u9001\u7ed9\u53d1\u8d77\u8bf7\u6c42\u7684ConnectStatusActivity");
			Activity currentActivity = getLocalActivityManager()
					.getCurrentActivity();
			if (currentActivity != null && currentActivity instanceof SpiritConnectStatusActivity) {
				((SpiritConnectStatusActivity)currentActivity).onActivityResult(requestCode, resultCode, data);
				
			}
			
		}else if(requestCode == 3){
			LogUtil2.logInfo(logTag, "\u628a\u6536\u5230\u7684\u6d88\u606f\u53d1\u9001\u7ed9\u53d1\u8d77\u8bf7\u6c42\u7684ConnectStatusActivity");
			Activity currentActivity = getLocalActivityManager()
					.getCurrentActivity();
			if (currentActivity != null && currentActivity instanceof MyWifiConnectStatusActivity) {
				((MyWifiConnectStatusActivity)currentActivity).onActivityResult(requestCode, resultCode, data);
				
			}
		}
	}
	/**
	 * Back on the list page, opens the row of ssid so the user can log in there. The list page
	 * keeps the login mode as its expand type.
	 */
	public void statusPageBackToExpandOne(String ssid, int loginMode, String security) {
		// Works only while the list page is shown; on any other page the request is ignored.
		if (!"".equals(currentActivityId)) {
			return;
		}
		Activity activity = getLocalActivityManager().getActivity(currentActivityId);
		if (activity instanceof WLANSelectorActivity && !activity.isFinishing()) {
			((WLANSelectorActivity) activity).expandGroupBySsid(ssid, loginMode);
		}
	}

	public void refreshSelector(String ssid, int showTipFlag,String netType) {
		if ("".equals(currentActivityId)) {
			Activity activity = getLocalActivityManager().getActivity(currentActivityId);
			WLANSelectorActivity selectorActivity = (WLANSelectorActivity) activity;
		}
		
	}

	/**
	 * Clears all listeners and attaches at most one. The "intro", "netstate" and "offerWall" pages
	 * get none, so detector results are not passed to them.
	 */
	private void updateDetector() {
		if (!initialized) {
			return;
		}
		wifiDetector.removeAllUpdateUI();

		LogUtil2.logInfo(logTag, ""+currentActivityId);
		if ("".equals(currentActivityId)) {
			wifiDetector.addUpdateUI(listUiListener);
		} else if ("conn".equals(currentActivityId)) {
			wifiDetector.addUpdateUI(connectUiListener);
		}

	}

	/**
	 * Only detaches listeners; it is always paired with updateDetector in this class.
	 */
	private void pauseDetector() {
		if (!initialized) {
			return;
		}
		wifiDetector.removeAllUpdateUI();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back handling: "intro" returns to whichever of the list or "conn" page opened it and
		// records that page as the last page; "offerWall" returns to the list; "conn" returns to
		// the list unless a logon or logoff is in progress, in which case Back is consumed with no
		// action. On any other page the method returns false instead of calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (previousPageTag != null && previousPageTag.equals("")
					&& pageTag.equals("intro")) {
				LogUtil2.logInfo(logTag, "setLastPage(ConstantDefine.SHOW_AP_PAGE)1");
				cmccManager.getCmccState().setLastPage(
						ConstantDefine.SHOW_AP_PAGE);
				switchActivity("", false, null);
				
				return true;
			}
			if("offerWall".equals(pageTag)){
				switchActivity("", false, null);
				return true;
			}
			if (previousPageTag != null && previousPageTag.equals("conn")
					&& pageTag.equals("intro")) {
				LogUtil2.logInfo(logTag, "setLastPage(ConstantDefine.STATE_PAGE)2");
				cmccManager.getCmccState().setLastPage(
						ConstantDefine.STATE_PAGE);
				// The "conn" page is rebuilt for the net type saved in the preferences; a null net
				// type is passed on as an empty string.
				String netType = cmccManager.getMperferce().net_type;
				if (netType == null) {
					netType = "";
				}

				switchActivity("conn", false, netType);
				return true;
			}
			if (pageTag.equals("conn")) {
				LogUtil2.logInfo(logTag, "setLastPage(ConstantDefine.SHOW_AP_PAGE)3");
				Activity activity = getLocalActivityManager().getActivity(
						pageTag);
				// The MyWifi status page is handled separately, because the fields read below
				// exist only on ConnectStatusControler.
				if (activity instanceof MyWifiConnectStatusActivity) {
					cmccManager.getCmccState().setLastPage(
							ConstantDefine.SHOW_AP_PAGE);
					switchActivity("", false, null);
					return true;
				}
				ConnectStatusControler connectStatusActivity = (ConnectStatusControler) activity;
				String ssid = null;
				int resultCode = 0;
				boolean isLoggingOff = false;
				boolean isLoggingOn = false;
				String netType = null;
				if (connectStatusActivity != null) {
					ssid = connectStatusActivity.getNetType();
					resultCode = connectStatusActivity.getLoginMode();
					isLoggingOff = connectStatusActivity.isLogout;
					isLoggingOn = connectStatusActivity.isLoging;
					netType = connectStatusActivity.getNetType();
				}

				// Back is consumed while the status page is logging on or off, so the user cannot
				// leave mid-operation.
				if (isLoggingOff || isLoggingOn) {
					return true;
				}
				cmccManager.getCmccState().setLastPage(
						ConstantDefine.SHOW_AP_PAGE);
				switchActivity("", false, null);
				// After returning to the list, refreshSelector is called only when the page had an
				// SSID and a non-zero login mode and that SSID is no longer connected.
				if (ssid != null && resultCode != 0) {
					if (!cmccManager.getCmccState().getmConnState()
							.isConnected(this, ssid)) {
						refreshSelector(ssid, resultCode,netType);
					}
				}
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {

		LogUtil2.logInfo(logTag, "onDestroy()");
		// super.onDestroy runs before the cleanup below, which still uses the application and the
		// parent MainActivity.
		super.onDestroy();



		if (wifiDetector != null) {
			wifiDetector.destroy();
			wifiDetector = null;
		}

		
		((CMCCApplication)getApplication()).unregisterOnlineCheckListener(serviceCheckCallback);//此处有高级业务监控
		((MainActivity)getParent()).removeResumeListener(mainResumeListener);
		initialized = false;
	}

	
	/**
	 * Runs when the parent MainActivity resumes. It takes a fresh manager reference and then
	 * passes the event on to a ConnectStatusControler on the "conn" page, or refreshes scan
	 * results on the list page.
	 */
	private CancelListener mainResumeListener = new CancelListener() {
		@Override
		public void onCancel() {
			LogUtil2.logInfo(logTag, "mainActivityOnResume");
			cmccManager = ((CMCCApplication)getApplication()).getCMCCManager();
			LogUtil2.logInfo(logTag, "currentActivityId="+currentActivityId);
			if ("conn".equals(currentActivityId)) {
				if(getLocalActivityManager().getActivity(currentActivityId) == null){
					return;
				}
				LogUtil2.logInfo(logTag, "");
				if(getLocalActivityManager().getActivity(currentActivityId) instanceof ConnectStatusControler){
					((ConnectStatusControler)getLocalActivityManager().getActivity(currentActivityId)).onMainActivityResume();
					return;
				}

			} else if ("".equals(currentActivityId)) {
				if(getLocalActivityManager().getActivity(currentActivityId) == null){
					return;
				}
				LogUtil2.logInfo(logTag, "");
				WLANSelectorActivity activity = (WLANSelectorActivity) getLocalActivityManager()
						.getActivity(currentActivityId);
				activity.refreshScanResults();
			}
		}
	};
	
	public void onWifiScanned() {
		// Goes through mainHandler, so it is dropped until the auto check has finished.
		mainHandler.sendEmptyMessage(0);
	}

	public void onWifiScanFailed() {
		mainHandler.sendEmptyMessage(secondCode);
	}

	public void refreshDetector() {
		wifiDetectorView.hide();
	}

	public String getCurrentActivityId() {
		return currentActivityId;
	}

	

	 /**
	  * Receives the results of checkPriorAndLoginAuto started in mainHandler case 16. Message 10
	  * may switch straight to the "conn" page for the last connected network.
	  */
	 private Handler checkHandler = new Handler() {
		    @Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case 8:
					if (msg.obj != null) {
						mainHandler.removeMessages(24);
						mainHandler.sendEmptyMessageDelayed(24, 3000);
					}
					break;
				case 15:
					wifiDetectorView.hide();
					break;
				case 10:
					wifiDetectorView.hide();

					// The last connected network is read from the preferences, not from the
					// current connection.
					String ssid = cmccManager.getMperferce().last_connected_wifi;
					wifiDetectorView.hide();
					// With login result 0, a network that is not connected but qualifies for
					// restore has its last usage restored and its status page opened; a connected
					// network just has its page opened. Both paths mark the welcome check finished
					// and return.
					if (cmccManager.getCmccState()
							.getPerLoginResult() == 0) {
						
						cmccManager.setWellcomeNeedToExpandSSID(null);

						boolean isConnected = cmccManager.getCmccState()
								.getmConnState().isConnected(WLANActivityGroup.this, ssid);

						boolean isGov = cmccManager.getOrgSsidCache().containsKey(ssid);
						if (!isConnected
								&& CmccWifiUtils.shouldRestoreLogin(WLANActivityGroup.this,
										cmccManager.getCmccState(),
										cmccManager.getMperferce(),
										ssid, isGov, cmccManager.getOrgStateCache()
												.get(ssid))) {
							cmccManager.setIsWellcomCheckFinish(true);
							cmccManager
									.getFrontGroudWlanStateChangeTool()
									.restoreLastUsage(ssid,
											cmccManager.getMperferce(),
											isGov,
											cmccManager.getOrgStateCache().get(ssid));

							switchActivity("conn", false, ssid);
							return;
						} else if (isConnected) {
							cmccManager.setIsWellcomCheckFinish(true);
							switchActivity("conn", false, ssid);
							return;
						}

						
					}
					// When neither path applies, these branches open the status page directly with
					// the stored encrypted phone number and password in static password mode.
					if ("".equals(ssid)) {

						cmccManager.setIsWellcomCheckFinish(true);

						String encr_phone = cmccManager.getMperferce().encrypted_phone_num_cmcc;
						String encr_password = cmccManager.getMperferce().encrypted_password_cmcc;
						startConnectStatus(ssid, encr_phone, encr_password,
								"password_mode_static");
					} else if ("".equals(ssid)) {

						cmccManager.setIsWellcomCheckFinish(true);

						String encr_phone = cmccManager.getMperferce().encrypted_phone_num_cmccedu;
						String encr_password = cmccManager.getMperferce().encrypted_password_cmccedu;
						startConnectStatus(ssid, encr_phone, encr_password,
								"password_mode_static");

					}
					break;
				case 12:
					// Only sets the roaming flag on the shared state; no page is changed.
					cmccManager.getCmccState().setRoaming(true);
					break;
				
				case 14:
					// Refreshes the list only when the last page recorded is the AP page and the
					// list is the page on screen.
					if(cmccManager.getCmccState().getLastPage()==ConstantDefine.SHOW_AP_PAGE&&"".equals(currentActivityId)){
						listUiListener.onResult(null, 0);
					}

					if (msg.obj != null) {
						mainHandler.removeMessages(24);//hidden
						mainHandler.sendEmptyMessageDelayed(24, 3000);//hidden
					}
					break;
				
				default:
					break;
				}
			}
		};
		/**
		 * Turns the firstCode (offline) and secondCode (online) reports from setOffline and
		 * setOnline into page updates. A null obj becomes an empty SSID. The list page gets
		 * messages 20 or 22 and a list refresh; the "conn" page gets 19 or 23 and connect codes 7
		 * or 8; any other page is ignored.
		 */
		private Handler listHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String ssid = "";
				if (msg.obj != null) {
					ssid = (String) msg.obj;
				}
				switch (msg.what) {
				case firstCode:
					if ("".equals(currentActivityId)) {
						// The mainHandler message is gated by the auto check, but the listener
						// call below runs at once either way.
						Message msgd = mainHandler.obtainMessage(20);
						msgd.obj = ssid;
						mainHandler.sendMessage(msgd);
						listUiListener.onResult(null, 0);
					} else if ("conn".equals(currentActivityId)) {

						Message msgd = mainHandler.obtainMessage(19);
						msgd.obj = ssid;
						mainHandler.sendMessage(msgd);
						connectUiListener.onResult(ssid, 7);
					}
					break;
				case secondCode:
					if ("".equals(currentActivityId)) {
						Message msgd = mainHandler.obtainMessage(22);
						msgd.obj = ssid;
						mainHandler.sendMessage(msgd);
						listUiListener.onResult(null, 0);
					} else if ("conn".equals(currentActivityId)) {
						Message msgd = mainHandler.obtainMessage(23);
						msgd.obj = ssid;
						mainHandler.sendMessage(msgd);

						connectUiListener.onResult(ssid, 8);

					}
					break;
				}

			}
			
		};
		/**
		 * Read by mainHandler cases 21 and 28 as the SSID for the list page and for
		 * refreshSelector.
		 */
		private String pendingSsid = "";
		private String pendingNetType = "";

}
