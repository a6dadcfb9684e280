/*
 * Hooks into scan login: intercept a scanned uuid, open the login page, or report an error uuid.
 */
package com.evledex.scanlib.interfaces.listener;

/**
 * 扫描时相关的回调，如跳转登录页等
 */
public interface ScanProcessListener {
    /**
     * 正在进行扫描登录操作，在这之前可以进行的一些事务
     *
     * @return true: 由外部处理（如弹窗的方式）   false：由内部处理
     */
    boolean onInterceptScanResult(String uuid);

    void onJumpLoginActivity();

    void onScanError(String errorUuid);
}
