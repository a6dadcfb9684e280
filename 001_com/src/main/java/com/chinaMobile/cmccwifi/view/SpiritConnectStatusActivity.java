/*
 * Drives the status screen shown after a Wi-Fi network is joined: login and logout progress,
 * online time and traffic, a market-information ad list, a recommended-app list, and score,
 * speed-test and turntable buttons. It extends ConnectStatusControler and overrides the UI hooks
 * that class declares, while initViews picks connectState (1, 2 or 3) from the joined SSID and
 * roaming state, and updateLayoutByState and refreshMarketInfoState turn that value into visible
 * layouts. Market info flows from loadPortalPage's callback into bizInfoList and then through
 * uiHandler message 1, which stores it as JSON in preferences and refreshes the views. Recommended
 * apps flow from clearLoginUi's request thread into onDisconnected, which reads the content
 * provider on another thread and hands a fresh list to uiHandler message 3 for ListViewAdapter.
 * Background threads are kept in fields so that interruptWorkerThreads can stop them on logout and
 * on destroy.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.AdAdapter;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.SpeedActivity;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.business.PushMarketingBizRequester;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.business.RecommendIconCache;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.callback.MarketingListener;
import com.chinamobile.cmccwifi.callback.ShareRecordListener;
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
import com.chinamobile.cmccwifi.datamodule.ReturnScoreDetail;
import com.chinamobile.cmccwifi.datamodule.ScoreDetail;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.PreferenceUtils;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields used here but not declared in this class, such as ssid, phoneNum, loginState, loginMode,
 * security, isLoggingIn, isOperating, isExitPending, netMeterModule, wifiManager and imgType, come
 * from the ConnectStatusControler hierarchy. Each View field stays null until initViews or
 * updateLayoutByState looks it up.
 */
public class SpiritConnectStatusActivity  extends ConnectStatusControler implements View.OnClickListener {

    /**
     * Assigned in initViews from the application object. onResume, refreshMarketInfoState and the
     * click handlers use it without a null check, so they depend on initViews having already run.
     */
    private  CMCCManager cmccManager ;//登陆管理

    private  Button disconnectButton;

    /**
     * Looked up only in updateLayoutByState for states 1 and 3, together with flowValueText and
     * flowUnitText. Until that happens, updateTimeDisplay returns early and shows nothing.
     */
    private  TextView timingText;//在线时长

    private  TextView flowValueText;//流量数据

    private  TextView flowUnitText;//流量数据单位

    private  ImageView reconnectIcon;//重连标识

    private  TextView titleText;//窗口标题

    private LinearLayout alreadyLoginLayout;

    private  LinearLayout connLayout;//top平层的简要

    private  LinearLayout loginingLayout;//正在登录加载的LinearLayout

    private  LinearLayout connBusinessLayout;//已经连接上的信息装载布局


    private  LinearLayout roamingInfoLayout;//漫游时的信息车装布局

    // 连接过程中loading动画

     private  AnimationDrawable loadingDrawable;

    private  TextView loadingText;//登录中的text

   /**
    * Cached in initViews and read by onDisconnected's worker thread and by afterLoginSuccess for
    * provider queries.
    */
   private   ContentResolver contentResolver;

    private  Button luckyTurntableButton;//转盘按钮

    private  Button getScoreButton;//领取积分按钮

    private  ListViewAdapter listViewAdapter;

    private  String logTag = "SpiritConnectStatusActivity";

    private  AdAdapter marketInfoAdapter;// 市场信息切面

    private  ExpandableHeightListView appListView ;

    private  Thread bizPushThread ;//推送消息的线程

    private  Thread recommendAppThread;//推荐应用的线程

    private  long lastDisconnectTouchTime = 0;//上次点击断开按钮的时间

    /**
     * Keyed by the remote icon URL. ListViewAdapter fills it from download threads and reads it on
     * the UI thread. onDestroy empties it but leaves the map in place.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();//下载图标的缓存

    /**
     * Each icon download thread started by ListViewAdapter.getView is added here so
     * interruptWorkerThreads can interrupt it and then clear the list.
     */
    private List<Thread> iconLoadThreads = new ArrayList<>();//下载图片的线程

    private  TextView marketInfoSwitchButton;//市场信息按钮以及它的背景

    /**
     * Layout selector read by updateLayoutByState and refreshMarketInfoState. 1 and 3 show the
     * time-and-traffic layout, 3 adds the roaming rate lines, and 2 shows the already-logged-in
     * text. initViews and resetLoginState set it.
     */
    private int connectState = 1;

    /**
     * Shared by the market-info adapter, which receives this same list in initViews and
     * showFreePhonePwdDialog. Updates therefore clear and refill it in place instead of replacing
     * it. onDestroy sets it to null, which is why several readers check for null.
     */
    private List<BizInfoModule> bizInfoList = new ArrayList<BizInfoModule>();
    private final int TREASURE_UI = 0;
    private  View timeAndFlowLayout;

    Animation progressAnimation;

    /**
     * Stops the traffic-limit notification and disconnect from firing more than once for this
     * activity instance.
     */
    private boolean remindFlowLimitShown = false;//流量提醒是否已弹出

    /**
     * Set to true after the first market-info request, from onResume or from loadPortalPage
     * itself. While it is true, onResume does not request again.
     */
    private boolean wlanLoginAttempted = false;//是否已拉取推送消息

    private boolean recommendLoaded = false;//是否已加载推荐应用

    /**
     * Created with the no-argument constructor as an instance field, so it is bound to the looper
     * of the thread that builds the activity. Worker threads post here to reach the UI. Handled
     * what values: 1 market info, 3 bind recommended apps, 4 open or install an app, 6 score
     * result.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            // 更新市场信息
            case 1:
                // Message 1: a List in obj replaces bizInfoList. A null obj (sendEmptyMessage)
                // keeps the current list but still saves it again and refreshes the views. Any
                // exception in this block is printed and the message is dropped.
                try {
                    if (msg.obj != null && bizInfoList != null && msg.obj instanceof List) {
                        LogUtil2.logInfo(logTag, "获取到新的推送消息");
                        bizInfoList.clear();
                        bizInfoList.addAll((List<BizInfoModule>) msg.obj);
                    }
                    // The whole current list is serialized, so an empty list is also written and
                    // overwrites earlier saved info for this key.
                    String bizInfosStr = JsonUtils.toJson(bizInfoList);

                    LogUtil2.logInfo(logTag, "bizInfosStr=" + bizInfosStr);

                    CMCCKeyValueList keyValueList = new CMCCKeyValueList();

                    CMCCEntity cmccEntity = new CMCCEntity();
                    // The free SSID and all other SSIDs keep separate saved lists.
                    // loadLocalBizInfo reads the matching one back.
                    if (Constant.freeSsid.equals(ssid)) {
                        cmccEntity.setKey("last_bizinfo_free");
                    } else {
                        cmccEntity.setKey("last_bizinfo");
                    }
                    cmccEntity.setValue(bizInfosStr);
                    keyValueList.getUpdateList().add(cmccEntity);
                    CMCCApplication cmccApplication = (CMCCApplication) getApplication();
                    cmccApplication.syncPerferce(keyValueList);



                    // The layouts are refreshed only when the list is non-empty, so a message that
                    // empties the list saves that result but leaves the screen as it was.
                    if (bizInfoList != null && bizInfoList.size() > 0) {
                        //无网漫游时要在连接状态Activity显示信息条
                        updateLayoutByState(SpiritConnectStatusActivity.this, bizInfoList, connectState);
                        //用户设定了不显示市场信息
                        refreshMarketInfoState(connectState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

                // 加载推荐应用列表
                case 3:
                    // Message 3: the adapter is created on first use and bound to appListView.
                    // Later messages only swap its items for the recommendAppList that
                    // onDisconnected has just assigned.
                    if(listViewAdapter==null){

                        listViewAdapter=new ListViewAdapter(SpiritConnectStatusActivity.this,uiHandler);
                        appListView.setAdapter(listViewAdapter);
                        appListView.setExpanded(true);
                    }
                    listViewAdapter.setItems(recommendAppList);
                    CmccWifiUtils.logMessage(logTag+"  MSG_LOAD_DATA   packageInfoList  "+recommendAppList.size());
                    break;
                // 打开或安装推荐应用
                case 4:
                    // Message 4 from ListViewAdapter: obj is the app module, arg1 chooses the
                    // action (1 open installed app, 2 open the download page) and arg2 is the
                    // 1-based row position used in the event text.
                    LauncherAndRecommendAppModule packageInfo = (LauncherAndRecommendAppModule) msg.obj;
                    int startOpenAppWay = msg.arg1;
                    int startAppPosition = msg.arg2;
                    if(startOpenAppWay==1){
                        try {
                            LogUtil2.logInfo("AllAppActivity","调用了方法一打开");
                           // Two launch attempts: first getLaunchIntent, then getMainLaunchIntent
                           // if the first one throws. If both fail, a toast is shown. In every
                           // case the appOpen event below is still uploaded.
                           Intent startIntent = CmccWifiUtils.getLaunchIntent(packageManager, packageInfo.getPackageName());
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           startActivity(startIntent);


                        }  catch (Exception e) {
                            try {
                                LogUtil2.logInfo("AllAppActivity","调用了方法二打开");
                                Intent startIntent = CmccWifiUtils.getMainLaunchIntent(packageManager,packageInfo.getPackageName());
                                assert startIntent!=null;
                                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(startIntent);

                            }  catch (Exception e2) {
                                ToastUtil.showLongTip(SpiritConnectStatusActivity.this,"打开应用失败");
                            }

                        }

                        EventInfoModule appOpenEvent = new EventInfoModule();
                        appOpenEvent.setEventId("-1");
                        appOpenEvent.setInfId("appOpen");
                        // Event text is resourceCode;activityCode;resouceid;appName;position. For
                        // example, row 0 of the list gives a trailing position of 1.
                        String appOpenMessage = packageInfo.getResourceCode() + ";" + packageInfo.getActivityCode()+ ";"+packageInfo.getResouceid() + ";" + packageInfo.getAppName()+";"+startAppPosition;
                        appOpenEvent.setEventMessage(appOpenMessage);
                        EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, ssid, phoneNum, appOpenEvent);
                    }else if(startOpenAppWay==2){

                        // arg2 is read again here, so position and startAppPosition hold the same
                        // value. The download URL opens in the app's web view, and an appInstall
                        // event in the same format is uploaded.
                        int position = msg.arg2;
                        CmccWifiUtils.openWebviewActivity(SpiritConnectStatusActivity.this,packageInfo.getAppDownloadUrl());

                        EventInfoModule eventInfo = new EventInfoModule();
                        eventInfo.setEventId("-1");
                        eventInfo.setInfId("appInstall");
                        String eventMessage = packageInfo.getResourceCode() + ";" + packageInfo.getActivityCode() + ";"+packageInfo.getResouceid()+ ";" + packageInfo.getAppName()+";"+position;
                       eventInfo.setEventMessage(eventMessage);
                        EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, ssid, phoneNum, eventInfo);
                    }

                    break;

                // 领取积分结果
                case 6:
                    // Message 6 from the score-reward listener. Only a ReturnScoreDetail is shown.
                    // Its server error message is the toast text, whether the request succeeded or
                    // failed.
                    if (msg.obj != null && msg.obj instanceof ReturnScoreDetail) {
                        ReturnScoreDetail res = (ReturnScoreDetail) msg.obj;
                        ToastUtil.showShortTip(SpiritConnectStatusActivity.this, res.root.responseHeader.errorMessage);
                    }
                    break;

            }
        }
    };
    private long lastTurntableClickTime;
    /**
     * Replaced as a whole on the UI thread by onDisconnected, never changed in place, and read by
     * message 3.
     */
    List<LauncherAndRecommendAppModule> recommendAppList = new ArrayList<>();

