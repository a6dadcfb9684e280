/*
 * Drives the PEAP login panel of a Wi-Fi selector screen: it binds to widgets that already exist
 * in a host view and fills the phone and password fields from the saved Wi-Fi configuration, the
 * account store or stored preferences. updateView is called with a scan result and picks which
 * layouts show and what text goes in each field. The listeners set up in bindViews keep the
 * fields, the clear buttons and the hints in step, and write each edited value back to
 * preferences. The fields savedPhone, savedPassword, focusedField and placeholderShown carry the
 * user's edits between updateView calls until reset clears them. retrievePassword sends the
 * password request on a background thread and posts the result dialogs back through uiHandler.
 */
package com.chinamobile.cmccwifi.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.chinamobile.cmccwifi.activity.CMCCPEAPIntroduceActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.business.NetworkHelper;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;

@SuppressLint("ViewConstructor")
public class CmccPEALoginView extends View implements GestureDetector.OnGestureListener {
	/**
	 * Preference object from the application's manager; updateView reads the stored PEAP password
	 * from it when no Wi-Fi configuration matches.
	 */
	private PerferceConfiger preferenceConfig;
	private EditText phoneInput;
	private EditText passwordInput;
	private Button passwordClearButton;
	private Button phoneClearButton;
	private LinearLayout businessLayout;
	private LinearLayout simConfigLayout;
	private LinearLayout inputLayout;
	private LinearLayout firstLayout;
	private WifiConfiguration wifiConfig;
	private WifiManager wifiManager;
	/**
	 * Identity taken from the matching Wi-Fi configuration with quotes removed, or null when no
	 * configuration matches; a phone value equal to it brings back the fixed placeholder password.
	 */
	private String identity;
	/**
	 * Identity seen on the previous updateView call; when the new identity differs, savedPhone is
	 * dropped so the field refills from the new configuration.
	 */
	private String lastIdentity;
	private String eapMethod;
	private Dialog retrieveDialog;
	/**
	 * Phone text kept across updateView calls; it is set when the phone field loses focus and
	 * cleared by reset, by the clear button or by a change of identity.
	 */
	private String savedPhone;
	private String savedPassword;
	/**
	 * Phone text from the previous PEAP text change, so the placeholder password is restored only
	 * when the text first becomes equal to the identity, not on every later event.
	 */
	private String lastPhone;

	/**
	 * While false, the first edit in the focused password field replaces the whole text with only
	 * the typed characters, and clearing or changing the phone wipes the password; once true,
	 * these steps are skipped until the fixed placeholder is restored or reset runs.
	 */
	private boolean placeholderShown = false;
	/**
	 * Stays true until the continue button is pressed; after that, every updateView shows the
	 * input layout instead of the first layout.
	 */
	private boolean firstLayoutShown = true;

	/**
	 * Holds "done", "phoneNum" or "password" and is compared with ==; those comparisons match only
	 * because it is only ever assigned these literals, so any new value must also be a literal.
	 */
	private String focusedField = "done";

	/** UI线程handler. */
	private Handler uiHandler = new Handler();
	private Activity activity;
	private GestureDetector passwordGestureDetector;
	private GestureDetector phoneGestureDetector;
	private Dialog agreementDialog;

	private CMCCManager cmccManager;

	/**
	 * The activity must be a WLANSelectorActivity, because it is cast to that type here and in
	 * several handlers; a different activity throws ClassCastException.
	 */
	public CmccPEALoginView(Activity activity, View hostView) {
		super(activity);
		this.activity = activity;
		wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		this.preferenceConfig = ((CMCCApplication) this.activity
				.getApplication()).getCMCCManager().getMperferce();
		this.cmccManager = ((CMCCApplication) ((WLANSelectorActivity) this.activity)
				.getApplication()).getCMCCManager();
		bindViews(hostView);
	}

