/*
 * Tracks which Wi-Fi networks currently hold an authenticated connection, along with login, logout
 * and count-start timestamps. setConnStatus and isConnected(Context, String) route an SSID to one
 * flag through the same kind of chain of string checks. Roaming SSIDs are decided by RoamingTools,
 * and in setConnStatus any other name becomes the single remembered organisation SSID.
 * isConnected() reports whether any of its listed flags is set. Timestamps are stored as epoch
 * milliseconds and formatted on read by formatTime.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.content.Context;

import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.utils.RoamingTools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 链接状态实体类
 * 
 */
public class ConnStateModule {

  /**
   * Epoch milliseconds, where 0 means never set. getLoginTime then formats the epoch itself rather
   * than returning an empty value.
   */
  private long loginTime = 0; // 连接建立时间
  private long logoutTime = 0; // 连接断开时间

  private long beginCountTime = 0; // 计时开始时间

  /**
   * Only one organisation SSID is remembered at a time. setConnStatus overwrites it with any SSID
   * that matches none of the named networks.
   */
  private String org_ssid = "";

  /**
   * 是否gov该ssid已建立连接
   */
  private boolean connStatus_org = false;

  /**
   * 是否该ssid已建立portal连接
   */
  private boolean connStatus_cmcc = false;
  private boolean connStatus_edu = false;
  private boolean connStatus_auto = false;
  private boolean connStatus_roam = false;
  private boolean connStatus_free = false;

  private boolean connStatus_web = false;

  public boolean isConnStatus_web() {
		return connStatus_web;
	}

	public void setConnStatus_web(boolean connStatus_web) {
		this.connStatus_web = connStatus_web;
	}

public String getLoginTime() {
    return formatTime(loginTime);
  }

  public long getTime() {
	  return loginTime;
  }
  
  public long getLoginTimeLong() {
    return loginTime;
  }

  public void setLoginTime(long loginTime) {
    this.loginTime = loginTime;
  }

  public long getLogoutTimeLong() {
    return logoutTime;
  }

  public String getLogoutTime() {
    return formatTime(logoutTime);
  }

  public void setLogoutTime(long logoutTime) {
    this.logoutTime = logoutTime;
  }

  /**
   * 是否有ssid建立连接
   * 
   * @return
   */
  public boolean isConnected() {
    // connStatus_auto is not part of this check, so a connection flagged only on CMCC-AUTO reports
    // false here.
    return connStatus_cmcc || connStatus_edu || connStatus_roam || connStatus_free
        || connStatus_org||connStatus_web;
  }

  /**
   * 指定ssid是否建立连接
   * 
   * @param context
   * @param ssid
   * @return
   */
  public boolean isConnected(Context context, String ssid) {
    // Starts false, so an SSID that matches no branch, including null, reports not connected. The
    // org branch needs the stored org_ssid to equal the SSID, so it answers only for the last SSID
    // routed there.
    boolean isConnect=false;
    if ("CMCC".equals(ssid)) {
      isConnect= connStatus_cmcc;
    } else if ("CMCC-EDU".equals(ssid)) {
      isConnect= connStatus_edu;
    } else if ("CMCC-AUTO".equals(ssid)) {
      isConnect= connStatus_auto;
    } else if (Constant.freeSsid.equals(ssid)) {
      isConnect= connStatus_free;
    } else if (RoamingTools.isRoamingSsid(context, ssid)) {
      isConnect= connStatus_roam;
    } else if(org_ssid!= null && org_ssid.equals(ssid)){
      isConnect= connStatus_org;
    }else if ("CMCC-WEB".equals(ssid)){
    	isConnect = connStatus_web; 
	}
    return isConnect;
  }

  /**
   * 建立连接
   * 
   * @param context
   * @param authentication
   * @param ssid
   */
  public void setConnStatus(Context context, boolean authentication, String ssid) {
    // The order matters: a name is tested against the fixed SSIDs and the free and roaming checks
    // before it falls through, so only an unrecognised name replaces org_ssid. For example,
    // setConnStatus(ctx, true, "X") stores "X" and sets connStatus_org, and a later call with "Y"
    // replaces "X".
    if ("CMCC".equals(ssid)) {
      connStatus_cmcc = authentication;
    } else if ("CMCC-EDU".equals(ssid)) {
      connStatus_edu = authentication;
    } else if ("CMCC-AUTO".equals(ssid)) {
      connStatus_auto = authentication;
    } else if (Constant.freeSsid.equals(ssid)) {
      connStatus_free = authentication;
    } else if (RoamingTools.isRoamingSsid(context, ssid)) {
      connStatus_roam = authentication;
    } else if ("CMCC-WEB".equals(ssid)){
      connStatus_web = authentication; 
    } else{
        this.org_ssid= ssid;
        connStatus_org= authentication;
      }
  }

  /**
   * Builds a new SimpleDateFormat on each call, so no formatter state is shared. The pattern keeps
   * minutes, drops seconds and uses the device's default time zone.
   */
  public static String formatTime(long time) {
    Date date = new Date(time);
    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    return format.format(date);
  }

  public ConnStateModule() {
    // Starts the count clock at construction, so getBeginCountTime is never 0 unless the setter
    // resets it.
    beginCountTime = System.currentTimeMillis();
  }

  public boolean isConnStatus_cmcc() {
    return connStatus_cmcc;
  }

  public void setConnStatus_cmcc(boolean connStatus_cmcc) {
    this.connStatus_cmcc = connStatus_cmcc;
  }

  public boolean isConnStatus_edu() {
    return connStatus_edu;
  }

  public void setConnStatus_edu(boolean connStatus_edu) {
    this.connStatus_edu = connStatus_edu;
  }

  public boolean isConnStatus_auto() {
    return connStatus_auto;
  }

  public void setConnStatus_auto(boolean connStatus_auto) {
    this.connStatus_auto = connStatus_auto;
  }

  public boolean isConnStatus_roam() {
    return connStatus_roam;
  }

  public void setConnStatus_roam(boolean connStatus_roam) {
    this.connStatus_roam = connStatus_roam;
  }

  public long getBeginCountTime() {
    return beginCountTime;
  }

  public void setBeginCountTime(long beginCountTime) {
    this.beginCountTime = beginCountTime;
  }

  public boolean isConnStatus_free() {
    return connStatus_free;
  }

  public void setConnStatus_free(boolean connStatus_free) {
    this.connStatus_free = connStatus_free;
  }

  public boolean isConnStatus_org(String ssid) {
    // Returns connStatus_org only when ssid equals the stored org_ssid; for any other SSID it
    // reports false whatever the flag holds.
    return org_ssid.equals(ssid)?connStatus_org:false;
  }

  public void setConnStatus_org(String org_ssid, boolean connStatus_org) {
    this.org_ssid = org_ssid;
    this.connStatus_org = connStatus_org;
  }

  public String getOrg_ssid() {
    return org_ssid;
  }

  public void setOrg_ssid(String org_ssid) {
    this.org_ssid = org_ssid;
  }
  

}
