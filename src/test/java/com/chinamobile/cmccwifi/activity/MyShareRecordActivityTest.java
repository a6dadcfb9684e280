package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.datamodule.ShareDetailModule;
import com.chinamobile.cmccwifi.datamodule.ShareDetailTwoModule;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentezo.platform.android.http", shadows = HeldRequests.class)
public class MyShareRecordActivityTest {

    private MyShareRecordActivity open() {
        Hosting.bindService();
        HeldRequests.URLS.clear();
        MyShareRecordActivity a = Robolectric.buildActivity(MyShareRecordActivity.class).setup().get();
        // The app's own threads (the phone number query) may hold requests too.
        assertTrue(HeldRequests.URLS.toString(), HeldRequests.URLS.contains("https://wlan.10086.cn:7443/wlanscore/userShareDetails.service"));
        return a;
    }

    private static ShareDetailModule reply(String json) {
        return new Gson().fromJson(json, ShareDetailModule.class);
    }

    @Test
    public void recordsOfTheReplyFillTheList() {
        MyShareRecordActivity a = open();
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_SHARE_RECORD_LIST, reply("{root:{"
                + "responseHeader:{returnCode:'0'},responsePage:{totalCount:2},"
                + "shareTotal:{totalCount:'12',totalRewardScores:'3'},"
                + "shareDetailList:{shareDetail:[{mobileNo:'138****0000',shareTime:'2020-01-02 12:30:45',rewardScore:'5'},"
                + "{mobileNo:'139****0000',shareTime:'2020-01-03 08:00:00',rewardScore:'1'}]}}}"), false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(R.id.share_record_list_view);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("2020-01-02 12:30", ((TextView) row.findViewById(R.id.share_time)).getText().toString());
        assertEquals("5米币", ((TextView) row.findViewById(R.id.share_rewords)).getText().toString());
    }

    @Test
    public void aSingleRecordReplyAddsOnlyItsRecord() {
        MyShareRecordActivity a = open();
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_SHARE_RECORD_LIST, reply("{root:{"
                + "responseHeader:{returnCode:'0'},responsePage:{totalCount:3},"
                + "shareTotal:{totalCount:'12',totalRewardScores:'3'},"
                + "shareDetailList:{shareDetail:[{mobileNo:'138****0000',shareTime:'2020-01-02 12:30:45',rewardScore:'5'},"
                + "{mobileNo:'139****0000',shareTime:'2020-01-03 08:00:00',rewardScore:'1'}]}}}"), false);
        shadowOf(Looper.getMainLooper()).idle();
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_SHARE_RECORD_TWO_LIST, new Gson().fromJson("{root:{"
                + "responseHeader:{returnCode:'0'},responsePage:{totalCount:3},"
                + "shareTotal:{totalCount:'12',totalRewardScores:'3'},"
                + "shareDetailList:{shareDetail:{mobileNo:'137****0000',shareTime:'2020-01-04 09:00:00',rewardScore:'2'}}}}",
                ShareDetailTwoModule.class), false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(R.id.share_record_list_view);
        assertEquals(3, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(2, null, list);
        assertEquals("2020-01-04 09:00", ((TextView) row.findViewById(R.id.share_time)).getText().toString());
    }

    @Test
    public void anErrorReplyShowsItsMessageAndCloses() {
        MyShareRecordActivity a = open();
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_SHARE_RECORD_LIST,
                reply("{root:{responseHeader:{returnCode:'1',errorMessage:'busy'}}}"), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("busy", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message))
                .getText().toString());
        assertTrue(a.isFinishing());
    }
}
