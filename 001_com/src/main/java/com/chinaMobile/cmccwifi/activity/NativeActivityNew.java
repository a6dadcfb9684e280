/*
 * Builds a location-driven home screen and fills it from several network sources. Once the
 * device's city is known, three resource lists (banner, services, apps) are fetched in a fixed
 * chain, and a separate advert list is requested; these fill a rotating banner and several grid
 * sections. Each resume posts the current Wi-Fi scan to a server to decide whether the nanji block
 * is shown. A broadcast receiver fills the geek services grid. Work that finishes off the main
 * thread reaches the views through messageHandler or runOnUiThread, and the loading, content and
 * error layouts are swapped as requests succeed or fail.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bumptech.glide.Glide;
import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.ArrayAdapter;
import com.chinamobile.cmccwifi.adapter.RecyclerGridAdapter;
import com.chinamobile.cmccwifi.adapter.StringListAdapter;
import com.chinamobile.cmccwifi.bean.NativeDataBeanItem;
import com.chinamobile.cmccwifi.bean.ScenesBean;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.event.BackPressedEvent;
import com.chinamobile.cmccwifi.event.HideNanjiEvent;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.request.NativeDataRequest;
import com.chinamobile.cmccwifi.response.ResponseHeader;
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
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the section toggles and receives banner taps. Setup and teardown come in pairs:
 * the scenes receiver is registered in onCreate and unregistered in onDestroy, and EventBus is
 * registered in onStart and unregistered in onStop.
 */
public class NativeActivityNew extends BaseActivity implements View.OnClickListener, com.youth.banner.a.OnBannerListener {


    private RecyclerView informationRecycler;
    private ArrayAdapter informationAdapter;
    private LinearLayout nanjiLayout;
    private LinearLayout moreNanjiLayout;
    private ScenesReceiver scenesReceiver;
    private IntentFilter filter;
    private LinearLayout geekLayout;
    private RecyclerView geekRecycler;
    private RecyclerView geekListRecycler;
    private StringListAdapter geekAdapter;
    private LinearLayout businessLayout;
    private LinearLayout appLayout;
    private TextView shopNameView;
    private LinearLayout moreGeekLayout;


    private CMCCManager cmccManager;
    /**
     * Filled by requestAdverts. showBanner and onBannerClick read it when showBannerType is "1",
     * so banner positions index straight into this list.
     */
    List<ScoreActivitesAdvert> advertList = new ArrayList<>();
    private String userId;
    private String imei;
    private String channelCode;
    /**
     * Parallel lists built by ScenesReceiver from the first data entry's services: index i in
     * iconUrls, actionUrls and serviceNames always describes the same service.
     */
    private ArrayList<String> iconUrls;
    private ArrayList<String> actionUrls;
    private ArrayList<String> serviceNames;
    /**
     * Holds the first four entries of the full lists, or all of them when there are fewer than
     * five. These are shown while the geek section is collapsed, and taps then read
     * displayActionUrls at the tapped position.
     */
    private ArrayList<String> displayIconUrls;
    private ArrayList<String> displayActionUrls;
    private ArrayList<String> displayServiceNames;
    private TextView moreGeekText;
    private ImageView moreGeekIcon;

    private PerferceConfiger perferce;
    private String showBannerType;
    private String isShowApp;
    private String informationUrlConfig;
    /**
     * Default base for information pages. Being static, a configured URL written here by the
     * information click listener stays for every later instance in the same process.
     */
    private static String informationUrl = "http://portal.example/wlansoft/upload/mm_information/index.html";
    private String city;
    private RecyclerGridAdapter serviceAdapter;
    private RecyclerView serviceRecycler;
    private RecyclerView appRecycler;
    private RecyclerGridAdapter appAdapter;
    private BDLocationListener locationListener;
    /**
     * Set after the first startLocation, so the listener is registered with the shared location
     * client only once across retries.
     */
    private boolean locationRequested; // 是否调用了 requestLocation方法

