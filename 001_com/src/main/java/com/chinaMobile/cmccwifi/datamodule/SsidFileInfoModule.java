package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * Describes one downloadable file: where it lives, its size and its md5. Nothing here checks the
 * size or the checksum against a download.
 */
public class SsidFileInfoModule implements Serializable {

	private String cityCode;
	private String downloadUrl;
	private String fileName;
	/**
	 * Stored as a long, so sizes past the int range fit. It stays 0 when never set.
	 */
	private long fileSize;
	private String md5;
	private String provinceId;
	private String updateDate;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

}
