/*
 * Share-button hook for a business-card QR image, given a Context and the bitmap.
 */
package com.evledex.scanlib.interfaces.listener;

import android.content.Context;
import android.graphics.Bitmap;

public interface CreateVCardListener {
    /**
     * 名片二维码 点击分享按钮触发
     */
    boolean onShareMenuClick(Context context, Bitmap bitmap);
}
