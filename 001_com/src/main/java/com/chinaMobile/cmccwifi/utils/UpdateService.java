/*
 * Implements the update binder service, which checks for a newer client version and downloads it.
 * checkUpdate posts the request data to the update URL, parses the XML reply with
 * UpdateInfoParser, and reports needUpdate, noUpdate or checkFailed to the callback. The first
 * version entry parsed is kept in updateInfo, which getNewVersionUpdateInfo returns and
 * startDownload needs, so checkUpdate must have succeeded first. startDownload empties the target
 * directory, downloads the package there, relays progress and checks the MD5 before reporting
 * completion. Both requests store their task id in one field, so cancelUpdate cancels whichever
 * request started last.
 */
package com.chinamobile.cmccwifi.utils;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.bean.DownloadInfo;
import com.chinamobile.cmccwifi.bean.UpdateInfoRequest;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;
import com.chinamobile.cmccwifi.manager.IUpdate;
import com.chinamobile.cmccwifi.manager.IUpdateCallback;
import com.chinamobile.cmccwifi.response.UpdateInfoParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 客户端软件更新服务的接口实现，提供客户端软件更新的相关功能，包括检查升级和下载更新
 */
public class UpdateService extends IUpdate.Stub {
	private final String TAG = UpdateService.class.getSimpleName();

	/**
	 * Result of the last successful check; null means no newer version was found or no check has
	 * run.
	 */
	private UpdateInfoResponse updateInfo;

	private HttpDownloadHandler downloadHandler;
	/**
	 * Shared by checkUpdate and startDownload, so it only ever holds the most recent task.
	 */
	private int downloadTaskId;// 保存当前下载任务的ID

	public UpdateService() {
		downloadHandler = new HttpDownloadHandler();
	}

	/**
	 * Always returns 0, even when no task has been started yet.
	 */
	@Override
	public synchronized int cancelUpdate() {
		this.downloadHandler.cancel(this.downloadTaskId);
		return 0;
	}

