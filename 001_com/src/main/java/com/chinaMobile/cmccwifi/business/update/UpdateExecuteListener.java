/*
 * Callbacks for the update flow: check and download completion, download progress, update tips,
 * auto-download, install of a downloaded path, and a cancelled install with its forced flag.
 */
package com.chinamobile.cmccwifi.business.update;

import com.chinamobile.cmccwifi.bean.DownloadInfo;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;

public interface UpdateExecuteListener {

	
	public void handlerDownloadEnd();
	
	public void handlerCheckEnd();

	public void handleInstall(String path);
	
	public void handleUpdateTips(UpdateInfoResponse info);
	
	public void handleAutoDownload(UpdateInfoResponse info);
	
	public void handleDownloadProgressChanged(DownloadInfo info);
		
	public void handleCancelInstall(boolean isForce);

}
