/*
 * Drives a screen that shows which WLAN account the current Wi-Fi connection uses, that account's
 * packages, and the SIM's phone number, remaining fee and remaining flow. onCreate gathers
 * services and SIM state, then builds the views. onResume and pull-to-refresh use the login state
 * and carrierType, the current SSID, to choose between refreshData and restoreLastAccount.
 * refreshAccountState either reuses the package response held in the session state or starts a
 * query through loginWlan, whose result arrives on the shared handler. refreshPackages turns a
 * response into the package name and the two grids, and managerset_preference keeps the last
 * account and response between visits.
 */
package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentezo.BusinessDao;
import com.zentezo.BusinessInfo;
import com.zentezo.CancelWlanClickListener;
import com.zentezo.CommonUtil;
import com.zentezo.DialogCallback;
import com.zentezo.LogUtil;
import com.zentezo.ManagerSetHandler;
import com.zentezo.OpenWlanClickListener;
import com.zentezo.OrderedPackageClickListener;
import com.zentezo.OrderedTrafficClickListener;
import com.zentezo.PackageTextClickListener;
import com.zentezo.RefreshTimeoutRunnable;
import com.zentezo.RoamRatesClickListener;
import com.zentezo.ServiceManager;
import com.zentezo.SimStateUtil;
import com.zentezo.SsidStateUtil;
import com.zentezo.TitleRefreshClickListener;
import com.zentezo.ToastUtil;
import com.zentezo.TrafficPackageClickListener;
import com.zentezo.UnsubscribeClickListener;
import com.zentezo.VerifyCancelClickListener;
import com.zentezo.VerifyConfirmClickListener;
import com.zentezo.VerifyDialogCancelListener;
import com.zentezo.WifiUtil;
import com.zentezo.WlanLoginState;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.view.MySwipeRefreshLayout;
import com.google.gson.Gson;
import com.iflytek.common.telephony.OnTelephonyListener;
import com.iflytek.common.telephony.TelephonyUtility;
import com.iflytek.common.telephony.data.TelephonyFee;
import com.iflytek.common.telephony.data.TelephonyFlow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen for the WLAN account, its package and the phone's fee and flow. The static accessors let
 * listeners and the handler in com.zentezo reach private state; views exist only after initView, so
 * those accessors must not be used before onCreate finishes.
 */
public class ManagerSetActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnChildScrollUpListener, OnTelephonyListener {


	private TextView introText;
	private LinearLayout openWlanLayout;
	private LinearLayout cancelWlanLayout;
	private LinearLayout unsubscribeLayout;
	private LinearLayout roamRatesLayout;
	private TextView packageText;
	private TextView accountNumText;
	private MySwipeRefreshLayout refreshLayout;
	
	private LinearLayout titleRefreshLayout;
	private LinearLayout trafficLayout;
	private GridView trafficGridView;//定义流量包的gridview
	private GridView orderedGridView;//定义已经订购的业务表
	/**
	 * Default open and cancel numbers and commands. initView overwrites hotline, ktWlanSsid,
	 * hotlineWeb and qxWlanSsid from queryBusinessInfo, but only with non-empty values. It
	 * overwrites hotlineAuto and qxWlanTcSsid with the first business item's cancel number and
	 * command whenever business items exist.
	 */
	public String hotline = "10999";
	public String ktWlanSsid = "KTWLAN";
	public String hotlineWeb = "10999";
	public String qxWlanSsid = "QXWLAN";
	public String hotlineAuto = "10999";
	public String qxWlanTcSsid = "QXWLANTC";
	/**
	 * Re-read from the config in initView and updateIntroForPhone. An empty value means the number
	 * is not known yet, and queryFeeAndFlow then asks for it instead of querying fee and flow.
	 */
	private String myPhoneNumber;

	/**
	 * Credentials that refreshAccountState takes from the config for the current connection type
	 * and passes to loginWlan. Listeners reach them through the static getters and setters.
	 */
	private String loginAccount;
	private String loginPassword;
	/**
	 * Set and read only through the static accessors. Instance methods here declare locals with
	 * the same names instead of using these fields.
	 */
	private String wlanAccount;
	private String wlanPassword;
	/**
	 * Held for the listener and handler classes through setPhoneAccount and getPhoneAccount. No
	 * instance method here reads it.
	 */
	private String phoneAccount;
	private ServiceManager serviceManager;
	
	private WifiManager wifiManager;
	private ProgressBar currentPhoneNumProgress;
	private ScrollView scrollView;
	private TextView leftFeeText;
	private TextView leftFlowText;
	private ProgressBar leftFeeProgress;
	private ProgressBar leftFlowProgress;
	private ProgressBar accountNumProgress;
	private ProgressBar packageProgress;
	private LinearLayout pullDownHeader;
	private Animation pullDownFadeIn;
	private Animation pullDownFadeOut;
	private RelativeLayout currentPackageLayout;

	private Dialog alertDialog;
	private Dialog tipDialog;
	private Dialog verifyCodeDialog;
	/**
	 * Set in onResume to true only when the config's use_umeng equals "1". It gates the analytics
	 * agent's onResume and onPause calls.
	 */
	private boolean umengEnabled;
	/**
	 * Stays null until initView finds business items or refreshPackages runs for the first time.
	 * Code that touches it outside refreshPackages checks for null first.
	 */
	private TrafficPackageAdapter trafficAdapter;
	private View rootView;
	private BusinessDao packageStore;
	private TelephonyManager telephonyManager;
	private Gson gson;
	private LinearLayout phoneAndFeeLayout;
	/**
	 * Filled once in onCreate by updateSimState and checkOperatorSim and not refreshed afterwards.
	 * Both must be true before fee and flow are queried, before the open-WLAN row can show, and
	 * before grid items stay enabled.
	 */
	private boolean simReady;
	private boolean operatorSim = false;
	private LinearLayout innerContainer;
	private TextView currentPhoneNumText;
	private SmsReceiver smsReceiver;
	private ViewGroup loginLayout;
	 private ViewGroup unloginLayout;
	 private Animation loadingAnimation;
	/**
	 * Holds the current SSID, overwritten in onCreate and again at every onResume.
	 * getCurrentAccount, refreshAccountState and matchesOperator compare it against the three SSID
	 * strings they handle.
	 */
	String carrierType = "CMCC";
	/**
	 * Scroll offset from the previous onChildScrollUp call, used to tell whether the scroll view
	 * is moving up or down between calls.
	 */
	private int lastScrollY = 0;
	/**
	 * Kept only for the static isLoading and setLoading accessors. Nothing in this class reads it
	 * directly.
	 */
	private boolean loading = false;
	/**
	 * Set true in onCreate, by a refresh page flag in onResume, and by refreshData.
	 * refreshAccountState logs in again only while it is true and clears it on every call, so
	 * later calls only reuse the cached response.
	 */
	private boolean needsRefresh = false;
	
	/**
	 * Created with this activity, and handed to queryWlanPackage and to delayed messages. It is
	 * also exposed through getHandler, so results can come back to the UI thread.
	 */
	private Handler handler = new ManagerSetHandler(this);

	/**
	 * The static accessors below let the listener and handler classes read and replace private
	 * fields. The setters return the value they assign.
	 */
	public static Dialog getAlertDialog(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.alertDialog;
	}

	public static Dialog setTipDialog(ManagerSetActivity managerSetActivity,
			Dialog tipDialog) {
		
		return managerSetActivity.tipDialog = tipDialog;
	}

	/**
	 * Unlike showLayoutDialog and showMessageDialog, the dialog built here is not stored in
	 * tipDialog. Only the returned reference keeps track of it.
	 */
	public static Dialog showButtonDialog(ManagerSetActivity managerSetActivity,
			String title, String message, String button,
			View.OnClickListener listener) {
		return managerSetActivity.buildButtonDialog(title,
				message, button, listener);
	}

	public static Dialog showLayoutDialog(ManagerSetActivity managerSetActivity,
			String title, String message, String layoutMessage,
			String button, String button2, DialogCallback listener) {
		return managerSetActivity.buildLayoutDialog(title, message, layoutMessage,
				 button, button2,listener);
	}

