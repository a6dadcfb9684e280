/*
 * One callback that receives the application object, an int login type, a source string, a string
 * map, an SSID and a PortalResponseObj.
 */
package com.chinamobile.cmccwifi.event;

import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import java.util.Map;

public interface IfinishPerLoginForAuthportal {
	void finishPerLoginToLogin(CMCCApplication context,int loginType,String From,Map<String, String> parms ,String ssid ,PortalResponseObj reqObj);
}
