package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.datamodule.MiCoinDetailModule;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentezo.platform.android.http", shadows = HeldRequests.class)
public class MyGetCoinActivityTest {

    private MyGetCoinActivity open() {
        Hosting.bindService();
        HeldRequests.URLS.clear();
        // As the score page opens the record of coins got.
        MyGetCoinActivity a = Robolectric.buildActivity(MyGetCoinActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        // The app's own threads (the phone number query) may hold requests too.
        assertTrue(HeldRequests.URLS.toString(), HeldRequests.URLS.contains("https://score.example:7443/wlanscore/incomeAndOutgoDetails.service"));
        assertEquals(a.getString(R.string.activity_coin_src),
                ((TextView) a.findViewById(R.id.activity_my_coin_src_tv)).getText().toString());
        return a;
    }

    private static MiCoinDetailModule reply(String json) {
        return new Gson().fromJson(json, MiCoinDetailModule.class);
    }

    @Test
    public void gotCoinsFillTheListWithPlusAmounts() {
        MyGetCoinActivity a = open();
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_GET_COIN_LIST, reply("{responseHeader:{returnCode:'0'},"
                + "responsePage:{totalCount:2},detailList:{detail:[{activityDesc:'sign',activityTime:'t1',scoreCount:'5'},"
                + "{activityDesc:'share',activityTime:'t2',scoreCount:'2'}]}}"), false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(R.id.coin_record_list_view);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("+5", ((TextView) row.findViewById(R.id.tv_coin_count)).getText().toString());
    }

    @Test
    public void noReplyShowsTheNoInternetTipAndCloses() {
        MyGetCoinActivity a = open();
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_GET_COIN_LIST, null, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.score_no_internet),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
        assertTrue(a.isFinishing());
    }
}
