/*
 * Robolectric tests of MoreActivity run as a page inside MainActivity's LocalActivityManager, with
 * MainActivity built but never created. The open helper binds the service, clears the account
 * singleton, stores the offer-wall number in the manager's preferences, then starts the page and
 * drains the main looper so work posted during start has run. State is fed in through the shared
 * CMCCManager (its preferences and CmccState), and messages go straight to the page's private
 * mHandler by reflection, so most tests check how the page reacts to one reply. Only the first
 * test waits on a real background query.
 */
package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.MyGetCoinActivity;
import com.chinamobile.cmccwifi.activity.SetUpActivity;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class MoreActivityTest {

    /** As the older version's "more" tab: a page of the main screen's LocalActivityManager (main not created). */
    private static MoreActivity open(String offerNumber) {
        Hosting.bindService();
        // the account singleton keeps the manager it first met: let it meet this test's manager
        ReflectionHelpers.setStaticField(AccountHelper.class, "instance", null);
        // offer_wall_num decides which layout shows: the empty string gives the logged-out layout,
        // a number gives the logged-in one showing that number, as the first two tests check.
        manager().getMperferce().offer_wall_num = offerNumber;
        // get() only constructs MainActivity without running onCreate, so the page is hosted by a
        // parent that has made no requests of its own.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        main.getLocalActivityManager().startActivity("more", new Intent(main, MoreActivity.class));
        // Draining the main looper lets the work the page posted while starting run before the
        // test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        // The page is fetched under the same id "more" it was started with.
        return (MoreActivity) main.getLocalActivityManager().getActivity("more");
    }

    private static CMCCManager manager() {
        return ((CMCCApplication) RuntimeEnvironment.getApplication()).getCMCCManager();
    }

    private static String text(MoreActivity more, int id) {
        return ((TextView) more.findViewById(id)).getText().toString();
    }

    private static void send(MoreActivity more, int what) {
        ((Handler) ReflectionHelpers.getField(more, "mHandler")).sendEmptyMessage(what);
        // Idling right after sending makes the handler process the message before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggedOutItShowsTheLoginEntryAndNoScoreAndSettingsOpenSetUp() throws Exception {
        MoreActivity more = open("");
        assertEquals(View.VISIBLE, more.findViewById(R.id.unlogin_layout).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.login_layout).getVisibility());
        // the score query (portal.example) fails: with no score kept the coin count is left blank
        for (int i = 0; i < 50 && !text(more, R.id.more_coin_count).isEmpty(); i++) {
            // Polls for up to 50 rounds of 100 ms, about 5 s: the real sleep gives the background
            // query time to fail, and idleFor runs what it posts to the main looper, until the
            // coin count is empty.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // If the loop ran out without the text going empty, this assertion reports the leftover
        // count.
        assertEquals("", text(more, R.id.more_coin_count));

        more.findViewById(R.id.set_up_btn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SetUpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAnAccountItShowsTheNumberAndTheFeeReplies() {
        MoreActivity more = open("13800000000");
        assertEquals(View.VISIBLE, more.findViewById(R.id.login_layout).getVisibility());
        assertEquals("13800000000", text(more, R.id.account_info));
        // Code 4 with a null payload is a reply the page shows as query_fail in the fee field.
        more.onTelephonyFee(4, null);
        assertEquals(more.getString(R.string.query_fail), text(more, R.id.phone_fee));
    }

    @Test
    public void withoutAnAccountTheExchangeRecordsOpenAfterTheTextCheck() {
        MoreActivity more = open("");
        more.actionforMyExchangeCoin();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its simple class name, the tag the page shows it under; its
        // private resultCallback is then called directly as if the text check had passed for that
        // number.
        SmsDialogFragment sms = (SmsDialogFragment) more.getSupportFragmentManager()
                .findFragmentByTag(SmsDialogFragment.class.getSimpleName());
        ((SmsDialogFragment.ResultCallback) ReflectionHelpers.getField(sms, "resultCallback"))
                .success("13800000000", true, sms);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyGetCoinActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail; the exchange-records entry passes type 0.
        assertEquals(0, next.getIntExtra("type", -1));
    }

    private static PackageInfoModule pkg(String name, int innerType, String type, String free) {
        // Builds a package with a fixed flow of "100"; only name, inner type, type and free
        // resource differ between the test's packages.
        PackageInfoModule p = new PackageInfoModule();
        p.setPkgName(name);
        p.setPkgInnerType(innerType);
        p.setPkgType(type);
        p.setPkgFreeRes(free);
        p.setPkgFlow("100");
        return p;
    }

    @Test
    public void aPackageReplyShowsTheFirstPackageWithQuotaLeftAndKeepsIt() {
        MoreActivity more = open("");
        GetWLANPackageRespDataModule resp = new GetWLANPackageRespDataModule();
        resp.setResultCode("0");
        // The time package has "0" free, so it is passed over; the flow package with 40 left is
        // the first with quota and is the one shown, ahead of the added package.
        resp.setCurTimePackage(Arrays.asList(pkg("time used up", 1, "0", "0")));
        resp.setCurFlowPackage(Arrays.asList(pkg("flow", 2, "0", "40")));
        resp.setAddPackage(Arrays.asList(pkg("standard", 0, "1", "90")));
        manager().getCmccState().setWlanPackageResp(resp);
        send(more, MoreActivity.MSG_SET_PACKAGE);
        assertEquals("flow", text(more, R.id.pkg_info));
        // The reply set on CmccState is kept by the page, so the shown package can also be read
        // from its cache afterwards.
        assertEquals("flow", more.getCachePkgInfo().getCurFlowPackage().get(0).getPkgName());
    }

    @Test
    public void thePasswordDialogWantsAPasswordAndCancelEndsInFailure() {
        MoreActivity more = open("");
        GetWLANPackageRespDataModule resp = new GetWLANPackageRespDataModule();
        resp.setResultCode("1");
        manager().getCmccState().setWlanPackageResp(resp);
        send(more, MoreActivity.MSG_INPUT_PASSWORD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_password)).setText(" ");
        // A password of a single space is refused: the dialog stays open and a different dialog
        // becomes the latest one shown.
        dialog.findViewById(R.id.button1).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != dialog);

        // button2 cancels; after idling, the page records package state 2, clears the stored reply
        // and shows get_package_failed3.
        dialog.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, manager().getCmccState().getPackageState());
        assertNull(manager().getCmccState().getWlanPackageResp());
        assertEquals(more.getString(R.string.get_package_failed3), text(more, R.id.pkg_info));
    }
}
