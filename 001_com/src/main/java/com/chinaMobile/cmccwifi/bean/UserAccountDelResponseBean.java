package com.chinamobile.cmccwifi.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/** Reply of the XML service: root holding the response header. */
@XStreamAlias("root")
public class UserAccountDelResponseBean implements Serializable {

	private ResponseHeaderBean responseHeader;

	public ResponseHeaderBean getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseHeaderBean responseHeader) {
		this.responseHeader = responseHeader;
	}

	/**
	 * A nested header type of its own, not shared with ColumnSubcribeBean.ResponseHeaderBean. It
	 * adds timestamp.
	 */
	public static class ResponseHeaderBean implements Serializable {
		/**
		 * An int, so it stays 0 when never set.
		 */
		private int returnCode;
		private String errorMessage;
		private String timestamp;

		public int getReturnCode() {
			return returnCode;
		}

		public void setReturnCode(int returnCode) {
			this.returnCode = returnCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public String getTimestamp() {
			return timestamp;
		}
	}

}
