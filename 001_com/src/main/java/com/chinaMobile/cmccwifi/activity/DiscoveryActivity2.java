/*
 * Shows an advert banner above a tabbed ViewPager and refills the banner from a push-marketing
 * request for one resource code. onCreate binds views, wires the pager to the tabs, sends the
 * first request and then installs the pull-to-refresh listener, which repeats the request. The
 * request callback turns each returned FreeBizModule into a ScoreActivitesAdvert in the shared
 * advertList and posts to refreshHandler. Message 1 stops the spinner and rebuilds the banner from
 * that list. BannerHolder draws one advert image with Glide.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.DiscoveryAdapter;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.view.TitleScrollView;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.a.MZHolderCreator;
import com.zhouwei.mzbanner.a.MZViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiscoveryActivity2 extends FragmentActivity {

    private MZBannerView bannerView;
    private CMCCManager cmccManager;
    private SwipeRefreshLayout refreshLayout;
    private DiscoveryAdapter discoveryAdapter;
    private ViewPager contentPager;
    private TabLayout tabLayout;
    private PerferceConfiger preferenceConfig;
    private final String logTag = "DiscoveryActiviy2";
    /**
     * Shared between the request callback, which clears and refills it, and setupBanner, which
     * hands the same list to the banner; it is changed in place and never reassigned.
     */
    List<ScoreActivitesAdvert> advertList = new ArrayList<>();
    private TitleScrollView titleScrollView;
    /**
     * Hidden in initViews, and nothing here shows it again.
     */
    private LinearLayout headerTitleLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_new2);
        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        // Must run first: every later step dereferences the views it binds.
        initViews();
        setupAdapter();
        requestAdverts();
        // Installed after the first request, so only later swipes go through the listener; the
        // first response still calls setRefreshing(false) on a spinner that was never started.
        setupRefresh();
    }

    private void setupAdapter() {
        discoveryAdapter = new DiscoveryAdapter(getSupportFragmentManager());
        contentPager.setAdapter(discoveryAdapter);
        tabLayout.setupWithViewPager(contentPager);
    }

    private void initViews() {
        bannerView = (MZBannerView) findViewById(R.id.banner);
        titleScrollView = (TitleScrollView) findViewById(R.id.main_scrollview);
        headerTitleLayout = (LinearLayout) findViewById(R.id.ll_header_title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refesh);
        headerTitleLayout.setVisibility(View.GONE);
        tabLayout = (TabLayout) findViewById(R.id.tl_tab);
        contentPager = (ViewPager) findViewById(R.id.vp_content);
    }

    /**
     * Called from the handler after each successful response. It hands advertList to the banner
     * again, with a holder creator that makes a new BannerHolder per page, then starts the banner;
     * an empty list still reaches setPages.
     */
    private void setupBanner() {
        bannerView.setPages(advertList, new MZHolderCreator() {
            @Override
            public MZViewHolder createViewHolder() {
                return createBannerHolder();
            }

            public BannerHolder createBannerHolder() {
                return new BannerHolder();
            }
        });
        bannerView.start();
    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until refreshHandler receives message 1 or 2 for this
                // request.
                refreshLayout.setRefreshing(true);
                requestAdverts();
            }
        });
    }

    /**
     * Created during construction on the main thread, so it runs on the main looper. Message 1
     * carries advertList as obj, but the handler reads the field directly.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    refreshLayout.setRefreshing(false);
                    setupBanner();
                    break;
                // What 2 means here: the request gave no advert list, so only the spinner stops.
                case 2:
                    refreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    private void requestAdverts() {
        // Re-read on every request, so a later preference change applies to the next refresh.
        preferenceConfig = cmccManager.getMperferce();
        List<ReqPushBizMsgModule> bizList = new ArrayList<ReqPushBizMsgModule>();
        ReqPushBizMsgModule bizModule = new ReqPushBizMsgModule();
        // One request entry for this resource code; the same code is used below to pick the reply
        // list, so both must match. An empty lastTime is sent as is.
        bizModule.resourceCode = "CP0230000006";
        bizModule.lastTime = "";
        bizList.add(bizModule);
        // SSID of the current network, passed to the request along with the trailing false and
        // empty-string arguments unchanged.
        String ssid = WifiUtils.getConnectedSsid(this);
        new PushMarketingManager().startVideoRequest(this, cmccManager.getCmccState(), preferenceConfig, bizList, new PushMarketingManager.PushBizCallback() {
            @Override
            public void onPushResult(ResponseHeader responseHeader, Map<String, List> maps) {
                // On failure, or when maps is null, message 2 stops the refresh spinner without
                // rebuilding the banner.
                if (responseHeader != null && responseHeader.getCode() == 0) {
                    if (maps != null) {
                        LogUtil2.logInfo(logTag, "qingqiuchengg");
                        // Success is reported to three analytics channels before parsing, so it is
                        // counted even when the returned list is empty.
                        cmccManager.mobclickAgentOnEvent(DiscoveryActivity2.this, "activities_get_advert_area_success", null);
                        MobileAgent.onEvent(DiscoveryActivity2.this, "activities_get_advert_area_success");
                        CmccWifiUtils.reportEvent(DiscoveryActivity2.this, "activities_get_advert_area_success", new String[]{""});

                        // Cleared only when the map is non-null, so a failed refresh keeps the
                        // previous adverts in the list and on screen.
                        advertList.clear();
                        List moduleList = null;
                        moduleList = maps.get("CP0230000006");
                        LogUtil2.logInfo(logTag, "轮播个数;" + (moduleList == null ? 0 : moduleList.size()));
                        // Example: a list of three modules yields three adverts in the same order.
                        // A missing or empty list leaves advertList empty, and message 1 still
                        // rebuilds the banner with no pages.
                        if (moduleList != null && moduleList.size() > 0) {
                            for (int i = 0; i < moduleList.size(); i++) {
                                // Every element must be a FreeBizModule, because the raw list is
                                // cast without a check.
                                FreeBizModule freeBizModule = (FreeBizModule) moduleList.get(i);
                                ScoreActivitesAdvert scoreAdvert = new ScoreActivitesAdvert();
                                scoreAdvert.setImgDesc(freeBizModule.getImgTitle());
                                LogUtil2.logInfo(logTag, "title;" + freeBizModule.getImgTitle());
                                // getImgURL takes the activity as context; the same value is
                                // logged here and stored below.
                                LogUtil2.logInfo(logTag, "url;" + freeBizModule.getImgURL(DiscoveryActivity2.this));
                                scoreAdvert.setImgUrl(freeBizModule.getImgURL(DiscoveryActivity2.this));
                                scoreAdvert.setImgWebUrl(freeBizModule.getImgLink());
                                scoreAdvert.setActivityCode(freeBizModule.getActivityCode());
                                scoreAdvert.setImptabId(freeBizModule
                                        .getImptabId());
                                scoreAdvert.setImpmedId(freeBizModule
                                        .getImpmedId());
                                scoreAdvert.setImpbuyerId(freeBizModule
                                        .getImpbuyerId());
                                advertList.add(scoreAdvert);
                            }


                        }
                        refreshHandler.sendMessage(refreshHandler.obtainMessage(1, advertList));
                    } else {
                        refreshHandler.sendEmptyMessage(2);
                    }
                } else {
                    // Failure is reported to the same three channels as success.
                    refreshHandler.sendEmptyMessage(2);
                    LogUtil2.logInfo(logTag, "qingqiushibai");
                    cmccManager.mobclickAgentOnEvent(DiscoveryActivity2.this, "activities_get_advert_area_failure", null);
                    CmccWifiUtils.reportEvent(DiscoveryActivity2.this, "activities_get_advert_area_failure", new String[]{""});
                    MobileAgent.onEvent(DiscoveryActivity2.this, "activities_get_advert_area_failure");
                }
            }
        }, ssid, false, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static, so it holds no reference to the activity. Each instance keeps the one ImageView made
     * in createView, which onBind then fills.
     */
    public static class BannerHolder implements MZViewHolder<ScoreActivitesAdvert> {
        private ImageView bannerImage;

        @Override
        public View createView(Context context) {
            // Inflated without a parent, so the layout params on the XML root are not applied
            // here.
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            bannerImage = (ImageView) view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, ScoreActivitesAdvert scoreActivitesAdvert) {
            // Loads the advert's image URL, showing banner_bg until the image arrives.
            Glide.with(context).load(scoreActivitesAdvert.getImgUrl()).placeholder(R.drawable.banner_bg).into(bannerImage);
        }
    }
}
