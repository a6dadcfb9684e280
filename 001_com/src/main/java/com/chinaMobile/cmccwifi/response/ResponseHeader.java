/*
 * Holds the code, error message, timestamp and result description of a response header, with
 * accessors and a toString that prints all four.
 */
package com.chinamobile.cmccwifi.response;

public class ResponseHeader {
    private int code;
    private String errorMessage;
    private String timestamp;
    private String resultDesc;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and print as 'null' when unset. A fresh
        // header gives ResponseHeader{code=0, errorMessage='null', timestamp='null',
        // resultDesc='null'}.
        return "ResponseHeader{" +
                "code=" + code +
                ", errorMessage='" + errorMessage + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", resultDesc='" + resultDesc + '\'' +
                '}';
    }
}
