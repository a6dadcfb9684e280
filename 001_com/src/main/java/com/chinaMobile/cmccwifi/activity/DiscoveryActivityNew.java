/*
 * Shows a discovery screen made of an advert banner and business, activities, privilege, category
 * and article sections, each filled by an EventBus subscriber when DiscoveryHelper posts the
 * matching result holder. onCreate registers with EventBus, builds every list and adapter, then
 * loads account data and asks the helper for content. Pull-to-refresh and a refresh event ask
 * again, and an IntWrapper result closes the loading dialog and chooses between the content and
 * the empty view. Clicks record analytics events through one shared parameter map before opening
 * web pages or native screens. The sign-in, turntable and gift actions can wait behind a login
 * dialog and be resumed later through pendingAction.
 */
package com.chinamobile.cmccwifi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.ActivitiesAdapter;
import com.chinamobile.cmccwifi.adapter.ArticleListAdapter;
import com.chinamobile.cmccwifi.adapter.BusinessAdapter;
import com.chinamobile.cmccwifi.adapter.CategoryAdapter;
import com.chinamobile.cmccwifi.adapter.PrivilegeAdapter;
import com.chinamobile.cmccwifi.bean.ActivitiesBean;
import com.chinamobile.cmccwifi.bean.ArticleListBean;
import com.chinamobile.cmccwifi.bean.BusinessBean;
import com.chinamobile.cmccwifi.bean.CategoryBean;
import com.chinamobile.cmccwifi.bean.PrivilegeBean;
import com.chinamobile.cmccwifi.business.DiscoveryHelper;
import com.chinamobile.cmccwifi.business.LoginDialogHelper;
import com.chinamobile.cmccwifi.c.CodeHolder;
import com.chinamobile.cmccwifi.c.ResultHolders;
import com.chinamobile.cmccwifi.c.StatusInfo;
import com.chinamobile.cmccwifi.c.UnusedHolderF;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.StatusBarUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.LuckyTurntableActivity;
import com.chinamobile.cmccwifi.view.RvDividerItemDecoration;
import com.chinamobile.cmccwifi.view.UserSignInDateActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发现页面
 *
 */
public class DiscoveryActivityNew extends FragmentActivity implements NestedScrollView.OnScrollChangeListener {
    /**
     * Log tag, taken from the class's simple name.
     */
    private final String TAG = DiscoveryActivityNew.class.getSimpleName();
    
    /**
     * Carousel of adverts, filled in setBanner; onResume starts its autoplay and onPause pauses
     * it.
     */
    private MZBannerView bannerView;
    
    /**
     * Outer scroll container that every section list scrolls inside; it drives the back-to-top
     * button and gates pull-to-refresh.
     */
    private NestedScrollView scrollView;
    
    private RecyclerView businessList;
    
    private RecyclerView activitiesList;
    
    private RecyclerView privilegeList;
    
    private RecyclerView categoryList;
    
    private RecyclerView articleList;
    
    private ImageView backTopView;
    
    /**
     * Pull-to-refresh wrapper; it is enabled only while the scroll view is at the top, and
     * onRefreshFinish stops its spinner.
     */
    private SwipeRefreshLayout refreshLayout;
    
    /**
     * Footer row of the article list, hidden whenever an article page arrives.
     */
    private RelativeLayout footLayout;

    private LinearLayout adContainer;
    
    private LinearLayout businessContainer;

    private LinearLayout activitiesContainer;

    private LinearLayout privilegeContainer;

    private LinearLayout categoryContainer;
    
    /**
     * Shown in place of the scroll view when every section ends up empty after a load.
     */
    private LinearLayout emptyView;
    
    /**
     * Strip that shows the latest network status text, with a background color picked in
     * updateNetworkState.
     */
    private TextView netStateText;
    
    private BusinessAdapter businessAdapter;

    private ActivitiesAdapter activitiesAdapter;

    private PrivilegeAdapter privilegeAdapter;

    private CategoryAdapter categoryAdapter;

    private ArticleListAdapter articleAdapter;
    
    /**
     * Obtained in loadAccountInfo and later used for the IMEI lookup and for the SIM checks on a
     * banner click.
     */
    private TelephonyManager telephonyManager;
    
    /**
     * Application-wide manager passed to the helper and to every wall-number lookup for analytics.
     */
    private CMCCManager cmccManager;
    /**
     * Loading dialog created in loadData and dismissed only by onRefreshFinish, so a finish event
     * must not arrive before loadData has run.
     */
    private ProgressDialogFragment progressDialog;
    
