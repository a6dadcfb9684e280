package com.evledex.scanlib.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.evledex.scanlib.R;
import com.evledex.scanlib.core.CallbackHolder;
import com.evledex.scanlib.core.ScanResultHandler;
import com.evledex.scanlib.interfaces.listener.ScanProcessListener;
import com.evledex.scanlib.model.RiskLevel;
import com.evledex.scanlib.util.LogUtil2;

/**
 * The scan page of the SDK. The camera preview is a device this build does not drive, so the page
 * reports that the scan failed; the results it is handed (through its ScanResultHandler) are shown
 * as the handler asks.
 */
public class CaptureActivity extends Activity {

    private ScanResultHandler resultHandler;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        setContentView(messageView);
        // Created here so onDestroy can cancel its tasks; onDestroy still checks for null in case
        // creation was not reached.
        resultHandler = new ScanResultHandler(this);
        // The scan fails at once here, so the page opens showing the failure message.
        restartScan();
    }

    /**
     * Starts the camera scan again. No camera is available, so the scan fails at once.
     */
    public void restartScan() {
        LogUtil2.infoTagged("CaptureActivity", "no camera available");
        showErrorMessage(getString(R.string.sc_scan_fail));
    }

    public void showErrorMessage(String message) {
        messageView.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // The process listener is optional. When none is registered, the error is shown only on
        // screen and as a toast.
        ScanProcessListener listener = CallbackHolder.getInstance().getProcessListener();
        if (listener != null) {
            listener.onScanError(message);
        }
    }

    /**
     * Shows a scanned text that is not a web address.
     */
    public void showText(String text) {
        messageView.setText(text);
    }

    /**
     * Shows the security check result of a web address that is not safe or could not be checked.
     */
    public void showResult(String type, String url) {
        // A type that matches no code leaves UNKNOWN. The loop does not stop at a match, so if
        // several levels share a code, the last one declared wins.
        String level = RiskLevel.UNKNOWN.name();
        for (RiskLevel riskLevel : RiskLevel.values()) {
            if (riskLevel.getCode().equals(type)) {
                level = riskLevel.name();
            }
        }
        messageView.setText(level + "\n" + url);
    }

    public void onStoragePermissionGranted() {
        LogUtil2.infoTagged("CaptureActivity", "storage permission granted");
    }

    @Override
    protected void onDestroy() {
        if (resultHandler != null) {
            resultHandler.cancelTasks();
        }
        super.onDestroy();
    }
}
