/*
 * Lists gift certificates in a two-column grid with pull-to-refresh. GiftCertificateHelper does
 * the loading and reports back through EventBus. This activity receives the helper's success and
 * error events on the main thread while it is registered, from onCreate to onDestroy. initData
 * turns on the refresh spinner, asks the helper for its cached list and then requests fresh data.
 * Pulling down and the adapter's retry action both request again.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.EmptyAwareAdapter;
import com.chinamobile.cmccwifi.adapter.GiftCertificateListAdapter;
import com.chinamobile.cmccwifi.business.GiftCertificateHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.GridItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 礼品券列表
 */
public class GiftCertificateListActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private GiftCertificateListAdapter giftAdapter;
    private GiftCertificateHelper business;

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftCertificateListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_gift_certificate_list);
        // Registration happens before the helper is created and loading starts, so an event the
        // helper posts for this screen arrives after the subscription exists.
        EventBus.getDefault().register(this);
        business = new GiftCertificateHelper();
        initViews();
        bindListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus eventBus = EventBus.getDefault();
        // Unregisters only when registration is in place.
        if (eventBus.isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R
                .color.colorPrimaryDark);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_gift_certificate);
        // Two columns, with GridItemDecoration given 15 dp converted to pixels and the same column
        // count of 2, so both numbers must change together.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        GridItemDecoration dividerItemDecoration = new GridItemDecoration(CmccWifiUtils.dip2px(this,
                15), 2);
        recyclerView.addItemDecoration(dividerItemDecoration);
        giftAdapter = new GiftCertificateListAdapter(this);
        recyclerView.setAdapter(giftAdapter);
    }

    private void bindListeners() {
        initBackBtn();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        giftAdapter.setOnRetryListener(new EmptyAwareAdapter.OnRetryListener() {
            @Override
            public void onRetry() {
                // A retry does not come from a pull, so the spinner is turned on by hand; both
                // result handlers turn it off again.
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
    }

    @Override
    protected void initData() {
        // 自动更新
        swipeRefreshLayout.setRefreshing(true);
        // The cached certificates are requested through cancelLoading before loadData sends the
        // network request.
        cancelLoading();
        loadData();
    }

    private void loadData() {
        // business is null only before onCreate assigns it.
        if (business != null) {
            business.requestGiftCertificate(this);
        }
    }

    private void cancelLoading() {
        if (business != null) {
            business.loadCachedGiftCertificate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadSuccess(GiftCertificateHelper.GiftCertificateSuccessEvent event) {
        // Stops the spinner whether the load came from a pull, a retry or initData.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The empty text is set before the data, so an empty result shows the empty-list tip; a
        // null bean leaves the current items as they are and changes only that text.
        giftAdapter.setEmptyText(getString(R.string.list_empty_tips));
        if (event != null && event.bean != null) {
            giftAdapter.setCertificate(event.bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadError(GiftCertificateHelper.GiftCertificateErrorEvent event) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // On error the current items stay, but the empty text switches to the error tip and the
        // adapter is refreshed so an empty list shows it. The toast uses the event's message, or
        // the generic connect-failed text when that message is empty.
        giftAdapter.setEmptyText(getString(R.string.list_error_tips));
        giftAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(event.message)) {
            ToastUtil.showBlueShortToast(this, event.message);
        } else {
            ToastUtil.showBlueShortToast(this, getString(R.string.connect_failed_tip));
        }
    }

}
