package com.evledex.scanlib.http.parse.base;

import com.evledex.scanlib.http.model.ParseResult;
import com.evledex.scanlib.http.parse.ResponseParser;

/**
 * 结果解析器
 *
 */
public interface ParserBase<T extends ParseResult> extends ResponseParser<ParseResult> {
}
