/*
 * Common fields of every scan reply: a result code and a summary. Both default to empty strings,
 * so a field missing from the reply reads as empty instead of null.
 */
package com.evledex.scanlib.request.message.response;

import com.evledex.scanlib.http.model.ParseResult;

public class BaseResponse implements ParseResult {
    public String code = "";
    public String summary = "";

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code='" + code + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }
}
