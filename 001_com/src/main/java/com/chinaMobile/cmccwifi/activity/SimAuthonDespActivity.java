/*
 * Description page for SIM-based CMCC WLAN authentication. Its button calls enableCmccWifi to
 * enable or create the CMCC profile, then shows a success dialog that finishes the page, or a
 * failure dialog offering SimAuthonGuide. Each step records an event carrying statParams, whose
 * phoneNum is fixed once in onCreate. A single dialog field holds whichever dialog was built last,
 * and the button listeners dismiss through it.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.SimAuthenDialog;

import java.util.HashMap;

public class SimAuthonDespActivity extends BaseActivity {
	private WifiManager wifiManager;
	/**
	 * Built again below before the listeners are set; both dialogs come from this one builder.
	 */
	private SimAuthenDialog.Builder dialogBuilder;
	private SimAuthenDialog dialog;
	private CMCCManager cmccManager;
	private String accountPhone = "";
	private String accountKey = "";
	private HashMap<String, String> statParams = new HashMap<String, String>();

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor prefsEditor;
	private boolean autoAuthEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.activity_sim_authon_desp);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		dialogBuilder = new SimAuthenDialog.Builder(SimAuthonDespActivity.this);
		sharedPreferences = getSharedPreferences(getBaseContext().getPackageName(), Context.MODE_PRIVATE);
		autoAuthEnabled = sharedPreferences.getBoolean(ConstantDefine.firstKey, true);
		prefsEditor = sharedPreferences.edit();
		// When the manager is null, accountPhone stays "".
		cmccManager = ((CMCCApplication)this.getApplication()).getCmccManager();
		if (cmccManager!=null) {
			accountPhone = CommonHelper.getInstance().getWallNumber(SimAuthonDespActivity.this, cmccManager);
		}
		// The stored account JSON, when non-empty, supplies the key; otherwise accountKey stays
		// "".
		String jsonUser = SharedPrefs.getEncryptedString(SimAuthonDespActivity.this, "sp_key_account_info", "");
		if (!TextUtils.isEmpty(jsonUser)) {
			CMCCEntity user = JsonUtils.fromJson(jsonUser, CMCCEntity.class);
			accountKey = user.getKey();
		}

		// phoneNum prefers the account key, then the wall number, then "". For example, an empty
		// key with a non-empty wall number sends the wall number.
		if (null != accountKey && !accountKey.equals("")) {
			statParams.put("phoneNum", accountKey);
		} else if (null != accountPhone && !accountPhone.equals("")) {
			statParams.put("phoneNum", accountPhone);
		} else {
			statParams.put("phoneNum", "");
		}
		//统计认证详情页面的展现
		CommonHelper.getInstance().recordEvent(SimAuthonDespActivity.this, "click_cmcc_auth_config_desc_show", accountKey, statParams);

		dialogBuilder = new SimAuthenDialog.Builder(SimAuthonDespActivity.this);
		findViewById(R.id.iv_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.btn_auto_authon).setOnClickListener(
				new OnClickListener() {
					/**
					 * 当用户点击认证按钮时，会触发这里
					 */
					@Override
					public void onClick(View view) {
						//统计设置按钮的点击
						CommonHelper.getInstance().recordEvent(SimAuthonDespActivity.this, "click_cmcc_auth_setting_btn", accountKey, statParams);

						//enableCmccWifi会对WLAN进行设置，设置成功返回true，设置失败返回false
						Boolean setWLANAuto = enableCmccWifi();
						LogUtil2.logInfo("qmw","setWLANAuto"+setWLANAuto);

						if (setWLANAuto){
							//设置成功，统计认证成功的数量
							CommonHelper.getInstance().recordEvent(SimAuthonDespActivity.this, "click_cmcc_auth_setting_success", accountKey, statParams);
							LogUtil2.logInfo("qmw","setWLANAuto"+setWLANAuto);
							Constant.isOnline = true;
							// The success button dismisses the dialog and finishes this page. The
							// failure dialog's first button opens SimAuthonGuide and its second
							// only dismisses.
							showSingleButtonDialog("认证成功", "确定", new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									finish();
								}
							});
							// show() has just run on this dialog, so isShowing chooses between the
							// show and unshow events.
							if (dialog.isShowing()){
								//统计认证弹窗的展现
								CommonHelper.getInstance().recordEvent(SimAuthonDespActivity.this, "click_cmcc_auth_config_success_show", accountKey, statParams);
							}else {
								//统计认证弹窗的隐藏
								CommonHelper.getInstance().recordEvent(SimAuthonDespActivity.this, "click_cmcc_auth_config_success_unshow", accountKey, statParams);
							}

						}else {
							//认证失败，统计认证失败的数量
							CommonHelper.getInstance().recordEvent(SimAuthonDespActivity.this, "click_cmcc_auth_setting_fail", accountKey, statParams);
							showThreeButtonDialog("认证失败", "去系统设置WLAN", "关闭", new OnClickListener() {
										@Override
										public void onClick(View v) {
											//在设置页面跳转到系统设置WLAN的页面统计
											CommonHelper.getInstance().recordEvent(SimAuthonDespActivity.this, "click_cmcc_auth_system_setting", accountKey, statParams);
											Intent intent = new Intent(SimAuthonDespActivity.this, SimAuthonGuide.class);
											startActivity(intent);
											dialog.dismiss();
										}
									}, new OnClickListener() {
										@Override
										public void onClick(View v) {
											//认证失败时，用户关闭弹窗的数量
											CommonHelper.getInstance().recordEvent(SimAuthonDespActivity.this, "click_cmcc_auth_fail_close", accountKey, statParams);
											dialog.dismiss();
										}
									}
							);
							if (dialog.isShowing()){
								//统计认证弹窗的展现
								CommonHelper.getInstance().recordEvent(SimAuthonDespActivity.this, "click_cmcc_auth_config_fail_show", accountKey, statParams);
							}else {
								//统计认证弹窗的隐藏
								CommonHelper.getInstance().recordEvent(SimAuthonDespActivity.this, "click_cmcc_auth_config_fail_unshow", accountKey, statParams);
							}

						}
					}
				});
	}

	/**
	 * Replaces the dialog field with a new single-button dialog and shows it at once.
	 */
	private void showSingleButtonDialog(String content, String buttonText, OnClickListener clickListener) {
		dialog = dialogBuilder
				.setTitle(content)
				.setSingleButton(buttonText, clickListener)
				.buildSingleButtonDialog();
		dialog.show();
	}

	/**
	 * Builds positive and negative buttons through buildTwoButtonDialog, replaces the dialog field
	 * and shows it at once.
	 */
	private void showThreeButtonDialog(String content, String positiveText, String negativeText, OnClickListener positiveListener, OnClickListener negativeListener) {
		dialog = dialogBuilder
				.setTitle(content)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.buildTwoButtonDialog();
		dialog.show();
	}

	/**
	 * Returns true when no CMCC profile existed and addNetwork did not return -1. For an
	 * existing profile it returns true only when its EAP method is SIM, which needs API 18 or
	 * later for enterpriseConfig.
	 */
	private Boolean enableCmccWifi(){
		/**
		 * WifiConfiguration类是Wifi设置的配置类，里面有认证方式等信息 802.1X认证方式：认证方式，即匿名标识(身份)、用户(身份)名、密码、证书
		 */
		// 寻找是否存在SSID为"CMCC"的WifiConfiguration
		WifiConfiguration wifiConfig = WifiUtils.findConfigBySsid(wifiManager, "CMCC");
		// 如果wifiConfig为null，则表示不存在名字为CMCC的Wifi设置
		if (wifiConfig == null) {
			// 创建一个新的Wifi设置
			WifiConfiguration cmccConfig = WifiUtils.createCmccConfig();
			// The new profile gets priority one above the value getMaxPriority returns. In this
			// branch the result depends only on whether addNetwork gave -1.
			cmccConfig.priority = WifiUtils.getMaxPriority(wifiManager,null) + 1;
			int newNetId = wifiManager.addNetwork(cmccConfig);
			//如果newNetId=-1，则表示添加Wifi设置失败
			if (newNetId != -1) {
				//disableOthers 参数为 true，表示连接此网络时禁用其他已配置的网络
				wifiManager.enableNetwork(newNetId, true);
				wifiManager.reconnect(); //重连
			}
			return newNetId != -1;
		}
		//已存在CMCC的Wifi设置
		wifiManager.enableNetwork(wifiConfig.networkId, true);
		wifiManager.reconnect(); //重连

		// The existing profile is enabled and reconnected before its EAP method is checked, so a
		// false result can still follow a network switch.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (wifiConfig.enterpriseConfig.getEapMethod() == WifiEnterpriseConfig.Eap.SIM){
				return true;
			}
			return false;
		}
		return false;
	}

}
