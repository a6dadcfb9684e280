package com.chinamobile.cmccwifi.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.AccountProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @After
    public void forgetTheNumber() {
        // the account singleton would keep this test's manager, number included, for the tests after it
        ReflectionHelpers.setStaticField(AccountProvider.class, "instance", null);
    }

    @Test
    public void withoutTheServiceManagerTheShareScreenCloses() {
        // No bindService here, so the page has no service manager and must finish at once.
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(a.isFinishing());
    }

    /**
     * A number stored as the login leaves it (MyActivity.saveAccountInfo) and WeChat on the phone: the share screen
     * (nothing of this version's start reaches it) asks the replacement's share campaign, shows the number as the
     * share code with the campaign's rule, and the WeChat button shares the link, which WeChat answers.
     */
    @Test
    public void theShareCodeShowsAndWeChatTakesTheLinkAndAnswers() throws Exception {
        Hosting.bindService();
        // The stored number becomes the share code checked below.
        Hosting.loggedIn("13800000002");
        Hosting.weChat();
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class).setup();
        WXEntryActivity a = controller.get();
        LinearLayout paths = (LinearLayout) a.findViewById(R.id.share_path);
        // Share paths appear only once the campaign answers, so the code and rule are read after
        // this wait.
        assertTrue(Hosting.until(() -> paths.getChildCount() > 0));
        assertTrue(((TextView) a.findViewById(R.id.share_code)).getText().toString().contains("13800000002"));
        assertTrue(((TextView) a.findViewById(R.id.share_rule)).getText().toString().startsWith("Each friend"));

        // The WeChat button's id is the drawable's resource id.
        a.findViewById(R.drawable.wechat).performClick();
        // started last first: WeChat's answer, after the share it took
        Intent answer = shadowOf(a).getNextStartedActivity();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("http://wlan.portal.example/share/invite.html?shareCode=13800000002",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // errcode 0 is the answer's success code. The -1 default makes a missing extra fail.
        assertEquals(0, answer.getIntExtra("_wxapi_baseresp_errcode", -1));
        // Delivering WeChat's answer to the running screen must leave it open.
        controller.newIntent(answer);
        assertFalse(a.isFinishing());
    }
}
