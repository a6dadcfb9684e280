package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * One occupied resource of a push/marketing request: the resource code and the time the client
 * last received it (empty for never).
 */
public class ReqPushBizMsgModule implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public fields with no accessors. Both stay null until assigned.
	 */
	public String resourceCode;
	public String lastTime;
}
