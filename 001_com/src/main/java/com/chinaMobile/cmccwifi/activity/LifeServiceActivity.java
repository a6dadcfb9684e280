/*
 * Builds a service hub screen from three sources. In onCreate it binds views, registers a receiver
 * for one broadcast action, creates a four-column grid whose adapter is filled later, and reads
 * the qualityService preference. It also fills a second grid from cached "geek" JSON, whose items
 * open JiKeActivity. Each onResume asks NativeDataRequest for type-2 resources; the callback
 * stores them in dataList and the grid adapter, and item clicks then read dataList by position.
 * The same onResume posts Wi-Fi scan JSON to a server and, through a main-thread Handler, shows or
 * hides ll_nanji_show according to the reply status.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.RecyclerGridAdapter;
import com.chinamobile.cmccwifi.adapter.StringListAdapter;
import com.chinamobile.cmccwifi.bean.NativeDataBeanItem;
import com.chinamobile.cmccwifi.bean.ScenesBean;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.request.NativeDataRequest;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeServiceActivity extends FragmentActivity {

    private RecyclerView recycleView;
    private RecyclerGridAdapter serviceAdapter;
    /**
     * Filled by responseCallback and null until the first type-2 result arrives; until then
     * buildIntent returns intents without extras.
     */
    private List<NativeDataBeanItem> dataList;

    private CMCCManager cmccManager;
    /**
     * Read from preferences in onCreate and written into every request body that buildRequestBody
     * produces.
     */
    private String qualityService;

    private List<NativeDataBeanItem> items =new ArrayList<>();
    @BindView(R.id.ll_nanji_show)
    LinearLayout ll_nanji_show;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.applyWindowStyle(this);
        setContentView(R.layout.activity_life);
        // Binding has to happen here, before mGeekRecycleView is used below, since ButterKnife is
        // what fills that field.
        ButterKnife.bind(this);

        // The receiver is held only in this local; it shows ll_nanji_show whenever the action
        // added below is broadcast.
        ShowBaseReceiver mReceiver = new ShowBaseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.chinamobile_show_base");
        registerReceiver(mReceiver, intentFilter);
        
        recycleView = (RecyclerView) findViewById(R.id.recycleView);
        // Four items per row.
        recycleView.setLayoutManager(new GridLayoutManager(CMCCApplication.appContext, 4));
        serviceAdapter = new RecyclerGridAdapter(CMCCApplication.appContext);
        recycleView.setAdapter(serviceAdapter);

        mGeekRecycleView.setLayoutManager(new GridLayoutManager(CMCCApplication.appContext,4));

        PerferceConfigerHelper perferceConfigerHelper = new PerferceConfigerHelper(this);
        perferceConfigerHelper.initPerferceModule(false);
        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        // Must be read before onResume runs, since buildRequestBody appends it to the request
        // JSON.
        qualityService = perferceConfigerHelper.getmPerferce().qualityService;
        // 添加点击事件
        bindAdapterClicks();

        /*************从缓存读取场景服务列表************/
        loadGeekServices();
    }

    /**
     * Parallel lists filled in the same loop, so index i in each refers to the same service; the
     * geek click listener relies on this to pair a tapped position with its action URL.
     */
    private ArrayList<String> iconUrls;
    private ArrayList<String> actionUrls;
    private ArrayList<String> serviceNames;
    /**
     * Copies of at most the first four entries of the lists above.
     */
    private ArrayList<String> shownIconUrls;
    private ArrayList<String> shownActionUrls;
    private ArrayList<String> shownNames;
    @BindView(R.id.ll_geek)
    LinearLayout ll_geek;
    @BindView(R.id.geek_recycleView)
    RecyclerView mGeekRecycleView;
    private StringListAdapter geekAdapter;
    @BindView(R.id.tv_shopname)
    TextView geek_shopname;
    /**
     * Reads the cached "geek" config string. A null string, or one of 30 characters or fewer,
     * counts as absent: the method returns and ll_geek keeps its layout visibility. Otherwise only
     * the first entry of the parsed data is used, for its services and its shop name.
     */
    private void loadGeekServices() {
        String json=CMCCApplication.sharedApp.getAppConfigHelper().getString("geek");
        if(json==null||json.length()<=30)
            return;
        ll_geek.setVisibility(View.VISIBLE);
        /*************bean类接收json数据************/
        ScenesBean scenesBean = new Gson().fromJson(json, ScenesBean.class);


        iconUrls=new ArrayList<>();
        actionUrls=new ArrayList<>();
        serviceNames=new ArrayList<>();
        shownIconUrls=new ArrayList<>();
        shownActionUrls=new ArrayList<>();
        shownNames=new ArrayList<>();
        // Each service of the first data entry adds its icon URL, action URL and name at the same
        // index.
        for (int i = 0; i < scenesBean.getData().get(0).getService().size(); i++) {
            iconUrls.add(scenesBean.getData().get(0).getService().get(i).getIconHttpUrl());
            actionUrls.add(scenesBean.getData().get(0).getService().get(i).getActionUrl());
            serviceNames.add(scenesBean.getData().get(0).getService().get(i).getServiceName());
        }
        // Caps the shown lists at four entries: with 3 services all 3 are copied, with 6 only
        // indices 0 to 3.
        if (scenesBean.getData().get(0).getService().size()<5) {
            for (int i = 0; i < scenesBean.getData().get(0).getService().size(); i++) {
                shownIconUrls.add(iconUrls.get(i));
                shownActionUrls.add(actionUrls.get(i));
                shownNames.add(serviceNames.get(i));
            }
        }else{
            for (int i = 0; i < 4; i++) {
                shownIconUrls.add(iconUrls.get(i));
                shownActionUrls.add(actionUrls.get(i));
                shownNames.add(serviceNames.get(i));
            }
        }

        // Looks the grid up by id and gives it a fresh four-column layout manager.
        mGeekRecycleView=(RecyclerView)findViewById(R.id.geek_recycleView);
        mGeekRecycleView.setLayoutManager(new GridLayoutManager(CMCCApplication.appContext,4));

        geekAdapter=new StringListAdapter(getApplicationContext());
        // The adapter receives the full name and icon lists, so each position it reports indexes
        // actionUrls directly.
        geekAdapter.setData(serviceNames,iconUrls);
        mGeekRecycleView.setAdapter(geekAdapter);
        geek_shopname.setText(scenesBean.getData().get(0).getShopName());
        geekAdapter.setClickListener(new StringListAdapter.OnStringItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The tapped service's action URL becomes the "url" extra that JiKeActivity loads.
                intent.putExtra("url", actionUrls.get(position));
                intent.setClass(LifeServiceActivity.this , JiKeActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
         // A fixed city name goes into the resource request.
         String cityName = "广州";
        // Result type 2 must match the resultType that responseCallback checks before it uses the
        // result.
        NativeDataRequest.getInstance().requestNativeData("http://portal.example/ext/ccweb/reptileResource/getReptileResource",buildRequestBody(cityName,"2"), 2, responseCallback);
        WifiInfo connectedWifiInfo = WifiUtils.getConnectedWifiInfo(this);
        String ssidMacBeanString = "";
        // Without a connected Wi-Fi network the scan JSON stays empty and an empty body is posted.
        if (connectedWifiInfo!=null)
        {
            ssidMacBeanString = CmccWifiUtils.buildScanResultJson(LifeServiceActivity.this);
        }
        LogUtil2.logError("NativeActivity","ssidMacBeanString"+ssidMacBeanString);
        /********请求到服务器是否弹出南极网场景服务网络请求********/
        OkHttpClient okHttpClient=new OkHttpClient();
        RequestBody body=RequestBody.create(MediaType.parse("text/plain;charset=utf-8"),ssidMacBeanString);
        Request request=new Request.Builder()
                .url("http://portal.example/sign/userInfo/checkIsPopupSceneServices")
                .post(body)
                .build();
        Call call=okHttpClient.newCall(request);
        // OkHttp runs these callbacks off the main thread, so visibility changes go through
        // visibilityHandler instead of touching the view here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                visibilityHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A status of "1" shows the block and any other status hides it; a body that
                    // is not JSON, or that lacks status, is only printed and leaves visibility
                    // unchanged.
                    JSONObject responseBody=new JSONObject(response.body().string());
                    if(responseBody.getString("status").equals("1")){
                        visibilityHandler.sendEmptyMessage(1);
                    }else{
                        visibilityHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created on the main thread with the activity, so it applies the server's answer on the UI
     * thread: 0 hides ll_nanji_show, 1 shows it, and other codes are ignored.
     */
    private Handler visibilityHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ll_nanji_show.setVisibility(View.GONE);
                    break;
                case 1:
                    ll_nanji_show.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };


    private NativeDataRequest.NativeDataCallback responseCallback = new NativeDataRequest.NativeDataCallback() {
        @Override
        public void onResult(Object object, int resultType) {

            // Only results tagged 2, the type requested in onResume, are taken; the object is cast
            // to a list of NativeDataBeanItem and replaces both dataList and the adapter contents.
            if (resultType == 2) {
                dataList = (List<NativeDataBeanItem>) object;
                serviceAdapter.setData(dataList, 2);
            }
        }

        @Override
        public void onError(String result, int resultType) {

        }
    };

    /**
     * Must run after serviceAdapter is created in onCreate.
     */
    private void bindAdapterClicks() {
        serviceAdapter.setItemClickListener(new RecyclerGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent();
                // Positions 0 to 7 each open UrlWebActivity with the matching dataList entry in
                // type-2 form; any other position does nothing.
                switch (position) {
                    case 0:
                        intent.setClass(LifeServiceActivity.this, UrlWebActivity.class);
                        startActivity(buildIntent(dataList, intent, 0, 2));

                        break;
                    case 1:
                        intent.setClass(LifeServiceActivity.this, UrlWebActivity.class);
                        startActivity(buildIntent(dataList, intent, 1, 2));

                        break;
                    case 2:
                        intent.setClass(LifeServiceActivity.this, UrlWebActivity.class);
                        startActivity(buildIntent(dataList, intent, 2, 2));

                        break;
                    case 3:
                        intent.setClass(LifeServiceActivity.this, UrlWebActivity.class);
                        startActivity(buildIntent(dataList, intent, 3, 2));

                        break;
                    case 4:
                        intent.setClass(LifeServiceActivity.this, UrlWebActivity.class);
                        startActivity(buildIntent(dataList, intent, 4, 2));
                        break;
                    case 5:
                        intent.setClass(LifeServiceActivity.this, UrlWebActivity.class);
                        startActivity(buildIntent(dataList, intent, 5, 2));

                        break;
                    case 6:
                        intent.setClass(LifeServiceActivity.this, UrlWebActivity.class);
                        startActivity(buildIntent(dataList, intent, 6, 2));

                        break;
                    case 7:
                        intent.setClass(LifeServiceActivity.this, UrlWebActivity.class);
                        startActivity(buildIntent(dataList, intent, 7, 2));

                        break;
                    default:

                }
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

    }


    /**
     * Copies extras from the entry at position into intent and returns that same intent. A null or
     * empty list adds no extras. Type 2 sets title and url from the resource fields, type 3 sets
     * url from the app address and logs it, and any other type sets only the resource url.
     */
    private Intent buildIntent(List<NativeDataBeanItem> list, Intent intent, int position,int type) {
        if (list != null && list.size() > 0) {

            if(type == 2){
                intent.putExtra("title", list.get(position).getResourceTitle());
                intent.putExtra("url", list.get(position).getResourceActionUrl());
            }else if(type ==3){

                intent.putExtra("url", list.get(position).getAppAddress());
                LogUtil2.logInfo("NativeDataRequest","AppAddress:"+list.get(position).getAppAddress());
            }else{
                intent.putExtra("url", list.get(position).getResourceActionUrl());
            }

        }
        return intent;
    }
    /**
     * Builds a one-element JSON array by string concatenation. For city "广州", type "2" and
     * qualityService Q the result is [{"cityId":"广州","resourceType":"2","qualityService":"Q"}];
     * the city value "全国" is sent under a "code" key instead of "cityId". Values are inserted as
     * they are, and a null qualityService is written as the text null by StringBuilder.
     */
    private String buildRequestBody(String cityName,String resourceType){
        StringBuilder builder = new StringBuilder();
        builder.append("[{");
        if(cityName.equals("全国")){
            builder.append("\"code\":\"全国\"");
        }else{
            builder.append("\"cityId\":\"");
            builder.append(cityName);
            builder.append("\"");
        }

        builder.append(",\"resourceType\":\"");
        builder.append(resourceType);
        builder.append("\"");
        builder.append(",\"qualityService\":\"");
        builder.append(qualityService);
        builder.append("\"");
        builder.append("}]");
        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registered in onCreate for the com.chinamobile_show_base action; it shows the ll_nanji_show
     * block, the same one visibilityHandler can hide after the server check.
     */
    class ShowBaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.chinamobile_show_base")) {
                findViewById(R.id.ll_nanji_show).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The generated view binding binds this to the three ids listed; the sign icon opens
     * SouthBaseActivity, the meeting icon opens MeetingActivity, and the back control closes this
     * screen.
     */
    @OnClick(value = {R.id.iv_sign,R.id.iv_meetting,R.id.title_back})
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_sign:
                intent.setClass(this,SouthBaseActivity.class);
                startActivity(intent);
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_meetting:
                intent.setClass(this,MeetingActivity.class);
                startActivity(intent);
                break;

        }
    }
}
