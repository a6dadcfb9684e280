/*
 * Serializable holder for a reply's return code and description, which TelephonyImpl reads to
 * decide between success and a numeric error code.
 */
package com.iflytek.common.telephony.impl;

import java.io.Serializable;

public class TelephonyData implements Serializable {

    private static final long serialVersionUID = -8490554568395120031L;

    private String mRetCode;
    private String mDesc;

    public String getRetCode() {
        return mRetCode;
    }

    public void setRetCode(String retCode) {
        this.mRetCode = retCode;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

}
