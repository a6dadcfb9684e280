/*
 * Requests marketing resources for the current network from a primary host, sorts the returned
 * items by resource code into three kinds (video and image items, login-push items, and
 * recommended-app items), and passes them to the caller's PushMessageCallback as a map keyed by
 * resource code. Each public searchBizMessages overload stores its arguments in fields, builds a
 * PushBizMessageHelper for the host and attaches an inner FreeBizMsgCallback. Everything after
 * that is driven by the helper calling notifyEvent. Expired items are dropped before sorting. When
 * the primary host gives no response header, the host error is reported and the same request is
 * replayed once against the backup host using the stored fields; a second failure reaches the
 * caller as (null, null).
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.event.IPushBizMsgCallback;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 * 描述：获取视频广告信息
 */
public class PushBizMessageDispather {

    /**
     * This field and the fields below hold the arguments of the most recent search. The inner
     * callback reads them when it replays the request against the backup host. Each search
     * overwrites them, so a retry always uses whatever the latest call stored, not necessarily the
     * call whose response failed.
     */
    private CMCCState cmccState;
    private List<ReqPushBizMsgModule> requestPushBizResouceList;
    private PerferceConfiger perferceConfiger;
    private Context context;
    /**
     * Prefix for RunLogCat lines, and for the expired-resource line written through
     * Utils.writeLog.
     */
    private String tag = PushBizMessageDispather.class.getSimpleName();
    /**
     * Copied into every video, image and recommended-app item built from the response; login-push
     * items do not receive it.
     */
    private String ssid = null;
    /**
     * Passed through to the helper unchanged, both on the first attempt and on the backup retry;
     * nothing in this class reads it otherwise.
     */
    private boolean isOrg;
    private String orgPhoneNum;

    /**
     * Pattern passed to Utils.isOutOfDate together with each item's start and end time strings,
     * which decides whether the item is dropped.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /***
     * 开始获取广告信息
     */
    public void searchBizMessages(Context ctx, CMCCState cmccState, PerferceConfiger perferceConfiger, List<ReqPushBizMsgModule> requestPushBizResouceList,
            PushMessageCallback pushCallback, String ssid, boolean isOrg, String orgPhoneNum) {
        // Entry point without a timeout. It always starts on the primary host "portal.example", so
        // the callback may fall back to the backup host.
        searchBizMessages(ctx, cmccState, perferceConfiger, requestPushBizResouceList, pushCallback, ssid, "portal.example", isOrg, orgPhoneNum);
    }

  /***
     * 开始获取广告信息 带超时时间
     */
    public void searchBizMessages(Context ctx, CMCCState cmccState, PerferceConfiger perferceConfiger,
            List<ReqPushBizMsgModule> requestPushBizResouceList,
            PushMessageCallback pushCallback, String ssid, boolean isOrg, String orgPhoneNum, long timeout) {
        // Same as the overload above, but the timeout is forwarded to the helper's request.
        searchBizMessages(ctx, cmccState, perferceConfiger, requestPushBizResouceList, pushCallback, ssid, "portal.example", isOrg, orgPhoneNum, timeout);
    }

    /**
     * Worker for one attempt against the given host. The fields must be stored before the request
     * is issued, because the callback reads them if it has to retry. The callback receives the
     * same host string, which is how it tells a primary attempt from a backup attempt. The "0"
     * argument is passed to the helper as it stands.
     */
    private void searchBizMessages(Context ctx, CMCCState cmccState, PerferceConfiger perferceConfiger, List<ReqPushBizMsgModule> requestPushBizResouceList,
            PushMessageCallback pushCallback, String ssid, String host, boolean isOrg, String orgPhoneNum) {
        RunLogCat.i(tag, "开始获取视频广告消息 ");
        Utils.writeLog("开始获取视频广告消息 ");
        this.ssid = ssid;
        this.context = ctx;
        this.cmccState = cmccState;
        this.perferceConfiger = perferceConfiger;
        this.requestPushBizResouceList = requestPushBizResouceList;
        this.isOrg = isOrg;
        this.orgPhoneNum = orgPhoneNum;
        // A new helper and a new callback are created for each attempt, so the backup retry starts
        // with its own callback that carries the backup host.
        PushBizMessageHelper freeBizMessageHelper = new PushBizMessageHelper(host);
        FreeBizMsgCallback callback = new FreeBizMsgCallback(ctx, pushCallback, host);
        freeBizMessageHelper.setCallback(callback);
        freeBizMessageHelper.getPushBizMessages(ctx, "0", requestPushBizResouceList, cmccState, perferceConfiger, ssid, isOrg, orgPhoneNum);
    }

