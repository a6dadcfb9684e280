package com.chinamobile.cmccwifi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.adapter.AdvertViewPagerAdapter;
import com.chinamobile.cmccwifi.bean.GeekQueryResultBean;
import com.chinamobile.cmccwifi.bean.GeekQueryWifiBean;
import com.chinamobile.cmccwifi.bean.HeadlineBean;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.c.StringHolder;
import com.chinamobile.cmccwifi.c.NewsListHolder;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.network.WlanServiceClient;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main WLAN list screen. It is hosted two levels deep: its parent must be a WLANActivityGroup
 * whose parent is a MainActivity. initViews casts getParent().getParent() to MainActivity and
 * onResume casts getParent() to WLANActivityGroup, so other hosting throws a ClassCastException.
 */
public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {

    private CMCCManager cmccManager2;
    private PerferceConfiger preferenceConfig;
    public CMCCManager cmccManager;
    private ExpandableListView wifiListView;
    private WLANListAdapter listAdapter;
    private CMCCHeadline headline;
    private int fullHeight = 0;
    private DNSResultReceiver dnsReceiver;
    private ImageView settingImageView;
    private ImageView wifiSwitchImageView;
    private ImageView checkinImageView;
    private View emptyView;
    private WlanServiceClient advertReporter;
    private String currentPage;
    private String checkinName;
    private ImageView scoreImageView;
    private AutoViewPager advertViewPager;
    private View advertView;
    boolean advertShown = false;
    private AdvertViewPagerAdapter advertAdapter;
    List<ScoreActivitesAdvert> advertList = new ArrayList<>();
    private List<GeekQueryWifiBean> geekWifiList;

    private final IntentFilter broadcastFilter = new IntentFilter();
    private final BroadcastReceiver headlineReceiver;

    TelephonyManager telephonyManager;
    /**
     * Requests the advert area at most once per instance. advertShown is never set in this class,
     * so as shown every onResume sends a new request.
     */
    public void loadAdverts(){
        if (advertShown)
            return;
        List<ReqPushBizMsgModule> modules = new ArrayList<ReqPushBizMsgModule>();
        ReqPushBizMsgModule reqPushBizMsgModule = new ReqPushBizMsgModule();
        // The same resource code keys the response map below. Both strings must change together,
        // or bizData.get finds nothing.
        reqPushBizMsgModule.resourceCode = "CP0230000006";
        reqPushBizMsgModule.lastTime = "";
        modules.add(reqPushBizMsgModule);
        String ssid = WifiUtils.getConnectedSsid(this);
        PushMarketingManager pushMarketingManager = new PushMarketingManager();

        PushMarketingManager.PushBizCallback callback = new PushMarketingManager.PushBizCallback() {

            @Override
            public void onPushResult(ResponseHeader h, Map<String, List> bizData) {
                // A null header or any non-zero code counts as failure. It is reported to all
                // three analytics sinks, and the advert list is left as it was.
                if(h == null ||  h.getCode() != 0){
                    cmccManager.mobclickAgentOnEvent(WLANSelectorActivity.this, "activities_get_advert_area_failure", null);
                    CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "activities_get_advert_area_failure", new String[] { "" });
                    MobileAgent.onEvent(WLANSelectorActivity.this,"activities_get_advert_area_failure");
                    return;
                }
                if (bizData != null) {
                    cmccManager.mobclickAgentOnEvent(WLANSelectorActivity.this, "activities_get_advert_area_success", null);
                    MobileAgent.onEvent(WLANSelectorActivity.this,"activities_get_advert_area_success");
                    CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "activities_get_advert_area_success", new String[] { "" });
                    // The previous adverts are dropped only after a successful response. A failure
                    // keeps showing the old list.
                    advertList.clear();
                    List adv = bizData.get("CP0230000006");
                    if (adv != null && adv.size() > 0) {
                        for (int i = 0; i < adv.size(); i++) {
                            // The callback's map is raw, so this unchecked cast relies on the
                            // manager putting FreeBizModule items under this key. Any other type
                            // throws a ClassCastException here.
                            FreeBizModule freeBizModule = (FreeBizModule)adv.get(i);
                            ScoreActivitesAdvert advert = new ScoreActivitesAdvert();
                            advert.setImgDesc(freeBizModule.getImgTitle());
                            LogUtil2.logError("WLANSelect",freeBizModule.getImgTitle());
                            advert.setImgUrl(freeBizModule.getImgURL(WLANSelectorActivity.this));
                            advert.setImgWebUrl(freeBizModule.getImgLink());
                            advert.setActivityCode(freeBizModule.getActivityCode());
                            advert.setImptabId(freeBizModule.getImptabId());
                            advert.setImpmedId(freeBizModule.getImpmedId());
                            advert.setImpbuyerId(freeBizModule.getImpbuyerId());
                            advertList.add(advert);

                        }
                    }
                    // Message 110 carries the shared advertList instance, not a copy. It is sent
                    // even when the list ended up empty, so the handler has to cope with zero
                    // adverts.
                    uiHandler.sendMessage(uiHandler.obtainMessage(110, advertList));
                }
            }
        };
        pushMarketingManager.requestVideoAds(this, cmccManager.getCmccState(), preferenceConfig, modules, callback, ssid,false,"");
    }

    /**
     * Sticky subscription, so a result posted before registration in onStart is still delivered
     * once the screen registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void geekResult(GeekQueryResultBean bean) {
        if (geekWifiList == null) {
            geekWifiList = new ArrayList<>();
        }
        // Each result replaces the whole list rather than adding to it.
        geekWifiList.clear();
        String content = bean.getContent();
        LogUtil2.logInfo(logTag, "接受到了CMCCService传递的数据：" + bean.getContent());
        // One missing key or a non-object element aborts parsing. The entries parsed up to that
        // point stay in geekWifiList.
        try {
            JSONArray array = new JSONArray(content);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    GeekQueryWifiBean wifiBean = new GeekQueryWifiBean();
                    wifiBean.setQuality(object.getInt("quality"));
                    wifiBean.setBssid(object.getString("bssid"));
                    wifiBean.setSsid(object.getString("ssid"));
                    wifiBean.setWifiLevel(object.getInt("wifiLevel"));
                    wifiBean.setWifiType(object.getInt("wifiType"));
                    wifiBean.setSecurityType(object.getInt("securityType"));
                    geekWifiList.add(wifiBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared below the subscriber, but field initializers run in source order during
     * construction. The value is therefore set before any event can arrive.
     */
    private final String logTag = WLANSelectorActivity.class.getSimpleName();

    CheckinDialogFragment checkinDialog;

    private boolean paused;

    private MScanResultModule currentModule = null;
    private MScanResultModule pendingModule = null;
    private MScanResultModule lastEnabledScanResult = null;

    private int retryCount = 0;
    private MScanResultModule cachedModule = null;
    private MScanResultModule connectedModule = null;
    private CmccLoginView cmccLoginView = null;
    private int selectedIndex = -1;

    boolean autoConnectEnabled = false;
    private LinearLayout wlanListMain;
    private WifiManager wifiManager;
    private AutoScrollViewPager viewPager;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.logInfo(logTag, "onCreate");
        // The window feature is requested after super.onCreate and before setContentView.
        // Requesting it after content is set throws.
        super.onCreate(savedInstanceState);
        // 关闭标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_wlan_selector);

        initViews();
        // advertView is inflated inside initViews, so this lookup must come after initViews or it
        // dereferences null.
        viewPager = (AutoScrollViewPager) advertView.findViewById(R.id.viewpager);
        advertViewPager = viewPager.getViewPager();
        // gson is created here and used first in onResume, which always follows onCreate.
        gson = new Gson();
    }

    /**
     * Get and set all the views
     */
    private void initViews() {
        dnsReceiver = new DNSResultReceiver();
        IntentFilter dnsFilter = new IntentFilter();
        dnsFilter.addAction("action_dns_checking");
        dnsFilter.addAction("action_dns_safe");
        dnsFilter.addAction("action_dns_unsafe");
        dnsFilter.addAction("action_dns_uncheck");
        // Registered here and unregistered in onDestroy. The two calls must stay paired across the
        // lifecycle.
        registerReceiver(dnsReceiver, dnsFilter);

        cmccManager = ((CMCCApplication)getApplication()).getCmccManager();
        preferenceConfig = cmccManager.getMperferce();

        emptyView = findViewById(R.id.open_wlan);

        checkinDialog = new CheckinDialogFragment();
        checkinImageView = (ImageView)findViewById(R.id.check_in_entry);
        checkinImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account type 5 is assumed always present. A null account would throw on getName.
                String loginName = AccountProvider.getInstance(getApplication()).getAccountOfType(5).getName();
                MobileAgent.onEvent(WLANSelectorActivity.this, "click_checkin_network");
                CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "click_checkin_network", new String[] { loginName });
                cmccManager.mobClickAgentOnEvent(WLANSelectorActivity.this, "click_checkin_network", new String[][] { { "phoneNum",
                        loginName } });

                // A true result means the click is handled here and permissions are not requested.
                if (checkLoginPrerequisites()) {
                    return;
                }
                requestPermissions();
            }
        });

        wlanListMain = (LinearLayout)findViewById(R.id.wlan_list_main);
        fullHeight = getVisibleHeight();

        scoreImageView = (ImageView)findViewById(R.id.small_logo);
        wifiListView = (ExpandableListView)findViewById(R.id.wlan_list);

        advertView = LayoutInflater.from(this).inflate(R.layout.listview_header, null);
        wifiListView.addHeaderView(advertView);
        wifiListView.setSelector(android.R.color.transparent);
        wifiListView.setGroupIndicator(null);
        wifiListView.setCacheColorHint(0);
        wifiListView.setDividerHeight(0);
        wifiListView.setVerticalFadingEdgeEnabled(false);
        registerForContextMenu(wifiListView);

        Button hotButton = (Button)findViewById(R.id.wlan_show_hotinfo);
        hotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Activity parentActvity = getParent();
                if (parentActvity instanceof WLANActivityGroup && parentActvity.getParent() instanceof MainActivity) {
                    // Uses cmccManager2, which is assigned later in initViews. The click can only
                    // happen after initViews returns, so it is set by then.
                    cmccManager2.mobclickAgentOnEvent(WLANSelectorActivity.this, "noCmccHotQuery", null);
                    MobileAgent.onEvent(WLANSelectorActivity.this, "noCmccHotQuery");
                    CmccWifiUtils.reportEvent(WLANSelectorActivity.this, "noCmccHotQuery", new String[] { "" });
                    Intent intent = new Intent(WLANSelectorActivity.this, HotAroundListActivity.class);
                    WLANSelectorActivity.this.startActivity(intent);
                }
            }
        });

        headline = (CMCCHeadline)findViewById(R.id.headline);
        String is_open_headline = preferenceConfig.isOpenHeadline;
        // Only the exact value "0" hides the headline. Null or any other value leaves it visible.
        if (is_open_headline != null && is_open_headline.equals("0")) {
            headline.setVisibility(View.GONE);
        }
        headline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().d(new StringHolder());
            }
        });


        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        // Read before the extras below are removed. This extra itself is kept, so a recreated
        // activity reads it again.
        autoConnectEnabled = getIntent().getBooleanExtra("isWelcomeNext", false);
        getIntent().removeExtra("isConfig");
        getIntent().removeExtra("isChangeNetwork");
        getIntent().removeExtra("cmcc_auto_conn");

        cmccManager2 = ((CMCCApplication)getApplication()).getCmccManager();
        advertReporter = new WlanServiceClient();
        cmccManager2.getCmccState().setLastPage(ConstantDefine.PAGE_WLAN_SELECTOR);
        cmccManager2.getCmccState().setRunState(ConstantDefine.RUN_STATE_FOREGROUND);
        currentPage = "expandable_page";
        updateLogoVisibility();
        // Registered with broadcastFilter. The same receiver is also handed to MainActivity, and
        // only this activity unregisters it.
        registerReceiver(headlineReceiver, broadcastFilter);
        ((MainActivity)getParent().getParent()).setWifiReceiver(headlineReceiver);
        // The mask shows at most once. The flag is cleared through the application-wide preference
        // sync.
        if (cmccManager2.getMperferce().is_show_mask) {
            CMCCKeyValueList keyValueList = new CMCCKeyValueList();
            CMCCEntity entity = new CMCCEntity();
            entity.setKey("is_show_mask");
            entity.setValue(false);
            keyValueList.getUpdateList().add(entity);
            ((CMCCApplication)this.getApplication()).syncPerferce(keyValueList);
        }

        IntentFilter smsFilter = new IntentFilter();
        // Maximum priority puts this receiver first among ordered SMS broadcast receivers.
        // Registration failures are swallowed, so the screen still opens without it.
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        try {
            registerReceiver(smsReceiver, smsFilter);
        } catch (Exception ignored) {
        }

        settingImageView = (ImageView)findViewById(R.id.iv_setting);
        settingImageView.setOnClickListener(this);
        wifiSwitchImageView = (ImageView)findViewById(R.id.wifi_switch);
        wifiSwitchImageView.setOnClickListener(this);
        findViewById(R.id.open_wifi).setOnClickListener(this);
        checkinName = AccountProvider.getInstance(this).getAccountOfType(5).getName();
    }


     @Subscribe(threadMode = ThreadMode.MAIN)
     public void onEvent(NewsListHolder holder) {
         List <HeadlineBean> data = new ArrayList<>();
         // Assumes newsList has at least 8 items. Fewer throws IndexOutOfBoundsException, and any
         // beyond 8 are ignored.
         for(int i = 0; i < 8; i++){
             data.add(new HeadlineBean(holder.newsList.get(i).getTitle(),holder.newsList.get(i).getUrl()));
         }
         // The headline view gets data only from the first event after creation. Later events
         // update just the list adapter.
         if (autoScan) {
             headline.setData(data);
             autoScan = false;
         }

         // listAdapter is never assigned in this class. It must be set before news arrives.
         listAdapter.setHeadlines(data);
    }

    private boolean autoScan = true;

    /**
     * @see android.support.v4.app.FragmentActivity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registers in onStart and unregisters in onStop, so events arrive only while the screen
        // is visible. Sticky events catch it up on return.
        EventBus.getDefault().a(this);
    }

    private Gson gson;

    @Override
    protected void onResume() {

        Type type = new TypeToken<List<ScoreActivitesAdvert>>() {
        }.getType();
        String string = SharedPrefs.getString2(this, "adv", null);
        if(string != null) {
            List<ScoreActivitesAdvert> advertList2 = gson.fromJson(string, type);

            // The adapter is built once from cached JSON. Later cache contents are ignored while
            // this instance lives.
            if(null == advertAdapter){
                advertAdapter = new AdvertViewPagerAdapter(this, advertList2, advertViewPager, advertClickListener);
            }
        }
        CmccWifiUtils.loadHeadlines(cmccManager);

        try {
            // super.onResume sits inside the try. An exception after it is only logged, and the
            // rest of the refresh is skipped.
            super.onResume();
            MobileAgent.onResume(this);
            if (cmccManager2 != null) {
                // The field named paused actually records whether Umeng analytics is on. onPause
                // reads it to balance the MobclickAgent calls.
                paused = "1".equals(cmccManager2.getMperferce().use_umeng);
                cmccManager2.getCmccState().setRunState(ConstantDefine.RUN_STATE_FOREGROUND);
                if (paused) {
                    MobclickAgent.onResume(this);
                }
                ((WLANActivityGroup)this.getParent()).initDetectorView3();
                // A module marked connected whose network no longer matches the current one is
                // reset to disconnected before the list is refreshed.
                if (currentModule != null && currentModule.isConn
                        && !WifiUtils.isCurrentScanResultMatch(this, currentModule.SSID, currentModule.capabilities)) {
                    currentModule.setmState(NetworkInfo.DetailedState.DISCONNECTED);
                    currentModule.isConn = false;
                }

                // refreshList runs twice, before and after the checkin, DNS and switch-icon
                // updates. The second pass shows their results.
                refreshList();
                refreshCheckinState();

                initDNSResultDisplay();
                updateWifiSwitchIcon();
                refreshList();
                loadAdverts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logInfo(logTag, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil2.logInfo(logTag, "onStop");
        EventBus.getDefault().c(this);
    }

    /**
     * Height of the visible window frame. This shrinks when the soft keyboard covers part of the
     * window.
     */
    private int getVisibleHeight() {
        Rect localRect = new Rect();
        wlanListMain.getWindowVisibleDisplayFrame(localRect);
        int visibleHeight = localRect.height();
        return visibleHeight;
    }

    public void toggleKeyboard() {
        // The keyboard counts as open when it hides more than a third of the height. For example,
        // with fullHeight 1800, a visible 1100 gives a hidden 700, which is over 600, so the
        // keyboard toggles.
        if (fullHeight - getVisibleHeight() > fullHeight / 3) {
            InputMethodManager localInputMethodManager = (InputMethodManager)getSystemService("input_method");
            localInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Blocks the calling thread for one second per attempt and recurses. It stops after 60
     * attempts (about a minute) or once Wi-Fi is enabled. lastTryCount is never reset, so the
     * limit applies to the whole instance lifetime.
     */
    public void waitAndToggleKeyboard() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!wifiManager.isWifiEnabled() && lastTryCount < 60) {
            lastTryCount++;
            if (fullHeight - getVisibleHeight() > fullHeight / 3) {
                InputMethodManager localInputMethodManager = (InputMethodManager)getSystemService("input_method");
                localInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                waitAndToggleKeyboard();
            }
        }
    }

    private int lastTryCount = 0;


    @Override
    protected void onPause() {
        super.onPause();
        MobileAgent.onPause(this);
        // Drops every pending UI message, including a queued advert result (110), so nothing
        // updates a paused screen.
        uiHandler.removeCallbacksAndMessages(null);
        LogUtil2.logInfo("XZZ_TEST", "WLANSelectorActivity---onPause()---移除套餐查询");
        if (paused) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil2.logInfo(logTag, "onDestroy");
        super.onDestroy();
        // Each unregister may throw if registration never happened. The two calls sit in separate
        // tries so one failure does not skip the other.
        try {
            unregisterReceiver(headlineReceiver);
            if (dnsReceiver != null)
                unregisterReceiver(dnsReceiver);
        } catch (Exception ignored) {
        }
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false consumes BACK when the manager reports the sub-page handled it.
        if (keyCode == KeyEvent.KEYCODE_BACK && cmccManager2.subPageKeyDownBack_isNeedSuperKeyDown(keyCode)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Also rebinds list listeners and refreshes the list, so it must run after the list view
     * exists.
     */
    private void updateLogoVisibility() {
        if ("expandable_page".equals(currentPage)) {
            scoreImageView.setVisibility(View.VISIBLE);
        } else {
            scoreImageView.setVisibility(View.GONE);
        }
        setListListeners();
        refreshList();
    }

    private void hideListView() {
        wifiListView.setVisibility(View.GONE);
    }


}
