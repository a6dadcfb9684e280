/*
 * Turns an incoming SMS into a local push notification. The PDUs from the pdus extra are rebuilt
 * into SmsMessage objects, their user data is decoded as UTF-8, and the text is split on '|' into
 * appid, msgid, title, text, type and an optional url. When the appid matches this device's app
 * id, a notification is posted whose tap broadcasts com.aoe.action.SMSNotify with those fields.
 * The raw text also goes to the registered callbacks, and a report with code "07", the current
 * time and msgid is sent under the app's recorded name.
 */
package com.cmcc.aoe.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.cmcc.aoe.business.ReportSender;
import com.cmcc.aoe.data.PackageRecord;
import com.cmcc.aoe.data.PackageRecordDao;
import com.cmcc.aoe.sdk.AOEMessageType;
import com.cmcc.aoe.sdk.AoeHelperInternal;
import com.cmcc.aoe.util.DeviceInfo;
import com.cmcc.aoe.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSDataReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Log.showTestInfo("SMSDataReceiver", "on Receive:" + intent.toString());
			handleSmsPdus(context, intent);
		}
	}
	
	private static void handleSmsPdus(Context context,Intent intent){
		
	    // The pdus extra must be present and hold byte arrays; each element is cast one by one.
	    Object[] o = (Object[])intent.getSerializableExtra("pdus");
	    
		byte[][] pdus ;
		pdus = new byte[o.length][];
		for(int i=0;i<o.length;i++){
			pdus[i] = (byte[])o[i];
		}

		byte[][] pdu = new byte[pdus.length][];
		SmsMessage message[] = new SmsMessage[pdu.length];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = pdus[i];
			message[i] = SmsMessage.createFromPdu(pdu[i]);
		}
		String decodeStr = null;
		// Each message overwrites decodeStr, so only the last part's user data is parsed below,
		// and a part that fails to decode leaves the previous value in place.
		for (int i = 0; i < message.length; i++) {
			try {
				decodeStr = new String(message[i].getUserData(), "UTF-8");
				Log.showTestInfo("SMSDataReceiver", "SMS UserData is:" + decodeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		String appid = null,msgid = null,title = null,text = null,type = null,url = null;
		if(decodeStr!=null){
			String[] str = decodeStr.split("\\|");
			// At least five fields are needed. For example, "a|m|t|x|1" gives appid a, msgid m,
			// title t, text x, type 1 and a null url, while four fields leave every value null and
			// nothing is shown.
			if(str!=null&&str.length>4){
				appid = str[0];
				msgid = str[1];
				title = str[2];
				text = str[3];
				type = str[4];
				if(str.length>5){
					url = str[5];
				}
			}
		}
		if(appid!=null&&DeviceInfo.getAppId(context).equals(appid)){
		
			Intent it = new Intent();
			it.setAction("com.aoe.action.SMSNotify");
			it.putExtra("appid", appid);
			it.putExtra("msgid", msgid);
			it.putExtra("type", type);
			it.putExtra("url", url);
			NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
			int icon = DeviceInfo.getAppIcon(context, appid); 
			
			// The random request code below 1000 plus FLAG_CANCEL_CURRENT gives each notification
			// its own extras. FLAG_IMMUTABLE stops the holder of the PendingIntent from filling in
			// other extras.
			Notification simpleNoti  = new Notification.Builder(context).setSmallIcon(icon).setTicker(title)
					.setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(text)
					.setContentIntent(PendingIntent.getBroadcast(context, (int)(1000 * Math.random()), it, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.build();
			simpleNoti.defaults |= Notification.DEFAULT_SOUND;
			simpleNoti.flags |= Notification.FLAG_AUTO_CANCEL;
			// A separate random id below 1000 is used, so a new notification only replaces an
			// earlier one when their ids happen to match.
			noti.notify((int)(1000 * Math.random()), simpleNoti);
			AoeHelperInternal.getInstance().callbacks.onNotifyData(AOEMessageType.AOE_MESSAGE_NOTIFY, decodeStr.getBytes());
			
			
			PackageRecord pRecord =PackageRecordDao.getInstance(context).findByAppId(appid);
			// appName stays empty when no package record exists for this appid.
			String appName ="";
			
			if(pRecord !=null) {
				appName = pRecord.appName;
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
			String time = sdf.format(new Date(System.currentTimeMillis()));
			String smsReport = ReportSender.buildReport(new String[]{"07",time,msgid});
			
			// An empty string from buildReport means no report is sent.
			if(!"".equals(smsReport)){
				ReportSender.sendReport(appid,appName,smsReport);
			}
			
		}
		
	}

}
