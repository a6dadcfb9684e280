package com.zentezo.platform.handler;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Listener form of the download callback: the same four events as IAspHttpCallbackEx under
 * listener names. HttpDownloadHandler.downloadFile accepts either.
 */
public interface HttpHandlerListener {

    /**
     * Same arguments in the same order as IAspHttpCallback.handleRequestComplete.
     */
    void onResponse(int requestId, int statusCode, Hashtable headers, InputStream body, int bodyLength);

    void onRequestError(int requestId, int errorCode);

    void onProgress(int requestId, int loadedBytes, int totalBytes);

    void onDownloadFinish(int requestId, String filePath);
}
