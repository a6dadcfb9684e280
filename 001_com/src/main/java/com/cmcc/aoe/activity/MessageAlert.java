package com.cmcc.aoe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Shows a push message as a dialog: the right button opens the message's URL, the left one (or
 * back) closes it.
 */
public class MessageAlert extends Activity {

    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        // Without a url no right button is added, so closing is the only choice.
        final String url = in.getStringExtra("url");
        String left = in.getStringExtra("leftButton");
        String right = in.getStringExtra("rightButton");
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(in.getStringExtra("dialogTitle"))
                .setMessage(in.getStringExtra("dialogMsg"))
                .setNegativeButton(TextUtils.isEmpty(left) ? getString(android.R.string.cancel) : left,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                finish();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        finish();
                    }
                });
        if (!TextUtils.isEmpty(url)) {
            // url is final so the click listener can read it later.
            b.setPositiveButton(TextUtils.isEmpty(right) ? getString(android.R.string.ok) : right,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Needed because the page may open in another app's task.
                            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(view);
                            // The activity ends once the url is handed on.
                            finish();
                        }
                    });
        }
        dialog = b.create();
        dialog.show();
    }
}