    /**
     * Called by the base class with the formatted online time. While logged in (isLogoutTime
     * false) it shows live traffic from netMeterModule.end(). At logout time it shows the session
     * delta and checks the traffic-limit reminder.
     */
    @Override
    protected void updateTimeDisplay(String timeStr, boolean isLogoutTime, boolean skipFlowStats) {
        LogUtil2.logInfo(logTag, "timeStr:" + timeStr);
        // These views exist only after updateLayoutByState ran with state 1 or 3. In state 2 they
        // may still be null, and the method then does nothing.
        if(timingText == null || flowValueText == null|| flowUnitText == null){
            return;
        }
        timingText.setText(timeStr);
        String total;
        if (null != netMeterModule && !isLogoutTime) {
            // formatSize is expected to return a value and a unit separated by one space, for
            // example "12.3 MB" gives "12.3" in the value view and "MB" in the unit view. Output
            // without a space would throw on index 1.
            String[] strArray = NetMeterModule.formatSize(netMeterModule.end()).split(" ");
            flowValueText.setText(strArray[0]);
            flowUnitText.setText(strArray[1]);
            return;
        }
        if (null != netMeterModule) {
            // skipFlowStats lets the caller show the stored delta without taking a new meter
            // reading first.
            if (!skipFlowStats) {
                netMeterModule.update();
            }
            total = NetMeterModule.formatSize(netMeterModule.getDeltaTotal());
            String[] flowStr = total.split(" ");
            flowValueText.setText(flowStr[0]);
            flowUnitText.setText(flowStr[1]);
            // 检查是否需要提醒流量限制
            if (cmccManager.getMperferce().is_remind_flow_limit_on && !remindFlowLimitShown) {
                // Worked example: a limit of 100 with 104,857,600 bytes used gives 100.0 MB, and
                // 100 <= 100 fires the reminder. A limit of 0 or less turns the check off.
                double flowMega = bytesToMegabytes(netMeterModule.getDeltaTotal());
                if (cmccManager.getMperferce().remind_flow_limit_mb > 0 && cmccManager.getMperferce().remind_flow_limit_mb <= flowMega) {
                    // Posted to uiHandler so that the notification, the flag update and
                    // disconnectWifi run on the handler's thread.
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // 抛出Notification
                            Intent i = new Intent(SpiritConnectStatusActivity.this, ForegroundActivity.class);
                            PendingIntent pi = PendingIntent.getActivity(SpiritConnectStatusActivity.this, 0, i,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationHelper.postNotificationToId(SpiritConnectStatusActivity.this,
                                    getText(R.string.remind_flow_reach_tips), getText(R.string.remind_flow_limit), pi,
                                    R.drawable.status_bar_switch_apps_wifi_problem_big,
                                    R.drawable.status_bar_switch_apps_wifi_problem, Notification.FLAG_AUTO_CANCEL, true,
                                    false, 12);
                            // After the reminder is posted, the connected-state notification and
                            // the local notification are cancelled before the Wi-Fi is
                            // disconnected.
                            NotificationHelper.cancelNotification(SpiritConnectStatusActivity.this,
                                    R.drawable.status_bar_switch_apps_wifi_on);
                            // 本地Notification消失
                            NotificationHelper.cancelNotification(SpiritConnectStatusActivity.this,
                                    R.drawable.safety_small_icon);
                            remindFlowLimitShown = true;
                            disconnectWifi(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Switches to state 3, the time-and-traffic layout with roaming rate lines, and reapplies the
     * market-info switch.
     */
    @Override
    protected void resetLoginState() {//重置

        connectState = 3;
        updateLayoutByState(this, null, connectState);
        refreshMarketInfoState(connectState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // imgType is read later by loadPortalPage to pick the one density-specific image URL
        // (ldpi, mdpi, hdpi or xhdpi) for each ad.
        LogUtil2.logInfo(logTag, "onCreate()");
        //读取密度文件
        imgType = CmccWifiUtils.getDensityFolder(this);
    }

    @Override
    protected void onDestroy() {
        LogUtil2.logInfo(logTag, "onDestroy");
        super.onDestroy();

        uiHandler.removeMessages(2);
        // After this, bizInfoList is null. The handler's message 1 and loadPortalPage's callback
        // test for null, so late network results skip the list update instead of filling a dead
        // screen.
        if (bizInfoList != null) {
            bizInfoList.clear();
            bizInfoList = null;
        }

        interruptWorkerThreads();

        if (loadingDrawable != null) {
            loadingDrawable.stop();
            loadingDrawable = null;
        }

        if (bitmapCache != null && bitmapCache.size() > 0) {
            bitmapCache.clear();
        }

    }

    @Override
    protected void onResume() {//恢复视图
        super.onResume();
        CMCCApplication.debugEnabled = false;
        LogUtil2.logInfo(logTag, "onResume()");

        //CMCC-WEB下保持登录时显示重连图标，否则隐藏
        if ("CMCC-WEB".equals(ssid)) {
            // The reconnect icon is shown only for the SSID literal tested above and only when
            // keep-login is on in preferences. For any other SSID it is hidden.
            if (cmccManager != null && cmccManager.getMperferce().is_keep_login) {
                reconnectIcon.setVisibility(View.VISIBLE);
            } else {
                reconnectIcon.setVisibility(View.GONE);
            }
        } else {
            reconnectIcon.setVisibility(View.GONE);
        }

        // 拉取推送消息
        if (ConstantDefine.defaultLevel == cmccManager.getMperferce().last_open_cmcc_login_type && WifiUtils.isCmccOpenConnected(SpiritConnectStatusActivity.this)) {
            // Only when the last open login type is the default level and an open connection is
            // up. wlanLoginAttempted keeps the request to once per activity instance.
            // recommendLoaded is only set here and is not read in this branch.
            if (!wlanLoginAttempted) {
                loadPortalPage("portal.example");
                wlanLoginAttempted = true;
            }
            if (!recommendLoaded) {
                recommendLoaded = true;
            }
        }

        // 刷新本地市场信息
        refreshMarketInfoState(connectState);

        // Posted so that refreshStatusView and the scroll-to-top run after the current layout pass
        // rather than during onResume.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                refreshStatusView();
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
            }
        });

        // Depends on getScoreButton and luckyTurntableButton, which initViews looks up.
        updateButtonsByState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoggingIn || isOperating) {
                return true;
            } else {
                if (bizInfoList != null) {
                    bizInfoList.clear();
                }
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initViews(){//初始化视图

         setContentView(R.layout.new_list_connect);

        CmccWifiUtils.logMessage("ConnectStatusActivity  createUI");



        initTitleBar();

        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        contentResolver = getContentResolver();
        //登录过程中的加载条动画
        progressAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
        progressAnimation.setInterpolator(new LinearInterpolator());



        //正在登录的linearLayout
        loginingLayout = (LinearLayout) findViewById(R.id.logining_linear);

        //加载logo的动画
        ImageView imageView = (ImageView) findViewById(R.id.logo_animation);
        imageView.setImageResource(R.drawable.logo_animation);
        // The cast works only if R.drawable.logo_animation inflates to an AnimationDrawable.
        // lockLoginUi, dismissLoading and the other UI hooks start and stop this instance.
        loadingDrawable = (AnimationDrawable) imageView.getDrawable();

        // 加载提示文字
         loadingText = (TextView) findViewById(R.id.loading_text);

        titleText = (TextView) findViewById(R.id.text_topbar);

        disconnectButton = (Button) findViewById(R.id.disconnect_btn);

        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);

         timeAndFlowLayout = findViewById(R.id.time_and_flow_layout);


        alreadyLoginLayout = (LinearLayout) findViewById(R.id.already_login_layout);
        // 连接时间和流量
         connLayout = (LinearLayout) findViewById(R.id.conn_layout);

        roamingInfoLayout = (LinearLayout) findViewById(R.id.roaming_info_layout);  //漫游提示的详细信息

        // 连接状态刷新
         connBusinessLayout = (LinearLayout) findViewById(R.id.conn_business_layout);

        appListView = (ExpandableHeightListView) findViewById(R.id.app_gridview);
        // The top table becomes a header row of the recommended-app list, so it scrolls together
        // with the app rows.
        LinearLayout topTableLayout = createTopTableLayout(this);
        appListView.addHeaderView(topTableLayout);

        // 市场信息
        ExpandableHeightListView marketInfoListView = (ExpandableHeightListView) findViewById(R.id.market_info);
        marketInfoAdapter = new AdAdapter(this);
        marketInfoListView.setAdapter(marketInfoAdapter);
        marketInfoListView.setExpanded(true);
        // The adapter receives the live bizInfoList, so later clear and addAll calls show up after
        // its next setItems or data refresh.
        marketInfoAdapter.setItems(bizInfoList);
         marketInfoSwitchButton = (TextView) findViewById(R.id.open_market_info_switch_btn);
        marketInfoSwitchButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        marketInfoSwitchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cmccManager.mobClickAgentOnEvent(SpiritConnectStatusActivity.this,"open_favouable_information",new String[][]{{"ssid",ssid}});

                EventInfoModule eventInfo = new EventInfoModule("-1", "open_favouable_information", ssid);
                EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, WifiUtils.getNetworkType(SpiritConnectStatusActivity.this), syncSsidFileInfo(), eventInfo);
                // The flag is read from the in-memory preference object while the new value is
                // written through saveBoolean. The toggle therefore expects saveBoolean to update
                // getMperferce() before refreshMarketInfoState reads it again.
                if (cmccManager.getMperferce().is_market_info_switch_on) {
                    CmccWifiUtils.saveBoolean(SpiritConnectStatusActivity.this, "is_market_info_switch_on", false);

                } else {
                    ToastUtil.showShortTip(SpiritConnectStatusActivity.this,
                            getString(R.string.market_info_getting));
                    CmccWifiUtils.saveBoolean(SpiritConnectStatusActivity.this, "is_market_info_switch_on", true);

                }


                refreshMarketInfoState(connectState);

            }
        });



        // 根据当前连接的SSID确定连接状态和手机号
        if (WifiUtils.isWifiConnectedTo(wifiManager, connectivityManager, "CMCC")) {
            // SSID branches are tested in order and the first match wins. First literal: not
            // roaming gives state 1, loads saved market info and uses that SSID's stored phone
            // number. Roaming gives state 3 and the roaming phone number.
            if (!cmccManager.getCmccState().isRoaming()) {
                connectState = 1;
                loadLocalBizInfo();
                phoneNum = cmccManager.getMperferce().encrypted_phone_num_cmcc;
            } else {
                connectState = 3;
                phoneNum = cmccManager.getMperferce().encrypted_phone_num_roam;
            }
        } else if (WifiUtils.isWifiConnectedTo(wifiManager, connectivityManager, "CMCC-EDU")) {
            // This branch sets only the phone number, so connectState keeps its initial value of
            // 1.
            phoneNum = cmccManager.getMperferce().encrypted_phone_num_cmccedu;
        } else if (WifiUtils.isWifiConnectedTo(wifiManager, connectivityManager, "CMCC-AUTO")) {
            // For the auto SSID, the phone number comes from the saved EAP configuration. Only a
            // PEAP setup with a non-empty identity replaces phoneNum, after double quotes are
            // removed. For example, an identity written as "\"13800000000\"" becomes 13800000000.
            refreshConnectState();
            loadLocalBizInfo();
            WifiConfiguration currentConnectedConfig = WifiUtils.findConfigBySsidNullSafe(wifiManager,
                    "CMCC-AUTO", "EAP");

            if (currentConnectedConfig != null && "PEAP".equals(WifiUtils.getEapMethod(currentConnectedConfig))) {
                String autoPhoneNumber = WifiUtils.getValidIdentity(currentConnectedConfig);
                if (autoPhoneNumber != null && autoPhoneNumber.length() > 0) {
                    autoPhoneNumber = autoPhoneNumber.replace("\"", "");
                    phoneNum = autoPhoneNumber;
                }
            }
        } else if (cmccManager.getCmccState().isRoaming() || RoamingTools.isRoamingSsid(SpiritConnectStatusActivity.this, ssid)) {
            // This catches roaming on any SSID not matched above, by global roaming state or by
            // the roaming SSID list, and selects the roaming layout.
            connectState = 3;
            phoneNum = cmccManager.getMperferce().encrypted_phone_num_roam;

        } else if (WifiUtils.isWifiConnectedTo(wifiManager, connectivityManager, "CMCC-WEB")
                && !cmccManager.getCmccState().isRoaming()
                && !RoamingTools.isRoamingSsid(SpiritConnectStatusActivity.this.getApplicationContext(), "CMCC-WEB")) {

            // The outer condition already requires not roaming, so this branch sets state 1 and
            // the web SSID's phone number.
            if (!cmccManager.getCmccState().isRoaming()) {
                connectState = 1;
                loadLocalBizInfo();
                phoneNum = cmccManager.getMperferce().encrypted_phone_num_cmccweb;

            } else {

                connectState = 3;
                phoneNum = cmccManager.getMperferce().encrypted_phone_num_roam;

            }

        }


        // 连接中点击断开链接的时候做限制
        disconnectButton.setOnTouchListener(new Button.OnTouchListener() {
            // Drops a repeated tap. An ACTION_DOWN within 1000 ms of the previous touch event is
            // consumed, and every event refreshes the time. For example, down at 0 ms and up at
            // 100 ms set the time to 100, so a second down at 800 ms (700 ms later) is consumed
            // and produces no click.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && System.currentTimeMillis() - lastDisconnectTouchTime < 1000) {
                    lastDisconnectTouchTime = System.currentTimeMillis();
                    return true;
                }
                lastDisconnectTouchTime = System.currentTimeMillis();
                return false;
            }
        });


        disconnectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();

                if (ssid.equals("CMCC") && cmccManager.getCmccState().isRoaming()) {
                    map.put("ssidName", "CMCC_HK");
                } else {
                    map.put("ssidName", ssid);
                }
                cmccManager.mobclickAgentOnEvent(SpiritConnectStatusActivity.this, "clickLogoutBtn", map);
                MobileAgent.onEvent(SpiritConnectStatusActivity.this, "clickLogoutBtn");

                EventInfoModule clickLogoutBtnEvent = new EventInfoModule();
                clickLogoutBtnEvent.setEventId("-1");
                clickLogoutBtnEvent.setInfId("clickLogoutBtn");
                EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, ssid, phoneNum, clickLogoutBtnEvent);

                disconnectWifi(false);

            }
        });
        // 增加返回上一级按钮
        title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转回ap选择界面

                // 注销中和连接中点击返回键不做处理
                if (isOperating || isLoggingIn) {

                } else {
                    // getParent() must be a WLANActivityGroup, so this activity is expected to run
                    // inside that group.
                    WLANActivityGroup group = (WLANActivityGroup) getParent();
                    if (!wifiManager.isWifiEnabled()) {
                        group.refreshDetector();
                    }
                    group.switchActivity("ap", false, null);

                    if (!cmccManager.getCmccState().getmConnState().isConnected(SpiritConnectStatusActivity.this, ssid)) {
                        group.refreshSelector(ssid, loginMode, security);
                    }
                }
            }
        });

        // Both caches are keyed by SSID. The gov-business entry may be null, and
        // shouldRestoreLogin receives it as it is.
        boolean ssidInOrgSsidCache = cmccManager.getOrgSsidCache().containsKey(ssid);
        GovBusinessStatusModule govModule = (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(ssid);
        // 当前wifi没登录成功、不是AUTO连接类型且不需要恢复登录时，切换到已登录过的状态


        if (cmccManager.getCmccState().getPerLoginResult() == 0) {
            // A previous login result of 0, no active connection for ssid, an SSID other than the
            // auto one and no login to restore together select state 2. Message 1 then saves and
            // shows the current market list.
            if (!cmccManager.getCmccState().getmConnState().isConnected(SpiritConnectStatusActivity.this, ssid)) {
                if (!"CMCC-AUTO".equals(ssid) && !CmccWifiUtils.shouldRestoreLogin(SpiritConnectStatusActivity.this,
                        cmccManager.getCmccState(), cmccManager.getMperferce(), ssid, ssidInOrgSsidCache, govModule)) {
                    loginState = 1;
                    connectState = 2;
                    uiHandler.sendEmptyMessage(1);
                }
            }
        }
        // Applied after the SSID branches so the chosen state decides the first visible layout.
        // This also looks up the time and traffic views that updateTimeDisplay needs.
        updateLayoutByState(SpiritConnectStatusActivity.this, bizInfoList, connectState);
        //用户设定了不显示市场信息
        refreshMarketInfoState(connectState);

        // 是否显示重连图标

        reconnectIcon = (ImageView) findViewById(R.id.cmcc_reconnect_icon);

        // These lookups come after the layout is applied. Both buttons are read again by
        // updateButtonsByState from onResume and from onLoginFinished, which looks them up again
        // if they are null.
        getScoreButton = (Button) findViewById(R.id.btn_get_score);
        Button btnJoinActivity = (Button) findViewById(R.id.btn_join_activity);
        Button speedButton = (Button) findViewById(R.id.btn_speed);
        luckyTurntableButton = (Button) findViewById(R.id.btn_lucky_turntable);

        getScoreButton.setOnClickListener(this);
        btnJoinActivity.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        luckyTurntableButton.setOnClickListener(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.showLongTip(this, "检测到系统存储权限没有打开,请打开存储权限");


                    }
                } else {
                    ToastUtil.showLongTip(this, "检测到系统存储权限没有打开,请打开存储权限");
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hides or shows the score button using the saved list of entries that record a successful
     * claim. Each entry is checked for the current account name (account type 5) and today's date,
     * and visibility is set from that check. With no saved JSON, the visibility set by the caller
     * stays.
     */
    private void updateScoreButtonVisibility() {
        String coinPhoneJson = PreferenceUtils.getString(this, "share_prefer_get_coin_phone_time_success", "");
        if (!TextUtils.isEmpty(coinPhoneJson)) {
            List<String> phoneNumberList = (List<String>) JsonUtils.fromJson(coinPhoneJson, new TypeToken<List<String>>() {
            }.getType());
            AccountProvider accountProvider = AccountProvider.getInstance(this);
            String currentPhoneNumber = accountProvider.getAccountOfType(5).getName();
            String date = CmccWifiUtils.getCurrentDate();
            for (String phoneNumber : phoneNumberList) {
                if (phoneNumber.contains(currentPhoneNumber) && phoneNumber.contains(date)) {
                    getScoreButton.setVisibility(View.GONE);
                } else {
                    getScoreButton.setVisibility(View.VISIBLE);
                }

            }

        }
    }


    /**
     * interrupt only sets the interrupt flag. A thread that neither blocks nor checks the flag
     * runs to the end. The icon thread list is cleared afterwards, while the two single-thread
     * fields keep their references.
     */
    private void interruptWorkerThreads() {
        if (iconLoadThreads != null && iconLoadThreads.size() > 0) {
            for (Thread thread : iconLoadThreads) {
                if (thread != null && thread.isAlive()) {
                    try {
                        thread.interrupt();
                    } catch (Exception e) {

                    }
                }
            }
            iconLoadThreads.clear();
        }

        if (bizPushThread != null && bizPushThread.isAlive()) {
            try {
                bizPushThread.interrupt();
            } catch (Exception e) {
            }
        }

        if (recommendAppThread != null && recommendAppThread.isAlive()) {
            try {
                recommendAppThread.interrupt();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void beginLoginUi() {//显示正在登录界面
        // 登录过程中将断开连接的按钮灰显
        disconnectButton.setEnabled(false);
        disconnectButton.setTextColor(getResources().getColor(R.color.dis_do_not_click));

        // 状态标题显示连接中
        titleText.setText(getString(R.string.logining2).replace("$ssid", ssid));

        // 关闭业务图片和推送信息视图，显示“正在登录...”视图
        loginingLayout.setVisibility(View.VISIBLE);
        connBusinessLayout.setVisibility(View.GONE);
        loadingText.setText(getString(R.string.logining));
        // For this login mode the title set just above is replaced by a fixed "logging in" text.
        if (loginMode == ConstantDefine.typeThree) {
            titleText.setText("正在登录");
        }
    }

    @Override
    protected void setConnectedState(boolean connected) {
        // 已连接成功时断开连接按钮可用
        if (connected) {

            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
            if (ConstantDefine.defaultLevel == cmccManager.getMperferce().last_open_cmcc_login_type
                    && WifiUtils.isCmccOpenConnected(SpiritConnectStatusActivity.this)) {
                disconnectButton.setVisibility(View.GONE);
            } else {
                disconnectButton.setVisibility(View.VISIBLE);
                disconnectButton.setEnabled(true);

                disconnectButton.setTextColor(getResources().getColor(R.color.white));
            }
            refreshConnectState();
            if (cmccManager.getCmccState().isRoaming()) {
                //用户登录漫游登录成功之后，要重新刷新漫游信息
                updateLayoutByState(SpiritConnectStatusActivity.this, bizInfoList, connectState);
                //用户设定了不显示市场信息
                refreshMarketInfoState(connectState);
            }
        }

        // 连接失败显示“登录失败”，断开连接按钮置为不可见
        else {
            loginingLayout.setVisibility(View.VISIBLE);
            connBusinessLayout.setVisibility(View.GONE);
            loadingText.setText(getString(R.string.error_login_failed));
            titleText.setText(getString(R.string.error_login_failed));
            disconnectButton.setVisibility(View.GONE);

            findViewById(R.id.top_line).setVisibility(View.GONE);
        }
    }

    @Override
    protected void clearLoginUi() {
        bizPushThread = new Thread() {

            @Override
            public void run() {
                List<ReqPushBizMsgModule> pushMsgList = new ArrayList<>();
                ReqPushBizMsgModule module = new ReqPushBizMsgModule();
                // lastTime is null here, while loadPortalPage sends an empty string for its own
                // request.
                module.resourceCode = "CP0230000004";
                module.lastTime = null;
                pushMsgList.add(module);

                EventInfoModule adRequestEvent = new EventInfoModule();
                adRequestEvent.setEventId("-1");
                adRequestEvent.setInfId("adShowRequest");
                adRequestEvent.setEventMessage("CP0230000004");
               EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, ssid, phoneNum, adRequestEvent);
                PushMarketingManager pushMarketingManager = new PushMarketingManager();
                pushMarketingManager.requestVideoAds(SpiritConnectStatusActivity.this, cmccManager.getCmccState(),
                        cmccManager.getMperferce(), pushMsgList, new PushMarketingManager.PushBizCallback() {
                            @Override
                            public void onPushResult(ResponseHeader header, Map<String, List> resultMap) {
                                // Success needs header code 0. A null resultMap or an empty list
                                // for the resource code ends the callback without loading or
                                // reporting anything.
                                if (null != header && header.getCode() == 0) {
                                    if(resultMap!=null){
                                        List appList = resultMap.get("CP0230000004");

                                        if (null != appList && appList.size() > 0) {
                                            CmccWifiUtils.logMessage(logTag+"    appList.size()="+appList.size());

                                            //记录推荐应用的最新更新时间
                                            CMCCKeyValueList keyValueList = new CMCCKeyValueList();
                                            // The header timestamp is saved as the last
                                            // recommended-app update time through the
                                            // application's preference sync.
                                            CMCCEntity entity = new CMCCEntity();
                                            entity.setKey("last_update_recommend_time_cmcc");
                                            entity.setValue(header.getTimestamp());
                                            keyValueList.getUpdateList().add(entity);
                                            ((CMCCApplication) getApplication()).syncPerferce(keyValueList);

                                            List<EventInfoModule> eventInfolist = new ArrayList<>();
                                            // refreshRecommendIcon is called for each app. The
                                            // entries are then reported together as adShowSuccess
                                            // events in one upload after the loop.
                                            RecommendIconCache recommendIconCache = new RecommendIconCache(SpiritConnectStatusActivity.this, ssid, false);
                                            for (int i = 0; i < appList.size(); i++) {
                                                CmccWifiUtils.logMessage(logTag+"    i="+i);
                                                RecommendAppInfoModule appInfo = (RecommendAppInfoModule) appList.get(i);
                                                CmccWifiUtils.logMessage(logTag+"    i="+i+"    "+appInfo.getAppName()+"    "+appInfo.getAppIconUrl());

                                                recommendIconCache.refreshRecommendIcon(appInfo);
                                                EventInfoModule eventInfo = new EventInfoModule();
                                                eventInfo.setEventId("-1");
                                                eventInfo.setInfId("adShowSuccess");
                                                String eventMessage = appInfo.getResourceCode() + ";" + appInfo.getActivityCode()+ ";"+appInfo.getResouceid() + ";";
                                                eventInfo.setEventMessage(eventMessage);
                                                eventInfolist.add(eventInfo);
                                            }
                                           EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, ssid, phoneNum,eventInfolist);
                                            // Waits 3000 ms in the callback before onDisconnected
                                            // reads the provider. An interrupt only cuts the wait
                                            // short and the load still goes ahead.
                                            try {
                                                Thread.sleep(3000);
                                            } catch (InterruptedException e) {

                                            }
                                            onDisconnected();


                                        }
                                    }
                                } else {
                                    // Failure or non-zero code: code stays -1 when the header is
                                    // null. The adShowFail text is resourceCode;code;message, for
                                    // example code 5 with a null message gives "...;5;".
                                    int code = -1;
                                    String errorMessage = null;
                                    if (null != header && header.getCode() != 0) {
                                        code = header.getCode();
                                        errorMessage = header.getErrorMessage();

                                    }
                                    EventInfoModule infoModule = new EventInfoModule();
                                    infoModule.setEventId("-1");
                                    infoModule.setInfId("adShowFail");
                                    String eventMessage = "CP0230000004" + ";" + code + ";" + (errorMessage == null ? "" : errorMessage);
                                    infoModule.setEventMessage(eventMessage);
                                  EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, ssid, phoneNum,infoModule, PortalAuthenticator.getAcName(),
                                            PortalAuthenticator.getAcIp(), PortalAuthenticator.getUserIp());
                                }
                            }
                        }, ssid, false, "");
            }
        };
        bizPushThread.start();


        recommendLoaded = true;

    }


    /**
     * Each call starts a new recommendAppThread and replaces the field, so interruptWorkerThreads
     * can only reach the latest one.
     */
    protected void onDisconnected() {
        // A new list is filled on the worker thread and handed to the field on the UI thread.
        // The adapter's current list is never changed off the UI thread.
        final List<LauncherAndRecommendAppModule> loadedAppList = new ArrayList<LauncherAndRecommendAppModule>();

        recommendAppThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This local variable shadows the field. Rows from the provider go here; only the
                // converted, unexpired entries go into loadedAppList, which later replaces the field.
                List<RecommendAppInfoModule> recommendAppList = CMCCProviderHelper.queryRecommendAppInfo(contentResolver, SpiritConnectStatusActivity.this, ssid, false);
                if (recommendAppList != null && recommendAppList.size() > 0) {
                    for (int i = 0; i < recommendAppList.size(); i++) {
                        RecommendAppInfoModule module = recommendAppList.get(i);
                        LogUtil2.logError(logTag,module.getPackageName()+"      "+module.getLocalIconUrl());
                        //资源超过时间就删除对应的信息。不参与显示。
                        if (CmccWifiUtils.isOutsideTimeRange(module.getStartTime(), module.getEndTime(), "yyyy-MM-dd HH:mm:ss")) {
                            CmccWifiUtils.logMessage(logTag+"    资源已过期     "+module.getAppName()+"    "+module.getAppIconUrl());
                            // Expired rows are deleted from the provider for this SSID and package
                            // and removed from the local list. The i-- keeps the loop on the row
                            // that moves into the freed index: with rows A, B, C and B expired,
                            // removing B puts C at index 1, and i goes back to 1 so C is still
                            // checked.
                            CMCCProviderHelper.deleteRecommendAppInfo(contentResolver, ssid, module.getPackageName(), false);
                                recommendAppList.remove(module);
                                i--;
                        } else {

                            // Each valid row is copied into a display module tagged
                            // "app_recommend". ListViewAdapter.getView uses that tag to choose the
                            // icon and click handling.
                            LauncherAndRecommendAppModule launcherAndRecommendAppModule = new LauncherAndRecommendAppModule();
                            launcherAndRecommendAppModule.setResourceCode(module.getResourceCode());
                            launcherAndRecommendAppModule.setResouceid(module.getResouceid());
                            launcherAndRecommendAppModule.setActivityCode(module.getActivityCode());
                            launcherAndRecommendAppModule.setAppName(module.getAppName());
                            launcherAndRecommendAppModule.setPackageName(module.getPackageName());
                            launcherAndRecommendAppModule.setApkInstalled(module.isApkInstalled());
                            launcherAndRecommendAppModule.setAppSummary(module.getAppSummary());
                            launcherAndRecommendAppModule.setAppIconUrl(module.getAppIconUrl());
                            launcherAndRecommendAppModule.setAppDownloadUrl(module.getAppDownloadUrl());
                            launcherAndRecommendAppModule.setLocalIconUrl(module .getLocalIconUrl());
                            launcherAndRecommendAppModule.setType("app_recommend");

                            loadedAppList.add(launcherAndRecommendAppModule);
                            CmccWifiUtils.logMessage(logTag+"    需要显示的推荐应用     "+loadedAppList.size()+"    "+module.getAppName()+"    "+module.getAppIconUrl());
                        }
                    }
                }

                //可以刷新UI了
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned before message 3 is sent from this same runnable, so the
                        // handler's case 3 binds the new list. It runs on the UI thread, so it
                        // does not race the adapter.
                        SpiritConnectStatusActivity.this.recommendAppList = loadedAppList;
                        uiHandler.sendEmptyMessage(3);
                    }
                });

                // A second refresh 2000 ms later redraws rows once icons written in the meantime
                // are on disk. It is skipped if message 3 has not created the adapter yet.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listViewAdapter) {
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }
                }, 2000);

            }
        });
        recommendAppThread.start();

    }

    @Override
    protected void loadPortalPage(String url) {
        PushMarketingBizRequester portalLoader = new PushMarketingBizRequester(url);
        portalLoader.setCallback(new MarketingListener() {

            @Override
            public void onMarketingList(ResponseHeader header, List<PushMarketingBizInfo> list) {
                try {
                    if (null != header && header.getCode() == 0) {
                        //拉取市场信息成功
                        List<BizInfoModule> tempBizInfo = new ArrayList<BizInfoModule>();
                        for (int i = 0; null != list && i < list.size(); i++) {
                            PushMarketingBizInfo pushMarketingBizInfo = list.get(i);
                            // An entry is kept when now lies between its start and end times (both
                            // ends included) and its resource code matches the requested one. A
                            // time that timeFormat cannot parse throws into the outer catch, and
                            // the whole reply is then dropped, including entries already accepted.
                            if (System.currentTimeMillis() >= timeFormat.parse(pushMarketingBizInfo.getStartTime()).getTime()
                                    && System.currentTimeMillis() <= timeFormat.parse(pushMarketingBizInfo.getEndTime()).getTime()
                                    && "CP0230000003".equals(pushMarketingBizInfo.getResourceCode())) {
                                BizInfoModule bizInfoModule = new BizInfoModule();
                                List<AdAttributeModule> adAttributeModuleList = pushMarketingBizInfo.getAdAttributeList();
                                // Each attribute code fills one BizInfoModule field. Codes not
                                // listed are ignored, and a later attribute with the same code
                                // overwrites the earlier value.
                                for (int k = 0; k < adAttributeModuleList.size(); k++) {
                                    AdAttributeModule adAttributeModule = adAttributeModuleList.get(k);
                                    if ("CPC0002".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setTitle(adAttributeModule.getValue());
                                    } else if ("CPC0003".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setMark(adAttributeModule.getValue());
                                    } else if ("CPC0012".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setHref_url(adAttributeModule.getValue());
                                    } else if ("CPC0004".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setDetail(adAttributeModule.getValue());
                                    } else if ("CPC0013".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setHref_detail(adAttributeModule.getValue());
                                    } else if ("CPC0035".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setImgTitle(adAttributeModule.getValue());
                                    } else if ("CPC0036".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setImgMark(adAttributeModule.getValue());
                                    } else if ("CPC0037".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setImgDetail(adAttributeModule.getValue());
                                    } else if ("CPC0045".equals(adAttributeModule.getAttributeCode()) && "ldpi".equals(imgType)) {
                                        // Only the image URL attribute that matches imgType is
                                        // used. For example, on an hdpi device only CPC0047 sets
                                        // imgURL. For a density folder outside the four checked,
                                        // imgURL stays unset.
                                        bizInfoModule.setImgURL(adAttributeModule.getValue());
                                    } else if ("CPC0046".equals(adAttributeModule.getAttributeCode()) && "mdpi".equals(imgType)) {
                                        bizInfoModule.setImgURL(adAttributeModule.getValue());
                                    } else if ("CPC0047".equals(adAttributeModule.getAttributeCode()) && "hdpi".equals(imgType)) {
                                        bizInfoModule.setImgURL(adAttributeModule.getValue());
                                    } else if ("CPC0048".equals(adAttributeModule.getAttributeCode()) && "xhdpi".equals(imgType)) {
                                        bizInfoModule.setImgURL(adAttributeModule.getValue());
                                    } else if ("CPC0049".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setImgAndroid(adAttributeModule.getValue());
                                    } else if ("CPC0001".equals(adAttributeModule.getAttributeCode())) {

                                        bizInfoModule.setAdType(adAttributeModule.getValue());
                                    } else if ("CPC9901".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setImptabId(adAttributeModule.getValue());
                                    } else if ("CPC9902".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setImpmedId(adAttributeModule.getValue());
                                    } else if ("CPC9903".equals(adAttributeModule.getAttributeCode())) {
                                        bizInfoModule.setImpbuyerId(adAttributeModule.getValue());
                                    }

                                }
                                // Timing, ids and codes are copied from the push entry itself, and
                                // popUpShow is set to false.
                                bizInfoModule.setStartTime(pushMarketingBizInfo.getStartTime());
                                bizInfoModule.setEndTime(pushMarketingBizInfo.getEndTime());
                                bizInfoModule.setResouceid(pushMarketingBizInfo.getResouceid());
                                bizInfoModule.setResourceCode(pushMarketingBizInfo.getResourceCode());
                                bizInfoModule.setActivityCode(pushMarketingBizInfo.getActivityCode());
                                bizInfoModule.setPopUpShow(false);
                                tempBizInfo.add(bizInfoModule);
                            }
                        }
                        // cmccManager is used here as a sign that the activity is set up.
                        // bizInfoList is null after onDestroy, in which case only the messages and
                        // events go out.
                        if (cmccManager != null) {
                            if (bizInfoList != null) {
                                bizInfoList.clear();
                                bizInfoList.addAll(tempBizInfo);
                            }
                            // Two messages are queued. The empty one saves and shows bizInfoList
                            // as it is now, and the second carries tempBizInfo, or null when
                            // empty, which makes the handler keep the list it already has.
                            uiHandler.sendEmptyMessage(1);
                            LogUtil2.logInfo(logTag, "更新推送消息 " + tempBizInfo.size());
                            Message msg = new Message();
                            msg.what = 1;
                            if (tempBizInfo.size() > 0) {
                                msg.obj = tempBizInfo;
                            } else {
                                msg.obj = null;
                            }
                            uiHandler.sendMessage(msg);

                            // One adShowSuccess event per kept entry, sent as a batch. Its text is
                            // resourceCode;activityCode;resouceid;adType.
                            List<EventInfoModule> eventInfoList = new ArrayList<>();
                            for (BizInfoModule bizInfoModule : tempBizInfo) {
                                EventInfoModule eventInfoModule = new EventInfoModule();
                                eventInfoModule.setEventId("-1");
                                eventInfoModule.setInfId("adShowSuccess");

                                String eventMessage = bizInfoModule.getResourceCode() + ";" + bizInfoModule.getActivityCode() + ";"+bizInfoModule.getResouceid() + ";"+bizInfoModule.getAdType();
                                eventInfoModule.setEventMessage(eventMessage);
                                eventInfoList.add(eventInfoModule);
                            }


                            EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, ssid,phoneNum,eventInfoList);
                        }

                    } else {
                        // code stays -1 when the header is null, and a null message becomes empty
                        // in the adShowFail text. The portal names and IP addresses come from
                        // PortalAuthenticator's static getters.
                        int code = -1;
                        String errorMessage = null;
                        if (null != header && header.getCode() != 0) {
                            code = header.getCode();
                            errorMessage = header.getErrorMessage();

                        }

                        EventInfoModule infoModule = new EventInfoModule();
                        infoModule.setEventId("-1");
                        infoModule.setInfId("adShowFail");
                        String eventMessage = "CP0230000003" + ";" + code + ";" + (errorMessage == null ? "" : errorMessage);
                        infoModule.setEventMessage(eventMessage);
                       EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this,  ssid,phoneNum,infoModule, PortalAuthenticator.getAcName(),
                                PortalAuthenticator.getAcIp(), PortalAuthenticator.getUserIp());
                        // 上报错误日志
                        CmccWifiUtils.reportPlatformError(SpiritConnectStatusActivity.this, url, "pushMarketingBizInfo.service");
                        // 如果主域名连接失败则重试备用域名
                        if ("portal.example".equals(url)) {
                            // Only a failed request to the primary host retries, so the chain
                            // stops after the backup host, which does not retry again.
                            loadPortalPage("portal-backup.example");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // An adShowRequest event is uploaded before the request is sent.
        try {
            List<ReqPushBizMsgModule> pushMsgList = new ArrayList<>();
            ReqPushBizMsgModule module = new ReqPushBizMsgModule();
            module.resourceCode = "CP0230000003";
            // An empty lastTime is sent for this resource code.
            module.lastTime = "";
            pushMsgList.add(module);

            EventInfoModule adRequestEvent = new EventInfoModule();
            adRequestEvent.setEventId("-1");
            adRequestEvent.setInfId("adShowRequest");
            adRequestEvent.setEventMessage("CP0230000003");
          EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, ssid,phoneNum,adRequestEvent);

            String phoneNumber = "";
            boolean needSend = false;
            // When the gov-business cache has an entry for ssid, its phone number is sent and
            // needSend is true. Otherwise an empty number is sent with needSend false.
            GovBusinessStatusModule govModule = (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(ssid);
            if(govModule!=null){
             phoneNumber =govModule.getPhone_num();
                needSend = true;
            }

           portalLoader.sendPushRequest(getApplicationContext(), "0", pushMsgList,
                    cmccManager.getCmccState(), cmccManager.getMperferce(), ssid, needSend, phoneNumber);
            // Also set here, so direct calls from refreshMarketInfoState or the retry also stop
            // onResume from requesting again.
            wlanLoginAttempted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载本地的市场信息
    private void loadLocalBizInfo() {
        // Restores saved market info for the current SSID (free or regular key), drops entries
        // outside their time window, and shows the rest. An empty or missing string, an unparsable
        // result or an all-expired list leaves bizInfoList unchanged.
        String bizInfoStr = cmccManager.getMperferce().last_bizinfo;
        if (Constant.freeSsid.equals(ssid)) {
            bizInfoStr = cmccManager.getMperferce().last_bizinfo_free;
        }
        if (null != bizInfoStr && bizInfoStr.length() > 0) {
            //将字符串转换成市场信息消息的集合
            List<BizInfoModule> lastBizInfo = JsonUtil.jsonStrToBizInfoList(bizInfoStr);
            if (bizInfoList != null && lastBizInfo != null && lastBizInfo.size() > 0) {
                //依据时间过滤掉不属于当前时间的
                LogUtil2.logInfo(logTag, "去掉非有效期内");
                // Expired entries are collected first and removed in a second pass, so the first
                // loop never changes the list it walks.
                List<BizInfoModule> temlist = new ArrayList<BizInfoModule>();
                for (int i = 0; i < lastBizInfo.size(); i++) {
                    BizInfoModule module = lastBizInfo.get(i);
                    if (CmccWifiUtils.isOutsideTimeRange(module.getStartTime(), module.getEndTime(), "yyyy-MM-dd HH:mm:ss")) {
                        temlist.add(module);
                    }
                }

                for (int i = 0; i < temlist.size(); i++) {
                    lastBizInfo.remove(temlist.get(i));
                }
                // When all entries have expired, the method returns before the list or layout is
                // touched and the expired JSON stays saved.
                if (lastBizInfo.size() == 0) {
                    return;
                }
                bizInfoList.clear();
                bizInfoList.addAll(lastBizInfo);
                // When something was pruned, message 1 saves the shorter list back, since its null
                // obj keeps bizInfoList as the value to store.
                if (temlist.size() > 0) {
                    uiHandler.sendEmptyMessage(1);
                }
                updateLayoutByState(SpiritConnectStatusActivity.this, bizInfoList, connectState);
                //用户设定了不显示市场信息
                refreshMarketInfoState(connectState);
            }
        }
    }

    @Override
    protected void lockLoginUi() {
        connBusinessLayout.setVisibility(View.GONE);
        if (loadingDrawable != null) {
            loadingDrawable.start();
        }
        loginingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dismissLoading() {
        if (loadingDrawable != null) {
            loadingDrawable.stop();
            loadingDrawable.selectDrawable(0);
        }
    }

    /**
     * Hides the loading view, stops the animation and shows the business view. setConnectedState
     * calls it on success, and initViews calls it for the auto SSID.
     */
    protected void refreshConnectState() {
        // 停止“正在登录...”动画并隐藏，显示连接信息
        loginingLayout.setVisibility(View.GONE);
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
        connBusinessLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as lockLoginUi. prepareLogout calls it to show the logout progress.
     */
    protected void fetchLoginTimeout() {
        connBusinessLayout.setVisibility(View.GONE);
        if (loadingDrawable != null) {
            loadingDrawable.start();
        }
        loginingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as refreshConnectState. refreshLoginStatus calls it after a confirmed logout, and
     * the business view stays visible.
     */
    protected void logout() {
        // 停止“正在登录...”动画并隐藏，显示连接信息
        loginingLayout.setVisibility(View.GONE);
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
        connBusinessLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void prepareLogout() {
        disconnectButton.setEnabled(false);
        disconnectButton.setTextColor(getResources().getColor(R.color.dis_do_not_click));
        // 显示注销中视图
        loginingLayout.setVisibility(View.VISIBLE);
        connBusinessLayout.setVisibility(View.GONE);
        loadingText.setText(getString(R.string.logouting));


        titleText.setText(getString(R.string.logouting2).replace("$ssid", ssid));
        fetchLoginTimeout();
    }

    @Override
    public void refreshLoginStatus() {
        // 停止“正在登录...”动画并隐藏
        loginingLayout.setVisibility(View.GONE);
        if (loginState == 0) {
            // 关闭业务图片和推送信息视图，显示登录失败
            loginingLayout.setVisibility(View.VISIBLE);
            connBusinessLayout.setVisibility(View.GONE);
            loadingText.setText(getString(R.string.error_login_failed));
            titleText.setText(getString(R.string.error_login_failed));
            disconnectButton.setVisibility(View.GONE);
            findViewById(R.id.top_line).setVisibility(View.GONE);

        } else if (loginState == 1) {

            // For loginState 1, enabling the disconnect button and setting its colour has no
            // visible effect while it stays GONE.
            loadingText.setVisibility(View.GONE);
            connBusinessLayout.setVisibility(View.VISIBLE);
            disconnectButton.setVisibility(View.GONE);
            findViewById(R.id.top_line).setVisibility(View.GONE);
            disconnectButton.setEnabled(true);
            disconnectButton.setTextColor(getResources().getColor(R.color.white));
            if (bizInfoList != null && bizInfoList.size() > 0) {
                //无网漫游时要在连接状态Activity显示信息条
                updateLayoutByState(SpiritConnectStatusActivity.this, bizInfoList, connectState);
                //用户设定了不显示市场信息
                refreshMarketInfoState(connectState);
            }
            titleText.setText(getString(R.string.cmcc_conn).replace("$ssid", ssid));
        } else {

            // Logged out means neither a connection for ssid nor an EAP connection. Workers are
            // then interrupted, and when isExitPending is set the grandparent MainActivity closes
            // the app, passing the close-WLAN preference.
            if (!cmccManager.getCmccState().getmConnState().isConnected(SpiritConnectStatusActivity.this, ssid) &&
                    !WifiUtils.isCmccEapConnected(SpiritConnectStatusActivity.this)) {
                //已退出登录
                titleText.setText(getString(R.string.cmcc_disconnect).replace("$ssid", ssid));
                statusInfoView.setVisibility(View.GONE);
                disconnectButton.setVisibility(View.GONE);
                findViewById(R.id.top_line).setVisibility(View.GONE);
                logout();
                interruptWorkerThreads();
                if (isExitPending) {
                    ((MainActivity) getParent().getParent()).exitApp(cmccManager.getMperferce().pref_exit_close_wlan);
                }
            } else {


                titleText.setText(getString(R.string.cmcc_conn).replace("$ssid", ssid));
                findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                if (ConstantDefine.defaultLevel == cmccManager.getMperferce().last_open_cmcc_login_type
                        && WifiUtils.isCmccOpenConnected(SpiritConnectStatusActivity.this) && WifiUtils.isCmccConnected(SpiritConnectStatusActivity.this, cmccManager)) {
                    disconnectButton.setVisibility(View.GONE);
                } else {
                    disconnectButton.setVisibility(View.VISIBLE);
                    disconnectButton.setEnabled(true);

                    disconnectButton.setTextColor(getResources().getColor(R.color.white));
                }

                connBusinessLayout.setVisibility(View.VISIBLE);
            }
        }

        // Applied after every branch above. An open default-level login on either open network,
        // with isCmccConnected true, hides the disconnect button and shows the score title
        // whatever the earlier branch set.
        if (ConstantDefine.defaultLevel == cmccManager.getMperferce().last_open_cmcc_login_type
                && (WifiUtils.isCmccOpenConnected(SpiritConnectStatusActivity.this) || WifiUtils.isOpenConnectedTo(SpiritConnectStatusActivity.this, "CMCC-WEB"))
                && WifiUtils.isCmccConnected(SpiritConnectStatusActivity.this, cmccManager)) {
            disconnectButton.setVisibility(View.GONE);
            titleText.setText(getString(R.string.score_cmcc_title));
        }
    }

    @Override
    protected void refreshSecurity(String newSecurity) {
        try {
            String loginedTime = CmccWifiUtils.formatChineseDuration(cmccManager.getCmccState().getLoginedTime());
            // Without a meter the total is "0". Otherwise spaces are removed, so "1.5 MB" shows as
            // "1.5MB" in the toast.
            String total = netMeterModule == null ? "0" : NetMeterModule.formatSize(netMeterModule.getDeltaTotal());
            total = total.replace(" ", "");
            ToastUtil.showLongTip(SpiritConnectStatusActivity.this, "您在" + loginedTime + "内共使用了" + total);

            interruptWorkerThreads();

            // 切换回扫描WIFI界面，刷新loginMode和security信息；
            WLANActivityGroup group = (WLANActivityGroup) getParent();
            group.switchActivity("ap", false, null);
            group.refreshSelector(ssid, loginMode, newSecurity);
        } catch (Exception ex1) {
            LogUtil2.logError(logTag + "==logoutSuccessToast", ex1.getMessage());

            finish();
        }
    }

    @Override
    protected void afterLoginSuccess() {
        // 上报推荐应用和市场信息的展示事件
         ContentResolver  contentResolver = this.contentResolver;

        String savedSsid = ssid;
        List<RecommendAppInfoModule> recommendAppInfos = CMCCProviderHelper.queryRecommendAppInfo(contentResolver, this, savedSsid, false);
        List<EventInfoModule> adDisplayEvents = new ArrayList<>();
        if (null != recommendAppInfos && recommendAppInfos.size() > 0) {
            for (int i = 0; i < recommendAppInfos.size(); i++) {
                RecommendAppInfoModule infoModule = recommendAppInfos.get(i);
                EventInfoModule adDisplayEvent = new EventInfoModule();
                adDisplayEvent.setEventId("-1");
                adDisplayEvent.setInfId("adDisplay");
                String adDisplayMessage = infoModule.getResourceCode() + ";" + infoModule.getActivityCode() + ";"+infoModule.getResouceid() + ";" ;
                adDisplayEvent.setEventMessage(adDisplayMessage);
              adDisplayEvents.add(adDisplayEvent);
            }
        }
        if (bizInfoList != null && bizInfoList.size() > 0) {
            for (int i = 0; i < bizInfoList.size(); i++) {
                BizInfoModule bizInfo = bizInfoList.get(i);
                EventInfoModule adDisplayEvent = new EventInfoModule();
                adDisplayEvent.setEventId("-1");
                adDisplayEvent.setInfId("adDisplay");
                String adDisplayMessage = bizInfo.getResourceCode() + ";" + bizInfo.getActivityCode() + ";"+bizInfo.getResouceid() + ";" + bizInfo.getAdType();
                adDisplayEvent.setEventMessage(adDisplayMessage);
                adDisplayEvents.add(adDisplayEvent);
            }
        }
        if (adDisplayEvents.size() > 0) {
           EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, ssid, phoneNum,adDisplayEvents);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returns the current phoneNum. The market-info switch handler passes it as the phone argument
     * of its event upload.
     */
    public String syncSsidFileInfo() {
        return phoneNum;
    }

    /*
     * 将流量的字节数转为MB
     */
    public double bytesToMegabytes(long bytes) {
        // Long division by 1,048,576 gives whole megabytes before widening to double. For example,
        // 1,572,864 bytes gives 1.0, and 104,857,600 bytes gives 100.0.
        long bigbyte = 1024 * 1024;
        return  bytes / bigbyte;
    }

    /**
     * Values other than 1, 2 and 3 change nothing. States 1 and 3 look up the time and traffic
     * views here, which lets updateTimeDisplay start drawing. The context argument is not read.
     */
    public void updateLayoutByState(Context context, List<BizInfoModule> bizInfolist, int state) {
        if (state == 1 || state == 2||state == 3) {
            if (state == 1||state == 3) {//未登录漫游和登录成功
                connLayout.setVisibility(View.VISIBLE);
                alreadyLoginLayout.setVisibility(View.GONE);
                roamingInfoLayout.setVisibility(View.GONE);
                timingText = (TextView) timeAndFlowLayout.findViewById(R.id.timing);
                timingText.getPaint().setFakeBoldText(true);
                flowValueText = (TextView) timeAndFlowLayout.findViewById(R.id.traffic_show);
                flowValueText.getPaint().setFakeBoldText(true);
                flowUnitText = (TextView) timeAndFlowLayout.findViewById(R.id.traffic_unit);
                if(state == 3){//未登录漫游条目
                    roamingInfoLayout.setVisibility(View.VISIBLE);
                    TextView roamingText1 = (TextView) timeAndFlowLayout.findViewById(R.id.roaming_text1);
                    // The current rate text comes from the saved roaming info for ssid and is
                    // formatted through the parent activity. Both lines are given to
                    // Html.fromHtml, so the strings may carry markup.
                    String rateInfo = getString(R.string.rate_current) + RoamingTools.formatRateShort(getParent(), RoamingTools.getRoamingInfo(this, ssid));
                    roamingText1.setText(Html.fromHtml(rateInfo));

                    TextView roamingText2 = (TextView) timeAndFlowLayout.findViewById(R.id.roaming_text2);
                    roamingText2.setText(Html.fromHtml(getString(R.string.rate_daydefine2)));
                }
            } else {//其他
                // State 2 hides the inherited loginInfoView and shows the already-logged-in tip
                // with ssid put in for $ssid.
                loginInfoView.setVisibility(View.GONE);
                connLayout.setVisibility(View.GONE);
                alreadyLoginLayout.setVisibility(View.VISIBLE);
                TextView alreadyLoginText = (TextView) timeAndFlowLayout.findViewById(R.id.already_login_text);
                String alreadyLoginTextStr = getString(R.string.already_login_tips2).replace("$ssid", ssid);
                alreadyLoginText.setText(alreadyLoginTextStr);
            }
        }
    }

    /**
     * With the switch off, the list is cleared and the turn-on link is shown. With the switch on
     * and an empty list, a request starts and the method returns before the adapter is updated.
     * Otherwise states 1 and 2 update the adapter, while state 3 leaves it as it is.
     */
    public void refreshMarketInfoState(int connectState) {
        if (!cmccManager.getMperferce().is_market_info_switch_on) {
            bizInfoList.clear();
            marketInfoSwitchButton.setVisibility(View.VISIBLE);
        } else {
            marketInfoSwitchButton.setVisibility(View.GONE);
            //市场信息是打开的状态
            if (bizInfoList.size() == 0) {
                //拉取市场信息
                loadPortalPage("portal.example");
                return;
            }
        }
        if (1 == connectState || 2 == connectState) {
            showFreePhonePwdDialog();
        }

    }

    /**
     * Only re-sets the market adapter's items to the live bizInfoList.
     */
    public void showFreePhonePwdDialog() {
        if (marketInfoAdapter != null) {
            marketInfoAdapter.setItems(bizInfoList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_get_score:
                List<ScoreDetail> scoreDetailList = new ArrayList<>();
                // Builds one score entry for the claim, with the amount and description written in
                // the builder. The listener forwards only the coin-reward event as message 6, with
                // the server reply as obj.
                ScoreDetail scoreDetail = new ScoreDetail.Builder()
                        .appendActivityKey(92)
                        .appendType(1)
                        .appendScoreCount(10)
                        .appendDesc("连接成功，领取10积分").build();
                scoreDetailList.add(scoreDetail);
                cmccManager.receiveScoreReward("portal.example", this, new ShareRecordListener() {
                    @Override
                    public void notifyEvent(ShareRecordHelper.ShareEvent event, Object object, boolean rcbRecordOnly) {
                       if (ShareRecordHelper.ShareEvent.EVENT_GET_COIN_REWARD == event) {
                            uiHandler.sendMessage(Message.obtain(uiHandler, 6, object));
                        }
                    }
                }, scoreDetailList);
                break;

            case R.id.btn_join_activity:
                // For the SSID literal tested here an extra analytics event is sent. Every click
                // then logs the common event and switches the grandparent MainActivity to the
                // discovery tab.
                if (null != ssid && ssid.equals("CMCC-WEB")) {
                    MobclickAgent.onEvent(this, "tab_find_clicked_from_cmccweb_login_success_page");
                    CmccWifiUtils.reportEvent(SpiritConnectStatusActivity.this, "tab_find_clicked_from_cmccweb_login_success_page", new String[]{""});
                    MobileAgent.onEvent(this, "tab_find_clicked_from_cmccweb_login_success_page");
                }

                MobclickAgent.onEvent(this, "connect_status_news_information_click");
                CmccWifiUtils.reportEvent(SpiritConnectStatusActivity.this, "connect_status_news_information_click", new String[]{""});
                MobileAgent.onEvent(this, "connect_status_news_information_click");

                ((MainActivity)getParent().getParent()).switchTab(R.id.tab_discovery);
                break;

            case R.id.btn_speed:
                MobclickAgent.onEvent(this, "speed_test_click");
                CmccWifiUtils.reportEvent(SpiritConnectStatusActivity.this, "speed_test_click", new String[]{""});
                MobileAgent.onEvent(this, "speed_test_click");
                Intent intent = new Intent(this, SpeedActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_lucky_turntable:
                // Taps within 300 ms of the previous one are ignored, and each tap, ignored or
                // not, resets the time. For example, taps at 0, 250 and 500 ms leave only the
                // first one acting.
                if (System.currentTimeMillis() - lastTurntableClickTime < 300) {
                    lastTurntableClickTime = System.currentTimeMillis();
                    return;
                }
                lastTurntableClickTime = System.currentTimeMillis();

                // The turntable opens only when isLoginRequired returns true for these arguments.
                // Otherwise a no-internet toast is shown.
                if (CmccWifiUtils.isLoginRequired(this, cmccManager, false)) {
                    Intent turntableIntent = new Intent(this, LuckyTurntableActivity.class);
                    startActivity(turntableIntent);
                } else {
                    ToastUtil.showShortTip(this, getString(R.string.score_no_internet));
                }

                break;
        }
    }

    /**
     * The button state comes from preferences. State 1 shows the score button and then lets
     * updateScoreButtonVisibility hide it, 2 shows only the turntable, 3 hides both, and any other
     * value leaves both as they are.
     */
    public void updateButtonsByState() {
        switch (cmccManager.getMperferce().connect_success_page_btn_state) {
            case 1:
                getScoreButton.setVisibility(View.VISIBLE);
                updateScoreButtonVisibility();
                luckyTurntableButton.setVisibility(View.GONE);
                break;
            case 2:
                getScoreButton.setVisibility(View.GONE);
                luckyTurntableButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                getScoreButton.setVisibility(View.GONE);
                luckyTurntableButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLoginFinished() {
        if (getScoreButton == null) {
            getScoreButton = (Button) findViewById(R.id.btn_get_score);
            getScoreButton.setOnClickListener(this);
        }
        if (luckyTurntableButton == null) {
            luckyTurntableButton = (Button) findViewById(R.id.btn_lucky_turntable);
            luckyTurntableButton.setOnClickListener(this);
        }

        updateButtonsByState();
    }









    /**
     * Inner adapter for the recommended-app rows. Clicks go out as message 4 on the handler passed
     * in, which is uiHandler, and icon downloads use the outer bitmapCache and iconLoadThreads.
     */
    public class ListViewAdapter extends BaseAdapter {

        List<LauncherAndRecommendAppModule> items = new ArrayList<>();
        private Context context;
        private Handler handler;

        public ListViewAdapter(Context context, Handler handler) {

            this.context = context;
            this.handler = handler;
        }

        /**
         * Keeps the given list by reference, with no copy, so callers must not change it
         * afterwards. onDisconnected meets this by building a new list each time. A null list
         * throws at the size log.
         */
        public void setItems(List<LauncherAndRecommendAppModule> items) {
            this.items = items;
            CmccWifiUtils.logMessage(logTag+"    ListViewAdapter  setListitem   packageInfoList  "+items.size());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return items.size();
        }


        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                final LauncherAndRecommendAppModule module = items.get(position);
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.app_listview_item, null);


                }
                final ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                TextView nameView = (TextView) convertView.findViewById(R.id.app_name);
                TextView appSummary = (TextView) convertView.findViewById(R.id.app_summary);

                appIcon.setVisibility(View.VISIBLE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                ((Activity)(context)).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);//获取手机信息
                // Icon side in pixels: (screen width minus 40 dp) divided by 11, times 2, in
                // integer arithmetic. For example, a width of 1080 and 120 px for 40 dp give 960 /
                // 11 = 87, and 87 * 2 = 174 px square.
                final int margin = (outMetrics.widthPixels - CmccWifiUtils.dpToPx(context, 40.0F)) / 11 * 2;
                appIcon.setLayoutParams(new LinearLayout.LayoutParams(margin , margin ));
                appIcon.setImageResource(R.drawable.empty);
                //正常情况下类信息不会为空
                String infoName = "";
                // The name falls back to the package name when the app name is null.
                if (module.getAppName() != null)
                    infoName = module.getAppName();
                else {
                    infoName = module.getPackageName();
                }
                if("app_recommend".equals(module.getType())){


                   // A local icon file is used first. Without one, the row shows the app
                   // placeholder and uses the memory cache or starts a download. An empty icon URL
                   // shows the empty image instead.
                   if(CmccWifiUtils.isFilePresent(module.getLocalIconUrl())){

                        appIcon.setImageURI(Uri.parse(module.getLocalIconUrl()));
                    }else{
                        appIcon.setImageResource(R.drawable.app_empty);
                        final String iconUrl = module.getAppIconUrl();
                        if(iconUrl!=null&&iconUrl.length()>0){
                            if (bitmapCache.get(iconUrl) != null) {
                                appIcon.setImageBitmap(bitmapCache.get(iconUrl));
                            } else {
                                // 后台下载图标，完成后缓存并显示
                                Thread thread=new Thread(new ImageDownloadTask(iconUrl, new ImageDownloadTask.ImageDownloadCallback() {
                                    @Override
                                    public void onLoadSuccess(String imageUrl, Bitmap bitmap) {
                                        // Runs on the download thread. The map is a plain HashMap
                                        // written here and read by getView on the UI thread.
                                        bitmapCache.put(iconUrl, bitmap);
                                        // The bitmap is set through the handler on the ImageView
                                        // captured for this row. A failed download leaves the
                                        // placeholder.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                appIcon.setImageBitmap(bitmap);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onLoadFailed(String imageUrl) {

                                    }
                                }));
                                thread.start();
                                iconLoadThreads.add(thread);
                            }

                        }else{
                            appIcon.setImageResource(R.drawable.empty);
                        }
                    }



                }
                nameView.setText(infoName);
                String summary = module.getAppSummary();
                if(null == summary || "".equals(summary)){

                }else{
                    appSummary.setText(summary);
                }

                // Only "app_recommend" rows react. An uninstalled app asks for the download page
                // (arg1 2) unless a login is in progress, in which case a wait toast is shown. An
                // installed app asks to open it (arg1 1). arg2 is position + 1.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if("app_recommend".equals(module.getType())) {
                            if (!module.isApkInstalled()) {
                                if (isLoggingIn) {
                                    ToastUtil.showLongTip(SpiritConnectStatusActivity.this, "正在登录中，请稍候...");
                                } else {
                                    handler.sendMessage(handler.obtainMessage(4, 2, position + 1, module));
                                }
                            } else {
                                handler.sendMessage(handler.obtainMessage(4, 1, position + 1, module));
                            }

                        }}
                });
                return convertView;
            }catch (Exception  e){
                CmccWifiUtils.logMessage("the Exception happen at SpiritConnectStatusActivity "+e.getMessage());
                return  null;
            }
        }
    }



}
