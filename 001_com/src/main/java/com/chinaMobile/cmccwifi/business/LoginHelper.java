/*
 * Runs portal and roaming login and logout for the app's WLAN networks, and records each outcome
 * in the app's preferences. The portal paths go through the PortalAuthenticator set up in the
 * constructor, and the roaming paths through RoamingTools. On success, each method fills a
 * CMCCKeyValueList with per-SSID keys such as credentials, cookies, logout parameters, state codes
 * and user IP, then hands it to updatePerferce and tells the WlanStateChangeTool through
 * onLoginStart or onLoginEnd. A successful login starts a background thread that reports terminal
 * info, and a logout passes session time and traffic to TerminalInfoManager.saveLogoutInfo.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;
import android.net.wifi.ScanResult;

import com.chinamobile.cmccwifi.datamodule.BaseResponseDataModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.LoginInfoModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.WlanStateChangeTool;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class LoginHelper {
	private WlanStateChangeTool mwlanStateChangeTool;
	/**
	 * Holds the result code of the last failed roamLogout. A later successful roamLogout does not
	 * reset it.
	 */
	private int roamLogoutErrorCode;

	private CMCCApplication mctx;

	/**
	 * Authenticator shared by login, logout, cancelLogin and the getters. The constructor and
	 * setLogoutParameter load its cookie and parameters.
	 */
	private PortalAuthenticator mAuthenPortal;

	private TerminalInfoManager terminalManager;

	/**
	 * Seeds the authenticator with the pre-cookie and per-login parameters held in the current
	 * CMCC state. It also loads the parameter string restored from logout_param, so that logout
	 * can work without a login through this instance.
	 */
	public LoginHelper(CMCCApplication ctx, WlanStateChangeTool wlanStateChangeTool,
			String logout_param) {
		mctx = ctx;
		mwlanStateChangeTool = wlanStateChangeTool;
		mAuthenPortal = PortalAuthenticator.getInstance(mwlanStateChangeTool);
		mAuthenPortal.setPreCookie(mwlanStateChangeTool.getCmccState().getPreCookie());

		mAuthenPortal.setPerLoginParams(mwlanStateChangeTool.getCmccState()
				.getPortalConnParams_perLogin());
		mAuthenPortal.setLoginParams(Utils.restoreParams(logout_param));
				terminalManager = new TerminalInfoManager(mctx);
	}

	/**
	 * Same as the full overload with isRecoverFreeAccount set to false.
	 */
	public int login(CMCCApplication cmccapp, String userName, String password,
			int mode, String tryFlag, String netType, boolean isFreeAccount) {

		return login(cmccapp, userName, password, mode, tryFlag, netType, isFreeAccount, false);
	}

	/**
	 * Returns the authenticator's result code unchanged. Codes 0 and 1 save the logout URL,
	 * request and cookie, and only code 1 goes on to write the per-network preferences and fire
	 * the login callbacks. The isRecoverFreeAccount flag is not read in this body.
	 */
	public int login(CMCCApplication cmccapp, String userName, String password, int mode,
			String tryFlag, String netType, boolean isFreeAccount, boolean isRecoverFreeAccount) {
		// A null scan result leaves isOpen false. The free-account branch and the open CMCC or
		// CMCC-WEB branch then cannot run, and only CMCC-EDU or CMCC_FREE handling remains
		// possible.
		ScanResult scanResult = WLANUtils.getAfterConnectedResult(cmccapp);
		boolean isOpen = false;
		if (scanResult != null && WLANUtils.isOpenProtocal(scanResult)) {
			isOpen = true;
		}
		// Marks the connection as not connected for this network before the attempt starts.
		mwlanStateChangeTool.getCmccState().getmConnState().setConnStatus(mctx, false, netType);
		// Clears any cancel flag set earlier by cancelLogin, so that a cancel made before this
		// call does not stop the new attempt.
		mAuthenPortal.resetCancelled();
		mAuthenPortal.setRetryCount(2);
		// Only a non-empty password is URL-encoded, for example "a+b" becomes "a%2Bb". Because the
		// variable is reassigned, the encoded form is what later gets stored under
		// encrypted_login_pwd. The user name is encoded inline, so a null userName throws here.
		if (password != null && password.length() > 0) {
			password = URLEncoder.encode(password);
		}
		int loginResult = mAuthenPortal.loginWithApplication(URLEncoder.encode(userName), password,
				Utils.getVersion(mctx), mode, tryFlag, cmccapp, mwlanStateChangeTool, cmccapp
						.getCMCCManager().getMperferce().judgeRoaming, netType);
		
		if (loginResult == 1
				|| loginResult == 0) {
			// These four SharedPreferences writes run for both result 0 and result 1, before and
			// apart from the updatePerferce batches below.
			SharedPreferencesUtils.setValue(mctx,
					"logoutUrl",
					mAuthenPortal.getLogoffUrl());
			
			SharedPreferencesUtils.setValue(mctx,
					"logoutReq",
					mAuthenPortal.buildRequestPayload());
			
						// Stores the fixed logoff_data request string on every successful login,
						// whatever the network type.
						SharedPreferencesUtils.setValue(
					mctx,
					"logoutReq-EDU",
					logoff_data);
			
			SharedPreferencesUtils.setValue(
					mctx,
					"cookie",
					mAuthenPortal.getPreCookie());
		}

		
		if ((loginResult == 1 || loginResult == 0)) {
			if (loginResult == 1) {
				// One batch collects every key for this login. The branches below add to it and
				// call updatePerferce.
				CMCCKeyValueList updateMap = new CMCCKeyValueList();

				CMCCEntity prefKeyValue5 = new CMCCEntity();
				prefKeyValue5.setKey("login_net");
				prefKeyValue5.setValue(netType);
				updateMap.getUpdateList().add(prefKeyValue5);

				CMCCEntity prefKeyValue7 = new CMCCEntity();
				prefKeyValue7.setKey("is_logined_operate");
				prefKeyValue7.setValue(false);
				updateMap.getUpdateList().add(prefKeyValue7);

				CMCCEntity prefKeyValue9 = new CMCCEntity();
				prefKeyValue9.setKey("net_type");
				prefKeyValue9.setValue(netType);
				updateMap.getUpdateList().add(prefKeyValue9);

				// Created up front and shared by two branches. The CMCC/EDU/WEB branch stores it
				// as last_logined_ip, and the CMCC_FREE branch stores it as last_logined_ip_free.
				CMCCEntity prefKeyValue10 = new CMCCEntity();
				// Free-account login on an open CMCC or CMCC-WEB network. It saves the web logout
				// cookie and form parameters, then sets state 51 under cmccs_login_state_web for
				// CMCC-WEB, or 11 under cmccs_login_state for CMCC.
				if (("CMCC-WEB".equals(netType) || "CMCC"
						.equals(netType)) && isOpen && isFreeAccount) {
					CMCCEntity prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("last_open_cmcc_login_type");
					prefKeyValue
							.setValue(ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE);
					updateMap.getUpdateList().add(prefKeyValue);

					CMCCEntity prefKeyValueWeb1 = new CMCCEntity();
					prefKeyValueWeb1.setKey("logout_cookie_web");
					prefKeyValueWeb1.setValue(mAuthenPortal.getPreCookie());
					updateMap.getUpdateList().add(prefKeyValueWeb1);

					CMCCEntity prefKeyValueWeb2 = new CMCCEntity();
					prefKeyValueWeb2.setKey("logout_param_web");
					prefKeyValueWeb2.setValue(mAuthenPortal.buildFormParams());
					updateMap.getUpdateList().add(prefKeyValueWeb2);

					if ("CMCC-WEB".equals(netType) && isOpen) {
						CMCCEntity prefKeyValue8 = new CMCCEntity();
						prefKeyValue8.setKey("cmccs_login_state_web");
						prefKeyValue8
								.setValue(51);
						updateMap.getUpdateList().add(prefKeyValue8);
					} else {
						CMCCEntity prefKeyValue8 = new CMCCEntity();
						prefKeyValue8.setKey("cmccs_login_state");
						prefKeyValue8
								.setValue(11);
						updateMap.getUpdateList().add(prefKeyValue8);
					}

					cmccapp.updatePerferce(updateMap);
				}

				// Non-free login on open CMCC or CMCC-WEB, or any login on CMCC-EDU. This path
				// saves the credentials and the logout cookie and parameters, then adds the
				// network-specific keys.
				if (("CMCC".equals(netType) && isOpen && !isFreeAccount) || "CMCC-EDU".equals(netType) || 
						("CMCC-WEB".equals(netType) && isOpen && !isFreeAccount)) {
					CMCCEntity prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("encrypted_login_name");
					prefKeyValue.setValue(userName);
					updateMap.getUpdateList().add(prefKeyValue);

					CMCCEntity prefKeyValue2 = new CMCCEntity();
					prefKeyValue2.setKey("encrypted_login_pwd");
					prefKeyValue2.setValue(password);
					updateMap.getUpdateList().add(prefKeyValue2);

					CMCCEntity prefKeyValue3 = new CMCCEntity();
					prefKeyValue3.setKey("logout_cookie");
					prefKeyValue3.setValue(mAuthenPortal.getPreCookie());
					updateMap.getUpdateList().add(prefKeyValue3);

					CMCCEntity prefKeyValue4 = new CMCCEntity();
					prefKeyValue4.setKey("logout_param");
					prefKeyValue4.setValue(mAuthenPortal.buildAuthParams(mctx));
					updateMap.getUpdateList().add(prefKeyValue4);

					// CMCC writes state 11 and its own phone-number key, CMCC-EDU writes state 21,
					// and CMCC-WEB writes the web cookie, parameters, state 51, IP and a timestamp
					// in milliseconds.
					if ("CMCC".equals(netType)) {

						CMCCEntity prefKeyValueType = new CMCCEntity();
						prefKeyValueType.setKey("last_open_cmcc_login_type");
						prefKeyValueType
								.setValue(ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE);
						updateMap.getUpdateList().add(prefKeyValueType);

						CMCCEntity prefKeyValue8 = new CMCCEntity();
						prefKeyValue8.setKey("cmccs_login_state");
						prefKeyValue8
								.setValue(11);
						updateMap.getUpdateList().add(prefKeyValue8);

						CMCCEntity prefKeyValuePhone = new CMCCEntity();
						prefKeyValuePhone
								.setKey("encrypted_phone_num_cmcc");
						prefKeyValuePhone.setValue(userName);
						updateMap.getUpdateList().add(prefKeyValuePhone);

					} else if ("CMCC-EDU".equals(netType)) {
						CMCCEntity prefKeyValue8 = new CMCCEntity();
						prefKeyValue8.setKey("cmccs_login_state");
						prefKeyValue8
								.setValue(21);
						updateMap.getUpdateList().add(prefKeyValue8);

						CMCCEntity prefKeyValuePhone = new CMCCEntity();
						prefKeyValuePhone
								.setKey("encrypted_phone_num_cmccedu");
						prefKeyValuePhone.setValue(userName);
						updateMap.getUpdateList().add(prefKeyValuePhone);

					} else if ("CMCC-WEB".equals(netType) && !isFreeAccount) {
						CMCCEntity prefKeyValueType = new CMCCEntity();
						prefKeyValueType.setKey("last_open_cmcc_login_type");
						prefKeyValueType
								.setValue(ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE);
						updateMap.getUpdateList().add(prefKeyValueType);

						CMCCEntity prefKeyValueWeb1 = new CMCCEntity();
						prefKeyValueWeb1.setKey("logout_cookie_web");
						prefKeyValueWeb1.setValue(mAuthenPortal.getPreCookie());
						updateMap.getUpdateList().add(prefKeyValueWeb1);

						CMCCEntity prefKeyValueWeb2 = new CMCCEntity();
						prefKeyValueWeb2.setKey("logout_param_web");
						prefKeyValueWeb2.setValue(mAuthenPortal.buildFormParams());
						updateMap.getUpdateList().add(prefKeyValueWeb2);
						
						CMCCEntity prefKeyValueWeb3 = new CMCCEntity();
						prefKeyValueWeb3.setKey("cmccs_login_state_web");
						prefKeyValueWeb3
								.setValue(51);
						updateMap.getUpdateList().add(prefKeyValueWeb3);

						CMCCEntity prefKeyValueWebIp = new CMCCEntity();
						prefKeyValueWebIp.setKey("last_logined_ip_web");
						prefKeyValueWebIp.setValue(getLoginedUserIP());
						updateMap.getUpdateList().add(prefKeyValueWebIp);

						CMCCEntity prefKeyValue11 = new CMCCEntity();
						prefKeyValue11.setKey("last_logined_time_web");
						prefKeyValue11.setValue(System.currentTimeMillis());
						updateMap.getUpdateList().add(prefKeyValue11);
					}

					// Uses the service URL the portal returned when it is non-empty, and otherwise
					// stores a fixed default URL.
					String wlanserviceUrl = mAuthenPortal.getServiceUrl();
					if (wlanserviceUrl != null && wlanserviceUrl.length() > 0) {
						CMCCEntity prefKeyValue8 = new CMCCEntity();
						prefKeyValue8.setKey("wlanservice_url");
						prefKeyValue8.setValue(wlanserviceUrl);
						updateMap.getUpdateList().add(prefKeyValue8);

					} else {
						CMCCEntity prefKeyValue8 = new CMCCEntity();
						prefKeyValue8.setKey("wlanservice_url");
						prefKeyValue8
								.setValue("http://203.0.113.10:8002/wlan/WlanService");
						updateMap.getUpdateList().add(prefKeyValue8);
					}
					prefKeyValue10.setKey("last_logined_ip");
					prefKeyValue10.setValue(getLoginedUserIP());
					updateMap.getUpdateList().add(prefKeyValue10);
					cmccapp.updatePerferce(updateMap);
				}else if(Constant.CMCC_FREE.equals(netType)) {
					CMCCEntity prefKeyValue3 = new CMCCEntity();
					prefKeyValue3.setKey("logout_cookie_free");
					prefKeyValue3.setValue(mAuthenPortal.getPreCookie());
					updateMap.getUpdateList().add(prefKeyValue3);
					CMCCEntity prefKeyValue4 = new CMCCEntity();
					prefKeyValue4.setKey("logout_param_free");
					prefKeyValue4.setValue(mAuthenPortal.buildAuthParams(mctx));
					updateMap.getUpdateList().add(prefKeyValue4);
					CMCCEntity prefKeyValue8 = new CMCCEntity();
					prefKeyValue8.setKey("cmccs_login_state_free");
					prefKeyValue8
							.setValue(41);
					updateMap.getUpdateList().add(prefKeyValue8);
					prefKeyValue10.setKey("last_logined_ip_free");
					prefKeyValue10.setValue(getLoginedUserIP());
					updateMap.getUpdateList().add(prefKeyValue10);
					CMCCEntity prefKeyValue11 = new CMCCEntity();
					prefKeyValue11.setKey("last_logined_time_free");
					prefKeyValue11.setValue(System.currentTimeMillis());
					updateMap.getUpdateList().add(prefKeyValue11);
					cmccapp.updatePerferce(updateMap);
				} else if (cmccapp.getCMCCManager().getOrgSsidCache()
						.containsKey(netType)) {
				}

				// Called only after the preferences for code 1 are written, with both numeric
				// arguments 0.
				mwlanStateChangeTool.onLoginStart(netType, 0,
						0);

				// 终端和用户信息上报
				LoginInfoModule loginInfo = new LoginInfoModule(netType, userName,
						PortalAuthenticator.getAcName(), PortalAuthenticator.getUserIp(),
						PortalAuthenticator.getAcIp(), mwlanStateChangeTool.getCmccState()
								.getmConnState().getLoginTimeLong());

				// The report runs on its own thread, so login returns without waiting for it.
				terminalThread(cmccapp, loginInfo, false);

				// Sends the analytics event loginInfo with the network name as ssidName.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ssidName", netType);
				cmccapp.getCMCCManager().mobclickAgentOnEvent(cmccapp,
						"loginInfo", map);
			}

		}
		return loginResult;
	}
	
	/**
	 * Reports terminal info in the background. It does nothing if the connection is not marked
	 * connected when the thread starts. isRoaming is passed through to handlerTerminalInfo and is
	 * true only when called from roamLogin.
	 */
	private void terminalThread(final CMCCApplication cmccapp,
			final LoginInfoModule info, final boolean isRoaming) {
		Thread terminalRunnable = new Thread() {
			@Override
			public void run() {
				if (mwlanStateChangeTool.getCmccState()
								.getmConnState().isConnected()) {
					// 延时2秒后再获取当前连接的ssid
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String ssid = WLANUtils.getConnectedAP(cmccapp);
					// The org lookup is keyed by the SSID read after the wait, not the netType
					// given to login. An SSID with no cache entry reports isOrg false and an empty
					// phone number.
					GovBusinessStatusModule orgStatus = cmccapp
							.getCMCCManager().getOrgStateCache().get(ssid);
					boolean isOrg = false;
					String orgPhoneNum = "";
					if (orgStatus != null) {
						isOrg = true;
						orgPhoneNum = orgStatus.getPhone_num();
					}
					
					CMCCKeyValueList updatePerfer = terminalManager
							.handlerTerminalInfo(info,
									cmccapp.getCMCCManager().getMperferce(),
									isRoaming, ssid,isOrg,orgPhoneNum);
					// A null result means there is nothing to persist.
					if (updatePerfer != null) {
						cmccapp.updatePerferce(updatePerfer);
					}
				}
			}

		};
		terminalRunnable.start();
	}

	/**
	 * Roaming login through RoamingTools. Only result 0 counts as success, and any other code is
	 * returned unchanged.
	 */
	public int roamLogin(CMCCApplication cmccapp, String userName,
			String password, String ssid) {
		mwlanStateChangeTool.getCmccState().getmConnState().setConnStatus(mctx, false, ssid);
		int loginResult = RoamingTools.roamingLogin(ssid, userName, password);
		// 返回1040且与上次漫游登录的账号密码一致时，视为登入成功
		if (loginResult == 1040) {
			int lastLoginState = cmccapp
					.getCMCCManager().getMperferce().cmccs_login_state;
			String lastPhone = cmccapp.getCMCCManager().getMperferce().encrypted_login_name;
			String lastPwd = cmccapp.getCMCCManager().getMperferce().encrypted_login_pwd;
			String lastNetType = cmccapp.getCMCCManager().getMperferce().net_type;
			// State 31 is the value this method writes for SSIDs other than CMCC and CMCC-WEB.
			// net_type is written by login, not here. userName and password must be non-null at
			// this point, since equals is called on them.
			if(lastNetType!=null && lastNetType.equals(ssid) && 
					31 == lastLoginState &&
					userName.equals(lastPhone)&&
					password.equals(lastPwd)){
				loginResult = 0;
			}
		}

		if (loginResult == 0) {
			CMCCKeyValueList updateMap = new CMCCKeyValueList();

			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("encrypted_login_name");
			prefKeyValue.setValue(userName);
			updateMap.getUpdateList().add(prefKeyValue);

			CMCCEntity prefKeyValue2 = new CMCCEntity();
			prefKeyValue2.setKey("encrypted_login_pwd");
			prefKeyValue2.setValue(password);
			updateMap.getUpdateList().add(prefKeyValue2);

			CMCCEntity prefKeyValue3 = new CMCCEntity();
			prefKeyValue3.setKey("login_net");
			prefKeyValue3.setValue(ssid);
			updateMap.getUpdateList().add(prefKeyValue3);

			CMCCEntity prefKeyValue5 = new CMCCEntity();
			prefKeyValue5.setKey("is_logined_operate");
			prefKeyValue5.setValue(false);
			updateMap.getUpdateList().add(prefKeyValue5);

			// Unlike login, the start callback fires before the preferences are saved.
			mwlanStateChangeTool.onLoginStart(ssid, 0, 0);

			// CMCC writes state 11 and CMCC-WEB writes 51 under its web key. Every other SSID
			// writes 31 under cmccs_login_state.
			if (ssid.equals("CMCC")) {
				CMCCEntity prefKeyValue8 = new CMCCEntity();
				prefKeyValue8.setKey("cmccs_login_state");
				prefKeyValue8.setValue(11);
				updateMap.getUpdateList().add(prefKeyValue8);
			} else if ("CMCC-WEB".equals(ssid)) {
				CMCCEntity prefKeyValue8 = new CMCCEntity();
				prefKeyValue8.setKey("cmccs_login_state_web");
				prefKeyValue8.setValue(51);
				updateMap.getUpdateList().add(prefKeyValue8);
			} else {
				CMCCEntity prefKeyValue8 = new CMCCEntity();
				prefKeyValue8.setKey("cmccs_login_state");
				prefKeyValue8
						.setValue(31);
				updateMap.getUpdateList().add(prefKeyValue8);
			}

			cmccapp.updatePerferce(updateMap);

			// The AC name, user IP and AC IP are null here, because roaming login does not go
			// through the portal authenticator.
			LoginInfoModule loginInfo = new LoginInfoModule(ssid, userName, null,
					null, null, mwlanStateChangeTool.getCmccState()
							.getmConnState().getLoginTimeLong());

			// 终端和用户信息上报
			terminalThread(cmccapp, loginInfo, true);

			HashMap<String, String> map = new HashMap<String, String>();

			// CMCC while the state is roaming is reported to analytics as CMCC_HK, so it is kept
			// apart from a home CMCC login.
			if (ssid.equals("CMCC")
					&& cmccapp.getCMCCManager().getCmccState().isRoaming()) {
				map.put("ssidName", "CMCC_HK");
			} else {
				map.put("ssidName", ssid);
			}
			cmccapp.getCMCCManager()
					.mobclickAgentOnEvent(cmccapp, "loginInfo", map);

		}
		return loginResult;

	}

	/**
	 * Returns the response's result code parsed as an int, or -1 when the response or its code is
	 * null. A code that is not numeric makes parseInt throw NumberFormatException.
	 */
	public int retrievePassword(String account, String bizType, String wlanservice_url) {
		WLANBusinessHelper wlanBusinessHelper = new WLANBusinessHelper(mctx, wlanservice_url);
		BaseResponseDataModule baseResponse = wlanBusinessHelper.getPassword(account, bizType);
		return baseResponse != null && baseResponse.getResultCode() != null ? Integer
				.parseInt(baseResponse.getResultCode()) : -1;
		
	}
	
	 /**
	  * Same result mapping as retrievePassword, through getPassWordNew with the request header
	  * module.
	  */
	 public int retrievePasswordNew(RequestHeaderNewModule requestModule, String account, String bizType, String wlanservice_url) 
	  { 
	    WLANBusinessHelper wlanBusinessHelper = new WLANBusinessHelper(mctx, wlanservice_url);
	    BaseResponseDataModule baseResponse = wlanBusinessHelper.getPassWordNew(wlanservice_url, requestModule, account, bizType);
	    return baseResponse != null && baseResponse.getResultCode() != null ? Integer
				.parseInt(baseResponse.getResultCode()) : -1;
	  }

	
	/**
	 * Returns true only when roamingLogoff returns 0. Any other code is kept for
	 * getRoamLogoutErrorCode, and nothing is persisted.
	 */
	public boolean roamLogout(CMCCApplication cmccapp, String netType) {
		int logoutResult = RoamingTools.roamingLogoff();
		boolean result = false;
		if (logoutResult == 0) {

			NetMeterModule netMeter = mwlanStateChangeTool.getNetMeter();
			// Traffic stays 0 when there is no net meter. Otherwise end() gives the value recorded
			// for the session.
			long onlineDataFlow = 0;
			if (netMeter != null) {
				onlineDataFlow = netMeter.end();
			}
			// onLoginEnd runs while holding the connection-state object's monitor, and logout uses
			// the same lock.
			synchronized (mwlanStateChangeTool.getCmccState()
					.getmConnState()) {
				mwlanStateChangeTool.onLoginEnd(netType);
			}

			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			// Logout state codes: CMCC writes 12, CMCC-WEB writes 52 under its web key, and every
			// other network writes 32.
			if ("CMCC".equals(netType)) {
				CMCCEntity prefKeyValue8 = new CMCCEntity();
				prefKeyValue8.setKey("cmccs_login_state");
				prefKeyValue8.setValue(12);
				updateMap.getUpdateList().add(prefKeyValue8);
			} else if ("CMCC-WEB".equals(netType)) {
				CMCCEntity prefKeyValue8 = new CMCCEntity();
				prefKeyValue8.setKey("cmccs_login_state_web");
				prefKeyValue8
						.setValue(52);
				updateMap.getUpdateList().add(prefKeyValue8);
			} else {
				CMCCEntity prefKeyValue8 = new CMCCEntity();
				prefKeyValue8.setKey("cmccs_login_state");
				prefKeyValue8
						.setValue(32);
				updateMap.getUpdateList().add(prefKeyValue8);
			}

			Long loginTime = mwlanStateChangeTool.getCmccState()
					.getmConnState().getLoginTimeLong(); //如果在登入状态，则返回登入的时间戳，否则返回0
			// When the login time is non-zero, the first time argument is loginTime plus the
			// logged-in duration, for example 1000 + 500 = 1500. Otherwise it is 0.
			LoginInfoModule info = new LoginInfoModule(netType, loginTime != 0 ? (loginTime
					+ mwlanStateChangeTool.getCmccState().getLoginedTime())
					: 0, mwlanStateChangeTool.getCmccState().getLoginedTime(),
					onlineDataFlow);

			GovBusinessStatusModule orgStatus = cmccapp
					.getCMCCManager().getOrgStateCache().get(netType);
			boolean isOrg = false;
			String orgPhoneNum = "";
			if (orgStatus != null) {
				isOrg = true;
				orgPhoneNum = orgStatus.getPhone_num();
			}
			// The true argument marks this as a roaming logout, and logout passes false. The
			// returned entries are merged into the same batch, so everything is saved in one
			// updatePerferce call.
			CMCCKeyValueList updatePerfer = terminalManager.saveLogoutInfo(netType, info,
					cmccapp.getCMCCManager().getMperferce().last_connected_wifi,
					cmccapp.getCMCCManager().getMperferce().pref_logout_info,
					cmccapp.getCMCCManager().getMperferce(), true, isOrg,
					orgPhoneNum);
			if (updatePerfer != null) {
				updateMap.getUpdateList().addAll(updatePerfer.getUpdateList());
			}
			cmccapp.updatePerferce(updateMap);
			result = true;
		} else {
			roamLogoutErrorCode = logoutResult;
		}
		return result;

	}

	

	/**
	 * Roaming attempts are cancelled through RoamingTools. Portal attempts get a flag on the
	 * authenticator, which the next login clears.
	 */
	public void cancelLogin(Activity act) {

		if (mwlanStateChangeTool.getCmccState().isRoaming()) {
			RoamingTools.cancelRoamingLogin();
		} else {
			mAuthenPortal.markCancelled();
		}

	}

	public boolean logout(CMCCApplication cmccapp, String netType) {
		// Called before the logout request, and its return value is not used.
		mAuthenPortal.takeLastResponse();
		boolean result = mAuthenPortal.logoutFromApplication(mctx);
		if (result) {
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			// Org SSIDs skip the generic portal reset and have their org state reset after the
			// preferences are saved.
			boolean isORGSSID = cmccapp.getCMCCManager().getOrgSsidCache()
					.containsKey(netType) ? true : false;
			// onPortalReset returns the batch that is passed on to the later steps.
			if (!isORGSSID) {
				updateMap = Utils.onPortalReset(mwlanStateChangeTool, updateMap, netType);
			}

			NetMeterModule netMeter = mwlanStateChangeTool.getNetMeter();
			long onlineDataFlow = 0;
			if (netMeter != null) {
				onlineDataFlow = netMeter.end();
			}
			synchronized (mwlanStateChangeTool.getCmccState().getmConnState()) {
				mwlanStateChangeTool.onLoginEnd(netType);
			}

			Long loginTime = mwlanStateChangeTool.getCmccState().getmConnState().getLoginTimeLong();
			// Same session-time arithmetic as roamLogout. saveLogoutInfo gets false here, marking
			// a portal logout.
			LoginInfoModule info = new LoginInfoModule(netType, loginTime != 0 ? (loginTime
					+ mwlanStateChangeTool.getCmccState().getLoginedTime()) : 0, mwlanStateChangeTool
					.getCmccState().getLoginedTime(), onlineDataFlow);
			GovBusinessStatusModule orgStatus = cmccapp
					.getCMCCManager().getOrgStateCache().get(netType);
			boolean isOrg = false;
			String orgPhoneNum = "";
			if (orgStatus != null) {
				isOrg = true;
				orgPhoneNum = orgStatus.getPhone_num();
			}
			CMCCKeyValueList updatePerfer = terminalManager.saveLogoutInfo(netType, info,
					cmccapp.getCMCCManager().getMperferce().last_connected_wifi,
					cmccapp.getCMCCManager().getMperferce().pref_logout_info,
					cmccapp.getCMCCManager().getMperferce(), false, isOrg,
					orgPhoneNum);
			if (updatePerfer != null) {
				updateMap.getUpdateList().addAll(updatePerfer.getUpdateList());
			}
			cmccapp.updatePerferce(updateMap);
			// Resets the cached org status, writes it to the provider by SSID, and then passes it
			// to updateOrgForBackground, in that order.
			if (isORGSSID && cmccapp.getCMCCManager().getOrgStateCache().get(netType) != null) {
				Utils.onPortalResetOrg(cmccapp
						.getCMCCManager().getOrgStateCache().get(netType));
				CMCCProviderHelper.updateGovBusinessStatusBySsid(cmccapp
						.getContentResolver(),
						cmccapp.getCMCCManager()
								.getOrgStateCache().get(netType));
				cmccapp.updateOrgForBackground(cmccapp.getCMCCManager()
						.getOrgStateCache().get(netType));
			}
		}
		return result;
	}

	public void clearPerlogin() {
		mAuthenPortal.clearSession();
	}

	public int getPassword(String userName) {
		return mAuthenPortal.requestPassword(userName);
	}

	/**
	 * Gives callers the authenticator's last response through takeLastResponse.
	 */
	public PortalResponseObj getCmccresObj() {
		return mAuthenPortal.takeLastResponse();
	}

	public int getRoamLogoutErrorCode() {
		return roamLogoutErrorCode;
	}

	public String getLoginedUserIP() {
		return PortalAuthenticator.getUserIp();
	}

	/**
	 * Loads a saved cookie and a parameter string into the authenticator, the same way the
	 * constructor does, so that logout can end an earlier session.
	 */
	public void setLogoutParameter(String logoutCookie,
			String logoutParams) {
		mAuthenPortal.setLoginParams(Utils.restoreParams(logoutParams));
		mAuthenPortal.setPreCookie(logoutCookie);
	}
	/**
	 * Form-encoded logout request body that login stores under logoutReq-EDU.
	 */
	public static final String logoff_data =
			"actiontype=LOGOUT&logonsessid=LOGON_SESSION_ID_PLACEHOLDER&wlanuserip=10.177.29.226&wlanacname=4143.0020.200.00&USER=CMCCexampleuser&WLANDIG=WLANDIG_PLACEHOLDER&logouttype=TYPESUBMIT";
}
