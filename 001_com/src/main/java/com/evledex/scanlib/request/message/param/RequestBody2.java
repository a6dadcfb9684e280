/*
 * Contract for request bodies that render themselves as a JSON string.
 */
package com.evledex.scanlib.request.message.param;

/**
 * Description: 请求体
 */
public interface RequestBody2 {
    String toJson();
}
