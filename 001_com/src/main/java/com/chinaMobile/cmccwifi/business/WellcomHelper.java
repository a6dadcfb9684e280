/*
 * Runs the welcome page's startup Wi-Fi check. It decides whether Wi-Fi can be used, waits for
 * Wi-Fi to come on and a scan to finish, then either ends the check, starts a pre-login, or
 * reconnects to the SSID used last time. All the Wi-Fi work is posted to one Handler that runs on
 * a private looper thread. wellcomPageNetWrokCheck starts that thread once and waits on a
 * ConditionVariable before posting anything to it. Progress is kept in
 * current_wellcome_check_state and is_state_wellcomcheck_finish, sent as message codes to a UI
 * Handler registered through checkPriorAndLoginAuto, and copied into CMCCManager when the check
 * finishes.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.chinamobile.cmccwifi.receiver.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.callback.ClickListener;
import com.chinamobile.cmccwifi.callback.DialogActionListener;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.callback.IntListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

public class WellcomHelper {
	/*欢迎页网络检测处理
	 * 
	 */
	private final String tag="WellcomHelper";
	/**
	 * Codes handled by mHandler's switch. The scan timeout uses the literal 25 instead of a named
	 * code, and every place that arms, cancels or handles it must use the same number.
	 */
	private final int msg_priorchek=1,msg_connectcmcc=2,msg_perlogin=4,msg_scanwifi=5
	,msg_remove_enablelisten=6,msg_remove_scanlisten=7,msg_connectcmcc_timeout=8;
	/**
	 * Set by priorCheck and cleared at the start of each wellcomPageNetWrokCheck. The enable and
	 * scan listeners check it so the prior check is not posted a second time in one run.
	 */
	private boolean isDoPriorAndLoginCheck=false;
	/**
	 * Stays -1 until some path assigns a state code. checkPriorAndLoginAuto and
	 * getWellcomCurrentState return it as it stands.
	 */
	private int current_wellcome_check_state=-1;
	private boolean is_state_wellcomcheck_finish=false;
	private CMCCApplication ctx;
	private CMCCManager mManager;
	

	/**
	 * Created lazily and opened by the worker thread once mHandler exists. quitLooperAndStopThread
	 * sets it to null, so a later check creates a new one.
	 */
	private ConditionVariable priorAndLoginCheckThreadSyncCond=null;
	private String connectedSSID=null;
	/**
	 * Copied from the preferences at the start of each check. priorCheck and the msg_connectcmcc
	 * case both read these values.
	 */
	private String lastConnSsid="",lastConnSsidSecurity="";
	private Looper priorAndLoginLooper=null;
	/**
	 * mHandler is bound to the worker looper. muiHandler is set only by checkPriorAndLoginAuto and
	 * is cleared at the start of each check and at teardown, so UI sends are always null-guarded.
	 */
	private Handler mHandler,muiHandler;
	private Thread priorAndLoginCheckThread=null;
	private ClickListener wifienable_callback;
	private DialogActionListener wifiScan_callback;
	private WifiManager mWifiManager;
	private DetectorWifiReceiver mDetectorWifiReceiver;
	
	public WellcomHelper(CMCCApplication ctx,CMCCManager pManager,LoginHelper loginHelper){
		mManager=pManager;
		mDetectorWifiReceiver= mManager.getmDetectorWifiReceiver();
		this.ctx=ctx;
		mWifiManager=(WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi enable listener. onClick is the enabled event and onLongClick is the failed event.
		// It is registered only after the worker thread exists, so mHandler is set by the time it
		// fires.
		wifienable_callback =new ClickListener() {
			
			@Override
			public void onClick() {
				Utils.writeLog("收到打开wifi时间"+System.currentTimeMillis());
				RunLogCat.i(tag, "wifienable_callback time="+System.currentTimeMillis());
				
				
				// With no scan results yet, the UI gets state 2 and the timeout is armed.
				// Otherwise the prior check runs at once, because results are already there.
				if(mWifiManager.getScanResults()==null || mWifiManager.getScanResults().size()==0){
					current_wellcome_check_state=2;
					if(muiHandler!=null)
						muiHandler.sendEmptyMessage(current_wellcome_check_state);
					// 等待三十秒，仍未收到扫描结果则按扫描超时处理
					mHandler.sendEmptyMessageDelayed(25, 30*1000);
				}else{
					//未进行过检测时，先进行优选处理
					if(!isDoPriorAndLoginCheck)
						mHandler.sendEmptyMessage(msg_priorchek);
				}
				// Both the success and the failure path unregister this listener through the
				// worker, so one enable event ends its registration.
				mHandler.sendEmptyMessage(msg_remove_enablelisten);
			}
			
			@Override
			public void onLongClick() {
				Utils.writeLog("WellcomHelper 收到打开wifi失败消息");
				RunLogCat.i(tag, "wifienable_callback onWLANEnableFailed");
				// wifi打开失败，移除打开wifi监听
				
				mHandler.sendEmptyMessage(msg_remove_enablelisten);
			}
		};
		
		
		// Scan listener. onConfirm cancels the scan timeout, sends code 15 to the UI and starts
		// the prior check unless it has already run.
		wifiScan_callback=new DialogActionListener() {
			
			@Override
			public void onConfirm() {
				RunLogCat.i(tag, "priorAndLoginChec_wifiScan_callback onScanFinish" );
				Utils.writeLog("收到系统扫描完成时间"+System.currentTimeMillis());
				
				mHandler.removeMessages(25);
				
				if(muiHandler!=null)
					muiHandler.sendEmptyMessage(15);
				if(!isDoPriorAndLoginCheck)
					mHandler.sendEmptyMessage(msg_priorchek);
				mHandler.sendEmptyMessage(msg_remove_scanlisten);
			}

			@Override
			public void onCancel() {
				// A failed scan also cancels the timeout. It ends the check with state 4, as the
				// timeout itself does.
				mHandler.removeMessages(25);
				current_wellcome_check_state=4;
				is_state_wellcomcheck_finish=true;
				if(muiHandler!=null)
					muiHandler.sendEmptyMessage(current_wellcome_check_state);
				mHandler.sendEmptyMessage(msg_remove_scanlisten);
				
				mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
			}
		};
		
	}
	/**
	 * Entry point for each welcome check. It resets the per-run fields and makes sure the worker
	 * thread and mHandler exist before any message is posted to it.
	 */
	public void wellcomPageNetWrokCheck(){
		
		RunLogCat.i(tag, "wellcomPageNetWrokCheck");
		muiHandler=null;
		isDoPriorAndLoginCheck=false;
		connectedSSID=null;
		lastConnSsid=mManager.getMperferce().last_connected_wifi;
		lastConnSsidSecurity=mManager.getMperferce().last_connected_wifi_security;
		RunLogCat.i(tag, "lastConnSsid="+lastConnSsid);
		Utils.writeLog("WellcomHelper lastConnSsid="+lastConnSsid);
		this.mManager.setNeedToExpandSSID(null);
		
		
		// The thread and condition are created only while the fields are null. After
		// quitLooperAndStopThread nulls them, the next call starts a new looper thread.
		if(priorAndLoginCheckThreadSyncCond==null)
			priorAndLoginCheckThreadSyncCond=new ConditionVariable();
		//只创建一次，多次开关wifi mhandler也只有一个
		if(priorAndLoginCheckThread==null){
			priorAndLoginCheckThread=new PriorLoginThread();
			priorAndLoginCheckThread.start();
			synchronized (priorAndLoginCheckThreadSyncCond) {
				try{
					RunLogCat.d(tag, "priorAndLoginCheckThread thread.start ok   time="+System.currentTimeMillis());
					// 等待子线程创建好mHandler
					priorAndLoginCheckThreadSyncCond.block();
				}catch(Exception e){
					
				}
			}
		}
		
		//飞行模式且飞行模式下不可使用wifi
		int flight=android.provider.Settings.System.getInt(this.ctx.getContentResolver(),   
                android.provider.Settings.System.AIRPLANE_MODE_ON, 0);
        // Airplane mode with Wi-Fi not allowed in that mode ends the check at once with state 0.
        // No message is posted to the worker.
        if(flight==1&&!CMCCManager.is_wifiUseable_onAirplane){
        	current_wellcome_check_state=0;
        	is_state_wellcomcheck_finish=true;
        	if(muiHandler!=null)
        		muiHandler.sendEmptyMessage(current_wellcome_check_state);
        	mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
        }else{
			
			// This local variable shadows the field of the same name and gives the same system
			// service.
			WifiManager mWifiManager=(WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			boolean iswifiEnable=mWifiManager.isWifiEnabled();
			RunLogCat.i(tag, "iswifiEnable="+iswifiEnable);
			// Wi-Fi is off. Both listeners are registered and the check continues from their
			// callbacks, not from this method.
			if(!iswifiEnable){
				// 等待wifi打开和扫描结果，在监听中继续处理
				mDetectorWifiReceiver.addWifiStateListener(wifienable_callback);
				mDetectorWifiReceiver.addScanListener(wifiScan_callback);
				RunLogCat.i(tag, "setWifiEnabled time="+System.currentTimeMillis());
				current_wellcome_check_state=1;
				if(muiHandler!=null)
					muiHandler.sendEmptyMessage(current_wellcome_check_state);
			}else{
				// 进行优选
				mHandler.sendEmptyMessage(msg_priorchek);
			}
			
		}
		
		
		
		
	}
	
	/**
	 * Runs on the worker through msg_priorchek. Each branch ends the check with a state code,
	 * posts pre-login or reconnect work, or (state 10) leaves the finish flag unset.
	 */
	public void priorCheck(){
		RunLogCat.i(tag, "priorCheck()");
		isDoPriorAndLoginCheck=true;
		Utils.writeLog("WellcomHelper priorCheck() lastConnSsid="+lastConnSsid);
		// A last SSID outside the set of the empty string and the four fixed SSIDs ends the check
		// without a state change or UI message. For example, "HomeNet" finishes here.
		if(!("".equals(lastConnSsid)||"CMCC".equals(lastConnSsid)||"CMCC-EDU".equals(lastConnSsid)||"CMCC-AUTO".equals(lastConnSsid)||Constant.CMCC_FREE.equals(lastConnSsid))){
			//不需要优选直接进入正常流程
				
			
			isDoPriorAndLoginCheck=true;
			is_state_wellcomcheck_finish=true;
			mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
			
		}else{
			
				connectedSSID = WLANUtils.getConnectedAP(this.ctx);
				// Connected to a network outside CMCC, CMCC-EDU, CMCC-AUTO and the free SSID: the
				// check ends with state 14, and the SSID is passed in msg.obj.
				if(connectedSSID!=null&&(!connectedSSID.equals("CMCC"))&&(!connectedSSID.equals("CMCC-EDU")&&(!connectedSSID.equals(Constant.CMCC_FREE)))&&!connectedSSID.equals("CMCC-AUTO")){
					//当前正有wifi连接
					RunLogCat.i(tag, "有wifi连接，非cmcc,非edu 则不优选附着");
						
							current_wellcome_check_state = 14;
							is_state_wellcomcheck_finish = true;
							if (muiHandler != null) {
								Message msg = muiHandler.obtainMessage();
								msg.what = current_wellcome_check_state;
								msg.obj = connectedSSID;
								muiHandler.sendMessage(msg);
							}
							mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
							
					
					
				}else{
					//只处理cmcc，edu,free优选
					ScanResult scanResult = WLANUtils.getAfterConnectedResult(this.ctx);
			    	boolean isOpenProtoal = WLANUtils.isOpenProtocal(scanResult);
			    	// A pre-login is posted only when all of these hold: connected to the open
			    	// plain SSID, no pre-login result yet (-1), and auto-login off. The branches
			    	// below still run in the same call.
			    	if(connectedSSID!=null&&connectedSSID.equals("CMCC")&&isOpenProtoal&&this.mManager.getCmccState().getPerLoginResult()==-1&&!mManager.getMperferce().auto_login_cmcc ){
			    		
			    		// 未配置自动登录时提前预登陆
			    		mHandler.sendEmptyMessage(msg_perlogin);
			    	}
			        	// The connected SSID must equal the last one and be either the open plain
			        	// SSID or the -EDU SSID. Only then does the roaming check run.
			        	if(connectedSSID!=null&&((connectedSSID.equals("CMCC")&&isOpenProtoal)||connectedSSID.equals("CMCC-EDU"))&&connectedSSID.equals(lastConnSsid)){
							TelephonyManager mTelephonyManager=(TelephonyManager) this.ctx.getSystemService(Context.TELEPHONY_SERVICE);
							int checkRoaming=Utils.checkRoamingByNetworkOperator(mTelephonyManager);
							if(checkRoaming==1){
								mManager.getCmccState().setRoaming(true);
								current_wellcome_check_state=15;
								mManager.setNeedToExpandSSID(lastConnSsid);
								is_state_wellcomcheck_finish=true;
								if(muiHandler!=null)
									muiHandler.sendEmptyMessage(current_wellcome_check_state);
								mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
							}else{
								mManager.getCmccState().setRoaming(false);
					        	//已经连接上cmcc open或cmccedu且配置了自动登录，直接进行自动登陆
								if(connectedSSID.equals("CMCC")&&isOpenProtoal&&mManager.getMperferce().auto_login_cmcc&&mManager.getMperferce().encrypted_phone_num_cmcc.length()!=0&&mManager.getMperferce().encrypted_password_cmcc.length()!=0||
										(connectedSSID.equals("CMCC-EDU")&&mManager.getMperferce().auto_login_cmccedu&&mManager.getMperferce().encrypted_phone_num_cmccedu.length()!=0&&mManager.getMperferce().encrypted_password_cmccedu.length()!=0)){
									RunLogCat.i(tag, "自动登陆 ，进入自动登陆流程"+connectedSSID);
									current_wellcome_check_state=10;
									if(muiHandler!=null)
										muiHandler.sendEmptyMessage(current_wellcome_check_state);
									
								}else{
									RunLogCat.i(tag, "优选为 非自动登录"+lastConnSsid);
						        	
									current_wellcome_check_state=15;
									this.mManager.setNeedToExpandSSID(lastConnSsid);
									is_state_wellcomcheck_finish=true;
									if(muiHandler!=null)
										muiHandler.sendEmptyMessage(current_wellcome_check_state);
									mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
								}
							}
						}else if(connectedSSID!=null&&(connectedSSID.equals("CMCC-AUTO")||(connectedSSID.equals("CMCC")&&!isOpenProtoal))){
							//cmcc-auto或eap方式的cmcc，不进行自动登陆，直接结束欢迎页检测
							
				        	current_wellcome_check_state=15;
				        	is_state_wellcomcheck_finish=true;
							if(muiHandler!=null)
								muiHandler.sendEmptyMessage(current_wellcome_check_state);
							mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
						}else if(connectedSSID!=null&&connectedSSID.equals(Constant.CMCC_FREE)){
							current_wellcome_check_state=15;
							is_state_wellcomcheck_finish=true;
							if(muiHandler!=null)
								muiHandler.sendEmptyMessage(current_wellcome_check_state);
							if(("").equals(mManager.getMperferce().encrypted_free_phone_num))
								this.mManager.setNeedToExpandSSID(connectedSSID);
							mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
						}else{
							WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
							// Checks whether the last SSID appears in the current scan results.
							boolean isFoundpriorConnSsid = WLANUtils.isAPFoundSSID(wifiManager.getScanResults(), lastConnSsid);
							// With no connection and the last SSID not in the scan, there is
							// nothing to reconnect to, so the state is 15.
							if (connectedSSID== null&&!isFoundpriorConnSsid) {
								
								current_wellcome_check_state=15;
					        	
					        	is_state_wellcomcheck_finish=true;
								if(muiHandler!=null)
									muiHandler.sendEmptyMessage(current_wellcome_check_state);
								
								mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
								//无wifi连接，且没扫描到上次连接的ssid，不进行优选
							} else if (connectedSSID == null && ("CMCC".equals(lastConnSsid)||"CMCC-EDU".equals(lastConnSsid)||"CMCC-AUTO".equals(lastConnSsid)||Constant.CMCC_FREE.equals(lastConnSsid))) {
								RunLogCat.i(tag, "无wifi连接,cmcc或者edu优选，则进行优选附着");
								if (mHandler != null)// 不应该为null
									mHandler.sendEmptyMessage(msg_connectcmcc);
							} else {
								RunLogCat.i(tag, "无wifi连接,cmcc不优选，欢迎页检测结束");
								
								current_wellcome_check_state=15;
					        	
								is_state_wellcomcheck_finish=true;
								if(muiHandler!=null)
									muiHandler.sendEmptyMessage(current_wellcome_check_state);
								mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
							}
						}
				}
			}
		}
	
	/**
	 * Sends the current state first and only then registers the handler. A UI that registers late
	 * sees just the latest state, and all later transitions go to it. It returns -1 if no state
	 * has been set.
	 */
	public int checkPriorAndLoginAuto(Handler uiHander){
		uiHander.sendEmptyMessage(current_wellcome_check_state);
		muiHandler=uiHander;
		return  current_wellcome_check_state;
	}
	
	/**
	 * Prepares a looper, creates mHandler on it, opens the condition the starter waits on, then
	 * loops until quitLooperAndStopThread quits it.
	 */
	private class PriorLoginThread extends Thread{
		@Override
		public void run() {
			RunLogCat.i(tag,"priorAndLoginCheckThread thread start run ...  time="+System.currentTimeMillis());
			Looper.prepare();
			priorAndLoginLooper=Looper.myLooper();
			// Created after Looper.prepare, so this handler runs every case one at a time on this
			// thread.
			mHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case msg_priorchek:
						priorCheck();
						break;
					// Reconnect to the last SSID. The UI gets code 15 before any connect attempt.
					case msg_connectcmcc:{
						//进入优选状态
				    	
						if (muiHandler != null)
							muiHandler.sendEmptyMessage(15);
						
						
						// cmcc-auto和eap方式的cmcc需要先有配置才能连接
						if(lastConnSsid.equals("CMCC-AUTO")||(lastConnSsid.equals("CMCC")&&lastConnSsidSecurity.equals("EAP"))){
							WifiManager wifiManager=(WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
							WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(wifiManager, lastConnSsid, "EAP");
							boolean isAutoConfig;
							if(config!=null){
								isAutoConfig=true;
							}else{
								isAutoConfig = false;
							}
							
							String username,password;
							if (lastConnSsid.equals("CMCC-AUTO")) {
								username = mManager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
								//避免密文为null的问题
								password = mManager.getMperferce().encrypted_CMCC_AUTO_PASS == null ? "" : mManager.getMperferce().encrypted_CMCC_AUTO_PASS;
							} else {
								username = mManager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
								//避免密文为null的问题
								password = mManager.getMperferce().encrypted_CMCC_PEAP_PASS == null ? "" : mManager.getMperferce().encrypted_CMCC_PEAP_PASS;
							}
							 // A null password becomes "", but the username is used as it is and
							 // must be non-null. The new configuration gets a priority one above
							 // the current maximum, so a maximum of 7 gives 8.
							 if (!isAutoConfig && username.length() > 0 && password.length() > 0) {
								 config = WLANUtils.createPeapConfig(lastConnSsid, username, password);
								 int max = WLANUtils.getMaxPriority(wifiManager,null);
								 config.priority = max + 1;
								wifiManager.addNetwork(config);
					        	wifiManager.saveConfiguration();
								isAutoConfig = true;
							}
							 
							 
							 // No configuration and no credentials means break without setting the
							 // finish flag, so the state stays as it was.
							 if (!isAutoConfig) {
									RunLogCat.i(tag,"上次连接的是CMCC-AUTO 或者cmcc eap，没有找到配置，启动时不自动连接");
									break;
							}
						}
						
						// The result is handled three ways below: 1, 2, or any other value.
						int connectState=WLANUtils.connect(ctx, lastConnSsid, lastConnSsidSecurity);
						RunLogCat.i(tag,"WLANUtils.connect "+lastConnSsid);
						
						// Every SSID except the free one sets the welcome expand hint. The free
						// SSID sets it only when no free phone number is stored.
						if(Constant.CMCC_FREE.equals(lastConnSsid)&&("").equals(mManager.getMperferce().encrypted_free_phone_num)){
							mManager.setWellcomeNeedToExpandSSID(lastConnSsid);
						}else if(!Constant.CMCC_FREE.equals(lastConnSsid))
							mManager.setWellcomeNeedToExpandSSID(lastConnSsid);
						
						// Unlike priorCheck, the open test here uses the stored security string
						// "Open" and not the scan result.
						if(connectState==1){
							//已经连接上cmcc open或cmccedu且配置了自动登录，直接进行自动登陆
							if((lastConnSsid.equals("CMCC")&&"Open".equals(lastConnSsidSecurity)&&mManager.getMperferce().auto_login_cmcc&&mManager.getMperferce().encrypted_phone_num_cmcc.length()!=0&&mManager.getMperferce().encrypted_password_cmcc.length()!=0)||
									(lastConnSsid.equals("CMCC-EDU")&&mManager.getMperferce().auto_login_cmccedu&&mManager.getMperferce().encrypted_phone_num_cmccedu.length()!=0&&mManager.getMperferce().encrypted_password_cmccedu.length()!=0)){
								RunLogCat.i(tag,"cmcc open,edu 优选，cmcc open,edu已连接上  且自动登录，，，则进行登陆");
								current_wellcome_check_state=10;
								if(muiHandler!=null)
									muiHandler.sendEmptyMessage(current_wellcome_check_state);
								
							}else{
								if(lastConnSsid.equals("CMCC")||lastConnSsid.equals("CMCC-EDU")){
									current_wellcome_check_state=15;
									mManager.setNeedToExpandSSID(lastConnSsid);
									is_state_wellcomcheck_finish=true;
									if(muiHandler!=null)
										muiHandler.sendEmptyMessage(current_wellcome_check_state);
									mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
								}else if("CMCC-AUTO".equals(lastConnSsid)){
									current_wellcome_check_state=16;
									RunLogCat.i(tag,"auto已连接上，优选cmcc-auto");
									
						        	is_state_wellcomcheck_finish=true;
									if(muiHandler!=null)
										muiHandler.sendEmptyMessage(current_wellcome_check_state);
									mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
								}else{
									current_wellcome_check_state=15;
									if(muiHandler!=null)
										muiHandler.sendEmptyMessage(current_wellcome_check_state);
									
						        	is_state_wellcomcheck_finish=true;
									mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
								}
							}
						} else if (2 == connectState){
							RunLogCat.i(tag,"开始连接");
				    		
							mHandler.sendEmptyMessageDelayed(msg_connectcmcc_timeout, 30*1000);
						} else{
							RunLogCat.i(tag,"未连接，连接失败");
							current_wellcome_check_state=18;
							if(muiHandler!=null)
				    			muiHandler.sendEmptyMessage(current_wellcome_check_state);
							is_state_wellcomcheck_finish=true;
							mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
						}
					}
						break;
					case msg_remove_enablelisten:
						RunLogCat.i(tag,"remove wifienable_callback");
						mDetectorWifiReceiver.removeWifiStateListener(wifienable_callback);
						break;
					case msg_remove_scanlisten:
						mDetectorWifiReceiver.removeScanListener(wifiScan_callback);
						break;
					case msg_connectcmcc_timeout:{
						is_state_wellcomcheck_finish=true;
						mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
					}
						break;
					// Pre-login runs on a new thread. Its callback marks roaming for result 3,
					// clears the expand hint for result 0, stores the result, updates the AIDL
					// state and broadcasts ACTION_PRELOGIN_FINISH.
					case msg_perlogin:{
						{
							if(connectedSSID!=null&&connectedSSID.equals("CMCC")){
								new Thread(new PerLoginThread(new IntListener() {
									
									@Override
									public void onInt(int perloginResult) {
										
										RunLogCat.i(tag, "预登陆结果 "+perloginResult);
										Utils.writeLog("预登陆结果 "+perloginResult);
										
										if(perloginResult==3){
											mManager.getCmccState().setRoaming(true);
										}else{
											mManager.getCmccState().setRoaming(false);
										}
										
										if(perloginResult==0){
											mManager.resetNeedToExpandSSID();
										}
										mManager.getFrontGroudWlanStateChangeTool().getCmccState().setPerLoginResult(perloginResult);
										mManager.updateCmccStateForAidl();
										ctx.turnDataToBackgroud(false);
										
										Intent intentfinish =new Intent(ConstantDefine.ACTION_PRELOGIN_FINISH);
										ctx.sendBroadcast(intentfinish);
									}
								},mManager.getMperferce().judgeRoaming,mManager.getFrontGroudWlanStateChangeTool())).start();
						    	}
							} 
					}
						break;
					// Asks the system for a scan. Results come back through the scan listener if
					// it is registered.
					case msg_scanwifi:{
						WifiManager mWifiManager=(WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
				    		mWifiManager.startScan();
					}
						break;
					// This case already runs on the worker, so the scan listener is removed
					// directly and not through msg_remove_scanlisten.
					case 25:{
						// wifi扫描超时
						current_wellcome_check_state=4;
						is_state_wellcomcheck_finish=true;
						if(muiHandler!=null)
							muiHandler.sendEmptyMessage(current_wellcome_check_state);
						mDetectorWifiReceiver.removeScanListener(wifiScan_callback);
						
						mManager.setIsWellcomCheckFinish(is_state_wellcomcheck_finish);
						
					}
						break;
					default:
						break;
					}
				}
			};
			synchronized (priorAndLoginCheckThreadSyncCond) {
				RunLogCat.e(tag,"priorAndLoginCheckThreadSyncCond thread notify ...");
				priorAndLoginCheckThreadSyncCond.open();
				RunLogCat.e(tag,"priorAndLoginCheckThreadSyncCond thread notify ok");
			}
			Looper.loop();
		}
	}
	
	public boolean isWellcomCheckFinish(){
		return is_state_wellcomcheck_finish;
	}
	
	/**
	 * Changes only the local flag. Unlike the internal paths, it does not update CMCCManager.
	 */
	public void setIsWellcomCheckFinish(boolean isWellcomCheckFinish){
		is_state_wellcomcheck_finish=isWellcomCheckFinish;
	}
	
	/**
	 * Acts only if a looper exists. It unregisters both listeners and quits the looper, which
	 * drops messages still queued. It then nulls the handler and thread so the next check builds
	 * them again, and marks the check finished locally only.
	 */
	public void quitLooperAndStopThread(){
		RunLogCat.i(tag, "结束欢迎线程");
		try {
			if(priorAndLoginLooper!=null){
				RunLogCat.i(tag, "释放欢迎线程资源");
				mDetectorWifiReceiver.removeWifiStateListener(wifienable_callback);
				mDetectorWifiReceiver.removeScanListener(wifiScan_callback);
				priorAndLoginLooper.quit();
				mHandler=null;
				muiHandler=null;
				priorAndLoginCheckThread=null;
				
				priorAndLoginCheckThreadSyncCond=null;
				
				is_state_wellcomcheck_finish=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Forces state 15 and the finished flag, then tears down the worker thread.
	 */
	public void doNotthingToWellcome(){
		current_wellcome_check_state=15;
		is_state_wellcomcheck_finish=true;
		quitLooperAndStopThread();
	}
	
	/**
	 * Returns the last state code, or -1 before any check has set one.
	 */
	public int getWellcomCurrentState(){
		return current_wellcome_check_state;
	}
}
