package com.chinamobile.cmccwifi.view;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.activity.VideoActivity;
import com.chinamobile.cmccwifi.business.OrgBizModuleManager;
import com.chinamobile.cmccwifi.business.ProvinceInfo;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {

	TelephonyManager telephonyManager = null;
	private final String logTag = WLANSelectorActivity.class.getSimpleName();
	private String currentPage;
	private LinearLayout linearLayout;
	private PerferceConfiger preferenceConfig;
	private WLANListAdapter listAdapter;
	private List<ScanResultListItem> listItems;
	private MScanResultModule pendingModule = null;
	private MScanResultModule cachedModule = null;
	private MScanResultModule connectedModule = null;

	CheckinDialogFragment checkinDialog;
	private CMCCManager cmccManager2;
	private CmccAutoLoginView cmccAutoLoginView = null;
	boolean autoConnectEnabled = false;
	private SecurityState securityState = SecurityState.UNCHECK;
	boolean advertShown = false;

	/**
	 * Routes a tapped hotspot into one of four cases: not connected and not a portal hotspot, not
	 * connected and a portal hotspot, connected and not a portal hotspot, or connected and a
	 * portal hotspot. Here "portal hotspot" means CMCC with Open security, CMCC-EDU, the free
	 * SSID, CMCC-WEB, or any SSID in the org cache.
	 */
	protected void handleItemClick(MScanResultModule module) {
		LogUtil2.logInfo(logTag, "onclickItem " + module.SSID);
		// The list refresh is posted to the handler, so it runs after this method returns and sees
		// whatever connection state the branches below set.
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshScanResults();

			}
		});
		if (Constant.freeSsid.equals(module.SSID)) {
			uploadEncryptedPhone();
		}
		// 更新漫游状态
		cmccManager2.getCmccState().setRoaming(module.isRoaming());

		// Every branch below keys off this match, so it is computed once here. A mismatch also
		// clears the security check and the application's initialized flag before any connect
		// attempt.
		boolean isConned = WifiUtils.isCurrentScanResultMatch(
				WLANSelectorActivity.this, module.SSID, module.capabilities);
		if (!isConned)
			securityState = SecurityState.UNCHECK;
		CMCCApplication app = (CMCCApplication) getApplication();
		if (!isConned)
			app.initialized = false;
		LogUtil2.logInfo(logTag, "isConned " + module.SSID + " " + isConned);
		// 1 未连接上，非CMCC(open) EDU FREE org WEB 即mywifi或者auto cmcc(eap)
		if (!isConned
				&& (!(module.SSID.equals("CMCC") && "Open"
						.equals(WifiUtils
								.getSecurityTypeFromCapabilities(module.capabilities)))
						&& !module.SSID.equals("CMCC-EDU")
						&& !module.SSID.equals(Constant.freeSsid)
						&& !"CMCC-WEB"
								.equals(module.SSID)
						&& !cmccManager2.getOrgSsidCache().containsKey(module.SSID))) {
			LogUtil2.logInfo(logTag,
					"未连接上，非CMCC(open) EDU FREE org WEB 即mywifi或者auto cmcc(eap)");
			connectToModule(module);
		}
		// 2 未连接上，cmcc(open) EDU FREE org 则进行附着
		else if (!isConned
				&& ((module.SSID.equals("CMCC") && "Open"
						.equals(WifiUtils
								.getSecurityTypeFromCapabilities(module.capabilities)))
						|| module.SSID.equals("CMCC-EDU")
						|| module.SSID.equals(Constant.freeSsid)
						|| cmccManager2.getOrgSsidCache().containsKey(
								module.SSID) || "CMCC-WEB"
						.equals(module.SSID))) {
			LogUtil2.logInfo(logTag, "未连接上，CMCC(open) EDU FREE org 则进行附着 ");
			// Only the free and org hotspots mark the adapter as connecting. The CMCC, EDU and WEB
			// hotspots go through attach without that list state.
			if (module.SSID.equals(Constant.freeSsid)
					|| cmccManager2.getOrgSsidCache().containsKey(module.SSID)) {
				if (listAdapter != null) {
					listAdapter.setConnecting(true);
				}
			}
			ScanResult scanResult = WifiUtils
					.getCurrentScanResult(WLANSelectorActivity.this);
			// 当前已连接在同类热点上
			if (scanResult != null
					&& (("CMCC".equals(scanResult.SSID) && "Open"
							.equals(WifiUtils
									.getSecurityTypeFromCapabilities(scanResult.capabilities)))
							|| "CMCC-EDU"
									.equals(scanResult.SSID)
							|| Constant.freeSsid.equals(scanResult.SSID)
							|| "CMCC-WEB"
									.equals(scanResult.SSID)
							|| cmccManager2.getOrgSsidCache().containsKey(
									module.SSID) || cmccManager2
								.getCmccState().isRoaming())
					&& cmccManager2.getCmccState().getmConnState()
							.isConnected(WLANSelectorActivity.this, scanResult.SSID)) {
				setCurrentScanResult(module);
				// Only when the last open-CMCC login type equals lastType does this skip the
				// network switch and log in directly. Otherwise execution falls through to a
				// normal connect.
				if (ConstantDefine.lastType == preferenceConfig.last_open_cmcc_login_type) {
					connectWithPassword(module, null);
					return;
				}
			}

			setCurrentScanResult(module);
			// A result of 1 refreshes the roaming state, 2 does nothing here, and any other value
			// sends message 1 to the handler.
			int result = WifiUtils.connectToNetwork(WLANSelectorActivity.this,
					module.getNetworkId(), module.SSID, module.BSSID);
			if (result == 1) {
				updateRoamingState();
			} else if (2 != result) {
				handler.sendEmptyMessage(1);
			}
		}
		// 3 已连接上，非cmcc(open) EDU FREE org WEB，即mywifi或者auto cmcc(eap)
		else if (isConned
				&& (!(module.SSID.equals("CMCC") && "Open"
						.equals(WifiUtils
								.getSecurityTypeFromCapabilities(module.capabilities)))
						&& !module.SSID.equals("CMCC-EDU")
						&& !module.SSID.equals(Constant.freeSsid)
						&& !cmccManager2.getOrgSsidCache().containsKey(
								module.SSID) && !"CMCC-WEB"
							.equals(module.SSID))) {
			LogUtil2.logInfo(logTag,
					"已连接上，非cmcc open 非deu 非free org 即mywifi或者auto cmcc eap");
			// CMCC with EAP and CMCC-AUTO both clear roaming before opening the connection choice,
			// because these log in without a portal.
			if (module.SSID.equals("CMCC")
					&& "EAP"
							.equals(WifiUtils
									.getSecurityTypeFromCapabilities(module.capabilities))) {
				cmccManager2.getCmccState().setRoaming(false);

				handleConnectionChoice(module.SSID);
			} else if (module.SSID.equals("CMCC-AUTO")) {// 连接cmcc-auto直接进入状态页
				cmccManager2.getCmccState().setRoaming(false);

				handleConnectionChoice(module.SSID);
			} else if (!module.isRoaming()) {
				// For a non-roaming plain hotspot, the key passed on is "level+SSID", for example
				// "-55+mywifi". The portal hotspots pass the bare SSID instead.
				handleConnectionChoice(module.level + "+" + module.SSID);
			} else if (module.isRoaming()) {
				// Both flags come from stored state: a pre-login result of 0 and a CMCC login
				// state of 31. Only when both hold is the previous login restored. Otherwise the
				// state is marked roaming and no page opens.
				boolean isPerLoginFlag = cmccManager2.getCmccState()
						.getPerLoginResult() == 0 ? true : false;
				boolean isSoftCrashFlag = cmccManager2.getMperferce().cmccs_login_state == 31 ? true
						: false;
				if (isSoftCrashFlag && isPerLoginFlag) {
					String connected = WifiUtils
							.getConnectedSsid(WLANSelectorActivity.this);
					boolean isOrg = cmccManager2.getOrgSsidCache()
							.containsKey(connected);
					// The restore check and the restore call both use the SSID the device is
					// actually connected to, which may differ from the tapped module.
					if (CmccWifiUtils.shouldRestoreLogin(
							WLANSelectorActivity.this,
							cmccManager2.getCmccState(),
							cmccManager2.getMperferce(), connected, isOrg,
							cmccManager2.getOrgStateCache().get(connected))) {
						cmccManager2
								.getFrontGroudWlanStateChangeTool()
								.restoreLoginState(connected,
										cmccManager2.getMperferce(),
										isOrg,
										cmccManager2.getOrgStateCache().get(
												connected));
					}
					handleConnectionChoice(module.SSID);
				} else {
					cmccManager2.getCmccState().setRoaming(true);
				}
			} else {
				cmccManager2.getCmccState().setRoaming(false);
				String ssid = module.SSID;
				LogUtil2.logInfo(logTag, "已连接上，" + ssid);
			}
		}
		// 4 已连接上，cmcc(open) EDU FREE org WEB
		else {
			// The pre-login result picks the sub-case: 0 means already logged in, 1 or 2 means a
			// portal page, 3 means roaming, and -1, 4 or 5 means unknown. Any other value does
			// nothing.
			int loginState = cmccManager2.getCmccState().getPerLoginResult();
			boolean userState = false;
			// userState is true only when the stored state for this SSID family matches its
			// logged-in code: 11 for CMCC, 21 for EDU, 41 for free, 41 for org, and 51 for WEB. An
			// org SSID with no cached state counts as not logged in.
			userState = "CMCC".equals(module.SSID) ? cmccManager2
					.getMperferce().cmccs_login_state == 11
					: "CMCC-EDU".equals(module.SSID) ? cmccManager2
							.getMperferce().cmccs_login_state == 21
							: Constant.freeSsid.equals(module.SSID) ? cmccManager2
									.getMperferce().cmccs_login_state_free == 41
									: cmccManager2.getOrgSsidCache()
											.containsKey(module.SSID) ? (cmccManager2
											.getOrgStateCache().get(
													module.SSID) != null && cmccManager2
											.getOrgStateCache()
											.get(module.SSID).getLogin_state() == 41)
											: "CMCC-WEB"
													.equals(module.SSID) ? cmccManager2
													.getMperferce().cmccs_login_state_web == 51
													: false;
			// Only CMCC, EDU and WEB have an auto-login switch. Free and org hotspots always leave
			// this false.
			boolean autoLogin = false;
			if ("CMCC".equals(module.SSID)) {
				autoLogin = cmccManager2.getMperferce().auto_login_cmcc;
			} else if ("CMCC-EDU".equals(module.SSID)) {
				autoLogin = cmccManager2.getMperferce().auto_login_cmccedu;
			} else if ("CMCC-WEB".equals(module.SSID)) {
				autoLogin = cmccManager2.getMperferce().auto_login_cmccweb;
			}

			if (loginState == 0) {// 1 预登陆为已登录
				LogUtil2.logInfo(logTag, "1 预登陆为已登录 ConstantDefine.perLogin_logined");
				if (userState) {// 1-s1 客户端登录状态 已登陆
					LogUtil2.logInfo(logTag, "客户端已登陆");
					// The client believes it is logged in but the connection state disagrees. It
					// tries to restore from saved parameters, and when it cannot, it treats the
					// login as one made outside the app.
					if (!cmccManager2.getCmccState().getmConnState()
							.isConnected(WLANSelectorActivity.this, module.SSID)) {// 1-if 未处于连接状态，尝试恢复
						String connected = WifiUtils
								.getConnectedSsid(WLANSelectorActivity.this);
						boolean isOrg = cmccManager2.getOrgSsidCache()
								.containsKey(connected);
						if (CmccWifiUtils.shouldRestoreLogin(
								WLANSelectorActivity.this,
								cmccManager2.getCmccState(),
								cmccManager2.getMperferce(), connected, isOrg,
								cmccManager2.getOrgStateCache().get(connected))) {
							cmccManager2
									.getFrontGroudWlanStateChangeTool()
									.restoreLoginState(connected,
											cmccManager2.getMperferce(),
											isOrg,
											cmccManager2.getOrgStateCache().get(
													connected));
						} else {
							LogUtil2.logInfo(logTag, "没达到恢复条件 视为客户端外登录");
							handleConnectionChoice(module.SSID);
						}
					} else { // 1-!if 网络正常，进入状态页
						LogUtil2.logInfo(logTag, "未异常断开 在线正常，进入状态页显示");
						handleConnectionChoice(module.SSID);
					}

				} else {// 1-s2 客户端未登录状态 ,非本应用登陆
					LogUtil2.logInfo(logTag, "非客户端登陆");
					String connectedSsid = WifiUtils
							.getConnectedSsid(WLANSelectorActivity.this);
					boolean isOrg = cmccManager2.getOrgSsidCache()
							.containsKey(connectedSsid);
					// The restore logic reads the connected SSID. Acting on a different tapped
					// hotspot would restore the wrong network, so the method returns early.
					if (!module.SSID.equals(connectedSsid)) {// 所选热点不是当前连接的热点
						return;
					}
					if (CmccWifiUtils.shouldRestoreLogin(
							WLANSelectorActivity.this,
							cmccManager2.getCmccState(),
							cmccManager2.getMperferce(), connectedSsid, isOrg,
							cmccManager2.getOrgStateCache().get(connectedSsid))) {// 1-if 有历史参数,进行恢复
						LogUtil2.logInfo(logTag, "有历史登陆参数,进行恢复，进入状态页显示");
						cmccManager2
								.getFrontGroudWlanStateChangeTool()
								.restoreLoginState(connectedSsid,
										cmccManager2.getMperferce(),
										isOrg,
										cmccManager2.getOrgStateCache().get(
												connectedSsid));
						handleConnectionChoice(module.SSID);
					} else { // 1-!if 无历史参数
						LogUtil2.logInfo(logTag, "无历史登陆参数,客户端外登录");
						// The "logged in another way" tip is suppressed when the last login type
						// is still the default level.
						if (ConstantDefine.defaultLevel != preferenceConfig.last_open_cmcc_login_type) {
							ToastUtil.showShortTip(
									getApplicationContext(),
									"您已通过其他方式登录" + module.SSID + ",可直接上网");
						}
						handleConnectionChoice(module.SSID);
					}
				}
			} else if (loginState == 2
					|| loginState == 1) {// 2 预登陆为portal页面
				LogUtil2.logInfo(logTag, "2预登陆为portal页面");
				// 客户端已登录时重置标志位
				if (userState) {
					CMCCKeyValueList updates = new CMCCKeyValueList();
					LogUtil2.logInfo(logTag, "重置LoginState标志位");
					if ("CMCC".equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state");
						entry.setValue(12);
						updates.getUpdateList().add(entry);
					} else if ("CMCC-EDU".equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state");
						entry.setValue(22);
						updates.getUpdateList().add(entry);
					} else if (Constant.freeSsid.equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state_free");
						entry.setValue(42);
						updates.getUpdateList().add(entry);
					} else if (cmccManager2.getOrgSsidCache().containsKey(
							module.SSID)
							&& cmccManager2.getOrgStateCache().get(
									module.SSID) != null) {
						cmccManager2
								.getOrgStateCache()
								.get(module.SSID)
								.setLogin_state(42);
						CMCCProviderHelper.updateGovBusinessStatusBySsid(
								getContentResolver(), cmccManager2
										.getOrgStateCache().get(module.SSID));
						((CMCCApplication) getApplication())
								.pushOrgStatus(cmccManager2.getOrgStateCache()
										.get(module.SSID));
					} else if ("CMCC-WEB"
							.equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state_web");
						entry.setValue(52);
						updates.getUpdateList().add(entry);
					}
					// syncPerferce is called only when an entry was added. The org path and
					// unknown SSIDs leave the list empty.
					if (updates.getUpdateList().size() > 0)
						((CMCCApplication) getApplication())
								.syncPerferce(updates);
				}
				// 开关开启
				if (autoLogin) {
					LogUtil2.logInfo(logTag, "自动登录，进入状态页登陆");
					// Auto-login needs both the stored encrypted phone number and the stored
					// encrypted password to be non-empty. If either is missing, nothing is sent
					// and the user stays on the portal.
					if (module.SSID.equals("CMCC")
							&& cmccManager2.getMperferce().encrypted_phone_num_cmcc
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmcc
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmcc;
						String password = cmccManager2.getMperferce().encrypted_password_cmcc;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					} else if (module.SSID.equals("CMCC-EDU")
							&& cmccManager2.getMperferce().encrypted_phone_num_cmccedu
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmccedu
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccedu;
						String password = cmccManager2.getMperferce().encrypted_password_cmccedu;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					} else if ("CMCC-WEB".equals(module.SSID)
							&& cmccManager2.getMperferce().encrypted_phone_num_cmccweb
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmccweb
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccweb;
						String password = cmccManager2.getMperferce().encrypted_password_cmccweb;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					}
				}
				// free, org 非首次使用
				if ((Constant.freeSsid.equals(module.SSID) && !"".equals(cmccManager2
						.getMperferce().encrypted_free_phone_num))
						|| (cmccManager2.getOrgSsidCache().containsKey(
								module.SSID) && !hasNoOrgPhone(module.SSID))) {
					CmccWifiUtils.logMessage("free,org，非首次使用");
					LogUtil2.logInfo(logTag, "free,org，非首次使用  ");
					// pendingModule is set before the region check, so the notice dialog and later
					// handlers can read the SSID.
					pendingModule = module;
					// 政企热点仅在广东省内可用
					if (!Constant.freeSsid.equals(module.SSID)
							&& !"".equals(ProvinceInfo.getProvinceCode())
							&& !"200".equals(ProvinceInfo.getProvinceCode())) {
						LogUtil2.logInfo(logTag, "政企，非广东省 ");
						CmccWifiUtils.logMessage("政企，非广东省");
						createNoticeDialog(pendingModule.SSID,
								"很抱歉，您当前所在地区暂不支持该网络热点",
								true, getString(com.chinamobile.cmccwifi.R.string.yes),
								getString(com.chinamobile.cmccwifi.R.string.no), null).show();
						return;
					}
					FreeBizModule freeBizModule = null;
					String phoneNum = "";
					if (Constant.freeSsid.equals(module.SSID)) {
						freeBizModule = cmccManager2.getFreeBizModule();
						phoneNum = CmccWifiUtils.getFreePhoneNum(cmccManager2);
					} else if (cmccManager2.getOrgSsidCache().containsKey(module.SSID)) {
						freeBizModule = OrgBizModuleManager.getInstance().getFreeBizModule(
								getContentResolver(), this, module.SSID);
						GovBusinessStatusModule orgStatus = cmccManager2
								.getOrgStateCache().get(module.SSID);
						if (orgStatus != null) {
							phoneNum = orgStatus.getPhone_num();
						}
					}
					// The free-business parameters are stored in the state object keyed by name.
					// The ssid entry is always the tapped module, whatever the module's own ssid
					// is.
					if (freeBizModule != null) {
						Map<String, String> freeBiz = new HashMap<>();
						freeBiz.put("wlanacip", freeBizModule.getWlanacip());
						freeBiz.put("wlanacname", freeBizModule.getWlanacname());
						freeBiz.put("wlanuserip", freeBizModule.getWlanuserip());
						freeBiz.put("resourceid", freeBizModule.getResouceid());
						freeBiz.put("resourceCode", freeBizModule.getResourceCode());
						freeBiz.put("activityCode", freeBizModule.getActivityCode());
						freeBiz.put("imgFilePath", freeBizModule.getImgFilePath());
						freeBiz.put("imgLink", freeBizModule.getImgLink());
						freeBiz.put("adType", freeBizModule.getAdType());
						freeBiz.put("ssid", module.SSID);
						cmccManager2.getCmccState().setFreeBiz(freeBiz);
					}
					// With a video ad, login is deferred to VideoActivity, which gets every field
					// with nulls replaced by "". Without one, message 11 starts the login
					// directly.
					if (freeBizModule != null && freeBizModule.isVideoAd()) {
						CmccWifiUtils.logMessage("获取到视频数据，进行播放");
						LogUtil2.logInfo(logTag, "获取到视频数据，进行播放  ");
						Intent intent = new Intent(this, VideoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("resourceCode",
								freeBizModule.getResourceCode() != null ? freeBizModule.getResourceCode() : "");
						bundle.putString("activityCode",
								freeBizModule.getActivityCode() != null ? freeBizModule.getActivityCode() : "");
						bundle.putString("resourceId",
								freeBizModule.getResouceid() != null ? freeBizModule.getResouceid() : "");
						bundle.putString("videoPlayTime",
								freeBizModule.getVidoPlayTime() != null ? freeBizModule.getVidoPlayTime() : "");
						bundle.putString("wlanacname",
								freeBizModule.getWlanacname() != null ? freeBizModule.getWlanacname() : "");
						bundle.putString("wlanacip",
								freeBizModule.getWlanacip() != null ? freeBizModule.getWlanacip() : "");
						bundle.putString("wlanuserip",
								freeBizModule.getWlanuserip() != null ? freeBizModule.getWlanuserip() : "");
						bundle.putString("videoTitle",
								freeBizModule.getVidoTitle() != null ? freeBizModule.getVidoTitle() : "");
						bundle.putString("videoFilePath",
								freeBizModule.getVideoFilePath() != null ? freeBizModule.getVideoFilePath() : "");
						bundle.putString("phoneNum", phoneNum == null ? "" : phoneNum);
						bundle.putString("ssid",
								freeBizModule.getSsid() != null ? freeBizModule.getSsid() : "");
						intent.putExtras(bundle);
						intent.setFlags(603979776);
						// Started through the parent activity, so the result is delivered to the
						// parent and not to this activity.
						getParent().startActivityForResult(intent, 0);
					} else {
						CmccWifiUtils.logMessage("未找到视频数据，进行登陆");
						LogUtil2.logInfo(logTag, "未找到视频数据，进行登陆  ");
						handler.sendEmptyMessage(11);
					}
				}
				CmccWifiUtils.logMessage("异常？？ ssid=" + module.SSID);
				LogUtil2.logInfo(logTag, "异常？？ ssid=" + module.SSID);
			} else if (loginState == 3) {
				// 3 预登陆为漫游
				LogUtil2.logInfo(logTag, "3预登陆为漫游");
				// Roaming pre-login: CMCC goes back to the roaming flag, while EDU resets the
				// pre-login result to -1.
				if (module.SSID.equals("CMCC")) {// 标志位恢复至漫游态
					cmccManager2.getCmccState().setRoaming(true);
				} else if (module.SSID.equals("CMCC-EDU")) {
					cmccManager2.getCmccState().setPerLoginResult(-1);
				}
				// This mirrors the portal-case reset but has no free or org entries, so their
				// stored states are left unchanged when roaming.
				if (userState) {// 重置客户端登录状态
					LogUtil2.logInfo(logTag, "重置LoginState标志位");
					CMCCKeyValueList updates = new CMCCKeyValueList();
					if ("CMCC".equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state");
						entry.setValue(12);
						updates.getUpdateList().add(entry);
					} else if ("CMCC-EDU".equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state");
						entry.setValue(22);
						updates.getUpdateList().add(entry);
					} else if ("CMCC-WEB"
							.equals(module.SSID)) {
						CMCCEntity entry = new CMCCEntity();
						entry.setKey("cmccs_login_state_web");
						entry.setValue(52);
						updates.getUpdateList().add(entry);
					}
					if (updates.getUpdateList().size() > 0)
						((CMCCApplication) getApplication())
								.syncPerferce(updates);
				}
				// 开关开启
				if (autoLogin) {// 3-if 开关启动
					LogUtil2.logInfo(logTag, "自动登录，进入状态页登陆");
					if (module.SSID.equals("CMCC")
							&& cmccManager2.getMperferce().encrypted_phone_num_cmcc
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmcc
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmcc;
						String password = cmccManager2.getMperferce().encrypted_password_cmcc;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					} else if (module.SSID.equals("CMCC-EDU")
							&& cmccManager2.getMperferce().encrypted_phone_num_cmccedu
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmccedu
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccedu;
						String password = cmccManager2.getMperferce().encrypted_password_cmccedu;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					} else if ("CMCC-WEB".equals(module.SSID)
							&& cmccManager2.getMperferce().encrypted_phone_num_cmccweb
									.length() != 0
							&& cmccManager2.getMperferce().encrypted_password_cmccweb
									.length() != 0) {
						String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccweb;
						String password = cmccManager2.getMperferce().encrypted_password_cmccweb;
						connectWithCredentials(module.SSID, phoneNum,
								password,
								"password_mode_static");
					}
				}
			} else if (loginState == -1
					|| loginState == 4
					|| loginState == 5) {
				// 4 预登陆为异常，未知环境
				LogUtil2.logInfo(logTag, "4  预登陆为异常，未知环境");
				if (userState) {// 4-s1 客户端登录状态 已登陆
					LogUtil2.logInfo(logTag, "客户端已登陆");
					if (!cmccManager2.getCmccState().getmConnState()
							.isConnected(WLANSelectorActivity.this, module.SSID)) {
						LogUtil2.logInfo(logTag, "异常断开过");
						String connected = WifiUtils
								.getConnectedSsid(WLANSelectorActivity.this);
						boolean isOrg = cmccManager2.getOrgSsidCache()
								.containsKey(connected);
						// The pre-login state is unknown and the connection dropped. It restores
						// from history when possible. Otherwise only returning free or org users
						// reload the business state. Everyone else gets no action.
						boolean restoreLogin = CmccWifiUtils.shouldRestoreLogin(
								WLANSelectorActivity.this,
								cmccManager2.getCmccState(),
								cmccManager2.getMperferce(), connected, isOrg,
								cmccManager2.getOrgStateCache().get(connected));
						if (restoreLogin) {// 4-s1-if1 有历史登陆参数,进行恢复，进入状态页显示
							LogUtil2.logInfo(logTag, "异常恢复,进入状态页显示");
							cmccManager2
									.getFrontGroudWlanStateChangeTool()
									.restoreLoginState(connected,
											cmccManager2.getMperferce(),
											isOrg,
											cmccManager2.getOrgStateCache().get(
													connected));
							handleConnectionChoice(module.SSID);
						} else { // 4-s1-if2 无历史登陆参数
							LogUtil2.logInfo(logTag, "异常断开 缺没有参数？");
							if (Constant.freeSsid.equals(module.SSID)
									|| cmccManager2.getOrgSsidCache()
											.containsKey(module.SSID)) {
								LogUtil2.logInfo(logTag,
										"free org异常断开 预登陆为未知环境，非首次使用，从新百度");
								if ((Constant.freeSsid.equals(module.SSID) && !"".equals(cmccManager2
										.getMperferce().encrypted_free_phone_num))
										|| (isOrg && !hasNoOrgPhone(module.SSID))) {
									// 4-s1-if2-if1 非首次使用
									pendingModule = module;
									loadFreeBizState();
								}

							}
						}
					} else {// 4-s1-!if 未异常断开 在线正常，进入状态页显示
						LogUtil2.logInfo(logTag, "未异常断开 在线正常，进入状态页显示");
						handleConnectionChoice(module.SSID);
					}
				} else {// 客户端未登录
					LogUtil2.logInfo(logTag, "客户端未预登陆");
					if (autoLogin) {// 4-else-if 开关开启
						LogUtil2.logInfo(logTag, "自动登录，进入状态页登陆");
						if (module.SSID.equals("CMCC")
								&& cmccManager2.getMperferce().encrypted_phone_num_cmcc
										.length() != 0
								&& cmccManager2.getMperferce().encrypted_password_cmcc
										.length() != 0) {
							String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmcc;
							String password = cmccManager2.getMperferce().encrypted_password_cmcc;
							connectWithCredentials(module.SSID, phoneNum,
									password,
									"password_mode_static");
						} else if (module.SSID
								.equals("CMCC-EDU")
								&& cmccManager2.getMperferce().encrypted_phone_num_cmccedu
										.length() != 0
								&& cmccManager2.getMperferce().encrypted_password_cmccedu
										.length() != 0) {
							String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccedu;
							String password = cmccManager2.getMperferce().encrypted_password_cmccedu;
							connectWithCredentials(module.SSID, phoneNum,
									password,
									"password_mode_static");
						} else if ("CMCC-WEB"
								.equals(module.SSID)
								&& cmccManager2.getMperferce().encrypted_phone_num_cmccweb
										.length() != 0
								&& cmccManager2.getMperferce().encrypted_password_cmccweb
										.length() != 0) {
							String phoneNum = cmccManager2.getMperferce().encrypted_phone_num_cmccweb;
							String password = cmccManager2.getMperferce().encrypted_password_cmccweb;
							connectWithCredentials(module.SSID, phoneNum,
									password,
									"password_mode_static");
						}

					}
					// This runs even after an auto-login attempt above, so a returning free or org
					// user also reloads the business state here.
					if ((Constant.freeSsid.equals(module.SSID) && !"".equals(cmccManager2
							.getMperferce().encrypted_free_phone_num))
							|| (cmccManager2.getOrgSsidCache().containsKey(
									module.SSID) && !hasNoOrgPhone(module.SSID))) {// 4-else-if1 非首次使用
						CmccWifiUtils.logMessage("free,org，非首次使用 2");
						LogUtil2.logInfo(logTag, "free,org，非首次使用 2  ");
						pendingModule = module;
						loadFreeBizState();
					} else {
						CmccWifiUtils.logMessage("异常？？ ssid=" + module.SSID
								+ " mManager.getMperferce().encrypted_free_phone_num="
								+ cmccManager2.getMperferce().encrypted_free_phone_num);
						LogUtil2.logInfo(logTag, "异常？？ ssid=" + module.SSID
								+ " mManager.getMperferce().encrypted_free_phone_num="
								+ cmccManager2.getMperferce().encrypted_free_phone_num);
					}
				}
			}
		}

	}

}
