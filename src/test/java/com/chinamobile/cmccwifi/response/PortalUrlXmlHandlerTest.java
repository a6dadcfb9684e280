package com.chinamobile.cmccwifi.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The portal's redirect block names the URLs the login goes on with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PortalUrlXmlHandlerTest {

    @Test
    public void redirectUrlsLandInTheLoginParameters() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        PortalUrlXmlHandler handler = new PortalUrlXmlHandler(params);
        VerifyCodeTest.parse("<Redirect><AccessProcedure>1.0</AccessProcedure>"
                + "<LoginURL>http://127.0.0.1/login</LoginURL><LogoffURL>http://127.0.0.1/logoff</LogoffURL>"
                + "<PackageListURL>http://127.0.0.1/pkg</PackageListURL></Redirect>", handler);
        // LoginURL is stored under "action" rather than its own tag name; the other URLs keep
        // their tag names.
        assertEquals("http://127.0.0.1/login", params.get("action"));
        assertFalse(params.containsKey("LoginURL"));
        assertEquals("http://127.0.0.1/logoff", params.get("LogoffURL"));
        // allUrls joins the three URLs with ';' in document order; AccessProcedure is not
        // included.
        assertEquals("http://127.0.0.1/login;http://127.0.0.1/logoff;http://127.0.0.1/pkg", handler.allUrls);
    }
}
