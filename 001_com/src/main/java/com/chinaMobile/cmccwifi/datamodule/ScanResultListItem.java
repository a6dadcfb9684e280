/*
 * Wraps one MScanResultModule together with an int connection status. The constructor sets only
 * the scan entry, so the status stays 0 until setConnectStatus is called; both values can be
 * replaced later.
 */
package com.chinamobile.cmccwifi.datamodule;

public class ScanResultListItem {
    private MScanResultModule scanResult;
    // 连接状态
    private int connectStatus;
    public ScanResultListItem(MScanResultModule scanResult){
        this.scanResult=scanResult;
    }

    public MScanResultModule getScanResult() {
        return scanResult;
    }

    public void setScanResult(MScanResultModule scanResult) {
        this.scanResult = scanResult;
    }
    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }
}
