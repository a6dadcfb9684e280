/*
 * When the PayEditText reports a complete code, shows progress and sends the code through
 * AuthnHelper. The answer comes back to activity.tokenListener.
 */
package com.cmcc.sso.sdk.securitycode;

class OperateSecurityCodeListener implements PayEditText.InputFinishedListener {
    final SsoSecurityCodeActivity activity;
    OperateSecurityCodeListener(SsoSecurityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInputFinished(String content) {
        // The offset is measured now, after layout, so later toasts line up with the user line or
        // the forget-password view.
        activity.toastHelper = new ToastHelper.Builder().setOffsetY(activity.getDialogOffsetY()).build();
        activity.showProgress(activity.context);
        // Sends "0" in set mode and "1" in verify mode.
        String type = (activity.setMode ? "0" : "1");
        activity.authnHelper.operateSecurityCode(activity.appId, activity.appKey,
                activity.username, content, type, activity.tokenListener);
    }
}
