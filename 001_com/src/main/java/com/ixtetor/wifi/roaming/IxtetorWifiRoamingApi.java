package com.ixtetor.wifi.roaming;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Roaming API shared by IxtetorWifiRoaming and the implementation it loads from roamingimpl.jar;
 * ints are status codes (IxtetorWifiRoaming.IXTETOR_OK, ERR_*).
 */
public interface IxtetorWifiRoamingApi {

	public int moduleInit(Context context);
	public int moduleRelease();
	public IxtetorPhoneBookInfo getPhoneBookInfo();
	public IxtetorSDKInfo getSDKInfo();
	public InputStream getSDKLog();
	public String getLogFile();
	public IxtetorHotspotInfo getHotspotInfo(String SSID);
	public IxtetorHotspotInfo selectHotspotInfo(List<IxtetorHotspotInfo> hotspotList);
	public int login(String SSID, String username, String password);
	public int logoff();
	public int loginAbort();
	/**
	 * There are four overloads, one per value type, and each of them returns a status code rather
	 * than throwing.
	 */
	public int setOption(IxtetorOption option, boolean value);
	public int setOption(IxtetorOption option, String value);
	public int setOption(IxtetorOption option, LogLevel value);
	public int setOption(IxtetorOption option, int value);
	public void notifyNetworkState(int networkType, int networkState, boolean enableBroadcast);
	public boolean isInternetConnect(String checkingPageURL, String userAgent, String checkPageContent, int timeout);
	public boolean isInternetConnectedViaWiFi();
	public ACNLoginCollectedInfo getCollectedInfo();
	public int upgrade();
	/**
	 * This is the only call that reports failure by checked exceptions; the others return a status
	 * code or an object.
	 */
	public ActivationResponse activate(String ssid, URI url, int timeout,
			ACNLoginCollectedInfo collectedInfo, int maxRedirectCount) throws IOException, URISyntaxException;
	public List<String> getRegionList();
	public List<String> getOperatorList();
	public List<String> getSupportedSSID();
	public List<IxtetorHotspotInfo> getHotspotInfoByOperatorName(String operatorName);
	public List<IxtetorHotspotInfo> getHotspotInfoByRegionName(String regionName);
	public int configPEAP(String ssid, String userName, String password);
	public void uploadQoS();
}
