/*
 * Runs the connection status page. It shows a ViewPager whose first page holds either the session
 * timer and traffic, a roaming rate, or an already-logged-in notice, with text ad pages after it.
 * Below the pager is a grid of launcher shortcuts and recommended apps that ends with an "add"
 * tile. createUI wires the views and picks viewFlag from the connected SSID, and the overridden
 * hooks switch between the logging-in, logged-in, failed and logout layouts. Work is funnelled
 * through mHandler: new ad lists are persisted as JSON and the pager is rebuilt, a carousel
 * advances every 8 s, and the grid is reloaded. Background threads fetch recommended apps, build
 * the grid list and post results back to the handler, and they are tracked so destoryRunning can
 * interrupt them.
 */
package com.chinamobile.cmccwifi.newui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.AdDialogActivity;
import com.chinamobile.cmccwifi.activity.AllAppActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.PackageSurplusActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather;
import com.chinamobile.cmccwifi.business.PushBizMessageHelper;
import com.chinamobile.cmccwifi.business.RecommendAppDownloadHelper;
import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.LauncherAndRecommendAppModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.IPushBizMsgCallback;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 连接状态页
 */
public class ConnectStatusActivity extends ConnectStatusControler {
	private String TAG = "ConnectStatusActivity";
	/**
	 * Pager adapter for the status and ad pages. MSG_UPDATE_BIZEINFO replaces this instance with a
	 * new one instead of only refreshing it, so code must always read the field again rather than
	 * keep its own reference.
	 */
	BizPagerAdapter mAdapter;
	private ViewPager mPager;

	Animation animation;

	private TextView text_topbar;

	private LinearLayout logining_linear;

	private Button disconnectBtn;

	/**
	 * Time of the last touch event of any action on the disconnect button. The touch listener
	 * compares the next ACTION_DOWN against it to swallow quick repeat presses.
	 */
	private long lastDisconnectBtnTouchTime = 0;

	private LinearLayout titleBack;// 返回上一级按钮

	private ImageView page_up_image;// 上翻按钮

	private ImageView page_down_image;// 下翻按钮

	private LinearLayout page_linear;

	private CirclePageIndicator mIndicator;

	private LinearLayout conn_business_layout;

	private ContentResolver resolver;// ContentResolver内容管理器

	private ImageView loading_image_layout;

	private AnimationDrawable mAnimDrawable;

	private ImageView reconnect_icon;// 保持登录时显示的重连图标

	/**
	 * Selects what the pager's first page shows; it holds one of the three view constants below.
	 * It is set from the SSID in createUI, set to the already-logged value (2) when no login is
	 * needed, and set to roaming by romaReminderDialog_click_ok_UIUpdate.
	 */
	private int viewFlag = CMCC_LOGIN_VIEW;

	@Override
	protected void timingUIUpdate(String timingShow, boolean isConnected,
			boolean isFreeBiz) {
		if (timing == null || traffic_show == null || traffic_unit == null) {
			return;
		}

		timing.setText(timingShow);
		// A disconnected meter shows the final total from end(), while a connected one shows the
		// running delta. formatSize must give a number and a unit separated by a space, because
		// the two parts are split into the two text views.
		if (netMeter != null && isConnected == false) {
			String[] strs = NetMeterModule.formatSize(netMeter.end()).split(
					" ");
			traffic_show.setText(strs[0]);
			traffic_unit.setText(strs[1]);
		} else if (netMeter != null && isConnected == true) {
			// During a free business session the meter is not sampled, so the shown delta stays at
			// its last sampled value while the timer keeps running.
			if (isFreeBiz == false) {
				netMeter.update();
			}
			String[] strs = NetMeterModule.formatSize(netMeter.getDeltaTotal())
					.split(" ");
			traffic_show.setText(strs[0]);
			traffic_unit.setText(strs[1]);

		}
	}

	/**
	 * The timer, traffic and package-surplus views belong to the first pager page. They are
	 * reassigned each time setViews inflates that page and stay null until then.
	 */
	private TextView timing;

	private TextView traffic_show;

	private TextView traffic_unit;

	private TextView check_package_surplus;// 查看剩余流量

	/**
	 * First-page layouts. Login and roaming both show the timer page; already-logged shows a
	 * notice. Only login and already-logged get ad pages appended after the first page.
	 */
	private static final int CMCC_LOGIN_VIEW = 1;// CMCC登录后，显示时长、流量

	private static final int ALREADY_LOGIN_VIEW = 2;

	private static final int ROAMING_LOGIN_VIEW = 3;// 漫游登录后，显示资费信息

	@Override
	protected void romaReminderDialog_click_ok_UIUpdate() {
		viewFlag = ROAMING_LOGIN_VIEW;
		mAdapter.setViews(this, null, viewFlag);
	}

