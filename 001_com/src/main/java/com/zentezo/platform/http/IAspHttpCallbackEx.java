package com.zentezo.platform.http;

import java.util.Hashtable;

/**
 * Receives the progress and the end of a file download made through HttpDownloadHandler.
 */
public interface IAspHttpCallbackEx extends IAspHttpCallback {

    /** The response headers; the file downloads do not report them, so the default does nothing. */
    default void handleRequestHeaders(int requestId, int statusCode, Hashtable headers) {
    }

    /** Bytes written so far and the size the stream announced (0 where unknown). */
    void handleProgressChanged(int requestId, int downloadedSize, int totalSize);

    /** The whole file is written at filePath. */
    void handleDownloadFileFinish(int requestId, String filePath);
}
