/*
 * Shows the user's subscribed content columns and lets each one be subscribed or unsubscribed
 * through XML POST requests. onCreate builds one request body from the stored account key and the
 * device IMEI. onResume and pull-to-refresh post that body to the query URL, and a successful
 * reply fills the list through showColumns. Toggling an item posts a subscribe request that reuses
 * the same header. The loading flag is set for each query and cleared by every query callback, and
 * onWindowFocusChanged uses it to keep the refresh spinner in step.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.SubscribedAdapter;
import com.chinamobile.cmccwifi.bean.ColumnSubcribeBean;
import com.chinamobile.cmccwifi.bean.SubscribedBean;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.response.XmlHttpClient;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.MapToXmlUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.RvDividerItemDecoration;

import java.util.HashMap;

import okhttp3.Call;

public class SubscribedActivity extends Activity {

    private Button addButton;
    private RecyclerView recyclerView;
    private SubscribedAdapter columnAdapter;
    private ImageView backIcon;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Endpoint for the subscribed-column query posted by loadSubscribedSources.
     */
    private String queryUrl = "https://portal.example:7443/interface/queryUserSubscribeSources.service";
    /**
     * Endpoint for single-column subscribe changes posted by subscribeColumn.
     */
    private String columnSubscribeUrl = "https://portal.example:7443/interface/columnSubscribe.service";
    /**
     * Shared by the query body and every subscribe request; it stays null when no IMEI is
     * available.
     */
    HashMap<String, Object> requestHeader;
    /**
     * Query body; it stays an empty map when no IMEI is available.
     */
    HashMap<String, Object> requestBody;
    private String mobileNo;
    private String imei;
    /**
     * True from the start of a query until one of its callbacks runs.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.activity_subscribed);

        initViews();
        initData();
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, including the first one after onCreate, which
        // must already have built requestBody.
        loadSubscribedSources();
    }

    private void bindClickListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mobileNo and imei are joined into the query string as they are, so a null value
                // appears as the text null.
                String BASE_URL = "https://portal.example/wlansoft/upload/yunyouju/index.html?mobile="+mobileNo+"&imei="+imei;
                Log.e("SubscribedActivity",BASE_URL);
                Intent in = new Intent(SubscribedActivity.this, UrlWebActivity.class);
                in.putExtra("url", BASE_URL);
                startActivity(in);
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager
                .VERTICAL, false));
        columnAdapter = new SubscribedAdapter(this);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The account is read as JSON from encrypted preferences, and mobileNo is set only when
        // the parsed entity is not null.
        String string = SharedPrefs.getEncryptedString(SubscribedActivity.this, "sp_key_account_info", "");
        CMCCEntity bean = JsonUtils.fromJson(string, CMCCEntity.class);
        if(bean!=null) {
            mobileNo = bean.getKey();
        }
        imei = CmccWifiUtils.getImei(tm);
        Log.i("SubscribedActivity", imei+","+mobileNo);
        requestBody = new HashMap<>();

        // Without an IMEI nothing is added: requestBody is sent empty and requestHeader stays
        // null.
        if (imei != null) {
            requestHeader = new HashMap<>();
            HashMap<String, Object> requestResource = new HashMap<>();
            HashMap<String, Object> requestPaging = new HashMap<>();
            // Apart from mobileNo and imei, every header value is a fixed string.
            requestHeader.put("sequence", "1483781920646");
            requestHeader.put("version", "1.0.0");
            requestHeader.put("timestamp", "2017-03-17 19:44:30");
            requestHeader.put("terminalType", "Mobile");
            requestHeader.put("ua", "SM-G5108");
            requestHeader.put("screen", "540*960");
            requestHeader.put("osPlatform", "Android");
            requestHeader.put("osVersion", "4.4.4");
            requestHeader.put("appVersion", "8.4.0225");
            requestHeader.put("appName", "CMCCWIFI");
            requestHeader.put("wlanSsid", "<![CDATA[ccz28]]>");
            requestHeader.put("apMac", "a4:56:02:d6:1c:5d");
            requestHeader.put("mac", "f4:8b:32:7a:f2:0f");
            requestHeader.put("provinceId", "000");
            requestHeader.put("wlanRssi", "-30");
            requestHeader.put("lac", "42247");
            requestHeader.put("channelCode", "android3113000001");
            requestHeader.put("ak", " ");
            requestHeader.put("mobileNo", mobileNo);
            requestHeader.put("imei", imei);

            // Only one page of at most 200 items is requested, so entries beyond that are not
            // fetched.
            requestPaging.put("currentPageNum", 1);
            requestPaging.put("perPageCount", 200);
            requestResource.put("paging", requestPaging);

            requestBody.put("requestHeader", requestHeader);
            requestBody.put("resource", requestResource);
            Log.e("SubscribedActivity", MapToXmlUtils.mapToXml(requestBody));
        }

    }

    /**
     * Every callback first stops the spinner and clears loading, so a failed or offline load never
     * leaves the spinner running.
     */
    private void loadSubscribedSources() {
        loading = true;
        XmlHttpClient.getInstance().postXml(queryUrl, requestBody, new XmlHttpClient
                .ResponseCallback<SubscribedBean>() {
            @Override
            public void onNoNetwork() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                loading = false;
                ToastUtil.showShortTip(SubscribedActivity.this,"当前网络不可用");
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                Log.e("SubscribedActivity", e.toString());
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                loading = false;
                ToastUtil.showShortTip(SubscribedActivity.this, "网络超时，请下拉刷新");
            }

            @Override
            public void onSuccess(final SubscribedBean subscribedBean) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                loading = false;
                // The list changes only when the reply holds a non-null column list; otherwise the
                // old entries stay.
                if (subscribedBean.getResource().getColumnList().getColumnList() != null) {
                    showColumns(subscribedBean);
                }
            }
        }, getBaseContext(), SubscribedBean.class);
    }

    /**
     * Runs after each successful query. The adapter gets the new bean, and the click listener
     * looks up columns by position in that same bean, so the rows and the lookup stay in line.
     */
    private void showColumns(final SubscribedBean subscribedBean) {
        columnAdapter.setSubscribedBean(subscribedBean);
        recyclerView.addItemDecoration(new RvDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(columnAdapter);
        columnAdapter.setListener(new SubscribedAdapter.OnSubscribeListener() {
            @Override
            public void onSubscribeChanged(View item, int position, String action) {
                ImageView subscribedButton = (ImageView) item.findViewById(R.id.btn_subscribed);
                int columnId = subscribedBean.getResource().getColumnList().getColumnList().get
                        (position).getColumnId();
                int sourceId = subscribedBean.getResource().getColumnList().getColumnList().get
                        (position).getSourceId();
                Log.e("SubscribedActivity", "action0得值="+"：" + action);
                // The icon changes before the request is sent, and only for actions D and A; any
                // other action leaves it as it is.
                if(action.equals("D")) {
                    subscribedButton.setImageResource(R.drawable.icon_unsubscribed);
                }
                if(action.equals("A")) {
                    subscribedButton.setImageResource(R.drawable.icon_subscribed);
                    Log.e("SubscribedActivity", "action11得值="+"：" + action);
                }
                // The icon is not reverted if the request fails, because the callbacks only log or
                // do nothing.
                subscribeColumn(columnId, sourceId, action);
            }
        });
    }

    /**
     * Builds a body made of the shared requestHeader and a resource holding the action and one
     * column with id and souceId, then posts it to columnSubscribeUrl.
     */
    private void subscribeColumn(int columnId, int sourceId, String action) {
        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> resource = new HashMap<>();
        resource.put("action", action);
        HashMap<String, Object> columnList = new HashMap<>();
        HashMap<String, Object> column = new HashMap<>();
        column.put("id", columnId);
        column.put("souceId", sourceId);
        columnList.put("column", column);
        resource.put("columnList", columnList);
        data.put("requestHeader", requestHeader);
        data.put("resource", resource);
        Log.e("SubscribedActivity", MapToXmlUtils.mapToXml(data));
        XmlHttpClient.getInstance().postXml(columnSubscribeUrl, data, new XmlHttpClient
                .ResponseCallback<ColumnSubcribeBean>() {
            @Override
            public void onSuccess(ColumnSubcribeBean columnSubcribeBean) {
                Log.e("SubscribedActivity", columnSubcribeBean.getResponseHeader()
                        .getErrorMessage());

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {

            }

            @Override
            public void onNoNetwork() {

            }
        }, getBaseContext(), ColumnSubcribeBean.class);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_subscribed);
        addButton = (Button) findViewById(R.id.btn_add_subscribed);
        backIcon = (ImageView) findViewById(R.id.ll_head_back);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // Places the spinner 100 dp down, converted to pixels for this display.
        refreshLayout.setProgressViewOffset(true, 0, (int) TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSubscribedSources();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change shows the refresh spinner only while a load is running. It is cleared
        // by a load callback.
        refreshLayout.setRefreshing(loading);
    }

}