	public static Dialog showMessageDialog(ManagerSetActivity managerSetActivity,String title,
			String message, boolean isCancelable, String button1, 
			String button2,DialogCallback listener) {
		return managerSetActivity.buildMessageDialog(title, message, isCancelable, button1, button2, listener);
	}

	
	/**
	 * 弹出一个按钮的窗口
	 */
	private Dialog buildButtonDialog(String title,
			String message, String button,
			View.OnClickListener listener) {
		return CommonUtil.createButtonDialog(this, title,
				message, button, listener);

	}

	/**
	 * 弹出两个按钮的窗口
	 */
	private Dialog buildLayoutDialog(String title, String textMessage,String layoutMessage,
			String  button1, String button2, DialogCallback listener) {
		// Builds a vertical body of two TextViews: a 16sp main message and a 15sp grey secondary
		// text with 15dp top padding. Both are added even when their text is null, and non-null
		// text is parsed as HTML. The dialog replaces tipDialog, so getTipDialog returns the most
		// recent one.
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView messageText = new TextView(this);
		TextView messageText2 = new TextView(this);
		messageText.setTextSize(16);
		messageText.setTextColor(getResources().getColor(R.color.color_4d4d4d));
		messageText2.setTextColor(getResources().getColor(R.color.color_808080));
		messageText2.setTextSize(15);
		messageText2.setPadding(0, CommonUtil.dip2px(this, 15), 0, 0);
		if (textMessage != null){
			messageText.setText(Html.fromHtml(textMessage));
		}
		
		if (layoutMessage != null){
			messageText2.setText(Html.fromHtml(layoutMessage));
		}
		layout.addView(messageText);
		layout.addView(messageText2);

		tipDialog = CommonUtil.createLayoutDialog(this, title, layout, button1,
				button2, listener);

		return tipDialog;
	}
	
	/**
	 * 弹出消息窗口,isCancelable表示是否可以取消这个窗口
	 */
	private  Dialog buildMessageDialog(String title, String message,
			boolean isCancelable, String button1, String button2,
			DialogCallback listener) {
		// Stores the new dialog in tipDialog as well as returning it, and drops any earlier
		// reference without dismissing it.
		tipDialog = CommonUtil.createMessageDialog(this, title, message,isCancelable, button1, button2,
				listener);

		return tipDialog;
	}

	/**
	 * Returns the first package whose surplus percentage is above zero, in list order. Returns
	 * null for a null or empty list, or when every package reports zero or less. For example,
	 * surpluses [0, 30, 50] give the second package.
	 */
	private PackageInfoModule findAvailablePackage(List<PackageInfoModule> pkgs) {
		if (pkgs == null || pkgs.size() == 0) {
			return null;
		}
		for (PackageInfoModule pkg : pkgs) {
			if (pkg.getSurplusPercentage(ManagerSetActivity.this) > 0) {
				return pkg;
			}
		}
		return null;
	}

	public static String setPhoneAccount(ManagerSetActivity managerSetActivity, String phoneAccount) {
		
		return managerSetActivity.phoneAccount = phoneAccount;
	}

	/**
	 * Only one code dialog is open at a time. type 1 hides the password row and the divider, type
	 * 2 hides the code row and the divider, and any other type shows both rows.
	 */
	private void showVerifyCodeDialog(int type, int message) {
		// cancel() runs the old dialog's VerifyDialogCancelListener before the reference is
		// cleared and replaced.
		if (verifyCodeDialog != null) {
			verifyCodeDialog.cancel();
			verifyCodeDialog = null;
		}

		verifyCodeDialog = new Dialog(ManagerSetActivity.this,
				R.style.FullHeightDialog);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.set_verify_code_dialog, null);

		final EditText verifyEdit = (EditText) view
				.findViewById(R.id.verify_edit);
		ImageView verifyImage = (ImageView) view
				.findViewById(R.id.verify_image);
		TextView tipText = (TextView) view.findViewById(R.id.tip_text);
		Button okButton = (Button) view.findViewById(R.id.button1);
		Button cancelButton = (Button) view.findViewById(R.id.button2);

		final EditText inputPassword = (EditText) view
				.findViewById(R.id.input_password);
		// type 1: 只输入验证码; type 2: 只输入密码
		if (type == 1) {
			LinearLayout inputPasswordLayout = (LinearLayout) view
					.findViewById(R.id.input_password_layout);
			inputPasswordLayout.setVisibility(View.GONE);
			LinearLayout lineLayout = (LinearLayout) view
					.findViewById(R.id.line_layout);
			lineLayout.setVisibility(View.GONE);
		} else if (type == 2) {

			LinearLayout lineLayout = (LinearLayout) view
					.findViewById(R.id.line_layout);
			lineLayout.setVisibility(View.GONE);
			LinearLayout verifyEditLayout = (LinearLayout) view
					.findViewById(R.id.verify_edit_layout);
			verifyEditLayout.setVisibility(View.GONE);

		}

		// Shows the captcha bitmap held in the session state, if any. Otherwise the image view
		// keeps whatever the layout gives it.
		if (serviceManager.getSessionState().getVerifyCodeBitmap() != null) {
			verifyImage.setImageBitmap(serviceManager
					.getSessionState().getVerifyCodeBitmap());
		}

		// message is a string resource id, so setText(int) resolves it to text.
		tipText.setText(message);

		// The confirm listener gets both input fields and the inflated view. The fields are final
		// so they can be passed in.
		okButton.setOnClickListener(new VerifyConfirmClickListener(this, view, inputPassword, verifyEdit));

		cancelButton.setOnClickListener(new VerifyCancelClickListener(this));

		// Closing the dialog by back or outside touch goes to VerifyDialogCancelListener, not to
		// the cancel button's listener.
		verifyCodeDialog.setOnCancelListener(new VerifyDialogCancelListener(this));

