/*
 * Drives the portal login form for a Wi-Fi hotspot: it wraps an already inflated layout, looks up
 * its inputs, checkboxes and links, and keeps them in step with the scan result given to
 * updateView and with stored preferences. Two password modes, switched by setLoginMode, change
 * which links and hints show and whether the password is masked. Phone and password text is
 * written back through CMCCApplication.updatePerferce when a field loses focus or a checkbox or
 * clear button is pressed, under one set of keys for the fixed SSID when not roaming and another
 * for roaming. Requests for a password code and for password retrieval run on new threads and post
 * their results through handler, which dismisses the shared progress dialog and shows a result
 * dialog. The constructor runs initViews first, and every other method relies on the widget fields
 * it fills.
 */
package com.chinamobile.cmccwifi.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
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

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.business.NetworkHelper;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.DualSimHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.umeng.analytics.MobclickAgent;

/**
 * The view is built only through the two-argument constructor, which lint's ViewConstructor check
 * would flag; it works as a controller over widgets inside contentView rather than drawing
 * anything itself.
 */
@SuppressLint("ViewConstructor")
public class CmccWebLoginView extends View implements GestureDetector.OnGestureListener {
	private final static String TAG = CmccWebLoginView.class.getSimpleName();
	private Activity activity;
	/**
	 * Current password mode, ConstantDefine.typeOne or typeTwo; set by setLoginMode and put back
	 * to typeOne by resetState.
	 */
	private int mode = ConstantDefine.typeOne;
	private EditText phoneInput, passwordInput;
	private CheckBox rememberPwdCheck, autoLoginCheck;
	/**
	 * In-memory checkbox states that updateView restores: rememberPwdChecked and autoLoginChecked
	 * for the non-roaming case, roamRememberChecked for roaming.
	 */
	private boolean rememberPwdChecked = true, roamRememberChecked = true,
			autoLoginChecked = false;
	private Button loginButton, phoneClearButton, passwordClearButton;
	private TextView retrievePasswordText;
	private TextView autoLoginText;
	private TextView dynamicPasswordText;
	private TextView passwordModeText;
	private TextView freeTipView;
	private LinearLayout bottomLayout;
	private LinearLayout staticModeLayout;
	private LinearLayout roamExpensesLayout;
	private LinearLayout cmccInfoLayout;
	private TextView roamExpensesText;
	/**
	 * focusedField holds "phoneNum" or "password" once a field has gained focus, starting as
	 * "done"; the text watchers show a clear button only for the field named here, and updateView
	 * uses it to restore focus. phoneNum is the last phone number, kept across updateView calls.
	 */
	private String focusedField = "done", phoneNum;
	/**
	 * Shared by both background requests; each posted Runnable dismisses whatever dialog is stored
	 * here at that moment.
	 */
	private Dialog progressDialog;// 用于获取密码
	/**
	 * Created on the thread that builds the view, so Runnables posted by the worker threads run
	 * there and may touch widgets.
	 */
	private Handler handler = new Handler();
	private CMCCManager cmccManager;
	/**
	 * Network last given to updateView; listeners do nothing while it is null, and its SSID and
	 * roaming flag choose between the non-roaming and roaming preference keys.
	 */
	private MScanResultModule scanResult;
	/**
	 * Password text cached per mode: dynamicPassword for typeOne (also loaded from the account
	 * store or preferences), staticPassword for typeTwo, saved on focus loss and put back by
	 * updateView.
	 */
	private String dynamicPassword;
	private String staticPassword;
	private SmsReceiver smsReceiver;
	/**
	 * One detector per input, each fed by that input's OnTouchListener.
	 */
	private GestureDetector passwordTouchDetector;
	private GestureDetector phoneTouchDetector;

	public int getCurrentMode() {
		return mode;
	}

	/**
	 * Switches the form between the two modes. For typeTwo the input is cleared and shown as plain
	 * text, and the code-request link replaces the retrieve link. For typeOne the input is masked
	 * and refilled: when no phone number is stored in preferences, from the account of type 2 in
	 * AccountProvider, otherwise from the stored password.
	 */
	public void setLoginMode(int mode) {
		this.mode = mode;
		if (mode == ConstantDefine.typeTwo) {
			passwordModeText.setText(R.string.static_pwd_back);
			dynamicPasswordText.setVisibility(View.VISIBLE);
			retrievePasswordText.setVisibility(View.GONE);
			staticModeLayout.setVisibility(View.INVISIBLE);
			passwordInput.setHint(R.string.tip_pwd_ramdon);
			passwordInput.setText("");
			// SingleLineTransformationMethod replaces the masking, so the typed code is readable.
			passwordInput.setTransformationMethod(SingleLineTransformationMethod
					.getInstance());
		} else {
			passwordInput.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			passwordModeText.setText(R.string.dynamic_password2);
			dynamicPasswordText.setVisibility(View.GONE);
			retrievePasswordText.setVisibility(View.VISIBLE);
			staticModeLayout.setVisibility(View.VISIBLE);
			passwordInput.setHint(R.string.tip_pwd);
			// An empty stored phone number falls back to the saved account; this also sets
			// phoneNum, which updateView then prefers over the stored number.
			if (TextUtils.isEmpty(cmccManager.getMperferce().encrypted_phone_num_cmccweb)) {
				Account mAccount = AccountProvider.getInstance(activity)
						.getAccountOfType(2);
				if (mAccount != null) {
					phoneNum = mAccount.getName();
					dynamicPassword = mAccount.getPwd();
					if (phoneNum != null)
						phoneInput.setText(phoneNum);
					if (dynamicPassword != null)
						passwordInput.setText(dynamicPassword);
				}
			} else {
				dynamicPassword = cmccManager.getMperferce().encrypted_password_cmccweb;
				if (dynamicPassword != null)
					passwordInput.setText(dynamicPassword);
			}
			// Drops the cached typeTwo text, so a later updateView in typeTwo has nothing to put
			// back.
			staticPassword = null;
		}
	}

