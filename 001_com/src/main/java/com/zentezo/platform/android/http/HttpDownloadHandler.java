package com.zentezo.platform.android.http;

import com.zentezo.platform.httpcallback.DownloadCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

public class HttpDownloadHandler extends HttpClientHandler {

	private final int BUFFER_SIZE = 1024;

	class DownloadExecutor extends HttpExecutor {

		private String fileUrl;
		private String filePath;
		private DownloadCallback callback;

		public DownloadExecutor(int requestId, String url, String path,
				DownloadCallback callback) {
			super(requestId, null, callback);
			this.fileUrl = url;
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
				bif = new BufferedInputStream(new URL(fileUrl).openStream());
				totalSize = bif.available();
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
					if (isCancel) {
						break;
					}
					callback.onProgress(requestId, curSize, totalSize);
				}
				if (!isCancel) {
					callback.onComplete(requestId, filePath);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (!isCancel) {
					callback.onError(requestId, -1);
				}
			} finally {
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
			DownloadCallback callback) {
		requestId++;
		File file = new File(rootPath);
		File parent = file.getParentFile();
		if (parent.exists()) {
			DownloadExecutor exec = new DownloadExecutor(requestId, url,
					rootPath, callback);
			addToQueue(exec);
			new Thread(exec).start();
		} else {
			return -1;
		}
		return requestId;
	}

}
