/*
 * Fetches the user's WLAN package on a background thread and reports the outcome two ways: through
 * shared CMCCManager state, and by sending an empty message to the caller's Handler. Package state
 * is set to 1 and the stored response cleared before the request; the completion paths set it to
 * 2. The message number depends on both the result code and the starting activity, identified by
 * its local class name, so one number can mean different outcomes for different activities.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

public class WLANPackageHelper {
	
	
	
	/**
	 * Returns at once. act's application must be a CMCCApplication. An activity matching none of
	 * the three names receives no message, though state is still updated.
	 */
	public static void wlanBusinessThread(final Activity act, final String userName, final String password,final String bizType,final String verifyCode,final Handler mHandler){
		
		 Thread wlanBusinessRunnable = new Thread() {
			 @Override
			public void run(){
				 CMCCManager manager = ((CMCCApplication)act.getApplication()).getCMCCManager();
				 manager.getCmccState().setPackageState(1);
				 manager.getCmccState().setWlanPackageResp(null);
				 // A null user name or password skips the network call and goes to the else branch
				 // at the end.
				 if(userName!=null&&password!=null){
					 WLANBusinessHelper wlanBusinessHelper = new WLANBusinessHelper(act,manager.getMperferce().wlanservice_url);
					 GetWLANPackageRespDataModule wlanPackageRes = wlanBusinessHelper.getWLANPackage(userName,bizType,password,verifyCode);
					 if(wlanPackageRes!=null)
					 {
						wlanPackageRes.setUserName(userName); 
					 }
					 
					 System.out.println("getPackage=========="+userName);
					 // Result code "0" is success: PackageSurplusActivity gets 4,
					 // ManagerSetActivity 5, MoreActivity 9.
					 if(wlanPackageRes!=null&&wlanPackageRes.getResultCode()!=null&&"0".equals(wlanPackageRes.getResultCode()))
					 {
						 manager.getCmccState().setPackageState(2);
						 manager.getCmccState().setWlanPackageResp(wlanPackageRes);
						 if(act.getLocalClassName().equals("PackageSurplusActivity")){
							 mHandler.sendEmptyMessage(4);
						 }else if(act.getLocalClassName().equals("ManagerSetActivity")){
							 mHandler.sendEmptyMessage(5);
						 }else if(act.getLocalClassName().equals("MoreActivity")){
							 mHandler.sendEmptyMessage(9);
						 }
						
					 }
					 else{	 
						 // For codes 3 or 4, getVerifyCode holds an image URL. If it is empty or
						 // the image fails to load, control falls through to the generic
						 // completion below.
						 if((wlanPackageRes!=null&&wlanPackageRes.getResultCode()!=null)&&("3".equals(wlanPackageRes.getResultCode())||"4".equals(wlanPackageRes.getResultCode()))) 
						 {
							 if(wlanPackageRes.getVerifyCode()!=null&&wlanPackageRes.getVerifyCode().length()>0){
								  Bitmap bitmap = wlanBusinessHelper.returnBitMap(wlanPackageRes.getVerifyCode());
								  if(bitmap!=null){
									  manager.getCmccState().setWlanPackageResp(wlanPackageRes);
									  manager.getCmccState().setBitmap(bitmap);
									  // PackageSurplusActivity gets 1, ManagerSetActivity 2,
									  // MoreActivity 10. For example, code "4" from MoreActivity
									  // with a loadable image sends 10 and leaves package state at
									  // 1.
									  if(!act.getLocalClassName().equals("PackageSurplusActivity")){
										  if(!act.getLocalClassName().equals("ManagerSetActivity")){
											  if(act.getLocalClassName().equals("MoreActivity")){
												  mHandler.sendEmptyMessage(10);
											  }
											  return ;
										  }else{
											  mHandler.sendEmptyMessage(2);											  
										  }
									  }else{
										  mHandler.sendEmptyMessage(1);
									  }
									  return;
								  }
							 }
						 }else if((wlanPackageRes!=null&&wlanPackageRes.getResultCode()!=null)&&("9".equals(wlanPackageRes.getResultCode())))
						 {
							 // Same as the codes 3/4 branch, with messages 3, 4 and 11.
							 if(wlanPackageRes.getVerifyCode()!=null&&wlanPackageRes.getVerifyCode().length()>0){
								  Bitmap bitmap = wlanBusinessHelper.returnBitMap(wlanPackageRes.getVerifyCode());
								  if(bitmap!=null){
									  manager.getCmccState().setWlanPackageResp(wlanPackageRes);
									  manager.getCmccState().setBitmap(bitmap);
									  if(!act.getLocalClassName().equals("PackageSurplusActivity")){
										  if(!act.getLocalClassName().equals("ManagerSetActivity")){
											  if(act.getLocalClassName().equals("MoreActivity")){
												  mHandler.sendEmptyMessage(11);
											  }
											  return ;
										  }else{
											  mHandler.sendEmptyMessage(4);	
										  }
									  }else{
										  mHandler.sendEmptyMessage(3);
									  }
								
									  return ;
								  }
							 }
						 }else if((wlanPackageRes!=null&&wlanPackageRes.getResultCode()!=null)&&("122".equals(wlanPackageRes.getResultCode())))
						 {
							 // Code 122 stores the response without a bitmap, sends 2, 3 or 12 by
							 // activity, and leaves package state at 1.
							 manager.getCmccState().setWlanPackageResp(wlanPackageRes);
							 if(!act.getLocalClassName().equals("PackageSurplusActivity")){
								  if(!act.getLocalClassName().equals("ManagerSetActivity")){
									  if(act.getLocalClassName().equals("MoreActivity")){
										  mHandler.sendEmptyMessage(12);
									  }
									  return ;
								  }else{
									  mHandler.sendEmptyMessage(3);											  
								  }
							  }else{
								  mHandler.sendEmptyMessage(2);
							  }
							 return ;
						 }
						 // Every other outcome, including a null response, sends the same messages
						 // as success. For example, code "1" from ManagerSetActivity sends 5, so
						 // receivers must read the stored response to tell the cases apart.
						 manager.getCmccState().setPackageState(2);
						 manager.getCmccState().setWlanPackageResp(wlanPackageRes);	
						 if(act.getLocalClassName().equals("PackageSurplusActivity"))
						 {  
							 mHandler.sendEmptyMessage(4);
						 }					
						 else if(act.getLocalClassName().equals("ManagerSetActivity")){
							 mHandler.sendEmptyMessage(5);
						 }else if(act.getLocalClassName().equals("MoreActivity")){
							 mHandler.sendEmptyMessage(9);
						 }
					 }
				 }else{
					 // Without credentials, the stored response stays null from the reset above,
					 // and the messages are 5, 6 or 8.
					 manager.getCmccState().setPackageState(2);	
					 if(act.getLocalClassName().equals("PackageSurplusActivity"))
					 {  
						 mHandler.sendEmptyMessage(5);
					 }					
					 else if(act.getLocalClassName().equals("ManagerSetActivity")){
						 mHandler.sendEmptyMessage(6);
					 }else if(act.getLocalClassName().equals("MoreActivity")){
						 mHandler.sendEmptyMessage(8);
					 }
				 }
			 }
		 };
		 wlanBusinessRunnable.start();
	}

}
