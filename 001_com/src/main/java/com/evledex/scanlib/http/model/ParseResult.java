package com.evledex.scanlib.http.model;

/**
 * 解析结果
 *
 */
@SuppressWarnings("unused")
public interface ParseResult {
}
