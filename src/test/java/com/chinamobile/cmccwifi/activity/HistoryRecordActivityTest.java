package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordModule;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordRespDataModule;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class HistoryRecordActivityTest {

    @Test
    public void recordsOfTheMonthArePagedThirtyAtATime() {
        Hosting.bindService();
        Intent in = new Intent().putExtra("year", 2024).putExtra("month", 2);
        HistoryRecordActivity a = Robolectric.buildActivity(HistoryRecordActivity.class, in).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.text_topbar)).getText().toString().startsWith("2024-2"));
        assertEquals("20240229 235959", ReflectionHelpers.getField(a, "endTime"));

        List<HistoryRecordModule> rows = new ArrayList<>();
        for (int i = 0; i < 65; i++) {
            rows.add(new HistoryRecordModule());
        }
        HistoryRecordRespDataModule res = new HistoryRecordRespDataModule();
        res.setHistoryRecordModule(rows);
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getCmccState().setHistoryRecordRes(res);
        ((Handler) ReflectionHelpers.getField(a, "handler")).handleMessage(android.os.Message.obtain(null, 4));

        ListView list = (ListView) a.findViewById(R.id.history_record_list_view);
        assertEquals(30, list.getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        a.onScroll(list, 0, list.getCount(), list.getCount());
        assertEquals(60, list.getCount() - list.getFooterViewsCount());
        a.onScroll(list, 0, list.getCount(), list.getCount());
        assertEquals(65, list.getCount());
        assertEquals(0, list.getFooterViewsCount());
    }

    /** The month's records are asked of the service URL that the portal named at login (the manager's). */
    @Test
    public void theRecordsAreAskedOfTheServiceTheLoginNamed() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/wlan/WlanService", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        service.start();
        try {
            Hosting.bindService();
            CMCCManager manager = ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager();
            manager.getMperferce().wlanservice_url = "http://127.0.0.1:" + service.getAddress().getPort() + "/wlan/WlanService";
            Intent in = new Intent().putExtra("year", 2024).putExtra("month", 2);
            HistoryRecordActivity a = Robolectric.buildActivity(HistoryRecordActivity.class, in).setup().get();
            ReflectionHelpers.callInstanceMethod(a, "queryHistory", ClassParameter.from(String.class, "13800000001"),
                    ClassParameter.from(String.class, "wlan2024"), ClassParameter.from(String.class, null));
            assertTrue(Hosting.until(() -> asked.get() > 0));
        } finally {
            service.stop(0);
        }
    }
}
