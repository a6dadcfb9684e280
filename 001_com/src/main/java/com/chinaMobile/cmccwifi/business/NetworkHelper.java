/*
 * Static queries about the device's network state: connection type, local and gateway IPv4
 * addresses, MAC address, and three reachability probes. The Wi-Fi lookups chain through
 * getWifiManager and then getDhcpInfo or getConnectionInfo, each returning null when the manager
 * is missing. Reachability is checked by running the ping binary, by trying TCP connects on a
 * fixed port list, or by the platform's validated-network flag.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Enumeration;

public class NetworkHelper {

	public static int getConnectionType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is checked first; a connected Wi-Fi with no SSID from WifiUtils returns -1 without
		// looking at mobile data.
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (NetworkInfo.State.CONNECTED == wifi) {
			return WifiUtils.getConnectedSsid(context) != null ? ConnectivityManager.TYPE_WIFI
					: -1;
		}
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without mobile support yields null info, which is treated as UNKNOWN.
		NetworkInfo.State mobile = networkInfo != null ? networkInfo.getState()
				: NetworkInfo.State.UNKNOWN;
		if (NetworkInfo.State.CONNECTED == mobile) {
			return 1;
		}
		return -1;
	}

	public static String getLocalIpAddress() {
		String localIp = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& ((inetAddress instanceof Inet4Address))) {
						// There is no break, so the last non-loopback IPv4 address across all
						// interfaces wins; the result is null if none exists or enumeration fails.
						localIp = inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return localIp;
	}

	public static String getGatewayAddress(Context context) {
		DhcpInfo info = getDhcpInfo(context);
		if (info != null) {
			return intToIp(info.gateway);
		}
		return null;
	}

	public static final String intToIp(int i) {
		String result = "";
		// Branches on native byte order; on little-endian the low byte prints first, so 0x04030201
		// gives 1.2.3.4.
		if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
			result = result + (i & 0xFF);
			result = result + ".";
			result = result + (i >> 8 & 0xFF);
			result = result + ".";
			result = result + (i >> 16 & 0xFF);
			result = result + ".";
			result = result + (i >> 24 & 0xFF);
		} else {
			// Big-endian order prints the high byte first, so the same int gives 4.3.2.1.
			result = result + (i >> 24 & 0xFF);
			result = result + ".";
			result = result + (i >> 16 & 0xFF);
			result = result + ".";
			result = result + (i >> 8 & 0xFF);
			result = result + ".";
			result = result + (i & 0xFF);
		}
		return result;
	}

	public static DhcpInfo getDhcpInfo(Context context) {
		WifiManager wifiManager = getWifiManager(context);
		if (wifiManager != null) {
			return wifiManager.getDhcpInfo();
		}
		return null;
	}

	public static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public static String getMacAddress(Context context) {
		WifiInfo info = getConnectionInfo(context);
		if (info != null) {
			return info.getMacAddress();
		}
		return null;
	}

	public static WifiInfo getConnectionInfo(Context context) {
		WifiManager wifiManager = getWifiManager(context);
		if (wifiManager != null) {
			return wifiManager.getConnectionInfo();
		}
		return null;
	}

	public static boolean ping(String aDestination) {
		try {
			// Sends up to 10 packets with a 4 second deadline, but the result depends only on
			// whether a first output line arrives, not on the exit status.
			Process process = Runtime.getRuntime().exec("/system/bin/ping -c 10 -w 4 " + aDestination);
			if (process == null) {
				return false;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String response = reader.readLine();
			if (response != null) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isHostReachable(String host) {
		// Each port gets its own selector and a 500 ms wait, so a host answering on none of the 14
		// ports costs about 14 × 0.5 = 7 seconds.
		int[] ports = { 22, 80, 135, 137, 139, 445, 3389, 4253, 1034, 1900,
				993, 5353, 5351, 62078 };
		for (int port : ports) {
			try {
				Selector sel = Selector.open();
				SocketChannel connection = SocketChannel.open();
				InetSocketAddress address = new InetSocketAddress(host, port);
				connection.configureBlocking(false);
				connection.connect(address);
				connection.register(sel, SelectionKey.OP_CONNECT, address);
				// Zero ready keys means the connect did not become ready in time; otherwise both
				// channels are closed and true is returned at once.
				if (sel.select(500L) == 0) {
					sel.close();
					connection.close();
				} else {
					sel.close();
					connection.close();
					return true;
				}
			} catch (IOException e) {
				// Resolution or open errors move on to the next port.
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isInternetAvailable(Context context) {
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info == null) {
				return false;
			}
			if (!info.isAvailable()) {
				return false;
			}
			// From API 23 on, the answer is the VALIDATED capability of the active network; older
			// versions ping a public host three times and accept exit code 0.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				NetworkCapabilities netCap = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
				return netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
			}else{
				Runtime runtime = Runtime.getRuntime();
				try {
					Process ipProcess = runtime.exec("ping -c 3 www.baidu.com");
					int exitValue = ipProcess.waitFor();
					return exitValue == 0;
				} catch (IOException e) {
					// Exec or interrupt failures fall through to false.
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