    //账户信息中的号码
    private String phoneNum;
    
    //手机设备IMEI码
    private String imei;

    /**
     * Next article page to expect; 1 means the next article result replaces the list, and every
     * non-null result advances it by one.
     */
    private int pageIndex = 1;

    /**
     * Total page count taken from the latest article result.
     */
    private int totalPages;
    
    /**
     * Color resource matching the last network state; onSwitchTab reapplies it when the discovery
     * tab is selected again.
     */
    private int statusColor = R.color.color_329af3;
    
    /**
     * True between onResume and onPause, so network status events are ignored while the page is in
     * the background.
     */
    private boolean resumed = false;
    
    /**
     * The list from the last banner result, kept for the titles that page-show and page-click
     * events record; null until one arrives.
     */
    private List<ScoreActivitesAdvert> bannerAds;
    
    /**
     * Own copy of the banner adverts handed to the banner view; click handling reads URLs and
     * report ids from here.
     */
    List<ScoreActivitesAdvert> bannerItems = new ArrayList<>();
    
    /**
     * Posts the section results this activity subscribes to, and reports advert clicks.
     */
    private DiscoveryHelper discoveryBusiness;

    /**
     * Order matters: the subscribers touch the views and adapters built in initViews, so initViews
     * must run before loadData starts requests whose results may come back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.activity_discovery_new);
        cmccManager = ((CMCCApplication)getApplication()).getCmccManager();
        discoveryBusiness = new DiscoveryHelper();
        loginGuard = new LoginDialogHelper(this);

        EventBus.getDefault().register(this);
        initViews();
        loadData();
        initRefresh();
        initListeners();
    }
    
    /**
     * Finds every view, hooks the scroll listeners, and attaches a layout manager, adapter and
     * click callback to each section list.
     */
    private void initViews() {
        initScrollListener();

        netStateText = (TextView)findViewById(R.id.tv_net_state);
        bannerView = (MZBannerView)findViewById(R.id.banner);
        emptyView = (LinearLayout)findViewById(R.id.ll_empty_view);
        
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refesh);
        footLayout = (RelativeLayout)findViewById(R.id.foot_layout);

        adContainer = (LinearLayout)findViewById(R.id.ll_ad_container);
        businessContainer = (LinearLayout)findViewById(R.id.ll_business_container);
        activitiesContainer = (LinearLayout)findViewById(R.id.ll_activities_container);
        privilegeContainer = (LinearLayout)findViewById(R.id.ll_privilege_container);
        categoryContainer = (LinearLayout)findViewById(R.id.ll_category_container);

        businessList = (RecyclerView)findViewById(R.id.rv_business);
        // Each list has nested scrolling turned off so the outer NestedScrollView does the
        // scrolling and the list lays out at full height inside it.
        businessList.setNestedScrollingEnabled(false);

        activitiesList = (RecyclerView)findViewById(R.id.rv_activities);
        activitiesList.setNestedScrollingEnabled(false);

        privilegeList = (RecyclerView)findViewById(R.id.rv_privilege);
        privilegeList.setNestedScrollingEnabled(false);

        categoryList = (RecyclerView)findViewById(R.id.rv_category);
        categoryList.setNestedScrollingEnabled(false);

        articleList = (RecyclerView)findViewById(R.id.rv_Articlelist);
        articleList.setNestedScrollingEnabled(false);

        backTopView = (ImageView)findViewById(R.id.back_top);

        // Business items sit in a grid four columns wide, like the privilege grid; the category
        // grid below uses five.
        GridLayoutManager businessLayoutManager = new GridLayoutManager(CMCCApplication.appContext, 4);
        businessList.setLayoutManager(businessLayoutManager);
        businessAdapter = new BusinessAdapter();
        businessAdapter.setOnBusinessClickListener(new BusinessAdapter.OnBusinessClickListener() {
            @Override
            public void onItemClick(View view, BusinessBean.ParamsListBean param) {
                onBusinessItemClick(param);
            }
        });

        businessList.setAdapter(businessAdapter);

