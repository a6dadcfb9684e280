package com.chinamobile.cmccwifi.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import java.util.Calendar;
import java.util.List;

public class WLANSelectorActivity  extends FragmentActivity implements View.OnClickListener{
	private ImageView advertImage;
	public void hideBanner() {
		if (preferenceConfig.ischeckin) {
			bannerView.setVisibility(View.GONE);	
		} else {
			bannerView.setVisibility(View.GONE);
		}
	}
	
	TelephonyManager telephonyManager;
	/*
	 * 判断组织是否无手机号码
	 */
	public boolean hasNoOrgPhone(String ssid) {
		if(   cmccManager2.getOrgStateCache().get(ssid)==null||
				"".equals(((GovBusinessStatusModule) cmccManager2.getOrgStateCache().get(ssid)).getPhone_num())) {
			return true;
		}
		return false;
	}
	
	private Dialog currentDialog;
	private boolean gpsDialogShown;
	private PerferceConfiger preferenceConfig;
	public CMCCManager cmccManager;
	CheckinDialogFragment checkinDialog;
	private CMCCManager cmccManager2;
	private WifiManager wifiManager;
	private WLANListAdapter listAdapter;
	private ExpandableListView expandableListView;
	private PopupWindow networkPopup;
	private MScanResultModule selectedModule = null;
	private MScanResultModule connectingModule = null;
	private MScanResultModule pendingModule = null;
	private int selectedPosition = -1;
	boolean needRefresh = false;
	boolean hasResumed = false;

