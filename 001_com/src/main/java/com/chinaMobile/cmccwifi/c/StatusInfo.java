/*
 * Holds a network status code and message, and each construction also overwrites ConstantDefine's
 * static netState and noNetworkMessage with them, so the newest instance sets that shared state.
 */
package com.chinamobile.cmccwifi.c;

import com.chinamobile.cmccwifi.define.ConstantDefine;

/**
 * 记录当前网络状态信息
 */
public class StatusInfo {
    private int code;
    private String message;

    public StatusInfo(int code, String message) {
        super();
        this.code = code;
        this.message = message;
        ConstantDefine.netState = code;
        ConstantDefine.noNetworkMessage = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