	/**
	 * Fills the panel for one scan result, first looking up a saved configuration by SSID and
	 * security capabilities. Saved user edits win over values from the configuration or the
	 * account store. For example, if the saved identity changes from 138… to 139…, savedPhone is
	 * dropped, and with PEAP the phone field then shows the new identity, which is also written
	 * back as the stored username.
	 */
	public void updateView(MScanResultModule sr) {
		LogUtil2.logError("CmccPEALoginView     updateView", AccountProvider.getInstance(activity).getAccountOfType(6).getName()+"");
		wifiConfig = WifiUtils.findConfigBySsidAndSecurity(wifiManager, sr.SSID, sr.capabilities);
		if (wifiConfig != null) {
			phoneInput.setHint("");
			passwordInput.setHint("");
			identity = WifiUtils.getValidIdentity(wifiConfig);
			if (identity != null && identity.length() > 0) {
				identity = identity.replace("\"", "");
				// On the first call there is no earlier identity, so this one becomes the baseline
				// and savedPhone is kept.
				if (lastIdentity == null) {
					lastIdentity = identity;
				}
				if (!lastIdentity.equals(identity)) {
					savedPhone = "";
				}
				lastIdentity = identity;
			} else {
				// A configuration without an identity after one that had an identity also counts
				// as a change.
				if (lastIdentity != null && lastIdentity.length() > 0) {
					savedPhone = "";
				}
				lastIdentity = "";
			}
			eapMethod = WifiUtils.getEapMethod(wifiConfig);
		} else {
			identity = null;
		}

		if (firstLayoutShown) {
			inputLayout.setVisibility(View.GONE);
			firstLayout.setVisibility(View.VISIBLE);
		} else {
			inputLayout.setVisibility(View.VISIBLE);
			firstLayout.setVisibility(View.GONE);
		}
		// A non-PEAP saved configuration shows the SIM layout; a PEAP configuration or no
		// configuration at all shows the business layout.
		if (wifiConfig != null && !"PEAP".equals(eapMethod)) {
			simConfigLayout.setVisibility(View.VISIBLE);
			businessLayout.setVisibility(View.GONE);
		} else {
			simConfigLayout.setVisibility(View.GONE);
			businessLayout.setVisibility(View.VISIBLE);
		}
		if (savedPhone != null && savedPhone.length() > 0) {
			phoneInput.setText(savedPhone);
		} else if (wifiConfig != null) {
			if ("PEAP".equals(eapMethod)) {
				Account account = AccountProvider.getInstance(activity).getAccountOfType(6);
				phoneInput.setText(account.getName());
				// A non-empty identity takes priority over the stored account name, and the chosen
				// value is saved as the username preference.
				String username = identity != null && identity.length() > 0 ? identity : account.getName();
				phoneInput.setText(username);
				CMCCKeyValueList list = new CMCCKeyValueList();
				CMCCEntity entity = new CMCCEntity();
				entity.setKey("encrypted_cmccpeap_username");
				entity.setValue(username);
				list.getUpdateList().add(entity);
				((CMCCApplication) activity.getApplication()).updatePerferce(list);
			}else if(!"PEAP".equals(eapMethod)){
				phoneInput.setText("");
				passwordInput.setText("");
				// For a non-PEAP configuration, both fields are emptied, the account name is put
				// back and the modify hints are shown; setting placeholderShown stops the password
				// block below from filling the field.
				Account account = AccountProvider.getInstance(activity).getAccountOfType(6);
				phoneInput.setText(account.getName());
				phoneInput.setHint(R.string.cmcc_auto_modify_phone_hint);
				passwordInput.setHint(R.string.cmcc_auto_modify_pwd_hint);
				placeholderShown= true;
			}
		} else {
			//获取指定类型的账号
			Account account = AccountProvider.getInstance(activity).getAccountOfType(6);
			phoneInput.setText(account.getName());
		}
		if (savedPassword != null && savedPassword.length() > 0) {
			passwordInput.setText(savedPassword);
		} else if (!placeholderShown) {
			if (wifiConfig != null) {
				// Only when the phone text equals the saved PEAP identity does the field get the
				// fixed placeholder string; savedPassword stays empty, so a real typed password is
				// never mixed up with it.
				if ("PEAP".equals(eapMethod) && identity != null
						&& identity.length() > 0) {
					String phone = phoneInput.getText().toString().trim();
					if (phone.equals(identity)) {
						passwordInput.setText("testtest");
						savedPassword = "";
					} else {
						passwordInput.setText("");
						savedPassword = "";
					}
				} else {
					passwordInput.setText("");
					savedPassword = "";
				}
			} else {
				// With no configuration, the password stored in preferences is used, but only when
				// the phone field holds something.
				if (phoneInput.getText().toString().trim().length() > 0) {
					String password = preferenceConfig.encrypted_CMCC_PEAP_PASS == null ? ""
							: preferenceConfig.encrypted_CMCC_PEAP_PASS;
					passwordInput.setText(password);
					savedPassword = passwordInput.getText().toString();
				}
			}
		}
		// Puts focus back on the field that had it before this refresh and moves the cursor to the
		// end of its text.
		if (this.focusedField == "phoneNum") {
			phoneInput.requestFocus();
			phoneInput.setSelection(phoneInput.getText().length());
		} else if (this.focusedField == "password") {
			passwordInput.requestFocus();
			passwordInput.setSelection(passwordInput.getText().length());
		}
	}

