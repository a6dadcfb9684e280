/*
 * Keeps the stored service and package records in step with app installs and removals. A removal
 * that is not part of an update deletes the package record and stored service for that package,
 * provided a service was stored and the package is not this app. A replacement only looks up the
 * service and logs it. An install resolves service info, inserts a package record if none exists
 * yet, and sends the package-connect action. Any exception is caught and logged inside onReceive.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cmcc.aoe.data.PackageRecord;
import com.cmcc.aoe.data.PackageRecordDao;
import com.cmcc.aoe.data.ServiceInfo;
import com.cmcc.aoe.data.ServiceStore;
import com.cmcc.aoe.util.DeviceInfo;

/**
 * AoE 当前包安装、更新、删除信息
 */
public class PackageReceiver  extends BroadcastReceiver{

	private final String logTag = "PackageReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{
			
			String action = intent.getAction();
			
			Log.e(logTag,"onReceive:" + action);
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

				// EXTRA_REPLACING is true when the removal is the first step of an update, so
				// records are kept in that case.
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				if (!replacing) {
					try {
						// The data URI has the form package:<name>, and its scheme-specific part
						// is the bare package name.
						String packageName = intent.getData().getSchemeSpecificPart();
						
						ServiceInfo servInfo = ServiceStore.getInstance(context).getService(packageName);
						com.cmcc.aoe.util.Log.d(logTag, "onPackageRemove remove app name is:" + packageName );
						// Only packages that have a stored service have anything to clean up.
						if(servInfo != null){
							
							String localPackage = DeviceInfo.getAppPackage(context);
							
							if(!TextUtils.isEmpty(localPackage)) {
								if (TextUtils.equals(packageName, localPackage)) {
									
								}
							}
							
							// This app's own records are never purged by this receiver.
							if(!TextUtils.equals(packageName, context.getPackageName())) {
								
								PackageRecordDao.getInstance(context).deleteByPackage(packageName);
								ServiceStore.getInstance(context).removeService(packageName);
								
							}
							
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					
					String packageName = intent.getData().getSchemeSpecificPart();
					
					ServiceInfo servInfo = ServiceStore.getInstance(context).getService(packageName);
					com.cmcc.aoe.util.Log.d(logTag, "onPackageReplace app name is:" + packageName);
					if(servInfo != null){
						
						String localPackage = DeviceInfo.getAppPackage(context);
						
						if(!TextUtils.isEmpty(localPackage)) {
							if (TextUtils.equals(packageName, localPackage)) {
								
							}
						}
					}
				}

			} else if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				
				// The data string is "package:com.example.app", and dropping the 8 characters of
				// "package:" leaves "com.example.app".
				String packageName = intent.getDataString().substring(8);
				
				com.cmcc.aoe.util.Log.i(logTag, "onPackageAdd package name is: " + packageName+",current packagename:"+context.getPackageName());
				
				ServiceInfo sInfo = DeviceInfo.getServiceInfo(context, packageName);
				
				// The connect action is sent whether or not service info was found, but a record
				// is stored only when it was found.
				if(sInfo ==null) {
					DeviceInfo.sendAction(context, "com.leadtone.aoe.package.connect");
				}else{
					
					PackageRecord pRecord = PackageRecordDao.getInstance(context).findByPackage(packageName);
					
					// Inserting only when no record exists keeps a reinstall from adding a
					// duplicate row.
					if(pRecord ==null) {
						pRecord = new PackageRecord(sInfo.appName, packageName);
						PackageRecordDao.getInstance(context).insert(pRecord);
					}
					
					DeviceInfo.sendAction(context, "com.leadtone.aoe.package.connect");
				}
				
			}
			
		}catch(Exception e) {
			com.cmcc.aoe.util.Log.showTestInfo(logTag, "onReceive Exception "+e.getMessage());
		}
	}
	
}
