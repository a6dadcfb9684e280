/*
 * Drives the phone-number and password form for a Wi-Fi login screen hosted by a
 * WLANSelectorActivity. updateView reads the saved Wi-Fi configuration for a scanned network and
 * decides what each box shows: the user's cached input first, then the stored EAP identity, then
 * saved preferences. Listeners on both boxes share the flags isStartPwdEdit and focusEdit and the
 * cached input strings, and write each change back through CMCCApplication.updatePerferce. A
 * password-retrieval request runs on a worker thread and reports back through mHandler. Links open
 * an agreement dialog, an intro screen, or switch from the first layout to the input layout.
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

import com.chinamobile.cmccwifi.activity.AutoIntroduceActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;
import com.chinamobile.cmccwifi.view.WLANSelectorActivity;
import com.chinamobile.cmccwifi.business.NetworkUtil;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

/**
 * Extends View only to get a Context and act as the GestureDetector listener for both boxes; it is
 * not itself drawn.
 */
public class CmccAutoLoginView extends View implements GestureDetector.OnGestureListener {
	private EditText phoneNum, password;// 用户ID，密码
	private Button login, phone_clear, password_clear;

	/**
	 * Created with no Looper argument, so it binds to the thread that builds this object;
	 * retrievePassword posts its dialog updates here.
	 */
	private Handler mHandler = new Handler();

	private Dialog progressDialog;

	/**
	 * Must be a WLANSelectorActivity: the constructor, retrievePassword and several click handlers
	 * cast it without checking.
	 */
	private Activity mActivity;

	// 标记当前请求需要登录改SSID
	private WifiConfiguration config;

	/**
	 * Set from the saved configuration in updateView and left unchanged when no configuration is
	 * found; "PEAP" selects the stored-identity path throughout.
	 */
	private String eapMethod;
	/**
	 * Stored EAP identity with quotes removed, or null when the network has no saved
	 * configuration.
	 */
	private String identity;

	
	// EAP-PEAP下有效。本次输入的手机号码是否和上次输入的一样
	private String lastInputPhoneNum;

	// EAP-PEAP下有效。
	private String lastIdentity;

	/**
	 * Link-style text views; initView gives each an underline.
	 */
	private TextView retrievePassword,forBusiness,check_detail_explain;
	private Button btn_for_business,btn_continue_login;
	private LinearLayout business_layout,sim_tips_layout;
	private LinearLayout input_layout,first_layout;
	private CMCCManager mManager;
	private Dialog wlanDialog;
	private View view;
	private Button consent;
	
	/**
	 * Holds saved values; the username and password fields here are read in updateView as
	 * fallbacks when no Wi-Fi configuration exists.
	 */
	private PerferceConfiger mPerferce;

	/**
	 * initView has to run last, after mWifiManager and both managers are set, because the
	 * listeners it installs use them.
	 */
	public CmccAutoLoginView(Activity activity, View view)
	{
		super(activity);
		this.mActivity = activity;
		mWifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		this.mPerferce = ((CMCCApplication) mActivity.getApplication()).getCMCCManager().getMperferce();
		// The same manager as mPerferce's owner, reached through the WLANSelectorActivity cast, so
		// a different Activity type throws here.
		this.mManager = ((CMCCApplication) (((WLANSelectorActivity)this.mActivity).getApplication())).getCMCCManager();
		this.initView(view);
	}

	private WifiManager mWifiManager;

	/**
	 * Cached user input. null or empty means "derive from configuration or preferences" in
	 * updateView; focus-loss listeners and clear buttons write these.
	 */
	private String cmcc_auto_phonenum;
	private String cmcc_auto_password;
	/**
	 * True once the password box holds real user input; while false, typing replaces the box
	 * content instead of adding to it, and updateView may refill it.
	 */
	private boolean isStartPwdEdit = false;
	/**
	 * Starts true so the first layout shows; only btn_continue_login sets it false, and nothing
	 * shown sets it back.
	 */
	private boolean isShowFirstLayout = true;
	/**
	 * Only ever assigned DONE, PHONE_NUM or PASSWORD (the literal here equals DONE), so the ==
	 * comparisons below rely on identical references.
	 */
	private String focusEdit = "done";
	static final String DONE = "done";
	static final String PHONE_NUM = "phoneNum";
	static final String PASSWORD = "password";

