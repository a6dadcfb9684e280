/*
 * Holds the login details for a scan in one of two shapes: a token with a phone number, or a
 * passId and uid with a phone number. Fields that the chosen shape does not use stay null.
 * Instances come only from the two obtain overloads and have no setters.
 */
package com.evledex.scanlib.data.bean;

/**
 * 扫码的登录信息参数
 */
public class ScanLoginParam {
	private String passId;
	private String uid;
	private String token;
	private String phoneNumber;
	
	/**
	 * 登录构造方法
	 *
	 * @param passId  用户在邮箱中的id,也是passId
	 * @param clientId  实际上是token
	 * @param phoneNumber 手机号
	 */
	private ScanLoginParam(String passId, String uid, String clientId, String phoneNumber) {
		this.passId = passId;
        this.uid = uid;
        this.token = clientId;
        this.phoneNumber = phoneNumber;
	}
	
	/**
	 * Token form: passId and uid stay null, so callers can tell the form apart by which getters
	 * return null.
	 */
	public static ScanLoginParam obtain(String clientId, String phoneNumber){
        return new ScanLoginParam(null, null, clientId, phoneNumber);
    }
    /**
     * Three-argument form: token stays null. The overloads differ only in argument count, so the
     * order here must be passId, uid, then phone number.
     */
    public static ScanLoginParam obtain(String passId, String uid, String phoneNumber){
        return new ScanLoginParam(passId, uid, null, phoneNumber);
    }

    public String getPassId() {
		return passId;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getToken() {
		return token;
	}

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "ScanLoginParam{" +
                "passId='" + passId + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
