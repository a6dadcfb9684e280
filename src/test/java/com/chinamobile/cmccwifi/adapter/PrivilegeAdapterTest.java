package com.chinamobile.cmccwifi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.UrlWebActivity;
import com.chinamobile.cmccwifi.bean.PrivilegeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The privileges column of the discovery tab: a row per entry; a tap opens its page, the sign-in entry asks for network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})
public class PrivilegeAdapterTest {

    private static PrivilegeBean.ParamsListBean entry(String name, String code, String url) {
        PrivilegeBean.ParamsListBean p = new PrivilegeBean.ParamsListBean();
        p.setName(name);
        p.setCode(code);
        p.setValue(url);
        return p;
    }

    @Test
    public void rowsShowTheEntriesAndATapOpensTheTappedOne() throws Exception {
        PrivilegeBean bean = new PrivilegeBean();
        bean.setColumnName("Perks");
        bean.setColumnStatus("1");
        bean.setParamsList(Arrays.asList(entry("Sign in", "privilegeActivities_url_1", "http://127.0.0.1/sign"),
                entry("Coupons", "coupon", "http://127.0.0.1/coupon")));
        RecyclerView list = Discovery.open(Discovery.CONFIG + "privilegeActivities/getPrivilegeActivities",
                bean, R.id.rv_privilege);
        Activity d = (Activity) list.getContext();
        // Both entries are listed, sign-in included, even while offline.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sign in", Discovery.name(list, 0));
        assertEquals("Coupons", Discovery.name(list, 1));

        // An ordinary entry opens UrlWebActivity with its value as "url", even offline.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = shadowOf(d).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/coupon", page.getStringExtra("url"));

        // Sign-in is a screen of its own, which needs the network: offline it only says so.
        ShadowToast.reset();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Offline, the sign-in row starts nothing and only shows the score_no_internet text.
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals(d.getString(R.string.score_no_internet), Discovery.toastText());
    }
}
