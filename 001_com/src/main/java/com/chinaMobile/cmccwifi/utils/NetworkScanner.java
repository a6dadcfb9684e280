/*
 * Builds two static device lists for the local network. scanDevices first puts this phone's own
 * IP, MAC, manufacturer and model into scannedDevices, then lets a lazily created
 * DeviceScanManager report further hosts through a callback. readArpTable refills arpDevices from
 * the kernel ARP table at /proc/net/arp. Both lists are public and static, and each fill method
 * clears its list first, so a reader can see partial content while a fill is under way. stopScan
 * reaches the manager only after scanDevices has created it.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.os.Build;

import com.chinamobile.cmccwifi.bean.IpMacInfo;
import com.chinamobile.cmccwifi.business.NetworkHelper;
import com.chinamobile.cmccwifi.manager.DeviceScanManager;
import com.chinamobile.cmccwifi.manager.DeviceScanResult;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkScanner {
	
	/**
	 * Always starts with this device's own entry; further entries are added only if contains,
	 * which uses IpMacInfo.equals, finds no match.
	 */
	public static List<IpMacInfo> scannedDevices = new ArrayList<IpMacInfo>();
	/**
	 * Filled only by readArpTable, with one entry per distinct IP/MAC pair and the MAC in upper
	 * case.
	 */
	public static List<IpMacInfo> arpDevices = new ArrayList<IpMacInfo>();
	private static DeviceScanManager deviceScanManager; 
	
	public static void scanDevices(final Context context){
		scannedDevices.clear();
		String myIp = NetworkHelper.getLocalIpAddress();
		String myMac = NetworkHelper.getMacAddress(context);
		IpMacInfo imInfo = new IpMacInfo(myIp, myMac);
		imInfo.mManufacture = Build.MANUFACTURER;
		imInfo.mDeviceName = Build.MODEL;
		scannedDevices.add(imInfo);
		try {
			// The manager is created once and reused by later scans and by stopScan.
			if(deviceScanManager == null)
			{
				deviceScanManager = new DeviceScanManager();
			}
			// Each reported device is dropped if an equal one is already listed or if its IP
			// equals the gateway address, which is looked up again for every result.
			deviceScanManager.startScan(context,new DeviceScanResult(){
				@Override
				public void deviceScanResult(IpMacInfo _ipMacInfo) {
					if(!scannedDevices.contains(_ipMacInfo))
					{
						// the gateway itself is not listed
						if(_ipMacInfo.mIp.equals(NetworkHelper.getGatewayAddress(context)))
						{		
							return;
						}
						scannedDevices.add(_ipMacInfo);
					}
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void stopScan()
	{
		if(deviceScanManager!=null)
		{
			deviceScanManager.stopScan();
		}
	}
	
	public static int readArpTable(){
		arpDevices.clear();
		String arpTableFileName = "/proc/net/arp";
		String curLine = null;
		BufferedReader arpTableReader = null;
		try {
			arpTableReader = new BufferedReader(new FileReader(arpTableFileName));
			// The first line of /proc/net/arp is the column header, so it is read and discarded
			// before the loop.
			arpTableReader.readLine();
			while((curLine = arpTableReader.readLine()) != null)
			{
				// The IP address is the first column, the text before the first space.
				String ipAdress = curLine.substring(0,curLine.indexOf(" "));
				// Takes the first run of two to six colon-separated groups of one or two hex
				// digits, for example a0:b1:c2:d3:e4:f5.
				Matcher mac_matcher = Pattern.compile("((([0-9,A-F,a-f]{1,2}:){1,5})[0-9,A-F,a-f]{1,2})").matcher(curLine);
				if(mac_matcher.find())
				{
					String macAddress = mac_matcher.group(1);
					// Entries whose MAC is all zeros are skipped.
					if(macAddress.equals("00:00:00:00:00:00"))
						continue;
					IpMacInfo ipMacInfo = new IpMacInfo(ipAdress,macAddress.toUpperCase(Locale.US));
					if(arpDevices.indexOf(ipMacInfo) == -1)
						arpDevices.add(ipMacInfo);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(arpTableReader != null)
			{
				try {
					arpTableReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Returns the number of unique entries parsed: after a read error, the count reached so
		// far, or 0 if the file could not be opened.
		return arpDevices.size();
	}
}
