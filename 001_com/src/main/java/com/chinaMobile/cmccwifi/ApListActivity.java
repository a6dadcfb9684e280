/*
 * Shows the nearby Wi-Fi networks inside a NetworkActivityGroup parent and turns a tap on a row
 * into a connect, login, status or disconnect flow. updateApList reads WifiManager scan results,
 * filterScanResults reduces them to one sorted MScanResultModule per SSID, and handleItemClick
 * chooses a path from the connection, the SSID and the StateManager state. Joining goes through
 * connectAp, connectOrShowPassword or clickCmccAuto, then setEnableNetwork, then doApConnect or
 * disconnectCurrent. pendingModule, callbackMap and the handler's delayed messages are the state
 * these steps share. Page changes go through the parent's switchPage, and the current page is
 * recorded in StateManager so onCreate can jump back to it.
 */
package com.chinamobile.cmccwifi;

import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.Formatter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmccwifi.business.DisconnectTask;
import com.chinamobile.cmccwifi.business.wifidetector.WifiCallback;
import com.chinamobile.cmccwifi.business.wifidetector.WifiCallbackRegistry;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.listener.ConfirmListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.StateManager;
import com.chinamobile.cmccwifi.utils.AppUtils;
import com.chinamobile.cmccwifi.utils.DialogFactory;
import com.chinamobile.cmccwifi.utils.ExpenseUtil;
import com.chinamobile.cmccwifi.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Every getParent() cast below assumes the group hosting this activity is a NetworkActivityGroup;
 * the wifi detector, the connecting indicator and page switching all come from that parent.
 */
public class ApListActivity extends ActivityGroup {

	public static String DISCONNECT_TIMEOUT_KEY = "ap.disconnect.timeout";

	private final String TAG = "ApListActivity";

	private LinearLayout listLayout;

	private ListView listView;

	/**
	 * scanResultList holds the raw ScanResult list from the last getScanResults call and
	 * moduleList the filtered, sorted rows. connectAp searches scanResultList, so createUI or
	 * updateApList must have filled it first.
	 */
	private List scanResultList,moduleList;

	/**
	 * True from startScan until stopScanAnimation; the top bar checks it so a tap during a scan
	 * does not start a second one.
	 */
	private boolean scanning = false;

	private ImageView refreshButton;

	private LinearLayout topbarLayout;

	WifiManager wifiManager;

	private AlarmManager alarmManager;

	boolean welcomeNext = false;
	
	/**
	 * Read from the "isConfig" intent extra in onCreate and consumed by createUI.
	 */
	boolean configMode=false;
	/**
	 * The shown code only ever sets this to false, in the open-network branches of the
	 * connect-failure and timeout dialogs.
	 */
	Boolean connectLock=false;
	

	Dialog progressDialog;

	Dialog passwordDialog;
	
	Dialog logoutDialog;

	private Dialog connectDialog;

	private boolean umengEnabled;

	StateManager stateManager;
	boolean loginPending=false;

	/**
	 * Five labels filled in createUI and indexed by calculateSignalLevel(level, 5), which returns
	 * 0 to 4. They stay null until createUI runs, so buildDetailText and showPasswordDialog depend
	 * on it having run.
	 */
	private String[] signalLevelLabels = null;

	private final int UNSET_VALUE = -1;

	private final int STATE_CONNECTING = 1;
	private final int STATE_DISCONNECTED = 2;

	/**
	 * Set to STATE_CONNECTING just before a network is enabled, to STATE_DISCONNECTED after
	 * disableNetwork, and back to UNSET_VALUE when addNetwork fails.
	 */
	int connectState = UNSET_VALUE;

	/** 提示对话框 */
	private Dialog createDialog(String title, String msg, String posBtnText,
			View.OnClickListener posListener) {
		// Like every dialog here, this one is built on getParent() rather than on this child
		// activity.
		return AppUtils.createTipDialog(
				getParent(), title, msg, posBtnText, posListener);
	}

	/** 确定和取消对话框 */
	final Dialog showConfirmDialog(String title, String msg,
			boolean cancelable, String posBtnText, String negBtnText,
			ConfirmListener listener) {
		// Only the latest confirm dialog is kept; each call overwrites the field. The dialog comes
		// back unshown, and the caller must call show().
		connectDialog = AppUtils.createConfirmDialog(
				getParent(), title, msg, cancelable, posBtnText, negBtnText,
				listener);
		return connectDialog;
	}

	long lastActionTime = 0;

	/**
	 * Keeps the first scan result for each non-empty SSID, flags it as configured, connected or
	 * preferred, and returns the modules in TreeSet order, which is MScanResultModule's own
	 * ordering. Modules that compare as equal collapse into one. Example: [CMCC at -80, CMCC at
	 * -60, "", Home] gives two rows, and the CMCC row carries -80 because the first entry wins.
	 */
	private List filterScanResults(List scanResultList) {
		// 防止出现相同SSID
		List seenSsids = new ArrayList();
		List moduleList = new ArrayList();
		// 排序
		TreeSet treeSet = new TreeSet();
		// 已配置过的AP
		List<WifiConfiguration> configuredList = wifiManager
				.getConfiguredNetworks();
		// 当前连接上的AP
		String currentSsid = NetworkUtil.getConnectedSsid(this);

		for (Iterator iterator = scanResultList.iterator(); iterator.hasNext();) {
			ScanResult scanResult = (ScanResult) iterator.next();
			// Only the first result per SSID survives, even if a later one has a stronger signal.
			// Hidden networks with an empty SSID are never listed.
			if (seenSsids.contains(scanResult.SSID) || "".equals(scanResult.SSID)) {
				continue;
			} else {
				seenSsids.add(scanResult.SSID);
			}

			// 已配置过
			boolean isConfiged = false;
			if (null != configuredList) {
				for (WifiConfiguration wificonfig : configuredList) {
					// Saved WifiConfiguration SSIDs are normally stored inside double quotes, so
					// they are unquoted before being compared with the bare scan SSID.
					String ssid = NetworkUtil.trimQuotes(wificonfig.SSID);
					if (scanResult.SSID.equals(ssid)) {
						isConfiged = true;
					}
				}
			}

			// 连接上
			boolean isConned = false;
			if (null != currentSsid && currentSsid.trim().equals(scanResult.SSID.trim())) {
				isConned = true;
			}

			// 是否是首选
			boolean isPreferred = false;
			// SSIDs are unique after the dedup above and only the connected SSID can match, so at
			// most one row per scan is marked preferred, and only when the firewall state is 0.
			if (stateManager.getState().getFirewallState()==0
					&& ("CMCC".equals(scanResult.SSID)
					|| "CMCC-EDU".equals(scanResult.SSID)
					|| ExpenseUtil.isExpenseAp(scanResult))
					&& isConned) {
				isPreferred = true;
			}
			MScanResultModule module = new MScanResultModule(-1, scanResult.SSID,
					scanResult.BSSID, scanResult.capabilities,
					scanResult.level, scanResult.frequency,
							isConfiged, isConned, isPreferred, null, 0, false, null);
			// Stores the expense check on the module; handleItemClick reads it through isExpense()
			// for connected rows that are not CMCC.
			module.setExpense(ExpenseUtil.isExpenseAp(scanResult));
			treeSet.add(module);
		}

		// Copies the sorted set into a list, which the adapter and the createUI loop access by
		// index.
		for (Iterator iterator = treeSet.iterator(); iterator.hasNext();) {
			MScanResultModule module = (MScanResultModule) iterator.next();
			moduleList.add(module);
		}
		return moduleList;
	}

