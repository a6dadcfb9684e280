package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.view.WLANSelectorActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
public class HotAroundListActivityTest {

    @After
    public void up() {
        // The down hosts live in shared server state, so they are removed after each test and
        // later tests see both hosts up.
        Server.state().remove("down");
    }

    @Test
    public void searchOpensTheSearchListAndItsChoiceIsHandedBack() {
        Hosting.bindService();
        HotAroundListActivity a = Robolectric.buildActivity(HotAroundListActivity.class).setup().get();
        a.findViewById(R.id.keywords).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HotSearchListActivity.class.getName(), search.intent.getComponent().getClassName());

        Intent chosen = new Intent().putExtra("ssid", "CMCC");
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, chosen);
        // The chosen SSID is handed back as this screen's own result, and the screen finishes.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("CMCC", shadowOf(a).getResultIntent().getStringExtra("ssid"));
    }

    @Test
    public void theEndOfTheFirstPageBringsTheSecond() throws Exception {
        HotAroundListActivity a = WLANSelectorActivityTest.nearby();
        ListView list = a.findViewById(R.id.hot_around_list_view);
        // A footer shows while another page may follow.
        assertEquals(1, list.getFooterViewsCount());
        // The list reports its end as shown.
        a.onScroll(list, 0, list.getCount(), list.getCount());
        // The second page arrives asynchronously. 22 rows are the first page's 20 plus the 2 at
        // indices 20 and 21.
        Hosting.until(() -> WLANSelectorActivityTest.rows(list).getCount() == 22);
        ListAdapter rows = WLANSelectorActivityTest.rows(list);
        assertEquals(22, rows.getCount());
        assertEquals("Chongwenmen Station", ((HotInfoModule) rows.getItem(20)).getName());
        assertEquals("Beijing Railway Station", ((HotInfoModule) rows.getItem(21)).getName());
        // The second page is the last, so the footer goes.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void theBackupHostAnswersWhenThePrimaryIsDownAndBothDownIsSaid() throws Exception {
        // Only the primary is down, so the first page must come from the backup host.
        Server.state().put("down", "primary-api.example");
        HotAroundListActivity a = WLANSelectorActivityTest.nearby();
        ListView list = a.findViewById(R.id.hot_around_list_view);
        assertEquals("Wangfujing Department Store",
                ((HotInfoModule) WLANSelectorActivityTest.rows(list).getItem(0)).getName());

        // Both down: a pull to refresh says so.
        Server.state().put("down", "primary-api.example,backup-api.example");
        // A press at y 10, dragged through 200 to 600 and released, is a pull long enough to
        // refresh the list.
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
        }
        String said = a.getString(R.string.around_hot_failed2);
        // The failure toast arrives asynchronously, so the test waits for it before asserting.
        Hosting.until(() -> said.equals(AboutActivityTest.toastText()));
        assertEquals(said, AboutActivityTest.toastText());
        TextView tip = WLANSelectorActivityTest.rows(list).getView(0, null, list).findViewById(R.id.text_tips);
        // The first row then carries the failure tip.
        assertEquals(a.getString(R.string.around_hot_failed), tip.getText().toString());
    }
}
