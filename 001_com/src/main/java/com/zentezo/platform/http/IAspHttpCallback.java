package com.zentezo.platform.http;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Receives the end of an HTTP request made through the platform's handlers, on the request's own
 * thread.
 */
public interface IAspHttpCallback {

    /**
     * The server answered. The body stream is null unless the status is 200.
     *
     * @param requestId  the id that get/post returned
     * @param statusCode the HTTP status
     * @param headers    response headers (name to value)
     * @param body       the response body
     * @param bodyLength the body length where known, else 0
     */
    void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream body, int bodyLength);

    /** The request failed before an answer (errorCode -1 for an I/O failure). */
    void handleRequestError(int requestId, int errorCode);
}