	Dialog timeoutDialog = null;

	private void sendTimeoutMessage(int whatMsg) {
		Message message = handler.obtainMessage(whatMsg);
		handler.sendMessageDelayed(message, 30 * 1000);
	}

	/**
	 * Does nothing but show a toast while StateManager is busy. Otherwise four branches split the
	 * tap by whether the SSID is connected and whether it is CMCC or CMCC-EDU: not connected and
	 * other, not connected and CMCC family, connected and other, connected and CMCC family.
	 */
	private void handleItemClick(final MScanResultModule itemClickedModule) {

		Log.i(TAG, "onclickItem " + itemClickedModule.SSID);
		if (!stateManager.isIdle()) {
			Toast.makeText(getApplicationContext(), "正在处理，请稍候",
					Toast.LENGTH_SHORT).show();
		} else {
			// 连接上
			boolean isConned = NetworkUtil.isConnectedTo(this,
					itemClickedModule.SSID);

			Log.i(TAG, "isConned " + itemClickedModule.SSID + " " + isConned);

			if (!isConned && !itemClickedModule.SSID.equals("CMCC")
					&& !itemClickedModule.SSID.equals("CMCC-EDU")) {
				Log.i(TAG, "未连接上，非CMCC 即mywifi或者auto ");
				this.connectAp(itemClickedModule);

			} else if (!isConned
					&& (itemClickedModule.SSID.equals("CMCC") || itemClickedModule.SSID
							.equals("CMCC-EDU"))) {
				Log.i(TAG, "未连接上，CMCC EDU 则进行附着，并进入登陆页面 ");

				// connectCallback is removed before it is added so that repeated taps do not
				// register it twice; it stays registered only while the attach result is 2.
				int state = -1;
				NetworkActivityGroup ng = (NetworkActivityGroup) getParent();
				ng.getWifiDetector().removeStateCallback(this.connectCallback);
				ng.getWifiDetector().addStateCallback(this.connectCallback);

				if (itemClickedModule.SSID.equals("CMCC-EDU")) {
					// pendingModule must be set before resetMyWifiCallbacks, which reads
					// pendingModule.SSID. For CMCC SSIDs that call only clears earlier supplicant
					// callbacks.
					pendingModule = itemClickedModule;
					resetMyWifiCallbacks();
					state = NetworkUtil.checkCmccEdu(this,
							"CMCC-EDU");
				} else {
					pendingModule = itemClickedModule;
					resetMyWifiCallbacks();
					state = NetworkUtil
							.checkCmcc(this,
									"CMCC");
				}

				// Result 1 opens the login page at once, 2 waits for connectCallback behind a
				// 30-second message 27, and any other value detaches the callback, calls
				// handleEscape and queues the same message 8 that requestRefresh sends.
				if (state==1) {
					ng.getWifiDetector().removeStateCallback(this.connectCallback);
					updateConnectState();
					// 打开登录页面
					openLoginPage(itemClickedModule.SSID);
				}else if(2!=state){
					ng.getWifiDetector().removeStateCallback(this.connectCallback);
					ng.handleEscape(itemClickedModule.SSID);
					handler.sendEmptyMessage(8);
				}else{
					ng.showConnecting(itemClickedModule.SSID);
					handler.removeMessages(27);
					// 30秒后连接超时
					handler.sendEmptyMessageDelayed(27, 30*1000);
				}

			} else if (isConned
					&& !itemClickedModule.SSID.equals("CMCC")
					&& !itemClickedModule.SSID.equals("CMCC-EDU")) {
				// A connected CMCC-AUTO row goes to the status page. An expense AP goes to status
				// only if the firewall state is 0 and the login state is LOGIN_EXPENSE, and
				// otherwise to login. Any other network gets a detail dialog that offers to
				// disconnect.
				Log.i(TAG, "已连接上，非cmcc 非deu  即mywifi或者auto  如果是auto 则进入状态页面，  如果是mywifi 则提示是否断开 ");

				if (itemClickedModule.SSID.equals("CMCC-AUTO")) {
					stateManager.getState().setPhoneUser(false);
					openStatusPage(itemClickedModule.SSID);
				} else {
					if (itemClickedModule.isExpense()) {
						boolean isFreePreConned = stateManager.getState()
								.getFirewallState() == 0 ;
						boolean isFreePreloginForClient = stateManager.getState()
								.getLoginState() == ConstantDefine.LOGIN_EXPENSE;
						if (isFreePreloginForClient && isFreePreConned) {
							if(!stateManager.getState().getMonitor().isRunning()){
								Log.i(TAG, "异常恢复");
								stateManager.getController().recover(itemClickedModule.SSID);
							}
							openStatusPage(itemClickedModule.SSID);
						} else {
							stateManager.getState().setPhoneUser(true);
							openLoginPage(itemClickedModule.SSID);
						}
					} else {
						stateManager.getState().setPhoneUser(
								false);
						// Captured as a final local because the anonymous listener below needs the
						// SSID after this method has returned.
						final String goal = itemClickedModule.SSID;
						try{
							showConfirmDialog(
									itemClickedModule.SSID,
									buildDetailText(itemClickedModule),
									false,
									getString(R.string.disconnect),
									getString(R.string.cancel),
									new ConfirmListener() {
										@Override
										public void onPositive() {
											disconnectNetwork(goal);
										}

										@Override
										public void onNegative() {
										}
									}).show();
						}catch(Exception e){
							
						}
						
					}

				}
			} else {
					
				// The three branches above cover every other case, so here isConned is always true
				// and the SSID is CMCC or CMCC-EDU; those parts of the conditions below always
				// hold.
				boolean isCmccCmccEduConned = stateManager.getState().getFirewallState() == 0 ;
				boolean isCmccClientLogined = false;

				// Counts as a client login only when the stored login state matches the tapped
				// SSID: LOGIN_CMCC for CMCC, LOGIN_CMCC_EDU for CMCC-EDU.
				if ("CMCC".equals(itemClickedModule.SSID)) {
					isCmccClientLogined = stateManager.getState().getLoginState() == ConstantDefine.LOGIN_CMCC;
				} else if ("CMCC-EDU".equals(itemClickedModule.SSID)) {
					isCmccClientLogined = stateManager.getState().getLoginState() == ConstantDefine.LOGIN_CMCC_EDU;
				}

				// Fully logged in: the status page opens, and the monitor is restarted through
				// recover first if it has stopped.
				if (isConned 
						&& isCmccCmccEduConned
						&& isCmccClientLogined 
						&& (itemClickedModule.SSID.equals("CMCC")
						|| itemClickedModule.SSID.equals("CMCC-EDU"))) {
					if(!stateManager.getState().getMonitor().isRunning()){
						Log.i(TAG, "异常恢复");
						stateManager.getController().recover(itemClickedModule.SSID);
					}
					Log.i(TAG, "已连接上，cmcc,或者edu, 客户端登陆已登录,则进入状态页 ");
					openStatusPage(itemClickedModule.SSID);
				} else {
					int firewallState = stateManager.getState().getFirewallState();
					// The firewall state is split into buckets: -1 or 4 as notPreLogined, 1 or 2
					// as isPortalLanding, and 0 was handled as the logged-in case above when the
					// client login matches.
					boolean notPreLogined = firewallState == -1 || firewallState == 4;
					// 间接相连的时候firewall为protal ,为落地页面
					boolean isPortalLanding = firewallState == 2
							|| firewallState == 1;

					// CMCC with a client login while the firewall reports 1 or 2: the login state
					// is reset to LOGOUT_CMCC and the user is sent to log in again.
					if (isConned && isPortalLanding
							&& itemClickedModule.SSID.equals("CMCC")
							&& isCmccClientLogined) {
						Log.i(TAG, "已连接上，cmcc 客户端登陆已登录,预登陆为protal页面，则标志为客户端未登陆，则进入登陆页面");
						if ("CMCC".equals(itemClickedModule.SSID)) {
							stateManager.getState().setLoginState(
									ConstantDefine.LOGOUT_CMCC);
						} else if ("CMCC-EDU".equals(itemClickedModule.SSID)) {
							stateManager.getState().setLoginState(
									ConstantDefine.LOGOUT_CMCC_EDU);
						} 
						openLoginPage(itemClickedModule.SSID);

					} else if (isConned 
							&& notPreLogined
							&& itemClickedModule.SSID.equals("CMCC")
							&& isCmccClientLogined) {
						Log.i(TAG, "已连接上，cmcc  客户端登陆已登录,未预登陆,进入登陆页");
						if (firewallState == -1 || firewallState == 4 || firewallState == 5) {
							// getSimOperator returning 1 marks the user as a phone user; every
							// other value clears the flag before the login page opens.
							boolean loginIsPhone = AppUtils
									.getSimOperator((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)) == 1;
							if (loginIsPhone) {
								stateManager.getState()
										.setPhoneUser(true);
							} else {
								stateManager.getState()
										.setPhoneUser(false);
							}
							openLoginPage("CMCC");
						}
					} else if (isConned && itemClickedModule.SSID.equals("CMCC-EDU")
							&& isCmccClientLogined) {
						openStatusPage(itemClickedModule.SSID);
					} else if (isConned
							&& (itemClickedModule.SSID.equals("CMCC") || itemClickedModule.SSID
									.equals("CMCC-EDU"))) {
						if(itemClickedModule.SSID.equals("CMCC-EDU")){
							Log.i(TAG, "已连接上，edu, 已预登陆， 未登陆，进入登陆页面  ");
							openLoginPage(itemClickedModule.SSID);
						} else if (firewallState != -1 && firewallState != 4 && firewallState != 5) {
							if (firewallState == 0) {
								if (stateManager.getState()
										.getLoginRecords().size() != 0
										&& itemClickedModule.SSID
												.equals(AppUtils.getPreference(
														this, "login_net"))
										&& ("CMCC"
												.equals(itemClickedModule.SSID) && AppUtils
												.getPreference(this, "phone_num_cmcc")
												.length() != 0
										|| "CMCC-EDU"
												.equals(itemClickedModule.SSID) && AppUtils
												.getPreference(this, "phone_num_cmccedu")
												.length() != 0)) {
									// recoverLogin and the notification run only when the monitor
									// has stopped; the status page opens in either case.
									if(!stateManager.getState().getMonitor().isRunning()){
										Log.i(TAG, "异常恢复");
										stateManager.recoverLogin(itemClickedModule.SSID);
										stateManager
										.showNotification(
												R.string.notify_find_cmcc_and_logined,
												itemClickedModule.SSID);
									}

									Log.i(TAG,
											"进程被杀掉, 已连接上cmcc, 客户端登陆已登录,则进入状态页 ");
									openStatusPage("CMCC");
								} else {
									Toast.makeText(getApplicationContext(),
											"您已通过其他方式登录" + itemClickedModule.SSID + ",可直接上网",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Log.i(TAG, "已连接上，cmcc, 已预登陆， 未登陆，进入登陆页面  ");

								openLoginPage(itemClickedModule.SSID);
							}
						} else {
							Log.i(TAG, "已连接上，cmcc,  未登陆，进入登陆页面  ");
							boolean loginIsPhone = AppUtils
									.getSimOperator((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)) == 1;
							if (loginIsPhone) {
								stateManager.getState()
										.setPhoneUser(true);
							} else {
								stateManager.getState()
										.setPhoneUser(false);
							}
							openLoginPage("CMCC");
						}
					}
				}
			}
		}
	}

	/**
	 * Joins the given network. When the phone is on CMCC or CMCC-EDU with the monitor running, the
	 * session is ended first through disconnectCurrent, whose ReconnectCallback carries the target
	 * and password. Otherwise the connecting indicator is shown, callbacks are re-registered and
	 * doApConnect runs.
	 */
	final void setEnableNetwork(
			MScanResultModule itemClickedModule,
			final String cmcc_auto_password, final String connectingSsid) {
		Log.i(TAG, "setEnableNetWork()");
		NetworkActivityGroup ng = (NetworkActivityGroup) getParent();
		// Set before either path so that resetMyWifiCallbacks and showConnectTimeoutDialog see
		// this attempt's target.
		pendingModule = itemClickedModule;
		
		if ((NetworkUtil.isConnectedTo(this, "CMCC") || NetworkUtil.isConnectedTo(
				this, "CMCC-EDU"))&& stateManager.getState().getMonitor().isRunning() ) {
			disconnectCurrent(itemClickedModule,cmcc_auto_password);
		} else {
			ng.showConnecting(itemClickedModule.SSID);
			resetMyWifiCallbacks();
			doApConnect(itemClickedModule, cmcc_auto_password, connectingSsid);
		}
	}

	/**
	 * With no current connection, or when leaving CMCC, CMCC-EDU or an expense AP whose monitor
	 * has stopped, this connects without asking. Otherwise the user confirms a "$source to $goal"
	 * switch. On yes, a saved config for the current SSID leads only to showDisconnectingDialog;
	 * without one, setEnableNetwork runs.
	 */
	private void connectAp(final MScanResultModule itemClickedModule) {
		final String connectingSsid = NetworkUtil
				.getConnectedSsid(this);

		if (null != connectingSsid) {
			ScanResult resultInList = null;
			// resultInList stays null when the connected SSID is not in the last scan, and that
			// null is what isExpenseAp then receives.
			for (Iterator iterator = scanResultList.iterator(); iterator
					.hasNext();) {
				ScanResult scanResult = (ScanResult) iterator.next();
				if (scanResult.SSID.equals(connectingSsid)) {
					resultInList = scanResult;
					break;
				}
			}

			if (connectingSsid.equals("CMCC") 
					|| connectingSsid.equals("CMCC-EDU") 
					|| ExpenseUtil.isExpenseAp(resultInList)) {
				if(!stateManager.getState().getMonitor().isRunning()){
					stateManager.getState().setPhoneUser(false);
					
					if (itemClickedModule.SSID.equals("CMCC-AUTO")) {
						clickCmccAuto(itemClickedModule,connectingSsid);
					} else {
						connectOrShowPassword(itemClickedModule,
								connectingSsid);
					}			
					return;
				}
				
			}

			try{
				showConfirmDialog(
						itemClickedModule.SSID,
						getString(R.string.conn_tips)
								.replace("$source", connectingSsid)
								.replace("$goal", itemClickedModule.SSID), true,
						getString(R.string.yes), getString(R.string.no),
						new ConfirmListener() {
							@Override
							public void onPositive() {
								if (NetworkUtil.findConfiguration(
										wifiManager, connectingSsid) != null) {
									showDisconnectingDialog();// 显示断开对话框
								} else {
									setEnableNetwork(
											itemClickedModule, null,
											connectingSsid);
								}
							}

							@Override
							public void onNegative() {

							}
						}).show();
			}catch(Exception e){
				
			}
					
		} else {
			stateManager.getState().setPhoneUser(false);
			if ("CMCC-AUTO".equals(itemClickedModule.SSID)) {
				clickCmccAuto(itemClickedModule,connectingSsid);
			} else {
				stateManager.getState().setPhoneUser(false);
				connectOrShowPassword(itemClickedModule,
						connectingSsid);
			}
		}
	}

	/**
	 * The disconnect runs on DisconnectTask while a tip dialog with no button is shown; the dialog
	 * is kept in progressDialog.
	 */
	private void disconnectCurrent(final MScanResultModule itemClickedModule, final String cmcc_auto_password){		
		final DisconnectTask disconnectTask = 
				new DisconnectTask(new ReconnectCallback(this,
						itemClickedModule, cmcc_auto_password),stateManager,ApListActivity.this);
		
		disconnectTask.start();
		progressDialog = createDialog(getString(R.string.tips),
				getString(R.string.cmcc_disconnecting), null, null);
		try{
			progressDialog.show();
		}catch (Exception e) {
		}
	}
	
	/**
	 * A saved config is simply enabled. Otherwise an EAP config is built when the security is EAP,
	 * a username is set and a password was given (the CMCC-AUTO account path), and a plain config
	 * is built in every other case. Message 27 is cleared before each attempt so an older timer
	 * cannot fire on this one.
	 */
	private void doApConnect(final MScanResultModule itemClickedModule,
			final String cmcc_auto_password, final String connectingSsid) {
		Log.i(TAG, "doAPConnect()");
		WifiConfiguration savedConfig = NetworkUtil.findConfiguration(wifiManager,
				itemClickedModule.SSID);
		if (savedConfig != null) {
			Log.i(TAG, "config != null enableNetwork " + itemClickedModule.SSID);
			connectState = STATE_CONNECTING;
			// connectingSsid holds the SSID that was connected when the attempt began, so
			// CMCC-AUTO is marked as connecting only when it is the network being left.
			if(null!=connectingSsid&&connectingSsid.equals("CMCC-AUTO")){
				stateManager.getController().markConnecting("CMCC-AUTO");
			}

			handler.removeMessages(27);
			NetworkUtil.enableNetwork(wifiManager,
					savedConfig);
			
			// For CMCC and CMCC-EDU no timer is armed here; handleItemClick arms message 27 itself
			// when their attach result is 2.
			if(!itemClickedModule.SSID.equals("CMCC")&&!itemClickedModule.SSID.equals("CMCC-EDU")){
				// 30秒后连接超时
				handler.sendEmptyMessageDelayed(27, 30*1000);
			}
		} else {
			Log.i(TAG, "config == null");
			WifiConfiguration newConfig = null;
			if (itemClickedModule != null
					&& NetworkUtil.getSecurityType(itemClickedModule)
							.equals("EAP") && (itemClickedModule.getUsername() != null)
					&& null != cmcc_auto_password) {
				AppUtils.log("ApListActivity   ssid:"
						+ itemClickedModule.SSID + "    Security:"
						+ NetworkUtil.getSecurityType(itemClickedModule));
				newConfig = NetworkUtil.createEapConfig(
						itemClickedModule.SSID,
						itemClickedModule.getUsername(), cmcc_auto_password);
			} else {
				newConfig = 
						NetworkUtil.createConfig(itemClickedModule,
						cmcc_auto_password);
			}

			Log.i(TAG, "config=" + newConfig.toString());
			// Priority is one above the highest saved priority, so the new network outranks every
			// saved one. Example: a saved maximum of 7 gives 8.
			newConfig.priority = NetworkUtil.getMaxPriority(wifiManager,null)+1;
			int networkId = wifiManager.addNetwork(newConfig);
			if (networkId != -1) {
				connectState = STATE_CONNECTING;
				if(null!=connectingSsid&&connectingSsid.equals("CMCC-AUTO")){
					stateManager.getController().markConnecting("CMCC-AUTO");
				}

				handler.removeMessages(27);
				// enableNetwork with disableOthers true makes the system choose this network,
				// reconnect starts the association, and saveConfiguration persists the new entry.
				wifiManager.enableNetwork(networkId, true);
				wifiManager.reconnect();
				wifiManager.saveConfiguration();
				if(!itemClickedModule.SSID.equals("CMCC")&&!itemClickedModule.SSID.equals("CMCC-EDU")){
					// 30秒后连接超时
					handler.sendEmptyMessageDelayed(27, 30*1000);
				}
			} else {
				// addNetwork rejected the config: state is reset, the list refresh (8) and message
				// 31 are queued, the timer is cancelled and the indicator is hidden before the
				// error dialog appears.
				Log.i(TAG, "networkId == -1");
				connectState = UNSET_VALUE;
				Message message = handler.obtainMessage(8);
				handler.sendMessage(message);
				handler.removeMessages(27);
				handler.sendEmptyMessage(31);
				NetworkActivityGroup ng = (NetworkActivityGroup) getParent();
				ng.hideConnecting();

				// For a secured network the second button lets the user enter credentials again:
				// CMCC-AUTO goes back through clickCmccAuto, anything else through
				// connectOrShowPassword.
				if (!NetworkUtil.getSecurityType(itemClickedModule)
						.equals("Open")) {			
					try{
						showConfirmDialog(
								itemClickedModule.SSID,
								ApListActivity.this
										.getString(R.string.timeout_connect),
								true, getString(R.string.ok),
								getString(R.string.reset_password),
								new ConfirmListener() {

									@Override
									public void onPositive() {
									}

									@Override
									public void onNegative() {
										if (itemClickedModule != null
												&& "CMCC-AUTO".equals(itemClickedModule.SSID)) {
											clickCmccAuto(
													itemClickedModule,
													connectingSsid);
										} else {
											connectOrShowPassword(
													itemClickedModule, null);
										}
									}
								}).show();
					}catch(Exception e){
						
					}	
				} else {
					synchronized (connectLock) {
						connectLock = false;
					}
					
					try{
						showConfirmDialog(
								itemClickedModule.SSID,
								getString(R.string.timeout_connect),
								true, getString(R.string.ok), null, null)
								.show();				
					}catch(Exception e){
						
					}	
				}
			}
		}
	}

	/**
	 * With a null argument every stored supplicant callback is removed; otherwise only the one
	 * under "" + ssid. resetMyWifiCallbacks stores callbacks under "" + BSSID, so the argument
	 * must be that BSSID string to match.
	 */
	void removeMyWifiCallback(String ssid) {
		myWifiSsid = null;
		Log.i(TAG, "removeMyWifiCallback() 移除mywifi监听");
		NetworkActivityGroup ng = ((NetworkActivityGroup) getParent());
		ng.getWifiDetector().removeStateCallback(myWifiCallback);

		if (ssid != null) {
			String key = "" + ssid;
			WifiCallback callback = (WifiCallback) callbackMap
					.get(key);
			ng.getWifiDetector().removeSupplicantCallback(callback);
			callbackMap.remove(key);
		} else {
			for (Iterator itr = callbackMap.keySet().iterator(); itr
					.hasNext();) {
				String key = (String) itr.next();
				ng.getWifiDetector().removeSupplicantCallback(
						(WifiCallback) callbackMap.get(key));
			}
			callbackMap.clear();
		}
	}

	String myWifiSsid = null;

	/**
	 * Maps "" + BSSID to the supplicant callback registered on the parent's wifi detector, so each
	 * callback can be unregistered later.
	 */
	HashMap callbackMap = new HashMap();

	/**
	 * Link speed and IP come from the current connection rather than from the module, so the text
	 * describes the connected network; handleItemClick uses it only for a connected row. Security
	 * is the text inside the first bracket pair, so "[WPA2-PSK-CCMP][ESS]" becomes
	 * "WPA2-PSK-CCMP", and an empty result shows the open label.
	 */
	private String buildDetailText(MScanResultModule module) {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int speed = wifiInfo.getLinkSpeed();
		int ipAddress = wifiInfo.getIpAddress();

		String capabilities = module.capabilities;
		if (capabilities.indexOf("[") != -1 && capabilities.indexOf("]") != -1) {
			capabilities = capabilities.substring(capabilities.indexOf("[") + 1,
					capabilities.indexOf("]"));
		}

		if (null == capabilities || capabilities.trim().length() <= 0) {
			capabilities = getString(R.string.wifi_security_open);
		}

		// formatIpAddress turns the int from WifiInfo into dotted form.
		String ip = Formatter.formatIpAddress(ipAddress);

		return getString(R.string.ssid_detail)
				.replace("$speed", String.valueOf(speed))
				.replace(
						"$strength",
						signalLevelLabels[WifiManager.calculateSignalLevel(
								module.level, 5)])
				.replace("$security", capabilities).replace("$ip_address", ip);
	}

	/**
	 * With neither the "is_config_cmcc_auto" flag nor a system config, the first tap opens the
	 * intro page and clears the first-tap flag, and later taps show the account dialog. With a
	 * stored account and password but no system config, it connects with those. A system config is
	 * reused with a null password. Any other mix, such as the flag set with a blank stored
	 * account, does nothing.
	 */
	final void clickCmccAuto(MScanResultModule itemClickedModule,
			String connectSSID) {

		Log.i(TAG, "clickCmccAuto()");
		String acc = AppUtils.getPreferenceOrDefault(
				this, "CMCC_AUTO_USERNAME", null);
		String pass = AppUtils.getPreferenceOrDefault(
				this, "CMCC_AUTO_PASS", null);
		WifiConfiguration conf = NetworkUtil.findConfiguration(
				wifiManager, "CMCC-AUTO");
		boolean isConfiged = AppUtils.getBooleanPreference(this,
				"is_config_cmcc_auto", false);

		if (!isConfiged && conf == null) {
			boolean first = AppUtils
					.getBooleanPreference(this,
							"is_first_click_cmcc_auto", true);

			if (first) {
				Log.i(TAG, "第一次点击cmcc-auto热点");
				AppUtils.putBooleanPreference(this,
						"is_first_click_cmcc_auto", false);
				((NetworkActivityGroup) getParent())
						.switchPage("intro", false,
								itemClickedModule.SSID);

			} else {
				Log.i(TAG, "cmcc-auto 系统未配置账号信息");
				showCmccAutoDialog(itemClickedModule);
			}
		} else if (acc != null && pass != null && isConfiged && conf == null) {
			Log.i(TAG, "cmcc-auto  系统未配置账号信息（系统配置后删除）");
			itemClickedModule.setUsername(acc);
			setEnableNetwork(itemClickedModule,
					pass, connectSSID);
		} else if (conf != null) {
			Log.i(TAG, "  cmcc-auto  系统已配置账号信息");
			setEnableNetwork(itemClickedModule,
					null, connectSSID);
		}

	}

	/**
	 * 用于将用户转换到登录页面
	 */
	void openLoginPage(final String ssid) {
		stateManager.getState().setCurrentPage(ConstantDefine.PAGE_LOGIN);
		handler.post(new Runnable() {
			public void run() {
				((NetworkActivityGroup) getParent())
						.switchPage("login", false, ssid);
			}
		});
	}

	/**
	 * Removes any saved config with this SSID as soon as the dialog opens, so cancelling leaves
	 * the network unsaved. OK passes the typed text, even an empty one, to setEnableNetwork, and
	 * doApConnect then builds a fresh config because none is saved.
	 */
	private void showPasswordDialog(final MScanResultModule itemclick) {
		passwordDialog = new Dialog(getParent(),R.style.FullHeightDialog
			);
		View content = null;
		final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(AppUtils.useNewDialogLayout()){
			content = factory.inflate(R.layout.ap_input_pass4, null);
		}else{
			content = factory.inflate(R.layout.ap_input_pass, null);
		}
		
		final EditText password = (EditText) content
				.findViewById(R.id.t_pass);
		Button positivBtn = (Button) content.findViewById(R.id.button1);
		Button negativeBtn = (Button) content.findViewById(R.id.button2);
		TextView title=( TextView ) content.findViewById(R.id.alert_title);
		title.setText(itemclick.SSID);
		TextView signallevels=( TextView ) content.findViewById(R.id.signallevel);	
		signallevels.setText(this.getText(R.string.wifi_signal).toString()+
		signalLevelLabels[WifiManager.calculateSignalLevel(itemclick.level, 5)]);
		TextView wifise=( TextView ) content.findViewById(R.id.wifi_se);
		wifise.setText(this.getText(R.string.security2).toString()+
		NetworkUtil.getSecurityType(itemclick));
		
		final WifiConfiguration savedConfig = NetworkUtil.findConfiguration(wifiManager,
				itemclick.SSID);

		View.OnClickListener clickListener = null;
		// 弹出对话框 ,同时去除已经配置的同名WIFI信息（如果存在）
		if (savedConfig != null) {
			wifiManager.removeNetwork(savedConfig.networkId);
		}		
		
		final CheckBox showpass=( CheckBox ) content.findViewById(R.id.ds_pass);
		showpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
				 if(ischecked){
					 password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//如果选中，显示密码
				 }else{
					 password.setTransformationMethod(PasswordTransformationMethod.getInstance());//否则隐藏密码

				 }
			 }
		});
		
		clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String mypass=password.getText().toString();

							setEnableNetwork(itemclick, mypass, null);
							passwordDialog.dismiss();
						}
					};
		
		positivBtn.setOnClickListener(clickListener);

		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordDialog.dismiss();
			}
		});

		passwordDialog.setContentView(content);
		try{
		passwordDialog.show();
		}catch(Exception e){
			
		}
	}

	/**
	 * Unlike openLoginPage, this switches pages immediately instead of posting to the handler.
	 */
	void openStatusPage(final String ssid) {
		stateManager.getState().setCurrentPage(ConstantDefine.PAGE_STATUS);
		((NetworkActivityGroup) getParent()).switchPage("conn",
				false, ssid);

	}

	/** 创建界面 */
	private void createUI() {
		Log.i(TAG, "createUI()");
		setContentView(R.layout.ap_list);
		listLayout = (LinearLayout) this.findViewById(R.id.listViewLayout);
		listView = (ListView) this.findViewById(R.id.listView);
		
		listView.setSelector(android.R.color.transparent);

		refreshButton = (ImageView) this.findViewById(R.id.btn_topbar);
		topbarLayout = (LinearLayout) this
				.findViewById(R.id.linear_topbar);

		signalLevelLabels = new String[] { getText(R.string.wifi_signal_0).toString(),
				getText(R.string.wifi_signal_1).toString(), getText(R.string.wifi_signal_2).toString(),
				getText(R.string.wifi_signal_3).toString(), getText(R.string.wifi_signal_4).toString() };

		topbarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!scanning) {
					startScan();
				}
			}

		});
		
		this.requestRefresh();

		// Config mode runs once: it stops at the first CMCC-AUTO row and resets configMode, so a
		// later createUI does not repeat it.
		if(configMode){
			// Config mode reads the cached scan results at once rather than waiting for a new
			// scan.
			scanResultList = wifiManager.getScanResults();
			if (scanResultList != null && scanResultList.size() > 0) {

				moduleList = filterScanResults(scanResultList);
				for (int i = 0; i < moduleList.size(); i++) {
					if (((MScanResultModule) moduleList.get(i)).SSID.equals("CMCC-AUTO")) {
						autoModule=(MScanResultModule) moduleList.get(i);
						configMode=false;
						
						if (NetworkUtil.findConfiguration(wifiManager,
								"CMCC-AUTO") != null) {
							setEnableNetwork(autoModule,null,null);
						} else {
							showCmccAutoDialog(autoModule);
						}
	
						break;
					}
				}
			}
		}
	}

	/**
	 * Only createUI's config mode sets this; updateApList merely logs when it is still null.
	 */
	MScanResultModule autoModule = null;

	/**
	 * Prefills the account and password from the stored CMCC_AUTO preferences and hides the
	 * signal, security and tip rows. OK puts the account on the module as its username and passes
	 * the password, so doApConnect builds an EAP config when no saved config exists.
	 */
	final void showCmccAutoDialog(final MScanResultModule itemclick) {
		passwordDialog = new Dialog(getParent(),R.style.FullHeightDialog);
		View content =null;
		
		if(AppUtils.useNewDialogLayout()){
			content = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ap_input_pass4, null);
		}else{
			content = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ap_input_pass, null);
		}
		
		final EditText account = (EditText) content
				.findViewById(R.id.t_id);
		final EditText password = (EditText) content
				.findViewById(R.id.t_pass);
		Button positivBtn = (Button) content.findViewById(R.id.button1);
		Button negativeBtn = (Button) content.findViewById(R.id.button2);
		positivBtn.setText(this.getString(R.string.ok));
		TextView title=( TextView ) content.findViewById(R.id.alert_title);
	
		title.setText(getText(R.string.wlan_auto_authen).toString());
		TextView forgetpahssword=( TextView ) content.findViewById(R.id.password_retrieve);
		password.setHint(R.string.wlan_pwd);
		account.setText(AppUtils.getPreferenceOrDefault(
				this, "CMCC_AUTO_USERNAME", ""));
		password.setText(AppUtils.getPreferenceOrDefault(
				this, "CMCC_AUTO_PASS", ""));
		forgetpahssword.setVisibility(View.VISIBLE);
		forgetpahssword.setText(Html.fromHtml(getString(R.string.password_retrieve)));
		TextView cmcctips=( TextView ) content.findViewById(R.id.conn_wifi);
		cmcctips.setVisibility(View.GONE);
		TextView signallevels=( TextView ) content.findViewById(R.id.signallevel);
		signallevels.setVisibility(View.GONE);
		TextView wifise=( TextView ) content.findViewById(R.id.wifi_se);
		wifise.setVisibility(View.GONE);
		TextView cmcc_auto_tips=( TextView ) content.findViewById(R.id.cmcc_auto_tips);
		cmcc_auto_tips.setVisibility(View.GONE);	
		
		
		forgetpahssword.setOnClickListener(new PasswordRetrieveListener(this, account));
		
		account.setVisibility(View.VISIBLE);

		
		final CheckBox showpass=( CheckBox ) content.findViewById(R.id.ds_pass);
		showpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
				 if(ischecked){
					 password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//如果选中，显示密码
				 }else{
					 password.setTransformationMethod(PasswordTransformationMethod.getInstance());//否则隐藏密码

				 }
			 }
		});
		
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String acc = account.getText().toString();
				String pass = password.getText().toString();
				itemclick.setUsername(acc);
				setEnableNetwork(itemclick, pass, null);
				passwordDialog.dismiss();
			}
		};
		
		positivBtn.setOnClickListener(clickListener);

		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				passwordDialog.dismiss();
			}
		});

		passwordDialog.setContentView(content);
		try{
			passwordDialog.show();		
		}catch(Exception e){
			
		}
	}

	/**
	 * 更新可用无线网络列表
	 */
	final void updateApList() {

		int airplaneMode = Settings.System.getInt(this.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);

		if (airplaneMode == 1) {
			listView.setAdapter(null);

		} else {

			if (autoModule == null) {
				Log.i("mywifi", "itemClickscanResult=null");
			}

			scanResultList = wifiManager.getScanResults();
			if (scanResultList != null && scanResultList.size() > 0) {
				listLayout.setVisibility(View.VISIBLE);

				moduleList = filterScanResults(scanResultList);

				final ApListAdapter adapter = new ApListAdapter(this,stateManager);
				adapter.setData(moduleList);	
				listView.setSelector(R.drawable.list_selector);		
				listView.setAdapter(adapter);
				
				listView.setVerticalFadingEdgeEnabled(false);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MScanResultModule itemClickedModule = (MScanResultModule) adapter
								.getItem(position);

						handleItemClick(itemClickedModule);
					}
				});
			} else {
				listView.setAdapter(null);
			}
		}
	}

	/** 开始扫描 */
	final void startScan() {
		scanning = true;
		boolean result = wifiManager.startScan();
		if (result) {
			refreshButton.setImageResource(R.drawable.ico_refresh_on);
			
			Animation anim = AnimationUtils.loadAnimation(ApListActivity.this,
					R.anim.roate);
			anim.setInterpolator(new LinearInterpolator());
			refreshButton.setAnimation(anim);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopScanAnimation();
				}
			}, 30 * 1000);
		} else {
			scanning = false;
			// 扫描启动失败，2秒后重试
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (scanning == false) {
						startScan();
					}
				}
			}, 2 * 1000);
		}
	}

	/**
	 * Registered on the detector only for targets that are not CMCC, through resetMyWifiCallbacks.
	 */
	private WifiCallbackRegistry myWifiCallback = new MyWifiStateCallback(this);
	
	/**
	 * pendingModule must be non-null. Existing supplicant callbacks and the state callback are
	 * removed only if the map is non-empty. A new supplicant callback is then registered for
	 * targets other than CMCC, keyed "" + BSSID; for example, a null BSSID gives the key "null".
	 */
	private void resetMyWifiCallbacks() {
		Log.i(TAG, "clearOldMyWIFICallbackRegistNewMyWIFICallback");
		if (callbackMap.size() != 0) {
			Log.i(TAG, "listmywifisupplicat size=" + callbackMap.size());
			for (Iterator itr = callbackMap.keySet().iterator(); itr
					.hasNext();) {
				String key = (String) itr.next();
				((NetworkActivityGroup) getParent())
						.getWifiDetector().removeSupplicantCallback(
								(WifiCallback) callbackMap.get(key));
			}

			callbackMap.clear();
			((NetworkActivityGroup) getParent())
					.getWifiDetector().removeStateCallback(myWifiCallback);

		}

		if (!"CMCC".equals(pendingModule.SSID) && !"CMCC-EDU".equals(pendingModule.SSID)) {
			MyWifiSupplicantCallback supplicantCallback = new MyWifiSupplicantCallback(this);
			callbackMap.put("" + pendingModule.BSSID, supplicantCallback);

			NetworkActivityGroup ng = (NetworkActivityGroup) getParent();
			ng.getWifiDetector().addSupplicantCallback(supplicantCallback);
			ng.getWifiDetector().addStateCallback(myWifiCallback);
		}
	}

	/**
	 * The target of the current connect attempt, read by showConnectTimeoutDialog and
	 * resetMyWifiCallbacks.
	 */
	MScanResultModule pendingModule = null;

	/**
	 * Runs DisconnectTask with DisconnectCallback and shows a tip dialog with no button, kept in
	 * progressDialog.
	 */
	private void showDisconnectingDialog() {
		
		final DisconnectTask disconnectTask = 
				new DisconnectTask(new DisconnectCallback(this),stateManager,ApListActivity.this);
		disconnectTask.start();
		progressDialog = createDialog(getString(R.string.tips),
				getString(R.string.cmcc_disconnecting), null, null);
		try{
			progressDialog.show();
		}catch (Exception e) {
		}
	}

	/**
	 * Shows nothing when pendingModule is null. For a secured target, "reset password" clears the
	 * username and calls connectOrShowPassword; that asks again only when no saved config exists
	 * and otherwise retries the saved one. Open targets get an OK-only dialog.
	 */
	final void showConnectTimeoutDialog() {
		try{
		if (pendingModule != null) {
			if (!NetworkUtil.getSecurityType(pendingModule)
					.equals("Open")) {
				timeoutDialog = showConfirmDialog(
						pendingModule.SSID,
						ApListActivity.this
								.getString(R.string.timeout_connect),
						true, getString(R.string.ok),
						getString(R.string.reset_password),
						new ConfirmListener() {
							public void onNegative() {
								pendingModule
										.setUsername(null);
								connectOrShowPassword(pendingModule,null);

							}

							public void onPositive() {

							}
						});

				timeoutDialog.show();
			} else {
				synchronized(connectLock){
					connectLock=false;
				}
				
				timeoutDialog = showConfirmDialog(
						pendingModule.SSID,
						getString(R.string.timeout_connect),
						true, getString(R.string.ok), null, null);
				timeoutDialog.show();
			}

		}
		}catch(Exception e){
			
		}
	}

	
	/**
	 * 设置连接Wifi的信息
	 */
	final void updateConnectState() {
		int netType = AppUtils
				.getSimOperator((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));// 移动网络
		boolean netState = netType == 1;

		if (netState) {
			stateManager.getState().setPhoneUser(true);
		} else if (netType == 0) {
			stateManager.getState().setPhoneUser(false);
		} else {
			if (stateManager.getState().getFirewallState() == 3) {
				stateManager.getState().setPhoneUser(true);
			} else {
				stateManager.getState().setPhoneUser(false);
			}
		}
	}

	/**
	 * Asynchronous: the list is rebuilt when ApHandler processes message 8.
	 */
	public void requestRefresh() {
		handler.sendEmptyMessage(8);
	}

	/**
	 * Reads the welcome, config and net_type extras and removes three extras from the intent.
	 * getString returns null when "net_type" is absent, and that null is what the page jump then
	 * receives.
	 */
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {		
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		welcomeNext = getIntent().getBooleanExtra("isWelcomeNext", false);
		configMode=getIntent().getBooleanExtra("isConfig", false);
		getIntent().removeExtra("isConfig");
		getIntent().removeExtra("isChangeNetwork");
		getIntent().removeExtra("cmcc_auto_conn");
		String netType = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			netType = extras.getString("net_type");
		}

		stateManager = ((CMCCApplication) getApplication())
				.getStateManager();
		
		int currentPage = stateManager.getState().getCurrentPage();
		Log.i(TAG, "currentPage="+currentPage);
		// When the saved page is login or status, the app jumps there and skips createUI. The
		// list views then stay unset in this instance.
		if(currentPage==ConstantDefine.PAGE_LOGIN){
			openLoginPage(netType);
		}else if(currentPage==ConstantDefine.PAGE_STATUS){
			openStatusPage(netType);
		}else{
			// Only this branch builds the list screen; the current tab is set to the AP list
			// whichever branch runs.
			stateManager.getState().setCurrentPage(ConstantDefine.PAGE_AP_LIST);
			createUI();		
		}
		
		stateManager
				.getState().setCurrentTab(ConstantDefine.TAB_AP_LIST);
	}

	/**
	 * Queues message 32 on the same handler.
	 */
	public void requestUpdateApList() {
		handler.sendEmptyMessage(32);
	}

	/**
	 * 断开当前连接的wifi
	 */
	public boolean disconnectNetwork(String ssid) {
		WifiConfiguration config = NetworkUtil.findConfiguration(wifiManager, ssid);

		if (config != null) {

			boolean hasConned = NetworkUtil.isConnectedTo(this,
					NetworkUtil.trimQuotes(config.SSID));

			if (hasConned) {
				if ("CMCC".equals(ssid) 
						|| "CMCC-EDU".equals(ssid) 
						|| stateManager.getState().isExpenseLogin()) {
					showDisconnectingDialog();
				} else {
					if (config.networkId != -1) {
						handler.sendEmptyMessage(31);
						connectState = STATE_DISCONNECTED;
						wifiManager.disableNetwork(config.networkId);
						NetworkActivityGroup ng = (NetworkActivityGroup) getParent();
						ng.hideConnecting();
					}
				}
			}
		}
		return false;
	}

	/**
	 * ApHandler receives this activity and processes the numbered messages sent throughout this
	 * class: 8, 27, 31 and 32.
	 */
	Handler handler = new ApHandler(
			this);

	/**
	 * 未保存配置且非开放网络时弹出密码框，否则直接连接
	 */
	public void connectOrShowPassword(MScanResultModule scanResultModule,
			String cmcc_auto_password) {
		if (NetworkUtil.findConfiguration(wifiManager,
				scanResultModule.SSID) == null
				&& !NetworkUtil.getSecurityType(scanResultModule)
						.equals("Open")) {
			showPasswordDialog(scanResultModule);
			return;
		} else {
			setEnableNetwork(scanResultModule,
					null, cmcc_auto_password);
		}
	}

	/**
	 * Does nothing unless a scan is marked as running, so the delayed 30-second call from
	 * startScan has no effect after an earlier stop.
	 */
	public void stopScanAnimation() {
		if (scanning) {
			scanning = false;
			topbarLayout.setEnabled(true);
			refreshButton.setImageResource(R.drawable.ico_refresh);
			refreshButton.clearAnimation();
		}
	}

	/**
	 * Hides the connecting indicator first. Confirming dismisses the dialog and starts the same
	 * disconnect flow as showDisconnectingDialog; cancelling only dismisses it.
	 */
	public void showLogoutDialog() {
			NetworkActivityGroup activityGroup = (NetworkActivityGroup) getParent();
			activityGroup.hideConnecting();

			try{
			logoutDialog = DialogFactory.createLogoutDialog(
					getParent(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							logoutDialog.dismiss();

							showDisconnectingDialog();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							logoutDialog.dismiss();
						}
					}, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							logoutDialog.dismiss();
						}
					});
			logoutDialog.show();
			}catch(Exception e){
				
			}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (stateManager.handleKeyDown(keyCode, event)) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		NetworkActivityGroup activityGroup=((NetworkActivityGroup) getParent());
		activityGroup.getWifiDetector().removeStateCallback(myWifiCallback);
		activityGroup.getWifiDetector().removeStateCallback(connectCallback);
	}

	/**
	 * Added only in handleItemClick's CMCC attach path and removed once the attach result is known
	 * or in onDestroy.
	 */
	WifiCallbackRegistry connectCallback = new ConnectStateCallback(this);

	@Override
	protected void onPause() {
		// umengEnabled is read in onResume, so pause reporting follows the setting seen at the
		// last resume.
		super.onPause();
		if (umengEnabled) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		// Rereads the "use_umeng" preference on each resume, marks the AP list tab as current, and
		// queues a list refresh while also refreshing the parent group.
		super.onResume();
			umengEnabled = "1".equals(AppUtils.getPreference(this,
				"use_umeng"));
		if (umengEnabled) {
			MobclickAgent.onResume(this);
		}

		stateManager.getState().setCurrentTab(ConstantDefine.TAB_AP_LIST);
		
		requestRefresh();
		((NetworkActivityGroup)getParent()).refresh();
	

	}
}
