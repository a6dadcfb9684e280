/*
 * Each payment type carries an int code: NONE is 1, PAY is 2.
 */
package com.evledex.scanlib.model;

/**
 * 支付类型
 */
public enum PayType {
    /**
     * 无
     */
    NONE(1),
    /**
     * 支付
     */
    PAY(2);

    int value;

    PayType(int value) {
        this.value = value;
    }
}
