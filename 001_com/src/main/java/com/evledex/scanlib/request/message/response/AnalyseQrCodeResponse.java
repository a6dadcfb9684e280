/*
 * Parsed result of a QR-code analysis request. It holds the shared code and summary from
 * BaseResponse plus an optional nested object carrying a result URL.
 */
package com.evledex.scanlib.request.message.response;

public class AnalyseQrCodeResponse extends BaseResponse {


    /**
     * Stays null when the reply has no "var" object, so callers must check it before reading
     * resultUrl.
     */
    private VarBean var;

    public VarBean getVar() {
        return var;
    }

    public void setVar(VarBean var) {
        this.var = var;
    }

    @Override
    public String toString() {
        return "AnalyseQRCodeResponse{" +
                "var=" + var +
                "} " + super.toString();
    }

    /**
     * Filled by AnalyseQrCodeParser. resultUrl stays null when "var" lacked that key.
     */
    public static class VarBean {
        public String getResultUrl() {
            return resultUrl;
        }

        public void setResultUrl(String resultUrl) {
            this.resultUrl = resultUrl;
        }

        private String resultUrl;


        @Override
        public String toString() {
            return "VarBean{" +
                    "resultUrl='" + resultUrl + '\'' +
                    '}';
        }
    }
}