	/**
	 * The manager is read from the application object, so the activity's application must be a
	 * CMCCApplication or the cast throws.
	 */
	public CmccWebLoginView(Activity activity, View contentView) {
		super(activity);
		this.activity = activity;
		cmccManager = ((CMCCApplication) activity.getApplication())
				.getCMCCManager();
		initViews(contentView);
	}

	/**
	 * Reads the phone field, stops with a dialog and refocuses it when empty, and otherwise
	 * applies a cool-down before calling requestDynamicPassword with the trimmed number.
	 */
	private void getDynamicPassword() {
		phoneNum = phoneInput.getText().toString();
		if (phoneNum.length() == 0) {
			Dialog dialog = CmccWifiUtils.showRewriteDialog(
					activity.getParent(),
					activity.getString(R.string.tips),
					activity.getString(R.string.alert_phone_empty), true,
					activity.getString(R.string.ok), null, null);
			dialog.show();
			phoneInput.requestFocus();
			return;
		}
		phoneNum = phoneNum.trim();
		// 60秒之内不进行第二次获得动态密码
		long time = cmccManager.getCmccState().getLastDynamicPasswordTime();
		// A stored time of 0 means no code has been requested yet. Example: last success at t, now
		// t+45000 ms gives 45000 < 60000, so a toast is shown and nothing is sent; at t+60000 the
		// request goes ahead.
		if (time != 0 && (System.currentTimeMillis() - time < 60 * 1000)) {
			ToastUtil.showLongTip(activity,
					activity.getString(R.string.can_not_get_dynamic_password));
			return;
		}
		requestDynamicPassword(phoneNum);
	}