	/**
	 * 更新界面重要参数信息
	 * 
	 * @param cmccEntity
	 */
	public void updateView(MScanResultModule cmccEntity)
	{
		// 获取当前请求系的SSID配置
		config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, cmccEntity.SSID, cmccEntity.capabilities);
		// When a saved configuration exists, its stored identity is compared with the one seen on
		// the previous call. Example: lastIdentity "A", now "B" gives cmcc_auto_phonenum "" so the
		// phone box is refilled from "B".
		if (config != null)
		{
			// Hints are cleared here; the non-PEAP branch below and setHint put them back when
			// both boxes are empty.
			phoneNum.setHint("");
			password.setHint("");

			identity = WLANUtils.getEAPIdentity(config);
			if (identity != null && identity.length() > 0)
			{
				identity = identity.replace("\"", "");

				// 上次更新View的时候还没有记录用户手机号
				if (lastIdentity == null)
					lastIdentity = identity;
				// 用户在此过程中更新了手机号
				if (!lastIdentity.equals(identity))
				{
					cmcc_auto_phonenum = "";
				}
				lastIdentity = identity;
			}
			else
			{
				// 用户有过手机号记录
				if (lastIdentity != null && lastIdentity.length() > 0)
				{
					// The identity disappeared since the last call, so cached phone input tied to
					// it is dropped.
					cmcc_auto_phonenum = "";
				}
				lastIdentity = "";
			}

			eapMethod = WLANUtils.getEAPMethod(config);
		}
		else
		{
			identity = null;
		}
		
		
		// Keeps the layout chosen by btn_continue_login across repeated updates.
		if(isShowFirstLayout)
		{
			input_layout.setVisibility(View.GONE);
			first_layout.setVisibility(View.VISIBLE);;
		}
		else
		{
			input_layout.setVisibility(View.VISIBLE);
			first_layout.setVisibility(View.GONE);
		}
		
		// A saved non-PEAP configuration shows the SIM tips; PEAP or no configuration shows the
		// business link.
		if(config != null && !("PEAP".equals(eapMethod)))
		{
			sim_tips_layout.setVisibility(View.VISIBLE);
			business_layout.setVisibility(View.GONE);
		}else
		{
			sim_tips_layout.setVisibility(View.GONE);
			business_layout.setVisibility(View.VISIBLE);
		}