    /***
     * 开始获取广告信息  自定义超时时间
     */
    private void searchBizMessages(Context ctx, CMCCState cmccState, PerferceConfiger perferceConfiger, List<ReqPushBizMsgModule> requestPushBizResouceList,
            PushMessageCallback pushCallback, String ssid, String host, boolean isOrg, String orgPhoneNum, long timeout) {
        // Same steps as the worker above. The only difference is that the timeout is handed to the
        // helper's getPushBizMessages.
        RunLogCat.i(tag, "开始获取视频广告消息 ");
        Utils.writeLog("开始获取视频广告消息 ");
        this.ssid = ssid;
        this.context = ctx;
        this.cmccState = cmccState;
        this.perferceConfiger = perferceConfiger;
        this.requestPushBizResouceList = requestPushBizResouceList;
        this.isOrg = isOrg;
        this.orgPhoneNum = orgPhoneNum;
        PushBizMessageHelper freeBizMessageHelper = new PushBizMessageHelper(host);
        FreeBizMsgCallback callback = new FreeBizMsgCallback(ctx, pushCallback, host);
        freeBizMessageHelper.setCallback(callback);
        freeBizMessageHelper.getPushBizMessages(ctx, "0", requestPushBizResouceList, cmccState, perferceConfiger, ssid, isOrg, orgPhoneNum, timeout);
    }


    /**
     * The map is null when the request succeeded but yielded no usable item, or when the server
     * returned a failure code. The header is null only after the backup host also failed. The map
     * values are raw Lists: BizInfoModule items under "CP0230000003", RecommendAppInfoModule items
     * under a recommended-app code, and FreeBizModule items under the video and image codes. A
     * consumer must cast according to the key.
     */
    public interface PushMessageCallback {
        public void handlePushMessage(ResponseHeader responseHeader, Map<String, List> allBizMessageMap);
    }

    /**
     * Non-static inner class. It reads the enclosing dispatcher's ssid, context and other stored
     * fields, both to fill in items and to replay the request against the backup host.
     */
    class FreeBizMsgCallback implements IPushBizMsgCallback {

        /**
         * The "hdpi" default is replaced in the constructor by Utils.imageType. It decides which
         * density's image URL a login-push item keeps.
         */
        private String imgType = "hdpi";
        private String host;

        private PushMessageCallback pushCallback;

        /**
         * The density is read once per attempt, when the callback is built, not each time a
         * response is handled.
         */
        FreeBizMsgCallback(Context ctx, PushMessageCallback pushCallback, String host) {
            imgType = Utils.imageType(ctx);
            this.pushCallback = pushCallback;
            this.host = host;
        }

