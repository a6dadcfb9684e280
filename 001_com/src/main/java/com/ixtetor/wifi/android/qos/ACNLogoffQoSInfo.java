package com.ixtetor.wifi.android.qos;

/**
 * One logoff QoS record; stored by ACNQoSRecordManager and uploaded later.
 */
public class ACNLogoffQoSInfo {
	/** Value of a number not collected yet; it is sent as empty. */
	public static final int UNSET = -1000;

	/**
	 * Numbers start at UNSET, the same -1000 as in ACNLoginQoSInfo.
	 */
	private int cid = UNSET;
	private String dhcpInfo;
	/**
	 * Starts at 0, not UNSET, like uploadFlag.
	 */
	private int id;
	private String logoffAttemptTime;
	private int logoffDuration = UNSET;
	private int logoffResultCode = UNSET;
	/**
	 * Null until set, and so is every other string field here.
	 */
	private String sessionID;
	private int uploadFlag;
	private String userName;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getDHCPInfo() {
		return dhcpInfo;
	}

	public void setDHCPInfo(String dhcpInfo) {
		this.dhcpInfo = dhcpInfo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogoffAttemptTime() {
		return logoffAttemptTime;
	}

	public void setLogoffAttemptTime(String logoffAttemptTime) {
		this.logoffAttemptTime = logoffAttemptTime;
	}

	public int getLogoffDuration() {
		return logoffDuration;
	}

	public void setLogoffDuration(int logoffDuration) {
		this.logoffDuration = logoffDuration;
	}

	public int getLogoffResultCode() {
		return logoffResultCode;
	}

	public void setLogoffResultCode(int logoffResultCode) {
		this.logoffResultCode = logoffResultCode;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public int getUploadFlag() {
		return uploadFlag;
	}

	public void setUploadFlag(int uploadFlag) {
		this.uploadFlag = uploadFlag;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