	/**
	 * Proceeds only while connected to the fixed portal SSID; otherwise a disconnected dialog is
	 * shown. It records analytics events, shows progressDialog and calls cmccManager.getPassword
	 * on a new thread so the blocking request stays off the UI thread. The result picks the
	 * branch: 1 success, 0 already logged in, any other value failure; each branch does its UI
	 * work through handler.
	 */
	private void requestDynamicPassword(final String phoneNumber) {
		if (CmccWifiUtils.isConnectedToSsid(activity, "CMCC-WEB")) {
			cmccManager.mobclickAgentOnEvent(activity, "getDynamicPassword",
					null);
			MobileAgent.onEvent(activity, "getDynamicPassword");
			CmccWifiUtils.reportEvent(activity, "getDynamicPassword", new String[] { "" });
			progressDialog = CmccWifiUtils
					.showRewriteDialog(
							activity.getParent(),
							activity.getString(R.string.reacquired_password_title),
							activity.getString(R.string.request_dynamic_password),
							null, null);
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					// Blocking call; its int result drives the three branches below.
					int result = cmccManager.getPassword(phoneNumber);
					if (result == 1) {// 获得动态验证码成功
						// The success timestamp feeds the 60-second check in getDynamicPassword;
						// the SSID record notes which network the code was obtained on.
						cmccManager.getCmccState()
								.setLastDynamicPasswordTime(
										System.currentTimeMillis());
						cmccManager.getCmccState().setLastObtainPasswrodSsid(
								"CMCC-WEB",
								"Open");
						LogUtil2.logInfo(TAG, "get password success");
						CmccWifiUtils.logMessage("requestPassword  get password success");
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The dialog may already be dismissed, so it is checked before
								// dismissing.
								if (null != progressDialog
										&& progressDialog.isShowing()){
									progressDialog.dismiss();
								}
								String my_phone_number = cmccManager.getMperferce().my_phone_number;
								// A number equal to the stored own number gets the plain success
								// text; any other number is substituted for the $phoneNumber
								// placeholder in the second text.
								if (my_phone_number != null && phoneNumber != null && my_phone_number.equals(phoneNumber)) {
									Dialog dialog = CmccWifiUtils
											.showRewriteDialog(
													activity.getParent(),
													activity.getString(R.string.reacquired_password_title),
													activity.getString(R.string.success_get_password),
													false,
													activity.getString(R.string.ok),
													null, null);
									dialog.show();
								} else {
									assert phoneNumber != null;
									Dialog dialog = CmccWifiUtils
											.showRewriteDialog(
													activity.getParent(),
													activity.getString(R.string.reacquired_password_title),
													activity.getString(
															R.string.success_get_password2)
															.replace(
																	"$phoneNumber",
																	phoneNumber),
													false,
													activity.getString(R.string.ok),
													null, null);
									dialog.show();
								}
							}
						});
					} else if (result == 0) {
						CmccWifiUtils.logMessage("requestPassword  Already loginned");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (null != progressDialog
										&& progressDialog.isShowing())
									progressDialog.dismiss();
								Dialog dialog = CmccWifiUtils
										.showRewriteDialog(
												activity.getParent(),
												activity.getString(R.string.reacquired_password_title),
												activity.getString(R.string.connectAlready),
												true,
												activity.getString(R.string.ok),
												null, null);
								dialog.show();
							}
						});
					}
					else {// 获得动态验证码失败
						LogUtil2.logInfo(TAG, "get password failed");
						CmccWifiUtils.logMessage("requestPassword  get password failed");
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (null != progressDialog
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								String summary;
								// The message id comes from the manager's last portal response; -1
								// means no mapping, so the response's own message is used, then a
								// generic string when that is null.
								PortalResponseObj resObj = cmccManager
										.getCmccresObj();
								int msgId = ErrorMessagesModule
										.getPwdErrorMessage(resObj);
								if (msgId != -1) {
									summary = activity.getString(msgId);
								} else {
									if (resObj.getMsg() != null) {
										summary = resObj.getMsg();
									} else {
										summary = activity
												.getString(R.string.error_password999);
									}
								}
								// Each failure is also logged with action "APPLYPWD" and a
								// formatted timestamp, and uploaded before the dialog is shown.
								ErrorLogModule module = new ErrorLogModule(
										resObj,
										summary,
										"APPLYPWD",
										CmccWifiUtils.formatDate(
												System.currentTimeMillis(),
												"yyyy-MM-dd HH:mm:ss"));
								ErrorLogModule.uploadErrorLog(activity, cmccManager,
										module);
								// Skips the dialog when the parent activity is finishing, since a
								// dialog cannot be shown on a window that is going away.
								if (!activity.getParent().isFinishing()) {
									Dialog dialog = CmccWifiUtils
											.showRewriteDialog(
													activity.getParent(),
													activity.getString(R.string.reacquired_password_title),
													summary,
													true,
													activity.getString(R.string.reacquired),
													activity.getString(R.string.cancel),
													new RetryListener() {
														@Override
														public void onRetry() {
															// Retry reruns the whole request, SSID check
															// included, for the same number; the 60-second check
															// in getDynamicPassword is not applied again.
															requestDynamicPassword(phoneNumber);
														}
														@Override
														public void onGiveUp() {
														}
													});
									dialog.show();
								}
							}
						});
					}
				}
			}.start();
		} else {
			Dialog dialog = CmccWifiUtils
					.showRewriteDialog(
							activity.getParent(),
							activity.getString(R.string.tips),
							activity.getString(R.string.error_cmccweb_disconnected),
							true, activity.getString(R.string.ok), null, null);
			dialog.show();
		}
	}

	/**
	 * Asks the server to send the password for the typed number. Unlike requestDynamicPassword it
	 * needs only some network connection (type -1 means none), not the portal SSID. The call runs
	 * on a new thread; result 0 is success and any other value is an error code mapped to a
	 * message.
	 */
	private void retrievePassword() {
		int netType = NetworkHelper.getConnectionType(activity);
		if (netType == -1) {
			Dialog dialog = CmccWifiUtils.showRewriteDialog(
					activity.getParent(),
					activity.getString(R.string.tips),
					activity.getString(R.string.no_available_network), true,
					activity.getString(R.string.ok), null, null);
			dialog.show();
			return;
		}
		final String phoneNumber = phoneInput.getText().toString().trim();
		if (phoneNumber.length() == 0) {
			Dialog dialog = CmccWifiUtils.showRewriteDialog(
					activity.getParent(),
					activity.getString(R.string.password_retrieve_title),
					activity.getString(R.string.alert_phone_empty), true,
					activity.getString(R.string.ok), null, null);
			dialog.show();
			return;
		}
		cmccManager.mobclickAgentOnEvent(activity, "findPassword", null);
		MobileAgent.onEvent(activity, "findPassword");
		CmccWifiUtils.reportEvent(activity, "findPassword", new String[] { "" });
		progressDialog = CmccWifiUtils
				.showRewriteDialog(
						activity.getParent(),
						activity.getString(R.string.password_retrieve_title),
						activity.getString(R.string.request_password), null,
						null);
		// show is wrapped because it can throw when the parent window is no longer valid; the
		// failure is ignored and the request still runs.
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
		new Thread() {
			@Override
			public void run() {
				// Passes "02" and the stored service URL; the failure branch logs
				// Constant.wlanServiceUrl instead when that URL is null or empty.
				final int res = cmccManager
						.retrievePassword(
								phoneNumber,
								"02",
								cmccManager.getMperferce().wlanservice_url);
				if (res == 0) {
					// Recorded like the code request, but under a separate retrieve timestamp.
					cmccManager.getCmccState().setLastRetrievePasswordTime(
							System.currentTimeMillis());
					cmccManager.getCmccState().setLastObtainPasswrodSsid(
							"CMCC-WEB",
							"Open");
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (null != progressDialog
									&& progressDialog.isShowing())
								progressDialog.dismiss();
							String my_phone_number = cmccManager
									.getMperferce().my_phone_number;
							if (my_phone_number != null
									&& my_phone_number.equals(phoneNumber)) {
								Dialog dialog = CmccWifiUtils
										.showRewriteDialog(
												activity.getParent(),
												activity.getString(R.string.password_retrieve_title),
												activity.getString(R.string.request_password_success),
												false,
												activity.getString(R.string.ok),
												null, null);
								dialog.show();
							} else {
								Dialog dialog = CmccWifiUtils
										.showRewriteDialog(
												activity.getParent(),
												activity.getString(R.string.password_retrieve_title),
												activity.getString(
														R.string.request_password_success2)
														.replace(
																"$phoneNumber",
																phoneNumber),
												false,
												activity.getString(R.string.ok),
												null, null);
								dialog.show();
							}
						}
					});
				} else {// 获取密码失败
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The numeric result is mapped straight to a string resource, so every
							// non-zero code needs a mapping in ErrorMessagesModule.
							String summary = activity
									.getString(ErrorMessagesModule
											.getRetrievePwdErrorMessage(res));
							ErrorLogModule module = new ErrorLogModule();
							module.setErrorCode(res + "");
							module.setSummary(summary);
							String wlanurl = cmccManager.getMperferce().wlanservice_url;
							module.setRequestUrl((wlanurl == null || wlanurl
									.length() == 0) ? Constant.wlanServiceUrl
									: wlanurl);
							module.setActionType("WlanGetPasswordReq");
							module.setLogTime(CmccWifiUtils.formatDate(
									System.currentTimeMillis(),
									"yyyy-MM-dd HH:mm:ss"));
							ErrorLogModule.uploadErrorLog(activity, cmccManager,
									module);
							if (null != progressDialog
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// Same finishing check as the code request before a dialog is shown on
							// the parent.
							if (!activity.getParent().isFinishing()) {
								Dialog dialog = CmccWifiUtils
										.showRewriteDialog(
												activity.getParent(),
												activity.getString(R.string.password_retrieve_title),
												summary,
												true,
												activity.getString(R.string.reacquired),
												activity.getString(R.string.cancel),
												new RetryListener() {
													@Override
													public void onRetry() {
														// Retry reruns the full method, so the phone field
														// and network state are read again.
														retrievePassword();
													}

													@Override
													public void onGiveUp() {
													}
												});
								dialog.show();
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Offers a registration SMS only when the SIM is ready and passes the SIM operator check; a
	 * SIM that is not ready or fails the check gets the same toast. When isNotMobileNetwork
	 * reports true a roaming tip toast is shown in place of the dialog, and confirming the dialog
	 * calls sendSms.
	 */
	private void checkSimAndSendSms() {
		TelephonyManager manager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (DualSimHelper.getSimStateSafe(manager) == TelephonyManager.SIM_STATE_READY) {
			boolean chinaMobileSim = CmccWifiUtils.isChinaMobileSim(manager);
			boolean notMobileNetwork = CmccWifiUtils.isNotMobileNetwork(manager);
			if (chinaMobileSim) {
				if (notMobileNetwork) {
					ToastUtil.showLongTip(activity,
							activity.getString(R.string.roam_tips));
				} else {
					Dialog dialog = CmccWifiUtils.showRewriteDialog(activity.getParent(),
							activity.getString(R.string.tips), activity.getString(R.string.send_sms_tips), false,
							activity.getString(R.string.ok), activity.getString(R.string.cancel), new RetryListener() {
								@Override
								public void onRetry() {
									sendSms("10086", "KTWLAN", "NavigationActivity");
								}

								@Override
								public void onGiveUp() {
								}
							});
					dialog.show();
				}
			} else {
				ToastUtil.showLongTip(activity, activity.getString(R.string.not_chinamobile_phone));
			}
		} else {
			ToastUtil.showLongTip(activity, activity.getString(R.string.not_chinamobile_phone));
		}
	}
	
	/**
	 * Sends on a new thread; cmccManager is fetched again from the application when null, then the
	 * message is handed to the manager together with the application and smsReceiver.
	 */
	private void sendSms(final String to, final String sms, final String response) {
		new Thread() {
			@Override
			public void run() {
				if (cmccManager == null) {
					cmccManager = ((CMCCApplication) activity.getApplication()).getCMCCManager();
				}
				cmccManager.sendSms(to, sms, response,
						((CMCCApplication) activity.getApplication()), smsReceiver, null);
			}
		}.start();
	}

	/**
	 * Enables or disables the mode-switch link and the link for the current mode; in typeTwo the
	 * retrieve link is hidden and the code link shown in both cases. Disabling also greys out and
	 * disables loginButton, while enabling leaves the button as it is.
	 */
	public void setViewEnabled(boolean enable) {
		if (enable) {
			passwordModeText.setEnabled(true);
			if (mode == ConstantDefine.typeOne) {
				retrievePasswordText.setEnabled(true);
				dynamicPasswordText.setVisibility(View.GONE);

			} else {
				retrievePasswordText.setVisibility(View.GONE);
				dynamicPasswordText.setVisibility(View.VISIBLE);
				dynamicPasswordText.setEnabled(true);
			}

		} else {
			loginButton.setBackgroundResource(R.drawable.btn_login_disable);
			loginButton.setEnabled(false);
			passwordModeText.setEnabled(false);
			if (mode == ConstantDefine.typeOne) {
				retrievePasswordText.setEnabled(false);
				dynamicPasswordText.setVisibility(View.GONE);
			} else {
				retrievePasswordText.setVisibility(View.GONE);
				dynamicPasswordText.setVisibility(View.VISIBLE);
				dynamicPasswordText.setEnabled(false);
			}
		}
	}

	/**
	 * Rebinds the form to a scan result. Both inputs are cleared and model is stored as
	 * scanResult. A roaming model shows the rate tip and the roaming credentials; the fixed SSID
	 * with neither model nor manager state roaming shows the normal form for the current mode. In
	 * the remaining cases (another SSID, or only the manager state roaming) only the clearing
	 * applies.
	 */
	public void updateView(MScanResultModule model) {
		LogUtil2.logInfo(TAG, "updateView");
		phoneInput.setText("");
		passwordInput.setText("");
		scanResult = model;
		// model.SSID is dereferenced here, so it must not be null.
		if (!model.SSID.equals("CMCC-WEB") || model.isRoaming()
				|| cmccManager.getCmccState().isRoaming()) {
			if (model.isRoaming()) {
				bottomLayout.setVisibility(View.GONE);
				retrievePasswordText.setVisibility(View.GONE);
				autoLoginCheck.setVisibility(View.GONE);
				autoLoginText.setVisibility(View.GONE);
				roamExpensesLayout.setVisibility(View.VISIBLE);
				cmccInfoLayout.setVisibility(View.GONE);
				// The rate text is HTML: the tip string followed by the short rate looked up for
				// this SSID.
				roamExpensesText.setText(Html.fromHtml(activity
						.getString(R.string.roam_rate_tips)
						+ RoamingTools.formatRateShort(activity,
								RoamingTools.getRoamingInfo(getContext(),
										model.SSID))));
				if (!"".equals(cmccManager.getMperferce().encrypted_phone_num_roam)) {
					phoneInput.setText(cmccManager.getMperferce().encrypted_phone_num_roam);
				} else {
					phoneInput.setText("");
				}
				// The password is filled and the remember box ticked only when both the stored
				// number and the stored password are non-empty.
				if (!"".equals(cmccManager.getMperferce().encrypted_phone_num_roam)
						&& !"".equals(cmccManager.getMperferce().encrypted_password_roam)) {
					passwordInput.setText(cmccManager.getMperferce().encrypted_password_roam);
					roamRememberChecked = true;
				} else {
					passwordInput.setText("");
					roamRememberChecked = false;
				}
				rememberPwdCheck.setChecked(roamRememberChecked);
			}
		} else {
			// A phoneNum set earlier by editing or the account store wins over the stored number.
			if (phoneNum != null) {
				LogUtil2.logInfo(TAG, "cmcc_phonenum=" + phoneNum);
				phoneInput.setText(phoneNum);
			} else {
				phoneInput.setText(cmccManager.getMperferce().encrypted_phone_num_cmccweb);
			}
			// setLoginMode resets the mode's widgets and clears the field in typeTwo, so the
			// cached staticPassword is put back after it.
			if (mode == ConstantDefine.typeOne) {
				setLoginMode(ConstantDefine.typeOne);
			} else {
				setLoginMode(ConstantDefine.typeTwo);
				if (staticPassword != null) {
					passwordInput.setText(staticPassword);
				}
			}
			rememberPwdCheck.setChecked(rememberPwdChecked);
			// A tick made in this session wins; otherwise the stored auto-login flag is used.
			if (autoLoginChecked) {
				autoLoginCheck.setChecked(true);
			} else {
				autoLoginCheck.setChecked(cmccManager.getMperferce().auto_login_cmccweb);
			}
			autoLoginCheck.setVisibility(View.VISIBLE);
			autoLoginText.setVisibility(View.VISIBLE);
			if (mode == ConstantDefine.typeOne) {
				retrievePasswordText.setVisibility(View.VISIBLE);
			} else {
				retrievePasswordText.setVisibility(View.GONE);
			}
			bottomLayout.setVisibility(View.VISIBLE);
			roamExpensesLayout.setVisibility(View.GONE);
			cmccInfoLayout.setVisibility(View.VISIBLE);
		}
		// Restores focus to the recorded field with the caret at its end; with no recorded field a
		// roaming form focuses the rate text.
		if (focusedField == "phoneNum") {
			phoneInput.requestFocus();
			phoneInput.setSelection(phoneInput.getText().length());
		} else if (focusedField == "password") {
			passwordInput.requestFocus();
			passwordInput.setSelection(passwordInput.getText().length());
		} else {
			if (model.isRoaming()) {
				roamExpensesText.requestFocus();
			}
		}
	}

	/**
	 * Sets the text, then requests and clears focus; clearing triggers the password focus
	 * listener's loss branch, which caches or stores the text as a manual edit would.
	 */
	public void setPassword(String password) {
		passwordInput.setText(password);
		passwordInput.requestFocus();
		passwordInput.clearFocus();
	}

	/**
	 * Looks up every widget in view and attaches all listeners; it has to run before any other
	 * method, as they all use these fields.
	 */
	public void initViews(View view) {
		freeTipView = (TextView) view.findViewById(R.id.free_tv);
		// Builds an HTML tip whose last phrase is underlined and coloured like a link.
		freeTipView.setText(Html.fromHtml("免登录即可查看最新资讯，" + "<font color=\"#329AF3\"><u>"
					+ "快来试试吧!</u></font>"));
		loginButton = (Button) view.findViewById(R.id.btn_login);
		phoneInput = (EditText) view.findViewById(R.id.input_phone);
		passwordInput = (EditText) view.findViewById(R.id.input_password);
		rememberPwdCheck = (CheckBox) view.findViewById(R.id.check_remeber_pwd);
		autoLoginCheck = (CheckBox) view.findViewById(R.id.check_auto_login);
		autoLoginText = (TextView) view.findViewById(R.id.check_auto_text);
		retrievePasswordText = (TextView) view
				.findViewById(R.id.password_retrieve);
		dynamicPasswordText = (TextView) view.findViewById(R.id.dynamic_password);
		passwordModeText = (TextView) view.findViewById(R.id.txt_password_mode);
		TextView registerText = (TextView) view.findViewById(R.id.register);
		bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
		staticModeLayout = (LinearLayout) view
				.findViewById(R.id.static_mode_layout);
		phoneClearButton = (Button) view.findViewById(R.id.phone_clear);
		passwordClearButton = (Button) view.findViewById(R.id.password_clear);
		roamExpensesLayout = (LinearLayout) view
				.findViewById(R.id.roam_expenses_linear);
		roamExpensesText = (TextView) view.findViewById(R.id.roam_expenses);
		cmccInfoLayout = (LinearLayout) view
				.findViewById(R.id.cmcc_information);
		// Tapping the block switches the main activity to the discovery tab; the activity's
		// parent's parent must be a MainActivity or the cast throws.
		cmccInfoLayout.setOnClickListener(new OnClickListener() {// 免登录
					@Override
					public void onClick(View v) {
						MobileAgent.onEvent(activity, "free_new_click");
						MobclickAgent.onEvent(activity, "free_new_click");
						CmccWifiUtils.reportEvent(activity, "free_new_click", new String[] { "" });
						MainActivity mainActivity = (MainActivity) activity
								.getParent().getParent();
						mainActivity.onTabSelected(R.id.tab_discovery);
					}
				});
		// setFlags replaces every existing paint flag, so anti-aliasing is turned back on right
		// after.
		retrievePasswordText.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		retrievePasswordText.getPaint().setAntiAlias(
				true);
		dynamicPasswordText.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		dynamicPasswordText.getPaint().setAntiAlias(
				true);
		phoneInput.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		// Runs after the click has toggled the box. Unticking also unticks auto-login and blanks
		// the stored password for the current network; ticking stores the current field text. At
		// most one entry is written per click, and nothing is written when the list stays empty.
		rememberPwdCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMCCKeyValueList cmccList = new CMCCKeyValueList();
				if (!rememberPwdCheck.isChecked()) {
					autoLoginCheck.setChecked(false);
					if (scanResult != null) {
						if ("CMCC-WEB".equals(scanResult.SSID)
								&& !scanResult.isRoaming()) {
							rememberPwdChecked = rememberPwdCheck.isChecked();
							CMCCEntity cmccentity = new CMCCEntity();
							cmccentity.setKey("encrypted_password_cmccweb");
							cmccentity.setValue("");
							cmccList.getUpdateList().add(cmccentity);
						} else if (scanResult.isRoaming() || (scanResult.SSID
									.equals("CMCC-WEB")
									&& (scanResult.isRoaming() || cmccManager
											.getCmccState().isRoaming()))) {
							// Reached only for a roaming model: a non-roaming model with the fixed
							// SSID is taken by the branch above, so the manager's roaming state in
							// the condition does not change the outcome.
							roamRememberChecked = rememberPwdCheck.isChecked();
							CMCCEntity cmccentity = new CMCCEntity();
							cmccentity.setKey("encrypted_password_roam");
							cmccentity.setValue("");
							cmccList.getUpdateList().add(cmccentity);
						}
					}
				} else {
					if (scanResult != null) {
						String password;
						if (passwordInput.getText() == null) {
							password = "";
						} else {
							password = passwordInput.getText().toString();
						}
						if ("CMCC-WEB".equals(scanResult.SSID)
								&& !scanResult.isRoaming()) {
							rememberPwdChecked = rememberPwdCheck.isChecked();
							// In typeTwo only the checkbox state is kept; the typed code is not
							// stored.
							if (mode == ConstantDefine.typeOne) {
								CMCCEntity cmccentity = new CMCCEntity();
								cmccentity.setKey("encrypted_password_cmccweb");
								cmccentity.setValue(password);
								cmccList.getUpdateList().add(cmccentity);
							}
						} else if (scanResult.isRoaming() || (scanResult.SSID
									.equals("CMCC-WEB")
									&& (scanResult.isRoaming() || cmccManager
											.getCmccState().isRoaming()))) {
							roamRememberChecked = rememberPwdCheck.isChecked();
							CMCCEntity cmccentity = new CMCCEntity();
							cmccentity.setKey("encrypted_password_roam");
							cmccentity.setValue(password);
							cmccList.getUpdateList().add(cmccentity);
						}
					}
				}
				if (cmccList.getUpdateList().size() > 0)
					((CMCCApplication) activity.getApplication())
							.updatePerferce(cmccList);
			}
		});
		// Ticking needs both fields non-empty after trimming; a missing field shows a toast,
		// refocuses it and unticks the box again. The flag is stored only for the non-roaming
		// fixed SSID.
		autoLoginCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoLoginCheck.isChecked()) {
					String password;
					if (passwordInput.getText() == null) {
						password = "";
					} else {
						password = passwordInput.getText().toString().trim();
					}
					String phone;
					if (phoneInput.getText() == null) {
						phone = "";
					} else {
						phone = phoneInput.getText().toString().trim();
					}
					if (phone.length() == 0 && password.length() == 0) {
						ToastUtil.showShortTip(
								activity,
								activity.getString(R.string.alert_phone_pwd_empty));
						phoneInput.requestFocus();
						autoLoginCheck.setChecked(false);
						return;
					} else if (phone.length() == 0) {
						ToastUtil.showShortTip(activity,
								activity.getString(R.string.alert_phone_empty));
						phoneInput.requestFocus();
						autoLoginCheck.setChecked(false);
						return;
					} else if (password.length() == 0) {
						ToastUtil.showShortTip(activity,
								activity.getString(R.string.alert_pwd_empty));
						passwordInput.requestFocus();
						autoLoginCheck.setChecked(false);
						return;
					}
				}
				if (scanResult != null
						&& ("CMCC-WEB".equals(scanResult.SSID) && !scanResult
								.isRoaming())) {
					autoLoginChecked = autoLoginCheck.isChecked();
					CMCCKeyValueList cmccList = new CMCCKeyValueList();
					CMCCEntity entity = new CMCCEntity();
					entity.setKey("auto_login_cmccweb");
					entity.setValue(autoLoginChecked);
					cmccList.getUpdateList().add(entity);
					((CMCCApplication) activity.getApplication()).updatePerferce(cmccList);
				}
				if (autoLoginCheck.isChecked()) {
					// setChecked does not fire the remember box's click listener, so
					// rememberPwdChecked and the stored password are not updated by this line.
					rememberPwdCheck.setChecked(true);
				}
			}
		});
		// Long presses on both inputs are disabled, so no selection menu opens from them.
		phoneInput.setLongClickable(false);
		passwordInput.setLongClickable(false);
		// A confirmed single tap focuses the input, reads its mEditor field through CmccWifiUtils
		// and invokes resumeBlink on it to restart the cursor; any exception there is ignored.
		passwordTouchDetector = new GestureDetector(this);
		passwordTouchDetector
				.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

					@TargetApi(Build.VERSION_CODES.KITKAT)
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						passwordInput.requestFocus();
						try {
							Object object = CmccWifiUtils.getDeclaredFieldValue(passwordInput, "mEditor");
							if (object != null) {
								CmccWifiUtils.invokeInstanceMethod(object,
										"resumeBlink", null, null);
							}
						} catch (Exception e1) {
						}
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Consuming the double tap keeps the EditText from handling it, so a
						// double tap does not select a word.
						return true;
					}

					@TargetApi(Build.VERSION_CODES.KITKAT)
					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						try {
							Object object = CmccWifiUtils.getDeclaredFieldValue(passwordInput, "mEditor");
							if (object != null) {
								CmccWifiUtils.invokeInstanceMethod(object,
										"resumeBlink", null, null);
							}
						} catch (Exception e1) {
						}
						return true;
					}
				});
		// The detector's result is the onTouch result: true consumes the event so the EditText
		// never sees it, false lets the EditText handle it as usual.
		passwordInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return passwordTouchDetector.onTouchEvent(event);
			}
		});
		phoneTouchDetector = new GestureDetector(this);
		phoneTouchDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Same handling as the password detector, applied to the phone input.
				phoneInput.requestFocus();
				try {
					Object object = CmccWifiUtils.getDeclaredFieldValue(phoneInput, "mEditor");
					if (object != null) {
						CmccWifiUtils.invokeInstanceMethod(object, "resumeBlink",
								null, null);
					}
				} catch (Exception e1) {
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}

			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				try {
					Object object = CmccWifiUtils.getDeclaredFieldValue(phoneInput, "mEditor");
					if (object != null) {
						CmccWifiUtils.invokeInstanceMethod(object, "resumeBlink",
								null, null);
					}
				} catch (Exception e1) {
				}
				return true;
			}
		});
		phoneInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return phoneTouchDetector.onTouchEvent(event);
			}
		});

		// Enter key events are consumed so they have no effect on the field.
		phoneInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}

				return false;
			}
		});

		passwordInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}

				// When the text is already longer than 20 characters the key event is consumed;
				// the length is checked before this key is applied.
				if (passwordInput.getText().toString().length() > 20) {
					return true;
				}

				return false;
			}
		});
		
		// The clear button follows the text only while focusedField names this field, so text set
		// in code into an unfocused field leaves it hidden.
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (focusedField == "phoneNum") {
					if (s.toString().length() > 0) {
						phoneClearButton.setVisibility(Button.VISIBLE);
					} else {
						phoneClearButton.setVisibility(Button.INVISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Gaining focus records the field and shows the clear button when there is text. Losing
		// focus hides it and stores the untrimmed text under the phone key for the current
		// network; the non-roaming case also caches the trimmed text in phoneNum.
		phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					focusedField = "phoneNum";
					if (phoneInput.getText().toString().length() > 0) {
						phoneClearButton.setVisibility(View.VISIBLE);
					}
				} else {
					phoneClearButton.setVisibility(View.INVISIBLE);
					if (scanResult != null) {
						if (scanResult.SSID.equals("CMCC-WEB")
								&& !scanResult.isRoaming()) {
							phoneNum = phoneInput.getText().toString().trim();
							CMCCKeyValueList cmccList = new CMCCKeyValueList();
							CMCCEntity cmccentity = new CMCCEntity();
							cmccentity.setKey("encrypted_phone_num_cmccweb");
							cmccentity
									.setValue(phoneInput.getText() == null ? ""
											: phoneInput.getText().toString());
							cmccList.getUpdateList().add(cmccentity);
							((CMCCApplication) activity.getApplication())
									.updatePerferce(cmccList);
						} else if (scanResult.isRoaming()
								|| (scanResult.SSID
										.equals("CMCC-WEB") && (scanResult
										.isRoaming() || cmccManager
										.getCmccState().isRoaming()))) {
							CMCCKeyValueList cmccList = new CMCCKeyValueList();
							CMCCEntity cmccentity = new CMCCEntity();
							cmccentity.setKey("encrypted_phone_num_roam");
							cmccentity
									.setValue(phoneInput.getText() == null ? ""
											: phoneInput.getText().toString());
							cmccList.getUpdateList().add(cmccentity);
							((CMCCApplication) activity.getApplication())
									.updatePerferce(cmccList);
						}
					}
				}
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (focusedField == "password") {
					if (s.toString().length() > 0) {
						passwordClearButton.setVisibility(Button.VISIBLE);
					} else {
						passwordClearButton.setVisibility(Button.INVISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// On focus loss in the non-roaming case, typeOne caches the trimmed text in
		// dynamicPassword and stores the untrimmed text only when remember is ticked, while
		// typeTwo only caches it in staticPassword. The roaming case stores under the roam key
		// when remember is ticked.
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					focusedField = "password";
					if (passwordInput.getText().toString().length() > 0) {
						passwordClearButton.setVisibility(View.VISIBLE);
					}
				} else {
					passwordClearButton.setVisibility(View.INVISIBLE);
					if (scanResult != null) {
						if (scanResult.SSID.equals("CMCC-WEB")
								&& !scanResult.isRoaming()) {
							if (mode == ConstantDefine.typeOne) {
								dynamicPassword = passwordInput.getText()
										.toString().trim();
								if (rememberPwdCheck.isChecked()) {
									CMCCKeyValueList cmccList = new CMCCKeyValueList();
									CMCCEntity cmccentity = new CMCCEntity();
									cmccentity.setKey("encrypted_password_cmccweb");
									cmccentity
											.setValue(passwordInput.getText() == null ? ""
													: passwordInput.getText()
															.toString());
									cmccList.getUpdateList().add(cmccentity);
									((CMCCApplication) activity.getApplication())
											.updatePerferce(cmccList);
								}
							} else {
								staticPassword = passwordInput.getText()
										.toString().trim();
							}
						} else if (scanResult.isRoaming()
								|| (scanResult.SSID
										.equals("CMCC-WEB") && (scanResult
										.isRoaming() || cmccManager
										.getCmccState().isRoaming()))) {
							if (rememberPwdCheck.isChecked()) {
								CMCCKeyValueList cmccList = new CMCCKeyValueList();
								CMCCEntity cmccentity = new CMCCEntity();
								cmccentity.setKey("encrypted_password_roam");
								cmccentity
										.setValue(passwordInput.getText() == null ? ""
												: passwordInput.getText()
														.toString());
								cmccList.getUpdateList().add(cmccentity);
								((CMCCApplication) activity.getApplication())
										.updatePerferce(cmccList);
							}
						}
					}
				}
			}
		});

		// Clears both inputs and unticks auto-login, then wipes the matching stored values: for
		// non-roaming the number, password and auto-login flag plus the in-memory caches, for
		// roaming the number and password. Nothing happens before updateView has set scanResult.
		phoneClearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (scanResult != null) {
					phoneInput.setText("");
					passwordInput.setText("");
					autoLoginCheck.setChecked(false);
					if ("CMCC-WEB".equals(scanResult.SSID)
							&& !scanResult.isRoaming()) {
						phoneNum = "";
						dynamicPassword = "";
						staticPassword = "";
						CMCCKeyValueList cmccList = new CMCCKeyValueList();
						CMCCEntity cmccentity = new CMCCEntity();
						cmccentity.setKey("encrypted_phone_num_cmccweb");
						cmccentity.setValue("");
						cmccList.getUpdateList().add(cmccentity);
						CMCCEntity cmccentity1 = new CMCCEntity();
						cmccentity1.setKey("encrypted_password_cmccweb");
						cmccentity1.setValue("");
						cmccList.getUpdateList().add(cmccentity1);
						CMCCEntity cmccentity2 = new CMCCEntity();
						cmccentity2.setKey("auto_login_cmccweb");
						cmccentity2.setValue(false);
						cmccList.getUpdateList().add(cmccentity2);
						((CMCCApplication) activity.getApplication())
								.updatePerferce(cmccList);
					} else if (scanResult.isRoaming()
							|| (scanResult.SSID.equals("CMCC-WEB") && (scanResult
									.isRoaming() || cmccManager.getCmccState()
									.isRoaming()))) {
						CMCCKeyValueList cmccList = new CMCCKeyValueList();
						CMCCEntity cmccentity = new CMCCEntity();
						cmccentity.setKey("encrypted_phone_num_roam");
						cmccentity.setValue("");
						cmccList.getUpdateList().add(cmccentity);
						CMCCEntity cmccentity1 = new CMCCEntity();
						cmccentity1.setKey("encrypted_password_roam");
						cmccentity1.setValue("");
						cmccList.getUpdateList().add(cmccentity1);
						((CMCCApplication) activity.getApplication())
								.updatePerferce(cmccList);
					}
				}
			}
		});

		// Like the phone clear button but keeps the number: only the password, the auto-login flag
		// (non-roaming) and the password caches are wiped.
		passwordClearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (scanResult != null) {
					passwordInput.setText("");
					autoLoginCheck.setChecked(false);
					if ("CMCC-WEB".equals(scanResult.SSID)
							&& !scanResult.isRoaming()) {
						dynamicPassword = "";
						staticPassword = "";
						CMCCKeyValueList cmccList = new CMCCKeyValueList();
						CMCCEntity cmccentity = new CMCCEntity();
						cmccentity.setKey("encrypted_password_cmccweb");
						cmccentity.setValue("");
						cmccList.getUpdateList().add(cmccentity);
						CMCCEntity cmccentity1 = new CMCCEntity();
						cmccentity1.setKey("auto_login_cmccweb");
						cmccentity1.setValue(false);
						cmccList.getUpdateList().add(cmccentity1);
						((CMCCApplication) activity.getApplication())
								.updatePerferce(cmccList);
					} else if (scanResult.isRoaming()
							|| (scanResult.SSID.equals("CMCC-WEB") && (scanResult
									.isRoaming() || cmccManager.getCmccState()
									.isRoaming()))) {
						CMCCKeyValueList cmccList = new CMCCKeyValueList();
						CMCCEntity cmccentity = new CMCCEntity();
						cmccentity.setKey("encrypted_password_roam");
						cmccentity.setValue("");
						cmccList.getUpdateList().add(cmccentity);
						((CMCCApplication) activity.getApplication())
								.updatePerferce(cmccList);
					}
				}
			}
		});
		retrievePasswordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				retrievePassword();
			}
		});
		// Switching to typeTwo is reported to analytics; switching back fills dynamicPassword from
		// preferences when it is unset, and setLoginMode then reloads the field.
		passwordModeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == ConstantDefine.typeOne) {
					cmccManager.mobclickAgentOnEvent(activity,
							"switchPwdMode", null);
					MobileAgent.onEvent(activity, "switchPwdMode");
					CmccWifiUtils.reportEvent(activity, "switchPwdMode", new String[] { "" });
					setLoginMode(ConstantDefine.typeTwo);
				} else {
					if (dynamicPassword == null) {
						dynamicPassword = cmccManager.getMperferce().encrypted_password_cmccweb;
					}
					setLoginMode(ConstantDefine.typeOne);
				}
			}
		});
		dynamicPasswordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDynamicPassword();
			}
		});
		// Reports the click, then runs the SIM check that may offer the registration SMS.
		registerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((CMCCApplication) activity.getApplicationContext()).getCMCCManager()
						.mobclickAgentOnEvent(activity, "click_get_account",
								null);
				MobileAgent.onEvent(activity, "click_get_account");
				EventInfoModule.uploadEventInfo(activity, null, null,
						new EventInfoModule("-1", "click_get_account", ""));
				checkSimAndSendSms();
			}
		});
	}

	/**
	 * Returns the phone input whichever field actually has focus.
	 */
	public EditText getFoucsEditText() {
		return phoneInput;
	}

	/**
	 * Drops the cached number and password and returns to typeOne; the widgets change only at the
	 * next updateView or setLoginMode.
	 */
	public void resetState() {
		phoneNum = "";
		mode = ConstantDefine.typeOne;
		dynamicPassword = "";
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		// Returning true for flings and scrolls makes onTouch consume those events, so drags on an
		// input do not reach the EditText.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
