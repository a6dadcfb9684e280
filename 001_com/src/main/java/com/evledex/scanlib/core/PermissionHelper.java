/*
 * Checks and requests camera and external-storage write permissions for an activity, and shows a
 * blocking notice when the user refuses one. hasCameraPermission and hasStoragePermission report
 * the current grant. When it is missing on API 23 or later, they start a runtime request with code
 * 101 or 102. The activity passes the result on to handlePermissionResult, which matches those
 * same codes. The shared flag permissionRequestAllowed is cleared while a denial dialog is
 * showing, so further checks start no new request until the user confirms that dialog.
 */
package com.evledex.scanlib.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;

import com.evledex.scanlib.R;
import com.evledex.scanlib.util.PackageUtil;
import com.evledex.scanlib.view.CommonDialog.AlertDialogBuilder;
import com.evledex.scanlib.zxing.activity.CaptureActivity;

public class PermissionHelper {

    private Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * Uses code 101, which handlePermissionResult expects. Nothing happens below API 23 or while a
     * denial dialog holds permissionRequestAllowed at false.
     */
    private void requestCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionRequestAllowed) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 101);
        }
    }

    /**
     * Starts true. Each denial dialog sets it to false before showing, and that dialog's confirm
     * button sets it back to true.
     */
    private boolean permissionRequestAllowed = true;

    private void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionRequestAllowed) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }

    /**
     * For code 101, an empty or denied result shows the camera dialog and a grant does nothing
     * here. For code 102, only a first entry other than DENIED calls onStoragePermissionGranted;
     * for example, {PERMISSION_DENIED} shows the storage dialog instead. Any other request code is
     * ignored.
     */
    public void handlePermissionResult(final CaptureActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            if (grantResults.length <= 0
                    || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showCameraDeniedDialog(activity);
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                activity.onStoragePermissionGranted();
            } else {
                showStorageDeniedDialog(activity);
            }
        }
    }

    /**
     * Below API 23 this returns true without checking, because checkResult starts as GRANTED. From
     * API 23, apps targeting 23 or higher are checked with ContextCompat and older targets with
     * PermissionChecker. A missing grant returns false and also starts a request, so the final
     * outcome arrives later through handlePermissionResult.
     */
    public boolean hasCameraPermission(Activity activity) {
        int checkResult = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageUtil.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M) {
                checkResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            } else {
                checkResult = PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA);
            }
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission(activity);
            }
        }
        return checkResult == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasStoragePermission(Activity activity) {
        int checkResult = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageUtil.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M) {
                checkResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                checkResult = PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission(activity);
            }
        }
        return checkResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing if the activity is already finishing. The dialog cannot be cancelled and
     * swallows the back key, so its confirm button, which also finishes the activity, is the only
     * way out.
     */
    public void showCameraDeniedDialog(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setMessage(activity.getString(R.string.sc_camera_not_permission));
        builder.setCancelable(false);
        builder.setTitle(R.string.sc_common_tip);
        builder.setPositiveButton(R.string.sc_common_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        permissionRequestAllowed = true;
                        activity.finish();
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // Cleared before the dialog shows, so checks made while it is up do not launch another
        // request.
        permissionRequestAllowed = false;
        builder.create().show();
    }

    /**
     * The same blocking dialog as for the camera, but confirming only allows requests again and
     * leaves the activity open.
     */
    public void showStorageDeniedDialog(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setMessage(activity.getString(R.string.sc_storage_not_permission));
        builder.setCancelable(false);
        builder.setTitle(R.string.sc_common_tip);
        builder.setPositiveButton(R.string.sc_common_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        permissionRequestAllowed = true;
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        permissionRequestAllowed = false;
        builder.create().show();
    }
}
