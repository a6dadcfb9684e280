package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

import com.chinamobile.cmccwifi.http.CMCCWifiAuthException;

/**
 * Outcome of the last portal exchange (login, logout, password request): the portal's result
 * code and message, the request that was sent, and, when the exchange itself failed, the
 * exception (code {@link ErrorMessagesModule#NETWORK_EXCEPTION}).
 */
public class PortalResponseObj implements Serializable {
	/**
	 * Fixed, so stored instances still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int code;
	private String msg;
	private String request;
	private CMCCWifiAuthException exceptionDetail;

	public PortalResponseObj() {
	}

	public PortalResponseObj(int code, String msg, String request) {
		this.code = code;
		this.msg = msg;
		this.request = request;
	}

	/**
	 * With a null exception only the code is set, and msg and request stay null.
	 */
	public PortalResponseObj(CMCCWifiAuthException e) {
		this.code = ErrorMessagesModule.NETWORK_EXCEPTION;
		this.exceptionDetail = e;
		if (e != null) {
			this.msg = e.getMessage();
			this.request = e.getRequest();
		}
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public CMCCWifiAuthException getExceptionDetail() {
		return exceptionDetail;
	}

	public void setExceptionDetail(CMCCWifiAuthException exceptionDetail) {
		this.exceptionDetail = exceptionDetail;
	}

	@Override
	public String toString() {
		// exceptionDetail is left out of this text.
		return "code=" + code + " msg=" + msg + " request=" + request;
	}
}
