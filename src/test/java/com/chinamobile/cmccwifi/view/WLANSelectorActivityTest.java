package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
        Hosting.bindService();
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
    public void listShowsTheOperatorsHotspotsUnderTheirHeaderAndTheOthersUnderMoreWifi() throws Exception {
        Hosting.surroundings();
        WLANSelectorActivity list = startHosted(WLANSelectorActivity.class, new Intent());
        // The group's detector listener asks the list page to redraw once a scan is in.
        list.refreshList();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView listView = (ExpandableListView) list.findViewById(R.id.wlan_list);
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        // A section row (the operator's header, "more wifi") is a NullScanResultModule; "-" here.
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            MScanResultModule row = ((ScanResultListItem) adapter.getGroup(i)).getScanResult();
            shown.add(row instanceof NullScanResultModule ? "-" : row.SSID);
        }
        int more = shown.lastIndexOf("-");
        assertEquals(shown.toString(), "-", shown.get(0));
        List<String> operators = new ArrayList<String>(shown.subList(1, more));
        Collections.sort(operators);
        assertEquals(Arrays.asList("CMCC", "CMCC", "CMCC-EDU", "CMCC-WEB"), operators);
        assertEquals(Arrays.asList(Hosting.HOME_SSID), shown.subList(more + 1, shown.size()));
    }
}
