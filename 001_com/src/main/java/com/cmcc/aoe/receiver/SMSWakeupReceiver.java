/*
 * Reacts to a wake-up SMS. The message body is decoded by CodecUtil into an app id, and a report
 * with code "04" and the current time is sent for it. It then either broadcasts a reconnection
 * request, or, when the network is up, refreshes the service state. If this package is the first
 * registered service and the gateway info and passkey are stored, it saves that service and
 * broadcasts a restart-done notice carrying it. The SMS broadcast is aborted at the end so that
 * later receivers do not get it.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcc.aoe.business.ReportSender;
import com.cmcc.aoe.data.PackageRecord;
import com.cmcc.aoe.data.PackageRecordDao;
import com.cmcc.aoe.data.ServiceInfo;
import com.cmcc.aoe.data.ServiceStore;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.CodecUtil;
import com.cmcc.aoe.util.DeviceInfo;
import com.cmcc.aoe.util.Log;
import com.cmcc.aoe.util.NetworkUtil2;
import com.cmcc.aoe.util.SmsUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SMSWakeupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.showTestInfo("SMSWakeupReciever", "on receive wake up message SMS port = 16860");

		String decodeMsg = SmsUtil.getMessageBody(intent);

		// An empty or missing body skips the report but still runs the reconnect and service logic
		// below.
		if (!TextUtils.isEmpty(decodeMsg)) {
			try {
				byte[] smsData = CodecUtil.decodeBytes(decodeMsg);
				String appId = new String(smsData, "utf-8");
				
				PackageRecord pRecord = PackageRecordDao.getInstance(context).findByAppId(appId);
				String appName = "";
				
				if(pRecord !=null) {
					appName = pRecord.appName;
				}
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
				String time = sdf.format(new Date(System.currentTimeMillis()));
				String smsReport = ReportSender.buildReport("04", time);
				
				if(!"".equals(smsReport)) {
					ReportSender.sendReport(appId, appName, smsReport);
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.showTestInfo("SMSWakeupReciever", "SMS Wakeup Data is parse error...");
			}
		}

		// Reconnection takes priority, so the service check only runs when no reconnect is needed
		// and the network is available.
		if (DeviceInfo.needSmsReconnect(context)) {
			
			Intent tIntent = new Intent("com.leadtone.aoe.sms.reconnection");
			context.sendBroadcast(tIntent);			
		}  else if (NetworkUtil2.isNetworkAvailable(context)) {
			
			Log.showTestInfo("SMSWakeupReciever", "Network availble,check Service..");
			//check aoe	
			DeviceInfo.checkServiceState(context);
			
			List<ServiceInfo > services =  ServiceStore.getInstance(context).getServices();

			if(services.size()>0) {
			
				// Only the first entry of the service list is compared with the local package; any
				// later entries are ignored.
				if(services.get(0).packageName.equals(DeviceInfo.getLocalPackage(context))) {
					
					// Returning here also skips abortBroadcast at the end, so the SMS then
					// continues on to other receivers.
					if(AoiPushSetting.readAoiGwInfo(context)==null || AoiPushSetting.readAoiGwPasskey(context)==null) {
						return;
					}
					DeviceInfo.saveServiceInfo(context, services.get(0).packageName, services.get(0).version);
					
					Intent rebindAoeIntent = new Intent("com.cmcc.aoe.service.ServiceRestartDone");
					// The cast requires ServiceInfo to implement Serializable, because the
					// receiver of the broadcast reads the whole object from this extra.
					rebindAoeIntent.putExtra("rebind_aoe_version", (Serializable) services.get(0));
					context.sendBroadcast(rebindAoeIntent);
				}
				
			}
			
		} else {
			
			Log.showTestInfo("SMSWakeupReciever", "Network is unavailble,server don't run");
		}
		
		//阻止短信广播继续传给其他接收者
		abortBroadcast();
	}

}
