/*
 * Holds one plugin event (interface id, event id, message) and uploads lists of them. Every
 * single-event overload wraps the event in a one-element list and ends in one of two list methods.
 * uploadEventInfo builds the request header from the given version and phone and hands the XML to
 * EventUploader.saveEvent. uploadSsidEventInfo builds the header from the connected SSID and the
 * device line number, then either sends in real time or saves, depending on connection status.
 * Both build the XML through RequestXmlBuilder and write it to the upload log.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datacollection.EventUploader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 
 * 插件事件信息
 * 
 */
public class EventInfoModule {
  /**
   * 上报接口标识
   */
  private String infId = "";

  /**
   * 事件编号
   */
  private String eventId = "";

  /**
   * 上报的事件内容
   */
  private String eventMessage = "";

  public EventInfoModule() {

  }

  public EventInfoModule(String infId, String eventId, String eventMessage) {
    this.infId = infId;
    this.eventId = eventId;
    this.eventMessage = eventMessage;
  }

  public String getInfId() {
    return infId;
  }

  public void setInfId(String infId) {
    this.infId = infId;
  }

  public String getEventId() {
    return eventId;
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }

  public String getEventMessage() {
    return eventMessage;
  }

  public void setEventMessage(String eventMessage) {
    this.eventMessage = eventMessage;
  }

  public static void uploadEventInfo(final Context context, final String version,
      final String phoneNum, final EventInfoModule eventInfo) {
    uploadEventInfo(context, version, phoneNum, eventInfo, null, null, null);
  }
  
  public static void uploadSsidEventInfo(final Context context, final String version,
	      final String phoneNum, final EventInfoModule eventInfo) {
	  uploadSsidEventInfo(context, version, phoneNum, eventInfo, null, null, null);
	  }

  public static void uploadEventInfo(final Context context, final String version,
      final String phoneNum, final EventInfoModule eventInfo, final String name, final String openId,final String uid) {
    // The list holds only this event, so the XML carries a single entry.
    System.out.println("uploadEventInfo=" + eventInfo.getInfId());
    List<EventInfoModule> eventInfoList = new ArrayList<EventInfoModule>();
    eventInfoList.add(eventInfo);
    uploadEventInfo(context, version, phoneNum, eventInfoList, name, openId, uid);
  }
  
  public static void uploadSsidEventInfo(final Context context, final String ssid,
	      final String name, final EventInfoModule eventInfo, final String eventName, final String openId,final String uid) {
	    System.out.println("uploadEventInfo=" + eventInfo.getInfId());
	    List<EventInfoModule> eventInfoList = new ArrayList<EventInfoModule>();
	    eventInfoList.add(eventInfo);
		uploadSsidEventInfo(context, ssid, name, eventInfoList, eventName, openId, uid);
	  }

  public static void uploadEventInfo(final Context context, final String version,
      final String phoneNum, final List<EventInfoModule> eventInfo) {
    uploadEventInfo(context, version, phoneNum, eventInfo, null, null, null);
  }

  public static void uploadEventInfo(final Context context, final String version,
      final String phoneNum, final List<EventInfoModule> eventInfo, final String name, final String openId,final String uid) {
    // All header and document work happens on a new thread, so the call returns at once and errors
    // are not reported back.
    new Thread(new Runnable() {
      @Override
      public void run() {
        RequestHeaderModule requestHeaderModule =
            RequestHeaderModule.initRequestHeader(context, version, phoneNum);
        Document document =
            RequestXmlBuilder.createEventInfoDocument(requestHeaderModule, eventInfo, name, openId, uid);
        // The XML is logged and saved only when both the document and its text are non-null;
        // otherwise the events are dropped.
        if (document != null) {
          String dataString = XmlUtils.toXmlString(document);
          if (dataString != null) {
            CmccWifiUtils.logMessageWithTag("uploadEventInfo    " + dataString, CmccWifiUtils.uploadEventLogPath);
            EventUploader.saveEvent(context, "uploadEventInfo.plugin", dataString);
          }
        }
      }
    }).start();
  }
  
  //全局事件上报
  public static void uploadSsidEventInfo(final Context context, final String version,
	      final String name, final List<EventInfoModule> eventInfo, final String eventName, final String openId,final String uid) {
	  
	  String ssid;
	  
	  // These lookups run on the caller's thread before the worker starts. If there is no
	  // application object or no CMCCManager, the method returns and nothing is uploaded.
	  CMCCApplication app = (CMCCApplication) context.getApplicationContext();
    if (app == null) {
      return;
    }
      CMCCManager manager = app.getCmccManager();
      if (manager == null) {
        return;
      }
      ssid = WifiUtils.getConnectedSsid(context);
	  

    // getLine1Number can throw, for example a SecurityException without phone-state permission,
    // and can return null. Both cases leave the phone number empty, so the header is still built.
    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String phoneNum = "";
    try{
        phoneNum = tm.getLine1Number();
        if(phoneNum==null){
            phoneNum="";
        }
    }catch(Exception e){
        e.printStackTrace();
    }
  	  // Copied into a final local so the worker thread can read it.
  	  final String uploadPhone = phoneNum;
  	    new Thread(new Runnable() {
  		  @Override
  	      public void run() {
  	        RequestHeaderModule requestHeaderModule =
  	            RequestHeaderModule.initRequestHeader(context, ssid, uploadPhone);
  	        Document document =
  	            RequestXmlBuilder.createEventInfoDocument(requestHeaderModule, eventInfo, eventName, openId, uid);
  	        if (document != null) {
  	          String dataString = XmlUtils.toXmlString(document);
  	          if (dataString != null) {
  	        	  boolean isGov = false;
  	        	  boolean isCMCCs = false;
                  // Only a cmccs_login_state of 11, 21 or 31 sets isCMCCs, which is then passed to
                  // getConnectionStatus.
                  isCMCCs = manager.getMperferce().cmccs_login_state == 11
            	    		|| manager.getMperferce().cmccs_login_state == 21
            	    		|| manager.getMperferce().cmccs_login_state == 31;
  	        	  int connectStatus = WifiUtils.getConnectionStatus(context,isCMCCs);
  	        	  // Status 1 sends the event at once with a header rebuilt from roaming state,
  	        	  // preferences and any cached organisation entry for the SSID, so it can carry
  	        	  // the gov flag and phone. Any other status stores the event through saveEvent
  	        	  // instead. The XML text is the same on both paths, built with the first header.
  	        	  if(connectStatus == 1){
	  		           GovBusinessStatusModule orgModuel = 
	  			        		 manager.getOrgStateCache().get(ssid);
	  			    	  String phoneNum = "";
	  			         if (orgModuel != null) {
	  			        	 isGov = true;
	  			            phoneNum = orgModuel.getPhone_num();
	  			          }
	  		        	    RequestHeaderModule govHeaderModule =
		  	    	                RequestHeaderModule.initRequestHeader(context, manager.getCmccState().isRoaming(), 
		  	    	                manager.getMperferce(), ssid, isGov, phoneNum);
	  		        	   EventUploader.uploadRealtime(context, govHeaderModule, "uploadSsidEventInfo.plugin", dataString);
	  		           }
  	        	  
                else{
  	              EventUploader.saveEvent(context, "uploadSsidEventInfo.plugin", dataString);
                }
  	            // Logs after either path, so the log entry does not record which path was taken.
  	            CmccWifiUtils.logMessageWithTag("uploadSsidEventInfo    " + dataString, CmccWifiUtils.uploadEventLogPath);
  	          }
  	        }
  	      }
  	    }).start();
  }
}
