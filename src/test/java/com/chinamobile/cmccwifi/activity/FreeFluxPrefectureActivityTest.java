package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.fragment.AppFragment2;
import com.chinamobile.cmccwifi.fragment.InformationFragment2;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeFluxPrefectureActivityTest {

    // The news tab's online probe goes through the JVM's proxy setting to a closed port: no network.
    @Before
    public void closedProxy() throws Exception {
        // Port 0 gets a free port from the system. Closing the socket leaves a port with no
        // listener for the proxy to point at.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    @After
    public void noProxy() {
        // The proxy is a JVM-wide setting. It must be cleared, or later tests in the same JVM
        // would go through it.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void tabsSwitchBetweenNewsAndApps() {
        Hosting.bindService();
        FreeFluxPrefectureActivity a = Robolectric.buildActivity(FreeFluxPrefectureActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.radio_group).getVisibility());
        Fragment news = a.getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertTrue(news instanceof InformationFragment2);

        a.findViewById(R.id.app_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching hides the news fragment rather than removing it.
        assertTrue(news.isHidden());
        Fragment apps = null;
        // The apps fragment is added by the switch and is found by its type.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppFragment2) {
                apps = f;
            }
        }
        assertTrue(apps != null && apps.isVisible());
    }

    @Test
    public void withoutAppsOnlyTheNewsTitleShows() {
        // isShowApp is written to the preferences before the service is bound and the screen is
        // built.
        CMCCKeyValueList config = new CMCCKeyValueList();
        config.getUpdateList().add(new CMCCEntity("isShowApp", "false"));
        new PerferceConfigerHelper(RuntimeEnvironment.getApplication()).updateXMLPerferce(config);
        Hosting.bindService();
        FreeFluxPrefectureActivity a = Robolectric.buildActivity(FreeFluxPrefectureActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.radio_group).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_view_news).getVisibility());
    }
}
