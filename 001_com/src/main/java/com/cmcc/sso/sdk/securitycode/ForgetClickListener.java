package com.cmcc.sso.sdk.securitycode;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * "Forgot the security code": opens the page the server named for it (descurl).
 */
class ForgetClickListener implements View.OnClickListener {
    final SsoSecurityCodeActivity activity;

    ForgetClickListener(SsoSecurityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Without a descurl from the server the click does nothing.
        if (TextUtils.isEmpty(activity.descUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.descUrl));
        // The page opens in a new task, outside the task of the SDK activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
