package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.view.OfferWallActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The offer wall's first state, while no number is verified, on the screen as the score page opens it (on its own). */
@RunWith(RobolectricTestRunner.class)
public class OfferWallStateSmsVerifyFragmentTest {

    @Test
    public void unverifiedUserIsAskedToVerifyAndTheButtonOpensTheSmsDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // The network is forced down before the screen is built; this is what stops the SMS dialog
        // from opening by itself.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(down);
        Hosting.bindService();
        ((CMCCApplication) app).getCmccManager().getMperferce().offer_wall_num = "";

        // ActivityType 1 opens the screen on its own, and the empty offer_wall_num selects the
        // verify state.
        OfferWallActivityNew screen = Robolectric.buildActivity(OfferWallActivityNew.class,
                new Intent().putExtra("ActivityType", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment state = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_offerwall);
        assertTrue(state instanceof OfferWallStateSmsVerifyFragment);
        // Offline, the dialog does not open by itself.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("sms"));

        // The button adds the dialog under the tag "sms"; pending transactions must run before the
        // lookup.
        state.getView().findViewById(R.id.btn_verify).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        SmsDialogFragment dialog = (SmsDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("sms");
        assertTrue(dialog.getDialog().isShowing());
    }
}
