package com.evledex.scanlib.model;

/**
 * 扫描模式
 */
public enum ScanMode {
    /**
     * 全部扫描
     */
    ALL_MODE,
    /**
     * 条形码
     */
    BARCODE_MODE,
    /**
     * 二维码
     */
    QRCODE_MODE
}