        LinearLayoutManager activityLayoutManager = new LinearLayoutManager(this);
        activitiesList.setLayoutManager(activityLayoutManager);
        activitiesList.addItemDecoration(new RvDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        activitiesAdapter = new ActivitiesAdapter(this);
        activitiesAdapter.setOnActivityClickListener(new ActivitiesAdapter.OnActivityClickListener() {
            @Override
            public void onActivityClick(View view, ActivitiesBean.ParamsListBean bean) {
                onActivityItemClick(bean);
            }
        });

        activitiesList.setAdapter(activitiesAdapter);

        GridLayoutManager privilegeLayoutManager = new GridLayoutManager(CMCCApplication.appContext, 4);
        privilegeList.setLayoutManager(privilegeLayoutManager);
        privilegeAdapter = new PrivilegeAdapter();
        privilegeAdapter.setOnPrivilegeClickListener(new PrivilegeAdapter.OnPrivilegeClickListener() {
            @Override
            public void onItemClick(View view, PrivilegeBean.ParamsListBean param) {
                onPrivilegeItemClick(param);
            }
        });

        privilegeList.setAdapter(privilegeAdapter);

        GridLayoutManager categoryLayoutManager = new GridLayoutManager(CMCCApplication.appContext, 5);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter(getApplicationContext());
        categoryAdapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {

            @Override
            public void onCategoryClick(View view, CategoryBean category, int position) {
                // The clicked entry is looked up by position in the category's own param list, so
                // the adapter's positions must match that list.
                String url = category.getParamsList().get(position).getValue();
                if (!TextUtils.isEmpty(url)) {
                    // Appends mobile and imei as extra query parameters with a leading ampersand,
                    // for example "page?id=7" becomes "page?id=7&mobile=<phoneNum>&imei=<imei>"; a
                    // null phoneNum is written as the text "null".
                    url = String.format("%s&mobile=%s&imei=%s",url,phoneNum,imei);
                    openUrl(url);
                }
            }
        });

        categoryList.setAdapter(categoryAdapter);
        // The category list starts hidden, and setCategoryData keeps its container hidden too.
        categoryList.setVisibility(View.GONE);
        
        LinearLayoutManager articleLayoutManager = new LinearLayoutManager(CMCCApplication.appContext);
        articleList.setLayoutManager(articleLayoutManager);
        articleList.addItemDecoration(new RvDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        articleAdapter = new ArticleListAdapter(this);
        articleList.setAdapter(articleAdapter);
        // The article list starts hidden and nothing shown here makes it visible again.
        articleList.setVisibility(View.GONE);
        emptyView = (LinearLayout)findViewById(R.id.ll_empty_view);
    }
    
    /**
     * Records a per-business click event and opens the item's page in the in-app web view.
     */
    private void onBusinessItemClick(BusinessBean.ParamsListBean param) {
        String phoneNumber = CommonHelper.getInstance().getWallNumber(this, cmccManager);
        // clickParams is one map shared by every click and show handler, so each handler clears it
        // first to drop keys such as title or code left by the previous event.
        clickParams.clear();
        clickParams.put("loginPhoneNum", phoneNumber);
        clickParams.put("imei", imei);
        //针对业务分类拆分的统计事件
        String businessCode = String.format("discovery_biz_item_click_%s", param.getCode());
        CommonHelper.getInstance().recordEvent(this, businessCode, phoneNumber, clickParams);
        //跳转内部h5页面
        openUrl(param.getValue());
    }
    
    /**
     * Records the activity click with province and item code, then opens the item's page.
     */
    private void onActivityItemClick(ActivitiesBean.ParamsListBean param) {
        String phoneNumber = CommonHelper.getInstance().getWallNumber
                (this, cmccManager);
        clickParams.clear();
        clickParams.put("loginPhoneNum", phoneNumber);
        clickParams.put("imei", imei);
        clickParams.put("provinceCode", ConstantDefine.defaultCityCode);
        clickParams.put("code", param.getCode());
        CommonHelper.getInstance().recordEvent(this, "discovery_act_item_click", phoneNumber, clickParams);
        //跳转内部h5页面
        openUrl(param.getValue());
    }
    /**
     * Picks a native screen or a web page by the item's code and records a matching event name
     * before moving on.
     */
    private void onPrivilegeItemClick(PrivilegeBean.ParamsListBean param) {
        String phoneNumber = CommonHelper.getInstance().getWallNumber(this, cmccManager);
        clickParams.clear();
        clickParams.put("loginPhoneNum", phoneNumber);
        clickParams.put("imei", imei);
        //如果是签到积分，则打开签到页面，如果是抽奖，则跳转打开幸运大转盘，如果是礼券，则打开礼券列表，其它跳转返回h5的url
        if ("privilegeActivities_url_1".equals(param.getCode())) {
            CommonHelper.getInstance().recordEvent(this, "discovery_user_sign_date_click", phoneNumber, clickParams);
            openSignIn();
        } else if ("privilegeActivities_url_2".equals(param.getCode())) {
            CommonHelper.getInstance().recordEvent(this, "discovery_luck_turntable_click", phoneNumber, clickParams);
            openLuckyTurntable();
        } else if ("privilegeActivities_url_3".equals(param.getCode())) {
            CommonHelper.getInstance().recordEvent(this, "discovery_gift_certificate_click", phoneNumber, clickParams);
            openGiftCertificate();
        } else {
            // Unmatched codes are recorded with the code appended, the same way as business items.
            String privilegeCode = String.format("discovery_privilege_item_click_%s", param.getCode());
            CommonHelper.getInstance().recordEvent(this, privilegeCode, phoneNumber, clickParams);
            //跳转内部h5页面
            openUrl(param.getValue());
        }
    }

