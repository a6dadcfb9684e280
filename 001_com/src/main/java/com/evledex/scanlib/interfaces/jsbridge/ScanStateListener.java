/*
 * A single callback that reports the scan screen's new state as an int.
 */
package com.evledex.scanlib.interfaces.jsbridge;

/**
 * 扫描界面当前状态监听器
 */
public interface ScanStateListener {
    void onStateChanged(int newState);
}
