package com.chinamobile.cmccwifi.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import java.util.List;

public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {

	private Dialog dialog;
	TelephonyManager telephonyManager;
	private String lastAccount;
	private String dynamicPassword;
	public CMCCManager cmccManager;
	CheckinDialogFragment checkinDialogFragment;
	private ExpandableListView expandableListView;
	private ImageView advertImage;
	private int expandIndex = -1;
	private List<ScanResultListItem> listItems;
	private WifiManager wifiManager;
	private CMCCManager cmccManager2;
	private MScanResultModule pendingModule = null;
	private MScanResultModule lastEnabledScanResult = null;
	private int retryCount = 0;
	private MScanResultModule connectedModule = null;
	private CmccLoginView cmccLoginView = null;
	private CmccWebLoginView cmccWebLoginView = null;
	private CmccAutoLoginView cmccAutoLoginView = null;
	boolean autoConnectEnabled = false;
	private int fullHeight = 0; //全屏高度
	//接收系统短信广播中的密码短信，获取密码并填入
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil2.logInfo("WLANSelectorActivity.smsReceiver", action);
			// SMS_RECEIVED_ACTION
			if (android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) 
			{
				String my_phone_number = cmccManager2.getMperferce().my_phone_number;
				String encrypted_phone_num = cmccManager2.getMperferce().encrypted_phone_num_cmcc;
				// An empty saved account is turned into null so that it never matches the phone
				// number below.
				if(encrypted_phone_num.equals("") )
				{
					encrypted_phone_num = null;
				}
				String encrypted_phone_num_cmccauto = cmccManager2.getMperferce().encrypted_CMCC_AUTO_USERNAME;
				if(encrypted_phone_num_cmccauto.equals("") )
				{
					encrypted_phone_num_cmccauto = null;
				}
				String cmccweb_username=cmccManager2.getMperferce().encrypted_phone_num_cmccweb;
             if("".equals(cmccweb_username)){
            	 cmccweb_username=null;
             }
				
				//只处理当前取密码的信号，且本机号码与该信号的帐号一致
				if( (my_phone_number != null) && (connectedModule!=null) && cmccManager2.getCmccState().getLastObtainPasswrodSsid() != null &&
				   cmccManager2.getCmccState().getLastObtainPasswrodSsid().equals(connectedModule.SSID))
				  {
					  if(( (connectedModule.SSID.equals("CMCC")) && (encrypted_phone_num != null) && (my_phone_number.equals(encrypted_phone_num))  )
							  || 
						 ((connectedModule.SSID.equals("CMCC-AUTO") ) && (encrypted_phone_num_cmccauto != null) && (my_phone_number.equals(encrypted_phone_num_cmccauto))) 
						  ||   ("CMCC-WEB".equals(connectedModule.SSID) && (cmccweb_username != null) && (my_phone_number.equals(cmccweb_username) )))
					  {
						  
					  }
					  else
					  {
						  return;//退出
					  }
					
				  }
				else
					return;//退出

				Bundle bundle = intent.getExtras();
				SmsMessage msg = null;
				if (bundle != null) {
					Object[] pdusObj = (Object[]) bundle.get("pdus");
					//只读取第一条短信
					if ((pdusObj != null ? pdusObj.length : 0) > 0) {
						msg = SmsMessage.createFromPdu((byte[]) pdusObj[0]);
						String senderPhoneNumber = msg.getOriginatingAddress();
						String message = msg.getMessageBody();
						LogUtil2.logInfo(logTag, "Sms from "+senderPhoneNumber);
						// Only messages from this one sender are read for passwords.
						if((senderPhoneNumber != null) &&  senderPhoneNumber.equals("10658029")  && (message != null) )
						{
							int start;
							int end1;
							// 预取CMCC静态密码
                            if (cmccManager2.getCmccState().getLastRetrievePasswordTime() != 0L && (System.currentTimeMillis() - cmccManager2.getCmccState().getLastRetrievePasswordTime() <= 60 * 1000) && message.contains("静态密码"))
							{
								//查找冒号位置
								start = message.indexOf(":");
								end1 = message.indexOf("：");

								// The earlier of the half-width ':' and full-width '：' marks where
								// the password starts; if only one is present it is used, and if
								// neither is, start stays -1 and nothing is taken. For "x：ab12，y"
								// start is 1 and the result is "ab12".
								if(start == -1 || end1 ==-1)
								{
									if(start == -1 )
										start = end1;
									else
										start = start;//是start
								}
								else
								{
									//都有一个是全角 一个是半角
									if(start > end1)
										start = end1;
									else
										start = start;
								}
								
								if(start != -1 && (start+1) <= message.length())
								{
									lastAccount = message.substring(start+1,message.length()).trim();
									if(lastAccount.length() > 0)
									{
										//查找逗号位置
										end1 = lastAccount.indexOf(",");//半角
										int end2 = lastAccount.indexOf("，");// 全角
										
										// The password ends at the earlier of ',' and '，',
										// whichever is present; with neither, the whole text after
										// the colon is kept.
										if( end1 == -1 || end2 == -1 )
										{
											if(end1 == -1 )
												end1 = end2;
											else
												end1 = end1;//是end1 
										}
										else
										{
											//都有一个是全角 一个是半角
											if(end1 > end2)
												end1= end2;
											else
												end1 = end1;
										}
										
										if(end1 != -1 && end1 <= lastAccount.length() )
											lastAccount = lastAccount.substring(0,end1).trim();
									}
								}
								
								// lastAccount keeps its value from an earlier message when this
								// message has no colon, so an old password can be filled in again.
								if(lastAccount != null && lastAccount.length() > 0)
								{
									// The text is filled in through handler.post, so the views are
									// changed on the handler's thread rather than inside the
									// broadcast callback.
									handler.post(new Runnable()
									{
										public void run()
										{
											
											if( connectedModule.SSID.equals("CMCC") && cmccLoginView != null && cmccLoginView.getCurrentMode() == ConstantDefine.modeStaticPassword)
											{
												cmccLoginView.setPassword(lastAccount);
												ToastUtil.showLongTip(WLANSelectorActivity.this,"已成功获取并填写密码");
											}
											else if( connectedModule.SSID.equals("CMCC-AUTO") && cmccAutoLoginView != null)
											{
												cmccAutoLoginView.setPassword(lastAccount);
												ToastUtil.showLongTip(WLANSelectorActivity.this,"已成功获取并填写密码");
											}
											else if("CMCC-WEB".equals( connectedModule.SSID)&&cmccWebLoginView != null&&cmccWebLoginView.getCurrentMode() == ConstantDefine.modeStaticPassword){
												cmccWebLoginView.setPassword(lastAccount);
												ToastUtil.showLongTip(WLANSelectorActivity.this,"已成功获取并填写密码");

											}
	
											// A visible height more than a third below fullHeight
											// is taken to mean the soft keyboard is showing, so it
											// is toggled closed only then.
											if((fullHeight - getVisibleHeight()) > (fullHeight / 3))
											{
												// 键盘弹出了 关闭键盘
												InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
												imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
											}
											
										}
									});
								}
							}
							
							// 预取CMCC动态密码
							if (cmccManager2.getCmccState().getLastDynamicPasswordTime() != 0L && (System.currentTimeMillis() - cmccManager2.getCmccState().getLastDynamicPasswordTime() <= 60 * 1000) && message.contains("动态密码")
								&& ( (connectedModule.SSID.equals("CMCC") && cmccLoginView != null && cmccLoginView.getCurrentMode() == ConstantDefine.modeDynamicPassword)||
									  "CMCC-WEB".equals( connectedModule.SSID)&&cmccWebLoginView != null&&cmccWebLoginView.getCurrentMode() == ConstantDefine.modeDynamicPassword) )
							{
								//查找冒号位置
								start = message.indexOf(":");
								end1 = message.indexOf("：");

								
								if(start == -1 || end1 ==-1)
								{
									if(start == -1 )
										start = end1;
									else
										start = start;//是start
								}
								else
								{
									//都有一个是全角 一个是半角
									if(start > end1)
										start = end1;
									else
										start = start;
								}
								
								if(start != -1 && (start+1) <= message.length())
								{
									dynamicPassword = message.substring(start+1,message.length()).trim();
									if(dynamicPassword.length() > 0)
									{
										//查找逗号位置
										end1 = dynamicPassword.indexOf(",");//半角
										int end2 = dynamicPassword.indexOf("，");// 全角
										
										if( end1 == -1 || end2 == -1 )
										{
											if(end1 == -1 )
												end1 = end2;
											else
												end1 = end1;//是end1 
										}
										else
										{
											//都有一个是全角 一个是半角
											if(end1 > end2)
												end1= end2;
											else
												end1 = end1;
										}
										
										if(end1 != -1 && end1 <= dynamicPassword.length() )
											dynamicPassword = dynamicPassword.substring(0,end1).trim();
									}
								}
								
								// dynamicPassword also keeps any value from an earlier message
								// when this message has no colon.
								if (dynamicPassword != null && dynamicPassword.length() > 0) 
								{
									handler.post(new Runnable() {
										public void run() 
										{
											
											if( "CMCC".equals(connectedModule.SSID) && cmccLoginView != null)
											{
												cmccLoginView.setPassword(dynamicPassword);
												ToastUtil.showLongTip(WLANSelectorActivity.this, "已成功获取并填写动态密码");
											}
											else if(  "CMCC-WEB".equals( connectedModule.SSID)&&cmccWebLoginView != null )
											{
												cmccWebLoginView.setPassword(dynamicPassword);
												ToastUtil.showLongTip(WLANSelectorActivity.this, "已成功获取并填写动态密码");
											}
	
											if((fullHeight - getVisibleHeight()) > (fullHeight / 3))
											{
												// 键盘弹出了 关闭键盘
												InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
												imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
											}
											
										}
									});
								}
							}
						}
					}

				}
			}
		}
	};
	
	private final String logTag = WLANSelectorActivity.class.getSimpleName();
	private final IntentFilter broadcastFilter = new IntentFilter();

	/**
	 * The filter is built in the constructor; each action in it is handled in handleWifiIntent.
	 */
	public WLANSelectorActivity()
	{
		broadcastFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		broadcastFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		broadcastFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		broadcastFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		broadcastFilter.addAction(ConstantDefine.actionLoginFinish);
		broadcastFilter.addAction(ConstantDefine.actionDetectOnline);
		broadcastFilter.addAction(ConstantDefine.actionDetectOffline);
		broadcastFilter.addAction(ConstantDefine.actionDetectOnlineLogin);
		broadcastFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		broadcastFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		broadcastFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// RSSI_CHANGED_ACTION is added a second time here; it was already added at the top of the
		// filter.
		broadcastFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
	}

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			handleWifiIntent(intent);
		}
	};

	/**
	 * Sends each broadcast to its handler by action; most branches end in refreshList.
	 */
	private void handleWifiIntent(Intent intent)
	{
		String action = intent.getAction();
		if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
		{
			//只有下拉界面不展开的情况下才刷新
			if(this.expandIndex != -1)
			{
			}
			else
			{
				//过滤N次广播
				if( cmccManager2.lastUpdateLisviewTime == 0 || ( ( System.currentTimeMillis() - cmccManager2.lastUpdateLisviewTime) > 3*1000 ))
					refreshList();
			}
		}
		else if(WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action))
		{
			LogUtil2.logInfo(logTag,"NETWORK_IDS_CHANGED_ACTION");
		}
		else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) )
		{
			NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			// Only Wi-Fi network-state changes go on to updateConnectionState.
			if( netInfo == null)
			{
				return;
			}
			else if(netInfo.getType()!=ConnectivityManager.TYPE_WIFI)
			{
				return;
			}

			//得到新网络状态类别 总共分为 IDEL CONNECTING CONNECTED DISCONNECTING DISCONNECTED
			LogUtil2.logInfo(logTag,"wifi连接状态改变，更新连接状态。。。。。");
			NetworkInfo.DetailedState detailedState = netInfo.getDetailedState();
			
			CmccWifiUtils.logMessage("NETWORK_STATE_CHANGED_ACTION updateConnectionState DetailedState="+detailedState);
			
			updateConnectionState(detailedState);
		}
		else if(ConstantDefine.actionLoginFinish.equals(action) || ConstantDefine.actionDetectOffline.equals(action))
		{
			this.refreshList();
		}
		else if( ConstantDefine.actionDetectOnline.equals(action) ||
				 ConstantDefine.actionDetectOnlineLogin.equals(action))
		{
			// Setting the per-login result to 0 clears it before the list is redrawn for the
			// online state.
			cmccManager2.getCmccState().setPerLoginResult(0);
			refreshList();
		}
		//处理WiFi开关按钮打开关闭
		else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
		{
			LogUtil2.logInfo(logTag, "WIFI_STATE_CHANGED_ACTION state=" + wifiManager.getWifiState());

			//关闭时
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
			{
				advertImage.setImageResource(R.drawable.toolbar_wifi_switch_closed);
				if(expandableListView != null && this.expandIndex != -1)
				{
					expandableListView.collapseGroup(expandIndex);
				}
				expandIndex = -1;
	   			cmccManager2.resetNeedToExpandSSID();
				refreshList();
			}
			//打开时
			else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
			{
				advertImage.setImageResource(R.drawable.toolbar_wifi_switch_opened);

				// After Wi-Fi is turned on, an open group is collapsed only while no scan items
				// exist yet.
				if (( listItems == null || listItems.size() == 0) && (expandableListView != null && this.expandIndex != -1))
				{
					expandableListView.collapseGroup(expandIndex);
					expandIndex = -1;
					cmccManager2.resetNeedToExpandSSID();
					refreshList();
				}
			}
		}
		else if ( Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action))
		{
			this.refreshList();
		}
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			//在线且已连上wifi时，若连接的是未认证的EAP方式CMCC信号，则通知状态变化
			if(cmccManager.getCmccState().getRunState() == ConstantDefine.stateOnline && infoWifi != null && infoWifi.isConnected())
			{
	   			String ssid = WifiUtils.stripQuotes(wifiManager.getConnectionInfo().getSSID());

				ScanResult connScanResult = WifiUtils.getConnectionScanResult(this);

				if(connScanResult !=  null && "CMCC".equals(ssid) && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(connScanResult.capabilities)) && !cmccManager.getCmccState().getmConnState().isConnected(this , "CMCC"))
				{
	   			cmccManager2.getFrontGroudWlanStateChangeTool().onWlanStateChanged(ssid, 0L, 0L);
	   			
    			Intent i = new Intent(ConstantDefine.actionDetectOnline);
    			sendBroadcast(i);
    			
    			refreshCheckinState();
				}
			}

			// This is true whenever mobile info is present and Wi-Fi is not connected, and also
			// whenever mobile is connected.
			if(info3g != null && info3g.isConnected() || info3g != null && !info3g.isConnected() && (infoWifi == null || ( infoWifi != null && !infoWifi.isConnected() ) ) )
			{
				this.refreshList();
				
				refreshCheckinState();
			}
		}
		else if(WifiManager.RSSI_CHANGED_ACTION.equals(action))
		{
			this.refreshList();
		}
	}

}
