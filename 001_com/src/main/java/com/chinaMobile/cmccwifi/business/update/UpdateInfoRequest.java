/*
 * Holds the parameters of an update-information request and carries them between components as a
 * Parcelable. writeToParcel writes eight values in a fixed order, so UpdateInfoCreator must read
 * them back in that same order; responseData is set separately and is not written to the parcel.
 */
package com.chinamobile.cmccwifi.business.update;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateInfoRequest implements Parcelable {

    /**
     * Android looks up this CREATOR by name when unparcelling, so the field name and its public
     * static final modifiers are required.
     */
    public static final Parcelable.Creator<UpdateInfoRequest> CREATOR = new UpdateInfoCreator();
    
    private String requestId;

	private String accountNumber;

    private String accountPassword;
    
    private String deviceModel;
    
    private String channelCode;
    
    private int historyType;

    private String extraParam;

    private String extraValue;
    
    private final String versionKey = "version";
    private final String platformKey = "platform";
    private final String appNameKey = "app_name";
    private final String provinceKey = "province";
    
    private final String historyFlagKey = "history_flag";

	private final String osVersionKey = "os_version";
	private final String terminalModelKey = "terminal_model";
	private final String wlanKey = "g3wlan";
	
	private String responseData;

	/**
	 * Leaves every string null and historyType 0 until the setters fill them in.
	 */
	public UpdateInfoRequest() {

    }

    public UpdateInfoRequest(String requestId,
    						String accountNumber,
    						String accountPassword,
                            String deviceModel,
                            String channelCode,
                            int historyType,
                            String extraParam,
                            String extraValue) {
    	this.requestId = requestId;
    	this.accountNumber = accountNumber;
    	this.accountPassword = accountPassword;
    	this.deviceModel = deviceModel;
    	this.channelCode = channelCode;
    	this.historyType = historyType;
    	this.extraParam = extraParam;
    	this.extraValue = extraValue;
    }
    
    /**
     * Stores a response string that stays in this object only; writeToParcel does not include it.
     */
    public void setResponseData(String expressVersionInfo) {
    	this.responseData = expressVersionInfo;
    }
    
    public String getResponseData() {
    	return this.responseData;
    }
    
    public void setHistoryType(int historyType) {
    	this.historyType = historyType;
    }
    
    public void setRequestId(String requestId) {
    	this.requestId = requestId;
    }
    
    public String getRequestId() {
    	return this.requestId;
    }
    
    public void setAccountNumber(String accountNumber) {
    	this.accountNumber = accountNumber;
    }
    
    public void setAccountPassword(String accountPassword) {
    	this.accountPassword = accountPassword;
    }
    
    @Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}
    
    public void setDeviceModel(String deviceModel) {
    	this.deviceModel = deviceModel;
    }
    
    public void setChannelCode(String channelCode) {
    	this.channelCode = channelCode;
    }
    
    public void setExtraParam(String extraParam) {
    	this.extraParam = extraParam;
    }
    
    public void setExtraValue(String extraValue) {
    	this.extraValue = extraValue;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is requestId, accountNumber, accountPassword, deviceModel, channelCode,
		// historyType, extraParam, extraValue; writeString accepts null, so unset fields are
		// written as nulls. Adding or reordering a field here needs the same change in
		// UpdateInfoCreator.
		dest.writeString(requestId);
		dest.writeString(accountNumber);
		dest.writeString(accountPassword);
		dest.writeString(deviceModel);
		dest.writeString(channelCode);
		dest.writeInt(historyType);
		dest.writeString(extraParam);
		dest.writeString(extraValue);
	}

}