	public boolean isPlaceholderShown() {
		return placeholderShown;
	}

	/**
	 * Drops every saved edit so that the next updateView refills both fields from the
	 * configuration or account store; it does not touch firstLayoutShown or the identity fields.
	 */
	public void reset() {
		placeholderShown = false;
		savedPhone = null;
		savedPassword = null;
		focusedField = "done";
	}

	/**
	 * Looks up all widgets in hostView and attaches the listeners; it must run before updateView,
	 * which uses the fields bound here.
	 */
	public void bindViews(View hostView) {
		phoneInput = (EditText) hostView.findViewById(R.id.input_phone);
		passwordInput = (EditText) hostView.findViewById(R.id.input_password);
		TextView passwordRetrieveView = (TextView) hostView
				.findViewById(R.id.password_retrieve);
		TextView forBusinessView = (TextView) hostView
				.findViewById(R.id.for_business);
		TextView checkDetailView = (TextView) hostView
				.findViewById(R.id.check_detail_explain);
		Button continueLoginButton = (Button) hostView
				.findViewById(R.id.btn_continue_login);
		businessLayout = (LinearLayout) hostView
				.findViewById(R.id.for_business_linear);
		simConfigLayout = (LinearLayout) hostView
				.findViewById(R.id.sim_config_linear);
		inputLayout = (LinearLayout) hostView.findViewById(R.id.input_layout);
		firstLayout = (LinearLayout) hostView.findViewById(R.id.first_layout);
		phoneClearButton = (Button) hostView.findViewById(R.id.phone_clear);
		passwordClearButton = (Button) hostView
				.findViewById(R.id.password_clear);
		// 下划线
		passwordRetrieveView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		passwordRetrieveView.getPaint().setAntiAlias(true);
		forBusinessView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forBusinessView.getPaint().setAntiAlias(true);
		checkDetailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		checkDetailView.getPaint().setAntiAlias(true);
		// Forces single-line display on the phone field without changing its input type.
		phoneInput.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		// 禁用长按事件
		phoneInput.setLongClickable(false);
		passwordInput.setLongClickable(false);
		// 点击事件
		passwordGestureDetector = new GestureDetector(this);
		passwordGestureDetector
				.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

					@TargetApi(Build.VERSION_CODES.KITKAT)
					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						// 闪烁
						try {
							// Reads the EditText's internal mEditor field by reflection and calls
							// resumeBlink so the cursor keeps blinking after a double tap; any
							// reflection failure is ignored.
							Object editor = CmccWifiUtils
									.getDeclaredFieldValue(passwordInput,
											"mEditor");
							if (editor != null) {
								CmccWifiUtils.invokeInstanceMethod(editor,
										"resumeBlink", null, null);
							}
						} catch (Exception e1) {
						}

						return true;
					}

