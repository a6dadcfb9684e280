package com.evledex.scanlib.interfaces.callback;

import com.google.a.p;

public interface AnalyzeMultiCodeCallback {
    /**
     * Receives the decoded result as the library's p type; onFailed takes no argument, so no error
     * detail is passed.
     */
    void onSuccess(p result);

    void onFailed();
}
