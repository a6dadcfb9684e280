/*
 * Fetches preferential-activities data and reports it only through EventBus events, never by
 * return value. loadActivities builds request parameters from the device header and the stored
 * account, sends them through the shared API client, and posts a success or fail event when the
 * call ends. With no active network it posts the failure at once. loadCachedActivities reads the
 * bean cached under the same endpoint on a new thread and posts a success event only when one is
 * found. Subscribers can therefore show cached data and replace it when the live call answers.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.ActivitiesBean;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.api.ApiClient;
import com.chinamobile.cmccwifi.api.ApiService;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.AppConfigHelper;
import com.chinamobile.cmccwifi.utils.AppUtils;
import com.chinamobile.cmccwifi.utils.TextCrypto;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class ActivitiesHelper {
    /**
     * Posted with the bean from either the live request or the cache, and the event does not say
     * which one it came from.
     */
    public class ActivitiesSuccessEvent {
        public ActivitiesBean bean;

        ActivitiesSuccessEvent(ActivitiesBean bean) {
            this.bean = bean;
        }
    }

    /**
     * A null message marks a failed request, whose error is only logged. A non-null message is the
     * user-facing no-network tip.
     */
    public class ActivitiesFailEvent {
        public String message;

        ActivitiesFailEvent(String message) {
            this.message = message;
        }
    }

    public void loadActivities(final Context context, CMCCManager manager) {
        boolean available = AppUtils.isActiveNetworkAvailable(context);
        if (available) {
            String lastWifiName = WifiUtils.getConnectedSsid(context);
            // VPN state is not detected here, so the header is always built with this flag false
            // and an empty last argument.
            boolean isVpnConnected = false;
            final RequestHeaderModule requestHeaderModule = RequestHeaderModule.initRequestHeader(context,
                    manager.getCmccState().isRoaming(), manager.getMperferce(), lastWifiName, isVpnConnected, "");
            String phoneNumber = AccountProvider.getInstance(context).getAccountOfType(5).getName();
            HashMap<String, String> params = new HashMap<>();
            // Accounts with no phone number send provinceCode "000". All others send the
            // configured default city code.
            if (TextUtils.isEmpty(phoneNumber)) {
                params.put("provinceCode", "000");
            } else {
                params.put("provinceCode", ConstantDefine.defaultCityCode);
            }
            params.put("osPlatform", requestHeaderModule.getOsPlatform());
            params.put("appVersion", requestHeaderModule.getAppVersion());
            // The stored account name is decrypted before it is sent, and it is passed to decrypt
            // even when it is empty.
            params.put("phoneNum", TextCrypto.decrypt(phoneNumber));
            // The key comes from the same endpoint address that loadCachedActivities reads, so
            // both methods share one cached entry.
            String cachedKey = ApiClient.resolveCacheKey("https://portal.example:7443/discoveryPageConfig/preferentialActivities/getPreferentialActivities", ActivitiesBean.class);
            ApiClient.getInstance().createService(ApiService.class).queryPreferentialActivities(cachedKey, params)
                    .enqueue(new ApiClient.CacheCallback<ActivitiesBean>() {
                        @Override
                        protected void onSuccess(ActivitiesBean info) {
                            EventBus.getDefault().post(new ActivitiesSuccessEvent(info));
                        }

                        @Override
                        protected void onError(String message) {
                            LogUtil2.logError("ActivitiesHelper", "getActivitiesData failed,msg:" + message);
                            EventBus.getDefault().post(new ActivitiesFailEvent(null));
                        }
                    });
        } else {
            EventBus.getDefault().post(new ActivitiesFailEvent(context.getString(R.string.no_available_network_tip)));
        }
    }

    public void loadCachedActivities() {
        // The cache lookup runs off the caller's thread, so the event is posted from this
        // background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfigHelper appConfigHelper = CMCCApplication.sharedApp.getAppConfigHelper();
                if (appConfigHelper != null) {
                    Object cachedInfo = appConfigHelper.getCachedBean("https://portal.example:7443/discoveryPageConfig/preferentialActivities/getPreferentialActivities");
                    // A missing entry, or a cached object of another type, posts nothing, and no
                    // fail event follows from this path.
                    if (cachedInfo != null && cachedInfo instanceof ActivitiesBean) {
                        EventBus.getDefault().post(new ActivitiesSuccessEvent((ActivitiesBean) cachedInfo));
                    }
                }
            }
        }).start();
    }
}
