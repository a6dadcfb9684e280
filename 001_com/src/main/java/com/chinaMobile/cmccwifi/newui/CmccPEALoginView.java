/*
 * Drives the login panel for the PEAP and SIM Wi-Fi profiles: it fills a phone-number field and a
 * password field from the saved Wi-Fi configuration, a stored account or cached input, and keeps
 * them in step while the user edits. updateView must follow initView, which the constructor runs;
 * updateView is called again each time a scan result is shown. The fields share state through
 * cached input (cmcc_eap_phonenum, cmcc_eap_password), the isStartPwdEdit flag and focusEdit, and
 * focus changes and clear buttons write the values into preferences. Password retrieval runs a
 * network request on a worker thread and posts results back through mHandler.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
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

import com.chinamobile.cmccwifi.activity.CMCCPEAPIntroduceActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NetworkUtil;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

/**
 * Acts as its own GestureDetector listener for both input fields; the View base only supplies a
 * Context and the constants VISIBLE, GONE and INVISIBLE.
 */
public class CmccPEALoginView extends View implements android.view.GestureDetector.OnGestureListener {

	private CMCCManager mManager;
	private Button login;
	private Button btn_continue_login;
	private Button btn_for_business;
	private LinearLayout business_layout;
	private String identity;
	private EditText phoneNum;
	private EditText password;
	private View view;
	private Dialog wlanDialog;
	private Button consent;

	private WifiManager mWifiManager;
	private WifiConfiguration config;
	private String eapMethod;
	private TextView check_detail_explain;
	/**
	 * SSID identity of the configuration shown last; a change against it discards the cached phone
	 * number.
	 */
	private String lastIdentity;
	/**
	 * Phone number cached when the phone field loses focus; when it is non-empty, updateView shows
	 * it instead of refilling from the configuration or account.
	 */
	private String cmcc_eap_phonenum;
	private String cmcc_eap_password;
	/**
	 * True once the password no longer holds the automatic fill, so later refills must not
	 * overwrite what the user typed.
	 */
	private boolean isStartPwdEdit = false;
	/**
	 * Whether the intro layout is shown instead of the input layout; it becomes false only through
	 * the continue button.
	 */
	private boolean isShowFirstLayout = true;
	private LinearLayout input_layout;
	private LinearLayout first_layout;
	private Button phone_clear;
	private Button password_clear;
	private TextView forBusiness;
	/**
	 * Which field last gained focus. It is compared with == elsewhere, which works because it is
	 * only ever assigned these three constants.
	 */
	private String focusEdit = DONE;
	static final String DONE = "done";
	static final String PHONE_NUM = "phoneNum";
	static final String PASSWORD = "password";
	private Activity mActivity;
	private Dialog progressDialog;
	/**
	 * Built during construction, so posted runnables run on the constructing thread's looper,
	 * which is the UI thread when created from an activity.
	 */
	private Handler mHandler = new Handler();
	private TextView retrievePassword;
	private PerferceConfiger mPerferce;
	private LinearLayout sim_tips_layout;
	private GestureDetector phoneGestureScanner;
	private GestureDetector passGestureScanner;
	/**
	 * Phone text seen on the previous change, used so the automatic password fill happens only
	 * when the text newly matches the identity.
	 */
	private String lastInputPhoneNum;
	public CmccPEALoginView(Activity activity, View view) {
		super(activity);
		mActivity = activity;
		mWifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		mPerferce = ((CMCCApplication)mActivity.getApplication()).getCMCCManager().getMperferce();
		// The activity must be a WLANSelectorActivity, or this cast throws ClassCastException.
		mManager = ((CMCCApplication)((WLANSelectorActivity)mActivity).getApplication()).getCMCCManager();
		initView(view);
	}

