package com.chinamobile.cmccwifi.datamodule;

/**
 * Online time and traffic of the current login, as shown on the connection page.
 */
public class DataInfo {
	private long loginTime;
	private long rxBytes;
	private long txBytes;

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	/** Milliseconds online since the login, 0 when not logged in. */
	public long getOnlineTime() {
		// A login time of 0 or below means not logged in. E.g. login at 1000 and now 61000 gives
		// 60000 ms.
		return loginTime <= 0 ? 0 : System.currentTimeMillis() - loginTime;
	}

	public long getRxBytes() {
		return rxBytes;
	}

	public void setRxBytes(long rxBytes) {
		this.rxBytes = rxBytes;
	}

	public long getTxBytes() {
		return txBytes;
	}

	public void setTxBytes(long txBytes) {
		this.txBytes = txBytes;
	}

	public long getTotalBytes() {
		// E.g. 1500 received and 500 sent give 2000.
		return rxBytes + txBytes;
	}
}
