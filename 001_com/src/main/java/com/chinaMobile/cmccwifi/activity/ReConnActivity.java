/*
 * Shows a full-height reconnect prompt as soon as the activity is created and reports the user's
 * answer to the caller as an activity result. Choosing yes returns the extra re_connect_and_login,
 * while choosing no or cancelling the dialog returns application_exit. Each path dismisses the
 * dialog, sets RESULT_OK and finishes. The layout the dialog uses depends on
 * CmccWifiUtils.isDeviceAllowed, which is read once in onCreate. After the dialog is shown, the
 * run state in the application's manager is set to online.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class ReConnActivity extends BaseActivity {

    /**
     * Chosen once in onCreate: true selects the alert_dialog4 layout, false the alert_dialog
     * layout.
     */
    private boolean useAltLayout;
    /**
     * Assigned before the dialog is shown, so the button listeners that dismiss it see a non-null
     * value when a click arrives.
     */
    private Dialog reconnDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.applyWindowStyle(this);
        useAltLayout = CmccWifiUtils.isDeviceAllowed();
        showReconnDialog();
    }

    /**
     * 掉线重连dialog
     */
    private void showReconnDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = null;
        if (useAltLayout) {
            dialogView = inflater.inflate(R.layout.alert_dialog4, null);
        } else {
            dialogView = inflater.inflate(R.layout.alert_dialog, null);
        }
        // Both layouts must contain these four ids, because the results are used without null
        // checks.
        TextView alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        Button yesButton = (Button) dialogView.findViewById(R.id.button1);
        Button noButton = (Button) dialogView.findViewById(R.id.button2);
        TextView tipText = (TextView) dialogView.findViewById(R.id.tip_text);
        alertTitle.setText(R.string.tips);
        tipText.setText(R.string.reconnection);
        yesButton.setText(R.string.yes);
        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                reconnDialog.dismiss();

                Intent intent = new Intent();
                intent.putExtra("re_connect_and_login", true);
                // RESULT_OK is set in every path, so the caller tells the outcomes apart by which
                // boolean extra is present.
                setResult(RESULT_OK, intent);

                finish();
            }

        });
        noButton.setText(R.string.no);
        yesButton.setVisibility(View.VISIBLE);
        noButton.setVisibility(View.VISIBLE);
        noButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    reconnDialog.dismiss();

                    Intent intent = new Intent();
                    intent.putExtra("application_exit", true);
                    setResult(RESULT_OK, intent);

                    finish();
            }

        });
        reconnDialog = new Dialog(this,R.style.FullHeightDialog);
        reconnDialog.setContentView(dialogView);
        reconnDialog.show();
        // The cancel listener is attached after show. A back press, or an outside tap if the style
        // allows it, then ends the activity the same way as the no button.
        reconnDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();

                Intent intent = new Intent();
                intent.putExtra("application_exit", true);
                setResult(RESULT_OK, intent);

                finish();

            }
        });
        // Runs right after the dialog is shown, not after the user answers.
        CMCCManager cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        cmccManager.getCmccState().setRunState(ConstantDefine.stateOnline);
    }
}
