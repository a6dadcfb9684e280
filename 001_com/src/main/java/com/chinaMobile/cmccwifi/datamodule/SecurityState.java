package com.chinamobile.cmccwifi.datamodule;

/**
 * 安全的状态
 * 
 */
public enum SecurityState {
    /**
     * UNKNOW is the first constant, so it has ordinal 0. Reordering the constants changes the
     * ordinals.
     */
    UNKNOW,
    /** 正在检查 */
    CHECKING,
    /** 不安全 */
    UNSAFE,
    /** 安全 */
    SAFE,
    /** 未检查 */
    UNCHECK
}
