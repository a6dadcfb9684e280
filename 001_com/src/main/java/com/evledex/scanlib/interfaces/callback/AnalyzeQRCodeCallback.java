/*
 * Reports QR analysis as a decoded string, or a failure without details.
 */
package com.evledex.scanlib.interfaces.callback;

public interface AnalyzeQRCodeCallback {
    void onSuccess(String result);

    void onFailed();
}
