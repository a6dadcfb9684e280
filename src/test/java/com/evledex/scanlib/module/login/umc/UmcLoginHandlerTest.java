/*
 * Drives the scan SDK's login-code path end to end under Robolectric. Each test sets the SIM's
 * subscriber id and feeds a login QR result to ScanResultHandler on a live CaptureActivity. It
 * then reads Server.state() to see whether a token was posted under that code's uuid. setUp clears
 * the static AuthnHelper helper and installs the scan-parameter callback before any scan, and
 * tearDown clears the callbacks again. Every scan uses its own uuid, so each token key can belong
 * to one scan only.
 */
package com.evledex.scanlib.module.login.umc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.chinamobile.cmccwifi.Hosting;
import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.evledex.scanlib.core.CallbackHolder;
import com.evledex.scanlib.core.ScanResultHandler;
import com.evledex.scanlib.data.bean.ScanGatewayLoginParam;
import com.evledex.scanlib.data.bean.ScanLoginParam;
import com.evledex.scanlib.interfaces.callback.IGetScanParamCallback;
import com.evledex.scanlib.module.web.WebActivity;
import com.evledex.scanlib.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import replacement.Server;

/** The login scene of a scanned code: the phone's number is taken by the sign-on SDK (replacement.Sso). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UmcLoginHandlerTest {

    @Before
    public void setUp() {
        // a new process: the SDK's helper of an earlier test is gone
        ReflectionHelpers.setStaticField(AuthnHelper.class, "helper", null);
        Hosting.surroundings();
        // the app that carries the scan SDK hands it its sign-on app id and key
        CallbackHolder.getInstance().setScanParamCallback(new IGetScanParamCallback() {
            // Returning null here and false for the app's login state leaves the gateway param as
            // the only login data this callback supplies.
            public ScanLoginParam getScanLoginParam() { return null; }
            public ScanGatewayLoginParam getScanGatewayLoginParam() {
                return ScanGatewayLoginParam.obtain("30001234", "7DE3FE8E0FADADAD", null);
            }
            public boolean getAppLoginState() { return false; }
        });
    }

    @After
    public void tearDown() {
        CallbackHolder.getInstance().clearAll();
    }

    /** The phone with that SIM scans a login code on the scan page: the code's page opens in the SDK's web page. */
    private void scanLogin(String imsi, String uuid) throws Exception {
        // setup() takes the activity through create, start and resume, so the handler can start
        // the next screen from it and finish it.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The IMSI set here decides which number the SDK resolves; the first IMSI used below is
        // the known SIM, the other one is not.
        shadowOf(tm).setSubscriberId(imsi);
        new ScanResultHandler(capture).performScanResult(new Result(
                "http://qr.service.example/login?sceneId=12&uuid=" + uuid, null, null, BarcodeFormat.QR_CODE));
        // Hosting.until is given the condition that some activity was started, and the test fails
        // unless it returns true; peek leaves the intent queued so the next line can take it.
        assertTrue(Hosting.until(() -> shadowOf(capture).peekNextStartedActivity() != null));
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The opened URL is the scanned one with appId and platform appended, where appId is the
        // literal text null in this setup.
        assertEquals("http://qr.service.example/login?sceneId=12&uuid=" + uuid + "&appId=null&platform=Android",
                next.getStringExtra("URL"));
        // The scan page finishes itself once the web page has been launched.
        assertTrue(capture.isFinishing());
    }

    @Test
    public void loginCodeLogsTheSimsNumberIn() throws Exception {
        scanLogin("460001234567890", "scene12a");

        // the SDK's token for the SIM's number (data/sims.txt) went to the scan server for this code
        assertEquals("13800000001", Server.state().get("scan.token.scene12a"));
    }

    @Test
    public void theMobileNetworkIsGivenBackAfterTheLogin() throws Exception {
        scanLogin("460001234567890", "scene12f");

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // An empty list means every network callback registered during the login was unregistered
        // again by the time the page opened.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void unknownSimLeavesTheLoginToThePage() throws Exception {
        // scanLogin still requires the web page to open, so an unknown SIM gets no token but the
        // code's page loads all the same.
        scanLogin("460009999999999", "scene12b");

        assertFalse(Server.state().containsKey("scan.token.scene12b"));
    }

    @Test
    public void tokenOfAKeyTheSignOnServerDoesNotKnowIsRefused() throws Exception {
        scanLogin("460001234567890", "scene12c");
        // again: the token now comes from the key the phone kept, without asking the sign-on server
        scanLogin("460001234567890", "scene12d");
        assertEquals("13800000001", Server.state().get("scan.token.scene12d"));

        // the sign-on server no longer knows the phone's key
        Server.state().keySet().removeIf(key -> key.startsWith("sso.btid."));
        scanLogin("460001234567890", "scene12e");

        // The third scan again reuses the kept key, which the server now refuses, so nothing is
        // stored for scene12e.
        assertFalse(Server.state().containsKey("scan.token.scene12e"));
    }
}
