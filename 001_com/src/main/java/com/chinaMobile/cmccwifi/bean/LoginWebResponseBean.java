/*
 * Maps an XML response whose root element is named root onto Java fields through XStream aliases.
 * resultCode and resultDesc sit directly under root, and a nested responseHeader element becomes a
 * ResponseHeader object. The class only stores the parsed values.
 */
package com.chinamobile.cmccwifi.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * RRC网站服务报文格式类(响应报文)  Bean
 **/

@XStreamAlias("root")
public class LoginWebResponseBean {

    /**
     * 错误码
     */
    @XStreamAlias("resultCode")
    private int resultCode;

    /**
     * 错误描述
     */
    @XStreamAlias("resultDesc")
    private String resultDesc;


    /**
     * 报文头类
     */
    @XStreamAlias("responseHeader")
    private ResponseHeader responseHeader;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    /**
     * XStream converts the resultCode text to an int, so when the element is missing this returns
     * 0.
     */
    public int getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public ResponseHeader getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(ResponseHeader responseHeader) {
        this.responseHeader = responseHeader;
    }

    /**
     * 报文头类Bean对象
     */

    @XStreamAlias("responseHeader")
    public static class ResponseHeader implements Serializable {

        /**
         * The aliases bind the element names version, sequence, timeZone and dst inside
         * responseHeader to these fields, so renaming a Java field does not change the XML name it
         * reads.
         */
        @XStreamAlias("version")
        private String version;

        @XStreamAlias("sequence")
        private String sequence;

        @XStreamAlias("timeZone")
        private String timeZone;

        /**
         * dst is parsed as an int, unlike the other header fields, which are kept as strings.
         */
        @XStreamAlias("dst")
        private int dst;

        public void setSequence(String sequence) {
            this.sequence = sequence;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public void setDst(int dst) {
            this.dst = dst;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getSequence() {
            return sequence;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public int getDst() {
            return dst;
        }

        public String getVersion() {
            return version;
        }
    }
}
