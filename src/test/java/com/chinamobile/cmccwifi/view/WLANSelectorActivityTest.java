package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.event.IApplicationReadyListenter;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCService;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WLANSelectorActivityTest {

    static ScanResult scan(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:" + (10 - level / 10);
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2412;
        return result;
    }

    /** Starts the page as WLANActivityGroup hosts it inside MainActivity's network tab. */
    static <T extends Activity> T startHosted(Class<T> page, Intent intent) throws Exception {
        // As WelcomeActivity does: the application binds CMCCService and builds its CMCCManager.
        final CMCCApplication app = (CMCCApplication) RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName(app, CMCCService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(CMCCService.class).create().get()
                        .onBind(new Intent("com.zentezo.g3wlan.service")));
        app.initApplication(new IApplicationReadyListenter() {
            @Override
            public void onApplicationReady() {
                app.getCMCCManager();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // The group is created before its pages (its onCreate builds the detector view); its message 16
        // would host the page through LocalActivityManager, which the test does itself below.
        ActivityController<WLANActivityGroup> group = Robolectric.buildActivity(WLANActivityGroup.class);
        shadowOf(group.get()).setParent(main);
        group.create();
        Field handler = WLANActivityGroup.class.getDeclaredField("mainHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(group.get())).removeMessages(16);
        ActivityController<T> controller = Robolectric.buildActivity(page, intent);
        shadowOf(controller.get()).setParent(group.get());
        T started = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void listShowsScannedHotspots() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                scan("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50), scan("CoffeeShop", "[ESS]", -60)));

        WLANSelectorActivity list = startHosted(WLANSelectorActivity.class, new Intent());
        // The group's detector listener asks the list page to redraw once a scan is in.
        list.refreshList();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView listView = (ExpandableListView) list.findViewById(R.id.wlan_list);
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            shown.add(((ScanResultListItem) adapter.getGroup(i)).getScanResult().SSID);
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("HomeNet", "CoffeeShop")));
    }
}
