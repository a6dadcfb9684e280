package com.iflytek.common.telephony.data;

/**
 * Marks the result types that a telephony query hands to its listeners.
 */
public interface TelephonyEntity {
}