        /**
         * Each response produces exactly one handlePushMessage call, unless the primary host
         * failed and a retry is issued. There are five outcomes: a null header on the primary host
         * leads to a retry; a null header on the backup host gives (null, null); a non-zero code
         * gives (header, null); a null list gives (header, null); otherwise the items are sorted
         * into a map, or the map is null if no item survived.
         */
        @Override
        public void notifyEvent(ResponseHeader responseHeader, List<PushMarketingBizInfo> pushMarketingBizInfoList) {

            if (null != responseHeader) {
                if (responseHeader.getCode() == 0) {

                    // Created lazily. A list that is still null at the end means no item of that
                    // kind was accepted, which is what the all-null check after the loop relies
                    // on.
                    List<FreeBizModule> freeInfoList = null;
                    List<BizInfoModule> bizInfoList = null;
                    List<RecommendAppInfoModule> recommendAppInfoList = null;
                    if (null != pushMarketingBizInfoList) {
                        RunLogCat.i(tag, "成功获取视频广告消息");
                        Utils.writeLog("成功获取视频广告消息");
                        for (int i = 0; pushMarketingBizInfoList != null && i < pushMarketingBizInfoList.size(); i++) {
                            PushMarketingBizInfo pushInfo = pushMarketingBizInfoList.get(i);
                            //过滤过期资源【视频 图片都需要过滤】
                            if (Utils.isOutOfDate(pushInfo.getStartTime(), pushInfo.getEndTime(), TIME_FORMAT)) {
                                RunLogCat.i(tag, "资源已过期，Resouceid=" + pushInfo.getResouceid() + " " + pushInfo.getStartTime() + " - " + pushInfo.getEndTime());
                                Utils.writeLog(tag + "    资源已过期，Resouceid=" + pushInfo.getResouceid() + " " + pushInfo.getStartTime() + " - " + pushInfo.getEndTime());
                                // An expired item never reaches any list. If every item in the
                                // response is expired, all three lists stay null and the caller
                                // receives a null map even though the code was 0.
                                continue;
                            }

                            // Video branch. Attributes are matched by code in list order. Codes
                            // not named here are ignored, and if the same code appears twice, the
                            // later value overwrites the earlier one.
                            if ("CP3000000001".equals(pushInfo.getResourceCode())) {
                                RunLogCat.i(tag, "视频消息");
                                FreeBizModule freeBizModule = new FreeBizModule();
                                freeBizModule.setSsid(ssid);
                                freeBizModule.setStartTime(pushInfo.getStartTime());
                                freeBizModule.setEndTime(pushInfo.getEndTime());
                                //AC名称，AC IP，用户ip
                                freeBizModule.setWlanacname(PortalAuthenticator.getAcName());
                                freeBizModule.setWlanacip(PortalAuthenticator.getAcIp());
                                freeBizModule.setWlanuserip(PortalAuthenticator.getUserIp());

                                // The identifying fields are copied from the pushed item, not from
                                // attributes, so they are set even when the attribute list has no
                                // matching code.
                                freeBizModule.setResouceid(pushInfo.getResouceid());
                                freeBizModule.setResourceCode(pushInfo.getResourceCode());
                                freeBizModule.setActivityCode(pushInfo.getActivityCode());

                                List<AdAttributeModule> attributeList = pushInfo.getAdAttributeList();
                                for (int j = 0; j < attributeList.size(); j++) {
                                    AdAttributeModule attr = attributeList.get(j);

                                    if ("CPC0001".equals(attr.getAttributeCode())) {
                                        freeBizModule.setAdType(attr.getValue());
                                    } else if ("CPC3007".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgLink(attr.getValue());
                                    } else if ("CPC3008".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgLinkDesp(attr.getValue());
                                    } else if ("CPC3009".equals(attr.getAttributeCode())) {
                                        freeBizModule.setVideoFileType(attr.getValue());
                                    } else if ("CPC3001".equals(attr.getAttributeCode())) {
                                        freeBizModule.setVidoPopTitle(attr.getValue());
                                    } else if ("CPC3002".equals(attr.getAttributeCode())) {
                                        // The video URL and its MD5 come from the same attribute.
                                        // In this branch the four density image attributes also
                                        // carry their MD5; the image branch below keeps no MD5.
                                        freeBizModule.setVidoURL(attr.getValue());
                                        freeBizModule.setVideoFileMD5(attr.getMd5());
                                    } else if ("CPC3003".equals(attr.getAttributeCode())) {
                                        freeBizModule.setVidoMark(attr.getValue());
                                    } else if ("CPC3004".equals(attr.getAttributeCode())) {
                                        freeBizModule.setVidoTitle(attr.getValue());
                                    } else if ("CPC3005".equals(attr.getAttributeCode())) {
                                        freeBizModule.setVidoPlayTime(attr.getValue());
                                    } else if ("CPC0045".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgURL_ldpi(attr.getValue());
                                        freeBizModule.setImgURL_ldpi_md5(attr.getMd5());
                                    } else if ("CPC0046".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgURL_mdpi(attr.getValue());
                                        freeBizModule.setImgURL_mdpi_md5(attr.getMd5());
                                    } else if ("CPC0047".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgURL_hdpi(attr.getValue());
                                        freeBizModule.setImgURL_hdpi_md5(attr.getMd5());
                                    } else if ("CPC0048".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgURL_xhdpi(attr.getValue());
                                        freeBizModule.setImgURL_xhdpi_md5(attr.getMd5());
                                    }
                                }

                                // Items keep their response order within the shared list, mixed
                                // with image items from the branch below.
                                if (null == freeInfoList) {
                                    freeInfoList = new ArrayList<FreeBizModule>();
                                }
                                freeInfoList.add(freeBizModule);
                            } else if ("CP3000000002".equals(pushInfo.getResourceCode())
                                    || "CP0230000005".equals(pushInfo.getResourceCode())
                                    || "CP0230000006".equals(pushInfo.getResourceCode())
                                    || "CP0230000007".equals(pushInfo.getResourceCode())
                                    || "CP0230000008".equals(pushInfo.getResourceCode())
                                    || "CP0230000010".equals(pushInfo.getResourceCode())
                                    || "CP0230000014".equals(pushInfo.getResourceCode())
                                    || "CP0230000012".equals(pushInfo.getResourceCode())) {
                                // Image branch covering eight resource codes. The ad type is fixed
                                // to "3" instead of being read from CPC0001, so a CPC0001
                                // attribute on these items is ignored.
                                RunLogCat.i(tag, "图片消息");
                                FreeBizModule freeBizModule = new FreeBizModule();
                                freeBizModule.setSsid(ssid);
                                freeBizModule.setAdType("3");
                                freeBizModule.setStartTime(pushInfo.getStartTime());
                                freeBizModule.setEndTime(pushInfo.getEndTime());
                                //AC名称，AC IP，用户ip
                                freeBizModule.setWlanacname(PortalAuthenticator.getAcName());
                                freeBizModule.setWlanacip(PortalAuthenticator.getAcIp());
                                freeBizModule.setWlanuserip(PortalAuthenticator.getUserIp());

                                freeBizModule.setResouceid(pushInfo.getResouceid());
                                freeBizModule.setResourceCode(pushInfo.getResourceCode());
                                freeBizModule.setActivityCode(pushInfo.getActivityCode());

                                // The attributes are read the same way as in the video branch, but
                                // several codes map to different setters here, for example CPC0012
                                // sets the link where the video branch uses CPC3007.
                                List<AdAttributeModule> attributeList = pushInfo.getAdAttributeList();
                                for (int j = 0; j < attributeList.size(); j++) {
                                    AdAttributeModule attr = attributeList.get(j);
                                    if ("CPC0035".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgTitle(attr.getValue());
                                    } else if ("CPC0012".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgLink(attr.getValue());
                                    } else if ("CPC0004".equals(attr.getAttributeCode())) {
                                        // Both this code and, for CP0230000005 only, CPC0037 write
                                        // imgDetail. For a CP0230000005 item whose attributes list
                                        // CPC0004 first and CPC0037 second, the CPC0037 value is
                                        // kept, because it is written last.
                                        freeBizModule.setImgDetail(attr.getValue());
                                    } else if ("CPC0084".equals(attr.getAttributeCode())) {
                                        freeBizModule.setScoreNum(attr.getValue());
                                    } else if ("CPC0036".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgMark(attr.getValue());
                                    } else if ("CPC0045".equals(attr.getAttributeCode())) {
                                        // Each density URL is stored separately. The density
                                        // choice is left to the consumer of FreeBizModule, unlike
                                        // the login-push branch, which chooses one URL here.
                                        freeBizModule.setImgURL_ldpi(attr.getValue());
                                    } else if ("CPC0046".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgURL_mdpi(attr.getValue());
                                    } else if ("CPC0047".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgURL_hdpi(attr.getValue());
                                    } else if ("CPC0048".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgURL_xhdpi(attr.getValue());
                                    } else if ("CPC0049".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgAndroid(attr.getValue());
                                    } else if ("CPC3006".equals(attr.getAttributeCode())) {
                                        freeBizModule.setVerifyCode(attr.getValue());
                                    } else if ("CP0230000005".equals(pushInfo.getResourceCode()) && "CPC0037".equals(attr.getAttributeCode())) {
                                        freeBizModule.setImgDetail(attr.getValue());
                                    }

                                }

                                if (null == freeInfoList) {
                                    freeInfoList = new ArrayList<FreeBizModule>();
                                }
                                freeInfoList.add(freeBizModule);
                            } else if ("CP0230000003".equals(pushInfo.getResourceCode())) {
                                // Login-push branch. It builds a BizInfoModule that has no ssid or
                                // access-controller fields.
                                RunLogCat.i(tag, "登录成功推送消息");
                                BizInfoModule bizInfo = new BizInfoModule();
                                List<AdAttributeModule> attributeList = pushInfo.getAdAttributeList();
                                for (int j = 0; j < attributeList.size(); j++) {
                                    AdAttributeModule attr = attributeList.get(j);
                                    if ("CPC0002".equals(attr.getAttributeCode())) {
                                        bizInfo.setTitle(attr.getValue());
                                    } else if ("CPC0003".equals(attr.getAttributeCode())) {
                                        bizInfo.setMark(attr.getValue());
                                    } else if ("CPC0012".equals(attr.getAttributeCode())) {
                                        bizInfo.setHref_url(attr.getValue());
                                    } else if ("CPC0004".equals(attr.getAttributeCode())) {
                                        bizInfo.setDetail(attr.getValue());
                                    } else if ("CPC0013".equals(attr.getAttributeCode())) {
                                        bizInfo.setHref_detail(attr.getValue());
                                    } else if ("CPC0035".equals(attr.getAttributeCode())) {
                                        bizInfo.setImgTitle(attr.getValue());
                                    } else if ("CPC0036".equals(attr.getAttributeCode())) {
                                        bizInfo.setImgMark(attr.getValue());
                                    } else if ("CPC0037".equals(attr.getAttributeCode())) {
                                        bizInfo.setImgDetail(attr.getValue());
                                    } else if ("CPC0045".equals(attr.getAttributeCode()) && "ldpi".equals(imgType)) {
                                        bizInfo.setImgURL(attr.getValue());
                                    } else if ("CPC0046".equals(attr.getAttributeCode()) && "mdpi".equals(imgType)) {
                                        bizInfo.setImgURL(attr.getValue());
                                    } else if ("CPC0047".equals(attr.getAttributeCode()) && "hdpi".equals(imgType)) {
                                        bizInfo.setImgURL(attr.getValue());
                                    } else if ("CPC0048".equals(attr.getAttributeCode()) && "xhdpi".equals(imgType)) {
                                        bizInfo.setImgURL(attr.getValue());
                                    } else if ("CPC0049".equals(attr.getAttributeCode())) {
                                        bizInfo.setImgAndroid(attr.getValue());
                                    } else if ("CPC0001".equals(attr.getAttributeCode())) {
                                        bizInfo.setAdType(attr.getValue());
                                    }
                                }
                                // These fields are set after the attribute loop from the pushed
                                // item itself. popUpShow starts false on every login-push item.
                                bizInfo.setStartTime(pushInfo.getStartTime());
                                bizInfo.setEndTime(pushInfo.getEndTime());
                                bizInfo.setResouceid(pushInfo.getResouceid());
                                bizInfo.setResourceCode(pushInfo.getResourceCode());
                                bizInfo.setActivityCode(pushInfo.getActivityCode());
                                bizInfo.setPopUpShow(false);

                                if (null == bizInfoList) {
                                    bizInfoList = new ArrayList<BizInfoModule>();
                                }
                                bizInfoList.add(bizInfo);
                            } else if ("CP0230000004".equals(pushInfo.getResourceCode())
                                    || "CP3000000003".equals(pushInfo.getResourceCode())
                                    || "CP2000000001".equals(pushInfo.getResourceCode())
                                    || "CP2000000005".equals(pushInfo.getResourceCode())) {
                                // Recommended-app branch for four resource codes. Items with any
                                // other code fall through every branch and are dropped without a
                                // log line.
                                RecommendAppInfoModule recommendAppInfo = new RecommendAppInfoModule();
                                List<AdAttributeModule> attributeList = pushInfo.getAdAttributeList();
                                for (int j = 0; j < attributeList.size(); j++) {
                                    AdAttributeModule attr = attributeList.get(j);
                                    if ("CPC2001".equals(attr.getAttributeCode())) {
                                        recommendAppInfo.setAppName(attr.getValue());
                                    } else if ("CPC2002".equals(attr.getAttributeCode())) {
                                        recommendAppInfo.setAppSummary(attr.getValue());
                                    } else if ("CPC2003".equals(attr.getAttributeCode())) {
                                        recommendAppInfo.setAppDetailDesp(attr.getValue());
                                    } else if ("CPC2006".equals(attr.getAttributeCode())) {
                                        recommendAppInfo.setPackageName(attr.getValue());
                                    } else if ("CPC2005".equals(attr.getAttributeCode())) {
                                        recommendAppInfo.setAppIconUrl(attr.getValue());
                                    } else if ("CPC2007".equals(attr.getAttributeCode())) {
                                        recommendAppInfo.setAppDownloadUrl(attr.getValue());
                                    } else if ("CPC2004".equals(attr.getAttributeCode())) {
                                        recommendAppInfo.setAppFileSize(attr.getValue());
                                    } else if ("CPC0049".equals(attr.getAttributeCode())) {
                                        recommendAppInfo.setImageFileSuffix(attr.getValue());
                                    }
                                }

                                // This branch has no access-controller fields, unlike the video
                                // and image items.
                                recommendAppInfo.setSsid(ssid);
                                recommendAppInfo.setStartTime(pushInfo.getStartTime());
                                recommendAppInfo.setEndTime(pushInfo.getEndTime());
                                recommendAppInfo.setResouceid(pushInfo.getResouceid());
                                recommendAppInfo.setResourceCode(pushInfo.getResourceCode());
                                recommendAppInfo.setActivityCode(pushInfo.getActivityCode());

                                if (null == recommendAppInfoList) {
                                    recommendAppInfoList = new ArrayList<RecommendAppInfoModule>();
                                }
                                recommendAppInfoList.add(recommendAppInfo);
                            }
                        }
                        // This check covers a non-null list that is empty, fully expired, or made
                        // only of unrecognised codes. In all those cases the caller receives a
                        // null map together with the successful header.
                        if (null == freeInfoList && null == bizInfoList && null == recommendAppInfoList) {
                            pushCallback.handlePushMessage(responseHeader, null);
                        } else {
                            // Raw List values let one map carry three different element types
                            // under different keys.
                            Map<String, List> allBizMessageMap = new HashMap<String, List>();

                            // saveToMap is called once per video or image item, and each call
                            // stores the whole combined list. As a result, every recognised
                            // resource code present maps to the same list object, which holds the
                            // video and image items of all codes.
                            if (null != freeInfoList) {
                                for (FreeBizModule f : freeInfoList) {
                                    // Worked example: one CP3000000001 item and two CP0230000006
                                    // items produce the keys CP3000000001 and CP0230000006. Both
                                    // keys refer to the same three-element list.
                                    saveToMap(f.getResourceCode(), freeInfoList, allBizMessageMap);
                                }
                            }
                            if (null != bizInfoList) {
                                //登录成功推送消息
                                allBizMessageMap.put("CP0230000003", bizInfoList);
                            }
                            if (null != recommendAppInfoList) {
                                // All recommended items are stored under the resource code of the
                                // first item. For example, items with the codes CP2000000001 and
                                // CP0230000004, in that order, give one key, CP2000000001, holding
                                // both items.
                                allBizMessageMap.put(recommendAppInfoList.get(0).getResourceCode(), recommendAppInfoList);
                            }

                            // The map holds at most one key per accepted video or image code, plus
                            // one login-push key and one recommended-app key.
                            pushCallback.handlePushMessage(responseHeader, allBizMessageMap);
                        }
                    } else {
                        // Success code but no item list: the caller receives the header with no
                        // data.
                        pushCallback.handlePushMessage(responseHeader, null);
                    }
                } else {
                    // The server answered with a non-zero code. There is no retry on this path;
                    // the header is passed on so the caller can inspect the code.
                    pushCallback.handlePushMessage(responseHeader, null);
                }
            } else {
                //服务器无响应，上报主机错误
                Utils.uploadHostError(context, host, "pushMarketingBizInfo.service");
                // 无法连接服务器，尝试连接备用服务器.
                if ("portal.example".equals(host)) {
                    // The retry goes back through the enclosing worker using the stored fields.
                    // That builds a new callback whose host is "backup.example", so a second null
                    // header there ends in (null, null). This gives at most two attempts.
                    searchBizMessages(context, cmccState, perferceConfiger, requestPushBizResouceList, pushCallback, ssid, "backup.example", isOrg, orgPhoneNum);
                } else {
                    // The backup host also gave no header, so the caller receives null for both
                    // arguments. Note that Utils.uploadHostError has already run for this host.
                    pushCallback.handlePushMessage(null, null);
                }
            }
        }

    }

