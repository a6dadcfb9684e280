/*
 * Callbacks for an update check (failed, needed with an UpdateInfoResponse, none) and a download
 * (progress, saved path, failure reason).
 */
package com.chinamobile.cmccwifi.event;

import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;

public interface UpdateCallback {
    void checkFailed();
    void needUpdate(UpdateInfoResponse uir);
    void noUpdate();
    void downloadProgressChange(int progress);
    void downloadFinish(String savePath);
    void downloadFailed(int reason);
}
