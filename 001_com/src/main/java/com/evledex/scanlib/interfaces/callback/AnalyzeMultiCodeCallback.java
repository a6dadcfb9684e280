package com.evledex.scanlib.interfaces.callback;

import com.google.zxing.Result;

public interface AnalyzeMultiCodeCallback {
    /**
     * Receives the decoded result as zxing's Result; onFailed takes no argument, so no error
     * detail is passed.
     */
    void onSuccess(Result result);

    void onFailed();
}
