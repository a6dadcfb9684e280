package com.chinamobile.cmccwifi.datamodule;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.http.CMCCWifiAuthException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Maps result codes to login, password, logout and history messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorMessagesModuleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginMessageFollowsTheResultCode() {
        // A wrapped IOException gives NETWORK_EXCEPTION, keeps the URL as the request, and shows
        // the timeout text.
        PortalResponseObj failed = new PortalResponseObj(
                new CMCCWifiAuthException(new java.io.IOException("reset"), "http://portal/login"));
        assertEquals(ErrorMessagesModule.NETWORK_EXCEPTION, failed.getCode());
        assertEquals("http://portal/login", failed.getRequest());
        assertEquals(context.getString(R.string.error_login_timeout),
                ErrorMessagesModule.getLoginErrorMessage(context, failed));
        // Code 3 shows the account error text and ignores the portal's own message.
        assertEquals(context.getString(R.string.error_login_account), ErrorMessagesModule
                .getLoginErrorMessage(context, new PortalResponseObj(3, "ignored", null)));
        // For an unmapped code such as 17, the portal's message is shown if present. Otherwise a
        // generic text carrying the code is shown.
        assertEquals("portal says no", ErrorMessagesModule
                .getLoginErrorMessage(context, new PortalResponseObj(17, "portal says no", null)));
        assertEquals("操作失败(错误码:17)", ErrorMessagesModule
                .getLoginErrorMessage(context, new PortalResponseObj(17, null, null)));
    }

    @Test
    public void pwdAndLogoutMessagesHaveNoResourceForPortalCodes() {
        // -1 means no string resource. Portal code 5 and a null object both get it.
        assertEquals(-1, ErrorMessagesModule.getPwdErrorMessage(new PortalResponseObj(5, "x", null)));
        assertEquals(-1, ErrorMessagesModule.getLogoutErrorMessage(null));
        assertEquals(R.string.error_logout_other, ErrorMessagesModule.getLogoutErrorMessage(
                new PortalResponseObj(ErrorMessagesModule.UNKNOWN_ALL, null, null)));
        // Code 42 maps to request_password_fail.
        assertEquals(R.string.request_password_fail, ErrorMessagesModule.getRetrievePwdErrorMessage(42));
    }

    @Test
    public void historyQueryCodesAskForWhatIsMissing() {
        // Codes 4, 9 and 122 ask for what is missing. Any other code, such as 77, gets the general
        // error.
        assertEquals(R.string.history_input_verify_code, ErrorMessagesModule.getHistoryRecordMessage(4));
        assertEquals(R.string.history_input_verify_code_and_password, ErrorMessagesModule.getHistoryRecordMessage(9));
        assertEquals(R.string.history_input_password, ErrorMessagesModule.getHistoryRecordMessage(122));
        assertEquals(R.string.history_record_error, ErrorMessagesModule.getHistoryRecordMessage(77));
    }
}