    private Banner banner;
    /**
     * The next three lists are filled by resourceCallback for request types 1, 2 and 3 in turn.
     * Each stays null until its response arrives.
     */
    private List<NativeDataBeanItem> bannerItems;
    private List<NativeDataBeanItem> serviceItems;
    private List<NativeDataBeanItem> appItems;
    private TextView titleView;
    private ImageView signImage;
    private ImageView meetingImage;
    private LinearLayout moreBusinessLayout;
    private TextView moreBusinessText;
    private ImageView moreBusinessIcon;
    private LinearLayout moreInfoLayout;
    private TextView moreInfoText;
    private ImageView moreInfoIcon;
    private LinearLayout moreRecommendLayout;
    private TextView moreRecommendText;
    private ImageView moreRecommendIcon;
    /**
     * Holds the first four entries of serviceItems, in the same order. Because of that, the
     * service click listener can index the full serviceItems list with a position taken from the
     * collapsed grid.
     */
    private List<NativeDataBeanItem> collapsedServiceItems = new ArrayList<>();
    /**
     * Labels for the collapsed information grid, paired by index with infoIcons below. The
     * expanded state uses longer local arrays inside onClick instead.
     */
    String[] infoTitles = {
            "头条",
            "娱乐",
            "社会",
            "财经"

    };
    int[] infoIcons = {
            R.drawable.icon_today_news,
            R.drawable.icon_entemment,
            R.drawable.icon_social,
            R.drawable.icon_economics
    };
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private LinearLayout errorLayout;
    private LinearLayout contentLayout;
    private AnimationDrawable loadingAnimation;
    private String currentSsid;
    private String currentBssid;
    private String province;
    private String qualityService;
    /**
     * Created during field initialisation on the main thread, so messages run there. Message 0
     * hides the nanji block, 1 shows it, and 3 redraws the banner. Network and EventBus callbacks
     * send messages here rather than touching views directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    nanjiLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    nanjiLayout.setVisibility(View.VISIBLE);
                    break;
                // Falls through into default, which only breaks. The message's object is not read;
                // showBanner uses the advertList field.
                case 3:
                    showBanner();
                default:

                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_native);

        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();

        // Views must be bound first: initComponents may hide appLayout, and the location listener
        // it starts writes to titleView and the loading layouts. Adapters are created last, so
        // they begin with null service and app lists until resourceCallback refills them.
        bindViews();
        initComponents();
        setClickListeners();
        initAdapters();

    }

    /**
     * Starts the frame animation of the loading image. Every call to startLocation, including
     * retries, runs this again.
     */
    private void initLoadingAnimation() {
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadingImage.setImageResource(R.drawable.header_drawable);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();
    }

    private void setClickListeners() {
        signImage.setOnClickListener(this);
        meetingImage.setOnClickListener(this);
        moreNanjiLayout.setOnClickListener(this);
        moreBusinessLayout.setOnClickListener(this);
        moreInfoLayout.setOnClickListener(this);
        moreRecommendLayout.setOnClickListener(this);
        moreGeekLayout.setOnClickListener(this);
    }

    private void bindViews() {
        banner = (Banner) findViewById(R.id.banner);
        titleView = (TextView) findViewById(R.id.tv_title);
        signImage = (ImageView) findViewById(R.id.iv_sign);
        meetingImage = (ImageView) findViewById(R.id.iv_meetting);
        informationRecycler = (RecyclerView) findViewById(R.id.imformation_recycleView);
        serviceRecycler = (RecyclerView) findViewById(R.id.recycleView);
        appRecycler = (RecyclerView) findViewById(R.id.application_rv);
        moreBusinessLayout = (LinearLayout) findViewById(R.id.ll_more_bussisness);
        moreBusinessText = (TextView) findViewById(R.id.tv_more_bussisness);
        moreBusinessIcon = (ImageView) findViewById(R.id.iv_more_bussisness);
        businessLayout = (LinearLayout) findViewById(R.id.ll_bussess);
        moreInfoLayout = (LinearLayout) findViewById(R.id.ll_more_imformation);
        moreInfoText = (TextView) findViewById(R.id.tv_more_imformation);
        moreInfoIcon = (ImageView) findViewById(R.id.iv_more_imformation);
        moreRecommendLayout = (LinearLayout) findViewById(R.id.ll_more_recommend);
        moreRecommendText = (TextView) findViewById(R.id.tv_more_recommend);
        moreRecommendIcon = (ImageView) findViewById(R.id.iv_more_recommend);
        appLayout = (LinearLayout) findViewById(R.id.ll_app);
        nanjiLayout = (LinearLayout) findViewById(R.id.ll_nanji_show);
        moreNanjiLayout = (LinearLayout) findViewById(R.id.ll_more_nanji);
        geekLayout = (LinearLayout) findViewById(R.id.ll_geek);
        shopNameView = (TextView) findViewById(R.id.tv_shopname);
        moreGeekLayout = (LinearLayout) findViewById(R.id.ll_more_geek);
        geekRecycler = (RecyclerView) findViewById(R.id.geek_recycleView);
        moreGeekText = (TextView) findViewById(R.id.tv_more_geek);
        moreGeekIcon = (ImageView) findViewById(R.id.iv_more_geek);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        errorLayout = (LinearLayout) findViewById(R.id.ll_load_error);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

    }

