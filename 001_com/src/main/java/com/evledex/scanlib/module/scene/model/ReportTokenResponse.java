/*
 * Result model of the token report: the base response fields plus an optional TokenInfo taken from
 * the reply's "var" object.
 */
package com.evledex.scanlib.module.scene.model;

import com.evledex.scanlib.request.message.response.BaseResponse;

public class ReportTokenResponse extends BaseResponse {

    /**
     * Stays null when the reply had no usable "var" object, so check it before reading uuid.
     */
    private TokenInfo tokenInfo;

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * 对应响应中的 var 字段
     */
    public static class TokenInfo {

        private String uuid;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

}
