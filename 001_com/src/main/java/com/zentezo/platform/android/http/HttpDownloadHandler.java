/*
 * Downloads a URL to a local file on a background thread, reporting progress, completion and
 * errors through an extended callback. downloadFile checks that the target's parent directory
 * exists, then queues a DownloadExecutor and starts it on a new thread. The executor opens a plain
 * URLConnection with handler-wide and per-call headers, copies the stream to the file and checks
 * the inherited isCancel flag after each chunk. A listener overload adapts HttpHandlerListener
 * onto the same path, and the timeout set on the parent handler is not applied to downloads.
 */
package com.zentezo.platform.android.http;

import com.zentezo.platform.handler.HttpHandlerListener;
import com.zentezo.platform.http.IAspHttpCallbackEx;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class HttpDownloadHandler extends HttpClientHandler {

	/**
	 * Serves as both the read chunk size and the output buffer size, so progress is reported once
	 * per read of up to 1024 bytes.
	 */
	private final int BUFFER_SIZE = 1024;

	class DownloadExecutor extends HttpExecutor {

		private String fileUrl;
		private String filePath;
		private Hashtable header;
		private IAspHttpCallbackEx callback;

		public DownloadExecutor(int requestId, String url, Hashtable header, String path,
				IAspHttpCallbackEx callback) {
			super(requestId, null, callback);
			this.fileUrl = url;
			this.header = header;
			this.filePath = path;
			this.callback = callback;
		}

		@Override
		public void run() {
			BufferedInputStream bif = null;
			BufferedOutputStream bof = null;
			int totalSize = 0;
			int curSize = 0;
			try {
				URLConnection conn = new URL(fileUrl).openConnection();
				if (mHeaders != null) {
					for (String key : mHeaders.keySet()) {
						conn.setRequestProperty(key, mHeaders.get(key));
					}
				}
				// Per-call headers are applied after handler-wide ones, so a same-named per-call
				// value replaces the earlier one.
				if (header != null) {
					for (Object key : header.keySet()) {
						conn.setRequestProperty((String) key, (String) header.get(key));
					}
				}
				bif = new BufferedInputStream(conn.getInputStream());
				// This is -1 when the server sends no length, in which case every progress
				// callback reports a total of -1.
				totalSize = conn.getContentLength();
				bof = new BufferedOutputStream(
						new FileOutputStream(filePath), BUFFER_SIZE);
				byte[] buffer = new byte[BUFFER_SIZE];
				while (true) {
					int readSize = 0;
					readSize = bif.read(buffer, 0, BUFFER_SIZE);
					if (readSize < 0) {
						break;
					}
					bof.write(buffer, 0, readSize);
					curSize = curSize + readSize;
					// Checked after writing, so a cancelled download keeps its last chunk in the
					// partial file, skips that chunk's progress report and gets no finish
					// callback.
					if (isCancel) {
						break;
					}
					// For example, a 2500-byte body read in full chunks reports 1024, 2048 and
					// then 2500 against a total of 2500.
					callback.handleProgressChanged(requestId, curSize, totalSize);
				}
				bof.flush();
				if (!isCancel) {
					callback.handleDownloadFileFinish(requestId, filePath);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Errors after a cancel are silent; otherwise the caller receives error code -1.
				if (!isCancel) {
					callback.handleRequestError(requestId, -1);
				}
			} finally {
				// Output is closed first so its buffered bytes are flushed even when the loop
				// ended through an exception.
				if (bof != null) {
					try {
						bof.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bif != null) {
					try {
						bif.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	public HttpDownloadHandler() {
		super();
	}

	public int downloadFile(String url, Hashtable header, String rootPath,
			final HttpHandlerListener listener) {
		// Header-only notifications are dropped; every other event is forwarded to the listener.
		return downloadFile(url, header, rootPath, new IAspHttpCallbackEx() {
			public void handleRequestComplete(int id, int status, Hashtable headers, java.io.InputStream body, int length) {
				listener.onResponse(id, status, headers, body, length);
			}

			public void handleRequestError(int id, int errorCode) {
				listener.onRequestError(id, errorCode);
			}

			public void handleRequestHeaders(int id, int status, Hashtable headers) {
			}

			public void handleProgressChanged(int id, int downloaded, int total) {
				listener.onProgress(id, downloaded, total);
			}

			public void handleDownloadFileFinish(int id, String filePath) {
				listener.onDownloadFinish(id, filePath);
			}
		});
	}

	public int downloadFile(String url, Hashtable header, String rootPath,
			IAspHttpCallbackEx callback) {
		// Pre-increment: unlike get and post in the parent, the id is the counter after
		// incrementing, e.g. 5 becomes 6 and 6 is returned.
		requestId++;
		File file = new File(rootPath);
		File parent = file.getParentFile();
		// A missing parent directory returns -1 without starting anything or calling the callback,
		// although the counter has already advanced.
		if (parent.exists()) {
			DownloadExecutor exec = new DownloadExecutor(requestId, url, header,
					rootPath, callback);
			addToQueue(exec);
			new Thread(exec).start();
		} else {
			return -1;
		}
		return requestId;
	}

}
