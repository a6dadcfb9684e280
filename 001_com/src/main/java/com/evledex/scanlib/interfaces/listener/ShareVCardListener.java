/*
 * Receives the VCardInfo of a business card whose share button was tapped.
 */
package com.evledex.scanlib.interfaces.listener;

import com.evledex.scanlib.data.bean.VCardInfo;

public interface ShareVCardListener {
    /**
     * 名片二维码 点击分享按钮触发
     */
    void onShareVcard(VCardInfo vCardInfo);
}
