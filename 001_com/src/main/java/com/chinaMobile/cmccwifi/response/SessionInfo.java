/*
 * Holds session values. sessionId, nonce and signature can be set but not read through this class,
 * while status, message and extra have both setters and getters.
 */
package com.chinamobile.cmccwifi.response;

public class SessionInfo {
    private String sessionId;
    private String nonce;
    private String signature;
    /**
     * Defaults to 0 until setStatus is called; the String fields default to null.
     */
    private int status;
    private String message;
    private String extra;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
