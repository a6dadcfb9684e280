/*
 * Closes the screen with a plain finish, which skips finishWithResult, so onDestroy reports
 * 102301.
 */
package com.cmcc.sso.sdk.securitycode;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final SsoSecurityCodeActivity activity;
    CloseClickListener(SsoSecurityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
