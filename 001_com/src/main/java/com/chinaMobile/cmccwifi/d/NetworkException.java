/*
 * Carries a numeric error code and a detail string next to the exception message; the code is
 * either given directly or derived from the type of the cause.
 */
package com.chinamobile.cmccwifi.d;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.UnknownHostException;

/**
 * 网络异常
 */
public class NetworkException extends Exception implements Serializable {
    //超时状态
    public final static int REQ_STATUS_TIMEOUT = 998;
    //IO异常
    public final static int REQ_STATUS_IOEX = 997;
    //无法链接服务器
    public final static int REQ_STATUS_UNKNOWN_HOST = 996;
    //未知异常
    public final static int REQ_STATUS_OTHER = 993;
    //错误码
	private int errorCode;
	//执行详情
	private String detail;

	/**
	 * The code is stored as given, so it need not be one of the constants above.
	 */
	public NetworkException(int errorCode, String message, String detail) {
		super(message);
		this.errorCode = errorCode;
		this.detail = detail;
	}

	public NetworkException(Throwable cause, String detail) {
		super(cause);
		this.detail = detail;

		// Order matters: InterruptedIOException (SocketTimeoutException among them) and
		// UnknownHostException are both IOException subclasses, so they are tested first; e.g. a
		// SocketTimeoutException maps to 998, a plain IOException to 997, and anything else, null
		// included, to 993.
		if (cause instanceof InterruptedIOException) {
			errorCode = REQ_STATUS_TIMEOUT;
		} else if (cause instanceof UnknownHostException) {
			errorCode = REQ_STATUS_UNKNOWN_HOST;
		} else if (cause instanceof IOException) {
			errorCode = REQ_STATUS_IOEX;
		} else {
			errorCode = REQ_STATUS_OTHER;
		}
	}
	public int getErrorCode() {
		return errorCode;
	}
	public String getDetail() {
		return detail;
	}
}
