/*
 * Shows a pull-to-refresh list of activity items loaded by ActivitiesHelper. Results come back as
 * EventBus events instead of direct callbacks, so the activity registers with the bus in onCreate
 * and unregisters in onDestroy. initData starts the refresh spinner, asks the helper for cached
 * data, then requests fresh data. The success and failure subscribers stop the spinner and update
 * the adapter's empty text and contents. Tapping an item records an analytics event and opens its
 * URL in UrlWebActivity when one is present. Pull-down and the adapter's retry action both reload
 * through loadActivities.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.DiscoveryActivitiesAdapter;
import com.chinamobile.cmccwifi.adapter.EmptyAwareAdapter;
import com.chinamobile.cmccwifi.bean.ActivitiesBean;
import com.chinamobile.cmccwifi.business.ActivitiesHelper;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.RvDividerItemDecoration;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivitiesListActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView activitiesList;

    private ActivitiesHelper activitiesBusiness;
    private String imei;
    private CMCCManager cmccManager;
    private DiscoveryActivitiesAdapter activitiesAdapter;

    /**
     * Reused for every item click. It is cleared before filling, so values from an earlier click
     * never carry over.
     */
    private HashMap<String, String> eventParams = new HashMap<>();

    /**
     * Starts the screen from any Context with a plain explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivitiesListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);

        setContentView(R.layout.activity_activities_list);

        // Registration must happen before initData starts a load, or the result events could be
        // posted with no subscriber present.
        EventBus.getDefault().register(this);
        activitiesBusiness = new ActivitiesHelper();

        initViews();
        initListeners();
        // initData runs last: it needs swipeRefresh from initViews and is the step that triggers
        // the first load.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The isRegistered check keeps unregister from being called when registration did not
        // happen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary,
                R.color.colorPrimaryDark);

        activitiesList = (RecyclerView) findViewById(R.id.rv_activities);
        activitiesList.setLayoutManager(new LinearLayoutManager(this));
        activitiesList.addItemDecoration(new RvDividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The adapter is created here, so initListeners must run after initViews or its null check
        // skips every listener.
        activitiesAdapter = new DiscoveryActivitiesAdapter(this);
        activitiesList.setAdapter(activitiesAdapter);
    }

    private void initListeners() {
        initBackBtn();

        // A pull-down reloads data. The spinner then stays on until a success or failure event
        // turns it off.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadActivities();
            }
        });

        if (activitiesAdapter != null) {
            activitiesAdapter.setOnRetryListener(new DiscoveryActivitiesAdapter.ActivityClickListener() {
                @Override
                public void onItemClick(View view, ActivitiesBean.ParamsListBean item) {
                    onActivityItemClicked(item);
                }
            });

            // Retry turns the spinner on itself, because a retry tap does not start the
            // SwipeRefreshLayout's own refresh animation.
            activitiesAdapter.setOnRetryListener(new EmptyAwareAdapter.OnRetryListener() {
                @Override
                public void onRetry() {
                    swipeRefresh.setRefreshing(true);
                    loadActivities();
                }
            });
        }
    }

    /**
     * Records the click with the phone number, IMEI, default city code and item code, then opens
     * the item's URL.
     */
    private void onActivityItemClicked(ActivitiesBean.ParamsListBean item) {
        CMCCApplication app = (CMCCApplication) getApplication();
        CMCCManager cmccManager = app.getCmccManager();

        String phoneNumber = CommonHelper.getInstance().getWallNumber(this, cmccManager);
        eventParams.clear();
        eventParams.put("loginPhoneNum", phoneNumber);
        eventParams.put("imei", imei);
        eventParams.put("provinceCode", ConstantDefine.defaultCityCode);
        eventParams.put("code", item.getCode());
        CommonHelper.getInstance().recordEvent(this, "discovery_act_item_click", phoneNumber,
                eventParams);

        String activitiesUrl = item.getValue();
        LogUtil2.logInfo("ActivitiesListActivity", "url:" + activitiesUrl);
        // Items with a null or empty URL are only recorded; no page is opened.
        if (!TextUtils.isEmpty(activitiesUrl)) {
            Intent intent = new Intent(this, UrlWebActivity.class);
            intent.putExtra("url", activitiesUrl);
            startActivity(intent);
        }
    }

    @Override
    protected void initData() {
        // imei and cmccManager are filled here, so item clicks and loads before initData would see
        // null.
        imei = CmccWifiUtils.getImei(getApplicationContext());
        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();

        // The spinner is turned on before loading so the subscribers below can switch it off.
        swipeRefresh.setRefreshing(true);
        // Asks the helper for cached activities first, then requests fresh ones in loadActivities.
        cancelLoading();
        loadActivities();
    }

    /**
     * The activitiesBusiness null check only matters if this runs before onCreate creates the
     * helper.
     */
    private void loadActivities() {
        if (activitiesBusiness != null) {
            activitiesBusiness.loadActivities(this, cmccManager);
        }
    }

    private void cancelLoading() {
        if (activitiesBusiness != null) {
            activitiesBusiness.loadCachedActivities();
        }
    }

    /**
     * Runs on the main thread, so the view changes here are safe no matter which thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadSuccess(ActivitiesHelper.ActivitiesSuccessEvent event) {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        // The empty text is set on every success, so an empty result shows the normal list-empty
        // message and not a leftover error message.
        activitiesAdapter.setEmptyText(getString(R.string.list_empty_tips));
        // A null event or bean keeps the previous list contents.
        if (event != null && event.bean != null) {
            activitiesAdapter.setActivitiesBean(event.bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadError(ActivitiesHelper.ActivitiesFailEvent event) {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        // The error text replaces the empty text, and notifyDataSetChanged redraws the list so the
        // message appears when there are no items.
        activitiesAdapter.setEmptyText(getString(R.string.list_error_tips));
        activitiesAdapter.notifyDataSetChanged();

        // Shows the server's message when it is not empty. Otherwise it falls back to the generic
        // connect-failed text.
        if (!TextUtils.isEmpty(event.message)) {
            ToastUtil.showBlueShortToast(this, event.message);
        } else {
            ToastUtil.showBlueShortToast(this, getString(R.string.connect_failed_tip));
        }
    }
}
