/*
 * Watches the gateway's ARP entry on a background thread and reports when its MAC changes. init
 * stores the context and handler once; startSecurityCheck runs a loop that calls isArpSafe, posts
 * the result to the handler as a preference update, sends a broadcast, refreshes the IP-to-MAC
 * cache from /proc/net/arp and sleeps. The cache map and the fingerprint, an MD5 of the file's
 * modification time, are static and shared by all methods, and clearCache resets both. A mismatch
 * also calls the registered listeners and ends the loop; setSuspended(true) ends it at the next
 * pass and setSuspended(false) starts it again.
 */
package com.chinamobile.cmccwifi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Arp安全检测类。
 */
public class ArpHelper {

	// 单例对象
	private static ArpHelper instance;

	// 接收消息的Handler
	private Handler handler;

	// 设备上下文Context
	private Context context;

	// arp表检测间隔时间间隔
	private long checkIntervalMs = 2 * 60 * 1000;

	// 用于获取DHCP网关信息
	private WifiManager wifiManager;

	// Arp检测线程是否已启动，启动标志
	private boolean started = false;

	// 当前Arp检测线程是否暂停
	private boolean suspended = false;

	// 缓存Arp信息
	private static Map<String, String> macByIp = new HashMap<String, String>();

	// 当前arp信息表指纹ID
	private static String lastArpFingerprint;

	// arp信息监听者集合
	private static final List<ArpTamperListener> listeners = new ArrayList<ArpTamperListener>();

	/**
	 * Used only to log the ARP file's modification time.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss SS");

	/**
	 * The context is kept for system-service lookup, broadcasts and the Wi-Fi data passed to
	 * listeners.
	 */
	private ArpHelper(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);

