/*
 * Handles downloads the WebView starts by asking the user, in a non-cancelable dialog, whether to
 * open the file link. On confirmation the URL is sent as an ACTION_VIEW intent to whichever app
 * handles it.
 */
package com.evledex.scanlib.module.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.evledex.scanlib.R;
import com.evledex.scanlib.util.LogUtil2;
import com.evledex.scanlib.view.CommonDialog;

public class WebDownloadListener implements DownloadListener {

  private Activity activity;

  public WebDownloadListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    LogUtil2.info("发现下载文件url：" + url + "\nuserAgent:" + userAgent + "\ncontentDisposition:" + contentDisposition
        + "\nmimeType:" + mimeType + "\ncontentLength:" + contentLength);
    // Nothing is shown over a missing or closing activity, or for an empty URL.
    if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) {
      return;
    }
    CommonDialog.AlertDialogBuilder dialogBuilder = new CommonDialog.AlertDialogBuilder(activity);
    dialogBuilder.setMessage(R.string.sc_down_file_tip);
    dialogBuilder.setCancelable(false);
    dialogBuilder.setTitle(R.string.sc_common_tip);
    dialogBuilder.setPositiveButton(R.string.sc_common_download, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
          activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          LogUtil2.info("no activity for url：" + url);
        }
      }
    });
    dialogBuilder.setNegativeButton(R.string.sc_common_cancel, null);
    dialogBuilder.create().show();
  }
}
