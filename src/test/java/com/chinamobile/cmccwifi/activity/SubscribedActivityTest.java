package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Offline, so that the list request to the portal is not sent. */
@RunWith(RobolectricTestRunner.class)
public class SubscribedActivityTest {

    @Test
    public void offlineTellsSoAndAddOpensTheSourcesPageOfTheSavedAccount() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        SharedPrefs.putEncryptedString(app, "sp_key_account_info", JsonUtils.toJson(new CMCCEntity("13800000000", "")));

        SubscribedActivity a = Robolectric.buildActivity(SubscribedActivity.class).setup().get();
        assertEquals("当前网络不可用", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message))
                .getText().toString());
        a.onWindowFocusChanged(true);
        assertTrue(((SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh)).isRefreshing());

        a.findViewById(R.id.btn_add_subscribed).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://portal.example/wlansoft/upload/yunyouju/index.html?mobile=13800000000&imei=860000000000001",
                next.getStringExtra("url"));
        a.findViewById(R.id.ll_head_back).performClick();
        assertTrue(a.isFinishing());
    }
}
