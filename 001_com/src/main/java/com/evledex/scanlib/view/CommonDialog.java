package com.evledex.scanlib.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialogs of the scan SDK.
 */
public class CommonDialog {

    /**
     * Builds the SDK's alert dialogs: a title, a message and up to two buttons.
     */
    public static class AlertDialogBuilder extends AlertDialog.Builder {

        /**
         * Adds nothing to AlertDialog.Builder; all its setters are the platform ones.
         */
        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