    /**
     * Wires banner show and click tracking and the back-to-top button; it needs bannerView and
     * backTopView from initViews.
     */
    private void initListeners() {
        bannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Banner pages can turn before any result has arrived, so nothing is recorded
                // until bannerAds holds items.
                if (bannerAds != null && bannerAds.size() > 0) {
                    String phoneNumber = CommonHelper.getInstance().getWallNumber(DiscoveryActivityNew.this, cmccManager);
                    showParams.clear();
                    showParams.put("loginPhoneNum", phoneNumber);
                    if (bannerAds.get(position).getImgDesc() != null) {
                        showParams.put("title", bannerAds.get(position).getImgDesc());
                    }
                    showParams.put("imei", imei);
                    CommonHelper.getInstance().recordEvent(DiscoveryActivityNew.this, "discovery_ad_show", phoneNumber, showParams);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Records two click events, reports the advert when it has an impression tab id, then
        // opens a screen chosen from the advert's web URL.
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {

                String phoneNumber = CommonHelper.getInstance().getWallNumber(DiscoveryActivityNew.this, cmccManager);
                clickParams.clear();
                clickParams.put("loginPhoneNum", phoneNumber);
                if (bannerAds.get(position).getImgDesc() != null) {
                    clickParams.put("title", bannerAds.get(position).getImgDesc());
                }
                clickParams.put("imei", imei);
                CommonHelper.getInstance().recordEvent(DiscoveryActivityNew.this, "discovery_ad_click", phoneNumber, clickParams);
                CommonHelper.getInstance().recordEvent(DiscoveryActivityNew.this, "discovery_ad_space_click", phoneNumber, clickParams);
                // Titles come from bannerAds but the URL and report id come from bannerItems;
                // setBanner fills both from the same list, so a position means the same advert in
                // each.
                if (bannerItems.get(position).getImptabId() != null
                        && discoveryBusiness != null) {
                    discoveryBusiness.reportAdvertEvent(DiscoveryActivityNew.this, bannerItems.get(position));
                }

                // A URL ending in "MallHome.html" opens the authorization screen when the SIM
                // checks pass, and a fixed mall address in the banner detail screen otherwise.
                if (bannerItems.get(position).getImgWebUrl() != null
                        && bannerItems.get(position).getImgWebUrl().endsWith("MallHome.html")) {
                    if (CmccWifiUtils.isSimReady(telephonyManager) && CmccWifiUtils.isChinaMobileSim(telephonyManager)) {
                        startActivity(new Intent(DiscoveryActivityNew.this, AuthorizationActivity.class));
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(DiscoveryActivityNew.this, BannerDetailsActivity.class);
                        String bannerUrl = "https://mall.example/templates/mall/MallHome.html";
                        intent.putExtra("url", bannerUrl);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(DiscoveryActivityNew.this, BannerDetailsActivity.class);
                    String bannerUrl = bannerItems.get(position).getImgWebUrl();
                    LogUtil2.logInfo(TAG, bannerUrl);
                    intent.putExtra("url", bannerUrl);
                    startActivity(intent);
                }
            }
        });

        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fling(0) stops any scroll still moving before the smooth scroll back to the top
                // begins.
                scrollView.fling(0);
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }
    
    /**
     * Shows the loading dialog, loads account data, then makes both helper requests; results come
     * back later as EventBus events.
     */
    private void loadData() {
        progressDialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("tips", "加载中");
        progressDialog.setArguments(args);
        progressDialog.show(getSupportFragmentManager(), "");
        loadAccountInfo();
        // loadAccountInfo has already used discoveryBusiness without this check, so the check here
        // protects only the two requests.
        if (discoveryBusiness != null) {
            discoveryBusiness.fetchAllData(this);
            discoveryBusiness.loadDiscoveryData(this, cmccManager);
        }
    }

