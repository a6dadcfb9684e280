/*
 * Fetches pushed marketing resources through PushBizRequester and sorts the returned items into
 * typed lists, keyed by resource code, for a PushBizCallback. The public start methods pass the
 * primary host to requestVideoAds, which copies the request arguments into fields, attaches a
 * ResourceListCallback and sends. ResourceListCallback drops items outside their time window and
 * builds FreeBizModule, BizInfoModule or RecommendAppInfoModule objects from attribute codes. It
 * then groups them into a map for the listener. When no header comes back from the primary host,
 * it resends the stored arguments to the mirror host, so those fields must still hold the
 * request's arguments when the response arrives.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.chinamobile.cmccwifi.callback.MarketingListener;
import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求层的管理类，对外统一发起网络请求以及进行资源的维护
 */
public class PushMarketingManager {

	private String tag = PushMarketingManager.class.getSimpleName();
	/**
	 * These fields are overwritten on every requestVideoAds call. The mirror-host retry in
	 * ResourceListCallback reads them, so a later call on the same manager changes what a pending
	 * retry would send.
	 */
	private String ssid=null;
	private boolean flag;
	private String extraParam;
	
	private Context context;
	private CMCCState state;
	private PerferceConfiger configer;
	private List<ReqPushBizMsgModule> msgModules;
	/**
	 * Uses the primary host and the requester's fixed 30000 ms timeout.
	 */
	public void startVideoRequest(Context context,
			CMCCState state,
			PerferceConfiger configer,
			List<ReqPushBizMsgModule> msgModules,
			PushBizCallback resultCallback,
			String ssid,
			boolean flag,
			String extraParam
			){
		this.requestVideoAds(context, state, configer, msgModules, resultCallback,ssid,"portal.carrier.example", flag, extraParam);
	}
	
	/**
	 * Like startVideoRequest, but the timeout in milliseconds is passed down to the HTTP handler.
	 */
	public void startVideoRequestWithTimeout(Context context,
			CMCCState state,
			PerferceConfiger configer,
			List<ReqPushBizMsgModule> msgModules,
			PushBizCallback resultCallback,
			String ssid,
			boolean flag,
			String extraParam,
			long timeout
			){
		this.requestVideoAds(context, state, configer, msgModules, resultCallback,ssid,"portal.carrier.example", flag, extraParam,timeout);
	}

	/**
	 * The host is also given to ResourceListCallback as its serviceCode. That is how the callback
	 * tells a primary-host reply from a mirror-host one when deciding whether to retry. Each call
	 * builds a new requester and sends operation "0".
	 */
	private void requestVideoAds(Context context,
			CMCCState state,
			PerferceConfiger configer,
			List<ReqPushBizMsgModule> msgModules,
			PushBizCallback resultCallback,
			String ssid,
			String host, 
			boolean flag,
			String extraParam
			) {
		
		LogUtil2.logInfo(tag, "开始获取视频广告消息 ");
		CmccWifiUtils.logMessage("开始获取视频广告消息 ");
		this.ssid=ssid;
		this.context = context;
		this.state = state;
		this.configer = configer;
		this.msgModules = msgModules;
		this.flag = flag;
		this.extraParam = extraParam;
		PushBizRequester pushBizRequester = new PushBizRequester(host);
		pushBizRequester.setCallback(new ResourceListCallback(context,
				resultCallback,host));
		pushBizRequester.sendPushRequest(context, "0", msgModules, state,
				configer, ssid, flag, extraParam);
	}
	
	/**
	 * Copies the same state as the other overload. A mirror retry triggered from
	 * ResourceListCallback calls the overload without a timeout, so a retried request uses 30000
	 * ms rather than the caller's value.
	 */
	private void requestVideoAds(Context context,
			CMCCState state,
			PerferceConfiger configer,
			List<ReqPushBizMsgModule> msgModules,
			PushBizCallback resultCallback,
			String ssid,
			String host, 
			boolean flag,
			String extraParam,
			long timeout) {
		
		LogUtil2.logInfo(tag, "开始获取视频广告消息 ");
		CmccWifiUtils.logMessage("开始获取视频广告消息 ");
		this.ssid=ssid;
		this.context = context;
		this.state = state;
		this.configer = configer;
		this.msgModules = msgModules;
		this.flag = flag;
		this.extraParam = extraParam;
		PushBizRequester pushBizRequester = new PushBizRequester(host);
		pushBizRequester.setCallback(new ResourceListCallback(context,
				resultCallback,host));
		pushBizRequester.sendPushRequest(context, "0", msgModules, state,
				configer, ssid, flag, extraParam,timeout);
	}

