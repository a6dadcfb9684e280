package com.chinamobile.cmccwifi.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.UrlWebActivity;
import com.chinamobile.cmccwifi.bean.GiftCertificateBean;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The gift certificate grid of GiftCertificateListActivity. */
@RunWith(RobolectricTestRunner.class)
public class GiftCertificateListAdapterTest {

    @Test
    public void colorsAlternateInPairsAndReceiveOpensTheOfferForTheUsersNumber() {
        Hosting.bindService();
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce().offer_wall_num = "13800138000";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<GiftCertificateBean.ParamsListBean> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GiftCertificateBean.ParamsListBean b = new GiftCertificateBean.ParamsListBean();
            b.setValue("http://127.0.0.1/gift" + i);
            items.add(b);
        }
        GiftCertificateBean bean = new GiftCertificateBean();
        bean.setParamsList(items);
        GiftCertificateListAdapter adapter = new GiftCertificateListAdapter(activity);
        adapter.setCertificate(bean);

        RecyclerView list = Rows.show(activity, adapter);
        assertEquals(3, list.getChildCount());
        // Backgrounds change every two rows, so rows 1 and 2 fall on either side of a change:
        // green, then blue.
        assertEquals(R.drawable.bg_gift_certificate_green, mask(list, 1));
        assertEquals(R.drawable.bg_gift_certificate_blue, mask(list, 2));

        // Only the receive button opens the offer, and the URL it passes carries the number.
        list.getChildAt(2).findViewById(R.id.tv_receive).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/gift2?phone=13800138000", next.getStringExtra("url"));
    }

    private static int mask(RecyclerView list, int row) {
        ImageView v = (ImageView) list.getChildAt(row).findViewById(R.id.img_mask);
        // The drawable's resource id tells which background the row was given.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
