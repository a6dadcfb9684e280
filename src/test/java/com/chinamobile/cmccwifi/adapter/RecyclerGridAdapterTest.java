package com.chinamobile.cmccwifi.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.AppMobile10086Activity;
import com.chinamobile.cmccwifi.activity.NativeActivityNew;
import com.chinamobile.cmccwifi.activity.ServiceActivity;
import com.chinamobile.cmccwifi.bean.NativeDataBeanItem;
import com.chinamobile.cmccwifi.request.NativeDataRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** NativeActivityNew's service grid (type 2) and app grid (type 3), filled as the portal's answers fill them. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerGridAdapterTest {

    private static NativeDataBeanItem item(String n) {
        NativeDataBeanItem i = new NativeDataBeanItem();
        i.setResourceTitle("Service " + n);
        i.setResourceActionUrl("http://127.0.0.1/service" + n);
        i.setAppName("App " + n);
        i.setAppAddress("http://127.0.0.1/app" + n);
        return i;
    }

    private static View row(NativeActivityNew a, int listId, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.fragment__internetlog_recycler_item_textview)).getText().toString();
    }

    @Test
    public void appsShowTheirNameAndServicesTheirTitleAndEachOpensItsPage() {
        Hosting.bindService();
        NativeActivityNew a = Robolectric.buildActivity(NativeActivityNew.class).setup().get();
        NativeDataRequest.NativeDataCallback answer = ReflectionHelpers.getField(a, "resourceCallback");

        answer.onResult(Arrays.asList(item("1"), item("2")), 3);
        View app = row(a, R.id.application_rv, 1);
        assertEquals("App 2", title(app));
        app.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AppMobile10086Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/app2", next.getStringExtra("url"));

        // The service answer comes for the located city and asks the portal (portal.example, never resolved) for the apps.
        ReflectionHelpers.setField(a, "city", "全国");
        answer.onResult(Arrays.asList(item("1"), item("2")), 2);
        View service = row(a, R.id.recycleView, 1);
        assertEquals("Service 2", title(service));
        service.performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Service 2", next.getStringExtra("title"));
        assertEquals("http://127.0.0.1/service2", next.getStringExtra("url"));
    }
}