	public void updateView(final MScanResultModule scanResult) {
		RunLogCat.e("CmccPEALoginView     updateView", AccountHelper.getInstance(mActivity).getAccount(6).getName() + "");
		// Looks up the saved configuration for this scan result; null means no saved profile, and
		// many of the branches below depend on that.
		config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, scanResult.SSID, scanResult.capabilities);
		if (config != null) {
			phoneNum.setHint("");
			password.setHint("");
			identity = WLANUtils.getEAPIdentity(config);
			// When the identity changes between calls, the cached phone number is cleared so the
			// new identity is shown. For example, lastIdentity "abc" and a new identity "xyz"
			// clear the cache; the same "abc" again keeps it.
			if (identity != null && identity.length() > 0) {
				identity = identity.replace("\"", "");
				if (lastIdentity == null) {
					lastIdentity = identity;
				}
				if (!lastIdentity.equals(identity)) {
					cmcc_eap_phonenum = "";
				}
				lastIdentity = identity;
			} else {
				// A configuration without an identity also clears the cached number if an identity
				// had been seen before.
				if (lastIdentity != null && lastIdentity.length() > 0) {
					cmcc_eap_phonenum = "";
				}
				lastIdentity = "";
			}
			eapMethod = WLANUtils.getEAPMethod(config);
		} else {
			identity = null;
		}
		if (isShowFirstLayout) {
			input_layout.setVisibility(GONE);
			first_layout.setVisibility(VISIBLE);
		} else {
			input_layout.setVisibility(VISIBLE);
			first_layout.setVisibility(GONE);
		}
		// A saved configuration whose EAP method is not PEAP shows the SIM tips; with PEAP or no
		// configuration, the business link is shown instead.
		if (config != null && !"PEAP".equals(eapMethod)) {
			sim_tips_layout.setVisibility(VISIBLE);
			business_layout.setVisibility(GONE);
		} else {
			sim_tips_layout.setVisibility(GONE);
			business_layout.setVisibility(VISIBLE);
		}
		// Phone source, in priority order: cached input, then the PEAP identity (falling back to
		// the account name), then the account name with hints for a non-PEAP configuration, then
		// the account name when there is no configuration.
		if (cmcc_eap_phonenum != null && cmcc_eap_phonenum.length() > 0) {
			phoneNum.setText(cmcc_eap_phonenum);
		} else if (config != null) {
			if ("PEAP".equals(eapMethod)) {
				
				Account account = AccountHelper.getInstance(mActivity).getAccount(6);
				phoneNum.setText(account.getName());
				// This local identity falls back to the name of account 6 when the configuration
				// has none, and it is also written to the username preference.
				String identity = this.identity != null && this.identity.length() > 0 ? this.identity : account.getName();
				phoneNum.setText(identity);
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("encrypted_cmccpeap_username");
				prefKeyValue.setValue(identity);
				updateMap.getUpdateList().add(prefKeyValue);
				((CMCCApplication)mActivity.getApplication()).updatePerferce(updateMap);
				
			} else if (!"PEAP".equals(eapMethod)) {
				phoneNum.setText("");
				password.setText("");
				Account account = AccountHelper.getInstance(mActivity).getAccount(6);
				phoneNum.setText(account.getName());
				phoneNum.setHint(R.string.cmcc_auto_modify_phone_hint);
				password.setHint(R.string.cmcc_auto_modify_pwd_hint);
				// For non-PEAP profiles, marking the password as edited stops the automatic
				// password fill below.
				isStartPwdEdit = true;
			} 
		} else {
			Account account = AccountHelper.getInstance(mActivity).getAccount(6);
			phoneNum.setText(account.getName());
		}
		// Password source: cached input wins. Otherwise, when the field is not in edit state, a
		// PEAP identity that matches the phone text gets the fixed fill text, and with no
		// configuration the stored preference password is used if a phone number is present.
		if (cmcc_eap_password != null && cmcc_eap_password.length() > 0) {
			password.setText(cmcc_eap_password);
		} else if (!isStartPwdEdit) 
		{
			if (config != null) {
				if ("PEAP".equals(eapMethod) && (identity != null && identity.length() > 0)) {
					String phoneInput = phoneNum.getText().toString().trim();
					if (phoneInput != null && phoneInput.equals(identity)) {
						// The cache is left empty so the fill text is never kept as the user's
						// password.
						password.setText("testtest");
						cmcc_eap_password = "";
					} else {
						password.setText("");
						cmcc_eap_password = "";
					}
				} else {
					password.setText("");
					cmcc_eap_password = "";
				}
			} else {
				if (phoneNum.getText().toString().trim().length() > 0) {
					password.setText(mPerferce.encrypted_CMCC_PEAP_PASS == null ? "" :mPerferce.encrypted_CMCC_PEAP_PASS);
					cmcc_eap_password = password.getText().toString();
				}
			}
		} 
		// Focus and caret go back to the field that had focus before the view was refreshed, with
		// the caret at the end of the text.
		if (focusEdit == PHONE_NUM) {
			phoneNum.requestFocus();
			phoneNum.setSelection(phoneNum.getText().length());
		} else if (focusEdit == PASSWORD) {
			password.requestFocus();
			password.setSelection(password.getText().length());
		}
	}

	public boolean isPasswordEdited() {
		return isStartPwdEdit;
	}

	/**
	 * Drops the cached input and edit state, so the next updateView refills both fields from the
	 * configuration or account.
	 */
	public void resetInputState() {
		isStartPwdEdit = false;
		cmcc_eap_phonenum = null; 
		cmcc_eap_password = null;
		focusEdit = DONE;
	}

	public void initView(final View view) {
		login = (Button)view.findViewById(R.id.btn_login);
		phoneNum = (EditText)view.findViewById(R.id.input_phone);
		password = (EditText)view.findViewById(R.id.input_password);
		retrievePassword = (TextView)view.findViewById(R.id.password_retrieve);
		forBusiness = (TextView)view.findViewById(R.id.for_business);
		check_detail_explain = (TextView)view.findViewById(R.id.check_detail_explain);
		btn_continue_login = (Button)view.findViewById(R.id.btn_continue_login);
		business_layout = (LinearLayout)view.findViewById(R.id.for_business_linear);
		sim_tips_layout = (LinearLayout)view.findViewById(R.id.sim_config_linear);
		input_layout = (LinearLayout)view.findViewById(R.id.input_layout);
		first_layout = (LinearLayout)view.findViewById(R.id.first_layout);
		phone_clear = (Button)view.findViewById(R.id.phone_clear);
		password_clear = (Button)view.findViewById(R.id.password_clear);
		retrievePassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		retrievePassword.getPaint().setAntiAlias(true);
		forBusiness.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forBusiness.getPaint().setAntiAlias(true);
		check_detail_explain.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		check_detail_explain.getPaint().setAntiAlias(true);
		// A single-line transformation and disabled long-click, together with the gesture
		// detectors below, keep the fields free of multi-line input and the long-press selection
		// menu.
		phoneNum.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		phoneNum.setLongClickable(false);
		password.setLongClickable(false);
		
		passGestureScanner = new GestureDetector(this);
		// Single taps focus the field and restart the cursor blink through reflection on the
		// field's mEditor object; a missing field or blocked access is ignored, and the tap is not
		// consumed.
		passGestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				password.requestFocus();
				try {
					Object mEditor = Utils.getFieldValueInAllSuper(password, "mEditor");
					if (mEditor != null) {
						Utils.callDeclaredMethod(mEditor, "resumeBlink", null,null);
					}
				} catch (IllegalAccessException | NoSuchFieldException iae) {
					
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Consuming double taps keeps the field from handling them itself, which stops
				// double-tap word selection.
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				try {
					Object mEditor = Utils.getFieldValueInAllSuper(password, "mEditor");
					if (mEditor != null) {
						Utils.callDeclaredMethod(mEditor, "resumeBlink", null,null);
					}
				} catch (IllegalAccessException | NoSuchFieldException iae) {
				}
				return true;
			}
		});
		// The touch listener returns the detector's result, so a gesture the detector reports as
		// handled never reaches the EditText's own touch handling.
		password.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return passGestureScanner.onTouchEvent(event);
			}
		});
		phoneGestureScanner = new GestureDetector(this);
		phoneGestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				phoneNum.requestFocus();
				try {
					Object mEditor = Utils.getFieldValueInAllSuper(phoneNum, "mEditor");
					if (mEditor != null) {
						Utils.callDeclaredMethod(mEditor, "resumeBlink", null,null);
					}
				} catch (IllegalAccessException | NoSuchFieldException iae) {
					
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				try {
					Object mEditor = Utils.getFieldValueInAllSuper(phoneNum, "mEditor");
					if (mEditor != null) {
						Utils.callDeclaredMethod(mEditor, "resumeBlink", null,null);
					}
				} catch (IllegalAccessException | NoSuchFieldException iae) {
				}
				return true ;
			}
		});
		phoneNum.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return phoneGestureScanner.onTouchEvent(event);
			}
		});
		// On every focus change the phone text is written to the username preference; losing focus
		// also caches the trimmed text for updateView.
		phoneNum.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					focusEdit = PHONE_NUM;
					if (phoneNum.getText().toString().length() > 0) {
						phone_clear.setVisibility(VISIBLE);
					}
				} else {
					phone_clear.setVisibility(INVISIBLE);
					cmcc_eap_phonenum = phoneNum.getText().toString().trim();
				}
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("encrypted_cmccpeap_username");
				prefKeyValue.setValue(phoneNum.getText() == null ? "" : phoneNum.getText().toString());
				updateMap.getUpdateList().add(prefKeyValue);
				((CMCCApplication)mActivity.getApplication()).updatePerferce(updateMap);
			}
		});
		phoneNum.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		// Swallows Enter, and swallows every key once the password is longer than 20 characters,
		// which stops further hardware-key input.
		password.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER||password.getText().toString().length()>20) {
					return true;
				}
				return false;
			}
		});
		// Reacts only while the phone field has focus, so programmatic setText calls from
		// updateView do not change the password state.
		phoneNum.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (focusEdit == PHONE_NUM) {
					if (s.toString().length() > 0) {
						phone_clear.setVisibility(VISIBLE);
					} else {
						phone_clear.setVisibility(INVISIBLE);
					}
					if (config != null && "PEAP".equals(eapMethod) && identity != null && identity.length() > 0) {
						// Typing the saved identity again refills the password and resets edit
						// state. For example, with identity "abc", going from "ab" to "abc" fills
						// it, and going on to "abcd" clears it and marks it as edited.
						if (s != null && s.toString().trim().equals(identity) && !identity.equals(lastInputPhoneNum)) {
							isStartPwdEdit = false;
							password.setText("testtest");
							cmcc_eap_password = "";
						} else if ((s == null || !s.toString().trim().equals(identity)) && !isStartPwdEdit) {
							isStartPwdEdit = true;
							password.setText("");
							cmcc_eap_password = "";
						}
						if (s != null) {
							lastInputPhoneNum = s.toString().trim();
						} else {
							lastInputPhoneNum = null;
						}
					}
				}
				setHint();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		password.addTextChangedListener(new TextWatcher() {
			// When the field still holds the automatic fill, the first keystroke replaces it with
			// only the inserted text. For example, "testtest" plus a typed "a" gives s
			// "testtesta", start 8 and count 1, so the password becomes "a".
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (focusEdit == PASSWORD) {
					if (s.toString().length() > 0) {
						password_clear.setVisibility(VISIBLE);
					} else {
						password_clear.setVisibility(INVISIBLE);
					}
					if (!isStartPwdEdit) {
						isStartPwdEdit = true;
						if (s != null && s.length() > 0) {
							String pwd = s.toString().substring(start, start + count);
							// This setText fires the watcher again, but isStartPwdEdit is already
							// true, so it does not recurse.
							password.setText(pwd);
							cmcc_eap_password = pwd;
							password.setSelection(password.getText().length());
						} 
					}
				}
				setHint();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		// Same pattern as the phone field: focus loss caches the trimmed password, and every focus
		// change writes the field text to the password preference.
		password.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					focusEdit = PASSWORD;
					if (password.getText().toString().length() > 0) {
						password_clear.setVisibility(VISIBLE);
					}
				} else {
					password_clear.setVisibility(INVISIBLE);	
					cmcc_eap_password = password.getText().toString().trim();
				}
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("encrypted_cmccpeap_password");
				prefKeyValue.setValue(password.getText() == null ? "" : password.getText().toString());
				updateMap.getUpdateList().add(prefKeyValue);
				((CMCCApplication)mActivity.getApplication()).updatePerferce(updateMap);
			}
		});
		// Clearing the phone also clears a password that was never edited, because an automatic
		// fill belongs to the identity that was just removed.
		phone_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isStartPwdEdit) {
					isStartPwdEdit = true;
					password.setText("");
					cmcc_eap_password = "";
				}
				phoneNum.setText("");
				cmcc_eap_phonenum = "";
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("encrypted_cmccpeap_username");
				prefKeyValue.setValue("");
				updateMap.getUpdateList().add(prefKeyValue);
				((CMCCApplication)mActivity.getApplication()).updatePerferce(updateMap);
			}
		});
		password_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isStartPwdEdit) {
					isStartPwdEdit = true;
				}
				password.setText("");
				cmcc_eap_password = "";
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("encrypted_cmccpeap_password");
				prefKeyValue.setValue("");
				updateMap.getUpdateList().add(prefKeyValue);
				((CMCCApplication)mActivity.getApplication()).updatePerferce(updateMap);
			}
		});
		retrievePassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retrievePassword();
			}
		});
		// Walks up two activity parents, WLANSelectorActivity, then WLANActivityGroup, then
		// MainActivity, and shows the agreement dialog only when that chain matches.
		forBusiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity instanceof WLANSelectorActivity) {
					((WLANSelectorActivity)mActivity).hideIME();
					Activity parent = ((WLANSelectorActivity)mActivity).getParent();
					if (parent instanceof WLANActivityGroup) {
						parent = parent.getParent();
						if (parent instanceof MainActivity) {
							wlan(parent);
						}
					}
				}
			}
		});
		check_detail_explain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mManager.mobclickAgentOnEvent(mActivity, "goto_cmccautoGuide_formApList", null);
				Intent intent = new Intent(mActivity, CMCCPEAPIntroduceActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing intro activity to the front instead
				// of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mActivity.startActivity(intent);
			}
		});
		
		btn_continue_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag keeps the input layout visible on later updateView calls, and
				// the activity is told the continue step was taken.
				isShowFirstLayout = false;
				input_layout.setVisibility(VISIBLE);
				first_layout.setVisibility(GONE);
				((WLANSelectorActivity)mActivity).setIsneed_click_cmcceap_continue(true);
			}
		});
	}

	/**
	 * Shows a full-screen agreement dialog on the parent activity; consent switches MainActivity
	 * to the "package_introduction" tab only while the checkbox stays checked.
	 */
	private void wlan(final Activity parent) {
		view = ((LayoutInflater)mActivity.getParent().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.manager_agreement, null);
		view.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					wlanDialog.dismiss();
			}
		});
		final CheckBox check_not_notify = (CheckBox)view.findViewById(R.id.check_not_notify);
		// Pre-checked, so consent goes through unless the user unchecks the box, which instead
		// shows a short tip.
		check_not_notify.setChecked(true);
		consent = (Button)view.findViewById(R.id.consent);
		consent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check_not_notify.isChecked()) {
					wlanDialog.dismiss();
					mManager.mobclickAgentOnEvent(mActivity, "goto_WLANBusiness_formCmccAutoLoginView", null);
					((MainActivity)parent).selectTab("package_introduction");
				} else {
					ToastUtil.showShortTip(mActivity.getParent(), "请勾选阅读并同意按钮！");
				}
			}
		});
		// wlanDialog is assigned here, before any click can reach the dismiss calls in the
		// listeners above.
		wlanDialog = Utils.createFullDialog(mActivity.getParent(), view);
		wlanDialog.show();
	}

	/**
	 * Only for a saved configuration that is not PEAP with an identity: the hints show while both
	 * fields are blank and are removed once either field has non-blank text.
	 */
	private void setHint() {
		if (config != null && !("PEAP".equals(eapMethod) && (identity != null && identity.length() != 0))) {
			if ((phoneNum.getText() != null && phoneNum.getText().toString().trim().length() != 0) || (password.getText() != null && password.getText().toString().trim().length() != 0)) {
				phoneNum.setHint("");
				password.setHint("");
			} else {
				phoneNum.setHint(R.string.cmcc_auto_modify_phone_hint);
				password.setHint(R.string.cmcc_auto_modify_pwd_hint);
			}
		}
	}
	
	/**
	 * Requesting and then clearing focus runs the password focus listener's gain and loss paths,
	 * which caches the trimmed text and stores it in preferences; afterwards focusEdit is
	 * PASSWORD.
	 */
	public void setPassword(String passwordStr) {
		password.setText(passwordStr);
		password.requestFocus();
		password.clearFocus();
	}
	
	private static final String P_TYPE = "02";
	
	/**
	 * Checks the network, then the phone text, each failure showing a dialog and returning;
	 * otherwise it shows a progress dialog and calls the retrieve request off the UI thread with
	 * type P_TYPE.
	 */
	private void retrievePassword() {
		final String mUserName;

		if (NetworkUtil.isNetworkAvailable(mActivity) == -1) {
			Utils.createDialogWithChoice(((WLANSelectorActivity)mActivity).getParent(), 
					mActivity.getString(R.string.tips), mActivity.getString(R.string.no_available_network), true, mActivity.getString(R.string.ok), null, null).show();
			return;
		}
		mUserName = phoneNum.getText().toString();
		if (mUserName ==  null || mUserName.length() == 0) {
			Utils.createDialogWithChoice(((WLANSelectorActivity)mActivity).getParent(), 
					mActivity.getString(R.string.password_retrieve_title), mActivity.getString(R.string.alert_phone_empty), true, mActivity.getString(R.string.ok), null, null).show();
			return;
		}
		
		mManager.mobclickAgentOnEvent(mActivity, "findPassword", null);
		progressDialog = Utils.createProgressDialog(((WLANSelectorActivity)mActivity).getParent(), 
				mActivity.getString(R.string.tips), mActivity.getString(R.string.request_password), null, null);
		try {
			// A failure to show the progress dialog is ignored, so the request still goes ahead.
			progressDialog.show();
		} catch (Exception e) {
			
		}
		Thread thread = new Thread() {
			@Override
			public void run() {

				CMCCManager mManager = ((CMCCApplication)((WLANSelectorActivity)mActivity).getApplication()).getCMCCManager();
				// A code of 0 means success; any other code selects an error message through
				// ErrorMessagesModule.
				int code = mManager.retrievePassword(mUserName, P_TYPE, mManager.getMperferce().wlanservice_url);

				if (code == 0) {
					// On success the time is recorded, along with the SSID "CMCC" and type "EAP",
					// in the manager state before the UI is updated on the handler.
					mManager.getCmccState().setLastRetrievePasswordTime(System.currentTimeMillis());
					mManager.getCmccState().setLastObtainPasswrodSsid("CMCC","EAP");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							String myPhoneNumber = mPerferce.my_phone_number;

							// The own-number message is used when the number matches
							// my_phone_number; otherwise the $phoneNumber placeholder in the
							// second message is replaced with the number entered.
							if ((myPhoneNumber != null && mUserName != null) && (myPhoneNumber.equals(mUserName))) {
								Utils.createDialogWithChoice(((WLANSelectorActivity)mActivity).getParent(), 
										mActivity.getString(R.string.password_retrieve_title),
										mActivity.getString(R.string.request_password_success),
										false, mActivity.getString(R.string.ok), null, null).show();
							} else {
								Utils.createDialogWithChoice(((WLANSelectorActivity)mActivity).getParent(), 
										mActivity.getString(R.string.password_retrieve_title),
										mActivity.getString(R.string.request_password_success2).replace("$phoneNumber", mUserName),
										false, mActivity.getString(R.string.ok), null, null).show();
							}
						}
					});
				}
				else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String errorStr = mActivity.getString(ErrorMessagesModule.getRetrievePwdErrorMessage(code));
							ErrorLogModule errorLog = new ErrorLogModule();
							errorLog.setErrorCode("" + code);
							errorLog.setSummary(errorStr);
							String businessRequestUrl = mManager.getMperferce().wlanservice_url;
							
							// An empty or missing service URL falls back to a fixed default so the
							// error log always has a request URL.
							if (businessRequestUrl == null || businessRequestUrl.length() == 0) {
								businessRequestUrl = "http://203.0.113.1:8002/wlan/WlanService";
							}
							errorLog.setRequestUrl(businessRequestUrl);
							errorLog.setActionType("WlanGetPasswordReq");
							errorLog.setLogTime(Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

							ErrorLogModule.uploadErrorLog(mActivity, mManager, errorLog);

							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							// The retry button calls retrievePassword again, which repeats the
							// network and empty checks before sending.
							Utils.createDialogWithChoice(((WLANSelectorActivity)mActivity).getParent(), 
									mActivity.getString(R.string.password_retrieve_title), mActivity.getString(ErrorMessagesModule.getRetrievePwdErrorMessage(code)),
									true, mActivity.getString(R.string.reacquired), mActivity.getString(R.string.cancel),
									new OnButtonClickListener() {
								@Override
								public void onOKClicked() {
									retrievePassword();
								}

								@Override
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

	/**
	 * Always returns the phone field, whichever field has focus.
	 */
	public EditText getFoucsEditText() {
		return phoneNum;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Scrolls and flings are reported as handled, so the touch listeners keep them from the
		// fields; onDown and onSingleTapUp return false and leave those events to the field.
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	 public boolean isShowFirstLayout() {
		 return isShowFirstLayout;
	 }
	

	
}
