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

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryRecordActivityTest {

    @Test
    public void recordsOfTheMonthArePagedThirtyAtATime() {
        Hosting.bindService();
        // February 2024 is a leap month, so the month ends on the 29th.
        Intent in = new Intent().putExtra("year", 2024).putExtra("month", 2);
        HistoryRecordActivity a = Robolectric.buildActivity(HistoryRecordActivity.class, in).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.text_topbar)).getText().toString().startsWith("2024-2"));
        // The end time is the last second of the month's last day.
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
        // Only the first 30 rows show, plus a footer while more remain.
        assertEquals(30, list.getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        // A visible count equal to the total reports that the end of the list is shown, which
        // brings the next 30 rows.
        a.onScroll(list, 0, list.getCount(), list.getCount());
        assertEquals(60, list.getCount() - list.getFooterViewsCount());
        a.onScroll(list, 0, list.getCount(), list.getCount());
        // 65 = 30 + 30 + 5. With nothing left to load, the footer is removed.
        assertEquals(65, list.getCount());
        assertEquals(0, list.getFooterViewsCount());
    }
}
