/*
 * Tests the subscription screen in two states. Offline, it toasts the no-network text, keeps the
 * refresh spinner off, and its add button opens UrlWebActivity on a page built from the saved
 * account's mobile number and Hosting.IMEI. Online, it lists the server's columns, and each tap on
 * a row flips its icon at once and updates subscribed.<number> in Server.state(). Both tests store
 * the account encrypted under sp_key_account_info as CMCCEntity JSON, which is where the screen
 * takes the number.
 */
package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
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

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
public class SubscribedActivityTest {

    /** Offline, so that the list request to the portal is not sent. */
    @Test
    public void offlineTellsSoAndAddOpensTheSourcesPageOfTheSavedAccount() {
        Context app = RuntimeEnvironment.getApplication();
        Hosting.surroundings();
        // A null active network info is what the screen takes as being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SharedPrefs.putEncryptedString(app, "sp_key_account_info", JsonUtils.toJson(new CMCCEntity("13800000000", "")));

        SubscribedActivity a = Robolectric.buildActivity(SubscribedActivity.class).setup().get();
        assertEquals("当前网络不可用", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message))
                .getText().toString());
        // Focus is given by hand; even then the spinner must stay off while offline.
        a.onWindowFocusChanged(true);
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh)).isRefreshing());

        a.findViewById(R.id.btn_add_subscribed).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), next.getComponent().getClassName());
        // The mobile number and the IMEI are passed as query parameters of the sources page.
        assertEquals("https://portal.example/wlansoft/upload/yunyouju/index.html?mobile=13800000000&imei=" + Hosting.IMEI,
                next.getStringExtra("url"));
        a.findViewById(R.id.ll_head_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theNumbersColumnsShowAndATapUnsubscribesAndSubscribesAgain() throws Exception {
        // Removed first so a list left by an earlier run cannot shift the expected "201" and
        // "201,101".
        Server.state().remove("subscribed.13800000001");
        Context app = RuntimeEnvironment.getApplication();
        Hosting.surroundings();
        // The account as the sign-on leaves it.
        SharedPrefs.putEncryptedString(app, "sp_key_account_info", JsonUtils.toJson(new CMCCEntity("13800000001", "")));
        // visible() attaches the window, so the RecyclerView lays out rows and has view holders to
        // find.
        SubscribedActivity a = Robolectric.buildActivity(SubscribedActivity.class).setup().visible().get();
        RecyclerView columns = (RecyclerView) a.findViewById(R.id.rv_subscribed);
        // The columns load asynchronously; the wait ends only once two items exist and the first
        // one is bound.
        assertTrue(Hosting.until(() -> columns.getAdapter() != null && columns.getAdapter().getItemCount() == 2
                && columns.findViewHolderForAdapterPosition(0) != null));
        View first = columns.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("WLAN news", ((TextView) first.findViewById(R.id.tv_item_bigtitle)).getText().toString());

        ImageView status = (ImageView) first.findViewById(R.id.btn_subscribed);
        first.performClick();
        // The first tap flips the icon to icon_unsubscribed before the server confirms, and the
        // stored list for the number becomes "201".
        assertEquals(R.drawable.icon_unsubscribed, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertTrue(Hosting.until(() -> "201".equals(Server.state().get("subscribed.13800000001"))));
        first.performClick();
        // The second tap restores icon_subscribed, and the stored list becomes "201,101".
        assertEquals(R.drawable.icon_subscribed, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertTrue(Hosting.until(() -> "201,101".equals(Server.state().get("subscribed.13800000001"))));
    }
}