    @Override
    public void onClick(View v) {
  // One preference key drives the business, information and geek toggles. It is read once before
  // the switch, and each toggle branch writes the opposite value back.
  boolean isMore = SharedPrefs.getBoolean(getApplicationContext(), "isMore", false);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_sign:
                intent.setClass(this, SouthBaseActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_meetting:
                intent.setClass(this, MeetingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_more_nanji:
                intent.setClass(this, SouthBaseActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_more_bussisness:

                // When expanding, the grid gets the full serviceItems list. When collapsing, it
                // gets the four-entry collapsedServiceItems list.
                if (!isMore) {
                    moreBusinessText.setText("收起");
                    moreBusinessIcon.setImageResource(R.drawable.up_less);
                    SharedPrefs.putBoolean(getApplicationContext(), "isMore", true);
                    serviceAdapter.setData(serviceItems, 2);
                } else {
                    moreBusinessText.setText("展开");
                    moreBusinessIcon.setImageResource(R.drawable.down_more);
                    SharedPrefs.putBoolean(getApplicationContext(),"isMore",false);

                    serviceAdapter.setData(collapsedServiceItems,2);
                }

                break;
            case R.id.ll_more_imformation:
                if (!isMore) {
                    moreInfoText.setText("收起");
                    moreInfoIcon.setImageResource(R.drawable.up_less);
                    SharedPrefs.putBoolean(getApplicationContext(), "isMore", true);
                    // These local arrays shadow the fields and hold eight entries for the expanded
                    // grid. Collapsing passes the four-entry field arrays again.
                    String[] infoTitles  = {
                            "头条",
                            "娱乐",
                            "社会",
                            "财经",
                            "电影",
                            "军事",
                            "科技",
                            "更多"

                    };
                    int[] infoIcons = {
                            R.drawable.icon_today_news,
                            R.drawable.icon_entemment,
                            R.drawable.icon_social,
                            R.drawable.icon_economics,
                            R.drawable.icon_move,
                            R.drawable.icon_military,
                            R.drawable.icon_technology,
                            R.drawable.icon_more
                    };
                    informationAdapter.setData(infoTitles,infoIcons);
                } else {
                    moreInfoText.setText("展开");
                    moreInfoIcon.setImageResource(R.drawable.down_more);
                    SharedPrefs.putBoolean(getApplicationContext(), "isMore", false);
                    informationAdapter.setData(infoTitles,infoIcons);

                }

                break;
            case R.id.ll_more_recommend:
                intent.setClass(this,AppMobile10086Activity.class);
                // Opens the recommendation page in the web activity, using a fixed URL passed as
                // the "url" extra.
                intent.putExtra("url","http://portal.example/mm/app/203.0.113.90/pams2/l/s.do?j=l&p=8&c=14238");
                startActivity(intent);
                break;
            case R.id.ll_more_geek:
                if (!isMore) {
                    moreGeekText.setText("收起");
                    moreGeekIcon.setImageResource(R.drawable.up_less);
                    SharedPrefs.putBoolean(getApplicationContext(), "isMore", true);
                    // The click listener is replaced together with the data so that a tapped
                    // position indexes the same list being shown. The full actionUrls list is used
                    // here, and displayActionUrls when collapsed.
                    geekAdapter.setData(serviceNames,iconUrls);
                    geekAdapter.setClickListener(new StringListAdapter.OnStringItemListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent();
                            intent.putExtra("url",actionUrls.get(position));
                            intent.setClass(NativeActivityNew.this, JiKeActivity.class);
                            startActivity(intent);

                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    });
                } else {
                    moreGeekText.setText("展开");
                    moreGeekIcon.setImageResource(R.drawable.down_more);
                    SharedPrefs.putBoolean(getApplicationContext(), "isMore", false);
                    geekAdapter.setData(displayServiceNames,displayIconUrls);
                    geekAdapter.setClickListener(new StringListAdapter.OnStringItemListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent();
                            intent.putExtra("url",displayActionUrls.get(position));
                            intent.setClass(NativeActivityNew.this, JiKeActivity.class);
                            startActivity(intent);

                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    });
                }
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The scan JSON is built only when a Wi-Fi connection exists. Otherwise an empty body is
        // posted.
        WifiInfo wi = WifiUtils.getConnectedWifiInfo(this);
        String ssidMacBeanString = "";
        if (wi != null){
           currentSsid = WifiUtils.stripQuotes(wi.getSSID());

            currentBssid = wi.getBSSID();
            ssidMacBeanString = CmccWifiUtils.buildScanResultJson(this);
        }

        LogUtil2.logDebug("NativeActivity", "ssidMacBeanString" + ssidMacBeanString);
        // A new client is made on each resume. enqueue runs its callbacks on a background thread,
        // which is why the result is passed to messageHandler instead of changing views here.
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), ssidMacBeanString);
        Request request = new Request.Builder()
                .url("http://portal.example/sign/userInfo/checkIsPopupSceneServices")
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil2.logError("NativeActivityNew", "onFailure");
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = null;
                try {
                    // A status of "1" shows the nanji block and any other value hides it. A body
                    // that is not JSON, or has no "status" key, raises JSONException; that is only
                    // printed, so the visibility stays unchanged.
                    result = response.body().string();
                    LogUtil2.logError("NativeActivityNew", result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    LogUtil2.logError("NativeActivityNew", "status=:" + status);
                    if (status.equals("1")) {
                        messageHandler.sendEmptyMessage(1);
                    } else {
                        messageHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void initAdapters() {
        // Both resource grids use four columns. The 2 and 3 passed with the lists are the same
        // codes that buildDetailIntent uses for services and apps.
        serviceRecycler.setLayoutManager(new GridLayoutManager(CMCCApplication.appContext, 4));
        appRecycler.setLayoutManager(new GridLayoutManager(CMCCApplication.appContext, 4));
        serviceAdapter = new RecyclerGridAdapter(CMCCApplication.appContext);
        serviceAdapter.setData(serviceItems, 2);
        appAdapter = new RecyclerGridAdapter(CMCCApplication.appContext);
        appAdapter.setData(appItems, 3);
        serviceRecycler.setAdapter(serviceAdapter);
        appRecycler.setAdapter(appAdapter);
        informationRecycler.setLayoutManager(new GridLayoutManager(CMCCApplication.appContext, 4));
        informationAdapter = new ArrayAdapter(this);
        informationAdapter.setData(infoTitles, infoIcons);
        informationRecycler.setAdapter(informationAdapter);
        setItemListeners();
    }

    private void setItemListeners() {
        // Positions 0 to 7 open ServiceActivity with the item at that index in the full
        // serviceItems list. The collapsed grid shows the first four entries of that list, so the
        // indices match in both states. Taps on higher positions do nothing.
        serviceAdapter.setItemClickListener(new RecyclerGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent.setClass(NativeActivityNew.this, ServiceActivity.class);
                        startActivity(buildDetailIntent(serviceItems, intent, 0, 2));
                        break;
                    case 1:
                        intent.setClass(NativeActivityNew.this, ServiceActivity.class);
                        startActivity(buildDetailIntent(serviceItems, intent, 1, 2));
                        break;
                    case 2:
                        intent.setClass(NativeActivityNew.this, ServiceActivity.class);
                        startActivity(buildDetailIntent(serviceItems, intent, 2, 2));
                        break;
                    case 3:
                        intent.setClass(NativeActivityNew.this, ServiceActivity.class);
                        startActivity(buildDetailIntent(serviceItems, intent, 3, 2));
                        break;
                    case 4:
                        intent.setClass(NativeActivityNew.this, ServiceActivity.class);
                        startActivity(buildDetailIntent(serviceItems, intent, 4, 2));
                        break;
                    case 5:
                        intent.setClass(NativeActivityNew.this, ServiceActivity.class);
                        startActivity(buildDetailIntent(serviceItems, intent, 5, 2));
                        break;
                    case 6:
                        intent.setClass(NativeActivityNew.this, ServiceActivity.class);
                        startActivity(buildDetailIntent(serviceItems, intent, 6, 2));
                        break;
                    case 7:
                        intent.setClass(NativeActivityNew.this, ServiceActivity.class);
                        startActivity(buildDetailIntent(serviceItems, intent, 7, 2));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Positions 0 to 3 open the web activity with the app address of the matching appItems
        // entry. Other positions are ignored.
        appAdapter.setItemClickListener(new RecyclerGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent.setClass(NativeActivityNew.this, AppMobile10086Activity.class);
                        startActivity(buildDetailIntent(appItems, intent, 0, 3));
                        break;
                    case 1:
                        intent.setClass(NativeActivityNew.this, AppMobile10086Activity.class);
                        startActivity(buildDetailIntent(appItems, intent, 1, 3));
                        break;
                    case 2:
                        intent.setClass(NativeActivityNew.this, AppMobile10086Activity.class);
                        startActivity(buildDetailIntent(appItems, intent, 2, 3));
                        break;
                    case 3:
                        intent.setClass(NativeActivityNew.this, AppMobile10086Activity.class);
                        startActivity(buildDetailIntent(appItems, intent, 3, 3));
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        informationAdapter.setListener(new RecyclerGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                String informationURL = null;
                // A configured URL from preferences replaces the static default before the link is
                // built.
                if (informationUrlConfig != null) {
                    informationUrl = informationUrlConfig;
                }
                switch (position) {
                    case 0:
                        // The page URL is the base, then the query values userId, imei and
                        // chanelCode, then a fragment naming the tab. For example, position 2
                        // gives base?userId=u&imei=i&chanelCode=c#p_home/id=社会.
                        informationURL = informationUrl + "?userId=" + userId + "&imei=" + imei
                                + "&chanelCode=" + channelCode + "#p_home/id=头条";
                        LogUtil2.logDebug("NativeActivityNew",informationURL);
                        break;
                    case 1:
                        informationURL = informationUrl + "?userId=" + userId + "&imei=" + imei
                                + "&chanelCode=" + channelCode + "#p_home/id=娱乐";
                        break;
                    case 2:
                        informationURL = informationUrl + "?userId=" + userId + "&imei=" + imei
                                + "&chanelCode=" + channelCode + "#p_home/id=社会";
                        break;
                    case 3:
                        informationURL = informationUrl + "?userId=" + userId + "&imei=" + imei
                                + "&chanelCode=" + channelCode + "#p_home/id=财经";
                        break;
                    case 4:
                        informationURL = informationUrl + "?userId=" + userId + "&imei=" + imei
                                + "&chanelCode=" + channelCode + "#p_home/id=电影";
                        break;
                    case 5:
                        informationURL = informationUrl + "?userId=" + userId + "&imei=" + imei
                                + "&chanelCode=" + channelCode + "#p_home/id=军事";
                        break;
                    case 6:
                        informationURL = informationUrl + "?userId=" + userId + "&imei=" + imei
                                + "&chanelCode=" + channelCode + "#p_home/id=科技";
                        break;
                    case 7:
                        informationURL = informationUrl + "?userId=" + userId + "&imei=" + imei
                                + "&chanelCode=" + channelCode + "#p_home/id=汽车";
                        break;
                    default:
                        break;
                }

                // A position outside 0 to 7 leaves informationURL null, and the activity is still
                // started with that extra.
                intent.putExtra("url", informationURL);
                intent.setClass(NativeActivityNew.this, InformationActivity.class);
                startActivity(intent);


            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void initComponents() {
        // The user id, IMEI and channel code are read first because the information URLs need
        // them. The listener must exist before startLocation registers it.
        initUserInfo();
        initPreferences();
        initLocationListener();
        startLocation();
        scenesReceiver = new ScenesReceiver();
        filter = new IntentFilter();
        filter.addAction(Constant.broadcastAction);
        // Listens for Constant.broadcastAction. onDestroy unregisters this receiver.
        registerReceiver(scenesReceiver, filter);
    }

    /**
     * Reads the configuration once. The app section is hidden when isShowApp is "false".
     * showBanner and onBannerClick read showBannerType again on every call rather than using the
     * field set here.
     */
    private void initPreferences() {
        PerferceConfigerHelper helper = new PerferceConfigerHelper(this);
        helper.initPerferceModule(false);
        showBannerType = helper.getmPerferce().showBannerType;
        isShowApp = helper.getmPerferce().isShowApp;
        informationUrlConfig = helper.getmPerferce().informationURL;
        qualityService = helper.getmPerferce().qualityService;
        if (isShowApp.equals("false")) {
            appLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for adverts under a single resource code. The result map is then read using that same
     * code.
     */
    private void requestAdverts() {
        perferce = cmccManager.getMperferce();
        List<ReqPushBizMsgModule> resourceCodeList = new ArrayList<ReqPushBizMsgModule>();
        ReqPushBizMsgModule rpbm = new ReqPushBizMsgModule();
        rpbm.resourceCode = "CP0230000006";
        rpbm.lastTime = "";
        resourceCodeList.add(rpbm);
        String ssid = WifiUtils.getConnectedSsid(NativeActivityNew.this);
        PushMarketingManager manager = new PushMarketingManager();
        manager.startVideoRequest(this, cmccManager.getCmccState(), perferce, resourceCodeList, new PushMarketingManager.PushBizCallback() {

            @Override
            public void onPushResult(ResponseHeader header, Map<String, List> result) {
                // Only a non-null header with code 0 counts as success. If the code is 0 but the
                // result is null, nothing happens, not even the failure events.
                if (header != null && header.getCode() == 0) {
                    if (result != null) {
                        LogUtil2.logDebug("NativeActivityNew", "qingqiuchengg");
                        cmccManager.mobclickAgentOnEvent(NativeActivityNew.this, "activities_get_advert_area_success", null);
                        MobileAgent.onEvent(NativeActivityNew.this, "activities_get_advert_area_success");
                        CmccWifiUtils.reportEvent(NativeActivityNew.this, "activities_get_advert_area_success", new String[]{""});
                        // The list is cleared before refilling, so repeated location fixes do not
                        // pile up adverts. Message 3 is sent even when nothing was added.
                        advertList.clear();
                        List<FreeBizModule> freeList = result.get("CP0230000006");
                        LogUtil2.logDebug("NativeActivityNew", "轮播个数;" + (freeList != null ? freeList.size() : 0));
                        if (freeList != null && freeList.size() > 0) {
                            for (int i = 0; i < freeList.size(); i++) {
                                FreeBizModule module = freeList.get(i);
                                ScoreActivitesAdvert advert = new ScoreActivitesAdvert();
                                advert.setImgDesc(module.getImgTitle());
                                LogUtil2.logDebug("NativeActivityNew", "title;" + module.getImgTitle());
                                LogUtil2.logDebug("NativeActivityNew", "url;" + module.getImgURL(NativeActivityNew.this));
                                advert.setImgUrl(module.getImgURL(NativeActivityNew.this));
                                advert.setImgWebUrl(module.getImgLink());
                                advert.setActivityCode(module.getActivityCode());
                                advert.setImptabId(module.getImptabId());
                                advert.setImpmedId(module.getImpmedId());
                                advert.setImpbuyerId(module.getImpbuyerId());
                                advertList.add(advert);
                            }
                        }
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, advertList));

                    }
                } else {
                    LogUtil2.logDebug("NativeActivityNew", "qingqiushibai");
                    cmccManager.mobclickAgentOnEvent(NativeActivityNew.this, "activities_get_advert_area_failure", null);
                    CmccWifiUtils.reportEvent(NativeActivityNew.this, "activities_get_advert_area_failure", new String[]{""});
                    MobileAgent.onEvent(NativeActivityNew.this, "activities_get_advert_area_failure");
                }
            }
        },
        ssid, false, "");
    }

    /**
     * The location client lives on the application object and is created lazily. The listener is
     * added only on the first call. A client that is already started is asked for a new fix;
     * otherwise it is started.
     */
    private void startLocation() {
        initLoadingAnimation();
        CMCCApplication app = (CMCCApplication) getApplication();
        if (app.locationClient == null) {
            app.initLocationClient();
        }
        if (!locationRequested) {
            app.locationClient.registerLocationListener(locationListener);
        }
        if (app.locationClient.isStarted()) {
            app.locationClient.requestLocation();
        } else {
            app.locationClient.start();
        }
        locationRequested = true;
    }

    /**
     * The map manager is also created lazily on the application object and is started before the
     * listener is built.
     */
    private void initLocationListener() {
        CMCCApplication app = (CMCCApplication) getApplication();
        if (app.mapManager == null) {
            app.initMapManager();
        }
        app.mapManager.start();
        locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                LogUtil2.logError("NativeActivityNew", "bdLocation:" + bdLocation.getCity());
                city = bdLocation.getCity();
                // With a city, the title shows province and city, the resource chain starts at
                // type 1, and adverts are requested. Without a city, the error layout offers a
                // reload.
                if (city != null) {
                    province = bdLocation.getProvince();
                    titleView.setText(bdLocation.getProvince() + "-" + city);
                    NativeDataRequest.getInstance().requestNativeData("http://portal.example/ext/ccweb/reptileResource/getReptileResource", buildRequestParams(city, "1"), 1, resourceCallback);
                    requestAdverts();
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_reload).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);
                            // Waits three seconds on a worker thread, then calls startLocation on
                            // the UI thread, because it touches views and the location client.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                        NativeActivityNew.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                startLocation();
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    });
                }
            }

            @Override
            public void onReceivePoi(BDLocation bdLocation) {
            }
        };
    }

    /**
     * Runs the resource chain: type 1 is the banner, 2 the services and 3 the apps. Each step asks
     * for the next type before storing its own result, so all three responses come through this
     * one callback in order.
     */
    private NativeDataRequest.NativeDataCallback resourceCallback = new NativeDataRequest.NativeDataCallback() {
        @Override
        public void onResult(Object result, int type) {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            LogUtil2.logError("NativeActivityNew", "type:" + type);
            switch (type) {
                case 1:
                    //banner数据，接着请求服务数据
                    NativeDataRequest.getInstance().requestNativeData("http://portal.example/ext/ccweb/reptileResource/getReptileResource", buildRequestParams(city, "2"), 2, resourceCallback);
                    bannerItems = (List<NativeDataBeanItem>) result;
                    // The banner is drawn only for a non-empty list. Even then, showBanner may
                    // show adverts instead when showBannerType is "1".
                    if (bannerItems != null && bannerItems.size() > 0) {
                        showBanner();
                    }
                    break;
                case 2:
                    //服务数据，接着请求应用数据
                    NativeDataRequest.getInstance().requestNativeData("http://portal.example/ext/ccweb/reptileResource/getReptileResource", buildRequestParams(city, "3"), 3, resourceCallback);
                    serviceItems = (List<NativeDataBeanItem>) result;
                    if (serviceItems != null && serviceItems.size() > 0 && serviceAdapter != null) {
                        businessLayout.setVisibility(View.VISIBLE);
                        collapsedServiceItems.clear();
                        // Copies at most four items for the collapsed grid: six services give the
                        // first four, and three give all three.
                        for (int i = 0; i < 4 && i < serviceItems.size(); i++) {
                            Log.i("serviceData",""+serviceItems.get(i).getResourceTitle());
                            collapsedServiceItems.add(serviceItems.get(i));
                        }
                        serviceAdapter.setData(collapsedServiceItems, 2);

                    }
                    break;
                case 3:
                    //应用数据
                    appItems = (List<NativeDataBeanItem>) result;
                    // A null or empty app list hides the whole app section.
                    if (appItems != null && appItems.size() > 0 && appAdapter != null) {
                        appAdapter.setData(appItems, 3);
                    } else {
                        appLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onError(String result, int type) {
            // A failure of any type shows the error layout. Reload waits two seconds and then
            // restarts from type 1, so all three lists are fetched again.
            LogUtil2.logDebug("NativeActivityNew", result);
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                NativeActivityNew.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeDataRequest.getInstance().requestNativeData("http://portal.example/ext/ccweb/reptileResource/getReptileResource", buildRequestParams(city, "1"), 1, resourceCallback);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            });
        }
    };

    /**
     * Picks the image source from a fresh read of showBannerType: "1" means the advert images,
     * anything else means the banner resource images. In the second case it returns early only
     * when bannerItems is null.
     */
    private void showBanner() {
        List<String> imageUrls = new ArrayList<>();
        PerferceConfigerHelper helper = new PerferceConfigerHelper(this);
        helper.initPerferceModule(false);


        if (helper.getmPerferce().showBannerType.equals("1") && advertList != null) {
            for (int i = 0; i < advertList.size(); i++) {
                imageUrls.add(advertList.get(i).getImgUrl());
            }
        } else {
            if (bannerItems == null) {
                return;
            }
            for (int i = 0; i < bannerItems.size(); i++) {
                LogUtil2.logError("NativeActivityNew", "url:" + bannerItems.get(i).getResourceImgUrl());
                imageUrls.add(bannerItems.get(i).getResourceImgUrl());
            }
        }


        // Images load through BannerImageLoader. The activity handles clicks, so a tapped position
        // maps back to the list chosen above.
        banner.setImages(imageUrls)
                .setImageLoader(new BannerImageLoader())
                .setOnBannerListener(this)
                .start();
    }

    /**
     * Builds a one-element JSON array body. For example, city "X", type "2" and qualityService "q"
     * give [{"cityId":"X","resourceType":"2","qualityService":"q"}]. When the code is 全国, the key
     * "code" is used instead of "cityId".
     */
    private String buildRequestParams(String code, String res_type) {
        StringBuilder sb = new StringBuilder();
        sb.append("[{");
        if (code.equals("全国")) {
            sb.append("\"code\":\"");
            sb.append("全国");
            sb.append("\"");
        } else {
            sb.append("\"cityId\":\"");
            sb.append(code);
            sb.append("\"");
        }
        sb.append(",");
        sb.append("\"resourceType\":\"");
        sb.append(res_type);
        sb.append("\"");
        sb.append(",");
        sb.append("\"qualityService\":\"");
        sb.append(qualityService);
        sb.append("\"}]");
        LogUtil2.logError("NativeActivityNew", "sb.toString:" + sb.toString());
        return sb.toString();

    }

    @Override
    public void onBannerClick(int position) {
        PerferceConfigerHelper helper = new PerferceConfigerHelper(this);
        helper.initPerferceModule(false);
        String showBannerType = helper.getmPerferce().showBannerType;
        Intent intent = new Intent();
        intent.setClass(this, BannerDetailsActivity.class);
        if (showBannerType.equals("1")) {
            intent.putExtra("url", advertList.get(position).getImgWebUrl());
            startActivity(intent);
        } else {
            startActivity(buildDetailIntent(bannerItems, intent, position, 1));
        }

    }

    /**
     * Fills the given intent by mode: 2 adds title and action URL, 3 adds the app address, and any
     * other mode adds the action URL. A null or empty list returns the intent with no extras. The
     * index must be below the list size.
     */
    private Intent buildDetailIntent(List<NativeDataBeanItem> items, Intent intent, int index, int type) {
        if (items != null && items.size() > 0) {
            if (type == 2) {
                intent.putExtra("title", items.get(index).getResourceTitle());
                intent.putExtra("url", items.get(index).getResourceActionUrl());
            } else if (type == 3) {
                intent.putExtra("url", items.get(index).getAppAddress());
                LogUtil2.logError("NativeDataRequest", "AppAddress:" + items.get(index).getAppAddress());
            } else {
                intent.putExtra("url", items.get(index).getResourceActionUrl());
            }
        }
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are only delivered between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(HideNanjiEvent event) {
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new BackPressedEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scenesReceiver);
    }

    private void initUserInfo() {
        // The account is looked up from the connected SSID. Its name becomes userId in the
        // information URLs.
        String conn_ssid = WifiUtils.getConnectedSsid(this);
        userId = AccountProvider.getInstance(this).resolveAccount(conn_ssid, true).getName();
        imei = CmccWifiUtils.getImei((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        channelCode = CmccWifiUtils.getChannelCode(this);
    }

    /**
     * Loads each banner path with Glide and shows banner_bg until the image arrives.
     */
    public class BannerImageLoader extends com.youth.banner.b.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).placeholder(R.drawable.banner_bg).into(imageView);
        }
    }

    /**
     * Fills the geek section from a scenes result sent with the broadcast action registered in
     * initComponents.
     */
    class ScenesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String scenesResult = intent.getStringExtra("result");
            boolean ishasResult = scenesResult != null;
            // A missing result, or one of 30 characters or fewer, is ignored, leaving the geek
            // section as it was.
            boolean isHasServiceName = ishasResult && scenesResult.length() > 30;
            if (ishasResult & isHasServiceName) {
                geekLayout.setVisibility(View.VISIBLE);
                LogUtil2.logDebug("NativeActivityNew", scenesResult);
                ScenesBean bean = new Gson().fromJson(scenesResult, ScenesBean.class);
                iconUrls = new ArrayList<String>();
                actionUrls = new ArrayList<String>();
                serviceNames = new ArrayList<String>();
                displayIconUrls = new ArrayList<String>();
                displayActionUrls = new ArrayList<String>();
                displayServiceNames = new ArrayList<String>();




                // Every service of the first data entry goes into the three parallel full lists.
                for (int i = 0; i < bean.getData().get(0).getService().size(); i++) {
                    iconUrls.add(bean.getData().get(0).getService().get(i).getIconHttpUrl());
                    actionUrls.add(bean.getData().get(0).getService().get(i).getActionUrl());
                    serviceNames.add(bean.getData().get(0).getService().get(i).getServiceName());
                }
                // With fewer than five services, all of them are shown collapsed and the more
                // button is hidden. With five or more, the first four are shown and the button
                // appears. For example, four services hide the button, and seven show it with four
                // visible.
                if (bean.getData().get(0).getService().size() < 5) {
                    moreGeekLayout.setVisibility(View.GONE);
                    for (int i = 0; i < bean.getData().get(0).getService().size(); i++) {
                        displayIconUrls.add(iconUrls.get(i));
                        displayActionUrls.add(actionUrls.get(i));
                        displayServiceNames.add(serviceNames.get(i));
                    }
                } else {
                    moreGeekLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        displayIconUrls.add(iconUrls.get(i));
                        displayActionUrls.add(actionUrls.get(i));
                        displayServiceNames.add(serviceNames.get(i));
                    }
                }
                // Uses the same view id as geekRecycler. Each broadcast builds a new adapter that
                // starts with the full lists and a listener reading actionUrls.
                geekListRecycler = (RecyclerView) findViewById(R.id.geek_recycleView);
                geekListRecycler.setLayoutManager(new GridLayoutManager(context, 4));
                geekAdapter = new StringListAdapter(getApplicationContext());
                geekAdapter.setData(serviceNames, iconUrls);
                geekListRecycler.setAdapter(geekAdapter);
                shopNameView.setText(bean.getData().get(0).getShopName());
                geekAdapter.setClickListener(new StringListAdapter.OnStringItemListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent();
                        intent.putExtra("url",actionUrls.get(position));
                        intent.setClass(NativeActivityNew.this, JiKeActivity.class);
                        startActivity(intent);

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });
            }
        }
    }
}
