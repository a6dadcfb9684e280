package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {

    /** ButterKnife's bound clicks pause all clicks until a posted message runs: a test before may have left it. */
    @Before
    public void clicksEnabled() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void boundViewsWorkAndTheAgreementOpensInTheBannerPage() throws Exception {
        // As the discovery banner opens it for the mall page; the views are bound through ButterKnife.
        AuthorizationActivity a = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        // The sign-on server knows no SIM of this phone: after the retries of the number lookup it stays empty.
        TextView phone = (TextView) a.findViewById(R.id.tv_phone);
        Hosting.until(() -> phone.getText().length() == 0);
        // The number stays empty once the lookup has given up.
        assertEquals("", phone.getText().toString());

        a.findViewById(R.id.tv_agreement).performClick();
        // Runs what the click posted, including re-enabling ButterKnife's clicks, before the
        // started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BannerDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://agreement.example/resources/html/contract.html", next.getStringExtra("url"));
    }

    @Test
    public void loginNeedsTheAgreementTicked() {
        AuthorizationActivity a = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        // The agreement box starts unticked, so login is refused.
        a.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal appears only as a toast, and no screen is started.
        assertEquals("请勾选中国移动认证服务协议", AboutActivityTest.toastText());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
