package com.chinamobile.cmccwifi.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.cmccwifi.bean.IpMacInfo;
import com.chinamobile.cmccwifi.business.NetworkHelper;
import com.chinamobile.cmccwifi.utils.NetworkScanner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the devices on the local (/24) network of the WLAN: it sends a small datagram to every
 * address of the subnet so that the kernel resolves their MACs, then reads the ARP table and hands
 * each device found to the listener on the main thread. stopScan ends a running scan.
 */
public class DeviceScanManager {

	private static final int NETBIOS_PORT = 137;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean running;
	private Thread scanThread;

	public void startScan(final Context context, final DeviceScanResult result) {
		stopScan();
		running = true;
		final String localIp = NetworkHelper.getLocalIpAddress();
		scanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (localIp != null && localIp.lastIndexOf('.') > 0) {
					String prefix = localIp.substring(0, localIp.lastIndexOf('.') + 1);
					DatagramSocket socket = null;
					try {
						socket = new DatagramSocket();
						byte[] probe = new byte[1];
						for (int i = 1; i < 255 && running; i++) {
							String ip = prefix + i;
							if (ip.equals(localIp)) {
								continue;
							}
							try {
								socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(ip), NETBIOS_PORT));
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (socket != null) {
							socket.close();
						}
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				if (!running) {
					return;
				}
				NetworkScanner.readArpTable();
				final List<IpMacInfo> found = new ArrayList<IpMacInfo>(NetworkScanner.arpDevices);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (IpMacInfo info : found) {
							if (!running) {
								return;
							}
							result.deviceScanResult(info);
						}
					}
				});
			}
		});
		scanThread.start();
	}

	public void stopScan() {
		running = false;
		if (scanThread != null) {
			scanThread.interrupt();
			scanThread = null;
		}
	}
}
