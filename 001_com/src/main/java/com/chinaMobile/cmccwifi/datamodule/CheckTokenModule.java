/*
 * Plain holder for a token-check reply, split into a header part and a body part. The header holds
 * the request reference, system time, version and result code. The body holds identity and
 * authentication details such as msisdn, pass id, auth time and type, last active time and session
 * id. Both parts are static nested classes, so they can be created without an outer instance.
 * Every field is a String with a plain getter and setter that do no checking or conversion.
 */
package com.chinamobile.cmccwifi.datamodule;

public class CheckTokenModule {

    /**
     * Both parts start null, and getBody and getHeader return null until the matching setter has
     * run.
     */
    private BodyBean body;
    private HeaderBean header;

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public BodyBean getBody() {
        return body;
    }

    public HeaderBean getHeader() {
        return header;
    }

    /**
     * Fields stay null unless set. Nothing here requires or validates any field, so callers have
     * to handle missing values.
     */
    public static class BodyBean {
        private String msisdn;
        private String msisdntype;
        private String passid;
        private String authtime;
        private String authtype;
        private String lastactivetime;
        private String loginidtype;
        private String usessionid;
        private String relateToAndPassport;

        public void setMsisdn(String msisdn) {
            this.msisdn = msisdn;
        }

        public void setMsisdntype(String msisdntype) {
            this.msisdntype = msisdntype;
        }

        public void setPassid(String passid) {
            this.passid = passid;
        }

        public void setAuthtime(String authtime) {
            this.authtime = authtime;
        }

        public void setAuthtype(String authtype) {
            this.authtype = authtype;
        }

        public void setLastactivetime(String lastactivetime) {
            this.lastactivetime = lastactivetime;
        }

        public void setLoginidtype(String loginidtype) {
            this.loginidtype = loginidtype;
        }

        public void setUsessionid(String usessionid) {
            this.usessionid = usessionid;
        }

        public void setRelateToAndPassport(String relateToAndPassport) {
            this.relateToAndPassport = relateToAndPassport;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public String getMsisdntype() {
            return msisdntype;
        }

        public String getPassid() {
            return passid;
        }

        public String getAuthtime() {
            return authtime;
        }

        public String getAuthtype() {
            return authtype;
        }

        public String getLastactivetime() {
            return lastactivetime;
        }

        public String getLoginidtype() {
            return loginidtype;
        }

        public String getUsessionid() {
            return usessionid;
        }

        public String getRelateToAndPassport() {
            return relateToAndPassport;
        }
    }

    /**
     * The result code is stored exactly as received; nothing in this class interprets it or
     * compares it against known values.
     */
    public static class HeaderBean {
        private String inresponseto;
        private String systemtime;
        private String version;
        private String resultcode;

        public void setInresponseto(String inresponseto) {
            this.inresponseto = inresponseto;
        }

        public void setResultcode(String resultcode) {
            this.resultcode = resultcode;
        }

        public void setSystemtime(String systemtime) {
            this.systemtime = systemtime;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getInresponseto() {
            return inresponseto;
        }

        public String getResultcode() {
            return resultcode;
        }

        public String getSystemtime() {
            return systemtime;
        }

        public String getVersion() {
            return version;
        }
    }
}