		verifyCodeDialog.setContentView(view);
		verifyCodeDialog.show();
	}

	/**
	 * 显示验证码界面
	 * @param managerSetActivity
	 * @param type
	 * @param message
	 */
	public static void showVerifyCodeDialog(ManagerSetActivity managerSetActivity,
			int type, int message) {
		managerSetActivity.showVerifyCodeDialog(type, message);
	}

	/**
	 * 刷新流量包列表
	 * @param managerSetActivity
	 * @param object
	 */
	public static void refreshPackages(ManagerSetActivity managerSetActivity,
			GetWLANPackageRespDataModule object) {
		managerSetActivity.refreshPackages(object);
	}

	public static void loginWlan(ManagerSetActivity managerSetActivity,
			String loginAccount, String loginPassword, String validateCode) {
		managerSetActivity.loginWlan(loginAccount, loginPassword, validateCode);
	}

	/**
	 * If the current Wi-Fi profile still needs credentials, it shows the login row and clears
	 * packages instead of querying. Otherwise it reveals the package area and starts the
	 * refresh-title animation. The query result is delivered later to handler, so the package list
	 * is not updated here.
	 */
	private void loginWlan(String loginAccount, String loginPassword,
			String validateCode) {
		if (needsCredentials()) {
			showLoginLayout();
			refreshPackages((GetWLANPackageRespDataModule) null);
		} else {
			showPackageInfoLayout();
			titleRefreshLayout.setAnimation(loadingAnimation);
			serviceManager.queryWlanPackage(ManagerSetActivity.this, loginAccount,
					loginPassword, "02",
					validateCode, handler);
		}
	}


	  
	public static boolean setLoading(ManagerSetActivity managerSetActivity,
			boolean loading) {
		return managerSetActivity.loading = loading;
	}

	public static Dialog getTipDialog(ManagerSetActivity managerSetActivity) {
		
		return managerSetActivity.tipDialog;
	}

	public static Dialog setAlertDialog(ManagerSetActivity managerSetActivity,
			Dialog alertDialog) {
		
		return managerSetActivity.alertDialog = alertDialog;
	}

	public static String setWlanPassword(ManagerSetActivity managerSetActivity,
			String wlanPassword) {
		
		return managerSetActivity.wlanPassword = wlanPassword;
	}

	/**
	 * Rebuilds the package area from a response. It does three things: sets the current package
	 * name, fills the ordered grid with old time and old flow packages, and marks new flow
	 * packages as selected in the traffic grid. A null response, a result code other than "0", or
	 * a null using list leaves all three empty.
	 */
	private void refreshPackages(GetWLANPackageRespDataModule packageRespDataModule) {
		List<BusinessInfo> items = packageStore.queryBusinessList(
				getContentResolver(), "1");
		// Creates the traffic adapter when initView found no business items, so
		// setSelectedPackages at the end always has an adapter to call.
		if (trafficAdapter == null) {
			trafficAdapter = new TrafficPackageAdapter(
					ManagerSetActivity.this, items);
			trafficGridView.setAdapter(trafficAdapter);
		}
		
		PackageInfoModule currentPackage = null;
		ArrayList<PackageInfoModule> packages = null;
		ArrayList<PackageInfoModule> packageInfoModules = new ArrayList<PackageInfoModule>();
		if (packageRespDataModule != null
				&& "0".equals(packageRespDataModule.getResultCode())
				&& packageRespDataModule.getUsingPackageList() != null) {
			Map<String, List<PackageInfoModule>> mapPkg = CommonUtil
					.groupPackages(packageRespDataModule.getUsingPackageList());
			// The current package is the first available one, taken in this order: unknow_pkg,
			// old_time_pkg, old_flow_pkg, new_flow_pkg, standard_pkg. For example, old_flow_pkg [A
			// 0%, B 30%] and new_flow_pkg [C 50%] give B as current, ordered [A, B] and selected
			// [C].
			if (mapPkg.containsKey("unknow_pkg")) {
				currentPackage = findAvailablePackage(mapPkg
						.get("unknow_pkg"));
			}
			if (mapPkg.containsKey("old_time_pkg")) {
				if (currentPackage == null) {
					currentPackage = findAvailablePackage(mapPkg
							.get("old_time_pkg"));
				}
				if (packages == null) {
					packages = new ArrayList<PackageInfoModule>();
				}
				packages.addAll(mapPkg.get("old_time_pkg"));
			}
			if (mapPkg.containsKey("old_flow_pkg")) {
				if (currentPackage == null) {
					currentPackage = findAvailablePackage(mapPkg
							.get("old_flow_pkg"));
				}
				if (packages == null) {
					packages = new ArrayList<PackageInfoModule>();
				}
				packages.addAll(mapPkg.get("old_flow_pkg"));
			}
			if (mapPkg.containsKey("new_flow_pkg")) {
				if (currentPackage == null) {
					currentPackage = findAvailablePackage(mapPkg
							.get("new_flow_pkg"));
				}
				packageInfoModules
						.addAll(mapPkg.get("new_flow_pkg"));
			}
			if (currentPackage == null && mapPkg.containsKey("standard_pkg")) {
				currentPackage = findAvailablePackage(mapPkg
						.get("standard_pkg"));
			}
			// A successful response with no available package in any group still shows a name: a
			// bare module named with the charge-standard text.
			if (currentPackage == null) {
				currentPackage = new PackageInfoModule();
				currentPackage
						.setPkgName(getString(R.string.charge_standard));
			}
		}
		// When currentPackage and packages are null, this shows the re-fetch text and hides the
		// ordered grid. The empty packageInfoModules list then clears the traffic grid's
		// selection.
		showPackageName(currentPackage);
		showOrderedPackages(packages);
		trafficAdapter
				.setSelectedPackages(packageInfoModules);
	}

	/**
	 * Builds a cancelable one-button message dialog and replaces tipDialog with it before showing
	 * it.
	 */
	private void showTip(String content) {
		tipDialog = CommonUtil.createMessageDialog(ManagerSetActivity.this,
				getString(R.string.tips), content, true,
				getString(R.string.ok), null, null);
		tipDialog.show();
	}

	public static boolean setNeedsRefresh(ManagerSetActivity managerSetActivity,
			boolean needsRefresh) {
		return managerSetActivity.needsRefresh = needsRefresh;
	}

	public static Dialog setVerifyCodeDialog(ManagerSetActivity managerSetActivity,
			Dialog verifyCodeDialog) {
		
		return managerSetActivity.verifyCodeDialog = verifyCodeDialog;
	}

	public static String setWlanAccount(ManagerSetActivity managerSetActivity, String wlanAccount) {
		
		return managerSetActivity.wlanAccount = wlanAccount;
	}

	public static boolean isLoading(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.loading;
	}

	public static String getPhoneAccount(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.phoneAccount;
	}

	public static void showTip(ManagerSetActivity managerSetActivity, String content) {
		managerSetActivity.showTip(content);
	}

	public static String getWlanPassword(ManagerSetActivity managerSetActivity) {
		
		return managerSetActivity.wlanPassword;
	}

	public static String setLoginPassword(ManagerSetActivity managerSetActivity,
			String loginPassword) {
		
		return managerSetActivity.loginPassword = loginPassword;
	}

	public static String getWlanAccount(ManagerSetActivity managerSetActivity) {
		
		return managerSetActivity.wlanAccount;
	}

	public static ServiceManager getServiceManager(ManagerSetActivity managerSetActivity) {
		
		return managerSetActivity.serviceManager;
	}

	public static void showRegetPackage(ManagerSetActivity managerSetActivity) {
		managerSetActivity.resetPackageButton();

	}

	public static LinearLayout getTitleRefreshLayout(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.titleRefreshLayout;
	}

	public static TextView getCurrentPhoneNumText(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.currentPhoneNumText;
	}

	public static LinearLayout getPhoneAndFeeLayout(ManagerSetActivity managerSetActivity) {
		
		return managerSetActivity.phoneAndFeeLayout;
	}

	public static String getMyPhoneNumber(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.myPhoneNumber;
	}

	public static boolean isSimReady(ManagerSetActivity managerSetActivity) {
		
		return managerSetActivity.simReady;
	}

	public static boolean isOperatorSim(ManagerSetActivity managerSetActivity) {
		
		return managerSetActivity.operatorSim;
	}

	public static SmsReceiver getSmsReceiver(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.smsReceiver;
	}

	public static Handler getHandler(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.handler;
	}

	public static String getLoginAccount(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.loginAccount;
	}

	/**
	 * Caches every view reference and loads the two pull-down fade animations. It has to run after
	 * setContentView, or each findViewById returns null.
	 */
	private void bindViews() {
		openWlanLayout = (LinearLayout) findViewById(R.id.open_wlan_linear);
		cancelWlanLayout = (LinearLayout) findViewById(R.id.cancel_wlan_linear);
		unsubscribeLayout = (LinearLayout) findViewById(R.id.unsubscribe_business_linear);
		roamRatesLayout = (LinearLayout) findViewById(R.id.ll_roam_rates);
		trafficLayout = (LinearLayout) findViewById(R.id.traffic_layout);
		introText = (TextView) findViewById(R.id.introduction);
		trafficGridView = (GridView) findViewById(R.id.traffic_gridview);
		orderedGridView = (GridView) findViewById(R.id.ordered_gridview);
		titleRefreshLayout = (LinearLayout) findViewById(R.id.title_refresh);
		packageText = (TextView) findViewById(R.id.tv_package);
		accountNumText = (TextView) findViewById(R.id.tv_account_num);
		loginLayout = (ViewGroup) findViewById(R.id.ll_login);
		unloginLayout = (ViewGroup) findViewById(R.id.ll_unlogin);
		refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipelayout);
		scrollView = (ScrollView) findViewById(R.id.scroll_container);
		innerContainer = (LinearLayout) findViewById(R.id.inner_container);
		currentPhoneNumText = (TextView) findViewById(R.id.current_phone_num);
		leftFeeText = (TextView) findViewById(R.id.left_phone_fee);
		leftFlowText = (TextView) findViewById(R.id.left_phone_flow);
		phoneAndFeeLayout = (LinearLayout) findViewById(R.id.phone_and_fee_info_layout);
		currentPhoneNumProgress = (ProgressBar) findViewById(R.id.current_phone_num_progress);
		leftFeeProgress = (ProgressBar) findViewById(R.id.left_phone_fee_progress);
		leftFlowProgress = (ProgressBar) findViewById(R.id.left_phone_flow_progress);
		accountNumProgress = (ProgressBar) findViewById(R.id.tv_account_num_progress);
		packageProgress = (ProgressBar) findViewById(R.id.tv_package_progress);
		pullDownHeader = (LinearLayout) findViewById(R.id.pull_down_header);
		pullDownFadeIn = AnimationUtils.loadAnimation(this, R.anim.pulldown_fade_in);
		pullDownFadeOut = AnimationUtils.loadAnimation(this, R.anim.pulldown_fade_out);
		currentPackageLayout = (RelativeLayout) findViewById(R.id.current_package_info);
	}
	
	public static String getLoginPassword(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.loginPassword;
	}
	
	/**
	 * The order matters: the layout is inflated and bound first, and serviceManager, packageStore,
	 * simReady and operatorSim must already be set by onCreate. Otherwise the config reads,
	 * business queries and queryFeeAndFlow below would fail.
	 */
	private void initView() {
		rootView = LayoutInflater.from(ManagerSetActivity.this).inflate(
				R.layout.managerset, null);
		setContentView(rootView);
		bindViews();
		refreshLayout.setColorSchemeResources(R.color.orange_color);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnChildScrollUpListener(this);

		packageText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		myPhoneNumber = serviceManager.getConfig().my_phone_number;
		// With a known own number, introduction2 is shown with its "$phoneNumber" placeholder
		// replaced. Otherwise the plain introduction text is used.
		if (myPhoneNumber != null && myPhoneNumber.length() > 0) {
			introText.setText(Html.fromHtml(getString(R.string.introduction2)
					.replace(
							"$phoneNumber",
							serviceManager.getConfig().my_phone_number == null ? ""
									: serviceManager
											.getConfig().my_phone_number)));
		} else {
			introText.setText(Html
					.fromHtml(getString(R.string.introduction)));
		}

		List<BusinessInfo> items = packageStore.queryBusinessList(
				getContentResolver(), "1");
		// Business list type "1" decides whether the traffic section is shown at all. Its first
		// item also supplies hotlineAuto and qxWlanTcSsid.
		if (items != null && items.size() > 0) {
			trafficLayout.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.traffic_gridview_linear))
					.setVisibility(View.VISIBLE);
			BusinessInfo info = items.get(0);
			hotlineAuto = info.getCancelNumber();
			qxWlanTcSsid = info.getCancelCommand();
			trafficGridView.setVerticalFadingEdgeEnabled(false);
			trafficAdapter = new TrafficPackageAdapter(
					ManagerSetActivity.this, items);
			trafficGridView.setAdapter(trafficAdapter);
		} else {
			trafficLayout.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.traffic_gridview_linear))
					.setVisibility(View.GONE);
		}

		titleRefreshLayout.setOnClickListener(new TitleRefreshClickListener(this));

		packageText.setOnClickListener(new PackageTextClickListener(this));

		// Fee and flow are queried before updateIntro and before the business-info overrides. Only
		// the intro depends on the SIM flags set in onCreate.
		queryFeeAndFlow();

		updateIntro();

		// Each of the four values falls back to its field default when the stored value is null or
		// empty.
		BusinessInfo info = packageStore
				.queryBusinessInfo(getContentResolver());
		
		if(info != null){
			hotline = (info.getOpenNumber() != null && info.getOpenNumber().length() > 0) ? info
					.getOpenNumber() : hotline;
			ktWlanSsid = (info.getOpenCommand() != null && info.getOpenCommand().length() > 0) ? info
					.getOpenCommand() : ktWlanSsid;
			hotlineWeb = (info.getCancelNumber() != null && info.getCancelNumber().length() > 0) ? info
					.getCancelNumber() : hotlineWeb;
			qxWlanSsid = (info.getCancelCommand() != null && info.getCancelCommand().length() > 0) ? info
					.getCancelCommand() : qxWlanSsid;
		}

		unsubscribeLayout.setOnClickListener(new UnsubscribeClickListener(this));

		openWlanLayout.setOnClickListener(new OpenWlanClickListener(this));
		
		cancelWlanLayout.setOnClickListener(new CancelWlanClickListener(this));
		
		roamRatesLayout.setOnClickListener(new RoamRatesClickListener(this));
	}
	
	public static Dialog getVerifyCodeDialog(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.verifyCodeDialog;
	}
	
	/**
	 * Picks the account text for the current connection, checking in this order. An EAP connection
	 * gives the Wi-Fi identity. A logged-in, online plain SSID not listed in the SSID states gives
	 * its stored phone number. A logged-in auto SSID gives its EAP identity. The web SSID under
	 * the same conditions as the plain one gives its stored number. Anything else gives "". A
	 * missing stored number gives the unknown text, not "".
	 */
	private String getCurrentAccount() {
		WlanLoginState operatorInfo = serviceManager.getSessionState()
				.getLoginState();
		if (WifiUtil.isEapConnected(this)) {
			String wlanAccount = CommonUtil.getWifiIdentity(this, wifiManager,
					"CMCC", "EAP");
			return wlanAccount;
		} else if ("CMCC".equals(carrierType)
				&& operatorInfo.isLoggedIn(this,
						"CMCC")
				&& !serviceManager.getSessionState().isOffline() && !SsidStateUtil.contains(serviceManager.getSsidStates(),"CMCC")) {
			return serviceManager.getConfig().encrypted_phone_num_cmcc == null ? getString(R.string.unknown)
					: serviceManager.getConfig().encrypted_phone_num_cmcc;
		} else if ("CMCC-AUTO".equals(carrierType)
				&& operatorInfo.isLoggedIn(this,
						"CMCC-AUTO")) {
			String wlanAccount = CommonUtil.getWifiIdentity(
					this, wifiManager,
					"CMCC-AUTO",
					"EAP");
			return wlanAccount;
		} else if ("CMCC-WEB".equals(carrierType)
				&& operatorInfo.isLoggedIn(this,
						"CMCC-WEB")
				&& !serviceManager.getSessionState().isOffline() && !SsidStateUtil.contains(serviceManager.getSsidStates(),"CMCC-WEB")) {
			return serviceManager.getConfig().encrypted_phone_num_cmccweb == null ? getString(R.string.unknown)
					: serviceManager.getConfig().encrypted_phone_num_cmccweb;
			
		}
		return "";
	}
	
	public static MySwipeRefreshLayout getRefreshLayout(ManagerSetActivity managerSetActivity) {
		return managerSetActivity.refreshLayout;
	}
	
	
	/**
	 * Shown when fetching packages failed. It clears the grid selection, hides the spinner, and
	 * makes the package text an enabled, clickable re-fetch link.
	 */
	private void resetPackageButton() {
		if (trafficAdapter != null) {
			trafficAdapter.clearSelection();
		}
		packageText.setEnabled(true);
		SpannableString content = new SpannableString(
				getString(R.string.my_package_reget));
		packageProgress.setVisibility(View.GONE);
		packageText.setText(content);
		packageText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * A null response is ignored, so an earlier cache survives. commit() writes synchronously, so
	 * loadPackageCache sees the new JSON straight away.
	 */
	public void savePackageCache(
			GetWLANPackageRespDataModule packageRespDataModule) {
		if (packageRespDataModule != null) {
			String cache = gson.toJson(packageRespDataModule);
			getSharedPreferences("managerset_preference",
					MODE_PRIVATE).edit()
					.putString("cache_package_info", cache).commit();
		}

	}

	/**
	 * Also stops the swipe-refresh spinner, because a package result ends a pull-to-refresh. A
	 * null package shows the re-fetch text.
	 */
	public void showPackageName(PackageInfoModule packageInfoModule) {
        refreshLayout.setRefreshing(false);
		packageProgress.setVisibility(View.GONE);
		
		if (packageInfoModule == null) {
			packageText.setText(getString(R.string.my_package_reget));
		} else {
			packageText.setText(packageInfoModule.getPkgName());
		}
	}
	
	/**
	 * Shows the number and puts the fee and flow fields back into a loading state before querying.
	 * Passing this as the listener routes the answers to onTelephonyFee and onTelephonyFlow.
	 */
	public void showPhoneNumber(String PhoneNumber) {
		phoneAndFeeLayout.setVisibility(View.VISIBLE);
		currentPhoneNumText.setText(PhoneNumber);
		currentPhoneNumProgress.setVisibility(View.GONE);
		phoneAndFeeLayout.setVisibility(View.VISIBLE);
		leftFeeProgress.setVisibility(View.VISIBLE);
		leftFeeText.setText("");
		leftFlowProgress.setVisibility(View.VISIBLE);
		leftFlowText.setText("");
		serviceManager.queryFeeAndFlow(this, this, PhoneNumber);
	}
	
	/**
	 * A non-empty list shows both ordered containers with a fresh adapter. Null or empty hides
	 * them and detaches the adapter, so no stale items remain.
	 */
	public void showOrderedPackages(ArrayList<PackageInfoModule> packages) {
		if (packages != null && packages.size() > 0) {
			((LinearLayout) findViewById(R.id.ordered_linear))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.ordered_gridview_linear))
					.setVisibility(View.VISIBLE);
			orderedGridView.setVerticalFadingEdgeEnabled(false);
			OrderedPackageAdapter OrderedAdapter = new OrderedPackageAdapter(
					ManagerSetActivity.this, packages);
			orderedGridView.setAdapter(OrderedAdapter);
		} else {
			((LinearLayout) findViewById(R.id.ordered_linear))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.ordered_gridview_linear))
					.setVisibility(View.GONE);
			if (orderedGridView != null) {
				orderedGridView.setAdapter(null);
			}
		}

	}
	/**
	 * One branch per connection kind, with the same test order as getCurrentAccount. The session's
	 * package response is reused only when its result is "0", its user name equals the account,
	 * and force is false. Otherwise a new query runs, but only while needsRefresh is true. If no
	 * branch matches, the stored last account is restored.
	 */
	public void refreshAccountState(boolean force) {
		WlanLoginState operatorInfo = serviceManager.getSessionState()
				.getLoginState();
		if (WifiUtil.isEapConnected(this)) {
			String wlanAccount = CommonUtil.getWifiIdentity(this, wifiManager,
					"CMCC", "EAP");
			GetWLANPackageRespDataModule respDataModule = serviceManager
					.getSessionState().getPackageResponse();
			// refreshData passes force=true, so a pull-to-refresh always skips this cache and
			// queries again.
			if (respDataModule != null
					&& "0".equals(respDataModule.getResultCode())
					&& wlanAccount != null
					&& wlanAccount.equals(respDataModule
							.getUserName()) && !force) {
				accountNumText.setText(wlanAccount);
				accountNumProgress
						.setVisibility(View.GONE);
				refreshPackages(respDataModule);
			} else {
				if (needsRefresh) {
					loginAccount = serviceManager.getConfig().encrypted_CMCC_PEAP_USERNAME;
					loginPassword = serviceManager.getConfig().encrypted_CMCC_PEAP_PASS;
					accountNumText
							.setText(loginAccount);
					accountNumProgress
							.setVisibility(View.GONE);
					// The stored account differs from the Wi-Fi identity while the profile has a
					// password. In that case the identity becomes the login account and the
					// password-only dialog (type 2) asks for its password instead of using the
					// stored one.
					if (!loginAccount.equals(wlanAccount) && !needsCredentials()) {
						loginAccount = wlanAccount;
						showVerifyCodeDialog(2,
								R.string.alert_pwd_empty2);
					} else {
						loginWlan(loginAccount, loginPassword, null);
					}
				}
			}
		} else if ("CMCC".equals(carrierType)
				&& operatorInfo.isLoggedIn(this,
						"CMCC")
				&& !serviceManager.getSessionState().isOffline()
				&& !SsidStateUtil.contains(serviceManager.getSsidStates(),"CMCC")) {
			String phoneNumber = serviceManager.getConfig().encrypted_phone_num_cmcc == null ? getString(R.string.unknown)
					: serviceManager.getConfig().encrypted_phone_num_cmcc;
			GetWLANPackageRespDataModule respDataModule = serviceManager
					.getSessionState().getPackageResponse();
			if (respDataModule != null
					&& "0".equals(respDataModule.getResultCode())
					&& phoneNumber != null
					&& phoneNumber.equals(respDataModule
							.getUserName()) && !force) {
				accountNumText.setText(phoneNumber);
				accountNumProgress
						.setVisibility(View.GONE);
				refreshPackages(respDataModule);
			} else {
				if (needsRefresh) {
					loginAccount = serviceManager.getConfig().encrypted_phone_num_cmcc;
					loginPassword = serviceManager.getConfig().encrypted_password_cmcc;
					accountNumText
							.setText(loginAccount);
					accountNumProgress
							.setVisibility(View.GONE);
					loginWlan(loginAccount, loginPassword, null);
				}
			}
		} else if ("CMCC-AUTO"
				.equals(carrierType)
				&& operatorInfo.isLoggedIn(this,
						"CMCC-AUTO")) {
			String wlanAccount = CommonUtil.getWifiIdentity(this, wifiManager,
					"CMCC-AUTO", "EAP");
			GetWLANPackageRespDataModule respDataModule = serviceManager
					.getSessionState().getPackageResponse();
			if (respDataModule != null
					&& "0".equals(respDataModule.getResultCode())
					&& wlanAccount != null
					&& wlanAccount.equals(respDataModule
							.getUserName()) && !force) {
				accountNumText.setText(wlanAccount);
				accountNumProgress
						.setVisibility(View.GONE);
				refreshPackages(respDataModule);
			} else {
				if (needsRefresh) {
					loginAccount = serviceManager.getConfig().encrypted_CMCC_AUTO_USERNAME;
					loginPassword = serviceManager.getConfig().encrypted_CMCC_AUTO_PASS;
					accountNumText
							.setText(loginAccount);
					accountNumProgress
							.setVisibility(View.GONE);
					if (!loginAccount.equals(wlanAccount) && !needsCredentials()) {
						loginAccount = wlanAccount;
						showVerifyCodeDialog(2,
								R.string.alert_pwd_empty2);
					} else {
						loginWlan(loginAccount, loginPassword, null);
					}
				}
			}
		} else if ("CMCC-WEB"
				.equals(carrierType)
				&& operatorInfo.isLoggedIn(this,
						"CMCC-WEB")
				&& !serviceManager.getSessionState().isOffline()
				&& !SsidStateUtil.contains(serviceManager.getSsidStates(),"CMCC-WEB")) {
			String phoneNumber = serviceManager.getConfig().encrypted_phone_num_cmccweb == null ? getString(R.string.unknown)
					: serviceManager.getConfig().encrypted_phone_num_cmccweb;
			GetWLANPackageRespDataModule respDataModule = serviceManager
					.getSessionState().getPackageResponse();
			if (respDataModule != null
					&& "0".equals(respDataModule.getResultCode())
					&& phoneNumber != null
					&& phoneNumber.equals(respDataModule
							.getUserName()) && !force) {
				accountNumText.setText(phoneNumber);
				accountNumProgress
						.setVisibility(View.GONE);
				refreshPackages(respDataModule);
				// Only the web branch writes the cache when it reuses a session response. The
				// other branches leave the preference unchanged.
				savePackageCache(respDataModule);
			} else {
				if (needsRefresh) {
					loginAccount = serviceManager.getConfig().encrypted_phone_num_cmccweb;
					loginPassword = serviceManager.getConfig().encrypted_password_cmccweb;
					accountNumText
							.setText(loginAccount);
					accountNumProgress
							.setVisibility(View.GONE);
					loginWlan(loginAccount, loginPassword, null);
				}
			}
		} else {
			// No recognised login on this connection, so the screen falls back to the account and
			// package response saved earlier.
			restoreLastAccount();
		}
		// Cleared on every path, including the cache hit and the fallback, so the next non-forced
		// call will not log in again by itself.
		needsRefresh = false;
	}
	
	/**
	 * Looks at the saved EAP configuration for the current SSID. PEAP with a null or empty stored
	 * password returns true, SIM returns true, and any other method or a missing configuration
	 * returns false.
	 */
	public boolean needsCredentials() {
		String wifiSsid = WifiUtil.getCurrentSsid(this);
		boolean needsCredentials = false;
		WifiConfiguration config = WifiUtil.findConfiguration(
				wifiManager, wifiSsid, "EAP");
		if (config != null && "PEAP".equals(WifiUtil.getEapMethod(config))) {
			String password = WifiUtil.getEapPassword(config);
			if(password == null || password.length() <= 0){
				needsCredentials = true;
			}
		} else if (config != null && "SIM".equals(WifiUtil.getEapMethod(config))) {
			needsCredentials = true;
		}
		return needsCredentials;
	}
	
	/**
	 * True only when carrierType names the SSID whose own logged-in flag is set. For example, a
	 * web login while carrierType is the auto SSID returns false.
	 */
	public boolean matchesOperator(WlanLoginState operatorInfo, String carrierType) {
		return (operatorInfo.isPrimaryLoggedIn() && "CMCC".equals(carrierType))
				|| (operatorInfo.isAutoLoggedIn() && "CMCC-AUTO"
						.equals(carrierType))
				|| (operatorInfo.isWebLoggedIn() && "CMCC-WEB"
						.equals(carrierType));
	}

	
	/**
	 * Shows the account row with the SIM-authentication text in place of an account number and
	 * hides the current package block.
	 */
	public void showLoginLayout() {
		loginLayout.setVisibility(View.VISIBLE);
		String simAuth = getString(R.string.sim_authen);
		currentPackageLayout.setVisibility(View.GONE);
		accountNumProgress.setVisibility(View.GONE);
		accountNumText.setText(simAuth);
	}
	
	public void showPackageInfoLayout() {
		currentPackageLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Also counts as not logged in: a free last-login type while WLAN is connected. A missing
	 * serviceManager returns true before the config is read.
	 */
	public boolean isNotLoggedIn() {
		return serviceManager == null
				|| (ConstantDefine.LOGIN_TYPE_FREE == serviceManager
						.getConfig().last_open_cmcc_login_type && WifiUtil
						.isWlanConnected(this));
	}
	
	/**
	 * After the credential check, it reads last_login_account. An empty value shows the
	 * not-logged-in layout with no packages. Otherwise it shows that account with the package
	 * response saved by savePackageCache, which may be null and then clears the package views.
	 */
	public void restoreLastAccount() {
		if (needsCredentials()) {
			showLoginLayout();
			refreshPackages((GetWLANPackageRespDataModule) null);
		} else {
			showPackageInfoLayout();
			SharedPreferences preferences = getSharedPreferences(
					"managerset_preference", MODE_PRIVATE);
			String wlanAccount = preferences.getString("last_login_account", "");
			if (TextUtils.isEmpty(wlanAccount)) {
				loginLayout.setVisibility(View.GONE);
				unloginLayout.setVisibility(View.VISIBLE);
				refreshPackages((GetWLANPackageRespDataModule) null);
			} else {
				loginLayout.setVisibility(View.VISIBLE);
				unloginLayout.setVisibility(View.GONE);
				accountNumProgress
						.setVisibility(View.GONE);
				accountNumText.setText(wlanAccount);
				GetWLANPackageRespDataModule respDataModule = loadPackageCache();
				refreshPackages(respDataModule);
			}
		}

	}
	
	/**
	 * Remembers the current account for restoreLastAccount. Nothing is written while the profile
	 * still needs credentials.
	 */
	public void saveLastAccount() {
		if (needsCredentials()) {
			showLoginLayout();
			refreshPackages((GetWLANPackageRespDataModule) null);
		} else {
			showPackageInfoLayout();
			String wlanAccount = getCurrentAccount();
			WlanLoginState operatorInfo = serviceManager
					.getSessionState().getLoginState();
			// An empty account is written only when matchesOperator is false, and that empty value
			// later shows the not-logged-in layout.
			if (!TextUtils.isEmpty(wlanAccount)
					|| !matchesOperator(operatorInfo,
							carrierType)) {
				CommonUtil.log("缓存上次登录帐号："
						+ wlanAccount);
				getSharedPreferences("managerset_preference", MODE_PRIVATE).edit()
						.putString("last_login_account", wlanAccount).commit();
			}
		}
	}
	
	/**
	 * An absent or empty preference gives null, which refreshPackages treats as no response.
	 * Otherwise Gson rebuilds the response saved as JSON.
	 */
	public GetWLANPackageRespDataModule loadPackageCache() {
		SharedPreferences preferences = getSharedPreferences(
				"managerset_preference", MODE_PRIVATE);
		String packageInfo = preferences.getString("cache_package_info", "");
		GetWLANPackageRespDataModule respDataModule = TextUtils
				.isEmpty(packageInfo) ? null : gson.fromJson(packageInfo,
				GetWLANPackageRespDataModule.class);
		return respDataModule;
	}
	
	
	/**
	 * The open-WLAN row appears only with a ready operator SIM, a profile that needs no
	 * credentials, and an own number that is not the last logged-in account. For example, own
	 * number equal to the stored account hides it.
	 */
	public void updateOpenWlanLayout() {
		if (simReady && operatorSim) {
			if (needsCredentials()) {
				openWlanLayout.setVisibility(View.GONE);
			} else {
				String currentPhoneNum = serviceManager.getConfig().my_phone_number;
				SharedPreferences preferences = getSharedPreferences(
						"managerset_preference", MODE_PRIVATE);
				String lastLoginAccount = preferences.getString(
						"last_login_account", "");
				if (!TextUtils.isEmpty(currentPhoneNum)
						&& currentPhoneNum.equals(lastLoginAccount)) {
					openWlanLayout.setVisibility(View.GONE);
				} else {
					openWlanLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			openWlanLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Gives the swipe layout the child's scroll direction and remembers the offset for the next
	 * call. At the top it returns false. A value at or below the last one returns true, for
	 * example 120 then 80. A larger value returns false, for example 80 then 150.
	 */
	@Override
	public boolean onChildScrollUp() {
		Log.i("ManagerSetActivity", "scrollView.getTop() = " + scrollView.getTop()
				+ " | innerContainer.getTop()=" + innerContainer.getTop()
				+ " | scrollView.getScrollX()=" + scrollView.getScrollX()
				+ " | scrollView.getScrollY()=" + scrollView.getScrollY() 
				+ "lastScrollY=" + lastScrollY);
		int scrollY = scrollView.getScrollY();
		if(scrollY == 0){
			lastScrollY = scrollY;
			return false;
		}else if(scrollY <= lastScrollY){
			lastScrollY = scrollY;
			return true;
		}else{
			lastScrollY = scrollY;
			return false;
		}
	}
	/**
	 * Needs a ready operator SIM, otherwise the fee row is hidden. With no own number it hides the
	 * row, asks for the number, and queues message 7 for 4000 ms later. With a number it queries
	 * only when the network state for the current login type is 1.
	 */
	public void queryFeeAndFlow() {
		CommonUtil.log("ManagerSetActivity queryFeeAndFlow");
		String phoneNumber = serviceManager.getConfig().my_phone_number;
		if (operatorSim && simReady) {
			if (TextUtils.isEmpty(phoneNumber)) {
				CommonUtil.log("ManagerSetActivity本机号码为空");
				phoneAndFeeLayout.setVisibility(View.GONE);
				serviceManager.queryPhoneNumber("wlan.example");
				// 7: 查询本机号码超时
				handler.sendEmptyMessageDelayed(
								7,
								4000);
			} else {
				int netState = WifiUtil.getNetworkState(
						this,
						serviceManager
								.getSessionState().getLoginState()
								.getNetworkType());
				CommonUtil.log("ManagerSetActivity netState=" + netState);
				if (netState == 1) {
					showPhoneNumber(phoneNumber);
				} else {
					phoneAndFeeLayout.setVisibility(View.GONE);
				}
			}
		} else {
			CommonUtil.log("ManagerSetActivity sim卡无效或者不是示例运营商号码");
			phoneAndFeeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows business items from the store and marks those whose code matches a package in
	 * selectedPackages. Selection comes only from setSelectedPackages and clearSelection, and each
	 * of them asks the grid to redraw.
	 */
	public class TrafficPackageAdapter extends BaseAdapter {
		final private Context context;
		List<BusinessInfo> items;
		ArrayList<PackageInfoModule> selectedPackages;

		public TrafficPackageAdapter(Context context, List<BusinessInfo> items) {
			this.context = context;
			this.items = items;
		}

		/**
		 * Empties the shared list rather than replacing it, and does nothing when no selection was
		 * ever set.
		 */
		public void clearSelection() {
			if (selectedPackages != null) {
				selectedPackages.clear();
				notifyDataSetChanged();
			}
		}

		public void setSelectedPackages(ArrayList<PackageInfoModule> selectedPackages) {
			this.selectedPackages = selectedPackages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the BusinessInfo. Callers needing the item use the
			// list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final BusinessInfo info = items.get(position);
			View view = null;
			boolean selected = false;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.business_gridview_item, null);
			} else {
				view = convertView;
			}
			LinearLayout orderedLayout = (LinearLayout) view
					.findViewById(R.id.ordered_layout);
			// A recycled view may still show the ordered badge, so the badge is hidden first and
			// shown again only for a code match below.
			orderedLayout.setVisibility(View.GONE);
			TextView packageText = (TextView) view
					.findViewById(R.id.pkg_total);
			TextView unitText = (TextView) view.findViewById(R.id.pkg_unit);
			TextView priceText = (TextView) view.findViewById(R.id.pkg_price);
			if (!isSimReady(ManagerSetActivity.this)
					|| !isOperatorSim(ManagerSetActivity.this)) {
				packageText.setTextColor(getResources().getColor(
						R.color.do_not_click));
				unitText.setTextColor(getResources().getColor(
						R.color.do_not_click));
				priceText.setTextColor(getResources().getColor(
						R.color.do_not_click));
			}
			// The total is bold except when it equals the do_not text. The flag is set both ways
			// because recycled views keep their paint.
			TextPaint paint = packageText.getPaint();
			if (!info.getTotal(context)
					.equals(getString(R.string.do_not))) {
				paint.setFakeBoldText(true);
			} else {
				paint.setFakeBoldText(false);
			}

			// Compares every selected package code with this item's code, skipping either side
			// when it is null. Any match shows the badge and switches the click listener.
			if (selectedPackages != null && selectedPackages.size() > 0) {
				for (PackageInfoModule p : selectedPackages) {
					if (p.getPkgCode() != null
							&& info.getCode() != null
							&& p.getPkgCode().equals(
									info.getCode())) {
						orderedLayout.setVisibility(View.VISIBLE);
						selected = true;
					}
				}
			}
			packageText.setText(info.getTotal(context));
			unitText.setText(info.getUnit(context));
			priceText.setText(Html.fromHtml("<b>" + info.getPrice()
					+ "</b>" + getString(R.string.yuan)));

			// Ordered items get OrderedTrafficClickListener and the rest get
			// TrafficPackageClickListener. Both receive this adapter and the item.
			if (selected) {
				View.OnClickListener listener = new OrderedTrafficClickListener(this, info);
				view.setOnClickListener(listener);
			} else {
				View.OnClickListener listener = new TrafficPackageClickListener(this, info);
				view.setOnClickListener(listener);
			}
			if (!isSimReady(ManagerSetActivity.this)
					|| !isOperatorSim(ManagerSetActivity.this)) {
				view.setEnabled(false);
			}
			return view;
		}
	}
	
	/**
	 * Shows the packages already ordered, one cell each, reusing the traffic grid's item layout.
	 * The list is the one built in refreshPackages from the old time and old flow groups.
	 */
	public class OrderedPackageAdapter extends BaseAdapter {
		final private Context context;
		ArrayList<PackageInfoModule> packages;

		public OrderedPackageAdapter(Context context,
				ArrayList<PackageInfoModule> packages) {
			this.context = context;
			this.packages = packages;
		}

		@Override
		public int getCount() {
			return packages.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PackageInfoModule pkg = packages.get(position);
			View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.business_gridview_item, null);
			} else {
				view = convertView;
			}
			TextView packageText = (TextView) view
					.findViewById(R.id.pkg_total);
			TextView unitText = (TextView) view.findViewById(R.id.pkg_unit);
			TextView priceText = (TextView) view.findViewById(R.id.pkg_price);
			if (!isSimReady(ManagerSetActivity.this)
					|| !isOperatorSim(ManagerSetActivity.this)) {
				packageText.setTextColor(getResources().getColor(
						R.color.do_not_click));
				unitText.setTextColor(getResources().getColor(
						R.color.do_not_click));
				priceText.setTextColor(getResources().getColor(
						R.color.do_not_click));
			}
			TextPaint paint = packageText.getPaint();
			if (!pkg.getTotal(context).equals(
					getString(R.string.do_not))) {
				paint.setFakeBoldText(true);
			} else {
				paint.setFakeBoldText(false);
			}
			// 200元包月不限时套餐按“不限时”显示
			if ("200元包月不限时".equals(pkg.getPkgName())) {
				packageText.setText(context.getString(R.string.do_not));
				unitText.setText(context.getString(R.string.time_limit));
				priceText.setText(Html.fromHtml("<b>" + "200" + "</b>"
						+ getString(R.string.yuan)));
			} else {
				packageText.setText(pkg.getTotal(context));
				unitText.setText(pkg.getUnit(context));
				priceText.setText(Html.fromHtml("<b>" + pkg.getPkgPrice()
						+ "</b>" + getString(R.string.yuan)));
			}
			if (!isSimReady(ManagerSetActivity.this)
					|| !isOperatorSim(ManagerSetActivity.this)) {
				view.setEnabled(false);
			}
			// Each cell gets its own listener even when disabled. A disabled view does not deliver
			// clicks.
			view.setOnClickListener(new OrderedPackageClickListener(this, pkg));
			return view;
		}

	}

	
	/**
	 * Puts account and package into a loading state, sets needsRefresh, and forces
	 * refreshAccountState past its cache. Fee and flow are queried again at the same time.
	 */
	public void refreshData() {
		queryFeeAndFlow();
		accountNumText.setText("");
		accountNumProgress.setVisibility(View.VISIBLE);
		packageText.setText("");
		packageProgress.setVisibility(View.VISIBLE);
		needsRefresh = true;
		refreshAccountState(true);
	}
	
	/**
	 * simReady is true only for SIM_STATE_READY. Absent, locked and unknown states all count as
	 * not ready.
	 */
	public void updateSimState() {
		int simState = SimStateUtil.getSimState(telephonyManager);
		simReady = simState == TelephonyManager.SIM_STATE_READY;
	}
	
	/**
	 * The result decides, together with simReady, whether fee, flow and package actions are
	 * offered.
	 */
	public void checkOperatorSim() {
		operatorSim = CommonUtil.isOperatorSimCard(telephonyManager);
	}
	
	/**
	 * With a known own number, the intro shows that number. If the current account is that same
	 * number, the intro is hidden, the refresh title shown, and the account refreshed without
	 * force. EAP uses the plain SSID's identity, the auto branch runs only when neither plain nor
	 * web is logged in, and the last branch compares stored numbers.
	 */
	public void updateIntroForPhone() {
		myPhoneNumber = serviceManager
				.getConfig().my_phone_number;
		if (myPhoneNumber != null && myPhoneNumber.length() > 0) {
			introText.setText(Html.fromHtml(getString(
					R.string.introduction2)
					.replace("$phoneNumber", myPhoneNumber)));
			WlanLoginState operatorInfo = serviceManager
					.getSessionState().getLoginState();
			if (WifiUtil.isEapConnected(this)) {
				String wlanAccount = CommonUtil.getWifiIdentity(
						this, wifiManager,
						"CMCC", "EAP");
				if (wlanAccount.equals(myPhoneNumber)) {
					titleRefreshLayout
							.setVisibility(View.VISIBLE);
					refreshAccountState(false);
					introText.setVisibility(View.GONE);
				}
			} else if (!(operatorInfo
					.isLoggedIn(this, "CMCC") || operatorInfo
					.isLoggedIn(this, "CMCC-WEB"))) {
				if (operatorInfo.isLoggedIn(this, "CMCC-AUTO")
						&& CommonUtil.getWifiIdentity(
								this, wifiManager,
								"CMCC-AUTO",
								"EAP").equals(myPhoneNumber)) {
					titleRefreshLayout
							.setVisibility(View.VISIBLE);
					refreshAccountState(false);
					introText.setVisibility(View.GONE);
				}
			} else if ((serviceManager.getSessionState().isOffline()
					|| SsidStateUtil.contains(serviceManager.getSsidStates(), carrierType))) {
				// Offline, or the current SSID is listed in the SSID states: the intro stays on
				// and no refresh starts.
				return;
			} else {
				// The plain SSID's stored number wins when it is logged in, otherwise the web
				// SSID's. A missing number becomes the unknown text, which never equals a real own
				// number.
				String phoneNumber = null;
				if (operatorInfo.isLoggedIn(this,
						"CMCC")) {
					phoneNumber = serviceManager.getConfig().encrypted_phone_num_cmcc == null ? getString(R.string.unknown)
							: serviceManager.getConfig().encrypted_phone_num_cmcc;
				} else {
					phoneNumber = serviceManager.getConfig().encrypted_phone_num_cmccweb == null ? getString(R.string.unknown)
							: serviceManager.getConfig().encrypted_phone_num_cmccweb;
				}

				if (phoneNumber != null
						&& phoneNumber.equals(myPhoneNumber)) {
					titleRefreshLayout
							.setVisibility(View.VISIBLE);
					refreshAccountState(false);
					introText.setVisibility(View.GONE);
				}
				
			}
		} else {
			introText.setText(Html
					.fromHtml(getString(
							R.string.introduction)));
		}
	}
		
	/**
	 * Used when the SIM is not ready or not an operator SIM. It swaps in the third intro text with
	 * padding, greys the traffic heading, and hides the open, cancel and unsubscribe rows.
	 */
	public void showNoAccountIntro() {
		introText.setText(Html.fromHtml(getString(R.string.introduction3)));
		introText.setPadding(CommonUtil.dip2px(this, 10), CommonUtil.dip2px(this, 15), CommonUtil.dip2px(this, 10), CommonUtil.dip2px(this, 15));

		((TextView) findViewById(R.id.traffic_text)).setTextColor(getResources()
				.getColor(R.color.do_not_click2));

		openWlanLayout.setVisibility(View.GONE);
		cancelWlanLayout.setVisibility(View.GONE);
		unsubscribeLayout.setVisibility(View.GONE);
	}
	


	
	
	/**
	 * Everything initView relies on is prepared before it runs: Gson, WifiManager, serviceManager,
	 * the business store, the telephony manager, the SIM flags, carrierType and the loading
	 * animation. The page flag is reset to its default first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LogUtil.e("ManagerSetActivity", "onCreate()");
		gson = new Gson();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		serviceManager = ((CMCCApplication) this
				.getApplication()).getServiceManager();
		((CMCCApplication) this.getApplication())
				.getServiceManager().getSessionState().setPageFlag(ConstantDefine.PAGE_FLAG_DEFAULT);
		packageStore = new BusinessDao();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// Both SIM flags are needed by queryFeeAndFlow and updateIntro inside initView. Calling
		// them after initView would leave them false on the first render.
		updateSimState();
		checkOperatorSim();
		carrierType = WifiUtil.getCurrentSsid(this);

		loadingAnimation = AnimationUtils.loadAnimation(
				ManagerSetActivity.this, R.anim.loading_progress);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		// Makes the first refreshAccountState call, from onResume through refreshData or
		// otherwise, allowed to log in.
		needsRefresh = true;
		initView();
	}
	

	/**
	 * Removes this activity as a telephony listener, guarded by a null check on the singleton.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (TelephonyUtility.getInstance() != null)
			TelephonyUtility.getInstance().unRegistTelephonyListener(
					ManagerSetActivity.this);
	}

	/**
	 * The back key goes to the service manager first. If it handles the key, returning false stops
	 * the default back handling here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& ((CMCCApplication) ManagerSetActivity.this
						.getApplication()).getServiceManager().handleKeyDown(keyCode, event)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (umengEnabled) {
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Refreshes only when logged in, not on free access, and carrierType matches the logged-in
	 * SSID. RefreshTimeoutRunnable is posted for 3000 ms later. Otherwise it shows a not-logged-in
	 * toast and restores the last account.
	 */
	@Override
	public void onRefresh() {
		WlanLoginState operatorInfo = serviceManager
				.getSessionState().getLoginState();
		if (!isNotLoggedIn() && matchesOperator(operatorInfo, carrierType)) {
			refreshData();
			handler.postDelayed(new RefreshTimeoutRunnable(this), 3000);
		} else {
			ToastUtil.show(ManagerSetActivity.this,
					getString(R.string.my_package_unlogin_tip));
			restoreLastAccount();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing service manager closes the screen, because every branch below reads its config
		// or session state.
		if (serviceManager == null) {
			finish();
		} else {
			carrierType = WifiUtil.getCurrentSsid(this);
			
			// Each visit starts at the top, which also resets the scroll offset that
			// onChildScrollUp compares against.
			scrollView.scrollTo(0, 0);
			updateOpenWlanLayout();
			// The flag is read and then reset to default, so a refresh request left by another
			// screen is used only once.
			int pageFlag = serviceManager.getSessionState().getPageFlag();
			serviceManager.getSessionState().setPageFlag(
					ConstantDefine.PAGE_FLAG_DEFAULT);
			if (pageFlag == ConstantDefine.PAGE_FLAG_REFRESH) {
				needsRefresh = true;

			}
			if (serviceManager != null) {
				umengEnabled = "1".equals(serviceManager.getConfig().use_umeng);
				WlanLoginState operatorInfo = serviceManager
						.getSessionState().getLoginState();
				// Logged in on the matching SSID: the account is saved before refreshData, and the
				// account text is then set straight from getCurrentAccount.
				if (!isNotLoggedIn() && matchesOperator(operatorInfo, carrierType)) {
					CommonUtil.log("ManagerSetActivity 已经登录示例运营商WLAN");
					saveLastAccount();
					refreshData();
					loginLayout.setVisibility(View.VISIBLE);
					accountNumProgress.setVisibility(View.GONE);
					accountNumText.setText(getCurrentAccount());
					unloginLayout.setVisibility(View.GONE);
					titleRefreshLayout.setVisibility(View.VISIBLE);
				} else {
					CommonUtil.log("ManagerSetActivity 尚未登录示例运营商WLAN或者正在使用免费上网");
					restoreLastAccount();
				}
			}

			if (umengEnabled) {
				MobclickAgent.onResume(this);
			}

			// Runs last, so the credential check overrides the package-area visibility set by the
			// branches above.
			if (needsCredentials()) {
				showLoginLayout();
			} else {
				showPackageInfoLayout();
			}
		}
		

	}

	/**
	 * Error 0 shows the remaining fee followed by 元, any other code shows the query-fail text.
	 * Either way the swipe spinner and fee progress stop.
	 */
	@Override
	public void onTelephonyFee(int error, TelephonyFee fee) {
		CommonUtil.log("ManagerSetActivity onTelephonyFee errorCode=" + error);
		refreshLayout.setRefreshing(false);
		leftFeeProgress.setVisibility(View.GONE);
		if (error == 0) {
			leftFeeText.setText(fee.getLeftFee() + "元");
		} else {
			leftFeeText.setText(getString(R.string.query_fail));
		}
	}

	/**
	 * splitFlow's result is used as number [0] and unit [1]. A null flow, an error code or a
	 * number not above zero shows the query-fail text. For example, a parsed remaining amount of 0
	 * shows the fail text, not zero.
	 */
	@Override
	public void onTelephonyFlow(int error, TelephonyFlow flow) {
		CommonUtil.log("ManagerSetActivity onTelephonyFlow errorCode=" + error);
		refreshLayout.setRefreshing(false);
		leftFlowProgress.setVisibility(View.GONE);
		String[] leftFlow = null;
		if (flow != null) {
			leftFlow = CommonUtil.splitFlow(flow.getLeftFlow());
		}

		if (error == 0 && leftFlow != null
				&& Double.parseDouble(leftFlow[0]) > 0) {
			leftFlowText.setText(leftFlow[0] + leftFlow[1]);
		} else {
			leftFlowText.setText(getString(R.string.query_fail));
		}

	}

	/**
	 * Chooses between the phone-based intro and the no-account intro using the two SIM flags set
	 * in onCreate.
	 */
	public void updateIntro() {
		if(operatorSim && simReady){
			updateIntroForPhone();
		}else{
			showNoAccountIntro();
		}
		
	}
}
