/*
 * Checks whether the current Wi-Fi DNS servers are in a stored list of allowed servers and reports
 * the result to registered listeners. The singleton loads or resets that list through
 * CMCCProviderHelper when created. checkDNS reads the addresses in the background, and isDNSSafe
 * compares each one, in encoded form, against the list. The main-thread step then calls dnsSafe or
 * dnsUnsafe on every listener.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;

import java.util.ArrayList;
import java.util.List;

public class DNSHelper {
	private static DNSHelper instance;
	private String preDefineDns = null;
	private List<DNSListener> listeners = new ArrayList<DNSHelper.DNSListener>();
	/**
	 * Key passed to EncryptUtil.desedeEncoder; stored entries only match if they were encoded with
	 * this same key.
	 */
	public static final String KEY = "276A82EF514DF6CAE0EEC09D215750C6";
	public static final String VALUE = "value";
	public static final String PROVINCE = "province";
	private Context mContext;
	private DNSHelper(Context ctx){
		Utils.writeLog("DNSCheck new DNSHelper");
		mContext = ctx;
		init();
	}
	
	public synchronized static DNSHelper getInstance(Context ctx){
		if(instance == null){
			instance = new DNSHelper(ctx);
		}
		return instance;
	}
	
	/**
	 * Resets the stored list when it is missing or empty, or when the app version code is at or
	 * above 710430.
	 */
	private void init(){
		List<String> allDns = CMCCProviderHelper.getDNSConfig(mContext);
		int versionCode = Utils.getVersionCode(mContext);
		if(allDns == null || allDns.size() <= 0 || versionCode >= 710430){
			CMCCProviderHelper.initDNSConfig(mContext);
		}
	}
	
	public boolean isDNSSafe(String[] dnsAddr){
		List<String> dnsMap = CMCCProviderHelper.getDNSConfig(mContext);
		try {
			for(String dns:dnsAddr){
				if("0.0.0.0".equals(dns)){
					return false;
				}
				if(!dnsMap.contains(EncryptUtil.desedeEncoder(dns,KEY))){
					Utils.writeLog("DNSCheck unsafe dns="+dns);
					return false;
				}
			}
		}catch(Exception e){
			Utils.writeLog("DNSCheck check failed");
			return false;
		}
		Utils.writeLog("DNSCheck current dns is safe");
		return true;
	}
	
	/**
	 * 异步检测DNS是否合法
	 */
	public void checkDNS(){
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String result = "";
				try{
					String[] dnsAddr = WLANUtils.getDNSAddr(mContext);
					StringBuilder builder = new StringBuilder();
					builder.append(dnsAddr[0]).append("-")
							.append(dnsAddr[1]).append(",");
					if (isDNSSafe(dnsAddr)) {
						builder.append(1);
					} else {
						builder.append(0);
					}
					result = builder.toString();
				}catch(Exception e){
					String info = e.getMessage()!=null?e.getMessage():"checkDNS exception";
					Utils.writeCrashLog(info);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try{
					String[] splitResult = result.split(",");
					if(splitResult == null || splitResult.length != 2){
						return;
					}
					// Listeners receive the first two getWifiInfo values as ssid and bssid, plus
					// the "first-second" DNS pair.
					String[] wifiInfo = WLANUtils.getWifiInfo(mContext);
					if("1".equals(splitResult[1])){
						Utils.writeLog("DNSCheck isDNSSafe=true");
						Utils.writeLog("DNSCheck the count of listener is "+listeners.size());
						Utils.writeLog("DNSCheck DNSHelper obj="+toString());
						//safe
						synchronized(listeners){
							for(DNSListener listener:listeners){
								listener.dnsSafe(wifiInfo[0], wifiInfo[1], splitResult[0]);
							}
						}
					}else{
						Utils.writeLog("DNSCheck isDNSSafe=false");
						//unsafe
						synchronized(listeners){
							for(DNSListener listener:listeners){
								listener.dnsUnsafe(wifiInfo[0], wifiInfo[1], splitResult[0]);
							}
						}
					}
				}catch(Exception e){
					String info = e.getMessage()!=null?e.getMessage():"checkDNS exception";
					Utils.writeCrashLog(info);
				}
			}
		}.execute();

	}
	
	public interface DNSListener{
		public void dnsSafe(String ssid,String bssid,String current_dns);
		public void dnsUnsafe(String ssid,String bssid,String current_dns);
	}
	
	public void addListener(DNSListener listener){
		synchronized(listeners){
			Utils.writeLog("DNSCheck contains listener"+listeners.contains(listener));
			if(!listeners.contains(listener)){
				Utils.writeLog("DNSCheck addListener");
				Utils.writeLog("DNSCheck DNSHelper obj="+toString());
				listeners.add(listener);
			}
		}
	}
	
	public void removeListener(DNSListener listener){
		synchronized(listeners){
			if(listeners.contains(listener)){
				listeners.remove(listener);
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy; callers iterating it should hold its lock, as the methods
	 * here do.
	 */
	public List<DNSListener> getListeners(){
		return listeners;
	}
}
