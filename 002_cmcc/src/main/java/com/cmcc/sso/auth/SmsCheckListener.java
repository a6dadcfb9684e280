package com.cmcc.sso.auth;

/**
 * Told whether the login data SMS went out.
 */
interface SmsCheckListener {
    /**
     * sent is true only when the sent report carried RESULT_OK.
     */
    void onCheckResult(boolean sent);
}
