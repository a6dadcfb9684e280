package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeActivityNewTest {

    @Test
    public void meetingIconOpensMeetingAndInformationUnfoldsAndFolds() {
        Hosting.bindService();
        NativeActivityNew a = Robolectric.buildActivity(NativeActivityNew.class).setup().get();
        a.findViewById(R.id.iv_meetting).performClick();
        assertEquals(MeetingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        RecyclerView info = (RecyclerView) a.findViewById(R.id.imformation_recycleView);
        assertEquals(4, info.getAdapter().getItemCount());
        a.findViewById(R.id.ll_more_imformation).performClick();
        assertEquals(8, info.getAdapter().getItemCount());
        assertEquals("收起", ((TextView) a.findViewById(R.id.tv_more_imformation)).getText().toString());
        a.findViewById(R.id.ll_more_imformation).performClick();
        assertEquals(4, info.getAdapter().getItemCount());
    }
}
