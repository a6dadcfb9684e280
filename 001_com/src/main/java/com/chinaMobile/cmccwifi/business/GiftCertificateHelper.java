/*
 * Fetches gift-certificate data and hands it to subscribers on the default EventBus as success or
 * error events. requestGiftCertificate checks for an active network, then enqueues an ApiService
 * call with a cache key resolved from the voucher URL. loadCachedGiftCertificate reads a stored
 * GiftCertificateBean on a new thread and posts it as a success event. Subscribers must listen for
 * both event types to see every outcome.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.GiftCertificateBean;
import com.chinamobile.cmccwifi.api.ApiClient;
import com.chinamobile.cmccwifi.api.ApiService;
import com.chinamobile.cmccwifi.utils.AppConfigHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import org.greenrobot.eventbus.EventBus;

/**
 * 礼品页面辅助类
 */
public class GiftCertificateHelper {

    public GiftCertificateHelper() {
    }

    /**
     * Inner, non-static event classes, so each instance holds a reference to the helper that
     * created it.
     */
    public class GiftCertificateSuccessEvent {
        public GiftCertificateBean bean;

        GiftCertificateSuccessEvent(GiftCertificateBean bean) {
            this.bean = bean;
        }
    }

    public class GiftCertificateErrorEvent {
        /**
         * The localized no-network tip when offline, but null when the network request itself
         * failed, so subscribers must handle null.
         */
        public String message;

        GiftCertificateErrorEvent(String message) {
            this.message = message;
        }
    }

    public void requestGiftCertificate(Context context) {
        if (CmccWifiUtils.isActiveNetworkAvailable(context)) {
            // 有网络
            String cacheKey = ApiClient.resolveCacheKey("https://wlan.portal.example:7443/discoveryPageConfig/privilegeActivities/cardVoucher", GiftCertificateBean.class);
            ApiClient.getInstance().createService(ApiService.class).queryCardVoucher(cacheKey).enqueue(
                    new ApiClient.CacheCallback<GiftCertificateBean>() {

                        @Override
                        protected void onSuccess(GiftCertificateBean response) {
                            EventBus.getDefault().post(new GiftCertificateSuccessEvent(response));
                        }

                        @Override
                        protected void onError(String msg) {
                            LogUtil2.logError("GiftCertificateHelper", "getGiftCertificateData failed,msg:" + msg);
                            // The failure text is only logged; the posted event carries no
                            // message.
                            EventBus.getDefault().post(new GiftCertificateErrorEvent(null));
                        }

                    }
            );

        } else {
            // 无网络
            GiftCertificateErrorEvent errorEvent = new GiftCertificateErrorEvent(context.getString(R.string.no_available_network_tip));
            EventBus.getDefault().post(errorEvent);
        }
    }

    /**
     * 加载缓存中的礼品数据
     */
    public void loadCachedGiftCertificate() {
        // 启动线程读取缓存
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取数据缓存
                AppConfigHelper appConfigHelper = CMCCApplication.sharedApp.getAppConfigHelper();
                // If the application has no config helper yet, the thread ends without posting
                // anything.
                if (appConfigHelper != null) {
                    // The cache is read directly by the raw URL, not through resolveCacheKey.
                    final String cacheKey = "https://wlan.portal.example:7443/discoveryPageConfig/privilegeActivities/cardVoucher";
                    Object obj = appConfigHelper.getAsObject(cacheKey);
                    // Nothing is posted when the cache is empty or holds another type, so this
                    // path never sends an error event.
                    if (obj != null && obj instanceof GiftCertificateBean) {
                        EventBus.getDefault().post(new GiftCertificateSuccessEvent((GiftCertificateBean) obj));
                    }
                }
            }
        }).start();
    }

}
