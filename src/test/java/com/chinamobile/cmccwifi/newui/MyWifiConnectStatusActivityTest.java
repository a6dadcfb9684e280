package com.chinamobile.cmccwifi.newui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MyWifiConnectStatusActivityTest {

    /** Starts the page as WLANActivityGroup hosts it inside MainActivity's network tab. */
    static <T extends Activity> T startHosted(Class<T> page, Intent intent) {
        // As WelcomeActivity does: the application binds CMCCService and builds its CMCCManager.
        Hosting.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        WLANActivityGroup group = Robolectric.buildActivity(WLANActivityGroup.class).get();
        shadowOf(group).setParent(main);
        ActivityController<T> controller = Robolectric.buildActivity(page, intent);
        shadowOf(controller.get()).setParent(group);
        T started = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void statusPageShowsTheConnectedNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The group opens this page for a connected network that is not an operator hotspot.
        Activity page = startHosted(MyWifiConnectStatusActivity.class,
                new Intent().putExtra("netType", "HomeNet"));
        assertEquals("已连接 HomeNet", ((TextView) page.findViewById(R.id.mywifi_text_topbar)).getText().toString());
    }
}
