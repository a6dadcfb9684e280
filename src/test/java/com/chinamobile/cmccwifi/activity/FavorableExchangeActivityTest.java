/*
 * Exercises the share-code exchange screen: the empty-code check and help link, how each
 * EVENT_UP_SHARE_CODE reply is shown, a full round trip from the More page through Server.state(),
 * and a success arriving after the screen was stopped. Replies are handed straight to notifyEvent
 * as Gson-parsed ReturnShareModule objects, and the main looper is then idled so posted UI work
 * runs before the assertions. The tab-host shadows in @Config let MainActivity host MoreActivity
 * in the round-trip test.
 */
package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.MoreActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.datamodule.ReturnShareModule;
import com.chinamobile.cmccwifi.fragment.MsgDialogFragment;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class FavorableExchangeActivityTest {

    // Reads the text of the latest toast's tv_message view, as the toasts here carry their own
    // layout. Returns null when no toast was recorded, which happens at test start or after
    // ShadowToast.reset.
    private static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    // The service is bound before the build because setup drives the activity through create,
    // start and resume in one go.
    private FavorableExchangeActivity open() {
        Hosting.bindService();
        return Robolectric.buildActivity(FavorableExchangeActivity.class).setup().get();
    }

    @Test
    public void emptyCodeIsRejectedAndHelpLinkOpens() {
        FavorableExchangeActivity a = open();
        ((EditText) a.findViewById(R.id.et_phone_num)).setText(" ");
        // The field holds a single space, yet the empty-code toast is expected, so the check must
        // work on trimmed text.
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
        // Success case: returnCode '0' with a successInfo that begins with the
        // exchange_success_str resource text; it must end in the MsgDialogFragment tagged with its
        // simple class name.
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_UP_SHARE_CODE, new Gson().fromJson(
                "{root:{responseHeader:{returnCode:'0'},successInfo:'" + ok + " 10'}}", ReturnShareModule.class), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(MsgDialogFragment.class.getSimpleName()));

        // A non-zero returnCode shows the server's errorMessage as it stands, here "used".
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_UP_SHARE_CODE, new Gson().fromJson(
                "{root:{responseHeader:{returnCode:'3',errorMessage:'used'}}}", ReturnShareModule.class), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("used", lastToast());

        // A null module with the flag false gives the fixed exchange_failed text instead of any
        // server message.
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_UP_SHARE_CODE, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.exchange_failed), lastToast());
    }

    @Test
    public void aShareCodeOfTheServicePaysOnceFromTheMorePage() throws Exception {
        // Clears keys for this number and for the code, so no score or used mark from an earlier
        // test makes the first exchange fail.
        Server.state().keySet().removeIf(key -> key.endsWith("13800000002") || key.equals("score.code.WLAN2024"));
        Hosting.bindService();
        // Nulling the static instance field makes AccountHelper rebuild on next use, so the login
        // below is the account it sees.
        ReflectionHelpers.setStaticField(AccountHelper.class, "instance", null);
        Hosting.loggedIn("13800000002");
        // Built but not set up: only its LocalActivityManager is used, to host MoreActivity under
        // the id "more".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        main.getLocalActivityManager().startActivity("more", new Intent(main, MoreActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        main.getLocalActivityManager().getActivity("more").findViewById(R.id.Favorable_exchange_linear).performClick();
        // The More page starts the exchange screen through the application, so the intent is taken
        // from the application shadow and used to build the screen under test.
        FavorableExchangeActivity a = Robolectric.buildActivity(FavorableExchangeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) a.findViewById(R.id.et_phone_num)).setText(" WLAN2024 ");
        // The code was typed with spaces around it, and the server keys use the bare code, so it
        // is trimmed before sending.
        a.findViewById(R.id.btn_upload).performClick();
        assertTrue(Hosting.until(() -> "exchanged: 50 coins".equals(lastToast())));
        // The exchange toast names 50 coins and the stored score for the number reads "80".
        assertEquals("80", Server.state().get("score.13800000002"));

        // Clears recorded toasts so lastToast reflects only the second attempt.
        ShadowToast.reset();
        a.findViewById(R.id.btn_upload).performClick();
        assertTrue(Hosting.until(() -> "this share code has been used".equals(lastToast())));
        // The score is still "80": a code already used pays nothing the second time.
        assertEquals("80", Server.state().get("score.13800000002"));
    }

    @Test
    public void aSuccessArrivingAfterTheScreenWasLeftIsKept() {
        Hosting.bindService();
        ActivityController<FavorableExchangeActivity> c = Robolectric.buildActivity(FavorableExchangeActivity.class).setup();
        FavorableExchangeActivity a = c.get();
        // the user leaves with the home key while the code is sent
        c.pause().stop().saveInstanceState(new Bundle());
        String ok = a.getString(R.string.exchange_success_str);
        a.notifyEvent(ShareRecordHelper.ShareEvent.EVENT_UP_SHARE_CODE, new Gson().fromJson(
                "{root:{responseHeader:{returnCode:'0'},successInfo:'" + ok + " 10'}}", ReturnShareModule.class), true);
        shadowOf(Looper.getMainLooper()).idle();
        // The success dialog must still be found after saveInstanceState, a point after which a
        // plain fragment commit is refused.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(MsgDialogFragment.class.getSimpleName()));
    }
}
