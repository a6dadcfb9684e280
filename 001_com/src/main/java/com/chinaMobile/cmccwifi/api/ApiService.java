/*
 * Declares the Retrofit endpoints, each with an absolute URL that Retrofit uses as given instead
 * of resolving it against the base URL. The discovery-page queries send a cacheKey header and read
 * their answers into bean types, while the interface calls post prebuilt String bodies and one
 * download streams its result.
 */
package com.chinamobile.cmccwifi.api;

import com.chinamobile.cmccwifi.bean.ActivitiesBean;
import com.chinamobile.cmccwifi.bean.AdResponseBean;
import com.chinamobile.cmccwifi.bean.BannerAdBean;
import com.chinamobile.cmccwifi.bean.BusinessBean;
import com.chinamobile.cmccwifi.bean.GiftCertificateBean;
import com.chinamobile.cmccwifi.bean.PrivilegeBean;
import com.chinamobile.cmccwifi.bean.UserAccountDelResponseBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * Instances come from ApiClient.createService or createSecondService, and Retrofit builds each
 * request from the method's annotations.
 */
public interface ApiService {

    /**
     * 查询优惠活动
     *
     * @param cacheKey
     * @param body
     */
    @POST("https://portal.example:7443/discoveryPageConfig/preferentialActivities/getPreferentialActivities")
    Call<ActivitiesBean> queryPreferentialActivities(@Header("cacheKey") String cacheKey,
            @Body HashMap<String, String> body);

    /**
     * 查询特权活动
     *
     * @param cacheKey
     */
    @POST("https://portal.example:7443/discoveryPageConfig/privilegeActivities/getPrivilegeActivities")
    Call<PrivilegeBean> queryPrivilegeActivities(@Header("cacheKey") String cacheKey);

    /**
     * 查询办理业务
     *
     * @param cacheKey
     */
    @POST("https://portal.example:7443/discoveryPageConfig/businessProcessing/getBusinessProcessing")
    Call<BusinessBean> queryBusiness(@Header("cacheKey") String cacheKey);

    /**
     * 查询轮播广告
     *
     * @param cacheKey
     */
    @POST("https://portal.example:7443/discoveryPageConfig/adRotationChart/getAdRotationChart")
    Call<BannerAdBean> queryBannerAds(@Header("cacheKey") String cacheKey,
            @Body HashMap<String, Object> body);

    /**
     * 查询礼品券
     *
     * @param cacheKey
     */
    @POST("https://portal.example:7443/discoveryPageConfig/privilegeActivities/cardVoucher")
    Call<GiftCertificateBean> queryCardVoucher(@Header("cacheKey") String cacheKey);


    /**
     * The body is a ready-made String, so the converter of the Retrofit instance that creates this
     * service must be able to write a String request body.
     */
    @POST("https://portal.example:7443/interface/adPortalUpload.service")
    Call<AdResponseBean> uploadAdPortal(@Body String body);

    /**
     * Sends a prebuilt String body, as uploadAdPortal does, and reads the answer into
     * UserAccountDelResponseBean.
     */
    @POST("https://portal.example:7443/interface/userAccountDel.service")
    Call<UserAccountDelResponseBean> deleteUserAccount(@Body String body);

    @GET("https://portal.example:7443/interface/downloadWebTrends.service")
    @Streaming
    Call<ResponseBody> downloadWebTrends(@QueryMap Map<String, String> parameters);

}