    /**
     * 按类型保存数据.
     *
     * @param resourceCode
     * @param freeInfoList
     * @param allBizMessageMap
     */
    private void saveToMap(String resourceCode, List<FreeBizModule> freeInfoList, Map<String, List> allBizMessageMap) {
        // Each key is the same string as the matched code. The nine codes listed here are exactly
        // the ones that the video and image branches accept, so every item in the combined list
        // gets a key. A code not listed here leaves the map unchanged.
        if ("CP0230000005".equals(resourceCode)) {
            allBizMessageMap.put("CP0230000005", freeInfoList);
        } else if ("CP0230000006".equals(resourceCode)) {
            allBizMessageMap.put("CP0230000006", freeInfoList);
        } else if ("CP0230000008".equals(resourceCode)) {
            allBizMessageMap.put("CP0230000008", freeInfoList);
        } else if ("CP0230000010".equals(resourceCode)) {
            allBizMessageMap.put("CP0230000010", freeInfoList);
        } else if ("CP0230000012".equals(resourceCode)) {
            allBizMessageMap.put("CP0230000012", freeInfoList);
        } else if ("CP0230000007".equals(resourceCode)) {
            allBizMessageMap.put("CP0230000007", freeInfoList);
        } else if ("CP3000000001".equals(resourceCode)) {
            //视频广告
            allBizMessageMap.put("CP3000000001", freeInfoList);
        } else if ("CP0230000014".equals(resourceCode)) {
            allBizMessageMap.put("CP0230000014", freeInfoList);
        } else if ("CP3000000002".equals(resourceCode)) {
            allBizMessageMap.put("CP3000000002", freeInfoList);
        }
    }
}
