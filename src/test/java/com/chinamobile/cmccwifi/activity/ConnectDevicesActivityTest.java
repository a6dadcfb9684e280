package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.NetworkScanner;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone on a Wi-Fi whose other devices are the stand-ins of replacement.Devices (data/devices.txt), the host
 * opens the connected-devices page (nothing built starts it) and its scan finds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectDevicesActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theScanListsTheOtherDevicesOfTheWifiButNotItsGateway() throws Exception {
        Hosting.bindService();
        Hosting.surroundings();
        WifiUtils.connectToSsid(RuntimeEnvironment.getApplication(), "CMCC", "Open");
        Hosting.devicesOnThisMachine();
        // The scanned list is static and outlives each test; it is cleared so earlier scans add no
        // rows.
        NetworkScanner.scannedDevices.clear();
        ConnectDevicesActivity a = Robolectric.buildActivity(ConnectDevicesActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Waits for two rows, then lets 4 s pass so the scan ends and the loading view is hidden.
        Hosting.until(() -> list.getAdapter().getItemCount() >= 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, a.findViewById(R.id.devices_loading).getVisibility());
        // The count leaves out the gateway: only the two other devices are counted.
        assertEquals("2", ((TextView) a.findViewById(R.id.sum_tv)).getText().toString());
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A holder is created and bound for each position, so rows are read even where the
            // RecyclerView laid none out.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            rows.add(text(row.itemView, R.id.device_ip) + " " + text(row.itemView, R.id.device_mac));
        }
        // Scan order is not fixed, so rows are sorted before comparing.
        Collections.sort(rows);
        assertEquals("[127.0.10.5 3C:5A:B4:10:20:05, 127.0.10.8 00:11:32:77:88:08]", rows.toString());
    }
}
