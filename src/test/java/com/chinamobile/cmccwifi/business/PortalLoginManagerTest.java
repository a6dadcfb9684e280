package com.chinamobile.cmccwifi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.Server;

/**
 * The portal login jobs against the server replacement's hotspot gateway (replacement.Gateway, its accounts in
 * stubs/server/data/accounts.txt), run as the status screen's login thread runs them (CMCCManager.login, as
 * ConnectStatusControler.doLogin calls it; getPassword as the login form's SMS button does).
 */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginManagerTest {
    private CMCCApplication app;
    private CMCCManager manager;

    @Before
    public void offline() throws Exception {
        Server.state().remove("gateway.session");
        // The authenticator is a process-wide singleton holding the first state tool it was given: start afresh.
        java.lang.reflect.Field instance = PortalAuthenticator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Hosting.bindService();
        app = (CMCCApplication) RuntimeEnvironment.getApplication();
        manager = app.getCmccManager();
    }

    @After
    public void done() {
        Server.state().remove("gateway.session");
    }

    @Test
    public void passwordLoginPutsThePhoneOnlineAndPortalLogoutTakesItOff() {
        assertEquals(-1, manager.login(app, "13800000001", "wlan2025", ConstantDefine.MODE_STATIC_PWD, null,
                "CMCC", false));
        assertEquals(app.getString(R.string.error_login_account),
                ErrorMessagesModule.getLoginErrorMessage(app, manager.getCmccresObj()));
        assertEquals(0, new LoginStateDetector().detectLoginState());

        assertEquals(1, manager.login(app, "13800000001", "wlan2024", ConstantDefine.MODE_STATIC_PWD, null,
                "CMCC", false));
        assertEquals("13800000001", Server.state().get("gateway.session"));
        assertEquals(1, new LoginStateDetector().detectLoginState());

        assertTrue(manager.logout(app, "CMCC"));
        assertEquals(0, new LoginStateDetector().detectLoginState());
    }

    @Test
    public void smsCodeLogsInOnlyForANumberOfThePortal() {
        assertEquals(-1, manager.getPassword("13700000009"));
        assertEquals(1, manager.getPassword("13800000002"));
        String code = Server.state().get("sms.13800000002");
        assertEquals(1, manager.login(app, "13800000002", code, ConstantDefine.LOGIN_MODE_DYNAMIC, null, "CMCC",
                false));
        assertEquals("13800000002", Server.state().get("gateway.session"));
    }
}