    /**
     * Builds phoneNum and imei for analytics and request headers, and stores the telephony manager
     * for later SIM checks.
     */
    private void loadAccountInfo() {
        telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        // The account JSON is read through an encrypted preference with an empty default; when it
        // parses to nothing, phoneNum stays null and null is passed on to the helper.
        String numContent = SharedPrefs.getEncryptedString(this,
                "sp_key_account_info", "");
        CMCCEntity accountInfo = JsonUtils.fromJson(numContent, CMCCEntity.class);

        imei = CmccWifiUtils.getImei(telephonyManager);
        if (accountInfo != null) {
            phoneNum = accountInfo.getKey();
        }
        LogUtil2.logInfo(TAG, "phoneNum=" + phoneNum + ",imei=" + imei);

        discoveryBusiness.fillHeaderParams(this, phoneNum, imei);
    }

    /**
     * Refreshes the network strip from the state stored in ConstantDefine, so a change missed
     * while paused shows once the page resumes.
     */
    private void requestColumnData() {
        updateNetworkState(ConstantDefine.netState, ConstantDefine.noNetworkMessage);
    }
    
    /**
     * Parameter map shared by the click handlers and trackPageShow; every user clears it before
     * filling it.
     */
    private HashMap<String, String> clickParams = new HashMap<>();
    
    /**
     * Parameter map used only for banner page-show events, kept apart from clickParams.
     */
    private HashMap<String, String> showParams = new HashMap<>();
    
