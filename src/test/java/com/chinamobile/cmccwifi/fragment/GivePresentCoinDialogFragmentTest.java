package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The "coins given" dialog, as GivePresentCoinActivity shows it after a gift. */
@RunWith(RobolectricTestRunner.class)
public class GivePresentCoinDialogFragmentTest {

    /**
     * Toasts use a custom layout, so the text is read from tv_message.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void showsTheGiftSharesOnlyWhereAnAppIsThereAndCloseEndsTheScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The amount and the number both appear in the given text; the third argument is not
        // checked here.
        GivePresentCoinDialogFragment f = GivePresentCoinDialogFragment.newInstance("20", "13800138000", "转赠成功");
        f.show(host.getSupportFragmentManager(), "GivePresentCoinDialogFragment");
        host.getSupportFragmentManager().executePendingTransactions();
        View v = f.getView();
        String given = ((TextView) v.findViewById(R.id.give_coin_tv)).getText().toString();
        assertTrue(given.startsWith("你已成功赠送20") && given.contains("13800138000"));

        // With neither app installed, each share button only shows a toast and starts no activity.
        v.findViewById(R.id.give_coin_QQ).performClick();
        assertEquals("您还未安装QQ，请下载后重试", toast());
        assertNull(shadowOf(host).getNextStartedActivity());
        v.findViewById(R.id.give_coin_wechat).performClick();
        assertEquals("您还未安装微信，请下载后重试", toast());

        v.findViewById(R.id.iv_close).performClick();
        // Close finishes the host activity, not just the dialog.
        assertTrue(host.isFinishing());
    }
}
