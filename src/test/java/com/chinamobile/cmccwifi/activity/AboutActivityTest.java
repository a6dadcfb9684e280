package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * The version name is set before the activity is built, because the screen reads it while
     * being created.
     */
    private AboutActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "7.1.2.16";
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void showsTheShortVersionAndOpensWeiboInTheWebScreen() {
        AboutActivity a = open();
        assertEquals("about version 7.1.2", ((TextView) a.findViewById(R.id.tv_about_version)).getText().toString());
        a.findViewById(R.id.ll_sina_weiBo).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://weibo.com/example", next.getStringExtra("url"));
    }

    @Test
    public void mailOpensOnlyWithAMailApp() {
        AboutActivity a = open();
        a.findViewById(R.id.ll_mail).performClick();
        // With no app for the mail intent, nothing is started and a toast reports it instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("您手机上未安装邮件客户端", toastText());

        Uri mail = Uri.parse("mailto:" + a.getString(R.string.mail_content));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers a handler for exactly the intent the screen builds, ACTION_SENDTO on mailto:
        // plus R.string.mail_content. Only then does the second click start an activity.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, mail), mailApp);
        a.findViewById(R.id.ll_mail).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, next.getAction());
        assertEquals(mail, next.getData());
    }

    @Test
    public void weChatMissingOnlyTellsSo() {
        AboutActivity a = open();
        a.findViewById(R.id.ll_WeChat).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("您手机上未安装微信客户端", toastText());
    }

    @Test
    public void weChatOnThePhoneOpensAtItsFollowPage() {
        Hosting.weChat();
        AboutActivity a = open();
        a.findViewById(R.id.ll_WeChat).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The intent targets the WeChat package with a custom action and the shortcut extra.
        assertEquals("com.tencent.mm", next.getComponent().getPackageName());
        assertEquals("ChinaMobile_WLAN", next.getAction());
        assertTrue(next.getBooleanExtra("LauncherUI_From_Biz_Shortcut", false));
    }

    /**
     * The app's toasts carry their own view, so the text is read from its tv_message. This is
     * shared with other test classes.
     */
    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }
}
