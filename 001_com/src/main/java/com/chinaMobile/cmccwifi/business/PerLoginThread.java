/*
 * Runs a portal authentication for loginName as a Runnable and hands the resulting code to the
 * listener.
 */
package com.chinamobile.cmccwifi.business;

import com.chinamobile.cmccwifi.callback.IntListener;
import com.chinamobile.cmccwifi.network.LoginRequest;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WlanStateChangeTool;

public class PerLoginThread implements Runnable{

	private IntListener listener;
	private String loginName;
	private WlanStateChangeTool worker;
	
	public PerLoginThread(IntListener listener,String loginName,WlanStateChangeTool worker){
		this.listener = listener;
		this.loginName = loginName;
		this.worker = worker;
	}
	
	@Override
	public void run() {
		int retryNum=0;
		int re=-1;
		// With a limit of 1 the loop body runs once. re stays -1 only if authenticate returned -1.
		while(retryNum<1){//预登录只尝试一次
			retryNum++;
			LogUtil2.logInfo("PerLoginThread","预登录尝试第"+retryNum+"次");
			CmccWifiUtils.logMessage("预登录线程  预登录尝试第"+retryNum+"次 ");
			re = PortalAuthenticator.getInstance(worker).authenticate(new LoginRequest(), loginName);
			CmccWifiUtils.logMessage("预登录线程  "+retryNum+"次   预登陆结果 "+ re);
			//结果为已登录时，再预登录一次进行确认
			if(re==0){
				LogUtil2.logInfo("PerLoginThread","预登录为已登录");
				re = PortalAuthenticator.getInstance(worker).authenticate(new LoginRequest(), loginName);
				if(re==0){
					LogUtil2.logInfo("PerLoginThread","第二次预登录为已登录");
				}else{
					LogUtil2.logInfo("PerLoginThread","第二次预登录不为已登录");
				}
			}
			if(re!=-1){
				break;
			}	
		}
		
		// Called once per run, on the thread running this Runnable, with the final code.
		listener.onInt(re);
	}

}
