package com.chinamobile.cmccwifi.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.IpMacInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The devices list of ConnectDevicesActivity, with the data it hands over (its scan: ConnectDevicesActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapterTest {

    /**
     * The maker is set on the field directly; the row shows it unchanged unless the row is the
     * phone's.
     */
    private static IpMacInfo device(String ip, String mac, String maker) {
        IpMacInfo info = new IpMacInfo(ip, mac);
        info.mManufacture = maker;
        return info;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowEachDeviceAndTagThePhoneByItsIp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // As ConnectDevicesActivity builds it: the phone's IP, then the gateway in the last place.
        RecyclerView list = Rows.show(a, new DeviceListAdapter(a, Arrays.asList(
                device("10.0.0.7", "aa:bb:cc:00:00:07", "Acme"),
                device("10.0.0.9", "aa:bb:cc:00:00:09", "Other")), "10.0.0.9", "10.0.0.1"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("10.0.0.7", text(list, 0, R.id.device_ip));
        assertEquals("aa:bb:cc:00:00:07", text(list, 0, R.id.device_mac));
        assertEquals("Acme", text(list, 0, R.id.device_manufacture));
        assertEquals("Other(本机)", text(list, 1, R.id.device_manufacture));
    }
}