					@TargetApi(Build.VERSION_CODES.KITKAT)
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// A confirmed single tap moves focus by hand and restarts the cursor
						// blink; returning false lets the touch go on to the field.
						passwordInput.requestFocus();
						try {
							Object editor = CmccWifiUtils
									.getDeclaredFieldValue(passwordInput,
											"mEditor");
							if (editor != null) {
								CmccWifiUtils.invokeInstanceMethod(editor,
										"resumeBlink", null, null);
							}
						} catch (Exception e1) {
						}

						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {

						return true;
					}
				});
		passwordInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return passwordGestureDetector.onTouchEvent(event);
			}
		});
		phoneGestureDetector = new GestureDetector(this);
		phoneGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				try {
					Object editor = CmccWifiUtils.getDeclaredFieldValue(
							phoneInput, "mEditor");
					if (editor != null) {
						CmccWifiUtils.invokeInstanceMethod(editor,
								"resumeBlink", null, null);
					}
				} catch (Exception e1) {
				}
				return true;
			}

			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				phoneInput.requestFocus();
				try {
					Object editor = CmccWifiUtils.getDeclaredFieldValue(
							phoneInput, "mEditor");
					if (editor != null) {
						CmccWifiUtils.invokeInstanceMethod(editor,
								"resumeBlink", null, null);
					}
				} catch (Exception e1) {
				}

				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}
		});
		phoneInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return phoneGestureDetector.onTouchEvent(event);
			}
		});

		// Gaining focus marks this field as current and shows the clear button if there is text.
		// Losing focus saves the trimmed phone text. In both cases the untrimmed text is written
		// as the username preference.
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
					savedPhone = phoneInput.getText().toString().trim();
				}
				// 更新账号
				CMCCKeyValueList list = new CMCCKeyValueList();
				CMCCEntity entity = new CMCCEntity();
				entity.setKey("encrypted_cmccpeap_username");
				entity.setValue((null == phoneInput.getText()) ? ""
						: phoneInput.getText().toString());
				list.getUpdateList().add(entity);
				((CMCCApplication) activity.getApplication())
						.updatePerferce(list);
			}
		});
		phoneInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consuming KEYCODE_ENTER keeps the Enter key from acting in
				// the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		passwordInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is always consumed. Once the text is longer than 20 characters, every key
				// event is consumed, including deletion keys sent through this listener.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				if (passwordInput.getText().toString().length() > 20) {
					return true;
				} else {
					return false;
				}
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Acts only while the phone field has focus, so text set from code while another
				// field is focused does not touch the password.
				if (focusedField == "phoneNum") {
					if (s.toString().length() > 0) {
						phoneClearButton.setVisibility(View.VISIBLE);
					} else {
						phoneClearButton.setVisibility(View.INVISIBLE);
					}
					if (wifiConfig != null && "PEAP".equals(eapMethod)
							&& identity != null && identity.length() > 0) {
						// With identity 138…, the field showing the fixed placeholder, and the
						// user typing until the text equals 138…: lastPhone is still different, so
						// the placeholder comes back once. Editing away from the identity then
						// empties the password if placeholderShown is false.
						if (s.toString().trim().equals(identity)
								&& !identity.equals(lastPhone)) {
							placeholderShown = false;
							passwordInput.setText("testtest");
							savedPassword = "";
						} else if (!s.toString().trim().equals(identity)
								&& !placeholderShown) {
							placeholderShown = true;
							passwordInput.setText("");
							savedPassword = "";
						}
						lastPhone = s.toString().trim();
					}
				}
				// Runs on every change, focused or not, so the hints follow text set from code
				// too.
				refreshHints();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Handles the first edit of a prefilled password while placeholderShown is false.
				// If the field shows "testtest" and the user types "a" at the end, start is 8 and
				// count is 1, so the field becomes "a". The setText inside this callback fires the
				// watcher again, but placeholderShown is already true, so the nested call only
				// updates the clear button and hints.
				if (focusedField == "password") {
					if (s.toString().length() > 0) {
						passwordClearButton.setVisibility(View.VISIBLE);
					} else {
						passwordClearButton.setVisibility(View.INVISIBLE);
					}
					if (!placeholderShown) {
						placeholderShown = true;
						if (s.length() > 0) {
							String pass = s.toString().substring(start,
									start + count);
							passwordInput.setText(pass);

							savedPassword = pass;
							passwordInput.setSelection(passwordInput.getText()
									.length());
						}
					}
				}
				refreshHints();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same pattern as the phone focus listener; losing focus saves the trimmed password, while
		// the stored preference gets the untrimmed text.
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
					savedPassword = passwordInput.getText().toString().trim();
				}
				// 更新密码
				CMCCKeyValueList list = new CMCCKeyValueList();
				CMCCEntity entity = new CMCCEntity();
				entity.setKey("encrypted_cmccpeap_password");
				entity.setValue((null == passwordInput.getText()) ? ""
						: passwordInput.getText().toString());
				list.getUpdateList().add(entity);
				((CMCCApplication) activity.getApplication())
						.updatePerferce(list);
			}
		});
		phoneClearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the phone also empties the password unless placeholderShown is already
				// true.
				if (!placeholderShown) {
					placeholderShown = true;
					passwordInput.setText("");
					savedPassword = "";

				}
				phoneInput.setText("");
				savedPhone = "";
				// 更新手机号
				CMCCKeyValueList list = new CMCCKeyValueList();
				CMCCEntity entity = new CMCCEntity();
				entity.setKey("encrypted_cmccpeap_username");
				entity.setValue("");
				list.getUpdateList().add(entity);
				((CMCCApplication) activity.getApplication())
						.updatePerferce(list);
			}
		});
		passwordClearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the flag so the password watcher treats later typing as a normal edit
				// rather than a first replacement.
				if (!placeholderShown) {
					placeholderShown = true;
				}
				passwordInput.setText("");
				savedPassword = "";

				// 更新密码
				CMCCKeyValueList list = new CMCCKeyValueList();
				CMCCEntity entity = new CMCCEntity();
				entity.setKey("encrypted_cmccpeap_password");
				entity.setValue("");
				list.getUpdateList().add(entity);
				((CMCCApplication) activity.getApplication())
						.updatePerferce(list);
			}
		});
		passwordRetrieveView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				retrievePassword();
			}
		});

		forBusinessView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the agreement dialog only when the activity is nested as
				// WLANSelectorActivity inside WLANActivityGroup inside MainActivity; any other
				// nesting does nothing.
				if (activity instanceof WLANSelectorActivity) {
					((WLANSelectorActivity) activity).toggleKeyboard();
					Activity activityGroup = ((WLANSelectorActivity) activity)
							.getParent();
					if (activityGroup instanceof WLANActivityGroup) {
						Activity mainActivity = activityGroup.getParent();
						if (mainActivity instanceof MainActivity) {
							showAgreement(mainActivity);
						}
					}
				}
			}
		});

		checkDetailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cmccManager.mobclickAgentOnEvent(activity,
						"goto_cmccautoGuide_formApList", null);
				Intent intent = new Intent(activity,
						CMCCPEAPIntroduceActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a running introduce activity instead of
				// stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
			}
		});
		continueLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets firstLayoutShown to false, so later updateView calls keep the input layout
				// visible, and asks the activity for a scan.
				firstLayoutShown = false;
				inputLayout.setVisibility(View.VISIBLE);
				firstLayout.setVisibility(View.GONE);
				((WLANSelectorActivity) activity).setScanRequested(true);
			}
		});
	}

	/**
	 * Builds a full-width dialog on the parent activity. The checkbox starts checked, and the
	 * consent button switches the main tab only while it stays checked; otherwise a short tip is
	 * shown. agreementDialog is overwritten on each call.
	 */
	private void showAgreement(final Activity mainActivity) {
		LayoutInflater inflater = (LayoutInflater) activity.getParent()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View container = inflater.inflate(R.layout.manager_agreement, null);
		container.findViewById(R.id.title_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						agreementDialog.dismiss();
					}
				});
		final CheckBox notCheckBox = (CheckBox) container
				.findViewById(R.id.check_not_notify);
		notCheckBox.setChecked(true);
		Button consentButton = (Button) container.findViewById(R.id.consent);
		consentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notCheckBox.isChecked()) {
					agreementDialog.dismiss();
					cmccManager.mobclickAgentOnEvent(activity,
							"goto_WLANBusiness_formCmccAutoLoginView",
							null);
					((MainActivity) mainActivity)
							.selectTab("package_introduction");
				} else {
					ToastUtil.showShortTip(activity.getParent(), "请勾选阅读并同意按钮！");
				}
			}
		});
		agreementDialog = CmccWifiUtils
				.createFullWidthDialog(activity.getParent(),container);
		agreementDialog.show();
	}

	/**
	 * Only applies to a saved configuration that is non-PEAP or has no identity. The modify hints
	 * show only while both fields are blank after trimming; if either field holds text, both hints
	 * are cleared.
	 */
	private void refreshHints() {
		if (wifiConfig != null
				&& (!"PEAP".equals(eapMethod) || identity == null || identity
						.length() == 0)) {
			// 输入框有文字就取消提示语
			if ((passwordInput.getText() != null && passwordInput.getText()
					.toString().trim().length() != 0)
					|| (phoneInput.getText() != null && phoneInput.getText()
							.toString().trim().length() != 0)) {
				phoneInput.setHint("");
				passwordInput.setHint("");
			} else {
				phoneInput.setHint(R.string.cmcc_auto_modify_phone_hint);
				passwordInput.setHint(R.string.cmcc_auto_modify_pwd_hint);
			}
		}
	}

	/**
	 * The focus gain and loss right after setText run the password focus listener, so the new
	 * value is copied into savedPassword and written to preferences. Because the text is set
	 * before focus arrives, the password watcher's first-edit replacement does not run for it.
	 */
	public void setPassword(String number) {
		passwordInput.setText(number);
		passwordInput.requestFocus();
		passwordInput.clearFocus();
	}

	private void retrievePassword() {
		// A connection type of -1 leads to the no-network dialog; an empty phone leads to an
		// alert, and no request is sent.
		if (NetworkHelper.getConnectionType(activity) != -1) {
			final String phone = phoneInput.getText().toString();
			if (phone.length() == 0) {
				Dialog dialog = CmccWifiUtils.showRewriteDialog(
						((WLANSelectorActivity) activity).getParent(),
						activity.getString(R.string.password_retrieve_title),
						activity.getString(R.string.alert_phone_empty), true,
						activity.getString(R.string.ok), null, null);
				dialog.show();
				return;
			} else {
				cmccManager.mobclickAgentOnEvent(activity, "findPassword", null);
				MobileAgent.onEvent(activity, "findPassword");
				CmccWifiUtils.reportEvent(activity, "findPassword", new String[] {""});
				retrieveDialog = CmccWifiUtils.createProgressDialog(
						((WLANSelectorActivity) activity).getParent(),
						activity.getString(R.string.tips),
						activity.getString(R.string.request_password), null,
						null);
				try {
					retrieveDialog.show();
				} catch (Exception e) {
				}
				// The request runs on a new thread, and every UI change is posted through
				// uiHandler. The phone value is captured before the thread starts, so edits made
				// during the request do not affect it.
				new Thread() {
					@Override
					public void run() {
						CMCCManager manager= 
								((CMCCApplication) ((WLANSelectorActivity) activity)
										.getApplication()).getCMCCManager();
						int result = manager.retrievePassword(phone, "02",
								manager.getMperferce().wlanservice_url);
						// A result of 0 records the time and network of this request in the
						// manager state. The success message depends on whether the phone equals
						// the stored own number; otherwise the phone is inserted into the message
						// in place of $phoneNumber.
						if (result == 0) {
							manager.getCmccState()
									.setLastRetrievePasswordTime(System
											.currentTimeMillis());
							manager.getCmccState().setLastObtainPasswrodSsid(
									"CMCC", "EAP");
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									if (retrieveDialog != null
											&& retrieveDialog.isShowing()) {
										retrieveDialog.dismiss();
									}
									String mine = preferenceConfig.my_phone_number;
									if (mine != null && mine.equals(phone)) {
										CmccWifiUtils
												.showRewriteDialog(
														((WLANSelectorActivity) activity)
																.getParent(),
														activity.getString(R.string.password_retrieve_title),
														activity.getString(R.string.request_password_success),
														false,
														activity.getString(R.string.ok),
														null, null).show();
									} else {
										CmccWifiUtils
												.showRewriteDialog(
														((WLANSelectorActivity) activity)
																.getParent(),
														activity.getString(R.string.password_retrieve_title),
														activity.getString(
																R.string.request_password_success2)
																.replace(
																		"$phoneNumber",
																		phone),
														false,
														activity.getString(R.string.ok),
														null, null).show();

									}
								}
							});
						} else {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									String errorMessage = activity
											.getString(ErrorMessagesModule
													.getRetrievePwdErrorMessage(result));
									ErrorLogModule errorLog = new ErrorLogModule();
									errorLog.setErrorCode("" + result);
									errorLog.setSummary(errorMessage);
									// The error log uses the configured service URL, or the
									// constant default when that URL is null or empty.
									String actionUrl = manager.getMperferce().wlanservice_url;
									errorLog.setRequestUrl((actionUrl == null || actionUrl
											.length() == 0) ? Constant.wlanServiceUrl
											: actionUrl);

									errorLog.setActionType("WlanGetPasswordReq");
									errorLog.setLogTime(CmccWifiUtils
											.formatDate(
													System.currentTimeMillis(),
													"yyyy-MM-dd HH:mm:ss"));
									ErrorLogModule.uploadErrorLog(activity,
											manager, errorLog);
									if (retrieveDialog != null
											&& retrieveDialog.isShowing()) {
										retrieveDialog.dismiss();
									}
									CmccWifiUtils
											.showRewriteDialog(
													((WLANSelectorActivity) activity)
															.getParent(),
													activity.getString(R.string.password_retrieve_title),
													activity.getString(ErrorMessagesModule
															.getRetrievePwdErrorMessage(result)),
													true,
													activity.getString(R.string.reacquired),
													activity.getString(R.string.cancel),
													new RetryListener() {
														@Override
														public void onRetry() {
															// Retry calls retrievePassword again, which checks
															// the network and the phone field once more.
															retrievePassword();
														}

														@Override
														public void onGiveUp() {

														}
													}).show();
								}
							});
						}
					}
				}.start();
			}
		} else {
			Dialog dialog = CmccWifiUtils.showRewriteDialog(
					((WLANSelectorActivity) activity).getParent(),
					activity.getString(R.string.tips),
					activity.getString(R.string.no_available_network), true,
					activity.getString(R.string.ok), null, null);
			dialog.show();
			return;
		}
	}

	/**
	 * The GestureDetector callbacks only decide consumption: onScroll and onFling return true, and
	 * onDown and onSingleTapUp return false.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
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

	/**
	 * Returns the phone field whichever field has focus.
	 */
	public EditText getFoucsEditText() {
		return phoneInput;
	}

}
