/*
 * Handles the SMS notify action in two steps. It first opens either the carried URL or this app's
 * launch activity. It then builds a report from the current time and message id and sends it under
 * the app name stored for the appid. Exceptions are caught and logged.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cmcc.aoe.business.ReportSender;
import com.cmcc.aoe.data.PackageRecord;
import com.cmcc.aoe.data.PackageRecordDao;
import com.cmcc.aoe.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSNotifyReceiver extends BroadcastReceiver {
	/**
	 * The pattern gives a 14-digit timestamp made of year, month, day, hour, minute and second.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMddhhmmss");

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if ("com.aoe.action.SMSNotify".equals(intent.getAction())) {
				Log.showTestInfo("SMSWakeupReciever",
						"on Receive SMSNotify action");
				String appid = intent.getStringExtra("appid");
				String msgid = intent.getStringExtra("msgid");
				String type = intent.getStringExtra("type");
				String url = intent.getStringExtra("url");
				// When type is "3", the url extra is opened as a browsable VIEW intent. Any other
				// type, including null, starts this app's launcher activity.
				if ("3".equals(type)) {

					Uri uri = Uri.parse(url);
					Intent vIntent = new Intent("android.intent.action.VIEW",
							uri);
					vIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					// NEW_TASK is needed because a receiver's context is not an activity.
					vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(vIntent);

				} else {
					Intent launchIntent = context.getPackageManager()
							.getLaunchIntentForPackage(context.getPackageName());
					context.startActivity(launchIntent);
				}

				PackageRecord pRecord = PackageRecordDao.getInstance(context)
						.findByAppId(appid);
				// appName stays empty when no record matches the appid, and the report is still
				// sent with it.
				String appName = "";

				if (pRecord != null) {
					appName = pRecord.appName;
				}
				String time = dateFormat.format(new Date(System
						.currentTimeMillis()));
				String smsReport = ReportSender.buildReport(new String[] { "08",
						time, msgid });

				// A report is sent only when buildReport returns a non-empty string.
				if (!"".equals(smsReport)) {
					ReportSender.sendReport(appid, appName, smsReport);
				}

			}

		} catch (Exception e) {
			Log.showTestInfo("SMSWakeupReciever", "Exception:" + e.getMessage());
		}
	}

}
