/*
 * Builds the client's update and install prompt dialogs. Each public builder picks a title and a
 * tip string, puts the app name in front, and passes them to buildDialog. buildDialog appends the
 * version details from buildUpdateMessage and calls CmccWifiUtils.showRewriteDialog with yes/no
 * buttons and the caller's listener. createMessageDialog instead supplies a single OK button and
 * no listener. All text comes from string resources, so the Context must be able to resolve them.
 */
package com.chinamobile.cmccwifi.utils;

import android.app.Dialog;
import android.content.Context;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;
import com.chinamobile.cmccwifi.callback.RetryListener;

/**
 * 客户端软件升级相关的辅助类，用于创建相应的弹出提示框
 */
public class UpdateDialogHelper {

	/**
	 * 创建客户端更新对话框
	 * 
	 * @param context
	 *            上下文
	 * @param updateInfo
	 *            客户端新版本信息
	 * @param isForceUpdate
	 *            是否强制更新
	 * @param retryListener
	 *            用户选择之后的回调
	 * @return 构造好的对话框
	 */
	public static Dialog createUpdateDialog(Context context,
			UpdateInfoResponse updateInfo, boolean isForceUpdate,
			RetryListener retryListener) {
		String appName = context.getString(R.string.app_name);
		StringBuilder msg = new StringBuilder();
		// The forced and normal branches differ only in the tip resource; the title, buttons and
		// listener are the same.
		if (isForceUpdate) {
			msg.append(appName);
			msg.append(context.getString(R.string.update_tips_force));
			return buildDialog(context,
					context.getString(R.string.update_title), msg.toString(),
					updateInfo, retryListener);
		} else {
			msg.append(appName);
			msg.append(context.getString(R.string.update_tips_normal));
			return buildDialog(context,
					context.getString(R.string.update_title), msg.toString(),
					updateInfo, retryListener);
		}
	}

	/**
	 * 创建客户端安装提示对话框
	 * 
	 * @param context
	 *            上下文
	 * @param updateInfo
	 *            客户端新版本信息
	 * @param isForceUpdate
	 *            是否强制安装
	 * @param retryListener
	 *            用户选择之后的回调
	 * @return 构造好的对话框
	 */
	public static Dialog createInstallDialog(Context context,
			UpdateInfoResponse updateInfo, boolean isForceUpdate,
			RetryListener retryListener) {
		String appName = context.getString(R.string.app_name);
		StringBuilder msg = new StringBuilder();
		// Uses the common title rather than the update title; as above, only the tip resource
		// depends on isForceUpdate.
		if (isForceUpdate) {
			msg.append(appName);
			msg.append(context.getString(R.string.install_tips_force));
			return buildDialog(context,
					context.getString(R.string.update_title_common),
					msg.toString(), updateInfo, retryListener);
		} else {
			msg.append(appName);
			msg.append(context.getString(R.string.install_tips_normal));
			return buildDialog(context,
					context.getString(R.string.update_title_common),
					msg.toString(), updateInfo, retryListener);
		}
	}

	/**
	 * 创建提醒对话框
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            提醒信息的字符串资源ID
	 * @return 构造好的对话框
	 */
	public static Dialog createMessageDialog(Context context, int resId) {
		// Passes true where buildDialog passes false, and null for the second button and the
		// listener, so only an OK button is supplied.
		return CmccWifiUtils.showRewriteDialog(context,
				context.getString(R.string.update_title_common),
				context.getString(resId), true, context.getString(R.string.ok),
				null, null);
	}

	/**
	 * 构造对话框对象
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param msg
	 *            提示信息
	 * @param updateInfo
	 *            更新信息
	 * @param retryListener
	 *            用户选择后的回调
	 * @return 构造好的对话框
	 */
	private static Dialog buildDialog(Context context, String title,
			String msg, UpdateInfoResponse updateInfo,
			RetryListener retryListener) {
		// The version details are appended directly after the message, so any separator must come
		// from the tip or detail template resources.
		return CmccWifiUtils.showRewriteDialog(context, title, msg
				+ buildUpdateMessage(context, updateInfo), false,
				context.getString(R.string.yes), context.getString(R.string.no),
				retryListener);
	}

	/**
	 * 构造升级版本信息
	 * 
	 * @param context
	 *            上下文
	 * @param updateInfo
	 *            版本信息
	 * @return 构造好的升级版本信息
	 */
	private static String buildUpdateMessage(Context context,
			UpdateInfoResponse updateInfo) {
		String updateInfoString = context.getString(R.string.update_detail_info);
		String fileSizeString = context.getString(R.string.unknown);
		// A size of zero or less keeps the unknown resource text in place of $fileSize.
		if (updateInfo.getFileSize() > 0) {
			fileSizeString = CmccWifiUtils.formatTraffic(updateInfo.getFileSize(), "###,###");
		}
		// String.replace substitutes every occurrence of the placeholder; if the template lacks
		// it, the string is unchanged.
		updateInfoString = updateInfoString.replace("$fileSize", fileSizeString);

			String releaseVersion = updateInfo.getVersion();
			// A null or empty version falls back to the unknown text, so this placeholder is
			// replaced in both branches.
			if (releaseVersion != null && releaseVersion.length() > 0) {
				updateInfoString = updateInfoString.replace("$releaseVersion", releaseVersion);
			} else {
				updateInfoString = updateInfoString.replace("$releaseVersion", context.getString(R.string.unknown));
			}
		
		String versionInfo = updateInfo.getVersionInfo();
		// A missing description uses the not_have resource rather than unknown.
		if (versionInfo != null && versionInfo.length() > 0) {
			updateInfoString = updateInfoString
					.replace("$versionInfo", versionInfo);
		} else {
			updateInfoString = updateInfoString
					.replace("$versionInfo", context.getString(R.string.not_have));
		}
		return updateInfoString;
	}
}