		// 上次输入的手机号不为空，直接填充手机号
		if (cmcc_auto_phonenum != null && cmcc_auto_phonenum.length() > 0)
		{
			// Filled before the password because the password branch below reads the phone box
			// text. setText fires the phone TextWatcher, whose PEAP logic runs only when focusEdit
			// is PHONE_NUM.
			phoneNum.setText((cmcc_auto_phonenum));
		}
		else
		{
			// 已有过网络配置
			if (config != null)
			{
				if ("PEAP".equals(eapMethod))
				{
					// PEAP: the phone box shows the stored identity (or "" if null), and that
					// value is also saved as the username preference.
					String phonenum = "";
					if (identity != null)
					{
						phonenum = identity;
					}
					phoneNum.setText(phonenum);
					CMCCKeyValueList updateMap = new CMCCKeyValueList();
					CMCCEntity prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("encrypted_cmccauto_username");
					prefKeyValue.setValue(phonenum);
					updateMap.getUpdateList().add(prefKeyValue);
					// 保存参数
					((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);

				}
				else if (!"PEAP".equals(eapMethod))
				{
					// Saved non-PEAP configuration: both boxes are emptied, hints are shown, and
					// the password is marked as being edited so later updates do not refill it.
					phoneNum.setText("");
					password.setText("");
					phoneNum.setHint(R.string.cmcc_auto_modify_phone_hint);
					password.setHint(R.string.cmcc_auto_modify_pwd_hint);
					isStartPwdEdit = true;
				}
			}
			else
			{
				// No saved configuration: the saved preference username is used.
				phoneNum.setText(mPerferce.encrypted_CMCC_AUTO_USERNAME);

			}

		}

		// 用户有输入,填充输入内容
		if (cmcc_auto_password != null && cmcc_auto_password.length() > 0)
		{
			// Cached password input wins over anything derived.
			password.setText(cmcc_auto_password);
		}
		else
		{

			// 用户没有输入，判断是否处于编辑状态
			if (!isStartPwdEdit)
			{
				// 没有编辑过就是空
				if (config != null)
				{
					if ("PEAP".equals(eapMethod) && identity != null && identity.length() > 0)
					{
						// A fixed eight-character string fills the box only when the phone box
						// matches the stored identity; cmcc_auto_password stays "" so the string
						// is never cached as user input.
						String phoneInput = phoneNum.getText().toString().trim();
						// 输入eap-sim且手机号一直
						if (phoneInput != null && phoneInput.equals(identity))
						{
							password.setText("testtest");
							cmcc_auto_password = "";
						}
						else
						{
							// 清除以前eap-sim密码，避免填充
							password.setText("");
							cmcc_auto_password = "";
						}
					}
					else
					{
						// 清除以前eap-sim密码，避免填充
						password.setText("");
						cmcc_auto_password = "";
					}
				}
				else
				{
					// No configuration: the saved password is used only when a phone number is
					// showing, and it is cached so the next update keeps it.
					if (phoneNum.getText().toString().trim().length() > 0)
					{
						password.setText(mPerferce.encrypted_CMCC_AUTO_PASS == null ? "" : mPerferce
								.encrypted_CMCC_AUTO_PASS);
						cmcc_auto_password = password.getText().toString();
					}
				}
			}
		}

		// 设置焦点
		if (focusEdit == PHONE_NUM)
		{
			// Restores focus and puts the cursor at the end of whichever box had it before the
			// refresh; DONE leaves focus as is.
			phoneNum.requestFocus();
			phoneNum.setSelection(phoneNum.getText().length());
		}
		else if (focusEdit == PASSWORD)
		{
			password.requestFocus();
			password.setSelection(password.getText().length());
		}

	}

	/**
	 * 判断密码框是否可编辑
	 */
	public boolean isPasswordEdited()
	{
		// True once the user has typed, cleared, or been switched to a fresh password.
		return isStartPwdEdit;
	}

	/**
	 * 重新记录用户输入
	 */
	public void resetInputState()
	{
		// Clears cached input so the next updateView rebuilds both boxes from configuration and
		// preferences.
		isStartPwdEdit = false;
		cmcc_auto_phonenum = null;
		cmcc_auto_password = null;
		focusEdit = DONE;
	}

