package com.chinamobile.cmccwifi.newui;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.VideoActivity;
import com.chinamobile.cmccwifi.business.AuthenPortal;
import com.chinamobile.cmccwifi.business.FreeBaiduStateHelper;
import com.chinamobile.cmccwifi.business.FreeBizLoader;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {

	public CMCCManager mCMCCManager;

	private final String tag = WLANSelectorActivity.class.getSimpleName();
	private CMCCManager mManager;
	private List<MScanResultModule> mscanResults;
	private List<ScanResult> allScanResult;
	private WifiManager mWifiManager;

	private WLANListAdapter listAdapter;
	private ImageView check_in;

	private MScanResultModule onClickNetscanResult = null;// 当前被点击的热点
	private MScanResultModule setChangeEnableNetscanResult = null;// 正在连接的热点

	private boolean isCancelFreeOrg;
	private SecurityState securityState = SecurityState.UNKNOW;
	private List<ScanResultListItem> apListItems;
	private String phoneNum;
	private Thread freeOrgThread;

	// 短信验证成功后的后续流程标识：1-intentUserSignInDate；2-initLoginNum
	private int showFlag;

	private void getFreeOrgBaidu() {
		if (!"conn".equals(((WLANActivityGroup) getParent()).getCurrentActivityId())) {
			isCancelFreeOrg = false;
			endLoading();
			sendLoading();
			final String connectedAp = WLANUtils.getConnectedAP(this);

			String provincetemp = mManager.getMperferce().lastReconiseProvince;
			if (mManager.getOrgSsidCache().containsKey(connectedAp)) {
				if (mManager.getOrgStateCache().get(connectedAp) != null) {
					provincetemp = ((GovBusinessStatusModule) mManager.getOrgStateCache().get(connectedAp)).getProvince();
				}
			}

			final String provinceOld = provincetemp;

			freeOrgThread = new Thread() {
				@Override
				public void run() {
					// Polls the free-business state on a worker thread: mode 0 first, mode 1 when
					// the check failed, then one 2 s retry while still unchecked, falling back to
					// mode 1.
					int freeOrgBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(0);
					if (freeOrgBaiduState == FreeBaiduStateHelper.state_checkfalse) {
						freeOrgBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(1);
					}
					if (freeOrgBaiduState == FreeBaiduStateHelper.state_unCheck) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						freeOrgBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(0);
					}
					if (freeOrgBaiduState == FreeBaiduStateHelper.state_unCheck) {
						freeOrgBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(1);
					}
					// 信息获取中则每秒轮询一次
					while (freeOrgBaiduState == FreeBaiduStateHelper.state_getting_info) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						freeOrgBaiduState = ((CMCCApplication) getApplication()).getAndWaitFreeOrgBiz(0);
					}

					// Loading is ended even when isCancelFreeOrg is set, so a cancelled lookup
					// still clears the spinner.
					endLoading();
					if (!isCancelFreeOrg) {
						RunLogCat.i("FreeOrgBaiduStateHelper", " 外部获取结束  ");
						// Only CMCC-FREE or a cached org SSID proceeds; any other connected AP
						// ends silently with the loading already closed.
						if ((Constant.CMCC_FREE.equals(connectedAp) || mManager.getOrgSsidCache().containsKey(connectedAp))) {
							if ((Constant.CMCC_FREE.equals(connectedAp) || mManager.getOrgSsidCache().containsKey(connectedAp))
									&& onClickNetscanResult != null && mManager.getCmccState().getPerLoginResult() == 0) {
								// A clicked hotspot with a prior login result of 0 skips the
								// portal handling and goes straight to message 12.
								mHandler.sendEmptyMessage(12);
							} else {
								RunLogCat.i("FreeOrgBaiduStateHelper", " freeBaiduState= " + freeOrgBaiduState);
								if (freeOrgBaiduState == FreeBaiduStateHelper.state_finish_portal) {

									String currentProvince = AuthenPortal.getProvinceByAcName();
									// For an org SSID, a non-empty province other than "200" is
									// refused with the unsupported-region dialog.
									if (!Constant.CMCC_FREE.equals(connectedAp) && !"".equals(currentProvince) && !"200".equals(currentProvince)) {
										RunLogCat.i(tag, "政企，非广东省  不支持该网络热点 ");
										Utils.writeLog("政企，非广东省  不支持该网络热点");
										createDialogWithChoice(setChangeEnableNetscanResult.SSID,
												"很抱歉，您当前所在地区暂不支持该网络热点", true, getString(R.string.yes), getString(R.string.no), null).show();

									} else {
										// A known old province that differs from a non-empty
										// current one is saved and broadcast as a province update
										// instead of starting a login.
										if (provinceOld != null && !"".equals(provinceOld) && !"".equals(currentProvince) && !provinceOld.equals(currentProvince)) {
											RunLogCat.i("FreeOrgBaiduStateHelper", "省份有变化 provinceOld=" + provinceOld + " currentProvince=" + currentProvince);
											Utils.writeLog("FreeOrgBaiduStateHelper 省份有变化刷新列表  更新  getOrgStateCache  provinceOld=" + provinceOld + " currentProvince=" + currentProvince);
											mManager.getMperferce().lastReconiseProvince = currentProvince;
											Intent intentfinish = new Intent(ConstantDefine.ACTION_PROVINCE_UPDATE);
											sendBroadcast(intentfinish);

											endLoading();
										} else {
											FreeBizModule videoModule = FreeBizLoader.getInstance().getVideo(getContentResolver(), WLANSelectorActivity.this,
													connectedAp);

											// Shadows the phoneNum field; only this local is
											// passed to VideoActivity.
											String phoneNum = "";
											if (Constant.CMCC_FREE.equals(connectedAp)) {
												phoneNum = Utils.getCMCCFreePhoneNum(mManager);
											} else if (mManager.getOrgSsidCache().containsKey(connectedAp)) {
												GovBusinessStatusModule govModule = (GovBusinessStatusModule) mManager.getOrgStateCache().get(connectedAp);
												if (govModule != null) {
													phoneNum = govModule.getPhone_num();
												}
											}

											// The ad parameters are stored on the CMCC state
											// whenever a module exists, video or not.
											if (videoModule != null) {
												Map<String, String> map = new HashMap<String, String>();
												map.put("wlanacip", videoModule.getWlanacip());
												map.put("wlanacname", videoModule.getWlanacname());
												map.put("wlanuserip", videoModule.getWlanuserip());
												map.put("resourceid", videoModule.getResouceid());
												map.put("resourceCode", videoModule.getResourceCode());
												map.put("activityCode", videoModule.getActivityCode());
												map.put("imgFilePath", videoModule.getImgFilePath());
												map.put("imgLink", videoModule.getImgLink());
												map.put("adType", videoModule.getAdType());
												map.put("ssid", connectedAp);
												mManager.getCmccState().setFreeBiz(map);
												Utils.writeLog(connectedAp + " 广告资源：" + videoModule.getResouceid());
												RunLogCat.i(tag, connectedAp + " 广告资源：" + videoModule.getResouceid());
											}

											if (videoModule != null && videoModule.isVideoAd()) {
												Utils.writeLog("获取到视频数据，进行播放");
												RunLogCat.i(tag, "获取到视频数据，进行播放  ");
												Intent intent = new Intent(WLANSelectorActivity.this, VideoActivity.class);
												Bundle bundle = new Bundle();
												// Null getters become "" so VideoActivity always
												// receives every key.
												bundle.putString("resourceCode", videoModule.getResourceCode() != null ? videoModule.getResourceCode() : "");
												bundle.putString("activityCode", videoModule.getActivityCode() != null ? videoModule.getActivityCode() : "");
												bundle.putString("resourceId", videoModule.getResouceid() != null ? videoModule.getResouceid() : "");
												bundle.putString("videoPlayTime", videoModule.getVidoPlayTime() != null ? videoModule.getVidoPlayTime() : "");
												bundle.putString("wlanacname", videoModule.getWlanacname() != null ? videoModule.getWlanacname() : "");
												bundle.putString("wlanacip", videoModule.getWlanacip() != null ? videoModule.getWlanacip() : "");
												bundle.putString("wlanuserip", videoModule.getWlanuserip() != null ? videoModule.getWlanuserip() : "");
												bundle.putString("videoTitle", videoModule.getVidoTitle() != null ? videoModule.getVidoTitle() : "");
												bundle.putString("videoFilePath", videoModule.getVideoFilePath() != null ? videoModule.getVideoFilePath() : "");
												bundle.putString("ssid", videoModule.getSsid() != null ? videoModule.getSsid() : "");
												bundle.putString("phoneNum", phoneNum != null ? phoneNum : "");
												intent.putExtras(bundle);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												// Started from the parent so the result goes to the
												// activity group hosting this tab.
												getParent().startActivityForResult(intent, 0);
											} else {
												Utils.writeLog("无视频数据，直接登录");
												RunLogCat.i(tag, "无视频数据，直接登录  ");
												// No video ad: message 11 logs in directly.
												mHandler.sendEmptyMessage(11);
											}
										}
									}
								} else if (freeOrgBaiduState == FreeBaiduStateHelper.state_finish_baidu) {
									// A login result of -1 clears the cached free-business state
									// so the next click runs the lookup again.
									if (mManager.getCmccState().getPerLoginResult() == -1) {
										((CMCCApplication) getApplication()).clearFreeOrgBizState();
									}
									mHandler.sendEmptyMessage(12);
									Utils.writeLog("百度     触发从新点击");
									RunLogCat.i(tag, "百度   触发从新点击  ");
								} else {
									Utils.writeLog("加载失败，请重试");
									RunLogCat.i(tag, "加载失败，请重试  ");
									// Any other final state is reported as a load failure via
									// message 13.
									mHandler.sendEmptyMessage(13);
								}
							}
						}
					}

				}
			};
			freeOrgThread.start();
		}

	}

	/**
	 * 判断政企热点是否为首次使用（无缓存状态或无手机号）
	 */

	public boolean isFirstTimeORG(String orgSSid) {

		// Counts as first use when there is no cached status or the cached phone number is the
		// empty string.
		return mManager.getOrgStateCache().get(orgSSid) == null || "".equals(((GovBusinessStatusModule) mManager.getOrgStateCache().get(orgSSid)).getPhone_num());

	}

	public void updateListAdapterData() {
		// Nothing changes when the scan list is null or empty; the previous adapter data stays
		// shown.
		allScanResult = mWifiManager.getScanResults();
		if (allScanResult != null && allScanResult.size() > 0) {
			String ConnAp = WLANUtils.getConnectedAP(this);
			mscanResults = sortGroupAP(allScanResult, ConnAp, securityState);

			if (mscanResults != null && mscanResults.size() != 0) {
				// The header is hidden only when the first sorted entry is a placeholder that is
				// not a header.
				if ((mscanResults.get(0) instanceof NullScanResultModule) && !((NullScanResultModule) mscanResults.get(0)).isHeader()) {
					updateHeaderView(false);
				} else {
					updateHeaderView(true);
				}
				AccountHelper.getInstance(this).setForgetFlag(false);
				apListItems = buildApListItems(mscanResults);
				if (listAdapter != null && apListItems != null) {
					listAdapter.setListitem(apListItems);
				}
			}
		}

	}

	/**
	 * 将免费账号写入配置
	 */
	public void updateFreeAccount() {
		Account account = AccountHelper.getInstance(this).getAccount(4);
		if (account != null) {
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity kvPair = new CMCCEntity();
			kvPair.setKey("encrypted_free_phone_num");
			kvPair.setValue(account.getName());
			updateMap.getUpdateList().add(kvPair);
			((CMCCApplication) getApplication()).updatePerferce(updateMap);
		}

	}

	/**
	 * 获取dns请求结果，更新ui显示
	 * 
	 */

	private void initDNSResultDisplay() {
		// 0 means no DNS check result, -1 unsafe, 1 safe; any other value leaves securityState
		// unchanged.
		int dnsResult = mCMCCManager.getMperferce().is_cmcc_dns_check_safe;
		switch (dnsResult) {
		case 0:// 无结果
			String ssid = WLANUtils.getConnectedAP(this);

			Utils.writeLog("initDNSResultDisplay mCMCCManager.getCmccState().isRoaming()=" + mCMCCManager.getCmccState().isRoaming() + " | RoamingTools.isRoamingSSID(ssid)="
					+ RoamingTools.isRoamingSSID(ssid));
			// With no result, roaming or a roaming SSID shows as unchecked rather than unknown.
			if (mCMCCManager.getCmccState().isRoaming() || RoamingTools.isRoamingSSID(ssid)

			) {
				securityState = SecurityState.UNCHECK;
			} else {
				securityState = SecurityState.UNKNOW;
			}
			break;
		case -1:// 不安全
			securityState = SecurityState.UNSAFE;
			break;
		case 1:// 安全，直接显示安全
			securityState = SecurityState.SAFE;
			break;
		}

		// Runs after securityState is set because sortGroupAP reads it.
		updateListAdapterData();

	}

	/**
	 * Shows check_in only while the ischeckin preference is set.
	 */
	public void IsCheckInEnable() {
		if (mCMCCManager.getMperferce().ischeckin) {
			check_in.setVisibility(View.VISIBLE);
		} else {
			check_in.setVisibility(View.GONE);
		}
	}

	public boolean isNeedShowDialog() {
		boolean isFlag = true;
		// Account 5 supplies the phone number; getName() is called without a null check on the
		// account.
		Account account = AccountHelper.getInstance(this).getAccount(5);
		String phoneNum = account.getName();
		// Without network access only a toast is shown, and true is still returned.
		if (!Utils.isNetworkeAvailable(this, mCMCCManager, false)) {
			ToastUtil.show(this, this.getString(R.string.score_no_internet));
		} else if (TextUtils.isEmpty(phoneNum)) {

			// With no phone number, SMS verification is shown and true is returned; the follow-up
			// runs later in the callback.
			SmsDialogFragment dialogFragment = new SmsDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "sms");
			dialogFragment.setCallBack(new SmsDialogFragment.OnVerifyListener() {

				@Override
				public void success(String phoneNum, boolean isExperience, SmsDialogFragment dialog) {
					RunLogCat.i("XZZ_TEST", "success======= showFlag = " + showFlag);
					// showFlag decides what runs after verification: 1 opens sign-in, 2 runs
					// initLoginNum; other values do nothing.
					if (showFlag == 1) {
						intentUserSignInDate();
					}
					if (showFlag == 2) {
						initLoginNum();
					}
				}

				@Override
				public void failure(String errorDesc, String errorCode, boolean isCancel) {

				}

			});

		} else {
			// false is returned only when the network is up and a phone number is already stored.
			isFlag = false;
		}
		return isFlag;

	}
}