	private LinearLayout listLayout;
/*
 * 填充热点列表
 */
	public void refreshScanResults() {
		scanResults = wifiManager.getScanResults();		
		// On API 23 and later an empty scan list with Wi-Fi on and GPS off is taken to mean
		// location is off, so the location prompt is offered; gpsDialogShown keeps it to once,
		// even after the user declines.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
		 && ( scanResults == null 
		 || scanResults.size() == 0
		 ) && wifiManager.isWifiEnabled() 
		 && !isGpsEnabled()
		 && !gpsDialogShown) {
			showLocationDialog();
		}
		// Null or empty scan results leave the current list untouched rather than clearing it, so
		// the adapter keeps showing the last good list.
		if(scanResults == null || scanResults.size() <= 0) {
			return;
		}
		String connSsid = WifiUtils.getConnectedSsid(this);
		// Grouping uses the current securityState, so every DNS state change must call this method
		// again to redraw the list with the new state.
		scanResultModules = groupScanResults(scanResults, securityState);
		if(null == scanResultModules || scanResultModules.size() == 0) {
			return;
		}
		// Reached only when at least one grouped module exists; an empty grouping returns earlier
		// and leaves the offline flag as it was.
		AccountProvider.getInstance(this).setOfflineOnly(false);
		listItems  = buildListItems(scanResultModules);
		// The adapter may not exist yet when a broadcast or the DNS init arrives first; the built
		// items are then kept in listItems only.
		if (listAdapter != null && listItems != null) {
			listAdapter.setScanResults(listItems);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_wifi:
			if (!wifiManager.isWifiEnabled()) {
				CmccWifiUtils.reportEvent(WLANSelectorActivity.this,
						"click_open_WLAN", new String[] { "" });
				cmccManager.mobclickAgentOnEvent(WLANSelectorActivity.this,
						"click_open_WLAN", null);
				MobileAgent.onEvent(WLANSelectorActivity.this,"click_open_WLAN");
				((WLANActivityGroup) getParent()).stopDetector();
			} else {
				WifiUtils.disableWifi(this);
			}
			break;
		case R.id.iv_setting:
			showHotAroundList();
			break;

		default:
			break;
		}
	}

	public void uploadEncryptedPhone() {
		Account encryptedAccount = AccountProvider.getInstance(this).getAccountOfType(4);
		if(encryptedAccount!=null) {
			CMCCKeyValueList items = new CMCCKeyValueList();
			CMCCEntity entity = new CMCCEntity();
			entity.setKey("encrypted_free_phone_num");
			entity.setValue(encryptedAccount.getName());
			items.getUpdateList().add(entity);
			((CMCCApplication)this.getApplication()).syncPerferce(items);
		}
	}
	
	public void dismissPopup() {
		if (networkPopup != null) {
			if (networkPopup.isShowing()) {
				networkPopup.dismiss();
			}
		}
	}	
	
	private List<ScanResult> scanResults;
	private List<MScanResultModule> scanResultModules;
	private List<ScanResultListItem> listItems;
	private void initDNSResultDisplay() {
		// Maps the stored DNS check result: -1 unsafe, 1 safe, 0 unchecked. Any other value keeps
		// the previous securityState, which starts as UNCHECK.
		switch (preferenceConfig.is_cmcc_dns_check_safe) {
		case -1:
			securityState = SecurityState.UNSAFE;
			break;
		case 0:
			String ssid = WifiUtils.getConnectedSsid(this);
			CmccWifiUtils.logMessage("initDNSResultDisplay mCMCCManager.getCmccState().isRoaming()=" +
					cmccManager.getCmccState().isRoaming() 
					+ " | RoamingTools.isRoamingSSID(ssid)=" + RoamingTools.isRoamingSsid(ssid));
			// Both branches give UNCHECK, so roaming does not change the result here; the check
			// only feeds the log line above.
			if (cmccManager.getCmccState().isRoaming() 
					|| RoamingTools.isRoamingSsid(ssid)) {			
				securityState = SecurityState.UNCHECK;
			} else {
				securityState = SecurityState.UNCHECK;
			}
			break;
		case 1:
			securityState = SecurityState.SAFE;
			break;
		default:
			break;
		}
		// Runs after securityState is set so the list is drawn with the state just chosen.
		refreshScanResults();
	}
	
	public boolean checkLoginPrerequisites(){
		// Throws if no type-5 account exists, since getName is called on the result without a null
		// check.
		String phonenum = AccountProvider.getInstance(this).getAccountOfType(5).getName();
		// A true return means the caller should stop: either a tip was shown or the SMS dialog was
		// opened. False means the login flow may go on.
		if(  !CmccWifiUtils.isLoginRequired(this, cmccManager, false)) {
			ToastUtil.showShortTip(this, this.getString(R.string.score_no_internet));
			return true;
		}
		if(TextUtils.isEmpty(phonenum)) {
			
			SmsDialogFragment dialog = new SmsDialogFragment();
			dialog.show(getSupportFragmentManager(),"sms");
			// The callback is set after show(); a result is only handled if the dialog reports
			// after this line has run. On success the check-in click is retried.
			dialog.setResultCallback(new SmsDialogFragment.ResultCallback() {

				@Override
				public void success(String phoneNum, boolean hasCheckin,
						SmsDialogFragment dialog) {
					onCheckInClicked();
				}

				@Override
				public void failure(String errorCode, String phoneNumber,
						boolean hasCheckin) {
				}
			});
			return true;
		}
		return false;
	}
	/*
	 * 刷新界面状态
	 * 
	 * */
	private void refreshCheckinState(){
		// Both branches run on a worker thread because the network and config calls block. The UI
		// is updated only through handler message 18, never directly.
		if(!preferenceConfig.ischeckin){
			
			new Thread(){
				@Override
				public void run() {
					if(CmccWifiUtils.isLoginRequired(WLANSelectorActivity.this, cmccManager, false)){
						LogUtil2.logDebug("lxd:\t网络连通", "可查");
						//网络连通，并且未签到时，则查询签到配置
						Calendar c=Calendar.getInstance();
						// The day of the month is the only key for "already queried today". For
						// example, a query stored on the 5th is skipped again on the 5th of the
						// next month, and the default 0 never matches a real day.
						int update=c.get(Calendar.DAY_OF_MONTH);
						int updateTime=SharedPrefs.getInt2(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", 0);
						LogUtil2.logDebug("lxd:\t"+update, "updateTime"+updateTime);
						if(update!=updateTime){
							cmccManager.clientConfigInfoForIscheckin("wlan.10086.cn");
							LogUtil2.logDebug("lxd:\t", "checkinconfig");
						}
						LogUtil2.logDebug("lxd:\t", "ischeckin:"+preferenceConfig.ischeckin);
						handler.sendEmptyMessage(18);
						LogUtil2.logDebug("lxd:\t界面", "刷新");
						// In this branch the day is stored only once check-in is on, so a day that
						// is still unchecked is queried again on the next refresh.
						if(preferenceConfig.ischeckin){
							SharedPrefs.putInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", update);//修改并写入签到信息查询的时间
						}
					}else{						
						String ssid=WifiUtils.getConnectedSsid(WLANSelectorActivity.this);//目前的ssid
						// When login is required, the check-in config is still fetched on these
						// operator SSIDs. On any other SSID only the UI refresh is sent.
						if(ssid!=null&&(ssid.equals("CMCC")||ssid.equals("CMCC-EDU")||ssid.equals(Constant.freeSsid)||ssid.equals("CMCC-WEB"))){
							LogUtil2.logDebug("lxd:\t网络连通", "可查");
							Calendar c=Calendar.getInstance();
							int update=c.get(Calendar.DAY_OF_MONTH);
							int updateTime=SharedPrefs.getInt2(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", 0);
							LogUtil2.logDebug("lxd:\t"+update, "updateTime"+updateTime);
							if(update!=updateTime){
								cmccManager.clientConfigInfoForIscheckin("wlan.10086.cn");
								LogUtil2.logDebug("lxd:\t", "checkinconfig");
							}
							handler.sendEmptyMessage(18);
							LogUtil2.logDebug("lxd:\t", "ischeckin:"+preferenceConfig.ischeckin);
							if(preferenceConfig.ischeckin){
								SharedPrefs.putInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", update);//修改并写入签到信息查询的时间
							}
						}
						LogUtil2.logDebug("lxd:\t界面", "刷新");
						// Message 18 is sent again after the SSID branch, so a matching SSID posts
						// it twice; the handler must tolerate repeats.
						handler.sendEmptyMessage(18);

					}
					LogUtil2.logDebug("lxd:\t网络不连通", "不可查");
				}
			}.start();
			
		}else{
			new Thread(){
				@Override
				public void run() {
					if(CmccWifiUtils.isLoginRequired(WLANSelectorActivity.this, cmccManager, false)){
						LogUtil2.logDebug("lxd:\t网络连通", "可查");
						Calendar c=Calendar.getInstance();
						int update=c.get(Calendar.DAY_OF_MONTH);
						int updateTime=SharedPrefs.getInt2(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", 0);
						LogUtil2.logDebug("lxd:\t"+update, "updateTime"+updateTime);
						if(update!=updateTime){
							cmccManager.clientConfigInfoForIscheckin("wlan.10086.cn");
							LogUtil2.logDebug("lxd:\t", "checkinconfig");
						}

						LogUtil2.logDebug("lxd:\t", "ischeckin:"+preferenceConfig.ischeckin);
						handler.sendEmptyMessage(18);
						LogUtil2.logDebug("lxd:\t界面", "刷新");
						// Unlike the unchecked branch, the day is stored without condition here,
						// so at most one config query is made per day while check-in is on.
						SharedPrefs.putInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", update);//修改并写入签到信息查询的时间

					}else{
						String ssid=WifiUtils.getConnectedSsid(WLANSelectorActivity.this);//目前的ssid
						if(ssid!=null&&(ssid.equals("CMCC")||ssid.equals("CMCC-EDU")||ssid.equals(Constant.freeSsid)||ssid.equals("CMCC-WEB"))){
							LogUtil2.logDebug("lxd:\t网络连通", "可查");
							Calendar c=Calendar.getInstance();
							int update=c.get(Calendar.DAY_OF_MONTH);
							int updateTime=SharedPrefs.getInt2(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", 0);
							LogUtil2.logDebug("lxd:\t"+update, "updateTime"+updateTime);
							if(update!=updateTime){
								cmccManager.clientConfigInfoForIscheckin("wlan.10086.cn");
								LogUtil2.logDebug("lxd:\t", "checkinconfig");
							}
							handler.sendEmptyMessage(18);
							LogUtil2.logDebug("lxd:\t", "ischeckin:"+preferenceConfig.ischeckin);
							SharedPrefs.putInt(WLANSelectorActivity.this, "share_prefer_checkin_updatetime", update);//修改并写入签到信息查询的时间
						
						
						}
						LogUtil2.logDebug("lxd:\t界面", "刷新");
						handler.sendEmptyMessage(18);
					}
					LogUtil2.logDebug("lxd:\t网络不连通", "不可查");
				}
			}.start();
		}
	}
	
	private Dialog dialog; 

	private ImageView bannerView;
	
	private SecurityState securityState = SecurityState.UNCHECK;
	/**
	 * Each DNS check action sets the matching state and rebuilds the list at once. Unknown actions
	 * are ignored.
	 */
	public class DNSResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("action_dns_uncheck".equals(intent.getAction())) {
				CmccWifiUtils.logMessage("DNSCheck front ground action_dns_uncheck");
				securityState = SecurityState.UNCHECK;
				refreshScanResults();
			} else if("action_dns_checking".equals(intent.getAction())) {
				CmccWifiUtils.logMessage("DNSCheck front ground action_dns_checking");
				securityState = SecurityState.CHECKING;
				refreshScanResults();
			} else if("action_dns_safe".equals(intent.getAction())){
				CmccWifiUtils.logMessage("DNSCheck front ground action_dns_safe");
				securityState = SecurityState.SAFE;
				refreshScanResults();
			} else if("action_dns_unsafe".equals(intent.getAction())) {
				CmccWifiUtils.logMessage("DNSCheck front ground action_dns_unsafe");
				securityState = SecurityState.UNSAFE;
				refreshScanResults();
			}
		}
	}
	private final IntentFilter broadcastFilter = new IntentFilter();
	//记录下当前的dialog以便杀掉
	private synchronized void showLocationDialog() {
		if(!gpsDialogShown) {
			gpsDialogShown = true;
			currentDialog = showMessageDialog(getString(R.string.error_login),
					"需要打开GPS才能显示WIFI列表", false, "确定", getString(R.string.cancel), 
					new RetryListener() {
						@Override
						public void onRetry() {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Opens the system location settings; the result is delivered to
							// onActivityResult with request code 0.
							startActivityForResult(intent, 0);
						}
						@Override
						public void onGiveUp() {
							// The flag stays true after the user declines, so the prompt is not
							// shown again for the life of this activity.
							currentDialog.dismiss();
					gpsDialogShown = true;
						}
			});
			currentDialog.show();
		}
	}
	private boolean isGpsEnabled() {
		LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE ) ;
		return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}
	
	/**
	 * Full height is used when isFree is true; otherwise the list wraps its content so views below
	 * it stay visible.
	 */
	private void setListLayoutFullHeight(boolean isFree) {
		if(isFree) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			expandableListView.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			expandableListView.setLayoutParams(params);
		}
	}
	
	public void showHotAroundList() {
		String ssid = WifiUtils.getConnectedSsid(this);
		// cmccManager is dereferenced here before the null check in the argument below, so that
		// check never guards this call.
		NetworkLoginHelper loginHelper = new NetworkLoginHelper(this,
				getParent(), cmccManager.getFrontGroudWlanStateChangeTool());
		loginHelper.checkOnlineState(
				cmccManager != null 
				&& ((CMCCApplication)getApplication()).getCmccManager().getCmccState().getmConnState().isConnected(),
				new NetworkLoginHelper.NetworkCallback() {
					@Override
					public void onOnline() {
						Intent  intent = new Intent(WLANSelectorActivity.this,
								HotAroundListActivity.class);
						// SINGLE_TOP with CLEAR_TOP reuses an existing HotAroundListActivity
						// instead of stacking another copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						WLANSelectorActivity.this.startActivityForResult(intent, 0);
						// Front-ground detection is turned off once the hot-around list opens, and
						// only when online.
						cmccManager.setNeedFrontGroundDetect(false);
					}
					@Override
					public void onOffline() {
					}
					@Override
					public boolean isBlocked() {
						return false;
					}
				},preferenceConfig.judgeRoaming);
		dismissPopup();
	}
	public void updateWifiSwitchIcon(){
		if (wifiManager.isWifiEnabled()) {
			advertImage.setImageResource(R.drawable.toolbar_wifi_switch_opened);	
		}else{
			advertImage.setImageResource(R.drawable.toolbar_wifi_switch_closed);
		}
	}
	
	public void refresh() {
	}
	
}
