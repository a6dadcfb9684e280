/*
 * Carries the fields of an update check result and makes them Parcelable so they can travel in an
 * Intent or Bundle. These include version name and code, download URL, file checksum, sizes,
 * changelog and a force-update flag. Values arrive through the constructor or setters and are read
 * back through getters, and isForceUpdate turns the string flag into a boolean.
 */
package com.chinamobile.cmccwifi.business.update;

import android.os.Parcel;
import android.os.Parcelable;


public class UpdateInfoResponse implements Parcelable{
    /**
     * Starts with a fixed value, has no setter or getter in this class, and is not written by
     * writeToParcel.
     */
    private String packageName = "com.chinamobile.cmccwifi";
    private String appName;
	private String versionName;
	private int versionCode;
	private String description;
	private String downloadUrl;
	private String fileMd5;
	private String iconUrl;
	private String fileSizeText;
	private long fileSize;
	private String changelog;
	private String forceUpdateFlag;
	
	public UpdateInfoResponse(){
		
	}	
	
	/**
	 * Sets eight of the fields; downloadUrl, description and versionCode stay null or 0 until
	 * their setters are called.
	 */
	public UpdateInfoResponse(String appName, String versionName,
			String fileMd5, String iconUrl, String fileSizeText,
			long fileSize, String changelog, String forceUpdateFlag) {
		super();
		this.appName = appName;
		this.versionName = versionName;
		this.fileMd5 = fileMd5;
		this.iconUrl = iconUrl;
		this.fileSizeText = fileSizeText;
		this.fileSize = fileSize;
		this.changelog = changelog;
		this.forceUpdateFlag = forceUpdateFlag;
	}

	public String getForceUpdateFlag() {
		return forceUpdateFlag;
	}

	public void setForceUpdateFlag(String forceUpdateFlag) {
		this.forceUpdateFlag = forceUpdateFlag;
	}
	
	/**
	 * Only the exact string "1" counts as forced: "1" gives true, while "0", "true", an empty
	 * string or null give false, and putting the constant first keeps a null flag from throwing.
	 */
	public boolean isForceUpdate(){
	    if ("1".equals(forceUpdateFlag)){
	        return true;  
	    } else {
	        return false;
	    }    
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setFileSizeText(String fileSizeText) {
		this.fileSizeText = fileSizeText;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getChangelog() {
		return changelog;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(versionName);
        dest.writeString(fileMd5);
        dest.writeString(iconUrl);
        dest.writeString(fileSizeText);
        dest.writeLong(fileSize);
        dest.writeString(changelog);
        dest.writeString(forceUpdateFlag);
        dest.writeString(downloadUrl);
        dest.writeString(description);
        dest.writeInt(versionCode);
    }
    
    public static final Parcelable.Creator<UpdateInfoResponse> CREATOR = new UpdateInfoResponseCreator();

}
