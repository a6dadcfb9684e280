/*
 * Cancels the SetSuccessDialog when its button is tapped; cancel fires the dialog's
 * OnCancelListener.
 */
package com.cmcc.sso.sdk.securitycode;

import android.view.View;

class DialogCancelListener implements android.view.View.OnClickListener {
    final SetSuccessDialog dialog;
    DialogCancelListener(SetSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