	/**
	 * Finds the widgets in the given layout and installs every listener; the watchers and focus
	 * listeners cooperate through focusEdit, isStartPwdEdit and the cached strings.
	 */
	public void initView(View view)
	{
		login = (Button) view.findViewById(R.id.btn_login);
		phoneNum = (EditText) view.findViewById(R.id.input_phone);
		password = (EditText) view.findViewById(R.id.input_password);
		retrievePassword = (TextView) view.findViewById(R.id.password_retrieve);
		forBusiness = (TextView) view.findViewById(R.id.for_business);
		check_detail_explain = (TextView) view.findViewById(R.id.check_detail_explain);
		btn_continue_login = (Button)view.findViewById(R.id.btn_continue_login);
		business_layout = (LinearLayout) view.findViewById(R.id.for_business_linear);
		sim_tips_layout = (LinearLayout) view.findViewById(R.id.sim_config_linear);
		input_layout = (LinearLayout) view.findViewById(R.id.input_layout);
		first_layout = (LinearLayout) view.findViewById(R.id.first_layout);
		
		phone_clear = (Button) view.findViewById(R.id.phone_clear);
		password_clear = (Button) view.findViewById(R.id.password_clear);
		// Underline flags are set on the Paint directly, which replaces any other paint flags
		// these views had.
		retrievePassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		retrievePassword.getPaint().setAntiAlias(true);// 抗锯齿
		
		forBusiness.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		forBusiness.getPaint().setAntiAlias(true);// 抗锯齿
		
		check_detail_explain.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		check_detail_explain.getPaint().setAntiAlias(true);// 抗锯齿

		phoneNum.setTransformationMethod(SingleLineTransformationMethod.getInstance());

		// Long press is turned off on both boxes, and the touch listeners below send touches only
		// to gesture detectors.
		phoneNum.setLongClickable(false);
		password.setLongClickable(false);

		// 密码输入框点击手势
		passGestureScanner = new GestureDetector(this);
		// Single taps focus the box and restart the cursor blink by reflection on the private
		// mEditor field; double taps are consumed.
		passGestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
		{

			// Returns false even though focus was set; failed reflection is ignored, so the tap
			// still focuses the box.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				// 吞掉,设置聚焦才能保持光标闪烁
				password.requestFocus();
				try
				{
					Object editor = Utils.getFieldValueInAllSuper(password, "mEditor");
					if (editor != null)
						Utils.callDeclaredMethod(editor, "resumeBlink", null, null);
				}
				catch (IllegalAccessException e1)
				{

				}
				catch (NoSuchFieldException e1)
				{
				}
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				// 吞掉,防止异常
				try
				{
					Object editor = Utils.getFieldValueInAllSuper(password, "mEditor");
					if (editor != null)
						Utils.callDeclaredMethod(editor, "resumeBlink", null, null);
				}
				catch (IllegalAccessException e1)
				{

				}
				catch (NoSuchFieldException e1)
				{
				}
				// Consuming double-tap events keeps them from reaching the EditText's own touch
				// handling.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				// 吞掉
				return true;
			}
		});

		// Whatever the detector reports as handled (double taps, scrolls and flings per this
		// class's callbacks) never reaches the EditText; unhandled events fall through to its
		// normal touch processing.
		password.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 只依赖手势识别处理
				return passGestureScanner.onTouchEvent(event);
			}
		});
		
		// 手机号输入框点击手势
		phoneGestureScanner = new GestureDetector(this);
		// Same handling as the password detector, applied to the phone box.
		phoneGestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
		{

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				// 吞掉,设置聚焦才能保持光标闪烁
				phoneNum.requestFocus();
				try
				{
					Object editor = Utils.getFieldValueInAllSuper(phoneNum, "mEditor");
					if (editor != null)
						Utils.callDeclaredMethod(editor, "resumeBlink", null, null);
				}
				catch (IllegalAccessException e1)
				{

				}
				catch (NoSuchFieldException e1)
				{
				}
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				// 吞掉,防止异常
				try
				{
					Object editor = Utils.getFieldValueInAllSuper(phoneNum, "mEditor");
					if (editor != null)
						Utils.callDeclaredMethod(editor, "resumeBlink", null, null);
				}
				catch (IllegalAccessException e1)
				{

				}
				catch (NoSuchFieldException e1)
				{
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				// 吞掉
				return true;
			}
		});

		phoneNum.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 只依赖手势识别处理
				return phoneGestureScanner.onTouchEvent(event);
			}
		});


		// 焦点监听
		phoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			// Any focus change writes the current phone text to the username preference; losing
			// focus also caches the trimmed text for updateView.
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					focusEdit = PHONE_NUM;
					if (phoneNum.getText().toString().length() > 0)
						phone_clear.setVisibility(View.VISIBLE);
				}
				else
				{
					phone_clear.setVisibility(View.INVISIBLE);
					cmcc_auto_phonenum = phoneNum.getText().toString().trim();
				}
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("encrypted_cmccauto_username");
				prefKeyValue.setValue(phoneNum.getText() == null ? "" : phoneNum.getText().toString());
				updateMap.getUpdateList().add(prefKeyValue);
				// /保存参数
				((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
			}
		});

		// EditText的Enter键监听
		phoneNum.setOnKeyListener(new View.OnKeyListener()
		{

			// Returning true consumes Enter so the single-line box never inserts a newline.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// 拦截（禁止）enter键
					return true;
				}
				else
					return false;
			}
		});

		// EditText的Enter键监听
		password.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// 拦截（禁止）enter键
					return true;
				}
				else if( password.getText().toString().length()>20 ){
					// Key events are consumed once the text is longer than 20 characters;
					// soft-keyboard input that does not produce key events is not limited by this.
					return  true;
				}
				else
					return false;
			}
		});

		// 手机号编辑框监听
		phoneNum.addTextChangedListener(new TextWatcher()
		{

			// Runs its logic only while the phone box has focus, so programmatic setText from
			// updateView does not trigger password changes.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				if (focusEdit == PHONE_NUM)
				{
					if (s.toString().length() > 0)
						phone_clear.setVisibility(View.VISIBLE);
					else
						phone_clear.setVisibility(View.INVISIBLE);

					// 当前是EAP-PEAP有效
					if (config != null && "PEAP".equals(eapMethod))
					{
						// PEAP with a stored identity: typing back the exact identity restores the
						// filled password, and any other number clears it. lastInputPhoneNum stops
						// the fill from repeating while the text still equals the identity.
						if (identity != null && identity.length() > 0)
						{
							if (s != null && s.toString().trim().equals(identity)
									&& !identity.equals(lastInputPhoneNum))
							{
								// The password setText here fires the password watcher, but
								// focusEdit is PHONE_NUM so that watcher only updates hints.
								isStartPwdEdit = false;
								password.setText("testtest");
								// 保证不同步上面setText的内容
								cmcc_auto_password = "";
							}
							else if ((s == null || !s.toString().trim().equals(identity)) && !isStartPwdEdit)
							{

								// Entered only once per edit session: isStartPwdEdit stays true
								// until the identity is typed again or resetInputState runs.
								isStartPwdEdit = true;
								password.setText("");
								// 情况上次输入的记录
								cmcc_auto_password = "";
							}

							if (s != null)
							{
								lastInputPhoneNum = s.toString().trim();
							}
							else
							{
								lastInputPhoneNum = null;
							}
						}
					}
				}

				setHint();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		// 密码编辑框监听
		password.addTextChangedListener(new TextWatcher()
		{

			// Like the phone watcher, acts only while the password box has focus.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (focusEdit == PASSWORD)
				{
					// 只有密码聚焦的时候才控制删除按钮
					if (s.toString().length() > 0)
						password_clear.setVisibility(View.VISIBLE);
					else
						password_clear.setVisibility(View.INVISIBLE);

					// 未编辑状态下，要对软键盘输入字符处理
					if (!isStartPwdEdit)
					{
						// First edit on a filled box: the whole content is replaced by just the
						// characters from this change. Example: box "testtest", user types "a" at
						// the end, start 8, count 1, giving "a"; deleting one character gives
						// count 0 and an empty box.
						isStartPwdEdit = true;
						// 获取无效字符选择中的第一个字符,仅仅处理一个字符的情况，因为输入法特性
						if (s != null && s.length() > 0)
						{
							// The flag is set before the nested setText, so the watcher call that
							// setText triggers skips this branch and cannot loop.
							String pwd = s.toString().substring(start, start + count);
							// 设置密码框显示为此字符
							password.setText(pwd);
							// 同步密码内容，因为上面设置导致同步问题
							cmcc_auto_password = pwd;

							// Moves the cursor after the kept characters, since setText puts it at
							// the start.
							password.setSelection(password.getText().length());
						}
					}
				}

				// Called for every change, focused or not, so hints follow the current contents.
				setHint();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		// 焦点监听
		password.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					focusEdit = PASSWORD;
					if (password.getText().toString().length() > 0)
						password_clear.setVisibility(View.VISIBLE);
				}
				else
				{
					password_clear.setVisibility(View.INVISIBLE);
					// Caches the trimmed text, but the preference below stores the untrimmed text.
					cmcc_auto_password = password.getText().toString().trim();
				}

				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("encrypted_cmccauto_password");
				prefKeyValue.setValue(password.getText() == null ? "" : password.getText().toString());
				updateMap.getUpdateList().add(prefKeyValue);
				// /保存参数
				((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
			}
		});


		// ----------密码删除----------------

		phone_clear.setOnClickListener(new View.OnClickListener()
		{

			// Clearing the phone number also clears a password that was not user-typed, so a
			// filled password never stays with a different number.
			@Override
			public void onClick(View v)
			{
				RunLogCat.i("VincentTag", "密码框是否可以编辑 " + isStartPwdEdit);
				if (!isStartPwdEdit)
				{
					isStartPwdEdit = true;
					password.setText("");
					cmcc_auto_password = "";
				}
				// By now isStartPwdEdit is true, so the phone watcher's PEAP branch does not clear
				// the password again.
				phoneNum.setText("");
				cmcc_auto_phonenum = "";

				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("encrypted_cmccauto_username");
				prefKeyValue.setValue("");
				updateMap.getUpdateList().add(prefKeyValue);
				// /保存参数
				((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
			}
		});

		password_clear.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Marks the password as user-edited so updateView will not refill it; the empty
				// value is cached and saved.
				if (!isStartPwdEdit)
				{
					isStartPwdEdit = true;
				}
				password.setText("");
				cmcc_auto_password = "";

				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("encrypted_cmccauto_password");
				prefKeyValue.setValue("");
				updateMap.getUpdateList().add(prefKeyValue);
				// /保存参数
				((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
			}
		});

		// ---------------密码找回-------------------------
		retrievePassword.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				retrievePassword();
			}
		});
		
		
		forBusiness.setOnClickListener(new View.OnClickListener()
		{
			
			// Continues only when the activity chain is WLANSelectorActivity inside a
			// WLANActivityGroup inside a MainActivity; otherwise it just toggles the keyboard.
			@Override
			public void onClick(View v)
			{
				if (mActivity instanceof WLANSelectorActivity)
				{
					((WLANSelectorActivity) mActivity).toggleKeyboard();
					
					Activity parent = ((WLANSelectorActivity)mActivity).getParent();
					if (parent instanceof WLANActivityGroup)
					{
						parent = parent.getParent();
						if (parent instanceof MainActivity)
						{
							wlan(parent);
						}
					}
				}
			}
		});
		
		check_detail_explain.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Logs an analytics event, then opens the intro screen; the flags reuse an
				// existing instance at the top of the stack instead of stacking a new one.
				mManager.mobclickAgentOnEvent(mActivity, "goto_cmccautoGuide_formApList", null);
				Intent cmccIntent = new Intent(mActivity, AutoIntroduceActivity.class);
				cmccIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mActivity.startActivity(cmccIntent);
			}
		});
		
		btn_continue_login.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Switches to the input layout and records it so later updateView calls keep it;
				// the activity is also told a reconnect is pending.
				isShowFirstLayout = false;
				input_layout.setVisibility(View.VISIBLE);
				first_layout.setVisibility(View.GONE);
				((WLANSelectorActivity)mActivity).setReconnectPending(true);
			}
		});
		
		
	}
	/**
	 * Builds the agreement dialog on the activity's parent context; the dialog field is assigned
	 * before show, and the click handlers read it only after that.
	 */
	private void wlan(final Activity parent) {
		LayoutInflater inflater = (LayoutInflater) ((WLANSelectorActivity)mActivity).getParent()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		view = inflater.inflate(R.layout.manager_agreement, null);
		view.findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wlanDialog.dismiss();
			}
		});
		final CheckBox check_not_notify = (CheckBox) view.findViewById(R.id.check_not_notify);
		// Starts checked, so consenting proceeds unless the user unticks the box.
		check_not_notify.setChecked(true);
		consent = (Button)view.findViewById(R.id.consent);
		consent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Consent only goes through when the box is ticked: the dialog closes, an event is
				// logged, and the main screen switches to the "package_introduction" tab.
				if(check_not_notify.isChecked()){
					wlanDialog.dismiss();
					mManager.mobclickAgentOnEvent(mActivity, "goto_WLANBusiness_formCmccAutoLoginView", null);
					((MainActivity)parent).selectTab("package_introduction");
				}else{
					ToastUtil.showShortTip(mActivity.getParent(), "请勾选阅读并同意按钮！");
				}
			}
		});
		wlanDialog = Utils.createFullDialog(mActivity.getParent(), view);
		
		wlanDialog.show();		

	}

	/**
	 * Only touches hints for a saved configuration that is non-PEAP or has no identity; other
	 * cases keep whatever updateView set.
	 */
	private void setHint()
	{
		if (config != null && (!"PEAP".equals(eapMethod) || identity == null || identity.length() == 0))
		{
			if ((phoneNum.getText() != null && phoneNum.getText().toString().trim().length() != 0)
					|| (password.getText() != null && password.getText().toString().trim().length() != 0))
			{
				phoneNum.setHint("");
				password.setHint("");

			}
			else
			{
				phoneNum.setHint(R.string.cmcc_auto_modify_phone_hint);
				password.setHint(R.string.cmcc_auto_modify_pwd_hint);
			}
		}
	}

	/**
	 * requestFocus then clearFocus runs the password focus listener twice: focusEdit becomes
	 * PASSWORD, and then the text is cached and saved to preferences. setText runs before focus
	 * moves, so the watcher sees the previous focusEdit.
	 */
	public void setPassword(String password)
	{
		this.password.setText(password);
		this.password.requestFocus();
		this.password.clearFocus();
	}

	/**
	 * Only a NetworkUtil result of -1 counts as no network. An empty phone number shows an alert;
	 * otherwise the request runs off the UI thread and the result dialog is posted back through
	 * mHandler.
	 */
	private void retrievePassword()
	{
		// 判断网络是否可用
		if (NetworkUtil.isNetworkAvailable(mActivity) != -1)
		{
			// Read once here and captured by the worker thread and result dialogs, so later edits
			// do not change the number used.
			final String mUserName = phoneNum.getText().toString();
			if (mUserName == null || mUserName.length() == 0)
			{
				Utils.createDialogWithChoice(
						((WLANSelectorActivity) mActivity).getParent(),
						mActivity.getString(R.string.password_retrieve_title),
						mActivity.getString(R.string.alert_phone_empty),
						true,
						mActivity.getString(R.string.ok),
						null,
						null).show();
			}
			else
			{
				
					mManager.mobclickAgentOnEvent(mActivity, "findPassword", null);
					// show is wrapped because it can throw when the parent window cannot display
					// it; the request still runs if it does.
					progressDialog = Utils.createProgressDialog(
							((WLANSelectorActivity) mActivity).getParent(),
							mActivity.getString(R.string.tips),
							mActivity.getString(R.string.request_password),
							null,
							null);

					try
					{

						progressDialog.show();
					}
					catch (Exception e)
					{
					}
					Thread thread = new Thread()
					{

						@Override
						public void run()
						{
							CMCCManager mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication())
									.getCMCCManager();
							// Blocking call made on the worker thread; code 0 means success and
							// any other code is mapped to a message string below.
							final int code = mManager.retrievePassword(
									mUserName,
									"02",
									mManager.getMperferce().wlanservice_url);
							if (code == 0)
							{
								// 记录密码找回时间
								mManager.getCmccState().setLastRetrievePasswordTime(System.currentTimeMillis());
								// State updates happen on the worker thread; only the dialog work
								// is posted to the handler.
								mManager.getCmccState().setLastObtainPasswrodSsid("CMCC-AUTO", "EAP");
								mHandler.post(new Runnable()
								{

									@Override
									public void run()
									{

										if (progressDialog != null && progressDialog.isShowing())
											progressDialog.dismiss();
										String myPhoneNumber = mPerferce.my_phone_number;
										// A different dialog text applies when the number equals
										// my_phone_number; otherwise $phoneNumber in the second
										// text is replaced with the entered number.
										if (myPhoneNumber != null && mUserName != null
												&& myPhoneNumber.equals(mUserName))
										{
											Utils.createDialogWithChoice(
													((WLANSelectorActivity) mActivity).getParent(),
													mActivity.getString(R.string.password_retrieve_title),
													mActivity.getString(R.string.request_password_success),
													false,
													mActivity.getString(R.string.ok),
													null,
													null).show();
										}
										else
										{
											Utils.createDialogWithChoice(
													((WLANSelectorActivity) mActivity).getParent(),
													mActivity.getString(R.string.password_retrieve_title),
													mActivity.getString(R.string.request_password_success2).replace("$phoneNumber", mUserName),
													false,
													mActivity.getString(R.string.ok),
													null,
													null).show();
										}
									}

								});

							}
							else// 发送请求出错时候
							{
								mHandler.post(new Runnable()
								{

									@Override
									public void run()
									{
										// On failure an error log is built from the code, its
										// message, the service URL (with a default when empty),
										// the action type and a formatted time, and uploaded
										// before the dialog shows.
										final String errorMessage = mActivity.getString(
												ErrorMessagesModule.getRetrievePwdErrorMessage(code));
										ErrorLogModule errorLog = new ErrorLogModule();
										errorLog.setErrorCode("" + code);
										errorLog.setSummary(errorMessage);
										String businessRequestUrl = mManager.getMperferce().wlanservice_url;
										if (businessRequestUrl == null || businessRequestUrl.length() == 0)
										{
											businessRequestUrl = "http://203.0.113.1:8002/wlan/WlanService";
										}
										errorLog.setRequestUrl(businessRequestUrl);
										errorLog.setActionType("WlanGetPasswordReq");
										errorLog.setLogTime(Utils.formatTime(
												System.currentTimeMillis(),
												"yyyy-MM-dd HH:mm:ss"));
										// 上传错误日志
										ErrorLogModule.uploadErrorLog(
												mActivity,
												mManager,
												errorLog);
										if (progressDialog != null && progressDialog.isShowing())
											progressDialog.dismiss();
										Utils.createDialogWithChoice(
												((WLANSelectorActivity) mActivity).getParent(),
												mActivity.getString(R.string.password_retrieve_title),
												mActivity.getString(ErrorMessagesModule.getRetrievePwdErrorMessage(code)),
												true,
												mActivity.getString(R.string.reacquired),
												mActivity.getString(R.string.cancel),
												new OnButtonClickListener()
												{

													// Retry calls retrievePassword again, so the network
													// and empty-number checks run again and the phone
													// box is read again.
													@Override
													public void onOKClicked()
													{
														// 再次请求密码
														retrievePassword();
													}

													@Override
													public void onCancelClicked()
													{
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
		else
		{
			// Offline case: only an alert is shown and no request is made.
			Utils.createDialogWithChoice(
					((WLANSelectorActivity) mActivity).getParent(),
					mActivity.getString(R.string.tips),
					mActivity.getString(R.string.no_available_network),
					true,
					mActivity.getString(R.string.ok),
					null,
					null).show();
		}
	}

	/**
	 * Always returns the phone box, whichever box has focus.
	 */
	public EditText getFoucsEditText()
	{
		return phoneNum;
	}

	/**
	 * Returning false lets ACTION_DOWN through to the EditText's own handling when no double tap
	 * is in progress.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	/**
	 * Returning true consumes scroll moves, so drags inside either box do not reach the EditText.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	/**
	 * Shared detectors for the password and phone boxes; both use this object as their
	 * OnGestureListener.
	 */
	private GestureDetector passGestureScanner, phoneGestureScanner;
	

	/**
	 * Lets the host tell whether the first layout or the input layout is showing.
	 */
	public boolean isShowFirstLayout()
	{
		return isShowFirstLayout;
	}
	

}
