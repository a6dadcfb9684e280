/*
 * Maps a result code from a scan request to a user-facing error string from the library's
 * resources. Any code not listed, including null, gets the generic failure message.
 */
package com.evledex.scanlib.request;

import android.content.Context;

import com.evledex.scanlib.R;

/**
 * Description:二维码返回错误处理
 */
public class ScanErrorMessages {

    public static String getErrorTip(Context context, String code) {
        // Without a context no resource can be read, so a hard-coded message is returned instead.
        if (null == context) return "二维码扫描失败,请重新扫一扫";

        int errorTipID;

        // Codes "401", "500" and "0" share one network-failure tip. A null code cannot throw here
        // because equals is called on the literal.
        if ("401".equals(code) || "500".equals(code) || "0".equals(code)) {
            errorTipID = R.string.sc_scan_fail_net_tip;
        }
        else if ("QR106002".equals(code)) {
            errorTipID = R.string.sc_scan_fail_qr106002_tip;
        }
        else if ("QR108001".equals(code)) {
            errorTipID = R.string.sc_scan_fail_qr108001_tip;
        }
        else {
            errorTipID = R.string.sc_scan_fail;
        }
        return context.getString(errorTipID);
    }

}
