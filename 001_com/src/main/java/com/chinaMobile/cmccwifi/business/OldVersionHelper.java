/*
 * Handles an older client app. Depending on type, it either uninstalls that package or installs an
 * APK copied out of this app's raw resources onto external storage. For type 2, extractOldApk must
 * write the file before handleOldVersion installs it.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OldVersionHelper {
	
	private static final String updateDir = Environment.getExternalStorageDirectory().getPath() + "/.cmccwifi/update";
	private static final String oldApkPath = updateDir + "/old_g3wlan.apk";
	private Context context;
	private int type;
	public OldVersionHelper(Context context, int type){
		this.context = context;
		this.type = type;
	}
	
	/**
	 * Type 1 and any unrecognised type give the delete tip. Only type 2 gives the update tip.
	 */
	public int getTipStringId(){
		switch(type){
			case 1:
				return R.string.tips_oldversion_delete;
			case 2:
				return R.string.tips_oldversion_update;
		}
		return R.string.tips_oldversion_delete;
	}
	
	public void handleOldVersion(){
		// Any type other than 1 or 2 does nothing here.
		switch(type){
			case 1:
				CmccWifiUtils.uninstallApp(context, "com.zentezo.g3wlan.client");
				break;
			case 2:
				CmccWifiUtils.installApk(context, oldApkPath);
				break;
		}
	}
	
	public String extractOldApk(){
		File oldApkFile = new File(oldApkPath);
		// An existing file is replaced with a fresh copy from the bundled resource.
		if (oldApkFile.exists()){
			oldApkFile.delete();
		}
		File dir = new File(updateDir);
		if (!dir.exists()){
			// Returns null when the folder is missing and cannot be created.
			if (!dir.mkdirs()){
				return null;
			}
		}
		FileOutputStream fos = null;
		InputStream is = null;
		try{
			oldApkFile.createNewFile();
			fos = new FileOutputStream(oldApkFile);
			is = context.getResources().openRawResource(R.raw.old_g3wlan);
			byte[] buffer = new byte[1024*4];
			int len = 0;
			// Copies in 4 KiB chunks. read returns -1 at the end of the stream, which ends the
			// loop.
			while((len = is.read(buffer))>0){
				fos.write(buffer, 0, len);
				fos.flush();
			}
		}catch (IOException e){
			// A partly written file is left behind and is replaced on the next call.
			return null;
		}finally{
			if (fos != null){
				try{
					fos.close();
				}catch (IOException e){
					
				}
			}
			if (is != null){
				try{
					is.close();
				}catch (IOException e){
					
				}
			}
		}
		return oldApkPath;
	}
	
}
