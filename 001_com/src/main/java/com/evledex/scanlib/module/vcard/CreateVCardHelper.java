/*
 * Turns a laid-out business-card view into an ARGB_8888 bitmap, then either hands it to the app's
 * registered CreateVCardListener or saves it as a PNG in the external cache and opens the system
 * share chooser. onShare drives the flow: it renders the bitmap with createBitmapFromView, asks
 * the listener from CallbackHolder, and otherwise falls back to shareBitmap. shareBitmap writes
 * the file through saveBitmapToFile and shares it. The helper keeps the owning activity for the
 * cache directory, string resources and starting the chooser.
 */
package com.evledex.scanlib.module.vcard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.evledex.scanlib.R;
import com.evledex.scanlib.core.CallbackHolder;
import com.evledex.scanlib.interfaces.listener.CreateVCardListener;
import com.evledex.scanlib.util.LogUtil2;

import java.io.File;
import java.io.FileOutputStream;

public class CreateVCardHelper {

    /**
     * Owning screen, used for getExternalCacheDir, getString and startActivity.
     */
    private CreateVCardActivity activity;

    public CreateVCardHelper(CreateVCardActivity createVCardActivity) {
        this.activity = createVCardActivity;
    }

    /**
     * 保存Bitmap至文件
     *
     * @param bitmap
     */
    private File saveBitmapToFile(Bitmap bitmap) {

        LogUtil2.infoTagged("CreateVCardHelper", "saveBitmapToFile is called");

        String dirPath = activity.getExternalCacheDir() + File.separator + "RichScan/imageCache";
        File cacheDir = new File(dirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // 采用时间戳命名方式
        String imgName = System.currentTimeMillis() + ".png";
        // The name comes from the current millisecond timestamp, and any file already at that path
        // is deleted first, so each call writes a new file.
        File file = new File(cacheDir, imgName);
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // 第一个参数是保存图片格式，第二个参数是图片质量，第三个参数是输出流
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // Write errors are only logged. The File is still returned, so callers must check
            // exists() rather than rely on a non-null result.
            LogUtil2.errorThrowable(e);
        } finally {
            // 回收bitmap
            bitmap.recycle();
        }

        // The size is whole kilobytes by integer division, so a 2047-byte file logs as 1kb.
        String info = file.exists() ?
                "save bitmap to file is success,\n fileName:" + imgName + ",size: " + file.length() / 1024 + "kb" :
                "saveBitmapToFile is failed";
        LogUtil2.infoTagged("CreateVCardHelper", info);

        return file;
    }

    /**
     * The bitmap is recycled inside saveBitmapToFile, so the caller must not draw or reuse it
     * after this call.
     */
    public void shareBitmap(Bitmap bitmap) {
        // 2 系统分享
        LogUtil2.infoTagged("CreateVCardHelper", "dealSystemShare is called");

        File imgFile = saveBitmapToFile(bitmap);
        // Sharing happens only when the PNG was actually written. On a failed save the method
        // returns silently.
        if (imgFile != null && imgFile.exists() && imgFile.isFile()) {
            Uri imgUri = Uri.fromFile(imgFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            shareIntent.setType("image/*");
            // If no app handles ACTION_SEND, the exception is logged and nothing is shown to the
            // user.
            try {
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.sc_share_vcard_title)));
            } catch (ActivityNotFoundException e) {
                LogUtil2.infoTagged("CreateVCardHelper", e.getMessage());
            }
        }
    }

    /**
     * 名片分享事件
     *
     * @param view
     */
    public void onShare(View view) {

        LogUtil2.infoTagged("CreateVCardHelper", "onShare is called");

        // A null view ends the flow with no bitmap, listener call or share.
        if (view == null) {
            return;
        }

        // 1. 转Bitmap
        LogUtil2.infoTagged("CreateVCardHelper", "starting generate vcard image bitmap");
        Bitmap bitmap = createBitmapFromView(view);
        String info;
        if (bitmap != null) {
            info = "generate vcard image bitmap is success";
            LogUtil2.infoTagged("CreateVCardHelper", info);

            // 交给App处理
            CreateVCardListener createVCardListener = CallbackHolder.getInstance().getVCardListener();
            // The listener gets first refusal. Returning true consumes the event and skips the
            // system share. Returning false, or having no listener, falls through to shareBitmap.
            if (createVCardListener != null && createVCardListener.onShareMenuClick(activity, bitmap)) {
                info = "app is deal share menu click event";
                LogUtil2.infoTagged("CreateVCardHelper", info);
                return;
            }

            shareBitmap(bitmap);

            return;
        }

        LogUtil2.infoTagged("CreateVCardHelper", "generate vcard image bitmap is failed");

    }

    /**
     * 通过View生成Bitmap(主要用户创建名片，将view布局生成图片，进行分享)
     *
     * @param view
     * @return
     */
    public Bitmap createBitmapFromView(View view) {
        // 使用view的大小创建bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The canvas draws straight into the new bitmap, so view.draw captures the view as
        // currently laid out. The view must already be measured: a zero width or height makes
        // createBitmap throw. Memory is 4 bytes per pixel, so a 1000x500 view takes about 2 MB.
        Canvas canvas = new Canvas(bitmap);
        // 绘制到画布上面
        view.draw(canvas);
        return bitmap;
    }


}
