/*
 * Loads the discovery page's four sections (business items, preferential activities, privilege
 * activities and banner adverts) and delivers each one to subscribers as an EventBus holder event.
 * fetchAllData reads cached beans through the app config helper. loadDiscoveryData fires four
 * requests whose callbacks all meet at a shared four-party barrier; when the last one arrives, a
 * single IntWrapper is posted with 0 if every request succeeded or 1 if any failed, and -1 is
 * posted at once when no network is active. Both entry points queue their work on one
 * single-thread executor, so their Runnables run in submission order. fillHeaderParams has to run
 * before reportAdvertEvent for the advert report to carry a request header.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.bean.ActivitiesBean;
import com.chinamobile.cmccwifi.bean.AdResponseBean;
import com.chinamobile.cmccwifi.bean.BusinessBean;
import com.chinamobile.cmccwifi.bean.PrivilegeBean;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.c.ResultHolders.ActivitiesHolder;
import com.chinamobile.cmccwifi.c.ResultHolders.BusinessHolder;
import com.chinamobile.cmccwifi.c.ResultHolders.IntWrapper;
import com.chinamobile.cmccwifi.c.ResultHolders.PrivilegeHolder;
import com.chinamobile.cmccwifi.c.ResultHolders.ScoreActivitiesHolder;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.api.ApiClient;
import com.chinamobile.cmccwifi.api.ApiService;
import com.chinamobile.cmccwifi.utils.AppConfigHelper;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.TextCrypto;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.MapToXmlUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiscoveryHelper {
    /**
     * Supplies banner adverts both from cache in fetchAllData and from the network in
     * requestBannerData.
     */
    private BannerAdHelper advertLoader;
    /**
     * Header map built by fillHeaderParams and embedded in every advert report; it is null until
     * that method has run and is replaced wholesale on each call.
     */
    private HashMap<String, Object> requestHeaders;
    /**
     * One worker thread, so Runnables from fetchAllData and loadDiscoveryData run strictly one
     * after another and never on the caller's thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Four parties, one per request started by loadDiscoveryData: banner, business, activities and
     * privilege. Each callback, on success or error, has to await exactly once, or the round never
     * completes and no outcome IntWrapper is posted.
     */
    private TaskBarrier barrier = new TaskBarrier(4);

    public DiscoveryHelper() {
        this.advertLoader = new BannerAdHelper();
    }

    /**
     * Builds a RequestHeaderModule for the currently connected SSID and copies its fields into a
     * fresh map under the keys the advert report uses, then adds the mobile number and IMEI
     * exactly as passed in.
     */
    public void fillHeaderParams(Context context, String mobileNo, String imei) {
        RequestHeaderModule requestHeaderModule = RequestHeaderModule.initRequestHeader(context, WifiUtils.getConnectedSsid(context.getApplicationContext()), mobileNo);
        this.requestHeaders = new HashMap<String, Object>();
        this.requestHeaders.put("sequence", requestHeaderModule.getSequence());
        this.requestHeaders.put("version", requestHeaderModule.getVersion());
        this.requestHeaders.put("timestamp", requestHeaderModule.getTimestamp());
        this.requestHeaders.put("terminalType", requestHeaderModule.getTerminalType());
        this.requestHeaders.put("ua", requestHeaderModule.getUa());
        this.requestHeaders.put("screen", requestHeaderModule.getScreen());
        this.requestHeaders.put("osPlatform", requestHeaderModule.getOsPlatform());
        this.requestHeaders.put("osVersion", requestHeaderModule.getOsVersion());
        this.requestHeaders.put("appVersion", requestHeaderModule.getAppVersion());
        this.requestHeaders.put("appName", requestHeaderModule.getAppName());
        this.requestHeaders.put("wlanSsid", requestHeaderModule.getWlanSsid());
        // Key apMac is filled from getWlanMacAddress, while the separate mac key below takes
        // getMac.
        this.requestHeaders.put("apMac", requestHeaderModule.getWlanMacAddress());
        this.requestHeaders.put("mac", requestHeaderModule.getMac());
        this.requestHeaders.put("provinceId", requestHeaderModule.getProvinceId());
        this.requestHeaders.put("wlanRssi", requestHeaderModule.getWlanRssi());
        this.requestHeaders.put("lac", requestHeaderModule.getLac());
        this.requestHeaders.put("channelCode", requestHeaderModule.getChannelCode());
        this.requestHeaders.put("ak", requestHeaderModule.getAk());
        this.requestHeaders.put("mobileNo", mobileNo);
        this.requestHeaders.put("imei", imei);
    }

    /**
     * Cache-first load: each of the three config beans is read by URL through AppConfigHelper and
     * posted only when non-null, then cached banner adverts are posted the same way. The barrier
     * is not used here, so no IntWrapper outcome follows, and nothing at all is posted when the
     * config helper is null.
     */
    public void fetchAllData(final Activity activity) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AppConfigHelper configHelper = CMCCApplication.sharedApp.getAppConfigHelper();
                if (configHelper != null) {
                    BusinessBean biRes = configHelper.loadBean("https://portal.example:7443/discoveryPageConfig/businessProcessing/getBusinessProcessing", BusinessBean.class);
                    if (biRes != null) {
                        EventBus.getDefault().post(new BusinessHolder(biRes));
                    }
                    ActivitiesBean atRes = configHelper.loadBean("https://portal.example:7443/discoveryPageConfig/preferentialActivities/getPreferentialActivities", ActivitiesBean.class);
                    if (atRes != null) {
                        EventBus.getDefault().post(new ActivitiesHolder(atRes));
                    }
                    PrivilegeBean pRes = configHelper.loadBean("https://portal.example:7443/discoveryPageConfig/privilegeActivities/getPrivilegeActivities", PrivilegeBean.class);
                    if (pRes != null) {
                        EventBus.getDefault().post(new PrivilegeHolder(pRes));
                    }

                    // Read synchronously on the executor thread, only after the three config beans
                    // have been handled.
                    List<ScoreActivitesAdvert> adList = advertLoader.getBannerAds(activity);
                    if (adList != null) {
                        EventBus.getDefault().post(new ScoreActivitiesHolder(adList));
                    }
                }
            }
        });
    }

    /**
     * Network refresh: when an active network exists, it starts all four requests, each finishing
     * through its own callback; otherwise it posts IntWrapper(-1), starts none of them and leaves
     * the barrier untouched.
     */
    public void loadDiscoveryData(final Activity activity, final CMCCManager cmccManager) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (CmccWifiUtils.isActiveNetworkAvailable(activity)) {
                    // Each call hands its result to a callback, so this order does not fix the
                    // order in which results arrive; the outcome event waits until all four
                    // callbacks have reached the barrier.
                    requestBannerData(activity, cmccManager);
                    requestBusinessData(activity);
                    requestActivitiesData(activity, cmccManager);
                    requestPrivilegeData(activity);
                } else {
                    EventBus.getDefault().post(new IntWrapper(-1));
                }
            }
        });
    }

    /**
     * Asks ApiClient for the business section using a cache key derived from the endpoint URL and
     * bean class, then posts the bean, or on error a BusinessHolder wrapping null, before joining
     * the barrier.
     */
    private void requestBusinessData(Context context) {
        String key = ApiClient.resolveCacheKey("https://portal.example:7443/discoveryPageConfig/businessProcessing/getBusinessProcessing", BusinessBean.class);
        ApiService cacheService = ApiClient.getInstance().createService(ApiService.class);
        cacheService
                .queryBusiness(key)
                .enqueue(new ApiClient.CacheCallback<BusinessBean>() {
                    @Override
                    protected void onSuccess(BusinessBean data) {
                        EventBus.getDefault().post(new BusinessHolder(data));
                        try {
                            // Blocks the thread delivering this callback until the other three
                            // requests also reach the barrier; the last one to arrive runs the
                            // barrier action that posts the outcome.
                            barrier.await();
                        } catch (Exception e) {
                            LogUtil2.logError("DiscoveryHelper", e.getMessage());
                        } finally {
                            LogUtil2.logInfo("DiscoveryHelper", "getBusinessData end");
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        LogUtil2.logError("DiscoveryHelper", "getBusinessData failed,msg:" + errorMsg);
                        EventBus.getDefault().post(new BusinessHolder(null));
                        try {
                            // The flag is set before awaiting so that the barrier action, which
                            // runs when the fourth party arrives, sees the failure; a single
                            // failed request is enough to make the outcome 1.
                            barrier.setFailed(true);
                            barrier.await();
                        } catch (Exception e) {
                            LogUtil2.logError("DiscoveryHelper", e.getMessage());
                        } finally {
                            LogUtil2.logInfo("DiscoveryHelper", "getBusinessData end");
                        }
                    }
                });
    }

    /**
     * Builds a query for preferential activities from a province code, the platform, the app
     * version and the encrypted phone number, then posts the bean or a null holder and joins the
     * barrier like the other requests.
     */
    private void requestActivitiesData(Context context, CMCCManager cmccManager) {
        // Only osPlatform and appVersion are read from this module below; it is built from the
        // manager's roaming state and preferences plus the connected SSID.
        final RequestHeaderModule activeRhm = RequestHeaderModule.initRequestHeader(
                context,
                cmccManager.getCmccState().isRoaming(),
                cmccManager.getMperferce(),
                WifiUtils.getConnectedSsid(context),
                false,
                "");
        String phoneNum = CommonHelper.getInstance().getWallNumber(context, cmccManager);
        HashMap<String, String> queryMap = new HashMap<>();
        // Province code choice, e.g. with a phone number present, defaultCityCode "000" and a
        // saved preference "210": the saved value is copied into the static
        // ConstantDefine.defaultCityCode and sent, so later calls skip the preference read.
        // Without a phone number "000" is sent; with no saved preference the read falls back to
        // "000".
        if (TextUtils.isEmpty(phoneNum)) {
            queryMap.put("provinceCode", "000");
        } else {
            String codeSaved;
            if ("000".equals(ConstantDefine.defaultCityCode)) {
                codeSaved = SharedPrefs.getAppString(context, "sp_key_province_code", "000");
                if (!TextUtils.isEmpty(codeSaved)) {
                    ConstantDefine.defaultCityCode = codeSaved;
                    queryMap.put("provinceCode", ConstantDefine.defaultCityCode);
                } else {
                    queryMap.put("provinceCode", ConstantDefine.defaultCityCode);
                }
            } else {
                queryMap.put("provinceCode", ConstantDefine.defaultCityCode);
            }
        }
        queryMap.put("osPlatform", activeRhm.getOsPlatform());
        queryMap.put("appVersion", activeRhm.getAppVersion());
        // The phone number enters the query only after passing through TextCrypto.encrypt.
        queryMap.put("phoneNum", TextCrypto.encrypt(phoneNum));

        String key = ApiClient.resolveCacheKey("https://portal.example:7443/discoveryPageConfig/preferentialActivities/getPreferentialActivities", ActivitiesBean.class);
        ApiService cacheService = ApiClient.getInstance().createService(ApiService.class);
        cacheService.queryPreferentialActivities(key, queryMap).enqueue(
                new ApiClient.CacheCallback<ActivitiesBean>() {

                    @Override
                    protected void onSuccess(ActivitiesBean data) {
                        EventBus.getDefault().post(new ActivitiesHolder(data));
                        try {
                            // The same rendezvous as the other callbacks; this request counts as
                            // one of the four parties.
                            barrier.await();
                        } catch (Exception e) {
                            LogUtil2.logError("DiscoveryHelper", e.getMessage());
                        } finally {
                            LogUtil2.logInfo("DiscoveryHelper", "getActivitiesData end");
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        LogUtil2.logError("DiscoveryHelper", "getActivitiesData failed,msg:" + errorMsg);
                        EventBus.getDefault().post(new ActivitiesHolder(null));
                        try {
                            // Marks the round as failed before waiting, as in the business error
                            // path.
                            barrier.setFailed(true);
                            barrier.await();
                        } catch (Exception e) {
                            LogUtil2.logError("DiscoveryHelper", e.getMessage());
                        } finally {
                            LogUtil2.logInfo("DiscoveryHelper", "getActivitiesData end");
                        }
                    }
                });
    }

    /**
     * Privilege section: a cache key from URL and bean class, no query parameters, and the same
     * post-then-await pattern.
     */
    private void requestPrivilegeData(Context context) {
        String key = ApiClient.resolveCacheKey("https://portal.example:7443/discoveryPageConfig/privilegeActivities/getPrivilegeActivities", PrivilegeBean.class);
        ApiService cacheService = ApiClient.getInstance().createService(ApiService.class);
        cacheService.queryPrivilegeActivities(key).enqueue(
                new ApiClient.CacheCallback<PrivilegeBean>() {
                    @Override
                    protected void onSuccess(PrivilegeBean data) {
                        EventBus.getDefault().post(new PrivilegeHolder(data));
                        try {
                            barrier.await();
                        } catch (Exception e) {
                            LogUtil2.logError("DiscoveryHelper", e.getMessage());
                        } finally {
                            LogUtil2.logInfo("DiscoveryHelper", "getPrivilegeData end");
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        LogUtil2.logError("DiscoveryHelper", "getPrivilegeData failed,msg:" + errorMsg);
                        EventBus.getDefault().post(new PrivilegeHolder(null));
                        try {
                            barrier.setFailed(true);
                            // Failure is recorded before this party arrives, so the outcome for
                            // this round becomes 1.
                            barrier.await();
                        } catch (Exception e) {
                            LogUtil2.logError("DiscoveryHelper", e.getMessage());
                        } finally {
                            LogUtil2.logInfo("DiscoveryHelper", "getPrivilegeData end");
                        }
                    }
                }
        );
    }

    /**
     * The banner request goes through BannerAdHelper instead of ApiService. On each outcome it
     * first records one analytics event with three reporters, then posts the adverts or null and
     * joins the barrier.
     */
    private void requestBannerData(final Activity activity, final CMCCManager cmccManager) {
        advertLoader.requestBannerAds(activity, cmccManager, new BannerAdHelper.AdCallback() {
            @Override
            public void onSuccess(List<ScoreActivitesAdvert> data) {
                LogUtil2.logInfo("DiscoveryHelper", "getBannerData is succeed");

                // Success is reported to the manager's event hook, MobileAgent and
                // CmccWifiUtils.reportEvent under the same event name.
                cmccManager.mobclickAgentOnEvent(activity, "activities_get_advert_area_success", null);
                MobileAgent.onEvent(activity, "activities_get_advert_area_success");
                CmccWifiUtils.reportEvent(activity, "activities_get_advert_area_success", new String[]{""});

                EventBus.getDefault().post(new ScoreActivitiesHolder(data));
                try {
                    barrier.await();
                } catch (Exception e) {
                    LogUtil2.logError("DiscoveryHelper", e.getMessage());
                } finally {
                    LogUtil2.logInfo("DiscoveryHelper", "getBannerData end");
                }
            }

            @Override
            public void onError(String errorMsg) {
                LogUtil2.logError("DiscoveryHelper", "getBannerData is failed");

                cmccManager.mobclickAgentOnEvent(activity, "activities_get_advert_area_failure", null);
                CmccWifiUtils.reportEvent(activity, "activities_get_advert_area_failure", new String[]{""});
                MobileAgent.onEvent(activity, "activities_get_advert_area_failure");

                EventBus.getDefault().post(new ScoreActivitiesHolder(null));
                try {
                    // Counts this round as failed before the banner callback's arrival at the
                    // barrier.
                    barrier.setFailed(true);
                    barrier.await();
                } catch (Exception e) {
                    LogUtil2.logError("DiscoveryHelper", e.getMessage());
                } finally {
                    LogUtil2.logInfo("DiscoveryHelper", "getBannerData end");
                }
            }
        });
    }

    /**
     * Reports an advert event: the advert's tab, media and buyer ids, the stored header map and
     * eventType 2 are turned into XML by MapToXmlUtils and sent through the second API service. A
     * null advert sends nothing; the response is only logged, and no EventBus event is posted and
     * the barrier is not touched.
     */
    public void reportAdvertEvent(Context context, ScoreActivitesAdvert data) {
        if (data == null)
            return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("requestHeader", requestHeaders);
        map.put("tagId", data.getImptabId());
        map.put("medId", data.getImpmedId());
        map.put("buyerId", data.getImpbuyerId());
        map.put("eventType", Integer.valueOf(2));
        String reqBody = MapToXmlUtils.mapToXml(map);
        ApiService secondService = ApiClient.getInstance().createSecondService(ApiService.class);
        secondService.uploadAdPortal(reqBody).enqueue(new ApiClient.ResultCallback<AdResponseBean>() {

            @Override
            protected void onSuccess(AdResponseBean data) {
                LogUtil2.logInfo("DiscoveryHelper", "result=:" + data.getResponseHeader().getErrorMessage());
            }

            @Override
            protected void onError(String errorMsg) {
                LogUtil2.logError("DiscoveryHelper", "dataReportWithAd failed,msg:" + errorMsg);
            }
        });
    }

    // Waits for all discovery requests and then posts whether any of them failed.
    class TaskBarrier {
        /**
         * The underlying CyclicBarrier resets itself after each trip, so this one instance serves
         * every call of loadDiscoveryData.
         */
        private CyclicBarrier barrier;
        /**
         * Shared by all four callbacks; error paths set it true, and only the barrier action
         * clears it, after posting.
         */
        private boolean failed = false;

        TaskBarrier(int parties) {
            this.barrier = new CyclicBarrier(parties, new Runnable() {
                // Runs once per round in the thread of the last party to arrive, before any
                // waiting party is released. Example: banner, business and privilege succeed and
                // activities fails, so failed is true, IntWrapper(1) is posted and the flag goes
                // back to false for the next round.
                @Override
                public void run() {
                    LogUtil2.logInfo("DiscoveryHelper", "CyclicBarrier task end");
                    EventBus.getDefault().post(new IntWrapper(failed ? 1 : 0));
                    resetFlag();
                }
            });
        }

        public void setFailed(boolean failed) {
            this.failed = failed;
        }

        private void resetFlag() {
            setFailed(false);
        }

        /**
         * Throws InterruptedException if the waiting thread is interrupted and
         * BrokenBarrierException if another party broke the barrier; every caller only logs both.
         */
        public void await() throws BrokenBarrierException, InterruptedException {
            barrier.await();
        }
    }
}
