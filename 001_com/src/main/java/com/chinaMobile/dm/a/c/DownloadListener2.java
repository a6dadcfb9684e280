package com.chinamobile.dm.a.c;

import com.chinamobile.dm.a.a.DownloadInfo2;

/**
 * Receives every state change of a download and of the installed package.
 */
public interface DownloadListener2 {
    void onDownloadWaiting(DownloadInfo2 info);

    void onDownloadStart(DownloadInfo2 info);

    void onProgressChange(DownloadInfo2 info);

    void onDownloadPause(DownloadInfo2 info);

    void onDownloadResume(DownloadInfo2 info);

    void onDownloadCancel(DownloadInfo2 info);

    void onDownloadFailed(DownloadInfo2 info);

    void onDownloadSuccess(DownloadInfo2 info);

    void onInstallSuccess(DownloadInfo2 info);

    void onUninstallSuccess(DownloadInfo2 info);
}
