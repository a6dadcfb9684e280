/*
 * Drives the login form for the home web-portal Wi-Fi network and for roaming networks. It binds
 * widgets from an inflated layout, switches between a static-password mode and a dynamic-password
 * mode, and fills and saves the phone number and password separately for each network kind.
 * updateView is the entry point when the selected scan result changes: it picks the home or
 * roaming layout and restores values from in-memory caches or from the manager's preferences.
 * Edits flow back through focus-loss and click listeners, which write keys such as
 * encrypted_password_cmccweb through CMCCApplication.updatePerferce. Password requests and
 * retrievals run CMCCManager calls on plain background threads and post their dialogs back through
 * mHandler.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NetworkUtil;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.NetworkManager;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;

/**
 * Implements OnGestureListener so the two GestureDetectors built in initView can use this object.
 * Its callbacks make the detectors report scrolls and flings as handled, and plain downs and
 * single-tap-ups as not handled.
 */
public class CmccWebLoginView extends View implements GestureDetector.OnGestureListener {
	private static final String TAG = CmccWebLoginView.class.getSimpleName();
	private Button login;
	private EditText phoneNum;
	private EditText password;
	private CheckBox remeberPwd;
	private CheckBox autoLogin;
	private TextView autoText;
	private TextView retrievePassword;
	private TextView dynamicPassword;
	private TextView textPasswordMode;
	private TextView register;
	private LinearLayout bottomLayout;
	private LinearLayout checkboxLayout;
	private Button phone_clear, password_clear;
	private Activity mActivity;
	private Dialog progressDialog;
	private MScanResultModule curScanResult;
	/**
	 * Last home-network phone number, taken from the field on focus loss or from the stored
	 * account. updateView prefers it over the saved preference whenever it is not null.
	 */
	private String cmccweb_phonenum;
	private String cmccweb_password;
	/**
	 * Copy of the manager's last dynamic-password request time, in epoch milliseconds; 0 means
	 * none has been recorded.
	 */
	private long lastDynamicPasswordTime = 0;
	/**
	 * Dynamic password typed on the home network. It is kept only in memory, restored by
	 * updateView in dynamic mode, and reset to null when switching to static mode.
	 */
	private String cmccweb_dynamic_password;
	private SmsReceiver mSmsReceiver;
	private TextView roam_expenses;
	private LinearLayout roamExpensesLayout;
	private Handler mHandler = new Handler();
	private CMCCManager mManager;
	/**
	 * Name of the field that last gained focus: PHONE_NUM, PASSWORD or DONE. It is only ever
	 * assigned these constants, so the == comparisons in updateView and in the text watchers match
	 * by reference.
	 */
	private String focusEdit = DONE;
	static final String PHONE_NUM = "phoneNum";
	static final String PASSWORD = "password";
	static final String DONE = "done";

	/**
	 * Either MODE_STATIC_PWD or MODE_RANDOM_PWD. It decides which links are shown and whether the
	 * password field is masked and persisted.
	 */
	private int cmccwebloginMode = ConstantDefine.MODE_STATIC_PWD;
	/**
	 * Remember-password choices are kept separately for the home network and for roaming.
	 * updateView recomputes the roaming one from whether both roaming credentials are stored.
	 */
	private boolean isRemeberPwdWeb = true;
	private boolean isRemeberPwdRoam = true;
	/**
	 * Set when the user toggles auto-login on the home network. While it is false, updateView
	 * falls back to the stored auto_login_cmccweb preference.
	 */
	private boolean isAutoLoginWeb = false;
	private GestureDetector passGestureScanner;
	private GestureDetector phoneGestureScanner;
	private Account account;

