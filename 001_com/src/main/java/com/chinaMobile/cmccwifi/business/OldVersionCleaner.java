/*
 * Manages an older client app found on the device, whose install state is given as one of the
 * three constants when the object is built and never changes. That state picks the tip text shown
 * to the user and the action taken on confirmation. A normal install is uninstalled by package
 * name. A system install is handled by installing a bundled apk over it, which preparePatchApk
 * must first copy out to shared storage.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OldVersionCleaner {
	private static final String UPDATE_DIR = "/sdcard/.cmccwifi/update";
	private static final String APK_FILENAME = "old_g3wlan.apk";
	private static final String APK_FULLPATH = UPDATE_DIR + "/" + APK_FILENAME;
	
	public static final int NOT_INSTALLED = 0;
	public static final int NORMAL_INSTALLED = 1;
	public static final int SYSTEM_INSTALLED = 2;
	
	private Context mContext;
	private int oldVersionState;
	
	public OldVersionCleaner(Context ctx, int installState) {
		mContext = ctx;
		oldVersionState = installState;
	}
	
	public int getTipsRes() {
		int resid = R.string.tips_oldversion_delete;
		// Any state but SYSTEM_INSTALLED, including NOT_INSTALLED or an unknown value, keeps the
		// delete tip.
		switch(oldVersionState){
		case SYSTEM_INSTALLED:
			resid = R.string.tips_oldversion_update;
			break;
		}
		
		return resid;
	}
	
	public void handleOK() {
		// NOT_INSTALLED or any unknown value matches no case, so nothing happens.
		switch(oldVersionState) {
		case NORMAL_INSTALLED:
			Utils.uninstallApp(mContext, "com.zentezo.g3wlan.client");
			break;
		case SYSTEM_INSTALLED:
			// Installs the file written by preparePatchApk, so that call must have returned a
			// non-null path first.
			Utils.installApk(mContext, APK_FULLPATH);
			break;
		}
	}

	/**
	 * Copies the bundled old apk to the update directory, replacing any file already there.
	 * @return the apk path, or null if it could not be written
	 */
	public String preparePatchApk() {
		String apkPath = null;
		boolean succ = true;
		File file = new File(APK_FULLPATH);
		{
			file = new java.io.File(UPDATE_DIR);
			// mkdirs also creates missing parent directories; if the directory neither exists nor
			// can be made, nothing is written and null is returned.
			if(file.exists() || file.mkdirs()){
				FileOutputStream ostream = null;
				InputStream istream=null;
				byte buffer[] = new byte[4096];
				try {
					file = new File(APK_FULLPATH);
					file.createNewFile();
					ostream = new FileOutputStream(file); 
					istream = mContext.getResources().openRawResource(R.raw.old_g3wlan);
					int size = 0;
					// read returns -1 at end of stream, which ends the loop; each pass writes at
					// most 4096 bytes.
					while((size=istream.read(buffer))>0){
						ostream.write(buffer, 0, size);
						ostream.flush();
					}
				}catch(IOException e){
					succ = false;
				}finally{
					// Close failures are ignored, so only errors while creating, opening or
					// copying clear succ.
					try {
						if(ostream != null)
							ostream.close();
					} catch (IOException e){}
					try {
						if(istream != null)
							istream.close();
					} catch (IOException e){}
				}
			}else
				succ = false;
		}
		
		if(succ)
			apkPath = APK_FULLPATH;
		return apkPath;
	}

}
