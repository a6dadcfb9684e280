/*
 * Keeps one scan at a time: startScan stops the previous scan and increases generation. The worker
 * checks running and its own captured generation before each probe, each receive, the ARP step and
 * each delivery, so a stopped or replaced scan hands nothing on. Probes go out from one UDP socket
 * to hosts 1 to 254. Answers are read until a second passes with none, ARP entries with the same
 * prefix are merged in, and the list is delivered in one post to the main looper.
 */
package com.chinamobile.cmccwifi.manager;

import android.content.Context;
import android.net.DhcpInfo;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.cmccwifi.bean.IpMacInfo;
import com.chinamobile.cmccwifi.business.NetworkHelper;
import com.chinamobile.cmccwifi.utils.NetworkScanner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the devices on the local (/24) network of the WLAN (the phone's Wi-Fi address, DhcpInfo): it
 * sends a NetBIOS node status query to every address of the subnet, which also makes the kernel
 * resolve their MACs; it takes the answers (the MAC a device names) until none has come for a second,
 * then adds the ARP table's devices of that subnet, and hands each device found to the listener on
 * the main thread. stopScan ends a running scan.
 */
public class DeviceScanManager {

	private static final int NETBIOS_PORT = 137;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean running;
	private volatile int generation;
	private Thread scanThread;

	public void startScan(final Context context, final DeviceScanResult result) {
		stopScan();
		running = true;
		final int scan = ++generation;
		DhcpInfo dhcp = NetworkHelper.getDhcpInfo(context);
		// A null DhcpInfo or an address of 0 leaves localIp null. The thread then ends at once and
		// the listener is never called.
		final String localIp = dhcp == null || dhcp.ipAddress == 0 ? null : NetworkHelper.intToIp(dhcp.ipAddress);
		scanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (localIp == null) {
					return;
				}
				final List<IpMacInfo> found = new ArrayList<IpMacInfo>();
				String prefix = localIp.substring(0, localIp.lastIndexOf('.') + 1);
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					byte[] probe = nodeStatusQuery();
					for (int i = 1; i < 255 && running && scan == generation; i++) {
						String ip = prefix + i;
						if (ip.equals(localIp)) {
							continue;
						}
						try {
							// A send that fails for one address is skipped, so it does not end the
							// sweep.
							socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(ip), NETBIOS_PORT));
						} catch (Exception e) {
						}
					}
					// The timeout is set only after every probe has been sent. Each receive then
					// waits up to 1000 ms, and the first silent second ends the loop through
					// SocketTimeoutException.
					socket.setSoTimeout(1000);
					byte[] buffer = new byte[576];
					while (running && scan == generation) {
						DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
						socket.receive(answer);
						String mac = unitId(answer.getData(), answer.getLength());
						if (mac != null) {
							found.add(new IpMacInfo(answer.getAddress().getHostAddress(), mac));
						}
					}
				} catch (SocketTimeoutException e) {
					// a second without answers: the scan is done
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
				// A scan stopped or replaced while it was receiving delivers nothing, not even its
				// ARP results.
				if (!running || scan != generation) {
					return;
				}
				NetworkScanner.readArpTable();
				for (IpMacInfo info : NetworkScanner.arpDevices) {
					// contains uses IpMacInfo's equals to skip devices already found. Entries
					// whose address does not start with the scan's prefix are skipped as well.
					if (info.mIp.startsWith(prefix) && !found.contains(info)) {
						found.add(info);
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (IpMacInfo info : found) {
							if (!running || scan != generation) {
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

	/** A NetBIOS node status query (NBSTAT) for the name "*". */
	static byte[] nodeStatusQuery() {
		byte[] query = new byte[50];
		query[1] = 1;
		query[5] = 1;
		query[12] = 32;
		for (int i = 0; i < 16; i++) {
			int c = i == 0 ? '*' : 0;
			// Each of the 16 name bytes becomes two letters, 'A' plus its high nibble and then 'A'
			// plus its low nibble. '*' (0x2A) gives "CK" and each zero byte gives "AA", which
			// fills bytes 13 to 44.
			query[13 + 2 * i] = (byte) ('A' + (c >> 4));
			query[14 + 2 * i] = (byte) ('A' + (c & 0xf));
		}
		query[47] = 0x21;
		query[49] = 1;
		return query;
	}

	/** The MAC (unit id) that a node status answer names, null when the datagram is none. */
	static String unitId(byte[] data, int length) {
		if (length < 12 || (data[2] & 0x80) == 0 || data[7] == 0) {
			return null;
		}
		int at = 12;
		// Walks the length-prefixed labels of the name. It stops at a zero byte or at a byte with
		// its top two bits set, which starts a two-byte pointer.
		while (at < length && data[at] != 0 && (data[at] & 0xc0) != 0xc0) {
			at += (data[at] & 0xff) + 1;
		}
		// Steps past the pointer (2 bytes) or the closing zero (1 byte), then 10 more bytes. at
		// then points at the byte that is read as the entry count.
		at += (at < length && data[at] != 0 ? 2 : 1) + 10;
		if (at >= length) {
			return null;
		}
		// The MAC follows count entries of 18 bytes each: with a count of 3 it starts at at+1+54.
		int mac = at + 1 + (data[at] & 0xff) * 18;
		if (mac + 6 > length) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			text.append(i == 0 ? "" : ":").append(String.format(Locale.US, "%02X", data[mac + i] & 0xff));
		}
		return text.toString();
	}

	public void stopScan() {
		running = false;
		if (scanThread != null) {
			scanThread.interrupt();
			scanThread = null;
		}
	}
}
