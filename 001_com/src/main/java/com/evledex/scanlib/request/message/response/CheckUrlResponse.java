/*
 * Parsed reply of the batch URL check: a list of per-URL results alongside the inherited code and
 * summary. Each CheckUrlResult carries a check result, a URL type and a description. Only the
 * check result has a getter; the other two are set by the parser and appear only in toString.
 */
package com.evledex.scanlib.request.message.response;

import java.util.List;

public class CheckUrlResponse extends BaseResponse {


    /**
     * Null when the reply has no "var" array. Otherwise it holds one entry per JSON object in that
     * array, in array order, with non-object elements skipped.
     */
    private List<CheckUrlResult> results;

    public List<CheckUrlResult> getResults() {
        return results;
    }

    public void setResults(List<CheckUrlResult> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        // Labels the list "var", the JSON key it was parsed from.
        return "CheckUrlResponse{" +
                "var=" + results +
                "} " + super.toString();
    }

    public static class CheckUrlResult {
        public String getCheckret() {
            return checkret;
        }

        public void setCheckret(String checkret) {
            this.checkret = checkret;
        }


        private String checkret;
        private String urltype;
        private String describe;


        @Override
        public String toString() {
            return "VarBean{" +
                    "checkret='" + checkret + '\'' +
                    ", urltype='" + urltype + '\'' +
                    ", describe='" + describe + '\'' +
                    '}';
        }

        public void setUrltype(String urltype) {
            this.urltype = urltype;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }
    }
}
