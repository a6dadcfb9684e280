/*
 * Delivers a generated code image as a Bitmap, or a failure with no details.
 */
package com.evledex.scanlib.interfaces.callback;

import android.graphics.Bitmap;

/**
 * 生成二维码回调
 *
 */
public interface CreateCodeCallback {
    void onSuccess(Bitmap codeBitmap);
    void onFailed();
}
