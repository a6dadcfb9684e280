package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifeServiceActivityTest {

    /** ButterKnife's bound clicks pause all clicks until a posted message runs: a test before may have left it. */
    @Before
    public void clicksEnabled() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    // Created, started and shown only: onResume asks the fixed portal which blocks to show.
    @Test
    public void cachedSceneServicesOpenInTheGeekScreen() {
        CMCCApplication.sharedApp.getAppConfigHelper().putValue("geek", "{\"data\":[{\"shopName\":\"Cafe\",\"service\":["
                + "{\"serviceName\":\"Menu\",\"actionUrl\":\"http://127.0.0.1/menu\",\"iconHttpUrl\":\"\"},"
                + "{\"serviceName\":\"Pay\",\"actionUrl\":\"http://127.0.0.1/pay\",\"iconHttpUrl\":\"\"}]}]}");
        LifeServiceActivity a = Robolectric.buildActivity(LifeServiceActivity.class).create().start().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_geek).getVisibility());
        assertEquals("Cafe", ((TextView) a.findViewById(R.id.tv_shopname)).getText().toString());
        RecyclerView geek = (RecyclerView) a.findViewById(R.id.geek_recycleView);
        assertEquals(2, geek.getAdapter().getItemCount());

        geek.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(JiKeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/pay", next.getStringExtra("url"));
    }

    @Test
    public void boundClicksAndTheShowBaseBroadcastWork() {
        LifeServiceActivity a = Robolectric.buildActivity(LifeServiceActivity.class).create().start().get();
        a.findViewById(R.id.iv_sign).performClick();
        assertEquals(SouthBaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.ll_nanji_show).setVisibility(View.GONE);
        a.sendBroadcast(new Intent("com.chinamobile_show_base"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nanji_show).getVisibility());
    }
}
