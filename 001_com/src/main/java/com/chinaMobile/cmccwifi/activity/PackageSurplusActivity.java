/*
 * Shows how much of the WLAN package allowance is left for the account on the connected network,
 * plus next month's packages, and lets the user open a usage history screen for one of the last
 * six months. onCreate binds the views and calls queryPackage, which picks credentials from the
 * network in use. It then either starts a background query through cmccManager or posts message 4
 * so the handler renders the response already held in cmccManager's state. When no usable network
 * is in use, it shows a package list cached as JSON instead. Handler codes 1 to 3 open a password
 * or image-code dialog whose OK button restarts the query with the shared username and password
 * fields. Code 4 renders the result through filterPackageList and fillPackageList, and code 5
 * resets the screen after a failure or cancel.
 */
package com.chinamobile.cmccwifi.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ConnStateModule;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

//套餐余量界面
public class PackageSurplusActivity extends BaseActivity {
	/**
	 * Shared application manager that holds the connection state, stored preferences and the last
	 * package response; every query and render path reads it, so the screen closes whenever it is
	 * null.
	 */
	private CMCCManager cmccManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.initWindow(this);
		setContentView(R.layout.package_surplus);
		// Gson is created before the null check because getCachedPackage uses it on the
		// cached-package path.
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		gson = new Gson();

		// Nothing below can work without the manager, so the activity closes before any view is
		// wired.
		if (cmccManager == null) {
			finish();
			return;
		}
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		usernameText = (TextView) findViewById(R.id.username);
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		currentPackageLayout = (LinearLayout) findViewById(R.id.listViewLayout1);
		nextPackageLayout = (LinearLayout) findViewById(R.id.listViewLayout2);

		loadingLayout = (FrameLayout) findViewById(R.id.loading_layout);

