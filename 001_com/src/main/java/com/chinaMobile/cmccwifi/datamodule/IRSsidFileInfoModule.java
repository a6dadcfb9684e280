package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * One SSID file to download. md5 and downloadUrl are only kept here; nothing checks them.
 */
public class IRSsidFileInfoModule implements Serializable {

	private String countryCode;
	private String downloadUrl;
	private String fileName;
	/**
	 * A long, so sizes above 2 GB fit.
	 */
	private long fileSize;
	private String item;
	private String md5;
	private String updateDate;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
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

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

}
