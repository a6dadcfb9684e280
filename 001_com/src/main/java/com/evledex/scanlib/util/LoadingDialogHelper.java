package com.evledex.scanlib.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The loading dialog shown while a scan result is processed.
 */
public class LoadingDialogHelper {

    private ProgressDialog dialog;

    public void show(Activity activity) {
        // A finishing Activity cannot host a new dialog window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A second show while one is visible keeps the existing dialog.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                LogUtil2.errorThrowable(e);
            }
            dialog = null;
        }
    }
}
