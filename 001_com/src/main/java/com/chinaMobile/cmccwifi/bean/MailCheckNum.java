/*
 * Holds a mail-count query reply made of a code, a summary and a nested var object that carries
 * the unread mail count. The count is kept as a string, so callers convert it to a number
 * themselves.
 */
package com.chinamobile.cmccwifi.bean;

/**
 * 查询邮件
 */
public class MailCheckNum {
    /**
     * code : 0
     * summary : tokenInfo是否为空
     * var : {"unreadMailSize":"33"}
     */
    private String code;
    private String summary;
    /**
     * var is null until setVar is called, so callers must check getVar() before they read the
     * count.
     */
    private VarBean var;

    public void setCode(String code) {
        this.code = code;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVar(VarBean var) {
        this.var = var;
    }

    public String getCode() {
        return code;
    }

    public String getSummary() {
        return summary;
    }

    public VarBean getVar() {
        return var;
    }

    public static class VarBean {
        /**
         * unreadMailSize : 33
         */

        private String unreadMailSize;

        public void setUnreadMailSize(String unreadMailSize) {
            this.unreadMailSize = unreadMailSize;
        }

        public String getUnreadMailSize() {
            return unreadMailSize;
        }
    }
}
