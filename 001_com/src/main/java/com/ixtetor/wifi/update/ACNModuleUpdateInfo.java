package com.ixtetor.wifi.update;

import java.util.Date;

/**
 * An update package the server offers for one module, and where it is downloaded, backed up and
 * installed. Kept in updateInfo.dat between runs, so it is Serializable.
 */
public class ACNModuleUpdateInfo implements java.io.Serializable {
	/**
	 * With no serialVersionUID, any change to the fields changes the computed one, and files
	 * written before can no longer be read.
	 */
	private String targetFilePath;
	private String backupFilePath;
	private String downloadURL;
	private String moduleName;
	private String newVersion;
	private String oldVersion;
	private Date oldVersionUpdateDate;
	private String releaseNote;
	private boolean restart;
	private String updateChecksum;
	/**
	 * The downloaded package; update copies it over targetFilePath.
	 */
	private String updateFilePath;
	private String updateWay;

	public String getTargetFilePath() {
		return targetFilePath;
	}

	public void setTargetFilePath(String targetFilePath) {
		this.targetFilePath = targetFilePath;
	}

	public String getBackupFilePath() {
		return backupFilePath;
	}

	public void setBackupFilePath(String backupFilePath) {
		this.backupFilePath = backupFilePath;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public void setOldVersionUpdateDate(Date oldVersionUpdateDate) {
		this.oldVersionUpdateDate = oldVersionUpdateDate;
	}

	public void setReleaseNote(String releaseNote) {
		this.releaseNote = releaseNote;
	}

	public void setRestart(boolean restart) {
		this.restart = restart;
	}

	public String getUpdateChecksum() {
		return updateChecksum;
	}

	public void setUpdateChecksum(String updateChecksum) {
		this.updateChecksum = updateChecksum;
	}

	public String getUpdateFilePath() {
		return updateFilePath;
	}

	public void setUpdateFilePath(String updateFilePath) {
		this.updateFilePath = updateFilePath;
	}

	public String getUpdateWay() {
		return updateWay;
	}

	public void setUpdateWay(String updateWay) {
		this.updateWay = updateWay;
	}

}
