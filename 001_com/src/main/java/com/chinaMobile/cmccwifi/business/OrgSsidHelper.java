/*
 * Finds scanned Wi-Fi networks that have records in the content provider and caches them in maps
 * held by the CMCCManager, together with their status for the current province. A
 * BroadcastReceiver is active between registerScanReceiver and unregisterScanReceiver. It turns
 * scan-result, database-ready and province-change broadcasts into scanAndCacheSsids runs on new
 * background threads. Each run looks up only SSIDs that are not cached yet. A province change
 * empties the status cache so that statuses are loaded again for the new province.
 */
package com.chinamobile.cmccwifi.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索政企wifi，并缓存其ssid信息与status信息。
 *
 */
public class OrgSsidHelper {

	private Context context;
	private WifiManager wifiManager;
	private CMCCManager cmccManager;
	private BroadcastReceiver scanReceiver;
	
	private final String tag = OrgSsidHelper.class.getSimpleName();
	private long lastScanTime=0;//上次扫描时间
	/**
	 * Set to true by the database-ready broadcast and never reset by this class. It is static, so
	 * all instances share it.
	 */
	public static boolean orgSsidInitialized=false;//企业wifi数据库是否初始化完成，收到初始化完成的广播后为true。
	
	public OrgSsidHelper(Context context, CMCCManager cmccManager){
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.cmccManager=cmccManager;
		
		scanReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				handleWifiEvent(intent);
			}
		};
	}
	
	/**
	 * 扫描wifi，缓存不存在的政企wifi，缓存不存在的政企wifi状态
	 */
	public void scanAndCacheSsids(){
		
		// Works from the last scan results the WifiManager holds and does not start a new scan.
		if(cmccManager==null||!wifiManager.isWifiEnabled()||context==null)
			return;
		
		List<ScanResult> scanResults = wifiManager.getScanResults();
		if(cmccManager == null||scanResults == null || scanResults.size()<=0)
			return;
		
		List<String> ssids = new ArrayList<String>();
		List<SSIDInfoModule> orgSsids = null;
		boolean dataUpdated = false;
		
		for(int i=0; i<scanResults.size(); i++){
			
			String ssidString = scanResults.get(i).SSID;
			// Skips null SSIDs, CMCC, CMCC-AUTO, CMCC-EDU, the free SSID and names already cached.
			// A name seen twice in one scan is added twice to the lookup list.
			if(ssidString!=null&&!"CMCC".equals(ssidString)&&!"CMCC-AUTO".equals(ssidString)&&!"CMCC-EDU".equals(ssidString)
					&&!Constant.freeSsid.equals(ssidString)&&!cmccManager.getOrgSsidCache().containsKey(ssidString)/*没有包含键名*/){//不缓存普通定制商的ssid
				ssids.add(ssidString);//命中一条
			}
		}
		//扫描到的非常规运营商的名字要大于0
		if(ssids.size()>0){
			//查询是否存在非常规运营商数据
			orgSsids = CMCCProviderHelper.searchSsidsByNames(context.getContentResolver(), ssids);
			if(orgSsids != null&&orgSsids.size()>0){
				for(int i=0; i<orgSsids.size(); i++){
					SSIDInfoModule temp = orgSsids.get(i);
					// Entries are keyed by the record's SSID, so a later record with the same name
					// overwrites an earlier one.
					cmccManager.getOrgSsidCache().put(temp.getSsid(), temp);
				}
				dataUpdated = true;
			}
		}
		
		//当前省份不为空时，查询未缓存状态的ssid
		if(!"".equals(cmccManager.getMperferce().lastReconiseProvince)){
			ssids = null;
			// Gathers every cached SSID that has no status yet, including those cached on earlier
			// runs, for example after a province change cleared the status cache.
			for(String ssid:cmccManager.getOrgSsidCache().keySet()){
				if(!cmccManager.getOrgStateCache().containsKey(ssid)){
					if(ssids==null)
						ssids = new ArrayList<String>();
					ssids.add(ssid);
				}
			}
			
			if(ssids!=null && ssids.size()>0){
				List<GovBusinessStatusModule> orgStates = CMCCProviderHelper.queryGovBusinessStatusBySsid(context.getContentResolver(), 
						ssids, cmccManager.getMperferce().lastReconiseProvince);
				if(orgStates != null && orgStates.size() > 0){
					for(int i=0; i<orgStates.size(); i++){
						GovBusinessStatusModule temp = orgStates.get(i);
						cmccManager.getOrgStateCache().put(temp.getSsid(), temp);
					}
				}
			}
		}
		
		// The broadcast is sent only when new SSID records were cached, not when only statuses
		// were added.
		if(dataUpdated){ //如果ssid数据有更新，发送广播
			Intent intent = new Intent();
	        intent.setAction(ConstantDefine.actionLoginFinish);  
			context.sendBroadcast(intent);
		}
	}

	 private void handleWifiEvent(Intent intent){
        if(cmccManager == null||!wifiManager.isWifiEnabled()){
           return;
        }
        String action =intent.getAction();
        boolean isNeedRescan = "android.net.wifi.SCAN_RESULTS".equals(action);
        if(isNeedRescan||ConstantDefine.actionIniorgUpdate.equals(action)){
        	if(ConstantDefine.actionIniorgUpdate.equals(action)){//企业wifi数据库初始化成功后
        		CmccWifiUtils.logMessage("初始化orgssid数据库完成 from OrgSSIDHelper");
        		LogUtil2.logInfo("OrgSSIDHelper", "初始化orgssid数据库完成 from OrgSSIDHelper");
        		orgSsidInitialized=true;
        	}
        	// A scan runs if none has finished yet or the last one finished more than 3000 ms ago.
        	// lastScanTime is written after scanAndCacheSsids returns, so the gap is measured from
        	// the end of the previous scan.
        	if(lastScanTime==0||(System.currentTimeMillis() - lastScanTime ) > 3000){ //强制3秒不要扫描两次
    			new Thread(new Runnable() {					
    				@Override
    				public void run() {
    					scanAndCacheSsids(); 
    					lastScanTime=System.currentTimeMillis();
    				}
    			}).start();
    		}
        }else if(ConstantDefine.actionProvinceUpdate.equals(action)){
        	// A province change clears the statuses and rescans at once, skipping the 3-second
        	// check, so statuses are fetched again for the new province.
        	cmccManager.getOrgStateCache().clear();//缓存清空
        	new Thread(new Runnable() {					
				@Override
				public void run() {
					scanAndCacheSsids();
				}
			}).start();
        }
	}
	
	public void registerScanReceiver(){
		IntentFilter fliter = new IntentFilter();
		fliter.addAction("android.net.wifi.SCAN_RESULTS");
		fliter.addAction(ConstantDefine.actionProvinceUpdate);
		fliter.addAction(ConstantDefine.actionIniorgUpdate);
		try {
			// Unregisters first so that calling register twice does not leave the receiver
			// registered twice. The exception thrown when it was not registered is ignored.
			context.unregisterReceiver(scanReceiver);
		} catch (Exception e) {
		}
		context.registerReceiver(scanReceiver, fliter);
	}
	
	public void unregisterScanReceiver(){
		LogUtil2.logInfo(tag, "onDestroy");
		try {
			if (null != context) {
				context.unregisterReceiver(scanReceiver);
			} 
		} catch (Exception e) {
		}
	}
	
	
}