	/**
	 * The header is null only after a failed request to a host other than the primary one. The map
	 * is null when the code is non-zero, when the list is missing, or when no item fell into any
	 * handled resource code.
	 */
	public interface PushBizCallback {
		void onPushResult(ResponseHeader header, Map<String, List> marketingMap);
	}

	/**
	 * Converts the parsed marketing list into per-code lists and forwards the result to the
	 * PushBizCallback. On failure against the primary host, it starts the mirror-host retry
	 * instead.
	 */
	class ResourceListCallback implements MarketingListener {

		private PushBizCallback listener;
		/**
		 * The default "hdpi" is replaced in the constructor by CmccWifiUtils.getDensityFolder. The
		 * value decides which single image URL a CP0230000003 item keeps.
		 */
		private String screenDensity = "hdpi";
		private String serviceCode;
		ResourceListCallback(Context context, PushBizCallback listener,String serviceCode) {
			screenDensity = CmccWifiUtils.getDensityFolder(context);
			this.listener = listener;
			this.serviceCode = serviceCode;
		}

		@Override
		public void onMarketingList(ResponseHeader header,
				List<PushMarketingBizInfo> marketingList) {
			if (header != null) {
				if (header.getCode() == 0) {
					if (marketingList != null) {
						LogUtil2.logInfo(tag, "成功获取视频广告消息");
						CmccWifiUtils.logMessage("成功获取视频广告消息");	
						List<FreeBizModule> ds_list = null;
						List<BizInfoModule> td_list = null;
						List<RecommendAppInfoModule> fs_list = null;
						for (int i = 0; i < marketingList.size(); i++) {
							PushMarketingBizInfo model = marketingList.get(i);
							// Items whose start and end times, parsed with this pattern, do not
							// enclose the current time are skipped before any branch runs.
							boolean isOutofDate = CmccWifiUtils.isOutsideTimeRange(model.getStartTime(), model.getEndTime(), "yyyy-MM-dd HH:mm:ss");
							if (isOutofDate) {
								LogUtil2.logInfo(tag, "资源已过期，Resouceid=" + model.getResouceid() + " " + model.getStartTime() + " - " + model.getEndTime());
								CmccWifiUtils.logMessage(tag+ "    资源已过期，Resouceid=" + model.getResouceid() + " " + model.getStartTime() + " - " + model.getEndTime());
								continue;
							} 
							
							// For each branch, attribute codes not listed are ignored. If an
							// attribute code appears twice, the later value overwrites the earlier
							// one.
							if ("CP3000000001".equals(model.getResourceCode())) {
								LogUtil2.logInfo(tag, "视频消息");
								//处理视频广告
								FreeBizModule info = new FreeBizModule();
								info.setSsid(ssid);
								info.setStartTime(model.getStartTime());
								info.setEndTime(model.getEndTime());
								// AC name, AC IP and user IP are read from PortalAuthenticator's
								// static getters when the response is handled, not when the
								// request was sent.
								info.setWlanacname(PortalAuthenticator.getAcName());
								info.setWlanacip(PortalAuthenticator.getAcIp());
								info.setWlanuserip(PortalAuthenticator.getUserIp());	

								info.setResouceid(model.getResouceid());
								info.setResourceCode(model.getResourceCode());
								info.setActivityCode(model.getActivityCode());
								
								// size() is called on this list, so getAdAttributeList must return
								// a non-null list for every item that reaches a branch. The same
								// holds in the other three branches.
								List<AdAttributeModule> attributeList = model.getAdAttributeList();
								for (int j = 0; j < attributeList.size(); j++) {
									AdAttributeModule att = attributeList.get(j);
									if ("CPC0001".equals(att.getAttributeCode())) {
										info.setAdType(att.getValue());
									} else if ("CPC3007".equals(att.getAttributeCode())){
										info.setImgLink(att.getValue());
									} else if ("CPC3008".equals(att.getAttributeCode())){
										info.setImgLinkDesp(att.getValue());
									} else if ("CPC3009"
											.equals(att.getAttributeCode())) {
										info.setVideoFileType(att.getValue());
									} else if ("CPC3001"
											.equals(att.getAttributeCode())) {
										info.setVidoPopTitle(att.getValue());
									} else if ("CPC3002"
											.equals(att.getAttributeCode())) {
										info.setVidoURL(att.getValue());
										// In this branch the MD5 is stored next to the video URL
										// and each density image URL. The image branch below keeps
										// only the URLs.
										info.setVideoFileMD5(att.getMd5());
									} else if ("CPC3003"
											.equals(att.getAttributeCode())) {
										info.setVidoMark(att.getValue());
									} else if ("CPC3004"
											.equals(att.getAttributeCode())) {
										info.setVidoTitle(att.getValue());
									} else if ("CPC3005"
											.equals(att.getAttributeCode())) {
										info.setVidoPlayTime(att.getValue());
									} else if ("CPC0045"
											.equals(att.getAttributeCode())) {
										info.setImgURL_ldpi(att.getValue());
										info.setImgURL_ldpi_md5(att.getMd5());
									} else if ("CPC0046"
											.equals(att.getAttributeCode())) {
										info.setImgURL_mdpi(att.getValue());
										info.setImgURL_mdpi_md5(att.getMd5());
									} else if ("CPC0047"
											.equals(att.getAttributeCode())) {
										info.setImgURL_hdpi(att.getValue());
										info.setImgURL_hdpi_md5(att.getMd5());
									} else if ("CPC0048"
											.equals(att.getAttributeCode())) {
										info.setImgURL_xhdpi(att.getValue());
										info.setImgURL_xhdpi_md5(att.getMd5());
									} 

								}				
								// Each list is created lazily. A list stays null when no item
								// matched its branch, which lets the check after the loop detect
								// an empty result.
								if(ds_list == null) {
									ds_list = new ArrayList<FreeBizModule>();
								}
								ds_list.add(info);
							} else if ("CP3000000002".equals(model.getResourceCode())
									|| "CP0230000005".equals(model.getResourceCode())
									|| "CP0230000006".equals(model.getResourceCode())
									|| "CP0230000007".equals(model.getResourceCode())
									|| "CP0230000008".equals(model.getResourceCode())
									|| "CP0230000010".equals(model.getResourceCode())
									|| "CP0230000014".equals(model.getResourceCode())
									|| "CP0230000012".equals(model.getResourceCode())){
								//图片广告
								LogUtil2.logInfo(tag, "图片消息");
								// Every item in this branch gets ad type "3" regardless of its
								// attributes. It is added to the same ds_list as CP3000000001
								// items.
								FreeBizModule info = new FreeBizModule();
								info.setSsid(ssid);
								info.setAdType("3");

								
								info.setStartTime(model.getStartTime());
								info.setEndTime(model.getEndTime());
								info.setWlanacname(PortalAuthenticator.getAcName());
								info.setWlanacip(PortalAuthenticator.getAcIp());
								info.setWlanuserip(PortalAuthenticator.getUserIp());	
								info.setResouceid(model.getResouceid());
								info.setResourceCode(model.getResourceCode());
								info.setActivityCode(model.getActivityCode());
								
								List<AdAttributeModule> attributeList = model.getAdAttributeList();
								for (int j = 0; j < attributeList.size(); j++) {
									AdAttributeModule att = attributeList.get(j);
									
									if ("CPC0035"
											.equals(att.getAttributeCode())) {
										info.setImgTitle(att.getValue());
									} else if ("CPC0012".equals(att.getAttributeCode())){
										info.setImgLink(att.getValue());
									} else if ("CPC0004".equals(att.getAttributeCode())){
										// CPC0004 and, for CP0230000005 only, CPC0037 both write
										// the image detail. Whichever appears later in the
										// attribute list wins. For other resource codes, CPC0037
										// matches nothing and is ignored.
										info.setImgDetail(att.getValue());
									} else if ("CPC0084".equals(att.getAttributeCode())){
										info.setScoreNum(att.getValue());
									} else if ("CPC0036".equals(att.getAttributeCode())){
										info.setImgMark(att.getValue());
									} else if ("CPC0045".equals(att.getAttributeCode())){
										info.setImgURL_ldpi(att.getValue());									
									} else if ("CPC0046".equals(att.getAttributeCode())){
										info.setImgURL_mdpi(att.getValue());									
									} else if ("CPC0047".equals(att.getAttributeCode())){
										info.setImgURL_hdpi(att.getValue());									
									} else if ("CPC0048".equals(att.getAttributeCode())){
										info.setImgURL_xhdpi(att.getValue());
									} else if ("CPC0049".equals(att.getAttributeCode())){
										info.setImgAndroid(att.getValue());
									} else if ("CPC3006".equals(att.getAttributeCode())){
										info.setVerifyCode(att.getValue());
									} else if ("CP0230000005".equals(model.getResourceCode())
											&& "CPC0037".equals(att.getAttributeCode())){
										info.setImgDetail(att.getValue());
									} else if ("CPC9901".equals(att.getAttributeCode())){
										info.setImptabId(att.getValue());	
									} else if ("CPC9902".equals(att.getAttributeCode())){
										info.setImpmedId(att.getValue());	
									} else if ("CPC9903".equals(att.getAttributeCode())){
										info.setImpbuyerId(att.getValue());	
									}
								}							
								if(ds_list == null) {
									ds_list = new ArrayList<FreeBizModule>();
								}
								ds_list.add(info);
							} else if ("CP0230000003".equals(model.getResourceCode())){								
								//登录成功推送
								LogUtil2.logInfo(tag, "登录成功推送消息");
								// Only the image URL whose attribute code matches screenDensity is
								// kept. For example, on "xhdpi" only CPC0048 sets imgURL, and
								// CPC0045 to CPC0047 are discarded.
								BizInfoModule info = new BizInfoModule();
								List<AdAttributeModule> attributeList = model.getAdAttributeList();
								for (int j = 0; j < attributeList.size(); j++) {
									AdAttributeModule att = attributeList.get(j);
									
									if ("CPC0002"
											.equals(att.getAttributeCode())) {
										info.setTitle(att.getValue());
									} else if ("CPC0003"
											.equals(att.getAttributeCode())) {
										info.setMark(att.getValue());
									} else if ("CPC0012"
											.equals(att.getAttributeCode())) {
										info.setHref_url(att.getValue());
									} else if ("CPC0004"
											.equals(att.getAttributeCode())) {
										info.setDetail(att.getValue());
									} else if ("CPC0013"
											.equals(att.getAttributeCode())) {
										info.setHref_detail(att.getValue());
									} else if ("CPC0035"
											.equals(att.getAttributeCode())) {
										info.setImgTitle(att.getValue());
									} else if ("CPC0036"
											.equals(att.getAttributeCode())) {
										info.setImgMark(att.getValue());
									} else if ("CPC0037"
											.equals(att.getAttributeCode())) {
										info.setImgDetail(att.getValue());
									} else if ("CPC0045"
											.equals(att.getAttributeCode())) {
										if("ldpi".equals(screenDensity)) {
											info.setImgURL(att.getValue());
										}										
									} else if ("CPC0046"
											.equals(att.getAttributeCode())) {
										if("mdpi".equals(screenDensity)) {
											info.setImgURL(att.getValue());
										}									
									} else if ("CPC0047"
											.equals(att.getAttributeCode())) {
										if("hdpi".equals(screenDensity)) {
											info.setImgURL(att.getValue());
										}									
									} else if ("CPC0048"
											.equals(att.getAttributeCode())) {
										if("xhdpi".equals(screenDensity)) {
											info.setImgURL(att.getValue());
										}									
									} 	else if ("CPC0049".equals(att.getAttributeCode())){
											info.setImgAndroid(att.getValue());
										}
									else if ("CPC0001".equals(att.getAttributeCode())){
											info.setAdType(att.getValue());
										}
									
								}
								
								info.setStartTime(model.getStartTime());
								info.setEndTime(model.getEndTime());
								info.setResouceid(model.getResouceid());
								info.setResourceCode(model.getResourceCode());	
								info.setActivityCode(model.getActivityCode());
								// Items from this branch always start with the pop-up flag
								// cleared.
								info.setPopUpShow(false);
								if(td_list == null) {
									td_list = new ArrayList<BizInfoModule>();
								}
								td_list.add(info);
							} else if ("CP0230000004".equals(model.getResourceCode())
									|| "CP3000000003".equals(model.getResourceCode())
									|| "CP2000000001".equals(model.getResourceCode())
									|| "CP2000000005".equals(model.getResourceCode())) {
							
								//终端推荐下载
								RecommendAppInfoModule info = new RecommendAppInfoModule();
								// The four resource codes in the condition above all build
								// RecommendAppInfoModule objects into the single fs_list.
								List<AdAttributeModule> attributeList = model.getAdAttributeList();
								for (int j = 0; j < attributeList.size(); j++) {
									AdAttributeModule att = attributeList.get(j);
									
									if("CPC2001".equals(att.getAttributeCode())) {
										info.setAppName(att.getValue());
									} else if("CPC2002".equals(att.getAttributeCode())) {
										info.setAppSummary(att.getValue());
									} else if ("CPC2003"
											.equals(att.getAttributeCode())) {
										info.setAppDetailDesp(att.getValue());
									} else if ("CPC2006"
											.equals(att.getAttributeCode())) {
										info.setPackageName(att.getValue());
									} else if ("CPC2005"
											.equals(att.getAttributeCode())) {
										info.setAppIconUrl(att.getValue());
									} else if ("CPC2007"
											.equals(att.getAttributeCode())) {
										info.setAppDownloadUrl(att.getValue());
									} else if ("CPC2004"
											.equals(att.getAttributeCode())) {
										info.setAppFileSize(att.getValue());
									} else if("CPC0049".equals(att.getAttributeCode())){
										info.setImageFileSuffix(att.getValue());
									} 
									
								}
								info.setSsid(ssid);								
								info.setStartTime(model.getStartTime());
								info.setEndTime(model.getEndTime());
								info.setResouceid(model.getResouceid());
								info.setResourceCode(model.getResourceCode());	
								info.setActivityCode(model.getActivityCode());
								if(fs_list == null) {
									fs_list = new ArrayList<RecommendAppInfoModule>();
								}
								fs_list.add(info);
							}
						}
						// Even with code 0, the listener gets a null map when every item was
						// expired or had an unhandled resource code.
						if (ds_list == null && td_list == null && fs_list == null) {
							listener.onPushResult(header, null);
						} else {
							Map<String, List> msgMap = new HashMap<String, List>();
							if(ds_list != null) {
								// ds_list holds both video and image items, so each distinct code
								// present maps to the whole combined list. For example, one
								// CP3000000001 item and one CP0230000005 item give two keys that
								// both point to the same two-element list.
								for (FreeBizModule dsInfo : ds_list) {
									addResourceList(dsInfo.getResourceCode(),
											ds_list, msgMap);									
								}
							}
							if(td_list != null) {
								// All login-push items go under the fixed key CP0230000003.
								msgMap.put("CP0230000003",
										td_list);
							}
							if(fs_list != null) {
								// fs_list is keyed only by its first item's code. If the first
								// item is CP2000000001 and the second is CP0230000004, the map has
								// one key, CP2000000001, holding both items.
								msgMap.put(fs_list.get(0).getResourceCode(),
										fs_list);									
							}
							listener.onPushResult(header, msgMap);
						}
						
					} else {
						listener.onPushResult(header, null);
					}
				} else {
					listener.onPushResult(header, null);
				}
			} else {
				// A null header means the requester reported an error or got no body. The failure
				// is reported with the host as service code. A primary-host failure is retried
				// once on the mirror; that retry's callback carries the mirror as serviceCode, so
				// a second failure ends with (null, null).
				CmccWifiUtils.reportPlatformError(context, serviceCode, "pushMarketingBizInfo.service");
				if("portal.carrier.example".equals(serviceCode)) {
					requestVideoAds(context, state, configer, msgModules, listener,ssid, "mirror.carrier.example", flag, extraParam);
				} else {
					listener.onPushResult(null, null);
				}
			}
		}
	}

	/**
	 * 将对应的资源对象加入到该资源返回对象中。
	 */
	private void addResourceList(String resourceCode, List<FreeBizModule> obj,
			Map<String, List> map) {
		// Each of the nine codes that can reach ds_list has its own key here. A code not listed
		// would add nothing to the map.
		if("CP0230000005".equals(resourceCode)) {
			map.put("CP0230000005",obj);
		} else if("CP0230000006".equals(resourceCode)) {
			map.put("CP0230000006",obj);
		} else if("CP0230000008".equals(resourceCode)) {
			map.put("CP0230000008",obj);
		} else if("CP0230000010".equals(resourceCode)) {
			map.put("CP0230000010",obj);
		} else if("CP0230000012".equals(resourceCode)) {
			map.put("CP0230000012",obj);
		} else if("CP0230000007".equals(resourceCode)) {
			map.put("CP0230000007",obj);
		} else if ("CP3000000001".equals(resourceCode)) {
			map.put("CP3000000001", obj);
		} else if ("CP0230000014".equals(resourceCode)) {
			map.put("CP0230000014", obj);
		} else if ("CP3000000002".equals(resourceCode)) {
			map.put("CP3000000002", obj);
		}
	}
}
