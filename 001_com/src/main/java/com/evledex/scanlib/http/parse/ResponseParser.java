package com.evledex.scanlib.http.parse;

import com.evledex.scanlib.http.model.ParseResult;

import org.json.JSONException;

/**
 * 结果解析器
 *
 */
public interface ResponseParser<T extends ParseResult> {
	/**
	 * 解析结果
	 * @param original 原始响应
	 * @return 解析后的结果
	 */
	T parse(final Object original) throws JSONException;
}