		CmccWifiUtils.logMessage("ARPHelper \u521d\u59cb\u5316ARPHelper\u5b9e\u4f8b");
	}

	/**
	 * Returns null until init has run.
	 */
	public static ArpHelper getInstance() {
		return instance;
	}

	/**
	 * Arp检测Helper辅助类初始化
	 * 
	 * @param context
	 * @param handler
	 */
	public static void init(Context context, Handler handler) {
		// Later init calls are ignored, so the first handler keeps receiving every update.
		if (instance == null) {
			instance = new ArpHelper(context, handler);
		}
	}

	/**
	 * Arp检测线程由startSecurityCheck启动，默认间隔2分钟，调用setSuspended(true)或者中断线程终止检测；
	 * 调用setSuspended(false)重新启动检测流程；
	 * 
	 * 检测流程：通过网关ip获取缓存MAC地址信息，若为空，清除缓存，重新载入当前arp表信息并缓存；
	 * 若1）缓存为空，2）arp文件未发生改变，3）缓存与当前arp表匹配吻合；
	 * 
	 * 则判定为安全情景；否则清空arp缓存表，发送广播并通知监听者；
	 * 
	 * 发生arp攻击的标志：网关mac地址被篡改，缓存中的网关MAC != 当前 getMacAddress(gateway.ip)
	 */
	public void startSecurityCheck() {

		// The started flag keeps a second check thread from starting; the thread clears it itself
		// when it stops after suspension or tampering.
		if (started) {
			return;
		}

		CmccWifiUtils.logMessage("ARPHelper \u521d\u59cb\u5316ARP\u5b89\u5168\u68c0\u6d4b");

		Runnable ARPThread = new Runnable() {
			public void run() {
				try {
					while (true) {
						CmccWifiUtils.logMessage("ARPHelper \u4f8b\u884c\u68c0\u6d4b | Thread id="
								+ Thread.currentThread().getId());
						// Suspension is seen only at the top of a pass, so after
						// setSuspended(true) the thread may sleep up to checkIntervalMs before it
						// exits.
						if (suspended) {
							CmccWifiUtils.logMessage("ARPHelper \u7ec8\u6b62arp table\u68c0\u6d4b");
							clearCache();
							// 标记停止状态
							started = false;
							break;
						}

						// arp检测安全情景
						CMCCKeyValueList updateValuesList = new CMCCKeyValueList();
						CMCCEntity cmccEntity = new CMCCEntity();
						cmccEntity.setKey("is_cmcc_arp_check_safe");
						CMCCEntity cmccEntity2 = new CMCCEntity();
						cmccEntity2.setKey("encrypted_360_update_data");

						updateValuesList.getUpdateList().add(cmccEntity);
						updateValuesList.getUpdateList().add(cmccEntity2);

						// On tampering the thread sends the update and broadcast, calls listeners,
						// clears the cache and exits, so checking stays off until
						// startSecurityCheck or setSuspended(false) runs.
						if (!isArpSafe()) {
							CmccWifiUtils.logMessage("ARPHelper arp \u4e0d\u5b89\u5168");

							cmccEntity.setValue(-1);

							cmccEntity2.setValue("true");

							Message msg = new Message();
							msg.obj = updateValuesList;
							msg.what = CMCCService.MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
							handler.sendMessage(msg);

							Intent intent = new Intent(
									ConstantDefine.CMCC_ARP_TRIGGER_ALARM_ACTION);
							context.sendBroadcast(intent);
							// 转发arp安全检测信号
							notifyTamper();
							// 清空缓存arp表
							clearCache();
							started = false;
							break;
						} else {
							CmccWifiUtils.logMessage("ARPHelper arp \u5b89\u5168");

							cmccEntity.setValue(1);

							cmccEntity2.setValue("true");

							updateValuesList.getUpdateList().add(cmccEntity);
							updateValuesList.getUpdateList().add(cmccEntity2);

							Message msg = new Message();
							msg.obj = updateValuesList;
							msg.what = CMCCService.MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
							handler.sendMessage(msg);

							Intent intent = new Intent(
									ConstantDefine.CMCC_ARP_TRIGGER_ALARM_ACTION);
							context.sendBroadcast(intent);
						}
						// 载入更新arp表缓存信息
						refreshArpCache();

						// An empty cache, as after a zero gateway or an unreadable file, makes the
						// loop retry after 10 ms instead of the two-minute interval.
						if (macByIp.size() > 0) {
							Thread.sleep(checkIntervalMs);
						} else {
							// 无缓存时快速重试
							Thread.sleep(10L);
						}
					}
				} catch (InterruptedException e) {
					// 线程被中断时结束检测
				}
			}
		};
		new Thread(ARPThread).start();
		// 标记启动状态
		started = true;
	}

	/**
	 * 安全校验
	 * 
	 * @return 安全校验结果
	 */
	public boolean isArpSafe() {
		// If the file's modification time hashes to the stored fingerprint, the table counts as
		// unchanged and no gateway lookup is made.
		File file = new File("/proc/net/arp");
		if (Md5Utils.hexDigestOfText(String.format("%s", file.lastModified()))
				.equals(lastArpFingerprint)) {
			CmccWifiUtils.logMessage("ARPHelper /proc/net/arp \u6587\u4ef6\u4fee\u6539\u65f6\u95f4MD5\u6821\u9a8c\u6210\u529f");
			// 修改文件时间戳没有发生变化，直接认定为安全事件
			return true;
		}

		// 网关地址信息
		DhcpInfo info = wifiManager.getDhcpInfo();
		int gatewayIp = info.gateway;
		// A zero gateway counts as safe and empties the cache, which sends the loop into its
		// fast-retry path.
		if (gatewayIp == 0) {
			// 网关地址无效，清空缓存arp表
			CmccWifiUtils.logMessage("ARPHelper \u7f51\u5173\u5730\u5740\u4e3a0o");
			clearCache();
			return true;
		}
		// 获取网关Ip地址
		String gateway = String.format("%d.%d.%d.%d", (gatewayIp & 0xff),
				(gatewayIp >> 8 & 0xff), (gatewayIp >> 16 & 0xff),
				(gatewayIp >> 24 & 0xff));
		// 由缓存获取网关MAC地址
		String firstMac = macByIp.get(gateway);
		// 由arp文件获取当前网关MAC地址
		String secondMac = getMacAddress(gateway, file);

		// The first pass has no cached gateway MAC, so it seeds the cache and counts as safe; only
		// a later pass can report a mismatch.
		if (TextUtils.isEmpty(firstMac)
				|| "00:00:00:00:00:00".equals(firstMac.trim())) {
			// 当前缓存MAC地址为空。（前提网关地址有效）
			CmccWifiUtils.logMessage("ARPHelper \u7f13\u5b58\u7684mac\u5730\u5740\u4e3a\u7a7a");
			// 清除缓存信息
			clearCache();
			// 载入当前arp信息并缓存
			refreshArpCache();
			return true;
		} else {
			// A missing or all-zero current entry counts as safe and leaves the cache as it is.
			if (TextUtils.isEmpty(secondMac)
					|| "00:00:00:00:00:00".equals(secondMac.trim())) {
				CmccWifiUtils.logMessage("ARPHelper \u5f53\u524d\u83b7\u53d6\u7684mac\u5730\u5740\u4e3a\u7a7a");
				// 当前获取失败，当作安全处理
				return true;
			}
			// Both MAC strings were trimmed when read, so an exact string comparison decides the
			// result.
			if (firstMac.equals(secondMac)) {
				CmccWifiUtils.logMessage("ARPHelper \u7f13\u5b58mac\u5730\u5740\u4e0e\u5f53\u524d\u83b7\u53d6\u5230\u7684mac\u5730\u5740\u5339\u914d");
				// 安全验证通过
				return true;
			} else {
				CmccWifiUtils.logMessage("ARPHelper ARP\u6821\u9a8c\u5931\u8d25");
				// 安全认证不通过
				return false;
			}
		}
	}

	/**
	 * 载入Arp表信息并缓存
	 */
	public void refreshArpCache() {
		// The fingerprint is updated before reading, and only IPs not yet cached are added, so
		// each IP keeps its first-seen MAC, which is what isArpSafe compares against.
		CmccWifiUtils.logMessage("ARPHelper \u66f4\u65b0\u7f13\u5b58\u672c\u5730\u7684ARP\u5217\u8868");
		BufferedReader reader = null;
		String arpCacheLine = null;
		try {

			// 获取arp缓存文件
			File arpCacheDir = new File("/proc/net/arp");

			Date lastModifiedDate = new Date(arpCacheDir.lastModified());
			CmccWifiUtils.logMessage("/proc/net/arp file lastModified time: "
					+ dateFormat.format(lastModifiedDate));

			// 获取当前arp信息指纹：文件修改时间戳
			lastArpFingerprint = Md5Utils.hexDigestOfText(String.format("%s",
					arpCacheDir.lastModified()));
			reader = new BufferedReader(new FileReader(arpCacheDir));
			while ((arpCacheLine = reader.readLine()) != null) {

				CmccWifiUtils.logMessage("ARPHelper arp table line: "
						+ arpCacheLine);
				// 字段之间由两个或以上空格隔开，第1列为IP，第4列为MAC地址
				String[] splitted = arpCacheLine.split("[ ]{2,}");

				// Rows are split on runs of two or more spaces, giving the IP in column 0 and the
				// MAC in column 3; the header row is recognised by containing "IP".
				if (splitted[0].contains("IP")) {
					// 过滤arp列表字段
					continue;
				} else if (macByIp.containsKey(splitted[0])) {
					// 滤过已经存在的Arp缓存信息
					continue;
				} else if ("00:00:00:00:00:00".equals(splitted[3]
						.trim())) {
					// 过滤全零的mac地址
					continue;
				} else {
					macByIp.put(splitted[0].trim(), splitted[3].trim());
				}
			}
		} catch (IOException e) {
			// A read error is only reported; entries loaded before the failure stay in the cache.
			CmccWifiUtils.assertNotEmpty(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 清除已鉴别的Arp缓存表信息
	 */
	public void clearCache() {
		CmccWifiUtils.logMessage("\u6e05\u9664\u672c\u5730ARP\u4fe1\u606f\u7f13\u5b58");
		// Clearing the fingerprint forces the next isArpSafe call to read the file instead of
		// returning early.
		macByIp.clear();
		lastArpFingerprint = null;
	}

	/**
	 * 通知所有监听者ARP遭受篡改
	 */
	public void notifyTamper() {
		try {
			CmccWifiUtils.logMessage("ARPHelper \u901a\u77e5\u76d1\u542c\u5668ARP\u906d\u53d7\u7be1\u6539");

			// SSID, BSSID and DNS are read again for each listener; any exception stops
			// notification of the remaining listeners and is only reported.
			synchronized (listeners) {
				for (ArpTamperListener listener : listeners) {
					String[] wifiDnsAdress = WifiUtils
							.getDnsAddresses(this.context);

					String[] wifiNameAndAddress = WifiUtils
							.getSsidAndBssid(this.context);

					// The third argument is the first two DNS addresses joined by "-".
					listener.onArpTampered(wifiNameAndAddress[0],
							wifiNameAndAddress[1], wifiDnsAdress[0] + "-"
									+ wifiDnsAdress[1]);
				}
			}
		} catch (Exception e) {
			CmccWifiUtils.assertNotEmpty(e.getMessage() != null ? e.getMessage()
					: "notifyListener exception");
		}
	}

	/**
	 * 添加Arp检测监听者
	 * 
	 * @param listener
	 */
	public void addTamperListener(ArpTamperListener listener) {
		synchronized (listeners) {
			// Registering the same listener twice has no effect.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * 根据ip地址从arp文件中获取Mac地址
	 * 
	 * @param ip
	 * @param arpFile
	 * @return
	 */
	private String getMacAddress(String ip, File arpFile) {
		// Returns "" for a null file or empty IP, a read error, or no matching row.
		if (arpFile == null || TextUtils.isEmpty(ip)) {
			return "";
		}
		BufferedReader reader = null;
		String line = null;
		try {

			reader = new BufferedReader(new FileReader(arpFile));
			while ((line = reader.readLine()) != null) {
				if (line.contains("IP")) {
					// 过滤arp列表字段
					continue;
				} else if (line.contains(ip.trim())) {
					String[] splitted = line.split("[ ]{2,}");
					if (ip.equals(splitted[0].trim())) {
						return splitted[3].trim();
					} else {
						continue;
					}
				} else {
					continue;
				}
			}
		} catch (IOException e) {
			CmccWifiUtils.assertNotEmpty(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * 设置ARP检测是否暂停
	 * 
	 * @param suspended
	 */
	public void setSuspended(boolean suspended) {
		// Unsuspending reloads the cache before startSecurityCheck, so the new thread starts
		// comparing against a freshly seeded table.
		this.suspended = suspended;
		if (this.suspended) {
			this.clearCache();
		} else {
			refreshArpCache();
			// 重新启动ARP检测线程
			startSecurityCheck();
		}
	}

	/**
	 * 
	 * ARP 例行检测事件监听器
	 * 
	 */
	public interface ArpTamperListener {
		/**
		 * Called on the check thread, not on the handler's thread; name receives the joined DNS
		 * pair built in notifyTamper.
		 */
		void onArpTampered(String ssid, String bssid, String name);
	}
}
