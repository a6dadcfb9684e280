/*
 * Fetches the user's WLAN package on a background thread using a request header and a verify code
 * ID, then reports the outcome through CMCCManager state and empty Handler messages. Only
 * PackageSurplusActivity and ManagerSetActivity receive messages. When the reply asks for a verify
 * code, it synchronously requests a fresh code image through VerifyCodeHelper and stores the
 * bitmap and its ID for the next attempt.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;

import java.util.HashMap;

public class WLANPackageHelperNew {
	
	
	
	/**
	 * requestHeaderModule is used both for the package request and for any follow-up verify code
	 * request; verifyCodeID is sent along with verifyCode.
	 */
	public static void wlanBusinessThread(final RequestHeaderNewModule requestHeaderModule,final Activity act, final String userName, final String password,final String bizType,final String verifyCode,final String verifyCodeID,final Handler mHandler){
		
		 Thread wlanBusinessRunnable = new Thread() {
			 @Override
			public void run(){
				 CMCCManager manager = ((CMCCApplication)act.getApplication()).getCMCCManager();
				 manager.getCmccState().setPackageState(1);
				 manager.getCmccState().setWlanPackageResp(null);
				 if(userName!=null&&password!=null){
					 WLANBusinessHelper wlanBusinessHelper = new WLANBusinessHelper(act,manager.getMperferce().wlanservice_url);
					 GetWLANPackageRespDataModule wlanPackageRes = wlanBusinessHelper.getPackageNew(requestHeaderModule,userName,bizType,password,verifyCode,verifyCodeID);
					 RunLogCat.e("wlanPackageRes", "wlanPackageRes:"+wlanPackageRes);
					 if(wlanPackageRes!=null)
					 {
						wlanPackageRes.setUserName(userName); 
					 }
					 
					 System.out.println("getPackage=========="+userName);
					 // getResultCode() may be null, so a response without a result code falls
					 // through to the generic completion below.
					 if(wlanPackageRes!=null&&"0".equals(wlanPackageRes.getResultCode()))
					 {
						 manager.getCmccState().setPackageState(2);
						 manager.getCmccState().setWlanPackageResp(wlanPackageRes);
						 if(act.getLocalClassName().equals("PackageSurplusActivity")){
							 mHandler.sendEmptyMessage(4);
						 }
						
						else if(act.getLocalClassName().equals("ManagerSetActivity")){
							 mHandler.sendEmptyMessage(5);
						 }
						
					 }
					 else{	 
						 // For codes 3 or 4, a non-empty getVerifyCode only decides whether to
						 // fetch; the image URL comes from a new verify code request, not from
						 // this response.
						 if((wlanPackageRes!=null)&&("3".equals(wlanPackageRes.getResultCode())||"4".equals(wlanPackageRes.getResultCode()))) 
						 {
							 if(wlanPackageRes.getVerifyCode()!=null&&wlanPackageRes.getVerifyCode().length()>0){
								  VerifyCodeHelper vhelper = new VerifyCodeHelper();
								  
								  // The no-argument helper is enough here because
								  // indirectGetVerify needs no httpHandler; it posts to
								  // VerifyCodeHelper's default endpoint.
								  HashMap<String, String> map = vhelper.indirectGetVerify(requestHeaderModule, userName, bizType, "6", "2");
								  
								  // A null map or an image that fails to load falls through to the
								  // generic completion below, which sets state 2.
								  Bitmap bitmap = map != null ? wlanBusinessHelper.returnBitMap(map.get("verifyCodeUrl")) : null;
								 
								  if(bitmap!=null){
									  manager.getCmccState().setWlanPackageResp(wlanPackageRes);
									  manager.getCmccState().setBitmap(bitmap);
									  // The new image's ID is kept in state beside its bitmap, so
									  // the code the user types can be matched to it.
									  manager.getCmccState().setHistoryVerifyId(map.get("verifyCodeID"));
									  // PackageSurplusActivity gets 1 and ManagerSetActivity gets
									  // 2; package state stays 1.
									  if(!act.getLocalClassName().equals("PackageSurplusActivity")){
										  if(act.getLocalClassName().equals("ManagerSetActivity")){
											  mHandler.sendEmptyMessage(2);											  
										  }
									  }else{
										  mHandler.sendEmptyMessage(1);
									  }
        
									  return;
								  }
							 }
						 }else if((wlanPackageRes!=null)&&("9".equals(wlanPackageRes.getResultCode())))
						 {
							 if(wlanPackageRes.getVerifyCode()!=null&&wlanPackageRes.getVerifyCode().length()>0){
								 VerifyCodeHelper vhelper = new VerifyCodeHelper();
								  HashMap<String, String> map = vhelper.indirectGetVerify(requestHeaderModule, userName, bizType, "6", "2");
								  Bitmap bitmap = map != null ? wlanBusinessHelper.returnBitMap(map.get("verifyCodeUrl")) : null;
								  if(bitmap!=null){
									  manager.getCmccState().setWlanPackageResp(wlanPackageRes);
									  manager.getCmccState().setBitmap(bitmap);
									  manager.getCmccState().setHistoryVerifyId(map.get("verifyCodeID"));
									  // Same layout as the codes 3/4 branch, with messages 3 and
									  // 4.
									  if(!act.getLocalClassName().equals("PackageSurplusActivity")){
										  if(act.getLocalClassName().equals("ManagerSetActivity")){
											  mHandler.sendEmptyMessage(4);											  
										  }
									  }else{
										  mHandler.sendEmptyMessage(3);
									  }
									  return ;
								  }
							 }
						 }else if(wlanPackageRes!=null&&"122".equals(wlanPackageRes.getResultCode()))
						 {
							 // Code 122 stores the response without a bitmap and sends 2 or 3;
							 // package state stays 1.
							 manager.getCmccState().setWlanPackageResp(wlanPackageRes);
							 if(!act.getLocalClassName().equals("PackageSurplusActivity")){
								  if(act.getLocalClassName().equals("ManagerSetActivity")){
									  mHandler.sendEmptyMessage(3);											  
								  }
							  }else{
								  mHandler.sendEmptyMessage(2);
							  }
							  return;
						 }
						 // Any other outcome, including a null response, sends 4 or 5 like
						 // success.
						 manager.getCmccState().setPackageState(2);
						 manager.getCmccState().setWlanPackageResp(wlanPackageRes);	
						 if(act.getLocalClassName().equals("PackageSurplusActivity"))
						 {  
							 mHandler.sendEmptyMessage(4);
						 }					
						 else if(act.getLocalClassName().equals("ManagerSetActivity")){
							 mHandler.sendEmptyMessage(5);
						 }
					 }
				 }else{
					 // Without credentials, the messages are 5 or 6 and no response is stored.
					 manager.getCmccState().setPackageState(2);	
					 if(act.getLocalClassName().equals("PackageSurplusActivity"))
					 {  
						 mHandler.sendEmptyMessage(5);
					 }					
					 else if(act.getLocalClassName().equals("ManagerSetActivity")){
						 mHandler.sendEmptyMessage(6);
					 }
				 }
			 }
		 };
		 wlanBusinessRunnable.start();
	}

}
