/*
 * Callbacks that UpdateCheckCallback drives during an update check: no update, update needed or
 * enforced, download progress and failure, a ready APK path, and a change of the enforce flag.
 */
package com.chinamobile.cmccwifi.callback;

import com.chinamobile.cmccwifi.bean.DownloadInfo;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;

public interface UpdateListener {
	public void onNoUpdate();
	public void onNeedUpdate(UpdateInfoResponse updateInfo);
	public void onEnforceUpdate(UpdateInfoResponse updateInfo);
	public void onDownloadProgress(DownloadInfo downloadInfo);
	public void onDownloadFailed();
	public void onApkReady(String filePath);
	public void onEnforceChanged(boolean isEnforce);
}
