/*
 * Serializable record of one user sign-in: phone number, sign time and description, plus a
 * consecutive-day count and the total score for that streak. Every field is a string, so counts
 * are not parsed or checked here.
 */
package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * 用户签到列表信息
 * */
public class UserSignInListModule implements Serializable{

    private String mobileNo;
    private String signTime;
    private String description;
    
    private String signin_day;//连续签到天数
    private String signin_scroe;//连续签到天数总获得积分

    public UserSignInListModule() {

    }

    /**
     * Fills only the phone number, time and description; signin_day and signin_scroe stay null
     * until their setters are called.
     */
    public UserSignInListModule(String mobileNo, String signTime, String description) {
        this.signTime = signTime;
        this.mobileNo = mobileNo;
        this.description = description;
    }

    /**
     * @return the mobileNo
     */
    public String getMobileNo() {
        return mobileNo;
    }

    /**
     * @param mobileNo
     *            the mobileNo to set
     */
    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    /**
     * @return the signTime
     */
    public String getSignTime() {

        return signTime;
    }

    /**
     * @param signTime
     *            the signTime to set
     */
    public void setSignTime(String signTime) {

        this.signTime = signTime;
    }

    /**
     * @return the description
     */
    public String getDescription() {

        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

	/**
	 * The streak day count and score are held as strings exactly as given, and both stay null
	 * unless set.
	 */
	public String getSignin_day() {
		return signin_day;
	}

	public void setSignin_day(String signin_day) {
		this.signin_day = signin_day;
	}

	public String getSignin_scroe() {
		return signin_scroe;
	}

	public void setSignin_scroe(String signin_scroe) {
		this.signin_scroe = signin_scroe;
	}

}
