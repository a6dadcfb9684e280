package com.chinamobile.cmccwifi.newui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import com.chinamobile.cmccwifi.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.LogoutThread;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.LogoutCallback;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

public class WLANSelectorActivity extends FragmentActivity implements
		View.OnClickListener {
	private final String tag = WLANSelectorActivity.class
			.getSimpleName();// 获取Activity的名称

	private ExpandableListView apList;

	private WifiManager mWifiManager;
	private Dialog progressDialog;
	private CMCCManager mManager;

	private MScanResultModule setEnableNetscanResult = null;// 要设置的网络
	private MScanResultModule expandScanResult = null;
	private CmccLoginView cmccLoginView = null;
	private FreeLoginView freeLoginView = null;
	private CmccWebLoginView cmccWebLoginView = null;
	private CmccAutoLoginView cmccAutoLoginView = null;
	private CmccPEALoginView cmccEAPLoginView = null;
	
	
	private boolean isneed_click_auto_continue;
	private boolean isneed_click_cmcceap_continue;

	private WLANListAdapter listAdapter;

	private int menu_action = -1;
	private int loginMode = ConstantDefine.MODE_STATIC_PWD;

	
	private void doAPConnect(MScanResultModule result, String password,
			String connectedAp) {
		RunLogCat.i(tag, "doAPConnect()");
		if (result != null) {
			// If a saved config matches both SSID and capabilities, it is reused and reconnected,
			// and no new network is added.
			WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(
					mWifiManager, result.SSID, result.capabilities);
			if (config != null) {
				RunLogCat.i(tag, "config != null enableNetwork " + result.SSID);
				WLANUtils.reconnect(mWifiManager, config);
			} else {
				RunLogCat.i(tag, "config == null");
				// A PEAP config is built only for EAP access points that have both a username and
				// a password. Otherwise the scan result is turned into a plain config, which also
				// covers EAP with missing credentials.
				if (result != null
						&& WLANUtils.getScanResultSecurity(result).equals("EAP")&&result.getUsername()!=null&&password!=null) {
					Utils.writeLog("ApListActivity   ssid:" + result.SSID
							+ "    Security:"
							+ WLANUtils.getScanResultSecurity(result));
					config = WLANUtils.createPeapConfig(result.SSID,
							result.getUsername(), password);
				} else
					config = WLANUtils.transScanResult2WifiConfig(result,
							password);
				RunLogCat.i(tag, "config=" + config.toString());
				// The new network gets one more than the highest saved priority, so the system
				// prefers it over every other saved network.
				int max = WLANUtils.getMaxPriority(mWifiManager, null);
				config.priority = max + 1;
				int networkId = mWifiManager.addNetwork(config);
				if (networkId != -1) {
					mWifiManager.enableNetwork(networkId, true);
					// On SDK level 10 the hidden reconnectAP method is called by reflection when
					// the WifiManager class has it. Otherwise, and on all other levels, the public
					// reconnect() is used.
					if (Build.VERSION.SDK_INT == 10) {
						if (Utils.methodSupported(mWifiManager.getClass().getName(), "reconnectAP", null)) {
							Utils.callDeclaredMethod(mWifiManager, "reconnectAP", null, null);
						} else
							mWifiManager.reconnect();
					} else {
						mWifiManager.reconnect();
					}
					// The configuration is saved so that the added network and its priority
					// outlive a Wi-Fi restart.
					mWifiManager.saveConfiguration();

					// 设置当前认证标识
					SharedPreferences preferences = getSharedPreferences(
							"managerset_preference",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("is_verify", true);// 表示验证过了cmcc热点
					editor.commit();

					// The new network id is recorded only when the pending target is the same SSID
					// that was just added.
					if (setEnableNetscanResult != null
							&& setEnableNetscanResult.SSID.equals(result.SSID)) {
						setEnableNetscanResult.setNetworkId(networkId);
					}
				} else {
					RunLogCat.i(tag, "networkId == -1");
					// When addNetwork fails, message 1 is sent, the detector view is hidden and a
					// timeout dialog is shown. Failures from dialog.show() are ignored so the
					// activity keeps running.
					Message m = mHandler
							.obtainMessage(1);
					mHandler.sendMessage(m);
					// This cast requires the parent to be a WLANActivityGroup.
					WLANActivityGroup nag = (WLANActivityGroup) getParent();
					nag.hiddenDetectorView();
					try {
						Dialog dialog = createDialogWithChoice(result.SSID,
								getString(R.string.timeout_connect), true,
								getString(R.string.ok), null, null);
						dialog.show();
					} catch (Exception e) {
					}

				}
			}
		}
	}

	protected void setEnableNetWork(MScanResultModule result, String password,
			String connectedAp) {
		RunLogCat.i(tag, "setEnableNetWork()");
		// The target is stored first, because disconnectCmcc later reconnects to
		// setEnableNetscanResult rather than to its own argument.
		setSetEnableNetscanResult(result);
		// If the device is on a CMCC, CMCC-EDU or free hotspot and the CMCC session is connected,
		// that session must be logged out before switching. Only an open CMCC session whose last
		// login type was not free is logged out first. Switching away from other CMCC variants
		// connects directly.
		if ((WLANUtils.isAPConnected2(this, "CMCC")
				|| WLANUtils.isAPConnected2(this,
						"CMCC-EDU") || WLANUtils
					.isAPConnected2(this, Constant.CMCC_FREE))
				&& mManager.getCmccState().getmConnState().isConnected()) {
			if ("CMCC".equals(connectedAp)) {
				ScanResult connedResult = WLANUtils
						.getAfterConnectedResult(this);
				if (connedResult != null
						&& "Open".equals(WLANUtils
								.getScanResultSecurity(connedResult.capabilities))
						&& ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE == mCMCCManager
								.getMperferce().last_open_cmcc_login_type) {
					RunLogCat.i(tag, "从open cmcc 切换 先下线");
					disconnectCmcc(result, password);
				} else {

					RunLogCat.i(tag, "cmcc  其它切换 ");
					doAPConnect(result, password, connectedAp);
				}
			} else {

				disconnectCmcc(result, password);
			}
		} else {
			doAPConnect(result, password, connectedAp);
		}
	}

	/**
	 * 下线并断开cmcc热点，isExit为真时下线后退出程序
	 */
	public void disconnectCmccWithoutConnect(final boolean isExit) {
		// The grandparent activity must be a MainActivity, or this cast throws.
		final MainActivity ma = (MainActivity) getParent().getParent();
		String net_type =mManager.getMperferce().net_type;
		LogoutThread logoutThread = new LogoutThread(
				new LogoutCallback() {
					/**
					 * 下线成功后回调方法
					 */
					@Override
					public void logoutSuccess() {
						NotificationHelper.clearNotification(
								WLANSelectorActivity.this,
								R.drawable.status_bar_switch_apps_wifi_on);
						if (isExit) {
							// The dialog is dismissed through mHandler so that it runs on the
							// handler's thread rather than inside the logout callback.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							});
							// With isExit set, the app exits after logout, and the saved
							// preference decides whether WLAN is closed too.
							ma.exit(mManager.getMperferce().pref_exit_close_wlan);

						} else {
							if (WLANUtils.isAPConnected2(
									WLANSelectorActivity.this,
									"CMCC")) {
								WifiInfo wifiInfo = WLANUtils
										.getConnectedWifiInfo(WLANSelectorActivity.this);
								if (wifiInfo != null) {
									mWifiManager.disableNetwork(wifiInfo
											.getNetworkId());
									setSetEnableNetscanResult(null);
								}
							} else if (WLANUtils.isAPConnected2(
									WLANSelectorActivity.this,
									"CMCC-EDU")) {

								WifiConfiguration config = WLANUtils
										.getConfigBySsidAndSecurity(
												mWifiManager,
												"CMCC-EDU",
												"Open");
								// This reads networkId without a null check, so a CMCC-EDU open
								// config is expected to exist at this point.
								if (config.networkId != -1) {
									WLANUtils
											.disconnect(
													mWifiManager,
													"CMCC-EDU");
									setSetEnableNetscanResult(null);
								}
							} else {
								// When no CMCC or CMCC-EDU network is connected, only the progress
								// dialog is closed.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (progressDialog != null
												&& progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								});
							}
						}

					}

					/**
					 * 下线失败后回调方法
					 */
					@Override
					public void logoutFailed() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtil
										.show(WLANSelectorActivity.this,
												getString(R.string.logout_failed));
							}
						});
						// A failed logout still runs the success path, so the hotspot is
						// disconnected anyway after the failure toast.
						logoutSuccess();
					}

				}, mManager, (CMCCApplication) getApplication(),
				mManager.getCmccState().getmConnState().isConnStatus_free() ? Constant.CMCC_FREE
						: mManager.getMperferce().net_type);
		// The thread is started before the progress dialog is created. The callbacks check for a
		// null or hidden dialog before dismissing it.
		logoutThread.start();

		// 显示进度对话框
		progressDialog = Utils.createProgressDialog(getParent(),
				getString(R.string.tips),
				getString(R.string.cmcc_disconnecting), null, null);
		try {
			progressDialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * 检查在对话框消执后是否可以返回到这个页面
	 */
	public void checkCanBeReturnBack() {
		// Message 7 asks the handler whether this page can be returned to after a dialog closes.
		mHandler.sendEmptyMessage(7);
	}

	private void disconnectCmcc(final MScanResultModule apInfo, final String password) {
		/**
		 * 异步执行下线请求
		 */
		LogoutThread logoutThread = new LogoutThread(
				new LogoutCallback() {
					/**
					 * 下线成功后回调方法
					 */
					@Override
					public void logoutSuccess() {
						NotificationHelper.clearNotification(
								WLANSelectorActivity.this,
								R.drawable.status_bar_switch_apps_wifi_on);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
						if (apInfo != null) {
							// Every CMCC, CMCC-EDU and free config is taken down before
							// reconnecting. Otherwise setEnableNetWork would see a CMCC connection
							// again and log out once more.
							WLANUtils.disableALLSSID(mWifiManager,
									"CMCC");
							WLANUtils.disconnect(mWifiManager,
									"CMCC-EDU");
							WLANUtils.disconnect(mWifiManager, Constant.CMCC_FREE);
							// The password is stored on the access point object before the
							// reconnect is queued.
							apInfo.setPassword(password);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// This reconnects on the UI thread to the target stored by
									// setEnableNetWork, with no connected AP given.
									setEnableNetWork(setEnableNetscanResult,
											password, null);
								}
							});
						}

					}

					/**
					 * 下线失败后回调方法
					 */
					@Override
					public void logoutFailed() {
						// A failed logout is handled the same as a successful one, so the pending
						// switch still happens.
						logoutSuccess();
					}

				}, mManager, (CMCCApplication) getApplication(),
				mManager.getCmccState().getmConnState().isConnStatus_free() ? Constant.CMCC_FREE
						: mManager.getMperferce().net_type);
		logoutThread.start();

		// 显示进度对话框
		progressDialog = Utils.createProgressDialog(getParent(),
				getString(R.string.tips),
				getString(R.string.cmcc_disconnecting), null, null);
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	public boolean disconnectWifi(String ssid) {
		WifiConfiguration config = WLANUtils.getConfigBySsid(mWifiManager, ssid);
		if (config != null
				&& WLANUtils.isAPConnected2(this, config.SSID)) {
			boolean isCmccOpen = false;
			if ("CMCC".equals(ssid)) {
				ScanResult sres = WLANUtils
						.getAfterConnectedResult(WLANSelectorActivity.this);
				if (sres != null
						&& "Open".equals(WLANUtils
								.getScanResultSecurity(sres.capabilities)))
					isCmccOpen = true;
			}

			// 根据情况进行cmcc下线
			if ((isCmccOpen
					|| "CMCC-EDU".equals(ssid)
					|| mManager.getOrgSsidCache().containsKey(ssid)
					|| mManager.getCmccState().isRoaming())
					&& mManager.getCmccState().getmConnState()
							.isConnected(this, ssid)) {
				disconnectCmccWithoutConnect(false);// 下线cmcc
			} else {
				// 直接断开当前其它ssid的连接
				if (config.networkId != -1) {
					if (mWifiManager.disableNetwork(config.networkId)) {
						// Disabling one CMCC-AUTO entry is not enough, so every saved CMCC-AUTO
						// config is disabled too.
						if ("CMCC-AUTO".equals(config.SSID)) {
							WLANUtils.disableALLSSID(mWifiManager,
									"CMCC-AUTO");
						}
						setSetEnableNetscanResult(null);
					}
				}
			}
		}
		// Every path returns false.
		return false;

	}

	private void showCmccAutoConnFailedUI(MScanResultModule apInfo) {
		if (apInfo != null
				&& "CMCC-AUTO".equals(apInfo.SSID)) {
			if (listAdapter != null) {
				// The adapter is set again and refreshed so that group indexes match the current
				// data before the failed group is opened.
				apList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
				int count = listAdapter.getGroupCount();
				// 展示认证错误
				for (int i = 0; i < count; i++) {
					ScanResultListItem item = (ScanResultListItem) listAdapter
							.getGroup(i);
					MScanResultModule scanResult = item.getScanResult();

					// Placeholder rows have no real scan result and are skipped.
					if (scanResult instanceof NullScanResultModule)
						continue;
					// Only the first CMCC-AUTO group is reopened, with its input reset and the
					// continue flag set.
					if ("CMCC-AUTO".equals(scanResult.SSID)) {
						if(cmccAutoLoginView!=null){
							cmccAutoLoginView.resetInputState();
						}
						setIsneed_click_auto_continue(true);
						groupClickToChangeConfig(i, scanResult);
						break;
					}
				}
			}
		}
	}
	private void showCmccEAPConnFailedUI(MScanResultModule apInfo) {
		// This runs for any SSID other than CMCC, and for CMCC only when its security is EAP. The
		// loop then looks only for the CMCC EAP group.
		if (apInfo != null&&(!"CMCC".equals(apInfo.SSID)||"EAP".equals(WLANUtils.getScanResultSecurity(apInfo.capabilities)))) {
			if (listAdapter != null) {
				apList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
				int count = listAdapter.getGroupCount();
				// 展示认证错误
				for (int i = 0; i < count; i++) {
					ScanResultListItem item = (ScanResultListItem) listAdapter
							.getGroup(i);
					MScanResultModule scanResult = item.getScanResult();

					if (scanResult instanceof NullScanResultModule)
						continue;
					if ("CMCC".equals(scanResult.SSID)&&"EAP".equals(WLANUtils
							.getScanResultSecurity(scanResult.capabilities))) {
						if(cmccEAPLoginView!=null){
							cmccEAPLoginView.resetInputState();
						}
						setIsneed_click_cmcceap_continue(true);
						groupClickToChangeConfig(i, scanResult);
						break;
					}
				}
			}
		}
	}

	// 检测漫游状态
	private void checkMyYouBySIMAndPerlogin() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A result of 1 means the SIM shows roaming and 0 means it does not. Any other value, such
		// as no SIM or a bad SIM state, falls back to the pre-login result, where 3 means roaming.
		int checkRoaming = Utils.checkRoamingByNetworkOperator(mTelephonyManager);
		if (checkRoaming == 1) {// 以sim卡判断
			mManager.getCmccState().setRoaming(true);
		} else if (checkRoaming == 0) {
			mManager.getCmccState().setRoaming(false);
		} else {// sim卡不存在或状态不对，此时以预登录结果为准
			if (mManager.getCmccState().getPerLoginResult() == 3) {
				mManager.getCmccState().setRoaming(true);
			} else
				mManager.getCmccState().setRoaming(false);
		}

	}

	/**
	 * 判断auto eap界面密码输入与否
	 */
	protected boolean getCMCCAUTOPwdFlag() {
		boolean isAutoPWDEdited = false;
		boolean isCMCCEAPPWDEdited = false;
		if (cmccAutoLoginView != null) {
			isAutoPWDEdited = cmccAutoLoginView.isPasswordEdited();
		}
		if (cmccEAPLoginView != null) {
			isCMCCEAPPWDEdited = cmccEAPLoginView.isPasswordEdited();
		}
		// Returns true if either the CMCC-AUTO view or the CMCC EAP view has an edited password. A
		// view that has not been created counts as unedited.
		return isAutoPWDEdited || isCMCCEAPPWDEdited;
	}

	
	private Button cmcc_or_edu_login_button;
	private Button free_login_button;
	private Button web_login_button;

	protected Button getCmcc_or_edu_login_button() {
		return cmcc_or_edu_login_button;
	}

	public void setCmcc_or_edu_login_button(Button cmcc_or_edu_login_button) {
		this.cmcc_or_edu_login_button = cmcc_or_edu_login_button;
	}

	public Button getFree_login_button() {
		return free_login_button;
	}

	public void setFree_login_button(Button free_login_button) {
		this.free_login_button = free_login_button;
	}

	public Button getWeb_login_button() {
		return web_login_button;
	}

	public void setWeb_login_button(Button web_login_button) {
		this.web_login_button = web_login_button;
	}



	public CMCCManager mCMCCManager;
	private PrivateApLoginView privateApLoginView;

	public boolean isIsneed_click_auto_continue() {
		return isneed_click_auto_continue;
	}

	public void setIsneed_click_auto_continue(
			boolean isneed_click_auto_continue) {
		this.isneed_click_auto_continue = isneed_click_auto_continue;
	}

	public boolean isIsneed_click_cmcceap_continue() {
		return isneed_click_cmcceap_continue;
	}

	public void setIsneed_click_cmcceap_continue(boolean isneed_click_cmcceap_continue) {
		this.isneed_click_cmcceap_continue = isneed_click_cmcceap_continue;
	}

	protected PrivateApLoginView getPrivateApLoginView() {
		return privateApLoginView;
	}

	public void setPrivateApLoginView(PrivateApLoginView privateApLoginView) {
		this.privateApLoginView = privateApLoginView;
	}

	protected MScanResultModule getExpandScanResult() {
		return expandScanResult;
	}

	public void setExpandScanResult(MScanResultModule expandScanResult) {
		this.expandScanResult = expandScanResult;
	}

	public CmccAutoLoginView getCmccAutoLoginView() {
		return cmccAutoLoginView;
	}

	public void setCmccAutoLoginView(CmccAutoLoginView cmccAutoLoginView) {
		this.cmccAutoLoginView = cmccAutoLoginView;
	}


	public CmccLoginView getCmccLoginView() {
		return cmccLoginView;
	}

	public void setCmccLoginView(CmccLoginView cmccLoginView) {
		this.cmccLoginView = cmccLoginView;
	}

	public FreeLoginView getFreeLoginView() {
		return freeLoginView;
	}

	public void setFreeLoginView(FreeLoginView freeLoginView) {
		this.freeLoginView = freeLoginView;
	}

	public CmccPEALoginView getCmccPEALoginView(){
		return cmccEAPLoginView;
	}

	public void setCmccEAPLoginView(CmccPEALoginView cmccEAPLoginView) {
		this.cmccEAPLoginView = cmccEAPLoginView;
	}


	public void showAlertDialog(String message) {

		// 弹出提示对话框
		Dialog dialog = Utils.createDialogWithChoice(getParent(),
				getString(R.string.tips), message, true, getString(R.string.ok),
				null, null);
		dialog.show();
	}

	public int getMenu_action() {
		return menu_action;
	}

	public void setMenu_action(int menu_action) {
		this.menu_action = menu_action;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public void sendLoading() {
		// Message 9 starts the loading indicator and message 2 ends it.
		mHandler.sendEmptyMessage(9);
	}

	public void endLoading() {
		mHandler.sendEmptyMessage(2);
	}

	public void setCmccWebLoginView(CmccWebLoginView cmccWebLoginView) {
		this.cmccWebLoginView = cmccWebLoginView;
	}

	private void check() {
		RunLogCat.e("WLANSelectorActivity", "check    ");
		MainActivity ma = (MainActivity) getParent().getParent();
		ma.chekUpdateByManul();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 0, RESULT_OK sends message 11 only on the free or a cached organisation
		// SSID. Result 2 opens the state page and result 11 runs a manual update check.
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				String connectedAp = WLANUtils.getConnectedAP(this);
				if (Constant.CMCC_FREE.equals(connectedAp)
						|| mManager.getOrgSsidCache().containsKey(connectedAp)) {
					mHandler.sendEmptyMessage(11);
				}
				break;
			case 2:
				enterStatePageToShow(null);
				break;
			case 11:
				check();
				break;
			}
		} else if (requestCode == 1) {
			// The network check is delayed 500 ms after request 1 returns.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					checkNetwork(1);

				}
			}, 500);

		}
	}

}
