package com.chinamobile.cmccwifi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** NativeActivityNew's service grid (type 2) and app grid (type 3), filled by the portal's answers for its city. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerGridAdapterTest {

    private static View row(NativeActivityNew a, int listId, int position) {
        // The list is laid out at 480x800 first, because without a layout
        // findViewHolderForAdapterPosition returns null.
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(NativeActivityNew a, int listId) {
        RecyclerView.Adapter adapter = ((RecyclerView) a.findViewById(listId)).getAdapter();
        // A list whose adapter is not yet set counts as empty, so polling can begin before any
        // answer arrives.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.fragment__internetlog_recycler_item_textview)).getText().toString();
    }

    /** Opened by its intent at Wangfujing: the page names the located city and lists its services and apps. */
    @Test
    public void appsShowTheirNameAndServicesTheirTitleAndEachOpensItsPage() throws Exception {
        Hosting.surroundings();
        Hosting.bindService();
        NativeActivityNew a = Robolectric.buildActivity(NativeActivityNew.class).setup().get();
        // 北京市's banners (type 1) are asked first, then its services (2) and apps (3): replacement.Discovery's rows.
        assertTrue(Hosting.until(() -> count(a, R.id.application_rv) == 1));
        // The title is two place names joined by "-", both 北京市 here.
        assertEquals("北京市-北京市", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_content).getVisibility());
        assertEquals(2, count(a, R.id.recycleView));

        View app = row(a, R.id.application_rv, 0);
        assertEquals("Subway guide", title(app));
        // An app opens AppMobile10086Activity with its page as "url".
        app.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AppMobile10086Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://content.example/apps/subway.html", next.getStringExtra("url"));

        View service = row(a, R.id.recycleView, 1);
        assertEquals("Roast duck near you", title(service));
        // A service opens ServiceActivity with both its title and its page, unlike an app, which
        // passes no title.
        service.performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Roast duck near you", next.getStringExtra("title"));
        assertEquals("http://content.example/life/duck.html", next.getStringExtra("url"));
    }
}
