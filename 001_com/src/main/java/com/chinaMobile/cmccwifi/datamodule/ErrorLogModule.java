/*
 * Carries one error report as six strings and sends it off the calling thread. The
 * PortalResponseObj constructor picks the source of the code and message by the response code.
 * uploadErrorLog then builds a request header from the connected SSID and CMCCManager state, wraps
 * the report in an XML document via RequestXmlBuilder, and passes the serialized text to
 * EventUploader.saveEvent.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.content.Context;

import com.chinamobile.cmccwifi.datacollection.EventUploader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import org.w3c.dom.Document;

/**
 * 
 * 错误日志实体类
 * 
 */
public class ErrorLogModule {
  private String errorCode;
  private String errorMessage;
  private String summary;
  private String requestUrl;
  private String actionType;
  private String logTime;

  public ErrorLogModule() {

  }

  public ErrorLogModule(String errorCode, String errorMessage, String summary, String requestUrl,
      String actionType, String logTime) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
    this.summary = summary;
    this.requestUrl = requestUrl;
    this.actionType = actionType;
    this.logTime = logTime;
  }

  public ErrorLogModule(PortalResponseObj portalResponseObj, String summary, String actionType,
      String logTime) {
    this.summary = summary;
    // For a NETWORK_EXCEPTION response the code and message come from its exception detail;
    // otherwise they come from the response's own code and msg. Either way the int code becomes a
    // String by concatenation, so a code of 5 gives "5".
    if (portalResponseObj.getCode() == ErrorMessagesModule.NETWORK_EXCEPTION){
      this.errorCode = portalResponseObj.getExceptionDetail().getErrorCode() + "";
      this.errorMessage = portalResponseObj.getExceptionDetail().getMessage();
      this.requestUrl = portalResponseObj.getRequest();
    }else{
      this.errorCode = portalResponseObj.getCode() + "";
      this.errorMessage = portalResponseObj.getMsg();
      this.requestUrl = portalResponseObj.getRequest();
    }
    this.actionType = actionType;
    this.logTime = logTime;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public String getRequestUrl() {
    return requestUrl;
  }

  public void setRequestUrl(String requestUrl) {
    this.requestUrl = requestUrl;
  }

  public String getActionType() {
    return actionType;
  }

  public void setActionType(String actionType) {
    this.actionType = actionType;
  }

  public String getLogTime() {
    return logTime;
  }

  public void setLogTime(String logTime) {
    this.logTime = logTime;
  }

  /**
   * 上传错误日志
   * 
   * @param context
   * @param cmccManager
   * @param errorLog
   */
  public static void uploadErrorLog(final Context context, final CMCCManager cmccManager,
      final ErrorLogModule errorLog) {
    // Runs on a new thread, so the call returns at once and the caller gets no result or error.
    // The SSID is read inside the thread, at the moment it runs.
    new Thread(new Runnable() {

      @Override
      public void run() {
        String ssid = WifiUtils.getConnectedSsid(context);
        GovBusinessStatusModule orgModuel =
            cmccManager.getOrgStateCache().get(ssid);
        String phoneNum = "";
        boolean isGov = false;
        // A cached organisation state for the connected SSID marks the report as gov and supplies
        // its phone number. With none, isGov stays false and the phone number stays empty.
        if (orgModuel != null) {
          isGov = true;
          phoneNum = orgModuel.getPhone_num();
        }
        RequestHeaderModule requestHeaderModule =
            RequestHeaderModule.initRequestHeader(context, cmccManager.getCmccState().isRoaming(),
                cmccManager.getMperferce(), ssid, isGov, phoneNum);
        Document document =
            RequestXmlBuilder.createErrorLogDocument(requestHeaderModule, errorLog);
        // If the document or its XML text is null, nothing is saved and the report is dropped
        // without notice.
        if (document != null) {
          String dataString = XmlUtils.toXmlString(document);
          if (dataString != null) {
            EventUploader.saveEvent(context, "uploadErrorLog.service", dataString);
          }
        }
      }
    }).start();
  }
}
