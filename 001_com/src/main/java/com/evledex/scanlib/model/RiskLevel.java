/*
 * Maps each security-check outcome to a string code, from "-1" for OVERTIME to "2" for UNKNOWN,
 * returned by getCode.
 */
package com.evledex.scanlib.model;

/**
 * 安全检测结果
 */
public enum RiskLevel {
    /**
     * 已过期
     */
    OVERTIME("-1"),
    /**
     * 有危险的
     */
    DANGER("0"),
    /**
     * 安全的
     */
    SECURITY("1"),
    /**
     * 未知
     */
    UNKNOWN("2");

    String code = "0";

    RiskLevel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
