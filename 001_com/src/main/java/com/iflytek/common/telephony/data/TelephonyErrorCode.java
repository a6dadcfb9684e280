package com.iflytek.common.telephony.data;

/**
 * 错误码
 * @hide
 */
public final class TelephonyErrorCode {
	/**
	 * Ranges: small numbers are request errors, six digit codes ending in 0001 come from query
	 * interfaces, and 9999xx are internal.
	 */
	public static final int SUCCESS = 0;
	//出错原因 错误描述
	public static final int ERROR_REQUEST_ILLEGAL = 1;  //非法请求
	/**
	 * The name uses a zero in place of the letter O; callers must use it exactly as written.
	 */
	public static final int ERR0R_CMD = 2; //CMD参数错误
	public static final int ERROR_ILLEGAL = 3;//参数非法
	public static final int ERROR_CALLER = 4;//调用方错误
	public static final int ILLEGAL_CALLER = 5; //非法调用者

	//接口返回码
	public static final int ERROR_GETFEE = 100001; //查询话费信息状态码
	public static final int ERROR_GETFLOW = 200001; //查询流量信息状态码
	public static final int ERROR_GETCREDIT = 300001; //查询积分信息状态码
	public static final int ERROR_GETBUSINESS = 400001; //查询在线业务状态码
	public static final int ERROR_GETCOMBO = 500001; //查询套餐状态码
	public static final int ERROR_GETBILL = 600001; //查询详单状态码
	public static final int ERROR_EMPTY_RESULT = 800001; //查询结果为空

	//内部错误码
	public static final int ERROR_UNKNOWN = 999999;
	public static final int ERROR_EXCEPTION = 999998;//异常错误
	public static final int ERROR_TIMEOUT = 999997;//请求超时

}