	/**
	 * The activity must be a WLANSelectorActivity whose application is a CMCCApplication, or the
	 * casts throw. mManager is set before initView because the listeners and updateView read it.
	 */
	public CmccWebLoginView(Activity context, View view) {
		super(context);
		mActivity = context;
		mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity)
				.getApplication()).getCMCCManager();
		initView(view);
	}

	public int getCurrentMode() {
		return cmccwebloginMode;
	}

	/**
	 * Stores the mode and reconfigures the form for it. In dynamic mode the password field is
	 * emptied and shown unmasked, and the remember/auto-login row becomes INVISIBLE so the layout
	 * keeps its space. In static mode the field is masked again and refilled: from the saved
	 * encrypted_password_cmccweb when a home phone number is saved, otherwise from the stored
	 * account at index 2, which also fills the phone field.
	 */
	public void switchUIForCMCCWeb(int Mode) {
		cmccwebloginMode = Mode;
		if (Mode == ConstantDefine.MODE_RANDOM_PWD) {
			textPasswordMode.setText(R.string.static_pwd_back);
			dynamicPassword.setVisibility(View.VISIBLE);
			retrievePassword.setVisibility(View.GONE);
			checkboxLayout.setVisibility(View.INVISIBLE);// 动态密码模式下第二第三个按钮不可见
			password.setHint(R.string.tip_pwd_ramdon);
			password.setText("");

			password
					.setTransformationMethod(SingleLineTransformationMethod
							.getInstance());

		} else {
			password.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			textPasswordMode.setText(R.string.dynamic_password2);
			dynamicPassword.setVisibility(View.GONE);
			retrievePassword.setVisibility(View.VISIBLE);
			checkboxLayout.setVisibility(View.VISIBLE);
			password.setHint(R.string.tip_pwd);

			// An empty saved home phone number is treated as no saved credentials, so the account
			// store is consulted instead.
			if (TextUtils.isEmpty(mManager.getMperferce().encrypted_phone_num_cmccweb)) {
			     account = AccountHelper.getInstance(mActivity).getAccount(2);
				if (account != null) {
					cmccweb_phonenum = account.getName();
					cmccweb_password = account.getPwd();
					if (cmccweb_phonenum != null) {
						phoneNum.setText(cmccweb_phonenum);
					}
					if (cmccweb_password != null) {
						password.setText(cmccweb_password);
					}
				}
			} else {
				cmccweb_password = mManager.getMperferce().encrypted_password_cmccweb;
				if (cmccweb_password != null) {
					password.setText(cmccweb_password);
				}
			}
			// Leaving dynamic mode drops the typed one-time password, so updateView will not put
			// it back.
			cmccweb_dynamic_password = null;
		}

	}

	/**
	 * Validates the phone field and throttles requests before calling requestPassword. Example: if
	 * the last successful request was recorded 45,000 ms ago, 45,000 < 60,000 and only a toast
	 * appears. At 60,000 ms or more, or when the stored time is 0, the request goes out.
	 */
	private void preformDynamicPassword() {
		cmccweb_phonenum = phoneNum.getText().toString();
		// An empty field shows a dialog and moves focus to the field instead of requesting.
		if (cmccweb_phonenum == null || cmccweb_phonenum.length() == 0) {
			Utils.createDialogWithChoice(
					((WLANSelectorActivity) mActivity).getParent(),
					mActivity.getString(R.string.tips),
					mActivity.getString(R.string.alert_phone_empty), true,
					mActivity.getString(R.string.ok), null, null).show();
			phoneNum.requestFocus();
		} else {
			cmccweb_phonenum = cmccweb_phonenum.trim();

			// The throttle reads the time from the manager's shared state. requestPassword updates
			// that time only on success, so failed attempts do not start the one-minute wait.
			lastDynamicPasswordTime = mManager.getCmccState()
					.getLastDynamicPasswordTime();
			if (lastDynamicPasswordTime != 0
					&& (System.currentTimeMillis() - lastDynamicPasswordTime < 60 * 1000)) {
				// 两次请求动态密码的时间间隔小于1分钟
				ToastUtil.showLongTip(mActivity, mActivity
						.getString(R.string.can_not_get_dynamic_password));
			} else {
				requestPassword(cmccweb_phonenum);
			}
		}
	}

	/**
	 * Requests a dynamic password for phone only while the device is connected to the home portal
	 * SSID; otherwise a disconnection dialog is shown. The blocking manager call runs on a new
	 * thread, and every UI step is posted through mHandler, which belongs to the thread that built
	 * this view.
	 */
	private void requestPassword(final String phone) {
		if (Utils.isCMCCConnected(mActivity, "CMCC-WEB")) {

			mManager.mobclickAgentOnEvent(mActivity, "getDynamicPassword", null);

			progressDialog = Utils
					.createProgressDialog(((WLANSelectorActivity) mActivity)
							.getParent(), mActivity
							.getString(R.string.reacquired_password_title),
							mActivity
									.getString(R.string.request_dynamic_password),
							null, null);
			progressDialog.show();
			Thread thread = new Thread() {
				@Override
				public void run() {
					// getPassword result: 1 means sent, 0 is logged as already logged in, and
					// anything else is a failure whose details come from getCmccresObj.
					int requestPwdState = mManager.getPassword(phone);
					if (requestPwdState == 1) {
						// Recording the time and SSID here arms the one-minute throttle in
						// preformDynamicPassword.
						mManager.getCmccState().setLastDynamicPasswordTime(
								System.currentTimeMillis());
						mManager.getCmccState().setLastObtainPasswrodSsid(
								"CMCC-WEB", "Open");
						RunLogCat.i(TAG, "get password success");
						Utils.writeLog("requestPassword  get password success");
						mHandler.post(new Runnable() {
							public void run() {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// When the requested number equals the stored own number, a plain
								// success text is shown. Otherwise the $phoneNumber placeholder in
								// the second text is replaced with the number the password went
								// to.
								String myPhoneNumber = mManager.getMperferce().my_phone_number;
								if (myPhoneNumber != null && phone != null
										&& myPhoneNumber.equals(phone)) {
									Utils.createDialogWithChoice(
											((WLANSelectorActivity) mActivity)
													.getParent(),
											mActivity
													.getString(R.string.reacquired_password_title),
											mActivity
													.getString(R.string.success_get_password),
											false,
											mActivity.getString(R.string.ok),
											null, null).show();
								} else {
									Utils.createDialogWithChoice(
											((WLANSelectorActivity) mActivity)
													.getParent(),
											mActivity
													.getString(R.string.reacquired_password_title),
											mActivity
													.getString(
															R.string.success_get_password2)
													.replace("$phoneNumber",
															phone), false,
											mActivity.getString(R.string.ok),
											null, null).show();
								}
							}
						});
					} else if (requestPwdState == 0) {
						Utils.writeLog("requestPassword  Already loginned");
						mHandler.post(new Runnable() {
							public void run() {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Utils.createDialogWithChoice(
										((WLANSelectorActivity) mActivity)
												.getParent(),
										mActivity
												.getString(R.string.reacquired_password_title),
										mActivity
												.getString(R.string.connectAlready),
										true,
										mActivity.getString(R.string.ok),
										null, null).show();
							}
						});

					} else {
						RunLogCat.i(TAG, "get password failed");
						Utils.writeLog("requestPassword  get password failed");
						mHandler.post(new Runnable() {
							public void run() {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								PortalResponseObj obj = mManager
										.getCmccresObj();
								// Message choice: a mapped resource when getPwdErrorMessage
								// returns anything other than -1, else the portal's own message,
								// else a generic text.
								int resId = ErrorMessagesModule
										.getPwdErrorMessage(obj);
								String eMsg = resId != -1 ? mActivity
										.getString(resId) : (obj.getMsg() != null) ? obj
										.getMsg()
										: mActivity
												.getString(R.string.error_password999);
								// The failure is logged and uploaded with the portal response and
								// a formatted timestamp before any dialog is shown.
								ErrorLogModule errorLog = new ErrorLogModule(
										obj, eMsg, "APPLYPWD", Utils
												.formatTime(System
														.currentTimeMillis(),
														"yyyy-MM-dd HH:mm:ss"));
								ErrorLogModule.uploadErrorLog(mActivity,
										mManager, errorLog);
								// The dialog is skipped when the parent activity is finishing,
								// since the request may complete after the screen has closed.
								if (!((WLANSelectorActivity) mActivity)
										.getParent().isFinishing()) {
									Utils.createDialogWithChoice(
											((WLANSelectorActivity) mActivity)
													.getParent(),
											mActivity
													.getString(R.string.reacquired_password_title),
											eMsg,
											true,
											mActivity
													.getString(R.string.reacquired),
											mActivity
													.getString(R.string.cancel),
											new OnButtonClickListener() {
												public void onOKClicked() {
													// Retrying re-enters requestPassword with the same
													// number, so the SSID check and a new worker thread
													// both run again.
													requestPassword(phone);
												}

												public void onCancelClicked() {
												}
											}).show();
								}
							}
						});
					}
				}
			};
			thread.start();
		} else {
			Utils.createDialogWithChoice(
					((WLANSelectorActivity) mActivity).getParent(),
					mActivity.getString(R.string.tips),
					mActivity.getString(R.string.error_cmccweb_disconnected),
					true, mActivity.getString(R.string.ok), null, null).show();
		}
	}

	/**
	 * Asks the service to resend the account password for the number in the phone field. It first
	 * requires some network (isNetworkAvailable returning anything other than -1) and a non-empty
	 * trimmed number. It then runs the manager call on a new thread and posts the results through
	 * mHandler.
	 */
	private void retrievePassword() {
		// 联网检测
		if (NetworkUtil.isNetworkAvailable(mActivity) == -1) {
			Utils.createDialogWithChoice(((WLANSelectorActivity) mActivity)
					.getParent(), mActivity.getString(R.string.tips), mActivity
					.getString(R.string.no_available_network), true, mActivity
					.getString(R.string.ok), null, null).show();
			return;
		}
		final String mUserName = phoneNum.getText().toString().trim();
		if (mUserName == null || mUserName.length() == 0) {
			Utils
					.createDialogWithChoice(
							((WLANSelectorActivity) mActivity).getParent(),
							mActivity
									.getString(R.string.password_retrieve_title),
							mActivity.getString(R.string.alert_phone_empty),
							true, mActivity.getString(R.string.ok), null, null)
					.show();
		} else {

			mManager.mobclickAgentOnEvent(mActivity, "findPassword", null);
			progressDialog = Utils
					.createProgressDialog(((WLANSelectorActivity) mActivity)
							.getParent(), mActivity
							.getString(R.string.password_retrieve_title),
							mActivity.getString(R.string.request_password),
							null, null);
			// Showing the progress dialog is wrapped so an exception from show() does not stop the
			// request.
			try {

				progressDialog.show();

			} catch (Exception e) {
			}
			Thread thread = new Thread() {
				@Override
				public void run() {
					// Here 0 means success, unlike getPassword, where success is 1. The "02"
					// argument and the stored wlanservice_url are passed as given.
					int retRetrievePwd = mManager.retrievePassword(mUserName,
							"02", mManager.getMperferce().wlanservice_url);
					if (retRetrievePwd == 0) {
						// A success records the retrieve time and the SSID in the manager's shared
						// state.
						mManager.getCmccState().setLastRetrievePasswordTime(
								System.currentTimeMillis());
						mManager.getCmccState().setLastObtainPasswrodSsid(
								"CMCC-WEB", "Open");
						mHandler.post(new Runnable() {
							public void run() {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								TelephonyManager telephonyManager = (TelephonyManager) mActivity
										.getSystemService(Context.TELEPHONY_SERVICE);
								String myPhoneNumber = mManager.getMperferce().my_phone_number;
								if (myPhoneNumber != null && mUserName != null
										&& myPhoneNumber.equals(mUserName)) {
									Utils
											.createDialogWithChoice(
													((WLANSelectorActivity) mActivity)
															.getParent(),
													mActivity
															.getString(R.string.password_retrieve_title),
													mActivity
															.getString(R.string.request_password_success),
													false,
													mActivity
															.getString(R.string.ok),
													null, null).show();
								} else {
									Utils
											.createDialogWithChoice(
													((WLANSelectorActivity) mActivity)
															.getParent(),
													mActivity
															.getString(R.string.password_retrieve_title),
													mActivity
															.getString(
																	R.string.request_password_success2)
															.replace(
																	"$phoneNumber",
																	mUserName),
													false,
													mActivity
															.getString(R.string.ok),
													null, null).show();
								}
							}
						});
					} else {
						mHandler.post(new Runnable() {

							public void run() {
								// The error text comes from mapping the numeric result code to a
								// string resource.
								final String errorStr = mActivity
										.getString(ErrorMessagesModule
												.getRetrievePwdErrorMessage(retRetrievePwd));
								// 增加错误日志上报
								ErrorLogModule errorLog = new ErrorLogModule();
								errorLog.setErrorCode(retRetrievePwd + "");
								errorLog.setSummary(errorStr);
								String businessRequestUrl = mManager
										.getMperferce().wlanservice_url;
								// When no service URL is stored, a fixed fallback URL is logged
								// instead, so the report always carries one.
								if (businessRequestUrl == null
										|| businessRequestUrl.length() == 0) {
									businessRequestUrl = "http://203.0.113.10:8002/wlan/WlanService";
								}
								errorLog.setRequestUrl(businessRequestUrl);
								errorLog.setActionType("WlanGetPasswordReq");
								errorLog.setLogTime(Utils.formatTime(System
										.currentTimeMillis(),
										"yyyy-MM-dd HH:mm:ss"));
								// 开始上报
								ErrorLogModule.uploadErrorLog(mActivity,
										mManager, errorLog);
								// The progress dialog is dismissed only after the upload call has
								// been made.
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if (!((WLANSelectorActivity) mActivity)
										.getParent().isFinishing())
									Utils
											.createDialogWithChoice(
													((WLANSelectorActivity) mActivity)
															.getParent(),
													mActivity
															.getString(R.string.password_retrieve_title),
													errorStr,
													true,
													mActivity
															.getString(R.string.reacquired),
													mActivity
															.getString(R.string.cancel),
													new OnButtonClickListener() {
														public void onOKClicked() {
															// Retrying calls retrievePassword again, which
															// re-reads and re-validates the phone field rather
															// than reusing mUserName.
															retrievePassword();
														}

														public void onCancelClicked() {
														}
													}).show();
							}

						});
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Starts the registration SMS only when the SIM is ready, the operator check passes and the
	 * phone is not roaming. A roaming phone gets the roaming toast. A non-matching operator and a
	 * SIM that is not ready both get the same not-operator toast.
	 */
	private void KTWLANBySMS() {
		TelephonyManager mTelephonyManager = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = NetworkManager.getSimState(mTelephonyManager);
		if (simState == TelephonyManager.SIM_STATE_READY) {
			// 检测运营商
			boolean isCMOpertor = Utils.isChinaMobilePhone(mTelephonyManager);
			boolean isInRoaming = Utils.isRoamingEnvironment(mTelephonyManager);
			if (isCMOpertor) {
				if (!isInRoaming)
					// 发送短信前的确认对话框
					Utils.createDialogWithChoice(
							((WLANSelectorActivity) mActivity).getParent(),
							mActivity.getString(R.string.tips),
							mActivity.getString(R.string.send_sms_tips),
							false, mActivity.getString(R.string.ok),
							mActivity.getString(R.string.cancel),
							new OnButtonClickListener() {
								public void onOKClicked() {
									// After the user confirms, the fixed number, text and page
									// name are handed unchanged to sendSms.
									sendSms("10086", "KTWLAN",
											"NavigationActivity");
								}

								public void onCancelClicked() {
								}
							}).show();
				else
					ToastUtil.showLongTip(mActivity, mActivity
							.getString(R.string.roam_tips));
			} else {
				ToastUtil.showLongTip(mActivity, mActivity
						.getString(R.string.not_chinamobile_phone));
			}
		} else {
			ToastUtil.showLongTip(mActivity, mActivity
					.getString(R.string.not_chinamobile_phone));
		}

	}

	/**
	 * Sends the SMS from a new thread so the manager call stays off the caller's thread. mManager
	 * is re-fetched from the application first if it is null.
	 */
	private void sendSms(final String phone, final String content, final String page) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				if (mManager == null) {
					mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity)
							.getApplication()).getCMCCManager();
				}
				mManager.sendSms(phone, content, page,
						(CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication(),
						mSmsReceiver, null);
			}
		};
		thread.start();
	}

	/**
	 * Enables or disables the mode-switch link and whichever of the retrieve or dynamic-password
	 * links the current mode uses, and sets the other link's visibility to match the mode. Only
	 * the disable branch touches the login button, giving it the disabled background; enabling
	 * leaves the login button as it is.
	 */
	public void setViewEnabled(boolean b) {
		if (b) {
			textPasswordMode.setEnabled(true);
			if (cmccwebloginMode == ConstantDefine.MODE_STATIC_PWD) {
				retrievePassword.setEnabled(true);
				dynamicPassword.setVisibility(View.GONE);
			} else {
				retrievePassword.setVisibility(View.GONE);
				dynamicPassword.setVisibility(View.VISIBLE);
				dynamicPassword.setEnabled(true);
			}
		} else {
			login.setBackgroundResource(R.drawable.btn_login_disable);
			login.setEnabled(false);
			textPasswordMode.setEnabled(false);
			if (cmccwebloginMode == ConstantDefine.MODE_STATIC_PWD) {
				retrievePassword.setEnabled(false);
				dynamicPassword.setVisibility(View.GONE);
			} else {
				retrievePassword.setVisibility(View.GONE);
				dynamicPassword.setVisibility(View.VISIBLE);
				dynamicPassword.setEnabled(false);
			}
		}
	}

	public void resetLoginBtn() {

	}

	/**
	 * Redraws the form for a newly selected scan result. Both fields are cleared first. The home
	 * layout applies when the SSID is the home portal and neither the scan result nor the
	 * manager's state is roaming. The roaming layout applies when the scan result roams, or when
	 * the home SSID is seen while the state roams. Any other non-roaming network keeps the cleared
	 * fields and the previous layout.
	 */
	public void updateView(MScanResultModule mr) {
		RunLogCat.i(TAG, "updateView");
		phoneNum.setText("");
		password.setText("");
		boolean changeNet = true;
		if (curScanResult != null && curScanResult.SSID.equals(mr.SSID))
			changeNet = false;
		// curScanResult is replaced on every call; the listeners read it later to decide which
		// preference keys to write.
		curScanResult = mr;
		if (changeNet) {
			int currentMode = ConstantDefine.MODE_STATIC_PWD;
		}
		if (mr.SSID.equals("CMCC-WEB") && !mr.isRoaming()
				&& !mManager.getCmccState().isRoaming()) {
			// The cached number, when not null, wins over the saved preference.
			if (cmccweb_phonenum != null) {
				RunLogCat.i(TAG, "cmcc_phonenum=" + cmccweb_phonenum);
				phoneNum.setText(cmccweb_phonenum);
			} else {
				phoneNum.setText(mManager.getMperferce().encrypted_phone_num_cmccweb);
			}
			// switchUIForCMCCWeb also refills the password, so it must run after the fields have
			// been cleared at the top of this method.
			if (cmccwebloginMode == ConstantDefine.MODE_STATIC_PWD) {
				// 静态密码模式
				switchUIForCMCCWeb(ConstantDefine.MODE_STATIC_PWD);
			} else {
				switchUIForCMCCWeb(ConstantDefine.MODE_RANDOM_PWD);
				// In dynamic mode, switching clears the field, so the cached one-time password is
				// written back afterwards.
				if (cmccweb_dynamic_password != null) {
					password.setText(cmccweb_dynamic_password);
				}
			}
			remeberPwd.setChecked(isRemeberPwdWeb);
			// A true in-memory auto-login choice wins; a false one defers to the saved
			// auto_login_cmccweb flag.
			if (isAutoLoginWeb) {
				autoLogin.setChecked(isAutoLoginWeb);
			} else {
				autoLogin.setChecked(mManager.getMperferce().auto_login_cmccweb);

			}
			autoLogin.setVisibility(View.VISIBLE);
			autoText.setVisibility(View.VISIBLE);
			if (cmccwebloginMode == ConstantDefine.MODE_STATIC_PWD) {
				retrievePassword.setVisibility(View.VISIBLE);
			} else {
				retrievePassword.setVisibility(View.GONE);
			}
			bottomLayout.setVisibility(View.VISIBLE);
			roamExpensesLayout.setVisibility(View.GONE);
		} else if ((mr.isRoaming())
				|| (mr.SSID.equals("CMCC-WEB") && (mr.isRoaming() || mManager
						.getCmccState().isRoaming()))) {
			// Example: home SSID, scan result not roaming, manager state roaming. The first test
			// fails on the state, so this branch shows the roaming layout.
			bottomLayout.setVisibility(View.GONE);
			retrievePassword.setVisibility(View.GONE);
			autoLogin.setVisibility(View.GONE);
			autoText.setVisibility(View.GONE);
			roamExpensesLayout.setVisibility(View.VISIBLE);
			// The rate text is the tips string followed by a readable rate looked up for this
			// SSID, all parsed as HTML.
			roam_expenses.setText(Html.fromHtml(mActivity.getString(R.string.roam_rate_tips)
					+ RoamingTools.getHumanReadableRate2(mActivity,
							RoamingTools.getRoamingRate(getContext(), mr.SSID))));

			// The stored roaming number is shown unless it equals the empty string.
			if (!"".equals(mManager.getMperferce().encrypted_phone_num_roam)) {

				phoneNum.setText(mManager.getMperferce().encrypted_phone_num_roam);
			} else {
				phoneNum.setText("");
			}

			// The roaming password is restored only when both the number and the password are
			// stored, and the remember box then reflects whether it was.
			if (!"".equals(mManager.getMperferce().encrypted_phone_num_roam)
					&& !"".equals(mManager.getMperferce().encrypted_password_roam)) {
				password.setText(mManager.getMperferce().encrypted_password_roam);
				isRemeberPwdRoam = true;
			} else {
				password.setText("");
				isRemeberPwdRoam = false;

			}

			remeberPwd.setChecked(isRemeberPwdRoam);

		}
		// Focus returns to whichever field last had it, with the cursor at the end of the text. If
		// neither field is recorded, a roaming form focuses the rate text.
		if (focusEdit == PHONE_NUM) {
			phoneNum.requestFocus();
			phoneNum.setSelection(phoneNum.getText().length());
		} else if (focusEdit == PASSWORD) {
			password.requestFocus();
			password.setSelection(password.getText().length());
		} else if (mr.isRoaming()) {
			roam_expenses.requestFocus();
		}

	}

	/**
	 * Sets the password, then briefly focuses and unfocuses the field. The focus loss runs the
	 * password focus listener, which caches the value and saves it when the mode and the remember
	 * box allow. It also leaves focusEdit at PASSWORD.
	 */
	public void setPassword(String str) {
		password.setText(str);
		password.requestFocus();
		password.clearFocus();
	}

	/**
	 * Looks up every widget in the given layout and attaches all listeners. It must run once
	 * before updateView or any other method that touches the widgets, as the constructor ensures.
	 */
	public void initView(View view) {
		login = (Button) view.findViewById(R.id.btn_login);
		phoneNum = (EditText) view.findViewById(R.id.input_phone);
		password = (EditText) view.findViewById(R.id.input_password);
		remeberPwd = (CheckBox) view.findViewById(R.id.check_remeber_pwd);
		autoLogin = (CheckBox) view.findViewById(R.id.check_auto_login);
		autoText = (TextView) view.findViewById(R.id.check_auto_text);
		retrievePassword = (TextView) view
				.findViewById(R.id.password_retrieve);
		dynamicPassword = (TextView) view
				.findViewById(R.id.dynamic_password);
		textPasswordMode = (TextView) view.findViewById(R.id.txt_password_mode);
		register = (TextView) view.findViewById(R.id.register);
		bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
		checkboxLayout = (LinearLayout) view
				.findViewById(R.id.static_mode_layout);
		phone_clear = (Button) view.findViewById(R.id.phone_clear);
		password_clear = (Button) view.findViewById(R.id.password_clear);
		roamExpensesLayout = (LinearLayout) view
				.findViewById(R.id.roam_expenses_linear);
		roam_expenses = (TextView) view.findViewById(R.id.roam_expenses);
		// Draws the two link-style texts underlined.
		retrievePassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		retrievePassword.getPaint().setAntiAlias(true);
		dynamicPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dynamicPassword.getPaint().setAntiAlias(true);
		// The phone number is always shown unmasked.
		phoneNum
				.setTransformationMethod(SingleLineTransformationMethod
						.getInstance());
		// Unchecking also unchecks auto-login and blanks the stored password for the current
		// network kind. Checking saves the current field text, though for the home network only in
		// static mode. Preferences are written only when an entry was added, so with no scan
		// result nothing is saved.
		remeberPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CMCCKeyValueList updateMap = new CMCCKeyValueList();

				if (!remeberPwd.isChecked()) {
					autoLogin.setChecked(false);

					if (curScanResult != null) {

						if ("CMCC-WEB".equals(curScanResult.SSID)
								&& !curScanResult.isRoaming()) {
							isRemeberPwdWeb = remeberPwd.isChecked();
							CMCCEntity prefKeyValue = new CMCCEntity();
							prefKeyValue.setKey("encrypted_password_cmccweb");
							prefKeyValue.setValue("");
							updateMap.getUpdateList().add(prefKeyValue);

						} else if ((curScanResult.isRoaming())
								|| (curScanResult.SSID.equals("CMCC-WEB") && (curScanResult
										.isRoaming() || mManager
										.getCmccState().isRoaming()))) {
							isRemeberPwdRoam = remeberPwd.isChecked();
							CMCCEntity prefKeyValue = new CMCCEntity();
							prefKeyValue.setKey("encrypted_password_roam");
							prefKeyValue.setValue("");
							updateMap.getUpdateList().add(prefKeyValue);

						}
					}
				} else {
					if (curScanResult != null) {
						String pwdStr = password.getText() == null ? ""
								: password.getText().toString();
						if ("CMCC-WEB".equals(curScanResult.SSID)
								&& !curScanResult.isRoaming()) {
							isRemeberPwdWeb = remeberPwd.isChecked();
							if (cmccwebloginMode == ConstantDefine.MODE_STATIC_PWD) {
								// 静态密码模式
								CMCCEntity prefKeyValue = new CMCCEntity();
								prefKeyValue.setKey("encrypted_password_cmccweb");
								prefKeyValue.setValue(pwdStr);
								updateMap.getUpdateList().add(prefKeyValue);
							}
						} else if ((curScanResult.isRoaming())
								|| (curScanResult.SSID.equals("CMCC-WEB") && (curScanResult
										.isRoaming() || mManager
										.getCmccState().isRoaming()))) {
							isRemeberPwdRoam = remeberPwd.isChecked();
							CMCCEntity prefKeyValue = new CMCCEntity();
							prefKeyValue.setKey("encrypted_password_roam");
							prefKeyValue.setValue(pwdStr);
							updateMap.getUpdateList().add(prefKeyValue);

						}

					}
				}
				if (updateMap.getUpdateList().size() > 0) {
					CMCCApplication myApplication = (CMCCApplication) mActivity
							.getApplication();
					myApplication.updatePerferce(updateMap);
				}

			}
		});

		// Turning auto-login on requires both fields to be non-empty after trimming. On failure
		// the box is unchecked, the empty field is focused and nothing is saved.
		autoLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (autoLogin.isChecked()) {
					String pwd = password.getText() == null ? "" : password
							.getText().toString().trim();
					String ph = phoneNum.getText() == null ? "" : phoneNum
							.getText().toString().trim();
					if ((ph == null || ph.length() == 0)
							&& (pwd == null || pwd.length() == 0)) {
						ToastUtil.showShortTip(
								mActivity,
								mActivity
										.getString(R.string.alert_phone_pwd_empty));
						phoneNum.requestFocus();
						autoLogin.setChecked(false);
						return;
					} else if (ph == null || ph.length() == 0) {
						ToastUtil.showShortTip(
								mActivity,
								mActivity
										.getString(R.string.alert_phone_empty));
						phoneNum.requestFocus();
						autoLogin.setChecked(false);
						return;
					} else if ((pwd == null || pwd.length() == 0)) {
						ToastUtil.showShortTip(mActivity,
								mActivity.getString(R.string.alert_pwd_empty));
						password.requestFocus();
						autoLogin.setChecked(false);
						return;
					}
				}	
				// The choice is kept and saved only for the non-roaming home network; on a roaming
				// form only the box changes.
				if (curScanResult != null && "CMCC-WEB".equals(curScanResult.SSID)
						&& !curScanResult.isRoaming()) {
					isAutoLoginWeb = autoLogin.isChecked();
					CMCCKeyValueList updateMap = new CMCCKeyValueList();
					CMCCEntity prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("auto_login_cmccweb");
					prefKeyValue.setValue(isAutoLoginWeb);
					updateMap.getUpdateList().add(prefKeyValue);
					CMCCApplication myApplication = (CMCCApplication) mActivity
							.getApplication();
					myApplication.updatePerferce(updateMap);
				}
				// Auto-login forces remember-password on. setChecked does not fire the remember
				// box's click listener, so its flag and stored password are left to the password
				// focus listener.
				if (autoLogin.isChecked()) {
					remeberPwd.setChecked(true);
				}
			}
		});
		
		// Long clicks on both fields are disabled. Together with the touch listeners below, the
		// detectors consume double taps, scrolls and flings over the fields.
		phoneNum.setLongClickable(false);
		password.setLongClickable(false);

		// Uses this view's OnGestureListener callbacks; the double-tap listener adds the focus
		// handling.
		passGestureScanner = new GestureDetector(this);

		passGestureScanner
		.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			// A confirmed single tap focuses the field. Through reflection it then finds the
			// mEditor field in the view's class hierarchy and calls that object's resumeBlink
			// method. Reflection errors are ignored, and the tap still returns false.
			public boolean onSingleTapConfirmed(MotionEvent e) {
				password.requestFocus();
				try {
					Object obj = Utils.getFieldValueInAllSuper(
							password, "mEditor");
					if (obj != null)
						Utils.callDeclaredMethod(obj, "resumeBlink",
								null, null);
				} catch (IllegalAccessException ee) {
				} catch (NoSuchFieldException e1) {
				}
				return false;
			}
			
			// Double-tap events only repeat the reflective call and report the event as handled,
			// so the field's own double-tap handling never sees it.
			public boolean onDoubleTapEvent(MotionEvent e) {
				try {
					Object obj = Utils.getFieldValueInAllSuper(
							password, "mEditor");
					if (obj != null)
						Utils.callDeclaredMethod(obj, "resumeBlink",
								null, null);
				} catch (IllegalAccessException ee) {
				} catch (NoSuchFieldException e1) {
				}
				return true;
			}
			
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}
		});

		
		// Returning the detector's result means events it handles stop here, while all others
		// reach the EditText.
		password.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return passGestureScanner.onTouchEvent(event);
			}
		});
		
		
		// Mirrors the password detector for the phone field.
		phoneGestureScanner = new GestureDetector(this);
		phoneGestureScanner
		.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			public boolean onSingleTapConfirmed(MotionEvent e) {
				phoneNum.requestFocus();
				try {
					Object obj = Utils.getFieldValueInAllSuper(
							phoneNum, "mEditor");
					if (obj != null)
						Utils.callDeclaredMethod(obj, "resumeBlink",
								null, null);
				} catch (IllegalAccessException ee) {
				} catch (NoSuchFieldException e1) {
				}
				return false;
			}
			
			public boolean onDoubleTapEvent(MotionEvent e) {
				try {
					Object obj = Utils.getFieldValueInAllSuper(
							phoneNum, "mEditor");
					if (obj != null)
						Utils.callDeclaredMethod(obj, "resumeBlink",
								null, null);
				} catch (IllegalAccessException ee) {
				} catch (NoSuchFieldException e1) {
				}
				return true;
			}
			
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}
		});

		
		phoneNum.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return phoneGestureScanner.onTouchEvent(event);
			}
		});
		
		// Enter is consumed, so it never reaches the phone field.
		phoneNum.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_ENTER) ? true : false;

			}
		});
		// Enter is consumed, and so is every key once the text is longer than 20 characters.
		// Example: at 20 characters a key still passes, so the text can reach 21; from 21 on,
		// every key this listener sees is consumed.
		password.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_ENTER
						|| password.getText().toString().length() > 20) ? true
								: false;

			}
		});
		// Shows the clear button for non-empty text only while focusEdit is PHONE_NUM. focusEdit
		// keeps that value after focus leaves, until the password field takes focus.
		phoneNum.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (focusEdit == PHONE_NUM) {
					if (s.toString().length() > 0) {
						phone_clear.setVisibility(View.VISIBLE);
					} else {
						phone_clear.setVisibility(View.INVISIBLE);
					}

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Gaining focus records the field in focusEdit. Losing focus hides the clear button and
		// saves the number under the home or roaming key, chosen by the same tests as updateView.
		// The cache keeps the trimmed text, while the preference gets it untrimmed.
		phoneNum.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					focusEdit = PHONE_NUM;
					if (phoneNum.getText().toString().length() > 0)
						phone_clear.setVisibility(View.VISIBLE);
				} else {
					phone_clear.setVisibility(View.INVISIBLE);
					if (curScanResult != null) {
						if (curScanResult.SSID.equals("CMCC-WEB")
								&& !curScanResult.isRoaming()) {
							cmccweb_phonenum = phoneNum.getText().toString().trim();
							CMCCKeyValueList updateMap = new CMCCKeyValueList();
							CMCCEntity prefKeyValue = new CMCCEntity();
							prefKeyValue.setKey("encrypted_phone_num_cmccweb");
							prefKeyValue.setValue((phoneNum.getText() == null ? "" : phoneNum.getText().toString()));
							updateMap.getUpdateList().add(prefKeyValue);
							CMCCApplication myApplication = (CMCCApplication) mActivity
									.getApplication();
							myApplication.updatePerferce(updateMap);
						} else if ((curScanResult.isRoaming())
								|| (curScanResult.SSID.equals("CMCC-WEB") && (curScanResult
										.isRoaming() || mManager
										.getCmccState().isRoaming()))) {
							CMCCKeyValueList updateMap = new CMCCKeyValueList();
							CMCCEntity prefKeyValue = new CMCCEntity();
							prefKeyValue.setKey("encrypted_phone_num_roam");
							prefKeyValue.setValue((phoneNum.getText() == null ? "" : phoneNum.getText().toString()));
							updateMap.getUpdateList().add(prefKeyValue);
							CMCCApplication myApplication = (CMCCApplication) mActivity
									.getApplication();
							myApplication.updatePerferce(updateMap);
						}
					}

				}
			}
		});
		// Same clear-button rule as the phone watcher, keyed on focusEdit being PASSWORD.
		password.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (focusEdit == PASSWORD) {
					if (s.toString().length() > 0) {
						password_clear.setVisibility(View.VISIBLE);
					} else {

						password_clear.setVisibility(View.INVISIBLE);
					}

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Losing focus saves the password according to the case. In home static mode it caches the
		// trimmed text and saves the untrimmed text only if remember is checked. In home dynamic
		// mode it only caches the text and never saves it. When roaming it saves the text only if
		// remember is checked.
		password.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					focusEdit = PASSWORD;
					if (password.getText().toString().length() > 0)
						password_clear.setVisibility(View.VISIBLE);
				} else {
					password_clear.setVisibility(View.INVISIBLE);
					if (curScanResult != null) {
						if (curScanResult.SSID.equals("CMCC-WEB")
								&& !curScanResult.isRoaming()) {
							if (cmccwebloginMode == ConstantDefine.MODE_STATIC_PWD) {
								// 静态密码模式
								cmccweb_password = password.getText().toString()
										.trim();
								if (remeberPwd.isChecked()) {
									CMCCKeyValueList updateMap = new CMCCKeyValueList();
									CMCCEntity prefKeyValue = new CMCCEntity();
									prefKeyValue.setKey("encrypted_password_cmccweb");
									prefKeyValue.setValue((password.getText() == null ? "" : password.getText().toString()));
									updateMap.getUpdateList().add(
											prefKeyValue);
									CMCCApplication myApplication = (CMCCApplication) mActivity
											.getApplication();
									myApplication.updatePerferce(updateMap);
								}
							} else {
								// 动态密码模式

								cmccweb_dynamic_password = password.getText()
										.toString().trim();
							}
						} else if ((curScanResult.isRoaming())
								|| (curScanResult.SSID.equals("CMCC-WEB") && (curScanResult
										.isRoaming() || mManager
										.getCmccState().isRoaming()))) {
							if (remeberPwd.isChecked()) {
								CMCCKeyValueList updateMap = new CMCCKeyValueList();
								CMCCEntity prefKeyValue = new CMCCEntity();
								prefKeyValue.setKey("encrypted_password_roam");
								prefKeyValue.setValue((password.getText() == null ? "" : password.getText().toString()));
								updateMap.getUpdateList().add(
										prefKeyValue);
								CMCCApplication myApplication = (CMCCApplication) mActivity
										.getApplication();
								myApplication.updatePerferce(updateMap);

							}

						}
					}

				}
			}
		});
		// Clears both fields and auto-login, then wipes the matching caches and stored keys:
		// number, password and auto-login flag for the home network, or number and password for
		// roaming. Without a scan result the click does nothing.
		phone_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (curScanResult != null) {
					phoneNum.setText("");
					password.setText("");
					autoLogin.setChecked(false);
					if ("CMCC-WEB".equals(curScanResult.SSID)
							&& !curScanResult.isRoaming()) {
						cmccweb_phonenum = "";
						cmccweb_password = "";
						cmccweb_dynamic_password = "";
						CMCCKeyValueList updateMap = new CMCCKeyValueList();
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("encrypted_phone_num_cmccweb");
						prefKeyValue.setValue("");
						updateMap.getUpdateList().add(prefKeyValue);
						CMCCEntity prefKeyValue2 = new CMCCEntity();
						prefKeyValue2.setKey("encrypted_password_cmccweb");
						prefKeyValue2.setValue("");
						updateMap.getUpdateList().add(prefKeyValue2);

						CMCCEntity prefKeyValue3 = new CMCCEntity();
						prefKeyValue3.setKey("auto_login_cmccweb");
						prefKeyValue3.setValue(false);
						updateMap.getUpdateList().add(prefKeyValue3);

						CMCCApplication myApplication = (CMCCApplication) mActivity
								.getApplication();
						myApplication.updatePerferce(updateMap);
					} else if ((curScanResult.isRoaming())
							|| (curScanResult.SSID.equals("CMCC-WEB") && (curScanResult
									.isRoaming() || mManager
									.getCmccState().isRoaming()))) {
						CMCCKeyValueList updateMap = new CMCCKeyValueList();
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("encrypted_phone_num_roam");
						prefKeyValue.setValue("");
						updateMap.getUpdateList().add(prefKeyValue);
						CMCCEntity prefKeyValue2 = new CMCCEntity();
						prefKeyValue2.setKey("encrypted_password_roam");
						prefKeyValue2.setValue("");
						updateMap.getUpdateList().add(prefKeyValue2);

						CMCCApplication myApplication = (CMCCApplication) mActivity
								.getApplication();
						myApplication.updatePerferce(updateMap);
					}

				}
			}
		});

		// Works like the phone clear button but keeps the number. The auto-login flag is reset in
		// storage only for the home network.
		password_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (curScanResult != null) {
					password.setText("");
					autoLogin.setChecked(false);
					if ("CMCC-WEB".equals(curScanResult.SSID)
							&& !curScanResult.isRoaming()) {
						cmccweb_password = "";
						cmccweb_dynamic_password = "";
						CMCCKeyValueList updateMap = new CMCCKeyValueList();
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("encrypted_password_cmccweb");
						prefKeyValue.setValue("");
						updateMap.getUpdateList().add(prefKeyValue);
						CMCCEntity prefKeyValue2 = new CMCCEntity();
						prefKeyValue2.setKey("auto_login_cmccweb");
						prefKeyValue2.setValue(false);
						updateMap.getUpdateList().add(prefKeyValue2);
						CMCCApplication myApplication = (CMCCApplication) mActivity
								.getApplication();
						myApplication.updatePerferce(updateMap);
					} else if ((curScanResult.isRoaming())
							|| (curScanResult.SSID.equals("CMCC-WEB") && (curScanResult
									.isRoaming() || mManager
									.getCmccState().isRoaming()))) {

						CMCCKeyValueList updateMap = new CMCCKeyValueList();
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("encrypted_password_roam");
						prefKeyValue.setValue("");
						updateMap.getUpdateList().add(prefKeyValue);

						CMCCApplication myApplication = (CMCCApplication) mActivity
								.getApplication();
						myApplication.updatePerferce(updateMap);
					}
				}
			}
		});
		retrievePassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retrievePassword();
			}
		});

		// 更换模式的按钮
		textPasswordMode.setOnClickListener(new View.OnClickListener() {
			// Toggles the mode. Leaving dynamic mode first fills a null cached password from the
			// saved preference; only the switch into dynamic mode logs an event.
			public void onClick(View v) {
				if (cmccwebloginMode == ConstantDefine.MODE_STATIC_PWD) {
					// 当前是静态密码模式，切换到动态密码模式
					mManager.mobclickAgentOnEvent(mActivity,
							"switchPwdMode", null);
					switchUIForCMCCWeb(ConstantDefine.MODE_RANDOM_PWD);

				} else {

					if (cmccweb_password == null) {
						cmccweb_password = mManager.getMperferce().encrypted_password_cmccweb;
					}
					switchUIForCMCCWeb(ConstantDefine.MODE_STATIC_PWD);
				}
			}
		});
		dynamicPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goes through preformDynamicPassword so the empty-field check and the one-minute
				// throttle apply.
				preformDynamicPassword();
			}
		});

		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The manager is fetched again through the application context, which must also be
				// a CMCCApplication.
				CMCCManager mCmccManager = ((CMCCApplication) mActivity.getApplicationContext()).getCMCCManager();
				mCmccManager.mobclickAgentOnEvent(mActivity, "click_get_account",null); 
				EventInfoModule.uploadEventInfo(mActivity,null,null,new EventInfoModule("-1","click_get_account",""));	
				// Logs and uploads the click event first, then starts the SMS flow.
				KTWLANBySMS();
			}
		});

	}

	/**
	 * Resets the cached number, password and mode without touching the widgets. Because the number
	 * becomes "" rather than null, the next updateView shows an empty phone field instead of
	 * falling back to the saved preference.
	 */
	public void resetInputValue() {
		cmccweb_phonenum = "";
		cmccwebloginMode = ConstantDefine.MODE_STATIC_PWD;
		cmccweb_password = "";
	}

	/**
	 * Always returns the phone field, whichever field has focus.
	 */
	public EditText getFoucsEditText() {
		return phoneNum;
	}

	/**
	 * Returning false leaves a plain press unhandled, so the EditText still receives it.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Flings and scrolls report handled, so the touch listeners consume them before the EditText
	 * sees them.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	/**
	 * No action; long clicks are also disabled on both fields.
	 */
	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Single-tap-up reports unhandled, letting the EditText process the release.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
