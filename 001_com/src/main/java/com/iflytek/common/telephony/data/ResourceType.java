package com.iflytek.common.telephony.data;

/**
 * 资源类型
 * @hide
 */
public enum ResourceType {
	/**
	 * Constants are referenced by name; inserting new ones before existing ones changes their
	 * ordinal values.
	 */
	VOICE, // 语音
	MSG, // 短信
	MMSG, // 彩信
	GPRS, // 流量
	WLAN,  // 无线网络
	WLANUP, // 无线网络（上行）
	GPRSUP, // 流量（上行）
	
}
