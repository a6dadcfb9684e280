package com.chinamobile.cmccwifi.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.UrlWebActivity;
import com.chinamobile.cmccwifi.bean.BusinessBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The business column of the discovery tab: a row per entry, a tap opens that entry's page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})
public class BusinessAdapterTest {

    @Test
    public void cachedEntriesShowAndTheTappedOneOpens() throws Exception {
        List<BusinessBean.ParamsListBean> entries = new ArrayList<>();
        for (String name : new String[] {"Bill", "Plans"}) {
            BusinessBean.ParamsListBean p = new BusinessBean.ParamsListBean();
            p.setName(name);
            p.setCode(name.toLowerCase());
            p.setValue("http://127.0.0.1/" + name.toLowerCase());
            entries.add(p);
        }
        BusinessBean bean = new BusinessBean();
        bean.setColumnName("Services");
        // Status "1" is what keeps the business container visible below.
        bean.setColumnStatus("1");
        bean.setParamsList(entries);
        // The bean is cached under this column's config URL and the tab opens offline, so the list
        // is built from this bean alone.
        RecyclerView list = Discovery.open(Discovery.CONFIG + "businessProcessing/getBusinessProcessing",
                bean, R.id.rv_business);
        Activity d = (Activity) list.getContext();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_business_container).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Plans", Discovery.name(list, 1));

        // Row 1 is "Plans". Its value, not its name or code, becomes the "url" extra of
        // UrlWebActivity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = shadowOf(d).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/plans", page.getStringExtra("url"));
    }
}
