package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.datamodule.ReturnShareModule;
import com.chinamobile.cmccwifi.fragment.MsgDialogFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavorableExchangeActivityTest {

    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    private FavorableExchangeActivity open() {
        Hosting.bindService();
        return Robolectric.buildActivity(FavorableExchangeActivity.class).setup().get();
    }

    @Test
    public void emptyCodeIsRejectedAndHelpLinkOpens() {
        FavorableExchangeActivity a = open();
        ((EditText) a.findViewById(R.id.et_phone_num)).setText(" ");
        a.findViewById(R.id.btn_upload).performClick();
        assertEquals(a.getString(R.string.share_code_is_empty), lastToast());

        a.findViewById(R.id.what_discount_tv).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(ScoreAgreementActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://wlan.portal.example/kf/youhuima-es.html", help.getStringExtra("help_url"));
    }

    @Test
    public void exchangeResultIsShown() {
        FavorableExchangeActivity a = open();
        String ok = a.getString(R.string.exchange_success_str);
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_UP_SHARE_CODE, new Gson().fromJson(
                "{root:{responseHeader:{returnCode:'0'},successInfo:'" + ok + " 10'}}", ReturnShareModule.class), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(MsgDialogFragment.class.getSimpleName()));

        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_UP_SHARE_CODE, new Gson().fromJson(
                "{root:{responseHeader:{returnCode:'3',errorMessage:'used'}}}", ReturnShareModule.class), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("used", lastToast());

        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_UP_SHARE_CODE, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.exchange_failed), lastToast());
    }
}