		chargeStandardLayout = (LinearLayout) findViewById(R.id.charge_standard_explain);
		TextView desText = (TextView) findViewById(R.id.charge_standard_des);
		loadingText = (TextView) findViewById(R.id.loading_text);
		currentPackageText = (TextView) findViewById(R.id.current_using_package);
		nextPackageText = (TextView) findViewById(R.id.next_using_package);
		failTipsText = (TextView) findViewById(R.id.fail_tips);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.query_history_linear);

		desText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置文字下划线
		desText.getPaint().setAntiAlias(true); // 抗锯齿
		desText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = CmccWifiUtils.showRewriteDialog(
						PackageSurplusActivity.this,
						getString(R.string.charge_standard_des),
						getString(R.string.charge_des), false,
						getString(R.string.i_know), null, null);
				dialog.show();
			}
		});

		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// History lookup is only offered while logged in on CMCC, CMCC-AUTO or CMCC-WEB;
				// otherwise a short tip is shown instead.
				if (isCmccLoggedIn()) {
					showDateSelectorDialog();
				} else {
					ToastUtil.showShortTip(PackageSurplusActivity.this,
							getString(R.string.my_package_unlogin_tip));
					return;
				}

			}
		});

		loadingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_progress);
		loadingAnimation.setInterpolator(new LinearInterpolator());

		LinearLayout returnLayout = (LinearLayout) findViewById(R.id.title_back);

		returnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshLayout = (LinearLayout) findViewById(R.id.title_refresh);
		refreshLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The refresh button stays disabled until the handler re-enables it on message 4
				// or 5, which stops overlapping queries; queryPackage(true) forces a fresh query
				// even when a cached response matches.
				if (isCmccLoggedIn()) {
					refreshLayout.setEnabled(false);
					queryPackage(true);
				} else {
					ToastUtil.showShortTip(PackageSurplusActivity.this,
							getString(R.string.my_package_unlogin_tip));
				}
			}

		});
		// queryPackage fills the username field as a side effect, so the label is set only after
		// it returns.
		queryPackage(false);
		usernameText.setText(username);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cmccManager == null) {
			finish();
			return;
		}
	}

	/**
	 * Only one date dialog is kept; showDateSelectorDialog dismisses a showing one before
	 * replacing it, and the adapter's rows dismiss it on tap.
	 */
	Dialog dateDialog;

	/** 日期选择框 */
	private void showDateSelectorDialog() {
		// 当前月起往前6个月的日期列表
		List<String> datelist = new ArrayList<String>();
		// Calendar.MONTH is zero-based, so +1 gives 1 to 12. The list always holds six entries,
		// newest first. For month 3 the first loop adds Y/3, Y/2 and Y/1 (res = 3), then the
		// second loop adds (Y-1)/12, (Y-1)/11 and (Y-1)/10 while i > 9. For month 8 the else
		// branch runs i from 8 down while i > 2, giving Y/8 to Y/3.
		Calendar calendar = Calendar.getInstance();
		if ((calendar.get(Calendar.MONTH) + 1) < 6) {
			for (int i = calendar.get(Calendar.MONTH) + 1; i > 0; i--) {
				datelist.add(calendar.get(Calendar.YEAR) + "/" + i);
			}
			int res = datelist.size();
			for (int i = 12; i > 12 - (6 - res); i--) {
				datelist.add(calendar.get(Calendar.YEAR) - 1 + "/" + i);
			}
		} else {
			for (int i = calendar.get(Calendar.MONTH) + 1; i > calendar
					.get(Calendar.MONTH) + 1 - 6; i--) {
				datelist.add(calendar.get(Calendar.YEAR) + "/" + i);
			}
		}
		// A dialog still on screen from an earlier tap is closed so two selectors never stack.
		if (dateDialog != null && dateDialog.isShowing()) {
			dateDialog.dismiss();
		}
		dateDialog = new Dialog(this, R.style.FullHeightDialog);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.date_selector_dialog,
				null);

		ListView listView = (ListView) dialogView
				.findViewById(R.id.date_list_view);
		ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.button1);
		DateListAdapter adapter = new DateListAdapter(
				PackageSurplusActivity.this, datelist);

		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateDialog != null && dateDialog.isShowing()) {
					dateDialog.dismiss();
				}
			}
		});
		listView.setAdapter(adapter);

		dateDialog.setContentView(dialogView);

		dateDialog.show();
	}

	/** 查询套餐 */
	private void queryPackage(boolean isFresh) {
		// Each branch picks the stored credentials for one network type. A new query is started
		// only when there is no cached response, its result code is not "0", it belongs to another
		// user, or a refresh was asked for. In every other case message 4 is posted and the cached
		// response in cmccManager's state is rendered.
		ConnStateModule state = cmccManager.getCmccState().getmConnState();
		GetWLANPackageRespDataModule resp = cmccManager.getCmccState()
				.getWlanPackageResp();
		final String ssids = WifiUtils.getConnectedSsid(this);

		// EAP branch: the account stored for PEAP is checked against the identity saved in the
		// system's CMCC EAP Wi-Fi configuration.
		if (WifiUtils.isCmccEapConnected(this)) {
			username = cmccManager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
			password = cmccManager.getMperferce().encrypted_CMCC_PEAP_PASS;

			WifiConfiguration configuration = WifiUtils
					.findConfigBySsidNullSafe(wifiManager, "CMCC", "EAP");

			// 当前帐号是否是连接的wifi的帐号
			String unknown = getString(R.string.unknown);
			if (configuration != null) {
				String identity = WifiUtils
						.getValidIdentity(configuration);
				if (identity != null && identity.length() > 0) {
					// Quotes are stripped because the identity can be stored quoted in the Wi-Fi
					// configuration and would otherwise never match the stored username.
					identity = identity.replace("\"", "");
					unknown = identity;
				}
			}

			// On a mismatch the network's identity is adopted and the user is asked for its
			// password with a type 2 dialog (password only); that dialog's OK restarts the query.
			if (!username.equals(unknown)) {
				username = unknown;
				showVerifyCodeDialog(2, R.string.alert_pwd_empty2);
			} else {
				if (resp == null || !"0".equals(resp.getResultCode())
						|| !resp.getUserName().equals(username)
						|| (isFresh)) {
					startWlanBusiness(username, password, null);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		} else if ("CMCC-AUTO".equals(ssids) && state.isConnStatus_auto()) {
			// CMCC-AUTO
			username = cmccManager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
			password = cmccManager.getMperferce().encrypted_CMCC_AUTO_PASS;

			WifiConfiguration configuration = WifiUtils
					.findConfigBySsidNullSafe(wifiManager, "CMCC-AUTO", "EAP");

			// 当前帐号是否是连接的wifi的帐号
			String unknown = getString(R.string.unknown);
			if (configuration != null) {
				String identity = WifiUtils
						.getValidIdentity(configuration);
				if (identity != null && identity.length() > 0) {
					identity = identity.replace("\"", "");
					unknown = identity;
				}
			}

			if (!username.equals(unknown)) {
				username = unknown;
				showVerifyCodeDialog(2, R.string.alert_pwd_empty2);
			} else {
				if (resp == null || !"0".equals(resp.getResultCode())
						|| !resp.getUserName().equals(username)
						|| (isFresh)) {
					startWlanBusiness(username, password, null);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		} else if (state.isConnStatus_cmcc() && "CMCC".equals(ssids)
				&& !cmccManager.getCmccState().isRoaming()
				&& !RoamingTools.isRoamingSsid(cmccManager.getmCMCCApplication(), "CMCC")) {
			username = cmccManager.getMperferce().encrypted_phone_num_cmcc;
			password = cmccManager.getMperferce().encrypted_password_cmcc;
			if (resp == null || !"0".equals(resp.getResultCode())
					|| !resp.getUserName().equals(username)
					|| (isFresh)) {
				startWlanBusiness(username, password, null);
			} else {
				handler.sendEmptyMessage(4);
			}
		} else if (state.isConnStatus_web() && "CMCC-WEB".equals(ssids)
				&& !cmccManager.getCmccState().isRoaming()
				&& !RoamingTools.isRoamingSsid(cmccManager.getmCMCCApplication(), "CMCC-WEB")) {
			username = cmccManager.getMperferce().encrypted_phone_num_cmccweb;
			password = cmccManager.getMperferce().encrypted_password_cmccweb;
			if (resp == null || !"0".equals(resp.getResultCode())
					|| !resp.getUserName().equals(username)
					|| (isFresh)) {
				startWlanBusiness(username, password, null);
			} else {
				handler.sendEmptyMessage(4);
			}
		} else {
			// With no matching connection, the last package list saved on the device is shown
			// instead of querying.
			showCachedPackage(ssids);
		}
	}

	/**
	 * Switches the screen into its loading state, hiding every result view, then hands the query
	 * to cmccManager. The result comes back as a message to handler. On CMCC-EDU and CMCC-WEB the
	 * is_new_interface preference picks between the new call (no "02" argument) and the old one;
	 * every other SSID uses the new call with "02". imageCode is null on the first try and holds
	 * the user's entry on a retry from the verify dialog.
	 */
	private void startWlanBusiness(String username, String password,
			String imageCode) {
		currentPackageText.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		chargeStandardLayout.setVisibility(View.GONE);
		currentPackageLayout.setVisibility(View.GONE);
		nextPackageText.setVisibility(View.GONE);
		nextPackageLayout.setVisibility(View.GONE);
		failTipsText.setVisibility(View.GONE);
		loadingImage.setAnimation(loadingAnimation);
		String ssids = WifiUtils.getConnectedSsid(this);
		if (ssids != null
				&& (ssids.equals("CMCC-EDU") || ssids.equals("CMCC-WEB"))) {
			if (CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface) {
				cmccManager.wlanBusinessThreadNew(this, username, password,
						imageCode, null, handler);
			} else {
				cmccManager.wlanBusinessThread(this, username, password, "02",
						imageCode, handler);
			}
		} else {
			cmccManager.wlanBusinessThreadNew(this, username, password, "02",
					imageCode, handler);
		}
	}

	/**
	 * Receives the outcome of a query on the main thread. Codes 1 to 3 open the verify dialog with
	 * the matching type and an error text looked up from the response's result code. Code 4
	 * renders the response held in cmccManager's state. Code 5 resets the screen after a failed or
	 * cancelled query. Each case first checks isFinishing so no dialog or view is touched on a
	 * closing activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (!isFinishing())
					showVerifyCodeDialog(1, ErrorMessagesModule
							.getGetPackageMessage(Integer
									.parseInt(cmccManager.getCmccState()
											.getWlanPackageResp()
											.getResultCode())));
				break;
			case 2:
				if (!isFinishing())
					showVerifyCodeDialog(2, ErrorMessagesModule
							.getGetPackageMessage(Integer
									.parseInt(cmccManager.getCmccState()
											.getWlanPackageResp()
											.getResultCode())));
				break;
			case 3:
				if (!isFinishing())
					showVerifyCodeDialog(3, ErrorMessagesModule
							.getGetPackageMessage(Integer
									.parseInt(cmccManager.getCmccState()
											.getWlanPackageResp()
											.getResultCode())));
				break;
			// 显示套餐查询结果
			case 4:
				// Loading views are cleared and refresh re-enabled on both the success and failure
				// outcomes of this case.
				if (isFinishing())
					return;
				GetWLANPackageRespDataModule data = cmccManager.getCmccState()
						.getWlanPackageResp();
				loadingLayout.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				refreshLayout.setEnabled(true);
				// Failure is only reported when the package state is 2; with any other state the
				// loading views are simply hidden.
				if (data == null || !"0".equals(data.getResultCode())) {
					if (cmccManager.getCmccState().getPackageState() == 2) {
						ErrorLogModule errorLogModule = new ErrorLogModule();
						// 隐藏当前套餐标记字
						currentPackageText.setVisibility(View.GONE);
						int errorMessage = -1;
						// A non-blank result code is mapped to a message shown inline and logged;
						// a missing or blank code is logged as "-1" with a generic toast instead.
						if (data != null
								&& data.getResultCode() != null
								&& data.getResultCode().trim().length() > 0) {
							errorMessage = ErrorMessagesModule
									.getGetPackageMessage(Integer
											.parseInt(cmccManager.getCmccState()
													.getWlanPackageResp()
													.getResultCode()));
							failTipsText.setVisibility(View.VISIBLE);
							failTipsText.setText(errorMessage);
							errorLogModule.setErrorCode(data.getResultCode());
							errorLogModule
									.setSummary(getString(errorMessage));
						} else {
							errorLogModule.setErrorCode("-1");
							errorLogModule
									.setSummary(getString(R.string.get_package_failed));
							ToastUtil
									.showLongTip(
											PackageSurplusActivity.this,
											getString(R.string.get_package_failed));
						}
						// The error log points at the configured service URL, falling back to the
						// default constant when none is stored, and is uploaded with the request
						// type and the current time.
						String url = cmccManager.getMperferce().wlanservice_url;
						if (url == null || url.length() == 0) {
							url = Constant.DEFAULT_WLANSERVICE_URL;
						}
						errorLogModule.setRequestUrl(url);
						errorLogModule.setActionType("WlanGetAllPackageReq");
						errorLogModule.setLogTime(CmccWifiUtils.formatDate(
								System.currentTimeMillis(),
								"yyyy-MM-dd HH:mm:ss"));
						ErrorLogModule.uploadErrorLog(
								PackageSurplusActivity.this, cmccManager,
								errorLogModule);
					}
				} else {
					ArrayList<PackageInfoModule> currentList = data
							.getUsingPackageList();

					// The single-entry "00000" package is dropped from multi-package lists before
					// display. If nothing remains, the screen shows a failure tip instead of an
					// empty list.
					ArrayList<PackageInfoModule> cList = filterPackageList(currentList);
					if (cList != null && cList.size() > 0) {
						currentPackageLayout.setVisibility(View.VISIBLE);
						fillPackageList(true, cList, currentPackageLayout);
						// 填充下月套餐
						ArrayList<PackageInfoModule> nextList = data
								.getNextPackageList();
						ArrayList<PackageInfoModule> nList = filterPackageList(nextList);
						if (nList != null && nList.size() > 0) {
							nextPackageText.setVisibility(View.VISIBLE);
							nextPackageLayout.setVisibility(View.VISIBLE);
							fillPackageList(false, nList, nextPackageLayout);
						} else {
							nextPackageText.setVisibility(View.GONE);
							nextPackageLayout.setVisibility(View.GONE);
						}

						// The charge standard explanation is shown only when the response has no
						// current package for the SSID in use.
						if (data.getCurrentUsingPackage(WifiUtils
								.getConnectedSsid(PackageSurplusActivity.this)) == null) {
							chargeStandardLayout.setVisibility(View.VISIBLE);
						} else {
							chargeStandardLayout.setVisibility(View.GONE);
						}
					} else {
						currentPackageLayout.setVisibility(View.GONE);
						currentPackageText.setVisibility(View.GONE);
						failTipsText.setVisibility(View.VISIBLE);
						failTipsText.setText(R.string.get_package_failed2);
					}
				}
				break;
			// 调用套餐查询接口失败
			case 5:
				// When the activity is finishing nothing is changed and the switch ends without
				// touching views.
				if (!isFinishing()) {
					loadingLayout.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);
					loadingImage.clearAnimation();
					refreshLayout.setEnabled(true);
					// 隐藏当前套餐标记字
					currentPackageText.setVisibility(View.GONE);
					ToastUtil.showLongTip(PackageSurplusActivity.this,
							getString(R.string.get_package_failed));
					break;
				}
			default:
				break;
			}
		}
	};

	/**
	 * Rotation animation attached to loadingImage while a query runs and cleared when message 4 or
	 * 5 arrives.
	 */
	private Animation loadingAnimation;

	private LinearLayout currentPackageLayout;
	private LinearLayout nextPackageLayout;
	private TextView usernameText;
	private FrameLayout loadingLayout;
	private TextView loadingText;
	private TextView currentPackageText;
	private TextView nextPackageText;
	private TextView failTipsText;
	private LinearLayout refreshLayout;
	private LinearLayout chargeStandardLayout;
	private ImageView loadingImage;
	
	/**
	 * Used to find the saved EAP Wi-Fi configurations whose identity is checked in queryPackage.
	 */
	private WifiManager wifiManager;

	// 有多个套餐时过滤掉统一套餐(00000)
	private ArrayList<PackageInfoModule> filterPackageList(
			ArrayList<PackageInfoModule> list) {
		// Only lists with two or more entries are changed, so a lone "00000" package is still
		// shown. The loop keeps the last index with that code and at most one entry is removed,
		// from the list passed in. A null list returns null, which callers treat as empty.
		if (list != null) {
			if (list.size() > 1) {
				int pos = -1;
				for (int i = 0; i < list.size(); i++) {
					if ("00000".equals(list.get(i).getPkgCode())) {
						pos = i;
					}
				}
				if (pos != -1) {
					list.remove(pos);
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * 显示套餐
	 * 
	 * @param list
	 * @param layout
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void fillPackageList(final boolean isCurrent,
			List<PackageInfoModule> list, LinearLayout layout) {
		// Rebuilds the given layout from scratch: one inflated row per package, with a one-pixel
		// divider added only between rows (iter.hasNext), so none follows the last. Current-month
		// rows get a detail text and a progress bar; next-month rows show only the name, with
		// taller padding.
		layout.removeAllViews();
		LinearLayout packageLayout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		packageLayout.setLayoutParams(params);
		packageLayout.setOrientation(LinearLayout.VERTICAL);
		Iterator<PackageInfoModule> iter = list.iterator();

		while (iter.hasNext()) {
			final PackageInfoModule packageInfo = iter.next();
			LinearLayout line = new LinearLayout(this);

			LinearLayout.LayoutParams paramsNew = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			line.setLayoutParams(paramsNew);
			line.setBackgroundResource(R.drawable.line_01);
			line.setMinimumHeight(1);

			LayoutInflater inflater = LayoutInflater.from(this);
			View itemView = inflater.inflate(R.layout.package_list_item,
					null);

			final TextView packageNameTextView = (TextView) itemView
					.findViewById(R.id.package_name);
			final ProgressBar progressBar = (ProgressBar) itemView
					.findViewById(R.id.package_surplus_progress);

			final TextView detailTextView = (TextView) itemView
					.findViewById(R.id.package_surplus_detail);
			final LinearLayout progressBarLayout = (LinearLayout) itemView
					.findViewById(R.id.package_surplus_layout);

			packageNameTextView.setText(packageInfo.getPkgName());
			if (!isCurrent) {
				progressBarLayout.setVisibility(View.GONE);
				detailTextView.setVisibility(View.GONE);
				itemView.setPadding(CmccWifiUtils.dpToPx(this, 10),
						CmccWifiUtils.dpToPx(this, 18),
						CmccWifiUtils.dpToPx(this, 10),
						CmccWifiUtils.dpToPx(this, 18));
			} else {
				// A missing or non-numeric free amount leaves freeRes at 0, so the row is shown as
				// used up.
				long freeRes = 0;
				try {
					freeRes = Long.parseLong(packageInfo.getPkgFreeRes());
				} catch (NumberFormatException e) {
				}

				if (freeRes != 0) {
					String surplusStr = packageInfo
							.getRestDesp(this);
					// When the rest description equals entry 6 or 7 of the unit_desp array it is
					// shown alone; any other value gets the "surplus" label in front.
					if (surplusStr.equals(getResources().getStringArray(R.array.unit_desp)[6])
							|| surplusStr.equals(getResources().getStringArray(R.array.unit_desp)[7])) {
						detailTextView.setText(surplusStr);
					} else {
						detailTextView.setText(getResources().getString(R.string.package_surplus)
								+ surplusStr);
					}
					// The bar's width can only be computed once the container has been laid out,
					// so a one-shot layout listener is used. It removes itself first so later
					// layout passes don't resize the bar again.
					progressBarLayout.getViewTreeObserver()
							.addOnGlobalLayoutListener(
									new ViewTreeObserver.OnGlobalLayoutListener() {
										@SuppressWarnings("deprecation")
										@Override
										public void onGlobalLayout() {
											progressBarLayout
													.getViewTreeObserver()
													.removeGlobalOnLayoutListener(
															this);
											int maxWidth = progressBarLayout
													.getWidth();
											ViewGroup.LayoutParams params = progressBar
													.getLayoutParams();
											// The bar is always set fully filled, and its width
											// carries the remaining share: with a 300 px container
											// and a rate of 40, params.width = 300 * 40 / 100 =
											// 120 px; a rate of exactly 100 uses the full width.
											double rate = packageInfo
													.getSurplusPercentage(PackageSurplusActivity.this);
											if (rate == 100) {
												params.width = maxWidth;
											} else {
												params.width = (int) (maxWidth
														* rate / 100);
											}
											progressBar
													.setVisibility(View.VISIBLE);
											progressBar.setLayoutParams(params);
											progressBar.requestLayout();
											progressBar.setMax(100);
											progressBar.setProgress(100);
										}

									});
				} else {
					// 已用完套餐
					progressBar.setVisibility(View.GONE);
					detailTextView.setTextColor(getResources().getColor(R.color.color_808080));
					// A used-up "00000" package keeps whatever detail text it already has rather
					// than the used-up message.
					if (!"00000".equals(packageInfo.getPkgCode())) {
						detailTextView
								.setText(getResources().getString(R.string.package_has_been_used_up));
					}
				}
				itemView.setPadding(CmccWifiUtils.dpToPx(this, 10),
						CmccWifiUtils.dpToPx(this, 10),
						CmccWifiUtils.dpToPx(this, 10),
						CmccWifiUtils.dpToPx(this, 10));
			}
			layout.addView(itemView);
			if (iter.hasNext()) {
				layout.addView(line);
			}
		}
	}

	/** 显示套餐余量 */
	public void showCachedPackage(String ssids) {
		// Reads the name of account type 5 from AccountProvider and closes the screen when it is
		// empty, since there is no user to show. Unlike the live path, the cached lists are shown
		// without filterPackageList and without the charge standard check.
		String name = AccountProvider.getInstance(this)
				.getAccountOfType(5).getName();
		if (TextUtils.isEmpty(name)) {
			finish();
			return;
		}
		username = name;
		usernameText.setText(name);
		GetWLANPackageRespDataModule data = getCachedPackage();
		if (data != null) {
			showUsingPackages(data.getUsingPackageList());
			showNextPackages(data.getNextPackageList());
		}
	}

	private Gson gson;

	/** 获取缓存的套餐余量 */
	public GetWLANPackageRespDataModule getCachedPackage() {
		// The cached response is JSON stored under "cache_package_info" in the
		// "managerset_preference" file; an empty or absent value yields null, and the caller then
		// shows nothing.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"managerset_preference", MODE_PRIVATE);
		String packages = sharedPreferences.getString("cache_package_info", "");
		if (TextUtils.isEmpty(packages)) {
			return null;
		} else {
			return gson.fromJson(packages, GetWLANPackageRespDataModule.class);
		}
	}

	/** 显示当前使用套餐 */
	public void showUsingPackages(List<PackageInfoModule> usingList) {
		// An empty or null list hides the current-package section and shows the failure tip
		// instead.
		if (usingList == null || usingList.size() == 0) {
			// 隐藏当前套餐余量标记字
			currentPackageLayout.setVisibility(View.GONE);
			currentPackageText.setVisibility(View.GONE);
			failTipsText.setVisibility(View.VISIBLE);
			failTipsText.setText(R.string.get_package_failed2);
		} else {
			currentPackageLayout.setVisibility(View.VISIBLE);
			fillPackageList(true, usingList, currentPackageLayout);
		}
	}

	/** 显示下月使用套餐 */
	public void showNextPackages(List<PackageInfoModule> nextList) {
		// An empty or null list hides both the next-month label and its layout.
		if (nextList == null || nextList.size() == 0) {
			// 隐藏下月套餐标记字
			nextPackageText.setVisibility(View.GONE);
			nextPackageLayout.setVisibility(View.GONE);
		} else {
			nextPackageText.setVisibility(View.VISIBLE);
			nextPackageLayout.setVisibility(View.VISIBLE);
			fillPackageList(false, nextList, nextPackageLayout);
		}
	}

	/**
	 * Credentials for the current query, set by queryPackage and replaced by the verify dialog's
	 * password input, and reused when the query is restarted.
	 */
	private String username;
	private String password;

	/** 验证码对话框 */
	private Dialog verifyCodeDialog;

	/**
	 * 弹出"确定"、"取消"按钮填写密码，图片验证码的对话框
	 */
	private void showVerifyCodeDialog(final int type, int message) {
		// type 1 hides the password input and shows only the image code, type 2 hides the image
		// code and asks only for a password, and any other type (3) shows both. The captcha image
		// is taken from cmccManager's state when present.
		verifyCodeDialog = new Dialog(this, R.style.FullHeightDialog);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.set_verify_code_dialog, null);
		final EditText editText = (EditText) dialogView.findViewById(R.id.verify_edit);
		ImageView imageView = (ImageView) dialogView.findViewById(R.id.verify_image);
		TextView textView = (TextView) dialogView.findViewById(R.id.tip_text);

		Button okButton = (Button) dialogView.findViewById(R.id.button1);
		Button cancelButton = (Button) dialogView.findViewById(R.id.button2);
		final EditText passwordText = (EditText) dialogView
				.findViewById(R.id.input_password);

		if (type == 1) {
			dialogView.findViewById(R.id.input_password_layout).setVisibility(
					View.GONE);
			dialogView.findViewById(R.id.line_layout).setVisibility(View.GONE);
		} else if (type == 2) {
			dialogView.findViewById(R.id.line_layout).setVisibility(View.GONE);
			dialogView.findViewById(R.id.verify_edit_layout).setVisibility(
					View.GONE);
		}

		if (cmccManager.getCmccState().getBitmap() != null) {
			imageView.setImageBitmap(cmccManager.getCmccState().getBitmap());
		}
		textView.setText(message);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password check runs only when that input is visible, so type 1 dialogs skip
				// straight to the image-code check.
				if (dialogView.findViewById(R.id.input_password_layout)
						.getVisibility() == View.VISIBLE) {
					String pass = passwordText.getText().toString();
					if (pass.trim().length() == 0) {
						Dialog changeDialog = CmccWifiUtils
								.showRewriteDialog(
										PackageSurplusActivity.this,
										getString(R.string.verify_number),
										getString(R.string.alert_pwd_empty),
										true,
										getString(R.string.ok),
										null, null);
						changeDialog.show();
						passwordText.requestFocus();
						return;
					}
					// The trimmed password replaces the shared field, so the restarted query below
					// uses it.
					password = pass.trim();

					String ssids = WifiUtils
							.getConnectedSsid(PackageSurplusActivity.this);
					// For CMCC-AUTO and EAP, the entered username and password are written to the
					// in-memory preferences under the matching keys, so later queries on this
					// screen start from them.
					if (username != null && password != null
							&& "CMCC-AUTO".equals(ssids)) {
						// 同步到内存中
						CMCCKeyValueList changeKeyValueList = new CMCCKeyValueList();
						CMCCEntity changeEntity = new CMCCEntity();
						changeEntity.setKey("encrypted_cmccauto_username");
						changeEntity.setValue(username);
						changeKeyValueList.getUpdateList().add(changeEntity);
						changeEntity = new CMCCEntity();
						changeEntity.setKey("encrypted_cmccauto_password");
						changeEntity.setValue(password);
						changeKeyValueList.getUpdateList().add(changeEntity);
						((CMCCApplication) getApplication())
								.syncPerferce(changeKeyValueList);
					} else if (username != null
							&& password != null
							&& WifiUtils
									.isCmccEapConnected(PackageSurplusActivity.this)) {
						// CMCC-EAP用户输入密码后同步到内存中
						CMCCKeyValueList changeKeyValueList = new CMCCKeyValueList();
						CMCCEntity changeEntity = new CMCCEntity();
						changeEntity.setKey("encrypted_cmccpeap_username");
						changeEntity.setValue(username);
						changeKeyValueList.getUpdateList().add(changeEntity);
						changeEntity = new CMCCEntity();
						changeEntity.setKey("encrypted_cmccpeap_password");
						changeEntity.setValue(password);
						changeKeyValueList.getUpdateList().add(changeEntity);
						((CMCCApplication) getApplication())
								.syncPerferce(changeKeyValueList);
					}
				}

				String imageCode = editText.getText().toString();
				// An empty image code is rejected only when its input is shown; the dialog stays
				// open and focus returns to the field.
				if (dialogView.findViewById(R.id.verify_edit_layout)
						.getVisibility() == View.VISIBLE
						&& imageCode.trim().length() == 0) {
					Dialog changeDialog = CmccWifiUtils
							.showRewriteDialog(
									PackageSurplusActivity.this,
									getString(R.string.verify_number),
									getString(R.string.alert_verify_empty),
									true,
									getString(R.string.ok),
									null, null);
					changeDialog.show();
					editText.requestFocus();
					return;
				}

				// The dialog is dismissed before the restart so the loading state set by
				// startWlanBusiness is visible.
				if (verifyCodeDialog != null && verifyCodeDialog.isShowing()) {
					verifyCodeDialog.dismiss();
				}

				startWlanBusiness(username, password, imageCode);
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (verifyCodeDialog != null && verifyCodeDialog.isShowing()) {
					verifyCodeDialog.dismiss();
				}
				// Cancelling marks the package state as 2 and clears the stored response before
				// posting 5, so a later queryPackage starts a new query rather than rendering the
				// rejected one.
				cmccManager.getCmccState().setPackageState(2);
				cmccManager.getCmccState().setWlanPackageResp(null);
				handler.sendEmptyMessage(5);
			}
		});

		// Runs when the dialog is cancelled rather than dismissed, with the same reset as the
		// Cancel button; dismiss() does not fire this listener, so OK and Cancel don't trigger it
		// twice.
		verifyCodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cmccManager.getCmccState().setPackageState(2);
				cmccManager.getCmccState().setWlanPackageResp(null);
				handler.sendEmptyMessage(5);
			}
		});

		verifyCodeDialog.setContentView(dialogView);

		// The dialog is built in every case but shown only while the activity is still alive.
		if (!isFinishing()) {
			verifyCodeDialog.show();
		}
	}

	/**
	 * True only when the login type check passes and the connection state and SSID agree on one of
	 * CMCC, CMCC-AUTO or CMCC-WEB.
	 */
	public boolean isCmccLoggedIn() {
		String connSsid = WifiUtils
				.getConnectedSsid(PackageSurplusActivity.this);
		ConnStateModule state = cmccManager.getCmccState().getmConnState();
		if (isLoginTypeInvalid() || !isConnectedToCmcc(state, connSsid)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return true为通过开放CMCC方式登录并已连接开放CMCC
	 */
	public boolean isLoginTypeInvalid() {
		// Returns true when there is no manager, and otherwise only when the last login used the
		// open-CMCC type while open CMCC is connected; either case blocks isCmccLoggedIn.
		if (cmccManager != null) {
			return (ConstantDefine.OPEN_CMCC_LOGIN_TYPE == cmccManager.getMperferce().last_open_cmcc_login_type)
					&& WifiUtils
							.isCmccOpenConnected(PackageSurplusActivity.this);
		}
		return true;
	}
	
	/**
	 * Each network counts only when its connection flag and the current SSID agree, so a flag left
	 * set for a network that is no longer joined gives false.
	 */
	public boolean isConnectedToCmcc(ConnStateModule state, String connSsid) {
		return (state.isConnStatus_cmcc() && "CMCC".equals(connSsid))
				|| (state.isConnStatus_auto() && "CMCC-AUTO"
						.equals(connSsid))
				|| (state.isConnStatus_web() && "CMCC-WEB"
						.equals(connSsid));
	}

	/**
	 * Lists the "year/month" strings built by showDateSelectorDialog; tapping a row opens the
	 * history screen for that month.
	 */
	class DateListAdapter extends BaseAdapter {

		private Context context = null;
		private List<String> dates = new ArrayList<String>();

		public DateListAdapter(Context context, List<String> dates) {
			this.context = context;
			this.dates = dates;
		}

		@Override
		public int getCount() {
			return dates.size();
		}

		@Override
		public Object getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row such as "Y/3" is shown as "Y年3月". The split parts are parsed as integers when
		 * tapped, so each entry must be exactly "year/month". Recycled views are reused, but the
		 * padding, background and click listener are set again on every bind so each row opens its
		 * own month.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String date = dates.get(position);
			final String dateArray[] = date.split("/");
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.date_selector_item, null);
			}
			TextView dateTextView = (TextView) convertView
					.findViewById(R.id.date);
			dateTextView.setText(dates.get(position).replace("/", "年") + "月");
			convertView.setPadding(0, 15, 0, 15);
			convertView.setBackgroundResource(R.drawable.date_list_selector);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selector is closed and the history event is reported to three analytics
					// channels before the history screen starts.
					if (dateDialog != null && dateDialog.isShowing()) {
						dateDialog.dismiss();
					}
					cmccManager
							.mobclickAgentOnEvent(PackageSurplusActivity.this,
									"queryWLANBusiness_useHistory",
									null);
					MobileAgent.onEvent(PackageSurplusActivity.this,
							"queryWLANBusiness_useHistory");
					CmccWifiUtils
							.reportEvent(PackageSurplusActivity.this,
									"queryWLANBusiness_useHistory",
									new String[]{""});
					Intent intent = new Intent(PackageSurplusActivity.this,
							HistoryRecordActivity.class);
					intent.putExtra("year", Integer.parseInt(dateArray[0]));
					intent.putExtra("month", Integer.parseInt(dateArray[1]));
					// CLEAR_TOP with SINGLE_TOP brings an existing history screen to the front and
					// hands it the new year and month, instead of stacking another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
}