    /**
     * Gives the category data to the adapter and sets the tab title when the column qualifies; the
     * container stays hidden in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCategoryData(ResultHolders.CategoryHolder holder) {

        CategoryBean categoryBean = holder.category;
        categoryAdapter.setCategory(categoryBean);
        if (categoryBean != null
                && "1".equals(categoryBean.getColumnStatus())
                && categoryBean.getParamsList() != null
                && categoryBean.getParamsList().size() > 0) {

			//分类栏目一直隐藏
			categoryContainer.setVisibility(View.GONE);
            TextView tabText = (TextView) findViewById(R.id.tv_tab_category);
            tabText.setText(categoryBean.getColumnName());
        } else {
            categoryContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter always gets the bean, even null, and the section is shown only when column
     * status is "1" and the item list is non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBusinessData(ResultHolders.BusinessHolder businessHolder) {
        final BusinessBean businessBean = businessHolder.business;
        businessAdapter.setBusinessBean(businessBean);
        if (businessBean != null
                && "1".equals(businessBean.getColumnStatus())
                && businessBean.getParamsList() != null
                && businessBean.getParamsList().size() > 0) {
            businessContainer.setVisibility(View.VISIBLE);
            
            TextView tabText = (TextView) businessContainer.findViewById(R.id.tv_tab_business);
            tabText.setText(businessBean.getColumnName());
        } else {
            businessContainer.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setActivitiesData(ResultHolders.ActivitiesHolder activitiesHolder) {
        final ActivitiesBean activitiesBean = activitiesHolder.activities;

        activitiesAdapter.setActivities(activitiesBean);

        if (activitiesBean != null
                && "1".equals(activitiesBean.getColumnStatus())
                && activitiesBean.getParamsList() != null
                && !activitiesBean.getParamsList().isEmpty()) {
            activitiesContainer.setVisibility(View.VISIBLE);
            
            TextView tabText = (TextView) findViewById(R.id.tv_tab_activities);
            tabText.setText(activitiesBean.getColumnName());
            
            LinearLayout moreLayout = (LinearLayout) findViewById(R.id.ll_activities_more);
            if (activitiesBean.getParamsList() != null
                    && activitiesBean.getParamsList().size() > 0 ) {

                String phoneNumber = CommonHelper.getInstance().getWallNumber
                        (DiscoveryActivityNew.this, cmccManager);
                clickParams.clear();
                clickParams.put("loginPhoneNum", phoneNumber);
                clickParams.put("imei", imei);
                clickParams.put("provinceCode", ConstantDefine.defaultCityCode);
                clickParams.put("code", activitiesBean.getParamsList().get(0).getCode());
                CommonHelper.getInstance().recordEvent(DiscoveryActivityNew.this,
                        "discovery_act_tab_click", phoneNumber, clickParams);
            }
            
            // A new listener replaces the old one on each result, so the click always uses the
            // latest activitiesBean captured here.
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (activitiesBean.getParamsList() != null
                            && activitiesBean.getParamsList().size() > 0) {
                        // Records one event per item, so a list of 3 items produces 3 events, all
                        // before the list screen opens.
                        for (ActivitiesBean.ParamsListBean bean : activitiesBean.getParamsList()) {
                            String phoneNumber = CommonHelper.getInstance().getWallNumber
                                    (DiscoveryActivityNew.this, cmccManager);
                            clickParams.clear();
                            clickParams.put("loginPhoneNum", phoneNumber);
                            clickParams.put("imei", imei);
                            clickParams.put("provinceCode", ConstantDefine.defaultCityCode);
                            clickParams.put("code", bean.getCode());
                            CommonHelper.getInstance().recordEvent(DiscoveryActivityNew.this,
                                    "discovery_act_tab_click", phoneNumber, clickParams);
                        }
                    }

                    ActivitiesListActivity.start(DiscoveryActivityNew.this);
                }
            });
        } else {
            activitiesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the privilege section only when column status is "1" and the item list is non-empty;
     * the adapter gets the bean either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPrivilegeData(ResultHolders.PrivilegeHolder holder) {
        final PrivilegeBean privilegeBean = holder.privilege;

        privilegeAdapter.setPrivilegeBean(privilegeBean);

        if (privilegeBean != null
                && "1".equals(privilegeBean.getColumnStatus())
                && privilegeBean.getParamsList() != null
                && !privilegeBean.getParamsList().isEmpty()) {
            privilegeContainer.setVisibility(View.VISIBLE);
            
            TextView tabText = (TextView) findViewById(R.id.tv_tab_privilege);
            tabText.setText(privilegeBean.getColumnName());
        } else {
            privilegeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one network page of articles: the first page after a reset clears the adapter, and
     * later pages are appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetArticleResult(ResultHolders.ArticleListWrapper articleListWrapper) {
        footLayout.setVisibility(View.GONE);
        final ArticleListBean articles = articleListWrapper.articles;
        if (articles != null) {
            // After refreshData sets pageIndex to 1, the first result clears the list and moves
            // pageIndex to 2; the next result sees 2 and appends.
            if (pageIndex == 1) {
                articleAdapter.clear();
            }
            
            pageIndex++;
            totalPages = articles.getTotalPageNum();
            bindArticles(articles);
        }
    }
    
    /**
     * Cached articles replace whatever the adapter holds and leave pageIndex as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setArticleCache(ResultHolders.ArticleListHolder articleListHolder) {
        if (articleListHolder.articles != null) {
            articleAdapter.clear();
            bindArticles(articleListHolder.articles);
        }
    }
    
    /**
     * Appends the articles and sets the click listener again, so the latest listener wins; a null
     * article list adds nothing.
     */
    private void bindArticles(ArticleListBean articles) {
        if (articles != null && articles.getArticleList() != null) {
            articleAdapter.addArticles(articles.getArticleList());
            articleAdapter.setOnArticleClickListener(new ArticleListAdapter.ArticleClickListener() {
                @Override
                public void onArticleClick(View view, ArticleListBean.ArticleBean articleBean) {

                    String phoneNumber = CommonHelper.getInstance().getWallNumber(DiscoveryActivityNew.this, cmccManager);
                    clickParams.clear();
                    clickParams.put("loginPhoneNum", phoneNumber);
                    clickParams.put("imei", imei);
                    CommonHelper.getInstance().recordEvent(DiscoveryActivityNew.this, "discovery_article_item_click", phoneNumber, clickParams);

                    // The detail screen gets the article's serial and column ids instead of the
                    // whole article.
                    Intent intent = new Intent(DiscoveryActivityNew.this, ArticleDetialActivity.class);
                    intent.putExtra("serialId", articleBean.getSerialId());
                    intent.putExtra("columnId", articleBean.getColumnId());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Any UnusedResultHolder event triggers the same reload as a pull gesture.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUI(ResultHolders.UnusedResultHolder unusedResultHolder) {
        refreshData();
    }
    
    private void initRefresh() {
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Shows the spinner, resets paging so the next article result replaces the list, and reloads
     * only the discovery data, without fetchAllData.
     */
    private void refreshData() {
        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        if (discoveryBusiness != null) {
            discoveryBusiness.loadDiscoveryData(this, cmccManager);
        }
    }

    /**
     * Listens twice: through the NestedScrollView callback for the back-to-top button, and through
     * the ViewTreeObserver for the refresh gate.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initScrollListener() {
        scrollView = (NestedScrollView) findViewById(R.id.main_scrollview);
        if (scrollView != null) {
            scrollView.setOnScrollChangeListener(this);

            ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
                    new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            if (refreshLayout != null) {
                                // Pull-to-refresh is allowed only at scrollY 0, so an upward swipe
                                // in the middle of the page scrolls the content instead of
                                // starting a refresh.
                                refreshLayout.setEnabled(scrollView.getScrollY() == 0);
                            }
                        }
                    };

            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    /**
     * Logs the URL, then opens it in the in-app web view unless it is null or empty.
     */
    private void openUrl(final String url) {
        LogUtil2.logInfo("jumpUrlWebActivity", "url:" + url);
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, UrlWebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * pendingAction is set before the login check so that, if the dialog shows, a later
     * resumePendingAction or login-success event knows which screen to open.
     */
    private void openSignIn() {
        pendingAction = 0;
        if (loginGuard.needShowDialog(pendingAction)) {
            return;
        }
        startActivity(new Intent(this, UserSignInDateActivity.class));
    }

    private void openLuckyTurntable() {
        pendingAction = 1;
        if (loginGuard.needShowDialog(pendingAction)) {
            return;
        }
        startActivity(new Intent(this, LuckyTurntableActivity.class));
    }

    private void openGiftCertificate() {
        pendingAction = 2;
        if (loginGuard.needShowDialog(pendingAction)) {
            return;
        }
        GiftCertificateListActivity.start(this);
    }

    //0 签到，1 幸运大转盘，2 礼券
    private int pendingAction = 0;

    /**
     * Decides from the pending action whether a login dialog must appear first; created in
     * onCreate.
     */
    private LoginDialogHelper loginGuard;
    
    /**
     * An empty or null list hides the ad container; otherwise bannerItems is refilled, the pages
     * are set again and autoplay restarts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBanner(ResultHolders.ScoreActivitiesHolder scoreActivitiesHolder) {

        final List<ScoreActivitesAdvert> scoreActivitesAdverts = scoreActivitiesHolder.scoreActivities;
        bannerAds = scoreActivitesAdverts;
        
        if (scoreActivitesAdverts != null
                && !scoreActivitesAdverts.isEmpty()) {
            adContainer.setVisibility(View.VISIBLE);
            // bannerItems is cleared before refilling so adverts from an earlier result never stay
            // in the carousel.
            bannerItems.clear();
            bannerItems.addAll(scoreActivitesAdverts);
            bannerView.setPages(bannerItems, new com.zhouwei.mzbanner.a.MZHolderCreator<BannerViewHolder>() {
                @Override
                public BannerViewHolder createViewHolder() {
                    return new BannerViewHolder();
                }
            });

            bannerView.start();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Banner page holder: createView inflates the item layout once per page and keeps its image
     * view, and onBind loads the advert image into it.
     */
    public static class BannerViewHolder implements com.zhouwei.mzbanner.a.MZViewHolder<ScoreActivitesAdvert> {
        private ImageView bannerImage;
        
        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            bannerImage = (ImageView)view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, ScoreActivitesAdvert data) {
            // The placeholder drawable shows until the image loads or if it fails.
            Glide.with(context).load(data.getImgUrl()).placeholder(R.drawable.banner_bg).into(bannerImage);
        }
    }

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // The back-to-top button appears once the page has scrolled down 1500 pixels or more, and
        // hides again above that.
        if (scrollY >= 1500) {
            backTopView.setVisibility(View.VISIBLE);
        } else {
            backTopView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the page resumed, restarts the banner, catches up on network state and records the
     * page-show events on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MobclickAgent.onResume(this);
        bannerView.start();
        requestColumnData();
        trackPageShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
        bannerView.pause();
    }

    /**
     * Posts an UnusedHolderF event without calling super, so back does not finish this activity
     * itself.
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new UnusedHolderF());
    }

    /**
     * Uses clickParams to record the ad-space-show and page-show events with the same number and
     * IMEI.
     */
    private void trackPageShow() {
        String phoneNumber = CommonHelper.getInstance().getWallNumber(DiscoveryActivityNew.this, cmccManager);
        clickParams.clear();
        clickParams.put("loginPhoneNum", phoneNumber);
        clickParams.put("imei", imei);
        CommonHelper.getInstance().recordEvent(DiscoveryActivityNew.this, "discovery_ad_space_show", phoneNumber, clickParams);
        CommonHelper.getInstance().recordEvent(DiscoveryActivityNew.this, "discovery_show", phoneNumber, clickParams);
    }

    /**
     * Runs when a load finishes: it closes the dialog and spinner, then uses the status to choose
     * the empty view and the toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFinish(ResultHolders.IntWrapper wrapper) {
        progressDialog.dismiss();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        updateEmptyState(wrapper.value);
        showNetworkTip(wrapper.value);
    }

    /**
     * The empty view wins only when the ad container is hidden and all five adapters hold no
     * items; status -1 or 1 shows the error text, and any other status shows the empty-list text.
     */
    private void updateEmptyState(int status) {
        if (adContainer.getVisibility() == View.GONE
                && businessAdapter.getItemCount() == 0
                && activitiesAdapter.getItemCount() == 0
                && privilegeAdapter.getItemCount() == 0
                && categoryAdapter.getItemCount() == 0
                && articleAdapter.getItemCount() == 0) {

            emptyView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            
            String tipsMsg;
            switch (status) {
                case -1:
                case 1:
                    tipsMsg = getString(R.string.list_error_tips);
                    break;

                default:
                    tipsMsg = getString(R.string.list_empty_tips);
                    break;
            }

            TextView msgText = (TextView)findViewById(R.id.tv_msg);
            if (msgText != null) {
                msgText.setText(tipsMsg);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Status -1 shows the no-network toast and 1 the connection-failed toast; any other status
     * shows nothing.
     */
    private void showNetworkTip(int status) {
        switch (status) {
            case -1:
                ToastUtil.showBlueShortToast(CMCCApplication.appContext,
                        getString(R.string.no_available_network_tip));
                break;
            case 1:
                ToastUtil.showBlueShortToast(CMCCApplication.appContext,
                        getString(R.string.connect_failed_tip));
                break;
            default:
                break;
        }
    }

    /**
     * Status events are applied only while resumed; onResume catches up through requestColumnData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpNetWorkStatus(StatusInfo status) {

        if (status != null && resumed) {
            updateNetworkState(status.getCode(), status.getMessage());
        }
    }

    /**
     * Leaving the discovery tab resets the status bar to the default blue, and returning restores
     * the color of the last network state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchTab(CodeHolder codeHolder) {

        if (codeHolder != null) {
            if (codeHolder.code != R.id.tab_discovery) {
                setStatusBarColor(R.color.color_329af3);
            } else {
                setStatusBarColor(statusColor);
            }
        }
    }

    /**
     * Login success repeats the stored action by value: 0 sign-in, 1 turntable, 2 gifts; each call
     * checks login again through loginGuard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSucceed(LoginDialogHelper.ResultHolder holder) {
        switch (holder.value) {
            case 0:
                openSignIn();
                break;
            case 1:
                openLuckyTurntable();
                break;
            case 2:
                openGiftCertificate();
                break;
            default:
                break;
        }
    }

    /**
     * Repeats whichever action was last requested.
     */
    public void resumePendingAction() {
        switch (pendingAction) {
            case 0:
                openSignIn();
                break;
            case 1:
                openLuckyTurntable();
                break;
            case 2:
                openGiftCertificate();
                break;
            default:
                break;
        }
    }

    /**
     * Updates the strip text only when there is a message, but always recolors it: code 1 gives
     * color_0cc670, code 2 gives color_c4c4c4, anything else gives the default blue.
     */
    private void updateNetworkState(int code, String netState) {
        if (!TextUtils.isEmpty(netState)) {
            LogUtil2.logInfo(TAG, "network status:" + netState + ", code:" + code);
            netStateText.setText(netState);
        }
        switch (code) {
            case 1:
                statusColor = R.color.color_0cc670;
                break;
            case 2:
                statusColor = R.color.color_c4c4c4;
                break;
            default:
                statusColor = R.color.color_329af3;
                break;
        }

        netStateText.setBackgroundColor(getResources().getColor(statusColor));
        setStatusBarColor(statusColor);
    }

    /**
     * Colors the status bar only when this activity is embedded in a parent activity; on its own
     * it does nothing.
     */
    private void setStatusBarColor(final int color) {
        if (getParent() != null) {
            StatusBarUtils.setStatusBarColor(getParent(), color);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The registration check keeps unregister from running for an instance that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the exact pair of request code 0 and result code 801 resumes the pending action.
        if (requestCode == 0
                && resultCode == 801) {
            resumePendingAction();
        }
    }
}