	private GridViewAdapter gridViewAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RunLogCat.i(TAG, "onCreate()");
	}

	@Override
	protected void onDestroy() {
		RunLogCat.i(TAG, "onDestroy");
		super.onDestroy();

		mHandler.removeMessages(MSG_bizRunnable);
		mHandler.removeMessages(MSG_bizRunnable);
		if (this.bizInfos != null) {
			this.bizInfos.clear();
			this.bizInfos = null;
		}
		destoryRunning();

		if (mAnimDrawable != null) {// 在Activity关闭时停止动画
			mAnimDrawable.stop();
			mAnimDrawable = null;
		}
		if (iconMap != null && iconMap.size() > 0) {
			iconMap.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		RunLogCat.i(TAG, "onResume()");

		if ("CMCC-WEB".equals(netType)) {
			if (mCMCCManager != null
					&& mCMCCManager.getMperferce().is_keep_login) {
				reconnect_icon.setVisibility(View.VISIBLE);
			} else {
				reconnect_icon.setVisibility(View.GONE);
			}
		} else {
			reconnect_icon.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLoging || isLogout) {
				isHandled = true;
			} else {
				if (gridViewAdapter != null && gridViewAdapter.isShowDeleteBtn()) {
					gridViewAdapter.setShowDeleteBtn(false);
				} else {
					if (this.bizInfos != null) {
						this.bizInfos.clear();
					}
					isHandled = false;
				}
			}
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	protected void createUI() {
		// Builds the whole page: it inflates the layout, sets up the loading animation and pager
		// with its indicator and arrows, and picks viewFlag and phoneNum from the connected SSID.
		// It then installs the disconnect and back handlers, decides whether the page starts in
		// the already-logged state, and finally fills the pager and the app grid.
		setContentView(R.layout.new_connect);
		Utils.writeLog("ConnectStatusActivity  createUI");
		resolver = getContentResolver();

		animation = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
		animation.setInterpolator(new LinearInterpolator());

		logining_linear = (LinearLayout) findViewById(R.id.logining_linear);

		// The cast to AnimationDrawable only holds if this drawable resource is a frame animation,
		// and the later start and stop calls depend on it.
		loading_image_layout = (ImageView) findViewById(R.id.logo_animation);// 获取帧动画控件
		loading_image_layout.setImageResource(R.drawable.logo_animation);// 加载帧动画到控件上
		mAnimDrawable = (AnimationDrawable) loading_image_layout.getDrawable();// 获取帧动画

		loading_text = (TextView) findViewById(R.id.loading_text);
		text_topbar = (TextView) findViewById(R.id.text_topbar);
		disconnectBtn = (Button) findViewById(R.id.disconnect_btn);
		titleBack = (LinearLayout) findViewById(R.id.title_back);// 返回上一级按钮

		page_up_image = (ImageView) findViewById(R.id.page_up_image);// 上翻按钮

		page_down_image = (ImageView) findViewById(R.id.page_down_image);// 下翻按钮
		conn_business_layout = (LinearLayout) findViewById(R.id.conn_business_layout);
		page_linear = (LinearLayout) findViewById(R.id.page_linear);

		appGridView = (GridView) findViewById(R.id.app_gridview);

		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new BizPagerAdapter();
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// The listener is registered on the indicator, which was bound to the pager just above.
		// pageIndex follows swipes so that the arrows and the carousel continue from the page the
		// user left.
		mIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int index) {
						pageIndex = index;
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		// Colours are ARGB ints with full alpha: a pale fill for unselected dots and a strong fill
		// for the selected dot.
		int pageColor = 0xFFF3CEB0;// 圆点未选中颜色
		int fillColor = 0xFFFF7205;// 圆点选中颜色
		float density = this.getResources().getDisplayMetrics().density;
		// The radius is 4 dp converted to pixels; for example, a density of 2.0 gives an 8-pixel
		// radius.
		mIndicator.setRadius(4 * density);
		mIndicator.setPageColor(pageColor);
		mIndicator.setFillColor(fillColor);
		mIndicator.setStrokeWidth(0);

		page_up_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back one page with wrap-around: with 3 pages and pageIndex 0, it becomes
				// -1 and then 2. Removing the pending carousel message stops auto-advance after
				// manual paging, and this handler does not reschedule it.
				if (mAdapter != null && mAdapter.getCount() > 0) {
					int count = mAdapter.getCount();
					pageIndex--;
					if (pageIndex < 0) {
						pageIndex = count - 1;
					}
					mIndicator.setCurrentItem(pageIndex);
					mHandler.removeMessages(MSG_bizRunnable);
				}
			}
		});

		page_down_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps forward with wrap-around: with 3 pages, index 2 becomes 3 and then 0. Like
				// the up arrow, it cancels the carousel without restarting it.
				if (mAdapter != null && mAdapter.getCount() > 0) {
					int count = mAdapter.getCount();
					pageIndex++;
					if (pageIndex >= count) {
						pageIndex = 0;
					}
					mIndicator.setCurrentItem(pageIndex);
					mHandler.removeMessages(MSG_bizRunnable);
				}
			}
		});

		// Only the first matching branch runs. The roaming test comes before the last SSID test,
		// so roaming on that SSID takes the roaming branch. Each branch reads the stored encrypted
		// phone number kept for that network.
		if (WLANUtils.isConnected(mWifiManager, mCM, "CMCC")) { // 链接的是CMCC
			if (!mCMCCManager.getCmccState().isRoaming()) {// 不是漫游
				viewFlag = CMCC_LOGIN_VIEW;
				setDefaultBiz();
				phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_cmcc;
			} else {
				viewFlag = ROAMING_LOGIN_VIEW;
				phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_roam;
			}
		} else if (WLANUtils.isConnected(mWifiManager, mCM,
				"CMCC-EDU")) { // 链接的是CMCC-EDU
			phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_cmccedu;
		} else if (WLANUtils.isConnected(mWifiManager, mCM,
				"CMCC-AUTO")) { // 链接的是CMCC-AUTO
			// For the EAP network the content is shown at once and the carousel starts after 8 s.
			// When the saved EAP configuration uses PEAP and has an identity, the identity with
			// its quotes removed becomes phoneNum; for example, "\"abc\"" becomes abc.
			loginEndAnimation();
			setDefaultBiz();
			mHandler.removeMessages(MSG_bizRunnable);
			mHandler.sendEmptyMessageDelayed(MSG_bizRunnable, 8000);

			WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(
					mWifiManager, "CMCC-AUTO", "EAP");
			if (config != null
					&& "PEAP".equals(WLANUtils.getEAPMethod(config))) {
				String identity = WLANUtils.getEAPIdentity(config);
				if (identity != null && identity.length() > 0) {
					identity = identity.replace("\"", "");
					phoneNum = identity;
				} else {
					getString(R.string.sim_authen);
				}
			} else if (config != null
					&& "SIM".equals(WLANUtils.getEAPMethod(config))) {
				getString(R.string.sim_authen);
			} else {
				getString(R.string.unknown);
			}
		} else if (mCMCCManager.getCmccState().isRoaming()
				|| RoamingTools.isRoamingSsid(this, netType)) {// 是漫游
			viewFlag = ROAMING_LOGIN_VIEW;
			phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_roam;
		} else if (WLANUtils.isConnected(mWifiManager, mCM, "CMCC-WEB")) { // 链接的是CMCC-WEB

			if (!mCMCCManager.getCmccState().isRoaming()) {// 不是漫游
				viewFlag = CMCC_LOGIN_VIEW;
				setDefaultBiz();
				phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_cmccweb;
			} else {
				viewFlag = ROAMING_LOGIN_VIEW;
				phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_roam;
			}

		}

		// Returning true on ACTION_DOWN consumes the gesture, so no click follows. The timestamp
		// is updated on every event, including ACTION_UP. The 1000 ms window therefore runs from
		// the last event: an up at t=0 followed by a down at t=600 is swallowed.
		disconnectBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean returnValue = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (System.currentTimeMillis() - lastDisconnectBtnTouchTime < 1000) {
						returnValue = true;
					}
				}
				lastDisconnectBtnTouchTime = System.currentTimeMillis();

				return returnValue;
			}
		});
		// Logs an analytics event keyed by SSID and uploads a disconnect event before calling
		// logout(false). For the first SSID while roaming, the analytics SSID is replaced by a
		// fixed name.
		disconnectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				if (netType.equals("CMCC")
						&& mCMCCManager.getCmccState().isRoaming()) {
					map.put("ssidName", "CMCC_HK");
				} else {
					map.put("ssidName", netType);
				}
				mCMCCManager.mobclickAgentOnEvent(ConnectStatusActivity.this,
						"clickLogoutBtn", map);

				EventInfoModule logoutEvent = new EventInfoModule();
				logoutEvent.setEventId("-1");
				logoutEvent.setInfId("clickDisconnect");
				EventInfoModule.uploadEventInfo(ConnectStatusActivity.this,
						netType, phoneNum, logoutEvent);
				logout(false);
			}
		});

		// Ignored during login or logout. Otherwise the parent group refreshes its detector if
		// Wi-Fi is off and switches to the "ap" page. When the network is not connected, it also
		// resets the status page for this SSID so that it is created again next time.
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogout || isLoging) {
					return;
				} else {
					WLANActivityGroup nag = (WLANActivityGroup) getParent();
					boolean iswifiEnable = mWifiManager.isWifiEnabled();
					if (!iswifiEnable) {
						nag.refreshDetector();
					}
					nag.switchActivity("ap", false, null);
					if (!mCMCCManager.getCmccState().getmConnState()
							.isConnected(ConnectStatusActivity.this, netType)) {// 如果没有登录成功，返回上一页的时候将连接状态页作废，使再次进入连接状态页面
						nag.statusPageBackToExpandOne(netType, loginMode,
								netTypeSecurity);
					}
				}
			}
		});
		// If any of these holds (a non-zero earlier login result, an existing connection, the EAP
		// SSID, or Utils.isNeedReturnBack), nothing changes here. Otherwise the page enters the
		// already-logged state (loginState 1, viewFlag 2). It asks the handler to persist and show
		// the current ads, and it starts the recommended-app fetch.
		boolean isORGSSID = mCMCCManager.getOrgSsidCache().containsKey(netType);
		if ((mCMCCManager.getCmccState().getPerLoginResult() != 0)
				|| (mCMCCManager.getCmccState().getmConnState()
						.isConnected(this, netType))
				|| "CMCC-AUTO".equals(netType)
				|| Utils.isNeedReturnBack(
						this,
						mCMCCManager.getCmccState(),
						mCMCCManager.getMperferce(),
						netType,
						isORGSSID,
						(GovBusinessStatusModule) mCMCCManager.getOrgStateCache()
								.get(netType))) {

		} else {
			loginState = 1;
			viewFlag = 2;
			mHandler.sendEmptyMessage(MSG_UPDATE_BIZEINFO);
			getRecommendApp();
		}

		// Builds the pager now. A MSG_UPDATE_BIZEINFO queued above runs later on the handler and
		// may build it again.
		mAdapter.setViews(this, bizInfos, viewFlag);

		RecommendAppUIUpdate();

		// Looked up last; onResume reads this field to set the reconnect icon's visibility.
		reconnect_icon = (ImageView) findViewById(R.id.cmcc_reconnect_icon);
	}

	/**
	 * Interrupts each tracked thread that is still alive. Interrupt sets the thread's flag and
	 * wakes sleeps, but the threads are not joined, so they may still finish their current step.
	 * Exceptions from interrupt are swallowed. The icon thread list is cleared so finished threads
	 * are not kept.
	 */
	private void destoryRunning() {
		if (loadImageRunnableList != null && loadImageRunnableList.size() > 0) {
			Iterator<Thread> it = loadImageRunnableList.iterator();
			while (it.hasNext()) {
				Thread loadImageRunnable = it.next();
				if (loadImageRunnable != null && loadImageRunnable.isAlive()) {
					try {
						loadImageRunnable.interrupt();
					} catch (Exception e) {
					}
				}
			}
			loadImageRunnableList.clear();
		}

		if (getRecommendAppRunnable != null && getRecommendAppRunnable.isAlive()) {
			try {
				getRecommendAppRunnable.interrupt();
			} catch (Exception e) {
			}
		}

		if (recommendAppUIUpdateRunnable != null
				&& recommendAppUIUpdateRunnable.isAlive()) {
			try {
				recommendAppUIUpdateRunnable.interrupt();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void loginStartBefore() {
		disconnectBtn.setEnabled(false);
		disconnectBtn.setTextColor(getResources().getColor(
				R.color.dis_do_not_click));
		text_topbar.setText(getString(R.string.logining2).replace("$ssid",
				netType));
		logining_linear.setVisibility(View.VISIBLE);
		conn_business_layout.setVisibility(View.GONE);
		page_linear.setVisibility(View.GONE);
		loading_text.setText(getString(R.string.logining));
		if (loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
			text_topbar.setText("正在" + "登录");
		}
	}

	@Override
	protected void loginEndUIUpdate(boolean loginSuccess) {

		if (!loginSuccess) {
			logining_linear.setVisibility(View.VISIBLE);
			conn_business_layout.setVisibility(View.GONE);
			page_linear.setVisibility(View.GONE);
			loading_text.setText(getString(R.string.error_login_failed));
			text_topbar.setText(getString(R.string.error_login_failed));
			disconnectBtn.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
		} else {// 登录成功
			findViewById(R.id.top_line).setVisibility(View.VISIBLE);
			disconnectBtn.setVisibility(View.VISIBLE);
			disconnectBtn.setEnabled(true);
			disconnectBtn.setTextColor(getResources().getColor(R.color.white));

			loginEndAnimation();
			if (mCMCCManager.getCmccState().isRoaming()) {
				mAdapter.setViews(this, null, viewFlag);
			} else {
				mHandler.removeMessages(MSG_bizRunnable);
				mHandler.sendEmptyMessageDelayed(MSG_bizRunnable, 8000);
			}
		}
	}

	private Thread getRecommendAppRunnable;

	@Override
	protected void getRecommendApp() {
		if (!mCMCCManager.getMperferce().is_download_recommend_app) {
			return;
		}
		getRecommendAppRunnable = new Thread() {
			@Override
			public void run() {
				List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
				ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
				reqResource.resourceCode = "CP0230000004";
				reqResource.lastTime = mCMCCManager.getMperferce().last_update_recommend_time_cmcc;
				requestPushBizResouceList.add(reqResource);

				EventInfoModule eventInfoModule = new EventInfoModule();
				eventInfoModule.setEventId("-1");
				eventInfoModule.setInfId("adShowRequest");
				eventInfoModule
						.setEventMessage("CP0230000004");
				EventInfoModule.uploadEventInfo(ConnectStatusActivity.this,
						netType, phoneNum, eventInfoModule);

				PushBizMessageDispather pushDispather = new PushBizMessageDispather();
				pushDispather.searchBizMessages(ConnectStatusActivity.this,
						mCMCCManager.getCmccState(),
						mCMCCManager.getMperferce(),
						requestPushBizResouceList,
						new PushBizMessageDispather.PushMessageCallback() {

							@SuppressWarnings("rawtypes")
							@Override
							public void handlePushMessage(ResponseHeader header,
									Map<String, List> bizMessageMap) {
								// A success header with a non-empty list for the requested code
								// saves the header's timestamp as the new last update time,
								// downloads the first apps and uploads one show-success event each
								// as a batch. A null map or empty list does nothing further.
								if (header != null
										&& header.getCode() == 0) {
									if (bizMessageMap != null) {
										List appList = bizMessageMap
												.get("CP0230000004");
										if (appList != null && appList.size() > 0) {
											Utils.writeLog(ConnectStatusActivity.this.TAG + "    appList.size()="
													+ appList.size());
											CMCCKeyValueList updateMap = new CMCCKeyValueList();
											CMCCEntity prefKeyValue = new CMCCEntity();
											prefKeyValue
													.setKey("last_update_recommend_time_cmcc");
											prefKeyValue.setValue(header
													.getTimestamp());
											updateMap.getUpdateList().add(
													prefKeyValue);
											((CMCCApplication) getApplication())
													.updatePerferce(updateMap);

											List<EventInfoModule> eventInfoList = new ArrayList<EventInfoModule>();
											RecommendAppDownloadHelper downHelper = new RecommendAppDownloadHelper(
													ConnectStatusActivity.this,
													netType, false);
											for (int i = 0; i < appList.size(); i++) {
												Utils.writeLog(ConnectStatusActivity.this.TAG + "    i=" + i);
												// The break stops after index 3, so at most four
												// apps are downloaded and reported, even when the
												// server returns more.
												if (i >= 4) {
													break;
												}
												RecommendAppInfoModule recommendAppInfoModule = (RecommendAppInfoModule) appList
														.get(i);
												Utils.writeLog(ConnectStatusActivity.this.TAG + "    i=" + i + "    "
														+ recommendAppInfoModule
																.getAppName()
														+ "    "
														+ recommendAppInfoModule
																.getAppIconUrl());
												downHelper
														.download(recommendAppInfoModule);

												EventInfoModule eventInfoModule = new EventInfoModule();
												eventInfoModule
														.setEventId("-1");
												eventInfoModule
														.setInfId("adShowSuccess");
												// Event message format: resource code, activity code
												// and resource id, each followed by ";".
												eventInfoModule
														.setEventMessage(recommendAppInfoModule
																.getResourceCode()
																+ ";"
																+ recommendAppInfoModule
																		.getActivityCode()
																+ ";"
																+ recommendAppInfoModule
																		.getResouceid()
																+ ";");
												eventInfoList
														.add(eventInfoModule);

											}

											EventInfoModule.uploadEventInfo(
													ConnectStatusActivity.this,
													netType, phoneNum,
													eventInfoList);

											// Pauses 3 s before rebuilding the grid from stored
											// records. An interrupt ends the pause early, and
											// because the exception is swallowed the rebuild still
											// runs.
											try {
												Thread.sleep(3000);
											} catch (InterruptedException e) {
											}
											RecommendAppUIUpdate();

											return;
										}
									}
								} else {
									// With a null header the code stays -1 and the message is
									// empty. The failure event text is
									// "resourceCode;code;message", and this upload also passes the
									// portal access values.
									int code = -1;
									String errorMsg = null;
									if (header != null
											&& header.getCode() != 0) {
										code = header.getCode();
										errorMsg = header.getErrorMessage();
									}

									EventInfoModule eventInfoModule = new EventInfoModule();
									mCMCCManager.getCmccState().getFreeBiz();
									eventInfoModule
											.setEventId("-1");
									eventInfoModule
											.setInfId("adShowFail");
									eventInfoModule
											.setEventMessage("CP0230000004"
													+ ";"
													+ code
													+ ";"
													+ (errorMsg == null ? ""
															: errorMsg)
													);
									EventInfoModule.uploadEventInfo(
											ConnectStatusActivity.this,
											netType, phoneNum, eventInfoModule,
											PortalAuthenticator.getAcName(),
											PortalAuthenticator.getAcIp(),
											PortalAuthenticator.getUserIp());
								}
							}
						}, netType, false, "");

			}
		};
		getRecommendAppRunnable.start();
	}

	private Thread recommendAppUIUpdateRunnable;

	/**
	 * Rebuilds the grid model on a new thread. It takes up to four unexpired stored recommended
	 * apps, then each installed launcher package from preferences, then a trailing "add" tile. The
	 * result is handed to the main thread through mHandler, and the thread is kept so
	 * destoryRunning can interrupt it.
	 */
	protected void RecommendAppUIUpdate() {
		final List<LauncherAndRecommendAppModule> newPackageInfoList = new ArrayList<LauncherAndRecommendAppModule>();

		recommendAppUIUpdateRunnable = new Thread(new Runnable() {
			@Override
			public void run() {
				List<RecommendAppInfoModule> appList = null;
				LauncherAndRecommendAppModule packageInfo;
				appList = CMCCProviderHelper.queryRecommendAppInfo(resolver,
						ConnectStatusActivity.this, netType, false);
				if (appList != null && appList.size() > 0) {
					// The size test on newPackageInfoList limits the grid to four recommended
					// entries, but expired entries do not count toward that limit.
					for (int i = 0; i < appList.size()
							&& newPackageInfoList.size() < 4; i++) {
						RecommendAppInfoModule recommendAppInfoModule = appList
								.get(i);
						RunLogCat.e(
								TAG,
								recommendAppInfoModule.getPackageName()
										+ "      "
										+ recommendAppInfoModule
												.getLocalIconUrl().toString());
						// Expired records are deleted from the provider and from appList. The i--
						// keeps the index on the element that moved into the freed slot: with [A
						// expired, B], i=0 removes A, i becomes -1, and the loop increment reads B
						// at 0.
						if (Utils.isOutOfDate(
								recommendAppInfoModule.getStartTime(),
								recommendAppInfoModule.getEndTime(),
								"yyyy-MM-dd HH:mm:ss")) {
							Utils.writeLog(ConnectStatusActivity.this.TAG + "    资源已过期     "
									+ recommendAppInfoModule.getAppName() + "    "
									+ recommendAppInfoModule.getAppIconUrl());
							CMCCProviderHelper.deleteRecommendAppInfo(resolver,
									netType,
									recommendAppInfoModule.getPackageName(),
									false);
							appList.remove(recommendAppInfoModule);
							i--;
						} else {
							packageInfo = new LauncherAndRecommendAppModule();
							packageInfo.setResourceCode(recommendAppInfoModule
									.getResourceCode());
							packageInfo.setResouceid(recommendAppInfoModule
									.getResouceid());
							packageInfo.setActivityCode(recommendAppInfoModule
									.getActivityCode());
							packageInfo.setAppName(recommendAppInfoModule
									.getAppName());
							packageInfo.setPackageName(recommendAppInfoModule
									.getPackageName());
							packageInfo.setApkInstalled(recommendAppInfoModule
									.isApkInstalled());
							packageInfo.setAppSummary(recommendAppInfoModule
									.getAppSummary());
							packageInfo.setAppIconUrl(recommendAppInfoModule
									.getAppIconUrl());
							packageInfo.setAppDownloadUrl(recommendAppInfoModule
									.getAppDownloadUrl());
							packageInfo
									.setLocalIconUrl(recommendAppInfoModule
											.getLocalIconUrl());
							packageInfo.setType("app_recommend");

							newPackageInfoList.add(packageInfo);
							Utils.writeLog(ConnectStatusActivity.this.TAG + "    需要显示的推荐应用     "
									+ newPackageInfoList.size() + "    "
									+ recommendAppInfoModule.getAppName() + "    "
									+ recommendAppInfoModule.getAppIconUrl());
						}

					}
				}
				// 启动栏中已添加的应用
				String app_launcher_package = mCMCCManager.getMperferce().pref_app_launcher_package;
				// The preference holds package names joined by ";". Installed ones become launcher
				// entries with no limit on their number. Any missing package causes the preference
				// to be rewritten from the launcher entries that remain.
				if (app_launcher_package != null
						&& app_launcher_package.length() > 0) {
					String[] appLauncherPackages = app_launcher_package
							.split(";");
					if (appLauncherPackages != null) {
						boolean isUpdateAppLauncher = false;
						for (int i = 0; i < appLauncherPackages.length; i++) {
							boolean isApkInstalled = Utils
									.isApkInstalled(
											pm,
											appLauncherPackages[i].toString());
							if (isApkInstalled) {
								packageInfo = new LauncherAndRecommendAppModule();
								packageInfo.setPackageName(appLauncherPackages[i].toString());
								Utils.fillPackageInfo(pm, packageInfo);
								packageInfo.setType("app_launcher");
								newPackageInfoList.add(packageInfo);
							} else {
								isUpdateAppLauncher = true;
							}
						}

						if (isUpdateAppLauncher) {
							updateAppLauncher(newPackageInfoList);
						}
					}
				}

				// The add tile is always last. addAppLauncher removes the last element to drop it
				// before appending, so that order must hold.
				packageInfo = new LauncherAndRecommendAppModule();
				packageInfo.setAppName("add");
				newPackageInfoList.add(packageInfo);

				// The shared list is only replaced on the main thread. dispatchMessage runs the
				// MSG_LOAD_DATA case at once, within this posted runnable, rather than queueing
				// it.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (packageInfoList != null) {
							packageInfoList.clear();
						} else {
							packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();
						}
						packageInfoList.addAll(newPackageInfoList);
						mHandler.dispatchMessage(mHandler.obtainMessage(MSG_LOAD_DATA));
					}
				});

				// A second invalidation 2 s later redraws the grid so that icons loaded in the
				// meantime appear.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (gridViewAdapter != null) {
							gridViewAdapter.notifyDataSetInvalidated();
						}
					}
				}, 2000);
			}
		});
		recommendAppUIUpdateRunnable.start();
	}

	/**
	 * Removes the stored record for this recommended app. An entry without a package name is
	 * ignored.
	 */
	private void deleteRecommendApp(LauncherAndRecommendAppModule packageInfo) {
		if (packageInfo != null && packageInfo.getPackageName() != null) {
			CMCCProviderHelper.deleteRecommendAppInfo(resolver, netType,
					packageInfo.getPackageName(), false);
		}
	}

	/**
	 * Persists the launcher shortcuts as one ";"-joined string, replacing the whole preference.
	 * The separator is added whenever the entry is not the last list element, so [L1, L2, add]
	 * gives "L1;L2;". String.split drops the trailing empty item when the string is read back. The
	 * add tile has no package name, so the first test skips it before its type is read.
	 */
	private void updateAppLauncher(
			List<LauncherAndRecommendAppModule> packageInfoList) {
		StringBuffer keyValue = new StringBuffer();
		for (int i = 0; i < packageInfoList.size(); i++) {
			if (packageInfoList.get(i).getPackageName() != null
					&& packageInfoList.get(i).getPackageName().length() > 0
					&& packageInfoList.get(i).getType().equals("app_launcher")) {
				keyValue.append(packageInfoList.get(i).getPackageName());
				if (i < packageInfoList.size() - 1) {
					keyValue.append(";");
				}
			}
		}
		CMCCKeyValueList updateMap = new CMCCKeyValueList();
		CMCCEntity prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey("pref_app_launcher_package");
		prefKeyValue.setValue(keyValue.toString());
		updateMap.getUpdateList().add(prefKeyValue);
		((CMCCApplication) getApplication()).updatePerferce(updateMap);
	}

	/**
	 * Request code 2 is the one used when the add tile opens the full app list. On RESULT_OK, the
	 * extras are read for the chosen package name, and empty names are ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		switch (requestCode) {
		case 2:// 从全部应用页选择快捷应用后返回
			switch (resultCode) {
			case RESULT_OK:
				String packageName = data.getExtras().getString("packageName");
				if (packageName != null && packageName.length() > 0) {
					addAppLauncher(packageName);
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Appends a launcher shortcut when the scan finds no matching launcher entry; otherwise it
	 * shows an "already added" toast. The add tile is removed first and appended again last, so it
	 * stays at the end.
	 */
	private void addAppLauncher(String packageName) {
		boolean isExists = false;
		for (int i = 0; i < packageInfoList.size(); i++) {
			if (packageInfoList.get(i).getPackageName() != null
					&& packageInfoList.get(i).getPackageName().length() > 0
					&& packageInfoList.get(i).getPackageName()
							.equals(packageName)
					&& packageInfoList.get(i).getType() == "app_launcher") {
				isExists = true;
				break;
			}
		}
		if (!isExists) {
			packageInfoList.remove(packageInfoList.size() - 1);
			LauncherAndRecommendAppModule packageInfo = new LauncherAndRecommendAppModule();
			packageInfo.setPackageName(packageName);
			Utils.fillPackageInfo(pm, packageInfo);
			packageInfo.setType("app_launcher");

			packageInfoList.add(packageInfo);
			updateAppLauncher(packageInfoList);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appName", packageInfo.getAppName());
			mCMCCManager.mobclickAgentOnEvent(ConnectStatusActivity.this,
					"addQuickApp", map);
			EventInfoModule eventInfoModule = new EventInfoModule();
			eventInfoModule.setEventId("-1");
			eventInfoModule.setInfId("addApp");
			// The count in the message is the list size after the new shortcut and before the add
			// tile is re-appended. For example, with two shortcuts and two recommended apps it
			// reports 5.
			eventInfoModule.setEventMessage(packageInfo.getAppName() + ";"
					+ packageInfo.getPackageName() + ";"
					+ packageInfoList.size());
			EventInfoModule.uploadEventInfo(ConnectStatusActivity.this,
					netType, phoneNum, eventInfoModule);

			packageInfo = new LauncherAndRecommendAppModule();
			packageInfo.setAppName("add");
			packageInfoList.add(packageInfo);
			// The grid refresh is queued, and the recommended-app download preference is then
			// switched off, so the next createUI skips getRecommendApp.
			mHandler.sendEmptyMessage(MSG_LOAD_DATA);

			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("is_download_recommend_app");
			prefKeyValue.setValue(false);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication) getApplication()).updatePerferce(updateMap);
		} else {
			ToastUtil.showLongTip(this, getString(R.string.have_added));
		}
	}

	/**
	 * Requests text ad entries from the given host and converts the reply on success. On failure
	 * it reports the error and retries once on the backup host. Because the retry happens only
	 * when host equals the first literal, a failure on the backup host does not loop.
	 */
	@Override
	protected void retrieveBizInfo(final String host) {
		PushBizMessageHelper bizHelper = new PushBizMessageHelper(host);
		bizHelper.setCallback(new IPushBizMsgCallback() {
			@Override
			public void notifyEvent(ResponseHeader header,
					List<PushMarketingBizInfo> list) {
				try {
					// Only entries inside their start and end dates that carry the requested
					// resource code are kept. A date that fails to parse throws, and the outer
					// catch then drops the whole response.
					if (header != null && header.getCode() == 0) {
						List<BizInfoModule> newBizInfos = new ArrayList<BizInfoModule>();
						for (int i = 0; list != null && i < list.size(); i++) {
							PushMarketingBizInfo pushInfo = list.get(i);
							// 只保留有效期内的文字广告位资源
							if (System.currentTimeMillis() >= df.parse(
									pushInfo.getStartTime()).getTime()
									&& System.currentTimeMillis() <= df.parse(
											pushInfo.getEndTime()).getTime()
									&& "CP0230000003".equals(pushInfo
											.getResourceCode())) {
								BizInfoModule bizInfo = new BizInfoModule();
								List<AdAttributeModule> attributeList = pushInfo
										.getAdAttributeList();
								// Each attribute code fills one field. The image URL is taken only
								// from the attribute whose density matches imgType, so at most one
								// of those four codes applies on a given device.
								for (int j = 0; j < attributeList.size(); j++) {
									AdAttributeModule attr = attributeList.get(j);
									if ("CPC0002".equals(attr.getAttributeCode())) {
										bizInfo.setTitle(attr.getValue());
									} else if ("CPC0003".equals(attr.getAttributeCode())) {
										bizInfo.setMark(attr.getValue());
									} else if ("CPC0012".equals(attr.getAttributeCode())) {
										bizInfo.setHref_url(attr.getValue());
									} else if ("CPC0004".equals(attr.getAttributeCode())) {
										bizInfo.setDetail(attr.getValue());
									} else if ("CPC0013".equals(attr.getAttributeCode())) {
										bizInfo.setHref_detail(attr.getValue());
									} else if ("CPC0035".equals(attr.getAttributeCode())) {
										bizInfo.setImgTitle(attr.getValue());
									} else if ("CPC0036".equals(attr.getAttributeCode())) {
										bizInfo.setImgMark(attr.getValue());
									} else if ("CPC0037".equals(attr.getAttributeCode())) {
										bizInfo.setImgDetail(attr.getValue());
									} else if ("CPC0045".equals(attr.getAttributeCode())
											&& "ldpi".equals(imgType)) {
										bizInfo.setImgURL(attr.getValue());
									} else if ("CPC0046".equals(attr.getAttributeCode())
											&& "mdpi".equals(imgType)) {
										bizInfo.setImgURL(attr.getValue());
									} else if ("CPC0047".equals(attr.getAttributeCode())
											&& "hdpi".equals(imgType)) {
										bizInfo.setImgURL(attr.getValue());
									} else if ("CPC0048".equals(attr.getAttributeCode())
											&& "xhdpi".equals(imgType)) {
										bizInfo.setImgURL(attr.getValue());
									} else if ("CPC0049".equals(attr.getAttributeCode())) {
										bizInfo.setImgAndroid(attr.getValue());
									} else if ("CPC0001".equals(attr.getAttributeCode())) {
										bizInfo.setAdType(attr.getValue());
									}
								}
								bizInfo.setStartTime(pushInfo.getStartTime());
								bizInfo.setEndTime(pushInfo.getEndTime());
								bizInfo.setResouceid(pushInfo.getResouceid());
								bizInfo.setResourceCode(pushInfo.getResourceCode());
								bizInfo.setActivityCode(pushInfo.getActivityCode());
								bizInfo.setPopUpShow(false);
								newBizInfos.add(bizInfo);
							}
						}
						// The list is posted to the handler, with null when it is empty. On null,
						// the handler keeps the current ads but still persists them and rebuilds
						// the pager. One show-success event per kept entry ends with its ad type.
						if (mCMCCManager != null) {
							RunLogCat.i(ConnectStatusActivity.this.TAG, "更新推送消息 "
									+ newBizInfos.size());
							Message msg = new Message();
							msg.what = MSG_UPDATE_BIZEINFO;
							if (newBizInfos.size() > 0) {
								msg.obj = newBizInfos;
							} else {
								msg.obj = null;
							}
							mHandler.sendMessage(msg);

							List<EventInfoModule> eventInfoList = new ArrayList<EventInfoModule>();
							Iterator<BizInfoModule> it = newBizInfos.iterator();
							while (it.hasNext()) {
								BizInfoModule bizInfoModule = it.next();
								EventInfoModule eventInfoModule = new EventInfoModule();
								eventInfoModule.setEventId("-1");
								eventInfoModule.setInfId("adShowSuccess");
								eventInfoModule.setEventMessage(bizInfoModule
										.getResourceCode()
										+ ";"
										+ bizInfoModule.getActivityCode()
										+ ";"
										+ bizInfoModule.getResouceid()
										+ ";"
										+ bizInfoModule.getAdType());
								eventInfoList.add(eventInfoModule);
							}
							EventInfoModule.uploadEventInfo(
									ConnectStatusActivity.this, netType,
									phoneNum, eventInfoList);
							return;
						}
					} else {
						int code = -1;
						String errorMsg = null;
						if (header != null && header.getCode() != 0) {
							code = header.getCode();
							errorMsg = header.getErrorMessage();
						}

						EventInfoModule eventInfoModule = new EventInfoModule();
						mCMCCManager.getCmccState().getFreeBiz();
						eventInfoModule.setEventId("-1");
						eventInfoModule.setInfId("adShowFail");
						eventInfoModule.setEventMessage("CP0230000003" + ";"
								+ code + ";"
								+ (errorMsg == null ? "" : errorMsg));
						EventInfoModule.uploadEventInfo(
								ConnectStatusActivity.this, netType, phoneNum,
								eventInfoModule, PortalAuthenticator.getAcName(),
								PortalAuthenticator.getAcIp(), PortalAuthenticator.getUserIp());
						Utils.uploadHostError(ConnectStatusActivity.this, host,
								"pushMarketingBizInfo.service");
						// 主地址失败时改用备用地址重试
						if ("pushbiz-primary.example".equals(host)) {
							ConnectStatusActivity.this
									.retrieveBizInfo("pushbiz-backup.example");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			String lastUpdateTime = "";
			List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
			ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
			reqResource.resourceCode = "CP0230000003";
			reqResource.lastTime = lastUpdateTime;
			requestPushBizResouceList.add(reqResource);

			EventInfoModule eventInfoModule = new EventInfoModule();
			eventInfoModule.setEventId("-1");
			eventInfoModule.setInfId("adShowRequest");
			eventInfoModule.setEventMessage("CP0230000003");
			EventInfoModule.uploadEventInfo(this, netType, phoneNum,
					eventInfoModule);

			// When the current SSID has an organisation state entry, the request is marked as an
			// organisation request and carries that entry's phone number; otherwise it sends false
			// and an empty number.
			boolean isOrg = false;
			String orgPhoneNum = "";
			GovBusinessStatusModule orgStatus = (GovBusinessStatusModule) mCMCCManager
					.getOrgStateCache().get(netType);
			if (orgStatus != null) {
				isOrg = true;
				orgPhoneNum = orgStatus.getPhone_num();
			}
			bizHelper.getPushBizMessages(getApplicationContext(), "0",
					requestPushBizResouceList, mCMCCManager.getCmccState(),
					mCMCCManager.getMperferce(), netType, isOrg, orgPhoneNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the pager pages in a plain list. setViews replaces the whole list, and getItemPosition
	 * returns POSITION_NONE so ViewPager drops and recreates every page on notifyDataSetChanged
	 * rather than keeping stale ones.
	 */
	class BizPagerAdapter extends PagerAdapter {
		ArrayList<View> views = new ArrayList<View>();

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		public BizPagerAdapter() {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pages are inflated with a null root, so they have no parent until they are added
			// here and removed again in destroyItem.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Clears the pages and inflates the first page for viewFlag. Ad pages are appended only
		 * for the login and already-logged flags, so the roaming flag gives a single page. It also
		 * reassigns the activity's timer, traffic and surplus views, which timingUIUpdate then
		 * writes to.
		 */
		public void setViews(Context context, List<BizInfoModule> bizInfos,
				int viewFlag) {
			views.clear();
			if (viewFlag == CMCC_LOGIN_VIEW || viewFlag == ALREADY_LOGIN_VIEW
					|| viewFlag == ROAMING_LOGIN_VIEW) { // 第一个页面要么是已登录页面，要么是连接状态页面
				View view = LayoutInflater.from(context).inflate(
						R.layout.connect_layout, null);
				LinearLayout already_login_layout = (LinearLayout) view
						.findViewById(R.id.already_login_layout);
				LinearLayout conn_layout = (LinearLayout) view
						.findViewById(R.id.conn_layout);// 连接状态页
				LinearLayout roaming_info_layout = (LinearLayout) view
						.findViewById(R.id.roaming_info_layout);// 漫游

				if (viewFlag == CMCC_LOGIN_VIEW
						|| viewFlag == ROAMING_LOGIN_VIEW) {
					conn_layout.setVisibility(View.VISIBLE);
					already_login_layout.setVisibility(View.GONE);
					roaming_info_layout.setVisibility(View.GONE);
					mProgressLayout.setVisibility(View.VISIBLE);

					check_package_surplus = (TextView) view
							.findViewById(R.id.check_package_surplus);
					check_package_surplus.setVisibility(View.VISIBLE);

					timing = (TextView) view.findViewById(R.id.timing);
					timing.getPaint().setFakeBoldText(true);

					traffic_show = (TextView) view
							.findViewById(R.id.traffic_show);
					traffic_show.getPaint().setFakeBoldText(true);
					traffic_unit = (TextView) view
							.findViewById(R.id.traffic_unit);

					check_package_surplus.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);
					check_package_surplus.getPaint().setAntiAlias(true);

					check_package_surplus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mCMCCManager.mobclickAgentOnEvent(
									ConnectStatusActivity.this,
									"queryMyWLANBusiness", null);
							Intent intent = new Intent(
									ConnectStatusActivity.this,
									PackageSurplusActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							mCMCCManager.setNeedFrontGroundDetect(false);
						}
					});

					// The package-surplus link stays visible on the EAP SSID only when the saved
					// identity, with quotes removed, passes Utils.isMobileNO. It is always hidden
					// on the EDU SSID and on the roaming page.
					boolean isShowCmccAuto = false;
					if ("CMCC-AUTO".equals(netType)) {
						WifiConfiguration config = WLANUtils
								.getConfigBySsidAndSecurity(mWifiManager,
										"CMCC-AUTO",
										"EAP");
						if (config != null) {
							String identity = WLANUtils.getEAPIdentity(config);
							if (identity != null && identity.length() > 0
									&& Utils.isMobileNO(identity.replace("\"", ""))) {
								isShowCmccAuto = true;
							}
						}
					}
					if ("CMCC-EDU".equals(netType) || (!isShowCmccAuto && "CMCC-AUTO"
							.equals(netType))) {
						check_package_surplus.setVisibility(View.GONE);
					}

					// The roaming page hides the indicator and shows the current rate, formatted
					// with the parent activity, followed by a fixed day-definition note, both
					// rendered as HTML.
					if (viewFlag == ROAMING_LOGIN_VIEW) {
						mIndicator.setVisibility(View.GONE);
						roaming_info_layout.setVisibility(View.VISIBLE);

						check_package_surplus.setVisibility(View.GONE);

						TextView roaming_text1 = (TextView) view
								.findViewById(R.id.roaming_text1);
						roaming_text1
								.setText(Html.fromHtml(getString(R.string.rate_current)
										+ RoamingTools
												.formatRateShort(
														ConnectStatusActivity.this.getParent(),
														RoamingTools.getRoamingInfo(
																ConnectStatusActivity.this,
																netType))));

						TextView roaming_text2 = (TextView) view
								.findViewById(R.id.roaming_text2);
						roaming_text2.setText(Html
								.fromHtml(getString(R.string.rate_daydefine2)));
					}
				} else if (viewFlag == ALREADY_LOGIN_VIEW) {

					// Posted so that it runs after the current message, once this page has been
					// built and set.
					mHandler.post(new Runnable() {
						@Override
						public void run() {

							init360Data();

							if(mScrollView != null) {
								mScrollView.scrollTo(0, 0);
							}
						}
					});

					conn_layout.setVisibility(View.GONE);
					already_login_layout.setVisibility(View.VISIBLE);
					mProgressLayout.setVisibility(View.VISIBLE);

					TextView already_login_text = (TextView) view
							.findViewById(R.id.already_login_text);
					already_login_text
							.setText(getString(R.string.already_login_tips2)
									.replace("$ssid", netType));
				}
				views.add(view);

				// The arrows and indicator are shown only when there is at least one ad and the
				// device is not roaming. With no ads they are hidden, with the indicator set to
				// INVISIBLE so it keeps its space.
				if (viewFlag == CMCC_LOGIN_VIEW || viewFlag == ALREADY_LOGIN_VIEW) {
					if (bizInfos != null && bizInfos.size() > 0) {
						Iterator<BizInfoModule> it = bizInfos.iterator();
						while (it.hasNext()) {
							BizInfoModule bizInfoModule = it.next();
							views.add(createBizView(context, bizInfoModule));
						}
						if (!mCMCCManager.getCmccState().isRoaming()) {
							page_linear.setVisibility(View.VISIBLE);
							mIndicator.setVisibility(View.VISIBLE);
						}
					} else {
						page_linear.setVisibility(View.GONE);
						mIndicator.setVisibility(View.INVISIBLE);
					}
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Builds one ad page. Ad type "3" uses the image title and mark, type "2" leaves both
		 * blank, and any other type uses the text title and mark. Null values become "" before
		 * Html.fromHtml. The click listener captures pageIndex as it is at build time.
		 */
		private View createBizView(Context context, BizInfoModule bizInfoModule) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.biz_view, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView business_text = (TextView) view.findViewById(R.id.business_text);

			if (bizInfoModule != null) {
				String tempTitle = "";
				String mark = "";
				if ("3".equals(bizInfoModule.getAdType())) {
					mark = bizInfoModule.getImgMark();
					tempTitle = bizInfoModule.getImgTitle();
				} else if (!"2".equals(bizInfoModule.getAdType())) {
					mark = bizInfoModule.getMark();
					tempTitle = bizInfoModule.getTitle();
					if (bizInfoModule.getDetail() == null
							|| bizInfoModule.getDetail().equals("")) {
						if (bizInfoModule.getHref_detail() != null) {
							if (bizInfoModule.getHref_detail().length() > 0) {
							}
						}
					}
				}
				if (mark == null) {
					mark = "";
				}

				business_text.setText(Html.fromHtml(mark));
				if (tempTitle == null) {
					tempTitle = "";
				}
				title.setText(Html.fromHtml(tempTitle));

				BizClickListener listener = new BizClickListener(bizInfoModule,
						pageIndex);
				view.setOnClickListener(listener);
			}
			title.setVisibility(View.VISIBLE);
			return view;
		}

	}

	/**
	 * Handles a click on an ad page. It logs a summary chosen by ad type, then opens content: type
	 * "3" opens the ad dialog with image extras, type "2" opens nothing, and other types open
	 * either a web view or the text ad dialog. adInfoViewEvent runs in every case.
	 */
	class BizClickListener implements View.OnClickListener {
		private BizInfoModule mBizInfo;
		private int mindex;

		public BizClickListener(BizInfoModule biz, final int index) {
			this.mBizInfo = biz;
			this.mindex = index;
		}

		@Override
		public void onClick(View view) {
			HashMap<String, String> map = new HashMap<String, String>();
			if ("3".equals(mBizInfo.getAdType())) {
				map.put("bizSummary",
						mBizInfo.getImgMark() != null ? mBizInfo.getImgMark()
								: "");
			} else if ("2".equals(mBizInfo.getAdType())) {
				map.put("bizSummary", "");
			} else {
				map.put("bizSummary",
						mBizInfo.getMark() != null ? mBizInfo.getMark() : "");
			}
			mCMCCManager.mobclickAgentOnEvent(ConnectStatusActivity.this,
					"clickBizInfo", map);

			if ("3".equals(mBizInfo.getAdType())) {
				Intent it = new Intent(ConnectStatusActivity.this,
						AdDialogActivity.class);
				it.putExtra("adType", "3");
				it.putExtra("imgTitle", mBizInfo.getImgTitle());
				it.putExtra("imgMark", mBizInfo.getImgMark());
				it.putExtra("imgURL", mBizInfo.getImgURL());
				it.putExtra("url", mBizInfo.getHref_url());
				it.putExtra("imgAndroid", mBizInfo.getImgAndroid());
				it.putExtra("resouceid", mBizInfo.getResouceid());
				it.putExtra("resourceCode", mBizInfo.getResourceCode());
				it.putExtra("activityCode", mBizInfo.getActivityCode());
				it.putExtra("phoneNum", phoneNum);
				it.putExtra("netType", netType);
				startActivity(it);
				mCMCCManager.setNeedFrontGroundDetect(false);
			} else if (!"2".equals(mBizInfo.getAdType())) {
				// The web view is used only when there is no detail text and the link is non-empty
				// and not the word "null" in any case; otherwise the text dialog is started
				// through the parent with request code 1.
				if ((mBizInfo.getDetail() == null
						|| mBizInfo.getDetail().equals(""))
						&& (mBizInfo.getHref_url() != null && mBizInfo
								.getHref_url().length() > 0)
						&& !(mBizInfo.getHref_url().toLowerCase().equals("null"))) {
					Utils.startWebView(ConnectStatusActivity.this,
							mBizInfo.getHref_url());
				} else {

					Intent it = new Intent(ConnectStatusActivity.this,
							AdDialogActivity.class);
					it.putExtra("adType", "1");
					it.putExtra("title", mBizInfo.getTitle());
					it.putExtra("summary", mBizInfo.getMark());
					it.putExtra("content", mBizInfo.getDetail());
					it.putExtra("herfTitle", mBizInfo.getHref_detail());
					it.putExtra("url", mBizInfo.getHref_url());
					it.putExtra("resouceid", mBizInfo.getResouceid());
					it.putExtra("resourceCode", mBizInfo.getResourceCode());
					it.putExtra("activityCode", mBizInfo.getActivityCode());
					it.putExtra("phoneNum", phoneNum);
					it.putExtra("netType", netType);
					getParent().startActivityForResult(it, 1);
				}
				mCMCCManager.setNeedFrontGroundDetect(false);
			}
			adInfoViewEvent(mBizInfo);
		}
	}

	public int recLen = 0;

	/**
	 * Index of the current page, shared by the swipe listener, both arrows and the carousel
	 * message. It wraps within the current page count.
	 */
	private int pageIndex = 0;// 当前页面位置

	// 广告信息，文字展示
	private void setDefaultBiz() {
		String defaultText = mCMCCManager.getMperferce().last_bizinfo;
		if (Constant.CMCC_FREE.equals(netType)) {
			defaultText = mCMCCManager.getMperferce().last_bizinfo_free;
		}

		if (defaultText != null && defaultText.length() > 0) {
			List<BizInfoModule> defaultList = JsonUtil
					.jsonStrToBizInfoList(defaultText);
			if (bizInfos != null && defaultList != null && defaultList.size() > 0) {
				RunLogCat.i(TAG, "去掉非有效期内");
				List<BizInfoModule> removeList = new ArrayList<BizInfoModule>();
				for (int i = 0; i < defaultList.size(); i++) {
					BizInfoModule module = defaultList.get(i);
					if (Utils.isOutOfDate(module.getStartTime(), module.getEndTime(),
							"yyyy-MM-dd HH:mm:ss")) {
						removeList.add(module);
					}
				}
				for (int i = 0; i < removeList.size(); i++) {
					defaultList.remove(removeList.get(i));
				}
				if (defaultList.size() == 0) {
					return;
				}
				bizInfos.clear();
				bizInfos.addAll(defaultList);
				// Queuing an update without a list makes the handler write the pruned bizInfos
				// back to the cache, so expired entries are not restored next time.
				if (removeList.size() > 0) {
					mHandler.sendEmptyMessage(MSG_UPDATE_BIZEINFO);
				}
				mAdapter.setViews(this, bizInfos, viewFlag);
				mHandler.removeMessages(MSG_bizRunnable);
				mHandler.sendEmptyMessageDelayed(MSG_bizRunnable, 9000);
			}
		}
	}

	/**
	 * Downloaded grid icons keyed by their URL, so a cell that is bound again reuses the bitmap
	 * instead of starting another download. It is cleared in onDestroy.
	 */
	private Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();
	/**
	 * Icon download threads started by the grid adapter, kept so destoryRunning can interrupt and
	 * forget them.
	 */
	private List<Thread> loadImageRunnableList = new ArrayList<Thread>();
	/**
	 * Current ad entries behind the ad pages. It is replaced in place by the handler and
	 * setDefaultBiz, and set to null in onDestroy.
	 */
	private List<BizInfoModule> bizInfos = new ArrayList<BizInfoModule>();

	private static final int MSG_UPDATE_BIZEINFO = 1;

	private static final int MSG_bizRunnable = 2;

	private static final int MSG_LOAD_DATA = 3;

	private static final int MSG_CLICK_RECOMMEND_APP = 4;

	/**
	 * Created when the activity is constructed, so its messages run on the main thread. It
	 * serialises the ad update, carousel, grid load and recommended-app click messages. Background
	 * threads reach the UI only through this handler.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_BIZEINFO:
				try {
					// Without a list in obj, the current bizInfos is kept. It is still serialised
					// and saved, so this message doubles as a "persist current ads" request.
					if (msg.obj != null && bizInfos != null
							&& msg.obj instanceof List) {
						RunLogCat.i(ConnectStatusActivity.this.TAG, "获取到新的推送消息");
						bizInfos.clear();
						bizInfos.addAll((List<BizInfoModule>) msg.obj);
					}
					String bizinfosStr = JsonUtil.bizInfoListToJsonStr(bizInfos);
					RunLogCat.i(ConnectStatusActivity.this.TAG, "bizinfosStr="
							+ bizinfosStr);
					CMCCKeyValueList updateMap = new CMCCKeyValueList();
					CMCCEntity prefKeyValue = new CMCCEntity();
					if (Constant.CMCC_FREE.equals(netType)) {
						prefKeyValue.setKey("last_bizinfo_free");
					} else {
						prefKeyValue.setKey("last_bizinfo");
					}
					prefKeyValue.setValue(bizinfosStr);
					updateMap.getUpdateList().add(prefKeyValue);
					((CMCCApplication) getApplication()).updatePerferce(updateMap);
					// A fresh adapter is set so that ViewPager drops all old pages. The pager
					// jumps to page 0 and the carousel restarts after 8 s.
					if (bizInfos != null && bizInfos.size() > 0) {
						// A new adapter is installed instead of notifying the old one.
						mPager.removeAllViews();
						mAdapter = new BizPagerAdapter();
						mPager.setAdapter(mAdapter);
						mAdapter.setViews(ConnectStatusActivity.this, bizInfos,
								viewFlag);
						mAdapter.notifyDataSetChanged();
						mIndicator.setCurrentItem(0);
						mHandler.removeMessages(MSG_bizRunnable);
						mHandler.sendEmptyMessageDelayed(MSG_bizRunnable, 8000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_bizRunnable:
				// 自动轮播广告页
				if (mAdapter != null && mAdapter.getCount() > 0) {
					int count = mAdapter.getCount();
					pageIndex++;
					if (pageIndex >= count) {
						pageIndex = 0;
					}
					mIndicator.setCurrentItem(pageIndex);
					mHandler.removeMessages(MSG_bizRunnable);
					mHandler.sendEmptyMessageDelayed(MSG_bizRunnable, 8000);
				}
				break;
			case MSG_LOAD_DATA:
				// The grid adapter is created on first load. setListitem stores the same list
				// object, so removals made through the adapter also change the activity's
				// packageInfoList.
				if (gridViewAdapter == null) {
					gridViewAdapter = new GridViewAdapter(ConnectStatusActivity.this);
					appGridView.setAdapter(gridViewAdapter);
				}
				gridViewAdapter.setListitem(packageInfoList);
				Utils.writeLog(ConnectStatusActivity.this.TAG
						+ "  MSG_LOAD_DATA   packageInfoList  "
						+ packageInfoList.size());
				gridViewAdapter.notifyDataSetInvalidated();
				break;
			// arg1 selects the action (1 = installed, open it; 2 = not installed, offer a
			// download) and arg2 carries the 1-based grid position that is sent with the events.
			case MSG_CLICK_RECOMMEND_APP: {
				final LauncherAndRecommendAppModule packageInfo = (LauncherAndRecommendAppModule) msg.obj;
				int flag = msg.arg1;
				if (flag == 1) {// 已安装，直接打开
					// Tries the first launcher intent and falls back to the second; if both throw,
					// a toast reports that the app could not be opened. The appOpen event is
					// uploaded whether or not opening succeeded.
					try {
						RunLogCat.i("AllAppActivity", "调用了方法一打开");
						Intent intent = Utils.getLauncherIntent(pm,
								packageInfo.getPackageName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						try {
							RunLogCat.i("AllAppActivity", "调用了方法二打开");
							Intent intent = Utils.getLauncherIntent2(pm,
									packageInfo.getPackageName());
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e2) {
							ToastUtil.showLongTip(ConnectStatusActivity.this,
									"打开应用失败");
						}
					}
					EventInfoModule eventInfoModule = new EventInfoModule();
					eventInfoModule.setEventId("-1");
					eventInfoModule.setInfId("appOpen");
					eventInfoModule.setEventMessage(packageInfo.getResourceCode()
							+ ";" + packageInfo.getActivityCode() + ";"
							+ packageInfo.getResouceid() + ";"
							+ packageInfo.getAppName() + ";" + msg.arg2);
					EventInfoModule.uploadEventInfo(ConnectStatusActivity.this,
							netType, phoneNum, eventInfoModule);
				} else if (flag == 2) {// 未安装，提示下载
					final int position = msg.arg2;
					// The download dialog is shown on the parent activity. Only the OK button
					// acts: it opens the download URL in a web view and uploads an appInstall
					// event with the position.
					Utils.createDialogWithChoice(getParent(),
							packageInfo.getAppName(),
							packageInfo.getAppSummary(), false,
							getString(R.string.btn_download),
							getString(R.string.cancel),
							new OnButtonClickListener() {
								@Override
								public void onOKClicked() {
									Utils.startWebView(ConnectStatusActivity.this,
											packageInfo.getAppDownloadUrl());
									EventInfoModule eventInfoModule = new EventInfoModule();
									eventInfoModule.setEventId("-1");
									eventInfoModule.setInfId("appInstall");
									eventInfoModule.setEventMessage(packageInfo
											.getResourceCode()
											+ ";"
											+ packageInfo.getActivityCode()
											+ ";"
											+ packageInfo.getResouceid()
											+ ";"
											+ packageInfo.getAppName()
											+ ";" + position);
									EventInfoModule.uploadEventInfo(
											ConnectStatusActivity.this,
											netType, phoneNum, eventInfoModule);
								}

								@Override
								public void onCancelClicked() {
								}
							}).show();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void loginingUIUpdate() {
		conn_business_layout.setVisibility(View.GONE);
		page_linear.setVisibility(View.GONE);
		if (mAnimDrawable != null) {
			mAnimDrawable.start();
		}
		logining_linear.setVisibility(View.VISIBLE);
	}

	@Override
	protected void loginFailedUIUpdate() {
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
			mAnimDrawable.selectDrawable(0);
		}
	}

	/**
	 * Hides the loading area and shows the content. The arrows are left as they are, unlike in
	 * logoutEndAnimation.
	 */
	protected void loginEndAnimation() {
		logining_linear.setVisibility(View.GONE);
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
		}
		conn_business_layout.setVisibility(View.VISIBLE);
	}

	protected void logoutStartAnimation() {
		conn_business_layout.setVisibility(View.GONE);
		page_linear.setVisibility(View.GONE);
		if (mAnimDrawable != null) {
			mAnimDrawable.start();
		}
		logining_linear.setVisibility(View.VISIBLE);
	}

	/**
	 * Also restores the page arrows, but only when not roaming and at least one ad is present.
	 */
	protected void logoutEndAnimation() {
		logining_linear.setVisibility(View.GONE);
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
		}
		conn_business_layout.setVisibility(View.VISIBLE);
		if (!mCMCCManager.getCmccState().isRoaming() && bizInfos != null
				&& bizInfos.size() > 0) {
			page_linear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void logoutUIUpdate() {
		disconnectBtn.setEnabled(false);
		disconnectBtn.setTextColor(getResources().getColor(
				R.color.dis_do_not_click));
		logining_linear.setVisibility(View.VISIBLE);
		conn_business_layout.setVisibility(View.GONE);
		page_linear.setVisibility(View.GONE);
		loading_text.setText(getString(R.string.logouting));

		text_topbar.setText(getString(R.string.logouting2).replace("$ssid",
				netType));
		logoutStartAnimation();
	}

	@Override
	public void updateDisplay() {
		logining_linear.setVisibility(View.GONE);

		if (loginState == 0) {
			logining_linear.setVisibility(View.VISIBLE);
			conn_business_layout.setVisibility(View.GONE);
			page_linear.setVisibility(View.GONE);
			loading_text.setText(getString(R.string.error_login_failed));
			text_topbar.setText(getString(R.string.error_login_failed));
			disconnectBtn.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
		} else if (loginState == 1) {
			loading_text.setVisibility(View.GONE);
			conn_business_layout.setVisibility(View.VISIBLE);

			disconnectBtn.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
			disconnectBtn.setEnabled(true);
			disconnectBtn.setTextColor(getResources().getColor(R.color.white));
			if (bizInfos != null && bizInfos.size() > 0) {
				mAdapter.setViews(this, bizInfos, viewFlag);
			}

			text_topbar.setText(getString(R.string.cmcc_conn).replace("$ssid",
					netType));

			mHandler.removeMessages(MSG_bizRunnable);
			mHandler.sendEmptyMessageDelayed(MSG_bizRunnable, 8000);
		} else {
			if (mCMCCManager.getCmccState().getmConnState()
					.isConnected(this, netType)) {
				text_topbar.setText(getString(R.string.cmcc_conn).replace(
						"$ssid", netType));
				disconnectBtn.setVisibility(View.VISIBLE);
				findViewById(R.id.top_line).setVisibility(View.VISIBLE);
				disconnectBtn.setEnabled(true);
				disconnectBtn.setTextColor(getResources().getColor(
						R.color.white));
				conn_business_layout.setVisibility(View.VISIBLE);
				if (!mCMCCManager.getCmccState().isRoaming() && bizInfos != null
						&& bizInfos.size() > 0) {
					page_linear.setVisibility(View.VISIBLE);
				}
			} else {
				text_topbar.setText(getString(R.string.cmcc_disconnect)
						.replace("$ssid", netType));
				mProgressLayout.setVisibility(View.GONE);
				disconnectBtn.setVisibility(View.GONE);
				findViewById(R.id.top_line).setVisibility(View.GONE);
				logoutEndAnimation();
				destoryRunning();
				if (isExit) {
					MainActivity ma = (MainActivity) getParent().getParent();
					ma.exitApp(mCMCCManager.getMperferce().pref_exit_close_wlan);
				}
			}
		}
	}

	@Override
	protected void logoutSuccessToast(String securityString) {
		long currentConnTime = mCMCCManager.getCmccState().getLoginedTime();
		String currentConnTimeTip = Utils.dateFormat2(currentConnTime);
		String currentConnTraffic = "0";
		if (netMeter != null) {
			currentConnTraffic = NetMeterModule.formatSize(
					netMeter.getDeltaTotal()).replace(" ", "");
		}
		ToastUtil.showLongTip(
				ConnectStatusActivity.this,
				"您在" + currentConnTimeTip + "内共使用了"
						+ currentConnTraffic);
		destoryRunning();
		WLANActivityGroup nag = (WLANActivityGroup) getParent();
		nag.switchActivity("ap", false, null);
		nag.statusPageBackToExpandOne(netType, loginMode, securityString);
	}

	@Override
	protected void actionForReceiveConfig() {
	}

	@Override
	protected void saveADDisplayEvent() {
		List<RecommendAppInfoModule> appList = null;
		appList = CMCCProviderHelper.queryRecommendAppInfo(resolver,
				ConnectStatusActivity.this, netType, false);
		List<EventInfoModule> adDisplayEventList = new ArrayList<EventInfoModule>();
		if (appList != null && appList.size() > 0) {
			for (int i = 0; i < appList.size(); i++) {
				RecommendAppInfoModule module = appList.get(i);
				EventInfoModule eventInfoModule = new EventInfoModule();
				eventInfoModule.setEventId("-1");
				eventInfoModule.setInfId("adDisplay");
				eventInfoModule.setEventMessage(module.getResourceCode() + ";"
						+ module.getActivityCode() + ";"
						+ module.getResouceid() + ";");
				adDisplayEventList.add(eventInfoModule);
			}
		}
		if (bizInfos != null && bizInfos.size() > 0) {
			Iterator<BizInfoModule> it = bizInfos.iterator();
			while (it.hasNext()) {
				BizInfoModule bizInfoModule = it.next();
				EventInfoModule eventInfoModule = new EventInfoModule();
				eventInfoModule.setEventId("-1");
				eventInfoModule.setInfId("adDisplay");
				eventInfoModule.setEventMessage(bizInfoModule.getResourceCode()
						+ ";" + bizInfoModule.getActivityCode() + ";"
						+ bizInfoModule.getResouceid() + ";"
						+ bizInfoModule.getAdType());
				adDisplayEventList.add(eventInfoModule);
			}
		}
		if (adDisplayEventList.size() > 0) {
			EventInfoModule.uploadEventInfo(this, netType, phoneNum,
					adDisplayEventList);
		}
	}

	@Override
	public String getCurrentPhoneNum() {
		return this.phoneNum;
	}

	private TextView loading_text;

	private GridView appGridView;

	/**
	 * Grid model built by RecommendAppUIUpdate: recommended apps first, then launcher shortcuts,
	 * then the add tile, which is always last. The grid adapter holds this same list object.
	 */
	List<LauncherAndRecommendAppModule> packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();

	/**
	 * Grid adapter over the shared app list. A long press switches every cell into delete mode,
	 * where clicks on icons do nothing and each cell shows a delete button. Deleting asks for
	 * confirmation and then updates the list and its stored record.
	 */
	class GridViewAdapter extends BaseAdapter {

		private Context context;
		List<LauncherAndRecommendAppModule> packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();

		public GridViewAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Keeps the reference rather than a copy, so the adapter and the activity edit one list.
		 */
		public void setListitem(
				List<LauncherAndRecommendAppModule> packageInfoList) {
			this.packageInfoList = packageInfoList;
			Utils.writeLog(ConnectStatusActivity.this.TAG+"    GridViewAdapter  setListitem   packageInfoList  "+packageInfoList.size());
			this.notifyDataSetChanged();
		}

    /**
     * Delete mode. It is set by a long press and cleared by the back key or by tapping the add
     * tile.
     */
    public boolean isShowDeleteBtn = false;

    public boolean isShowDeleteBtn() {
      return isShowDeleteBtn;
    }

    public void setShowDeleteBtn(boolean isShowDeleteBtn) {
      this.isShowDeleteBtn = isShowDeleteBtn;
      notifyDataSetChanged();
    }

		@Override
		public int getCount() {
			return packageInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return packageInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final LauncherAndRecommendAppModule packageInfo = packageInfoList
					.get(position);
			if (convertView == null) {
				LayoutInflater linf = LayoutInflater.from(context);
				convertView = linf.inflate(R.layout.app_gridview_item, null);
			}
			View v = convertView;

			ImageView btn_delete = (ImageView) v.findViewById(R.id.btn_delete);

			final ImageView app_icon = (ImageView) v.findViewById(R.id.app_icon);

			TextView app_name = (TextView) v.findViewById(R.id.app_name);
			app_icon.setVisibility(View.VISIBLE);

			// Icon side is the screen width minus the value of Utils.dip2px for 40, divided by 11
			// and doubled. For example, if dip2px returns 120 on a 1080-pixel-wide screen, (1080 -
			// 120) / 11 = 87 by integer division, and twice that is 174 pixels square.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int windowW = dm.widthPixels;
			int lineCount = 11;
      final int spacing = 40;
      int imgLayoutW = (windowW - Utils.dip2px( context, spacing))
          / lineCount * 2;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					imgLayoutW, imgLayoutW);
			app_icon.setLayoutParams(layoutParams);

			// Reset first because convertView may be a recycled cell that still shows another
			// app's icon.
			app_icon.setImageResource(R.drawable.empty);

			String name;
			// Cells are keyed by name, falling back to the package name when there is none. The
			// add tile is recognised by the name "add".
			if (packageInfo.getAppName() != null) {
				name = packageInfo.getAppName();
			} else {
				name = packageInfo.getPackageName();
			}

			if (name.equals("add") || name.equals("placeholder")) {
				if (name.equals("add")) {
					app_icon.setImageResource(R.drawable.btn_add_app);
					// The full app list is opened through the parent with request code 2, which
					// onActivityResult expects. Delete mode is turned off when this happens.
					app_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									ConnectStatusActivity.this,
									AllAppActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							getParent().startActivityForResult(intent,
									2);
							setShowDeleteBtn(false);
						}
					});
					app_icon.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return false;
						}
					});

					btn_delete.setVisibility(View.INVISIBLE);

					app_name.setVisibility(View.GONE);
				}
			} else {
				// Launcher entries use the icon filled from the package manager. Recommended
				// entries use the local icon file if it exists, then a cached bitmap, and
				// otherwise start a download thread. The download stores the result in iconMap and
				// sets the bitmap from the main thread.
				if ("app_launcher".equals(packageInfo.getType())) {
					Drawable drawable = packageInfo.getIcon();
					if (drawable != null) {
						app_icon.setImageDrawable(drawable);
					} else {
						app_icon.setImageResource(R.drawable.empty);
					}
				} else {
					if (Utils.isFileExist(packageInfo.getLocalIconUrl())) {
						app_icon.setImageURI(Uri.parse(packageInfo
								.getLocalIconUrl()));
					} else {
						app_icon.setImageResource(R.drawable.app_empty);

						final String imageUrl = packageInfo.getAppIconUrl();
						if (imageUrl != null && imageUrl.length() > 0) {
							if (iconMap.get(imageUrl) != null) {
								app_icon.setImageBitmap(iconMap.get(imageUrl));
							} else {
								Thread loadImageRunnable = new Thread(
										new ImageDownloadTask(
												imageUrl,
												new ImageDownloadTask.ImageDownloadCallback() {
													@Override
													public void onLoadFailed(
															String url) {
													}

													@Override
													public void onLoadSuccess(
															String url,
															final Bitmap bitmap) {
														iconMap.put(imageUrl,
																bitmap);
														mHandler.post(new Runnable() {
															@Override
															public void run() {
																app_icon.setImageBitmap(bitmap);
															}
														});
													}
												}));
								loadImageRunnable.start();
								// The thread is recorded so that destoryRunning can interrupt it
								// when the page is left or destroyed.
								loadImageRunnableList.add(loadImageRunnable);
							}
						}else{
							app_icon.setImageResource(R.drawable.empty);
						}
					}
				}

				// The name is set but then hidden, so only icons are shown.
				app_name.setText(name);
				app_name.setVisibility(View.GONE);

				app_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isShowDeleteBtn) {

						} else {
							if ("app_launcher".equals(packageInfo.getType())) {
								try {
									RunLogCat.i("AllAppActivity",
											"调用了方法一打开");
									Intent intent = Utils.getLauncherIntent(pm,
											packageInfo.getPackageName());
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} catch (Exception e) {
									try {
										RunLogCat.i("AllAppActivity",
												"调用了方法二打开");
										Intent intent = Utils.getLauncherIntent2(
												pm, packageInfo
														.getPackageName());
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} catch (Exception e2) {
										ToastUtil.showLongTip(
												ConnectStatusActivity.this,
												"打开应用失败");
									}
								}
							} else if ("app_recommend".equals(packageInfo.getType())) {
								// Tapping any recommended app switches off the download
								// preference, so getRecommendApp stops fetching on later visits.
								CMCCKeyValueList updateMap = new CMCCKeyValueList();
								CMCCEntity prefKeyValue = new CMCCEntity();
								prefKeyValue.setKey("is_download_recommend_app");
								prefKeyValue.setValue(false);
								updateMap.getUpdateList().add(prefKeyValue);
								((CMCCApplication) getApplication()).updatePerferce(updateMap);

								if (!packageInfo.isApkInstalled()) {
									// Offering a download for an app that is not installed is
									// refused while a login is running. Installed apps open at
									// once. Both cases pass position + 1 as a 1-based index.
									if (isLoging) {
										ToastUtil.showLongTip(
												ConnectStatusActivity.this,
												"正在登录中，请稍候...");
									} else {
										mHandler.sendMessage(mHandler.obtainMessage(MSG_CLICK_RECOMMEND_APP, 2,
												position + 1, packageInfo));
									}
								} else {
									mHandler.sendMessage(mHandler.obtainMessage(MSG_CLICK_RECOMMEND_APP, 1,
											position + 1, packageInfo));
								}
							}
						}

					}
				});
				// Returning false leaves the long press unconsumed, so the click that follows
				// still fires. Because delete mode is already on by then, that click does nothing.
				app_icon.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						isShowDeleteBtn = true;
						GridViewAdapter.this.notifyDataSetChanged();
						return false;
					}
				});

        if (isShowDeleteBtn) {
          btn_delete.setVisibility(View.VISIBLE);
          // Deleting a launcher shortcut removes it from the list and rewrites the stored launcher
          // preference from the launcher entries that remain.
          if ("app_launcher".equals(packageInfo.getType())) {
            btn_delete
                .setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    Utils.createDialogWithChoice(
                        getParent(),
                        getString(R.string.delete_app_launcher_title),
                        getString(
                            R.string.delete_app_launcher_confirm)
                            .replace(
                                "$appName",
                                packageInfo.getAppName() != null ? packageInfo
                                    .getAppName()
                                    : packageInfo
                                    .getPackageName()),
                        false,
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new OnButtonClickListener() {
                          @Override
                          public void onOKClicked() {
                            packageInfoList
                                .remove(packageInfo);
                            updateAppLauncher(packageInfoList);
                            notifyDataSetChanged();
                          }

                          @Override
                          public void onCancelClicked() {
                          }
                        }).show();
                  }
                });
          } else {
            // For recommended apps, binding a cell in delete mode also switches off the download
            // preference. This happens each time such a cell is drawn, not only when it is
            // deleted.
            CMCCKeyValueList updateMap = new CMCCKeyValueList();
            CMCCEntity prefKeyValue = new CMCCEntity();
            prefKeyValue
                .setKey("is_download_recommend_app");
            prefKeyValue.setValue(false);
            updateMap.getUpdateList()
                .add(prefKeyValue);
            ((CMCCApplication) getApplication())
                .updatePerferce(updateMap);

            btn_delete
                .setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    Utils.createDialogWithChoice(
                        getParent(),
                        getString(R.string.delete_recommend_app_title),
                        getString(
                            R.string.delete_recommend_app_confirm)
                            .replace(
                                "$appName",
                                packageInfo.getAppName() != null ? packageInfo
                                    .getAppName()
                                    : packageInfo
                                    .getPackageName()),
                        false,
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new OnButtonClickListener() {
                          @Override
                          public void onOKClicked() {
                            // Removes the entry from the shared list and from the provider, so the
                            // next rebuild does not show it again.
                            packageInfoList
                                .remove(packageInfo);
                            deleteRecommendApp(packageInfo);
                            notifyDataSetChanged();
                          }

                          @Override
                          public void onCancelClicked() {
                          }
                        }).show();
                  }
                });

          }
        } else {
          btn_delete.setVisibility(View.GONE);
        }
			}

			return v;
		}
	}
}
