/*
 * Builds the update-flow dialogs, all through Utils.createDialogWithChoice. The update and install
 * dialogs differ only in title and tip text: isEnforce picks the forced or normal tip, the app
 * name is put in front, and commonUpdateDialog appends a detail block filled from the
 * UpdateInfoResponse and adds yes/no buttons wired to the caller's listener. The tips dialog has a
 * single OK label and no listener.
 */
package com.chinamobile.cmccwifi.business.update;

import android.app.Dialog;
import android.content.Context;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.utils.Utils;

public class UpdateDialogBuilder {
	/**
	 * info must not be null, because its fields are read unconditionally when the detail block is
	 * built.
	 */
	public static Dialog createUpdateDialog(Context context,UpdateInfoResponse info, boolean isEnforce, OnButtonClickListener listener) {
		String appName = context.getString(R.string.app_name);
		return isEnforce?commonUpdateDialog(context, 
							context.getString(R.string.update_title),
							appName + context.getString(R.string.update_tips_force),info ,listener):
						commonUpdateDialog(context, 
								context.getString(R.string.update_title),
								appName + context.getString(R.string.update_tips_normal), info,listener);
	}
	
	public static Dialog createInstallDialog(Context context, UpdateInfoResponse info,boolean isEnforce, OnButtonClickListener listener) {
		String appName = context.getString(R.string.app_name);
		return isEnforce?commonUpdateDialog(context, 
							context.getString(R.string.update_title_common),
							appName + context.getString(R.string.install_tips_force),info,listener):
							commonUpdateDialog(context, 
									context.getString(R.string.update_title_common),
									appName + context.getString(R.string.install_tips_normal),info,listener);
	}
	
	/**
	 * tips is a string resource id resolved with getString; unlike the update dialogs, it passes
	 * null for the second button label and the listener.
	 */
	public static Dialog createTipsDialog(Context context, int tips) {
		return Utils.createDialogWithChoice(context, 
				context.getString(R.string.update_title_common), 
				context.getString(tips), true, context.getString(R.string.ok), null,null);
	}
	
	private static Dialog commonUpdateDialog(Context context, String title,String tips,UpdateInfoResponse info, OnButtonClickListener listener) {
		tips += getUpdateInfoString(context, info);
		return Utils.createDialogWithChoice(context, 
				title, tips, false,context.getString(R.string.yes), context.getString(R.string.no), listener);
	}
	
	/**
	 * Fills the update_detail_info template by replacing $fileSize, $releaseVersion and
	 * $versionInfo. String.replace swaps every occurrence, and a placeholder missing from the
	 * template leaves the text unchanged.
	 */
	private static String getUpdateInfoString(Context context, UpdateInfoResponse info) {
		String tips = context.getString(R.string.update_detail_info);
		

		String size = "";
		// A size of zero or less shows the unknown text instead of a formatted number.
		if (info.getFileSize() > 0) {
			size = Utils.formatSize(info.getFileSize(), "###,###");	
		} else {
			size = context.getString(R.string.unknown);
		}
		tips = tips.replace("$fileSize", size);
		
		String version = info.getVersion();
			
		// An empty version string counts as missing, just like null.
		if(version != null && version.length() > 0) {
			tips = tips.replace("$releaseVersion", version );
		}else {
			tips = tips.replace("$releaseVersion", context.getString(R.string.unknown) );
		}
		
		String desp =info.getVersionInfo();
		if(desp != null && desp.length() >0) {
			tips = tips.replace("$versionInfo", desp );
		}else {
			tips = tips.replace("$versionInfo", context.getString(R.string.not_have) );
		}
		
		return tips;
	}
	
}
