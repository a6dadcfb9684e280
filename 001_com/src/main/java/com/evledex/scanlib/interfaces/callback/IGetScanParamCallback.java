package com.evledex.scanlib.interfaces.callback;

import com.evledex.scanlib.data.bean.ScanGatewayLoginParam;
import com.evledex.scanlib.data.bean.ScanLoginParam;

/**
 * 获取扫描+登录相关参数的回调
 *
 */
public interface IGetScanParamCallback {
    /**
     * 获取扫码+登录相关的参数
     *
     */
    ScanLoginParam getScanLoginParam();

    /**
     * 获取移动网关登录扫码相关参数
     */
    ScanGatewayLoginParam getScanGatewayLoginParam();

    /**
     * 获取App当前的登录状态 true-已登录 false-未登录
     */
    boolean getAppLoginState();
}
