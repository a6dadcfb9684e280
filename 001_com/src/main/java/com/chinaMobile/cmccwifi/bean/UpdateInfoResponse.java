package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

/**
 * One version entry of the update service's reply (a row / versionInfo element): version,
 * release notes, download address and file, size, MD5 and whether the update is enforced
 * ("1").
 */
public class UpdateInfoResponse implements Serializable {
	/**
	 * Fixed value, so adding a field does not by itself stop instances serialized earlier from
	 * being read back.
	 */
	private static final long serialVersionUID = 1L;

	private String versionId;
	private String version;
	private String versionInfo;
	private String pkgUrl;
	private String fileUrl;
	private String fileName;
	private String updateTime;
	/**
	 * fileSize is a long, so sizes above the int range fit. It is 0 when never set.
	 */
	private long fileSize;
	private String enforce;
	private String md5;
	private int rowCount;

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getPkgUrl() {
		return pkgUrl;
	}

	public void setPkgUrl(String pkgUrl) {
		this.pkgUrl = pkgUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/** The raw is_enforce text as the server sent it. */
	public String getIsEnforce() {
		return enforce;
	}

	/**
	 * The setter's name differs from getIsEnforce, but both use the one enforce field.
	 */
	public void setEnforce(String enforce) {
		this.enforce = enforce;
	}

	/** True when the server marks the update as forced ("1"). */
	public boolean isEnforce() {
		// Surrounding spaces are trimmed, so " 1 " counts as forced. null and "0" do not.
		return "1".equals(enforce == null ? null : enforce.trim());
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
}
