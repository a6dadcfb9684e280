/*
 * Implements the update service behind IUpdate. checkUpdate posts the caller's request body to its
 * URL and parses the XML reply into one stored UpdateInfoResponse, then reports needUpdate,
 * noUpdate or checkFailed to the callback. startDownload reads that stored response to fetch the
 * package into a cleared directory, reporting progress and an MD5-checked finish. Both operations
 * share one HttpDownloadHandler and one requestId, so cancelUpdate stops only the most recent
 * request. A successful checkUpdate must come before startDownload.
 */
package com.chinamobile.cmccwifi.business.update;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.chinamobile.cmccwifi.bean.DownloadInfo;
import com.chinamobile.cmccwifi.bean.UpdateInfoRequest;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;
import com.chinamobile.cmccwifi.http.response.UpdateInfoNewHandler;
import com.chinamobile.cmccwifi.manager.IUpdate;
import com.chinamobile.cmccwifi.manager.IUpdateCallback;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class UpdateProcessor extends IUpdate.Stub {

	private final String TAG = UpdateProcessor.class.getSimpleName();
	private HttpDownloadHandler httpHandler;
	/**
	 * Id of the latest post or download; each new request overwrites it.
	 */
	private int requestId;
	/**
	 * Null until a parsed reply holds at least one entry, and reset at the start of every check.
	 */
	private UpdateInfoResponse updateResponse;
	private DownloadInfo downloadInfo;
	
	public UpdateProcessor() {
		httpHandler = new HttpDownloadHandler();
	}

	@Override
	public synchronized int cancelUpdate() throws RemoteException {
		httpHandler.cancel(requestId);
		return 0;
	}

	@Override
	public synchronized int checkUpdate(final UpdateInfoRequest currentVersionInfo,
			final IUpdateCallback callback) throws RemoteException {
		// Cleared so that a reply with zero entries leaves it null, which the completion handler
		// reports as noUpdate rather than a stale earlier result.
		this.updateResponse = null;
		RunLogCat.i(TAG, "checkUpdate url="
				+ currentVersionInfo.getUrl());
		RunLogCat.i(TAG, "checkUpdate request="
				+ currentVersionInfo.getData());
		Utils.writeLog(TAG+"   checkUpdate url= " + currentVersionInfo.getUrl());
		Utils.writeLog(TAG+"   checkUpdate request= " + currentVersionInfo.getData());

		try {
			// The outcome arrives through the callback, so this method returns 0 before the check
			// has finished.
			requestId = httpHandler.post(currentVersionInfo.getUrl(), null,
					currentVersionInfo.getData(), currentVersionInfo.getData()
							.length(), new IAspHttpCallback() {

						@Override
						public void handleRequestError(int id, int errorCode) {
							RunLogCat.i("handleRequestError", "id:" + id
									+ "    errorCode:" + errorCode);
							// retry once against the backup server
							if (currentVersionInfo.getUrl().contains("wlan.operator.example")) {
								currentVersionInfo.setUrl("http://update-mirror.example/interface/queryClientVersionInfo.service");
								RunLogCat.i(TAG, "checkUpdate 重试!");
								try {
									// Re-entering checkUpdate resets updateResponse and replaces
									// requestId with the retry's id.
									checkUpdate(currentVersionInfo, callback);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}else {
								try {
									callback.checkFailed(1);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void handleRequestComplete(int id,
								int statusCode, Hashtable headers,
								InputStream input, int length) {
							RunLogCat.i("handleRequestComplete", "id:" + id
									+ "    arg1:" + statusCode
									+ "    arg2:" + headers + "    input:"
									+ input + "    arg4:" + length);
							// Failure codes here: 1 for a transport error, 2 for an unusable
							// status or an unparseable body.
							if (statusCode == 200 && input != null) {
								String response = Utils.generateString(input,
										"UTF-8");
								RunLogCat.i(TAG, "response=" + response);
								Utils.writeLog(TAG+"   checkUpdate response= " + response);
								// The body is read fully into a string, then re-encoded with
								// getBytes(), which uses the platform default charset, for the
								// parser.
								InputStream inputStream = new ByteArrayInputStream(
										response.getBytes());
								if (parseUpdateResponse(inputStream)) {
									// Parsing can succeed with no entries, and that case means no
									// update.
									if (updateResponse != null) {
										try {
											callback.needUpdate(updateResponse);
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}else {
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
							} else if (statusCode != 200 && currentVersionInfo.getUrl().contains("wlan.operator.example")) {
								currentVersionInfo.setUrl("http://update-mirror.example/interface/queryClientVersionInfo.service");
								RunLogCat.i(TAG, "checkUpdate 重试!");
								try {
									checkUpdate(currentVersionInfo, callback);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}else {
								try {
									callback.checkFailed(2);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (Exception e) {
		}
		
		return 0;
	}
	
	@Override
	public DownloadInfo getDownloadInfo() {
		
		return downloadInfo;
	}

	@Override
	public UpdateInfoResponse getNewVersionUpdateInfo() {
		return updateResponse;
	}

	@Override
	public synchronized int startDownload(String path, final IUpdateCallback callback)
			throws RemoteException {
		try {
			// downloadFailed codes: 2 when no check result is stored, 3 when the directory cannot
			// be prepared.
			if (updateResponse != null) {
				String fileName = updateResponse.getFileName();
				// ensureDir deletes the files already in an existing directory, so earlier
				// downloads there are removed before writing.
				if (ensureDir(path,fileName)) {
					// For example, path "/sdcard/dl" and fileName "app.apk" give
					// "/sdcard/dl/app.apk".
					if(!path.endsWith("/")) path+="/";
					path += fileName;
					requestId = httpHandler.downloadFile(
							updateResponse.getPkgUrl(), null, path,
							new IAspHttpCallbackEx() {

								@Override
								public void handleRequestError(int requestId,
										int errorCode) {
									try {
										callback.downloadFailed(1);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void handleRequestComplete(int id,
										int statusCode, Hashtable headers,
										InputStream input, int bodyLength) {

								}

								@Override
								public void handleRequestHeaders(int id,
										int statusCode, Hashtable headers) {

								}

								@Override
								public void handleProgressChanged(int requestId,
										int received, int total) {
									// The total comes from the check response, not from the total
									// argument the downloader passes.
									long totalLong = updateResponse.getFileSize();
									DownloadInfo downInfo = new DownloadInfo();
									downInfo
											.setDownCurrentSize(received);
									downInfo
											.setDownTotalSize(totalLong);
									downInfo
											.setDownFileName(updateResponse.getFileName());
									// For example, received 512000 of 2048000 gives 51200000 /
									// 2048000 = 25. The 100L keeps the product in long, and a zero
									// size yields 0 instead of dividing by zero.
									int precent = totalLong > 0 ? (int) (received * 100L / totalLong) : 0;
									downInfo.setDownPercent(precent);
									try {
										callback.downloadProgressChanged(downInfo);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void handleDownloadFileFinish(
										int requestId, String filePath) {
									try {
										// An empty MD5 skips verification. A mismatch is reported
										// as downloadFailed(1), the same code as a transport
										// error.
										if (TextUtils.isEmpty(updateResponse.getMd5()) || Utils.md5Check(filePath, updateResponse.getMd5())) {
											callback.downloadFinish(filePath);
										} else {
											callback.downloadFailed(1);
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									
								}
							});
				} else {
					try {
						callback.downloadFailed(3);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					callback.downloadFailed(2);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}
	
	/**
	 * Returns true whenever SAX parsing throws nothing, even with zero entries, in which case
	 * updateResponse is left as it was. Any exception returns false.
	 */
	private synchronized boolean parseUpdateResponse(InputStream input) {
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		try {
			// Disables external entity loading where the factory supports it. The catch below lets
			// parsing go ahead when it does not.
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the platform parser may not support these features
		}
		SAXParser updateInfoParser = null;

		UpdateInfoNewHandler updateInfo = null;
		try {
			updateInfoParser = saxFactory.newSAXParser();
			updateInfo = new UpdateInfoNewHandler();
			updateInfoParser.parse(input, updateInfo);

			// Only the first entry of the list is kept.
			if (updateInfo.getUpdateCount() != 0) {
				List<UpdateInfoResponse> list = updateInfo.getUpdateInfo();
				if (list != null)
					updateResponse = list.get(0);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	// empties an existing download directory or creates it
	private boolean ensureDir(String path,String fileName) {
		boolean result = true;
		
		File parent = new File(path);
		if(parent.exists()) {
			// Deletes only the direct children. The result stays true whether or not each delete
			// succeeds.
			for (File file:parent.listFiles()) {
				file.delete();
			}
		}else {
			// A directory that cannot be created makes the method return false.
			result = parent.mkdirs();
		}
		return result;
	}

}