	@Override
	public synchronized int checkUpdate(final UpdateInfoRequest request,
			final IUpdateCallback callback) {
		// Cleared first so that a reply listing no versions leaves null here and is reported as
		// noUpdate, not as a stale update.
		updateInfo = null;
		LogUtil2.logInfo(TAG, "checkUpdate url=" + request.getUrl());
		LogUtil2.logInfo(TAG, "checkUpdate request=" + request.getData());
		CmccWifiUtils.logMessage(TAG + "   checkUpdate url= "+request.getUrl());
		CmccWifiUtils.logMessage(TAG + "   checkUpdate request= "+request.getData());
		try {
			this.downloadTaskId = this.downloadHandler.post(request.getUrl(),
					null, request.getData(), request.getData().length(),
					new IAspHttpCallback() {
						@Override
						public void handleRequestError(int requestId, int errorCode) {
							LogUtil2.logInfo("handleRequestError", "id:"+requestId+"    errorCode:"+errorCode);
							// On a network error against the primary host, the URL is switched to
							// the backup and the check is re-run. The backup URL does not contain
							// the marker, so a second error goes to checkFailed(1), and at most
							// one retry happens.
							if (request.getUrl().contains("wlan.primary.example")) {
								request.setUrl("http://admin.backup.example/interface/queryClientVersionInfo.service");
								LogUtil2.logInfo(TAG, "checkUpdate 重试!");
								checkUpdate(request, callback);
							} else {
								try {
									callback.checkFailed(1);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void handleRequestComplete(int requestId, int statusCode, Hashtable headers,
								InputStream input, int bodyLength) {
							LogUtil2.logInfo("handleRequestComplete", "id:"+requestId+"    arg1:"+statusCode+"    arg2:"+headers+"    input:"+input+"    arg4:"+bodyLength);
							// Only a 200 reply with a body is parsed; everything else goes to the
							// retry or failure branch below.
							if (statusCode == 200 && input != null) {
								String response = CmccWifiUtils
										.readStreamAsString(input,
												"UTF-8");
								LogUtil2.logInfo(TAG, "response=" + response);
								CmccWifiUtils.logMessage(TAG + "   checkUpdate response= "+response);

								ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
										response.getBytes());
								boolean parseUpdateInfo = parseUpdateInfo(byteArrayInputStream);
								// A successful parse with updateInfo still null means the reply
								// had zero version entries.
								if (parseUpdateInfo) {
									if (updateInfo != null) {
										try {
											callback.needUpdate(updateInfo);
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									} else {
										try {
											callback.noUpdate();
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								} else {
									try {
										callback.checkFailed(2);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							} else {
								// A non-200 reply from the primary host retries once on the
								// backup, as in handleRequestError; a 200 with no body, or any
								// failure on the backup, gives checkFailed(2).
								if (statusCode != 200&&request.getUrl().contains("wlan.primary.example")) {
									// 改用备用地址重试
									request.setUrl("http://admin.backup.example/interface/queryClientVersionInfo.service");
									LogUtil2.logInfo(TAG, "checkUpdate 重试!");
									checkUpdate(request, callback);
								} else {
									try {
										callback.checkFailed(2);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
		} catch (Exception e) {
		}
		// Results arrive only through the callback; exceptions thrown while posting are swallowed
		// and 0 is still returned.
		return 0;
	}

	@Override
	public UpdateInfoResponse getNewVersionUpdateInfo() {
		return this.updateInfo;
	}

	@Override
	public synchronized int startDownload(String filename,
			final IUpdateCallback callback) {
		try {

			// Code 2 means no update info is available, for example when checkUpdate found no
			// newer version.
			if (this.updateInfo == null) {
				try {
					callback.downloadFailed(2);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return 0;
			}
			String apk_name = this.updateInfo.getFileName();
			if (prepareDownloadDir(filename, apk_name)) {
				String save_filename = filename;
				// A trailing slash is added when missing, so "/sdcard/dl" and "a.apk" give
				// "/sdcard/dl/a.apk".
				if (!filename.endsWith("/")) {
					save_filename += "/";
				}
				save_filename += apk_name;
				this.downloadTaskId = this.downloadHandler.downloadFile(
						this.updateInfo.getPkgUrl(), null, save_filename,
						new IAspHttpCallbackEx() {
							@Override
							public void handleProgressChanged(int requestId, int downloadedSize, int totalSize) {
								// The percentage uses the file size from the update info rather
								// than totalSize; for example, 512 of 2048 bytes gives 25, and a
								// size of 0 gives 0.
								long total = UpdateService.this.updateInfo
										.getFileSize();
								DownloadInfo downloadInfo = new DownloadInfo();
								downloadInfo.setDownCurrentSize(downloadedSize);
								downloadInfo.setDownTotalSize(total);
								downloadInfo
										.setDownFileName(UpdateService.this.updateInfo
												.getFileName());
								downloadInfo
										.setDownPercent(total > 0 ? (int) (downloadedSize * 100 / total) : 0);
								try {
									callback.downloadProgressChanged(downloadInfo);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void handleDownloadFileFinish(int requestId, String filePath) {
								try {
									// With no MD5 in the update info the file is accepted
									// unchecked; otherwise downloadFinish is sent only if
									// CmccWifiUtils.isExistingFile accepts the path and hash, and
									// downloadFailed(1) otherwise.
									if (TextUtils.isEmpty(UpdateService.this.updateInfo.getMd5())
											|| CmccWifiUtils.isExistingFile(filePath, UpdateService.this.updateInfo.getMd5())) {
										callback.downloadFinish(filePath);
									} else {
										callback.downloadFailed(1);
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void handleRequestError(int requestId, int errorCode) {
								try {
									callback.downloadFailed(1);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}

							// Left empty because completion is reported through
							// handleDownloadFileFinish.
							@Override
							public void handleRequestComplete(int requestId, int statusCode, Hashtable headers,
									InputStream body, int bodyLength) {
							}

						});
			} else {
				try {
					// Code 3 means the download directory could not be prepared.
					callback.downloadFailed(3);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Returns true whenever parsing does not throw, even with a count of 0, in which case
	 * updateInfo is left as it was. Only the first version entry is kept.
	 */
	private synchronized boolean parseUpdateInfo(InputStream istream) {
		boolean result = false;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = null;
		try {
			parser = factory.newSAXParser();
			UpdateInfoParser handler = new UpdateInfoParser();
			parser.parse(istream, handler);
			int count = handler.getCount();
			if (count != 0) {
				List<UpdateInfoResponse> versionInfos = handler
						.getVersionInfos();
				if (versionInfos != null) {
					updateInfo = versionInfos.get(0);
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * The apk_name argument is not used. An existing directory has its direct entries deleted, and
	 * a missing one is created with its parents; false is returned only when that creation fails.
	 */
	private boolean prepareDownloadDir(String filename, String apk_name) {
		File file = new File(filename);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (File aFile : files) {
				aFile.delete();
			}
		} else {
			// create dirs
			if (!file.mkdirs()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Always returns null; progress is reported only through downloadProgressChanged.
	 */
	@Override
	public DownloadInfo getDownloadInfo() throws RemoteException {
		return null;
	}
}
